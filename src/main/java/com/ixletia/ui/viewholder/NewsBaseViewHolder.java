package com.ixletia.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixletia.R;

/**
 * Base of the news and notice rows: finds the title, author, publisher and time views that both
 * rows fill.
 */
public class NewsBaseViewHolder extends BaseViewHolder {
    public TextView titleView, authorView, publisherView, timeView;

    public NewsBaseViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        authorView = (TextView) itemView.findViewById(R.id.tv_author);
        publisherView = (TextView) itemView.findViewById(R.id.tv_publisher);
        timeView = (TextView) itemView.findViewById(R.id.tv_publishtime);
    }
}
