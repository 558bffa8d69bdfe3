/*
 * Builds transaction-log records for point-of-sale events and hands them back to callers without
 * writing them. create stamps each record with the current register's POS number and pod id plus
 * the version and build number. Each other method calls create with a fixed type code, or with the
 * caller's code, casts the result to the subtype it fills, and sets that event's fields. The casts
 * hold only if Tlog.createTLog returns the matching subtype for each code. A table of decoded
 * constants supplies system-property keys, separators and a session key.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.core.eventlog.TlogFiscal;
import com.selsavia.pos.core.eventlog.TlogLongText;
import com.selsavia.pos.core.eventlog.TlogOperator;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTransaction;

import java.math.BigDecimal;

/**
 * Helper class to create Tlog data structures.
 *
 */
public class TELogHandler {


    /**
     * Create a tlog of the type indicated.
     *
     * @param type type of the tlog to create
     *
     * @return Tlog indicated by the type
     */
    public static Tlog create(int type) {
        // The register comes from the current session, so a session must be current before any
        // factory method runs.
        IRegister register = SessionFinder.getInstance().getCurrent().getRegister();
        Tlog tlog = Tlog.createTLog(type, register.getPosIdNumber(), register.getPodId());
        // Version and build come from VersionInfo, so every record carries the identity of the
        // running software.
        tlog.setPosVersion(VersionInfo.getVersionId());
        tlog.setBuildNumber(VersionInfo.getBuildNumber());
        return tlog;
    }

 	/**
 	 * The caller picks the type, which must be one that createTLog maps to TlogText, or the cast
 	 * fails.
 	 */
 	public static TlogText createTlogCashDrawerEvent(int type, String operatorId, String eventCode) {
		TlogText tlog = (TlogText)create(type);
		tlog.setTlogText1(operatorId);
		tlog.setTlogText2(eventCode);
		return tlog;
 	}

    /**
    * Creates a change pod TLOG.
    * The TLOG_TEXT contains the sender pod.
    * @param sender the pod name
    * @return the change pod tlog
    */
    public static TlogText createTlogChangePod(String sender) {
    	TlogText tlog = (TlogText)create(229);
		tlog.setTlogText1(sender);
		return tlog;
    }

    public static TlogLongText createTlogBaseScreenChanged(String text) {
		TlogLongText tlog = (TlogLongText)create(208);
		tlog.setTlogTextData(text);
		return tlog;
    }

    public static TlogTransaction createTlogMemoryStore() {
    	return (TlogTransaction)create(46);
    }

    public static TlogText createTlogEndOfDay(String operatorId) {
    	TlogText tlog = (TlogText)create(56);
		// The operator id is stored twice, as manager and as the first text.
		tlog.setTlogMgr(operatorId);
		tlog.setTlogText1(operatorId);
		return tlog;
    }

    public static TlogText createTlogBeginOfDay(String operatorId, String lastBusinessDay, String closedDate) {
        IRegister register = SessionFinder.getInstance().getCurrent().getRegister();
		TlogText tlog = (TlogText)create(51);
		// A pod id of -1 means the register has none, and the pod type then comes from StoreType
		// using the session value under strings[8]. For example, getPodId() returning 3 gives pod
		// type 3, while -1 falls back to the lookup.
		tlog.setTlogPosType(register.getPodId() != -1 ? register.getPodId() : StoreType.getPodId((String) SessionContext.getInstance().get(strings[8])));
		// The POS number is set explicitly here as well as through create.
		tlog.setTlogPOS( register.getPosIdNumber());
		tlog.setTlogMgr(operatorId);
		tlog.setTlogText1(operatorId);
		tlog.setTlogText2(lastBusinessDay);
		tlog.setTlogText3(closedDate);
		return tlog;
    }

    public static TlogOperator createTlogLoginOperator(String operatorId, String operatorName, BigDecimal fNative, BigDecimal fNativeAsForeign, String foreignCurrencyId, BigDecimal fForeign, BigDecimal fForeignAsNative, String workingMode, BigDecimal initialGT, long rcp) {
		TlogOperator tlog = (TlogOperator)create(203);
		// Every login record gets operation 2 and the local currency id. The foreign currency,
		// both float pairs, the grand total and the receipt count come from the caller.
		tlog.setOperation(2);
		tlog.setCurrencyType(TenderType.getLocalCurrencyID());
		tlog.setForeignCurrencyId(foreignCurrencyId);
		tlog.setOperatorId(operatorId);
		tlog.setOperatorName(operatorName);
		tlog.setInitialFloatNative(fNative);
		tlog.setInitialFloatNativeAsForeign(fNativeAsForeign);
		tlog.setInitialFloatForeign(fForeign);
		tlog.setInitialFloatForeignAsNative(fForeignAsNative);
		tlog.setInitialGT(initialGT);
		tlog.setTlogRcp(rcp);
		tlog.setWorkingMode(workingMode);
		return tlog;
    }

