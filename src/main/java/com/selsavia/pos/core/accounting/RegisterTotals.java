/*
 * Holds one register's running totals: a grand total (GT) as a BigDecimal, coupon numbers, a
 * non-accounting counter and a reduction number, plus the printer id, tax information and last
 * operator session linked to them. Each GT and coupon pair has an initial and a current value, and
 * resetting the initial value also resets the current one. The static blocks run top to bottom:
 * the logger is built from a class name made by the two XOR helpers, and UNI is filled with the
 * two debug log fragments.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.datatypes.ICashOperatorSession;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RegisterTotals {

	private BigDecimal currentGT;
	private BigDecimal initialGT;
	public static final long DEFAULT_INITIAL_COUPON_NUMBER = 0;
	private long initialCouponNumber;
	private long currentCouponNumber;
	private long nonAccountingNumber;
	private List fiscalTaxInformation;

	private int fiscalPrinterId;
	private long currentReductionNumber;
	private ICashOperatorSession lastOperatorSession;

	private static final  Log LOG ;

	/**
	 * The defaults set first are overwritten, so the net effect is currentGT equal to initialGT
	 * and the current coupon equal to the initial one; a null initialGT makes a later incrementGT
	 * or decrementGT throw NullPointerException.
	 */
	public RegisterTotals(BigDecimal initialGT, long initialCouponNumber) {
        this.nonAccountingNumber = 0;
        this.fiscalTaxInformation = null;
        this.fiscalPrinterId = 0;
        this.lastOperatorSession = null;
        this.initialCouponNumber = -1;
        this.currentGT = BusinessObjectHelper.ZERO;
        this.initialGT = BusinessObjectHelper.ZERO;
        this.currentCouponNumber = DEFAULT_INITIAL_COUPON_NUMBER;
		this.initialGT = initialGT;
		this.currentGT = this.initialGT;
		this.initialCouponNumber = initialCouponNumber;
		this.currentCouponNumber = this.initialCouponNumber;
	}

	public void setFiscalTaxInformation(List info) {
		this.fiscalTaxInformation = info;
	}

	public List getFiscalTaxInformation() {
		return this.fiscalTaxInformation;
	}

	public int getFiscalPrinterId() {
		return this.fiscalPrinterId;
	}

	public void setFiscalPrinterId(int id) {
		this.fiscalPrinterId = id;
	}

	public long updateCurrentCoupon(long newCoupon) {
		this.currentCouponNumber = newCoupon;
		return currentCouponNumber;
	}

	public void updateCurrentGT(BigDecimal value) {
		this.currentGT = value;
	}

	/**
	 * Pre-increments, so from a fresh counter of 0 the first call returns 1.
	 */
	public long createNextNonAccountingNumber() {
		nonAccountingNumber = nonAccountingNumber + 1;
		return nonAccountingNumber;

	}

	public long incrementCurrentCoupon() {
		this.currentCouponNumber = this.currentCouponNumber + 1;
		return this.currentCouponNumber;
	}

	public long getInitialCouponNumber() {
		return initialCouponNumber;
	}

	public BigDecimal getInitalGT() {
		return this.initialGT;
	}

	public long getCurrentCouponNumber() {
		return this.currentCouponNumber;
	}

	public BigDecimal getCurrentGT() {
		return this.currentGT;
	}

	public long getCurrentReductionNumber() {
		return this.currentReductionNumber;
	}

	public void updateCurrentReductionNumber(long n) {
		this.currentReductionNumber = n;
	}

	public void updateInitialCouponNumber(long n) {
		this.initialCouponNumber = n;
		this.currentCouponNumber = this.initialCouponNumber;
	}

	/**
	 * Both fields change together, so any GT built up since the last reset is dropped.
	 */
	public void updateInitialGT(BigDecimal initialGT) {
        LOG.debug(UNI[0] + this.initialGT + UNI[1] + initialGT);

		this.initialGT = initialGT;
		this.currentGT = this.initialGT;

	}

	/**
	 * BigDecimal is immutable, so the result must be stored back; 100.00 minus 15.50 leaves 84.50.
	 */
	public BigDecimal decrementGT(BigDecimal decrement) {
		this.currentGT = this.currentGT.subtract(decrement);
		return this.currentGT;
	}

	public BigDecimal incrementGT(BigDecimal increment) {
		this.currentGT = this.currentGT.add(increment);
		return currentGT;
	}

	public void setLastOperatorSession(ICashOperatorSession session) {
		this.lastOperatorSession = session;
	}

	public ICashOperatorSession getLastOperatorSession() {
		return this.lastOperatorSession;
	}

	/**
	 * Only raises the counter: with a counter of 5, passing 3 keeps 5, while passing 8 sets 8 and
	 * the next createNextNonAccountingNumber returns 9.
	 */
	public void updateCurrentNonAccountingNumber(long nonAcc) {
		if (nonAccountingNumber < nonAcc)
			nonAccountingNumber = nonAcc;
	}
	  /**
	   * Caches the Class used to name the logger, so loadClass runs at most once.
	   */
	  static Class registerTotalsClass;
	    static Class loadClass(String s) {
	        try {
	            return Class.forName(s);
	        } catch(ClassNotFoundException classnotfoundexception) {
	            // Turns the checked exception into an Error, which the static initializer passes
	            // on unchanged and which leaves the class unusable.
	            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	        }
	    }

	static {
		LOG = LogFactory.getLog(registerTotalsClass != null ? registerTotalsClass : (registerTotalsClass = loadClass(fromXorChars(toXorChars("9M:HJ+nCLJOT'P"+"BI<OK*l]coS +KIJO"))))); 
	}
  
   
    /**
     * Assigned only in the later static block; it is first read when updateInitialGT logs, after
     * class initialization has finished.
     */
    private static String UNI[];

    // First step of decoding an encoded string literal
    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only one-character arrays are changed, by XOR with 95; longer strings pass through as
        // they are.
        if(ac.length == 1)
            ac[0] ^= 95;
        return ac;
    }

	static {

        UNI = (new String[] {
        	fromXorChars(toXorChars("Qnb'wnJ]9HRH"+"]b(nS,JhO")), fromXorChars(toXorChars("C=BR(Xsp<d#M9$Jj%F, ]>"+"$]>Q"))
        });
    }

    // Second step: XORs each char with a key cycling over five values
    private static String fromXorChars(char ac[])
    {
    	for(int y = ac.length, j = 0; y > j; j++) {
            char c = ac[j];
            char c2;
			// The key index repeats every five characters, so positions 0 and 5 use the same key.
			switch(j % 5)
            {
            case 0: // '\0'
                c2 = '\027';
                break;

            case 1: // '\001'
                c2 = '7';
                break;

            case 2: // '\002'
                c2 = 'Y';
                break;

            case 3: // '\003'
                c2 = 'E';
                break;

            default:
                c2 = '_';
                break;
            }
        	ac[j] = (char)(c ^ c2);
    	}
        // The array is changed in place, and intern returns the shared instance of the resulting
        // string.
        return (new String(ac)).intern();
    }

}
