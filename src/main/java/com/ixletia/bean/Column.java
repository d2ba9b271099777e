/*
 * Describes a column: an id, a name, a category type and a list of Topic sub-columns. The string
 * constants give the values categoryType is compared against.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Column implements Serializable {
    public static final String TYPE_CATEGORY = "category";// 主题栏目

    public static final String TYPE_BASIC = "basic";// 中心基础栏目
    /* 通知 */
    public static final String TYPE_VALUEADD = "valueadd";
    /* 日常 */
    public static final String TYPE_INTEGRATED_MGMT_CATEGORY = "integratedMGMT";
    /* 共建 */
    public static final String TYPE_CATEGORY_BASIC_LINK = "basic_link";
    /* 热点 */
    public static final String TYPE_PUBLICITY = "publicity";

    public static final String COMPANY_RMCBS = "rmcbs";
    public static final String TYPE_EXTERNAL_LINK = "external_link";//外链
    public static final String TYPE_AUDIO_COLUMN = "audioType";// 有声书栏目
    public static final String TYPE_dbcCategory_COLUMN = "dbcCategory";// 组织建设栏目类型

    public String id;
    public String name;
    /**
     * Defaults to TYPE_CATEGORY, so a column whose type is never set counts as a topic column.
     */
    public String categoryType = TYPE_CATEGORY;
    /* 子栏目集合 */
    public ArrayList<Topic> categories;
}
