package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Production;
import com.selsavia.arch.config.wrappers.Volume;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.ConfigRepositoryException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.persistence.IPersistenceNode;
import com.selsavia.newprod.persistence.QueueInfo;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;

public class ProductionProcessor extends AbstractDestroyableSingleton {
    private static final Log LOG;

    /* Name of the parameter used to store and retrieve the side status */
    private static final String SIDE_STATUS;

    /* Name of the parameter used to store and retrieve the dual bump flag */
    private static final String DUAL_BUMP_ENABLED;

    private static final String INITIATOR;

    private final ProductionCmd updtKvsStatusCmd;

    public final Map productionAreas = new TreeMap();

    private long _9_2;

    public static Map globalServeTimes;

    public static boolean isGlobal;

    private static String[] z;

    /**
     * Extracts the tandem type from an order ID.
     * 
     * @param orderId
     *            the complete order ID
     * @return the tandem type extracted from the order ID
     */
    protected static final int extractTandemType(final long orderId) {
        // The tandem type is the order ID divided by 1,000,000,000 with the remainder dropped, so
        // order ID 3000000123 gives 3 and any ID below 1000000000 gives 0.
        return (int) (orderId / 1000000000L);
    }

    /**
     * Sends a command to all the defined areas
     * 
     * @param cmd
     *            the command
     * @throws RecoverableException
     *             in case some error occurred
     */
    private void _6_3(ProductionCmd cmd) throws RecoverableException {
        // The same command object is reused for every area, with its destination rewritten each
        // time. Afterwards it holds the last area's ID. Areas are visited in the TreeMap's key
        // order.
        Iterator it = areasIterator();

        while (it.hasNext()) {
            IProductionArea area = (IProductionArea) it.next();
            cmd.getHeader().setDestination(area.getServiceId());
            _0_18(area, cmd);
        }
    }

    /**
     * Intercepts certain commands from invoices sent to Production Processor
     * 
     * @param cmd
     *            the command to be handled
     * @throws RecoverableException
     *             in case some error occurred
     */
    private void _7_3(ProductionCmd cmd) throws RecoverableException {
        String id, haltedFlag;

        // Command codes other than the ones listed are ignored.
        switch (cmd.getHeader().getCommand()) {

        case 59:
            _9_2().save(cmd);
            break;

        case 60:
            id = (String) cmd.getParameter(z[70]);

            haltedFlag = (String) cmd.getParameter(z[71]);

            // The halted flag is compared ignoring case. When no invoice is found, the payload is
            // set to null.
            if (haltedFlag != null && haltedFlag.equalsIgnoreCase(z[26])) {
                String invoice = _9_2().retrieveHaltedInvoices();

                if (invoice != null) {
                    cmd.setPayload(UTF8Converter.stringToUTF8(invoice));
                } else {
                    cmd.setPayload(null);
                }
            } else {
                String invoice = _9_2().retrieveInvoice(id);

                if (invoice != null) {
                    cmd.setPayload(UTF8Converter.stringToUTF8(invoice));
                } else {
                    cmd.setPayload(null);
                }
            }
            break;
        case 61:
            _9_2().removeInvoice((String) cmd.getParameter(z[70]));
            break;
        case 62:
            _9_2().removeHaltedInvoice();
            break;
        }
    }

    /**
     * Intercepts certain commands that must be sent to a particular area,
     * instead to be broadcasted.
     * 
     * @param cmd
     *            the command to be dispatched
     * @param area
     *            the area that should handle this command
     * @throws RecoverableException
     *             in case some error occurred
     */
    private void _5_4(ProductionCmd cmd, IProductionArea area) throws RecoverableException {

        // Codes 32 and 34 are forwarded. Code 33 is stored, then sent on as 77. Code 35 only
        // removes the stored picture and never reaches the area.
        switch (cmd.getHeader().getCommand()) {

        case 32:
        case 34:
            _0_18(area, cmd);
            break;

        case 33:
            _9_2().save(cmd);
            _6_4(cmd, area);
            break;

        case 35:
            String linkId = (String) cmd.getParameter(z[235]);
            _9_2().removePicture(area.getServiceId(), linkId);
            break;
        }
    }

