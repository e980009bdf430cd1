/*
 * Holds the algorithm names, and the key and IV file names, that JEUtil uses.
 */
package co.id.j4u.util;

public class JEConstants {

	public interface ALGORITHM {
		public static String AES_CBC_NOPAD = "AES/CBC/NoPadding";
		public static String AES_CBC_PKCS5PAD = "AES/CBC/PKCS5Padding";
		public static String AES = "AES";
	}

	public interface FILE {
		public static String KEY = "key";
		public static String IV = "iv";
	}

}
