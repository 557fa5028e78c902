/*
 * Decodes base64 text with the platform decoder and its default flags. A decoding failure gives a
 * null result instead of an exception.
 */
package com.veltavo.health.util;

/**
 * Base64 decoding over android.util.Base64.
 */
public final class Base64
{
	private Base64()
	{
	}

	/**
	 * @return the decoded bytes, or null if the text is not valid base64
	 */
	public static byte[] decodeFast(String text)
	{
		try
		{
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
