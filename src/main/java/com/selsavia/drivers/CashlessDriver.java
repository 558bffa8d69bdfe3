/*
 * Abstract base for cashless payment-terminal drivers. execCmd maps numeric command codes to
 * abstract operations that subclasses implement, reading parameters from index 2 onward and
 * wrapping the int codes or strings they return in DriverResponse objects. Compound parameter
 * strings are split on '|' into entries and, for setting, on '=' into name/value pairs. Log
 * messages and data key names are built at class load through encodeChars and decodeString. The
 * loops here stop early when the shared static loopExit flag is set.
 */
package com.selsavia.drivers;

import com.selsavia.arch.util.types.StringHelper;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * NewPOS Cashless Driver
 */
public abstract class CashlessDriver extends NewPOSDriver {
	/**
	 * The logger's class is resolved by name through classForName and cached in
	 * cashlessDriverClass. Because that field is declared later without an initializer, the value
	 * assigned here survives static initialization. A lookup failure surfaces as
	 * NoClassDefFoundError while the class is loading.
	 */
	private static final Log LOG = LogFactory.getLog(CashlessDriver.cashlessDriverClass==null?(CashlessDriver.cashlessDriverClass = classForName(decodeString(encodeChars("")))):CashlessDriver.cashlessDriverClass);

	/*
	 * Cashless Functions
	 */
	public static final int CSL_BEGIN_OF_DAY = 1; // Cashless Function
	public static final int CSL_END_OF_DAY = 2;
	public static final int CSL_START_SALE = 3;
	public static final int CSL_END_SALE = 4;
	public static final int CSL_AUTH_PAYMENT = 5;
	public static final int CSL_AUTH_PAYMENT_VOID = 6;
	public static final int CSL_AUTH_PRE_PAYMENT = 7;
	public static final int CSL_AUTH_PRE_VOID = 8;
	public static final int CSL_AUTH_REFUND = 9;
	public static final int CSL_CANCEL_OPERATION = 10;
	public static final int CSL_CASH_DEPOSIT = 11;
	public static final int CSL_LOG_LAST_AUTH = 12;
	public static final int CSL_LOG_LAST_SALE = 13;
	public static final int CSL_LOG_DAILY = 14;
	public static final int CSL_HW_STATUS = 15;
	public static final int CSL_CHECK_CARD = 16;
	public static final int CSL_SET_DATA = 17;
	public static final int CSL_GET_DATA = 18;
	/**
	 * CSL_RESET has no case in execCmd, so sending code 19 yields FUNCTION_NOT_FOUND.
	 */
	public static final int CSL_RESET = 19;
	public static final int CSL_LOCK = 20;
	public static final int CSL_UNLOCK = 21;
	public static final int CSL_LOG_DATA = 22;
	public static final int CSL_SET_PARAMS = 23;
	public static final int CSL_GET_PARAMS = 24;
	public static final int CSL_ASYNC_BEGIN_OF_DAY = 25;
	public static final int CSL_ASYNC_END_OF_DAY = 26;
	/*
	 * Cashless Errors
	 */
	public static final int ERR_CSL_BUSY = 100; // Cashless - Error
	public static final int ERR_CSL_OP_CANCEL = 101;
	public static final int ERR_CSL_USER_CANCEL = 102;
	public static final int ERR_SET_DATA = 103;
	public static final int ERR_CSL_DAY_NOT_OPENED = 110;
	public static final int ERR_CSL_SALE_NOT_OPENED = 111;
	public static final int ERR_CSL_NOT_AUTHORIZED = 112;
	public static final int ERR_CSL_NO_SERVER = 113;
	public static final int ERR_CSL_INVALID_CARD = 114;
	public static final int ERR_CSL_DAY_NOT_CLOSED = 115;
	public static final int ERR_CSL_INVALID_ORDER = 116;
	public static final int ERR_CSL_BALANCE_INSUFFICIENT = 117;
	/**
	 * ERR_CSL_INVALID_DATA is also what handleSetParams returns when its input has no '='.
	 */
	public static final int ERR_CSL_INVALID_DATA = 118;
	public static final int ERR_CSL_READ_ERROR = 119;
	public static final int ERR_CSL_WRITE_ERROR = 120;

