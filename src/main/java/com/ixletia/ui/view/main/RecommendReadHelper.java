/*
 * Process-wide holder for one reading task's details: name, start and end time, remark, book id
 * and chapter list. Every caller of getInstance shares the same object, so values set by one
 * screen stay visible to others until reset clears them.
 */
package com.ixletia.ui.view.main;

import com.ixletia.bean.BookChapterJson;

import java.util.List;

/**
 * 阅读任务信息帮助类（单例）
 */

public class RecommendReadHelper {
    private String taskName;
    private String taskStartTime;
    private String taskEndTime;
    private String taskRemark;
    private String bookId;
    private List<BookChapterJson> charts;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public List<BookChapterJson> getCharts() {
        return charts;
    }

    public void setCharts(List<BookChapterJson> charts) {
        this.charts = charts;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskStartTime() {
        return taskStartTime;
    }

    public void setTaskStartTime(String taskStartTime) {
        this.taskStartTime = taskStartTime;
    }

    public String getTaskEndTime() {
        return taskEndTime;
    }

    public void setTaskEndTime(String taskEndTime) {
        this.taskEndTime = taskEndTime;
    }

    public String getTaskRemark() {
        return taskRemark;
    }

    public void setTaskRemark(String taskRemark) {
        this.taskRemark = taskRemark;
    }

    private RecommendReadHelper() {

    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and only once; the fields themselves have no locking.
     */
    private static class InstanceHolder {
        private static final RecommendReadHelper instance = new RecommendReadHelper();
    }

    public static RecommendReadHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Strings are reset to the empty string but charts to null, so after a reset getCharts returns
     * null while the string getters return "".
     */
    public void reset () {
        setTaskName("");
        setTaskStartTime("");
        setTaskEndTime("");
        setTaskRemark("");
        setCharts(null);
        setBookId("");
    }

    /**
     * Lists every field for logging; charts is printed through the list's own toString.
     */
    @Override
    public String toString() {
        return "RecommendReadHelper{" +
                "taskName='" + taskName + '\'' +
                ", taskStartTime='" + taskStartTime + '\'' +
                ", taskEndTime='" + taskEndTime + '\'' +
                ", taskRemark='" + taskRemark + '\'' +
                ", bookId='" + bookId + '\'' +
                ", charts=" + charts +
                '}';
    }
}
