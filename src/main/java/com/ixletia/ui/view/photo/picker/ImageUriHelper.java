package com.ixletia.ui.view.photo.picker;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Turns a local file into a Uri other apps and the image loader can open: a file:// Uri before
 * Android 7, and from then on a content:// Uri of the app's FileProvider (authority
 * "package.provider"), since file:// Uris may no longer leave the app.
 */
public class ImageUriHelper {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }
}
