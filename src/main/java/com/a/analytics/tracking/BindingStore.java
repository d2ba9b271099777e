package com.a.analytics.tracking;

import com.sdk.analytics.model.ConfigView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tracking bindings (the views to report) that ConfigLoader fetched last.
 */
public class BindingStore {

    private static final BindingStore instance = new BindingStore();

    private List<ConfigView> bindings = new ArrayList<>();

    public static BindingStore getInstance() {
        return instance;
    }

    public synchronized void setBindings(List<ConfigView> bindings) {
        this.bindings = bindings == null ? new ArrayList<ConfigView>() : bindings;
    }
}
