/*
 * Shows one GroupUser row (avatar, name, position) with a choice icon in a member picker, and
 * toggles one of the user's flags when the icon is tapped. The mode given at construction picks
 * the flag: 1 is host, 2 is join, 3 is joinNo and 4 is jilu. viewType decides which rows bind
 * draws and when the icon is greyed out and disabled. onClick changes the bound GroupUser itself
 * before handing it to the SelectListener, so bind must run first to set groupUser.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GroupUser;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChoiceViewHolder extends BaseViewHolder implements View.OnClickListener{
    public ImageView choiceIcon;
    TextView operationView;
    TextView nameView,positionView;
    SimpleDraweeView headView;
    View lineView;
    SelectListener listener;
    int mode;
    int viewType;
    GroupUser groupUser;
    public ChoiceViewHolder(ViewGroup parent, SelectListener listener, int mode,int viewType) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice_power, parent, false));
        choiceIcon = (ImageView) itemView.findViewById(R.id.iv_choice);
        choiceIcon.setOnClickListener(this);
        // For this holder the choice icon always shows and the operation text is always hidden.
        // bind only changes the icon's image and its enabled and selected state.
        choiceIcon.setVisibility(View.VISIBLE);
        operationView = (TextView) itemView.findViewById(R.id.tv_operation);
        operationView.setVisibility(View.GONE);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        positionView = (TextView) itemView.findViewById(R.id.tv_position);
        headView = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);
        lineView = itemView.findViewById(R.id.line);
        this.listener = listener;
        this.mode = mode;
        this.viewType = viewType;
    }

    @Override
    public void onClick(View v) {
        // A tap is acted on only when a listener is present. A mode outside 1 to 4 changes
        // nothing.
        if(v == choiceIcon){
            if(listener != null) {
                if (mode == 1) {//只选编辑权限
                    // The flag is flipped on the shared object before onSelect, so the listener
                    // receives it already changed.
                    groupUser.setHost(!groupUser.isHost());
                    listener.onSelect(groupUser);
                }else if(mode==2) {//只选浏览权限
                    // This matches bind, which disables the icon in mode 2 while host is set.
                    if(groupUser.isHost()){//如果选中了编辑，就不能选浏览
                        return;
                    }
                    groupUser.setJoin(!groupUser.isJoin());
                    listener.onSelect(groupUser);
                }else if(mode==3){//只选报名权限
                    groupUser.setJoinNo(!groupUser.isJoinNo());
                    listener.onSelect(groupUser);
                }else if(mode == 4){//选择记录人
                    groupUser.setJilu(!groupUser.isJilu());
                    listener.onSelect(groupUser);
                }
            }
        }
    }

    public void bind(GroupUser groupUser) {
        this.groupUser = groupUser;
        if(groupUser != null) {
            // Only this pair filters rows by branch title. A user whose title ID is empty or not
            // one of the seven listed codes gets a blank, disabled row.
            if (viewType == 5 && mode == 1) {
                if (TextUtils.isEmpty(groupUser.getTitleInPartyBranchID())) {
                    // Both returns clear the row and disable the icon first, so nothing from a
                    // previous bind stays on screen or takes clicks.
                    clearRow();
                    return;
                }
                // Example: a title ID of "304" passes and the row is drawn, while "308" leads to
                // clearRow.
                if (!groupUser.getTitleInPartyBranchID().equals("301") && !groupUser.getTitleInPartyBranchID().equals("302") && !groupUser.getTitleInPartyBranchID().equals("303") &&
                        !groupUser.getTitleInPartyBranchID().equals("304") && !groupUser.getTitleInPartyBranchID().equals("305") && !groupUser.getTitleInPartyBranchID().equals("306")
                        && !groupUser.getTitleInPartyBranchID().equals("307")) {
                    clearRow();
                    return;
                }

                // When there is no image, the loader is still called, with an empty string, rather
                // than leaving the view as the last row set it.
                if (!TextUtils.isEmpty(groupUser.getImage())) {
                    ui.widget.FrescoImageLoader.loadImage(groupUser.getImage(), headView);
                } else {
                    ui.widget.FrescoImageLoader.loadImage("", headView);
                }
                if (!TextUtils.isEmpty(groupUser.getName())) {
                    nameView.setText(groupUser.getName());
                } else {
                    nameView.setText("");
                }
                if (!TextUtils.isEmpty(groupUser.getTitleInPartyBranchName())) {//职位
                    positionView.setText(groupUser.getTitleInPartyBranchName());
                } else {
                    positionView.setText("");
                }
                // mode is always 1 here, since the branch condition already requires it. A user
                // with joinNo set gets a grey, disabled icon; otherwise the icon follows host.
                // Example: joinNo false and host true give an enabled, selected icon.
                if (mode == 1) {//只选编辑权限
                    if(groupUser.isJoinNo()){
                        choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
                        choiceIcon.setEnabled(false);
                    }else {
                        choiceIcon.setImageResource(R.drawable.ic_member_choice);
                        choiceIcon.setEnabled(true);
                        if (groupUser.isHost()) {
                            choiceIcon.setSelected(true);
                        } else {
                            choiceIcon.setSelected(false);
                        }
                    }
                }
            }else if(viewType == 6 ||viewType == 12 || viewType == 15){
                // These view types never check joinNo. In mode 1 the icon is always enabled and
                // follows host. In mode 2 it is disabled while host is set and otherwise follows
                // join. Modes 3 and 4 leave the icon as it was.
                if (!TextUtils.isEmpty(groupUser.getImage())) {
                    ui.widget.FrescoImageLoader.loadImage(groupUser.getImage(), headView);
                } else {
                    ui.widget.FrescoImageLoader.loadImage("", headView);
                }
                if (!TextUtils.isEmpty(groupUser.getName())) {//人名
                    nameView.setText(groupUser.getName());
                } else {
                    nameView.setText("");
                }
                if (!TextUtils.isEmpty(groupUser.getTitleInPartyBranchName())) {//职位
                    positionView.setText(groupUser.getTitleInPartyBranchName());
                } else {
                    positionView.setText("");
                }
                if (mode == 1) {//只选编辑权限
                    choiceIcon.setImageResource(R.drawable.ic_member_choice);
                    choiceIcon.setEnabled(true);
                    if (groupUser.isHost()) {
                        choiceIcon.setSelected(true);
                    } else {
                        choiceIcon.setSelected(false);
                    }
                }else if(mode ==2){//只选浏览权限
                    if(groupUser.isHost()){//如果选中了编辑，就不能选浏览
                        choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
                        choiceIcon.setEnabled(false);
                    }else {
                        choiceIcon.setImageResource(R.drawable.ic_member_choice);
                        choiceIcon.setEnabled(true);
                        if (groupUser.isJoin()) {
                            choiceIcon.setSelected(true);
                        } else {
                            choiceIcon.setSelected(false);
                        }
                    }
                }
            }else if(viewType == 5 &&mode==4){//记录人
                // Record-person choice: the icon is disabled when joinNo is set and otherwise
                // selected according to jilu. The inner mode check always passes, since the branch
                // already requires mode 4.
                if (!TextUtils.isEmpty(groupUser.getImage())) {
                    ui.widget.FrescoImageLoader.loadImage(groupUser.getImage(), headView);
                } else {
                    ui.widget.FrescoImageLoader.loadImage("", headView);
                }
                if (!TextUtils.isEmpty(groupUser.getName())) {
                    nameView.setText(groupUser.getName());
                } else {
                    nameView.setText("");
                }
                if (!TextUtils.isEmpty(groupUser.getTitleInPartyBranchName())) {//职位
                    positionView.setText(groupUser.getTitleInPartyBranchName());
                } else {
                    positionView.setText("");
                }
                if(mode == 4){
                    if(groupUser.isJoinNo()){
                        choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
                        choiceIcon.setEnabled(false);
                    }else {
                        choiceIcon.setImageResource(R.drawable.ic_member_choice);
                        choiceIcon.setEnabled(true);
                        if (groupUser.isJilu()) {
                            choiceIcon.setSelected(true);
                        } else {
                            choiceIcon.setSelected(false);
                        }
                    }
                }
            }else {
                // Every other combination ends up here, including viewType 5 with mode 2 or 3. The
                // disable rules keep the flags apart: mode 1 is blocked by joinNo, mode 2 by
                // joinNo, host or jilu, and mode 3 by join or host. Mode 4 is not handled here and
                // leaves the icon unchanged.
                if (!TextUtils.isEmpty(groupUser.getImage())) {
                    ui.widget.FrescoImageLoader.loadImage(groupUser.getImage(), headView);
                } else {
                    ui.widget.FrescoImageLoader.loadImage("", headView);
                }
                if (!TextUtils.isEmpty(groupUser.getName())) {
                    nameView.setText(groupUser.getName());
                } else {
                    nameView.setText("");
                }
                if (!TextUtils.isEmpty(groupUser.getTitleInPartyBranchName())) {//职位
                    positionView.setText(groupUser.getTitleInPartyBranchName());
                } else {
                    positionView.setText("");
                }
                if (mode == 1) {//只选编辑权限
                    if(groupUser.isJoinNo()){
                         choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
                    choiceIcon.setEnabled(false);
                    }else {
                        choiceIcon.setImageResource(R.drawable.ic_member_choice);
                        choiceIcon.setEnabled(true);
                        if (groupUser.isHost()) {
                            choiceIcon.setSelected(true);
                        } else {
                            choiceIcon.setSelected(false);
                        }
                    }
                }else if(mode ==2) {//只选浏览权限
                    if(groupUser.isJoinNo()){
                        choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
                        choiceIcon.setEnabled(false);
                    }else if(groupUser.isHost() || groupUser.isJilu()){//如果选中了编辑或记录员，就不能选浏览
                        choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
                        choiceIcon.setEnabled(false);
                    }else {
                        choiceIcon.setImageResource(R.drawable.ic_member_choice);
                        choiceIcon.setEnabled(true);
                        if (groupUser.isJoin()) {
                            choiceIcon.setSelected(true);
                        } else {
                            choiceIcon.setSelected(false);
                        }
                    }
                }else if(mode==3){//只选报名权限
                    // Example: join false, host false and joinNo true give an enabled, selected
                    // icon, while join true greys the icon out whatever joinNo is.
                    if(groupUser.isJoin()){
                        choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
                        choiceIcon.setEnabled(false);
                    }else{
                        if(groupUser.isHost()){
                            choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
                            choiceIcon.setEnabled(false);
                        }else{
                            choiceIcon.setImageResource(R.drawable.ic_member_choice);
                            choiceIcon.setEnabled(true);
                            if (groupUser.isJoinNo()) {
                                choiceIcon.setSelected(true);
                            } else {
                                choiceIcon.setSelected(false);
                            }
                        }
                    }

                }
            }
        }else{
            // A null user clears the avatar and text but leaves the choice icon in the state the
            // previous bind set.
            ui.widget.FrescoImageLoader.loadImage("", headView);
            nameView.setText("");
            positionView.setText("");
        }
    }

    /**
     * Used for users filtered out in viewType 5 mode 1. It blanks the row and leaves the icon
     * unselected and disabled, so the user cannot be toggled.
     */
    private void clearRow() {
        ui.widget.FrescoImageLoader.loadImage("", headView);
        nameView.setText("");
        positionView.setText("");
        choiceIcon.setSelected(false);
        choiceIcon.setEnabled(false);
    }
}
