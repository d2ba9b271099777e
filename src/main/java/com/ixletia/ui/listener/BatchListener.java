/*
 * Callbacks that report the IDs selected for a type, and attach, detach, move or remove-at actions
 * on one item of that type.
 */
package com.ixletia.ui.listener;

import java.util.ArrayList;

/**
 * 从列表中批量选择ID回调
 * @param <T> 列表中的对象
 */
public interface BatchListener<T> {
    public void onIdsSelected(int type, ArrayList<String> ids);
    public void onAttach(T obj, int type);
    public void onDetach(T obj, int type);
    public void onMove(T obj, int type);
    public void onRemoveAt(T obj, int type);
}
