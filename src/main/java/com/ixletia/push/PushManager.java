/*
 * Links the app's user to the Umeng push SDK and a backend. init configures the SDK. register tags
 * the device by the user's company, group, title and population type, sets the user id as an
 * alias, and uploads the registration id with the same tags. unregister removes those tags and the
 * alias, then asks the backend to clear the token. handleMessage turns a clicked push's custom
 * JSON into navigation. While disabled is true, every method returns at once; register also does
 * nothing until the SDK reports a non-empty registration id.
 */
package com.ixletia.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.deeplink.SchemeRouter;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.google.gson.Gson;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.LogUtils2;

public class PushManager {

    /**
     * When true, every method here returns immediately without touching the SDK or the network.
     */
    static boolean disabled;

    public static boolean insideApp;

    /**
     * Passes the app key, a fixed channel string, the phone device type and the message secret to
     * UMConfigure.
     */
    public static void init(Context context, String msgSecret, String appKey) {
        if (disabled) {
            return;
        }
        UMConfigure.init(context, appKey, "应用宝",
                UMConfigure.DEVICE_TYPE_PHONE /*设备类型，UMConfigure.DEVICE_TYPE_PHONE为手机*/,
                msgSecret);



    }

    public static void register(Context context, User user) {
        if (disabled) {
            return;
        }
        // Without a registration id the device cannot be addressed, so no tags, alias or backend
        // upload are attempted.
        String deviceToken = PushAgent.getInstance(context).getRegistrationId();
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }
        List<String> tags = new ArrayList<>();
        // With a null user no tags or alias are set. uploadRegistrationId also returns early for a
        // null user, so the whole call does nothing.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getCompany())) {
                Log.d("onMessage company_", "company_" + user.getCompany());

