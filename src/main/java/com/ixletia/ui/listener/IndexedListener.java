package com.ixletia.ui.listener;

/**
 * 带INDEX的ITEM选择或返回回调
 * @param <T> 选中的对象
 */
public interface IndexedListener<T> {
    /**
     * Passes the clicked item together with its index.
     */
    public void onItemClick(T obj, int index);
}
