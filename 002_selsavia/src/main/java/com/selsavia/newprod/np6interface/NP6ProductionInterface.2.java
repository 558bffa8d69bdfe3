package com.selsavia.newprod.np6interface;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.IProductionInterface;
import com.selsavia.newprod.core.KVSDisplay;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionCmdParser;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.persistence.IPersistenceRead;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;

/**
 * Bridges the messaging layer to the production processor. Each handler builds a ProductionCmd
 * whose header carries a command id plus the message's sender and destination, runs it through
 * ProductionProcessor with the second argument true, and turns the outcome into a reply.
 */
public class NP6ProductionInterface implements IProductionInterface, IMulticastListener {
    private static final Log LOG;
    private ProductionCmdParser parser = new NP60ViewParser();
    private IPersistenceRead persistence = null;
    private IProductionArea[] areas;
    private StringBuffer buffer = null;
    private boolean configFlagA = false;
    private boolean configFlagB = true;
    private boolean logBufferEnabled = false;
    private boolean activated = false;
    // encoded string table, filled in the static initializer
    private static String[] strings;

    /**
     * Only stores references. Areas must be set before activate or inactivate, since both loop
     * over its length.
     */
    public void initialize(IPersistenceRead persistence, IProductionArea[] areas) throws RecoverableException {
        this.areas = areas;
        this.persistence = persistence;
    }

