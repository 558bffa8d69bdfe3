package com.selsavia.arch.datatypes;

import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.pos.core.ordersummary.IAmount;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Totals, status, kind and currency details of one order.
 */
public interface IOrderSummary extends ISaleStatus, IAmount
{
	/**
	 * Order kinds 0 to 14. Each value is its own index in ORDER_KINDS and ORDER_KINDS_STR, so
	 * KIND_TAB is 12 and ORDER_KINDS_STR[12] is "TAB".
	 */
	static final int KIND_SALE = 0;

	static final int KIND_REFUND = 1;

	static final int KIND_WASTE = 2;

	static final int KIND_MANAGER_MEAL = 3;

	static final int KIND_CREW_MEAL = 4;

	static final int KIND_ALLOWANCE = 5;

	static final int KIND_PROMO_ORDER = 6;
	
	static final int KIND_CASHLESS_REFUND = 7;

	static final int KIND_CASHLESS_CASHOUT = 8;

	static final int KIND_SKIP_CAR = 9;

	static final int KIND_GC_BILLABLE_REFUND = 10;

	static final int KIND_MX_BILLABLE_REFUND = 11;

	static final int KIND_TAB = 12;

	static final int KIND_WAVE = 13;

	static final int KIND_WAVE_ADJUSTMENT = 14;

	/**
	 * A new kind must be added at the same position here and in ORDER_KINDS_STR.
	 */
	static final int[] ORDER_KINDS = { KIND_SALE, KIND_REFUND, KIND_WASTE, KIND_MANAGER_MEAL, KIND_CREW_MEAL,
			KIND_ALLOWANCE, KIND_PROMO_ORDER, KIND_CASHLESS_REFUND, KIND_CASHLESS_CASHOUT, KIND_SKIP_CAR, KIND_GC_BILLABLE_REFUND,
			KIND_MX_BILLABLE_REFUND, KIND_TAB, KIND_WAVE, KIND_WAVE_ADJUSTMENT};

	static final String[] ORDER_KINDS_STR = { "SALE", "REFUND", "WASTE", "MANAGER", "CREW", "ALLOWANCE", "PROMO", 
	                                          "CASHLESS_REFUND", "CASHLESS_CASHOUT", "SKIPCAR", "GC_BILLABLE_REFUND", "MX_BILLABLE_REFUND", "TAB", "WAVE", "WAVE_ADJUSTMENT" };

	/**
	 * Covers kinds 0 to 9 only, ending at KIND_SKIP_CAR. Check the length before indexing with a
	 * higher kind. An empty string means no header.
	 */
	static final String[] HEADERS = { "", "HEADER_REFUND", "HEADER_WASTE", "", "", "", "", "", "", "HEADER_SKIPCAR" };

	/**
	 * Sale types 0 to 2. Each value is the index of its name in SALE_TYPES_STR.
	 */
	static final int SALE_TYPE_EAT_IN = 0;

	static final int SALE_TYPE_TAKE_OUT = 1;

	static final int SALE_TYPE_OTHER = 2;

	static final int[] SALE_TYPES = { SALE_TYPE_EAT_IN, SALE_TYPE_TAKE_OUT, SALE_TYPE_OTHER };

	static final String[] SALE_TYPES_STR = { "EAT_IN", "TAKE_OUT", "OTHER" };

	/**
	 * Approval reasons, numbered 0 to 5.
	 */
	static final int APPROVAL_HIGH_AMOUNT_SALE = 0;

	static final int APPROVAL_HIGH_QUANTITY_SALE = 1;

	static final int APPROVAL_HIGH_AMOUNT_TENDER = 2;

	static final int APPROVAL_MAX_REDUCTION_BEFORE_TOTAL = 3;
	
	static final int APPROVAL_MAX_REDUCTION_AFTER_TOTAL_QUANTITY = 4;

	static final int APPROVAL_MAX_REDUCTION_AFTER_TOTAL_AMOUNT = 5;

	/**
	 * Operation types 0 to 3. LAST_OPERATION_TYPE holds the highest one and must change if a type
	 * is added.
	 */
	static final int OPERATION_TYPE_NORMAL = 0;

	static final int OPERATION_TYPE_FISCAL = 1;
	
	static final int OPERATION_TYPE_AVM = 2;

	static final int OPERATION_TYPE_PROMOTION = 3;

	static final int LAST_OPERATION_TYPE = OPERATION_TYPE_PROMOTION;


