/*
 * Abstract base for router services. On initialization it reads queue sources, a kitchen-station
 * group and a route-orders option from the service configuration, registers itself with the
 * ProductionRouter singleton, and loads kitchen-group settings into a static router that every
 * instance shares. For each production command, defineRoute checks the monitor options and whether
 * the originator and order key match this router's sources and group path. It then asks the
 * subclass's routeOrder and walks the order's component tree through the subclass's routeItem. The
 * static routeItem helper holds the destination-choice logic subclasses can call, and runService
 * loads subclass configuration before calling ready().
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Group;
import com.selsavia.arch.config.wrappers.KSGroups;
import com.selsavia.arch.config.wrappers.KitchenGroups;
import com.selsavia.arch.config.wrappers.Production;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.types.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RouterNodeService extends AbstractService implements IRouterNode {

    /**
     * The logger's class is resolved on first use and cached in routerServiceClass, so later reads
     * reuse the same Class object.
     */
    protected static final Log LOG =
            LogFactory.getLog((RouterNodeService.routerServiceClass == null) ? (RouterNodeService.routerServiceClass = RouterNodeService.classForName(RouterNodeService.decodeString(RouterNodeService.decodeChars(""))))
                    : RouterNodeService.routerServiceClass);

    /**
     * Set only by onInitialize; runService and getService read it, so onInitialize must run before
     * runService.
     */
    private Service service;

    private String serviceId;
    private String ksGroup;

    /**
     * Starts empty, which disables the order-key check in defineRoute; filled from the
     * comma-separated path of the matching KS group.
     */
    private String[] groupPath = {};

    /**
     * Comma-separated originator names from configuration; while empty, defineRoute does not check
     * the originator.
     */
    private String[] queueSrc = {};

    /**
     * Configuration section under which onInitialize reads the queue-source, group and
     * route-orders parameters.
     */
    protected static final String KVS_ROUTES_SECTION = RouterNodeService.decodeString(RouterNodeService.decodeChars(""));

    protected static final String QUEUE_SRC = RouterNodeService.decodeString(RouterNodeService.decodeChars(""));

    protected static final String KS_GRP = RouterNodeService.decodeString(RouterNodeService.decodeChars(""));

    protected static final String ROUTE_ORDERS = RouterNodeService.decodeString(RouterNodeService.decodeChars(""));

    /**
     * Looked up by position: [0] config section for routing options, [1] route-orders default and
     * a group-routing value, [2] and [3] debug text, [4] fatal-log prefix, [5] a second
     * group-routing value.
     */
    private static String[] strings = {
            RouterNodeService.decodeString(RouterNodeService.decodeChars("")),
            RouterNodeService.decodeString(RouterNodeService.decodeChars("")),
            RouterNodeService.decodeString(RouterNodeService.decodeChars("")),
            RouterNodeService.decodeString(RouterNodeService.decodeChars("")),
            RouterNodeService.decodeString(RouterNodeService.decodeChars("")),
            RouterNodeService.decodeString(RouterNodeService.decodeChars("")) };

    /**
     * Status index from ProductionArea.getStatusIndex, 0 without configuration; defineRoute routes
     * only when ProductionArea.checkOption accepts it for the command.
     */
    private int routeOrdersStatus;

    /**
     * Starts false and changes only through setAvailable, which subclasses call.
     */
    private boolean available = false;

    /**
     * Chooses whether checkMonitorOption reads the order's production monitor and store routing
     * config, or its expo monitor and group routing.
     */
    private boolean productionRouter = true;

    /**
     * Static and shared by every router: each onInitialize re-reads its configuration and each
     * defineRoute replaces its current command, so the latest call wins for all instances.
     */
    private static KitchenGroupRouter kitchenGroupRouter = new KitchenGroupRouter();
    
    /**
     * Filled only when kitchen groups are enabled, and may stay null if the store's production
     * config has none.
     */
    private KitchenGroups kitchenGroups;
    static Class routerServiceClass;

    /**
     * A null area counts as not routed, so routeItem can pass arrays that contain null entries.
     */
    static boolean isOrderRoutedTo(Order order,
                                   IProductionArea production) {
        return ((production == null) ? false : order.isRoutedTo(production.getServiceId()));
    }

    static boolean isOrderPreRoutedTo(Order order,
                                      IProductionArea production) {
        return ((production == null) ? false : order.isPreRoutedTo(production.getServiceId()));
    }

    protected static boolean isRoutedTo(Order.Component component, String service) {
        return component.isRoutedTo(service);
    }

    /**
     * Splits the path on ':' into alternative chains and each chain on '|' into stages, resolving
     * each stage name through ProductionProcessor.getArea; "A|B:C" yields [[A,B],[C]]. A null path
     * returns null, and whatever getArea returns for a name is stored as is.
     */
    protected static IProductionArea[][] parseRoutingPath(String path) {

        if (path == null)
            return null;
        String[] chains = StringHelper.splitOnChar(path, ':');
        IProductionArea[][] areaChains = new IProductionArea[chains.length][];
        for (int k = 0; k < chains.length; ++k) {

            String[] stages = StringHelper.splitOnChar(chains[k], '|');
            areaChains[k] = new IProductionArea[stages.length];
            for (int i = 0; i < stages.length; ++i) {
                areaChains[k][i] = ProductionProcessor.getInstance().getArea(stages[i]);
            }
        }
        return areaChains;
    }


    /**
     * Picks one destination from destSet for the item. caminhoItem holds the item's ancestors
     * indexed by level, usedAlternative marks a non-primary chain, and isLastRoute enables a final
     * fallback. Returns true only when the item was routed.
     */
    protected static boolean routeItem(Order.Component item,
                                       Order order,
                                       Order.Component[] caminhoItem,
                                       IProductionArea[] destSet,
                                       boolean usedAlternative,
                                       boolean isLastRoute) throws RecoverableException {

        boolean routed = false;
        int routingType = 0;
        boolean isRouteOrder = false;
        String routeDest = null;
        String destAlias = null;

        // Joins the service ids of every non-null area in array order; the result is recorded as
        // the route path on item, ancestors and order.
        String routePath = "";
        for (int i = 0; i < destSet.length; i++) {
            if (destSet[i] != null) {
                routePath += (routePath.length() > 0 ? "" : "") + destSet[i].getServiceId();
            }
        }

        // First pass: an area the order is already routed to wins. Otherwise an available area it
        // was pre-routed to wins, and the order is routed there at once. The loop stops at the
        // first hit.
        for (int i = 0; i < destSet.length && isRouteOrder == false; ++i) {
            if (RouterNodeService.isOrderRoutedTo(order, destSet[i])) {
                routeDest = destSet[i].getServiceId();
                routingType = destSet[i].getRoutingType();
                isRouteOrder = true;
                if (destSet[i].mustForwardAlias()) {
                    destAlias = destSet[i].getQueueShortName();
                }
                routed = true;
            } else if (RouterNodeService.isOrderPreRoutedTo(order, destSet[i])) {
                if (destSet[i].isAvailable()) {
                    routeDest = destSet[i].getServiceId();
                    routingType = destSet[i].getRoutingType();
                    isRouteOrder = true;
                    order.routeOrder(routeDest, destSet[i].getQueueShortName(), routingType, routePath);
                    if (destSet[i].mustForwardAlias()) {
                        destAlias = destSet[i].getQueueShortName();
                    }
                    routed = true;
                }
            }
        }
        // No existing route found, so the kitchen-group router may replace the candidate set
        // before a fresh choice.
        if (routed == false) {

            if (kitchenGroupRouter.isEnableKitchenGroups()) {
                destSet = kitchenGroupRouter.rerouteProductionArea(destSet);
            }

            // Single candidate: it must accept the order, be available and be allowed by the
            // kitchen-group router; an unavailable candidate has its id added to the order's
            // blacklist.
            if (destSet.length == 1) {
                if (destSet[0] != null && order.canBeRoutedTo(destSet[0])) {
                    if (destSet[0].isAvailable()) {
                        routeDest = destSet[0].getServiceId();
                        if (kitchenGroupRouter.isRouteAvailable(routeDest)) {
                            routingType = destSet[0].getRoutingType();
                            if (destSet[0].mustForwardAlias()) {
                                destAlias = destSet[0].getQueueShortName();
                            }
                            routed = true;
                        }
                    } else {
                        order.addToBlackList(destSet[0].getServiceId());
                    }
                }
            } else {
                // Several candidates: the first acceptable, available area's chooseSide returns an
                // index into destSet, and the area at that index, not area i, is checked and used.
                // If the kitchen-group router refuses it, the loop tries the next area.
                for (int i = 0; i < destSet.length && routed == false; ++i) {
                    if (destSet[i] != null && order.canBeRoutedTo(destSet[i])) {
                        if (destSet[i].isAvailable()) {
                            // the area picks which side of the kitchen gets the item
                            int probSideKitchen = destSet[i].chooseSide(destSet);
                            routeDest = destSet[probSideKitchen].getServiceId();
                            if (kitchenGroupRouter.isRouteAvailable(routeDest)) {
                                routingType = destSet[probSideKitchen].getRoutingType();
                                if (destSet[probSideKitchen].mustForwardAlias()) {
                                    destAlias = destSet[probSideKitchen].getQueueShortName();
                                }
                                routed = true;
                            }
                        } else {
                            order.addToBlackList(destSet[i].getServiceId());
                        }
                    }
                }

                // On the last route only, falls back to the first area when the kitchen-group
                // router allows it, without checking availability or canBeRoutedTo.
                if (isLastRoute && !routed && destSet[0] != null && kitchenGroupRouter.isRouteAvailable(destSet[0].getServiceId())) {
                    routeDest = destSet[0].getServiceId();
                    routingType = destSet[0].getRoutingType();
                    if (destSet[0].mustForwardAlias()) {
                        destAlias = destSet[0].getQueueShortName();
                    }
                    routed = true;
                }
            }
        }

        // Exclusion flags veto the choice: routingType 1 is refused for expo-excluded items and 0
        // for production-excluded ones, and the method then returns false.
        if (routed && ((item.isExcludeFromExpoRouting() && routingType == 1)
                || (item.isExcludeFromProductionRouting() && routingType == 0))) {
            LOG.debug(RouterNodeService.strings[2] + item.getCode() + RouterNodeService.strings[3] + routeDest);
            routed = false;
        }
        // On success the item is routed, and each ancestor in caminhoItem[0..level-1] not yet
        // routed to the destination gets the same route; with level 2, entries 0 and 1 are
        // checked.
        if (routed) {
            item.routeItem(routeDest, destAlias, routingType, routePath);
            if (usedAlternative) {
                order.setUsedAlternativeRoute(usedAlternative);
            }
            // When the order used an alternative earlier but this call did not, the destination is
            // reported to the order with a false flag.
            if ((order.usedAlternativeRoute() && usedAlternative == false))
                order.setIsUsingAlternativeRoute(routeDest, usedAlternative);
            for (int i = 0; i < item.getLevel(); i++) {
                if (!RouterNodeService.isRoutedTo(caminhoItem[i], routeDest))
                    caminhoItem[i].routeItem(routeDest, destAlias, routingType, routePath);
            }
            // The first pass has already routed the order, so it is routed here only when the
            // destination came from the later tiers.
            if (!isRouteOrder) {
                order.routeOrder(routeDest, destAlias, routingType, routePath);
            }
            return true;
        }
        return routed;
    }

    /**
     * Returns true only if every step completes; any exception is logged as fatal and false is
     * returned, and fields set before the failure keep their values.
     */
    public boolean onInitialize(Service pservice) {

        boolean initializeStatus = false;
        try {
            service = pservice;
            serviceId = service.getKey();
            Configuration config = this.service.getConfiguration();

            String[] querues = StringHelper.splitOnChar(config.getParameter(RouterNodeService.KVS_ROUTES_SECTION, RouterNodeService.QUEUE_SRC, null), ',');

            // Keeps the empty default when the split yields null.
            if (querues != null) {
                this.queueSrc = querues;
            }

            // The group name is upper-cased and matched against upper-cased KS group ids, and the
            // first match sets groupPath. With no match, ksGroup is still set and groupPath stays
            // empty.
            String G = config.getParameter(RouterNodeService.KVS_ROUTES_SECTION, RouterNodeService.KS_GRP, null);
            if (G != null) {
                G = G.toUpperCase();
                ksGroup = G;
                Production prod = StoreDB.getInstance().getProduction();
                if (prod != null) {
                    KSGroups ksGroups = prod.getKSGroups();
                    if (ksGroups != null && ksGroups.getGroup() != null) {
                        ArrayList groups = ksGroups.getGroup();
                        for (int i = 0; i < groups.size(); i++) {
                            Group gr = (Group) groups.get(i);
                            if (G.equals(gr.getId().toUpperCase())) {
                                groupPath = StringHelper.splitOnChar(gr.getPath(), ',');
                                break;
                            }
                        }
                    }
                }
            }

            loadRouteOrdersOption(config);
            registerRouter();

            kitchenGroupRouter.readConfigurations(service);

            // Kitchen groups come from the store's production configuration and are indexed by the
            // shared router; they may be null.
            if (kitchenGroupRouter.isEnableKitchenGroups()) {
                kitchenGroups = getKitchenGroups();
                kitchenGroupRouter.processKitchenGroupstoHashMap(kitchenGroups);
            }

            initializeStatus = true;

        } catch (Exception e) {
            LOG.fatal(RouterNodeService.strings[4] + getServiceName(), e);
        }
        return initializeStatus;
    }

    protected void registerRouter() {
        ProductionRouter.getInstance().registerRouter(this);
    }

    /**
     * A missing route-orders parameter falls back to strings[1] before it is turned into a status
     * index.
     */
    private void loadRouteOrdersOption(Configuration config) {
        if (config == null)
            this.routeOrdersStatus = 0;
        else {
            this.routeOrdersStatus = ProductionArea.getStatusIndex(config.getParameter(RouterNodeService.KVS_ROUTES_SECTION, RouterNodeService.ROUTE_ORDERS, RouterNodeService.strings[1]));
        }
    }

    /**
     * Final, so every router runs on the caller's thread.
     */
    public final boolean runOnNewThread() {
        return false;
    }

    private KitchenGroups getKitchenGroups() {
        KitchenGroups kitchenGroups = null;
        if (StoreDB.getInstance().getProduction() != null
                && StoreDB.getInstance().getProduction().getKitchenGroups() != null)
            kitchenGroups = StoreDB.getInstance().getProduction().getKitchenGroups();
        return kitchenGroups;
    }

    /**
     * Relies on the service stored by onInitialize; a subclass's loadRoutingConfiguration runs
     * before ready().
     */
    public final void runService() throws Exception {

        loadRoutingConfiguration(service.getConfiguration());
        ready();
    }

    public boolean isAvailable() {
        return this.available;
    }

    protected final void setAvailable(boolean available) {
        this.available = available;
    }


    /**
     * Stores the command in the shared kitchen-group router before any check, so routeItem's
     * kitchen-group decisions see this command.
     */
    public final void defineRoute(ProductionCmd cmd, String originator) {
        kitchenGroupRouter.setProductionCmd(cmd);

        if (!checkMonitorOption(cmd))
            return;

        boolean postToThisService = false;
        Order order = cmd.getOrder();
        // Decides whether the order belongs to this router. With no sources and no group path
        // everything is accepted; otherwise the originator must be in queueSrc and/or the service
        // key of the order key must be in groupPath. A null key becomes "". Example: queueSrc {Q1}
        // and an empty groupPath accept only originator Q1.
        if (queueSrc.length == 0 && groupPath.length == 0) {
            postToThisService = true;
        } else {
            String orderKey = cmd.getOrder().getOrderKey();
            orderKey = (orderKey == null) ? "" : ServiceKey.getServiceKey(orderKey);
            if (queueSrc.length == 0) {
                postToThisService = containsName(groupPath, orderKey);
            } else if (groupPath.length == 0) {
                postToThisService = containsName(queueSrc, originator);
            } else {
                postToThisService = containsName(queueSrc, originator) && containsName(groupPath, orderKey);
            }
        }
        // Requires a non-null order.
        String routingGroup = order.getGroupRouting();

        // Marks a KS-group change when the group routing equals strings[1] or strings[5], the
        // order is already routed under another KS group, and the command header's originator is
        // in this router's group path.
        if (order != null && routingGroup != null && (routingGroup.equals(RouterNodeService.strings[1]) || routingGroup.equals(RouterNodeService.strings[5])) && order.isRouted() && ksGroup != null && order.getKsGroup() != null && !ksGroup.equals(order.getKsGroup())) {
            if (containsName(groupPath, cmd.getHeader().getOriginator()))
                order.setChangedKsGroup(true);
        }

        if (postToThisService && ProductionArea.checkOption(this.routeOrdersStatus, cmd)) {
            if (routeOrder(cmd, originator)) {
                // Ten slots allow component levels 0 to 9; a deeper level throws
                // ArrayIndexOutOfBoundsException in routeComponents.
                Order.Component[] pathStack = new Order.Component[10];
                routeComponents(order, order.getItems(), pathStack);
            }

            // The KS group is stamped on the order whenever a group path exists, even if
            // routeOrder returned false.
            if (groupPath.length > 0) {
                order.setKsGroup(ksGroup);
            }
        }
        return;
    }

    /**
     * Checks in order of priority: the order's own monitor option (production or expo), then the
     * store routing config for the mounted routing group (production) or the order's group routing
     * (expo). With none of these it returns true.
     */
    private boolean checkMonitorOption(ProductionCmd cmd) {
        Order order = cmd.getOrder();
        int monitorOption = -1;
        if (isProductionRouter()) {
            String productionMonitor = order.getProductionMonitor();
            if (productionMonitor != null && productionMonitor.length() > 0)
                monitorOption = ProductionArea.getStatusIndex(productionMonitor);
        } else {
            String expoMonitor = order.getExpoMonitor();
            if (expoMonitor != null && expoMonitor.length() > 0)
                monitorOption = ProductionArea.getStatusIndex(expoMonitor);
        }
        if (monitorOption != -1)
            return ProductionArea.checkOption(monitorOption, cmd);

        if (isProductionRouter()) {
            String routingGroup = order.mountRoutingGroup();
            String routingOption = StoreDB.getInstance().getConfig().getParameter(RouterNodeService.strings[0], routingGroup);
            if (routingOption != null)
                return ProductionArea.checkOption(ProductionArea.getStatusIndex(routingOption), cmd);
        } else {
            String routingGroup = order.getGroupRouting();
            if (routingGroup != null)
                return ProductionArea.checkOption(ProductionArea.getStatusIndex(routingGroup), cmd);
        }
        return true;
    }

    /**
     * Exact, case-sensitive match; a null originator matches nothing.
     */
    private boolean containsName(String[] paths, String originator) {

        for (int i = 0; i < paths.length; i++) {
            if (paths[i].equals(originator))
                return true;
        }
        return false;
    }

    /**
     * Depth-first walk: each component is stored at its level in pathStack so routeItem sees its
     * ancestors, and children are visited only when their parent was routed.
     */
    private void routeComponents(Order order, List components, Order.Component[] pathStack) {
        Iterator iter = components.iterator();
        while (iter.hasNext()) {
            Order.Component component = (Order.Component) iter.next();

            pathStack[component.getLevel()] = component;
            if (!routeItem(component, order, pathStack))
                continue;

            routeComponents(order, component.getComponents(), pathStack);
        }
    }

    protected abstract boolean routeItem(Order.Component item,
                                         Order order,
                                         Order.Component[] itemPath);

    protected abstract void loadRoutingConfiguration(Configuration config);

    protected abstract boolean routeOrder(ProductionCmd procCmd,
                                          String originator);

    public String getServiceId() {
        return this.serviceId;
    }

    protected final Service getService() {
        return this.service;
    }

    protected final String[] getQueueSrc() {
        return queueSrc;
    }

    protected final String getKsGroup() {
        return ksGroup;
    }

    public boolean isProductionRouter() {
        return productionRouter;
    }

    public void setProductionRouter(boolean productionRouter) {
        this.productionRouter = productionRouter;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError for use in static
     * initializers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Returns the characters of s; a one-character string first has its character XORed with a
     * fixed key before decodeString transforms it again.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char)(cs[0] ^ 0x69);
        }
        return cs;
    }

    // reverses the XOR masking applied to the string constants
    private static String decodeString(char[] cs) {
        // The key cycles every five positions, the passed array is overwritten in place, and the
        // result is interned so equal strings share one instance.
        for (int i = 0, len = cs.length; i < len; ++i) {
            switch (i % 5) {
                case 0:
                    cs[i] = (char)(cs[i] ^ 0x66);
                break;
                case 1:
                    cs[i] = (char)(cs[i] ^ 0x23);
                break;
                case 2:
                    cs[i] = (char)(cs[i] ^ 0x54);
                break;
                case 3:
                    cs[i] = (char)(cs[i] ^ 0x23);
                break;
                default:
                    cs[i] = (char)(cs[i] ^ 0x69);
                break;
            }
        }
        return (new String(cs)).intern();
    }
}
