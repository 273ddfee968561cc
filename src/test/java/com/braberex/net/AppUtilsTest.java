/*
 * Tests that the MD5 check matches a file only against its own sum and returns false for a file
 * that does not exist.
 */
package com.braberex.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void checkMd5AcceptsOnlyTheFilesSum() throws Exception {
		File file = folder.newFile("app.apk");
		Files.write(file.toPath(), "hello".getBytes(StandardCharsets.US_ASCII));
		// The file holds the five ASCII bytes of "hello". The test expects this sum to match.
		assertTrue(AppUtils.checkMd5(file, "5d41402abc4b2a76b9719d911017c592"));
		// This sum differs from the matching one only in its last hex digit and must be rejected.
		assertFalse(AppUtils.checkMd5(file, "5d41402abc4b2a76b9719d911017c593"));
		// A missing file gives false rather than an exception.
		assertFalse(AppUtils.checkMd5(new File(folder.getRoot(), "missing.apk"), "5d41402abc4b2a76b9719d911017c592"));
	}
}
