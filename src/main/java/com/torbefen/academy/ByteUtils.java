package com.torbefen.academy;

/* 바이트 배열 <-> 숫자 문자열 (AES 키와 암호문은 16진수 문자열로 오간다) */
public class ByteUtils
{
	/**
	 * radix 진수 문자열을 바이트 배열로 바꾼다. 한 바이트는 16진수 2자리, 2진수 8자리, 그 밖(8진수 등)은 3자리.
	 * 예) toBytes("0a1B", 16) -> {0x0a, 0x1b}
	 */
	public static byte[] toBytes(String digits, int radix) throws IllegalArgumentException, NumberFormatException
	{
		if (digits == null) {
			return null;
		}
		int divLen = (radix == 16) ? 2 : (radix == 2) ? 8 : 3;
		int length = digits.length();
		if (length % divLen != 0) {
			throw new IllegalArgumentException("For input string: \"" + digits + "\"");
		}
		byte[] bytes = new byte[length / divLen];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(i * divLen, (i + 1) * divLen), radix);
		}
		return bytes;
	}
	
	/** 바이트 배열을 16진수 소문자 문자열로 (바이트당 2자리) */
	public static String toHexString(byte[] bytes)
	{
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(Character.forDigit((bytes[i] >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(bytes[i] & 0x0F, 16));
		}
		return sb.toString();
	}
}
