/*
 * Provides AES encryption around one shared static Cipher. generate makes a fresh 128-bit key and
 * a provider-chosen IV and writes both, Base64-encoded, to the files named by FILE.KEY and FILE.IV
 * in a directory. install reads those two files back and replaces the shared cipher in either
 * encrypt or decrypt mode. encrypt, decrypt, their String variants, doFileToFile and
 * readEncryptFile all use that shared cipher, throw IOException until install has run, and work
 * only in the mode of the last install. Text gets a Base64 layer on both sides: plaintext is
 * Base64-encoded before encryption, and ciphertext is Base64-encoded for String and file output.
 */
package co.id.j4u.main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

import co.id.j4u.util.JEConstants.ALGORITHM;
import co.id.j4u.util.JEConstants.FILE;

/**
 * Utility for Encryption
 * 
 */
@SuppressWarnings("restriction")
public class JEUtil {

	/**
	 * Default key algorithm used by the one-argument generate and the two-argument install; the
	 * overloads that take algorithm parameters shadow this field inside their bodies.
	 */
	private static final String algorithmKey = ALGORITHM.AES;

	/**
	 * Default transformation: CBC needs the IV that generate stores, and PKCS5 padding lets
	 * doFinal accept input of any length.
	 */
	private static final String algorithmCipher = ALGORITHM.AES_CBC_PKCS5PAD;

	/**
	 * Used by every encrypt and decrypt method; it is null until install runs, and each install
	 * replaces it, so the mode of the most recent install applies to every later call.
	 */
	private static Cipher cipher;

	/**
	 * Parameter <b>dir</b> cannot null!<br/>
	 * Generate configurations authenticate can by encrypt/decrypt.
	 * 
	 * @param dir
	 *            directory to save generate results.
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws InvalidAlgorithmParameterException
	 * 
	 */
	public static void generate(String dir, String algorithmKey, String algorithmCipher) throws IOException,
	        NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, InvalidParameterSpecException,
	        InvalidAlgorithmParameterException {
		// The appended slash lets dir be given with or without a trailing separator; mkdirs also
		// creates any missing parent directories.
		File fDir = new File(dir+"/");
		if (!fDir.exists()) {
			fDir.mkdirs();
		}
		SecretKey key = getSecretKey(algorithmKey);
		// The IV is passed as null only so that, in encrypt mode, the provider picks a random IV,
		// which is then read back from the cipher's parameters; this cipher is local and never
		// replaces the shared field.
		Cipher cipher = createCipher(algorithmCipher, Cipher.ENCRYPT_MODE, key, null);
		byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
		// With the default AES transformation a 128-bit key is 16 bytes, and 16 bytes
		// Base64-encode to 24 characters ending in two '=' signs; the CBC IV is also 16 bytes, so
		// each file holds one 24-character line.
		byte[] keyByte = encode(key.getEncoded());
		byte[] ivByte = encode(iv);
		// Existing key and iv files are overwritten, so data encrypted with an earlier pair can no
		// longer be decrypted after installing from this directory.
		creatingFile(fDir.getAbsolutePath(), keyByte, ivByte);
	}

	/**
	 * Parameter <b>dir</b> cannot null!<br/>
	 * Generate configurations authenticate can by encrypt/decrypt.
	 * 
	 * @param dir
	 *            directory to save generate results.
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws InvalidAlgorithmParameterException
	 * 
	 */
	public static void generate(String dir) throws IOException, NoSuchAlgorithmException, InvalidKeyException,
	        NoSuchPaddingException, InvalidParameterSpecException, InvalidAlgorithmParameterException {
		generate(dir, algorithmKey, algorithmCipher);
	}

