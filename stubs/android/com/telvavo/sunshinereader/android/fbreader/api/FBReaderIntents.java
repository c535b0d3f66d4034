// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader.api;

import android.content.Intent;

import com.telvavo.sunshinereader.fbreader.book.Bookmark;
import com.telvavo.sunshinereader.fbreader.book.SerializerUtil;

public abstract class FBReaderIntents {
	/** The bookmark serialized in the "fbreader.bookmark" extra, or null. */
	public static Bookmark getBookmarkExtra(Intent intent) {
		return SerializerUtil.deserializeBookmark(intent.getStringExtra("fbreader.bookmark"));
	}
}
