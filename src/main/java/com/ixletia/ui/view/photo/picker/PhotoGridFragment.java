/*
 * onCreate reads the arguments set by newInstance and loads the media store into directories once
 * storage read permission exists, either at once or later from onRequestPermissionsResult. The
 * nested adapter draws currentDirectory and puts a camera cell at position 0 when showCamera is
 * set, so in that case grid positions are one ahead of photo indexes. selectedPaths is the one
 * selection shared by the check boxes, taps, the preview callback and the camera result.
 * refreshViews redraws the title, counter, empty hint and cells from it. cameraFile is kept in the
 * saved state so a picture can still be collected after the fragment is recreated.
 */
package com.ixletia.ui.view.photo.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.ui.view.photo.picker.entity.OnDirectorySelectListener;
import com.ixletia.ui.view.photo.picker.entity.OnPhotoCheckListener;
import com.ixletia.ui.view.photo.picker.entity.OnPhotoClickListener;
import com.ixletia.ui.view.photo.picker.entity.PhotoDirectory;
import com.ixletia.ui.view.photo.picker.entity.PhotoItem;
import com.ixletia.ui.view.photo.picker.widget.SquareItemLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import utils.CommonUtil;

/**
 * The picker's grid of the device's photos, newest first, one directory at a time (all photos to
 * begin with; the title opens the directory list). Each cell's check box adds or removes the
 * photo, up to maxCount; a tap on the photo opens the preview when it is enabled, and the optional
 * first cell takes a picture. The confirm button, the preview's confirm and a taken picture end
 * the picker with result 100 and the selected paths under "SELECTED_PHOTOS"; Back cancels it.
 */
