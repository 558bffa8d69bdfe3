/*
 * Keeps timing values as millisecond timestamps and durations, and writes them to, and reads them
 * back from, an attribute-style text form. toXML emits each nonzero numeric field, and the flag
 * only when true, between two fixed strings from the strs table. setTimesAttribute matches an
 * attribute name against the same table entries to restore the field. Held and undo periods use
 * start/end pairs: a start call stores System.currentTimeMillis, a nonzero start marks an open
 * period, and the end call turns it into a duration and resets the start to 0.
 */
package com.selsavia.arch.view;

import com.selsavia.arch.datatypes.views.IViewTimes;

import java.io.Serializable;

public class ViewTimes implements IViewTimes, Serializable {
    private long orderTime;
    private long payTime;
    private long serveTime;
    private long heldTime;
    /**
     * Held time already moved out of heldTime by markHeldTimeComputed, kept apart so heldTime can
     * count afresh.
     */
    private long heldTimeComputed;
    private long totalTime;
    private long undoTime;
    private long storeTime;
    private long closeDrawerTime;
    private long recallTime;

    private int timesInHeld = 0;
    /**
     * A value of 0 means no held period is open; startHeldTime and endHeldTime rely on this.
     */
    private long heldStartTime;
    private boolean heldTcComputed = false;
    private long undoStartTime;

    /**
     * Attribute names come from strs by index, and setTimesAttribute must use the same index for
     * each field. timesInHeld widens to the long overload, so a count of 0 is left out like any
     * other zero.
     */
    public void toXML(StringBuffer s) {
        final String prop = strs[6];
        s.append(prop);
        addAttribute(s, strs[4], orderTime);
        addAttribute(s, strs[15], payTime);
        addAttribute(s, strs[11], heldStartTime);
        addAttribute(s, strs[10], heldTime);
        addAttribute(s, strs[8], timesInHeld);
        addAttribute(s, strs[13], heldTcComputed);
        addAttribute(s, strs[5], totalTime);
        addAttribute(s, strs[2], undoStartTime);
        addAttribute(s, strs[7], undoTime);
        addAttribute(s, strs[14], storeTime);
        addAttribute(s, strs[1], closeDrawerTime);
        addAttribute(s, strs[3], recallTime);
        addAttribute(s, strs[9], serveTime);
        s.append(strs[12]);
    }

    private void addAttribute(StringBuffer s, String propName, boolean val) {
        if (val) {
            s.append(' ').append(propName).append(strs[0]).append(val).append('"');
        }
    }

    /**
     * Zero values are skipped, so reading the output back leaves those fields at their default of
     * 0.
     */
    private void addAttribute(StringBuffer s, String propName, long val) {
        if (val != 0) {
            s.append(' ').append(propName).append(strs[0]).append(val).append('"');
        }
    }

