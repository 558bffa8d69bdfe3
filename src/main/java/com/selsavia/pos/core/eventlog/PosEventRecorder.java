/*
 * Sends each row of the transaction event log to the way station from a low-priority daemon
 * thread, and runs the end-of-day rollover of the log files. Writers append rows through write,
 * which wakes the daemon. The daemon reads the row at currentRow and sends it with a
 * SyncTelogCommand. It then advances or moves currentRow according to the way station's answer and
 * waits for the next notify or its configured timeout. The running flag, currentRow and the
 * synchronizer thread are shared between caller threads and the daemon. closeTelogBusinessDay runs
 * four steps in a fixed order, each moving a numbered swap file that the next step checks for
 * before it acts.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.compression.Compression;
import com.selsavia.arch.util.eventrecorder.AbstractTELOGEntry;
import com.selsavia.arch.util.eventrecorder.IWritableLog;
import com.selsavia.arch.util.eventrecorder.TransactionEventRecorder;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.command.SyncTelogCommand;
import com.selsavia.pos.core.eventlog.listeners.TlogListenersManager;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;
import com.selsavia.pos.workflowcmd.TELogHandler;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 *  Implements Transaction Event Recorder.
 * </p>
 * <p>
 * <b>Description</b>: This class synchronizes events recorded in its Tlog main
 * holder with the way station. A daemon thread polls the holder for the event
 * availability and synchronizes them when they are available.
 * </p>
 * 
 * @see com.selsavia.arch.util.eventrecorder.TransactionEventRecorder
 * 
 * @see com.selsavia.arch.util.thread.AbstractPosThread
 */
