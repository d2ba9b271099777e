/*
 * Shows a party member row with avatar, name and party-branch title. It uses the same layout as
 * the group-member row, with the delete icon hidden and the title label always visible. bind()
 * stores the user and fills each view, writing empty values for missing fields or a null user so a
 * recycled row shows nothing stale. A tap on the avatar hands the bound user, possibly null, to
 * the SelectListener. There is no mode here, so the avatar is always clickable.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import greendao.robot.User;

import ui.widget.FrescoImageLoader;

public class EditPartyUserViewHolder extends BaseViewHolder implements View.OnClickListener{
    SimpleDraweeView headView;
    TextView nameView;
    TextView leaderView;
    ImageView deleteView;
    User user;
    SelectListener listener;
    public EditPartyUserViewHolder(ViewGroup parent,SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_party_group, parent, false));
        headView = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        leaderView = (TextView) itemView.findViewById(R.id.tv_leader);
        deleteView = (ImageView) itemView.findViewById(R.id.iv_del_tab);
        deleteView.setVisibility(View.GONE);
        leaderView.setVisibility(View.VISIBLE);
        this.listener = listener;
        headView.setOnClickListener(this);
    }
    public void bind(User user){
        this.user = user;
        if(user!=null){
            if(!TextUtils.isEmpty(user.getImage())){
                FrescoImageLoader.loadImage(user.getImage(),headView);
            }else{
                FrescoImageLoader.loadImage("",headView);
            }
            if(!TextUtils.isEmpty(user.getName())){
               nameView.setText(user.getName());
            }else{
                nameView.setText("");
            }
            // The label shows the user's title in the party branch rather than a leader flag. It
            // is blank when that title is empty.
            if(!TextUtils.isEmpty(user.getTitleInPartyBranchName())){
                leaderView.setText(user.getTitleInPartyBranchName());
            }else{
                leaderView.setText("");
            }
        }else{
            FrescoImageLoader.loadImage("",headView);
            nameView.setText("");
            leaderView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if(v==headView){
            if(listener!=null){
                listener.onSelect(user);
            }
        }
    }
}
