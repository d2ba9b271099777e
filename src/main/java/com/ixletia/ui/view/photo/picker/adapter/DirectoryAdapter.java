/*
 * Builds the rows of a RecyclerView listing photo directories entirely in code, sized from one
 * 64dp unit. onCreateViewHolder lays out a square cover and a name text in a horizontal row, and
 * onBindViewHolder fills them from the PhotoDirectory at that position. Taps go to whichever
 * OnDirectorySelectListener is set when the tap happens.
 */
package com.ixletia.ui.view.photo.picker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.ixletia.ui.view.photo.picker.entity.OnDirectorySelectListener;
import com.ixletia.ui.view.photo.picker.entity.PhotoDirectory;

import java.io.File;
import java.util.List;

/**
 * One row per photo directory: its cover, then its name with the number of photos. A tap reports
 * the directory and its position.
 */
public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> {

    /**
     * Shared image loader; it loads each cover into its row's ImageView.
     */
    private final RequestManager requestManager;
    /**
     * The caller's list object is kept as is, so the caller must notify the adapter after changing
     * it.
     */
    private final List<PhotoDirectory> directories;
    private OnDirectorySelectListener listener;

    public DirectoryAdapter(RequestManager requestManager, List<PhotoDirectory> directories) {
        this.requestManager = requestManager;
        this.directories = directories;
    }

    /**
     * The listener is read at tap time, so setting it after rows are bound still takes effect;
     * null turns taps off.
     */
    public void setOnDirectorySelectListener(OnDirectorySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One 64dp unit in pixels; at density 2 it is 128 px, giving a 128 px cover, a 160 px row
        // (size + size / 4), 16 px side padding and a 32 px gap before the name.
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size + size / 4));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(size / 8, 0, size / 8, 0);
        ImageView cover = new ImageView(parent.getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(cover, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(parent.getContext());
        name.setPadding(size / 4, 0, 0, 0);
        name.setTextSize(16);
        row.addView(name);
        return new DirectoryViewHolder(row, cover, name);
    }

    @Override
    public void onBindViewHolder(final DirectoryViewHolder holder, int position) {
        final PhotoDirectory directory = directories.get(position);
        // Shows, for example, "Camera (12)" for a directory holding twelve photos.
        holder.nameView.setText(directory.getName() + " (" + directory.getPhotos().size() + ")");
        if (directory.getCoverPath() != null) {
            requestManager.load(new File(directory.getCoverPath())).centerCrop().into(holder.coverView);
        } else {
            // Clears the image so a recycled row does not keep the previous directory's cover when
            // this one has no photos.
            holder.coverView.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens rather than when the row was
                    // bound, so it follows later inserts and removals.
                    listener.onDirectorySelected(holder.getAdapterPosition(), directory);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return directories == null ? 0 : directories.size();
    }

    static class DirectoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView nameView;

        DirectoryViewHolder(View itemView, ImageView coverView, TextView nameView) {
            super(itemView);
            this.coverView = coverView;
            this.nameView = nameView;
        }
    }
}
