/*
 * Generic callbacks that mark the start and the finish for one object.
 */
package com.ixletia.ui.listener;

public interface TwoActionListener<T> {
    public void onStart(T o);
    public void onFinish(T o);
}
