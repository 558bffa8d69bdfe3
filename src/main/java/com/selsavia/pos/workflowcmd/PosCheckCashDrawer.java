package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a command which has as the main objective checking if cash drawer is opened.
 *
 *
 */
public class PosCheckCashDrawer implements IBusinessObject{
    private static final int PARAM_FORCED = 0;
    private static String[] strings = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))};

    static Class logClass;

    private static Log LOG = LogFactory.getLog(logClass==null?(logClass=classForName(decode(prepare("")))):logClass);
    
    /**
     * This is the main method which is used in the Flow Engine.
     * 
     * @param parameters An array that will be used in a specific way. Each posicion of the array has an especific meaning.
     * @return A boolean representing the transitionId. It is used to identify the path in the running flow.
     * @throws RecoverableException This exception signal that probably the operation can be retried.
     */
    public boolean execute(String[] parameters) throws RecoverableException {
        boolean forced = false;

        boolean result = true;
        try {
            if ((parameters != null) && (parameters.length > 0)) {
                forced = ParameterAssertionHelper.parseToBoolean(parameters, PARAM_FORCED);
            }

            if (JposAdaptersHelper.isThereAnyCashDrawerOpened(forced, false) == true) {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[2]));

                result = false;
            }
        } catch (Exception ex) {
            LOG.warn(strings[0], ex);
        }

        LOG.debug(strings[1] + result);

        return result;
    }

    /**
     * @see IBusinessObject#close()
     */
    public void close() {
    }

	/**
	 * (non-Javadoc)
	 * @see IBusinessObject.java#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String command) {
		return BusinessObjectHelper.getAuthorization(this, command);
	}

	/**
	 * (non-Javadoc)
	 * @see IBusinessObject.java#open()
	 */
	public boolean open() {
		return true;
	}
    
	/**
	 * (non-Javadoc)
	 * @see IBusinessObject.java#getProperties()
	 */
	public int getProperties(){
		return 0;
	}
    
    private static char[] prepare(String s) {
       char[] chars = s.toCharArray();
       if (chars.length==1) chars[0]=(char)((int)chars[0] ^ 36);
       return chars;
    }
    
    // Reverses the XOR encoding of a string literal with a five-value key.
    private static String decode(char[] a) {
       for (int i=0, l=a.length; i<l; i++) {
         switch (i%5) {
           case 0: a[i] = (char)((int)a[i] ^ 12); break;
           case 1: a[i] = (char)((int)a[i] ^ 41); break;
           case 2: a[i] = (char)((int)a[i] ^ 104); break;
           case 3: a[i] = (char)((int)a[i] ^ 112); break;
           default: a[i] = (char)((int)a[i] ^ 36); break;
         }
       }
       return new String(a).intern();
     }
    
    static Class classForName(String argument) {
       try {
         return Class.forName(argument);
       } catch (ClassNotFoundException cnfe) {
         throw new NoClassDefFoundError(cnfe.getMessage());
       }
     }
}
