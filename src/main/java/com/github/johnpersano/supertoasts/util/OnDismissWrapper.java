package com.github.johnpersano.supertoasts.util;

import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;

/**
 * An {@link SuperToast.OnDismissListener} that will be sent back to the client with an attached tag.
 */
public class OnDismissWrapper implements SuperToast.OnDismissListener {

    private final String mTag;

    private final SuperToast.OnDismissListener mOnDismissListener;

    public OnDismissWrapper(String tag, SuperToast.OnDismissListener listener) {
        this.mTag = tag;
        this.mOnDismissListener = listener;
    }

    public String getTag() {
        return mTag;
    }

    @Override
    public void onDismiss(View view) {
        // Forwards the dismissed view unchanged. The tag is read only through getTag().
        mOnDismissListener.onDismiss(view);
    }
}
