/*
 * Runs a manual JEUtil round trip against fixed directories. main first generates a fresh key and
 * IV, then encrypts and decrypts a string, encrypts a source file and decrypts the result,
 * compares the MD5 digests of the source and decrypted files, and finally prints the source lines
 * with first and last labels. The order matters: each step relies on key files or output files
 * written by an earlier step, and every install call switches the single shared cipher in JEUtil.
 */
package com.id.j4u.test;

import co.id.j4u.main.JEUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.commons.codec.digest.DigestUtils;

public class JETest {

	/**
	 * All three files sit in one existing directory; testFile creates or overwrites enFile and
	 * deFile.
	 */
	private static File srcFile = new File("D:/Test/File/lyric.csv");
	private static File enFile = new File("D:/Test/File/en-lyric.csv");
	private static File deFile = new File("D:/Test/File/de-lyric.csv");

	public static void main(String[] args) throws Exception {
		// This must run before the tests because each install reads the key and iv files it
		// writes.
		JEUtil.generate("D:/Test/Auth/");
		test();
		testFile();
		testHasil();
		testRead();
	}

	private static void test() throws Exception {
		String text = "lpv636aa7pmrck6";
		String eS = "";
		String dS = "";

		System.out.println(text);

		JEUtil.install("D:/Test/Auth/", true);
		byte[] b = JEUtil.encrypt(text);
		eS = JEUtil.encryptToString(text);

		// Printing a byte[] shows its type and identity hash, not its content.
		System.out.println(b);
		System.out.println(eS);
		System.out.println("==============================");
		// Decrypt mode has to be installed before decrypt, because the shared cipher keeps the
		// mode of the last install.
		JEUtil.install("D:/Test/Auth/", false);
		
		
		System.out.println(eS);
		b = JEUtil.decrypt(eS);
		dS = JEUtil.decryptToString(eS);

		System.out.println(b);
		System.out.println(dS);
		System.out.println("==============================");
		// Equal MD2 digests show that the decrypted string matches the original.
		System.out.println(DigestUtils.md2Hex(text));
		System.out.println("==============================");
		System.out.println(DigestUtils.md2Hex(dS));
	}

	private static void testFile() throws Exception {
		if (!enFile.exists()) {
			enFile.createNewFile();
		}
		if (!deFile.exists()) {
			deFile.createNewFile();
		}
		System.out.println("Installing Configuration Encrypt");
		JEUtil.install("D:/Test/Auth/", true);
		System.out.println("DONE");
		System.out.println("==============================");
		System.out.println("Encrypting...");
		JEUtil.doFileToFile(srcFile, enFile, true);
		System.out.println("File DONE : " + enFile.getName());
		System.out.println("==============================");

		System.out.println("Installing Configuration Decrypt");
		JEUtil.install("D:/Test/Auth/", false);
		System.out.println("DONE");
		System.out.println("==============================");
		System.out.println("Decrypting...");
		JEUtil.doFileToFile(enFile, deFile, false);
		System.out.println("File DONE : " + deFile.getName());
		System.out.println("==============================");
	}

	private static void testHasil() throws Exception {
		FileInputStream in = new FileInputStream(srcFile);
		
		// Prints the stream object's identity hash, which is not derived from the file content.
		System.out.println(in.hashCode());
		String md5sumAsli = DigestUtils.md5Hex(in);
		System.out.println("Hasil MD5 Sum File Asli");
		System.out.println(md5sumAsli);
		System.out.println(md5sumAsli.length());
		in.close();
		System.out.println("=================================");
		in = new FileInputStream(deFile);
		
		System.out.println(in.hashCode());
		String md5sumDeskripsi = DigestUtils.md5Hex(in);
		System.out.println("Hasil MD5 Sum File Deskripsi");
		System.out.println(md5sumDeskripsi);
		System.out.println(md5sumDeskripsi.length());
		in.close();

		System.out.println("=================================");
		// The digests match only if the decrypted file equals the source byte for byte, which
		// needs a source without a final line break, since doFileToFile writes none.
		System.out.println((md5sumAsli.equals(md5sumDeskripsi)) ? "Cocok" : "Tidak Cocok");
	}

	private static void testRead() throws Exception {
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile)));
			// Start iterating over the lines
			String line = reader.readLine();
			boolean first = true;
			boolean last = (line == null);
			while (!last) {
				String next = reader.readLine();
				last = (next == null);

				// A one-line file is reported as the first line, because first is checked before
				// last; an empty file prints nothing.
				if (first) {
					System.out.println("first line: " + line); // This line is the first
				} else if (last) {
					System.out.println("last line: " + line); // This line is the last
				} else {
					System.out.println("normal line: " + line); // This line is any other
				}

				first = false;

				line = next;
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) { /* Ignore */
				}
			}
		}
	}
}
