// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.book;

import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextFixedPosition;

import org.json.JSONException;
import org.json.JSONObject;

/** Bookmarks as JSON text, for intent extras. */
public abstract class SerializerUtil {
	public static String serialize(Bookmark bookmark) {
		try {
			return new JSONObject().put("book", bookmark.getBookId()).put("text", bookmark.getText())
					.put("paragraph", bookmark.ParagraphIndex).put("element", bookmark.ElementIndex)
					.put("char", bookmark.CharIndex).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Null for a null or malformed string. */
	public static Bookmark deserializeBookmark(String data) {
		try {
			final JSONObject json = new JSONObject(data);
			return new Bookmark(json.getLong("book"), json.optString("text"), new ZLTextFixedPosition(
					json.getInt("paragraph"), json.getInt("element"), json.getInt("char")));
		} catch (Exception e) {
			return null;
		}
	}
}
