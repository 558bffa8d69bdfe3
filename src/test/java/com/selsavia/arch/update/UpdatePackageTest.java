/*
 * Builds small update packages in a temporary folder and inspects the result with
 * java.util.zip.ZipFile and UpdatePackage. The first test requires finalizePackage to throw
 * UnsupportedEncodingException, while the second tolerates it and checks only the entry data.
 */
package com.selsavia.arch.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An update package written by UpdatePackageGenerator and read back by UpdatePackage. The generator writes the
 * entries' data, then stops opening the descriptor stream with its hidden charset name; the reader then finds no
 * descriptor.
 */
public class UpdatePackageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void generatedPackageStopsAtTheDescriptorCharset() throws Exception {
		File file = new File(tmp.getRoot(), "pkg.zip");
		UpdatePackageGenerator gen = new UpdatePackageGenerator(file);
		gen.setId(7);
		gen.setType(0);
		gen.setDescription("", "fix");
		// addEntry returns 1 for the first entry, and the archive then holds that entry under the
		// name "1", as the lookup below shows.
		assertEquals(1, gen.addEntry(0, 0, "a.txt", "data", new ByteArrayInputStream("abc".getBytes()), null));
		try {
			gen.finalizePackage();
			fail();
		} catch (UnsupportedEncodingException expected) {
		}
		// The archive stays readable after the failed finalize: one entry only, the 3 bytes of
		// "abc", with no descriptor beside it.
		ZipFile zip = new ZipFile(file);
		try {
			assertEquals(1, zip.size());
			assertEquals(3, zip.getEntry("1").getSize());
		} finally {
			zip.close();
		}
		// With no descriptor in the archive, UpdatePackage refuses the file with
		// PackageFormatException.
		try {
			new UpdatePackage(file);
			fail();
		} catch (PackageFormatException expected) {
		}
	}

	@Test
	public void addEntryReadsAnUnmarkedBufferedStream() throws Exception {
		File file = new File(tmp.getRoot(), "buf.zip");
		UpdatePackageGenerator gen = new UpdatePackageGenerator(file);
		// A BufferedInputStream on which mark was never called must still be copied in full, all 3
		// bytes.
		assertEquals(1, gen.addEntry(0, 0, "a.txt", "data",
				new BufferedInputStream(new ByteArrayInputStream("abc".getBytes())), null));
		// Any exception from finalizePackage is ignored here; only the stored entry size is
		// checked.
		try {
			gen.finalizePackage();
		} catch (UnsupportedEncodingException expected) {
		}
		ZipFile zip = new ZipFile(file);
		try {
			assertEquals(3, zip.getEntry("1").getSize());
		} finally {
			zip.close();
		}
	}
}
