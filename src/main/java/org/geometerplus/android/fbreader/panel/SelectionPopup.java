/*
 * Popup shown over a text selection or an existing bookmark, with four highlight colour buttons
 * plus delete, note and copy. createControlPanel registers five highlighting styles in the
 * collection and inflates two alternative layouts, one placed below the selection and one above
 * it. move picks one of them and positions the window, while setView rebinds the button fields and
 * click handlers to whichever layout is current. setBookmarks stores the bookmark and its
 * coordinates before showing, show_ positions the window, and setPopupColor marks the bookmark's
 * style. onClick applies the chosen action, then clears the selection and hides the panel.
 */
package org.geometerplus.android.fbreader.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.abag.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geometerplus.android.fbreader.EditBookmarkActivity;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.HighlightingStyle;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class SelectionPopup extends PopupPanel implements OnClickListener {
	public final static String ID = "SelectionPopup";
	/**
	 * Buttons of the currently attached layout, rebound by setView each time the layout is
	 * swapped.
	 */
	ImageView iv_orange;
	ImageView iv_green;
	ImageView iv_blue;
	ImageView iv_purple;
	ImageView iv_delete;
	/**
	 * Bookmark being worked on, or null for a fresh selection; set by setBookmarks and by the note
	 * action when it creates one.
	 */
	Bookmark bookmark = null;
	/**
	 * Bookmark coordinates; -1 in any of them makes move use the selection coordinates passed to
	 * it instead.
	 */
	int XStart = -1;
	int YStart = -1;
	int XEnd = -1;
	int YEnd = -1;

	public SelectionPopup(FBReaderApp fbReader) {
		super(fbReader);
	}

	protected void show_() {
		super.show_();

		if (myWindow != null) {
			// Passes the live selection corners; move ignores them in favour of the stored
			// coordinates when all four are set.
			final ZLTextView textView = ((FBReaderApp) FBReaderApp.Instance()).getTextView();
			move(textView.getSelectionStartX(), textView.getSelectionStartY(), textView.getSelectionEndX(),
					textView.getSelectionEndY());
		}

		setPopupColor();
	}

	public void createControlPanel(FBReader activity, RelativeLayout root) {


		if ((myWindow != null) && (activity == myWindow.getContext())) {
			return;
		}

		final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
		// Style ids match the buttons in onClick (1 orange, 2 green, 3 blue, 4 purple); id 5 has
		// no button. All five are saved each time a window is built for a new activity.
		final HighlightingStyle highlightingStyle0 = new HighlightingStyle(3, System.currentTimeMillis(), "样式1",
				new ZLColor(0x41, 0xAB, 0xF2), new ZLColor(0x41, 0xAB, 0xF2));
		fbReader.Collection.saveHighlightingStyle(highlightingStyle0);
		
		final HighlightingStyle highlightingStyle1 = new HighlightingStyle(2, System.currentTimeMillis(), "样式2",
				new ZLColor(0x56, 0xBA, 0x31), new ZLColor(0x56, 0xBA, 0x31));
		fbReader.Collection.saveHighlightingStyle(highlightingStyle1);
		final HighlightingStyle highlightingStyle2 = new HighlightingStyle(1, System.currentTimeMillis(), "样式3",
				new ZLColor(0xFE, 0x73, 0x01), new ZLColor(0xFE, 0x73, 0x01));
		fbReader.Collection.saveHighlightingStyle(highlightingStyle2);
		final HighlightingStyle highlightingStyle3 = new HighlightingStyle(4, System.currentTimeMillis(), "样式4",
				new ZLColor(0xA6, 0x5F, 0xE1), new ZLColor(0xA6, 0x5F, 0xE1));
		fbReader.Collection.saveHighlightingStyle(highlightingStyle3);
		final HighlightingStyle highlightingStyle4 = new HighlightingStyle(5, System.currentTimeMillis(), "样式5",
				new ZLColor(0, 0, 255), new ZLColor(100, 230,20));
		fbReader.Collection.saveHighlightingStyle(highlightingStyle4);

		final LayoutInflater inflater = activity.getLayoutInflater();
		final View layout = inflater.inflate(R.layout.popup_panel, root, false);
		myWindow = (SimplePopupWindow) layout.findViewById(R.id.panel);
		root.addView(layout);
		// Both layouts are inflated once and swapped in by setView, so each must contain all seven
		// button ids or the calls in setView hit null views.
		selection_book_note_button = activity.getLayoutInflater().inflate(R.layout.selection_book_note, null, false);
		selection_book_note_top = activity.getLayoutInflater().inflate(R.layout.selection_book_note_top, null, false);

		setView(selection_book_note_button);

		// Returning true makes the panel layouts consume every touch they receive, so taps on
		// their background go no further, while the buttons still get their clicks first.
		OnTouchListener onTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {


				return true;
			}
		};

		selection_book_note_button.setOnTouchListener(onTouchListener);
		selection_book_note_top.setOnTouchListener(onTouchListener);

		setPopupColor();
	}

	View selection_book_note_button = null;
	View selection_book_note_top = null;

	private void setView(View inflate) {

		// Removes the previous layout so that only one of the two is attached at a time.
		myWindow.removeAllViews();
		myWindow.addView(inflate);

		iv_orange = (ImageView) inflate.findViewById(R.id.note_line_orange);
		iv_green = (ImageView) inflate.findViewById(R.id.note_line_green);
		iv_blue = (ImageView) inflate.findViewById(R.id.note_line_blue);
		iv_purple = (ImageView) inflate.findViewById(R.id.note_line_purple);

		iv_delete = (ImageView) inflate.findViewById(R.id.note_delete);
		inflate.findViewById(R.id.note_line_orange).setOnClickListener(SelectionPopup.this);
		inflate.findViewById(R.id.note_line_green).setOnClickListener(SelectionPopup.this);
		inflate.findViewById(R.id.note_line_blue).setOnClickListener(SelectionPopup.this);
		inflate.findViewById(R.id.note_line_purple).setOnClickListener(SelectionPopup.this);
		inflate.findViewById(R.id.note_delete).setOnClickListener(SelectionPopup.this);
		inflate.findViewById(R.id.note_line_note).setOnClickListener(SelectionPopup.this);
		inflate.findViewById(R.id.note_line_copy).setOnClickListener(SelectionPopup.this);


	}

	private void setPopupColor() {

		// Relies on setView having bound the button fields; with no bookmark, delete is greyed out
		// and disabled and no colour is marked.
		if (bookmark == null) {// 无书签时不可删除
			iv_delete.setImageResource(R.drawable.selectioin_delete_2);

			iv_delete.setEnabled(false);
		} else {
			iv_delete.setImageResource(R.drawable.selectioin_delete);
			iv_delete.setEnabled(true);
		}

		if (bookmark == null) {
			iv_orange.setSelected(false);
			iv_green.setSelected(false);
			iv_purple.setSelected(false);
			iv_blue.setSelected(false);
			return;
		}

		// Only the button matching the style id is selected; any other id, such as 5, leaves the
		// previous selection states as they were.
		switch (bookmark.getStyleId()) {
			case 1:

				iv_orange.setSelected(true);
				iv_green.setSelected(false);
				iv_purple.setSelected(false);
				iv_blue.setSelected(false);
				break;
			case 2:

				iv_orange.setSelected(false);
				iv_green.setSelected(true);
				iv_purple.setSelected(false);
				iv_blue.setSelected(false);
				break;
			case 4:

				iv_orange.setSelected(false);
				iv_green.setSelected(false);
				iv_blue.setSelected(false);
				iv_purple.setSelected(true);
				break;
			case 3:
				iv_orange.setSelected(false);
				iv_green.setSelected(false);
				iv_blue.setSelected(true);
				iv_purple.setSelected(false);
				break;
		}
	}

	/**
	 * Stores values only; the caller shows the panel afterwards, and -1 coordinates make move fall
	 * back to the selection.
	 */
	public void setBookmarks(Bookmark bookmark, int XStart, int YStart, int XEnd, int YEnd) {
		this.bookmark = bookmark;
		this.XStart = XStart;
		this.YStart = YStart;
		this.XEnd = XEnd;
		this.YEnd = YEnd;

	}

	public void move(int startX, int startY, int endX, int endY) {
		final SimplePopupWindow window = myWindow;
		if (window == null) {
			return;
		}

		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		final int verticalMargin;
		final int horizontalMargin;
		final int Id;
		Id = R.drawable.selection_panel_background;

		
		// Placement uses screen pixels and the background drawable's natural size.
		int deviceHeight = myActivity.getResources().getDisplayMetrics().heightPixels;
		int deviceWidth = myActivity.getResources().getDisplayMetrics().widthPixels;
		int backgroundHeight = myActivity.getResources().getDrawable(R.drawable.selection_panel_background)
				.getIntrinsicHeight();
		int backgroundWidth = myActivity.getResources().getDrawable(R.drawable.selection_panel_background)
				.getIntrinsicWidth();
		final Rect windowRect = new Rect();
		myActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);

		// With any stored coordinate at -1 the passed selection coordinates are used, otherwise
		// the bookmark's stored ones; both branches apply the same rules.
		if (XEnd == -1 || YEnd == -1 || XStart == -1 || YStart == -1) {// 无批注
			// When the panel would run past the screen bottom below the selection end, the top
			// layout goes above the selection start, or 50px under the visible frame's top when
			// the start is closer to the top than the panel height.
			if (endY + backgroundHeight > deviceHeight) {
				setView(selection_book_note_top);
				verticalMargin = startY < backgroundHeight ? windowRect.top + 50 : startY - backgroundHeight;
				// Horizontal margin is 0 near the left edge and backgroundWidth/2 near the right
				// edge; with backgroundWidth 400, deviceWidth 1080 and startX 600 it is 600-10-200
				// = 390.
				if (startX > backgroundWidth / 2 + 20) {
					if (deviceWidth - startX >= backgroundWidth / 2) {
						horizontalMargin = startX - 10 - backgroundWidth / 2;
					} else {
						horizontalMargin = backgroundWidth / 2;
					}
				} else {
					horizontalMargin = 0;
				}
			} else {
				setView(selection_book_note_button);
				verticalMargin = endY;
				// Below the selection the margin is halved: with the same sizes and endX 600 it is
				// (600-200)/2 = 200, while endX 950 leaves 130 pixels, under 200, so the margin is
				// 200.
				if (endX > backgroundWidth / 2 + 20) {
					if (deviceWidth - endX >= backgroundWidth / 2) {
						horizontalMargin = (endX - backgroundWidth / 2) / 2;
					} else {
						horizontalMargin = backgroundWidth / 2;
					}
				} else {
					horizontalMargin = 0;
				}
			}

		} else {
			if (YEnd + backgroundHeight > deviceHeight) {
				setView(selection_book_note_top);
				verticalMargin = YStart < backgroundHeight ? windowRect.top + 50 : YStart - backgroundHeight;
				if (XStart > backgroundWidth / 2 + 20) {
					if (deviceWidth - XStart >= backgroundWidth / 2) {
						horizontalMargin = XStart - 10 - backgroundWidth / 2;
					} else {
						horizontalMargin = backgroundWidth / 2;
					}
				} else {
					horizontalMargin = 0;
				}
			} else {
				setView(selection_book_note_button);
				verticalMargin = YEnd;
				if (XEnd > backgroundWidth / 2 + 20) {
					if (deviceWidth - XEnd >= backgroundWidth / 2) {
						horizontalMargin = (XEnd - backgroundWidth / 2) / 2;
					} else {
						horizontalMargin = backgroundWidth / 2;
					}
				} else {
					horizontalMargin = 0;
				}
			}
		}
		// Margins are measured from the parent's top-left, with the width filling the parent.
		if (horizontalMargin == -1 && verticalMargin == -1) {
			layoutParams.setMargins(0, endY, 0, 0);
		} else {
			layoutParams.setMargins(horizontalMargin, verticalMargin, 0, 0);
		}
		window.setLayoutParams(layoutParams);
	}

	@Override
	protected void update() {
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
		final FBView textView = fbReader.getTextView();
		// Copy uses the selection text unless a bookmark is open, in which case its stored text is
		// used.
		String text = textView.getSelectedText();

		if (bookmark != null) {
			text = bookmark.getText();
		}

		if (id == R.id.note_line_orange) {
			setMarksToSelection(1);
		} else if (id == R.id.note_line_green) {
			setMarksToSelection(2);
		} else if (id == R.id.note_line_blue) {
			setMarksToSelection(3);
		} else if (id == R.id.note_line_purple) {
			setMarksToSelection(4);
		} else if (id == R.id.note_delete) {

			// setPopupColor disables this button when there is no bookmark; passing null
			// highlightings and resetting the widget redraws the page without the removed mark.
			fbReader.Collection.deleteBookmark(bookmark);
			fbReader.setBookmarkHighlightings(textView, null);
			fbReader.getViewWidget().reset();
			fbReader.getViewWidget().repaint();

		} else if (id == R.id.note_line_note) {

			// 检查数据库中是否有此对象
			boolean isSqlBookManager = isSqlBookmark();
			// A selection or an unsaved bookmark is first saved as a new bookmark; on failure a
			// toast appears and the method returns before the selection is cleared and the panel
			// hidden.
			if (!isSqlBookManager) {

				bookmark = fbReader.addSelectionBookmark();

				if(bookmark==null){
					Toast.makeText(myActivity,"笔记添加失败",Toast.LENGTH_SHORT).show();
					return;
				}
				final FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
				fbreader.getViewWidget().reset();
				fbreader.getViewWidget().repaint();
			}

			// The editor receives the bookmark serialized under the key fbreader.bookmark.
			final Intent intent = new Intent(myWindow.getContext(), EditBookmarkActivity.class);
			intent.putExtra("fbreader.bookmark", SerializerUtil.serialize(bookmark));
			myWindow.getContext().startActivity(intent);

		} else if (id == R.id.note_line_copy) {
			final ClipboardManager clipboard = (ClipboardManager) myActivity.getApplication().getSystemService(
					Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
			// The toast text is the selection resource's textInBuffer string with %s replaced by
			// what the clipboard now holds.
			Toast.makeText(myActivity,
					ZLResource.resource("selection").getResource("textInBuffer").getValue()
							.replace("%s", clipboard.getText()), Toast.LENGTH_LONG).show();
		}

		// Every action except a failed note ends here, clearing the selection and hiding this
		// panel.
		textView.clearSelection();
		myActivity.hideSelectionPanel();

	}

	/**
	 * 检查数据库中是否有此对象
	 */
	private boolean isSqlBookmark() {
		// Looks the bookmark up among all stored bookmarks of the current book using equals; with
		// no bookmark, model or book it reports false.
		if(bookmark == null){
			return false;
		}
		FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
		List<Bookmark> allBookmarks;
		if (!(fbreader.Model == null || fbreader.Model.Book == null)) {
			BookmarkQuery query = new BookmarkQuery(fbreader.Model.Book, true, -1);
			allBookmarks = fbreader.Collection.bookmarks(query);
			Collections.sort(allBookmarks, new Bookmark.ByTimeComparator());
		} else {
			allBookmarks = new ArrayList<Bookmark>();
		}
		Collections.sort(allBookmarks, new Bookmark.ByTimeComparator());
		for (Bookmark savedBookmark : allBookmarks) {
			if (savedBookmark != null) {
				if (savedBookmark.equals(bookmark)) {
					return true;
				}
			}
		}

		return false;
	}


	private void setMarksToSelection(int styleId) {
		final FBReaderApp fbReader = (FBReaderApp) FBReaderApp.Instance();
		// Also makes this style the default for later highlights, then runs the selectionBookmark
		// action with the open bookmark when there is one, else without it.
		fbReader.Collection.setDefaultHighlightingStyleId(styleId);
		if(bookmark!=null){
			bookmark.setStyleId(styleId);
		}
		if (bookmark != null){
			Application.runAction("selectionBookmark", bookmark);
		}

		else{
			Application.runAction("selectionBookmark");

		}

	}

	public String getId() {
		return ID;
	}
}
