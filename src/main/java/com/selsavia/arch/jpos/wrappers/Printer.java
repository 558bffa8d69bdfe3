package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.I18nJposException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.util.types.FileHelper;

import java.util.Map;

import jpos.JposException;
import jpos.POSPrinter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Printer implements IDriverEventAdapter {

    private static final String PARAM_SERVICE_NAME = decode(xorChars(""));
    private static final String PARAM_LOGICAL_NAME = decode(xorChars(""));
    private static final String PARAM_LINES_TO_ADD = decode(xorChars(""));
    private static final int CLAIM_TIMEOUT = 100;

    private Log log = LogFactory.getLog(Printer.class);
    private POSPrinter posPrinter = new POSPrinter();
    private boolean opened = false;

    // Jpos properties values
    private String logicalName;
    private String serviceName;
    private int linesToAdd = 0;

    private static String[] strings;

    public Printer() {
        super();
    }

    public void printNormal(String line) throws JposException {

        if (!opened) {
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[7]));
        }

        try {
            posPrinter.claim(CLAIM_TIMEOUT);
            posPrinter.setDeviceEnabled(true);
            posPrinter.printNormal(0, line);
        } finally {
            posPrinter.setDeviceEnabled(false);
            posPrinter.release();
        }

    }

    public void printAndCut(String line) throws JposException {

        if (!opened) {
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[7]));
        }

        try {
            posPrinter.claim(CLAIM_TIMEOUT);
            posPrinter.setDeviceEnabled(true);
            if (linesToAdd > 0) {
                StringBuffer out = new StringBuffer(line);
                for (int i = 0; i < linesToAdd; i++) {
                    out.append(FileHelper.getCRLF());
                }
                line = out.toString();
            }
            posPrinter.printNormal(0, line);
            posPrinter.cutPaper(0);
        } finally {
            posPrinter.setDeviceEnabled(false);
            posPrinter.release();
        }
    }

    public void cutPaper(int percentCut) throws JposException {
        if (!opened) {
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[6]));
        }
        posPrinter.claim(CLAIM_TIMEOUT);
        posPrinter.setDeviceEnabled(true);
        posPrinter.cutPaper(percentCut);
        posPrinter.setDeviceEnabled(false);
        posPrinter.release();
    }

    public void setAsyncMode(boolean aasyncMode) throws JposException {
        posPrinter.setAsyncMode(aasyncMode);
    }

    public boolean isWorking() {
        return opened;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.datatypes.IDriverEventAdapter#onFinalize()
     */
    public void onFinalize() throws RecoverableException {
        try {
            posPrinter.setDeviceEnabled(false);
            posPrinter.close();
            JposEntryRegistryHelper.removeRegistryEntry(this.logicalName);
            opened = false;
        } catch (JposException e) {
            throw new I18nJposException(strings[1], e);
        }

    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.datatypes.IDriverEventAdapter#onInitialize(java.util.Map)
     */
    public void onInitialize(Map parameters) throws RecoverableException {
        try {
            logicalName = ((Parameter)parameters.get(PARAM_LOGICAL_NAME)).getValue();
            serviceName = ((Parameter)parameters.get(PARAM_SERVICE_NAME)).getValue();
            
            // busco el parametro primero en las que me vienen en el DS si no busco en el global
            Parameter plinesToAdd = ((Parameter)parameters.get(PARAM_LINES_TO_ADD));
            if (plinesToAdd == null) {
                Section jposSection = 
                    ((Section)StoreDB.getInstance().getConfig().getSection().get(strings[3]));
                if (jposSection != null) {
                    plinesToAdd = ((Parameter)jposSection.getParameter().get(PARAM_LINES_TO_ADD));
                }
            }
            if (plinesToAdd != null && plinesToAdd.getValue() != null) {
                linesToAdd = Integer.parseInt(plinesToAdd.getValue());
            }

            log.info(strings[4] + logicalName +
                    strings[2]);
            JposEntryRegistryHelper.handleRegistryEntry(this.logicalName, this.serviceName, parameters);
            posPrinter.open(logicalName);
            posPrinter.claim(CLAIM_TIMEOUT);
            posPrinter.setDeviceEnabled(true);
            opened = true;
        } catch (JposException e) {
            throw new I18nJposException(strings[5], e);
        }
    }

    public String getLogicalName() {
        return logicalName;
    }

    public String getServiceName() {
        return serviceName;
    }

    private static String decode(char ac[]) {
        int k = ac.length;
        for (int i = 0; k > i; i++) {
            ac[i] = (char) (ac[i] ^ "z`mB\u0007"
                    .charAt(i % 5));
        }

        return (new String(ac)).intern();
    }

    private static char[] xorChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 7);
        }
        return ac;
    }

    static {
        strings = (
                new String[]{decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))}
        );
    }
}
