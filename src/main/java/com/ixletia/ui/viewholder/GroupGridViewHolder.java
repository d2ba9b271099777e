/*
 * Shows a four-column grid of eight group entries rendered by IndexAdapter. The constructor fills
 * items with the drawable ids from groupIcons in order. refreshItems hands that list and the
 * organization flag to the adapter and redraws it, so the grid stays empty until refreshItems is
 * called. groupNames and groupIcons are parallel public arrays of eight entries each, matched by
 * index.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.ui.adapter.IndexAdapter;
import com.ixletia.ui.listener.GroupActivityActionListener;

import java.util.ArrayList;

public class GroupGridViewHolder extends BaseViewHolder {
    RecyclerView recyclerView;
    IndexAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * Matched to groupIcons by index. Both arrays hold eight entries, so adding or removing an
     * entry in one requires the same change in the other.
     */
    public static final String[] groupNames = {"三会一课","民主生活会","党内表决","党日活动","党费缴纳","推荐阅读","学习心得","支部管理"};

    public static final int[] groupIcons=new int[] {R.drawable.group_two,R.drawable.group_three,R.drawable.group_four,R.drawable.group_five,
                                                    R.drawable.group_six,R.drawable.group_seven,R.drawable.group_eight,R.drawable.group_nine};
    ArrayList<Integer> items=new ArrayList<Integer>();
    public GroupGridViewHolder(ViewGroup parent, GroupActivityActionListener listener,boolean isOrganization) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_eight, parent, false));

        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_group);
        // A span count of 4 lays out the eight entries as two rows of four.
        layoutManager = new GridLayoutManager(parent.getContext(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IndexAdapter(isOrganization);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
        if (items!=null&&items.size()>0)
            items.clear();
        // The list gets the icon ids in the same order as groupIcons, so adapter position i
        // corresponds to groupNames[i].
        for (int i=0;i<groupIcons.length;i++)
            items.add(groupIcons[i]);
    }

    /**
     * The organization flag goes both to the adapter's constructor and to this call, so the
     * adapter can receive a newer value on each refresh.
     */
    public void refreshItems(boolean isOrganization) {
        adapter.setItems(items,isOrganization);
        adapter.notifyDataSetChanged();
    }


}
