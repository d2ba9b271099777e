/*
 * Hosts a nested vertical list that shows the options of one vote question, through a
 * CompanyRecommendAdapter. The constructor builds the list once and gives the adapter the vote
 * listener, so clicks inside the nested rows reach the caller without passing through this holder.
 * Each bind() passes the question and its counts to the adapter, then redraws the whole nested
 * list.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.GVQuestion;
import com.ixletia.ui.adapter.CompanyRecommendAdapter;
import com.ixletia.ui.listener.GroupVoteListener;

public class CompanyRecommendViewHolder2 extends RecyclerView.ViewHolder {
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    CompanyRecommendAdapter adapter;
    /**
     * pageName holds the question id and pageTitle holds the option id, as bind() assigns them.
     */
    String pageName, pageTitle;
    boolean showAnswer;
    int totalCount, maxCount;

    public CompanyRecommendViewHolder2(ViewGroup parent, GroupVoteListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_company_recommend, parent, false));
        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_company_recommend);
        layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CompanyRecommendAdapter();
        adapter.setListener(selectListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps the values in fields and passes them to the adapter, with offset moved to the last
     * argument. notifyDataSetChanged then redraws every nested row, because the adapter has no
     * finer change to report.
     */
    public void bind(GVQuestion question, int offset, int option_length, int maxOption, String questionId, String optionId, boolean isVoted) {
        this.totalCount = option_length;
        this.pageName = questionId;
        this.pageTitle = optionId;
        this.maxCount = maxOption;
        this.showAnswer = isVoted;
        adapter.setQuestion(question, option_length, maxOption, questionId, optionId, isVoted, offset);
        adapter.notifyDataSetChanged();

    }
}
