package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the app's list rows. Keeps the inflated row as itemView and reads strings and colours
 * through the row's context.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public String getString(int resId) {
        return itemView.getContext().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return itemView.getContext().getString(resId, formatArgs);
    }

    public String formatString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public int getColor(int resId) {
        return itemView.getContext().getResources().getColor(resId);
    }
}
