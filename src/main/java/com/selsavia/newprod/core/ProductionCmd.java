/*
 * A serializable production command that carries a header, an order, named parameters, custom
 * data, snapshots and suborders, and can write all of them out as XML. toXML drives a
 * ProductionCmdXML writer through the header, the parameters, the order and the custom data. For
 * the order it covers custom info, product database, times, items with nested grill components,
 * tenders and routes. Each start call on the writer decides whether the children and the matching
 * end call are written. mergeWith folds an incoming command for the same order into this one, in a
 * fixed order of steps. Transient fields hold routing, repository and timing state that is not
 * serialized, and the static initializer builds the string constants and labels when the class
 * loads.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.statistic.GlobalSegment;
import com.selsavia.newprod.statistic.Segment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds raw Map and List fields, and the code casts their elements back to KeyValue, Snapshot,
 * TimeEvent and the Order nested types. Any code that adds elements must keep to those types, or a
 * ClassCastException is thrown later when the elements are read.
 */
public class ProductionCmd implements Serializable
{
    /**
     * Fixed so that serialized commands stay readable as long as the serializable fields keep a
     * compatible shape.
     */
    private static final long							serialVersionUID	= 1145468923906L;

	/**
	 * Assigned as the last step of the static initializer, using a Class that classForName loads
	 * by name.
	 */
	public final static transient Log	LOG;

	/**
	 * These parameter-name constants are assigned in the static block, not by constant
	 * expressions. Other classes therefore read them at run time and do not inline them at compile
	 * time.
	 */
	public static final String PARAM_PICTURE_KEY;
    public static final String PARAM_PICTURE_STATUS;
    public static final String	PARAM_CAMERA_ID;
    public static final String PARAM_BOOTH_NUMBER;
    public static final String PARAM_ORDER_STATE;

    public final static String PARAM_STATUS;
    public final static String PARAM_ELAPSE_TIME;
    public final static String PARAM_INITIATOR;
    public final static String PARAM_INVOICE_KEY;
    public final static String PARAM_INVOICE_STATUS;
    public final static String PARAM_INVOICE_HALTED;
    public final static String PARAM_ACCOUNT_MODE;
    public final static String PARAM_RECALL_MODE;
    public final static String PARAM_SIDE_STATUS;
    public final static String PARAM_CURRENT_MOBILE_ORDER_STATUS;
    public final static String PARAM_NEW_MOBILE_ORDER_STATUS;
    /**
     * Unlike the PARAM_ names, these two are compile-time constants, so javac copies their values
     * into any class that uses them.
     */
    public final static String RECALL_NORMAL = "";
    public final static String RECALL_RECOVERY = "";
    public final static String PARAM_CARID;
    public final static String PARAM_SEQNO;
    public final static String PARAM_IS_HELD;
    public final static String PARAM_TYPEANDORSHORTNAME;
    public final static String PARAM_SOS_ORDER_TYPE;

    // command header
    private	Header								header;

    // bag order
    private Order								order;

    // name-based parameters
    private Map									parameters			= new TreeMap();

    /**
     * Snapshots added through addSnapshot. getCurrentSnapshot, updateSnapshot, hasInitSnapshot,
     * snapshotXML and getSnapshotKeys all walk this list in insertion order.
     */
    private List								snapshots			= new ArrayList();

    /**
     * Suborder snapshots, found by their suborder id. getSuborder and getSubOrders recreate the
     * list if it is null before they use it.
     */
    private List								suborders			= new ArrayList();

    // name-based custom data
    protected Map									customData			= new TreeMap();

    // auxiliary for passing lots of orders
    private transient Order[]							orders;

    // the segment which this cmd belongs to
    private transient GlobalSegment						globalSegment;

    // cmd additional data
    private transient byte[]							payload;

    /**
     * Set either by releaseToGlobalBlockList, after the order has released into it, or directly by
     * setGlobalRepository.
     */
    private transient Map						globalRepository;

    /**
     * Stored and returned by reference, without a copy.
     */
    private transient List							affectedCmds;

    private transient Map autoGrillRepository;

    /**
     * Non-null while suborder impersonation is active. In that case updateProductionState ignores
     * the header's suborder id and acts on the order.
     */
    private transient SubOrderImpersonation orderImpersonationState;

    // PPTA attributes
    transient long								ppta_StartTime;

    /**
     * The ppta fields are transient, so a deserialized command starts with zeros. copyAllData
     * copies three of them, and only when the source value is positive.
     */
    transient int								ppta_QueueSize;

    transient long								ppta_npSharpTime;

    transient long								ppta_persistenceTime;

    transient long								ppta_routingTime;

    /**
     * Deserialization does not run field initializers for a Serializable class, so after a round
     * trip this field, and shouldSendToKvs below, read false instead of true.
     */
    transient boolean							ppta_synchronous	= true;

    /**
     * Changed by setShouldSendToKvs, which also updates a parameter, and copied directly from the
     * source by mergeInfo.
     */
    transient boolean                           shouldSendToKvs = true;

	/**
	 * Caches the Class used to name LOG. It is filled lazily in the static block when still null.
	 */
	static Class classProductionCmd;

	/**
	 * Eight attribute, tag and parameter names built in the static block. Index 0 is both the
	 * snapshot-key parameter and an attribute, 1 to 3 are snapshot attributes, 4 is the
	 * snapshotXML wrapper tag, and 5 to 7 are used by setShouldSendToKvs.
	 */
	private static String[]	labels;

    /**
     * Every string here goes through this class's own toChars and unmask pair. The names are
     * filled into a local array first, so labels is published only once complete, and LOG is set
     * last.
     */
    static
    {
        String[] names = new String[8];
        PARAM_PICTURE_KEY  		= unmask(toChars(""));
        PARAM_PICTURE_STATUS    = unmask(toChars(""));
    	PARAM_CAMERA_ID    		= unmask(toChars(""));
    	PARAM_BOOTH_NUMBER      = unmask(toChars(""));
    	PARAM_STATUS            = unmask(toChars(""));
    	PARAM_ELAPSE_TIME       = unmask(toChars(""));
    	PARAM_INITIATOR         = unmask(toChars(""));
    	PARAM_INVOICE_KEY       = unmask(toChars(""));
    	PARAM_INVOICE_STATUS    = unmask(toChars(""));
    	PARAM_INVOICE_HALTED    = unmask(toChars(""));
    	PARAM_RECALL_MODE       = unmask(toChars(""));
    	PARAM_ACCOUNT_MODE      = unmask(toChars(""));
    	PARAM_SIDE_STATUS       = unmask(toChars(""));
    	PARAM_CURRENT_MOBILE_ORDER_STATUS = unmask(toChars(""));
    	PARAM_NEW_MOBILE_ORDER_STATUS = unmask(toChars(""));
    	PARAM_ORDER_STATE		 			 = unmask(toChars(""));
    	PARAM_CARID = unmask(toChars(""));
    	PARAM_SEQNO = unmask(toChars(""));
    	PARAM_IS_HELD = unmask(toChars(""));
    	PARAM_TYPEANDORSHORTNAME = unmask(toChars(""));
    	PARAM_SOS_ORDER_TYPE = unmask(toChars(""));
		names[0] = unmask(toChars(""));
		names[1] = unmask(toChars(""));
		names[2] = unmask(toChars(""));
		names[3] = unmask(toChars(""));
		names[4] = unmask(toChars(""));
		names[5] = unmask(toChars(""));
		names[6] = unmask(toChars(""));
		names[7] = unmask(toChars(""));
		labels = names;
    	// If the named class cannot be found, classForName throws NoClassDefFoundError, which
    	// makes this class fail to initialize.
    	LOG = LogFactory.getLog(classProductionCmd == null
    			? (classProductionCmd = classForName(unmask(toChars(""))))
    			: classProductionCmd);
    }

