/*
 * Holds per-key speed-of-service statistics: elapsed-time values, transaction counters, a running
 * amount, an order start time, and a grid of labelled counts kept by the inner MultiPreset. Apart
 * from the constructor, the outer class only stores and returns values through plain getters and
 * setters, with no checks or derived fields. MultiPreset is the part with behaviour. It keeps one
 * lazily created list of Preset entries per cell, indexed by preset option and screen type. set
 * replaces an entry's count, update adds to it, and merging or subtracting another MultiPreset
 * applies every one of its entries cell by cell. addXml and toString walk the same grid to emit
 * the counts, and clone deep-copies it.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SOSTime {
    /**
     * Fixed at construction and never changed. getKey is the only way to read it.
     */
    private final String key;
    private long untilTotal = 0L;
    private long untilStore = 0L;
    private long untilRecall = 0L;
    private long untilPaid = 0L;
    private long untilCloseDrawer = 0L;
    private long untilServe = 0L;
    private long heldTime = 0L;
    private long undoTime = 0L;
    private int itemsCount = 0;
    private int carCount = 0;
    private int tcCount = 0;
    private int tcCountUnder25 = 0;
    private int tcCountOver50 = 0;
    private int tcCountOverTotalPreset = 0;
    private int tcCountOverTotalMFY = 0;
    private int tcCountOverTotalFC = 0;
    private int tcCountOverTotalDT = 0;
    private int tcCountOverPresentationPreset = 0;
    private int tcCountOverCashieringPreset = 0;
    private int tcCountOverOrderTakerPreset = 0;
    private int tcCountOverStorePreset = 0;
    private int tcCountHeld = 0;
    /**
     * Starts at BusinessObjectHelper.ZERO rather than null, so getTotalAmount returns a value even
     * before any setTotalAmount call.
     */
    private BigDecimal totalAmount;
    /**
     * Stays null until setOrderStartTime is called; the constructor does not set it.
     */
    private Date orderStartTime;
    /**
     * Created once per SOSTime and has no setter, so every caller of getMultiPreset works on this
     * same object.
     */
    private MultiPreset multiPreset;

    public SOSTime(String key) {
        this.totalAmount = BusinessObjectHelper.ZERO;
        this.multiPreset = new MultiPreset();
        this.key = key;
    }

    public int getCarCount() {
        return this.carCount;
    }

    public void setCarCount(int carCount) {
        this.carCount = carCount;
    }

    public long getHeldTime() {
        return this.heldTime;
    }

    public void setHeldTime(long heldTime) {
        this.heldTime = heldTime;
    }

    public int getItemsCount() {
        return this.itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public int getTcCount() {
        return this.tcCount;
    }

    public void setTcCount(int tcCount) {
        this.tcCount = tcCount;
    }

    public int getTcCountHeld() {
        return this.tcCountHeld;
    }

    public void setTcCountHeld(int tcCountHeld) {
        this.tcCountHeld = tcCountHeld;
    }

    public int getTcCountOver50() {
        return this.tcCountOver50;
    }

    public void setTcCountOver50(int tcCountOver50) {
        this.tcCountOver50 = tcCountOver50;
    }

    public int getTcCountOverCashieringPreset() {
        return this.tcCountOverCashieringPreset;
    }

    public void setTcCountOverCashieringPreset(int tcCountOverCashieringPreset) {
        this.tcCountOverCashieringPreset = tcCountOverCashieringPreset;
    }

    public int getTcCountOverOrderTakerPreset() {
        return this.tcCountOverOrderTakerPreset;
    }

    public void setTcCountOverOrderTakerPreset(int tcCountOverOrderTakerPreset) {
        this.tcCountOverOrderTakerPreset = tcCountOverOrderTakerPreset;
    }

    public int getTcCountOverPresentationPreset() {
        return this.tcCountOverPresentationPreset;
    }

    public void setTcCountOverPresentationPreset(int tcCountOverPresentationPreset) {
        this.tcCountOverPresentationPreset = tcCountOverPresentationPreset;
    }

    public int getTcCountOverTotalPreset() {
        return this.tcCountOverTotalPreset;
    }

    public void setTcCountOverTotalPreset(int tcCountOverTotalPreset) {
        this.tcCountOverTotalPreset = tcCountOverTotalPreset;
    }

    public int getTcCountOverTotalMFY() {
        return this.tcCountOverTotalMFY;
    }

    public void setTcCountOverTotalMFY(int tcCountOverTotalMFY) {
        this.tcCountOverTotalMFY = tcCountOverTotalMFY;
    }

    public int getTcCountOverTotalFC() {
        return this.tcCountOverTotalFC;
    }

    public void setTcCountOverTotalFC(int tcCountOverTotalFC) {
        this.tcCountOverTotalFC = tcCountOverTotalFC;
    }

    public int getTcCountOverTotalDT() {
        return this.tcCountOverTotalDT;
    }

    public void setTcCountOverTotalDT(int tcCountOverTotalDT) {
        this.tcCountOverTotalDT = tcCountOverTotalDT;
    }

    public int getTcCountUnder25() {
        return this.tcCountUnder25;
    }

    public void setTcCountUnder25(int tcCountUnder25) {
        this.tcCountUnder25 = tcCountUnder25;
    }

    public BigDecimal getTotalAmount() {
        return this.totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getUndoTime() {
        return this.undoTime;
    }

    public void setUndoTime(long undoTime) {
        this.undoTime = undoTime;
    }

    public long getUntilCloseDrawer() {
        return this.untilCloseDrawer;
    }

    public void setUntilCloseDrawer(long untilCloseDrawer) {
        this.untilCloseDrawer = untilCloseDrawer;
    }

    public long getUntilPaid() {
        return this.untilPaid;
    }

    public void setUntilPaid(long untilPaid) {
        this.untilPaid = untilPaid;
    }

    public long getUntilRecall() {
        return this.untilRecall;
    }

    public void setUntilRecall(long untilRecall) {
        this.untilRecall = untilRecall;
    }

    public long getUntilServe() {
        return this.untilServe;
    }

    public void setUntilServe(long untilServe) {
        this.untilServe = untilServe;
    }

    public long getUntilStore() {
        return this.untilStore;
    }

    public void setUntilStore(long untilStore) {
        this.untilStore = untilStore;
    }

    public long getUntilTotal() {
        return this.untilTotal;
    }

    public void setUntilTotal(long untilTotal) {
        this.untilTotal = untilTotal;
    }

    public String getKey() {
        return this.key;
    }

    public Date getOrderStartTime() {
        return this.orderStartTime;
    }

    public void setOrderStartTime(Date orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public int getTcCountOverStorePreset() {
        return this.tcCountOverStorePreset;
    }

    public void setTcCountOverStorePreset(int tcCountOverStorePreset) {
        this.tcCountOverStorePreset = tcCountOverStorePreset;
    }

    /**
     * Returns the live instance, not a copy, so set, update and subtract calls on the result
     * change this SOSTime's counts directly.
     */
    public MultiPreset getMultiPreset() {
        return this.multiPreset;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing SOSTime; clone uses
     * SOSTime.this.new so the copy keeps that binding.
     */
    public class MultiPreset implements Serializable {
        /**
         * The first index is the preset option and the second is the screen type, sized from
         * PosSpeedOfService.MULTI_PRESET and MULTI_TYPES. Indices outside those lengths throw
         * ArrayIndexOutOfBoundsException. Every cell starts null and only gets a list on its first
         * set or update.
         */
        private List[][] multi = new List[PosSpeedOfService.MULTI_PRESET.length][PosSpeedOfService.MULTI_TYPES.length];
        private static final long serialVersionUID = 2437126543936494307L;
        /**
         * addXml builds attribute names from these entries. Index 0 is the prefix when no wip is
         * given, index 2 follows the wip text when one is given, and index 1 goes between the
         * preset name and the entry label.
         */
        private static String[] labels = new String[]{
                MultiPreset.decode(MultiPreset.prepare("")), MultiPreset.decode(MultiPreset.prepare("")), MultiPreset.decode(MultiPreset.prepare(""))};

        /**
         * Overwrites the count for the label, or adds the label if it is absent.
         */
        public void set(int presetOption, int screen, String label, long time, int tc) {
            this.set(presetOption, screen, label, time, tc, false);
        }

        /**
         * Adds tc to the label's existing count. A negative tc lowers it, and a missing label is
         * created with tc as its count.
         */
        public void update(int presetOption, int screen, String label, long time, int tc) {
            this.set(presetOption, screen, label, time, tc, true);
        }

        public void update(MultiPreset multi) {
            this.update(multi, 1);
        }

        /**
         * Example: if this holds label "A" with tc 5 and the other holds "A" with tc 2, the result
         * is 3. If the other also holds "B" with tc 4 and this does not, "B" is added here with tc
         * -4.
         */
        public void subtract(MultiPreset multi) {
            this.update(multi, -1);
        }

        /**
         * Delta is either 1 or -1, so each entry's count is added or negated before being applied.
         * The other object's time value replaces the time stored here for each matching label.
         */
        private void update(MultiPreset multi, int delta) {
            for (int i = 0; i < PosSpeedOfService.MULTI_PRESET.length; ++i) {
                for (int j = 0; j < PosSpeedOfService.MULTI_TYPES.length; ++j) {
                    List presets = multi.get(i, j);
                    if (presets == null) continue;
                    for (Preset preset : (List<Preset>) presets) {
                        this.update(i, j, preset.getLabel(), preset.getTime(), preset.getTc() * delta);
                    }
                }
            }
        }

        /**
         * Finds the entry by an equals match on its label with a linear scan. Because a new Preset
         * is only appended when no match is found, each label appears at most once per cell as
         * long as changes go through this method.
         */
        private void set(int presetOption, int screen, String label, long time, int tc, boolean update) {
            if (this.multi[presetOption][screen] != null) {
                List<Preset> presets = this.multi[presetOption][screen];
                boolean done = false;
                for (Preset preset : presets) {
                    if (!preset.getLabel().equals(label)) continue;
                    // Example: with a stored tc of 4 and an incoming tc of 3, update mode gives 7
                    // and set mode gives 3. The time is always replaced by the incoming value; the
                    // comparison only skips a redundant setter call.
                    preset.setTc(update ? preset.getTc() + tc : tc);
                    if (preset.getTime() != time) {
                        preset.setTime(time);
                    }
                    done = true;
                    break;
                }
                if (done) {
                    return;
                }
                // New labels go to the end of the list, so addXml, toString and clone see entries
                // in first-insertion order.
                Preset preset = new Preset(label, time, tc);
                this.multi[presetOption][screen].add(preset);
                return;
            }
            // First write to an empty cell: the list is created here with the single new entry.
            this.multi[presetOption][screen] = new ArrayList();
            Preset preset = new Preset(label, time, tc);
            this.multi[presetOption][screen].add(preset);
        }

        /**
         * Returns 0 both when the label is absent and when its count is 0, so callers cannot tell
         * those cases apart through this method.
         */
        public int get(int presetOption, int screen, String label) {
            List pairs = this.get(presetOption, screen);
            if (pairs != null) {
                for (Preset pair : (List<Preset>) pairs) {
                    if (!pair.getLabel().equals(label)) continue;
                    return pair.getTc();
                }
            }
            return 0;
        }

        /**
         * Returns the cell's live list, or null if nothing was ever stored there; changes to the
         * returned list change this object.
         */
        public List get(int presetOption, int screen) {
            if (this.multi[presetOption][screen] != null) {
                return this.multi[presetOption][screen];
            }
            return null;
        }

        public void addXml(XMLString xml) {
            this.addXml(xml, null);
        }

        /**
         * Loops over preset options in the outer loop and screen types in the inner loop, adding
         * one attribute per entry with its tc as the value. The attribute name is the prefix (wip
         * plus labels[2], or labels[0]), then MULTI_TYPES[j], MULTI_PRESET[i], labels[1] and the
         * entry label.
         */
        public void addXml(XMLString xml, String wip) {
            for (int i = 0; i < PosSpeedOfService.MULTI_PRESET.length; ++i) {
                for (int j = 0; j < PosSpeedOfService.MULTI_TYPES.length; ++j) {
                    List multis = this.get(i, j);
                    if (multis == null) continue;
                    for (Preset p : (List<Preset>) multis) {
                        xml.addNonZeroAttribute(new StringBuffer(wip != null ? wip + labels[2] : labels[0]).append(PosSpeedOfService.MULTI_TYPES[j]).append(PosSpeedOfService.MULTI_PRESET[i]).append(labels[1]).append(p.getLabel()).toString(), p.getTc());
                    }
                }
            }
        }

        /**
         * Writes one line per non-empty cell: the type name and preset name, a space, then each
         * entry's text.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < PosSpeedOfService.MULTI_PRESET.length; ++i) {
                for (int j = 0; j < PosSpeedOfService.MULTI_TYPES.length; ++j) {
                    List multis = this.get(i, j);
                    if (multis == null) continue;
                    sb.append(PosSpeedOfService.MULTI_TYPES[j]).append(PosSpeedOfService.MULTI_PRESET[i]).append(" ");
                    Iterator p = multis.iterator();
                    while (p.hasNext()) {
                        sb.append(((Preset) p.next()).toString());
                        if (!p.hasNext()) continue;
                        sb.append("");
                    }
                    sb.append("\n");
                }
            }
            return sb.toString();
        }

        /**
         * Deep copy: every Preset is re-created, so later updates on the copy leave this object
         * unchanged. Empty cells stay null in the copy.
         */
        public Object clone() {
            MultiPreset copy = SOSTime.this.new MultiPreset();
            for (int i = 0; i < PosSpeedOfService.MULTI_PRESET.length; ++i) {
                for (int j = 0; j < PosSpeedOfService.MULTI_TYPES.length; ++j) {
                    List multis = this.get(i, j);
                    if (multis == null) continue;
                    copy.multi[i][j] = new ArrayList();
                    for (Preset p : (List<Preset>) multis) {
                        copy.multi[i][j].add(p.clone());
                    }
                }
            }
            return copy;
        }

        // Decodes the encoded string constants used above.
        private static char[] prepare(String s) {
            char[] temp = s.toCharArray();
            if (temp.length == 1) {
                temp[0] = (char) (temp[0] ^ '\u001c');
            }
            return temp;
        }

        /**
         * Changes the passed array in place, XORing each character with one of five constants
         * picked by its index modulo 5, and returns the interned result.
         */
        private static String decode(char[] s) {
            int size = s.length;
            char[] r = s;
            int i = 0;
            while (size > i) {
                char c = r[i];
                int n = 0;
                if (i % 5 == 0) {
                    n = 112;
                }
                if (i % 5 == 1) {
                    n = 110;
                }
                if (i % 5 == 2) {
                    n = 101;
                }
                if (i % 5 == 3) {
                    n = 92;
                }
                if (i % 5 == 4) {
                    n = 28;
                }
                r[i] = (char) (c ^ n);
                ++i;
            }
            return new String(r).intern();
        }

        /**
         * A mutable label, time and count triple. The label is the lookup key within a MultiPreset
         * cell.
         */
        public class Preset implements Serializable {
            private static final long serialVersionUID = 389061696873404819L;
            private String label;
            private long time;
            private int tc;

            public Preset(String label, long time, int tc) {
                this.label = label;
                this.time = time;
                this.tc = tc;
            }

            public String getLabel() {
                return this.label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public long getTime() {
                return this.time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getTc() {
                return this.tc;
            }

            public void setTc(int tc) {
                this.tc = tc;
            }

            public String toString() {
                return new StringBuffer().append(this.label).append("").append(this.time).append("").append(this.tc).toString();
            }

            /**
             * Copies the three fields into a new Preset. The label String is shared, which is
             * harmless because Strings are immutable.
             */
            public Object clone() {
                return new Preset(this.label, this.time, this.tc);
            }
        }

    }

}
