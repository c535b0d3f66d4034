// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.ui.android.image;

import com.telvavo.sunshinereader.zlibrary.core.image.ZLImage;

public class ZLAndroidImageManager {
	private static ZLAndroidImageManager ourInstance;

	public static ZLAndroidImageManager Instance() {
		return ourInstance;
	}

	public ZLAndroidImageManager() {
		ourInstance = this;
	}

	/** Null when the image has no data. */
	public ZLAndroidImageData getImageData(ZLImage image) {
		return image != null && image.getData() != null ? new ZLAndroidImageData(image.getData()) : null;
	}
}
