/*
 * Generic callbacks for adding, updating or deleting one item.
 */
package com.ixletia.ui.listener;

public interface ThreeActionListener<T> {
    public void onAdd(T obj);
    public void onUpdate(T obj);
    public void onDelete(T obj);
}
