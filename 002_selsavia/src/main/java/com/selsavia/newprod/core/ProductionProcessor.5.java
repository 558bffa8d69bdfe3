package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.Base64;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.persistence.IPersistenceNode;
import com.selsavia.newprod.ui.ProductionGUI;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;

/**
 * Singleton that applies production commands to config, persistence and the production areas kept
 * in productionAreas, keyed by destination.
 */
public class ProductionProcessor extends AbstractDestroyableSingleton {
    private static final Log LOG;
    public static final String PARAM_PROCESSING_ERROR;
    private static final String RUNNER_ENABLED;
    private static final String TANDEM_ENABLED;
    private static final String DAY_OPENED;
    private static final String WALK_THE_LINE_ENABLED;
    private static final String DUAL_DISPLAY_ENABLED;
    private static final String DUALPOINT_DOUBLEBUMP_ENABLED;
    private static final String PRINTONSERVE_ENABLED;
    private static final String DT_AUTOMERGE_ENABLED;
    private final static String DT_AUTO_MERGE_EXTERNALAPP_ACTIVE;

    public static final String HOT_BLOCKED_LIST;
    public static final String HOT_BLOCKED_REASON;

    public final Map productionAreas = new TreeMap<>();
    private long persistenceStamp;
    /**
     * Formats the command start time in the timing log only.
     */
    private DateFormat timeFormat = new SimpleDateFormat(ProductionProcessor.strings[136]);
    /**
     * These static fields are shared by all calls and hold the timing maps and the flag for one
     * global serve at a time.
     */
    public static Map globalServeTimes;
    public final List globalServeFinal = new LinkedList<>();
    public static boolean isGlobal;
    private static String[] strings;

