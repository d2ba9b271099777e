/*
 * Holds three abstract request classes for party groups: loading a group's party groups or their
 * members, fetching one party group, and submitting a ranking order. Each keeps its latest
 * Cancelable in a protected field and cancels the previous one before starting another, so one
 * instance has at most one live request. Each reports its outcome through a single abstract
 * callback that subclasses implement. Replies with code 0 are parsed with VolleyManager's Gson;
 * other codes, parse exceptions and network errors pass a message together with null data or a
 * false flag.
 */
package com.ixletia.ui.view.dataRequest;

import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.PartyGroup;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CommonUtil;

public interface PartyRequests {

    public static abstract class PartyGroupsRequest {
        protected final String groupTag = "http_tag_party_group";
        protected final String allGroupsTag = "http_tag_party_group_all";
        protected Network.Cancelable request;
        /**
         * Read inside host() rather than copied into the entity, so it takes the value it has when
         * host() runs; set it before calling loadPartyGroups.
         */
        boolean loadMembers = false;

        public PartyGroupsRequest() {
        }

        public void setLoadMembers(boolean loadMembers) {
            this.loadMembers = loadMembers;
        }

        public void loadPartyGroups(final String groupId) {
            // An empty id returns at once and does not cancel a request that is already running.
            if (TextUtils.isEmpty(groupId))
                return;
            if (this.request != null && !this.request.isCanceled())
                this.request.cancel();
            UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String id = groupId;

                @Override
                public String host() {
                    if (loadMembers) {
                        return "load_party_group_members";
                    }
                    return "get_all_party_group_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }
            };
            // Stored in the field so the next call on this instance cancels it.
            request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    int code = -1;
                    String msg = json.optString("message");
                    try {
                        code = json.optInt("code", -1);
                        if (code == 0) {
                            ArrayList<PartyGroup> data = VolleyManager.sGson.fromJson(json.optString("data"),
                                    new TypeToken<List<PartyGroup>>() {
                                    }.getType());
                            // On code 0 the message is passed as null, so a null msg marks success
                            // here, although data itself is null if "data" was absent.
                            onPartyGroupsResult(data, null);
                        } else {
                            // No fallback text is used here, so a server reply without a message
                            // passes "".
                            onPartyGroupsResult(null, msg);
                        }
                    } catch (Exception e) {
                        // The exception message can be null, which gives the callback null data
                        // and null msg.
                        onPartyGroupsResult(null, e.getMessage());
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    String msg = null;
                    if (error instanceof NetworkServerError) {
                        msg = CommonUtil.getAppString(R.string.main_net_server_err);
                    } else if (error instanceof NetworkTimeoutError) {
                        msg = CommonUtil.getAppString(R.string.main_net_timeout);
                    } else {
                        msg = CommonUtil.getAppString(R.string.main_net_connect_err);
                    }
                    onPartyGroupsResult(null, msg);
                }
            });

        }

        /**
         * Receives the parsed list with a null message, or null data with a reason.
         */
        protected abstract void onPartyGroupsResult(ArrayList<PartyGroup> data, String msg);
    }

    public static abstract class PartyGroupRequest {
        protected final String tag = "http_tag_party_group_single";
        protected Network.Cancelable request;

        public PartyGroupRequest() {
        }

        /**
         * Follows the same empty-id check and cancel-then-replace order as loadPartyGroups, with
         * the id in the partygroupId placeholder.
         */
        public void fetchPartyGroup(final String groupId) {
            if (TextUtils.isEmpty(groupId))
                return;
            if (this.request != null && !this.request.isCanceled())
                this.request.cancel();
            UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String partygroupId = groupId;

                @Override
                public String host() {
                    return "get_party_group_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }
            };
            request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    int code = -1;
                    String msg = json.optString("message");
                    try {
                        code = json.optInt("code", -1);
                        if (code == 0) {
                            PartyGroup data = VolleyManager.sGson.fromJson(json.optString("data"),
                                    PartyGroup.class);
                            // Unlike the list request, the server message is passed on success
                            // too, so msg does not signal success here; test data instead.
                            onPartyGroupResult(data, msg);
                        } else {
                            onPartyGroupResult(null, msg);
                        }
                    } catch (Exception e) {
                        onPartyGroupResult(null, e.getMessage());
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    String msg = null;
                    if (error instanceof NetworkServerError) {
                        msg = CommonUtil.getAppString(R.string.main_net_server_err);
                    } else if (error instanceof NetworkTimeoutError) {
                        msg = CommonUtil.getAppString(R.string.main_net_timeout);
                    } else {
                        msg = CommonUtil.getAppString(R.string.main_net_connect_err);
                    }
                    onPartyGroupResult(null, msg);
                }
            });
        }

        /**
         * Receives the parsed group with the server message, or null with a reason.
         */
        protected abstract void onPartyGroupResult(PartyGroup data, String msg);
    }

    public static abstract class RankRequest {
        protected final String tag = "http_tag_party_rank";
        protected Network.Cancelable request;

        public RankRequest() {
        }

        public void submitRank(ArrayList<PartyGroup> data, final User u) {
            // Cancelling happens before validation, so even a rejected call stops a submission
            // that is still in flight.
            if (request != null && !request.isCanceled())
                request.cancel();
            if (data == null || u == null || TextUtils.isEmpty(u.getUid()) || TextUtils.isEmpty(u.getGroup()))
                return;

            try {
                final JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();

                // The ids go into the array in list order, so a list whose groups have ids 7 and 3
                // sends [7,3]. An empty list sends an empty array.
                if (data != null && data.size() > 0) {
                    for (PartyGroup pg : data) {
                        array.put(pg.getId());
                    }
                }
                json.put("partyGroups", array);
                json.put("group", u.getGroup());

                // Sent as a POST with a JSON body; the group and uid fill the URL placeholders and
                // the group also appears in the body.
                UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
                    @RestfulUrlPlaceHolder
                    String group = u.getGroup();
                    @RestfulUrlPlaceHolder
                    String user = u.getUid();
                    JSONObject jsonObject = json;

                    @Override
                    public String host() {
                        return "set_party_group_rank_url";
                    }

                    @Override
                    protected int method() {
                        return HttpMethod.POST;
                    }

                    @Override
                    public boolean isJsonObject() {
                        return true;
                    }
                };

                request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        int code = -1;
                        String msg = json.optString("message");
                        try {
                            code = json.optInt("code", -1);
                            if (code == 0) {
                                // Both outcomes fall back to resource strings when the server
                                // sends no message.
                                if (TextUtils.isEmpty(msg)) {
                                    msg = CommonUtil.getAppString(R.string.main_net_success);
                                }
                                onRankResult(true, msg);
                            } else {
                                if (TextUtils.isEmpty(msg)) {
                                    msg = CommonUtil.getAppString(R.string.main_net_fail);
                                }
                                onRankResult(false, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onRankResult(false, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        String msg = null;
                        if (error instanceof NetworkServerError) {
                            msg = CommonUtil.getAppString(R.string.main_net_server_err);
                        } else if (error instanceof NetworkTimeoutError) {
                            msg = CommonUtil.getAppString(R.string.main_net_timeout);
                        } else {
                            msg = CommonUtil.getAppString(R.string.main_net_connect_err);
                        }
                        onRankResult(false, msg);
                    }
                });
            } catch (Exception e) {
                // A failure while building the body is only printed; onRankResult is not called,
                // and the field still holds the earlier, now cancelled request.
                e.printStackTrace();
            }

        }

        /**
         * Receives true with a message on code 0, otherwise false with the reason.
         */
        protected abstract void onRankResult(boolean isSuccess, String msg);
    }
}
