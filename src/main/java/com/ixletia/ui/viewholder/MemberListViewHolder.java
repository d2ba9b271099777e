/*
 * Shows one group of party members as a count header above a vertical nested list. A
 * PartyGroupSelectAdapter draws the list's rows and reports selections to the SelectListener
 * passed in. The group type is fixed per holder and handed to the adapter on every bind together
 * with the new data.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.adapter.PartyGroupSelectAdapter;
import com.ixletia.ui.listener.SelectListener;

import java.util.ArrayList;

public class MemberListViewHolder extends BaseViewHolder {
    RecyclerView recyclerView;
    TextView countView;
    PartyGroupSelectAdapter adapter;
    LinearLayoutManager layoutManager;
    int groupType;

    public MemberListViewHolder(ViewGroup parent, int groupType, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_party_member_framework, parent, false));
        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_list);
        countView = (TextView) itemView.findViewById(R.id.tv_group_count);
        layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        this.groupType = groupType;
        adapter = new PartyGroupSelectAdapter();
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
    }

    public void bind(Object data, int count,boolean flag, boolean isSingle) {
        // data is cast unchecked to a raw ArrayList and passed to the adapter as is.
        ArrayList partyBranches = (ArrayList) data;
        // isSingle picks between two format strings for the same count, which is passed as text: a
        // count of 5 becomes "5".
        if (isSingle) {
            countView.setText(formatString(R.string.main_chat_set_member_format, count+""));
        }else {
            countView.setText(formatString(R.string.main_page_group_member_number, count + ""));
        }
        // flag and isSingle pass through unchanged, and the whole nested list is redrawn after
        // each bind.
        adapter.setData(partyBranches, groupType, flag, isSingle);
        adapter.notifyDataSetChanged();

    }
}
