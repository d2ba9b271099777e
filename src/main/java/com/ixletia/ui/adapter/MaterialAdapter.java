/*
 * Lists material entries in ReadRecordViewHolder rows and passes the same editable flag to every
 * bind. setMaterials and setEditable only store values, so the caller must notify the adapter
 * afterwards. Both listeners are handed to each holder when it is created, so they must be set
 * before the list first lays out rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.MaterialObj;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.ReadRecordViewHolder;

import java.util.ArrayList;

public class MaterialAdapter extends RecyclerView.Adapter<ReadRecordViewHolder> {

    private ArrayList<MaterialObj> materials;
    SelectListener listener;
    ReadRecordViewHolder.SelectChangeListener clickListener;
    private boolean editable = false;

    public MaterialAdapter() {

    }

    public ArrayList<MaterialObj> getMaterials() {
        return materials;
    }

    public void setMaterials(ArrayList<MaterialObj> materials) {
        this.materials = materials;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setClickListener(ReadRecordViewHolder.SelectChangeListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public ReadRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReadRecordViewHolder(parent, listener, clickListener);
    }

    @Override
    public void onBindViewHolder(ReadRecordViewHolder holder, int i) {
        // The bound index is checked against the current list size, so a position beyond the list
        // leaves the holder as it was.
        if (i < materials.size()) {
            holder.bind(materials.get(i), editable);
        }
    }

    @Override
    public int getItemCount() {
        if (materials == null)
            return 0;
        return materials.size();
    }

}
