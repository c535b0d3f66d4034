// Stand-in for the Umeng push registrar: the registration id is a fixed token made from the
// package name, never null.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return "local-" + context.getPackageName();
	}
}
