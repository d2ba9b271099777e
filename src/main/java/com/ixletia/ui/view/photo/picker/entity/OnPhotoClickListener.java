/*
 * Callback for an item click with its view, position and showCamera flag.
 */
package com.ixletia.ui.view.photo.picker.entity;

import android.view.View;

public interface OnPhotoClickListener {

    void onItemClick(View v, int position, boolean showCamera);
}
