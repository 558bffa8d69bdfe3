/*
 * Builds a fixed 512-byte record of text fields, each written right-aligned and padded by the
 * spaces the constructor fills in. Every put method ends in putString, which moves a shared cursor
 * to the end of the field it wrote, so the overloads without an offset lay fields out one after
 * another. array exposes the internal buffer itself, while getRange returns a copy.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ByteBufferLog
{
  private int position = 0;
  private byte[] buffer = new byte[512];
  
  public ByteBufferLog()
  {
    Arrays.fill(this.buffer, (byte)32);
  }
  
  public void putInt(int value, int offset, int length)
    throws UnsupportedEncodingException
  {
    // A negative value keeps its minus sign, which counts toward the field length: -7 in a field
    // of 3 gives " -7".
    String text = Integer.toString(value, 10);
    putString(text, offset, length);
  }
  
  public void putInt(int value, int length)
    throws UnsupportedEncodingException
  {
    putInt(value, this.position, length);
  }
  
  public void putChar(char value, int offset)
    throws UnsupportedEncodingException
  {
    String text = String.valueOf(value);
    // Uses a one-byte field, so putString rejects a character whose encoded form needs more than
    // one byte.
    putString(text, offset, 1);
  }
  
  public void putChar(char value)
    throws UnsupportedEncodingException
  {
    putChar(value, this.position);
  }
  
  /**
   * There is no bounds check, so a position close to 512 makes the next write throw
   * ArrayIndexOutOfBoundsException.
   */
  public void setCurrentPosition(int position)
  {
    this.position = position;
  }
  
  // Writes the text right-aligned in a field of the given length and moves the current position past the field
  public void putString(String text, int offset, int length)
    throws UnsupportedEncodingException
  {
    int flag = Tlog.sharedCounter;
    if (text == null) {
      text = "";
    }
    // The field length is compared against the encoded byte count, not the character count.
    byte[] bytes = UTF8Converter.stringToUTF8(text);
    if (length >= bytes.length)
    {
      // Skips the padding so that the text ends at offset + length. For text "42" at offset 10
      // with length 5, the bytes land at 13 and 14 and position becomes 15.
      offset += (length - bytes.length);
      for (int i = 0; i < bytes.length; i++)
      {
        this.buffer[(offset++)] = bytes[i];
        if (flag != 0) {
          break;
        }
      }
      this.position = offset;
      if (flag == 0) {
        return;
      }
    }
    // Reached when the encoded text is longer than the field; both the text and the field length
    // are passed to the exception.
    throw new EventRecordException(message, new String[] { text, Integer.toString(length) });
  }
  
  public void putString(String text, int length)
    throws UnsupportedEncodingException
  {
    putString(text, this.position, length);
  }
  
  public byte[] array()
  {
    return this.buffer;
  }
  
  public void putLong(long value, int offset, int length)
    throws UnsupportedEncodingException
  {
    String text = Long.toString(value, 10);
    putString(text, offset, length);
  }
  
  public void putLong(long value, int length)
    throws UnsupportedEncodingException
  {
    putLong(value, this.position, length);
  }
  
  public byte[] getRange(int offset, int length)
  {
    byte[] range = new byte[length];
    System.arraycopy(this.buffer, offset, range, 0, length);
    return range;
  }
  
  public void bulkPut(byte[] bytes)
  {
    // Copies from index 0 whatever the cursor is, drops anything past 512 bytes and leaves the
    // cursor unchanged.
    int count = bytes.length > 512 ? 512 : bytes.length;
    for (int i = 0; i < count; i++)
    {
      this.buffer[i] = bytes[i];
      if (Tlog.sharedCounter != 0) {
        break;
      }
    }
  }
  
  // Single-character strings get an extra XOR on their only character
  private static char[] prepare(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x2B));
    }
    return chars;
  }
  
  // Reverses the XOR string obfuscation with a repeating five-value key
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 104;
        break;
      case 1:
        key = 78;
        break;
      case 2:
        key = 42;
        break;
      case 3:
        key = 99;
        break;
      default:
        key = 43;
        break;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
  
  private static String message = decode(prepare(""));
}
