/*
 * Times four ways of moving 512-byte records through one file, printing each phase's elapsed
 * wall-clock milliseconds after a label taken from strings. The first phase writes sequentially
 * with RandomAccessFile. After the file is deleted and reopened, the second phase seeks to each
 * record before writing it. The third phase reads sequentially through a FileInputStream, and the
 * fourth seeks and reads through RandomAccessFile. One buffer serves every phase, so the read
 * phases overwrite it. Any exception ends the run with a stack trace.
 */
package com.selsavia.pos.tests.randomAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

public class FileReaderBenchmark {

    public static boolean toggled = false;
    private static String[] strings =
          new String[]{toText(toChars("")), toText(toChars("")),
                       toText(toChars("")), toText(toChars("")),
                       toText(toChars("")), toText(toChars(""))};

    public static void main(String[] args) {
        // toggled is read once here; when it is true every loop below stops after its first pass.
        boolean stop = toggled;
        try {

            // strings[5] supplies the file path and strings[0] the RandomAccessFile mode used for
            // both opens.
            File f = new File(strings[5]);
            byte[] data = new byte[512];
            for (int i = 0; i < 512; ++i) {
                data[i] = 32; // ' '
                if (stop) break;
            }

            // Each record is '*', 509 spaces, '*' and a newline, 512 bytes in all, so record i
            // starts at offset i * 512.
            data[0] = 42; // '*'
            data[510] = 42; // '*'
            data[511] = 10; // '\n'

            RandomAccessFile raw = new RandomAccessFile(f, strings[0]);
            long time = System.currentTimeMillis();
            // 100000 records of 512 bytes give 51,200,000 bytes per write phase.
            for (int i = 0; i < 100000; ++i) {
                raw.write(data);
                if (stop) break;
            }

            System.out.println(strings[3] + (System.currentTimeMillis() - time));
            raw.close();

            // Reopening after the delete depends on the mode in strings[0] allowing the file to be
            // created again, so the seek phase writes into a fresh file.
            f.delete();
            raw = new RandomAccessFile(f, strings[0]);
            time = System.currentTimeMillis();
            for (int i = 0; i < 100000; ++i) {
                // i * 512 is computed in int; the largest value, 99999 * 512 = 51,199,488, fits
                // before seek widens it to long.
                raw.seek(i * 512);
                raw.write(data);
                if (stop) break;
            }

            System.out.println(strings[2] + (System.currentTimeMillis() - time));
            raw.seek(0);
            // The FileInputStream keeps its own position, starting at the file's beginning,
            // independent of raw.
            FileInputStream inpt = new FileInputStream(f);
            time = System.currentTimeMillis();
            for (int i = 0; i < 100000; ++i) {
                inpt.read(data);
                if (stop) break;
            }

            System.out.println(strings[1] + (System.currentTimeMillis() - time));
            raw.seek(0);
            time = System.currentTimeMillis();
            for (int i = 0; i < 100000; ++i) {
                // Each read seeks explicitly to record i, so the preceding seek(0) does not change
                // which bytes are read.
                raw.seek(i * 512);
                raw.read(data);
                if (stop) break;
            }

            System.out.println(strings[4] + (System.currentTimeMillis() - time));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }



    // first decoding step: single-character strings get their character flipped
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 127;
        }
        return chars;
    }

    // second decoding step: XOR with a repeating five-value key
    private static String toText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0: {
                    key = 87;
                    break;
                }
                case 1: {
                    key = 105;
                    break;
                }
                case 2: {
                    key = 60;
                    break;
                }
                case 3: {
                    key = 46;
                    break;
                }
                default: {
                    key = 127;
                    break;
                }
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        return new String(chars).intern();
    }

}
