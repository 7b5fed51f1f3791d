/*
 * MD5 hex digests and URL form coding, each fixed to UTF-8. Each method wraps a checked exception
 * that cannot occur for these names into an unchecked one.
 */
package com.ixnodex.platform.zhimakaimen;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing and URL coding of the values the app sends and reads back, all in UTF-8.
 */
public class MySecurity {

	/**
	 * 32 lower-case hex digits.
	 */
	public static String MD5Encrypt(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so -1 prints as ff rather than
				// ffffffff. %02x keeps a leading zero, so 10 prints as 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// MD5 and UTF-8 must exist on every Java platform, so callers are spared the checked
			// exceptions.
			throw new IllegalStateException(e);
		}
	}

	public static String URLEncode(String text) {
		try {
			// Form encoding: a space becomes + and é becomes %C3%A9.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String URLDecode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
