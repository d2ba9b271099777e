package ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A round avatar: a Fresco view whose image is cut to a circle.
 */
public class FrescoCircleView extends SimpleDraweeView {

    public FrescoCircleView(Context context) {
        super(context);
        init();
    }

    public FrescoCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrescoCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    /** Shows url (an empty one shows the placeholder); listener, when given, hears the load. */
    public void loadImage(String url, ControllerListener<ImageInfo> listener) {
        FrescoImageLoader.loadImage(url, this, listener);
    }
}
