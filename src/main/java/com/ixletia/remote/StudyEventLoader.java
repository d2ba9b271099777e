/*
 * Loads a user's study activities from several server endpoints, reconciles them with locally
 * stored listening progress and red-dot rows, and turns everything into one list of StudyEvent
 * items. refresh resets the load flags and starts seven loads. Each callback stores its list, or
 * null, and sets its own flag. The two mission-record loads also gate a background merge that sets
 * localMergeDone. publishIfComplete builds events only when localMergeDone and the other five
 * flags are all true. A second background task on the same single-thread executor then builds and
 * sorts the events, replaces the contents of studyEvents and reports the stored error to the
 * listener.
 */
package com.ixletia.remote;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkFuture;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.AudioRecordJsonBean;
import com.ixletia.bean.EventExperience;
import com.ixletia.bean.ExamContest;
import com.ixletia.bean.LimitedPoint;
import com.ixletia.bean.MissionInfo;
import com.ixletia.bean.MissionRecord;
import com.ixletia.bean.PaperObj;
import com.ixletia.bean.PointExchange;
import com.ixletia.bean.Questionnaire;
import com.ixletia.bean.StudyEvent;
import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.bean.Vote;
import com.ixletia.db.helper.AudioRecordOpenHelper;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.store.SyncManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import greendao.robot.AudioRecord;
import greendao.robot.RedDot;
import greendao.robot.User;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import utils.LogUtils2;
import utils.LoadingTask;

/**
 * Keeps its state between refreshes. A response whose code is not 0 leaves the matching list field
 * unchanged, so the previous refresh's data can be built into the next event list. Callers start a
 * round with refresh, read getStudyEvents after the listener fires, and call cancel to stop
 * callbacks.
 */
public class StudyEventLoader {

    /**
     * Latest parsed list for each source, passed to buildStudyEvents by publishIfComplete.
     * missionRecords is only set after the background merge, from missionRecordCache, and not
     * directly by a network callback.
     */
    ArrayList<MissionRecord> missionRecords;
    ArrayList<PaperObj> examPapers;
    ArrayList<ExamContest> contests;
    ArrayList<Questionnaire> questionnaires;
    ArrayList<PointExchange> pointExchanges;
    ArrayList<LimitedPoint> limitedPoints;
    ArrayList<EventExperience> eventExperiences;
    ArrayList<Vote> votes;
    List<StudyEventAudioMissionJsonBean.DataBean> audioMissions;
    ArrayList<PaperObj> prectisePapers;

    /**
     * Set by refresh and cleared by cancel, so a cancelled round never reaches the listener in
     * onEventsBuilt.
     */
    ErrorListener errorListener;
    /**
     * Written by every callback: a success or parse failure stores null and onError stores the
     * error. The value finally reported is therefore the one written by whichever callback ran
     * last.
     */
    NetworkError lastError;

    //云端任务记录(包含常规点任务和系列任务)
    ArrayList<MissionRecord> missionRecordCache;
    //主动获取云端任务记录
    Network.Cancelable missionRecordRequest;
    //定期定点记录
    Network.Cancelable periodTaskRequest;
    //本地任务merge
    LoadingTask localMergeTask;
    //考试竞赛
    Network.Cancelable examMixRequest;
    //积分商城
    Network.Cancelable pointExchangeRequest;
    private NetworkFuture pendingFuture;
    LoadingTask eventBuildTask;
    //数据加载状态
    boolean missionRecordLoaded = false;
    boolean examMixLoaded = false;
    boolean pointExchangeLoaded = false;
    boolean limitedPointLoaded = false;
    boolean experienceLoaded = false;
    boolean audioColumnLoaded = false;
    boolean periodTaskLoaded = false;

    /**
     * Copied into each request entity's expired field. It also skips the SyncManager save in the
     * merge and skips sorting in buildEvents.
     */
    private boolean historyMode;
    /**
     * Replaces missionRecordLoaded in publishIfComplete. The merge only starts after both
     * mission-record loads finish, so this flag implies both are done.
     */
    boolean localMergeDone = false;

    //过期时间窗口5天
    final long expireWindow = 432000;

    private Network.Cancelable limitedPointRequest;
    private Network.Cancelable experienceRequest;
    private Network.Cancelable audioColumnRequest;
    private AudioRecordOpenHelper audioRecordHelper;
    RedDotOpenHelper redDotHelper;
    Executor executor;
    Context context;

    /**
     * One list instance for the loader's lifetime. onEventsBuilt clears and refills it, so a
     * caller holding the reference from getStudyEvents sees each new result.
     */
    ArrayList<StudyEvent> studyEvents = new ArrayList<StudyEvent>();


    /**
     * Only the application context is kept, so the loader does not hold an Activity. The Network
     * singleton is created lazily here, after URL configuration is loaded, so the later
     * Network.getInstance().connect calls have an instance.
     */
    public StudyEventLoader(Context c) {
        context = c.getApplicationContext();
        if (Network.getInstance() == null) {
            UrlConfiguration.loadUrlConfiguration(context);
            Network.newInstance(context);
        }
    }

    public void setPointExchanges(ArrayList<PointExchange> pointExchanges) {
        this.pointExchanges = pointExchanges;
    }

    public void setAudioMissions(List<StudyEventAudioMissionJsonBean.DataBean> audioMissions) {
        this.audioMissions = audioMissions;
    }

    public void setMissionRecords(ArrayList<MissionRecord> missionRecords) {
        this.missionRecords = missionRecords;
    }

    /**
     * The first call after refresh adopts the given list itself as the cache; later calls append
     * to it. Example: mission records [a, b] arrive, then period tasks [c], giving a cache of [a,
     * b, c]. If the first result is null, the cache stays null and the next non-null result
     * becomes the cache.
     */
    public void appendMissionRecords(ArrayList<MissionRecord> result) {
        if (missionRecordCache == null) {
            missionRecordCache = result;
        } else if (result != null) {
            missionRecordCache.addAll(result);
        }
    }

    public void setExamPapers(ArrayList<PaperObj> examPapers) {
        this.examPapers = examPapers;
    }

    public void setContests(ArrayList<ExamContest> contests) {
        this.contests = contests;
    }

