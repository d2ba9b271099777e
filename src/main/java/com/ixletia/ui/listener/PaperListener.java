/*
 * Callbacks for choosing a PaperObj or a RandomPaper, for reporting an updated RandomPaper, and
 * for refresh and reset requests.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.PaperObj;

import greendao.robot.RandomPaper;

public interface PaperListener {
    public void onPaperSelected(PaperObj paper);
    public void onRandomPaperSelected(RandomPaper paper);

    public void onRefresh();
    public void onRandomPaperUpdated(RandomPaper paper);

    public void onReset();
}
