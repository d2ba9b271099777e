/*
 * Robolectric tests that drive the chat feature end to end, with the app talking to a
 * BackendStandIn served from a fresh temporary folder and to a ChatServerStandIn on a free local
 * port. setUp registers JSON answers by key, signs in as u1, clears the static
 * ChatRoom.ChatManager instance, and connects a second WebSocketClient as u2 whose received frames
 * collect in heard. Each test first calls chatTab, which builds the main frame and starts
 * ChatIMService by hand, and many then call openRoom to build ChatActivity from the intent the
 * room row starts. Tests either act through the UI and look for the frame in heard, or send a
 * frame from other and check the screen, the notification manager or ChatManager's stored last
 * message. tearDown stops the send checker thread and the app's socket before closing the other
 * client and stopping both servers.
 */
package com.ixletia.im.view;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import backend.BackendStandIn;
import chatserver.ChatServerStandIn;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.im.model.ChatRoom;
import com.ixletia.im.service.ChatIMService;
import com.ixletia.ui.view.main.MainFrameActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The branch chat: rooms on the chat tab, a room's messages through the chat server, and forced logout. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * A new root for each test; startBackend and every serve call take it, and a file a test
     * writes under its files folder is then expected as a GET /files/... request.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * The test checks what the app asked of it with request(backend, "METHOD /path"), which
     * returns null while no such request is seen.
     */
    private BackendStandIn backend;
    /**
     * close(uid, reason) ends one user's connection from the server side; the logout and reconnect
     * tests use it on u1.
     */
    private ChatServerStandIn server;
    /**
     * Connected as u2, a member of room1, so its send() delivers room messages to the app and its
     * onMessage receives what the app sends.
     */
    private WebSocketClient other;
    /**
     * onMessage runs on the WebSocket client's own thread while idleUntil lambdas stream over the
     * list on the test thread; CopyOnWriteArrayList lets both run without a
     * ConcurrentModificationException.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        // Binding port 0 lets the system choose a free port; try-with-resources closes that socket
        // before the chat server binds the same number.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ChatServerStandIn(port);
        server.start();
        // Points the app's own socket at this server as u1, so the app and other meet on the same
        // server.
        serve(data.getRoot(), "chat_login_url", "{\"code\":0,\"data\":{\"hosts\":[\"ws://127.0.0.1:" + port + "\"],\"url\":\"/chat?uid=u1\"}}");
        // One room, room1; openRoom asserts this id in the intent the room row starts.
        serve(data.getRoot(), "chat_get_rooms", "{\"code\":0,\"data\":[{\"id\":\"room1\",\"name\":\"一支部\",\"type\":1}]}");
        // Group p1 in room1 lists u1, u2 and u3, so both connected users are members.
        serve(data.getRoot(), "load_party_group_members", "{\"code\":0,\"data\":[{\"id\":\"p1\",\"group\":\"room1\",\"name\":\"第一小组\",\"members\":[{\"uid\":\"u1\",\"name\":\"张伟\"},{\"uid\":\"u2\",\"name\":\"李强\"},{\"uid\":\"u3\",\"name\":\"王芳\"}]}]}");
        // These code 0 answers let requests to these keys succeed while the main frame starts.
        serve(data.getRoot(), "party_voted_get", "{\"code\":0}");
        serve(data.getRoot(), "load_all_activities_url", "{\"code\":0,\"data\":[]}");
        signIn("u1", "c1", "g1", false);
        // a device has an ANDROID_ID, which the message ids are made from
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // a new process: no chat manager (and socket) of an earlier test
        ReflectionHelpers.setStaticField(ChatRoom.ChatManager.class, "instance", null);
        other = new WebSocketClient(new URI("ws://127.0.0.1:" + port + "/chat?uid=u2")) {
            public void onOpen(ServerHandshake h) {
            }

            public void onMessage(String text) {
                heard.add(text);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        // connectBlocking returns false if the handshake fails, so every test starts with u2
        // already connected.
        assertTrue(other.connectBlocking());
    }

    @After
    public void tearDown() throws Exception {
        // the pending-send checker runs for the whole app process; a test ends it with its own
        ((Thread) ReflectionHelpers.getField(ChatRoom.ChatManager.getInstance(), "sendCallback")).interrupt();
        // The app's socket and then the other client close while the chat server is still running;
        // the backend stops last.
        ChatRoom.ChatManager.getInstance().getSocketListener().disconnect();
        other.closeBlocking();
        server.stop();
        backend.stop();
    }

    /** The main frame on the chat tab, its chat service started as the app starts it, once the room row shows. */
    private MainFrameActivity chatTab() throws Exception {
        // The connectivity broadcast goes out before the activity is built, the same order
        // AppLauncher uses.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        Intent service;
        // Drains started services until ChatIMService's intent; earlier ones are dropped. The loop
        // has no other exit, so it depends on the main frame having queued that service.
        while (!ChatIMService.class.getName().equals((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName())) {
        }
        // Robolectric only records started services, so the service is created and given
        // onStartCommand with start id 1 here.
        Robolectric.buildService(ChatIMService.class, service).create().startCommand(0, 1);
        main.findViewById(R.id.ll_chat).performClick();
        // The chat tab's fragment is reached by reflection through the field eventGroupFragment.
        android.view.View tab = ((android.support.v4.app.Fragment) ReflectionHelpers.getField(main, "eventGroupFragment")).getView();
        RecyclerView rooms = tab.findViewById(R.id.swipe_target);
        // The first room row sits at adapter position 1; this waits until that holder is bound as
        // a ChatRoomViewHolder.
        assertTrue(idleUntil(() -> rooms.findViewHolderForAdapterPosition(1) instanceof ChatRoomViewHolder));
        return main;
    }

    /** Clicks the room row and starts the chat screen with the intent the row starts. */
    private ChatActivity openRoom(MainFrameActivity main) throws Exception {
        RecyclerView rooms = ((android.support.v4.app.Fragment) ReflectionHelpers.getField(main, "eventGroupFragment")).getView().findViewById(R.id.swipe_target);
        rooms.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The condition holds at once and the result is not checked; the call only gives queued
        // work a chance to run.
        idleUntil(() -> true);
        // Robolectric records the activity the click starts instead of starting it, so the chat
        // screen is built below from this recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("room1", intent.getStringExtra("room"));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void roomFromTheChatTabSendsTextAndShowsAndStoresTheReply() throws Exception {
        MainFrameActivity main = chatTab();
        // Asserts that the room list was requested for u1 while the tab loaded.
        assertNotNull(request(backend, "GET /chat_get_rooms/u1"));
        RecyclerView rooms = ((android.support.v4.app.Fragment) ReflectionHelpers.getField(main, "eventGroupFragment")).getView().findViewById(R.id.swipe_target);
        ChatRoomViewHolder row = (ChatRoomViewHolder) rooms.findViewHolderForAdapterPosition(1);
        assertEquals("一支部", row.getItemLayout().titleText.getText().toString());
        ChatActivity chat = openRoom(main);
        assertEquals("一支部", ((android.widget.TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
        chat.findViewById(R.id.btn_send).performClick();
        // The frame reaching other shows that the server relayed the app's message to room1's
        // other member, with uid u1 as the sender.
        assertTrue(idleUntil(() -> heard.stream().anyMatch(t -> t.contains("\"content\":\"大家好\"") && t.contains("\"uid\":\"u1\""))));
        // The timestamp is milliseconds × 1,000,000, e.g. 1,700 ms gives 1,700,000,000, the scale
        // these frames carry.
        other.send("{\"protocol\":2,\"messageID\":\"ABCDEF0123456789\",\"uid\":\"u2\",\"name\":\"李强\",\"roomID\":\"room1\",\"timestamp\":"
                + System.currentTimeMillis() * 1000000L + ",\"content\":\"收到\"}");
        RecyclerView list = chat.findViewById(R.id.swipe_target);
        // Two rows: the app's own sent message and the reply.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 2));
        assertNotNull(shownText(chat, "收到"));
        // The reply is also kept in ChatManager as room1's last message, not only in the adapter.
        assertEquals("收到", ChatRoom.ChatManager.getInstance().findRoom("room1").getLastMsg().getContent());
    }

    @Test
    public void loginOnOtherDeviceLogsOut() throws Exception {
        chatTab();
        // Ending u1's connection with the reason loginOnOtherDevice must make the app start the
        // logout notice.
        server.close("u1", "loginOnOtherDevice");
        // Waits on the application's shadow rather than an activity's, and only peeks so the next
        // line can take the intent.
        assertTrue(idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatLogoutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("loginOnOtherDevice", intent.getStringExtra("msgKey"));
        ChatLogoutActivity notice = Robolectric.buildActivity(ChatLogoutActivity.class, intent).setup().get();
        // By the time the notice is set up, the signed-in user is gone.
        assertNull(UserManager.getInstance().getUser());
        for (int id : new int[]{R.id.tv_title, R.id.tv_message, R.id.tv_ok}) {
            // Each id is the loop's variable for that pass, so the lambda captures a different
            // view each time; all three must be visible with non-empty text.
            assertTrue(idleUntil(() -> seen(notice.findViewById(id)) && text(notice, id).length() > 0));
        }
    }

    @Test
    public void droppedSocketReconnectsAndGetsTheMessagesMissed() throws Exception {
        chatTab();
        // A close with reason restart; unlike the logout test, the app is expected to reconnect.
        server.close("u1", "restart");
        assertTrue(idleUntil(() -> !ChatRoom.ChatManager.getInstance().getSocketListener().isConnected()));
        // Sent while the app is disconnected, so the app can only learn of it after reconnecting.
        other.send("{\"protocol\":2,\"messageID\":\"ABCDEF0123456784\",\"uid\":\"u2\",\"name\":\"李强\",\"roomID\":\"room1\",\"timestamp\":" + System.currentTimeMillis() * 1000000L + ",\"content\":\"重连\"}");
        // the backoff waits a second before it tries again
        assertTrue(idleUntil(() -> {
            // Each poll moves the looper's clock one second, so the backoff delay passes without
            // real waiting.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return ChatRoom.ChatManager.getInstance().findRoom("room1").getLastMsg() != null && "重连".equals(ChatRoom.ChatManager.getInstance().findRoom("room1").getLastMsg().getContent());
        }));
    }

    @Test
    public void messageForARoomNotOpenNotifiesUnlessTheRoomIsMuted() throws Exception {
        chatTab();
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // room1 goes into the muted set before any message arrives.
        com.ixletia.store.UserPreferences.setNoChatNotice(RuntimeEnvironment.getApplication(), new java.util.HashSet<>(java.util.Collections.singleton("room1")));
        other.send("{\"protocol\":2,\"messageID\":\"ABCDEF0123456780\",\"uid\":\"u2\",\"name\":\"李强\",\"roomID\":\"room1\",\"timestamp\":" + System.currentTimeMillis() * 1000000L + ",\"content\":\"静音\"}");
        // Waits until the muted message is stored, so the notification count below is read after
        // it was handled.
        assertTrue(idleUntil(() -> ChatRoom.ChatManager.getInstance().findRoom("room1").getLastMsg() != null && "静音".equals(ChatRoom.ChatManager.getInstance().findRoom("room1").getLastMsg().getContent())));
        assertEquals(0, shadowOf(nm).size());
        com.ixletia.store.UserPreferences.setNoChatNotice(RuntimeEnvironment.getApplication(), new java.util.HashSet<>());
        other.send("{\"protocol\":2,\"messageID\":\"ABCDEF0123456781\",\"uid\":\"u2\",\"name\":\"李强\",\"roomID\":\"room1\",\"timestamp\":" + System.currentTimeMillis() * 1000000L + ",\"content\":\"开会\"}");
        // With the muted set emptied, the next message in room1 raises exactly one notification.
        assertTrue(idleUntil(() -> shadowOf(nm).size() == 1));
        // The notification posted with id 1; its content intent, read from the PendingIntent
        // shadow, must open ChatActivity on room1.
        Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("room1", open.getStringExtra("room"));
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pickedPictureIsUploadedAndShown() throws Exception {
        ChatActivity chat = openRoom(chatTab());
        java.io.File picture = data.newFile("p.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A real 40 × 30 JPEG, so the app has decodable image data to upload.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.RGB_565).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.ll_take_picture).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // Returns the file's URI as if the picker started by the click had finished with
        // RESULT_OK.
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        assertTrue(idleUntil(() -> request(backend, "POST /send_image_url") != null));
        // The upload's body carries the sender, the room and a message id.
        assertTrue(request(backend, "POST /send_image_url").contains("uid=u1&group=room1&messageId="));
        RecyclerView list = chat.findViewById(R.id.swipe_target);
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        // One row, neither sending nor failed, means the upload's answer reached the message.
        assertTrue(idleUntil(() -> adapter.getItemCount() == 1 && !adapter.getMessage(0).isSending() && !adapter.getMessage(0).isSendFail()));
        // Reuses the configured upload URL's base: replace swaps the key text for files/p.jpg,
        // e.g. .../send_image_url becomes .../files/p.jpg.
        String url = com.ixletia.base.network.UrlConfiguration.getElementByName("send_image_url").replace("send_image_url", "files/p.jpg");
        // A protocol 3 frame whose content is that URL.
        other.send("{\"protocol\":3,\"messageID\":\"ABCDEF0123456782\",\"uid\":\"u2\",\"name\":\"李强\",\"roomID\":\"room1\",\"timestamp\":" + System.currentTimeMillis() * 1000000L + ",\"content\":\"" + url + "\"}");
        assertTrue(idleUntil(() -> adapter.getItemCount() == 2 && request(backend, "GET /files/p.jpg") != null));
        // The app's copy in its image folder must match the source file's length.
        assertTrue(idleUntil(() -> new java.io.File(utils.AppDirectories.getInstance().getImageDir(), "p.jpg").length() == picture.length()));
    }

    @Test
    public void heldButtonRecordsAndUploadsAVoiceMessage() throws Exception {
        // Robolectric reports storage unmounted unless set; the test needs it mounted for
        // recording.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ChatActivity chat = openRoom(chatTab());
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        android.view.View speak = chat.findViewById(R.id.tv_press_to_speak);
        speak.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the microphone: what the recorder writes to its file
        java.nio.file.Files.write(new java.io.File(((utils.AudioRecorder) ReflectionHelpers.getField(chat, "voiceRecorder")).buildOutputPath()).toPath(), new byte[]{35, 33, 65, 77, 82, 10, 60, 1});
        // The hold lasts 1,100 ms of real time, matching the ACTION_UP event time below.
        Thread.sleep(1100);
        speak.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1100, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(idleUntil(() -> request(backend, "POST /send_audio_url") != null));
        assertTrue(request(backend, "POST /send_audio_url").contains("group=room1&messageId="));
        ChatMessageAdapter adapter = (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.swipe_target)).getAdapter();
        // The uploaded message is protocol 4 and has finished sending without failure.
        assertTrue(idleUntil(() -> adapter.getItemCount() == 1 && adapter.getMessage(0).getProtocol() == 4 && !adapter.getMessage(0).isSending() && !adapter.getMessage(0).isSendFail()));
    }

    @Test
    public void bookSharedFromAStudyTaskReachesTheChosenRoom() throws Exception {
        newSyncManager();
        // Code 0 empty answers for each study request made while the study tab loads.
        for (String key : new String[]{"period_task_record_url", "get_limited_point_url", "get_experience_event_url", "get_point_exchange_activities_url", "get_audio_column_mission"}) {
            serve(data.getRoot(), key, "{\"code\":0,\"data\":[]}");
        }
        serve(data.getRoot(), "get_exam_mix_url", "{\"code\":0,\"data\":{}}");
        // Serving chat_get_rooms again replaces setUp's single room with two rooms for the share
        // dialog.
        serve(data.getRoot(), "chat_get_rooms", "{\"code\":0,\"data\":[{\"id\":\"room1\",\"name\":\"第一党支部委员会\",\"type\":1},{\"id\":\"room2\",\"name\":\"机关第二党支部\",\"type\":1}]}");
        // Seconds, not milliseconds: with now = 1,000,000 the task runs from 913,600 (one day
        // earlier) to 1,864,000 (ten days later), so it is current.
        long now = System.currentTimeMillis() / 1000;
        serve(data.getRoot(), "mission_record_url", "{\"code\":0,\"data\":[{\"id\":\"m1\",\"detail\":[],\"task\":{\"id\":\"t1\",\"name\":\"学习党章\",\"updateTime\":\"1\",\"startTime\":" + (now - 86400)
                + ",\"endTime\":" + (now + 864000) + ",\"createStamp\":" + now + ",\"endStamp\":" + (now + 864000) + ",\"books\":[{\"id\":\"b1\",\"name\":\"中国共产党章程\",\"file\":\"http://127.0.0.1/b1.txt\",\"lastDaysCount\":30}]}}]}");
        MainFrameActivity main = chatTab();
        main.findViewById(R.id.ll_study_manage).performClick();
        RecyclerView tasks = ((android.support.v4.app.Fragment) ReflectionHelpers.getField(main, "studyEventFragment")).getView().findViewById(R.id.swipe_target);
        // Waits for two items with row 0 bound; the book list sits inside that row.
        assertTrue(idleUntil(() -> tasks.getAdapter().getItemCount() == 2 && tasks.findViewHolderForAdapterPosition(0) != null));
        RecyclerView books = tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_book);
        assertTrue(idleUntil(() -> books.getChildCount() == 1));
        books.getChildAt(0).findViewById(R.id.tv_share).performClick();
        idleUntil(() -> true);
        // The share click shows a DialogFragment tagged ShareMsgDialog; its Dialog holds the book
        // name and one radio button per room.
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ShareMsgDialog")).getDialog();
        android.widget.TextView name = dialog.findViewById(R.id.tv_name);
        assertEquals("中国共产党章程", name.getText().toString());
        android.widget.RadioGroup rooms = dialog.findViewById(R.id.radioGroup);
        assertEquals(2, rooms.getChildCount());
        android.widget.RadioButton room = (android.widget.RadioButton) rooms.getChildAt(0);
        assertEquals("第一党支部委员会", room.getText().toString());
        // the book's and the rooms' names show whole, each on one line
        for (android.widget.TextView shown : new android.widget.TextView[]{name, room, (android.widget.TextView) rooms.getChildAt(1)}) {
            assertTrue(idleUntil(() -> seen(shown) && shown.getLineCount() == 1));
        }
        room.performClick();
        dialog.findViewById(R.id.tv_ok).performClick();
        // The share goes out as a protocol 5 frame to room1 naming the book.
        assertTrue(idleUntil(() -> heard.stream().anyMatch(t -> t.contains("\"protocol\":5") && t.contains("\"roomID\":\"room1\"") && t.contains("中国共产党章程"))));
        com.ixletia.im.model.ChatMsg.IMMsg stored = ChatRoom.ChatManager.getInstance().findRoom("room1").getLastMsg();
        // The stored share keeps the book's name and, as its extra id, the book id b1.
        assertEquals("中国共产党章程", ((com.ixletia.im.model.ChatMsg.ShareMsg) stored).getFileName(null));
        assertEquals("b1", ((com.ixletia.im.model.ChatMsg.ShareMsg) stored).getExtraID());
    }

    @Test
    public void tappedVoiceMessageIsFetchedAndPlayed() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ChatActivity chat = openRoom(chatTab());
        new java.io.File(data.getRoot(), "files").mkdir();
        // Written under the data root's files folder so the backend can return it for GET
        // /files/3.2_v.amr.
        java.nio.file.Files.write(new java.io.File(data.getRoot(), "files/3.2_v.amr").toPath(), new byte[]{35, 33, 65, 77, 82, 10, 60, 1});
        String url = com.ixletia.base.network.UrlConfiguration.getElementByName("send_audio_url").replace("send_audio_url", "files/3.2_v.amr");
        other.send("{\"protocol\":4,\"messageID\":\"ABCDEF0123456783\",\"uid\":\"u2\",\"name\":\"李强\",\"roomID\":\"room1\",\"timestamp\":" + System.currentTimeMillis() * 1000000L + ",\"content\":\"" + url + "\"}");
        RecyclerView list = chat.findViewById(R.id.swipe_target);
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        String path = new java.io.File(utils.AppDirectories.getInstance().getVoiceDir(), "3.2_v.amr").getPath();
        // Registered before the tap because Robolectric's MediaPlayer needs media info for a data
        // source; the 3,200 ms duration is what the stored length is checked against.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3200, 0));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_chatcontent).performClick();
        com.ixletia.im.audio.AudioPlayer player = ReflectionHelpers.getField(chat, "audioPlayer");
        // Playing starts only after the file is fetched into the voice folder, whose path the
        // player must use.
        assertTrue(idleUntil(player::isPlaying));
        assertNotNull(request(backend, "GET /files/3.2_v.amr"));
        android.media.MediaPlayer media = ReflectionHelpers.getField(player, "player");
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(path), shadowOf(media).getDataSource());
        assertEquals(3200, ChatRoom.ChatManager.getInstance().findRoom("room1").getLastMsg().getLength());
    }

    @Test
    public void textTheServerNeverTakesIsShownFailedAfterThreeMinutes() throws Exception {
        // the app's own connection is in no room, so its message never comes back to it
        serve(data.getRoot(), "chat_login_url", "{\"code\":0,\"data\":{\"hosts\":[\"ws://127.0.0.1:" + server.getPort() + "\"],\"url\":\"/chat?uid=u1&rooms=none\"}}");
        ChatActivity chat = openRoom(chatTab());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在吗");
        chat.findViewById(R.id.btn_send).performClick();
        // The server took the frame and relayed it to u2, yet the app's row is still sending.
        assertTrue(idleUntil(() -> heard.stream().anyMatch(t -> t.contains("\"content\":\"在吗\""))));
        RecyclerView list = chat.findViewById(R.id.swipe_target);
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        assertTrue(adapter.getMessage(0).isSending());
        // three minutes pass
        ReflectionHelpers.setField(adapter.getMessage(0), "sendTime", System.currentTimeMillis() - 180000);
        // the row shows the failure, and the message is stored failed
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.msg_status).getVisibility() == android.view.View.VISIBLE));
        // The failure is stored on room1's last message as well as shown on the row.
        assertTrue(ChatRoom.ChatManager.getInstance().findRoom("room1").getLastMsg().isSendFail());
    }

    @Test
    public void cancelOnAShareDialogTheSystemRecreatedClosesIt() throws Exception {
        MainFrameActivity main = chatTab();
        // a recreated dialog comes back without its share
        new ShareDialogFragment().show(main.getSupportFragmentManager(), "ShareMsgDialog");
        idleUntil(() -> true);
        ShareDialogFragment shown = (ShareDialogFragment) main.getSupportFragmentManager().findFragmentByTag("ShareMsgDialog");
        shown.getDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancel must remove the fragment even with no share to cancel.
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ShareMsgDialog") == null));
    }

    @Test
    public void okOnAShareDialogTheSystemRecreatedClosesIt() throws Exception {
        MainFrameActivity main = chatTab();
        // a recreated dialog comes back without its share
        new ShareDialogFragment().show(main.getSupportFragmentManager(), "ShareMsgDialog");
        idleUntil(() -> true);
        android.app.Dialog dialog = ((ShareDialogFragment) main.getSupportFragmentManager().findFragmentByTag("ShareMsgDialog")).getDialog();
        ((android.widget.RadioGroup) dialog.findViewById(R.id.radioGroup)).getChildAt(0).performClick();
        dialog.findViewById(R.id.tv_ok).performClick();
        // OK must remove the fragment although there is no share to send.
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ShareMsgDialog") == null));
    }

    @Test
    public void voiceWhoseLengthWasReadStillPlays() throws Exception {
        java.io.File voice = data.newFile("v.amr");
        java.nio.file.Files.write(voice.toPath(), new byte[]{35, 33, 65, 77, 82, 10, 60, 1});
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(voice.getPath()), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3200, 0));
        com.ixletia.im.audio.AudioPlayer player = new com.ixletia.im.audio.AudioPlayer(RuntimeEnvironment.getApplication());
        // a device's player throws when used in the wrong state
        shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(player, "player")).setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Both reads return 3,200 ms; the second shows the first left the player able to be used
        // again.
        assertEquals(3200, player.getFileDuration(voice.getPath()));
        assertEquals(3200, player.getFileDuration(voice.getPath()));
        // Playing on the same player after two length reads must start, with the player throwing
        // on a wrong-state call.
        player.play(voice.getPath(), null);
        assertTrue(player.isPlaying());
    }
}
