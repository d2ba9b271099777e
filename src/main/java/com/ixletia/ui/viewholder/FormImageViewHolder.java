/*
 * One cell in the image strip of the form editor. It shows either the add placeholder or a chosen
 * picture with a delete icon. Delete taps and placeholder taps go to FormCreateListener with the
 * bound position.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.bean.forum.FormImgBean;
import com.ixletia.ui.adapter.FormCreateAdapter.FormCreateListener;

public class FormImageViewHolder extends BaseViewHolder{
    ImageView image;
    ImageView deleteImage;
    private FormCreateListener listener;

    public FormImageViewHolder(ViewGroup parent, FormCreateListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_create_img, parent, false));
        this.listener = listener;
        image = itemView.findViewById(R.id.iv_form_add_img);
        deleteImage = itemView.findViewById(R.id.iv_form_delete_img);
    }

    /**
     * A null bean returns before any view or listener is touched.
     */
    public void bindImage(final FormImgBean bean , final int position)
    {
        if(bean==null)
            return;

        if(bean.isAddSrc())
        {
            image.setImageResource(R.drawable.icon_form_create_add_img);
            deleteImage.setVisibility(View.GONE);
        }else
        {

            // A picture with no local file but a non-empty URL loads from the URL. Every other
            // case loads the file.
            if(bean.getFile()==null && !TextUtils.isEmpty(bean.getUrl())){
                Glide.with(itemView.getContext()).load(bean.getUrl()).into(image);
            }else{
                Glide.with(itemView.getContext()).load(bean.getFile()).into(image);
            }
            deleteImage.setVisibility(View.VISIBLE);
        }

        // Passes both the position given at bind time and the holder's current adapter position,
        // which can differ if items moved after binding.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) {
                    listener.onItemMoved(position, getAdapterPosition());
                }
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on a real picture are ignored; only the add placeholder reports a click.
                if(listener!=null && bean.isAddSrc()) {
                    listener.onPositionClick(position);
                }
            }
        });

    }

}
