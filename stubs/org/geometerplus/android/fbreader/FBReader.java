/*
 * Stand-in for the reading engine (FBReader's reader activity). It opens the book file the intent's
 * data names ("book_id_server": the book's server key; "bundle_class_name": the app's Wrap hooks),
 * shows its paragraphs in a scrolling list from the stored position, and draws highlights, the
 * selection and note marks. Long press selects a sentence (selection popup); a tap on a note mark
 * shows the note, on a highlight its popup, elsewhere the menu (contents, bookmark, text settings,
 * read aloud). It counts reading time per page, stores the position on pause, and on closing tells
 * the application (ZLAndroidApplication close listeners) the book's server key.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tts.SpeechManager;
import app.tts.SpeechTextCollector;

import org.geometerplus.android.Wrap;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.fbreader.panel.BookNotesPopup;
import org.geometerplus.android.fbreader.panel.DirectoryPopup;
import org.geometerplus.android.fbreader.panel.PopupPanel;
import org.geometerplus.android.fbreader.panel.ReadingStatePanel;
import org.geometerplus.android.fbreader.panel.SelectionPopup;
import org.geometerplus.android.fbreader.panel.TextSettingPopup;
import org.geometerplus.android.fbreader.panel.TtsButton;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.HighlightingStyle;
import org.geometerplus.fbreader.bookmodel.BookReadQuota;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.fbreader.options.ReadPositionHelper;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.BookNotesCursor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class FBReader extends Activity implements ZLViewWidget, SpeechManager.SpeakFinishListener {
	/** Background and text colours of the colour profiles defaultTheme1..5. */
	private static final int[][] THEMES = {
			{ 0xFFFFFFFF, 0xFF222222 }, { 0xFFF5ECD7, 0xFF3B3024 }, { 0xFFCCE8CF, 0xFF1E3320 },
			{ 0xFFE0E0E0, 0xFF262626 }, { 0xFF1C1C1E, 0xFFB0B0B0 } };
	private static final int SELECTION_COLOR = 0x6633B5E5;

	private FBReaderApp myFBReaderApp;
	private RelativeLayout myRoot;
	private ListView myList;
	private LinearLayout myMenu;
	private Wrap myWrap;
	private String myBookIdServer;
	private boolean mySpeechReady;
	private float myTouchX, myTouchY;

	private final BaseAdapter myAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			final ZLTextModel model = myFBReaderApp.BookTextView.getModel();
			return model == null ? 0 : model.getParagraphsNumber();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ParagraphView view = convertView instanceof ParagraphView ? (ParagraphView) convertView : new ParagraphView(FBReader.this);
			view.bind(position);
			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getSerializableExtra("bundle_class_name") instanceof Wrap) {
			myWrap = (Wrap) getIntent().getSerializableExtra("bundle_class_name");
		}
		if (myWrap == null || !myWrap.isLiuHai()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
		if (myFBReaderApp == null) {
			myFBReaderApp = new FBReaderApp(new BookCollectionShadow());
		}

		myRoot = new RelativeLayout(this);
		myList = new ListView(this);
		myList.setDivider(null);
		myList.setAdapter(myAdapter);
		myList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (visibleCount > 0) {
					myFBReaderApp.BookTextView.setVisibleParagraphs(first, first + visibleCount - 1);
				}
			}
		});
		myRoot.addView(myList, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		myMenu = new LinearLayout(this);
		myMenu.setBackgroundColor(0xEE333333);
		myMenu.setVisibility(View.GONE);
		addMenuItem("目录", new Runnable() {
			public void run() {
				((DirectoryPopup) myFBReaderApp.getPopupById(DirectoryPopup.ID)).runDirectory();
			}
		});
		addMenuItem("书签", new Runnable() {
			public void run() {
				Toast.makeText(FBReader.this, myFBReaderApp.addPageBookmark() != null ? "已添加书签" : "书签添加失败", Toast.LENGTH_SHORT).show();
			}
		});
		addMenuItem("设置", new Runnable() {
			public void run() {
				((TextSettingPopup) myFBReaderApp.getPopupById(TextSettingPopup.ID)).runTextSetting();
			}
		});
		addMenuItem("朗读", new Runnable() {
			public void run() {
				speakPage();
			}
		});
		final RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		myRoot.addView(myMenu, menuParams);
		setContentView(myRoot);
		myFBReaderApp.setViewWidget(this);

		if (myFBReaderApp.getPopupById(SelectionPopup.ID) == null) {
			new SelectionPopup(myFBReaderApp);
			new BookNotesPopup(myFBReaderApp);
			new DirectoryPopup(myFBReaderApp);
			new TextSettingPopup(myFBReaderApp);
			new ReadingStatePanel(myFBReaderApp);
			new TtsButton(myFBReaderApp);
		}
		for (String id : new String[] { SelectionPopup.ID, BookNotesPopup.ID, DirectoryPopup.ID, TextSettingPopup.ID,
				ReadingStatePanel.ID, TtsButton.ID }) {
			((PopupPanel) myFBReaderApp.getPopupById(id)).setPanelInfo(this, myRoot);
		}

		((BookCollectionShadow) myFBReaderApp.Collection).bindToService(this, new Runnable() {
			public void run() {
				openBook();
			}
		});
	}

	private void addMenuItem(String title, final Runnable action) {
		final TextView item = new TextView(this);
		item.setText(title);
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, dp(14), 0, dp(14));
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myMenu.setVisibility(View.GONE);
				action.run();
			}
		});
		myMenu.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	private void openBook() {
		final String path = getIntent().getData() != null ? getIntent().getData().getPath() : null;
		myBookIdServer = getIntent().getStringExtra("book_id_server");
		if (TextUtils.isEmpty(myBookIdServer)) {
			myBookIdServer = TextUtils.isEmpty(FBReaderApp.bookIdServer) ? path : FBReaderApp.bookIdServer;
		}
		FBReaderApp.bookIdServer = myBookIdServer;
		try {
			if (path == null) {
				throw new BookReadingException("no book file in the intent", null);
			}
			myFBReaderApp.openBook(myFBReaderApp.Collection.getBookByFile(path, myBookIdServer));
		} catch (BookReadingException e) {
			Toast.makeText(this, "读取文件失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		myAdapter.notifyDataSetChanged();
		final ZLTextPosition stored = ReadPositionHelper.getInstance().getStoredPosition(myBookIdServer);
		// Only the stored paragraph is used, so the reader reopens at that paragraph's start
		// instead of at the stored element and character, as FBReader does.
		myFBReaderApp.BookTextView.gotoPosition(stored != null ? stored.getParagraphIndex() : 0, 0, 0);
		((ReadingStatePanel) myFBReaderApp.getPopupById(ReadingStatePanel.ID)).createControlPanel(this, myRoot);
		reset();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (myWrap != null) {
			myWrap.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		myFBReaderApp.setViewWidget(this);
		myFBReaderApp.ReadQuota.setReadingState(BookReadQuota.ReadingState.START);
		reset();
	}

	@Override
	protected void onPause() {
		myFBReaderApp.ReadQuota.setReadingState(BookReadQuota.ReadingState.FINISH);
		final ZLTextWordCursor start = myFBReaderApp.BookTextView.getStartCursor();
		if (myFBReaderApp.Model != null && !start.isNull()) {
			ReadPositionHelper.getInstance().storePosition(myBookIdServer, new ZLTextFixedPosition.WithTimestamp(
					start.getParagraphIndex(), start.getElementIndex(), start.getCharIndex(), System.currentTimeMillis()));
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (myWrap != null) {
			myWrap.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			myFBReaderApp.hideActivePopup();
			if (SpeechManager.getInstance().isSpeaking()) {
				SpeechManager.getInstance().getSynthesizer().stop();
				SpeechManager.getInstance().setSpeaking(false);
			}
			if (getApplication() instanceof ZLAndroidApplication) {
				((ZLAndroidApplication) getApplication()).fireFbReaderClose(myBookIdServer);
			}
		}
		super.onDestroy();
	}

	public ZLViewWidget getViewWidget() {
		return this;
	}

	public void hideSelectionPanel() {
		final ZLApplication.PopupPanel popup = myFBReaderApp.getActivePopup();
		if (popup != null && SelectionPopup.ID.equals(popup.getId())) {
			myFBReaderApp.hideActivePopup();
		}
		repaint();
	}

	// ZLViewWidget

	@Override
	public void reset() {
		myFBReaderApp.setBookmarkHighlightings(myFBReaderApp.BookTextView, null);
		myList.setBackgroundColor(theme()[0]);
		repaint();
	}

	/**
	 * Redraws the shown paragraphs in place (a data change would drop a pending jump), then moves to
	 * the paragraph a gotoPosition asked for.
	 */
	@Override
	public void repaint() {
		for (int i = 0; i < myList.getChildCount(); i++) {
			final int position = myList.getFirstVisiblePosition() + i;
			if (myList.getChildAt(i) instanceof ParagraphView && position < myAdapter.getCount()) {
				((ParagraphView) myList.getChildAt(i)).bind(position);
			}
		}
		final int jump = myFBReaderApp.BookTextView.takeJump();
		if (jump >= 0) {
			myList.setSelection(jump);
		}
	}

	@Override
	public int getScreenBrightness() {
		final float brightness = getWindow().getAttributes().screenBrightness;
		if (brightness >= 0) {
			return Math.round(brightness * 100);
		}
		try {
			return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
		} catch (Settings.SettingNotFoundException e) {
			return 50;
		}
	}

	@Override
	public void setScreenBrightness(int percent) {
		final WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.screenBrightness = Math.max(1, Math.min(100, percent)) / 100f;
		getWindow().setAttributes(attributes);
	}

	// read aloud

	private void speakPage() {
		final FBView view = myFBReaderApp.BookTextView;
		if (view.getStartCursor().isNull()) {
			return;
		}
		if (!mySpeechReady) {
			SpeechManager.getInstance().init(this);
			mySpeechReady = true;
		}
		final SpeechTextCollector collector = SpeechTextCollector.getInstance();
		collector.setActivity(this);
		collector.clearCollected();
		for (int p = view.getStartCursor().getParagraphIndex(); p <= view.getEndCursor().getParagraphIndex(); p++) {
			final ZLTextParagraphCursor paragraph = new ZLTextParagraphCursor(view.getModel(), p);
			collector.collectWords(paragraph, 0, paragraph.getParagraphLength());
		}
		collector.startSpeech();
		SpeechManager.getInstance().getPlayer().playPending();
		((TtsButton) myFBReaderApp.getPopupById(TtsButton.ID)).runOperation();
	}

	@Override
	public void onFinishSpeek() {
		runOnUiThread(new Runnable() {
			public void run() {
				SpeechManager.getInstance().setSpeaking(false);
				final ZLApplication.PopupPanel popup = myFBReaderApp.getActivePopup();
				if (popup != null && TtsButton.ID.equals(popup.getId())) {
					myFBReaderApp.hideActivePopup();
				}
			}
		});
	}

	// drawing and touches

	private int[] theme() {
		final String name = myFBReaderApp.getColorProfileName();
		// FBReader reads each colour profile's colours from its options; this stub keeps five
		// fixed pairs and falls back to the first pair for any other name.
		final int index = name != null && name.matches("defaultTheme[1-5]") ? name.charAt(12) - '1' : 0;
		return THEMES[index];
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	private int highlightColor(Bookmark bookmark) {
		final HighlightingStyle style = myFBReaderApp.Collection.getHighlightingStyle(bookmark.getStyleId());
		return 0x80000000 | (style != null ? style.getBackgroundColor().intValue() : 0xFFD54F);
	}

	private void showMenuOrHide() {
		if (myFBReaderApp.getActivePopup() != null) {
			myFBReaderApp.hideActivePopup();
			myFBReaderApp.BookTextView.clearSelection();
			repaint();
		} else {
			myMenu.setVisibility(myMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * One paragraph of the book.
	 */
	private final class ParagraphView extends TextView {
		private ZLTextParagraphCursor myParagraph;

		ParagraphView(Context context) {
			super(context);
			setPadding(dp(18), dp(6), dp(18), dp(6));
			setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						myTouchX = event.getX();
						myTouchY = event.getY();
					}
					return false;
				}
			});
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onTap();
				}
			});
			setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					selectSentence();
					return true;
				}
			});
		}

		void bind(int paragraphIndex) {
			final FBView view = myFBReaderApp.BookTextView;
			final FBReaderApp.BaseStyle style = myFBReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle();
			myParagraph = new ZLTextParagraphCursor(view.getModel(), paragraphIndex);
			// Only the base style's font size and line spacing reach the view, unlike FBReader,
			// which also applies font family, alignment and margins; LineSpaceOption counts
			// tenths, so 12 gives 1.2 times the normal spacing.
			setTextSize(TypedValue.COMPLEX_UNIT_SP, style.FontSizeOption.getValue());
			setLineSpacing(0, style.LineSpaceOption.getValue() / 10f);
			setTextColor(theme()[1]);
			final SpannableString text = new SpannableString(myParagraph.getText());
			for (Bookmark bookmark : view.getHighlightings()) {
				final int[] range = range(bookmark.getStart(), bookmark.getEnd());
				if (range != null) {
					text.setSpan(new BackgroundColorSpan(highlightColor(bookmark)), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			final int[] selection = view.isSelectionEmpty() ? null : range(view.getSelectionStart(), view.getSelectionEnd());
			if (selection != null) {
				text.setSpan(new BackgroundColorSpan(SELECTION_COLOR), selection[0], selection[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			setText(text);
		}

		/**
		 * The part of this paragraph from start to end (both included) as text offsets; null if none.
		 */
		int[] range(ZLTextPosition start, ZLTextPosition end) {
			final int p = myParagraph.Index;
			if (start.getParagraphIndex() > p || end.getParagraphIndex() < p) {
				return null;
			}
			final int length = myParagraph.getText().length();
			final int from = start.getParagraphIndex() == p ? myParagraph.getTextOffset(start.getElementIndex(), start.getCharIndex()) : 0;
			final int to = end.getParagraphIndex() == p
					? Math.min(length, myParagraph.getTextOffset(end.getElementIndex(), end.getCharIndex()) + 1) : length;
			return from < to ? new int[] { from, to } : null;
		}

		/**
		 * Where a note's mark goes: after the note's last character, in this view's coordinates.
		 */
		Point noteMark(Bookmark bookmark) {
			final Layout layout = getLayout();
			if (layout == null || TextUtils.isEmpty(bookmark.getOriginalText()) || bookmark.getEnd().ParagraphIndex != myParagraph.Index) {
				return null;
			}
			final int offset = myParagraph.getTextOffset(bookmark.getEnd().ElementIndex, bookmark.getEnd().CharIndex);
			final int line = layout.getLineForOffset(offset);
			final int x = getPaddingLeft() + (int) layout.getPrimaryHorizontal(Math.min(offset + 1, layout.getText().length()));
			return new Point(Math.min(x, getWidth() - ZLibrary.Instance().getDisplayDPI() / 7),
					getPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2);
		}

		/**
		 * This view's place in the root's coordinates.
		 */
		int[] origin() {
			final int[] location = new int[2];
			final int[] rootLocation = new int[2];
			getLocationInWindow(location);
			myRoot.getLocationInWindow(rootLocation);
			return new int[] { location[0] - rootLocation[0], location[1] - rootLocation[1] };
		}

		/**
		 * Left, top, right, bottom of a text range in the root's coordinates.
		 */
		int[] corners(int from, int to) {
			final Layout layout = getLayout();
			final int[] origin = origin();
			final int left = origin[0] + getPaddingLeft();
			final int top = origin[1] + getPaddingTop();
			if (layout == null) {
				return new int[] { left, top, left + getWidth(), top + getHeight() };
			}
			final int last = Math.max(from, to - 1);
			return new int[] { left + (int) layout.getPrimaryHorizontal(from), top + layout.getLineTop(layout.getLineForOffset(from)),
					left + (int) layout.getPrimaryHorizontal(last), top + layout.getLineBottom(layout.getLineForOffset(last)) };
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			for (Bookmark bookmark : myFBReaderApp.BookTextView.getHighlightings()) {
				final Point mark = noteMark(bookmark);
				if (mark != null) {
					BookNotesCursor.draw(new ZLPaintContext(canvas), mark.x, mark.y, new ZLColor(highlightColor(bookmark)));
				}
			}
		}

		private void onTap() {
			if (myFBReaderApp.getActivePopup() == null) {
				for (Bookmark bookmark : myFBReaderApp.BookTextView.getHighlightings()) {
					final Point mark = noteMark(bookmark);
					if (mark != null && BookNotesCursor.isRectInside(mark.x, mark.y, (int) myTouchX, (int) myTouchY)) {
						final int[] origin = origin();
						((BookNotesPopup) myFBReaderApp.getPopupById(BookNotesPopup.ID)).setBookmark(bookmark,
								origin[0] + mark.x, origin[1] + mark.y);
						myFBReaderApp.showPopup(BookNotesPopup.ID);
						return;
					}
				}
				final int offset = getOffsetForPosition(myTouchX, myTouchY);
				for (Bookmark bookmark : myFBReaderApp.BookTextView.getHighlightings()) {
					final int[] range = range(bookmark.getStart(), bookmark.getEnd());
					if (range != null && offset >= range[0] && offset < range[1]) {
						final int[] corners = corners(range[0], range[1]);
						((SelectionPopup) myFBReaderApp.getPopupById(SelectionPopup.ID)).setBookmarks(bookmark,
								corners[0], corners[1], corners[2], corners[3]);
						myFBReaderApp.showPopup(SelectionPopup.ID);
						return;
					}
				}
			}
			showMenuOrHide();
		}

		/**
		 * Selects the sentence under the finger and shows the selection popup.
		 */
		private void selectSentence() {
			final String text = myParagraph.getText();
			int from = Math.max(0, Math.min(getOffsetForPosition(myTouchX, myTouchY), text.length() - 1));
			int to = from;
			// FBReader's long press starts a selection on the word under the finger; here the
			// selection grows to the whole sentence, back to just after the previous mark from
			// 。！？!?；;. and on through the next one.
			while (from > 0 && "。！？!?；;.".indexOf(text.charAt(from - 1)) < 0) {
				from--;
			}
			while (to < text.length() && "。！？!?；;.".indexOf(text.charAt(to)) < 0) {
				to++;
			}
			to = Math.min(to + 1, text.length());
			while (from < to && Character.isWhitespace(text.charAt(from))) {
				from++;
			}
			while (to > from && Character.isWhitespace(text.charAt(to - 1))) {
				to--;
			}
			if (from >= to) {
				return;
			}
			myMenu.setVisibility(View.GONE);
			final int[] corners = corners(from, to);
			myFBReaderApp.BookTextView.setSelection(myParagraph.positionAt(from), myParagraph.positionAt(to - 1),
					corners[0], corners[1], corners[2], corners[3]);
			((SelectionPopup) myFBReaderApp.getPopupById(SelectionPopup.ID)).setBookmarks(null, -1, -1, -1, -1);
			myFBReaderApp.showPopup(SelectionPopup.ID);
			repaint();
		}
	}
}
