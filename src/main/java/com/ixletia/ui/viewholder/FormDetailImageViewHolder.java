/*
 * Shows one detail image scaled to the width of a reference view. Glide decodes the URL to a
 * Bitmap. The size is computed from the bitmap's aspect ratio and applied on the image view's
 * message queue. boundBean records the latest bind, so a late result for an older bean is dropped.
 */
package com.ixletia.ui.viewholder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.bean.forum.FormDetailPageBean;

public class FormDetailImageViewHolder extends RecyclerView.ViewHolder{
    ImageView image;
    View translateView;
    private FormDetailPageBean boundBean;

    public FormDetailImageViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_detail_img, parent, false));
         image=itemView.findViewById(R.id.iv_form_detail);
         translateView=itemView.findViewById(R.id.v_translate);
    }

    public void bindImage(final FormDetailPageBean bean)
    {
        // Set before the load starts, so the posted runnable can tell whether this holder has
        // since been rebound to another bean.
        boundBean = bean;
        Glide.with(itemView.getContext())
                .load(bean.getImgUrl()).
                asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                final int originw = resource.getWidth();
                final int originh = resource.getHeight();
                // translateView's measured width is the target width; it is read when the bitmap
                // arrives.
                final int viewwidth=translateView.getWidth();

                image.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled holder may finish an earlier load after a new bind; this
                        // identity check stops a stale bitmap from showing.
                        if (boundBean != bean) {
                            return;
                        }
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
                        layoutParams.width = viewwidth;
                        // The height keeps the bitmap's aspect ratio and is truncated to int.
                        // Example: 800x600 source, 400 px wide target gives 600*400/800 = 300.
                        layoutParams.height = (int)(Double.valueOf(originh)*layoutParams.width/originw);
                        int imageviewWidth=image.getWidth();
                        image.setLayoutParams(layoutParams);
                        image.setImageBitmap(resource);
                    }
                });
            }
        });
    }
}
