package com.ixletia.bean.forum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The request that comments on a post (articleId) or edits the comment with this id.
 */
public class CommentCondition implements Serializable {
    private String id;
    private String uid;
    private String articleId;
    private ArrayList<Content> content;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public ArrayList<Content> getContent() {
        return content;
    }

    public void setContent(ArrayList<Content> content) {
        this.content = content;
    }
}
