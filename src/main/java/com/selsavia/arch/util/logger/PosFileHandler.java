/*
 * Writes log records to generation 0 of a numbered set of files and rotates the set when the
 * current file grows too large. The constructor reads its settings once from the LogManager, then
 * passes itself to HandlerPrivilegedAction under AccessController.doPrivileged. open shifts older
 * generations and installs a byte-counting stream over the new file. publish writes and flushes
 * each record, then calls open(true) once the count reaches the limit.
 */
package com.selsavia.arch.util.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Log file handler configured from the logging properties (keys prefixed with this class's name):
 * pattern (%t temp folder, %h user home, %g generation), limit (bytes per file, 0 = no limit),
 * count (files in the rotation), append, level, formatter, sync (Windows 98: flushes between descriptor syncs).
 */
public class PosFileHandler extends StreamHandler {

    private final String pattern;
    private final int limit;
    private final int count;
    private final boolean append;
    private final int syncInterval;
    private CountingOutputStream meter;

    public PosFileHandler() {
        final String prefix = getClass().getName() + '.';
        pattern = property(prefix + "pattern", "%t/PosFileHandler%g.log");
        // Negative limits become 0, which turns rotation off; a non-numeric value throws
        // NumberFormatException out of the constructor.
        limit = Math.max(0, Integer.parseInt(property(prefix + "limit", "0")));
        count = Math.max(1, Integer.parseInt(property(prefix + "count", "1")));
        append = Boolean.valueOf(property(prefix + "append", "false")).booleanValue();
        syncInterval = Math.max(1, Integer.parseInt(property(prefix + "sync", "1")));
        setLevel(Level.parse(property(prefix + "level", "ALL")));
        try {
            // Any failure, such as a missing class, a class that is not a Formatter, or a missing
            // or inaccessible no-argument constructor, falls back to LogFormatter.
            setFormatter((Formatter) Class.forName(property(prefix + "formatter", LogFormatter.class.getName()))
                    .getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            setFormatter(new LogFormatter());
        }
        AccessController.doPrivileged(new HandlerPrivilegedAction(this));
    }

    private static String property(String key, String defaultValue) {
        final String value = LogManager.getLogManager().getProperty(key);
        return value == null ? defaultValue : value.trim();
    }

    static boolean isWindows98() {
        return System.getProperty("os.name", "").startsWith("Windows 98");
    }

    int getSyncInterval() {
        return syncInterval;
    }

    /**
     * Each placeholder is replaced literally wherever it occurs; with the default pattern,
     * generation 2 becomes PosFileHandler2.log inside java.io.tmpdir.
     */
    File generation(int generation) {
        return new File(pattern.replace("%t", System.getProperty("java.io.tmpdir"))
                .replace("%h", System.getProperty("user.home")).replace("%g", Integer.toString(generation)));
    }

    /** Opens generation 0, after shifting the older files one generation up when rotating. */
    synchronized void open(boolean rotate) {
        if (rotate) {
            // Walks downward so each file is moved before its own slot is overwritten: with count
            // 3, the old file 2 is deleted, file 1 moves to 2 and then file 0 to 1. With count 1
            // nothing moves and generation 0 is truncated.
            for (int i = count - 2; i >= 0; i--) {
                final File f = generation(i);
                if (f.exists()) {
                    final File older = generation(i + 1);
                    older.delete();
                    f.renameTo(older);
                }
            }
        }
        // Errors from opening, including those setOutputStream reports while closing the previous
        // stream, are collected here and printed to stderr, and then the default ErrorManager is
        // restored.
        final CapturingErrorManager errors = new CapturingErrorManager();
        setErrorManager(errors);
        try {
            final File file = generation(0);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // A rotated file always starts empty; append is honoured only on an open without
            // rotation.
            final boolean keep = append && !rotate;
            final FileOutputStream out = new FileOutputStream(file, keep);
            // Starting the count at the existing length makes the limit apply to the whole file
            // when appending.
            meter = new CountingOutputStream(this, out, keep ? (int) file.length() : 0, out.getFD());
            setOutputStream(meter);
        } catch (IOException e) {
            // 4 is ErrorManager.OPEN_FAILURE.
            reportError(null, e, 4);
        }
        if (CapturingErrorManager.getException(errors) != null) {
            System.err.println(CapturingErrorManager.getException(errors));
        }
        setErrorManager(new java.util.logging.ErrorManager());
    }

    public synchronized void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        super.publish(record);
        // Pushes the formatter's buffered text through meter so its count is current before the
        // comparison.
        flush();
        // The check runs after writing, so a file can exceed the limit by up to one record.
        if (limit > 0 && meter != null && CountingOutputStream.getCount(meter) >= limit) {
            open(true);
        }
    }
}
