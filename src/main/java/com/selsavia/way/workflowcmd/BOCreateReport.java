package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRegisterDataTypes;
import com.selsavia.arch.datatypes.IReportCode;
import com.selsavia.arch.datatypes.IReportFlags;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.report.ReportRequest;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.workflowcmd.ParameterAssertionHelper;
import com.selsavia.way.command.PrintCommand;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;
import com.selsavia.way.core.report.WayReportProcessor;
import com.selsavia.way.presentation.UiConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This BO creates reports in the POD. The report can be printed at the device
 * or sent by e-mail, in which case an e-mail address must be provided.
 */
public final class BOCreateReport implements IBusinessObject, IReportCode,
        IReportFlags {

    private static final String[] messages = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")) };

    private final static Log LOG =
            LogFactory.getLog(BOCreateReport.class);

    private static final int PARAM_DATA_TYPES = 0,
            PARAM_RPT_NPS = 1, PARAM_RPT_FLAGS = 2, PARAM_RPT_CUSTOM = 3,
            PARAM_RPT_POD = 4, PARAM_SERVICES_LIST = 5;

    private static final String DATE_MASK = DateWrapper.removeMaskSeparators(
            StoreDB.getInstance().getStoreProfile().getLocalization()
                    .getDateFormat());

    private String
            businessDay,
            reportDate,
            reportTime;

    private String[] serviceList;
    private Integer[] podTypes;

    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#execute(String[])
     */
    public boolean execute(String parameters[]) throws RecoverableException {
        ParameterAssertionHelper.validateMinimumIncomingParameters(parameters,
                2);

        String dataTypesStr = null,
                reportFlagsVal = "",
                emailAddress = null,
                customData = null;

        int dataTypesVal = 0,
                reportFlagsValMask = 0;

        this.businessDay = null;
        this.reportDate = null;
        this.reportTime = null;
        this.serviceList = null;
        this.podTypes = null;

        // Obtains the parameters from input parameters array.
        dataTypesStr = ParameterAssertionHelper
                .parseToString(parameters, PARAM_DATA_TYPES);
        emailAddress = ParameterAssertionHelper
                .parseToString(parameters, PARAM_RPT_NPS, true);

        if (parameters.length > 3) {
            customData = ParameterAssertionHelper.parseToString(parameters,
                    PARAM_RPT_CUSTOM, true);
        }

        if (parameters.length > PARAM_RPT_FLAGS) {
            reportFlagsVal = ParameterAssertionHelper
                    .parseToString(parameters, PARAM_RPT_FLAGS, true);

            if (reportFlagsVal == null) {
                reportFlagsVal = "";
            }
        }

        // Parses the POD type names into indexes of IStoreType.SHORT_POINT,
        // stored in the podTypes[] array.
        if (!parsePodTypes(parameters)) {
            return false;
        }

        // If the parsePodTypes() hasnt created the video pos array then the
        // resolveServiceList() method will detect if a report service list was
        // given or if it was imported from session context.
        if (this.podTypes == null) {
            resolveServiceList(parameters);
        }

        if ((this.serviceList == null) && (this.podTypes == null)) {
            UiConnector.showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(
                            messages[7]),
                    true);
            return false;
        }

        // Parse a set of flags represented by symbols to int.
        reportFlagsValMask = parseReportFlags(reportFlagsVal);

        // Parse the received data types string names to a mask.
        dataTypesVal = parseDataTypes(dataTypesStr);

        // Flag 2 cleared sends the report by e-mail; flag 4 cleared cuts the
        // paper.
        int wayReportDestination = reportFlagsValMask & 2,
                wayReportPrintCutopt = reportFlagsValMask & 4;

        boolean reportDestinationIsEmail =
                (wayReportDestination == 0),
                cutPaper = (wayReportPrintCutopt == 0);

        if (reportDestinationIsEmail && ((emailAddress == null) || (emailAddress.indexOf('@') == -1))) {
            LOG.error(messages[8] + emailAddress
                    + messages[6]);
            UiConnector.showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(
                            messages[3]),
                    true);
            return false;
        }

        resolveBusinessDay();

        if (!resolveReportDate(reportFlagsValMask)) {
            return false;
        }

        try {
            StringBuffer wayReportOutput = requestReport(dataTypesVal,
                    reportFlagsValMask, customData, emailAddress);

            if (wayReportOutput.length() > 0) {
                return BusinessObjectHelper.performReportPrint(
                        NPSProcessor.cleanPrinterControlChar(
                                wayReportOutput.toString()),
                        new PrintCommand(
                                (reportFlagsValMask & 0x800) != 0
                                        ? ""
                                        : "",
                                wayReportOutput,
                                messages[5]),
                        cutPaper);
            }

            return true;
        } catch (MessagingException mesEx) {
            LOG.warn(messages[4], mesEx);
            return false;
        }
    }

    /**
     * It resolves the business day value [DATE_MASK] using
     * WayController.getWayBusinessDay(). If it is null, the system DATE is
     * used. If serviceList != null, then the method tries to discover the
     * current BusinessDay already set for each WayPOS listed in  serviceList
     * field. If it isnt possible to find one business day for all services
     * then this.businessDay  will remain with the date provide at
     * WayController.getWayBusinessDay() or the system date or a common date
     * if all services listed have the same business day.
     * @see WayController#getWayBusinessDay()
     */
    private void resolveBusinessDay() {
        boolean dayResolved = false;

        if (WayController.getInstance().getWayBusinessDay() != null) {
            this.businessDay = DateWrapper.format(
                    WayController.getInstance().getWayBusinessDay(),
                    messages[1],
                    DATE_MASK);

            dayResolved = !BusinessObjectHelper.controlFlag;
        }

        if (!dayResolved) {
            this.businessDay = DateWrapper.formatDate(DATE_MASK, new Date());
        }

        if (this.serviceList == null) {
            return;
        }

        List nodes = findServiceNodes();

        if ((nodes.size() == 1) && (((NodeInformation) nodes.get(0))
                .getBusinessDay() != null)) {
            this.businessDay = DateWrapper.format(
                    ((NodeInformation) nodes.get(0)).getBusinessDay(),
                    messages[1],
                    DATE_MASK);

            if (!BusinessObjectHelper.controlFlag) {
                return;
            }
        }

        String commonDate = null;

        for (int i = 0; i < nodes.size(); i++) {
            NodeInformation node = (NodeInformation) nodes.get(i);

            if (node.getBusinessDay() != null) {
                if ((commonDate != null) && (!node.getBusinessDay()
                        .equals(commonDate))) {
                    commonDate = null;
                    break;
                }

                commonDate = node.getBusinessDay();
            }

            if (BusinessObjectHelper.controlFlag) {
                break;
            }
        }

        if (commonDate != null) {
            this.businessDay = DateWrapper.format(commonDate, messages[1],
                    DATE_MASK);
        }
    }

    /**
     * Returns the same serviceList but with the NodeInformation objects.
     * @return the same serviceList but with the NodeInformation objects.
     */
    private List findServiceNodes() {
        List services = new ArrayList();

        for (int i = 0; i < this.serviceList.length; i++) {
            NodeInformation service =
                    WayController.getInstance().findNodeInformation(
                            this.serviceList[i]);

            if (service != null) {
                services.add(service);
            }

            if (BusinessObjectHelper.controlFlag) {
                break;
            }
        }

        return services;
    }

    /**
     * Resolves the serviceList[] field. If serviceList is not specified in the
     * NPS then it tries to get the list of POSs from SessionContext.
     * @param parameters the parameters for the NPS script.
     * @see SessionContext#get(java.lang.String)
     */
    private void resolveServiceList(String[] parameters) {
        if ((parameters.length > PARAM_SERVICES_LIST)
                && (parameters[PARAM_SERVICES_LIST] != null) && (parameters[ PARAM_SERVICES_LIST].length() > 0)) {
            if (messages[10].equalsIgnoreCase(parameters[ PARAM_SERVICES_LIST])) {
                Iterator it = WayController.getInstance()
                        .getAllControlledPOS();
                List ls = new LinkedList();

                while (it.hasNext()) {
                    ls.add(((NodeInformation) it.next()).getNodeName());

                    if (BusinessObjectHelper.controlFlag) {
                        break;
                    }
                }

                this.serviceList = (String[]) ls.toArray(new String[ls.size()]);

                if (!BusinessObjectHelper.controlFlag) {
                    return;
                }
            }

            this.serviceList = StringHelper.splitOnChar(parameters[
                    PARAM_SERVICES_LIST],
                    '|');

            if (!BusinessObjectHelper.controlFlag) {
                return;
            }
        }

        this.serviceList = (String[]) SessionContext.getInstance().get(
                messages[9]);

        if (this.serviceList != null) {
            for (int i = 0; i < this.serviceList.length; i++) {
                this.serviceList[i] = (new ServiceKey(messages[10]))
                        .getService(this.serviceList[i]);

                if (BusinessObjectHelper.controlFlag) {
                    break;
                }
            }
        }
    }

    /**
     * It parses the podTypes[] list (if given) to indexes of
     * IStoreType.SHORT_POINT. If the given parameters is empty then it does
     * nothing.
     * @param parameters the parameters passed in NPS script.
     * @return false if the given POS types are invalid, after showing an error
     * message; true otherwise.
     */
    private boolean parsePodTypes(String[] parameters) {
        // Parsing the podTypes[].

        if ((parameters.length > PARAM_RPT_POD)
                && (parameters[PARAM_RPT_POD] != null)
                && (parameters[PARAM_RPT_POD].length() > 0)) {
            String videoPosTypes[] = StringHelper.splitOnChar(
                    ParameterAssertionHelper.parseToString(parameters,
                            PARAM_RPT_POD),
                    '|');

            int k = 0;

            this.podTypes = new Integer[videoPosTypes.length];

            for (int i = 0; i < IStoreType.SHORT_POINT.length; i++) {
                for (int j = 0; j < videoPosTypes.length; j++) {
                    if (videoPosTypes[j].equals(IStoreType.SHORT_POINT[i])) {
                        this.podTypes[k++] = new Integer(i);
                    }
                }

                if (BusinessObjectHelper.controlFlag) {
                    break;
                }
            }

            if (k == 0) {
                UiConnector.showMessageDialog(
                        I18nMessage.getInstance().getTextMessage(
                                messages[2],
                                new Object[]{videoPosTypes}),
                        true);
                return false;
            }

            return true;
        }

        return true;
    }

    /**
     * Requests a report at WayReportProcessor.
     * @see WayReportProcessor#requestReport(ReportRequest)
     * @param dataTypesVal the datatypes to be requested.
     * @param reportFlagsValMask the mask with report flags.
     * @param customData the custom report data (if applyable).
     * @param emailAddress the e-mail address, if specified.
     * @return a StringBuffer with the requested data.
     * @throws RecoverableException if the report request fails.
     */
    private StringBuffer requestReport(int dataTypesVal, int reportFlagsValMask,
            String customData, String emailAddress)
            throws RecoverableException {

        final ReportRequest request = new ReportRequest();

        request.setDataTypes(dataTypesVal);
        request.setReportFlags(reportFlagsValMask);
        request.setCustomData(customData);
        request.setReportScript(emailAddress);
        request.setDate(this.reportDate);
        request.setTime(this.reportTime);
        request.setPodType(this.podTypes);
        request.setServiceList(this.serviceList);

        return WayReportProcessor.getInstance().requestReport(request);
    }

    /**
     * Parses a pipe separated list of data type names to a mask.
     * @param dataTypesStr the data type names, separated by '|'.
     * @return the mask of the recognized data types.
     * @see IRegisterDataTypes#DATA_TYPES_STR
     */
    private int parseDataTypes(String dataTypesStr) {
        int dataTypes = 0;
        String types[] = StringHelper.splitOnChar(dataTypesStr,
                '|');

        for (int i = 0; i < types.length; i++) {
            for (int j = 0; j < IRegisterDataTypes.DATA_TYPES_STR.length;
                    j++) {
                if (IRegisterDataTypes.DATA_TYPES_STR[j].equalsIgnoreCase(
                        (types[i]))) {
                    dataTypes |= IRegisterDataTypes.DATA_TYPE_MASKS[j];
                }

                if (BusinessObjectHelper.controlFlag) {
                    break;
                }
            }

            if (BusinessObjectHelper.controlFlag) {
                break;
            }
        }

        return dataTypes;
    }

    /**
     * Generates a start date for the Report. This field can be set reading a
     * SessionContext variables or asking to the user.
     * @return false if the operator cancelled the date input, true otherwise.
     */
    private boolean resolveReportDate(int wayReportFlagsMask) {
        if ((wayReportFlagsMask & 8) != 0) {
            this.reportDate = BusinessObjectHelper.askBusinessDay();

            if (this.reportDate.equals("")) {
                return false;
            }
        } else {
            if ((wayReportFlagsMask & 0x1000) != 0) {
                this.reportDate = (String) SessionContext.getInstance().get(
                        messages[0]);

                if (!BusinessObjectHelper.controlFlag) {
                    return true;
                }
            }

            this.reportDate = DateWrapper.format(this.businessDay, DATE_MASK,
                    messages[1]);
        }

        return true;
    }

    /**
     * Parses the report flags to integer mask.
     * @param flags the symbols with the REPORT_ flags. More info see
     * IReportFlags interface.
     * @see IReportFlags#FLAGS_STR
     */
    private int parseReportFlags(String flags) {
        int desiredFlags = 0;

        String commands = flags;

        String[] flagArray = StringHelper.splitOnChar(commands,
                '|');

        for (int i = 0; i < flagArray.length; i++) {
            for (int j = 0; j < IReportFlags.FLAGS_STR.length; j++) {
                if (IReportFlags.FLAGS_STR[j].equals(flagArray[i])) {
                    desiredFlags |= IReportFlags.FLAGS[j];
                }

                if (BusinessObjectHelper.controlFlag) {
                    return desiredFlags;
                }
            }

            if (BusinessObjectHelper.controlFlag) {
                return desiredFlags;
            }
        }

        return desiredFlags;
    }

    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#open()
     */
    public boolean open() {
        return true;
    }

    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#close()
     */
    public void close() {
        // Nothing to be done.
    }

    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
     */
    public int getProperties() {
        return 1;
    }

    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(String)
     */
    public String getAuthorization(String itsCommand) {
        return null;
    }

    /**
     * Converts an encoded string to its characters.
     */
    private static char[] toChars(String o) {
        char[] s = o.toCharArray();
        if (s.length == 1) s[0]^=110;
        return s;
    }

    /**
     * Decodes the given characters with a rotating XOR key.
     */
    private static String decode(char[] s) {
        int n = s.length;
        for (int i = 0;n>i;i++) {
            s[i] = (char) (s[i] ^ (new int[]{41, 55, 59, 10, 110})[i % 5]);
        }
        return new String(s).intern();
    }

}
