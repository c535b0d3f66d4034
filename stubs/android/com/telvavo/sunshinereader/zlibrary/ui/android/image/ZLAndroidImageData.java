// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ZLAndroidImageData {
	private final byte[] myData;

	ZLAndroidImageData(byte[] data) {
		myData = data;
	}

	/** The image scaled to exactly width x height, or null when the data is no image. */
	public Bitmap getBitmap(int width, int height) {
		final Bitmap bitmap = BitmapFactory.decodeByteArray(myData, 0, myData.length);
		return bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, true) : null;
	}
}
