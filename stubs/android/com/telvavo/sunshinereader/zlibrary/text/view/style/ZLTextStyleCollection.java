// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.text.view.style;

import com.telvavo.sunshinereader.zlibrary.core.options.ZLIntegerRangeOption;

public class ZLTextStyleCollection {
	private final BaseStyle myBaseStyle = new BaseStyle();

	public BaseStyle getBaseStyle() {
		return myBaseStyle;
	}

	/** Font size in density-independent pixels; line spacing in tenths of the font size. */
	public static class BaseStyle {
		public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption("Style", "Base:fontSize", 10, 60, 20);
		public final ZLIntegerRangeOption LineSpacingOption = new ZLIntegerRangeOption("Style", "Base:lineSpacing", 5, 30, 12);
	}
}
