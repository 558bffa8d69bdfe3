package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.product.AutoCondimentDisplay;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.factory.ObjectFactory;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExcessItem implements Serializable {
	private static final transient Log LOG = LogFactory.getLog(ExcessItem.class);

	private static final long serialVersionUID = 8416947005548443925L;
	private final int quantity;
	private final int productCode;
	private final transient IProduct product;
	private final long madeTime;
	private final long lifeTime;
	private final boolean bufferEngineItem;
	private final List grilledComponets;

	private int usedQty;
	private boolean isFromGlobal= false;
	
	
	/**
	 * Outputs contents of map to the console with key and values in separate
	 * lines
	 * 
	 * @param map A map of ExcessItem argLists hashed by toste code Integer
	 *            keys
	 */
	static void dbg(final Map map) {
		System.out.println(strings[4]);
		for (Iterator blocks = map.values().iterator(); blocks.hasNext();) { //parse though map
			for (Iterator block = ((List) blocks.next()).iterator(); block.hasNext();) { //parse through linked list
				ExcessItem current = (ExcessItem) block.next();
				System.out.println(current.toString());
			}
		}
		System.out.println(strings[3]);
	}

	/**
	 * Resets the number of taste codes allocated and sets the state of the
	 * waste pool to the state before any items were taken
	 * 
	 * @param map A ShortMap of ExcessItem argLists hashed by toste code
	 *            Integer keys
	 */
	static void resetBlockList(final Map map) {
		for (Iterator blocks = map.values().iterator(); blocks.hasNext();) { //parse though map
			for (Iterator block = ((List) blocks.next()).iterator(); block.hasNext();) { //parse through linked list
				ExcessItem current = (ExcessItem) block.next();
				current.setUsedQty(0);
			}
		}
	}

	/**
	 * Attempts to find a waste item that can satisfy the item described by
	 * comp If found then returns the used waste item or null otherwise. If
	 * force is set to true, the items returned are not removed from the system
	 * so thus cent be used as final decisions without further unsafe tampering
	 * 
	 * @param map A ShortMap of ExcessItem argLists hashed by toste code
	 *            Integer keys
	 * @param comp A Component structure that you are looking to match
	 * @param qty Number of items you are looking to match
	 * @param force Allows for the item to be taken even if expired
	 * @returns The excess item taken from the waste, or null if none matches
	 */
	static ExcessItem getExcessItem(final Map map, final Order.Component comp, final int qty, final boolean force, final boolean onlyNot) {
		final List list = (List) map.get(new Integer(comp.getCode()));
		ExcessItem waste, ret = null;

		if (list != null && list.size() > 0) {
			for (Iterator it = list.iterator(); it.hasNext(); ) {
				waste = (ExcessItem) it.next();
				if ((waste.isWasteOf(comp, onlyNot))) {
					if (waste.getQuantity() > 0 && (waste.canBeTaken() || force)) {
						int itemQty = (waste.getQuantity() > qty ? qty : waste.getQuantity());
						if (comp.getComponents().size() == 0 && comp.getQtyGrilled() == 0 && waste.grilledComponets.size() > 0) continue;
						try {
							ret = comp.createExcessItem(itemQty, waste.getMadeTime(), waste.getLifeTime(), waste.getBeGenerated());
							ret.isFromGlobal = waste.isFromGlobal;
							if (force || itemQty != waste.getQuantity()) {
								waste.setUsedQty(waste.getUsedQty() + itemQty);
							}
							else {
								it.remove();
							}
						} catch (Exception e) {
							ret = null;
							ExcessItem.LOG.warn(strings[5] + comp.getCode());
						}
						break;
					} else {
						ret = null;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Finds the excess item of productCode and, if not found returns a newly
	 * created argumentList in its place and returns that. If returns the newly
	 * created resource it also adds the resource into the store blocks table
	 * 
	 * @param map A ShortMap of ExcessItem argLists hashed by toste code
	 *            Integer keys
	 * @param productCode Product code of the item that you are looking to
	 *            return a ExcessItemList for
	 */
	static LinkedList assertExcessItem(final Map map, final int productCode) {
		final Integer key = new Integer(productCode);
		LinkedList blocks = (LinkedList) map.get(key);

		if (blocks == null) {
			blocks = new LinkedList();
			map.put(key, blocks);
		}
		return blocks;
	}

	/**
	 * Prepares an Order structure containing all wasted items that computer
	 * have been allotted. Computes the new blockedList removing all used
	 * entries
	 * 
	 * @param map A ShortMap of ExcessItem argLists hashed by toste code
	 *            Integer keys
	 */
	static Order createWasteOrder(final Map map) {
		Order order = null;

		for (Iterator lists = map.values().iterator(); lists.hasNext();) { //parse though map
			final List list = (List) lists.next();

			for (Iterator block = list.iterator(); block.hasNext();) { //parse through linked list
				final ExcessItem current = (ExcessItem) block.next();

				if (current.canBeDiscarded()) {
					block.remove();
					continue;
				}
				if (current.canBeTaken()) {
					continue;
				}
				block.remove();
				final int qty = current.getQuantity();
				if (qty > 0) {
					if (order == null) {
						order = new Order(Integer.parseInt(
							StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId()),
							0, 0, 0, 0, 0, 0, 0, false, SystemHelper.ZERO, SystemHelper.ZERO, 0);
					}
					Order.Item item = new Order.Item(current.getProductCode(), qty, SystemHelper.ZERO, SystemHelper.ZERO, 0, new int[0], 0, false, 0, false);
					item.setProduct(current.product);
					item.getComponents().addAll(current.getGrilledComponets());
					item.setACDisplay(AutoCondimentDisplay.retrieveCondimentDisplay(item.getProduct()));
					order.addItem(item);
				}
			}
			if (list.size() == 0) {
				lists.remove();
			}
		}
		return order;
	}

	/**
	 * Creates an excess item for a product that has been made.
	 * 
	 * @param product IProduct The product of the item that is thrown away
	 * @param grillItems List The grilled components of the item, may be null
	 * @param qty int The number of that product that have been made
	 * @param maketime long The time that the items were made
	 * @param lifetime long The amount of time that the item lasts before it
	 *            expires
	 * @param isBufferMadeItem boolean If the item was made via the BufferEngine
	 */
	public ExcessItem(final IProduct product, final List grillItems, final int qty, final long maketime,
		final long lifetime, final boolean isBufferMadeItem)
		throws Exception {
		super();
		productCode = Integer.parseInt(product.getProductCode());
 
		this.product = product;
		quantity = qty;
		madeTime = maketime;
		lifeTime = lifetime;
		bufferEngineItem = isBufferMadeItem;

		if (grillItems == null) {
			this.grilledComponets = Collections.EMPTY_LIST;
		} else {
			this.grilledComponets = new LinkedList();
			for (Iterator items = grillItems.iterator(); items.hasNext();) {
				Order.Component item = (Order.Component)items.next();

				if (item.getQty() == 0 || item.getType() == 3) {
					continue;
				}
				this.grilledComponets.add(ObjectFactory.clone(item));
			}
		}
	}

	/**
	 * Returns the quantity of accessible items
	 * 
	 * @returns Quantity of unused items
	 */
	public int getQuantity() {
		return quantity - usedQty;
	}

	/**
	 * Returns the product code of the item stored here
	 * 
	 * @returns Product code of the item stored here
	 */
	public int getProductCode() {
		return productCode;
	}

	/**
	 * Returns the timeMade of this ExcessItem
	 * 
	 * @returns timeMade of this ExcessItem
	 */
	public long getMadeTime() {
		return madeTime;
	}

	/**
	 * Returns the lifeTime of this ExcessItem
	 * 
	 * @returns lifeTime of this ExcessItem
	 */
	public long getLifeTime() {
		return lifeTime;
	}

	/**
	 * Returns whether this item was generated via the BufferEngine or not
	 * 
	 * @return If this item was made via the BufferEngine
	 */
	public boolean getBeGenerated() {
		return bufferEngineItem;
	}

	/**
	 * Checks if this ExcessItem is from Global Waste
	 * 
	 * @returns if this ExcessItem is from Global Waste
	 */
	public boolean isFromGlobal() {
		return isFromGlobal;
	}
	
	/**
	 * Returns proposed grilled items of the item held
	 * 
	 * @returns List of grilled items of the item held
	 */
	protected List getGrilledComponets() {
		return grilledComponets;
	}

	/**
	 * Sets number of taste codes that are being used
	 * 
	 * @param qty number of tasted codes being used for this excess item
	 */

	public void setUsedQty(final int qty) {
		this.usedQty = qty;
	}
	
	/**
	 * Returns number of taste codes that are being used
	 * 
	 * @returns number of tasted codes being used for this excess item
	 */

	protected int getUsedQty() {
		return usedQty;
	}

	/**
	 * Checks if this waste has the same characteristics as newItem
	 * 
	 * @param newItem Object to compare to this object
	 * @return true if newItem has simmilar characteristics, false otherwise
	 */
	public boolean isWasteOf(final Order.Component newItem, final boolean onlyNot) {
		if (newItem == null) return false;
		if (newItem.getCode() != productCode) return false;
		return validateGrillItems(newItem.getComponents(), onlyNot);
	}
	
	protected static final String SECTION_CASCADE = xorString(xorChars(""));
	protected static final String PARAM_CASCADE_ENABLED = xorString(xorChars(""));

	protected boolean cascadeEnabled= Boolean.valueOf(StoreDB.getInstance().getConfiguration().getParameter(ExcessItem.SECTION_CASCADE, ExcessItem.PARAM_CASCADE_ENABLED)).booleanValue();

	/**
	 * Removes components with zero quantity, remove-type components unless
	 * onlyNot is set, and delivered components when cascade is enabled
	 * @param components Components to filter
	 * @param onlyNot Keeps remove-type components when set
	 * @return The remaining components
	 */
	private List removeUnecessryItem(final List components, final boolean onlyNot){
		List newComponents= new LinkedList();
		for (Iterator items= components.iterator(); items.hasNext();) {
			Order.Component comp= (Order.Component) items.next();
			if(cascadeEnabled){
			if(comp.getQty()==0||(!onlyNot&&comp.getType() == 3)||comp.isDelivered()){
				continue;
			}

			newComponents.add(comp);
			}
			else{
				if(comp.getQty()==0||(!onlyNot&&comp.getType() == 3)){
					continue;
				}

				newComponents.add(comp);
			}
		}
		return newComponents;
	}

	/**
	 * Checks that another item is like this argumentList based on the
	 * grilledComponets. The grilledComponets are assumed to be in the same
	 * order
	 * 
	 * @param newComponets A List of Order.Components
	 */
	private boolean validateGrillItems(final List newComponets, final boolean onlyNot){
		//if no order comp assume passing
		if (newComponets.size() == 0) return true;
		List newComp= removeUnecessryItem(newComponets, onlyNot);
		List oldComp= removeUnecessryItem(grilledComponets, onlyNot);

		//if either list is null assume passing
		if (newComp == null || oldComp == null) {
			return true;
		}
		//if lists diff sizes fail
		if (newComp.size() != oldComp.size()) {
			return false;
		}

		int idx = 0;
		for (Iterator items = newComp.iterator(); items.hasNext();) { //parse through linked list
			Order.Component newItem = (Order.Component)items.next();
			Order.Component oldItem = (Order.Component) oldComp.get(idx++);

			//if one or more items is different then it will be a waste
			if (newItem.getCode() != oldItem.getCode()) {
				return false;
			}
			if (newItem.getGrilledQty() != oldItem.getGrilledQty()) {
				return false;
			}
			if (newItem.getModifier() != oldItem.getModifier()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks that another object is a simmilar excess item to this. Since this
	 * method is used by take waste, it is assumed that the exess item represents
	 * the waste and the o object represents the object that you wan't to turn
	 * into waste
	 * 
	 * @param o Object to compare to this object
	 * @return true if o is simmilar to this, false otherwise
	 */
	public boolean equals(final Object o) {
		if (o instanceof ExcessItem) {
			final ExcessItem newItem = (ExcessItem) o;
			
			//if it is not the same object attempt to compare the data
			if (newItem.productCode != productCode) {
				return false;
			}
			return validateGrillItems(newItem.grilledComponets, true);
		}
		return false;
	}

	/**
	 * Requirement for correct use in maps where it is inserted as an element
	 * 
	 * @return super.hashCode();
	 */
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Checks if Waste can be used if it is itself has not expired
	 * 
	 * @return true or false based on life
	 */
	public boolean canBeTaken() {
		if (getQuantity() > 0 && madeTime > 0 && lifeTime != 0) {
			return System.currentTimeMillis() < madeTime + lifeTime;
		} else {
			return true;
		}
	}

	/**
	 * Checks if Waste can still be on the table
	 * 
	 * @return true if all of the item has been used
	 */
	public boolean canBeDiscarded() {
		return getQuantity() == 0;
	}
	
	/**
	 * returns this Excess Item as String
	 * 
	 * @return string representation of this excess item for viewing
	 */
	public String toString() {
		StringBuffer str= new StringBuffer();
		str.append(strings[2]).append(productCode).append(strings[1]).append(quantity);
		str.append(strings[0]).append(usedQty);
		return str.toString();
	}

	/**
	 * Releases the given ExcessItem to the global waste.
	 * 
	 * @param blocks Hashed excess item list to place this excess item into
	 * @param ei Excess item to release
	 */
	public static void releaseToGlobal(Map blocks, ExcessItem ei) {
		ei.isFromGlobal = true;
		ExcessItem.assertExcessItem(blocks, ei.getProductCode()).add(ei);
	}

	private static String[] strings;
	static {
		String []buff ={
				xorString(xorChars("")),
				xorString(xorChars("")),
				xorString(xorChars("")),
				xorString(xorChars("")),
				xorString(xorChars("")),
				xorString(xorChars(""))
				};
		strings= buff;
	}
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    private static String xorString(char[] chars) {
        int index = 0;
        for (int end = chars.length; index < end; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[index] ^= key;
        }
        return (new String(chars)).intern();
    }

}