    private void _6_4(ProductionCmd cmd, IProductionArea area) {
        // This changes the caller's command code to 77. A failed send is ignored, so the save done
        // for code 33 stands.
        cmd.getHeader().setCommand(77);

        try {
            _0_18(area, cmd);
        } catch (RecoverableException e) {
            // ignore exceptions
        }
    }

    private void _7_4(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
        IPersistenceNode pNode = _9_2();

        /* is this command related to an order? if yes remove other commands for this order from storage */
        if (cmd.getOrder() != null) {
            // Commands stored for this order are removed before the area processes the new one, so
            // a failure in processing does not bring them back.
            pNode.removeCmdByOrderSeqNo(cmd.getOrder().getSeqNo(), area.getServiceId());
        }
        area.processCmd(cmd);
    }

    private void _8_3(ProductionCmd cmd) {
        // The volume is switched first, every area is then asked for its side status, and status
        // is refreshed last. The reply carries the name of the volume that ended up active.
        _1_5((String) cmd.getParameter(z[224]));

        Iterator it = this.productionAreas.values().iterator();

        while (it.hasNext()) {
            IProductionArea area = (IProductionArea) it.next();
            String serviceId = area.getServiceId();

            try {
                ProductionCmd.Header header = new ProductionCmd.Header(-1, 27, "", serviceId, null, -1, null);
                ProductionCmd statusCmd = new ProductionCmd(header, (Order)null, null);

                String sideStatus = retrieveSideStatus(serviceId);
                sideStatus = sideStatus != null ? sideStatus : z[26];

                statusCmd.setParameter(SIDE_STATUS, sideStatus);
                statusCmd.setParameter(z[226], z[26]);

                _0_18(area, statusCmd);

                // The returned side status is persisted only when the area answers with status 2.
                if (statusCmd.hasStatus(2)) {
                    // store the returned status
                    String incomingStatus = (String) statusCmd.getParameter(SIDE_STATUS);
                    _9_2().saveConfig(serviceId, SIDE_STATUS, incomingStatus);
                }
            } catch (RecoverableException e) {
                LOG.error(z[222] + serviceId
                                     + z[225]);
            }
        }
        _13_2();
        cmd.setParameter(z[224], ProductionRouter.getInstance().getCurrentVolumeName());
        // The return status is reset to 0 even when some areas failed.
        cmd.getHeader().setStatusReturn(0);
    }

    /**
     * This returns null both when nothing is stored and when reading fails. Callers fall back to a
     * default value in both cases.
     */
    public String retrieveSideStatus(String sideId) {
        try {
            return getPersistenceReader().retrieveConfig(sideId, SIDE_STATUS);
        } catch (RecoverableException e) {
            LOG.error(z[54] + sideId, e);
            return null;
        }
    }

    private void _9_3(ProductionCmd cmd) {
        String incomingStatus = (String) cmd.getParameter(z[156]);

        Iterator it = this.productionAreas.values().iterator();

        while (it.hasNext()) {
            try {
                IProductionArea area = (IProductionArea) it.next();

                ProductionCmd.Header header = new ProductionCmd.Header(-1, 48, "", area
                                .getServiceId(), null, -1, null);
                ProductionCmd sidesCmd = new ProductionCmd(header, (Order)null, null);
                                
                String localStatus = retrieveSideStatus(area.getServiceId());
                localStatus = localStatus != null ? localStatus : z[26];
                sidesCmd.setParameter(SIDE_STATUS, localStatus);
                sidesCmd.setParameter(z[156], incomingStatus);                

                // Unlike the other loops, this one calls the area directly. The same command is
                // then sent again as code 17 with the combined status.
                area.processCmd(sidesCmd);

                if (sidesCmd.hasStatus(2)) {
                    // store the returned status
                    String combinedStatus = (String) sidesCmd.getParameter(SIDE_STATUS);

                    _9_2().saveConfig(area.getServiceId(), SIDE_STATUS, combinedStatus);

                    sidesCmd.getHeader().setCommand(17);
                    area.processCmd(sidesCmd);
                }
            } catch (RecoverableException e) {
                LOG.warn(z[180], e);
            }
        }
        _13_2();
        // initialize the status on return
        cmd.getHeader().setStatusReturn(0);
    }

