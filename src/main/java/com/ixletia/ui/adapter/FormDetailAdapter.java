/*
 * Renders a read-only form detail as a mix of header, text and image rows, chosen per item by
 * getPageType. Type 90 is a header, 91 text, 92 an image, and anything else a header.
 * onCreateViewHolder builds the holder for the type, and onBindViewHolder routes each page to the
 * matching bind method by checking the holder's class. setPages replaces the list reference and
 * redraws every row.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.forum.FormDetailPageBean;
import com.ixletia.ui.viewholder.FormDetailHeaderViewHolder;
import com.ixletia.ui.viewholder.FormDetailImageViewHolder;
import com.ixletia.ui.viewholder.FormDetailTextViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FormDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FormDetailPageBean> pages = new ArrayList<>();

    public void setPages(List<FormDetailPageBean> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 90:
                return new FormDetailHeaderViewHolder(parent);
            case 91:
                return new FormDetailTextViewHolder(parent);
            case 92:
                return new FormDetailImageViewHolder(parent);
            // An unrecognized page type still yields a header row, and onBindViewHolder then
            // passes that page to bindHeader.
            default:
                return new FormDetailHeaderViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FormDetailPageBean page = pages.get(position);
        // A null page is skipped, leaving a reused holder with its earlier content.
        if (page != null) {
            // Dispatch goes by holder class rather than page type, so it always matches whatever
            // onCreateViewHolder built for this position.
            if (holder instanceof FormDetailHeaderViewHolder) {
                ((FormDetailHeaderViewHolder) holder).bindHeader(page);
            } else if (holder instanceof FormDetailImageViewHolder) {
                ((FormDetailImageViewHolder) holder).bindImage(page);
            } else if (holder instanceof FormDetailTextViewHolder) {
                ((FormDetailTextViewHolder) holder).bindText(page);
            }
        }
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks for this before creating a holder, so this value decides which holder
        // class a page ends up in.
        return pages.get(position).getPageType();
    }
}
