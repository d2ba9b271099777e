package com.ixletia.bean;

import java.io.Serializable;

/**
 * One navigation entry of a book: number is the dotted chapter number ("2", "2.1").
 */
public class BookChapterJson implements Serializable {
    private String number;
    private String text;

    public BookChapterJson(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }
}
