/*
 * A row for one group location. It shows the location's name; tapping the name or the delete icon
 * sends the bound location to TwoActionListener's onStart or onFinish. One onClick serves both
 * views, choosing by view id.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GroupLocation;
import com.ixletia.ui.listener.TwoActionListener;

public class GroupDelViewHolder extends BaseViewHolder implements  View.OnClickListener{

    /**
     * Set on each bind and read when a click happens, so clicks always report the most recently
     * bound location.
     */
    GroupLocation location;
    TextView locationText;
    ImageView deleteIcon;
    TwoActionListener listener;

    public GroupDelViewHolder(ViewGroup parent, TwoActionListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_del, parent, false));
        locationText=itemView.findViewById(R.id.tv_location);
        deleteIcon=itemView.findViewById(R.id.iv_del);
        locationText.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // The name view maps to onStart and the delete icon to onFinish. A null location is passed
        // to the listener as is.
        switch (v.getId())
        {
            case R.id.tv_location:
                if(listener!=null)
                    listener.onStart(location);
                break;
            case R.id.iv_del:
                if(listener!=null)
                    listener.onFinish(location);
                break;
            default:
                break;
        }
    }

    /**
     * A null location or a missing name clears the text, so a recycled row shows no old name.
     */
    public void bindLocation(GroupLocation location)
    {
        this.location=location;
        if(location!=null)
        {
            if(!TextUtils.isEmpty(location.getName()))
                locationText.setText(location.getName());
            else
                locationText.setText("");
        }else
        {
            locationText.setText("");
        }
    }
}
