/*
 * Book URL entry that also carries a purchase price; type, address and MIME type go to BookUrlInfo
 * unchanged.
 */
package com.telvavo.sunshinereader.fbreader.network.urlInfo;

import com.telvavo.sunshinereader.zlibrary.core.money.Money;
import com.telvavo.sunshinereader.zlibrary.core.util.MimeType;

public class BookBuyUrlInfo extends BookUrlInfo {
	private static final long serialVersionUID = 7877935250896069650L;

	/**
	 * Set once in the constructor exactly as passed in.
	 */
	public final Money Price;

	public BookBuyUrlInfo(Type type, String url, MimeType mime, Money price) {
		super(type, url, mime);
		Price = price;
	}
}
