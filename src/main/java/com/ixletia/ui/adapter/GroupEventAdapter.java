/*
 * Lists GroupEvent items and picks a layout per event from its image count: more than two images
 * use the multi-image holder, anything else the two-image holder. The editable flag and the
 * listener are handed to each holder when it is created, so setListener must run before rows
 * appear. getEvents creates an empty list on demand, so callers can append to the returned list
 * directly.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.GroupEvent;
import com.ixletia.ui.viewholder.GroupEventViewHolder;
import com.ixletia.ui.viewholder.GroupImagesViewHolder;
import com.ixletia.ui.viewholder.GroupTwoImagesViewHolder;

import java.util.ArrayList;

public class GroupEventAdapter extends RecyclerView.Adapter {
    boolean editable;
    /**
     * Passed to every holder this adapter creates, and StringListAdapter passes the same interface
     * to its image holders. onImageClick carries a position together with the whole URL list.
     */
    public interface GroupEventListener{
        void onEventClick(GroupEvent event);
        void onCommentClick(GroupEvent event);
        void onLikeChanged(GroupEvent event,boolean isLike);
        void onDeleteClick(GroupEvent event);
        void onImageClick(int position, ArrayList<String> urls);
    }
    GroupEventListener listener;

    private final int typeSingleImage=0;
    private final int typeMultiImage=1;
    ArrayList<GroupEvent> events;

    public GroupEventAdapter(boolean isEditable){
        this.editable=isEditable;
    }

    public void setListener(GroupEventListener listener) {
        this.listener = listener;
    }

    public ArrayList<GroupEvent> getEvents() {
        if(events==null){
            events=new ArrayList<>();
        }
        return events;
    }

    public void setEvents(ArrayList<GroupEvent> events) {
        this.events = events;
    }

    public void addEvents(ArrayList<GroupEvent> events) {
        if (this.events == null) {
            this.events = new ArrayList<>();
        }
        if (events != null && !events.isEmpty()) {
            this.events.addAll(events);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An event with three or more images is multi-image, so 2 images give typeSingleImage and
        // 3 give typeMultiImage. A null event, a null image list or an out-of-range position falls
        // back to single.
        if((events!=null)&&(!events.isEmpty())&&(position<events.size())){
            GroupEvent event=events.get(position);
            if((event!=null)&&event.getImage()!=null&&(event.getImage().size()>2)){
                return typeMultiImage;
            }
            else{
                return typeSingleImage;
            }
        }
        return typeSingleImage;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GroupEventViewHolder) holder, position);
    }

    public GroupEventViewHolder createHolder(ViewGroup parent, int viewType) {
        if(viewType==typeMultiImage){
            return new GroupImagesViewHolder(R.layout.item_group_event_img_more,parent, listener,editable);
        }
        else{
            return new GroupTwoImagesViewHolder(R.layout.item_group_event_img_two,parent, listener,editable);
        }
    }

    /**
     * Reads events directly, so a list must already be set. With no list, getItemCount is 0 and
     * this is not reached through the RecyclerView.
     */
    public void bindHolder(GroupEventViewHolder viewHolder, int position) {
        if (position < events.size()) {
            viewHolder.bind(events.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return events==null?0:events.size();
    }
}
