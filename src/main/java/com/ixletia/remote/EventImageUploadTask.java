/*
 * Uploads image files one at a time on a background thread, collects the URL each upload response
 * returns, and after the last upload posts an event carrying the user, content, tag and those
 * URLs. doInBackground drives the uploads and then calls submitEvent, which blocks on the
 * request's future. The ServerResult either step produces goes to onPostExecute, which reports
 * success only for code 0. Codes 11, 12, 21 and 22 mark failures in input checks, image upload,
 * the submit-time user check and the submit request, respectively.
 */
package com.ixletia.remote;

import android.content.Context;
import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkFuture;
import com.ixletia.base.network.RecycledNetwork;
import com.ixletia.base.network.UrlConfiguration;

import greendao.robot.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CommonUtil;
import utils.ImageCompressor;

public class EventImageUploadTask extends AsyncTask<String, Integer, ServerResult> {
    private Context context;
    private EventUploadListener listener;
    private String content;
    private String tag;
    private User user;
    /**
     * Built in doInBackground from the configured upload URL plus the groupActivity type and the
     * user's uid.
     */
    private String uploadUrl;
    /**
     * 为了解决并发问题
     */
    List<String> uploadedImageUrls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Created lazily by submitEvent and reused for any later submit by this task.
     */
    private RecycledNetwork network;

    public interface EventUploadListener {
        void onStart();

        void onSuccess(ServerResult result);

        void onFailure(ServerResult result);
    }


    public EventImageUploadTask(Context context, String content, String tag, User user) {
        // Only the application context is kept, so the task holds no reference to an Activity.
        this.context = context.getApplicationContext();
        this.user = user;
        this.tag = tag;
        this.content = content;
    }

    public void setListener(EventUploadListener listener) {
        this.listener = listener;
    }

