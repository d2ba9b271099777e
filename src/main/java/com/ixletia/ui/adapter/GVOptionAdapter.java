/*
 * Shows GVOption entries, and each entry's flags pick its row type: an input row, a deletable text
 * row or a plain text row, all sharing one ThreeActionListener. getItemViewType maps the flags to
 * the type constants and onCreateViewHolder maps those constants to holders. setOptions does not
 * notify the view.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GVOption;
import com.ixletia.ui.listener.ThreeActionListener;
import com.ixletia.ui.viewholder.EditTextDelViewHolder;
import com.ixletia.ui.viewholder.EditTextViewHolder;
import com.ixletia.ui.viewholder.EmptyViewHolder;
import com.ixletia.ui.viewholder.VoteOtherViewHolder;

import java.util.ArrayList;

public class GVOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values must stay distinct, since onCreateViewHolder tells the holders apart by
     * comparing against them.
     */
    final int TYPE_TEXT = 1;
    final int TYPE_DELETABLE = 2;
    final int TYPE_INPUT = 3;
    ArrayList<GVOption> options;
    ThreeActionListener listener;

    public GVOptionAdapter(){
        super();
    }

    public void setListener(ThreeActionListener listener){
        this.listener = listener;
    }

    public void setOptions(ArrayList<GVOption> options){
        this.options = options;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type other than the three constants gets an EmptyViewHolder, and onBindViewHolder
        // leaves that holder unbound.
        if(viewType == TYPE_TEXT){
            return new EditTextViewHolder(parent, listener);
        } else if(viewType == TYPE_DELETABLE){
            return new EditTextDelViewHolder(parent, listener);
        } else if(viewType == TYPE_INPUT){
            return new VoteOtherViewHolder(parent, listener);
        } else {
            return new EmptyViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list, and holders that match none of the three classes, are not
        // bound.
        if(position < options.size()){
            if(holder instanceof EditTextViewHolder){
                ((EditTextViewHolder)holder).bind(options.get(position));
            } else if(holder instanceof EditTextDelViewHolder){
                ((EditTextDelViewHolder)holder).bind(options.get(position));
            } else if(holder instanceof VoteOtherViewHolder){
                ((VoteOtherViewHolder)holder).bind(options.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        if(options != null){
            return options.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // isNeedInput is checked before isCanDel and takes priority; for example, an option with
        // both flags true gets TYPE_INPUT, not TYPE_DELETABLE.
        if(options.get(position).isNeedInput()){
            return TYPE_INPUT;
        } else {
            if(!options.get(position).isCanDel()){
                return TYPE_TEXT;
            } else {
                return TYPE_DELETABLE;
            }
        }
    }
}
