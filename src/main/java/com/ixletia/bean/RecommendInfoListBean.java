/*
 * A response built on BaseResponse whose data is a list of DataBean entries. Each entry has a
 * kind, a top value and one ContentBean. ContentBean holds the fields every kind of material may
 * need, both the book and article fields and the video fields, so the fields that do not apply to
 * an entry's kind stay null or 0. defPos is the only field with a setter, so it is the one value a
 * caller can assign after loading.
 */
package com.ixletia.bean;

import com.ixletia.base.BaseResponse;
import java.io.Serializable;
import java.util.List;

public class RecommendInfoListBean extends BaseResponse implements Serializable {
    /**
     * Nothing here sets data, so it is null until filled and callers must check it before
     * iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One recommended item: type is its kind ("article", "book", "news", "video", "notice"), top 1 pins it.
     */
    public static class DataBean implements Serializable {
        private String type;
        /**
         * An int rather than a boolean, so it must be compared with 1 and not tested as a flag.
         */
        private int top;
        /**
         * May be null; getContent does not guard against that.
         */
        private ContentBean content;

        public String getType() {
            return type;
        }

        public int getTop() {
            return top;
        }

        public ContentBean getContent() {
            return content;
        }
    }

    /**
     * The recommended material. type is the material type as text; defPos picks a default cover.
     */
    public static class ContentBean implements Serializable {
        private String id;
        /**
         * Read separately from the enclosing DataBean's type; nothing here requires the two to
         * agree.
         */
        private String type;
        private String name;
        private String runningTitle;
        private String author;
        private String publisher;
        /**
         * Both times are kept as text; nothing here parses them.
         */
        private String publishTime;
        private String createTime;
        private String coverImage;
        private String file;
        /**
         * Starts at 0 when absent.
         */
        private int lastDaysCount;
        /**
         * Text, not a number of seconds, so a caller shows it or parses it itself.
         */
        private String duration;
        /**
         * Starts at 0 for kinds other than video.
         */
        private int videoCount;
        /**
         * Stays 0 until setDefPos is called, so every item reports position 0 until a caller
         * assigns one.
         */
        private int defPos;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getRunningTitle() {
            return runningTitle;
        }

        public String getAuthor() {
            return author;
        }

        public String getPublisher() {
            return publisher;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public String getFile() {
            return file;
        }

        public int getLastDaysCount() {
            return lastDaysCount;
        }

        public String getDuration() {
            return duration;
        }

        public int getVideoCount() {
            return videoCount;
        }

        public int getDefPos() {
            return defPos;
        }

        public void setDefPos(int defPos) {
            this.defPos = defPos;
        }
    }
}