    // 任务开始前
    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    // 后台上传图片并提交活动
    @Override
    protected ServerResult doInBackground(String... params) {
        ServerResult result = new ServerResult();
        // A user missing uid, company or group stops the task with code 11 before any upload.
        if (user == null || TextUtils.isEmpty(user.getUid()) ||
                TextUtils.isEmpty(user.getCompany()) ||
                TextUtils.isEmpty(user.getGroup())) {
            result.code = 11;
            result.message = context.getString(R.string.main_net_no_user_info);
            return result;
        }
        uploadUrl = UrlConfiguration.getElementByName("upload_event_image_url");
        uploadUrl = uploadUrl + "?type=groupActivity&uid=" + user.getUid();
        // With no image paths, the event is submitted at once with the empty URL list, so image is
        // sent as an empty array.
        if (params == null || params.length == 0) {
            result = submitEvent(uploadedImageUrls, content, tag, user);
            return result;
        }

        for (int i = 0; i < params.length; i++) {
            String imagePath = params[i];
            // An empty path, or one that is not an existing file, ends the whole task with code
            // 11. Images uploaded before it are not submitted.
            if (TextUtils.isEmpty(imagePath)) {
                result.code = 11;
                result.message = context.getString(R.string.main_event_upload_image_file_err);
                return result;
            }
            File uploadFile = new File(imagePath);
            if (!uploadFile.exists() || !uploadFile.isFile()) {
                result.code = 11;
                result.message = context.getString(R.string.main_event_upload_image_file_err);
                return result;
            }

            // Files of 204800 bytes or more are replaced by the compressed copy's path. For
            // example, a 150 KB file is sent as is, while a 300 KB file is sent compressed.
            if (uploadFile.length() >= 200 * 1024) {
                imagePath = ImageCompressor.compressImageDefault(imagePath);
            }

            String responseString = null;
            // A new client is created for each image and shut down in finally, whether the upload
            // succeeds or throws.
            HttpClient client = new DefaultHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(uploadUrl);
            try {
                // The progress callback is empty, and this task never calls publishProgress.
                ProgressEntity reqEntity = new ProgressEntity(new ProgressEntity.ProgressListener() {

                    @Override
                    public void onProgress(long downloadSize) {
                        // 不显示进度
                    }
                });
                // 添加文件参数
                reqEntity.addPart("data", new FileBody(new File(imagePath)));
                httpPost.setEntity(reqEntity);

                HttpResponse response = client.execute(httpPost, httpContext);
                // An upload counts only with HTTP 200 and a non-empty url field in the JSON body.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    responseString = CommonUtil.readStreamToString(response.getEntity().getContent());
                    JSONObject json = new JSONObject(responseString);
                    String url = json.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        uploadedImageUrls.add(url);
                        // Only the last image triggers the submit, and its result replaces the
                        // local one. With 3 paths the submit runs at i equal to 2. continue skips
                        // the early return so that later images still upload.
                        if (i >= (params.length - 1)) {
                            result = submitEvent(uploadedImageUrls, content, tag, user);
                        }
                        continue;
                    }
                }

                // Reached on a non-200 status or an empty url. Control then passes through finally
                // to the return below.
                result.code = 12;
                result.message = context.getString(R.string.main_event_upload_image_err);

            } catch (Exception e) {
                e.printStackTrace();
                result.code = 12;
                result.message = context.getString(R.string.main_event_upload_image_err);
            } finally {
                // 关闭连接,释放资源
                client.getConnectionManager().shutdown();
            }
            // Any failed image returns at once, so the remaining images are not uploaded and no
            // event is submitted.
            return result;
        }
        // Reached after the last image succeeded. It returns the result from submitEvent.
        return result;
    }

    // 进度更新
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Only caps the value; this task forwards no progress to its listener.
        if (progress[0] >= 99) {
            // 防止超过最大值导致进度条异常
            progress[0] = 99;
        }
    }

    // 任务结束
    @Override
    protected void onPostExecute(ServerResult result) {
        // A null result or any nonzero code goes to onFailure. Only code 0 reaches onSuccess.
        if (result == null || result.code != 0) {
            if (listener != null) {
                listener.onFailure(result);
            }
        } else {
            if (listener != null) {
                listener.onSuccess(result);
            }
        }
    }

    // 任务取消
    @Override
    protected void onCancelled() {
    }

    /**
     * Ensures the network layer exists, checks the user again, builds the JSON body and blocks
     * until the add_event_url request finishes. It must run off the main thread, which
     * doInBackground provides.
     */
    private ServerResult submitEvent(List<String> imageUrls, String content, String tag, User user) {
        ServerResult result = new ServerResult();
        // When no Network instance exists, the URL configuration is loaded before the instance is
        // created.
        if (Network.getInstance() == null) {
            UrlConfiguration.loadUrlConfiguration(context.getApplicationContext());
            Network.newInstance(context.getApplicationContext());
        }
        if (network == null) {
            network = new RecycledNetwork(context.getApplicationContext());
        }

        // This check repeats the one in doInBackground but reports code 21.
        if (user == null || TextUtils.isEmpty(user.getUid()) ||
                TextUtils.isEmpty(user.getCompany()) ||
                TextUtils.isEmpty(user.getGroup())) {
            result.code = 21;
            result.message = context.getString(R.string.main_net_no_user_info);
            return result;
        }
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("user", user.getUid());
            jsonObject.put("group", user.getGroup());
            jsonObject.put("company", user.getCompany());
            jsonObject.put("content", content);
            jsonObject.put("tag", tag);
            // Empty URLs are skipped, so an empty or all-empty list is sent as an empty image
            // array.
            if (imageUrls != null) {
                JSONArray array = new JSONArray();
                for (String url : imageUrls) {
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    array.put(url);
                }
                jsonObject.put("image", array);
            }
            // The anonymous entity carries the prepared body in its json field and declares it a
            // JSON object for add_event_url.
            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
                JSONObject json = jsonObject;

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                @Override
                public String host() {
                    return "add_event_url";
                }
            };

            NetworkFuture future = network.connect(entity);
            try {
                // get blocks until the request completes or fails. Failures arrive as
                // InterruptedException or ExecutionException, and each becomes code 22.
                String data = future.get();
                if (!TextUtils.isEmpty(data)) {
                    JSONObject response = new JSONObject(data);
                    int code = response.optInt("code", -1);
                    // On code 0, the data field is kept as a string in result.response. An empty
                    // message falls back to the success string.
                    if (code == 0) {
                        result.code = 0;
                        result.message = response.optString("message");
                        if (TextUtils.isEmpty(result.message)) {
                            result.message = context.getString(R.string.main_net_success);
                        }
                        result.response = response.optString("data");
                    } else {
                        // A nonzero code reports the server's message, or the failure string when
                        // that message is empty.
                        result.code = 22;
                        result.message = response.optString("message");
                        if (TextUtils.isEmpty(result.message)) {
                            result.message = context.getString(R.string.main_net_fail);
                        }
                    }
                } else {
                    // An empty response body also counts as a failed submit.
                    result.code = 22;
                    result.message = context.getString(R.string.main_net_fail);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                result.code = 22;
                result.message = context.getString(R.string.main_net_fail);
            } catch (ExecutionException e) {
                e.printStackTrace();
                result.code = 22;
                result.message = context.getString(R.string.main_net_fail);
            } catch (JSONException e) {
                // A reply that is not valid JSON reports the operation-exception message, not the
                // generic failure message.
                result.code = 22;
                result.message = context.getString(R.string.main_net_operate_exception);
            }
        } catch (Exception e) {
            // Catches exceptions from building the body or the request, again as code 22.
            e.printStackTrace();
            result.code = 22;
            result.message = context.getString(R.string.main_net_operate_exception);
        }
        return result;
    }
}
