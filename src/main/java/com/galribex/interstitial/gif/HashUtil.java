/*
 * Turns a string into the lowercase hex of its MD5 digest, encoding it with the platform default
 * charset.
 */
package com.galribex.interstitial.gif;

import java.security.MessageDigest;

public final class HashUtil {

	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4",
			"5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * Two digits per byte, high nibble first: byte -1 is 255, giving "ff".
	 */
	private static String toHex(byte[] in) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < in.length; i++) {
			int b = in[i];
			if (b < 0) {
				b += 256;
			}
			int d1 = b / 16;
			int d2 = b % 16;
			String hex = HEX_DIGITS[d1] + HEX_DIGITS[d2];

			out.append(hex);
		}

		return out.toString();
	}

	public static String md5(String str) {
		String value = null;
		try {
			value = new String(str);
			byte[] defaultBytes = value.getBytes();
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(defaultBytes);
			byte messageDigest[] = algorithm.digest();
			value = toHex(messageDigest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
