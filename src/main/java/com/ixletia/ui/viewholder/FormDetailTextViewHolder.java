/*
 * A post-detail row that shows a block of plain text from the bean's content.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.forum.FormDetailPageBean;

public class FormDetailTextViewHolder extends RecyclerView.ViewHolder{

    TextView contentText;

    public FormDetailTextViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_detail_text, parent, false));
        contentText = itemView.findViewById(R.id.tv_form_detail);
    }

    public void bindText(FormDetailPageBean bean)
    {
        // Null or empty content shows as an empty string; bean itself must be non-null.
        contentText.setText(TextUtils.isEmpty(bean.getContent())?"":bean.getContent());
    }


}
