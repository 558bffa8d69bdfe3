/*
 * Tracks one operator's cash session: grand totals, coupon range, initial floats, per-tender
 * drawer contents, transaction counts and void totals. Every money movement (floats, skims, other
 * receipts and payments, and the tenders of each order summary) goes through updateDrawer, which
 * keeps drawerContents as [local, foreign] pairs keyed by tender id and forwards the same signed
 * change to a CashOperatorStructure that also records the detailed entries. A new session starts
 * from the previous session's drawer before that session's structure is invalidated. toXML writes
 * the session attributes and then delegates the detail to CashOperatorStructure.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.datatypes.ICashOperatorSession;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.ordersummary.ISummarizedTender;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class CashOperatorSession implements ICashOperatorSession {

    private static final Log LOG;
    /**
     * Receives a copy of every drawer change and detailed entry; it supplies the skim counter,
     * other payment totals, audit amounts and the XML detail.
     */
    private final CashOperatorStructure structure = new CashOperatorStructure();
    private final CrewMember operator;
    /**
     * Tender id to {local, foreign}; a TreeMap orders keys as strings, so "10" sorts before "2".
     */
    private final Map initialFloats = new TreeMap();
    /**
     * Same shape as initialFloats, but the arrays are changed in place by updateDrawer and handed
     * out live by getDrawerContentsByTender.
     */
    private final Map drawerContents = new TreeMap();
    private BigDecimal initialGT;
    private BigDecimal finalGT;
    private long initialCoupon;
    private long finalCoupon;
    private int unauthorizedOpenings;
    private int totalTCs;
    /**
     * Count and after-discount total of summaries with sale status 2048; the amount also absorbs
     * the fiscal printer difference.
     */
    private int voidInprogressTC = 0;
    private BigDecimal voidInprogressAmount = SystemHelper.ZERO;
    /**
     * Count and after-discount total of summaries with sale status 4096.
     */
    private int voidLastTC = 0;
    private BigDecimal voidLastAmount = SystemHelper.ZERO;

    /**
     * Each tender the previous drawer holds is added as an incoming movement, so both this map and
     * this structure start from the previous closing amounts; a null previous starts an empty
     * drawer.
     */
    public CashOperatorSession(CrewMember operator, BigDecimal initialGT, CashOperatorSession previous) {
        this.initialGT = initialGT;
        this.operator = operator;
        if (previous != null) {
            Iterator iterator = previous.drawerContents.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry entry = (Entry)iterator.next();
                String tenderId = (String)entry.getKey();
                BigDecimal[] amounts = (BigDecimal[])entry.getValue();
                this.updateDrawer(tenderId, amounts[0], amounts[1], true);
                if (ProductMix.stopLoop != 0) {
                    break;
                }
            }

            // Runs only after every tender has been read from previous.drawerContents, which this
            // call does not touch.
            previous.structure.invalidateDrawerAmount();
        }

    }

    /**
     * Sets both values directly, bypassing the ordering checks in setInitialGT and
     * setInitialCoupon.
     */
    public void logout(BigDecimal finalGT, long finalCoupon) {
        this.finalGT = finalGT;
        this.finalCoupon = finalCoupon;
    }

    public void addUnauthorizedCashDrawerOpening() {
        ++this.unauthorizedOpenings;
    }

    public CrewMember getOperator() {
        return this.operator;
    }

    /**
     * Keeps final at least equal to initial: with final 100 and a new initial of 150, final is
     * raised to 150; an unset final simply takes the initial value.
     */
    void setInitialGT(BigDecimal initialGT) {
        this.initialGT = initialGT;
        if (this.finalGT == null || this.finalGT.compareTo(initialGT) < 0) {
            this.finalGT = initialGT;
        }

    }

    void setFinalGT(BigDecimal finalGT) {
        this.finalGT = finalGT;
    }

    /**
     * Only ever raises the coupon: initial 10, final 12 and coupon 11 give initial 11 with final
     * still 12; coupon 15 moves both to 15; coupon 5 changes nothing.
     */
    void setInitialCoupon(long coupon) {
        if (this.initialCoupon < coupon) {
            this.initialCoupon = coupon;
            if (this.finalCoupon < coupon) {
                this.finalCoupon = coupon;
            }
        }

    }

    /**
     * An initial coupon of 0 counts as unset and takes the same value, so a session whose first
     * known coupon arrives here starts and ends on it.
     */
    void setFinalCoupon(long coupon) {
        if (this.initialCoupon == 0L) {
            this.initialCoupon = coupon;
        }

        this.finalCoupon = coupon;
    }

    /**
     * The wrapper blocks map changes only; the arrays inside are the stored ones.
     */
    public Map getInitialFloats() {
        return Collections.unmodifiableMap(this.initialFloats);
    }

    /**
     * A second float for the same tender id throws an Error, not an Exception; otherwise the float
     * enters the float map, the drawer as incoming money and the structure, stamped with the
     * operator's login time.
     */
    public void addInitialFloat(String tenderId, BigDecimal localAmount, BigDecimal foreignAmount) {
        if (this.initialFloats.containsKey(tenderId)) {
            throw new Error(strings[4] + tenderId + "");
        } else {
            this.initialFloats.put(tenderId, new BigDecimal[]{localAmount, foreignAmount});
            this.updateDrawer(tenderId, localAmount, foreignAmount, true);
            // The tender id must parse as an int; a non-numeric id throws here after the drawer
            // was already updated.
            this.structure.addInitialFloat(Integer.parseInt(tenderId), localAmount, foreignAmount, this.operator.getLoginTime());
        }
    }

    public Date getLoginTime() {
        return this.operator.getLoginTime();
    }

    public Date getLogoutTime() {
        return this.operator.getLogoutTime();
    }

    public BigDecimal getInitialGT() {
        return this.initialGT;
    }

    public BigDecimal getFinalGT() {
        // An unset final total is replaced by zero and stored, so later calls to setInitialGT see
        // it as set.
        if (this.finalGT == null) {
            this.finalGT = BusinessObjectHelper.ZERO;
        }

        return this.finalGT;
    }

    public long getInitialCoupon() {
        return this.initialCoupon;
    }

    public long getFinalCoupon() {
        return this.finalCoupon;
    }

    public long getTotalTCs() {
        return (long)this.totalTCs;
    }

    public int getUnauthorizedCashDrawerOpenings() {
        return this.unauthorizedOpenings;
    }

    public int getVoidForInprogressSaleTC() {
        return this.voidInprogressTC;
    }

    public BigDecimal getVoidForInprogressLocalAmount() {
        return this.voidInprogressAmount;
    }

    public int getVoidForLastSaleTC() {
        return this.voidLastTC;
    }

    public BigDecimal getVoidForLastLocalAmount() {
        return this.voidLastAmount;
    }

    /**
     * Adds discounts minus taxes to the in-progress void amount; discounts 5.00 and taxes 1.20 add
     * 3.80, and a larger tax lowers the amount. The four values are logged between two identical
     * lines.
     */
    public void updateTotalValuesFromFiscalPrinter(BigDecimal fiscalPrinterTotalDiscounts, BigDecimal fiscalPrinterTotalTaxes) {
        BigDecimal difference = fiscalPrinterTotalDiscounts.subtract(fiscalPrinterTotalTaxes);
        LOG.info(strings[3]);
        LOG.info(strings[1] + fiscalPrinterTotalDiscounts);
        LOG.info(strings[0] + fiscalPrinterTotalTaxes);
        LOG.info(strings[2] + difference);
        LOG.info(strings[3]);
        this.voidInprogressAmount = this.voidInprogressAmount.add(difference);
    }

    public BigDecimal getDrawerForeignAmount(String tenderId) {
        // A null tender id means the sum over all tenders.
        if (tenderId == null) {
            return this.getDrawerTotalForeignAmount();
        } else {
            BigDecimal[] amounts = this.getDrawerContentsByTender(tenderId);
            // For a known tender this writes zero into the stored array itself; for an unknown one
            // the fresh zero pair is discarded.
            if (amounts[1] == null) {
                amounts[1] = SystemHelper.ZERO;
            }

            return amounts[1];
        }
    }

    /**
     * Returns the live stored array, so a caller writing into it changes the drawer; an unknown
     * tender gets a new zero pair that is not stored.
     */
    public BigDecimal[] getDrawerContentsByTender(String tenderId) {
        BigDecimal[] amounts = (BigDecimal[])this.drawerContents.get(tenderId);
        if (amounts == null) {
            amounts = new BigDecimal[]{SystemHelper.ZERO, SystemHelper.ZERO};
        }

        return amounts;
    }

    public BigDecimal getDrawerLocalAmount(String tenderId) {
        if (tenderId == null) {
            return this.getDrawerTotalLocalAmount();
        } else {
            BigDecimal[] amounts = this.getDrawerContentsByTender(tenderId);
            if (amounts[0] == null) {
                amounts[0] = SystemHelper.ZERO;
            }

            return amounts[0];
        }
    }

    /**
     * Sums the local amounts of every tender; an empty drawer gives zero. Skims and payments are
     * stored negated, so they reduce the total.
     */
    public BigDecimal getDrawerTotalLocalAmount() {
        BigDecimal total = SystemHelper.ZERO;
        Iterator iterator = this.drawerContents.values().iterator();

        while(iterator.hasNext()) {
            BigDecimal[] amounts = (BigDecimal[])iterator.next();
            total = total.add(amounts[0]);
            if (ProductMix.stopLoop != 0) {
                break;
            }
        }

        return total;
    }

    /**
     * Same as the local total but over the foreign amount of each pair.
     */
    public BigDecimal getDrawerTotalForeignAmount() {
        BigDecimal total = SystemHelper.ZERO;
        Iterator iterator = this.drawerContents.values().iterator();

        while(iterator.hasNext()) {
            BigDecimal[] amounts = (BigDecimal[])iterator.next();
            total = total.add(amounts[1]);
            if (ProductMix.stopLoop != 0) {
                break;
            }
        }

        return total;
    }

    /**
     * Skims leave the drawer, so the amounts are subtracted before the structure records them with
     * the given date.
     */
    public void addSkim(String tenderId, BigDecimal localAmount, BigDecimal foreignAmount, Date date) {
        this.updateDrawer(tenderId, localAmount, foreignAmount, false);
        this.structure.addSkim(Integer.parseInt(tenderId), localAmount, foreignAmount, date);
    }

    /**
     * Other receipts add to the drawer; the reason is kept by the structure, not by this class.
     */
    public void addOtherReceipt(String reason, String tenderId, BigDecimal localAmount, BigDecimal foreignAmount, Date date) {
        this.updateDrawer(tenderId, localAmount, foreignAmount, true);
        this.structure.addOtherReceipt(reason, Integer.parseInt(tenderId), localAmount, foreignAmount, date);
    }

    /**
     * Other payments subtract from the drawer; their totals per reason are later read back through
     * getOtherPaymentLocalAmount.
     */
    public void addOtherPayment(String reason, String tenderId, BigDecimal localAmount, BigDecimal foreignAmount, Date date) {
        this.updateDrawer(tenderId, localAmount, foreignAmount, false);
        this.structure.addOtherPayment(reason, Integer.parseInt(tenderId), localAmount, foreignAmount, date);
    }

    /**
     * Returns whatever the structure's counter yields after incrementing; this class keeps no skim
     * count of its own.
     */
    public int addSkimOperation() {
        return this.structure.incrementSkim();
    }

    // Adds the amounts to the tender's drawer contents, or subtracts them when not incoming.
    private void updateDrawer(String tenderId, BigDecimal localAmount, BigDecimal foreignAmount, boolean incoming) {
        BigDecimal[] amounts;
        // Negating first means both the map and the structure receive signed amounts, so later
        // code only ever adds.
        if (!incoming) {
            localAmount = localAmount.negate();
            foreignAmount = foreignAmount.negate();
        }

        amounts = (BigDecimal[])this.drawerContents.get(tenderId);
        // The first movement for a tender stores the signed amounts as they are: a skim of 20 on a
        // new tender gives a local amount of -20.
        if (amounts == null) {
            this.drawerContents.put(tenderId, new BigDecimal[]{localAmount, foreignAmount});
            if (ProductMix.stopLoop != 0) {
                amounts[0] = amounts[0].add(localAmount);
                amounts[1] = amounts[1].add(foreignAmount);
                this.drawerContents.put(tenderId, amounts);
            }
        } else {
            amounts[0] = amounts[0].add(localAmount);
            amounts[1] = amounts[1].add(foreignAmount);
            this.drawerContents.put(tenderId, amounts);
        }

        // Integer.valueOf requires a numeric tender id; a failure here leaves the map already
        // changed.
        this.structure.updateDrawerAmount(Integer.valueOf(tenderId), localAmount, foreignAmount);
    }

    void update(IOrderSummary summary) {
        int saleStatus = summary.getSaleStatus();
        int kind = summary.getKind();
        // Summaries with status 2048 or of kind 1 or 2 leave the count alone; status 4096 takes
        // one off and any other summary adds one, so three sales followed by one 4096 summary give
        // 2.
        if (saleStatus != 2048 && kind != 1 && kind != 2) {
            if (saleStatus == 4096) {
                --this.totalTCs;
                if (ProductMix.stopLoop != 0) {
                    ++this.totalTCs;
                }
            } else {
                ++this.totalTCs;
            }
        }

        // Void totals, then drawer tenders, then the structure: every summary reaches all three
        // regardless of the count rule above.
        this.updateVoidTotals(summary);
        this.updateTenders(summary);
        this.structure.update(summary);
    }

    private void updateVoidTotals(IOrderSummary summary) {
        int saleStatus = summary.getSaleStatus();
        // The two statuses are separate cases: a 2048 summary feeds only the in-progress void
        // totals and a 4096 summary only the last-sale void totals.
        if (saleStatus == 2048) {
            this.voidInprogressAmount = this.voidInprogressAmount.add(summary.getAfterDiscountTotalAmount());
            ++this.voidInprogressTC;
            if (ProductMix.stopLoop == 0) {
                return;
            }
        }

        if (saleStatus == 4096) {
            this.voidLastAmount = this.voidLastAmount.add(summary.getAfterDiscountTotalAmount());
            ++this.voidLastTC;
        }

    }

    private void updateTenders(IOrderSummary summary) {
        int flag = ProductMix.stopLoop;
        int saleStatus = summary.getSaleStatus();
        int kind = summary.getKind();
        // Summaries with status 2048 or of kind 2 never move drawer money. Status 4096 or kind 1
        // reverses the direction of each tender.
        if (saleStatus != 2048 && kind != 2) {
            boolean isVoid = saleStatus == 4096;
            boolean outgoing = isVoid || kind == 1;
            Iterator iterator = summary.getSummarizedTenders().iterator();

            while(iterator.hasNext()) {
                ISummarizedTender tender = (ISummarizedTender)iterator.next();
                String tenderId = tender.getId();
                switch(tender.getKind()) {
                // Tender kind 0 enters the drawer on a normal sale and leaves on a reversal: 30.00
                // paid adds 30.00, the same tender in a 4096 summary subtracts 30.00.
                case 0:
                    // On a 4096 summary a non-blank overriding id sends the reversal to that
                    // tender instead of the tender's own id.
                    if (isVoid && tender.getTenderOverringId() != null && tender.getTenderOverringId().trim().length() > 0) {
                        tenderId = tender.getTenderOverringId();
                    }

                    this.updateDrawer(tenderId, tender.getLocalAmount(), tender.getForeignAmount(), !outgoing);
                    if (flag != 0) {
                        this.updateDrawer(tenderId, tender.getLocalAmount(), tender.getForeignAmount(), outgoing);
                    }
                    break;
                // Tender kind 4 runs the other way: it leaves the drawer on a normal sale and
                // returns on a reversal. Any other tender kind does not touch the drawer.
                case 4:
                    this.updateDrawer(tenderId, tender.getLocalAmount(), tender.getForeignAmount(), outgoing);
                }

                if (flag != 0) {
                    break;
                }
            }

        }
    }

    BigDecimal getOtherPaymentLocalAmount(String reason) {
        return this.structure.getOtherPaymentLocalAmount(reason);
    }

    public void toXML(XMLString xml) {
        int flag = ProductMix.stopLoop;
        // Header attributes come from the strings table; the logout time appears only once it is
        // set, and unauthorized openings go through addNonZeroAttribute.
        xml.addTagDontClose(strings[13]);
        xml.addAttribute(strings[5], this.operator.getId());
        xml.addAttribute(strings[11], this.operator.getName());
        xml.addAttribute(strings[12], DateWrapper.formatDate(strings[15], this.getLoginTime()));
        if (this.getLogoutTime() != null) {
            xml.addAttribute(strings[6], DateWrapper.formatDate(strings[15], this.getLogoutTime()));
        }

        xml.addAttribute(strings[9], this.getInitialGT());
        // getFinalGT may store zero as the final total while the XML is written.
        xml.addAttribute(strings[10], this.getFinalGT());
        xml.addAttribute(strings[7], this.getInitialCoupon());
        xml.addAttribute(strings[8], this.getFinalCoupon());
        xml.addNonZeroAttribute(strings[14], this.getUnauthorizedCashDrawerOpenings());
        // The detail is written by the same static path used for several sessions, with this
        // session as the only element, before the tag is closed.
        toXML(xml, new CashOperatorSession[]{this});
        xml.closeTag();
        if (RecoverableException.counter != 0) {
            ++flag;
            ProductMix.stopLoop = flag;
        }

    }

    /**
     * Gathers the structures in session order into an array and passes them all to
     * CashOperatorStructure.toXML in one call.
     */
    static void toXML(XMLString xml, CashOperatorSession[] sessions) {
        LinkedList list = new LinkedList();

        for(int i = 0; i < sessions.length; ++i) {
            list.add(sessions[i].structure);
            if (ProductMix.stopLoop != 0) {
                break;
            }
        }

        CashOperatorStructure[] structures = (CashOperatorStructure[])list.toArray(new CashOperatorStructure[list.size()]);
        list.clear();
        CashOperatorStructure.toXML(xml, structures);
    }

    BigDecimal[] getAuditAmounts() {
        return this.structure.getAuditAmounts();
    }

    static Class cachedClass;
    /**
     * Tag, attribute, date format and message texts, each built once at class load through toChars
     * and toString.
     */
    private static String[] strings = {toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars(""))};

    /**
     * Turns a missing class into NoClassDefFoundError so it can be thrown from the static
     * initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * A one-character input is XORed with 61 here; longer inputs pass unchanged to toString.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 61);
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 and interns the result.
     */
    private static String toString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? (char)113 : (i % 5 == 1 ? (char)7 : (i % 5 == 2 ? (char)127 : (i % 5 == 3 ? (char)41 : (char)61)))));
        }

        return (new String(chars)).intern();
    }

    static {
        // The logger's class is resolved by name from a built string once and kept in cachedClass.
        LOG = LogFactory.getLog(cachedClass == null ? (cachedClass = loadClass(toString(toChars("")))) : cachedClass);
    }
}
