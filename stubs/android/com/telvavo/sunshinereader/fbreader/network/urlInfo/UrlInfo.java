// Stand-in for the reading engine (plain class for code kept from the engine).
package com.telvavo.sunshinereader.fbreader.network.urlInfo;

import com.telvavo.sunshinereader.zlibrary.core.util.MimeType;

import java.io.Serializable;

public class UrlInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Type {
		Catalog, Image, Book, BookBuy, Related
	}

	public final Type InfoType;
	public final String Url;
	public final MimeType Mime;

	public UrlInfo(Type type, String url, MimeType mime) {
		InfoType = type;
		Url = url;
		Mime = mime;
	}
}
