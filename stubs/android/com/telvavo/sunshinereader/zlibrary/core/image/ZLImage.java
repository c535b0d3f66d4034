// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.image;

/** Encoded image bytes (JPEG, PNG, ...) as found in the book file. */
public class ZLImage {
	private final byte[] myData;

	public ZLImage(byte[] data) {
		myData = data;
	}

	public byte[] getData() {
		return myData;
	}
}
