/*
 * Adapts a Writer onto a LogFormatter: every write call passes its characters straight to the
 * formatter's append.
 */
package com.selsavia.arch.util.logger;

import java.io.IOException;
import java.io.Writer;

final class FormatterWriter extends Writer
{
  private final LogFormatter formatter;

  FormatterWriter(LogFormatter formatter)
  {
    this.formatter = formatter;
  }

  public void write(char[] chars, int offset, int length) throws IOException {
    this.formatter.append(chars, offset, length);
  }

  public void write(int c) throws IOException {
    this.formatter.append((char)c);
  }

  public void write(String text) throws IOException {
    this.formatter.append(text);
  }

  /**
   * Close and flush do nothing, so the formatter is unaffected when a caller closes or flushes
   * this writer.
   */
  public void close() throws IOException
  {
  }

  public void flush() throws IOException
  {
  }
}
