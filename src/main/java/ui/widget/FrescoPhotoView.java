/*
 * A drawee view that shows the whole picture inside its bounds with its aspect kept: each of the
 * three constructors calls init, which sets the FIT_CENTER scale type on the hierarchy. loadImage
 * passes the URL, this view and the caller's listener to FrescoImageLoader.
 */
package ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A full-screen photo page: the whole image, fitted to the view.
 */
public class FrescoPhotoView extends SimpleDraweeView {

    public FrescoPhotoView(Context context) {
        super(context);
        init();
    }

    public FrescoPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrescoPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    public void loadImage(String url, ControllerListener<ImageInfo> listener) {
        FrescoImageLoader.loadImage(url, this, listener);
    }
}
