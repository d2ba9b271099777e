/*
 * Displays one point-exchange item with its award list nested inside the row. The constructor
 * inflates row_point_exchange and gives the inner RecyclerView a vertical LinearLayoutManager plus
 * a single PointAwardAdapter built with the PointAwardListener; that adapter holds the listener,
 * which this holder never calls itself. bind fills the name, instruction and date range, hands the
 * item's awards to the same adapter and restores the expanded state. onClick only switches between
 * the more view and pointContainer and records the choice in the item's folder flag.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.PointExchange;
import com.ixletia.ui.adapter.PointAwardAdapter;
import com.ixletia.ui.adapter.StudyEventAdapter;
import com.ixletia.ui.listener.PointAwardListener;

public class PointExchangeViewHolder extends BaseViewHolder implements
        OnClickListener {
    TextView nameView;
    TextView dateView;
    TextView instructionView;
    private LinearLayout pointContainer;
    RelativeLayout moreLayout;
    RelativeLayout foldLayout;
    private LinearLayout noAwardLayout;
    PointExchange exchange;
    PointAwardListener listener;
    RecyclerView awardsList;
    LinearLayoutManager layoutManager;
    PointAwardAdapter awardAdapter;

    public PointExchangeViewHolder(ViewGroup parent,
            PointAwardListener listener, StudyEventAdapter adapter) {
        super(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_point_exchange, parent, false));
        this.listener = listener;
        pointContainer = (LinearLayout) itemView.findViewById(R.id.ll_point);
        noAwardLayout = (LinearLayout) itemView.findViewById(R.id.ll_no_award);
        awardsList = (RecyclerView) itemView.findViewById(R.id.rv_list);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);
        foldLayout = (RelativeLayout) itemView.findViewById(R.id.rl_fold);
        instructionView = (TextView) itemView.findViewById(R.id.tv_instruction);
        moreLayout.setOnClickListener(this);
        foldLayout.setOnClickListener(this);
        // The layout manager and adapter are created once per holder and reused across binds; each
        // bind only passes a new award list to awardAdapter.
        layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        awardsList.setLayoutManager(layoutManager);
        awardAdapter = new PointAwardAdapter(this.listener);
        awardsList.setAdapter(awardAdapter);
        // In the initial collapsed state the more view is visible and pointContainer, the
        // expandable area, is hidden until bind reads isFolder.
        moreLayout.setVisibility(View.VISIBLE);
        pointContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == moreLayout) {
            if (exchange != null) {
                exchange.setFolder(false);
            }
            moreLayout.setVisibility(View.GONE);
            pointContainer.setVisibility(View.VISIBLE);
        } else if (v == foldLayout) {
            if (exchange != null) {
                exchange.setFolder(true);
            }
            moreLayout.setVisibility(View.VISIBLE);
            pointContainer.setVisibility(View.GONE);
        }
    }

    public void bind(PointExchange exchange) {
        this.exchange = exchange;
        if (exchange != null) {
            if (!TextUtils.isEmpty(exchange.getName())) {
                nameView.setText(exchange.getName());
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setText("");
                nameView.setVisibility(View.GONE);
            }
            // The instruction is shown even without a description, formatted with "" so the
            // previous row's text is replaced.
            if (!TextUtils.isEmpty(exchange.getDescription())) {
                instructionView.setText(formatString(R.string.main_study_event_instruction,
                        exchange.getDescription()));
                instructionView.setVisibility(View.VISIBLE);
            } else {
                instructionView.setText(formatString(R.string.main_study_event_instruction,
                        ""));
                instructionView.setVisibility(View.VISIBLE);
            }
            // The date is reset before the optional parts so the appends below start from an empty
            // view. An end time with no start gives " - " followed by the end, with hyphens shown
            // as dots.
            dateView.setText("");
            dateView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(exchange.getStartTime())) {
                dateView.setText(exchange.getStartTime().replace("-", "."));
            }
            if (!TextUtils.isEmpty(exchange.getEndTime())) {
                dateView.append(" - ");
                dateView.append(exchange.getEndTime().replace("-", "."));
            }
            // A null or empty award list hides the nested list and shows noAwardLayout. Otherwise
            // the adapter receives the list, and notifyDataSetChanged redraws every inner row.
            if (exchange.getAwards() != null && exchange.getAwards().size() > 0) {
                awardAdapter.setAwards(exchange.getAwards());
                awardAdapter.notifyDataSetChanged();
                awardsList.setVisibility(View.VISIBLE);
                noAwardLayout.setVisibility(View.GONE);
            } else {
                awardsList.setVisibility(View.GONE);
                noAwardLayout.setVisibility(View.VISIBLE);
            }
            // Restores the expanded or collapsed state that onClick stored in the item.
            if (exchange.isFolder()) {
                moreLayout.setVisibility(View.VISIBLE);
                pointContainer.setVisibility(View.GONE);
            } else {
                moreLayout.setVisibility(View.GONE);
                pointContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // A null item hides all seven views whose visibility bind manages. A later non-null
            // bind sets each of them visible or gone again, so the row recovers fully.
            awardsList.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            noAwardLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            pointContainer.setVisibility(View.GONE);
            instructionView.setVisibility(View.GONE);
        }
    }
}
