/*
 * Persists TimeOrderDataBean records for one queue as consecutive blocks of RECORD_LENGTH bytes in
 * a single file. save appends the current bean's getBytes output at the file pointer.
 * getAllRecords seeks to the start and turns each block back into a bean through setBytes, so both
 * sides depend on the bean's fixed layout. save, deleteAll and getAllRecords lock one Class
 * object, resolved by name and cached in the static cachedClass. The RandomAccessFile stays open
 * across calls until deleteAll or finalize closes it.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UniqueFlatFileTimeOrderPersist
extends FlatFileAbstractPersist
implements TimeOrderPersist {
    private TimeOrderDataBean data;
    private RandomAccessFile accessFile;
    /**
     * The logger category is a class resolved from strings[6] when the first instance is built,
     * then reused from the static cachedFlatFileAbstractPersistClass.
     */
    private final Log log = LogFactory.getLog(cachedFlatFileAbstractPersistClass == null ? (cachedFlatFileAbstractPersistClass = UniqueFlatFileTimeOrderPersist.classForName(strings[6])) : cachedFlatFileAbstractPersistClass);
    static Class cachedFlatFileAbstractPersistClass;
    static Class cachedClass;
    private static String[] strings = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Package-private: a FlatFilePersistFactory creates instances and serves as the connection
     * that resolves file paths.
     */
    UniqueFlatFileTimeOrderPersist(FlatFilePersistFactory factory, String queue) {
        this.setConnection(factory);
        this.setQueue(queue);
    }

    private void openFile() throws FileNotFoundException {
        // Keeps an existing handle and its pointer, so consecutive saves append one after another.
        if (this.accessFile != null) return;
        String path = this.getFilePath();
        this.accessFile = new RandomAccessFile(path, strings[7]);
    }

    private String getFilePath() {
        // Creates a default bean only because the path needs a table name; save then writes that
        // bean if none was set.
        if (this.data == null) {
            this.data = new TimeOrderDataBean();
        }
        return new StringBuffer().append(this.getConnection().getPath(this.getQueueName(), this.data.getTableName())).append(strings[5]).append(strings[4]).toString();
    }

    public void delete() throws PersistenceException {
        this.log.warn(strings[3]);
    }

    public boolean save() throws PersistenceException {
        try {
            // If the class named by strings[2] cannot be found, NoClassDefFoundError escapes,
            // since catch (Exception) does not catch Errors.
            Class class_ = cachedClass == null ? (cachedClass = UniqueFlatFileTimeOrderPersist.classForName(strings[2])) : cachedClass;
            synchronized (class_) {
                this.openFile();
                // Each call adds RECORD_LENGTH bytes at the current pointer; three saves on a new
                // file leave it 195 bytes long.
                this.accessFile.write(this.data.getBytes());
            }
            return true;
        }
        catch (Exception e) {
            // Any Exception in the block is rethrown as PersistenceException with the cause
            // attached.
            throw new PersistenceException(strings[1], e, new String[]{strings[0]});
        }
    }

    public boolean getByPrimaryKey(String key) throws PersistenceException {
        this.log.warn(strings[3]);
        return false;
    }

    public void setTimeOrderData(TimeOrderDataBean data) {
        this.data = data;
    }

    public TimeOrderDataBean getTimeOrderData() {
        // Always returns a bean, creating an empty one on first use.
        if (this.data == null) {
            this.data = new TimeOrderDataBean();
        }
        return this.data;
    }

    public FlatFileRegister getData() {
        // Unlike getTimeOrderData, this returns the field unchanged, possibly null.
        return this.data;
    }

    public void deleteAll() throws PersistenceException {
        Class class_ = cachedClass == null ? (cachedClass = UniqueFlatFileTimeOrderPersist.classForName(strings[2])) : cachedClass;
        synchronized (class_) {
            try {
                File file;
                String path;
                // The handle is closed and cleared first so the file can be deleted and the next
                // openFile opens the path fresh.
                if (this.accessFile != null) {
                    this.accessFile.close();
                    this.accessFile = null;
                }
                if ((file = new File(path = this.getFilePath())).exists()) {
                    file.delete();
                }
            }
            catch (IOException e) {
                throw new PersistenceException(strings[1], e, new String[]{strings[0]});
            }
        }
    }

    public ArrayList getAllRecords() throws PersistenceException {
        ArrayList retValue = new ArrayList();
        // One buffer is reused for every block; this works because setBytes copies each value into
        // the bean's own fields before the next read overwrites the buffer.
        byte[] record = new byte[TimeOrderDataBean.RECORD_LENGTH];
        try {
            Class class_ = cachedClass == null ? (cachedClass = UniqueFlatFileTimeOrderPersist.classForName(strings[2])) : cachedClass;
            synchronized (class_) {
                this.openFile();
                this.accessFile.seek(0L);
                // read returns -1 only at end of file. A 130-byte file gives two full reads and
                // two beans, then -1 ends the loop.
                while (this.accessFile.read(record) > -1) {
                    TimeOrderDataBean dataBean = new TimeOrderDataBean();
                    // setBytes catches IOException and logs it, so a failure there does not stop
                    // the loop, and every block read still adds a bean.
                    dataBean.setBytes(record);
                    retValue.add(dataBean);
                    if (PersistFactory.guard) {
                        break;
                    }
                }
                return retValue;
            }
        }
        catch (IOException e) {
            throw new PersistenceException(strings[1], e, new String[]{strings[0]});
        }
    }

    /**
     * Closes the handle when the object is collected, if deleteAll has not already done so.
     */
    public void finalize() throws Throwable {
        if (this.accessFile != null) {
            this.accessFile.close();
        }
        super.finalize();
    }

    static Class classForName(String className) {
        try {
            // Turns a missing class into NoClassDefFoundError, so the lookups in field
            // initializers and methods need no checked handling.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // First step of the string table decoding: single-char strings get an extra XOR.
    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // A one-char string is XORed with 12 here and then with 54, the index-0 key in decode.
            chars[0] ^= 12;
        }
        return chars;
    }

    // XORs every char with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five chars: index 5 returns to 0 and key 54, and index 3 uses
            // 107.
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