	/**
	 * Setup configurations authenticate can by encrypt/decrypt.
	 * 
	 * @param authDir
	 *            authentication files directory.
	 * @param isEncrypt
	 *            setup encrypt (true) or decrypt (false).
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static void install(String authDir, boolean isEncrypt) throws IOException, InvalidKeyException,
	        NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		// Only the mode is chosen here; the default algorithms are used, so the key files must
		// come from generate with the same defaults.
		if (isEncrypt) {
			install(authDir, algorithmKey, algorithmCipher, Cipher.ENCRYPT_MODE);
		} else {
			install(authDir, algorithmKey, algorithmCipher, Cipher.DECRYPT_MODE);
		}
	}

	/**
	 * Setup configurations authenticate can by encrypt/decrypt.
	 * 
	 * @param authDir
	 *            authentication files directory.
	 * @param algorithmKey
	 *            algorithm Keys.
	 * @param algorithmCipher
	 *            algorithm Cipher.
	 * @param isEncrypt
	 *            setup encrypt (true) or decrypt (false).
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static void install(String authDir, String algorithmKey, String algorithmCipher, boolean isEncrypt)
	        throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
	        InvalidAlgorithmParameterException {
		if (isEncrypt) {
			install(authDir, algorithmKey, algorithmCipher, Cipher.ENCRYPT_MODE);
		} else {
			install(authDir, algorithmKey, algorithmCipher, Cipher.DECRYPT_MODE);
		}

	}

	/**
	 * Encrypt text to byte[] (use "\n" to split rows!)
	 * 
	 * @param text
	 * @return byte[] encrypted.
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws InvalidAlgorithmParameterException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static byte[] encrypt(String text) throws IOException, NoSuchAlgorithmException, InvalidKeyException,
	        NoSuchPaddingException, InvalidParameterSpecException, InvalidAlgorithmParameterException,
	        IllegalBlockSizeException, BadPaddingException {
		// Encrypting
		validateCipher();
		// The text is Base64-encoded before encryption, so decrypt later returns Base64 bytes
		// rather than the text. Example: "abc" becomes the 4 bytes "YWJj", which PKCS5 padding
		// fills to one 16-byte ciphertext block. doFinal resets the cipher to its installed state,
		// so the shared cipher can be called again.
		return cipher.doFinal(encode(text));
	}

	/**
	 * Encrypt text to String (use "\n" to split rows!)
	 * 
	 * @param text
	 * @return String normal
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws InvalidAlgorithmParameterException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static String encryptToString(String text) throws IOException, NoSuchAlgorithmException, InvalidKeyException,
	        NoSuchPaddingException, InvalidParameterSpecException, InvalidAlgorithmParameterException,
	        IllegalBlockSizeException, BadPaddingException {
		byte[] b = encrypt(text);
		// The 16-byte ciphertext from the example above becomes a 24-character Base64 string,
		// which is the form decrypt and decryptToString expect as input.
		return new String(encode(b));
	}

	/**
	 * Decrypt text to byte[] (use "\n" to split rows!)
	 * 
	 * @param text
	 * @return byte[] normal
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws InvalidAlgorithmParameterException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static byte[] decrypt(String text) throws IOException, NoSuchAlgorithmException, InvalidKeyException,
	        NoSuchPaddingException, InvalidParameterSpecException, InvalidAlgorithmParameterException,
	        IllegalBlockSizeException, BadPaddingException {
		validateCipher();
		// Removes the outer Base64 layer and then runs the cipher. Only a cipher installed in
		// decrypt mode with the same key and IV reverses encryptToString; otherwise doFinal throws
		// or returns unrelated bytes.
		return cipher.doFinal(decode(text));
	}

	/**
	 * Decrypt text to String (use "\n" to split rows!)
	 * 
	 * @param text
	 * @return String normal
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws InvalidParameterSpecException
	 * @throws InvalidAlgorithmParameterException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static String decryptToString(String text) throws IOException, NoSuchAlgorithmException, InvalidKeyException,
	        NoSuchPaddingException, InvalidParameterSpecException, InvalidAlgorithmParameterException,
	        IllegalBlockSizeException, BadPaddingException {
		byte[] decrypt = decrypt(text);
		// The decrypted bytes are still the Base64 form made in encrypt, so decoding them gives
		// back the original text bytes, which are turned into a String with the platform default
		// charset.
		return new String(decode(decrypt));
	}

	/**
	 * Encrypt or Decrypt File to File.
	 * 
	 * @param srcFile
	 *            source file.
	 * @param outFile
	 *            output file to save encrypt/decrypt.
	 * @param isEncrypt
	 *            (true) or (false).
	 * @throws IOException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidParameterSpecException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static void doFileToFile(File srcFile, File outFile, boolean isEncrypt) throws IOException,
	        InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidParameterSpecException,
	        InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// This check runs before the output file is opened, so calling this without install leaves
		// outFile untouched.
		validateCipher();

		if (!outFile.exists()) {
			outFile.createNewFile();
		}
		// Opening the stream truncates any earlier content, and nothing is written until every
		// line has succeeded, so a failure on any line leaves the output file empty.
		FileOutputStream out = new FileOutputStream(outFile);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));

		try {
			FileInputStream in = new FileInputStream(srcFile);
			// Lines are read with the platform default charset, the same one that encode and
			// decryptToString use.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			try {
				StringBuffer sb = new StringBuffer();
				String currentLine;
				String nextLine;
				currentLine = reader.readLine();
				// One line of look-ahead shows whether the current line is the last, so a
				// separator is written only between lines.
				nextLine = reader.readLine();
				while (currentLine != null) {
					if (isEncrypt) {
						// Each line becomes its own Base64 ciphertext, so the output has as many
						// lines as the input and can be decrypted line by line with
						// decryptToString.
						sb.append(encryptToString(currentLine));
					} else {
						sb.append(decryptToString(currentLine));
					}
					// No newline follows the last line. For example, a source "a\nb\n" yields two
					// output lines with no trailing newline, so a round trip equals the source
					// byte for byte only when the source has no final line break.
					if (nextLine != null)
						sb.append("\n");

					currentLine = nextLine;
					nextLine = reader.readLine();
				}
				// The whole result is held in memory and written in one call after every line has
				// been processed.
				writer.write(sb.toString());
				writer.flush();
			} finally {
				reader.close();
				in.close();
			}
		} finally {
			writer.close();
			out.close();
		}

	}

	/**
	 * Streams srcFile through the shared cipher in whatever mode was last installed and returns
	 * each output byte as an Integer from 0 to 255; an empty file yields an empty list. The bytes
	 * are handled raw, with no Base64 step and no line splitting, unlike doFileToFile.
	 */
	public static List<Object> readEncryptFile(File srcFile) throws IOException {
		validateCipher();
		CipherInputStream reader = new CipherInputStream(new FileInputStream(srcFile), cipher);

		List<Object> list = new ArrayList<Object>();
		int data;
		try {
			while ((data = reader.read()) != -1) {
				list.add(data);
			}
		} finally {
			reader.close();
		}
		return list;

	}

