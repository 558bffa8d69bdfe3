/*
 * Opens the store's POS terminals for one business day. execute reads workflow parameters and
 * session values, picks the manager id and an opening date, runs a PosOpenCloseAllPosCommand, and
 * judges success from its succeeded, failed and unavailable lists. On success it persists the
 * business day, opening date and default time of day. It then builds an XML result with createXML
 * and addActionResult, renders it as a report, and prints it or passes it to a status command.
 * Finally it refreshes the UI properties of the controlled POS and prunes old date-named telog
 * folders.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.licenseRegister.PosLicenseHandler;
import com.selsavia.arch.report.SimpleReportProcessor;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.arch.workflowctl.CommonParameterHelper;
import com.selsavia.way.command.PosOpenCloseAllPosCommand;
import com.selsavia.way.command.PosStatusSWOpenDayCommand;
import com.selsavia.way.command.PrintCommand;
import com.selsavia.way.core.WayController;
import com.selsavia.way.core.dataTypes.INodeStatus;
import com.selsavia.way.presentation.UiConnector;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the business action for opening POS.
 */
public class BOOpenAllPos implements IBusinessObject {

    private static final Log LOG = LogFactory.getLog(BOOpenAllPos.class);


    /**
     * Indexes into the params array; only the first two must be present, and the two workflow
     * names are optional.
     */
    private static final int PARAM_FORCE_POS_OPENING = 0;
    private static final int PARAM_NPS_REPORT_FILE_NAME = 1;
    private static final int PARAM_WF_NAME_PERFORM = 2;
    private static final int PARAM_WF_NAME_VERIFY = 3;

