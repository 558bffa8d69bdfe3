/*
 * Stores each register as one file under a base directory taken from the store configuration, with
 * one subdirectory per queue and a file name built from the table name, the primary key and a
 * fixed extension. The persist objects returned by the get...Persist methods receive this factory
 * as their first argument. save, delete, getByPrimaryKey and getAll resolve paths through getPath
 * or getDirectory, which create the queue directory on demand. The transaction methods only log a
 * warning, and getAll also expires files by their modification time against TIME_TO_LIVE.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class helps finding the persistence layer implementation.
 * Registers are stored as files under a base directory read from the store configuration;
 * if none is configured, DB_DEFAULT_PATH is used.
 * 
 */
public class FlatFilePersistFactory extends PersistFactory {
	/**
	   * Default base directory of the data files.
	   */
	public static final String DB_DEFAULT_PATH = File.separator
			+ decodeString(decodeChars("")) + File.separator
			+ decodeString(decodeChars(""));

	/**
	  * File extension of the data files.
	  */
	public static final String DATA_EXTENSION = decodeString(decodeChars(""));

	/**
	 * The logger's class is resolved once by name through loadClass and cached in the static
	 * factoryClass, so later instances skip the lookup.
	 */
	private Log log = LogFactory.getLog( FlatFilePersistFactory.factoryClass == null
    	? ( FlatFilePersistFactory.factoryClass = FlatFilePersistFactory.loadClass( strings[3] ) )
        : FlatFilePersistFactory.factoryClass );

	/**
	 * Stays null only if the configuration returns null, in which case getPath and getDirectory
	 * fall back to DB_DEFAULT_PATH.
	 */
	private String basePath = null;

	/**
	   * 30 mins, delay time oriented (time to live).
	   */
	public static final int TIME_TO_LIVE = 30 * 60 * 1000;

	static Class factoryClass;

	/**
	 * Decoded message strings.
	 */
	private static String[] strings;

	static {
		// Runs before any instance exists, so the log field initializer and the constructor can
		// already index into this array.
		strings = new String[8];
		strings[0] = decodeString(decodeChars(""));
		strings[1] = decodeString(decodeChars(""));
		strings[2] = decodeString(decodeChars(""));
		strings[3] = decodeString(decodeChars(""));
		strings[4] = decodeString(decodeChars(""));
		strings[5] = decodeString(decodeChars(""));
		strings[6] = decodeString(decodeChars(""));
		strings[7] = decodeString(decodeChars(""));
	}

