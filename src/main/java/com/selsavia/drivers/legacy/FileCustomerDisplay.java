/*
 * Acts as a customer display that appends each text plus a line separator to a file; init must run
 * first to create the directory and open the stream, which displayText and release share under the
 * instance lock.
 */
package com.selsavia.drivers.legacy;

import com.selsavia.drivers.CustomerDisplayDriver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 客户显示器写到磁盘文件中
 */
public class FileCustomerDisplay extends CustomerDisplayDriver {

    /**
     * Looked up once at class load, using a key built by decode.
     */
    private static final String LINE_SEPARATOR = System.getProperty(decode(toChars("")));
    private FileOutputStream f = null;

    /**
     * If init has not opened a stream, f is null, the write throws and the catch returns -1.
     */
    public int displayText(String data) {
        synchronized (this) {
            try {
                f.write(data.getBytes());
                f.write(LINE_SEPARATOR.getBytes());
                // Flushed on every call so each line reaches the file before returning.
                f.flush();
                return 0; // 调用成功
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Row and column are ignored; the text is appended like displayText.
     */
    public int displayTextAt(int row, int column, String data) {
        return displayText(data);
    }

    /**
     * Nothing is erased; earlier lines stay in the file.
     */
    public int clearText() {
        return 0;
    }

    public boolean claim(int i) {
        return true;
    }

    public boolean close() {
        return true;
    }

    public boolean init(Map initParams) {
        boolean status;
        String outputDir = getConfig(initParams, strings[0]);
        synchronized (this) {
            try {
                File dir = new File(outputDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The name is joined to the directory path with no separator added; true keeps
                // existing content.
                f = new FileOutputStream(dir.getPath() + strings[1], true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // A failed open leaves f null, so init reports false.
            status = f != null;
        }
        return status;
    }

    /**
     * Closes and drops the stream so a later init can open a new one.
     */
    public boolean release() {
        synchronized (this) {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                f = null;
            }
        }
        return false;
    }

    /**
     * Only one-character input is pre-masked; other lengths pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x28;
        }
        return data;
    }

    private static String decode(char[] data) {
        for (int i = 0, len = data.length; len > i; i++) {
            // Each character is XORed with one of five keys chosen by index mod 5, so positions 0
            // and 5 share a key.
            data[i] = (char) (data[i] ^ (char) (i % 5 == 0 ? 0x19 : i % 5 == 1 ? 0x55 : i % 5 == 2 ? 0x58 : i % 5 == 3 ? 0x45 : i % 5 == 4 ? 0x28 : 0));
        }
        return new String(data).intern();
    }

    /**
     * Entry 0 is the config key for the output directory, entry 1 the file name appended to it.
     */
    private static String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
    };

}
