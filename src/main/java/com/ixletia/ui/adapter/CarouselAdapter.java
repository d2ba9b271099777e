/*
 * Feeds a list of carousel beans into a RecyclerView, one DynamicItemViewHolder per entry. The
 * framework callbacks delegate to the public create and bind methods. The select listener and the
 * style value are handed to each holder when it is created, so setListener must be called before
 * holders are made for them to receive it.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.ixletia.bean.NewDynamicStyle1ListJsonBean;
import com.ixletia.ui.viewholder.DynamicItemViewHolder;

import java.util.List;

@SuppressWarnings("ALL")
public class CarouselAdapter extends RecyclerView.Adapter {

  List<NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean> carousels;
  DynamicStyle1Adapter.OnCarouselSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((DynamicItemViewHolder) holder, position);
    }

  /**
   * Passed unchanged to every holder this adapter creates; nothing in this adapter changes it.
   */
  int style = 1;

  public void setCarousels(List<NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean> carousels) {
    this.carousels = carousels;
  }

  public void setListener(DynamicStyle1Adapter.OnCarouselSelectListener listener) {
    this.listener = listener;
  }

    public DynamicItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new DynamicItemViewHolder(parent, listener, style);
    }

    public void bindItemViewHolder(final DynamicItemViewHolder holder, final int position) {
        // The flag is true only for the final entry: with three carousels, position 2 gets true
        // and positions 0 and 1 get false.
        holder.bind(carousels.get(position), position == carousels.size() - 1);
        Log.d("onBindViewHolder", position + "");
        Log.d("onBindViewHolder-size", carousels.size()+"");
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the view can be attached before
        // setCarousels is called.
        if (carousels == null) {
            return 0;
        }
        return carousels.size();
    }


}
