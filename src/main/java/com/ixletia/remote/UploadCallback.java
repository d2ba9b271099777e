/*
 * Receives the start, progress percentage and final outcome of one FileUploadTask upload.
 */
package com.ixletia.remote;

public interface UploadCallback {
    void onSuccess();

    void onProgress(int progress);

    void onFailure();

    void onStart();
}