    /**
     * Uses a writer with default settings and no snapshot, so the full order is rendered.
     */
    public String toXML()
    {
	    
	    return toXML( new ProductionCmdXML() );
    }
    
   
    /**
     * Renders without a snapshot, so no suborder impersonation takes place.
     */
    public String toXML(ProductionCmdXML xml)
    {
    	
	    return toXML(xml, null);
    }
    
    /**
     * The parts are written in a fixed order: header, parameters, order, then custom data.
     * endProductionTag runs in a finally block, but xml.end is reached only when no step throws.
     */
    public String toXML(ProductionCmdXML xml, Snapshot snapshot)
    {
    	
	    // startXML must run before any tag is started, because it hands the writer its output
	    // buffer.
	    startXML(xml);
	    xml.startProductionTag(this);
	    try
		{
    	createHeaderTag(xml);
    	createParametersTag(xml);
    	// Temporarily makes the order stand in for the given snapshot, and may return null when
    	// there is nothing to impersonate. Only createOrderTag runs under it.
    	SubOrderImpersonation soi = SubOrderImpersonation.impersonateSuborder(order, snapshot, null);
    	try
    	{
    		createOrderTag(xml);
    	}
    	finally
    	{
    		// The restore sits in a finally block, so the order is put back even if writing the
    		// order tag throws.
    		if (null != soi)
    		{
    			soi.restoreSuborderImpersonation();
    		}
    	}
    	createCustomDataTag(xml);
	 	}
	    finally
	    {
	    	xml.endProductionTag(this);
	    }
	    return xml.end();
    }
    
	/**
	 * Creates the output buffer and passes it to the writer. The prolog form also takes the
	 * writer's encoding, and both forms pass 256 as the last argument.
	 */
	private void startXML(ProductionCmdXML xml)
	{
		XMLString xmlS;
	    if (xml.mustIncludeProlog())
	    {
	    	xmlS = new XMLString(xml.getEnconding(), true, 256);
	    	xml.start(xmlS);
	    }
	    else
	    {
	    	xmlS = new XMLString(256);
	    	xml.start(xmlS);
	    }
	}
	
	/**
	 * When startHeaderTag returns false, endHeaderTag is not called. The same
	 * start-then-end-if-true pattern is used by the other create methods.
	 */
	private void createHeaderTag(ProductionCmdXML xml)
	{
    	if(xml.startHeaderTag(header))
    	{
    		xml.endHeaderTag(header);
    	}
	}
	
	/**
	 * Writes the parameters in key order. Each KeyValue gets a start and an end parameter call,
	 * with nothing between them.
	 */
	private void createParametersTag(ProductionCmdXML xml)
	{
		if (xml.startParametersTag(this))
	    {
	    	for (Iterator it = parameters.values().iterator(); it.hasNext();)
	    	{
	    		KeyValue kv = (KeyValue) it.next();
	    		xml.startParameterTag(kv);
	    		xml.endParameterTag(kv);
	    	}
	    	xml.endParametersTag(this);
	    }		
	}
	
	/**
	 * Custom data reuses the parameter tag calls for each entry, wrapped in its own custom data
	 * start and end.
	 */
	private void createCustomDataTag(ProductionCmdXML xml)
	{
		if (xml.startCustomDataTag(this))
	    {
	    	for (Iterator it = customData.values().iterator(); it.hasNext();)
	    	{
	    		KeyValue kv = (KeyValue) it.next();
	    		xml.startParameterTag(kv);
	    		xml.endParameterTag(kv);
	    	}
	    	xml.endCustomDataTag(this);
	    }
		
	}
	
	/**
	 * When startOrderTag accepts, order must be non-null, because its items, tenders and routed
	 * areas are read directly. endOrderTag runs in a finally block even if a child tag throws.
	 */
	private void createOrderTag(ProductionCmdXML xml)
	{
		if (xml.startOrderTag(order))
	    {
	    	try
	    	{
				createCustomInfoTag(xml);
				createProductDatabaseTag(xml);
				createTimesTag(xml);
				createItemListTag(xml, order, order.getItems());
				createTenderListTag(xml, order, order.getTenders());
				createRouteListTag(xml, order,order.getRoutedAreas());
			}
	    	finally
	    	{
	    		xml.endOrderTag(order);
	    	}
	    }	
	}
	
	/**
	 * Each key comes from the order's custom info iterator and its value from getCustomInfo. The
	 * end call is made only for entries that the writer accepted.
	 */
	private void createCustomInfoTag(ProductionCmdXML xml)
	{
		if (xml.startCustomInfo(order))
	    {
			Iterator it = order.customInfoIterator();
	    	for (; it.hasNext();)
	    	{
	    		String key = (String) it.next();
	    		String value = order.getCustomInfo(key);
	    		if(xml.startInfoTag(key, value))
	    		{
		    		xml.endInfoTag(key, value);
	    		}
	    	}
	    	xml.endCustomInfoTag(order);
	    }		
	}
	
	/**
	 * getProductDatabase is called once for the start and again for the end.
	 */
	private void createProductDatabaseTag(ProductionCmdXML xml)
	{
		if (xml.startProductDatabaseTag(order.getProductDatabase()))
	    {
	    	xml.endProductDatabaseTag(order.getProductDatabase());
	    }
	}
	/**
	 * Offers every time event of the order to the writer. Events the writer rejects in
	 * startEventTag get no end call.
	 */
	private void createTimesTag(ProductionCmdXML xml)
	{
		if (xml.startTimesTag(order))
	    {
			List l = order.getTimeEvents();
	    	for (Iterator it2 = l.iterator(); it2.hasNext();)
	    	{
	    		TimeEvent te = (TimeEvent) it2.next();
	    		if(xml.startEventTag(te))
	    		{
	    			xml.endEventTag(te);
	    		}
	    	}
	    	xml.endTimesTag(order);
	    }		
	}
	/**
	 * The since date is passed only to startTimesTag. The loop still offers every event, and any
	 * filtering is left to the writer.
	 */
	private void createTimesTag(ProductionCmdXML xml, Date since)
	{
		if (xml.startTimesTag(order, since))
	    {
			List l = order.getTimeEvents();
	    	for (Iterator it2 = l.iterator(); it2.hasNext();)
	    	{
	    		TimeEvent te = (TimeEvent) it2.next();
	    		if(xml.startEventTag(te))
	    		{
	    			xml.endEventTag(te);
	    		}
	    	}
	    	xml.endTimesTag(order);
	    }		
	}
	
	/**
	 * Takes the item list as a parameter, so snapshotXML can pass a snapshot's items while the
	 * order element stays the same.
	 */
	private void createItemListTag(ProductionCmdXML xml, Order order, List items)
	{
		if (xml.startItemListTag(order))
	    {
	    	for (Iterator it2 = items.iterator(); it2.hasNext();)
	    	{
	    		Order.Item item = (Order.Item) it2.next();
	    		if(xml.startItemTag(item))
	    		{
		    		createGrillListTag(xml, item);
		    		createItemSerializedTag(xml, item);
		    		xml.endItemTag(item);
	    		}
	    	}
	    	xml.endItemListTag(order);
	    }		
	}
	
	/**
	 * Each top-level component of the item is written through addComponentTag, which descends into
	 * nested components.
	 */
	private void createGrillListTag(ProductionCmdXML xml, Order.Item item)
	{
		if(xml.startGrillListTag(item))
    	{
    		List components = item.getComponents();
    		for (Iterator it3 = components.iterator(); it3.hasNext();)
    		{
    			Order.Component comp_grill = (Order.Component) it3.next();
    			addComponentTag(xml, comp_grill);
    		}
    		xml.endGrillListTag(item);
    	}
	}
	
