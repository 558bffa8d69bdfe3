/*
 * Represents one ingredient line under a monitored main component: product code, signed quantity,
 * config type, a type string, the product and its product-db component, and a modifier.
 * RtmMainComponent creates these entries while filling its list. It compares them through equals
 * when it compares two main components, and copies them in its clone.
 */
package com.selsavia.newprod.rtm;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.Component;

import java.io.Serializable;

public class RtmGrillIngredient implements Serializable {
	private static final long serialVersionUID = -6305974665454850936L;
	/**
	 * Config type values. RtmMainComponent.findComponentConfiguration produces COMPOSITION, CANADD
	 * or COMMENT; it tags auto-condiment components as COMPOSITION too, not AUTOCONDIMENT.
	 */
	public final static int COMPOSITION = 0;
	public final static int CANADD = 1;
	public final static int COMMENT = 2;
	public final static int AUTOCONDIMENT = 3;
	private int quantity;
	private int productCode;
	private int configType;
	/**
	 * RtmMainComponent.createIngredient stores the product's monitor type string here.
	 */
	private String componentType;
	private IProduct product;
	private Component productDbComponent;
	private int modifier;
	private static String[] strings = new String[]{
		RtmGrillIngredient.decode(RtmGrillIngredient.toChars("")),
		RtmGrillIngredient.decode(RtmGrillIngredient.toChars("")),
		RtmGrillIngredient.decode(RtmGrillIngredient.toChars("")),
		RtmGrillIngredient.decode(RtmGrillIngredient.toChars("")),
		RtmGrillIngredient.decode(RtmGrillIngredient.toChars("")),
		RtmGrillIngredient.decode(RtmGrillIngredient.toChars("")),
		RtmGrillIngredient.decode(RtmGrillIngredient.toChars(""))};

	/**
	 * Sets only the product code; quantity stays 0 and the object fields stay null.
	 */
	public RtmGrillIngredient(int productCode) {
		this.productCode = productCode;
    }

	public RtmGrillIngredient(int productCode, int quantity, String componentType, IProduct p, Component productDbComponent, int modifier, int configType) {
		this.productCode = productCode;
		this.quantity = quantity;
		this.componentType = componentType;
		this.product = p;
		this.productDbComponent = productDbComponent;
		this.modifier = modifier;
		this.configType = configType;
	}
	
	/**
	 * Shallow copy: the product and productDbComponent references are shared with the original,
	 * and only the int and String fields are copied as values.
	 */
	public Object clone() {
		RtmGrillIngredient ingClone  = new RtmGrillIngredient(
			this.productCode, this.quantity, this.componentType, this.product, this.productDbComponent,
			this.modifier, this.configType);
		return ingClone;
	}

	public String getComponentType() {
		return componentType;
	}

	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

	public IProduct getProduct() {
		return product;
	}

	public void setProduct(IProduct product) {
		this.product = product;
	}

	public Component getProductDbComponent() {
		return productDbComponent;
	}

	public void setProductDbComponent(Component productDbComponent) {
		this.productDbComponent = productDbComponent;
	}

	public int getModifier() {
		return modifier;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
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

	public int getConfigType() {
		return configType;
	}

	public void setConfigType(int configType) {
		this.configType = configType;
	}

	/**
	 * Two ingredients are equal when product code and quantity match; config type, modifier and
	 * the other fields are ignored. A null argument returns false, and an argument of another
	 * class throws ClassCastException from the cast.
	 */
	public boolean equals(Object object) {
		RtmGrillIngredient rtmGrillIngredient = (RtmGrillIngredient)object;
		if (rtmGrillIngredient != null && rtmGrillIngredient.productCode == productCode && 
		    this.quantity == rtmGrillIngredient.quantity) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds a label and value list of every field; product and productDbComponent print through
	 * their own toString.
	 */
	public String toString() {
		boolean stop = RtmMainComponent.stopAfterFirst;
		String result = strings[6] + quantity + 
						strings[3] + productCode + strings[0] + configType + strings[2] + 
						componentType + strings[1] + product + strings[5] + productDbComponent + 
						strings[4] + modifier;
		if (com.selsavia.newprod.core.Order.Component._0_2 != 0)
			RtmMainComponent.stopAfterFirst = stop ? false : true;
		return result;
		
	}
	
	/**
	 * Only a one-character input is changed, XOR'd with 0x1d; other inputs come back unchanged as
	 * a char array.
	 */
	private static char[] toChars(String plain) {
	   char[] chars = plain.toCharArray();
	   if (chars.length == 1) chars[0] ^= 0x1d;
	   return chars;
	}


	/**
	 * XORs each char in place with a mask that repeats every five positions (100, 120, 101, 87,
	 * 29); index 3 uses 87. The result is interned.
	 */
	private static String decode(char[] chars) {
	   for (int i = 0, length = chars.length; i < length; i ++) {
	    char mask;
	    switch (i % 5) {
	    case 0: mask = 100; break;
	    case 1: mask = 120; break;
	    case 2: mask = 101; break;
	    case 3: mask = 87; break;
	    default: mask = 29;
	    }
	    chars[i] ^= mask;
	   }
	   return new String(chars).intern();
	}

}
