package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.bean.BookObj;
import com.ixletia.service.InitIntentService;
import com.ixletia.store.UserPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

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

import utils.AppDirectories;
import utils.TimeUtil;

/** The study task tab of the main frame: book tasks read in the reader, period, audio and recommended tasks, uploads. */
@RunWith(RobolectricTestRunner.class)
public class MissionJobsTest {
    /**
     * Seconds since the epoch, taken once when the class loads. The task JSON holds times in
     * seconds, so it is multiplied by 1000 only where a date is formatted.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        newSyncManager();
        signIn("u1", "c1", "g1", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Every endpoint that the study tab queries starts with an empty list, so a test that
        // serves nothing sees no tasks from it.
        for (String key : new String[]{"mission_record_url", "period_task_record_url", "get_limited_point_url", "get_experience_event_url",
                "get_point_exchange_activities_url", "get_audio_column_mission"}) {
            serve(key, "{\"code\":0,\"data\":[]}");
        }
        // This endpoint gets an empty object instead of a list.
        serve("get_exam_mix_url", "{\"code\":0,\"data\":{}}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A task record as the task endpoints send it; task holds the task's own fields. */
    static String record(String id, String detail, String task) {
        // startTime is one day before NOW, and endTime and endStamp are ten days after it. For
        // example, NOW 1000000 gives startTime 913600 and endTime 1864000.
        return "{\"id\":\"" + id + "\",\"source\":\"第一支部\",\"detail\":[" + detail + "],\"task\":{\"id\":\"t" + id + "\",\"updateTime\":\"1\",\"startTime\":"
                + (NOW - 86400) + ",\"endTime\":" + (NOW + 864000) + ",\"createStamp\":" + NOW + ",\"endStamp\":" + (NOW + 864000) + "," + task + "}}";
    }

    /** The main frame on its study tab, once its list shows the given number of rows. */
    static RecyclerView studyTab(MainFrameActivity main, int rows) throws Exception {
        main.findViewById(R.id.ll_study_manage).performClick();
        RecyclerView list = main.studyEventFragment.recyclerView;
        // Polls until the adapter has the expected count and row 0 has a bound holder. Across
        // these tests the count is one more than the number of tasks served.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null));
        return list;
    }

