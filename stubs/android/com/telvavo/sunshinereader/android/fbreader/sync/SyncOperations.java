// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader.sync;

import android.content.Context;

import com.telvavo.sunshinereader.fbreader.fbreader.options.SyncOptions;

/** There is no sync service to start in this engine. */
public abstract class SyncOperations {
	public static void enableSync(Context context, SyncOptions options) {
	}
}
