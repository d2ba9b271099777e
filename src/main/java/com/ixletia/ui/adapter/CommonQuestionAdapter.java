/*
 * Shows the list passed to the constructor as rows of OnlineTalkAnswerViewHolder, binding each
 * question together with a flag that marks the final row.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.OnlineTalkCommonQuestionBean;
import com.ixletia.ui.viewholder.OnlineTalkAnswerViewHolder;

import java.util.List;

public class CommonQuestionAdapter extends RecyclerView.Adapter {

	private List<OnlineTalkCommonQuestionBean.DataBean> questions;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.bindItemViewHolder((OnlineTalkAnswerViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	/**
	 * The list is kept as the same reference, and it must be non-null because getItemCount reads
	 * its size.
	 */
	public CommonQuestionAdapter(List<OnlineTalkCommonQuestionBean.DataBean> beans) {
		this.questions=beans;
	}

	public OnlineTalkAnswerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return new OnlineTalkAnswerViewHolder(parent);
	}

	public void bindItemViewHolder(OnlineTalkAnswerViewHolder holder, int position) {
		// The first argument is true only at the last index: with four questions, position 3 gets
		// true and positions 0 to 2 get false.
		holder.bind(position==questions.size()-1,questions.get(position));
	}

	@Override
	public int getItemCount() {
		return questions.size();
	}
}
