/*
 * A list row that summarises one chat room, with its view built in code by the nested
 * ChatRoomItemLayout rather than inflated. bindRoom looks up the room by id in
 * ChatRoom.ChatManager and fills in the title, unread badge, last message and time. It also makes
 * the whole row open ChatActivity with the id as the "room" extra. resizeDivider can later thicken
 * the bottom divider, and getItemLayout guards the cast that every method relies on.
 */
package com.ixletia.im.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.im.model.ChatRoom;
import com.ixletia.ui.viewholder.BaseViewHolder;

public class ChatRoomViewHolder extends BaseViewHolder {

    /**
     * Always wraps a fresh ChatRoomItemLayout, so getItemLayout is non-null for holders made here.
     */
    public ChatRoomViewHolder(Context context) {
        super(new ChatRoomItemLayout(context));
    }

    /**
     * The click listener is attached before the room lookup, so the row opens the chat even when
     * the room is unknown. Returning early for an unknown room, or a room with no last message,
     * leaves the untouched views showing whatever they held before. With holder reuse, that can be
     * another room's text.
     */
    public void bindRoom(final String roomId) {
        if (roomId == null) {
            // 不合法的RoomID
            return;
        }
        final ChatRoomItemLayout itemLayout = getItemLayout();
        if (itemLayout == null) {
            // 不可能为空
            return;
        }
        // click
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接跳转到chatActivity
                Intent intent = new Intent(v.getContext(), ChatActivity.class);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, and v.getContext() is not guaranteed to be one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("room", roomId);
                v.getContext().startActivity(intent);
            }
        });
        // bind data
        ChatRoom.RoomInfo roomInfo = ChatRoom.ChatManager.getInstance().findRoom(roomId);
        if (roomInfo == null) {
            return;
        }
        // title
        itemLayout.titleText.setText(roomInfo.getRoomName());
        // unread count
        updateUnreadBadge(roomInfo.getRedCount());
        // time & last content
        ChatMsg.IMMsg msg = roomInfo.getLastMsg();
        if (msg == null) {
            // no msg in this room
            if (itemLayout.timeText != null) {
                // lastMsgText is not cleared here, so it keeps its default prompt or an earlier
                // room's text.
                itemLayout.timeText.setVisibility(View.GONE);
            }
            return;
        }
        // has last msg
        {
            // last content
            if (itemLayout.lastMsgText != null) {
                String snapShot = msg.getSnapshot();
                String who = msg.getName();
                // Written as name, full-width colon, snapshot. A null snapshot becomes empty, but
                // a null name is concatenated as the text "null".
                itemLayout.lastMsgText.setText(who + "：" + (snapShot == null ? "" : snapShot));
            }

            if (itemLayout.timeText != null) {
                if (msg.getTimestamp() != null) {
                    // The stored timestamp is divided by 1,000,000 with integer division before
                    // formatting; 2,500,000 becomes 2.
                    itemLayout.timeText.setText(utils.TimeUtil
                            .formatTimeOfDay(msg.getTimestamp() / 1000000L));
                    itemLayout.timeText.setVisibility(View.VISIBLE);
                } else {
                    itemLayout.timeText.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Replaces the divider's y1 height from the layout with y30. The cast is valid because the
     * constructor gave the divider RelativeLayout.LayoutParams.
     */
    public void resizeDivider() {
        ChatRoomItemLayout itemLayout = getItemLayout();
        if (itemLayout == null) {
            return;
        }
        Resources res = itemLayout.getResources();
        if (itemLayout.divider != null) {
            RelativeLayout.LayoutParams dividerParams =
                    (RelativeLayout.LayoutParams) itemLayout.divider.getLayoutParams();
            dividerParams.height = res.getDimensionPixelSize(R.dimen.y30);
            itemLayout.divider.setLayoutParams(dividerParams);
        }
    }

    /**
     * Counts from 1 to 99 show as digits, so 5 shows "5". Above 99 the badge is capped, so 150
     * shows "99". Zero or a negative count clears and hides the badge.
     */
    private void updateUnreadBadge(int count) {
        ChatRoomItemLayout itemLayout = getItemLayout();
        if (itemLayout == null) {
            return;
        }
        if (itemLayout.unreadBadge == null) {
            return;
        }
        if (count > 0 && count <= 99) {
            itemLayout.unreadBadge.setText(count + "");
            itemLayout.unreadBadge.setVisibility(View.VISIBLE);
        } else if (count > 99) {
            // 超过99只显示99
            itemLayout.unreadBadge.setText("99");
            itemLayout.unreadBadge.setVisibility(View.VISIBLE);
        } else {
            itemLayout.unreadBadge.setText("");
            itemLayout.unreadBadge.setVisibility(View.GONE);
        }
    }

    ChatRoomItemLayout getItemLayout() {
        // Returns null when the itemView is not the custom layout, for example if a subclass
        // passed a different view.
        if (itemView == null || !(itemView instanceof ChatRoomItemLayout)) {
            return null;
        }
        return ((ChatRoomItemLayout) itemView);
    }

    /**
     * Builds the row in code. Title and last message are stacked on the left, time and badge on
     * the right, and a divider sits underneath. Siblings are placed with RelativeLayout rules that
     * refer to each other's ids, so each child is given a small fixed id.
     */
    static class ChatRoomItemLayout extends RelativeLayout {
        TextView titleText;
        TextView lastMsgText;
        TextView timeText;
        TextView unreadBadge;
        View divider;

        public ChatRoomItemLayout(Context context) {
            super(context);
            Resources res = getResources();

            // self
            {
                setLayoutParams(new RelativeLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                setBackgroundColor(res.getColor(R.color.white));
                setMinimumHeight(res.getDimensionPixelSize(R.dimen.y200));
            }

            setId(0);


            // One vertical margin shared by all children; the item's height follows from these
            // margins and the y200 minimum height.
            final int margin = res.getDimensionPixelSize(R.dimen.y30);

            // title
            {
                titleText = new TextView(context);
                // Placeholder text that bindRoom overwrites when the room is found.
                titleText.setText("支部讨论群");
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                titleText.setMaxLines(1);
                titleText.setTextColor(res.getColor(R.color.black_txt));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.x44));
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_TOP);
                params.addRule(ALIGN_PARENT_LEFT);
                params.topMargin = margin;
                params.leftMargin = res.getDimensionPixelSize(R.dimen.x40);
                // The x120 right margin leaves space for the time and badge aligned to the right
                // edge.
                params.rightMargin = res.getDimensionPixelSize(R.dimen.x120);
                titleText.setLayoutParams(params);
                addView(titleText);
                // The id has to be set before lastMsgText reads titleText.getId() for its BELOW
                // rule. An unset id is View.NO_ID, which would make the rule anchor to nothing.
                titleText.setId(1);
            }

            // latest msg
            {
                lastMsgText = new TextView(context);
                lastMsgText.setText("点击这里可以进入聊天～");
                lastMsgText.setEllipsize(TextUtils.TruncateAt.END);
                lastMsgText.setMaxLines(1);
                lastMsgText.setTextColor(res.getColor(R.color.txt_gray));
                lastMsgText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.x40));
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_LEFT);
                // Stacks under the title. The placeholder prompt stays visible until bindRoom
                // finds a last message.
                params.addRule(BELOW, titleText.getId());
                params.leftMargin = res.getDimensionPixelSize(R.dimen.x40);
                params.rightMargin = res.getDimensionPixelSize(R.dimen.x120);
                params.topMargin = margin;
                lastMsgText.setLayoutParams(params);
                addView(lastMsgText);
                lastMsgText.setId(2);
            }

            // time
            {
                timeText = new TextView(context);
                timeText.setText("10：30");
                timeText.setEllipsize(TextUtils.TruncateAt.END);
                timeText.setMaxLines(1);
                timeText.setTextColor(res.getColor(R.color.txt_gray_light));
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.x34));
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_RIGHT);
                params.addRule(ALIGN_PARENT_TOP);
                params.rightMargin = res.getDimensionPixelSize(R.dimen.x40);
                params.topMargin = margin;
                timeText.setLayoutParams(params);
                addView(timeText);
                timeText.setId(3);
                // Hidden until bindRoom finds a timestamp.
                timeText.setVisibility(GONE);
            }

            // unread msg
            {
                unreadBadge = new TextView(context);
                unreadBadge.setText("1");
                unreadBadge.setEllipsize(TextUtils.TruncateAt.END);
                unreadBadge.setMaxLines(1);
                unreadBadge.setTextColor(res.getColor(R.color.white));
                unreadBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.x34));
                unreadBadge.setGravity(Gravity.CENTER);
                unreadBadge.setBackgroundResource(R.drawable.ic_chat_msg_tips);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_RIGHT);
                // Relies on timeText's id 3 being set above. The badge stays hidden until
                // updateUnreadBadge gets a positive count.
                params.addRule(BELOW, timeText.getId());
                params.rightMargin = res.getDimensionPixelSize(R.dimen.x40);
                params.topMargin = margin;
                unreadBadge.setLayoutParams(params);
                addView(unreadBadge);
                unreadBadge.setId(4);
                unreadBadge.setVisibility(GONE);
            }

            // divider line
            {
                divider = new View(context);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        res.getDimensionPixelSize(R.dimen.y1));
                // Spans the full width under the last-message line at y1 height until
                // resizeDivider changes it.
                params.addRule(BELOW, lastMsgText.getId());
                params.topMargin = margin;
                divider.setLayoutParams(params);
                divider.setBackgroundColor(res.getColor(R.color.line_column));
                addView(divider);
                divider.setId(5);
            }
        }
    }
}
