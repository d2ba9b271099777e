/*
 * Shows one news module: a carousel banner above a nested list of characters. The constructor
 * wires the banner click listener and the inner CarouselAdapter once. Each bind stores the
 * module's carousels in a field that the click listener reads later. That way a tap on banner page
 * N is resolved against the module bound most recently.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.DynamicBannerBean;
import com.ixletia.bean.NewDynamicStyle1ListJsonBean;
import com.ixletia.ui.adapter.CarouselAdapter;
import com.ixletia.ui.adapter.DynamicStyle1Adapter;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * One news module: its carousels run in a banner on top and its characters are listed below. A
 * banner page tap goes to the click listener, a list row tap to the select listener.
 */
public class DynamicCarouselViewHolder extends BaseViewHolder {
    MZBannerView<DynamicBannerBean> banner;
    RecyclerView listView;
    /**
     * A single adapter per holder that is refilled on every bind instead of being replaced.
     */
    CarouselAdapter adapter = new CarouselAdapter();
    DynamicStyle1Adapter.OnCarouselClickListener clickListener;
    /**
     * Shared between bind and the banner click callback; the callback indexes into it by page
     * position.
     */
    List<NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean> carousels;

    public DynamicCarouselViewHolder(ViewGroup parent, DynamicStyle1Adapter.OnCarouselSelectListener selectListener,
                                     DynamicStyle1Adapter.OnCarouselClickListener clickListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_carousel, parent, false));
        this.clickListener = clickListener;
        banner = (MZBannerView<DynamicBannerBean>) itemView.findViewById(R.id.asv_banner);
        listView = (RecyclerView) itemView.findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        // Lets the inner list scroll together with the outer list instead of on its own.
        listView.setNestedScrollingEnabled(false);
        adapter.setListener(selectListener);
        listView.setAdapter(adapter);
        banner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                // Guards against a tap arriving before the first bind, or after a rebind to a
                // shorter or empty carousel list.
                if (DynamicCarouselViewHolder.this.clickListener != null && carousels != null && position < carousels.size()) {
                    DynamicCarouselViewHolder.this.clickListener.onCarouselClick(carousels.get(position));
                }
            }
        });
    }

    /**
     * A module without carousels hides the banner; its characters fill the list.
     */
    public void bind(NewDynamicStyle1ListJsonBean.DataBean data) {
        NewDynamicStyle1ListJsonBean.DataBean.DetailBean detail = data == null ? null : data.getDetail();
        // A null module or detail leaves carousels null, which hides the banner below.
        carousels = detail == null ? null : detail.getCarousels();
        if (carousels != null && carousels.size() > 0) {
            List<DynamicBannerBean> pages = new ArrayList<>();
            // Each carousel becomes a banner page carrying its cover, title, sign-in flag and
            // permit value.
            for (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean bean : carousels) {
                DynamicBannerBean page = new DynamicBannerBean();
                page.setImgUrl(bean.getCoverImage());
                page.setTitle(bean.getTitle());
                page.setSign(bean.isIsSignin());
                page.setIsPermit(bean.getIsPermit());
                pages.add(page);
            }
            // Looping is allowed only with at least two pages; a single page would otherwise
            // scroll around into itself.
            banner.setCanLoop(pages.size() > 1);
            banner.setPages(pages, new MZHolderCreator<BannerViewHolder>() {
                @Override
                public BannerViewHolder createViewHolder() {
                    return new BannerViewHolder();
                }
            });
            banner.setVisibility(View.VISIBLE);
            // Starts auto-scrolling only when the banner is shown; the hidden branch does not
            // start it.
            banner.start();
        } else {
            banner.setVisibility(View.GONE);
        }
        // Characters are refreshed even when the banner is hidden; a null detail passes null to
        // the adapter.
        adapter.setCarousels(detail == null ? null : detail.getCharacters());
        adapter.notifyDataSetChanged();
    }
}
