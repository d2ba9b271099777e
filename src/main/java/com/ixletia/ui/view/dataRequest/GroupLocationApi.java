/*
 * Sends JSON requests for listing, adding and removing locations of a group, and reports each
 * outcome through a callback listener. Each public method follows the same path: it cancels the
 * caller's pending request, validates its ids, builds a JSON body, wraps it in an anonymous
 * UrlDeclaredJsonEntity whose host() names the endpoint key, and starts the request through the
 * Network singleton. It then shows the loading dialog with the new cancel handle. When the
 * response arrives, the callback dismisses the dialog and maps the server code, or the kind of
 * network failure, to a listener call.
 */
package com.ixletia.ui.view.dataRequest;

import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.GroupLocation;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.StringActionListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;

public class GroupLocationApi {

    /**
     * Tags passed as the first argument to DialogHelper.showLoading, one per request kind; the add
     * and remove tags are used by the methods that share their names.
     */
    final String listTag = "http_group_location_all";
    final String deleteTag = "http_group_location_del";
    final String addTag = "http_group_location_add";

    /**
     * Fetches a group's locations filtered by keyWord and delivers the parsed list through
     * onListLoaded, or a message through onError.
     */
    public void fetchLocations(final String groupId, String keyWord, final DialogHelper progressDialog, Network.Cancelable cancelable, final ListResultListener listener) {
        // Any still-running request from the handle the caller passed in is stopped before a new
        // one starts, so two list requests don't overlap.
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }

