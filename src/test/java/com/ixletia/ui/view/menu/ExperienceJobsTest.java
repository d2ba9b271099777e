/*
 * Covers the study-experience screens with a local backend and the local store behind
 * ExperienceOpenHelper. The mine tab opens the list, which fetches the server's entries, stores
 * them and opens the newest in the detail screen. The edit screen validates an entry, posts it and
 * stores it. The detail screen edits, shares and deletes an entry. Every test signs in as u1 of
 * group g1 first, posted bodies are checked for those ids, and replies are set with serve before
 * the screen that sends the request starts.
 */
package com.ixletia.ui.view.menu;

import static com.ixletia.testing.JobTestSupport.confirmDialog;
import static com.ixletia.testing.JobTestSupport.idleUntil;
import static com.ixletia.testing.JobTestSupport.request;
import static com.ixletia.testing.JobTestSupport.serve;
import static com.ixletia.testing.JobTestSupport.signIn;
import static com.ixletia.testing.JobTestSupport.startBackend;
import static com.ixletia.testing.JobTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.db.helper.ExperienceOpenHelper;

import greendao.robot.Experience;

import java.io.File;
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

/** My study experiences as the "mine" tab opens them: list, write, edit, delete, share to the branch. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceJobsTest {
    /**
     * Two entries with r1 created before r2, so the order on screen can show that the newest comes
     * first.
     */
    static final String TWO = "[{\"id\":\"r1\",\"title\":\"旧心得\",\"content\":\"一\",\"createTime\":1500000000000},"
            + "{\"id\":\"r2\",\"title\":\"新心得\",\"content\":\"二\",\"createTime\":1600000000000}]";

    /**
     * A new folder for each test, on which that test's backend is started.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File data;
    BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        data = folder.getRoot();
        backend = startBackend(data);
        signIn("u1", "c1", "g1", false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * setClass replaces any component already in the intent, so an intent taken from
     * getNextStartedActivity can be launched as the expected screen; setup drives the screen from
     * create through resume.
     */
    static <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void theMineTabOpensMyExperiences() throws Exception {
        com.ixletia.ui.view.main.MainFrameActivity main = start(com.ixletia.ui.view.main.MainFrameActivity.class, new Intent());
        main.findViewById(R.id.ll_mine).performClick();
        // Runs pending main-thread work so that the mine tab's views exist before its row is
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_study_experience).performClick();
        Intent opened = null;
        // Drains every started intent and keeps the last, since other screens may be started
        // before the experience list.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            opened = next;
        }
        assertEquals(ExperienceActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void listShowsTheServersExperiencesNewestFirstAndOpensOne() throws Exception {
        serve(data, "get_reading_url", "{\"code\":0,\"data\":" + TWO + "}");
        // MineFragment's ll_study_experience row
        ExperienceActivity list = start(ExperienceActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
        // Waits until both fetched entries have reached the adapter.
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 2));
        assertTrue(request(backend, "POST /get_reading_url").contains("\"user\":\"u1\""));
        // The fetched entries are also written to the local store.
        assertEquals(2, new ExperienceOpenHelper().count());
        // Measuring and laying out the RecyclerView creates its child views; without this,
        // getChildAt(0) returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ExperienceDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The first row is r2, the entry with the later createTime, so the list shows the newest
        // first.
        assertEquals("r2", ((Experience) opened.getSerializableExtra("EXTRA_EXPERIENCE_DATA")).getId());
    }

    @Test
    public void writeANewExperience() throws Exception {
        serve(data, "add_reading_url", "{\"code\":0,\"message\":\"保存成功\",\"data\":"
                + "{\"id\":\"r9\",\"title\":\"读书\",\"content\":\"很好\",\"createTime\":1700000000000}}");
        ExperienceEditActivity edit = start(ExperienceEditActivity.class, new Intent());
        ((EditText) edit.findViewById(R.id.et_experience_title)).setText("读书");
        // With a title but no content, the form refuses to submit and shows the no-content tip.
        edit.findViewById(R.id.ll_commit_ok).performClick();
        assertEquals(edit.getString(R.string.main_submission_tip_no_content), toastText());
        // No add request was sent for the refused form.
        assertNull(request(backend, "POST /add_reading_url"));

        ((EditText) edit.findViewById(R.id.et_experience_content)).setText("很好");
        edit.findViewById(R.id.ll_commit_ok).performClick();
        assertTrue(idleUntil(() -> "保存成功".equals(toastText())));
        String posted = request(backend, "POST /add_reading_url");
        assertTrue(posted, posted.contains("\"title\":\"读书\"") && posted.contains("\"content\":\"很好\"") && posted.contains("\"user\":\"u1\""));
        // The saved entry is stored locally under the id r9 that the server returned.
        assertEquals("很好", new ExperienceOpenHelper().load("r9").getContent());
        // After saving, the form opens the list screen.
        assertEquals(ExperienceActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSavedExperienceClosesTheForm() throws Exception {
        serve(data, "add_reading_url", "{\"code\":0,\"data\":{\"id\":\"r9\",\"title\":\"读书\",\"content\":\"很好\",\"createTime\":1700000000000}}");
        ExperienceEditActivity edit = start(ExperienceEditActivity.class, new Intent());
        ((EditText) edit.findViewById(R.id.et_experience_title)).setText("读书");
        ((EditText) edit.findViewById(R.id.et_experience_content)).setText("很好");
        edit.findViewById(R.id.ll_commit_ok).performClick();
        // A started screen shows that the reply was handled, and the form must be finishing by
        // then.
        assertTrue(idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void contentIsCutAtFiveHundredCharacters() {
        ExperienceEditActivity edit = start(ExperienceEditActivity.class, new Intent());
        // 510 characters, ten past the limit, so that any cut can be seen.
        char[] text = new char[510];
        Arrays.fill(text, '学');
        EditText content = (EditText) edit.findViewById(R.id.et_experience_content);
        content.setText(new String(text));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The text is cut to 500 characters, and a fragment tagged tag_max_length_edit is shown.
        assertEquals(500, content.getText().length());
        assertNotNull(edit.getSupportFragmentManager().findFragmentByTag("tag_max_length_edit"));
    }

    @Test
    public void editDeleteAndShareOneExperience() throws Exception {
        serve(data, "update_reading_url", "{\"code\":0,\"data\":{\"id\":\"r1\",\"title\":\"改过\",\"content\":\"一\",\"createTime\":1}}");
        serve(data, "delete_reading_url", "{\"code\":0}");
        serve(data, "add_group_experience_url", "{\"code\":0,\"message\":\"已分享\"}");
        Experience mine = new Experience("r1", "旧心得", "一", 1500000000000L);
        // The entry is stored locally first, so that editing and deleting have a row to change.
        new ExperienceOpenHelper().insertOrReplace(mine);
        ExperienceDetailActivity detail = start(ExperienceDetailActivity.class, new Intent().putExtra("EXTRA_EXPERIENCE_DATA", mine));
        assertEquals("旧心得", ((TextView) detail.findViewById(R.id.tv_experience_title)).getText().toString());

        detail.findViewById(R.id.ll_edit).performClick();
        // The edit screen starts from the intent the detail screen sent, so it carries the entry
        // to change.
        ExperienceEditActivity edit = start(ExperienceEditActivity.class, shadowOf(detail).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.et_experience_title)).setText("改过");
        edit.findViewById(R.id.ll_commit_ok).performClick();
        assertTrue(idleUntil(() -> request(backend, "POST /update_reading_url") != null));
        // The update request names the entry by its id under the reading key.
        assertTrue(request(backend, "POST /update_reading_url").contains("\"reading\":\"r1\""));
        // The changed title must reach the local store.
        assertTrue(idleUntil(() -> "改过".equals(new ExperienceOpenHelper().load("r1").getTitle())));

        // Sharing to the branch needs the confirmation in the dialog tagged tag_dialog, and the
        // body must name the entry and group g1.
        detail.findViewById(R.id.tv_right).performClick();
        confirmDialog(detail, "tag_dialog");
        assertTrue(idleUntil(() -> "已分享".equals(toastText())));
        String shared = request(backend, "POST /add_group_experience_url");
        assertTrue(shared, shared.contains("\"reading\":\"r1\"") && shared.contains("\"group\":\"g1\""));

        // Deleting needs the confirmation in AlertDialogFragment; then the screen finishes, a
        // success toast shows and the row is gone from the local store.
        detail.findViewById(R.id.ll_del).performClick();
        confirmDialog(detail, "AlertDialogFragment");
        assertTrue(idleUntil(detail::isFinishing));
        assertEquals("删除成功", toastText());
        assertTrue(request(backend, "POST /delete_reading_url").contains("\"reading\":\"r1\""));
        assertNull(new ExperienceOpenHelper().load("r1"));
    }
}
