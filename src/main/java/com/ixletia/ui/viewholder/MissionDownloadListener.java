package com.ixletia.ui.viewholder;

import com.ixletia.bean.BookObj;
import com.ixletia.bean.MissionRecord;
import com.ixletia.db.helper.BookShelfOpenHelper;

/**
 * Download tag of a mission book row: the row shows the progress, and the book goes on the shelf
 * when its file is complete.
 */
public class MissionDownloadListener extends DownloadViewHolder {

    public MissionDownloadListener(BookMissionViewHolder holder, BookObj book, MissionRecord record) {
        super(holder, BookShelfOpenHelper.createBookShelf(book));
    }
}
