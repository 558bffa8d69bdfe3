/*
 * Holds one time-order record and converts it to and from a fixed-width binary form: a 40-byte key
 * field, five ints, a boolean and a final int, in that order. getBytes and setBytes must keep the
 * same field order, because the persist class reads the file back in RECORD_LENGTH blocks and
 * passes each block to setBytes. A static string table, built at class load by prepare and decode,
 * supplies the log messages, the logger's class name and the table name used in file paths.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.util.utf.UTF8Converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimeOrderDataBean implements Serializable, FlatFileRegister {
    /**
     * Follows from the layout getBytes writes: 40 key bytes + 6 ints of 4 bytes + 1 boolean byte =
     * 40 + 24 + 1 = 65.
     */
    public static final int RECORD_LENGTH = 65;
    /**
     * The logger category is a class looked up by name from strings[1]. It is resolved when the
     * first instance is built and kept in the static cachedClass for later instances; strings is
     * static, so it is filled before any instance field runs.
     */
    private Log log = LogFactory.getLog(cachedClass == null ? (cachedClass = classForName(strings[1])) : cachedClass);
    private String key;
    private int major;
    private int minor;
    private int saleStatus;
    private int prodStatus;
    private int booth;
    private boolean hasGrilledProduct;
    private int time;
    static Class cachedClass;
    /**
     * Each entry goes through prepare, then decode, which rewrites the char array in place before
     * building an interned String.
     */
    private static String[] strings = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    public byte[] getBytes() {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            // formatKey always yields exactly 40 bytes, so every record has the same length
            // whatever the key.
            dos.write(this.formatKey(this.key));
            dos.writeInt(this.major);
            dos.writeInt(this.minor);
            dos.writeInt(this.saleStatus);
            dos.writeInt(this.prodStatus);
            dos.writeInt(this.booth);
            dos.writeBoolean(this.hasGrilledProduct);
            dos.writeInt(this.time);
            dos.flush();
            return os.toByteArray();
        }
        catch (IOException e) {
            this.log.fatal(strings[2], e);
            // The caller gets null instead of an array only after the IOException has been logged.
            return null;
        }
    }

    // The key is stored as a fixed 40-byte UTF-8 field, zero padded.
    private byte[] formatKey(String key) {
        byte[] retValue = new byte[40];
        byte[] bytes = UTF8Converter.stringToUTF8(key);
        int i = 0;
        // Copies at most the smaller of the key's byte count and 40, so a 45-byte UTF-8 key keeps
        // only its first 40 bytes and the tail of a short key stays zero.
        while (i < bytes.length && i < retValue.length) {
            retValue[i] = bytes[i];
            i++;
            if (PersistFactory.guard) {
                break;
            }
        }
        return retValue;
    }

    public void setBytes(byte[] bytes) {
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            byte[] cadena = new byte[40];
            is.read(cadena);
            // trim drops leading and trailing characters up to space, so spaces at either end of
            // the original key are lost as well.
            this.key = UTF8Converter.utf8ToString(cadena).trim();
            this.major = is.readInt();
            this.minor = is.readInt();
            this.saleStatus = is.readInt();
            this.prodStatus = is.readInt();
            this.booth = is.readInt();
            this.hasGrilledProduct = is.readBoolean();
            // Input shorter than RECORD_LENGTH makes a readInt throw EOFException, which is caught
            // below. Fields read before that point keep their new values and the rest keep their
            // old ones.
            this.time = is.readInt();
            is.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            this.log.fatal(strings[0], e);
        }
    }

    public String getPrimaryKey() {
        // The key, then a literal, then the decimal text of time; a null key contributes the text
        // null.
        return new StringBuffer().append(this.key).append("").append(this.time).toString();
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTableName() {
        // The persist classes pass this name to the connection's getPath to choose the file that
        // holds these records.
        return strings[3];
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }

    public int getProdStatus() {
        return this.prodStatus;
    }

    public int getSaleStatus() {
        return this.saleStatus;
    }

    public int getTime() {
        return this.time;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setProdStatus(int prodStatus) {
        this.prodStatus = prodStatus;
    }

    public void setSaleStatus(int saleStatus) {
        this.saleStatus = saleStatus;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getBooth() {
        return this.booth;
    }

    public void setBooth(int booth) {
        this.booth = booth;
    }

    public boolean getHasGrilledProduct() {
        return this.hasGrilledProduct;
    }

    public void setHasGrilledProduct(boolean hasGrilledProduct) {
        this.hasGrilledProduct = hasGrilledProduct;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so the lookup can sit inside field
            // initializers and conditional expressions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // First step of the string table decoding: single-char strings get an extra XOR.
    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 38;
        }
        // Returns the same array, which decode then changes in place. A one-char string is XORed
        // with 38 here and again with 66 at index 0.
        return chars;
    }

    // XORs every char with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the char index: index 7 gives 7 % 5 = 2 and key 15, and index 9
            // gives 4 and the default 38.
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
