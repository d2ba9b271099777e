/*
 * Builds a group feed for a RecyclerView from GroupActivity records and chat room IDs, with
 * displayMode choosing the layout. In mode 2 every row is an activity. In mode 1, row 0 is a
 * header grid, the chat rooms follow, and then the activities, each typed by its tag ID.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all share the same position arithmetic,
 * so a change to one must match the others. setActivities and addActivities do not notify the
 * view, while setShowHeader and updateChatRooms do.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.GroupRecommendRead;
import com.ixletia.im.model.ChatRoom;
import com.ixletia.im.view.ChatRoomViewHolder;
import com.ixletia.ui.listener.GroupActivityActionListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.viewholder.BaseViewHolder;
import com.ixletia.ui.viewholder.EmptyViewHolder;
import com.ixletia.ui.viewholder.GroupActivityViewHolder;
import com.ixletia.ui.viewholder.GroupForumViewHolder;
import com.ixletia.ui.viewholder.GroupGridViewHolder;
import com.ixletia.ui.viewholder.GroupVotedViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import greendao.robot.User;
import utils.SpanTextUtils;

import java.util.ArrayList;

/**
 * adapter of {@link GroupActivity} listing
 */
public class GroupActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * In mode 1 the activity at index i is shown at position i + chatRoomIds.size() + 1, after the
     * header row and the chat rows.
     */
    ArrayList<GroupActivity> activities;
    GroupActivityActionListener listener;

    //显示chatRoom?
    ArrayList<String> chatRoomIds = new ArrayList<>();
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. Type 0, or
     * any other unmatched value, produces an EmptyViewHolder.
     */
    final int headerType = 1;
    final int chatType = 2;
    final int activityType = 3;
    final int recommendType = 4;
    final int eventType = 5;
    final int footerType = 6;
    /**
     * 1 selects the header, chat and activity layout, and 2 a plain activity list. Any other value
     * makes getItemCount return 0, so no rows appear.
     */
    int displayMode;
    //true 展示组织表头
    private boolean showHeader;

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        // Redraws every row, so the header grid receives the new flag through refreshItems.
        notifyDataSetChanged();
    }

    public void setListener(GroupActivityActionListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the list reference and the mode without notifying the view, so the change shows only
     * after the caller notifies the adapter.
     */
    public void setActivities(ArrayList<GroupActivity> activities, int displayMode) {
        this.activities = activities;
        this.displayMode = displayMode;
    }

    public ArrayList<GroupActivity> getActivities() {
        return activities;
    }

    /**
     * Appends in place, first creating the list if none is set. A null or empty batch leaves the
     * list unchanged, and no notification is sent either way.
     */
    public void addActivities(ArrayList<GroupActivity> activities) {
        if (this.activities == null) {
            this.activities = new ArrayList<>();
        }
        if (activities != null && !activities.isEmpty()) {
            this.activities.addAll(activities);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type code maps to one holder class. The header and activity holders capture the
        // listener here, so setListener has to run before the first layout pass.
        if (viewType == headerType) {
            return new GroupGridViewHolder(parent, listener, showHeader);
        }
        else if (viewType == chatType) {
            return new ChatRoomViewHolder(parent.getContext());
        }
        else if (viewType == activityType) {
            return new GroupActivityViewHolder(parent, listener);
        }
        else if (viewType == recommendType) {
            return new RecommendReadViewHolder(parent);
        }
        else if (viewType == eventType) {
            return new GroupVotedViewHolder(parent);
        }
        else if (viewType == footerType) {
            return new GroupForumViewHolder(parent);
        }
        else {
            return new EmptyViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forum, vote and recommend-read holders are matched by class before displayMode is
        // checked. These types come only from mode 1, so their activity index removes the header
        // row and the chat rows. Example: with 2 chat rooms, position 5 binds activities.get(2).
        if (holder instanceof GroupForumViewHolder) {
            ((GroupForumViewHolder) holder).bindClick();
        }
        else if (holder instanceof GroupVotedViewHolder) {
            ((GroupVotedViewHolder) holder).bind(activities.get(position - chatRoomIds.size() - 1));
        }
        else if (holder instanceof RecommendReadViewHolder) {
            ((RecommendReadViewHolder) holder).bind(activities.get(position - chatRoomIds.size() - 1));
        }
        else if (displayMode == 2) {
            // In mode 2, positions map one to one onto activities, and positions past the list are
            // left unbound.
            if (holder instanceof GroupActivityViewHolder && position < activities.size()) {
                ((GroupActivityViewHolder) holder).bind(activities.get(position), displayMode);
            }
        }
        else if (displayMode == 1) {
            // Row 0 is the header grid. It holds no activity data and only refreshes with the
            // current showHeader flag.
            if (position == 0) {
                if (holder instanceof GroupGridViewHolder) {
                    ((GroupGridViewHolder) holder).refreshItems(showHeader);
                }
                return;
            }

            // index counts from the first row after the header.
            int index = position - 1;
            // Positions 1 to chatRoomIds.size() are chat rows. With 3 rooms, position 3 gives
            // index 2, which is the last room, so its divider is resized.
            if (chatRoomIds.size() > 0 && chatRoomIds.size() >= position) {
                if(holder instanceof ChatRoomViewHolder){
                    ((ChatRoomViewHolder) holder).bindRoom(chatRoomIds.get(index));
                }

                if (index == chatRoomIds.size() - 1) {
                    //最后一个
                    ((ChatRoomViewHolder) holder).resizeDivider();
                }
            }
            else {
                // Past the chat rows, the room count is removed to reach the activity. With 3
                // rooms, position 4 gives index 3 and aIndex 0.
                int aIndex = index - chatRoomIds.size();
                if (aIndex < activities.size()) {
                    ((GroupActivityViewHolder) holder).bind(activities.get(aIndex), displayMode);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Mode 2 uses the activity holder for every position.
        if (displayMode == 2) {
            return activityType;
        }
        else if (displayMode == 1) {
            if (position == 0) {
                return headerType;
            }

            // Positions 1 to chatRoomIds.size() are chat rows, matching the bind logic.
            if (chatRoomIds != null && position <= chatRoomIds.size()) {
                return chatType;
            }

            // Remaining rows are typed by the activity's tag ID. "RT" selects the recommend-read
            // card, "PV" the vote holder, "GF" the forum holder, and anything else the plain
            // activity holder. When the activity list is null or empty, the method falls through
            // to 0.
            if (activities != null && activities.size() > 0) {
                if (activities.get(position - chatRoomIds.size() - 1).getTagID().equals("RT")) {
                    return recommendType;
                }
                else if (activities.get(position - chatRoomIds.size() - 1).getTagID().equals("PV")) {
                    return eventType;
                }
                else if (activities.get(position - chatRoomIds.size() - 1) .getTagID().equals("GF")) {
                    return footerType;
                }
                else {
                    return activityType;
                }
            }
        }
        // Unknown display modes also end here, and onCreateViewHolder turns 0 into an
        // EmptyViewHolder.
        return 0;
    }

    @Override
    public int getItemCount() {
        if (displayMode == 2) {
            return activities != null ? activities.size() : 0;
        }
        else if (displayMode == 1) {
            // Mode 1 adds one for the header row, so an empty feed still shows the header. For
            // example, 2 rooms and 3 activities give 6 rows.
            return (chatRoomIds != null ? chatRoomIds.size() : 0)
                    + (activities != null ? activities.size() : 0) + 1;
        }
        return 0;
    }

    /**
     * A null user keeps the current room list. Otherwise the IDs are read again from the chat
     * manager singleton and every row is redrawn. In mode 1 this moves each activity by the change
     * in room count.
     */
    public void updateChatRooms(User currentUser) {
        if (currentUser == null) {
            return;
        }
        chatRoomIds = ChatRoom.ChatManager.getInstance().getRoomIds();
        notifyDataSetChanged();
    }

    /**
     * Card for an activity tagged "RT". bind reads its GroupRecommendRead payload, comment and
     * delete taps go to the enclosing adapter's listener, and like taps go through MeetingRequest.
     */
    public class RecommendReadViewHolder extends BaseViewHolder {
        SimpleDraweeView coverImage;
        TextView taskTitleView;
        TextView joinView;
        TextView overView;
        TextView bookNameView;
        TextView taskTimeView;
        TextView contentTagView;
        ImageView inProcessIcon;
        ImageView forwardIcon;
        TextView timeView;
        TextView groupNameView;

        TextView deleteView;
        ProgressBar overProgress;
        ProgressBar joinProgress;
        //点赞、转发、评论
        LinearLayout praiseLayout;
        ImageView praiseIcon;
        TextView praiseCountView;

        LinearLayout commentLayout;
        TextView commentCountView;
        Network.Cancelable pendingRequest;

        /**
         * Inflates item_group_recommend_read and looks up each child view once, so every later
         * bind of a recycled holder reuses the same references.
         */
        public RecommendReadViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_group_recommend_read, parent, false));
            coverImage =(SimpleDraweeView)itemView.findViewById(R.id.left_iv);
            groupNameView=(TextView)itemView.findViewById(R.id.tv_group_name);
            taskTitleView=(TextView)itemView.findViewById(R.id.tv_task_title);
            taskTimeView=(TextView)itemView.findViewById(R.id.tv_task_time);
            inProcessIcon=(ImageView)itemView.findViewById(R.id.iv_in_pros);
            forwardIcon=(ImageView)itemView.findViewById(R.id.iv_online_group_forward);
            contentTagView=(TextView)itemView.findViewById(R.id.tv_content_tag);
            bookNameView=(TextView)itemView.findViewById(R.id.book_name);
            joinView=(TextView)itemView.findViewById(R.id.tv_join);
            overView=(TextView)itemView.findViewById(R.id.tv_over);
            timeView=(TextView)itemView.findViewById(R.id.item_time);
            joinProgress=(ProgressBar) itemView.findViewById(R.id.join_progress);
            overProgress=(ProgressBar)itemView.findViewById(R.id.over_progress);
            deleteView = (TextView) itemView.findViewById(R.id.delete_item);
            praiseLayout=(LinearLayout)itemView.findViewById(R.id.ll_praise);
            commentLayout=(LinearLayout)itemView.findViewById(R.id.ll_comment);
            praiseIcon=(ImageView)itemView.findViewById(R.id.iv_praise);
            praiseCountView=(TextView)itemView.findViewById(R.id.tv_praise);
            commentCountView=(TextView)itemView.findViewById(R.id.tv_comment);

        }

        /**
         * Returns without touching the views when the activity is null or its payload is not a
         * GroupRecommendRead. In that case the views keep whatever they showed before.
         */
        public void bind(final GroupActivity activity) {
            if(activity==null){
                return;
            }
            if(!(activity.getObject() instanceof GroupRecommendRead)){
                return;
            }
            final GroupRecommendRead groupRecommendRead=(GroupRecommendRead) activity.getObject();

            if (groupRecommendRead != null){
                Log.d("","success");
                // Each text field is set to an empty string when its source is empty, so a
                // recycled row does not keep the previous card's text.
                if (!TextUtils.isEmpty(groupRecommendRead.getGroupName())) {
                    groupNameView.setText(groupRecommendRead.getGroupName());
                } else {
                    groupNameView.setText("");
                }
                if (!TextUtils.isEmpty(activity.getTimeStr())) {
                    timeView.setText(activity.getTimeStr());
                } else {
                    timeView.setText("");
                }
                // The cover comes from the first book. When there are no books, or the first
                // book's cover is empty, an empty string is passed to the loader instead.
                if (!groupRecommendRead.getBooks().isEmpty() && !TextUtils.isEmpty(groupRecommendRead.getBooks().get(0).getCoverImage())){
                    ui.widget.FrescoImageLoader.loadImage(groupRecommendRead.getBooks().get(0).getCoverImage(),coverImage);
                }
                else{
                    ui.widget.FrescoImageLoader.loadImage("",coverImage);
                }
                if(!TextUtils.isEmpty(groupRecommendRead.getName())){
                    taskTitleView.setText(groupRecommendRead.getName());
                }else {
                    taskTitleView.setText("");
                }
                forwardIcon.setVisibility(activity.isForwarded() ? View.VISIBLE : View.GONE);
                inProcessIcon.setImageResource(groupRecommendRead.isInprocess()? R.drawable.icon_online_group_recommend_read_on : R.drawable.icon_online_group_recommend_read_off);
                // Rates are cast to int, so 67.9 becomes 67. ProgressBar clamps the value to its
                // own range, and the labels below read it back from the bar, so label and bar
                // always agree.
                joinProgress.setProgress((int)groupRecommendRead.getJoinRate());
                overProgress.setProgress((int)groupRecommendRead.getFinishRate());
                SpanTextUtils.setThreePartText("参与度","%",joinProgress.getProgress()+"",10,10,10, R.color.txt_black,R.color.recommend_read_red,R.color.txt_black,joinView,itemView.getContext(),false);
                SpanTextUtils.setThreePartText("完成度","%",overProgress.getProgress()+"",10,10,10, R.color.txt_black,R.color.recommend_read_red,R.color.txt_black,overView,itemView.getContext(),false);
                if(!groupRecommendRead.getBooks().isEmpty()){
                    bookNameView.setText(groupRecommendRead.getBooks().get(0).getName());
                }else {
                    bookNameView.setText("");
                }
                // Both times must be longer than 10 characters. The first 10 characters of each
                // are then joined with "-"; in every other case the field is cleared.
                if(!TextUtils.isEmpty(groupRecommendRead.getStartTime())&&!TextUtils.isEmpty(groupRecommendRead.getEndTime())){
                    if ((groupRecommendRead.getStartTime().length() > 10) && (groupRecommendRead.getEndTime().length() > 10)) {
                        taskTimeView.setText(groupRecommendRead.getStartTime().substring(0, 10) + "-" + groupRecommendRead.getEndTime().substring(0, 10));
                    } else {
                        taskTimeView.setText("");
                    }
                }else{
                    taskTimeView.setText("");
                }
                contentTagView.setText(getString(R.string.main_menu_recommend_read));
                User mUser = UserManager.getInstance().getUser();
                // Delete rights come from the user being chief, or from the group power map
                // containing the key "RT". Ownership additionally requires the user's group to
                // equal the card's group ID.
                boolean canDelete = (mUser != null && mUser.isChief())
                        || (GroupPowerModel.getInstance().getMap() != null && GroupPowerModel.getInstance().getMap().containsKey("RT"));
                boolean isCreator = mUser != null && groupRecommendRead != null && mUser.getGroup().equals(groupRecommendRead.getGroupID());
                // The delete button appears only when the user has both rights and ownership, and
                // even then not for a card that is forwarded but not recommended.
                if (!canDelete || !isCreator) {
                    deleteView.setVisibility(View.GONE);//不显示删除按钮
                } else {
                    if ((activity.isForwarded()) && !activity.isRecommended()) {
                        deleteView.setVisibility(View.GONE);
                    }//不是转发，显示删除按钮
                    else {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                }
                // The same forwarded-but-not-recommended rule hides the like and comment controls.
                // INVISIBLE is used so the row keeps its height.
                if ((activity.isForwarded()) && !activity.isRecommended()) {
                    praiseLayout.setVisibility(View.INVISIBLE);
                    commentLayout.setVisibility(View.INVISIBLE);
                }//不是转发，显示评论点赞按钮
                else {
                    praiseLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                }
                // Re-enabled on every bind, because a recycled holder may still have the icon
                // disabled from a like request made for an earlier card.
                praiseIcon.setEnabled(true);
                praiseIcon.setSelected(activity.getInterAct() != null && activity.getInterAct().isThumbed());
                if (activity != null && activity.getInterAct() != null) {
                    praiseCountView.setText(activity.getInterAct().getThumb() + "");
                    commentCountView.setText(activity.getInterAct().getComment() + "");
                } else {
                    praiseCountView.setText("");
                    commentCountView.setText("");
                }
                // Tapping the comment area hands the activity to the adapter's listener, if one is
                // set.
                commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GroupActivityAdapter.this.listener!=null){
                            GroupActivityAdapter.this.listener.onActivitySelected(activity);
                        }
                    }
                });
                // A tap flips the like state on screen first and then sends the request. Taps are
                // ignored while the icon is disabled, that is until a reply arrives, and cards
                // without interaction data ignore taps entirely.
                praiseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null && activity.getInterAct() != null && praiseIcon.isEnabled()) {
                            if (activity.getInterAct().isThumbed()) {
                                updateThumbState(false, activity);
                                sendThumbRequest(false, activity);
                            } else {
                                updateThumbState(true,activity);
                                sendThumbRequest(true, activity);
                            }
                        }
                    }
                });
                // Deletion is left to the listener; the adapter does not remove the row itself.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            if (listener != null) {
                                listener.onActivityDelete(activity);
                            }
                    }
                });
            }
        }

        /**
         * likeActivity is called before the icon is disabled, and each reply enables it again. On
         * accept, thumbed is applied again, which changes nothing because updateThumbState ignores
         * a state that already matches. On reject, !thumbed rolls the tap back. For example, 4
         * likes become 5 on the tap and return to 4 on rejection.
         */
        private void sendThumbRequest(final boolean thumbed, final GroupActivity activity) {
            User mUser = UserManager.getInstance().getUser();
            final MeetingRequest request = new MeetingRequest();
            request.likeActivity(activity, mUser, pendingRequest, new StringActionListener() {
                @Override
                public void onAccept(String data) {
                    updateThumbState(thumbed, activity);
                    praiseIcon.setEnabled(true);
                }

                @Override
                public void onReject(String data) {
                    updateThumbState(!thumbed,activity);
                    praiseIcon.setEnabled(true);
                }
            });
            praiseIcon.setEnabled(false);
        }

        /**
         * Changes the count only when the requested state differs from the current one, so
         * repeating the current state does nothing. Unliking never takes the count below 0; for
         * example, a liked card with 1 like and thumbed false shows 0 and becomes unselected.
         */
        private void updateThumbState(boolean thumbed, GroupActivity activity) {
            if (activity == null) {
                return;
            }
            if(activity.getInterAct()==null){
                return;
            }
            if (activity.getInterAct().isThumbed()) {
                if(!thumbed) {
                    praiseIcon.setSelected(false);
                    if (activity.getInterAct().getThumb() > 0) {
                        activity.getInterAct().setThumb(activity.getInterAct().getThumb() - 1);
                    }
                    activity.getInterAct().setThumbed(false);
                    praiseCountView.setText(activity.getInterAct().getThumb() + "");
                }

            } else {
                if(thumbed) {
                    praiseIcon.setSelected(true);
                    activity.getInterAct().setThumb(activity.getInterAct().getThumb() + 1);
                    activity.getInterAct().setThumbed(true);
                    praiseCountView.setText( activity.getInterAct().getThumb() + "");
                }
            }
        }

    }

}
