/*
 * Configures PosFileHandler through LogManager properties keyed by its class name, publishes
 * records, and reads the files it leaves behind. restoreLogging reloads the default configuration
 * after each test, so these settings do not carry over into other tests.
 */
package com.selsavia.arch.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PosFileHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreLogging() throws Exception {
        LogManager.getLogManager().readConfiguration();
    }

    /**
     * Loads the properties before constructing the handler, because the tests expect it to take
     * pattern, limit, count and formatter from the LogManager. The %g in the pattern becomes the
     * generation number 0, 1 or 2.
     */
    private PosFileHandler handler(int limit, int count) throws Exception {
        String p = PosFileHandler.class.getName() + '.';
        // Backslashes become slashes so that a Windows path survives the properties format, where
        // a backslash starts an escape.
        String config = p + "pattern=" + new File(tmp.getRoot(), "pos%g.log").getPath().replace('\\', '/') + "\n"
                + p + "limit=" + limit + "\n" + p + "count=" + count + "\n"
                + p + "formatter=java.util.logging.SimpleFormatter\n";
        // Properties streams are read as ISO-8859-1, so the text is encoded the same way.
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(config.getBytes(StandardCharsets.ISO_8859_1)));
        return new PosFileHandler();
    }

    private static String read(File f) throws Exception {
        // The files are read whole, so an empty string means the handler created the file but
        // wrote nothing to it.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writesAndRotatesWhenTheFileReachesItsLimit() throws Exception {
        PosFileHandler handler = handler(1, 3); // every record fills a file
        handler.publish(new LogRecord(Level.INFO, "first record"));
        handler.publish(new LogRecord(Level.INFO, "second record"));
        handler.publish(new LogRecord(Level.WARNING, "third record"));
        handler.close();

        // With a 1-byte limit every record causes a rotation that moves each file up one
        // generation. At close, pos0 is the newest and empty, pos1 holds the third record and pos2
        // the second. The first record has been pushed past the three kept files.
        assertEquals("", read(new File(tmp.getRoot(), "pos0.log")));
        assertTrue(read(new File(tmp.getRoot(), "pos1.log")).contains("third record"));
        assertTrue(read(new File(tmp.getRoot(), "pos2.log")).contains("second record"));
        assertFalse(new File(tmp.getRoot(), "pos3.log").exists()); // count=3 files are kept
    }

    @Test
    public void belowTheHandlersLevelNothingIsWritten() throws Exception {
        PosFileHandler handler = handler(0, 1);
        handler.setLevel(Level.WARNING);
        handler.publish(new LogRecord(Level.INFO, "not this"));
        handler.close();
        // Even with nothing written, the handler leaves pos0.log behind, empty.
        assertEquals("", read(new File(tmp.getRoot(), "pos0.log")));
    }
}
