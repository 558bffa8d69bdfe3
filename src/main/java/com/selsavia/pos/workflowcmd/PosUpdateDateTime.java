package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.drivers.natives.util.NativeUtil;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.command.SyncDateTimeCommand;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosUpdateDateTime implements IBusinessObject
{
	private static final Log LOG = LogFactory.getLog(PosUpdateDateTime.class);


	public boolean execute(String[] paramValues) throws RecoverableException
	{
		if(SessionFinder.getInstance().getCurrent().getRegister().getWayStationName() == null) 
			return setDateTimeManually();
		else
			return syncDateTime();
	}


	/**
	 * As stated by the name, this method allows the user to manually 
	 * set the date and time of the Operating System.
	 * 
	 * The setDateTimeManually function will display the following steps for the user:
	 * 
	 * <ol>
	 * <li> Display a calculator with the current date
	 * <li> If the date entered is a valid date, proceed to step 3. Else, go to step 1.
	 * <li> Display a calculator with the current time.
	 * <li> If the time entered is a valid time, proceed to step 5. Else, go to step 3.
	 * <li> Display a Yes/No dialog asking the user to confirm the date and time.
	 * <li> If the user chooses yes, proceed to step 7. Else, go to step 9.
	 * <li> Set the date and time at the Operating System level.
	 * <li> If the Operating System date and time could not be changed, display an error message and proceed to step 9.
	 * <li> Return.
	 * </ol>
	 *
	 * @return false if the user cancelled an input or changed nothing, true otherwise.
	 */
	private boolean setDateTimeManually()
	{
		String newDate;
		String newTime;

		Date currentDate = new Date();
		String dateMask = DateWrapper.getInputSystemMask();

		String defaultDate = DateWrapper.formatDate(strings[6], currentDate);
		String defaultTime = DateWrapper.formatDate(dateMask, currentDate);

		while(true)
		{
			newDate = BusinessObjectHelper.getSynchronousUi().showCalculator(0, DateWrapper.getDefaultMessageForInputDate(), defaultTime, false, dateMask.length());
			if(newDate.length() == 0)
				return false;

			if(DateWrapper.isValidDate(newDate, dateMask) == true)
				break;

			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
		}

		while(true)
		{
			newTime = BusinessObjectHelper.getSynchronousUi().showCalculator(0, I18nMessage.getInstance().getTextMessage(strings[4]), defaultDate, false, strings[6].length());
			if(newTime.length() == 0)
				return false;

			if(DateWrapper.isValidDate(newTime, strings[6]) == true)
				break;

			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
		}

		//If the user had not changed anything, do nothing (return)
		if(newDate.equals(defaultTime) && newTime.equals(defaultDate))
			return false;

		try
		{
			Date newDateAndTime = DateWrapper.createDateByMask(dateMask + strings[6], newDate + newTime);
			String newDateFormatted = DateWrapper.formatDate(DateWrapper.getOutputSystemMask() + " " + strings[8], newDateAndTime);
			if(BusinessObjectHelper.getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(strings[5], new String[]{newDateFormatted})))
			{
				if(NativeUtil.getInstance().setDateTime(DateWrapper.formatDate(strings[7], newDateAndTime)))
				{
					BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[3]));
					return true;
				}

				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]));
			}
		}
		catch (Throwable e)
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(e.getMessage());
			LOG.fatal(strings[2], e);
		}
		return true;
	}


	private boolean syncDateTime()
	{
		try
		{
			SyncDateTimeCommand sync = new SyncDateTimeCommand();
			if(sync.process() == true)
			{
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[3]));
				return true;
			}
			
			return setDateTimeManually();
		}
		catch (Throwable e)
		{
			LOG.fatal(strings[2], e);
		}
		
		return false;
	}


	public boolean open()
	{
		return true;
	}


	public void close() {}


	/**
	 * Returns the property flags of this business object.
	 *
	 * @return the property flags.
	 */
	public int getProperties()
	{
		return 1;
	}


	public String getAuthorization(String authorizationMask)
	{
		return BusinessObjectHelper.getAuthorization(this, authorizationMask);
	}


	private static String[] strings = { decrypt(prepare("")),
		decrypt(prepare("")),
		decrypt(prepare("")),
		decrypt(prepare("")),
		decrypt(prepare("")),
		decrypt(prepare("")),
		decrypt(prepare("")),
		decrypt(prepare("")),
		decrypt(prepare("")) }; 

	private static char[] prepare(String value){
		char[] valueArray = value.toCharArray();
		if (valueArray.length == 1) valueArray[0] ^= 126;
		return valueArray;
	}
	private static String decrypt(char[] valueArray){
		char[] workArray = valueArray;
		char[] resultArray = new char[workArray.length];

		for (int i = 0, l = workArray.length; i < l; i++)
		{
			switch (i % 5)
			{
			case 0: resultArray[i] = ((char)(workArray[i] ^ 74)); break;
			case 1: resultArray[i] = ((char)(workArray[i] ^ 103)); break;
			case 2: resultArray[i] = ((char)(workArray[i] ^ 48)); break;
			case 3: resultArray[i] = ((char)(workArray[i] ^ 1)); break;
			default:resultArray[i] = ((char)(workArray[i] ^ 126));
			} 
		}	
		return (new String(resultArray)).intern();
	}
}
