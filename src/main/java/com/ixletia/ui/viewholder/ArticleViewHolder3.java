/*
 * Binds an article row whose whole item view is clickable; a tap reports the key "article" and the
 * inherited material field to the KeyObjectListener, if one was given.
 */
package com.ixletia.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.ixletia.ui.listener.KeyObjectListener;

public class ArticleViewHolder3 extends ArticleViewHolder implements View.OnClickListener {
    KeyObjectListener listener;

    public ArticleViewHolder3(ViewGroup parent, KeyObjectListener listener) {
        super(parent, true);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == itemView) {
            if (listener != null) {
                listener.onKeyValue("article", material);
            }
        }
    }
}
