/*
 * Shows the user's recommended-reading tasks as a swipe-to-refresh list and lets them edit, end,
 * recommend or read each task. Loading starts when the swipe layout is set refreshing, which
 * reaches onRefresh and then loadRecommendList; a local broadcast can trigger the same refresh, or
 * a direct reload that also starts InitIntentService. The adapter's record list is the shared
 * state: a load replaces it, finishTask removes an entry by position, recommendTask sets a flag on
 * one entry, and onStart copies reading progress into the record last opened. Create and recommend
 * actions are shown only when hasGroupPower("RT") allows them.
 */
package com.ixletia.ui.view.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.MissionRecord;
import com.ixletia.bean.RecommendReadBean;
import com.ixletia.db.helper.BookMissionOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.service.InitIntentService;
import com.ixletia.store.SyncManager;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.MissionRecordAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.GroupDataRequests;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.google.gson.Gson;

import com.a.analytics.Analytics;

import greendao.robot.BookMission;
import greendao.robot.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.FBReaderHelper;

/**
 * 功能说明: 推荐阅读页面
 */
public class RecommendReadAct extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    private ImageView leftImage;
    private ImageView rightImage;
    private TextView titleView;
    private LinearLayout emptyLayout;
    private RelativeLayout createTaskLayout;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * Owns the MissionRecord list that every action below reads or changes by position; it can be
     * null before the first successful load.
     */
    private MissionRecordAdapter adapter;
    /**
     * Confirmation dialog for recommending a task; any earlier instance is dismissed before a new
     * one is shown.
     */
    MessageDialogFragment tipsDialog;
    private FBReaderHelper readerHelper;
    /**
     * currentMissionKey and currentPosition are set in onRead before the reader opens and are used
     * in onStart to update that record's progress.
     */
    private String currentBookId;
    private String currentMissionKey;
    private int currentPosition;
    /**
     * Created lazily by getBookMissionHelper; it is only needed once a book has been opened.
     */
    BookMissionOpenHelper bookMissionHelper;
    DialogHelper fragmentHelper;
    /**
     * Handle of the last recommend request; it is passed back into the next recommendActivity call
     * and cancelled in onDestroy.
     */
    Network.Cancelable cancelable;

    /**
     * Registered in onCreate and unregistered in onDestroy. REFRESH_LIST_ACTION goes through the
     * swipe layout, so it reaches onRefresh with refresh=false. BOOK_INFO_REFRESH calls
     * loadRecommendList(true) directly.
     */
    private BroadcastReceiver refreshReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checking for a null intent and an empty action first keeps the equals calls below
            // from throwing.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals("REFRESH_LIST_ACTION"))
                    swipeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    });
                else if(intent.getAction().equals("BOOK_INFO_REFRESH"))
                    loadRecommendList(true);
            }
        }
    };
    /**
     * Dialog for ending a task; showFinishDialog also finds it by the tag "TipsDialogFragment".
     */
    private MessageDialogFragment confirmDialog;
    /**
     * Opens this screen for a result with request code 110; onActivityResult here only writes a
     * log line.
     */
    public static  void  start(Activity act){
        Intent intent=new Intent(act,RecommendReadAct.class);
        act.startActivityForResult(intent,110);
    }

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recommend_read);
        initViews();
        fragmentHelper=new DialogHelper(getSupportFragmentManager());

        IntentFilter filter = new IntentFilter("REFRESH_LIST_ACTION");
        filter.addAction("BOOK_INFO_REFRESH");
        // The filter accepts both actions that refreshReceiver handles; the receiver stays
        // registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    private void initViews(){
        leftImage= (ImageView) findViewById(R.id.iv_left);
        rightImage= (ImageView) findViewById(R.id.iv_right);
        titleView= (TextView) findViewById(R.id.tv_title);
        emptyLayout= (LinearLayout) findViewById(R.id.null_ll);
        createTaskLayout= (RelativeLayout) findViewById(R.id.create_new_task);
        swipeLayout= (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setBackgroundColor(getResources().getColor(R.color.bg_gray_book));
        recyclerView= (RecyclerView) findViewById(R.id.swipe_target);
        // setPadding takes pixels, so the 24 top gap is not scaled for screen density.
        recyclerView.setPadding(0,24,0,0);
        rightImage.setVisibility(View.VISIBLE);
        titleView.setText("推荐阅读");
        rightImage.setImageResource(R.drawable.commend_read_create_icon);
        // Only users with the "RT" power see the create icon in the title bar; this replaces the
        // VISIBLE set a few lines above.
        rightImage.setVisibility(canRecommend()?View.VISIBLE:View.GONE);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        createTaskLayout.setOnClickListener(this);
        // The list has no paging, so load-more stays off; onLoadMore only clears the loading
        // indicator.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Posted so it runs after layout; the refresh state leads to onRefresh and the first
        // loadRecommendList(false).
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        adapter=new MissionRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MissionRecordAdapter.OnItemActionListener() {
            @Override
            public void onEdit(int position) {
                // Only a null list is checked; position comes from the adapter and is assumed to
                // be within range.
                if(adapter.getRecords()==null)
                    return;
                CreateOrEditTaskAct.startForEdit(RecommendReadAct.this,adapter.getRecords().get(position).getTaskInfo());
            }

            @Override
            public void onFinish(int position) {
                showFinishDialog(position);
            }

            @Override
            public void onPush(final int position) {
                // Returns without showing a dialog if the record or its task info is missing, so
                // the confirm handler can read getTaskInfo().getId().
                if(adapter.getRecords()==null || adapter.getRecords().get(position)==null ||
                        adapter.getRecords().get(position).getTaskInfo()==null)
                    return;
                if (tipsDialog != null) {
                    tipsDialog.dismissAllowingStateLoss();
                }
                tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                        getString(R.string.main_group_recommend_company),
                        getString(R.string.main_dlg_cancel),
                        getString(R.string.main_dlg_confirm));
                tipsDialog.setButtonListener(new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogFragment dialog) {
                        // The record is looked up by position when the user confirms, not when the
                        // dialog opens.
                        recommendTask(adapter.getRecords().get(position).getTaskInfo().getId());
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNegative(DialogFragment dialog) {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onCancel() {
                    }
                });

                tipsDialog.show(getSupportFragmentManager(), "TAG");

            }

            @Override
            public void onRead(BookObj book,String taskId,int position) {
                // Ignores rapid repeated taps so the reader is not opened twice.
                if (CommonUtil.isFastRepeatClick()) {
                    return;
                }
                if(book == null || TextUtils.isEmpty(book.getId()))
                    return;
                // These values are remembered so that onStart, after the reader closes, can load
                // the BookMission for this task and book and update this row.
                currentBookId = book.getId();
                // The same key is later passed to BookMissionOpenHelper.load in onStart.
                currentMissionKey = SyncManager.buildKey(taskId,book.getId());
                currentPosition = position;

                // The task id is put in a static field of FBReaderApp before the book is opened.
                FBReaderApp.curTaskId=taskId;
                getReaderHelper().openBook(RecommendReadAct.this, book.getId(), 100008);
                // Sends a "book_visit" analytics event with the book name, book id and the user's
                // uid.
                Map<String ,Object> maps=new HashMap<>();
                maps.put("book_name",book.getName());
                maps.put("book_iid", book.getId());
                maps.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(BaseApplication.getInstance(), "book_visit", maps);
            }
        });
        // Shows the list area rather than the empty layout until the first load says otherwise.
        showEmptyState(false);
    }

    private FBReaderHelper getReaderHelper() {
        if (readerHelper == null) {
            readerHelper = new FBReaderHelper(getSupportFragmentManager());
        }
        return readerHelper;
    }
    /*推荐任务**/
    private void recommendTask(final String taskId) {
        // Sends the recommend request only when there is a task id and a signed-in user. On
        // success it marks the first record whose task id matches as recommended and redraws the
        // list. On rejection it shows the server text as a toast.
        GroupDataRequests request=new GroupDataRequests();
        User cUser = UserManager.getInstance().getUser();
        if (!TextUtils.isEmpty(taskId) && cUser != null) {
            cancelable = request.recommendActivity(cancelable, "RT", taskId, fragmentHelper, cUser, new StringActionListener() {
                @Override
                public void onAccept(String content) {
                    CommonUtil.showToast(RecommendReadAct.this, content, 1000);
                    List<MissionRecord> adapterList = adapter.getRecords();
                    if (adapterList != null) {
                        for (int i = 0; i < adapterList.size(); i++) {
                            if (adapterList.get(i).getTaskInfo().getId().equals(taskId)) {
                                adapterList.get(i).getTaskInfo().setRecommend(true);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
                @Override
                public void onReject(String content) {
                    CommonUtil.showToast(RecommendReadAct.this, content, 1000);
                }
            });
        }
    }
    /**
     * Switches between the empty layout and the list. The create-task button is updated only when
     * the list is empty, using the same permission check as the title-bar icon.
     */
    private void showEmptyState(boolean pEmpty){
        emptyLayout.setVisibility(pEmpty?View.VISIBLE:View.GONE);
        recyclerView.setVisibility(pEmpty?View.GONE:View.VISIBLE);
        if(pEmpty){
            createTaskLayout.setVisibility(canRecommend()?View.VISIBLE:View.GONE);
        }
    }

    private boolean canRecommend(){
        if(hasGroupPower("RT"))
            return true;
        else return false;
    }
    /**
     * Chiefs always have every power. Other users need the power type in the group power map with
     * a true value; for example, {"RT": false} or a map without "RT" gives false.
     */
    private boolean hasGroupPower(String pPowerType) {
        User cUser = UserManager.getInstance().getUser();
        return (cUser != null && cUser.isChief()) || (GroupPowerModel.getInstance().getMap() != null &&
                GroupPowerModel.getInstance().getMap().containsKey(pPowerType) &&
                GroupPowerModel.getInstance().getMap().get(pPowerType));

    }

    private void showFinishDialog(final int position) {
        // Dismisses any dialog already shown under this tag so only one end-task dialog is visible
        // at a time.
        confirmDialog=((MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("TipsDialogFragment"));
        if(confirmDialog!=null) {
            confirmDialog.dismissAllowingStateLoss();
        }
         confirmDialog = MessageDialogFragment.newInstance("确认结束任务吗?",
                "结束后将在列表中删除,切不可恢复", "取消", "确认结束");
        confirmDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                // The dialog is dismissed through the field, which refers to the instance shown
                // below.
                confirmDialog.dismissAllowingStateLoss();
                if(adapter.getRecords()==null)
                    return;
                // The position captured when the dialog opened is also passed on, so finishTask
                // removes the row at that index once the server accepts.
                finishTask(adapter.getRecords().get(position).getTaskInfo().getId(), position);
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                confirmDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }
    //结束任务
    private void finishTask(final String taskId,final int pos){
            // An empty task id sends nothing. Otherwise the id fills the RESTful placeholder of a
            // POST to over_recommend_read_task.
            if (TextUtils.isEmpty(taskId))
                return;
            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
                @RestfulUrlPlaceHolder
                String task = taskId;

                @Override
                protected int method() {
                    return HttpMethod.POST;
                }

                @Override
                public String host() {
                    return "over_recommend_read_task";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }
            };
            Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(org.json.JSONObject pResponse) {
                    try {
                        String message = pResponse.optString("message");
                        // A missing code reads as -1, so only an explicit 0 counts as success.
                        int code = pResponse.optInt("code", -1);
                        if (code == 0) {
                                if(adapter.getRecords()!=null) {
                                    // Removes the ended task locally instead of reloading the
                                    // list, then shows the empty state if it was the last one.
                                    adapter.getRecords().remove(pos);
                                    adapter.notifyDataSetChanged();
                                    showEmptyState(adapter.getRecords().size()==0);
                                    // Keeps the stored count in step with the list: a stored 3
                                    // becomes 2, while the default -1 or 0 is left unchanged.
                                    int count=UserPreferences.getRecmdListNum(RecommendReadAct.this,-1);
                                    if(count>0)
                                        UserPreferences.setRecmdListNum(BaseApplication.getInstance(),count-1);
                                }


                        } else {
                            // Falls back to the generic failure text when the server sends no
                            // message.
                            String netMsg = TextUtils.isEmpty(message) ? getString(R.string.main_net_fail) : message;
                            CommonUtil.showToast(RecommendReadAct.this.getActivity(), netMsg, 1000);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(RecommendReadAct.this.getActivity(), getString(R.string.main_net_operate_exception), 1000);
                    }
                }

                @Override
                public void onError(NetworkError pError) {
                    // Server, timeout and other network errors each get their own toast text.
                    if (pError instanceof NetworkServerError) {
                        CommonUtil.showToast(RecommendReadAct.this.getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (pError instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(RecommendReadAct.this.getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(RecommendReadAct.this.getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });

    }

    /**
     * Does nothing without a signed-in user that has a uid. refresh=true comes only from the
     * BOOK_INFO_REFRESH broadcast and, on success, also starts InitIntentService with
     * action_command 10.
     */
    private void loadRecommendList(final boolean refresh){
        final User cUser=UserManager.getInstance().getUser();
        if(cUser==null || TextUtils.isEmpty(cUser.getUid()))
            return;
        // The indicator is cleared when the request starts, not when it ends.
        swipeLayout.setRefreshing(false);
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String user = cUser.getUid();
            boolean expired=false;
            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_recommend_read_list";
            }
        };
        com.ixletia.base.network.Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(org.json.JSONObject pResponse) {
                if(refresh) {
                    startService(new Intent(RecommendReadAct.this, InitIntentService.class).putExtra("action_command", 10));
                }
                Gson gson = new Gson();
                // The whole response is parsed with Gson into RecommendReadBean.
                RecommendReadBean readBean = gson.fromJson(pResponse.toString(), RecommendReadBean.class);
                // If parsing yields no bean or the bean reports failure, the list, empty state and
                // stored count stay as they were and no toast is shown.
                if(readBean!=null && readBean.isSuccess()){
                    adapter.setRecords(readBean.getData());
                    adapter.notifyDataSetChanged();
                    showEmptyState(readBean.getData().size()==0);
                    // Stores the list size so finishTask can decrement it as tasks are ended.
                    UserPreferences.setRecmdListNum(BaseApplication.getInstance(),readBean.getData().size());
                    // Passes the fetched records to SyncManager together with the argument 1.
                    SyncManager.getInstance().saveRecords(readBean.getData(), 1);
                }


            }

            @Override
            public void onError(NetworkError pError) {
                swipeLayout.setRefreshing(false);
                // On a network error the empty layout replaces the list, even if records were
                // already loaded.
                showEmptyState(true);
                CommonUtil.showToast(RecommendReadAct.this, getString(R.string.main_net_connect_err), 1000);

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "");
    }

    /**
     * Runs when returning from the reader. It loads the BookMission saved for currentMissionKey
     * and copies its progress into the record at currentPosition. With 5 records and position 2,
     * record 2 is updated; with position 7, no index matches and nothing changes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(TextUtils.isEmpty(currentMissionKey))
            return;
        BookMission mission=getBookMissionHelper().load(currentMissionKey);
        if(mission!=null){
            for(int i=0;i<adapter.getRecords().size();i++){
                if(i==currentPosition){
                    adapter.getRecords().get(i).setProcess(mission.getProcess());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }
    /**
     * Creates the helper on first use and reuses it after that.
     */
    private BookMissionOpenHelper getBookMissionHelper() {
        if (bookMissionHelper == null)
            bookMissionHelper = new BookMissionOpenHelper();
        return bookMissionHelper;
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen, and the empty-state button and the title-bar icon both open the
        // task creation screen.
        if(view==leftImage){
            this.finish();
        }else if(view==createTaskLayout){
            CreateOrEditTaskAct.start(view.getContext());
        }else if(view==rightImage){
            CreateOrEditTaskAct.start(view.getContext());
        }

    }
    /**
     * refresh
     */
    @Override
    public void onRefresh() {
        loadRecommendList(false);
    }

    /**
     * load more
     */
    @Override
    public void onLoadMore() {
        // Load-more is disabled in initViews, so this only clears the indicator if it is ever
        // triggered.
        swipeLayout.setLoadingMore(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate and cancels a pending recommend request; the
        // list and end-task requests are not tracked here.
        if(refreshReceiver!=null)
            LocalBroadcastManager.getInstance(RecommendReadAct.this).unregisterReceiver(refreshReceiver);
        if (cancelable != null && !cancelable.isCanceled())
            cancelable.cancel();

    }
}
