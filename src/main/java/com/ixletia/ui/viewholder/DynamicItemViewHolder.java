/*
 * Renders one carousel entry of the dynamic list, showing its cover, title, publish time and
 * sign-in badge. A tap on the row marks the entry as read, both on the bean and through the
 * red-dot helper, and then passes the entry to the listener. The column type chosen at
 * construction picks the key under which the read state is stored.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.NewDynamicStyle1ListJsonBean;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.ui.adapter.DynamicStyle1Adapter;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class DynamicItemViewHolder extends BaseViewHolder implements View.OnClickListener{

    private TextView titleView;
    private TextView timeView;
    private SimpleDraweeView coverView;

    private View bottomSpaceView;

    private ImageView signIconView;//是否需要签到标志

    DynamicStyle1Adapter.OnCarouselSelectListener listener;

    private NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean carousel;

    // 加上这个属性用于区分是通知的item还是动态的item,因为判断是否已读会用到
    int columnType = 1;

    RedDotOpenHelper redDotHelper; // 最新的小红点帮助类

    /**
     * The column type is fixed for the life of the holder, and only the value 1 maps to the
     * notices key.
     */
    public DynamicItemViewHolder(ViewGroup parent,DynamicStyle1Adapter.OnCarouselSelectListener listener,int columnType) {
        super(LayoutInflater.from(parent.getContext())
         .inflate(R.layout.item_dynamic2_column_item, parent, false));

        this.listener = listener;
        this.columnType = columnType;
        redDotHelper = new RedDotOpenHelper();

        titleView = (TextView) itemView.findViewById(R.id.title);
        timeView = (TextView) itemView.findViewById(R.id.time);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.right_img);
        bottomSpaceView = itemView.findViewById(R.id.bottom_space);

        itemView.setOnClickListener(this);

        signIconView = (ImageView) itemView.findViewById(R.id.icon_sign);
    }

    @Override
    public void onClick(View v) {
        if(v == itemView) {
            if(carousel != null) {
                carousel.setRead(true);
                // The update time and id go to the helper together with "notices" when columnType
                // is 1 and "news" for any other value.
                redDotHelper.readRedDot(carousel.getUpdateTime(), carousel.getId(),columnType == 1 ? "notices" : "news");
            }
            // The listener is told even when carousel is null; then it receives null.
            if(listener != null)
                listener.onCarouselSelect(carousel);
        }
    }

    public void bind(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean carousel, boolean bottomSpace){
        this.carousel = carousel;
        // A true bottomSpace flag hides the spacer view. The spacer is set before the null check,
        // so it is updated even for a null carousel.
        if(bottomSpace){
            bottomSpaceView.setVisibility(View.GONE);
        }else{
            bottomSpaceView.setVisibility(View.VISIBLE);
        }

        if(carousel == null){
            return;
        }
        // With no cover URL the cover view is removed from the layout instead of showing an empty
        // image.
        if(!TextUtils.isEmpty(carousel.getCoverImage())) {
            coverView.setVisibility(View.VISIBLE);
            FrescoImageLoader.loadImage(carousel.getCoverImage(), coverView);
        }else{
            coverView.setVisibility(View.GONE);
        }

        titleView.setText(TextUtils.isEmpty(carousel.getTitle()) ? "" : carousel.getTitle());
        if(!TextUtils.isEmpty(carousel.getPublishTime())) {
            timeView.setText(carousel.getPublishTime());
            timeView.setVisibility(View.VISIBLE);
        }else{
            timeView.setVisibility(View.GONE);
        }

        // The badge appears only for entries that need sign-in. An isPermit value of exactly 1
        // picks the yes icon, and any other value picks the no icon.
        if(carousel.isIsSignin()){
            signIconView.setVisibility(View.VISIBLE);
            if(carousel.getIsPermit()==1){
                signIconView.setImageResource(R.drawable.ic_dynamic_yes_sign);
            }else{
                signIconView.setImageResource(R.drawable.ic_dynamic_no_sign);
            }
        }else{
            signIconView.setVisibility(View.GONE);
        }
    }
}
