/*
 * Holds one row of a whole-search list, typed by pageType (one of the four int constants) and
 * carrying one WholeSearchBeanJson.DataBean.
 */
package com.ixletia.bean;

public class WholeSearchBean {
    public static final int ARTICLE_TYPE = 111;
    public static final int BOOK_TYPE = 222;
    public static final int VIDEO_TYPE = 333;
    public static final int AUDIO_TYPE = 444;

    /**
     * Fixed by the constructor with no setter, so a row keeps its type; itemBean stays null until
     * set.
     */
    private int pageType;

    private WholeSearchBeanJson.DataBean itemBean;

    public WholeSearchBean(int pageType) {
        this.pageType = pageType;
    }


    public int getPageType() {
        return pageType;
    }


    public WholeSearchBeanJson.DataBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(WholeSearchBeanJson.DataBean itemBean) {
        this.itemBean = itemBean;
    }
}
