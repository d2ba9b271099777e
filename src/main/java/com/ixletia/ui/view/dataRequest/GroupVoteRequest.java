/*
 * Fetches a group's activity feed and runs the group-vote operations (loading submitted answers
 * and voter lists, creating, submitting and deleting votes, deleting activities) against a remote
 * service. Each method follows the same path: it cancels the caller's previous Cancelable, builds
 * an anonymous URL-declared entity, passes it to Network.getInstance().connect, and turns the JSON
 * reply into a callback on a ListResultListener or StringActionListener. A reply counts as success
 * only when its "code" is 0; a missing code defaults to -1, which is a failure. Most methods hand
 * the returned Cancelable to DialogHelper.showLoading under a per-operation tag and dismiss that
 * loading dialog first in both callbacks. loadActivities instead returns the Cancelable, and the
 * caller is expected to pass it back on the next call.
 */
package com.ixletia.ui.view.dataRequest;

import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.Network.Cancelable;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupEvent;
import com.ixletia.bean.GroupRecommendRead;
import com.ixletia.bean.GroupVote;
import com.ixletia.bean.GroupVoteSubmit;
import com.ixletia.bean.InterAct;
import com.ixletia.bean.LearningExperience;
import com.ixletia.bean.Meeting;
import com.ixletia.bean.VoteUser;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.StringActionListener;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载群投票活动
 *
 */
public class GroupVoteRequest {

    /**
     * Tags that DialogHelper.showLoading receives, one per operation, so each loading dialog is
     * tied to the request it can cancel.
     */
    final String activityTag = "http_group_vote_tag";
    final String submitTag = "http_group_vote_tag_submit";
    /**
     * Shared by loadVoteOptionUsers and loadVoteUsers, so both voter-list loads register their
     * loading dialog under the same tag.
     */
    final String submitUsersTag = "http_group_vote_tag_submit_users";
    final String createTag = "http_group_vote_create";
    final String createSubmitTag = "http_group_vote_create_submit";
    final String deleteTag = "http_group_vote_del";

    /**
     * Used only by deleteEvent's loading dialog.
     */
    final String loadingTag = "tag_loading";

    /**
     * Holds no state besides the constant tags, so one instance can serve any number of calls.
     */
    public GroupVoteRequest() {
    }

