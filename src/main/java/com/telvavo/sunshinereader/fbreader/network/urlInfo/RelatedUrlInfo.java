/*
 * URL entry paired with a display title; UrlInfo handles type, address and MIME type, and the
 * title is stored as given.
 */
package com.telvavo.sunshinereader.fbreader.network.urlInfo;

import com.telvavo.sunshinereader.zlibrary.core.util.MimeType;

public class RelatedUrlInfo extends UrlInfo {
	private static final long serialVersionUID = -893514485257788098L;

	public final String Title;

	public RelatedUrlInfo(Type type, String title, String url, MimeType mime) {
		super(type, url, mime);
		Title = title;
	}
}
