/*
 * Builds a DragSortCallbacks from the given swap listener and hands it to the parent helper,
 * keeping a typed reference to it so long-press dragging can be switched on or off later.
 */
package com.ixletia.ui.view.dataRequest.swipe;

/**
 * DragSortHelper - wrapper class around CallbackHelper.
 */
public class DragSortHelper extends CallbackHelper {

    private DragSortCallbacks dragCallback;

    public DragSortHelper(DragSortCallbacks.SwapCallback listener) {
        super(new DragSortCallbacks(listener));
        dragCallback = (DragSortCallbacks) getCallback();
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        dragCallback.setLongPressDragEnabled(longPressDragEnabled);
    }
}
