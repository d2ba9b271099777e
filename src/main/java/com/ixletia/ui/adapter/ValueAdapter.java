/*
 * Base adapter that carries one extra value of type V alongside its items, with plain get and set.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class ValueAdapter<T extends RecyclerView.ViewHolder,V> extends RecyclerView.Adapter<T> {

    V value;

    public void setValue(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }
}
