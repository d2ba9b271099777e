package com.ixletia.db.helper;

import android.text.TextUtils;

import com.ixletia.bean.DynamicInfo;
import com.ixletia.bean.ExamContest;
import com.ixletia.bean.MissionInfo;
import com.ixletia.bean.MissionRecord;
import com.ixletia.bean.NewsInfo;
import com.ixletia.bean.PaperObj;
import com.ixletia.bean.StudyEvent;
import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.db.BaseDao;

import greendao.robot.DaoSession;
import greendao.robot.RedDot;
import greendao.robot.RedDotDao;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one row per item that can carry a red dot, with the update time it was last seen at and
 * whether the user has opened it. An item shows its dot until it is read at its current update
 * time; a newer update time brings the dot back.
 */
public class RedDotOpenHelper extends BaseDao<RedDot, String, RedDotDao> {

    public static final String[] TYPES = {"tasks", "audioTasks", "exams", "practices", "contests", "news",
            "notices", "recmdTasks"};

    /**
     * Status flags returned by getRedStatus: bit i is set while an item of TYPES[i] is unread.
     */
    public static final int STATUS_TASKS = 1;
    public static final int STATUS_AUDIO_TASKS = 1 << 1;
    public static final int STATUS_EXAMS = 1 << 2;
    public static final int STATUS_PRACTICES = 1 << 3;
    public static final int STATUS_CONTESTS = 1 << 4;
    public static final int STATUS_NEWS = 1 << 5;
    public static final int STATUS_NOTICES = 1 << 6;
    public static final int STATUS_RECMD_TASKS = 1 << 7;

    @Override
    protected RedDotDao assignDao(DaoSession daoSession) {
        return daoSession.getRedDotDao();
    }

    /**
     * The stored dot when it was seen at this update time, else a new unread one (not saved).
     */
    private RedDot stateOf(String type, String id, String updateTime) {
        RedDot dot = mDao.load(id);
        if (dot != null && type.equals(dot.getType()) && TextUtils.equals(dot.getUpdateTime(), updateTime)) {
            return dot;
        }
        return new RedDot(id, type, updateTime, false);
    }

    private void save(String type, List<RedDot> dots, boolean replaceType) {
        if (replaceType) {
            mDao.deleteInTx(getRedDots(type));
        }
        mDao.insertOrReplaceInTx(dots);
    }

