/*
 * Formats java.util.logging records into single lines and loads logging configuration from a file.
 * format() resets a reusable per-instance char buffer, appends the timestamp, padded level, thread
 * id, message, source class and method and thread name, then copies the filled part out as a
 * String. Stack traces reach the same buffer through a PrintWriter wrapped around the inner
 * BufWriter, which calls back into the append methods. The static setLoggerPropertiesFile path
 * sets a system property and feeds the named file to the LogManager.
 */
package com.selsavia.arch.util.logger;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

/**
 * This class is a formatter which formats the log records generated. 
 * 
 */
public class LogFormatter extends Formatter {

    /**
     * System property key set to the configuration file path in bindToLogManager.
     */
    private static final String LOGGER_ATTRIBUTE = decode(toChars(""));

    /**
     * Suffix appended to the base name given to setLoggerPropertiesFile.
     */
    private static final String LOGGER_CONFIGURATION_FILE_NAME = decode(toChars(""));

    /**
     * Fragments placed between record fields by index: 2 after the thread id, 0 after the message,
     * 1 before the thread name; 3 and 4 wrap the file name in the load error.
     */
    private static final String[] messages = { decode(toChars("")), // 0
            decode(toChars("")), // 1
            decode(toChars("")), // 2
            decode(toChars("")), // 3

            decode(toChars("")) }; // 4

    /**
     * Shared by every instance, so format locks on it while formatting.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(decode(toChars("")));
    private static final String LF = System.getProperty(decode(toChars("")));


    /**
     * Pads level names to MAX_NAME_SIZE columns: "INFO" gets 3 spaces, "SEVERE" 1, "WARNING" none.
     */
    private static final char[] SPACES = { ' ', ' ', ' ', ' ', ' ', ' ' };
    private static final int MAX_NAME_SIZE = 7;

    /**
     * Reused across calls; count is the number of filled chars, so the buffer only grows and never
     * shrinks.
     */
    private char[] buffer = new char[512];
    private int count = 0;
    /**
     * Routes printStackTrace output into buffer via BufWriter.
     */
    private final PrintWriter printer = new PrintWriter(new BufWriter(this));


    
    public static boolean flag = false; // default value
    
    

    /**
     * Synchronized because buffer and count are shared instance state.
     */
    public synchronized String format(LogRecord lr) {
        
        boolean savedJ = flag;
        
        final int spaceNumb = Math.max(MAX_NAME_SIZE - lr.getLevel().getName().length(), 0);


        // Discards the previous record's text without clearing the array.
        count = 0;
        synchronized (DATE_FORMAT) {
            append(DATE_FORMAT.format(new Date(lr.getMillis())));
        }
        append(';');
        append(lr.getLevel().getName());
        append(SPACES, 0, spaceNumb);
        append('(');
        append(Integer.toString(lr.getThreadID()));
        append(messages[2]);

        append(lr.getMessage());
        append(messages[0]);
        append(lr.getSourceClassName());
        append('.');
        append(lr.getSourceMethodName());
        append(messages[1]);
        append(Thread.currentThread().getName());
        append(LF);
        // PrintWriter writes straight through to BufWriter, so the whole trace is in buffer before
        // the String is built.
        if (lr.getThrown() != null) {
            lr.getThrown().printStackTrace(printer);
            append(LF);
        }

        // Copies only the first count chars, leaving stale data past them unused.
        String toReturn = new String(buffer, 0, count);
        
        if(savedJ){
        	AbstractDestroyableSingleton.failureCount++;
        }
        
        return toReturn;

    }

    void append(String toAppend) {
        final int size = toAppend.length();
        // Grows to fit the whole string before copying.
        if (buffer.length < count + size) {
            grow(count + size);
        }
        
        int j =0;
        
        while(j < size) {
            buffer[count++] = toAppend.charAt(j);
            j++;
            
            if(flag){
            	break;
            }
        }
    }

    void append(char[] toAppend, int start, int size) {
        if (buffer.length < count + size) {
            grow(count + size);
        }

        System.arraycopy(toAppend, start, buffer, count, size);
        count += size;
    }

    void append(char toAppend) {
        if (buffer.length < count + 1) {
            grow(1);
        }
        buffer[count++] = toAppend;
    }

    /**
     * Doubles capacity unless more is needed: 512 needing 600 becomes 1024; needing 1100 becomes
     * 1100.
     */
    private void grow(int size) {
        char[] newBuffer = new char[Math.max(buffer.length * 2, size)];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        buffer = newBuffer;
    }

    public static void setLoggerPropertiesFile(final String baseFileName) {
        bindToLogManager(baseFileName + LOGGER_CONFIGURATION_FILE_NAME);
    }

    /**
     * Errors from opening or reading the file are printed to stderr and not rethrown, leaving the
     * prior configuration in place.
     */
    private static void bindToLogManager(final String fileName) {
        // Change the property to reflect it
        try {
            System.setProperty(LOGGER_ATTRIBUTE, fileName);

            final java.io.InputStream is = new java.io.FileInputStream(fileName);
            try {
                final java.io.BufferedInputStream bis = new BufferedInputStream(is);
                final LogManager lm = LogManager.getLogManager();
                lm.readConfiguration(bis);
            } finally {
                // Closing the underlying stream in finally releases the file even if
                // readConfiguration fails.
                is.close();
            }
        } catch (Throwable th) {
            System.err.println(messages[3] + fileName + messages[4]);
            th.printStackTrace(System.err);
        }
    }

    /**
     * Adapter letting PrintWriter write into the formatter's buffer; close and flush do nothing
     * since nothing is held here.
     */
    private static final class BufWriter extends Writer {
        private final LogFormatter formatter;

        private BufWriter(LogFormatter formatter) {
            this.formatter = formatter;
        }

        public void write(char[] text, int offset, int length) throws IOException {
            formatter.append(text, offset, length);
        }

        public void write(int toWrite) throws IOException {
            formatter.append((char) toWrite);
        }

        public void write(String toWrite) throws IOException {
            formatter.append(toWrite);
        }

        public void close() throws IOException {
            // do nothing
        }

        public void flush() throws IOException {
            // do nothing
        }
    }
    
    
    // Single characters are additionally XORed with the last key.
    private static char[] toChars(final String text) {
        char[] buf = text.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char) (buf[0] ^ 0x0F);
        }
        return buf;
    }


    // XOR-decodes the characters with a repeating five-key pattern.
    private static String decode(final char[] cyphertext) {
        // Works in place on the array from toChars, so the caller's array is overwritten.
        char[] decodedBuffer = cyphertext;
        int len = decodedBuffer.length;
        for (int i = 0; i < len; i++) {

            char c = decodedBuffer[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 0x36);
                    break;
                case 1:
                    c = (char) (c ^ 0x2E);
                    break;
                case 2:
                    c = (char) (c ^ 0x0E);
                    break;
                case 3:
                    c = (char) (c ^ 0x6A);
                    break;
                default:
                    c = (char) (c ^ 0x0F);
                    break;
            }

            decodedBuffer[i] = c;

        }
        // Interned so equal decoded constants share one String instance.
        return new String(decodedBuffer).intern();
    }


}
