/*
 * Settings entry whose title and URL both come from one resource subtree. The URL is shown as the
 * summary and is opened in a viewing activity when the entry is tapped.
 */
package com.telvavo.sunshinereader.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.telvavo.sunshinereader.zlibrary.core.resources.ZLResource;

class UrlPreference extends Preference
	implements Preference.OnPreferenceClickListener {
	private final String myUrl;

	UrlPreference(Context context, ZLResource resource, String resourceKey) {
		super(context);
		final ZLResource value = resource.getResource(resourceKey);
		myUrl = value.getResource("url").getValue();
		setTitle(value.getValue());
		setSummary(myUrl);
		setOnPreferenceClickListener(this);
	}

	/**
	 * Any failure to start the activity is caught and printed, such as no installed app handling
	 * the URI, so the settings screen keeps running. Returning true marks the click as handled.
	 */
	public boolean onPreferenceClick(Preference preference) {
		try {
			getContext().startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return true;
	}
}
