/*
 * Shows one party-group member with avatar, name, leader label and an optional delete icon. A tap
 * on the avatar sends the bound user to onUserAdd, and a tap on the delete icon sends it to
 * onUserRemove. bind decides, per row, whether the delete icon shows and whether the leader label
 * is filled.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.listener.UserActionListener;
import com.facebook.drawee.view.SimpleDraweeView;

import greendao.robot.User;
import ui.widget.FrescoImageLoader;

public class PartyGroupViewHolder2 extends BaseViewHolder implements View.OnClickListener{

    SimpleDraweeView avatarView;
    TextView nameView;
    TextView leaderView;

    ImageView deleteView;

    User user;

    UserActionListener listener;

    public PartyGroupViewHolder2(ViewGroup parent, UserActionListener listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_edit_party_group, parent,false));

        avatarView= (SimpleDraweeView) itemView.findViewById(R.id.iv_head);
        nameView= (TextView) itemView.findViewById(R.id.tv_name);
        leaderView= (TextView) itemView.findViewById(R.id.tv_leader);
        deleteView= (ImageView) itemView.findViewById(R.id.iv_del_tab);
        // Only the avatar and the delete icon get click handling; a tap elsewhere in the row does
        // nothing.
        deleteView.setOnClickListener(this);

        this.listener = listener;

        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Either callback may receive null if bind has not run yet or was last given null.
        if(v==avatarView){
            if(listener != null)
                listener.onUserAdd(user);
        }else if(v==deleteView){
            if(listener != null) {
                listener.onUserRemove(user);
            }
        }
    }

    public void bind(User user, boolean isLeader, boolean isEdit){
        this.user=user;
        // For a null user, loading an empty URL clears the avatar, and both labels are blanked.
        // The delete icon's visibility is left as it was.
        if(user==null){
            FrescoImageLoader.loadImage("",avatarView);
            nameView.setText("");
            leaderView.setText("");
            return;
        }
        if(!TextUtils.isEmpty(user.getImage())) {
            FrescoImageLoader.loadImage(user.getImage(), avatarView);
        }else{
            FrescoImageLoader.loadImage("",avatarView);
        }

        // The delete icon is shown only in edit mode and is removed from the layout otherwise.
        if(isEdit ){
            deleteView.setVisibility(View.VISIBLE);
        }else{
            deleteView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(user.getName())){
            nameView.setText(user.getName());
        }else{
            nameView.setText("");
        }

        // The leader label is filled from a string resource; for non-leaders it is set to empty.
        if(isLeader){
            leaderView.setText(getString(R.string.main_party_leader));
        }else{
            leaderView.setText("");
        }
    }
}
