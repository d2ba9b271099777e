/*
 * Wraps a single list of StudyCenterTopic entries.
 */
package com.ixletia.bean;

import java.util.ArrayList;

public class OtherCategory {
    /**
     * Package-private and null until setArrayList stores the given list.
     */
    ArrayList<StudyCenterTopic> arrayList;

    public ArrayList<StudyCenterTopic> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<StudyCenterTopic> arrayList) {
        this.arrayList = arrayList;
    }
}
