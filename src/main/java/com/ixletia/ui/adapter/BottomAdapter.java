/*
 * Shows a list of banner beans as tiles, each drawn from the bean's special category, with its
 * name as text and its cover loaded through FrescoImageLoader. RecyclerView creates one
 * BottomItemViewHolder per row and binds it to the bean at that position. A tap turns the category
 * into a Topic and hands it to the OnTopicClickListener. That listener is read at tap time, so a
 * listener set after binding still receives taps.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.bean.NewHomeStudyDataBean;
import com.ixletia.bean.Topic;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import ui.widget.FrescoImageLoader;

public class BottomAdapter extends RecyclerView.Adapter {
	private List<NewHomeStudyDataBean.BannerBean> bottoms = new ArrayList<>();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.bindItemViewHolder((BottomItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	/**
	 * Replaces the list without notifying RecyclerView, so the caller must call
	 * notifyDataSetChanged afterwards, as StudyDataAdapter's BottomViewHolder does.
	 */
	public void setItems(List<NewHomeStudyDataBean.BannerBean> items) {
		this.bottoms = items;
	}

	public BottomItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return new BottomItemViewHolder(parent);
	}

	public void bindItemViewHolder(BottomItemViewHolder holder, int position) {
		holder.bind(bottoms.get(position));
	}

	@Override
	public int getItemCount() {
		// A null list from setItems yields zero rows rather than an exception.
		return bottoms == null ? 0 : bottoms.size();
	}

	public class BottomItemViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView imageView;
		private TextView nameView;

		public BottomItemViewHolder(ViewGroup parent) {
			// The row is inflated with attachToRoot false because RecyclerView attaches the row
			// view itself.
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_study_data_bottom, parent, false));
			imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_iv);
			nameView = (TextView) itemView.findViewById(R.id.item_name);
		}

		public void bind(final NewHomeStudyDataBean.BannerBean bean) {
			nameView.setText(bean.getSpecialCategory().name);
			FrescoImageLoader.loadImage(bean.getSpecialCategory().coverImage, imageView);


			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tap is dropped unless a listener is set and UserManager has a current
					// user.
					if (itemClickListener != null&& UserManager.getInstance().getUser()!=null) {
						Topic topic = new Topic();
						topic.company = bean.getSpecialCategory().companyId;
						topic.type = bean.getSpecialCategory().categoryType;
						topic.id = bean.getSpecialCategory().id;
						topic.company = bean.getSpecialCategory().companyId;
						topic.url = bean.getSpecialCategory().url;
						topic.name=bean.getSpecialCategory().name;
						itemClickListener.onTopicClick(topic);
					}
				}
			});
		}
	}

	private OnTopicClickListener itemClickListener;

	public void setItemClickListener(OnTopicClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnTopicClickListener {
		void onTopicClick(Topic topic);
	}
}
