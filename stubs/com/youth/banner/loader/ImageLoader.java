// Stand-in for youth5201314 Banner 1.4.x (com.youth.banner), which Maven Central does not serve
// in a version with this class: the loader a banner uses to make and fill its page image views.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public abstract ImageView createImageView(Context context);
}
