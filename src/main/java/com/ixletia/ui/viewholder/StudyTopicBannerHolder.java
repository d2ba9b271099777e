/*
 * Builds a single banner page for a StudyCenterTopic in the MZBanner view pager. createView
 * inflates the page and caches its child views in fields, and onBind then fills in the title and
 * cover. createView must therefore run before onBind on the same holder.
 */
package com.ixletia.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.StudyCenterTopic;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import ui.widget.FrescoImageLoader;

public class StudyTopicBannerHolder implements MZViewHolder<StudyCenterTopic> {

    private SimpleDraweeView coverView;
    private TextView titleView;
    private ImageView signView;
    private LinearLayout bottomLayout;

    /**
     * Inflates with no parent, so the banner decides the page's layout parameters when it adds the
     * page.
     */
    @Override
    public View createView(Context context) {
        //返回页面布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item_study_data, null);
        coverView = (SimpleDraweeView) view.findViewById(R.id.banner_image);
        signView = (ImageView) view.findViewById(R.id.banner_sign_iv);
        titleView = (TextView) view.findViewById(R.id.banner_title_tv);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
        return view;
    }

    /**
     * data must not be null; position is not used.
     */
    @Override
    public void onBind(Context context, int position, StudyCenterTopic data) {
        titleView.setText(data.name);
        FrescoImageLoader.loadImage(data.coverImage, coverView);
    }
}
