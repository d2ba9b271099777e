package com.ixletia.bean;

import java.io.Serializable;

/**
 * A filter chip of the history list: a month name when month is true, else a task type name.
 */
public class HistoryTopSelectBean implements Serializable {
    private String content;
    private boolean month;
    private boolean select;

    public HistoryTopSelectBean(String content, boolean month, boolean select) {
        this.content = content;
        this.month = month;
        this.select = select;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