    public void readRedDot(String updateTime, String id, String type) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
            return;
        }
        mDao.insertOrReplace(new RedDot(id, type, updateTime, true));
    }

    public List<RedDot> getRedDots(String type) {
        return mDao.queryBuilder().where(RedDotDao.Properties.Type.eq(type)).list();
    }

    /**
     * Sets the task's dot from the stored state and returns that state; the caller saves it.
     */
    public RedDot updateMissionInfo(MissionInfo info) {
        if (info == null || TextUtils.isEmpty(info.getId())) {
            return null;
        }
        RedDot dot = stateOf("tasks", info.getId(), info.getUpdateTime());
        info.setRead(dot.getRead());
        info.setDot(!dot.getRead());
        return dot;
    }

    public RedDot updateMissionInfo(StudyEventAudioMissionJsonBean.DataBean mission) {
        StudyEventAudioMissionJsonBean.DataBean.TaskBean task = mission == null ? null : mission.getTask();
        if (task == null || TextUtils.isEmpty(task.getId())) {
            return null;
        }
        RedDot dot = stateOf("audioTasks", task.getId(), task.getUpdateTime());
        task.setRead(dot.getRead());
        task.setDot(!dot.getRead());
        return dot;
    }

    private RedDot updatePaper(PaperObj paper, String type) {
        RedDot dot = stateOf(type, paper.getId(), paper.getUpdateTime());
        paper.setRead(dot.getRead());
        paper.setDot(!dot.getRead());
        return dot;
    }

    private RedDot updateContest(ExamContest contest) {
        RedDot dot = stateOf("contests", contest.getId(), contest.getUpdateTime());
        contest.setRead(dot.getRead());
        contest.setDot(!dot.getRead());
        return dot;
    }

    /**
     * With refresh the list is the whole list of unit papers, so stored dots of papers no longer
     * in it are dropped.
     */
    public void updateUnitPaperList(ArrayList<PaperObj> papers, boolean refresh) {
        List<RedDot> dots = new LinkedList<>();
        if (papers != null) {
            for (PaperObj paper : papers) {
                if (paper != null && !TextUtils.isEmpty(paper.getId())) {
                    dots.add(updatePaper(paper, "exams"));
                }
            }
        }
        save("exams", dots, refresh);
    }

    public ArrayList<ExamContest> updateContestList(ArrayList<ExamContest> contests, boolean refresh) {
        List<RedDot> dots = new LinkedList<>();
        if (contests != null) {
            for (ExamContest contest : contests) {
                if (contest != null && !TextUtils.isEmpty(contest.getId())) {
                    dots.add(updateContest(contest));
                }
            }
        }
        save("contests", dots, refresh);
        return contests;
    }

    public ArrayList<DynamicInfo> updateDynamicInfo(ArrayList<DynamicInfo> infos, boolean refresh) {
        List<RedDot> news = new LinkedList<>();
        List<RedDot> notices = new LinkedList<>();
        if (infos != null) {
            for (DynamicInfo info : infos) {
                if (info == null) {
                    continue;
                }
                String type = info.type == DynamicInfo.TYPE_NOTICE ? "notices" : "news";
                if (info.newsInfos != null) {
                    for (NewsInfo item : info.newsInfos) {
                        if (item != null && !TextUtils.isEmpty(item.getId())) {
                            RedDot dot = stateOf(type, item.getId(), item.getUpdateTime());
                            item.setRead(dot.getRead());
                            item.setDot(!dot.getRead());
                            (info.type == DynamicInfo.TYPE_NOTICE ? notices : news).add(dot);
                        }
                    }
                }
                info.setChildList();
                info.refreshFoldDot(info.hasRedDot());
            }
        }
        save("news", news, refresh);
        save("notices", notices, refresh);
        return infos;
    }

    /**
     * Sets the dots of the events from the stored state without saving. Tasks get none while the
     * table is empty, as on the first run nothing is known to be new.
     */
    public List<StudyEvent> updateStudyEventList(List<StudyEvent> events) {
        if (events == null) {
            return null;
        }
        boolean known = count() > 0;
        for (StudyEvent event : events) {
            if (event == null || event.getType() == null || event.getObject() == null) {
                continue;
            }
            Object obj = event.getObject();
            switch (event.getType()) {
                case "tasks":
                    if (known && obj instanceof MissionRecord) {
                        updateMissionInfo(((MissionRecord) obj).getTaskInfo());
                    } else if (known && obj instanceof StudyEventAudioMissionJsonBean.DataBean) {
                        updateMissionInfo((StudyEventAudioMissionJsonBean.DataBean) obj);
                    }
                    break;
                case "contests":
                    if (obj instanceof ExamContest && !TextUtils.isEmpty(((ExamContest) obj).getId())) {
                        updateContest((ExamContest) obj);
                    }
                    break;
                case "exams":
                case "practices":
                    if (obj instanceof PaperObj && !TextUtils.isEmpty(((PaperObj) obj).getId())) {
                        updatePaper((PaperObj) obj, event.getType());
                    }
                    break;
                default:
                    break;
            }
        }
        return events;
    }

    /**
     * data holds, under each type name, the items that carry a dot: [{"id": .., "updateTime": ..}].
     * The stored rows of each type given are replaced; an item keeps its read state while its
     * update time is unchanged.
     */
    public void updateAllRedDot(JSONObject data) {
        for (String type : TYPES) {
            JSONArray items = data.optJSONArray(type);
            if (items == null) {
                continue;
            }
            List<RedDot> dots = new LinkedList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null && !TextUtils.isEmpty(item.optString("id"))) {
                    dots.add(stateOf(type, item.optString("id"), item.optString("updateTime")));
                }
            }
            save(type, dots, true);
        }
    }

    /**
     * Flags (see STATUS_*) of the types that have an unread item.
     */
    public Integer getRedStatus() {
        int flags = 0;
        for (RedDot dot : mDao.loadAll()) {
            if (!dot.getRead()) {
                for (int i = 0; i < TYPES.length; i++) {
                    if (TYPES[i].equals(dot.getType())) {
                        flags |= 1 << i;
                    }
                }
            }
        }
        return flags;
    }

    public boolean containRedDynamic(int flags) {
        return (flags & (STATUS_NEWS | STATUS_NOTICES)) != 0;
    }

    public int removeStatusContest(int flags) {
        return flags & ~STATUS_CONTESTS;
    }

    public int removeStatusRedRecmdTasks(int flags) {
        return flags & ~STATUS_RECMD_TASKS;
    }

    public int removeStatusStudyManage(int flags) {
        return flags & ~(STATUS_TASKS | STATUS_AUDIO_TASKS | STATUS_EXAMS | STATUS_PRACTICES | STATUS_CONTESTS);
    }
}
