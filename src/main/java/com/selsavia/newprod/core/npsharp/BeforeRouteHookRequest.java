/*
 * Builds a routing-hook request from a production command and serialises it as XML. fromCmd copies
 * header fields and order fields from the command, then flattens the order's component tree into
 * items through fillRequestItems, and copies the command's custom data into the parameter map.
 * toXML then writes a root element carrying the header attributes, an order element with its
 * attributes and nested items, and a list of name/value parameter elements. All tag and attribute
 * names come from per-class string tables built by the decode pairs at class initialisation. Each
 * method reads the static BeforeRouteHookResponse.limitFlag, and a non-zero value stops its loops
 * after their first entry.
 */
package com.selsavia.newprod.core.npsharp;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.Order.Component;
import com.selsavia.newprod.core.ProductionCmd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Mutable request bean; fill it through fromCmd or the setters before calling toXML.
 */
public class BeforeRouteHookRequest {
    private String originator;
    private String destination;
    private String destinationType;
    private Date businessDay;
    /**
     * Name-to-value pairs emitted as parameter elements; toXML casts every value to String, so
     * only String values may be stored.
     */
    private final Map parameters = new HashMap();
    /**
     * Owned order snapshot; fromCmd fills it in place through getOrder rather than replacing it.
     */
    private final Order order = new Order();

	/**
	 * Tag and attribute names indexed by position; each entry is its literal passed through
	 * decode(String) and then decode(char[]).
	 */
	private static String[] strings = new String[]{decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")),
	decode(decode("")), };

    /**
     * Pattern for the business-day attribute, built from the same decode pair.
     */
    private static final DateFormat businessDayFormat = new SimpleDateFormat(
            decode(decode(""))
    );

