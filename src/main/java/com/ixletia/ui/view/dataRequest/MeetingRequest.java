/*
 * Sends the group-activity requests behind meeting screens: deleting a meeting, removing its
 * label, loading the room's member list, voting, liking, commenting, listing comments and
 * withdrawing a recommendation. Each public method follows the same order: cancel the caller's
 * previous request, check its inputs and return quietly if any are missing, build a request
 * entity, start it through Network.getInstance().connect, then hand the returned Cancelable to
 * DialogHelper.showLoading. Replies are JSON objects whose "code" field decides success, where 0
 * means success, with an optional "message" text. Network failures are mapped to app strings by
 * error class before a listener is told.
 */
package com.ixletia.ui.view.dataRequest;

import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.Network.Cancelable;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupEvent;
import com.ixletia.bean.GroupRecommendRead;
import com.ixletia.bean.GroupUser;
import com.ixletia.bean.GroupUserInfo;
import com.ixletia.bean.GroupVote;
import com.ixletia.bean.LearningExperience;
import com.ixletia.bean.Meeting;
import com.ixletia.bean.UserComment;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.listener.ValueErrorListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.PinyinSorter;

/**
 * Holds no per-request state besides the constant loading tags, so one instance can serve many
 * calls; each call keeps its request handle in its own Cancelable parameter.
 */
