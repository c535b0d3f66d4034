// Stand-in for the reading engine (plain class for code kept from the engine).
package com.telvavo.sunshinereader.fbreader.network.urlInfo;

import com.telvavo.sunshinereader.zlibrary.core.util.MimeType;

public class BookUrlInfo extends UrlInfo {
	private static final long serialVersionUID = 1L;

	public BookUrlInfo(Type type, String url, MimeType mime) {
		super(type, url, mime);
	}
}