	/**
	 * Validate file source and output using MD5.
	 * 
	 * @param srcFile
	 *            file source.
	 * @param outFile
	 *            file output.
	 * @return
	 * @throws IOException
	 */
	public static boolean validateMD5File(File srcFile, File outFile) throws IOException {
		// Reads each file fully through DigestUtils and compares the hex digests, so the result is
		// true when both files have equal MD5 digests, for example a source and its decrypted
		// copy.
		FileInputStream in = new FileInputStream(srcFile);
		String md5Src = DigestUtils.md5Hex(in);
		in.close();

		in = new FileInputStream(outFile);
		String md5Out = DigestUtils.md5Hex(in);
		in.close();

		return (md5Src.equals(md5Out));

	}

	/**
	 * Create SecretKey
	 * 
	 * @param algorithm
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	private static SecretKey getSecretKey(String algorithm) throws NoSuchAlgorithmException {
		KeyGenerator keygen = KeyGenerator.getInstance(algorithm);
		// Fixes the key size at 128 bits, which is 16 bytes, whatever algorithm is passed.
		keygen.init(128);
		return keygen.generateKey();
	}

	/**
	 * Install and set the configurations authenticate can by encrypt or
	 * decrypt.
	 * 
	 * @param authDir
	 *            authentication files directory.
	 * @param algorithmKey
	 *            algorithm Keys.
	 * @param algorithmCipher
	 *            algorithm Cipher
	 * @param mode
	 *            cipher mode (encrypt or decrypt).
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	private static void install(String authDir, String algorithmKey, String algorithmCipher, int mode)
	        throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
	        InvalidAlgorithmParameterException {

		// Both files are checked, and the shared field is assigned only at the end, so an install
		// that throws keeps the previous cipher.
		File fileKey = new File(authDir + "/" + FILE.KEY);
		if (!fileKey.exists()) {
			throw new IOException("File KEY tidak ditemukan!");
		}
		// Only the first line of the file is used; it is decoded from Base64 back to the key bytes
		// that generate wrote.
		SecretKeySpec keyS = new SecretKeySpec(decode(getStringSpecFromFile(fileKey)), algorithmKey);

		File fileIv = new File(authDir + "/" + FILE.IV);
		if (!fileIv.exists()) {
			throw new IOException("File IV tidak ditemukan!");
		}
		IvParameterSpec ivS = new IvParameterSpec(decode(getStringSpecFromFile(fileIv)));

		// The stored IV is always passed here, so both encrypt and decrypt mode use the IV saved
		// by generate.
		cipher = createCipher(algorithmCipher, mode, keyS, ivS);
	}

	/**
	 * Receives the absolute directory path from generate and writes the Base64 key and IV there
	 * under the names from FILE.
	 */
	private static void creatingFile(String dir, byte[] keyByte, byte[] ivByte) throws IOException {
		File fileKey = new File(dir + "/" + FILE.KEY);
		if (!fileKey.exists()) {
			fileKey.createNewFile();
		}
		write(fileKey, keyByte);
		File fileIv = new File(dir + "/" + FILE.IV);
		if (!fileIv.exists()) {
			fileIv.createNewFile();
		}
		write(fileIv, ivByte);
	}

