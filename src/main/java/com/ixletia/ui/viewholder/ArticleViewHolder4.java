/*
 * Opens the bound article when its row is tapped, by sending the inherited material to the
 * listener under the "rmcbs" key with the "article" value.
 */
package com.ixletia.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.ixletia.ui.listener.KeyValueListener;

/**
 * The click listener is attached in the constructor, so a row is clickable before its first bind.
 */
public class ArticleViewHolder4 extends ArticleViewHolder implements View.OnClickListener {
    KeyValueListener listener;

    public ArticleViewHolder4(ViewGroup parent, KeyValueListener listener) {
        super(parent, false);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            // The listener gets whatever material the parent holder bound last, which may be null.
            listener.onValueSet("rmcbs", "article", material);
        }
    }
}
