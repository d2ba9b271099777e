/*
 * Uploads one file to a given URL on a background thread and reports start, percentage progress
 * and the outcome to an UploadCallback. When the first execute argument is image, a file of 200 KB
 * or more is first compressed. Success means the server answered HTTP 200. An exception leaves the
 * code at 0, which counts as failure.
 */
package com.ixletia.remote;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import utils.ImageCompressor;

public class FileUploadTask extends AsyncTask<String, Integer, Integer> {
    private long contentLength;
    private String uploadUrl;
    private String filePath;
    private UploadCallback progressListener;

    public FileUploadTask(String filePath, String uploadUrl) {
        this.filePath = filePath;
        this.uploadUrl = uploadUrl;
    }

    public void setProgressListener(UploadCallback progressListener) {
        this.progressListener = progressListener;
    }

    // 任务开始前
    @Override
    protected void onPreExecute() {
        if (progressListener != null) {
            progressListener.onStart();
        }
    }

    // 后台上传文件
    @Override
    protected Integer doInBackground(String... params) {
        // 上传的格式
        String uploadType = params[0];
        // execute must be given at least one non-null argument, because params[0] is read
        // unconditionally.
        if (uploadType.equals("image")) {
            File uploadFile = new File(filePath);
            if (uploadFile.exists() && uploadFile.isFile()
                    && uploadFile.length() >= 200 * 1024) {
                // filePath is replaced, so the compressed copy is the file that gets uploaded.
                filePath = ImageCompressor.compressImageDefault(filePath);
            }
        }

        int responseCode = 0;
        HttpClient client = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(uploadUrl);
        try {
            ProgressEntity reqEntity = new ProgressEntity(
                    new ProgressEntity.ProgressListener() {
                        @Override
                        public void onProgress(long downloadSize) {
                            // Converts bytes sent into a percentage of the total. For example,
                            // 51200 of 204800 bytes gives 25.
                            int progress = (int) ((downloadSize / (float) contentLength) * 100);
                            publishProgress(progress);
                        }
                    });

            // 添加文件参数
            reqEntity.addPart("data", new FileBody(
                    new File(filePath)));

            // Set before execute, because the progress callback divides by it while the body is
            // being written.
            contentLength = reqEntity.getContentLength();
            httpPost.setEntity(reqEntity);
            // 完成上传服务器响应返回
            HttpResponse response = client.execute(httpPost, httpContext);
            responseCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭上传连接,释放资源
            client.getConnectionManager().shutdown();
        }
        // Stays 0 if anything threw, and onPostExecute treats that as failure.
        return responseCode;
    }

    // 进度更新
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Capped at 99, so listeners never see 100. Completion is signalled only through onSuccess
        // from onPostExecute(Integer).
        if (progress[0] >= 99) {
            // 防止超过最大值导致进度条异常
            progress[0] = 99;
        }
        // Forwards the capped percentage when a listener is set.
        if (progressListener != null) {
            progressListener.onProgress(progress[0]);
        }
    }

    // 任务结束
    @Override
    protected void onPostExecute(Integer responseCode) {
        // Any status other than 200, including 0 after an exception, reports onFailure.
        if (responseCode != HttpStatus.SC_OK) {
            if (progressListener != null) {
                progressListener.onFailure();
            }
        } else {
            if (progressListener != null) {
                progressListener.onSuccess();
            }
        }
    }

    // 任务取消
    @Override
    protected void onCancelled() {
    }
}
