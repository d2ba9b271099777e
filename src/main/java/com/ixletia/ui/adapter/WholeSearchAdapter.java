/*
 * Shows whole-search results of several kinds in one list. Each WholeSearchBean's page type
 * selects the holder: a book holder, a content holder for audio, a video holder, or a search-book
 * holder for any other type. Every row is told whether it is the last one in the list. Book
 * results are copied field by field from the search content into a MaterialObj, because
 * BookViewHolder is bound with that type.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.WholeSearchBean;
import com.ixletia.bean.WholeSearchBeanJson;
import com.ixletia.ui.listener.KeyObjectListener;
import com.ixletia.ui.viewholder.BookViewHolder;
import com.ixletia.ui.viewholder.SearchBookViewHolder;
import com.ixletia.ui.viewholder.SearchContentViewHolder;
import com.ixletia.ui.viewholder.SearchVideoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WholeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WholeSearchBean> items = new ArrayList<>();

    private KeyObjectListener listener;

    public void setKeyObjectListener(KeyObjectListener listener) {
        this.listener = listener;
    }

    /**
     * Replacing the list notifies the RecyclerView right away. getItemCount reads items directly,
     * so the list passed in must not be null.
     */
    public void setItems(List<WholeSearchBean> items) { this.items = items; notifyDataSetChanged();}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case WholeSearchBean.BOOK_TYPE:
                // Only book rows receive the KeyObjectListener, and they take the one set when the
                // holder is created.
                return new BookViewHolder(parent, listener);
            case WholeSearchBean.AUDIO_TYPE:
                return new SearchContentViewHolder(parent);
            case WholeSearchBean.VIDEO_TYPE:
                return new SearchVideoViewHolder(parent);
            default:
                return new SearchBookViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder gets a flag that is true only for the final position: with 5 items that is
        // position 4.
        if(holder instanceof SearchBookViewHolder){
            ((SearchBookViewHolder)holder).bind(items.get(position).getItemBean(), items.size() - 1 == position);
        }else if (holder instanceof SearchVideoViewHolder) {
            ((SearchVideoViewHolder) holder).bind(items.get(position).getItemBean(), items.size() - 1 == position);
        }else if (holder instanceof SearchContentViewHolder) {
            ((SearchContentViewHolder) holder).bind(items.get(position).getItemBean().getContent(), items.size() - 1 == position);
        }else if (holder instanceof BookViewHolder) {
            WholeSearchBeanJson.DataBean.ContentBean contentBean = items.get(position).getItemBean().getContent();
            MaterialObj materialObj = new MaterialObj();
            // When content is missing, the MaterialObj stays empty but is still bound, so the row
            // is still shown.
            if (contentBean != null) {
                materialObj.setId(contentBean.getId());
                materialObj.setAuthor(contentBean.getAuthor());
                materialObj.setPublisher(contentBean.getPublisher());
                materialObj.setPublishTime(contentBean.getPublishTime());
                materialObj.setName(contentBean.getName());
                materialObj.setRunningTitle(contentBean.getRunningTitle());
                materialObj.setCoverImage(contentBean.getCoverImage());
            }
            ((BookViewHolder) holder).bind(materialObj, items.size() - 1 == position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The page type of each bean is the view type that onCreateViewHolder switches on.
        return items.get(position).getPageType();
    }
}