public class PhotoGridFragment extends BaseFragment implements View.OnClickListener,
        OnPhotoClickListener, OnPhotoCheckListener {

    /**
     * Request code of the capture intent, matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Request code of the storage prompt; onRequestPermissionsResult loads photos only for this
     * code.
     */
    private static final int REQUEST_STORAGE = 2;
    /**
     * Tag of the added directory list, so onBackPressed can find and dismiss it.
     */
    private static final String TAG_DIRECTORIES = "directories";

    private boolean showCamera;
    private boolean showGif;
    private boolean previewEnabled;
    private int columnCount;
    /**
     * Upper bound on the selection, enforced by onPhotoChecked and by the camera result.
     */
    private int maxCount;
    /**
     * Not final: returning from the preview replaces it with a copy of the preview's list. It
     * starts with the ORIGINAL_PHOTOS paths and keeps the order of selection.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private final ArrayList<PhotoDirectory> directories = new ArrayList<>();
    /**
     * Empty until loadDirectories runs, which reuses its name for the all-photos directory;
     * without permission the grid shows the empty hint.
     */
    private PhotoDirectory currentDirectory = new PhotoDirectory("所有图片");
    /**
     * Null until openCamera picks the file the camera app should write to.
     */
    private File cameraFile;

    private TextView titleText;
    private TextView confirmText;
    private TextView emptyText;
    /**
     * Built with the fragment, so it outlives any one view and is attached in onViewCreated.
     */
    private final PhotoGridAdapter adapter = new PhotoGridAdapter();

    /**
     * originalPhotos may be null; onCreate then starts with no selection.
     */
    public static PhotoGridFragment newInstance(boolean showCamera, boolean showGif, boolean previewEnabled,
                                                int columnCount, int maxCount, ArrayList<String> originalPhotos) {
        Bundle args = new Bundle();
        args.putBoolean("SHOW_CAMERA", showCamera);
        args.putBoolean("SHOW_GIF", showGif);
        args.putBoolean("PREVIEW_ENABLED", previewEnabled);
        args.putInt("column", columnCount);
        args.putInt("MAX_COUNT", maxCount);
        args.putStringArrayList("ORIGINAL_PHOTOS", originalPhotos);
        PhotoGridFragment fragment = new PhotoGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity may be recreated while the camera app is in front; without this,
        // onActivityResult would find cameraFile null and drop the picture.
        if (savedInstanceState != null && savedInstanceState.getString("CAMERA_FILE") != null) {
            cameraFile = new File(savedInstanceState.getString("CAMERA_FILE"));
        }
        // Needs the bundle that newInstance sets; a fragment created any other way gets null here
        // and throws on the next read.
        Bundle args = getArguments();
        showCamera = args.getBoolean("SHOW_CAMERA");
        showGif = args.getBoolean("SHOW_GIF");
        previewEnabled = args.getBoolean("PREVIEW_ENABLED");
        columnCount = args.getInt("column");
        maxCount = args.getInt("MAX_COUNT");
        if (args.getStringArrayList("ORIGINAL_PHOTOS") != null) {
            selectedPaths.addAll(args.getStringArrayList("ORIGINAL_PHOTOS"));
        }
        // With permission, photos load before any view exists, and the refreshViews call in
        // onViewCreated shows them.
        if (PermissionUtils.hasStoragePermission(getActivity())) {
            loadDirectories();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("CAMERA_FILE", cameraFile.getAbsolutePath());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies the iv_left, tv_title, tv_right, tv_null_tip and list views that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.page_title_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_left).setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setOnClickListener(this);
        confirmText = (TextView) view.findViewById(R.id.tv_right);
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setOnClickListener(this);
        emptyText = (TextView) view.findViewById(R.id.tv_null_tip);
        emptyText.setText(R.string.main_tips_no_find_picture);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // GridLayoutManager rejects a span count below 1, so columnCount from the arguments must
        // be at least 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        recyclerView.setAdapter(adapter);
        // First draw, which also shows directories loaded during onCreate.
        refreshViews();
    }

    /**
     * Reads the device's images, newest first, into the "all photos" directory and one directory
     * per folder; GIFs are left out unless showGif is set.
     */
    private void loadDirectories() {
        PhotoDirectory all = new PhotoDirectory(currentDirectory.getName());
        // Insertion order keeps folders in the order of their newest photo, matching the
        // newest-first sort of the query.
        Map<String, PhotoDirectory> folders = new LinkedHashMap<>();
        // Without showGif the selection drops rows whose MIME type is image/gif; DATE_ADDED DESC
        // puts the newest first.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                showGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?",
                showGif ? null : new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query may return null, which leaves only an empty all-photos directory.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 _ID, 1 DATA (the file path), 2
                // BUCKET_ID, 3 BUCKET_DISPLAY_NAME.
                PhotoItem item = new PhotoItem(cursor.getInt(0), cursor.getString(1));
                // The same PhotoItem object goes into both the all-photos list and its folder's
                // list.
                all.getPhotos().add(item);
                // Folders are keyed by bucket id, not by display name, so two folders both named
                // Camera stay apart.
                PhotoDirectory folder = folders.get(cursor.getString(2));
                if (folder == null) {
                    folder = new PhotoDirectory(cursor.getString(3));
                    folders.put(cursor.getString(2), folder);
                }
                folder.getPhotos().add(item);
            }
            cursor.close();
        }
        // Clearing first keeps a second load, after a late permission grant, from duplicating
        // directories.
        directories.clear();
        directories.add(all);
        directories.addAll(folders.values());
        // A reload always returns the grid to all photos.
        currentDirectory = all;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial, or an empty result from a cancelled prompt, leaves the grid empty with the
        // hint.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadDirectories();
            refreshViews();
        }
    }

    private void refreshViews() {
        // Before onViewCreated there are no views to fill; onViewCreated calls this again once
        // they exist.
        if (titleText == null) {
            return;
        }
        titleText.setText(currentDirectory.getName());
        // The counter is the selection size, for example 3 with three photos chosen.
        confirmText.setText(getString(R.string.main_photo_picker_pick_confirm, selectedPaths.size()));
        // The hint counts only photos, so it can show next to the camera cell.
        emptyText.setVisibility(currentDirectory.getPhotos().isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {
            onBackPressed();
        } else if (id == R.id.tv_title) {
            showDirectories();
        } else if (id == R.id.tv_right) {
            // Ends with the current selection even when it is empty.
            finishWithResult(selectedPaths);
        }
    }

    private void showDirectories() {
        // Hands over the live directory list; the chosen entry comes back through the listener
        // below.
        DirectoryFragment directoryFragment = DirectoryFragment.newInstance(directories);
        directoryFragment.setListener(new OnDirectorySelectListener() {
            @Override
            public void onDirectorySelected(int position, PhotoDirectory directory) {
                // Paths are global, so the selection carries over when the directory changes.
                currentDirectory = directory;
                refreshViews();
            }
        });
        // Added under TAG_DIRECTORIES over the grid in R.id.container, so Back can find it.
        getFragmentManager().beginTransaction().add(R.id.container, directoryFragment, TAG_DIRECTORIES).commit();
    }

    /**
     * Back first closes an open directory list; otherwise the picker ends without a result.
     */
    public void onBackPressed() {
        DirectoryFragment directoryFragment = (DirectoryFragment) getFragmentManager().findFragmentByTag(TAG_DIRECTORIES);
        if (directoryFragment != null) {
            directoryFragment.dismiss();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public boolean onPhotoChecked(int position, PhotoItem photoItem, boolean isCheck, int selectedItemCount) {
        // selectedItemCount is the size before the change: with maxCount 9 and 9 chosen, a tenth
        // check shows the toast and returns false. Unchecking is never refused.
        if (isCheck && selectedItemCount >= maxCount) {
            CommonUtil.showToast(getActivity(), getString(R.string.main_most_multiple_choice_tip, maxCount), 1000);
            return false;
        }
        if (isCheck) {
            selectedPaths.add(photoItem.getPath());
        } else {
            // Removes the first equal path, if any.
            selectedPaths.remove(photoItem.getPath());
        }
        refreshViews();
        // true marks the change as accepted.
        return true;
    }

    @Override
    public void onItemClick(View v, int position, boolean showCamera) {
        // Position 0 is the camera cell only while showCamera is set.
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        // With a camera cell, grid position 5 maps to photo index 4; without one, the two are
        // equal.
        int index = showCamera ? position - 1 : position;
        PhotoItem item = currentDirectory.getPhotos().get(index);
        if (!previewEnabled) {
            // With preview off, a tap toggles the photo like its check box, under the same
            // maxCount limit.
            onPhotoChecked(index, item, !selectedPaths.contains(item.getPath()), selectedPaths.size());
            return;
        }
        // The preview gets every path of the current directory so it can page through them,
        // starting at index.
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoItem photo : currentDirectory.getPhotos()) {
            paths.add(photo.getPath());
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        ImagePagerFragment previewFragment = ImagePagerFragment.newInstanceWithThumbnail(paths, selectedPaths,
                index, location, v.getWidth(), v.getHeight());
        previewFragment.setCallback(new ImagePagerFragment.PickCallback() {
            @Override
            public void onConfirm(ArrayList<String> photos) {
                // Confirming in the preview ends the picker with the preview's list, not with
                // selectedPaths.
                finishWithResult(photos);
            }

            @Override
            public void onBack(ArrayList<String> photos) {
                // A copy, so later changes here leave the preview's list untouched.
                selectedPaths = new ArrayList<>(photos);
                refreshViews();
            }
        });
        ((PhotoPickerActivity) getActivity()).showPreview(previewFragment);
    }

    private void openCamera() {
        // A time-stamped file in the app's own pictures folder, so repeated shots do not overwrite
        // each other.
        cameraFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        // Creates the folder in advance, since the camera app cannot write into a missing
        // directory.
        cameraFile.getParentFile().mkdirs();
        // On Android 7 and later ImageUriHelper gives a content Uri, and the write grant lets the
        // camera app store the picture there.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, ImageUriHelper.getUriForFile(getActivity(), cameraFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A taken picture joins the selection when there is room, and the picker ends with it.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && cameraFile != null) {
            // When the selection is full, for example maxCount 1 with one photo chosen, the new
            // picture is left out but the picker still ends.
            if (selectedPaths.size() < maxCount) {
                selectedPaths.add(cameraFile.getAbsolutePath());
            }
            finishWithResult(selectedPaths);
        }
    }

    private void finishWithResult(ArrayList<String> photos) {
        // The result code is 100, not RESULT_OK, so the caller has to test for 100.
        getActivity().setResult(100, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
        getActivity().finish();
    }

    /**
     * The cells of the current directory, after the camera cell when there is one.
     */
    private class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Built in code: child 0 is the photo and child 1 the check box, the indexes
            // onBindViewHolder reads them back by.
            SquareItemLayout cell = new SquareItemLayout(parent.getContext());
            cell.setPadding(2, 2, 2, 2);
            ImageView photoView = new ImageView(parent.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(photoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView checkView = new ImageView(parent.getContext());
            checkView.setImageResource(R.drawable.checkbox_bg_photo_preview_picker);
            // 32 dp in pixels, for example 64 at density 2.
            int size = (int) (32 * parent.getResources().getDisplayMetrics().density);
            RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(size, size);
            checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cell.addView(checkView, checkParams);
            // ViewHolder is abstract, so an empty anonymous subclass stands in for a holder type.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ViewGroup cell = (ViewGroup) holder.itemView;
            ImageView photoView = (ImageView) cell.getChildAt(0);
            final ImageView checkView = (ImageView) cell.getChildAt(1);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the position stays right after
                    // cells shift.
                    onItemClick(v, holder.getAdapterPosition(), showCamera);
                }
            });
            if (showCamera && position == 0) {
                // Cancels any pending load so that a recycled cell's earlier photo cannot land on
                // the camera cell later.
                Glide.clear(photoView);
                photoView.setScaleType(ImageView.ScaleType.CENTER);
                photoView.setImageResource(android.R.drawable.ic_menu_camera);
                checkView.setVisibility(View.GONE);
                return;
            }
            final int index = showCamera ? position - 1 : position;
            final PhotoItem item = currentDirectory.getPhotos().get(index);
            // Restores the crop that a recycled camera cell had changed to CENTER.
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(PhotoGridFragment.this).load(new File(item.getPath())).centerCrop().into(photoView);
            checkView.setVisibility(View.VISIBLE);
            // The check state is recomputed from selectedPaths on every bind, so each redraw
            // matches the selection.
            checkView.setSelected(selectedPaths.contains(item.getPath()));
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An accepted change redraws the grid, which shows the new check state.
                    onPhotoChecked(index, item, !checkView.isSelected(), selectedPaths.size());
                }
            });
        }

        @Override
        public int getItemCount() {
            // With a camera cell the count is one more than the photos, for example 11 cells for
            // 10 photos.
            return currentDirectory.getPhotos().size() + (showCamera ? 1 : 0);
        }
    }
}
