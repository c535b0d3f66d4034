/*
 * Matches whole strings against two precompiled patterns, one for an email shape and one for an
 * 11-digit mobile number.
 */
package com.telvavo.sunshinereader.help;

import java.util.regex.Pattern;

public class StringValidate {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
	// Mainland mobile numbers: 11 digits starting with 13-19.
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	public static boolean isMobileNO(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}
}