    /**
     * Handles one command. The first switch handles commands that need no area; commands that
     * break out of it go on to an area chosen by the header destination.
     */
    private void processCommand(final ProductionCmd cmd) {
        try {
            final long ppta_BeginCommand = System.currentTimeMillis();
            Long globalServeStart = null;
            final IPersistenceNode pn = persistenceNode();
            switch(cmd.getHeader().getCommand()) {
                case 43:
                    // Only an exact match gives "1"; a missing or different value gives "0". The
                    // later flag cases reuse runnerEnabled to hold their own value.
                    String runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, RUNNER_ENABLED, runnerEnabled);
                    applyConfig(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 41:
                    runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, TANDEM_ENABLED, runnerEnabled);
                    updateTandem(cmd);
                    applyConfig(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 44:
                    // The day is marked open even when the parameter does not match. Only the
                    // extra setup is conditional, and the GUI refresh runs in both cases.
                    pn.saveConfig(null, DAY_OPENED, "1");
                    if (strings[26].equals(
                            cmd.getParameter(strings[83]))) {
                        openDayConfig(cmd, true);
                        pn.saveConfig(null, RUNNER_ENABLED, "1");
                        pn.saveConfig(null, DUAL_DISPLAY_ENABLED, "1");
                        pn.saveConfig(null, DUALPOINT_DOUBLEBUMP_ENABLED, "1");
                        pn.saveConfig(null, PRINTONSERVE_ENABLED, "1");
                        pn.saveConfig(null, DT_AUTOMERGE_ENABLED, "1");
                        applyConfig(cmd);
                        resetRoutingInfo();

                        CommManager.send(SystemHelper.createSimpleMulticastMessage(
                                        14,
                                        strings[99].getBytes()));

                        CommManager.send(SystemHelper.createSimpleMulticastMessage(
                                        26,
                                        strings[26].getBytes()));
                        CommManager.send(SystemHelper.createSimpleMulticastMessage(
                                        28,
                                        strings[26].getBytes()));
                        CommManager.send(SystemHelper.createSimpleMulticastMessage(
                                        31,
                                        strings[26].getBytes()));
                        CommManager.send(SystemHelper.createSimpleMulticastMessage(
                                        32,
                                        strings[26].getBytes()));
                        persistenceNode().manualMaintenance(44);
                    }
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 45:
                    // Unlike opening the day, closing it does not refresh the GUI.
                    pn.saveConfig(null, DAY_OPENED, "0");
                    applyConfig(cmd);
                    persistenceNode().manualMaintenance(45);
                    return;
                case 49:
                    XMLString xml = new XMLString(false);
                    for (Iterator i2 = areasIterator(); i2.hasNext(); ) {
                        IProductionArea area = (IProductionArea)i2.next();
                        xml.addTagDontClose(strings[92]);
                        // Service ids must have at least three characters, because the first three
                        // are dropped from the attribute.
                        xml.addAttribute(strings[125], area.getServiceId().substring(3));
                        xml.addAttribute(strings[104], area.getQueueName());
                        xml.addNonZeroAttribute(strings[107], area.getConfigName());
                        xml.addNonZeroAttribute(strings[78], area.getKvsIds());
                        xml.addNonZeroAttribute(strings[115], area.getSubLanes());
                        xml.closeTag();
                    }
                    xml.closeTag();
                    cmd.setParameter(strings[98], xml.toString());
                    return;
                case 51:
                    loadRoutingTable(cmd);
                    applyConfig(cmd);
                    reloadCaches();
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 52:
                    updateDestinations(cmd);
                    applyConfig(cmd);
                    return;
                case 55:
                    handleSimpleCommand(cmd);
                    return;
                case 59:
                case 60:
                case 61:
                case 62:
                    handleRetryCommand(cmd);
                    return;
                case 103:
                    handleCancelCommand(cmd);
                    // Unlike the returns above, this break goes on to the area lookup below. There
                    // is no case for 103 there, so the command is also dispatched to its
                    // destination area by the default branch.
                    break;
                case 93:
                    // The encoded parameter is removed, so only the decoded XML travels with the
                    // command to the areas.
                    String encoded = (String)cmd.removeParameter(strings[110]);
                    // Without the encoded parameter, nothing is dispatched and nothing reaches the
                    // area lookup below.
                    if (encoded == null) {
                        LOG.warn(strings[91]);
                        return;
                    } else {
                        String xmlString = UTF8Converter.utf8ToString(Base64.decode(encoded.toCharArray()));

                        cmd.setParameter(strings[82], xmlString);
                        for (Iterator i = areasIterator(); i.hasNext();) {
                            IProductionArea area = (IProductionArea) i.next();
                            cmd.getHeader().setDestination(area.getServiceId());
                            dispatchToArea(area, cmd);
                        }
                    }
                    // After the loop the header destination is left at the last area iterated, and
                    // the break carries on into the area lookup below with that destination. With
                    // no areas, it stays as received.
                    break;
                case 65:
                    String configKey = (String)cmd.getParameter(strings[95]);
                    String stationPurgeConfigCurrentItemNumber =
                            StoreDB.getInstance().getConfig().getParameter(strings[85],
                                    configKey,
                                    strings[80]);
                    // Without a '|' the configured value is returned as is and nothing is saved.
                    int purgeSep = stationPurgeConfigCurrentItemNumber.indexOf('|');
                    if (purgeSep == -1) {
                        cmd.setParameter(strings[124],
                                stationPurgeConfigCurrentItemNumber);
                        return;
                    }

                    // the configured value holds two alternatives separated by '|'; switch to the other one
                    String kitchen = pn.retrieveConfig(null, configKey);
                    String nextPurgeConfigCurrentItemNumber = null;
                    // Only the first '|' splits. For "A|B": a stored "A" gives "B", while a stored
                    // "B" or null gives "A". The match is a prefix test, so a stored "A" also
                    // selects the second part of "AB|C".
                    if (kitchen != null && stationPurgeConfigCurrentItemNumber.indexOf(kitchen) == 0) {
                        nextPurgeConfigCurrentItemNumber = stationPurgeConfigCurrentItemNumber.substring(purgeSep+1);
                    } else {
                        nextPurgeConfigCurrentItemNumber = stationPurgeConfigCurrentItemNumber.substring(0, purgeSep);
                    }
                    pn.saveConfig(null, configKey, nextPurgeConfigCurrentItemNumber);
                    cmd.setParameter(strings[124],
                            nextPurgeConfigCurrentItemNumber);
                    return;
                case 57:
                    runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, DUAL_DISPLAY_ENABLED, runnerEnabled);
                    applyConfig(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 71:
                    runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, PRINTONSERVE_ENABLED, runnerEnabled);
                    applyConfig(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 50:
                    // Without tandem, the request is dropped and nothing is saved.
                    if (!isTandemEnabled()) {
                        return;
                    }
                    runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, WALK_THE_LINE_ENABLED, runnerEnabled);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 87:
                    pn.saveConfig(null, DT_AUTO_MERGE_EXTERNALAPP_ACTIVE,
                            strings[26].equals(cmd.getParameter(strings[105])) ? "1" : "0");
                    cmd.getHeader().setStatusReturn(0);
                    // The reply carries what isDTAutoMergeEnabled reports after the save, rather
                    // than echoing the requested value.
                    runnerEnabled = isDTAutoMergeEnabled() ?
                        strings[26] : strings[4];
                    cmd.setParameter(strings[105], runnerEnabled);
                    applyConfig(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 82:
                    try {
                        applyConfig(cmd);
                        return;
                    } catch (RecoverableException e) {
                        LOG.error(strings[96], e);
                        return;
                    }
                case 88:
                    /* send to every area, or only to those named in the filter */
                    StringBuffer submessage = (StringBuffer)cmd.getParameter(strings[88]);
                    for (Iterator i = areasIterator(); i.hasNext(); ) {
                        IProductionArea area = (IProductionArea)i.next();
                        // The filter is a substring test on the buffer, so any area whose id
                        // appears anywhere in the listed text is included. A null filter sends to
                        // every area.
                        if (submessage != null && submessage.indexOf(area.getServiceId()) < 0 ) {
                            continue;
                        }
                        cmd.getHeader().setDestination(area.getServiceId());
                        dispatchToArea(area, cmd);
                    }
                    /* log the XML parameters */
                    for (Iterator i3 = cmd.parameterNames(); i3.hasNext(); ) {
                        String param = (String)i3.next();
                        if (param.equals(strings[103])) {
                            continue;
                        }
                        // Only parameters whose names end with this suffix are logged, and their
                        // values must be Strings.
                        if (!param.endsWith(strings[90])) {
                            continue;
                        }
                        String xmlString = (String)cmd.getParameter(param);
                        LOG.info(xmlString);
                    }
                    return;
                case 69:
                    String orderKey = (String)cmd.getParameter(strings[100]);
                    // A missing or non-numeric status throws NumberFormatException, which the
                    // RecoverableException handler below does not catch.
                    int mobilePaymentStatus = Integer.parseInt((String)cmd.getParameter(strings[105]));
                    String dtId = (String)cmd.getParameter(strings[122]);
                    int mprace = pn.retrieveSeqNoForOrderKey(orderKey);
                    // -1 means no command is stored for this order key.
                    if (mprace == -1) {
                        /* no stored command for the order key */
                        cmd.setParameter(strings[101], "1");
                        return;
                    }
                    ProductionCmd mobilePaymentCmd = pn.retrieveStoredCmd(mprace);
                    if (mobilePaymentCmd.getOrder() == null) {
                        /* the stored command has no order */
                        cmd.setParameter(strings[101], "1");
                        return;
                    }
                    mobilePaymentCmd.getOrder().setMobilePaymentStatus(mobilePaymentStatus);
                    // A null id leaves the order's current mobile payment value unchanged.
                    if (dtId != null) {
                        mobilePaymentCmd.getOrder().setMobilePayment(dtId);
                    }
                    pn.save(mobilePaymentCmd);
                    return;
                case 75:
                    // Needs an order on the command; the stored copy is overwritten with the
                    // cleared payment fields.
                    cmd.getOrder().setMobilePaymentStatus(0);
                    cmd.getOrder().setMobilePayment(null);
                    pn.save(cmd);
                    return;
                case 67:
                    runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, DUALPOINT_DOUBLEBUMP_ENABLED, runnerEnabled);
                    applyConfig(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 64:
                    String serviceList = (String)cmd.getParameter(strings[121]);
                    // A missing list clears both the blocked list and its reason.
                    if (serviceList == null) {
                        pn.removeConfig(null, HOT_BLOCKED_LIST);
                        pn.removeConfig(null, HOT_BLOCKED_REASON);
                        return;
                    }
                    pn.saveConfig(null, HOT_BLOCKED_LIST, serviceList);
                    // Without a reason, any previously saved reason stays in place.
                    String reason = (String)cmd.getParameter(strings[73]);
                    if (reason != null) {
                        pn.saveConfig(null, HOT_BLOCKED_REASON, reason);
                    }
                    return;
                case 63:
                    String[] commands = (String[])cmd.getParameter(strings[112]);
                    int accountMode = Integer.parseInt((String)cmd.getParameter(strings[79]));
                    int count = pn.setAccountMode(accountMode, commands);
                    cmd.setParameter(strings[124], Integer.toString(count));
                    // Orders are released only when at least one account mode was set and the mode
                    // is 1.
                    if (count <= 0 || accountMode != 1) {
                        return;
                    }
                    // release the stored orders that asked for a fiscal receipt
                    for (int i = 0; i < commands.length; ++i) {
                        try {
                            ProductionCmd pc = pn.retrieveStoredCmdByOrderKey(commands[i]);
                            Order order = pc.getOrder();
                            if (order.getFiscalReceiptRequest() == false) {
                                continue;
                            }
                            // The account mode is attached only while the command is dispatched
                            // and routed, and it is removed again before the save, so the stored
                            // command does not keep it.
                            pc.setParameter(strings[79], new Integer(accountMode));
                            order.markProductionStartTime();
                            pc.getHeader().setCommand(99);
                            pc.setShouldSendToKvs(cmd.shouldSendToKvs);
                            // The area is looked up by the destination stored with the order, not
                            // by the incoming command's destination.
                            IProductionArea area = (IProductionArea)productionAreas.get(pc.getHeader().getDestination());
                            dispatchToArea(area, pc);
                            routeToArea(pc, area);
                            LOG.info(strings[109] + commands[i] );
                            pc.removeParameter(strings[79]);
                            pn.save(pc);
                        } catch (RecoverableException e) {
                            LOG.error(strings[120] + commands[i],e);
                        }
                    }
                    return;
                case 58:
                    String[] values = pn.retrieveGrillError((String)cmd.getParameter(strings[100]));
                    if (values == null) {
                        return;
                    }
                    // values needs at least three entries; the first one is not read.
                    cmd.setParameter(strings[94], values[1]);
                    cmd.setParameter(strings[77], values[2]);
                    return;
                case 81:
                    pn.saveConfig(null, DT_AUTOMERGE_ENABLED,
                            strings[26].equals(cmd.getParameter(strings[105])) ? "1" : "0");
                    // As in case 87, the reply and the broadcast below carry the effective
                    // setting, not the request.
                    runnerEnabled = isDTAutoMergeEnabled() ? strings[26] : strings[4];
                    cmd.setParameter(strings[105], runnerEnabled);
                    applyConfig(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    CommManager.send(SystemHelper.createSimpleMulticastMessage(
                            32, runnerEnabled.getBytes()));
                    return;
                default:
                    break;
            }

            // An unknown destination throws a RuntimeException, which escapes the
            // RecoverableException handler at the end.
            IProductionArea currentArea = (IProductionArea)productionAreas.get(cmd.getHeader().getDestination());
            if (currentArea == null) {
                throw new RuntimeException(strings[117]
                        + cmd.getHeader().getDestination() + "'");
            }
            switch(cmd.getHeader().getCommand()) {
                case 0:
                    // A code 0 first runs processPendingServe, then is routed like the codes below
                    // it.
                    processPendingServe();
                    // fall through
                case 1:
                case 2:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 56:
                    routeToArea(cmd, currentArea);
                    break;
                case 3:
                case 4:
                case 5:
                case 66:
                    processStage12(cmd, currentArea);
                    break;
                case 12:
                    globalServeTimes = new LinkedHashMap<>();
                    if ("1".equals(cmd.getParameter(strings[25]))) {
                        // serve the order in every other area that accepts a global serve
                        if (!globalServeFinal.isEmpty()) {
                            globalServeFinal.clear();
                        }
                        isGlobal = true;
                        globalServeStart = new Long(System.currentTimeMillis());
                        ProductionCmd.Header header = cmd.getHeader();
                        Order order = cmd.getOrder();
                        IProductionArea destinationArea = getInstance().getArea(header.getDestination());
                        String areaType = destinationArea instanceof StoreArea ? strings[84]
                                : destinationArea instanceof ExpeditionArea ? strings[114] : strings[81];
                        // One key ties every area's serve to the same origin. For example,
                        // destination "A1" with suborder 3 gives "A1_<area type>_3".
                        String serveKey = new StringBuffer()
                                .append(header.getDestination())
                                .append("_").append(areaType).append("_")
                                .append(header.getSuborderId())
                                .toString();
                        for (Iterator i = areasIterator(); i.hasNext(); ) {
                            IProductionArea otherArea = (IProductionArea) i.next();
                            // Areas sharing the current area's queue are skipped, so the current
                            // area is served only once, by the fall-through.
                            if (currentArea.getQueueName().equals(otherArea.getQueueName())
                                    || !otherArea.canAcceptGlobalServe()) {
                                continue;
                            }
                            header.setDestination(otherArea.getServiceId());
                            ProductionCmd serveCmd = new ProductionCmd(header, order, null);
                            serveCmd.setParameter(strings[25], "1");
                            serveCmd.setCustomData(strings[2], serveKey);
                            serveOrder(serveCmd, otherArea);
                            // Each area served adds its own timing map, and a fresh map is started
                            // for the next one.
                            globalServeFinal.add(globalServeTimes);
                            globalServeTimes = new LinkedHashMap<>();
                        }
                        // When the current area cannot accept a global serve, this break skips
                        // both the serve below and the reset of isGlobal and globalServeFinal
                        // after it.
                        if (!currentArea.canAcceptGlobalServe()) {
                            break;
                        }
                        // The loop above set the destination on the header taken from cmd once for
                        // each other area, so it is pointed back at the current area before the
                        // fall-through serves it.
                        cmd.getHeader().setDestination(currentArea.getServiceId());
                        cmd.setCustomData(strings[2], serveKey);
                    }
                    // fall through
                case 13:
                case 15:
                case 39:
                case 40:
                case 72:
                case 76:
                    // globalServeTimes is static and replaced before every serveOrder call, so
                    // each serve starts with an empty map.
                    globalServeTimes = new LinkedHashMap<>();
                    serveOrder(cmd, currentArea);
                    if (isGlobal) {
                        // globalServeStart is non-null only when this call went through the global
                        // branch above.
                        globalServeTimes.put(strings[63], globalServeStart);
                        globalServeTimes.put(strings[61], new Long(System.currentTimeMillis()));
                        globalServeFinal.add(globalServeTimes);
                        reportGlobalServe();
                    }
                    // Cleared after every serve so the static global-serve state does not carry
                    // into the next serve command.
                    globalServeFinal.clear();
                    isGlobal = false;
                    break;
                case 18:
                    processStage10(cmd, currentArea);
                    break;
                case 20:
                    processStage8(cmd, currentArea);
                    break;
                case 23:
                    processStage7(cmd, currentArea);
                    break;
                case 27:
                    processStage8b(cmd);
                    break;
                case 29:
                    processStage20(cmd, currentArea);
                    break;
                case 31:
                    processStage18(cmd, currentArea);
                    break;
                case 32:
                case 33:
                case 34:
                case 35:
                    processStage5(cmd, currentArea);
                    break;
                case 70:
                    // Code 70 runs processStage13 and then the same step as 36 and 37.
                    processStage13(cmd, currentArea);
                    // fall through
                case 36:
                case 37:
                    processStage14(cmd, currentArea);
                    break;
                case 46:
                    processStage17(cmd, currentArea);
                    break;
                case 48:
                    processStage9(cmd);
                    break;
                case 73:
                    processStage16(cmd, currentArea);
                    break;
                case 84:
                case 85:
                case 86:
                    processStage4(cmd, currentArea);
                    break;
                case 89:
                case 90:
                    dispatchToArea(currentArea, cmd);
                    // Dispatch happens before processStage11, and for 101 processStage22 runs
                    // before the default dispatch.
                    processStage11(cmd, currentArea);
                    break;
                case 94:
                    processStage1(cmd, currentArea);
                    break;
                case 97:
                    processStage3(cmd, currentArea);
                    break;
                case 99:
                    processStage0(cmd, currentArea);
                    break;
                case 100:
                    processStage2(cmd, currentArea);
                    break;
                case 101:
                    processStage22(cmd, currentArea);
                    // fall through
                default:
                    dispatchToArea(currentArea, cmd);
                    break;
            }

            final long ppta_EndCommand = System.currentTimeMillis();
            String orderKey = null;
            // The order key for the log comes from the order first, then from the parameter, then
            // from a fixed text.
            if (cmd.getOrder() != null && cmd.getOrder().getOrderKey() != null) {
                orderKey = cmd.getOrder().getOrderKey();
            } else if (cmd.getParameter(strings[16]) != null) {
                orderKey = (String)cmd.getParameter(strings[16]);
            } else {
                orderKey = strings[108];
            }
            
            // COMMANDS is indexed by the command code, so every code must be within its bounds.
            // For example, start 1000, begin 1040 and end 1200 log 200 ms in total and 160 ms in
            // this method.
            StringBuffer timeLog = new StringBuffer()
                    .append(strings[111])
                    .append(orderKey)
                    .append(strings[119])
                    .append(currentArea.getServiceId())
                    .append(strings[89])
                    .append(ProductionCmd.Header.COMMANDS[cmd.getHeader().getCommand()])
                    .append(strings[113])
                    .append(timeFormat.format(new Date(cmd.getPpta_StartTime())))
                    .append(strings[93])
                    .append(ppta_EndCommand - cmd.getPpta_StartTime())
                    .append(strings[116])
                    .append(ppta_EndCommand - ppta_BeginCommand)
                    .append(strings[87])
                    .append(cmd.getPpta_persistenceTime())
                    .append(strings[102])
                    .append(cmd.getPpta_npSharpTime())
                    .append(strings[97])
                    .append(cmd.getPpta_QueueSize())
                    .append(strings[123])
                    .append(cmd.isPpta_synchronous())
                    .append(strings[86])
                    .append(cmd.getPpta_routingTime());
            // Commands that take more than 100 ms in this method are logged as warnings; all
            // others are logged at debug level.
            if (ppta_EndCommand - ppta_BeginCommand > 100L) {
                LOG.warn(timeLog.toString());
            } else {
                LOG.debug(timeLog.toString());
            }
        } catch (RecoverableException rex) {
            // The error flag and the stack trace go back on the command. Config saved by earlier
            // steps of the same case is kept.
            cmd.setParameter( PARAM_PROCESSING_ERROR, strings[26] );
            LOG.error(strings[118], rex);
            StringWriter sw = new StringWriter();
            rex.printStackTrace( new PrintWriter( sw ) );
            cmd.setParameter( strings[106], sw.toString() );
        }
    }
}
