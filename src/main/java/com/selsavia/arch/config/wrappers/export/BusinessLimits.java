package com.selsavia.arch.config.wrappers.export;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;

public class BusinessLimits implements IXMLalizable {
	
	public static final String[] REDUCTIONVALIDATIONMODE = new String[]{
		decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars(""))};
	
	private static final String[] TAGORDER=new String[]{
		decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),
		decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),
		decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),
		decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),
		decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),
		decrypt(toChars("")),decrypt(toChars(""))
	};
	private BigDecimal autoReceiptPrIntegerAmount;
	private String breakfastStartTimeWeekDay;
	private String breakfastStartTimeWeekEnd;
	private String breakfastStopTimeWeekDay;
	private String breakfastStopTimeWeekEnd;
	private Integer dtHeldTimeOver;
	private Integer dtWinOneTimeOver;
	private Integer dtWIntegerwoTimeOver;
	private Integer fcCashieringTimeOver;
	private Integer fcOrderTakerTimeOver;
	private Integer fcStoreTimeOver;
	private BigDecimal highAmountSaleLimit;
	private Integer highQuantitySaleLimit;
	private Integer managerModeTimeLimit;
	private BigDecimal skimAmountLimit;
	private Integer skimTimeLimit;
	private BigDecimal storeWidePettyCashAmountLimit;
	private BigDecimal initialFloatLimit;
	private String reductionValidationMode;
	private Integer tRedBeforeTotal;
	private BigDecimal tRedAfterTotalAmount;
	private Integer tRedAfterTotalQuantity;
	private String blockTime;
	private Integer futureDayOpenLimit;
	
	/**
	 * @return Returns the autoReceiptPrIntegerAmount.
	 */
	public BigDecimal getAutoReceiptPrIntegerAmount() {
		return autoReceiptPrIntegerAmount;
	}
	
	/**
	 * @return Returns the breakfastStartTimeWeekDay.
	 */
	public String getBreakfastStartTimeWeekDay() {
		return breakfastStartTimeWeekDay;
	}
	
	/**
	 * @return Returns the breakfastStartTimeWeekEnd.
	 */
	public String getBreakfastStartTimeWeekEnd() {
		return breakfastStartTimeWeekEnd;
	}
	
	/**
	 * @return Returns the breakfastStopTimeWeekDay.
	 */
	public String getBreakfastStopTimeWeekDay() {
		return breakfastStopTimeWeekDay;
	}
	
	/**
	 * @return Returns the breakfastStopTimeWeekEnd.
	 */
	public String getBreakfastStopTimeWeekEnd() {
		return breakfastStopTimeWeekEnd;
	}
	
	/**
	 * @return Returns the dtHeldTimeOver.
	 */
	public Integer getDtHeldTimeOver() {
		return dtHeldTimeOver;
	}
	
	/**
	 * @return Returns the dtWinOneTimeOver.
	 */
	public Integer getDtWinOneTimeOver() {
		return dtWinOneTimeOver;
	}
	
	/**
	 * @return Returns the dtWIntegerwoTimeOver.
	 */
	public Integer getDtWIntegerwoTimeOver() {
		return dtWIntegerwoTimeOver;
	}
	
	/**
	 * @return Returns the fcCashieringTimeOver.
	 */
	public Integer getFcCashieringTimeOver() {
		return fcCashieringTimeOver;
	}
	
	/**
	 * @return Returns the fcOrderTakerTimeOver.
	 */
	public Integer getFcOrderTakerTimeOver() {
		return fcOrderTakerTimeOver;
	}
	
	/**
	 * @return Returns the fcStoreTimeOver.
	 */
	public Integer getFcStoreTimeOver() {
		return fcStoreTimeOver;
	}
	
	/**
	 * @return Returns the highAmountSaleLimit.
	 */
	public BigDecimal getHighAmountSaleLimit() {
		return highAmountSaleLimit;
	}
	
	/**
	 * @return Returns the highQuantitySaleLimit.
	 */
	public Integer getHighQuantitySaleLimit() {
		return highQuantitySaleLimit;
	}
	
	/**
	 * @return Returns the managerModeTimeLimit.
	 */
	public Integer getManagerModeTimeLimit() {
		return managerModeTimeLimit;
	}
	
	/**
	 * @return Returns the skimAmountLimit.
	 */
	public BigDecimal getSkimAmountLimit() {
		return skimAmountLimit;
	}
	
	/**
	 * @return Returns the skimTimeLimit.
	 */
	public Integer getSkimTimeLimit() {
		return skimTimeLimit;
	}
	
	/**
	 * @param autoReceiptPrIntegerAmount The autoReceiptPrIntegerAmount to set.
	 */
	public void setAutoReceiptPrIntegerAmount(BigDecimal autoReceiptPrIntegerAmount) {
		this.autoReceiptPrIntegerAmount=autoReceiptPrIntegerAmount;
	}
	
	/**
	 * @param breakfastStartTimeWeekDay The breakfastStartTimeWeekDay to set.
	 */
	public void setBreakfastStartTimeWeekDay(String breakfastStartTimeWeekDay) {
		this.breakfastStartTimeWeekDay=breakfastStartTimeWeekDay;
	}
	
	/**
	 * @param breakfastStartTimeWeekEnd The breakfastStartTimeWeekEnd to set.
	 */
	public void setBreakfastStartTimeWeekEnd(String breakfastStartTimeWeekEnd) {
		this.breakfastStartTimeWeekEnd=breakfastStartTimeWeekEnd;
	}
	
	/**
	 * @param breakfastStopTimeWeekDay The breakfastStopTimeWeekDay to set.
	 */
	public void setBreakfastStopTimeWeekDay(String breakfastStopTimeWeekDay) {
		this.breakfastStopTimeWeekDay=breakfastStopTimeWeekDay;
	}
	
	/**
	 * @param breakfastStopTimeWeekEnd The breakfastStopTimeWeekEnd to set.
	 */
	public void setBreakfastStopTimeWeekEnd(String breakfastStopTimeWeekEnd) {
		this.breakfastStopTimeWeekEnd=breakfastStopTimeWeekEnd;
	}
	
	/**
	 * @param dtHeldTimeOver The dtHeldTimeOver to set.
	 */
	public void setDtHeldTimeOver(Integer dtHeldTimeOver) {
		this.dtHeldTimeOver=dtHeldTimeOver;
	}
	
	/**
	 * @param dtWinOneTimeOver The dtWinOneTimeOver to set.
	 */
	public void setDtWinOneTimeOver(Integer dtWinOneTimeOver) {
		this.dtWinOneTimeOver=dtWinOneTimeOver;
	}
	
	/**
	 * @param dtWIntegerwoTimeOver The dtWIntegerwoTimeOver to set.
	 */
	public void setDtWIntegerwoTimeOver(Integer dtWIntegerwoTimeOver) {
		this.dtWIntegerwoTimeOver=dtWIntegerwoTimeOver;
	}
	
	/**
	 * @param fcCashieringTimeOver The fcCashieringTimeOver to set.
	 */
	public void setFcCashieringTimeOver(Integer fcCashieringTimeOver) {
		this.fcCashieringTimeOver=fcCashieringTimeOver;
	}
	
	/**
	 * @param fcOrderTakerTimeOver The fcOrderTakerTimeOver to set.
	 */
	public void setFcOrderTakerTimeOver(Integer fcOrderTakerTimeOver) {
		this.fcOrderTakerTimeOver=fcOrderTakerTimeOver;
	}
	
	/**
	 * @param fcStoreTimeOver The fcStoreTimeOver to set.
	 */
	public void setFcStoreTimeOver(Integer fcStoreTimeOver) {
		this.fcStoreTimeOver=fcStoreTimeOver;
	}
	
	/**
	 * @param highAmountSaleLimit The highAmountSaleLimit to set.
	 */
	public void setHighAmountSaleLimit(BigDecimal highAmountSaleLimit) {
		this.highAmountSaleLimit=highAmountSaleLimit;
	}
	
	/**
	 * @param highQuantitySaleLimit The highQuantitySaleLimit to set.
	 */
	public void setHighQuantitySaleLimit(Integer highQuantitySaleLimit) {
		this.highQuantitySaleLimit=highQuantitySaleLimit;
	}
	
	/**
	 * @param managerModeTimeLimit The managerModeTimeLimit to set.
	 */
	public void setManagerModeTimeLimit(Integer managerModeTimeLimit) {
		this.managerModeTimeLimit=managerModeTimeLimit;
	}
	
	/**
	 * @param skimAmountLimit The skimAmountLimit to set.
	 */
	public void setSkimAmountLimit(BigDecimal skimAmountLimit) {
		this.skimAmountLimit=skimAmountLimit;
	}
	
	/**
	 * @param skimTimeLimit The skimTimeLimit to set.
	 */
	public void setSkimTimeLimit(Integer skimTimeLimit) {
		this.skimTimeLimit=skimTimeLimit;
	}
	/** (non-Javadoc)
	 * @see IXMLalizable#retrieveTagAttributes()
	 */
	public String[] retrieveTagAttributes() {
		return null;
	}
	/** (non-Javadoc)
	 * @see IXMLalizable#retrieveParameters()
	 */
	public String[] retrieveParameters() {
		return TAGORDER;
	}
	/** 
	 * @return Returns the blockTime.
	 */
	public String getBlockTime() {
		return blockTime;
	}
	/** 
	 * @param blockTime The blockTime to set.
	 */
	public void setBlockTime(String blockTime) {
		this.blockTime=blockTime;
	}
	/** 
	 * @return Returns the tRedAfterTotalAmount.
	 */
	public BigDecimal getTRedAfterTotalAmount() {
		return tRedAfterTotalAmount;
	}
	/** 
	 * @return Returns the tRedAfterTotalQuantity.
	 */
	public Integer getTRedAfterTotalQuantity() {
		return tRedAfterTotalQuantity;
	}
	/** 
	 * @return Returns the tRedBeforeTotal.
	 */
	public Integer getTRedBeforeTotal() {
		return tRedBeforeTotal;
	}
	/** 
	 * @param redAfterTotalAmount The tRedAfterTotalAmount to set.
	 */
	public void setTRedAfterTotalAmount(BigDecimal redAfterTotalAmount) {
		tRedAfterTotalAmount=redAfterTotalAmount;
	}
	/** 
	 * @param redAfterTotalQuantity The tRedAfterTotalQuantity to set.
	 */
	public void setTRedAfterTotalQuantity(Integer redAfterTotalQuantity) {
		tRedAfterTotalQuantity=redAfterTotalQuantity;
	}
	/** 
	 * @param redBeforeTotal The tRedBeforeTotal to set.
	 */
	public void setTRedBeforeTotal(Integer redBeforeTotal) {
		tRedBeforeTotal=redBeforeTotal;
	}
	
	/** 
	 * String value indicating the one of the three allowed modes 
	 * to validate the tota allowed reduction in the transaction
	 * @return Returns the reductionValidationMode.
	 */
	public String getReductionValidationMode() {
		return reductionValidationMode;
	}
	/** 
	 * @param reductionValidationMode The reductionValidationMode to set.
	 */
	public void setReductionValidationMode(String reductionValidationMode) {
		this.reductionValidationMode=reductionValidationMode;
	}
	/** 
	 * @return Returns the initialFloatLimit.
	 */
	public BigDecimal getInitialFloatLimit() {
		return initialFloatLimit;
	}
	/** 
	 * @param initialFloatLimit The initialFloatLimit to set.
	 */
	public void setInitialFloatLimit(BigDecimal initialFloatLimit) {
		this.initialFloatLimit=initialFloatLimit;
	}

	/** Amount limit for store even petty cash
	 * @param storeWidePettyCashAmountLimit The storeWidePettyCashAmountLimit to set.
	 */
	public void setStoreWidePettyCashAmountLimit(BigDecimal storeWidePettyCashAmountLimit) {
		this.storeWidePettyCashAmountLimit=storeWidePettyCashAmountLimit;
	}
	/** Amount limit for store even petty cash
	 * @return Returns the storeWidePettyCashAmountLimit.
	 */
	public BigDecimal getStoreWidePettyCashAmountLimit() {
		return storeWidePettyCashAmountLimit;
	}

	/**
	 * @param futureDayOpenLimit
	 */
	public void setFutureDayOpenLimit(Integer futureDayOpenLimit) {
		this.futureDayOpenLimit = futureDayOpenLimit;
	}

	/**
	 * @return futureDayOpenLimit
	 */
	public Integer getFutureDayOpenLimit() {
		return futureDayOpenLimit;
	}

	/**
	 * Decodes an obfuscated string constant with a rotating five-value xor key.
	 */
	private static String decrypt(char[] chars){
		for (int i=0;i<chars.length;i++){
			int key;
			switch (i % 5){
			case 0: key=36; break;
			case 1: key=4; break;
			case 2: key=4; break;
			case 3: key=119; break;
			default: key=6; break;
			}
			chars[i]=(char) (chars[i]^key);
		}
		return new String(chars).intern();
	}

	private static char[] toChars(String string){
		char[] charArray=string.toCharArray();
		if (charArray.length == 1) charArray[0]^=6;
		return charArray;
	}
}
