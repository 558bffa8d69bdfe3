/*
 * Accumulates order timing totals, counts of transactions over presets, an amount and per-type
 * preset tallies for one statistic bucket. Figures arrive from Segment instances or from other
 * counters through update. They are corrected with replaceTimes when a segment's times are
 * replaced, copied with clone and written out as prefixed XML attributes by addXml. All totals
 * here change only by addition, and nothing in this class resets them.
 */
package com.selsavia.newprod.statistic;

import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.XMLString;

import java.io.Serializable;
import java.math.BigDecimal;

public class Counter implements Serializable {
	
    private static final long serialVersionUID = 8661681098296711489L;
    
    /**
     * Reassigned on every add because BigDecimal is immutable.
     */
    protected BigDecimal totalAmount = SystemHelper.ZERO;
    
	protected int tc = 0;
	
	/**
	 * Number of tc that are over presentation preset
	 */
	protected int tcOverPresentationPreset = 0;
	/**
	 * Number of tc that are over total preset
	 */
	protected int tcOverTotalPreset = 0;

	protected int tcOverTotalMFY = 0;

	protected int tcOverTotalFC = 0;

	protected int tcOverTotalDT = 0;
	/**
	 * Total number of seconds to store orders
	 */
	protected long untilStore = 0;
	/**
	 * Total number of seconds to recall orders
	 */
	protected long untilRecall = 0;
	/**
	 * Total number of seconds from beginning of order till total
	 */
	protected long untilTotal = 0;
	/**
	 * Total number of seconds from beginning of order till paid
	 */
	protected long untilPaid = 0;
	/**
	 * Total number of seconds from beginning of order till drawer close
	 */
	protected long untilCloseDrawer = 0;
	/**
	 * Total number of seconds from order till served since presentation time
	 */
	protected long untilServe = 0;
	/**
	 * Total number of seconds from beginning of order till served
	 */
	protected long totalTime = 0;

	/**
	 * Each Counter owns its own instance; clone copies it so that later updates on a copy do not
	 * change the source.
	 */
	protected MultiPreset multiPreset = new MultiPreset();
	
	protected long untilServeSinceStart = 0;
	
	/**
	 * Subclasses can pass their own new instance to clone(Counter) so the shared fields are copied
	 * into it.
	 */
	public Object clone() {
		return clone(new Counter());
	}
	
	/**
	 * Copies every field into c and returns c; totalAmount shares the same immutable BigDecimal,
	 * while multiPreset gets its own clone.
	 */
	protected Object clone(Counter c) {
		c.totalAmount = totalAmount;
		c.tc = tc;
		c.tcOverPresentationPreset = tcOverPresentationPreset;
		c.tcOverTotalPreset = tcOverTotalPreset;
		c.tcOverTotalMFY = tcOverTotalMFY;
		c.tcOverTotalFC = tcOverTotalFC;
		c.tcOverTotalDT = tcOverTotalDT;
		c.untilStore = untilStore;
		c.untilRecall = untilRecall;
		c.untilTotal = untilTotal;
		c.untilPaid = untilPaid;
		c.untilCloseDrawer = untilCloseDrawer;
		c.untilServe = untilServe;
		c.totalTime = totalTime;
		c.multiPreset = (MultiPreset) multiPreset.clone();
		c.untilServeSinceStart = untilServeSinceStart;
		return c;
	}
	
	/**
	 * Adds each of the segment's figures to the running totals, so passing the same segment twice
	 * counts it twice.
	 */
	public void update(Segment segment) {
		tc += segment.getTcCount();
		untilRecall += segment.getUntilRecall();
		untilStore += segment.getUntilStore();
		untilTotal += segment.getUntilTotal();
		untilPaid += segment.getUntilPaid();
		untilCloseDrawer += segment.getUntilCloseDrawer();
		untilServe += segment.getUntilServe();
		totalTime += segment.getTotalTime();
		tcOverPresentationPreset += segment.getTcCountOverPresentationPreset();
		tcOverTotalPreset += segment.getTcCountOverTotalPreset();
		tcOverTotalMFY += segment.getTcCountOverTotalMFY();
		tcOverTotalFC += segment.getTcCountOverTotalFC();
		tcOverTotalDT += segment.getTcCountOverTotalDT();
		totalAmount = totalAmount.add(segment.getTotalAmount());
		updateMultiPreset(segment.getMultiPreset());
		untilServeSinceStart += segment.getUntilServeSinceStart();
	}

	/**
	 * Does the same sums as update(Segment) but reads another counter's fields directly, which
	 * merges c into this counter; c's own fields are only read.
	 */
	public void update(Counter c) {
		tc += c.tc;
		untilRecall += c.untilRecall;
		untilStore += c.untilStore;
		untilTotal += c.untilTotal;
		untilPaid += c.untilPaid;
		untilCloseDrawer += c.untilCloseDrawer;
		untilServe += c.untilServe;
		totalTime += c.totalTime;
		tcOverPresentationPreset += c.tcOverPresentationPreset;
		tcOverTotalPreset += c.tcOverTotalPreset;
		tcOverTotalMFY += c.tcOverTotalMFY;
		tcOverTotalFC += c.tcOverTotalFC;
		tcOverTotalDT += c.tcOverTotalDT;
		totalAmount = totalAmount.add(c.totalAmount);
		updateMultiPreset(c.getMultiPreset());
		untilServeSinceStart += c.untilServeSinceStart;
	}

