/*
 * Implemented by preferences that a Reloader set refreshes by calling reload().
 */
package com.telvavo.sunshinereader.preferences;

public interface ReloadablePreference {
	void reload();
}
