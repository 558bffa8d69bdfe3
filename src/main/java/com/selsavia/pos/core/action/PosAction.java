/*
 * Receives remote commands for a point-of-sale register through CommManager and answers each one
 * with a CommMessage reply. The constructor binds numeric command ids to this object. Each
 * processX method reads the message's parameters and payload, calls register, device, file or
 * workflow helpers, and builds a success or failure reply. Work that must run as a workflow is
 * queued on WflQueueMgr queue 0 as an Action, sometimes with an observer that reports back when it
 * ends. Open and close requests go to one lazily created OpenCloseAction, which queues a workflow,
 * polls until its observer callbacks mark it done, and replies with an XML summary; the public
 * static shortCircuit flag changes how many loops and branches run.
 */
package com.selsavia.pos.core.action;

import com.selsavia.arch.command.RunRemoteWorkflowCommand;
import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.IWflObserver;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exchange.adaptors.PosUrgentMessageAdaptor;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.wrappers.CashChanger;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.services.update.UpdateFailureNotifier;
import com.selsavia.arch.services.update.UpdatePosData;
import com.selsavia.arch.util.ReportHistory;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.regins.RegisterInsertHelper;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.arch.workflowctl.WorkflowRequestNotifier;
import com.selsavia.drivers.natives.util.NativeUtil;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.command.PrintCommand;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.data.Action;
import com.selsavia.pos.core.data.Parameter;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.pos.presentation.model.SystemActions;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;
import com.selsavia.pos.workflowcmd.JposAdaptersHelper;
import com.selsavia.pos.workflowcmd.PosDayOpen;
import com.selsavia.pos.workflowcmd.PosEndOfDay;
import com.selsavia.pos.workflowcmd.PosRecallNextOrder;
import com.selsavia.pos.workflowcmd.WorkflowRequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance serves one service id: the constructor registers it as the handler for that id, and
 * release unregisters by the same id.
 */
