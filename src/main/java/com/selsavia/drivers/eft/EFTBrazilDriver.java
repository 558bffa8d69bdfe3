/*
 * Wraps a native EFT payment library behind the EFTBrazilDriverInterface calls. One shared
 * instance is created when the class is initialized. Its constructor reads the store id, the POS
 * id and a configuration section, then calls startDriver, which loads the library and runs the
 * native initialization. Each later call first checks that the library loaded, then passes its
 * arguments to the native side as strings and turns the returned bytes into text. The static
 * eftCounter is shared by every caller and changes how returned bytes are cut.
 */
package com.selsavia.drivers.eft;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.EFTDriverException;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFTBrazilDriver implements EFTBrazilDriverInterface {

    /**
     * Written only by loadDll. requireDllLoaded checks it before each native call after start-up.
     */
    private boolean dllLoaded;
    /**
     * True only when initializeDriver returned END_OPERATION_CONFIRM; isInitialized reports it.
     */
    private boolean driverStarted;
    private static final String DLL_NAME = scramble(unscramble(""));
    /**
     * The 18 entries are filled in the static block and are always read by fixed index, as
     * configuration keys, log text and exception keys.
     */
    private static String[] messages = new String[18];
	static Class driverClass;
	/**
	 * When it is zero, toStringFromBytes keeps bytes up to the first NUL. doOperation and
	 * endSTBTransaction advance it only when it is already nonzero, so a zero counter stays zero.
	 */
	public static int eftCounter;

    static {
    	// Static initializers run in textual order, so the messages are filled before LOG and
    	// INSTANCE are built; the constructor reads both.
    	messages[0] = scramble(unscramble(""));
    	messages[1] = scramble(unscramble(""));
    	messages[2] = scramble(unscramble(""));
    	messages[3] = scramble(unscramble(""));
    	messages[4] = scramble(unscramble(""));
    	messages[5] = scramble(unscramble(""));
    	messages[6] = scramble(unscramble(""));
    	messages[7] = scramble(unscramble(""));
    	messages[8] = scramble(unscramble(""));
    	messages[9] = scramble(unscramble(""));
    	messages[10] = scramble(unscramble(""));
    	messages[11] = scramble(unscramble(""));
    	messages[12] = scramble(unscramble(""));
    	messages[13] = scramble(unscramble(""));
    	messages[14] = scramble(unscramble(""));
    	messages[15] = scramble(unscramble(""));
    	messages[16] = scramble(unscramble(""));
    	messages[17] = scramble(unscramble(""));
    }
	
    /**
     * Caches the looked-up class in driverClass. A failed lookup surfaces as NoClassDefFoundError
     * while the class is initializing.
     */
    private static final Log LOG = LogFactory.getLog(driverClass == null
			? (driverClass = classForName(scramble(unscramble(""))))
					: driverClass);
	
	/**
	 * Built eagerly, so the configuration read and the native start-up run on first use of the
	 * class. Any unchecked exception thrown here surfaces as ExceptionInInitializerError.
	 */
	private static final EFTBrazilDriver INSTANCE = new EFTBrazilDriver();

    /**
     * Both flags start at 1 and drop to 0 when their parameter is missing or equals messages[0],
     * ignoring case. For example, a null confirm parameter gives confirmTransaction 0, and any
     * other text gives 1.
     */
    public EFTBrazilDriver() {
        
        LOG.debug(messages[3]);

        String storeId = StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId();        
        String pos_id = getPosId();
		NewPOS.getInstance();
		Section eftSection = (Section) NewPOS.getService().getConfiguration().getSection().get(messages[4]);

		String serverName = eftSection.getParameter(messages[2]);
		String estNo = eftSection.getParameter(messages[6]);
		String terminalNo = eftSection.getParameter(messages[7]);

		String confirmTransactionStr = eftSection.getParameter(messages[5]);
        String printEnabledStr = eftSection.getParameter(messages[1]);
        
        int confirmTransaction = 1;
        int printEnabled = 1;
        if(confirmTransactionStr == null || confirmTransactionStr.equalsIgnoreCase(messages[0]))
           confirmTransaction = 0;
        if(printEnabledStr == null || printEnabledStr.equalsIgnoreCase(messages[0]))
           printEnabled = 0;

        startDriver(serverName, terminalNo, estNo, storeId, pos_id, confirmTransaction, printEnabled);
    }

    public static EFTBrazilDriver getInstance() {
        return INSTANCE;
    }

    /**
     * Only UnsatisfiedLinkError is caught and recorded as failure; other errors from loading still
     * propagate. Returns the recorded state.
     */
    private boolean loadDll() {
		try {

			/*
			 * Load native library 
			 */

			System.loadLibrary( DLL_NAME );
			
			this.dllLoaded = true;

		} catch ( UnsatisfiedLinkError e ) {   // error loading lib

			this.dllLoaded = false;
		}
        
		return this.dllLoaded;
    }

    /**
     * The library load is retried on each call until it succeeds, and a failed load throws with
     * DLL_NAME as the argument. Any native result other than END_OPERATION_CONFIRM (1) clears
     * driverStarted and throws. For example, a return of END_OPERATION_CANCEL (0) fails the start.
     */
    public void startDriver(
            String serverName,
            String terminalNo,
            String estNo,
            String storeNo,
            String posNo,                
            int confirmTransactionFlag,
            int printReceiptFlag
        ) throws EFTDriverException {

        if ( ! this.dllLoaded) {

            this.loadDll();

            if ( ! this.dllLoaded) {

                throw new EFTDriverException(messages[10],
                    new Object[]{ DLL_NAME });
            }
        }

        int result = this.initializeDriver(
            serverName, terminalNo, estNo, storeNo, posNo,
            confirmTransactionFlag, printReceiptFlag);

        if ( result == EFTBrazilDriverInterface.END_OPERATION_CONFIRM ) {
           this.driverStarted = true;
           return;
        }

        this.driverStarted = false;

        throw new EFTDriverException(messages[9]);
    }

    /**
     * Returns the native code unchanged and leaves driverStarted as it was.
     */
    public int stopDriver() throws EFTDriverException {

        this.requireDllLoaded();

        return this.finalizeDriver();
    }

    /**
     * The type goes to the native side as decimal text; for example, INFO_TP_CHANGE is passed as
     * "4".
     */
    public String retrieveInformation(int infoType) throws EFTDriverException {

        this.requireDllLoaded();

        return this.toStringFromBytes(this.getInfo(""+infoType));
    }

    public String endTransaction(int confirmationStatus)
    throws EFTDriverException {

        this.requireDllLoaded();

        return this.toStringFromBytes(this.endTransaction(""+confirmationStatus));
    }

    /**
     * A nonzero counter is set to its value at entry plus one after the native call returns.
     */
    public String endSTBTransaction(int confirmationStatus, BigDecimal authorizedValue)
    throws EFTDriverException {

    	int trancount = eftCounter;
        this.requireDllLoaded();

        String val = this.toStringFromBytes(this.endSTBTransaction(""+confirmationStatus, authorizedValue.toString()));
        if (eftCounter != 0) {
            trancount++;
            eftCounter = trancount;
        }
        
        return val;
    }
    
    /**
     * Accepts operation types from OPERATION_PURCHASE to OPERATION_CHECK_BONUS, inclusive. Codes 0
     * or 4 are rejected, with the code as the message argument. The amount goes to the native side
     * in hundredths: 12.34 times 100 gives "1234.00".
     */
    public String doOperation(
        int operationType,
        BigDecimal value,
        String documentNumber,
        String bonusNumber,
        String bonusPassword,
        int portions) throws EFTDriverException {

    	int trancount = eftCounter;
        this.requireDllLoaded();

        if (operationType < EFTBrazilDriverInterface.OPERATION_PURCHASE ||
            operationType > EFTBrazilDriverInterface.OPERATION_CHECK_BONUS) {

            throw new EFTDriverException(messages[11],
                    new Object[]{ operationType+"" });
        }

        String decimalAsString = value.multiply(new BigDecimal(100.d)).toString();

        int cutAt = decimalAsString.indexOf("");
        if (cutAt > -1)
            decimalAsString = decimalAsString.substring(0, cutAt);

        LOG.debug(messages[17] +
                operationType + messages[13] + decimalAsString +
                messages[12] + documentNumber + messages[16] + bonusNumber +
                messages[15] + portions);
        
        String val = this.toStringFromBytes(
            this.doOperation(
                    operationType+"",
                    decimalAsString,
                    documentNumber,
                    bonusNumber,
                    bonusPassword,
                    portions
            )
        );

        // Counts this operation only when the counter was nonzero at entry.
        if (trancount != 0)
            eftCounter++;
        
        return val;
    }
    
    /**
     * Checks only that the library loaded, not that startDriver succeeded.
     */
    private void requireDllLoaded() throws EFTDriverException {

        if ( ! this.dllLoaded)
            throw new EFTDriverException(messages[8]);
    }

    /**
     * A null native result stays null. With the counter at zero, bytes {65,66,0,67} yield "AB".
     * Decoding uses the platform default charset.
     */
    private String toStringFromBytes(byte[] bytes) {
    	int trancount = eftCounter;

        if(bytes == null) return null;

        // the text ends at the first NUL byte
        int size = 0;
        while (size < bytes.length && (bytes[size] != 0 || trancount != 0)) {
            size++;
            if (trancount != 0)
                break;
        }

        return new String(bytes, 0, size);
    }
    
    /**
     * Keeps at most the last three characters of the id. "12345" gives sweetSpot 2 and then "345";
     * "123" gives sweetSpot 0 and stays as it is.
     */
    public static String getPosId() {

       String regId = BusinessObjectHelper.getRegister().getPosId();
       String pos_id = String.valueOf(ServiceKey.getIdNumber(ServiceKey.getRef().getKey(regId)));

       int size = pos_id.length();
       int sweetSpot = size - 3;
       if (sweetSpot > 0) {
          pos_id = pos_id.substring(sweetSpot);
       }
       return pos_id;
    }
    
	/**
	 * Native methods bind only after the library loads; calling one before that throws
	 * UnsatisfiedLinkError, which requireDllLoaded prevents.
	 */
	private native int initializeDriver(
    	String serverName,
    	String terminalNo,					
    	String estNo,					
    	String storeNo,							
    	String posNo,                
    	int confirmTransactionFlag,
    	int printReceiptFlag);

    private native int finalizeDriver();

    private native byte[] endTransaction(String confirmationStatus);

    private native byte[] endSTBTransaction(String confirmationStatus, String authorizedValue);
    
    private native byte[] getInfo(String infoType);

    private native byte[] doOperation(
        String operationType,
        String value,
        String documentNumber,
        String bonusNumber,
        String bonusPassword,
        int portions);

	public boolean isInitialized() {
		return this.driverStarted; 
	}

	/**
	 * Turns the checked ClassNotFoundException into an error so it can be called from a static
	 * field initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Converts the string to a char array and flips the bits of the first char with 0x37 only when
	 * the array has exactly one char.
	 */
	private static char[] unscramble(String op) {
		char[] c = op.toCharArray();
		if (c.length == 1)
			c[0] ^= 0x37;
		return c;
	}

	/**
	 * XORs each char with a five-entry table, indexed cyclically. The two 0x37 terms cancel, so
	 * char 6 uses table entry 1. The array passed in is modified, and the result is interned.
	 */
	private static String scramble(char[] op) {
		for (int i = 0; op.length > i; i++)
			op[i] ^= 0x37
					^ (new char[] { 126, 12, 42, 46, 55 }[i % 5] ^ 0x37);

		return new String(op).intern();
	}
}
