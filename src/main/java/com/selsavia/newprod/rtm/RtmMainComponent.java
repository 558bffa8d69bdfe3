/*
 * Models one main component of a routed order item that is watched by the rapid-turnover monitor,
 * and builds the list of grill ingredients that change or add to its standard build.
 * fillIngredients walks the ordered item's components and sorts each into a config type with
 * findComponentConfiguration. The monitor type of each component's product then decides the next
 * step: clear and rebuild the list with negative default quantities, swap in a substitute, or add
 * the ordered quantity. The list ends sorted by product code, and equals, clone and
 * getIngredientListAsString work from it. The static stopAfterFirst flag is also read by the
 * repository, and it makes many of these loops stop at their first match.
 */
package com.selsavia.newprod.rtm;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.RapidTurnoverMonitor;
import com.selsavia.newprod.core.Order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RtmMainComponent implements Serializable {
    /** Control-flow flag read by the routed-order code: 0 keeps the normal path. */
    public static boolean _0_2;

	private static final long serialVersionUID = 7640606276405909856L;
	/**
	 * The constructor sets this to 1, and clone goes through the constructor, so a clone always
	 * starts with quantity 1.
	 */
	private int quantity;
	private int productCode;
	private int threshold;
	private String orderKey;
	/**
	 * Holds RtmGrillIngredient objects; fillIngredients leaves it sorted by ascending product
	 * code.
	 */
	private List grillIngredientsList;
	private IProduct product;
	private Order.Component routedItem;
	/**
	 * One value shared by every instance and by RoutedItemWasteInfoRepository. When true, many
	 * scanning loops here and in the repository stop after their first match or change.
	 */
	public static boolean stopAfterFirst;
	/**
	 * fillIngredients compares monitor types with entries 0 to 3, and toString uses entries 4 to 9
	 * as labels.
	 */
	private static String[] strings = new String[]{
		RtmMainComponent.decode(RtmMainComponent.toChars("")),
		RtmMainComponent.decode(RtmMainComponent.toChars("")),
		RtmMainComponent.decode(RtmMainComponent.toChars("")),
		RtmMainComponent.decode(RtmMainComponent.toChars("")),
		RtmMainComponent.decode(RtmMainComponent.toChars("")),
		RtmMainComponent.decode(RtmMainComponent.toChars("")),
		RtmMainComponent.decode(RtmMainComponent.toChars("")),
		RtmMainComponent.decode(RtmMainComponent.toChars("")),
		RtmMainComponent.decode(RtmMainComponent.toChars("")),
		RtmMainComponent.decode(RtmMainComponent.toChars("")),};
	
	
    public RtmMainComponent(int productCode, int threshold, String orderKey, Order.Component routedItem, IProduct product) {
		this.productCode = productCode;
		this.quantity = 1;
		// The list starts empty; fillIngredients must be called to fill it.
		this.grillIngredientsList = new ArrayList();
		this.threshold = threshold;
		this.orderKey = orderKey;
		this.routedItem = routedItem;
		this.product = product;
    }
    
	public Order.Component getRoutedItem() {
		return routedItem;
	}
	public void setRoutedItem(Order.Item routedItem) {
		this.routedItem = routedItem;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public int getProductCode() {
		return productCode;
	}
	public void setProductCode(int productCode) {
		this.productCode = productCode;
	}
	public int getThreshold() {
		return threshold;
	}
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
	public String getOrderKey() {
		return orderKey;
	}
	public void setOrderKey(String orderKey) {
		this.orderKey = orderKey;
	}
	public List getGrillIngredients() {
		return grillIngredientsList;
	}
	public void setGrillIngredients(List grillIngredients) {
		this.grillIngredientsList = grillIngredients;
	}


	/**
	 * Makes a new list holding clones of each ingredient (only the first one when stopAfterFirst
	 * is set). The product and routed item references are shared, not copied.
	 */
	public Object clone() {
		RtmMainComponent rtmClone;

		rtmClone = new RtmMainComponent(this.productCode, this.threshold, this.orderKey, this.routedItem, this.product);

		for (Iterator iterator= this.grillIngredientsList.iterator(); iterator.hasNext();) {
			RtmGrillIngredient ing = (RtmGrillIngredient) iterator.next();
			rtmClone.getGrillIngredients().add(ing.clone());
			if (stopAfterFirst)
				break;
		}
		return rtmClone;
	}
    
    /**
     * Equal when the product codes match and each ingredient list contains every element of the
     * other, using RtmGrillIngredient.equals (code and quantity). Counts are not compared, so [A,
     * A] equals [A]. Quantity, threshold, order key and routed item are ignored. A null argument
     * throws NullPointerException, and an argument of another class throws ClassCastException.
     */
    public boolean equals(Object object) {
    	RtmMainComponent rtmMainComponent = (RtmMainComponent)object;
    	if (rtmMainComponent.getProductCode() != this.productCode) 
    		return false;
    	
    	for (Iterator iterator = rtmMainComponent.getGrillIngredients().iterator(); iterator.hasNext();) {
			RtmGrillIngredient ingredient = (RtmGrillIngredient) iterator.next();
			if (grillIngredientsList.contains(ingredient) == false) {
				return false;
			}
		}
    	
    	for (Iterator iterator = this.grillIngredientsList.iterator(); iterator.hasNext();) {
			RtmGrillIngredient ingredient = (RtmGrillIngredient) iterator.next();
			if (rtmMainComponent.getGrillIngredients().contains(ingredient) == false) {
				return false;
			}
		}
    	
    	return true;
    }
	

    /**
     * Pairs a product-db Component with the config type that the routed item's product gives it;
     * only findComponentConfiguration creates these.
     */
    private class ComponentData {
    	private Component component;
    	private int configType;
    	
		public ComponentData(Component component, int configType) {
			this.configType = configType;
			this.component = component;
		}
		public Component getProductDbComponent() {
			return component;
		}
		public int getConfigType() {
			return configType;
		}
    	
    }
    

    /**
     * Returns a single space for an empty list. Otherwise it appends each ingredient's product
     * code and then its quantity, in list order.
     */
    public String getIngredientListAsString() {
    	
    	StringBuffer ret = new StringBuffer();
    	
    	
    	if (grillIngredientsList.size() == 0) {
    		return " ";
    	}
    	

    	for (Iterator iter = this.grillIngredientsList.iterator(); iter.hasNext();) {
    		RtmGrillIngredient ing = (RtmGrillIngredient) iter.next();
    		ret.append(ing.getProductCode());
    		ret.append("");
    		ret.append(ing.getQuantity());
    		ret.append("");	
    		if (stopAfterFirst)
       		break;
    	}
    	

    	return ret.toString();
    }
    	
	public void fillIngredients(Order.Component routedItemPar) {
		// Holds codes, as strings, of substitutes already written by removeIngredientByComponent,
		// so the add step below skips them.
		List alreadyHandled = new ArrayList(); 
		// Becomes true when the first removed component (modifier 2) rebuilds the list. Later
		// removals then only delete their own ingredient.
		boolean compositionParsed = false;
		// The flag is read once, so every branch of this pass sees the same value.
		boolean stop = stopAfterFirst;
		for (Iterator iter = routedItemPar.getComponents().iterator(); iter.hasNext();) {
			Order.Component component = (Order.Component)iter.next();
			// The product lookup below still runs for every component, but a component found in
			// none of the product's lists gives null and is skipped.
			ComponentData componentData = findComponentConfiguration(routedItemPar, component.getCode());
			boolean isCanAdd = false;
			
			IProduct product =ProductDb.getInstance().getProduct(String.valueOf(component.getCode()));			
			RapidTurnoverMonitor rapidTurnoverMonitor = product == null ? null : product.getProduction().getRapidTurnoverMonitor();
			
			if (componentData == null) {
				continue;
			}
			
			// removed components skip the monitor type checks below
			boolean skipRtmChecks = false;
			// Modifier 2 marks a component taken off the item. The first such component calls
			// removeIngredients, which keeps comments, drops the other ingredients and rebuilds
			// negative default quantities. Later ones only delete the ingredient with their own
			// code, and also call removeIngredients again when stop is set.
			if (component.getModifier() == 2) {
				if (compositionParsed) {
					removeGrillIngredientByCode(String.valueOf(component.getCode()));
					if (stop) {
						removeIngredients(routedItemPar, component.getCode());
						compositionParsed = true;
					}
				} else {
					removeIngredients(routedItemPar, component.getCode());
					compositionParsed = true;
				}
			
				// A removed can-add still reaches the add step through isCanAdd, and it skips the
				// monitor checks unless stop is set. A removed component of any other config type
				// always skips them.
				if (componentData.getConfigType() ==  RtmGrillIngredient.CANADD) {
					isCanAdd = true;
					if ( stop == false) {
						skipRtmChecks = true;
					}
				} else {
					skipRtmChecks = true;
				}
			}

			if (!skipRtmChecks) {
				// Monitor type entry 2 rebuilds the list from the composition without this
				// component. When stop is false, the loop ends here, so later components are not
				// examined but the list is still sorted.
				if (rapidTurnoverMonitor != null && rapidTurnoverMonitor.getType().equals(strings[2])) {
					removeIngredients(routedItemPar, component.getCode());
					// ends the scan of the remaining components
					if (stop == false) {
						break;
					}
				}
				
				// Monitor type entry 1 replaces the substitute named by getSubstituteOnRTM with a
				// negative default quantity and records that code. The substitute must be a
				// numeric code that findComponentConfiguration finds on the routed item; otherwise
				// parseInt or getConfigType throws.
				if (rapidTurnoverMonitor != null && rapidTurnoverMonitor.getType().equals(strings[1])) {
					removeIngredientByComponent(
						componentData.getProductDbComponent().getSubstituteOnRTM(), 
						routedItemPar.getProduct(),
						(findComponentConfiguration(
							routedItemPar, 
							Integer.parseInt(componentData.getProductDbComponent().getSubstituteOnRTM()))
						).getConfigType());
					alreadyHandled.add(componentData.getProductDbComponent().getSubstituteOnRTM());
				}
			}

			
			// The add step needs three things: this component must impact this main component's
			// product code; either no removal has rebuilt the list yet, or the component is a
			// can-add or a comment; and the code must not already be handled as a substitute.
			if(
				String.valueOf(productCode).equals(componentData.getProductDbComponent().getProductCodeImpactedOnRTM())
				&& 
				(
					compositionParsed == false || isCanAdd
					|| componentData.getConfigType() ==  RtmGrillIngredient.COMMENT
				) 
				&&
				alreadyHandled.contains(String.valueOf(component.getCode())) == false
			) {
			
				// Only monitor types entry 3 or entry 0 add an ingredient. It carries the ordered
				// grilled quantity, and the monitor type becomes its type string.
				if (	rapidTurnoverMonitor != null &&
					(
						strings[3].equals(rapidTurnoverMonitor.getType())
						|| 
						strings[0].equals(rapidTurnoverMonitor.getType())
					) 
				) {
					createIngredient(component.getGrilledQty(), component.getProduct(), componentData.getProductDbComponent(), rapidTurnoverMonitor.getType(), component.getModifier(), componentData.getConfigType());
					if (stop) {
						break;
					}
				}
			}
		}
		
		// order ingredients by product code
		Collections.sort(grillIngredientsList, new Comparator() {
			// Sorts ascending; codes 12 and 34 give 12 - 34 < 0, so 12 comes first.
			public int compare(Object o1, Object o2) {
			    RtmGrillIngredient  rtm1 = (RtmGrillIngredient) o1;
			    RtmGrillIngredient  rtm2 = (RtmGrillIngredient) o2;
			    return rtm1.getProductCode() - rtm2.getProductCode();
			}
		});
	}

	/**
	 * Parses the product's code as an int, which throws NumberFormatException for non-numeric
	 * codes, then appends without checking for duplicates. Callers that replace an ingredient
	 * remove the old code first.
	 */
	private void createIngredient(int qty, IProduct product, Component component, String rtmType, int modifier, int configType) {
		
	     // create and add grill ingredient
		RtmGrillIngredient grillIngredient = new RtmGrillIngredient(
            Integer.parseInt(product.getProductCode()), qty, 
			rtmType, product, component, modifier, configType);
		grillIngredientsList.add(grillIngredient);

	}

	/**
	 * Replaces the ingredient for impactedProductCode with one of negative default quantity and
	 * modifier 0; a default of 2 gives -2. Nothing happens if the code is not in the product db,
	 * if it is not in the given product's composition, if it does not impact this main component,
	 * or if its product has no monitor.
	 */
	private void removeIngredientByComponent(String impactedProductCode, IProduct product, int configType) {
		Component component= product.getComposition().getComponent(impactedProductCode);
		IProduct impactedProduct = ProductDb.getInstance().getProduct(String.valueOf(impactedProductCode));
		if ( impactedProduct == null ) {
			return;
		}
		RapidTurnoverMonitor rapidTurnoverMonitor = impactedProduct.getProduction().getRapidTurnoverMonitor();
		if (component != null && String.valueOf(productCode).equals(component.getProductCodeImpactedOnRTM()) && rapidTurnoverMonitor != null) {
			removeGrillIngredientByCode(String.valueOf(impactedProductCode));
			createIngredient(-component.getDefaultQuantity(), impactedProduct, component, rapidTurnoverMonitor.getType(), 0, configType);
		}	    	
	}
	
	/**
	 * Removes every ingredient whose code equals the parsed code, or only the first one when
	 * stopAfterFirst is set. The code must be numeric.
	 */
	private void removeGrillIngredientByCode(String code) {
		for (Iterator iterator = grillIngredientsList.iterator(); iterator.hasNext();) {
			RtmGrillIngredient grillIngredient= (RtmGrillIngredient)iterator.next();
			if (grillIngredient.getProductCode() == Integer.parseInt(code)) { 
				iterator.remove();
				if (stopAfterFirst) 
					break;
			}
		}
	}
	
	
	/**
	 * Rebuilds the list as the standard build minus one component. It first drops the non-comment
	 * ingredients, then adds a negative default quantity for each composition component that
	 * impacts this main component, except productCodeImpactingRTM.
	 */
	private void removeIngredients(Order.Component routedItem, int productCodeImpactingRTM) {

		boolean stop = stopAfterFirst;
		for (Iterator iterator = grillIngredientsList.iterator(); iterator.hasNext();) {
			RtmGrillIngredient grillIngredient= (RtmGrillIngredient)iterator.next();			
			// Comment ingredients stay, so comments survive the rebuild.
			if (grillIngredient.getConfigType() != RtmGrillIngredient.COMMENT) {
				iterator.remove();
				if (stop)
					break;
			}
		}

		
		for (Iterator iter = routedItem.getProduct().getComposition().getComponent().iterator(); iter.hasNext();) {
			Component component = (Component)iter.next();
			
			if (component.getProductCode().equals(String.valueOf(productCodeImpactingRTM))) {
				continue;
			}
			
			// only components impacting this main component are handled
			if (String.valueOf(productCode).equals(component.getProductCodeImpactedOnRTM())) {
				// Plain-grill components get no negative entry, unless stop is set.
				if ( component.getPlainGrill() == true && stop == false) {
					continue;
				}
				// This cannot return null here, because findComponentConfiguration searches this
				// same composition list first.
				ComponentData componentData = findComponentConfiguration(
					routedItem, 
					Integer.parseInt(component.getProductCode())
				);

				IProduct product = ProductDb.getInstance().getProduct(component.getProductCode());
			
				// The component's product must exist in the product db and have a monitor;
				// otherwise this call throws NullPointerException.
				createIngredient(-component.getDefaultQuantity(), product, component, product.getProduction().getRapidTurnoverMonitor().getType(), 0, componentData.getConfigType());
				if (stop) 
					break;
			}
			
		  }

	}

	
	/**
	 * Searches the routed item's product in a fixed order: composition, can-adds, comments,
	 * auto-condiments. It returns the first match by code string, tagged COMPOSITION, CANADD,
	 * COMMENT or COMPOSITION, so a code found in several lists gets the earliest list's type. It
	 * returns null when the code is in none of them; the composition must be non-null, while the
	 * other lists may be null.
	 */
	private ComponentData findComponentConfiguration(Order.Component routedItem, int componentCode) {

		for (Iterator iterator = routedItem.getProduct().getComposition().getComponent().iterator(); iterator.hasNext();) {
			Component component = (Component) iterator.next();
			if (component.getProductCode().equals(String.valueOf(componentCode))) {
				return new ComponentData(component,RtmGrillIngredient.COMPOSITION);
			}
		}
		
		if (routedItem.getProduct().getCanAdds() != null) {
			for (Iterator iterator = routedItem.getProduct().getCanAdds().getComponent().iterator(); iterator.hasNext();) {
				Component component = (Component) iterator.next();
	
				if (component.getProductCode().equals(String.valueOf(componentCode))) {
					return new ComponentData(component,RtmGrillIngredient.CANADD);
				}
			}
		}	
			
		if (routedItem.getProduct().getComments() != null) {
			for (Iterator iterator = routedItem.getProduct().getComments().getComponent().iterator(); iterator.hasNext();) {
				Component component = (Component) iterator.next();
	
				if (component.getProductCode().equals(String.valueOf(componentCode))) {
					return new ComponentData(component,RtmGrillIngredient.COMMENT);
				}
			}
		}	
		
		if (routedItem.getProduct().getAutoCondiments() != null) {
			for (Iterator iterator = routedItem.getProduct().getAutoCondiments().getComponent().iterator(); iterator.hasNext();) {
				Component component = (Component) iterator.next();
	
				if (component.getProductCode().equals(String.valueOf(componentCode))) {
					return new ComponentData(component,RtmGrillIngredient.COMPOSITION);
				}
			}
		}
		
		return null;
	}

	/**
	 * The ingredient list and routed item print through their own toString methods.
	 */
	public String toString() {
		return strings[7] + quantity + strings[4] + productCode + strings[6] + threshold + strings[9] + orderKey + strings[5] +
			grillIngredientsList + strings[8] + routedItem;
	}

	public IProduct getProduct() {
		return product;
	}

	public void setProduct(IProduct product) {
		this.product = product;
	}
	

	
	 /**
	  * Only a one-character input is changed, XOR'd with 0x31; other inputs come back unchanged as
	  * a char array.
	  */
	 private static char[] toChars(String plain) {
	   char[] chars = plain.toCharArray();
	   if (chars.length == 1) chars[0] ^= 0x31;
	   return chars;
	 }


	 /**
	  * XORs each char in place with a mask that repeats every five positions (43, 24, 4, 77, 49);
	  * index 6 gives 6 % 5 = 1, so mask 24. The result is interned.
	  */
	 private static String decode(char[] chars) {
	   for (int i = 0, length = chars.length; i < length; i ++) {
	    char mask;
	    switch (i % 5) {
	    case 0: mask = 43; break;
	    case 1: mask = 24; break;
	    case 2: mask = 4; break;
	    case 3: mask = 77; break;
	    default: mask = 49;
	    }
	    chars[i] ^= mask;
	   }
	   return new String(chars).intern();
	 }


	
}
