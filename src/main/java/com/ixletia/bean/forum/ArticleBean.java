package com.ixletia.bean.forum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A forum post; createTime is in milliseconds.
 */
public class ArticleBean implements Serializable {
    private String id;
    private AuthorBean author;
    private ArrayList<Content> content;
    private long createTime;
    private int commentCount;
    private int praiseCount;
    private boolean selfPraising;

    public String getId() {
        return id;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public ArrayList<Content> getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCommentCount() {
        return commentCount;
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

    /**
     * The writer of a post or comment.
     */
    public static class AuthorBean implements Serializable {
        private String id;
        private String name;
        private String image;
        private String groupName;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getGroupName() {
            return groupName;
        }
    }
}
