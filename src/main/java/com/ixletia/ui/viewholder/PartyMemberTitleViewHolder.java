/*
 * Header for a party group, with a title, a selection box and a four-column grid of its members
 * underneath. The same listener goes to the member adapter and to this header. bind sets the
 * title, box and grid from the group. A box tap flips the group's select flag and reports the
 * group.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.PartyGroup;
import com.ixletia.ui.adapter.UserMarkAdapter;
import com.ixletia.ui.listener.SelectListener;

import ui.widget.WrappableGridLayoutManager;

public class PartyMemberTitleViewHolder extends BaseViewHolder implements View.OnClickListener{

    TextView titleText;
    RecyclerView listView;
    public ImageView selectBox;

    WrappableGridLayoutManager layoutManager;
    UserMarkAdapter memberAdapter;

    PartyGroup group;

    SelectListener listener;
    /**
     * Mode 3 hides the selection box and skips its selected state; the value also goes into the
     * member adapter.
     */
    int mode;

    public PartyMemberTitleViewHolder(ViewGroup parent, SelectListener listener, int mode) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_party_member_title, parent, false));
        titleText = (TextView) itemView.findViewById(R.id.tv_party_title);
        listView = (RecyclerView) itemView.findViewById(R.id.rv_list);
        selectBox = (ImageView) itemView.findViewById(R.id.iv_choice);
        layoutManager = new WrappableGridLayoutManager(parent.getContext(), 4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        selectBox.setOnClickListener(this);
        memberAdapter = new UserMarkAdapter();
        listView.setAdapter(memberAdapter);
        memberAdapter.setListener(listener);

        this.listener = listener;
        this.mode = mode;
    }

    public void bind(PartyGroup group, boolean hideTitle, boolean showCount) {
        this.group = group;
        // hideTitle hides only the title text; the box keeps the visibility it had before.
        if (hideTitle) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            if(mode==3){
                selectBox.setVisibility(View.GONE);
            }else{
                selectBox.setVisibility(View.VISIBLE);
            }

        }
        if (group != null) {
            // Title rule: the name alone, or "name(count)" when showCount is set and the list is
            // non-empty, for example three members give "Alpha(3)". With an empty name the title
            // is "" and no count is added.
            String title = "";
            if (!TextUtils.isEmpty(group.getName())) {
                StringBuilder stringBuilder = new StringBuilder();
                title = group.getName();
                if(showCount&&(group.getMembers()!=null&&group.getMembers().size()>0)){
                    stringBuilder.append(group.getName());
                    stringBuilder.append("(");
                    stringBuilder.append(group.getMembers().size());
                    stringBuilder.append(")");
                    title = stringBuilder.toString();
                }

            }

            titleText.setText(title);
            // In mode 3 the box is hidden, so its selected state is not updated.
            if(mode!=3){
                if (group.isSelect()) {
                    selectBox.setSelected(true);
                } else {
                    selectBox.setSelected(false);
                }
            }

            // With a null member list the member grid is hidden.
            if (group.getMembers() != null) {
                listView.setVisibility(View.VISIBLE);
                // The last argument says whether the group has a leader: true when the leader
                // field is non-empty.
                if (TextUtils.isEmpty(group.getLeader())) {
                    memberAdapter.setData(group.getMembers(), mode, false);
                } else {
                    memberAdapter.setData(group.getMembers(), mode, true);
                }

                memberAdapter.notifyDataSetChanged();
            } else {
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == selectBox) {
            if (listener != null) {
                // The flag is flipped before onSelect so the listener gets the new value.
                group.setSelect(!group.isSelect());
                listener.onSelect(group);
            }
        }
    }
}
