/*
 * Hashing helpers: sha512Hex hashes the UTF-8 bytes of a string with SHA-512 and turns the digest
 * into uppercase hex through toHex.
 */
package de.zenrevan;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public abstract class Hashes
{

	/**
	 * Null or empty input returns null and a digest failure returns "", otherwise the result is
	 * 128 hex characters.
	 */
	public static String sha512Hex(String text)
	{
		String hex = "";

		if (text != null && !text.isEmpty())
		{
			try
			{
				MessageDigest md = MessageDigest.getInstance("SHA-512");
				md.update(text.getBytes(Charset.forName("UTF-8")));
				hex = toHex(md.digest());

			}
			catch (Throwable t)
			{
				hex = "";
			}

			return hex;
		}
		else
		{
			return null;
		}
	}

	/**
	 * null gives "". Each byte becomes two characters, high nibble first.
	 */
	public static String toHex(byte[] bytes)
	{
		StringBuilder sb = null;

		if (bytes == null)
		{
			sb = new StringBuilder("");
		}
		else
		{
			sb = new StringBuilder(bytes.length * 2);

			for (int i = 0; i < bytes.length; i++)
			{
				// The shift extends the sign, so the mask is needed: byte -1 shifted right by 4 is
				// -1, and masking gives 15, which is 'F'.
				sb.append("0123456789ABCDEF".charAt(bytes[i] >> 4 & 0xF));
				sb.append("0123456789ABCDEF".charAt(bytes[i] & 0xF));

			} // end for i

		} // end else

		return sb.toString();

	}

}
