/*
 * Generic callbacks for adding or removing one item.
 */
package com.ixletia.ui.listener;

public interface ItemActionListener<T> {
    public void onAdd(T obj);
    public void onRemove(T obj);
}
