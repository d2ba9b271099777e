/*
 * Builds the study event list. Each StudyEvent becomes a row whose view type comes from its type
 * string, one row per RandomPaper follows the events, and a single trailing row comes last.
 * getItemCount always reserves that trailing slot, and getItemViewType fills it with the paper-add
 * row, or with -1 (an EmptyViewHolder) in historical mode. onCreateViewHolder gives each holder
 * its matching listener and, for most types, the adapter itself. onBindViewHolder takes the
 * event's payload after checking its class, and hasUnreadItems scans the same events for marked
 * but unread tasks, contests and exams.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.a.analytics.Analytics;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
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
import com.ixletia.ui.listener.EventExperienceListener;
import com.ixletia.ui.listener.ExamContestListener;
import com.ixletia.ui.listener.LimitedPointListener;
import com.ixletia.ui.listener.MissionRecordListener;
import com.ixletia.ui.listener.PaperListener;
import com.ixletia.ui.listener.PaperLoadListener;
import com.ixletia.ui.listener.PointAwardListener;
import com.ixletia.ui.listener.QuestionnaireListener;
import com.ixletia.ui.listener.VoteListener;
import com.ixletia.ui.viewholder.ContestViewHolder;
import com.ixletia.ui.viewholder.EmptyViewHolder;
import com.ixletia.ui.viewholder.ExamViewHolder;
import com.ixletia.ui.viewholder.ExperienceViewHolder;
import com.ixletia.ui.viewholder.LimitedPointViewHolder;
import com.ixletia.ui.viewholder.MissionViewHolder;
import com.ixletia.ui.viewholder.PaperAddViewHolder;
import com.ixletia.ui.viewholder.PaperViewHolder;
import com.ixletia.ui.viewholder.PointExchangeViewHolder;
import com.ixletia.ui.viewholder.QuestionnaireViewHolder;
import com.ixletia.ui.viewholder.RandomPaperViewHolder;
import com.ixletia.ui.viewholder.VoteViewHolder;

import greendao.robot.RandomPaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习事件列表Adapter
 *
 */

public class StudyEventAdapter extends BaseDownloadAdapter {

    /**
     * Reports the audio chosen inside an audio mission together with the mission data it belongs
     * to; it reaches MissionViewHolder through putTask.
     */
    public interface AudioTaskListener {
        void onAudioSelected(StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean audio,
                StudyEventAudioMissionJsonBean.DataBean data);
    }

    PaperListener paperListener;
    ExamContestListener contestListener;
    QuestionnaireListener questionnaireListener;
    PointAwardListener pointListener;
    MissionRecordListener taskListener2;
    LimitedPointListener limitedPointListener;
    EventExperienceListener experienceListener;

    AudioTaskListener audioListener;

    VoteListener voteListener;

    PaperLoadListener paperHistoryListener;

    /**
     * Created in the constructor and refilled in place by setEvents rather than replaced, so a
     * reference returned by getDbHelper stays current.
     */
    List<StudyEvent> events;
    /**
     * Stored by reference from setRandomPapers and may be null; its rows come after every event
     * row.
     */
    List<RandomPaper> randomPapers;

    /**
     * When true, the trailing row and every row of an empty event list become -1 instead of the
     * paper-add or random paper rows, and mission reads are logged under a different analytics
     * page.
     */
    private boolean historical = false;

    /**
     * Internal categories used only inside getItemViewType; they are not the view type codes. For
     * example, TYPE_CONTEST is 0 but contest rows get view type 1, so a new type needs entries in
     * both switches and in onCreateViewHolder.
     */
    private final int TYPE_NONE         = -1;
    private final int TYPE_CONTEST      = 0;
    private final int TYPE_EXAM         = 1;
    private final int TYPE_TASK         = 2;
    private final int TYPE_QUESTIONNAIRE= 3;
    private final int TYPE_POINT        = 4;
    private final int TYPE_RANDOM_PAPER = 5;
    private final int TYPE_EXPERIENCE   = 6;
    private final int TYPE_VOTE = 7;
    private final int TYPE_PRACTICE = 8;
    private final int TYPE_LIMITED_POINT = 9;
    private final int TYPE_PLACEHOLDER = 10;


    public StudyEventAdapter(){
        super();
        this.events = new ArrayList<>();
    }

    /**
     * Returns the live events list itself, so changes made through it are seen by the adapter
     * without calling setEvents.
     */
    public List<StudyEvent> getDbHelper() {
        return events;
    }