    private void _13_2() {
        
        Iterator it = this.productionAreas.values().iterator();

        while (it.hasNext()) {
            IProductionArea area = (IProductionArea) it.next();

            // The single shared command is cleared before each area, so parameters added while one
            // area handled it do not reach the next.
            this.updtKvsStatusCmd.clearParameters();

            try {
                _0_18(area, this.updtKvsStatusCmd);
            } catch (RecoverableException e) {
                LOG.error(z[222]
                                    + area.getServiceId());
            }
        }
    }

    /**
     * With no volume name, the router moves to the next volume and wraps around. For volumes A, B
     * and C, current B gives C, current C gives A, and no current volume gives A. A name, or a
     * current volume, that is not in the table leaves no volume. The stored setting is then
     * removed and the router is reset.
     */
    private void _1_5(String volumeName) {
        Volume vol = null;
        Production prod = StoreDB.getInstance().getProduction();

        if (prod == null || prod.getVolumeTable() == null || prod.getVolumeTable().getVolume() == null
                        || prod.getVolumeTable().getVolume().size() == 0) {
            // no volumes - reset the router to no volume
            ProductionRouter.getInstance().changeProductionVolume(vol);
            return;
        }

        String currentVolume = ProductionRouter.getInstance().getCurrentVolumeName();
        Iterator it = prod.getVolumeTable().getVolume().iterator();

        while (it.hasNext()) {
            vol = (Volume)it.next();
            if (volumeName == null) {
                if (currentVolume == null || z[172].equals(currentVolume)) {
                    // take the first volume
                    break;
                }
                if (currentVolume.equals(vol.getName())) {
                    // advance to the next volume, wrapping around to the first one
                    if (it.hasNext()) {
                        vol = (Volume)it.next();
                    } else {
                        vol = (Volume)prod.getVolumeTable().getVolume().get(0);
                    }
                    break;
                }
            } else if (volumeName.equals(vol.getName())) {
                break;
            }
            // Clearing the volume here makes a loop that ends without a match leave it null.
            vol = null;
        }
        
        if (vol != null) {
            // The chosen volume's own name is what gets persisted and logged.
            volumeName = vol.getName();

            try {
                _9_2().saveConfig(null, z[173], volumeName);
            } catch (RecoverableException e) {
                LOG.warn(z[171], e);
            }
        } else {
            try {
                _9_2().removeConfig(null, z[173]);
            } catch (RecoverableException e) {
                LOG.warn(z[170], e);
            }
        }

        LOG.debug(z[169] + volumeName);

        ProductionRouter.getInstance().changeProductionVolume(vol);
    }

    private void _8_4(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
        IPersistenceNode pNode = _9_2();

        // The caller's command is sent as it is, then as code 17. If a retained checker is
        // configured, it is sent once more as code 93 with that value.
        _0_18(area, cmd);

        cmd.getHeader().setCommand(17);
        _0_18(area, cmd);

        String retainedChecker = pNode.retrieveConfig(null, z[191]);

        if (retainedChecker != null) {
            cmd.getHeader().setCommand(93);
            cmd.setParameter(z[82], retainedChecker);
            _0_18(area, cmd);
        }
    }

