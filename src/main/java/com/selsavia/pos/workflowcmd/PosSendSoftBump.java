/*
 * Sends a soft bump command from this POS to a named KVS through KvsSoftBumpCommand. It needs
 * exactly two arguments: the KVS and the command. An empty KVS name shows the strings[1] dialog.
 * Any outcome other than a successful process() call shows the strings[0] dialog, and both
 * failures return false.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.command.KvsSoftBumpCommand;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

/**POS_SendSoftBump ( KVS , Command )
 * Sends a soft bump to a KVS to deliver a command to the kvs.
 */
public class PosSendSoftBump implements IBusinessObject {
    
    private static String[] strings = {
        decode(toChars("")),
        decode(toChars(""))
    };
    
    /* IBusinessObjects input parameters */
    private static final int PARAM_KVS = 0;
    private static final int PARAM_COMMAND = 1;    

    /** {@inheritDoc} */
    public boolean open() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean execute(final String[] parguments) throws RecoverableException {
        
        // Exactly two arguments are expected: the KVS and then the command.
        ParameterAssertionHelper.validateTotalOfIncomingParameters(parguments, 2);
        // The KVS name is read directly rather than parsed, which is why null and empty are tested
        // below.
        String kvsPos = parguments[PARAM_KVS];
        String command = ParameterAssertionHelper.parseToString(parguments, PARAM_COMMAND);
        
        if (kvsPos == null || kvsPos.equals("")) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog( 
                    I18nMessage.getInstance().getTextMessage(PosSendSoftBump.strings[1]));
            return false;
        }
        
        // This POS's id is passed as the sender along with the target KVS and the command.
        KvsSoftBumpCommand kvsSb = new KvsSoftBumpCommand(
                BusinessObjectHelper.getRegister().getPosId(), kvsPos, command);
    	
        try {
        	// Only a true result returns success. A false result or a caught Throwable both fall
        	// through to the failure dialog.
        	if(kvsSb.process()){
        		return true;
        	}
        }catch(Throwable th){}
        
        BusinessObjectHelper.getSynchronousUi().showMessageDialog( 
        		I18nMessage.getInstance().getTextMessage(PosSendSoftBump.strings[0]));
        
        return false;
    }


    /** {@inheritDoc} */
    public void close() {
    }

    /** {@inheritDoc} */
    public int getProperties() {
        return 1;
    }

    /** {@inheritDoc} */
    public String getAuthorization(final String pCode) {
        return BusinessObjectHelper.getAuthorization(this, pCode);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        // One-character inputs get an extra XOR before decode.
        if (cs.length == 1) {
            cs[0] ^= 0x7d;
        }
        return cs;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] cs) {
        // Each character is XORed with a key selected by index modulo 5, then the String is
        // interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 125;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
