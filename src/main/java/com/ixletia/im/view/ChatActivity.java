/*
 * Runs one chat room screen: it reads the room id from the launching intent, registers msgPager
 * with the ChatRoom.ChatManager singleton, and shows pages of messages in a RecyclerView through
 * ChatMessageAdapter. The room's party groups are loaded once through groupLoader before the room
 * is opened, so loaded and outgoing messages can be given member avatars. Text, emoticons, camera
 * or gallery images and push-to-talk voice clips are all turned into ChatMsg objects and handed to
 * msgPager.sendMsg. Media downloads for taps on messages share one lazily created thread pool, and
 * handler2 carries the recorder's animation, auto-stop and refresh messages back to the UI thread.
 */
package com.ixletia.im.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.PartyGroup;
import com.ixletia.im.audio.AudioPlayer;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.im.model.ChatRoom;
import com.ixletia.remote.ContentRemote;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.ExpressionAdapter;
import com.ixletia.ui.adapter.ExpressionPagerAdapter;
import com.ixletia.ui.view.dataRequest.PartyRequests;
import com.ixletia.ui.view.dialog.UserInfoDialogFragment;
import com.ixletia.ui.view.main.AudioListDetailAct;
import com.ixletia.ui.view.main.GroupFrameworkActivity;
import com.ixletia.ui.view.main.WebActivity;
import com.ixletia.ui.view.photo.PhotoActivity;
import com.ixletia.ui.view.photo.picker.ImageUriHelper;

import greendao.robot.User;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.AppDirectories;
import utils.AudioRecorder;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.ImageCompressor;
import utils.SmileUtils;

public class ChatActivity extends BaseActivity implements OnClickListener {
    ChatMessageAdapter chatAdapter;
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static ChatActivity instance;

    private ImageView leftButton;
    private ImageView rightButton;
    private TextView titleView;

    private View recordingContainer;
    private ImageView micImage;
    private TextView recordingHint;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeToLoadLayout refreshLayout;
    private EditText inputEdit;
    private View btnMore;
    private View moreView;
    private ImageView emoticonsButton;
    private View voiceModeButton;

    private View keyboardModeButton;
    private View sendButton;

    private TextView pressToSpeak;
    private LinearLayout faceContainer;
    private ClipboardManager clipboardManager;
    private InputMethodManager inputMethodManager;


    /**
     * Built in initViews with handler2, so it can post the animation and auto-stop messages that
     * handler2 handles.
     */
    private AudioRecorder voiceRecorder;
    /**
     * Screen-dim wake lock tagged with defaultTag; it is acquired when a recording starts and
     * released on every path that ends one.
     */
    private PowerManager.WakeLock wakeLock;
    private LinearLayout takePhotoContainer;
    private LinearLayout takePictureContainer;
    private ImageView takePhotoButton;
    private ImageView takePictureButton;

    private LinearLayout btnContainer;
    private ViewPager viewPager;
    /**
     * The seven recording animation frames, indexed by currentIndex in handler2.
     */
    private Drawable[] animationDrawables;

    /**
     * Emoticon field names ee_1 to ee_35, split over the two expression pages.
     */
    private List<String> expressionCodes;
    final String defaultTag="chat";
    /**
     * Camera output file; it is saved in onSaveInstanceState and restored in onCreate so the
     * result for request 18 can still find it if the activity is recreated while the camera runs.
     */
    private File photoFile;
    /**
     * Current user id read from UserPreferences by loadCurrentUser.
     */
    private String storeValue;
    /**
     * Passed unchanged to the recorder both when starting and when naming the finished file.
     */
    private String voiceFileName = "";
    private boolean enabled = true;
    /**
     * Created on first use by getExecutor and shut down in onDestroy.
     */
    Executor executor;

    private final int pageSize=10;
    private int currentIndex=1;


