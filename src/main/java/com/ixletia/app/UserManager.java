package com.ixletia.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.db.helper.UserOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;

import greendao.robot.User;

import org.json.JSONObject;

import utils.DeviceInfo;

/**
 * The signed-in user and the login state the screens read.
 * <p>
 * States: 0 not signed in, 1 signed in, 2 sign-in running, 3 the server refused the saved
 * credentials (sign in again), 5 no connection but the last user is known (offline use).
 * <p>
 * The login goes to "login_url" with the same body as the account activation in
 * SmsConfirmActivity (account, MD5 of the password, device data). A successful login stores the
 * user through UserOpenHelper and the credentials and ids through UserPreferences; from then on
 * the user's group, company and uid go out as request headers (remote/UrlDeclared*Entity).
 * The application hands in its context and a SessionListener at start-up (init).
 */
public class UserManager {

    static final String ACTION_LOGIN_SUCCESS = "userModel.receive.login.success";
    static final String ACTION_LOGIN_FAIL = "userModel.receive.login.fail";
    static final String ACTION_NO_NETWORK = "broadcast_receive_no_network";
    static final String ACTION_NETWORK_SUCCESS = "broadcast_receive_network_success";
    static final String EXTRA_NETWORK_SUCCESS = "msg_receive_network_success";

    /** Told when another account signs in or the session ends. */
    public interface LogoutListener {
        void onAccountChanged();
    }

    /** Told when a user signs in or the session ends (the application binds push to the user). */
    public interface SessionListener {
        void onSignedIn(User user);

        void onSignedOut(User user, boolean unregisterPush);
    }

    /** Loads one member's card ("user_info_url") and hands it to onUserInfo. */
    public static abstract class UserInfoLoader {
        protected Network.Cancelable userInfoCall;

        public void loadUserInfo(final String uid) {
            if (userInfoCall != null && !userInfoCall.isCanceled()) {
                userInfoCall.cancel();
            }
            final String memberId = uid;
            UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String uid = memberId;

                @Override
                public String host() {
                    return "user_info_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }
            };
            userInfoCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    User user = null;
                    if (response.optInt("code", -1) == 0) {
                        user = VolleyManager.sGson.fromJson(response.optString("data"), User.class);
                    }
                    onUserInfo(user, response.optString("message"));
                }

                @Override
                public void onError(NetworkError error) {
                    onUserInfo(null, error.getMessage());
                }
            });
        }

        protected abstract void onUserInfo(User user, String tag);
    }

    private static UserManager instance;

    private Context context;
    private SessionListener sessionListener;
    private User user;
    private int loginState;
    private LogoutListener logoutListener;
    private Network.Cancelable loginCall;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void init(Context context, SessionListener sessionListener) {
        this.context = context.getApplicationContext();
        this.sessionListener = sessionListener;
    }

    public User getUser() {
        return user;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public boolean isChief() {
        return user != null && user.isChief();
    }

    public boolean isCurrentUser(String uid) {
        return user != null && uid != null && uid.equals(user.getUid());
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /** Sends the login; the caller reads code, message and data from the answer. */
    public static Network.Cancelable requestLogin(final String name, final String pwd,
                                                  NetworkListener.JsonListener listener) {
        final String md5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(pwd);
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            String account = name;
            String password = md5;
            String device = DeviceInfo.getDeviceId(getInstance().context);
            String appver = "4.3.0.20200917";
            int platform = 1;
            String model = DeviceInfo.getModel();
            String operation = DeviceInfo.getOperation();

            @Override
            public String host() {
                return "login_url";
            }
        };
        return Network.getInstance().connect(entity, listener);
    }

    /** The start-up sign-in with the saved credentials; the result is broadcast. */
    public void loginWithPassword(String account, String password) {
        login(account, password, -1);
    }

    /**
     * A sign-in again after the connection came back; on success the screens also get
     * "broadcast_receive_network_success" with code as its message, which orders their refresh.
     */
    public void loginWithCode(String account, String password, int code) {
        login(account, password, code);
    }

    private void login(final String account, final String password, final int networkMessage) {
        if (user == null) {
            String lastUserId = UserPreferences.getLastUserId(context, null);
            if (!TextUtils.isEmpty(lastUserId)) {
                user = new UserOpenHelper().load(lastUserId);
            }
        }
        if (loginCall != null && !loginCall.isCanceled()) {
            loginCall.cancel();
        }
        loginState = 2;
        loginCall = requestLogin(account, password, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("code", -1) == 0) {
                    saveLoginUser(account, password, response.optString("data"));
                    broadcast(new Intent(ACTION_LOGIN_SUCCESS));
                    if (networkMessage >= 0) {
                        broadcast(new Intent(ACTION_NETWORK_SUCCESS)
                                .putExtra(EXTRA_NETWORK_SUCCESS, networkMessage));
                    }
                } else {
                    refused();
                }
            }

            @Override
            public void onAuthFail(JSONObject response) {
                refused();
            }

            @Override
            public void onError(NetworkError error) {
                if (error instanceof NetworkServerError || user == null) {
                    refused();
                } else {
                    loginState = 5;
                    broadcast(new Intent(ACTION_NO_NETWORK));
                }
            }
        });
    }

    private void refused() {
        user = null;
        loginState = 3;
        broadcast(new Intent(ACTION_LOGIN_FAIL));
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /** Keeps the user the server sent (data) as the signed-in user. */
    public void saveLoginUser(String account, String password, String data) {
        User loginUser = VolleyManager.sGson.fromJson(data, User.class);
        if (loginUser == null) {
            return;
        }
        String lastUserId = UserPreferences.getLastUserId(context, null);
        user = loginUser;
        loginState = 1;
        new UserOpenHelper().insertOrReplace(loginUser);
        UserPreferences.setPersonalizationUser(context, account);
        UserPreferences.setPersonalizationPwd(context, password);
        UserPreferences.setLastUserId(context, loginUser.getUid());
        UserPreferences.setCurrentUserId(context, loginUser.getUid());
        if (sessionListener != null) {
            sessionListener.onSignedIn(loginUser);
        }
        if (logoutListener != null && lastUserId != null && !lastUserId.equals(loginUser.getUid())) {
            logoutListener.onAccountChanged();
        }
    }

    public void logout() {
        performLogout(true);
    }

    /**
     * Ends the session here: the user, the current id and the saved password go, so the next start
     * does not sign in again. With unregisterPush the device also leaves the user's push tags and
     * alias (not when the server ended the session because the account signed in elsewhere).
     */
    public void performLogout(boolean unregisterPush) {
        if (loginCall != null && !loginCall.isCanceled()) {
            loginCall.cancel();
        }
        if (sessionListener != null && user != null) {
            sessionListener.onSignedOut(user, unregisterPush);
        }
        user = null;
        loginState = 0;
        UserPreferences.setCurrentUserId(context, null);
        UserPreferences.setPersonalizationPwd(context, null);
        if (logoutListener != null) {
            logoutListener.onAccountChanged();
        }
    }
}