    public void setQuestionnaires(ArrayList<Questionnaire> questionnaires) {
        this.questionnaires = questionnaires;
    }

    public void setLimitedPoints(ArrayList<LimitedPoint> limitedPoints) {
        this.limitedPoints = limitedPoints;
    }

    public void setEventExperiences(ArrayList<EventExperience> eventExperiences) {
        this.eventExperiences = eventExperiences;
    }

    public void setVotes(ArrayList<Vote> votes) {
        this.votes = votes;
    }

    public void setPrectisePapers(ArrayList<PaperObj> prectisePapers) {
        this.prectisePapers = prectisePapers;
    }

    /**
     * The cache is cleared first so records from an earlier round are not appended again.
     * cancelRequests also resets every load flag before the new loads start, so no stale flag can
     * trigger an early publish.
     */
    public void refresh(ErrorListener l, boolean history) {
        missionRecordCache = null;
        cancelRequests();
        errorListener = l;
        this.historyMode = history;

        // Each load either sends a request or, when the user lacks the needed uid or company,
        // marks itself loaded at once with a null list.
        loadExamMix();
        loadPointExchanges();
        //限次积分
        loadLimitedPoints();
        //入口体验
        loadExperienceEvents();
        //听课任务
        loadAudioColumnMissions();
        loadMissionRecords();
        loadPeriodTaskRecords();
    }

    /**
     * Dropping the listener before cancelling means no result is delivered even if a task still
     * finishes.
     */
    public void cancel() {
        errorListener = null;
        cancelRequests();
    }

    /**
     * Cancels in-flight requests and background tasks, then resets the flags. The mission-record
     * and period-task requests are not cancelled here; their load methods cancel a previous
     * request before sending a new one.
     */
    private void cancelRequests() {

        if (pendingFuture != null) {
            pendingFuture.cancel(true);
        }
        if (examMixRequest != null && !examMixRequest.isCanceled()) {
            examMixRequest.cancel();
        }
        if (pointExchangeRequest != null && !pointExchangeRequest.isCanceled()) {
            pointExchangeRequest.cancel();
        }
        if (localMergeTask != null && !localMergeTask.isCancelled()) {
            localMergeTask.cancel(true);
            localMergeTask = null;
        }
        if (eventBuildTask != null && !eventBuildTask.isCancelled()) {
            eventBuildTask.cancel(true);
            eventBuildTask = null;
        }

        if (limitedPointRequest != null && !limitedPointRequest.isCanceled()) {
            limitedPointRequest.cancel();
        }
        if (experienceRequest != null && !experienceRequest.isCanceled()) {
            experienceRequest.cancel();
        }
        if (audioColumnRequest != null && !audioColumnRequest.isCanceled()) {
            audioColumnRequest.cancel();
        }

        // Clearing every flag, localMergeDone included, makes publishIfComplete wait for a
        // complete new round rather than mixing flags from the last one.
        examMixLoaded = false;
        audioColumnLoaded = false;
        pointExchangeLoaded = false;
        missionRecordLoaded = false;
        limitedPointLoaded = false;
        experienceLoaded = false;
        periodTaskLoaded = false;
        localMergeDone = false;
    }

