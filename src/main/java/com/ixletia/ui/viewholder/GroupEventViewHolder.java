/*
 * Binds a GroupEvent into a feed row showing the group name, time, content, tag, like and comment
 * counts, and an optional block with forwarding details. A like tap is applied optimistically.
 * updateLike changes the model and the views at once. sendLikeRequest then issues a GET through
 * Network, and its reply either confirms that state or reverts it through updateLike. The event
 * field, replaced by each bind, is state shared between clicks, bind and the asynchronous
 * callbacks. updateLike touches views only while the event it is given is still the bound one.
 * Other taps are forwarded to the GroupEventListener.
 */
package com.ixletia.ui.viewholder;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.GroupEvent;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.GroupEventAdapter.GroupEventListener;

import greendao.robot.User;

import java.util.Date;

import org.json.JSONObject;

import utils.TimeUtil;

public class GroupEventViewHolder extends BaseViewHolder implements View.OnClickListener {
    protected TextView nameView;
    protected TextView timeView;
    protected TextView contentView;
    protected TextView praiseCountView;
    protected TextView commentCountView;
    protected TextView deleteView;
    protected TextView tagView;

    protected LinearLayout praiseLayout;
    protected LinearLayout commentLayout;

    protected ImageView praiseIcon;
    protected ImageView commentIcon;

    protected RelativeLayout forwardInfoLayout;
    protected RelativeLayout infoLayout;
    protected TextView forwardToView;
    protected TextView forwardFromView;
    protected TextView forwardTimeView;

    /**
     * The event currently shown by this row. It may be null, and it is compared by reference in
     * updateLike.
     */
    protected GroupEvent event;
    /**
     * Fixed at construction. bind never changes the delete view's visibility.
     */
    protected boolean showDelete;

    /**
     * Holds the Cancelable returned for the most recent like request.
     */
    private Network.Cancelable likeRequest;

    protected GroupEventListener listener;

    /**
     * layoutResId must contain every id looked up below. A missing id gives a null view, and
     * setting its click listener throws a NullPointerException.
     */
    public GroupEventViewHolder(@LayoutRes int layoutResId, ViewGroup parent, GroupEventListener listener, boolean showDelete) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        this.listener = listener;
        this.showDelete = showDelete;

        nameView = (TextView) itemView.findViewById(R.id.tv_chat_name);
        timeView = (TextView) itemView.findViewById(R.id.tv_chat_time);
        contentView = (TextView) itemView.findViewById(R.id.tv_chat_content);
        praiseCountView = (TextView) itemView.findViewById(R.id.tv_praise);
        commentCountView = (TextView) itemView.findViewById(R.id.tv_comment);
        deleteView = (TextView) itemView.findViewById(R.id.tv_event_del);
        tagView = (TextView) itemView.findViewById(R.id.tv_content_tag);

