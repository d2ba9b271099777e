/*
 * Row in a member picker showing avatar, name, branch position and a choice box. bind stores the
 * user and draws the box by mode. A tap on the box flips the user's party-group selection flag and
 * passes the same user to the listener, so the flag on the user object is what bind shows later.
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

public class ChoicePowerViewHolder extends BaseViewHolder implements View.OnClickListener {

    public ImageView choiceView;
    TextView operationText;
    TextView nameText;
    TextView positionText;
    SimpleDraweeView headView;

    SelectListener listener;

    User user;

    /**
     * 2 applies the party-group lock rules, 1 only mirrors selection, and for other values the box
     * is not updated by bind.
     */
    int mode;

    public ChoicePowerViewHolder(ViewGroup parent, SelectListener listener, int mode) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice_power, parent, false));
        choiceView = (ImageView) itemView.findViewById(R.id.iv_choice);
        operationText = (TextView) itemView.findViewById(R.id.tv_operation);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        positionText = (TextView) itemView.findViewById(R.id.tv_position);
        headView = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);
        choiceView.setOnClickListener(this);
        // The choice box is forced visible and the operation text hidden once, here, since bind
        // never changes either.
        choiceView.setVisibility(View.VISIBLE);
        operationText.setVisibility(View.GONE);

        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (v == choiceView) {
            if (listener != null) {
                // The flag is flipped before onSelect so the listener sees the new value.
                user.setPartyGroupSelected(!user.isPartyGroupSelected());
                listener.onSelect(user);
            }
        }
    }

    public void bind(User user) {
        this.user = user;
        if (user != null) {
            if (!TextUtils.isEmpty(user.getImage())) {
                FrescoImageLoader.loadImage(user.getImage(), headView);
            } else {
                // An empty URI is passed so a recycled row does not keep the previous user's
                // avatar.
                FrescoImageLoader.loadImage("",headView);
            }
            if (!TextUtils.isEmpty(user.getName())) {
                nameText.setText(user.getName());
            } else {
                // Empty names and positions are set to "" for the same reason: a recycled row must
                // not show stale text.
                nameText.setText("");
            }
            if (!TextUtils.isEmpty(user.getTitleInPartyBranchName())) {
                positionText.setText(user.getTitleInPartyBranchName());
            } else {
                positionText.setText("");
            }

            if(mode==2){
                // users already in a party group cannot be chosen
                if(!TextUtils.isEmpty(user.getPartyGroup())){
                    choiceView.setImageResource(R.drawable.ic_gray_no_click);
                    choiceView.setEnabled(false);
                }else{
                    choiceView.setImageResource(R.drawable.ic_member_choice);
                    choiceView.setEnabled(true);
                    if (user.isPartyGroupSelected()) {
                        choiceView.setSelected(true);
                    } else {
                        choiceView.setSelected(false);
                    }
                }
            }else if(mode==1){
                // In mode 1 the box keeps its existing icon and enabled state and only its
                // selected state follows the flag.
                if (user.isPartyGroupSelected()) {
                    choiceView.setSelected(true);
                } else {
                    choiceView.setSelected(false);
                }
            }
        } else {
            // A null user blanks all three fields; the choice box keeps whatever state it had.
            FrescoImageLoader.loadImage("",headView);
            nameText.setText("");
            positionText.setText("");
        }
    }
}
