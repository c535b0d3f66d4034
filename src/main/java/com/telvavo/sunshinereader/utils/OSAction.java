/*
 * Callbacks for the asynchronous HTTP tasks: before the request, with progress values, and with
 * the response body or null.
 */
package com.telvavo.sunshinereader.utils;

public interface OSAction {
	Object willdoAction();
	void doingAction(int task);
	void doneAction(Object result);
}
