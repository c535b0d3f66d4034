// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.application;

import com.telvavo.sunshinereader.zlibrary.core.view.ZLViewWidget;

public interface ZLApplicationWindow {
	void setWindowTitle(String title);

	void showErrorMessage(String resourceKey);

	void showErrorMessage(String resourceKey, String parameter);

	ZLApplication.SynchronousExecutor createExecutor(String key);

	void processException(Exception e);

	void refresh();

	ZLViewWidget getViewWidget();

	void close();

	int getBatteryLevel();
}
