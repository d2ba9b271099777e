package com.ixletia.ui.view.photo.picker.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

/**
 * One full-size page per path (a local file or an http address), loaded through Glide. The
 * caller's list object is kept, so changes to it show after notifyDataSetChanged.
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final RequestManager requestManager;
    private final ArrayList<String> paths;

    public PreviewPagerAdapter(Context context, RequestManager requestManager, ArrayList<String> paths) {
        this.context = context;
        this.requestManager = requestManager;
        this.paths = paths;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        requestManager.load(paths.get(position)).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on notifyDataSetChanged, as refreshPaths replaces the list contents.
        return POSITION_NONE;
    }
}