    /**
     * Runs on the main thread, so messages from the recorder may update views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 0 picks an animation frame, message 1 ends the recording the same way as a
            // normal release, and message 2 redraws the list.
            switch (msg.what) {
                case 0:
                    // Rounds arg1 / 2 up: arg1 = 5 gives 2 + 1 = 3, arg1 = 4 gives 2.
                    currentIndex=msg.arg1/2+msg.arg1%2;
                    // Clamps the index to the array: with seven frames, arg1 = 20 gives 10, which
                    // becomes 6.
                    if (currentIndex<0) currentIndex=0;
                    else if (currentIndex>=animationDrawables.length) currentIndex=animationDrawables.length-1;
                    micImage.setImageDrawable(animationDrawables[currentIndex]);
                    break;
                case 1:
                    stopRecording(null);
                    break;
                case 2:
                    refreshAdapter();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles taps on message rows for the adapter, downloading media on the activity's shared
     * executor before opening or playing it.
     */
    class ChatMsgListener implements ChatMsgViewHolder.ChatItemCallback{
        @Override
        public void onMessageClick(ChatMsg.IMMsg msg) {
            // Messages with no sender id, and the current user's own messages, open no profile
            // dialog.
            if (TextUtils.isEmpty(msg.getUid())) return;

            if (UserManager.getInstance().getUser().getUid().compareTo(msg.getUid()) == 0) return;

            new UserManager.UserInfoLoader() {
                @Override
                public void loadUserInfo(String uid) {
                    super.loadUserInfo(uid);
                    // The loading dialog is tied to userInfoCall so the request can be cancelled
                    // along with the dialog.
                    dialogHelper.showLoading("getUserInfo", null, userInfoCall);
                }

                @Override
                protected void onUserInfo(User user, String tag) {
                    // The loader is always dismissed, even when no user came back.
                    dialogHelper.dismissLoading();
                    if (user == null) return;
                    // Any profile dialog already showing is dismissed first, so only one is
                    // visible.
                    UserInfoDialogFragment dialogFragment = (UserInfoDialogFragment) getSupportFragmentManager().findFragmentByTag("userdialogfragment");
                    if (dialogFragment != null && dialogFragment.isAdded()) {
                        dialogFragment.dismissAllowingStateLoss();
                    }
                    dialogFragment = UserInfoDialogFragment.newInstance(user);
                    dialogFragment.setCancelable(true);
                    // Exceptions from show are only logged, so a failed show does not take the
                    // screen down.
                    try {
                        dialogFragment.show(getSupportFragmentManager(), "userdialogfragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.loadUserInfo(msg.getUid());
            return;
        }

        @Override
        public void onAvatarClick(ChatMsg.IMMsg msg) {
            // Downloads the message's media, then opens the local file in PhotoActivity; nothing
            // opens if the download leaves no file path.
            new ChatMsg.MediaDownloader(msg) {
                @Override
                protected void onFinished(ChatMsg.IMMsg msg) {
                    String path =msg!=null? msg.getFilePath():null;
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent= new Intent();
                        intent.putExtra("image_url", Uri.fromFile(new File(path)).toString());
                        intent.setClass(getContext(), PhotoActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
            }.download(getExecutor());
        }

        @Override
        public void onVoicePlay(ChatMsg.IMMsg msg, final AudioPlayer.PlaybackListener listener) {
            // While any clip is playing, a tap only stops playback, even a tap on a different
            // clip.
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
                return;
            }
            new ChatMsg.MediaDownloader(msg) {
                @Override
                protected void onFinished(ChatMsg.IMMsg msg) {
                    String path = msg!=null? msg.getFilePath():null;
                    if (!TextUtils.isEmpty(path)) {
                        audioPlayer.play(path, listener);
                    }
                }
            }.download(getExecutor());
        }

        @Override
        public void onShareClick(ChatMsg.IMMsg omsg) {
            // Only ShareMsg instances are handled; other message types and null are ignored.
            if (omsg==null || !(omsg instanceof ChatMsg.ShareMsg)) return;
            ChatMsg.ShareMsg msg=(ChatMsg.ShareMsg)omsg;
            String title = msg.getFileName(null),imgUrl=msg.getImagUrl();
            switch (msg.getShareType()){
                // Article shares open WebActivity with action type 1, falling back to a generic
                // title string when the share has none; an ArticleObj is attached only when an
                // article id exists.
                case ChatMsg.ShareMsg.type_article:
                    String url=msg.getExtraUrl();
                    String articleID = msg.getExtraID();
                    if (!TextUtils.isEmpty(url)){
                        Intent intent =new Intent();
                        intent.setClass(getContext(), WebActivity.class);
                        intent.putExtra("action_type", 1);
                        intent.putExtra("action_url", url);
                        if (!TextUtils.isEmpty(title))
                            intent.putExtra("action_title", title);
                        else intent.putExtra("action_title", CommonUtil.getAppString(R.string.main_chat_share_type_article));
                        if (!TextUtils.isEmpty(imgUrl))
                            intent.putExtra("action_image", imgUrl);
                        if (!TextUtils.isEmpty(articleID))
                            intent.putExtra("action_article", new ArticleObj(msg));
                        startActivityForResult(intent, 0);
                    }
                    break;
                case ChatMsg.ShareMsg.type_book:
                    String audioID = msg.getExtraID();
                    // The create-time field chooses the target: when it is empty the share opens a
                    // book detail by id, and when it is set it is passed as the path of an audio
                    // list.
                    String path = msg.getCreateTime();
                    if (TextUtils.isEmpty(path)) {
                        if (!TextUtils.isEmpty(audioID)){
                            DialogHelper dia=new DialogHelper(getSupportFragmentManager());
                            ContentRemote.openBookDetail(ChatActivity.this, "request_bookinfo", dia, audioID, 100005);
                        }
                    }else {//audio list
                        title=msg.getAudioName();
                        if (!TextUtils.isEmpty(audioID))
                            AudioListDetailAct.start(ChatActivity.this,audioID, title,path);
                    }
                    break;
                // Web shares open WebActivity with action type 0 and carry no ArticleObj.
                case ChatMsg.ShareMsg.type_web:
                    url=msg.getExtraUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent =new Intent();
                        intent.setClass(getContext(), WebActivity.class);
                        intent.putExtra("action_type", 0);
                        intent.putExtra("action_url", url);
                        if (!TextUtils.isEmpty(title))
                            intent.putExtra("action_title", title);
                        else intent.putExtra("action_title", CommonUtil.getAppString(R.string.main_chat_share_type_web));
                        if (!TextUtils.isEmpty(imgUrl))
                            intent.putExtra("action_image", imgUrl);
                        startActivityForResult(intent, 0);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRetryClick(ChatMsg.IMMsg msg) {
            // Resends the same message object through the pager.
            msgPager.sendMsg(msg);
        }

        @Override
        public Executor getExecutor() {
            return ChatActivity.this.getExecutor();
        }
    }
    /**
     * Pages the open room's messages; ChatManager calls onMessagesLoaded with a page and
     * createSender for each outgoing message.
     */
    ChatRoom.MsgPager msgPager=new ChatRoom.MsgPager(){
        @Override
        protected void onMessagesLoaded(ArrayList<ChatMsg.IMMsg> msgs) {
            if(msgs==null) return;
            // For each message, the first group whose id equals the message's room and whose
            // member with that uid has a non-empty image supplies the avatar.
            if (groupLoader.groups!=null) {
                for (ChatMsg.IMMsg msg : msgs) {
                    for (PartyGroup g : groupLoader.groups) {
                        if (g.getGroup().compareTo(msg.getRoomID()) == 0) {
                            User user = g.getUser(msg.getUid());
                            if (user != null && !TextUtils.isEmpty(user.getImage())) {
                                msg.setAvatar(user.getImage());
                                break;
                            }
                        }
                    }
                }
            }
            // The adapter takes the whole page; the pull indicator is cleared once data arrives.
            chatAdapter.setMessages(msgs);
            refreshLayout.setRefreshing(false);
        }
        @Override
        protected ChatMsg.MsgCallback createSender(ChatMsg.IMMsg msg) {
            // Returns null when the adapter, the message or its id is missing, so no status
            // callback is attached.
            if (chatAdapter == null || msg == null || msg.getMessageID() == null) return null;

            if (groupLoader.groups != null && groupLoader.groups.size() > 0) {
                for (PartyGroup g : groupLoader.groups) {
                    if (g.getGroup().compareTo(msg.getRoomID()) == 0) {
                        String image = null;
                        User user = g.getUser(msg.getUid());
                        if (user != null) image = user.getImage();
                        if (!TextUtils.isEmpty(image)) {
                            msg.setAvatar(image);
                            break;
                        }
                    }
                }
            }
            // Scrolls to the last row only when the adapter reports that the list changed.
            if (chatAdapter.addOrUpdateMessage(msg)){
                recyclerView.scrollToPosition(chatAdapter.getItemCount()-1);
                chatAdapter.refreshAll();
            }
            // The adapter itself is returned as the callback, so send-status updates for this
            // message go to the list.
            return chatAdapter;
        }
    };
    /**
     * Pulling down asks for the previous page and pulling up for the next; both indicators are
     * cleared at once, and onMessagesLoaded clears the refresh one again when the page arrives.
     */
    OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            msgPager.prevPage();
            refreshLayout.setRefreshing(false);
        }
    };
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            msgPager.nextPage();
            refreshLayout.setLoadingMore(false);
        }
    };

    /**
     * Push-to-talk: pressing starts a recording, sliding above the button arms cancel, releasing
     * finishes or cancels, and any other action discards the clip.
     */
    class RecordTouchListener implements OnTouchListener{
        @Override @SuppressLint({"ClickableViewAccessibility","Wakelock"})
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recording needs external storage; without it the press is refused and later
                    // events are not delivered.
                    if (!CommonUtil.isSdCardMounted()) {
                        CommonUtil.showToast(ChatActivity.this, R.string.main_chat_recording_no_sd, Toast.LENGTH_SHORT);
                        return false;
                    }
                    try {
                        // Drops any pending auto-stop message left from an earlier recording.
                        handler2.removeMessages(1);
                        v.setPressed(true);
                        wakeLock.acquire();
                        // Playback is stopped so the player and the recorder don't run at the same
                        // time.
                        audioPlayer.stop();
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText(getString(R.string.main_chat_move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        // A null result from startRecording is turned into an exception so the
                        // catch block undoes the wake lock, recorder and overlay in one place.
                        if (voiceRecorder.startRecording(null, voiceFileName, getApplicationContext()) == null) {
                            throw new IllegalStateException("recorder not prepared");
                        }
                        // Returning true keeps the move and up events coming to this listener.
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld()) wakeLock.release();
                        if (voiceRecorder != null)voiceRecorder.stopRecording();
                        recordingContainer.setVisibility(View.INVISIBLE);
                        CommonUtil.showToast(ChatActivity.this, R.string.main_chat_recoding_fail, Toast.LENGTH_SHORT);
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                    stopRecording(event);
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // A negative y means the finger is above the button's top edge, which
                    // stopRecording treats as cancel.
                    if (event.getY() < 0) {
                        recordingHint.setText(getString(R.string.main_chat_release_to_cancel));
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    } else {
                        recordingHint.setText(getString(R.string.main_chat_move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                }return true;
                default:
                    // Covers ACTION_CANCEL and similar actions: the clip is stopped without being
                    // sent.
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld()) wakeLock.release();
                    if (voiceRecorder != null) voiceRecorder.stopRecording();
                    return false;
            }
        }
    }

    interface GroupCallback{
        void onGroupsLoaded(ArrayList<PartyGroup> data);
    }
    /**
     * Loads and caches the party groups for the room held in pendingKey, including their members.
     */
    class GroupLoader extends PartyRequests.PartyGroupsRequest{
        ArrayList<PartyGroup> groups=new ArrayList<>();
        /**
         * Holds one waiting callback; a second request before the result arrives replaces it.
         */
        GroupCallback pendingCallback=null;
        String pendingKey=null;
        @Override
        protected void onPartyGroupsResult(ArrayList<PartyGroup> data, String tag) {
            dialogHelper.dismissLoading();
            // The cache is replaced, not merged; an empty or null result leaves it empty, so the
            // next requestGroups loads again.
            groups.clear();
            Log.d("chatim", "checkData end");
            if (data != null && data.size() > 0) {
                groups.addAll(data);
                // Avatars of rows already shown are filled once groups arrive.
                if (chatAdapter!=null) {
                    chatAdapter.fillAvatars(groups);
                    chatAdapter.refreshAll();
                }
            }
            // The waiting callback runs once, with the cached list, even when it is empty.
            if (pendingCallback!=null){
                pendingCallback.onGroupsLoaded(groups);
                pendingCallback=null;
            }
        }

        @Override
        public void loadPartyGroups(String token) {
            // Member lists are requested too, because avatar lookup and the member count in
            // loadRoom read them.
            setLoadMembers(true);
            super.loadPartyGroups(token);
            dialogHelper.showLoading("http_tag_party_group_all", null, request);
        }

        /**
         * Runs the callback at once from the cache, or loads first and runs it from
         * onPartyGroupsResult.
         */
        synchronized void requestGroups(GroupCallback cb){
            Log.d("chatim", "checkData start");
            // An empty cache is treated as not yet loaded.
            if (groups.size()==0) {
                loadPartyGroups(pendingKey);
                pendingCallback=cb;
            }else if (cb!=null){
                cb.onGroupsLoaded(groups);
            }
        }
    }
    DialogHelper dialogHelper=new DialogHelper(getSupportFragmentManager());
    GroupLoader groupLoader=new GroupLoader();

    Context getContext() {
        return this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_chat);
        instance = this;
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null)
            photoFile = new File(savedInstanceState.getString("photo_file"));
        loadCurrentUser();

        initViews();
        loadRoom();

    }
    private void initViews() {
        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        rightButton.setImageResource(R.drawable.ic_chatgroup);
        titleView = (TextView) findViewById(R.id.tv_title);
        recordingContainer = findViewById(R.id.recording_container);
        micImage = (ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        inputEdit = (EditText) findViewById(R.id.et_sendmessage);
        keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
        voiceModeButton = findViewById(R.id.btn_set_mode_voice);
        sendButton = findViewById(R.id.btn_send);
        pressToSpeak = (TextView) findViewById(R.id.tv_press_to_speak);
        viewPager=(ViewPager)findViewById(R.id.vPager);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        emoticonsButton = (ImageView) findViewById(R.id.iv_emoticons);
        btnMore = findViewById(R.id.btn_more);
        moreView = findViewById(R.id.more);
        // Seven frames, so handler2 clamps the index to 0 through 6.
        animationDrawables = new Drawable[]{this.getResources().getDrawable(R.drawable.record_animate_01),
                this.getResources().getDrawable(R.drawable.record_animate_02),
                this.getResources().getDrawable(R.drawable.record_animate_03),
                this.getResources().getDrawable(R.drawable.record_animate_04),
                this.getResources().getDrawable(R.drawable.record_animate_05),
                this.getResources().getDrawable(R.drawable.record_animate_06),
                this.getResources().getDrawable(R.drawable.record_animate_07),};

        // Thirty-five names: page 1 shows the first twenty, page 2 the other fifteen.
        expressionCodes = buildEmoticonNames(35);
        List<View> pages = new ArrayList<>();
        View page1 = createExpressionPage(1);
        View page2 = createExpressionPage(2);
        pages.add(page1);
        pages.add(page2);
        viewPager.setAdapter(new ExpressionPagerAdapter(pages));

        // 让et 获取焦点
        inputEdit.requestFocus();
        // The recorder gets handler2 so its messages arrive on the UI thread.
        voiceRecorder = new AudioRecorder(handler2);
        pressToSpeak.setOnTouchListener(new RecordTouchListener());
        inputEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field closes both the more panel and the emoticon panel so the
                // keyboard has the space.
                moreView.setVisibility(View.GONE);
                emoticonsButton.setSelected(false);
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);

            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send shows only while the field has text; otherwise the more button takes its
                // place.
                if (!TextUtils.isEmpty(s)) {
                    btnMore.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    btnMore.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Screen-dim lock, so the screen stays on while a clip is recorded.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, defaultTag);
        // 相册图片
        takePictureContainer = (LinearLayout) findViewById(R.id.ll_take_picture);
        // 照相
        takePhotoContainer = (LinearLayout) findViewById(R.id.ll_take_photo);
        takePictureButton = (ImageView) findViewById(R.id.btn_take_picture);
        takePhotoButton = (ImageView) findViewById(R.id.btn_take_photo);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        refreshLayout.setLoadMoreEnabled(true);
        voiceModeButton.setOnClickListener(this);
        keyboardModeButton.setOnClickListener(this);
        emoticonsButton.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        pressToSpeak.setOnClickListener(this);
        takePictureContainer.setOnClickListener(this);
        takePhotoContainer.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

        layoutManager =new LinearLayoutManager(getActivityContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        chatAdapter=new ChatMessageAdapter(this);
        recyclerView.setAdapter(chatAdapter);
        // Jumps to the newest row if the adapter already holds messages.
        int s=chatAdapter.getItemCount();
        if (s>0)
            recyclerView.scrollToPosition(s-1);
        // Any touch on the list hides the keyboard and panels; returning false lets the list still
        // scroll.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                moreView.setVisibility(View.GONE);
                emoticonsButton.setSelected(false);
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);

                return false;
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows so changes made while the screen was hidden show up.
        refreshAdapter();
    }
    public void refreshAdapter() {
        if (chatAdapter != null)
            chatAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback does not continue once the screen is no longer in front.
        audioPlayer.stop();
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }
    @Override
    protected void onStop(){
        super.onStop();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) outState.putString("photo_file", photoFile.getAbsolutePath());
    }
    @Override
    public void onBackPressed() {
        // Detaches this screen's pager from the ChatManager singleton so no more messages are
        // delivered to it.
        ChatRoom.ChatManager.getInstance().setPager((ChatRoom.MsgPager) null);//remove msg callback
        super.onBackPressed();
    }