    /**
     * Needs both company and uid. If either is empty, or no user is logged in, the experience list
     * is set to null and the load counts as finished, so publishing is not blocked.
     */
    private void loadExperienceEvents() {
        //获取用户的公司
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getCompany())
                || TextUtils.isEmpty(user.getUid())) {
            experienceLoaded = true;
            setEventExperiences(null);
            publishIfComplete();
            return;
        }
        // Only one experience request is kept in flight; a repeat call replaces the earlier one.
        if (experienceRequest != null && !experienceRequest.isCanceled()) {
            experienceRequest.cancel();
        }
        // Request fields are filled from the user captured above plus the current historyMode.
        // host() returns a configuration key rather than a literal address.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

            @RestfulUrlPlaceHolder
            String userId = user.getUid();
            @RestfulUrlPlaceHolder
            String companyId = user.getCompany();
            boolean expired = historyMode;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_experience_event_url";
            }
        };
        experienceRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A missing code reads as -1. Any code other than 0 leaves eventExperiences as
                    // it was before this response.
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        ArrayList<EventExperience> records = VolleyManager.sGson.fromJson(jsonObject.optString("data"), new TypeToken<List<EventExperience>>() {
                        }.getType());
                        setEventExperiences(records);
                    }
                } catch (Exception e) {
                    // A malformed data payload clears the list but still counts as a completed
                    // load below.
                    setEventExperiences(null);
                    e.printStackTrace();
                }
                //错误成功都继续执行
                lastError = null;
                // Parse failures still reset lastError to null; only onError records an error.
                experienceLoaded = true;
                publishIfComplete();
            }

            @Override
            public void onError(NetworkError error) {
                lastError = error;
                experienceLoaded = true;
                setEventExperiences(null);
                publishIfComplete();
            }
        });
    }

    /**
     * Unlike the other loads, only the company is required here; the uid may be empty.
     */
    private void loadLimitedPoints() {
        final User userTmp = UserManager.getInstance().getUser();
        if (userTmp == null || TextUtils.isEmpty(userTmp.getCompany())) {
            limitedPointLoaded = true;
            setLimitedPoints(null);
            publishIfComplete();
            return;
        }
        if (limitedPointRequest != null && !limitedPointRequest.isCanceled()) {
            limitedPointRequest.cancel();
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            String company = userTmp.getCompany();
            String user = userTmp.getUid();
            boolean expired = historyMode;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_limited_point_url";
            }
        };
        limitedPointRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    int code = jsonObject.optInt("code", -1);
                    //设置限次积分及每个任务的累计获积分数量
                    if (code == 0) {
                        // Gson builds the ArrayList from the data string. An empty or missing data
                        // string can yield null, which is stored as is.
                        ArrayList<LimitedPoint> records = VolleyManager.sGson.fromJson(jsonObject.optString("data"), new TypeToken<List<LimitedPoint>>() {
                        }.getType());
                        setLimitedPoints(records);
                    }
                } catch (Exception e) {
                    setLimitedPoints(null);
                    e.printStackTrace();
                }
                //错误成功都继续执行
                lastError = null;
                limitedPointLoaded = true;
                publishIfComplete();
            }

            @Override
            public void onError(NetworkError error) {
                lastError = error;
                limitedPointLoaded = true;
                setLimitedPoints(null);
                publishIfComplete();
            }
        });
    }

    /**
     * Needs only the uid. It never calls publishIfComplete directly. Each exit path marks this
     * half loaded and starts the merge once the period-task half is also loaded, whichever
     * finishes second.
     */
    private void loadMissionRecords() {
        //获取用户的公司
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            missionRecordLoaded = true;
            // missionRecordLoaded was just set, so this effectively waits on periodTaskLoaded,
            // keeping the merge from starting before both halves arrive.
            if (missionRecordLoaded && periodTaskLoaded) {
                //本地task必须被merge
                mergeMissionRecords();
            }
            return;
        }
        if (missionRecordRequest != null && !missionRecordRequest.isCanceled()) {
            missionRecordRequest.cancel();
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String uid = user.getUid();
            boolean expired = historyMode;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "mission_record_url";
            }
        };

        missionRecordRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        ArrayList<MissionRecord> result = VolleyManager.sGson.fromJson(jsonObject.optString("data"), new TypeToken<List<MissionRecord>>() {
                        }.getType());
                        if (result != null) {
                            // Tags each record as a book task so the records stay distinguishable
                            // after being merged with period tasks in one cache. A record without
                            // task info throws here. The catch below then drops this whole
                            // response but still marks the load finished.
                            for (int i = 0; i < result.size(); i++) {
                                MissionRecord record = result.get(i);
                                MissionInfo info = record.getTaskInfo();
                                info.setType(MissionInfo.TYPE_BOOK_TASK);
                            }
                        }
                        // Appended to the shared cache only after tagging, so the merge sees the
                        // type on every record.
                        appendMissionRecords(result);
                        missionRecordLoaded = true;
                        if (missionRecordLoaded && periodTaskLoaded) {
                            //本地task必须被merge
                            mergeMissionRecords();
                        }
                    } else {
                        // Non-zero codes are treated as an empty result: nothing is appended, yet
                        // the load is marked done so the merge can proceed.
                        lastError = null;
                        missionRecordLoaded = true;
                        if (missionRecordLoaded && periodTaskLoaded) {
                            //本地task必须被merge
                            mergeMissionRecords();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //错误成功都继续执行
                    lastError = null;
                    missionRecordLoaded = true;
                    if (missionRecordLoaded && periodTaskLoaded) {
                        //本地task必须被merge
                        mergeMissionRecords();
                    }
                }
            }

            @Override
            public void onError(NetworkError error) {
                lastError = error;
                missionRecordLoaded = true;
                if (missionRecordLoaded && periodTaskLoaded) {
                    //本地task必须被merge
                    mergeMissionRecords();
                }
            }
        });
    }

    /**
     * Mirrors loadMissionRecords for period tasks. Whichever of the two finishes last triggers the
     * merge.
     */
    private void loadPeriodTaskRecords() {
        //获取用户的公司
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            periodTaskLoaded = true;
            if (missionRecordLoaded && periodTaskLoaded) {
                //本地task必须被merge
                mergeMissionRecords();
            }
            return;
        }
        if (periodTaskRequest != null && !periodTaskRequest.isCanceled()) {
            periodTaskRequest.cancel();
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String uid = user.getUid();
            boolean expired = historyMode;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "period_task_record_url";
            }
        };

        periodTaskRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    int code = jsonObject.optInt("code", -1);
                    String name;
                    if (code == 0) {
                        name = jsonObject.optString("data");
                        ArrayList<MissionRecord> result = VolleyManager.sGson.fromJson(name, new TypeToken<List<MissionRecord>>() {
                        }.getType());
                        if (result != null) {
                            for (int i = 0; i < result.size(); i++) {
                                MissionRecord record = result.get(i);
                                MissionInfo info = record.getTaskInfo();
                                // Period records get TYPE_PERIOD_TASK before joining the same
                                // cache as book tasks.
                                info.setType(MissionInfo.TYPE_PERIOD_TASK);
                            }
                        }
                        appendMissionRecords(result);
                        periodTaskLoaded = true;
                        if (missionRecordLoaded && periodTaskLoaded) {
                            //本地task必须被merge
                            mergeMissionRecords();
                        }
                    } else {
                        lastError = null;
                        periodTaskLoaded = true;
                        if (missionRecordLoaded && periodTaskLoaded) {
                            //本地task必须被merge
                            mergeMissionRecords();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //错误成功都继续执行
                    lastError = null;
                    periodTaskLoaded = true;
                    if (missionRecordLoaded && periodTaskLoaded) {
                        //本地task必须被merge
                        mergeMissionRecords();
                    }
                }
            }

            @Override
            public void onError(NetworkError error) {
                lastError = error;
                periodTaskLoaded = true;
                if (missionRecordLoaded && periodTaskLoaded) {
                    //本地task必须被merge
                    mergeMissionRecords();
                }
            }
        });
    }

    /**
     * Replaces any earlier merge task, then runs the merge on the single-thread executor. Its
     * result becomes missionRecords and it signals completion through localMergeDone.
     */
    private void mergeMissionRecords() {
        if (localMergeTask != null && !localMergeTask.isCancelled()) {
            localMergeTask.cancel(true);
            localMergeTask = null;
        }
        localMergeTask = new LoadingTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return mergeLocalMissionRecords(objects);
            }

            @Override
            protected void onPostExecute(Object result) {
                onMissionsMerged((ArrayList<MissionRecord>) result);
            }

            protected ArrayList<MissionRecord> mergeLocalMissionRecords(Object[] params) {
                try {
                    // Reads the shared cache that both mission loads appended to. By now both
                    // flags are set, so both appends have already happened.
                    ArrayList<MissionRecord> target = missionRecordCache;
                    if (target != null && target.size() > 0) {
                        // Records are handed to SyncManager only outside history mode and only
                        // when there is at least one. In both modes the same cache list is
                        // returned for building events.
                        if (!historyMode) {
                            Log.d("MissionManager", "非历史活动进行merger本地数据");
                            SyncManager.getInstance().saveRecords(target, 1);
                        }
                    }
                    return target;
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
                if (pendingFuture != null) {
                    pendingFuture.cancel(true);
                }
            }

            // localMergeDone and missionRecords are set even for a cancelled task. Only the
            // publish step is skipped, so a cancelled merge never starts an event build.
            protected void onMissionsMerged(ArrayList<MissionRecord> result) {
                super.onPostExecute(result);
                localMergeDone = true;
                setMissionRecords(result);
                if (isCancelled()) {
                    return;
                }

                publishIfComplete();
            }
        };
        localMergeTask.executeOnExecutor(getExecutor(), "");
    }

    /**
     * One request fills five lists: practice papers, exam papers, contests, questionnaires and
     * votes. It needs both company and uid; otherwise four lists are cleared and the load counts
     * as finished.
     */
    private void loadExamMix() {
        //获取用户的公司
        final User u = UserManager.getInstance().getUser();
        if (u == null || TextUtils.isEmpty(u.getCompany())
                || TextUtils.isEmpty(u.getUid())) {
            examMixLoaded = true;
            setContests(null);
            setExamPapers(null);
            setQuestionnaires(null);
            setVotes(null);
            publishIfComplete();
            return;
        }
        if (examMixRequest != null && !examMixRequest.isCanceled()) {
            examMixRequest.cancel();
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String company = u.getCompany();
            @RestfulUrlPlaceHolder
            String user = u.getUid();
            boolean expired = historyMode;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_exam_mix_url";
            }
        };
        examMixRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        // Each list sits under its own key of the data object. A key that is
                        // missing gives an empty string to Gson, which can produce null for that
                        // list.
                        JSONObject data = jsonObject.optJSONObject("data");
                        ArrayList<PaperObj> prectisePapers = VolleyManager.sGson.fromJson(data.optString("prectisepapers"), new TypeToken<List<PaperObj>>() {
                        }.getType());
                        ArrayList<PaperObj> exampapers = VolleyManager.sGson.fromJson(data.optString("exampapers"), new TypeToken<List<PaperObj>>() {
                        }.getType());
                        ArrayList<ExamContest> contests = VolleyManager.sGson.fromJson(data.optString("contests"), new TypeToken<List<ExamContest>>() {
                        }.getType());
                        ArrayList<Questionnaire> questionnaires = VolleyManager.sGson.fromJson(data.optString("questionnaires"), new TypeToken<List<Questionnaire>>() {
                        }.getType());
                        ArrayList<Vote> votes = VolleyManager.sGson.fromJson(data.optString("votes"), new TypeToken<List<Vote>>() {
                        }.getType());


                        setPrectisePapers(prectisePapers);
                        setExamPapers(exampapers);
                        setContests(contests);
                        setQuestionnaires(questionnaires);
                        setVotes(votes);

                    }
                } catch (Exception e) {
                    // A parse failure clears four lists. prectisePapers is left untouched here,
                    // while onError below clears all five.
                    e.printStackTrace();
                    setContests(null);
                    setExamPapers(null);
                    setQuestionnaires(null);
                    setVotes(null);
                }
                //错误成功都继续执行
                lastError = null;
                examMixLoaded = true;
                publishIfComplete();
            }

            @Override
            public void onError(NetworkError error) {
                lastError = error;
                examMixLoaded = true;
                setContests(null);
                setExamPapers(null);
                setQuestionnaires(null);
                setVotes(null);
                setPrectisePapers(null);
                publishIfComplete();
            }
        });


    }

    /**
     * Point-exchange activities need both company and uid. Otherwise the list is set to null and
     * this load is marked done.
     */
    private void loadPointExchanges() {
        //获取用户的公司
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getCompany())
                || TextUtils.isEmpty(user.getUid())) {
            pointExchangeLoaded = true;
            setPointExchanges(null);
            publishIfComplete();
            return;
        }
        if (pointExchangeRequest != null && !pointExchangeRequest.isCanceled()) {
            pointExchangeRequest.cancel();
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String company = user.getCompany();
            @RestfulUrlPlaceHolder
            String uid = user.getUid();
            boolean expired = historyMode;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_point_exchange_activities_url";
            }
        };
        pointExchangeRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    int code = jsonObject.optInt("code", -1);

                    if (code == 0) {
                        ArrayList<PointExchange> result = VolleyManager.sGson.fromJson(jsonObject.optString("data"), new TypeToken<List<PointExchange>>() {
                        }.getType());
                        setPointExchanges(result);
                    }
                } catch (Exception e) {
                    setPointExchanges(null);
                    e.printStackTrace();
                }
                //错误成功都继续执行
                lastError = null;
                pointExchangeLoaded = true;
                publishIfComplete();
            }

            @Override
            public void onError(NetworkError error) {
                lastError = error;
                pointExchangeLoaded = true;
                setPointExchanges(null);
                publishIfComplete();
            }
        });

    }

    /**
     * Returns the field when set; otherwise a new helper is created on every call and not stored.
     */
    public AudioRecordOpenHelper getAudioRecordHelper() {
        return audioRecordHelper == null ? new AudioRecordOpenHelper() : audioRecordHelper;
    }

    /**
     * Besides loading audio-column missions, this merges each mission's per-rank listening times
     * with local AudioRecord rows. It writes improved records back, recomputes detail and mission
     * progress, and replaces the audioTasks red dots. Any exception in that work, such as a server
     * record list shorter than the rank list, clears the audio missions, yet the load still counts
     * as finished.
     */
    private void loadAudioColumnMissions() {
        //获取用户的公司
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            audioColumnLoaded = true;
            setAudioMissions((List<StudyEventAudioMissionJsonBean.DataBean>) null);
            publishIfComplete();
            return;
        }
        if (audioColumnRequest != null && !audioColumnRequest.isCanceled()) {
            audioColumnRequest.cancel();
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String uid = user.getUid();
            boolean expired = historyMode;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_audio_column_mission";
            }
        };
        audioColumnRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    // The whole response, not just the data field, is parsed into the bean, and
                    // isSuccess decides whether anything is applied.
                    StudyEventAudioMissionJsonBean postBean = new Gson().fromJson(jsonObject.toString(), StudyEventAudioMissionJsonBean.class);


                    if (postBean.isSuccess()) {
                        //查出表是否有记录
                        boolean flag = getRedDotHelper().count() > 0;
                        LinkedList<RedDot> redDots = new LinkedList<>();

                        // Every loaded record gets an empty task id on the loaded objects. A
                        // record only gets a task id again when it is rebuilt for a mission below.
                        List<AudioRecord> records = getAudioRecordHelper().loadAll();
                        for (AudioRecord loadAll : records) {
                            loadAll.setTaskId("");
                        }
                        for (StudyEventAudioMissionJsonBean.DataBean main : postBean.getData()) {
                            //判断数据库是否有数据

                            //遍历main 取task 判断 红点
                            if (main == null)
                                continue;
                            // updateMissionInfo returns the dot for this mission, or null.
                            // Non-null dots are collected and written together after the loop.
                            if (flag) {
                                Log.d("size", getRedDotHelper().loadAll().size() + "");

                                RedDot dot = getRedDotHelper().updateMissionInfo(main);

                                if (dot != null)
                                    redDots.add(dot);

                            }


                            // Per-mission totals summed over its details, used for the mission's
                            // own time and progress figures.
                            int actualSum = 0;
                            int effectiveSum = 0;
                            int totalSum = 0;
                            for (int i = 0; i < main.getDetail().size(); i++) {
                                StudyEventAudioMissionJsonBean.DataBean.DetailBean detailBean = main.getDetail().get(i);

                                // Details are processed by index, so when the task has fewer
                                // audios than details, each detail is skipped and the mission
                                // keeps its server values.
                                if (main.getTask().getAudios().size() < main.getDetail().size()) {
                                    continue;
                                }
                                // The part list defaults to the audio at the same index and is
                                // replaced by the audio whose id matches the detail's audio, when
                                // there is one.
                                String parts = main.getTask().getAudios().get(i).getParts();
                                for (StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audiosBean : main.getTask().getAudios()) {
                                    if (audiosBean.getId().equals(detailBean.getAudio())) {
                                        parts = audiosBean.getParts();

                                        break;
                                    }
                                }

                                // parts is a JSON array of rank strings, one entry per part of the
                                // audio. An unparsable or empty value gives null and skips the
                                // detail.
                                List<String> ranks = new Gson().fromJson(parts, new TypeToken<List<String>>() {
                                }.getType());
                                if (ranks == null)
                                    continue;
                                List<AudioRecordJsonBean> rankBeens_local = new ArrayList<>();
                                int total = 0;
                                int timesec = 0;
                                int audiosrecord = 0;
                                for (int j = 0; j < ranks.size(); j++) {
                                    String rank = ranks.get(j);
                                    // Local records are keyed by the uid, task id, audio id and
                                    // rank concatenated with no separator, the same key used as
                                    // rankId when a new record is built below.
                                    AudioRecord audioRecord = getAudioRecordHelper().load(UserManager.getInstance().getUser().getUid() + main.getTask().getId() + detailBean.getAudio() + rank);


                                    AudioRecordJsonBean rankBeen_local = new AudioRecordJsonBean();
                                    // The server's per-rank times for this detail. Index j is read
                                    // from it, so it must have at least as many entries as ranks;
                                    // otherwise the outer catch clears the audio missions.
                                    List<AudioRecordJsonBean> jsonBeen = new Gson().fromJson(detailBean.getAudioRecord(), new TypeToken<List<AudioRecordJsonBean>>() {
                                    }.getType());

                                    // With a local record, actual and effective times take the
                                    // larger of server and local values. Effective is then capped
                                    // at the local total. Example: server effective 90, local
                                    // effective 120, local total 100, giving 100.
                                    if (audioRecord != null) {
                                        rankBeen_local.setRank(audioRecord.getAudioRank());
                                        rankBeen_local.setActualTime(Math.max(jsonBeen == null ? 0 : jsonBeen.get(j).getActualTime(), (int) audioRecord.getActualTime()));
                                        rankBeen_local.setEffectiveTime(Math.max(jsonBeen == null ? 0 : jsonBeen.get(j).getEffectiveTime(), (int) audioRecord.getEffectiveTime()));
                                        if (rankBeen_local.getEffectiveTime() > audioRecord.getTotalTime()) {
                                            //有效时长不能超过课程时长
                                            rankBeen_local.setEffectiveTime((int) audioRecord.getTotalTime());
                                        }
                                        rankBeen_local.setCurrentTime(audioRecord.getCurrentTime());
                                        rankBeen_local.setTotalTime((int) audioRecord.getTotalTime());
                                    } else {
                                        // Without a local record, times come from the server, or 0
                                        // when it sent none, and a new record is prepared from
                                        // them. It is only saved if the check below passes.
                                        rankBeen_local.setRank(rank);
                                        rankBeen_local.setActualTime(Math.max(jsonBeen == null ? 0 : jsonBeen.get(j).getActualTime(), 0));
                                        rankBeen_local.setEffectiveTime(Math.max(jsonBeen == null ? 0 : jsonBeen.get(j).getEffectiveTime(), 0));
                                        rankBeen_local.setTotalTime(jsonBeen == null ? 0 : jsonBeen.get(j).getTotalTime());
                                        if (rankBeen_local.getEffectiveTime() > rankBeen_local.getTotalTime()) {
                                            rankBeen_local.setEffectiveTime(rankBeen_local.getTotalTime());
                                        }
                                        rankBeen_local.setCurrentTime(jsonBeen == null ? "0" : jsonBeen.get(j).getCurrentTime());
                                        audioRecord = new AudioRecord();
                                        audioRecord.setRankId(UserManager.getInstance().getUser().getUid() + main.getTask().getId() + detailBean.getAudio() + rank);
                                        audioRecord.setAudioId(detailBean.getAudio());
                                        audioRecord.setUserId(UserManager.getInstance().getUser().getUid());
                                        audioRecord.setAudioRank(rank);
                                        audioRecord.setTotalTime(rankBeen_local.getTotalTime());
                                        audioRecord.setCurrentTime(rankBeen_local.getCurrentTime());
                                    }


                                    // The creation time is copied from the task's audio that
                                    // matches this detail, if any.
                                    for (StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audiosBean : main.getTask().getAudios()) {
                                        if (audiosBean.getId().equals(detailBean.getAudio())) {
                                            audioRecord.setCreateTime(audiosBean.getCreateTime());

                                            break;
                                        }
                                    }

                                    audioRecord.setTaskId(main.getTask().getId());
                                    audioRecord.setActualTime(rankBeen_local.getActualTime());


                                    // Both branches above already cap effective time at the
                                    // record's total, so this normally copies it into the record.
                                    if (rankBeen_local.getEffectiveTime() <=
                                            audioRecord.getTotalTime()) {
                                        //有效时长不能超过语音课程时长
                                        audioRecord.setEffectiveTime(rankBeen_local.getEffectiveTime());
                                    }
                                    // A zero total gives process 0 and avoids dividing by zero. A
                                    // ratio above 100 percent is stored as 100.
                                    if (audioRecord.getTotalTime() == 0) {
                                        audioRecord.setProcess(0);
                                    } else if ((rankBeen_local.getEffectiveTime() / audioRecord.getTotalTime()) * 100 > 100) {
                                        audioRecord.setProcess(100);
                                    } else {
                                        audioRecord.setProcess((float) ((rankBeen_local.getEffectiveTime() / audioRecord.getTotalTime()) * 100));
                                    }

                                    // Records with any of total, effective or actual time at zero
                                    // are not persisted, so placeholder rows for unplayed parts
                                    // are never written.
                                    if (audioRecord.getTotalTime() > 0 && audioRecord.getEffectiveTime() > 0 && audioRecord.getActualTime() > 0)
                                        getAudioRecordHelper().insertOrReplace(audioRecord);


                                    rankBeens_local.add(rankBeen_local);

                                    // Per-detail sums across ranks, used below to raise the
                                    // detail's own figures.
                                    audiosrecord += rankBeen_local.getActualTime();
                                    timesec += rankBeen_local.getEffectiveTime();
                                    total += rankBeen_local.getTotalTime();


                                }
                                // The detail's audio record JSON is rewritten with the merged
                                // per-rank values, so the next response handling sees them.
                                detailBean.setAudioRecord(new Gson().toJson(rankBeens_local));

                                // The total is only replaced when the ranks add up to something,
                                // so the server's total survives when no rank has one.
                                if (total > 0)
                                    detailBean.setTotal(total);

                                // Times never go down: the larger of the existing detail value and
                                // the rank sum is kept.
                                detailBean.setActualTime(Math.max(detailBean.getActualTime(), audiosrecord));
                                detailBean.setEffectiveTime(Math.max(detailBean.getEffectiveTime(), timesec));

                                //按录音比重算进度
                                if (detailBean.getTotal() > 0) {
                                    // Detail progress is effective / total, rounded to two
                                    // decimals, times 100, rounded to int, and never lower than
                                    // before. For example, 60 / 240 = 0.25, so the progress is 25.
                                    detailBean.setProcess((int) Math.max(detailBean.getProcess(), Math.round(Double.valueOf(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(1.0 * detailBean.getEffectiveTime() / detailBean.getTotal())) * 100)));
                                    //如果进度错误＞100，修复
                                    if (detailBean.getProcess() > 100) {
                                        detailBean.setProcess(100);
                                    }
                                }
                                //详情进度更新
                                int process = detailBean.getProcess();
                                // Mission sums use the detail values after they were raised above.
                                actualSum += detailBean.getActualTime();
                                effectiveSum += detailBean.getEffectiveTime();
                                totalSum += detailBean.getTotal();
                                // Copies the detail's merged times and progress onto the matching
                                // task audio, so both views of the audio agree.
                                for (StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audiosBean : main.getTask().getAudios()) {
                                    if (audiosBean.getId().equals(detailBean.getAudio())) {
                                        int percent = process / 100;
                                        audiosBean.setEffectiveTime(detailBean.getEffectiveTime());
                                        audiosBean.setActualTime(detailBean.getActualTime());
                                        audiosBean.setProcess(detailBean.getProcess());

                                        break;
                                    }
                                }


                            }
                            //统计已有本地播放记录的详情数量
                            int recordedCount = 0;
                            // A detail counts as recorded when some stored record has its audio
                            // id, this mission's task id and a positive total. It counts once per
                            // detail even if several ranks match.
                            for (StudyEventAudioMissionJsonBean.DataBean.DetailBean detailBean : main.getDetail()) {
                                for (AudioRecord audioRecord : getAudioRecordHelper().loadAll()) {
                                    if (detailBean.getAudio().equals(audioRecord.getAudioId())
                                            && main.getTask().getId().equals(audioRecord.getTaskId())
                                            && audioRecord.getTotalTime() > 0) {
                                        recordedCount++;
                                        break;
                                    }
                                }
                            }
                            //按有效时长和有记录的详情比重算任务进度
                            if (totalSum > 0) {
                                // A US-locale format keeps the decimal separator a dot, so
                                // Double.valueOf can parse the formatted string on any device
                                // locale.
                                DecimalFormat format = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                main.setProcess((int) Math.max(main.getProcess(), Math.round(Double.valueOf(format.format(1.0 * effectiveSum / totalSum * recordedCount / main.getDetail().size())) * 100)));
                                if (main.getProcess() > 100) {
                                    main.setProcess(100);
                                }
                            }
                            main.setActualTime(Math.max(main.getActualTime(), actualSum));
                            main.setEffectiveTime(Math.max(main.getEffectiveTime(), effectiveSum));
                        }

                        // Old audioTasks dots are deleted before the collected ones are written,
                        // so the table holds only dots for missions in this response.
                        if (flag) {
                            List<RedDot> redDotlist = getRedDotHelper().getRedDots("audioTasks");
                            if (redDotlist != null && !redDotlist.isEmpty())
                                getRedDotHelper().deleteInTx(redDotlist);

                            getRedDotHelper().insertOrReplaceInTx(redDots);
                            Log.d("size----", getRedDotHelper().loadAll().size() + "");
                        }

                        // The mission beans themselves, with the progress values updated above,
                        // become the audio mission list.
                        List<StudyEventAudioMissionJsonBean.DataBean> result = postBean.getData();
                        setAudioMissions(result);

                    }
                } catch (Exception e) {
                    // Any failure during the merge above drops all audio missions for this round,
                    // including red dots collected but not yet written.
                    setAudioMissions(null);
                    e.printStackTrace();
                }
                //错误成功都继续执行
                lastError = null;
                audioColumnLoaded = true;
                publishIfComplete();
            }

            @Override
            public void onError(NetworkError error) {
                lastError = error;
                audioColumnLoaded = true;
                setAudioMissions((List<StudyEventAudioMissionJsonBean.DataBean>) null);
                publishIfComplete();
            }
        });
    }


    /**
     * Returns the live list that each build refills; its contents change when a later refresh
     * completes.
     */
    public ArrayList<StudyEvent> getStudyEvents() {
        return studyEvents;
    }

    /**
     * missionRecordLoaded is not checked here because localMergeDone only becomes true after both
     * mission loads finished. Each load callback calls this, and the call from the last one to
     * finish starts the build.
     */
    private void publishIfComplete() {
        if (localMergeDone && examMixLoaded && pointExchangeLoaded && limitedPointLoaded && experienceLoaded && audioColumnLoaded) {
            //            missionRecordLoaded 在localMergeDone中完成
            LogUtils2.log("study", "complete");
            // The current field values are passed in, so the build works on the list references
            // present at this moment.
            buildStudyEvents(missionRecords, audioMissions, pointExchanges, questionnaires, examPapers, contests, votes, limitedPoints, eventExperiences, prectisePapers);
            Log.e("study", "studyEvents.size=" + studyEvents.size());
        }

    }



    /**
     * A single-thread executor runs merge and build tasks one after another in submission order,
     * so a build never overlaps a merge.
     */
    private Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }


    /**
     * Created on first use and reused afterwards, unlike the audio record helper.
     */
    private RedDotOpenHelper getRedDotHelper() {
        if (redDotHelper == null)
            redDotHelper = new RedDotOpenHelper();

        return redDotHelper;
    }

    /**
     * Builds StudyEvent wrappers for every source list in a background task, sorts them unless in
     * history mode, and hands them to onEventsBuilt. An earlier build still pending is cancelled
     * so only the newest result is published.
     */
    private void buildStudyEvents(final ArrayList<MissionRecord> missionRecords, final List<StudyEventAudioMissionJsonBean.DataBean> audioMissions, final ArrayList<PointExchange> pointExchanges, final ArrayList<Questionnaire> questionnaires, final ArrayList<PaperObj> examPapers, final ArrayList<ExamContest> contests, final ArrayList<Vote> votes, final ArrayList<LimitedPoint> limitedPoints, final ArrayList<EventExperience> eventExperiences, final ArrayList<PaperObj> prectisePapers) {
        if (eventBuildTask != null && !eventBuildTask.isCancelled()) {
            eventBuildTask.cancel(true);
            eventBuildTask = null;
        }
        eventBuildTask = new LoadingTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return buildEvents(objects);
            }

            @Override
            protected void onPostExecute(Object result) {
                onEventsBuilt((List<StudyEvent>) result);
            }

            protected List<StudyEvent> buildEvents(Object[] params) {
                List<StudyEvent> events = new ArrayList<>();
                events.clear();


                StudyEvent event;
                // Entries that are null or have an empty id are skipped in every source list, and
                // sources that are null or empty add nothing.
                if (missionRecords != null && missionRecords.size() > 0) {

                    for (MissionRecord record : missionRecords) {
                        if (record != null && !TextUtils.isEmpty(record.getId())) {
                            MissionInfo info = record.getTaskInfo();
                            if (info != null) {

                                event = new StudyEvent("tasks");
                                event.setId(record.getId());
                                event.setCreateStamp(info.getCreateStamp());
                                event.setEndStamp(info.getEndStamp());
                                event.setObject(record);

                                events.add(event);
                            }
                        }
                    }
                }
                // Audio missions use the same "tasks" type as mission records, so both follow the
                // task rules in the sort below.
                if (audioMissions != null && audioMissions.size() > 0) {

                    for (StudyEventAudioMissionJsonBean.DataBean record : audioMissions) {
                        if (record != null && !TextUtils.isEmpty(record.getId())) {
                            StudyEventAudioMissionJsonBean.DataBean.TaskBean info = record.getTask();
                            if (info != null) {

                                event = new StudyEvent("tasks");
                                event.setId(record.getId());
                                event.setCreateStamp(info.getCreateStamp());
                                event.setEndStamp(info.getEndStamp());
                                event.setObject(record);

                                events.add(event);
                            }
                        }
                    }
                }
                if (pointExchanges != null && pointExchanges.size() > 0) {

                    for (PointExchange entity : pointExchanges) {
                        if (entity != null && !TextUtils.isEmpty(entity.getId())) {
                            event = new StudyEvent("points");
                            event.setId(entity.getId());
                            event.setCreateStamp(entity.getCreateStamp());
                            event.setEndStamp(entity.getEndStamp());
                            event.setObject(entity);

                            events.add(event);
                        }
                    }
                }
                if (questionnaires != null && questionnaires.size() > 0) {

                    for (Questionnaire entity : questionnaires) {
                        if (entity != null && !TextUtils.isEmpty(entity.getId())) {
                            event = new StudyEvent("questionnaires");
                            event.setId(entity.getId());
                            event.setCreateStamp(entity.getCreateStamp());
                            event.setEndStamp(entity.getEndStamp());
                            event.setObject(entity);

                            events.add(event);
                        }
                    }
                }
                if (examPapers != null && examPapers.size() > 0) {

                    //更新红点信息
                    getRedDotHelper().updateUnitPaperList(examPapers, true);

                    for (PaperObj paperObj : examPapers) {
                        if (paperObj != null && !TextUtils.isEmpty(paperObj.getId())) {
                            event = new StudyEvent("exams");
                            event.setId(paperObj.getId());
                            event.setCreateStamp(paperObj.getCreateStamp());
                            event.setEndStamp(paperObj.getEndStamp());
                            event.setObject(paperObj);

                            events.add(event);
                        }
                    }
                }
                if (contests != null && contests.size() > 0) {
                    //更新单位考试竞赛红点
                    getRedDotHelper().updateContestList(contests, true);

                    for (ExamContest examContest : contests) {
                        if (examContest != null && !TextUtils.isEmpty(examContest.getId())) {
                            event = new StudyEvent("contests");
                            event.setId(examContest.getId());
                            event.setCreateStamp(examContest.getCreateStamp());
                            event.setEndStamp(examContest.getEndStamp());
                            event.setObject(examContest);

                            events.add(event);
                        }
                    }
                }
                if (votes != null && votes.size() > 0) {

                    for (Vote votex : votes) {
                        if (votex != null && !TextUtils.isEmpty(votex.getId())) {
                            event = new StudyEvent("vote");
                            event.setId(votex.getId());
                            event.setCreateStamp(votex.getCreateStamp());
                            event.setEndStamp(votex.getEndStamp());
                            event.setObject(votex);

                            events.add(event);
                        }
                    }
                }
                if (limitedPoints != null && limitedPoints.size() > 0) {

                    for (LimitedPoint limitedPoint : limitedPoints) {
                        if (limitedPoint != null && !TextUtils.isEmpty(limitedPoint.getId())) {
                            event = new StudyEvent("limited_point");
                            event.setId(limitedPoint.getId());
                            event.setCreateStamp(limitedPoint.getCreateStamp());
                            event.setEndStamp(limitedPoint.getEndStamp());
                            event.setObject(limitedPoint);

                            events.add(event);
                        }
                    }
                }
                if (eventExperiences != null && eventExperiences.size() > 0) {
                    for (EventExperience eventExperience : eventExperiences) {
                        if (eventExperience != null && !TextUtils.isEmpty(eventExperience.getId())) {
                            event = new StudyEvent("event_experience");
                            event.setId(eventExperience.getId());
                            // Experiences use their start stamp as the create stamp, so the sort
                            // orders them by start time.
                            event.setCreateStamp(eventExperience.getStartStamp());
                            event.setEndStamp(eventExperience.getEndStamp());
                            event.setObject(eventExperience);
                            // A period value of 3 is rewritten to 2 on the shared experience
                            // object itself, so later readers of eventExperiences see 2.
                            if (eventExperience.getPeriod() == 3) {
                                eventExperience.setPeriod(2);
                            }
                            events.add(event);
                        }
                    }
                }

                if (prectisePapers != null && prectisePapers.size() > 0) {

                    for (PaperObj votex : prectisePapers) {
                        if (votex != null && !TextUtils.isEmpty(votex.getId())) {
                            event = new StudyEvent("practices");
                            event.setId(votex.getId());
                            event.setCreateStamp(votex.getCreateStamp());
                            event.setEndStamp(votex.getEndStamp());
                            event.setObject(votex);

                            events.add(event);
                        }
                    }
                }
                // Stamps are compared in seconds, matching the unit of expireWindow.
                final long now = System.currentTimeMillis() / 1000;
                // History mode keeps the build order: mission records, audio missions, point
                // exchanges, questionnaires, exams, contests, votes, limited points, experiences,
                // practices.
                if (historyMode) {
                    return events;
                }
                if (events.size() > 0) {
                    Collections.sort(events, new Comparator<StudyEvent>() {
                        @Override
                        public int compare(StudyEvent lhs, StudyEvent rhs) {
                            return compareEvents(lhs, rhs);
                        }

                        // Tasks whose end stamp is at most five days from now go first; ended
                        // tasks also qualify because their difference is negative. Two such tasks
                        // order by earlier end stamp, then by newer create stamp. Everything else
                        // orders by newer create stamp. Example with now 0: a task ending at
                        // 100000 comes before a vote created at 5, since 100000 ≤ 432000.
                        public int compareEvents(StudyEvent lhs, StudyEvent rhs) {
                            String type1 = lhs.getType();
                            String type2 = rhs.getType();
                            long endStamp1 = lhs.getEndStamp();
                            long endStamp2 = rhs.getEndStamp();
                            long createStamp1 = lhs.getCreateStamp();
                            long createStamp2 = rhs.getCreateStamp();

                            //如果当前是常规点任务，或者系列任务
                            if (type1.equals("tasks")) {
                                //过期窗口时间 5天之内罗列至最前面
                                if ((endStamp1 - now) <= expireWindow) {
                                    //如果有两个任务，时间窗口都在5天之内,则截止日期早的往前排列
                                    if (type2.equals("tasks")) {
                                        //如果截止日期相同，则根据创建时间排序
                                        if (endStamp1 == endStamp2) {
                                            // With equal end stamps, the more recently created
                                            // task comes first.
                                            return (int) (createStamp2 - createStamp1);
                                        }
                                        return (int) (endStamp1 - endStamp2);
                                    } else {
                                        // A task inside the window always precedes a non-task
                                        // event.
                                        return -1;
                                    }
                                } else {
                                    // This task is outside the window: it yields to a task inside
                                    // the window and otherwise orders by create stamp.
                                    if (type2.equals("tasks")) {
                                        if ((endStamp2 - now) <= expireWindow) {
                                            return 1;
                                        } else {
                                            return (int) (createStamp2 - createStamp1);
                                        }
                                    } else {
                                        return (int) (createStamp2 - createStamp1);
                                    }
                                }
                            } else {

                                // A non-task event yields to a task inside the window and
                                // otherwise orders by create stamp.
                                if (type2.equals("tasks")) {
                                    if ((endStamp2 - now) <= expireWindow) {
                                        return 1;
                                    } else {
                                        return (int) (createStamp2 - createStamp1);
                                    }
                                } else {
                                    return (int) (createStamp2 - createStamp1);
                                }
                            }
                        }
                    });
                }

                return events;
            }

            // The shared list is cleared first so a null or empty result leaves it empty instead
            // of keeping stale events. The listener is called every time, with the last stored
            // error or null.
            protected void onEventsBuilt(List<StudyEvent> result) {
                super.onPostExecute(result);

                studyEvents.clear();
                if (result != null && !result.isEmpty()) {
                    studyEvents.addAll(result);
                }

                // A null listener means cancel was called, so the result is stored but nobody is
                // notified.
                if (errorListener != null) {
                    errorListener.onError2(lastError);
                }
            }
        };
        eventBuildTask.executeOnExecutor(getExecutor(), "");
    }


    /**
     * Called once per completed build. A null argument means the last callback to run recorded no
     * network error, not that every load succeeded.
     */
    public interface ErrorListener {
        public void onError2(NetworkError error);
    }
}
