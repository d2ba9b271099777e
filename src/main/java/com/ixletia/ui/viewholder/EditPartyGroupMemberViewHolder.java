/*
 * Shows one party-group member as a row with avatar, name and leader label. It uses the shared
 * edit-party layout with its delete icon hidden. The constructor fixes a mode that decides whether
 * the avatar can be tapped. bind() must then run to store the user that a click reports and to
 * fill the views. In mode 3 a tap on the avatar passes the bound user, possibly null, to the
 * SelectListener.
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

public class EditPartyGroupMemberViewHolder extends BaseViewHolder implements View.OnClickListener{

    SimpleDraweeView headView;
    TextView nameView;
    TextView leaderView;
    ImageView deleteView;
    User user;
    SelectListener listener;
    int mode;

    public EditPartyGroupMemberViewHolder(ViewGroup parent,int mode, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_party_group, parent, false));
        headView = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        leaderView = (TextView) itemView.findViewById(R.id.tv_leader);
        deleteView = (ImageView) itemView.findViewById(R.id.iv_del_tab);
        deleteView.setVisibility(View.GONE);
        headView.setOnClickListener(this);
        this.listener = listener;
        this.mode = mode;
        // Only mode 3 enables the avatar. The leader label is made visible in every mode, so mode
        // changes click behaviour, not layout.
        if(mode==3){
            leaderView.setVisibility(View.VISIBLE);
            headView.setEnabled(true);
        }else{
            leaderView.setVisibility(View.VISIBLE);
            headView.setEnabled(false);
        }
    }

    public void bind(User user,boolean isLeader){
        this.user = user;
        if(user!=null){
            // An empty image URL still goes through the loader, with an empty string, instead of
            // skipping the call.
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
            // The leader flag comes from the caller, not from the User. It is cleared when false
            // so a recycled row does not keep an earlier leader label.
            if(isLeader){
                leaderView.setText(getString(R.string.main_party_leader));
            }else{
                leaderView.setText("");
            }
        }else{
            FrescoImageLoader.loadImage("",headView);
            nameView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if(v==headView){
            // The mode is checked again here on top of the avatar being disabled outside mode 3,
            // so only mode 3 ever calls onSelect.
            if(mode==3){
                if(listener!=null){
                    listener.onSelect(user);
                }
            }
        }
    }
}
