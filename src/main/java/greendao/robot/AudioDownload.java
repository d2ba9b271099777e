/*
 * Holds one downloadable audio item's details and its download status as plain fields with getters
 * and setters, and AudioDownloadDao reads and writes it as a row of the AUDIO_DOWNLOAD table.
 * rankId is that table's primary key, so two instances with the same rankId map to the same row.
 * Implementing Serializable lets whole instances be passed around as serialized objects.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * 音频下载
 */
public class AudioDownload implements Serializable{
    /**
     * Fixed so that serialized instances still deserialize after compatible changes to the class;
     * altering it makes previously serialized objects fail to load.
     */
    private static final long serialVersionUID = 2914790142880204049L;
    /**
     * Primary key of the table row; AudioDownloadDao returns it as the key, and it must be
     * non-null because the RANK_ID column is declared NOT NULL.
     */
    private String rankId;

    private String audioId;

    private String audioTitle;

    private String coverImage;

    /**
     * Stored in a REAL NOT NULL column, so the table never holds null here; the no-argument
     * constructor leaves it at 0.
     */
    private float downProgress; //下载进度

    /**
     * The DAO stores this as INTEGER 1 or 0 and reads any non-zero value back as true.
     */
    private boolean isTask; //是否执行任务

    private String subAudioCreateTime;

    private String subAudioDownPath;

    /**
     * Kept as free text; nothing in this class limits it to a set of values.
     */
    private String subAudioDownState; //下载的状态

    private String subAudioFileUrl;

    private String subAudioMd5;

    private String subAudioName;

    private String subAudioRank;

    private String subAudioSize;

    private String subAudioTotalTime;

    private String audioInstruction;

    /**
     * Parameter order matches the DAO's column order 0 to 15, because readEntity passes cursor
     * columns positionally; since most parameters are Strings, reordering them here without
     * changing readEntity would compile but put values into the wrong fields.
     */
    public AudioDownload(String rankId,String audioId,String audioTitle,
            String coverImage, float downProgress, boolean isTask,
            String subAudioCreateTime, String subAudioDownPath,
            String subAudioDownState, String subAudioFileUrl,
            String subAudioMd5, String subAudioName, String subAudioRank,
            String subAudioSize, String subAudioTotalTime,
            String audioInstruction) {
        this.rankId = rankId;
        this.audioId = audioId;
        this.audioTitle = audioTitle;
        this.coverImage = coverImage;
        this.downProgress = downProgress;
        this.isTask = isTask;
        this.subAudioCreateTime = subAudioCreateTime;
        this.subAudioDownPath = subAudioDownPath;
        this.subAudioDownState = subAudioDownState;
        this.subAudioFileUrl = subAudioFileUrl;
        this.subAudioMd5 = subAudioMd5;
        this.subAudioName = subAudioName;
        this.subAudioRank = subAudioRank;
        this.subAudioSize = subAudioSize;
        this.subAudioTotalTime = subAudioTotalTime;
        this.audioInstruction = audioInstruction;
    }

    /**
     * Used by code that fills fields through setters afterwards, such as the DAO's three-argument
     * readEntity.
     */
    public AudioDownload() {
    }

    public String getRankId() {
        return this.rankId;
    }

    public void setRankId(String rankId) {
        this.rankId = rankId;
    }

    public String getAudioId() {
        return this.audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAudioTitle() {
        return this.audioTitle;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public String getCoverImage() {
        return this.coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public float getDownProgress() {
        return this.downProgress;
    }

    public void setDownProgress(float downProgress) {
        this.downProgress = downProgress;
    }

    /**
     * Named getIsTask rather than isTask; the DAO calls this name when binding the IS_TASK column.
     */
    public boolean getIsTask() {
        return this.isTask;
    }

    public void setIsTask(boolean isTask) {
        this.isTask = isTask;
    }

    public String getSubAudioCreateTime() {
        return this.subAudioCreateTime;
    }

    public void setSubAudioCreateTime(String subAudioCreateTime) {
        this.subAudioCreateTime = subAudioCreateTime;
    }

    public String getSubAudioDownPath() {
        return this.subAudioDownPath;
    }

    public void setSubAudioDownPath(String subAudioDownPath) {
        this.subAudioDownPath = subAudioDownPath;
    }

    public String getSubAudioDownState() {
        return this.subAudioDownState;
    }

    public void setSubAudioDownState(String subAudioDownState) {
        this.subAudioDownState = subAudioDownState;
    }

    public String getSubAudioFileUrl() {
        return this.subAudioFileUrl;
    }

    public void setSubAudioFileUrl(String subAudioFileUrl) {
        this.subAudioFileUrl = subAudioFileUrl;
    }

    public String getSubAudioMd5() {
        return this.subAudioMd5;
    }

    public void setSubAudioMd5(String subAudioMd5) {
        this.subAudioMd5 = subAudioMd5;
    }

    public String getSubAudioName() {
        return this.subAudioName;
    }

    public void setSubAudioName(String subAudioName) {
        this.subAudioName = subAudioName;
    }

    public String getSubAudioRank() {
        return this.subAudioRank;
    }

    public void setSubAudioRank(String subAudioRank) {
        this.subAudioRank = subAudioRank;
    }

    public String getSubAudioSize() {
        return this.subAudioSize;
    }

    public void setSubAudioSize(String subAudioSize) {
        this.subAudioSize = subAudioSize;
    }

    public String getSubAudioTotalTime() {
        return this.subAudioTotalTime;
    }

    public void setSubAudioTotalTime(String subAudioTotalTime) {
        this.subAudioTotalTime = subAudioTotalTime;
    }

    public String getAudioInstruction() {
        return this.audioInstruction;
    }

    public void setAudioInstruction(String audioInstruction) {
        this.audioInstruction = audioInstruction;
    }


}
