/*
 * Builds one row of a recommend list: the constructor fixes itemType, and the row can then carry a
 * BottomInfo and a RecommendInfoListBean.DataBean set through setters. Nothing here checks that
 * the payload that was set fits itemType, and any payload left unset stays null, so the code that
 * creates a row must set the payload its type needs.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * A row of the home recommend list; itemType picks its layout.
 */
public class NewHomeRecommendBean implements Serializable {
    /**
     * Has no setter, so a row's type cannot change after construction; build a new row instead.
     */
    private int itemType;
    private BottomInfo bottomInfo;
    /**
     * The setter stores the given reference, so later edits to that item show in this row as well.
     */
    private RecommendInfoListBean.DataBean normalItem;

    /**
     * The only constructor, so every row must name its type up front; both payloads start null.
     */
    public NewHomeRecommendBean(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public BottomInfo getBottomInfo() {
        return bottomInfo;
    }

    public void setBottomInfo(BottomInfo bottomInfo) {
        this.bottomInfo = bottomInfo;
    }

    public RecommendInfoListBean.DataBean getNormalItem() {
        return normalItem;
    }

    public void setNormalItem(RecommendInfoListBean.DataBean normalItem) {
        this.normalItem = normalItem;
    }

    /**
     * The top notice and the left recommend slot shown below the list.
     */
    public static class BottomInfo implements Serializable {
        private String noticeTopId;
        private String noticeTopContent;
        private String noticePath;
        /**
         * noticeType and leftType are ints with no range enforced here, so any value is stored as
         * given.
         */
        private int noticeType;
        private String author;
        private String publisher;
        private String publishTime;
        private String coverImage;
        private String leftId;
        private String leftTitle;
        private String leftUrl;
        private int leftType;
        private String link;
        private String company;
        private String categoryId;
        /**
         * A String, unlike the int noticeType and leftType, so compare it with equals rather than
         * ==.
         */
        private String categoryType;
        private String categoryLink;

        public String getNoticeTopId() {
            return noticeTopId;
        }

        public void setNoticeTopId(String noticeTopId) {
            this.noticeTopId = noticeTopId;
        }

        public String getNoticeTopContent() {
            return noticeTopContent;
        }

        public void setNoticeTopContent(String noticeTopContent) {
            this.noticeTopContent = noticeTopContent;
        }

        public String getNoticePath() {
            return noticePath;
        }

        public void setNoticePath(String noticePath) {
            this.noticePath = noticePath;
        }

        public int getNoticeType() {
            return noticeType;
        }

        public void setNoticeType(int noticeType) {
            this.noticeType = noticeType;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(String coverImage) {
            this.coverImage = coverImage;
        }

        public void setLeftId(String leftId) {
            this.leftId = leftId;
        }

        public String getLeftTitle() {
            return leftTitle;
        }

        public void setLeftTitle(String leftTitle) {
            this.leftTitle = leftTitle;
        }

        public String getLeftUrl() {
            return leftUrl;
        }

        public void setLeftUrl(String leftUrl) {
            this.leftUrl = leftUrl;
        }

        public int getLeftType() {
            return leftType;
        }

        public void setLeftType(int leftType) {
            this.leftType = leftType;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public String getCategoryLink() {
            return categoryLink;
        }

        public void setCategoryLink(String categoryLink) {
            this.categoryLink = categoryLink;
        }
    }
}