	/**
	 * Walks a component tree depth first. Each component's grill tag is closed before its child
	 * components are visited, and recursion depth equals the nesting depth of the components.
	 */
	private void addComponentTag(ProductionCmdXML xml, Order.Component comp_grill)
	{
		xml.startGrillTag(comp_grill);
		if(xml.startGrillSerializedTag(comp_grill))
		{
			List lSerData = comp_grill.getSerializedData();
			for (Iterator it1 = lSerData.iterator();it1.hasNext();)
			{
				KeyValue kv = (KeyValue)it1.next();
				xml.startGrillInfo(kv);
				xml.endGrillInfo(kv);
			}
		}
		// Unlike createItemSerializedTag, the end calls here run whatever startGrillSerializedTag
		// returned.
		xml.endGrillSerializedTag(comp_grill);
		xml.endGrillTag(comp_grill);
		for (Iterator it = comp_grill.getComponents().iterator(); it.hasNext();)
    	{
			Order.Component c1 = (Order.Component) it.next();
     		addComponentTag(xml, c1);
    	}		
	}
	
	/**
	 * The serialized key/value data is written only when the writer accepts the start call, and
	 * the end call is made only in that case.
	 */
	private void createItemSerializedTag(ProductionCmdXML xml, Order.Item item)
	{
		if(xml.startItemSerializedTag(item))
		{
			List lSerData = item.getSerializedData();
			for (Iterator it1 = lSerData.iterator();it1.hasNext();)
			{
				KeyValue kv = (KeyValue)it1.next();
				xml.startItemInfoTag(kv);
				xml.endItemInfoTag(kv);
			}
			xml.endItemSerializedTag(item);
		}		
	}
	
	/**
	 * Each tender gets an end call only if the writer accepted its start.
	 */
	private void createTenderListTag(ProductionCmdXML xml, Order order, List tenders)
	{
		if(xml.startTenderListTag(order))
	    {
	    	for (Iterator it2 = tenders.iterator(); it2.hasNext();)
	    	{
	    		Order.Tender td = (Order.Tender) it2.next();
	    		if(xml.startTenderTag(td))
	    		{
	    			xml.endTenderTag(td);
	    		}
	    	}
	    	xml.endTenderListTag(order);
	    }
	}
	
	/**
	 * The whole list of areas goes to the start and end list calls as well as being iterated, so
	 * the writer can see all routes at once.
	 */
	private void createRouteListTag(ProductionCmdXML xml, Order order, List areas)
	{
		if(xml.startRouteListTag(order, areas))
		{
	    	for (Iterator it3 = areas.iterator(); it3.hasNext();)
	    	{
	    		Order.RouteInfo ri = (Order.RouteInfo) it3.next();
	    		if(xml.startRouteTag(order, ri))
	    		{
	    			xml.endRouteTag(order, ri);
	    		}
	    	}	    	
	    	xml.endRouteListTag(order, areas);
	    }
	}
	
    /**
     * Each map entry is wrapped in a new KeyValue whose key is the entry key's toString, while the
     * map key stays the original object. A null map leaves the parameters empty, and the caller's
     * map itself is not kept.
     */
    public ProductionCmd(Header _header, Order _order, Map _parameters)
    {
        // command header
        header = _header;

        // bag order
        order = _order;

        if (null != _parameters)
        {
            // name-based parameters
            for (Iterator it = _parameters.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry me = (Map.Entry) it.next();
                parameters.put(me.getKey(), new KeyValue(me.getKey().toString(), me.getValue()));
            }
        }
    }

    /**
     * The order field stays null, so the methods that read order directly expect the array form to
     * be handled separately.
     */
    public ProductionCmd(Header _header, Order[] _orders, Map _parameters)
    {
        this(_header, (Order) null, _parameters);

        // action orders
        orders = _orders;
    }

    /**
     * The byte array is stored by reference, without a copy.
     */
    public ProductionCmd(Header _header, byte[] _data, Map _parameters)
    {
        this(_header, (Order) null, _parameters);

        // stream data
        payload = _data;
    }

    /**
     * Creates a command with no order, no parameters and no payload.
     */
    public ProductionCmd(Header _header)
    {
        this(_header, (Order) null, null);

    }

    /**
     * header must be non-null.
     */
    public boolean isCommand(int cmd)
    {
        return header.command == cmd;
    }

    /**
     * True only for the command codes listed in this switch, and every other code falls through to
     * false. A new display-side command must be added here to be classed as a KVS command.
     */
    public boolean isKvsCommand()
    {
		switch (header.command)
		{
		case Header.CMD_BUMPRECALL:
		case Header.CMD_BUMPSERVE:
		case Header.CMD_BUMPUNDO:
		case Header.CMD_BUMPNEXT:
		case Header.CMD_BUMPHELD:
		case Header.CMD_BUMPZOOM:
		case Header.CMD_KVSREFRESH:
		case Header.CMD_BUMPSIDE_ONOFF:
		case Header.CMD_KVS_SUBSCRIBE:
		case Header.CMD_CLEANUPORDERS:
		case Header.CMD_KVS_UPDATESTATUS:
		case Header.CMD_ROTATE:
		case Header.CMD_BUMPPREVIOUS:
		case Header.CMD_BUMPRUNNERNEXT:
		case Header.CMD_BUMPRUNNERSERVE:
		case Header.CMD_BUMPRUNNERHELD:
		case Header.CMD_ENABLE_RUNNER:
		case Header.CMD_ENABLE_DUAL_BUMP:
		case Header.CMD_SET_DUAL_BUMP_INIT:
		case Header.CMD_SET_KVS_ORDERS:
		case Header.CMD_ENABLE_DUAL_DISPLAY:
		case Header.CMD_ENABLE_DUALPOINT_DOUBLEBUMP:
		case Header.CMD_BUMPHELDSCROLL:
		case Header.CMD_ENABLE_PRINTONSERVE:
		case Header.CMD_BUMP_DELIVERED:
		case Header.CMD_CHANGE_PARKED_LOCATION:
		case Header.CMD_BUMPNEXTPARKED:
		case Header.CMD_BUMPZOOMPARKED:
		case Header.CMD_BUMPPREVIOUSPARKED:
		case Header.CMD_EXTERNAL_MERGE:
		case Header.CMD_EXTERNAL_CASHIER:
		case Header.CMD_EXTERNAL_EXPO:
		case Header.CMD_ENABLE_MIRROR:
		case Header.CMD_DISABLE_MIRROR:
		case Header.CMD_CYT_ALERT_CELL:
		case Header.CMD_PROD_SEND_KVS_MESSAGE:
			return true;
		default:
			;
		}
		return false;
    }

