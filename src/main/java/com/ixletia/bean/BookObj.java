/*
 * Represents a book-type material item: getType returns the constant 0, and the class adds reading
 * period, chapters, demand, expiry time, size, md5, instruction, navigations, a recommit-button
 * flag, download progress and a public task id. Two constructors fill it from a topic book entry
 * or a read record. Neither constructor calls setType, so the type reported through getType rests
 * only on the override.
 */
package com.ixletia.bean;

import greendao.robot.ReadRecord;

import java.io.Serializable;

public class BookObj extends MaterialObj implements Serializable {

    /**
     * Serialization version key; changing it breaks deserializing books stored earlier.
     */
    private static final long serialVersionUID = -7028794875724343614L;

    /**
     * 天数
     */
    private int period;
    /**
     * 章节
     */
    private String chapters;
    /**
     * 要求
     */
    private String demand;
    /**
     * 过期时间
     */
    private long effectiveTime;
    /* 大小 */
    private int size;
    private String md5;

    private String instruction;

    private String navigations;
    private boolean showRecommitBtn;

    /**
     * Getter and setter for the download progress, whose field is declared just below.
     */
    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    /* 下载进度 */
    private int process;

    /**
     * Public, with no accessor, and 0 until assigned.
     */
    public int taskID;

    public BookObj() {
        super();

    }

    /**
     * The implicit no-argument super constructor still runs. Unlike the read-record constructor,
     * this one also copies file, size, md5 and last-days count, but not the running title.
     */
    public BookObj(TopicArticleBean.DataBean.BooksBean item){
        super.setId(item.getId());
        super.setAuthor(item.getAuthor());
        super.setCoverImage(item.getCoverImage());
        super.setName(item.getName());
        super.setPublishTime(item.getPublishTime());
        super.setPublisher(item.getPublisher());
        super.setFile(item.getFile());

        setSize(item.getSize());
        super.setLastDaysCount(item.getLastDaysCount());

        setMd5(item.getMd5());
    }

    /**
     * Copies only id, author, cover, name, publish time and publisher, so file, size and md5 keep
     * their defaults.
     */
    public BookObj(ReadRecord item) {
        super();
        super.setId(item.getId());
        super.setAuthor(item.getAuthor());
        super.setCoverImage(item.getImage());
        super.setName(item.getName());
        super.setPublishTime(item.getPublishtime());
        super.setPublisher(item.getPublisher());
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getChapters() {
        return chapters;
    }

    public void setChapters(String chapters) {
        this.chapters = chapters;
    }

    public String getDemand() {
        return demand;
    }

    public void setDemand(String demand) {
        this.demand = demand;
    }

    /**
     * Returns 0 regardless of any stored type value.
     */
    @Override
    public int getType() {
        return 0;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }


    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getNavigations() {
        return navigations;
    }

    public void setNavigations(String navigations) {
        this.navigations = navigations;
    }

    public boolean isShowRecommitBtn() {
        return showRecommitBtn;
    }

    public void setShowRecommitBtn(boolean showRecommitBtn) {
        this.showRecommitBtn = showRecommitBtn;
    }
}
