/*
 * Callback for a photo check change with the selected count; it returns a boolean.
 */
package com.ixletia.ui.view.photo.picker.entity;

public interface OnPhotoCheckListener {

    boolean onPhotoChecked(int position, PhotoItem photoItem, boolean isCheck, int selectedItemCount);
}
