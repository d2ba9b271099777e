/*
 * Extends DynamicInfo with an item kind (BANNER_ITEM or CONTENT_ITEM) and three banner lists that
 * start out empty. Because itemType defaults to 0, a new item counts as a banner until it is set.
 */
package com.ixletia.bean;

import java.util.ArrayList;

public class Dynamic2ChildItemInfo extends DynamicInfo {
    public static final int BANNER_ITEM = 0;
    public static final int CONTENT_ITEM = 1;

    private int itemType;
    /**
     * All three lists start non-null, but the setters accept any list, null included, and store it
     * as given.
     */
    private ArrayList<String> bannerUrl = new ArrayList<>();
    private ArrayList<String> bannerTitle = new ArrayList<>();
    private ArrayList<Integer> banner = new ArrayList<>();


    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public ArrayList<String> getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(ArrayList<String> bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public ArrayList<Integer> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<Integer> banner) {
        this.banner = banner;
    }

    public ArrayList<String> getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(ArrayList<String> bannerTitle) {
        this.bannerTitle = bannerTitle;
    }
}
