/*
 * Displays a grid of photo paths and, while editable and under nine photos, one trailing add cell.
 * View type 101 marks a photo cell and 100 the add cell; getItemCount and getItemViewType agree on
 * where the add cell sits, and bindPhoto fills each cell by its type. Photos load through the
 * Glide RequestManager passed to the constructor, and the Glide request on a recycled cell is
 * cleared. Deleting removes the entry from the stored list in place, and that same list object is
 * what the listener callbacks receive.
 */
package com.ixletia.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.ui.view.photo.picker.ImageUriHelper;
import com.ixletia.ui.view.photo.picker.PermissionUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerAdapter extends RecyclerView.Adapter {

    /**
     * Defaults to true; it controls both the trailing add cell and the visibility of the delete
     * icons.
     */
    boolean editable = true;
    ArrayList<String> photos;
    private PhotoActionListener listener;

    private com.bumptech.glide.RequestManager glideManager;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // releasePhoto clears the Glide request and then calls the superclass method.
        releasePhoto((PhotoViewHolder) holder);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder{

        private ImageView photoView;
        private ImageView deleteView;

        public PhotoViewHolder(ViewGroup parent){
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_edit_photo, parent, false));
            photoView = itemView.findViewById(R.id.iv_photo);
            deleteView = itemView.findViewById(R.id.iv_del);
        }

    }

    public interface PhotoActionListener{

        void onPhotoClick(View v, int position, ArrayList<String> photos);

        void onAddClick(ArrayList<String> photos);
    }

    public PhotoPickerAdapter(com.bumptech.glide.RequestManager glideManager) {
        this.glideManager = glideManager;
    }

    public void setEditable(boolean editable){
        this.editable = editable;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    public void setListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(parent);
    }

    public void bindPhoto(final PhotoViewHolder holder, final int position) {
        // 101 is the photo-cell type from getItemViewType; every other type is drawn as the add
        // cell.
        if(getItemViewType(position) == 101) {
            // Storage permission is checked on every bind. Without it the Glide load is skipped,
            // but the click and delete handlers are still set.
            boolean isPermitted = PermissionUtils.hasStoragePermission(holder.photoView.getContext());
            String path = photos.get(position);
            Uri uri;
            // A path starting with "http" is parsed as a remote URI; any other path is treated as
            // a local file and turned into a Uri through ImageUriHelper.
            if(path.startsWith("http")){
                uri = Uri.parse(path);
            } else {
                uri = ImageUriHelper.getUriForFile(BaseApplication.getInstance(), new File(path));
            }
            if(isPermitted) {
                // The image is center-cropped into a square whose sides are the x234 dimension in
                // pixels. A half-size thumbnail loads first, the default drawable shows while
                // loading, and the broken drawable shows on error.
                glideManager.load(uri).centerCrop().dontAnimate().thumbnail(0.5f).override(holder.photoView.getResources().getDimensionPixelSize(R.dimen.x234),
                        holder.photoView.getResources().getDimensionPixelSize(R.dimen.x234)).placeholder(R.drawable.ic_photo_default).error(R.drawable.ic_photo_broken).into(holder.photoView);
            }
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onPhotoClick(v, position, photos);
                    }
                }
            });

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The removed entry is the one at the position captured at bind time, and
                    // redrawing every cell recomputes positions and whether the add cell appears.
                    if(photos != null) {
                        photos.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });

            holder.deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
        } else{
            // The add cell shows a fixed drawable, hides the delete icon and turns off long
            // clicks.
            holder.photoView.setImageResource(R.drawable.ic_photo_add);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onAddClick(photos);
                    }
                }
            });

            holder.deleteView.setVisibility(View.GONE);
            holder.photoView.setLongClickable(false);
        }
    }


    /**
     * Examples: null photos gives 1 (only the add cell) while editable, else 0. Editable with 4 photos gives 5. Nine or
     * more photos, or not editable, gives exactly photos.size().
     */
    @Override
    public int getItemCount() {
        if(photos == null){
            return editable ? 1 : 0;
        } else {
            if(photos.size()>=9){
                return photos.size();
            } else {
                return editable ? photos.size()+1 : photos.size();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, editable with 4 photos gives type 101 for positions 0 to 3 and 100 for
        // position 4. With 9 or more photos every position is 101, which matches getItemCount
        // leaving out the add cell.
        if(editable) {
            if (photos == null) {
                return 100;
            } else {
                int size = photos.size();
                if (size >= 9) {
                    return 101;
                }
                if (position >= size) {
                    return 100;
                }
                return 101;
            }
        } else {
            return 101;
        }
    }

    public void releasePhoto(PhotoViewHolder holder){
        // Clearing cancels any pending load into this view, so a recycled cell does not receive a
        // late image meant for its previous photo.
        Glide.clear(holder.photoView);
        super.onViewRecycled(holder);
    }
}
