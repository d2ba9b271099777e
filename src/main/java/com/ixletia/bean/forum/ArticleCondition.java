package com.ixletia.bean.forum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The request that creates a post.
 */
public class ArticleCondition implements Serializable {
    private String uid;
    private ArrayList<Content> content;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setContent(ArrayList<Content> content) {
        this.content = content;
    }
}
