/*
 * Wraps a native fiscal-printer driver library in Java methods. Each method checks an instance
 * flag, calls the matching private native method, and either maps its int status to a boolean (0
 * is true) or returns its text or long unchanged. The constructor loads the library, trims the
 * device name and calls createCPP, and only a result of 0 makes the object usable. Every public
 * instance method throws NativeDriverException when the object is not initialized or the native
 * call throws. ecfClose ends the session for good. A static block fills the text constants and
 * message table and obtains the logger.
 */
package com.selsavia.drivers.printer.ncr;

import com.selsavia.arch.exception.recoverable.NativeDriverException;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance owns one native session, which is opened in the constructor. createCPP is called
 * only there, and nothing sets initialized back to true, so once ecfClose has run the object stays
 * unusable.
 */
public class FiscalPrinterNCRNativeDriverHandler {

    /**
     * Set true only when createCPP returns 0, and cleared by ecfClose or a constructor failure. A
     * non-zero createCPP result therefore leaves a constructed object whose every public call
     * throws.
     */
    private boolean initialized = false;
    /**
     * Used only in the ecfLoadXmlDbIo error message. It holds the name as the caller gave it,
     * before the trimming the constructor applies to the copy sent to createCPP.
     */
    private String driverName;

    /**
     * Assigned at the end of the static block, so it is ready before any constructor or wrapper
     * logs through it.
     */
    private static Log          log;
    /**
     * From GI_RECPAMT to GI_CANCELLAST each code is the previous one plus 1, giving 0 to 21 in
     * order. Inserting or removing a line here renumbers every code after it.
     */
    public static final int GI_RECPNO = 0;
    public static final int GI_RECPAMT = GI_RECPNO + 1;   //1
    public static final int GI_SALEDUE = GI_RECPAMT + 1;  //2
    public static final int GI_ACTUALGT = GI_SALEDUE + 1;  //3
    public static final int GI_NFCOUNTER = GI_ACTUALGT + 1;//4
    public static final int GI_OUTPAPER = GI_NFCOUNTER + 1;//5
    public static final int GI_FLAGZ = GI_OUTPAPER + 1; //6
    public static final int GI_ECFNO = GI_FLAGZ + 1; //7
    public static final int GI_NOTECF = GI_ECFNO + 1; //8
    public static final int GI_ZEROSALE = GI_NOTECF + 1; //9
    public static final int GI_ACTUALTRN = GI_ZEROSALE + 1; //10
    public static final int GI_LASTZ = GI_ACTUALTRN + 1; //11
    public static final int GI_LASTX = GI_LASTZ + 1; //12
    public static final int GI_ECFNULL = GI_LASTX + 1; //13
    public static final int GI_TIQUENO = GI_ECFNULL + 1; //14
    public static final int GI_AUTOCANCEL = GI_TIQUENO + 1; //15
    public static final int GI_DAILYTRN = GI_AUTOCANCEL + 1; //16
    public static final int GI_RECPRANGE = GI_DAILYTRN + 1; //17
    public static final int GI_REFUND = GI_RECPRANGE + 1; //18
    public static final int GI_SALEOPEN = GI_REFUND + 1; //19
    public static final int GI_CASHDRAWER = GI_SALEOPEN + 1; //20
    public static final int GI_CANCELLAST = GI_CASHDRAWER + 1; //21
    /**
     * The codes from here on are set explicitly, so they do not move when the 0 to 21 block
     * changes. GI_CASHIERMODE and GI_INITIALGT chain from GI_TRNOPCNT to give 102 and 103.
     */
    public static final int GI_MODEM = 999;
    public static final int GI_TRNOPCNT = 101;
    public static final int GI_CASHIERMODE = GI_TRNOPCNT + 1; //102
    public static final int GI_INITIALGT =  GI_CASHIERMODE + 1; //103
    public static final int GI_RESUMESALE = 2000;
    public static final int GI_ERROR = -99999999;
    /**
     * Written as 5000 plus an offset, giving 5006 here, 5005 for the sale code and 5007 for the
     * printer code.
     */
    public static final int GI_TENDER_VOID_AMOUNT = 5000 + 6;
    public static final int GI_SALE_VOID_AMOUNT = 5000 + 5;
    public static final int GI_PRINTER_VOIDED = 5000 + 7;
    
