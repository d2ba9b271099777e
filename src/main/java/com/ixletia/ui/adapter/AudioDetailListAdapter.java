/*
 * Lists the audio entries of a column with a swipe menu. Each row shows a numbered title, a
 * formatted duration, the size in megabytes, a date, the listen progress and a control that plays
 * an entry or starts, resumes or tracks its download. Binding reads the entry from the adapter
 * list and, for entries with a download id, asks FileDownloader for the live status using a file
 * path built from the entry and the keyword. Row taps go to OnItemClickListener, and taps on the
 * icon or progress ring go to OnDownloadActionListener, which gets the row's views so it can drive
 * them during a download.
 */
package com.ixletia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.AudioColumnDetailListBean;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import utils.AppDirectories;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ui.widget.ProcessView;

public class AudioDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the adapter position of a tapped row after its swipe menu has been closed.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * onDownload receives the row's progress ring and icon so the caller can update them while a
     * download runs. onPlay is called instead once the entry is marked downloaded.
     */
    public interface OnDownloadActionListener {
        void onDownload(AudioColumnDetailListBean.Navigation navigation, int position, ProcessView process, ImageView down);

        void onPlay(AudioColumnDetailListBean.Navigation navigation);
    }


    private List<AudioColumnDetailListBean.Navigation> data = new ArrayList<AudioColumnDetailListBean.Navigation>();
    private List<AudioColumnDetailListBean.Navigation> displayList = new ArrayList<AudioColumnDetailListBean.Navigation>();

    /**
     * Passed to AppDirectories when resolving an entry's audio file path, and setColumnId is its
     * only setter.
     */
    private String keyword = "";

    public String getKeyword() {
        return keyword;
    }

    public void setColumnId(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Both fields end up pointing at the same list, so binding from data and reading clicks from
     * displayList see the same entries.
     */
    public void setData(List<AudioColumnDetailListBean.Navigation> data) {
        this.data = data;
        this.displayList = data;
        notifyDataSetChanged();
    }

    public List<AudioColumnDetailListBean.Navigation> getDisplayList() {
        return displayList;
    }

    @Override
    public long getItemId(int position) {
        // The entry's rank serves as its id, and the RecyclerView uses it only when stable ids are
        // enabled.
        return displayList.get(position).getRank();
    }

    private Context context;
    private OnItemClickListener itemClickListener;
    private OnDownloadActionListener downloadListener;

    public AudioDetailListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new AudioDetailViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder builds no other type, so every row passes this check.
        if (!(holder instanceof EmptyViewHolder) && holder instanceof AudioDetailViewHolder) {
            final AudioDetailViewHolder viewHolder = (AudioDetailViewHolder) holder;
            viewHolder.bind(data.get(position), position);

            // Tapping the row body closes an open swipe menu first, then reports the position.
            viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.swipeLayout.resetStatus();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            // The icon and the progress ring share one rule: a downloaded entry is played, and
            // anything else is handed to onDownload, whether it is new, paused or running.
            viewHolder.downIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadListener != null) {
                        viewHolder.swipeLayout.resetStatus();
                        if (displayList.get(position).isDownLoad()) {
                            downloadListener.onPlay(displayList.get(position));
                        } else {
                            downloadListener.onDownload(displayList.get(position), position, viewHolder.progressView, viewHolder.downIcon);
                        }
                    }
                }
            });

            // Same handling as the icon, so tapping the ring of a running download also goes to
            // onDownload.
            viewHolder.progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadListener != null) {
                        viewHolder.swipeLayout.resetStatus();
                        if (displayList.get(position).isDownLoad()) {
                            downloadListener.onPlay(displayList.get(position));
                        } else {
                            downloadListener.onDownload(displayList.get(position), position, viewHolder.progressView, viewHolder.downIcon);
                        }
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return displayList == null ? 0 : displayList.size();
    }

    /**
     * Listened entries get plain red 14sp text, and unlistened ones get a gray 10sp label on the
     * shape background. A progress of 35, for example, shows 已收听35% in red.
     */
    private void bindTextStyle(TextView textView, String text, boolean isListened) {
        if (isListened) {
            textView.setBackground(null);
            textView.setTextColor(context.getResources().getColor(R.color.red_bg));
            textView.setTextSize(14);
        } else {
            textView.setBackground(context.getResources().getDrawable(R.drawable.shape_audio_column_unlisten));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.txt_gray));
            textView.setTextSize(10);
        }
        textView.setText(text);
    }

    /**
     * Splits a number of seconds into parts. 90061 gives "1天1小时1分1秒". 125 gives "02:05", and
     * 3725 (1 h 2 min 5 s) gives "01:02:05".
     */
    public static String formatDuration(long time) {
        long day = time / 86400;
        long dayRemainder = time % 86400;
        long hour = dayRemainder / 3600;
        long hourRemainder = dayRemainder % 3600;
        long minute = hourRemainder / 60;
        long second = hourRemainder % 60;
        // From one day up the parts are written without padding, so 86400 gives 1天0小时0分0秒.
        if (day > 0) {
            return day + "天" + hour + "小时" + minute + "分" + second + "秒";
        }
        String strHour = String.valueOf(hour);
        String strMinute = String.valueOf(minute);
        String strSecond = String.valueOf(second);
        // The hour is padded here, while minute and second are padded inline below, so 3600 gives
        // 01:00:00 and 59 gives 00:59.
        if (hour < 10) {
            strHour = "0" + strHour;
        }
        // below one hour only minutes and seconds are shown
        return (hour > 0 ? strHour + ":" : "") + (minute < 10 ? "0" + minute : strMinute) + ":" + (second < 10 ? "0" + second : strSecond);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnDownloadActionListener(OnDownloadActionListener listener) {
        this.downloadListener = listener;
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        protected EmptyViewHolder() {
            super(null);
        }
    }

    public class AudioDetailViewHolder extends RecyclerView.ViewHolder {

        /**
         * These lookups are field initializers, which run after super has set itemView. The views
         * therefore exist before the constructor body colors the ring.
         */
        EasySwipeMenuLayout swipeLayout = (EasySwipeMenuLayout) itemView.findViewById(R.id.easySwipeMenuLayout);
        LinearLayout rightLayout = (LinearLayout) itemView.findViewById(R.id.right);
        TextView titleView = (TextView) itemView.findViewById(R.id.title);
        TextView typeView = (TextView) itemView.findViewById(R.id.type);
        TextView timeView = (TextView) itemView.findViewById(R.id.time);
        TextView sizeView = (TextView) itemView.findViewById(R.id.size);
        ImageView downIcon = (ImageView) itemView.findViewById(R.id.down);
        TextView dateView = (TextView) itemView.findViewById(R.id.date);
        TextView lineView = (TextView) itemView.findViewById(R.id.audio_detail_line);

        ProcessView progressView = (ProcessView) itemView.findViewById(R.id.view_progress);
        /**
         * Holds the bean last shown on the ring, compared by reference to tell a rebind to another
         * entry from a refresh of the same one.
         */
        private AudioColumnDetailListBean.Navigation progressNavigation;


        public AudioDetailViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_detail_list, parent, false));
            progressView.setRoundColor(Color.GRAY);
            progressView.setRoundBgColor(Color.TRANSPARENT);
        }

        public void bind(AudioColumnDetailListBean.Navigation navigation, int position) {

            lineView.setVisibility(position == displayList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            // Numbers are one-based, so position 0 with the name Intro shows 1.Intro.
            titleView.setText(position + 1 + "." + navigation.getName());
            // The time holds seconds as text, and the literal string null is treated as missing. A
            // value that fails to parse is logged and leaves the previous text in place.
            if (!TextUtils.isEmpty(navigation.getTime()) && !navigation.getTime().equals("null")) {

                try {
                    timeView.setText(formatDuration(Long.valueOf(navigation.getTime())));
                } catch (Exception e) {
                    Log.d("AudioListDetailAdapter", "NumberFormatException");
                }

            }
            // Converts bytes to megabytes, rounded half up to one decimal: 1572864 bytes gives
            // 1.5M, and 1310720 bytes (exactly 1.25 MB) gives 1.3M.
            double size = navigation.getSize() / 1024.0F / 1024.0F;
            BigDecimal bigDecimal = new BigDecimal(size);
            size = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            sizeView.setText(size + "M");
            dateView.setText(navigation.getDate());
            // Left swipe, which reveals the menu, is allowed only for downloaded entries.
            swipeLayout.setCanLeftSwipe(navigation.isDownLoad());
            if (navigation.isDownLoad()) {
                downIcon.setVisibility(View.VISIBLE);
                downIcon.setImageResource(R.drawable.icon_audio_column_play_bt);
                progressView.setVisibility(View.GONE);
            } else {
                // A download id of -1 means no download has been started, so the plain download
                // icon is shown without asking FileDownloader.
                if (navigation.getDownLoadId() == -1) {
                    progressView.setVisibility(View.GONE);
                    downIcon.setVisibility(View.VISIBLE);
                    downIcon.setImageResource(R.drawable.icon_audio_column_down_bt);
                } else {
                    // The status is looked up by the download id together with the file path
                    // derived from the entry and the keyword.
                    final int status = FileDownloader.getImpl().getStatus(navigation.getDownLoadId(), AppDirectories.getInstance().getAudioFilePath(navigation, getKeyword()));
                    if (status == FileDownloadStatus.paused) {
                        downIcon.setImageResource(R.drawable.icon_audio_column_paused_bt);
                        progressView.setVisibility(View.GONE);
                        downIcon.setVisibility(View.VISIBLE);
                    } else {
                        // Any status other than paused shows the ring instead of the icon.
                        progressView.setVisibility(View.VISIBLE);
                        downIcon.setVisibility(View.INVISIBLE);
                        // For the same item the ring only moves forward. A lower value from the bean
                        // never rolls it back.
                        if (progressNavigation != navigation || progressView.getProgress() < navigation.getDownProgress()) {
                            progressView.setProgress(navigation.getDownProgress());
                        }
                        progressNavigation = navigation;
                    }
                }
                Log.d("DownProgress:", navigation.getDownProgress() + "");
            }
            // Any listen progress above zero counts as listened, and zero or less shows 未收听.
            if (navigation.getListenProgress() > 0) {
                bindTextStyle(typeView, "已收听" + navigation.getListenProgress() + "%", true);
            } else {
                bindTextStyle(typeView, "未收听", false);
            }

        }
    }
}
