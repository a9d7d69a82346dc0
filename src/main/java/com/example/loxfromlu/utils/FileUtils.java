/*
 * Maps a selector to one of three raw resources and reads that resource fully into memory, so the
 * caller gets the whole package as one array.
 */
package com.example.loxfromlu.utils;
// The whole firmware raw resource as bytes (UpdateGateway.checkDate).

import android.content.Context;

import com.calvito.mobilec.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * 读取升级包：1 M10，2 M11，3 M20；其他值返回null
	 */
	public static byte[] getBytes(int sel, Context context) throws IOException {
		int rawId;
		switch (sel) {
		case 1:
			rawId = R.raw.m10;
			break;
		case 2:
			rawId = R.raw.m11;
			break;
		case 3:
			rawId = R.raw.m20;
			break;
		default:
			// Any other selector returns null without opening a resource, so callers must check
			// for null.
			return null;
		}
		InputStream is = context.getResources().openRawResource(rawId);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		byte[] b = new byte[1024];
		int n;
		try {
			// Reads up to 1024 bytes per pass until read returns -1.
			while ((n = is.read(b)) != -1) {
				bos.write(b, 0, n);
			}
		} finally {
			// The stream is closed even when a read throws; the IOException still reaches the
			// caller.
			is.close();
		}
		return bos.toByteArray();
	}
}
