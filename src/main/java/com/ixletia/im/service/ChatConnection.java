/*
 * Keeps the chat WebSocket connected. ChatWebSocket fetches a login URL through LoginUrlFetcher,
 * connects with it, and routes frames and close events through its listener. An ordinary close
 * hands off to ReconnectHandler, which reposts a reconnect message with delays; each fired message
 * leads back to ChatWebSocket.scheduleReconnect and a fresh URL fetch. The connecting flag is set
 * on open and cleared on close, disconnect and exhausted retries, and it is what stops a fetch
 * while a session is live. Subclasses supply message handling and the logout, failure and
 * reconnect hooks.
 */
package com.ixletia.im.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.remote.UrlDeclaredStringEntity;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import greendao.robot.User;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.DeviceUtils;
import utils.LogUtils2;

public interface ChatConnection {

    abstract class ChatWebSocket extends WebSocketConnection {

        /**
         * Set true only in onOpen; scheduleReconnect reads it through cancelReconnect.
         */
        boolean connecting = false;

        WebSocket.ConnectionHandler listener = new WebSocket.ConnectionHandler() {
            @Override
            public void onOpen() {
                // Drops retries still queued in the handler before marking the session live, then
                // calls the subclass hook onReconnectFailed.
                reconnectHandler.cancelReconnect();
                setConnecting(true);
                onReconnectFailed();
            }

            @Override
            public void onClose(int code, String reason) {
                // These three close reasons end the session and queue no backoff retry, but disconnect()
                // below still ends in doReconnect().
                if (reason != null && (reason.equals("loginOnOtherDevice") ||
                        reason.equals("PARTYGROUP_CHANGED")
                        || reason.equals("REMOVED_FROM_GROUP"))) {
                    LogUtils2.log("chatim", " receive logout");
                    onChatLogout(reason);
                    disconnect();
                } else {
                    String reasonStr = reason != null ? reason : " null";
                    LogUtils2.log("chatim", "onClose other code=" + code + "  reason" + reasonStr);
                    // The flag must be cleared first, or the retry's scheduleReconnect would see a
                    // live session and return without fetching.
                    setConnecting(false);
                    reconnectHandler.scheduleReconnect();
                }
            }

            @Override
            public void onRawTextMessage(byte[] payload) {
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }

            @Override
            public void onTextMessage(String payload) {
                onChatMessage(payload);
            }
        };

        protected abstract void onChatMessage(String payload);

        /**
         * Bridges the handler to this socket: a fired retry becomes a URL fetch, and running out
         * of retries clears the flag and passes to the subclass doReconnect hook.
         */
        ReconnectHandler reconnectHandler = new ReconnectHandler() {

            @Override
            void onReconnectFailed() {
                setConnecting(false);
                // ChatWebSocket.this is required because the handler declares methods with the
                // same names, which an unqualified call would reach instead.
                ChatWebSocket.this.doReconnect();
            }

            @Override
            void doReconnect() {
                ChatWebSocket.this.scheduleReconnect();
            }
        };

        /**
         * Returns at once while a session is live. Otherwise it fetches a login URL for the
         * current user, and connecting happens only in the fetcher's callback.
         */
        void scheduleReconnect() {
            boolean cancel = cancelReconnect();
            if (cancel) {
                return;
            }
            //Fetch login url first
            User user = UserManager.getInstance().getUser();
            loginFetcher.fetchLoginUrl(user);
        }

        void setConnecting(boolean flag) {
            connecting = flag;
        }

        boolean cancelReconnect() {
            return connecting;
        }

        /**
         * Closes the socket, clears the live flag and queued retries, then hands control to the
         * subclass doReconnect hook; the logout branch of onClose reaches here too.
         */
        @Override
        public void disconnect() {
            super.disconnect();
            setConnecting(false);
            reconnectHandler.cancelReconnect();
            doReconnect();
        }

        /**
         * Connect errors thrown here are only logged and do not feed the retry handler.
         */
        private void tryConnect(String loginUrl) {
            try {
                connect(loginUrl, listener);
            } catch (WebSocketException e) {
                Log.e("chatim", "WebSocketException on ChatWebSocket connect err:" + e.toString());
            }
        }

