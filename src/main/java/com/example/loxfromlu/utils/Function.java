/*
 * Two small helpers: one builds two-digit hex text, the other builds little-endian byte pairs.
 */
package com.example.loxfromlu.utils;
// Hex and byte conversions (LampResolveUtils, UpdateGateway).

public class Function {

	/**
	 * 10进制转2位16进制字符串（小写，不足两位补0），用于色温通道值0~128
	 */
	public static String int10toHexString(int value) {
		String hex = Integer.toHexString(value);
		if (hex.length() < 2) {
			// Example: 10 gives "0a" and 128 gives "80". Values above 255 give more than two
			// digits.
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * 取低16位转2字节数组，低字节在前（小端）；short值也走这里
	 */
	public static byte[] shortToByteArray2(int value) {
		byte[] b = new byte[2];
		b[0] = (byte) (value & 0xff);
		// Example: 0x1234 gives {0x34, 0x12}. Bits above the low 16 are dropped.
		b[1] = (byte) (value >> 8 & 0xff);
		return b;
	}
}