    /**
     * These text constants are final with no initializer, so Java requires the static block to
     * assign each one exactly once.
     */
    public static final String READOUT_GTI;
    public static final String READOUT_NRED;
    public static final String READOUT_CINI;
    public static final String READOUT_CFIM;
    /**
     * Each of these fixed numbers, 5, 6 and 7, is declared beside a _TEXT constant of the same
     * stem, which the static block fills.
     */
    public static final int READOUT_ALINOM = 5;
    public static final String READOUT_ALINOM_TEXT;
    public static final int READOUT_ALIVAL = 6;
    public static final String READOUT_ALIVAL_TEXT;
    public static final int READOUT_ALITAX = 7;
    public static final String READOUT_ALITAX_TEXT;
    public static final String READOUT_CANCVAL;
    public static final String READOUT_CANCCNT;
    public static final int OPEX_INITAMOUNT = 1;
    public static final int OPEX_SKIM = 2;
    public static final int OPEX_CARDRECP = 23;

    /**
     * ecfGetLastError compares the start of the native error text against this prefix.
     */
    public static final String  NO_ERROR_MESSAGE;
    
    /**
     * Its null initializer appears before the static block, so it runs first and the block always
     * resolves the class by name on initialization.
     */
    static Class handlerClass = null;

    /**
     * A class-wide switch shared by all instances. Zero versus non-zero changes how the
     * constructor trims the device name and how ecfCashDrawerStatus maps results.
     * ecfCashDrawerStatus reads it on every call, so changing it affects existing objects too.
     */
    public static int legacyMode = 0;
    

    /**
     * The native entry points are resolved from the library loaded in the constructor. A call
     * before a successful load throws UnsatisfiedLinkError, which the wrappers catch as Throwable.
     * destroyCPP is called only from ecfClose.
     */
    private native int createCPP( String printerName, String driverMode );
    private native void destroyCPP();
    private native int ecfBankCheckPrintCPP( int jaf, long money, String tic, String msg, String name, String addr );
    private native int ecfBeginNFPrintCPP( int scrap, String NFText,
            int nfMode, long ecfNo, int docType, int pos );
    private native int ecfBeginOfDayCPP();
    private native int ecfBeginOfSaleCPP( String cus, int docType,
            int docVal, String docAux, long accTax, long accTotal,
            int pb, int afterDays, int cusInfo, int secDoc );
    private native int ecfCancelCouponCPP( boolean allowReducedZ, long enduranceGT,
            long counterFR, long initialGT );
    private native int ecfCancelLastItemCPP( long qty, String desc,
            String id, int unit, int dept, long value, long tax1, long tax2,
            long tax3, int pb, int rc, int type );
    private native int ecfOperatorShiftCPP( int action, String shift,
            int pos, long limitAmount, String univ );
    private native int ecfResetCPP();
    private native int ecfOpenCPP();
    private native int ecfCloseCPP();
    private native String ecfGetDateTimeCPP();
    private native int ecfSetDateTimeCPP( String dateTime );
    private native int ecfGetDayligthSavingsCPP();
    private native int ecfSetDayligthSavingsCPP( boolean dayLightSavings );
    private native String ecfDirectCPP( String cmd );
    private native int ecfOperationExCPP( int op, int docType, String upc, String origTax, String value, String desc );
    private native int ecfDmpMemCPP( String init, String end, boolean tcFileName );
    private native int ecfEndNFPrintCPP();
    private native int ecfEndOfDayCPP();
    /**
     * Unlike the other status natives this returns a long, which ecfGetInfo hands back as is.
     */
    private native long ecfGetInfoCPP( int code );
    private native String ecfStatusReadCPP();
    private native String ecfGetLastErrorCPP();
    private native String ecfGetPropCPP();
    private native String ecfFiscalReadoutCPP(String cmd);
    private native int ecfNFPrintCPP( String items );
    private native int ecfEndOfSaleCPP( String desc );
    private native int ecfSaleCPP( long qty, String desc, String id,
            int unit, int dept, long value, long tax1, long tax2, long tax3,
            int pb, int rc, int ziped );
    private native int ecfEndOfTransactionCPP( String desc, String temp1,
            String temp2, int gr );
    private native int ecfPromoItemCPP( long qty, String desc, String id, int unit,
            int dept, long value, long tax1, long tax2, long tax3, int pb,
            int rc, int type );
    private native int ecfSaleWithPromoCPP( long qty, String desc, String id, int unit,
            int dept, long value, long tax1, int reserved, long tax2, long tax3,
            int pb, int rc, int ziped );
    private native int ecfTenderingCPP( int flag, int gr, String desc, long value,
            long addBar, String number, long barCode );
    private native int ecfSkimCPP( int action, String cashier,
            int pos, long amount, String identifier, long value );
    private native int ecfTotalSaleCPP( long barCode, long discount, long tax,
            int taxType, int ziped, int gr, long flags );
    private native int ecfXReportCPP();
    private native int ecfStartFiscalReadoutCPP();
    private native int ecfCashDrawerStatusCPP();
    private native int ecfCashDrawerOpenCPP();
    
