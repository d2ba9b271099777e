/*
 * Shows one Experience as a clickable row with its formatted creation time, title and content.
 * bindExperience stores the record that onClick later uses: a tap opens ExperienceDetailActivity
 * for a result with the record as an extra, then logs a "study_heart_visit" analytics event when a
 * record is bound.
 */
package com.ixletia.ui.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.ui.view.menu.ExperienceDetailActivity;

import greendao.robot.Experience;

import java.util.HashMap;
import java.util.Map;

import utils.TimeUtil;

public class ExperienceViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    private View rootView;
    private TextView timeView, titleView, contentView;
    private Experience experience;

    public ExperienceViewHolder2(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_experience, parent, false));
        rootView = itemView;
        rootView.setOnClickListener(this);

        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
    }

    /**
     * Keeps the record for onClick as well as filling the three text views, so it must run before
     * the row can be tapped meaningfully. The date text comes from TimeUtil.formatDate on the
     * create time.
     */
    public void bindExperience(Experience sExperience) {
        this.experience = sExperience;

        timeView.setText(TimeUtil.formatDate(sExperience.getCreateTime()));
        titleView.setText(sExperience.getTitle());
        contentView.setText(sExperience.getContent());
    }

    @Override
    public void onClick(View v) {
        if (v == rootView) {
            // The cast needs the item view's context to be an Activity, since
            // startActivityForResult is called on it; the result arrives in that Activity with
            // request code 0.
            Activity activity = (Activity) rootView.getContext();
            Intent intent = new Intent(activity, ExperienceDetailActivity.class);
            intent.putExtra("EXTRA_EXPERIENCE_DATA", experience);
            activity.startActivityForResult(intent, 0);

            // The detail screen opens even when no record is bound, with a null extra; only the
            // analytics event needs a record, because it reads the title and id from it.
            if (experience != null) {
                Map<String,Object> params = new HashMap<>();
                params.put("name",experience.getTitle());
                params.put("iid",experience.getId());
                params.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(v.getContext(),"study_heart_visit",params);
            }
        }
    }
}
