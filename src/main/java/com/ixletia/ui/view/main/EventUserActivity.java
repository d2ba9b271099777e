/*
 * Lists the events posted by one user, named by the action_user_id extra, in a pull-to-refresh
 * list that pages further from a cursor. onCreate reads the extras and builds the views, closing
 * at once when no user id was passed; the first load starts by switching the swipe layout to
 * refreshing, which reaches loadEvents through onRefresh. Likes, deletions and comment counts
 * changed here are gathered in pendingUpdate rather than sent at once, and onBackPressed returns
 * them in one result. loadCall and deleteCall keep the in-flight requests so a newer one cancels
 * the older and lifecycle methods can stop them.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupEvent;
import com.ixletia.bean.GroupEventUpdate;
import com.ixletia.bean.InterAct;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.GroupEventAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.photo.PhotoActivity;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ui.widget.SpaceItemDecoration;
import utils.CommonUtil;
import utils.DialogHelper;

/**
 * 单独用户发布事项
 */
public class EventUserActivity extends BaseActivity implements View.OnClickListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener {
    TextView titleText;
    ImageView backButton;
    DialogHelper dialogHelper;
    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    GroupEventAdapter adapter;
    LinearLayoutManager layoutManager;
    EditDialogFragment alertDialog;

    /**
     * Each holds the latest request of its kind and is cancelled before a replacement starts, so
     * this screen has at most one list load and one delete in flight.
     */
    private Network.Cancelable loadCall, deleteCall;
    /**
     * Collects every event touched on this screen; it starts empty and is returned on back only
     * when non-empty.
     */
    private GroupEventUpdate pendingUpdate = new GroupEventUpdate();
    final String loadingTag = "tag_loading";
    /**
     * lastEventId and lastAddTime form the paging cursor: the id and add time of the last event in
     * the most recent non-empty page, null until such a page arrives.
     */
    String userId, userName, lastEventId = null, lastAddTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_title_swipe_recyclerview);
        readExtras();
        initViews();
    }

    /**
     * 读取传递的参数
     */
    private void readExtras() {
        this.userName = getIntent().getStringExtra("action_user_name");
        this.userId = getIntent().getStringExtra("action_user_id");
    }

    /**
     * 初始化View
     */
    private void initViews() {
        this.dialogHelper = new DialogHelper(getSupportFragmentManager());
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.backButton = (ImageView) findViewById(R.id.iv_left);
        this.swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        this.recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        // Without a user id nothing can be loaded, so the screen finishes before the adapter and
        // listeners are set; dialogHelper and swipeLayout are bound above first, which matters
        // because onPause and onDestroy use them.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(userName)) {
            titleText.setText(userName);
        } else {
            titleText.setText(getString(R.string.main_event_user_title_def));
        }
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.y10), false, false));
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is told whether the shown user is the signed-in user.
        this.adapter = new GroupEventAdapter(UserManager.getInstance().isCurrentUser(userId));
        this.recyclerView.setAdapter(adapter);
        this.adapter.setListener(new GroupEventAdapter.GroupEventListener() {
            @Override
            public void onCommentClick(GroupEvent event) {
            }

            @Override
            public void onImageClick(int index, ArrayList<String> urlList) {
                Intent intent = new Intent();
                intent.putExtra("image_current_index", index);
                intent.putStringArrayListExtra("image_url_list", urlList);
                intent.setClass(getActivity(), PhotoActivity.class);
                // Photo viewer results also come back with request code 0; onActivityResult
                // ignores the code and reacts only to 13003.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onEventClick(GroupEvent event) {
                Intent intent = new Intent();
                // The comments screen reads the event as a branch activity entry ("GA").
                GroupActivity activity = new GroupActivity();
                activity.setTagID("GA");
                activity.setObject(event);
                activity.setInterAct(new InterAct());
                // The comment count is seeded from the event, so the comments screen starts from
                // the number shown in the list; the long is narrowed to int here.
                activity.getInterAct().setComment((int) event.getComment());
                intent.putExtra("tag_event_comment_group", activity);
                intent.setClass(getActivity(), EventCommentActivity.class);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onLikeChanged(GroupEvent event, boolean isLike) {
                // Only queued for the back result; no request is sent from this screen for a like.
                pendingUpdate.addUpdateEvent(event);
            }

            @Override
            public void onDeleteClick(GroupEvent event) {
                confirmDelete(event);
            }
        });
        this.swipeLayout.setOnRefreshListener(this);
        this.swipeLayout.setLoadMoreEnabled(true);
        this.swipeLayout.setOnLoadMoreListener(this);
        // Posting waits until the layout has been laid out before switching the indicator on; the
        // refresh listener set above then runs the first load.
        this.swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        this.backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping both indicators and cancelling the list load keeps a late response from
        // touching the list while the screen is paused.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
        if (loadCall != null && !loadCall.isCanceled()) {
            loadCall.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog shown during a delete is dismissed here too, and the list load is
        // cancelled so its listener does not run against a destroyed screen.
        dialogHelper.dismissLoading();
        if (loadCall != null && !loadCall.isCanceled()) {
            loadCall.cancel();
        }
    }

    @Override
    public void onLoadMore() {
        loadEvents(true);
    }

    @Override
    public void onRefresh() {
        loadEvents(false);
    }

    /**
     * 加载用户事项列表
     *
     * @param append true 时接着上次最后一条加载更多, false 时重新刷新
     */
    private void loadEvents(final boolean append) {
        final User currentUser = UserManager.getInstance().getUser();
        // Every value the request needs is checked first; when one is empty, the indicator for
        // this kind of load is stopped, otherwise it would keep spinning with no request behind
        // it.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getCompany()) || TextUtils.isEmpty(currentUser.getGroup())
                || TextUtils.isEmpty(currentUser.getUid()) || TextUtils.isEmpty(userId)) {
            if (append) {
                swipeLayout.setLoadingMore(false);
            } else {
                swipeLayout.setRefreshing(false);
            }
            return;
        }
        // The fields of this anonymous entity hold the request values: company, group and the
        // signed-in uid, chief as the user whose events are listed, and the cursor pair. A refresh
        // sends empty strings for last and addTime instead of the cursor; a load-more sends the
        // stored cursor, which is still null if no page has come back yet.
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            String company = currentUser.getCompany();
            String group = currentUser.getGroup();
            String user = currentUser.getUid();
            String chief = userId;
            String last = append ? lastEventId : "";
            String addTime = append ? lastAddTime : "";

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "load_user_event_url";
            }
        };
        // Any earlier list load is cancelled, so a refresh and a load-more cannot both deliver
        // into the adapter.
        if (loadCall != null && !loadCall.isCanceled()) {
            loadCall.cancel();
        }
        loadCall = Network.getInstance().connect(request, new NetworkListener.JsonListener() {

            @Override
            public void onSuccess(JSONObject json) {
                String msg = json.optString("message");
                // A missing code reads as -1 and falls into the failure branch.
                int code = json.optInt("code", -1);
                if (code == 0) {
                    ArrayList<GroupEvent> list = VolleyManager.sGson.fromJson(json.optString("data"), new TypeToken<List<GroupEvent>>() {}.getType());
                    // The cursor moves only when the page has events; an empty page leaves it as
                    // it was, so the next load-more asks with the same cursor. If the page ends
                    // with an event whose add time is 1700, lastAddTime becomes the string "1700".
                    if (list != null && list.size() > 0) {
                        lastEventId = list.get(list.size() - 1).getId();
                        lastAddTime = list.get(list.size() - 1).getAddTime() + "";
                    }
                    // A load-more appends the page after the current events, while a refresh
                    // replaces them all.
                    if (append) {
                        adapter.addEvents(list);
                    } else {
                        adapter.setEvents(list);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    String text = TextUtils.isEmpty(msg) ? getString(R.string.main_net_fail) : msg;
                    CommonUtil.showToast(getActivity(), text, 1000);
                }
                // The indicator is stopped both on success and on a failure code from the server.
                if (append) {
                    swipeLayout.setLoadingMore(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (append) {
                    swipeLayout.setLoadingMore(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
                // The toast depends on the error class: server error, timeout, and anything else
                // treated as a connection error.
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
    }

    /**
     * 询问用户是否要删除这条事项
     *
     * @param event 要删除的事项
     */
    private void confirmDelete(final GroupEvent event) {
        // A dialog still under the same tag is dismissed first, so a new tap replaces the earlier
        // confirmation.
        this.alertDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (this.alertDialog != null) {
            this.alertDialog.dismissAllowingStateLoss();
        }
        this.alertDialog = EditDialogFragment.newInstance(
                getString(R.string.main_dlg_tips),
                getString(R.string.main_dlg_del_group_event),
                getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_del));
        this.alertDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                final User currentUser = UserManager.getInstance().getUser();
                // If the user or the event lacks an id, the confirmation just closes, with no
                // request and no message.
                if (currentUser == null || TextUtils.isEmpty(currentUser.getUid()) || TextUtils.isEmpty(currentUser.getGroup())
                        || event == null || TextUtils.isEmpty(event.getId())) {
                    return;
                }
                UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
                    String id = event.getId();
                    String user = currentUser.getUid();

                    @Override
                    protected int method() {
                        return HttpMethod.GET;
                    }

                    @Override
                    public String host() {
                        return "del_group_event_url";
                    }
                };
                // Cancelling an earlier delete keeps only the latest delete's result.
                if (deleteCall != null && !deleteCall.isCanceled()) {
                    deleteCall.cancel();
                }
                deleteCall = Network.getInstance().connect(request, new NetworkListener.JsonListener() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        dialogHelper.dismissLoading();
                        String msg = json.optString("message");
                        int code = json.optInt("code", -1);
                        if (code == 0) {
                            // The event is removed from the adapter's own list via equals, then
                            // queued as removed so the caller can drop it as well.
                            adapter.getEvents().remove(event);
                            adapter.notifyDataSetChanged();
                            String text = TextUtils.isEmpty(msg) ? getString(R.string.main_net_success) : msg;
                            CommonUtil.showToast(getActivity(), text, 1000);
                            pendingUpdate.addRemoveEvent(event);
                        } else {
                            String text = TextUtils.isEmpty(msg) ? getString(R.string.main_net_fail) : msg;
                            CommonUtil.showToast(getActivity(), text, 1000);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        dialogHelper.dismissLoading();
                        if (error instanceof NetworkServerError) {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                        } else if (error instanceof NetworkTimeoutError) {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                        } else {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                        }
                    }
                });
                // The loading dialog is shown only after connect returns, so it receives the live
                // call; both callbacks above dismiss it.
                dialogHelper.showLoading(loadingTag, null, deleteCall);
            }

            @Override
            public void onCancel() {
            }
        });
        try {
            // If showing the dialog throws, the error is printed and no confirmation appears.
            this.alertDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理手机返回按键
     */
    @Override
    public void onBackPressed() {
        if (!pendingUpdate.isEmpty()) {
            // setResult must come before super.onBackPressed, which finishes the activity; with
            // nothing pending, no result is set here.
            setResult(13004, new Intent().putExtra("EXTRA_EVENT_UPDATE_DATA", pendingUpdate));
        }
        super.onBackPressed();
    }

    /**
     * 上一个Activity返回的事项评论数量
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 13003 is handled, whichever screen sent it, and the request code is not
        // checked. The comments screen hands back the entry with its new comment count.
        if (resultCode == 13003) { //action result comment changed
            // When data or the extra is missing, eventId stays null and nothing changes; the cast
            // relies on the returned entry still holding a GroupEvent, as onEventClick put in.
            GroupActivity back = data == null ? null : (GroupActivity) data.getSerializableExtra("tag_event_comment_group_back");
            String eventId = back == null ? null : ((GroupEvent) back.getObject()).getId();
            long commentNum = back == null ? -1L : back.getInterAct().getComment();
            if (!TextUtils.isEmpty(eventId)) {
                // Only the first event with a matching id is updated, and the new count is also
                // queued so it reaches the caller on back.
                for (GroupEvent event : adapter.getEvents()) {
                    if (event != null && !TextUtils.isEmpty(event.getId()) && event.getId().equals(eventId)) {
                        event.setComment(commentNum);
                        adapter.notifyDataSetChanged();
                        pendingUpdate.addUpdateEvent(event);
                        break;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