    /**
     * Copies the entries into the existing list instead of keeping the caller's list, and null
     * simply empties it; nothing here notifies the RecyclerView.
     */
    public void setEvents(List<StudyEvent> value) {
        events.clear();
        if(value != null) {
            events.addAll(value);
        }
    }

    public void setRandomPapers(List<RandomPaper> randomPapers) {
        this.randomPapers = randomPapers;
    }

    public boolean isHistorical() {
        return historical;
    }

    public void setHistorical(boolean historical) {
        this.historical = historical;
    }

    public void setPaperListener(PaperListener paperListener) {
        this.paperListener = paperListener;
    }

    public void setContestListener(ExamContestListener contestListener) {
        this.contestListener = contestListener;
    }

    public void setQuestionnaireListener(QuestionnaireListener questionnaireListener) {
        this.questionnaireListener = questionnaireListener;
    }

    public void setPointListener(PointAwardListener pointListener) {
        this.pointListener = pointListener;
    }

    public void setExperienceListener(EventExperienceListener experienceListener) {
        this.experienceListener = experienceListener;
    }

    public void setTaskListener(MissionRecordListener taskListener){
        this.taskListener2 = taskListener;
    }

    public void setLimitedPointListener(LimitedPointListener listener){
        this.limitedPointListener = listener;
    }

    /**
     * Stores the audio listener, which onCreateViewHolder reads, so it only reaches mission
     * holders created after this call.
     */
    public void putTask(AudioTaskListener listener){
        this.audioListener = listener;
    }

    public void setVoteListener(VoteListener voteListener) {
        this.voteListener = voteListener;
    }

    public void setPaperHistoryListener(PaperLoadListener paperHistoryListener) {
        this.paperHistoryListener = paperHistoryListener;
    }

