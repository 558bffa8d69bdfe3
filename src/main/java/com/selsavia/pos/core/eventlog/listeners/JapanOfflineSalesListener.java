/*
 * Tracks the point where the register's event log went out of sync and works out offline sales
 * totals by replaying the log from there into a separate register. onInitialize loads the saved
 * sync line from a file beside the event recorder. wayOutOfSync and afterWaySynchonization update
 * that line, save it, and drop any cached totals. The static getters compute totals on demand:
 * computeOfflineSales walks back through the log to find where the period starts, buildRegister
 * replays it forward, and setOfflineSales caches gross, foreign, cash-flow XML and product-mix
 * XML. During rebuilds, beforeRebuild and afterRebuild also collect one text record per sale line
 * and write them out when a type 4, 6 or 47 entry is applied.
 */
package com.selsavia.pos.core.eventlog.listeners;

import com.selsavia.arch.datatypes.IProductMix;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.util.DataResponseHelper;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.eventrecorder.AbstractTELOGEntry;
import com.selsavia.arch.util.eventrecorder.IEventRecorder;
import com.selsavia.arch.util.eventrecorder.TElogIterator;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.RegisterHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.accounting.AccountingXmlConverter;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.CustomTlogs;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogOperator;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;
import com.selsavia.pos.workflowcmd.TELogHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class JapanOfflineSalesListener implements IPosTelogListener {

    private static final Log LOG = LogFactory.getLog(JapanOfflineSalesListener.class);
    /**
     * Set by onInitialize and cleared by onFinalize; the static getters read through it and throw
     * when it is null, so they only work between those two calls.
     */
    private static JapanOfflineSalesListener initializedInstance;
    /**
     * Assigned in the static block and appended to the event recorder path to name the file that
     * stores waySyncValue.
     */
    private static final String FILE_NAME;
    private IRegister register;
    /**
     * Sequence line where the log went out of sync. -1 means synchronized and gives zero totals,
     * values below 3 use the live register, and writeState saves it as an int.
     */
    private long waySyncValue = 0L;
    /**
     * -1 until a type 51 entry is rebuilt, then 1, then 5 after a type 56 entry; while it is 1,
     * beforeRebuild drops any cached totals.
     */
    private int state = -1;
    /**
     * Cached totals, null when not computed. setOfflineSales fills them together and they are
     * cleared together under the instance lock; the getters recompute when grossOfflineSales is
     * null.
     */
    private BigDecimal grossOfflineSales = null;
    private BigDecimal foreignGrossOfflineSales = null;
    private String pmixOfflineSales = null;
    private String cashOfflineSales = null;
    /**
     * Sale records collected by recordSale, held until a type 4, 6 or 47 entry is rebuilt.
     */
    private String pendingLog = null;
    /**
     * Item net and tax totals captured in beforeRebuild for a type 5 entry, before it is applied,
     * so recordSale can report the earlier amounts and the change.
     */
    private BigDecimal lastNetAmount;
    private BigDecimal lastTaxAmount;

    /**
     * Reads the saved waySyncValue. If reading fails, as with a newly created empty file where the
     * stream header is missing, the file is deleted and the value stays 0.
     */
    public void onInitialize(final IRegister register) {
        this.register = register;
        initializedInstance = this;
        // getOfflineFile creates the file when it is absent and returns null only if creation
        // fails.
        final File f = getOfflineFile(register.isRps());
        if ( f != null ) {
            ObjectInputStream is = null;
            try {
                is = new ObjectInputStream(new FileInputStream(f));
                waySyncValue = is.readInt();
            } catch (final IOException e) {
                f.delete();
            } finally {
                if ( is != null )
                    try {
                        is.close();
                    } catch (final IOException e) {
                    }
            }
        }
    }

    /**
     * Resolves the file under the main PosDB event recorder path; writeState uses this form.
     */
    private File getOfflineFile() {
        return getOfflineFile(false);
    }

    private File getOfflineFile(final boolean isRps) {
        File file;
        String path;
        if ( isRps )
            path = PosDB.getRpsInstance().getEventRecorder().getPath();
        else
            path = PosDB.getInstance().getEventRecorder().getPath();
        file = new File(path.concat(FILE_NAME));
        if ( !file.exists() )
            try {
                file.createNewFile();
            } catch (final IOException e) {
                LOG.warn(strings[1], e);
                // A null result tells callers to skip reading or writing state.
                file = null;
            }
        return file;
    }

    /**
     * Marks the log as synchronized; it saves only on a change, so the file is not rewritten when
     * the value is already -1.
     */
    public void afterWaySynchonization(final long newSequenceLineSync) {
        if ( waySyncValue != -1L ) {
            waySyncValue = -1L;
            writeState();
        }
    }

    /**
     * Records the current line as the out-of-sync point. For example, a call with 1200 while the
     * value is 0 stores 1200, drops cached totals and rewrites the file.
     */
    public void wayOutOfSync(final long currentSequenceLineNr) {
        if ( currentSequenceLineNr != waySyncValue ) {
            waySyncValue = currentSequenceLineNr;
            writeState();
        }
    }

    public void beforeRebuild(final Tlog tlog) {
        switch( tlog.getType() ) {
            default:
                break;
            case 5: // TLogNewSale
                final TLogNewSale tlogItem = (TLogNewSale) tlog;
                // Read before the entry is applied to the live register, so these are the item's
                // totals as they stood before this sale line.
                final TransactionItem currentItem = register.getCurrentTransaction().getItem(
                        tlogItem.getItemCode());
                lastNetAmount = currentItem.getNetTotalAmount(true);
                lastTaxAmount = currentItem.getTaxTotalAmount(true);
                break;
            case 51:
                // A repeated type 51 entry resets waySyncValue to 0, which computeOfflineSales
                // treats like any value below 3.
                if ( state != -1 ) {
                    waySyncValue = 0L;
                }
                state = 1;
                writeState();
                break;
            case 56:
                // Computes and caches totals before state moves to 5; a later type 51 entry sets
                // state back to 1, and that clears the cache.
                computeOfflineSales();
                state = 5;
                break;
        }
        // In state 1 any cached totals are stale, so they are cleared under the same lock that
        // setOfflineSales holds.
        if ( state == 1 && grossOfflineSales != null ) {
            synchronized (this) {
                grossOfflineSales = null;
                foreignGrossOfflineSales = null;
                pmixOfflineSales = null;
                cashOfflineSales = null;
            }
        }
    }

    public void afterRebuild(final Tlog tlog) {
        switch( tlog.getType() ) {
            default:
                break;
            case 4:
            case 6:
            case 47:
                // These entry types end the collection and write out any pending sale records.
                flushPendingLog();
                break;
            case 5: // TLogNewSale
                recordSale((TLogNewSale) tlog);
                break;
        }
    }

    /**
     * Detaching the static instance makes the getters throw afterwards.
     */
    public void onFinalize() {
        register = null;
        grossOfflineSales = null;
        pmixOfflineSales = null;
        initializedInstance = null;
    }

    /**
     * Clears cached totals so the next getter recomputes with the new waySyncValue, then
     * overwrites the file with that value.
     */
    private void writeState() {
        if ( grossOfflineSales != null )
            synchronized (this) {
                grossOfflineSales = null;
                foreignGrossOfflineSales = null;
                pmixOfflineSales = null;
                cashOfflineSales = null;
            }
        // Cast to int to match the readInt call in onInitialize.
        final int valueToWrite = (int) waySyncValue;
        final File f = getOfflineFile();
        if ( f != null ) {
            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(new FileOutputStream(f, false));
                os.writeInt(valueToWrite);
            } catch (final IOException e) {
                LOG.warn(strings[5], e);
            } finally {
                if ( os != null )
                    try {
                        os.close();
                    } catch (final IOException e) {
                    }
            }
        }
    }

    /**
     * Computes the totals lazily on first use; throws when no instance is initialized.
     */
    public static BigDecimal getGrossOfflineSales() {
        if ( initializedInstance == null )
            throw new RuntimeException(strings[0]);
        BigDecimal ret = initializedInstance.grossOfflineSales;
        if ( ret == null ) {
            initializedInstance.computeOfflineSales();
            ret = initializedInstance.grossOfflineSales;
        }
        return ret;
    }

    public static BigDecimal getForeignGrossOfflineSales() {
        if ( initializedInstance == null )
            throw new RuntimeException(strings[0]);
        if ( initializedInstance.grossOfflineSales == null )
            initializedInstance.computeOfflineSales();
        return initializedInstance.foreignGrossOfflineSales;
    }

    /**
     * Wraps the cached product-mix XML in a POS tag built from the register and its pod id.
     */
    public static String getPMixOfflineSales() {
        if ( initializedInstance == null )
            throw new RuntimeException(strings[0]);
        String ret = initializedInstance.pmixOfflineSales;
        if ( ret == null ) {
            initializedInstance.computeOfflineSales();
            ret = initializedInstance.pmixOfflineSales;
        }
        final XMLString xml = new XMLString(false);
        final IRegister r = initializedInstance.register;
        xml.addXML(ret);
        DataResponseHelper.startPosTag(xml, r, r.getPodId());
        xml.addXML(ret);
        xml.closeTag();
        return xml.toString();
    }

    /**
     * Works like getPMixOfflineSales, but for the cash-flow XML.
     */
    public static String getCashOfflineSales() {
        if ( initializedInstance == null )
            throw new RuntimeException(strings[0]);
        String ret = initializedInstance.cashOfflineSales;
        if ( ret == null ) {
            initializedInstance.computeOfflineSales();
            ret = initializedInstance.cashOfflineSales;
        }
        final XMLString xml = new XMLString(false);
        final IRegister r = initializedInstance.register;
        xml.addXML(ret);
        DataResponseHelper.startPosTag(xml, r, r.getPodId());
        xml.addXML(ret);
        xml.closeTag();
        return xml.toString();
    }

    /**
     * Picks the offline period from waySyncValue and caches its totals; it does nothing when
     * totals are already cached.
     */
    private void computeOfflineSales() {
        final long ws = waySyncValue;
        if ( grossOfflineSales != null ) return;
        if ( ws == -1L ) {
            setOfflineSales(null);
            return;
        }
        // Below 3, the live register's own totals are used.
        if ( ws < 3L ) {
            setOfflineSales(register);
            return;
        }
        final IEventRecorder rec = PosDB.getInstance().getEventRecorder();
        final long recCount = rec.getRowCount();
        // The out-of-sync line is at or past the log's row count, so there is nothing to replay.
        if ( recCount <= ws ) {
            setOfflineSales(null);
            return;
        }
        long curr = ws;
        long firstPeriod = -1L;
        boolean shouldCreateState = false;
        Tlog lastBD = null;
        // Walk the event log backwards from the out-of-sync line to find where the offline period starts
        while ( curr >= 0 && !shouldCreateState ) {
            Tlog t = Tlog.wrap(rec.read(curr));
            final int multiLogCount = t.getMultiLogLineCount();
            // Entries spanning several 512-byte rows are reassembled so that getType sees the
            // whole entry.
            if ( multiLogCount > 1 ) t = readMultiLog(t, rec);
            switch( t.getType() ) {
                default:
                    break;
                case 51:
                    shouldCreateState = true;
                    firstPeriod = t.getSequenceLine() + t.getMultiLogLineCount();
                    break;
                case 0:
                    if ( firstPeriod == -1L ) firstPeriod = t.getSequenceLine();
                    break;
                case 203:
                    shouldCreateState = true;
                    // A type 203 entry stops the walk and is kept so its operator data can be
                    // applied to the rebuilt register.
                    if ( firstPeriod == -1L ) firstPeriod = ws == t.getSequenceLine() ? ws + 1L : ws;
                    lastBD = t;
                    break;
                case 4:
                case 6:
                case 47:
                case 224:
                    if ( firstPeriod == -1L ) firstPeriod = ws;
                    break;
                case 204:
                    shouldCreateState = true;
                    firstPeriod = ws == t.getSequenceLine() ? ws + 1L : ws;
                    break;
                // A type 56 entry met during the walk gives zero totals.
                case 56:
                    setOfflineSales(null);
                    return;
            }
            // Steps to the row before this entry; for a reassembled entry, its getSequenceLine
            // decides where the walk continues.
            curr = t.getSequenceLine() - 1L;
        }
        // No marker was found before row 0, so the replay starts at the beginning of the log.
        if ( firstPeriod == -1L ) firstPeriod = 0L;
        setOfflineSales(buildRegister(lastBD, firstPeriod, rec));
        Tlog t = null;
        System.gc();
    }

    /**
     * Synchronized so the getters never see some totals filled and others cleared; a null register
     * gives zero amounts and empty XML.
     */
    private synchronized void setOfflineSales(final IRegister r) {
        if ( r == null ) {
            grossOfflineSales = SystemHelper.ZERO;
            foreignGrossOfflineSales = SystemHelper.ZERO;
            pmixOfflineSales = "";
            cashOfflineSales = "";
            return;
        }
        grossOfflineSales = r.getCashFlow().getProducedLocalAmount(null);
        foreignGrossOfflineSales = r.getCashFlow().getProducedForeignAmount(null);
        XMLString xml = new XMLString(false);
        r.getCashFlow().toXML(xml);
        cashOfflineSales = xml.toString();
        xml = new XMLString(false);
        // The product table is written ahead of the product mix in the same XML.
        AccountingXmlConverter.addProductTable(xml, new IProductMix[] { r.getProductMix() });
        r.getProductMix().toXML(xml);
        pmixOfflineSales = xml.toString();
    }

    /**
     * Takes a register from the session named by strings[6] and releases the session at once. It
     * opens a business day on that register, dated by the first entry of the period, then replays
     * every entry from firstPeriod to the end of the log into it.
     */
    private IRegister buildRegister(final Tlog lastBD, final long firstPeriod, final IEventRecorder rec) {
        final IRegister r = SessionFinder.getInstance().get(strings[6]).getRegister();
        SessionFinder.getInstance().release(strings[6]);

        // Begin the day with the date of the first log line of the period
        final Tlog firstOfPeriod = Tlog.wrap(rec.read(firstPeriod));

        final TlogText startDay = TELogHandler.createTlogBeginOfDay(strings[9],
                register.getBusinessDay(), DateWrapper.formatDate(strings[7], firstOfPeriod.getDateTimeParsed()));
        RegisterHelper.executeBeginOfDay(r, startDay);
        // The type 203 entry found during the walk supplies the operator data.
        if ( lastBD != null ) RegisterHelper.performOperatorIO(r, (TlogOperator) lastBD);

        Tlog t = null;
        final TElogIterator it = rec.telogIterator();
        it.setCurrentRow(firstPeriod);
        while ( it.hasNext() ) {
            t = (Tlog) it.next();
            try {
                // Types 25, 200 and 214 are not replayed. An entry that throws is logged and
                // skipped, so the remaining entries still replay.
                if ( t.getType() != 25
                        && t.getType() != 200
                        && t.getType() != 214 )
                    t.fill(r);
            } catch (final Throwable th) {
                LOG.warn(strings[10] + t.getClass().getName()
                        + strings[8] + t.getSequenceLine(), th);
            }
        }
        return r;
    }

    private Tlog readMultiLog(final Tlog t, final IEventRecorder rec) {
        final int lines = t.getMultiLogLineCount();
        final long startRec = t.getSequenceLine() - t.getMultiLogLine() + 1;
        final byte[] b = new byte[512 * lines];
        rec.read(startRec, b, lines);
        return Tlog.wrap(b, lines);
    }

    /**
     * Writes the collected records as a custom log at position 11 and starts a fresh collection.
     */
    private void flushPendingLog() {
        if ( pendingLog != null && pendingLog.length() > 0 ) {
            CustomTlogs.writeAtPos(11, pendingLog);
            pendingLog = null;
        }
    }

    private void recordSale(final TLogNewSale tlogItem) {
        // Records sale lines of operation type 0 only, and only outside a rebuild pass.
        if ( AbstractTELOGEntry.isOnRebuild() ) return;
        if ( tlogItem.getOperationType() != 0 ) return;
        final Transaction currTrx = register.getCurrentTransaction();
        final TransactionItem currentItem = currTrx.getItem(tlogItem.getItemCode());
        final String tabDelimif = "";
        // Fields are the formatted date, order number, product code, the item's current quantity
        // plus the entry's quantity, the entry's quantity, net and tax before the entry, and the
        // net change. For example, 300 before and 500 after gives -200. The last field is one of
        // two strings, chosen by whether the transaction has been in total status.
        String log = DateWrapper.formatDate(strings[4], tlogItem.getDateTimeParsed())
                + tabDelimif + currTrx.getOrderNumber() + tabDelimif + currentItem.getProductCode()
                + tabDelimif + (currentItem.getQuantity() + tlogItem.getQtdItems()) + tabDelimif
                + tlogItem.getQtdItems() + tabDelimif + lastNetAmount + tabDelimif + lastTaxAmount
                + tabDelimif + lastNetAmount.subtract(currentItem.getNetTotalAmount(true)) + tabDelimif
                + (currTrx.hasBeenInTotalStatus() ? strings[3] : strings[2]);
        // New records are appended to any pending ones rather than replacing them.
        if ( pendingLog != null && pendingLog.length() > 0 )
            log = pendingLog + tabDelimif + log;
        pendingLog = log;
    }

    /**
     * Filled once by the static block; holds the message texts, date formats and session key used
     * above.
     */
    private static String[] strings;

    static {
        final String[] values = new String[11];
        FILE_NAME = decode(chars(""));
        values[0] = decode(chars(""));
        values[1] = decode(chars(""));
        values[2] = decode(chars(""));
        values[3] = decode(chars(""));
        values[4] = decode(chars(""));
        values[5] = decode(chars(""));
        values[6] = decode(chars(""));
        values[7] = decode(chars(""));
        values[8] = decode(chars(""));
        values[9] = decode(chars(""));
        values[10] = decode(chars(""));
        strings = values;
    }

    /**
     * A one-character input has that character XORed with '7' before decode runs.
     */
    private static char[] chars(String s) {
        char[] c = s.toCharArray();
        if ( c.length == 1 ) c[0] ^= '7';
        return c;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, then interns the
     * result so that equal texts share one String.
     */
    private static String decode(final char[] c) {
        for ( int i = 0; i < c.length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 55;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return new String(c).intern();
    }
}
