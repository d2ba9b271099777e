/*
 * Shows the signed-in user's articles in a pull-to-refresh list and lets the user toggle praise on
 * an article, delete it, edit it or open it. Loading goes only through onRefresh, which the code
 * starts by putting the swipe layout into its refreshing state, both on first display and when a
 * shared static flag asks for a reload. The articles list is the same instance the adapter draws
 * from, so every change is made in place and followed by notifyDataSetChanged. Praise and delete
 * change the local list at once and then send a request, and success sets GroupFormAct.needRefresh
 * so that screen reloads later.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.BaseResponse;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.forum.ArticleBean;
import com.ixletia.bean.forum.ArticleListJsonBean;
import com.ixletia.bean.forum.ArticleUpdateCondition;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.ArticleAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.CommonUtil;

public class ArticleListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private ArticleAdapter adapter;
    /**
     * The adapter receives this exact instance at setArticles, so loadArticles clears and refills
     * it instead of assigning a new list, which would leave the adapter showing stale items.
     */
    private List<ArticleBean> articles = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must contain the ids swipeToLoadLayout and swipe_target that onViewCreated
        // looks up; CommentListFragment inflates the same layout.
        return inflater.inflate(R.layout.layout_form_center_left, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        // Only a full reload exists: loadArticles sends page 0 and size 0 each time, so there is
        // no next page to fetch.
        swipeLayout.setLoadMoreEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        adapter = new ArticleAdapter();
        adapter.setListener(new ArticleAdapter.ArticleListener() {
            @Override
            public void onArticleResult(boolean last, String id, int position) {
                // Taps that come too quickly after the last one are dropped, so a double tap
                // cannot send two opposite praise requests.
                if (CommonUtil.isFastRepeatClick()) {
                    return;
                }
                // last is the praise state before the tap and the local state changes before the
                // server replies; for example last = true with a count of 5 sends deletePraise,
                // clears the flag and shows 4, while last = false with 5 sends praiseArticle and
                // shows 6.
                articles.get(position).setSelfPraising(!last);
                int currentPraise = articles.get(position).getPraiseCount();

                if (last) {
                    deletePraise(id);
                    articles.get(position).setPraiseCount(--currentPraise);
                } else {
                    praiseArticle(id);
                    articles.get(position).setPraiseCount(++currentPraise);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onArticleOpened(String articleId) {
                ReplyCommentListAct.start(getActivity(), articleId);
            }

            @Override
            public void onUpdateRequested(ArticleUpdateCondition cond) {
                // The cast requires the host activity to be a BaseActivity; the same holds for
                // FormDetailAct.launch below.
                GroupFormCreateAct.startEdit((BaseActivity) getActivity(), true, cond);
            }

            @Override
            public void onArticleVoted(String id, int position) {
                if (CommonUtil.isFastRepeatClick()) {
                    return;
                }
                // This callback opens the delete confirmation, guarded against repeated taps like
                // the praise toggle; the article id and list position are captured for when the
                // user confirms.
                showDeleteDialog("确认删除此帖子？", id, position);
            }

            @Override
            public void onArticleDeleted(String articleId) {
                // This callback opens the article's detail screen through FormDetailAct.
                FormDetailAct.launch((BaseActivity) getActivity(), articleId);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setArticles(articles);
        // Posting defers the call until the layout is attached, so the refresh indicator can show
        // and the first load starts through onRefresh.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Holds the most recent confirmation dialog, looked up by the shared tag before a new one is
     * shown.
     */
    EditDialogFragment dialog;
    private void showDeleteDialog(String tips, final String id, final int position) {
        // Any dialog already shown under this tag is dismissed first, so at most one confirmation
        // is open at a time; CommentListFragment uses the same tag, so one fragment's dialog also
        // closes the other's.
        dialog = (EditDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        dialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips),tips, getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_confirm));
        dialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                // position is the index captured when the dialog opened; the item leaves the local
                // list before the delete request is sent, without waiting for the server's answer.
                articles.remove(position);
                adapter.notifyDataSetChanged();
                deleteArticle(id);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "AlertDialogFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh is started only when both the request code and the result code equal 121; any
        // other result leaves the list as it is.
        if (121 == requestCode && 121 == resultCode) {
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onRefresh() {
        // Reached both from the user's pull gesture and from every setRefreshing(true) call in
        // this class.
        loadArticles();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // setUserVisibleHint can run before onViewCreated, which is why swipeLayout is checked for
        // null; the flag is cleared in that case too, so that request is lost until the flag is
        // set again.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (GroupFormUserCenterAct.refreshNeeded) {
                GroupFormUserCenterAct.refreshNeeded = false;
                if (swipeLayout != null)
                    swipeLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same check as setUserVisibleHint; whichever runs first clears the shared flag, so one
        // setting of the flag causes at most one reload here.
        if (GroupFormUserCenterAct.refreshNeeded) {
            GroupFormUserCenterAct.refreshNeeded = false;
            if (swipeLayout != null)
                swipeLayout.setRefreshing(true);
        }
    }


    /***********************************************************************************************
     * ***************												Protocol												***************
     **********************************************************************************************/
    private void loadArticles() {
        final User user = UserManager.getInstance().getUser();
        // Without a user id there is nothing to request, so the indicator is stopped to keep the
        // layout from staying in its refreshing state.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            swipeLayout.setRefreshing(false);
            return;
        }

        // Each field marked RestfulUrlPlaceHolder supplies a request parameter under its field
        // name, and host() names the endpoint; type, page and size are sent with the fixed values
        // shown.
        UrlDeclaredStringEntity listener = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String type = "1";

            @RestfulUrlPlaceHolder
            String uid = user.getUid();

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
                return "form_article_list";
            }
        };

        Network.getInstance().connect(listener, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The indicator is stopped before parsing, so it stops whatever the parsed result
                // turns out to be.
                swipeLayout.setRefreshing(false);
                ArticleListJsonBean result = new Gson().fromJson(response.toString(), ArticleListJsonBean.class);

                // A failed or empty result leaves the current items on screen; only a successful,
                // non-empty result replaces them.
                if (result != null && result.isSuccess() && !result.getData().isEmpty()) {
                    articles.clear();
                    articles.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(NetworkError error) {
                swipeLayout.setRefreshing(false);
                // getString needs the fragment to be attached, so the error toast is skipped once
                // the fragment has been removed.
                if (isAdded())
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    /**
     * Sends a praise for one article using targetType "0"; CommentListFragment sends to the same
     * endpoint with "1" for comments.
     */
    private void praiseArticle(final String id) {
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        UrlDeclaredStringEntity listener = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String targetId = id;

            @RestfulUrlPlaceHolder
            String targetType = "0";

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

                if (result != null && result.isSuccess()) {
                    // Success only sets GroupFormAct.needRefresh, because the local count and flag
                    // were already changed by the caller; a failure with a server message shows
                    // that message.
                    GroupFormAct.needRefresh = true;
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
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
     * Unlike the praise calls there is no user check here, because the only parameter is the
     * article id.
     */
    private void deleteArticle(final String id) {
        UrlDeclaredStringEntity listener = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String articleId = id;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "form_article_delete";
            }
        };

        Network.getInstance().connect(listener, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                BaseResponse result = new Gson().fromJson(response.toString(), BaseResponse.class);

                if (result != null && result.isSuccess()) {
                    // The item was already removed locally at confirmation, so success only marks
                    // GroupFormAct for a reload.
                    GroupFormAct.needRefresh = true;
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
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
     * Mirror of praiseArticle that calls the delete_praise endpoint with the same three
     * parameters, including targetType "0".
     */
    private void deletePraise(final String id) {
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        UrlDeclaredStringEntity listener = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String targetId = id;

            @RestfulUrlPlaceHolder
            String targetType = "0";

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

                if (result != null && result.isSuccess()) {
                    GroupFormAct.needRefresh = true;
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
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

}
