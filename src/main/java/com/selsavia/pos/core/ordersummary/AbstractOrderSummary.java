/*
 * Holds the order-level state of one order for subclasses to fill through protected setters and
 * for readers to query through public getters. This state covers identifiers, operator, sale
 * status, timing and reduction totals. Sale status is kept twice: saleStatus holds the latest
 * value, while trackSaleStatus ORs in every status passed to updateSaleStatus. updateSaleStatus
 * also records in elapsedTimeByStatus the milliseconds since the sale date, in a slot picked by
 * the status's highest set bit. setSaleDate must run before updateSaleStatus or getPaidTime, since
 * both read saleDateTime. Paid time, gross and due totals, discount type and void state are
 * recomputed from these fields on each call.
 */
package com.selsavia.pos.core.ordersummary;

import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SystemHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public abstract class AbstractOrderSummary implements IOrderSummary {

	private String orderKey;
	private String posSource;
	private long orderNumber;
	private int pod;
	private String operatorId;
	private String operatorName;
	private String header;
	/**
	 * Both start at -1 until setMajor or setMinor stores a value.
	 */
	private int major = -1;
	private int minor = -1;
	private String productionSide;

	/**
	 * Both status fields start at 1, so bit 1 is already set in the tracked mask before any
	 * update.
	 */
	private int saleStatus = 1;
	private int trackSaleStatus = 1;
	private int kind = 0;
	private int saleType;

	private int tRedsQuantityReducedBeforeTotal;
	private BigDecimal tRedsAmountReducedBeforeTotal = SystemHelper.ZERO;
	private BigDecimal tRedsTaxReducedBeforeTotal = SystemHelper.ZERO;
	private int tRedsQuantityReducedAfterTotal;
	private int tRedsTimesReducedAfterTotal;
	private BigDecimal tRedsAmountReducedAfterTotal = SystemHelper.ZERO;
	private BigDecimal tRedsTaxReducedAfterTotal = SystemHelper.ZERO;

	private int dayOfWeek;
	private int saleTime;
	private Date saleDateTime;

	private boolean breakfastSale;

	/**
	 * One slot per bit position 0 to 19. Slot i holds the milliseconds from the sale date to the
	 * last update whose highest set bit was i, and stays 0 if no such update happened.
	 */
	private final long[] elapsedTimeByStatus = new long[20];
	private String specialStatus;
	/**
	 * TreeMap keeps the custom entries ordered by key.
	 */
	private Map customInfo = new TreeMap();

	private String selectedCurrency;

	private int booth = 0;

	private String foeCustomerId;

	public AbstractOrderSummary() {
		if (checkCount != 0)
			RecoverableException.counter++;
	}

	/**
	 * Finds the position of the highest set bit by shifting right until nothing is left: 128 gives
	 * 7 and 4096 gives 12. The do-while body runs once even for 0, so 0 and 1 both give 0. A
	 * negative value stays negative under the signed shift, so it also gives 0.
	 */
	private int highestBitIndex(int status) {
		int index = 0;
		do {
			status >>= 1;
			index++;
		} while (status > 0);
		return index - 1;
	}

	public long getOrderNumber() {
		return orderNumber;
	}

	protected void setOrderNumber(long orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderKey() {
		return orderKey;
	}

	protected void setKey(String key) {
		orderKey = key;
	}

	public int getKind() {
		return kind;
	}

	protected void setKind(int kind) {
		this.kind = kind;
	}

	public int getMajor() {
		return major;
	}
	
	protected void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}
	
	protected void setMinor(int minor) {
		this.minor = minor;
	}

	public String getProductionSide() {
		return productionSide;
	}

	protected void setProductionSide(String productionSide) {
		this.productionSide = productionSide;
	}
	
	public String getPosSource() {
		return posSource;
	}
	
	protected void setPosSource(String posSource) {
		this.posSource = posSource;
	}
	
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getPod() {
		return pod;
	}
	
	protected void setPod(int pod) {
		this.pod = pod;
	}
	
	public String getOperatorId() {
		return operatorId;
	}

	protected void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getOperatorName() {
		return operatorName;
	}

	protected void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
    
	public int getSaleStatus() {
		return saleStatus;
	}

	protected void setSaleStatus(int saleStatus) {
		this.saleStatus = saleStatus;
	}

	/**
	 * The status's highest set bit must be below position 20, or the array index falls outside
	 * elapsedTimeByStatus. For example, status 128 applied 30 seconds after the sale date stores
	 * 30000 in slot 7 and adds bit 128 to the tracked mask.
	 */
	protected void updateSaleStatus(Date time, int status) {
		trackSaleStatus |= status;
		saleStatus = status;
		int index = highestBitIndex(status);
		elapsedTimeByStatus[index] = time.getTime() - saleDateTime.getTime();
	}

	public int getTrackSaleStatus() {
		return trackSaleStatus;
	}
	
	/**
	 * Replaces the whole tracked mask, including any bits that isVoided tests.
	 */
	protected void setTrackStatus(int status) {
		trackSaleStatus = status;
	}
	
	public int getSaleType() {
		return saleType;
	}

	protected void setSaleType(int saleType) {
		this.saleType = saleType;
	}

	public Date getSaleDateTime() {
		return saleDateTime;
	}
	
	public static int checkCount;
	protected void setSaleDate(Date saleDate) {
		this.saleDateTime = saleDate;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(saleDate);

		// Calendar numbers Sunday as 1, so subtracting SUNDAY maps Sunday to 0 through Saturday to
		// 6.
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Packs the time as HHMM in the default time zone, so 14:05 becomes 1405.
		saleTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

		// The breakfast flag is computed once from the two values just set and only changes when
		// the sale date is set again.
		breakfastSale = SystemHelper.isBreakfastPeriod(getDayOfWeek(), getSaleTime());
		
		if (RecoverableException.counter != 0)
			checkCount++;
	}

	public int getSaleTime() {
		return saleTime;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public boolean isBreakfastSale() {
		return breakfastSale;
	}

	/**
	 * Returns the internal array itself, so a caller's writes change the stored timings.
	 */
	protected long[] getElapsedTimeByStatus() {
		return elapsedTimeByStatus;
	}

	/**
	 * Statuses that share a top bit, such as 2048 and 3072, read the same slot.
	 */
	protected long getElapsedTime(int status) {
		int index = highestBitIndex(status);
		return elapsedTimeByStatus[index];
	}

	public BigDecimal getTRedsAmountReducedAfterTotal() {
		return tRedsAmountReducedAfterTotal;
	}

	protected void setTRedsAmountReducedAfterTotal(BigDecimal value) {
		tRedsAmountReducedAfterTotal = value;
	}

	public BigDecimal getTRedsTaxReducedAfterTotal() {
		return tRedsTaxReducedAfterTotal;
	}
	
	protected void setTRedsTaxReducedAfterTotal(BigDecimal value) {
		tRedsTaxReducedAfterTotal = value;
	}
	
	public int getTRedsQuantityReducedAfterTotal() {
		return tRedsQuantityReducedAfterTotal;
	}
	
	protected void setTRedsQuantityReducedAfterTotal(int value) {
		tRedsQuantityReducedAfterTotal = value;
	}

	public int getTRedsTimesReducedAfterTotal() {
		return tRedsTimesReducedAfterTotal;
	}

	protected void setTRedsTimesReducedAfterTotal(int value) {
		tRedsTimesReducedAfterTotal = value;
	}

	public BigDecimal getTRedsAmountReducedBeforeTotal() {
		return tRedsAmountReducedBeforeTotal;
	}
	
	protected void setTRedsAmountReducedBeforeTotal(BigDecimal value) {
		tRedsAmountReducedBeforeTotal = value;
	}
	
	public BigDecimal getTRedsTaxReducedBeforeTotal() {
		return tRedsTaxReducedBeforeTotal;
	}
	
	protected void setTRedsTaxReducedBeforeTotal(BigDecimal value) {
		tRedsTaxReducedBeforeTotal = value;
	}

	public int getTRedsQuantityReducedBeforeTotal() {
		return tRedsQuantityReducedBeforeTotal;
	}
	
	protected void setTRedsQuantityReducedBeforeTotal(int value) {
		tRedsQuantityReducedBeforeTotal = value;
	}

	/**
	 * These four foreign reduction getters return SystemHelper.ZERO without reading any field.
	 */
	public BigDecimal getForeignTRedsAmountBeforeTotal() {
		return SystemHelper.ZERO;
	}
	
	public BigDecimal getForeignTRedsTaxBeforeTotal() {
		return SystemHelper.ZERO;
	}
	
	public BigDecimal getForeignTRedsAmountAfterTotal() {
		return SystemHelper.ZERO;
	}
	
	public BigDecimal getForeignTRedsTaxAfterTotal() {
		return SystemHelper.ZERO;
	}

	/**
	 * Calcula la hora de pago de la orden:<br>
	 * Se aplica el primer tiempo transcurrido distinto de 0 entre los
	 * estados 128, 2048 y 4096.<br>
	 * 
	 * @return hora de la venta más el tiempo transcurrido elegido
	 */
	public Date getPaidTime() {
		// The statuses 128, 2048 and 4096 map to slots 7, 11 and 12; if all three are 0, the paid
		// time equals the sale time.
		long ms = getElapsedTime(128);
		if (ms == 0) {
			ms = getElapsedTime(2048);
			if (ms == 0)
				ms = getElapsedTime(4096);
		}
		return new Date(getSaleDateTime().getTime() + ms);
	}

	public BigDecimal getGrossTotalAmount() {
		// Recomputed on each call, so net 10.00 and tax 2.10 give 12.10.
		return getNetTotalAmount().add(getTaxTotalAmount());
	}

	public BigDecimal getDueTotalAmount() {
		// Goes negative when more was tendered than owed: a gross of 12.10 with 20.00 tendered
		// gives -7.90.
		return getGrossTotalAmount().subtract(getTenderAmount());
	}
        
	public int getDiscountType() {
            // Only the low three bits of kind are tested, but the whole kind is returned: kind 9
            // (binary 1001) returns 9, while kind 8 returns 0.
            if ((this.getKind() & 7) > 0)
            	return this.getKind();
            else
            	return 0;
	}
	
	public boolean isVoided() {
		// 0x1800 covers bits 2048 and 4096. Because the tracked mask only accumulates, an order
		// stays voided once either status was passed to updateSaleStatus, unless setTrackStatus
		// replaces the mask.
		return (getTrackSaleStatus() & 0x1800) != 0;
	}

	public boolean canVoid() {
		// Rejects kinds 1 and 2 as well as any order already voided.
		return !isVoided() && getKind() != 1 && getKind() != 2;
	}

	protected void setSpecialStatus(String specialStatus) {
		this.specialStatus = specialStatus;
	}
	
	protected final void putCustomInfo(String key, String value) {
		customInfo.put(key, value);
	}
	
	protected final void removeCustomInfo(String key) {
		customInfo.remove(key);
	}
	
	/**
	 * Returns the live map, so changes made through it affect the stored entries.
	 */
	protected final Map getCustomInfo() {
		return customInfo;
	}

	public String getSpecialStatus() {
		return specialStatus;
	}

	public String getSelectedCurrency() {
		return selectedCurrency;
	}

	public void setSelectedCurrency(String selectedCurrency) {
		this.selectedCurrency = selectedCurrency;
	}
	
	public void setBooth(int booth) {
		this.booth = booth;
	}
	
	public int getBooth() {
		return booth;
	}
	
	public String getFoeCustomerId() {
		return foeCustomerId;
	}
	
	public void setFoeCustomerId(String foeCustomerId) {
		this.foeCustomerId = foeCustomerId;
	}
	
}