    public String getOriginator() {
        return originator;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(String destinationType) {
        this.destinationType = destinationType;
    }

    public Date getBusinessDay() {
        return businessDay;
    }

    public void setBusinessDay(Date businessDay) {
        this.businessDay = businessDay;
    }

    /**
     * Returns the live map, so callers can add parameters before serialising.
     */
    public Map getParameters() {
        return parameters;
    }

    public Order getOrder() {
        return order;
    }


	public XMLString toXML() {
		// Copied once, so the increment of the shared flag further down does not change the checks
		// made in this call.
		final int limitFlag = BeforeRouteHookResponse.limitFlag;
        XMLString xml = new XMLString(false);
        xml.addTagDontClose(strings[3]);
        xml.addAttribute(strings[6], originator);
        xml.addAttribute(strings[29], destination);
        xml.addAttribute(strings[31], destinationType);
        // A null business day makes format throw, so it must be set before serialising.
        xml.addAttribute(strings[2], businessDayFormat.format(businessDay));
        xml.addTagDontClose(strings[16]);

        xml.addAttribute(strings[21], order.getOrderKey());
        xml.addAttribute(strings[19], order.getSubOrderId());
        xml.addAttribute(strings[5], order.getSaleType());
        xml.addAttribute(strings[17], order.getTableTagId());
        xml.addAttribute(strings[15], order.getSaleStatus());
        xml.addAttribute(strings[12], order.getTrackSaleStatus());
        xml.addAttribute(strings[26], order.getPodType());
        xml.addAttribute(strings[11], order.getRemPODType());
        xml.addAttribute(strings[18], order.getMajor());
        xml.addAttribute(strings[14], order.getMinor());
        xml.addAttribute(strings[0], order.getPosSource());
        xml.addAttribute(strings[1], order.getTenderPos());
		xml.addAttribute(strings[8], order.getRoutedQueues());
        
        // The item container is written only when at least one item exists.
        if (!order.getItems().isEmpty()) {
            List items = order.getItems();
            xml.addTag(strings[25]);
            Iterator i = items.iterator();
            while (i.hasNext()) {
				Item item = (Item) i.next();
                xml.addTagDontClose(strings[23]);
                xml.addAttribute(strings[7], item.index);
                xml.addAttribute(strings[28], item.level);
                xml.addAttribute(strings[30], item.code);
                xml.addAttribute(strings[10], item.qty);
				// The early-delivery attribute appears only when the flag is set; otherwise it is
				// left out rather than written as false.
				if (item.deliveryEarly) {
					xml.addAttribute(strings[4],strings[24]);
				}
                xml.closeTag();

				// With a non-zero flag only the first item is written, and the shared flag is
				// raised by one each time this branch is taken.
				if (limitFlag != 0) {
					BeforeRouteHookResponse.limitFlag++;
					break;
				}
            }
            xml.closeTag();
        }
        xml.closeTag();

        //table service mode
        parameters.put(strings[13], order.getTableServiceMode());
        
        // The table-service-mode entry is put into the map on every call, even when its value is
        // null, so the map is non-empty here.
        if (!parameters.isEmpty()) {
            xml.addTag(strings[27]);
            // HashMap iteration order is unspecified, so parameter elements may come out in any
            // order.
            Iterator i = parameters.keySet().iterator();
            while (i.hasNext()) {
                String name = (String) i.next();
                String value = (String) parameters.get(name);
                xml.addTagDontClose(strings[9]);
                xml.addAttribute(strings[22], name);
                xml.addAttribute(strings[20], value);
                xml.closeTag();

				// A non-zero flag limits output to the first parameter element.
				if (limitFlag != 0) {
					break;
                }
            }
            xml.closeTag();
        }               
        xml.closeTag();
        return xml;
    }


	/**
	 * Creates a new BeforeRouteHookRequest with information taken from
	 * ProductionCmd
	 * 
	 * @param cmd
	 *            ProductionCmd
	 * @param orderKey
	 *            the order key to fill the request with
	 * @param destinationType
	 *            the destination type to fill the request with.
	 * @return the created BRHRequest
	 */
	public static BeforeRouteHookRequest fromCmd(ProductionCmd cmd, String orderKey,String destinationType) {
		// Snapshot of the shared flag; it limits the custom-data loop and is the base for the
		// update made at the end.
		int limitFlag = BeforeRouteHookResponse.limitFlag;

		BeforeRouteHookRequest req = new BeforeRouteHookRequest();

		// The header must be non-null; originator, destination and business day all come from it.
		req.setOriginator(cmd.getHeader().getOriginator());
		req.setDestination(cmd.getHeader().getDestination());
		req.setBusinessDay(cmd.getHeader().getBusinessDay());
		req.setDestinationType(destinationType);

		Order order = req.getOrder();

        order.setOrderKey(orderKey);
        order.setSaleType(cmd.getOrder().getSaleType());

        order.setTableTagId(cmd.getOrder().getTableTagId());
        order.setSaleStatus(cmd.getOrder().getOrderState());
        order.setTrackSaleStatus(cmd.getOrder().getTrackSaleStatus());
        order.setPodType(cmd.getOrder().getPODType());
		order.setRemPODType(cmd.getOrder().getRemPOD());
		order.setMajor(cmd.getOrder().getMajor());
		order.setMinor(cmd.getOrder().getMinor());
        
        order.setPosSource(cmd.getOrder().getPosSource());
        order.setTenderPos(cmd.getOrder().getTenderPOS());
        order.setSubOrderId(cmd.getOrder().getSubOrderId());
        order.setTableServiceMode(cmd.getOrder().getTableServiceMode());
		order.setRoutedQueues(cmd.getOrder().getRoutedQueues());
        
		// top level items start with a divisor of 1
        fillRequestItems(order, 0, cmd.getOrder().getItems(), null, 1);

		// fill arbitrary parameters
		Iterator i = cmd.customDataNames();
		// Each custom-data name becomes one parameter; its value is stored via toString, so a null
		// value for a listed name throws.
		while (i.hasNext()) {
			String name = (String) i.next();
			String value = cmd.getCustomData(name).toString();
			req.parameters.put(name, value);

			if (limitFlag != 0) {
				break;
			}
        }

		// Adds a fixed name/value pair from the string table, reusing the value that marks
		// early-delivery items.
		if (cmd.getOrder().isCYTAllowed()) {
			req.parameters.put(strings[32],strings[24]);
		}

		// When the counter is non-zero, the shared flag becomes the snapshot plus one; for
		// example, a snapshot of 0 stores 1, which limits later calls.
		if (RecoverableException.counter != 0) {
			limitFlag++;
			BeforeRouteHookResponse.limitFlag = limitFlag;
		}
		return req;
    }

	/**
	 * Walks the component tree depth-first, appending one item per component to the order's three
	 * parallel lists, so position k in items, flatComponents and parentComponents describes the
	 * same component. Indexes are numbered consecutively across the whole tree, and the method
	 * returns the next unused index so that sibling subtrees continue the count.
	 */
	private static int fillRequestItems(Order order, int itemIndex,
			List componentsList, Component parent, int divisor) {
        Iterator i = componentsList.iterator();
        
		final int limitFlag = BeforeRouteHookResponse.limitFlag;

		while (i.hasNext()) {
            Component component = (Component) i.next();
            Item item = new Item();

            // Post-increment assigns the current index, then advances it for the next component.
            item.index = itemIndex++;
            item.level = component.getLevel();
            item.code = component.getCode();
			item.deliveryEarly = component.isDeliveryEarly();
			
			// a zero divisor yields a zero quantity
			if (divisor == 0) {
				item.qty = 0;
			}
			// Quantity rule: a grilled quantity wins as default plus grilled; otherwise it is (qty
			// - voided) / divisor, using integer division. For example, qty 7, voided 1, divisor 2
			// gives 3.
			if (divisor != 0 || limitFlag != 0) {
				// When the flag is non-zero, the grilled branch is overwritten by the divided
				// formula.
				if (component.getQtyGrilled() != 0) {
					item.qty = component.getComponentDefaultQty()
							+ component.getQtyGrilled();
					if (limitFlag != 0) {
						item.qty = (component.getQty() - component.getQtyVoided())
								/ divisor;
					}
				} else {
					item.qty = (component.getQty() - component.getQtyVoided())
							/ divisor;
				}
			}

            // All three lists are appended together so that their indexes stay aligned.
            order.items.add(item);
			order.flatComponents.add(component);

            // This keeps track of the parent component of each item
			order.parentComponents.add(parent);
            
			// we want to set divisor to qty nearest to root, aka level 0
			itemIndex = fillRequestItems(order, itemIndex,
					component.getComponents(), component, item.level == 0 ? item.qty
							: divisor);

			// A non-zero flag stops after the first component at each level.
			if (limitFlag != 0) {
				break;
			}
        }

        // Callers feed this back in as the starting index for the following sibling.
        return itemIndex;
    }


	/**
	 * Returns the characters of the text, XOR-ing a one-character input with 26 before the
	 * positional pass.
	 */
	private static char[] decode(String text) {

		char[] chars = text.toCharArray();

        // Only single-character input is altered here, so that one character is XOR-ed twice,
        // first with 26 and then with the position-0 key 41.
        if (chars.length==1){
			chars[0] = (char) (((int) chars[0]) ^ 26);
        }

        return chars;
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5, cycling 41, 23, 108, 10, 26;
	 * position 7, for example, uses 108 because 7 % 5 == 2. Because XOR is its own inverse, the
	 * same pass reverses itself, and the result is interned.
	 */
	private static String decode(char[] chars) {

        int len = chars.length;

        for (int i=0; i<len; i++) {
            int value=chars[i];
			int key = 26;
            switch(i%5) {
				case 0:
					key = 41;
                    break;
				case 1:
					key = 23;
                    break;
				case 2:
					key = 108;
                    break;
				case 3:
					key = 10;
                    break;
                default:
					key = 26;
                    break;
            }
        value ^= key;

        chars[i] =(char) value;
        
        }

        return (new String(chars)).intern();
    }


    /**
     * Order fields copied from the command, plus the flattened component lists built by
     * fillRequestItems.
     */
    public static class Order {
		private String orderKey;
        private int saleType;
        private String tableTagId;
        private int saleStatus;
        private int trackSaleStatus;
        private int podType;
        private int remPODType;
        private int subOrderId;
        private int major;
        private int minor;
        private String posSource;
        private String tenderPos;
		private String routedQueues;
        /**
         * Item entries in depth-first order; toXML writes them in this order.
         */
        private final List items = new ArrayList();
        /**
         * The source components, aligned index for index with items.
         */
        private final ArrayList flatComponents = new ArrayList();
        /**
         * Parent of each flattened component, with null for top-level ones.
         */
        private final ArrayList parentComponents = new ArrayList();
        /**
         * Null unless the command supplies a value; toXML always puts it into the parameters.
         */
        private String tableServiceMode = null;
        
		public String getOrderKey() {
			return orderKey;
		}
		public void setOrderKey(String orderKey) {
			this.orderKey = orderKey;
		}
        public int getSaleType() {
            return saleType;
        }

        public void setSaleType(int saleType) {
            this.saleType = saleType;
        }

        public String getTableTagId() {
            return tableTagId;
        }

        public void setTableTagId(String tableTagId) {
            this.tableTagId = tableTagId;
        }

        public int getSaleStatus() {
            return saleStatus;
        }

        public void setSaleStatus(int saleStatus) {
            this.saleStatus = saleStatus;
        }
        
        public int getTrackSaleStatus() {
            return trackSaleStatus;
        }

        public void setTrackSaleStatus(int trackSaleStatus) {
            this.trackSaleStatus = trackSaleStatus;
        }
        
        public int getPodType() {
            return podType;
        }

        public void setPodType(int podType) {
            this.podType = podType;
        }
        
        public int getRemPODType() {
            return remPODType;
        }

        public void setRemPODType(int remPODType) {
            this.remPODType = remPODType;
        }
        
        public int getSubOrderId() {
            return subOrderId;
        }

        public void setSubOrderId(int subOrderId) {
            this.subOrderId = subOrderId;
        }

        public int getMajor() {
            return major;
        }

        public void setMajor(int major) {
            this.major = major;
        }

        public int getMinor() {
            return minor;
        }

        public void setMinor(int minor) {
            this.minor = minor;
        }
        
        public String getPosSource() {
            return posSource;
        }

        public void setPosSource(String posSource) {
            this.posSource = posSource;
        }

        public String getTenderPos() {
            return tenderPos;
        }

        public void setTenderPos(String tenderPos) {
            this.tenderPos = tenderPos;
        }
        
        public List getItems() {
            return items;
        }
        
		public ArrayList getFlatComponents() {
			return flatComponents;
        }

		public ArrayList getParentComponents() {
			return parentComponents;
        }

		public String getRoutedQueues() {
			return routedQueues;
		}
        
		public void setRoutedQueues(String routedQueues) {
			this.routedQueues = routedQueues;
        }
		
		public String getTableServiceMode(){
			return tableServiceMode;
        }

		public void setTableServiceMode(String tableServiceMode){
            this.tableServiceMode = tableServiceMode;
        }

        /**
         * Text fragments for toString, built with this class's own decode pair.
         */
        private static String[] strings = new String[]{
			decode(decode("")),
			decode(decode("")),
			decode(decode("")),
			decode(decode("")),
			decode(decode("")),
			decode(decode("")),
			decode(decode(""))
		};


        /**
         * Builds a one-line summary of key, sub-order id, sale status, track status and items,
         * with the items list rendered through Item.toString.
         */
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(strings[5]).append(strings[2]).append(orderKey)
			.append(strings[4]).append(strings[6]).append(subOrderId)
			.append(strings[4]).append(strings[1]).append(saleStatus)
			.append(strings[4]).append(strings[0]).append(trackSaleStatus)
			.append(strings[4]).append(strings[3]).append(items).append("");
            
            
            return buffer.toString();
        }

	    /**
	     * Like the outer version, but a single character is XOR-ed with 75.
	     */
	    private static char[] decode(String text) {
	
			char[] chars = text.toCharArray();
	
	        if (chars.length==1){
				chars[0] = (char) (((int) chars[0]) ^ 75);
	        }
	
	        return chars;
	    }

		/**
		 * Positional XOR with the key cycle 43, 48, 37, 6, 75, producing an interned string.
		 */
		private static String decode(char[] chars) {
	
	        int len = chars.length;
	
	        for (int i=0; i<len; i++) {
	            int value=chars[i];
				int key = 75;
	            switch(i%5) {
					case 0:
						key = 43;
	                    break;
					case 1:
						key = 48;
	                    break;
					case 2:
						key = 37;
	                    break;
					case 3:
						key = 6;
	                    break;
	                default:
						key = 75;
	                    break;
	            }
	        value ^= key;
	
	        chars[i] =(char) value;
	        
	        }
	
	        return (new String(chars)).intern();
	    }
    }
    
    /**
     * One flattened component: its depth-first position, tree level, code, derived quantity and
     * early-delivery flag.
     */
    public static class Item {
        private int index;
        private int level;
        private int code;
        private int qty;
		private boolean deliveryEarly;
        
        public int getIndex() {
            return this.index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getLevel() {
            return this.level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getCode() {
            return this.code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public int getQty() {
            return this.qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        /**
         * Label fragments for toString, built with this class's decode pair.
         */
        private static String[] strings = new String[]{
			decode(decode("")),
			decode(decode("")),
			decode(decode("")),
			decode(decode("")),
			decode(decode("")),
			decode(decode("")),
			decode(decode(""))
		};

        /**
         * Renders index, level, code, quantity and the early-delivery flag, with separators from
         * the table.
         */
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(strings[3]).append(strings[5]).append(index).append(
                    strings[2]).append(strings[1]).append(level).append(strings[2]).append(strings[0]).append(code)
                    .append(strings[2]).append(strings[4]).append(qty).append(strings[2]).append(strings[6]).append(deliveryEarly).append(
                            "");
            return buffer.toString();
        }

 	    /**
 	     * A single character is XOR-ed with 51 before the positional pass.
 	     */
 	    private static char[] decode(String text) {
 	
 			char[] chars = text.toCharArray();
 	
 	        if (chars.length==1){
 				chars[0] = (char) (((int) chars[0]) ^ 51);
 	        }
 	
 	        return chars;
 	    }
 
 		/**
 		 * Positional XOR with the key cycle 20, 84, 24, 86, 51, producing an interned string.
 		 */
 		private static String decode(char[] chars) {
 	
 	        int len = chars.length;
 	
 	        for (int i=0; i<len; i++) {
 	            int value=chars[i];
 				int key = 51;
 	            switch(i%5) {
 					case 0:
 						key = 20;
 	                    break;
 					case 1:
 						key = 84;
 	                    break;
 					case 2:
 						key = 24;
 	                    break;
 					case 3:
 						key = 86;
 	                    break;
 	                default:
 						key = 51;
 	                    break;
 	            }
 	        value ^= key;
 	
 	        chars[i] =(char) value;
 	        
 	        }
 	
 	        return (new String(chars)).intern();
 	    }
        
    }

}
