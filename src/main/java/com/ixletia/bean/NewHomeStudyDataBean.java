/*
 * Holds one row of a home study list, where itemType (one of the int constants) says what kind of
 * row it is and the other fields carry that row's data. A row is built with its type, and its
 * fields are then filled through setters. Pager and bottom rows keep lists of the nested
 * BannerBean, while banner rows keep StudyCenterTopic entries. The class never checks which fields
 * match a given type, so any mix of fields can be set on any row.
 */
package com.ixletia.bean;

import java.util.List;

public class NewHomeStudyDataBean {
    /**
     * Values for itemType, compared by callers as plain ints; the set skips 2, so the numbers are
     * not indices into a contiguous range.
     */
    public static final int TOP_BANNER = 0;
    public static final int COLUMN_ITEM = 1;
    public static final int IMAGE_ITEM = 3;  //底色图片带描述
    public static final int PAGER_ITEM = 4; //两种情况-两个block连续展示 or 一个block,两个图片并排折叠
    public static final int BOTTOM_LIST = 5;
    public static final int AUDIO_ITEM = 6;
    public static final int BOOK_ITEM = 7;
    public static final int VIDEO_ITEM = 8;

    /**
     * Set in the constructor but still mutable through setItemType, so a row can be re-typed after
     * its fields are filled.
     */
    private int itemType;
    /**
     * Entries for a TOP_BANNER row; null until setBannerBeans is called, and the list reference is
     * stored as given, not copied.
     */
    private List<StudyCenterTopic> bannerBeans;
    private String columnTitle;
    private String columnTime;
    private String columnName;
    private String columnImage;
    private String columnId;

    /**
     * Together with bigImageTitle and bigImageId, this describes one large image, kept apart from
     * the column fields above.
     */
    private String bigImageUrl;   //上面的大图片
    private String bigImageTitle;
    private String bigImageId;

    //两种情况-两个block连续展示 or 一个block,两个图片并排折叠
    private List<BannerBean> pagerList;

    /**
     * A second BannerBean list, held separately from pagerList so a row can carry both without
     * mixing entries.
     */
    private List<BannerBean> bottomList;

    /**
     * Typed by a nested class of StudyDataBean, so this row can carry a category object taken
     * straight from that response.
     */
    private StudyDataBean.UsualCategory valueaddCategory;  // 课程

    public NewHomeStudyDataBean(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public List<StudyCenterTopic> getBannerBeans() {
        return bannerBeans;
    }

    public void setBannerBeans(List<StudyCenterTopic> bannerBeans) {
        this.bannerBeans = bannerBeans;
    }

    public String getColumnTitle() {
        return columnTitle;
    }

    public void setColumnTitle(String columnTitle) {
        this.columnTitle = columnTitle;
    }

    public String getColumnTime() {
        return columnTime;
    }

    public void setColumnTime(String columnTime) {
        this.columnTime = columnTime;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnImage() {
        return columnImage;
    }

    public void setColumnImage(String columnImage) {
        this.columnImage = columnImage;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getBigImageTitle() {
        return bigImageTitle;
    }

    public void setBigImageTitle(String bigImageTitle) {
        this.bigImageTitle = bigImageTitle;
    }

    public String getBigImageId() {
        return bigImageId;
    }

    public void setBigImageId(String bigImageId) {
        this.bigImageId = bigImageId;
    }

    public List<BannerBean> getPagerList() {
        return pagerList;
    }

    public void setPagerList(List<BannerBean> pagerList) {
        this.pagerList = pagerList;
    }

    public List<BannerBean> getBottomList() {
        return bottomList;
    }

    public void setBottomList(List<BannerBean> bottomList) {
        this.bottomList = bottomList;
    }

    public StudyDataBean.UsualCategory getValueaddCategory() {
        return valueaddCategory;
    }

    public void setValueaddCategory(StudyDataBean.UsualCategory valueaddCategory) {
        this.valueaddCategory = valueaddCategory;
    }

    /**
     * Declared after the other accessors but behaves like any other field: null until
     * setCategories is called.
     */
    private StudyCenterTopic categories; // 显示上面的图片

    public StudyCenterTopic getCategories() {
        return categories;
    }

    public void setCategories(StudyCenterTopic categories) {
        this.categories = categories;
    }

    /**
     * One image or link entry inside pagerList or bottomList; specialCategory lets an entry carry
     * a full StudyCenterTopic next to its flat image, title and url strings.
     */
    public static class BannerBean {
        private String image;
        private String title;
        private String id;
        private String url;
        private String type; //标签
        private String categoryType;
        /**
         * Starts false for every new entry; only setSelect changes it, and the accessors are named
         * isSelect and setSelect rather than after the field.
         */
        private boolean isSelect = false;

        private StudyCenterTopic specialCategory;

        public StudyCenterTopic getSpecialCategory() {
            return specialCategory;
        }

        public void setSpecialCategory(StudyCenterTopic specialCategory) {
            this.specialCategory = specialCategory;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
