/*
 * Drives a conversation-style list of OnLineTalkBean entries, where each bean's page type picks
 * the holder class. onCreateViewHolder maps that type to one of five holders. onBindViewHolder
 * then dispatches on the holder's class to feed it the matching data from the same bean. The
 * QuestionViewHolder.QuestionListener set through setListener is shared by the header row and by
 * the expand action of answer rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.bean.OnLineTalkBean;
import com.ixletia.ui.viewholder.AnswerViewHolder2;
import com.ixletia.ui.viewholder.CommonQuestionViewHolder;
import com.ixletia.ui.viewholder.NoAnswerViewHolder;
import com.ixletia.ui.viewholder.QuestionViewHolder;
import com.ixletia.ui.viewholder.UnsolveViewHolder;
import com.ixletia.ui.viewholder.UserTalkViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OnLineTalkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<OnLineTalkBean> talks = new ArrayList<>();

	/**
	 * Returns the live list, so changes made through it appear only after the caller notifies the
	 * adapter.
	 */
	public List<OnLineTalkBean> getTalks() {
		return talks;
	}

	public void setListener(QuestionViewHolder.QuestionListener listener) {
		this.listener = listener;
	}

	private QuestionViewHolder.QuestionListener listener;

	/**
	 * Replaces the list and rebinds every row at once.
	 */
	public void setTalks(List<OnLineTalkBean> talks) {
		this.talks = talks;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case OnLineTalkBean.USER_TALK:
				return new UserTalkViewHolder(parent);
			case OnLineTalkBean.HEADER:
				return new CommonQuestionViewHolder(parent);
			case OnLineTalkBean.ANSWER_TALK:
				return new AnswerViewHolder2(parent);
			case OnLineTalkBean.NO_ANSWER_TALK:
				return new NoAnswerViewHolder(parent);
			case OnLineTalkBean.UN_SOLVE_TALK:
				return new UnsolveViewHolder(parent);
			// Any page type without its own case falls back to the no-answer hint row.
			default:
				return new NoAnswerViewHolder(parent);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		if (holder instanceof CommonQuestionViewHolder) {
			((CommonQuestionViewHolder) holder).bind(talks.get(position).getCommonList(), listener);
		} else if (holder instanceof UserTalkViewHolder) {
			((UserTalkViewHolder) holder).bind(talks.get(position).getUserAskContent());
		} else if (holder instanceof AnswerViewHolder2) {
			((AnswerViewHolder2) holder).bind(talks.get(position), new View.OnClickListener() {
				// The first click handler rebinds the whole list; the second forwards the expand
				// request to the shared listener.
				@Override
				public void onClick(View v) {
					notifyDataSetChanged();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onExpand();
				}
			});
		} else if (holder instanceof NoAnswerViewHolder) {
			((NoAnswerViewHolder) holder).showHint();
		} else if (holder instanceof UnsolveViewHolder) {
			((UnsolveViewHolder) holder).bind();
		}
	}

	@Override
	public int getItemCount() {
		return talks.size();
	}

	@Override
	public int getItemViewType(int position) {
		return talks.get(position).getPageType();
	}
}
