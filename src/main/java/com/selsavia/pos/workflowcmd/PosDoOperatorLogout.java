/*
 * Logs the operator out of the register: after checking that no sale is open and that the register
 * state allows it, it updates the UI and customer displays and builds an operator event. In fiscal
 * mode it also reads the fiscal printer and writes a fiscal record holding the printer's counters
 * and per-tax text. The operator event then goes to BusinessObjectHelper.handleOperatorIO,
 * unserved sales from the register history may be sent to the kitchen display as served, and the
 * UI is reset to show no operator. User texts come from the STRINGS table, which toChars and
 * decode build once when the class loads.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.NumberFormatHelper;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.KvsServePressedCommand;
import com.selsavia.pos.core.eventlog.TlogFiscal;
import com.selsavia.pos.core.eventlog.TlogOperator;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command responsible for to log out the operator from a POS.
 */
public class PosDoOperatorLogout implements IBusinessObject{
    /**
     * Shared by all instances; used only when a kitchen display serve call fails.
     */
    private static final Log LOG = LogFactory.getLog(PosDoOperatorLogout.class);

    /**
     * Issues logout of the operator from the POS.
     *  
     * @return false if operation was canceled; true otherwise
     * @throws RecoverableException if the command fails
     */
    public boolean execute(String[] surrogate) throws RecoverableException {

        // Collects one text block per tax entry, and only in fiscal mode; it ends up in the fiscal
        // record's text fields.
        StringBuffer reductionBuffer = new StringBuffer();

        // Nothing is shown or changed before this check, so a refused logout leaves displays,
        // session context and printer untouched.
        if (!verifyPreconditions())
            return false;

        BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(STRINGS[8]));
        // JPOS - Display identification on Customer Display
        String customODisplayText = I18nMessage.getInstance().getTextMessage(STRINGS[9]);
        // The customer displays are written and then closed, so the text stays on them after
        // logout.
        JposAdaptersHelper.displayTextAtCustomerDisplays(customODisplayText);
        JposAdaptersHelper.closeCustomerDisplays();

        // The receipt number is read from the printer helper here, before any of the fiscal steps
        // below run.
        TlogOperator operatorEvent = (TlogOperator) TELogHandler.create(204);
        operatorEvent.setOperation(1);
        operatorEvent.setTlogRcp(PrintingHelper.getInstance().getCurrentCouponNumber());
        // The key STRINGS[7] lives only while the logout runs; it is removed right after
        // handleOperatorIO. The key STRINGS[10] is not removed in this method.
        SessionContext.getInstance().set(STRINGS[7],STRINGS[14]);
        SessionContext.getInstance().set(STRINGS[10],STRINGS[12]);
        boolean result = true;

