/*
 * Checks that RawEventRecorder, in sequential write mode, appends 512-byte rows and counts only
 * the bytes it was handed.
 */
package com.selsavia.arch.util.eventrecorder;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RawEventRecorder appends rows to a telog file in sequential write mode.
 */
public class RawEventRecorderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writingSliceCountsOnlyWrittenRows() throws Exception {
		File file = tmp.newFile("telog");
		RawEventRecorder recorder = new RawEventRecorder(file, RawEventRecorder.MODE_SEQUENCIAL_WRITE);
		try {
			recorder.write(new byte[512]);
			// Only the middle 512 bytes of this 1536-byte array, starting at offset 512, are
			// written. Two rows therefore make 1024 bytes in the file, and the next sequence
			// number is 2.
			recorder.write(new byte[3 * 512], 512, 512);
			assertEquals(1024, file.length());
			assertEquals(2, recorder.getRowCount());
			assertEquals(2, recorder.getNextSequence());
		} finally {
			recorder.close();
		}
	}
}
