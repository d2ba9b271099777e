package com.ixletia.bean.forum;

import java.io.Serializable;

/**
 * A row of the post editor; pageType picks its layout.
 */
public class FormCreatePageBean implements Serializable {
    private int pageType;
    private FormCreateDataBean itemBean;

    public FormCreatePageBean(int pageType) {
        this.pageType = pageType;
    }

    public int getPageType() {
        return pageType;
    }

    public FormCreateDataBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(FormCreateDataBean itemBean) {
        this.itemBean = itemBean;
    }
}
