/*
 * Contract for a span of text given by its start position, end position and string.
 */
package com.telvavo.sunshinereader.fbreader.util;

import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextPosition;

public interface TextSnippet {
	ZLTextPosition getStart();

	ZLTextPosition getEnd();

	String getText();
}
