/*
 * Shows a scanned book on the shelf, with its title, cover, saved reading progress and the days
 * left before it expires. bind() reads the progress from a BookLock keyed by the book id and
 * writes it back onto the book before showing it. bind() then calls computeRemainingDays(), which
 * works the days out from the book file's last-modified time plus a 15-day allowance and stores
 * the result in remainingDays. isExpired() reads that stored value, so it only reflects the last
 * bind().
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.reading.progress.BookLock;
import com.ixletia.db.sqlitehelper.MyScanBook;
import com.ixletia.ui.listener.SelectListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import ui.widget.FrescoImageLoader;
import utils.AppDirectories;

public class ScanBookViewHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView progressView;
    private TextView overTimeView;
    private SimpleDraweeView coverView;
    SelectListener listener;
    MyScanBook book;
    /**
     * Last result of computeRemainingDays(); it starts at 0, so isExpired() returns true before
     * the first bind().
     */
    private int remainingDays = 0;


    public ScanBookViewHolder(ViewGroup parent, SelectListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scanbook, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        progressView = (TextView) itemView.findViewById(R.id.tv_progress);
        overTimeView = (TextView) itemView.findViewById(R.id.tv_overTime);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.draweeview_image);
        this.listener = selectListener;
    }

    /**
     * The book must not be null. The progress label appears only when the stored progress is above
     * 0, and the expiry label is refreshed on every bind.
     */
    public void bind(MyScanBook book) {
        this.book = book;
        titleView.setText(book.getName());
        FrescoImageLoader.loadImage(book.getImage(), coverView);
        // Overwrites the book's own progress with the value kept on the device for this id, so the
        // label shows local progress.
        book.setProgress((int) new BookLock(book.getId()).getProgress()); //读取本地阅读进度
        if (book.getProgress() != null && book.getProgress() > 0) {
            progressView.setText(formatString(R.string.main_shelf_format_progress, book.getProgress(), "%"));
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
        overTimeView.setText(String.format("剩余有效期%d天", computeRemainingDays()));

    }

    /**
     * Example: a file last modified 3 days ago gives a difference of about -3 × 86,400,000 ms,
     * which is -3 days, and adding 15 leaves 12. A book with no id gives 0 at once. A missing path
     * or missing file skips the file step and gives 15. Any total at or below 0 is clamped to 0.
     */
    int computeRemainingDays() {
        remainingDays = 0;
        if (book == null || TextUtils.isEmpty(book.getId()))
            return remainingDays;
        String file = AppDirectories.getInstance().getScanBookFile(book);
        if (file != null) {
            File _file = new File(file);
            if (_file.exists()) {
                long fileOverTime = _file.lastModified() - System.currentTimeMillis();
                float day = fileOverTime;
                // The cast binds before the division, so the milliseconds become an int and
                // integer division then truncates toward zero.
                remainingDays = (int) day / (1000 * 60 * 60 * 24);
            }
        }
        remainingDays += 15;//每本书有15天的构造过期时间
        if (remainingDays <= 0) {
            remainingDays = 0;
        }
        return remainingDays;
    }

    public boolean isExpired() {
         // True when the last computation gave 0 days, including the cases where it was clamped to
         // 0.
         return remainingDays <= 0;
    }

}