	/*
	 * Cashless Events
	 */
	public static final int EVT_CSL_AUTHORIZED = 1; // Cashless - Authorized
	/**
	 * Event codes form their own numbering from 1, so their values overlap the command codes
	 * above.
	 */
	public static final int EVT_CSL_OPERATOR_CANCELED = 2;
	public static final int EVT_CSL_USER_CANCELED = 3;
	public static final int EVT_CSL_AUTHORIZATION_TIMEOUT = 4;
	public static final int EVT_CSL_AUTHORIZATION_DENIED = 5;
	public static final int EVT_CSL_AUTHORIZATION_ERROR = 6;
	public static final int EVT_CSL_BALANCE_INSUFFICIENT = 7;
	public static final int EVT_CSL_CARD_CHECKED = 8;
	public static final int EVT_CSL_READ_ERROR = 9;
	public static final int EVT_CSL_WRITE_ERROR = 10;
	public static final int EVT_CSL_STATUS_CHANGED = 11;
	public static final int EVT_CSL_DAY_OPEN_ERROR = 12;
	public static final int EVT_CSL_DAY_CLOSE_ERROR = 13;
	public static final int EVT_CSL_CHECK_TIMEOUT = 14;

	/*
	 * Cashless Status
	 */
	public static final int STS_CSL_OFFLINE = 0; // Cashless - Status
	/**
	 * These are the values queryStatus is expected to return; execCmd sends them back as decimal
	 * text.
	 */
	public static final int STS_CSL_CONNECTED = 1;
    public static final int STS_CSL_OPEN = 2;
    public static final int STS_CSL_OPENNING = 3;
    public static final int STS_CSL_CLOSING = 4;

	/*
	 * Params
	 */

	public static final String CSL_DATA_DECIMAL_PLACES = decodeString(encodeChars(""));
	public static final String CSL_DATA_CURRENCY = decodeString(encodeChars(""));
	public static final String CSL_DATA_BDAY = decodeString(encodeChars(""));

	/**
	 * This mutable static is shared by every instance and also read by Arguments. When it is true,
	 * each loop that checks it breaks after finishing its current iteration.
	 */
	public static boolean loopExit;

	public final int getCategoryId() {
		return 0x02;
	}

