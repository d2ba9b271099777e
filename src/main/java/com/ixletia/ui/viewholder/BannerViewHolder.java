package com.ixletia.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.bean.DynamicBannerBean;
import com.zhouwei.mzbanner.holder.MZViewHolder;

/**
 * Page holder for the banner widget. createView() inflates a page and caches its views,
 * and onBind() binds data into those cached views, so creation must come first.
 */
public class BannerViewHolder implements MZViewHolder<DynamicBannerBean> {

    private ImageView imageView;
    private ImageView signView;
    private TextView titleView;

    @Override
    public View createView(Context context) {
        //banner_item_padding为Banner的布局文件
        View v = LayoutInflater.from(context).inflate(R.layout.banner_item_padding,null);
        imageView = (ImageView) v.findViewById(R.id.banner_image);
        signView = (ImageView) v.findViewById(R.id.banner_sign_iv);
        titleView = (TextView) v.findViewById(R.id.banner_title_tv);
        return v;
    }

    @Override
    public void onBind(Context context, int position, DynamicBannerBean data) {

        Glide.with(context).load(data.getImgUrl()).into(imageView);
        //数据绑定
        titleView.setText(data.getTitle());
        //根据具体数据来设置签到与未签到的显示
        boolean isSign = data.isSign();//是否签到
        // The sign icon appears only for items with sign enabled. isPermit 1 picks the signed
        // icon, and any other value picks the unsigned one.
        int isPermit = data.getIsPermit();//签到状态
        if (isSign) {
            signView.setVisibility(View.VISIBLE);
            if (isPermit==1) {//已签到
                signView.setImageResource(R.drawable.ic_dynamic_yes_sign);
            }else {//未签到
                signView.setImageResource(R.drawable.ic_dynamic_no_sign);
            }
        }else {
            signView.setVisibility(View.GONE);
        }
    }
}
