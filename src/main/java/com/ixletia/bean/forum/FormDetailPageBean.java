package com.ixletia.bean.forum;

import java.io.Serializable;

/**
 * A row of the post page: the header (userInfo, createTime), a text or an image; pageType picks
 * its layout.
 */
public class FormDetailPageBean implements Serializable {
    private int pageType;
    private ArticleBean.AuthorBean userInfo;
    private long createTime;
    private String content;
    private String imgUrl;

    public FormDetailPageBean(int pageType) {
        this.pageType = pageType;
    }

    public int getPageType() {
        return pageType;
    }

    public ArticleBean.AuthorBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ArticleBean.AuthorBean userInfo) {
        this.userInfo = userInfo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
