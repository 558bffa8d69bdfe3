/*
 * Converts pod types between names, indexes in POINT and SHORT_POINT, and integer bit masks, and
 * carries one BitSet of selected pods for XML output through retrieveParameters. encondePodTypes
 * adds one power of two per recognised name, while getPodNames(int) and getPodShortNames walk the
 * same fifteen bits back into long or short names. getPodId and getPodName work on array positions
 * rather than masks. Every string constant is built once at class load by decode(toChars(...)) and
 * kept in static fields that all instances share.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.BitSet;
import java.util.HashMap;
import java.util.StringTokenizer;

public class StoreType implements IStoreType, IXMLalizable
{
  private static final String[] TAGORDER = {
      decode(toChars("")),
  };
  /**
   * Holds the reference passed to setPoint as is; getPoint hands back that same object, so changes
   * made through it are seen here.
   */
  private BitSet point;
  /**
   * Raw static map from a working mode to its short form, filled once by the static block and read
   * only by getShortWorkingMode.
   */
  private static HashMap        workingModes = new HashMap();
  /**
   * Pod names, short names and message fragments, reached only by index; the bit-to-index pairing
   * (bit 0x1 to 5, 0x2 to 7, 0x4 to 3 and so on) must match in encondePodTypes and
   * getPodNames(int).
   */
  private static String[] strings =
    {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))
    };
  /**
   * Runs after workingModes is created, because static initialisers run in textual order, so put
   * never sees a null map.
   */
  static
  {
    workingModes.put(decode(toChars("")),decode(toChars("")));
    workingModes.put(decode(toChars("")),decode(toChars("")));
    workingModes.put(decode(toChars("")),decode(toChars("")));
  }
  /**
   * Returns null
   * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
   */
  public String[] retrieveTagAttributes()
  {
    return null;
  }
  /**
   * Returns the TAGORDER private variable
   * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
   */
  public String[] retrieveParameters()
  {
    return TAGORDER;
  } 
  /**
   * @return Returns the point.
   */
  public BitSet getPoint()
  {
    return point;
  }
  /**
   * @param point The point to set.
   */
  public void setPoint(BitSet point)
  {
    this.point = point;
  }
  /**
   * Scans positions in order and returns the first index whose long or short name equals the
   * argument; it relies on SHORT_POINT being at least as long as POINT. A null name skips the scan
   * and goes straight to the RuntimeException.
   */
  public static int getPodId(String sPodName) {
    if (sPodName != null) {
      for (int i = 0; i < POINT.length; i++) {
        if ((POINT[i] != null && POINT[i].equals(sPodName)) ||
            (SHORT_POINT[i] != null && SHORT_POINT[i].equals(sPodName))) {
          return i;
        }
      }
    }
    throw new RuntimeException(strings[32] + sPodName + strings[6]);
  }
  public static String getPodName(int i) {
    // No bounds check, so an index outside POINT throws ArrayIndexOutOfBoundsException, unlike
    // getPodShortName.
    return POINT[i];
  }
  public static String getPodShortName(int i) {
    // Out-of-range indexes, including negative ones, return the fallback strings[33] instead of
    // throwing.
    if(i>-1 && i<SHORT_POINT.length) return SHORT_POINT[i];
    return strings[33];
  }
  /**
   * Turns the set bits into long names through getPodNames(BitSet), joins them into one string and
   * lets the string overload compute the mask.
   */
  public static int encondePodTypes(BitSet bitSet) {
    String [] podTypes = getPodNames(bitSet);
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < podTypes.length; i++) {
      buffer.append(podTypes[i] + (i == podTypes.length -1 ? "" : ""));
    }
    return encondePodTypes(buffer.toString());
  }
  public static int encondePodTypes(String psPodTypes)
  {
    // Passes false so that every token in the string is counted, not just the first one.
    return encondePodTypes(psPodTypes, false);
  }
  /**
   * Adds one distinct power of two for each recognised token and stops with a RuntimeException on
   * an unknown one. Input with no tokens returns 0. Because values are summed, a repeated name
   * counts twice: strings[5] given twice yields 1+1=2, the same as a single strings[7].
   */
  public static int encondePodTypes(String pods, boolean fbNoDelimiters) {
    int value = 0;
    StringTokenizer strTk = new StringTokenizer(pods, "");
    String item = null;
    while (strTk.hasMoreTokens()) {
      item = strTk.nextToken();
      if (item.equals(strings[5])) {
        value += 1;
      } else if (item.equals(strings[7])) {
        value += 2;
      } else if (item.equals(strings[3])) {
        value += 4;
      } else if (item.equals(strings[16])) {
        value += 8;
      } else if (item.equals(strings[8])) {
        value += 16;
      } else if (item.equals(strings[4])) {
        value += 32;
      } else if (item.equals(strings[14])) {
        value += 64;
      } else if (item.equals(strings[12])) {
        value += 128;
      } else if (item.equals(strings[13])) {
        value += 256;
      } else if (item.equals(strings[11])) {
        value += 512;
      } else if (item.equals(strings[2])) {
        value += 1024;
      } else if (item.equals(strings[10])) {
        value += 2048;
      } else if (item.equals(strings[15])) {
        value += 4096;
      } else if (item.equals(strings[1])) {
        value += 8192;
      } else if (item.equals(strings[9])) {
        value += 16384;
      } else {
        throw new RuntimeException(strings[0] + item + strings[6]);
      }
      // With fbNoDelimiters set, only the first token is read, so the result has at most one bit.
      if (fbNoDelimiters) {
        break;
      }
    }
    return value;
  }
  /**
   * Walks bits up to length(), which is one past the highest set bit, and copies POINT names in
   * ascending bit order; the result array is sized by cardinality().
   */
  public static String[] getPodNames(BitSet bitSet)
  {
    int max = bitSet.length();
    int index=0;
    String types[] = new String[bitSet.cardinality()];
    
    for(int i=0;i<max;i++)
    {
      if(bitSet.get(i) && i<POINT.length)
      {
        types[index++] = POINT[i];
      }
    }
    
    return types;
  }
  /**
   * Tests bits 0x1 through 0x4000 in ascending order and collects the name paired with each one.
   * For example, iPod = 5 (0x1 | 0x4) yields {strings[5], strings[3]}. Bits above 0x4000 are
   * ignored.
   */
  public static String[] getPodNames(int iPod) {
    String[] pods = new String[POINT.length];
    int index = 0;
    if ((iPod & 0x1) == 0x1) {
      pods[index++] = strings[5];
    }
    if ((iPod & 0x2) == 0x2) {
      pods[index++] = strings[7];
    }
    if ((iPod & 0x4) == 0x4) {
      pods[index++] = strings[3];
    }
    if ((iPod & 0x8) == 0x8) {
      pods[index++] = strings[16];
    }
    if ((iPod & 0x10) == 0x10) {
      pods[index++] = strings[8];
    }
    if ((iPod & 0x20) == 0x20) {
      pods[index++] = strings[4];
    }
    if ((iPod & 0x40) == 0x40) {
      pods[index++] = strings[14];
    }
    if ((iPod & 0x80) == 0x80) {
      pods[index++] = strings[12];
    }
    if ((iPod & 0x100) == 0x100) {
      pods[index++] = strings[13];
    }
    if ((iPod & 0x200) == 0x200) {
      pods[index++] = strings[11];
    }
    if ((iPod & 0x400) == 0x400) {
      pods[index++] = strings[2];
    }
    if ((iPod & 0x800) == 0x800) {
      pods[index++] = strings[10];
    }
    if ((iPod & 0x1000) == 0x1000) {
      pods[index++] = strings[15];
    }
    if ((iPod & 0x2000) == 0x2000) {
      pods[index++] = strings[1];
    }
    if ((iPod & 0x4000) == 0x4000) {
      pods[index++] = strings[9];
    }
    // Trims the working array to the number of names actually found.
    String[] finalPods = new String[index];
    System.arraycopy(pods, 0, finalPods, 0, index);
    return finalPods;
  }

  /**
   * Checks the same fifteen bits in the same order as getPodNames(int), but appends the short
   * forms held at indexes 17 to 31; a mask of 0 gives an empty buffer.
   */
  public static String getPodShortNames(int iPod)
  {
    StringBuffer buff = new StringBuffer();
    if ((iPod & 0x1) == 0x1) {
      buff.append(strings[25]);
    }
    if ((iPod & 0x2) == 0x2) {
      buff.append(strings[18]);
    }
    if ((iPod & 0x4) == 0x4) {
      buff.append(strings[28]);
    }
    if ((iPod & 0x8) == 0x8) {
      buff.append(strings[29]);
    }
    if ((iPod & 0x10) == 0x10) {
      buff.append(strings[23]);
    }
    if ((iPod & 0x20) == 0x20) {
      buff.append(strings[30]);
    }
    if ((iPod & 0x40) == 0x40) {
      buff.append(strings[27]);
    }
    if ((iPod & 0x80) == 0x80) {
      buff.append(strings[31]);
    }
    if ((iPod & 0x100) == 0x100) {
      buff.append(strings[17]);
    }
    if ((iPod & 0x200) == 0x200) {
      buff.append(strings[22]);
    }
    if ((iPod & 0x400) == 0x400) {
      buff.append(strings[20]);
    }
    if ((iPod & 0x800) == 0x800) {
      buff.append(strings[19]);
    }
    if ((iPod & 0x1000) == 0x1000) {
      buff.append(strings[26]);
    }
    if ((iPod & 0x2000) == 0x2000) {
      buff.append(strings[24]);
    }
    if ((iPod & 0x4000) == 0x4000) {
      buff.append(strings[21]);
    }
    if(buff.toString().endsWith(""))
    {
      return buff.toString().substring(0, buff.toString().length()-1);
    }
    return buff.toString();
  }
  /**
   * Returns the short name of a working mode
   * @param workingMode the working mode
   * @return the short name, or an empty string if the mode is unknown
   */
  public static String getShortWorkingMode(String workingMode)
  {
    // A mode that is absent or null yields an empty string instead of null, so callers can append
    // the result directly.
    String shortMode = (String)workingModes.get(workingMode);
    if(shortMode==null) shortMode="";
    return shortMode;
  }
  /**
   * Turns the literal into a mutable array for decode; a single-character input also gets one XOR
   * with 58 first.
   */
  private static char[] toChars(String val)
  {
      char[] temp = val.toCharArray();
      if(temp.length == 1) temp[0] ^= 58;
      return temp;
  }
  
  /**
   * XORs each character in place with a key chosen by its position mod 5 (111, 25, 25, 9, 58), so
   * position 7 uses key 25. It changes the array it is given and interns the result, so equal
   * constants share one instance.
   */
  private static String decode(char[] val)
  {
      char[] temp = val;
      for(int i = 0, j = temp.length; i < j; i++)
      {
          switch(i%5)
          {
              case 0 : temp[i] ^= 111; break;
              case 1 : temp[i] ^= 25; break;
              case 2 : temp[i] ^= 25; break;
              case 3 : temp[i] ^= 9; break;
              default : temp[i] ^= 58;
          }
      }
      return new String(temp).intern();
  }
}
