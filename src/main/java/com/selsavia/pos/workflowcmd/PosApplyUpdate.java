/*
 * Runs the apply-updates command and reports its outcome. On a HOT system that has a used service
 * for the update list, execute first appends one extra argument built from that service's member
 * names. While WayApplyUpdatesCommand.process runs, a progress text is shown, and it is cleared in
 * every case. On failure the method logs a warning, shows a dialog only on non-HOT systems, and
 * still returns true. On success, showResult formats the result map and either writes it to a file
 * in the resources location during a restart or previews it as a printable report on non-HOT
 * systems.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.services.update.UpdatePosData;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.applyUpdate.ApplyUpdateHelper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.command.PrintCommand;
import com.selsavia.pos.core.command.WayApplyUpdatesCommand;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosApplyUpdate implements IBusinessObject {
    private static final Log LOG = LogFactory.getLog(PosApplyUpdate.class);
    /**
     * Log texts and message keys, used by position throughout the class and computed once when the
     * class loads.
     */
    private static String[] texts = {
    		decodeToString(toChars("")), //$NON-NLS-1$
    		decodeToString(toChars("")), //$NON-NLS-1$
    		decodeToString(toChars("")), //$NON-NLS-1$
    		decodeToString(toChars("")), //$NON-NLS-1$
    		decodeToString(toChars("")), //$NON-NLS-1$
    		decodeToString(toChars("")), //$NON-NLS-1$
    		decodeToString(toChars("")), //$NON-NLS-1$
    		decodeToString(toChars("")), //$NON-NLS-1$
    		decodeToString(toChars("")), //$NON-NLS-1$
    		decodeToString(toChars("")), //$NON-NLS-1$
    };

	public boolean execute(String[] args) throws RecoverableException {
        LOG.info(texts[3]);
        // Only HOT systems extend the arguments; elsewhere args reaches the command unchanged.
        if (SystemHelper.isHOT()) {
            UsedServices usedServices = NewPOS.getService().getUsedServices();
            // A null service registry and a missing service both leave svcUpdateList null, which
            // skips the extension.
            UsedService svcUpdateList = usedServices == null ? null :
                    usedServices.getUsedService(texts[4]);
            
            if (svcUpdateList != null) {
                String servicesList = "";
                for (Member m : (ArrayList<Member>) svcUpdateList.getMember()) {
                    servicesList += m.getName() + ("");
                }
                servicesList = servicesList.substring(0, servicesList.length() - 1);
                
                // Copies args into an array one slot longer so the names string becomes the last
                // argument; for example, two incoming args give three, with the list at index 2.
                String[] applyUpdateArgs = new String[args.length + 1];
                for (int i = 0; i < args.length; i++) {
                    applyUpdateArgs[i] = args[i];
                }
                applyUpdateArgs[args.length] = servicesList;
                
                args = applyUpdateArgs;
            }
        }
        
		WayApplyUpdatesCommand cmd = new WayApplyUpdatesCommand(args);
		// Assigned only on the success path; the catch block returns before result is ever read.
		final boolean result;
		try {
			UiConnector.getInstance().showMessageText(I18nMessage.getInstance().getTextMessage(texts[1]));
			result = cmd.process();
		} catch (Exception e) {
		    if (!SystemHelper.isHOT()) {
		        BusinessObjectHelper.getSynchronousUi().showMessageDialog
		            (I18nMessage.getInstance().getTextMessage(texts[2]));
		    }
	         
			LOG.warn(texts[0]);
			return(true);
		} finally {
			UiConnector.getInstance().clearMessageText();
		}
		// Reached only after process returned normally, and the return value is whatever process
		// reported.
		showResult(cmd.getResult());
		return(result);
	}

	public void close() {
	}

	public boolean open() {
		return(true);
	}

	/**
	 * A null map means there is nothing to report and returns at once.
	 */
	public static void showResult(Map map) {
		if (map == null) {
			return;
		}
		String result = ApplyUpdateHelper.formatResult(map);
		
		LOG.info(new StringBuffer().append(texts[6]).append(result).toString());
		
        UpdatePosData updatePosData = UpdatePosData.getUpdatePosData();
        // While a restart is in progress the report goes to a file instead of the screen, and the
        // method returns whether the write succeeds or not, never reaching the preview.
        if (updatePosData != null && updatePosData.isRestartInProgress()) {
            File afterUpdateFile =
                    new File(StoreDB.getInstance().getResourcesLocation(), texts[9]);
            try {
                // createNewFile returns false without error when the file already exists, so a
                // leftover file does not prevent the write that follows.
                afterUpdateFile.createNewFile();
                FileHelper.write(result, afterUpdateFile.getAbsolutePath());
                return;
            }
            catch (IOException e) {
                LOG.warn(texts[8], e);
                return;
            }
        }
        // The preview appears only on non-HOT systems, and any failure while previewing is logged,
        // not thrown.
        try {
            if (!SystemHelper.isHOT()) {
                BusinessObjectHelper.performReportPreviewer(result, 
                                          new PrintCommand("", new StringBuffer(result), texts[7])); //$NON-NLS-1$
            }
        } catch (Exception e) {
            LOG.warn(texts[5], e);
        }
	}

	public String getAuthorization(String action) {
		return(BusinessObjectHelper.getAuthorization(this, action));
	}
	
	public int getProperties() {
		return(0);
	}

    /**
     * A one-character input has that character XORed with a fixed value; other lengths pass
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] b = s.toCharArray();
       
        if (b.length == 1) {
        	b[0] = (char)(b[0] ^ 42);
        }
        return(b);
    }

	/**
	 * XORs each character in place against a five-entry table cycled by i % 5 and interns the
	 * result.
	 */
	private static String decodeToString(char[] b) {
		for (int i = 0, len = b.length; i < len; i++) {
			b[i] = (char)(b[i] ^ (new int[]{95, 37, 120, 31, 42})[i % 5]);
		}
		return(new String(b).intern());
	}

}
