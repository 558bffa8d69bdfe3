/*
 * Describes one product for the engine: its code, type, three prices, sale and exclusion flags,
 * family group, display order, a component list, a separate can-add list and free-form custom
 * parameters. It is a plain holder. getComponent searches the direct components in a straight scan
 * by product code, and toString prints the code with a class label taken from
 * IProduct.PRODUCTCLASS for the type.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.datatypes.IProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Classe que representa o produto (componentes e itens) para a engine. 
 */
public class Product {

	/**
	 * Null until setProductCode is called, which boxes the primitive argument.
	 */
	private Long productCode;
	private int type;
	private boolean salable;
	private long eatinPrice;
	private long takeoutPrice;
	private long otherPrice;
	private List components;
	private List canAdds;
	private int familyGroup;
	private int displayOrder;
	private boolean excludeFromAVM = false;
	private boolean excludeFromPromotion = false;
	private Map customParameters = new HashMap();

	public Product() {
		components = new ArrayList();
		canAdds = new ArrayList();
	}
	
	public Long getProductCode() {
		return productCode;
	}

	public int getType() {
		return type;
	}

	public long getEatinPrice() {
		return eatinPrice;
	}

	public long getTakeoutPrice() {
		return takeoutPrice;
	}

	public long getOtherPrice() {
		return otherPrice;
	}

	public List getComponents() {
		return components;
	}
	
	public List getCanAdds() {
		return canAdds;
	}

	/**
	 * Returns the first direct component whose code equals the argument, or null.
	 */
	public Component getComponent(Long productCode) {
		for (Iterator iter = getComponents().iterator(); iter.hasNext();) {
			Component component = (Component) iter.next();
			if (component.getProductCode().equals(productCode)) {
				return component;
			}
		}
		return null;
	}

	public void setProductCode(long productCode) {
		this.productCode = new Long(productCode);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setEatinPrice(long eatinPrice) {
		this.eatinPrice = eatinPrice;
	}

	public void setTakeoutPrice(long takeoutPrice) {
		this.takeoutPrice = takeoutPrice;
	}

	public void setOtherPrice(long otherPrice) {
		this.otherPrice = otherPrice;
	}

	/**
	 * Replaces the list, so later calls to add go into the new list.
	 */
	public void setComponents(List newComponents) {
		this.components = newComponents;
	}

    public boolean hasComponents() {
        return components.size() > 0;
    }

    public void add(Component c) {
        components.add(c);
	}

    /**
     * Built once when the class loads and placed between the code and the class label in toString.
     */
    private static String separator = fromChars(toChars(""));
	/**
	 * The type is used as an index into IProduct.PRODUCTCLASS, so a type outside that array makes
	 * toString throw ArrayIndexOutOfBoundsException.
	 */
	public String toString() {
		return new StringBuffer().append(productCode).append(separator).append(IProduct.PRODUCTCLASS[type]).append(")").toString();
	}

	public boolean isSalable() {
		return salable;
	}

	/**
	 * Only types 3 and 4 count as bundles.
	 */
	public boolean isBundle() {
		return type == 3 || type == 4;
	}

	public void setSalable(boolean salable) {
		this.salable = salable;		
	}

	protected int getFamilyGroup() {
		return familyGroup;
	}

	protected void setFamilyGroup(int familyGroup) {
		this.familyGroup = familyGroup;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	protected void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

    public final boolean isExcludeFromAVM() {
        return excludeFromAVM;
    }

    public final boolean isExcludeFromPromotion() {
        return excludeFromPromotion;
    }

    public final void setExcludeFromAVM(boolean excludeFromAVM) {
        this.excludeFromAVM = excludeFromAVM;
    }

    public final void setExcludeFromPromotion(boolean excludeFromPromotion) {
        this.excludeFromPromotion = excludeFromPromotion;
    }

	/**
	 * Replaces the whole map; setCustomParameter and getCustomParameter then work on the map
	 * passed in.
	 */
	public void setCustomParameters(Map customParameters) {
		this.customParameters = customParameters;
	}

	public void setCustomParameter(String key, String value) {
		customParameters.put(key, value);
	}
	
	public Map getCustomParameters() {
		return customParameters;
	}
	
	public String getCustomParameter(String key) {
		return (String) customParameters.get(key);
	}

	/**
	 * A one-character input is XOR-ed with 0x69 before fromChars runs.
	 */
	private static char[] toChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x69;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 and interns the result.
	 */
	private static String fromChars(char[] ca) {
		for (int i = 0, l = ca.length; i < l; i++) {
			char c = ca[i];
			switch (i % 5) {
			case 0:
				c ^= 0x52;
				break;
			case 1:
				c ^= 0x06;
				break;
			case 2:
				c ^= 0x3C;
				break;
			case 3:
				c ^= 0x67;
				break;
			default:
				c ^= 0x69;
			} 
			ca[i] = c;
		}
		return new String(ca).intern();
	}
}