    private void _9_4(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
        IPersistenceNode pNode = _9_2();

        ProductionCmd storedCmd = null;
        boolean skipOriginatorLookup = false;
        long startTime = System.currentTimeMillis();

        Order order = cmd.getOrder();
        String areaId = cmd.getHeader().getDestination();

        switch (cmd.getHeader().getCommand()) {

        case 13:
            // Code 13 without an order works on the newest queued entry of this area, which is the
            // last element of the sorted result. The routed queue is tried only when the stored
            // queue is empty.
            if (order == null) {
                // take the last queued command of this area
                QueueInfo[] exposInfo = pNode.retrieveInfoByStatusSorted(area.getServiceId(), 1024);

                if (exposInfo.length > 0) {
                    // retrieve the command also
                    storedCmd = pNode.retrieveStoredCmd(exposInfo[exposInfo.length - 1].getSeqNo());
                } else {
                    QueueInfo[] expoRouteInfo = pNode.retrieveRoutedInfoByStatus(area.getServiceId(), 1024);

                    if (expoRouteInfo.length > 0) {
                        // retrieve the command also
                        storedCmd = pNode.retrieveRoutedCmd(expoRouteInfo[expoRouteInfo.length - 1].getSeqNo(),
                                        area.getServiceId());
                    }
                }
                break;
            }
            // with an order it is handled like the commands below

        case 12:
        case 15:
        case 39:
        case 40:
        case 72:
        case 76:

            // rapid turnover areas handle the command themselves
            if (area instanceof RapidTurnoverArea) {
                // Returning here also skips the overall timing recorded at the end of the method.
                _0_18(area, cmd);
                return;
            }

            long globalStartTime = System.currentTimeMillis();
            // Every code that reaches this point needs an order on the command. Code 13 without an
            // order has already left the switch.
            storedCmd = pNode.retrieveStoredCmd(order.getSeqNo());

            if (isGlobal) {
                globalServeTimes.put(z[21], new Long(globalStartTime));
                globalServeTimes.put(z[20], new Long(System
                                .currentTimeMillis()));
            }

            long globalEndTime = System.currentTimeMillis();
            ProductionCmd routedCmd = pNode.retrieveRoutedCmd(order.getSeqNo(), area.getServiceId());

            if (isGlobal) {
                globalServeTimes.put(z[10], new Long(globalEndTime));
                globalServeTimes.put(z[14], new Long(System
                                .currentTimeMillis()));
            }

            if ("1".equals(cmd.getParameter(z[25]))) {
                skipOriginatorLookup = true;
            }

            // When nothing was routed to this area, the originator's routing is tried instead, and
            // the stored command is kept as it is. When a routed command exists, or the lookup is
            // skipped, a stored command that is missing or addressed to another area is replaced
            // by the routed one, which may itself be null.
            if (routedCmd == null && !skipOriginatorLookup) {
                routedCmd = pNode.retrieveRoutedCmd(order.getSeqNo(), cmd.getHeader().getOriginator());
            } else if (storedCmd == null
                            || !(storedCmd.getHeader().getDestination()).equals(area.getServiceId())) {
                // the stored command is missing or meant for another area - use the routed one
                storedCmd = routedCmd;
            }

            if (routedCmd == null && skipOriginatorLookup && (storedCmd != null)
                            && !((storedCmd.getHeader().getDestination()).equals(area.getServiceId()))) {
                // nothing was routed to this area and the stored command belongs to another one
                storedCmd = null;
            }

            // The restrict flag is removed from the incoming command here, so it is read once and
            // travels no further.
            String restrictParam = (String) cmd.removeParameter(z[19]);
            boolean restrictToDestination = z[26].equals(restrictParam);

            if (restrictToDestination && storedCmd != null) {
                if (!((storedCmd.getHeader().getDestination()).equals(areaId))) {
                    storedCmd = null;
                }
            }

            // A routed command addressed elsewhere clears the stored command, not the routed one,
            // so the flag handling below still sees the routed command.
            if (restrictToDestination && routedCmd != null) {
                if (!((routedCmd.getHeader().getDestination()).equals(areaId))) {
                    storedCmd = null;
                }
            }

            if (storedCmd != null) {
                if (cmd.getHeader().getCommand() == 12) {
                    if (routedCmd != null) {
                        String changeBlocked = (String) routedCmd.getParameter(z[12]);
                        if ((changeBlocked != null && changeBlocked.equals(z[26])) || (routedCmd.getOrder().getOrderState() & 0x200) != 0) {
                            // keep the change blocked flag of the routed command
                            storedCmd.setParameter(z[12], z[26]);
                        }
                    } else {
                        if (!(area instanceof BunBufferArea)
                                        && (storedCmd.getOrder().getOrderState() & 0x200) != 0) {
                            // keep the change blocked flag of the stored order
                            storedCmd.setParameter(z[12], z[26]);
                        } else if (!((storedCmd.getHeader().getDestination()).equals(area.getServiceId()))) {
                            storedCmd = null;
                        }
                    }
                }
                if (cmd.getHeader().getCommand() == 15) {
                    if (routedCmd == null) {
                        if ((storedCmd.getOrder().getOrderState() & 0x200) != 0) {
                            storedCmd.setParameter(z[17], z[26]);
                        }
                    } else if (routedCmd == storedCmd) {
                        if ((routedCmd.getOrder().getOrderState() & 0x200) != 0) {
                            storedCmd.setParameter(z[17], z[26]);
                        } else {
                            storedCmd.setParameter(z[17], z[4]);
                        }
                    } else {
                        String expRoutedCmd = (String) routedCmd.getParameter(z[17]);
                        if (expRoutedCmd != null && expRoutedCmd.equals(z[26])) {
                            storedCmd.setParameter(z[17], z[26]);
                        }
                    }
                }
            }
            break;
        }

        if (storedCmd != null) {
            storedCmd.getHeader().setCommand(cmd.getHeader().getCommand());
            storedCmd.getHeader().setSuborderId(cmd.getHeader().getSuborderId());

            if (isDualBumpEnabled()) {
                long initiatorStartTime = System.currentTimeMillis();
                String initiator = pNode.retrieveConfig(areaId, INITIATOR);

                if (isGlobal) {
                    globalServeTimes.put(z[5], new Long(initiatorStartTime));
                    globalServeTimes.put(z[13], new Long(System
                                    .currentTimeMillis()));
                }

                boolean source = cmd.getHeader().getOriginator().equals(initiator);
                storedCmd.setParameter(z[11], source ? z[26] : null);
                storedCmd.setParameter(z[22], (String) cmd.getParameter(z[22]));
            }

            //keep bump from expedition property at every update
            if (order != null && order.isBumpedFromExpedition()) {
                storedCmd.getOrder().setBumpedFromExpedition(order.isBumpedFromExpedition());
            }
            
            storedCmd.setParameter(z[23], (String) cmd.getParameter(z[23]));

            storedCmd.setParameter(z[9], (String) cmd.getParameter(z[9]));
            // carry the custom data over only when the originator lookup was skipped
            Object customData = cmd.getCustomData(z[2]);
            if(skipOriginatorLookup && customData != null) {
                storedCmd.setCustomData(z[2], customData.toString());
            }

            String parameter = (String) cmd.getParameter(z[8]);
            if (parameter != null && z[26].equals(parameter)) {
                storedCmd.setParameter(z[8], parameter);
            }

            switch (cmd.getHeader().getCommand()) {
            case 12:
            case 39:
            case 72:
                storedCmd.setParameter(z[27], z[26]);

                if ("1".equals(cmd.getParameter(z[25]))) {
                    storedCmd.setParameter(z[3], "1");
                }
                break;
            default:
                storedCmd.setParameter(z[27], z[4]);
                break;
            }
            _0_19(area, storedCmd, cmd.getHeader().getOriginator());
            // The last state is taken after the area has handled the command and before saving, so
            // it is saved with the state the area left.
            storedCmd.getOrder().setLastState(storedCmd.getOrder().getOrderState());

            // these are not stored with the command
            storedCmd.removeCustomData(z[2]);
            storedCmd.removeParameter(z[8]);

            long globalEndStoreCmdTime = System.currentTimeMillis();

            // The saved command has already lost the custom data and parameter removed above. Code
            // 25 is set only after the save.
            pNode.save(storedCmd);

            if (isGlobal) {
                globalServeTimes.put(z[7], new Long(globalEndStoreCmdTime));
                globalServeTimes.put(z[24], new Long(System
                                .currentTimeMillis()));
            }
            storedCmd.getHeader().setCommand(25);

            _0_18(area, storedCmd);

            // copy the prep times back to the incoming command
            cmd.setPpta_npSharpTime(storedCmd.getPpta_npSharpTime());
            cmd.setPpta_persistenceTime(storedCmd.getPpta_persistenceTime());

            // hand the order key back to the caller
            if (storedCmd.getOrder() != null && storedCmd.getOrder().getOrderKey() != null) {
                cmd.setParameter(z[16], storedCmd.getOrder().getOrderKey());
            }
        } else if (cmd.getParameter(z[18]) != null) {
            cmd.getHeader().setCommand(23);
            _0_18(area, cmd);
        }
        // The global serve times are kept in a static map. Each phase writes a start and end pair,
        // and the next call overwrites them.
        if (isGlobal) {
            globalServeTimes.put(z[6], new Long(startTime));
            globalServeTimes.put(z[15], new Long(System
                            .currentTimeMillis()));
        }
    }

