package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.tts.SpeechManager;
import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.BookObj;
import com.ixletia.db.helper.BookShelfOpenHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.geometerplus.android.fbreader.EditBookmarkActivity;
import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The reader's panels (notes, text settings, reading aloud), reached from the bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPanelsJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        // Receivers registered for connectivity changes get a change event before the test starts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A last click time of zero keeps the test's first tap from being dropped as a fast
        // repeat.
        org.robolectric.util.ReflectionHelpers.setStaticField(utils.CommonUtil.class, "lastClickTime", 0L);
        bindDownloadService();
        SpeechManager.getInstance().setSpeaking(false);
        // The reader app instance can already exist from an earlier test; any popup it left open
        // is hidden first.
        if (org.geometerplus.fbreader.fbreader.FBReaderApp.Instance() != null) {
            org.geometerplus.fbreader.fbreader.FBReaderApp.Instance().hideActivePopup();
        }
        // Book b1 is answered as referenced with 30 days left.
        serve(data.getRoot(), "books_info_url", "{\"code\":0,\"data\":[{\"book\":\"b1\",\"referencedStatus\":true,\"lastDaysCount\":30}]}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens a shelved book from the bookshelf, as BookJobsTest does. */
    private ActivityController<FBReader> openReader() throws Exception {
        // The book is stored on the shelf, and BookJobsTest.TEXT is written to the local path
        // AppDirectories derives from it. The reader then opens that text.
        BookObj book = VolleyManager.sGson.fromJson("{\"id\":\"b1\",\"name\":\"党章学习\",\"author\":\"编写组\",\"lastDaysCount\":30,\"file\":\"http://localhost/files/b1.txt\"}", BookObj.class);
        new BookShelfOpenHelper().insertOrReplace(book);
        Files.write(new File(utils.AppDirectories.getInstance().getBookFilePath(book)).toPath(), BookJobsTest.TEXT.getBytes(StandardCharsets.UTF_8));
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // Bookshelf icon, then the shelf screen, then a tap on the book's row. The FBReader
        // controller is returned, so tests can pause and resume the reader.
        main.findViewById(R.id.iv_bookshelf).performClick();
        BookShelfNewActivity shelf = BookJobsTest.next(main, BookShelfNewActivity.class).get();
        rowOf(shownText(shelf, "党章学习")).performClick();
        return BookJobsTest.next(shelf, FBReader.class);
    }

    private static void idle() {
        // Runs every task queued on the main looper at the current clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Tapping the text brings up the menu, and the item is then tapped by its label.
     */
    private static void menu(FBReader fb, String item) throws Exception {
        shownText(fb, "学习党章，遵守党章。").performClick();
        shownText(fb, item).performClick();
    }

    @Test
    public void aNoteOnASelectedSentenceShowsWhenItsMarkIsTapped() throws Exception {
        ActivityController<FBReader> reader = openReader();
        FBReader fb = reader.get();
        // A long click selects the sentence; the note button then opens the bookmark editor.
        shownText(fb, "学习党章，遵守党章。").performLongClick();
        fb.findViewById(R.id.note_line_note).performClick();
        EditBookmarkActivity edit = BookJobsTest.next(fb, EditBookmarkActivity.class).get();
        TextView sentence = shownText(edit, "学习党章，遵守党章。");
        // The editor's first EditText takes the note and its first Button saves it, after which
        // the editor finishes.
        ViewGroupFinder.first(sentence.getRootView(), EditText.class).setText("入党誓词要牢记");
        ViewGroupFinder.first(sentence.getRootView(), Button.class).performClick();
        assertTrue(edit.isFinishing());
        // The reader is paused and resumed, as when returning from the editor, before the note's
        // mark is looked for.
        reader.pause().resume();

        TextView paragraph = shownText(fb, "学习党章，遵守党章。");
        Layout layout = paragraph.getLayout();
        // x is 2 pixels past the end of the text's last character and y is the middle of the first
        // line. For a one-line paragraph this is where the mark sits after the sentence.
        float x = paragraph.getPaddingLeft() + layout.getPrimaryHorizontal(paragraph.getText().length()) + 2;
        float y = paragraph.getPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        // The down event gives the view the touch position, which the following click is then
        // handled with.
        paragraph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        paragraph.performClick();
        idle();
        TextView note = fb.findViewById(R.id.text);
        assertEquals("入党誓词要牢记", note.getText().toString());
        assertTrue(note.isShown());
    }

    @Test
    public void textSettingsEnlargeTheFontAndChangeTheTheme() throws Exception {
        FBReader fb = openReader().get();
        // The font size before zooming, compared after zoom-in.
        float size = shownText(fb, "学习党章，遵守党章。").getTextSize();
        menu(fb, "设置");
        fb.findViewById(R.id.font_zoom_in).performClick();
        assertTrue(shownText(fb, "学习党章，遵守党章。").getTextSize() > size);
        fb.findViewById(R.id.theme_5).performClick();
        ListView page = (ListView) shownText(fb, "学习党章，遵守党章。").getParent();
        // Choosing theme 5 sets the page list's background to exactly this colour.
        assertEquals(0xFF1C1C1E, ((ColorDrawable) page.getBackground()).getColor());
    }

    @Test
    public void readingAloudSpeaksThePageAndStops() throws Exception {
        FBReader fb = openReader().get();
        menu(fb, "朗读");
        // Reading aloud starts at once, and the text queued for the player includes the page's
        // sentence.
        assertTrue(SpeechManager.getInstance().isSpeaking());
        assertTrue(SpeechManager.getInstance().getPlayer().getPendingText().contains("学习党章，遵守党章。"));
        View stop = fb.findViewById(R.id.rl_tts_btn);
        // The stop button's visibility updates through queued main-looper work, so the queue is
        // run first.
        idle();
        assertTrue(stop.isShown());
        stop.performClick();
        idle();
        assertFalse(SpeechManager.getInstance().isSpeaking());
        assertFalse(stop.isShown());

        menu(fb, "朗读");
        idle();
        assertTrue(stop.isShown());
        // Moving the clock forward an hour lets the reading end without a tap, after which
        // speaking stops and the button hides.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertFalse(SpeechManager.getInstance().isSpeaking());
        assertFalse(stop.isShown());
    }

    @Test
    public void shelfAudioTabOpensAndDeletesADownloadedAudio() throws Exception {
        // The download row points at an empty file in the temporary folder, so deleting the row
        // can be seen to delete the file.
        File file = data.newFile("part1.mp3");
        greendao.robot.AudioDownload download = new greendao.robot.AudioDownload();
        download.setRankId("r1");
        download.setAudioId("a1");
        download.setAudioTitle("党史讲座");
        download.setSubAudioDownPath(file.getPath());
        new com.ixletia.db.helper.AudioDownloadOpenHelper().insertOrReplace(download);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.iv_bookshelf).performClick();
        BookShelfNewActivity shelf = BookJobsTest.next(main, BookShelfNewActivity.class).get();
        ((android.support.v4.view.ViewPager) shelf.findViewById(R.id.viewPager)).setCurrentItem(1);
        rowOf(shownText(shelf, "党史讲座")).performClick();
        // Tapping the audio opens its detail screen, with the audio id a1 passed as columnId.
        Intent detail = shadowOf(shelf).getNextStartedActivity();
        assertEquals(com.ixletia.ui.view.main.AudioListDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("a1", detail.getStringExtra("columnId"));

        shelf.findViewById(R.id.tv_right).performClick();
        Thread.sleep(1000); // the shelf ignores a tap within a second of the last (CommonUtil.isFastRepeatClick)
        rowOf(shownText(shelf, "党史讲座")).performClick();
        // The delete button is found under the row list's parent.
        View list = (View) rowOf(shownText(shelf, "党史讲座")).getParent();
        ((View) list.getParent()).findViewById(R.id.tv_del).performClick();
        // Deletion happens only after the dialog with this tag is confirmed.
        confirmDialog(shelf, "tag_tips_vote");
        // The download row is removed later, so the loop waits for the table to empty before
        // checking the file.
        assertTrue(idleUntil(() -> new com.ixletia.db.helper.AudioDownloadOpenHelper().count() == 0));
        assertFalse(file.exists());
    }

    /** Finds the first view of a type in a view tree. */
    static final class ViewGroupFinder {
        /**
         * Pre-order depth-first search: the root itself counts, children are searched in index
         * order, and null comes back when no view matches.
         */
        static <T extends View> T first(View root, Class<T> type) {
            if (type.isInstance(root)) {
                return type.cast(root);
            }
            if (root instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                    T found = first(((android.view.ViewGroup) root).getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
