// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.book;

public class Author {
	public final String DisplayName;

	public Author(String displayName) {
		DisplayName = displayName;
	}
}
