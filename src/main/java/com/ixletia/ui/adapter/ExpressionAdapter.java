package com.ixletia.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Emoticon grid of the chat input. Each item is a drawable name ("ee_1" ..., "delete_expression")
 * and is shown as that drawable.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        imageView.setImageResource(getContext().getResources().getIdentifier(getItem(position), "drawable", getContext().getPackageName()));
        return imageView;
    }
}
