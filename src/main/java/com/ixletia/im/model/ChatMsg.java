/*
 * Models the messages of a chat room and the helpers that move them over the network. A base
 * message type adds a send start time to the stored message fields and decides direction by
 * comparing its uid with the logged-in user's uid. Factories build the text, media or share
 * subtype from the protocol number (2 text, 3 and 4 media, 5 share), taking the fields from a
 * stored row or from a JSON string. Media messages keep a local path in content and a remote URL
 * in datUrl, and carry voice length as a file-name prefix; share messages keep a JSON object in
 * content. A polling thread fails sends still pending after 180 seconds, and the uploader and
 * downloader run file tasks on a given executor and report through abstract hooks.
 */
package com.ixletia.im.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.im.audio.AudioPlayer;
import com.ixletia.remote.FileDownloadTask;
import com.ixletia.remote.FileUploadTask;
import com.ixletia.remote.UploadCallback;

import greendao.robot.ChatMessage;
import greendao.robot.User;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppDirectories;
import utils.DeviceUtils;

/**
 * Acts only as a namespace for the nested message types, callback interface and helpers; it
 * declares no methods of its own.
 */
public interface ChatMsg {

    /**
     * Base message: status 0 is normal, 1 is send failed and 2 is read, and the status setters
     * here change it only for outgoing messages.
     */
    public static class IMMsg extends ChatMessage {

        /**
         * Milliseconds at which the current send began; 0 means not sending. It is not one of the
         * copied columns, so a message rebuilt by makeMsg starts with 0 until startSending runs.
         */
        long sendTime = 0;

        IMMsg() {
            super();
            // Scales wall-clock milliseconds by 10^6: 1,700,000,000,000 ms becomes 1.7×10^18,
            // which still fits in a long (about 9.2×10^18). The value also feeds makeMsgID.
            this.setTimestamp(System.currentTimeMillis() * 1000 * 1000);

            // Stamping the current user's uid makes the new message outgoing by isReceive; without
            // a logged-in user the uid stays unset and the message counts as received.
            if (UserManager.getInstance().getUser() != null) {
                setUid(UserManager.getInstance().getUser().getUid());
                setName(UserManager.getInstance().getUser().getName());
            }

            setStatus(0);
        }

        /**
         * Records the start only for outgoing messages and only once; a second call while sending
         * keeps the first time, so the 180-second timeout in PendingMsgChecker counts from the
         * first attempt.
         */
        public void startSending() {
            if (isSending()) {
                return;
            }

            if (isReceive() == false) {
                this.sendTime = System.currentTimeMillis();
            }
        }

        public long getSendTime() {
            return sendTime;
        }

        public boolean isSending() {
            if (isReceive() == false && this.sendTime > 0) {
                return true;
            }

            return false;
        }

        /**
         * Ends a send: failure sets status 1, success resets it to 0 (also replacing a read status
         * 2), and sendTime is cleared so isSending turns false.
         */
        public void setSendFai(boolean failed) {
            if (isReceive() == false) {
                setStatus(failed ? 1 : 0);
                this.sendTime = 0;
            }
        }

        public boolean isSendFail() {
            if (isReceive() == false && getStatus() == 1) {
                return true;
            }

            return false;
        }

        /**
         * Counts the message as incoming unless its uid and the current user's uid are both known
         * and equal. A missing uid or no logged-in user yields true, which turns off all the
         * outgoing-only status changes.
         */
        public boolean isReceive() {
            User myinfo = UserManager.getInstance().getUser();
            if (getUid() == null || myinfo == null || myinfo.getUid() == null) {
                return true;
            }

            return myinfo.getUid().compareTo(getUid()) != 0;
        }

        public void setReaded() {
            if (isReceive() == false) {
                setStatus(2);
            }
        }

        public boolean isReaded() {
            if (isReceive() == false && getStatus() == 2) {
                return true;
            }

            return false;
        }

        /**
         * Default says played; MediaMsg overrides it for incoming voice.
         */
        public boolean isPlayed() {
            return true;
        }

        /**
         * Returns the text after the last slash, e.g. "/a/b/3000_x.amr" gives "3000_x.amr"; with
         * no slash lastIndexOf is -1 and the whole string comes back.
         */
        String getFileName(String path) {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            int pos = path.lastIndexOf("/");
            if (pos >= path.length()) {
                return null;
            }

            return path.substring(pos + 1);
        }

