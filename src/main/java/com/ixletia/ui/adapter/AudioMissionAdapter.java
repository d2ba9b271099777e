/*
 * Lists a mission's audio entries in a RecyclerView, one BookMissionViewHolder per entry. The
 * download listener, player, item listener and task listener given to the constructor are handed
 * unchanged to every holder created. Each bind passes the holder its audio entry, the shared
 * mission and whether the row is the last one. setMission and setAudios only store references and
 * do not notify the view.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.ui.viewholder.AbstractItemViewHolder;
import com.ixletia.ui.viewholder.BookMissionViewHolder;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.util.List;

public class AudioMissionAdapter extends RecyclerView.Adapter {

    List<StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean> audios;
    StudyEventAudioMissionJsonBean.DataBean mission;
    AbstractItemViewHolder listener;
    FileDownloadListener downloadQueue;
    StudyEventAdapter.AudioTaskListener playerFactory;

    BaseDownloadAdapter player;

    BaseDownloadAdapter.OnDownloadTaskListener playerListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createAudioHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAudio((BookMissionViewHolder) holder, position);
    }

    public AudioMissionAdapter(FileDownloadListener downloadQueue, BaseDownloadAdapter player,
                               AbstractItemViewHolder listener, StudyEventAdapter.AudioTaskListener playerFactory){
        this.downloadQueue = downloadQueue;
        this.playerFactory = playerFactory;
        this.player = player;
        this.listener = listener;

        // The player's task listener is read once here, and getPlayerListener returns this cached
        // reference rather than asking the player again.
        playerListener = player.getTaskListener();
    }

    public void setMission(StudyEventAudioMissionJsonBean.DataBean mission){
        this.mission = mission;
    }

    public void setAudios(List<StudyEventAudioMissionJsonBean.DataBean.TaskBean.AudiosBean> audios){
        this.audios = audios;
    }

    public BaseDownloadAdapter.OnDownloadTaskListener getPlayerListener() {
        return playerListener;
    }

    public BookMissionViewHolder createAudioHolder(ViewGroup parent, int viewType){
        return new BookMissionViewHolder(parent, downloadQueue, player, listener, playerFactory);
    }

    /**
     * The third argument marks the last row: with 3 audios, positions 0 and 1 pass false and
     * position 2 passes true. A position at or past audios.size() binds nothing.
     */
    public void bindAudio(BookMissionViewHolder holder, int position){
        if(position < audios.size()-1) {
            holder.bindAudio(audios.get(position), mission, false);
        } else if (position == audios.size()-1){
            holder.bindAudio(audios.get(position), mission, true);
        }
    }

    @Override
    public int getItemCount() {
        // An unset list counts as zero rows, so no bind runs before setAudios supplies one.
        if(audios == null){
            return 0;
        }
        return audios.size();
    }
}