public class PosEventRecorder extends TransactionEventRecorder implements
        ITlogSync, IPosEventRecorder {

    // configuration constants.
    public static final String TELOG_SWAP_FILE_NAME = decodeString(decodeChars(""));

    /**
     * Daemon thread that sends rows. Its monitor is what the daemon waits on, and what
     * notifySynchronizer, stopDaemon and closeTelogBusinessDay lock.
     */
    private AbstractPosThread synchronizer = null;

    /**
     * True from start until stopDaemon. The daemon's loops exit once it turns false, and
     * notifySynchronizer only notifies while it is true.
     */
    private boolean running = false;

    /**
     * Index of the next row to send, and -1 until start or dayBegin sets it. The daemon increments
     * it after each accepted row, and setOutOfSync moves it to the row the way station asks for.
     */
    private long currentRow = -1;

    /**
     * Suffixes appended to the swap file name to mark end-of-day progress. The procedure passes
     * through 1, then 2, then 4, then 3 before the file is deleted, so the numeric order is not
     * the step order.
     */
    public static final int TELOG_EOD_DONE = 1;

    public static final int TELOG_RENAME_DONE = 2;

    public static final int TELOG_BOD_DONE = 3;

    public static final int TELOG_ZIP_DONE = 4;

    /**
     * Logger resolved through classForName on first use and cached in postEventRecorderClass, so a
     * missing class surfaces as NoClassDefFoundError during static initialisation.
     */
    private static final Log LOG = LogFactory
            .getLog(PosEventRecorder.postEventRecorderClass == null ? (postEventRecorderClass = classForName(decodeString(decodeChars(""))))
                    : PosEventRecorder.postEventRecorderClass);

    /**
     * Way station name cached from the register. It is refreshed by start and dayBegin, and by
     * synchronizeRecord whenever the register reports a different non-null name.
     */
    private String wayStationName = null;

    /**
     * Results of synchronizeRecord that the daemon's run loop branches on: failed ends the current
     * pass, succeeded advances one row, out of sync resends from the row the way station asked
     * for.
     */
    private static final int SYNC_FAILED = 0;

    private static final int SYNC_SUCCEEDED = 1;

    private static final int SYNC_OUT_OF_SYNC = 2;

    /**
     * Synchronized so two callers cannot both create a daemon. The row count is read again here,
     * so a restart resends the last existing row: with 10 rows currentRow becomes 9, with 0 rows
     * it becomes 0.
     */
    public synchronized void start() {
        this.wayStationName = currentRegister().getWayStationName();
        // Wakes a daemon that is still alive from an earlier start.
        if (this.synchronizer != null && this.synchronizer.isAlive()) {
            synchronized (this.synchronizer) {
                this.synchronizer.notify();
            }
        }
        long lastRow = getRowCount() - 1;
        if (lastRow < 0) {
            this.currentRow = 0;
        } else {
            this.currentRow = lastRow;
        }
        // notifySynchronizer returns true only when running is already set, so a running daemon is
        // just woken and no second thread is created.
        if (!notifySynchronizer()) {
            LOG.debug(strings[0]);
            this.running = true;
            // A thread still alive while running was false is interrupted before being replaced;
            // the old thread is not joined.
            if (this.synchronizer != null && this.synchronizer.isAlive()) {
                LOG.warn(strings[1]);
                try {
                    this.synchronizer.interrupt();
                } catch (RuntimeException e) {
                    LOG.error(strings[2], e);
                }
            }
            this.synchronizer = new PosEventRecorder.SynchronizerDaemon(this);
            // Priority 2 is below the Java default of 5, so sending rows yields to threads at
            // normal priority.
            this.synchronizer
                    .setPriority(2);
            this.synchronizer.start();
        }
    }

    /**
     * Wakes a daemon sleeping in waitForNotify. It returns false without touching the thread when
     * running is false, which start and dayBegin use to decide whether a new daemon is needed.
     */
    private boolean notifySynchronizer() {
        if (this.running) {
            synchronized (this.synchronizer) {
                this.synchronizer.notify();
            }
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Stops the synchronizer daemon thread.
     * </p>
     */
    public void stopDaemon() {
        // Cleared before the notify so the woken daemon sees false and leaves both loops. The
        // interrupt covers a daemon blocked elsewhere, and join blocks the caller until the thread
        // has exited.
        this.running = false;
        if (this.synchronizer != null) {
            LOG.info(strings[5]);
            synchronized (this.synchronizer) {
                this.synchronizer.notify();
                this.synchronizer.interrupt();
            }
            try {
                // If the caller is interrupted while joining, the wait is abandoned with a warning
                // and the daemon may still be running.
                this.synchronizer.join();
            } catch (InterruptedException e) {
                LOG.warn(strings[4], e);
            }
        }
    }

    /**
     * <p>
     * returns current register instance.
     * </p>
     * 
     * @return the register of the current session
     */
    private IRegister currentRegister() {
        // Looked up on every call, so a changed business day or way station on the register is
        // seen by the next row sent.
        return SessionFinder.getInstance().getCurrent().getRegister();
    }

    /**
     * <p>
     * Synchronizes the byte array to connector via tlog command.
     * </p>
     * 
     * @param record the recorded event
     * @param lineNumber the line number of the record
     * @return one of SYNC_FAILED, SYNC_SUCCEEDED or SYNC_OUT_OF_SYNC
     */
    private int synchronizeRecord(byte[] record, long lineNumber) {

        // A null business day means the row cannot be filed, so it is reported as failed and the
        // daemon retries the same row later.
        String businessDay = this.currentRegister().getBusinessDay();

        if (businessDay == null) {
            LOG.debug(strings[7]);
            return SYNC_FAILED;
        }

        // Only a non-null, differing name replaces the cached one; a null name from the register
        // keeps the previous value.
        String currentWSName = this.currentRegister().getWayStationName();
        if (currentWSName != null) {
            if (!currentWSName.equals(this.wayStationName)) {
                this.wayStationName = currentWSName;
                LOG.debug(strings[11]
                        + this.wayStationName
                        + strings[6]);
            }
        }

        // With no way station known, nothing can be sent and currentRow stays where it is.
        if (this.wayStationName == null) {
            LOG.warn(strings[10] + lineNumber
                    + strings[9]);
            return SYNC_FAILED;
        }

        try {
            // The command carries the business day, the row index and the raw bytes, so the way
            // station can compare the index with the rows it already holds.
            SyncTelogCommand cmd = new SyncTelogCommand(businessDay,
                    lineNumber, record, wayStationName);

            TlogListenersManager tlogListener = this.currentRegister()
                    .getTlogListener();

            // On success, listeners are told the way station is in sync at this row.
            if (cmd.process()) {
                // Indicate whenever we get back into sync
                if (tlogListener.hasAnyListener()) {
                    tlogListener.listenWaySynchronized(lineNumber);
                }
                return SYNC_SUCCEEDED;
            } else {
                // the way station reports it is out of sync
                if (cmd.getRequiredLineNumber() == -1L) {
                    if (tlogListener.hasAnyListener()) {
                        tlogListener.listenWayOutOffSync(lineNumber);
                    }
                }
                // A required line above -1 moves currentRow. For example, if row 50 is sent and
                // the way station asks for 42, currentRow becomes 42 and the daemon resends from
                // row 42. A required line of -1 only notifies listeners and is reported as failed,
                // as is any lower value.
                if (cmd.getRequiredLineNumber() > -1L) {
                    this.setOutOfSync(cmd.getRequiredLineNumber());
                    return SYNC_OUT_OF_SYNC;
                }
                return SYNC_FAILED;
            }
        } catch (Throwable t) {
            // Any error from building or running the command, including from the register or
            // listeners, is logged at debug level and treated as a failed send.
            LOG.debug(strings[8], t);
        }
        return SYNC_FAILED;
    }

    /**
     * <p>
     * That is for the special case where we have to begin synchronizing a new
     * empty file.
     * </p>
     */
    public void dayBegin() {
        // reset the currentRow to zero
        this.currentRow = 0;
        // Resets the row to 0 for a new empty file; when the register has no way station, nothing
        // else happens.
        this.wayStationName = currentRegister().getWayStationName();
        // if a wayStationName is set and the thread is stopped, restart it
        if (this.wayStationName != null) {
            // When the daemon is stopped, start creates one, which sets currentRow from the row
            // count again.
            if (!running) {
                start();
                if (Tlog.sharedCounter == 0) {
                    return;
                }
            }
            // otherwise, wake up synchronization
            this.notifySynchronizer();
        }
    }

    /**
     * Wakes the daemon so rows appended since its last pass are sent without waiting for the
     * timeout.
     */
    public synchronized void updateLastRow(long lastRow) {
        this.notifySynchronizer();
    }

    /**
     * Called from synchronizeRecord on the daemon thread; the next read in run uses this row.
     */
    public void setOutOfSync(long line) {
        LOG.debug(strings[3] + line);
        this.currentRow = line;
    }

    /**
     * Blocks while the daemon drains the log and returns true once currentRow reaches the row
     * count. It returns false at once when the daemon is not running. A maxWaitMillis below 0
     * disables the time limit.
     */
    public boolean flush(long maxWaitMillis) {
        boolean flushed = false;
        if (this.running) {
            long startTime = System.currentTimeMillis();
            int count = 0;
            // Each pass shows a waiting message, wakes the daemon and sleeps 250 ms, so a 5000 ms
            // limit is passed after about 20 passes.
            while (true) {
                BusinessObjectHelper.getAsynchronousUi()
                        .showMessageText(I18nMessage.getInstance().getTextMessage(strings[22]));
                LOG
                        .debug(strings[26]);
                this.notifySynchronizer();
                Thread.yield();
                ThreadHandler.sleep(this.getClass(), 250);
                if (maxWaitMillis > -1) {
                    if (System.currentTimeMillis() - startTime > maxWaitMillis) {
                        LOG
                                .fatal(strings[25]
                                        + maxWaitMillis
                                        + strings[24]);
                        if (Tlog.sharedCounter == 0) {
                            break;
                        }
                    }
                }
                // currentRow equal to the row count means the next row does not exist yet, so
                // nothing is left to send.
                if (this.currentRow >= this.getRowCount()) {
                    flushed = true;
                    if (Tlog.sharedCounter == 0) {
                        break;
                    }
                }
                // Progress is logged on passes 0, 20, 40 and so on, about every five seconds at
                // 250 ms a pass, and on every pass after the hundredth.
                if (count % 20 == 0 || count > 100) {
                    LOG
                            .debug(count
                                    + strings[23]
                                    + this.getRowCount()
                                    + strings[27]
                                    + this.currentRow);
                }
                count++;
            }
            // Clears the waiting message shown on each pass.
            BusinessObjectHelper.getAsynchronousUi().clearMessageText();
        }
        return flushed;
    }

    /**
     * The base class appends the row first, so the daemon woken next can already read it.
     */
    public void write(IWritableLog writable) {
        super.write(writable);
        this.updateLastRow(this.getRowCount());
    }

    /**
     * Rolls the log over at end of day. bucket supplies the entry written first into the new log;
     * if it is null, that entry is taken from the last line of the previous file. Any failure in
     * the steps is wrapped in EventRecordException.
     */
    public void closeTelogBusinessDay(TlogLongText bucket)
            throws EventRecordException {
        try {
            // Holding the daemon's monitor keeps notifySynchronizer callers and the daemon's wait
            // out while files are moved. When no daemon was ever created, the recorder itself is
            // locked.
            synchronized (this.synchronizer == null ? this : this.synchronizer) {
                // -- Swap files REBUILD: create the first swap file
                File first = new File(getPath() + TELOG_SWAP_FILE_NAME
                        + TELOG_EOD_DONE);
                // The state-1 swap file lets moveSwapFiles proceed. Each later step looks for the
                // file name left by the step before, so a step whose predecessor did not finish
                // does no file work.
                first.createNewFile();

                // -- Procedure
                moveSwapFiles();
                zipTelogFiles();
                rebuildSwapEntry(bucket);
                cleanupSwapFiles();
            }
        } catch (Throwable t) {
            throw new EventRecordException(strings[12], t);
        }
    }

    /**
     * <p>
     * private procedure used to rename swap files for moving synchronization
     * thread on standby and creating a new telog file, preparing the event
     * recorder for end-of-day procedures. the second swap file is used to
     * indicate we are on the second swap procedure.
     * </p>
     * 
     */
    private void moveSwapFiles() throws RecoverableException {
        // Stops the daemon through onFinalize before renaming, so it is no longer reading the
        // files. The two active log files are then renamed to their previous names, and the swap
        // file moves from state 1 to 2.
        LOG.info(strings[20]);
        // -- verify if swap file 1 exists
        File swapfile = new File(getPath() + TELOG_SWAP_FILE_NAME
                + TELOG_EOD_DONE);
        if (swapfile.exists()) {
            File active = null;
            this.onFinalize();

            // -- Rename the first log file
            active = new File(getPath() + strings[14]);
            File previous = new File(getPath() + strings[19]);
            // A failed rename is only logged, and the procedure still moves the swap file on.
            if (active.renameTo(previous) == false) {
                LOG.error(strings[18]
                        + active.getName()
                        + strings[15]);
            }

            // -- Rename the second log file
            active = new File(getPath() + strings[17]);
            previous = new File(getPath() + strings[21]);
            if (active.renameTo(previous) == false) {
                LOG.error(strings[18]
                        + active.getName()
                        + strings[15]);
            }

            // -- Advance the swap file to the rename-done state
            if (swapfile.renameTo(new File(getPath() + TELOG_SWAP_FILE_NAME
                    + TELOG_RENAME_DONE)) == false) {
                LOG.error(strings[18]
                        + swapfile.getName()
                        + strings[15]);
            }

            LOG.info(strings[13]);
        } else {
            LOG.warn(strings[18]
                    + getPath()
                    + TELOG_SWAP_FILE_NAME
                    + TELOG_EOD_DONE
                    + strings[16]);

        }
    }

    /**
     * <p>
     * Zips the previous log files into an archive named after the business
     * day.
     * </p>
     */
    private void zipTelogFiles() {
        // Requires swap state 2. Adds both previous log files to an archive named after the
        // register's current business day plus a fixed suffix, then moves the swap file to state
        // 4.
        LOG.info(strings[34]);
        File swapfile = null;
        try {
            swapfile = new File(getPath() + TELOG_SWAP_FILE_NAME
                    + TELOG_RENAME_DONE);
            if (swapfile.exists()) {
                File previous = null;
                File secondPrevious = null;

                previous = new File(getPath() + strings[19]);
                secondPrevious = new File(getPath() + strings[21]);
                String zipTelog = getPath()
                        + this.currentRegister().getBusinessDay()
                        + "" + strings[33];

                // --Verify if the zip file already exists
                FileHelper.delete(new File(zipTelog));
                // The delete just above removes any archive left under the same name, so the zip
                // starts from nothing.
                Compression zips = new Compression(1);
                LOG.debug(strings[38] + previous.getName()
                        + strings[30]);
                zips.addFile(previous);
                LOG.debug(strings[38] + secondPrevious.getName()
                        + strings[30]);
                zips.addFile(secondPrevious);

                LOG.debug(strings[32]);
                zips.zip(zipTelog, true);

                // -- Advance the swap file to the zip-done state
                File newSwapfile = new File(getPath() + TELOG_SWAP_FILE_NAME
                        + TELOG_ZIP_DONE);
                // If this rename fails, the state stays at 2, so rebuildSwapEntry and
                // cleanupSwapFiles find no file of their state and skip their work.
                swapfile.renameTo(newSwapfile);
                swapfile = newSwapfile;

                LOG.info(strings[37]
                        + zipTelog
                        +
                        strings[35]);
            } else {
                LOG.fatal(strings[36]
                        + swapfile.getCanonicalFile()
                                + strings[31]);
            }
        } catch (Throwable e) {
            // Unlike the rename failures in moveSwapFiles, an error here is rethrown and ends the
            // remaining steps.
            LOG.error(strings[29] + e.getMessage());
            throw new EventRecordException(strings[12], e);
        }
    }

    /**
     * <p>
     * Insert as the first event, the "zero-threshold" Tlog keeping tracks of
     * "maximum transaction number until the end of the business date".
     * </p>
     */
    private void rebuildSwapEntry(TlogLongText bucket) {
        // Needs swap state 4 and the previous first log file. The recorder is re-initialised with
        // its initial configuration, the carried-over entry is written, and the swap file moves to
        // state 3.
        try {
            LOG.info(strings[28]);
            File swapfile = new File(getPath() + TELOG_SWAP_FILE_NAME
                    + TELOG_ZIP_DONE);
            File active = new File(getPath() + strings[19]);
            if (swapfile.exists() && active.exists()) {

                // re-initialize the recorder with its initial configuration
                this.onInitialize(this.getInitialConfiguration());

                // -- Find the last committed tlog
                active = new File(getPath() + strings[19]);

                // -- without a bucket argument, take the last line of the
                // previous file
                if (bucket == null) {
                    // With no bucket given, the last line read from the previous first log file is
                    // wrapped as the entry; rawLine stays null if the file yields no lines.
                    LineNumberReader reader = new LineNumberReader(
                            new FileReader(active));
                    String rawLine = null;
                    String line;
                    reader.skip(active.length() / 512);
                    while ((line = reader.readLine()) != null) {
                        rawLine = line;
                        if (Tlog.sharedCounter != 0) {
                            break;
                        }
                    }

                    bucket = (TlogLongText) Tlog.wrap(rawLine);
                    reader.close();
                }

                TlogLongText bucketPos = null;
                // The rebuild flag is cleared only while the entry is created and is restored in
                // finally, so an exception from create cannot leave it cleared.
                boolean rebuildOn = AbstractTELOGEntry.isOnRebuild();
                try {
                    AbstractTELOGEntry.setOnRebuild(false);
                    bucketPos = (TlogLongText) TELogHandler
                            .create(28);
                } finally {
                    AbstractTELOGEntry.setOnRebuild(rebuildOn);
                }
                // The new entry takes its text data from the carried-over bucket before being
                // written.
                bucketPos.setTlogTextData(bucket.getStoreId());
                bucketPos.setTlogTextData(bucket.getTlogTextData());
                // Goes through this class's write, which also calls notifySynchronizer. The daemon
                // was stopped in moveSwapFiles, so running is false and no thread is woken.
                this.write(bucketPos);

                // -- Advance the swap file to the begin-of-day state
                File newSwapfile = new File(getPath() + TELOG_SWAP_FILE_NAME
                        + TELOG_BOD_DONE);
                swapfile.renameTo(newSwapfile);
            }
        } catch (Throwable t) {
            throw new EventRecordException(strings[12], t);
        }
    }

    /**
     * <p>
     * Cleanup swap files and backup ones.
     * </p>
     * 
     */
    private void cleanupSwapFiles() {
        // Requires swap state 3. Deletes both previous log files and then the swap file, leaving
        // the archive from zipTelogFiles and the re-initialised log.
        LOG.info(strings[39]);
        File swapfile = new File(getPath() + TELOG_SWAP_FILE_NAME
                + TELOG_BOD_DONE);
        try {
            if (swapfile.exists()) {
                File previous = null;
                File secondPrevious = null;

                // -- Delete the previous log files
                previous = new File(getPath() + strings[19]);
                previous.delete();

                secondPrevious = new File(getPath() + strings[21]);
                secondPrevious.delete();

                // -- Delete the swap file
                swapfile.delete();
            }
        } catch (Throwable t) {
            throw new EventRecordException(strings[12], t);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selsavia.arch.util.eventrecorder.TransactionEventRecorder#onFinalize()
     */
    public void onFinalize() throws RecoverableException {
        // -- Stop the synchronizer thread
        this.stopDaemon();
        // call super procedure
        super.onFinalize();
    }

    // wrap method to catch ClassNotFoundException and processes them.
    static Class classForName(String name) {
        // Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so it can be
        // called from a static field initialiser.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // rethrow the caught exception as NoClassDefFoundError
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // The class tied to this object. Will be materialized lazily.
    static /* synthetic */ Class postEventRecorderClass;

    // class implements sync daemon thread
    private static class SynchronizerDaemon extends AbstractPosThread {

        /**
         * Default value, as text, for the sleep-time parameter when the store configuration does
         * not set it.
         */
        private static final String MAX_SLEEP_TIME = decodeString(decodeChars(""));

        /**
         * Seconds to wait between passes when no notify arrives; parsed once when the thread is
         * created.
         */
        private int sleepSeconds;

        /**
         * Recorder whose running flag, currentRow and synchronizer monitor this thread reads and
         * waits on.
         */
        private final PosEventRecorder outer;

        /**
         * Texts used by index for this thread's name, messages and configuration keys, filled in
         * the static block below.
         */
        private static String strings[] = null;
        static {
            strings = new String[7];
            strings[0] = decodeString(decodeChars(""));
            strings[1] = decodeString(decodeChars(""));
            strings[2] = decodeString(decodeChars(""));
            strings[3] = decodeString(decodeChars(""));
            strings[4] = decodeString(decodeChars(""));
            strings[5] = decodeString(decodeChars(""));
            strings[6] = decodeString(decodeChars(""));
        }

        private SynchronizerDaemon(PosEventRecorder outer) {
            super(strings[4], true);
            // A configured sleep time that is not an integer makes Integer.parseInt throw
            // NumberFormatException, so start fails and no thread is created.
            this.outer = outer;
            // Seconds this thread waits between synchronization passes.
            sleepSeconds = Integer.parseInt(StoreDB
                    .getInstance()
                    .getConfiguration()
                    .getParameter(
                            strings[5],
                            strings[6],
                            MAX_SLEEP_TIME));
        }

        /**
         * Stopping from the thread side goes through the recorder, so running is cleared and the
         * thread is joined the same way as for an outside caller.
         */
        public void stopThread() {
            outer.stopDaemon();
        }

        /**
         * Each pass sends rows from currentRow until one of these happens: read returns null at
         * the end of the log, running turns false, a send fails, or an error is thrown. The pass
         * then logs how many rows were sent and waits.
         */
        public void run() {
            while (outer.running) {
                long counter = 0;
                byte[] record = null;
                // read is called again after each result, so after an out-of-sync answer the next
                // read uses the moved currentRow.
                while (outer.running && (record = outer.read(outer.currentRow)) != null) {
                    try {
                        int res = outer.synchronizeRecord(record, outer.currentRow);
                        // Only an accepted row moves currentRow forward; for example, rows 0 to 4
                        // accepted leave both currentRow and counter at 5.
                        if (res == SYNC_SUCCEEDED) {
                            outer.currentRow++;
                            counter++;
                            if (Tlog.sharedCounter != 0) {
                                continue;
                            }
                        }
                        // A failed row is not skipped: the pass ends, and the same row is retried
                        // after the next notify or timeout.
                        if (res == SYNC_FAILED) {
                            LOG.warn(strings[3] + outer.currentRow);
                            break;
                        }
                        // Yields before the next read, which after an out-of-sync answer resends
                        // from the row the way station named.
                        Thread.yield();
                    } catch (Throwable t) {
                        LOG.fatal(strings[2], t);
                        break;
                    }
                }
                // Report our activity when in the debugging mode
                if (counter > 0) {
                    // Logged only when the pass sent at least one row.
                    LOG.debug(strings[1]
                            + counter
                            + strings[0]
                            + outer.currentRow + "");
                }
                // wait for a notification or the sleep timeout
                waitForNotify();
                if (Tlog.sharedCounter != 0) {
                    break;
                }
            }
        }

        /**
         * Skipped once running is false, so a stopping thread exits without waiting. The wait
         * lasts sleepSeconds * 1000 ms, so 30 seconds gives 30000 ms. An interrupt ends it early
         * with no message, and the outer loop then checks running again.
         */
        private void waitForNotify() {
            if (outer.running) {
                try {
                    synchronized (outer.synchronizer) {
                        outer.synchronizer.wait(sleepSeconds * 1000);
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * A one-character input gets an extra XOR with a fixed key before decodeString; longer or
         * empty inputs pass through unchanged.
         */
        private static char[] decodeChars(String enc) {
            char chars[] = enc.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 'L';
            return chars;
        }

        /**
         * XORs each character in place with one of five keys chosen by its index modulo 5, so
         * index 7 uses the key of index 2. The result is interned, so equal strings share one
         * instance.
         */
        private static String decodeString(char chars[]) {
            for (int i = 0, n = chars.length; i < n; i++) {
                char c = chars[i];
                switch (i % 5) {
                    case 0:
                        c ^= 'G';
                        break;
                    case 1:
                        c ^= ';';
                        break;
                    case 2:
                        c ^= '\022';
                        break;
                    case 3:
                        c ^= '\031';
                        break;
                    default:
                        c ^= 'L';
                        break;
                }
                chars[i] = c;
            }
            return new String(chars).intern();
        }

    }

    /**
     * Same scheme as the daemon's pair but with the recorder's own keys. It fills
     * TELOG_SWAP_FILE_NAME, the logger class name and the strings table.
     */
    private static char[] decodeChars(String enc) {
        char chars[] = enc.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '1';
        return chars;
    }

    private static String decodeString(char chars[]) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= '(';
                    break;
                case 1:
                    c ^= 'D';
                    break;
                case 2:
                    c ^= '\006';
                    break;
                case 3:
                    c ^= 'k';
                    break;
                default:
                    c ^= '1';
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    /**
     * Log messages, file names and the archive suffix, used by index throughout the recorder and
     * filled by the static block below.
     */
    private static String strings[] = null;
    static {
        strings = new String[40];
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
        strings[17] = decodeString(decodeChars(""));
        strings[18] = decodeString(decodeChars(""));
        strings[19] = decodeString(decodeChars(""));
        strings[20] = decodeString(decodeChars(""));
        strings[21] = decodeString(decodeChars(""));
        strings[22] = decodeString(decodeChars(""));
        strings[23] = decodeString(decodeChars(""));
        strings[24] = decodeString(decodeChars(""));
        strings[25] = decodeString(decodeChars(""));
        strings[26] = decodeString(decodeChars(""));
        strings[27] = decodeString(decodeChars(""));
        strings[28] = decodeString(decodeChars(""));
        strings[29] = decodeString(decodeChars(""));
        strings[30] = decodeString(decodeChars(""));
        strings[31] = decodeString(decodeChars(""));
        strings[32] = decodeString(decodeChars(""));
        strings[33] = decodeString(decodeChars(""));
        strings[34] = decodeString(decodeChars(""));
        strings[35] = decodeString(decodeChars(""));
        strings[36] = decodeString(decodeChars(""));
        strings[37] = decodeString(decodeChars(""));
        strings[38] = decodeString(decodeChars(""));
        strings[39] = decodeString(decodeChars(""));
    }
}
