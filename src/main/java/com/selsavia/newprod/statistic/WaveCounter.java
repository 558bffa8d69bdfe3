/*
 * Accumulates wave statistics on top of Counter. update(Segment) adds a segment's held and undo
 * times, item count and threshold counts to running totals. update(Counter) merges another
 * WaveCounter's totals the same way. replaceTimes swaps one segment's time-related share for
 * another's by adding differences, and clone copies every extra field onto a fresh instance after
 * the superclass helper has handled its own part. addXml writes the superclass totals and then
 * this class's totals as attributes, each named by index from a static table of 32 names built
 * once at class load, and ends by passing the same XMLString and sequence to multiPreset.
 */
package com.selsavia.newprod.statistic;

import com.selsavia.arch.util.xml.XMLString;

/**
 *  Class for statistic records.
 */
public class WaveCounter extends Counter {
    
    /** Held time. */
    private long heldTime = 0;
    /**
     * Running sum of segment undo times, kept as a long like heldTime, while every count below is
     * an int and wraps silently on overflow.
     */
    private long undoTime = 0;

    private int itemsCount     = 0;

    /**
     * Bucket counts summed as reported by Segment; this class never classifies a transaction
     * itself, it only adds the numbers each segment supplies.
     */
    private int tcUnder25     = 0;
    private int tcOver50      = 0;
    private int tcOverCashieringPreset      = 0;
    private int tcOverOrderTakerPreset      = 0;
    private int tcOverStorePreset      = 0;
    private int tcOverLinePreset      = 0;
    private int tcOverHoldPreset      = 0;
    private int tcOverCashPresentationPreset      = 0;

    /** Number of held transactions. */
    private int tcHeld = 0;

    /** number of transactions with working time under 25 */
    private int tcWorkUnder25    = 0;

    /** number of transactions with working time over 50 */
    private int tcWorkOver50     = 0;

    /** number of transactions with working time total over */
    private int tcWorkOverTotal  = 0;
    /**
     * Per-area splits kept alongside tcWorkOverTotal and summed separately; nothing here checks
     * that they add up to it.
     */
    private int tcWorkOverTotalMFY  = 0;
    private int tcWorkOverTotalFC  = 0;
    private int tcWorkOverTotalDT  = 0;

    /** Serialization version identifier. */
    private static final long serialVersionUID = -6619812502004187938L;

    /**
     * Only a one-char value is changed, its single char XORed with 48; any other length comes back
     * as the fresh copy from toCharArray, so decode can overwrite it without touching the String.
     */
    private static char[] toObfuscatedChars(final String value) {
        final char[] _x = value.toCharArray();
        if(_x.length == 1)
            _x[0] ^= 48;
        return _x;
    }

    /**
     * XORs each char with a position-dependent key and builds a String; it is called only while
     * the static attributeNames table is being initialised, once per entry.
     */
    private static String decode(final char[] chars) {
        final
        int  _l = chars.length;
        char[] _c = chars;
        for(int _i=0;_l>_i;_i++) {
            // The key cycles with period 5: index 0 uses 57, 1 uses 19, 2 uses 85, 3 uses 60, 4
            // falls through to 48, and index 5 starts again at 57.
            final int _k = _i%5;
            int _km = 48;
            if(_k == 0) _km = 57;
            else
            if(_k == 1) _km = 19;
            else
            if(_k == 2) _km = 85;
            else
            if(_k == 3) _km = 60;
            // The array passed in is overwritten in place rather than copied.
            _c[_i] = (char) (_c[_i] ^ _km);
        }
        // intern returns the pooled instance, so equal names share one String object.
        return new String(_c).intern();
    }

    /** Obfuscated XML attribute names. */
    private static String[] attributeNames = {
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
        decode(toObfuscatedChars("")),
    };

