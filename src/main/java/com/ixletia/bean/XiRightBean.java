package com.ixletia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A block of the label page; pageType picks its layout.
 */
public class XiRightBean implements Serializable {
    private int pageType;
    private List<ItemBean> itemBeanList;

    public XiRightBean(int pageType) {
        this.pageType = pageType;
    }

    public int getPageType() {
        return pageType;
    }

    public List<ItemBean> getItemBeanList() {
        return itemBeanList;
    }

    public void setItemBeanList(List<ItemBean> itemBeanList) {
        this.itemBeanList = itemBeanList;
    }

    public static class ItemBean implements Serializable {
        private String id;
        private String content;
        private boolean top;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isTop() {
            return top;
        }

        public void setTop(boolean top) {
            this.top = top;
        }
    }
}
