/*
 * Shows a user's past study events (book, audio, exam, contest, vote, questionnaire, point and
 * experience items) in a pull-to-refresh list backed by StudyEventLoader. A refresh reloads the
 * events, sorts them newest first by creation stamp and hands them to StudyEventAdapter;
 * requestBookInfo then asks the server about every book in the mission events and patches their
 * remaining-days values in place. A slide-down filter panel offers a year/month grid or a type
 * grid, and a tap rebuilds the list from the loader's events through filterMissions. selectedIndex
 * and selectedYear remember the last tap, so the grids can re-mark it whenever they are rebuilt.
 * Most item callbacks only show an expired-activity toast; the rest open a share dialog, the book
 * reader, a web page, a vote page, an audio detail page or a contribution ranking.
 */
package com.ixletia.ui.view.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.Contribution;
import com.ixletia.bean.EventExperience;
import com.ixletia.bean.ExamContest;
import com.ixletia.bean.HistoryTopSelectBean;
import com.ixletia.bean.LimitedPoint;
import com.ixletia.bean.MissionInfo;
import com.ixletia.bean.MissionRecord;
import com.ixletia.bean.PaperObj;
import com.ixletia.bean.PointAward;
import com.ixletia.bean.Questionnaire;
import com.ixletia.bean.StudyEvent;
import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.bean.Vote;
import com.ixletia.db.helper.BookMissionOpenHelper;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.remote.StudyEventLoader;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.SyncManager;
import com.ixletia.ui.adapter.BaseDownloadAdapter;
import com.ixletia.ui.adapter.HistoryTopSelectAdapter;
import com.ixletia.ui.adapter.StudyEventAdapter;
import com.ixletia.ui.listener.BookListener;
import com.ixletia.ui.listener.EventExperienceListener;
import com.ixletia.ui.listener.ExamContestListener;
import com.ixletia.ui.listener.LimitedPointListener;
import com.ixletia.ui.listener.PaperListener;
import com.ixletia.ui.listener.PaperLoadListener;
import com.ixletia.ui.listener.PointAwardListener;
import com.ixletia.ui.listener.QuestionnaireListener;
import com.ixletia.ui.listener.VoteListener;
import com.ixletia.ui.view.main.AudioListDetailAct;
import com.ixletia.ui.view.main.ContributionRankActivity;
import com.ixletia.ui.view.main.VoteWebActivity;
import com.ixletia.ui.view.main.WebActivity;
import com.ixletia.ui.viewholder.HistoryTopSelectViewHolder;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;

import greendao.robot.BookMission;
import greendao.robot.RandomPaper;
import greendao.robot.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.FBReaderHelper;
import utils.LoadingTask;

/**
 * 历史活动页面
 */

