package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.unrecoverable.CompressionException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.compression.Compression;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.way.command.RequestTelogCommand;
import com.selsavia.way.core.HistoricalNodeInformation;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** A helper class for the workflow to fetch telogs from the ngBase.
 * @invisible
 */
public class BORequestTelog implements IBusinessObject
{
	private static final Log log = LogFactory.getLog(BORequestTelog.class);

	/**
	 * Execute. Ask the user for the selected business day. Requests the telog data.
	 *
	 * @param args the args
	 *
	 * @return true, if execute
	 *
	 * @throws RecoverableException the recoverable exception
	 */
	public boolean execute(String[] args) throws RecoverableException
	{
		String[] services = (String[])SessionContext.getInstance().get(BORequestTelog.strings[9]);
		if (services == null)
		{
			UiConnector.showMessageDialog(I18nMessage.getInstance().getTextMessage (BORequestTelog.strings[10]), true);
			return false;
		}

		
		String sBD = BusinessObjectHelper.askBusinessDay (DateWrapper.getYesterday (new Date()));
		if (sBD.equals (""))
			return false;
		
		//loop through all services and request telog for each service for the given BD
		String[][] result= requestAll(services, sBD);
		StringBuffer sMessage = new StringBuffer();
		sMessage.append(I18nMessage.getInstance().getResourceMessage(BORequestTelog.strings[11]) + BORequestTelog.strings[12]);
		
		for (int i= 0; i < result.length; i++)
		{
				sMessage.append(result[i][0] + BORequestTelog.strings[8] + result[i][1] + "\n");
		}
		
		UiConnector.clearMessage();
		UiConnector.showMessageDialog(sMessage.toString(), true);
		
		FileHelper.deletePath(BORequestTelog.strings[4]);
		
		return true;
	}	
	/**
	 * Request all.
	 * @param services the services
	 * @param bd the bd
	 * @return the string[][]
	 * @throws MessagingException the messaging exception
	 * @throws RecoverableException the recoverable exception
	 */
	private String[][] requestAll(String[] services, String bd) throws MessagingException, RecoverableException
	{
		String[][] telogInfo = new String[services.length][2];
		for (int p= 0; p < services.length; p++)
		{
			String sService = ServiceKey.getRef().getService(services[p]);
			telogInfo[p][0] = sService;
			UiConnector.showMessage(I18nMessage.getInstance().getTextMessage (BORequestTelog.strings[18], new String[] {sService}));
			RequestTelogCommand cmd = new RequestTelogCommand (sService, bd);
			try
			{
				if (cmd.process())
				{					
					telogInfo [p][1] = I18nMessage.getInstance().getResourceMessage (BORequestTelog.strings[13]);
					
					HistoricalNodeInformation nodeInfo = WayController.getInstance().checkBusinessDay(sService, bd);
					boolean confirmStorage = true;
					if (nodeInfo != null)
					{
						int posStatus = nodeInfo.getRegister().getPosStatus();
						if (posStatus != 5)
						{
							nodeInfo.release();
							confirmStorage = false;
						}
					}
					storeTelog (cmd.getPayload(), bd, sService, confirmStorage);				
				}
				else
				{
					telogInfo [p][1] = UTF8Converter.utf8ToString(cmd.getPayload());
					log.warn(BORequestTelog.strings[15] + sService + BORequestTelog.strings[17] + telogInfo[p][1]);
				}
			}
			catch (Throwable e)
			{
				//not interested in the details, we should just log this on the right place
				log.warn(BORequestTelog.strings[14] +bd + BORequestTelog.strings[16] + sService, e);
				telogInfo[p][1] = e.getMessage();
			}
			
		}
		
		return telogInfo;
	}

	/**
	 * Store telog.
	 *
	 * @param iso2Bytes the iso2 bytes
	 * @param bd the bd
	 * @param sService the s service
	 * @param confirmStorage the confirm storage
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws CompressionException the compression exception
	 */
	private void storeTelog(byte[] iso2Bytes, String bd, String sService, boolean confirmStorage) throws IOException, CompressionException
	{
		// the local storedb gets and formats the locals date
		String df = StoreDB.getInstance().getStoreProfile().getLocalization().getDateFormat();
		String ld = DateWrapper.format(bd, BORequestTelog.strings[7], df);
		UiConnector.showMessage(I18nMessage.getInstance().getTextMessage (BORequestTelog.strings[6], new String[] {ld, sService}));
		
		File tlog = new File(BORequestTelog.strings[4] + sService + "" + bd + BORequestTelog.strings[3]);
		FileHelper.writeBytes(iso2Bytes, tlog);
		Compression compression = new Compression(tlog);
		String unzippedTelogName = compression.getFiles()[0];
		
		compression.unzip(unzippedTelogName, BORequestTelog.strings[4]);		

		// strip one leading prefix character from the extracted file name
		if (unzippedTelogName.startsWith("") || unzippedTelogName.startsWith(""))
			unzippedTelogName = unzippedTelogName.substring(1);
		File srcFile = new File(BORequestTelog.strings[4], unzippedTelogName);				

		String sRootDir = WayController.getInstance().getConfiguration().getParameter(BORequestTelog.strings[5], BORequestTelog.strings[1]);
		String sTlogFileName = sRootDir + bd + "" + sService + BORequestTelog.strings[2];
		File tlogFile = new File(sTlogFileName);
		// we need to store the telog
		if (confirmStorage && tlogFile.exists())
		{
			String sTlogSize = String.valueOf((float)tlogFile.length() / 1024);
			String sTlogNewSize = String.valueOf((float)srcFile.length() / 1024);
			
			if (!UiConnector.showYesNoQuestion(I18nMessage.getInstance().getTextMessage(BORequestTelog.strings[0], new String[]{sTlogSize, sTlogNewSize})))
				return;
		}
		
		FileHelper.copy(srcFile, tlogFile);
	}
	
	/**
	 * Gets the properties.
	 *
	 * @return the properties
	 */
	public int getProperties()
	{
		return 1;
	}
	
	/**
	 * Gets the authorization.
	 *
	 * @param name the name
	 *
	 * @return the authorization
	 */
	public String getAuthorization(String name)
	{
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	/**
	 * Open.
	 *
	 * @return true, if open
	 */
	public boolean open()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	/**
	 * Close.
	 */
	public void close()
	{
	}

	private static String[] strings =
	{
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
	};

	private static char[] encodeChars(String string)
	{
		char[] text = string.toCharArray();
		if (text.length == 1)
			text[0] ^= 111;
		return text;
	}

	private static String decodeString(char[] encodedChars)
	{
		char[] text = encodedChars;
		for (int i= 0, len= text.length; i < len; i++)
			text[i] ^= i % 5 == 0 ? 39 : i % 5 == 1 ? 3 : i % 5 == 2 ? 26 : i % 5 == 3 ? 107 : 111;
		return new String(text).intern();
	}
	
}