    /**
     * Parses a stored attribute value back into the matching time field.
     */
    public void setTimesAttribute(String key, String value) {
        // When View.abortLoops is false, the method returns after the first matching key. When it
        // is true, every remaining key is still compared, which only matters if two table entries
        // are equal.
        boolean b = View.abortLoops;
        if (key.equals(strs[4])) {
            // Long.parseLong throws NumberFormatException on a non-numeric value; a key that
            // matches no entry leaves every field unchanged.
            orderTime = Long.parseLong(value);
            if (!b)
                return;
        }
        if (key.equals(strs[15])) {
            payTime = Long.parseLong(value);
            if (!b)
                return;
        }
        if (key.equals(strs[9])) {
            serveTime = Long.parseLong(value);
            if (!b)
                return;
        }
        if (key.equals(strs[10])) {
            heldTime = Long.parseLong(value);
            if (!b)
                return;
        }
        if (key.equals(strs[8])) {
            timesInHeld = Integer.parseInt(value);
            if (!b)
                return;
        }
        if (key.equals(strs[13])) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text sets
            // the flag false.
            heldTcComputed = Boolean.valueOf(value);
            if (!b)
                return;
        }
        if (key.equals(strs[11])) {
            heldStartTime = Long.parseLong(value);
            if (!b)
                return;
        }
        if (key.equals(strs[7])) {
            undoTime = Long.parseLong(value);
            if (!b)
                return;
        }
        if (key.equals(strs[2])) {
            undoStartTime = Long.parseLong(value);
            if (!b)
                return;
        }
        if (key.equals(strs[5])) {
            totalTime = Long.parseLong(value);
            if (!b)
                return;
        }
        if (key.equals(strs[14])) {
            storeTime = Long.parseLong(value);
            if (!b)
                return;
        }
        if (key.equals(strs[1])) {
            closeDrawerTime = Long.parseLong(value);
            if (!b)
                return;
        }
        if (key.equals(strs[3]))
            recallTime = Long.parseLong(value);
    }

    /**
     * @return Returns the orderTime.
     */
    public long getOrderTime() {
        return orderTime;
    }

    /**
     * @return Returns the payTime.
     */
    public long getPayTime() {
        return payTime;
    }

    /**
     * @return Returns the serveTime.
     */
    public long getServeTime() {
        return serveTime;
    }

    /**
     * @param orderTime The orderTime to set.
     */
    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    /**
     * @param payTime The payTime to set.
     */
    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    /**
     * @param serveTime The serveTime to set.
     */
    public void setServeTime(long serveTime) {
        // Both open periods are closed against the current clock, not against the serveTime just
        // stored.
        this.serveTime = serveTime;

        // Terminate a UNDO operation (if it was active)
        endUndoTime();
        // Terminate a HELD operation (if it was active)
        endHeldTime();
    }

    /**
     * @return Returns the heldTime.
     */
    public long getHeldTime() {
        return heldTime;
    }

    /**
     * @return Returns the totalTime.
     */
    public long getTotalTime() {
        return totalTime;
    }

    /**
     * @return Time taken by the last undo operation
     */
    public long getUndoTime() {
        return undoTime;
    }

    /**
     * @param totalTime The totalTime to set.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getStoreTime() {
        return storeTime;
    }

    public void setStoreTime(long l) {
        storeTime = l;
    }

    public long getRecallTime() {
        return recallTime;
    }

    public long getCloseDrawerTime() {
        return closeDrawerTime;
    }

    public void setCloseDrawerTime(long l) {
        closeDrawerTime = l;
    }

    public void setRecallTime(long l) {
        recallTime = l;
    }

    public long getHeldStartTime() {
        return heldStartTime;
    }

    public void startHeldTime() {
        // In case we are already in a HELD TIME operation
        endHeldTime();

        heldStartTime = System.currentTimeMillis();
    }

    /**
     * Accumulates the new time in held time operation + 1 to the number of
     * times this order has been Held/Served
     */
    public void endHeldTime() {
        // A start of 1000 ended at 4000 adds 3000 to heldTime and increments timesInHeld. With no
        // open period, the only effect is resetting heldStartTime to 0.
        if (heldStartTime > 0) {
            heldTime += (System.currentTimeMillis() - heldStartTime);
            timesInHeld++;
        }

        heldStartTime = 0;
    }

    public long getUndoStartTime() {
        return undoStartTime;
    }

    /**
     * Start counting the time that the current undo oper took
     */
    public void startUndoTime() {
        // Terminate any OPEN UNDO previous operation (just in case)
        endUndoTime();

        // Starts a new UNDO operation
        undoStartTime = System.currentTimeMillis();
    }

    public void endUndoTime() {

        // undoTime is replaced, not summed, so it always holds only the most recently closed undo
        // period.
        if (getUndoStartTime() > 0)
            undoTime = (System.currentTimeMillis() - getUndoStartTime());

        undoStartTime = 0;

    }

    public boolean isFirstTimeInHeld() {
        // True only when exactly one held period has been closed; a count of 0, or 2 or more,
        // gives false.
        return 1 == timesInHeld;
    }

    public boolean isHeldTcComputed() {
        return heldTcComputed;
    }

    public void markHeldTcComputed() {
        heldTcComputed = true;
    }

    public void markHeldTimeComputed() {
        // With heldTime 3000 and heldTimeComputed 500, this leaves heldTimeComputed at 3500 and
        // heldTime at 0. Calling it twice in a row adds nothing the second time.
        heldTimeComputed += heldTime;
        heldTime = 0;
    }

    public long getComputedHeldTime() {
        return heldTimeComputed;
    }

    public void setUndoTime(long l) {
        undoTime = l;

    }

    public void setUndoStartTime(long l) {
        undoStartTime = l;

    }

    private static char[] toChars(String b){
        // A one-character input has its single char XORed with 'l' before being passed to decrypt.
        char[] a = b.toCharArray();
        if(a.length== 1)
            a[0] ^= 'l';
        return a;
    }

    private static String decrypt(char[] initial){
        char[] res = initial;
        int i = 0, len = res.length;
        while(i<len){
            int key;
            // The key depends on the position modulo 5. Each char is XORed in place, so the array
            // passed in is changed, and the result is interned.
            switch (i % 5){
                case 0 : key = 42;break;
                case 1 : key = 44;break;
                case 2 : key = 58;break;
                case 3 : key = 38;break;
                default : key = 108;break;
            }
            res[i] ^= key;
            ++i;
        }
        return new String(res).intern();
    }

    /**
     * Built once when the class loads. The indices used by toXML and setTimesAttribute must refer
     * to the same entries for a round trip to work.
     */
    private static String[] strs = new String[] {
        decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
        decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
        decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
        decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
        decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
        decrypt(toChars(""))
    };
}
