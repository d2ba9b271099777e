/*
 * A page listing the bookmarks of the open book, newest data loaded each time getView is called.
 * initData queries the collection, shows a prompt instead of the list when there are none, and
 * otherwise sets a BookmarkAdapter. Tapping a row passes that adapter's Bookmark to gotoBookmark,
 * which closes the popup and jumps to the bookmark.
 */
package org.geometerplus.android.fbreader.panel.directory;

import android.content.Context;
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

public class BookmarkPage extends AbstractDirectoryPage {

	private View view;
	private ListView listView;
	private View view_null_prompt;//空书签提示
	
	public BookmarkPage(FBReaderApp fbreader, Context context) {
		super(fbreader, context);
		// The layout is inflated once here; initData only changes visibility and the adapter.
		view = LayoutInflater.from(mContext).inflate(R.layout.bookmark_page, null);
		view_null_prompt = view.findViewById(R.id.prompt);
		
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoBookmark((Bookmark) parent.getAdapter().getItem(position));
			}

		});
	}

	@Override
	public View getView() {
		// Reloads the bookmarks before returning, so the list reflects bookmarks added since the
		// last display.
		initData();
		return view;
	}

	@Override
	public void initData() {
		List<Bookmark> bookmarks = fbreader.Collection.bookmarks(new BookmarkQuery(fbreader.Model.Book, false, -1));
		// A null or empty result hides the list and shows the empty prompt.
		if (bookmarks == null || bookmarks.size()==0) {
			view_null_prompt.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			view_null_prompt.setVisibility(View.GONE);
			listView.setAdapter(new BookmarkAdapter(bookmarks));
			listView.setVisibility(View.VISIBLE);
		}
		
	}
	
	class BookmarkAdapter extends  BaseAdapter {
		
		private List<Bookmark> list;
		
		class ViewHolder {
			TextView contentTv, timeTv, percentTv;
		}
		
		DateFormat dateFormat;
		BookmarkAdapter(List<Bookmark> list){
			this.list = list;
			dateFormat= new SimpleDateFormat("yyyy/MM/dd HH:mm");   
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Bookmark getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through the ViewHolder kept in the tag, so findViewById runs only when a
		 * row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.bookmark_page_item, null);
				holder.contentTv = (TextView) convertView.findViewById(R.id.content);
				holder.percentTv = (TextView) convertView.findViewById(R.id.percentage);
				holder.timeTv = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Bookmark bookmark = list.get(position);
			holder.contentTv.setText(bookmark.getText());
			holder.timeTv.setText(dateFormat.format(new Date(bookmark.getTimestamp(Bookmark.DateType.Creation))));
			// The percentage is the bookmark's paragraph index against the total paragraphs of the
			// current text model.
			holder.percentTv.setText(getPercentage(bookmark.getParagraphIndex(), fbreader.Model.getTextModel().getParagraphsNumber()));
			return convertView;
		}
		
		/**
		 * 获取书签的进度
		 * @param current
		 * @param all
		 * @return
		 */
        private String getPercentage(int current, int all) {
        	// Returns an empty string for a model with no paragraphs, which avoids dividing by
        	// zero.
        	if (all == 0) {
        		return "";
        	}
        	NumberFormat nf = NumberFormat.getNumberInstance();
        	nf.setMaximumFractionDigits(2);
        	// Formatted with the default locale and at most two decimals: paragraph 37 of 150
        	// gives 24.666..., shown as "24.67%".
        	return nf.format(current * 100D / all) + "%";
		}

	}
	
	private void gotoBookmark(Bookmark bookmark) {
		// onOpen is called on the bookmark first, then the popup closes before the reader moves to
		// the bookmark.
		bookmark.onOpen();
		hidePopup();
        
		fbreader.gotoBookmark(bookmark, true);
	}

}
