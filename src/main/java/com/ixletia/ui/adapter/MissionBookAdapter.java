/*
 * Lists the books of one MissionRecord as BookMissionViewHolder rows, each built with the download
 * listener, download adapter and action handler given to the constructor. The presenter is taken
 * from the download adapter's host once at construction and exposed through getPresenter.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.BookObj;
import com.ixletia.bean.MissionRecord;
import com.ixletia.ui.viewholder.AbstractItemViewHolder;
import com.ixletia.ui.viewholder.BookMissionViewHolder;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.util.List;

public class MissionBookAdapter extends RecyclerView.Adapter {
    MissionRecord mission;
    List<BookObj> books;

    FileDownloadListener downloader;
    BaseDownloadAdapter provider;
    AbstractItemViewHolder bookActionListener;

    com.ixletia.ui.listener.BookListener presenter;

    public MissionBookAdapter(FileDownloadListener downloader, BaseDownloadAdapter provider, AbstractItemViewHolder bookActionListener) {
        this.downloader = downloader;
        this.provider = provider;
        this.bookActionListener = bookActionListener;

        // provider must be non-null here, since getHost is called on it immediately.
        presenter = provider.getHost();
    }

    public void setMission(MissionRecord mission) {
        this.mission = mission;
    }

    public void setBooks(List<BookObj> books) {
        // Neither setter notifies the adapter, so refresh it after setting the mission and books.
        this.books = books;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBook((BookMissionViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public com.ixletia.ui.listener.BookListener getPresenter() {
        return presenter;
    }

    public BookMissionViewHolder createHolder(ViewGroup parent, int viewType){
        // Every holder built here gets null as its last constructor argument.
        return new BookMissionViewHolder(parent,downloader,provider,bookActionListener,null);
    }

    public void bindBook(BookMissionViewHolder holder,int position){
        // the last item is flagged
        if(position<books.size()-1) {
            // With three books, positions 0 and 1 bind with false and position 2 with true; every
            // row receives the same mission.
            holder.bindBook(books.get(position), mission, false);
        }else if(position==books.size()-1){
            holder.bindBook(books.get(position), mission, true);
        }
    }

    @Override
    public int getItemCount() {

        if(books==null)return 0;

        return books.size();
    }
}
