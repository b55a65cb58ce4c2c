package com.taltato.api.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password hashing as the server expects it.
 */
public class PassWordUtil {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits; e.g. "123456" gives
	 * "e10adc3949ba59abbe56e057f20f883e". The result is compared case-sensitively with the stored
	 * login pwd (UpdateUserPwdActivity), so the case must not change. Null gives null.
	 */
	public static String MD5Encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(plain.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
