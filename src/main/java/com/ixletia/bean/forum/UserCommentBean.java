package com.ixletia.bean.forum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post the member commented on, with the member's comments.
 */
public class UserCommentBean implements Serializable {
    private ArticleBean.AuthorBean articleAuthor;
    private ArrayList<Content> articleContent;
    private ArrayList<CommentBean> commentList;

    public ArticleBean.AuthorBean getArticleAuthor() {
        return articleAuthor;
    }

    public ArrayList<Content> getArticleContent() {
        return articleContent;
    }

    public ArrayList<CommentBean> getCommentList() {
        return commentList;
    }
}
