/*
 * Abstract base for view holders that take no arguments when bound, so each subclass must fill its
 * own views in bind().
 */
package com.ixletia.ui.viewholder;

import android.view.View;

public abstract class AbstractItemViewHolder extends BaseViewHolder {

    public AbstractItemViewHolder(View view) {
        super(view);
    }

    public abstract void bind();

}