        // Fiscal mode reads the printer's info before logout so that its counters can be logged in
        // the fiscal record.
        if (PrintingHelper.getInstance().isFiscalMode()){

            BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(STRINGS[11]));
            if (PrintingHelper.getInstance().isFiscalModeOn()){
                // Waits 300 ms before getInfo only when fiscal mode is on.
                ThreadHandler.sleep(PosDoOperatorLogout.class, 300L);
            }
            PrintingHelper.getInstance().getInfo(true);
            BusinessObjectHelper.getAsynchronousUi().showMessageText("");
            BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(STRINGS[8]));

            TlogFiscal fiscal = (TlogFiscal)TELogHandler.create(89);

            fiscal.setTlogPOS(BusinessObjectHelper.getRegister().getPosIdNumber());
            fiscal.setTlogFPNumber1(PrintingHelper.getInstance().getFiscalReceiptNumber());
            /* Sends grand total as integer */
            long fpNumber2Parsed = Long.parseLong(NumberFormatHelper.removeSeparator(PrintingHelper.getInstance().getCurrentGrandTotal().toString()));
            // Long.parseLong throws NumberFormatException unless the text left after
            // removeSeparator is a plain integer.
            fiscal.setTlogFPNumber2(fpNumber2Parsed);
            fiscal.setTlogFPNumber3(PrintingHelper.getInstance().getNonFiscalCounter());
            fiscal.setTlogFPNumber4(PrintingHelper.getInstance().getCurrentReductionNumber());
            List taxInformationList = PrintingHelper.getInstance().getTaxInformationList();
            String[] reductionArray = null;
            // Each entry is cast to String[] and elements 0 to 2 are read, so every entry must
            // hold at least three strings. The first element goes through setZerosOnLeft with
            // width 3.
            for (int j = 0; j < taxInformationList.size(); j++){
                reductionArray = (String[])taxInformationList.get(j);
                reductionBuffer.append(STRINGS[13]).append(NumberHelper.setZerosOnLeft(reductionArray[0],3));
                reductionBuffer.append(STRINGS[15]).append(reductionArray[1]).append(STRINGS[5]).append(reductionArray[2]);
                reductionBuffer.append("");
            }
            fiscal.setTlogTextFields(reductionBuffer.toString());
            CoreEntityHelper.write(fiscal);
        }

        // Stays null off a front counter, so kvsServeTransactions then serves nothing and only
        // clears the sale panels.
        ITransaction[] history = null;

        if (SystemHelper.isFrontCounter()){
            // get the sales history of the register
            List historyList = BusinessObjectHelper.getRegister().getTransactionHistory();
            // The history is copied into an array before handleOperatorIO runs, so serving below
            // works on the list as it stood at that point.
            history = (ITransaction[])historyList.toArray(new ITransaction[historyList.size()]);
        }

        BusinessObjectHelper.handleOperatorIO(BusinessObjectHelper.getRegister(),operatorEvent);
        SessionContext.getInstance().remove(STRINGS[7]);

        // After the operator event is handled, fiscal mode syncs the register from the printer and
        // records the current printer values with flag false.
        if (PrintingHelper.getInstance().isFiscalMode()) {
            BusinessObjectHelper.getRegister().synchronizeFromFiscalPrinter();
            PrintingHelper.getInstance().recordTlogFPCurrentValuesIdentifier(false);
        }

        // send all outstanding sales to kitchen display system
        kvsServeTransactions(history);

        // The UI reset runs last, after the kitchen display calls, so it also follows the sale
        // panel clear done there.
        BusinessObjectHelper.getAsynchronousUi().showMessageText("");
        BusinessObjectHelper.getAsynchronousUi().setOperator(
                I18nMessage.getInstance().getTextMessage(STRINGS[6]));
        UiConnector.getInstance().showIcon(BusinessObjectHelper.getRegister().getPosStatus());

        BusinessObjectHelper.getAsynchronousUi().showMessageText("");
        BusinessObjectHelper.refreshPodTypeOnUI();
        return result;
    }

    /**
     * Send the transactions to KVS.
     * 
     * @param history - array of transaction to serve
     * @throws MessagingException
     */
    private void kvsServeTransactions(ITransaction[] history) throws MessagingException{
        // Serving needs all three: double-crew production serving, associated members for
        // STRINGS[2], and a history array. Otherwise the loop is skipped, but the sale panels are
        // still cleared.
        if (SystemHelper.doubleCrewServesOnProduction() && NewPOS.getInstance().getAssociatedMembers(STRINGS[2]) != null
                && history != null){
            for (int i = 0; i < history.length; i++){
                ITransaction transaction = history[i];
                // 0x400 marks a sale that was already served
                if ((transaction.getSaleStatus() & 0x400) == 0){
                    KvsServePressedCommand command = new KvsServePressedCommand(transaction.getOrderKey());
                    // A failed or throwing serve is only logged with its order key, and the loop
                    // carries on with the next sale.
                    try{
                        if (!command.process()){
                            LOG.error(new StringBuffer(STRINGS[1]).append(transaction.getOrderKey()).append(
                                STRINGS[0]).toString());
                        }
                    }
                    catch (RecoverableException re){
                        LOG.error(new StringBuffer(STRINGS[1]).append(transaction.getOrderKey()).append(
                            STRINGS[0]).toString(), re);
                    }
                }
            }

        }

        BusinessObjectHelper.getAsynchronousUi().clearAllSalePanels();
    }

    /**
     * Verifies the preconditions to make this command.
     * 
     * @return true if it is valid; false otherwise.
     * @throws UiException 
     */
    protected boolean verifyPreconditions() throws UiException {
        // An open sale blocks logout whatever the register state.
        if (BusinessObjectHelper.getRegister().getCurrentTransaction() != null){
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(STRINGS[3]));
            return false;
        }
        else if ((BusinessObjectHelper.getRegister().getPosStatus() == 4) &&
                (BusinessObjectHelper.getRegister().getOperator() != null) &&
                (("").equals(BusinessObjectHelper.getRegister().getOperator().getId()))
            || (BusinessObjectHelper.getRegister().getPosStatus() == 4) &&
                (BusinessObjectHelper.getRegister().getOperator() == null)
            || ((BusinessObjectHelper.getRegister().getPosStatus() != 4) &&
                (BusinessObjectHelper.getRegister().getPosStatus() != 3) &&
                (BusinessObjectHelper.getRegister().getPosStatus() != 2)) && !SystemHelper.isAutomaticLoginOn()){
            // Refuses in three cases: status 4 with an operator whose id is empty; status 4 with
            // no operator; or a status other than 2, 3 or 4 while automatic login is off. Example:
            // status 5 with automatic login on passes, and status 4 with an empty operator id
            // fails even with automatic login on.
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(STRINGS[4]));
            return false;
        }
        return true;
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    public int getProperties() {
        return 1;
    }

    /**
     * Delegates the authorization lookup for the named parameter to BusinessObjectHelper, passing
     * this command.
     */
    public String getAuthorization(String paramName) {
        return BusinessObjectHelper.getAuthorization(this, paramName);
    }

    /** Encoded texts used by this command, decoded when the class is loaded. */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    /**
     * Changes only one-character texts, XORing that character with 0xe before decode. toCharArray
     * gives a fresh array, so decode's in-place edits never touch the literal.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 (8, 11, 4, 108, 14).
     * Example: index 7 gives 7 % 5 = 2, so key 4. Interning makes equal results share one String
     * instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
