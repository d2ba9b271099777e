/*
 * Single callback that hands over one MissionRecord object.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.MissionRecord;

public interface MissionRecordListener {
    public void onMissionRecord(MissionRecord obj);
}
