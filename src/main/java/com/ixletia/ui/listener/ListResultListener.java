/*
 * Generic result callbacks that deliver either a loaded list of items or an error message.
 */
package com.ixletia.ui.listener;

import java.util.ArrayList;

public interface ListResultListener<T> {
    public void onListLoaded(ArrayList<T> result);
    public void onError(String error);
}
