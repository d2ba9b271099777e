package com.ixletia.ui.view.dataRequest.swipe;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * CallbackHelper - wrapper class around ItemTouchHelper that keeps its callback accessible.
 */
public class CallbackHelper extends ItemTouchHelper {

    /**
     * The same instance given to super, kept so subclasses like DragSortHelper can read their
     * typed callback back.
     */
    ItemTouchHelper.Callback callback;

    public CallbackHelper(ItemTouchHelper.Callback callback) {
        super(callback);
        this.callback = callback;
    }

    public ItemTouchHelper.Callback getCallback() {
        return callback;
    }

}
