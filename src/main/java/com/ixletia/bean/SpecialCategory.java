/*
 * Wraps one untyped list whose elements may be of any type, so a reader has to check each
 * element's type before casting it.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecialCategory implements Serializable {
    /**
     * Null until setArrayList is called.
     */
    private ArrayList<Object> arrayList;

    public ArrayList<Object> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<Object> arrayList) {
        this.arrayList = arrayList;
    }
}
