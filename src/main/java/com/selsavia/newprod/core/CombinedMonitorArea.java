package com.selsavia.newprod.core;

import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.exception.RecoverableException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CombinedMonitorArea is the production area of a combined monitor. It listens to the areas it
 * bumps on (serve and complete) and forwards the matching production commands to them, so that
 * an order handled here is also updated on those areas.
 */
public class CombinedMonitorArea extends ExpeditionArea {
    private String[] bumpServeOn;
    private String[] bumpCompleteOn;
    private String[] balance;
    private boolean initialized = false;
    private static final Log LOG = LogFactory.getLog(CombinedMonitorArea.class);
    private static String[] strings = {decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars(""))};

    /**
     * Store the configuration loaded by CombinedMonitorQueue into local fields.
     * @param queue configuration
     */
    public CombinedMonitorArea(CombinedMonitorQueue queue) {
        this.bumpServeOn = queue.getBumpServeOn();
        this.bumpCompleteOn = queue.getBumpCompleteOn();
        this.balance = queue.getBalance();
        initialized = onInitialize(queue.getService());
    }

    /**
     * Adjusts the service configuration, calls the super class's onInitialize and, if that succeeds,
     * registers the production listeners.
     * @param service associated with this production area that is initializing
     * @return true on successful initialization
     */
    public boolean onInitialize(Service service) {
        if (configureService(service)) {
            if(super.onInitialize(service)) {
                registerListeners();
                return true;
            }
        }
        return false;
    }

    /**
     * Instantiates the filter used by this area
     * @return ProductionFilter of the right implementation
     */
    protected IProductionArea.ProductionFilter createFilter() {
        return new CombinedAreaFilter();
    }

    /**
     * Registers this area as a production listener on every bump serve on and bump complete on area.
     */
    private void registerListeners() {
        // Register as a production listener
        if(bumpServeOn != null) {
            for(int i = 0 ; i < bumpServeOn.length ; i++) {
                ProductionProcessor.getInstance().addProductionListener(bumpServeOn[i], this);
            }
        }

        if(bumpCompleteOn != null) {
            for(int i = 0 ; i < bumpCompleteOn.length ; i++) {
                ProductionProcessor.getInstance().addProductionListener(bumpCompleteOn[i], this);
            }
        }
    }

    /**
     * Applies the parameter override this area needs to the service configuration.
     * @param service that contains parameters that defines the config below
     * @return always true
     */
    private boolean configureService(Service service) {
        boolean ok = true;
        setParameterValue(service, strings[10], strings[9], strings[8]);
        return ok;
    }

    /**
     * Sets the specified parameter in an existing section, adding the parameter if it is not there yet.
     * Nothing is done if the section does not exist.
     * @param service which contains the configuration
     * @param section that we want the parameter to be set in
     * @param name of the parameter
     * @param value of the parameter
     */
    private void setParameterValue(Service service, String section, String name, String value) {
        if(service.getConfiguration().getSection() != null) {
            if(service.getConfiguration().getSection().containsKey(section)) {
                Section sectionValue = (Section) service.getConfiguration().getSection().get(section);
                if(sectionValue.getParameter() != null) {
                    if(sectionValue.getParameter().containsKey(name)) {
                        ((Parameter) sectionValue.getParameter().get(name)).setValue(value);
                        return;
                    }
                } else {
                    sectionValue.setParameter(new Hashtable());
                }
                Parameter param = new Parameter();
                param.setName(name);
                param.setValue(value);
                sectionValue.getParameter().put(name, param);
            }
        }
    }

    /**
     * Processes commands destined to this area locally; any other command is checked for routing
     * to this area.
     * @param cmd which needs to be processed on the view
     * @throws RecoverableException if there is a recoverable exception
     */
    public void processCmd(ProductionCmd cmd) throws RecoverableException {
        if(this.getServiceId().equals(cmd.getHeader().getDestination())) {
            processLocalCmd(cmd);
        } else {
            try {
                handleRouted(cmd);
            } catch (ClassCastException cce) {
                LOG.warn(strings[2] + getServiceId() +
                        strings[3] + cmd.getHeader().getDestination(), cce);
            }
        }
    }

    /**
     * Processes a command destined to this area and, for commands 12/39 and 15/40, passes a new command
     * on to the bump areas the order belongs to.
     * @param cmd command that was intended to be processed by this class
     * @throws RecoverableException which may lead to process locking
     */
    public void processLocalCmd(ProductionCmd cmd) throws RecoverableException {
        switch(cmd.getHeader().getCommand()) {
            case 12:
            case 39:
                super.processCmd(cmd);
                routeCommand(cmd, 12, 39);
                break;
            case 15:
            case 40:
                super.processCmd(cmd);
                routeCommand(cmd, 15, 40);
                break;
            case 26:
                processGetPropertiesCmd(cmd);
                break;
            default :
                super.processCmd(cmd);
        }
    }

    /**
     * Sends a command for the order to every bump area it is routed to or originated from.
     * @param cmd that is the current request for routing
     * @param command sent to the bump serve on areas, and to the bump complete on areas when the runner is disabled
     * @param runnerCommand sent to the bump complete on areas when the runner is enabled
     * @throws RecoverableException if there is a problem processing the request
     */
    private void routeCommand(ProductionCmd cmd, int command, int runnerCommand) throws RecoverableException {
        if(bumpServeOn != null) {
            for(int i = 0 ; i < bumpServeOn.length ; i++) {
                String bumpDestination = bumpServeOn[i];
                if(isNotFromSelf(cmd)) {
                    if(cmd.getOrder().isRoutedTo(bumpDestination) || cmd.getHeader().getOriginator().equals(bumpDestination)) {
                        sendCommand(cmd, command, bumpDestination, cmd.getOrder().getSeqNo(),
                                        strings[1], cmd.getOrder().getOrderKey());
                    }
                }
            }
        }
        if(bumpCompleteOn != null) {
            boolean isActive = ProductionProcessor.getInstance().isRunnerEnabled();
            for(int i = 0 ; i < bumpCompleteOn.length ; i++) {
                String bumpDestination = bumpCompleteOn[i];
                if(isNotFromSelf(cmd)) {
                    if(cmd.getOrder().isRoutedTo(bumpDestination) || cmd.getHeader().getOriginator().equals(bumpDestination)) {
                        sendCommand(cmd, isActive ? runnerCommand : command, bumpDestination, cmd.getOrder().getSeqNo(),
                                    strings[1], cmd.getOrder().getOrderKey());
                    }
                }
            }
        }
    }

    /**
     * Checks whether the command was requested by another service.
     * @param cmd which needs to be looked at
     * @return true unless this service is the requester
     */
    private boolean isNotFromSelf(ProductionCmd cmd) {
        return !(cmd.getHeader().getRequester() != null &&
                 cmd.getHeader().getRequester().equals(getServiceId()));
    }

    /**
     * Sends a command for the order sequence to the destination without a parameter.
     * @param cmd that is being intercepted currently
     * @param command what needs to be sent to the destination
     * @param destination to which we need to pass this command on
     * @param orderSequence whom this command needs to be routed to
     * @throws RecoverableException on some serious problems
     */
    private void sendToService(ProductionCmd cmd, int command, String destination, int orderSequence) throws RecoverableException {
        sendCommand(cmd, command, destination, orderSequence, null, null);
    }

    private void sendCommand(ProductionCmd cmd, int command, String destination, int orderSequence,
                        String parameterName, String parameterValue) throws RecoverableException {
        // New command from this service to the destination, carrying only the order sequence
        Order order = new Order(-1, -1, -1, -1, orderSequence,
                                -1, -1, -1,
                                false, null, null, -1);
        ProductionCmd.Header header = new ProductionCmd.Header(-1, command, getServiceId(), destination,
                                    null, -1, null);
        ProductionCmd command1 = new ProductionCmd(header, order, null);
        if(parameterName != null && parameterValue != null) {
            command1.setParameter(parameterName, parameterValue);
        }
        try {
            ProductionProcessor.getInstance().processCmd(command1, false);
        } catch (Exception re) {
            LOG.warn(strings[6] + cmd.getHeader().getDestination() + strings[7] + ProductionCmd.Header.COMMANDS[cmd.getHeader().getCommand()] +
                     strings[5] + getServiceId(), re);
        }
    }

    /**
     * Handles commands not destined to this area: when the order is routed to this area, a command
     * for its sequence number is sent to this area.
     * @param cmd that was fetched from the RouteredQueue
     * @throws RecoverableException if there was a problem processing the command
     */
    private void handleRouted(ProductionCmd cmd) throws RecoverableException {
        switch (cmd.getHeader().getCommand()) {
            case 12 :
            case 39 :
                if(cmd.getOrder() != null && isNotFromSelf(cmd) && cmd.getOrder().isRoutedTo(getServiceId())) {
                    // Use the order seq nos for all routing
                    sendCommand(cmd, 12, getServiceId(),
                                 cmd.getOrder().getSeqNo(), strings[1], cmd.getOrder().getOrderKey());
                }
                break;
            case 15 :
            case 40 :
                if(cmd.getOrder() != null && isNotFromSelf(cmd) && cmd.getOrder().isRoutedTo(getServiceId())) {
                    // Use the order seq nos for all routing
                    sendToService(cmd, 15, getServiceId(), cmd.getOrder().getSeqNo());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds the kvs ids of this area to the properties of the super class.
     * @param cmd which is granted permit to look into
     */
    protected void processGetPropertiesCmd(ProductionCmd cmd) {
        boolean fill = cmd.getParametersSize() == 0;
        super.processGetPropertiesCmd(cmd);
        addPropertyIfCan(fill, cmd, strings[4], getKvsIds());
    }

    public String getSubLanes() {
        return joinLanes(balance);
    }

    /**
     * Builds the used services from the members of this area whose keys are among the balanced services,
     * excluding this area itself, and fills the sub lanes from them.
     * @param usedServices that contains the template
     * @return the ProductionArea that was added by this method
     */
    protected ProductionArea[] fillSubLane(UsedServices usedServices) {
        UsedServices original = getUsedServices();
        UsedServices actual = new UsedServices();
        UsedService alias = new UsedService();
        actual.getUsedService().put(strings[0], alias);
        UsedService animate = original.getUsedService(strings[0]);
        if(animate != null && animate.getMember() != null) {
            Iterator it = animate.getMember().iterator();
            while (it.hasNext()) {
                Member current = (Member) it.next();
                for (int i = 0; i < balance.length; i++) {
                    String key = strings[0] + current.getName();
                    if(!key.equals(getServiceId()) && key.equals(balance[i])) {
                        alias.getMember().add(current);
                    }
                }
            }
        }

        return super.fillSubLane(actual);
    }

    private String joinLanes(String[] lanes) {
        String buffer = "";
        for (int i = 0; i < lanes.length; i++) {
            buffer += lanes[i];
            if(i != lanes.length - 1) {
                buffer += "";
            }
        }
        return buffer;
    }

    /**
     * Chooses among the areas for which both the area and its leaf side are available.
     * @param pas from which the selection shall be made
     * @param leafSide the leaf side of each area
     * @return the index from the array that is available
     * @throws RecoverableException in case there is a problem
     */
    protected int chooseSide(IProductionArea[] pas, IProductionArea[] leafSide) throws RecoverableException {
        List kdsAvailable = new ArrayList();
        for (int i = 0; i < pas.length; i++) {
            if(pas[i] != null && leafSide[i] != null && pas[i].isAvailable()) {
                if (leafSide[i].isAvailable()) {
                    kdsAvailable.add(pas[i]);
                }
            }
        }
        return super.chooseSide((IProductionArea[]) kdsAvailable.toArray(new IProductionArea[kdsAvailable.size()]));
    }

    /**
     * @return true if its initialized, else false
     */
    public boolean isInitialized() {
        return initialized;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Decodes the obfuscated string constants
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Filter of the combined monitor area
     */
    protected class CombinedAreaFilter extends ExpeditionFilter {
        protected CombinedAreaFilter() {
            super();
        }

        public boolean isCombinedQueue() {
            return true;
        }
    }
}
