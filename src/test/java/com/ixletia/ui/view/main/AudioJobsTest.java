package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static com.ixletia.ui.view.main.BookJobsTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.db.helper.AudioDownloadOpenHelper;
import com.ixletia.service.InitIntentService;

import java.io.File;
import java.nio.file.Files;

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

/** Audio columns: the list, a column's parts, download, play, listen progress and its upload. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        bindDownloadService();
        new File(data.getRoot(), "files").mkdirs();
        // 4000 zero bytes, matching the size of 4000 that each part declares in the detail JSON.
        Files.write(new File(data.getRoot(), "files/p1.mp3").toPath(), new byte[4000]);
        String url = new java.net.URL(new java.net.URL(com.ixletia.base.network.UrlConfiguration.getElementByName("login_url")), "/files/").toString();
        StringBuilder parts = new StringBuilder("[");
        // Ranks 1 to 35 give one full page of thirty plus five more, which partsArePagedByThirty
        // relies on.
        for (int rank = 1; rank <= 35; rank++) {
            parts.append(rank > 1 ? "," : "").append("{\"rank\":").append(rank).append(",\"file\":\"").append(url).append(rank == 2 ? "p2.wav" : "p1.mp3")
                    .append("\",\"time\":\"60.5\",\"md5\":\"\",\"size\":4000,\"name\":\"第").append(rank).append("集\"}");
        }
        serve(data.getRoot(), "get_audio_column_list", "{\"code\":0,\"data\":[{\"id\":\"a1\",\"name\":\"党史故事\",\"createTime\":\"2020-09-01\"}]}");
        // Gson turns the built array text into a JSON string, so navigations arrives as a string
        // holding JSON rather than as a nested array.
        serve(data.getRoot(), "get_audio_column_detail", "{\"code\":0,\"data\":{\"name\":\"党史故事\",\"instruction\":\"百年党史\",\"navigations\":"
                + com.ixletia.base.network.VolleyManager.sGson.toJson(parts.append("]").toString()) + "}}");
        serve(data.getRoot(), "audio_download_number_count_url", "{\"code\":0}");
        serve(data.getRoot(), "upload_listening_record", "{\"code\":0}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static RecyclerView parts(AudioListDetailAct detail) {
        return detail.findViewById(R.id.rv_list);
    }

    /** The column list of a category, as the study centre opens it, then the column tapped. */
    private AudioListDetailAct openColumn() throws Exception {
        // The category id cat1 is expected in the list request path, together with the signed-in
        // company c1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioListAct.class).putExtra("columnId", "cat1").putExtra("titleName", "音频学习");
        AudioListAct list = Robolectric.buildActivity(AudioListAct.class, intent).setup().get();
        rowOf(shownText(list, "党史故事")).performClick();
        assertNotNull(request(backend, "GET /get_audio_column_list/cat1/c1"));
        AudioListDetailAct detail = next(list, AudioListDetailAct.class).get();
        // The list passes the column's createTime on with its dashes turned into dots.
        assertEquals("2020.09.01", detail.getIntent().getStringExtra("createTime"));
        // The adapter is only set once the detail response is parsed, so the wait checks for null
        // before counting the 35 parts.
        assertTrue(idleUntil(() -> parts(detail).getAdapter() != null && parts(detail).getAdapter().getItemCount() == 35));
        return detail;
    }

    @Test
    public void columnPartsDownloadPlayAndTheListeningIsUploaded() throws Exception {
        // Built again from the intent the list produced, so this test holds the controller it
        // needs for restart and destroy.
        ActivityController<AudioListDetailAct> controller = Robolectric.buildActivity(AudioListDetailAct.class, openColumn().getIntent()).setup();
        AudioListDetailAct detail = controller.get();
        assertNotNull(shownText(detail, "百年党史"));
        assertTrue(idleUntil(() -> parts(detail).getChildCount() > 0));
        View first = rowOf(shownText(detail, "1.第1集"));
        first.findViewById(R.id.down).performClick();
        // The download is taken as finished when the completion message shows as the latest toast.
        assertTrue(runUntil(() -> detail.getString(R.string.main_tips_download_book_complete).equals(toastText())));
        assertTrue(idleUntil(() -> request(backend, "POST /audio_download_number_count_url/a1") != null));
        // The record key a11 is column a1 followed by rank 1, the same shape the records in the
        // next test are built with.
        assertNotNull(new AudioDownloadOpenHelper().load("a11"));

        // A second tap on the same button, once the part is stored, opens the player instead of
        // downloading again.
        rowOf(shownText(detail, "1.第1集")).findViewById(R.id.down).performClick();
        ActivityController<ExoPlayerActivity> player = next(detail, ExoPlayerActivity.class);
        assertNotNull(shownText(player.get(), "第1集"));
        player.get().findViewById(R.id.iv_play).performClick();
        Thread.sleep(1100); // the player counts whole seconds heard on the app's clock
        player.get().onBackPressed();
        player.pause().stop().destroy();
        // The listened seconds are checked only after the column is brought back to the front.
        controller.restart();
        assertTrue(new com.ixletia.db.helper.AudioRecordForPointHelper().load("a11").getT() >= 1);

        // Draining them here means the next service read after destroy is the one the closing
        // column starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // started before the column closed
        }
        controller.pause().stop().destroy();
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(9, command.getIntExtra("action_command", -1));
        // Running the captured command lets the service send the upload, whose body must name
        // column a1 and user u1.
        Robolectric.buildService(InitIntentService.class, command).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> request(backend, "POST /upload_listening_record") != null));
        String upload = request(backend, "POST /upload_listening_record");
        assertTrue(upload, upload.contains("\"audio\":\"a1\"") && upload.contains("\"user\":\"u1\""));
    }

    @Test
    public void uploadingOneColumnsListeningKeepsTheOtherColumns() throws Exception {
        com.ixletia.db.helper.AudioRecordForPointHelper records = new com.ixletia.db.helper.AudioRecordForPointHelper();
        // Two columns' records: a11 for column a1 with 30 seconds and b11 for column b1 with 40.
        records.insert(new greendao.robot.AudioRecordForPoint("a11", "a1", "1", 30));
        records.insert(new greendao.robot.AudioRecordForPoint("b11", "b1", "1", 40));
        Intent command = new Intent(RuntimeEnvironment.getApplication(), InitIntentService.class).putExtra("action_command", 9).putExtra("data_listen_record_detail_audio", "a1");
        // The command names only column a1, so a11 should go while b11 keeps its 40.
        Robolectric.buildService(InitIntentService.class, command).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> records.load("a11") == null));
        assertEquals(40, records.load("b11").getT());
    }

    @Test
    public void partsArePagedByThirty() throws Exception {
        AudioListDetailAct detail = openColumn();
        assertNotNull(shownText(detail, "31-60"));
        shownText(detail, "31-60").performClick();
        // 35 parts in pages of thirty leave 5 rows on the 31-60 page.
        assertEquals(5, parts(detail).getAdapter().getItemCount());
    }

    @Test
    public void aPartOfAnHourOrMoreShowsItsHours() throws Exception {
        // Replaces the setUp detail with two parts and no instruction field.
        serve(data.getRoot(), "get_audio_column_detail", "{\"code\":0,\"data\":{\"name\":\"党史故事\",\"navigations\":" + com.ixletia.base.network.VolleyManager.sGson.toJson(
                "[{\"rank\":1,\"file\":\"p1.mp3\",\"time\":\"3725.5\",\"size\":4000,\"name\":\"第1集\"},{\"rank\":2,\"file\":\"p1.mp3\",\"time\":\"125\",\"size\":4000,\"name\":\"第2集\"}]") + "}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioListDetailAct.class).putExtra("columnId", "a1").putExtra("createTime", "2020-09-01");
        AudioListDetailAct detail = Robolectric.buildActivity(AudioListDetailAct.class, intent).setup().get();
        // The fraction of 3725.5 is dropped, leaving 3725 seconds, which is 1 h 2 min 5 s and
        // shows as 01:02:05; 125 seconds has no hours and shows as 02:05.
        assertNotNull(shownText(detail, "02:05"));
        assertNotNull(shownText(detail, "01:02:05"));
    }

    @Test
    public void aVolumeKeyKeepsThePartsOpen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioListDetailAct.class).putExtra("columnId", "a1").putExtra("createTime", "2020-09-01");
        AudioListDetailAct detail = Robolectric.buildActivity(AudioListDetailAct.class, intent).setup().get();
        // Only a key-down is sent, and the screen must still be running afterwards.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void anExpiredTaskColumnRefusesDownloads() throws Exception {
        // A task column: parts [1,2] limit the rows to two, and isHistory set to true is the case
        // this test calls expired.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioListDetailAct.class).putExtra("columnId", "a1").putExtra("titleName", "党史故事")
                .putExtra("createTime", "2020-09-01").putExtra("taskId", "t1").putExtra("parts", "[1,2]").putExtra("isHistory", true);
        AudioListDetailAct detail = Robolectric.buildActivity(AudioListDetailAct.class, intent).setup().get();
        assertTrue(idleUntil(() -> parts(detail).getAdapter() != null && parts(detail).getAdapter().getItemCount() == 2));
        rowOf(shownText(detail, "1.第1集")).findViewById(R.id.down).performClick();
        assertEquals("音频任务已过期", toastText());
        assertNull(request(backend, "GET /files/p1.mp3"));
    }
}
