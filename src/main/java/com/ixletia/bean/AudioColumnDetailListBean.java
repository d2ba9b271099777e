/*
 * Holds one audio column's details and, separately, per-entry file data. DataBean carries the
 * column's name, subtitle, cover, instruction and a navigations text. Navigation describes one
 * entry: rank, name, file, md5, size, time and date, plus mutable download and listening state.
 * The nested classes are static, so each serializes without an enclosing instance. No
 * serialVersionUID is declared, so changing any field changes the computed one.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class AudioColumnDetailListBean implements Serializable {
    /**
     * Has only a getter, so nothing in this class ever assigns it, and a new object returns null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String name;
        private String runningTitle;
        private String coverImage;
        private String instruction;
        /**
         * Held as a single String rather than as Navigation objects; nothing here converts between
         * the two.
         */
        private String navigations;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * runningTitle and navigations have getters but no setters, unlike name, coverImage and
         * instruction.
         */
        public String getRunningTitle() {
            return runningTitle;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(String coverImage) {
            this.coverImage = coverImage;
        }

        public String getInstruction() {
            return instruction;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public String getNavigations() {
            return navigations;
        }
    }

    public static class Navigation implements Serializable {
        private int rank;
        private String name;
        private String file;
        private String md5;
        /**
         * size is an int, so it cannot hold a value above 2147483647.
         */
        private int size;
        /**
         * time and date are kept as text, exactly as they were set, with no parsing or format
         * check.
         */
        private String time;
        private String date;
        private boolean downLoad;
        /**
         * downLoading has a setter but no getter, so it cannot be read back through this class.
         */
        private boolean downLoading;
        /**
         * Starts at -1 rather than the int default 0, so an entry never given an id can be told
         * apart from one given id 0.
         */
        private int downLoadId = -1;
        private int downProgress;
        /**
         * Neither progress value is range-checked; each setter stores whatever it receives.
         */
        private int listenProgress;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public boolean isDownLoad() {
            return downLoad;
        }

        public void setDownLoad(boolean downLoad) {
            this.downLoad = downLoad;
        }

        public void setDownLoading(boolean downLoading) {
            this.downLoading = downLoading;
        }

        public int getDownLoadId() {
            return downLoadId;
        }

        public void setDownLoadId(int downLoadId) {
            this.downLoadId = downLoadId;
        }

        public int getDownProgress() {
            return downProgress;
        }

        public void setDownProgress(int downProgress) {
            this.downProgress = downProgress;
        }

        public int getListenProgress() {
            return listenProgress;
        }

        public void setListenProgress(int listenProgress) {
            this.listenProgress = listenProgress;
        }
    }
}
