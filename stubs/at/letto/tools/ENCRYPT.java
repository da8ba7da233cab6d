// Stand-in for the maker's helper class at.letto.tools.ENCRYPT: the MD5 hash of a text, used as
// a short cache key.
package at.letto.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ENCRYPT {

	/**
	 * MD5 of the UTF-8 bytes of the text as a hex number; leading zeros are left out, so the key
	 * can be shorter than 32 digits ("falsch": not the usual hex form of MD5).
	 */
	public static String md5falsch(String s) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return new BigInteger(1, md5).toString(16);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