    public void activate() throws RecoverableException {
        LOG.info(strings[197]);
        // When NP60ViewXML._7_2 is true, this loop and the subscription loop below handle only the
        // first area and then stop.
        boolean bool = NP60ViewXML._7_2;
        int i = 0;
        String str;
        while (i < this.areas.length) {
            str = this.areas[i].getServiceId();
            // The same message-id table is bound to this object for every area's service id, each
            // id with the handler name from the string table.
            CommManager.addMessageHandler(str, 1, this, strings[191]);
            CommManager.addMessageHandler(str, 1015, this, strings[238]);
            CommManager.addMessageHandler(str, 1016, this, strings[184]);
            CommManager.addMessageHandler(str, 1012, this, strings[225]);
            CommManager.addMessageHandler(str, 10004, this, strings[226]);
            CommManager.addMessageHandler(str, 10001, this, strings[187]);
            CommManager.addMessageHandler(str, 10000, this, strings[180]);
            CommManager.addMessageHandler(str, 10002, this, strings[259]);
            CommManager.addMessageHandler(str, 10003, this, strings[243]);
            CommManager.addMessageHandler(str, 10006, this, strings[213]);
            CommManager.addMessageHandler(str, 10026, this, strings[211]);
            CommManager.addMessageHandler(str, 18000, this, strings[222]);
            CommManager.addMessageHandler(str, 1008, this, strings[240]);
            CommManager.addMessageHandler(str, 1025, this, strings[237]);
            CommManager.addMessageHandler(str, 1019, this, strings[255]);
            CommManager.addMessageHandler(str, 15009, this, strings[202]);
            CommManager.addMessageHandler(str, 15010, this, strings[233]);
            CommManager.addMessageHandler(str, 15017, this, strings[194]);
            CommManager.addMessageHandler(str, 10012, this, strings[195]);
            CommManager.addMessageHandler(str, 17014, this, strings[249]);
            CommManager.addMessageHandler(str, 1011, this, strings[190]);
            CommManager.addMessageHandler(str, 10015, this, strings[268]);
            CommManager.addMessageHandler(str, 15011, this, strings[227]);
            CommManager.addMessageHandler(str, 15012, this, strings[183]);
            CommManager.addMessageHandler(str, 15013, this, strings[208]);
            CommManager.addMessageHandler(str, 15014, this, strings[234]);
            CommManager.addMessageHandler(str, 1014, this, strings[253]);
            CommManager.addMessageHandler(str, 10019, this, strings[231]);
            CommManager.addMessageHandler(str, 10020, this, strings[257]);
            CommManager.addMessageHandler(str, 10021, this, strings[188]);
            CommManager.addMessageHandler(str, 1020, this, strings[229]);
            CommManager.addMessageHandler(str, 1021, this, strings[251]);
            CommManager.addMessageHandler(str, 1024, this, strings[214]);
            CommManager.addMessageHandler(str, 15015, this, strings[235]);
            CommManager.addMessageHandler(str, 1022, this, strings[230]);
            CommManager.addMessageHandler(str, 1023, this, strings[223]);
            CommManager.addMessageHandler(str, 1026, this, strings[252]);
            CommManager.addMessageHandler(str, 1027, this, strings[177]);
            CommManager.addMessageHandler(str, 1028, this, strings[200]);
            CommManager.addMessageHandler(str, 1029, this, strings[221]);
            CommManager.addMessageHandler(str, 1030, this, strings[262]);
            CommManager.addMessageHandler(str, 1031, this, strings[219]);
            CommManager.addMessageHandler(str, 15018, this, strings[181]);
            CommManager.addMessageHandler(str, 15020, this, strings[185]);
            CommManager.addMessageHandler(str, 15022, this, strings[196]);
            CommManager.addMessageHandler(str, 15021, this, strings[216]);
            CommManager.addMessageHandler(str, 15024, this, strings[247]);
            CommManager.addMessageHandler(str, 15023, this, strings[192]);
            CommManager.addMessageHandler(str, 15025, this, strings[178]);
            CommManager.addMessageHandler(str, 15026, this, strings[256]);
            CommManager.addMessageHandler(str, 15027, this, strings[242]);
            CommManager.addMessageHandler(str, 15028, this, strings[246]);
            CommManager.addMessageHandler(str, 15029, this, strings[265]);
            CommManager.addMessageHandler(str, 15030, this, strings[228]);
            CommManager.addMessageHandler(str, 15031, this, strings[193]);
            CommManager.addMessageHandler(str, 15032, this, strings[218]);
            CommManager.addMessageHandler(str, 10024, this, strings[212]);
            CommManager.addMessageHandler(str, 15033, this, strings[201]);
            CommManager.addMessageHandler(str, 10025, this, strings[179]);
            CommManager.addMessageHandler(str, 15039, this, strings[244]);
            CommManager.addMessageHandler(str, 15036, this, strings[210]);
            CommManager.addMessageHandler(str, 15037, this, strings[258]);
            CommManager.addMessageHandler(str, 15038, this, strings[204]);
            CommManager.addMessageHandler(str, 1032, this, strings[236]);
            CommManager.addMessageHandler(str, 15034, this, strings[206]);
            CommManager.addMessageHandler(str, 15035, this, strings[224]);
            CommManager.addMessageHandler(str, 10027, this, strings[241]);
            CommManager.addMessageHandler(str, 10029, this, strings[186]);
            CommManager.addMessageHandler(str, 10031, this, strings[263]);
            CommManager.addMessageHandler(str, 15040, this, strings[245]);
            CommManager.addMessageHandler(str, 15041, this, strings[207]);
            CommManager.addMessageHandler(str, 10035, this, strings[215]);
            CommManager.addMessageHandler(str, 10036, this, strings[250]);
            CommManager.addMessageHandler(str, 10037, this, strings[198]);
            CommManager.addMessageHandler(str, 10038, this, strings[248]);
            CommManager.addMessageHandler(str, 10039, this, strings[266]);
            CommManager.addMessageHandler(str, 15042, this, strings[220]);
            CommManager.addMessageHandler(str, 15044, this, strings[267]);
            CommManager.addMessageHandler(str, 15045, this, strings[203]);
            CommManager.addMessageHandler(str, 15046, this, strings[254]);
            CommManager.addMessageHandler(str, 15050, this, strings[189]);
            CommManager.addMessageHandler(str, 15051, this, strings[205]);
            i++;
            if (bool) {
                break;
            }
        }
        LOG.info(strings[217]);
        // Second pass. It subscribes each area to its used services, keyed by the prefix and
        // numeric id taken from the service id. Areas whose prefix is null or equals strings[261]
        // get no subscription.
        i = 0;
        while (i < this.areas.length) {
            str = ServiceKey.getPrefix(this.areas[i].getServiceId());
            // The cast keeps only the low 32 bits if getIdNumber returns a wider type.
            int j = (int) ServiceKey.getIdNumber(this.areas[i].getServiceId());
            if ((str != null) && (!strings[261].equals(str))) {
                CommManager.subscribeResource(str, j, this.areas[i].getUsedServices());
            }
            i++;
            if (bool) {
                break;
            }
        }
        // The multicast listener is added only after all handlers and subscriptions are in place.
        ResourceLocator.getInstance().addMulticastListener(this);
        LOG.info(strings[232]);
        // Each flag is true only when the returned value equals strings[3], ignoring case. The
        // third argument is the default. configFlagA and logBufferEnabled default to strings[101].
        // configFlagB defaults to strings[3], so a returned default makes it true.
        this.configFlagA = strings[3].equalsIgnoreCase(StoreDB.getInstance().getConfig().getParameter(strings[199], strings[264], strings[101]));
        this.configFlagB = strings[3].equalsIgnoreCase(StoreDB.getInstance().getConfig().getParameter(strings[199], strings[209], strings[3]));
        this.logBufferEnabled = strings[3].equalsIgnoreCase(StoreDB.getInstance().getConfig().getParameter(strings[239], strings[260], strings[101]));
        // The buffer exists only while logBufferEnabled is set and stays null otherwise, so its
        // users must check the flag first.
        if (this.logBufferEnabled) {
            this.buffer = new StringBuffer(strings[182]);
        }
        // This is set last, so isActivated turns true only after every registration and config
        // read has succeeded. An exception before this line leaves it false.
        this.activated = true;
    }

