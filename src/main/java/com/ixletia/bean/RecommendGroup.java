/*
 * Pairs a group string with a list of RecommendItem entries, and is Serializable so it can be
 * written with Java serialization. The constants list known group values, but the setter accepts
 * any string.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendGroup implements Serializable{

    public static final String GROUP_TYPE_RECOMMEND = "company_recommend";      // 直接换一换
    public static final String GROUP_TYPE_CATEGORY_VALUEADDED = "company_category_valueadded";  // 跳转到排行榜
    public static final String GROUP_TYPE_PUBLICITY = "company_category_publicity";   // 跳转更多宣传栏目
    public static final String GROUP_TYPE_RMCBS = "rmcbs"; // 跳转至新闻列表页

    /**
     * Compared by callers against the GROUP_TYPE constants; a value outside them is stored
     * unchanged.
     */
    private String group;
    private ArrayList<RecommendItem> recommendItems;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * The accessor pair uses the name itemsArrayList while the field is recommendItems; both
     * return and store the same list reference.
     */
    public ArrayList<RecommendItem> getItemsArrayList() {
        return recommendItems;
    }

    public void setItemsArrayList(ArrayList<RecommendItem> arrayList) {
        this.recommendItems = arrayList;
    }
}
