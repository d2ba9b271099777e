/*
 * Callback that receives a selected directory together with its list position.
 */
package com.ixletia.ui.view.photo.picker.entity;

public interface OnDirectorySelectListener {

    void onDirectorySelected(int position, PhotoDirectory directory);
}
