/*
 * Shows a learning-experience entry taken from a GroupActivity whose object is a
 * LearningExperience: its title, content, author name, avatar and share time. It also has a
 * recommend button, visible only to chief users or when the group power map maps "LE" to true.
 * Tapping the read view opens GroupExperienceDetailActivity for a result, passing the bound
 * activity and type, and records a "heart_visit" analytics event. Tapping the recommend button
 * passes the activity to the SelectListener. onClick uses the fields that bind last set.
 */
package com.ixletia.ui.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.LearningExperience;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.main.GroupExperienceDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import greendao.robot.User;

import java.util.HashMap;
import java.util.Map;

import ui.widget.FrescoImageLoader;

public class LearningExperienceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    LearningExperience experience;
    GroupActivity activity;
    /**
     * Set by each bind and passed to the detail screen as an intent extra.
     */
    int type;

    TextView titleView;
    TextView contentView;
    TextView nameView;
    TextView timeView;
    TextView readView;
    SimpleDraweeView avatarView;
    ImageView recommendView;

    SelectListener listener;

    public LearningExperienceViewHolder(ViewGroup parent, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_experience, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.tv_content_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        readView = (TextView) itemView.findViewById(R.id.tv_read);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_chat_head);
        recommendView = (ImageView) itemView.findViewById(R.id.iv_recommend);

        titleView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        readView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == readView) {
            // This cast requires the row's context to be an Activity; any other context throws a
            // ClassCastException.
            Activity fragment = (Activity) itemView.getContext();
            Intent intent = new Intent(fragment, GroupExperienceDetailActivity.class);
            intent.putExtra("tag_experience_group", activity);
            intent.putExtra("type_from_group_activity", type);
            // The detail screen is started with request code 0.
            fragment.startActivityForResult(intent, 0);
            Map<String, Object> map = new HashMap<>();
            // The group name and id are recorded only when an experience has been bound. The uid
            // is always added.
            if (experience != null) {
                map.put("heart_name", experience.getGroupName());
                map.put("heart_iid", experience.getId());
            }
            map.put("uid", UserManager.getInstance().getUser().getUid());
            Analytics.trackEvent(view.getContext(), "heart_visit", map);
        } else if (view == recommendView) {
            if (listener != null) listener.onSelect(activity);
        }
    }

    public void bind(GroupActivity groupActivity, int type) {
        this.type = type;
        // A null groupActivity leaves the previously bound activity in place.
        if (groupActivity != null) {
            this.activity = groupActivity;
        }
        // experience is replaced only when the activity's object is a LearningExperience.
        if (groupActivity != null && groupActivity.getObject() instanceof LearningExperience) {
            this.experience = (LearningExperience) groupActivity.getObject();
        }
        User user = UserManager.getInstance().getUser();
        // Boolean.TRUE.equals treats a missing "LE" entry or a null value as false, so the map's
        // value must be exactly Boolean.TRUE to grant the button.
        if ((user != null && user.isChief()) || (GroupPowerModel.getInstance().getMap() != null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("LE")))) {
            recommendView.setVisibility(View.VISIBLE);
            // An already recommended entry shows as selected and disabled, so it cannot be
            // recommended twice from this row. A null groupActivity leaves both states as they
            // were.
            if (groupActivity != null && groupActivity.isRecommended()) {
                recommendView.setSelected(true);
                recommendView.setEnabled(false);
            } else if (groupActivity != null && !groupActivity.isRecommended()) {
                recommendView.setSelected(false);
                recommendView.setEnabled(true);
            }
        } else {
            recommendView.setVisibility(View.GONE);
        }
        if (this.experience != null) {
            // An empty avatar URL skips loading and leaves the view's current image.
            if (!TextUtils.isEmpty(experience.getAuthorAvatar())) {
                FrescoImageLoader.loadImage(experience.getAuthorAvatar(), avatarView);
            }
            // Each text is set to "" when empty, so a recycled row does not keep an earlier
            // entry's text.
            if (!TextUtils.isEmpty(experience.getAuthorName())) {
                nameView.setText(experience.getAuthorName());
            } else {
                nameView.setText("");
            }

            if (!TextUtils.isEmpty(experience.getShareTime())) {
                timeView.setText(experience.getShareTime());
            } else {
                timeView.setText("");
            }

            if (!TextUtils.isEmpty(experience.getTitle())) {
                titleView.setText(experience.getTitle());
            } else {
                titleView.setText("");
            }

            if (!TextUtils.isEmpty(experience.getContent())) {
                contentView.setText(experience.getContent());
            } else {
                contentView.setText("");
            }
        }
    }
}
