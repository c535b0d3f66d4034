// Stand-in for ShareSDK's framework: there are no share platforms to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Empty here; ShareSDK's initSDK initializes the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