	/**
	 * Shifts totals by the difference between segment and replaceSegment: with untilServe at 100,
	 * a segment value of 40 and a replaceSegment value of 30, it becomes 110. tc, untilStore,
	 * untilRecall, untilTotal, untilPaid and totalAmount are left unchanged.
	 */
	public void replaceTimes(Segment segment, Segment replaceSegment) {
		untilCloseDrawer += segment.getUntilCloseDrawer() - replaceSegment.getUntilCloseDrawer();
		untilServe += segment.getUntilServe() - replaceSegment.getUntilServe();
		totalTime += segment.getTotalTime() - replaceSegment.getTotalTime();
		tcOverPresentationPreset += segment.getTcCountOverPresentationPreset() - replaceSegment.getTcCountOverPresentationPreset();
		updateMultiPreset(segment.getMultiPreset(), replaceSegment.getMultiPreset());
		tcOverTotalPreset += segment.getTcCountOverTotalPreset() - replaceSegment.getTcCountOverTotalPreset();
		tcOverTotalMFY += segment.getTcCountOverTotalMFY() - replaceSegment.getTcCountOverTotalMFY();
		tcOverTotalFC += segment.getTcCountOverTotalFC() - replaceSegment.getTcCountOverTotalFC();
		tcOverTotalDT += segment.getTcCountOverTotalDT() - replaceSegment.getTcCountOverTotalDT();
		untilServeSinceStart += segment.getUntilServeSinceStart() - replaceSegment.getUntilServeSinceStart();
	}

	/**
	 * Clones the first argument, subtracts the second from the clone and adds that difference to
	 * this counter's presets, leaving both arguments untouched; if either is null, nothing
	 * happens.
	 */
	private void updateMultiPreset(MultiPreset minusMultiPresets, MultiPreset addMultiPresets) {
		if (minusMultiPresets != null && addMultiPresets != null) {
			MultiPreset update = (MultiPreset) minusMultiPresets.clone();
			update.subtract(addMultiPresets);
			multiPreset.update(update);
		}
	}

	private static String[] strings = new String[] {
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")),
			decode(chars("")) };

	public MultiPreset getMultiPreset() {
		return multiPreset;
	}
	
	/**
	 * A null argument is ignored, so a source without preset data leaves the current tallies as
	 * they are.
	 */
	public void updateMultiPreset(MultiPreset multiPresets) {
		if (multiPresets != null) {
			multiPreset.update(multiPresets);
		}
	}

	/**
	 * Only the transaction count decides this; a counter holding times but with tc 0 reports that
	 * it has no info.
	 */
	public boolean hasInfo() {
		return tc > 0;
	}
	
	/**
	 * Each attribute name is the prefix followed by an entry from the static strings table, so the
	 * same XMLString can take several counters under different prefixes. The preset tallies are
	 * appended last under the same prefix.
	 */
	public void addXml(XMLString xml, String prefix) {
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[12]).toString(), tc);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[3]).toString(), tcOverPresentationPreset);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[1]).toString(), tcOverTotalPreset);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[7]).toString(), tcOverTotalMFY);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[9]).toString(), tcOverTotalFC);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[13]).toString(), tcOverTotalDT);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[2]).toString(), totalTime);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[8]).toString(), untilTotal);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[14]).toString(), untilStore);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[6]).toString(), untilRecall);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[0]).toString(), untilPaid);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[11]).toString(), untilCloseDrawer);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[4]).toString(), untilServe);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[10]).toString(), totalAmount);
		xml.addNonZeroAttribute(new StringBuffer().append(prefix).append(strings[5]).toString(), untilServe);
		multiPreset.addXml(xml, prefix);
	}
	
	/**
	 * A one-character input is XORed with 34 first; decode then applies its index-0 key.
	 */
	private static char[] chars(String strings) {
		char[] a = strings.toCharArray();
		if (a.length == 1)
			a[0] = (char) (a[0] ^ 34);
		return a;
	}
	
	/**
	 * XORs each character in place with a key chosen by its index modulo 5 (22, 33, 101, 114 or
	 * 34) and interns the result.
	 */
	private static String decode(char[] ca) {
		for (int i = 0, j = ca.length; j > i; i++) {
			ca[i] = (char) (ca[i] ^ (i % 5 != 0
					? (i % 5 != 1
							? (i % 5 != 2 ? (i % 5 != 3 ? 34 : 114) : 101) : 33)
					: 22));
		}
		return new String(ca).intern();
	}
	
}
