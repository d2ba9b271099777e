/*
 * Renders a feed whose entries each report their own view type: a banner entry gets a carousel
 * holder, and every other type gets a single-row item holder. The carousel always reads its slides
 * from the first entry of dataList, whatever position the banner holder occupies. Slide clicks and
 * taps on the standalone translate view report a carousel bean through BannerClickListener, and
 * row clicks report the row's character through ItemClickListener. setData replaces the list and
 * refreshes the whole view, while the showSpace flag fixed at construction decides whether the
 * banner's top spacer shows.
 */
package com.ixletia.ui.adapter;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.DynamicBannerBean;
import com.ixletia.bean.NewDynamicContentListJsonBean;
import com.ixletia.bean.NewDynamicStyle1ListJsonBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.List;

import ui.widget.FrescoImageLoader;

public class DynamicContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemViewType(int position) {
        // dataList is dereferenced here without a null check, so it must be set before any row is
        // laid out.
        return dataList.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public interface ItemClickListener {

        void onItemClick(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean item);
    }

    public interface BannerClickListener {

        void onBannerClick(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean clickedItem);
    }

    /**
     * The no-argument constructor leaves this true, so the spacer shows unless the other
     * constructor passes false.
     */
    private boolean showSpace = true;

    public DynamicContentAdapter(){}

    public DynamicContentAdapter(boolean showSpace) {
        this.showSpace = showSpace;
    }

    List<NewDynamicContentListJsonBean.DataBean> dataList;
    ItemClickListener itemClickListener;
    BannerClickListener bannerClickListener;

    public void setData(List<NewDynamicContentListJsonBean.DataBean> dataList) {
        this.dataList = dataList;

        notifyDataSetChanged();
    }

