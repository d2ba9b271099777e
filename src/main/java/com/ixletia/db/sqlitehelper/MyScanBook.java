/*
 * Holds one scanned book's fields as a plain serializable bean with a getter and setter for each
 * field and no other logic, so it can be passed whole, for example in an intent extra or a Bundle.
 * Reading it back needs the field layout to stay compatible.
 */
package com.ixletia.db.sqlitehelper;

import java.io.Serializable;

/**
 * A scanned book as one row of the scanbook table that ScanBookDao reads and writes.
 */
public class MyScanBook implements Serializable {

    /**
     * Fixed so that an instance serialized before a compatible change to the fields can still be
     * read back, instead of failing on a computed id mismatch.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String image;
    private String path;
    /**
     * Boxed, so an unset progress reads as null, not 0; callers that unbox it must check for null
     * first.
     */
    private Integer progress;
    private long time;
    private int words;
    private String publisher;
    private String author;
    private String publishtime;
    /**
     * Boxed like progress and null until set, unlike time and words, which default to 0.
     */
    private Long updatetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getWords() {
        return words;
    }

    public void setWords(int words) {
        this.words = words;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }
}
