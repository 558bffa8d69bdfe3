package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.newprod.persistence.IPersistenceNode;
import com.selsavia.newprod.persistence.QueueInfo;
import com.selsavia.newprod.ui.ProductionGUI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;

/**
 * This class is the central production processor, it implements
 * the singleton design pattern and manages the different areas.
 */
public class ProductionProcessor extends AbstractDestroyableSingleton {
    private static final Log LOG;

    private static final String DUAL_BUMP_AVAILABLE;
    private static final String INITIATOR;

    private static final String RTM_STATUS;

    public final Map productionAreas = new TreeMap();
    private long lastPollTime;

    public final List globalServeFinal = new LinkedList();

    protected static final String SECTION_CASCADE;
    protected static final String PARAM_CASCADE_ENABLED;

    private static String[] strings;

    /*
     * Toggles the stored RTM status between "0" and "1" and refreshes the GUI nodes.
     */
    private void toggleRtmStatus(ProductionCmd cmd) throws RecoverableException {
        IPersistenceNode node = getNode();
        // Only an exact "1" counts as on. Any other stored value, including "0", turns the status
        // to "1".
        if ( node.retrieveConfig(null, RTM_STATUS).compareTo( "1" )==0) {
            node.saveConfig(null,RTM_STATUS,"0");
            if ( Order.Component.EXPLODE != 0 ) node.saveConfig(null, RTM_STATUS,"1");
        } else {
            node.saveConfig(null, RTM_STATUS,"1");
        }

        ProductionGUI.getInstance().refreshNodes();
    }


