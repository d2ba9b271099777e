/*
 * Keeps the row and binding of ArticleViewHolder4 and changes only the tap, which reports the
 * bound material under "company_recommend" and "article".
 */
package com.ixletia.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.ixletia.ui.listener.KeyValueListener;

public class ArticleViewHolder5 extends ArticleViewHolder4 {
    public ArticleViewHolder5(ViewGroup parent, KeyValueListener listener) {
        super(parent, listener);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            listener.onValueSet("company_recommend", "article", material);
        }
    }
}
