package com.selsavia.newprod.np6interface;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.IProductionInterface;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.persistence.QueueInfo;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.logging.Log;

/**
 * Answers recall and query messages. Most methods run a ProductionCmd synchronously through
 * ProductionProcessor and reply with the order's fields plus its saved XML, decompressed and sent
 * as UTF-8.
 */
public class NP6ProductionInterface implements IProductionInterface,IMulticastListener {

    private static final Log LOG;

    private IPersistenceRead _1_2 =  null;

    private static final String ORDER_ALREADY_CLOSED_ERROR;
    private static final String ORDER_ALREADY_RECALLED_ERROR;
    private static final String ORDER_NOT_FOUND_ERROR;
    private static final String INVALID_PARAMETER;

    private boolean _7_2 = false;

    private static String[] z;

    /**
     * Without a parameter, or when parameter 0 equals z[82], command 3 runs with no order.
     * Otherwise command 4 runs for one sequence number. Reply values are major, minor, key, state,
     * prefix, mobile payment status and autoMerge.
     */
    public CommMessage processRecallOrder(CommMessage message) throws
    RecoverableException, InterruptedException {
        long recallStartTime = System.currentTimeMillis();
        Order order = null;
        int cmd = 3;
        boolean validOrderKey = true;
        if ( message.getParameters().length > 0 && !message.getParameterAsString(0).equals(z[82])) {
            cmd = 4;
            String orderKey = message.getParameterAsString(0);
            validOrderKey = _0_5(orderKey);
            // In the keyed form parameter 1 is a sequence number, and 0 means derive it from the
            // key.
            int seqNum = message.getParameterAsInt(1);
            int majorNum = 0;
            if (seqNum == 0) {
                majorNum = _1_2.retrieveSeqNoForOrderKey(orderKey);
            }
            else {
                majorNum = seqNum;
            }
            // A positive number is kept unless NP60ViewXML._7_2 is set. Zero or negative always
            // falls back to the multi-order lookup.
            if (majorNum>0) {
                if(NP60ViewXML._7_2){
                    majorNum = _1_2.retrieveSeqNoForMultiOrderKey(orderKey);
                }
            }
            else{
                majorNum = _1_2.retrieveSeqNoForMultiOrderKey(orderKey);
            }

            // Only the sequence number is meaningful here. Every other field is -1, false or null.
            order = new Order(-1, -1, -1, -1, majorNum, -1, -1, -1, false, null, null, -1);
            _0_9(z[83], message.getSenderId(), message.getDestinationId(), orderKey, null, null,
                     null, null, null);
        }
        else {
            _0_9(z[78], message.getSenderId(), message.getDestinationId(), null, null, null,
                     null, null, null);
        }
        // A "1" in parameter 1 turns command 3 or 4 into 66. In the keyed form parameter 1 is also
        // the sequence number, so a sequence number of 1 selects 66 as well.
        if( message.getParameters().length > 1 && "1".equals(message.getParameterAsString(1))) {
        	cmd = 66;
            LOG.debug(z[79]);
        }
        ProductionCmd.Header cmdHdr =
            new ProductionCmd.Header( -1,
                cmd,
                message.getSenderId(),
                message.getDestinationId(),
                null, -1, null);
        ProductionCmd prodCmd = new ProductionCmd(cmdHdr, order, null);

        // Order and compressed XML are read back from prodCmd afterwards, so this call must
        // complete first.
        ProductionProcessor.getInstance().processCmd(prodCmd, true);
        String compOrder = (String) prodCmd.getParameter(z[12]);

        if (prodCmd.getOrder() != null && compOrder != null) {
            try {
                // Recent means under 300 ms between now and the header's local time. A header
                // stamped at t is refused until t+300.
                Date now = new Date();

                if (prodCmd.getOrder().getOrderKey() != null
                    // keys with this prefix are refused while the command is still recent
                    && prodCmd.getOrder().getOrderKey().startsWith(z[76])
                    && now.getTime() - prodCmd.getHeader().getLocalTime().getTime() < 300L) {
                    LOG.warn(z[81] + prodCmd.getOrder().getOrderKey());
                    return message.replyUnsuccessfully(z[74].getBytes());
                }

                // The multicast goes out before the XML is decompressed, so it is sent even when
                // decompression then fails and an IOException reply follows.
                CommManager.send(SystemHelper.createSimpleMulticastMessage(13, prodCmd.getHeader().getDestination().getBytes()));

                Order o = prodCmd.getOrder();
                StringBuffer rawOrder = new StringBuffer(512);//raw-order
                String prefix = (String) prodCmd.getParameter(z[75]);
                // Default prefix when the processor set none.
                if (prefix == null) {
                    prefix = "0";
                }
                boolean autoMerge = false;
                // Requires DT auto-merge, plus either no car (id -1) or
                // hasntTrackSaleState(2097152).
                if(ProductionProcessor.getInstance().isDTAutoMergeEnabled() && (o.getCarId() == -1 || o.hasntTrackSaleState(2097152))){
                    autoMerge = true;
                }
                decompressSavedXml(rawOrder, compOrder);
                String answerValues[] = {String.valueOf(o.getMajor()), String.valueOf(o.getMinor()),
                                         o.getOrderKey(),
                                         Integer.toString(o.getOrderState()),prefix,
                                         Integer.toString(o.getMobilePaymentStatus()),Boolean.toString(autoMerge)
                };

                _0_8(z[80], message.getSenderId(), message.getDestinationId(), o);

                // Elapsed milliseconds since entry, not a timestamp.
                long recallEndTime = System.currentTimeMillis() - recallStartTime;
                _0_7(message,prodCmd,o.getOrderKey(),Integer.toString(o.getMajor()),Integer.toString(o.getMinor()),Integer.toString(o.getOrderState()),recallEndTime);

                return message.replySuccessfully(answerValues,
                                                 UTF8Converter.stringToUTF8(rawOrder.toString()));
            }
            catch (IOException e) {
                return message.replyUnsuccessfully(e);
            }
        }
        else {
            // When _0_5 rejected the key, the z[77] event is skipped. The reply is the same.
            if(validOrderKey) {
                _0_9(z[77],message.getSenderId(), message.getDestinationId(), message.getParameterAsString(0), null, null,
                         null, null, null);

            }
            return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR}, null);
        }
    }

    /**
     * Parameter 0 is the mobile key, 1 the user code, 2 the device code and 3 an optional sequence
     * number. Runs command 70. It has no prefix-time check and no multicast. The sixth reply value
     * is the mobile order status.
     */
    public CommMessage processRecallMobileOrder(CommMessage message) throws
                    RecoverableException, InterruptedException {
                    if (message.getParameters().length <= 0) {
                        return message.replyUnsuccessfully(new String[] {INVALID_PARAMETER},UTF8Converter.stringToUTF8(z[98]));
                    }
                    String mobileOrderKey = message.getParameterAsString(0);
                    int m = -1;
                    int majorNum = 0;
                    // Parameter 3 is used only when more than three parameters arrive and
                    // NP60ViewXML._7_2 is unset.
                    if (message.getParameters().length > 3) {
                        majorNum = message.getParameterAsInt(3);
                        if(NP60ViewXML._7_2){
                            majorNum = _1_2.retrieveSeqNoForOrderKey(mobileOrderKey);
                        }
                    }
                    else{
                        majorNum = _1_2.retrieveSeqNoForOrderKey(mobileOrderKey);
                    }
                    // An unknown key is refused before any command runs.
                    if (majorNum <= 0) {
                        return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR},
                                                           UTF8Converter.stringToUTF8(z[100] + mobileOrderKey+z[96]));
                    }
                    String userCode = message.getParameterAsString(1);
                    String deviceCode = message.getParameterAsString(2);

                    Order order = new Order(-1, -1, -1, -1, majorNum, -1, -1, -1, false, null,
                                            null, -1);

                    _0_9(z[99], message.getSenderId(), message.getDestinationId(),
                                    mobileOrderKey, null, null, null, null, null);

                    ProductionCmd.Header cmdHdr = new ProductionCmd.Header(-1,
                                    70, message.getSenderId(),
                                    message.getDestinationId(), null, -1, null);
                    ProductionCmd prodCmd = new ProductionCmd(cmdHdr, order, null);
                    prodCmd.setParameter(z[97], userCode);
                    prodCmd.setParameter(z[94], deviceCode);

                    ProductionProcessor.getInstance().processCmd(prodCmd, true);
                    String compOrder = (String) prodCmd.getParameter(z[12]);

                    if (prodCmd.getOrder() != null && compOrder != null) {
                        Order o = prodCmd.getOrder();
                        try {
                            StringBuffer rawOrder = new StringBuffer(512);//raw-order
                            String prefix = (String)prodCmd.getParameter(z[75]);
                            if (prefix == null) {
                                prefix = "0";
                            }
                            decompressSavedXml(rawOrder, compOrder);
                            String answerValues[] = {String.valueOf(o.getMajor()), String.valueOf(o.getMinor()),
                                                     o.getOrderKey(),
                                                     Integer.toString(o.getOrderState()),prefix, o.getMobileOrderStatus()};

                            _0_8(z[80], message.getSenderId(),
                                           message.getDestinationId(), o);

                            return message.replySuccessfully(answerValues,
                                            UTF8Converter.stringToUTF8(rawOrder.toString()));
                        }
                        catch (IOException e) {
                            // The z[95] event still carries the order found, then the IOException
                            // becomes the reply.
                            _0_8(z[95], message.getSenderId(),
                                            message.getDestinationId(), o);

                            return message.replyUnsuccessfully(e);
                        }
                    }
                    else {
                        _0_9(z[95], message.getSenderId(),
                                        message.getDestinationId(), null, null, null, null, null, null);
                        return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR}, null);
                    }
                }

    /**
     * Steps: state 64 delegates to a normal recall. State 14720 replies closed with the stored
     * XML. Otherwise the originator is asked for its copy, and if it cannot supply one the order
     * is taken over locally.
     */
    public CommMessage processForcedRecall(CommMessage message) throws RecoverableException,InterruptedException {
        String orderKey = message.getParameterAsString(0);
        int orderSeqNo = _1_2.retrieveSeqNoForOrderKey(orderKey);
        ProductionCmd prodCmd = _1_2.retrieveStoredCmd(orderSeqNo);
        // Logged before the null check, so every request records it.
        _0_9(z[348], message.getSenderId(), message.getDestinationId(), orderKey, null, null,null, null, null);
        if (prodCmd == null) {
            _0_9(z[343], message.getSenderId(), message.getDestinationId(), orderKey, null, null,null, null, null);
            return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR}, null);
        }
        Order order = prodCmd.getOrder();
        String originator = prodCmd.getHeader().getOriginator();
        if(order.hasState(64) ){
        	try {
        		// The finally records z[345] even when the recall throws.
        		return processRecallOrder(message);
        	} finally {
        	    _0_9(z[345], message.getSenderId(), message.getDestinationId(), orderKey, null, null,null, null, null);
        	}

        }
        if(order.hasState(14720)){
        	String compOrder = (String)prodCmd.getParameter(z[12]);
            StringBuffer rawOrder = new StringBuffer(512);//raw-order
            try {
                decompressSavedXml(rawOrder, compOrder);
            }
            catch (IOException e) {
            	return message.replyUnsuccessfully(e);
            }
            _0_8(z[340], message.getSenderId(),
                           message.getDestinationId(), prodCmd.getOrder());
            // The originator goes back as the second value so the caller can tell who holds the
            // order.
            return message.replyUnsuccessfully(new String[]{ORDER_ALREADY_CLOSED_ERROR,originator},UTF8Converter.stringToUTF8(rawOrder.toString()));

        }
        // ask the originator for its copy of the order
        CommMessage recallTPMessage = CommManager.createMessage(message.getDestinationId(),originator,1011,new String[]{order.getOrderKey()});
        CommMessage reply = null;
        try{
            try{
                // First attempt uses 400/400. The retry below uses 200/200.
                reply = CommManager.send(recallTPMessage,400,400);
            }
            catch(MessagingException e){
                if(CommManager.ping(message.getDestinationId(), originator)){
                    // The first send failed but the originator answers a ping. It is alive and
                    // still holds the order, so the recall is refused. If the ping fails, control
                    // falls through to the shorter second attempt.
                    String msg = I18nMessage.getInstance().getTextMessage(z[341], new String[]{originator});
                    _0_8(z[347]+originator+")", message.getSenderId(),message.getDestinationId(), order);
                    return message.replyUnsuccessfully(msg.getBytes());
                }
            }
            if(reply == null || !reply.hasSucceeded()){
                // A MessagingException here goes to the outer catch. That catch only logs, then
                // falls through to the local takeover below.
                reply = CommManager.send(recallTPMessage,200,200);//try one more time
            }

            if(reply.hasSucceeded()){
                // If _0_13 gives null, the stored command is kept and control falls through to the
                // takeover.
                ProductionCmd newProdCmd = _0_13(reply);
                if(newProdCmd != null){
                    prodCmd = newProdCmd;
                    // The reply is still built if processing is interrupted.
                    try{
                    	ProductionProcessor.getInstance().processCmd(prodCmd, true);
                    }
                    catch (InterruptedException e) {
						//ignored
                    }
                    try{
                        StringBuffer rawOrder;
                        rawOrder = _0_11(prodCmd);
                        // Any order state outside hasState(6592) is reported as already recalled.
                        // Both outcomes are unsuccessful replies that carry the originator.
                        if(prodCmd.getOrder().hasState(6592)){
                            _0_8(z[337]+originator+")", message.getSenderId(),message.getDestinationId(), prodCmd.getOrder());

                            return message.replyUnsuccessfully(new String[]{ORDER_ALREADY_CLOSED_ERROR,originator},UTF8Converter.stringToUTF8(rawOrder.toString()));
                        }
                        else{
                            _0_8(z[342]+originator+")", message.getSenderId(),message.getDestinationId(), prodCmd.getOrder());

                            return message.replyUnsuccessfully(new String[]{ORDER_ALREADY_RECALLED_ERROR,originator},UTF8Converter.stringToUTF8(rawOrder.toString()));
                        }
                    }
                    catch (IOException e) {
                    	return message.replyUnsuccessfully(e);
                    }
                }
            }
        }
        catch(MessagingException e){
            LOG.debug(z[303]+order.getOrderKey()+z[305]+originator+z[338], e);
        }
        catch(RecoverableException ex){
            LOG.error(z[344]+order.getOrderKey()+z[339]+ex.getMessage());
            return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR}, null);
        }
        // Takeover: the stored command is rerun as command 4 with the sender as the new
        // originator. Later forced recalls of this order therefore ask the sender.
        prodCmd.getHeader().setCommand(4);
        prodCmd.getHeader().setOriginator(message.getSenderId());
        prodCmd.getHeader().setDestination(message.getDestinationId());
        // Tags the order before it is reprocessed under the new originator.
        order.addInfo(z[346],z[3]);
        ProductionProcessor.getInstance().processCmd(prodCmd, true);
        String compOrder = (String) prodCmd.getParameter(z[12]);
        if (prodCmd.getOrder() != null && compOrder != null) {
            try {
                // Unlike processRecallOrder, this multicast carries no destination bytes.
                CommManager.send(SystemHelper.createSimpleMulticastMessage(13));

                Order o = prodCmd.getOrder();
                StringBuffer rawOrder = new StringBuffer(512);//raw-order
                decompressSavedXml(rawOrder, compOrder);

                // Only four values, with no prefix or status fields.
                String answerValues[] = {String.valueOf(o.getMajor()), String.valueOf(o.getMinor()),
                                         o.getOrderKey(),
                                         Integer.toString(o.getOrderState())
                };
                _0_8(z[345], message.getSenderId(),
                               message.getDestinationId(), o);

                return message.replySuccessfully(answerValues,
                                                 UTF8Converter.
                                                 stringToUTF8(rawOrder.
                                                              toString()));
            }
            catch (IOException e) {
                return message.replyUnsuccessfully(e);
            }

        }

        return message.replyUnsuccessfully(new String[]{ORDER_NOT_FOUND_ERROR}, null);

    }

    /*
     *  Returns the source device from which a certain order is processed.
     */
    public CommMessage processGetSrcPOS(CommMessage message) throws
        RecoverableException,InterruptedException {

        String orderKey = message.getParameterAsString(0);
        int orderSeqNo = _1_2.retrieveSeqNoForOrderKey(orderKey);
        ProductionCmd prodCmd = _1_2.retrieveStoredCmd(orderSeqNo);
        if (prodCmd == null) {
            return message.replyUnsuccessfully(new String[] {ORDER_NOT_FOUND_ERROR}, null);
        }
        return message.replySuccessfully(new String[] {prodCmd.getHeader().getOriginator()});
    }

    public CommMessage processQuery(CommMessage message) throws RecoverableException,InterruptedException {
        int seqNo = _1_2.retrieveSeqNoForOrderKey(message.getParameterAsString(0));
        ProductionCmd prodCmd = _1_2.retrieveStoredCmd(seqNo);
        if (prodCmd != null && prodCmd.getOrder() != null) {
            try {
                Order o = prodCmd.getOrder();
                StringBuffer rawOrder = new StringBuffer(512);
                decompressSavedXml(rawOrder, (String)prodCmd.getParameter(z[12]));
                String answerValues[] = { String.valueOf(o.getMajor()),
                                          String.valueOf(o.getMinor()),
                                          Integer.toString(o.getOrderState()), (o.getProductionSide() != null && o.getProductionSide().equals(""))?" ":o.getProductionSide()};

                return message.replySuccessfully(answerValues,
                                                 UTF8Converter.
                                                 stringToUTF8(rawOrder.
                                                              toString()));
            }

            catch (IOException e) {
                return message.replyUnsuccessfully(e);
            }
        }

        return message.replyUnsuccessfully(z[172].getBytes());
    }

    /**
     * Parameter 0 is read once as the state filter and once as raw text echoed into every record.
     * Each record is major|minor|key|param|total followed by z[4] and '|'. No entries give an
     * empty payload.
     */
    public CommMessage processQueryQueue(CommMessage message) throws RecoverableException {
        String commandSources = message.getDestinationId();
        int state = message.getParameterAsInt(0);
        String getRecallValue = message.getParameterAsString(0);
        QueueInfo[] td = _1_2.retrieveInfoSortedByTandem(commandSources, state);
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < td.length; i++) {
            data.append(td[i].getMajor())
                .append('|')
                .append(td[i].getMinor())
                .append('|')
                .append(td[i].getOrderKey())
                .append('|')
                .append(getRecallValue)
                .append('|')
                .append(td[i].getTotalAmount())
                .append(z[4])
                .append('|');

            // With the flag set, at most the first entry is returned.
            if(NP60ViewXML._7_2){
                break;
            }
        }
        return message.replySuccessfully(data.toString().getBytes());

    }