public class MeetingRequest {
    /**
     * Tags given to DialogHelper.showLoading with each request's Cancelable. removeMeetingLabel
     * also uses deleteMeetingTag, and getRoomInfo uses allUserTag.
     */
    final String deleteMeetingTag = "http_group_meeting_del";
    final String createMeetingTag = "http_group_meeting_create";
    final String allUserTag = "http_request_all_user";
    final String voteMeetingTag = "http_vote_to_meeting";
    final String likeMeetingTag = "http_like_to_meeting";
    final String commentMeetingTag = "http_comment_to_meeting";
    final String getCommentsTag = "http_get_comments_meeting";
    final String cancelRecommendTag = "http_cancel_recommend";
    /**
     * 删除会议
     */
    public void deleteMeeting(Meeting deleteMeeting, User deleteUser, final DialogHelper networkLoading, Cancelable cancelable, final StringActionListener listener) {
        // The previous request is cancelled before the inputs are checked, so an invalid call
        // still stops whatever the caller passed in.
        if (cancelable != null && !cancelable.isCanceled())
            cancelable.cancel();
        // On missing data the method returns without calling the listener or showing a loading
        // dialog, so the caller gets no callback at all.
        if (deleteUser == null || TextUtils.isEmpty(deleteUser.getUid()) || TextUtils.isEmpty(deleteUser.getGroup()))
            return;
        if(deleteMeeting==null||TextUtils.isEmpty(deleteMeeting.getId())||TextUtils.isEmpty(deleteMeeting.getTagID()))
            return;
        // The body carries the meeting's id and tagID; group and uid go into the URL placeholders
        // instead.
        JSONObject postData = null;
        try {
            postData = new JSONObject();
            postData.put("id",deleteMeeting.getId());
            postData.put("tagID",deleteMeeting.getTagID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(postData==null){
            return;
        }
        // Final copies so the anonymous entity below can capture them; its field initialisers read
        // the user once, when the entity is built.
        final User currentUser = deleteUser;
        final JSONObject finalPostData = postData;
        UrlDeclaredJsonEntity req = new UrlDeclaredJsonEntity() {

            // The annotated fields hold the placeholder values for the request URL, and jsonObject
            // holds the body; isJsonObject() returning true marks the request as carrying that
            // JSON body.
            @RestfulUrlPlaceHolder
            String group = currentUser.getGroup();
            @RestfulUrlPlaceHolder
            String user = currentUser.getUid();

            JSONObject jsonObject = finalPostData;
            @Override
            public String host() {
                // host() returns a configuration name rather than a full URL here;
                // removeMeetingLabel, by contrast, resolves its name itself with
                // UrlConfiguration.getElementByName.
                return "remove_activity_meeting";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };
        // connect returns the handle for the running request; it is stored back in the parameter
        // so the loading dialog below can cancel it.
        cancelable = Network.getInstance().connect(req, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                networkLoading.dismissLoading();
                String message = response.optString("message");
                // A missing "code" reads as -1 and so counts as failure. For example, {"code":0}
                // has no message, optString gives "", and the listener receives the
                // main_net_success string instead.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_success);
                    listener.onAccept(message);
                } else {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_fail);

                    listener.onReject(message);
                }
            }

            @Override
            public void onError(NetworkError error) {
                // The dialog is dismissed before anything else, so a null error still clears the
                // loading state even though the listener is not told.
                networkLoading.dismissLoading();
                if (error == null)
                {
                    return;
                }

                String errInfo = null;
                // Server errors and timeouts get their own strings; any other NetworkError
                // subclass is reported as a connection error.
                if (error instanceof NetworkServerError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_server_err);
                    listener.onReject(errInfo);
                } else if (error instanceof NetworkTimeoutError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_timeout);
                    listener.onReject(errInfo);
                } else {
                    errInfo = CommonUtil.getAppString(R.string.main_net_connect_err);
                    listener.onReject(errInfo);
                }
            }
        });
        // showLoading runs after connect because it needs the Cancelable that connect returns,
        // which lets the dialog cancel the request.
        networkLoading.showLoading(deleteMeetingTag, null, cancelable);
    }

    /**
     * Removes a meeting's label with a POST whose parameters sit in the query string rather than a
     * JSON body. Only the user's uid is required here, not the group; the callbacks match
     * deleteMeeting.
     */
    public void removeMeetingLabel( Meeting deleteMeeting, User deleteUser, final DialogHelper networkLoading, Cancelable cancelable, final StringActionListener listener){
        if (cancelable != null && !cancelable.isCanceled())
            cancelable.cancel();
        if (deleteUser == null || TextUtils.isEmpty(deleteUser.getUid()))
            return;
        if(deleteMeeting==null || TextUtils.isEmpty(deleteMeeting.getId()))
            return;

         // The id and uid are appended as they are, with no encoding. For example, id "42" and uid
         // "u7" give the configured URL followed by "?id=42&user=u7".
         final String url;
            String urlTmp = UrlConfiguration.getElementByName("remove_activity_label")
                    + "?id=" + deleteMeeting.getId()
                    + "&user=" + deleteUser.getUid();
            url = urlTmp;

        // Because host() already returns the full resolved URL, this entity declares no
        // placeholder fields and no body.
        UrlDeclaredJsonEntity req = new UrlDeclaredJsonEntity() {
            @Override
            public String host() {
                return url;
            }

            @Override
            protected int method() {
                return HttpMethod.POST;
            }
        };

        cancelable = Network.getInstance().connect(req, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                networkLoading.dismissLoading();
                String message = response.optString("message");
                int code = response.optInt("code", -1);
                if (code == 0) {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_success);
                    listener.onAccept(message);
                } else {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_fail);

                    listener.onReject(message);
                }
            }

            @Override
            public void onError(NetworkError error) {
                networkLoading.dismissLoading();
                if (error == null)
                {
                    return;
                }

                String errInfo = null;
                if (error instanceof NetworkServerError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_server_err);
                    listener.onReject(errInfo);
                } else if (error instanceof NetworkTimeoutError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_timeout);
                    listener.onReject(errInfo);
                } else {
                    errInfo = CommonUtil.getAppString(R.string.main_net_connect_err);
                    listener.onReject(errInfo);
                }
            }
        });
        // The loading dialog uses deleteMeetingTag, the same tag as deleteMeeting.
        networkLoading.showLoading(deleteMeetingTag, null, cancelable);
    }

    /**
     * Loads the group's member list as a GroupUserInfo and returns the new request handle. When
     * the user or group is missing, it returns the caller's handle unchanged.
     */
    public Cancelable getRoomInfo(Cancelable cancelable, User deleteUser, final DialogHelper networkLoading, final ValueErrorListener valueListener) {
        // Unlike the other methods, validation comes before cancellation, so a call with no group
        // leaves the earlier request running and hands it back.
        if (deleteUser == null || TextUtils.isEmpty(deleteUser.getGroup()))
            return cancelable;
        if (cancelable != null && !cancelable.isCanceled())
            cancelable.cancel();
        final User currentUser = deleteUser;

        UrlDeclaredStringEntity req = new UrlDeclaredStringEntity() {

            // The group id is the only placeholder; the GET request has no body.
            @RestfulUrlPlaceHolder
            String groupid = currentUser.getGroup();


            @Override
            public String host() {
                return "room_info_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        cancelable = Network.getInstance().connect(req, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                networkLoading.dismissLoading();
                // Only code 0 is parsed; any other code forwards the server message, possibly
                // empty, to onError without a fallback string.
                int code = response.optInt("code", -1);
                String message = response.optString("message");
                if (code == 0) {
                    Gson gson = VolleyManager.sGson;
                    // "data" is read as a string and parsed by the shared VolleyManager.sGson into
                    // GroupUserInfo.
                    GroupUserInfo groupUserInfo = gson.fromJson(response.optString("data"), GroupUserInfo.class);
                    // Members are re-sorted by pinyin before delivery; when the sorter returns
                    // null the original list is kept.
                    ArrayList<GroupUser> groupUsers = PinyinSorter.sortGroupUsersByPinyin(groupUserInfo.getUsers());
                    if(groupUsers!=null)groupUserInfo.setUsers(groupUsers);
                    valueListener.onValue(groupUserInfo);

                } else {
                    valueListener.onError(message);
                }
            }

            @Override
            public void onError(NetworkError error) {
                networkLoading.dismissLoading();
                // Every branch yields main_net_server_err, and a null error also lands in the
                // final branch, so here onError is called even when no error object arrives.
                String errInfo = null;
                if (error instanceof NetworkServerError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_server_err);
                } else if (error instanceof NetworkTimeoutError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_server_err);
                } else {
                    errInfo = CommonUtil.getAppString(R.string.main_net_server_err);
                }
                valueListener.onError(errInfo);
            }
        });
        networkLoading.showLoading(allUserTag, null, cancelable);
        // The caller must keep this return value to cancel the request on its next call, because
        // reassigning the parameter does not reach the caller.
        return cancelable;
    }

    /**
     * Submits the caller's choices for one meeting vote; voteID is sent as "meetingID" and each
     * GroupVote contributes its id.
     */
    public void voteMeeting(String voteID, User owner, final DialogHelper networkLoading, Cancelable cancelable, ArrayList<GroupVote> votes, final StringActionListener listener) {
        if (cancelable != null && !cancelable.isCanceled())
            cancelable.cancel();
        // votes must be non-null, but an empty list is accepted and sends an empty "voteIDs"
        // array.
        if(owner==null||TextUtils.isEmpty(owner.getUid())||TextUtils.isEmpty(owner.getGroup())||TextUtils.isEmpty(voteID)||votes==null)
            return;
        JSONObject postData = null;
        try {
            postData = new JSONObject();
            postData.put("meetingID",voteID);
            JSONArray jsonArray = new JSONArray();
            // The ids go into the array in list order; for two votes with ids "a" and "b" the body
            // is {"meetingID":voteID,"voteIDs":["a","b"]}.
            for(int i=0;i<votes.size();i++) jsonArray.put(votes.get(i).getId());
            postData.put("voteIDs",jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(postData==null) return;
        final JSONObject finalPostData = postData;
        final User currentUser = owner;
        // group and user are URL placeholders, and the vote selection travels in the JSON body.
        UrlDeclaredJsonEntity req = new UrlDeclaredJsonEntity() {

            @RestfulUrlPlaceHolder
            String group = currentUser.getGroup();
            @RestfulUrlPlaceHolder
            String user = currentUser.getUid();

            JSONObject jsonObject = finalPostData;

            @Override
            public String host() {
                return "add_vote_to_meeting_url";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };
        cancelable = Network.getInstance().connect(req, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                networkLoading.dismissLoading();
                String message = response.optString("message");
                int code = response.optInt("code", -1);
                if (code == 0) {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_success);
                    listener.onAccept(message);
                } else {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_fail);

                    listener.onReject(message);
                }
            }

            @Override
            public void onError(NetworkError error) {
                networkLoading.dismissLoading();
                if (error == null)
                {
                    return;
                }

                String errInfo = null;
                if (error instanceof NetworkServerError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_server_err);
                    listener.onReject(errInfo);
                } else if (error instanceof NetworkTimeoutError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_timeout);
                    listener.onReject(errInfo);
                } else {
                    errInfo = CommonUtil.getAppString(R.string.main_net_connect_err);
                    listener.onReject(errInfo);
                }
            }
        });
        networkLoading.showLoading(voteMeetingTag, null, cancelable);
    }

    /**
     * Sends a thumb toggle for any activity type. No DialogHelper is passed in, so no loading
     * dialog is shown or dismissed for this request.
     */
    public void likeActivity(GroupActivity activity, User currentUser,Cancelable cancelable, final StringActionListener listener){
        if (cancelable != null && !cancelable.isCanceled())
            cancelable.cancel();
        // The company is required as well as the group and uid, since all three are URL
        // placeholders below; getInterAct() must be non-null because its thumb state sets the
        // "cancel" flag.
        if(currentUser==null||TextUtils.isEmpty(currentUser.getUid())||TextUtils.isEmpty(currentUser.getGroup())||TextUtils.isEmpty(currentUser.getCompany())||activity==null||activity.getObject()==null||activity.getInterAct()==null||TextUtils.isEmpty(activity.getTagID()))
            return;
        // The item id comes from the wrapped object, whose class depends on the tag. A tag outside
        // the listed ones leaves the id as "". If the object is not of the class the tag selects,
        // the cast throws ClassCastException.
        String thingId = "";
        if(activity.getTagID().equals("RT")) thingId = ((GroupRecommendRead)activity.getObject()).getId();
        else if(activity.getTagID().equals("GV")) thingId = ((GroupVote)activity.getObject()).getId();
        else if(activity.getTagID().equals("LE")) thingId = ((LearningExperience)activity.getObject()).getId();
        else if(activity.getTagID().equals("GA")) thingId = ((GroupEvent)activity.getObject()).getId();
        else if(activity.getTagID().equals("GM")||activity.getTagID().equals("CM")||activity.getTagID().equals("TM")||activity.getTagID().equals("PL")||activity.getTagID().equals("LM")||activity.getTagID().equals("DA")||activity.getTagID().equals("LA")) thingId = ((Meeting)activity.getObject()).getId();

        JSONObject postData = null;
        try {
            postData = new JSONObject();
            postData.put("tagID",activity.getTagID());
            postData.put("itemID",thingId);
            // "cancel" is the negation of isThumbed(): an item currently marked thumbed sends
            // false, and an unthumbed one sends true.
            postData.put("cancel",!activity.getInterAct().isThumbed());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(postData==null) return;
        final JSONObject finalPostData = postData;
        UrlDeclaredJsonEntity req = new UrlDeclaredJsonEntity() {

            @RestfulUrlPlaceHolder
            String company = currentUser.getCompany();
            @RestfulUrlPlaceHolder
            String group = currentUser.getGroup();
            @RestfulUrlPlaceHolder
            String user = currentUser.getUid();
            JSONObject jsonObject = finalPostData;
            @Override
            public String host() {
                return "like_group_meeting_url";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };
        // With no DialogHelper passed in, success and failure go straight to the listener.
        cancelable = Network.getInstance().connect(req, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                String message = response.optString("message");
                int code = response.optInt("code", -1);
                if (code == 0) {
                    // On success the server message is passed as is, so the listener may receive
                    // an empty string, unlike the other methods, which fall back to
                    // main_net_success.
                    listener.onAccept(message);
                } else {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_fail);

                    listener.onReject(message);
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (error == null)
                {
                    return;
                }

                String errInfo = null;
                if (error instanceof NetworkServerError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_server_err);
                    listener.onReject(errInfo);
                } else if (error instanceof NetworkTimeoutError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_timeout);
                    listener.onReject(errInfo);
                } else {
                    errInfo = CommonUtil.getAppString(R.string.main_net_connect_err);
                    listener.onReject(errInfo);
                }
            }
        });
    }

    /**
     * Posts a comment on an activity. The item id is resolved the same way as in likeActivity, and
     * the comment text is sent as "input" next to "tagID" and "itemID".
     */
    public void commentActivity(GroupActivity activity, String comment, User currentUser, final DialogHelper networkLoading, Cancelable cancelable, final StringActionListener listener){
        if (cancelable != null && !cancelable.isCanceled())
            cancelable.cancel();
        // The activity's interAct is not needed here, but company, group and uid are, since all
        // three fill URL placeholders.
        if(currentUser==null||TextUtils.isEmpty(currentUser.getUid())||TextUtils.isEmpty(currentUser.getGroup())||TextUtils.isEmpty(currentUser.getCompany())||activity==null||activity.getObject()==null||TextUtils.isEmpty(activity.getTagID()))
            return;
        String thingId = "";
        if(activity.getTagID().equals("RT")) thingId = ((GroupRecommendRead)activity.getObject()).getId();
        else if(activity.getTagID().equals("GV")) thingId = ((GroupVote)activity.getObject()).getId();
        else if(activity.getTagID().equals("LE")) thingId = ((LearningExperience)activity.getObject()).getId();
        else if(activity.getTagID().equals("GA")) thingId = ((GroupEvent)activity.getObject()).getId();
        else if(activity.getTagID().equals("GM")||activity.getTagID().equals("CM")||activity.getTagID().equals("TM")||activity.getTagID().equals("PL")||activity.getTagID().equals("LM")||activity.getTagID().equals("DA")||activity.getTagID().equals("LA")) thingId = ((Meeting)activity.getObject()).getId();

        JSONObject postData = null;
        try {
            postData = new JSONObject();
            postData.put("tagID",activity.getTagID());
            postData.put("itemID",thingId);
            postData.put("input",comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(postData==null) return;
        final JSONObject finalPostData = postData;
        // This entity has the same three placeholders as likeActivity's and differs only in host
        // name and body.
        UrlDeclaredJsonEntity req = new UrlDeclaredJsonEntity() {

            @RestfulUrlPlaceHolder
            String company = currentUser.getCompany();
            @RestfulUrlPlaceHolder
            String group = currentUser.getGroup();
            @RestfulUrlPlaceHolder
            String user = currentUser.getUid();
            JSONObject jsonObject = finalPostData;
            @Override
            public String host() {
                return "comment_group_meeting_url";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };
        cancelable = Network.getInstance().connect(req, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                networkLoading.dismissLoading();
                String message = response.optString("message");
                int code = response.optInt("code", -1);
                if (code == 0) {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_success);
                    listener.onAccept(message);
                } else {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_fail);

                    listener.onReject(message);
                }
            }

            @Override
            public void onError(NetworkError error) {
                networkLoading.dismissLoading();
                if (error == null)
                {
                    return;
                }

                String errInfo = null;
                if (error instanceof NetworkServerError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_server_err);
                    listener.onReject(errInfo);
                } else if (error instanceof NetworkTimeoutError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_timeout);
                    listener.onReject(errInfo);
                } else {
                    errInfo = CommonUtil.getAppString(R.string.main_net_connect_err);
                    listener.onReject(errInfo);
                }
            }
        });
        // The loading dialog is shown under commentMeetingTag after connect, so it can cancel the
        // comment request.
        networkLoading.showLoading(commentMeetingTag,null,cancelable);
    }

    /**
     * Fetches the comment list of an activity with a GET. The activity is identified only through
     * URL placeholders, so no body is built.
     */
    public void getActivityComments(GroupActivity activity, User currentUser, final DialogHelper networkLoading, Cancelable cancelable, ListResultListener listener){
        if (cancelable != null && !cancelable.isCanceled())
            cancelable.cancel();
        // The group is not checked because this request does not use it; company, tag and item id
        // are the placeholders.
        if(currentUser==null||TextUtils.isEmpty(currentUser.getUid())||TextUtils.isEmpty(currentUser.getCompany())||activity==null||activity.getObject()==null||TextUtils.isEmpty(activity.getTagID()))
            return;
        String thingId = "";
        if(activity.getTagID().equals("RT")) thingId = ((GroupRecommendRead)activity.getObject()).getId();
        else if(activity.getTagID().equals("GV")) thingId = ((GroupVote)activity.getObject()).getId();
        else if(activity.getTagID().equals("LE")) thingId = ((LearningExperience)activity.getObject()).getId();
        else if(activity.getTagID().equals("GA")) thingId = ((GroupEvent)activity.getObject()).getId();
        else if(activity.getTagID().equals("GM")||activity.getTagID().equals("CM")||activity.getTagID().equals("TM")||activity.getTagID().equals("PL")||activity.getTagID().equals("LM")||activity.getTagID().equals("DA")||activity.getTagID().equals("LA")) thingId = ((Meeting)activity.getObject()).getId();
        // Final copy so the anonymous entity can capture the id chosen by the tag branches above.
        final String finalThingId = thingId;

        UrlDeclaredStringEntity req = new UrlDeclaredStringEntity() {

            // The company, tag and item id are the three values sent in the URL.
            @RestfulUrlPlaceHolder
            String company = currentUser.getCompany();
            @RestfulUrlPlaceHolder
            String tagID = activity.getTagID();
            @RestfulUrlPlaceHolder
            String itemID = finalThingId;
            @Override
            public String host() {
                return "get_group_meeting_comments";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        cancelable = Network.getInstance().connect(req, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                networkLoading.dismissLoading();
                String message = response.optString("message");
                int code = response.optInt("code", -1);
                // Unlike the other methods, a successful reply goes to onListLoaded, and every
                // failure, server code or network error, goes to onError.
                if (code == 0) {
                    final Gson gson = VolleyManager.sGson;
                    // A TypeToken keeps the generic element type, which a plain ArrayList.class
                    // would lose to erasure, so Gson builds UserComment objects.
                    final ArrayList<UserComment> comments = gson.fromJson(response.optString("data"),
                            new TypeToken<ArrayList<UserComment>>(){}.getType());
                    listener.onListLoaded(comments);
                } else {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_fail);

                    listener.onError(message);
                }
            }

            @Override
            public void onError(NetworkError error) {
                networkLoading.dismissLoading();
                if (error == null)
                {
                    return;
                }

                String errInfo = null;
                if (error instanceof NetworkServerError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_server_err);
                    listener.onError(errInfo);
                } else if (error instanceof NetworkTimeoutError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_timeout);
                    listener.onError(errInfo);
                } else {
                    errInfo = CommonUtil.getAppString(R.string.main_net_connect_err);
                    listener.onError(errInfo);
                }
            }
        });
        networkLoading.showLoading(getCommentsTag,null,cancelable);
    }

    /**
     * Withdraws a recommendation of an activity, using group and uid as placeholders. Returns the
     * request started, or the one passed in when none is started.
     */
    public Cancelable cancelRecommend(GroupActivity activity, User currentUser, final DialogHelper networkLoading, Cancelable cancelable, final StringActionListener listener){
        // The caller's earlier request is cancelled first, even when the inputs turn out to be
        // invalid.
        if (cancelable != null && !cancelable.isCanceled())
            cancelable.cancel();
        // Every early exit returns the caller's handle, already cancelled above when it was
        // running.
        if(currentUser==null||TextUtils.isEmpty(currentUser.getUid())||TextUtils.isEmpty(currentUser.getGroup())||activity==null||activity.getObject()==null||TextUtils.isEmpty(activity.getTagID()))
            return cancelable;
        String thingId = "";
        // This tag list has no "GA" or "LA" branch, so those tags, like any unknown tag, send an
        // empty itemID.
        if(activity.getTagID().equals("RT")) thingId = ((GroupRecommendRead)activity.getObject()).getId();
        else if(activity.getTagID().equals("GV")) thingId = ((GroupVote)activity.getObject()).getId();
        else if(activity.getTagID().equals("LE")) thingId = ((LearningExperience)activity.getObject()).getId();
        else if(activity.getTagID().equals("GM")||activity.getTagID().equals("CM")||activity.getTagID().equals("TM")||activity.getTagID().equals("PL")||activity.getTagID().equals("LM")||activity.getTagID().equals("DA")) thingId = ((Meeting)activity.getObject()).getId();

        JSONObject postData = null;
        try {
            postData = new JSONObject();
            postData.put("tagID",activity.getTagID());
            postData.put("itemID",thingId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(postData==null) return cancelable;

        final JSONObject finalPostJObject = postData;
        // group and user are URL placeholders, and the body holds only tagID and itemID.
        UrlDeclaredJsonEntity req = new UrlDeclaredJsonEntity() {

            @RestfulUrlPlaceHolder
            String group = currentUser.getGroup();
            @RestfulUrlPlaceHolder
            String user = currentUser.getUid();
            JSONObject jsonObject = finalPostJObject;
            @Override
            public String host() {
                return "cancel_recommend_url";
            }

            // The method is set to POST explicitly, along with the JSON body flag.
            @Override
            protected int method() {
                return HttpMethod.POST;
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };
        cancelable = Network.getInstance().connect(req, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                networkLoading.dismissLoading();
                String message = response.optString("message");
                int code = response.optInt("code", -1);
                if (code == 0) {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_success);
                    listener.onAccept(message);
                } else {
                    if(TextUtils.isEmpty(message)) message = CommonUtil.getAppString(R.string.main_net_fail);

                    listener.onReject(message);
                }
            }

            @Override
            public void onError(NetworkError error) {
                networkLoading.dismissLoading();
                if (error == null)
                {
                    return;
                }

                String errInfo = null;
                if (error instanceof NetworkServerError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_server_err);
                    listener.onReject(errInfo);
                } else if (error instanceof NetworkTimeoutError) {
                    errInfo = CommonUtil.getAppString(R.string.main_net_timeout);
                    listener.onReject(errInfo);
                } else {
                    errInfo = CommonUtil.getAppString(R.string.main_net_connect_err);
                    listener.onReject(errInfo);
                }
            }
        });
        networkLoading.showLoading(cancelRecommendTag,null,cancelable);
        // Returning the handle lets the caller cancel this request on its next call.
        return cancelable;
    }

    /**
     * Entity for create_activity_meeting_url: the user's group and uid as placeholders, postData as
     * the JSON body. The values are read from the user at construction, so later changes to the
     * user do not reach this request.
     */
    static class CreateMeetingEntity extends UrlDeclaredJsonEntity {
        /**
         * group and user are URL placeholders and jsonObject is the request body, the same layout
         * as the anonymous entities in deleteMeeting and voteMeeting.
         */
        @RestfulUrlPlaceHolder
        String group;
        @RestfulUrlPlaceHolder
        String user;
        JSONObject jsonObject;

        /**
         * currentUser must be non-null, since it is dereferenced without a check; postData is
         * stored as given, not copied.
         */
        CreateMeetingEntity(User currentUser, JSONObject postData) {
            this.group = currentUser.getGroup();
            this.user = currentUser.getUid();
            this.jsonObject = postData;
        }

        @Override
        public String host() {
            return "create_activity_meeting_url";
        }

        @Override
        public boolean isJsonObject() {
            return true;
        }
    }
}
