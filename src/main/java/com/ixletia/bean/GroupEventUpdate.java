/*
 * Collects pending group-event changes: events to update and ids to remove. Removing an event also
 * drops any pending update for it. isEmpty reports when neither collection holds anything.
 */
package com.ixletia.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupEventUpdate implements Serializable {

    private ArrayList<String> removeIds = new ArrayList<>();
    private ArrayList<GroupEvent> updateEvent = new ArrayList<>();

    /**
     * 更新可以直接新增，因为不存在重复
     */
    public ArrayList<GroupEvent> getUpdateEvent() {
        return updateEvent;
    }

    /**
     * contains and remove rely on GroupEvent.equals. Removing before adding keeps one entry per
     * equal event and moves a repeated one to the end.
     */
    public void addUpdateEvent(GroupEvent updateEvent) {
        if (this.updateEvent.contains(updateEvent)) {
            this.updateEvent.remove(updateEvent);
        }
        this.updateEvent.add(updateEvent);
    }

    /**
     * 删除需要做到不能重复，防止数据多次被删
     */
    public ArrayList<String> getRemoveIds() {
        return removeIds;
    }

    /**
     * A null event is ignored. The event is always dropped from the pending updates, but its id is
     * recorded only when non-empty and not already listed, so each id appears at most once.
     */
    public void addRemoveEvent(GroupEvent removeEvent) {
        if (null == removeEvent) {
            return;
        }
        if (this.updateEvent.contains(removeEvent)) {
            this.updateEvent.remove(removeEvent);
        }
        if (!TextUtils.isEmpty(removeEvent.getId())) {
            if (this.removeIds.contains(removeEvent.getId())) {
                return;
            }
            this.removeIds.add(removeEvent.getId());
        }
    }

    public boolean isEmpty() {
        return removeIds.isEmpty() && updateEvent.isEmpty();
    }
}
