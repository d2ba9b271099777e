package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.bean.BookObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The whole search from the home page's search icon: books, content and videos for a keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void searchShowsResultsAndOpensABook() throws Exception {
        serve(data.getRoot(), "whole_search", "{\"code\":0,\"data\":[{\"type\":\"book\",\"content\":{\"id\":\"b7\",\"name\":\"党章读本\"}},"
                + "{\"type\":\"video\",\"content\":{\"id\":\"v7\",\"name\":\"党章微课\"}},{\"type\":\"audio\",\"content\":{\"id\":\"s7\",\"name\":\"党章朗读\"}}]}");
        serve(data.getRoot(), "book_info_url", "{\"code\":0,\"data\":{\"id\":\"b7\",\"name\":\"党章读本\"}}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.iv_search).performClick();
        // The search screen is built from the intent the main frame started, so it receives
        // whatever extras the icon's click put in.
        WholeSearchActivity search = Robolectric.buildActivity(WholeSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText keyword = search.findViewById(R.id.et_title);

        // Submitting with an empty field shows a prompt toast and sends no search request.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", toastText());
        assertNull(request(backend, "GET /whole_search"));

        keyword.setText("党章");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View book = shownText(search, "党章读本");
        // One row per answer entry, book, video and audio alike, gives three items, and the
        // nothing-found view stays hidden.
        assertEquals(3, ((android.support.v7.widget.RecyclerView) search.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.tv_nothing).getVisibility());
        // The keyword travels as a UTF-8, percent-encoded query parameter, so its two characters
        // become six escaped bytes.
        assertTrue(request(backend, "GET /whole_search/c1/u1?").contains("query=%E5%85%9A%E7%AB%A0"));

        // Clicking the book row starts the book detail screen with the book passed as a
        // serializable extra carrying its id.
        HomeJobsTest.row(book).performClick();
        Intent detail = StudyJobsTest.started(search);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("b7", ((BookObj) detail.getSerializableExtra("action_book_info")).getId());
    }

    @Test
    public void aSearchWithNoResultsSaysSo() throws Exception {
        serve(data.getRoot(), "whole_search", "{\"code\":0,\"data\":[]}");
        WholeSearchActivity search = Robolectric.buildActivity(WholeSearchActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.et_title);
        keyword.setText("无此内容");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty data array leaves the list empty, and the nothing-found view becomes visible
        // once the answer has been handled.
        assertTrue(idleUntil(() -> search.findViewById(R.id.tv_nothing).getVisibility() == View.VISIBLE));
    }
}
