/*
 * Fixed title and content pair; only code in this package can create one.
 */
package com.telvavo.sunshinereader.fbreader.tips;

public class Tip {
	public final CharSequence Title;
	public final CharSequence Content;

	Tip(CharSequence title, CharSequence content) {
		Title = title;
		Content = content;
	}
}
