/*
 * Extends the KVS XML output with routed-area tags. As item and grill tags start, each entity's
 * routed areas are gathered into routedAreasByCode under its product code, filtered by the type
 * that startProductionTag reads from the command. addRouteInfo later writes one routed-area
 * element per collected route for a product code, adding the queue type looked up in the StoreDB
 * name table. startProductionTag must run before any item or grill tag, because collectRoutes
 * calls type.equals. The map lives as long as the instance, so routes accumulate across every
 * entity it writes.
 */
package com.selsavia.newprod.np6interface;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Queue;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class extends NP60KvsXML to also generate a list of routed areas for each entity.
 */
public class NP61ViewRoutesXml extends NP60KvsXML
{
    public NP61ViewRoutesXml(IProductionArea.ProductionFilter filter, boolean isMobile,
                             int showStatus, String mobileId,
                             Locale locale)
    {
        super(filter, isMobile, showStatus, null, mobileId, locale, -1);
    }

    /**
     * Routes are collected before delegating, so the map already holds this item's routes when the
     * superclass writes the item.
     */
    public boolean startItemTag(Order.Item item)
    {
        collectRoutes(item);
        return super.startItemTag(item);
    }

    /**
     * The grill list is opened only for items with at least one component. Nothing is written
     * here.
     */
    public boolean startGrillListTag(Order.Item item)
    {
        return item.getComponents().size() > 0;
    }

    public void startGrillTag(Order.Component grill)
    {
        collectRoutes(grill);
        super.startGrillTag(grill);
    }

    /**
     * Writes nothing when no routes were collected for the code. Otherwise each route gets a tag
     * with the area's prodId, its queue type, and the area alias as the value.
     */
    protected void addRouteInfo(int productCode)
    {
        XMLString xml = getXml();
        List routedAreas = (List)routedAreasByCode.get(new Integer(productCode));
        if (routedAreas == null)
            return;
        Iterator routeIt = routedAreas.iterator();

        while (routeIt.hasNext())
        {
            Order.RouteInfo routeInfo = ((Order.RouteInfo)routeIt.next());
            xml.addTagDontClose(RA_ROUTED_AREA);
            xml.addAttribute(ACTION_PRODID, routeInfo.getProdId());
            xml.addNonZeroAttribute(ACTION_TYPE, findQueueType(routeInfo.getProdId()));

            xml.closeNonZeroValueTag(routeInfo.getProdAlias());

            // With NP60ViewXML._7_2 set, only the first collected route is written.
            if (NP60ViewXML._7_2) break;
        }
    }
    
    //
    // Filter types, tag and attribute names
    private static final String STYPE_ROUTED_SERVED = decrypt(toKeyChars(""));
    private static final String STYPE_ROUTED_NON_SERVED = decrypt(toKeyChars(""));
    private static final String STYPE_ROUTED_OTHERS_SERVED = decrypt(toKeyChars(""));
    private static final String ACTION_TYPE = decrypt(toKeyChars(""));
    private static final String ACTION_PRODID = decrypt(toKeyChars(""));
    private static final String RA_ROUTED_AREA = decrypt(toKeyChars(""));
    /**
     * The command parameter holding the filter type is read under the same key as the type
     * attribute name.
     */
    private static final String PC_FILTER_TYPE = ACTION_TYPE;

    /**
     * This is the type of routing information we'll dump
     */
    String type;

    /**
     * We keep a map with the routed areas by productCode
     * This ensures that all entities with that productCode will show the same routing information.
     *
     * Key:     Products product code
     *
     * Value:   List of RouteInfo representing areas that this product or group is routed to.
     */
    private Map routedAreasByCode = new HashMap();

    /**
     * Does nothing, and creates no map entry, for a null component or one without routed areas.
     * Otherwise it appends each route not already in the code's list (by equals) that passes the
     * filter: SERVED accepts every route, NON_SERVED accepts only route type 1, and OTHERS_SERVED
     * accepts only type 0. For example, routes of types 0, 1 and 1 under NON_SERVED add the two
     * type-1 routes.
     */
    private void collectRoutes(Order.Component component)
    {
        if (component == null)
            return;
        List areas = component.getRoutedAreas();
        if (areas.size() == 0)
            return;

        Integer tmp = new Integer(getProductCode(component));
        List codeAreas = (List)routedAreasByCode.get(tmp);
        if (codeAreas == null)
        {
            codeAreas = new ArrayList();
            routedAreasByCode.put(tmp, codeAreas);
        }
        Iterator it = areas.iterator();

        while(it.hasNext())
        {
            Order.RouteInfo routedArea = (Order.RouteInfo) it.next();
            
            // We're collecting routes for each unique entity (not for each instance)
            if ((! codeAreas.contains(routedArea)) &&
                    ((type.equals(STYPE_ROUTED_SERVED)) ||
                     (type.equals(STYPE_ROUTED_NON_SERVED) && (routedArea.getType() == 1)) ||
                     (type.equals(STYPE_ROUTED_OTHERS_SERVED) && (routedArea.getType() == 0))))
            {
                codeAreas.add(routedArea);
                // With NP60ViewXML._7_2 set, at most one route is added per call.
                if (NP60ViewXML._7_2) return;
            }
        }
    }

    /**
     * Linear search of the configured queues for an id equal to prodId. It returns that queue's
     * type, or null when prodId is null, the production or name table is absent, or nothing
     * matches.
     */
    private String findQueueType(String prodId)
    {
        if(prodId != null && StoreDB.getInstance().getProduction() != null 
                && StoreDB.getInstance().getProduction().getNameTable() != null)
        {            
            ArrayList queues = StoreDB.getInstance().getProduction().getNameTable().getQueue();
            for (Iterator it = queues.iterator(); it.hasNext();)
            {
                Queue q = (Queue)it.next();
                if(prodId.equals(q.getId()))
                {
                    return q.getType();
                }
            }
        }
        return null;
    }

    public void startProductionTag(ProductionCmd cmd)
    {
        // A missing parameter falls back to SERVED, which accepts every route.
        type = (String)cmd.getParameter(PC_FILTER_TYPE);
        if (type == null)
            type = STYPE_ROUTED_SERVED;
        
        super.startProductionTag(cmd);
    }
    
    /**
     * Only a one-character input gets an extra XOR with 'C'. The array is a fresh copy from
     * toCharArray.
     */
    private static char[] toKeyChars(String encoded) {
        char[] key = encoded.toCharArray();
        if(key.length == 1) {
            key[0] = (char)('C' ^ key[0]);
        }

        return key;
    }

    /**
     * XORs each character in place with a mask cycling by index % 5 (95, 97, 7, 81, then 67). For
     * example, index 6 uses 97. The result is interned.
     */
    private static String decrypt(char[] data) {
        int length = data.length;
        char[] chars = data;

        for(int index = 0; length > index; ++index) {
            char mask = 0;
            switch (index % 5) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 81;
                    break;
                default:
                    mask = 67;
            }

            chars[index] = (char)(chars[index] ^ mask);
        }

        return (new String(chars)).intern();
    }
}
