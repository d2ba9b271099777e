/*
 * Backs a mixed home list in which each item's type picks a holder: 0 header spacer, 1 bottom
 * notice card, 2 book/article/audio row, 3 video row. Clicks from every holder go to the one
 * ItemListener given to setListener. The first HeaderHolder created stores its TextView in
 * headerTextView. After the bottom card is laid out, BottomHolder works out a height from the
 * screen, status bar or notch, and card sizes, sets it on that header, and only then shows the
 * card. Normal and video rows gray out titles that have a read record for the logged-in user.
 */
package com.ixletia.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.bean.NewHomeRecommendBean;
import com.ixletia.bean.RecommendInfoListBean;
import com.ixletia.db.helper.NewRecommendReadOpenHelper;
import com.ixletia.ui.view.guide.GuideDialogFragment;
import ui.widget.FrescoImageLoader;
import utils.NotchChecker;
import com.ixletia.utils.NotchHeightUtils;
import utils.RecommendBottomImages;
import utils.SpanTextUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.uuzuche.lib_zxing.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setItems swaps this reference without notifying, so the caller has to trigger a refresh for
     * the RecyclerView to see new data.
     */
    private List<NewHomeRecommendBean> items = new ArrayList<>();
    private Activity activity;
    /**
     * Created lazily by getReadHelper the first time a row checks read state.
     */
    private NewRecommendReadOpenHelper readHelper;


    public NewRecommendReadOpenHelper getReadHelper() {
        if (readHelper == null) {
            readHelper = new NewRecommendReadOpenHelper();
        }
        return readHelper;
    }

    public void setItems(List<NewHomeRecommendBean> items) {
        this.items = items;
    }

    public RecommendAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<NewHomeRecommendBean> getItems() {
        return items;
    }

    /**
     * Overwritten on every bind, and only the bottom-card branch reads it.
     */
    private NewHomeRecommendBean currentItem;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type comes from the item's getItemType, and any value outside 0–3 falls back to a
        // header holder.
        switch (viewType) {
            case 0:
                return new HeaderHolder(parent);
            case 1:
                return new BottomHolder(parent);
            case 2:
                return new NormalHolder(parent);
            case 3:
                return new VideoHolder(parent);
            default:
                return new HeaderHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Assumes items is non-null, which holds whenever binding happens because getItemCount
        // returns 0 for a null list.
        currentItem = items.get(position);
        if (holder instanceof HeaderHolder)
            ((HeaderHolder) holder).bindData();
        else if (holder instanceof BottomHolder) {
            ((BottomHolder) holder).bindData(currentItem.getBottomInfo());
        } else if (holder instanceof NormalHolder) {
            ((NormalHolder) holder).bindData(items.get(position).getNormalItem(), position);
        }

        // A separate if rather than else-if, but since none of the four holders extends another,
        // at most one branch runs per bind.
        if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).bindData(items.get(position).getNormalItem(), position);
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw type from the bean must be 0 to 3 to get a matching holder in
        // onCreateViewHolder.
        return items.get(position).getItemType();
    }


    /**
     * An empty spacer row whose TextView height is set from BottomHolder's layout callback, not
     * from bindData.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_translate_header_view, parent, false));
            titleView = itemView.findViewById(R.id.item_translate_header_view_tv);
            // Only the first header created is captured, and later header instances never replace
            // it.
            if (headerTextView == null) {
                headerTextView = titleView;
            }
        }

        public void bindData() {
        }
    }

    /**
     * Looks up the system dimen "status_bar_height" by name, and returns 0 when getIdentifier
     * finds no such resource and returns 0.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("getStatusBarHeight = ", "" + result);
        return result;
    }

    public class BottomHolder extends RecyclerView.ViewHolder {
        private TextView topLine;
        private TextView leftNameView;
        private TextView rightNameView;
        private CardView cardView;
        private SimpleDraweeView leftImageView;
        private SimpleDraweeView rightImageView;

        public BottomHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_bottom, parent, false));
            topLine = itemView.findViewById(R.id.bottom_topline);
            leftNameView = itemView.findViewById(R.id.bottom_left_name);
            rightNameView = itemView.findViewById(R.id.bottom_right_name);
            cardView = itemView.findViewById(R.id.bottom_cardView);
            leftImageView = itemView.findViewById(R.id.iv_bottom_left);
            rightImageView = itemView.findViewById(R.id.iv_bottom_right);
            cardView.setAlpha(.95f);     //设置透明度，0.0-1.0
            // The card starts hidden and is made visible only in the posted callback after the
            // header height has been applied, so it stays hidden if no header exists.
            cardView.setVisibility(View.INVISIBLE);
        }

        /**
         * Fills the notice line and the left title and image, then wires three click targets to
         * the listener; the right image triggers onMoreClicked.
         */
        public void bindData(NewHomeRecommendBean.BottomInfo info) {
            topLine.setText(info.getNoticeTopContent());
            leftNameView.setText(info.getLeftTitle());
            FrescoImageLoader.loadImage(info.getLeftUrl(), leftImageView);

            topLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onBottomTextClicked(info);
                }
            });
            leftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onBottomLeftClicked(info);
                }
            });
            rightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onMoreClicked();
                }
            });
            // Posting defers the work until after layout, so getHeight returns the card's measured
            // height instead of 0.
            cardView.post(new Runnable() {
                @Override
                public void run() {
                    final int cardHeight = cardView.getHeight();
                    final int screenHeight = DisplayUtil.screenhightPx;
                    final int pageTitleHeight = DisplayUtil.dip2px(activity, 44); //顶部的高度


                    // When a navigation bar is present, 44 dp is taken off the usable screen
                    // height.
                    final int bottomHeight = GuideDialogFragment.hasNavigationBarView(activity) ? (screenHeight - DisplayUtil.dip2px(activity, 44)) : screenHeight;
                    int statusBarHeight = 0;

                    // On notch screens, types 1 to 5 take heights from device-specific helpers,
                    // two of them shifted by a fixed 90 px. Other types start at 10 dp and use the
                    // cutout's top safe inset on API 28 and later.
                    if (NotchChecker.isNotchScreen(activity)) { //判断是否为刘海屏(如果支持刘海屏需要一直到下面的)
                        // 判断是否为刘海屏//获取刘海区域的高度
                        switch (NotchHeightUtils.getNotchType(activity)) {    //判断是否为刘海屏
                            case 1:
                                statusBarHeight = NotchHeightUtils.getOppoNotchHeight();
                                break;
                            case 2:
                                statusBarHeight = NotchHeightUtils.getVivoNotchHeight(activity) - 90;
                                break;
                            case 3:
                                statusBarHeight = NotchHeightUtils.getHuaweiNotchHeight(activity);
                                break;
                            case 4:
                                statusBarHeight = NotchHeightUtils.getHonorNotchHeight() + 90;
                                break;
                            case 5:
                                statusBarHeight = NotchHeightUtils.getXiaomiNotchHeight(activity);
                                break;
                            default:
                                statusBarHeight = DisplayUtil.dip2px(activity, 10);
                                DisplayCutout displayCutout = NotchChecker.getDisplayCutout(activity);
                                if (displayCutout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    statusBarHeight = displayCutout.getSafeInsetTop();
                                }
                                break;
                        }
                        // With a navigation bar, 44 dp is subtracted again here, and a smaller or
                        // negative statusBarHeight makes translateHeight larger.
                        if (GuideDialogFragment.hasNavigationBarView(activity)) {
                            statusBarHeight -= DisplayUtil.dip2px(activity, 44);
                        }
                    } else {   //普通机型(高度需要自行调整)
                        // A status bar shorter than 44 dp makes this negative, which enlarges
                        // translateHeight.
                        statusBarHeight = getStatusBarHeight(activity) - DisplayUtil.dip2px(activity, 44);
                    }
                    // Mixes px values with dp converted to px and a raw 38 px. For example, with
                    // 44 dp = 132 px, a 2340 px screen, no navigation bar, no notch, a 72 px
                    // status bar and a 600 px card: 2340 − 600 − 132 − (−60) − 132 − 38 = 1498.
                    final int translateHeight = bottomHeight - cardHeight - pageTitleHeight - statusBarHeight - DisplayUtil.dip2px(activity, 44) - 38;


                    Log.d("density = ", "" + DisplayUtil.density);
                    Log.d("densityDPI = ", "" + DisplayUtil.densityDPI);
                    Log.d("screenHeight = ", "" + screenHeight);
                    Log.d("cardHeight = ", "" + cardHeight);
                    Log.d("pageTitleHeight = ", "" + pageTitleHeight);
                    Log.d("translateHeight = ", "" + translateHeight);

                    // The cast assumes the header TextView sits in a LinearLayout, and with no
                    // header nothing is resized and the card stays hidden.
                    if (headerTextView != null) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerTextView.getLayoutParams();
                        params.height = translateHeight;
                        headerTextView.setLayoutParams(params);
                        cardView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * Row for non-video content, which uses a book layout when the type is "book" and an article
     * or audio image otherwise.
     */
    public class NormalHolder extends RecyclerView.ViewHolder {

        private TextView divider;
        private ImageView bookBgView;
        private TextView titleView;
        private SimpleDraweeView articleImageView;
        private SimpleDraweeView bookImageView;
        private TextView timeView;
        private TextView istopView;

        public NormalHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_normal, parent, false));
            divider = itemView.findViewById(R.id.item_line);
            bookBgView = itemView.findViewById(R.id.book_bg);
            titleView = itemView.findViewById(R.id.item_title);
            articleImageView = itemView.findViewById(R.id.item_right_article_or_audio_iv);
            bookImageView = itemView.findViewById(R.id.item_right_book_iv);
            istopView = itemView.findViewById(R.id.item_istop);
            timeView = itemView.findViewById(R.id.item_time);


        }

        /**
         * Read state needs a logged-in user, and logged-out users see every title in black. The
         * last position in the whole items list hides its divider.
         */
        public void bindData(final RecommendInfoListBean.DataBean data, final int position) {
            if (UserManager.getInstance().getUser() != null) {
                // A record found under the user's uid combined with the content id marks the item
                // as read, so its title turns light gray.
                if (getReadHelper().load(UserManager.getInstance().getUser().getUid() + data.getContent().getId()) != null)
                    titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.txt_gray_light));
                else
                    titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.txt_black));
                //登录状态下显示书籍/文章/音频/视频的已读未读
            } else {
                //非登录状态下默认显示所有的未读色
                titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.txt_black));
            }

            //分割线
            divider.setVisibility(position == getItems().size() - 1 ? View.INVISIBLE : View.VISIBLE);
            //类型为书籍的显示书籍布局
            bookBgView.setVisibility(data.getType().equals("book") ? View.VISIBLE : View.GONE);
            // Books show the background and book cover, and every other type shows the article
            // image instead.
            articleImageView.setVisibility(data.getType().equals("book") ? View.GONE : View.VISIBLE);
            bookImageView.setVisibility(data.getType().equals("book") ? View.VISIBLE : View.GONE);


            if (data.getType().equals("book")) {
                //书籍图片
                FrescoImageLoader.loadImage(data.getContent().getCoverImage(), bookImageView);
            } else {
                //非书籍图片
                //如果url为空 则取本地图片
                if (TextUtils.isEmpty(data.getContent().getCoverImage())) {
                    // With no cover URL, a bundled image is chosen by indexing the resource id
                    // array with getDefPos, so an index outside that array throws.
                    Uri uri = Uri.parse("res://" + BaseApplication.getAppName(itemView.getContext()) +
                            "/" + RecommendBottomImages.getRecommendImageIds()[data.getContent().getDefPos()]);
                    articleImageView.setImageURI(uri);
                } else {
                    FrescoImageLoader.loadImage(data.getContent().getCoverImage(), articleImageView);

                }
            }

            //置顶
            istopView.setVisibility(data.getTop() == 1 ? View.VISIBLE : View.GONE);
            //显示发布时间
            timeView.setText(data.getContent().getPublishTime());
            //显示副标题,如果副标题为空取标题
            titleView.setText(TextUtils.isEmpty(data.getContent().getRunningTitle()) ? data.getContent().getName() : data.getContent().getRunningTitle());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the listener and the row data are read when the tap happens, so a
                    // listener set after binding still receives it.
                    if (listener != null && data != null) {
                        listener.onItemClicked(data);
                    }

                }
            });
        }
    }


    /**
     * Row for video content, showing cover, title, duration, video count and creation time, with
     * the same read-state coloring as NormalHolder.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {

        private TextView divider;
        private TextView titleView;
        private SimpleDraweeView coverView;
        private TextView durationView;
        private TextView videoCountView;
        private TextView timeView;


        public VideoHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_video, parent, false));
            divider = itemView.findViewById(R.id.item_line);
            titleView = itemView.findViewById(R.id.item_video_title);
            coverView = itemView.findViewById(R.id.item_video_iv);
            durationView = itemView.findViewById(R.id.tv_duration);
            videoCountView = itemView.findViewById(R.id.video_number);
            timeView = itemView.findViewById(R.id.video_time);


        }

        public void bindData(final RecommendInfoListBean.DataBean data, final int Position) {

            if (UserManager.getInstance().getUser() != null) {
                if (getReadHelper().load(UserManager.getInstance().getUser().getUid() + data.getContent().getId()) != null)
                    titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.txt_gray_light));
                else
                    titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.txt_black));
                //登录状态下显示视频的已读未读
            } else {
                //非登录状态下默认显示所有的未读色
                titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.txt_black));
            }
            // Draws the label followed by the count, with the 13 and 15 values and the two colors
            // passed to the span helper for the two parts.
            SpanTextUtils.setHighlightText("视频数\r\r",
                    "" + data.getContent().getVideoCount(),
                    13,
                    15,
                    R.color.video_list_size,
                    R.color.red_bg,
                    videoCountView,
                    itemView.getContext(),
                    false);

            // The count line is hidden when the count is zero or less, even though its text was
            // just set.
            videoCountView.setVisibility(data.getContent().getVideoCount() > 0 ? View.VISIBLE : View.GONE);


            // Compared against the full items list, header and bottom entries included, so only
            // the very last list position hides the divider.
            divider.setVisibility(Position == getItems().size() - 1 ? View.INVISIBLE : View.VISIBLE);


            //显示副标题,如果副标题为空取标题
            titleView.setText(TextUtils.isEmpty(data.getContent().getRunningTitle()) ? data.getContent().getName() : data.getContent().getRunningTitle());


            durationView.setText(data.getContent().getDuration());

            //显示发布时间
            timeView.setText(data.getContent().getCreateTime());

            //videoview
            FrescoImageLoader.loadImage(data.getContent().getCoverImage(), coverView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onItemClicked(data);
                    }


                }
            });
        }
    }

    /**
     * The four callbacks are: bottom-card right image (more), notice line, normal or video row,
     * and bottom-card left image.
     */
    public interface ItemListener {
        void onMoreClicked();

        void onBottomTextClicked(NewHomeRecommendBean.BottomInfo info);

        void onItemClicked(RecommendInfoListBean.DataBean info);


        void onBottomLeftClicked(NewHomeRecommendBean.BottomInfo info);
    }

    /**
     * While null, every click in every holder is ignored.
     */
    private ItemListener listener;

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by all holders: set by the first HeaderHolder and resized by BottomHolder's posted
     * callback.
     */
    private TextView headerTextView;
}
