/*
 * Runs automatic drawer counts and stores the collected results in the session context. It counts
 * either one POS given as the first parameter or every node returned by
 * `WayGetNodesPropertiesCommand`. Each count appends a three-string row: the POS id, a status
 * entry from the string table, and either the coin quantities or the error message. Before
 * counting, `execute` requires `isWSOnLine` to be true and, when a tender id is given, that it
 * matches the local cash changer's tender. The message text is saved before counting and restored
 * in a finally block, because `addDrawerCount` writes progress text over it.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.wrappers.CashChanger;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.command.AutomaticDrawerCountCommand;
import com.selsavia.pos.core.command.WayGetNodesPropertiesCommand;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the automatic drawer count for the given POS or for every node,
 * and stores the results in the session.
 */
public class PosDoAutomaticDrawerCount implements IBusinessObject {

    private static final Log LOG = LogFactory.getLog(PosDoAutomaticDrawerCount.class);

    private static final int PARAM_POS_ID = 0;

    private static final int PARAM_TENDER_ID = 1;

    /**
     * Rebuilt on every `execute` and appended to by `addDrawerCount`. Each element is a
     * `String[3]` of id, status entry and detail, and the list is then placed in the session.
     */
    private List results = null;

    /**
     * Decoded once at class load and read only by index, for log text, message keys, status values
     * and the session key.
     */
    private static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };

    public boolean execute(String[] incomingParameters) throws RecoverableException  {
        boolean runOnlyTest = BusinessObjectHelper.debugFlag;
        // Stops with a dialog before any parameter is read.
        if (!BusinessObjectHelper.isWSOnLine()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[2]));
            return false;
        }
        String posId = null;
        // An empty first parameter means no single POS: `posId` stays null and every node is
        // counted.
        if (incomingParameters.length > 0
                && !incomingParameters[0].equals("")) {
            posId = ParameterAssertionHelper.parseToString(incomingParameters, PARAM_POS_ID);
        }
        // The tender id is compared only when a cash changer exists and reports a non-null tender
        // id. A mismatch shows a dialog and returns false before any count runs.
        if (incomingParameters.length > 1 && incomingParameters[PARAM_TENDER_ID] != null) {
            String tenderId = ParameterAssertionHelper.parseToString(incomingParameters, PARAM_TENDER_ID);
            CashChanger cashChanger = JposAdaptersHelper.getCashChanger();
            if (cashChanger != null) {
                String posDrawerId = cashChanger.getTederId();
                if (posDrawerId != null && !posDrawerId.equals(tenderId)) {
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                            I18nMessage.getInstance().getTextMessage(strings[1]));
                    return false;
                }
            }
        }

        // A new list on each run, so rows from an earlier `execute` are not carried over.
        results = new ArrayList();

        try {
            // `saveMessageText` pairs with `restoreMessageText` in the finally block, so the
            // progress text from `addDrawerCount` is replaced even when a count throws.
            BusinessObjectHelper.getAsynchronousUi().saveMessageText();
            if (posId == null) {
                addAllDrawerCounts();
                if (runOnlyTest) {
                    addDrawerCount(posId);
                }
            } else {
                addDrawerCount(posId);
            }
        } finally {
            BusinessObjectHelper.getAsynchronousUi().restoreMessageText();
        }

        LOG.debug(strings[4]);
        int size = results.size();
        for (int i = 0; i < size; i++) {
            // Each row is logged as id, status and detail, separated by table entries 0, 6 and 3.
            String[] result = (String[]) results.get(i);
            LOG.debug(strings[0] + result[0] + strings[6] + result[1] + strings[3] + result[2]);
            if (runOnlyTest) {
                break;
            }
        }

        // The list is stored and true is returned even when it is empty, for example when the
        // nodes command fails and no row was added.
        SessionContext.getInstance().set(strings[5], results);

        return true;
    }

    /**
     * Shows a progress message built from `posId`, then runs `AutomaticDrawerCountCommand` for it.
     * When `process` returns true, it records a row with entry 7 and `getCoinsQuantities`;
     * otherwise it records a row with entry 8 and `getErrorMessage`.
     */
    private void addDrawerCount(String posId) throws RecoverableException {
        BusinessObjectHelper.getAsynchronousUi().showMessageText(
                I18nMessage.getInstance().getTextMessage(strings[9], new String[] {posId}));
        AutomaticDrawerCountCommand command = new AutomaticDrawerCountCommand(posId);
        boolean res = command.process();
        if (res) {
            results.add(new String[]{posId, strings[7], command.getCoinsQuantities()});
            if (!BusinessObjectHelper.debugFlag) {
                return;
            }
        }
        results.add(new String[]{posId, strings[8], command.getErrorMessage()});
    }

    /**
     * Adds nothing when the nodes command fails. Otherwise each node's first property is used as
     * the POS id, and its fourth property is logged with it before that POS is counted.
     */
    private void addAllDrawerCounts() throws RecoverableException {
        WayGetNodesPropertiesCommand command = new WayGetNodesPropertiesCommand();
        if (command.process()) {
            List nodesProperties = command.getNodesProperties();
            for (int i = 0; i < nodesProperties.size(); i++) {
                String[] prop = (String[]) nodesProperties.get(i);
                String posId = prop[0];
                LOG.debug(strings[11] + posId + strings[10] + prop[3]);
                addDrawerCount(posId);
                if (BusinessObjectHelper.debugFlag) {
                    break;
                }
            }
        }
    }

    public void close() {
    }

    public String getAuthorization(String objectName) {
        return BusinessObjectHelper.getAuthorization(this, objectName);
    }

    public int getProperties() {
        return 1;
    }

    public boolean open() {
        return true;
    }
    
    /**
     * Copies the string into a new char array. A one-character string also has its char XORed with
     * 76 before `decode` runs.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();            
        if (chars.length == 1)
            chars[0] ^= 76;
        return chars;
    }

    // decodes an entry of the string table with a repeating five-value XOR key
    private static String decode(char[] string) {
        // Works in place on the array from `toChars` and interns the result, so equal entries
        // share one `String`.
        char[] chars = string;
        int l = chars.length;
        for (int i = 0; i < l; ++i) {
            int key;
            // The key cycles by index mod 5; for example, index 6 gives 6 % 5 = 1 and so key 42.
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
