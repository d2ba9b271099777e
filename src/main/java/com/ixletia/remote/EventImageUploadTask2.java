/*
 * Uploads event images one at a time to the configured image upload endpoint and hands the server
 * URLs to a listener. doInBackground first rejects a user without uid, company or group, then
 * builds the upload URL and walks the paths in order. Entries starting with "http" are kept as
 * they are; local files are checked, compressed when large, posted as a multipart "data" part, and
 * the "url" field of the JSON reply is collected. onImagesUploaded is called only after the last
 * entry succeeds. Any failure stops the loop with code 11 for user or file problems, or code 12
 * for upload problems.
 */
package com.ixletia.remote;

import android.content.Context;
import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.base.network.UrlConfiguration;

import greendao.robot.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import utils.CommonUtil;
import utils.ImageCompressor;

public class EventImageUploadTask2 extends AsyncTask<String, Integer, ServerResult> {
    private Context context;
    private User user;
    private String uploadUrl;
    /**
     * Collects URLs in input order, including the kept http entries; the listener receives this
     * list object itself, not a copy.
     */
    List<String> uploadedUrls = new ArrayList<String>();

    private UploadListener listener;

    public interface UploadListener {
        void onStart();

        void onImagesUploaded(List<String> urls);
    }

    public EventImageUploadTask2(Context context, User user) {
        // Only the application context is held, and it is used just to look up error strings, so
        // the caller's own context is not kept.
        this.context = context.getApplicationContext();
        this.user = user;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }


    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected ServerResult doInBackground(String... params) {
        ServerResult result = new ServerResult();
        // Company and group are required even though only the uid goes into the URL; a missing
        // field returns code 11 before any network work.
        if (user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getCompany()) || TextUtils.isEmpty(user.getGroup())) {
            result.code = 11;
            result.message = context.getString(R.string.main_net_no_user_info);
            return result;
        }
        uploadUrl = UrlConfiguration.getElementByName("upload_event_image_url");
        // For a uid of u1 the request goes to the configured base URL followed by
        // ?type=groupActivity&uid=u1.
        uploadUrl = uploadUrl + "?type=groupActivity&uid=" + user.getUid();
        if (params == null || params.length == 0) {
            // With no paths the listener is never called, and the new ServerResult comes back
            // unchanged.
            return result;
        }
        for (int i = 0; i < params.length; i++) {
            String imagePath = params[i];
            // already uploaded images are kept as they are
            if (!TextUtils.isEmpty(imagePath) && imagePath.startsWith("http")) {
                uploadedUrls.add(imagePath);
                // Only the last index triggers the callback: for three paths only i == 2 does, so
                // a kept URL in last position still delivers the full list.
                if (i >= params.length - 1 && listener != null) {
                    listener.onImagesUploaded(uploadedUrls);
                }
                continue;
            }
            if (TextUtils.isEmpty(imagePath)) {
                result.code = 11;
                result.message = context.getString(R.string.main_event_upload_image_file_err);
                return result;
            }
            File imgFile = new File(imagePath);
            if (!imgFile.exists() || !imgFile.isFile()) {
                result.code = 11;
                result.message = context.getString(R.string.main_event_upload_image_file_err);
                return result;
            }

            // large images are compressed before upload
            if (imgFile.length() >= 200 * 1024) {
                imagePath = ImageCompressor.compressImageDefault(imagePath);
            }
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(uploadUrl);
            try {
                // The progress callback is empty, so nothing is published while the file is sent.
                ProgressEntity multipartEntity = new ProgressEntity(new ProgressEntity.ProgressListener() {
                    @Override
                    public void onProgress(long progress) {
                    }
                });
                // The file is reopened from imagePath, which may now point to the compressed copy
                // rather than the original.
                multipartEntity.addPart("data", new FileBody(new File(imagePath)));

                httpPost.setEntity(multipartEntity);
                HttpResponse response = httpClient.execute(httpPost, localContext);
                int code = response.getStatusLine().getStatusCode();
                if (code != HttpStatus.SC_OK) {
                    result.code = 12;
                    result.message = context.getString(R.string.main_event_upload_image_err);
                    return result;
                }
                String serverResponse = CommonUtil.readStreamToString(response.getEntity().getContent());
                JSONObject obj = new JSONObject(serverResponse);
                // optString gives an empty string when the reply has no url field, and the check
                // below treats that as a failed upload.
                String imgUrl = obj.optString("url");
                if (TextUtils.isEmpty(imgUrl)) {
                    result.code = 12;
                    result.message = context.getString(R.string.main_event_upload_image_err);
                    return result;
                }
                uploadedUrls.add(imgUrl);
                // The listener fires once the last entry is done, whether it was freshly uploaded
                // here or kept as an http URL above.
                if (i >= params.length - 1 && listener != null) {
                    listener.onImagesUploaded(uploadedUrls);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.code = 12;
                result.message = context.getString(R.string.main_event_upload_image_err);
                return result;
            } finally {
                // Each image gets its own client, and it is shut down here on every exit from the
                // try block, including the early returns.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    protected void updateProgress(Integer... integers) {
        // Caps the first progress value at 99 in place, in the array passed in.
        if (integers[0] >= 99) {
            integers[0] = 99;
        }
    }

    @Override
    protected void onPostExecute(ServerResult serverResult) {
    }

    @Override
    protected void onCancelled() {
    }
}
