/*
 * Collects picker options in a Bundle and launches PhotoPickerActivity with them for a result.
 * Options left unset fall back to the defaults PhotoPickerActivity reads from its intent.
 */
package com.ixletia.ui.view.photo.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class PhotoPickerBuilder {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * A single Intent is reused by every buildIntent call, so extras from earlier calls stay
         * on it.
         */
        private Intent intent;
        private Bundle extras;

        public Builder() {
            this.extras = new Bundle();
            this.intent = new Intent();
        }

        public void startForResult(@NonNull Activity activity, int requestCode) {
            activity.startActivityForResult(buildIntent(activity), requestCode);
        }

        public Intent buildIntent(@NonNull Context context) {
            intent.setClass(context, PhotoPickerActivity.class);
            // putExtras copies the bundle's entries at this moment; setters called later need
            // another buildIntent.
            intent.putExtras(extras);
            return intent;
        }

        public void start(@NonNull Activity activity) {
            // The request code is fixed at 233, so the caller's onActivityResult must check for
            // that value.
            startForResult(activity, 233);
        }

        /**
         * Select show the maximum number of pictures
         */
        public Builder setMaxCount(int maxCount) {
            this.extras.putInt("MAX_COUNT", maxCount);
            return this;
        }

        /**
         * Whether to display the camera
         */
        public Builder setShowCamera(boolean showCamera) {
            this.extras.putBoolean("SHOW_CAMERA", showCamera);
            return this;
        }

        public Builder setOriginalPhotos(ArrayList<String> photos) {
            // Stored under "ORIGINAL_PHOTOS", which PhotoPickerActivity passes to the grid
            // fragment as is, null included.
            this.extras.putStringArrayList("ORIGINAL_PHOTOS", photos);
            return this;
        }

        /**
         * Whether to allow preview pictures
         *
         * default：true
         */
        public Builder setPreviewEnabled(boolean previewEnabled) {
            this.extras.putBoolean("PREVIEW_ENABLED", previewEnabled);
            return this;
        }
    }
}