/*
 * Lists the recallable orders held in the order queue.
 */
    public CommMessage processQueryRecallKey(CommMessage message) throws RecoverableException{
        boolean single = NP60ViewXML._7_2;
        String commandSources = message.getDestinationId();

        String getRecallValueInQueue = Integer.toString(64);
        QueueInfo [] td = _1_2.retrieveInfoSortedByTandem(commandSources, 64);
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < td.length; i++) {
            String OrderKey = td[i].getOrderKey();

            if (null!=OrderKey && OrderKey.indexOf("_")==-1) {
                data.append(td[i].getMajor())
                        .append('|')
                        .append(td[i].getMinor())
                        .append('|')
                        .append(td[i].getOrderKey())
                        .append('|')
                        .append(getRecallValueInQueue)
                        .append('|')
                        .append(td[i].getTotalAmount())
                        .append(z[4])
                        .append('|');
            }

            // With the flag set, each pass stops after the first entry it examines, whether or not
            // it was appended. A filtered-out first entry leaves that pass empty.
            if(single){
                break;
            }
        }

        td = _1_2.retrieveMultiOrderInfoSortedByTandem(commandSources);
        for (int i = 0; i < td.length; i++) {
            data.append(td[i].getMajor())
                .append('|')
                .append(td[i].getMinor())
                .append('|')
                .append(td[i].getOrderKey())
                .append('|')
                .append(getRecallValueInQueue)
                .append('|')
                .append(td[i].getTotalAmount())
                .append(z[4])
                .append('|');

            if(single){
                break;
            }
        }
        // From here the fourth field of each record reads "16" instead of "64".
        getRecallValueInQueue = Integer.toString(16);
        td = _1_2.retrieveInfoSortedByTandem(commandSources, 16);
        for (int i = 0; i < td.length; i++) {
            String OrderKey = td[i].getOrderKey();

            if (null!=OrderKey && OrderKey.indexOf("_")==-1
                    && td[i].getSrc().equals(message.getSenderId())) {
                data.append(td[i].getMajor())
                        .append('|')
                        .append(td[i].getMinor())
                        .append('|')
                        .append(td[i].getOrderKey())
                        .append('|')
                        .append(getRecallValueInQueue)
                        .append('|')
                        .append(td[i].getTotalAmount())
                        .append(z[4])
                        .append('|');
            }
            if(single){
                break;
            }
        }
        return message.replySuccessfully(data.toString().getBytes());
    }

}