	/**
	 * Creates a new FlatFilePersistFactory object.
	 */
	public FlatFilePersistFactory() {
		// Read once per instance, so a configuration change later does not move the files of an
		// existing factory.
		this.basePath = StoreDB.getInstance().getConfig().getParameter(strings[2], strings[4], DB_DEFAULT_PATH);
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.PersistFactory#getOrderPersist(java.lang.String)
	 */
	public OrderPersist getOrderPersist(final String queue)
		throws PersistenceException {
		// Each call returns a new persist bound to this factory and queue.
		return new FlatFileOrderPersist(this, queue);
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.PersistFactory#dispose()
	 */
	public void dispose() throws PersistenceException {
		// Calls the static dispose of FlatFileOrderPersist; no per-instance state of this factory
		// is released.
		FlatFileOrderPersist.dispose();
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.PersistFactory#startTrans()
	 */
	public void startTrans() throws SQLException {
                // No transaction is started, and commitTrans and rollbackTrans behave the same
                // way, so a rollbackTrans does not undo a file already written by save.
                log.warn(strings[0]);
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.PersistFactory#commitTrans()
	 */
	public void commitTrans() throws SQLException {
            log.warn(strings[0]);
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.PersistFactory#rollbackTrans()
	 */
	public void rollbackTrans() throws SQLException {
            log.warn(strings[0]);
	}

	/**
	 * Builds the file path of a register.
	 */
	private String buildFilePath(final String queueName,
		final FlatFileRegister data) {
		// For example, table ORD, key 17 and queue q give base/q/ORD17 followed by DATA_EXTENSION,
		// because getPath ends with the table name and the key is appended with no separator.
		return getPath(queueName, data.getTableName()) + data.getPrimaryKey()
		+ "" + DATA_EXTENSION;
	}

	/**
	 * Builds the file path of a register given its table and primary key.
	 */
	private String buildFilePathFor(final String queueName,
		final String tableName, final String primaryKey) {
		// Must build the same shape as buildFilePath, so that getByPrimaryKey finds the files that
		// save wrote.
		return getPath(queueName, tableName) + primaryKey + "" + DATA_EXTENSION;
	}

	/**
	 * Returns the file name prefix for a table of a queue, creating the queue directory if needed.
	 */
	protected String getPath(final String queueName, final String tableName) {
		String basePath = this.basePath != null? this.basePath : DB_DEFAULT_PATH;
		File f = new File(basePath + File.separator + queueName);

		if (!f.exists()) {
			// The result of mkdirs is ignored; if the directory cannot be created, the later file
			// open fails instead.
			f.mkdirs();
		}

		// Returns a file name prefix, not a directory, and callers append the key and extension
		// directly.
		return f.getPath() + File.separator + ""  + tableName + "";
	}

	/**
	 * Returns the directory of a queue, creating it if needed.
	 */
	private String getDirectory(final String queueName) {
            String basePath = this.basePath != null? this.basePath : DB_DEFAULT_PATH;
            File f = new File(basePath + File.separator + queueName);

            if (!f.exists()) {
                f.mkdirs();
            }

            return f.getPath() + File.separator;
	}

    /**
     * Synchronized on the factory, so save and delete on one factory do not interleave; any
     * existing file at the same path is overwritten.
     */
    synchronized void save(final String queueName, final FlatFileRegister data)
        throws PersistenceException {
        FileOutputStream out = null;

        try {
        	out = new FileOutputStream(this.buildFilePath(queueName, data));
        	out.write(data.getBytes());
        	out.flush();
        } catch (IOException e) {
        	throw new PersistenceException(strings[6], e, new String[] { strings[5] });
        } finally {
        	if (out != null) {
        		try {
        			out.close();
        		} catch (IOException e) {
        			// A close failure is only logged, so save still returns normally.
        			this.log.error(strings[7], e);
        		}
        	}
        }
    }

	synchronized boolean delete(final String queueName,
		final FlatFileRegister data) {
		File f = new File(this.buildFilePath(queueName, data));

		if (f.exists()) {
			// Also returns false when the file exists but File.delete fails.
			return f.delete();
		} else {
                    this.log.warn(strings[1] + f.getAbsolutePath());              
                     return false;
		}
	}

	public byte[] getByPrimaryKey(final String queueName,
		final String tableName, final String primaryKey)
		throws IOException {
		String path = buildFilePathFor(queueName, tableName, primaryKey);
		File f = new File(path);
		byte[] r;

		// Returning null tells a missing register apart from an empty file, which yields a
		// zero-length array.
		if (!f.exists()) {
			return null;
		}

		FileInputStream in = new FileInputStream(f);
		r = new byte[in.available()];
		in.read(r);
		in.close();

		return r;
	}

	/**
	 * Loads the data files of a queue younger than TIME_TO_LIVE and deletes the expired ones.
	 * When no live file was loaded, the last listed expired file is loaded and kept.
	 *
	 * @return pairs of file name and content, or null if nothing was found
	 */
	public byte[][][] getAll(final String queueName, final String tableName)
		throws IOException {
		// Read once on entry; when it is true, both loops below stop after their first pass, so at
		// most one slot is filled and at most one expired file is deleted.
		boolean loopBreak = PersistFactory.guard;
             
		String dirName = getDirectory(queueName);
		File d = new File(dirName);

		byte[][][] r = null;
		FileInputStream in;
		// Both filters share this one timestamp; a file aged exactly TIME_TO_LIVE matches neither,
		// since one filter uses < and the other >.
		final long currentTimeMillis = System.currentTimeMillis();

		// Live files have the suffix and are younger than TIME_TO_LIVE (1,800,000 ms): a file
		// modified 1,000,000 ms earlier passes, while one modified 2,000,000 ms earlier does not.
		File[] fa = d.listFiles(new FileFilter() {
					private static String suffix = decodeString(decodeChars(""));

	    	    	private static char[] decodeChars(String s) {
						char[] ca = s.toCharArray();
						if (ca.length == 1) {
							ca[0] = (char) (ca[0] ^ 0x7e);
						}
						return ca;
					}

	    	    	private static String decodeString(char[] ca) {
						int length = ca.length;
						// Each character is XORed with one of five fixed values chosen by its
						// index modulo 5; the initial value of n is always replaced before use.
						char n = (char) (112 ^ 'N');
						for (int f38 = 0; f38<length; f38++) {
							switch (f38 % 5) {
							case 0:
								n = (char) (112);
								break;
							case 1:
								n = (char) (56);
								break;
							case 2:
								n = (char) (68);
								break;
							case 3:
								n = (char) (99);
								break;
							default:
								n = (char) (126);
								break;
							}
							ca[f38] ^= n;
						}
						return new String(ca).intern();
					}

					// Accepts the files of every table in the queue; the loop below filters by
					// table name.
					public boolean accept(File f) {
						return f.getName().endsWith(suffix)
						&& (currentTimeMillis - f.lastModified() < TIME_TO_LIVE);
					}
				});

		// listFiles returns null when the directory cannot be listed.
		if ((fa != null) && (fa.length > 0) && (fa[0] != null)) {
			// Sized for every live file of the queue, so slots for other tables stay null and
			// callers must skip null entries.
			r = new byte[fa.length][][];
            
			for (int i = 0;i < fa.length; i++) {
				if ((fa[i] != null)
				&& fa[i].getName().startsWith(tableName + "")) {
					in = new FileInputStream(fa[i]);
					// Each slot is a pair of the file name bytes, in the platform default charset,
					// and the file content.
					r[i] = new byte[2][];
					r[i][0] = fa[i].getName().getBytes();
					r[i][1] = new byte[in.available()];
					in.read(r[i][1]);
					in.close();
				}
                
				if(loopBreak) break;

			}
		}

		// Expired files, older than TIME_TO_LIVE, again from all tables of the queue.
		fa = d.listFiles(new FileFilter() {
					private static String suffix = decodeString(decodeChars(""));

	    	    	private static char[] decodeChars(String s) {
						char[] ca = s.toCharArray();
						if (ca.length == 1) {
							ca[0] = (char) (ca[0] ^ 0x3a);
						}
						return ca;
					}

	    	    	private static String decodeString(char[] ca) {
						int length = ca.length;
						char n = (char) (81 ^ 'k');
						for (int f21 = 0; f21<length; f21++) {
							switch (f21 % 5) {
							case 0:
								n = (char) (81);
								break;
							case 1:
								n = (char) (18);
								break;
							case 2:
								n = (char) (105);
								break;
							case 3:
								n = (char) (39);
								break;
							default:
								n = (char) (58);
								break;
							}
							ca[f21] ^= n;
						}
						return new String(ca).intern();
					}

					public boolean accept(File f) {
						return f.getName().endsWith(suffix)
						&& ((currentTimeMillis - f.lastModified()) > TIME_TO_LIVE);
					}
				});

		if ((fa != null) && (fa.length > 0)) {
			// Unless the fallback below applies, every expired file is deleted, whatever its table
			// name.
			int toDelete = fa.length;

			// r is null here only when no live file was listed; a non-null r whose slots are all
			// null does not start this fallback. For example, with three expired files and no live
			// one, toDelete is 2, so fa[2] is returned and kept while fa[0] and fa[1] are deleted;
			// which file comes last depends on the order listFiles returns.
			if ((r == null) || (r.length == 0)) {
				toDelete = fa.length - 1;
				r = new byte[1][][];
				in = new FileInputStream(fa[fa.length - 1]);
				r[0] = new byte[2][];
				r[0][0] = fa[fa.length - 1].getName().getBytes();
				r[0][1] = new byte[in.available()];
				in.read(r[0][1]);
				in.close();
			}
            
			for (int i = 0;i < toDelete; i++) {
				// The result of delete is ignored.
				fa[i].delete();               
				if(loopBreak) break;

			}
		}

		// Null when the queue held neither live nor expired files.
		return r;
	}

	/**
	 * getTimeOrderPersist
	 *
	 * @param queue String
	 *
	 * @return TimeOrderPersist
	 * @throws PersistenceException
	 */
	public TimeOrderPersist getTimeOrderPersist(final String queue)
		throws PersistenceException {
		// Returns a new persist bound to this factory and queue.
		return new FlatFileTimeOrderPersist(this, queue);
	}

    public TimeOrderPersist getUniqueTimeOrderPersist(final String queue)
        throws PersistenceException {
        // Returns a new UniqueFlatFileTimeOrderPersist bound to this factory and queue.
        return new UniqueFlatFileTimeOrderPersist(this, queue);
    }

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.PersistFactory#getUniqueBELogMessagePersist(java.lang.String)
	 */
	public BELogMessagePersist getUniqueBELogMessagePersist(String queue) throws PersistenceException {
		// Returns a new UniqueFlatFileBELogMessagePersist for the queue.
		return new UniqueFlatFileBELogMessagePersist(this, queue);
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.PersistFactory#getUniqueBELogPersist(java.lang.String)
	 */
	public BELogPersist getUniqueBELogPersist(String queue) throws PersistenceException {
		// Returns a new UniqueFlatFileBELogPersist for the queue.
		return new UniqueFlatFileBELogPersist(this, queue);
	}

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the method can be
     * called from a field initializer.
     */
    static Class loadClass(String d) {
        try {
            return Class.forName(d); 
        } 
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage()); 
        }
    }

    /**
     * A single-character string gets an extra XOR with a fixed value before decodeString runs.
     */
    private static char[] decodeChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x4b);
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        int length = ca.length;
        char n = (char) (80 ^ 'G');
        for (int f10 = 0; f10<length; f10++) {
            switch (f10 % 5) {
            case 0:
                n = (char) (80);
                break;
            case 1:
                n = (char) (123);
                break;
            case 2:
                n = (char) (5);
                break;
            case 3:
                n = (char) (36);
                break;
            default:
                n = (char) (75);
                break;
            }
            ca[f10] ^= n;
        }
        return new String(ca).intern();
    }
}
