package com.selsavia.newprod.np6interface;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.util.types.Base64;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.IProductionInterface;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.persistence.QueueInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.commons.logging.Log;

public class NP6ProductionInterface implements IProductionInterface,
        IMulticastListener {
    private static final Log LOG;

    // persistence reader used to look up orders and stored commands
    private IPersistenceRead _1_2 = null;

    // production areas served by this interface
    private IProductionArea[] _2_2;

    private boolean _7_2 = false;

    private static String[] z;

    /**
     * Handles a KVS recall request.
     * 
     * @param messageOrig
     *            The message that needs to be processed.
     * @return The reply message.
     */
    public CommMessage processKVSRecall(CommMessage messageOrig)
            throws RecoverableException {
        try {
            CommMessage message = (CommMessage) messageOrig;
            ProductionCmd.Header header = new ProductionCmd.Header(-1,
                    11,
                    message.getSenderId(), message.getDestinationId(), null,
                    -1, null);

            String posdtBumpId = null;
            int suborderId = 0;

            Order order = null;
            boolean specialRecall = false;
            if (message.getParameters().length > 0) {
                String orderKey = message.getParameterAsString(0);

                if (orderKey.equals(z[47])) {
                    specialRecall = true;
                    // nothing else to do
                } else {
                    if (ProductionProcessor.getInstance().isDualBumpEnabled()
                            && (orderKey.indexOf(".") > 0)) {
                        posdtBumpId = orderKey;
                        orderKey = orderKey.substring(0, orderKey.indexOf("."));
                    }

                    if (orderKey.indexOf("_") > 0) {
                        suborderId = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
                        orderKey = orderKey.substring(0, orderKey.indexOf("_"));
                    }

                    int orderSeqNo = _1_2.retrieveSeqNoForOrderKey(orderKey);
                    order = new Order(-1, -1, -1, -1, orderSeqNo, -1, -1, -1,
                            false, null, null, -1);
                }
            }

            header.setSuborderId(suborderId);
            ProductionCmd cmd = new ProductionCmd(header, order, null);
            if (posdtBumpId != null) {
                cmd.setParameter(z[44], posdtBumpId);
            }
            if (specialRecall) {
                cmd.setParameter(z[46], z[3]);
            }

            byte[] buff = message.getPayload();
            if (buff != null && buff.length > 0) {
                cmd.setParameter(z[48], UTF8Converter.utf8ToString(buff));
            }
            ProductionProcessor.getInstance().processCmd(cmd, true);
            return message.replySuccessfully();
        } catch (Throwable thr) {
            return ((CommMessage) messageOrig).replyUnsuccessfully(
                    z[45], thr);
        }
    }

    /**
     * Handles a KVS undo request.
     * 
     * @param messageOrig
     *            The message that needs to be processed.
     * @return The reply message.
     */
    public CommMessage processKVSUndo(CommMessage messageOrig)
            throws RecoverableException {
        try {
            CommMessage message = (CommMessage) messageOrig;
            String posdtBumpId = null;
            int suborderId = 0;

            Order order = null;
            if (message.getParameters().length > 0) {
                String orderKey = message.getParameterAsString(0);

                if (ProductionProcessor.getInstance().isDualBumpEnabled()
                        && (orderKey.indexOf(".") > 0)) {
                    posdtBumpId = orderKey;
                    orderKey = orderKey.substring(0, orderKey.indexOf("."));
                }

                if (orderKey.indexOf("_") > 0) {
                    suborderId = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
                    orderKey = orderKey.substring(0, orderKey.indexOf("_"));
                }

                int orderSeqNo = _1_2.retrieveSeqNoForOrderKey(orderKey);
                order = new Order(-1, -1, -1, -1, orderSeqNo, -1, -1, -1,
                        false, null, null, -1);
            }

            ProductionCmd.Header header = new ProductionCmd.Header(
                    -1,
                    13,
                    message.getSenderId(),
                    message.getDestinationId(),
                    null,
                    -1,
                    null);

            header.setSuborderId(suborderId);
            ProductionCmd cmd = new ProductionCmd(header, order, null);
            cmd.setParameter(z[44], posdtBumpId);
            ProductionProcessor.getInstance().processCmd(cmd, true);
            return message.replySuccessfully();
        } catch (Throwable thr) {
            return ((CommMessage) messageOrig).replyUnsuccessfully(
                    z[395], thr);
        }
    }

    /**
     * Handles a KVS zoom request.
     * 
     * @param messageOrig
     *            The message that needs to be processed.
     * @return The reply message.
     */
    public CommMessage processKVSZoom(CommMessage messageOrig)
            throws RecoverableException {
        try {
            CommMessage message = (CommMessage) messageOrig;
            ProductionCmd.Header header = new ProductionCmd.Header(
                    -1,
                    16,
                    message.getSenderId(),
                    message.getDestinationId(),
                    null,
                    -1,
                    null);
            ProductionCmd zoomCmd = new ProductionCmd(header, (Order) null,
                    null);
            ProductionProcessor.getInstance().processCmd(zoomCmd, true);
            return message.replySuccessfully();
        } catch (Throwable thr) {
            return ((CommMessage) messageOrig).replyUnsuccessfully(
                    z[26], thr);
        }
    }

    /**
     * Handles a KVS zoom request for parked orders.
     * 
     * @param messageOrig
     *            The message that needs to be processed.
     * @return The reply message.
     */
    public CommMessage processKVSZoomParked(CommMessage messageOrig)
            throws RecoverableException {
        try {
            CommMessage message = (CommMessage) messageOrig;
            ProductionCmd.Header header = new ProductionCmd.Header(
                    -1,
                    79,
                    message.getSenderId(),
                    message.getDestinationId(),
                    null,
                    -1,
                    null);
            ProductionCmd zoomCmd = new ProductionCmd(header, (Order) null,
                    null);
            ProductionProcessor.getInstance().processCmd(zoomCmd, true);
            return message.replySuccessfully();
        } catch (Throwable thr) {
            return ((CommMessage) messageOrig).replyUnsuccessfully(
                    z[26], thr);
        }
    }

    /**
     * This is the handler for the binary version of the query status order
     * service.
     * 
     * @param messageOrig
     *            The request message.
     * @return The reply message - its payload holds the order XML.
     */
    public CommMessage processQueryStatusOrder(CommMessage messageOrig)
            throws RecoverableException {
        CommMessage message = (CommMessage) messageOrig;
        int requestIndex = -1;
        if (message.getParameters().length > 0) {
            requestIndex = message.getParameterAsInt(0);
        }
        QueueInfo[] qiArray = _1_2.retrieveInfoSortedByTandem(
                message.getDestinationId(), requestIndex);
        return _0_3(message, qiArray, false);
    }

    /**
     * This is the handler for the binary version of the queryallqueuestatus
     * service.
     * 
     * @param messageOrig
     *            The request message.
     * @return The reply message - its payload holds the order XML.
     */
    public CommMessage processQueryAllQueueStatus(CommMessage messageOrig)
            throws RecoverableException {
        CommMessage message = (CommMessage) messageOrig;
        int requestIndex = -1;
        if (message.getParameters().length > 0) {
            requestIndex = message.getParameterAsInt(0);
        }
        QueueInfo[] qiArray = _1_2.retrieveInfoSortedByTandem(requestIndex);
        return _0_3(message, qiArray, false);
    }

    /**
     * This is the handler for the binary version of the query recall order
     * service.
     * 
     * @param messageOrig
     *            The request message.
     * @return The reply message - its payload holds the order XML.
     */
    public CommMessage processQueryRecallOrder(CommMessage messageOrig)
            throws RecoverableException {
        CommMessage message = (CommMessage) messageOrig;
        QueueInfo[] qiArray = _1_2.retrieveInfoSortedByTandem(
                message.getDestinationId(),
                64);
        QueueInfo[] subOrderinfo = _1_2.retrieveInfoSortedByTandem(
                message.getDestinationId(),
                16);
        QueueInfo[] subOrderinfo2 = _1_2.retrieveMultiOrderInfoSortedByTandem(message.getDestinationId());

        // Keep only the suborders sent by the requester
        ArrayList subOrderinfoAL = new ArrayList();
        for (int i = 0; i < subOrderinfo.length; i++) {
            if (subOrderinfo[i].getSrc().equals(message.getSenderId())) {
                subOrderinfoAL.add(subOrderinfo[i]);
            }
        }
        if (subOrderinfoAL.size() > 0) {
            // Add these suborders on the recall list
            QueueInfo[] mergedQI = new QueueInfo[qiArray.length
                    + subOrderinfoAL.size()];
            System.arraycopy(qiArray, 0, mergedQI, 0, qiArray.length);
            System.arraycopy(
                    subOrderinfoAL.toArray(),
                    0,
                    mergedQI,
                    qiArray.length,
                    subOrderinfoAL.size());

            qiArray = mergedQI;
        }

        if (subOrderinfo2 != null) {
            QueueInfo[] mergedQI = new QueueInfo[qiArray.length
                    + subOrderinfo2.length];
            System.arraycopy(qiArray, 0, mergedQI, 0, qiArray.length);
            System.arraycopy(
                    subOrderinfo2,
                    0,
                    mergedQI,
                    qiArray.length,
                    subOrderinfo2.length);

            qiArray = mergedQI;
        }

        boolean includeKeys = false;
        if (ProductionProcessor.getInstance().isDTAutoMergeEnabled()) {
            includeKeys = true;
        }
        return _0_3(message, qiArray, includeKeys);
    }

    /**
     * This method is shared by all kinds of status queries - the only thing
     * that changes is the queue info array presented.
     * 
     * @param message
     *            The request message.
     * @param qiArray
     *            The queue info defining the queue and order state.
     * @param brandKeys
     *            Whether the matching order keys are collected into the reply.
     * @return The reply message - its payload holds the order XML.
     */
    private CommMessage _0_3(CommMessage message,
            QueueInfo[] qiArray, boolean brandKeys) {
        String raId = message.getDestinationId();
        IProductionArea pa = null;
        for (int i = 0; i < _2_2.length; i++) {
            if (_2_2[i].getServiceId().equals(raId)) {
                pa = _2_2[i];
                break;
            }
        }

        try {
            StringBuffer keys = null;
            if (brandKeys) {
                keys = new StringBuffer();
            }
            StringBuffer strBuff = _0_4(qiArray, false, keys);

            long lastestUpdateTime = System.currentTimeMillis();

            int bumpingRank = pa.getStatusAllowedToBump();

            String keysStr = null;
            if ((keys != null) && (keys.length() != 0)) {
                keysStr = keys.toString();
            } else {
                keysStr = " ";
            }

            return message.replySuccessfully(
                    new String[] {
                            Integer.toString(qiArray.length),
                            Long.toString(lastestUpdateTime),
                            Integer.toString(bumpingRank), keysStr },
                    UTF8Converter.stringToUTF8(strBuff.toString()));
        } catch (Throwable thr) {
            return message.replyUnsuccessfully(thr);
        }
    }

    private StringBuffer _0_4(QueueInfo[] qiArray,
            boolean ignoreKitchenRequest, StringBuffer keys)
            throws RecoverableException, IOException {
        StringBuffer strBuff = new StringBuffer(1024);
        strBuff.append(z[13]);
        for (int i = 0; i < qiArray.length; i++) {
            ProductionCmd productionCmd = null;

            productionCmd = _1_2.retrieveStoredCmd(qiArray[i].getSeqNo());
            if (productionCmd == null) {
                productionCmd = _1_2.retrieveDelayedMultiOrder(qiArray[i].getMajor());
            }
            Order o = productionCmd.getOrder();

            if (o.getOrderKey().indexOf("_") != -1) { // not to write merged
                // suborders
                continue;
            }

            if ((o.getTransactionKind() == 1) && (!ignoreKitchenRequest)) {
                continue;
            }

            String dataout = (String) productionCmd.getParameter(z[12]);
            decompressSavedXml(strBuff, dataout);
            strBuff.append("\n");
            if (keys != null) {
                if ((o.getCarId() == -1)
                        || (o.hasntTrackSaleState(2097152))) {
                    if (keys.length() > 0) {
                        keys.append("|");
                    }
                    keys.append(o.getOrderKey());
                }
            }
        }

        strBuff.append(z[11]);
        return strBuff;
    }

    private static void decompressSavedXml(StringBuffer strBuff, String dataout)
            throws IOException {
        byte[] converted = Base64.decode(dataout.toCharArray());
        ByteArrayInputStream bais = new ByteArrayInputStream(converted);
        GZIPInputStream gzipis = new GZIPInputStream(bais);
        InputStreamReader reader = new InputStreamReader(gzipis, z[371]);

        char[] readBuff = new char[512];
        int totalAmountRead = 0;
        do {
            totalAmountRead = reader.read(readBuff);
            if (totalAmountRead != -1) {
                strBuff.append(readBuff, 0, totalAmountRead);
            }

        } while (totalAmountRead != -1);
    }

    /**
     * This is the handler for the binary version of the serve order service.
     * 
     * @param messageOrig
     *            The request message.
     * @return The reply message - its payload may hold the order XML.
     */
    public CommMessage processKVSServe(CommMessage messageOrig) {
        CommMessage message = (CommMessage) messageOrig;

        String orderKey = message.getParameterAsString(0);
        String eoscode = message.getParameterAsString(1);
        String waitResp = message.getParameterAsString(2);

        String suborderKey = null;
        int suborderId = 0;
        int parameters = message.getParameters().length;
        if (orderKey.indexOf(".") > 0) {
            suborderKey = orderKey;
            orderKey = orderKey.substring(0, orderKey.indexOf("."));
        }

        if (orderKey.indexOf("_") > 0) {
            suborderId = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
            orderKey = orderKey.substring(0, orderKey.indexOf("_"));
        }
        Boolean isQuickServe = message.getParameterAsBoolean(1);
        if (isQuickServe == null) {
            isQuickServe = Boolean.FALSE;
        }

        int paramOffset = 0;
        if (isQuickServe.booleanValue()) {
            paramOffset = message.getParameterAsInt(2);
        }

        long startKVSServe = System.currentTimeMillis();

        boolean isTracked = _0_5(orderKey);

        try {
            if (isTracked) {
                _0_9(
                        z[359],
                        message.getSenderId(),
                        message.getDestinationId(),
                        orderKey,
                        null,
                        null,
                        null,
                        null,
                        null);
            }

            String systemName = message.getSenderId();
            int seqNo;

            // the position of the sequence number depends on the code and
            // on the number of parameters
            if ("1".equals(eoscode)) {
                seqNo = message.getParameterAsInt(2);
                waitResp = "0";
            } else if (parameters > 4) {
                seqNo = message.getParameterAsInt(4);
            } else {
                seqNo = message.getParameterAsInt(3);
            }

            ProductionCmd cmd = ProductionProcessor.createBumpServeCommand(
                    systemName,
                    message.getDestinationId(),
                    eoscode,
                    orderKey,
                    suborderKey,
                    suborderId,
                    isQuickServe,
                    paramOffset,
                    seqNo);

            ProductionProcessor.getInstance().processCmd(cmd, true);

            if (isTracked) {
                _0_8(
                        z[358],
                        message.getSenderId(),
                        message.getDestinationId(),
                        cmd.getOrder());
            }

            long currentTimeout = System.currentTimeMillis() - startKVSServe;
            LOG.debug(z[357] + message.getSenderId()
                    + z[159] + message.getDestinationId()
                    + z[350]
                    + (suborderKey != null ? suborderKey : orderKey)
                    + z[114] + currentTimeout + z[349]);

            if ("1".equals(waitResp)) {
                // only reply once the serve has been processed
                ProductionCmd pCmd = _1_2.retrieveStoredCmd(seqNo);
                String[] orderInfo = new String[4];
                StringBuffer strBuff = new StringBuffer(512);

                if ((pCmd != null) && (pCmd.getOrder() != null)) {
                    try {
                        Order order = pCmd.getOrder();
                        String dataout = (String) pCmd.getParameter(z[12]);
                        decompressSavedXml(strBuff, dataout);

                        orderInfo[0] = String.valueOf(order.getMajor());
                        orderInfo[1] = String.valueOf(order.getMinor());
                        orderInfo[2] = Integer.toString(order.getOrderState());
                        String side = order.getProductionSide();
                        if ((side != null) && side.equals("")) {
                            side = " ";
                        }
                        orderInfo[3] = side;

                    } catch (IOException ioe) {
                        LOG.info(z[124]);
                        strBuff.delete(0, strBuff.length());
                    }
                }

                if (seqNo == -1) {
                    // This order key does not correspond to an accepted /
                    // sequenced order. Might have been a just closed order.
                    long currentTimeout2 = System.currentTimeMillis()
                            - startKVSServe;
                    String msg = z[100] + orderKey + z[355]
                            + currentTimeout2;
                    LOG.warn(msg);
                    return message.replySuccessfully();
                }

                // Retrieve the order routed to the destination area,
                // falling back to the stored one.
                cmd = _1_2.retrieveRoutedCmd(
                        seqNo,
                        message.getDestinationId());
                if (cmd == null) {
                    cmd = _1_2.retrieveStoredCmd(seqNo);
                }
                if (cmd == null) {
                    // This order key does not correspond to an accepted /
                    // sequenced order. Might have been a just closed order.
                    long currentTimeout2 = System.currentTimeMillis()
                            - startKVSServe;
                    String msg = z[100] + orderKey + z[128]
                            + seqNo + z[353] + currentTimeout2;
                    LOG.warn(msg);
                    return message.replySuccessfully();
                }

                cmd.setParameter(z[36], z[129]);
                ProductionCmd.Header tHeader = cmd.getHeader();
                tHeader.setCommand(74);
                tHeader.setOriginator(message.getSenderId());
                tHeader.setDestination(message.getDestinationId());
                ProductionProcessor.getInstance().processCmdImmediately(
                        cmd,
                        true);

                // append the parameter set while processing, after a
                // delimiter
                String extra = (String) cmd.getParameter(z[126]);
                strBuff.append('\u0007');
                strBuff.append(extra != null ? extra : "");

                long currentTimeout2 = System.currentTimeMillis()
                        - startKVSServe;
                if (currentTimeout2 > 100L) {
                    String msg = z[354] + currentTimeout2;
                    LOG.warn(msg);
                }
                return message.replySuccessfully(
                        orderInfo,
                        UTF8Converter.stringToUTF8(strBuff.toString()));
            } else {
                long currentTimeout2 = System.currentTimeMillis()
                        - startKVSServe;
                if (currentTimeout2 > 100L) {
                    String msg = z[354] + currentTimeout2;
                    LOG.warn(msg);
                }
                return message.replySuccessfully();
            }

        } catch (Throwable thr) {
            if (isTracked) {
                _0_9(
                        z[356],
                        message.getSenderId(),
                        message.getDestinationId(),
                        orderKey,
                        null,
                        null,
                        null,
                        null,
                        null);
            }
            return ((CommMessage) messageOrig).replyUnsuccessfully(
                    z[127],
                    thr);
        }
    }

    private boolean _0_5(String orderKey) {
        if ((orderKey != null)
                && (orderKey.startsWith(z[301]) || orderKey.startsWith(z[76]))) {
            return true;
        } else {
            return false;
        }
    }

    public CommMessage processKVSRunnerServe(CommMessage message) {
        try {
            int suborderId = 0;
            String orderKey = null;
            orderKey = message.getParameterAsString(0);

            message.getParameterAsString(1);
            String waitResp = message.getParameterAsString(2);

            String posdtBumpId = message.getParameterAsString(3);

            if (orderKey.indexOf("_") > 0) {
                suborderId = Integer.parseInt(orderKey.substring(orderKey.indexOf("_") + 1));
                orderKey = orderKey.substring(0, orderKey.indexOf("_"));
            }
            long currentTimeout, startKVSRunnerServe = System.currentTimeMillis();

            Order order = null;
            ProductionCmd pCmd = null;
            int seqNo = _1_2.retrieveSeqNoForOrderKey(orderKey);
            if (seqNo == -1) {
                ProductionCmd.Header header = new ProductionCmd.Header(
                        -1,
                        23,
                        message.getSenderId(),
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
                pCmd = new ProductionCmd(header, (Order) null, null);
            } else {
                order = new Order(-1, -1, -1, -1, seqNo, -1, -1, -1, false,
                        null, null, -1);

                ProductionCmd.Header header = new ProductionCmd.Header(
                        -1,
                        39,
                        message.getSenderId(),
                        message.getDestinationId(),
                        null,
                        -1,
                        null);
                pCmd = new ProductionCmd(header, order, null);
            }
            pCmd.getHeader().setSuborderId(suborderId);
            pCmd.setParameter(z[131], orderKey);
            if ((posdtBumpId != null) && z[3].equals(posdtBumpId)) {
                pCmd.setParameter(z[130], posdtBumpId);
            }
            ProductionProcessor.getInstance().processCmd(pCmd, true);

            if ("1".equals(waitResp)) {
                String[] orderInfo = new String[4];

                // only reply once the serve has been processed
                pCmd = _1_2.retrieveStoredCmd(seqNo);
                StringBuffer strBuff = new StringBuffer(512);

                if ((pCmd != null) && (pCmd.getOrder() != null)) {
                    try {
                        Order o = pCmd.getOrder();

                        String dataout = (String) pCmd.getParameter(z[12]);
                        decompressSavedXml(strBuff, dataout);

                        orderInfo[0] = String.valueOf(o.getMajor());
                        orderInfo[1] = String.valueOf(o.getMinor());
                        orderInfo[2] = Integer.toString(o.getOrderState());
                        String side = o.getProductionSide();
                        if ((side != null) && side.equals("")) {
                            side = " ";
                        }
                        orderInfo[3] = side;

                    } catch (IOException ioe) {
                        LOG.info(z[124]);
                        strBuff.delete(0, strBuff.length());
                    }
                }

                if (seqNo == -1) {
                    // This order key does not correspond to an accepted /
                    // sequenced order. Might have been a just closed order.
                    long currentTimeout2 = System.currentTimeMillis()
                            - startKVSRunnerServe;
                    String msg = z[100] + orderKey + z[132]
                            + currentTimeout2;
                    LOG.warn(msg);
                    return message.replySuccessfully();
                }

                // Retrieve the order routed to the destination area,
                // falling back to the stored one.
                pCmd = _1_2.retrieveRoutedCmd(seqNo, message.getDestinationId());
                if (pCmd == null) {
                    pCmd = _1_2.retrieveStoredCmd(seqNo);
                }
                if (pCmd == null) {
                    // This order key does not correspond to an accepted /
                    // sequenced order. Might have been a just closed order.
                    long currentTimeout2 = System.currentTimeMillis()
                            - startKVSRunnerServe;
                    String msg = z[100] + orderKey + z[128]
                            + seqNo + z[123] + currentTimeout2;
                    LOG.warn(msg);
                    return message.replySuccessfully();
                }

                pCmd.setParameter(z[36], z[129]);
                ProductionCmd.Header tHeader = pCmd.getHeader();
                tHeader.setCommand(74);
                tHeader.setOriginator(message.getSenderId());
                tHeader.setDestination(message.getDestinationId());
                ProductionProcessor.getInstance().processCmdImmediately(
                        pCmd,
                        true);

                // append the parameter set while processing, after a
                // delimiter
                String extra = (String) pCmd.getParameter(z[126]);
                strBuff.append('\u0007');
                strBuff.append(extra != null ? extra : "");

                currentTimeout = System.currentTimeMillis()
                        - startKVSRunnerServe;
                if (currentTimeout > 100L) {
                    String msg = z[125] + currentTimeout;
                    LOG.warn(msg);
                }
                return message.replySuccessfully(
                        orderInfo,
                        UTF8Converter.stringToUTF8(strBuff.toString()));
            } else {
                currentTimeout = System.currentTimeMillis()
                        - startKVSRunnerServe;
                if (currentTimeout > 100L) {
                    String msg = z[125] + currentTimeout;
                    LOG.warn(msg);
                }
                return message.replySuccessfully();
            }

        } catch (Throwable thr) {
            return ((CommMessage) message).replyUnsuccessfully(
                    z[127],
                    thr);
        }
    }
}
