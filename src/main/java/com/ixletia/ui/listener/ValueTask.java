/*
 * Abstract action that stores one value from its constructor and leaves run() to subclasses.
 */
package com.ixletia.ui.listener;

/**
 * 设置值然后执行动作
 */
public abstract class ValueTask<T> {
    T value;

    public ValueTask(T value){
        this.value = value;
    }

    /**
     * 执行动作
     */
    public abstract void run();
}