	/**
	 * Indices 0 and 1 are not read here. Cases that index args directly throw
	 * ArrayIndexOutOfBoundsException on a short array, while the getValueAs helpers receive an
	 * index and a fallback value.
	 */
	final NewPOSDriver.DriverResponse execCmd(int command, String args[]) {
		switch (command) {
		case CSL_BEGIN_OF_DAY: // 1-BeginningOfDay
			// openDay reads version, date and time from indices 2, 3 and 4, so the array needs at
			// least five elements.
			return createResponse(openDay(args[2], args[3], args[4]));
		case CSL_END_OF_DAY: // 2-EndOfDay
			return createResponse(closeDay());
		case CSL_START_SALE: // 3-StartSale
			return createResponse(startSale(args[2]));
		case CSL_END_SALE: // 4-EndSale
			return createResponse(endSale(args[2]));
		case CSL_AUTH_PAYMENT: // 5-AuthPayment
			// The parameters are payment type at index 2, amount at 3, gratuity at 4 and
			// installments at 5.
			return createResponse(authorizePayment(getValueAsInt(args, 2, 0),
					getValueAsBigDecimal(args, 3, ZERO), getValueAsBigDecimal(
							args, 4, ZERO), getValueAsInt(args, 5, 0)));
		case CSL_AUTH_PAYMENT_VOID: // 6-AuthPayemntVoid
			// The int read at index 3 is widened to the long nsu parameter.
			return createResponse(authorizeVoid(getValueAsInt(args, 2, 0),
					getValueAsInt(args, 3, 0)));
		case CSL_AUTH_PRE_PAYMENT: // 7-AuthPrePayment
			return createResponse(authorizePrePayment(
					getValueAsInt(args, 2, 0),
					getValueAsBigDecimal(args, 3, ZERO),
					getValueAsBigDecimal(args, 4, ZERO)));
		case CSL_AUTH_PRE_VOID: // 8-AuthPrePaymentVoid
			return createResponse(authorizePreVoid(getValueAsInt(args, 2, 0),
					getValueAsInt(args, 3, 0)));
		case CSL_AUTH_REFUND: // 9-AuthRefund
			return createResponse(authorizeRefund(getValueAsInt(args, 2, 0),
					getValueAsStr(args, 3, null), getValueAsBigDecimal(args, 4,
							ZERO), getValueAsBigDecimal(args, 5, ZERO)));
		case CSL_CANCEL_OPERATION: // 10-CancelOperation
			return createResponse(cancelOperation());
		case CSL_CASH_DEPOSIT: // 11-CashDeposit
			return createResponse(cashDeposit(getValueAsInt(args, 2, 0),
					getValueAsBigDecimal(args, 3, ZERO), getValueAsBigDecimal(
							args, 4, ZERO), getValueAsInt(args, 5, 0)));
		case CSL_LOG_LAST_AUTH: // 12-LLogLastAuthorization
			// A null log becomes a single zero-byte payload with code 0.
			return createResponse(accessLastAuthorizationLog(), 0);
		case CSL_LOG_LAST_SALE: // 13-LLogLastSale
			return createResponse(accessLastSaleLog(), 0);
		case CSL_LOG_DAILY: // 14-LogDaily
			return createResponse(accessDaylyLog(), 0);
		case CSL_HW_STATUS: { // 15-Hardware Status
			// Concatenating with "" turns the int status into decimal text, so 2 becomes "2".
			String status = queryStatus() + "";
			return createResponse(status, 0);
		}
		case CSL_CHECK_CARD: // 16-CheckCard
			return createResponse(checkCard(getValueAsInt(args, 2, 0)));
		case CSL_SET_DATA: // 17-SetData
			return createResponse(setData(getValueAsStr(args, 2, null),
					getValueAsStr(args, 3, null)));
		case CSL_GET_DATA: // 18-GetData
			return createResponse(getData(getValueAsStr(args, 2, null)), 0);
		case CSL_SET_PARAMS: // 23-SetParams
			// args[2] carries the whole compound string, for example "a=1|b=2".
			return handleSetParams(args[2]);
		case CSL_GET_PARAMS: // 24-GetParams
			return handleGetParams(args[2]);
		case CSL_LOCK: // 20-Lock
			return createResponse(lockTerminal());
		case CSL_UNLOCK: // 21-Unlock
			return createResponse(unlockTerminal());
		case CSL_LOG_DATA: {
			String log = accessLastDataLog();
			// Unlike createResponse, a null log here gives a null payload instead of a zero byte.
			return new DriverResponse(0, log != null ? log.getBytes() : null);
		}
		case CSL_ASYNC_BEGIN_OF_DAY:
			// The async variant puts the delay first, at index 2, which shifts version, date and
			// time to indices 3 to 5.
			return createResponse(openDay(getValueAsInt(args, 2, 0), args[3],
					args[4], args[5]));
		case CSL_ASYNC_END_OF_DAY:
			return createResponse(closeDay(getValueAsInt(args, 2, 0)));
		}
		return FUNCTION_NOT_FOUND;
	}
	
	
	/**
	 * "a=1|b=2" leads to setData("a","1") and then setData("b","2"), answering 0. The pairs are
	 * applied in order, the first nonzero code stops the loop and is returned, and pairs already
	 * applied stay applied.
	 */
	private NewPOSDriver.DriverResponse handleSetParams(String params) {
		if (params.indexOf('=') == -1) {
			// Input containing no '=' at all is rejected before any setData call.
			LOG.warn(messages[2] + params);
			return createResponse(ERR_CSL_INVALID_DATA);
		}
		
		String[] compoundSplit = StringHelper.split(params, '|');
		for (int i = 0; i < compoundSplit.length; i++) {

			String[] param = StringHelper.split(compoundSplit[i], '=');
			int err = setData(param[0], param[1]);
			if (err != 0) {
				// The failing name and value are logged between fixed message fragments.
				LOG.warn(messages[0] + param[0] + messages[1] + param[1] + "");
				return createResponse(err);
			}
			if(CashlessDriver.loopExit) break;
		}

		return createResponse(0);
	}
	
	private NewPOSDriver.DriverResponse handleGetParams(String params) {
		// Each requested name is echoed and followed by its getData value, with the separator
		// added only between entries. A null value is appended as the text "null" by StringBuffer.
		String[] compoundSplit = StringHelper.split(params, '|');
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < compoundSplit.length; i++) {
			result.append(compoundSplit[i]).append("");
			result.append(getData(compoundSplit[i]));
			if (i + 1 < compoundSplit.length) {
				result.append("");
			}
			if(CashlessDriver.loopExit) break;
		}
		
