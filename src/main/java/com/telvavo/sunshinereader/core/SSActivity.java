/*
 * Callback through which DownloadService reports a book's download percentage to the top activity.
 */
package com.telvavo.sunshinereader.core;

public interface SSActivity {
	/**
	 * 更新下载状态
	 */
	void updateHtmlProcess(long bookid ,int prog);
	
}
