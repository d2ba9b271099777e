/*
 * Uploads a meeting's images and then submits the meeting, with the resulting URL list, through a
 * GroupRequests call chosen by the constructor's mode. doInBackground checks the user, keeps
 * entries starting with "http", and uploads the other paths, collecting each reply's "url". When
 * the last entry is done, or when no paths are given, submitMeeting copies the URLs into the
 * meeting and starts the request. The request's outcome reaches the listener as onSuccess with
 * code 0 or onFailure with code 22. The returned ServerResult carries only locally found failures:
 * code 11, 12 or 21.
 */
package com.ixletia.remote;

import android.content.Context;
import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.RecycledNetwork;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.bean.Meeting;
import com.ixletia.ui.view.dataRequest.GroupRequests;

import greendao.robot.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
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

public class MeetingUploadTask extends AsyncTask<String, Integer, ServerResult> {
    private Context appContext;
    private User user;
    private RecycledNetwork network;
    /**
     * Wrapped in a synchronized list; submitMeeting copies its entries into a plain list before
     * giving them to the meeting.
     */
    List<String> imageUrls = Collections.synchronizedList(new ArrayList<String>());
    Meeting meeting;
    private String uploadUrl;
    private MeetingUploadListener listener;
    //upload mode
    int uploadMode = 0;

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    public void setListener(MeetingUploadListener listener) {
        this.listener = listener;
    }

    /**
     * mode picks the request in submitMeeting: 1 creates a meeting, 2 creates a draft, 3 edits a
     * draft and 4 creates a label; with any other value nothing is sent, and the listener gets
     * neither onSuccess nor onFailure.
     */
    public MeetingUploadTask(Context context, Meeting meeting, User user, int mode){
        this.appContext = context.getApplicationContext();
        this.user = user;
        this.meeting = meeting;
        this.uploadMode = mode;
    }

    public interface MeetingUploadListener{
        void onStart();
        void onSuccess(ServerResult result);
        void onFailure(ServerResult result);
    }

    @Override
    protected void onPreExecute() {
        if(listener != null){
            listener.onStart();
        }
    }

