/*
 * Shows a chat conversation in a RecyclerView. Each message's protocol and direction pick a row
 * layout, and each row is bound together with the message before it. The adapter also serves as a
 * ChatMsg.MsgCallback: getMsg, onResult and onProgress find a message by id with a linear scan and
 * redraw only that row. addOrUpdateMessage replaces a message with the same id in place or appends
 * a new one, and fillAvatars copies member avatar URLs from group lists onto the messages.
 */
package com.ixletia.im.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.PartyGroup;
import com.ixletia.im.model.ChatMsg;

import greendao.robot.User;

import java.util.ArrayList;

import utils.DialogHelper;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ChatMsg.MsgCallback {
    private Context context;
    private BaseActivity activity;
    /**
     * Backing list. A message's index here is both its adapter position and its item id.
     * setMessages may swap in a caller's list, which is then shared by reference.
     */
    private ArrayList<ChatMsg.IMMsg> messages = new ArrayList<>();
    /**
     * Passed to every bind call, so it is null for rows bound before setListener runs.
     */
    ChatMsgViewHolder.ChatItemCallback listener = null;
    DialogHelper fragmentHelper;

    /**
     * The context must be a BaseActivity, otherwise the cast throws ClassCastException.
     */
    public ChatMessageAdapter(Context context) {
        this.context = context;
        activity = (BaseActivity) context;
        fragmentHelper = new DialogHelper(activity.getSupportFragmentManager());
    }

    public void setListener(ChatMsgViewHolder.ChatItemCallback listener) {
        this.listener = listener;
        // Rebinds every visible row so holders that are already bound pick up the new listener.
        refreshAll();
    }

    /**
     * Has the same effect as refreshAll: both redraw the whole list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int type
    ) {
        // View types: 0/1 received/sent text rows, 2/3 sent/received picture, 4/5 sent/received
        // voice, 6/7 sent/received share. For any other type, including -1, an empty holder that
        // is not a ChatMsgViewHolder is returned.
        View view = null;
        switch (type) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_message, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_message, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_picture, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_picture, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_voice, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_voice, parent, false);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_share, parent, false);
                break;
            case 7:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_share, parent, false);
                break;
        }
        if (view != null) {
            return new ChatMsgViewHolder(view);
        }
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. Its blank View
        // lets an unknown type render as nothing instead of failing, and onBindViewHolder skips
        // it.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || !(holder instanceof ChatMsgViewHolder)) {
            return;
        }
        // Guards against a stale position after the list was swapped or shrunk without a notify.
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        ChatMsg.IMMsg msg = getMessage(position);
        // The first row gets null as its predecessor; row 3 gets messages 3 and 2.
        ChatMsg.IMMsg before = position - 1 >= 0 ? getMessage(position - 1) : null;
        final ChatMsgViewHolder actualHolder = (ChatMsgViewHolder) holder;
        actualHolder.bind(msg, before, listener);
    }

    public ChatMsg.IMMsg getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so inserting at the top shifts the id of every later row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMsg.IMMsg msg = getMessage(position);
        if (msg == null || msg.getProtocol() == null) {
            return -1;
        }

        switch (msg.getProtocol()) {
            case 2:
                return !msg.isReceive()
                        ? 1
                        : 0;

            case 3:
                return msg.isReceive()
                        ? 3
                        : 2;

            case 4:
                return msg.isReceive()
                        ? 5
                        : 4;

            case 5:
                return msg
                        .isReceive()
                        ? 7
                        : 6;

            default:
                return -1;
        }
    }

    @Override
    public ChatMsg.IMMsg getMsg(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }

        if (messages == null || messages.size() == 0) {
            return null;
        }

        for (ChatMsg.IMMsg msg : messages) {
            if (msg.getMessageID() == null) {
                continue;
            }
            // found it
            if (msg.getMessageID().compareTo(msgId) == 0) {
                return msg;
            }
        }
        return null;
    }

    @Override
    public void onResult(String messageID, boolean isSuccess) {
        if (TextUtils.isEmpty(messageID)) {
            return;
        }

        if (messages == null || messages.size() == 0) {
            return;
        }

        int pos = 0;
        for (ChatMsg.IMMsg msg : messages) {
            if (msg.getMessageID() == null) {
                pos ++;
                continue;
            }
            // found it
            if (msg.getMessageID().compareTo(messageID) == 0) {
                msg.setSendFai(!isSuccess);
                if (!isSuccess) {
                    msg.setProcess(0);
                }
                notifyItemChanged(pos);
                break;
            }
            pos ++;
        }
    }

    @Override
    public void onProgress(String messageID, int progress) {
        if (TextUtils.isEmpty(messageID)) {
            return;
        }

        if (messages == null || messages.size() == 0) {
            return;
        }
        int pos = 0;
        for (ChatMsg.IMMsg msg : messages) {
            if (msg.getMessageID() == null) {
                pos ++;
                continue;
            }
            // found it
            if (msg.getMessageID().compareTo(messageID) == 0) {
                msg.setProcess(progress);
                notifyItemChanged(pos);
                break;
            }
            pos ++;
        }
    }

    /**
     * Returns true only when the message was appended. An append sends no notify, so the caller
     * must report the insertion. A replacement notifies its own row and returns false, as does a
     * null message or an empty id.
     */
    boolean addOrUpdateMessage(ChatMsg.IMMsg message) {
        if (message == null || TextUtils.isEmpty(message.getMessageID())) {
            return false;
        }

        if (messages == null) {
            messages = new ArrayList<>();
        }

        // check messageId, if not existed, add new message, else update old message
        int pos = 0;
        for (ChatMsg.IMMsg msg : messages) {
            if (msg.getMessageID() != null
                    && msg.getMessageID().compareTo(message.getMessageID()) == 0) {
                // Swaps in the new object rather than copying fields, so later lookups by this id
                // return the new instance.
                messages.set(pos, message);
                notifyItemChanged(pos);
                return false;
            }
            pos ++;
        }
        // 新的消息
        messages.add(message);
        return true;
    }

    /**
     * A null list is ignored and the current list is kept. The adapter issues no notify here.
     */
    void setMessages(ArrayList<ChatMsg.IMMsg> list) {
        if (list != null) {
            messages = list;
        }
    }

    /**
     * For each message, scans the rooms whose group equals the message's room id and takes the
     * member matching its uid. It stops at the first room that yields a non-empty image URL.
     * roomInfos, each group and each message room id must be non-null, or compareTo throws. No
     * rows are redrawn here.
     */
    void fillAvatars(ArrayList<PartyGroup> roomInfos) {
        for (ChatMsg.IMMsg msg : messages) {
            for (PartyGroup room : roomInfos) {
                if (room.getGroup().compareTo(msg.getRoomID()) == 0) {
                    User roomUser = room.getUser(msg.getUid());
                    boolean done = false;
                    String avatarUrl = null;
                    if (roomUser != null) {
                        avatarUrl = roomUser.getImage();
                    }
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        done = true;
                        msg.setAvatar(avatarUrl);
                    }
                    // 找到了，就不找了
                    if (done) {
                        break;
                    }
                }
            }
        }
    }
}
