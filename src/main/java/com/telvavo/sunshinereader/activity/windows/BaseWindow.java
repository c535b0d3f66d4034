/*
 * The contract shared by the reader's popup windows: show over a root view, hide, and report
 * whether visible.
 */
package com.telvavo.sunshinereader.activity.windows;

import android.view.View;

public interface BaseWindow {
	public void show(View rootView);
	public  void hide();
	public  boolean isShow();
}