    public Order getOrder()
    {
        return order;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    /**
     * Returns the array given to the Order[] constructor, and null for every other constructor.
     */
    final Order[] getOrders()
    {
        return orders;
    }

    public Header getHeader()
    {
        return header;
    }


    /**
     * Returns null both when the key is absent and when a stored KeyValue holds null, which the
     * map constructor can produce.
     */
    public Object getParameter(String key)
    {
        KeyValue kv = (KeyValue) parameters.get(key);
        return null == kv ? null : kv.getValue();
    }

    /**
     * Uses neither this object's state, only source and target. The value objects are shared, and
     * any null value makes setParameter remove that key from target.
     */
    void copyParametersForSos(ProductionCmd source,ProductionCmd target){
    	for (Iterator iterator = source.parameterNames(); iterator.hasNext();) {
			String key = (String) iterator.next();
			target.setParameter(key, source.getParameter(key));
		}
    }
    public Object getCustomData(String key)
    {
        KeyValue kv = (KeyValue) customData.get(key);
        return null == kv ? null : kv.getValue();
    }

    /**
     * Returns the removed value, or null if the key was absent.
     */
    public Object removeParameter(String key)
    {
        KeyValue kv = (KeyValue) parameters.remove(key);
        return null == kv ? null : kv.getValue();
    }

    public Object removeCustomData(String key)
    {
        KeyValue kv = (KeyValue) customData.remove(key);
        return null == kv ? null : kv.getValue();
    }

    public int getParametersSize()
    {
        return parameters.size();
    }

    public int getCustomDataSize()
    {
        return customData.size();
    }

    /**
     * A null value removes the key, and the previous value is always returned. Example on an empty
     * map: set a to x returns null, set a to y returns x, and set a to null returns y and removes
     * a. A stored non-String value makes the cast throw ClassCastException.
     */
    public String setParameter(String key, String value)
    {
        KeyValue kv = (KeyValue) parameters.get(key);
        String prevValue = null;
        if (null == kv)
        {
            if (null == value) return prevValue;
            kv = new KeyValue(key, value);
            parameters.put(key, kv);
            return prevValue;
        }
        prevValue = (String) kv.getValue();
        if (null != value)
        {
            // The existing KeyValue is changed in place. Any other map holding the same instance,
            // such as one filled by putAll in mergeHeaderAndParameters, sees the new value too.
            kv.value = value;
            return prevValue;
        }
        parameters.remove(key);
        return prevValue;
    }

    /**
     * Same add, replace and remove rules as setParameter(String, String), applied to customData.
     */
    public String setCustomData(String key, String value)
    {
        KeyValue kv = (KeyValue) customData.get(key);
        String prevValue = null;
        if (null == kv)
        {
            if (null == value) return prevValue;
            kv = new KeyValue(key, value);
            customData.put(key, kv);
            return prevValue;
        }
        prevValue = (String) kv.getValue();
        if (null != value)
        {
            kv.value = value;
            return prevValue;
        }
        customData.remove(key);
        return prevValue;
    }

    /**
     * Same rules as the String overload, but with no cast. A call with a static String argument
     * selects the String overload instead.
     */
    public Object setParameter(String key, Object value)
    {
        KeyValue kv = (KeyValue) parameters.get(key);
        Object prevValue = null;
        if (null == kv)
        {
            if (null == value) return prevValue;
            kv = new KeyValue(key, value);
            parameters.put(key, kv);
            return prevValue;
        }
        prevValue = kv.getValue();
        if (null != value)
        {
            kv.value = value;
            return prevValue;
        }
        parameters.remove(key);
        return prevValue;
    }

    /**
     * True when the key is absent and value is null, or when the stored value equals value. For
     * example, stored x checked against x gives true, and absent checked against x gives false.
     */
    public boolean checkParameter(String key, String value)
    {
        KeyValue kv = (KeyValue) parameters.get(key);
        return (null == kv && null == value) || (null != kv && kv.value.equals(value));
    }

    /**
     * Iterates the live key set in sorted order. Changing parameters while iterating throws
     * ConcurrentModificationException.
     */
    public Iterator parameterNames()
    {
        return parameters.keySet().iterator();
    }

    public Iterator customDataNames()
    {
        return customData.keySet().iterator();
    }

    public GlobalSegment getGlobalSegment()
    {
        return globalSegment;
    }

    /**
     * The order must be non-null, because the order segment is set on it directly.
     */
    public void setSegment(GlobalSegment segment, Segment orderSegment)
    {
        globalSegment = segment;
        order.setOrderSegment(orderSegment);
    }

    public Map getGlobalRepository()
    {
        return globalRepository;
    }

    public Map getAutoGrillRepository()
    {
        return autoGrillRepository;
    }

    /**
     * The order releases into the repository first, and only afterwards is the repository
     * remembered.
     */
    public void releaseToGlobalBlockList(Map repository)
    {
        order.releaseToGlobalBlockList(repository);
        globalRepository = repository;
    }

    protected void setGlobalRepository(Map repository)
    {
        globalRepository = repository;
    }

    protected void setAutoGrillRepository(Map repository)
    {
        autoGrillRepository = repository;
    }

    void setPayload(byte[] _payload)
    {
        payload = _payload;
    }

    /**
     * Shares header, order, parameters map and payload with src, so later changes through either
     * command are seen by both. customData, snapshots and suborders are not copied, and timings of
     * zero in src leave this command's values untouched.
     */
    void copyAllData(ProductionCmd src)
    {
        header = src.header;
        order = src.order;
        parameters = src.parameters;
        payload = src.payload;
        if (src.getPpta_npSharpTime() > 0) setPpta_npSharpTime(src.getPpta_npSharpTime());
        if (src.getPpta_persistenceTime() > 0) setPpta_persistenceTime(src.getPpta_persistenceTime());
        if (src.getPpta_routingTime() > 0) setPpta_routingTime(src.getPpta_routingTime());
    }

    /**
     * After this call both commands use the same parameters map instance.
     */
    void copyParameters(ProductionCmd src)
    {
        parameters = src.parameters;
    }

    /**
     * Builds new KeyValue entries so the map and its entries are not shared, but the value objects
     * themselves are. Existing parameters are cleared first.
     */
    void deepCopyParam(ProductionCmd src){
    	this.parameters.clear();
    	for (Iterator iterator = src.parameterNames(); iterator.hasNext();) {
			String key = (String) iterator.next();
			this.setParameter(key, src.getParameter(key));
		}
    }

    /**
     * Shares the Header instance, so mergeHeaderAndParameters on either command then changes both.
     */
    public void copyHeader(ProductionCmd src)
    {
        header = src.header;
    }

    public void copyOrder(ProductionCmd src)
    {
        order = src.order;
    }

    /**
     * The order of steps matters. mergeHeaderAndParameters copies src's isRouted flag first, and
     * mergeInfo and mergeTimeEvents then branch on that copied flag. mergeInfo and mergeTimeEvents
     * also need non-null orders on both commands.
     */
    void mergeWith(ProductionCmd src)
    {
        mergeHeaderAndParameters(src);
        mergeCustomData(src);
        mergeInfo(src);
        mergeTimeEvents(src);
        mergeSubOrders(src);
        mergeHideMobileDTStatus(src);
    }

	// Combines the hide-mobile-DT status of the incoming order with the current one
	private void mergeHideMobileDTStatus(ProductionCmd src)
	{
		// Decided by the incoming status. Incoming 1 sets 4, but only if the current order has
		// status 2. Incoming 0 turns a current 1 into 2, or else clears and sets 3 if the current
		// order has 4. Incoming 7 is applied as is, and incoming 3 clears first and then sets 3.
		// Any other incoming value changes nothing, and so does a missing order on either side.
		if((getOrder() != null && src.getOrder() != null))
		{
		    int mergedValue = src.getOrder().getHideMobileDTStatus();
		    if ( mergedValue == 1 ) {
		        if(!getOrder().hasHideMobileDTStatus(2)) return;
		        getOrder().updateHideMobileDT(4);
		        return;
		    }
		    // For example, a current status of 1 with an incoming 0 becomes 2 and returns before
		    // the check for 4.
		    if ( mergedValue == 0 ) {
                if(getOrder().getHideMobileDTStatus()==1){
                    getOrder().updateHideMobileDT(2);
                    return;
                }
                if(!getOrder().hasHideMobileDTStatus(4)) return;
                getOrder().cleanHideMobileDT();
                getOrder().updateHideMobileDT(3);
                return;
            }
		    if ( mergedValue == 7 ) {
                getOrder().updateHideMobileDT(mergedValue);
                return;
            }
		    if ( mergedValue == 3 ) {
		        getOrder().cleanHideMobileDT();
		        getOrder().updateHideMobileDT(mergedValue);
		    }
		}
	}

	/**
	 * An empty incoming list keeps the current suborders. Otherwise they are replaced by the same
	 * Snapshot objects that src holds.
	 */
	private void mergeSubOrders(ProductionCmd src)
	{
		if (src.getSubOrders().size() > 0)
		{
			getSubOrders().clear();
			getSubOrders().addAll(src.getSubOrders());
		}
	}

	/**
	 * Keys that already exist here keep their values, and only missing keys are copied. Values are
	 * cast to String, and null values are skipped by setCustomData.
	 */
	private void mergeCustomData(ProductionCmd src)
	{
		for (Iterator iterator = src.customDataNames(); iterator.hasNext();)
        {
            String key = (String) iterator.next();
            if(customData.containsKey(key)) continue;
            setCustomData(key, (String)src.getCustomData(key));
        }
	}

	/**
	 * Overwrites four fields of this header in place, leaving xmlVersion, requester and suborderId
	 * alone. The parameters are then replaced by src's entries, which share the same KeyValue
	 * instances.
	 */
	private void mergeHeaderAndParameters(ProductionCmd src)
	{
		header.command = src.header.command;
        header.originator = src.header.originator;
        header.destination = src.header.destination;
        header.isRouted = src.header.isRouted;
        clearParameters();
        parameters.putAll(src.parameters);
	}

	void clearParameters()
	{
		parameters.clear();
	}

	void clearSnapshots()
	{
		snapshots.clear();
	}

	/**
	 * Edits the lists returned by getTimeEvents in place, so those lists must support add and, in
	 * the routed case, iterator removal. The fallthrough suppression covers the stacked case
	 * labels.
	 */
	@SuppressWarnings("fallthrough")
	private void mergeTimeEvents(ProductionCmd src)
	{

		// isRouted here is already the incoming command's flag, because mergeHeaderAndParameters
		// ran first.
		if (header.isRouted)
		{
			// routed: time events with tokens 0..6 are taken from the incoming order
			List oldLeftside = src.getOrder().getTimeEvents();
			List orderEvents = getOrder().getTimeEvents();
			for (Iterator it = orderEvents.iterator(); it.hasNext();)
			{
				TimeEvent te = (TimeEvent) it.next();
				switch (te.getToken())
				{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					// Events with tokens 0 to 6 are dropped from the current list, and any other
					// token is kept.
					it.remove();
				}
			}


			for (Iterator it = oldLeftside.iterator();it.hasNext();)
			{
				TimeEvent teOld = (TimeEvent)it.next();
				switch (teOld.getToken())
				{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					// The incoming tokens 0 to 6 are appended, so after the merge they sit at the
					// end of the list in src's order.
					orderEvents.add(teOld);
				}
			}
		}
		else
		{
			// When not routed, only incoming events with token 21 are appended. Nothing checks
			// whether the current list already holds such an event.
			List old = src.getOrder().getTimeEvents();
			List cur = getOrder().getTimeEvents();

			for (Iterator it = old.iterator(); it.hasNext();)
			{
				TimeEvent te = (TimeEvent) it.next();
				switch (te.getToken())
				{
				case 21:
					cur.add(te);
				}
			}
		}

			// Runs in both branches. The current order gets src's token 4 time only if it has none
			// of its own, so an existing time is never overwritten.
			if ( getOrder().getTimeEvent(4) == null ) {
				Date tEvent = src.getOrder().getTimeEvent(4);
				if ( tEvent != null )
					getOrder().addTimeEvent(4, tEvent);
			}
	}

	/**
	 * Copies three header fields, then lets the order merge src's order info and report whether
	 * anything changed. The change flags are set only for commands that are not routed.
	 */
	private void mergeInfo(ProductionCmd src)
	{
		header.businessDay = src.header.businessDay;
		header.statusReturn = src.header.statusReturn;
		header.localTime	= src.header.localTime;
		boolean hasChanges = getOrder().mergeInfo(src.getOrder());
		if (!getHeader().isRouted())
		{
		    getOrder().setItemChangedOnPOS(hasChanges);
		    if (hasChanges)
		    {
          // Set only to true here and never reset by this method, so once a change is seen it
          // stays marked.
          getOrder().setChangedBeforeTotal(true);
		  }
		}
		// Copies the flag directly, without the parameter update that setShouldSendToKvs makes.
		shouldSendToKvs = src.shouldSendToKvs;
	}

    /**
     * False when there is no header, instead of throwing.
     */
    public boolean hasStatus(int status)
    {
        return (null != header) && (header.getStatusReturn() == status);
    }

	/**
	 * Plain accessors for the transient timing metrics. Their values come from whoever processes
	 * the command.
	 */
	public long getPpta_StartTime() {
		return ppta_StartTime;
	}

	public void setPpta_StartTime(long ppta_StartTime) {
		this.ppta_StartTime = ppta_StartTime;
	}

	public int getPpta_QueueSize() {
		return ppta_QueueSize;
	}

	public void setPpta_QueueSize(int ppta_QueueSize) {
		this.ppta_QueueSize = ppta_QueueSize;
	}

	public long getPpta_npSharpTime() {
		return ppta_npSharpTime;
	}

	public void setPpta_npSharpTime(long ppta_npSharpTime) {
		this.ppta_npSharpTime = ppta_npSharpTime;
	}

	public long getPpta_persistenceTime() {
		return ppta_persistenceTime;
	}

	public void setPpta_persistenceTime(long ppta_persistenceTime) {
		this.ppta_persistenceTime = ppta_persistenceTime;
	}

	public long getPpta_routingTime() {
		return ppta_routingTime;
	}

	public void setPpta_routingTime(long ppta_routingTime) {
		this.ppta_routingTime = ppta_routingTime;
	}

	public boolean isPpta_synchronous() {
		return ppta_synchronous;
	}

	public void setPpta_synchronous(boolean ppta_synchronous) {
		this.ppta_synchronous = ppta_synchronous;
	}

    /**
     * Does nothing when the command has no order.
     */
    public void removeRouteInfo(String areaRealm, String id)
    {
        if (null != order)
        {
            order.removeRouteInfo(areaRealm, id);
        }
    }

    public void setAffectedCmds(List _affectedCmds)
    {
        affectedCmds = _affectedCmds;
    }

    /**
     * Returns the stored list itself, so callers that change it change the command's copy.
     */
    public final List getAffectedCmds()
    {
        return affectedCmds;
    }

    /**
     * Returns the first snapshot whose state has neither the 0x40000 bit nor the 0x400 bit set.
     * For example, a state of 0x400 is skipped and a state of 0x3 is returned. It returns null
     * when every snapshot has one of them.
     */
    public Snapshot getCurrentSnapshot()
    {
        for (Iterator it = snapshots.iterator(); it.hasNext();)
        {
            Snapshot sn = (Snapshot) it.next();
            int state = sn.getState();
            if ((state & 0x40400) == 0) return sn;
        }
        return null;
    }

    /**
     * Returns null when there is no order. The new snapshot is not added to snapshots, which needs
     * a separate addSnapshot call.
     */
    public Snapshot createSnapshot(boolean withStartTime)
    {
    	if (null == order) return null;
    	return order.createSnapshot(withStartTime);
    }
    
    /**
     * Unlike the single-argument overload, this one does not check order for null.
     */
    public Snapshot createSnapshot(long tandem, boolean withStartTime)
    {
        return order.createSnapshot(tandem, withStartTime);
    }

    public void addSnapshot(Snapshot sn)
    {
    	snapshots.add(sn);
    }

    /**
     * The key is the parameter named labels[0]. Every snapshot with that key gets the new state,
     * so duplicate keys are all updated.
     */
    public void updateSnapshot(int state)
    {
    	String key = (String) getParameter(labels[0]);
        for (Iterator it = snapshots.iterator(); it.hasNext();)
        {
            Snapshot sn = (Snapshot) it.next();
            if (!sn.getKey().equals(key)) continue;
            sn.setState(state);
        }

    }

    /**
     * True if any snapshot has the 0x40000 bit set. The test against zero works because that bit
     * is positive in an int.
     */
    public boolean hasInitSnapshot()
    {
        for (Iterator it = snapshots.iterator(); it.hasNext();)
        {
            Snapshot sn = (Snapshot) it.next();
            int state = sn.getState();
            if ((state & 0x40000) > 0) return true;
        }
        return false;
    }
    
    public boolean hasSnapshot()
    {
        return snapshots.size() > 0;
    }
    
    /**
     * Looks up an existing suborder first, so repeated calls with the same id return the same
     * Snapshot. Only a new one is created and added, and the result is null when there is no
     * order.
     */
    public Snapshot getOrCreateSuborder(int suborderId)
    {
    	if(order == null) return null;
        Snapshot suborder = getSuborder(suborderId);
        if (suborder == null)
        {
        	suborder = order.createSuborder(suborderId);
        	suborders.add(suborder);
        }
    	return suborder;
    }
    
    /**
     * A linear search that returns the first snapshot with the id. It returns null when there is
     * no order or no match.
     */
    public Snapshot getSuborder(int suborderId)
    {
    	if(order == null) return null;
    	if( suborders == null) suborders = new ArrayList();
    	for (Iterator iterator = suborders.iterator(); iterator.hasNext();) {
    		Snapshot snapshot = (Snapshot) iterator.next();
    		if(snapshot.getSubOrderId() == suborderId )
    			return snapshot;
		}
    	return null;
    }
    
    public List getSubOrders ()
    {
    	if( suborders == null) suborders = new ArrayList();
    	return suborders;
    }

    /**
     * While impersonation is active the id is forced to 0, so the order itself is updated.
     * Otherwise the header's suborder id picks the target. An id such as 3 with no suborder 3 yet
     * changes nothing, because this method never creates one.
     */
    public void updateProductionState(int state)
    {
        if (null == order) return;
        int suborderId = orderImpersonationState == null ? header.getSuborderId() : 0;
        if (suborderId == 0)
        {
            order.updateProductionState(state);
            return;
        }
        Snapshot suborder = getSuborder(suborderId);
        if (suborder != null)
        {
            suborder.updateProductionState(state);
        }
    }

    /**
     * Writes only the production tag and a labels[4] wrapper around the snapshot orders, with no
     * header, parameters or custom data. Unlike toXML, there is no finally block around the tags.
     */
    public String snapshotXML(ProductionCmdXML xml)
	{
    	startXML(xml);
	    xml.startProductionTag(this);
	    xml.getXml().addTagDontClose(labels[4]);
	    addSnapshotOrdersInfo(xml,snapshots);
	    xml.getXml().closeTag();	    
	    return xml.end();
	}

	/**
	 * Skips snapshots with no items. Each remaining snapshot becomes its own order element with
	 * snapshot attributes, custom info, times since the snapshot start and the snapshot's items.
	 * Tenders, routes and the product database are left out.
	 */
	private void addSnapshotOrdersInfo(ProductionCmdXML xml, List sns)
	{
		for (Iterator it = sns.iterator(); it.hasNext();)
		{
			Snapshot sn = (Snapshot)it.next();
			if(sn.getItems().size() == 0) continue;
			if(xml.startOrderTag(order))
			{
				try
				{
					// Called first inside the order element, before any child tags are written.
					addSnapshotInfo(xml, sn);
					createCustomInfoTag(xml);
					createTimesTag(xml, sn.getSnapshotStartTime());
					createItemListTag(xml, order, sn.getItems());
				}
				finally
				{
					xml.endOrderTag(order);
				}
			}
		}
	}

	private void addSnapshotInfo(ProductionCmdXML xml, Snapshot sn)
    {
        xml.getXml().addAttribute(labels[0], sn.getKey());
        xml.getXml().addAttribute(labels[3], sn.getState());
        // The tandem attribute combines the order's tandem with the snapshot's tandem through
        // Order.replaceTandemTime.
        long order_tandem = Order.replaceTandemTime(order.getTandem(), sn.getTandem());
        xml.getXml().addAttribute(labels[2], order_tandem);
        xml.getXml().addAttribute(labels[1], sn.isNew());
    }

    /**
     * Concatenates the snapshot keys in list order. The length check puts the separator only
     * between keys, not before the first one.
     */
    public String getSnapshotKeys()
    {
        StringBuffer buffer = new StringBuffer();
        for (Iterator it = snapshots.iterator(); it.hasNext();)
        {
            Snapshot sn = (Snapshot) it.next();
            if (buffer.length() > 0) buffer.append("");
            buffer.append(sn.getKey());
        }
        return buffer.toString();
    }

    /**
     * Lists the order's serialized key/value pairs one per line, then appends a full XML
     * rendering. Each call therefore costs as much as toXML, and without an order only the XML
     * part appears.
     */
    public String toString()
    {
    	StringBuffer buffer1=new StringBuffer();
        List tmpList = (null == order) ? new ArrayList() : order.getSerializedData();
        for (Iterator iter = tmpList.iterator(); iter.hasNext();)
        {
            KeyValue kv = (KeyValue) iter.next();
            buffer1.append(kv.key+""+kv.value+"\n");
        }
        buffer1.append(toXML());
        return buffer1.toString();
    }

	/**
	 * Passes the previous state to the new impersonation, so nested calls form a chain.
	 */
	public void impersonateSuborder ()
	{
		orderImpersonationState = SubOrderImpersonation.impersonateSuborder (this, orderImpersonationState);
	}

	public void restoreSuborderImpersonation ()
	{
		if (orderImpersonationState != null)
		{
			// Each restore returns the state to go back to, so nested impersonations unwind one
			// level per call.
			orderImpersonationState = orderImpersonationState.restoreSuborderImpersonation ();
		}
	}

	public void setShouldSendToKvs(boolean shouldSendToKvs)
	{
		this.shouldSendToKvs = shouldSendToKvs;
		// Keeps the field and the labels[6] parameter in step. The parameter gets labels[5] when
		// true and labels[7] when false.
		setParameter (labels[6], shouldSendToKvs?labels[5]:labels[7]);
	}

	public boolean shouldSendToKvs()
	{
		return shouldSendToKvs;
	}

	/**
	 * The outer class writes value directly when updating a parameter or custom data. There is no
	 * equals or hashCode, so instances compare by identity.
	 */
	public final static class KeyValue implements Serializable
    {
        private static final long serialVersionUID = 1145469521656L;

		private String key;

        private Object value;

        /**
         * Leaves key and value null.
         */
        public KeyValue()
        {
        }

        /**
         * Stores the String as the Object value. This overload exists only for overload selection.
         */
        public KeyValue(String _key, String _value)
        {
            key = _key;
            value = _value;
        }

        public KeyValue(String _key, Object _value)
        {
            key = _key;
            value = _value;
        }

        public String getKey()
        {
            return key;
        }

        public Object getValue()
        {
            return value;
        }

        public String toString()
        {
        	return key+""+value;
        	
        }
    }

    /**
     * Routing and status data for a command. command indexes COMMANDS in toString, and
     * statusReturn is compared with the STATUS_ values by hasStatus.
     */
    public final static class Header implements Serializable
    {
		private static final long serialVersionUID = 1145996985875L;

		/**
         * <code>CMD_START<code> start command
         */
        public final static int CMD_START = 0;

        /**
         * <code>CMD_SALE<code> sale command
         */
        public final static int CMD_SALE = 1;

        /**
         * <code>CMD_STORE<code> store command
         */
        public final static int CMD_STORE = 2;

        /**
         * <code>CMD_RECALL<code> recall command
         */
        public final static int CMD_RECALL = 3;

        public final static int CMD_RECALLSQ = 4;

        public final static int CMD_RECALLMM = 5;

        /**
         * <code>CMD_TOTAL<code> totalize command
         */
        public final static int CMD_TOTAL = 6;

        /**
         * <code>CMD_PAID<code> paid command
         */
        public final static int CMD_PAID = 7;

        /**
         * <code>CMD_CLOSED<code> closed command
         */
        public final static int CMD_CLOSED = 8;

        public final static int CMD_OTCANCEL = 9;

        public final static int CMD_CSCANCEL = 10;

        /**
         * <code>CMD_BUMPRECALL<code> bump recall command
         */
        public final static int CMD_BUMPRECALL = 11;

        /**
         * <code>CMD_BUMPSERVE<code> bump serve command
         */
        public final static int CMD_BUMPSERVE = 12;

        /**
         * <code>CMD_BUMPUNDO<code> bump undo command
         */
        public final static int CMD_BUMPUNDO = 13;

        /**
         * <code>CMD_BUMPNEXT<code> bump next command
         */
        public final static int CMD_BUMPNEXT = 14;

        /**
         * <code>CMD_BUMPHELD<code> bump held command
         */
        public final static int CMD_BUMPHELD = 15;


        /**
         * <code>CMD_BUMPZOOM<code> bump zoom command
         */
        public final static int CMD_BUMPZOOM = 16;

        /**
         * <code>CMD_KVSREFRESH<code> kvs refresh command
         */
        public final static int CMD_KVSREFRESH = 17;


        /**
         * <code>CMD_BUMPSIDE_ONOFF<code> bump side on/off command
         */
        public final static int CMD_BUMPSIDE_ONOFF = 18;

        public final static int CMD_SOS = 19;

        /**
         * <code>CMD_KVS_SUBSCRIBE<code> kvs subscription
         */
        public final static int CMD_KVS_SUBSCRIBE = 20;

        /**
        * <code>CMD_WASTE<code> bump wastage command
        */
        public final static int CMD_WASTE = 21;

        /**
         * <code>CMD_TICK<code> - timer tick
         */
        public final static int CMD_TICK = 22;

        public final static int CMD_CLEANUPORDERS = 23;

        public final static int CMD_REFRESHAREA = 24;

		public final static int CMD_KVS_UPDATESTATUS = 25;

		public final static int CMD_GETPROPERTIES = 26;

		final public static int CMD_CHOOSE_PROD_VOLUME = 27;

		final public static int	CMD_UPDATE_TANDEM = 28;

		final public static int CMD_ROTATE = 29;

		final public static int CMD_BUMPPREVIOUS = 30;

        /*------------------ START: Executive Expo --------------------*/
        /**
         * <code>CMD_REROUTE<code> re-route orders
         */
        public final static int CMD_REROUTE = 31;
        /*------------------ END: Executive Expo --------------------*/

        /*------------------ START: Photo booth Expo ----------------*/
        /**
         * <code>CMD_TAKE_PICTURE<code> Photo booth expo take picture
         */
        public final static int CMD_TAKE_PICTURE = 32;

        /**
         * <code>CMD_SAVE_PICTURE<code> Photo booth expo save picture
         */
        public final static int CMD_SAVE_PICTURE = 33;

        /**
         * <code>CMD_GET_PICTURE<code> Photo booth expo get picture
         */
        public final static int CMD_GET_PICTURE = 34;

        /**
         * <code>CMD_DEL_PICTURE<code> Photo booth expo delete picture
         */
        public final static int CMD_DEL_PICTURE = 35;
        /*------------------ END: Photo booth Expo -------------------*/

        public final static int CMD_CRASHPOINT = 36;

        public final static int CMD_FORCETANDEM = 37;

		public final static int CMD_BUMPRUNNERNEXT = 38;
		public final static int CMD_BUMPRUNNERSERVE = 39;
		public final static int CMD_BUMPRUNNERHELD = 40;
		public final static int CMD_ENABLE_TANDEM = 41;
		public final static int CMD_QUERY_TANDEM = 42;
		public final static int CMD_ENABLE_RUNNER = 43;

		public final static int CMD_BDAY_JUST_OPENED = 44;

		public final static int CMD_BDAY_JUST_CLOSED = 45;

        public final static int CMD_CHECK_AUTO_GRILL = 46;

        public final static int CMD_DETAILED_SOS = 47;

        public final static int CMD_KVSREFRESH_INITIALSTATE = 48;

		public final static int CMD_QUE_INFO = 49;

		public final static int CMD_ENABLE_WALK_THE_LINE = 50;

		public final static int CMD_ENABLE_DUAL_BUMP = 51;
		public final static int CMD_SET_DUAL_BUMP_INIT = 52;
		public final static int CMD_BUMP_INIT_UNDO = 53;
		public final static int CMD_SET_KVS_ORDERS = 54;
		public final static int CMD_CHECK_DUAL_BUMP_INIT = 55;
		public final static int CMD_BACK_FROM_TOTAL = 56;
		public final static int CMD_ENABLE_DUAL_DISPLAY = 57;
        public final static int CMD_CHECK_GRILL_FAILED = 58;
        public final static int CMD_SAVE_INVOICE = 59;
        public final static int CMD_GET_INVOICE = 60;
        public final static int CMD_DEL_INVOICE = 61;
        public final static int CMD_DEL_HALTED_INVOICE = 62;
        public final static int CMD_SET_ACCOUNT_MODE = 63;
        public final static int CMD_SET_BLOCKED_HOT = 64;
        public final static int CMD_TOGGLE_EXPO_ROUTING = 65;    // Turn on or turn off expo routing.
        public final static int CMD_RECALL_RECOVERY = 66;
		public final static int CMD_ENABLE_DUALPOINT_DOUBLEBUMP = 67;
		public final static int CMD_BUMPHELDSCROLL = 68;

		// mobile related command
		public final static int CMD_SET_MOBILE_PAYMENT = 69;
		public final static int CMD_RECALL_MOBILE = 70;
    public final static int CMD_ENABLE_PRINTONSERVE = 71;
    public final static int CMD_BUMP_DELIVERED = 72;
    public final static int CMD_CLEAR_ORDER = 73;
    public final static int CMD_GET_ROUTES = 74;
    public final static int CMD_REMOVE_MOBILE_PAYMENT = 75;
    public final static int CMD_CHANGE_PARKED_LOCATION = 76;
    public final static int CMD_PICTURE_READY = 77;

    public final static int CMD_BUMPNEXTPARKED = 78;
    public final static int CMD_BUMPZOOMPARKED = 79;
    public final static int CMD_BUMPPREVIOUSPARKED = 80;

    public final static int CMD_ENABLE_DT_AUTO_MERGE = 81;
    public final static int CMD_INIT_DT_AUTO_MERGE = 82;
    public final static int CMD_WEB_SERVICE_STARTED = 83;

    public final static int CMD_EXTERNAL_MERGE = 84;
    public final static int CMD_EXTERNAL_CASHIER = 85;
    public final static int CMD_EXTERNAL_EXPO = 86;

    public final static int CMD_EXTERNAL_APP_ACTIVE = 87;
    public final static int CMD_RESET_LOAD_BALANCE = 88;

    public final static int CMD_ENABLE_MIRROR = 89;
    public final static int CMD_DISABLE_MIRROR = 90;

    public final static int CMD_THIS_SLOT_IS_FREE = 91;

    public final static int CMD_CYT_START = 92;
    public final static int CMD_CYT_ALERT_CELL = 93;
    public final static int CMD_CYT_BUMP_ALERT = 94;
    public final static int CMD_CYT_STOP = 95;
    public final static int CMD_CYT_RESET = 96;

    public final static int CMD_UPDATE_ORDER = 97;

    public final static int CMD_PROD_SEND_KVS_MESSAGE = 98;
    public final static int CMD_REFRESH_ORDER = 99;

    public final static int CMD_CREATE_SUBORDER = 100;

    public final static int CMD_SET_ORB_VISIBLE = 101;

	public final static int CMD_CLEAN_RTM_ORDERS = 102;
	
	public final static int CMD_TOGGLE_RTM_STATUS = 103;
	
        /**
         * Built with Header's own toChars and unmask pair, because unqualified calls inside Header
         * resolve to its private methods. It is indexed by command code, and toString prints the
         * number for any code outside the array.
         */
        public final static String[] COMMANDS = new String[] {
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
            unmask(toChars("")), unmask(toChars("")), unmask(toChars(""))
        };

        /**
         * STATUS_ values are the ones compared against statusReturn through getStatusReturn and
         * hasStatus.
         */
        public final static int STATUS_UNDEFINED = -1;

        public final static int STATUS_OK = 0;

        public final static int STATUS_TANDEM_CHANGED = 1;

        public final static int STATUS_SIDE_CHANGED = 2;

        public final static int STATUS_ABORT = 3;

		/**
		 * Seven fragments used only by toString: index 6 opens the text, and 0 to 5 come before
		 * the individual fields.
		 */
		private static String[] headerLabels = new String[]{
        unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
        unmask(toChars(""))
        };

        /**
         * Set only by the constructor. mergeHeaderAndParameters does not copy it.
         */
        private final int xmlVersion;

        private int command;

        private String	originator;

        private String	destination;

        private Date	businessDay;

        private int		statusReturn;

        private Date    localTime;

        private boolean isRouted;

        /**
         * Transient, so both requester and suborderId are dropped on serialization. A deserialized
         * header has suborderId 0, which means the whole order in updateProductionState.
         */
        private transient String requester;

        private transient int suborderId;

        /**
         * Shorthand for the full constructor, with isRouted set to false.
         */
        public Header(int _xmlVersion, int _command, String _originator, String _destination, Date _businessDay, int _statusReturn, Date _localTime)
        {
            this(_xmlVersion, _command, _originator, _destination, _businessDay, _statusReturn, _localTime, false);
        }

        public Header(int _xmlVersion, int _command, String _originator, String _destination, Date _businessDay, int _statusReturn, Date _localTime, boolean _isRouted)
        {
            xmlVersion = _xmlVersion;
            command = _command;
            originator = _originator;
            destination = _destination;
            businessDay = _businessDay;
            statusReturn = _statusReturn;
            localTime = _localTime;
            isRouted = _isRouted;
        }

        /**
         * Package-private shorthand: xmlVersion 0, status 0, and null originator, destination and
         * dates.
         */
        Header(int _command)
        {
            this(0, _command, null, null, null, 0, null);
        }

        /**
         * Sets command, originator and destination. Everything else gets zeros or nulls.
         */
        public Header(int _command, String _originator, String _destination)
        {
            this(0, _command, _originator, _destination, null, 0, null);
        }

        public boolean isRouted()
        {
            return isRouted;
        }

        void setRouted(boolean _isRouted)
        {
            isRouted = _isRouted;
        }

        public Date getBusinessDay()
        {
            return businessDay;
        }

        void setBusinessDay(Date _businessDay)
        {
            businessDay = _businessDay;
        }

        public int getCommand()
        {
            return command;
        }

        public String getDestination()
        {
            return destination;
        }

        public Date getLocalTime()
        {
            return localTime;
        }

        public String getOriginator()
        {
            return originator;
        }

        public int getStatusReturn()
        {
            return statusReturn;
        }

        public void setStatusReturn(int status)
        {
            statusReturn = status;
        }

        public int getXmlVersion()
        {
            return xmlVersion;
        }

        public void setOriginator(String _originator)
        {
        	originator = _originator;
        }

        public void setDestination(String _destination)
        {
        	destination = _destination;
        }

        public void setCommand(int cmd)
        {
        	command = cmd;
        }

        protected String getRequester()
        {
        	return requester;
        }

        protected void setRequester(String _requester)
        {
        	requester = _requester;
        }

		public int getSuborderId()
		{
			return suborderId;
		}

		public void setSuborderId(int suborderId)
		{
			this.suborderId = suborderId;
		}

		/**
		 * Appends the command name or code, then isRouted, originator, destination and business
		 * day. The suborder id is included only when it is positive.
		 */
		public String toString()
		{
			StringBuffer str = new StringBuffer();
			str.append(headerLabels[6]);
			// The bounds check keeps a negative or unknown code from throwing
			// ArrayIndexOutOfBoundsException, and the raw number is printed instead.
			if (command >= 0 && command < Header.COMMANDS.length)
			{
				str.append(headerLabels[0]).append(COMMANDS[command]);
			} else {
				str.append(headerLabels[0]).append(command);

			}
			str.append(headerLabels[5]).append(isRouted);
			str.append(headerLabels[2]).append(originator);
			str.append(headerLabels[1]).append(destination);
			str.append(headerLabels[4]).append(businessDay);
			if (suborderId > 0)
			{
				str.append(headerLabels[3]).append(suborderId);
			}
			return str.toString();
		}

	    /**
	     * A one-character input gets an extra XOR before unmask. toCharArray returns a new array,
	     * which unmask then changes in place.
	     */
	    static private char[] toChars(String unmask)
		{
			char[] c = unmask.toCharArray();
			if (c.length == 1)
				c[0] ^= (byte) 15;
			return c;
		}

		/**
		 * XORs each char with one of five keys picked by its position modulo 5, working directly
		 * in the given array. Interning makes equal results share one String instance.
		 */
		static private String unmask(char[] chars)
		{
			int limit = chars.length;
			char[] result = chars;
			for (int i = 0; i < limit; i++)
			{
				switch (i % 5)
				{
					case 0:
						result[i] ^= (byte) 88;
						break;
					case 1:
						result[i] ^= (byte) 110;
						break;
					case 2:
						result[i] ^= (byte) 121;
						break;
					case 3:
						result[i] ^= (byte) 36;
						break;
					default:
						result[i] ^= (byte) 15;
				}

			}
			return (new String(result)).intern();
		}
    }

    /**
     * Same shape as Header's pair but with different keys. Only a literal passed through the pair
     * of the class that declares it produces that class's intended string.
     */
    static private char[] toChars(String unmask)
	{
		char[] c = unmask.toCharArray();
		if (c.length == 1)
			c[0] ^= (byte) 13;
		return c;
	}

	/**
	 * Used by the outer static block for the PARAM_ names, labels and the LOG class name. Like the
	 * Header version, it overwrites the given array and returns an interned String.
	 */
	static private String unmask(char[] chars)
	{
		int limit = chars.length;
		char[] result = chars;
		for (int i = 0; i < limit; i++)
		{
			switch (i % 5)
			{
				case 0:
					result[i] ^= (byte) 124;
					break;
				case 1:
					result[i] ^= (byte) 15;
					break;
				case 2:
					result[i] ^= (byte) 5;
					break;
				case 3:
					result[i] ^= (byte) 60;
					break;
				default:
					result[i] ^= (byte) 13;
			}

		}
		return (new String(result)).intern();
	}

	/**
	 * Turns a checked ClassNotFoundException into NoClassDefFoundError, which a static initializer
	 * may throw.
	 */
	static Class classForName(String clsName)
	{
		try
		{
			return Class.forName(clsName);
		} catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * A token paired with a timestamp. Both fields are final, but the Date is returned as is,
	 * without a copy.
	 */
	public static class TimeEvent implements Serializable
	{
		private static final long serialVersionUID = 1145459344375L;

		private final int token;
	
	    private final Date timeStamp;
	
	    public TimeEvent(int _token, Date _timeStamp)
	    {
	        token = _token;
	        timeStamp = _timeStamp;
	    }
	
	    public Date getTimeStamp()
	    {
	        return timeStamp;
	    }
	
	    public int getToken()
	    {
	        return token;
	    }
		/**
		 * Built with TimeEvent's own toChars and unmask pair when TimeEvent is initialized.
		 */
		private static String dateFormat = unmask(toChars(""));

	    public String toString()
	    {
	    	
			// The token indexes ITimeEvents.TIME_EVENTS, so a token outside that array's range
			// throws ArrayIndexOutOfBoundsException.
			return  ITimeEvents.TIME_EVENTS[token] + ""+ DateWrapper.formatDate(dateFormat, timeStamp);
	    }

	    /**
	     * Same role as the other toChars methods, with TimeEvent's own extra key for one-character
	     * input.
	     */
	    static private char[] toChars(String unmask)
		{
			char[] c = unmask.toCharArray();
			if (c.length == 1)
				c[0] ^= (byte) 73;
			return c;
		}

		/**
		 * XORs each char by position modulo 5 with TimeEvent's keys, in place, and returns the
		 * interned result.
		 */
		static private String unmask(char[] chars)
		{
			int limit = chars.length;
			char[] result = chars;
			for (int i = 0; i < limit; i++)
			{
				switch (i % 5)
				{
					case 0:
						result[i] ^= (byte) 54;
						break;
					case 1:
						result[i] ^= (byte) 75;
						break;
					case 2:
						result[i] ^= (byte) 11;
						break;
					case 3:
						result[i] ^= (byte) 84;
						break;
					default:
						result[i] ^= (byte) 73;
				}

			}
			return (new String(result)).intern();
		}
	}

}
