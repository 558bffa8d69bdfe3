/*
 * Collects written bytes in an in-memory array that grows as needed, and turns them into a string
 * with UTF8Converter.utf8ToString when getContent is called.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.util.utf.UTF8Converter;

import java.io.IOException;
import java.io.OutputStream;

public class XMLOutputStream extends OutputStream {

       private byte[] buf = new byte[2048];
       private int count = 0;

       /**
        * Doubles the capacity, for example from 2048 to 4096 bytes, and copies every existing
        * byte; write calls it only when the array is full.
        */
       private void grow() {
              byte[] newbuf = new byte[buf.length * 2];
              System.arraycopy(buf, 0, newbuf, 0, buf.length);
              buf = newbuf;
       }

       public final void write(int b) throws IOException {
              if (count >= buf.length) {
                     grow();
              }
              // The cast keeps only the low eight bits of b, as OutputStream requires.
              buf[count++] = (byte) b;
       }

       public final String getContent() {
              String s = UTF8Converter.utf8ToString(buf, 0 , count - 1);
              return s;
       }
}
