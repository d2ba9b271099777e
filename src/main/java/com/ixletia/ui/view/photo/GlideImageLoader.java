/*
 * Feeds the banner library's ImageLoader with Fresco drawee views. createImageView gives each
 * banner slot a SimpleDraweeView, and displayImage loads the item into it by URI, so each item
 * must be a String.
 */
package com.ixletia.ui.view.photo;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The cast throws ClassCastException for any banner item that is not a String.
        imageView.setImageURI(Uri.parse((String)path));
    }

    @Override
    public ImageView createImageView(Context context) {
        return new SimpleDraweeView(context);
    }
}
