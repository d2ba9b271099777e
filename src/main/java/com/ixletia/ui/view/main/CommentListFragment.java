/*
 * Lists the signed-in user's comments grouped by article and lets the user edit, delete or toggle
 * praise on each comment. userComments holds one entry per group with a nested commentList, and
 * every adapter callback passes a group index and a comment index into it. Editing and deleting
 * change the local list only after the server reports success, while praise changes it at once and
 * then sends a request. Reloads go through onRefresh, started by putting the swipe layout into its
 * refreshing state, and onStart consumes two static flags to decide when to reload.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.BaseResponse;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.forum.CommentCondition;
import com.ixletia.bean.forum.Content;
import com.ixletia.bean.forum.ReplyCommentJsonBean;
import com.ixletia.bean.forum.UserCommentBean;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.UserCommentAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.CommentDialog;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CommonUtil;

public class CommentListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private UserCommentAdapter adapter;
    private CommentDialog replyDialog;
    /**
     * loadComments replaces this list with a new one and passes it to the adapter with
     * setComments; any code that reassigns the field must do the same, or the adapter keeps the
     * old list.
     */
    private List<UserCommentBean> userComments = new ArrayList<>();
    /**
     * Read and cleared in onStart, which checks it only when GroupFormUserCenterAct.refreshNeeded
     * is not set; nothing in this class sets it to true.
     */
    public static boolean needRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_form_center_left, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(false);
        // The posted refresh runs after onViewCreated returns, so the adapter and its listener set
        // below are already in place when the first load starts.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        adapter = new UserCommentAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(new UserCommentAdapter.UserCommentListener() {
            @Override
            public void onCommentReplied(String commentId, String content, int groupPosition, int commentPosition) {
                Log.d("onEdit", "");
                // onCommentReplied opens the edit dialog seeded with the comment's current text.
                editComment(commentId, content, groupPosition, commentPosition);
            }

            @Override
            public void onCommentLiked(String commentId, int groupPosition, int commentPosition) {
                Log.d("onDelete", "");
                // onCommentLiked asks for confirmation and then deletes the comment; the two
                // indices are carried through to deleteComment.
                showDeleteDialog("确认删除此回帖？", commentId, groupPosition, commentPosition);
            }

            @Override
            public void onCommentDeleted(String id, int groupPosition, int commentPosition) {
                Log.d("onPraise", "");
                if (CommonUtil.isFastRepeatClick()) {
                    return;
                }
                // onCommentDeleted toggles praise based on the comment's current isSelfPraising
                // flag; for example a count of 3 with the flag set sends deletePraise, clears the
                // flag and shows 2, and with the flag clear it sends praiseComment and shows 4.
                int currentPraise = userComments.get(groupPosition).getCommentList().get(commentPosition).getPraiseCount();

                if (userComments.get(groupPosition).getCommentList().get(commentPosition).isSelfPraising()) {
                    deletePraise(id);
                    currentPraise--;
                    userComments.get(groupPosition).getCommentList().get(commentPosition).setSelfPraising(false);
                } else {
                    praiseComment(id);
                    currentPraise++;
                    userComments.get(groupPosition).getCommentList().get(commentPosition).setSelfPraising(true);
                }
                userComments.get(groupPosition).getCommentList().get(commentPosition).setPraiseCount(currentPraise);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // GroupFormUserCenterAct.refreshNeeded is checked first; if both flags are set, only that
        // one is cleared here, and needRefresh stays set to trigger another reload on the next
        // onStart.
        if (GroupFormUserCenterAct.refreshNeeded) {
            GroupFormUserCenterAct.refreshNeeded = false;
            if (swipeLayout != null)
                swipeLayout.setRefreshing(true);
        } else if (needRefresh) {
            needRefresh = false;
            if (swipeLayout != null)
                swipeLayout.setRefreshing(true);
        }
    }

    private void editComment(final String id, String content, final int groupPosition, final int commentPosition) {
        // One dialog is reused across edits, and its listener is replaced on each call so a
        // submission uses the comment id and indices from the latest call.
        if (replyDialog == null) {
            replyDialog = new CommentDialog(getActivity());
        }
        replyDialog.setPresetText(content);
        replyDialog.setListener(new CommentDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String content) {
                CommentCondition cond = new CommentCondition();
                // This requires a signed-in user, since getUser() is used without a null check.
                cond.setUid(UserManager.getInstance().getUser().getUid());
                cond.setId(id);
                // The new text goes in as a single Content with no images; postComment reads that
                // text back from index 0 when the server accepts it.
                ArrayList<Content> contents = new ArrayList<>();
                Content con = new Content();
                con.setText(content);
                con.setImgs(null);
                contents.add(con);
                cond.setContent(contents);
                try {
                    postComment(cond, groupPosition, commentPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Calling this while the dialog is already showing closes it instead of opening it again.
        if (!replyDialog.isShowing()) {
            replyDialog.show();
        } else {
            replyDialog.dismiss();
        }
    }

    EditDialogFragment dialog;

    private void showDeleteDialog(String tips, final String commentId, final int groupPosition, final int commentPosition) {
        // Uses the same tag as ArticleListFragment, so any confirmation already open under that
        // tag is dismissed before a new one is shown.
        dialog = (EditDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        dialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), tips, getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_confirm));
        dialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                // When the current user also wrote the article, the shared flag makes screens that
                // read it, such as ArticleListFragment and onStart here, reload the next time they
                // start or become visible.
                if(userComments.get(groupPosition).getArticleAuthor().getId().equals(UserManager.getInstance().getUser().getUid())) {
                    GroupFormUserCenterAct.refreshNeeded = true;
                }
                // Unlike the article list, nothing is removed here; deleteComment changes the
                // local list only after the server reports success.
                deleteComment(commentId, groupPosition, commentPosition);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "AlertDialogFragment");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        loadComments();
    }

    /***********************************************************************************************
     * ***************												Protocol												***************
     **********************************************************************************************/
    protected Network.Cancelable commentRequest;

    private void postComment(final CommentCondition cond, final int groupPosition, final int commentPosition) throws JSONException {
        // Cancelling a pending edit means only the most recent submission's reply is applied to
        // the list.
        if (commentRequest != null && !commentRequest.isCanceled()) {
            commentRequest.cancel();
        }
        // The condition is serialized with Gson and parsed back into a JSONObject; a JSONException
        // goes up to onSubmit, which logs it.
        final JSONObject jo = new JSONObject(new Gson().toJson(cond));

        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            // Holds the request body built above; isJsonObject returns true for this entity.
            JSONObject json = jo;

            @Override
            protected int method() {
                return HttpMethod.POST;
            }

            @Override
            public String host() {
                return "form_article_comment_edit";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };

        commentRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                String message = response.optString("message");

                try {
                    // A missing code defaults to -1 and counts as failure; on code 0 only the
                    // first content item's text is overwritten with the submitted text, and the
                    // catch absorbs any exception from these index lookups.
                    if (response.optInt("code", -1) == 0) {
                        userComments.get(groupPosition).getCommentList().get(commentPosition).getContent().get(0).setText(cond.getContent().get(0).getText());
                        adapter.notifyDataSetChanged();
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            // Falls back to a generic failure text when the server returns no
                            // message.
                            message = getString(R.string.main_net_fail);
                        }
                        CommonUtil.showToast(getActivity(), message, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (isAdded())
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
            }

        });
    }

    /**
     * Same endpoint as article praise but with targetType "1"; a success needs no handling because
     * the caller already updated the count and flag.
     */
    private void praiseComment(final String commentId) {
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        UrlDeclaredStringEntity listener = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String targetId = commentId;

            @RestfulUrlPlaceHolder
            String targetType = "1";

            @RestfulUrlPlaceHolder
            String uid = user.getUid();

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "form_article_praise";
            }
        };

        Network.getInstance().connect(listener, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                BaseResponse result = new Gson().fromJson(response.toString(), BaseResponse.class);

                // Only a failure that carries a server message is shown; a failure without a
                // message is silent.
                if (result != null && !result.isSuccess() && !TextUtils.isEmpty(result.getMessage())) {
                    CommonUtil.showToast(getActivity(), result.getMessage(), 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (isAdded())
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    /**
     * Mirror of praiseComment that calls the delete_praise endpoint with targetType "1".
     */
    private void deletePraise(final String commentId) {
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        UrlDeclaredStringEntity listener = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String targetId = commentId;

            @RestfulUrlPlaceHolder
            String targetType = "1";

            @RestfulUrlPlaceHolder
            String uid = user.getUid();

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "form_article_delete_praise";
            }
        };

        Network.getInstance().connect(listener, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                BaseResponse result = new Gson().fromJson(response.toString(), BaseResponse.class);

                if (result != null && !result.isSuccess() && !TextUtils.isEmpty(result.getMessage())) {
                    CommonUtil.showToast(getActivity(), result.getMessage(), 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (isAdded())
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    private void loadComments() {
        // There is no user check here, unlike the article list, so a refresh without a signed-in
        // user fails at getUser().getUid(); page and size are sent as 0.
        UrlDeclaredStringEntity listener = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String uid = UserManager.getInstance().getUser().getUid();

            @RestfulUrlPlaceHolder
            int page = 0;

            @RestfulUrlPlaceHolder
            int size = 0;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "form_article_comment_user_list";
            }
        };
        Network.getInstance().connect(listener, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The indicator stops before parsing, so it stops on any reply that arrives.
                swipeLayout.setRefreshing(false);
                ReplyCommentJsonBean result = new Gson().fromJson(response.toString(), ReplyCommentJsonBean.class);

                // The bean is used only for the success flag and message; the data array is parsed
                // a second time into typed comment groups.
                if (result != null && result.isSuccess()) {
                    try {
                        userComments = new Gson().fromJson(response.getJSONArray("data").toString(), new TypeToken<ArrayList<UserCommentBean>>() {
                        }.getType());
                    } catch (JSONException e) {
                        // If the data array cannot be read, userComments keeps its previous
                        // contents, and those are what setComments receives.
                        e.printStackTrace();
                    }
                    adapter.setComments(userComments);
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    CommonUtil.showToast(getActivity(), result.getMessage(), 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                swipeLayout.setRefreshing(false);
                if (isAdded())
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    /**
     * The local list changes only after the server confirms the delete, so a failed request leaves
     * the comment on screen.
     */
    private void deleteComment(final String id, final int groupPosition, final int commentPosition) {
        UrlDeclaredStringEntity listener = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String commentId = id;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "form_article_comment_delete";
            }
        };
        Network.getInstance().connect(listener, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Clears any refresh indicator; this request does not start one itself.
                swipeLayout.setRefreshing(false);
                BaseResponse result = new Gson().fromJson(response.toString(), BaseResponse.class);

                if (result != null && result.isSuccess()) {
                    // A group whose only comment is deleted is removed entirely; for example a
                    // group of one comment at index 0 disappears, while deleting index 1 from a
                    // group of three leaves two comments.
                    if (commentPosition == 0 && userComments.get(groupPosition).getCommentList().size() == 1) {
                        userComments.remove(groupPosition);
                    } else {
                        userComments.get(groupPosition).getCommentList().remove(commentPosition);

                    }
                    adapter.notifyDataSetChanged();
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    CommonUtil.showToast(getActivity(), result.getMessage(), 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                swipeLayout.setRefreshing(false);
                if (isAdded())
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
            }
        });
    }
}
