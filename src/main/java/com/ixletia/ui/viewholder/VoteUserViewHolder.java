/*
 * Shows one voter row: name, a two-line time string in the position column, and an action label.
 * The avatar is shown or hidden by a mode fixed at construction. The choice icon is always hidden,
 * and the operation label always shows the main_dlg_look string in the accent colour. The row's
 * only action is therefore a tap on that label, which passes the bound VoteUser, possibly null, to
 * the SelectListener. bind() stores the user before onClick() can report it.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.VoteUser;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class VoteUserViewHolder extends BaseViewHolder implements View.OnClickListener {
    ImageView choiceView;
    TextView operationView;
    TextView nameView;
    TextView positionView;
    SimpleDraweeView headView;
    VoteUser user;
    SelectListener listener;
    int mode;

    public VoteUserViewHolder(ViewGroup parent,SelectListener listener,int mode) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice_power, parent, false));
        choiceView = (ImageView) itemView.findViewById(R.id.iv_choice);
        operationView = (TextView) itemView.findViewById(R.id.tv_operation);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        positionView = (TextView) itemView.findViewById(R.id.tv_position);

        headView = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);

        operationView.setVisibility(View.VISIBLE);
        operationView.setOnClickListener(this);

        choiceView.setVisibility(View.GONE);
        operationView.setTextColor(getColor(R.color.accent_more));

        this.listener = listener;
        this.mode = mode;
        operationView.setText(getString(R.string.main_dlg_look));
    }

    public void bind(VoteUser user) {
       this.user = user;
       if(user!=null){
           // Mode 1 hides the avatar and moves the name to an x90 left margin, centred vertically.
           // The new params copy only the old width and height, so the centring rule must be added
           // again.
           if(mode==1){
               headView.setVisibility(View.GONE);
               RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nameView.getLayoutParams());
               params.setMargins(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x90), 0, 0, 0);
               params.addRule(RelativeLayout.CENTER_VERTICAL);
               nameView.setLayoutParams(params);

               if(!TextUtils.isEmpty(user.getUserName())){
                   nameView.setText(user.getUserName());
               }else{
                   nameView.setText("");
               }

               // The position column gets the same x450 margin and x249 width in both modes; only
               // the name and avatar handling differ.
               RelativeLayout.LayoutParams positionParams = new RelativeLayout.LayoutParams(positionView.getLayoutParams());
               positionParams.setMargins(itemView.getResources().getDimensionPixelSize(R.dimen.x450), 0, 0, 0);
               positionParams.addRule(RelativeLayout.CENTER_VERTICAL);
               positionParams.width = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x249);
               positionView.setLayoutParams(positionParams);
           }else{
               // Other modes show the avatar and leave the name's layout params as the layout file
               // set them.
               headView.setVisibility(View.VISIBLE);

               if(!TextUtils.isEmpty(user.getAvatar())){
                   FrescoImageLoader.loadImage(user.getAvatar(),headView);
               }else{
                   FrescoImageLoader.loadImage("",headView);
               }

               if(!TextUtils.isEmpty(user.getUserName())){
                   nameView.setText(user.getUserName());
               }else{
                   nameView.setText("");
               }

               RelativeLayout.LayoutParams positionParams = new RelativeLayout.LayoutParams(positionView.getLayoutParams());
               positionParams.setMargins(itemView.getResources().getDimensionPixelSize(R.dimen.x450), 0, 0, 0);
               positionParams.addRule(RelativeLayout.CENTER_VERTICAL);
               positionParams.width = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x249);
               positionView.setLayoutParams(positionParams);
           }

           // positionView holds getTimeStr() here, limited to two lines.
           positionView.setLines(2);
          if(!TextUtils.isEmpty(user.getTimeStr())){
              positionView.setText(user.getTimeStr());
          }else{
              positionView.setText("");
          }
       }else{
           // A null user clears avatar, name and time, but leaves visibility and layout params as
           // the last bind set them.
           FrescoImageLoader.loadImage("",headView);
           nameView.setText("");
           positionView.setText("");
       }
    }

    @Override
    public void onClick(View view) {
        if(view==operationView){
            if(listener!=null){
                listener.onSelect(user);
            }
        }
    }
}
