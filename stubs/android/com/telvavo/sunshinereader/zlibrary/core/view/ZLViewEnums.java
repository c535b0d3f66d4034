// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.view;

public interface ZLViewEnums {
	enum PageIndex {
		previous, current, next
	}

	enum Direction {
		leftToRight, rightToLeft, up, down
	}
}
