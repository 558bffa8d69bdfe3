/*
 * Defines the common header of TLOG records and the factory that turns a record type number into
 * the matching subclass. wrap reads the three-character type at offset 54, gets a subclass
 * instance from createTLog and hands the content to the inherited parse, counting one entry per
 * 512 bytes. Header setters write the record and also keep a mirror field in this object, while
 * all header getters but getTlogMgr read the record. The subclasses shown add their own fields
 * from offset 132 on and implement fill and getTlogValidateExpression. The static shouldWriteTo...
 * checks decide by type alone whether a record goes to the event and to the transaction.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.util.eventrecorder.AbstractTELOGEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * <tt>TLOG Base class</tt>. This class allows to set and get all TLOG
 * attributes and provides a suitable constructor.
 * </p>
 */
public abstract class Tlog
		extends AbstractTELOGEntry
		implements
			ILog {

	/**
	 * The logger's class is resolved once: loadClass fills cachedTlogClass, and the cached value
	 * is reused afterwards. A failed lookup raises NoClassDefFoundError while this class
	 * initializes.
	 */
	public static final Log LOG = LogFactory
			.getLog(Tlog.cachedTlogClass == null
					? (Tlog.cachedTlogClass = loadClass(prepare(prepare(""))))
					: Tlog.cachedTlogClass);
	public static final String VALIDATE_EXPRESSION_SEPARATOR = "";
	/**
	 * Setters and parse(String) update these mirror copies of header values, but getTlogMgr is the
	 * only getter that returns one; the others read the record.
	 */
	private long tlogPOS;
	private String tlogOper;
	private String tlogMgr;
	private long tlogRcp;
	private int type;
	private int tlogStatus;
	/**
	 * Starts at 6, and only parse(String) replaces it.
	 */
	private long tlogVersion = 6;
	private long tlogCounter;
	private long tlogPosType;
	private int tlogPosFunction;
	static Class cachedTlogClass;
	public static int sharedCounter;

	/**
	 * Unless the entry is being rebuilt, writes 0 into the three-character field at offset 81, the
	 * field setTlogPosFunction writes, so a new record starts with function 0.
	 */
	protected Tlog(int logType) {
		super(logType);
		type = logType;
		if (!isOnRebuild()) {
			addLogEntry(81,
					3,
					0);
		}
	}

	/**
	 * Factory method to create an initialized subclass of a <tt>Tlog</tt>
	 * instance.
	 * 
	 * @param logType
	 *            the TLOG's type
	 * @param posSerialNumber
	 *            the value stored as the tlog POS
	 * @param posId
	 *            the value stored as the tlog POS type, -1 to leave it unset
	 * 
	 * @return a <tt>Tlog</tt> subtype instance
	 */
	public static Tlog createTLog(
			int logType,
			long posSerialNumber,
			long posId) {
		// The subclass constructor, with any defaults it writes, has already run before the POS
		// serial is written at offset 8 and, when given, the POS type at offset 73.
		Tlog atelogEntry = createTLog(logType);
		atelogEntry.setTlogPOS(posSerialNumber);
		if (posId != -1) {
			atelogEntry.setTlogPosType(posId);
		}
		return atelogEntry;
	}

	/**
	 * Maps a TLOG type to its subtype; unknown types give an
	 * <tt>UndefinedTelog</tt>.
	 */
	private static Tlog createTLog(int logType) {
		// Each record type maps to exactly one subclass. A type in no case, such as 99, falls to
		// default and yields an UndefinedTelog instead of null. Adding a type means adding its
		// case here and, where needed, in the two shouldWriteTo... switches.
		Tlog result = null;
		switch (logType) {
			case 0 :
			case 4 :
			case 6 :
			case 8 :
			case 13 :
			case 15 :
			case 40 :
			case 46 :
			case 47 :
			case 72 :
			case 76 :
			case 78 :
			case 80 :
			case 96 :
			case 201 :
			case 222 :
				result = new TlogTransaction(logType);
				break;
			case 1 :
			case 5 :
			case 11 :
			case 38 :
			case 39 :
			case 41 :
			case 49 :
				result = new TLogNewSale(logType);
				break;
			case 2 :
			case 7 :
			case 30 :
			case 34 :
			case 45 :
			case 52 :
			case 53 :
			case 73 :
			case 77 :
			case 79 :
			case 86 :
			case 212 :
			case 213 :
			case 215 :
				result = new TlogTender(logType);
				break;
			case 3 :
			case 10 :
			case 14 :
			case 70 :
				result = new TlogTotal(logType);
				break;
			case 9 :
			case 12 :
			case 35 :
			case 44 :
			case 50 :
			case 51 :
			case 54 :
			case 55 :
			case 56 :
			case 57 :
			case 58 :
			case 59 :
			case 60 :
			case 61 :
			case 74 :
			case 82 :
			case 83 :
			case 84 :
			case 85 :
			case 97 :
			case 210 :
			case 211 :
			case 216 :
			case 217 :
			case 219 :
			case 220 :
			case 225 :
			case 226 :
			case 229 :
			case 233 :
			case 235 :
			case 236 :
			case 237 :
				result = new TlogText(logType);
				break;
			case 16 :
			case 32 :
			case 33 :
			case 68 :
			case 69 :
				result = new TlogBinary(logType);
				break;
			case 17 :
			case 25 :
			case 27 :
			case 28 :
			case 31 :
			case 37 :
			case 62 :
			case 63 :
			case 64 :
			case 95 :
			case 206 :
			case 207 :
			case 208 :
			case 223 :
			case 231 :
			case 240 :
				result = new TlogLongText(logType);
				break;
			case 18 :
			case 19 :
			case 20 :
			case 21 :
			case 22 :
			case 23 :
			case 24 :
			case 26 :
			case 29 :
			case 36 :
			case 43 :
			case 65 :
			case 66 :
			case 67 :
			case 71 :
			case 75 :
			case 81 :
			case 87 :
			case 88 :
			case 89 :
			case 90 :
			case 91 :
			case 92 :
			case 93 :
			case 94 :
			case 98 :
			case 209 :
			case 218 :
				result = new TlogFiscal(logType);
				break;
			case 200 :
				result = new TlogProduct(logType);
				break;
			case 202 :
			case 205 :
			case 227 :
			case 228 :
			case 230 :
				result = new TLogGrill(logType);
				break;
			case 203 :
			case 204 :
				result = new TlogOperator(logType);
				break;
			case 214 :
				result = new TlogComponent(logType);
				break;
			case 221 :
				result = new TlogCustom(logType);
				break;
			case 224 :
			case 232 :
			case 234 :
				result = new TlogConsolidatedSale(logType);
				break;
			// Types 238 and 239 each have their own case, but both build the same TlogText as the
			// larger text group above.
			case 238 :
				result = new TlogText(logType);
				break;
			case 239 :
				result = new TlogText(logType);
				break;
			default :
				result = new UndefinedTelog(logType);				
		}
		return result;
	}

	/**
	 * Reads the type from characters 54 to 56, then converts the whole string to bytes with the
	 * platform default charset. It counts entries as the byte length divided by 512, so 1024 bytes
	 * give 2 entries and 1500 bytes also give 2. A blank or non-numeric type field makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static Tlog wrap(String logContent) {
		int logType = Integer.parseInt(logContent.substring(54,
				57).trim());
		Tlog atelogEntry = createTLog(logType);
		byte[] bytes = logContent.getBytes();
		atelogEntry.parse(bytes, bytes.length / 512);
		return atelogEntry;
	}

	/**
	 * The entry count is the array length divided by 512, rounded down, so 1536 bytes give 3.
	 */
	public static Tlog wrap(byte[] logContent)
			throws NumberFormatException {
		return wrap(logContent,
				logContent.length / 512);
	}

	/**
	 * Decodes bytes 54 to 56 with the default charset to get the type, and passes the caller's
	 * logEntryQty to parse unchanged.
	 */
	public static Tlog wrap(
			byte[] logContent,
			int logEntryQty)
			throws NumberFormatException {
		int logType = Integer.parseInt(new String(logContent,
				54,
				3).trim());
		Tlog atelogEntry = createTLog(logType);
		atelogEntry.parse(logContent,
				logEntryQty);
		return atelogEntry;
	}

	/**
	 * Parses the header fields of <code>logContent</code>.
	 */
	protected void parse(String logContent) {
		// The substring ranges match the offsets and sizes the setters use: POS at 8 with size 8
		// is substring(8, 16), and POS type at 73 with size 8 is substring(73, 81). Each numeric
		// field is trimmed and parsed in base 10, so a blank or non-numeric field throws
		// NumberFormatException and leaves the later fields unassigned.
		tlogPOS = Long.parseLong(logContent.substring(8,
				16).trim(),
				10);

		tlogOper = logContent.substring(30,
				38).trim();
		tlogMgr = logContent.substring(38, 46).trim();
		tlogRcp = Long.parseLong(logContent.substring(46,
				54).trim(),
				10);
		type = Integer.parseInt(logContent.substring(54,
				57).trim(),
				10);

		tlogStatus = Integer
				.parseInt(logContent.substring(57,
						58).trim(), 10);
		tlogVersion = Long.parseLong(logContent.substring(58,
				61).trim(),
				10);
		tlogCounter = Long
				.parseLong(logContent.substring(61,
						65).trim(), 10);
		tlogPosType = Long
				.parseLong(logContent.substring(73,
						81).trim(), 10);

		tlogPosFunction = Integer
				.parseInt(logContent.substring(81,
						84)
						.trim(), 10);
	}

	/**
	 * @return tlog_mgr
	 */
	public final String getTlogMgr() {
		return tlogMgr;
	}

	/**
	 * @return tlog_oper
	 */
	public final long getTlogOper() {
		// Reads, as a number, the same eight characters that setTlogOper writes as text.
		return getLongLogEntry(30, 8);
	}

	/**
	 * @return tlog_POS
	 */
	public final long getTlogPOS() {
		// Any RuntimeException from reading the field is logged with errorMessage and turned into
		// 0. Callers therefore get 0 both for a stored zero and for a failed read.
		try {
			return getLongLogEntry(8, 8);
		} catch (RuntimeException e) {
			LOG.error(errorMessage, e);
			return 0;
		}
	}

	final public int getTlogPosFunction() {
		return getIntSingleLogEntry(81,
				3);
	}

	/**
	 * @return tlog_postype
	 */
	public final long getTlogPosType() {
		return getLongLogEntry(73, 8);
	}

	/**
	 * @return tlog_RCP
	 */
	public final long getTlogRcp() {
		return getLongLogEntry(46, 8);
	}

	/**
	 * @return tlog_status
	 */
	public final int getTlogStatus() {
		return getIntLogEntry(57, 1);
	}

	/**
	 * @param tlogMgr
	 */
	final public void setTlogMgr(String tlogMgr) {
		// Writes the record first and then the mirror field, so if addLogEntry throws, the mirror
		// keeps its old value. The other setters below follow the same order.
		addLogEntry(38, 8, tlogMgr);
		this.tlogMgr = tlogMgr;
	}

	/**
	 * @param tlogOper
	 */
	public final void setTlogOper(String tlogOper) {
		addLogEntry(30, 8, tlogOper);
		this.tlogOper = tlogOper;
	}

	/**
	 * @param tlogPOS
	 */
	public final void setTlogPOS(long tlogPOS) {
		addLogEntry(8, 8, tlogPOS);
		this.tlogPOS = tlogPOS;
	}

	final public void setTlogPosFunction(int tlogPosFunction) {
		addLogEntry(81,
				3,
				tlogPosFunction);
		this.tlogPosFunction = tlogPosFunction;
	}

	/**
	 * @param tlogPosType
	 */
	public final void setTlogPosType(long tlogPosType) {
		addLogEntry(73, 8, tlogPosType);
		this.tlogPosType = tlogPosType;
	}

	/**
	 * @param tlogRCP
	 */
	public final void setTlogRcp(long tlogRCP) {
		addLogEntry(46, 8, tlogRCP);
		this.tlogRcp = tlogRCP;
	}

	/**
	 * @param tlogStatus
	 */
	public final void setTlogStatus(int tlogStatus) {
		addLogEntry(57, 1, tlogStatus);
		this.tlogStatus = tlogStatus;
	}

	/**
	 * Replays this record on the given register.
	 * 
	 * @param pos
	 * @return the result of the replay, or <code>null</code>
	 */
	public abstract Object fill(IRegister pos);

	/**
	 * Gets the validation expression of this record.
	 */
	public abstract StringBuffer getTlogValidateExpression();

	/**
	 * Creates an empty record of the same type.
	 */
	protected AbstractTELOGEntry createNewLog() {
		// Goes through the factory with this record's type, so the new log is the same subclass.
		// createTLog(int) sets no POS serial or POS type on it.
		return createTLog(type);
	}

	/**
	 * Types 224 and 234 are not written to the event.
	 * 
	 * @param type
	 * @return
	 */
	public static final boolean shouldWriteToEvent(int type) {
		// Returns false only for types 224 and 234, so every other type, including unknown ones,
		// goes to the event.
		return type != 224
				&& type != 234;
	}

	/**
	 * @param type
	 * @return <code>false</code> for the listed types, <code>true</code>
	 *         otherwise
	 */
	public static final boolean shouldWriteToTransaction(int type) {
		// Every listed type returns false, and any other type returns true, including types with
		// no subclass in createTLog. For example, 202 returns false while 203 returns true.
		switch (type) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 10 :
			case 12 :
			case 14 :
			case 15 :
			case 30 :
			case 34 :
			case 38 :
			case 39 :
			case 40 :
			case 41 :
			case 45 :
			case 46 :
			case 47 :
			case 49 :
			case 58 :
			case 70 :
			case 72 :
			case 73 :
			case 76 :
			case 78 :
			case 80 :
			case 95 :
			case 96 :
			case 200 :
			case 201 :
			case 202 :
			case 205 :
			case 206 :
			case 207 :
			case 214 :
			case 220 :
			case 222 :
			case 223 :
			case 225 :
			case 226 :
			case 227 :
			case 228 :
			case 230 :
			case 231 :
			case 232 :
			case 233 :
			case 235 :
			case 236 :
			case 237 :
			case 238 :
			case 239 :
				return false;
			default :
				return true;
		}
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, which is an Error, so a handler that
	 * catches only Exception does not catch it.
	 */
	static Class loadClass(String string) {
		Class result;
		try {
			result = Class.forName(string);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return result;
	}

	/**
	 * Built during class initialization by the prepare pair below, and used as the log message
	 * when getTlogPOS fails.
	 */
	private static String errorMessage = prepare(prepare(""));

	/**
	 * Flips a lone character with key 24; strings of any other length pass through as their
	 * characters.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 24;
		return chars;
	}

	/**
	 * XORs each character in place by the key for its index modulo 5, which is 'j', 0x14, 0xE, 'g'
	 * or 0x18. For example, index 6 gives 6 % 5 = 1 and key 0x14. The result is then interned.
	 */
	private static String prepare(char[] chars) {
		char[] arrayOfChar = chars;
		int j = chars.length;
		for (int i = 0; i < j; i++) {
			if (i % 5 == 0) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 'j');
			} else if (i % 5 == 1) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 0x14);
			} else if (i % 5 == 2) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 0xE);
			} else if (i % 5 == 3) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 'g');
			} else {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 0x18);
			}
		}
		return new String(arrayOfChar).intern();
	}
}
