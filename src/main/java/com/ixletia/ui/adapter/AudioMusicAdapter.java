/*
 * Feeds AudioMusic items to a RecyclerView, one AudioMusicViewHolder per row. The mode from
 * setMode and the listener are handed to each holder when it is created, while the list is read at
 * bind time, so set the mode and the listener before the first layout.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.AudioMusic;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.AudioMusicViewHolder;

import java.util.ArrayList;

public class AudioMusicAdapter extends RecyclerView.Adapter {

    ArrayList<AudioMusic> musics;
    int viewType;
    SelectListener listener;

    public void setMusics(ArrayList<AudioMusic> musics) {
        this.musics = musics;
    }

    public void setMode(int viewType) {
        this.viewType = viewType;
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AudioMusicViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return musics == null ? 0 : musics.size();
    }

    public AudioMusicViewHolder createHolder(ViewGroup parent, int viewType) {
        // Uses the mode field instead of the viewType argument; since getItemViewType is not
        // overridden, that argument is always 0 here.
        return new AudioMusicViewHolder(parent, this.viewType, this.listener);
    }

    public void bindHolder(AudioMusicViewHolder holder, int position) {
        holder.bind(musics.get(position));
    }
}
