/*
 * Result callbacks that deliver either a loaded GroupStatPapers object or an error message.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.GroupStatPapers;

public interface GroupStatPapersListener {
    public void onStatLoaded(GroupStatPapers obj);
    public void onError(String error);
}