    /**
     *  Updates the counter with the given segment.
     */
    public void update(Segment segment) {
        // Base totals are summed first so that base and wave totals always advance together for
        // the same segment.
        super.update(segment);
        this.heldTime += segment.getHeldTime();
        this.itemsCount += segment.getItemsCount();
        this.tcHeld += segment.getTcCountHeld();
        this.tcOver50 += segment.getTcCountOver50();
        this.tcUnder25 += segment.getTcCountUnder25();
        // Field names and getter names differ here (tcOverXPreset against getTcCountOverXPreset);
        // keep each pair matched, and mirror any new field in update(Counter), clone and addXml.
        tcOverCashieringPreset += segment.getTcCountOverCashieringPreset();
        tcOverHoldPreset += segment.getTcCountOverHoldPreset();
        tcOverCashPresentationPreset += segment.getTcCountOverCashPresentationPreset();
        tcOverLinePreset += segment.getTcCountOverLinePreset();
        tcOverOrderTakerPreset += segment.getTcCountOverOrderTakerPreset();
        tcOverStorePreset += segment.getTcCountOverStorePreset();
        undoTime += segment.getUndoTime();
        tcWorkUnder25 += segment.getTcWorkUnder25();
        tcWorkOver50 += segment.getTcWorkOver50();
        tcWorkOverTotal += segment.getTcWorkOverTotal();
        tcWorkOverTotalMFY += segment.getTcWorkOverTotalMFY();
        tcWorkOverTotalFC += segment.getTcWorkOverTotalFC();
        tcWorkOverTotalDT += segment.getTcWorkOverTotalDT();
    }

    /**
     *  Replaces the time details of the old segment with those of the new segment.
     */
    public void replaceTimes(Segment newSegment, Segment oldSegment) {
        // Each field moves by new minus old, giving the total it would have if newSegment had been
        // added instead of oldSegment: heldTime 100 with old 30 and new 45 becomes 100 + (45 - 30)
        // = 115. itemsCount and the six tcOverXPreset counters are not adjusted here, so they keep
        // the old segment's contribution.
        super.replaceTimes(newSegment, oldSegment);
        undoTime += (newSegment.getUndoTime() - oldSegment.getUndoTime());

        heldTime += (newSegment.getHeldTime() - oldSegment.getHeldTime());
        tcHeld += (newSegment.getTcCountHeld() - oldSegment.getTcCountHeld());
        tcOver50 += (newSegment.getTcCountOver50() - oldSegment.getTcCountOver50());
        tcUnder25 += (newSegment.getTcCountUnder25() - oldSegment.getTcCountUnder25());
        tcWorkOverTotal += (newSegment.getTcWorkOverTotal() - oldSegment.getTcWorkOverTotal());
        tcWorkOverTotalMFY += (newSegment.getTcWorkOverTotalMFY() - oldSegment.getTcWorkOverTotalMFY());
        tcWorkOverTotalFC += (newSegment.getTcWorkOverTotalFC() - oldSegment.getTcWorkOverTotalFC());
        tcWorkOverTotalDT += (newSegment.getTcWorkOverTotalDT() - oldSegment.getTcWorkOverTotalDT());
        tcWorkOver50 += (newSegment.getTcWorkOver50() - oldSegment.getTcWorkOver50());
        tcWorkUnder25 += (newSegment.getTcWorkUnder25() - oldSegment.getTcWorkUnder25());
    }
    
    /**
     *  Returns a clone of this counter.
     */
    public Object clone() {
        // The superclass clone helper fills in the base part of the new instance, and the cast
        // succeeds only if it returns a WaveCounter; every wave field is a primitive copied by
        // value, so the copy shares none of them with this counter.
        WaveCounter result = (WaveCounter) clone(new WaveCounter()); // super clone
        result.heldTime = this.heldTime;
        result.undoTime = this.undoTime;
        result.itemsCount = this.itemsCount;
        result.tcUnder25 = this.tcUnder25;
        result.tcOver50 = this.tcOver50;
        result.tcOverCashieringPreset = this.tcOverCashieringPreset;
        result.tcOverOrderTakerPreset = this.tcOverOrderTakerPreset;
        result.tcOverStorePreset = this.tcOverStorePreset;
        result.tcOverLinePreset = this.tcOverLinePreset;
        result.tcOverHoldPreset = this.tcOverHoldPreset;
        result.tcOverCashPresentationPreset = this.tcOverCashPresentationPreset;
        
        result.tcHeld = this.tcHeld;
        result.tcWorkUnder25 = this.tcWorkUnder25;
        result.tcWorkOver50 = this.tcWorkOver50;
        result.tcWorkOverTotal = this.tcWorkOverTotal;
        result.tcWorkOverTotalMFY = this.tcWorkOverTotalMFY;
        result.tcWorkOverTotalFC = this.tcWorkOverTotalFC;
        result.tcWorkOverTotalDT = this.tcWorkOverTotalDT;
        return result;
    }
    
