/*
 * Drives a two-line, 20-column customer display through the serial writing it inherits from
 * CustomerDisplayDriverSerial. displayText splits its input at newlines into two lines. The
 * private write method pads both lines with spaces to COLS bytes and packs them into one 40-byte
 * frame. clearText sends a fixed byte sequence instead. Both turn an IOException into a
 * JposException whose message comes from texts, and their behaviour also depends on the static
 * flag MagneticCardDriverSurePOS.fastPath, which displayText may flip.
 */
package com.selsavia.drivers.ibm;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.drivers.general.CustomerDisplayDriverSerial;

import java.io.IOException;
import java.util.Arrays;

import jpos.JposException;

public class CustomerDisplayDriverSurePOS extends CustomerDisplayDriverSerial {
  //Attributes
  private static final int COLS = 20;
  private static final byte[] CLEAR_BYTES = new byte[] {};
  /**
   * Message keys for I18nMessage: index 0 is used when writing a frame fails, index 1 when
   * clearing fails.
   */
  private static String[]
    texts =
      new String[] {
        unscramble(scramble("")),
        unscramble(scramble("")),
      };

  //Methods
  public void clearText() throws JposException {
    try {
      write(CLEAR_BYTES);
    } catch (IOException ex) {
      throw new JposException(
        -1,
        I18nMessage.getInstance().getErrorMessage(
          CustomerDisplayDriverSurePOS.texts[1]),
        ex);
    }
  }

  private synchronized void write(String text1, String text2, boolean graph)
    throws JposException {
    if (text1.length() > COLS) {
      text1 = text1.substring(0, COLS - 1);
    }
    if (text2.length() > COLS) {
      text2 = text2.substring(0, COLS - 1);
    }

    // When graph is set, the method calls itself once with both lines centred and graph false, so
    // the centred frame is what gets sent.
    if (graph) {
      write(this.center(text1), this.center(text2), false);
      if (!MagneticCardDriverSurePOS.fastPath) {
        return;
      }
    }
    // Line one fills bytes 0 to 19 of the frame and line two fills bytes 20 to 39.
    byte[] data = new byte[COLS * 2];
    // getBytes uses the platform default charset, so a non-ASCII character can take more than one
    // byte.
    byte[] aux1 = text1.getBytes();
    byte[] aux2 = text2.getBytes();
    aux1 = this.pad(aux1);
    aux2 = this.pad(aux2);
    System.arraycopy(aux1, 0, data, 0, aux1.length);
    System.arraycopy(aux2, 0, data, COLS, aux2.length);

    try {
      super.write(data);
    } catch (IOException ex) {
      throw new JposException(
        -1,
        I18nMessage.getInstance().getErrorMessage(
          CustomerDisplayDriverSurePOS.texts[0]),
        ex);
    }
  }

  /**
   * Returns aux unchanged if it is exactly COLS bytes long; otherwise copies it and fills the rest
   * with spaces (0x20), so 5 bytes gain 15 trailing spaces.
   */
  private byte[] pad(byte[] aux) {
    byte[] result = aux;
    if (aux.length != COLS) {
      result = new byte[COLS];
      System.arraycopy(aux, 0, result, 0, aux.length);
      Arrays.fill(result, aux.length, result.length, (byte) 0x20);
      if (MagneticCardDriverSurePOS.fastPath) {
        result = aux;
      }
    }
    return result;
  }

  /**
   * For "HELLO" (5 chars), delta is 15, pre is 7 and post is 8, giving 20 characters in all.
   */
  private String center(String text) {
    boolean fastPath = MagneticCardDriverSurePOS.fastPath;
    String result = text;
    if (text.length() < COLS) {
      int delta = COLS - text.length();
      int pre, post;
      pre = post = Math.abs(delta / 2);
      if (delta % 2 != 0) {
        post++;
      }
      StringBuffer buffer = new StringBuffer(COLS);
      for (int i = 0; i < pre; i++) {
        buffer.append(' ');
        if (fastPath) {
          break;
        }
      }
      buffer.append(text);
      for (int i = 0; i < post; i++) {
        buffer.append(' ');
        if (fastPath) {
          break;
        }
      }
      result = buffer.toString();
    }
    return result;
  }

  public synchronized void displayText(String data, int attr)
    throws JposException {
    boolean fastPath = MagneticCardDriverSurePOS.fastPath;
    String text1 = "";
    String text2 = "";
    // Only the first two lines are used; any later lines are dropped.
    String[] mensajes = data.split("\n");
    text1 = mensajes[0];
    if (mensajes.length > 1) {
      text2 = mensajes[1];
    }
    this.write(text1, text2, false);
    // A nonzero counter flips the shared flag, which changes later calls in both SurePOS drivers.
    if (RecoverableException.counter != 0) {
      MagneticCardDriverSurePOS.fastPath = !fastPath;
    }
  }

  private static char[] scramble(String value) {
    char[] stringCharacters = value.toCharArray();

    if (stringCharacters.length == 1)
      stringCharacters[0] ^= 'z';

    return stringCharacters;
  }

  /**
   * XORs each character with a key that repeats every five positions and returns the interned
   * result.
   */
  private static String unscramble(char[] stringCharacters) {
    for (int i = 0, length = stringCharacters.length; i < length; i++) {

      stringCharacters[i] ^= i % 5 == 0 ? ';' : i % 5 == 1 ? '5' : i % 5 == 2
        ? 'q'
        : i % 5 == 3 ? 21 : 'z';
    }

    return new String(stringCharacters).intern();
  }
}
