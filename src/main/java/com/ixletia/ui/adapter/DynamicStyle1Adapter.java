/*
 * Shows a list of dynamic data beans in a RecyclerView, one DynamicCarouselViewHolder per entry.
 * It also declares the two callback interfaces that the carousel holders use: one for selecting a
 * carousel and one for clicking it. Both listeners are handed to each holder at creation, so they
 * must be set before holders are built.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.NewDynamicStyle1ListJsonBean;
import com.ixletia.ui.viewholder.DynamicCarouselViewHolder;

import java.util.List;

@SuppressWarnings("ALL")
public class DynamicStyle1Adapter extends RecyclerView.Adapter {

  /**
   * getItems returns this same list object, so the caller and the adapter share one list.
   */
  List<NewDynamicStyle1ListJsonBean.DataBean> items;
    /**
     * Passed to holders as the select callback; CarouselAdapter also takes this interface type.
     */
    OnCarouselSelectListener  clickListener;
    /**
     * Passed to holders as the click callback, separate from the select callback.
     */
    OnCarouselClickListener carouselListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCarouselViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCarouselViewHolder((DynamicCarouselViewHolder) holder, position);
    }

  public void setItems(List<NewDynamicStyle1ListJsonBean.DataBean> items) {
    this.items = items;
  }

  public List<NewDynamicStyle1ListJsonBean.DataBean> getItems() {
    return items;
  }

  public void setClickListener(OnCarouselSelectListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setCarouselListener(OnCarouselClickListener carouselListener) {
    this.carouselListener = carouselListener;
  }

  /**
   * Called with the carousel that was selected.
   */
  public interface OnCarouselSelectListener {
    void onCarouselSelect(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean carouselsBean);
  }

  /**
   * Called with the carousel that was clicked.
   */
  public interface OnCarouselClickListener {
    void onCarouselClick(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean detailBean);
  }

    public DynamicCarouselViewHolder createCarouselViewHolder(ViewGroup parent, int viewType) {
        return new DynamicCarouselViewHolder(parent, clickListener, carouselListener);
    }

    public void bindCarouselViewHolder(final DynamicCarouselViewHolder holder, final int position) {
        // Checks for null and range before binding, so a position past the end leaves the holder
        // unchanged.
        if (items != null && position < items.size()) {
            holder.bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

}