    /**
     *  Updates the counter with the given counter.
     */
    public void update(Counter counter) {
        super.update(counter);
        // The cast throws ClassCastException for a counter that is not a WaveCounter, and by then
        // super.update has already merged the base totals.
        WaveCounter newCounter = (WaveCounter) counter;
        this.heldTime += newCounter.heldTime;
        this.itemsCount += newCounter.itemsCount;
        this.tcHeld += newCounter.tcHeld;
        this.tcOver50 += newCounter.tcOver50;
        this.tcUnder25 += newCounter.tcUnder25;
        tcOverCashieringPreset += newCounter.tcOverCashieringPreset;
        tcOverHoldPreset += newCounter.tcOverHoldPreset;
        tcOverCashPresentationPreset += newCounter.tcOverCashPresentationPreset;
        tcOverLinePreset += newCounter.tcOverLinePreset;
        tcOverOrderTakerPreset += newCounter.tcOverOrderTakerPreset;
        tcOverStorePreset += newCounter.tcOverStorePreset;
        undoTime += newCounter.undoTime;
        tcWorkUnder25 += newCounter.tcWorkUnder25;
        tcWorkOver50 += newCounter.tcWorkOver50;
        tcWorkOverTotal += newCounter.tcWorkOverTotal;
        tcWorkOverTotalMFY += newCounter.tcWorkOverTotalMFY;
        tcWorkOverTotalFC += newCounter.tcWorkOverTotalFC;
        tcWorkOverTotalDT += newCounter.tcWorkOverTotalDT;
    }
    
    /**
     *  Adds XML attributes representing the counter.
     */
    public void addXml(XMLString xml, String sequence) {
        // Each of the 32 attributeNames entries is used exactly once, but the order of these
        // calls, not the index, decides the attribute order: base-class totals first, wave totals
        // after.
        xml.addNonZeroAttribute(attributeNames[3], this.tc);
        xml.addNonZeroAttribute(attributeNames[10], this.tcOverPresentationPreset);
        xml.addNonZeroAttribute(attributeNames[1], this.tcOverTotalPreset);
        xml.addNonZeroAttribute(attributeNames[2], this.tcOverTotalMFY);
        xml.addNonZeroAttribute(attributeNames[12], this.tcOverTotalFC);
        xml.addNonZeroAttribute(attributeNames[27], this.tcOverTotalDT);
        xml.addNonZeroAttribute(attributeNames[30], this.totalTime);
        xml.addNonZeroAttribute(attributeNames[20], this.untilTotal);
        xml.addNonZeroAttribute(attributeNames[6], this.untilStore);
        xml.addNonZeroAttribute(attributeNames[8], this.untilRecall);
        xml.addNonZeroAttribute(attributeNames[11], this.untilPaid);
        xml.addNonZeroAttribute(attributeNames[19], this.untilCloseDrawer);
        xml.addNonZeroAttribute(attributeNames[14], this.untilServe);
        xml.addNonZeroAttribute(attributeNames[22], this.totalAmount);

        // From here on the values are the fields this class accumulates itself.
        xml.addNonZeroAttribute(attributeNames[5], this.itemsCount);
        xml.addNonZeroAttribute(attributeNames[28], this.tcOverOrderTakerPreset);
        xml.addNonZeroAttribute(attributeNames[31], this.tcOverLinePreset);
        xml.addNonZeroAttribute(attributeNames[25], this.tcOverCashieringPreset);

        xml.addNonZeroAttribute(attributeNames[24], this.tcWorkOverTotal);
        xml.addNonZeroAttribute(attributeNames[9], this.tcWorkOverTotalMFY);
        xml.addNonZeroAttribute(attributeNames[21], this.tcWorkOverTotalFC);
        xml.addNonZeroAttribute(attributeNames[4], this.tcWorkOverTotalDT);
        xml.addNonZeroAttribute(attributeNames[7], this.tcOverStorePreset);
        xml.addNonZeroAttribute(attributeNames[0], this.heldTime);
        xml.addNonZeroAttribute(attributeNames[29], this.undoTime);
        xml.addNonZeroAttribute(attributeNames[17], this.tcHeld);
        xml.addNonZeroAttribute(attributeNames[15], this.tcUnder25);
        xml.addNonZeroAttribute(attributeNames[26], this.tcOver50);
        xml.addNonZeroAttribute(attributeNames[16], this.tcWorkUnder25);
        xml.addNonZeroAttribute(attributeNames[13], this.tcWorkOver50);
        xml.addNonZeroAttribute(attributeNames[18], this.tcOverHoldPreset);
        xml.addNonZeroAttribute(attributeNames[23], this.tcOverCashPresentationPreset);

        // The nested preset statistics are written last into the same XMLString, and sequence is
        // consumed only by this call.
        multiPreset.addXml(xml, sequence);
    }

}
