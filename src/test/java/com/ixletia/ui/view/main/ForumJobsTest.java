/*
 * Robolectric tests that drive the branch forum screens against a backend started in each test's
 * temporary folder: the post list, a post's detail, its replies, the post editor and the personal
 * centre. Screens set static refresh flags for one another, so setUp resets them and each test's
 * flag checks see only what that test set. Praise and delete taps are guarded by a one-second
 * repeat check; aSecondLater resets its timestamp before taps that must count. Request checks read
 * recorded method-and-path lines, where a praise path's next-to-last segment is 0 for a post and 1
 * for a reply.
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.bean.forum.ArticleUpdateCondition;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The branch forum ("支部论坛"): the post list, a post, its replies, writing and editing a post, and the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
    /**
     * Post a1 by u2 with one text block, 2 comments and 5 praises, not praised by the signed-in
     * user. POST.replace("u2", "u1") makes u1 the author; u2 appears nowhere else in it.
     */
    static final String POST = "{\"id\":\"a1\",\"author\":{\"id\":\"u2\",\"name\":\"李娜\",\"groupName\":\"第一支部\"},\"content\":[{\"text\":\"学习体会分享\"}],"
            + "\"createTime\":1600000000000,\"commentCount\":2,\"praiseCount\":5,\"selfPraising\":false}";
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    /**
     * The flags reset here are static, so a value left by an earlier test would otherwise satisfy
     * a later assertTrue.
     */
    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        GroupFormAct.needRefresh = false;
        GroupFormUserCenterAct.refreshNeeded = false;
        CommentListFragment.needRefresh = false;
        FormDetailAct.setNeedRefresh(false);
        FormDetailAct.needsReload = false;
        aSecondLater();
    }

    /** Praise and delete taps within a second of the last one are dropped (CommonUtil.isFastRepeatClick). */
    private static void aSecondLater() {
        // Sets the static lastClickTime to 0 by reflection, so the next guarded tap is taken as
        // more than a second after the last one.
        org.robolectric.util.ReflectionHelpers.setStaticField(utils.CommonUtil.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        // Pending requests are dropped before the backend that would answer them is stopped.
        dropPendingRequests();
        backend.stop();
    }

    private static Intent intent(Class<?> screen) {
        // Explicit intents with the application context, which Robolectric.buildActivity takes to
        // create each screen.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Types into the comment dialog the screen just showed and submits it. */
    private static void submitComment(String text) {
        // Works on the latest dialog Robolectric saw, so the click that opens the comment dialog
        // must come right before this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_speech_et)).setText(text);
        dialog.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void forumListsPostsTogglesPraiseAndOpensItsScreens() throws Exception {
        serve(data.getRoot(), "form_article_list", "{\"code\":0,\"data\":[" + POST + "]}");
        serve(data.getRoot(), "form_article_praise", "{\"code\":0}");
        serve(data.getRoot(), "form_article_delete_praise", "{\"code\":0}");
        GroupFormAct forum = Robolectric.buildActivity(GroupFormAct.class, intent(GroupFormAct.class)).setup().get();
        // Rows are found by the text they show. The list request's path is page 1, size 10, then
        // 0, then user u1.
        View row = rowOf(shownText(forum, "学习体会分享"));
        assertEquals("李娜", ((TextView) row.findViewById(R.id.tv_form_author)).getText().toString());
        assertNotNull(request(backend, "GET /form_article_list/1/10/0/u1"));
        assertEquals("点赞", ((TextView) row.findViewById(R.id.tv_form_praise)).getText().toString());
        // The first tap shows the praised label and the second restores 点赞. Both a praise request
        // and a delete-praise request must reach the backend.
        row.findViewById(R.id.ll_from_praise).performClick();
        row = rowOf(shownText(forum, "已赞"));
        row.findViewById(R.id.ll_from_praise).performClick();
        row = rowOf(shownText(forum, "点赞"));
        assertTrue(idleUntil(() -> request(backend, "GET /form_article_delete_praise/a1/0/u1") != null));
        assertNotNull(request(backend, "GET /form_article_praise/a1/0/u1"));

        row.findViewById(R.id.ll_from_reply).performClick();
        Intent replies = shadowOf(forum).getNextStartedActivity();
        assertEquals(ReplyCommentListAct.class.getName(), replies.getComponent().getClassName());
        assertEquals("a1", replies.getStringExtra("articleID"));
        row.performClick();
        // Opening a post is a start for result with request code 121, the code the detail and the
        // editor finish with after a delete or save.
        IntentForResult detail = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(FormDetailAct.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(121, detail.requestCode);
        TextView mine = forum.findViewById(R.id.tv_right), write = forum.findViewById(R.id.tv_right_second);
        // the title buttons show the icons the code gives them, and no words of the layout's
        assertTrue(idleUntil(() -> seen(mine) && seen(write)));
        // The title-bar buttons show no text at all.
        assertEquals("", mine.getText().toString() + write.getText());
        mine.performClick();
        assertEquals(GroupFormUserCenterAct.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
        write.performClick();
        IntentForResult create = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(GroupFormCreateAct.class.getName(), create.intent.getComponent().getClassName());
        // The write button opens the editor with isEdit false; the default of true in the lookup
        // makes a missing extra fail the check.
        assertFalse(create.intent.getBooleanExtra("isEdit", true));
    }

    @Test
    public void aPostShowsPraisesTakesACommentAndItsAuthorEditsAndDeletesIt() throws Exception {
        serve(data.getRoot(), "form_article_detail", "{\"code\":0,\"data\":" + POST.replace("u2", "u1") + "}");
        serve(data.getRoot(), "form_article_praise", "{\"code\":0}");
        serve(data.getRoot(), "form_article_comment_add", "{\"code\":0}");
        serve(data.getRoot(), "form_article_delete", "{\"code\":0}");
        // The served post has u1 as author, so the screen offers edit and delete.
        FormDetailAct post = Robolectric.buildActivity(FormDetailAct.class, intent(FormDetailAct.class).putExtra("articleID", "a1")).setup().get();
        assertNotNull(shownText(post, "学习体会分享"));
        assertNotNull(request(backend, "GET /form_article_detail/a1/u1"));
        TextView praises = (TextView) post.findViewById(R.id.tv_detail_praise_num);
        TextView comments = (TextView) post.findViewById(R.id.tv_detail_comment_num);
        assertEquals("5", praises.getText().toString());
        praises.performClick();
        // The praise count goes from 5 to 6 on screen as soon as it is tapped.
        assertEquals("6", praises.getText().toString());

        post.findViewById(R.id.et_bottom).performClick();
        // A comment of one space is rejected with a toast.
        submitComment(" ");
        assertEquals("请输入评论", toastText());
        submitComment("写得好");
        // A comment raises the count from 2 to 3, and the body carries uid, articleId and the text
        // as one content block.
        assertTrue(idleUntil(() -> "3".contentEquals(comments.getText())));
        assertEquals("POST /form_article_comment_add {\"uid\":\"u1\",\"articleId\":\"a1\",\"content\":[{\"text\":\"写得好\"}]}",
                request(backend, "POST /form_article_comment_add"));
        assertNotNull(request(backend, "GET /form_article_praise/a1/0/u1"));
        // A comment sets GroupFormAct.needRefresh, which setUp cleared.
        assertTrue(GroupFormAct.needRefresh);

        comments.performClick();
        assertEquals(ReplyCommentListAct.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        post.findViewById(R.id.tv_right).performClick();
        Intent edit = shadowOf(post).getNextStartedActivityForResult().intent;
        assertTrue(edit.getBooleanExtra("isEdit", false));
        // Editing passes the post's content in an ArticleUpdateCondition inside the bundleKey
        // bundle.
        ArticleUpdateCondition condition = (ArticleUpdateCondition) edit.getBundleExtra("bundleKey").getSerializable("articleUpdateCondition");
        assertEquals("学习体会分享", condition.getContent().get(0).getText());

        post.findViewById(R.id.tv_right_second).performClick();
        confirmDialog(post, "AlertDialogFragment");
        assertTrue(idleUntil(post::isFinishing));
        // Deleting finishes the detail with 121 after confirmation and sends a GET to
        // form_article_delete for a1.
        assertEquals(121, shadowOf(post).getResultCode());
        assertNotNull(request(backend, "GET /form_article_delete/a1"));
    }

    @Test
    public void repliesListPraiseOneAndAReplyReloadsThem() throws Exception {
        String reply = "{\"id\":\"c1\",\"author\":{\"id\":\"u2\",\"name\":\"李娜\"},\"content\":[{\"text\":\"深有同感\"}],\"praiseCount\":1,\"selfPraising\":false}";
        serve(data.getRoot(), "form_article_comment_list", "{\"code\":0,\"data\":[" + reply + "]}");
        serve(data.getRoot(), "form_article_praise", "{\"code\":0}");
        serve(data.getRoot(), "form_article_comment_add", "{\"code\":0}");
        ReplyCommentListAct replies = Robolectric.buildActivity(ReplyCommentListAct.class, intent(ReplyCommentListAct.class).putExtra("articleID", "a1")).setup().get();
        View row = rowOf(shownText(replies, "深有同感"));
        assertNotNull(request(backend, "GET /form_article_comment_list/a1/0/0/u1"));
        row.findViewById(R.id.tv_form_praise).performClick();
        assertNotNull(shownText(replies, "2"));
        // Praising reply c1 shows 2 at once; its request path uses type 1 and the reply id.
        assertTrue(idleUntil(() -> request(backend, "GET /form_article_praise/c1/1/u1") != null));

        // The new list is served before the reply is sent, so the reload that follows shows both
        // replies.
        serve(data.getRoot(), "form_article_comment_list", "{\"code\":0,\"data\":[" + reply + "," + reply.replace("c1", "c2").replace("深有同感", "我也来说两句") + "]}");
        replies.findViewById(R.id.et_bottom).performClick();
        submitComment("我也来说两句");
        assertNotNull(shownText(replies, "我也来说两句"));
        assertEquals("POST /form_article_comment_add {\"uid\":\"u1\",\"articleId\":\"a1\",\"content\":[{\"text\":\"我也来说两句\"}]}",
                request(backend, "POST /form_article_comment_add"));
        // lastCommentCount holds 2, the number of replies in the reloaded list.
        assertEquals(2, FormDetailAct.lastCommentCount);
    }

    @Test
    public void aPictureOnlyReplyShowsNoTextOfAnotherReplyAfterARefresh() throws Exception {
        String reply = "{\"id\":\"c1\",\"author\":{\"id\":\"u2\",\"name\":\"李娜\"},\"content\":[{\"text\":\"深有同感\"}],\"praiseCount\":1,\"selfPraising\":false}";
        serve(data.getRoot(), "form_article_comment_list", "{\"code\":0,\"data\":[" + reply + "]}");
        ReplyCommentListAct replies = Robolectric.buildActivity(ReplyCommentListAct.class, intent(ReplyCommentListAct.class).putExtra("articleID", "a1")).setup().get();
        assertNotNull(shownText(replies, "深有同感"));
        // After the refresh, the picture-only reply c2 takes the first row, which had shown c1's
        // text.
        serve(data.getRoot(), "form_article_comment_list", "{\"code\":0,\"data\":[{\"id\":\"c2\",\"author\":{\"id\":\"u3\",\"name\":\"王强\"},"
                + "\"content\":[{\"imgs\":[\"p1.png\"]}],\"praiseCount\":0,\"selfPraising\":false}," + reply + "]}");
        replies.onRefresh();
        View row = rowOf(shownText(replies, "王强"));
        // c2 has only imgs, so its text view must be empty and not keep c1's text.
        assertEquals("", text(row, R.id.tv_form_reply_content));
    }

    @Test
    public void aNewPostNeedsTextThenUploadsItsPagesImagesAndPublishes() throws Exception {
        serve(data.getRoot(), "form_article_add", "{\"code\":0}");
        // A three-byte file gives the upload a real file to send.
        File photo = new File(Environment.getExternalStorageDirectory(), "f1.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        GroupFormCreateAct create = Robolectric.buildActivity(GroupFormCreateAct.class, intent(GroupFormCreateAct.class).putExtra("isEdit", false)).setup().get();
        assertNotNull(shownText(create, "添加帖子"));
        create.findViewById(R.id.tv_right).performClick();
        // Saving with no text at all is rejected with a toast.
        assertEquals("帖子内容不能为空！", toastText());

        RecyclerView pagesList = (RecyclerView) create.findViewById(R.id.rv_form_create);
        ((EditText) pagesList.getChildAt(0).findViewById(R.id.et_form)).setText("第一部分：参观纪念馆");
        pagesList.getChildAt(0).findViewById(R.id.iv_form_add_img).performClick();
        confirmPick(create);
        // The picker is answered with result code 100 and one path under SELECTED_PHOTOS.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 100,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // After the picked image the second child holds rl_add_item; the looper is drained so the
        // new page exists before its text is set.
        pagesList.getChildAt(1).findViewById(R.id.rl_add_item).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) pagesList.getChildAt(1).findViewById(R.id.et_form)).setText("第二部分：心得");

        create.findViewById(R.id.tv_right).performClick();
        assertTrue(idleUntil(create::isFinishing));
        assertEquals(121, shadowOf(create).getResultCode());
        // The image is uploaded first, with type groupActivity and uid u1. The post then carries
        // the image's returned URL, which the regex matches loosely, in page one's imgs.
        assertTrue(request(backend, "POST /upload_event_image_url?type=groupActivity&uid=u1").contains("data=file f1.jpg"));
        // Page two has text only, so its block carries no imgs key.
        assertTrue(request(backend, "POST /form_article_add").matches("POST /form_article_add \\{\"uid\":\"u1\",\"content\":\\[\\{\"text\":\"第一部分：参观纪念馆\","
                + "\"imgs\":\\[\"http:.*files.*f1.jpg\"]},\\{\"text\":\"第二部分：心得\"}]}"));
    }

    @Test
    public void aPageTakesAtMostNineImages() throws Exception {
        GroupFormCreateAct create = Robolectric.buildActivity(GroupFormCreateAct.class, intent(GroupFormCreateAct.class).putExtra("isEdit", false)).setup().get();
        RecyclerView pagesList = (RecyclerView) create.findViewById(R.id.rv_form_create);
        pagesList.getChildAt(0).findViewById(R.id.iv_form_add_img).performClick();
        confirmPick(create);
        ArrayList<String> nine = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            nine.add(new File(Environment.getExternalStorageDirectory(), "p" + i + ".jpg").getPath());
        }
        IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        // The picker is asked for at most 9 images.
        assertEquals(9, picker.intent.getIntExtra("MAX_COUNT", 0));
        shadowOf(create).receiveResult(picker.intent, 100, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", nine));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With nine images on the page, another add-image tap only shows a toast.
        pagesList.getChildAt(0).findViewById(R.id.iv_form_add_img).performClick();
        assertEquals("最多添加9张图片", toastText());
    }

    /** Picks "from the gallery" in the photo source dialog the editor shows. */
    private static void confirmPick(GroupFormCreateAct create) {
        // Draining the looper attaches the "photo" dialog fragment so it can be found by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ((android.support.v4.app.DialogFragment) create.getSupportFragmentManager().findFragmentByTag("photo")).getDialog();
        dialog.findViewById(R.id.ll_take_picture).performClick();
    }

    @Test
    public void anEditedPostIsSavedWithItsIdAndCanBeDeleted() throws Exception {
        serve(data.getRoot(), "form_article_update", "{\"code\":0}");
        serve(data.getRoot(), "form_article_delete", "{\"code\":0}");
        // The condition is built as the detail screen would pass it: id a1, uid u1 and one text
        // block.
        ArticleUpdateCondition condition = new com.google.gson.Gson().fromJson("{\"id\":\"a1\",\"uid\":\"u1\",\"content\":[{\"text\":\"学习体会分享\"}]}", ArticleUpdateCondition.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("articleUpdateCondition", condition);
        Intent edit = intent(GroupFormCreateAct.class).putExtra("isEdit", true).putExtra("bundleKey", bundle);
        GroupFormCreateAct editor = Robolectric.buildActivity(GroupFormCreateAct.class, edit).setup().get();
        assertNotNull(shownText(editor, "编辑帖子"));
        EditText text = (EditText) ((RecyclerView) editor.findViewById(R.id.rv_form_create)).getChildAt(0).findViewById(R.id.et_form);
        assertEquals("学习体会分享", text.getText().toString());
        text.setText("学习体会分享（修订）");
        editor.findViewById(R.id.tv_save).performClick();
        assertTrue(idleUntil(editor::isFinishing));
        // Saving an edit posts id, uid and the revised text, and sets FormDetailAct.needsReload
        // and GroupFormUserCenterAct.refreshNeeded.
        assertEquals("POST /form_article_update {\"id\":\"a1\",\"uid\":\"u1\",\"content\":[{\"text\":\"学习体会分享（修订）\"}]}", request(backend, "POST /form_article_update"));
        assertTrue(FormDetailAct.needsReload && GroupFormUserCenterAct.refreshNeeded);

        // A second editor built from the same intent deletes through iv_right and finishes with
        // 121.
        GroupFormCreateAct again = Robolectric.buildActivity(GroupFormCreateAct.class, edit).setup().get();
        again.findViewById(R.id.iv_right).performClick();
        confirmDialog(again, "AlertDialogFragment");
        assertTrue(idleUntil(again::isFinishing));
        assertEquals(121, shadowOf(again).getResultCode());
        assertNotNull(request(backend, "GET /form_article_delete/a1"));
    }

    @Test
    public void personalCentreListsMyPostsAndMyRepliesAndEditsAndDeletesThem() throws Exception {
        serve(data.getRoot(), "form_article_list", "{\"code\":0,\"data\":[" + POST.replace("u2", "u1") + "]}");
        serve(data.getRoot(), "form_article_comment_user_list", "{\"code\":0,\"data\":[{\"articleAuthor\":{\"id\":\"u2\",\"name\":\"李娜\"},"
                + "\"articleContent\":[{\"text\":\"学习体会分享\"}],\"commentList\":[{\"id\":\"c1\",\"content\":[{\"text\":\"深有同感\"}],\"praiseCount\":1}]}]}");
        serve(data.getRoot(), "form_article_praise", "{\"code\":0}");
        serve(data.getRoot(), "form_article_delete", "{\"code\":0}");
        serve(data.getRoot(), "form_article_comment_edit", "{\"code\":0}");
        serve(data.getRoot(), "form_article_comment_delete", "{\"code\":0}");
        GroupFormUserCenterAct centre = Robolectric.buildActivity(GroupFormUserCenterAct.class, intent(GroupFormUserCenterAct.class)).setup().get();
        // The header shows the signed-in user's name from signIn, not a name from the served
        // posts.
        assertEquals("张伟", ((TextView) centre.findViewById(R.id.tv_form_author)).getText().toString());
        View post = rowOf(shownText(centre, "学习体会分享"));
        // The centre asks for the user's own posts with 0/0/1 and u1 in the path.
        assertNotNull(request(backend, "GET /form_article_list/0/0/1/u1"));
        post.findViewById(R.id.ll_praise).performClick();
        // Praise raises 5 to 6 on screen; the row is found again by that count.
        post = rowOf(shownText(centre, "6"));
        post.findViewById(R.id.ll_comment).performClick();
        assertEquals(ReplyCommentListAct.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        post.findViewById(R.id.ll_edit).performClick();
        assertTrue(shadowOf(centre).getNextStartedActivityForResult().intent.getBooleanExtra("isEdit", false));
        post.performClick();
        assertEquals(FormDetailAct.class.getName(), shadowOf(centre).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Resets the repeat guard, since the praise tap came less than a second before.
        aSecondLater();
        post.findViewById(R.id.ll_delete).performClick();
        confirmDialog(centre, "AlertDialogFragment");
        RecyclerView posts = (RecyclerView) rowOf(post).getParent();
        // The row is removed at once after confirming, before the delete request is awaited.
        assertEquals(0, posts.getAdapter().getItemCount());
        assertTrue(idleUntil(() -> request(backend, "GET /form_article_delete/a1") != null));
        assertTrue(idleUntil(() -> request(backend, "GET /form_article_praise/a1/0/u1") != null));

        ((android.support.v4.view.ViewPager) centre.findViewById(R.id.viewpager)).setCurrentItem(1);
        View reply = rowOf(shownText(centre, "深有同感"));
        assertNotNull(request(backend, "GET /form_article_comment_user_list/0/0/u1"));
        reply.findViewById(R.id.my_comment_edit).performClick();
        // Editing a reply opens the comment dialog filled with its current text.
        assertEquals("深有同感", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_speech_et)).getText().toString());
        submitComment("深有同感，受益匪浅");
        assertNotNull(shownText(centre, "深有同感，受益匪浅"));
        assertEquals("POST /form_article_comment_edit {\"id\":\"c1\",\"uid\":\"u1\",\"content\":[{\"text\":\"深有同感，受益匪浅\"}]}",
                request(backend, "POST /form_article_comment_edit"));
        reply = rowOf(shownText(centre, "深有同感，受益匪浅"));
        aSecondLater();
        reply.findViewById(R.id.my_comment_praise).performClick();
        reply = rowOf(shownText(centre, "2"));
        assertTrue(idleUntil(() -> request(backend, "GET /form_article_praise/c1/1/u1") != null));
        aSecondLater();
        reply.findViewById(R.id.my_comment_delete).performClick();
        confirmDialog(centre, "AlertDialogFragment");
        // A reply row sits inside an inner view of its group row, so rowOf goes through the
        // reply's parent to reach the group row's list.
        RecyclerView replies = (RecyclerView) rowOf((View) reply.getParent()).getParent();
        assertTrue(idleUntil(() -> replies.getAdapter().getItemCount() == 0));
        assertNotNull(request(backend, "GET /form_article_comment_delete/c1"));
    }

    /**
     * Neither praise request gets an answer; the screen is destroyed first, and the test passes if
     * nothing crashes and both requests were sent.
     */
    @Test
    public void leavingThePersonalCentreBeforeItsPraisesFailDoesNotCrashIt() throws Exception {
        serve(data.getRoot(), "form_article_list", "{\"code\":0,\"data\":[" + POST.replace("u2", "u1") + "]}");
        serve(data.getRoot(), "form_article_comment_user_list", "{\"code\":0,\"data\":[{\"articleAuthor\":{\"id\":\"u2\",\"name\":\"李娜\"},"
                + "\"articleContent\":[{\"text\":\"学习体会分享\"}],\"commentList\":[{\"id\":\"c1\",\"content\":[{\"text\":\"深有同感\"}],\"praiseCount\":1}]}]}");
        org.robolectric.android.controller.ActivityController<GroupFormUserCenterAct> centre =
                Robolectric.buildActivity(GroupFormUserCenterAct.class, intent(GroupFormUserCenterAct.class)).setup();
        View post = rowOf(shownText(centre.get(), "学习体会分享"));
        ((android.support.v4.view.ViewPager) centre.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        View reply = rowOf(shownText(centre.get(), "深有同感"));
        // Waiting for the list answers first leaves only the two praise requests open.
        assertTrue(idleUntilAnswered());
        // no praise answer is served: both praises fail after the user has left
        post.findViewById(R.id.ll_praise).performClick();
        // Resets the repeat guard between the two praise taps.
        aSecondLater();
        reply.findViewById(R.id.my_comment_praise).performClick();
        centre.pause().stop().destroy();
        assertTrue(idleUntilAnswered());
        assertNotNull(request(backend, "GET /form_article_praise/a1/0/u1"));
        assertNotNull(request(backend, "GET /form_article_praise/c1/1/u1"));
    }
}
