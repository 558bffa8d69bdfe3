/*
 * Exports a product-mix file built by ProductMixExportBrazil and a cash-flow file built by
 * CashFlowExportBrazil for this register's POS. In current-day mode it saves both files for
 * today's business day into the base directory. Otherwise it asks for a date, and for each file
 * the status argument selects it reuses a copy saved under that date in the base directory or
 * generates a new one, then writes it to the target directory given as arguments[1]. The fields
 * fileContent and fileName carry data from readFile or a generator to writeFile, and stay readable
 * through the getters afterwards.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.exception.unrecoverable.ParameterAssertionException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.PosDataRequestor;
import com.selsavia.pos.core.accounting.CashFlowExportBrazil;
import com.selsavia.pos.core.accounting.ProductMixExportBrazil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Allows export of files from POS.
 */
public class PosExportFile implements IBusinessObject
{
		/**
		 * The log category is the class named by strings[24], loaded through loadClass on first
		 * use and cached in the static logClass for later instances.
		 */
		private Log log = LogFactory.getLog(logClass == null?(logClass = loadClass(strings[24])):logClass);
		
		/**
		 * Null until the first getBaseDirectory call, which fills and caches it.
		 */
		private String baseDirectory = null;
		/**
		 * Shared by the read, generate and write steps and overwritten for each file, so the
		 * cash-flow step replaces the product-mix content.
		 */
		private StringBuffer fileContent = null;
		private String fileName = null;
		static Class logClass;
		/**
		 * Holds message keys, file-name parts, configuration keys, a charset name and log text,
		 * each built at class load through toChars and decode. The class reads entries by fixed
		 * index, so their order must not change.
		 */
		private static String[] strings={decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),
				decode(toChars("")),decode(toChars("")),
				decode(toChars("")),decode(toChars("")),decode(toChars("")),
				decode(toChars("")),decode(toChars("")),decode(toChars("")),
				decode(toChars("")),decode(toChars("")),decode(toChars("")),
				decode(toChars("")),decode(toChars("")),
				decode(toChars("")),decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars(""))};
		
		public boolean execute(String[] arguments) throws RecoverableException
		{
			String preface="";
			// A null argument array counts as zero arguments, so the range check below rejects it
			// instead of failing on a null dereference.
			int numberOfArguments = (arguments == null) ? 0 : arguments.length;
						
			// Only 2 or 3 arguments are accepted, and the exception carries the actual count and
			// the minimum of 2. For example, a single argument gives a count of 1 and throws.
			if (numberOfArguments < 2 || numberOfArguments > 3)
			{
				throw new ParameterAssertionException(
						strings[1], new Object[] {
								new Integer(numberOfArguments), new Integer(2) });
			}
			
			//Check if we are exporting file for current day
			boolean exportingCurrentDay = (numberOfArguments == 3 && "".equals(arguments[2]) );
			
			//Check if we are allowed to export file situation wise
			if(!checkExportAllowed(exportingCurrentDay))
			{
				return false;
			}
			
			// Appends an ending to the caller's arguments[1] unless it already has one of the two
			// accepted endings. writeFile concatenates this argument directly with fileName.
			if (!arguments[1].endsWith("") && !arguments[1].endsWith(""))
			{
				arguments[1] += "";
			}
			
			String businessDay = null;
			
			if (!exportingCurrentDay)
			{
				String currentBusinessDay = BusinessObjectHelper.getRegister().getBusinessDay();
				
				if (businessDay == null)
				{
					String emptyDay = "";
				}
				
				StoreDB storeDB = StoreDB.getInstance();
				// The date mask is the store's localized date format with its separators removed.
				// The register's business day is converted from the strings[6] format into this
				// mask to prefill the calculator.
				String mask = DateWrapper.removeMaskSeparators(storeDB.getStoreProfile().getLocalization().getDateFormat());
				String defaultDate = DateWrapper.format(currentBusinessDay, strings[6], mask);
				String date = UiSyncConnector.getInstance().showCalculator(0, I18nMessage.getInstance().getTextMessage(strings[8]), defaultDate, false, 8);
	
				// A null or empty result from the calculator ends the export with false, before
				// anything is read or written.
				if (date == null || date.equals(""))
				{
					return false;
				}
				
				// Converts the entered date back into the strings[6] format and stores it in the
				// session context under strings[9].
				businessDay = DateWrapper.format(date, mask, strings[6]);
				SessionContext.getInstance().set(strings[9], businessDay);
			}
			
			
			if(exportingCurrentDay)
			{
				// Calls PrintingHelper with false first. exportDayFiles then writes into the base
				// directory, not into arguments[1].
				PrintingHelper.getInstance().recordTlogFPCurrentValuesIdentifier(false);
				return exportDayFiles(BusinessObjectHelper.getRegister().getBusinessDay());
				
			}
			else
			{
				String status = arguments[0];
						
					
				String fileList = "";
					
				// Product-mix branch. readFile looks for businessDay + strings[12] in the base
				// directory. If that file is missing or unreadable, the content is regenerated
				// from POS data requested for this register's POS id and the chosen day.
				if (status.equals("") || status.equals(""))
				{
					if (readFile(businessDay + strings[12]) == false)
					{
						// The missing-file dialog appears only for a past day; for the current
						// business day the file is regenerated without a message.
						if (!businessDay.equals(BusinessObjectHelper.getRegister().getBusinessDay()))
						{
								BusinessObjectHelper.getSynchronousUi().showMessageDialog(
								I18nMessage.getInstance().getTextMessage(
									strings[7], 
									new Object[] { businessDay + strings[12] }
								)
								);
						}
						
						ProductMixExportBrazil productMixExporter = new ProductMixExportBrazil();
						
						String[] posIdList = new String[] { BusinessObjectHelper.getRegister().getPosId() };
						
						fileContent = productMixExporter.generateFile(
								PosDataRequestor.getInstance().requestData(2, posIdList, null, businessDay, null));
						
						if (fileContent == null)
						{
							BusinessObjectHelper.getSynchronousUi().showMessageDialog(
								I18nMessage.getInstance().getTextMessage(
									strings[4]
								)
							);
							 
							return false;
						}
					}
					
					// The output name is strings[5], then the three-digit POS number, then
					// strings[11]. For example, POS number 7 contributes "007".
					fileName = strings[5]
								+ formatPosIdNumber(BusinessObjectHelper.getRegister().getPosIdNumber())
								+ strings[11];
					
					fileList += fileName;
					
					// preface is set only in this branch, so it separates the two names in
					// fileList only when both files are exported.
					preface = strings[0];
					
					if (!writeFile(arguments[1]))
					{
						return false;
					}
				}
					
				// Cash-flow branch, following the same pattern with businessDay + strings[3].
				// Before generating, it calls PrintingHelper.getInfo(true), and the generator
				// receives exportingCurrentDay, which is false on this path.
				if (status.equals("") || status.equals(""))
				{
					if (readFile(businessDay + strings[3]) == false)
					{
						if (!businessDay.equals(BusinessObjectHelper.getRegister().getBusinessDay()))
						{
							BusinessObjectHelper.getSynchronousUi().showMessageDialog(
								I18nMessage.getInstance().getTextMessage(
									strings[7], 
									new Object[] { businessDay + strings[3] }
								)
							);
						}
						
						PrintingHelper printingHelper = PrintingHelper.getInstance();
						
						printingHelper.getInfo(true);
						
						CashFlowExportBrazil cashFlowExporter = new CashFlowExportBrazil();
						
						fileContent = cashFlowExporter.generateFile(
								BusinessObjectHelper.getRegister(), exportingCurrentDay);
						
						if (fileContent == null)
						{
							BusinessObjectHelper.getSynchronousUi().showMessageDialog(
								I18nMessage.getInstance().getTextMessage(
									strings[4] 
								)
							);
							return false;
						}
					}
					
					fileName =  strings[2]
								+ formatPosIdNumber(BusinessObjectHelper.getRegister().getPosIdNumber())
								+ strings[11];
					
					fileList += preface + fileName;
					
					if (!writeFile(arguments[1]))
					{
						return false;
					}
				}
					
					
				// If the status selects neither branch, fileList stays empty and this dialog is
				// still shown.
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(
							strings[10],
							new String[] { fileList }
					)
				);
				
				return true;
			}
	}
	
	/**
	 * Loads the whole file under the base directory into fileContent, decoded with the charset in
	 * strings[18]. Returns false if the file does not exist, leaving fileContent untouched, and
	 * also returns false after logging a read failure.
	 */
	private boolean readFile(String _fileName)
	{
		File file = new File(getBaseDirectory() + _fileName);
		
		if (file.exists() == false)
		{
			return false;
		}
		
		FileInputStream fis = null;
		
		try
		{
			fis = new FileInputStream(file);
			
			byte[] data = new byte[(int) file.length()];
			fis.read(data);
			
			fileContent = new StringBuffer(new String(data, strings[18]));
		}
		catch (Exception e)
		{
			log.error(strings[21] + _fileName + strings[19], e);
			return false;
		}
		finally
		{
			try
			{
				fis.close();
			}
			catch (Throwable t)
			{
				log.error(strings[17] + _fileName + strings[20], t);
			}
		}
		
		return true;
	}
	
	
		/**
		 * On first call, builds the path from a configuration parameter plus strings[16], creates
		 * it with mkdirs and caches it. Later calls return the cached path without checking the
		 * directory again.
		 */
		private String getBaseDirectory()
		{
			if (baseDirectory == null)
			{
				baseDirectory = NewPOS.getInstance().getService().getConfiguration().getParameter(strings[15], strings[14], strings[13]);
				
				baseDirectory += strings[16];
				
				File f = new File(baseDirectory);
				
				f.mkdirs();
			}
			
			return baseDirectory;
		}
		
	/**
	 * Shows the strings[26] dialog and returns false while a transaction is in progress.
	 */
	private boolean checkNoTransactionInProgress() throws RecoverableException
	{
		if (BusinessObjectHelper.isCurrentTransactionInProgress())
		{
		    BusinessObjectHelper.getSynchronousUi().showMessageDialog(
		        I18nMessage.getInstance().getTextMessage(
		        	strings[26]
		        ));
		    
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the product-mix file as _businessDay + strings[12] and the cash-flow file as
	 * _businessDay + strings[3] into the base directory; these are the names the past-day path of
	 * execute reads back. Stops with false at the first failure, so a cash-flow failure leaves the
	 * product-mix file already written.
	 */
	private boolean exportDayFiles(String _businessDay) throws RecoverableException
	{
		ProductMixExportBrazil productMixExporter = new ProductMixExportBrazil();
		
		String[] posIdList = new String[] { BusinessObjectHelper.getRegister().getPosId() };
		
		fileContent = productMixExporter.generateFile(
				PosDataRequestor.getInstance().requestData(2, posIdList, null,_businessDay, null));
		
		if (fileContent == null)
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
				I18nMessage.getInstance().getTextMessage(
					strings[4]
				));
			 
			return false;
		}
		
		fileName = _businessDay + strings[12];
		
		if (writeFile(getBaseDirectory()) == false)
		{
			return false;
		}
		
		PrintingHelper printingHelper = PrintingHelper.getInstance();
		
		printingHelper.getInfo(true);
		
		CashFlowExportBrazil cashFlowExporter = new CashFlowExportBrazil();
		
		fileContent = cashFlowExporter.generateFile(
				BusinessObjectHelper.getRegister(), true);
		
		if (fileContent == null)
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
				I18nMessage.getInstance().getTextMessage(
					strings[4]
			));
			 
			return false;
		}
		
		fileName =  _businessDay
					+ strings[3];
		
		if (writeFile(getBaseDirectory()) == false)
		{
			return false;
		}
		
		return true;

	}
	
	/**
	 * Adds 1000 and keeps the last three digits, giving a zero-padded id: 7 becomes 1007 and then
	 * "007", and 42 becomes "042". Numbers of 1000 or more lose their leading digits: 1234 becomes
	 * 2234 and then "234".
	 */
	private String formatPosIdNumber(long _number)
	{
		_number += 1000;
		
		String ret = _number + "";
		
		ret = ret.substring(ret.length() - 3, ret.length());
		
		return ret;
	}
	
	/**
	 * Writes fileContent, encoded with strings[18], to _baseDirectory + fileName, replacing any
	 * existing file. On an encoding or I/O failure it shows strings[22] with the full path and
	 * returns false. Callers must set a non-null fileContent first.
	 */
	private boolean writeFile(String _baseDirectory) throws UiException
	{
		boolean fileWritten=false;
		
		FileOutputStream fos = null;
		
		try
		{
			fos = new FileOutputStream(new File(_baseDirectory + fileName));
			fos.write(fileContent.toString().getBytes(strings[18]));
			fos.flush();
			fos.close();
			
			fileWritten=true;
		}
		catch (UnsupportedEncodingException e)
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(
						strings[22],
						new Object[] { _baseDirectory + fileName }));
		}
		catch (IOException e)
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(
						strings[22],
						new Object[] { _baseDirectory + fileName }));
			
		}
		finally
		{
			if(fos != null) {
				try
				{
					fos.close();
				}
				catch (Throwable t)
				{
					log.error(strings[23], t);

				}
			}
		}
		
		return fileWritten;
	}
	
	/**
	 * Method to check whether the file needs to be exported or not
	 * @param _exportingCurrentDay	Flag to tell whether the file is being exported for business day or for older day
	 * @return	true (can continue to export file) or false (restrain from exporting file)
	 * @throws RecoverableException
	 */
	private boolean checkExportAllowed(boolean _exportingCurrentDay) throws RecoverableException
	{
		IRegister register = BusinessObjectHelper.getRegister();
		
		//If we are trying to export today's file in dayclose mode then we need to restrain
		if(_exportingCurrentDay && (register.getPosStatus() == 2))
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(
						strings[25]));
			return false;
		}
		
		//If we are trying to export file and we are doing other transaction then also we need to restrain
		if(!checkNoTransactionInProgress())
		{
			BusinessObjectHelper.getAsynchronousUi().showMessageText("");
			return false;
		}
		
		return true;
	}

	/* getters */
	public StringBuffer getFileContent()
	{
		// Holds the content of the last file read or generated; it is null before any export step.
		return fileContent;
	}
	
	public String getFileName()
	{
		return fileName;
	}
		
    public boolean open()                 { return true; }
    public void close()                   { }
    
	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties()
	{
		return 0;
	}
	
	/**
	 * @see IBusinessObject#getAuthorization(String)
	 */
	public String getAuthorization(String _action)
	{
        return BusinessObjectHelper.getAuthorization(this, _action);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so a bad strings[24] entry makes the first
	 * construction of this class fail.
	 */
	static Class loadClass(String className)
    {
      Class result = null;
      try {
        result = Class.forName(className);
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }return result; }

	/**
	 * Only a one-character input is changed here, XORed with 'b'.
	 */
	private static char[] toChars(String data){char[] tmp = data.toCharArray();if (tmp.length== 1) tmp[0] ^= 'b';return tmp;}
	
	/**
	 * XORs each character in place with one of five character keys, chosen by its index modulo 5,
	 * and interns the result.
	 */
	private static String decode(char[] tmp)
	{
		int length = tmp.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = '1';
					break;
				case 1:
					key = 'K';
					break;
				case 2:
					key = 'c';
					break;
				case 3:
					key = '4';
					break;
				default:
					key = 'b';
					break;
			}
			tmp[i] ^= key;
		}
		return new String(tmp).intern();
	}
}
