/*
 * Callbacks for group activity screens: an index choice, the member IDs chosen for a type, and
 * select, edit, share or delete on one GroupActivity.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.GroupActivity;

import java.util.ArrayList;

public interface GroupActivityActionListener {
    public void onIndexSelected(int index);
    public void onMembersSelected(int type, ArrayList<String> ids);
    public void onActivitySelected(GroupActivity obj);
    public void onActivityEdit(GroupActivity obj);
    public void onActivityShare(GroupActivity obj);
    public void onActivityDelete(GroupActivity obj);
}