    /**
     * Removes the listener first, then drops each area's subscription and handlers. Only
     * configFlagA and activated are reset here. The other flags keep their values until the next
     * activate reads them again.
     */
    public void inactivate() throws RecoverableException {
        ResourceLocator.getInstance().removeMulticastListener(this);
        int i = 0;
        String str;
        while (i < this.areas.length) {
            str = this.areas[i].getServiceId();
            CommManager.unsubscribeResource(str);
            CommManager.removeMessageHandler(str);
            i++;
            if (NP60ViewXML._7_2) {
                break;
            }
        }
        this.configFlagA = false;
        this.activated = false;
    }

    public boolean isActivated() {
        return this.activated;
    }

    public KVSDisplay createKVSDisplay(String code, String name, String description, int initialOpenQty, boolean supportsMenu, String sortDesc, Locale userPref, IProductionArea.ProductionFilter filter, int directionSnsDispQty) {
        return new NP60KvsDisplay(code, name, description, initialOpenQty, supportsMenu, sortDesc, userPref, filter, directionSnsDispQty);
    }

    public KVSDisplay createABS(String code, String name, String description, int initialOpenQty, boolean supportsMenu, IProductionArea.ProductionFilter filter) {
        // Same as createKVSDisplay, but with no sort description, no locale and -1 for the
        // direction quantity.
        return createKVSDisplay(code, name, description, initialOpenQty, supportsMenu, null, null, filter, -1);
    }

    public KVSDisplay createAuxiliaryKVS(int productionAreaId, String hostId, String kvsCode, boolean supportsMenu, IProductionArea.ProductionFilter filter) {
        return new AuxiliaryKVSDisplay(productionAreaId, hostId, kvsCode, supportsMenu, filter);
    }

