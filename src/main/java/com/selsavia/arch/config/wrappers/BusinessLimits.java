package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;

/**
 * This class stores all the information about the different business limits
 * for the properties file
 */
public class BusinessLimits implements IXMLalizable {
    private static final String TAGORDER[] = {unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars(""))};

    private String blockTime;
    private String breakfastStartTimeWeekDay;
    private String breakfastStartTimeWeekEnd;
    private String breakfastStopTimeWeekDay;
    private String breakfastStopTimeWeekEnd;
    private BigDecimal initialFloatLimit;
    private BigDecimal highAmountSaleLimit;
    private BigDecimal skimAmountLimit;
    private BigDecimal storeWidePettyCashAmountLimit;
    private int fcOrderTakerTimeOver;
    private int fcCashieringTimeOver;
    private int fcStoreTimeOver;
    private int dtWinOneTimeOver;
    private int dtWinTwoTimeOver;
    private int dtHeldTimeOver;
    // Reduction Validation Mode Fields
    public static final String[] REDUCTIONVALIDATIONMODE = {unscramble(maskedChars("")),
                                                            unscramble(maskedChars("")),
                                                            unscramble(maskedChars(""))};
    private String reductionValidationMode;
    private int tRedBeforeTotal;
    private int tRedAfterTotalQuantity;
    private BigDecimal tRedAfterTotalAmount;

    /** identifies future day open limit, -1 by default **/
    private int futureDayOpenLimit = -1;

    /** initial float amount **/
    private String initialFloatAmount = "";

    /** the default halo amount */
    private BigDecimal defaultHaloLimit;

    /** the high amount change lockout */
    private BigDecimal highAmountChangeLockout;

    /** the promo item quantity limit **/
    private int promoItemQuantityLimit;

    /** the promo item amount limit **/
    private BigDecimal promoItemAmountLimit;

    /**
     * Returns the value of autoReceiptPrintAmount.
     *
     * @return the value of autoReceiptPrintAmount
     */
    public BigDecimal getAutoReceiptPrintAmount() {
        return this.autoReceiptPrintAmount;
    }

    private BigDecimal autoReceiptPrintAmount;

    /**
     * Returns the value of breakfastStartTimeWeekDay.
     *
     * @return the value of breakfastStartTimeWeekDay
     */
    public String getBreakfastStartTimeWeekDay() {
        return this.breakfastStartTimeWeekDay;
    }

    /**
     * Returns the value of breakfastStartTimeWeekEnd.
     *
     * @return the value of breakfastStartTimeWeekEnd
     */
    public String getBreakfastStartTimeWeekEnd() {
        return this.breakfastStartTimeWeekEnd;
    }

    /**
     * Returns the value of breakfastStopTimeWeekDay.
     *
     * @return the value of breakfastStopTimeWeekDay
     */
    public String getBreakfastStopTimeWeekDay() {
        return this.breakfastStopTimeWeekDay;
    }

    /**
     * Returns the value of breakfastStopTimeWeekEnd.
     *
     * @return the value of breakfastStopTimeWeekEnd
     */
    public String getBreakfastStopTimeWeekEnd() {
        return this.breakfastStopTimeWeekEnd;
    }

    /**
     * Returns the value of dtHeldTimeOver.
     *
     * @return the value of dtHeldTimeOver
     */
    public int getDtHeldTimeOver() {
        return this.dtHeldTimeOver;
    }

    /**
     * Returns the value of dtWinOneTimeOver.
     *
     * @return the value of dtWinOneTimeOver
     */
    public int getDtWinOneTimeOver() {
        return this.dtWinOneTimeOver;
    }

    /**
     * Returns the value of dtWinTwoTimeOver.
     *
     * @return the value of dtWinTwoTimeOver
     */
    public int getDtWinTwoTimeOver() {
        return this.dtWinTwoTimeOver;
    }

    /**
     * Returns the value of fcCashieringTimeOver.
     *
     * @return the value of fcCashieringTimeOver
     */
    public int getFcCashieringTimeOver() {
        return this.fcCashieringTimeOver;
    }

    /**
     * Returns the value of fcOrderTakerTimeOver.
     *
     * @return the value of fcOrderTakerTimeOver
     */
    public int getFcOrderTakerTimeOver() {
        return this.fcOrderTakerTimeOver;
    }

    /**
     * Returns the value of fcStoreTimeOver.
     *
     * @return the value of fcStoreTimeOver
     */
    public int getFcStoreTimeOver() {
        return this.fcStoreTimeOver;
    }

    /**
     * Returns the value of highAmountSaleLimit.
     *
     * @return the value of highAmountSaleLimit
     */
    public BigDecimal getHighAmountSaleLimit() {
        return this.highAmountSaleLimit;
    }

    /**
     * Returns the value of highQuantitySaleLimit.
     *
     * @return the value of highQuantitySaleLimit
     */
    public int getHighQuantitySaleLimit() {
        return this.highQuantitySaleLimit;
    }

    /**
     * Returns the value of managerModeTimeLimit.
     *
     * @return the value of managerModeTimeLimit
     */
    public int getManagerModeTimeLimit() {
        return this.managerModeTimeLimit;
    }

    /**
     * Returns the value of skimAmountLimit.
     *
     * @return the value of skimAmountLimit
     */
    public BigDecimal getSkimAmountLimit() {
        return this.skimAmountLimit;
    }

    /**
     * Returns the value of skimTimeLimit.
     *
     * @return the value of skimTimeLimit
     */
    public int getSkimTimeLimit() {
        return this.skimTimeLimit;
    }

    /**
     * Sets the value of autoReceiptPrintAmount.
     *
     * @param autoReceiptPrintAmount value for autoReceiptPrintAmount
     */
    public void setAutoReceiptPrintAmount(BigDecimal autoReceiptPrintAmount) {
        this.autoReceiptPrintAmount = autoReceiptPrintAmount;
    }

    /**
     * Sets the value of breakfastStartTimeWeekDay.
     *
     * @param breakfastStartTimeWeekDay value for breakfastStartTimeWeekDay
     */
    public void setBreakfastStartTimeWeekDay(String breakfastStartTimeWeekDay) {
        this.breakfastStartTimeWeekDay = breakfastStartTimeWeekDay;
    }

    /**
     * Sets the value of breakfastStartTimeWeekEnd.
     *
     * @param breakfastStartTimeWeekEnd value for breakfastStartTimeWeekEnd
     */
    public void setBreakfastStartTimeWeekEnd(String breakfastStartTimeWeekEnd) {
        this.breakfastStartTimeWeekEnd = breakfastStartTimeWeekEnd;
    }

    /**
     * Sets the value of breakfastStopTimeWeekDay.
     *
     * @param breakfastStopTimeWeekDay value for breakfastStopTimeWeekDay
     */
    public void setBreakfastStopTimeWeekDay(String breakfastStopTimeWeekDay) {
        this.breakfastStopTimeWeekDay = breakfastStopTimeWeekDay;
    }

    /**
     * Sets the value of breakfastStopTimeWeekEnd.
     *
     * @param breakfastStopTimeWeekEnd value for breakfastStopTimeWeekEnd
     */
    public void setBreakfastStopTimeWeekEnd(String breakfastStopTimeWeekEnd) {
        this.breakfastStopTimeWeekEnd = breakfastStopTimeWeekEnd;
    }

    /**
     * Sets the value of dtHeldTimeOver.
     *
     * @param dtHeldTimeOver value for dtHeldTimeOver
     */
    public void setDtHeldTimeOver(int dtHeldTimeOver) {
        this.dtHeldTimeOver = dtHeldTimeOver;
    }

    /**
     * Sets the value of dtWinOneTimeOver.
     *
     * @param dtWinOneTimeOver value for dtWinOneTimeOver
     */
    public void setDtWinOneTimeOver(int dtWinOneTimeOver) {
        this.dtWinOneTimeOver = dtWinOneTimeOver;
    }

    /**
     * Sets the value of dtWinTwoTimeOver.
     *
     * @param dtWinTwoTimeOver value for dtWinTwoTimeOver
     */
    public void setDtWinTwoTimeOver(int dtWinTwoTimeOver) {
        this.dtWinTwoTimeOver = dtWinTwoTimeOver;
    }

    /**
     * Sets the value of fcCashieringTimeOver.
     *
     * @param fcCashieringTimeOver value for fcCashieringTimeOver
     */
    public void setFcCashieringTimeOver(int fcCashieringTimeOver) {
        this.fcCashieringTimeOver = fcCashieringTimeOver;
    }

    /**
     * Sets the value of fcOrderTakerTimeOver.
     *
     * @param fcOrderTakerTimeOver value for fcOrderTakerTimeOver
     */
    public void setFcOrderTakerTimeOver(int fcOrderTakerTimeOver) {
        this.fcOrderTakerTimeOver = fcOrderTakerTimeOver;
    }

    /**
     * Sets the value of fcStoreTimeOver.
     *
     * @param fcStoreTimeOver value for fcStoreTimeOver
     */
    public void setFcStoreTimeOver(int fcStoreTimeOver) {
        this.fcStoreTimeOver = fcStoreTimeOver;
    }

    /**
     * Sets the value of highAmountSaleLimit.
     *
     * @param highAmountSaleLimit value for highAmountSaleLimit
     */
    public void setHighAmountSaleLimit(BigDecimal highAmountSaleLimit) {
        this.highAmountSaleLimit = highAmountSaleLimit;
    }

    /**
     * Sets the value of highQuantitySaleLimit.
     *
     * @param highQuantitySaleLimit value for highQuantitySaleLimit
     */
    public void setHighQuantitySaleLimit(int highQuantitySaleLimit) {
        this.highQuantitySaleLimit = highQuantitySaleLimit;
    }

    /**
     * Sets the value of managerModeTimeLimit.
     *
     * @param managerModeTimeLimit value for managerModeTimeLimit
     */
    public void setManagerModeTimeLimit(int managerModeTimeLimit) {
        this.managerModeTimeLimit = managerModeTimeLimit;
    }

    /**
     * Sets the value of skimAmountLimit.
     *
     * @param skimAmountLimit value for skimAmountLimit
     */
    public void setSkimAmountLimit(BigDecimal skimAmountLimit) {
        this.skimAmountLimit = skimAmountLimit;
    }

    /**
     * Sets the value of skimTimeLimit.
     *
     * @param skimTimeLimit value for skimTimeLimit
     */
    public void setSkimTimeLimit(int skimTimeLimit) {
        this.skimTimeLimit = skimTimeLimit;
    }

    /**
     * Gets the tagAttributes attribute of the BusinessLimits object
     *
     * @return The tagAttributes value
     */
    public String[] retrieveTagAttributes() {
        return null;
    }

    /**
     * Gets the parameters attribute of the BusinessLimits object
     *
     * @return The parameters value
     */
    public String[] retrieveParameters() {
        return TAGORDER;
    }

    /**
     * Returns the value of blockTime.
     * @return the value of blockTime
     */
    public String getBlockTime() {
        return this.blockTime;
    }

    /**
     * Sets the value of blockTime.
     * @param blockTime value for blockTime
     */
    public void setBlockTime(String blockTime) {
        this.blockTime = blockTime;
    }

    /**
     * Returns the value of tRedAfterTotalAmount.
     * @return the value of tRedAfterTotalAmount
     */
    public BigDecimal getTRedAfterTotalAmount() {
        return this.tRedAfterTotalAmount;
    }

    /**
     * Returns the value of tRedAfterTotalQuantity.
     * @return the value of tRedAfterTotalQuantity
     */
    public int getTRedAfterTotalQuantity() {
        return this.tRedAfterTotalQuantity;
    }

    /**
     * Returns the value of tRedBeforeTotal.
     * @return the value of tRedBeforeTotal
     */
    public int getTRedBeforeTotal() {
        return this.tRedBeforeTotal;
    }

    /**
     * Sets the value of tRedAfterTotalAmount.
     * @param redAfterTotalAmount value for tRedAfterTotalAmount
     */
    public void setTRedAfterTotalAmount(BigDecimal redAfterTotalAmount) {
        this.tRedAfterTotalAmount = redAfterTotalAmount;
    }

    /**
     * Sets the value of tRedAfterTotalQuantity.
     * @param redAfterTotalQuantity value for tRedAfterTotalQuantity
     */
    public void setTRedAfterTotalQuantity(int redAfterTotalQuantity) {
        this.tRedAfterTotalQuantity = redAfterTotalQuantity;
    }

    /**
     * Sets the value of tRedBeforeTotal.
     * @param redBeforeTotal value for tRedBeforeTotal
     */
    public void setTRedBeforeTotal(int redBeforeTotal) {
        this.tRedBeforeTotal = redBeforeTotal;
    }

    /**
     * Returns the value of reductionValidationMode.
     * @return the value of reductionValidationMode
     */
    public String getReductionValidationMode() {
        return this.reductionValidationMode;
    }

    /**
     * Sets the value of reductionValidationMode.
     * @param reductionValidationMode value for reductionValidationMode
     */
    public void setReductionValidationMode(String reductionValidationMode) {
        this.reductionValidationMode = reductionValidationMode;
    }

    /**
     * Returns the value of initialFloatLimit.
     * @return the value of initialFloatLimit
     */
    public BigDecimal getInitialFloatLimit() {
        return this.initialFloatLimit;
    }

    /**
     * Sets the value of initialFloatLimit.
     * @param initialFloatLimit value for initialFloatLimit
     */
    public void setInitialFloatLimit(BigDecimal initialFloatLimit) {
        this.initialFloatLimit = initialFloatLimit;
    }

    /**
     * Sets the value of storeWidePettyCashAmountLimit.
     *
     * @param storeWidePettyCashAmountLimit
     *            value for storeWidePettyCashAmountLimit
     */
    public void setStoreWidePettyCashAmountLimit(BigDecimal storeWidePettyCashAmountLimit) {
        this.storeWidePettyCashAmountLimit = storeWidePettyCashAmountLimit;
    }

    /**
     * Returns the value of storeWidePettyCashAmountLimit.
     *
     * @return the value of storeWidePettyCashAmountLimit
     */
    public BigDecimal getStoreWidePettyCashAmountLimit() {
        return storeWidePettyCashAmountLimit;
    }

    /**
     * @param x identifies future day open limit
     */
    public void setFutureDayOpenLimit(int x) {
        futureDayOpenLimit = x;
    }

    /**
     * @return identifies future day open limit
     */
    public int getFutureDayOpenLimit() {
        return futureDayOpenLimit;
    }

    /**
     * @return identifies initial float
     */
    public String getInitialFloatAmount() {
        return initialFloatAmount;
    }

    /**
     * @param x  identifies initial float
     */
    public void setInitialFloatAmount(String x) {
        initialFloatAmount = x;
    }

    /**
     * @return identifies default halo
     */
    public BigDecimal getDefaultHaloLimit() {
        return defaultHaloLimit;
    }

    /**
     * @param x identifies default halo
     */
    public void setDefaultHaloLimit(BigDecimal x) {
        defaultHaloLimit = x;
    }

    /**
     * @return the high amount change lockout
     */
    public BigDecimal getHighAmountChangeLockout() {
        return highAmountChangeLockout;
    }

    /**
     * @param highAmountChangeLockout the high amount change lockout
     */
    public void setHighAmountChangeLockout(BigDecimal highAmountChangeLockout) {
        this.highAmountChangeLockout = highAmountChangeLockout;
    }

    /**
     * Returns the value of promoItemQuantityLimit.
     * @return the value of promoItemQuantityLimit
     */
    public int getPromoItemQuantityLimit() {
        return this.promoItemQuantityLimit;
    }

    /**
     * Sets the value of promoItemQuantityLimit.
     * @param promoItemQuantityLimit value for promoItemQuantityLimit
     */
    public void setPromoItemQuantityLimit(int promoItemQuantityLimit) {
        this.promoItemQuantityLimit = promoItemQuantityLimit;
    }

    /**
     * Returns the value of promoItemAmountLimit.
     * @return the value of promoItemAmountLimit
     */
    public BigDecimal getPromoItemAmountLimit() {
        return this.promoItemAmountLimit;
    }

    /**
     * Sets the value of promoItemAmountLimit.
     * @param promoItemAmountLimit value for promoItemAmountLimit
     */
    public void setPromoItemAmountLimit(BigDecimal promoItemAmountLimit) {
        this.promoItemAmountLimit = promoItemAmountLimit;
    }

    /**
     * The high quantity sale limit
     */
    private int highQuantitySaleLimit;
    /**
     * The manager mode time limit
     */
    private int managerModeTimeLimit;
    /**
     * The skim time limit
     */
    private int skimTimeLimit;

    private static char[] maskedChars(String s) {
        char result[] = s.toCharArray();
        if (result.length == 1)
            result[0] ^= (char) 56;
        return result;
    }

    private static String unscramble(char result[]) {
        for (int i = 0,
                 iMax =
                 result.length; i < iMax; i++) {

            int maskIndex = i % 5;
            int mask = 56;
            switch (maskIndex) {
                case 4:
                    mask = 56;
                    break;
                case 3:
                    mask = 26;
                    break;
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 63;
                    break;
                default:

                    break;
            }
            result[i] ^= (char) mask;
        }

        return new String(result).intern();
    }
}
