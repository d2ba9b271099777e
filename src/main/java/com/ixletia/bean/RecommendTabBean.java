/*
 * Holds a result code and one DataBean describing a slot. isSuccess is true only when code equals
 * 0. DataBean puts the fields of every slot kind (tab path, article, covers, link, category) in
 * one object, told apart by its int type, so fields that a kind does not use stay null, 0 or
 * false.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * A configured home slot (tab, top notice or recommend entry). code 0 means the request
 * succeeded.
 */
public class RecommendTabBean implements Serializable {
    /**
     * When the response has no code, this -1 stays and isSuccess returns false; a default of 0
     * would make a missing code look like success.
     */
    private int code = -1;
    /**
     * May be null even when isSuccess is true; nothing here ties the two together.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public boolean isSuccess() {
        // Only exactly 0 counts: 1 and -1 both give false.
        return code == 0;
    }

    public static class DataBean implements Serializable {
        private String id;
        private String name;
        private int type;
        /**
         * Starts false, so a slot whose flag is missing reports as disabled.
         */
        private boolean enable;
        /**
         * Text, not an index; nothing here parses it.
         */
        private String defaultTap;
        private String path;
        private String articleId;
        private String author;
        private String publisher;
        private String publishTime;
        /**
         * coverImage and cover are separate fields, each read through its own getter.
         */
        private String coverImage;
        private String cover;
        private String link;
        private String company;
        /**
         * The category id, type and link are all kept as text.
         */
        private String categoryId;
        private String categoryType;
        private String categoryLink;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public boolean isEnable() {
            return enable;
        }

        public String getDefaultTap() {
            return defaultTap;
        }

        public String getPath() {
            return path;
        }

        public String getArticleId() {
            return articleId;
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

        public String getCover() {
            return cover;
        }

        public String getLink() {
            return link;
        }

        public String getCompany() {
            return company;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public String getCategoryLink() {
            return categoryLink;
        }
    }
}
