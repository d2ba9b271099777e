/*
 * Exercises the photo picker and the photo viewer against Robolectric's FakeMediaProvider and the
 * local backend. setUp inserts four images with rising DATE_ADDED values: a.jpg, b.jpg, c.png,
 * d.gif. Newest first with gifs left out, the grid shows c.png, b.jpg and a.jpg at positions 0, 1
 * and 2. The picker tests start it from the event editor or from PhotoPickerBuilder, tick cells,
 * preview, switch albums and read the result list and code. The viewer test opens a feed event's
 * photos and checks paging and a really decoded pixel, with helpers forcing layout to bind rows
 * and finding pages by position.
 */
package com.ixletia.ui.view.photo;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.ui.view.main.EventEditActivity;
import com.ixletia.ui.view.main.GroupEventListFragment;
import com.ixletia.ui.view.main.MainFrameActivity;
import com.ixletia.ui.view.photo.picker.PhotoPickerActivity;
import com.ixletia.ui.view.photo.picker.PhotoPickerBuilder;

import ui.widget.FrescoPhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

/** Picking the device's photos for a caller (grid, albums, preview) and viewing a feed event's photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;
    /**
     * Paths of the inserted images, compared with the picker's result lists.
     */
    private String camera1, camera2, party;
    /**
     * DATE_ADDED counter: each image gets the next value, so a later insert counts as newer.
     */
    private int added;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        // Together with the granted storage permission, this lets the picker read the media store;
        // the permission test denies it again.
        newFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers FakeMediaProvider under the media authority, so the inserts and queries in
        // image go to it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        camera1 = image("DCIM/Camera/", "a.jpg", "camera");
        camera2 = image("DCIM/Camera/", "b.jpg", "camera");
        party = image("Pictures/Party/", "c.png", "party");
        image("Pictures/Party/", "d.gif", "party");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Puts an image file into the device's media store; returns its path. */
    private String image(String folder, String name, String bucket) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        // DATE_ADDED is set by a separate update after the insert; the values 1 to 4, in setUp
        // order, drive the picker's newest-first ordering.
        values.put(MediaStore.Images.Media.DATE_ADDED, ++added);
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null);
        // The DATA column gives the file path the provider assigned. A three-byte file is then
        // written there so the path exists on disk.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            return file.getPath();
        }
    }

    /** The picker as the caller's intent starts it, once its grid shows. */
    private static PhotoPickerActivity picker(Intent intent) throws Exception {
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        // Called with an always-true condition, idleUntil is used here only for its idling; no
        // state is waited for.
        idleUntil(() -> true);
        return picker;
    }

    private static RecyclerView grid(Activity picker) {
        return (RecyclerView) picker.findViewById(R.id.list);
    }

    /** The cell of the grid that shows the photo at the position. */
    private static ViewGroup cell(Activity picker, int position) {
        RecyclerView grid = grid(picker);
        // Measuring and laying out at 480 by 800 binds the visible holders. Without a layout pass,
        // findViewHolderForAdapterPosition would find no holder to return.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        return (ViewGroup) grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void eventEditorPicksDevicePhotosAndShowsThem() throws Exception {
        EventEditActivity editor = Robolectric.buildActivity(EventEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventEditActivity.class)
                .putExtra("EXTRA_TAG", "支部活动").putExtra("tag_extra_list", new ArrayList<>(Arrays.asList("支部活动")))).setup().get();
        RecyclerView photos = (RecyclerView) editor.findViewById(R.id.recyclerView);
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        IntentForResult start = shadowOf(editor).getNextStartedActivityForResult();
        // 233 is the request code the editor starts the picker with, and the result is later fed
        // back with the same intent.
        assertEquals(233, start.requestCode);
        PhotoPickerActivity picker = picker(start.intent);
        // With no album chosen the title names all images, and the grid holds three entries
        // because d.gif is left out.
        assertEquals("所有图片", text(picker, R.id.tv_title));
        assertEquals(3, grid(picker).getAdapter().getItemCount());
        assertEquals("完成（0）", text(picker, R.id.tv_right));

        // Child 1 of a cell is its tick: ticking positions 0 (c.png) and 2 (a.jpg) raises the
        // count to two.
        cell(picker, 0).getChildAt(1).performClick();
        cell(picker, 2).getChildAt(1).performClick();
        assertEquals("完成（2）", text(picker, R.id.tv_right));
        assertTrue(cell(picker, 2).getChildAt(1).isSelected());
        picker.findViewById(R.id.tv_right).performClick();
        // The result lists the ticked paths in tick order, c.png then a.jpg; result also checks
        // code 100 and that the picker is finishing.
        assertEquals(Arrays.asList(party, camera1), result(picker));

        // Feeding the picker's result intent back to the editor with code 100 delivers the chosen
        // paths.
        shadowOf(editor).receiveResult(start.intent, 100, shadowOf(picker).getResultIntent());
        idleUntil(() -> true);
        assertEquals(3, photos.getAdapter().getItemCount());
        // the editor previews its photos; one unticked is gone when the preview closes
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        idleUntil(() -> true);
        View preview = editor.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // iv_right toggles the current photo's tick; unticking one of the two drops the confirm
        // count to one.
        preview.findViewById(R.id.iv_right).performClick();
        assertEquals("完成（1）", ((TextView) preview.findViewById(R.id.tv_pick_confirm)).getText().toString());
        preview.findViewById(R.id.iv_left).performClick();
        // iv_left closes the preview, and runUntil waits for its fragment to leave the container;
        // afterwards the editor holds one photo fewer.
        assertTrue(runUntil(() -> editor.getSupportFragmentManager().findFragmentById(R.id.container) == null));
        assertEquals(2, photos.getAdapter().getItemCount());
    }

    /** The picker as a caller's builder starts it (no camera, preview on), once its grid shows. */
    private static PhotoPickerActivity picker(int max, String... original) throws Exception {
        // Paths given as original are preselected, and max caps how many may be ticked at once.
        return picker(PhotoPickerBuilder.builder().setMaxCount(max).setOriginalPhotos(new ArrayList<>(Arrays.asList(original)))
                .setShowCamera(false).setPreviewEnabled(true).buildIntent(RuntimeEnvironment.getApplication()));
    }

    private static ArrayList<String> result(Activity picker) {
        // A confirm must finish the picker with result code 100 before the SELECTED_PHOTOS extra
        // is read.
        assertTrue(picker.isFinishing());
        assertEquals(100, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS");
    }

    @Test
    public void gridShowsNewestFirstWithoutGifsAndKeepsToTheCallersCount() throws Exception {
        // With max 1 and a.jpg preselected, that photo sits at position 2 and already shows as
        // ticked.
        PhotoPickerActivity picker = picker(1, camera1);
        assertEquals(3, grid(picker).getAdapter().getItemCount());
        assertTrue(cell(picker, 2).getChildAt(1).isSelected());
        assertEquals("完成（1）", text(picker, R.id.tv_right));
        // A second tick beyond the max is refused with a toast, and the count stays at one.
        cell(picker, 0).getChildAt(1).performClick();
        assertEquals("最多只能选1项", toastText());
        assertEquals("完成（1）", text(picker, R.id.tv_right));
        // Unticking a.jpg frees the single slot, so c.png at position 0 can be ticked and becomes
        // the whole result.
        cell(picker, 2).getChildAt(1).performClick();
        cell(picker, 0).getChildAt(1).performClick();
        picker.findViewById(R.id.tv_right).performClick();
        assertEquals(Arrays.asList(party), result(picker));
    }

    @Test
    public void previewTogglesAPhotoAndConfirmsTheSelection() throws Exception {
        PhotoPickerActivity picker = picker(9, camera1);
        // Tapping the cell body rather than child 1 opens the preview at that photo: page 1,
        // b.jpg.
        cell(picker, 1).performClick();
        idleUntil(() -> true);
        View preview = picker.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("预览", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.vp_photos)).getCurrentItem());
        assertFalse(preview.findViewById(R.id.iv_right).isSelected());
        // Ticking from the preview adds b.jpg to the preselected a.jpg, for a count of two.
        preview.findViewById(R.id.iv_right).performClick();
        assertEquals("完成（2）", ((TextView) preview.findViewById(R.id.tv_pick_confirm)).getText().toString());
        // back in the grid, the preview's choice stands
        preview.findViewById(R.id.iv_left).performClick();
        // The test waits until the list can be found again and the title's count agrees with the
        // preview's.
        assertTrue(runUntil(() -> picker.findViewById(R.id.list) != null && "完成（2）".equals(text(picker, R.id.tv_right))));
        assertTrue(cell(picker, 1).getChildAt(1).isSelected());

        cell(picker, 0).performClick();
        idleUntil(() -> true);
        // Confirming from the preview returns the selection in the order it was made: preselected
        // a.jpg, then b.jpg, not grid order.
        picker.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.tv_pick_confirm).performClick();
        assertEquals(Arrays.asList(camera1, camera2), result(picker));
    }

    @Test
    public void albumsNarrowTheGridAndBackLeavesWithoutAResult() throws Exception {
        PhotoPickerActivity picker = picker(9);
        // Tapping the title opens the album list as the fragment tagged directories, which is laid
        // out by hand like the grid.
        picker.findViewById(R.id.tv_title).performClick();
        idleUntil(() -> true);
        RecyclerView albums = (RecyclerView) picker.getSupportFragmentManager().findFragmentByTag("directories").getView().findViewById(R.id.list);
        albums.measure(0, 0);
        albums.layout(0, 0, 480, 800);
        // The counts leave gifs out: Pictures holds c.png and d.gif yet shows 1, while DCIM shows
        // its two jpgs.
        assertEquals(3, albums.getAdapter().getItemCount());
        assertEquals("Pictures (1)", ((TextView) ((ViewGroup) albums.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals("DCIM (2)", ((TextView) ((ViewGroup) albums.getChildAt(2)).getChildAt(1)).getText().toString());
        // Choosing DCIM closes the album fragment, retitles the picker and narrows the grid to its
        // two photos.
        albums.getChildAt(2).performClick();
        idleUntil(() -> true);
        assertNull(picker.getSupportFragmentManager().findFragmentByTag("directories"));
        assertEquals("DCIM", text(picker, R.id.tv_title));
        assertEquals(2, grid(picker).getAdapter().getItemCount());

        // Leaving with iv_left finishes the picker with RESULT_CANCELED and no selection.
        picker.findViewById(R.id.iv_left).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void withoutStorageAccessThePickerAsksAndLoadsOnceGranted() throws Exception {
        // Storage read is denied, so the picker's first start has to request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoPickerActivity picker = picker(9);
        PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        assertEquals(0, grid(picker).getAdapter().getItemCount());
        assertEquals("未找到图片", text(picker, R.id.tv_null_tip));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_null_tip).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is fed straight into onRequestPermissionsResult with the request code and
        // permissions the picker asked with. The picker then loads the three photos and hides the
        // empty tip.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, grid(picker).getAdapter().getItemCount());
        assertEquals(View.GONE, picker.findViewById(R.id.tv_null_tip).getVisibility());
    }

    /** The viewer's current page. */
    private static FrescoPhotoView page(ViewPager pager) {
        // A ViewPager holds its attached pages as children in no fixed order. Each child's layout
        // params carry its adapter position in a field read by reflection, which finds the current
        // page; the method returns null if that page is not attached.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ((int) ReflectionHelpers.getField(pager.getChildAt(i).getLayoutParams(), "position") == pager.getCurrentItem()) {
                return (FrescoPhotoView) pager.getChildAt(i).findViewById(R.id.photoView);
            }
        }
        return null;
    }

    /** The address the viewer's current page loads (its image request, as Fresco's controller names it). */
    private static String shown(ViewPager pager) {
        // Pulls the uri field out of the controller's string form. If that form has no
        // ImageRequest{uri=...,} part, the whole string comes back unchanged and the comparison
        // fails.
        return String.valueOf(page(pager).getController()).replaceAll(".*ImageRequest\\{uri=([^,]*),.*", "$1");
    }

    /** The colour a user sees at the middle of the view, drawn as the screen draws it. */
    private static int middle(View view) {
        // The view must already have a non-zero size, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewerPagesThroughAFeedEventsPhotosAndATapGoesBack() throws Exception {
        // Reuses the port of the configured login address, so the image addresses point at the
        // local server. b.png is written below into the files folder under the test's data root.
        String files = "http://127.0.0.1:" + new URL(UrlConfiguration.getElementByName("login_url")).getPort() + "/files/";
        // A 40 by 30 solid red PNG, so any pixel of the decoded image is red.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(data.newFolder("files"), "b.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GroupPowerModel.getInstance().setMap(null);
        GroupEventListFragment.needRefresh = false;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // One feed event from group g1 with two image addresses, a.jpg then b.png.
        serve(data.getRoot(), "load_all_activities_url", "{\"code\":0,\"data\":[{\"tagID\":\"GA\",\"tagName\":\"支部活动\",\"timeStr\":\"09-15\",\"item\":{\"id\":\"e1\","
                + "\"user\":\"u2\",\"group\":\"第一支部\",\"groupID\":\"g1\",\"content\":\"参观革命纪念馆\",\"tag\":\"支部活动\",\"image\":[\"" + files + "a.jpg\",\""
                + files + "b.png\"]},\"interact\":{}}]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_chat).performClick();
        View row = shownText(main, "参观革命纪念馆");
        // Climbs from the matched text view to the row that is a direct child of the list, so the
        // row's own image views can be found.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // info_image1 opens the viewer on the event's second image, b.png, which shows as page 2
        // of 2.
        row.findViewById(R.id.info_image1).performClick();
        // A one-element array holds the intent because the lambda can only capture effectively
        // final variables.
        Intent[] started = new Intent[1];
        assertTrue(idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null));
        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, started[0]).setup().get();
        assertEquals("2/2", text(viewer, R.id.tv_page));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_photos);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(files + "b.png", shown(pager));
        FrescoPhotoView photo = page(pager);
        // NATIVE graphics mode makes draw produce real pixels; the centre pixel turns red only
        // after the image is fetched, decoded and faded in.
        assertTrue(runUntil(() -> middle(photo) == Color.RED)); // fetched, decoded and faded in
        // Paging to item 0 updates the counter to 1/2 and switches the shown address to a.jpg.
        pager.setCurrentItem(0, true);
        assertEquals("1/2", text(viewer, R.id.tv_page));
        assertEquals(files + "a.jpg", shown(pager));
        pager.getChildAt(0).findViewById(R.id.photoView).performClick();
        assertTrue(viewer.isFinishing());

        // a chat picture: one page, no counter
        PhotoActivity single = Robolectric.buildActivity(PhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("image_url", Uri.fromFile(new File(camera1)).toString())).setup().get();
        // Given only image_url, the viewer has a single page and hides the bottom bar that carries
        // the counter.
        assertEquals(1, ((ViewPager) single.findViewById(R.id.vp_photos)).getAdapter().getCount());
        assertEquals(View.GONE, single.findViewById(R.id.rl_bottom).getVisibility());
    }
}
