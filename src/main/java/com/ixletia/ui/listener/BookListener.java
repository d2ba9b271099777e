/*
 * Callbacks for a selected BookObj, a book paired with a MissionRecord, and a reset.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.BookObj;
import com.ixletia.bean.MissionRecord;

public interface BookListener {
    public void onBookSelected(BookObj obj);
    public void onBookMission(BookObj bookObj, MissionRecord recordObj );

    public void onReset();
}