                // Each tag is added in its own call with its own callback. The callbacks only log
                // the outcome, so one failed tag does not stop the next.
                PushAgent.getInstance(context).getTagManager().addTags(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, ITagManager.Result result) {
                        Log.d("onMessage company_", "" + isSuccess);
                    }
                }, "company_" + user.getCompany());
            }
            // The group tag is added without an emptiness check, unlike the other three tags.
            PushAgent.getInstance(context).getTagManager().addTags(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                    Log.d("onMessage group_", isSuccess + result.msg);
                }
            }, "group_" + user.getGroup());//默认用户标签
            // Title and population-type tags are scoped by company. For example, company "c1" and
            // title id "t7" give "title_c1_t7".
            if (!TextUtils.isEmpty(user.getTitleId())) {
                PushAgent.getInstance(context).getTagManager().addTags(new TagManager.TCallBack() {

                    @Override
                    public void onMessage(boolean isSuccess, ITagManager.Result result) {
                        Log.d("onMessage title_", isSuccess + result.msg);
                    }
                }, TextUtils.isEmpty(user.getTitleId()) ? "" : "title_" + user.getCompany() + "_" + user.getTitleId());//动态职称（职务）标签
            }
            if (!TextUtils.isEmpty(user.getPopulationTypeId())) {
                PushAgent.getInstance(context).getTagManager().addTags(new TagManager.TCallBack() {

                    @Override
                    public void onMessage(boolean isSuccess, ITagManager.Result result) {
                        Log.d("onMessage potype_", isSuccess + "");
                    }
                }, TextUtils.isEmpty(user.getPopulationTypeId()) ? "" : "populationtype_" + user.getCompany() + "_" + user.getPopulationTypeId());//动态人员类型标签
            }

            // Registers the user id as an alias under a fixed alias type. The callback result is
            // not used.
            PushAgent.getInstance(context).setAlias(user.getUid(), "用户ID", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {

                }
            });
        }
        //同步token

        uploadRegistrationId(context, deviceToken, user);
    }

    public static void unregister(Context context, User user) {
        if (disabled) {
            return;
        }
        // A null user ends the call before the token is cleared, because clearing needs the user
        // id.
        if (user == null) {
            return;
        }
        // Tags and alias are removed only when company is non-null. The registration id is cleared
        // below either way.
        if (user.getCompany() != null) {
            // The try keeps an exception from tag or alias removal from skipping the
            // registration-id clear that follows.
            try {
                if (!TextUtils.isEmpty(user.getCompany())) {
                    Log.d("onMessage company_", "company_" + user.getCompany());

                    PushAgent.getInstance(context).getTagManager().deleteTags(new TagManager.TCallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, ITagManager.Result result) {
                            Log.d("onMessage company_", "" + isSuccess);
                        }
                    }, "company_" + user.getCompany());
                }
                // Builds each tag string exactly as register does, so the two methods must stay in
                // step or stale tags remain on the device.
                PushAgent.getInstance(context).getTagManager().deleteTags(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, ITagManager.Result result) {
                        Log.d("onMessage group_", isSuccess + result.msg);
                    }
                }, "group_" + user.getGroup());//默认用户标签
                if (!TextUtils.isEmpty(user.getTitleId())) {
                    PushAgent.getInstance(context).getTagManager().deleteTags(new TagManager.TCallBack() {

                        @Override
                        public void onMessage(boolean isSuccess, ITagManager.Result result) {
                            Log.d("onMessage title_", isSuccess + result.msg);
                        }
                    }, TextUtils.isEmpty(user.getTitleId()) ? "" : "title_" + user.getCompany() + "_" + user.getTitleId());//动态职称（职务）标签
                }
                if (!TextUtils.isEmpty(user.getPopulationTypeId())) {
                    PushAgent.getInstance(context).getTagManager().deleteTags(new TagManager.TCallBack() {

                        @Override
                        public void onMessage(boolean isSuccess, ITagManager.Result result) {
                            Log.d("onMessage potype_", isSuccess + "");
                        }
                    }, TextUtils.isEmpty(user.getPopulationTypeId()) ? "" : "populationtype_" + user.getCompany() + "_" + user.getPopulationTypeId());//动态人员类型标签
                }

                // Removes the alias set in register, using the same user id and alias type.
                PushAgent.getInstance(context).deleteAlias(user.getUid(), "用户ID", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //清除token
        String deviceToken = PushAgent.getInstance(context).getRegistrationId();

        // Passes the SDK's current registration id. clearRegistrationId sends nothing if that id
        // or the uid is empty.
        clearRegistrationId(context, deviceToken, user.getUid());

    }

    /**
     * data is a push's custom JSON, read for a "type" and an optional "data" string. The outer
     * catch means no exception from parsing or starting the activity reaches the caller.
     */
    public static void handleMessage(Context context, String data) {
        if (disabled) {
            return;
        }
        try {
            if (insideApp) {
                LogUtils2.log("push", "inside app");
                try {
                    // A malformed payload is only printed here, and no routing happens.
                    JSONObject o_cust = new JSONObject(data);
                    String type = o_cust.optString("type", "");
                    String schemeData = o_cust.optString("data");
                    //跳转
                    SchemeRouter.routeTarget(context, type, schemeData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                StringBuilder schemeUrls = new StringBuilder();
                schemeUrls.append("ixletia");
                schemeUrls.append("://");
                schemeUrls.append("action");
                schemeUrls.append("?");
                try {
                    JSONObject o_cust = new JSONObject(data);
                    String type = o_cust.optString("type", "");
                    String schemeData = o_cust.optString("data");
                    schemeUrls.append("target");
                    schemeUrls.append("=");
                    schemeUrls.append(type);
                    if (!TextUtils.isEmpty(schemeData)) {
                        // data is percent-encoded so its own '&' or '=' cannot split the query;
                        // type is appended as is.
                        String encodedQuery = Uri.encode(schemeData);
                        schemeUrls.append("&");
                        schemeUrls.append("data");
                        schemeUrls.append("=");
                        schemeUrls.append(encodedQuery);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Uri url = Uri.parse(schemeUrls.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // Limits resolution of the intent to components of this app's own package.
                intent.setPackage(context.getPackageName());
                // context need not be an Activity, and starting an activity from a non-Activity
                // context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the registration id with the user's id, phone and tag list as a JSON POST through the
     * shared Network instance.
     */
    private static void uploadRegistrationId(Context context, String deviceToken, final User user) {
        if (disabled) {
            return;
        }
        // register has already checked the token, but it can pass a null user, which stops the
        // upload here.
        if (user == null || TextUtils.isEmpty(deviceToken)) {
            return;
        }
        // Creates the shared Network on demand, loading the URL configuration first, so the upload
        // can run even if nothing has set Network up yet.
        if (Network.getInstance() == null) {
            UrlConfiguration.loadUrlConfiguration(context.getApplicationContext());
            Network.newInstance(context.getApplicationContext());
        }

        final JSONObject json = new JSONObject();
        try {

            // Mirrors register's tags but skips any that are empty, group included. For example,
            // company "c1", group "g2" and title "t7" with no population type give
            // ["company_c1","group_g2","title_c1_t7"].
            List<String> tags = new ArrayList<>();
            if (!TextUtils.isEmpty(user.getCompany())) {
                tags.add("company_" + user.getCompany());
            }
            if (!TextUtils.isEmpty(user.getGroup())) {
                tags.add("group_" + user.getGroup());
            }
            if (!TextUtils.isEmpty(user.getTitleId())) {
                tags.add("title_" + user.getCompany() + "_" + user.getTitleId());
            }
            if (!TextUtils.isEmpty(user.getPopulationTypeId())) {
                tags.add("populationtype_" + user.getCompany() + "_" + user.getPopulationTypeId());
            }

            if (!TextUtils.isEmpty(deviceToken)) {
                json.put("deviceId", deviceToken);
            }

            // Optional fields are left out rather than sent as empty values.
            if (!TextUtils.isEmpty(user.getUid())) {
                json.put("userId", user.getUid());
            }
            if (!TextUtils.isEmpty(user.getPhone())) {
                json.put("phone", user.getPhone());
            }
            // platForm and osVersion are fixed strings, not read from the device.
            json.put("platForm", "20");
            json.put("osVersion", "Android_4.3.0.20200917");
            Gson gson = new Gson();
            // tagJson holds the list serialised by Gson as a JSON array string, not as a nested
            // array.
            json.put("tagJson", gson.toJson(tags));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("push", json.toString());

        // Anonymous entity that keeps the built JSON in its object field, names its target by the
        // host() key and is sent as a JSON object by POST. Its headers come from
        // UrlDeclaredJsonEntity.
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

            JSONObject object = json;

            @Override
            public String host() {
                return "upload_push_reg_id_url2";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }

            @Override
            protected int method() {
                return HttpMethod.POST;
            }
        };
        // Only a successful response is logged; onError is empty, and the outcome never reaches
        // register.
        Network.getInstance().connect(entity, new NetworkListener.StringListener() {
            @Override
            public void onError(NetworkError e) {

            }

            @Override
            public void onSuccess(String json) {
                LogUtils2.log("push", "upload res=" + json);
            }
        });
    }

    /**
     * Asks the backend to drop the pairing of uid and deviceToken, and sends nothing when either
     * is empty.
     */
    private static void clearRegistrationId(Context context, String deviceToken, String uid) {
        if (disabled) {
            return;
        }
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(deviceToken)) {
            // Same on-demand Network setup as uploadRegistrationId.
            if (Network.getInstance() == null) {
                UrlConfiguration.loadUrlConfiguration(context.getApplicationContext());
                Network.newInstance(context.getApplicationContext());

            }

            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", uid);
                jsonObject.put("deviceId", deviceToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same POST JSON entity shape as the upload, with a different host() key, carrying
            // only userId and deviceId.
            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                JSONObject object = jsonObject;

                @Override
                public String host() {
                    return "clear_push_reg_id_url3";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                @Override
                protected int method() {
                    return HttpMethod.POST;
                }
            };
            Network.getInstance().connect(entity, new NetworkListener.StringListener() {
                @Override
                public void onError(NetworkError e) {

                }

                @Override
                public void onSuccess(String json) {
                    LogUtils2.log("push", "clear upload res=" + json);
                }
            });
        }
    }
}
