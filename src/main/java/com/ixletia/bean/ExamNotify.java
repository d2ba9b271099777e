/*
 * Read-only reminder holding a notify flag, a title and a message; ContestNotify reuses it
 * unchanged.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class ExamNotify implements Serializable {
    private boolean notify;
    private String title;
    private String message;

    public boolean isNotify() {
        return notify;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