        /**
         * Returns the text before the last slash, e.g. "/a/b/3000_x.amr" gives "/a/b"; MediaMsg
         * joins it back with a changed file name.
         */
        String getFilePath(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            int pos = url.lastIndexOf("/");
            if (pos >= url.length()) {
                return null;
            }

            return url.substring(0, pos);
        }

        /**
         * This and the following file hooks are neutral defaults for text and share messages;
         * MediaMsg overrides each of them.
         */
        public String getDownloadUrl() {
            return "";
        }

        public void setContentUrl(String uri) {

        }

        public String getUploadUrl() {
            return "";
        }

        public String getFilePath() {
            return "";
        }

        public int getProcess() {
            return 0;
        }

        public void setProcess(int process) {

        }

        /**
         * Passed as the single parameter of the upload and download tasks; null here because only
         * media messages run file tasks.
         */
        public String getFileTaskKey() {
            return null;
        }

        public int getLength() {
            return 0;
        }

        public void setLength(int length) {

        }

        /**
         * Creates the ID lazily, only when none is stored and the message is sending; it is then
         * stored, so later calls return the same value. Read before startSending, a new message
         * has no ID.
         */
        @Override
        public String getMessageID() {
            if (super.getMessageID() == null) {
                if (isSending()) {
                    makeMsgID();
                }
            }

            return super.getMessageID();
        }

        /**
         * Hashes uid, room, device id, protocol, timestamp and the literal "android" joined
         * together, e.g. "u1" + "r9" + deviceId + "2" + timestamp + "android". If the uid, the
         * room or the device id is empty, nothing is stored and the next getMessageID call tries
         * again.
         */
        private void makeMsgID() {
            String android_id = DeviceUtils.getDeviceId(BaseApplication.getInstance());

            if (TextUtils.isEmpty(getUid()) || TextUtils.isEmpty(getRoomID()) || TextUtils.isEmpty(android_id)) {
                return;
            }

            String orig = String.format("%s%s%s%s%s%s", getUid(), getRoomID(), android_id, String.valueOf(getProtocol()), String.valueOf(getTimestamp()), "android");
            String body = getMD5(orig);

            if (TextUtils.isEmpty(body)) {
                return;
            }

            setMessageID(body);
        }

        public String getAvatar() {
            if (isReceive()) {
                return super.getAvatar();
            } else {
                return UserManager.getInstance().getUser().getImage();
            }
        }

        /**
         * Builds the outbound JSON header only for protocols 2 and 5 and returns null for any
         * other, so media messages yield no JSON here. Reading the message ID may create it, and
         * subclasses add the content.
         */
        JSONObject getSendDat() throws JSONException {
            if (getProtocol() != 2 && getProtocol() != 5) {
                return null;
            }

            JSONObject obj = new JSONObject();
            obj.put("protocol", getProtocol());
            obj.put("messageID", getMessageID());
            obj.put("uid", getUid());
            obj.put("name", getName());
            obj.put("roomID", getRoomID());
            obj.put("timestamp", getTimestamp());

            return obj;
        }

