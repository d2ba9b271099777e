package com.ixletia.bean;

import java.io.Serializable;

/**
 * A chapter picked for a book task, read from the task's chapters JSON. Chapters are equal when
 * their numbers are, so a set holds each number once.
 */
public class BookChapter implements Serializable {
    public String number;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BookChapter)) {
            return false;
        }
        String other = ((BookChapter) o).number;
        return number == null ? other == null : number.equals(other);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }
}
