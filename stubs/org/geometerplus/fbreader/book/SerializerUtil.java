/*
 * Stand-in for the reading engine (FBReader's serializer): a bookmark as a JSON string and back.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.json.JSONException;
import org.json.JSONObject;

public final class SerializerUtil {
	private SerializerUtil() {
	}

	/**
	 * Writes a flat JSON object with short keys, whereas FBReader's serializer writes XML, so a
	 * string written by one is not read by the other.
	 */
	public static String serialize(Bookmark bookmark) {
		try {
			return new JSONObject().put("id", bookmark.getId()).put("book", bookmark.getBookPath())
					.put("text", bookmark.getText()).put("note", bookmark.getOriginalText())
					.put("sp", bookmark.getStart().ParagraphIndex).put("se", bookmark.getStart().ElementIndex)
					.put("sc", bookmark.getStart().CharIndex).put("ep", bookmark.getEnd().ParagraphIndex)
					.put("ee", bookmark.getEnd().ElementIndex).put("ec", bookmark.getEnd().CharIndex)
					.put("toc", bookmark.getTocTree()).put("visible", bookmark.isVisible())
					.put("created", bookmark.getTimestamp(Bookmark.DateType.Creation))
					.put("modified", bookmark.getTimestamp(Bookmark.DateType.Modification))
					.put("accessed", bookmark.getTimestamp(Bookmark.DateType.Access))
					.put("style", bookmark.getStyleId()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null for text that is not a serialized bookmark.
	 */
	public static Bookmark deserializeBookmark(String text) {
		try {
			final JSONObject o = new JSONObject(text);
			return new Bookmark(o.getLong("id"), o.getString("book"), o.optString("text"), o.optString("note"),
					new ZLTextFixedPosition(o.getInt("sp"), o.getInt("se"), o.getInt("sc")),
					new ZLTextFixedPosition(o.getInt("ep"), o.getInt("ee"), o.getInt("ec")), o.optString("toc"),
					o.optBoolean("visible", true), o.optLong("created"), o.optLong("modified"), o.optLong("accessed"),
					o.optInt("style"));
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}
}
