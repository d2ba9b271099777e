package ui.widget;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Shows an image URL (http, file or res) in a Fresco view; an empty URL shows the view's
 * placeholder.
 */
public class FrescoImageLoader {

    public static void loadImage(String url, SimpleDraweeView view) {
        if (view == null) {
            return;
        }
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    /** The same, with listener (when given) hearing the load. */
    public static void loadImage(String url, SimpleDraweeView view, ControllerListener<ImageInfo> listener) {
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(TextUtils.isEmpty(url) ? null : Uri.parse(url))
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build());
    }
}
