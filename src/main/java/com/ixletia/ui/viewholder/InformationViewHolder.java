/*
 * Shows one message row with a formatted time and an HTML-rendered body. When the whole row is
 * tapped, it hands the bound Information to the SelectListener. bind() must come before a tap, or
 * the listener receives null.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.Information;
import com.ixletia.ui.listener.SelectListener;

import utils.TimeUtil;

public class InformationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView timeView;
    private TextView messageView;
    private Information information;
    SelectListener listener;

    public InformationViewHolder(ViewGroup parent, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information, parent, false));
        this.listener = listener;
        itemView.setOnClickListener(this);
        timeView = itemView.findViewById(R.id.tv_time);
        messageView = itemView.findViewById(R.id.tv_msg);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            if (listener != null) {
                listener.onSelect(information);
            }
        }
    }

    /**
     * Unlike the other holders, there is no null check here, so a null information throws.
     */
    public void bind(Information information) {
        this.information = information;
        timeView.setText(TimeUtil.formatDateMinute(information.getTime()));
        // Html.fromHtml turns tags into styling and decodes entities instead of showing them as
        // literal text.
        messageView.setText(Html.fromHtml(information.getMessage()));//消息内容为html转成可解析的字符串
    }
}
