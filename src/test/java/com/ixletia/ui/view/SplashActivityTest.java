/*
 * Drives SplashActivity against a local backend whose answers are JSON files in a temporary
 * folder. The first test accepts the agreement dialog, lets the fade-in run, turns the guide to
 * its last page and presses its go button. It then builds the main frame from the intent the
 * splash started and checks that the home feed shows the served article and that the saved account
 * was signed in. The second test starts with the agreement already accepted, presses back twice on
 * the guide and checks that only one main-frame start follows. shownView finds a visible view by
 * id for both tests.
 */
package com.ixletia.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendStandIn;

import java.time.Duration;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.store.UserPreferences;
import com.ixletia.testing.JobTestSupport;
import com.ixletia.ui.view.main.MainFrameActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start as a user meets it: agreement, guide, then the main frame with the saved user's home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Each test gets a fresh folder, and serve writes its answers there as key.json files, one per
     * request path.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Set by each test through startBackend; tearDown stops it.
     */
    private BackendStandIn backend;

    /**
     * Stops the backend the test started, so its listening socket does not outlive the test.
     */
    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void agreementAndGuideLeadToTheMainFrameWhoseHomeShowsTheBackendsItems() throws Exception {
        // The answer to the automatic login that the saved account below triggers: login_url names
        // both the served file and the path the request is logged under.
        JobTestSupport.serve(data.getRoot(), "login_url", "{\"code\":0,\"data\":{\"uid\":\"u1\",\"name\":\"李明\",\"company\":\"c1\",\"group\":\"g1\"}}");
        // One recommended article; together with the feed's own header and notice card it makes
        // the three items waited for below.
        JobTestSupport.serve(data.getRoot(), "get_recommend_list", "{\"code\":0,\"data\":[{\"type\":\"article\",\"content\":"
                + "{\"id\":\"a1\",\"type\":\"article\",\"name\":\"支部学习笔记\",\"publishTime\":\"2020-09-16\"}}]}");
        backend = JobTestSupport.startBackend(data.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // The last user id, account and password saved here are what the splash signs in with by
        // itself.
        UserPreferences.setLastUserId(app, "u1");
        UserPreferences.setPersonalizationUser(app, "13800000000");
        UserPreferences.setPersonalizationPwd(app, "123456");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // Sends the connectivity-change broadcast to the app's receivers before the splash is
        // built.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first run the agreement dialog is the latest dialog, and its tv_ok accepts it; the
        // second test marks the agreement accepted instead and presses no dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // the 2 s fade-in, then the guide
        JobTestSupport.runUntil(() -> splash.findViewById(R.id.pager) != null);
        ViewPager guide = splash.findViewById(R.id.pager);
        // Three guide pages: index 2 is the last one, jumped to without animation, which holds
        // tv_go.
        assertEquals(3, guide.getAdapter().getCount());
        guide.setCurrentItem(2, false);
        // Only a view that isShown counts, so the button is pressed once the current page has it
        // visible.
        JobTestSupport.idleUntil(() -> shownView(splash.getWindow().getDecorView(), R.id.tv_go) != null);
        shownView(splash.getWindow().getDecorView(), R.id.tv_go).performClick();

        // getNextStartedActivity takes the intent off the shadow's queue; building the main frame
        // from it passes along whatever the splash put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();
        // the feed: a header, the notice card, then the backend's item
        RecyclerView feed = main.findViewById(R.id.swipe_target);
        // Waits for the three feed items; scrolling to position 2 then lays out the article's row
        // so shownText can find its title.
        JobTestSupport.idleUntil(() -> feed.getAdapter().getItemCount() == 3);
        feed.scrollToPosition(2);
        assertNotNull(JobTestSupport.shownText(main, "支部学习笔记"));
        // State 1 results from the automatic login with the saved account, answered by the served
        // login_url file.
        assertEquals(1, UserManager.getInstance().getLoginState());
    }

    @Test
    public void backPressedTwiceOnTheGuideStartsTheMainFrameOnce() throws Exception {
        // Nothing is served here, so any request the splash makes gets the backend's error answer.
        backend = JobTestSupport.startBackend(data.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // With the agreement already accepted the splash shows no dialog and goes straight to the
        // fade-in and the guide.
        UserPreferences.setUserAgreement(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // runUntil, unlike idleUntil, moves the looper's clock forward, which the delayed switch
        // to the guide needs.
        JobTestSupport.runUntil(() -> splash.findViewById(R.id.pager) != null);
        // Two back presses with no looper time between them: the assertions below require exactly
        // one main-frame start from both.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        JobTestSupport.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // A further second of looper time gives a start delayed by the second press the chance to
        // appear before the queue is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first read consumes the main frame's intent; the null read after it proves no second
        // start was queued.
        assertEquals(MainFrameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Depth-first search for the first view with the id that isShown; a matching view that is
     * hidden is passed over but its children are still searched, and null means no shown match.
     */
    private static View shownView(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
