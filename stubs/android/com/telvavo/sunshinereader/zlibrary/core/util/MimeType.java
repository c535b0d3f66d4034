// Stand-in for the reading engine (plain class for code kept from the engine).
package com.telvavo.sunshinereader.zlibrary.core.util;

import java.io.Serializable;

public final class MimeType implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String Name;

	public MimeType(String name) {
		Name = name;
	}
}
