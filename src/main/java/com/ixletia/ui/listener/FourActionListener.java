/*
 * Generic callbacks to show, hide, enable or disable one item.
 */
package com.ixletia.ui.listener;

public interface FourActionListener<T> {
    public void onShow(T o);

    public void onHide(T o);

    public void onEnable(T o);

    public void onDisable(T o);
}