  /**
   * Defines the combination of flags for which the order can be engined in any order-taking
   * (such as reduction, addition and deletion)
   */ 
   	public static final int STATUS_ALLOWED_TO_SERVE = 6528;

  /**
   * Defines the combination of flags that consist a voided sale
   */
	public static final int VOID_MASK = 6144;




    /**
    * Gets the total amount discounted using item reductions (TReduc)
    */
    public abstract BigDecimal getTRedsAmountReducedAfterTotal();

    /**
    * Gets the total tax discounted using item reductions (TReduc)
    */
    public abstract BigDecimal getTRedsTaxReducedAfterTotal();

    /**
    * Gets the total variants discounted using item reductions (TReduc)
    */
    public abstract int getTRedsQuantityReducedAfterTotal();

    /**
     * Only the after-total side has a times count; there is no before-total counterpart.
     */
    public abstract int getTRedsTimesReducedAfterTotal();

    /**
    * Gets the total amount discounted using item reductions (TReduc)
    */
    public abstract BigDecimal getTRedsAmountReducedBeforeTotal();

    /**
    * Gets the total amount tax discounted using item reductions (TReduc)
    */
    public abstract BigDecimal getTRedsTaxReducedBeforeTotal();

    /**
    * Gets the total variants discounted using item reductions (TReduc)
    */
    public abstract int getTRedsQuantityReducedBeforeTotal();

    /**
     * Foreign-currency counterparts of the TReds amounts and taxes above.
     */
    public abstract BigDecimal getForeignTRedsAmountBeforeTotal();

    public abstract BigDecimal getForeignTRedsTaxBeforeTotal();

    public abstract BigDecimal getForeignTRedsAmountAfterTotal();

    public abstract BigDecimal getForeignTRedsTaxAfterTotal();

    /**
     * Raw lists: the signature fixes no element type.
     */
    public abstract List getSummarizedItems();

    public abstract List getSummarizedTenders();

    /**
    * Gets the major pending ID of the client association (when customer is identified)
    */
    public abstract int getMajor();

    /**
    * Gets the minor pending ID of the client association (when customer is identified)
    */
    public abstract int getMinor();
    
    public TenderType getForeignTenderType();

    public boolean isOnForeignMode();

    public abstract BigDecimal getNetTotalAmount();

    public abstract BigDecimal getTaxTotalAmount();

    /**
     * Flag word. In binary, VOID_MASK 6144 is 0x1800, bits 11 and 12. STATUS_ALLOWED_TO_SERVE 6528
     * is 0x1980, those same two bits plus bits 7 and 8.
     */
    public abstract int getSaleStatus();

    /**
   	* Returns a combination of main sale status flags, provided by a non-controller object (such
   	* as an ExchangeAdaptor instance).
   	*/
   	public abstract int getTrackSaleStatus();
    
    public abstract String getOrderKey();

    public abstract int getSaleType();

    public abstract int getKind();

    public abstract int getDayOfWeek();

    /**
    * Returns the hour:minute.second (HHMMSS) or -1 for unknown time (i_saleTime)
    */
    public abstract int getSaleTime();

    public abstract int getTotalQuantity();

    public abstract Date getSaleDateTime();

    /**
    * Gets the total amount discounted in the sale
    */
    public abstract BigDecimal getDiscountTotalAmount();

    /**
    * Gets the discount identifier configured in the store-db
    */
    public int getDiscountId();

    /**
    * Gets the discount type (as in DiscountInformation.getType())
    */
    public int getDiscountType();


	public BigDecimal getGrossTotalAmount();

    public abstract BigDecimal getDueTotalAmount();

    public abstract long getOrderNumber();

    public abstract boolean isBreakfastSale();

    /**
     * These are separate answers: isVoided gives the current state, canVoid whether a void may
     * still be made.
     */
    public abstract boolean isVoided();

    public abstract boolean canVoid();

    public abstract String getPosSource();

    public abstract BigDecimal getReceivedAmount();

    public abstract BigDecimal getTenderAmount();

    public abstract BigDecimal getForeignTenderAmount();

    public abstract BigDecimal getChangeAmount();

    public abstract BigDecimal getForeignChangeAmount();

    public abstract BigDecimal getForeignTotalAmount();

    public abstract BigDecimal getRoundingDiff();

    public abstract Date getPaidTime();

    /**
     * Returns a String, while the consolidated view below returns an IView object.
     */
    public abstract String createRebuildView();

    public abstract IView createConsolidatedView();

   	public abstract String getSpecialStatus();

   	public abstract String getSelectedCurrency();

	public int getBooth();

}
