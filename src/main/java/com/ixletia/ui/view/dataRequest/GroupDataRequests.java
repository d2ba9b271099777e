/*
 * Starts the network requests for a group's learning experiences, its deleted experiences,
 * recommending an activity and the group's member list, and turns each JSON reply into listener
 * calls. Each public method first cancels the caller's earlier Cancelable if it is still live. It
 * then builds an anonymous URL entity whose annotated fields and host() describe the endpoint, and
 * passes it with a JSON listener to the Network singleton. Replies with code 0 are parsed with
 * VolleyManager's shared Gson; other codes and transport errors become a message from string
 * resources. The recommend and member-list calls also show a loading dialog bound to the new
 * request and dismiss it in both callbacks.
 */
package com.ixletia.ui.view.dataRequest;

import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.InterAct;
import com.ixletia.bean.LearningExperience;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.listener.GroupActivityListListener;
import com.ixletia.ui.listener.SimpleErrorListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.listener.UserListListener;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.PinyinSorter;

/**
 * Stateless helper. Callers pass in their previous Cancelable to have it cancelled, plus listeners
 * for the results, and keep the Cancelable returned: the request started, or the one passed in
 * when none is started.
 */
public class GroupDataRequests {

    public GroupDataRequests() {
    }

    /**
     * Tags passed as the first argument of DialogHelper.showLoading, one per kind of request.
     */
    final String recommendTag = "http_recommend_group";
    final String experienceTag = "http_experience_group";
    final String experienceTipsTag = "http_experience_tips_group";
    final String allPeopleTag = "http_tag_party_all_people";

