/*
 * Routes point-of-sale peripheral operations to the JPOS drivers that the PosDB adaptor manager
 * keeps registered by name: cash drawers, cash changer, price and customer displays, and magnetic
 * card readers. Most methods fetch a list of driver names, look each driver up by name and apply
 * one call to it, and stop after the first driver whenever BusinessObjectHelper.debugFlag is set.
 * Cash drawer opening can be filtered by tender IDs. The printer-controlled drawer seen through
 * PrintingHelper is also consulted. Log and message texts come from a static string table that
 * must be built before the logger in the static block.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CashDrawerException;
import com.selsavia.arch.exception.recoverable.CustomerDisplayException;
import com.selsavia.arch.jpos.wrappers.CashChanger;
import com.selsavia.arch.jpos.wrappers.CashDrawer;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.controller.PosDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JposAdaptersHelper
{
	/**
	 * Assigned only in the static block, after the string table it reads has been initialised.
	 */
	private static final Log LOG;

	static CashDrawer getCashDrawer(String logicalName) 
	{
		return PosDB.getInstance().getAdaptorManager().getDrivers().getCashDrawer(logicalName);
	}

	public static CashChanger getCashChanger() 
	{
		// Stays null when no cash changer is configured, so callers must check the result.
		CashChanger aCashChanger = null;
		java.util.List cashChangerNames;
		String logicalName = null;

		cashChangerNames = PosDB.getInstance().getAdaptorManager().getDrivers().getCashChangerNames();
		
		if ((cashChangerNames != null) && (cashChangerNames.size() > 0))
		{
			// Only the first configured changer is used, whatever number are registered.
			logicalName = (String)(cashChangerNames.get(0));
			aCashChanger = PosDB.getInstance().getAdaptorManager().getDrivers().getCashChanger(logicalName);
			
		}
			
		return(aCashChanger);
	}
	
	public static void updatePriceDisplays(String aValue)
	{
		List aList = null;
		String logicalName = null;
		
		// The Class key is looked up once and cached in classPriceDisplay, so later calls skip
		// Class.forName.
		aList = PosDB.getInstance().getAdaptorManager().getDrivers().getNames(classPriceDisplay == null ? (classPriceDisplay = classForName(JposAdaptersHelper.strings[3])) : classPriceDisplay);
		
		if(aList == null)
			return;
		
		for(int i = 0; i < aList.size(); i++)
		{
			try
			{
				logicalName = (String)(aList.get(i));
				// A null value writes an empty byte array, which blanks the display. getBytes uses
				// the platform default charset.
				PosDB.getInstance().getAdaptorManager().getDrivers().getPriceDisplay(logicalName).write(aValue == null ? "".getBytes() : aValue.getBytes());
			}
			catch(Throwable th)
			{
				// A failure is logged per display, and the loop then goes on to the remaining
				// displays.
				LOG.fatal(JposAdaptersHelper.strings[2] + aValue + JposAdaptersHelper.strings[4] + logicalName + JposAdaptersHelper.strings[5], th);
			}
			
			if (BusinessObjectHelper.debugFlag) break;
		}
	}
	
	

	/**
	 * Same as the two-argument form with forceCheck and checkBusy both false, so the working-mode
	 * shortcut still applies.
	 */
	public static boolean isThereAnyCashDrawerOpened() throws RecoverableException
	{
		return(isThereAnyCashDrawerOpened(false, false));
	}
	
	
	public static boolean isThereAnyCashDrawerOpened(boolean forceCheck, boolean checkBusy) throws RecoverableException 
	{
		boolean breakOut = BusinessObjectHelper.debugFlag, anyCashDrawerIsOpened = false;
		List cashDrawerNames = null;
		String logicalCashDrawerName = null;
		
		// Unless forced, a register in the working mode named by strings[0] reports no open drawer
		// without polling any driver.
		if(forceCheck == false && JposAdaptersHelper.strings[0].equals(SystemHelper.getRegister().getWorkingMode()))
			return(false);
		
		cashDrawerNames = JposAdaptersHelper.getCashDrawerNames();
		
		// The name list is dereferenced directly, so a null list from the drivers throws a
		// NullPointerException.
		for (int i = 0; i < cashDrawerNames.size(); i++) 
		{
			logicalCashDrawerName = (String)cashDrawerNames.get(i);
			
			if (PosDB.getInstance().getAdaptorManager().getDrivers().getCashDrawer(logicalCashDrawerName).isOpened(checkBusy)) 
			{
				anyCashDrawerIsOpened = true;
				// With debugFlag clear, this stops at the first open drawer. With it set, the
				// check below stops after the first drawer anyway.
				if (!breakOut) break;
			}
			
			if (breakOut) break;
		}

		// Falls back to the printer's own drawer status only when no JPOS drawer reported open,
		// fiscal mode is on and the printer controls a drawer.
		if ((anyCashDrawerIsOpened == false) && (PrintingHelper.getInstance().isFiscalMode()) && (PrintingHelper.getInstance().getControlsCashDrawer()))
			anyCashDrawerIsOpened = PrintingHelper.getInstance().getCashDrawerIsOpened();
		
		return(anyCashDrawerIsOpened);
	}
	
	
	public static void openAllCashDrawers(boolean withAuthorisation) throws RecoverableException 
	{
		// A null tender list means every drawer passes the filter.
		openCashDrawerByIOTenders(withAuthorisation, null);
	}
		
	public static void openCashDrawerByIOTenders(boolean withAuthorisation, String tenderIds[]) throws RecoverableException 
	{
		List cashDrawerNames = null;
		CashDrawer cashDrawer = null;

		boolean openCashDrawerOrNot = false, breakOut = BusinessObjectHelper.debugFlag;
		// Collects each requested tender ID matched by some drawer's configured tenders. It is
		// compared with the request size after the loop.
		Set usedCashDrawerTenders = new HashSet();
		
		CashDrawer.log(JposAdaptersHelper.strings[13]);
		CashDrawer.log(JposAdaptersHelper.strings[10] + (withAuthorisation ? JposAdaptersHelper.strings[15] : JposAdaptersHelper.strings[8]));

		cashDrawerNames = getCashDrawerNames();
		
		if (tenderIds != null) LOG.debug(JposAdaptersHelper.strings[6] + StringHelper.join(tenderIds, ','));
		
		for (int i = 0; i < cashDrawerNames.size(); i++) 
		{
			openCashDrawerOrNot = false;
			cashDrawer = PosDB.getInstance().getAdaptorManager().getDrivers().getCashDrawer((String)cashDrawerNames.get(i));
		
			if ((tenderIds != null) && (tenderIds.length > 0)) 
			{
				String drawerTenderIds[] = cashDrawer.getTenderIds();
				
				// A drawer without configured tenders accepts any tender
				if (drawerTenderIds == null) 
				{
					openCashDrawerOrNot = true;
				}
				else
				{
					for (int j = 0; j < tenderIds.length; j++) 
					{
						for (int k = 0; k < drawerTenderIds.length; k++) 
						{
							if (tenderIds[j].equals(drawerTenderIds[k])) 
							{
								openCashDrawerOrNot = true;
								// A set, so duplicate IDs in the request count once. For example,
								// {"A","A"} with A matched gives size 1 against length 2, which
								// triggers the fallback below.
								usedCashDrawerTenders.add(tenderIds[j]);
							}
							
							if (breakOut) break;
						}
						if (breakOut) 
						{
							openCashDrawerOrNot = true;
							break;
						}
					}
				}
			}
			else
				openCashDrawerOrNot = true;
				
			if (openCashDrawerOrNot) 
			{
				try 
				{
					if (withAuthorisation) 
					{
						CashDrawer.log(JposAdaptersHelper.strings[12] + cashDrawer.getLogicalName() + "");
						cashDrawer.open();
						
						if (breakOut) 
						{
							CashDrawer.log(JposAdaptersHelper.strings[12] + cashDrawer.getLogicalName() + "");
							cashDrawer.openWithOutAuthorization();
						}
					}
					else 
					{
						CashDrawer.log(JposAdaptersHelper.strings[12] + cashDrawer.getLogicalName() + "");
						cashDrawer.openWithOutAuthorization();
					}
					
					// With more than one drawer configured, each opening is followed by an 800 ms
					// pause, including after the last drawer.
					if(cashDrawerNames.size() > 1)
						ThreadHandler.sleep((classJposAdaptersHelper == null ? (classJposAdaptersHelper = classForName(JposAdaptersHelper.strings[16])) : classJposAdaptersHelper).getClass(), 800L);
				}
				catch (Throwable th) 
				{
					// Errors are logged per drawer so the remaining drawers still get opened.
					LOG.error(JposAdaptersHelper.strings[17] + cashDrawer.getLogicalName() + JposAdaptersHelper.strings[9], th);
				}
			}
			
			if (breakOut) break;
		}

		// A drawer without configured tenders opens but adds nothing to the set. Any requested
		// tender not matched by a configured list therefore leads to reopening every drawer
		// through the unfiltered call.
		if ((tenderIds != null) && (tenderIds.length > 0) && (tenderIds.length != usedCashDrawerTenders.size())) 
		{
			CashDrawer.log(JposAdaptersHelper.strings[11]);
			LOG.warn(JposAdaptersHelper.strings[14] + StringHelper.join(tenderIds, ',') + JposAdaptersHelper.strings[7] + usedCashDrawerTenders.toString());
			openCashDrawerByIOTenders(withAuthorisation, null);
		}
		
		// Runs after the JPOS drawers and also at the end of the fallback call.
		if (PrintingHelper.getInstance().getControlsCashDrawer())
			PrintingHelper.getInstance().openCashDrawer();
	}
	
	/**
	 * Returns driver-list names, not the drawers' own logical names, for drawers reporting open
	 * without a busy check. The list is empty when none is open.
	 */
	static List getAllOpenedCashDrawerNames() throws CashDrawerException 
	{
		List cashDrawerNames = null;
		CashDrawer cashDrawer = null;
	
		List anOpenedCDLogicalNames = new ArrayList();
		boolean breakOut = BusinessObjectHelper.debugFlag;
		String logicalCD = null;
			
		cashDrawerNames = getCashDrawerNames();
		
		for (int i = 0; i < cashDrawerNames.size(); i++) 
		{
			logicalCD = (String)(cashDrawerNames.get(i));
			cashDrawer = PosDB.getInstance().getAdaptorManager().getDrivers().getCashDrawer(logicalCD);
			
			if (cashDrawer.isOpened(false))
				anOpenedCDLogicalNames.add(logicalCD);
			
			if (breakOut) break;
		}
		
		return(anOpenedCDLogicalNames);
	}
	
	/**
	 * Returns the driver-list names of drawers not reporting open. Compare
	 * getAllClosedCashDrawerLogicalNames, which returns each drawer's own getLogicalName value.
	 */
	static List getAllClosedCashDrawerNames() throws CashDrawerException 
	{
		List cashDrawerNames = null;
		CashDrawer cashDrawer = null;
		List aClosedCDLogicalNames = new ArrayList();
		boolean breakOut = BusinessObjectHelper.debugFlag;
		String logicalCD = null;
			
		cashDrawerNames = getCashDrawerNames();
		
		for (int i = 0; i < cashDrawerNames.size(); i++) 
		{
			logicalCD = (String)(cashDrawerNames.get(i));
			cashDrawer = PosDB.getInstance().getAdaptorManager().getDrivers().getCashDrawer(logicalCD);
			
			if (! cashDrawer.isOpened(false))
				aClosedCDLogicalNames.add(logicalCD);
			
			if (breakOut) break;
		}
		
		return(aClosedCDLogicalNames);
	}
	
	/**
	 * Same filter as getAllClosedCashDrawerNames, but it collects the name the drawer object
	 * reports. decodeCDLogicalNameToAdaptorName maps that name back to the driver-list key.
	 */
	static List getAllClosedCashDrawerLogicalNames() throws CashDrawerException 
	{
		List cashDrawerNames = null;
		CashDrawer cashDrawer = null;
		List aClosedCDLogicalNames = new ArrayList();
		boolean breakOut = BusinessObjectHelper.debugFlag;
		String logicalCD = null;
			
		cashDrawerNames = getCashDrawerNames();
		
		for (int i = 0; i < cashDrawerNames.size(); i++) 
		{
			logicalCD = (String)(cashDrawerNames.get(i));
			cashDrawer = PosDB.getInstance().getAdaptorManager().getDrivers().getCashDrawer(logicalCD);
			
			if (! cashDrawer.isOpened(false))
				aClosedCDLogicalNames.add(cashDrawer.getLogicalName());
			
			if (breakOut) break;
		}
		
		return(aClosedCDLogicalNames);
	}
	
	

	/**
	 * Linear search over all drawers. Returns the driver-list key of the first drawer whose own
	 * logical name matches, or null when none matches.
	 */
	static String decodeCDLogicalNameToAdaptorName(String logicalCDName) throws CashDrawerException
	{
		List cashDrawerNames = null;
		CashDrawer cashDrawer = null;
		String logicalCD = null;
		boolean breakOut = BusinessObjectHelper.debugFlag;
		
		cashDrawerNames = getCashDrawerNames();
	
		for (int i = 0; i < cashDrawerNames.size(); i++) 
		{
			logicalCD = (String)(cashDrawerNames.get(i));
			cashDrawer = PosDB.getInstance().getAdaptorManager().getDrivers().getCashDrawer(logicalCD);
	
			if (cashDrawer.getLogicalName().equals(logicalCDName))
				return(logicalCD);
	
			if (breakOut) break;
		}

		return(null);
	}
	
	static List getCashDrawerNames() 
	{
		return(PosDB.getInstance().getAdaptorManager().getDrivers().getCashDrawerNames());
	}
	
	static List getCustomerDisplayNames() 
	{
		return(PosDB.getInstance().getAdaptorManager().getDrivers().getCustomerDisplayNames());
	}
	
	
	/**
	 * Exceptions from the driver are logged and swallowed, so nothing reaches the caller despite
	 * the throws clause.
	 */
	static void displayTextAtCustomerDisplay(String displayName, String text) throws CustomerDisplayException
	{
		try
		{
			PosDB.getInstance().getAdaptorManager().getDrivers().getCustomerDisplay(displayName).displayText(text);
		}
		catch(Throwable th)
		{
			LOG.error(JposAdaptersHelper.strings[1] + displayName, th);
		}
	}
	
	/**
	 * Each display is written independently. A failing display is logged and the others still
	 * receive the text.
	 */
	static void displayTextAtCustomerDisplays(String text) throws CustomerDisplayException 
	{
		List customerDisplayNames = null;
		
		customerDisplayNames = getCustomerDisplayNames();
		
		for (int i = 0; i < customerDisplayNames.size(); i++) 
		{
			try 
			{
				PosDB.getInstance().getAdaptorManager().getDrivers().getCustomerDisplay((String)customerDisplayNames.get(i)).displayText(text);
			}
			catch (Throwable th) 
			{
				LOG.error(JposAdaptersHelper.strings[1] + customerDisplayNames.get(i), th);
			}
			
			if (BusinessObjectHelper.debugFlag) break;
		}
	}
	
	
	/**
	 * No catch here, so an exception from one display stops the clearing of those after it.
	 */
	public static void clearCustomerDisplays() throws CustomerDisplayException 
	{
		List customerDisplayNames = getCustomerDisplayNames();
		
		for (int i = 0; i < customerDisplayNames.size(); i++) 
		{
			PosDB.getInstance().getAdaptorManager().getDrivers().getCustomerDisplay((String)customerDisplayNames.get(i)).clearText();
			
			if (BusinessObjectHelper.debugFlag) break;
		}
	}
	
	
	public static void openCustomerDisplays() 
	{
		List customerDisplayNames =  getCustomerDisplayNames();
		
		for (int i = 0; i < customerDisplayNames.size(); i++) 
		{
			PosDB.getInstance().getAdaptorManager().getDrivers().getCustomerDisplay((String)customerDisplayNames.get(i)).open();
			
			if (BusinessObjectHelper.debugFlag) break;
		}
	}
	
	
	public static void pauseCustomerDisplays(String commentString) 
	{
		List customerDisplayNames =  getCustomerDisplayNames();
		
		for (int i = 0; i < customerDisplayNames.size(); i++) 
		{
			PosDB.getInstance().getAdaptorManager().getDrivers().getCustomerDisplay((String)customerDisplayNames.get(i)).pause(commentString);
			
			if (BusinessObjectHelper.debugFlag) break;
		}
	}
	
	
	public static boolean isThereAnyCustomerDisplayOpen() 
	{
		boolean breakOut = BusinessObjectHelper.debugFlag, atLeastOneOpen = false;
		List customerDisplayNames =  getCustomerDisplayNames();
		
		for (int i = 0; i < customerDisplayNames.size(); i++) 
		{
			// Overwritten each pass, but the loop leaves as soon as it is true, so the result is
			// true exactly when some display checked is open for business.
			atLeastOneOpen = PosDB.getInstance().getAdaptorManager().getDrivers().getCustomerDisplay((String)customerDisplayNames.get(i)).isOpenedForBusiness();
			
			if (atLeastOneOpen) 
			{
				if (!breakOut) break;
			}
			
			if (breakOut) break;
		}
	
		return(atLeastOneOpen);
	}
	
	
	public static void closeCustomerDisplays() 
	{
		List customerDisplayNames =  getCustomerDisplayNames();
		
		for (int i = 0; i < customerDisplayNames.size(); i++) 
		{
			PosDB.getInstance().getAdaptorManager().getDrivers().getCustomerDisplay((String)customerDisplayNames.get(i)).close();
			
			if (BusinessObjectHelper.debugFlag) break;
		}
	}
	
	
	/**
	 * Always reads from the first registered reader. An empty reader list throws
	 * IndexOutOfBoundsException.
	 */
	static byte[] readMagneticCard(long timeoutMilliSecs, int noOfTracksToRead) 
	{
		List magneticCardNames = null;
		
		magneticCardNames = PosDB.getInstance().getAdaptorManager().getDrivers().getMagneticCardNames();
		
		return(PosDB.getInstance().getAdaptorManager().getDrivers().getMagneticCard((String)magneticCardNames.get(0)).readData(timeoutMilliSecs, noOfTracksToRead, null));
	}
	
	
	/**
	 * Same reader choice as the timeout form, with the driver's message-based read.
	 */
	static byte[] readMagneticCard(String message) 
	{
		List magneticCardNames = null;
		
		magneticCardNames = PosDB.getInstance().getAdaptorManager().getDrivers().getMagneticCardNames();
		
		return(PosDB.getInstance().getAdaptorManager().getDrivers().getMagneticCard((String)magneticCardNames.get(0)).readData(message));
	}
	
	
	// Cached class lookups.
	static Class classJposAdaptersHelper;
	/**
	 * Filled lazily on first use by the ternary expressions at each call site.
	 * classJposAdaptersHelper serves both the logger and the sleep call.
	 */
	static Class classPriceDisplay;
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * lookup can sit inside field initialisers and expressions.
	 */
	static Class classForName(String className)
	{
		try
		{
			return(Class.forName(className));
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}	
	}


	/**
	 * Entries are read by index throughout the class, so reordering or removing an entry shifts
	 * every message and the class name at index 16.
	 */
	private static String[] strings = 
	{
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
    	decodeString(decodeChars("")), 
    	decodeString(decodeChars("")),
        decodeString(decodeChars("")), 
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")), 
        decodeString(decodeChars("")),
        decodeString(decodeChars("")), 
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))            
	};

	static
	{
		// Runs after the strings initialiser because of textual order. Moving this block above the
		// array would read a null table.
		LOG = LogFactory.getLog(classJposAdaptersHelper == null ? (classJposAdaptersHelper = classForName(JposAdaptersHelper.strings[16])) : classJposAdaptersHelper);
	}
	 
	 // Decodes the obfuscated string table entries.
	 private static char[] decodeChars(String source) 
	 {
		 // toCharArray returns a fresh array, so decodeString may XOR it in place without touching
		 // the literal.
		 char data[] = source.toCharArray();

		 // Only a one-character input gets this extra XOR. Longer inputs pass through unchanged.
		 if(data.length == 1)
			 data[0] ^= 'I';

		 return(data);
	 }

	 private static String decodeString(char[] data) 
	 {
		 // XORs each character with a key character chosen by its position modulo 5, so the key
		 // repeats every five characters.
		 for(int i = 0, length = data.length; length > i; i++)
			 data[i] ^= ((i % 5) == 0) ? '7' : ((i % 5) == 1) ? 'J' : ((i % 5) == 2) ? 'j' : ((i % 5) == 3) ? 27 : 'I';

		 // Interning makes equal decoded texts share one instance, which the equals check in
		 // isThereAnyCashDrawerOpened does not depend on.
		 return(new String(data).intern());
	}
}
