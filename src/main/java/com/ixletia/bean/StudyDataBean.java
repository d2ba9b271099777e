/*
 * A response built on BaseResponse whose data holds six blocks. Four of them (all, special, audio
 * and publicity) are CategoriesBean lists of StudyCenterTopic. The other two (usual and
 * value-added) are ResourcesBean lists of UsualCategory resources. Each block is null until filled
 * and its list may be null or empty. UsualCategory carries the fields of every content type, so
 * which of them are filled depends on contentType.
 */
package com.ixletia.bean;

import com.ixletia.base.BaseResponse;
import java.io.Serializable;
import java.util.List;

/**
 * The study page's content, one block per category kind.
 */
public class StudyDataBean extends BaseResponse implements Serializable {
    /**
     * Null until filled, so callers must check it before reading a block.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Nothing here ensures that all six blocks are present; each getter may return null.
     */
    public static class DataBean implements Serializable {
        /**
         * Uses the same CategoriesBean shape as the three named category blocks.
         */
        private CategoriesBean all;
        private CategoriesBean specialCategory;
        private CategoriesBean audioCategory;
        private CategoriesBean publicityCategory;
        /**
         * These two blocks hold resources, not topics, so they are read through getResources
         * instead of getCategories.
         */
        private ResourcesBean usualCategory;
        private ResourcesBean valueaddCategory;

        public CategoriesBean getAll() {
            return all;
        }

        public CategoriesBean getSpecialCategory() {
            return specialCategory;
        }

        public CategoriesBean getAudioCategory() {
            return audioCategory;
        }

        public CategoriesBean getPublicityCategory() {
            return publicityCategory;
        }

        public ResourcesBean getUsualCategory() {
            return usualCategory;
        }

        public ResourcesBean getValueaddCategory() {
            return valueaddCategory;
        }
    }

    /**
     * A wrapper so that each category block has one list under the key categories.
     */
    public static class CategoriesBean implements Serializable {
        private List<StudyCenterTopic> categories;

        public List<StudyCenterTopic> getCategories() {
            return categories;
        }
    }

    /**
     * A wrapper so that each resource block has one list under the key resources.
     */
    public static class ResourcesBean implements Serializable {
        private List<UsualCategory> resources;

        public List<UsualCategory> getResources() {
            return resources;
        }
    }

    /**
     * One resource; contentType is "article", "video" or "book".
     */
    public static class UsualCategory implements Serializable {
        /**
         * Kept as text together with contentType; the two are read separately.
         */
        private String contentId;
        private String contentType;
        private String title;
        private String author;
        private String publisher;
        private String publishTime;
        /**
         * thumbnail is the image, articleUrl the address of an article item; for other types they
         * may be null.
         */
        private String thumbnail;
        private String articleUrl;
        /**
         * Text, like the duration in RecommendInfoListBean.ContentBean, not a number of seconds.
         */
        private String duration;
        /**
         * Starts at 0 for items that are not videos.
         */
        private int videoCount;
        /**
         * The company and category fields repeat the category on each resource, so a resource can
         * be shown without looking up its block.
         */
        private String companyId;
        private String categoryId;
        private String categoryName;
        private String categoryType;

        public String getContentId() {
            return contentId;
        }

        public String getContentType() {
            return contentType;
        }

        public String getTitle() {
            return title;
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

        public String getThumbnail() {
            return thumbnail;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public String getDuration() {
            return duration;
        }

        public int getVideoCount() {
            return videoCount;
        }

        public String getCompanyId() {
            return companyId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryType() {
            return categoryType;
        }
    }
}
