/*
 * Shows the current book's bookmarks as a list inside a directory panel, or a prompt when there
 * are none. The constructor inflates the page once and wires item clicks. Each getView call reruns
 * initData, which queries the bookmarks from fbreader.Collection and installs a fresh
 * BookmarkAdapter. Tapping a row runs gotoBookmark, which closes the popup and moves the reader to
 * that bookmark.
 */
package org.geometerplus.android.fbreader.panel.directory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.abag.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class NotePage extends AbstractDirectoryPage {

    private ListView listView;
    private View view;
    private View view_null_prompt;
    private TextView tv_no_note;

    public NotePage(final FBReaderApp fbReader, Context context) {
        super(fbReader, context);
        view = LayoutInflater.from(mContext)
                .inflate(R.layout.bookmark_page, null);
        view_null_prompt = view.findViewById(R.id.prompt);
        listView = (ListView) view.findViewById(R.id.listView);
        tv_no_note = (TextView) view.findViewById(R.id.tv_no_note);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter,
                                    View view,
                                    int position,
                                    long id) {
                // The item is read back from the adapter rather than from a stored list, so a
                // click always matches the list that initData set last.
                gotoBookmark((Bookmark) adapter.getAdapter().getItem(position));
            }
        });
    }

    @Override
    public View getView() {
        // Reloading here means bookmarks added since the page was last shown appear each time it
        // is displayed again.
        initData();
        return view;
    }

    @Override
    public void initData() {
        final List<Bookmark> bookmarks =
                fbreader.Collection.bookmarks(new BookmarkQuery(fbreader.Model.Book, -1));
        // Null and empty results are handled the same way: the list is hidden and the prompt says
        // this book has no notes yet.
        if (bookmarks == null || bookmarks.size() == 0) {
            view_null_prompt.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tv_no_note.setText("本书暂时没有笔记信息");
        } else {
            view_null_prompt.setVisibility(View.GONE);
            listView.setAdapter(new BookmarkAdapter(bookmarks));
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls the bookmark's open hook first, then closes the panel, and only then asks the reader
     * to move to the bookmark's position.
     */
    private void gotoBookmark(Bookmark bookmark) {
        bookmark.onOpen();
        hidePopup();
        fbreader.gotoBookmark(bookmark, false);
    }

    class BookmarkAdapter extends BaseAdapter {
        private List<Bookmark> list;
        /**
         * One formatter per adapter; the pattern prints year/month/day plus hour and minute on a
         * 24-hour clock, in the device's default time zone.
         */
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        BookmarkAdapter(List<Bookmark> bookmarks) {
            list = bookmarks;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not stay stable if the list contents change.
            return position;
        }

        @Override
        public Bookmark getItem(int position) {
            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.booknote_page_item, null);
                holder.book_content = (TextView) convertView
                        .findViewById(R.id.book_content);
                holder.book_title = (TextView) convertView
                        .findViewById(R.id.book_title);
                holder.note_content = (TextView) convertView
                        .findViewById(R.id.note_content);
                holder.note_title = (TextView) convertView
                        .findViewById(R.id.note_title);
                holder.percentTv =
                        (TextView) convertView.findViewById(R.id.percentage);
                holder.timeTv = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Bookmark bookmark = list.get(position);
            holder.book_content.setText(bookmark.getText());
            // Both branches set the text because a recycled row would otherwise still show the
            // previous bookmark's note; a null or empty original text shows the placeholder
            // meaning none.
            if(!TextUtils.isEmpty(bookmark.getOriginalText())){
                holder.note_content.setText(bookmark.getOriginalText());
            }else{
                holder.note_content.setText("无");
            }
            holder.timeTv.setText(dateFormat.format(new Date(
                    bookmark.getTimestamp(Bookmark.DateType.Creation))));
            holder.percentTv.setText(bookmark.getTocTree());
            return convertView;
        }

        /**
         * Formats a position as a percentage with at most two fraction digits: 3 of 8 gives
         * 3.0*100/8 = 37.5 and returns "37.5%", and 2 of 3 returns "66.67%". A total of 0 returns
         * an empty string instead of dividing. The number style follows the default locale.
         */
        private String getPercentage(int currentPosition, int totalPostion) {
            if (totalPostion == 0) {
                return "";
            }
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(2);
            String percentage = numberFormat.format((double) currentPosition * 100 / totalPostion);
            return percentage + "%";
        }

        /**
         * Holds the row's child views, found once at inflation, so rebinding a row only sets text.
         */
        class ViewHolder {
            TextView book_content;
            TextView book_title;
            TextView note_content;
            TextView note_title;
            TextView percentTv;
            TextView timeTv;
        }
    }
}
