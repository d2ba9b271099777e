package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import backend.BackendStandIn;

import com.google.gson.Gson;
import com.ixletia.R;
import com.ixletia.bean.Column;
import com.ixletia.bean.Topic;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Study content: the study centre tab, a category's materials and their search, special topics and columns. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;
    /**
     * A single article whose file link is what the materials screen passes on when its row is
     * opened.
     */
    private static final String CONTENTS = "{\"code\":0,\"data\":[{\"type\":\"article\",\"object\":{\"id\":\"m1\",\"name\":\"学习党章\",\"file\":\"http://127.0.0.1:18080/m1.html\"}}]}";

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        serve(data.getRoot(), "category_contents_url", CONTENTS);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Idles until the activity starts another one; returns its intent. */
    static Intent started(Activity activity) throws InterruptedException {
        // A one-element array holds the intent because the lambda can only capture effectively
        // final locals; the assignment inside the condition both stores the intent and tests it.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so one start is not seen twice.
        assertTrue(idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return next[0];
    }

    private static String topic(String id) {
        // The name is derived from the id, so topic t2 shows as 专题t2 and can be found by its text.
        return "{\"id\":\"" + id + "\",\"name\":\"专题" + id + "\",\"companyId\":\"c1\",\"categoryType\":\"basic\"}";
    }

    @Test
    public void studyCentreTabOpensATopicsMaterialsAndAnArticle() throws Exception {
        // Four topics are served while the tab is expected to show three icons; the more button
        // later passes all four on.
        serve(data.getRoot(), "get_study_center_column", "{\"code\":0,\"data\":{\"specialCategories\":[" + topic("t1") + "," + topic("t2") + ","
                + topic("t3") + "," + topic("t4") + "]}}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_study_center).performClick();
        assertTrue(idleUntil(() -> HomeJobsTest.shownViews(main, R.id.iv_topic).size() == 3));
        // The second shown icon is topic t2, and opening it loads its contents with the topic id
        // and the signed-in company in the path.
        HomeJobsTest.shownViews(main, R.id.iv_topic).get(1).performClick();
        Intent opened = started(main);
        assertEquals(MaterialActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("t2", ((Topic) opened.getSerializableExtra("action_topic")).id);
        assertNotNull(request(backend, "GET /category_contents_url/t2/c1"));

        MaterialActivity materials = Robolectric.buildActivity(MaterialActivity.class, opened).setup().get();
        assertNotNull(shownText(materials, "专题t2"));
        // Opening the article row starts the web screen with the article's file link as its url
        // extra.
        HomeJobsTest.row(shownText(materials, "学习党章")).performClick();
        Intent article = shadowOf(materials).getNextStartedActivity();
        assertEquals(PushNewsWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/m1.html", article.getStringExtra("action_url"));

        // The more button hands the full served topic list, all four, to the special-topic screen.
        main.findViewById(R.id.rl_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialTopicActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(4, ((List<?>) more.getSerializableExtra("topic_action")).size());
    }

    @Test
    public void specialTopicsListEveryTopicAndOpenOne() throws Exception {
        // The list extra is an ArrayList of StudyCenterTopic parsed from JSON, the form the tab's
        // more button sends, while the opened topic is read back as a Topic.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialTopicActivity.class).putExtra("topic_action",
                new java.util.ArrayList<Object>(java.util.Arrays.asList(new Gson().fromJson("[" + topic("t1") + "," + topic("t4") + "]",
                        com.ixletia.bean.StudyCenterTopic[].class))));
        SpecialTopicActivity topics = Robolectric.buildActivity(SpecialTopicActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> HomeJobsTest.shownViews(topics, R.id.iv_topic).size() == 2));
        HomeJobsTest.shownViews(topics, R.id.iv_topic).get(1).performClick();
        assertEquals("t4", ((Topic) started(topics).getSerializableExtra("action_topic")).id);
    }

    @Test
    public void columnShowsItsTopicsAndOpensOne() throws Exception {
        // A column carries its own categories, so this page needs no served answer; its one
        // category t5 becomes the opened topic.
        Column column = new Gson().fromJson("{\"name\":\"理论学习\",\"categories\":[{\"id\":\"t5\",\"name\":\"党史\",\"company\":\"c1\",\"type\":\"category\"}]}", Column.class);
        ColumnActivity page = Robolectric.buildActivity(ColumnActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class).putExtra("action_column", column)).setup().get();
        assertNotNull(shownText(page, "理论学习"));
        HomeJobsTest.row(shownText(page, "党史")).performClick();
        assertEquals("t5", ((Topic) started(page).getSerializableExtra("action_topic")).id);
    }

    @Test
    public void materialSearchRefusesAnEmptyKeywordAndShowsResults() throws Exception {
        serve(data.getRoot(), "category_material_search_url", "{\"code\":0,\"message\":\"\",\"data\":[{\"type\":\"article\",\"object\":{\"id\":\"m2\",\"name\":\"党章原文\"}}]}");
        // Built directly with company c1 and id t2, the two values the search request's path is
        // expected to carry.
        Topic topic = new Topic("c1", "category", null, "t2", "专题t2", null);
        MaterialActivity materials = Robolectric.buildActivity(MaterialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaterialActivity.class).putExtra("action_topic", topic)).setup().get();
        assertNotNull(shownText(materials, "学习党章"));
        // The right-hand button brings up the material search field.
        materials.findViewById(R.id.tv_right).performClick();
        EditText keyword = materials.findViewById(R.id.et_search_marteral);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", toastText());
        keyword.setText("党章");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNotNull(shownText(materials, "党章原文"));
        // The keyword is percent-encoded as a path segment after the topic id and the company.
        assertNotNull(request(backend, "GET /category_material_search_url/t2/c1/%E5%85%9A%E7%AB%A0"));
    }
}
