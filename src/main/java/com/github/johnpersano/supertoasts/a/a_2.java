package com.github.johnpersano.supertoasts.a;

import android.os.Parcelable;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;

/**
 * An {@link SuperToast.OnClickListener} that will be sent back to the client with an attached tag.
 */
public class a_2 implements SuperToast.OnClickListener {

    private final String a;

    private final SuperToast.OnClickListener b;

    private Parcelable c;

    public a_2(String tag, SuperToast.OnClickListener listener) {
        this.a = tag;
        this.b = listener;
    }

    /**
     * Returns the tag given to the constructor. The tag cannot change after construction.
     */
    public String a() {
        return a;
    }

    @Override
    public void onClick(View view, Parcelable token) {
        b.onClick(view, token);
    }
}
