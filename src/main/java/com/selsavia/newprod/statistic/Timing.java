/*
 * Accumulates timing totals for one segment: the tc count, several "until" durations, total time,
 * items, four over-total counters, an amount and a MultiPreset. update adds a Segment's values and
 * takes over its pod and order taker id. replaceTimes adds the difference between a newer and an
 * older state of a segment, so a segment that was already counted can be corrected without summing
 * everything again. toXml writes every value as an attribute of one element, followed by the
 * multi-preset data.
 */
package com.selsavia.newprod.statistic;

import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.XMLString;

import java.io.Serializable;
import java.math.BigDecimal;

/*
stores timing parameters
*/
public class Timing implements Serializable {

	private static final long serialVersionUID = -6807170214567798872L;
	/*
	pod name
	*/
	private String pod = new String();
	
	/*
	order taker identifier
	*/
	private String orderTakerId = new String();
	
	/*
	TC count
	*/
	private int tc = 0; 
	
	/**
	 * The "until" fields and totalTime are long sums. They only ever grow by addition, and
	 * replaceTimes can add negative differences to them.
	 */
	private long untilTotal = 0;
	
	private long untilStore = 0;

	private long untilRecall = 0;

	private long untilPaid = 0;

	private long untilCloseDrawer = 0;

	private long untilServe = 0;

	/*
	total time
	*/
	private long totalTime = 0;
	
	/*
	total items count
	*/
	private int itemsCount = 0;
	
	/**
	 * These four counters are summed in update and corrected by differences in replaceTimes.
	 */
	private int tcCountOverTotalFC = 0;
	
	private int tcCountOverTotalDT = 0;
	
	private int tcWorkOverTotalFC = 0;
	
	private int tcWorkOverTotalDT = 0;
	
	/*
	total amount
	*/
	private BigDecimal totalAmount = SystemHelper.ZERO;
	
	/*
	the segment to which this timing is related 
	*/
	private Segment segment = null;
	
	/*
	multi-preset information
	*/
	private MultiPreset multiPreset = null;
	
	/**
	 * Looked up by index in toXml; strings[9] is the element name and the others are attribute
	 * names.
	 */
	private static String[] strings = {decode(toChars("")), //0
				                decode(toChars("")), //1
				                decode(toChars("")), //2
				                decode(toChars("")), //3
				                decode(toChars("")), //4
				                decode(toChars("")), //5
				                decode(toChars("")), //6
				                decode(toChars("")), //7
				                decode(toChars("")), //8
				                decode(toChars("")), //9
				                decode(toChars("")), //10
				                decode(toChars("")), //11
				                decode(toChars("")), //12
				                decode(toChars("")), //13
				                decode(toChars("")), //14
				                decode(toChars("")), //15
				                decode(toChars(""))}; //16
			
	/**
	 * multiPreset is created here, so update and toXml can use it without a null check.
	 */
	public Timing(Segment segment) {
		this.segment = segment;
		this.multiPreset = new MultiPreset();
	}
	
	public String getPod() {
		return pod;
	}

	public void setPod(String pod) {
		this.pod = pod;
	}
	
	public String getOrderTakerId() {
		return orderTakerId;
	}

	public void setOrderTakerId(String orderTakerId) {
		this.orderTakerId = orderTakerId;
	}
	
	public int getTc() {
		return tc;
	}
	
	public void updatetTc(int value) {
		tc += value;
	}
	
	public long getUntilTotal() {
		return untilTotal;
	}
	
	public void updateUntilTotal(long value) {
		untilTotal += value;
	}
	
	public long getUntilStore() {
		return untilStore;
	}
	
	public void updateUntilStore(long value) {
		untilStore += value;
	}
	
	public long getUntilRecall() {
		return untilRecall;
	}
	
	public void updateUntilRecall(long value) {
		untilRecall += value;
	}
	
	public long getUntilPaid() {
		return untilPaid;
	}
	
	public void updateUntilPaid(long value) {
		untilPaid += value;
	}
	

	public long getUntilCloseDrawer() {
		return untilCloseDrawer;
	}
	
	public void updateUntilCloseDrawer(long value) {
		untilCloseDrawer += value;
	}


	public long getUntilServe() {
		return untilServe;
	}
	
	public void updateUntilServe(long value) {
		untilServe += value;
	}
	
	public long getTotalTime() {
		return totalTime;
	}

	public void updateTotalTime(long value) {
		totalTime += value;
	}

	public int getItemsCount() {
		return itemsCount;
	}
	
	public void updateItemsCount(int value) {
		itemsCount += value;
	}

	public int getTcCountOverTotalFC() {
		return tcCountOverTotalFC;
	}

	public void updateTcCountOverTotalFC(int value) {
		tcCountOverTotalFC += value;
	}

	public int getTcCountOverTotalDT() {
		return tcCountOverTotalDT;
	}

	public void updateTcCountOverTotalDT(int value) {
		tcCountOverTotalDT += value;
	}

	public int getTcWorkOverTotalFC() {
		return tcWorkOverTotalFC;
	}

	public void updateTcWorkOverTotalFC(int value) {
		tcWorkOverTotalFC += value;
	}

	public int getTcWorkOverTotalDT() {
		return tcWorkOverTotalDT;
	}

