package ui.widget;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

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
}
