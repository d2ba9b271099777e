/*
 * Extends the activity card with a nested grid list that shows the meeting's images through a
 * TextListAdapter, filled after the parent bind has set meeting.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.GroupActivity;
import com.ixletia.ui.adapter.TextListAdapter;
import com.ixletia.ui.listener.BatchListener;

import java.util.ArrayList;

import ui.widget.WrappableGridLayoutManager;

public class ImageGridViewHolder extends ActivityViewHolder {
    RecyclerView recyclerView;
    TextListAdapter adapter;

    public ImageGridViewHolder(int layoutId, ViewGroup parent, int type, BatchListener listener) {
        super(layoutId, parent, type, listener);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_list);
        // The nested list and its adapter are built once per holder and reused across binds; only
        // the items change.
        WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(itemView.getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TextListAdapter();
        // The adapter gets the same BatchListener that the card's buttons report to.
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v){
        // Adds nothing to the parent's handling.
        super.onClick(v);
    }

    @Override
    public void bind(GroupActivity data){
        super.bind(data);
        // Must run after super.bind, because it reads the meeting that call just set. A null
        // meeting, a null list or an empty list all hand the adapter null, and in either branch
        // the list is redrawn.
        if (meeting == null || meeting.getImages() == null || meeting.getImages().isEmpty()) {
            adapter.setItems((ArrayList) null);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(meeting.getImages());
            adapter.notifyDataSetChanged();
        }
    }
}