    public List<NewDynamicContentListJsonBean.DataBean> getData(){
        return dataList;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setBannerClickListener(BannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than BANNER_ITEM falls through to the plain row layout.
        if (viewType == NewDynamicContentListJsonBean.BANNER_ITEM) {

            return new BannerViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_dynamic2_column_banner, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic2_column_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The banner binds the carousels of dataList.get(0) regardless of its position.
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bindCarousels(dataList.get(0).getCarousels());
        } else if (holder instanceof ItemViewHolder) {
            // Entries without a character get a cleared row with no click handling.
            if (dataList.get(position).getCharacter() != null) {
                final NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean carousel = dataList.get(position).getCharacter();
                ((ItemViewHolder) holder).bindItem(carousel, position);

                // Each bind sets a fresh click listener, replacing the one left by an earlier
                // binding of this recycled view; it captures the carousel bound now, and a null
                // itemClickListener makes the click do nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(carousel);
                        }
                    }
                });
            } else {
                // Recycled holders may still show a previous row, so every view the bound branch
                // sets is reset here.
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.signIcon.setVisibility(View.GONE);
                itemHolder.coverImage.setVisibility(View.GONE);
                itemHolder.timeText.setText(null);
                itemHolder.titleText.setText(null);
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        ViewPagerIndicator indicator;
        View spaceView;
        MZBannerView banner;
        RelativeLayout bannerContainer;
        View translateView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.indicator_not_anim);
            spaceView = itemView.findViewById(R.id.space);
            banner = itemView.findViewById(R.id.asv_banner);
            bannerContainer = itemView.findViewById(R.id.asv_banner_rl);
            translateView = itemView.findViewById(R.id.iv_translate);

            // The flag is read once per holder, at creation, and the spacer is set explicitly in
            // both branches.
            if (!showSpace) {
                spaceView.setVisibility(View.GONE);
            }else{
                spaceView.setVisibility(View.VISIBLE);
            }
            banner.setDelayedTime(2000);
            // The banner's own indicator is hidden because the separate ViewPagerIndicator is
            // moved from page-scroll events in bindCarousels.
            banner.setIndicatorVisible(false);
            banner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                @Override
                public void onPageClick(View view, int position) {
                    // The slide is looked up in the current first entry of dataList at the clicked
                    // index, so it reflects whatever setData last supplied rather than the list
                    // bound earlier.
                    if (bannerClickListener != null && dataList.get(0) != null
                            && dataList.get(0).getCarousels() != null) {
                        bannerClickListener.onBannerClick(
                                dataList.get(0).getCarousels().get(position));
                    }
                }
            });
        }

        public void bindCarousels(List<NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean> carousels) {
            // A null or empty carousel list hides the whole banner container.
            if (carousels != null && carousels.size() > 0) {
                bannerContainer.setVisibility(View.VISIBLE);

                // Each carousel bean is copied into a DynamicBannerBean that carries only its
                // image URL, title, sign-in flag and permit value.
                final List<DynamicBannerBean> bannerList = new ArrayList<>();
                for (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean bean : carousels) {
                    DynamicBannerBean bannerBean = new DynamicBannerBean();
                    bannerBean.setImgUrl(bean.getCoverImage());
                    bannerBean.setTitle(bean.getTitle());
                    bannerBean.setSign(bean.isIsSignin());
                    bannerBean.setIsPermit(bean.getIsPermit());
                    bannerList.add(bannerBean);
                }

                // Looping is turned on only with two or more slides.
                banner.setCanLoop(bannerList.size() > 1);

                indicator.setItemCount(bannerList.size());
                banner.addPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The page position is reduced modulo the slide count to get the indicator
                        // index; for example, with 3 slides, page 7 moves the indicator to index
                        // 1.
                        indicator.move(positionOffset, position % bannerList.size(), false);
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                banner.setPages(bannerList, new com.zhouwei.mzbanner.holder.MZHolderCreator() {
                    @Override
                    public com.ixletia.ui.viewholder.BannerViewHolder createViewHolder() {
                        return new com.ixletia.ui.viewholder.BannerViewHolder();
                    }
                });
                // With one slide the indicator is hidden and the translate view shown; with
                // several it is the reverse. The translate view's click always reports the first
                // carousel and checks that the list is non-empty before get(0).
                indicator.setVisibility(bannerList.size() > 1 ? View.VISIBLE : View.GONE);
                translateView.setVisibility(bannerList.size() <= 1 ? View.VISIBLE : View.GONE);
                translateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bannerClickListener != null && dataList.get(0) != null
                                && dataList.get(0).getCarousels() != null
                                && dataList.get(0).getCarousels().size() > 0) {
                            bannerClickListener.onBannerClick(
                                    dataList.get(0).getCarousels().get(0));
                        }
                    }
                });
                banner.start();
            } else {
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView signIcon;
        SimpleDraweeView coverImage;
        TextView timeText;
        TextView titleText;
        View bottomSpace;

        public ItemViewHolder(View itemView) {
            super(itemView);
            signIcon = itemView.findViewById(R.id.icon_sign);
            coverImage = itemView.findViewById(R.id.right_img);
            timeText = itemView.findViewById(R.id.time);
            titleText = itemView.findViewById(R.id.title);
            bottomSpace = itemView.findViewById(R.id.bottom_space);
        }

        /**
         * A null bean leaves the row untouched. The bottom spacer turns INVISIBLE, keeping its
         * room, only on the last position of dataList; with 5 entries that is position 4.
         */
        public void bindItem(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean bean, int position) {
            if (bean == null) {
                return;
            }

            if (position == dataList.size() - 1) {
                bottomSpace.setVisibility(View.INVISIBLE);
            } else {
                bottomSpace.setVisibility(View.VISIBLE);
            }

            boolean isSignin = bean.isIsSignin();
            int isPermit = bean.getIsPermit();
            // The sign icon shows only for signed-in items; a permit value of 1 picks the yes-sign
            // drawable, and any other value picks the no-sign one.
            if (isSignin) {
                signIcon.setVisibility(View.VISIBLE);
                if (isPermit == 1) {
                    signIcon.setImageResource(R.drawable.ic_dynamic_yes_sign);
                } else {
                    signIcon.setImageResource(R.drawable.ic_dynamic_no_sign);
                }
            } else {
                signIcon.setVisibility(View.GONE);
            }

            timeText.setText(bean.getPublishTime());
            titleText.setText(bean.getTitle());

            // TextUtils.isEmpty treats both null and an empty string as no cover, and either one
            // hides the image view.
            if (!TextUtils.isEmpty(bean.getCoverImage())) {
                coverImage.setVisibility(View.VISIBLE);
                FrescoImageLoader.loadImage(bean.getCoverImage(), coverImage);
            } else {
                coverImage.setVisibility(View.GONE);
            }
        }
    }
}
