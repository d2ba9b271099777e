/*
 * Builds a list with a text header at position 0 followed by up to three sections taken from
 * messages, each section's type chosen by the list size and the position. getItemViewType maps
 * positions to types: 4 header, 1 and 2 FormFrameworkViewHolder variants, 3 MemberListViewHolder,
 * and anything else EmptyViewHolder. onBindViewHolder then binds by holder class. After
 * showLoading the list collapses to one member row bound in loading mode to the last section. The
 * adapter never notifies the RecyclerView itself.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.EmptyViewHolder;
import com.ixletia.ui.viewholder.FormFrameworkViewHolder;
import com.ixletia.ui.viewholder.MemberListViewHolder;
import com.ixletia.ui.viewholder.TextHeaderViewHolder;

import greendao.robot.User;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each entry is one section; with exactly two sections the first is read as an ArrayList of
     * User to choose its row type.
     */
    ArrayList<Object> messages;
    /**
     * extraCount and extraFlag are passed unchanged to member-list rows.
     */
    int extraCount;
    boolean extraFlag;
    SelectListener listener;
    String header;
    /**
     * No method in this class sets it back to false once showLoading has run.
     */
    boolean loading = false;

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<Object> messages, String header, int extraCount, boolean extraFlag) {
        this.messages = messages;
        this.header = header;
        this.extraCount = extraCount;
        this.extraFlag = extraFlag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 4) {
            return new TextHeaderViewHolder(parent);
        }
        else if (viewType == 2) {
            // The holder gets its variant number and the section count as read when it is built.
            return new FormFrameworkViewHolder(parent, listener, 2, messages.size());
        }
        else if (viewType == 1) {
            return new FormFrameworkViewHolder(parent, listener, 1, messages.size());
        } else if (viewType == 3){
            return new MemberListViewHolder(parent, 3, listener);
        }

        // A type of -1 from getItemViewType lands here and yields an empty placeholder row.
        return new EmptyViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // In loading mode only position 0 exists and its type is 3, so the holder here is a
        // MemberListViewHolder, and it is fed the last section.
        if (loading) {
            ((MemberListViewHolder) holder).bind(messages.get(messages.size()-1), extraCount, extraFlag, true);
            return;
        }

        // position 0 is the header row, so data rows are shifted by one
        if (holder instanceof TextHeaderViewHolder) {
            ((TextHeaderViewHolder) holder).bind(header);
        } else if (holder instanceof FormFrameworkViewHolder) {
                ((FormFrameworkViewHolder) holder).setData(messages.get(position - 1));
        } else if (holder instanceof MemberListViewHolder) {
            // load normal
            ((MemberListViewHolder) holder).bind(messages.get(position -1), extraCount, extraFlag, false);
        }
    }

    @Override
    public int getItemCount() {
        // Loading replaces the whole list with the single member row.
        if (loading) {
            return 1;
        }
        if (messages != null) {
            return messages.size() + 1;
        } else {
            // With no data, one row remains for the header, and getItemViewType returns 4 for it.
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (loading) {
            return  3;
        }
        if (messages == null) {
            return  4;
        }

        // With one section, position 1 is a member list. With two, position 1 is form type 1 or 2
        // and position 2 a member list. With three, positions 1, 2 and 3 get types 1, 2 and 3.
        if (position == 0) {
            return  4;
        } else if (messages != null && messages.size() == 1){
            return  3;
        } else if (messages != null && messages.size() == 2) {
            if (position == 1) {
                ArrayList<User> users = (ArrayList<User>) messages.get(0);
                // The first User's getTitleInPartyBranchID chooses the form variant: "301" or
                // "302" gives type 1, while any other value or an empty one gives type 2.
                if ( !TextUtils.isEmpty(users.get(0).getTitleInPartyBranchID()) &&
                        ( users.get(0).getTitleInPartyBranchID().equals("301") ||
                                users.get(0).getTitleInPartyBranchID().equals("302") ) ) {
                    return  1;
                } else {
                    return  2;
                }
            } else if ( position == 2) {
                return  3;
            }
        } else if (messages != null && messages.size() == 3) {
            if (position == 1){
                return  1;
            } else if ( position == 2 ) {
                return  2;
            } else if ( position == 3) {
                return 3;
            }
        }

        // Positions not matched above fall through here; for example, every data row when there
        // are four or more sections becomes -1 and so an EmptyViewHolder.
        return -1;
    }


    /**
     * The flag alone does not redraw; callers follow this with notifyDataSetChanged.
     */
    public void showLoading(){
        loading =true;
    }
}