	public void updateTcWorkOverTotalDT(int value) {
		tcWorkOverTotalDT += value;
	}
	
	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	/**
	 * Replaces the amount, whereas update adds to it by assigning the BigDecimal returned from
	 * add.
	 */
	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}
	
	/**
	 * pod and orderTakerId are overwritten by whichever src comes last, while every counter and
	 * time is summed.
	 */
	public void update(Segment src) {
		setOrderTakerId(src.getOrderTakerId());
		setPod(src.getPod());
		updatetTc(src.getTcCount());
		updateUntilTotal(src.getUntilTotal());
		updateUntilStore(src.getUntilStore());
		updateUntilRecall(src.getUntilRecall());
		updateUntilCloseDrawer(src.getUntilCloseDrawer());
		updateUntilPaid(src.getUntilPaid());
		updateUntilServe(src.getUntilServe());
		updateTotalTime(src.getTotalTime());
		updateItemsCount(src.getItemsCount());
		updateTcCountOverTotalFC(src.getTcCountOverTotalFC());
		updateTcCountOverTotalDT(src.getTcCountOverTotalDT());
		updateTcWorkOverTotalFC(src.getTcWorkOverTotalFC());
		updateTcWorkOverTotalDT(src.getTcWorkOverTotalDT());
		setTotalAmount(getTotalAmount().add(src.getTotalAmount()));
		multiPreset.update(src.getMultiPreset());
	}
	
	/*
	adds the differences between the values of 'current' and 'segment'
	Note, that 'tc', 'itemsCount' and 'totalAmount' are not modified here
	*/
	public void replaceTimes(Segment current, Segment segment) {
		// Example: if current.getUntilTotal() is 500 and segment.getUntilTotal() is 300, 200 is
		// added, turning a previously summed 300 into 500. pod, orderTakerId, tc, itemsCount and
		// totalAmount are left unchanged.
		updateUntilTotal(current.getUntilTotal() - segment.getUntilTotal());
		updateUntilStore(current.getUntilStore() - segment.getUntilStore());
		updateUntilRecall(current.getUntilRecall() - segment.getUntilRecall());
		updateUntilCloseDrawer(current.getUntilCloseDrawer() - segment.getUntilCloseDrawer());
		updateUntilPaid(current.getUntilPaid() - segment.getUntilPaid());
		updateUntilServe(current.getUntilServe() - segment.getUntilServe());
		updateTotalTime(current.getTotalTime() - segment.getTotalTime());
		updateTcCountOverTotalFC(current.getTcCountOverTotalFC() - segment.getTcCountOverTotalFC());
		updateTcCountOverTotalDT(current.getTcCountOverTotalDT() - segment.getTcCountOverTotalDT());
		updateTcWorkOverTotalFC(current.getTcWorkOverTotalFC() - segment.getTcWorkOverTotalFC());
		updateTcWorkOverTotalDT(current.getTcWorkOverTotalDT() - segment.getTcWorkOverTotalDT());
		updateMultiPreset(multiPreset, current.getMultiPreset(), segment.getMultiPreset());
	}
	
	/**
	 * Adds from minus current into target, which mirrors the scalar differences in replaceTimes.
	 * The subtraction is done on from.clone() rather than on from. If any argument is null,
	 * nothing changes.
	 */
	private void updateMultiPreset(MultiPreset target, MultiPreset from, MultiPreset current) {
		if ((target == null) || (from == null) || (current == null))
			return;
		MultiPreset update = (MultiPreset) from.clone();
		update.subtract(current);
		target.update(update);
	}
	
	/**
	 * orderTakerId goes through addNonZeroAttribute, while every other value is written
	 * unconditionally. The multi-preset attributes are added before closeTag, so they stay inside
	 * this element.
	 */
	public void toXml(XMLString xml) {
		xml.addTagDontClose(strings[9]);
		xml.addNonZeroAttribute(strings[12], orderTakerId);
		xml.addAttribute(strings[13], pod);
		xml.addAttribute(strings[4], tc);
		xml.addAttribute(strings[3], untilTotal);
		xml.addAttribute(strings[6], untilStore);
		xml.addAttribute(strings[11], untilRecall);
		xml.addAttribute(strings[15], untilCloseDrawer);
		xml.addAttribute(strings[1], untilPaid);
		xml.addAttribute(strings[2], untilServe);
		xml.addAttribute(strings[5], totalTime);
		xml.addAttribute(strings[10], itemsCount);
		xml.addAttribute(strings[14], tcCountOverTotalFC);
		xml.addAttribute(strings[0], tcCountOverTotalDT);
		xml.addAttribute(strings[16], tcWorkOverTotalFC);
		xml.addAttribute(strings[7], tcWorkOverTotalDT);
		xml.addAttribute(strings[8], totalAmount);
		multiPreset.addXml(xml);
		xml.closeTag();
	}
	
	private static char[] toChars(String string) {
		char[] result = string.toCharArray();
		if (result.length == 1) result[0] ^= 115;
		return result;
	}

	private static String decode(char[] chars) {int length = chars.length;
		for (int i = 0; i < length; i++) {
			// Builds the strings entries by XORing each character with a key that repeats every
			// five positions, then interning the result.
			chars[i] ^= (i % 5) == 0 ? 33 : ((i % 5) == 1 ? 29 : (i % 5) == 2 ? 46 : (i % 5) == 3 ? 23 : 115);
		}
		return new String(chars).intern();
	}
}
