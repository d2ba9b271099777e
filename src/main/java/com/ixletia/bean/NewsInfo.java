/*
 * A news item extending RedDotBean with a name, running title, author, publisher, publish time,
 * source, cover image and file; the added fields have only getters, and anything RedDotBean
 * provides is inherited unchanged.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class NewsInfo extends RedDotBean implements Serializable {
    private String name;
    private String runningTitle;
    private String author;
    private String publisher;
    /**
     * Publish time is text, so ordering items by it depends on its format.
     */
    private String publishTime;
    private String source;
    private String coverImage;
    private String file;

    public String getName() {
        return name;
    }

    public String getRunningTitle() {
        return runningTitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getSource() {
        return source;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getFile() {
        return file;
    }
}