    @Override
    protected ServerResult doInBackground(String... params) {
        ServerResult result = new ServerResult();
        // Company and group must be present here too, though submitMeeting later checks only uid
        // and group; a failure returns code 11 and nothing is uploaded or submitted.
        if(user == null || TextUtils.isEmpty(user.getUid())|| TextUtils.isEmpty(user.getCompany())
                || TextUtils.isEmpty(user.getGroup())){
            result.code = 11;
            result.message = appContext.getString(R.string.main_net_no_user_info);
            return result;
        }
        uploadUrl = UrlConfiguration.getElementByName("upload_event_image_url");
        uploadUrl = uploadUrl + "?type=groupActivity&uid="+user.getUid();
        if(params == null || params.length == 0){
            // Without image paths the meeting is still submitted, with an empty image list.
            result = submitMeeting(imageUrls, meeting, user);
            return result;
        }
        for(int i = 0; i < params.length; i ++){
            String imagePath = params[i];
            // already uploaded images are kept as they are
            if(!TextUtils.isEmpty(imagePath) && imagePath.startsWith("http")){
                imageUrls.add(imagePath);
                // Submission happens once, at the last index: for paths [a, b] only i == 1 calls
                // submitMeeting, and its result replaces the one built here.
                if(i >= params.length - 1){
                    result = submitMeeting(imageUrls, meeting, user);
                }
                continue;
            }
            if(TextUtils.isEmpty(imagePath)){
                result.code = 11;
                result.message = appContext.getString(R.string.main_event_upload_image_file_err);
                return result;
            }
            File imgFile = new File(imagePath);
            if(!imgFile.exists() || !imgFile.isFile()){
                result.code = 11;
                result.message = appContext.getString(R.string.main_event_upload_image_file_err);
                return result;
            }

            // large images are compressed before upload
            if(imgFile.length() >= 200 * 1024){
                imagePath = ImageCompressor.compressImageDefault(imagePath);
            }
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(uploadUrl);
            try{
                ProgressEntity multipartEntity = new ProgressEntity(new ProgressEntity.ProgressListener() {
                    @Override
                    public void onProgress(long progress) {
                    }
                });
                multipartEntity.addPart("data", new FileBody(new File(imagePath)));

                httpPost.setEntity(multipartEntity);
                HttpResponse response = httpClient.execute(httpPost, localContext);
                int code = response.getStatusLine().getStatusCode();
                if(code != HttpStatus.SC_OK){
                    result.code = 12;
                    result.message = appContext.getString(R.string.main_event_upload_image_err);
                    return result;
                }
                String serverResponse = CommonUtil.readStreamToString(response.getEntity().getContent());
                JSONObject obj = new JSONObject(serverResponse);
                String imgUrl = obj.optString("url");
                if(TextUtils.isEmpty(imgUrl)){
                    result.code = 12;
                    result.message = appContext.getString(R.string.main_event_upload_image_err);
                    return result;
                }
                imageUrls.add(imgUrl);
                // Kept http entries and fresh uploads are added in the order of params, so the
                // meeting's images follow the input order.
                if(i >= params.length - 1){
                    result = submitMeeting(imageUrls, meeting, user);
                }
            }catch (Exception e){
                e.printStackTrace();
                result.code = 12;
                result.message = appContext.getString(R.string.main_event_upload_image_err);
                return result;
            }finally {
                // Each image uses its own client, shut down here on every exit from the try block,
                // including the early returns.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    protected void updateProgress(Integer... integers) {
        if(integers[0] >= 99){
            integers[0] = 99;
        }
    }

    /**
     * Receives the outcome of both createMeeting and createMeetingLabel (modes 1 and 4); the
     * server string becomes the message of a code 0 or code 22 result.
     */
    GroupRequests.MeetingCreateRequest updateCallback = new GroupRequests.MeetingCreateRequest() {
        @Override
        protected void onMeetingResult(boolean success, String result) {
            if (success) {
                ServerResult serverResult = new ServerResult();
                serverResult.code = 0;
                serverResult.message = result;
                if (listener != null) {
                    listener.onSuccess(serverResult);
                }
            } else {
                ServerResult error_result = new ServerResult();
                error_result.code = 22;
                error_result.message = result;
                if (listener != null) {
                    listener.onFailure(error_result);
                }
            }
        }
    };

    /**
     * Handles mode 2, creating a draft, with the same mapping: success becomes code 0 and failure
     * becomes code 22.
     */
    GroupRequests.MeetingCreateDraftRequest joinCallback = new GroupRequests.MeetingCreateDraftRequest() {
        @Override
        protected void onCreateMeetingDraftResult(boolean success, String result) {
            if (success) {
                ServerResult serverResult = new ServerResult();
                serverResult.code = 0;
                serverResult.message = result;
                if (listener != null) {
                    listener.onSuccess(serverResult);
                }
            } else {
                ServerResult error_result = new ServerResult();
                error_result.code = 22;
                error_result.message = result;
                if (listener != null) {
                    listener.onFailure(error_result);
                }
            }
        }
    };

    /**
     * Handles mode 3, editing an existing draft, with the same code 0 and code 22 mapping.
     */
    GroupRequests.MeetingEditDraftRequest signCallback = new GroupRequests.MeetingEditDraftRequest() {
        @Override
        protected void onEditMeetingDraftResult(boolean success, String result) {
            if (success) {
                ServerResult serverResult = new ServerResult();
                serverResult.code = 0;
                serverResult.message = result;
                if (listener != null) {
                    listener.onSuccess(serverResult);
                }
            } else {
                ServerResult error_result = new ServerResult();
                error_result.code = 22;
                error_result.message = result;
                if (listener != null) {
                    listener.onFailure(error_result);
                }
            }
        }
    };

    private ServerResult submitMeeting(List<String> imageUrls, Meeting meeting, User user) {
        ServerResult result = new ServerResult();
        // Copies the URLs into a plain list; with a null or empty input the meeting still gets an
        // empty list rather than null.
        ArrayList images = new ArrayList<>();
        if(imageUrls != null && imageUrls.size() > 0){
            for(int i=0;i<imageUrls.size();i++){
                images.add(imageUrls.get(i));
            }
        }
        meeting.setImages(images);

        // If no Network singleton exists yet, the URL configuration is loaded first and the
        // instance is created afterwards.
        if (Network.getInstance() == null) {
            UrlConfiguration.loadUrlConfiguration(appContext.getApplicationContext());
            Network.newInstance(appContext.getApplicationContext());
        }
        if (network == null) {
            network = new RecycledNetwork(appContext.getApplicationContext());
        }
        // Only uid and group are checked here; an invalid user gives code 21, and no request is
        // sent.
        if (user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getGroup())) {
            result.code = 21;
            result.message = appContext.getString(R.string.main_net_no_user_info);
        } else {
            // Nothing from the request is written into result; its outcome reaches the listener
            // only through the matching callback field.
            if (uploadMode == 1) {
                updateCallback.createMeeting(meeting, user);
            } else if (uploadMode == 2) {
                joinCallback.createMeetingDraft(meeting, user);
            } else if (uploadMode == 3) {
                signCallback.editMeetingDraft(meeting, user);
            } else if (uploadMode == 4) {
                updateCallback.createMeetingLabel(meeting);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ServerResult serverResult) {
    }

    @Override
    protected void onCancelled() {
    }
}
