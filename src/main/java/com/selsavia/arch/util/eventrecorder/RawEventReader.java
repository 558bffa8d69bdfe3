package com.selsavia.arch.util.eventrecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final class RawEventReader {
    private final File telogFile;
    private RandomAccessFile randomAccessFile;
    private long rowCount = 0;
    private long nextRow = 0;

    RawEventReader(File telogFile) throws IOException {
        this.telogFile = telogFile;
        boolean bExists = this.telogFile.isFile();
    	randomAccessFile = new RandomAccessFile(this.telogFile, "");
        if (bExists) {
        	rowCount = randomAccessFile.length() / 512;
        } else {
            rowCount = -1;
        }
    }

    public long getRowCount() {
        return rowCount;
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

    public synchronized void close() throws IOException {
        if (randomAccessFile != null) {
        	randomAccessFile.close();
            randomAccessFile = null;
        }
    }
    
    public synchronized long getNextSequence() {
        return rowCount == -1 ? 0 : this.rowCount;
    }
    
    private synchronized boolean lowLevelRead(long rowIndex, int rowCount, byte[] buffer, int offset) throws IOException {
        long position = rowIndex * 512L;
        int stride = 512 * rowCount;
        randomAccessFile.seek(position);
        int lenRead = randomAccessFile.read(buffer, offset, stride);
        nextRow = rowIndex + rowCount;
        int rowsRead = lenRead / rowCount;
        return rowsRead == 512;
    }
}
