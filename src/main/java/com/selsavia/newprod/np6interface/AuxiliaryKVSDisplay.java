/*
 * Represents a display for an auxiliary area that, on requestControl, sends the area id to the KVS
 * as message 10018 and reports whether the reply succeeded. The round trip is timed, and a warning
 * is logged when it exceeds loggingTimeoutThreshold. When the reply's first parameter is not
 * empty, it logs a warning, builds a header-only ProductionCmd and hands it to the
 * ProductionProcessor, but the returned result still comes from the reply. The static initializer
 * resolves the logger's class through classForName, and the log texts come from the private
 * toKeyChars and decrypt helpers.
 */
package com.selsavia.newprod.np6interface;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuxiliaryKVSDisplay extends NP60KvsDisplay {
    /**
     * Assigned in the static block below, after the strings array, because static initializers run
     * in textual order.
     */
    private static final Log LOG;
    /**
     * Kept as text because it travels as a message parameter; for example, area 3 becomes "3".
     */
    private final String auxAreaId;
    /**
     * Separate from the enabled value passed to the superclass constructor. It starts false and
     * changes only through setEnabeld.
     */
    private boolean enabled;
    static Class auxiliaryClass;
    /**
     * Log texts used by requestControl: index 0 for the non-empty reply warning, and 2 and 1
     * around the command id and elapsed time in the timing warning.
     */
    private static String[] strings = {
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars(""))
    };

    static {
        Class loggerClass = auxiliaryClass;
        if(loggerClass == null) {
            // Caches the resolved class in auxiliaryClass. A failed lookup surfaces as
            // NoClassDefFoundError, which aborts class initialization.
            loggerClass = auxiliaryClass = classForName(decrypt(toKeyChars("")));
        }

        LOG = LogFactory.getLog(loggerClass);
    }

    public AuxiliaryKVSDisplay(int auxAreaId, String prodId, String resourceId, boolean enabled, IProductionArea.ProductionFilter filter) {
        super(prodId, resourceId, resourceId, 0, enabled, null, null, filter, -1);
        this.auxAreaId = auxAreaId + "";
    }

    /**
     * Returns false without messaging when the processor is inactive, and also when sending throws
     * MessagingException. Otherwise it returns the reply's success flag. isDataSent is copied into
     * communicationSucceeded only on the non-empty-reply path.
     */
    protected boolean requestControl(boolean isDataSent) {
        if(!ProductionProcessor.getInstance().isActive()) {
            return false;
        } else {
            try {
                CommMessage msg = CommManager.createMessage(this.getProdID(), this.getKvsID(), 10018, new String[]{this.auxAreaId});
                long currentTime = System.currentTimeMillis();
                CommMessage response = CommManager.send(msg, 5000, 5000);
                // Elapsed milliseconds. For example, a start at 1000 and an end at 1350 give 350,
                // which is logged if the threshold is below 350.
                currentTime = System.currentTimeMillis() - currentTime;
                if(currentTime > this.loggingTimeoutThreshold) {
                    LOG.warn(new StringBuffer().append(strings[2]).append(msg.getCommandId()).append(strings[1]).append(currentTime).toString());
                }

                // A null first parameter also enters this branch, since "".equals(null) is false.
                if(!"".equals(response.getParameterAsString(0))) {
                    LOG.warn(strings[0]);
                    ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1, 20, this.getKvsID(), this.getProdID(), null, -1, null);
                    ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order)null, null);
                    // Set before processCmd so the flag holds the caller's value even if
                    // processing throws.
                    this.communicationSucceeded = isDataSent;

                    try {
                        // Both checked exceptions are swallowed, so a failed local command does
                        // not change the value returned from the reply.
                        ProductionProcessor.getInstance().processCmd(cmd, false);
                    } catch (RecoverableException e) {
                        // ignored
                    } catch (InterruptedException e) {
                        // ignored
                    }
                }

                return response.hasSucceeded();
            } catch (MessagingException e) {
                return false;
            }
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabeld(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Only a one-character input gets an extra XOR with 0x3c. toCharArray returns a fresh array,
     * so decrypt may overwrite it in place.
     */
    private static char[] toKeyChars(String encoded) {
        char[] key = encoded.toCharArray();
        if(key.length == 1) {
            key[0] = (char)(0x3c ^ key[0]);
        }

        return key;
    }

    /**
     * XORs each character with a mask chosen by index % 5 (79, 96, 115, 68, then 60). For example,
     * index 7 gives 7 % 5 = 2, which selects 115. The result is interned.
     */
    private static String decrypt(char[] data) {
        int length = data.length;
        char[] chars = data;

        for(int index = 0; length > index; ++index) {
            char variable = 0;
            switch(index % 5) {
                case 0:
                    variable = 79;
                    break;
                case 1:
                    variable = 96;
                    break;
                case 2:
                    variable = 115;
                    break;
                case 3:
                    variable = 68;
                    break;
                default:
                    variable = 60;
            }

            chars[index] = (char)(chars[index] ^ variable);
        }

        return (new String(chars)).intern();
    }
}
