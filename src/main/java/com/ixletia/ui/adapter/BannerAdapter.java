/*
 * Builds one pager page per banner, showing its category name and cover image and turning a tap
 * into a Topic passed to the click listener. Each live page is kept in pageViews at its pager
 * position and cleared when destroyed. setSelectedPage uses that list to hide the translate_view
 * overlay on the chosen page and show it on every other live page.
 */
package com.ixletia.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.NewHomeStudyDataBean;
import com.ixletia.bean.Topic;
import ui.widget.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {
    /**
     * Indexed by pager position, with null slots for pages not currently instantiated or already
     * destroyed.
     */
    private List<View> pageViews = new ArrayList<>();
    private List<NewHomeStudyDataBean.BannerBean> banners;
    private StudyDataAdapter.ItemClickListener clickListener;
    /**
     * Only the loop counter of setSelectedPage; after a call it equals pageViews.size(), not the
     * selected position.
     */
    int selectedIndex;

    public BannerAdapter(List<NewHomeStudyDataBean.BannerBean> banners, StudyDataAdapter.ItemClickListener clickListener){
        this.banners = banners;
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null root, so the item_cover root gets its layout params only when
        // container.addView adds it.
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.item_cover, null);
        SimpleDraweeView imageView=(SimpleDraweeView) v.findViewById(R.id.image_cover);
        TextView textView=(TextView) v.findViewById(R.id.txt_cover);
        textView.setText(banners.get(position).getSpecialCategory().name);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    // The banner is read again at click time, so the Topic reflects whatever the
                    // shared list holds at that moment.
                    Topic topic = new Topic(banners.get(position).getSpecialCategory());
                    clickListener.onTopicClick(topic);
                }
            }
        });
        FrescoImageLoader.loadImage(banners.get(position).getSpecialCategory().coverImage,imageView);
        // Pages are stored at their position, and setSelectedPage treats an index in this list
        // as the page position.
        while (pageViews.size() <= position) {
            // With size 1 and position 3, nulls are appended at indices 1 to 3, and slot 3 is then
            // replaced by v.
            pageViews.add(null);
        }
        pageViews.set(position, v);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clears the slot only if it still holds this view, so a page re-created at the same
        // position is not dropped.
        if (position < pageViews.size() && pageViews.get(position) == object) {
            pageViews.set(position, null);
        }
    }

    @Override
    public int getCount() {
        // A null banner list gives an empty pager instead of failing.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    public void setSelectedPage(int position){
        // A position at or beyond the banner count is ignored, while a negative one matches no
        // index and leaves the overlay shown on every live page.
        if (banners != null && banners.size() > position){
            for (selectedIndex = 0;selectedIndex < pageViews.size();selectedIndex++){
                if (pageViews.get(selectedIndex) == null){
                    continue;
                }
                if (selectedIndex != position){
                    pageViews.get(selectedIndex).findViewById(R.id.translate_view).setVisibility(View.VISIBLE);
                }else {
                    pageViews.get(selectedIndex).findViewById(R.id.translate_view).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