    /**
     * Command 18, with the payload decoded as UTF-8 into parameter strings[106]. Any Throwable
     * becomes an unsuccessful reply instead of being thrown.
     */
    public CommMessage processSetData(CommMessage message) throws RecoverableException {
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, 18, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            cmd.setParameter(strings[106], UTF8Converter.utf8ToString(message.getPayload()));
            ProductionProcessor.getInstance().processCmd(cmd, true);
            return message.replySuccessfully();
        } catch (Throwable e) {
            return message.replyUnsuccessfully(strings[127], e);
        }
    }

    /**
     * Synchronized, so concurrent property requests to this object run one at a time.
     */
    public synchronized CommMessage processGetProperties(CommMessage message) throws MessagingException {
        String[] params = message.getParameters();
        // A null or empty parameter list sets nothing on the command. Otherwise each requested
        // name is set as both key and value.
        boolean all = (params == null) || (params.length == 0);
        List list = new LinkedList();
        ProductionCmd.Header header = new ProductionCmd.Header(-1, 26, message.getSenderId(), message.getDestinationId(), null, -1, null);
        ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
        if (!all) {
            boolean bool = NP60ViewXML._7_2;
            int i = 0;
            while (i < params.length) {
                cmd.setParameter(params[i], params[i]);
                i++;
                if (bool) {
                    break;
                }
            }
        }
        try {
            ProductionProcessor.getInstance().processCmd(cmd, true);
            // Only these twelve names can be returned. Each appears as a name followed by its
            // value, and only when the value is non-empty. The reply array therefore always has an
            // even length; two filled properties give four strings.
            appendParameter(cmd, list, strings[329]);
            appendParameter(cmd, list, strings[322]);
            appendParameter(cmd, list, strings[333]);
            appendParameter(cmd, list, strings[328]);
            appendParameter(cmd, list, strings[330]);
            appendParameter(cmd, list, strings[327]);
            appendParameter(cmd, list, strings[331]);
            appendParameter(cmd, list, strings[334]);
            appendParameter(cmd, list, strings[326]);
            appendParameter(cmd, list, strings[332]);
            appendParameter(cmd, list, strings[323]);
            appendParameter(cmd, list, strings[321]);
        } catch (Throwable e) {
            // Parameters are logged as a list, or as null when absent.
            LOG.error(strings[324] + (params == null ? null : Arrays.asList(params)), e);
            return message.replyUnsuccessfully(strings[325], e);
        }
        return message.replySuccessfully((String[]) list.toArray(new String[list.size()]));
    }

    /**
     * Skips null and empty values. The cast requires any stored value under this name to be a
     * String.
     */
    private void appendParameter(ProductionCmd cmd, List list, String parameterName) {
        String val = (String) cmd.getParameter(parameterName);
        if ((val != null) && (val.length() > 0)) {
            list.add(parameterName);
            list.add(val);
        }
    }

    /**
     * Reads the stored config only when RTM is configured. If it is not configured, or nothing is
     * stored, the reply carries the fixed strings[281].
     */
    public CommMessage processCheckRTMStatus(CommMessage message) throws RecoverableException {
        try {
            CommMessage reply = null;

            String rtmInformation = null;
            if (ProductionProcessor.getInstance().isRTMConfigured()) {
                rtmInformation = persistence.retrieveConfig(null, strings[277]);
            }
            if (rtmInformation == null) {
                reply = message.replySuccessfully(strings[281]);
            } else {
                reply = message.replySuccessfully(rtmInformation);
            }
            return reply;
        } catch (Throwable error) {
            return message.replyUnsuccessfully(strings[282], error);
        }
    }

    /**
     * Runs command 103, then reads the stored value back and replies with it.
     */
    public CommMessage processSetRTMStatus(CommMessage message) throws RecoverableException {
        CommMessage reply = null;

        LOG.debug(strings[274]);
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, 103, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            ProductionProcessor.getInstance().processCmd(cmd, true);
            String newRTMInfo = persistence.retrieveConfig(null, strings[277]);
            // A null read-back makes new String throw. That happens inside the try, so it ends in
            // the unsuccessful reply.
            return message.replySuccessfully(new String(newRTMInfo));
        } catch (Throwable error) {
            LOG.error(strings[275], error);
            // getBytes with no argument uses the platform default charset.
            reply = message.replyUnsuccessfully(strings[276].getBytes());
            return reply;
        }
    }

    /**
     * Also command 18, like processSetData, but with fixed values for strings[106] and
     * strings[102] instead of the payload.
     */
    public CommMessage processTurnOffSide(CommMessage message) throws RecoverableException {
        CommMessage reply = null;
        LOG.debug(strings[107] + message.getDestinationId() + strings[108]);
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, 18, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            cmd.setParameter(strings[106], strings[101]);
            cmd.setParameter(strings[102], strings[3]);
            ProductionProcessor.getInstance().processCmd(cmd, true);
            // Status 0 and status 2 both count as success here.
            if ((cmd.hasStatus(0)) || (cmd.hasStatus(2))) {
                reply = message.replySuccessfully();
            } else {
                reply = message.replyUnsuccessfully(strings[104].getBytes());
            }
        } catch (Throwable error) {
            LOG.error(strings[105], error);
            reply = message.replyUnsuccessfully(strings[103].getBytes());
        }
        return reply;
    }

    /**
     * Command 27. The first message parameter goes in under strings[292] and is read back under
     * the same name after processing. Only status 0 counts as success.
     */
    public CommMessage processChooseVolume(CommMessage message) throws RecoverableException {
        CommMessage reply = null;
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, 27, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            cmd.setParameter(strings[292], message.getParameterAsString(0));
            ProductionProcessor.getInstance().processCmd(cmd, true);
            if (cmd.hasStatus(0)) {
                String retValue = (String) cmd.getParameter(strings[292]);
                reply = message.replySuccessfully(new String[]{retValue});
            } else {
                reply = message.replyUnsuccessfully(strings[291].getBytes());
            }
        } catch (Throwable error) {
            LOG.error(strings[61], error);
            reply = message.replyUnsuccessfully(error);
        }
        return reply;
    }

    public CommMessage processRefreshKVSInitialState(CommMessage message) throws RecoverableException {
        CommMessage reply = null;
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, 48, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            // Command 48 with strings[60] set to strings[3]. Only status 0 counts as success.
            cmd.setParameter(strings[60], strings[3]);
            ProductionProcessor.getInstance().processCmd(cmd, true);
            if (cmd.hasStatus(0)) {
                reply = message.replySuccessfully();
            } else {
                reply = message.replyUnsuccessfully(strings[59].getBytes());
            }
        } catch (Throwable error) {
            LOG.error(strings[61], error);
            reply = message.replyUnsuccessfully(error);
        }
        return reply;
    }

    /**
     * The three "next" handlers differ only in command id: 14 here, 38 for runner and 78 for
     * parked.
     */
    public CommMessage processKVSNext(CommMessage message) throws RecoverableException {
        return processNextCommand(message, 14);
    }

    public CommMessage processKVSRunnerNext(CommMessage message) throws RecoverableException {
        return processNextCommand(message, 38);
    }

    public CommMessage processKVSNextParked(CommMessage message) throws RecoverableException {
        return processNextCommand(message, 78);
    }

    /**
     * Puts the first message parameter under strings[91]. The reply is successful whenever
     * processCmd returns, whatever status the command ends with. Only a Throwable gives an
     * unsuccessful reply.
     */
    public CommMessage processNextCommand(CommMessage message, int commandId) throws RecoverableException {
        try {
            ProductionCmd.Header header = new ProductionCmd.Header(-1, commandId, message.getSenderId(), message.getDestinationId(), null, -1, null);
            ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
            cmd.setParameter(strings[91], message.getParameterAsString(0));
            ProductionProcessor.getInstance().processCmd(cmd, true);
            return message.replySuccessfully();
        } catch (Throwable e) {
            return message.replyUnsuccessfully(strings[90], e);
        }
    }
}
