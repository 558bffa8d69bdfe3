/*
 * Wraps an output stream, forwarding each write and adding its byte count to a running total that
 * starts at the given initial value. getCount exposes the total to package code. Flushing depends
 * on PosFileHandler's platform check: on other platforms it simply flushes the wrapped stream.
 */
package com.selsavia.arch.util.logger;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

class CountingOutputStream extends OutputStream
{
  private OutputStream out;
  private int count;
  private FileDescriptor fd;
  private int syncCountdown;
  private final PosFileHandler handler;

  CountingOutputStream(PosFileHandler handler, OutputStream out, int initialCount, FileDescriptor fd)
  {
    this.handler = handler;
    this.syncCountdown = this.handler.getSyncInterval();
    this.out = out;
    this.count = initialCount;
    this.fd = fd;
  }

  public void write(int b)
    throws IOException
  {
    this.out.write(b);
    this.count += 1;
  }

  public void write(byte[] bytes)
    throws IOException
  {
    this.out.write(bytes);
    this.count += bytes.length;
  }

  public void write(byte[] bytes, int offset, int length)
    throws IOException
  {
    this.out.write(bytes, offset, length);
    this.count += length;
  }

  // On Windows 98 the descriptor is synced only every few flushes instead of flushing the stream.
  public void flush()
    throws IOException
  {
    if (PosFileHandler.isWindows98()) {
      this.syncCountdown -= 1;
      // The countdown is decremented before the check, so with an interval of 3 the first two
      // flushes return and the third syncs and resets it.
      if (this.syncCountdown > 0) return;
      this.fd.sync();
      this.syncCountdown = this.handler.getSyncInterval();

      // After a sync, the wrapped stream is also flushed only when LogFormatter.flag is set.
      if (!LogFormatter.flag) return;
    }
    this.out.flush();
  }

  public void close()
    throws IOException
  {
    this.out.close();
  }

  static int getCount(CountingOutputStream stream)
  {
    return stream.count;
  }
}
