// Stand-in for the Umeng push SDK: enable() is accepted and no push messages ever arrive.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	/**
	 * Each call returns a new agent and ignores the context, unlike the Umeng SDK, which hands
	 * back one shared instance.
	 */
	public static PushAgent getInstance(Context context) {
		return new PushAgent();
	}

	public void enable() {
	}
}
