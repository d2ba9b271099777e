/*
 * Identifies a paper by id and title, both read-only; GroupStatPapers holds a list of these.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class GroupPaper implements Serializable {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
