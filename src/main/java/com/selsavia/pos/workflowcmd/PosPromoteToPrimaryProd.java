/*
 * Promotes this register to primary once preconditions pass. execute reads an optional boolean
 * first parameter that selects automatic mode. isReadyToSwitch requires the POS to be open and, in
 * automatic mode only, the network cable to be connected, and shows a dialog and returns false
 * otherwise. A failed automatic switch falls back to switching by human intervention, and a manual
 * request goes straight to that path.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosPromoteToPrimaryProd implements IBusinessObject {
  
	private static final int PARAM_SWITCH_IN_AUTOMATIC_MODE = 0;
  private final static Log LOG = LogFactory.getLog(PosPromoteToPrimaryProd.class);

  @Override
	public boolean execute(String[] pODOInput) throws RecoverableException {
		BusinessObjectHelper.getAsynchronousUi().clearMessageText();
		
		// pODOInput must not be null; the length check makes an empty array mean manual mode
		// before index 0 is parsed.
		boolean wSwitchAutomatically = pODOInput.length > 0 && ParameterAssertionHelper.parseToBoolean(pODOInput,PARAM_SWITCH_IN_AUTOMATIC_MODE);

		if (isReadyToSwitch(wSwitchAutomatically)){
          
      // A failed automatic switch does not end the command; it logs and continues to the manual
      // switch, whose result is returned.
      if (wSwitchAutomatically) {
		    boolean wPromotedAutomatically = NewFailoverHelper.switchAutomatically();
          if (wPromotedAutomatically) {
            return true;
          }
      }
      
      LOG.info(texts[0]);
		  return NewFailoverHelper.switchByHumanIntervention();
		} 

		return false;
	}

	/**
	 * The POS-open check runs first, so the cable check only applies when the POS is open and
	 * automatic mode was requested.
	 */
	private boolean isReadyToSwitch(boolean pSwitchIsAutomatic) {
		if ( !BusinessObjectHelper.isPOSOpen()) {
        LOG.info(texts[3]);
        BusinessObjectHelper.getSynchronousUi().showMessageDialog(
		    I18nMessage.getInstance().getTextMessage(texts[1]));
        return false;
    }
      
    if (pSwitchIsAutomatic && !CommManager.isNetworkCableConnected()) {
      LOG.info(texts[2]);
      BusinessObjectHelper.getSynchronousUi().showMessageDialog(
        I18nMessage.getInstance().getTextMessage(
          texts[4]));
      return false;
    }
    
    return true;
	}


	public String getAuthorization(String pAction) {
	  return BusinessObjectHelper.getAuthorization(this,pAction);
  }

  public int getProperties() {
    return 0;
  }

  public void close() {
  }

  public boolean open() {
    return true;
  }
  
	private static char[] toChars(String s) {
		char[] chs = s.toCharArray();
		if (chs.length == 1)
			chs[0] ^= '\031';
		return chs;
	}


	private static String toText(char[] chs) {
		int c;
		for (int i = 0, x; (c = chs.length) > i; ++i) {
			switch ((x = i) % 5) {
			case 0:
				c = 100;
				break;
			case 1:
				c = 101;
				break;
			case 2:
				c = 31;
				break;
			case 3:
				c = 1;
				break;
			default:
				c = 25;
			}
			chs[x] ^= c;
		}
		return new String(chs).intern();
	}
	
	/**
	 * Indices 0, 2 and 3 go to the log, while 1 and 4 are message keys for the dialogs.
	 */
	private static String[] texts = new String[] {
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
	};

}