        /**
         * Acknowledges a received message with a JSON object holding protocol 6 and its messageID.
         * Messages without an ID get no ack, and JSON or send errors are printed and dropped.
         */
        protected void sendAck(ChatMsg.IMMsg msg) {
            if (msg == null || TextUtils.isEmpty(msg.getMessageID())) {
                return;
            }

            try {
                JSONObject ack = new JSONObject();
                ack.put("protocol", 6);
                ack.put("messageID", msg.getMessageID());
                sendTextMessage(ack.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected abstract void onReconnectFailed();
        protected abstract void onChatLogout(String reason);
        protected abstract void doReconnect();

        /**
         * A null URL is dropped here, so a failed fetch neither connects nor schedules another
         * try.
         */
        LoginUrlFetcher loginFetcher = new LoginUrlFetcher() {
            @Override
            void onLoginUrl(String loginUrl) {
                if (loginUrl != null) {
                    tryConnect(loginUrl);
                }
            }
        };

    }

    /**
     * Uses the no-argument Handler constructor, so it runs on the Looper of the thread that builds
     * ChatWebSocket, and that thread must have one.
     */
    abstract class ReconnectHandler extends Handler {
        /**
         * Counts delayed retries in the current run. It returns to zero only when the run is
         * exhausted, not when a connection opens.
         */
        int retryCount = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_RECONNECT) {
                LogUtils2.log("chatim", "HANDLE_RECONNECT");
                doReconnect();
            }
            super.handleMessage(msg);
        }

        abstract void onReconnectFailed();

        abstract void doReconnect();

        /**
         * Trace of retryCount: 0→1 posts after 1 s, 1→2 and 2→3 post after 3 s each. The next call
         * finds 3, resets it to 0, drops pending messages and reports failure.
         */
        void scheduleReconnect() {
            if (retryCount == 0) {
                ++retryCount;
                sendMessageDelayed(obtainMessage(HANDLE_RECONNECT), 1000);
            } else if (retryCount <= 2) {
                ++retryCount;
                sendMessageDelayed(obtainMessage(HANDLE_RECONNECT),
                        3 * 1000);
            } else {
                retryCount = 0;
                cancelReconnect();
                onReconnectFailed();
            }
        }

        void cancelReconnect() {
            removeMessages(HANDLE_RECONNECT);
        }

        static final int HANDLE_RECONNECT = 1;
    }

    abstract class LoginUrlFetcher {
        private Network.Cancelable pending;

        /**
         * Builds the Network singleton on demand, loading the URL configuration first.
         */
        public Network getNetwork() {
            if (Network.getInstance() == null) {
                UrlConfiguration.loadUrlConfiguration(BaseApplication.getInstance());
                Network.newInstance(BaseApplication.getInstance());
            }
            return Network.getInstance();
        }

        void fetchLoginUrl(User user) {
            // A missing user, uid or group fails synchronously with null, before any request is
            // made.
            if (user == null || TextUtils.isEmpty(user.getUid())
                    || TextUtils.isEmpty(user.getGroup())) {
                onLoginUrl(null);
                return;
            }
            // Only the newest request is kept in pending; one still in flight is cancelled before
            // the next starts.
            if (pending != null) {
                pending.cancel();
            }
            UrlDeclaredStringEntity entity  = new UrlDeclaredStringEntity() {
                String id = user.getUid();
                String group = user.getGroup();
                String device = DeviceUtils.getDeviceId(BaseApplication.getInstance());
                String xsbChatVersion = "2";

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }

                @Override
                public String host() {
                    return  "chat_login_url";
                }
            } ;
            pending = getNetwork().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject answer) {
                    // Success needs code 0 and a data object. Anything else, including a missing
                    // code (read as -1), yields null.
                    int code = answer.optInt("code", -1);
                    JSONObject data = answer.optJSONObject("data");
                    if (code == 0 && data != null) {
                        String url = data.optString("url", "");
                        JSONArray hosts = data.optJSONArray("hosts");
                        if (hosts == null || hosts.length() == 0) {
                            onLoginUrl(null);
                            return;
                        }
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(hosts.optString(0))) {
                            onLoginUrl(null);
                            return;
                        }
                        // Joins the first host with the path; for example, hosts ["h1","h2"] and
                        // url "/im" give "h1/im". Later hosts are ignored.
                        String loginUrl = hosts.optString(0) + url;
                        onLoginUrl(loginUrl);
                    } else {
                        onLoginUrl(null);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    onLoginUrl(null);
                }

            });
        }

        abstract void onLoginUrl(String loginUrl);
    }


}
