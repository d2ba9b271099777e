package com.github.johnpersano.supertoasts.util;

import android.os.Parcelable;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;

/**
 * An {@link SuperToast.OnClickListener} that will be sent back to the client with an attached tag.
 */
public class OnClickWrapper implements SuperToast.OnClickListener {

    private final String mTag;

    private final SuperToast.OnClickListener mOnClickListener;

    private Parcelable mToken;

    public OnClickWrapper(String tag, SuperToast.OnClickListener listener) {
        this.mTag = tag;
        this.mOnClickListener = listener;
    }

    /**
     * Returns the tag given to the constructor. The tag cannot change after construction.
     */
    public String getTag() {
        return mTag;
    }

    @Override
    public void onClick(View view, Parcelable token) {
        mOnClickListener.onClick(view, token);
    }
}
