/*
 * Builds a mixed study-content feed in a RecyclerView, where each NewHomeStudyDataBean's item type
 * selects one of eight inner holder classes. These include an auto-scrolling banner, a cover-flow
 * pager, a three-column grid, and rows for columns, books, videos, audio and images.
 * onBindViewHolder dispatches on the holder's class and passes each holder only the part of the
 * bean it draws. All holders report taps through the single itemClickListener field, read at tap
 * time. Banner taps also send an analytics event through reportSpecialClick before that listener
 * is called.
 */
package com.ixletia.ui.adapter;

import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.bean.NewHomeStudyDataBean;
import com.ixletia.bean.StudyCenterTopic;
import com.ixletia.bean.StudyDataBean;
import com.ixletia.bean.Topic;
import com.ixletia.ui.view.main.StudyDataFragment;
import com.ixletia.ui.viewholder.BaseViewHolder;
import com.ixletia.ui.viewholder.StudyTopicBannerHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.crosswall.lib.coverflow.core.PagerContainer;
import ui.widget.FrescoImageLoader;
import utils.DensityUtils;
import utils.RecommendBottomImages;
import utils.SpanTextUtils;

public class StudyDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Rows in display order. getItemViewType and onBindViewHolder both index this list by adapter
	 * position, and VideoViewHolder reads its size to find the last row.
	 */
	private List<NewHomeStudyDataBean> items = new ArrayList<>();
	/**
	 * Holds the bean of the most recently bound row, which follows binding order rather than what
	 * is on screen.
	 */
	private NewHomeStudyDataBean currentItem;
	private ItemClickListener itemClickListener;

	/**
	 * Swaps the list without notifying RecyclerView, so the caller must trigger a refresh
	 * afterwards.
	 */
	public void setItems(List<NewHomeStudyDataBean> items) {
		this.items = items;
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<NewHomeStudyDataBean> getItems() {
		return items;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case NewHomeStudyDataBean.TOP_BANNER:
			return new BannerViewHolder(parent);
		case NewHomeStudyDataBean.COLUMN_ITEM:
			return new ColumnViewHolder(parent);
		case NewHomeStudyDataBean.IMAGE_ITEM:
			return new ImageViewHolder(parent);
		case NewHomeStudyDataBean.PAGER_ITEM:
			return new PagerViewHolder(parent);
		case NewHomeStudyDataBean.BOTTOM_LIST:
			return new BottomViewHolder(parent);
		case NewHomeStudyDataBean.AUDIO_ITEM:
			return new AudioViewHolder(parent);
		case NewHomeStudyDataBean.BOOK_ITEM:
			return new BookViewHolder(parent);
		case NewHomeStudyDataBean.VIDEO_ITEM:
			return new VideoViewHolder(parent);
		default:
			return new BannerViewHolder(parent);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		currentItem = items.get(position);
		// Each branch tests the holder's class, which onCreateViewHolder chose from the same
		// position's item type, so the bean supplies the matching field. Book rows are always
		// given false for the last-row flag, so their divider stays visible.
		if (holder instanceof BannerViewHolder) {
			((BannerViewHolder) holder).bind(items.get(position).getBannerBeans());
		} else if (holder instanceof ColumnViewHolder) {
			((ColumnViewHolder) holder).bind(items.get(position).getValueaddCategory());
		} else if (holder instanceof ImageViewHolder) {
			((ImageViewHolder) holder).bind(items.get(position).getBigImageUrl());
		} else if (holder instanceof PagerViewHolder) {
			((PagerViewHolder) holder).bind(items.get(position).getPagerList(), itemClickListener);
		} else if (holder instanceof BottomViewHolder) {
			((BottomViewHolder) holder).bind(items.get(position).getBottomList());
		} else if (holder instanceof VideoViewHolder) {
			((VideoViewHolder) holder).bind(items.get(position).getValueaddCategory(), position);
		} else if (holder instanceof BookViewHolder) {
			((BookViewHolder) holder).bind(items.get(position).getValueaddCategory(), false);
		} else if (holder instanceof AudioViewHolder) {
			((AudioViewHolder) holder).bind(items.get(position).getCategories());
		}

	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public class BannerViewHolder extends RecyclerView.ViewHolder {
		private TextView headerView;
		private MZBannerView bannerView;
		private ViewPagerIndicator indicatorView;

		public BannerViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_study_data_banner, parent, false));
			headerView = (TextView) itemView.findViewById(R.id.item_translate_header_view_tv);
			bannerView = (MZBannerView) itemView.findViewById(R.id.bannerView);
			indicatorView = (ViewPagerIndicator) itemView.findViewById(R.id.indicator_not_anim);
		}

		public void bind(List<StudyCenterTopic> items) {
			// The click handler builds a Topic from the tapped entry, logs it, then hands it on;
			// nothing happens when no listener is set.
			bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
				@Override
				public void onPageClick(View view, int position) {
					if (itemClickListener!=null){
						Topic topic= new Topic();
						topic.type=items.get(position).categoryType;
						topic.name=items.get(position).name;
						topic.id=items.get(position).id;
						topic.url=items.get(position).url;
						topic.company=items.get(position).companyId;
						reportSpecialClick(topic);
						itemClickListener.onTopicClick(topic);
					}
				}
			});
			// Pages advance every 2000 ms. The banner's own indicator is hidden in favour of
			// indicatorView, which is sized to the list.
			bannerView.setDelayedTime(2000);
			bannerView.setIndicatorVisible(false);
			indicatorView.setItemCount(items.size());
			bannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// A looping banner reports positions beyond the list, so the index is wrapped:
					// with three entries, position 4 moves the indicator to dot 1.
					indicatorView.move(positionOffset, position % items.size(), false);
				}

				@Override
				public void onPageSelected(int i) {

				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}
			});
			// Looping is enabled only when there are at least two entries.
			bannerView.setCanLoop(items.size() > 1);
			bannerView.setPages(items, new com.zhouwei.mzbanner.holder.MZHolderCreator() {
				@Override
				public com.zhouwei.mzbanner.holder.MZViewHolder createViewHolder() {
					return new StudyTopicBannerHolder();
				}
			});
			bannerView.start();
		}
	}


	public class ColumnViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView, columnNameView, timeView;
		private SimpleDraweeView rightImage;
		private RelativeLayout columnNameLayout;

		public ColumnViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_study_data_column, parent, false));
			titleView = (TextView) itemView.findViewById(R.id.item_title);
			columnNameView = (TextView) itemView.findViewById(R.id.item_column_name);
			columnNameLayout = (RelativeLayout) itemView.findViewById(R.id.item_column_name_rl);
			timeView = (TextView) itemView.findViewById(R.id.item_column_time);
			rightImage = (SimpleDraweeView) itemView.findViewById(R.id.item_right_iv);
			// Caps the column name at half the screen width, measured once when the holder is
			// created.
			columnNameView.setMaxWidth(DensityUtils.getScreenWidth(itemView.getContext()) / 2);
		}

		public void bind(final StudyDataBean.UsualCategory item) {
			// A null category hides the row. A non-null one makes it visible again, which matters
			// because holders are reused across positions.
			if (item != null) {
				columnNameView.setText(item.getCategoryName());
				titleView.setText(item.getTitle());
				timeView.setText(item.getPublishTime());

				if (TextUtils.isEmpty(item.getThumbnail())) {
					// no thumbnail: show a random bundled placeholder image
					Uri uri = Uri.parse("res://" + BaseApplication.getAppName(itemView.getContext()) + "/" + RecommendBottomImages.getRecommendImageIds()[new Random().nextInt(RecommendBottomImages.getRecommendImageIds().length)]);
					rightImage.setImageURI(uri);
				} else {
					FrescoImageLoader.loadImage(item.getThumbnail(), rightImage);
				}
				rightImage.setVisibility(View.VISIBLE);
				itemView.setVisibility(View.VISIBLE);

				// A tap on the row reports the category itself. A tap on the column-name area
				// instead reports a Topic built from the category's company, type, thumbnail, id,
				// name and article URL.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (itemClickListener!=null){
							itemClickListener.onCategoryClick(item);
						}
					}
				});
				columnNameLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener!=null){
							itemClickListener.onTopicNameClick(new Topic(item.getCompanyId(),item.getCategoryType(),item.getThumbnail(),item.getCategoryId(),item.getCategoryName(),item.getArticleUrl()));
						}
					}
				});
			} else {
				itemView.setVisibility(View.GONE);
			}
		}
	}

	public class ImageViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView itemImage;

		public ImageViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_study_data_image, parent, false));
			itemImage = (SimpleDraweeView) itemView.findViewById(R.id.item_iv);
		}

		/**
		 * Loads the bean's large image URL and attaches no click handling.
		 */
		public void bind(String imageUrl) {
			FrescoImageLoader.loadImage(imageUrl, itemImage);
		}
	}

	public class PagerViewHolder extends RecyclerView.ViewHolder {
		private BannerAdapter pagerAdapter;
		private PagerContainer pagerContainer;
		private ImageView backgroundImage;
		/**
		 * Kept so the next bind can remove the listener added by the previous one; otherwise each
		 * rebind would stack another listener on the same ViewPager.
		 */
		private ViewPager.OnPageChangeListener pageChangeListener;

		public PagerViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_study_data_pager, parent, false));
			pagerContainer = (PagerContainer) itemView.findViewById(R.id.pager_container);
			backgroundImage = (ImageView) itemView.findViewById(R.id.bg_iv);
		}

		public void bind(final List<NewHomeStudyDataBean.BannerBean> list, ItemClickListener listener) {
			// The background is a blurred copy of the first entry's cover, with default_topic
			// shown if loading fails, so the list must be non-empty.
			Glide.with(itemView.getContext()).load(list.get(0).getSpecialCategory().coverImage).dontAnimate()
					.error(R.drawable.default_topic).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(itemView.getContext(), 14, 3)}).into(backgroundImage);

			// flag is the integer quotient of the list size by StudyDataFragment.pagerCount; for
			// example, 30 entries with a pagerCount of 10 give 3.
			int flag = list.size() / StudyDataFragment.pagerCount;

			final ViewPager viewPager = pagerContainer.getViewPager();
			// Stays hidden until the delayed steps below have run.
			viewPager.setVisibility(View.INVISIBLE);
			pagerAdapter = new BannerAdapter(list, listener);
			viewPager.setAdapter(pagerAdapter);
			// Continuing the example, the selected page is set to 10 / 2 * 3 - 1 = 14, while the
			// page later made current is 15.
			pagerAdapter.setSelectedPage(StudyDataFragment.pagerCount / 2 * flag - 1);
			viewPager.setClipChildren(false);
			// The offscreen limit equals the list size, so ViewPager keeps the pages alive instead
			// of recreating them during swipes.
			viewPager.setOffscreenPageLimit(list.size());

			// start in the middle of the looped pages, then reveal the pager
			final int finalFlag = flag;
			// The current item is set after 200 ms and the pager is revealed after 300 ms. This
			// order lets the jump finish while the pager is still invisible.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					viewPager.setCurrentItem(StudyDataFragment.pagerCount / 2 * finalFlag);
				}
			}, 200);

			viewPager.postDelayed(new Runnable() {
				@Override
				public void run() {
					viewPager.setVisibility(View.VISIBLE);
				}
			}, 300);
			if (pageChangeListener != null) {
				viewPager.removeOnPageChangeListener(pageChangeListener);
			}
			pageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					if (pagerAdapter != null) {
						// On each selection the highlighted page moves and the background is
						// blurred again from that entry's cover, indexing list directly by page
						// position.
						pagerAdapter.setSelectedPage(position);
						Glide.with(itemView.getContext()).load(list.get(position).getSpecialCategory().coverImage).dontAnimate()
								.error(R.drawable.default_topic).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(itemView.getContext(), 14, 3)}).into(backgroundImage);
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}
			};
			viewPager.addOnPageChangeListener(pageChangeListener);

			// Applies cover-flow styling to the pager with a scale of 0.3, the pager_margin2
			// dimension as page margin and no extra space size.
			new me.crosswall.lib.coverflow.CoverFlow.Builder()
					.with(viewPager)
					.scale(0.3f)
					.pagerMargin(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.pager_margin2))
					.spaceSize(0.0f)
					.build();
		}
	}

	public class BottomViewHolder extends RecyclerView.ViewHolder {
		private RecyclerView recyclerView;
		private BottomAdapter bottomAdapter;

		/**
		 * The three-column grid and its BottomAdapter are created once per holder; binding only
		 * swaps their data.
		 */
		public BottomViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_study_data_bottom, parent, false));
			recyclerView = (RecyclerView) itemView.findViewById(R.id.item_bottom_rv);
			recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3, GridLayoutManager.VERTICAL, false));
			bottomAdapter = new BottomAdapter();
			recyclerView.setAdapter(bottomAdapter);
			recyclerView.setFocusable(false);
		}

		public void bind(List<NewHomeStudyDataBean.BannerBean> list) {
			bottomAdapter.setItems(list);
			bottomAdapter.notifyDataSetChanged();
			// The forwarding listener reads the outer itemClickListener at tap time and reports
			// grid taps through onTopicClick.
			bottomAdapter.setItemClickListener(new BottomAdapter.OnTopicClickListener() {
				@Override
				public void onTopicClick(Topic topic) {
					if (itemClickListener != null) {
						itemClickListener.onTopicClick(topic);
					}
				}
			});
		}
	}

	public class AudioViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView audioImage;

		public AudioViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_study_data_audio, parent, false));
			audioImage = (SimpleDraweeView) itemView.findViewById(R.id.audio_item);
		}

		/**
		 * Shows the item's coverLowAspectRatio image and reports a tap through onTopicItemClick,
		 * passing a Topic built from the whole item.
		 */
		public void bind(final StudyCenterTopic item) {

			FrescoImageLoader.loadImage(item.coverLowAspectRatio, audioImage);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (itemClickListener != null) {
						Topic topic = new Topic(item);
						itemClickListener.onTopicItemClick(topic);
					}
				}
			});
		}
	}

	public class BookViewHolder extends BaseViewHolder {
		public TextView nameView, authorView, publishTimeView, publisherView, columnNameView;
		private SimpleDraweeView bookImage;
		View lineView;

		public BookViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_book, parent, false));
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			authorView = (TextView) itemView.findViewById(R.id.tv_author);
			publishTimeView = (TextView) itemView.findViewById(R.id.tv_publishtime);
			publisherView = (TextView) itemView.findViewById(R.id.tv_publisher);
			bookImage = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_book);
			lineView = itemView.findViewById(R.id.line_item);
			columnNameView = (TextView) itemView.findViewById(R.id.item_column_name);
			columnNameView.setMaxWidth(DensityUtils.getScreenWidth(itemView.getContext()) / 2);
			columnNameView.setVisibility(View.VISIBLE);
		}

		/**
		 * isLast hides the divider line; the adapter always passes false.
		 */
		public void bind(final StudyDataBean.UsualCategory item, boolean isLast) {
			if (isLast)
				lineView.setVisibility(View.GONE);
			else
				lineView.setVisibility(View.VISIBLE);

			// A null category hides the row before any listener or text is set.
			if (item == null) {
				itemView.setVisibility(View.GONE);
				return;
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (itemClickListener != null) {
						itemClickListener.onCategoryBookClick(item);
					}
				}
			});

			columnNameView.setText(item.getCategoryName());
			columnNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onTopicNameClick(new Topic(item.getCompanyId(), item.getCategoryType(), item.getThumbnail(), item.getCategoryId(), item.getCategoryName(), item.getArticleUrl()));
					}
				}
			});


			itemView.setVisibility(View.VISIBLE);
			// The title falls back to the category name when the title is empty.
			nameView.setText(TextUtils.isEmpty(item.getTitle()) ? item.getCategoryName() : item.getTitle());
			nameView.setVisibility(View.VISIBLE);
			// Author, publisher and publish time text is always set. Each view is only switched to
			// VISIBLE when its value is non-empty; an empty value hides the view.
			authorView.setText(getString(R.string.main__book_material_format_author, new Object[]{item.getAuthor()}));
			authorView.setVisibility(TextUtils.isEmpty(item.getAuthor()) ? View.GONE : View.VISIBLE);
			publisherView.setText(getString(R.string.main_material_format_publisher_book, new Object[]{item.getPublisher()}));
			publisherView.setVisibility(TextUtils.isEmpty(item.getPublisher()) ? View.GONE : View.VISIBLE);
			FrescoImageLoader.loadImage(item.getThumbnail(), bookImage);
			bookImage.setVisibility(View.VISIBLE);
			publishTimeView.setText(getString(R.string.main_material_format_publish_time_book, new Object[]{item.getPublishTime()}));
			publishTimeView.setVisibility(TextUtils.isEmpty(item.getPublishTime()) ? View.GONE : View.VISIBLE);
		}
	}

	public class VideoViewHolder extends RecyclerView.ViewHolder {
		private TextView lineView, videoTimeView, videoTitleView, columnNameView, videoNumberView, durationView;
		private SimpleDraweeView videoImage;
		private RelativeLayout columnNameLayout;

		public VideoViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_home_video, parent, false));
			lineView = (TextView) itemView.findViewById(R.id.item_line);
			columnNameView = (TextView) itemView.findViewById(R.id.item_column_name);
			videoImage = (SimpleDraweeView) itemView.findViewById(R.id.item_video_iv);
			durationView = (TextView) itemView.findViewById(R.id.tv_duration);

			videoTimeView = (TextView) itemView.findViewById(R.id.video_time);
			videoTitleView = (TextView) itemView.findViewById(R.id.item_video_title);
			columnNameLayout = (RelativeLayout) itemView.findViewById(R.id.item_column_name_rl);
			videoNumberView = (TextView) itemView.findViewById(R.id.video_number);
			columnNameView.setMaxWidth(DensityUtils.getScreenWidth(itemView.getContext()) / 2);
		}

		public void bind(final StudyDataBean.UsualCategory item, int position) {
			// A null category returns at once without changing any view.
			if (item == null) return;
			// The video count is passed as text to SpanTextUtils.setHighlightText together with
			// the fixed label and two color resources. The count view is shown only when the count
			// is above zero.
			SpanTextUtils.setHighlightText("视频数\r\r", item.getVideoCount() + "", 13, 15,
					R.color.video_list_size, R.color.red_bg, videoNumberView, itemView.getContext(), false);
			videoNumberView.setVisibility(item.getVideoCount() > 0 ? View.VISIBLE : View.GONE);
			columnNameLayout.setVisibility(View.VISIBLE);
			itemView.setVisibility(item != null ? View.VISIBLE : View.GONE);
			// The divider is made invisible, keeping its space, only on the feed's final row; with
			// five items, position 4 hides it.
			lineView.setVisibility(position == getItems().size() - 1 ? View.INVISIBLE : View.VISIBLE);
			columnNameView.setText(item == null ? "" : item.getCategoryName());
			FrescoImageLoader.loadImage(item == null ? "" : item.getThumbnail(), videoImage);
			durationView.setText(item == null ? "" : item.getDuration());
			videoTimeView.setText(item == null ? "" : item.getPublishTime());
			videoTitleView.setText(item == null ? "" : item.getTitle());
			// The column name reports a Topic built from the category, while the rest of the row
			// reports the category through onCategoryTitleClick.
			columnNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onTopicNameClick(new Topic(item.getCompanyId(), item.getCategoryType(), item.getThumbnail(), item.getCategoryId(), item.getCategoryName(), item.getArticleUrl()));
					}
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (itemClickListener != null) {
						itemClickListener.onCategoryTitleClick(item);
					}
				}
			});
		}
	}

	/**
	 * Sends a special_click analytics event with the topic's name, id and type plus the uid of
	 * UserManager's current user. It runs only from banner taps, before the listener is called.
	 */
	private void reportSpecialClick(Topic topic){
		Map<String, Object> maps = new HashMap<>();
		maps.put("special_name", topic.name);
		maps.put("special_iid", topic.id);
		maps.put("column_category", topic.type);
		maps.put("uid", UserManager.getInstance().getUser().getUid());
		Analytics.trackEvent(BaseApplication.getInstance(), "special_click", maps);
	}


	/**
	 * May be set before or after binding, since every click handler reads this field when the tap
	 * happens.
	 */
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getItemViewType(int position) {
		// The value must match one of the NewHomeStudyDataBean type constants handled in
		// onCreateViewHolder; any other value falls back to a banner row.
		return items.get(position).getItemType();
	}

	/**
	 * Banner pages and bottom-grid tiles call onTopicClick. Column rows call onCategoryClick, book
	 * rows call onCategoryBookClick, video rows call onCategoryTitleClick and audio rows call
	 * onTopicItemClick. Column-name taps in column, book and video rows call onTopicNameClick.
	 */
	public interface ItemClickListener {
		void onTopicClick(Topic topic);

		void onCategoryClick(StudyDataBean.UsualCategory item);

		void onCategoryBookClick(StudyDataBean.UsualCategory item);

		void onCategoryTitleClick(StudyDataBean.UsualCategory item);

		void onTopicNameClick(Topic topic);

		void onTopicItemClick(Topic topic);
	}

}
