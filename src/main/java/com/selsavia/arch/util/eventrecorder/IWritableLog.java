package com.selsavia.arch.util.eventrecorder;

public interface IWritableLog {
    int INITIAL_POSITION 	= 132;
    String TLOG_TERMINATOR	= "<";
    String ENCODE			= "UTF-8";

    /** @return the bytes of a line of the log */
    public byte[] getBytes();
    public void setSequenceLine(long lineNumber);
}
