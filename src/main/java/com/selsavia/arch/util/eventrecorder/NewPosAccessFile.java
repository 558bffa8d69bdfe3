/*
 * Wraps a native file handle opened with a share mode and offers positioned read, write, seek,
 * length and close over byte arrays. Each public call passes the int handle kept since
 * construction to a matching native method and turns that method's failure codes into exceptions.
 * Static initializers run in text order, so the strings table is built before the native library
 * is loaded, and both are ready before any constructor runs.
 */
package com.selsavia.arch.util.eventrecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NewPosAccessFile {

	/**
	 * Share modes are passed unchanged to the native open; constructors without a share argument
	 * use DENYWR.
	 */
	public static final int DENYNO 	= 1;
	public static final int DENYRD 	= 2;
	public static final int DENYRW 	= 3;
	public static final int DENYWR 	= 4;
	
	private boolean writable = false;
	private int handle = 0;
	
	public NewPosAccessFile(File file, String mode, int share) throws FileNotFoundException {
		String path = file != null ? file.getPath() : null;
		SecurityManager security = System.getSecurityManager();
		// Any 'w' or 'a' in the mode marks the file writable, which here only adds a write
		// permission check to the read check.
		writable = mode.indexOf('w') >= 0 || mode.indexOf('a') >= 0 ? true : false;
		if (security != null) {
			security.checkRead(path);
			if (writable) security.checkWrite(path);
		}
		if (path == null)
			throw new NullPointerException();
		// A zero handle is the native failure signal and is reported as FileNotFoundException.
		handle = open(path, mode, share);
		if (handle == 0)
			throw new FileNotFoundException(strings[5]);
	}

	public NewPosAccessFile(String name, String mode, int share) throws FileNotFoundException {
		this(name != null ? new File(name) : null, mode, share);
	}
	
	public NewPosAccessFile(String name, String mode) throws FileNotFoundException {
		this(name != null ? new File(name) : null, mode, DENYWR);
	}

	public NewPosAccessFile(File file, String mode) throws FileNotFoundException {
		this(file, mode, DENYWR);
	}

	public NewPosAccessFile(File file) throws FileNotFoundException {
		// Opens with the mode held in strings[3] and the DENYWR share.
		this(file, strings[3], DENYWR);
	}

	public void close() throws IOException {
		if (this.closeFile(this.handle) != 0)
			throw new IOException();
	}

	public int read(byte buffer[], int offset, int length) throws IOException {
		// -2 is the native error code; any other count, including a short one, is returned to the
		// caller as it is.
		int count = this.readBytes(this.handle, buffer, offset, length);
		if (count == -2)
			throw new IOException(strings[4]);
		else
			return count;
	}

	public int read(byte buffer[]) throws IOException {
		return this.read(buffer, 0, buffer.length);
	}

	public void write(byte buffer[], int offset, int length) throws IOException {
		int count = this.writeBytes(this.handle, buffer, offset, length);
		// A short write counts as failure, so a normal return means all length bytes were written.
		if (count == -2 || count < length)
			throw new IOException(strings[6]);
		else
			return;
	}

	public void write(byte buffer[]) throws IOException {
		this.write(buffer, 0, buffer.length);
	}

	public void seek(long position) throws IOException {
		int result = this.seekFile(this.handle, position);
		// Any non-zero native result fails, and the message carries the requested position and the
		// result code.
		if (result != 0)
			throw new IOException((new StringBuffer()).append(strings[1]).append(position).append(strings[2]).append(result).toString());
		else
			return;
	}

	public long length() throws IOException {
		long fileLength = this.size(this.handle);
		if (fileLength < 0L)
			throw new IOException(strings[0]);
		else
			return fileLength;
	}
	
	private native int open(String path, String mode, int share);
	private native int closeFile(int handle);
	private native int readBytes(int handle, byte buffer[], int offset, int length);
	private native int writeBytes(int handle, byte buffer[], int offset, int length);
	private native int seekFile(int handle, long position);
	private native long size(int handle);
	
    /**
     * Each char is XORed in place with one of five keys chosen by its index mod 5, and the result
     * is interned.
     */
    private static String decode(char [] buffer) {
        for(int offset = 0, length = buffer.length; offset < length; offset++)
            buffer[offset] ^= offset % 5 == 0 ? 31 :
                (offset % 5 == 1 ? 123 : 
                    (offset % 5 == 2 ? 108 :
                        (offset % 5 == 3 ? 24 : 27)));
        return new String(buffer).intern();
    }
    
    private static char [] toChars(String str) {
        char [] buffer = str.toCharArray();
        // A one-character string gets one extra XOR before decode.
        if (buffer.length == 1) buffer[0] ^= 27;
        return buffer;
    }
   
	private static String [] strings = new String [] {
		/* 0 */		decode(toChars("")),
		/* 1 */		decode(toChars("")),
		/* 2 */		decode(toChars("")),
		/* 3 */		decode(toChars("")),
		/* 4 */		decode(toChars("")),
		/* 5 */		decode(toChars("")),
		/* 6 */		decode(toChars(""))
	};

	static {
		// The native methods above are resolved against this library, whose name goes through the
		// same toChars and decode steps as the messages.
		System.loadLibrary(decode(toChars("")));
	}
}
