/*
 * Response for one book. Its data holds the title, subtitle, author, publisher, publish time,
 * cover and the chapter list text, each with a getter and none with a setter.
 */
package com.ixletia.bean;

import com.ixletia.base.BaseResponse;
import java.io.Serializable;

public class BookChapterJsonBean extends BaseResponse implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The book's details; navigations is the chapter list as a JSON array text.
     */
    public static class DataBean implements Serializable {
        private String name;
        private String runningTitle;
        private String author;
        private String publisher;
        /**
         * Kept as text; no date parsing happens here.
         */
        private String publishTime;
        private String coverImage;
        /**
         * Each element of this array has the shape of a BookChapterJson entry, a number and a
         * text, and turning it into objects is left to the reader.
         */
        private String navigations;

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

        public String getCoverImage() {
            return coverImage;
        }

        public String getNavigations() {
            return navigations;
        }
    }
}
