/*
 * Callbacks for a loaded PaperObj, or for the case where nothing is found to load.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.PaperObj;

public interface PaperLoadListener {
    public void onPaperLoaded(PaperObj paper);
    public void onEmpty();
}