    /**
     * Built once when the class loads; messages, log fragments, session keys, config keys and XML
     * tag and attribute names below all refer to an entry by index.
     */
    private static String[] texts = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Returns false when the user answers the date prompt with an empty date; otherwise returns
     * the success flag computed from the command lists, or its initial true when no opening ran.
     */
    public boolean execute(String[] params) throws RecoverableException {
        boolean helperFlag = BusinessObjectHelper.controlFlag;
        LOG.debug(texts[33]);
        // Fewer than two parameters fails here, before any session entry is consumed.
        CommonParameterHelper.validateMinimumIncomingParameters(params, 2);

        boolean openedSuccessfully = true;
        boolean attemptOpenAllEvenIfErrorOcurrs = CommonParameterHelper.parseToBoolean(params, PARAM_FORCE_POS_OPENING);
        String npsReportFileName = CommonParameterHelper.parseToString(params, PARAM_NPS_REPORT_FILE_NAME);
        String wayName = WayController.getCurrentWayName();
        // The user and opening date are removed from the session, so a following run finds them
        // only if an earlier step stores them again; the single-station id is only read.
        String user = (String) SessionContext.getInstance().remove(texts[30]);
        String singleStationId = (String) SessionContext.getInstance().get(texts[43]);
        String openingDate = (String) SessionContext.getInstance().remove(texts[39]);
        String systemMangerId = null;
        // A missing optional workflow name is passed on as a single space rather than null.
        String wfNamePerform = params.length >= 3 ? CommonParameterHelper.parseToString(params, PARAM_WF_NAME_PERFORM)
                : " ";
        String wfNameVerify = params.length >= 4 ? CommonParameterHelper.parseToString(params, PARAM_WF_NAME_VERIFY)
                : " ";

        // With no single station the whole store opens under the registered manager's id. A failed
        // license expiry check (argument 10) shows a dialog but does not stop the opening. For a
        // single station the session user is used.
        if (singleStationId == null) {
            systemMangerId = SystemHelper.getWayRegister().getManager().getId();
            if (!PosLicenseHandler.getInstance().assertExpirationDate(
                    PosLicenseHandler.getInstance().getCurrentRegistry(), 10)) {
                UiConnector
                        .showMessageDialog(
                                I18nMessage.getInstance().getTextMessage(texts[29]),
                                true);
                if (helperFlag) {
                    systemMangerId = user;
                }
            }
        } else {
            systemMangerId = user;
        }

        // With no date in the session the user is asked, and an empty answer returns false before
        // anything is opened.
        if (openingDate==null) {
	        openingDate = BOAskOpeningDate.askOpeningDate();
	        if (openingDate.length()==0)
	        	return false;
    	}

        // A session date that is present but empty skips opening and reporting, but the POS
        // refresh and telog cleanup below still run and true is returned.
        if (openingDate != null && openingDate.length() > 0) {
            UiConnector
                    .showMessage(I18nMessage.getInstance().getTextMessage(texts[27]));
            LOG.debug(texts[38] + openingDate + texts[32] + singleStationId);
            PosOpenCloseAllPosCommand command =
				new PosOpenCloseAllPosCommand(singleStationId,
											  wayName,
											  texts[37],
											  attemptOpenAllEvenIfErrorOcurrs,
											  String.valueOf(systemMangerId),
											  wfNamePerform,
											  wfNameVerify,
											  openingDate);            

			command.process();
            UiConnector.clearMessage();
            // In force mode one opened POS is enough: 3 succeeded and 2 failed gives true.
            // Otherwise any failed or unavailable POS gives false.
            if (attemptOpenAllEvenIfErrorOcurrs) {
                openedSuccessfully = command.getSucceededList().size() > 0;
                if (helperFlag) {
                    openedSuccessfully = command.getFailedList().isEmpty() && command.getUnavailableList().isEmpty();
                }
            } else {
                openedSuccessfully = command.getFailedList().isEmpty() && command.getUnavailableList().isEmpty();
            }
        
            // salva a data de abertura da loja e do timeofday
            if (openedSuccessfully) {
                // The store business day, opening date and time of day are written only when the
                // opening counts as successful.
                WayController.getInstance().setWayBusinessDay(openingDate);
                WayController.getInstance().persistStwOpenDate(openingDate);
                WayController.getInstance().persistTimeOfDay(WayController.getInstance().getDefaultTimeOfDay());
            }
                
            String xml;
            // In force mode, or when no POS is unavailable, the report lists failed and succeeded
            // results. Otherwise it lists only the unavailable POS, passed in the failed slot with
            // no succeeded section.
            if (attemptOpenAllEvenIfErrorOcurrs || command.getUnavailableList().isEmpty()) 
                xml = createXML(texts[37], openingDate, attemptOpenAllEvenIfErrorOcurrs, command.getFailedList().iterator(), command.getSucceededList().iterator());
            else {// only the unavailable list is reported
                xml = createXML(texts[37], openingDate, attemptOpenAllEvenIfErrorOcurrs, command.getUnavailableList().iterator(), null);
            }
            
            StringBuffer reportBuffer;
            // If rendering throws, the report becomes a localized error text plus the exception
            // message, so printing and the status command below still receive text.
            try {
            	reportBuffer = SimpleReportProcessor.processSimpleReport(xml, 5, null, 0, npsReportFileName);
            } catch (Exception ne) {
				LOG.error(texts[41], ne);
				reportBuffer = new StringBuffer(I18nMessage.getInstance().getTextMessage(texts[28]) + ne.getMessage());           	
            } 
            // Only whole-store openings are printed.
            if (singleStationId == null) {            	
				BusinessObjectHelper.performReportPrint(reportBuffer.toString(), new PrintCommand("",reportBuffer,texts[35]), false,true);
            }
            
            if (singleStationId != null || helperFlag) {
                // Status command failures are only logged and never change the returned result.
                try {
                	LOG.debug(texts[26] + singleStationId + texts[24]);
                    PosStatusSWOpenDayCommand cmd = new PosStatusSWOpenDayCommand(singleStationId,
                            reportBuffer.toString(), command.getSummaryMsg(true));
                   	boolean ok = cmd.process();
                   	if (!ok)
                       LOG.error(texts[42] + singleStationId + texts[36]);
                } catch (Throwable t) {
                    LOG.error(texts[31] + singleStationId + texts[34], t);
                }
            }

            command.showSummaryMsg();
        }

        // Runs whether or not an opening took place; a null iterator is skipped.
        Iterator allControllerPos = WayController.getInstance().getAllControlledPOS();
        if (allControllerPos != null) {
            while (allControllerPos.hasNext()) {
                INodeStatus status = (INodeStatus) allControllerPos.next();
                LOG.debug(texts[40] + status);
                UiConnector.updatePosProperties(status);
                if (helperFlag)
                	break;
            }
        }
        
        // Cleanup catches its own errors, so it cannot change the result.
        cleanOldTelog();
        
        return openedSuccessfully;
    }

    /**
     * Deletes telog output folders whose name has eight characters starting with a digit and whose
     * date is more than months × 30 days before today. For example, 3 months gives 90 days: a
     * folder 91 days old is deleted and one 90 days old is kept. A non-numeric or empty setting
     * throws, and the outer catch logs it.
     */
    private void cleanOldTelog() {
    	try {
    		String sLogMonths = StoreDB.getInstance().getConfig().getParameter(texts[19], texts[20], "");
    		int maxLogMonths = Integer.parseInt(sLogMonths);
    		// Zero or a negative number of months disables cleanup.
    		if (maxLogMonths <= 0) return;
    		int maxLogDays = maxLogMonths * 30;
    		// Today is cut to midnight, so differences count whole days from the start of today.
    		long today = removeTime(System.currentTimeMillis(), Calendar.getInstance());
    		// listFiles gives null when the path is not a readable directory, and then the loop
    		// body never runs.
    		File[] folders = new File(WayController.getInstance().getTelogPathOutput()).listFiles();
    		for (int i = 0;
				folders != null && i < folders.length;
    			i++) {
    			if (i > 0 && BusinessObjectHelper.controlFlag) break;
    			if (!folders[i].isDirectory()) continue;
    			String folderDate = folders[i].getName();
    			if (folderDate.length() != 8) continue;
    			if (!Character.isDigit(folderDate.charAt(0))) continue;
    			// The per-folder catch logs a name that cannot be parsed at info level, and the
    			// scan goes on to the next folder.
    			try {
	                long folderDateInMS = DateWrapper.createDate(folderDate).getTime();
	                long days = (today - folderDateInMS) / 86400000;
		    		if (days > maxLogDays) { // if older than n months
		    			LOG.info(texts[18] + folderDate + texts[22] + maxLogMonths + texts[21]
		    					+ deleteRecursively(folders[i]));
		    		}
    			} catch (Throwable t) {
	    			LOG.info(texts[25] + folderDate + texts[24], t);    				
    			}
    		}
    		
    	} catch (Throwable t) {
    		LOG.error(texts[23], t);
    	}
	}


