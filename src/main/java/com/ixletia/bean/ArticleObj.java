/*
 * Represents an article-type material item on top of MaterialObj. Each constructor first sets type
 * 1, then copies fields from one source into MaterialObj's setters. The sources are a read record,
 * another MaterialObj, a topic article, a carousel entry, or a shared chat message. getType is
 * overridden to return the constant 1, so the type an article reports does not depend on the
 * stored type.
 */
package com.ixletia.bean;

import android.text.TextUtils;

import com.ixletia.im.model.ChatMsg;

import greendao.robot.ReadRecord;

import java.io.Serializable;

/*
 *  文章
 */

public class ArticleObj extends MaterialObj implements Serializable {

    /**
     * Java serialization checks this value on deserialization, so changing it makes previously
     * serialized articles unreadable.
     */
    private static final long serialVersionUID = -4738254177867158166L;

    public ArticleObj() {
        super();
        super.setType(1);
    }

    public ArticleObj(ReadRecord item) {
        super();
        super.setType(1);
        super.setId(item.getId());
        super.setFile(item.getFile());
        super.setAuthor(item.getAuthor());
        super.setCoverImage(item.getImage());
        super.setName(item.getName());
        super.setPublishTime(item.getPublishtime());
        super.setPublisher(item.getPublisher());
        super.setRunningTitle(item.getRunningTitle());
    }

    /**
     * Re-wraps any MaterialObj, such as a book, as an article. The eight shared fields are copied
     * and the type is forced to 1.
     */
    public ArticleObj(MaterialObj item) {
        super();
        super.setType(1);
        super.setId(item.getId());
        super.setFile(item.getFile());
        super.setAuthor(item.getAuthor());
        super.setCoverImage(item.getCoverImage());
        super.setName(item.getName());
        super.setPublishTime(item.getPublishTime());
        super.setPublisher(item.getPublisher());
        super.setRunningTitle(item.getRunningTitle());
    }

    public ArticleObj(TopicArticleBean.DataBean.ArticleBean item) {
        super();
        super.setType(1);
        super.setId(item.getId());
        super.setFile(item.getFile());
        super.setAuthor(item.getAuthor());
        super.setCoverImage(item.getCoverImage());
        super.setName(item.getName());
        super.setPublishTime(item.getPublishTime());
        super.setPublisher(item.getPublisher());
        super.setRunningTitle(item.getRunningTitle());
    }

    /**
     * Carousel entries name their fields differently: the file comes from the static URL and the
     * name from the title.
     */
    public ArticleObj(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean item) {
        super();
        super.setType(1);
        super.setId(item.getId());
        super.setFile(item.getStaticUrl());
        super.setAuthor(item.getAuthor());
        super.setCoverImage(item.getCoverImage());
        super.setName(item.getTitle());
        super.setPublishTime(item.getPublishTime());
        super.setPublisher(item.getPublisher());
        super.setRunningTitle(item.getRunningTitle());
    }


    /**
     * A shared chat message carries no id, so the id is set to null. Author, publisher and publish
     * time become empty strings. File, name and cover image are set only when the message supplies
     * a non-empty value, so they otherwise keep what super() left. The name doubles as the running
     * title.
     */
    public ArticleObj(ChatMsg.ShareMsg item) {
        super();
        super.setType(1);
        super.setId(null);
        String file = item.getExtraUrl();
        if (!TextUtils.isEmpty(file)) {
            super.setFile(file);
        }
        String name = item.getFileName(null);
        if (!TextUtils.isEmpty(name)) {
            super.setName(name);
            super.setRunningTitle(name);
        }
        super.setAuthor("");
        super.setPublisher("");
        super.setPublishTime("");
        String image = item.getImagUrl();
        if (!TextUtils.isEmpty(image)) {
            super.setCoverImage(image);
        }
    }


    /**
     * Returns 1 even if setType is called later with another value, so callers going through
     * getType always see an article.
     */
    @Override
    public int getType() {
        return 1;
    }

}
