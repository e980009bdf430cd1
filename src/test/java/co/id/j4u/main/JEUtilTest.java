/*
 * Tests JEUtil's AES round trips using key and IV files created in a JUnit temporary folder.
 * JEUtil.install is stateful: each test installs the same folder with true before encrypting and
 * with false before decrypting, so the two directions never share one setup. The encrypt calls
 * appear to Base64-encode the text first, because decrypting gives back Base64 bytes rather than
 * the plain text. Other tests check file copies by MD5 and the install errors when files are
 * missing.
 */
package co.id.j4u.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import co.id.j4u.util.JEConstants;

public class JEUtilTest {

	@TempDir
	Path tmp;

	/**
	 * Returns the folder path as a string and leaves it holding a fresh key and IV that the
	 * default install overloads can read.
	 */
	private String generated() throws Exception {
		String dir = tmp.resolve("auth").toString();
		JEUtil.generate(dir);
		return dir;
	}

	@Test
	public void generateWritesKeyAndIvIntoMissingFolder() throws Exception {
		// The nested parents do not exist yet, so this shows that generate creates them.
		Path dir = tmp.resolve("a/b/auth");
		JEUtil.generate(dir.toString());
		for (String name : new String[] { JEConstants.FILE.KEY, JEConstants.FILE.IV }) {
			String text = new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.US_ASCII);
			// Each file holds Base64 text that must decode to exactly 16 bytes, one AES-128 key or
			// block.
			assertEquals(16, Base64.getDecoder().decode(text).length, name);
		}
	}

	@Test
	public void textRoundTrip() throws Exception {
		String dir = generated();
		JEUtil.install(dir, true);
		byte[] first = JEUtil.encrypt("lpv636aa7pmrck6");
		String second = JEUtil.encryptToString("Halo dunia, apa kabar?");
		JEUtil.install(dir, false);
		String firstText = Base64.getEncoder().encodeToString(first);
		// decrypt returns the Base64 of the plain text, so it is decoded once more before
		// comparing.
		assertEquals("lpv636aa7pmrck6", new String(Base64.getDecoder().decode(JEUtil.decrypt(firstText))));
		assertEquals("Halo dunia, apa kabar?", JEUtil.decryptToString(second));
	}

	@Test
	public void noPaddingRoundTrip() throws Exception {
		String dir = tmp.resolve("auth").toString();
		String key = JEConstants.ALGORITHM.AES, cipher = JEConstants.ALGORITHM.AES_CBC_NOPAD;
		JEUtil.generate(dir, key, cipher);
		String text = "abcdefghijkl"; // Base64 of 16 bytes
		JEUtil.install(dir, key, cipher, true);
		// The 12 characters Base64-encode to 16, exactly one AES block, which the NoPadding cipher
		// needs.
		String encrypted = JEUtil.encryptToString(text);
		JEUtil.install(dir, key, cipher, false);
		assertEquals(text, JEUtil.decryptToString(encrypted));
	}

	@Test
	public void fileRoundTripKeepsMd5() throws Exception {
		String dir = generated();
		File src = tmp.resolve("src.csv").toFile();
		File en = tmp.resolve("en.csv").toFile();
		File de = tmp.resolve("de.csv").toFile();
		Files.write(src.toPath(), "satu;1\ndua;2\n\ntiga;3".getBytes(StandardCharsets.UTF_8));
		JEUtil.install(dir, true);
		JEUtil.doFileToFile(src, en, true);
		JEUtil.install(dir, false);
		JEUtil.doFileToFile(en, de, false);
		assertTrue(JEUtil.validateMD5File(src, de));
		// The encrypted copy must differ from the source, so an unchanged copy cannot pass.
		assertFalse(JEUtil.validateMD5File(src, en));
	}

	@Test
	public void readEncryptFileGivesBase64OfText() throws Exception {
		String dir = generated();
		JEUtil.install(dir, true);
		Path raw = tmp.resolve("raw.bin");
		Files.write(raw, JEUtil.encrypt("rahasia"));
		JEUtil.install(dir, false);
		List<Object> expected = new ArrayList<Object>();
		// Each Base64 byte is widened to Integer, because readEncryptFile returns a List of
		// Objects.
		for (byte b : Base64.getEncoder().encode("rahasia".getBytes())) {
			expected.add((int) b);
		}
		assertEquals(expected, JEUtil.readEncryptFile(raw.toFile()));
	}

	@Test
	public void installNeedsKeyAndIvFiles() throws Exception {
		String dir = tmp.toString();
		// install looks for the key file before the IV file, so the empty folder fails on the key.
		IOException noKey = assertThrows(IOException.class, () -> JEUtil.install(dir, true));
		assertEquals("File KEY tidak ditemukan!", noKey.getMessage());
		// With only the key present, the same call fails on the IV instead.
		Files.write(tmp.resolve(JEConstants.FILE.KEY), Base64.getEncoder().encode(new byte[16]));
		IOException noIv = assertThrows(IOException.class, () -> JEUtil.install(dir, false));
		assertEquals("File IV tidak ditemukan!", noIv.getMessage());
	}
}