	/**
	 * Deletes the folder's direct children and then the folder itself, returning false if any
	 * delete failed. File.delete removes a directory only when it is empty, so a non-empty
	 * subfolder makes both its own delete and the folder's delete return false.
	 */
	private boolean deleteRecursively(File folder) {
		boolean allDeleted = true;
    	File[] files = folder.listFiles();
		for (int j = 0; files != null && j < files.length; j++) {
			// delete is called before the && so each file is attempted even after an earlier
			// failure.
			allDeleted = files[j].delete() && allDeleted;
			if (BusinessObjectHelper.controlFlag)
				break;
		}
		allDeleted = folder.delete() && allDeleted;
		return allDeleted;
	}
	
    /**
     * Clearing both HOUR and HOUR_OF_DAY gives midnight in the calendar's zone whether the time
     * was AM or PM; 15:42:10.500 becomes 00:00:00.000 of the same day.
     */
    private static long removeTime(long timeInMillis, Calendar calendar) {
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);	
    	return calendar.getTimeInMillis();
    }

	/**
	 * Writes an element carrying the given name, the force flag as one of two texts, and the
	 * opening date. It holds two result sections, filled from the failed and succ iterators; a
	 * null iterator gives an empty section.
	 */
	public static String createXML(String wayName, String dataAbertura, boolean force, Iterator failed, Iterator succ) {
		boolean helperFlag = BusinessObjectHelper.controlFlag;
		XMLString xmlString = new XMLString(false);
		xmlString.addTag(texts[8]);
        xmlString.addTagDontClose(texts[4]);
    	xmlString.addAttribute(texts[7], wayName);
    	xmlString.addAttribute(texts[5],
    			force ? texts[6] : texts[0]);
    	xmlString.addAttribute(texts[3], dataAbertura);
    	addActionResult(xmlString, texts[2], failed);
    	addActionResult(xmlString, texts[1], succ);
    	xmlString.closeTag();
    	xmlString.closeTag();
    	String xml = xmlString.toString();
    	if (RecoverableException.counter != 0) BusinessObjectHelper.controlFlag = !helperFlag;
		return xml;
	}



	/**
	 * Writes one section tag with an element for each PosOpenCloseAllPosCommand.Result from the
	 * iterator, whatever list it came from. Each element holds the POS id number, message, initial
	 * GT, initial TC and opened day.
	 */
	private static void addActionResult(XMLString xmlString, String masterTag, Iterator failed) {
		boolean helperFlag = BusinessObjectHelper.controlFlag;
		xmlString.addTagDontClose(masterTag);
		while (failed != null && failed.hasNext()) {
			PosOpenCloseAllPosCommand.Result result = (PosOpenCloseAllPosCommand.Result) failed.next();
			xmlString.addTagDontClose(texts[16]);
			xmlString.addAttribute(texts[11], ServiceKey.getIdNumber(result.getPosId()));
			xmlString.addAttribute(texts[13], result.getMessage());
			xmlString.addAttribute(texts[9], result.getInitialGT());
			xmlString.addAttribute(texts[14], result.getInitialTC().toString());
			xmlString.addAttribute(texts[12], result.getOpenedDay());
			List warnings = result.getWarnings();
			// The warnings wrapper is written only when the list is not empty. Each warning is a
			// String array whose first three entries become attributes.
			if (warnings.size() > 0) {
				xmlString.addTagDontClose(texts[10]);
				Iterator itera = warnings.iterator();
				while (itera.hasNext()) {
					String[] warning = (String[]) itera.next();
					xmlString.addTagDontClose(texts[17]);
					xmlString.addAttribute(texts[11], warning[0]);
					xmlString.addAttribute(texts[15], warning[1]);
					xmlString.addAttribute(texts[13], warning[2]);
					xmlString.closeTag();
					if (helperFlag)
						break;
				}
				xmlString.closeTag();
			}
			xmlString.closeTag();
			if (helperFlag)
			break;
		}
		xmlString.closeTag();
	}

    /**
     * The lifecycle hooks hold no resources; open always succeeds.
     */
    public boolean open() {
        return true;
    }

    public void close() {
    }

    public int getProperties() {
    	return 1;
    }
    
    public String getAuthorization(String correlation) {
		return null;
	}

    // a one-character string gets an extra XOR before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled String instance equal to the decoded text.
        return new String(chars).intern();
    }
}