    private void _14_2() throws RecoverableException {
        // Day parts are compared only when dual bump is available. Dual bump becomes enabled when
        // any configured day part equals any current one. For example, "A|B" against "B|C" gives
        // true.
        if (!isDualBumpAvailable()) {
            return;
        }
        
        // compare the configured day parts with the ones of the current day
        String configuredDayParts = StoreDB.getInstance().getConfig().getParameter(z[49], z[50],
                        z[51]);
        String[] dates = StringHelper.splitOnChar(configuredDayParts, '|');
        String dateParts = SystemHelper.getCurrentDayParts(new Date());
        String[] datePartsTokens = StringHelper.splitOnChar(dateParts, '|');

        boolean dualBumpDate = false;

        outerloop: for (int i = 0; i < dates.length; i++) {
            for (int j = 0; j < datePartsTokens.length; j++) {
                if (dates[i].equals(datePartsTokens[j])) {
                    dualBumpDate = true;
                    break outerloop;
                }
            }
        }
        // The flag is written only when it changes.
        if (_0_8(DUAL_BUMP_ENABLED) != dualBumpDate) {
            _9_2().saveConfig(null, DUAL_BUMP_ENABLED, Boolean.toString(dualBumpDate));
        }
    }

    /**
     * Sends a command to the given area for processing and stores the
     * returned side status.
     * 
     * @param cmd
     *            the command
     * @param area
     *            the area where to send the command
     * @throws RecoverableException
     *             in case some error occurred
     */
    private void _10_3(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
        // The side status is stored only after the area has handled the command.
        _0_18(area, cmd);
        _11_3(cmd, area);
    }

    private void _11_3(ProductionCmd cmd, IProductionArea area) throws ConfigRepositoryException,
                    RecoverableException {
        if (cmd.hasStatus(2)) {
            IPersistenceNode pNode = _9_2();

            // store the returned status
            String formerStatus = (String) cmd.getParameter(SIDE_STATUS);

            pNode.saveConfig(area.getServiceId(), SIDE_STATUS, formerStatus);

            StringBuffer msg = (StringBuffer) cmd.getParameter(z[88]);

            if (msg != null) {
                // pass the collected data on in a command of its own
                ProductionCmd.Header header = new ProductionCmd.Header(88, "", "");

                ProductionCmd lfpCmd = new ProductionCmd(header);

                lfpCmd.setParameter(z[88], msg);

                try {
                    // The collected data is processed as a separate code 88 command. Its errors
                    // are logged and not rethrown, so the side status saved above stays in place.
                    processCmd(lfpCmd, false);
                } catch (RecoverableException e) {
                    LOG.error(z[177], e);
                } catch (InterruptedException e) {
                    LOG.error(z[176], e);
                }
            }
        }
    }
}
