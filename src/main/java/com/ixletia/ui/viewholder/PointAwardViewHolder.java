/*
 * Card in the points shop for one award: image, name, price, stock left, a tag for limited awards
 * and an exchange button. bind shows or hides each part from the award, and a tap on the button
 * hands the bound award to the listener.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.PointAward;
import com.ixletia.ui.listener.PointAwardListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;
import utils.SpanTextUtils;

public class PointAwardViewHolder extends BaseViewHolder implements View.OnClickListener{

    private SimpleDraweeView awardImage;
    private TextView awardNameText;
    private TextView awardCountText;
    private TextView pointCountText;
    private TextView exchangeButton;
    ImageView limitTag;

    PointAward award;
    PointAwardListener listener;

    public PointAwardViewHolder(ViewGroup parent, PointAwardListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point, parent, false));

        this.listener = listener;

        awardNameText = (TextView) itemView.findViewById(R.id.tv_award_name);
        pointCountText = (TextView) itemView.findViewById(R.id.tv_point_count);
        awardCountText = (TextView) itemView.findViewById(R.id.tv_award_count);
        exchangeButton = (TextView) itemView.findViewById(R.id.tv_point_exchange);
        limitTag = (ImageView) itemView.findViewById(R.id.iv_limit_tag);
        awardImage = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_point);
        exchangeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == exchangeButton) {
            if (listener != null) {
                listener.onPointAward(award);
            }
        }
    }

    public void bind(PointAward award) {
        this.award = award;
        if (award != null) {
            // Items with an empty image or name are hidden, not left blank, so the card closes up
            // around them.
            if(!TextUtils.isEmpty(award.getImage())){
                FrescoImageLoader.loadImage(award.getImage(), awardImage);
                awardImage.setVisibility(View.VISIBLE);
            }else{
                awardImage.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(award.getName())) {
                awardNameText.setText(award.getName());
                awardNameText.setVisibility(View.VISIBLE);
            } else {
                awardNameText.setText("");
                awardNameText.setVisibility(View.GONE);
            }
            String data = award.getPrice();
            // Prices longer than six characters are cut to six plus an ellipsis, for example
            // "1234567" becomes "123456...".
            if (!TextUtils.isEmpty(data) && data.length() > 6) {
                data = data.substring(0, 6) + "...";
            }
            pointCountText.setText(data);
            pointCountText.setVisibility(View.VISIBLE);

            // Stock is drawn in three parts, "剩余" (remaining), the count, then "件" (items), all at
            // size 12, with the middle part red and the rest grey.
            SpanTextUtils.setThreePartText("剩余", "件", String.valueOf(award.getRemainQuantity()),
                    12, 12, 12, R.color.txt_gray,R.color.new_40_red_bg, R.color.txt_gray,
                    awardCountText, pointCountText.getContext(), false);


            awardCountText.setVisibility(View.VISIBLE);


            // The limit tag shows only when the award is flagged as quota-limited.
            if(award.isQuota()){
                limitTag.setVisibility(View.VISIBLE);
            }else{
                limitTag.setVisibility(View.GONE);
            }

            exchangeButton.setVisibility(View.VISIBLE);
            // The button first takes the permit flag. A stock of 0 then disables it, and a
            // positive stock enables it only when permitted. A negative stock keeps the
            // permit-based state.
            exchangeButton.setEnabled(award.isPermit());
            if(award.getRemainQuantity()==0){
                exchangeButton.setEnabled(false);
            }
            else if(award.getRemainQuantity()>0){
                if(award.isPermit()){
                    exchangeButton.setEnabled(true);
                }else{
                    exchangeButton.setEnabled(false);
                }
            }

        } else {
            // A null award hides every part of the card, the exchange button included.
            awardImage.setVisibility(View.GONE);
            awardNameText.setVisibility(View.GONE);
            awardCountText.setVisibility(View.GONE);
            pointCountText.setVisibility(View.GONE);
            limitTag.setVisibility(View.GONE);
            exchangeButton.setVisibility(View.GONE);
        }
    }

}
