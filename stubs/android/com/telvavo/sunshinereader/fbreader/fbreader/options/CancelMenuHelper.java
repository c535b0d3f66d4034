// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.fbreader.options;

public class CancelMenuHelper {
	public enum ActionType {
		returnTo, close
	}
}
