/*
 * Keeps the chat client's room state in one ChatManager, which holds the cached room list, the
 * message database helper, the websocket listener and a pending-send checker, and starts or stops
 * the IM service. Incoming socket frames are parsed into messages and acknowledged. Each one is
 * then either matched to a pending send or counted as unread and notified, and stored.
 * RoomBroadcast tells registered receivers when the room list or unread counts change. MsgPager
 * reads a room's stored history page by page and hands outgoing messages to ChatManager.sendMsg,
 * which sends text over the socket and media through an uploader. RoomListLoader fetches the room
 * list over HTTP and replaces ChatManager's cache before calling its own hook.
 */
package com.ixletia.im.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.im.db.ChatDBHelper;
import com.ixletia.im.service.ChatConnection.ChatWebSocket;
import com.ixletia.im.service.ChatIMService;
import com.ixletia.im.view.ChatActivity;
import com.ixletia.im.view.ChatLogoutActivity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;

import greendao.robot.ChatMessage;
import greendao.robot.User;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ChatRoom {
    /**
     * Number of messages per database page, used both for page loading and for the max-page lookup
     * in MsgPager.
     */
    public final static Integer pageSize = 20;
    /**
     * One chat room as filled by RoomListLoader.parseRooms from the server's id, name and type
     * fields; redCount is the unread counter that incoming messages raise and openRoom resets.
     */
    class RoomInfo implements Serializable{
        String roomID  = null;
        String roomName = null;
        Integer roomType = 0;
        Integer redCount = 0;

        public Integer getRedCount() {
            return redCount;
        }

        /**
         * Type 0 marks the kind of room that getRoomName labels with a fixed string instead of the
         * server name.
         */
        public boolean isPGroup(){
            return roomType == 0;
        }

        public String getRoomID() {
            return roomID;
        }

        public String getRoomName() {
            // Rooms of type 0 ignore roomName and always show the fixed label; other types return
            // the stored name, which may be null.
            return roomType == 0 ? "支部讨论群" : roomName;
        }

        /**
         * Reads the newest stored message for this room from the shared database helper and wraps
         * it; returns null when the room has no id or nothing is stored.
         */
        public ChatMsg.IMMsg getLastMsg(){
            if( roomID ==  null ){
                return null;
            }
            ChatMessage m = ChatManager.getInstance().dbHelper.getLastMsg(roomID);
            return m != null ? ChatMsg.IMMsg.makeMsg(m) : null;
        }
    }

    /**
     * Process-wide holder of chat state: cached rooms, the database helper, a weak link to the
     * open pager, the socket listener and the pending-send checker.
     */
    static class ChatManager{
        ChatDBHelper dbHelper = new ChatDBHelper();
        ArrayList<RoomInfo> roomList = new ArrayList<>();
        /**
         * Weak so that a closed screen's pager can be collected; onChatMessage checks both the
         * reference and its target for null.
         */
        WeakReference<MsgPager> pager = null;
        /**
         * Creation is locked on the class, so only one instance exists and its pending-send
         * checker is started once.
         */
        public static ChatManager getInstance(){
            synchronized (ChatManager.class){
                if( instance == null ){
                    instance = new ChatManager();
                    instance.sendCallback.start();
                }
            }
            return instance;
        }
        static ChatManager instance = null;

        /**
         * The socket listener is disconnected first, then the IM service is started through the
         * application context.
         */
        public void startIM(){
            getSocketListener().disconnect();
            Intent intent = new Intent(BaseApplication.getInstance(), ChatIMService.class);
            BaseApplication.getInstance().startService(intent);
        }

        public void stopIM(){
            Intent intent = new Intent(BaseApplication.getInstance(), ChatIMService.class);
            BaseApplication.getInstance().stopService(intent);
        }

        /**
         * Linear scan comparing ids with compareTo; returns null for a null id or no match, and
         * skips rooms whose id is null.
         */
        public RoomInfo findRoom(String id ){
            if( id == null || roomList == null ){
                return null;
            }
            for(RoomInfo r : roomList ){
                if( r.roomID != null && r.roomID.compareTo(id) == 0){
                    return r;
                }
            }
            return null;
        }

        /**
         * Returns a fresh list, never null, holding only the non-empty ids in room order.
         */
        public ArrayList<String> getRoomIds(){
            if( roomList == null || roomList.size() == 0 ){
                return new ArrayList<>();
            }
            ArrayList<String> list = new ArrayList<>(roomList.size());
            for(RoomInfo r : roomList ){
                if( !TextUtils.isEmpty(r.getRoomID()) ){
                    list.add(r.getRoomID());
                }
            }
            return list;
        }

        /**
         * The old list is cleared even when the new one is null, so a failed parse leaves an empty
         * cache rather than stale rooms; anyone holding the old list object sees it emptied.
         */
        private void updateRooms( ArrayList<RoomInfo>l ){
            if( roomList != null ){
                roomList.clear();
            }
            if( l != null ){
                roomList = l ;
            }
        }

        public void setPager( MsgPager p ){
            pager = new WeakReference<>(p);
        }

        /**
         * The callback supplies the message by id; without a callback or a message id nothing is
         * sent. The message is marked sending and saved before any network step, so a stored copy
         * exists whatever the send outcome.
         */
        public void sendMsg( String msgID , ChatMsg.MsgCallback callback ){
            ChatMsg.IMMsg msg = callback == null ? null : callback.getMsg(msgID);
            if( msg == null || msg.getMessageID() == null ){
                return ;
            }
            msg.startSending();
            dbHelper.addMsg(msg);

            // A message with no file task key is text: its JSON goes straight over the socket and
            // the callback is registered with the pending-send checker under the message id, which
            // the server's echo later unregisters in onChatMessage.
            if( msg.getFileTaskKey() == null ){
                try {
                    JSONObject dat = msg.getSendDat();
                    socketListener.sendTextMessage(dat.toString());
                    sendCallback.register(msg.getMessageID(), callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A message whose send data cannot be built is reported as failed at once and
                    // is never registered as pending.
                    callback.onResult( msgID, false);
                }
            }else{
                // Media messages go through an uploader on the shared single-thread executor;
                // progress is forwarded, and a successful result is preceded by a final progress
                // of 100.
                new ChatMsg.MediaUploader(msg){
                    @Override
                    void onProgress(ChatMsg.IMMsg msg, int progress) {
                        callback.onProgress(msg.getMessageID(), progress);
                        Log.d("chatim", "文件消息发送 进度"+progress);
                    }

                    @Override
                    void onResult(ChatMsg.IMMsg msg, boolean res) {
                        if( res ){
                            callback.onProgress(msg.getMessageID(), 100);
                        }
                        callback.onResult( msg.getMessageID(), res);
                        Log.d("chatim", "文件消息发送"+(res ? "成功" : "失败"));
                    }
                }.upload(getExecutor());
            }

            // Only positive chat info types are also reported to analytics.
            int type = msg.getChatInfoType();
            if( type > 0 ){
                analytics.StatisticsHelper.getInstance().trackChatEntered(100001, type);
            }


        }

        private Executor executor = null;
        public ChatWebSocket getSocketListener(){
            return socketListener;
        }
        /**
         * Lazily creates one single-thread executor, so uploads run one after another in the order
         * they are submitted.
         */
        public Executor getExecutor() {
            if( executor == null ) {
                executor =   Executors.newSingleThreadExecutor();
            }
            return executor;
        }


        /**
         * Socket callbacks shared by the whole manager; the ringtone and the room loader are
         * created on first use and then reused.
         */
        private ChatWebSocket socketListener = new ChatWebSocket(){
            Ringtone ringtone = null;
            RoomListLoader roomLoader = null;
            @Override
            protected void onChatLogout(String session) {
                // Only the three listed session reasons act; other or empty values are ignored.
                // These reasons first broadcast a pause request to the player, then open the
                // logout screen with a new-task flag, because it is started from the application
                // context.
                if( TextUtils.isEmpty(session) ){
                    return;
                }
                if( session.equals( "loginOnOtherDevice") || session.equals( "PARTYGROUP_CHANGED") || session.equals("REMOVED_FROM_GROUP")){
                    Intent pausePlayerIntent = new Intent( "broadcast_tag_exo");
                    BaseApplication.getInstance().sendBroadcast(pausePlayerIntent);

                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("msgKey", session);
                    intent.setClass(BaseApplication.getInstance(), ChatLogoutActivity.class);
                    BaseApplication.getInstance().startActivity(intent);
                    Log.e("chatim", "socket logout");
                }
            }

            // Reloads the room list for the logged-in user and does nothing without a user id. The
            // loader is reused, so a repeat call cancels the earlier request inside loadRooms.
            @Override
            protected void onReconnectFailed() {
                Log.e("chatim", "socket open");
                User user = UserManager.getInstance().getUser();
                if ( user == null || TextUtils.isEmpty( user.getUid() ) ){
                    return;
                }
                if( roomLoader == null ){
                    roomLoader = new RoomListLoader(){
                        @Override
                        protected void onRoomsLoaded(ArrayList<RoomInfo> l) {
                            // updateRooms has already replaced the cache before this hook runs,
                            // and this line assigns the same list again; the room-changed
                            // broadcast is sent even when the list is null.
                            if( l != null ){
                                roomList = l;
                            }
                            //update roomList
                            RoomBroadcast.sendRoomBroadcast(true);
                        }
                    };
                }
                roomLoader.loadRooms( user.getUid() );

            }

            // Clears every pending send registered with the checker while the connection is being
            // re-established.
            @Override
            protected void doReconnect() {
                sendCallback.clearAll();
                Log.e("chatim", "socket close");
            }

            @Override
            protected void onChatMessage(String msg) {
                Log.e("chatim", "socket receive "+msg);
                ChatMsg.IMMsg e = ChatMsg.IMMsg.makeMsg(msg);
                // Frames that fail to parse are dropped without acknowledgement; parsed ones are
                // acknowledged before any local handling.
                if( e == null ){
                    return;
                }
                sendAck(e);
                // For media messages the content field carries the file URL, so it is moved into
                // contentUrl and the text content is emptied before the message is stored.
                if( e instanceof ChatMsg.MediaMsg ){
                    e.setContentUrl(e.getContent());
                    e.setContent("");
                }



                // A frame not marked as received is the server's echo of our own send: its pending
                // entry is removed and it is stored as not failed.
                if( !e.isReceive() ){//send msg received
                    sendCallback.unregister( e.getMessageID() );
                    e.setSendFai(false);
                }else{//receive msg
                    playRingtone(e);
                    showNotification( e );

                    // The open pager gets a callback only when it shows this message's room.
                    // Otherwise the matching cached room's unread count rises by one, for example
                    // from 2 to 3, and a new-message broadcast is sent.
                    ChatMsg.MsgCallback callback = ( pager == null || pager.get() == null || TextUtils.isEmpty(pager.get().roomId) || pager.get().roomId.compareTo(e.getRoomID()) != 0 ) ? null : pager.get().createSender(e);
                    if( callback == null && roomList != null ) {
                        for (RoomInfo r : roomList) {
                            if (r.getRoomID().compareTo(e.getRoomID()) == 0) {
                                r.redCount = r.redCount + 1;
                                RoomBroadcast.sendRoomBroadcast(false);
                                break;
                            }
                        }
                    }
                }
                // Echoes and received messages alike are written last, after their flags and
                // content are adjusted.
                dbHelper.addMsg(e);

            }

            // Uses the default notification sound and skips everything if the system has none;
            // muted rooms and an already-playing tone suppress playback, and any playback error is
            // only logged.
            void playRingtone(final ChatMsg.IMMsg msg){
                if( ringtone == null ){
                    Uri noti   = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if( noti == null ){
                        return ;
                    }
                    ringtone = RingtoneManager.getRingtone(BaseApplication.getInstance(), noti );
                }
                try{
                    if( !UserPreferences.getNoChatNotice(BaseApplication.getInstance()).contains(msg.getRoomID()) && !ringtone.isPlaying() ){
                        ringtone.play();
                    }
                }catch ( Exception e ){
                    e.printStackTrace();
                }

            }

            // Builds a custom-layout notification with the sender name and snapshot, skipped for
            // rooms with no id or in the muted set; tapping it opens ChatActivity for that room.
            void showNotification(final ChatMsg.IMMsg msg ){
                if( msg == null || TextUtils.isEmpty(msg.getRoomID()) ){
                    return;
                }
                if( UserPreferences.getNoChatNotice(BaseApplication.getInstance()).contains(msg.getRoomID()) ){
                    return;
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getInstance());
                RemoteViews contentview = new RemoteViews(BaseApplication.getInstance().getPackageName(), R.layout.notification_view);

                final int icon_id = R.mipmap.ic_launcher;

                contentview.setImageViewResource(  R.id.image, icon_id);
                contentview.setTextViewText( R.id.title, msg.getName());

                contentview.setTextViewText( R.id.text, msg.getSnapshot());
                builder.setContent(contentview);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis())
                        .setSmallIcon(icon_id)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND| NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                Notification notification = builder.build();
                notification.contentView = contentview;

                Intent intent = new Intent();
                intent.setPackage(BaseApplication.getInstance().getPackageName());
                intent.setClass(BaseApplication.getInstance(), ChatActivity.class);
                intent.putExtra( "room", msg.getRoomID());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 1 and notification id 1 are fixed, so each new message replaces the
                // previous notification, and FLAG_CANCEL_CURRENT makes the tap open the latest
                // message's room.
                PendingIntent contentIntent = PendingIntent.getActivity( BaseApplication.getInstance() , 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification.contentIntent = contentIntent;
                NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1, notification);
            }
        };

        /**
         * Pending-send checker started in getInstance; on timeout it marks the message as failed
         * unless it was reported successful, then saves the new state.
         */
        private ChatMsg.PendingMsgChecker sendCallback = new ChatMsg.PendingMsgChecker(){
            @Override
            void onTimeout(ChatMsg.IMMsg msg, boolean sucess) {
                msg.setSendFai(!sucess);
                dbHelper.addMsg(msg);
            }
        };

    }

    /**
     * Receiver for two app-wide actions: ROOM_CHANGED after a room list load and RECEIVE_NEW_MSG
     * after an unread count rises; subclasses implement the two hooks.
     */
    static abstract class RoomBroadcast extends BroadcastReceiver{

        /**
         * Passing true sends the room-changed action, and false sends the new-message action.
         */
        static void sendRoomBroadcast( boolean rooom ){
            Intent intent = new Intent();
            if( rooom ) {
                intent.setAction("RoomBroadcast_ROOM_CHANGED");
            }else{
                intent.setAction("RoomBroadcast_RECEIVE_NEW_MSG");
            }
            BaseApplication.getInstance().sendBroadcast( intent);
        }


        /**
         * Subscribes to both actions; each register must be paired with unregister on the same
         * context before that context goes away.
         */
        public void register( Context c ){
            IntentFilter i = new IntentFilter();
            i.addAction("RoomBroadcast_RECEIVE_NEW_MSG");
            i.addAction("RoomBroadcast_ROOM_CHANGED");
            c.registerReceiver(this, i);
        }

        public void unregister( Context c ){
            c.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent == null ){
                return;
            }
            // Actions other than the two known ones are ignored.
            if( intent.getAction().compareTo("RoomBroadcast_RECEIVE_NEW_MSG") == 0 ){
                onNewMessage();
            }else if( intent.getAction().compareTo("RoomBroadcast_ROOM_CHANGED") == 0 ){
                onRoomChanged();
            }
        }

        protected abstract void onNewMessage();
        protected abstract void onRoomChanged();
    }

    /**
     * Pages through one room's stored history. openRoom starts at maxPage, and prevPage or
     * nextPage step the page number before loading.
     */
    static abstract class MsgPager {
        String searchKey = null;
        protected String roomId = null;
        Integer maxPage = 0;
        Integer curPage = 0;

        public String getRoomId() { return roomId;}
        /**
         * Moves one page up and loads it; at maxPage it reports null, so the view knows there is
         * nothing more.
         */
        public void nextPage(){
            if( curPage < maxPage ){
                curPage ++ ;
                loadMessages( roomId );
            }else{
                onMessagesLoaded(null);
            }
        }
        /**
         * Moves one page down and loads it; at page 0 it reports null instead.
         */
        public void prevPage(){
            if( curPage > 0 ){
                curPage -- ;
                loadMessages( roomId );
            }else{
                onMessagesLoaded(null);
            }

        }

        ChatDBHelper getDbHelper(){ return ChatManager.getInstance().dbHelper;}
        /**
         * Converts stored rows to messages and drops rows that makeMsg cannot convert; a null key
         * or an empty page triggers no callback at all.
         */
        void loadMessages(String key ){
            if( key == null  ){
                return ;
            }
            List<ChatMessage> msgs = getDbHelper().getMsgs(curPage, ChatRoom.pageSize, key);
            if( msgs != null && msgs.size() > 0 ){
                ArrayList<ChatMsg.IMMsg>msgList = new ArrayList<>();
                for(ChatMessage m : msgs ){
                    ChatMsg.IMMsg e =  ChatMsg.IMMsg.makeMsg(m);
                    if( e != null ){
                        msgList.add(e);
                    }
                }
                onMessagesLoaded(msgList );
            }
        }

        /**
         * Sets the room and page range, clears the room's cached unread count, then calls
         * prevPage. The first load is therefore page maxPage minus one: with maxPage 3, page 2
         * loads, and with maxPage 0 the view receives null.
         */
        public void openRoom( String roomId ){
            this.roomId  = roomId;
            this.maxPage = getDbHelper().getMaxPagenum(ChatRoom.pageSize, roomId);
            this.curPage = maxPage;
            RoomInfo newRoom = ChatManager.getInstance().findRoom(this.roomId );
            if( newRoom != null ){
                newRoom.redCount = 0;
            }
            prevPage( );
        }

        /**
         * Binds the message to the open room and starts it sending before reading its id; a
         * message still without an id is dropped. The callback from createSender is handed to
         * ChatManager, which calls startSending again.
         */
        public void sendMsg( ChatMsg.IMMsg msg ){
            if( msg == null  ){
                return;
            }
            msg.setRoomID(roomId);
            msg.startSending();

            String msgID = msg.getMessageID();
            if( msgID == null ){
                return ;
            }
            ChatMsg.MsgCallback callback = createSender(msg );
            ChatManager.getInstance().sendMsg(msgID, callback);
        }

        protected abstract ChatMsg.MsgCallback createSender(ChatMsg.IMMsg msg );
        protected abstract void onMessagesLoaded( ArrayList<ChatMsg.IMMsg> l );
    }

    /**
     * Fetches the room list for a user over HTTP, cancelling any unfinished earlier request from
     * the same loader.
     */
    static abstract  class RoomListLoader{
        Network.Cancelable pendingRequest = null;
        /**
         * A non-zero or missing code yields null, as does an empty data array. Each element needs
         * id, name and type, otherwise a JSONException aborts the whole parse.
         */
        ArrayList<ChatRoom.RoomInfo> parseRooms(final JSONObject data ) throws JSONException {
            int code = data.optInt("code", -1 );
            if( code != 0 ){
                return null;
            }
            JSONArray array  = data.getJSONArray("data");
            if( array == null || array.length() == 0 ){
                return null;
            }

            ArrayList<ChatRoom.RoomInfo> room = new ArrayList<>( array.length() );
            for( int i = 0 ;i < array.length() ; ++i ){
                JSONObject r = array.getJSONObject(i);
                ChatRoom.RoomInfo e = new ChatRoom.RoomInfo();
                e.roomID = r.getString("id");
                e.roomName = r.getString("name");
                e.roomType = r.getInt("type");
                room.add(e);
            }
            return room;
        }
        private void loadRooms( final String userID ){
            if( userID == null ){
                return ;
            }
            // The request entity names its host key and fills the user id into the URL through the
            // placeholder field.
            UrlDeclaredStringEntity e = new UrlDeclaredStringEntity() {
                @Override
                protected int method() {
                    return HttpMethod.GET;
                }

                @Override
                public String host() {
                    return "chat_get_rooms";
                }

                @RestfulUrlPlaceHolder
                String paramUserID = userID;
            };

            // A still-running earlier request is cancelled, so only the newest request delivers a
            // result.
            if( pendingRequest != null && !pendingRequest.isCanceled() ){
                pendingRequest.cancel();
            }

            pendingRequest = Network.getInstance().connect(e, new NetworkListener.JsonListener(){
                @Override
                public void onSuccess(JSONObject response) {
                    // The manager's cache is updated before the subclass hook runs; a parse error
                    // reports null without touching the cache.
                    try {
                        ArrayList<ChatRoom.RoomInfo> map = parseRooms( response );
                        ChatManager.getInstance().updateRooms(map);
                        onRoomsLoaded(map);
                    }catch ( JSONException e ){
                        e.printStackTrace();
                        onRoomsLoaded(null);
                    }

                }

                @Override
                public void onError(NetworkError error) {
                    // Network failures report null and leave the cached room list unchanged.
                    onRoomsLoaded(null);
                }
            });
        }
        protected abstract void onRoomsLoaded( ArrayList<ChatRoom.RoomInfo> l );
    }


}