public class HistoryMissionActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    /**
     * Request code passed to AudioListDetailAct when an audio item of a historical task is opened
     * for a result.
     */
    private static final int REQUEST_CB_DOWNLOAD = 15001;
    LoadingTask task;
    FBReaderHelper fbReaderHelper;
    StudyEventAdapter missionAdapter;
    SwipeToLoadLayout swipeLayout;
    LinearLayoutManager linearLayoutManager;
    RecyclerView swipeTarget;
    private StudyEventLoader studyEventLoader;
    BookMissionOpenHelper bookMissionHelper;
    Executor executor;
    Network.Cancelable booksCall;
    Network.Cancelable experienceCall;
    DialogHelper fragmentHelper;
    LinearLayout missionContainer;
    RecyclerView topSelectRecycler;
    /**
     * 5 * 24 * 3600 evaluates to 432000, the number of seconds in five days.
     */
    final long expirePeriod = 5 * 24 * 3600L;

    TextView titleText;
    TextView rightText;
    TextView dismissText;
    ImageView leftButton;
    private TextView selectTimeView;
    private TextView selectTypeView;
    private TextView yearText;
    private View lineSelect1;
    private View lineSelect2;
    private LinearLayout timeLayout;
    private ImageView leftYearsButton;
    private ImageView rightYearsButton;
    private Animation slideOutAnim;
    private Animation slideInAnim;
    private GridLayoutManager gridManager;
    private HistoryTopSelectAdapter topSelectAdapter;
    /**
     * Last filter choice, read by buildMonthItems and buildTypeItems. Slot 0 holds the mode (0 for
     * month, 1 for type, -1 before any tap) and slot 1 holds the tapped grid position.
     */
    private int[] selectedIndex = new int[]{-1, -1};
    /**
     * Year text that was showing when a month was tapped; it stays empty after a type tap, so a
     * month is re-marked only in the year it was chosen in.
     */
    private String selectedYear = "";
    /**
     * Tag under which the loading dialog for the experience request is shown.
     */
    final String requestTag = "http_tag_request_contribution";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_mission_swipe_recyclerview);
        // Helpers are created before the views, because the adapter callbacks set up in initViews
        // use fragmentHelper and the refresh path uses studyEventLoader.
        initHelpers();
        initViews();
    }

    /**
     * Creates the event loader, a single-thread executor that onDestroy shuts down, and the dialog
     * helper on the support fragment manager.
     */
    private void initHelpers() {
        studyEventLoader = new StudyEventLoader(this);
        executor = Executors.newSingleThreadExecutor();
        fragmentHelper = new DialogHelper(getSupportFragmentManager());
    }


    /**
     * Binds the views, wires every adapter callback and the filter panel, and then builds the
     * month grid for the current year.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        dismissText = (TextView) findViewById(R.id.dismiss_txt);
        rightText = (TextView) findViewById(R.id.tv_right);
        selectTimeView = (TextView) findViewById(R.id.top_select_time);
        selectTypeView = (TextView) findViewById(R.id.top_select_type);
        yearText = (TextView) findViewById(R.id.tv_top_time_years);
        lineSelect1 = findViewById(R.id.line_select_1);
        lineSelect2 = findViewById(R.id.line_select_2);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        leftYearsButton = (ImageView) findViewById(R.id.iv_leftyears);
        rightYearsButton = (ImageView) findViewById(R.id.iv_rightyears);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        missionContainer = (LinearLayout) findViewById(R.id.ll_history_mission);
        topSelectRecycler = (RecyclerView) findViewById(R.id.rv_top_select);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeTarget = (RecyclerView) findViewById(R.id.swipe_target);
        // The event list scrolls vertically; the 30 px bottom padding keeps the last card clear of
        // the screen edge.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        swipeTarget.setItemAnimator(new DefaultItemAnimator());
        swipeTarget.setLayoutManager(linearLayoutManager);
        swipeTarget.setItemAnimator(new DefaultItemAnimator());
        swipeTarget.setPadding(0, 0, 0, 30);
        missionAdapter = new StudyEventAdapter();
        // Puts the adapter in historical mode, which it receives before any events are set.
        missionAdapter.setHistorical(true);
        swipeTarget.setAdapter(missionAdapter);

        // Selecting a book opens the share dialog with that book as the material; the null checks
        // avoid an empty dialog.
        missionAdapter.setBookListener(new BookListener() {
            @Override
            public void onReset() {

            }

            @Override
            public void onBookSelected(BookObj bookObj) {
                if (bookObj != null && fragmentHelper != null) {
                    ChatMsg.ShareMsg shareMsg = new ChatMsg.ShareMsg();
                    shareMsg.setMaterial(bookObj);
                    fragmentHelper.showShareDialog(shareMsg);
                }
            }

            @Override
            public void onBookMission(BookObj book, MissionRecord mission) {
                if (book != null) {
                    // The reader helper is created on first use and released in onDestroy.
                    if (fbReaderHelper == null) {
                        fbReaderHelper = new FBReaderHelper(getSupportFragmentManager());
                    }
                    fbReaderHelper.openBook(getActivity(), book.getId(), 100006);
                }
            }
        });

        // Download callbacks: an audio selection shares the audio and also records a
        // "branch_share" analytics event.
        missionAdapter.setDownloadTaskListener(new BaseDownloadAdapter.OnDownloadTaskListener() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onAudioSelected(StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audio) {
                if (audio != null && fragmentHelper != null) {
                    ChatMsg.ShareMsg shareMsg = new ChatMsg.ShareMsg();
                    shareMsg.setMaterial(audio);
                    fragmentHelper.showShareDialog(shareMsg);

                    // The analytics payload carries the audio's name, id and type together with
                    // the current user's uid.
                    Map<String, Object> params = new HashMap<>();
                    params.put("name", audio.getName());
                    params.put("iid", audio.getId());
                    params.put("type", audio.getType());
                    params.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(BaseApplication.getInstance(), "branch_share", params);
                }
            }
        });

        // Contest, paper, questionnaire and point-award taps all end in the expired toast, because
        // these items cannot be acted on from the history list.
        missionAdapter.setContestListener(new ExamContestListener() {
            @Override
            public void onRefresh() {
                showExpired();
            }

            @Override
            public void onExamContestLoaded(ExamContest examContest) {
                showExpired();
            }
        });


        missionAdapter.setPaperListener(new PaperListener() {
            @Override
            public void onReset() {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onRandomPaperUpdated(RandomPaper random) {

            }

            @Override
            public void onRandomPaperSelected(RandomPaper randomPaper) {
                showExpired();
            }

            @Override
            public void onPaperSelected(PaperObj paperObj) {
                showExpired();
            }
        });

        missionAdapter.setQuestionnaireListener(new QuestionnaireListener() {
            @Override
            public void onQuestionnaire(Questionnaire questionnaire) {
                showExpired();
            }
        });

        missionAdapter.setPointListener(new PointAwardListener() {
            @Override
            public void onPointAward(PointAward pointAward) {
                showExpired();
            }
        });

        // A limited-point item opens WebActivity without sharing, titled with the item's name;
        // items without a URL are ignored.
        missionAdapter.setLimitedPointListener(new LimitedPointListener() {
            @Override
            public void onLimitedPoint(LimitedPoint limitedPoint) {
                if (limitedPoint != null && !TextUtils.isEmpty(limitedPoint.getUrl())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("action_type", 6);
                    intent.putExtra("action_share", false);
                    intent.putExtra("action_title", limitedPoint.getName());
                    intent.putExtra("action_url", limitedPoint.getUrl());
                    startActivity(intent);
                }
            }
        });

        // A period of 0 means the experience has no ranking to load, so the expired toast is shown
        // instead; with any other period the contribution ranking is fetched.
        missionAdapter.setExperienceListener(new EventExperienceListener() {
            @Override
            public void onExperienceWithPoints(final EventExperience eventExperience, int points) {
                if (eventExperience.getPeriod() != 0) {
                    loadExperience(eventExperience);
                } else {
                    showExpired();
                }
            }

            @Override
            public void onExperience(final EventExperience eventExperience) {
                loadExperience(eventExperience);
            }
        });

        missionAdapter.setPaperHistoryListener(new PaperLoadListener() {
            @Override
            public void onPaperLoaded(PaperObj paperObj) {
                showExpired();
            }

            @Override
            public void onEmpty() {

            }
        });

        // A vote with status 1 that the user has not cast is treated as expired; every other vote
        // opens its web page with the vote attached as an extra.
        missionAdapter.setVoteListener(new VoteListener() {
            @Override
            public void onVote(Vote vote) {
                if (vote.getStatus() == 1 && !vote.isVoted()) {
                    showExpired();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VoteWebActivity.class);
                    intent.putExtra("vote", vote);
                    startActivity(intent);
                }
            }
        });


        // An audio task item opens its detail page in history mode with REQUEST_CB_DOWNLOAD; both
        // the audio and its parent task must be present.
        missionAdapter.putTask(new StudyEventAdapter.AudioTaskListener() {
            @Override
            public void onAudioSelected(StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audioBean, StudyEventAudioMissionJsonBean.DataBean taskBean) {
                if (audioBean != null && taskBean != null) {
                    AudioListDetailAct.startForResultWithHistory(HistoryMissionActivity.this, REQUEST_CB_DOWNLOAD, audioBean.getId(), audioBean.getName(), audioBean.getCreateTime(), taskBean.getTask().getId(), audioBean.getParts(), true);
                }
            }
        });

        titleText.setText("历史活动");
        leftButton.setOnClickListener(this);
        dismissText.setOnClickListener(this);
        selectTimeView.setOnClickListener(this);
        selectTypeView.setOnClickListener(this);
        leftYearsButton.setOnClickListener(this);
        rightYearsButton.setOnClickListener(this);
        // Only pull-to-refresh is enabled; the list has no paging.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(false);

        // Posting defers the call until the layout is attached, so the spinner appears once the
        // screen is shown.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("筛选");
        Drawable screenBtmDrawable = this.getResources().getDrawable(R.drawable.icon_history_select_screenbtn);
        screenBtmDrawable.setBounds(0, 0, screenBtmDrawable.getMinimumWidth(), screenBtmDrawable.getMinimumHeight());
        rightText.setCompoundDrawables(screenBtmDrawable, null, null, null);
        rightText.setCompoundDrawablePadding(10);
        // The filter panel toggles only while no refresh is running, because filterMissions works
        // on the loader's event list; during a refresh a toast asks the user to wait.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!swipeLayout.isRefreshing()) {
                    toggleSelectPanel();
                } else {
                    CommonUtil.showToast(v.getContext(), "请等待数据加载完成", 1000);
                }
            }
        });

        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        // Grid callback: marks the tapped cell as the only selected one, filters the list with
        // that cell's text, and records mode, position and year in selectedIndex and selectedYear.
        topSelectAdapter = new HistoryTopSelectAdapter();
        topSelectAdapter.setListener(new HistoryTopSelectViewHolder.OnSelectListener() {
            @Override
            public void onSelect(int postition) {
                // Guards against a position past the end of the current grid, for example 12 or
                // more while the 12-item month grid is showing.
                if (postition <= topSelectItems.size() - 1) {
                    for (int i = 0; i < topSelectItems.size(); i++) {
                        topSelectItems.get(i).setSelect(i == postition);
                    }
                    topSelectAdapter.notifyDataSetChanged();
                    filterMissions(topSelectItems.get(postition).getContent(), postition);
                }
                // Slot 0 becomes 0 in month mode and 1 in type mode. The year is kept only in
                // month mode, so buildMonthItems can tell whether the mark belongs to the year now
                // shown.
                selectedIndex[0] = isYearMode ? 0 : 1;
                selectedIndex[1] = postition;
                selectedYear = isYearMode ? yearText.getText().toString() : "";
            }
        });
        // Builds the month grid first and then fills the year text with the current year. At this
        // point selectedIndex is still -1, so no cell can be marked and the order of these two
        // calls does not matter.
        switchMode(true);
        changeYear(0);
    }


    @Override
    public void onRefresh() {
        // The events are reloaded only when the adapter's getDbHelper() size equals the loader's
        // event count; otherwise the spinner is simply stopped and nothing is loaded.
        if (missionAdapter.getDbHelper().size() == studyEventLoader.getStudyEvents().size()) {
            refreshData();
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Loads the contribution ranking of one experience event and opens ContributionRankActivity
     * with it; the call handle is kept in experienceCall so the loading dialog and onDestroy can
     * cancel it.
     */
    public void loadExperience(final EventExperience eventExperience) {
        // Without an id there is nothing to request, so no dialog is shown.
        if (eventExperience == null || TextUtils.isEmpty(eventExperience.getId())) {
            return;
        }
        // Request entity for a GET call. host returns the key string for the endpoint, and the
        // field marked @RestfulUrlPlaceHolder holds the experience id.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

            @RestfulUrlPlaceHolder
            String experienceId = eventExperience.getId();

            @Override
            public String host() {
                return "get_different_period_experience";
            }


            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        experienceCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                fragmentHelper.dismissLoading();
                String msg = jsonObject.optString("message");
                int code = jsonObject.optInt("code", -1);
                // A code of 0 means success. The "data" string is parsed by Gson into a list of
                // Contribution, which Gson builds as an ArrayList, so the cast for the intent
                // extra holds.
                if (code == 0) {
                    List<Contribution> list = VolleyManager.sGson.fromJson(jsonObject.optString("data"), new TypeToken<List<Contribution>>() {
                    }.getType());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ContributionRankActivity.class);
                    intent.putExtra("extra_list_contribution", (ArrayList<Contribution>) list);
                    intent.putExtra("extra_event_experience", eventExperience);
                    startActivityForResult(intent, 0);
                } else {
                    // A failure code shows the server's message, or the generic network-failure
                    // text when the message is empty.
                    if (TextUtils.isEmpty(msg))
                        msg = getString(R.string.main_net_fail);
                    CommonUtil.showToast(getActivity(), msg, 1000);
                }

            }

            @Override
            public void onError(NetworkError networkError) {

                fragmentHelper.dismissLoading();
                // Errors are told apart by class: a server error and a timeout each get their own
                // text, and any other error gets the connection-error text.
                if (networkError instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (networkError instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });

        // The dialog is shown after connect so it is given the call handle and can cancel the
        // request; both callbacks dismiss it.
        fragmentHelper.showLoading(requestTag, null, experienceCall);
    }

    /**
     * Shared 1000 ms toast saying the activity has expired, used by every item that cannot be
     * acted on from the history list.
     */
    private void showExpired() {
        CommonUtil.showToast(HistoryMissionActivity.this, "活动已过期", 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loading stops while the page is paused; the next pull starts a new load.
        studyEventLoader.cancel();
    }

    private void refreshData() {
        // Pending sync work is cancelled first, and then the loader reloads the events.
        SyncManager.getInstance().cancelPending();
        studyEventLoader.refresh(new StudyEventLoader.ErrorListener() {
            @Override
            public void onError2(final NetworkError error) {
                swipeLayout.setRefreshing(false);
                // A null error counts as success: the loader's events are then sorted, shown and
                // passed on for book info. Either way the spinner stops first.
                if (error != null) {
                    HistoryMissionActivity activity = HistoryMissionActivity.this;
                    if (error instanceof NetworkServerError) {
                        CommonUtil.showToast(activity, getString(R.string.main_net_server_err), 1000);
                    } else if (error instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(activity, getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(activity, getString(R.string.main_net_connect_err), 1000);
                    }
                } else {
                    ArrayList<StudyEvent> events = studyEventLoader.getStudyEvents();
                    sortAndShow(events);
                }
            }
        }, true);
    }

    /**
     * Sorts the events newest first and shows them, after starting the book-info request on the
     * same list.
     */
    private void sortAndShow(ArrayList<StudyEvent> events) {
        final long currentPoint = System.currentTimeMillis() / 1000;
        if (events.size() > 0) {
            // Every branch returns rhs minus lhs creation stamps, so type plays no part in the
            // order. For example, with stamps 100 and 200 the comparison of the 100 item with the
            // 200 item gives 100, which places the 200 item first.
            Collections.sort(events, new Comparator<StudyEvent>() {
                @Override
                public int compare(StudyEvent lhs, StudyEvent rhs) {
                    String typeLhs = lhs.getType(), typeRhs = rhs.getType();
                    long createStampLhs = lhs.getCreateStamp(), createStampRhs = rhs.getCreateStamp();
                    if (typeLhs.equals("tasks")) {
                        if (typeRhs.equals("tasks"))
                            return (int) (createStampRhs - createStampLhs);
                        else
                            return (int) (createStampRhs - createStampLhs);
                    } else {
                        if (typeRhs.equals("tasks"))
                            return (int) (createStampRhs - createStampLhs);
                        else
                            return (int) (createStampRhs - createStampLhs);
                    }
                }
            });
        }
        // The request is started before the adapter gets the list. Its response changes the same
        // BookObj instances and then notifies the adapter, so the new values reach the rows later.
        requestBookInfo(events);
        missionAdapter.setEvents(events);
        missionAdapter.notifyDataSetChanged();
    }


    /**
     * Sends the ids of all books in the mission events, with the user's company, to the
     * "books_info_url" endpoint. From the reply it sets each matching book's remaining-days count.
     */
    public void requestBookInfo(final ArrayList<StudyEvent> events) {
        User user = UserManager.getInstance().getUser();
        // Without a user or a company the request is skipped, and the books keep the values they
        // arrived with.
        if (events == null || user == null || TextUtils.isEmpty(user.getCompany())) {
            return;
        }
        // Any previous book request still in flight is cancelled, so only the latest response
        // changes the books.
        if (booksCall != null && !booksCall.isCanceled()) {
            booksCall.cancel();
        }
        try {
            JSONObject params = new JSONObject();
            JSONArray books = new JSONArray();
            // Only MissionRecord events carry books. A book shared by two missions is sent twice.
            for (StudyEvent event : events) {
                if (event.getObject() instanceof MissionRecord) {
                    MissionRecord mission = (MissionRecord) event.getObject();
                    ArrayList<BookObj> bookList = mission.getTaskInfo().getBooks();
                    for (BookObj book : bookList) {
                        books.put(book.getId());
                        // The local BookMission row is keyed by mission id plus book id. If its
                        // progress is ahead of the book's progress, the book is flagged to show
                        // the recommit button.
                        String key = SyncManager.buildKey(mission.getId(), book.getId());
                        BookMission bm = getBookMissionHelper().load(key);
                        if (bm != null && bm.getProcess() > book.getProcess()) {
                            book.setShowRecommitBtn(true);
                        }
                    }
                }
            }
            params.put("books", books);
            params.put("company", user.getCompany());
            // JSON body entity: the params object built above is the request body, sent as a JSON
            // object.
            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {


                JSONObject jsonObject = params;


                @Override
                public String host() {
                    return "books_info_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }
            };
            // The handle is kept so that a later call and onDestroy can cancel this request.
            booksCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    fragmentHelper.dismissLoading();
                    int code = response.optInt("code", -1);
                    if (code == 0) {
                        JSONArray data = response.optJSONArray("data");
                        // An empty or missing data array leaves the books untouched and skips the
                        // notify.
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject book = data.optJSONObject(i);
                                if (book != null) {
                                    try {
                                        String id = book.optString("book", "");
                                        if (TextUtils.isEmpty(id)) {
                                            continue;
                                        }
                                        // A missing referencedStatus counts as referenced. An
                                        // unreferenced book gets 0 remaining days; a referenced
                                        // one gets the server's lastDaysCount, or -1 when that
                                        // field is absent.
                                        boolean referenced = book.optBoolean("referencedStatus", true);
                                        boolean remove = !referenced;
                                        for (StudyEvent event : events) {
                                            if (event.getObject() instanceof MissionRecord) {
                                                MissionRecord mission = (MissionRecord) event.getObject();
                                                List<BookObj> bookList = mission.getTaskInfo().getBooks();
                                                for (BookObj item : bookList) {
                                                    if (id.equals(item.getId())) {
                                                        if (remove) {
                                                            item.setLastDaysCount(0);
                                                        } else {
                                                            item.setLastDaysCount(book.optInt("lastDaysCount", -1));
                                                        }
                                                        // Each mission is searched only up to its first book
                                                        // with this id, but every event is still visited, so
                                                        // the same book in several missions is updated in
                                                        // all of them.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                            // One notify after the whole array has been applied.
                            missionAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // On failure the books keep their current values; only the loading dialog is
                // dismissed.
                @Override
                public void onError(NetworkError networkError) {
                    fragmentHelper.dismissLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the BookMission database helper on first use and reuses it after that.
     */
    private BookMissionOpenHelper getBookMissionHelper() {
        if (bookMissionHelper == null) {
            bookMissionHelper = new BookMissionOpenHelper();
        }
        return bookMissionHelper;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The year arrows change the year before rebuilding the month grid, so buildMonthItems
            // compares the stored selection with the new year. A month tapped in one year loses
            // its mark in another year and gets it back on return.
            case R.id.iv_leftyears:
                changeYear(1);
                switchMode(true);
                break;
            case R.id.iv_rightyears:
                changeYear(2);
                switchMode(true);
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.dismiss_txt:
                toggleSelectPanel();
                break;
            case R.id.top_select_time:
                switchMode(true);
                break;
            case R.id.top_select_type:
                switchMode(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The executor is shut down only when it is an ExecutorService, which the one made in
        // initHelpers is.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
            task = null;
        }
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        // Pauses every FileDownloader task and unbinds its service, then releases the reader
        // helper.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        if (fbReaderHelper != null) {
            fbReaderHelper.release();
            fbReaderHelper = null;
        }

        // The experience and book requests are cancelled here, so their callbacks do not touch the
        // page after the activity is gone.
        if (experienceCall != null && !experienceCall.isCanceled()) {
            experienceCall.cancel();
        }
        if (booksCall != null && !booksCall.isCanceled()) {
            booksCall.cancel();
        }

    }

    /**
     * Shows or hides the filter panel with a slide animation, using its current visibility to
     * decide. The dismiss text is visible only while the panel is open.
     */
    private void toggleSelectPanel() {
        boolean showing = missionContainer.getVisibility() == View.VISIBLE;
        missionContainer.setVisibility(showing ? View.GONE : View.VISIBLE);
        missionContainer.startAnimation(showing ? slideOutAnim : slideInAnim);
        dismissText.setVisibility(showing ? View.GONE : View.VISIBLE);
    }

    /**
     * True while the month grid is shown and false for the type grid. It decides how
     * filterMissions reads the tapped item and which mode onSelect records.
     */
    private boolean isYearMode = true;
    /**
     * Backing list for the grid adapter. It is cleared and refilled in place, so onSelect always
     * indexes the grid that is showing.
     */
    private List<HistoryTopSelectBean> topSelectItems = new ArrayList<>();

    /**
     * Switches the filter panel between month mode and type mode. It shows the year row only in
     * month mode, sets the red text and underline on the active tab, and rebuilds the grid items.
     */
    private void switchMode(boolean isYearMode) {
        if (this.isYearMode != isYearMode) {
            this.isYearMode = isYearMode;
        }
        timeLayout.setVisibility(isYearMode ? View.VISIBLE : View.GONE);
        selectTimeView.setTextColor(getResources().getColor(isYearMode ? R.color.new_login_text_red : R.color.txt_gray));
        selectTypeView.setTextColor(getResources().getColor(isYearMode ? R.color.txt_gray : R.color.new_login_text_red));
        lineSelect1.setVisibility(isYearMode ? View.VISIBLE : View.INVISIBLE);
        lineSelect2.setVisibility(isYearMode ? View.INVISIBLE : View.VISIBLE);

        // The items are rebuilt on every call, so the selected marks are taken again from
        // selectedIndex and selectedYear.
        topSelectItems.clear();
        topSelectItems.addAll(isYearMode ? buildMonthItems() : buildTypeItems());
        topSelectAdapter.setItems(topSelectItems);

        // A new grid manager is made on each call: 4 columns lay out the 12 months in 3 rows, and
        // 3 columns lay out the 15 types in 5 rows.
        gridManager = new GridLayoutManager(this, isYearMode ? 4 : 3, GridLayoutManager.VERTICAL, false);
        topSelectRecycler.setLayoutManager(gridManager);
        topSelectRecycler.setAdapter(topSelectAdapter);
    }

    /**
     * Builds the twelve month cells. A cell is marked only when the last tap was in month mode at
     * this position and the year shown equals the year stored with that tap.
     */
    private List<HistoryTopSelectBean> buildMonthItems() {
        String[] months = new String[]{"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
        List<HistoryTopSelectBean> list = new ArrayList<>();
        for (int i = 0; i < months.length; i++) {
            boolean selected = (selectedIndex[0] == 0 && selectedIndex[1] == i) && (selectedYear.equals(yearText.getText().toString()));
            HistoryTopSelectBean bean = new HistoryTopSelectBean(months[i], true, selected);
            list.add(bean);
        }
        return list;
    }

    /**
     * Type cell texts in grid order. filterMissions and typeToTag match on these exact strings, so
     * a renamed entry must be changed in those places as well.
     */
    private String[] typeNames = new String[]{"通读全文", "精读重点", "畅听全文", "收听章节", "学时积累", "好书推荐", "逐题练习", "套题巩固", "非限时竞赛", "限时竞赛", "在线征文", "问卷调查", "在线投票", "限时积分", "积分换礼"};

    /**
     * Builds the type cells, marking the one whose position matches the last type-mode tap. The
     * year plays no part here.
     */
    private List<HistoryTopSelectBean> buildTypeItems() {
        List<HistoryTopSelectBean> list = new ArrayList<>();
        for (int i = 0; i < typeNames.length; i++) {
            boolean selected = selectedIndex[0] == 1 && selectedIndex[1] == i;
            HistoryTopSelectBean bean = new HistoryTopSelectBean(typeNames[i], false, selected);
            list.add(bean);
        }
        return list;
    }

    /**
     * Sets the year text. Mode 1 steps one year back but not below 2016, mode 2 steps one year
     * forward but not past the current year, and any other mode shows the current year.
     */
    private void changeYear(int mode) {
        Calendar calendar = Calendar.getInstance();
        int min = 2016;
        int max = calendar.get(Calendar.YEAR);
        switch (mode) {
            default:
                yearText.setText(String.valueOf(max));
                break;
            case 1:
                String cur = yearText.getText().toString();
                // Parses the text shown now, which depends on changeYear(0) having filled it
                // during setup. At 2016, for example, a step back gives 2015, which is below the
                // minimum, so the text is left as it is.
                int y = Integer.valueOf(cur) - 1;
                if (y >= min)
                    yearText.setText(String.valueOf(y));
                break;
            case 2:
                cur = yearText.getText().toString();
                y = Integer.valueOf(cur) + 1;
                if (y <= max)
                    yearText.setText(String.valueOf(y));
                break;
        }
    }

    /**
     * Rebuilds the adapter's list from the loader's events. In month mode an event is kept when
     * its creation time falls in the shown year and the tapped month; in type mode it is kept when
     * its tag and its subtype match the tapped type.
     */
    private void filterMissions(String type, int index) {
        List<StudyEvent> events = studyEventLoader.getStudyEvents();
        List<StudyEvent> filterEvents = new ArrayList<>();
        if (isYearMode) {
            String year = yearText.getText().toString();
            // The month is zero-padded to two digits: index 2 gives "03" and index 10 gives "11".
            // With a year text Y, the kept events are those whose formatted time starts with
            // "Y-03".
            String month = index < 9 ? ("0" + (index + 1)) : ((index + 1) + "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = year + "-" + month;
            for (StudyEvent event : events) {
                // The creation stamp is in seconds, so it is multiplied by 1000 for Date and then
                // formatted in the device's default time zone.
                String createTime = simpleDateFormat.format(new Date(event.getCreateStamp() * 1000));
                if (createTime.startsWith(date)) {
                    filterEvents.add(event);
                }
            }
        } else {
            for (StudyEvent event : events) {
                // The event type must first equal the tag that typeToTag gives for the tapped
                // name. Book, audio and contest names then narrow further by subtype: book task
                // types 0, 1 and 2, non-book missions, audio task types 0 and 1, and contests with
                // or without a time limit.
                if (event.getType().equals(typeToTag(type))) {
                    if (type.equals("通读全文")) {
                        if (event.getObject() instanceof MissionRecord && ((MissionRecord) event.getObject()).getTaskInfo().getType() == MissionInfo.TYPE_BOOK_TASK && ((MissionRecord) event.getObject()).getTaskInfo().getTaskType() == 0) {
                            filterEvents.add(event);
                        }
                    } else if (type.equals("精读重点")) {
                        if (event.getObject() instanceof MissionRecord && ((MissionRecord) event.getObject()).getTaskInfo().getType() == MissionInfo.TYPE_BOOK_TASK && ((MissionRecord) event.getObject()).getTaskInfo().getTaskType() == 1) {
                            filterEvents.add(event);
                        }
                    } else if (type.equals("好书推荐")) {
                        if (event.getObject() instanceof MissionRecord && ((MissionRecord) event.getObject()).getTaskInfo().getType() == MissionInfo.TYPE_BOOK_TASK && ((MissionRecord) event.getObject()).getTaskInfo().getTaskType() == 2) {
                            filterEvents.add(event);
                        }
                    } else if (type.equals("学时积累")) {
                        if (event.getObject() instanceof MissionRecord && ((MissionRecord) event.getObject()).getTaskInfo().getType() != MissionInfo.TYPE_BOOK_TASK) {
                            filterEvents.add(event);
                        }
                    } else if (type.equals("畅听全文")) {
                        if (event.getObject() instanceof StudyEventAudioMissionJsonBean.DataBean && ((StudyEventAudioMissionJsonBean.DataBean) event.getObject()).getTask().getTaskType() == 0) {
                            filterEvents.add(event);
                        }
                    } else if (type.equals("收听章节")) {
                        if (event.getObject() instanceof StudyEventAudioMissionJsonBean.DataBean && ((StudyEventAudioMissionJsonBean.DataBean) event.getObject()).getTask().getTaskType() == 1) {
                            filterEvents.add(event);
                        }
                    } else if (type.equals("非限时竞赛")) {
                        if (event.getObject() instanceof ExamContest && ((ExamContest) event.getObject()).getTimeLimit() == 0) {
                            filterEvents.add(event);
                        }
                    } else if (type.equals("限时竞赛")) {
                        if (event.getObject() instanceof ExamContest && ((ExamContest) event.getObject()).getTimeLimit() > 0) {
                            filterEvents.add(event);
                        }
                    } else {
                        // Names without a subtype rule, such as "套题巩固" mapped to "exams", keep
                        // every event carrying that tag.
                        filterEvents.add(event);
                    }
                }
            }
        }
        missionAdapter.setEvents(filterEvents);
        missionAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a grid type name, or one of a few other labels, to the event type tag. All book, hour
     * and audio kinds share "tasks", and any unknown name falls back to "exams".
     */
    private String typeToTag(String itemTag) {
        switch (itemTag) {
            case "精读重点":
            case "通读全文":
            case "任务":
            case "好书推荐":
                return "tasks";
            case "学时积累":
            case "学时任务":
                return "tasks";
            case "畅听全文":
            case "收听章节":
            case "音频任务":
                return "tasks";
            case "套题巩固":
            case "单位测试":
                return "exams";
            case "逐题练习":
            case "练习":
                return "practices";
            case "在线投票":
            case "投票":
                return "vote";
            case "在线征文":
            case "学习心得":
                return "event_experience";
            case "问卷调查":
            case "问卷":
                return "questionnaires";
            case "积分换礼":
            case "积分兑换":
                return "points";
            case "限时竞赛":
            case "非限时竞赛":
            case "竞赛":
                return "contests";
            case "限时积分":
                return "limited_point";
            default:
                return "exams";
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
