/*
 * Shows the signed-in user's study events in a pull-to-refresh list and turns each tap on an item
 * into a network request, local database work or another activity. onViewCreated finds the views
 * and gives the StudyEventAdapter one listener per item kind. onRefresh reloads the list through
 * StudyEventLoader, while onResume and the submit button push local mission records through
 * SyncManager using one cached SyncCallback. Each request kind is kept in its own
 * Network.Cancelable field, so starting a new request cancels the previous one of that kind, and
 * onPause or onDestroyView cancel whatever is still running. Results from launched activities and
 * from two broadcast actions change adapter items in place and then call notifyDataSetChanged.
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
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.Contribution;
import com.ixletia.bean.EventExperience;
import com.ixletia.bean.ExamContest;
import com.ixletia.bean.LatelyRead;
import com.ixletia.bean.LimitedPoint;
import com.ixletia.bean.MissionRecord;
import com.ixletia.bean.PaperObj;
import com.ixletia.bean.PointAward;
import com.ixletia.bean.Questionnaire;
import com.ixletia.bean.StudyEvent;
import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.bean.Vote;
import com.ixletia.db.helper.AudioRecordOpenHelper;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.db.helper.ContestRecordOpenHelper;
import com.ixletia.db.helper.PaperAnswerOpenHelper;
import com.ixletia.db.helper.PaperQuestionOpenHelper;
import com.ixletia.db.helper.RandomPaperOpenHelper;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.remote.StudyEventLoader;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.service.NetBroadcastReceiver;
import com.ixletia.store.SyncManager;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.BaseDownloadAdapter;
import com.ixletia.ui.adapter.StudyEventAdapter;
import com.ixletia.ui.listener.BookListener;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.EventExperienceListener;
import com.ixletia.ui.listener.ExamContestListener;
import com.ixletia.ui.listener.LimitedPointListener;
import com.ixletia.ui.listener.MissionRecordListener;
import com.ixletia.ui.listener.PaperListener;
import com.ixletia.ui.listener.PaperLoadListener;
import com.ixletia.ui.listener.PointAwardListener;
import com.ixletia.ui.listener.QuestionnaireListener;
import com.ixletia.ui.listener.ValueTask;
import com.ixletia.ui.listener.VoteListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.LoadingDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.a.analytics.Analytics;

import greendao.robot.AudioRecord;
import greendao.robot.ContestRecord;
import greendao.robot.PaperAnswer;
import greendao.robot.PaperQuestion;
import greendao.robot.RandomPaper;
import greendao.robot.User;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.FBReaderHelper;
import utils.LoadingTask;

public class MissionFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    /**
     * Pull-to-refresh container. Its refreshing flag also decides whether onResume may start a
     * sync, so it must not stay true after a load is abandoned.
     */
    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    StudyEventAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Fetches the event list on refresh. Its getStudyEvents() is read only after the refresh
     * callback reports no error, and onPause cancels it.
     */
    StudyEventLoader missionLoader;
    Network.Cancelable pendingRequest;
    /**
     * Progress dialog for an upload sync (type 3). It is found again by uploadTag in the child
     * fragment manager, so a stale instance can be dismissed before a new one is shown.
     */
    LoadingDialogFragment uploadDialog;
    /**
     * Task returned by the latest syncRecords call, for either the resume sync or the upload.
     * onPause cancels it and sets it to null.
     */
    LoadingTask syncRequest;
    /**
     * Callback cached by getSyncListener. onPause and the upload dialog's cancel action set it to
     * null, and the next getSyncListener call then builds a fresh one.
     */
    SyncManager.SyncCallback syncListener;
    RandomPaperOpenHelper randomPaperDb;
    /**
     * Shows the loading dialog tied to a request tag and its Cancelable, and also shows the share
     * dialog. Every network callback in this class calls dismissLoading on it before doing
     * anything else.
     */
    DialogHelper requestTracker;
    PaperQuestionOpenHelper paperQuestionDb;
    PaperAnswerOpenHelper paperAnswerDb;
    /**
     * Pending paper-detail request. loadPaperDetail cancels it before starting a new one, and
     * onPause cancels it too.
     */
    Network.Cancelable paperDetailRequest;
    /**
     * Pending random-question request. requestRandomPaper replaces it and onPause cancels it.
     */
    Network.Cancelable randomPaperRequest;
    /**
     * Pending award-exchange POST. exchangePointAward replaces it and onPause cancels it.
     */
    Network.Cancelable awardExchangeRequest;
    /**
     * Created on first use by getFbReaderHelper. onDestroyView releases it and sets it to null, so
     * a recreated view gets a new helper.
     */
    FBReaderHelper fbReaderHelper;
    BookShelfOpenHelper bookShelfDb;
    RelativeLayout studyEventLayout;
    LinearLayout noNetworkLayout;
    ImageView refreshTryButton;
    /**
     * Background job that builds or deletes a random paper. A new openRandomPaper call cancels the
     * running one, and onPause cancels it as well.
     */
    LoadingTask paperLoadTask;
    /**
     * Created by getExecutor as a single-thread executor. It runs the paper and study-event tasks
     * one after another, and onDestroy shuts it down.
     */
    Executor executor;
    ContestRecordOpenHelper contestRecordDb;
    Network.Cancelable contestRequest;
    EditDialogFragment contestDialog;
    /**
     * Login state read once in onViewCreated. onHiddenChanged re-checks the network only when this
     * value is 5.
     */
    int accountState;
    RedDotOpenHelper redDotDb;
    /**
     * Job that updates red-dot state for the events. updateStudyEvents replaces it and onPause
     * cancels it.
     */
    LoadingTask studyEventLoadTask;

    /**
     * Public no-argument constructor, which the framework needs so it can recreate the fragment
     * from saved state.
     */
    public MissionFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.page_mission, container, false);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Used by hasUploadableTask to reach the adapter's event list.
     */
    public StudyEventAdapter getAdapter() {
        return adapter;
    }

    /**
     * Submit button. Its clicks reach the iv_submit case of onClick, which starts an upload
     * limited by the five-minute rule.
     */
    ImageView submitButton;

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The loader, dialog helper and adapter are created anew each time the view is created, so
        // they never outlive a previous view.
        missionLoader = new StudyEventLoader(getContext());
        requestTracker = new DialogHelper(getFragmentManager());
        submitButton = (ImageView) rootView.findViewById(R.id.iv_submit);
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        studyEventLayout = (RelativeLayout) rootView.findViewById(R.id.rl_study_event);
        noNetworkLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_network);
        refreshTryButton = (ImageView) rootView.findViewById(R.id.iv_refresh_try);
        // The retry button and the submit button both send clicks to onClick, which tells them
        // apart by view id.
        refreshTryButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new StudyEventAdapter();
        adapter.setHistorical(false);
        recyclerView.setAdapter(adapter);

        submitButton.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Only pull-down refresh is enabled; each refresh replaces the whole list rather than
        // appending a page.
        swipeLayout.setLoadMoreEnabled(false);
        // Posting delays the call until onViewCreated has returned. With this fragment registered
        // as the refresh listener just above, this posted call is the only place the first load is
        // started.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        // The layout visibility set by these login-state branches is overwritten by the network
        // check below, which sets both layouts in every case. For example, state 1 with no MOBILE
        // or WIFI connection ends with the no-network layout shown.
        accountState = UserManager.getInstance().getLoginState();
        if (UserManager.getInstance().getLoginState() == 1) {
            studyEventLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
        }else if(UserManager.getInstance().getLoginState() == 5){
            studyEventLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);


        }

        // Only MOBILE and WIFI count as connected here; any other value of lastNetType shows the
        // no-network layout.
        if (NetBroadcastReceiver.lastNetType != NetBroadcastReceiver.NET_TYPE.MOBILE &&
                NetBroadcastReceiver.lastNetType != NetBroadcastReceiver.NET_TYPE.WIFI) {
            studyEventLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            studyEventLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
        }
        // Tapping a mission record opens the list of users recommended for that task's book,
        // fetched by loadRecommendBooks.
        adapter.setTaskListener(new MissionRecordListener() {
            @Override
            public void onMissionRecord(MissionRecord missionRecord) {
                loadRecommendBooks(missionRecord);
            }
        });



        // Opens the audio list with request code 15001. onActivityResult matches that code and
        // recomputes progress for the returned columnId. Nothing happens unless both the audio and
        // its mission are non-null.
        adapter.putTask(new StudyEventAdapter.AudioTaskListener() {
            @Override
            public void onAudioSelected(StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audioModule, StudyEventAudioMissionJsonBean.DataBean dataBean) {
                if (audioModule != null && dataBean != null) {
                    AudioListDetailAct
                            .startForResult(getActivity(),
                                    15001,
                                    audioModule.getId(),
                                    audioModule.getName(),
                                    audioModule.getCreateTime(),
                                    dataBean.getTask().getId(),
                                    audioModule.getParts());
                }
            }

        });


        adapter.setDownloadTaskListener(new BaseDownloadAdapter.OnDownloadTaskListener() {
            @Override
            public void onAudioSelected(StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audio) {
                if (audio != null) {
                    // Sharing needs requestTracker, and the analytics map reads
                    // getUser().getUid(), so a signed-in user is expected here.
                    if (requestTracker != null) {
                        ChatMsg.ShareMsg shareMsg = new ChatMsg.ShareMsg();
                        shareMsg.setMaterial(audio);
                        requestTracker.showShareDialog(shareMsg);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("name", audio.getName());
                        map.put("iid", audio.getId());
                        map.put("type", audio.getType());
                        map.put("uid", UserManager.getInstance().getUser().getUid());
                        Analytics.trackEvent(BaseApplication.getInstance(), "branch_share", map);
                    }
                }
            }

            // Called when a download finishes; the red dot may now be cleared if no unread items
            // remain.
            @Override
            public void onFinish() {
               refreshRedDot();
            }
        });

        adapter.setBookListener(new BookListener() {
            @Override
            public void onBookSelected(BookObj book) {
                if (book != null && requestTracker != null) {
                    ChatMsg.ShareMsg shareMsg = new ChatMsg.ShareMsg();
                    shareMsg.setMaterial(book);
                    requestTracker.showShareDialog(shareMsg);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", book.getName());
                    map.put("iid", book.getId());
                    map.put("type", book.getType());
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(BaseApplication.getInstance(), "branch_share", map);
                }
            }

            @Override
            public void onBookMission(BookObj book, MissionRecord missionRecord) {
                // A second tap in quick succession is dropped, so the book cannot be opened twice.
                if (CommonUtil.isFastRepeatClick()) {
                    return;
                }
                if (book != null && !TextUtils.isEmpty(book.getId())) {
                    // The book is saved to the shelf and the mission id is stored in
                    // FBReaderApp.curTaskId before the reader opens, so the reader starts with
                    // both in place.
                    getBookShelfDb().insertOrReplace(book);
                    FBReaderApp.curTaskId = missionRecord.getId();
                    getFbReaderHelper().openBook(getActivity(), book.getId(), 100006);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("book_name", book.getName());
                    map.put("book_iid", book.getId());
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(BaseApplication.getInstance(), "book_visit", map);
                }
            }

            @Override
            public void onReset() {
                refreshRedDot();
            }
        });

        // A paper that already has questions opens at once; otherwise loadPaperDetail fetches them
        // first. Type 1 picks the paper_detail_url host and, in openPaper, decides between
        // startActivity and startActivityForResult.
        adapter.setPaperListener(new PaperListener() {
            @Override
            public void onPaperSelected(PaperObj paperObj) {
                if (paperObj != null) {
                    if (paperObj.getQuestions() != null && paperObj.getQuestions().size() > 0) {
                        openPaper(paperObj, 1);
                    } else {
                        loadPaperDetail(paperObj, 1);
                    }
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", paperObj.getTitle());
                    map.put("iid", paperObj.getId());
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(MissionFragment.this.getContext(), "test_visit", map);
                }
            }

            // Type 1 builds the paper from locally stored questions and opens it.
            @Override
            public void onRandomPaperSelected(RandomPaper paper) {
                openRandomPaper(paper, 1);
            }

            // Type 0 deletes the random paper with its questions and answers, then reloads the
            // random paper list.
            @Override
            public void onRandomPaperUpdated(RandomPaper paper) {
                openRandomPaper(paper, 0);
            }

            // Asks the server for a fresh set of random questions, which requestRandomPaper stores
            // as a new random paper.
            @Override
            public void onReset() {
                requestRandomPaper();
            }

            @Override
            public void onRefresh() {
                refreshRedDot();
            }
        });

        // When a local contest record already exists, the questions load straight away; otherwise
        // a confirmation dialog must be accepted first.
        adapter.setContestListener(new ExamContestListener() {
            @Override
            public void onExamContestLoaded(ExamContest examContest) {
                if (getContestRecordDb().checkRecordExists(examContest)) {
                    loadContestQuestions(examContest);
                } else {
                    showContestDialog(examContest);
                }
            }

            @Override
            public void onRefresh() {
                refreshRedDot();
            }
        });

        // Opening a questionnaire needs both a uid and a company on the user. The web page is
        // started with request code 12003, which onActivityResult answers by starting a refresh
        // whatever the result code.
        adapter.setQuestionnaireListener(new QuestionnaireListener() {
            @Override
            public void onQuestionnaire(Questionnaire questionnaire) {
                User user = UserManager.getInstance().getUser();
                if (user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getCompany())) {
                    return;
                }
                if (questionnaire != null && !TextUtils.isEmpty(questionnaire.getId())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("action_type", 4);
                    intent.putExtra("action_title", questionnaire.getTitle());
                    intent.putExtra("action_share", false);
                    // Starting from the configured page template, the company, uid and qnID
                    // placeholders are filled one after another, each call taking the previous
                    // call's output.
                    String url = UrlPlaceHolderBuilder.build(UrlConfiguration.getElementByName("get_questionnaire_page_url"), "company", user.getCompany());
                    url = UrlPlaceHolderBuilder.build(url, "uid", user.getUid());
                    url = UrlPlaceHolderBuilder.build(url, "qnID", questionnaire.getId());
                    intent.putExtra("action_url", url);
                    startActivityForResult(intent, 12003);
                }

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", questionnaire.getTitle());
                map.put("iid", questionnaire.getId());
                map.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(MissionFragment.this.getContext(), "questionnarie_visit", map);
            }
        });

        adapter.setPointListener(new PointAwardListener() {
            @Override
            public void onPointAward(PointAward award) {
                exchangePointAward(award);
            }
        });

        // Opens the limited-point page with action type 6 and no result, so this list is not
        // refreshed when that page closes.
        adapter.setLimitedPointListener(new LimitedPointListener() {
            @Override
            public void onLimitedPoint(LimitedPoint limitedPoint) {
                if (limitedPoint == null || TextUtils.isEmpty(limitedPoint.getUrl())) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebActivity.class);
                intent.putExtra("action_type", 6);
                intent.putExtra("action_share", false);
                intent.putExtra("action_title", limitedPoint.getName());
                intent.putExtra("action_url", limitedPoint.getUrl());
                startActivity(intent);
            }
        });

        // pointsTotal 999 opens the experience details, but only for a non-null experience. 1000
        // and 1001 load the contribution rank. Any other value does nothing.
        adapter.setExperienceListener(new EventExperienceListener() {
            @Override
            public void onExperienceWithPoints(EventExperience eventExperience, int pointsTotal) {
                if (pointsTotal == 999) {
                    if (eventExperience == null) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), EventExperienceActivity.class);
                    intent.putExtra("tag_extra_experience", eventExperience);
                    startActivity(intent);
                } else if (pointsTotal == 1000 || pointsTotal == 1001) {
                    loadExperienceRank(eventExperience);
                }
            }

            @Override
            public void onExperience(EventExperience eventExperience) {
                loadExperienceRank(eventExperience);
            }
        });

        // No activity result is read for votes; this list learns of a vote change only through the
        // vote broadcast handled by netReceiver.
        adapter.setVoteListener(new VoteListener() {
            @Override
            public void onVote(Vote vote) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), VoteWebActivity.class);
                intent.putExtra("vote", vote);
                startActivity(intent);
            }
        });
        // History papers use type 2. loadPaperDetail then uses the practice host, and openPaper
        // always waits for a result.
        adapter.setPaperHistoryListener(new PaperLoadListener() {
            @Override
            public void onPaperLoaded(PaperObj paperObj) {
                if (paperObj != null) {
                    if (paperObj.getQuestions() != null && paperObj.getQuestions().size() > 0) {
                        openPaper(paperObj, 2);
                    } else {
                        loadPaperDetail(paperObj, 2);
                    }
                }
            }

            @Override
            public void onEmpty() {
            refreshRedDot();
            }
        });
        // Registered here, on the view's creation, and unregistered in onDestroy.
        registerGobalListener();

    }

    /**
     * Does nothing before the view exists, when recyclerView is still null.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Fetches the users linked to the mission's task and opens LatelyReadActivity with them.
     * Records without an id are ignored, and an earlier recommend request still pending is
     * cancelled first.
     */
    public void loadRecommendBooks(final MissionRecord missionRecord) {

        if (missionRecord == null || TextUtils.isEmpty(missionRecord.getId())) {
            return;
        }
        if (recommendRequest != null && !recommendRequest.isCanceled()) {
            recommendRequest.cancel();
        }

        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            // The task id comes from the record's task info, not from the record id checked above.
            @RestfulUrlPlaceHolder
            String task = missionRecord.getTaskInfo().getId();

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                // host() returns a key name, like the names passed to
                // UrlConfiguration.getElementByName elsewhere in this class, rather than a full
                // URL.
                return "get_book_recommend_users_url";
            }
        };
        recommendRequest = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                requestTracker.dismissLoading();

                // The server reply carries code, message and data. Code 0 means success. A missing
                // code reads as -1, so a reply without one takes the failure branch.
                String message = response.optString("message");
                int code = response.optInt("code", -1);

                if (code == 0) {
                    // The data field is read as text and parsed into a list with the shared Gson
                    // instance from VolleyManager.
                    List<LatelyRead> latelyReads = VolleyManager.sGson.fromJson(response.optString("data"), new TypeToken<List<LatelyRead>>() {
                    }.getType());
                    Intent intent = new Intent();
                    intent.setClass(MissionFragment.this.getActivity(), LatelyReadActivity.class);
                    intent.putExtra("extra_lately_read", (ArrayList) latelyReads);
                    startActivityForResult(intent, 0);
                } else {
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.main_net_fail);
                    }
                    CommonUtil.showToast(MissionFragment.this.getActivity(), message, 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                requestTracker.dismissLoading();

                // Transport errors are sorted by class: server error, timeout, and anything else
                // as a connection error. The other request callbacks in this class use the same
                // mapping.
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(MissionFragment.this.getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(MissionFragment.this.getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(MissionFragment.this.getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        // The loading dialog is shown after connect returns, so it holds the Cancelable of this
        // very request under recommendTag.
        requestTracker.showLoading(recommendTag, null, recommendRequest);
    }


    /**
     * Fetches the contribution list for an event experience and opens ContributionRankActivity
     * with that list and the experience. Experiences without an id are ignored.
     */
    public void loadExperienceRank(final EventExperience eventExperience) {
        if (eventExperience == null || TextUtils.isEmpty(eventExperience.getId())) {
            return;
        }

        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String experienceId = eventExperience.getId();

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_different_period_experience";
            }
        };
        experienceRequest = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                requestTracker.dismissLoading();

                String message = response.optString("message");
                int code = response.optInt("code", -1);

                if (code == 0) {
                    List<Contribution> contributions = VolleyManager.sGson.fromJson(response.optString("data"), new TypeToken<List<Contribution>>() {
                    }.getType());
                    Intent intent = new Intent();
                    intent.setClass(MissionFragment.this.getActivity(), ContributionRankActivity.class);
                    intent.putExtra("extra_list_contribution", (ArrayList) contributions);
                    // The experience object goes along with the list, so the rank screen has both
                    // the ranking and the event it belongs to.
                    intent.putExtra("extra_event_experience", eventExperience);
                    startActivityForResult(intent, 0);
                } else {
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.main_net_fail);
                    }
                    CommonUtil.showToast(MissionFragment.this.getActivity(), message, 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                requestTracker.dismissLoading();

                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(MissionFragment.this.getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(MissionFragment.this.getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(MissionFragment.this.getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        requestTracker.showLoading(contributionTag, null, experienceRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Because && binds tighter than ||, this reads as (parent visible) or (no parent). A
        // hidden parent therefore blocks the sync, and a top-level fragment passes this test.
        if (getParentFragment() != null && getParentFragment().isVisible()
                || getParentFragment() == null) {
            if (isVisible()) {
                // No sync runs while a refresh is in progress. Type 2 is the value the callback
                // handles by calling notifyDataSetChanged on failure or finish.
                if (!swipeLayout.isRefreshing()) {
                    syncRequest = SyncManager.getInstance().syncRecords(getSyncListener(), getMissionRecords(), 2);
                }
            }
        }
    }

    /**
     * Stops all background tasks, requests, the loader and any sync tied to this screen, so no
     * callback from them reaches a paused fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (paperLoadTask != null && !paperLoadTask.isCancelled()) {
            paperLoadTask.cancel(true);
            paperLoadTask = null;
        }

        if (studyEventLoadTask != null && !studyEventLoadTask.isCancelled()) {
            studyEventLoadTask.cancel(true);
            studyEventLoadTask = null;
        }

        requestTracker.dismissLoading();
        if (contestRequest != null && !contestRequest.isCanceled()) {
            contestRequest.cancel();
        }
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
        if (paperDetailRequest != null && !paperDetailRequest.isCanceled()) {
            paperDetailRequest.cancel();
        }
        if (randomPaperRequest != null && !randomPaperRequest.isCanceled()) {
            randomPaperRequest.cancel();
        }
        if (awardExchangeRequest != null && !awardExchangeRequest.isCanceled()) {
            awardExchangeRequest.cancel();
        }


        missionLoader.cancel();
        // Clearing the cached callback only drops this fragment's reference; the next
        // getSyncListener call creates a new callback.
        syncListener = null;
        if (syncRequest != null && !syncRequest.isCancelled()) {
            syncRequest.cancel(true);
            syncRequest = null;
        }
        // Turns the spinner off after its load was cancelled. Left on, it would also stop onResume
        // from starting the next sync.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterGobalListener();
        // shutdown lets queued tasks finish but accepts no new ones.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pauses every running download of the FileDownloader instance, so nothing keeps
        // downloading for a view that is gone.
        com.liulishuo.filedownloader.FileDownloader.getImpl().pauseAll();
        if (requestTracker != null) {
            requestTracker.dismissLoading();
        }
        if (fbReaderHelper != null) {
            fbReaderHelper.release();
            fbReaderHelper = null;
        }
        // The rank and recommend requests are cancelled here rather than in onPause, so they can
        // still finish while the fragment is only paused.
        if (experienceRequest != null && !experienceRequest.isCanceled()) {
            experienceRequest.cancel();
        }

        if (recommendRequest != null && !recommendRequest.isCanceled()) {
            recommendRequest.cancel();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Acts only when the login state read in onViewCreated was 5 and the fragment is being
        // shown again.
        if (accountState == 5 && !hidden) {
            if (CommonUtil.isNetworkAvailable(getActivity())) {
                // The system reports a network but lastNetType is neither MOBILE nor WIFI: the
                // method returns and both layouts stay as they are. With MOBILE or WIFI the list
                // is shown and reloaded.
                if (NetBroadcastReceiver.lastNetType != NetBroadcastReceiver.NET_TYPE.MOBILE &&
                        NetBroadcastReceiver.lastNetType != NetBroadcastReceiver.NET_TYPE.WIFI) {
                    return;
                } else {
                    noNetworkLayout.setVisibility(View.GONE);
                    studyEventLayout.setVisibility(View.VISIBLE);
                    onRefresh();
                }
            } else {
                noNetworkLayout.setVisibility(View.VISIBLE);
                studyEventLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Only NONE counts as offline here, unlike onViewCreated where any type other than MOBILE
        // and WIFI does.
        if (NetBroadcastReceiver.lastNetType == NetBroadcastReceiver.NET_TYPE.NONE) {
            swipeLayout.setRefreshing(false);
            studyEventLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            // Pending SyncManager work is cancelled before the loader starts replacing the list.
            SyncManager.getInstance().cancelPending();
            // onError2 reports both outcomes: a null error means the refresh succeeded.
            missionLoader.refresh(new StudyEventLoader.ErrorListener() {
                @Override
                public void onError2(NetworkError error) {
                    swipeLayout.setRefreshing(false);
                    if (error != null) {
                        FragmentActivity activity = null;
                        // The callback may arrive after the fragment is detached. getString would
                        // throw in that case, so messages are shown only while an activity is
                        // attached.
                        if ((activity = getActivity()) != null && isAdded()) {
                            if (error instanceof NetworkServerError) {
                                CommonUtil.showToast(activity, getString(R.string.main_net_server_err), 1000);
                            } else if (error instanceof NetworkTimeoutError) {
                                CommonUtil.showToast(activity, getString(R.string.main_net_timeout), 1000);
                            } else {
                                CommonUtil.showToast(activity, getString(R.string.main_net_connect_err), 1000);
                            }
                        }
                        // On error the old events stay. Random papers are reloaded from the local
                        // database either way, because they come only from local storage.
                        adapter.setRandomPapers(getRandomPaperDb().loadAll());
                        adapter.notifyDataSetChanged();
                    } else {
                        // On success the adapter takes the loader's event list, and the hosting
                        // MainFrameActivity, if still running, is told to update its red dot.
                        adapter.setEvents(missionLoader.getStudyEvents());
                        adapter.setRandomPapers(getRandomPaperDb().loadAll());
                        adapter.notifyDataSetChanged();
                        FragmentActivity activity = getActivity();
                        if (activity != null && !activity.isFinishing() && activity instanceof MainFrameActivity) {
                            ((MainFrameActivity) activity).updateRedDot(false);
                        }
                    }
                }
            }, false);

        }

    }

    /**
     * Clears the study red dot only once the adapter reports no unread items. Every item-finish
     * and reset callback above calls this.
     */
    private void refreshRedDot() {
        if (adapter != null && !adapter.hasUnreadItems()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainFrameActivity) {
                ((MainFrameActivity) activity).clearStudyManageRedDot();
            }
        }
    }

    /**
     * Created on first use, because it needs the fragment manager, and dropped in onDestroyView.
     */
    private FBReaderHelper getFbReaderHelper() {
        if (fbReaderHelper == null) {
            fbReaderHelper = new FBReaderHelper(getFragmentManager());
        }
        return fbReaderHelper;
    }

    private BookShelfOpenHelper getBookShelfDb() {
        if (bookShelfDb == null) {
            bookShelfDb = new BookShelfOpenHelper();
        }
        return bookShelfDb;
    }

    /**
     * Returns the MissionRecord objects from events of type "tasks". Example: a list [tasks with a
     * MissionRecord, exams with a PaperObj, tasks with null] gives one record. The result is empty
     * when none match and null when there is no adapter.
     */
    private ArrayList<MissionRecord> getMissionRecords() {
        if (adapter != null) {
            List<StudyEvent> events = adapter.getDbHelper();
            ArrayList<MissionRecord> missionRecords = new ArrayList<MissionRecord>();
            for (StudyEvent e : events) {
                if (e != null && "tasks".equals(e.getType())) {
                    Object object = e.getObject();
                    if (object != null && object instanceof MissionRecord) {
                        missionRecords.add((MissionRecord) object);
                    }
                }
            }
            return missionRecords;
        }
        return null;
    }

    /**
     * One callback serves both sync kinds. Type 3 comes from uploadMissions and drives the upload
     * dialog and toasts. Type 2 comes from onResume and only redraws the list.
     */
    private SyncManager.SyncCallback getSyncListener() {
        if (syncListener == null) {
            syncListener = new SyncManager.SyncCallback() {
                @Override
                public void onStart(int type) {
                    switch (type) {
                        case 3:
                            // A dialog left from an earlier upload is dismissed before a new one
                            // is shown, so at most one upload dialog carries uploadTag.
                            uploadDialog = (LoadingDialogFragment) getChildFragmentManager().findFragmentByTag(uploadTag);
                            if (uploadDialog != null) {
                                uploadDialog.dismissAllowingStateLoss();
                            }
                            uploadDialog = LoadingDialogFragment.newInstance(getString(R.string.main_mission_upload));
                            uploadDialog.setCancelable(true);
                            // Cancelling the dialog only drops the cached callback; the next
                            // upload builds a new one.
                            uploadDialog.setCancelListener(new ValueTask<Void>(null) {
                                @Override
                                public void run() {
                                    syncListener = null;
                                }
                            });
                            uploadDialog.show(getChildFragmentManager(), uploadTag);
                            break;
                    }
                }

                @Override
                public void onSuccess(int type, String message) {
                    switch (type) {
                        case 3:
                            // The upload time is saved on success, failure and finish alike, so
                            // any upload attempt that reports back starts the five-minute wait
                            // checked in uploadMissions.
                            UserPreferences.setMissionUploadTime(getContext(), System.currentTimeMillis());
                            if (uploadDialog != null) {
                                uploadDialog.dismissAllowingStateLoss();
                            }
                            CommonUtil.showToast(getActivity(), message, 1000);
                            break;
                    }
                }

                @Override
                public void onFailure(int type, String message) {
                    switch (type) {
                        case 2:
                            adapter.notifyDataSetChanged();
                            break;
                        case 3:
                            // The application context is used here, so the time is saved even if
                            // the fragment has lost its context.
                            UserPreferences.setMissionUploadTime(BaseApplication.getInstance(), System.currentTimeMillis());

                            if (uploadDialog != null) {
                                uploadDialog.dismissAllowingStateLoss();
                            }
                            // The tip is shown only once per submit click
                            if (!TextUtils.isEmpty(message) && !uploadTipShown) {
                                CommonUtil.showToast(getActivity(), message, 1000);
                                uploadTipShown = true;
                            }
                            break;
                    }
                }

                @Override
                public void onFinish(int type) {
                    switch (type) {
                        // Type 2, the resume sync, only redraws the list when it finishes.
                        case 2:
                            adapter.notifyDataSetChanged();
                            break;
                        case 3:
                            // Type 3 saves the upload time again and redraws, so any mission state
                            // changed by the upload becomes visible.
                            UserPreferences.setMissionUploadTime(getContext(), System.currentTimeMillis());
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }

            };
        }
        return syncListener;
    }


    /**
     * Tag under which the upload dialog is added to the child fragment manager and found again.
     */
    final String uploadTag = "tag_upload";
    /**
     * Set by the first failure message of an upload and cleared by onClick on each submit, so only
     * one failure toast appears per click.
     */
    private boolean uploadTipShown;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_submit:
                // A fast repeated tap is ignored before any upload or analytics work.
                if (CommonUtil.isFastRepeatClick()) {
                    return;
                }
                uploadMissions();
                uploadTipShown = false;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(v.getContext(), "submit_click", map);
                break;
            case R.id.iv_refresh_try:
                // Retry needs both the system connectivity check and a lastNetType other than
                // NONE.
                if (!CommonUtil.isNetworkAvailable(getActivity())) {
                    return;
                }
                if (NetBroadcastReceiver.lastNetType == NetBroadcastReceiver.NET_TYPE.NONE) {
                    return;
                }
                noNetworkLayout.setVisibility(View.GONE);
                studyEventLayout.setVisibility(View.VISIBLE);
                String lastId = UserPreferences.getLastUserId(getActivity(), null);
                String userPreUser = UserPreferences.getPersonalizationUser(getActivity(), null);
                String userPrePwd = UserPreferences.getPersonalizationPwd(getActivity(), null);
                // Login is redone with the stored personalization credentials only when a last
                // user id and both stored values exist; the refresh runs either way.
                if (!TextUtils.isEmpty(lastId) && !TextUtils.isEmpty(userPreUser) && !TextUtils.isEmpty(userPrePwd)) {
                    UserManager.getInstance().loginWithCode(userPreUser, userPrePwd, 2);
                }
                onRefresh();
                break;
        }
    }

    /**
     * True as soon as one event holds an audio mission or a MissionRecord; events with a null
     * object never match.
     */
    private boolean hasUploadableTask() {
        boolean hasUploadableTask = false;
        for (StudyEvent e : getAdapter().getDbHelper()) {
            if (e.getObject() instanceof StudyEventAudioMissionJsonBean.DataBean
                    || e.getObject() instanceof MissionRecord) {
                hasUploadableTask = true;
                break;
            }
        }
        return hasUploadableTask;
    }

    // Uploads are allowed once every five minutes; otherwise the remaining minutes are shown
    private void uploadMissions() {
        final long timeNow = System.currentTimeMillis();
        long timeLast = UserPreferences.getMissionUploadTime(getContext(), 0L);
        // A missing stored time (default 0) means no earlier upload, so the upload is allowed at
        // once.
        if (timeLast <= 0) {
            if (hasUploadableTask()) {
                // Mission records and audio column missions are sent by separate calls that report
                // to the same callback.
                syncRequest = SyncManager.getInstance().syncRecords(getSyncListener(), getMissionRecords(), 3);
                // The same cached callback is passed to syncRecords and to
                // requestAudioColumnMissions, so both uploads report to this fragment.
                SyncManager.getInstance().requestAudioColumnMissions(getSyncListener());
            } else {
                CommonUtil.showToast(getContext(), "没有需要提交的任务", 1000);
            }
        } else {
            // The remaining wait is five minutes minus the full minutes passed. For example,
            // 150,000 ms elapsed is at least 120,000 but under 180,000, so "3" is shown. A
            // negative interval, with the clock set back, falls through to "5".
            long interval = timeNow - timeLast;
            int time_300000 = 1000 * 60 * 5;
            int time_240000 = 1000 * 60 * 4;
            int time_180000 = 1000 * 60 * 3;
            int time_120000 = 1000 * 60 * 2;
            int time_60000 = 1000 * 60;
            if (interval >= time_300000) {
                if (hasUploadableTask()) {
                    syncRequest = SyncManager.getInstance().syncRecords(getSyncListener(), getMissionRecords(), 3);
                    SyncManager.getInstance().requestAudioColumnMissions(getSyncListener());
                } else {
                    CommonUtil.showToast(getContext(), "没有需要提交的任务", 1000);
                }
            } else if (interval >= time_240000) {
                CommonUtil.showToast(getContext(), getString(R.string.main_mission_upload_limit_tips, "1"), 1000);
            } else if (interval >= time_180000) {
                CommonUtil.showToast(getContext(), getString(R.string.main_mission_upload_limit_tips, "2"), 1000);
            } else if (interval >= time_120000) {
                CommonUtil.showToast(getContext(), getString(R.string.main_mission_upload_limit_tips, "3"), 1000);
            } else if (interval >= time_60000) {
                CommonUtil.showToast(getContext(), getString(R.string.main_mission_upload_limit_tips, "4"), 1000);
            } else {
                CommonUtil.showToast(getContext(), getString(R.string.main_mission_upload_limit_tips, "5"), 1000);
            }
        }
    }

    /**
     * Tag for the loading dialog of a paper-detail request.
     */
    final String paperDetailTag = "request_paper_unit_detail";

    /**
     * Type 1 opens an already submitted paper without waiting for a result; every other case waits
     * with request code 0. onActivityResult picks the branch by result code (12001 for exams,
     * 12003 for practices), not by request code.
     */
    private void openPaper(PaperObj paperObj, int type) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PaperActivity.class);
        intent.putExtra("action_paper", paperObj);
        intent.putExtra("action_type_paper", type);
        if (type == 1) {
            if (paperObj.isSubmited()) {
                startActivity(intent);
            } else {
                startActivityForResult(intent, 0);
            }
        } else {
            startActivityForResult(intent, 0);
        }

    }

    /**
     * Recommend and rank requests. Unlike the others they are cancelled in onDestroyView rather
     * than onPause.
     */
    Network.Cancelable recommendRequest;
    Network.Cancelable experienceRequest;


    /**
     * Tags that name the loading dialog of each request kind in requestTracker.
     */
    final String contestTag = "request_contest_answer";

    final String contributionTag = "http_tag_request_contribution";

    final String recommendTag = "http_tag_request_recommend_book";

    final String awardTag = "request_award_exchange";

    /**
     * Posts an award exchange for the user's uid and company, then updates the tapped award in
     * place. A pending exchange is cancelled first, even when the user check then returns early.
     */
    private void exchangePointAward(final PointAward award) {
        if (awardExchangeRequest != null && !awardExchangeRequest.isCanceled()) {
            awardExchangeRequest.cancel();
        }

        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())
                || TextUtils.isEmpty(user.getCompany())) {
            return;
        }

        // The body holds user, company and award id. A JSONException is only printed, and the
        // request is still sent.
        final JSONObject jsonAward = new JSONObject();
        try {
            jsonAward.put("user", user.getUid());
            jsonAward.put("company", user.getCompany());
            jsonAward.put("award", award.getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        UrlDeclaredJsonEntity request = new UrlDeclaredJsonEntity() {
            JSONObject jsonObject = jsonAward;

            @Override
            protected int method() {
                return HttpMethod.POST;
            }

            @Override
            public String host() {
                return "get_point_award_exchange_url";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }

        };

        awardExchangeRequest = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                requestTracker.dismissLoading();
                try {
                    String message = response.optString("message");
                    int code = response.optInt("code", -1);

                    if (code == 0) {
                        // The server's copy of the award gives the new remaining quantity and
                        // permit flag. Both are copied into the item shown, so the list changes
                        // without a reload.
                        PointAward pointAward = VolleyManager.sGson.fromJson(response.optString("data"), PointAward.class);
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.main_net_award_exchange_success);
                        }
                        CommonUtil.showToast(getActivity(), message, 1000);
                        if (pointAward != null) {
                            award.setRemainQuantity(pointAward.getRemainQuantity());
                            award.setPermit(pointAward.isPermit());
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.main_net_fail);
                        }
                        CommonUtil.showToast(getActivity(), message, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                requestTracker.dismissLoading();
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        requestTracker.showLoading(awardTag, null, awardExchangeRequest);
    }

    /**
     * Fetches questions for a paper that has none yet, then opens it. Any earlier detail request
     * is cancelled first. Without a company or a paper id nothing is sent.
     */
    private void loadPaperDetail(final PaperObj paperObj, final int type) {

        if (paperDetailRequest != null && !paperDetailRequest.isCanceled()) {
            paperDetailRequest.cancel();
        }

        final User u = UserManager.getInstance().getUser();
        if (u == null || TextUtils.isEmpty(u.getCompany()) || TextUtils.isEmpty(paperObj.getId())) {
            return;
        }

        UrlDeclaredJsonEntity request = new UrlDeclaredJsonEntity() {

            String company = u.getCompany();
            String paper = paperObj.getId();
            String user = u.getUid();

            @Override
            public String host() {
                // Type 1 uses the paper detail key; every other type uses the practice key.
                if (type == 1) {
                    return "paper_detail_url";
                } else {
                    return "prectise_paper_detail_url";
                }
            }
        };
        paperDetailRequest = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                requestTracker.dismissLoading();
                try {
                    String message = response.optString("message");
                    int code = response.optInt("code", -1);
                    Log.i("11111111", response.toString());

                    if (code == 0) {
                        // Only the fetched questions are copied into the tapped paperObj, which
                        // keeps its other fields and is then opened with the same type.
                        PaperObj o = VolleyManager.sGson.fromJson(response.optString("data"), PaperObj.class);
                        if (o != null && o.getQuestions() != null && o.getQuestions().size() > 0) {
                            paperObj.setQuestions(o.getQuestions());
                            openPaper(paperObj, type);
                        } else {
                            // An empty question list is treated as missing detail: a toast
                            // appears, falling back to the no-paper-detail string, and nothing
                            // opens.
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.main_net_no_paper_detail);
                            }
                            CommonUtil.showToast(getActivity(), message, 1000);
                        }
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.main_net_fail);
                        }
                        CommonUtil.showToast(getActivity(), message, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                requestTracker.dismissLoading();
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        requestTracker.showLoading(paperDetailTag, null, paperDetailRequest);
    }


    // Recomputes the listening progress of the audio missions from the locally stored records
    private void refreshAudioProgress(String audioId) {
        // Only events holding an audio mission DataBean are visited; the other event kinds pass
        // unchanged.
        for (StudyEvent event : adapter.getDbHelper()) {
            if (event.getObject() instanceof StudyEventAudioMissionJsonBean.DataBean) {
                StudyEventAudioMissionJsonBean.DataBean dataBean = (StudyEventAudioMissionJsonBean.DataBean) event.getObject();
                if (dataBean == null) {
                    continue;
                }

                int effectiveTime = 0;
                int actualTime = 0;
                int total = 0;

                for (int i = 0; i < dataBean.getTask().getAudios().size(); i++) {
                    StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean module = dataBean.getTask().getAudios().get(i);
                    if (module == null) continue;

                    // Only the module with the returned id is recomputed from local records. Every
                    // module, changed or not, still adds to the task totals below.
                    if (module.getId().equals(audioId)) {
                        int actualTimeTemp = 0;
                        int effectiveTimeTemp = 0;
                        int totalTemp = 0;
                        Double process = 0.0000;
                        // The module's parts field is a JSON array of part ids, parsed with Gson.
                        for (String columnId : (List<String>) new Gson().fromJson(module.getParts(), new TypeToken<List<String>>() {
                        }.getType())) {
                            // The record key joins uid, task id, audio id and part id with no
                            // separator; for example "u1", "t2", "a3", "p4" give "u1t2a3p4".
                            String audioRecordId = UserManager.getInstance().getUser().getUid() +
                                    ((StudyEventAudioMissionJsonBean.DataBean) event.getObject()).getTask().getId() + audioId + columnId;
                            AudioRecord audioRecord = getAudioRecordDb().load(audioRecordId);
                            if (audioRecord == null) continue;

                            actualTimeTemp += (int) audioRecord.getActualTime();
                            effectiveTimeTemp += (int) audioRecord.getEffectiveTime();
                            process += audioRecord.getEffectiveTime() / audioRecord.getTotalTime();
                            DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                            process = Double.valueOf(df.format(process));
                            totalTemp += (int) audioRecord.getTotalTime();
                        }

                        // Keeping the larger value means a local sum smaller than the value
                        // already held never lowers the displayed time.
                        module.setActualTime(Math.max(module.getActualTime(), actualTimeTemp));
                        module.setEffectiveTime(Math.max(module.getEffectiveTime(), effectiveTimeTemp));

                        for (StudyEventAudioMissionJsonBean.DataBean.DetailBean detail : dataBean.getDetail()) {
                            if (detail.getAudio().equals(module.getId())) {
                                detail.setTotal(totalTemp);
                                detail.setEffectiveTime(effectiveTimeTemp);
                                detail.setActualTime(actualTimeTemp);
                                // The percent is effective/total rounded to two places, then times
                                // 100. For example, 90 of 120 gives 0.75 and 75. The result is
                                // capped at 100, and a value of 0 or below becomes 0. A total of 0
                                // leaves the module's progress unchanged.
                                if (detail.getTotal() > 0) {
                                    double temp = detail.getEffectiveTime();
                                    DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                    temp = temp * 1.0 / detail.getTotal();
                                    temp = Double.valueOf(df.format(temp));
                                    int percent = (int) Math.round(temp * 100);
                                    if (percent > 0) {
                                        percent = percent > 100 ? 100 : percent;
                                        module.setProcess(percent);
                                    } else {
                                        module.setProcess(0);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    module.getProcess();
                    effectiveTime += module.getEffectiveTime();
                    actualTime += module.getActualTime();
                    // The module's total comes from the first detail whose audio id matches;
                    // modules without a detail add nothing.
                    for (StudyEventAudioMissionJsonBean.DataBean.DetailBean detail : dataBean.getDetail()) {
                        if (detail.getAudio().equals(module.getId())) {
                            total += detail.getTotal();
                            break;
                        }
                    }
                }

                dataBean.setEffectiveTime(Math.max(effectiveTime, dataBean.getEffectiveTime()));
                dataBean.setActualTime(Math.max(actualTime, dataBean.getActualTime()));
                int tmpCount = 0;
                // tmpCount counts the details whose audio has at least one stored record for this
                // task with a positive total time.
                for (StudyEventAudioMissionJsonBean.DataBean.DetailBean detail : dataBean.getDetail()) {
                    List<AudioRecord> audioRecords = getAudioRecordDb().loadAll();
                    for (AudioRecord a : audioRecords) {
                        if (detail.getAudio().equals(a.getAudioId()) && ((StudyEventAudioMissionJsonBean.DataBean) event.getObject()).getTask().getId().equals(a.getTaskId())
                                && a.getTotalTime() > 0) {
                            tmpCount++;
                            break;
                        }
                    }

                }
                DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                // Task progress is effective/total scaled by the share of details that have
                // records. For example, 300 of 600 with 1 of 2 details gives 0.25, so 25. A total
                // of 0 gives "0".
                String temp = total > 0 ? df.format(effectiveTime * 1.0 / total * tmpCount / dataBean.getDetail().size()) : "0";
                // A ratio above 1 is set to 100. Otherwise the larger of the old and the new
                // percent is kept, so progress never drops.
                if (Double.valueOf(temp) > 1) {
                    dataBean.setProcess(100);
                } else {
                    dataBean.setProcess(Math.max(dataBean.getProcess(), (int) Math.round(100 * Double.valueOf(temp))));
                }

            }
        }
        adapter.notifyDataSetChanged();
    }


    public AudioRecordOpenHelper getAudioRecordDb() {
        return audioRecordDb == null ? new AudioRecordOpenHelper() : audioRecordDb;
    }

    private AudioRecordOpenHelper audioRecordDb;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Audio results need request code 15001, RESULT_OK and a columnId extra; without the id
        // only an error is logged.
        if (15001 == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            String audioId = data.getStringExtra("columnId");
            if (!TextUtils.isEmpty(audioId)) {
                refreshAudioProgress(audioId);
            } else {
                Log.e("TAG", "updateAudioMissionList fail audioId is null");
            }
        }
        // This is checked after the audio branch and is independent of it. Result code 12002, or
        // any return from the questionnaire (request code 12003), starts a refresh by setting the
        // spinner on.
        if (resultCode == 12002 || requestCode == 12003) {
            swipeLayout.setRefreshing(true);
        } else if (resultCode == 12001) {
            if (data == null || adapter == null) {
                return;
            }
            List<StudyEvent> studyEventList = adapter.getDbHelper();
            if (studyEventList == null || studyEventList.isEmpty()) {
                return;
            }
            PaperObj paperObj = (PaperObj) data.getSerializableExtra("action_paper");
            // Only papers marked as submitted are applied; any other returned paper leaves the
            // list unchanged.
            if (paperObj != null && !TextUtils.isEmpty(paperObj.getId()) && paperObj.isSubmited()) {
                for (StudyEvent event : studyEventList) {
                    if (event != null && "exams".equals(event.getType())) {
                        Object object = event.getObject();
                        if (object != null && object instanceof PaperObj) {
                            PaperObj o = (PaperObj) object;
                            if (o != null && o.getId().equals(paperObj.getId())) {
                                o.setSubmited(true);
                                o.setTimeUsed(paperObj.getTimeUsed());
                                o.setScore(paperObj.getScore());
                                o.setSubmitMark(paperObj.getSubmitMark());
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        } else if (resultCode == 12003) {
            if (data == null || adapter == null) {
                return;
            }
            List<StudyEvent> studyEventList = adapter.getDbHelper();
            if (studyEventList == null || studyEventList.isEmpty()) {
                return;
            }
            PaperObj paperObj = (PaperObj) data.getSerializableExtra("action_paper");
            if (paperObj != null && !TextUtils.isEmpty(paperObj.getId())) {
                for (StudyEvent event : studyEventList) {
                    if (event != null && "practices".equals(event.getType())) {
                        Object object = event.getObject();
                        if (object != null && object instanceof PaperObj) {
                            PaperObj o = (PaperObj) object;
                            if (o != null && o.getId().equals(paperObj.getId())) {
                                o.setSubmited(true);
                                o.setTotalCount(paperObj.getTotalCount());
                                o.setSubmitMark(paperObj.getSubmitMark());
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens for the submission and vote broadcasts on the hosting activity. Failures, for
     * example with no activity attached, are only printed.
     */
    private void registerGobalListener() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast_refresh_submission_success");
            filter.addAction("broadcast_refresh_vote_success");
            getActivity().registerReceiver(netReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterGobalListener() {
        try {
            // unregisterReceiver throws when the receiver is not registered; the catch keeps
            // onDestroy from failing in that case.
            getActivity().unregisterReceiver(netReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A submission broadcast starts a refresh. A vote broadcast copies the voted flag onto the
     * "vote" item with the same id.
     */
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("broadcast_refresh_submission_success")) {
                swipeLayout.setRefreshing(true);
            } else if (action.equals("broadcast_refresh_vote_success")) {
                if (intent == null || adapter == null) {
                    return;
                }
                List<StudyEvent> studyEventList = adapter.getDbHelper();
                if (studyEventList == null || studyEventList.isEmpty()) {
                    return;
                }
                Vote vote = (Vote) intent.getSerializableExtra("extra_vote_tag");
                if (vote != null && !TextUtils.isEmpty(vote.getId())) {
                    for (StudyEvent event : studyEventList) {
                        if (event != null && "vote".equals(event.getType())) {
                            Object object = event.getObject();
                            if (object != null && object instanceof Vote) {
                                Vote votedata = (Vote) object;
                                if (votedata != null && votedata.getId().equals(vote.getId())) {
                                    votedata.setVoted(vote.isVoted());
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The database helpers below are created on first use and then reused for the fragment's
     * lifetime.
     */
    private RandomPaperOpenHelper getRandomPaperDb() {
        if (randomPaperDb == null) {
            randomPaperDb = new RandomPaperOpenHelper();
        }
        return randomPaperDb;
    }

    private PaperQuestionOpenHelper getPaperQuestionDb() {
        if (paperQuestionDb == null) {
            paperQuestionDb = new PaperQuestionOpenHelper();
        }
        return paperQuestionDb;
    }

    private PaperAnswerOpenHelper getPaperAnswerDb() {
        if (paperAnswerDb == null) {
            paperAnswerDb = new PaperAnswerOpenHelper();
        }
        return paperAnswerDb;
    }

    final String privatePaperTag = "request_paper_private";

    /**
     * Runs buildPaper as a LoadingTask on the shared executor, then applies the result in the
     * typed onPostExecute. A paper task still running is cancelled first.
     */
    public void openRandomPaper(final RandomPaper paper, final int type) {

        if (paperLoadTask != null && !paperLoadTask.isCancelled()) {
            paperLoadTask.cancel(true);
            paperLoadTask = null;
        }
        paperLoadTask = new LoadingTask(getChildFragmentManager(), getString(R.string.main_paper_list_process)) {
            @Override
            protected Object doInBackground(Object[] params) {
                return buildPaper(params);
            }

            // The untyped callback casts the result and hands it to the PaperObj overload further
            // down.
            @Override
            protected void onPostExecute(Object result) {
                onPostExecute((PaperObj) result);
            }

            // type 0 deletes the random paper, type 1 assembles it from the stored questions
            protected PaperObj buildPaper(Object... params) {
                try {
                    if (paper == null || TextUtils.isEmpty(paper.getQuestionIndexes())) {
                        return null;
                    }
                    // Question keys are stored as comma-separated text. Entries that are not
                    // numbers are skipped, so "12,x,15" gives [12, 15].
                    String[] ids = paper.getQuestionIndexes().split(",");
                    List<Long> questionIds = new LinkedList<Long>();
                    for (int i = 0; i < ids.length; i++) {
                        try {
                            questionIds.add(Long.valueOf(ids[i]));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    switch (type) {
                        case 0:
                            // Type 0 deletes the questions, their answers and the paper itself,
                            // then returns null; onPostExecute reloads the random paper list.
                            getPaperQuestionDb().deleteByKeyInTx(questionIds);
                            getPaperAnswerDb().deleteByQuestionIds(questionIds);
                            getRandomPaperDb().deleteByKey(paper.getId());
                            return null;

                        case 1:
                            PaperObj paperObj = new PaperObj();
                            paperObj.setFromRandom(true);
                            if (TextUtils.isEmpty(paper.getTitle())) {
                                // Without a stored title the default random-paper name is used.
                                // Either way the paper id is appended, so title "Quiz" with id 7
                                // reads "Quiz7".
                                paperObj.setTitle(getString(R.string.main_paper_random_name) + paper.getId());
                            } else {
                                paperObj.setTitle(paper.getTitle() + paper.getId());
                            }
                            List<PaperQuestion> questions = new LinkedList<PaperQuestion>();
                            for (int i = 0; i < questionIds.size(); i++) {
                                if (questionIds.get(i) != null) {
                                    PaperQuestion question = getPaperQuestionDb().load(questionIds.get(i));
                                    if (question != null && !TextUtils.isEmpty(question.getId())) {
                                        // Answers are looked up by the question's database index,
                                        // not its string id. A question with no answers is left
                                        // out of the paper.
                                        List<PaperAnswer> answers = getPaperAnswerDb().loadByQuestionId(question.getIndex());
                                        if (answers != null && answers.size() != 0) {
                                            question.setAnswers(answers);
                                            questions.add(question);
                                        }
                                    }
                                }
                            }
                            paperObj.setQuestions(questions);
                            return paperObj;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            protected void onPostExecute(PaperObj paperObj) {
                super.onPostExecute(paperObj);
                switch (type) {
                    case 0:
                        adapter.setRandomPapers(getRandomPaperDb().loadAll());
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // Type 1 opens the paper only when at least one question survived the
                        // filtering.
                        if (paperObj != null && paperObj.getQuestions() != null && paperObj.getQuestions().size() > 0) {
                            openPaper(paperObj, 1);
                        }
                        break;
                }
            }
        };
        paperLoadTask.executeOnExecutor(getExecutor(), "");
    }

    /**
     * One thread runs paper and study-event tasks in submission order, so they never touch the
     * local databases at the same time.
     */
    private Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Number of questions asked for when a random paper is requested; sent as the limit field.
     */
    final int pageSize = 20;

    /**
     * Fetches random questions for the user and stores them as a new local random paper. Each
     * question is saved with its answers, and the comma-joined database keys are saved as the
     * paper's question list.
     */
    private void requestRandomPaper() {

        if (randomPaperRequest != null && !randomPaperRequest.isCanceled()) {
            randomPaperRequest.cancel();
        }

        final User u = UserManager.getInstance().getUser();
        if (u == null || TextUtils.isEmpty(u.getUid())) {
            return;
        }

        UrlDeclaredJsonEntity request = new UrlDeclaredJsonEntity() {

            String user = u.getUid();
            int limit = pageSize;


            @Override
            public String host() {
                return "create_random_question_url";
            }

        };
        randomPaperRequest = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                requestTracker.dismissLoading();
                try {
                    String message = response.optString("message");
                    int code = response.optInt("code", -1);

                    if (code == 0) {
                        JSONArray questions = response.getJSONArray("data");
                        if (questions != null && questions.length() > 0) {
                            List<PaperAnswer> answers = new LinkedList<PaperAnswer>();
                            StringBuilder questionIndexes = new StringBuilder();
                            RandomPaper paper = new RandomPaper();
                            // The creation time in milliseconds serves as the paper id given to
                            // each question, linking the questions to this paper before the paper
                            // itself is saved.
                            paper.setCreateTime(System.currentTimeMillis());
                            paper.setTitle(getString(R.string.main_paper_random_name));
                            for (int i = 0; i < questions.length(); i++) {
                                JSONObject questionObject = questions.getJSONObject(i);
                                if (questionObject == null || TextUtils.isEmpty(questionObject.optString("id"))) {
                                    continue;
                                }
                                PaperQuestion question = new PaperQuestion();
                                question.setId(questionObject.optString("id", ""));
                                question.setTitle(questionObject.optString("title", ""));
                                question.setType(questionObject.optInt("type", 1));
                                question.setPaperId(paper.getCreateTime() + "");
                                // getJSONArray throws when a question has no answers array. The
                                // outer catch then shows the operation-error toast, and questions
                                // already saved in this loop stay in the database.
                                JSONArray answersArray = questionObject.getJSONArray("answers");
                                if (answersArray != null && answersArray.length() > 0) {
                                    // The key returned by the insert becomes the question's index,
                                    // and the answers point to it. For example, keys 41, 42 and 43
                                    // make "41,42,43" with a count of 3.
                                    long questionId = getPaperQuestionDb().insertOrReplace(question);
                                    question.setIndex(questionId);
                                    questionIndexes.append(questionId);
                                    if (i != questions.length() - 1) {
                                        questionIndexes.append(",");
                                    }
                                    for (int j = 0; j < answersArray.length(); j++) {
                                        JSONObject answerObject = answersArray.getJSONObject(j);
                                        if (answerObject == null || TextUtils.isEmpty(answerObject.optString("id"))) {
                                            continue;
                                        }
                                        PaperAnswer answer = new PaperAnswer();
                                        answer.setId(answerObject.optString("id", ""));
                                        answer.setAnswer(answerObject.optString("answer", ""));
                                        answer.setIsRight(answerObject.optBoolean("isRight", false));
                                        answer.setQuestionIndex(question.getIndex());
                                        answers.add(answer);
                                    }
                                }
                            }
                            // All answers are written in one transaction after the loop.
                            getPaperAnswerDb().insertOrReplaceInTx(answers);
                            String[] indexes = questionIndexes.toString().split(",");
                            // A paper is saved only when at least one question was stored. The
                            // list is reloaded from the database in both cases.
                            if (questionIndexes.length() > 0) {
                                paper.setCount(indexes.length);
                                paper.setQuestionIndexes(questionIndexes.toString());
                                getRandomPaperDb().insertOrReplace(paper);
                            }
                            adapter.setRandomPapers(getRandomPaperDb().loadAll());
                            adapter.notifyDataSetChanged();
                        } else {
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.main_net_no_paper_detail);
                            }
                            CommonUtil.showToast(getActivity(), message, 1000);
                        }
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.main_net_fail);
                        }
                        CommonUtil.showToast(getActivity(), message, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                requestTracker.dismissLoading();
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        requestTracker.showLoading(privatePaperTag, null, randomPaperRequest);
    }

    private ContestRecordOpenHelper getContestRecordDb() {
        if (contestRecordDb == null) {
            contestRecordDb = new ContestRecordOpenHelper();
        }
        return contestRecordDb;
    }

    /**
     * Fetches a contest's questions and opens the contest screen. Any pending contest request is
     * cancelled first. A uid, a company and a contest id are all required.
     */
    private void loadContestQuestions(final ExamContest examContest) {

        if (contestRequest != null && !contestRequest.isCanceled()) {
            contestRequest.cancel();
        }

        final User u = UserManager.getInstance().getUser();
        if (u == null || TextUtils.isEmpty(u.getUid())
                || TextUtils.isEmpty(u.getCompany())
                || TextUtils.isEmpty(examContest.getId())) {
            return;
        }

        UrlDeclaredJsonEntity request = new UrlDeclaredJsonEntity() {

            String company = u.getCompany();
            String contest = examContest.getId();
            String user = u.getUid();

            @Override
            public String host() {
                return "get_contest_questions_url";
            }

        };
        contestRequest = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                requestTracker.dismissLoading();
                try {
                    String message = response.optString("message");
                    int code = response.optInt("code", -1);

                    if (code == 0) {
                        ExamContest contest = VolleyManager.sGson.fromJson(response.optString("data"), ExamContest.class);
                        if (contest != null && contest.getQuestions() != null && !contest.getQuestions().isEmpty()) {
                            openContest(contest);
                        } else {
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.main_net_no_contest_detail);
                            }
                            CommonUtil.showToast(getActivity(), message, 1000);
                        }
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            // With no server message the toast shows the raw code, for example
                            // "code=3".
                            message = "code=" + code;
                        }
                        CommonUtil.showToast(getActivity(), message, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), R.string.main_net_operate_exception, 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                requestTracker.dismissLoading();
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        // Unlike the other requests, this loading dialog shows a waiting message for the contest.
        requestTracker.showLoading(contestTag, getString(R.string.main_page_contest_wait_request), contestRequest);
    }

    /**
     * The local contest record is updated before launch, and the record returned is passed to the
     * contest screen together with the contest.
     */
    private void openContest(ExamContest contest) {
        ContestRecord record = getContestRecordDb().updateContest(contest);
        Intent intent = new Intent();
        intent.setClass(getActivity(), ExamContestActivity.class);
        intent.putExtra("action_contest", contest);
        intent.putExtra("action_contest_record", record);
        startActivityForResult(intent, 0);
    }

    /**
     * Asks for confirmation before a first attempt. The wording depends on whether the contest has
     * a time limit above zero. Confirming loads the questions; any earlier dialog is dismissed
     * first.
     */
    private void showContestDialog(final ExamContest contest) {
        if (contestDialog != null) {
            contestDialog.dismissAllowingStateLoss();
        }
        String tips = contest.getTimeLimit() > 0 ? getString(R.string.main_dlg_contest_tips) : getString(R.string.main_dlg_contest_tips_no);
        contestDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_prompt_notice), tips, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_answer_question));
        contestDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                loadContestQuestions(contest);
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }
        });
        // The tag includes the current time, so each dialog gets its own tag. show can throw once
        // the host's state is saved, and the catch only prints that.
        try {
            contestDialog.show(getFragmentManager(), "contest_tip_" + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes red-dot state for the given events, or for the adapter's current list when events
     * is null, on the shared executor. Afterwards the list is only redrawn: the returned list is
     * not given to the adapter, so only changes made to the event objects themselves show up.
     */
    public void updateStudyEvents(final List<StudyEvent> events) {
        if (studyEventLoadTask != null && !studyEventLoadTask.isCancelled()) {
            studyEventLoadTask.cancel(true);
            studyEventLoadTask = null;
        }
        studyEventLoadTask = new LoadingTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadStudyEvents(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onPostExecute((List<StudyEvent>) result);
            }

            protected List<StudyEvent> loadStudyEvents(Object... params) {
                if (events != null) {
                    return getRedDotDb().updateStudyEventList(events);
                } else {
                    if (adapter != null) {
                        return getRedDotDb().updateStudyEventList(adapter.getDbHelper());
                    }
                    return null;
                }
            }

            protected void onPostExecute(List<StudyEvent> events) {
                super.onPostExecute(events);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        studyEventLoadTask.executeOnExecutor(getExecutor(), "");
    }

    /**
     * Created on first use and reused by every study-event task.
     */
    private RedDotOpenHelper getRedDotDb() {
        if (redDotDb == null) {
            redDotDb = new RedDotOpenHelper();
        }
        return redDotDb;
    }

}