        praiseLayout = (LinearLayout) itemView.findViewById(R.id.ll_praise);
        commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);

        praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise);
        commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);

        forwardInfoLayout = (RelativeLayout) itemView.findViewById(R.id.layout_forward_info);
        infoLayout = (RelativeLayout) itemView.findViewById(R.id.layout_info);

        forwardToView = (TextView) itemView.findViewById(R.id.tv_forward_to);
        forwardFromView = (TextView) itemView.findViewById(R.id.tv_forward_from);
        forwardTimeView = (TextView) itemView.findViewById(R.id.tv_forward_time);

        nameView.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        if (this.showDelete) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The direction of the toggle comes from the icon's selected state, not the model. With
        // the icon selected and 5 likes, a tap calls updateLike(event, false), which shows 4 and
        // deselects the icon. It then asks the server to remove the like. The listener hears of
        // the change before the server answers.
        if (view == praiseLayout) {
            if (event != null) {
                if (praiseIcon.isSelected()) {
                    updateLike(event, false);
                    sendLikeRequest(event, false);
                    if (listener != null) listener.onLikeChanged(event, false);
                } else {
                    updateLike(event, true);
                    sendLikeRequest(event, true);
                    if (listener != null) listener.onLikeChanged(event, true);
                }
            }
        } else if (view == commentLayout) {
            if (listener != null) listener.onEventClick(event);
        } else if (view == deleteView) {
            if (listener != null) listener.onDeleteClick(event);
        } else if (view == nameView) {
            if (listener != null) listener.onCommentClick(event);
        }
    }

    public void bind(GroupEvent event) {
        this.event = event;
        // A null event blanks every text, disables the icon and hides the forwarding block, so the
        // row shows no leftovers from the event it held before.
        if (event == null) {
            nameView.setText("");
            timeView.setText("");
            contentView.setText("");
            tagView.setText("");
            praiseCountView.setText("");
            commentCountView.setText("");

            praiseIcon.setEnabled(false);
            praiseIcon.setSelected(false);

            forwardInfoLayout.setVisibility(View.GONE);
            infoLayout.setBackgroundColor(getColor(R.color.white));
        } else {
            nameView.setText(TextUtils.isEmpty(event.getGroup()) ? "" : event.getGroup());
            // getAddTime is divided by 1,000,000 with integer division before being passed to Date
            // as milliseconds, so 1,234,567,890 becomes 1234.
            timeView.setText(TimeUtil.formatChatTime(new Date(event.getAddTime() / 1000000)));
            contentView.setText(TextUtils.isEmpty(event.getContent()) ? "" : event.getContent());
            tagView.setText(TextUtils.isEmpty(event.getTag()) ? "" : event.getTag());
            praiseCountView.setText("" + event.getLike());
            commentCountView.setText("" + event.getComment());

            praiseIcon.setEnabled(true);
            // Any positive isLike value counts as liked.
            praiseIcon.setSelected(event.getIsLike() > 0);

            // Only the value 1 shows the forwarding block; any other value is treated as not
            // forwarded.
            if (event.getIsForward() == 1) {
                forwardToView.setText(TextUtils.isEmpty(event.getForwardTo()) ? "" : event.getForwardTo());
                forwardFromView.setText(getString(R.string.main_group_event_forward_from_format,
                        new Object[]{TextUtils.isEmpty(event.getForwardFrom()) ? "" : event.getForwardFrom()}));
                forwardTimeView.setText(TimeUtil.formatChatTime(new Date(event.getForwardTime() / 1000000)));

                forwardInfoLayout.setVisibility(View.VISIBLE);
                infoLayout.setBackgroundColor(getColor(R.color.bg_gray));
            } else {
                forwardInfoLayout.setVisibility(View.GONE);
                infoLayout.setBackgroundColor(getColor(R.color.white));
            }
        }
    }

    /**
     * Changes the model only when the requested state differs from the current one, so repeating a
     * call has no further effect. The count never drops below zero: unliking an event with isLike
     * 1 and a count of 0 keeps 0. Views change only when the event is still the bound one, because
     * a reply can arrive after the row is rebound to another event.
     */
    private void updateLike(GroupEvent event, boolean isLike) {
        if (event == null) return;
        if (event.getIsLike() > 0) {
            if (!isLike) {
                if (event == this.event) praiseIcon.setSelected(false);
                event.setIsLike(0);
                event.setLike(event.getLike() > 0 ? event.getLike() - 1 : 0);
                if (event == this.event) praiseCountView.setText("" + event.getLike());
            }
        } else {
            if (isLike) {
                if (event == this.event) praiseIcon.setSelected(true);
                event.setIsLike(1);
                event.setLike(event.getLike() + 1);
                if (event == this.event) praiseCountView.setText("" + event.getLike());
            }
        }
    }

    /**
     * Sends nothing if there is no user with a non-empty uid, or if the event has no id.
     */
    private void sendLikeRequest(GroupEvent event, final boolean isLike) {
        final User u = UserManager.getInstance().getUser();
        if (u == null || u.getUid() == null || u.getUid().length() <= 0) {
            return;
        }

        if (event == null || TextUtils.isEmpty(event.getId())) return;

        // The two request entities differ only in the host key they return, one for adding a like
        // and one for removing it.
        UrlDeclaredStringEntity entity;
        if (isLike) {
            final GroupEvent evt = event;
            entity = new UrlDeclaredStringEntity() {
                String user = u.getUid();
                String id = evt.getId();

                @Override
                public String host() {
                    return "get_event_add_like_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }
            };
        } else {
            final GroupEvent evt = event;
            entity = new UrlDeclaredStringEntity() {
                String user = u.getUid();
                String id = evt.getId();

                @Override
                public String host() {
                    return "get_event_remove_like_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }
            };
        }
        // The callbacks act on the event that was tapped, even if the row has since been rebound.
        final GroupEvent target = event;
        likeRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsn) {
                jsn.optString("message");
                // A missing code defaults to -1, which is handled as a failure.
                int code = jsn.optInt("code", -1);
                // Code 0 confirms the state already applied. Any other code applies the opposite
                // state. For example, after a like raised the count from 4 to 5, a reply with code
                // 3 calls updateLike(target, false) and the count returns to 4.
                if (code == 0) {
                    updateLike(target, isLike);
                } else {
                    updateLike(target, !isLike);
                }
                // The icon being enabled is whichever event this row currently shows, which need
                // not be target.
                praiseIcon.setEnabled(true);
            }

            @Override
            public void onError(NetworkError error) {
                updateLike(target, !isLike);
                praiseIcon.setEnabled(true);
            }
        });
        // Disabled only after the request is issued. It is enabled again in whichever callback
        // runs.
        praiseIcon.setEnabled(false);
    }
}
