package com.ixletia.ui.listener;

/**
 * 增加或删除操作回调
 * @param <T> 选中的对象
 */
public interface AddRemoveListener<T> {
    /**
     * Same shape as ItemActionListener: one add and one remove callback.
     */
    public void onAdd(T obj);
    public void onRemove(T obj);
}
