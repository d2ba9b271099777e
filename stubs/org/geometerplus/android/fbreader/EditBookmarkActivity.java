/*
 * Stand-in for the reading engine (FBReader's bookmark editor): shows a bookmark's text (extra
 * "fbreader.bookmark", a serialized bookmark) and lets the reader write its note, saved to the
 * collection.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.SerializerUtil;

public class EditBookmarkActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bookmark bookmark = SerializerUtil.deserializeBookmark(getIntent().getStringExtra("fbreader.bookmark"));
		if (bookmark == null) {
			finish();
			return;
		}
		final int padding = Math.round(16 * getResources().getDisplayMetrics().density);
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		final TextView text = new TextView(this);
		text.setText(bookmark.getText());
		layout.addView(text);
		final EditText note = new EditText(this);
		note.setHint("写下你的笔记");
		note.setText(bookmark.getOriginalText());
		layout.addView(note);
		final Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bookmark.setOriginalText(note.getText().toString().trim());
				final BookCollectionShadow collection = new BookCollectionShadow();
				collection.bindToService(EditBookmarkActivity.this, null);
				collection.saveBookmark(bookmark);
				finish();
			}
		});
		layout.addView(save);
		setContentView(layout);
	}
}