        // An empty or null group id returns here with no request, no dialog and no listener call.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("group", groupId);
            jsonObject.put("keyWord", keyWord);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        }

        // The body is copied into a final local so the anonymous entity below can capture it as
        // its field initializer.
        final JSONObject finalPostData = jsonObject;
        UrlDeclaredJsonEntity jsonEntity = new UrlDeclaredJsonEntity() {
            @Override
            public String host() {
                return "get_locations_url";
            }

            // request body, picked up by the entity base class
            JSONObject jsonObject = finalPostData;

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };
        cancelable = Network.getInstance().<JSONObject>connect(jsonEntity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject responseData) {
                progressDialog.dismissLoading();
                String message = responseData.optString("message");
                // A missing "code" defaults to -1, so only an explicit 0 counts as success.
                int code = responseData.optInt("code", -1);
                if (code == 0) {
                    // For a reply such as {"code":0,"data":[...]}, optString turns the array back
                    // into JSON text, and Gson parses it into GroupLocation objects. If "data" is
                    // absent, optString gives "", which Gson turns into null rather than an empty
                    // list.
                    ArrayList<GroupLocation> infos = VolleyManager.sGson.fromJson(responseData.optString("data"), new TypeToken<ArrayList<GroupLocation>>() {
                    }.getType());
                    listener.onListLoaded(infos);
                } else {
                    // The server's message is preferred; the generic failure string is used only
                    // when the message is empty.
                    if (TextUtils.isEmpty(message)) {
                        message = CommonUtil.getAppString(R.string.main_net_fail);
                    }
                    listener.onError(message);
                }
            }

            @Override
            public void onError(NetworkError networkError) {
                progressDialog.dismissLoading();
                // The failure type picks the message: a server error, a timeout, or any other
                // error as a connection error. A null error dismisses the dialog but calls no
                // listener method.
                if (networkError != null) {
                    if (networkError instanceof NetworkServerError) {
                        listener.onError(CommonUtil.getAppString(R.string.main_net_server_err));
                    } else if (networkError instanceof NetworkTimeoutError) {
                        listener.onError(CommonUtil.getAppString(R.string.main_net_timeout));
                    } else {
                        listener.onError(CommonUtil.getAppString(R.string.main_net_connect_err));
                    }
                }
            }
        });
        // showLoading runs after connect so the dialog receives the handle of the request just
        // started.
        progressDialog.showLoading(listTag, null, cancelable);
    }

    /**
     * Adds a named location for a user to a group; success goes to onAccept and every failure goes
     * to onReject.
     */
    public void addLocation(final String groupId, final String userId, final String name, final DialogHelper progressDialog, Network.Cancelable cancelable, final StringActionListener listener) {
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }

        // All three values must be non-empty; otherwise the method returns without a request or a
        // callback.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(name)) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("group", groupId);
            jsonObject.put("user", userId);
            jsonObject.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        }

        final JSONObject finalPostData = jsonObject;
        UrlDeclaredJsonEntity jsonEntity = new UrlDeclaredJsonEntity() {
            @Override
            public String host() {
                return "add_location_url";
            }

            // request body, picked up by the entity base class
            JSONObject jsonObject = finalPostData;

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };
        cancelable = Network.getInstance().<JSONObject>connect(jsonEntity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject responseData) {
                progressDialog.dismissLoading();
                String message = responseData.optString("message");
                int code = responseData.optInt("code", -1);
                // A code of 0 with no message falls back to the generic success string, so
                // onAccept always receives text.
                if (code == 0) {
                    if (TextUtils.isEmpty(message)) {
                        message = CommonUtil.getAppString(R.string.main_net_success);
                    }
                    listener.onAccept(message);
                } else {
                    if (TextUtils.isEmpty(message)) {
                        message = CommonUtil.getAppString(R.string.main_net_fail);
                    }
                    listener.onReject(message);
                }
            }

            // Network failures take the same three-way mapping as the list request, but are
            // reported through onReject.
            @Override
            public void onError(NetworkError networkError) {
                progressDialog.dismissLoading();
                if (networkError != null) {
                    if (networkError instanceof NetworkServerError) {
                        listener.onReject(CommonUtil.getAppString(R.string.main_net_server_err));
                    } else if (networkError instanceof NetworkTimeoutError) {
                        listener.onReject(CommonUtil.getAppString(R.string.main_net_timeout));
                    } else {
                        listener.onReject(CommonUtil.getAppString(R.string.main_net_connect_err));
                    }
                }
            }
        });
        // The dialog is registered under addTag with the new request's handle.
        progressDialog.showLoading(addTag, null, cancelable);
    }

    /**
     * Deletes one location, identified by id, from a group, using the same accept/reject reporting
     * as addLocation.
     */
    public void removeLocation(final String groupId, final String id, final DialogHelper progressDialog,
                               Network.Cancelable cancelable, final StringActionListener listener) {
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }

        // Both ids must be non-empty; otherwise nothing is sent and the listener is not called.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(id)) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("group", groupId);
            // The location id is sent under the key "id" next to the group, so the server can
            // match the entry within that group.
            jsonObject.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        }

        final JSONObject finalPostData = jsonObject;
        UrlDeclaredJsonEntity jsonEntity = new UrlDeclaredJsonEntity() {
            @Override
            public String host() {
                return "remove_location_url";
            }

            // request body, picked up by the entity base class
            JSONObject jsonObject = finalPostData;

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };
        // Replies use the same code/message contract as the other two requests, and only code 0
        // leads to onAccept.
        cancelable = Network.getInstance().<JSONObject>connect(jsonEntity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject responseData) {
                progressDialog.dismissLoading();
                String message = responseData.optString("message");
                int code = responseData.optInt("code", -1);
                if (code == 0) {
                    if (TextUtils.isEmpty(message)) {
                        message = CommonUtil.getAppString(R.string.main_net_success);
                    }
                    listener.onAccept(message);
                } else {
                    if (TextUtils.isEmpty(message)) {
                        message = CommonUtil.getAppString(R.string.main_net_fail);
                    }
                    listener.onReject(message);
                }
            }

            @Override
            public void onError(NetworkError networkError) {
                progressDialog.dismissLoading();
                if (networkError != null) {
                    if (networkError instanceof NetworkServerError) {
                        listener.onReject(CommonUtil.getAppString(R.string.main_net_server_err));
                    } else if (networkError instanceof NetworkTimeoutError) {
                        listener.onReject(CommonUtil.getAppString(R.string.main_net_timeout));
                    } else {
                        listener.onReject(CommonUtil.getAppString(R.string.main_net_connect_err));
                    }
                }
            }
        });
        // The delete request uses deleteTag for its loading dialog.
        progressDialog.showLoading(deleteTag, null, cancelable);
    }
}