    /**
     * Takes two parallel arrays. ecfLoadXmlDbIo treats a result of exactly 1 as failure, unlike
     * the zero-means-success rule the other int wrappers apply.
     */
    private native int ecfLoadXmldbIoCPP(String keys[], String values[]);

    /**
     *
     * @param printerName the name of the device the driver should connect to
     * @param com1Mode the connection mode handed to the native driver
     * @throws NativeDriverException
     */
    public FiscalPrinterNCRNativeDriverHandler( String printerName, String com1Mode ) throws NativeDriverException {

        // Any Throwable here is logged and rethrown as NativeDriverException, with initialized
        // forced false. That includes a failed library load, a missing system property, or a null
        // printerName, which always reaches a method call on name.
        try {
            // System.loadLibrary does nothing if this class loader already loaded the library, so
            // later instances reuse it.
            System.loadLibrary( strings[12] );
            if (log.isDebugEnabled()) {
                log.debug(strings[13] + com1Mode + "");
            }

            this.driverName = printerName;
            
            // adjust the device name before handing it to the native driver
            String name = printerName;

            // True only when the lower-cased system property named by strings[11] starts with
            // strings[10] and the name ends with strings[8]. The cut below is a fixed 4
            // characters, so a 9-character name keeps its first 5.
            boolean windowsIni = System.getProperty(strings[11]).toLowerCase().startsWith(strings[10]) && name.endsWith(strings[8]);
            if (windowsIni) {
                name = name.substring(0, name.length() - 4);
            }
            // Runs when the first trim did not apply, and always when legacyMode is non-zero. A
            // name that starts with strings[14] and ends with strings[7], case ignored, loses 3
            // characters at each end: a 10-character name keeps characters 3 to 6. A name shorter
            // than 6 makes substring throw, which ends in NativeDriverException.
            if ((!windowsIni || legacyMode != 0) && name.toLowerCase().startsWith(strings[14]) && name.toLowerCase().endsWith(strings[7])) {
                name = name.substring(3, name.length() - 3);
            }

            // A non-zero result leaves initialized false without throwing, so the caller only
            // finds out when a later method throws.
            int initCode = createCPP( name, com1Mode );
            if (initCode == 0) {
                initialized = true;
            }
        } catch ( Throwable t ) {
            log.error( strings[9], t );
            initialized = false;
            throw new NativeDriverException( strings[0] );
        }
    }
    public boolean ecfBankCheckPrint( int jaf, String value, String tic, String msg, String name, String addr ) throws NativeDriverException {
        if ( initialized ) {
            try {
                // These three lines go to standard output whatever the logging settings are.
                System.out.println( strings[15] );
                System.out.println( strings[16] + value );
                System.out.println( strings[15] );

                // value must be decimal integer text: "1250" is sent as 1250. "12.50" or null
                // throws NumberFormatException, which ends in NativeDriverException.
                int result = ecfBankCheckPrintCPP( jaf, Long.parseLong( value ), tic, msg, name, addr  );
                return result == 0;
            } catch ( Throwable t ) {
                // This is the shared failure path of the wrappers. The stack trace goes to
                // standard error, not the log, and only when error logging is enabled. The method
                // then throws with strings[0], the same message as the not-initialized case.
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfBeginNFPrint( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                // Sends fixed arguments, -1 for every numeric parameter, so the mode and document
                // fields cannot be chosen through this method.
                int result = ecfBeginNFPrintCPP( -1, "", -1, -1, -1, -1 );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * Only a native status of exactly 0 gives true. Any other status gives false, and only thrown
     * errors become exceptions.
     */
    public boolean ecfBeginOfDay( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int result = ecfBeginOfDayCPP( );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfEndOfDay( ) throws NativeDriverException {
        if ( initialized ) {
            try {

                int result = ecfEndOfDayCPP( );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfCancelCoupon( boolean allowReducedZ, long enduranceGT,
            long counterFR, long initialGT ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int result = ecfCancelCouponCPP( allowReducedZ, enduranceGT, counterFR, initialGT );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfCancelLastItem( long qtty, String desc, String id, int unit,
            int dept, long value, long tax1, long tax2, long tax3, int pb,
            int rc, int type ) throws NativeDriverException {
        if ( initialized ) {
            try {

                int result = ecfCancelLastItemCPP( qtty, desc, id, unit, dept, value, tax1, tax2, tax3, pb, rc, type );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * All ten arguments are forwarded unchanged in declaration order. Several share the int type,
     * so swapping two of them still compiles.
     */
    public boolean ecfBeginOfSale( String cus, int docType,
            int docVal, String docAux, long accTax, long accTotal,
            int pb, int afterDays, int cusInfo, int secDoc ) throws NativeDriverException {
        if ( initialized ) {
            try {

                int result = ecfBeginOfSaleCPP( cus, docType, docVal, docAux, accTax, accTotal, pb, afterDays, cusInfo, secDoc );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );

    }
    public boolean ecfEndOfSale( String allow ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int result = ecfEndOfSaleCPP( allow );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * A non-zero close result is logged with the code appended. destroyCPP and clearing
     * initialized still follow, so the session ends whatever ecfCloseCPP returns.
     */
    public boolean ecfClose( ) throws NativeDriverException {
        if ( initialized ) {
            try {

                int result = ecfCloseCPP( );

                if ( result != 0 ) {
                    log.error( strings[5] + result );
                }

                boolean rc = result == 0;
                
                // If destroyCPP throws, initialized stays true, the error is logged with
                // strings[6], and NativeDriverException follows. A later ecfClose will then try
                // the whole close again.
                destroyCPP( );
                initialized = false;

                return rc;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    log.error( strings[6], t );
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * Returns the native text with no parsing or format check.
     */
    public String ecfGetDateTime( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfGetDateTimeCPP();
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfSetDateTime( String dateTime ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int rc = ecfSetDateTimeCPP( dateTime );
                return rc == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * Returns true when the native result is 0, the same zero test the status wrappers use.
     */
    public boolean ecfGetDayligthSavings( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfGetDayligthSavingsCPP( ) == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfSetDayligthSavings( boolean dayLightSavings ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfSetDayligthSavingsCPP( dayLightSavings ) == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * Passes a raw command text through and returns the native reply unchanged. No validation
     * happens on this side.
     */
    public String ecfDirect( String cmd ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfDirectCPP( cmd );
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfOperationEx( int operation, int docType, String upc, String origTax, String value, String desc ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int rc = ecfOperationExCPP( operation, docType, upc, origTax, value, desc );
                return rc == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * Only docType 2 sets the third native flag. Any other value, including 0 or a negative one,
     * sends false.
     */
    public boolean ecfDmpMem( int docType, String init, String end ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfDmpMemCPP( init, end, docType == 2 ) == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * The bounds are converted with String.valueOf, so 5 and 9 become "5" and "9". The third flag
     * is always false, as in ecfDmpMem with a docType other than 2.
     */
    public boolean ecfDmpMemByReductionNumber( int init, int end ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfDmpMemCPP( String.valueOf( init ), String.valueOf( end ), false ) == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfEndNFPrint( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfEndNFPrintCPP( ) == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfEndOfTransaction( String desc, String temp1,
            String temp2, int gr ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfEndOfTransactionCPP( desc, temp1, temp2, gr ) == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * Returns the native long directly without testing it for GI_ERROR or any other special value,
     * so the caller interprets every result.
     */
    public long ecfGetInfo( int code ) throws NativeDriverException {
        long rc = GI_ERROR;
        if ( initialized ) {
            try {
                return ecfGetInfoCPP( code );
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public String ecfGetLastError( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                // A null reply makes startsWith throw NullPointerException, which is caught below
                // and ends in NativeDriverException.
                String msg = ecfGetLastErrorCPP();
                // replace the native no-error reply with the default message
                if (msg.startsWith(NO_ERROR_MESSAGE)) {
                    // This is a prefix match: any reply beginning with NO_ERROR_MESSAGE, whatever
                    // follows, is swapped for the fixed text in strings[17].
                    msg = strings[17];
                }
                return msg;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public String ecfGetProp( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfGetPropCPP();
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * Passes param unchanged and returns the native reply text as is.
     */
    public String ecfFiscalReadout( String param ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfFiscalReadoutCPP( param );
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * items is handed over as one text; this method neither splits nor formats it.
     */
    public boolean ecfNFPrint( String items ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfNFPrintCPP( items ) == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * Calls ecfOpenCPP on the session the constructor created; it cannot create a session itself.
     */
    public boolean ecfOpen( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfOpenCPP( ) == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfOperatorShift( int action, String shift,
            int pos, long limitAmount, String univ ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfOperatorShiftCPP( action, shift, pos, limitAmount, univ ) == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfPromoItem( long qtty, String desc, String id, int unit,
            int dept, BigDecimal value, BigDecimal tax1, BigDecimal tax2, BigDecimal tax3, int pb, int rc,
            int type ) throws NativeDriverException {
        if ( initialized ) {
            try {
                // BigDecimal.longValue drops any fraction and keeps only the low 64 bits of
                // out-of-range values, so 12.99 reaches the driver as 12. To keep cents, pass them
                // as a whole number such as 1299. A null amount throws NullPointerException, which
                // becomes NativeDriverException.
                int result = ecfPromoItemCPP( qtty, desc, id, unit, dept, value.longValue(), tax1.longValue(), tax2.longValue(), tax3.longValue(), pb, rc, type );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfReset( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfResetCPP( ) == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * Same parameters as ecfPromoItem but with long amounts, so no conversion happens. The last
     * parameter, type here, lands in the native ziped slot.
     */
    public boolean ecfSale( long qtty, String desc, String id, int unit,
            int dept, long value, long tax1, long tax2, long tax3, int pb, int rc,
            int type ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int result = ecfSaleCPP( qtty, desc, id, unit, dept, value, tax1, tax2, tax3, pb, rc, type );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfSaleWithPromo( long qtty, String desc, String id, int unit,
            int dept, BigDecimal value, BigDecimal tax1, int reserved, BigDecimal tax2, BigDecimal tax3, int pb,
            int rc, int type ) throws NativeDriverException {
        if ( initialized ) {
            try {
                // reserved sits between tax1 and tax2 in both signatures, so the order must match.
                // Amounts go through longValue and lose fractions as in ecfPromoItem.
                int result = ecfSaleWithPromoCPP( qtty, desc, id, unit, dept, value.longValue(), tax1.longValue(), reserved, tax2.longValue(), tax3.longValue(), pb, rc, type );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );

    }
    public boolean ecfSkim( int action, String cashier,
            int pos, long amount, String identifier, long value ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int result = ecfSkimCPP( action, cashier, pos, amount, identifier, value );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * Returns the native status text unchanged.
     */
    public String ecfStatusRead( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                return ecfStatusReadCPP( );
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    /**
     * number travels as text, while addBar and barCode are longs. All seven values are forwarded
     * in order.
     */
    public boolean ecfTendering( int flag, int gr, String desc, long value,
            long addBar, String number, long barCode ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int result = ecfTenderingCPP( flag, gr, desc, value, addBar, number, barCode );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfTotalSale( long barCode, long discount, long tax,
            int taxType, int ziped, int gr, long flags ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int result = ecfTotalSaleCPP( barCode, discount, tax, taxType, ziped, gr, flags );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfXReport( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int result = ecfXReportCPP( );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfStartFiscalReadout( ) throws NativeDriverException {
        if ( initialized ) {
            try {
                int result = ecfStartFiscalReadoutCPP( );
                return result == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public int ecfCashDrawerStatus(boolean is23) throws NativeDriverException {
        if ( initialized ) {
            try {
                int rc = ecfCashDrawerStatusCPP();
                
                // With is23 false, this check and the next are skipped and the native code is
                // returned unchanged. With is23 true and legacyMode 0, a native 0 is returned as 1
                // right here.
                if (is23 && rc == 0) {
                    rc = 1;
                    if (legacyMode == 0) return rc;
                }
                // With is23 true and legacyMode 0, a native 1 becomes 0, so 0 and 1 are swapped.
                // With legacyMode non-zero, a native 0 was already set to 1 above and becomes 0
                // here, so 0 and 1 both come back as 0. Other codes pass through.
                if (is23 && rc == 1) rc = 0;
                return rc;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
            }
            throw new NativeDriverException( strings[0] );
        }
        throw new NativeDriverException( strings[0] );
    }
    public boolean ecfCashDrawerOpen() throws NativeDriverException {
        if ( initialized ) {
            try {
                int rc = ecfCashDrawerOpenCPP();
                
                return rc == 0;
            } catch ( Throwable t ) {
                if ( log.isErrorEnabled() ) {
                    t.printStackTrace();
                }
                // Unlike the other wrappers this throws from inside the catch, but callers see the
                // same NativeDriverException.
                throw new NativeDriverException( strings[0] );
            }
        }
        throw new NativeDriverException( strings[0] );
    }
    
    /**
     * Passes the given keys and values to the native driver.
     * 
     * @param keys the keys of the values to load
     * @param values the corresponding values for the keys
     * @throws NativeDriverException in case of an error loading the properties
     */
    public void ecfLoadXmlDbIo(String[] keys, String[] values) throws NativeDriverException {
        // Three paths end in NativeDriverException. A thrown native error is logged with
        // strings[1], a native result of exactly 1 with strings[2], and a false initialized with
        // driverName between strings[4] and strings[3]. Any result other than 1, negatives
        // included, counts as loaded.
        if ( initialized ) {
            boolean loaded;
            try {
                loaded = ecfLoadXmldbIoCPP(keys, values) != 1;
            } catch ( Throwable t ) {
                log.error(strings[1], t);
                throw new NativeDriverException( strings[0] );
            }
            if (!loaded) {
                log.error(strings[2]);
                throw new NativeDriverException( strings[0] );
            }
        }
        else {
            log.error(strings[4] + this.driverName + strings[3]);
            throw new NativeDriverException( strings[0] );
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the static block can
     * call it without a try. There it fails class initialization, and the class cannot be used
     * afterwards.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sized and filled by the static block. Index 0 is the message of every NativeDriverException
     * thrown in this class.
     */
    private static String[] strings;

    static {
        // The length must cover the highest index used, 17, so adding a message means growing it.
        strings = new String[18];
        // Each literal goes through both helpers. The String overload, which is the inner call,
        // first XORs a one-character literal with 0x4a. The char[] overload then XORs every
        // position with the repeating five-value key and interns the result.
        NO_ERROR_MESSAGE = decrypt( decrypt("") );
        
        READOUT_NRED = decrypt( decrypt("") );
        READOUT_CFIM = decrypt( decrypt("") );
        READOUT_ALINOM_TEXT = decrypt( decrypt("") );
        READOUT_CINI = decrypt( decrypt("") );
        READOUT_CANCVAL = decrypt( decrypt("") );
        READOUT_GTI = decrypt( decrypt("") );
        READOUT_CANCCNT = decrypt( decrypt("") );
        READOUT_ALITAX_TEXT = decrypt( decrypt("") );
        READOUT_ALIVAL_TEXT = decrypt( decrypt("") );
        
        strings[0] = decrypt( decrypt("") );
        strings[1] = decrypt( decrypt("") );
        strings[2] = decrypt( decrypt("") );
        strings[3] = decrypt( decrypt("") );
        strings[4] = decrypt( decrypt("") );
        strings[5] = decrypt( decrypt("") );
        strings[6] = decrypt( decrypt("") );
        strings[7] = decrypt( decrypt("") );
        strings[8] = decrypt( decrypt("") );
        strings[9] = decrypt( decrypt("") );
        strings[10] = decrypt( decrypt("") );
        strings[11] = decrypt( decrypt("") );
        strings[12] = decrypt( decrypt("") );
        strings[13] = decrypt( decrypt("") );
        strings[14] = decrypt( decrypt("") );
        strings[15] = decrypt( decrypt("") );
        strings[16] = decrypt( decrypt("") );
        strings[17] = decrypt( decrypt("") );
        
        // Resolves the logger's class by name through classForName and caches it in handlerClass.
        // Because log is assigned last, nothing earlier in this block can log.
        log = LogFactory.getLog(handlerClass == null ? (handlerClass = classForName(decrypt( decrypt("") ))) : handlerClass);
    }

    /**
     * Only a one-character input is changed, by XOR with 0x4a. Empty or longer inputs come back as
     * their plain char array.
     */
    private static char [] decrypt( String str ) {
        char [] ch = str.toCharArray();
        if ( ch.length == 1 ) {
            ch[0] ^= 0x4a;
        }
        return ch;
    }

    /**
     * Changes the given array in place. Position i is XORed with 0x12, 0x04, 0x7b, 0x36 or 0x4a,
     * chosen by i % 5, so positions 0 and 5 both use 0x12 and position 7 uses 0x7b. XOR with the
     * same key undoes itself, so running this twice on one array restores it.
     */
    private static String decrypt( char [] c ) {
        char[] ch = c;
        int length = ch.length;
        for( int i = 0; ( length = ch.length ) > i; i++ ) {
            ch[ i ] = ( char ) ( ch[ i ] ^ ( ( i % 5 == 0 ) ? 0x12 : ( ( i % 5 == 1 ) ? 0x4 : ( ( i % 5 == 2 ) ? 0x7b : ( ( i % 5 == 3 ) ? 0x36 : 0x4a ) ) ) ) );
        }
        // intern returns the pooled instance, so equal results from separate calls are the same
        // object.
        return new String(ch).intern();
    }
}
