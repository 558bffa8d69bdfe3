/*
 * Asks a pod service for an order's production state and keeps the answer in fields. A constructor
 * builds a message with code 1011 carrying one order key, given directly or read from a
 * transaction. process sends it to the first available member of the current register's pod and,
 * on success, copies four reply parameters into the fields. When built from a transaction, the
 * same values are also pushed into it through updateProductionValues, and the getters return -1 or
 * an empty side until process succeeds.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.newtransaction.Transaction;

public class QueryOrderCommand extends BaseCommand {
    private final Transaction transaction;
    private final CommMessage outgoingMsg;
    /**
     * -1 marks a value not yet received; major, minor and status keep it while replies fail.
     */
    private int major = -1;
    private int minor = -1;
    private int status = -1;
    private String side = "";
    private static String serviceName = unscramble(toKey(""));

    public QueryOrderCommand(String s) throws MessagingException {
        // With no transaction, process only fills this object's fields.
        transaction = null;
        outgoingMsg = CommManager.createMessage(getPOSId(), serviceName, 1011, new String[] {s});
    }

    public QueryOrderCommand(Transaction transaction1) throws MessagingException {
        transaction = transaction1;
        outgoingMsg = CommManager.createMessage(getPOSId(), serviceName, 1011, new String[] {
            transaction1.getOrderKey()
        });
    }

    public boolean process() throws RecoverableException {
        // The pod is resolved from the current session's register each time process runs, not when
        // the command is built.
        CommMessage commmessage = 
            CommManager.sendToFirstAvailableMember(outgoingMsg, StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId()));
        if(commmessage.hasSucceeded()) {
            major = commmessage.getParameterAsInt(0);
            minor = commmessage.getParameterAsInt(1);
            status = commmessage.getParameterAsInt(2);
            side = commmessage.getParameterAsString(3);
            // A single space in parameter 3 means no side, so callers see "" instead of " ".
            if(side != null && side.equals(" "))
                side = "";
            if(transaction != null)
                transaction.updateProductionValues(major, minor, side);
            return true;
        } else {
            // A failed reply leaves the fields as they were before the call.
            return false;
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getStatus() {
        return status;
    }

    public String getSide() {
        return side;
    }

    private static char[] toKey(String s) {
        char ac[] = s.toCharArray();
        // Only a one-character input is altered here; input of any other length reaches unscramble
        // unchanged.
        if(ac.length == 1)
            ac[0] ^= 0x23;
        return ac;
    }

    // XOR-decodes an obfuscated literal with a repeating five-character key
    private static String unscramble(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++) {
            ac1[j] ^= "\b\013li#".charAt(j % 5);
        }

        return (new String(ac1)).intern();
    }
}