    // 查询所有学习经历
    public Network.Cancelable fetchGroupExperiences(Network.Cancelable request, final GroupActivityListListener listener,
                                      final String companyName, final String groupName, final DialogHelper dialogHelper) {
        // Only the caller's earlier request is cancelled here; the request this call starts is
        // returned.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        // The fields marked as URL placeholders copy companyName and groupName when the entity is
        // built; host() names the endpoint and method() selects GET.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String company = companyName;
            @RestfulUrlPlaceHolder
            String group = groupName;

            @Override
            public String host() {
                return "get_group_experiences_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        return Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                int code = -1;
                String msg = json.optString("message");

                try {
                    // optInt yields -1 when "code" is absent or not a number, so such replies take
                    // the error branch.
                    code = json.optInt("code", -1);
                    if (code == 0) {
                        JSONArray dataArray = json.optJSONArray("data");

                        // An absent or empty data array is reported as null, not as an empty list,
                        // so listeners must handle null.
                        if (dataArray == null || dataArray.length() == 0) {
                            listener.onActivitiesLoaded((ArrayList<GroupActivity>) null);
                            return;
                        }

                        ArrayList<GroupActivity> activities = new ArrayList<>();

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject activityJson = dataArray.optJSONObject(i);
                            if (activityJson == null) {
                                continue;
                            }
                            // Only entries tagged "LE" are kept. For tags LE, X, LE the listener
                            // gets two activities, and if no entry is tagged LE it gets an empty
                            // list rather than null.
                            if (activityJson.optString("tagID").equals("LE")) {
                                GroupActivity activity = new GroupActivity();

                                // "item" and "interact" are read back as strings and parsed a
                                // second time by Gson; when a key is absent, optString gives ""
                                // and Gson returns null for empty input.
                                LearningExperience data = VolleyManager.sGson.fromJson(activityJson.optString("item"),
                                        LearningExperience.class);
                                InterAct interAct = VolleyManager.sGson.fromJson(activityJson.optString("interact"),
                                        InterAct.class);
                                activity.setTagID(activityJson.optString("tagID"));
                                activity.setTagName(activityJson.optString("tagName"));
                                activity.setTimeStr(activityJson.optString("timeStr"));
                                activity.setTimeStamp(activityJson.optLong("timeStamp"));
                                activity.setRecommended(activityJson.optBoolean("recommended"));
                                activity.setForwarded(activityJson.optBoolean("forwarded"));
                                activity.setObject(data);
                                activity.setInterAct(interAct);

                                activities.add(activity);
                            }
                        }

                        listener.onActivitiesLoaded(activities);
                        if (TextUtils.isEmpty(msg)) {
                            msg = BaseApplication.getInstance().getString(R.string.main_net_success);
                        }
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        listener.onError(msg);
                    }
                } catch (Exception e) {
                    // Any exception thrown while building the list goes to onError with the
                    // exception's message, which can be null.
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onError(NetworkError error) {
                String msg = null;
                // Transport errors map to one of three strings: server error, timeout, or a
                // connection error for everything else.
                if (error instanceof NetworkServerError) {
                    msg = CommonUtil.getAppString(R.string.main_net_server_err);
                } else if (error instanceof NetworkTimeoutError) {
                    msg = CommonUtil.getAppString(R.string.main_net_timeout);
                } else {
                    msg = CommonUtil.getAppString(R.string.main_net_connect_err);
                }

                listener.onError(msg);
            }
        });
    }

    // 查询已经删除的学习经历
    public Network.Cancelable fetchDeletedExperiences(Network.Cancelable request, final DialogHelper dialogHelper, final User u, final SimpleErrorListener listener) {
        try {
            // Without a user, group or uid, nothing is sent and the caller's request is returned
            // without being cancelled.
            if (u == null || TextUtils.isEmpty(u.getGroup()) || TextUtils.isEmpty(u.getUid())) {
                return request;
            }
            if (request != null && !request.isCanceled()) {
                request.cancel();
            }
            UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String group = u.getGroup();
                @RestfulUrlPlaceHolder
                String user = u.getUid();

                @Override
                public String host() {
                    return "get_experience_deleted_items_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }
            };

            return Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    int code = -1;
                    String msg = json.optString("message");

                    code = json.optInt("code", -1);
                    if (code == 0) {
                        JSONArray dataArray = json.optJSONArray("data");

                        // An empty result means nothing was deleted and is reported as success.
                        if (dataArray == null || dataArray.length() == 0) {
                            listener.onSuccess();
                            return;
                        }

                        // Collects the titles of deleted LE items for the error message. With
                        // titles A and B the result is "A","B", each title in double quotes.
                        String errorStr = "";
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject activityJson = dataArray.optJSONObject(i);
                            if (activityJson == null) {
                                continue;
                            }
                            if (activityJson.optString("tagID").equals("LE")) {
                                LearningExperience data = VolleyManager.sGson.fromJson(activityJson.optString("item"),
                                        LearningExperience.class);
                                // A comma goes only between titles, so the string never ends
                                // with one.
                                if (errorStr.length() > 0) {
                                    errorStr = errorStr + ",";
                                }
                                errorStr = errorStr + "\"" + data.getTitle() + "\"";
                            }
                        }

                        // Any non-empty data array ends in onError, even when no entry is tagged
                        // LE and the string is still empty.
                        listener.onError(errorStr);
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_success);
                        }
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        // 查询失败时按无已删除条目处理
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // 查询失败时按无已删除条目处理
                    listener.onSuccess();
                    if (!(error instanceof NetworkServerError)) {
                        boolean isTimeout = error instanceof NetworkTimeoutError;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the entity or connecting throws; the caller's request is then
        // returned unchanged.
        return request;
    }

    // 推荐学习经历
    public Network.Cancelable recommendActivity(Network.Cancelable request, final String tagID, final String itemID,
                                  final DialogHelper dialogHelper, final User u, final StringActionListener listener) {
        try {
            // All five inputs are required; if any is missing, no request is made and the old one
            // is neither cancelled nor replaced.
            if (u == null || TextUtils.isEmpty(u.getUid()) || TextUtils.isEmpty(u.getGroup())
                    || TextUtils.isEmpty(tagID) || TextUtils.isEmpty(itemID)) {
                return request;
            }
            if (request != null && !request.isCanceled()) {
                request.cancel();
            }
            // The body holds tagID and itemID; the entity carries it in its jsonObject field, and
            // isJsonObject() returning true marks the body as a JSON object.
            final JSONObject jsonJObject = new JSONObject();
            jsonJObject.put("tagID", tagID);
            jsonJObject.put("itemID", itemID);

            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
                @RestfulUrlPlaceHolder
                String group = u.getGroup();
                @RestfulUrlPlaceHolder
                String user = u.getUid();
                JSONObject jsonObject = jsonJObject;

                @Override
                public String host() {
                    return "recommend_activity_to_company_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }
            };

            // The new request is assigned to the parameter so that showLoading and the final
            // return both use it.
            request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    // Both callbacks dismiss the loading dialog first, so it closes whatever the
                    // outcome.
                    dialogHelper.dismissLoading();

                    int code = -1;
                    String msg = json.optString("message");

                    code = json.optInt("code", -1);
                    if (code == 0) {

                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        // A success message always reaches onAccept, using the server's text or
                        // the resource fallback.
                        listener.onAccept(msg);
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        listener.onReject(msg);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    dialogHelper.dismissLoading();

                    String msg = null;
                    if (error instanceof NetworkServerError) {
                        msg = CommonUtil.getAppString(R.string.main_net_server_err);
                    } else if (error instanceof NetworkTimeoutError) {
                        msg = CommonUtil.getAppString(R.string.main_net_timeout);
                    } else {
                        msg = CommonUtil.getAppString(R.string.main_net_connect_err);
                    }
                    listener.onReject(msg);
                }
            });

            // The dialog is shown after connect because it takes the new Cancelable as an
            // argument.
            dialogHelper.showLoading(recommendTag, null, request);
        } catch (Exception e) {
            // If put or connect throws, the method returns either the caller's request or the new
            // one, depending on how far it got.
            e.printStackTrace();
        }
        return request;
    }

    // 获取公司通讯录
    public Network.Cancelable fetchGroupUsers(final User user, Network.Cancelable request, final DialogHelper dialogHelper, final UserListListener listener) {
        // The user comes first in this signature, unlike the other methods. A null user or empty
        // group returns the caller's request untouched.
        if (user == null || TextUtils.isEmpty(user.getGroup()))
            return request;
        if (request != null && !request.isCanceled())
            request.cancel();

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String groupId = user.getGroup();

            @Override
            public String host() {
                return "get_all_group_users_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };


        request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                dialogHelper.dismissLoading();

                int code = -1;
                String msg = json.optString("message");

                try {
                    code = json.optInt("code", -1);
                    if (code == 0) {
                        // The list type comes from the TypeToken, and Gson builds an ArrayList for
                        // a List target, which the assignment relies on. The users are sorted by
                        // pinyin before the listener sees them.
                        ArrayList<User> data = VolleyManager.sGson.fromJson(json.optString("data"),
                                new TypeToken<List<User>>() {
                                }.getType());
                        // 排序
                        data = PinyinSorter.sortUsersByPinyin(data);

                        listener.onUsersLoaded(data);
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        listener.onError(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures report a generic operation-error string rather than the
                    // exception's message.
                    listener.onError(CommonUtil.getAppString(R.string.main_net_operate_exception));
                }
            }

            @Override
            public void onError(NetworkError error) {
                dialogHelper.dismissLoading();

                String msg = null;
                if (error instanceof NetworkServerError) {
                    msg = CommonUtil.getAppString(R.string.main_net_server_err);
                } else if (error instanceof NetworkTimeoutError) {
                    msg = CommonUtil.getAppString(R.string.main_net_timeout);
                } else {
                    msg = CommonUtil.getAppString(R.string.main_net_connect_err);
                }
                listener.onError(msg);
            }
        });

        // Shown under allPeopleTag with the request just started.
        dialogHelper.showLoading(allPeopleTag, null, request);
        return request;
    }


}
