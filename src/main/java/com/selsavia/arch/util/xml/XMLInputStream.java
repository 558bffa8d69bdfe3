/*
 * Presents a string as an input stream: the constructor gets its bytes once from
 * UTF8Converter.stringToUTF8, and each read takes the next byte from an in-memory buffer.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.util.utf.UTF8Converter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XMLInputStream extends InputStream {

       private ByteArrayInputStream in;

       public XMLInputStream(String xml) {
              byte[] buffer = UTF8Converter.stringToUTF8(xml);

              in = new ByteArrayInputStream(buffer);
       }
       
       /**
        * Returns -1 once every byte has been read; the bulk reads inherited from InputStream fall
        * back to this method one byte at a time.
        */
       public int read() throws IOException {
              return in.read();
       }

}
