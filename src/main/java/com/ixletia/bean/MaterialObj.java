/*
 * Models a reading material with its metadata, cover, file reference, a default-cover index, a
 * remaining-days count, a read time and a selection flag. Every field has a getter and a setter,
 * so the object can be built up piece by piece or edited in place, for example when a list toggles
 * select.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * A reading material: type 0 is a book, 1 an article. defImg picks a default cover when there is
 * none; readTime is in milliseconds.
 */
public class MaterialObj implements Serializable {
    private String id;
    /**
     * Nothing here checks the value, so any int can be stored; a fresh object holds 0.
     */
    private int type;
    private String name;
    private String runningTitle;
    private String author;
    private String publisher;
    private String publishTime;
    private String coverImage;
    /**
     * Left unset it stays 0, so an object that never received a value behaves the same as one
     * explicitly set to 0.
     */
    private int defImg;
    private String file;
    /**
     * No bound is enforced, so negative values are stored as given.
     */
    private int lastDaysCount;
    /**
     * A long, because a millisecond count overflows an int past 2,147,483,647 ms, about 24.8 days.
     */
    private long readTime;
    /**
     * Not transient, so the selection state is written out along with the data whenever the object
     * is serialized.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRunningTitle() {
        return runningTitle;
    }

    public void setRunningTitle(String runningTitle) {
        this.runningTitle = runningTitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getDefImg() {
        return defImg;
    }

    public void setDefImg(int defImg) {
        this.defImg = defImg;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getLastDaysCount() {
        return lastDaysCount;
    }

    public void setLastDaysCount(int lastDaysCount) {
        this.lastDaysCount = lastDaysCount;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
