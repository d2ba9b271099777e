package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.BookObj;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.service.InitIntentService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.geometerplus.android.fbreader.FBReader;
import org.json.JSONArray;
import org.json.JSONObject;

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
import org.robolectric.shadows.ShadowDialog;

import utils.AppDirectories;

/** A branch's recommend-read tasks: the list, creating one (name, dates, book, chapters), editing, pushing and ending one. */
@RunWith(RobolectricTestRunner.class)
public class RecommendReadJobsTest {
    /**
     * Seconds since the epoch, the unit the task times below are given in.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;
    private String tasks;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        newSyncManager();
        signIn("u1", "c1", "g1", true);
        // 86400 seconds is one day and 864000 is ten, so the task is running when the list loads.
        // Chapters is a JSON string inside the JSON, hence the doubled escaping.
        tasks = "{\"code\":0,\"data\":[{\"id\":\"r1\",\"process\":20,\"detail\":[],\"task\":{\"id\":\"k1\",\"name\":\"读党章\","
                + "\"description\":\"支部共读\",\"startTime\":" + (NOW - 86400) + ",\"endTime\":" + (NOW + 864000) + ",\"books\":[{\"id\":\"b1\",\"name\":\"党章\","
                + "\"chapters\":\"[{\\\"number\\\":\\\"1\\\"}]\",\"lastDaysCount\":9,\"file\":\"http://127.0.0.1/b1.txt\"}]}}]}";
        serve("get_recommend_read_list", tasks);
        // Navigations is also a JSON string: chapter 1 is 第一章 and chapter 2 is 第二章.
        serve("get_book_chapters", "{\"code\":0,\"data\":{\"name\":\"党史\",\"author\":\"编写组\",\"navigations\":"
                + "\"[{\\\"number\\\":\\\"1\\\",\\\"text\\\":\\\"第一章\\\"},{\\\"number\\\":\\\"2\\\",\\\"text\\\":\\\"第二章\\\"}]\"}}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds and sets up the activity from the intent that the given activity started for that
     * type.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    /** Confirms the date picker the app shows (today). */
    private static void pickDate() {
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        picker.findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * The list is ready once the task name is shown; the controller is returned for later pause
     * and destroy.
     */
    private ActivityController<RecommendReadAct> list() throws Exception {
        ActivityController<RecommendReadAct> list = Robolectric.buildActivity(RecommendReadAct.class,
                new Intent(RuntimeEnvironment.getApplication(), RecommendReadAct.class)).setup();
        assertNotNull(shownText(list.get(), "读党章"));
        return list;
    }

    @Test
    public void readingATaskBookUploadsItsProgressAndReloadsTheList() throws Exception {
        // The book file is written where the app looks for it and shelved, so the reader can open
        // it without a download.
        BookObj book = VolleyManager.sGson.fromJson("{\"id\":\"b1\",\"name\":\"党章\",\"file\":\"http://127.0.0.1/b1.txt\"}", BookObj.class);
        File file = new File(AppDirectories.getInstance().getBookFilePath(book));
        Files.write(file.toPath(), BookJobsTest.TEXT.getBytes(StandardCharsets.UTF_8));
        new BookShelfOpenHelper().insertOrReplace(book); // as the row's download does
        // The list now reports reading detail for b1 at 0 of 0. The book entry gets the MD5 of the
        // file just written, inserted before lastDaysCount.
        serve("get_recommend_read_list", tasks.replace("\"detail\":[]", "\"detail\":[{\"book\":\"b1\",\"process\":0,\"total\":0}]")
                .replace("\"lastDaysCount\"", "\"md5\":\"" + EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(file) + "\",\"lastDaysCount\""));
        serve("recommend_read_update_url", "{\"code\":0}");
        ActivityController<RecommendReadAct> list = list();
        RecommendReadAct screen = list.get();
        // Cleared so the row tap below is not dropped as a fast repeat.
        org.robolectric.util.ReflectionHelpers.setStaticField(utils.CommonUtil.class, "lastClickTime", 0L);
        rowOf(shownText(screen, "读党章")).findViewById(R.id.left1_ll).performClick(); // labelled 阅读
        ActivityController<FBReader> reader = next(screen, FBReader.class);
        assertNotNull(shownText(reader.get(), "学习党章，遵守党章。"));
        // Lets more than two seconds of reading pass before the reader is closed.
        Thread.sleep(2100);
        assertTrue(BookJobsTest.closeReader(reader).startsWith("10 "));
        // the first update sends the progress stored at the list's load; its answer reloads the list, which stores the reading and starts command 10 again
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits for three list loads in all and for the service start that command 10 queues.
        assertTrue(idleUntil(() -> count("GET /get_recommend_read_list") == 3 && app.peekNextStartedService() != null));
        assertNotNull(request(backend, "POST /recommend_read_update_url [{\"id\":\"r1\",\"user\":\"u1\""));
        list.pause().stop().destroy(); // ends the cycle: the next answer's broadcast finds no list
        // The queued service is run by hand with its own intent, flags 0 and start id 1.
        Robolectric.buildService(InitIntentService.class, app.getNextStartedService()).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> count("POST /recommend_read_update_url") == 2));
        // The update just waited for is the last request recorded. Its JSON array starts at the
        // first '[' after the method and path.
        String update = backend.requests().get(backend.requests().size() - 1);
        JSONObject detail = new JSONArray(update.substring(update.indexOf('['))).getJSONObject(0).getJSONArray("detail").getJSONObject(0);
        assertEquals("b1", detail.getString("book"));
        // The second update carries the reading done in the reader, so b1's process is above the 0
        // the list first reported.
        assertTrue(update, detail.getInt("process") > 0);
    }

    /**
     * Counts the recorded requests that begin with the given method and path.
     */
    private long count(String request) {
        return backend.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void taskIsCreatedWithItsNameDatesBookAndChapters() throws Exception {
        // The book list answers with id RTb2, while the chapters request and the create body use
        // b2. The worked case shows RT is dropped from the id.
        serve("get_recommend_read_book_list", "{\"code\":0,\"data\":[{\"id\":\"全部\",\"name\":\"全部\",\"books\":[{\"id\":\"RTb2\",\"name\":\"党史\"}]}]}");
        serve("create_recommend_read_task", "{\"code\":0}");
        RecommendReadAct tasks = list().get();
        tasks.findViewById(R.id.iv_right).performClick();
        ActivityController<CreateOrEditTaskAct> form = next(tasks, CreateOrEditTaskAct.class);
        CreateOrEditTaskAct create = form.get();
        // An empty form is refused. Name and remark alone are refused too, because the dates are
        // still missing.
        create.findViewById(R.id.tv_right).performClick();
        assertEquals("请补全必填信息", toastText());
        ((EditText) create.findViewById(R.id.et_name)).setText("读党史");
        ((EditText) create.findViewById(R.id.et_remark)).setText("每周一章");
        create.findViewById(R.id.tv_right).performClick();
        assertEquals("请补全必填信息", toastText());
        // The end date cannot be picked before the start date.
        create.findViewById(R.id.tv_end_time).performClick();
        assertEquals("请先选择开始时间!", toastText());
        create.findViewById(R.id.tv_start_time).performClick();
        pickDate();
        create.findViewById(R.id.tv_end_time).performClick();
        pickDate();
        // Both pickers kept today, so start and end are the same text. That text is reused in the
        // expected create body.
        String date = text(create, R.id.tv_end_time);
        create.findViewById(R.id.tv_right).performClick();
        // Paused as the form is when the next screen comes to the front.
        form.pause();

        ChooseBookForTaskAct books = next(create, ChooseBookForTaskAct.class).get();
        // An empty search is refused with the material_search_import_null toast.
        books.findViewById(R.id.tv_right).performClick();
        ((EditText) books.findViewById(R.id.et_search_marteral)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(books.getString(R.string.material_search_import_null), toastText());
        books.findViewById(R.id.tv_cancel_search).performClick();
        rowOf(shownText(books, "党史")).performClick();
        assertNotNull(request(backend, "GET /get_recommend_read_book_list?bookshelf=all"));
        ChooseBookChaptersAct chapters = next(books, ChooseBookChaptersAct.class).get();
        assertNotNull(shownText(chapters, "第二章"));
        assertNotNull(request(backend, "GET /get_book_chapters/b2"));
        // All chapters start selected. After clearing, confirming is refused until one chapter is
        // picked.
        assertEquals("已选择全部章节", text(chapters, R.id.select_all));
        chapters.findViewById(R.id.clear).performClick();
        chapters.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择章节", toastText());
        rowOf(shownText(chapters, "第一章")).findViewById(R.id.item_select_state).performClick();
        assertEquals("已选择1章节", text(chapters, R.id.select_all));
        chapters.findViewById(R.id.tv_right).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.ixletia.ui.view.dialog.SendSuccessDialog));
        // The method and path, the first two space-separated tokens of the recorded line, are
        // removed and only the body is compared. The field order must match exactly.
        assertEquals("{\"createby\":\"u1\",\"group\":\"g1\",\"name\":\"读党史\",\"description\":\"每周一章\",\"company\":\"c1\",\"startTime\":\"" + date
                + "\",\"endTime\":\"" + date + "\",\"books\":[{\"bookId\":\"b2\",\"bookChapters\":[{\"number\":\"1\"}]}]}",
                request(backend, "POST /create_recommend_read_task").replaceFirst("^\\S+ \\S+ ", "").trim());
        // Leaving the success dialog reloads the list, making two list loads with the first.
        ShadowDialog.getLatestDialog().findViewById(R.id.back).performClick();
        assertTrue(idleUntil(() -> count("GET /get_recommend_read_list") == 2));
    }

    @Test
    public void aPageLoadCutByAPauseRunsAgainOnReturnAndNoneLandsAfterLeaving() throws Exception {
        serve("get_recommend_read_book_list", "{\"code\":0,\"data\":[{\"id\":\"全部\",\"name\":\"全部\",\"books\":[{\"id\":\"RTb2\",\"name\":\"党史\"}]}]}");
        // CreateOrEditTaskAct: the next step of a new task
        ActivityController<ChooseBookForTaskAct> choice = Robolectric.buildActivity(ChooseBookForTaskAct.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseBookForTaskAct.class).putExtra("isCreate", true)).setup();
        View book = rowOf(shownText(choice.get(), "党史"));
        // The pull-to-refresh layout is the row's grandparent.
        com.aspsine.swipetoloadlayout.SwipeToLoadLayout pull = (com.aspsine.swipetoloadlayout.SwipeToLoadLayout) book.getParent().getParent();
        // The first page's exchange finishes before the answer is replaced, so the refresh below
        // is the only request in flight.
        assertTrue(idleUntilAnswered());
        serve("get_recommend_read_book_list", "{\"code\":0,\"data\":[{\"id\":\"全部\",\"name\":\"全部\",\"books\":[{\"id\":\"RTb3\",\"name\":\"党章\"}]}]}");
        // The refresh starts and the screen is paused at once, cutting that load off.
        pull.setRefreshing(true);
        choice.pause().resume(); // the page the pause cut off loads on return
        assertNotNull(shownText(choice.get(), "党章"));
        assertTrue(idleUntilAnswered());
        new File(data.getRoot(), "get_recommend_read_book_list.json").delete(); // the next page fails
        // A failing refresh is started, and the screen is destroyed while it is in flight; its
        // answer must still arrive without effect.
        pull.setRefreshing(true);
        choice.pause().stop().destroy();
        assertTrue(idleUntilAnswered());
    }

    @Test
    public void aFailedBookPageIsAskedForAgainOnTheNextLoadMore() throws Exception {
        serve("get_recommend_read_book_list", "{\"code\":0,\"data\":[{\"id\":\"全部\",\"name\":\"全部\",\"books\":[{\"id\":\"RTb2\",\"name\":\"党史\"}]}]}");
        ActivityController<ChooseBookForTaskAct> choice = Robolectric.buildActivity(ChooseBookForTaskAct.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseBookForTaskAct.class).putExtra("isCreate", true)).setup();
        com.aspsine.swipetoloadlayout.SwipeToLoadLayout pull = (com.aspsine.swipetoloadlayout.SwipeToLoadLayout) rowOf(shownText(choice.get(), "党史")).getParent().getParent();
        assertTrue(idleUntilAnswered());
        // The next page, page 2, is asked for while its answer file is gone.
        new File(data.getRoot(), "get_recommend_read_book_list.json").delete(); // page 2 fails
        pull.setLoadingMore(true);
        assertTrue(idleUntilAnswered());
        serve("get_recommend_read_book_list", "{\"code\":0,\"data\":[{\"id\":\"全部\",\"name\":\"全部\",\"books\":[{\"id\":\"RTb3\",\"name\":\"党章\"}]}]}");
        pull.setLoadingMore(true);
        assertTrue(idleUntilAnswered());
        assertNotNull(shownText(choice.get(), "党章"));
        // Page 2 was requested twice, once failing and once succeeding, so the page number did not
        // move past the failed page.
        assertEquals(2, backend.requests().stream().filter(r -> r.startsWith("GET /get_recommend_read_book_list") && r.contains("page=2")).count());
    }

    @Test
    public void aPushAnsweredAfterTheChiefLeftShowsNothing() throws Exception {
        serve("recommend_activity_to_company_url", "{\"code\":0,\"message\":\"推荐成功\"}");
        ActivityController<RecommendReadAct> list = list();
        assertTrue(idleUntilAnswered());
        rowOf(shownText(list.get(), "读党章")).findViewById(R.id.push_out).performClick();
        confirmDialog(list.get(), "TAG");
        // The toast count before the list is destroyed; the late push answer must add none.
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        list.pause().stop().destroy();
        assertTrue(idleUntilAnswered());
        assertEquals(toasts, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
    }

    @Test
    public void taskIsEditedPushedToTheCompanyAndEnded() throws Exception {
        serve("update_recommend_read_task", "{\"code\":0}");
        serve("recommend_activity_to_company_url", "{\"code\":0,\"message\":\"推荐成功\"}");
        serve("over_recommend_read_task", "{\"code\":0}");
        RecommendReadAct tasks = list().get();
        View row = rowOf(shownText(tasks, "读党章"));
        // The edit form opens filled from the row's task.
        row.findViewById(R.id.left2_ll).performClick();
        ActivityController<CreateOrEditTaskAct> form = next(tasks, CreateOrEditTaskAct.class);
        CreateOrEditTaskAct edit = form.get();
        assertEquals("读党章", text(edit, R.id.et_name));
        ((EditText) edit.findViewById(R.id.et_name)).setText("读党章全文");
        // When editing, saving the form goes straight to chapter choice, where the task's one
        // chapter is already selected.
        edit.findViewById(R.id.tv_right).performClick();
        form.pause();
        ChooseBookChaptersAct chapters = next(edit, ChooseBookChaptersAct.class).get();
        assertNotNull(shownText(chapters, "第一章"));
        assertEquals("已选择1章节", text(chapters, R.id.select_all));
        chapters.findViewById(R.id.tv_right).performClick();
        assertTrue(idleUntil(() -> request(backend, "POST /update_recommend_read_task") != null));
        // The update keeps the task id k1 and the unchanged description, with the new name.
        assertTrue(request(backend, "POST /update_recommend_read_task").contains("{\"id\":\"k1\",\"name\":\"读党章全文\",\"description\":\"支部共读\""));

        row.findViewById(R.id.push_out).performClick();
        confirmDialog(tasks, "TAG");
        // The row's label changes once the push answer arrives, and the answer's message is
        // toasted.
        assertTrue(idleUntil(() -> "已推荐到党委".equals(((TextView) row.findViewById(R.id.tv_push_out)).getText().toString())));
        assertEquals("推荐成功", toastText());
        // The push path carries group g1 and user u1, and the body tags the item as RT with task
        // id k1.
        assertTrue(request(backend, "POST /recommend_activity_to_company_url/g1/u1").contains("{\"tagID\":\"RT\",\"itemID\":\"k1\"}"));

        row.findViewById(R.id.left3_ll).performClick();
        confirmDialog(tasks, "TipsDialogFragment");
        // After the end is confirmed, the list shows its empty view, and the end request names
        // task k1 in its path.
        assertTrue(idleUntil(() -> tasks.findViewById(R.id.null_ll).getVisibility() == View.VISIBLE));
        assertNotNull(request(backend, "POST /over_recommend_read_task/k1"));
    }
}
