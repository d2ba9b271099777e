package com.github.johnpersano.supertoasts.a;

import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;

/**
 * An {@link SuperToast.OnDismissListener} that will be sent back to the client with an attached tag.
 */
public class b_2 implements SuperToast.OnDismissListener {

    private final String a;

    private final SuperToast.OnDismissListener b;

    public b_2(String tag, SuperToast.OnDismissListener listener) {
        this.a = tag;
        this.b = listener;
    }

    public String a() {
        return a;
    }

    @Override
    public void onDismiss(View view) {
        // Forwards the dismissed view unchanged. The tag is read only through a().
        b.onDismiss(view);
    }
}
