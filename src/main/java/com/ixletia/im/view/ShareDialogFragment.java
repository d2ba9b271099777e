/*
 * A dialog that previews a ChatMsg.ShareMsg with its image, name and a tip line, and lets the user
 * pick a target chat room from radio buttons. OK sends the share to the chosen room through
 * ChatRoom.ChatManager and Cancel only closes; both log an analytics event when a share is set.
 * setShare must run before onViewCreated, the only place the preview is bound. The target room
 * starts as the last room flagged isPGroup and changes when the user clicks an option.
 */
package com.ixletia.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.im.model.ChatRoom;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ui.widget.FrescoImageLoader;

public class ShareDialogFragment extends DialogFragment {
    TextView titleView;
    TextView nameView;
    TextView cancelButton;
    TextView okButton;
    LinearLayout bottomLayout;
    SimpleDraweeView imageView;
    ChatMsg.ShareMsg share;
    /**
     * Stays null, so sending does nothing, until the user clicks a room or a room with isPGroup
     * set exists.
     */
    String selectedRoomId = null;
    /**
     * Keeps the first inflated view. Later onCreateView calls inflate again but return this one.
     */
    private View rootView;

    public void setShare(ChatMsg.ShareMsg share) {
        this.share = share;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // Must run before the dialog's content is set, which is why it comes before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.layout_dialog_share, container);
        if (rootView == null) {
            rootView = view;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindShare and setTipText use these views without null checks, so the layout must contain
        // all of them.
        titleView = (TextView) view.findViewById(R.id.tv_title);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        okButton = (TextView) view.findViewById(R.id.tv_ok);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
        imageView = (SimpleDraweeView) view.findViewById(R.id.draweeview_image);
        // set data
        if (share != null) {
            bindShare(share);
        }

        // set listener
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(share != null){
                        final Map<String,Object> params=new HashMap<String,Object>();
                        params.put("share_name",share.getFileName(null));
                        // Assumes UserManager has a current user; a null user would throw inside
                        // the click handler.
                        params.put("uid",UserManager.getInstance().getUser().getUid());
                        Analytics.trackEvent(rootView.getContext(),"share_cancel",params);//取消
                    }

                    dismissAllowingStateLoss();
                }
            });
        }
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs before the dialog is dismissed. If no room is selected it returns
                    // quietly, and the dialog still closes.
                    sendShare(share);

                    if(share != null){
                        final Map<String,Object> params=new HashMap<String,Object>();
                        params.put("share_name",share.getFileName(null));
                        params.put("uid",UserManager.getInstance().getUser().getUid());
                        Analytics.trackEvent(rootView.getContext(),"share_sure",params);//确认分享
                    }


                    dismissAllowingStateLoss();
                }
            });
        }
        // Room buttons are added after the listeners, and each view creation adds a fresh set.
        populateRoomOptions(view);
    }

    void bindShare(ChatMsg.ShareMsg share) {
        if(share != null) {
            if(TextUtils.isEmpty(share.getCreateTime())){
                setTipText("我刚刚阅读了");
                // 更改frescolayout 大小
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.x242);
                layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.y343);
                imageView.setLayoutParams(layoutParams);
            }else {
                setTipText("我刚刚收听了");
                // 更改frescolayout 大小
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = layoutParams.height;
                imageView.setLayoutParams(layoutParams);
            }
           String imagUrl = share.getImagUrl();
            if(!TextUtils.isEmpty(imagUrl)) {
                FrescoImageLoader.loadImage(imagUrl,imageView);
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.GONE);
            }

            String fileName = share.getFileName(null);
            if(!TextUtils.isEmpty(fileName)){
                nameView.setText(fileName);
            }else{
                nameView.setText("");
            }
        } else {
            nameView.setText("");
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one OptionRadioButton per room id that has room info and a non-empty name, in
     * getRoomIds order. Nothing is added if the layout has no radioGroup or there are no rooms.
     * When several rooms have isPGroup set, the last one is both checked and selected.
     */
    void populateRoomOptions(View view) {
        if (view == null) {
            return;
        }

        RadioGroup container = (RadioGroup) view.findViewById(R.id.radioGroup);
        if (container == null) {
            return;
        }

        ArrayList<String> roomIds = ChatRoom.ChatManager.getInstance().getRoomIds();
        if (roomIds == null || roomIds.size() == 0) {
            return;
        }

        Resources res = getResources();
        for (final String roomId : roomIds) {
            ChatRoom.RoomInfo roomInfo = ChatRoom.ChatManager.getInstance().findRoom(roomId);
            if (roomInfo == null) {
                continue;
            }
            if (TextUtils.isEmpty(roomInfo.getRoomName())) {
                continue;
            }
            // create a radio button
            OptionRadioButton radioButton = new OptionRadioButton(getContext());
            // Added to the group before check() below, because RadioGroup assigns an id to a child
            // without one when it is added, and check needs that id.
            container.addView(radioButton);
            radioButton.setText(roomInfo.getRoomName());
            radioButton.setTextColor(res.getColor(R.color.txt_black));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    res.getDimensionPixelSize(R.dimen.x40));
            // A resource id of 0 removes the button's background.
            radioButton.setBackgroundResource(0);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is tracked by this click listener, not read back from the
                    // RadioGroup's checked id.
                    selectedRoomId = roomId;
                }
            });
            if (roomInfo.isPGroup()) {
                // 如果是支部群，就作为默认选择
                selectedRoomId = roomId;
                container.check(radioButton.getId());
            }
            radioButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * An empty tip hides the title line entirely.
     */
    void setTipText(String tips) {
        if (TextUtils.isEmpty(tips)) {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(tips);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    class OptionRadioButton extends AppCompatRadioButton {

        public OptionRadioButton(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (isChecked()) {
                super.setButtonDrawable(R.drawable.ic_vote_choice_yes);
            } else {
                super.setButtonDrawable(R.drawable.ic_vote_choice_no);
            }

            super.onDraw(canvas);
        }
    }

    /**
     * Sends nothing if there is no share, if no room is selected or if startSending leaves the
     * message id null. The callback only answers lookups for this one share and ignores result
     * and progress.
     */
    void sendShare(final ChatMsg.ShareMsg share) {
        if (share == null || TextUtils.isEmpty(selectedRoomId)) {
            return;
        }

        // The room id must be set before startSending, and the message id is read only afterwards.
        share.setRoomID(selectedRoomId);
        share.startSending();
        final String msgId = share.getMessageID();
        if (msgId == null) {
            return;
        }

        // Only getMsg gives an answer, and only for this share's current id; any other id returns
        // null.
        ChatMsg.MsgCallback callback = new ChatMsg.MsgCallback() {
            @Override
            public ChatMsg.IMMsg getMsg(String messageID) {
                if (share == null ||
                        TextUtils.isEmpty(messageID) ||
                        TextUtils.isEmpty(share.getMessageID())) {
                    return null;
                }
                return messageID.compareTo(share.getMessageID()) == 0
                        ? share
                        : null;
            }

            @Override
            public void onResult(String messageID, boolean isSuccess) {

            }

            @Override
            public void onProgress(String messageID, int progress) {

            }
        };

        // send msg
        ChatRoom.ChatManager.getInstance().sendMsg(share.getMessageID(), callback);
    }
}
