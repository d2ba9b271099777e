/*
 * Callbacks for a loaded ExamContest and for a refresh request.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.ExamContest;

public interface ExamContestListener {
    public void onExamContestLoaded(ExamContest obj);
    public void onRefresh();
}
