package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.util.types.StringHelper;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CombinedMonitorQueue is a queue service which loads the configuration of a combined monitor and
 * binds its router and its production area.
 */
public class CombinedMonitorQueue implements IQueueNode {
    private Service service;
    private CombinedMonitorArea area;
    private CombinedMonitorRouter router;
    private String balanceAlias;
    private String[] balance;
    private String[] balancedKitchen;
    private String[] bumpServeOn;
    private String[] bumpCompleteOn;

    private static final String SECTION_PRODUCTION_QUEUES = decrypt(toChars(""));
    private static final String PARAM_ALIAS = decrypt(toChars(""));
    private static final String PARAM_BALANCE = decrypt(toChars(""));
    private static final String SECTION_QUEUE_SERVICE = decrypt(toChars(""));
    private static final String PARAM_BUMP_SERVE_ON = decrypt(toChars(""));
    private static final String PARAM_ASSOCIATED_KITCHEN = decrypt(toChars(""));
    private static final String PARAM_BUMP_COMPLETE_ON = decrypt(toChars(""));
    private static String[] strings = {decrypt(toChars("")),
                                            decrypt(toChars("")),
                                            decrypt(toChars("")),
                                            decrypt(toChars(""))};
    private static final Log LOG = LogFactory.getLog(CombinedMonitorQueue.class);

    public void endNode() {
    }

    /**
     * Configures this queue service as a service and binds to the router and the view layer
     * @param queue which is the wrapper that has to be broken and loaded
     * @return true on success, false on failure
     */
    public boolean startNode(QueueService queue) {
        this.service = queue.getService();
        if(!loadConfiguration()) {
            return false;
        }
        router = new CombinedMonitorRouter(this);
        area = new CombinedMonitorArea(this);
        return area.isInitialized() && router.onInitialize(service);
    }

    /**
     * Loads the configuration from the queue service parameter configuration
     * @return true on success
     */
    private boolean loadConfiguration() {
        // Load the bump serve on areas from the parameter
        bumpServeOn = StringHelper.splitOnChar(translateAliasFromUsedService(service.getUsedServices(),
                           service.getConfiguration().getParameter(SECTION_PRODUCTION_QUEUES, PARAM_BUMP_SERVE_ON, "")), ',');

        // Load the bump complete on areas from the parameter
        bumpCompleteOn = StringHelper.splitOnChar(translateAliasFromUsedService(service.getUsedServices(),
                            service.getConfiguration().getParameter(SECTION_PRODUCTION_QUEUES, PARAM_BUMP_COMPLETE_ON, null)), ',');

        // Alias of this queue service
        String ownerAlias = service.getConfiguration().getParameter(SECTION_QUEUE_SERVICE, PARAM_ALIAS, "");

        // Kitchen associated with this queue, not used further
        String kitchenServiceKey = translateAliasFromUsedService(service.getUsedServices(),
                                                service.getConfiguration().getParameter(SECTION_PRODUCTION_QUEUES, PARAM_ASSOCIATED_KITCHEN, ""));
        if(kitchenServiceKey == null) {
            kitchenServiceKey = "";
        }

        // Load the services that this combined monitor balances from the parameters
        balanceAlias = service.getConfiguration().getParameter(SECTION_PRODUCTION_QUEUES, PARAM_BALANCE, null);
        String[] aliases;
        if(balanceAlias == null) {
            balanceAlias = "";
            aliases = new String[0];
        } else {
            aliases = StringHelper.splitOnChar(balanceAlias, ',');
        }

        balance = new String[aliases.length];
        // Translate each balance alias to a service key
        for (int i = 0; i < aliases.length; i++) {
            // The alias of this queue itself maps to its own key
            if (aliases[i].equals(ownerAlias)) {
                balance[i] = service.getKey();
            } else {
                balance[i] = translateAliasFromUsedService(service.getUsedServices(), aliases[i]);
                if(balance[i] == null || balance[i].trim().length() == 0) {
                    LOG.warn(strings[2] + service.getKey());
                    return false;
                }
            }
        }
        // Look up the associated kitchen of each balanced service
        int balancedCount = 0;
        balancedKitchen = new String[balance.length];
        for (int i = 0; i < balance.length; i++) {
            for (Iterator iterator = StoreDB.getInstance().getServices().getService().values().iterator(); iterator.hasNext();) {
                Service current = (Service) iterator.next();
                String key = current.getKey();
                if(key.equals(balance[i])) {
                    String kitchenAliasOfTheChild = current.getConfiguration().getParameter(SECTION_PRODUCTION_QUEUES, PARAM_ASSOCIATED_KITCHEN, null);
                    if(kitchenAliasOfTheChild == null || (kitchenAliasOfTheChild.trim().length() == 0)) {
                        LOG.warn(strings[1] + service.getKey() + strings[0] + key);
                    }
                    balancedKitchen[i] = translateAliasFromUsedService(current.getUsedServices(), kitchenAliasOfTheChild);
                    balancedCount++;
                }
            }
        }

        // Fail unless every balanced service was found
        if(balance.length != balancedCount) {
            return false;
        }
        return true;
    }

    /**
     * Controls the operation of the combined queue
     */
    public void runNode() {
        routeQueue();
    }

    /**
     * Loads the routing configuration of the router.
     */
    private void routeQueue() {
        router.loadRoutingConfiguration(null);
    }

    /**
     * Handy wrapper to translate an alias of the used services into the service key
     * @param usedServices which contains the template
     * @param alias which has to be identified
     * @return service key or null if the alias was not found
     */
    protected static String translateAliasFromUsedService(UsedServices usedServices, String alias) {
        if (usedServices != null && alias != null) {
            UsedService supported = usedServices.getUsedService(strings[3]);
            if (supported != null && supported.getMember() != null) {
                Iterator oit = supported.getMember().iterator();
                while (oit.hasNext()) {
                    Member current = (Member) oit.next();
                    if (current.getAlias().equals(alias)) {
                        return strings[3] + current.getName();
                    }
                }
            }
        }
        return null;
    }

    protected Service getService() {
        return service;
    }

    protected CombinedMonitorRouter getRouter() {
        return router;
    }

    protected String getBalanceAlias() {
        return balanceAlias;
    }

    protected String[] getBalance() {
        return balance;
    }

    protected String[] getBalancedKitchen() {
        return balancedKitchen;
    }

    protected String[] getBumpServeOn() {
        return bumpServeOn;
    }

    protected String[] getBumpCompleteOn() {
        return bumpCompleteOn;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    // Decodes the obfuscated string constants
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
