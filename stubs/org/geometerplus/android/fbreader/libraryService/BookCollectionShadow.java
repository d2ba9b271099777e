/*
 * Stand-in for the reading engine (FBReader's library service binding, with this app's additions).
 * It keeps everything itself, process-wide, in SharedPreferences once bindToService has given it a
 * context (in memory until then): bookmarks per book file, highlighting styles, and per book server
 * key its mission chapters, the mission ranges read, the reading log waiting for upload and the
 * "mission finished" flag. Mission ranges are worked out from the book open in the reader.
 */
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookTextPositionQuota;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.HighlightingStyle;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores all data in a static map, or in this app's SharedPreferences once a context is given,
 * rather than binding to FBReader's library service and forwarding calls to it as the real class
 * does. Nothing here goes through another process or a database.
 */
public class BookCollectionShadow implements IBookCollection<Book> {
	private static final Map<String, String> ourMemory = new HashMap<String, String>();
	private static final Map<String, Book> ourBooks = new HashMap<String, Book>();
	private static final Map<Long, String> ourServerIds = new HashMap<Long, String>();
	private static SharedPreferences ourPrefs;

	/**
	 * Runs onBindAction at once on the caller's thread, before returning, and returns nothing.
	 * FBReader's class runs the action only after its service connection is up.
	 */
	public void bindToService(Context context, Runnable onBindAction) {
		synchronized (ourMemory) {
			if (ourPrefs == null && context != null) {
				ourPrefs = context.getApplicationContext().getSharedPreferences("fbreader_collection", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = ourPrefs.edit();
				for (Map.Entry<String, String> entry : ourMemory.entrySet()) {
					editor.putString(entry.getKey(), entry.getValue());
				}
				editor.apply();
				ourMemory.clear();
			}
		}
		if (onBindAction != null) {
			onBindAction.run();
		}
	}

	private static String get(String key) {
		synchronized (ourMemory) {
			return ourPrefs != null ? ourPrefs.getString(key, null) : ourMemory.get(key);
		}
	}

	private static void put(String key, String value) {
		synchronized (ourMemory) {
			if (ourPrefs != null) {
				ourPrefs.edit().putString(key, value).apply();
			} else {
				ourMemory.put(key, value);
			}
		}
	}

	private static void remove(String key) {
		synchronized (ourMemory) {
			if (ourPrefs != null) {
				ourPrefs.edit().remove(key).apply();
			} else {
				ourMemory.remove(key);
			}
		}
	}

	private static List<String> keys() {
		synchronized (ourMemory) {
			return new ArrayList<String>(ourPrefs != null ? ourPrefs.getAll().keySet() : ourMemory.keySet());
		}
	}

	@Override
	public Book getBookByFile(String path, String bookIdServer) {
		synchronized (ourBooks) {
			Book book = ourBooks.get(path);
			if (book == null) {
				// Ids here are one more than the number of books seen so far in this process. They
				// live only in memory, so the same file can get a different id after a restart,
				// unlike FBReader's ids from its book database.
				book = new Book(ourBooks.size() + 1, path);
				ourBooks.put(path, book);
			}
			ourServerIds.put(book.getId(), bookIdServer);
			return book;
		}
	}

	@Override
	public String getBookIdServer(long bookId) {
		synchronized (ourBooks) {
			return ourServerIds.get(bookId);
		}
	}

	/**
	 * Forgets what is kept under this key (book file or server key): bookmarks, missions, read
	 * ranges and log.
	 */
	public void deleteBook(String bookId, boolean deleteFromDisk, boolean deleteBookmarks) {
		for (String prefix : new String[] { "bookmarks:", "mission:", "read:", "log:", "toast:" }) {
			remove(prefix + bookId);
		}
	}

	// bookmarks and styles

	private static List<Bookmark> loadBookmarks(String bookPath) {
		final List<Bookmark> list = new ArrayList<Bookmark>();
		try {
			final JSONArray array = new JSONArray(get("bookmarks:" + bookPath) != null ? get("bookmarks:" + bookPath) : "[]");
			for (int i = 0; i < array.length(); i++) {
				final Bookmark bookmark = SerializerUtil.deserializeBookmark(array.getString(i));
				if (bookmark != null) {
					list.add(bookmark);
				}
			}
		} catch (JSONException e) {
			// a damaged list reads as empty
		}
		return list;
	}

	private static void storeBookmarks(String bookPath, List<Bookmark> bookmarks) {
		final JSONArray array = new JSONArray();
		for (Bookmark bookmark : bookmarks) {
			array.put(SerializerUtil.serialize(bookmark));
		}
		put("bookmarks:" + bookPath, array.toString());
	}

	@Override
	public List<Bookmark> bookmarks(BookmarkQuery query) {
		final List<Bookmark> result = new ArrayList<Bookmark>();
		if (query.Book == null) {
			return result;
		}
		for (Bookmark bookmark : loadBookmarks(query.Book.getPath())) {
			if (bookmark.isVisible() == query.Visible && (query.Limit < 0 || result.size() < query.Limit)) {
				result.add(bookmark);
			}
		}
		return result;
	}

	@Override
	public void saveBookmark(Bookmark bookmark) {
		synchronized (ourMemory) {
			final List<Bookmark> list = loadBookmarks(bookmark.getBookPath());
			final int index = list.indexOf(bookmark);
			if (index >= 0) {
				list.set(index, bookmark);
			} else {
				list.add(bookmark);
			}
			storeBookmarks(bookmark.getBookPath(), list);
		}
	}

	@Override
	public void deleteBookmark(Bookmark bookmark) {
		synchronized (ourMemory) {
			final List<Bookmark> list = loadBookmarks(bookmark.getBookPath());
			if (list.remove(bookmark)) {
				storeBookmarks(bookmark.getBookPath(), list);
			}
		}
	}

	@Override
	public void saveHighlightingStyle(HighlightingStyle style) {
		// Keeps only the background color. getHighlightingStyle then returns the style with an
		// empty name and a null foreground color, whereas FBReader keeps each style's name and
		// both colors.
		put("style:" + style.Id, String.valueOf(style.getBackgroundColor().intValue()));
	}

	@Override
	public HighlightingStyle getHighlightingStyle(int styleId) {
		final String color = get("style:" + styleId);
		return color == null ? null : new HighlightingStyle(styleId, 0, "", new ZLColor(Integer.parseInt(color)), null);
	}

	@Override
	public int getDefaultHighlightingStyleId() {
		final String id = get("style:default");
		return id == null ? 1 : Integer.parseInt(id);
	}

	@Override
	public void setDefaultHighlightingStyleId(int styleId) {
		put("style:default", String.valueOf(styleId));
	}

	// missions

	/**
	 * chapters: the mission's chapter list as JSON ([{"number": ..}, ..]); an empty list opens the
	 * whole book.
	 */
	public void addBookMission(String bookIdServer, String chapters) {
		put("mission:" + bookIdServer, chapters == null ? "" : chapters);
	}

	public void deleteMission(String bookIdServer) {
		remove("mission:" + bookIdServer);
	}

	@Override
	public boolean isTask(String bookIdServer) {
		return get("mission:" + bookIdServer) != null;
	}

	@Override
	public boolean isToastShown(String bookIdServer) {
		return get("toast:" + bookIdServer) != null;
	}

	@Override
	public void setShowToast(String bookIdServer, boolean shown) {
		if (shown) {
			put("toast:" + bookIdServer, "1");
		} else {
			remove("toast:" + bookIdServer);
		}
	}

	/**
	 * The text ranges of the mission's chapters in the book open in the reader (empty when that book
	 * is another): each top-level chapter runs to the next one's start, the last to the book's end.
	 */
	@Override
	public List<BookTextPositionQuota> getBookMissionQuota(String bookIdServer) {
		final List<BookTextPositionQuota> ranges = new ArrayList<BookTextPositionQuota>();
		final String chapters = get("mission:" + bookIdServer);
		final FBReaderApp reader = (FBReaderApp) ZLApplication.Instance();
		if (chapters == null || reader == null || reader.Model == null
				|| !bookIdServer.equals(getBookIdServer(reader.Model.Book.getId()))) {
			return ranges;
		}
		final ZLTextModel model = reader.Model.getTextModel();
		final List<TOCTree> tops = reader.Model.TOCTree.subtrees();
		try {
			final JSONArray array = new JSONArray(chapters.isEmpty() ? "[]" : chapters);
			if (array.length() == 0 && model.getParagraphsNumber() > 0) {
				ranges.add(range(model, 0, model.getParagraphsNumber() - 1));
			}
			for (int i = 0; i < array.length(); i++) {
				final TOCTree chapter = FBReaderApp.tocTreeFromChapter(array.getJSONObject(i).optString("number"), tops);
				final int index = tops.indexOf(chapter);
				if (index < 0 || chapter.getReference() == null) {
					continue;
				}
				int end = model.getParagraphsNumber() - 1;
				for (int next = index + 1; next < tops.size(); next++) {
					if (tops.get(next).getReference() != null) {
						end = tops.get(next).getReference().ParagraphIndex - 1;
						break;
					}
				}
				if (end >= chapter.getReference().ParagraphIndex) {
					ranges.add(range(model, chapter.getReference().ParagraphIndex, end));
				}
			}
		} catch (JSONException e) {
			// unreadable chapters: no ranges
		}
		return ranges;
	}

	private static BookTextPositionQuota range(ZLTextModel model, int firstParagraph, int lastParagraph) {
		final BookTextPositionQuota quota = new BookTextPositionQuota();
		quota.startZLTextPosition = new ZLTextFixedPosition(new ZLTextParagraphCursor(model, firstParagraph).startCursor());
		quota.endZLTextPosition = new ZLTextFixedPosition(new ZLTextParagraphCursor(model, lastParagraph).endCursor());
		quota.startTextPositionInBook = FBReaderApp.traverseTextPositionToIndex(model, quota.startZLTextPosition);
		quota.endTextPositionInBook = FBReaderApp.traverseTextPositionToIndex(model, quota.endZLTextPosition);
		return quota;
	}

	/**
	 * Characters in the mission's ranges.
	 */
	@Override
	public long getTextsNumber(String bookIdServer) {
		long count = 0;
		for (BookTextPositionQuota quota : getBookMissionQuota(bookIdServer)) {
			count += quota.endTextPositionInBook - quota.startTextPositionInBook + 1;
		}
		return count;
	}

	// reading

	@Override
	public List<BookTextPositionQuota> getReadBookQuota(String bookIdServer) {
		return loadQuotas("read:" + bookIdServer);
	}

	/**
	 * Mission reading joins the read ranges (overlapping or touching ranges merge, their seconds
	 * add up); with log, the quota is also queued for upload.
	 */
	@Override
	public void addReadBookQuota(String bookIdServer, BookTextPositionQuota quota, boolean isMission, boolean log) {
		synchronized (ourMemory) {
			// logged first: merging below may widen the quota object
			if (log) {
				final List<BookTextPositionQuota> logged = getReadBookQuotaLog(bookIdServer);
				logged.add(quota);
				storeQuotas("log:" + bookIdServer, logged);
			}
			if (isMission) {
				final List<BookTextPositionQuota> read = getReadBookQuota(bookIdServer);
				read.add(quota);
				Collections.sort(read);
				final List<BookTextPositionQuota> merged = new ArrayList<BookTextPositionQuota>();
				for (BookTextPositionQuota next : read) {
					final BookTextPositionQuota last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
					if (last != null && next.startTextPositionInBook <= last.endTextPositionInBook + 1) {
						if (next.endTextPositionInBook > last.endTextPositionInBook) {
							last.endTextPositionInBook = next.endTextPositionInBook;
							last.endZLTextPosition = next.endZLTextPosition;
						}
						last.seconds += next.seconds;
					} else {
						merged.add(next);
					}
				}
				storeQuotas("read:" + bookIdServer, merged);
			}
		}
	}

	public List<BookTextPositionQuota> getReadBookQuotaLog(String bookIdServer) {
		return loadQuotas("log:" + bookIdServer);
	}

	public void clearReadBookQuotaLog(String bookIdServer) {
		remove("log:" + bookIdServer);
	}

	public void clearAllReadBookQuota() {
		synchronized (ourMemory) {
			for (String key : keys()) {
				if (key.startsWith("read:") || key.startsWith("log:")) {
					remove(key);
				}
			}
		}
	}

	private static List<BookTextPositionQuota> loadQuotas(String key) {
		final List<BookTextPositionQuota> list = new ArrayList<BookTextPositionQuota>();
		try {
			final JSONArray array = new JSONArray(get(key) != null ? get(key) : "[]");
			for (int i = 0; i < array.length(); i++) {
				final JSONObject o = array.getJSONObject(i);
				final BookTextPositionQuota quota = new BookTextPositionQuota();
				quota.seconds = o.getLong("t");
				quota.startTextPositionInBook = o.getInt("ts");
				quota.endTextPositionInBook = o.getInt("te");
				quota.startZLTextPosition = new ZLTextFixedPosition(o.getInt("sp"), o.getInt("se"), o.getInt("sc"));
				quota.endZLTextPosition = new ZLTextFixedPosition(o.getInt("ep"), o.getInt("ee"), o.getInt("ec"));
				list.add(quota);
			}
		} catch (JSONException e) {
			// a damaged list reads as empty
		}
		return list;
	}

	private static void storeQuotas(String key, List<BookTextPositionQuota> quotas) {
		final JSONArray array = new JSONArray();
		try {
			for (BookTextPositionQuota quota : quotas) {
				final ZLTextPosition start = quota.startZLTextPosition;
				final ZLTextPosition end = quota.endZLTextPosition;
				array.put(new JSONObject().put("t", quota.seconds).put("ts", quota.startTextPositionInBook)
						.put("te", quota.endTextPositionInBook).put("sp", start.getParagraphIndex())
						.put("se", start.getElementIndex()).put("sc", start.getCharIndex())
						.put("ep", end.getParagraphIndex()).put("ee", end.getElementIndex()).put("ec", end.getCharIndex()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		put(key, array.toString());
	}
}