    @Test
    public void taskBookIsReadInTheReaderAndTheProgressUploaded() throws Exception {
        BookObj book = new BookObj();
        book.setFile("http://127.0.0.1/files/b1.txt");
        // The book file is written at the path the app computes for this book before any task is
        // served.
        File file = new File(AppDirectories.getInstance().getBookFilePath(book));
        // the task asks for chapter 1: 205 characters, longer than a page
        StringBuilder text = new StringBuilder("第一章总纲\n");
        for (int i = 0; i < 40; i++) {
            text.append("学习党章。\n");
        }
        Files.write(file.toPath(), text.append("第二章党员\n党员必须履行义务。\n").toString().getBytes("UTF-8"));
        // The served md5 is computed from the file just written, so it matches the local copy.
        String md5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(file);
        serve("mission_record_url", "{\"code\":0,\"data\":[" + record("m1", "{\"book\":\"b1\",\"process\":0,\"total\":0}",
                "\"name\":\"学习党章\",\"description\":\"通读党章\",\"taskType\":0,\"books\":[{\"id\":\"b1\",\"name\":\"党章\",\"file\":\""
                        + book.getFile() + "\",\"md5\":\"" + md5 + "\",\"lastDaysCount\":30,\"chapters\":\"[{\\\"number\\\":\\\"1\\\"}]\"}]") + "]}");
        serve("upload_mission_record_url", "{\"code\":0}");
        // The controller is kept so that main can be paused and resumed after the reader closes.
        ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        MainFrameActivity main = controller.get();
        View row = row(studyTab(main, 2), 0);
        assertEquals("学习党章", text(row, R.id.tv_name));
        // Progress starts at zero because the served detail has process 0.
        assertEquals("已完成0%", text(row, R.id.tv_progress));
        RecyclerView books = row.findViewById(R.id.rv_book);
        assertTrue(idleUntil(() -> books.getChildCount() == 1));
        TextView read = books.getChildAt(0).findViewById(R.id.tv_do);
        assertEquals("阅读", read.getText().toString());
        Thread.sleep(1000); // the task list ignores a tap within a second of the last (CommonUtil.isFastRepeatClick)
        read.performClick();

        // The reader may start after the click returns, so the test polls with peek and pops only
        // after an intent is queued.
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), intent.getComponent().getClassName());
        ActivityController<FBReader> reader = Robolectric.buildActivity(FBReader.class, intent).setup();
        assertNotNull(shownText(reader.get(), "第一章总纲"));
        // Lets real time pass while the book is open; the upload must later carry an effectiveTime
        // above zero.
        Thread.sleep(2100);
        reader.get().finish();
        // Takes the reader through its whole shutdown, then brings main back to the foreground as
        // a return from the reader would.
        reader.pause().stop().destroy();
        controller.pause().resume();
        // closing the reader syncs the task records (InitIntentService command 2)
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Pops the started service intents in order and discards those with any command other than
        // 2.
        while (sync.getIntExtra("action_command", 0) != 2) {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Robolectric only records startService calls, so the sync service is created and run here
        // with the captured intent.
        Robolectric.buildIntentService(InitIntentService.class, sync).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> request(backend, "POST /upload_mission_record_url") != null));

        main.findViewById(R.id.iv_submit).performClick();
        assertTrue(idleUntil(() -> main.getString(R.string.main_mission_upload_success).equals(toastText())));
        // The logged request holds the body after other text, so parsing starts at the first '['.
        String posted = request(backend, "POST /upload_mission_record_url");
        JSONObject upload = new JSONArray(posted.substring(posted.indexOf('['))).getJSONObject(0);
        JSONObject detail = upload.getJSONArray("detail").getJSONObject(0);
        assertEquals("m1", upload.getString("id"));
        assertEquals("u1", upload.getString("user"));
        assertEquals("b1", detail.getString("book"));
        assertEquals(205, detail.getLong("total"));
        // A process between 0 and 100 shows the chapter was read in part, not in full.
        assertTrue(posted, detail.getInt("process") > 0 && detail.getInt("process") < 100 && upload.getInt("process") > 0);
        assertTrue(posted, detail.getString("bookRecord").startsWith("[{\"t\":") && detail.getLong("effectiveTime") > 0);
        // Waits past the one-second tap guard so the second submit is handled; it must show the
        // limit message with 5 and no success.
        Thread.sleep(1000);
        main.findViewById(R.id.iv_submit).performClick();
        assertEquals(main.getString(R.string.main_mission_upload_limit_tips, "5"), toastText());
    }

    @Test
    public void periodAudioAndRecommendedTasksShowAndOpenTheirScreens() throws Exception {
        // m2 has an empty detail list and is marked recommended with three readers; m3 reports one
        // period studied of four required.
        serve("mission_record_url", "{\"code\":0,\"data\":[" + record("m2", "", "\"name\":\"好书共读\",\"isRecommend\":true,\"userCount\":3,\"books\":[]") + "]}");
        serve("period_task_record_url", "{\"code\":0,\"data\":[" + record("m3", "{\"book\":\"b3\",\"period\":1,\"process\":0}",
                "\"name\":\"学时积累\",\"period\":4,\"books\":[{\"id\":\"b3\",\"name\":\"党史\",\"file\":\"http://127.0.0.1/b3.txt\",\"lastDaysCount\":9}]") + "]}");
        // The audio task has its own shape: no startTime, and an audio list whose parts field is a
        // JSON string.
        serve("get_audio_column_mission", "{\"code\":0,\"data\":[{\"id\":\"m4\",\"detail\":[{\"audio\":\"a1\"}],\"task\":{\"id\":\"tm4\",\"name\":\"党课音频\",\"createStamp\":"
                + (NOW - 10) + ",\"endStamp\":" + (NOW + 864000) + ",\"audios\":[{\"id\":\"a1\",\"name\":\"第一讲\",\"parts\":\"[\\\"1\\\"]\",\"createTime\":\"2020-01-01\"}]}}]}");
        serve("get_book_recommend_users_url", "{\"code\":0,\"data\":[{\"user\":\"李明\",\"updateTime\":1}]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        RecyclerView list = studyTab(main, 4);
        java.util.Set<String> seen = new java.util.HashSet<>();
        // Three tasks give four rows. The loop checks the first three in whatever order the list
        // uses, and the set size then proves each task appeared once.
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            String name = text(row, R.id.tv_name);
            if (name.equals("学时积累")) {
                assertEquals("要求学时：4", text(row, R.id.tv_progress));
                assertEquals("已学时长：1", text(row, R.id.tv_time));
            } else if (name.equals("党课音频")) {
                RecyclerView audios = row.findViewById(R.id.rv_book);
                assertTrue(idleUntil(() -> audios.getChildCount() == 1));
                audios.getChildAt(0).findViewById(R.id.tv_do).performClick();
                Intent detail = shadowOf(main).getNextStartedActivity();
                assertEquals(AudioListDetailAct.class.getName(), detail.getComponent().getClassName());
                // The detail screen receives the audio's id as columnId and the task's own id, not
                // the record id.
                assertEquals("a1", detail.getStringExtra("columnId"));
                assertEquals("tm4", detail.getStringExtra("taskId"));
            } else {
                assertEquals("好书共读", name);
                assertEquals("3人在读", text(row, R.id.tv_read_number));
                row.findViewById(R.id.tv_read_number).performClick();
                assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
                // The readers request uses the task id tm2, which record() builds by prefixing the
                // record id with t.
                assertNotNull(request(backend, "GET /get_book_recommend_users_url/tm2"));
                Intent readers = shadowOf(main).getNextStartedActivity();
                assertEquals(LatelyReadActivity.class.getName(), readers.getComponent().getClassName());
                // One entry, matching the single user in the served reply.
                assertEquals(1, ((ArrayList<?>) readers.getSerializableExtra("extra_lately_read")).size());
            }
            seen.add(name);
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void taskWithoutAStartTimeKeepsItsDateWhenTheListIsRefreshed() throws Exception {
        // Built by hand without startTime so the row has only endTime to show.
        serve("mission_record_url", "{\"code\":0,\"data\":[{\"id\":\"m5\",\"detail\":[],\"task\":{\"id\":\"tm5\",\"name\":\"学习党章\",\"endTime\":"
                + (NOW + 864000) + ",\"createStamp\":" + NOW + ",\"endStamp\":" + (NOW + 864000) + ",\"books\":[]}}]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        RecyclerView list = studyTab(main, 2);
        pullDown(list, main.studyEventFragment::onRefresh);
        // Refreshing must keep the row's date built from endTime, converted from seconds to
        // milliseconds before formatting.
        assertEquals("- " + TimeUtil.formatDateDot((NOW + 864000) * 1000) + " ", text(row(list, 0), R.id.tv_date));
    }

    @Test
    public void audioListenedOnItsDetailScreenShowsItsWholePercentOnReturn() throws Exception {
        serve("get_audio_column_mission", "{\"code\":0,\"data\":[{\"id\":\"m4\",\"detail\":[{\"audio\":\"a1\"}],\"task\":{\"id\":\"tm4\",\"name\":\"党课音频\",\"createStamp\":"
                + (NOW - 10) + ",\"endStamp\":" + (NOW + 864000) + ",\"audios\":[{\"id\":\"a1\",\"name\":\"第一讲\",\"parts\":\"[\\\"1\\\"]\",\"createTime\":\"2020-01-01\"}]}}]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        RecyclerView audios = row(studyTab(main, 2), 0).findViewById(R.id.rv_book);
        assertTrue(idleUntil(() -> audios.getChildCount() == 1));
        audios.getChildAt(0).findViewById(R.id.tv_do).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        // the detail screen's player stores 58 s heard of the 100 s part
        new com.ixletia.db.helper.AudioRecordOpenHelper().insertOrReplace(new greendao.robot.AudioRecord("u1tm4a11", 58, "a1", "1", "2020-01-01", 58, 58f, "tm4", 100, "u1", "58"));
        // Stands in for the detail screen returning RESULT_OK with the audio id; the row must then
        // show both the audio's and the task's percent as 58.
        shadowOf(main).receiveResult(detail, android.app.Activity.RESULT_OK, new Intent().putExtra("columnId", "a1"));
        assertNotNull(shownText(main, "已听58%"));
        assertNotNull(shownText(main, "已完成58%"));
    }

    @Test
    public void periodTasksShowWhenTheTaskRecordEndpointAnswersAFailureCode() throws Exception {
        // A failure code on the task record endpoint must not stop the period tasks from being
        // listed.
        serve("mission_record_url", "{\"code\":1,\"message\":\"暂无任务\"}");
        serve("period_task_record_url", "{\"code\":0,\"data\":[" + record("m3", "", "\"name\":\"学时积累\",\"period\":4,\"books\":[]") + "]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        assertEquals("学时积累", text(row(studyTab(main, 2), 0), R.id.tv_name));
    }

    @Test
    public void submitWithNothingToUploadOrTooSoonOnlyTellsTheUser() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        studyTab(main, 1);
        main.findViewById(R.id.iv_submit).performClick();
        assertEquals("没有需要提交的任务", toastText());
        // Marks the last upload as 150 seconds ago. After the tap guard passes, submit must show
        // the limit message with 3 and post nothing.
        UserPreferences.setMissionUploadTime(main, System.currentTimeMillis() - 150000);
        Thread.sleep(1000);
        main.findViewById(R.id.iv_submit).performClick();
        assertEquals(main.getString(R.string.main_mission_upload_limit_tips, "3"), toastText());
        assertNull(request(backend, "POST /upload_mission_record_url"));
    }

    @Test
    public void essayEventRowsShowTheirOwnDates() throws Exception {
        // e1 started 60 s before e2, has period 3 and has publish times. e2 has only an end time.
        serve("get_experience_event_url", "{\"code\":0,\"data\":[{\"id\":\"e1\",\"name\":\"读书征文\",\"period\":3,\"startStamp\":" + (NOW - 60)
                + ",\"cStartTime\":\"2024-03-01 08:00\",\"cEndTime\":\"2024-03-31 18:00\",\"pStartTime\":\"2024-04-05 08:00\",\"pEndTime\":\"2024-04-10 18:00\"},"
                + "{\"id\":\"e2\",\"name\":\"学习征文\",\"period\":0,\"isPermit\":true,\"startStamp\":" + NOW + ",\"cEndTime\":\"2024-12-31\"}]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        RecyclerView list = studyTab(main, 3);
        View open = row(list, 0);
        View published = row(list, 1);
        // The row for e2, which has the later startStamp, is expected first.
        assertEquals("学习征文", text(open, R.id.tv_name));
        // Without a start time, e2's first date view shows only the separator and its second shows
        // the end date in dot form.
        assertEquals(" - ", text(open, R.id.tv_date1));
        assertEquals("2024.12.31", text(open, R.id.tv_date2));
        assertEquals(main.getString(R.string.main_experience_result_publish), text(published, R.id.tv_date_txt));
        // The publish start and end are each split into a date line and a time line.
        assertEquals("2024.04.05\n 08:00", text(published, R.id.tv_date));
        assertEquals("2024.04.10\n 18:00", text(published, R.id.tv_date2));
    }
}