	private static void write(File file, byte[] b) throws IOException {
		// Replaces the whole file with b and adds no line break, so getStringSpecFromFile reads it
		// back as a single line.
		FileOutputStream out = new FileOutputStream(file);
		out.write(b);
		out.flush();
		out.close();
	}

	private static String getStringSpecFromFile(File file) throws IOException {
		List<String> strings = Files.readAllLines(file.toPath(), Charset.forName("UTF-8"));
		// An empty file gives an empty list, so get(0) throws IndexOutOfBoundsException.
		return strings.get(0);
	}

	private static Cipher createCipher(String algorithmCipher, int mode, SecretKey key, IvParameterSpec iv)
	        throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
	        NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(algorithmCipher);
		// A null iv is accepted in encrypt mode, where the provider picks one; install never
		// passes null.
		cipher.init(mode, key, iv);
		return cipher;
	}

	private static void validateCipher() throws IOException {
		// Every operation on the shared cipher calls this first, which turns a missing install
		// into an IOException instead of a NullPointerException.
		if (cipher == null) {
			throw new IOException("Cipher not installed!");
		}
	}

	// ============================================ Codec Base64
	public static byte[] encode(byte[] b) {
		return (Base64.encodeBase64(b));
	}

	public static byte[] encode(String s) {
		// The String's bytes come from the platform default charset.
		return (Base64.encodeBase64(s.getBytes()));
	}

	public static byte[] decode(String s) {
		return (Base64.decodeBase64(s));
	}

	public static byte[] decode(byte[] b) {
		return (Base64.decodeBase64(b));
	}
	// ============================================

}
