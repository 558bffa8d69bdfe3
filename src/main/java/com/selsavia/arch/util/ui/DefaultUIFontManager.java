/*
 * Records once, at class load, the fonts UIManager holds under a fixed list of keys, then lets
 * callers replace the font under every one of those keys. The name-and-delta variant builds each
 * new font from the recorded original's style and size, so repeated calls do not compound. The
 * Font variant writes one shared font under every key. encode turns a Font into a string from its
 * family, style name and size.
 */
package com.selsavia.arch.util.ui;

import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * This class controls the defaultJVM font 
 */
public final class DefaultUIFontManager {
  /**
   * Each key is rebuilt at class load by toChars then toText; it is declared before the static
   * block, which reads it.
   */
  private static final String[] FONT_KEYS = {

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  toText(toChars("")),

  };

  private static final UIDefaults JVM_DEFAULTS = new UIDefaults();

  /**
   * Indexed by Font.getStyle(): PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3, so four entries cover
   * every style.
   */
  private final static String[] FONT_STYLES = {

    toText(toChars("")),

    toText(toChars("")),

    toText(toChars("")),

    toText(toChars("")),

  };

  static {
    UIDefaults d = UIManager.getDefaults();
    Object[] params = new Object[FONT_KEYS.length * 2];
    // Keys and values alternate, so key i lands at params[2i] and its font at params[2i+1]; a key
    // with no font gives null, which putDefaults does not store.
    for (int i = 0, j = 0; i < FONT_KEYS.length; ++i, j += 2) {
      params[j] = FONT_KEYS[i];
      params[j + 1] = (Object) d.get(FONT_KEYS[i]);
    }
    JVM_DEFAULTS.putDefaults(params);
  }

  /**
   * Changes the font without setting the font size
   */
  public synchronized static void changeDefaultJVMFont(String fontName) {
    changeDefaultJVMFont(fontName, 0);
  }

  /**
   * Changes the font using the font size relative to the original default font size. The sizeDelta expects
   * positive or negative values.
   */
  public synchronized static void changeDefaultJVMFont(String fontName, int sizeDelta) {
    UIDefaults d = UIManager.getDefaults();
    Object[] params = new Object[FONT_KEYS.length * 2];
    for (int i = 0, j = 0; i < FONT_KEYS.length; ++i, j += 2) {
      Font f = JVM_DEFAULTS.getFont(FONT_KEYS[i]);
      // Reads the snapshot, not the current defaults: a bold size-12 original with delta 2 becomes
      // a bold size-14 font on every call, and an absent key falls back to plain size 12 plus the
      // delta.
      int style = f != null ? f.getStyle() : Font.PLAIN;
      int size = f != null ? f.getSize() : 12;
      params[j] = FONT_KEYS[i];
      params[j + 1] = (Object) new Font(fontName, style, size + sizeDelta);
    }
    d.putDefaults(params);
  }

  /**
   * Sets the given font for all the default font keys.
   */
  public synchronized static void changeDefaultJVMFont(Font font) {
    for (int i = 0; i < FONT_KEYS.length; ++i) {
      UIManager.put(FONT_KEYS[i], font);
    }

  }

  public static String encode(Font f) {
    StringBuffer s = new StringBuffer();
    s.append(f.getFamily()).append("").append(FONT_STYLES[f.getStyle()]).append("").append(f.getSize());
    return s.toString();
  }

  private static final char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // Only single-character inputs are XORed with 96 here; longer ones pass to toText unchanged.
      chars[0] ^= 96;
    }
    return chars;
  }
  private static final String toText(char[] chars) {
    for (int i = 0, len = chars.length; len > i; ++i) {
      int key;
      // The key cycles every five positions, so index 7 uses 'y'; interning the result lets equal
      // keys share one String.
      switch (i % 5) {
        case 0:
          key = '$';
          break;
        case 1:
          key = 'f';
          break;
        case 2:
          key = 'y';
          break;
        case 3:
          key = '^';
          break;
        default:
          key = 96;
      }
      chars[i] ^= (char) (key);
    }
    return new String(chars).intern();
  }
}