    /**
     * 根据群组ID加载群组所有活动,按tagID解析为推荐阅读、群投票、心得、会议或群组活动.
     */
    public Cancelable loadActivities(Cancelable call,
                               final String uid,
                               final String companyID,
                               final String groupID,
                               final String tagID,
                               final String time,
                               final DialogHelper dialog,
                               final ListResultListener listener) {

        // Without a user, group and company no request is made, and the caller's previous
        // Cancelable is returned untouched and is not cancelled.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(groupID) || TextUtils.isEmpty(companyID)) return call;

        // Cancelling the earlier request first means that a reply which is still in flight cannot
        // deliver a stale list after this newer load starts.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        // The two entity variants differ only in the extra "till" field, which is sent when a time
        // is given; an empty time requests the feed with no till value.
        UrlDeclaredStringEntity entity = null;
        if (!TextUtils.isEmpty(time)) {
            entity = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String company = companyID;
                @RestfulUrlPlaceHolder
                String group = groupID;
                @RestfulUrlPlaceHolder
                String user = uid;
                // tagid and appver carry no placeholder annotation, unlike company, group and
                // user; appver is a fixed string that is identical in both variants.
                String tagid = tagID;
                String appver = "4.3.0.20200917";
                String till = time;

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }

                @Override
                public String host() {
                    return "load_all_activities_url";
                }

            };
        } else if (TextUtils.isEmpty(time)) {
            // Same as the entity above but with no till field, so the service receives no time
            // bound.
            entity = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String company = companyID;
                @RestfulUrlPlaceHolder
                String group = groupID;
                @RestfulUrlPlaceHolder
                String user = uid;
                String tagid = tagID;
                String appver = "4.3.0.20200917";
                @Override
                protected int method() {
                    return HttpMethod.GET;
                }

                @Override
                public String host() {
                    return "load_all_activities_url";
                }

            };
        }

        // The Cancelable from connect is returned so that the caller can pass it in as `call` next
        // time and have it cancelled.
        return Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                String message = result.optString("message");
                try {
                    // optInt falls back to -1 when "code" is missing or not numeric, so such a
                    // reply takes the failure branch below.
                    int code = result.optInt("code", -1);
                    if (code == 0) {
                        JSONArray data = result.optJSONArray("data");
                        // An absent or empty "data" array is reported as onListLoaded(null) and
                        // not as an error, so listeners must accept a null list.
                        if (data == null || data.length() == 0) {
                            if (TextUtils.isEmpty(message)) {
                                message = CommonUtil.getAppString(R.string.main_group_no_data);
                            }
                            listener.onListLoaded(null);
                            return;
                        }

                        // Raw list of GroupActivity wrappers. Each one carries the tag fields, the
                        // parsed payload object and its InterAct.
                        ArrayList activities = new ArrayList();

                        for (int i = 0; i < data.length(); i++) {

                            // optJSONObject yields null for entries that are not objects; these
                            // are skipped without failing the whole list.
                            JSONObject dataItem = data.optJSONObject(i);
                            if (dataItem == null) {
                                continue;
                            }

                            //根据tagID判断是推荐阅读的文件
                            if (dataItem.optString("tagID").equals("RT")) {
                                GroupActivity item = new GroupActivity();

                                // "item" and "interact" are nested JSON that Gson parses into
                                // beans; when a key is missing optString returns "", for which
                                // Gson returns null, so the activity's object or InterAct can be
                                // null.
                                GroupRecommendRead recommendRead = VolleyManager.sGson.fromJson(dataItem.optString("item"), GroupRecommendRead.class);
                                InterAct interAct = VolleyManager.sGson.fromJson(dataItem.optString("interact"), InterAct.class);

                                item.setTagID(dataItem.optString("tagID"));
                                item.setTagName(dataItem.optString("tagName"));
                                item.setTimeStr(dataItem.optString("timeStr"));
                                item.setTimeStamp(dataItem.optLong("timeStamp"));
                                item.setRecommended(dataItem.optBoolean("recommended"));
                                item.setObject(recommendRead);
                                item.setInterAct(interAct);
                                item.setForwarded(dataItem.optBoolean("forwarded"));

                                activities.add(item);
                            //根据tagID判断是群投票信息
                            } else if (dataItem.optString("tagID").equals("GV")){
                                GroupActivity item = new GroupActivity();

                                // After parsing, every option of every question gets a mark built
                                // from the vote id, question id and option id.
                                GroupVote gpv = VolleyManager.sGson.fromJson(dataItem.optString("item"), GroupVote.class);
                                //创建问题选项唯一mark. groupvote id + question id + option id
                                if (gpv != null && gpv.getQuestions().size() > 0){
                                    // The outer loop walks the questions (j) and the inner loop
                                    // walks each question's options (k); the guard above only
                                    // checks that the vote is non-null and has at least one
                                    // question.
                                    for (int j = 0; j < gpv.getQuestions().size(); j++){
                                        for (int k = 0; k < gpv.getQuestions().get(j).getOptions().size(); k++){
                                            gpv.getQuestions().get(j).getOptions().get(k).
                                                    setMark(gpv.getId() + gpv.getQuestions().get(j).getId() + gpv.getQuestions().get(j).getOptions().get(k).getOptID());
                                        }
                                    }
                                }

                                // All branches fill the GroupActivity with the same tag, time,
                                // recommendation and forwarding fields; only the payload type set
                                // via setObject differs.
                                InterAct interAct = VolleyManager.sGson.fromJson(dataItem.optString("interact"), InterAct.class);

                                item.setTagID(dataItem.optString("tagID"));
                                item.setTagName(dataItem.optString("tagName"));
                                item.setTimeStr(dataItem.optString("timeStr"));
                                item.setTimeStamp(dataItem.optLong("timeStamp"));
                                item.setRecommended(dataItem.optBoolean("recommended"));
                                item.setObject(gpv);
                                item.setInterAct(interAct);
                                item.setForwarded(dataItem.optBoolean("forwarded"));

                                activities.add(item);
                            } else if (dataItem.optString("tagID").equals("LE")) {
                                GroupActivity item = new GroupActivity();

                                LearningExperience learningExperience = VolleyManager.sGson.fromJson(dataItem.optString("item"), LearningExperience.class);
                                InterAct interAct = VolleyManager.sGson.fromJson(dataItem.optString("interact"), InterAct.class);

                                item.setTagID(dataItem.optString("tagID"));
                                item.setTagName(dataItem.optString("tagName"));
                                item.setTimeStr(dataItem.optString("timeStr"));
                                item.setTimeStamp(dataItem.optLong("timeStamp"));
                                item.setRecommended(dataItem.optBoolean("recommended"));
                                item.setObject(learningExperience);
                                item.setInterAct(interAct);
                                item.setForwarded(dataItem.optBoolean("forwarded"));

                                activities.add(item);
                            } else if (dataItem.optString("tagID").equals("GM") ||
                                    dataItem.optString("tagID").equals("CM") ||
                                    dataItem.optString("tagID").equals("TM") ||
                                    dataItem.optString("tagID").equals("PL") ||
                                    dataItem.optString("tagID").equals("LM") ||
                                    dataItem.optString("tagID").equals("DA") ||
                                    dataItem.optString("tagID").equals("LA")) {
                                // Seven tag ids (GM, CM, TM, PL, LM, DA, LA) share this branch,
                                // and all of them parse their payload as a Meeting.
                                GroupActivity item = new GroupActivity();

                                Meeting meeting = VolleyManager.sGson.fromJson(dataItem.optString("item"), Meeting.class);
                                InterAct interAct = VolleyManager.sGson.fromJson(dataItem.optString("interact"), InterAct.class);

                                item.setTagID(dataItem.optString("tagID"));
                                item.setTagName(dataItem.optString("tagName"));
                                item.setTimeStr(dataItem.optString("timeStr"));
                                item.setTimeStamp(dataItem.optLong("timeStamp"));
                                item.setRecommended(dataItem.optBoolean("recommended"));
                                item.setObject(meeting);
                                item.setInterAct(interAct);
                                item.setForwarded(dataItem.optBoolean("forwarded"));

                                activities.add(item);
                            } else if (dataItem.optString("tagID").equals("GA")){

                                // "GA" entries carry a GroupEvent payload; this is the last
                                // recognised tag.
                                GroupActivity item = new GroupActivity();

                                GroupEvent groupEvent  = VolleyManager.sGson.fromJson(dataItem.optString("item"), GroupEvent.class);
                                InterAct interAct = VolleyManager.sGson.fromJson(dataItem.optString("interact"), InterAct.class);

                                item.setTagID(dataItem.optString("tagID"));
                                item.setTagName(dataItem.optString("tagName"));
                                item.setTimeStr(dataItem.optString("timeStr"));
                                item.setTimeStamp(dataItem.optLong("timeStamp"));
                                item.setRecommended(dataItem.optBoolean("recommended"));
                                item.setObject(groupEvent);
                                item.setInterAct(interAct);
                                item.setForwarded(dataItem.optBoolean("forwarded"));

                                activities.add(item);
                            }
                        }

                        // The list keeps the server's order and holds only recognised entries, so
                        // it can be empty but not null when "data" had items that all failed to
                        // match.
                        listener.onListLoaded(activities);
                        if (TextUtils.isEmpty(message)) {
                            message = BaseApplication.getInstance().getString(R.string.main_net_success);
                        }

                    } else {
                        // A non-zero code reports the server's message, or the generic failure
                        // string if the server sent none.
                        if (TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }

                        listener.onError(message);
                    }
                } catch (Exception e) {
                    // A parse or runtime failure while building the list is reported through
                    // onError with the exception's message, which may be null.
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onError(NetworkError error) {
                // Transport errors map to three strings: server error, timeout, and a connection
                // error for every other type, including a null error, since instanceof is false
                // for null.
                String tip = null;
                if (error instanceof NetworkServerError) {
                    tip = CommonUtil.getAppString(R.string.main_net_server_err);
                } else if (error instanceof NetworkTimeoutError) {
                    tip = CommonUtil.getAppString(R.string.main_net_timeout);
                } else {
                    tip = CommonUtil.getAppString(R.string.main_net_connect_err);
                }

                listener.onError(tip);
            }
        });


    }

    //已提交群投票结果
    public void loadSubmittedVote(Cancelable call,
                                     final DialogHelper dialog,
                                     String voteID,
                                     String answerId,
                                     final ListResultListener listener) {
        // No argument check is made here, so the request is always sent with whatever vote and
        // answer ids are given.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        // The vote id and the submitted-answer id are both marked as URL placeholders.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String vote = voteID;
            @RestfulUrlPlaceHolder
            String submitID = answerId;
            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_submited_vote_url";
            }
        };

        Cancelable cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // The loading dialog is dismissed before the listener runs, in this callback and
                // in onError alike, so it closes whatever the outcome.
                dialog.dismissLoading();
                String message = result.optString("message");
                try {
                    int code = result.optInt("code", -1);
                    if (code == 0) {

                        // "data" is parsed as a GroupVoteSubmit and only its question list reaches
                        // the listener. If parsing yields null, calling getQuestions throws and
                        // the catch below reports the exception message.
                        GroupVoteSubmit gp = VolleyManager.sGson.fromJson(result.optString("data"), GroupVoteSubmit.class);


                        if (TextUtils.isEmpty(message)) {
                            message = BaseApplication.getInstance().getString(R.string.main_net_success);
                        }
                        listener.onListLoaded(gp.getQuestions());
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }

                        listener.onError(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }

            }

            @Override
            public void onError(NetworkError error) {

                dialog.dismissLoading();

                String tip = null;
                if (error instanceof NetworkServerError) {
                    tip = CommonUtil.getAppString(R.string.main_net_server_err);
                } else if (error instanceof NetworkTimeoutError) {
                    tip = CommonUtil.getAppString(R.string.main_net_timeout);
                } else {
                    tip = CommonUtil.getAppString(R.string.main_net_connect_err);
                }
                listener.onError(tip);

            }
        });

        // showLoading is called after connect so that the dialog is given the live Cancelable for
        // this request.
        dialog.showLoading(submitTag, null, cancelable);
    }

    //群投票结果
    public void loadVoteOptionUsers(Cancelable call,
                               final DialogHelper dialog,
                               String voteID,
                                        String groupID,
                                        String questionID,
                                        String optionID,
                               final ListResultListener listener) {
        // Like loadSubmittedVote, this sends the request without checking its ids.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        // group, vote, question and option are all marked as placeholders, so this request names
        // one option of one question.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String group = groupID;
            @RestfulUrlPlaceHolder
            String vote = voteID;
            @RestfulUrlPlaceHolder
            String question = questionID;
            @RestfulUrlPlaceHolder
            String option = optionID;
            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_users_for_vote_option_url";
            }
        };

        Cancelable cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.dismissLoading();
                String message = result.optString("message");
                try {
                    int code = result.optInt("code", -1);
                    if (code == 0) {
                        // A TypeToken is needed because Java erases the generic type, so Gson
                        // could not otherwise build an ArrayList of VoteUser from the "data"
                        // array.
                        ArrayList<VoteUser> users = VolleyManager.sGson.fromJson(result.optString("data"),
                                new TypeToken<ArrayList<VoteUser>>() {
                                }.getType());

                        if (TextUtils.isEmpty(message)) {
                            message = BaseApplication.getInstance().getString(R.string.main_net_success);
                        }
                        listener.onListLoaded(users);
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }

                        listener.onError(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }

            }

            @Override
            public void onError(NetworkError error) {

                dialog.dismissLoading();

                String tip = null;
                if (error instanceof NetworkServerError) {
                    tip = CommonUtil.getAppString(R.string.main_net_server_err);
                } else if (error instanceof NetworkTimeoutError) {
                    tip = CommonUtil.getAppString(R.string.main_net_timeout);
                } else {
                    tip = CommonUtil.getAppString(R.string.main_net_connect_err);
                }
                listener.onError(tip);

            }
        });

        // Registered under submitUsersTag, the same tag loadVoteUsers uses.
        dialog.showLoading(submitUsersTag, null, cancelable);
    }

    //群投票结果
    public void loadVoteUsers(Cancelable call,
                              final DialogHelper dialog,
                              String voteID,
                              String groupID,
                              final ListResultListener listener) {
        // Same flow as loadVoteOptionUsers but without question and option ids, so only the group
        // and vote reach the request.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String group = groupID;
            @RestfulUrlPlaceHolder
            String vote = voteID;
            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_users_vote_url";
            }
        };

        Cancelable cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.dismissLoading();
                String message = result.optString("message");
                try {
                    int code = result.optInt("code", -1);
                    if (code == 0) {
                        // Same TypeToken parse as for the per-option voters; an empty or missing
                        // "data" gives Gson a "" string and thus a null list for the listener.
                        ArrayList<VoteUser> users = VolleyManager.sGson.fromJson(result.optString("data"),
                                new TypeToken<ArrayList<VoteUser>>() {
                                }.getType());

                        if (TextUtils.isEmpty(message)) {
                            message = BaseApplication.getInstance().getString(R.string.main_net_success);
                        }
                        listener.onListLoaded(users);
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }

                        listener.onError(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }

            }

            @Override
            public void onError(NetworkError error) {

                dialog.dismissLoading();

                String tip = null;
                if (error instanceof NetworkServerError) {
                    tip = CommonUtil.getAppString(R.string.main_net_server_err);
                } else if (error instanceof NetworkTimeoutError) {
                    tip = CommonUtil.getAppString(R.string.main_net_timeout);
                } else {
                    tip = CommonUtil.getAppString(R.string.main_net_connect_err);
                }
                listener.onError(tip);

            }
        });

        // Shares its dialog tag with loadVoteOptionUsers.
        dialog.showLoading(submitUsersTag, null, cancelable);
    }


    //创建群投票
    public void createVote(final GroupVote vote,
                           User u,
                               final DialogHelper dialog,
                               Cancelable call,
                               final ListResultListener listener) {
        // The previous call is cancelled even when the checks below then return, so invalid input
        // still stops the older request, sends nothing and calls no listener.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        // A user with both uid and group, and a non-null vote, are required; otherwise the method
        // returns with no callback.
        if (u == null || TextUtils.isEmpty(u.getUid()) ||
                TextUtils.isEmpty(u.getGroup()) ||
                vote == null) return;

        // GroupVote.setGroupVoteObject builds the request body; when it returns null the method
        // stops here, again without a callback.
        final JSONObject postData = GroupVote.setGroupVoteObject(vote);

        if (postData == null) return;

        // A JSON-body entity: group and uid are URL placeholders, and the jsonObject field holds
        // the body built above.
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            @RestfulUrlPlaceHolder
            String group = u.getGroup();
            @RestfulUrlPlaceHolder
            String user = u.getUid();
            JSONObject jsonObject = postData;

            @Override
            public String host() {
                return "create_group_vote_url";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };

        // Unlike the load methods, this callback has no try/catch and no fallback text, so on
        // failure the listener may receive the server message as "" when the reply has none.
        Cancelable cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.dismissLoading();
                String message = result.optString("message");
                int code = result.optInt("code", -1);
                if (code == 0) {
                    // Success carries no data, so onListLoaded(null) acts only as a completion
                    // signal.
                    listener.onListLoaded(null);
                } else {
                    listener.onError(message);
                }

            }

            @Override
            public void onError(NetworkError error) {

                dialog.dismissLoading();

                // A null error ends the request silently: the dialog is dismissed but the listener
                // hears nothing.
                if (error != null) {
                    String tip = null;
                    if (error instanceof NetworkServerError) {
                        tip = CommonUtil.getAppString(R.string.main_net_server_err);
                    } else if (error instanceof NetworkTimeoutError) {
                        tip = CommonUtil.getAppString(R.string.main_net_timeout);
                    } else {
                        tip = CommonUtil.getAppString(R.string.main_net_connect_err);
                    }
                    listener.onError(tip);
                }
            }
        });

        // Uses createTag.
        dialog.showLoading(createTag, null, cancelable);
    }

    //提交群投票
    public void submitVote(final GroupVote vote,
                           User u,
                           final DialogHelper dialog,
                           Cancelable call,
                           final ListResultListener listener) {
        // Same order as createVote: cancel first, then validate, so a rejected call still cancels
        // the earlier request.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        if (u == null || TextUtils.isEmpty(u.getUid()) ||
                TextUtils.isEmpty(u.getGroup()) ||
                vote == null) return;

        // The body comes from GroupVote.setSubmitGroupVoteObject, which encodes the user's answers
        // and not the vote definition; a null result stops the submit silently.
        final JSONObject postData = GroupVote.setSubmitGroupVoteObject(vote);

        if (postData == null) return;

        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            @RestfulUrlPlaceHolder
            String group = u.getGroup();
            @RestfulUrlPlaceHolder
            String user = u.getUid();
            JSONObject jsonObject = postData;

            @Override
            public String host() {
                return "submit_vote_url";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };

        Cancelable cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.dismissLoading();
                String message = result.optString("message");
                int code = result.optInt("code", -1);
                if (code == 0) {
                    listener.onListLoaded(null);
                } else {
                    listener.onError(message);
                }

            }

            @Override
            public void onError(NetworkError error) {

                dialog.dismissLoading();

                if (error != null) {
                    String tip = null;
                    if (error instanceof NetworkServerError) {
                        tip = CommonUtil.getAppString(R.string.main_net_server_err);
                    } else if (error instanceof NetworkTimeoutError) {
                        tip = CommonUtil.getAppString(R.string.main_net_timeout);
                    } else {
                        tip = CommonUtil.getAppString(R.string.main_net_connect_err);
                    }
                    listener.onError(tip);
                }
            }
        });
        // Uses createSubmitTag, separate from createTag, so the create and submit dialogs are
        // tracked apart.
        dialog.showLoading(createSubmitTag, null, cancelable);
    }

    /**
     * 删除投票
     */
    public void deleteVote(final GroupVote vote, User u,
                           final DialogHelper dialog,
                           Cancelable call,
                           final StringActionListener stringListener) {
        // The same cancel-then-validate order as createVote and submitVote.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        // Returns without notifying stringListener when user or vote is missing.
        if (u == null ||
                TextUtils.isEmpty(u.getUid()) ||
                TextUtils.isEmpty(u.getGroup()) ||
                vote == null) {
            return;
        }

        JSONObject postData = null;

        try {
            postData = new JSONObject();
            // The body holds only the vote's id under "id"; a JSONException is printed and the
            // method carries on with the object as it stands.
            postData.put("id", vote.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (postData == null) return;

        // postData is reassigned above, so it is not effectively final; this final copy is what
        // lets the anonymous entity capture it.
        final JSONObject finalPostData = postData;
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            @RestfulUrlPlaceHolder
            String group = u.getGroup();
            @RestfulUrlPlaceHolder
            String user = u.getUid();
            JSONObject jsonObject = finalPostData;

            @Override
            public String host() {
                return "remove_group_vote_url";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };

        // Replies map to StringActionListener: onAccept for code 0, onReject for anything else or
        // for a transport error.
        Cancelable cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.dismissLoading();
                String message = result.optString("message");
                int code = result.optInt("code", -1);
                if (code == 0) {
                    // Fallback texts here are the delete success and failure strings, not the
                    // generic network strings used elsewhere.
                    if (TextUtils.isEmpty(message)) {
                        message = CommonUtil.getAppString(R.string.main_del_success);
                    }
                    stringListener.onAccept(message);
                } else {
                    if (TextUtils.isEmpty(message)) {
                        message = CommonUtil.getAppString(R.string.main_del_fail);
                    }

                    stringListener.onReject(message);
                }
            }

            @Override
            public void onError(NetworkError error) {
                dialog.dismissLoading();
                String tip = "";
                // As in createVote, a null error produces no onReject, only the dismissed dialog.
                if (error != null) {
                    if (error instanceof NetworkServerError) {
                        tip = CommonUtil.getAppString(R.string.main_net_server_err);
                    } else if (error instanceof NetworkTimeoutError) {
                        tip = CommonUtil.getAppString(R.string.main_net_timeout);
                    } else {
                        tip = CommonUtil.getAppString(R.string.main_net_connect_err);
                    }

                    stringListener.onReject(tip);
                }
            }
        });

        // Registered under deleteTag.
        dialog.showLoading(deleteTag, null, cancelable);
    }

    //删除群组活动
    public void deleteEvent(String uid,
                           String activityID,
                           Cancelable call,
                           final DialogHelper dialog,
                           final StringActionListener stringListener) {
        // Here validation comes before cancelling, so empty ids leave the caller's previous
        // request running; contrast createVote, submitVote and deleteVote.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(activityID)) return;
        // id and user have no placeholder annotation, unlike the other entities, which mark their
        // identifying fields as placeholders.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            String id = activityID;
            String user = uid;


            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "del_group_event_url";
            }
        };
        // The cancel sits after the entity is built but still before connect, so the older request
        // is stopped before this one is sent.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        Cancelable cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.dismissLoading();
                String message = result.optString("message");

                int code = result.optInt("code", -1);
                if (code == 0) {
                    if (TextUtils.isEmpty(message)) {
                        message = CommonUtil.getAppString(R.string.main_net_success);
                    }
                    stringListener.onAccept(message);
                } else {
                    if (TextUtils.isEmpty(message)) {
                        message = CommonUtil.getAppString(R.string.main_net_fail);
                    }

                    stringListener.onReject(message);
                }

            }

            @Override
            public void onError(NetworkError error) {
                dialog.dismissLoading();

                String tip = null;
                if (error instanceof NetworkServerError) {
                    tip = CommonUtil.getAppString(R.string.main_net_server_err);
                } else if (error instanceof NetworkTimeoutError) {
                    tip = CommonUtil.getAppString(R.string.main_net_timeout);
                } else {
                    tip = CommonUtil.getAppString(R.string.main_net_connect_err);
                }
                stringListener.onReject(tip);
            }
        });

        // Uses loadingTag, the only operation that does.
        dialog.showLoading(loadingTag, null, cancelable);
    }
}