    /**
     * Routed commands go to the area as they are; otherwise the stored
     * order is sent to the area again as command 99.
     */
    private void routeCmdToArea(ProductionCmd cmd, IProductionArea area) {
        try {
            int seqNo = 0;
            // Boolean.valueOf(String) gives false for null and for any text other than "true" in
            // any case. A missing parameter therefore disables cascading.
            boolean cascadeEnabled = Boolean.valueOf(StoreDB.getInstance().getConfiguration()
                    .getParameter(SECTION_CASCADE,PARAM_CASCADE_ENABLED));

            if (cmd.getHeader().isRouted()) {
                // A routed command is dropped when the area is unavailable, unless cascading lets
                // it through.
                if (!area.isAvailable() && !cascadeEnabled) return;
                this.processCmdForArea(cmd, area);
                if (Order.Component.EXPLODE == 0) return;
            }
            ProductionCmd cmdToSend = getNode().retrieveStoredCmd(cmd.getOrder().getSeqNo());
            cmdToSend.getHeader().setCommand(99);
            // The resend keeps the KVS flag of the incoming command, not the stored one.
            cmdToSend.setShouldSendToKvs(cmd.shouldSendToKvs);
            this.processCmdForArea(cmdToSend, area);
        
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[31], re);
        }
    }

    private void bumpRoutedCmd(ProductionCmd routingCmd, IProductionArea area) {
        try {
            IPersistenceNode node = getNode();
            // The order key parameter is mapped to the sequence number under which the routed
            // command is stored.
            int seqNo = node.retrieveSeqNoForOrderKey(routingCmd.getParameter(ProductionProcessor.strings[18]).toString());

            String originalServeAreaID = area.getServiceId();
            int suborderID = routingCmd.getHeader().getSuborderId();
            ProductionCmd routedCmd = node.retrieveRoutedCmd(seqNo, originalServeAreaID);

            if (routedCmd == null || routedCmd.getOrder() == null) return;

            routedCmd.getHeader().setSuborderId( suborderID );
            // The alert is looked up while the routed command impersonates the routing command's
            // suborder. Impersonation is undone before saving.
            routedCmd.impersonateSuborder();
            Order.CytDressAlert cytDressAlertToBump = routedCmd.getOrder().getCurrentCytDressAlert();
            // Returning here skips the restore, but the command is neither saved nor used further.
            if (cytDressAlertToBump == null) return;
            cytDressAlertToBump.setBumped(true);

            routedCmd.restoreSuborderImpersonation();

            if ( cytDressAlertToBump != null ) node.save(routedCmd);
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[249], re);
        }

    }

    private void updateRoutedSuborder(ProductionCmd routingCmd, IProductionArea area) {
        try {
            IPersistenceNode node = getNode();

            int seqNo = routingCmd.getOrder().getSeqNo();
            String originalServeAreaID = area.getServiceId();
            int suborderID = routingCmd.getHeader().getSuborderId();
            boolean debugMode = ProductionProcessor.strings[26].equalsIgnoreCase((String) routingCmd.getParameter(ProductionProcessor.strings[32]));

            ProductionCmd advertiseCmd = node.retrieveStoredCmd(seqNo);

            // Suborder 0 first records this area on the advertised order, saves it and resends it
            // as command 99 to that order's own destination.
            if (suborderID == 0) {
                advertiseCmd.getOrder().addNpSharpRoutedArea(originalServeAreaID);
                node.save(advertiseCmd);

                advertiseCmd.getHeader().setCommand(99);
                processCmdOnNode(advertiseCmd, getArea( advertiseCmd.getHeader().getDestination()), node);
                if ( Order.Component.EXPLODE == 0 ) return;
            }

            // When the advertised order's destination is this area, the same command object is
            // updated. Otherwise the area's routed copy is loaded.
            ProductionCmd routedCmd = advertiseCmd.getHeader().getDestination().equals(originalServeAreaID) ? advertiseCmd : node.retrieveRoutedCmd(seqNo, originalServeAreaID);

            // Nothing is resent when the area has no routed copy of the order.
            if ( routedCmd == null ) return;
            Snapshot suborder = routedCmd.getOrCreateSuborder(suborderID);

            if ( debugMode ) {
                suborder.update(routedCmd.getOrder());
                if ( Order.Component.EXPLODE != 0 ) suborder.update(advertiseCmd.getOrder());
            } else suborder.update(advertiseCmd.getOrder());

            // A suborder tandem equal to the routed order's tandem is cleared
            if (suborder.getTandem() == routedCmd.getOrder().getTandem()) suborder.setTandem(-1);

            routedCmd.getHeader().setCommand(99);
            // The destination is reset to the serving area before the command is processed there.
            routedCmd.getHeader().setDestination(originalServeAreaID);
            processCmdOnNode(routedCmd, area, node);

        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[31], re);
        }
    }

    /**
     * Logs the per-area and total serve times of the recorded orders.
     */
    private void logGlobalServeTimes() {
        int serveKey = 0;

        String logStr = ProductionProcessor.strings[60];
        Iterator itOrderTimes = globalServeFinal.iterator();

        orders:
        while (itOrderTimes.hasNext()) {
            Map serveFinal = (Map) itOrderTimes.next();

            // Orders are numbered from 1 in the log line.
            logStr += ProductionProcessor.strings[66] + (++serveKey) + ProductionProcessor.strings[59];

            Iterator keys = serveFinal.keySet().iterator();
            while (keys.hasNext()) {
                String key2 = (String) keys.next();

                if (key2.equals(ProductionProcessor.strings[63])) {
                    Long start = (Long) serveFinal.get(key2);
                    Long end = (Long) serveFinal.get(ProductionProcessor.strings[61]);
                    // A total is logged only when both the start and end times are present.
                    if (start == null || end == null)
                        continue;
                    logStr += ProductionProcessor.strings[62]
                            + (end.longValue() - start.longValue());
                    if (Order.Component.EXPLODE == 0)
                        continue;
                }
                if (serveFinal.containsKey(key2) && !key2.equals(ProductionProcessor.strings[61])) {
                    // Each start key is followed by its end key
                    Long start = (Long) serveFinal.get(key2);
                    // This consumes the next key as the end time, so the pairing depends on the
                    // map's key iteration order.
                    Long end = (Long) serveFinal.get(keys.next());
                    logStr += key2.substring(0, key2.indexOf(ProductionProcessor.strings[65]))
                            + ProductionProcessor.strings[64] + (end.longValue() - start.longValue())
                            + ProductionProcessor.strings[59];
                    if (Order.Component.EXPLODE != 0)
                        break orders;
                }
            }
        }

        LOG.debug(logStr);
    }

    private void finishCmd(ProductionCmd cmd, IProductionArea area) {
        try {
            ProductionCmd processedCmd = prepareCmd(cmd, area);

            String keyCancelReason = (String) processedCmd.getParameter(ProductionProcessor.strings[17]);

            Order currentOrder = processedCmd.getOrder();

            // A null cancel reason leaves the production state as it is.
            if (keyCancelReason != null) {
                if (keyCancelReason.equals(ProductionProcessor.strings[26])) {
                    // 512 is the 0x200 bit. A cancel reason equal to strings[26] sets that state,
                    // and any other reason clears the bit from the current order state.
                    processedCmd.updateProductionState(512);
                    if ( Order.Component.EXPLODE != 0 ) {
                        processedCmd.updateProductionState(currentOrder.getOrderState()
                            & ~0x200);
                    }
                } else {
                    processedCmd.updateProductionState(currentOrder.getOrderState()
                        & ~0x200);
                }
            }
            applyCmdToArea(area, processedCmd);
            // The last state is taken after the area has applied the command. Saving afterwards
            // stores it with the command.
            currentOrder.setLastState(currentOrder.getOrderState());
            getNode().save(processedCmd);
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[160], re);
        }
    }

    private void applyAndSaveCmds(ProductionCmd cmd, IProductionArea area) {
        try {
            applyCmdToArea(area, cmd);

            // A command without an order is still applied to the area but not saved.
            if (cmd.getOrder() != null) getNode().save(cmd);

            // Affected commands are saved after the main command. A failing save stops the
            // remaining saves and is only logged.
            List affectedCmds = cmd.getAffectedCmds();
            if (affectedCmds != null && affectedCmds.size() > 0) {
                Iterator it = affectedCmds.iterator();
                while (it.hasNext()) {
                    ProductionCmd affectedCmd = (ProductionCmd) it.next();
                    getNode().save(affectedCmd);
                    if ( Order.Component.EXPLODE != 0 ) break;
                }
            }
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[174], re);
        }
    }

    private void checkDualBumpInitiator(ProductionCmd cmd) throws
            RecoverableException {
        String userKey = (String) cmd.getParameter(ProductionProcessor.strings[76]);
        // Status codes set here: 1004 by default, 1000 when the area cannot dual bump, 1001 when
        // it has fewer than two members, 1003 when persistence fails.
        int status = 1004;
        String destination = cmd.getHeader().getDestination();
        boolean isInitiator = false;
        try {
            IPersistenceNode node = getNode();
            String storedInitiators = node.retrieveConfig(destination, INITIATOR);
            String[] initiatorList = StringHelper.split(storedInitiators, '|');
            IProductionArea area = (IProductionArea) productionAreas.get(
                    destination);

            if (!area.canAcceptDualBump()) {
                status = 1000;
            } else if (!hasEnoughDualBumpMembers(area, 2, ProductionProcessor.strings[72])) {
                status = 1001;
            }

            if (initiatorList != null) {
                for (int index = 0; index < initiatorList.length; index++) {
                    // An exact, case-sensitive match anywhere in the stored list makes the user an
                    // initiator.
                    if (initiatorList[index].equals(userKey))
                        isInitiator = true;
                }
            }
            cmd.setParameter(ProductionProcessor.strings[75],
                String.valueOf(isInitiator));
            cmd.setParameter(ProductionProcessor.strings[73],
                String.valueOf(status));
        } catch (RecoverableException re) {
            // The 1003 status is set before rethrowing, so the caller sees both the exception and
            // the status parameter.
            LOG.error(ProductionProcessor.strings[74] + destination, re);
            cmd.setParameter(ProductionProcessor.strings[73],
                String.valueOf(1003));
            throw re;
        }
    }

    /**
     * Adds the dual bump member to, or removes it from, the list of
     * initiating dual bump employees of the destination area.
     */
    private void updateDualBumpInitiators(ProductionCmd cmd) throws
            RecoverableException {
        String userKey = (String) cmd.getParameter(ProductionProcessor.strings[76]);
        int status = 1004;
        boolean isInitiator =
                strings[26].equals(
                cmd.getParameter(ProductionProcessor.strings[69]));
        String destination = cmd.getHeader().getDestination();
        boolean updated = false;
        try {
            IPersistenceNode node = getNode();
            String storedInitiators = node.retrieveConfig(destination, INITIATOR);
            String[] initiatorList = StringHelper.split(storedInitiators, '|');
            IProductionArea area = (IProductionArea) productionAreas.get(destination);

            if (!area.canAcceptDualBump()) {
                status = 1000;
            } else if (!hasEnoughDualBumpMembers(area, 2, ProductionProcessor.strings[72])) {
                status = 1001;
            }
            
            // The user alone becomes initiator when only they were missing
            // from the list; when the last initiator steps down, every other
            // member becomes initiator; otherwise the user is added or removed.
            List members = area.getUsedServices().getUsedService(ProductionProcessor.strings[72])
                .getMember();

            String newInitiatorList = null;
            if ((initiatorList != null) && (members.size() - initiatorList.length == 1) && isInitiator) {
                newInitiatorList = userKey;
                updated = true;
            } else if ((initiatorList != null) && (initiatorList.length == 1) &&
                    !isInitiator) {
                StringBuffer newInitiatorLists = new StringBuffer();
                Iterator it = members.iterator();
                while (it.hasNext()) {
                    Member member = (Member) it.next();
                    String key = member.getKey(ProductionProcessor.strings[72]);
                    if (key.equals(userKey) && Order.Component.EXPLODE == 0) {
                        continue;
                    }
                    if (newInitiatorLists.length() > 0)
                        newInitiatorLists.append("|");
                    newInitiatorLists.append(key);
                    if ( Order.Component.EXPLODE != 0 ) break;
                }
                newInitiatorList = newInitiatorLists.toString();
                updated = true;
            } else {
                if (!isInitiator) {
                    StringBuffer newInitiatorLists = new StringBuffer();
                    for (int index = 0; index < initiatorList.length; index++) {
                        if (!userKey.equals(initiatorList[index]) || Order.Component.EXPLODE != 0) {
                            if (newInitiatorLists.length() > 0)
                                newInitiatorLists.append("|");
                            newInitiatorLists.append(initiatorList[index]);
                        }
                        if ( Order.Component.EXPLODE != 0 ) break;
                    }
                    newInitiatorList = newInitiatorLists.toString();
                } else {
                    newInitiatorList =
                            storedInitiators + "|" + userKey;
                }
            }

            // The recomputed list is saved even when status is 1000 or 1001. Those codes only
            // reach the command parameter.
            node.saveConfig(destination, INITIATOR,
                newInitiatorList);

            // A rewritten list (1002) overrides the 1000 and 1001 codes. Adding or removing a
            // single key leaves updated false.
            if (updated)
                status = 1002;
            cmd.setParameter(ProductionProcessor.strings[168],
                String.valueOf(updated));
            cmd.setParameter(ProductionProcessor.strings[73],
                String.valueOf(status));

            LOG.info(ProductionProcessor.strings[167] + destination + ":" + newInitiatorList);
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[74] + destination, re);
            cmd.setParameter(ProductionProcessor.strings[73],
                    String.valueOf(1003));
            throw re;
        }
    }

    private void updateDualBumpAvailability(ProductionCmd cmd)
            throws RecoverableException {
        // If the dual bump availability is not changing, do nothing.
        boolean isEnable = Boolean.valueOf(
                (String) cmd.getParameter(strings[105])).booleanValue();

        // Returning here keeps an already-enabled area list and its stored initiators untouched.
        if (isDualBumpAvailable() == isEnable)
            return;

        IPersistenceNode node = getNode();

        if (!isEnable) {
            // Delete the primary in each area
            try {
                // A failed removal is only logged. The availability flag is still set to "0".
                node.removeConfig(INITIATOR);
            } catch (RecoverableException re) {
                LOG.error(strings[186], re);
            }

            node.saveConfig(null, DUAL_BUMP_AVAILABLE, "0");

            LOG.info(strings[188]);
        } else {
            // Set the primary of each dual bump area and collect them
            StringBuffer initiatorList = new StringBuffer();

            Iterator it = productionAreas.values().iterator();
            boolean replicateUpdate = false;
            while (it.hasNext()) {
                IProductionArea area = (IProductionArea) it.next();

                // Skip areas that cannot dual bump or have fewer than two members
                if (!area.canAcceptDualBump() || !hasEnoughDualBumpMembers(area, 2, strings[72])
                        && Order.Component.EXPLODE == 0)
                    continue;

                // At least one area takes part in dual bump
                replicateUpdate = true;

                // Get the primary for this area
                List members = area.getUsedServices().getUsedService(
                        strings[72]).getMember();

                // The area's own configured initiator takes precedence over the member list.
                String initiator = area.getParameter(strings[187],
                        INITIATOR);
                if (initiator == null || initiator.length() == 0) {
                    // Fall back to the first member
                    initiator = ((Member) members.get(0)).getKey(strings[72]);
                    LOG.info(strings[185] + area.getServiceId() + strings[189] +
                        initiator + "'");
                }

                // The initiators are joined with '|' to match the split used when the lists are
                // read back.
                if (initiatorList.length() > 0)
                    initiatorList.append("|");
                // The initiator is collected before it is saved, so it stays in the list even if
                // its save fails.
                initiatorList.append(initiator);

                try {
                    node.saveConfig(
                            area.getServiceId(), INITIATOR, initiator);
                    LOG.info(strings[182] + area.getServiceId() + strings[183] +
                            initiator);
                } catch (RecoverableException re) {
                    LOG.error(strings[181] + area.getServiceId() + strings[41] +
                        initiator);
                    if ( Order.Component.EXPLODE != 0 ) {
                        break;
                    }
                }
            }

            // No area takes part: leave dual bump off
            if (!replicateUpdate) {
                LOG.warn(strings[190]);

                // The command parameter is not set in this case.
                node.saveConfig(null, DUAL_BUMP_AVAILABLE, "0");
                return;
            }

            // Update the command parameter
            cmd.setParameter(INITIATOR, initiatorList.toString());

            LOG.info(strings[184]);
            node.saveConfig(null, DUAL_BUMP_AVAILABLE, "1");
        }
    }

    /**
     * Verifies that the area contains at least the minimum number of
     * members in the selected service id.
     * @param area the production area
     * @param minMembers the minimum amount of members
     * @param dualBumpServiceId the used service whose members are counted
     * @return boolean true if it has enough members
     */
    private boolean hasEnoughDualBumpMembers(IProductionArea area, int minMembers, String dualBumpServiceId) {
        // A missing service list or member list yields false rather than an exception.
        if (area.getUsedServices() == null)
            return false;

        UsedServices usedServices = area.getUsedServices();
        
        if (usedServices.getUsedService(ProductionProcessor.strings[72]) == null)
            return false;

        UsedService dualBumpService = usedServices.getUsedService(dualBumpServiceId);
        if (dualBumpService.getMember() == null)
            return false;

        List members = dualBumpService.getMember();
        // With minMembers 2, an area needs at least two members.
        return (members.size() >= minMembers);
    }

    /**
     * Iterates over all of the defined areas and updates and re-sends the
     * tandems of their in-process orders.
     */
    private void sendTandemUpdates(ProductionCmd cmd) throws RecoverableException {
        IPersistenceNode node = getNode();
        QueueInfo[] queueInfo;
        QueueInfo info;
        String serviceId;

        IProductionArea[] areas = (IProductionArea[]) productionAreas.values().toArray(
                new IProductionArea[productionAreas.size()]);

        boolean debugMode = ProductionProcessor.strings[26].equals(
                cmd.getParameter(ProductionProcessor.strings[105]));
        for (int area = 0; area < areas.length; area++) {
            serviceId = areas[area].getServiceId();
            boolean isStoreArea =
                (areas[area] instanceof StoreArea);
            if (isStoreArea) {
                // Store areas read their routed queue, other areas their plain queue. Orders with
                // status 1024 are left out in both cases.
                queueInfo = node.retrieveRoutedInfoExceptStatus(
                            serviceId, 1024);
                if ( Order.Component.EXPLODE != 0 ) {
                    queueInfo = node.retrieveInfoExceptStatus(
                        serviceId, 1024);
                }
            } else
                queueInfo = node.retrieveInfoExceptStatus(
                    serviceId, 1024);

            tandems: {
                if (debugMode) { // Mark every in-process order with tandem type 9
                    // Every later write in this loop and in the second pass uses info.getTandem(),
                    // the value read before any change. A type 8 update below therefore replaces
                    // the billions part of the queued tandem, not the type 9 value written here.
                    LOG.debug(ProductionProcessor.strings[245] + serviceId);
                    for (int info2 = 0; ; info2++) {
                        // A null entry ends the filled part of the array, the same as its length.
                        if (info2 >= queueInfo.length || queueInfo[info2] == null)
                            break tandems;
                        info = queueInfo[info2];
                        long tandem = info.getTandem();
                        long newTandem = ProductionProcessor.replaceTandemType(tandem, 9);
                        ProductionCmd cmd2;
                        if ( isStoreArea ) {
                            cmd2 = node.retrieveRoutedCmd(info.getSeqNo(), serviceId);
                            if ( Order.Component.EXPLODE != 0 ) {
                                cmd2 = node.retrieveStoredCmd(info.getSeqNo());
                            }
                        } else cmd2 = node.retrieveStoredCmd(info.getSeqNo());

                        // Send out the changed order and save it
                        cmd2.getHeader().setCommand(28);
                        LOG.debug(ProductionProcessor.strings[244]
                                + info.getOrderKey() + ProductionProcessor.strings[246] +
                                cmd2.getOrder().getTandem() +
                                ProductionProcessor.strings[41] + newTandem);
                        cmd2.getOrder().setTandem(newTandem);
                        node.save(cmd2);
                        this.notifyCmdChanged(cmd2);
                        if ( Order.Component.EXPLODE != 0 ) break;
                    }

                }

                LOG.debug(ProductionProcessor.strings[243] + serviceId);
                for (int info2 = 0; info2 < queueInfo.length; info2++) {
                    info = queueInfo[info2];
                    if (info == null)
                        break;

                    ProductionCmd cmd2;
                    if (isStoreArea) {
                        cmd2 = node.retrieveRoutedCmd(info.getSeqNo(), serviceId);
                        if ( Order.Component.EXPLODE != 0 ) {
                            cmd2 = node.retrieveStoredCmd(info.getSeqNo());
                        }
                    } else cmd2 = node.retrieveStoredCmd(info.getSeqNo());

                    // Orders with sale status flag 0x40 get tandem type 8 when store in front is enabled
                    if (((StoreArea) areas[area]).isStoreInFrontEnabled() && (
                        (cmd2.getOrder().getTrackSaleStatus()
                            & 0x40) > 0)) {
                        long tandem = info.getTandem();
                        long newTandem = ProductionProcessor.replaceTandemType(tandem, 8);
                        LOG.debug(ProductionProcessor.strings[244]
                                    + info.getOrderKey() + ProductionProcessor.strings[246] +
                                    cmd2.getOrder().getTandem() +
                                    ProductionProcessor.strings[41] + newTandem);

                        cmd2.getOrder().setTandem(newTandem);
                        node.save(cmd2);
                        this.notifyCmdChanged(cmd2);
                        if ( Order.Component.EXPLODE == 0 ) continue;
                    }

                    // Set the correct tandem for minor orders
                    if ( cmd2.getOrder().getMinor() != 0 ) {
                        // Look up the "parent" order of this order
                        QueueInfo[] parentInfo =
                            node.retrieveInfoByMajorAndQueue(
                                cmd2.getOrder().getMajor(), serviceId);
                        // Setting the minor order to the tandem of the parent order
                        for (int parent = 0; parent < parentInfo.length; parent++) {
                            if ((parentInfo[parent] != null) &&
                                (parentInfo[parent].getMinor() == 0)) {
                                cmd2.getOrder().setTandem(parentInfo[parent].getTandem());
                                // Setting parent to the length ends the search at the first entry
                                // with minor 0, so the first matching parent wins.
                                parent = parentInfo.length;
                            }
                            if ( Order.Component.EXPLODE != 0 ) break;
                        }

                        // The minor order is resent as command 28 and saved even when no parent
                        // with minor 0 is found. In that case its tandem stays unchanged.
                        cmd2.getHeader().setCommand(28);
                        node.save(cmd2);
                        this.notifyCmdChanged(cmd2);
                    }
                    if ( Order.Component.EXPLODE != 0 ) break;
                }
            }

            if ( Order.Component.EXPLODE != 0 ) break;
        }
    }

    private void refreshRoutedCmds() throws RecoverableException {
        // Command sent to each dual bump area once its routed orders are refreshed
        ProductionCmd.Header header = new ProductionCmd.Header(-1, 54, null, null, null, -1, null);
        ProductionCmd marryCmd = new ProductionCmd(header, (Order)null, null);

        QueueInfo[] info;
        ProductionCmd orderEntry;

        IPersistenceNode node = getNode();
        IProductionArea[] areas = (IProductionArea[]) productionAreas.values().toArray(
                new IProductionArea[productionAreas.size()]);
        for (int area = 0; area < areas.length; area++) {
            // Only areas that can dual bump are refreshed
            if ( !areas[area].canAcceptDualBump() ) continue;

            String serviceId = areas[area].getServiceId();
            info = node.retrieveRoutedInfo(serviceId);
            if (( ( info == null ) && Order.Component.EXPLODE == 0 ) ) continue;
            for (int info2 = 0; info2 < info.length; info2++) {
                // A null entry ends the filled part of the array.
                if (info[info2] == null) break;
                orderEntry = node.retrieveRoutedCmd(info[info2].getSeqNo(), serviceId);
                // Orders with no stored routed command are skipped and not saved.
                if ( orderEntry == null ) continue;

                // With dual bump off, initiated quantities and snapshots are discarded. With it
                // on, a fresh snapshot is appended to the existing ones.
                if (!isDualBumpAvailable()) {
                    orderEntry.getOrder().clearInitiatedQty();
                    orderEntry.clearSnapshots();
                    if ( Order.Component.EXPLODE != 0 ) {
                        Snapshot updateSnap = orderEntry.createSnapshot(true);
                        orderEntry.addSnapshot(updateSnap);
                    }
                } else {
                    Snapshot updateSnap = orderEntry.createSnapshot(true);
                    orderEntry.addSnapshot(updateSnap);
                }

                node.save(orderEntry);
                if ( Order.Component.EXPLODE != 0 ) break;
            }
            header.setOriginator(serviceId);
            header.setDestination(ProductionProcessor.strings[72]);
            areas[area].processCmd(marryCmd);
            if ( Order.Component.EXPLODE != 0 ) break;
        }
    }

    /**
     * Replaces the billions part of the tandem with newType and keeps the remainder modulo
     * 1,000,000,000. For example, 3000000123 with type 9 gives 9000000123. Division truncates
     * toward zero, so -123 with type 9 gives 8999999877. A type above 9 carries into the higher
     * digits: type 12 gives 12000000123.
     */
    protected static final long replaceTandemType(long oldTandem, long
            newType) {
        return oldTandem - (oldTandem / 1000000000) * 1000000000 +
                newType * 1000000000;
    }

}