		// The buffer's string is never null, so the response code is always 0.
		return createResponse(result.toString(), 0);
	}
	
	private NewPOSDriver.DriverResponse createResponse(int code) {
		// The payload is a single zero byte, never empty.
		return new DriverResponse(code, new byte[] { 0 });
	}
	
	/**
	 * For a non-null string, the code argument is ignored and 0 is used; for null, the given code
	 * is kept.
	 */
	private NewPOSDriver.DriverResponse createResponse(String str, int code) {
		if (str == null) {
			return new DriverResponse(code, new byte[] { 0 });
		} else {
			return new DriverResponse(0, str.getBytes());
		}
	}

	/*
	 * Abstract Methods
	 */
	public abstract int setData(String name, String value);

	/**
	 * This backs both GET_DATA and each entry of GET_PARAMS.
	 */
	public abstract String getData(String name);

	public abstract int openDay(String version, String date, String time);
	/**
	 * The delay overloads serve the async begin-of-day and end-of-day commands.
	 */
	public abstract int openDay(int delay, String version, String date, String time);

	public abstract int closeDay();
	public abstract int closeDay(int delay);	

	public abstract int lockTerminal();

	public abstract int unlockTerminal();

	public abstract int startSale(String module);

	public abstract int authorizePayment(int paymentType, BigDecimal amount,
			BigDecimal gratuity, int installments);

	public abstract int authorizeVoid(int paymentType, long nsu);

	public abstract int cancelOperation();

	public abstract int cashDeposit(int paymentType, BigDecimal amount,
			BigDecimal gratuity, int installments);

	public abstract int endSale(String module);

	public abstract int authorizeRefund(int paymentType, String ident,
			BigDecimal amount, BigDecimal gratuity);

	public abstract int authorizePrePayment(int paymentType, BigDecimal amount,
			BigDecimal gratuity);

	public abstract int authorizePreVoid(int paymentType, int authCode);

	public abstract String accessLastAuthorizationLog();

	public abstract String accessLastSaleLog();

	public abstract String accessLastDataLog();

	public abstract String accessDaylyLog();

	/**
	 * lastAuthorizationErrorCode, lastAuthorizationErrorMessage and reset are not dispatched by
	 * execCmd.
	 */
	public abstract int lastAuthorizationErrorCode();

	public abstract String lastAuthorizationErrorMessage();

	public abstract int checkCard(int timeout);

	public abstract int reset(int delay);

	public abstract int queryStatus();
	
	static Class cashlessDriverClass;
	
	/**
	 * The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError carrying
	 * the same message, so it can be called from a static field initializer.
	 */
	static Class classForName(String className) {
		  try
		  {
		    return Class.forName(className);
		  }
		  catch (ClassNotFoundException e)
		  {
		    throw new NoClassDefFoundError(e.getMessage());
		  }			
	}
	
	/**
	 * messages[0] and [1] frame a failed name/value pair, and messages[2] prefixes rejected
	 * SET_PARAMS input.
	 */
	private static String[] messages = new String[] { decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) }; 
	
	  // First stage of the XOR string decoding (only applied to single-char strings)
	  private static char[] encodeChars(final String paramString)
	  {
	    // Only a one-character input is XORed, here with 0xE; longer input is returned unchanged.
	    final char[] localCharArray = paramString.toCharArray();
	    if (localCharArray.length == 1) {
	      final char[] arrayOfChar1 = localCharArray;
	      arrayOfChar1[0] = ((char)(arrayOfChar1[0] ^ 0xE));
	    }
	    return localCharArray;
	  }
	  
	  // XORs each char with a 5-byte rotating key and interns the result
	  private static String decodeString(final char[] paramArrayOfChar)
	  {
	    // Index 3 uses key 127, and index 6 wraps to 6 % 5 = 1, giving key 53.
	    for (int i = 0; i < paramArrayOfChar.length; i++)
	    {
	      final char[] arrayOfChar1 = paramArrayOfChar;
	      final int i1 = i;
	      final char c1 = arrayOfChar1[i1];
	      int i2;
	        i2 = i % 5;
		        switch (i2) 
		        {
		        case 0: i2 = 75;break;
		        case 1: i2 = 53;break;
		        case 2: i2 = 2;break;
		        case 3: i2 = 127;break;
		        default: i2 = 14; break;
		        }
	      arrayOfChar1[i1] = ((char)(c1 ^ i2));
	    }
	    return new String(paramArrayOfChar).intern();
	  }
}
