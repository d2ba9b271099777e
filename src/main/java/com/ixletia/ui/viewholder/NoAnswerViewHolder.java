/*
 * Row shown when the online talk has no answer: it puts a hint into one text view and hides the
 * other.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;

import utils.SpanTextUtils;

public class NoAnswerViewHolder extends RecyclerView.ViewHolder {

    TextView callQqText;
    TextView callWxText;

    public NoAnswerViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_talk_no_answer, parent, false));
        callQqText = (TextView) itemView.findViewById(R.id.tv_call_qq);
        callWxText = (TextView) itemView.findViewById(R.id.tv_call_wx);
    }

    /**
     * The hint asks the user to tap the top-right corner to contact staff. SpanTextUtils renders
     * it into callQqText at size 13, with the grey and red colours given. callWxText is hidden, so
     * only one contact line shows.
     */
    public void showHint() {
        String text = "您还可以点击右上角联系我们，通过人工方式进行咨询。";
        SpanTextUtils.setHighlightText(text, "",
                13, 13, R.color.online_talk_content_gray_text, R.color.online_talk_content_red_text, callQqText,
                itemView.getContext(), false);
        callWxText.setVisibility(View.GONE);
    }

}
