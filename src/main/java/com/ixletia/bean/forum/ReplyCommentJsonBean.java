package com.ixletia.bean.forum;

import com.ixletia.base.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class ReplyCommentJsonBean extends BaseResponse {
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    /**
     * A comment of a post, shown as a reply row (page type 33); the list's header row (22) carries
     * commentCountHeader instead.
     */
    public static class DataBean implements Serializable {
        private int pageType = 33;
        private int commentCountHeader;
        private String id;
        private ArticleBean.AuthorBean author;
        private ArrayList<Content> content;
        private long createTime;
        private int praiseCount;
        private boolean selfPraising;

        public int getPageType() {
            return pageType;
        }

        public void setPageType(int pageType) {
            this.pageType = pageType;
        }

        public int getCommentCountHeader() {
            return commentCountHeader;
        }

        public void setCommentCountHeader(int commentCountHeader) {
            this.commentCountHeader = commentCountHeader;
        }

        public String getId() {
            return id;
        }

        public ArticleBean.AuthorBean getAuthor() {
            return author;
        }

        public ArrayList<Content> getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public boolean isSelfPraising() {
            return selfPraising;
        }

        public void setSelfPraising(boolean selfPraising) {
            this.selfPraising = selfPraising;
        }
    }
}
