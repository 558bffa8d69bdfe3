/*
 * Checks that ReportHistory.sort orders files by last-modified time, oldest first, even when many
 * files share the same time.
 */
package com.selsavia.arch.util;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportHistoryTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void sortTakesFilesWithTheSameTime() throws Exception {
        // There are 32 files over four times, with age n set n seconds after the base, so ties are
        // frequent.
        int[] ages = {2, 1, 2, 0, 3, 3, 0, 0, 1, 2, 2, 0, 2, 2, 3, 0,
                      0, 3, 3, 3, 2, 2, 2, 3, 1, 0, 3, 2, 2, 0, 2, 2};
        File[] files = new File[ages.length];
        for (int i = 0; i < ages.length; i++) {
            files[i] = dir.newFile("r" + i);
            assertTrue(files[i].setLastModified(1000000000000L + ages[i] * 1000L));
        }
        ReportHistory.sort(files);
        for (int i = 1; i < files.length; i++) {
            // With <= in the check, ties may appear in any order, but the time may never fall from
            // one file to the next.
            assertTrue(files[i - 1].lastModified() <= files[i].lastModified());
        }
    }
}
