/*
 * Turns a whole-search result item into the article row of SearchContentViewHolder by passing on
 * its content.
 */
package com.ixletia.ui.viewholder;

import android.view.ViewGroup;

import com.ixletia.bean.WholeSearchBeanJson;

/**
 * Article and news hits of the whole search.
 */
public class SearchBookViewHolder extends SearchContentViewHolder {

    public SearchBookViewHolder(ViewGroup parent) {
        super(parent);
    }

    public void bind(WholeSearchBeanJson.DataBean item, boolean last) {
        // A null item passes null content, which hides the row.
        bind(item == null ? null : item.getContent(), last);
    }
}
