package com.braveto.w22.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text compression for ECG sample files: UTF-8 text, gzip, then Base64 without line breaks (the
 * form the server stores and returns).
 */
public class ZipUtil {
	private static final String CHARSET = "UTF-8";

	public static String compress(String text) throws IOException {
		if (text == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		gzip.write(text.getBytes(CHARSET));
		gzip.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Inverse of compress. Text that is not in that form (such as the "-1" / "-2" failure marks
	 * of the download) throws IOException.
	 */
	public static String uncompress(String text) throws IOException {
		if (text == null) {
			throw new IOException("nothing to uncompress");
		}
		byte[] data;
		try {
			data = Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new IOException("not Base64: " + e.getMessage());
		}
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = gzip.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			return bos.toString(CHARSET);
		} finally {
			gzip.close();
		}
	}
}