    /**
     * Creates the end of day forever data tlog holding the current grand
     * total, the fiscal receipt number, the business day, the closed date
     * and the POS status.
     *
     * @return the forever data tlog
     */
    public static TlogLongText createTlogForeverDataEOD() {
    	TlogLongText tlog = (TlogLongText)create(25);

    	// The text starts with the grand total followed by the fiscal receipt number. The
    	// statement below appends the business day, closed date and POS status, so the field order
    	// follows these two statements.
    	tlog.setTlogTextData(PrintingHelper.getInstance().getCurrentGrandTotal() + "" + PrintingHelper.getInstance().getFiscalReceiptNumber());

    	String bd = BusinessObjectHelper.getRegister().getBusinessDay();
    	// DateWrapper turns the register's closed date into text before it is appended.
    	String closedDate = DateWrapper.convertDateToString(BusinessObjectHelper.getRegister().getClosedDate());
        tlog.setTlogTextData(tlog.getTlogTextData() + "" + bd + "" + closedDate + "" + BusinessObjectHelper.getRegister().getPosStatus());
    	return tlog;
    }

    public static TlogLongText createTlogForeverDataBOL(String xmlData) {
    	TlogLongText tlog = (TlogLongText)create(28);

    	tlog.setTlogTextData(xmlData);

    	return tlog;
    }

    public static TlogTransaction createTlogMemoryRecall(int clienTlogMajorNumberRecalled) {
        TlogTransaction tlog = (TlogTransaction)create(201);
        // Records which earlier transaction major number was recalled.
        tlog.setTlogMajorNumber(clienTlogMajorNumberRecalled);
        return tlog;
    }

    /**
     * Writes a session context entry.  The key is placed in TlogText1
     * and the value in TlogText2.
     *
     * @param key session context key
     * @param value session context value
     * @return tlog text
     */
    public static TlogText createTlogSessionContext(String key, String value) {
        TlogText tlog = (TlogText) create(211);
        tlog.setTlogText1(key);
        tlog.setTlogText2(value);
        return tlog;
    }

    public static TlogText createTlogSessionContextRemove(String key) {
        TlogText tlog = (TlogText) create(217);
        tlog.setTlogText1(key);
        return tlog;
    }


    public static TlogFiscal createTlogAdjustCashValue(BigDecimal previousValue, BigDecimal adjustedValue) {
		TlogFiscal tlog = (TlogFiscal)create(218);
		// Both amounts are stored as BigDecimal.toString text, so neither may be null.
		tlog.setTlogFPText1(previousValue.toString());
		tlog.setTlogFPText2(adjustedValue.toString());
		return tlog;
	}


	public static TlogText createTlogActivate() {
		TlogText text = (TlogText)create(50);

		// The first text joins two system properties with strings[6]. getProperty yields null for
		// an unset key, and string concatenation writes that as the text null.
		text.setTlogText1(System.getProperty(strings[7]) + strings[6] + System.getProperty(strings[4]));

		// The second text joins four more properties with the same separator.
		text.setTlogText2(System.getProperty(strings[5]) + strings[6] + System.getProperty(strings[3]) + strings[6] + System.getProperty(strings[0]) + strings[6] + System.getProperty(strings[2]));

		// The third text is the version number and the store database sequence number joined by
		// strings[1].
		text.setTlogText3(VersionInfo.getVersionNumber() + strings[1] + StoreDB.getInstance().getStoreDBSeqNumber());
		return text;
	}


	public static TlogText createTlogShutdown(int shutdownType) {
		TlogText text = (TlogText)create(58);

		// The shutdown type is stored as decimal text, so 2 becomes "2".
		text.setTlogText1(String.valueOf(shutdownType));

		return text;
	}

	public static TlogLongText createTlogSaleTaxInfo(String data) {
		TlogLongText text = (TlogLongText)create(95);
		text.setTlogTextData(data);
		return text;
	}

	public static TlogText createCommentLog(String comment) {
		TlogText tlog = (TlogText)create(59);
		tlog.setTlogText1(comment);
		return tlog;
	}

	public static final TlogText createAVMLog(BigDecimal target, BigDecimal amountEntered) {
		TlogText tlog = (TlogText) create(220);
		// Target and entered amounts are stored as toString text, so both must be non-null.
		tlog.setTlogText1(target.toString());
		tlog.setTlogText2(amountEntered.toString());
		return tlog;
	}
    
    /**
     * Nine decoded constants used by createTlogBeginOfDay and createTlogActivate. As the only
     * static field, they are set during class initialization, before any factory method can run.
     */
    private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    // Prepares an encoded string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only one-character strings get this extra XOR before decode.
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Decodes a string constant with the rotating xor key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo 5: index 4 takes the default key 101, and index
            // 5 wraps back to 19.
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
