package com.ixletia.bean.forum;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentBean implements Serializable {
    private String id;
    private ArrayList<Content> content;
    private long createTime;
    private int praiseCount;
    private boolean selfPraising;

    public String getId() {
        return id;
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
