/*
 * A Thread subclass that is constructed with the activity, handler, URL and file name, then
 * started once. run blocks on the download, then posts exactly one message, and only on success
 * launches the installer.
 */
package com.telvavo.sunshinereader.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.utils.OSHttp;

import java.io.File;

/**
 * Downloads the new apk into the cache folder on its own thread, tells the handler ("result" is
 * "true" or "false", "file" the saved path), then offers the file to Android's installer.
 */
public class AppFileDownload extends Thread {
	private Activity mActivity;
	private Handler mHandler;
	private String mUrl;
	private String mFileName;

	public AppFileDownload(Activity activity, Handler handler, String url, String fileName) {
		mActivity = activity;
		mHandler = handler;
		mUrl = url;
		mFileName = fileName;
	}

	@Override
	public void run() {
		// The file is always placed in the cache directory under the given name.
		final File file = new File(Paths.cacheDirectory(), mFileName);
		boolean res = OSHttp.downloadFile(mUrl, file.getPath());

		Message msg = new Message();
		Bundle data = new Bundle();
		// The handler gets one message whether the download succeeded or failed. The result
		// travels as the text "true" or "false" rather than a boolean, so the receiver must
		// compare strings.
		data.putString("result", res ? "true" : "false");
		data.putString("file", file.getPath());
		msg.setData(data);
		mHandler.sendMessage(msg);

		// A failed download starts nothing. On success the install intent is built and started on
		// the UI thread via runOnUiThread, after the message has already been queued.
		if (res) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// The NEW_TASK flag starts the installer as its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(intent);
				}
			});
		}
	}
}
