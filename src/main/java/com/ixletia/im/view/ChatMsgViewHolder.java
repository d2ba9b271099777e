/*
 * Binds one chat message to a recycled list row. bind shows a time header relative to the previous
 * message, then creates a fresh inner holder chosen by protocol (2 text, 3 picture, 4 voice, 5
 * share). That holder fills the name, avatar and send state before its own content. The progress
 * bar, failure icon and percentage views are looked up lazily and cached on the outer holder, so
 * they survive rebinding. Each inner holder keeps weak references to its message and to the
 * ChatItemCallback that receives clicks, playback requests and the download executor.
 */
package com.ixletia.im.view;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.im.audio.AudioPlayer;
import com.ixletia.im.model.ChatMsg;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import ui.widget.FrescoImageLoader;
import utils.SmileUtils;
import utils.TimeUtil;

public class ChatMsgViewHolder extends RecyclerView.ViewHolder  {

    public SimpleDraweeView avatarView;
    public TextView timestampView;
    public TextView usernameView;
    /**
     * Replaced on every bind. Work that finishes later, such as a picture download, compares
     * against it to tell whether the row still shows its message.
     */
    BaseMsgHolder contentHolder = null;

    ChatMsgViewHolder(View view) {
        super(view);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_userhead);
        timestampView = (TextView) view.findViewById(R.id.timestamp);
        usernameView = (TextView) view.findViewById(R.id.tv_username);
    }

    /**
     * The row's layout must contain the views of the holder its protocol selects; several holders
     * use those views without null checks.
     */
    public void bind(ChatMsg.IMMsg current, ChatMsg.IMMsg previous, ChatItemCallback callback) {
        if (current == null) {
            return;
        }

        showTimestamp(current, previous);

        switch (current.getProtocol()) {
            case 2:
                contentHolder = new TextHolder();
                break;
            case 3:
                contentHolder = new PictureHolder();
                break;
            case 4:
                contentHolder = new VoiceHolder();
                break;
            case 5:
                contentHolder = new ShareHolder();
                break;
            // Unknown protocols get no content holder, so only the timestamp is updated and
            // getMessage and getCallback return null.
            default:
                contentHolder = null;
                break;
        }

        if (contentHolder != null) {
            // With a null callback the new holder has no callbackRef, so its content click
            // handlers return early and pictures are not downloaded.
            if (callback != null) {
                contentHolder.setCallback(callback);
            }

            if (current != null) {
                contentHolder.bindMessage(current);
            }
        }
    }

    /**
     * Timestamps are divided by 1,000,000 to get the milliseconds Date expects, so they are stored
     * in nanoseconds; for example, 5,000,000,000 becomes 5,000 ms. The first message always gets a
     * header. A later one gets it only when TimeUtil does not place it within five minutes of the
     * previous one.
     */
    void showTimestamp(ChatMsg.IMMsg current, ChatMsg.IMMsg previous) {

        if (current == null) {
            timestampView.setVisibility(View.GONE);
            return;
        }

        if (previous == null) {
            timestampView.setText(TimeUtil.formatChatTime(new Date(current.getTimestamp() / (1000 * 1000))));
            timestampView.setVisibility(View.VISIBLE);
            return;
        }

        if (TimeUtil.isWithinFiveMinutes(current.getTimestamp() / (1000 * 1000), previous.getTimestamp() / (1000 * 1000))) {
            timestampView.setVisibility(View.GONE);
            return;
        }

        timestampView.setText(TimeUtil.formatChatTime(new Date(current.getTimestamp() / (1000 * 1000))));
        timestampView.setVisibility(View.VISIBLE);
    }

    /**
     * If the row has no such view, the call does nothing.
     */
    void showSending(boolean sending) {
        if (sendingProgress == null) {
            sendingProgress = (ProgressBar) itemView.findViewById(R.id.pb_sending);
        }
        if (sendingProgress != null) {
            sendingProgress.setVisibility(sending ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The retry listener is attached once, when the view is first found. It reads the message and
     * callback at click time, so it follows whichever content holder the latest bind created.
     */
    void showSendStatus(boolean show) {
        if (statusView == null) {
            statusView = (ImageView) itemView.findViewById(R.id.msg_status);
            if (statusView != null) {
                statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatItemCallback callback = getCallback();
                        ChatMsg.IMMsg msg = getMessage();
                        if (callback != null) {
                            callback.onRetryClick(msg);
                        }
                    }
                });
            }
        }

        if (statusView != null) {
            statusView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows a percentage only strictly between 0 and 100: 45 shows "45%", while 0 and 100 hide it.
     * It returns whether the percentage is shown, so the caller can skip the spinner and failure
     * icon.
     */
    boolean showPercentage(int process) {
        if (percentageView == null) {
            percentageView = (TextView) itemView.findViewById(R.id.percentage);
        }

        boolean showProgressPercent = false;
        if (percentageView != null) {
            if (process>0 && process<100) {
                percentageView.setText(process + "%");
                percentageView.setVisibility(View.VISIBLE);
                showProgressPercent = true;
            } else {
                percentageView.setVisibility(View.GONE);
            }
        }

        return  showProgressPercent;
    }

    /**
     * Both getters read through weak references and return null once the message or callback has
     * been collected.
     */
    ChatMsg.IMMsg getMessage() {
        if (contentHolder != null && contentHolder.messageRef != null) {
           return contentHolder.messageRef.get();
        }
        return null;
    }

    ChatItemCallback getCallback() {
        if (contentHolder != null && contentHolder.callbackRef != null) {
            return contentHolder.callbackRef.get();
        }

        return null;
    }

    /**
     * The message and callback are held weakly, so each get() may return null once nothing else
     * references them.
     */
    class BaseMsgHolder {
        WeakReference<ChatMsg.IMMsg> messageRef = null;
        WeakReference<ChatItemCallback> callbackRef = null;

        void setCallback(final ChatItemCallback callback) {
            callbackRef = new WeakReference<ChatItemCallback>(callback);
            // The listener sits on the shared avatar view, so each setCallback replaces the one
            // set by the previous bind.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (messageRef == null || messageRef.get() == null) {
                        return;
                    }
                    if (callbackRef == null || callbackRef.get() == null) {
                        return;
                    }
                    callbackRef.get().onMessageClick(messageRef.get());
                }
            });
        }

        /**
         * Resets the spinner and failure icon first because the row is recycled. It then shows at
         * most one send state, in priority order: upload percentage, sending spinner, failure
         * icon.
         */
        void bindMessage(ChatMsg.IMMsg msg) {
            messageRef = new WeakReference<ChatMsg.IMMsg>(msg);

            usernameView.setText(msg.getName());
            FrescoImageLoader.loadImage(msg.getAvatar(), avatarView);

            showSending(false);
            showSendStatus(false);
            boolean isProcessing = showPercentage(msg.getProcess());
            if (!isProcessing) {
                if (msg.isSending()) {
                    showSending(true);
                } else if (msg.isSendFail()) {
                    showSendStatus(true);
                }
            }

        }

    }

    /**
     * Cached lookups owned by the outer holder, so unlike the inner holders they persist across
     * binds of this row.
     */
    ProgressBar sendingProgress = null;
    ImageView statusView = null;
    TextView percentageView = null;

    class TextHolder extends BaseMsgHolder {

        public TextView textView;

        public TextHolder() {
            textView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
        }

        @Override
        void bindMessage(ChatMsg.IMMsg msg) {
            super.bindMessage(msg);
            // Null content becomes an empty string before SmileUtils turns it into a span.
            Spannable span = SmileUtils.getSmiledText(itemView.getContext(), msg.getContent()!=null ? msg.getContent() : "");
            if (textView == null) {
                textView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            }
            textView.setText(span, TextView.BufferType.SPANNABLE);
        }
    }

    class VoiceHolder extends BaseMsgHolder implements AudioPlayer.PlaybackListener {

        public LinearLayout contentLayout;
        public ImageView voiceIcon;
        public TextView lengthView;
        public AnimationDrawable animation;
        public ImageView statusIcon;

        public VoiceHolder() {
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chatcontent);
            voiceIcon = (ImageView) itemView.findViewById(R.id.iv_voice);
            lengthView = (TextView) itemView.findViewById(R.id.tv_voice_length);
            statusIcon = (ImageView) itemView.findViewById(R.id.msg_status);
        }

        @Override
        void bindMessage(ChatMsg.IMMsg msg) {
            super.bindMessage(msg);
            // On a fresh holder nothing is running, so this only picks the static incoming or
            // outgoing icon.
            stopVoiceAnim();
            setVoiceLength(lengthView, msg.getLength(),msg.isReceive());

            // msg_status is also the failure icon used by showSendStatus. For received messages
            // the base bind hides it first, and this block then shows it as the unplayed marker.
            if (msg.isReceive()) {
                if (msg.isPlayed()) {
                    statusIcon.setVisibility(View.GONE);
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                }
            }

            // Passes this holder as the playback listener, so the player's onStarted and onStopped
            // drive the icon animation on this row.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (callbackRef == null || callbackRef.get() == null) {
                        return;
                    }
                    callbackRef.get().onVoicePlay(messageRef.get(),VoiceHolder.this);
                }
            });

        }

        /**
         * Converts milliseconds to seconds and widens the bubble with the duration: padding goes
         * on the left for received messages and on the right for sent ones. Up to 2 s the padding
         * is x20. From 2 to 9 s it grows linearly, so 5000 ms gives 5.0 s and x20 + 3 × x10. After
         * that it takes fixed steps: x120 up to 19 s, then x200, x250, x300 and x350 per ten
         * seconds, and x400 above 59 s.
         */
        void setVoiceLength(TextView txt, long length,boolean isrecv) {
            // A non-positive length or missing view returns before anything changes, so the view
            // keeps its previous text and padding.
            if(length <= 0 || txt == null) return;
            float time = (float)length / 1000;
            if(isrecv) {
                if (time <= 2) {
                    txt.setPadding((int) txt.getResources().getDimension(R.dimen.x20), 0, 0, 0);
                } else if (time <= 9) {
                    txt.setPadding((int) (txt.getResources().getDimension(R.dimen.x20) +
                            txt.getResources().getDimension(R.dimen.x10) * (time - 2)), 0, 0, 0);
                } else if (time <= 19) {
                    txt.setPadding((int) txt.getResources().getDimension(R.dimen.x120), 0, 0, 0);
                } else if (time <= 29) {
                    txt.setPadding((int) txt.getResources().getDimension(R.dimen.x200), 0, 0, 0);
                } else if (time <= 39) {
                    txt.setPadding((int) txt.getResources().getDimension(R.dimen.x250), 0, 0, 0);
                } else if (time <= 49) {
                    txt.setPadding((int) txt.getResources().getDimension(R.dimen.x300), 0, 0, 0);
                } else if (time <= 59) {
                    txt.setPadding((int) txt.getResources().getDimension(R.dimen.x350), 0, 0, 0);
                } else {
                    txt.setPadding((int) txt.getResources().getDimension(R.dimen.x400), 0, 0, 0);
                }
            } else {
                if (time <= 2) {
                    txt.setPadding(0,0,(int) txt.getResources().getDimension(R.dimen.x20), 0);
                } else if (time <= 9) {
                    txt.setPadding(0,0,(int) (txt.getResources().getDimension(R.dimen.x20) +
                            txt.getResources().getDimension(R.dimen.x10) * (time - 2)), 0);
                } else if (time <= 19) {
                    txt.setPadding(0,0,(int) txt.getResources().getDimension(R.dimen.x120), 0);
                } else if (time <= 29) {
                    txt.setPadding(0,0,(int) txt.getResources().getDimension(R.dimen.x200), 0);
                } else if (time <= 39) {
                    txt.setPadding(0,0,(int) txt.getResources().getDimension(R.dimen.x250), 0);
                } else if (time <= 49) {
                    txt.setPadding(0,0,(int) txt.getResources().getDimension(R.dimen.x300), 0);
                } else if (time <= 59) {
                    txt.setPadding(0,0,(int) txt.getResources().getDimension(R.dimen.x350), 0);
                } else {
                    txt.setPadding(0,0,(int) txt.getResources().getDimension(R.dimen.x400), 0);
                }
            }
            if (length > 0) {
                // The label is the float seconds plus two apostrophes: 5000 ms shows "5.0''" and
                // 1500 ms shows "1.5''".
                txt.setText(time + "''");
            } else {
                txt.setText("");
            }
        }

        /**
         * The chosen backgrounds must be animation lists, because the background is cast to
         * AnimationDrawable. The outgoing one is used when the message is gone.
         */
        void startVoiceAnim() {
            if (messageRef != null && messageRef.get() != null && messageRef.get().isReceive()) {
                voiceIcon.setBackgroundResource(R.drawable.voice_from_icon);
            } else {
                voiceIcon.setBackgroundResource(R.drawable.voice_to_icon);
            }
            animation = (AnimationDrawable) voiceIcon.getBackground();
            if (!animation.isRunning()) {
                animation.start();
            }

        }

        /**
         * Stops only a running animation, then swaps in the matching static frame.
         */
        void stopVoiceAnim() {
            if (isPlaying()) {
                animation.stop();
            }
            if (messageRef != null && messageRef.get() != null && messageRef.get().isReceive()) {
                voiceIcon.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
            } else {
                voiceIcon.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
            }
        }

        @Override
        public void onStopped() {
            stopVoiceAnim();
        }

        @Override
        public void onStarted() {
            // Hides the unplayed marker once playback starts.
            if (statusIcon != null) {
                statusIcon.setVisibility(View.GONE);
            }
            startVoiceAnim();
        }

        public boolean isPlaying() {
            return animation != null && animation.isRunning();
        }
    }

    class ShareHolder  extends BaseMsgHolder {

        public RelativeLayout container;
        public SimpleDraweeView imageView;
        public TextView titleView;


        public ShareHolder() {
            container = (RelativeLayout) itemView.findViewById(R.id.ll_chatcontent);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }

        @Override
        void bindMessage(ChatMsg.IMMsg msg) {
            super.bindMessage(msg);

            // Non-share messages keep only the common fields, and the share views are left as they
            // were.
            if (msg == null || !(msg instanceof ChatMsg.ShareMsg)) {
                return;
            }

            ChatMsg.ShareMsg shareMsg = (ChatMsg.ShareMsg) msg;

            if (shareMsg == null) {
                imageView.setVisibility(View.GONE);
                titleView.setText(R.string.main_chat_share_read_label);
                titleView.setVisibility(View.VISIBLE);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                return;
            }

            // The content is parsed as JSON. getString throws when type or createTime is missing,
            // which skips the sizing and keeps the image's current layout size. A non-empty
            // createTime makes the image square (height = width); otherwise it gets the fixed x242
            // by y343 size.
            try {
                JSONObject shareJson = new JSONObject(msg.getContent());
                String createTime = null;
                String type  = shareJson.getString("type");
                createTime = shareJson.getString("createTime");
                ViewGroup.LayoutParams params = imageView.getLayoutParams();

                if (!TextUtils.isEmpty(createTime)) {
                    params.height = params.width;
                    imageView.setLayoutParams(params);
                } else {
                    params.width = (int) itemView.getContext().getResources().getDimension(R.dimen.x242);
                    params.height = (int) itemView.getContext().getResources().getDimension(R.dimen.y343);
                    imageView.setLayoutParams(params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The title is the share label, a line break and the file name, or the label alone
            // when there is no name.
            String title = shareMsg.getFileName(null);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(titleView.getContext().getString(R.string.main_chat_share_title) + "\n");
                titleView.append(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText(R.string.main_chat_share_title);
                titleView.setVisibility(View.VISIBLE);
            }

            String thumbUrl = shareMsg.getImagUrl();
            // Without a thumbnail URL no load is started and the image view is hidden.
            if (!TextUtils.isEmpty(thumbUrl)) {
                FrescoImageLoader.loadImage(thumbUrl, imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbackRef == null || callbackRef.get() == null) {
                        return;
                    }
                    callbackRef.get().onShareClick(messageRef.get());
                }
            });
        }
    }

    class PictureHolder extends BaseMsgHolder {

        public SimpleDraweeView pictureView;
        public ImageView pictureBg;

        public PictureHolder() {
            pictureView = (SimpleDraweeView) itemView.findViewById(R.id.iv_picture);
            pictureBg = (ImageView) itemView.findViewById(R.id.iv_picture_bg);
        }

        @Override
        void bindMessage(ChatMsg.IMMsg msg) {
            super.bindMessage(msg);
            // Clears the recycled picture first so the row does not show another message's image
            // while downloading.
            pictureView.setImageURI((Uri) null);
            // Downloads run on the callback's executor, so without a callback the picture stays
            // empty.
            if (callbackRef == null || callbackRef.get() == null) {
                return;
            }
            new ChatMsg.MediaDownloader(msg) {
                @Override
                protected void onFinished(ChatMsg.IMMsg msg) {
                    // The row may have been rebound during the download; a result for a replaced
                    // holder is dropped.
                    if (contentHolder != PictureHolder.this) {
                        return;
                    }
                    final String filepath = msg != null ? msg.getFilePath() : null;
                    if (!TextUtils.isEmpty(filepath)) {
                        // Points messageRef at the message the downloader returned, which carries
                        // the file path, so the click reports that object.
                        messageRef = new WeakReference<ChatMsg.IMMsg>(msg);
                        FrescoImageLoader.loadImage(Uri.fromFile(new File(filepath)).toString(), pictureView);
                        // Taps on the picture background go to onAvatarClick with the downloaded
                        // message.
                        pictureBg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (callbackRef == null || callbackRef.get() == null) {
                                    return;
                                }
                                callbackRef.get().onAvatarClick(messageRef.get());
                            }
                        });
                    }
                }
            }.download(callbackRef.get().getExecutor());
        }

    }

    /**
     * Receives clicks and playback requests from rows, and getExecutor runs picture downloads.
     * onVoicePlay, onShareClick, onAvatarClick and onRetryClick can receive null when the weakly
     * held message is gone.
     */
    interface ChatItemCallback {
        void onMessageClick(ChatMsg.IMMsg msg);

        void onVoicePlay(ChatMsg.IMMsg msg, AudioPlayer.PlaybackListener playbackListener);

        void onAvatarClick(ChatMsg.IMMsg msg);

        void onShareClick(ChatMsg.IMMsg msg);

        void onRetryClick(ChatMsg.IMMsg msg);

        Executor getExecutor();
    }
}
