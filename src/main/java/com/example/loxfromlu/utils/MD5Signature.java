/*
 * Hashes text as UTF-8 bytes by delegating to the byte overload, which formats the 16-byte digest
 * as hex.
 */
package com.example.loxfromlu.utils;
// MD5 as 32 lowercase hex chars (SNUserConfigurationAPI, UpdateGateway.checkDate).

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Signature {

	/**
	 * 字符串（UTF-8）的MD5，32位小写16进制
	 */
	public static String md5Signature(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		return md5Signature(text.getBytes("UTF-8"));
	}

	/**
	 * 字节数组的MD5，32位小写16进制
	 */
	public static String md5Signature(byte[] data) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] digest = md5.digest(data);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// & 0xff reads the byte as unsigned, so 0xF3 becomes "f3" instead of the eight digits
			// of a negative int.
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() < 2) {
				// Pads single digits, so 0x0A becomes "0a" and the result is always 32 characters.
				sb.append("0");
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
