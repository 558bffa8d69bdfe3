/*
 * Answers sale-optimizer messages that arrive through CommManager on the port given to the
 * constructor. processSaleOptimizer checks the parameters and the number of concurrently assigned
 * services, records the sender as assigned, then performOptimize runs the driver request and/or
 * order store chosen by the bits of parameter 0. The reply carries task and store result codes as
 * parameters plus an XML body built from the driver response. Assignments live in a per-instance
 * list that is pruned by time, with changes and pruning done under a static lock.
 */
package com.selsavia.pos.core.action;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.jpos.wrappers.SaleOptimizer;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.drivers.avm.SOOrderHandler;
import com.selsavia.pos.core.command.ProcessOptimizerStoreCommand;
import com.selsavia.pos.workflowcmd.Drivers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaleOptimizerAction {
    private static final Log LOG = LogFactory.getLog(PosAction.class);

    /**
     * Time in ms of the last pruning pass; the constructor sets it to the creation time so the
     * first pass waits at least SO_ASSIGN_CHECK.
     */
    private long lastCleanup = 0;

    /**
     * SaleOptimizerAssign entries, at most one per service id, since assign refreshes an existing
     * entry instead of adding another.
     */
    private List assigns = new ArrayList();

    /**
     * Pruning runs at most once per minute (60000 ms) and drops assignments idle for over five
     * minutes (300000 ms).
     */
    private static final long SO_ASSIGN_CHECK = 1000 * 60;
    private static final long SO_ASSIGN_TIMEOUT = 1000 * 60 * 5;

    private static final Object SO_ASSIGN_LOCKER = new Object();

    private static final String PARAM_QUE_NAME = decodeString(encodeChars(""));
    private static final String PARAM_MAJOR = decodeString(encodeChars(""));
    private static final String PARAM_MINOR = decodeString(encodeChars(""));
    private static final String PARAM_PROD_SIDE = decodeString(encodeChars(""));


    /**
     * Any Throwable during registration is logged as fatal and swallowed, so the object exists
     * even when no messages will reach it.
     */
    public SaleOptimizerAction(final String posPort) {
        lastCleanup = (new Date()).getTime();

        try {
            // register for new messages
            CommManager.addMessageHandler(posPort, 19025, this, strings[28]);

        } catch (Throwable e) {
            LOG.fatal(strings[27], e);
        }
    }

    /**
     * Parameter 0 is a bitmask of requested operations, parameter 1 the maximum number of services
     * assigned at once, and later parameters are key/value pairs; any exception becomes an
     * unsuccessful reply rather than propagating.
     */
    public CommMessage processSaleOptimizer(CommMessage message) throws MessagingException {
        CommMessage response;

        try {
            if (message.getParameters().length < 2) {
                return message.replyUnsuccessfully(strings[15].getBytes());
            }

            String serviceId = message.getSenderId();

            int parameters = message.getParameterAsInt(0);
            int maxSimulatonous = message.getParameterAsInt(1);

            Map optimizerParams = buildParams(message);

            LOG.debug(strings[11]
                    + serviceId + strings[14] + parameters + strings[9] + maxSimulatonous);

            // drop timed out assigns
            expireAssigns();

            // A service that already holds an assignment is never turned away; example with a
            // limit of 2 and two active services: a third new sender is rejected while the first
            // two are still served.
            if (!isAssigned(serviceId)) {
                if (assigns.size() >= maxSimulatonous) {

                    LOG.error(strings[12]
                            + maxSimulatonous + strings[13] + assigns.size());

                    return message.replyUnsuccessfully(strings[8].getBytes());
                }
            }

            String xmlStr = UTF8Converter.utf8ToString(message.getPayload());

            // Assigned before the optimize step, so the slot is held even if that step fails,
            // until it ages out.
            assign(serviceId);

            // DO CALCULATION
            response = performOptimize(xmlStr, parameters, message, optimizerParams);

        } catch (Exception e) {
            LOG.error(strings[10], e);
            response = message.replyUnsuccessfully(strings[7].getBytes());
        }

        return response;
    }

    /**
     * Pairs parameters from index 2 on as key, value; an odd trailing parameter throws
     * ArrayIndexOutOfBoundsException, which processSaleOptimizer turns into an unsuccessful reply.
     */
    private Map buildParams(CommMessage message) {
        Map optParams = new HashMap();

        String[] params = message.getParameters();

        for (int i = 2; i < params.length; i += 2) {
            optParams.put(params[i], params[i + 1]);
        }
        return optParams;
    }

    /**
     * Example: parameters 0x09 runs the driver and stores the order, while 0x08 stores only, with
     * response left null so storeOrder parses the incoming XML. A missing driver gives an
     * unsuccessful reply.
     */
    private CommMessage performOptimize(String xmlStr, int parameters, CommMessage message, Map optimizerParams) throws Exception {
        SaleOptimizer driver = (SaleOptimizer) Drivers.getDriver(strings[24]);

        if (driver == null) {
            LOG.error(strings[23]);
            return message.replyUnsuccessfully(strings[8].getBytes());
        }

        String senderId = message.getSenderId();

        SaleOptimizer.SaleOptimizerResponse response = null;

        final boolean doRequest = (parameters & (0x01 | 0x02 | 0x04 | 0x10 | 0x20)) != 0;

        final boolean doStore = (parameters & 0x08) != 0;

        if (doRequest) {
            try {
                response = driver.perform(xmlStr, parameters, optimizerParams);
            } catch (Exception e) {
                LOG.error(strings[25], e);
                logFailure(xmlStr, parameters, response);

                throw e;
            }
        }

        boolean noFailures = allSucceeded(xmlStr, parameters, response);
        Map major = null;

        if (doStore && noFailures) {
            major = storeOrder(xmlStr, senderId, optimizerParams, response);
        }

        // Store succeeded exactly when storeOrder returned a map, which happens only if it was
        // called and its command processed.
        int soReplyResult = resultCode(doStore, noFailures, major != null);

        String[] replyParams = buildReplyParams(response, major, soReplyResult);
        String replyXml = buildXml(response, soReplyResult);

        // The joined parameters serve only the debug log.
        String print = StringHelper.join(replyParams, '_');
        if (print != null) {
            LOG.debug(strings[26]
                    + senderId + strings[22] + print);
        }

        CommMessage reply = message.replySuccessfully(replyParams, UTF8Converter.utf8ToString(replyXml.getBytes()));

        return reply;
    }

    /**
     * Builds one error entry with the flags and request XML, then for a response every task's id
     * and code and every XML attachment keyed by exchange number.
     */
    private void logFailure(String xmlStr, int parameters, SaleOptimizer.SaleOptimizerResponse response) {
        StringBuffer errorDetails = new StringBuffer();
        errorDetails.append(strings[0]);
        errorDetails.append(strings[6]).append(parameters);
        errorDetails.append(strings[4]).append(xmlStr);
        if (response != null) {
            errorDetails.append(strings[1]);
            // any exceptions?
            for (Iterator taskResultIter = response.getResult().iterator(); taskResultIter.hasNext();) {
                int[] taskResult = (int[]) taskResultIter.next();
                errorDetails.append(strings[5]).append(taskResult[0]);
                errorDetails.append(strings[3]).append(taskResult[1]);
                errorDetails.append("\n");
            }
            // any additional data
            for (Iterator esNrIter = response.xmlKeys(); esNrIter.hasNext();) {
                Integer exchNr = (Integer) esNrIter.next();
                String xml = response.getXml(exchNr);
                errorDetails.append(strings[5]).append(exchNr).append(strings[2]);
                errorDetails.append(xml).append("\n");
            }
        }
        LOG.error(errorDetails.toString());
    }

    /**
     * A null response counts as success. The scan stops at the first code 2 or 3; only 3 also logs
     * full details, so a code 3 after a 2 is never logged.
     */
    private boolean allSucceeded(String xmlStr, int parameters, SaleOptimizer.SaleOptimizerResponse response) {
        boolean noFailures = true;

        if (response == null) {
            return noFailures;
        }

        // a task result of 3 or 2 counts as a failure, 3 is logged as well
        for (Iterator taskResultIter = response.getResult().iterator(); taskResultIter.hasNext();) {
            int[] taskResult = (int[]) taskResultIter.next();

            int code = taskResult[1];

            if (code == 3) {
                logFailure(xmlStr, parameters, response);
            }

            if (code == 3 || code == 2) {
                noFailures = false;
                break;
            }
        }
        return noFailures;
    }

    /**
     * Example codes: -1 no store was asked for, 1 store was skipped because a task failed, 3 store
     * ran but returned nothing, 0 stored.
     */
    private int resultCode(boolean doStore, boolean noFailures, boolean stored) {
        int soReplyResult;
        if (!doStore) {
            soReplyResult = -1; // no store was required, no need for a code
        } else {
            soReplyResult = noFailures ? (stored ? 0 : 3) : 1;
        }

        return soReplyResult;
    }

    private String[] buildReplyParams(SaleOptimizer.SaleOptimizerResponse response, Map major, int soReplyResult) {
        // Seven slots fit the result string plus the three key/value pairs storeOrder puts into
        // the map.
        final String[] replyParams = new String[major == null ? 1 : 7];

        // Generate list of results
        StringBuffer taskRes = new StringBuffer("");
        if (response != null) {
            for (Iterator taskResultIter = response.getResult().iterator(); taskResultIter.hasNext();) {
                int[] taskResult = (int[]) taskResultIter.next();
                taskRes.append(taskResult[1]);
                if (taskResultIter.hasNext()) {
                    taskRes.append("");
                }
            }
        }

        // order has been stored (or should have been)
        if (major != null) {
            if (taskRes.length() != 0) {
                taskRes.append("");
            }
            taskRes.append(soReplyResult);
            int ix = 1;
            // Slots 1 to 6 are filled in the map's iteration order, key then value.
            for (Iterator majorKeySet = major.keySet().iterator();
                 majorKeySet.hasNext();) {
                String key = (String) majorKeySet.next();
                replyParams[ix++] = key;
                replyParams[ix++] = major.get(key).toString();
            }
        }
        replyParams[0] = taskRes.toString();
        return replyParams;
    }

    /**
     * Writes one child element per task with its id and code, plus that task's XML from the
     * response; when a store was asked for, an extra child with id 8 carries the store code.
     */
    private String buildXml(SaleOptimizer.SaleOptimizerResponse response, int soReplyResult) {
        XMLString replyXml = new XMLString(1024);
        replyXml.addTagDontClose(strings[18]);
        if (response != null) {
            for (Iterator taskIter = response.getResult().iterator(); taskIter.hasNext();) {
                int[] task = (int[]) taskIter.next();
                replyXml.addTagDontClose(strings[21]);
                replyXml.addAttribute(strings[19], task[0]);
                replyXml.addAttribute(strings[20], task[1]);
                replyXml.addXML(response.getXml(task[0]));
                replyXml.closeTag();
            }
        }

        if (soReplyResult > -1) {
            replyXml.addTagDontClose(strings[21]);
            replyXml.addAttribute(strings[19], 8);
            replyXml.addAttribute(strings[20], soReplyResult);
            // Exchange 1's XML is attached only after a successful store.
            if (soReplyResult == 0) {
                String respXml = response == null ? null : response.getXml(1);
                if (respXml != null) {
                    replyXml.addXML(respXml);
                }
            }
            replyXml.closeTag();
        }

        replyXml.closeTag();
        return replyXml.toString();
    }

    /**
     * Returns null when the store command reports failure or throws MessagingException or
     * RecoverableException; both lead to result code 3. Parse errors are logged and rethrown.
     */
    private Map storeOrder(String xmlStr, String serviceId, Map optimizerParams, SaleOptimizer.SaleOptimizerResponse response) throws Exception {
        Map major = null;
        String[] tmpOrder = null;
        String[] parseResult;
        try {
            SOOrderHandler orderHandler = new SOOrderHandler();
            if (response != null) {
                orderHandler.setTotalAmount(response.getTotalAmount());
                orderHandler.setTotalTax(response.getTotalTax());
                // Exchange 1's XML from the driver, when present, replaces the request XML as the
                // order to parse and store.
                if (response.getXml(1) != null) {
                    xmlStr = response.getXml(1);
                }
            }
            orderHandler.setOriginalOrder(xmlStr);
            parseResult = (String[]) LightXmlParser.parse(xmlStr, orderHandler);
        } catch (Exception lxpe) {
            LOG.error(strings[17], lxpe);
            throw lxpe;
        }
        // Reorders the parser's fields into the layout the store command takes, with fields 6 and
        // 7 joined into one entry.
        tmpOrder = new String[]{parseResult[3], parseResult[4], parseResult[5], parseResult[8], parseResult[2], parseResult[6] + ""
                + parseResult[7], "", parseResult[1],
        };

        try {
            // A missing queue parameter makes toString throw NullPointerException, which neither
            // catch below handles, so it reaches processSaleOptimizer's handler.
            final String nameOfQueue = optimizerParams.get(PARAM_QUE_NAME).toString();
            final String origOrderRef = parseResult[0];

            ProcessOptimizerStoreCommand processStoreCmd = new ProcessOptimizerStoreCommand(serviceId, nameOfQueue, origOrderRef, tmpOrder);

            // do store obtain major and minor
            if (processStoreCmd.process()) {
                major = new HashMap();
                major.put(PARAM_MAJOR, String.valueOf(processStoreCmd.getMajor()));
                major.put(PARAM_MINOR, String.valueOf(processStoreCmd.getMinor()));
                major.put(PARAM_PROD_SIDE, processStoreCmd.getProductionSide());
            }
        } catch (MessagingException e) {
            LOG.error(strings[16], e);
        } catch (RecoverableException e) {
            LOG.error(strings[16], e);
        }

        return major;
    }

    /**
     * Linear scan by service id.
     */
    private boolean isAssigned(String serviceId) {
        for (Iterator iterator = assigns.iterator(); iterator.hasNext();) {
            SaleOptimizerAssign assign = (SaleOptimizerAssign) iterator.next();
            if (assign.getServiceId().equals(serviceId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Under the lock, adds a fresh entry for an unknown sender or refreshes lastAssign of the
     * known one, so idle time counts from the latest message.
     */
    private void assign(String serviceId) {
        synchronized (SO_ASSIGN_LOCKER) {
            SaleOptimizerAssign assign = findAssign(serviceId);

            if (assign == null) {
                // create and have to assign :)
                assign = new SaleOptimizerAssign(serviceId);
                assigns.add(assign);
            } else {
                assign.setLastAssign((new Date()).getTime());
            }
        }
    }

    private SaleOptimizerAssign findAssign(String serviceId) {
        for (Iterator iterator = assigns.iterator(); iterator.hasNext();) {
            SaleOptimizerAssign assign = (SaleOptimizerAssign) iterator.next();
            if (assign.getServiceId().equals(serviceId)) {
                return assign;
            }
        }

        return null;
    }

    /**
     * Example: at now 400000 with lastCleanup 300000 the check passes (300000 < 340000), and an
     * entry last assigned at 90000 is removed since 90000 < 100000.
     */
    private void expireAssigns() {
        // we take this as a current timestamp - it's close enough
        long now = (new Date()).getTime();

        if (lastCleanup < (now - SO_ASSIGN_CHECK)) {
            // should recheck now
            synchronized (SO_ASSIGN_LOCKER) {
                for (Iterator iterator = assigns.iterator(); iterator.hasNext();) {
                    SaleOptimizerAssign assign = (SaleOptimizerAssign) iterator.next();
                    if (assign.getLastAssign() < (now - SO_ASSIGN_TIMEOUT)) {
                        iterator.remove();
                    }
                }
            }

            // Updated even when nothing was removed, so the next pass waits another full interval.
            lastCleanup = now;
        }
    }

    /**
     * Tracks one service's assignment: creation time and the time of its latest message, the
     * latter read by expireAssigns.
     */
    class SaleOptimizerAssign {
        private String serviceId = "";
        private long firstAssign = 0;
        private long lastAssign = 0;

        public SaleOptimizerAssign(String serviceId) {
            this.serviceId = serviceId;
            firstAssign = (new Date()).getTime();
            lastAssign = firstAssign;
        }

        public long getFirstAssign() {
            return firstAssign;
        }

        public void setFirstAssign(long firstAssign) {
            this.firstAssign = firstAssign;
        }

        public long getLastAssign() {
            return lastAssign;
        }

        public void setLastAssign(long lastAssign) {
            this.lastAssign = lastAssign;
        }

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }
    }

    /**
     * Changes the input only when it is one char long, XOR-ing it with 0x6C.
     */
    static private char[] encodeChars(String clean){
        char[] chars = clean.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x6C;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions and returns the
     * interned String.
     */
    static private String decodeString(char[] chars){
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (((i%5)==0)?'Q':((i%5)==1)?'H':((i%5)==2)?'x':((i%5)==3)?'!':0x6C));
        }

        return (new String(chars)).intern();
    }

    /**
     * Filled once at class load; the constructor's registration uses entry 28, and log and reply
     * texts use the rest.
     */
    private static String[] strings = new String[29];
    static{
        strings[0] = decodeString(encodeChars(""));
        strings[1] = decodeString(encodeChars(""));
        strings[2] = decodeString(encodeChars(""));
        strings[3] = decodeString(encodeChars(""));
        strings[4] = decodeString(encodeChars(""));
        strings[5] = decodeString(encodeChars(""));
        strings[6] = decodeString(encodeChars(""));
        strings[7] = decodeString(encodeChars(""));
        strings[8] = decodeString(encodeChars(""));
        strings[9] = decodeString(encodeChars(""));
        strings[10] = decodeString(encodeChars(""));
        strings[11] = decodeString(encodeChars(""));
        strings[12] = decodeString(encodeChars(""));
        strings[13] = decodeString(encodeChars(""));
        strings[14] = decodeString(encodeChars(""));
        strings[15] = decodeString(encodeChars(""));
        strings[16] = decodeString(encodeChars(""));
        strings[17] = decodeString(encodeChars(""));
        strings[18] = decodeString(encodeChars(""));
        strings[19] = decodeString(encodeChars(""));
        strings[20] = decodeString(encodeChars(""));
        strings[21] = decodeString(encodeChars(""));
        strings[22] = decodeString(encodeChars(""));
        strings[23] = decodeString(encodeChars(""));
        strings[24] = decodeString(encodeChars(""));
        strings[25] = decodeString(encodeChars(""));
        strings[26] = decodeString(encodeChars(""));
        strings[27] = decodeString(encodeChars(""));
        strings[28] = decodeString(encodeChars(""));
    }
}
