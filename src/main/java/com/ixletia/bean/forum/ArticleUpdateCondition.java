package com.ixletia.bean.forum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The request that edits the post with this id.
 */
public class ArticleUpdateCondition implements Serializable {
    private String id;
    private String uid;
    private ArrayList<Content> content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ArrayList<Content> getContent() {
        return content;
    }

    public void setContent(ArrayList<Content> content) {
        this.content = content;
    }
}
