package com.ixletia.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.ixletia.ui.listener.KeyObjectListener;

/**
 * The whole row is clickable. A click reports the key "book" with the material field inherited from
 * BookViewHolder3.
 */
public class BookViewHolder extends BookViewHolder3 implements View.OnClickListener {

    KeyObjectListener listener;

    public BookViewHolder(ViewGroup parent, KeyObjectListener listener) {
        super(parent, null);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == itemView) {
            if (listener != null) {
                listener.onKeyValue("book",material);
            }
        }
    }


}
