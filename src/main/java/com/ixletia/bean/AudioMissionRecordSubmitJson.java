/*
 * Holds one audio task's progress upload: task id, user, overall process, actual and effective
 * time, the signature string, and a DetailBean per audio with its own times, total, process,
 * version and listening-record text.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The audio task progress the client uploads; Gson writes every field, md5 signs process and detail.
 */
public class AudioMissionRecordSubmitJson implements Serializable {
    /**
     * id and user have setters only, so once set they cannot be read back through this class.
     */
    private String id;
    private String user;
    private int process;
    private int actualTime;
    private int effectiveTime;
    private String md5;
    private List<DetailBean> detail;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * process and detail are the only fields with getters, and they are the two values the
     * signature covers.
     */
    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public void setActualTime(int actualTime) {
        this.actualTime = actualTime;
    }

    public void setEffectiveTime(int effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * Stores the given list itself. A change to that list after md5 is set leaves md5 computed
     * over the older content.
     */
    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    /**
     * Every field has a setter and none has a getter, so an entry is write-only here.
     */
    public static class DetailBean implements Serializable {
        private String audio;
        /**
         * Holds the JSON text of an AudioRecordJsonBean, not the object.
         */
        private String audioRecord;
        private int actualTime;
        private int effectiveTime;
        private int total;
        private int process;
        /**
         * version is free text and is not checked.
         */
        private String version;

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public void setAudioRecord(String audioRecord) {
            this.audioRecord = audioRecord;
        }

        public void setActualTime(int actualTime) {
            this.actualTime = actualTime;
        }

        public void setEffectiveTime(int effectiveTime) {
            this.effectiveTime = effectiveTime;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setProcess(int process) {
            this.process = process;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
