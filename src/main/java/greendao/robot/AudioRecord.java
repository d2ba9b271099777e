/*
 * Holds one audio record as plain fields with getters and setters: identifiers, three time
 * amounts, a progress value and two time strings. It implements Serializable so instances can be
 * passed as serialized objects. Nothing here converts or checks the values, so their units and
 * formats are whatever callers store.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * 学习记录
 */
public class AudioRecord implements Serializable {
    /**
     * Fixed so that earlier serialized forms still deserialize; changing it breaks reading them.
     */
    private static final long serialVersionUID = -811591004686627749L;
    private String rankId;

    /**
     * The time amounts are doubles and process is a float; with the no-argument constructor all
     * numbers start at 0 and all strings at null.
     */
    private double actualTime;

    private String audioId;

    private String audioRank;

    private String createTime;

    private double effectiveTime;

    private float process; //学习进度

    private String taskId;

    private double totalTime; //音频总学习时间

    private String userId;

    private String currentTime; //当前更新时间

    /**
     * Stores each parameter as given, in this order, with no validation; this class never relates
     * actualTime or effectiveTime to totalTime.
     */
    public AudioRecord(String rankId, double actualTime, String audioId,
            String audioRank, String createTime, double effectiveTime,
            float process, String taskId, double totalTime, String userId,
            String currentTime) {
        this.rankId = rankId;
        this.actualTime = actualTime;
        this.audioId = audioId;
        this.audioRank = audioRank;
        this.createTime = createTime;
        this.effectiveTime = effectiveTime;
        this.process = process;
        this.taskId = taskId;
        this.totalTime = totalTime;
        this.userId = userId;
        this.currentTime = currentTime;
    }

    /**
     * Lets callers build an empty record and fill it through setters.
     */
    public AudioRecord() {
    }

    public String getRankId() {
        return this.rankId;
    }

    public void setRankId(String rankId) {
        this.rankId = rankId;
    }

    public double getActualTime() {
        return this.actualTime;
    }

    public void setActualTime(double actualTime) {
        this.actualTime = actualTime;
    }

    public String getAudioId() {
        return this.audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAudioRank() {
        return this.audioRank;
    }

    public void setAudioRank(String audioRank) {
        this.audioRank = audioRank;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public double getEffectiveTime() {
        return this.effectiveTime;
    }

    public void setEffectiveTime(double effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public float getProcess() {
        return this.process;
    }

    public void setProcess(float process) {
        this.process = process;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public double getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCurrentTime() {
        return this.currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
}
