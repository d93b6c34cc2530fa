package com.braveto.w22.utils;

/**
 * Hex text and byte helpers for the sample packets of the band.
 */
public class HexUtil {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** "04030201" to {0x04, 0x03, 0x02, 0x01}; two hex digits per byte, no separators. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}
		int len = hex.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/** {0x04, 0x03} to "0403". */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Combines the first length bytes into an int. With littleEndian false b[0] is the most
	 * significant byte; four bytes give a signed two's complement value.
	 */
	public static int getInt(byte[] b, boolean littleEndian, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			int index = littleEndian ? length - 1 - i : i;
			value = (value << 8) | (b[index] & 0xFF);
		}
		return value;
	}
}
