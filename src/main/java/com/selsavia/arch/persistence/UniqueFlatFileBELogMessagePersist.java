/*
 * Appends BELogMessageDataBean records to one flat file per queue and reads them back through a
 * RandomAccessFile. The file is opened lazily and kept in accessFile until deleteAll or finalize
 * closes it. Its path comes from the factory's getPath for the queue name and the bean's table
 * name. save, deleteAll and getAllRecords all lock one Class object, looked up by name once and
 * cached in the static cachedClass, so these calls on any instance run one at a time. save writes
 * the bean given to setBELogMessageData, or a default bean if none was given.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class UniqueFlatFileBELogMessagePersist
extends FlatFileAbstractPersist
implements BELogMessagePersist {
    private BELogMessageDataBean data;
    private RandomAccessFile accessFile;
    static Class cachedClass;
    private static String[] strings = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * Package-private: instances come from a FlatFilePersistFactory, which also serves as the
     * connection that builds the file path.
     */
    UniqueFlatFileBELogMessagePersist(FlatFilePersistFactory factory, String queue) {
        this.setConnection(factory);
        this.setQueue(queue);
    }

    private void openFile() throws FileNotFoundException {
        // Reuses the open handle, so the file pointer carries over between save and getAllRecords
        // on this instance.
        if (this.accessFile != null) return;
        String path = this.getFilePath();
        this.accessFile = new RandomAccessFile(path, strings[3]);
    }

    private String getFilePath() {
        if (this.data == null) {
            // A default bean is made only when none is set, because the path needs its table name;
            // that bean then also becomes the one save writes.
            this.data = new BELogMessageDataBean();
        }
        return new StringBuffer().append(this.getConnection().getPath(this.getQueueName(), this.data.getTableName())).append(strings[5]).append(strings[4]).toString();
    }

    public boolean save() throws PersistenceException {
        try {
            // The lock class is resolved on first use. If the name does not resolve, classForName
            // throws NoClassDefFoundError, an Error that the catch below does not intercept.
            Class class_ = cachedClass == null ? (cachedClass = UniqueFlatFileBELogMessagePersist.classForName(strings[2])) : cachedClass;
            synchronized (class_) {
                this.openFile();
                // Writes at the current file pointer: 0 right after opening, or wherever the last
                // write or read loop left it.
                this.accessFile.write(this.data.getBytes());
            }
            return true;
        }
        catch (Exception e) {
            // Any Exception raised in the block, IOException included, is wrapped into
            // PersistenceException.
            throw new PersistenceException(strings[1], e, new String[]{strings[0]});
        }
    }

    public FlatFileRegister getData() {
        // Returns the field as is, possibly null, unlike getBELogMessageData, which creates a
        // default bean.
        return this.data;
    }

    public void deleteAll() throws PersistenceException {
        Class class_ = cachedClass == null ? (cachedClass = UniqueFlatFileBELogMessagePersist.classForName(strings[2])) : cachedClass;
        synchronized (class_) {
            try {
                File file;
                String path;
                // Closing and clearing the handle first lets the file be removed and makes the
                // next openFile reopen it from scratch.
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
        boolean breakableCount = PersistFactory.guard;
        ArrayList retValue = new ArrayList();
        try {
            Class class_ = cachedClass == null ? (cachedClass = UniqueFlatFileBELogMessagePersist.classForName(UniqueFlatFileBELogMessagePersist.strings[2])) : cachedClass;
            synchronized (class_) {
                this.openFile();
                // Reading always starts at the beginning, whatever position the last write left.
                this.accessFile.seek(0L);
                do {
                    BELogMessageDataBean dataBean = new BELogMessageDataBean();
                    // With PersistFactory.guard false, beans are read until setBytes returns
                    // false. That last bean is not added, and the list collected so far is
                    // returned.
                    if (!dataBean.setBytes(this.accessFile) && !breakableCount) {
                        return retValue;
                    }
                    retValue.add(dataBean);
                } while (!breakableCount);
                return retValue;
            }
        }
        catch (IOException e) {
            throw new PersistenceException(UniqueFlatFileBELogMessagePersist.strings[1], e, new String[]{UniqueFlatFileBELogMessagePersist.strings[0]});
        }
    }

    /**
     * Closes the handle openFile left open when this object is collected; deleteAll is the other
     * place that closes it.
     */
    public void finalize() throws Throwable {
        if (this.accessFile != null) {
            this.accessFile.close();
        }
        super.finalize();
    }

    public void setBELogMessageData(BELogMessageDataBean data) {
        this.data = data;
    }

    public BELogMessageDataBean getBELogMessageData() {
        if (this.data == null) {
            this.data = new BELogMessageDataBean();
        }
        return this.data;
    }

    static Class classForName(String className) {
        try {
            // Missing classes surface as an unchecked Error, so the lookups above need no try
            // block.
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
            // A one-char string is XORed with 66 here and then with 109, the index-0 key in
            // decode.
            chars[0] ^= 66;
        }
        return chars;
    }

    // XORs every char with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the index mod 5: index 6 gives 1 and key 64.
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
