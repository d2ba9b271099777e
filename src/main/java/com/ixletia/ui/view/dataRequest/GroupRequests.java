/*
 * Sends and receives group-feature requests: loading a user's party group, removing votes from a
 * meeting, creating meetings and labels, creating, editing and removing vote and meeting drafts,
 * and loading the activities kept in drafts. Each helper is an abstract class that checks its
 * inputs, builds a JSON body or a set of fields on an anonymous entity, and passes that entity to
 * the shared Network singleton. It then turns the listener's reply into one call of its own
 * abstract result method. A reply counts as a success only when its integer "code" is 0, and an
 * empty "message" is replaced by a default string resource. Transport errors are mapped to a
 * server, timeout or connection message. Each helper keeps the handle of its latest call and
 * cancels that call when a new request starts, so an instance tracks only its most recent request.
 */
package com.ixletia.ui.view.dataRequest;

import android.text.TextUtils;
import android.util.Log;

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
import com.ixletia.bean.GroupEvent;
import com.ixletia.bean.GroupVote;
import com.ixletia.bean.InterAct;
import com.ixletia.bean.LearningExperience;
import com.ixletia.bean.Meeting;
import com.ixletia.bean.PartyGroup;
import com.ixletia.remote.ServerResult;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;

import greendao.robot.User;

import utils.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Types nested in an interface are implicitly public and static, so each helper below can be
 * subclassed, even anonymously, without an enclosing instance. The interface itself declares no
 * methods, only these helpers.
 */
public interface GroupRequests {

    /**
     * Loads the party group of one user with a GET request. The subclass receives the parsed
     * group, or null, together with a message through onPartyGroupResult.
     */
    abstract class PartyGroupByUserRequest {
        /**
         * Fixed label for this request type. Like the tags of the other helpers, it is protected
         * and so visible to subclasses.
         */
        protected final String tag = "http_party_group_by_user";
        /**
         * Handle of the most recent request. It is null until the first send, replaced on every
         * send, and cancelled at the start of the next call if that request has not finished.
         */
        protected Network.Cancelable call;

        public PartyGroupByUserRequest() {

        }

        /**
         * Cancels before validating, so even a call with a missing user, uid or group stops the
         * earlier request. In that case no result callback fires at all, and the subclass hears
         * nothing for either request.
         */
        public void requestPartyGroup(final User user) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            if(user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getGroup())) {
                return;
            }

            // Field initializers of the anonymous entity run when it is constructed, so the group
            // and uid are read from the user once, here. Changes made to the user afterwards do
            // not reach this request.
            UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

