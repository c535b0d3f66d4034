// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.filesystem;

import java.io.File;

public class ZLPhysicalFile {
	private final File myFile;

	public ZLPhysicalFile(String path) {
		myFile = new File(path);
	}

	public String getPath() {
		return myFile.getPath();
	}

	/** The file name without its folder, e.g. "book.txt". */
	public String getShortName() {
		return myFile.getName();
	}

	/** Lower-cased text after the last dot, or "" when the name has no dot. */
	public String getExtension() {
		final String name = myFile.getName();
		final int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
	}

	public long size() {
		return myFile.length();
	}
}
