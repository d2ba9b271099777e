/*
 * Hosts a vertical nested RecyclerView whose GVQuestionAdapter renders a single GVQuestion. The
 * two constructors differ only in which listener the adapter receives: a RangeListener for option
 * changes or an AddRemoveListener for clicks. bind passes the question, its position, the edit
 * mode and the expanded flag to the adapter, then redraws the whole inner list.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.GVQuestion;
import com.ixletia.ui.adapter.GVQuestionAdapter;
import com.ixletia.ui.listener.AddRemoveListener;
import com.ixletia.ui.listener.RangeListener;

public class CompanyRecommendViewHolder extends BaseViewHolder {
    private RecyclerView recyclerView;
    GVQuestionAdapter adapter;
    LinearLayoutManager layoutManager;

    int type;
    /**
     * Kept across binds. The four-argument bind sets it, and the three-argument bind reuses the
     * last stored value, which is false until it has been set once.
     */
    boolean expanded;

    public CompanyRecommendViewHolder(ViewGroup parent, RangeListener rangeListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_company_recommend, parent, false));
        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_company_recommend);
        layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GVQuestionAdapter();
        adapter.setOptionListener(rangeListener);
        recyclerView.setAdapter(adapter);
    }

    public CompanyRecommendViewHolder(ViewGroup parent, AddRemoveListener clickListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_company_recommend, parent, false));
        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_company_recommend);
        layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GVQuestionAdapter();
        adapter.setClickListener(clickListener);
        recyclerView.setAdapter(adapter);
    }

    public void bind(GVQuestion question, int position, int editMode, boolean toggle) {
        type = editMode;
        expanded = toggle;
        adapter.setQuestion(question, editMode, position, expanded);
        // The adapter's question is replaced as a whole, so every inner row is redrawn instead of
        // a changed range.
        adapter.notifyDataSetChanged();
    }

    public void bind(GVQuestion question, int position, int editMode) {
        type = editMode;
        adapter.setQuestion(question, editMode, position, expanded);
        adapter.notifyDataSetChanged();
    }
}
