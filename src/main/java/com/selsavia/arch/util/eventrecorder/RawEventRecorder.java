/*
 * Records fixed 512-byte rows in one file through one of three access paths chosen by a mode: a
 * buffered input stream for forward reads, an appending output stream, or a NewPosAccessFile for
 * seek-based reads plus appends. initMode opens the handle for the mode and derives rowCount from
 * the file length, using -1 for a file that was absent at that moment. switchToMode closes
 * whatever is open and reopens in the new mode. Every write goes through lowLevelWrite, which
 * holds the bytes in transactionBuffer while a transaction is open and otherwise writes them and
 * advances rowCount.
 */
package com.selsavia.arch.util.eventrecorder;

import com.selsavia.arch.exception.unrecoverable.EventRecordException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class RawEventRecorder {
    public static final int MODE_RANDOM_ACCESS		= 0;
    public static final int MODE_SEQUENCIAL_READ	= 1;
    public static final int MODE_SEQUENCIAL_WRITE	= 2;
    /**
     * Internal state after close: reads and writes in this state throw IOException, and only
     * switchToMode reopens the file.
     */
    private static final int MODE_CLOSED			= 3;
    private final File telogFile;
    private int mode;
    private NewPosAccessFile randomFile;
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * Counts whole rows only, so trailing bytes short of 512 are not counted; it is -1 when the
     * file did not exist at open.
     */
    private long rowCount = 0;
    /**
     * The row the sequential stream is at; a random-access read moves it to just after the rows it
     * read.
     */
    private long nextRow = 0;
    /**
     * Nesting level of open transactions, held in a byte and capped at 0x7f by beginTransaction so
     * it never wraps negative.
     */
    private byte transactionDepth = 0;
    private final ByteArrayOutputStream transactionBuffer = new ByteArrayOutputStream(512);
    
    RawEventRecorder(File telogFile, int mode) throws IOException {
        this.telogFile = telogFile;
        initMode(mode);
    }

    private void initMode(int mode) throws IOException {
        this.mode = mode;
        // Existence is checked before the stream is opened, because opening for write creates the
        // file and would hide that it was new.
        boolean bExists = this.telogFile.isFile();
        switch (mode) {
            case MODE_SEQUENCIAL_READ:
                this.inputStream = new BufferedInputStream(new FileInputStream(telogFile));
                if (bExists) {
                	rowCount = telogFile.length() / 512;
                } else {
                    rowCount = -1;
                }
                break;
            case MODE_SEQUENCIAL_WRITE:
                this.outputStream = new FileOutputStream(telogFile, true);
                if (bExists) {
                	rowCount = telogFile.length() / 512;
                } else {
                    rowCount = -1;
                }
                break;
            case MODE_RANDOM_ACCESS:
            	// Opens with the default mode of NewPosAccessFile and the DENYWR share.
            	randomFile = new NewPosAccessFile(telogFile);
                if (bExists) {
                	rowCount = randomFile.length() / 512;
                } else {
                    rowCount = -1;
                }
                break;
            default:
                // this.mode already holds the rejected value when this throws, and no handle has
                // been opened.
                throw new EventRecordException(strings[2], new String [] { String.valueOf(this.mode) });
        }
    }

    public synchronized void switchToMode(int mode) throws IOException {
        // All three handles are closed whatever the current mode, so any handle left from an
        // earlier mode is released before initMode opens the new one.
        if (randomFile != null) {
        	randomFile.close();
        	randomFile = null;
        }
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
        initMode(mode);
    }

    public long getRowCount() {
        return rowCount;
    }
    
    public void beginTransaction() {
        // After 127 nested begins, further calls are ignored, so the matching endTransaction calls
        // reach zero early.
        if (transactionDepth < 0x7f) transactionDepth++;
    }

    public void endTransaction() throws IOException {
        if (transactionDepth > 0) --transactionDepth;
        // Only leaving the outermost level flushes, and at depth zero lowLevelWrite writes
        // through. The buffer is reset before the write, so if the write fails those bytes are
        // gone.
        if (transactionDepth == 0 && transactionBuffer.size() > 0) {
        	byte[] buffer = transactionBuffer.toByteArray();
        	transactionBuffer.reset();
			lowLevelWrite(buffer, 0, buffer.length);
		}
    }

    public void rollBackTransaction() {
        if (transactionDepth > 0) --transactionDepth;
        // Inner rollbacks only decrement; the buffered bytes of all levels are discarded when the
        // outermost level is left.
        if (transactionDepth == 0 && transactionBuffer.size() > 0) {
        	transactionBuffer.reset();
		}
    }

    /** writes arbitrary buffer to the recorder.
     * @param freeBuffer buffer to be written to file;*/
    public void write(byte[] freeBuffer) throws IOException {
    	lowLevelWrite(freeBuffer, 0, freeBuffer.length);
    }

    /** writes arbitrary buffer to the recorder.
     * @param freeBuffer buffer to be written to file;
     * @param offset start of the data in the buffer;
     * @param length number of bytes to be written; */
    public void write(byte[] freeBuffer, int offset, int length) throws IOException {
    	lowLevelWrite(freeBuffer, offset, length);
    }

    /** reads next line;
     * @param returnBuffer that has size enough for an line (ie 512 bytes); */
    public boolean readNextRow(byte[] returnBuffer) throws IOException {
        return lowLevelRead(nextRow, 1, returnBuffer, 0);
    }

    /** reads a given line;
     * @param returnBuffer that has size enough for an line (ie 512 bytes); */
    public boolean read(long rowNumber, byte[] returnBuffer) throws IOException {
        return lowLevelRead(rowNumber, 1, returnBuffer, 0);
    }

    /** reads a given number of lines into the buffer starting at offset
     * @param freeBuffer that has size enough for 512 * numberOfLInes; */
    public boolean read(long rowNumber, int numRows, byte[] freeBuffer, int offset) throws IOException {
        return lowLevelRead(rowNumber, numRows, freeBuffer, offset);
    }

    public File getFile() {
        return telogFile;
    }

    /**
     * Closes only the handle that belongs to the current mode, then marks the recorder closed.
     */
    public synchronized void close() throws IOException {
        switch (mode) {
        	case MODE_SEQUENCIAL_READ:
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                break;
            case MODE_SEQUENCIAL_WRITE:
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                break;
            case MODE_RANDOM_ACCESS:
                if (randomFile != null) {
                	randomFile.close();
                	randomFile = null;
                }
        }
        mode = MODE_CLOSED;
    }

    public synchronized long getNextSequence() {
        // Includes rows still held in an open transaction: rowCount 10 with 1024 buffered bytes
        // gives 12. A file that was missing gives 0.
        return rowCount == -1 ? 0 : this.rowCount + (transactionBuffer.size() / 512);
    }
    
    private synchronized boolean lowLevelRead(long rowIndex, int rowCount, byte[] buffer, int offset) throws IOException {
        int stride = 512 * rowCount;
        int lenRead = 0;
        switch (mode) {
            case MODE_SEQUENCIAL_READ:
                // A sequential stream can only move forward, so rowIndex must be the row it is
                // already at.
                if (nextRow != rowIndex) {
                    throw new EventRecordException(strings[0]);
                }
                lenRead = inputStream.read(buffer, offset, stride);
                nextRow += rowCount;
                break;
            case MODE_SEQUENCIAL_WRITE:
            	throw new EventRecordException(strings[0]);
            case MODE_RANDOM_ACCESS:
                // Seeks on every call, so random-access reads may come in any order.
                randomFile.seek(rowIndex * 512L);
                lenRead = randomFile.read(buffer, offset, stride);
                nextRow = rowIndex + rowCount;
                break;
            case MODE_CLOSED:
                throw new IOException(strings[1]);
            default:
                break;
        }
        // The parameter rowCount shadows the field here. The method returns true only when each
        // requested row was read in full: 2 rows giving 1024 bytes yields 512. A short read or -1
        // at end of stream gives false, and a rowCount of 0 makes this division throw
        // ArithmeticException.
        int rowsRead = lenRead / rowCount;
        return rowsRead == 512;
    }

    private synchronized void lowLevelWrite(byte[] buffer, int offset, int stride) throws IOException {
        // Inside a transaction the bytes are only buffered, and rowCount does not change until
        // endTransaction writes them.
        if (transactionDepth != 0) {
            transactionBuffer.write(buffer, offset, stride);
            return;
        }
    	switch (mode) {
	        case MODE_SEQUENCIAL_READ:
	        	throw new EventRecordException(strings[0]);
	        case MODE_SEQUENCIAL_WRITE:
	        	outputStream.write(buffer, offset, stride);
	        	// flush after every write
	            outputStream.flush(); 
	            // rowCount grows by whole rows only; a length that is not a multiple of 512 adds
	            // the rounded-down row count.
	            this.rowCount += (stride / 512);
	            break;
	        case MODE_RANDOM_ACCESS:
	            // Seeks to the current end first, so every write appends even after random reads
	            // have moved the position.
	            randomFile.seek(randomFile.length());
	            randomFile.write(buffer, offset, stride);
	            this.rowCount += (stride / 512);
	            break;
	        case MODE_CLOSED:
	        	throw new IOException(strings[3]);
    	}
    	// compensates the -1 count of a file that did not exist before
        if (this.rowCount == 0) this.rowCount++;
    }

    /**
     * A one-character string gets an extra XOR with 0x52 before decode.
     */
    private static char [] toChars(String str) {
        char [] buffer = str.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x52;
        return buffer;
    }
    
    /**
     * Each char is XORed in place with one of five keys chosen by its index mod 5, and the result
     * is interned; strings holds the messages used by the exceptions above.
     */
    private static String decode(char [] buffer) {
        for (int offset = 0, length = buffer.length; offset < length; offset++)
            buffer[offset] ^= offset % 5 == 0 ? 93 :
                (offset % 5 == 1 ? 102 :
                    (offset % 5 == 2 ? 17 :
                        (offset % 5 == 3 ? 1 : 82)));
        return new String(buffer).intern();
    }

    private static String [] strings = new String [] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
	};
}
