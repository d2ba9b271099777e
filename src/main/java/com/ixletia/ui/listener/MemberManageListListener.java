/*
 * Result callbacks that deliver loaded MemberManageObj entries tagged with an int type, or an
 * error message.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.MemberManageObj;

import java.util.ArrayList;

public interface MemberManageListListener {
    public void onMembersLoaded(ArrayList<MemberManageObj> data, int type);
    public void onError(String error);
}
