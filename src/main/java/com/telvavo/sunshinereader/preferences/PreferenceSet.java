/*
 * Groups Android preferences so that one shared state is computed once and applied to every
 * member. run() calls detectState() a single time, then update() for each added preference in
 * insertion order.
 */
package com.telvavo.sunshinereader.preferences;

import android.preference.Preference;

import java.util.LinkedList;

abstract class PreferenceSet<T> implements Runnable {
	private final LinkedList<Preference> myPreferences = new LinkedList<Preference>();

	final void add(Preference preference) {
		myPreferences.add(preference);
	}

	public final void run() {
		final T state = detectState();
		for (Preference p : myPreferences) {
			update(p, state);
		}
	}

	protected abstract T detectState();

	protected abstract void update(Preference preference, T state);

	abstract static class Enabler extends PreferenceSet<Boolean> {
		protected void update(Preference preference, Boolean state) {
			// The Boolean is auto-unboxed, so a null state from detectState would throw
			// NullPointerException here.
			preference.setEnabled(state);
		}
	}

	static class Reloader extends PreferenceSet<Void> {
		protected Void detectState() {
			return null;
		}

		/**
		 * The cast throws ClassCastException if a preference added to a Reloader does not
		 * implement ReloadablePreference.
		 */
		protected void update(Preference preference, Void state) {
			((ReloadablePreference) preference).reload();
		}
	}
}
