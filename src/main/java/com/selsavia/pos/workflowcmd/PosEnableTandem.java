/*
 * Turns tandem mode on or off according to the boolean in parms[0], through
 * TurnOnOffTandem.process, and only while the POS is open. A MsgException fails at once. A
 * RecoverableException starts recovery: with the network cable connected and the user agreeing in
 * a yes/no dialog, it attempts an automatic server failover and, if that switches, retries the
 * same command object once. The returned value is process()'s result from whichever attempt
 * completed.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.MsgException;
import com.selsavia.pos.core.command.TurnOnOffTandem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosEnableTandem implements IBusinessObject
{
	private static final Log LOG = LogFactory.getLog(PosDayOpen.class);
	
	public boolean execute(String[] parms) throws RecoverableException
	{
		if (BusinessObjectHelper.isPOSOpen() == false)
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[2]));
			return false;
		}
		// The open-POS check runs before parameter validation, so a closed POS is reported even
		// when parameters are missing.
		ParameterAssertionHelper.validateMinimumIncomingParameters(parms, 1);
		
		boolean newStatus = ParameterAssertionHelper.parseToBoolean(parms, 0);
		
		TurnOnOffTandem turnOnOffTandem = null;
		boolean processed;
		try 
		{
			turnOnOffTandem = new TurnOnOffTandem(newStatus);
			processed = turnOnOffTandem.process();
		}
		catch (MsgException e) 
		{
			LOG.error(messages[1], e);
			return false;
		}
		catch (RecoverableException e1) 
		{
			LOG.debug(messages[0]);
			// A disconnected cable or a No answer ends the attempt without trying failover.
			if (!CommManager.isNetworkCableConnected()
					|| !BusinessObjectHelper.getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(messages[3])))
				return false;
			// Troca automática de servidor (failover) e nova tentativa
			if (!NewFailoverHelper.switchAutomatically())
				return false;
			try
			{
				// Retries with the same TurnOnOffTandem instance and the same requested status.
				processed = turnOnOffTandem.process();
			}
			catch (RecoverableException e2)
			{
				LOG.error(messages[1], e1);
				return false;
			}
		}
		return processed;
	}

	public boolean open()
	{
		return true;
	}

	public void close()
	{
	}

	public int getProperties()
	{
		return 1;
	}

	public String getAuthorization(String password)
	{
		return BusinessObjectHelper.getAuthorization(this, password);
	}

	private static char[] toChars(String str)
	{
		char[] carray = str.toCharArray();
		if (carray.length == 1) carray[0] ^= 'V';
		return carray;
	}
	
	private static String toText(char[] carray)
	{
		for (int i = 0, j = carray.length; i < j; i++)
		{
			carray[i] ^= "=@\020xV"
					.toCharArray()[i % 5];
		}
		return new String(carray).intern();
	}
	
	/**
	 * Indices used are 0 for the debug log on a recoverable failure, 1 for error logs, 2 for a
	 * closed POS and 3 for the failover question.
	 */
	private static final String[] messages = new String[] {
		toText(
			toChars(
				""
			)
		), 
		toText(
			toChars(
				""
			)
		), 
		toText(
			toChars(
				""
			)
		), 
		toText(
			toChars(
				""
			)
		)
	};
}
