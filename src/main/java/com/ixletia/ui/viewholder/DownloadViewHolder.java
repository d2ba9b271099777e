package com.ixletia.ui.viewholder;

import greendao.robot.BookShelf;

/**
 * What a running download task carries as its tag: the row that shows the download and the shelf
 * entry stored once the file is written. The task id is read from the row, so a row rebound to
 * another task no longer matches the old one.
 */
public class DownloadViewHolder {
    public ActionViewHolder downloadView;
    public BookShelf bookShelf;

    public DownloadViewHolder(ActionViewHolder downloadView, BookShelf bookShelf) {
        this.downloadView = downloadView;
        this.bookShelf = bookShelf;
    }

    public int getTaskId() {
        return downloadView.itemType;
    }
}
