/*
 * Drives the book screens end to end under Robolectric: the detail screen that downloads a book,
 * the bookshelf and its edit screen, the FBReader opened on a shelved book, the reading record
 * list and the recent readers list. Before each test, setUp starts a backend over a temporary
 * folder and signs in user u1 of company c1 and group g1. It also writes the book text where the
 * detail test later requests it and serves the book info and reading upload answers. Tests either
 * store the book directly through shelve or let the detail screen download it. They then follow
 * each screen to the next through next, which builds an activity from the intent the previous one
 * started, and closeReader ends a reader so the service commands it starts on close can be run and
 * checked.
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.BookObj;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.store.ReadHistoryStore;
import com.ixletia.ui.view.menu.ReadRecordActivity;

import greendao.robot.ReadRecordLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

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

/** Books: the detail with its download, the bookshelf, reading in the reader, and the reading record. */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {
    /**
     * new char[15] is fifteen NUL characters and each is replaced by the line, so PAGE is that
     * line repeated fifteen times.
     */
    static final String PAGE = new String(new char[15]).replace("\0", "坚持学习，天天向上。\n");
    static final String TEXT = "第一章 开篇\n学习党章，遵守党章。\n" + PAGE + "第二章 继续\n贯彻党章，维护党章。\n" + PAGE;
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Started in setUp and stopped in tearDown, so the requests one test checks are only those it
     * caused.
     */
    private BackendStandIn backend;
    /**
     * The book as the server would send it, pointing at the file URL built in setUp; shelve and
     * the detail test both parse it into a BookObj.
     */
    private String bookJson;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        // Sent before any activity is built, so whatever listens for connectivity changes has
        // already been told.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        bindDownloadService();
        // Resets CommonUtil's static last click time; otherwise a tap made in an earlier test less
        // than a second ago could make the first tap here count as a fast repeat and be ignored.
        org.robolectric.util.ReflectionHelpers.setStaticField(utils.CommonUtil.class, "lastClickTime", 0L);
        new File(data.getRoot(), "files").mkdirs();
        // Written under the folder the backend was started on, at the path the detail test later
        // sees requested as GET /files/b1.txt.
        Files.write(new File(data.getRoot(), "files/b1.txt").toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        // The absolute path /files/b1.txt replaces whatever path login_url has, so the file URL
        // keeps only the scheme, host and port of the configured login server.
        String url = new java.net.URL(new java.net.URL(com.ixletia.base.network.UrlConfiguration.getElementByName("login_url")), "/files/b1.txt").toString();
        bookJson = "{\"id\":\"b1\",\"name\":\"党章学习\",\"author\":\"编写组\",\"publisher\":\"人民出版社\",\"instruction\":\"党章导读\",\"file\":\"" + url + "\"}";
        // Answers the book info query with b1 still referenced and 30 days left; shelve copies the
        // same lastDaysCount into the stored book.
        serve("books_info_url", "{\"code\":0,\"data\":[{\"book\":\"b1\",\"referencedStatus\":true,\"lastDaysCount\":30}]}");
        serve("upload_reading_record", "{\"code\":0}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The activity the app started last, built from the intent it passed. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws InterruptedException {
        // Polls until a start is recorded, then takes it off the shadow's queue, so a later call
        // sees only later starts; a wrong class fails here before anything is built.
        assertTrue(runUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A book on the shelf as the detail screen puts it there, with its downloaded file. */
    private BookObj shelve() throws Exception {
        // shelved with days left, as the server's book info says, so a tap before that answer opens it
        BookObj book = VolleyManager.sGson.fromJson(bookJson.replace("\"id\":\"b1\",", "\"id\":\"b1\",\"lastDaysCount\":30,"), BookObj.class);
        // The same helper the tests later load b1 from, so the shelf screens show the book and a
        // deletion can be checked by load returning null.
        new BookShelfOpenHelper().insertOrReplace(book);
        // The file goes where AppDirectories puts this book's file, so the reader opens the text
        // without a download.
        Files.write(new File(utils.AppDirectories.getInstance().getBookFilePath(book)).toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        return book;
    }

    /** Closes the reader as the user does and runs the service commands the app started on close; returns them. */
    static String closeReader(ActivityController<FBReader> reader) {
        // Drains the queue of services started earlier, so runStartedCommands afterwards runs only
        // what closing the reader started; the empty body is meant.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // started before the reader closed
        }
        // finish comes first so the reader is finishing when its lifecycle runs down, as when the
        // user leaves it.
        reader.get().finish();
        reader.pause().stop().destroy();
        return runStartedCommands();
    }

    @Test
    public void detailDownloadsTheBookAndReadsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("action_book_info", VolleyManager.sGson.fromJson(bookJson, BookObj.class)).putExtra("action_book_source", 100007);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        assertNotNull(shownText(detail, "党章学习"));
        assertNotNull(shownText(detail, "党章导读"));
        // Waits for the detail screen's own status query, with this exact body, before the button
        // label is read.
        assertTrue(idleUntil(() -> request(backend, "POST /books_info_url {\"books\":[\"b1\"],\"company\":\"c1\"}") != null));
        TextView button = detail.findViewById(R.id.btn_book_state);
        assertEquals(detail.getString(R.string.main_book_detail_download), button.getText().toString());

        // The first tap downloads; the label turns to the read text and the completion toast shows
        // once the file was fetched from the backend.
        button.performClick();
        assertTrue(runUntil(() -> detail.getString(R.string.main_book_detail_status_read).equals(button.getText().toString())));
        assertEquals(detail.getString(R.string.main_tips_download_book_complete), toastText());
        assertNotNull(request(backend, "GET /files/b1.txt"));

        // The same button now opens the downloaded book in FBReader, and the book is stored on the
        // shelf under its id.
        button.performClick();
        ActivityController<FBReader> reader = next(detail, FBReader.class);
        assertNotNull(shownText(reader.get(), "学习党章，遵守党章。"));
        assertEquals("党章学习", new BookShelfOpenHelper().load("b1").getName());
    }

    @Test
    public void shelfOpensABookAndDeletesTheSelected() throws Exception {
        shelve();
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The shelf is reached from the main screen as a user would, and next checks that
        // BookShelfNewActivity is what starts.
        main.findViewById(R.id.iv_bookshelf).performClick();
        BookShelfNewActivity shelf = next(main, BookShelfNewActivity.class).get();
        View book = shownText(shelf, "党章学习");
        assertNotNull(book);
        rowOf(book).performClick();
        ActivityController<FBReader> reader = next(shelf, FBReader.class);
        assertNotNull(shownText(reader.get(), "学习党章，遵守党章。"));
        // Closing the reader brings the test back to the shelf, which the rest of the test keeps
        // using.
        closeReader(reader);

        TextView edit = shelf.findViewById(R.id.tv_right);
        // Entering edit mode turns the edit button's label into the cancel text.
        edit.performClick();
        assertEquals(shelf.getString(R.string.main_dlg_cancel), edit.getText().toString());
        // In edit mode with nothing selected, delete only shows the no-selection toast and the
        // book stays.
        View delete = shownText(shelf, "党章学习");
        ((View) delete.getRootView().findViewById(R.id.tv_del)).performClick();
        assertEquals("没有选中记录", toastText());
        Thread.sleep(1000); // the shelf ignores a tap within a second of the last (CommonUtil.isFastRepeatClick)
        rowOf(shownText(shelf, "党章学习")).performClick();
        ((View) shownText(shelf, "党章学习").getRootView().findViewById(R.id.tv_del)).performClick();
        // The dialog with that tag must be confirmed; the deletion lands afterwards, so the
        // database is polled rather than checked at once.
        confirmDialog(shelf, "tag_tips_vote");
        assertTrue(idleUntil(() -> new BookShelfOpenHelper().load("b1") == null));
        assertNull(shownText(shelf, "党章学习"));
    }

    @Test
    public void theEditShelfDeletesTheSelectedBookAndAudio() throws Exception {
        // A book and a downloaded audio are both stored before the edit screen opens, so each of
        // its two pages has one row.
        shelve();
        greendao.robot.AudioDownload audio = new greendao.robot.AudioDownload();
        audio.setRankId("a11");
        audio.setAudioId("a1");
        audio.setAudioTitle("党课一讲");
        new com.ixletia.db.helper.AudioDownloadOpenHelper().insertOrReplace(audio);
        // its book and audio lists are made with newInstance(2)
        BookShelfEditActivity edit = Robolectric.buildActivity(BookShelfEditActivity.class).setup().get();
        View book = rowOf(shownText(edit, "党章学习"));
        // The delete bar is found through the row's grandparent and is visible already, with no
        // edit mode entered.
        View bar = ((View) book.getParent().getParent()).findViewById(R.id.tv_del);
        assertEquals(View.VISIBLE, bar.getVisibility());
        book.performClick();
        bar.performClick();
        confirmDialog(edit, "tag_tips_vote");
        // The book row is removed only after confirmation; the pager is then moved to the audio
        // page.
        assertTrue(idleUntil(() -> new BookShelfOpenHelper().load("b1") == null));

        ((android.support.v4.view.ViewPager) edit.findViewById(R.id.viewPager)).setCurrentItem(1);
        View cell = rowOf(shownText(edit, "党课一讲"));
        cell.performClick();
        ((View) cell.getParent().getParent()).findViewById(R.id.tv_del).performClick();
        confirmDialog(edit, "tag_tips_vote");
        // The audio is looked up by its rank id a11, not its audio id.
        assertNull(new com.ixletia.db.helper.AudioDownloadOpenHelper().load("a11"));
    }

    @Test
    public void aShelvedBookOpensWithNobodySignedIn() throws Exception {
        shelve();
        // Logs out after shelving, so the shelf and reader open with nobody signed in.
        com.ixletia.app.UserManager.getInstance().logout();
        BookShelfNewActivity shelf = Robolectric.buildActivity(BookShelfNewActivity.class).setup().get();
        rowOf(shownText(shelf, "党章学习")).performClick();
        assertNotNull(shownText(next(shelf, FBReader.class).get(), "学习党章，遵守党章。"));
    }

    @Test
    public void readerShowsContentsBookmarksAndUploadsTheReadingOnClose() throws Exception {
        shelve();
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.iv_bookshelf).performClick();
        BookShelfNewActivity shelf = next(main, BookShelfNewActivity.class).get();
        rowOf(shownText(shelf, "党章学习")).performClick();
        ActivityController<FBReader> reader = next(shelf, FBReader.class);
        FBReader fb = reader.get();
        // A tap on the page text comes before the tap on 目录, and again before the tap on 书签.
        shownText(fb, "学习党章，遵守党章。").performClick();
        shownText(fb, "目录").performClick();
        TextView chapter = shownText(fb, "第二章 继续");
        ListView toc = (ListView) rowOf(chapter).getParent();
        // Clicks the contents row at its list position, as a tap on the list would, rather than
        // clicking the row view.
        toc.performItemClick(rowOf(chapter), toc.getPositionForView(chapter), 0);
        TextView second = shownText(fb, "贯彻党章，维护党章。");
        assertEquals(17, ((ListView) second.getParent()).getFirstVisiblePosition());
        second.performClick();
        shownText(fb, "书签").performClick();
        assertEquals("已添加书签", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the reader counts a page read after a pace of 60 characters a second (the app's clock)

        // The service commands run on close are compared as one string.
        assertEquals("2 7 ", closeReader(reader));
        // The upload arrives asynchronously, so it is polled for before its body is read; the body
        // must name the user, the company and a timestamp.
        assertTrue(idleUntil(() -> request(backend, "POST /upload_reading_record") != null));
        String upload = request(backend, "POST /upload_reading_record");
        assertTrue(upload, upload.contains("\"user\":\"u1\"") && upload.contains("\"company\":\"c1\"") && upload.contains("\"ts\":"));
        List<ReadRecordLog> logs = new ReadHistoryStore().loadAllReadLogs();
        // Once the reader has closed, the newest reading log has an end time.
        assertNotNull(logs.get(logs.size() - 1).getEnd());
    }

    @Test
    public void readingRecordListsTheBookReadAndOpensItsDetail() throws Exception {
        shelve();
        // Served only in this test, for the detail screen the record list opens.
        serve("book_info_url", "{\"code\":0,\"data\":" + bookJson + "}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.iv_bookshelf).performClick();
        BookShelfNewActivity shelf = next(main, BookShelfNewActivity.class).get();
        rowOf(shownText(shelf, "党章学习")).performClick();
        // Opening and closing the book writes the reading history the record list then shows.
        closeReader(next(shelf, FBReader.class));

        ReadRecordActivity record = Robolectric.buildActivity(ReadRecordActivity.class).setup().get();
        TextView name = shownText(record, "党章学习");
        assertNotNull(name);
        assertNotNull(shownText(record, "图书"));
        rowOf(name).performClick();
        BookDetailActivity detail = next(record, BookDetailActivity.class).get();
        // The detail screen fetches the book by id from book_info_url.
        assertNotNull(request(backend, "GET /book_info_url/b1"));
        assertNotNull(shownText(detail, "党章导读"));

        // back on the list, the opened record is checked and deleted, and stays deleted
        record.findViewById(R.id.tv_edit).performClick();
        // Lets the switch to edit mode run on the main looper so the rows carry their check boxes
        // before one is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) rowOf(name).findViewById(R.id.cb_select)).setChecked(true);
        // Checking a row turns the edit button into 删除, and a tap on it then deletes.
        assertEquals("删除", text(record, R.id.tv_edit));
        record.findViewById(R.id.tv_edit).performClick();
        // A new ReadHistoryStore finds nothing, so the deletion reached the store itself.
        assertNull(new ReadHistoryStore().loadReadHistory()); // no record left
    }

    @Test
    public void anArticleOpenedFromTheReadingRecordIsDeletedForGood() throws Exception {
        com.ixletia.bean.ArticleObj article = new com.ixletia.bean.ArticleObj();
        article.setId("a1");
        article.setName("学习笔记");
        new ReadHistoryStore().recordMaterialRead(article); // as the article page records a read
        ReadRecordActivity record = Robolectric.buildActivity(ReadRecordActivity.class).setup().get();
        TextView name = shownText(record, "学习笔记");
        rowOf(name).performClick();
        // An article in the record opens WebActivity instead of a book detail.
        assertEquals(WebActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());

        record.findViewById(R.id.tv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) rowOf(name).findViewById(R.id.cb_select)).setChecked(true);
        record.findViewById(R.id.tv_edit).performClick();
        assertNull(new ReadHistoryStore().loadReadHistory()); // no record left
    }

    @Test
    public void recentReadersOfARecommendedBookAreListed() throws Exception {
        // A TypeToken carries the generic ArrayList type to Gson, which a plain class literal
        // cannot.
        java.util.ArrayList<com.ixletia.bean.LatelyRead> readers = VolleyManager.sGson.fromJson("[{\"user\":\"李红\",\"group\":\"第二支部\",\"company\":\"c1\"}]",
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.ixletia.bean.LatelyRead>>() {}.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LatelyReadActivity.class).putExtra("extra_lately_read", readers);
        LatelyReadActivity lately = Robolectric.buildActivity(LatelyReadActivity.class, intent).setup().get();
        assertNotNull(shownText(lately, "李红"));
        // With one reader the empty tip is hidden; the second screen gets an empty list and must
        // show it.
        assertFalse(lately.findViewById(R.id.tv_null_tip).isShown());
        LatelyReadActivity none = Robolectric.buildActivity(LatelyReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LatelyReadActivity.class).putExtra("extra_lately_read", new java.util.ArrayList<>())).setup().get();
        assertTrue(none.findViewById(R.id.tv_null_tip).isShown());
    }
}
