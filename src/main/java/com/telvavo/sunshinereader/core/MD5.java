/*
 * Hashes a byte array with the platform MD5 digest and renders the result as hex text.
 */
package com.telvavo.sunshinereader.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as 32 lower-case hex digits, used to name cover and book files.
 */
public class MD5 {
	public static String getMD5(byte[] source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0-255, so %02x always prints two
				// digits. For example, byte -1 becomes ff and 10 becomes 0a, and the 16 digest
				// bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// This is reached only when MD5 is unavailable, and callers then get null.
		return null;
	}
}
