/*
 * Shows one practice statistic row with the paper title and participation rate. A tap passes the
 * bound statistic and the fixed index 7 to the IndexedListener.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.PrectiseStatistic;
import com.ixletia.ui.listener.IndexedListener;

public class StatisticViewHolder extends BaseViewHolder implements View.OnClickListener {
    IndexedListener listener;
    PrectiseStatistic statistic;
    /**
     * These initializers run after super() has set itemView, so they find views in
     * item_prectise_statistic.
     */
    TextView titleView = (TextView) itemView.findViewById(R.id.tv_name);
    TextView joinRateView = (TextView) itemView.findViewById(R.id.tv_join);
    ImageView moreView = (ImageView) itemView.findViewById(R.id.iv_more);
    View lineView = itemView.findViewById(R.id.line);

    public StatisticViewHolder(ViewGroup parent, IndexedListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prectise_statistic, parent, false));
        itemView.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            listener.onItemClick(statistic, 7);
        }
    }

    /**
     * A null statistic changes no views, so the row keeps the text and divider it had before; a
     * tap would then send null.
     */
    public void bind(PrectiseStatistic s, boolean isLast) {
        this.statistic = s;
        if (s != null) {
            if (isLast) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(s.getPaperTitle())) {
                titleView.setText(s.getPaperTitle());
            } else {
                titleView.setText("");
            }
            // A rate of 0 or more is shown with a percent sign, so 45 becomes "45%"; a negative
            // rate leaves the view blank.
            if (s.getParticipateRate() >= 0) {
                joinRateView.setText((s.getParticipateRate()) + "%");
            } else {
                joinRateView.setText("");
            }
        }
    }
}