                @Override
                public String host() {
                    return "get_party_group_by_user_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }

                // Both fields are marked with RestfulUrlPlaceHolder. They hold the group id and
                // uid, which were already checked non-empty above.
                @RestfulUrlPlaceHolder
                String groupId = user.getGroup();

                @RestfulUrlPlaceHolder
                String userId = user.getUid();
            };
            // The handle returned by connect is stored so that the next requestPartyGroup can
            // cancel this request.
            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(JSONObject json) {
                    // optString returns an empty string when "message" is missing, so a reply
                    // without one falls through to the default resource strings below.
                    String message = json.optString("message");
                    // A missing or non-integer code defaults to -1, which takes the failure
                    // branch. Only an explicit 0 counts as success.
                    int code = json.optInt("code", -1);
                    if(code == 0) {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        // The "data" value is read as a string, and a nested object comes back as
                        // its JSON text, which Gson then parses. When "data" is absent the string
                        // is empty and Gson yields null, so a null group can arrive together with
                        // a success message.
                        PartyGroup partyGroup = VolleyManager.sGson.fromJson(json.optString("data"), PartyGroup.class);
                        onPartyGroupResult(partyGroup, message);
                    } else {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        // On any non-zero code the group passed on is null, whatever the reply's
                        // "data" holds.
                        onPartyGroupResult(null, message);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // A null error skips every branch, so no callback is made for this request.
                    if (error != null) {
                        // Server errors are tested first and timeouts second. Every other
                        // NetworkError, whatever its class, is reported as a connection failure.
                        if (error instanceof NetworkServerError) {
                            onPartyGroupResult(null, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onPartyGroupResult(null, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onPartyGroupResult(null, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }

        /**
         * Called once for each reply or non-null error that reaches the listener. partyGroup is
         * null on every failure path, and the message comes either from the reply or from a
         * resource string.
         */
        protected abstract void onPartyGroupResult(PartyGroup partyGroup, String message);
    }

    /**
     * Asks the server to detach a list of votes from one meeting. Only success or failure is
     * reported back, not any data.
     */
    abstract class RemoveVoteRequest {
        /**
         * Fixed label for this request type.
         */
        protected final String tag = "http_group_remove_vote";
        /**
         * Handle of the latest remove request. It is cancelled at the start of the next
         * removeVotesFromMeeting call if it has not finished.
         */
        protected Network.Cancelable call;

        public RemoveVoteRequest() {

        }

        /**
         * Requires a user with a uid and a group, a meeting with an id, and a non-null vote list.
         * If any of these is missing, the method returns silently after cancelling the previous
         * call, with no callback.
         */
        public void removeVotesFromMeeting(final Meeting meeting, final ArrayList<GroupVote> votes, final User u) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            if(u == null || TextUtils.isEmpty(u.getUid()) || TextUtils.isEmpty(u.getGroup())
                    || meeting == null || TextUtils.isEmpty(meeting.getId()) || votes == null) {
                return;
            }

            // Builds a body such as {"meetingID":"m1","voteIDs":["v1","v3"]}, where the array
            // keeps the order of the list passed in.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("meetingID", meeting.getId());
                JSONArray jsonArray = new JSONArray();
                // Null votes and votes with an empty id are skipped. For example, votes [v1, null,
                // a vote with an empty id, v3] send only v1 and v3. An empty or fully skipped list
                // still sends an empty voteIDs array.
                for(int i = 0; i < votes.size(); i ++) {
                    if(votes.get(i) != null && !TextUtils.isEmpty(votes.get(i).getId())) {
                        jsonArray.put(votes.get(i).getId());
                    }
                }
                jsonObject.put("voteIDs", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(jsonObject == null) {
                return;
            }

            // Copied into a final local so the anonymous entity's field initializer can capture
            // it.
            final JSONObject postData = jsonObject;

            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @Override
                public String host() {
                    return "remove_vote_from_meeting_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                // Group and uid of the acting user, each marked as a placeholder and read once
                // when the entity is built.
                @RestfulUrlPlaceHolder
                String group = u.getGroup();

                @RestfulUrlPlaceHolder
                String user = u.getUid();

                // The entity's jsonObject field carries the body built above.
                JSONObject jsonObject = postData;
            };
            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(JSONObject json) {
                    String message = json.optString("message");
                    int code = json.optInt("code", -1);
                    // Same rule as the other helpers: only code 0 reports true, with the server's
                    // message preferred over the default success text.
                    if(code == 0) {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        onRemoveVoteResult(true, message);
                        Log.i("111111", "success");
                    } else {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onRemoveVoteResult(false, message);
                        Log.i("111111", "fail");
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    Log.i("111111", "faikl");
                    // A null error ends here without calling onRemoveVoteResult.
                    if (error != null) {
                        if (error instanceof NetworkServerError) {
                            onRemoveVoteResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onRemoveVoteResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onRemoveVoteResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }

        /**
         * Receives true only for a reply whose code is 0. Every failure path, from either the
         * reply or the transport, passes false.
         */
        protected abstract void onRemoveVoteResult(boolean isSuccessful, String message);
    }

    /**
     * Publishes meetings in two ways, createMeeting and createMeetingLabel. Both methods share one
     * call handle and one result method.
     */
    abstract class MeetingCreateRequest {
        protected final String tag = "http_group_meeting_create";
        /**
         * Shared by both create methods, so starting either one cancels a still-running request
         * from the other.
         */
        protected Network.Cancelable call;

        public MeetingCreateRequest() {

        }

        /**
         * Unlike the silent checks in several draft helpers, a missing user, uid, group or meeting
         * is reported through onMeetingResult with the no-user-info message. This means the caller
         * hears back even when nothing is sent.
         */
        public void createMeeting(final Meeting meeting, final User u) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            if(u == null || TextUtils.isEmpty(u.getUid()) || TextUtils.isEmpty(u.getGroup())
                    || meeting == null) {
                onMeetingResult(false, CommonUtil.getAppString(R.string.main_net_no_user_info));
                return;
            }

            JSONObject jsonObject = null;
            // Meeting.setGroupVoteObject turns the meeting into the request body, and a null
            // result is reported with the same no-user-info message. The meeting id is not
            // required here, whereas the edit and remove draft helpers do require it.
            jsonObject = Meeting.setGroupVoteObject(meeting);
            if(jsonObject == null) {
                onMeetingResult(false, CommonUtil.getAppString(R.string.main_net_no_user_info));
                return;
            }

            final JSONObject postData = jsonObject;

            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @Override
                public String host() {
                    return "create_activity_meeting_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                // Ids of the acting user, marked as placeholders and captured when the entity is
                // built.
                @RestfulUrlPlaceHolder
                String group = u.getGroup();

                @RestfulUrlPlaceHolder
                String user = u.getUid();

                JSONObject jsonObject = postData;
            };
            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(JSONObject json) {
                    String message = json.optString("message");
                    int code = json.optInt("code", -1);
                    // A reply with code 0 yields true, and the server's message takes precedence
                    // over the default success text.
                    if(code == 0) {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        onMeetingResult(true, message);
                    } else {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onMeetingResult(false, message);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // Null errors are dropped without a callback, so the caller may wait on a
                    // request that never reports.
                    if (error != null) {
                        if (error instanceof NetworkServerError) {
                            onMeetingResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onMeetingResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onMeetingResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }

        /**
         * 创建会议，发布标签
         */
        public void createMeetingLabel(final Meeting meeting) {
            // Cancels whatever the shared handle holds before checking input, and that may be a
            // createMeeting request that is still running.
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            // No user is needed for a label, so only the meeting itself is checked. A null meeting
            // is still reported with the no-user-info message.
            if(meeting == null) {
                onMeetingResult(false, CommonUtil.getAppString(R.string.main_net_no_user_info));
                return;
            }

            JSONObject jsonObject;
            // The label body comes from Meeting.setGroupLabelActObject rather than
            // setGroupVoteObject. A null body again yields the no-user-info failure.
            jsonObject = Meeting.setGroupLabelActObject(meeting);
            if(jsonObject == null) {
                onMeetingResult(false, CommonUtil.getAppString(R.string.main_net_no_user_info));
                return;
            }

            final JSONObject postData = jsonObject;

            // This entity declares no placeholder fields, so no user ids travel with it. Only the
            // body, the endpoint name and the missing ids distinguish it from createMeeting.
            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @Override
                public String host() {
                    return "create_activity_label_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                JSONObject jsonObject = postData;
            };
            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(JSONObject json) {
                    String message = json.optString("message");
                    int code = json.optInt("code", -1);
                    if(code == 0) {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        // Results land in onMeetingResult exactly as for createMeeting. A subclass
                        // that uses both methods therefore cannot tell from the callback alone
                        // which request answered.
                        onMeetingResult(true, message);
                    } else {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onMeetingResult(false, message);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // As in createMeeting, a null error produces no callback.
                    if (error != null) {
                        if (error instanceof NetworkServerError) {
                            onMeetingResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onMeetingResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onMeetingResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }

        /**
         * Single outcome sink for both create methods. isSuccessful is true only for code 0, and
         * every input, transport or server failure passes false.
         */
        protected abstract void onMeetingResult(boolean isSuccessful, String message);
    }

    /**
     * Sends an edited vote draft. The body comes from GroupVote.setGroupVoteObject, the same
     * builder the create-draft helper uses.
     */
    abstract class GroupVoteEditDraftRequest {
        protected final String tag = "http_group_vote_edit_draft";
        /**
         * Handle of the latest edit request, cancelled at the start of the next editGroupVoteDraft
         * call.
         */
        protected Network.Cancelable call;

        public GroupVoteEditDraftRequest() {

        }

        /**
         * A missing uid or group, a null user or vote, or a null body from the builder all end the
         * call silently with no callback. By then the previous call has already been cancelled.
         */
        public void editGroupVoteDraft(final GroupVote groupVote, final User u) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            if(u == null || TextUtils.isEmpty(u.getUid()) || TextUtils.isEmpty(u.getGroup())
                    || groupVote == null) {
                return;
            }

            JSONObject jsonObject = null;
            // The vote id is not checked here, so whatever the builder puts into the body is sent
            // as it is.
            jsonObject = GroupVote.setGroupVoteObject(groupVote);
            if(jsonObject == null) {
                return;
            }

            final JSONObject postData = jsonObject;

            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @Override
                public String host() {
                    return "edit_group_vote_draft_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                // Group and uid placeholders, both checked non-empty above and read once at
                // construction.
                @RestfulUrlPlaceHolder
                String group = u.getGroup();

                @RestfulUrlPlaceHolder
                String user = u.getUid();

                JSONObject jsonObject = postData;
            };
            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(JSONObject json) {
                    String message = json.optString("message");
                    int code = json.optInt("code", -1);
                    // Code 0 means true, any other code or a missing code means false, and the
                    // message falls back to a resource string when it is empty.
                    if(code == 0) {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        onEditGroupVoteDraftResult(true, message);
                    } else {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onEditGroupVoteDraftResult(false, message);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // A null error gives no callback.
                    if (error != null) {
                        if (error instanceof NetworkServerError) {
                            onEditGroupVoteDraftResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onEditGroupVoteDraftResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onEditGroupVoteDraftResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }

        /**
         * True only when the reply's code is 0. The message comes from the reply or from a
         * resource string.
         */
        protected abstract void onEditGroupVoteDraftResult(boolean isSuccessful, String message);
    }

    /**
     * Deletes a vote draft, identified only by its id, on behalf of the given user.
     */
    abstract class GroupVoteDelDraftRequest {
        protected final String tag = "http_group_vote_del_draft";
        protected Network.Cancelable call;

        public GroupVoteDelDraftRequest() {

        }

        /**
         * Returns silently on missing input, as the edit helper does. Only the user fields and a
         * non-null vote are checked, not the vote id.
         */
        public void removeGroupVoteDraft(final GroupVote groupVote, final User u) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            if(u == null || TextUtils.isEmpty(u.getUid()) || TextUtils.isEmpty(u.getGroup())
                    || groupVote == null) {
                return;
            }

            JSONObject jsonObject = null;
            try {
                // The body holds only the vote id, for example {"id":"v7"}. With Android's
                // JSONObject, putting a null value removes the key, so a null id would send {}.
                jsonObject = new JSONObject();
                jsonObject.put("id", groupVote.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(jsonObject == null) {
                return;
            }

            final JSONObject postData = jsonObject;

            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @Override
                public String host() {
                    return "remove_group_vote_draft_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                // Group and uid placeholders of the acting user, read when the entity is built.
                @RestfulUrlPlaceHolder
                String group = u.getGroup();

                @RestfulUrlPlaceHolder
                String user = u.getUid();

                JSONObject jsonObject = postData;
            };
            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(JSONObject json) {
                    String message = json.optString("message");
                    int code = json.optInt("code", -1);
                    // Only an explicit code of 0 reports success, and any other value reports
                    // failure with the server's or the default text.
                    if(code == 0) {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        onRemoveGroupVoteDraftResult(true, message);
                    } else {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onRemoveGroupVoteDraftResult(false, message);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // Null errors produce no callback, and the other errors map to the server,
                    // timeout or connection message in that order.
                    if (error != null) {
                        if (error instanceof NetworkServerError) {
                            onRemoveGroupVoteDraftResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onRemoveGroupVoteDraftResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onRemoveGroupVoteDraftResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }

        /**
         * Receives the outcome of the delete. False covers both a non-zero code and any reported
         * transport error.
         */
        protected abstract void onRemoveGroupVoteDraftResult(boolean isSuccessful, String message);
    }

    /**
     * Stores a new vote draft. It differs from the edit helper only in its endpoint name and its
     * callback.
     */
    abstract class GroupVoteCreateDraftRequest {
        protected final String tag = "http_group_vote_create_draft";
        /**
         * Handle of the latest create request. A second createGroupVoteDraft cancels it if it is
         * still running.
         */
        protected Network.Cancelable call;

        public GroupVoteCreateDraftRequest() {

        }

        /**
         * Returns silently on a null or incomplete user, a null vote, or a null body from
         * GroupVote.setGroupVoteObject.
         */
        public void createGroupVoteDraft(final GroupVote groupVote, final User u) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            if(u == null || TextUtils.isEmpty(u.getUid()) || TextUtils.isEmpty(u.getGroup())
                    || groupVote == null) {
                return;
            }

            JSONObject jsonObject = null;
            // Same body builder as editGroupVoteDraft, so new and edited drafts are sent in the
            // same shape.
            jsonObject = GroupVote.setGroupVoteObject(groupVote);
            if(jsonObject == null) {
                return;
            }

            final JSONObject postData = jsonObject;

            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @Override
                public String host() {
                    return "create_group_vote_draft_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                @RestfulUrlPlaceHolder
                String group = u.getGroup();

                @RestfulUrlPlaceHolder
                String user = u.getUid();

                JSONObject jsonObject = postData;
            };
            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(JSONObject json) {
                    String message = json.optString("message");
                    int code = json.optInt("code", -1);
                    // Code 0 is success, and the server's message is kept whenever it is
                    // non-empty.
                    if(code == 0) {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        onCreateGroupVoteDraftResult(true, message);
                    } else {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onCreateGroupVoteDraftResult(false, message);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // No callback is made when the listener receives a null error.
                    if (error != null) {
                        if (error instanceof NetworkServerError) {
                            onCreateGroupVoteDraftResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onCreateGroupVoteDraftResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onCreateGroupVoteDraftResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }

        /**
         * True only for code 0. Input failures never reach this method because they return before
         * sending.
         */
        protected abstract void onCreateGroupVoteDraftResult(boolean isSuccessful, String message);
    }

    /**
     * Updates an existing meeting draft for the given user.
     */
    abstract class MeetingEditDraftRequest {
        protected final String tag = "http_group_meeting_edit_draft";
        /**
         * Handle of the latest edit request, cancelled when editMeetingDraft is called again.
         */
        protected Network.Cancelable call;

        public MeetingEditDraftRequest() {

        }

        /**
         * Stricter than the create-draft helper: the meeting must already have both an id and a
         * tagID. Any gap is reported as a failure with the no-user-info message instead of being
         * ignored.
         */
        public void editMeetingDraft(final Meeting meeting, final User u) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            if(u == null || TextUtils.isEmpty(u.getUid()) || TextUtils.isEmpty(u.getGroup())
                    || meeting == null || TextUtils.isEmpty(meeting.getId()) || TextUtils.isEmpty(meeting.getTagID())) {
                onEditMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_no_user_info));
                return;
            }

            JSONObject jsonObject = null;
            // Uses the same body builder as createMeeting and createMeetingDraft, so the edit body
            // has the same shape as a new meeting. Only the endpoint name separates them on this
            // side.
            jsonObject = Meeting.setGroupVoteObject(meeting);
            if(jsonObject == null) {
                onEditMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_no_user_info));
                return;
            }

            final JSONObject postData = jsonObject;

            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @Override
                public String host() {
                    return "edit_meeting_draft_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                // Group and uid placeholders, captured when the entity is built.
                @RestfulUrlPlaceHolder
                String group = u.getGroup();

                @RestfulUrlPlaceHolder
                String user = u.getUid();

                JSONObject jsonObject = postData;
            };
            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(JSONObject json) {
                    String message = json.optString("message");
                    int code = json.optInt("code", -1);
                    // Success needs code 0. The default success or failure text is used only when
                    // the reply's message is empty.
                    if(code == 0) {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        onEditMeetingDraftResult(true, message);
                    } else {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onEditMeetingDraftResult(false, message);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // A null error is ignored, with no callback.
                    if (error != null) {
                        if (error instanceof NetworkServerError) {
                            onEditMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onEditMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onEditMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }

        /**
         * Called for every reply and every non-null error, as well as for the input failures
         * above, which carry the no-user-info text.
         */
        protected abstract void onEditMeetingDraftResult(boolean isSuccessful, String message);
    }

    /**
     * Removes a meeting draft, identified by both its id and its tagID.
     */
    abstract class MeetingDelDraftRequest {
        protected final String tag = "http_group_meeting_del_draft";
        /**
         * Handle of the latest remove request, cancelled when removeMeetingDraft is called again.
         */
        protected Network.Cancelable call;

        public MeetingDelDraftRequest() {

        }

        /**
         * Requires a uid, a group, a meeting id and a tagID. Unlike the edit helper, any gap
         * returns silently with no callback.
         */
        public void removeMeetingDraft(final Meeting meeting, final User u) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            if(u == null || TextUtils.isEmpty(u.getUid()) || TextUtils.isEmpty(u.getGroup())
                    || meeting == null || TextUtils.isEmpty(meeting.getId()) || TextUtils.isEmpty(meeting.getTagID())) {
                return;
            }

            JSONObject jsonObject = null;
            try {
                // Body example: {"id":"m3","tagID":"t1"}. Both values were checked non-empty
                // above, so neither key is dropped.
                jsonObject = new JSONObject();
                jsonObject.put("id", meeting.getId());
                jsonObject.put("tagID", meeting.getTagID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(jsonObject == null) {
                return;
            }

            final JSONObject postData = jsonObject;

            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                @Override
                public String host() {
                    return "remove_meeting_draft_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                // Group and uid placeholders of the acting user.
                @RestfulUrlPlaceHolder
                String group = u.getGroup();

                @RestfulUrlPlaceHolder
                String user = u.getUid();

                JSONObject jsonObject = postData;
            };
            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(JSONObject json) {
                    String message = json.optString("message");
                    int code = json.optInt("code", -1);
                    // Code 0 yields true. Any other or missing code yields false with the server's
                    // message or the default failure text.
                    if(code == 0) {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        onRemoveMeetingDraftResult(true, message);
                    } else {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onRemoveMeetingDraftResult(false, message);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // Null errors give no callback.
                    if (error != null) {
                        if (error instanceof NetworkServerError) {
                            onRemoveMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onRemoveMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onRemoveMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }

        /**
         * Outcome of the removal. Input failures are silent and never reach this method.
         */
        protected abstract void onRemoveMeetingDraftResult(boolean isSuccessful, String message);
    }

    /**
     * Saves a new meeting draft for the given user.
     */
    abstract class MeetingCreateDraftRequest {
        protected final String tag = "http_group_meeting_create_draft";
        /**
         * Handle of the latest create-draft request, cancelled on the next createMeetingDraft
         * call.
         */
        protected Network.Cancelable call;
        ServerResult serverResult = new ServerResult();
        public MeetingCreateDraftRequest() {

        }

        /**
         * Needs a tagID but no meeting id. Missing input is reported through
         * onCreateMeetingDraftResult with the no-user-info message.
         */
        public void createMeetingDraft(final Meeting meeting, final User u) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            if(u == null || TextUtils.isEmpty(u.getUid()) || TextUtils.isEmpty(u.getGroup())
                    || meeting == null || TextUtils.isEmpty(meeting.getTagID())) {
                onCreateMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_no_user_info));
                return;
            }

            JSONObject jsonObject = null;
            // Same builder as createMeeting and editMeetingDraft. A null body is treated as
            // missing input.
            jsonObject = Meeting.setGroupVoteObject(meeting);
            if(jsonObject == null) {
                onCreateMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_no_user_info));
                return;
            }

            final JSONObject postData = jsonObject;

            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity (){

                @Override
                public String host() {
                    return "create_meeting_draft_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                // Group and uid placeholders, read from the user when the entity is created.
                @RestfulUrlPlaceHolder
                String group = u.getGroup();

                @RestfulUrlPlaceHolder
                String user = u.getUid();

                JSONObject jsonObject = postData;
            };

            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(final JSONObject json) {
                    String message = json.optString("message");
                    int code = json.optInt("code", -1);
                    // Only code 0 is success, and the server's message is passed through when it
                    // is present.
                    if(code == 0) {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_success);
                        }
                        onCreateMeetingDraftResult(true, message);
                    } else {
                        if(TextUtils.isEmpty(message)) {
                            message = CommonUtil.getAppString(R.string.main_net_fail);
                        }
                        onCreateMeetingDraftResult(false, message);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // A null error produces no callback, and other errors map to the three
                    // transport messages.
                    if (error != null) {
                        if (error instanceof NetworkServerError) {
                            onCreateMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_server_err));
                        } else if (error instanceof NetworkTimeoutError) {
                            onCreateMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_timeout));
                        } else {
                            onCreateMeetingDraftResult(false, CommonUtil.getAppString(R.string.main_net_connect_err));
                        }
                    }
                }
            });
        }

        /**
         * Receives true only for code 0. Every failure, including the input checks above, passes
         * false.
         */
        protected abstract void onCreateMeetingDraftResult(boolean isSuccessful, String message);
    }

    //草稿箱中获取活动列表
    abstract class ActivitiesInDraftRequest {
        /**
         * Fixed label for this request type.
         */
        protected final String tag = "http_group_vote_tag_draft";
        /**
         * Handle of the latest load. Unlike in the other helpers, it is cancelled only after the
         * input checks pass.
         */
        protected Network.Cancelable call;

        public ActivitiesInDraftRequest() {

        }
        /**
         * uid, companyID and groupID are required, while tagID and time are optional and sent only
         * as plain fields.
         */
        public void loadActivitiesInDraft(final String uid, final String companyID,
                                          final String groupID, final String tagID, final String time) {
            // Validation runs before cancellation here, so a call with missing ids returns
            // silently and leaves any earlier load running. This is the reverse of the order in
            // the other helpers.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(groupID)|| TextUtils.isEmpty(companyID)) {
                return;
            }

            if (call != null && !call.isCanceled()) {
                call.cancel();
            }

            UrlDeclaredStringEntity entity = null;

            // The two entity variants differ only in the till field, which is present only when
            // time is non-empty. An empty or null time sends no till value at all.
            if(!TextUtils.isEmpty(time)) {
                entity = new UrlDeclaredStringEntity() {

                    @Override
                    public String host() {
                        return "load_activities_in_draft_url";
                    }

                    @Override
                    protected int method() {
                        return HttpMethod.GET;
                    }

                    // company, group and user are marked as placeholders, and the fields below
                    // them carry no annotation.
                    @RestfulUrlPlaceHolder
                    String company = companyID;

                    @RestfulUrlPlaceHolder
                    String group = groupID;

                    @RestfulUrlPlaceHolder
                    String user = uid;
                    // tagID is not validated, so it may be null or empty here.
                    String tagid = tagID;
                    String appver = "4.3.0.20200917";
                    String till = time;
                };
            } else if(TextUtils.isEmpty(time)) {
                entity = new UrlDeclaredStringEntity() {

                    @Override
                    public String host() {
                        return "load_activities_in_draft_url";
                    }

                    @Override
                    protected int method() {
                        return HttpMethod.GET;
                    }

                    @RestfulUrlPlaceHolder
                    String company = companyID;

                    @RestfulUrlPlaceHolder
                    String group = groupID;

                    @RestfulUrlPlaceHolder
                    String user = uid;
                    String tagid = tagID;
                    String appver = "4.3.0.20200917";
                };
            }

            // Exactly one of the two branches above has run, so the entity is set by this point.
            call = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    String message = json.optString("message");
                    // Any exception while parsing, such as malformed item JSON or a vote whose
                    // question or option list is null, is caught below. It is then reported as a
                    // null result together with the exception's message.
                    try {
                        int code = json.optInt("code", -1);
                        if(code == 0) {
                            JSONArray dataArr = json.optJSONArray("data");
                            // A missing or empty data array is reported as a null list with the
                            // no-data default message. So null here means either nothing in drafts
                            // or a failure, and only the message tells the two apart.
                            if(dataArr == null || dataArr.length() == 0) {
                                if(TextUtils.isEmpty(message)) {
                                    message = CommonUtil.getAppString(R.string.main_group_no_data);
                                }
                                onActivitiesLoaded(null, message);
                                return;
                            }

                            // Entries that are not JSON objects, or whose tagID matches none of
                            // the branches below, are skipped. The list can therefore end up empty
                            // and still be reported as a success.
                            ArrayList<GroupActivity> data = new ArrayList<>();
                            for(int i = 0; i < dataArr.length(); i ++) {
                                JSONObject obj = dataArr.optJSONObject(i);
                                if(obj != null) {
                                    if(obj.optString("tagID").equals("GV")) {
                                        GroupActivity groupActivity = new GroupActivity();
                                        // optString returns an empty string when "item" is
                                        // missing, and Gson turns that into null. A null vote
                                        // skips the marking loop, and the activity then holds
                                        // null.
                                        GroupVote groupVote = VolleyManager.sGson.fromJson(obj.optString("item"), GroupVote.class);

                                        if(groupVote != null && groupVote.getQuestions().size()>0) {
                                            for(int k=0; k < groupVote.getQuestions().size(); k++) {
                                                for (int l=0; l < groupVote.getQuestions().get(k).getOptions().size(); l++) {
                                                    // The mark joins the vote id, question id and option
                                                    // optID with no separator. For example, vote v1,
                                                    // question q2 and option o3 give "v1q2o3", so
                                                    // options are marked per vote and per question.
                                                    groupVote.getQuestions().get(k).getOptions().get(l).setMark(groupVote.getId()+groupVote.getQuestions().get(k).getId()+
                                                            groupVote.getQuestions().get(k).getOptions().get(l).getOptID());
                                                }
                                            }
                                        }

                                        // interact is parsed in the same way and is null when the
                                        // key is absent.
                                        InterAct interAct = VolleyManager.sGson.fromJson(obj.optString("interact"), InterAct.class);

                                        // Common fields for every entry type: a missing timeStamp
                                        // becomes 0 and a missing recommended flag becomes false.
                                        groupActivity.setTagID(obj.optString("tagID"));
                                        groupActivity.setTagName(obj.optString("tagName"));
                                        groupActivity.setTimeStr(obj.optString("timeStr"));
                                        groupActivity.setTimeStamp(obj.optLong("timeStamp"));
                                        groupActivity.setRecommended(obj.optBoolean("recommended"));
                                        groupActivity.setObject(groupVote);
                                        groupActivity.setInterAct(interAct);
                                        data.add(groupActivity);

                                    } else if(obj.optString("tagID").equals("LE")){
                                        GroupActivity groupActivity = new GroupActivity();
                                        // Entries with this tag parse item as a
                                        // LearningExperience, and no marks are set.
                                        LearningExperience groupVote = VolleyManager.sGson.fromJson(obj.optString("item"), LearningExperience.class);
                                        InterAct interAct = VolleyManager.sGson.fromJson(obj.optString("interact"), InterAct.class);

                                        groupActivity.setTagID(obj.optString("tagID"));
                                        groupActivity.setTagName(obj.optString("tagName"));
                                        groupActivity.setTimeStr(obj.optString("timeStr"));
                                        groupActivity.setTimeStamp(obj.optLong("timeStamp"));
                                        groupActivity.setRecommended(obj.optBoolean("recommended"));
                                        groupActivity.setObject(groupVote);
                                        groupActivity.setInterAct(interAct);
                                        data.add(groupActivity);

                                    } else if(obj.optString("tagID").equals("GM") ||
                                            obj.optString("tagID").equals("CM") ||
                                            obj.optString("tagID").equals("TM") ||
                                            obj.optString("tagID").equals("PL") ||
                                            obj.optString("tagID").equals("LM") ||
                                            obj.optString("tagID").equals("DA")) {
                                        // Six tag ids share this branch, and all of them parse
                                        // item as a Meeting.
                                        GroupActivity activity = new GroupActivity();
                                        Meeting meeting = VolleyManager.sGson.fromJson(obj.optString("item"), Meeting.class);
                                        InterAct interAct = VolleyManager.sGson.fromJson(obj.optString("interact"), InterAct.class);
                                        activity.setTagID(obj.optString("tagID"));
                                        activity.setTagName(obj.optString("tagName"));
                                        activity.setTimeStr(obj.optString("timeStr"));
                                        activity.setTimeStamp(obj.optLong("timeStamp"));
                                        activity.setRecommended(obj.optBoolean("recommended"));
                                        activity.setObject(meeting);
                                        activity.setInterAct(interAct);
                                        data.add(activity);
                                    }else if(obj.optString("tagID").equals("GA")){
                                        GroupActivity activity = new GroupActivity();
                                        // Entries with the GA tag parse item as a GroupEvent.
                                        GroupEvent meeting = VolleyManager.sGson.fromJson(obj.optString("item"), GroupEvent.class);
                                        InterAct interAct = VolleyManager.sGson.fromJson(obj.optString("interact"), InterAct.class);
                                        activity.setTagID(obj.optString("tagID"));
                                        activity.setTagName(obj.optString("tagName"));
                                        activity.setTimeStr(obj.optString("timeStr"));
                                        activity.setTimeStamp(obj.optLong("timeStamp"));
                                        activity.setRecommended(obj.optBoolean("recommended"));
                                        activity.setObject(meeting);
                                        activity.setInterAct(interAct);
                                        data.add(activity);
                                    }
                                }
                            }
                            // The default success text is read through BaseApplication rather than
                            // CommonUtil. The list, even if it is empty, is passed on with it.
                            if(TextUtils.isEmpty(message)) {
                                message = BaseApplication.getInstance().getString(R.string.main_net_success);
                            }
                            onActivitiesLoaded(data, message);
                        } else {
                            if(TextUtils.isEmpty(message)) {
                                message = CommonUtil.getAppString(R.string.main_net_fail);
                            }
                            // A non-zero or missing code discards the data and reports null.
                            onActivitiesLoaded(null, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // e.getMessage() may be null, so the message on this path can be missing.
                        onActivitiesLoaded(null, e.getMessage());
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    // There is no null check here, unlike in the other helpers. A null error fails
                    // both instanceof tests and is reported as a connection error, so this
                    // listener calls back for every error it receives.
                    if (error instanceof NetworkServerError) {
                        onActivitiesLoaded(null, CommonUtil.getAppString(R.string.main_net_server_err));
                    } else if (error instanceof NetworkTimeoutError) {
                        onActivitiesLoaded(null, CommonUtil.getAppString(R.string.main_net_timeout));
                    } else {
                        onActivitiesLoaded(null, CommonUtil.getAppString(R.string.main_net_connect_err));
                    }
                }
            });
        }

        /**
         * result is null on every failure and on an empty data array. Otherwise it is a list in
         * server order that holds only the recognised entries.
         */
        protected abstract void onActivitiesLoaded(ArrayList<GroupActivity> result, String message);
    }
}
