/*
 * A list row with a single add control: bindAddItem styles its label through SpanTextUtils and
 * sends taps on the surrounding layout to the listener's onAddClick.
 */
package com.ixletia.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.adapter.FormCreateAdapter.FormCreateListener;

import utils.SpanTextUtils;

public class CreateBottomViewHolder extends BaseViewHolder{

    RelativeLayout addItemLayout;
    TextView addItemText;
    FormCreateListener listener;

	/**
	 * The row is inflated with attachToRoot false because the RecyclerView attaches it; the
	 * listener may be null, which the click handler allows for.
	 */
	public CreateBottomViewHolder(ViewGroup parent, FormCreateListener listener) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_create_bottom, parent, false));
        this.listener = listener;
        addItemText = itemView.findViewById(R.id.tv_add_item);
        addItemLayout = itemView.findViewById(R.id.rl_add_item);
	}

    public void  bindAddItem()
    {
        // Both strings, the sizes 15 and 10 and the two colour resources go to SpanTextUtils,
        // which alone decides how the label is split and styled.
        SpanTextUtils.setHighlightText("添加图文\n","继续添加一组图文",15,10,R.color.txt_gray,R.color.form_add_item,addItemText,  itemView.getContext(),false);
                // A new click listener replaces the old one on every bind.
                addItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onAddClick();
            }
        });
    }


}
