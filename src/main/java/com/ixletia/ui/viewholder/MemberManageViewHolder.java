/*
 * Shows one member row with avatar, name, a time figure and a progress figure, filled either from
 * a MemberManageObj through bindManageObj or from a GroupStatUser through bindStatUser. The type
 * given at construction decides which of the two objects a tap on the row sends to the
 * IndexedListener, so the bind method used must match the type. Both bind methods set the divider
 * indent. For an inactive member they put the no-active label in gray into both figures, while
 * active members get black figures whose text depends on the display mode or on the member's
 * papers.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GroupStatUser;
import com.ixletia.bean.MemberManageObj;
import com.ixletia.ui.listener.IndexedListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;
import utils.TimeUtil;
import utils.VersionUtils;

/**
 * 成员管理
 */
public class MemberManageViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * displayMode is set only by the four-argument constructor.
     */
    int type , displayMode;
    private TextView timeView, progressView, nameView;
    private ImageView detailView;
    private SimpleDraweeView headView;
    private View lineView;
    MemberManageObj manageObj;
    GroupStatUser statUser;
    IndexedListener listener;

    public MemberManageViewHolder(ViewGroup parent, IndexedListener listener, int displayMode, int type) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_manage, parent, false));
        this.listener = listener;
        itemView.setOnClickListener(this);
        timeView = itemView.findViewById(R.id.tv_time);
        progressView = itemView.findViewById(R.id.tv_progress);
        nameView = itemView.findViewById(R.id.tv_name);
        detailView = itemView.findViewById(R.id.iv_detail);
        headView = itemView.findViewById(R.id.iv_head);
        lineView = itemView.findViewById(R.id.line);
        this.displayMode = displayMode;
        this.type = type;
    }

    /**
     * Leaves displayMode at its default of 0, so bindManageObj shows placeholder figures for
     * active members.
     */
    public MemberManageViewHolder(ViewGroup parent, IndexedListener listener, int type) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_manage, parent, false));
        this.listener = listener;
        itemView.setOnClickListener(this);
        timeView = itemView.findViewById(R.id.tv_time);
        progressView = itemView.findViewById(R.id.tv_progress);
        nameView = itemView.findViewById(R.id.tv_name);
        detailView = itemView.findViewById(R.id.iv_detail);
        headView = itemView.findViewById(R.id.iv_head);
        lineView = itemView.findViewById(R.id.line);
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // Types 1, 2, 5, 6 and 8 send the MemberManageObj and types 3 and 4 send the
        // GroupStatUser. Any other type, or a missing listener or object, makes the tap do
        // nothing. For example a type-3 holder filled with bindManageObj has no statUser and
        // ignores taps.
        if (v == itemView) {
            if (type == 1 ||
                    type == 8 ||
                    type == 2 ||
                    type == 5 ||
                    type == 6) {
                if (listener != null && manageObj != null) {
                    listener.onItemClick(manageObj, type);
                }
            } else if (type == 4 ||
                    type == 3) {
                if (listener != null && statUser != null) {
                    listener.onItemClick(statUser, type);
                }
            }
        }
    }

    public void bindManageObj(MemberManageObj manageObj, boolean isAll) {
        this.manageObj = manageObj;
        // isAll removes the divider's left indent; otherwise the indent is the x44 dimension.
        if (isAll) {
            lineView.setPadding(0, 0, 0, 0);
        } else {
            lineView.setPadding((int) itemView.getResources().getDimension(R.dimen.x44), 0, 0, 0);
        }
        // A null object clears the image and all three texts but keeps the text colors from the
        // previous bind.
        if (manageObj == null) {
            FrescoImageLoader.loadImage("", headView);
            timeView.setText("");
            progressView.setText("");
            nameView.setText("");
        } else {
            if (!TextUtils.isEmpty(manageObj.getAvatar())) {
                FrescoImageLoader.loadImage(manageObj.getAvatar(), headView);
            } else {
                FrescoImageLoader.loadImage("", headView);
            }
            if (!TextUtils.isEmpty(manageObj.getName())) {
                nameView.setText(manageObj.getName());
            } else {
                nameView.setText("");
            }
            // An actived value of 0 counts as inactive, and any other value, negatives included,
            // takes the active branch.
            if (manageObj.getActived() == 0) {
                timeView.setText(getString(R.string.main_page_manage_member_no_active));
                progressView.setText(getString(R.string.main_page_manage_member_no_active));
                // getColor with a theme exists only from API 23, so older devices use the
                // single-argument form, and both read the same color resource.
                if (VersionUtils.isAboveMarshmallow()) {
                    timeView.setTextColor(itemView.getResources().getColor(R.color.txt_gray_light, itemView.getContext().getTheme()));
                    progressView.setTextColor(itemView.getResources().getColor(R.color.txt_gray_light, itemView.getContext().getTheme()));
                } else {
                    timeView.setTextColor(nameView.getResources().getColor(R.color.txt_gray_light));
                    progressView.setTextColor(progressView.getResources().getColor(R.color.txt_gray_light));
                }
            } else {
                if (VersionUtils.isAboveMarshmallow()) {
                    timeView.setTextColor(itemView.getResources().getColor(R.color.txt_black, itemView.getContext().getTheme()));
                    progressView.setTextColor(itemView.getResources().getColor(R.color.txt_black, itemView.getContext().getTheme()));
                } else {
                    timeView.setTextColor(nameView.getResources().getColor(R.color.txt_black));
                    progressView.setTextColor(progressView.getResources().getColor(R.color.txt_black));
                }
                // Mode 0 shows "0" followed by the hour label, plus a placeholder progress
                // message: the book-recommend one for type 2 and the task one for every other
                // type.
                if (displayMode == 0) {
                    timeView.setText("0" + getString(R.string.main_contest_label_hour));
                    if (type == 1) {
                        progressView.setText(getString(R.string.main_page_manage_member_no_task));
                    } else if (type == 2) {
                        progressView.setText(getString(R.string.main_page_manage_member_no_book_recommend));
                    } else if (type == 6) {
                        progressView.setText(getString(R.string.main_page_manage_member_no_task));
                    } else {
                        progressView.setText(getString(R.string.main_page_manage_member_no_task));
                    }
                }else if(displayMode > 0){
                    timeView.setText(TimeUtil.formatDurationHours(manageObj.getEffectiveTime()));
                    progressView.setText(String.format("%3d%%", manageObj.getProcess()));
                }
            }
        }
    }

    /**
     * Mirrors bindManageObj for a GroupStatUser, except that activity comes from isActived and the
     * figures come from the user's papers, cost and mark instead of the display mode.
     */
    public void bindStatUser(GroupStatUser statUser, boolean isAll) {
        this.statUser = statUser;
        if (isAll) {
            lineView.setPadding(0, 0, 0, 0);
        } else {
            lineView.setPadding((int) itemView.getResources().getDimension(R.dimen.x44), 0, 0, 0);
        }
        if (statUser == null) {
            FrescoImageLoader.loadImage("", headView);
            timeView.setText("");
            progressView.setText("");
            nameView.setText("");
        } else {
            if (!TextUtils.isEmpty(statUser.getAvatar())) {
                FrescoImageLoader.loadImage(statUser.getAvatar(), headView);
            } else {
                FrescoImageLoader.loadImage("", headView);
            }
            if (!TextUtils.isEmpty(statUser.getName())) {
                nameView.setText(statUser.getName());
            } else {
                nameView.setText("");
            }
            if (!statUser.isActived()) {
                timeView.setText(getString(R.string.main_page_manage_member_no_active));
                progressView.setText(getString(R.string.main_page_manage_member_no_active));
                if (VersionUtils.isAboveMarshmallow()) {
                    timeView.setTextColor(itemView.getResources().getColor(R.color.txt_gray_light, itemView.getContext().getTheme()));
                    progressView.setTextColor(itemView.getResources().getColor(R.color.txt_gray_light, itemView.getContext().getTheme()));
                } else {
                    timeView.setTextColor(nameView.getResources().getColor(R.color.txt_gray_light));
                    progressView.setTextColor(progressView.getResources().getColor(R.color.txt_gray_light));
                }
            } else {
                if (VersionUtils.isAboveMarshmallow()) {
                    timeView.setTextColor(itemView.getResources().getColor(R.color.txt_black, itemView.getContext().getTheme()));
                    progressView.setTextColor(itemView.getResources().getColor(R.color.txt_black, itemView.getContext().getTheme()));
                } else {
                    timeView.setTextColor(nameView.getResources().getColor(R.color.txt_black));
                    progressView.setTextColor(progressView.getResources().getColor(R.color.txt_black));
                }
                // A null or empty paper list counts as no results. Time shows "0" plus the hour
                // label, and progress gets the no-test text for type 3, the no-contest text for
                // type 4, and keeps its old text for any other type.
                if (statUser.getPapers() == null || statUser.getPapers().size() == 0) {
                    timeView.setText("0" + getString(R.string.main_contest_label_hour));
                    if (type == 3) {
                        progressView.setText(getString(R.string.main_page_manage_member_no_test));
                    } else if (type == 4) {
                        progressView.setText(getString(R.string.main_page_manage_member_no_contest));
                    }
                } else {
                    // Cost goes through the same hour formatter, and mark through the same
                    // three-wide percent format, as in bindManageObj.
                    timeView.setText(TimeUtil.formatDurationHours(statUser.getCost()));
                    progressView.setText(String.format("%3d%%", statUser.getMark()));
                }
            }
        }
    }
}
