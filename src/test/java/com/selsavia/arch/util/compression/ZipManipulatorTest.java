/*
 * Writes a one-entry archive with java.util.zip and opens it with ZipManipulator. The test reads
 * the entry back, queues new entries, and checks the manipulator's state after commit throws.
 */
package com.selsavia.arch.util.compression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ZipManipulator reads an existing archive and serves its entries; writing it back stops at the hidden prefix of
 * its temporary file.
 */
public class ZipManipulatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsEntriesAndStopsOnCommit() throws Exception {
		File file = new File(tmp.getRoot(), "a.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry("dir/a.txt"));
		out.write("abc".getBytes());
		out.close();

		ZipManipulator zip = new ZipManipulator(file, null);
		try {
			// Entry names come back with their directory path, exactly as written.
			assertArrayEquals(new String[] {"dir/a.txt"}, zip.getEntriesNames());
			InputStream in = zip.getInputStream("dir/a.txt");
			byte[] b = new byte[8];
			// A read into an 8-byte buffer returns only the 3 bytes the entry holds.
			assertEquals(3, in.read(b));
			in.close();
			// Added names are checked against each other. "B.TXT" clashes with "b.txt", so the
			// comparison ignores case.
			zip.addEntry("de".getBytes(), "b.txt");
			try {
				zip.addEntry("x".getBytes(), "B.TXT");
				fail();
			} catch (DuplicateEntryException expected) {
			}
			try {
				zip.commit();
				fail();
			} catch (IllegalArgumentException expected) {
				// File.createTempFile with the hidden (empty) prefix
			}
			// After the failed commit the manipulator reports itself closed, and the close in
			// finally still runs after that.
			assertEquals(false, zip.isOpen());
		} finally {
			zip.close();
		}
	}
}
