/*
 * Computes an MD5 digest of a string's bytes in the platform default charset and renders it as 32
 * lowercase hex digits. md5Half keeps the middle 16 digits and md5Hex all 32, while hexToBytes,
 * with hexCharToNibble, turns lowercase hex text back into bytes.
 */
package com.priteria.sdk.data;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具
 */
public final class Md5Util
{
	public static String md5Half(String source)
	{
		StringBuffer md5StrBuff = null;
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(source.getBytes());
			byte[] byteDigest = md5.digest();
			int i;
			md5StrBuff = new StringBuffer("");
			for (int offset = 0; offset < byteDigest.length; offset++)
			{
				// Widening keeps the sign, so negative bytes get 256 added: -1 becomes 255 and
				// prints as "ff".
				i = byteDigest[offset];
				if (i < 0)
				{
					i += 256;
				}
				// Values below 16 print as one digit, so the leading 0 keeps every byte at two
				// characters.
				if (i < 16)
				{
					md5StrBuff.append("0");
				}
				md5StrBuff.append(Integer.toHexString(i));
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		// Characters 8 to 23 of the 32-digit hex, that is digest bytes 4 to 11.
		return md5StrBuff.toString().substring(8, 24);
	}

	private static String md5Hex(String source)
	{
		StringBuffer md5StrBuff = null;
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(source.getBytes());
			byte[] byteDigest = md5.digest();
			int i;
			md5StrBuff = new StringBuffer("");
			for (int offset = 0; offset < byteDigest.length; offset++)
			{
				i = byteDigest[offset];
				if (i < 0)
				{
					i += 256;
				}
				if (i < 16)
				{
					md5StrBuff.append("0");
				}
				md5StrBuff.append(Integer.toHexString(i));
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return md5StrBuff.toString();
	}

	
	/**
	 * @param s 16进制字符
	 * @return
	 */
	private static byte[] hexToBytes(String s)
	{
		// Two characters make one byte; an odd trailing character is ignored.
		byte[] b = new byte[s.length() / 2];
		char[] c = s.toCharArray();
		for (int i = 0; i < b.length; i++)
		{
			int pos = i * 2;
			b[i] = (byte) (hexCharToNibble(c[pos]) << 4 | hexCharToNibble(c[pos + 1]));
		}
		return b;
	}

	/**
	 * 获取16进制每一位
	 * @param hexChar
	 * @return
	 */
	private static byte hexCharToNibble(char hexChar)
	{
		// Only lowercase hex digits map to 0 to 15; uppercase or other characters give -1.
		return (byte) "0123456789abcdef".indexOf(hexChar);
	}
}