        /**
         * Returns 16 uppercase hex characters taken from the middle of the MD5 digest; empty input
         * returns "".
         */
        static String getMD5(String text) {

            if (TextUtils.isEmpty(text)) {
                return "";
            }

            MessageDigest msgDigest = null;

            try {
                msgDigest = MessageDigest.getInstance("MD5");
                msgDigest.reset();
                msgDigest.update(text.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                System.out.println("NoSuchAlgorithmException caught!");
                System.exit(-1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] byteDigest = msgDigest.digest();
            StringBuffer strHexString = new StringBuffer();
            for (int i = 0; i < byteDigest.length; i++) {
                // Pads bytes below 0x10 to two digits, e.g. 0x0a becomes "0a", so the 32-character
                // string keeps fixed offsets for the cut below.
                if (Integer.toHexString(0xFF & byteDigest[i]).length() == 1) {
                    strHexString.append("0").append(Integer.toHexString(0xFF & byteDigest[i]));
                } else {
                    strHexString.append(Integer.toHexString(0xFF & byteDigest[i]));
                }
            }

            strHexString.toString().toUpperCase();

            // Characters 8 to 23 of the hex string are digest bytes 4 to 11.
            return strHexString.substring(8, 24).toString().toUpperCase();
        }

        /**
         * Type code per subtype: 0 here, 100001 for text, 100003 for protocol 3 and 100002 for
         * protocol 4.
         */
        int getChatInfoType() {
            return 0;
        }

        /**
         * One-line preview: the text itself for protocol 2, fixed labels for 3 and 4, and for 5
         * the shared item's name after a fixed prefix. Any other protocol gives null.
         * ShareMsg.getFileName ignores its argument, so passing null is fine.
         */
        public String getSnapshot() {

            String tip = null;

            switch (getProtocol()) {
                case 2:
                    tip = getContent();
                    break;
                case 3:
                    tip = "【图片】";
                    break;
                case 4:
                    tip = "【语音】";
                    break;
                case 5:
                    tip = null;
                    if (this instanceof ShareMsg) {
                        tip = "我刚刚分享了:" + ((ShareMsg) this).getFileName(null);
                    }

                    break;
            }

            return tip;
        }

        /**
         * Maps the protocol to a subtype; an unknown protocol gives null, which both public
         * factories pass on as null.
         */
        static IMMsg makeMsg(int protocol) {
            IMMsg msg = null;
            switch (protocol) {
                case 2:
                    msg = new TextMsg();
                    break;
                case 3:
                case 4:
                    msg = new MediaMsg(protocol);
                    break;
                case 5:
                    msg = new ShareMsg();
                    break;
            }

            return msg;
        }

        /**
         * Copies every stored column over the constructor's values, so the fresh timestamp and the
         * current user's uid and name are replaced by the row's; sendTime stays 0.
         */
        public static IMMsg makeMsg(ChatMessage message) {
            if (message == null) {
                return null;
            }

            IMMsg msg = makeMsg(message.getProtocol());
            if (msg == null) {
                return null;
            }

            msg.setId(message.getId());
            msg.setMessageID(message.getMessageID());
            msg.setRoomID(message.getRoomID());
            msg.setUid(message.getUid());
            msg.setName(message.getName());
            msg.setTimestamp(message.getTimestamp());
            msg.setStatus(message.getStatus());
            msg.setProtocol(message.getProtocol());
            msg.setContent(message.getContent());
            msg.setAvatar(message.getAvatar());
            msg.setDatUrl(message.getDatUrl());

            return msg;
        }

        /**
         * Parses an incoming JSON message. messageID, roomID, protocol, uid, name, content and
         * timestamp must all be present, because the typed getters throw JSONException on a
         * missing key; any such failure is logged and gives null. Avatar and datUrl are not read
         * here.
         */
        public static IMMsg makeMsg(String orig) {
            JSONObject obj;
            IMMsg msg = null;
            try {
                obj = new JSONObject(orig);
                String messageID = obj.getString("messageID");
                String roomID = obj.getString("roomID");

                // An empty room or message ID rejects the message before a subtype is built.
                if (TextUtils.isEmpty(roomID) || TextUtils.isEmpty(messageID)) {
                    return null;
                }

                int protocol = obj.getInt("protocol");

                msg = makeMsg(protocol);
                if (msg == null) {
                    return null;
                }

                msg.setProtocol(protocol);

                msg.setMessageID(messageID);
                msg.setRoomID(roomID == null ? "" : roomID);
                String uid = obj.getString("uid");
                msg.setUid(uid == null ? "" : uid);
                String name = obj.getString("name");
                msg.setName(name == null ? "" : name);
                String content = obj.getString("content");
                msg.setContent(content == null ? "" : content);

                msg.setTimestamp(obj.getLong("timestamp"));
                return msg;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Protocol 2 message whose send JSON also carries the text content.
     */
    public static class TextMsg extends IMMsg {

        public TextMsg() {
            super();
            setProtocol(2);
        }

        JSONObject getSendDat() throws JSONException {
            JSONObject datJsonObject = super.getSendDat();
            if (datJsonObject != null) {
                datJsonObject.put("content", getContent());
            }

            return datJsonObject;
        }

        @Override
        int getChatInfoType() {
            return 100001;
        }
    }

    /**
     * Message for protocols 3 and 4: content holds the local path, datUrl the remote URL, and for
     * voice the file name in content starts with the length and VOICE_LENGTH_TAG.
     */
    public static class MediaMsg extends IMMsg {
        /**
         * Separates the length prefix from the file name: "3000_rec.amr" locally in milliseconds,
         * while a remote name is read as seconds, as in "3.5_rec.amr".
         */
        static final String VOICE_LENGTH_TAG = "_";

        public MediaMsg(int protocol) {
            super();
            setProtocol(protocol);
        }

        /**
         * Incoming voice counts as played only once content holds a local path, which onFileReady
         * sets after a download.
         */
        @Override
        public boolean isPlayed() {
            if (getProtocol() == 4 && isReceive()) {
                return (TextUtils.isEmpty(getContent()) == false);
            }

            return super.isPlayed();
        }

        /**
         * The remote URL lives in datUrl, which getDownloadUrl reads back.
         */
        @Override
        public void setContentUrl(String uri) {
            super.setDatUrl(uri);
        }

        @Override
        public String getDownloadUrl() {
            return super.getDatUrl();
        }

        /**
         * Picks the endpoint for protocol 3 or 4 from configuration, then appends uid, group (the
         * room), messageId and, for voice with a positive length, para in seconds. Example: length
         * 3500 gives "...?uid=u1&group=r9&messageId=ABC&para=3.5". Other protocols get the base
         * empty string.
         */
        @Override
        public String getUploadUrl() {
            String url = super.getUploadUrl();

            if (getProtocol() == 4 || getProtocol() == 3) {
                if (getProtocol() == 3) {
                    url = UrlConfiguration.getElementByName("send_image_url");
                } else if (getProtocol() == 4) {
                    url = UrlConfiguration.getElementByName("send_audio_url");
                }
            } else {
                return url;
            }

            String para = null;

            if (getProtocol() == 4) {
                int duration = getLength();
                if (duration > 0) {
                    // Milliseconds to seconds as float text: 3500 becomes "3.5", 3000 becomes
                    // "3.0".
                    para = duration / 1000.0f + "";
                }
            }

            User userInfo = UserManager.getInstance().getUser();
            if (userInfo != null) {
                url += "?uid=" + (userInfo.getUid() != null ? userInfo.getUid() : "");
                url += "&group=" + (getRoomID() != null ? getRoomID() : "");
                // getMessageID creates the ID only while sending, so startSending must come first
                // or the URL carries "null".
                url += "&messageId=" + getMessageID();
            }

            if (TextUtils.isEmpty(para) == false) {
                url += "&para=" + para;
            }

            return url;
        }

        /**
         * For voice, removes the length prefix to find the real file: "/v/3000_rec.amr" gives
         * "/v/rec.amr". Only the part up to the first tag is removed, and a name without the tag
         * is returned unchanged. Image paths are returned as stored.
         */
        @Override
        public String getFilePath() {
            String path = super.getContent();

            if (TextUtils.isEmpty(path)) {
                return path;
            }

            if (getProtocol() == 4) {
                String curPath = super.getFilePath(path);
                String fileName = super.getFileName(path);

                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(curPath)) {
                    return path;
                }

                int index = fileName.indexOf(VOICE_LENGTH_TAG);
                if (index < 0) {
                    return path;
                }

                String newfileName = fileName.substring(index + VOICE_LENGTH_TAG.length(), fileName.length());
                path = curPath + File.separator + newfileName;
            }

            return path;
        }

        /**
         * Last progress value, kept only in memory.
         */
        int process = 0;

        public int getProcess() {
            return process;
        }

        public void setProcess(int process) {
            this.process = process;
        }

        /**
         * "image" for protocol 3 and "voice" for any other protocol.
         */
        public String getFileTaskKey() {
            if (getProtocol() == 3) {
                return "image";
            }

            return "voice";
        }

        int getChatInfoType() {
            if (getProtocol() == 3) {
                return 100003;
            } else if (getProtocol() == 4) {
                return 100002;
            }

            return super.getChatInfoType();
        }

        /**
         * For voice, parses the text before the first tag in the file name. From content it is
         * whole milliseconds ("3000_rec.amr" gives 3000). When content is empty, the datUrl name
         * is read as seconds and scaled: "3.5_x.amr" gives 3500. No tag, an empty prefix or a
         * value that fails to parse gives 0.
         */
        @Override
        public int getLength() {
            if (getProtocol() == 4) {
                String path = getContent();
                boolean urlInvalid = false;
                if (TextUtils.isEmpty(path)) {
                    //从服务器获取时，用路径计算
                    path = getDatUrl();
                    urlInvalid = true;
                }

                if (TextUtils.isEmpty(path) == false) {
                    String fileName = this.getFileName(path);
                    if (TextUtils.isEmpty(fileName) == false) {
                        int index = fileName.indexOf(VOICE_LENGTH_TAG);
                        if (index < 0) {
                            return 0;
                        }

                        String length = fileName.substring(0, index);

                        if (TextUtils.isEmpty(length)) {
                            return 0;
                        }

                        try {
                            if (urlInvalid) {
                                return (int) (Float.valueOf(length) * 1000);
                            } else {
                                return Integer.valueOf(length);
                            }
                        } catch (Exception e) {

                        }
                    }

                }
            }

            return super.getLength();
        }

        /**
         * Prefixes the length and tag to the file name in content: "/v/rec.amr" with 3000 becomes
         * "/v/3000_rec.amr". It expects an unprefixed name, because each call adds one more
         * prefix. Empty content is left as it is, and the protocol is set to 4 in every case where
         * the method does not return early.
         */
        @Override
        public void setLength(int length) {
            String path = getContent();
            if (TextUtils.isEmpty(path) == false) {
                String fileName = super.getFileName(path);
                String curPath = super.getFilePath(path);

                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(curPath)) {
                    return;
                }

                path = curPath + File.separator + length + VOICE_LENGTH_TAG + fileName;
            }

            setContent(path);

            setProtocol(4);
        }
    }

    /**
     * Protocol 5 message whose content is JSON: type, image, name, optional createTime, count,
     * parts and instruction, and an extra object with id and url.
     */
    public static class ShareMsg extends IMMsg {

        /**
         * Codes stored under the "type" key; getShareType returns 0, the book code, when the type
         * cannot be read.
         */
        public static final int type_book = 0;
        public static final int type_article = 1;
        public static final int type_web = 2;

        private static final String JSON_KEY_TYPE = "type";
        private static final String JSON_KEY_IMAGE = "image";
        private static final String JSON_KEY_NAME = "name";
        private static final String JSON_KEY_CREATE_TIME = "createTime";

        private static final String JSON_KEY_EXTRA = "extra";
        private static final String JSON_KEY_EXTRA_ID = "id";
        private static final String JSON_KEY_EXTRA_URL = "url";

        public ShareMsg() {
            super();
            setProtocol(5);
        }

        JSONObject getSendDat() throws JSONException {
            JSONObject datJsonObject = super.getSendDat();
            if (datJsonObject != null) {
                datJsonObject.put("content", getContent());
            }

            return datJsonObject;
        }

        /**
         * Parsed form of content, filled lazily by checkJsonContent or replaced by setMaterial and
         * setWeb. Setting content any other way after a getter has run leaves this cache holding
         * the old parse.
         */
        JSONObject jsonContent;

        /**
         * Parses only while the cache is empty. Invalid JSON is logged and leaves it null, so each
         * later getter retries the parse and returns null (0 for the type).
         */
        void checkJsonContent() {
            if (jsonContent == null) {
                try {
                    jsonContent = new JSONObject(getContent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Ignores the path and returns the shared item's name, so the base path helper never
         * applies to share messages.
         */
        @Override
        public String getFileName(String path) {

            checkJsonContent();

            if (jsonContent != null) {
                try {
                    String name = jsonContent.getString(JSON_KEY_NAME);
                    return name;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public String getImagUrl() {

            checkJsonContent();

            if (jsonContent != null) {
                try {
                    String image = jsonContent.getString(JSON_KEY_IMAGE);
                    return image;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }

        /**
         * Only the audio-bean branch of setMaterial writes createTime; otherwise the key is
         * missing and this returns null.
         */
        public String getCreateTime() {
            checkJsonContent();

            if (jsonContent != null) {
                try {
                    String createTime = jsonContent.getString(JSON_KEY_CREATE_TIME);
                    return createTime;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Reads the same name key as getFileName.
         */
        public String getAudioName() {
            checkJsonContent();

            if (jsonContent != null) {
                try {
                    String name = jsonContent.getString(JSON_KEY_NAME);
                    return name;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public int getShareType() {

            checkJsonContent();

            if (jsonContent != null) {
                try {
                    // The typed getter also accepts a numeric string, so the "0" written by the
                    // audio branch of setMaterial reads back as 0.
                    int type = jsonContent.getInt(JSON_KEY_TYPE);
                    return type;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return 0;

        }

        private JSONObject getExtra() {

            checkJsonContent();

            if (jsonContent != null) {
                try {
                    JSONObject extra = jsonContent.getJSONObject(JSON_KEY_EXTRA);
                    return extra;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }

        /**
         * Null when extra or its id is missing, as in content built by setWeb.
         */
        public String getExtraID() {

            JSONObject extra = getExtra();

            if (extra != null) {
                try {
                    String extraID = extra.getString(JSON_KEY_EXTRA_ID);
                    return extraID;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }

        public String getExtraUrl() {

            JSONObject extra = getExtra();

            if (extra != null) {
                try {
                    String extraUrl = extra.getString(JSON_KEY_EXTRA_URL);
                    return extraUrl;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Replaces the share JSON from a material; null leaves content unchanged. Book: extra id
         * and the name. Article: extra id, the file as extra url, and the running title as name,
         * or the plain name when the title is empty. Other types: extra id and the name, plus
         * extra fields for audio mission beans.
         */
        public void setMaterial(MaterialObj obj) {

            if (obj == null) {
                return;
            }

            jsonContent = new JSONObject();

            try {

                jsonContent.put(JSON_KEY_TYPE, obj.getType());

                jsonContent.put(JSON_KEY_IMAGE, obj.getCoverImage());

                JSONObject extra = new JSONObject();

                switch (obj.getType()) {
                    case type_book:
                        extra.put(JSON_KEY_EXTRA_ID, obj.getId());

                        jsonContent.put(JSON_KEY_NAME, obj.getName());

                        break;
                    case type_article:
                        extra.put(JSON_KEY_EXTRA_ID, obj.getId());

                        extra.put(JSON_KEY_EXTRA_URL, obj.getFile());

                        jsonContent.put(JSON_KEY_NAME, TextUtils.isEmpty(obj.getRunningTitle()) ? obj.getName() : obj.getRunningTitle());

                        break;
                    default:
                        extra.put(JSON_KEY_EXTRA_ID, obj.getId());

                        jsonContent.put(JSON_KEY_NAME, obj.getName());
                        if (obj instanceof StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean) {
                            jsonContent.put(JSON_KEY_CREATE_TIME, ((StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean) obj).getCreateTime());
                            // Replaces the numeric type written above with the string "0", which
                            // getShareType reads as 0.
                            jsonContent.put(JSON_KEY_TYPE, "0");
                            if (!TextUtils.isEmpty(((StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean) obj).getCount()))
                                jsonContent.put("count", ((StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean) obj).getCount());
                            if (!TextUtils.isEmpty(((StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean) obj).getParts())) {
                                jsonContent.put("parts", ((StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean) obj).getParts());
                                String[] parts = ((StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean) obj).getParts().split(",");
                                // The parts count replaces any count written just above: "a,b,c"
                                // stores 3.
                                jsonContent.put("count", parts.length);
                            }
                            if (!TextUtils.isEmpty(((StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean) obj).getInstruction())) {
                                jsonContent.put("instruction", ((StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean) obj).getInstruction());
                            }

                        }
                        break;
                }

                jsonContent.put(JSON_KEY_EXTRA, extra);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If a put threw, content still gets the keys written before the failure.
            setContent(jsonContent.toString());

        }

        /**
         * Type is article when an image URL is given and web when it is not. Missing values are
         * stored as empty strings, and extra holds only url, so getExtraID returns null.
         */
        public void setWeb(String title, String url, String imageUrl) {
            jsonContent = new JSONObject();
            try {
                jsonContent.put(JSON_KEY_TYPE, TextUtils.isEmpty(imageUrl) ? type_web : type_article);
                jsonContent.put(JSON_KEY_IMAGE, TextUtils.isEmpty(imageUrl) ? "" : imageUrl);
                jsonContent.put(JSON_KEY_NAME, TextUtils.isEmpty(title) ? "" : title);
                JSONObject extra = new JSONObject();
                extra.put(JSON_KEY_EXTRA_URL, TextUtils.isEmpty(url) ? "" : url);
                jsonContent.put(JSON_KEY_EXTRA, extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setContent(jsonContent.toString());
        }
    }

    /**
     * Background thread watching pending outgoing messages; callbacks are held weakly, so a
     * callback that is no longer referenced elsewhere can be collected while still registered.
     */
    public static abstract class PendingMsgChecker extends Thread {

        /**
         * Keyed by message ID in insertion order and accessed only through this object's
         * synchronized methods; run reads it only through isEmpty.
         */
        LinkedHashMap<String, WeakReference<MsgCallback>> callbacks = new LinkedHashMap<String, WeakReference<MsgCallback>>();

        @Override
        public void run() {
            // Until interrupted, each pass checks the pending entries, if any, and then pauses
            // 200 ms. The map is read only through the synchronized helpers. The check runs on
            // the main thread, since the callbacks it tells update the chat screen.
            while (!isInterrupted()) {
                try {
                    if (!isEmpty()) {
                        // Each pass posts a fresh task; if the main thread is slow, several checks
                        // may queue, and because checkTimeouts is synchronized they run one at a
                        // time.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                checkTimeouts();
                            }
                        });
                    }

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // The exception clears the interrupt flag, so returning is what stops the
                        // loop; without it the while condition would see no interrupt.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        private synchronized boolean isEmpty() {
            if (callbacks.size() == 0) {
                return true;
            }

            return false;
        }

        /**
         * For each entry: a collected callback, or one whose getMsg returns null, is dropped
         * silently. A message that started sending at least 180,000 ms ago is reported as failed
         * and dropped, while a newer one stays. Example: sendTime 10,000 and now 190,000 gives
         * 180,000 elapsed, which times out. Entries must be unregistered when a send ends, because
         * once setSendFai clears sendTime to 0 the elapsed value is the whole clock and the next
         * check reports a timeout.
         */
        private synchronized void checkTimeouts() {
            IMMsg msg;
            boolean removable;

            // entries are removed through the iterator while walking the map
            Iterator<String> iterator = callbacks.keySet().iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                msg = null;
                removable = true;

                WeakReference<MsgCallback> weakCall = callbacks.get(id);

                if (weakCall.get() != null) {
                    msg = weakCall.get().getMsg(id);
                }

                if (msg != null) {

                    if (System.currentTimeMillis() - msg.getSendTime() >= 180000L) {
                        // The callback hears the failure before the onTimeout hook runs.
                        weakCall.get().onResult(id, false);

                        onTimeout(msg, false);
                    } else {
                        removable = false;
                    }
                }

                if (removable) {
                    iterator.remove();
                }
            }
        }

        /**
         * Null arguments are ignored. Removing first moves a re-registered ID to the end of the
         * insertion order, where a plain put would keep its old slot.
         */
        public synchronized void register(String id, MsgCallback callback) {

            if (id == null || callback == null) {
                return;
            }

            if (callbacks.containsKey(id)) {
                callbacks.remove(id);
            }

            callbacks.put(id, new WeakReference<MsgCallback>(callback));
        }

        /**
         * Reports failure to every callback still reachable, then forgets all entries.
         */
        public synchronized void clearAll() {
            for (String id : callbacks.keySet()) {
                WeakReference<MsgCallback> weakCall = callbacks.get(id);
                if (weakCall != null && weakCall.get() != null) {
                    weakCall.get().onResult(id, false);
                }
            }

            callbacks.clear();
        }

        /**
         * Removes the entry and reports success only while its callback is still reachable; an
         * entry whose callback was collected stays until checkTimeouts drops it.
         */
        public synchronized void unregister(String id) {

            if (id == null) {
                return;
            }

            WeakReference<MsgCallback> weakCall = callbacks.get(id);

            if (weakCall != null && weakCall.get() != null) {
                callbacks.remove(id);
                weakCall.get().onResult(id, true);
                return;
            }
        }

        /**
         * Hook run on the main thread after the callback has been told of a timeout; success is
         * always false from checkTimeouts.
         */
        abstract void onTimeout(IMMsg msg, boolean success);
    }

    /**
     * Uploads one media message; a null or non-media argument leaves msg null, so upload needs a
     * MediaMsg.
     */
    public static abstract class MediaUploader {

        IMMsg msg;

        public MediaUploader(IMMsg msg) {
            if (msg != null && msg instanceof MediaMsg) {
                this.msg = msg;
            }
        }

        /**
         * Updates the status and clears sendTime before the subclass hears the result.
         */
        void setSendResult(boolean success) {
            msg.setSendFai(success == false);
            onResult(msg, success);
        }

        /**
         * Reads the upload URL and the real file path (voice prefix removed) when called, so the
         * length and a sending state must be set first. The task runs on the given executor with
         * the file task key as its parameter, and success or failure go through setSendResult.
         */
        void upload(Executor executor) {
            final String url = msg.getUploadUrl();
            String filePath = msg.getFilePath();

            final FileUploadTask task = new FileUploadTask(filePath, url);

            task.setProgressListener(new UploadCallback() {

                @Override
                public void onSuccess() {
                    setSendResult(true);
                    // Detaching the listener drops the task's reference to this callback and,
                    // through it, to the uploader and message.
                    task.setProgressListener(null);
                }

                @Override
                public void onFailure() {
                    setSendResult(false);
                    task.setProgressListener(null);
                }

                @Override
                public void onStart() {
                }


                @Override
                public void onProgress(int process) {
                    // Progress is forwarded to the subclass unchanged; it is not stored on the
                    // message here.
                    MediaUploader.this.onProgress(msg, process);
                }
            });

            task.executeOnExecutor(executor, new String[]{msg.getFileTaskKey()});
        }


        abstract void onResult(IMMsg msg, boolean success);

        abstract void onProgress(IMMsg msg, int process);

    }

    /**
     * Fetches the file of one incoming media message; like MediaUploader, it keeps the message
     * only if it is a MediaMsg.
     */
    public static abstract class MediaDownloader {

        IMMsg msg;

        public MediaDownloader(IMMsg msg) {
            if (msg != null && msg instanceof MediaMsg) {
                this.msg = msg;
            }
        }

        /**
         * The saved file is path/dstName. For voice, the length comes from the prefix of the
         * remote name, or from AudioPlayer reading the file when that gives 0. Content, length and
         * storage are set only for a positive duration. Example: remote "3.5_x.amr" is saved as
         * "voice/3.5_x.amr", setLength(3500) rewrites content to "voice/3500_3.5_x.amr", and
         * getFilePath strips one prefix back to the downloaded file. Images are stored with the
         * new path directly.
         */
        void onFileReady(String path, String dstName) {
            String newPath = path + File.separator + dstName;

            if (msg.getProtocol() == 4) {

                int duration = msg.getLength();

                if (duration == 0) {

                    AudioPlayer audioPlayer = null;
                    try {
                        audioPlayer = new AudioPlayer(BaseApplication.getInstance());
                        duration = audioPlayer.getFileDuration(newPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (duration > 0) {
                    msg.setContent(newPath);
                    msg.setLength(duration);
                    ChatRoom.ChatManager.getInstance().dbHelper.addMsg(msg);
                }

            } else {
                msg.setContent(newPath);
                ChatRoom.ChatManager.getInstance().dbHelper.addMsg(msg);
            }

            // Runs even when a voice duration stayed 0, so the message then arrives with empty
            // content and nothing stored.
            onFinished(msg);
        }

        /**
         * A null message reports null. Non-empty content means the file is already local and is
         * reported at once, on the caller's thread, without a download. Otherwise the datUrl is
         * fetched into the image or voice directory under its last path segment, an empty name
         * reports null, and a failure reports null whatever its code.
         */
        public void download(Executor executor) {

            if (msg == null) {
                onFinished(null);
                return;
            }

            if (TextUtils.isEmpty(msg.getContent()) == false) {
                onFinished(msg);
            } else {
                String url = msg.getDownloadUrl();
                String imgDir = AppDirectories.getInstance().getImageDir().getAbsolutePath();
                if (msg.getProtocol() == 4) {
                    imgDir = AppDirectories.getInstance().getVoiceDir().getAbsolutePath();
                }

                final String path = imgDir;

                // MediaMsg does not override this, so the base helper returns the text after the
                // URL's last slash.
                final String fileName = msg.getFileName(url);
                if (TextUtils.isEmpty(fileName)) {
                    onFinished(null);
                    return;
                }

                final FileDownloadTask task = new FileDownloadTask(imgDir, fileName, url);

                final String savePath = path;

                task.setListener(new FileDownloadTask.FileDownloadListener() {

                    @Override
                    public void onProgress() {
                    }

                    @Override
                    public void onFailure(int code) {
                        onFinished(null);
                        task.setListener(null);
                    }

                    @Override
                    public void onSuccess() {
                        if (msg != null) {
                            onFileReady(savePath, fileName);
                        }
                        task.setListener(null);
                    }
                });

                task.executeOnExecutor(executor, new String[]{msg.getFileTaskKey()});

            }
        }

        /**
         * Receives the message when its file is ready or already local, and null on any failure.
         */
        protected abstract void onFinished(IMMsg msg);
    }

    /**
     * Implemented by the code that tracks pending sends; a null from getMsg makes the checker drop
     * that entry without reporting a result.
     */
    public interface MsgCallback {
        void onResult(String msgId, boolean success);

        void onProgress(String msgId, int process);

        IMMsg getMsg(String msgId);
    }
}