    // View types: 0 task, 1 contest, 2 exam, 3 questionnaire, 4 point, 5 random paper,
    // 6 paper add, 7 limited point, 8 experience, 9 vote, 10 practice, -1 none
    @Override
    public int getItemViewType(int position){
        // Event rows take positions 0 to events.size()-1, random papers take the next
        // randomPapers.size() positions, and one trailing row follows. With 3 events and 2 random
        // papers, positions 0-2 use the event's type, 3-4 return 5, and 5 returns 6, or -1 when
        // historical.
        if (events != null && events.size() != 0) {
            if(position <= events.size()-1) {
                StudyEvent event = events.get(position);
                // A null event, an empty type or a type string not listed below leaves type as
                // TYPE_NONE, which falls through both switches to the final return -1.
                if (event != null && !TextUtils.isEmpty(event.getType())) {
                    int type = TYPE_NONE;
                    switch (event.getType()) {
                        case "tasks":
                            type = TYPE_TASK;
                            break;
                        case "points":
                            type = TYPE_POINT;
                            break;
                        case "contests":
                            type = TYPE_CONTEST;
                            break;
                        case "exams":
                            type = TYPE_EXAM;
                            break;
                        case "questionnaires":
                            type = TYPE_QUESTIONNAIRE;
                            break;
                        case "event_experience":
                            type = TYPE_EXPERIENCE;
                            break;
                        case "vote":
                            type = TYPE_VOTE;
                            break;
                        case "practices":
                            type = TYPE_PRACTICE;
                            break;
                        case "limited_point":
                            type = TYPE_LIMITED_POINT;
                            break;
                    }
                    // Translates the internal category into the view type code listed in the
                    // comment above.
                    switch (type) {
                        case TYPE_CONTEST:
                            return 1;
                        case TYPE_EXAM:
                            return 2;
                        case TYPE_TASK:
                            return 0;
                        case TYPE_POINT:
                            return 4;
                        case TYPE_QUESTIONNAIRE:
                            return 3;
                        case TYPE_EXPERIENCE:
                            return 8;
                        case TYPE_VOTE:
                            return 9;
                        case TYPE_PRACTICE:
                            return 10;
                        case TYPE_LIMITED_POINT:
                            return 7;
                    }
                }
            } else {
                // The bound is events.size() + randomPapers.size() - 1, so the first position
                // after the papers falls through to the trailing row.
                if (randomPapers != null && randomPapers.size() != 0 && position <= randomPapers.size() - 1 + events.size()) {
                    return 5;
                } else {
                    if (!isHistorical()) {
                        return 6;
                    } else {
                        return -1;
                    }
                }
            }
        } else {
            // With no events, non-historical mode puts random papers at positions 0 to size-1 and
            // the paper-add row after them; with 2 papers, position 2 returns 6. Historical mode
            // returns -1 for every position, random papers included.
            if (!isHistorical()) {
                if (randomPapers != null && position <= randomPapers.size() - 1) {
                    return 5;
                } else {
                    return 6;
                }
            } else {
                return -1;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType){
            case 1:
                return new ContestViewHolder(parent,contestListener, this);
            case 2:
                return new ExamViewHolder(parent,paperListener, this);
            case 0:
                // This is the only holder given the inherited downloadListener, and it also
                // receives both the task and the audio listener.
                return new MissionViewHolder(parent,downloadListener, this, taskListener2, audioListener);
            case 4:
                return new PointExchangeViewHolder(parent,pointListener, this);
            case 5:
                return new RandomPaperViewHolder(parent,paperListener);
            case 6:
                return new PaperAddViewHolder(parent,paperListener);
            case 3:
                return new QuestionnaireViewHolder(parent,questionnaireListener, this);
            case 8:
                return new ExperienceViewHolder(parent,experienceListener);
            case 9:
                return new VoteViewHolder(parent,voteListener);
            case 7:
                return new LimitedPointViewHolder(parent, limitedPointListener);
            case 10:
                return new PaperViewHolder(parent, paperHistoryListener, this);
        }
        // -1 and any code not listed produce an empty row, which onBindViewHolder passes over
        // because it matches no branch.
        return new EmptyViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Random paper positions are offset by the number of events; e.g. with 3 events, position
        // 4 binds randomPapers.get(1).
        if(holder instanceof RandomPaperViewHolder){
            if (events == null || events.size() == 0) {
                ((RandomPaperViewHolder)holder).bind(randomPapers.get(position));
            } else {
                ((RandomPaperViewHolder)holder).bind(randomPapers.get(position - events.size()));
            }
        }else if(holder instanceof PaperAddViewHolder){
            // nothing to bind
        }else{
            // Except for the mission branch, each branch binds null when the event's payload is
            // missing or of another class, so those holders must accept null.
            ExamContest contest = null;
            PaperObj paper= null;
            MissionRecord task = null;
            PointExchange point = null;
            Object target = null;
            Questionnaire questionnaire = null;
            LimitedPoint limitedPoint = null;
            EventExperience experienceObj;
            Vote vote = null;
            StudyEventAudioMissionJsonBean.DataBean audioMission = null;

            // A mission payload may be a MissionRecord or audio mission data. Any other payload
            // leaves the holder unbound, but it still gets a read listener with a null target.
            if(holder instanceof MissionViewHolder){
                if (events != null && events.size() > position && events.get(position).getObject() != null) {
                    if (events.get(position).getObject() instanceof MissionRecord) {
                        task = (MissionRecord) events.get(position).getObject();
                        target = task;
                        ((MissionViewHolder) holder).bindMission(task);
                    } else if (events.get(position).getObject() instanceof StudyEventAudioMissionJsonBean.DataBean) {
                        audioMission = (StudyEventAudioMissionJsonBean.DataBean) events.get(position)
                                .getObject();
                        target = audioMission;
                        ((MissionViewHolder)holder).bindAudioMission(audioMission);
                    }
                }
                // Copied into an effectively final local so that the anonymous listener can
                // capture it.
                final Object finalTarget = target;
                ((MissionViewHolder) holder).setReadListener(new MissionViewHolder.MissionReadListener() {
                    @Override
                    public void onRead() {
                        // The event map carries the mission's name and id when they are available,
                        // plus the current user's uid; with a null target only the uid is sent.
                        Map<String, Object> map = new HashMap<>();
                        if (finalTarget instanceof MissionRecord) {
                            MissionInfo info = ((MissionRecord) finalTarget).getTaskInfo();
                            if (info != null) {
                                map.put("name", info.getName());
                                map.put("iid", info.getId());
                            }
                        } else if (finalTarget != null) {
                            map.put("name", ((StudyEventAudioMissionJsonBean.DataBean) finalTarget)
                                    .getTask().getName());
                            map.put("iid", ((StudyEventAudioMissionJsonBean.DataBean) finalTarget)
                                    .getTask().getId());
                        }

                        map.put("uid", UserManager.getInstance().getUser().getUid());
                        // isHistorical is read when onRead fires, not at bind time, so the page
                        // name follows the mode at that moment.
                        String page;
                        if (isHistorical()) {
                            page = "historical_task_detail";
                        } else {
                            page = "task_visit";
                        }
                        Analytics.trackEvent(BaseApplication.getApplication(), page, map);
                    }
                });


            }else if(holder instanceof ContestViewHolder){
                if(events != null && events.size() > position && events.get(position).getObject() != null
                        && events.get(position).getObject() instanceof ExamContest){
                    contest = (ExamContest) events.get(position).getObject();
                    target = contest;
                }
                ((ContestViewHolder)holder).bind(contest);
            }else if(holder instanceof ExamViewHolder){
                if(events != null && events.size() > position && events.get(position).getObject() != null
                        && events.get(position).getObject() instanceof PaperObj){
                    paper = (PaperObj) events.get(position).getObject();
                    target = paper;
                }
                ((ExamViewHolder)holder).bind(paper);
            }else if(holder instanceof QuestionnaireViewHolder) {
                if (events != null && events.size() > position && events.get(position).getObject() != null
                        && events.get(position).getObject() instanceof Questionnaire) {
                    questionnaire = (Questionnaire) events.get(position).getObject();
                    target = questionnaire;
                }
                ((QuestionnaireViewHolder) holder).bind(questionnaire);
            } else if(holder instanceof PointExchangeViewHolder) {
                if (events != null && events.size() > position && events.get(position).getObject() != null
                        && events.get(position).getObject() instanceof PointExchange) {
                    point = (PointExchange) events.get(position).getObject();
                    target = point;
                }
                ((PointExchangeViewHolder) holder).bind(point);
            }else if(holder instanceof LimitedPointViewHolder){
                if(events != null && events.size() > position && events.get(position).getObject() != null
                        && events.get(position).getObject() instanceof LimitedPoint){
                    limitedPoint = (LimitedPoint) events.get(position).getObject();
                    target = limitedPoint;
                }
                ((LimitedPointViewHolder) holder).bind(limitedPoint);
            }else if(holder instanceof ExperienceViewHolder){
                if(events != null && events.size() > position && events.get(position).getObject() != null
                        && events.get(position).getObject() instanceof EventExperience){
                    experienceObj = (EventExperience) events.get(position).getObject();
                    target = experienceObj;
                }else{
                    experienceObj = null;
                }
                ((ExperienceViewHolder)holder).bind(experienceObj);
            }else if(holder instanceof VoteViewHolder){
                if(events != null && events.size() > position && events.get(position).getObject() != null
                        && events.get(position).getObject() instanceof Vote){
                    vote = (Vote) events.get(position).getObject();
                    target= vote;
                }
                ((VoteViewHolder)holder).bindVote(vote);
            }else if(holder instanceof PaperViewHolder){
                // Practice events also carry PaperObj payloads, but they use PaperViewHolder with
                // the history listener instead of ExamViewHolder.
                if(events != null && events.size() > position && events.get(position).getObject() != null
                        && events.get(position).getObject() instanceof PaperObj){
                    paper = (PaperObj) events.get(position).getObject();
                    target = paper;
                }
                ((PaperViewHolder)holder).bind(paper);
            }
        }
    }

    /**
     * The extra 1 is the trailing row, so the count is never below 1: 3 events and 2 random papers
     * give 6, and no events and no papers give 1.
     */
    @Override
    public int getItemCount() {
        if(events != null && events.size() != 0) {
            if(randomPapers != null && randomPapers.size() != 0) {
                return events.size() + randomPapers.size() + 1;
            }
            return events.size() + 1;
        }else if(randomPapers != null && randomPapers.size() != 0){
            return randomPapers.size() + 1;
        }
        return 1;
    }

    /**
     * Only tasks, contests and exams are checked, and a task is judged by the flags on its
     * MissionInfo. The first item marked with a dot and not read returns true.
     */
    public boolean hasUnreadItems() {
        if (events != null && !events.isEmpty()) {
            for (StudyEvent event : events) {
                if (event != null && !TextUtils.isEmpty(event.getType()) && event.getObject() != null) {
                    Object obj = event.getObject();
                    switch (event.getType()) {
                        case "tasks":
                            if (obj instanceof MissionRecord) {
                                MissionInfo info = ((MissionRecord) obj).getTaskInfo();
                                if (info != null && info.isDot() && !info.isRead()) {
                                    return true;
                                }
                            }
                            break;

                        case "contests":
                            if (obj instanceof ExamContest) {
                                ExamContest contest = (ExamContest) obj;
                                if (contest.isDot() && !contest.isRead()) {
                                    return true;
                                }
                            }
                            break;

                        case "exams":
                            if (obj instanceof PaperObj) {
                                PaperObj paper = (PaperObj) obj;
                                if (paper.isDot() && !paper.isRead()) {
                                    return true;
                                }
                            }
                            break;

                    }
                }
            }
        }

        return false;
    }

    /**
     * Reports false however many events and papers the adapter holds.
     */
    @Override
    public boolean isEmptyState() {
        return false;
    }
}