public class PosAction {
    /**
     * Assigned in the static block from a class name in the string table, resolved through
     * classForName.
     */
    private static final Log LOG;
    /**
     * Shared by all instances: OpenCloseAction.handle unlocks it, and the static wait and timeout
     * methods read it.
     */
    private static SimpleLocker openCloseLock;
    private final String serviceId;
    private final String posUID;
    /**
     * Created on the first open/close request and then reused, with release clearing its
     * per-request fields before each later request.
     */
    private OpenCloseAction openCloseAction = null;
    private SaleOptimizerAction saleOptimizerAction = null;
    /**
     * Caches the logger's Class so that classForName resolves it only once.
     */
    static Class loggerClass;
    /**
     * Caches the Class that OpenCloseAction.waitForActions passes to ThreadHandler.sleep; it is
     * resolved on first use.
     */
    static Class sleepOwnerClass;
    /**
     * When true, most loops here stop after their first pass and several labeled blocks take their
     * fallback branch; processRemoteWorkflow can toggle it when RecoverableException.counter is
     * non-zero.
     */
    public static boolean shortCircuit;
    /**
     * Each entry comes from decode(unmask(...)) at class initialization, and the handlers index
     * into the table by position, so the entries must keep their order.
     */
    private static String[] strings = {decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask(""))};

    static {
        // Static initializers run in textual order, so the string table above is already filled
        // here; the lookup also stores the resolved Class in loggerClass.
        LOG = LogFactory.getLog(loggerClass == null
                ? (loggerClass = classForName(decode(unmask(""))))
                : loggerClass);
        openCloseLock = new SimpleLocker();
    }

    /**
     * Registers this object for each listed command id together with a string-table entry. Six
     * ids, 19005 to 19009 and 19024, share strings[84], and those are exactly the ids that
     * OpenCloseAction.handle branches on. A Throwable from any registration stops the rest of the
     * registrations and also skips creating saleOptimizerAction; it is logged as fatal and the
     * constructor itself does not throw.
     */
    public PosAction(String serviceId, String posUID) {
        this.serviceId = serviceId;
        this.posUID = posUID;
        try {
            CommManager.addMessageHandler(this.serviceId, 19021, this, strings[77]);
            CommManager.addMessageHandler(this.serviceId, 19018, this, strings[86]);
            CommManager.addMessageHandler(this.serviceId, 19014, this, strings[71]);
            CommManager.addMessageHandler(this.serviceId, 19004, this, strings[78]);
            CommManager.addMessageHandler(this.serviceId, 19002, this, strings[85]);
            CommManager.addMessageHandler(this.serviceId, 19005, this, strings[84]);
            CommManager.addMessageHandler(this.serviceId, 19006, this, strings[84]);
            CommManager.addMessageHandler(this.serviceId, 19007, this, strings[84]);
            CommManager.addMessageHandler(this.serviceId, 19008, this, strings[84]);
            CommManager.addMessageHandler(this.serviceId, 19009, this, strings[84]);
            CommManager.addMessageHandler(this.serviceId, 19024, this, strings[84]);
            CommManager.addMessageHandler(this.serviceId, 19012, this, strings[87]);
            CommManager.addMessageHandler(this.serviceId, 19011, this, strings[72]);
            CommManager.addMessageHandler(this.serviceId, 19013, this, strings[80]);
            CommManager.addMessageHandler(this.serviceId, 19020, this, strings[81]);
            // 17014 is also the command id that broadcastDateTime sends to all members after a
            // local clock change.
            CommManager.addMessageHandler(this.serviceId, 17014, this, strings[70]);
            CommManager.addMessageHandler(this.serviceId, 22000, this, strings[89]);
            CommManager.addMessageHandler(this.serviceId, 22003, this, strings[93]);
            CommManager.addMessageHandler(this.serviceId, 19022, this, strings[88]);
            CommManager.addMessageHandler(this.serviceId, 19023, this, strings[69]);
            CommManager.addMessageHandler(this.serviceId, 23000, this, strings[76]);
            CommManager.addMessageHandler(this.serviceId, 1011, this, strings[75]);
            CommManager.addMessageHandler(this.serviceId, 23001, this, strings[73]);
            CommManager.addMessageHandler(this.serviceId, 23002, this, strings[92]);
            CommManager.addMessageHandler(this.serviceId, 19026, this, strings[82]);
            CommManager.addMessageHandler(this.serviceId, 23003, this, strings[83]);
            CommManager.addMessageHandler(this.serviceId, 23004, this, strings[91]);
            CommManager.addMessageHandler(this.serviceId, 19045, this, strings[68]);
            CommManager.addMessageHandler(this.serviceId, 54000, this, strings[90]);
            CommManager.addMessageHandler(this.serviceId, 54004, this, strings[79]);
            this.saleOptimizerAction = new SaleOptimizerAction(this.serviceId);
        } catch (Throwable t) {
            // The error is only logged, so the instance exists even though some of its handlers
            // may not be registered.
            LOG.fatal(strings[74], t);
        }
    }

    /**
     * Unregisters by service id alone, which is the same key the constructor used for every
     * registration.
     */
    public void release() {
        CommManager.removeMessageHandler(this.serviceId);
    }

    /**
     * Delegates to the shared locker's lock with the given timeout; OpenCloseAction.handle calls
     * unlock on the same locker when an open/close request arrives.
     */
    public static void waitForOpenCloseWSReply(int timeout) {
        openCloseLock.lock(timeout);
    }

    /**
     * Reports the shared locker's isLocked state, which OpenCloseAction.handle changes by calling
     * unlock.
     */
    public static boolean hasOpenCloseReachedTimeout() {
        return openCloseLock.isLocked();
    }

    /**
     * Finds a transaction whose order key equals parameter 0. It replies with that transaction's
     * consolidated view: major, minor and sale status as parameters, and the view XML as a UTF-8
     * payload. The current transaction is checked first; otherwise the register is asked for the
     * key, and the key is compared again on the result. The whole lookup holds
     * PosRecallNextOrder.SEMAPHORE, so it does not interleave with other code synchronized on that
     * object.
     */
    public CommMessage processQuery(CommMessage message) throws RecoverableException, InterruptedException {
        // Read once, so the value stays the same for the whole request even if another thread
        // changes the flag.
        boolean skip = shortCircuit;
        synchronized (PosRecallNextOrder.SEMAPHORE) {
            String orderKey = message.getParameterAsString(0);
            IRegister register = SessionFinder.getInstance().getCurrent().getRegister();
            ITransaction currentTransaction = register.getCurrentTransaction();
            IView view;
            // With skip false, a match on the current transaction leaves the block at once. With
            // skip true, the block always ends with view set to null, so the reply is unsuccessful
            // whatever the key.
            lookup: {
                if (currentTransaction != null && orderKey.equals(currentTransaction.getOrderKey())) {
                    view = currentTransaction.createConsolidatedView();
                    if (!skip) {
                        break lookup;
                    }
                }
                ITransaction transaction = register.getTransaction(orderKey);
                if (transaction != null && orderKey.equals(transaction.getOrderKey())) {
                    view = transaction.createConsolidatedView();
                    if (skip) {
                        view = null;
                    }
                } else {
                    view = null;
                }
            }
            // When neither place has a matching transaction, the failure reply carries strings[34]
            // as its payload.
            if (view != null) {
                return message.replySuccessfully(new String[]{String.valueOf(view.getMajor()), String.valueOf(view.getMinor()), Integer.toString(view.getSaleStatus())}, UTF8Converter.stringToUTF8(view.toXML().toString()));
            } else {
                return message.replyUnsuccessfully(strings[34].getBytes());
            }
        }
    }

    /**
     * Replies with the asynchronous UI's screen-lock string as the only parameter. An empty string
     * is replaced by strings[14], the same entry the open and close status handlers compare text
     * against before printing or showing it.
     */
    public CommMessage processGetSpecialProperties(CommMessage message) throws MessagingException {
        String screenLocks = BusinessObjectHelper.getAsynchronousUi().getSWScreenLocks();
        if (screenLocks.length() == 0) {
            screenLocks = strings[14];
        }

        return message.replySuccessfully(new String[]{screenLocks});
    }

    /**
     * Queues the workflow named by the payload on queue 0 without waiting for it. Each parameter
     * is split on '|' into a name (part 0) and a value (part 1); for example "amount|12" gives
     * name "amount" and value "12". With shortCircuit set, only the first pair is read. The reply
     * is sent once the action is queued, so it confirms the queuing and not the workflow's
     * outcome.
     */
    public CommMessage processGenericWF(CommMessage message) throws MessagingException {
        // These bytes are decoded with the platform default charset, unlike the UTF-8 decoding
        // used by other handlers in this class.
        String workflow = new String(message.getPayload());
        String[] parameters = message.getParameters();
        ArrayList list = new ArrayList();
        int index = 0;

        while (index < parameters.length) {
            Parameter parameter = new Parameter();
            String[] nameValue = StringHelper.split(parameters[index], '|');
            parameter.setName(nameValue[0]);
            parameter.setValue(nameValue[1]);
            list.add(parameter);
            ++index;
            if (shortCircuit) {
                break;
            }
        }

        Action action = new Action();
        action.setType(strings[42]);
        action.setWorkflow(workflow);
        action.setParameter(list);
        WflQueueMgr.getInstance(0).addAction(action);
        return message.replySuccessfully();
    }

    /**
     * Reads five parameters (two strings, two '|'-separated lists and a flag), logs the sender,
     * and passes them to UpdateFailureNotifier. When shortCircuit is set, it also increments
     * RecoverableException.counter, which processRemoteWorkflow checks before toggling
     * shortCircuit.
     */
    public CommMessage processUpdateFailure(CommMessage message) throws MessagingException {
        boolean skip = shortCircuit;
        String senderId = message.getSenderId();
        String firstParameter = message.getParameterAsString(0);
        String secondParameter = message.getParameterAsString(1);
        String[] firstList = StringHelper.splitOnChar(message.getParameterAsString(2), '|');
        String[] secondList = StringHelper.splitOnChar(message.getParameterAsString(3), '|');
        boolean flag = message.getParameterAsBoolean(4);
        LOG.info(strings[31] + senderId + strings[32] + secondParameter + strings[33]);
        UpdateFailureNotifier.getInstance().notifyUpdateFailure(firstParameter, secondParameter, firstList, secondList, flag);
        CommMessage reply = message.replySuccessfully();
        if (skip) {
            RecoverableException.counter++;
        }

        return reply;
    }

    /**
     * Sends all report files recorded for the current business day in one reply. The payload is
     * the contents of all files joined together, and each parameter is the UTF-8 byte length of
     * one file, so the receiver can cut the payload apart. For example, two files of 1200 and 800
     * UTF-8 bytes give the parameters "1200" and "800" and a 2000-byte payload. Any Throwable, for
     * example from a missing register, yields an unsuccessful reply with strings[10].
     */
    public CommMessage processQueryViews(CommMessage message) {
        try {
            String businessDay = SystemHelper.getRegister().getBusinessDay();
            // When no business day is open, the register's closed date is formatted with the
            // strings[9] mask, the same mask processUpdateWSName and processRequestTelog use for
            // days.
            if (businessDay == null) {
                businessDay = DateWrapper.formatDate(strings[9], SystemHelper.getRegister().getClosedDate());
            }

            LOG.debug(strings[12] + this.serviceId + strings[13] + businessDay + strings[5]);
            File[] files = ReportHistory.get(strings[8] + businessDay);
            // Sets an initial capacity of 6000 chars per file; the StringBuffer grows beyond that
            // when needed.
            StringBuffer buffer = new StringBuffer(6000 * files.length);
            String[] sizes = new String[files.length];
            // count differs from files.length only when shortCircuit stops the loop early; the
            // remaining slots of sizes then stay null.
            int count = 0;
            int index = 0;

            while (index < files.length) {
                String content = FileHelper.read(files[index]);
                // Sizes are measured in UTF-8 bytes, not chars, because the joined payload below
                // is encoded as UTF-8.
                sizes[count++] = Integer.toString(UTF8Converter.stringToUTF8(content).length);
                buffer.append(content);
                ++index;
                if (shortCircuit) {
                    break;
                }
            }

            byte[] payload = UTF8Converter.stringToUTF8(buffer.toString());
            LOG.debug(strings[7] + count + strings[11] + this.serviceId + strings[4] + payload.length + strings[6]);
            return message.replySuccessfully(sizes, payload);
        } catch (Throwable t) {
            return message.replyUnsuccessfully(strings[10], t);
        }
    }

    /**
     * Reads cash changer statistics into a 15-slot array and replies with them joined by '|' as a
     * single parameter. If there is no cash changer, or the device status is -1, the reply is
     * unsuccessful: it carries the array as parameters and a localized message as payload.
     */
    public CommMessage processDrawerCount(CommMessage message) {
        CashChanger cashChanger = JposAdaptersHelper.getCashChanger();
        // retrieveStatistics writes into these slots, and their number fixes how many values the
        // joined reply contains.
        String[] statistics = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

        try {
            if (cashChanger == null) {
                return message.replyUnsuccessfully(statistics, I18nMessage.getInstance().getTextMessage(strings[23]).getBytes());
            } else {
                cashChanger.retrieveStatistics(statistics);
                if (cashChanger.getDeviceStatus() == -1) {
                    return message.replyUnsuccessfully(statistics, I18nMessage.getInstance().getTextMessage(strings[21]).getBytes());
                } else {
                    return message.replySuccessfully(new String[]{StringHelper.join(statistics, '|')});
                }
            }
        } catch (Throwable t) {
            // strings[24] is kept when the status cannot be read again. The error is logged only
            // when re-reading the status succeeds, because LOG.error sits inside the same try.
            String deviceStatus = strings[24];

            try {
                deviceStatus = Integer.toString(cashChanger.getDeviceStatus());
                LOG.error(strings[22], t);
            } catch (Throwable ignored) {
            }

            return message.replyUnsuccessfully(new String[]{deviceStatus}, t.getMessage().getBytes());
        }
    }

    /**
     * Parameter 0 gives the length of the dialog text at the start of the UTF-8 payload, and the
     * rest of the payload is a report. For example, length 5 with payload "HelloREPORT" gives
     * dialog "Hello" and report "REPORT"; the length counts chars after decoding, not bytes. The
     * report is always printed: it goes through NPSProcessor.cleanPrinterControlChar for the first
     * argument and is kept raw inside the PrintCommand. A length beyond the payload makes
     * substring throw, which becomes the strings[16] failure reply.
     */
    public CommMessage processSWOpenStatus(CommMessage message) {
        try {
            LOG.info(strings[29]);
            int dialogLength = message.getParameterAsInt(0);
            String payload = UTF8Converter.utf8ToString(message.getPayload());
            String dialogText = payload.substring(0, dialogLength);
            String report = payload.substring(dialogLength);
            BusinessObjectHelper.performReportPrint(NPSProcessor.cleanPrinterControlChar(report), new PrintCommand("", new StringBuffer(report), strings[17]), 4);
            // The dialog is shown only when it is non-empty and differs from strings[14].
            if (dialogLength > 0 && !dialogText.equals(strings[14])) {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(dialogText);
            }

            return message.replySuccessfully();
        } catch (Throwable t) {
            return message.replyUnsuccessfully(strings[16], t);
        }
    }

    /**
     * Handles up to three parameters: the first two are printed as reports, the third is shown as
     * a dialog, and any that equals strings[14] is skipped. Parameter 0 is read without checking
     * the parameter count and is skipped only when it is empty. Parameters 1 and 2 are used only
     * when the array is long enough to hold them.
     */
    public CommMessage processSWCloseStatus(CommMessage message) {
        try {
            LOG.info(strings[15]);
            String text;
            if (message.getParameterAsString(0).length() > 0) {
                text = message.getParameterAsString(0);
                if (!text.equals(strings[14])) {
                    BusinessObjectHelper.performReportPrint(NPSProcessor.cleanPrinterControlChar(text), new PrintCommand("", new StringBuffer(text), strings[17]), 4);
                }
            }

            if (message.getParameters().length > 1) {
                text = message.getParameterAsString(1);
                if (!text.equals(strings[14])) {
                    BusinessObjectHelper.performReportPrint(NPSProcessor.cleanPrinterControlChar(text), new PrintCommand("", new StringBuffer(text), strings[17]), 4);
                }
            }

            if (message.getParameters().length > 2) {
                text = message.getParameterAsString(2);
                if (!text.equals(strings[14])) {
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(text);
                }
            }

            return message.replySuccessfully();
        } catch (Throwable t) {
            return message.replyUnsuccessfully(strings[16], t);
        }
    }

    /**
     * Writes the payload to a path given in parameter 0, relative to the resource folder. The path
     * is appended to ResourceLocator's location and then canonicalized by isInResourceFolder. A
     * name containing ".." that leads outside the folder therefore raises
     * IllegalArgumentException, which is caught below and becomes the strings[45] failure reply.
     */
    public CommMessage processUpdateSecurityDataFile(CommMessage message) {
        try {
            LOG.info(strings[46]);
            File target = new File(ResourceLocator.getResourceLocation() + message.getParameterAsString(0));
            if (!isInResourceFolder(target)) {
                throw new IllegalArgumentException(strings[64] + message.getParameterAsString(0));
            }
            FileHelper.writeBytes(message.getPayload(), target);
            return message.replySuccessfully();
        } catch (Throwable t) {
            return message.replyUnsuccessfully(strings[45], t);
        }
    }

    /**
     * Sets the OS clock through NativeUtil from parameter 0; only on success does it log and
     * forward the same text to all members. A false result gives an unsuccessful reply with
     * strings[27]. The accepted date format is whatever NativeUtil.setDateTime accepts.
     */
    public CommMessage processSWUpdateDateTime(CommMessage message) {
        try {
            String dateTime = message.getParameterAsString(0);
            if (NativeUtil.getInstance().setDateTime(dateTime)) {
                LOG.info("" + message.getDestinationId() + strings[26] + dateTime + strings[28]);
                // sendToAllMembers returns the members' replies, so this request is answered only
                // after the broadcast has collected them.
                this.broadcastDateTime(dateTime);
                return message.replySuccessfully();
            } else {
                return message.replyUnsuccessfully(strings[27].getBytes());
            }
        } catch (Throwable t) {
            return message.replyUnsuccessfully(strings[25], t);
        }
    }

    /**
     * Sends command 17014 with the date text to all members (the same id this class registers a
     * handler for) and logs each member whose reply failed. Errors are logged and swallowed, so a
     * failed broadcast never turns a successful clock change into a failure reply.
     */
    private void broadcastDateTime(String dateTime) {
        try {
            String posId = SessionFinder.getInstance().getCurrent().getRegister().getPosId();
            CommMessage[] replies = CommManager.sendToAllMembers(new CommMessage(posId, strings[57], 17014, new String[]{dateTime}));

            for (int i = 0; i < replies.length; ++i) {
                if (!replies[i].hasSucceeded()) {
                    LOG.error(strings[55] + replies[i].getSenderId() + strings[56]);
                }
                if (shortCircuit) {
                    break;
                }
            }
        } catch (Throwable t) {
            LOG.error(strings[54], t);
        }

    }

    /**
     * Accepts the request when parameter 1 is null, blank or equal to this register's posUID; any
     * other UID is refused with strings[20]. On acceptance it queues a status-update action for
     * the sender and replies with the business day, posUID and the POS database timestamp. The
     * reply is built before sendRegisterInsert runs, but it is returned only after that call.
     */
    public CommMessage processUpdateWSName(CommMessage message) {
        try {
            String requestedUID = message.getParameterAsString(1);
            if (requestedUID == null || requestedUID.trim().length() <= 0 || this.posUID.equals(requestedUID)) {
                createActionToUpdatePosState(message.getSenderId());
                String posDbTimestamp = this.getPosDbTimestamp();
                String businessDay = SessionFinder.getInstance().getCurrent().getRegister().getBusinessDay();
                if (businessDay == null) {
                    // Unlike processQueryViews, which falls back to the closed date, this falls
                    // back to today's date in the same mask.
                    businessDay = DateWrapper.formatDate(strings[9], new Date());
                }

                CommMessage reply = message.replySuccessfully(new String[]{businessDay, this.posUID, posDbTimestamp});
                this.sendRegisterInsert(message.getSenderId());
                return reply;
            } else {
                return message.replyUnsuccessfully(strings[20].getBytes());
            }
        } catch (Throwable t) {
            return message.replyUnsuccessfully(strings[19], t);
        }
    }

    /**
     * Returns the local POS database's last-modified time in milliseconds since the epoch, as a
     * decimal string. File.lastModified returns 0 for a missing file, which gives "0".
     */
    private String getPosDbTimestamp() {
        File posDb = Loader.getLocalPosDB();
        return posDb.lastModified() + "";
    }

    /**
     * Sends command 17024 with this service id and the update service key to the given
     * destination. It does so only when register insert is enabled and UpdatePosData has an
     * instance. Send failures are logged and not rethrown, so they never change the reply of
     * processUpdateWSName.
     */
    private void sendRegisterInsert(String destinationId) {
        if (SystemHelper.isRegisterInsertEnabled()) {
            final UpdatePosData upd = UpdatePosData.getUpdatePosData();
            if (upd != null) {
                final String[] parameters = new String[]{this.serviceId, upd.getService().getKey()};

                try {
                    CommManager.send(new CommMessage(this.serviceId, destinationId, 17024, parameters));
                } catch (Exception e) {
                    LOG.error(strings[18], e);
                }
            }
        }

    }

    /**
     * Queues the update-way-status action from SystemActions for the sender on queue 0. It is
     * static and is also called from OpenCloseAction.addAction before each workflow. A failure is
     * logged as fatal and swallowed, so callers continue regardless.
     */
    public static void createActionToUpdatePosState(String senderId) {
        IAction action = SystemActions.getUpdateWayStatusAction(senderId);

        try {
            WflQueueMgr.getInstance(0).addAction(action);
        } catch (Throwable t) {
            LOG.fatal(strings[48] + action.getWorkflow() + strings[47], t);
        }

    }

    /**
     * Routes every open/close command id to the single OpenCloseAction. A new instance starts with
     * cleared fields. An existing one is released first, so done, succeeded, sender, command id,
     * date time and business day from the previous request do not carry over. release leaves
     * workflowName and crewManager alone, but handle overwrites both from each message.
     */
    public CommMessage processOpenClose(CommMessage message) {
        LOG.debug(strings[67]);
        if (this.openCloseAction == null) {
            this.openCloseAction = new OpenCloseAction();
            if (shortCircuit) {
                this.openCloseAction.release();
            }
        } else {
            this.openCloseAction.release();
        }

        return this.openCloseAction.handle(message);
    }

    /**
     * Returns the event recorder's file for the day in parameter 0; the path is the recorder path,
     * then the day, then strings[50]. When the file is missing, the day is parsed with the
     * strings[9] mask and reformatted with the system mask for a localized not-found text.
     * Exceptions, including a day that does not match the mask, are logged with the attempted
     * path, which is still null if building it failed.
     */
    public CommMessage processRequestTelog(CommMessage message) {
        String day = message.getParameterAsString(0);
        String path = null;
        LOG.info(strings[49] + day);

        try {
            path = PosDB.getInstance().getEventRecorder().getPath() + day + "" + strings[50];
            File file = new File(path);
            if (file.exists()) {
                return message.replySuccessfully(FileHelper.readBytes(file));
            }
            String formattedDay = DateWrapper.formatDateBySystemMask(DateWrapper.createDateByMask(strings[9], day));
            return message.replyUnsuccessfully(UTF8Converter.stringToUTF8(I18nMessage.getInstance().getTextMessage(strings[52], new String[]{formattedDay})));
        } catch (Exception e) {
            LOG.error(strings[51] + path + "", e);
            return message.replyUnsuccessfully(e);
        }
    }

    /**
     * Sends the bytes of the file named by parameter 0, whether the path is absolute or relative
     * to the working directory. It does so only if the file exists and its canonical path lies
     * inside the resource folder. Otherwise it replies unsuccessfully with text made of
     * strings[37], the path and strings[36]; IOExceptions from canonicalizing or reading
     * propagate.
     */
    public CommMessage processReadFile(CommMessage message) throws MessagingException, IOException {
        String path = message.getParameterAsString(0);
        File file = new File(path);
        if (file.exists() && isInResourceFolder(file)) {
            LOG.info(strings[35] + path);
            return message.replySuccessfully(FileHelper.readBytes(file));
        } else {
            String text = strings[37] + path + strings[36];
            LOG.info(text);
            return message.replyUnsuccessfully(text.getBytes());
        }
    }

    /**
     * Writes the payload to the file that resolveWriteTarget picks from a bare file name
     * (parameter 0) and a location key (parameter 1). FileOutputStream replaces any existing
     * content. An invalid name or key raises IllegalArgumentException out of this method, and
     * IOExceptions from opening or writing propagate the same way.
     */
    public CommMessage processWriteFile(CommMessage message) throws MessagingException, IOException {
        String fileName = message.getParameterAsString(0);
        String location = message.getParameterAsString(1);
        byte[] payload = message.getPayload();
        File file = resolveWriteTarget(fileName, location);
        OutputStream stream = new FileOutputStream(file);
        stream.write(payload);
        stream.close();
        LOG.info(strings[53] + file);
        return message.replySuccessfully();
    }

    /**
     * Replies with the whole local POS database file as the payload, read into memory in one
     * piece.
     */
    public CommMessage processGetPosDb(CommMessage message) throws MessagingException, IOException {
        File posDb = Loader.getLocalPosDB();
        return message.replySuccessfully(FileHelper.readBytes(posDb));
    }

    /**
     * Passes two flags and a package name to RegisterInsertHelper along with this message's
     * destination id, and replies with success once that call returns.
     */
    public CommMessage processRequestInsertionPkg(CommMessage message) throws MessagingException, IOException {
        boolean firstFlag = message.getParameterAsBoolean(0);
        boolean secondFlag = message.getParameterAsBoolean(1);
        String packageName = message.getParameterAsString(2);
        RegisterInsertHelper.processSendBigPackage(firstFlag, secondFlag, message.getDestinationId(), packageName);
        return message.replySuccessfully();
    }

    /**
     * Runs a workflow that another member requests. If queue 1 already holds 10 or more pending
     * actions, the request is refused with strings[39] and only logged; otherwise the workflow is
     * queued on queue 0. The last parameter is the request id, and any id other than -1 attaches a
     * WorkflowRequestNotifier for the outcome. For example, "store|12", "mode|x", "7" gives two
     * Parameters and request id 7 with a notifier; a last parameter of "-1" queues the workflow
     * with no observer.
     */
    public CommMessage processRemoteWorkflow(CommMessage message) throws MessagingException {
        boolean skip = shortCircuit;
        int actionsLeft = WflQueueMgr.getInstance(1).getActionsLeft();
        String workflow = new String(message.getPayload());
        String[] parameters = message.getParameters();
        Integer requestId = message.getParameterAsInteger(parameters.length - 1);
        if (actionsLeft >= 10) {
            LOG.warn(strings[38] + actionsLeft + strings[43] + requestId + strings[40] + workflow + strings[41]);
            return message.replyUnsuccessfully(strings[39].getBytes());
        } else {
            ArrayList list = new ArrayList();
            int index = 0;

            // the last parameter carries the request id
            while (index < parameters.length - 1) {
                Parameter parameter = new Parameter();
                String[] nameValue = StringHelper.split(parameters[index], '|');
                parameter.setName(nameValue[0]);
                parameter.setValue(nameValue[1]);
                list.add(parameter);
                ++index;
                if (skip) {
                    break;
                }
            }

            WorkflowRequestHelper.resetSession();
            Action action = new Action();
            action.setType(strings[42]);
            action.setWorkflow(workflow);
            action.setParameter(list);
            if (requestId.intValue() != -1) {
                action.setObserver(new WorkflowRequestNotifier(message.getDestinationId(), message.getSenderId(), requestId));
            }

            WflQueueMgr.getInstance(0).addAction(action);
            CommMessage reply = message.replySuccessfully();
            // A non-zero RecoverableException.counter toggles shortCircuit relative to the value
            // read at entry: false becomes true and true becomes false.
            if (RecoverableException.counter != 0) {
                shortCircuit = !skip;
            }

            return reply;
        }
    }

    /**
     * Forwards a completion report to RunRemoteWorkflowCommand.notify, keyed by the request id in
     * parameter 0 and the sender. Parameter 1 is the success flag, parameter 3 is a result text,
     * and the payload passes through unchanged; parameter 2 is not read.
     */
    public CommMessage processWorkflowCompleted(CommMessage message) throws MessagingException {
        Integer requestId = message.getParameterAsInteger(0);
        boolean succeeded = message.getParameterAsBoolean(1);
        byte[] payload = message.getPayload();
        String result = message.getParameterAsString(3);
        RunRemoteWorkflowCommand.notify(requestId, message.getSenderId(), succeeded, payload, result);
        return message.replySuccessfully();
    }

    /**
     * Stores the payload under the file name in parameter 0 through PosUrgentMessageAdaptor. A
     * false result gives a failure reply naming the file after strings[30].
     */
    public CommMessage processUrgentMessage(CommMessage message) throws MessagingException {
        String fileName = message.getParameterAsString(0);
        boolean saved = PosUrgentMessageAdaptor.saveMessageFile(fileName, message.getPayload());
        return saved ? message.replySuccessfully() : message.replyUnsuccessfully((strings[30] + fileName + "").getBytes());
    }

    /**
     * Marks the stored urgent message as sent and replies with success unless the adaptor throws.
     */
    public CommMessage processUrgentMessageSent(CommMessage message) throws MessagingException {
        PosUrgentMessageAdaptor.setUrgentMessageAsSent();
        return message.replySuccessfully();
    }

    /**
     * Clears the urgent message folder through the adaptor and then replies with success.
     */
    public CommMessage processUrgentMessageDelete(CommMessage message) throws MessagingException {
        PosUrgentMessageAdaptor.clearUrgentMessageFolder();
        return message.replySuccessfully();
    }

    /**
     * Stores the key and value from parameters 0 and 1 as a session property, then treats the key
     * strings[2] in a special way. While a transaction is in progress, the value of strings[2] is
     * read back from SessionContext and copied into property strings[0], and the screen is left
     * alone. Otherwise the routing session is updated for that key, the property is stored again,
     * and the current screen is shown again by its id. Any other key just stores the value and
     * reshows the screen.
     */
    public CommMessage processUpdateCODData(CommMessage message) throws MessagingException {
        String value = message.getParameterAsString(1);
        String key = message.getParameterAsString(0);
        BusinessObjectHelper.setSessionProperty(key, value, true);
        if (key.equals(strings[2]) && BusinessObjectHelper.isCurrentTransactionInProgress()) {
            LOG.debug(strings[1]);
            BusinessObjectHelper.setSessionProperty(strings[0], "" + SessionContext.getInstance().get(strings[2]), true);
            return message.replySuccessfully();
        } else {
            if (key.equals(strings[2])) {
                LOG.debug(strings[3]);
                BusinessObjectHelper.updateCODRoutingSession(value);
            }

            BusinessObjectHelper.setSessionProperty(key, value, true);
            BusinessObjectHelper.showScreen(BusinessObjectHelper.getAsynchronousUi().getCurrentScreenId() + "");
            return message.replySuccessfully();
        }
    }

    /**
     * Decodes the payload as UTF-8 and drops its first 23 chars. It then removes every
     * regular-expression match of strings[44] from the rest and commits the price-difference event
     * record that TransactionTelogHelper builds from it. A payload shorter than 23 chars makes
     * substring throw.
     */
    public CommMessage processAddMngAuth(CommMessage message) throws MessagingException {
        String payload = UTF8Converter.utf8ToString(message.getPayload());
        CoreEntityHelper.commit(TransactionTelogHelper.createTElogPriceDiff(payload.substring(23).replaceAll(strings[44], "")));
        return message.replySuccessfully();
    }

    /**
     * Status 5 yields an empty payload. Any other status is sent as four bytes: the status plus 48
     * (the ASCII code of '0'), followed by three zero bytes. For example, status 2 gives the bytes
     * 50, 0, 0, 0, that is '2' and three zeros; statuses above 9 produce bytes past the ASCII
     * digits.
     */
    public CommMessage processGetOperStatus(CommMessage message) throws MessagingException {
        return SystemHelper.getRegister().getPosStatus() == 5 ? message.replySuccessfully(new byte[0]) : message.replySuccessfully(new byte[]{(byte)(SystemHelper.getRegister().getPosStatus() + 48), 0, 0, 0});
    }

    /**
     * Maps a location key from the string table to a folder. strings[60] maps to the fixed folder
     * strings[63], and strings[59] maps to the resource folder itself. strings[58] and strings[62]
     * map to the subfolders strings[66] and strings[61] under it. Any other key, including null,
     * matches nothing and raises IllegalArgumentException with strings[65].
     */
    private File resolveWriteTarget(String fileName, String location) {
        // '/' and '\' are rejected so the file stays inside the chosen folder
        if (fileName.indexOf(47) == -1 && fileName.indexOf(92) == -1) {
            if (strings[60].equals(location)) {
                return new File(strings[63], fileName);
            } else if (strings[59].equals(location)) {
                return new File(ResourceLocator.getResourceLocation(), fileName);
            } else if (strings[58].equals(location)) {
                return new File(ResourceLocator.getResourceLocation() + strings[66], fileName);
            } else if (strings[62].equals(location)) {
                return new File(ResourceLocator.getResourceLocation() + strings[61], fileName);
            } else {
                throw new IllegalArgumentException(strings[65] + location);
            }
        } else {
            throw new IllegalArgumentException(strings[64] + fileName);
        }
    }

    // whether the file lies inside the resource folder
    private static boolean isInResourceFolder(File file) throws IOException {
        // Both paths are canonicalized, which resolves ".." and symbolic links. The separator
        // appended to the root stops a sibling such as "/res2/a" from matching the root "/res".
        // The root folder itself also fails, because its own path lacks the trailing separator.
        return file.getCanonicalPath().startsWith(new File(ResourceLocator.getResourceLocation()).getCanonicalPath() + File.separator);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error. Callers in
     * static initializers therefore need no checked handling, and a missing class fails class
     * initialization.
     */
    static Class classForName(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    // Single-character strings get an extra mask before decoding.
    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        // Combined with decode's position-0 key of 63, a lone char ends up XORed with 63 ^ 0x20,
        // which is 31; longer strings pass through unmasked. toCharArray returns a new array, so
        // decode can change it in place.
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    // Decodes a masked string with a five-byte repeating XOR key.
    private static String decode(char[] chars) {
        // Position i uses key index i % 5, so the keys repeat as 63, 35, 71, 67, 32; for example,
        // position 7 uses 7 % 5 = 2, which is key 71. Interning makes equal decoded strings share
        // one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Carries one open/close request from handle to its reply and observes the workflow it queues.
     * addAction registers this object as the action's observer, and actionCompleted or
     * actionFailed then set done, which waitForAction polls. Per-request state lives in instance
     * fields, so the enclosing PosAction calls release before each reuse.
     */
    private class OpenCloseAction implements IWflObserver {
        public static final String SUCCEEDED;
        public static final String FAILED;
        public static final String ERROR;
        /**
         * Set by the observer callbacks or by a failing addAction; waitForAction loops until it
         * turns true or its iteration limit is reached.
         */
        private boolean done = false;
        /**
         * Stays false unless actionCompleted finds the expected session result, and it decides
         * between SUCCEEDED and FAILED in the workflow replies.
         */
        private boolean succeeded = false;
        private String senderId = null;
        /**
         * -1 marks no request. handle sets it from the message, and getSessionResult and
         * replyWithStatus branch on it.
         */
        private int commandId = -1;
        private String dateTime = null;
        private String businessDay = null;
        private String workflowName = null;
        /**
         * Built from parameter 0 and placed on the register as its manager by applyRemoteManager.
         */
        private CrewMember crewManager = null;
        private static String[] labels;

        static {
            // The methods below read entries by fixed index, so positions in this table must not
            // change.
            String[] table = new String[65];
            FAILED = decode(unmask(""));
            ERROR = decode(unmask(""));
            SUCCEEDED = decode(unmask(""));
            table[0] = decode(unmask(""));
            table[1] = decode(unmask(""));
            table[2] = decode(unmask(""));
            table[3] = decode(unmask(""));
            table[4] = decode(unmask(""));
            table[5] = decode(unmask(""));
            table[6] = decode(unmask(""));
            table[7] = decode(unmask(""));
            table[8] = decode(unmask(""));
            table[9] = decode(unmask(""));
            table[10] = decode(unmask(""));
            table[11] = decode(unmask(""));
            table[12] = decode(unmask(""));
            table[13] = decode(unmask(""));
            table[14] = decode(unmask(""));
            table[15] = decode(unmask(""));
            table[16] = decode(unmask(""));
            table[17] = decode(unmask(""));
            table[18] = decode(unmask(""));
            table[19] = decode(unmask(""));
            table[20] = decode(unmask(""));
            table[21] = decode(unmask(""));
            table[22] = decode(unmask(""));
            table[23] = decode(unmask(""));
            table[24] = decode(unmask(""));
            table[25] = decode(unmask(""));
            table[26] = decode(unmask(""));
            table[27] = decode(unmask(""));
            table[28] = decode(unmask(""));
            table[29] = decode(unmask(""));
            table[30] = decode(unmask(""));
            table[31] = decode(unmask(""));
            table[32] = decode(unmask(""));
            table[33] = decode(unmask(""));
            table[34] = decode(unmask(""));
            table[35] = decode(unmask(""));
            table[36] = decode(unmask(""));
            table[37] = decode(unmask(""));
            table[38] = decode(unmask(""));
            table[39] = decode(unmask(""));
            table[40] = decode(unmask(""));
            table[41] = decode(unmask(""));
            table[42] = decode(unmask(""));
            table[43] = decode(unmask(""));
            table[44] = decode(unmask(""));
            table[45] = decode(unmask(""));
            table[46] = decode(unmask(""));
            table[47] = decode(unmask(""));
            table[48] = decode(unmask(""));
            table[49] = decode(unmask(""));
            table[50] = decode(unmask(""));
            table[51] = decode(unmask(""));
            table[52] = decode(unmask(""));
            table[53] = decode(unmask(""));
            table[54] = decode(unmask(""));
            table[55] = decode(unmask(""));
            table[56] = decode(unmask(""));
            table[57] = decode(unmask(""));
            table[58] = decode(unmask(""));
            table[59] = decode(unmask(""));
            table[60] = decode(unmask(""));
            table[61] = decode(unmask(""));
            table[62] = decode(unmask(""));
            table[63] = decode(unmask(""));
            table[64] = decode(unmask(""));
            labels = table;
        }

        /**
         * Clears per-request state before reuse; workflowName and crewManager are left as they
         * are, and handle overwrites both from each message.
         */
        public void release() {
            this.done = false;
            this.succeeded = false;
            this.senderId = null;
            this.commandId = -1;
            this.dateTime = null;
            this.businessDay = null;
        }

        /**
         * Reads parameters 0 to 3 into crewManager, dateTime, businessDay and workflowName, so the
         * message must carry at least four. It turns on remote mode for day open and end of day,
         * runs the branch for the command id, and then puts back the manager that was on the
         * register before. The finally block turns remote mode off, resets the day-open business
         * day and sets session flag labels[11] to FALSE, even when a branch throws.
         */
        public CommMessage handle(CommMessage message) {
            try {
                this.senderId = message.getSenderId();
                this.commandId = message.getCommandId();
                this.crewManager = CrewMember.createManager(message.getParameters()[0]);
                this.dateTime = message.getParameters()[1];
                this.businessDay = message.getParameters()[2];
                this.workflowName = message.getParameters()[3];
                // The shared lock is unlocked at the start, before any workflow runs.
                PosAction.openCloseLock.unlock();
                PosDayOpen.enableRemoteMode();
                PosDayOpen.setBusinessDay(this.businessDay);
                PosEndOfDay.enableRemoteMode();
                // Remembered so that the register's original manager can be restored after
                // applyRemoteManager replaces it.
                CrewMember currentManager = BusinessObjectHelper.getRegister().getManager();
                CommMessage reply;
                if (this.commandId == 19005) {
                    PosAction.LOG.debug(labels[13] + this.businessDay);
                    reply = this.replyWithStatus(message, null, new String[]{this.checkDayOpen() ? SUCCEEDED : FAILED});
                } else if (this.commandId == 19006) {
                    PosAction.LOG.debug(labels[10] + this.businessDay);
                    reply = this.dayOpenWorkflow(message);
                } else if (this.commandId == 19007) {
                    PosAction.LOG.debug(labels[16] + this.businessDay);
                    reply = this.replyWithStatus(message, null, new String[]{this.checkEndOfDay() ? SUCCEEDED : FAILED});
                } else if (this.commandId == 19008) {
                    PosAction.LOG.debug(labels[6] + this.businessDay);
                    reply = this.endOfDayWorkflow(message);
                } else if (this.commandId == 19009) {
                    PosAction.LOG.debug(labels[8]);
                    reply = this.replyWithStatus(message, null, null);
                } else if (this.commandId == 19024) {
                    PosAction.LOG.debug(labels[9]);
                    reply = message.replySuccessfully();
                } else {
                    // Any other command id gets an unsuccessful reply that names the id between
                    // labels[5] and labels[7].
                    reply = message.replyUnsuccessfully((labels[5] + this.commandId + labels[7]).getBytes());
                }

                // The restore happens only on the normal path; after an exception, the manager set
                // by applyRemoteManager stays on the register.
                if (currentManager != null) {
                    BusinessObjectHelper.getRegister().setManager(currentManager);
                }

                return reply;
            } catch (Throwable t) {
                // A Throwable becomes a reply with status ERROR and dialog text naming the command
                // id and the exception message, built by replyWithStatus like the normal replies.
                PosAction.LOG.error(labels[12], t);
                return this.replyWithStatus(message, labels[15] + this.commandId + labels[14] + t.getMessage(), new String[]{ERROR});
            } finally {
                SessionContext.getInstance().set(labels[11], Boolean.FALSE);
                PosDayOpen.disableRemoteMode();
                PosDayOpen.resetBusinessDay();
                PosEndOfDay.disableRemoteMode();
            }
        }

        /**
         * Puts the remote manager on the register and sets session flag labels[11] to TRUE;
         * handle's finally block sets the flag back to FALSE.
         */
        private void applyRemoteManager() {
            BusinessObjectHelper.getRegister().setManager(this.crewManager);
            SessionContext.getInstance().set(labels[11], Boolean.TRUE);
        }

        /**
         * Waits for queue 0 to stop executing: it checks up to three times, with a one-second
         * sleep after each busy check, and returns true as soon as the queue is idle. If the queue
         * is still busy after the third check, it shows dialog labels[41] and returns false. The
         * dialog goes through PosEndOfDay when endOfDay is true and through PosDayOpen otherwise.
         * With shortCircuit set, only one check is made and both dialogs can be shown.
         */
        private boolean waitForActions(boolean endOfDay) {
            boolean skip = PosAction.shortCircuit;
            int attempt = 0;

            while (attempt++ < 3) {
                if (!WflQueueMgr.getInstance(0).isExecutingAnyAction()) {
                    return true;
                }

                PosAction.LOG.debug(labels[39]);
                // sleepOwnerClass is resolved from labels[40] on first use and reused afterwards.
                ThreadHandler.sleep(PosAction.sleepOwnerClass == null ? (PosAction.sleepOwnerClass = PosAction.classForName(labels[40])) : PosAction.sleepOwnerClass, 1000L);
                if (skip) {
                    break;
                }
            }

            if (endOfDay) {
                PosEndOfDay.showDialogTextMessage(labels[41]);
                if (!skip) {
                    return false;
                }
            }

            PosDayOpen.showDialogTextMessage(labels[41], null);
            return false;
        }

        /**
         * Runs the end-of-day workflow when queue 0 is idle and PosEndOfDay.canClose agrees. It
         * then waits up to 599 polls of 500 ms, about five minutes, for the workflow to finish. A
         * blank workflow name in the message is replaced by a configuration lookup with
         * labels[17], labels[22] and labels[23]. If the idle wait or canClose fails, succeeded
         * keeps its cleared value false and the reply status is FAILED.
         */
        private CommMessage endOfDayWorkflow(CommMessage message) throws Exception {
            if (this.waitForActions(true)) {
                this.applyRemoteManager();
                if (PosEndOfDay.canClose()) {
                    this.applyRemoteManager();
                    if (this.workflowName == null || this.workflowName.trim().length() == 0) {
                        this.workflowName = NewPOS.getService().getConfiguration().getParameter(labels[17], labels[22], labels[23]);
                    }

                    this.addAction(this.workflowName);
                    this.waitForAction(600, this.workflowName, labels[21]);
                }
            }

            return this.replyWithStatus(message, null, new String[]{this.succeeded ? SUCCEEDED : FAILED});
        }

        /**
         * Runs a check only. When the message names no workflow, one is looked up with labels[42]
         * and labels[43]. If a workflow results, it is queued and waited on for at most 39 polls
         * of 500 ms, which is 19.5 s. If the lookup yields null, PosEndOfDay.canClose is returned
         * directly. A timed-out wait leaves succeeded false, so the check fails.
         */
        private boolean checkEndOfDay() throws Exception {
            boolean result = false;
            if (this.waitForActions(true)) {
                this.applyRemoteManager();
                if (this.workflowName == null || this.workflowName.trim().length() == 0) {
                    this.workflowName = NewPOS.getService().getConfiguration().getParameter(labels[17], labels[42], labels[43]);
                }

                if (this.workflowName == null) {
                    result = PosEndOfDay.canClose();
                    if (!PosAction.shortCircuit) {
                        return result;
                    }
                }

                this.addAction(this.workflowName);
                this.waitForAction(40, this.workflowName, labels[44]);
                result = this.succeeded;
            }

            return result;
        }

        /**
         * Works the same way as checkEndOfDay for day open. The configuration lookup uses
         * labels[20] and labels[18], and PosDayOpen.canOpen decides when no workflow is found.
         */
        private boolean checkDayOpen() throws Exception {
            boolean result = false;
            if (this.waitForActions(false)) {
                this.applyRemoteManager();
                if (this.workflowName == null || this.workflowName.trim().length() == 0) {
                    this.workflowName = NewPOS.getService().getConfiguration().getParameter(labels[17], labels[20], labels[18]);
                }

                if (this.workflowName == null) {
                    result = PosDayOpen.canOpen();
                    if (!PosAction.shortCircuit) {
                        return result;
                    }
                }

                this.addAction(this.workflowName);
                this.waitForAction(40, this.workflowName, labels[19]);
                result = this.succeeded;
            }

            return result;
        }

        /**
         * Works like endOfDayWorkflow but is gated by PosDayOpen.canOpen. It also sets the system
         * clock from the message's date time before queuing the workflow, so the workflow runs
         * after the clock change.
         */
        private CommMessage dayOpenWorkflow(CommMessage message) throws Exception {
            if (this.waitForActions(false)) {
                this.applyRemoteManager();
                if (PosDayOpen.canOpen()) {
                    this.applyRemoteManager();
                    this.setSystemDateTime();
                    if (this.workflowName == null || this.workflowName.trim().length() == 0) {
                        this.workflowName = NewPOS.getService().getConfiguration().getParameter(labels[17], labels[34], labels[33]);
                    }

                    this.addAction(this.workflowName);
                    this.waitForAction(600, this.workflowName, labels[32]);
                }
            }

            return this.replyWithStatus(message, null, new String[]{this.succeeded ? SUCCEEDED : FAILED});
        }

        /**
         * Polls done every 500 ms for at most maxIterations minus one passes; because of the
         * pre-increment, 40 means 39 passes. Every 50th pass appends the names of queue 0's
         * pending actions to the debug line. Returning does not mean the workflow finished;
         * callers read succeeded, which stays false on a timeout.
         */
        private void waitForAction(int maxIterations, String workflowName, String operationName) {
            int iteration = 0;

            while (!this.done && ++iteration < maxIterations) {
                String pending = "";
                if (iteration % 50 == 0) {
                    String prefix = labels[38];
                    pending = prefix + StringHelper.arrayToString(WflQueueMgr.getInstance(0).getPendingActionNames());
                }

                PosAction.LOG.debug(this.done + labels[37] + workflowName + labels[36] + operationName + labels[35] + iteration + pending);
                ThreadHandler.sleep(this.getClass(), 500L);
                Thread.yield();
                if (PosAction.shortCircuit) {
                    break;
                }
            }

        }

        /**
         * Sets the OS clock from dateTime and logs the local time before and after, in mask
         * labels[3]. Exceptions are logged and swallowed, so the caller still queues the day-open
         * workflow.
         */
        private void setSystemDateTime() {
            try {
                PosAction.LOG.debug(labels[1]);
                PosAction.LOG.debug(labels[2] + DateWrapper.formatDate(labels[3], new Date()));
                NativeUtil.getInstance().setDateTime(this.dateTime);
                PosAction.LOG.debug(labels[4] + DateWrapper.formatDate(labels[3], new Date()));
            } catch (Throwable t) {
                PosAction.LOG.error(labels[0], t);
            }

        }

        /**
         * Builds the reply: status becomes the reply parameters, and an XML summary encoded as
         * UTF-8 becomes the payload. When no dialog text is given, the last dialog message, the
         * warnings and the session result come from PosDayOpen for 19005 and 19006, and from
         * PosEndOfDay for 19007 and 19008. Other ids send an empty session result, no warnings and
         * a cleaned null dialog. A failure while building ends in an unsuccessful reply carrying
         * the exception.
         */
        private CommMessage replyWithStatus(CommMessage message, String dialogMessage, String[] status) {
            boolean skip = PosAction.shortCircuit;
            PosAction.LOG.debug(labels[50]);
            String sessionResult = "";
            List warnings = Collections.EMPTY_LIST;
            // With shortCircuit set, a day-open id does not leave the block early, but the
            // end-of-day test then fails for it, so the day-open values remain.
            collect: {
                if (dialogMessage == null) {
                    if (this.commandId == 19006 || this.commandId == 19005) {
                        dialogMessage = PosDayOpen.getLastDialogMessage();
                        sessionResult = (String) SessionContext.getInstance().get(labels[30]);
                        warnings = PosDayOpen.getWarnings();
                        if (!skip) {
                            break collect;
                        }
                    }

                    if (this.commandId == 19008 || this.commandId == 19007) {
                        dialogMessage = PosEndOfDay.getLastDialogMessage();
                        warnings = PosEndOfDay.getWarnings();
                        sessionResult = (String) SessionContext.getInstance().get(labels[31]);
                    }
                }
            }

            XMLString xml = new XMLString(false);
            xml.addTag(labels[61]);
            xml.addTagDontClose(labels[51]);
            IRegister register = SystemHelper.getRegister();
            String day;
            // The day attribute comes from parameter 2 of the message for 19006, from the
            // register's business day for 19008, and from today's date in mask labels[49] for
            // every other id. shortCircuit makes every id fall through to today's date. A null
            // from the first two sources is then replaced by the register's business day.
            resolved: {
                fallback: {
                    switch (message.getCommandId()) {
                        case 19006:
                            day = message.getParameters()[2];
                            if (skip) {
                                break;
                            }
                            break resolved;
                        case 19008:
                            break;
                        default:
                            break fallback;
                    }
                    day = register.getBusinessDay();
                    if (!skip) {
                        break resolved;
                    }
                }
                day = DateWrapper.formatDate(labels[49], new Date());
            }

            if (day == null) {
                day = register.getBusinessDay();
            }

            xml.addAttribute(labels[55], day);
            xml.addAttribute(labels[45], DateWrapper.formatDate(labels[54], register.getOpenedDate()));
            xml.addAttribute(labels[56], this.commandId);
            xml.addAttribute(labels[46], sessionResult);
            xml.addAttribute(labels[60], this.cleanMessage(dialogMessage));
            xml.addAttribute(labels[59], register.getInitialEternalGT());
            xml.addAttribute(labels[48], register.getInitialCouponNumber());
            // Each warning is a String[] read at indexes 0 to 2. The third entry uses the same
            // attribute label, labels[60], as the dialog message, but it is not passed through
            // cleanMessage.
            if (warnings.size() > 0) {
                xml.addTagDontClose(labels[58]);

                for (String[] warning : (List<String[]>) warnings) {
                    xml.addTagDontClose(labels[53]);
                    xml.addAttribute(labels[57], warning[0]);
                    xml.addAttribute(labels[47], warning[1]);
                    xml.addAttribute(labels[60], warning[2]);
                    xml.closeTag();
                    if (skip) {
                        break;
                    }
                }

                xml.closeTag();
            }

            xml.closeTag();
            PosAction.LOG.debug(labels[52] + xml);

            try {
                return message.replySuccessfully(status, UTF8Converter.stringToUTF8(xml.toString()));
            } catch (Exception e) {
                return message.replyUnsuccessfully("", e);
            }
        }

        /**
         * Null becomes an empty string; otherwise matches of the regular expressions labels[63]
         * and labels[64] are removed before the text goes into an XML attribute.
         */
        private String cleanMessage(String message) {
            return message != null ? message.replaceAll(labels[63], "").replaceAll(labels[64], "").replaceAll("", "").replaceAll("", "").replaceAll("", "") : "";
        }

        /**
         * Maps the day-open ids to session key labels[30] and the end-of-day ids to labels[31].
         * Any other id throws; actionCompleted catches and logs that, leaves succeeded unchanged
         * and still sets done.
         */
        private String getSessionResult(int commandId) {
            String result;
            if (commandId != 19006 && commandId != 19005) {
                if (commandId != 19008 && commandId != 19007) {
                    throw new RuntimeException(labels[29] + commandId + labels[28]);
                }

                result = (String) SessionContext.getInstance().get(labels[31]);
            } else {
                result = (String) SessionContext.getInstance().get(labels[30]);
            }

            return result;
        }

        /**
         * Queues a status-update action for the requester, then the workflow with this object as
         * its observer. If queuing throws, done and succeeded are set at once, so waitForAction
         * exits on its next check instead of polling until the limit.
         */
        public void addAction(String workflowName) {
            try {
                PosAction.LOG.debug(labels[26] + workflowName + labels[27]);
                PosAction.createActionToUpdatePosState(this.senderId);
                Action action = new Action();
                action.setType(labels[24]);
                action.setWorkflow(workflowName);
                action.setObserver(this);
                WflQueueMgr.getInstance(0).addAction(action);
            } catch (Throwable t) {
                PosAction.LOG.error(labels[25], t);
                this.succeeded = false;
                this.done = true;
            }

        }

        /**
         * Called when the workflow finishes. Success means the session result for the current
         * command id equals the empty string, so a null result or any text counts as failure. done
         * is set in finally, so even a failed lookup releases the thread waiting in waitForAction.
         */
        public void actionCompleted(IAction action) {
            try {
                this.succeeded = "".equals(this.getSessionResult(this.commandId));
            } catch (Throwable t) {
                PosAction.LOG.error(labels[62], t);
            } finally {
                this.done = true;
            }

        }

        /**
         * Records the failure and releases the waiting thread. done is set before logging and
         * again in finally, so a logger that throws still leaves it true.
         */
        public void actionFailed(IAction action, Throwable cause) {
            try {
                this.succeeded = false;
                this.done = true;
                PosAction.LOG.error(labels[62], cause);
            } catch (Throwable t) {
                PosAction.LOG.error(labels[62], t);
            } finally {
                this.done = true;
            }
        }

        // Single-character strings get an extra mask before decoding.
        private static char[] unmask(String text) {
            char[] chars = text.toCharArray();
            // Combined with this class's position-0 key of 101, a lone char ends up XORed with
            // 0x3e ^ 101, which is 91.
            if (chars.length == 1) {
                chars[0] ^= 0x3e;
            }
            return chars;
        }

        // Decodes a masked string with a five-byte repeating XOR key.
        private static String decode(char[] chars) {
            // The keys cycle through 101, 98, 88, 76, 62 by i % 5; for example, position 9 uses 9
            // % 5 = 4, which is key 62.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 101;
                        break;
                    case 1:
                        key = 98;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 76;
                        break;
                    default:
                        key = 62;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
