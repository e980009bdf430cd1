/*
 * Runs JETest.main and checks that the decrypted copy it writes to a fixed folder matches the text
 * that was encrypted, byte for byte.
 */
package com.id.j4u.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

public class JETestTest {

	@Test
	public void mainDecryptsTheFileItEncrypted() throws Exception {
		Path folder = Paths.get("D:/Test/File");
		Files.createDirectories(folder);
		// The old output is deleted first, so a leftover file from an earlier run cannot pass.
		Files.deleteIfExists(folder.resolve("de-lyric.csv"));
		byte[] lyric = "baris pertama\nbaris kedua\nbaris terakhir".getBytes(StandardCharsets.UTF_8);
		Files.write(folder.resolve("lyric.csv"), lyric);
		JETest.main(new String[0]);
		assertArrayEquals(lyric, Files.readAllBytes(folder.resolve("de-lyric.csv")));
	}
}