    private void loadCurrentUser() {
        storeValue = UserPreferences.getCurrentUserId(this, null);
    }

    @Override
    public void onClick(View view) {
        int vid=view.getId();
        // The more button cycles the panel: closed becomes the button grid, the emoticon grid
        // becomes the button grid, and the button grid closes.
        if(vid==R.id.btn_more){
            if (moreView.getVisibility() == View.GONE) {
                hideKeyboard();
                moreView.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.GONE);
            } else {
                if (faceContainer.getVisibility() == View.VISIBLE) {
                    faceContainer.setVisibility(View.GONE);
                    btnContainer.setVisibility(View.VISIBLE);
                    emoticonsButton.setSelected(false);
                } else {
                    moreView.setVisibility(View.GONE);
                }
            }
        }else if(vid==R.id.iv_emoticons){
            // The emoticon button toggles between the emoticon grid and a closed panel, hiding the
            // keyboard when the grid opens.
            if (emoticonsButton.isSelected()){
                btnContainer.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
                emoticonsButton.setSelected(false);
            }else{
                moreView.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.GONE);
                faceContainer.setVisibility(View.VISIBLE);
                hideKeyboard();
                emoticonsButton.setSelected(true);
            }
        }else if(vid==R.id.iv_left){
            ChatRoom.ChatManager.getInstance().setPager((ChatRoom.MsgPager) null);//remove msg callback
            onBackPressed();
        }else if(vid==R.id.iv_right){
            // The group screen opens only after groups are loaded, and it is given the cached
            // groups and the current room id.
            groupLoader.requestGroups(new GroupCallback() {
                @Override
                public void onGroupsLoaded(ArrayList<PartyGroup> data) {
                    Intent intent = new Intent();intent.setClass(ChatActivity.this, GroupFrameworkActivity.class);
                    intent.putExtra("tag_type_source", 2);
                    if (data!=null && data.size()>0) intent.putExtra("tag_group_data", groupLoader.groups);
                    if (msgPager!=null) intent.putExtra("tag_group_id",msgPager.getRoomId());
                    startActivityForResult(intent, 0);
                }
            });
        }else if(vid==R.id.btn_take_photo||vid==R.id.ll_take_photo){
            takePhoto();
        }else if(vid==R.id.btn_take_picture||vid==R.id.ll_take_picture){
            pickPicture();
        }else if(vid==R.id.btn_set_mode_keyboard){
            // Keyboard mode restores the text field and picks send or more from the current text,
            // the same rule as the text watcher.
            inputEdit.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);
            keyboardModeButton.setVisibility(View.GONE);
            voiceModeButton.setVisibility(View.VISIBLE);
            inputEdit.requestFocus();
            pressToSpeak.setVisibility(View.GONE);
            if (TextUtils.isEmpty(inputEdit.getText())) {
                btnMore.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            } else {
                btnMore.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            }

        }else if(vid==R.id.btn_set_mode_voice){
            // Voice mode hides the text field and the panels and shows the push-to-talk button.
            hideKeyboard();
            inputEdit.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            voiceModeButton.setVisibility(View.GONE);
            keyboardModeButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            btnMore.setVisibility(View.VISIBLE);
            pressToSpeak.setVisibility(View.VISIBLE);
            emoticonsButton.setSelected(false);
            btnContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
        }else if(vid==R.id.btn_send){
            // Send is visible only when the field has text, so this normally sends non-empty text.
            sendText(inputEdit.getText().toString());
        }
    }
    private void hideKeyboard() {
        // Skips the call when the window's input mode is exactly SOFT_INPUT_STATE_HIDDEN; a
        // focused view is needed for its window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    public void editClick(View view) {
        // Scrolls to the newest message and closes the more panel if it is open.
        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        if (moreView.getVisibility() == View.VISIBLE) {
            moreView.setVisibility(View.GONE);
            emoticonsButton.setSelected(false);
        }
    }
    private void takePhoto() {
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showToast(getApplicationContext(), R.string.main_tips_no_sd_to_photo, Toast.LENGTH_SHORT);
            return;
        }
        // Named after the current time in milliseconds, so each shot gets a new file; parent
        // folders are created before the camera writes to it.
        photoFile = new File(AppDirectories.getInstance().getImageDir(), System.currentTimeMillis() + ".jpg");
        photoFile.getParentFile().mkdirs();
        // Request code 18 ties the result to photoFile in onActivityResult.
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT,ImageUriHelper.getUriForFile(ChatActivity.this, photoFile)),
                18);
    }
    private void pickPicture() {
        Intent intent = null;
        // Below API 19 a GET_CONTENT chooser limited to images is used; from 19 on, a pick from
        // the external images store is used; both return under request code 19.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
        } else {
            intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 19);
    }
    private View createExpressionPage(int page) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        GridView gv = (GridView) view.findViewById(R.id.gridview);
        List<String> subExpressionCodes= new ArrayList<>();
        // Page 1 gets indexes 0 to 19 (ee_1 to ee_20) and page 2 the rest (ee_21 to ee_35); each
        // page ends with a delete entry, giving 21 and 16 cells.
        if (page==1) subExpressionCodes.addAll(expressionCodes.subList(0,20));
        else if (page==2)subExpressionCodes.addAll(expressionCodes.subList(20,expressionCodes.size()));
        subExpressionCodes.add("delete_expression");
        final ExpressionAdapter gridViewAdapter = new ExpressionAdapter(this, 1, subExpressionCodes);
        gv.setAdapter(gridViewAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps act only in text mode, when the keyboard-mode button is hidden; in voice
                // mode they do nothing.
                String filename = gridViewAdapter.getItem(i);
                try {
                    // 文字输入
                    if (keyboardModeButton.getVisibility() != View.VISIBLE) {
                        if (filename != "delete_expression") {
                            // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                            Field field = Class.forName("utils.SmileUtils").getField(filename);
                            // The cell's name is read as a static String field of SmileUtils, and
                            // its value is turned into smiley text and appended to the field.
                            inputEdit.append(SmileUtils.getSmiledText(ChatActivity.this, (String) field.get(null)));
                        } else { // 删除文字或者表情
                            if (!TextUtils.isEmpty(inputEdit.getText())) {
                                // Deletes before the cursor: with "hi[ab]" and the cursor at 6,
                                // the last "[" is at 2, so "[ab]" goes as one unit if SmileUtils
                                // knows it; otherwise one character goes.
                                int selectionStart = inputEdit.getSelectionStart();// 获取光标的位置
                                // Nothing is deleted when the cursor is at the start of the field.
                                if (selectionStart > 0) {
                                    String body = inputEdit.getText().toString();
                                    String tempStr = body.substring(0, selectionStart);
                                    int tokenStart = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (tokenStart != -1) {
                                        CharSequence cs = tempStr.substring(tokenStart, selectionStart);
                                        if (SmileUtils.containsKey(cs.toString()))
                                            inputEdit.getEditableText().delete(tokenStart, selectionStart);
                                        else
                                            inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                                    } else {
                                        inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        });
        return view;
    }
    /**
     * Builds "ee_1" to "ee_n": 3 gives ee_1, ee_2 and ee_3, and 0 gives an empty list.
     */
    public List<String> buildEmoticonNames(int nqty) {
        List<String> expressionNames=new ArrayList<>();
        for (int index=1;index<=nqty;index++) {
            String res = "ee_" + index;
            expressionNames.add(res);
        }
        return expressionNames;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending animation, auto-stop and refresh messages are dropped so none reach this screen
        // after it is destroyed.
        handler2.removeMessages(0);
        handler2.removeMessages(1);
        handler2.removeMessages(2);
        if (chatAdapter!=null)chatAdapter.refresh();
        // Shuts down the shared download pool if one was created.
        if (executor instanceof ExecutorService) ((ExecutorService) executor).shutdown();
        instance = null;
        msgPager=null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers send nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 18) { // 拍照
                // The camera reports no path, so the file chosen in takePhoto is sent if it was
                // written.
                if (photoFile != null && photoFile.exists()) {
                    sendImage(photoFile.getAbsolutePath());
                }
            } else if (requestCode == 19) { // 本地相册
                if (data == null) return;
                Uri contentUri = data.getData();
                if (contentUri == null) return;

                handleUri(contentUri);
            }
        }
    }

    /**
     * Turns a picked image URI into a file path and sends it.
     */
    private void handleUri(Uri contentUri) {
        String path=null;
        String[] selectedImagePaths=new String[1];
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor != null) {
            // Reads the DATA column of the first row; a missing row or column leaves the path
            // null.
            int column_index = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.MediaColumns.DATA) : -1;
            selectedImagePaths[0] = column_index >= 0 ? cursor.getString(column_index) : null;
            cursor.close();
            // Both a null path and the literal string "null" count as not found.
            if (selectedImagePaths[0] == null || selectedImagePaths[0].equals("null")) {
                CommonUtil.showToast(this, R.string.main_tips_no_find_picture, Toast.LENGTH_SHORT);
                return;
            }
            path = selectedImagePaths[0];
        }else {
            // Without a content provider row, the URI path is used directly as a file path.
            File file = new File(contentUri.getPath());
            if (!file.exists()) {
                CommonUtil.showToast(this, R.string.main_tips_no_find_picture, Toast.LENGTH_SHORT);
                return;
            }
            path = file.getAbsolutePath();
        }

        sendImage(path);
    }
    private void sendVoice(String filePath, String fileName,
                           int length) {
        // Nothing is sent if the recorder left no file.
        if (!(new File(filePath).exists())) {
            return;
        }
        // Voice clips are MediaMsg type 4; the length is scaled by 1000, so 3 becomes 3000.
        ChatMsg.MediaMsg msg =new ChatMsg.MediaMsg(4);
        msg.setContent(filePath);
        msg.setLength(length*1000);
        msgPager.sendMsg(msg);
    }
    private void sendText(String content) {
        // The field is cleared before sending, which also swaps send back to more through the text
        // watcher.
        inputEdit.setText("");
        ChatMsg.TextMsg msg=new ChatMsg.TextMsg();
        msg.setContent(content);
        msgPager.sendMsg(msg);
    }
    private void sendImage(String path) {
        File file = new File(path);
        // Only an existing regular file is sent; the compressed copy's path goes out as image type
        // 3.
        if (!file.exists() || !file.isFile()) return;
        String filePath = ImageCompressor.compressImageDefault(file.getPath());

        ChatMsg.MediaMsg msg =new ChatMsg.MediaMsg(3);
        msg.setContent(filePath);
        msgPager.sendMsg(msg);
    }
    /**
     * One fixed pool of nine threads is created on first use and shared by all media downloads.
     */
    private Executor getExecutor(){
        if (executor==null){
            executor= Executors.newFixedThreadPool(9);
        }
        return executor;
    }
    AudioPlayer audioPlayer =new AudioPlayer(getContext());
    /**
     * Called on finger release with the event, or from handler2 with null, which always finishes
     * and sends.
     */
    public void stopRecording(MotionEvent event) {
        pressToSpeak.setPressed(false);
        recordingContainer.setVisibility(View.INVISIBLE);
        if (wakeLock.isHeld()) wakeLock.release();

        // A release above the button discards the clip.
        if (event != null && event.getY() < 0) {
            voiceRecorder.stopRecording();
        } else {
            try {
                int length = voiceRecorder.finishRecording();
                // A positive length sends the clip, -1011 is shown as the
                // missing-record-permission message, and any other value as too short.
                if (length > 0) {
                    sendVoice(voiceRecorder.buildOutputPath(), voiceRecorder.createFileName(voiceFileName), length);
                }else if (length==-1011) {
                    CommonUtil.showToast(getApplicationContext(), R.string.main_tips_no_permission_record, Toast.LENGTH_SHORT);
                }else {
                    CommonUtil.showToast(getApplicationContext(), R.string.main_chat_recording_to_short, Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtil.showToast(this, R.string.main_chat_recording_no_net, Toast.LENGTH_SHORT);
            }
        }
        // Clears an auto-stop still queued, so a finished recording is not stopped twice.
        handler2.removeMessages(1);
    }

    /**
     * Opens the room named by the intent's "room" extra; with no extra or no matching room,
     * nothing is registered and no messages load.
     */
    void loadRoom(){
        Intent intent =getIntent();
        if (intent==null) return;
        final String room =intent.getStringExtra("room");
        if (room==null) return;
        // The room id is also the key that groupLoader loads groups for.
        groupLoader.pendingKey=room;
        final ChatRoom.RoomInfo roomInfo=ChatRoom.ChatManager.getInstance().findRoom(room);
        if (roomInfo==null) return;
        titleView.setText(roomInfo.getRoomName());

        // The pager and row listener are attached before groups load; the room itself opens only
        // in the callback, so avatars are available for the first page.
        ChatRoom.ChatManager.getInstance().setPager(msgPager);
        chatAdapter.setListener(new ChatMsgListener());
        groupLoader.requestGroups(new GroupCallback() {
            @Override
            public void onGroupsLoaded(ArrayList<PartyGroup> data) {
                msgPager.openRoom(roomInfo.getRoomID());
                // For rooms that are not party groups, members of all groups are counted, null
                // member lists as 0: groups of 1 and 1 members give 2, which shows the mask.
                if (!roomInfo.isPGroup()&&data!=null){
                    int size = 0;
                    for (PartyGroup e : data)
                        size += (e.getMembers() != null ? e.getMembers().size() : 0);
                    updateMask(size);
                }
            }
        });
    }
    /**
     * Shows the top and bottom masks when fewer than three members were counted and hides them
     * otherwise.
     */
    void updateMask(int size) {
        final boolean count = size < 3;
        getResources();
        View view = findViewById(R.id.maskTop);
        if (view != null) view.setVisibility(count ? View.VISIBLE : View.GONE);
        view = findViewById(R.id.maskBot);
        if (view != null) {
            view.setVisibility(count ? View.VISIBLE : View.GONE);

            if (count) {
                // swallow clicks so they don't reach the views below the mask
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else view.setOnClickListener(null);
        }
    }
}
