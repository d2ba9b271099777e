/*
 * Supplies string tags to an AdapterView, inflating one text cell per tag or reusing convertView
 * when one is given. Item ids are the positions themselves, and a null list counts as zero items.
 */
package com.ixletia.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixletia.R;

import java.util.List;

public class TagAdapter extends BaseAdapter {

    private List<String> items;

    public TagAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public String getItemText(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Because the root passed to inflate is null, no parent is given, so the layout_
            // attributes on the item's root view are not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gridview_tag_item, null);
        }

        TextView tv = convertView.findViewById(R.id.tv_tag_gridview_item);

        // A null tag is shown as empty text.
        String content = items.get(position) == null ? "" : items.get(position);
        tv.setText(content);

        return convertView;
    }
}
