/*
 * Represents a sale line and its nested components as a tree of Item objects, each carrying a
 * product code, a type index, quantity, grill and promotion data, and price and tax totals. split
 * divides a line by quantity and carves a matching share off each component. clone copies the tree
 * deeply, and equals compares product codes and component structure recursively through sameHeader
 * and matchesDeep. toXml writes the tree as nested tags, with one child tag per nonzero promo
 * slot, and toString renders it as indented text. Tag and attribute names come from the static
 * strings table.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.newtransaction.SaleItemTypes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Item {
	
	
	private Long productCode;
	private int id;
	private int type; // index into SaleItemTypes.TYPES
	private int level; // level of this item
	private int quantity;
	private int grillQty; // not only type is grill, grillQty has to be non zero
	private int grillModifier;
	private int promo;
    private boolean afterTotal;
    private int displayOrder;
    private BigDecimal totalPrice = SystemHelper.ZERO;
    private BigDecimal totalTax = SystemHelper.ZERO;
    private BigDecimal foreignTotal = SystemHelper.ZERO;
    private int soldByPromotion; // id of promotion that was sold with this item
    
	/**
	 * Child items such as base products, choices and modifiers; the list is untyped, so every
	 * access casts to Item.
	 */
	private List components = new ArrayList(10);
	/**
	 * Five fixed promotion slots addressed by position, separate from the single promo field.
	 */
	private int[] promos = new int[5];
	
	/**
	 * Package-level factory that unboxes productCode, so a null code throws NullPointerException;
	 * all other fields keep their defaults.
	 */
	static Item createItem(Long productCode, int qty) {            
        Item item = new Item();
        item.setProductCode(productCode.longValue());
        item.setQuantity(qty);
        return item;
    }

	public final int getDisplayOrder() {
	  return displayOrder;
	}

	public final void setDisplayOrder(int displayOrder) {
	  this.displayOrder = displayOrder;
	}
    
	public final BigDecimal getTotalPrice() {
		return totalPrice;
	}
	
	public final void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}
    
	public final BigDecimal getTotalTax() {
		return totalTax;
	}
	
	public final void setTotalTax(BigDecimal totalTax) {
	  this.totalTax = totalTax;
	}

    public BigDecimal getForeignTotal() {
        return foreignTotal;
    }
    
    public void setForeignTotal(BigDecimal foreignTotal) {
        this.foreignTotal = foreignTotal;
    }

  public Long getProductCode() {
    return productCode;
  }

  public void setProductCode(long productCode) {
    this.productCode = new Long(productCode);
  }


	public void setProductCode(Long productCode) {
		this.productCode = productCode;
	}

	public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getQuantity() {
		return quantity;
	}
  
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

  public int getGrillQty() {
    return grillQty;
  }

  public void setGrillQty(int grillQty) {
    this.grillQty = grillQty;
  }

  public int getGrillModifier() {
    return grillModifier;
  }

  public void setGrillModifier(int grillModifier) {
    this.grillModifier = grillModifier;
  }

  public int getPromo() {
		return promo;
	}
	/**
	 * Returns the promotion in slot idx, or 0 for any index outside 0..4, so an empty slot and an
	 * invalid index look the same to callers.
	 */
	public int getPromo(int idx) {
	  if ((idx >= 0) && (idx < promos.length)) {
	    return promos[idx];
	  }
	  return 0;
	}

	public void setPromo(int promo) {
		this.promo = promo;
	}

  /**
   * Writes slot idx only when it lies in 0..4; other indexes are ignored without error.
   */
  public void setPromo(int promo, int idx) {
    if ((idx >= 0) && (idx < promos.length)) {
      promos[idx] = promo;
    }
  }
  
  public void setSoldByPromotion(int promo) {
    this.soldByPromotion = promo;
  }

  public int getSoldByPromotion() {
    return soldByPromotion;
  }

  public List getComponents() {
		return components;
	}
	public boolean hasComponents() {
	  return components.size() > 0;
	}
  public Item getComponent(int idx) {
    return (Item) components.get(idx);
  }
  /**
   * Linear search that returns the first direct child whose product code equals productCode, or
   * null; nested components are not searched, and a child with a null code throws
   * NullPointerException.
   */
  public Item getComponent(Long productCode) {
    Iterator itor = getComponents().iterator();
    while (itor.hasNext()) {
      Item tmp = (Item) itor.next();
      if (tmp.getProductCode().equals(productCode))
          return tmp;
    }
    return null;
  }

  /**
   * Stores the caller's list reference itself, so later addComponent and split calls change that
   * same list.
   */
  public void setComponents(List components) {
		this.components = components;
	}
	public void addComponent(Item i) {
	  components.add(i);
	}
  public int getLevel() {
    return level;
  }
  public void setLevel(int level) {
    this.level = level;
  }

  public boolean isAfterTotal() {
    return afterTotal;
  }

  public void setAfterTotal(boolean afterTotal) {
    this.afterTotal = afterTotal;
  }

  /**
   * Splits this line in two: this item keeps splitQty and the returned item gets quantity minus
   * splitQty, with components divided to match. Components are trimmed, re-split or moved out of
   * this item's own list, so this item changes too.
   */
  public Item split(int splitQty) {
    Item clone;
    int tCount;
    clone = new Item();
    clone.setProductCode(productCode);
    clone.setLevel(level);
    clone.setType(type);
    clone.setPromo(promo);
    // The clone holds the full quantity for now so the proportional formula below divides by the
    // original total; it is reduced at the end.
    clone.setQuantity(quantity);
    clone.setGrillQty(grillQty);
    // For type index 1, components are shared out by consuming splitQty from the front of the list
    // instead of proportionally.
    boolean open_choice = (type == 1);
    tCount = splitQty;
    for (int i=0; i<components.size();i++) {
      Item tItem = (Item) components.get(i);
      if (open_choice) {
        // A component whose quantity fits in the remaining tCount stays whole with this item. For
        // example, splitQty 3 over components of 2 and 2 keeps the first here and splits the
        // second into 1 here and 1 in the clone.
        if (tCount > 0) {
          if (tCount >= tItem.getQuantity()) {
            tCount -= tItem.getQuantity();
            continue;
          }
          clone.getComponents().add(tItem.split(tCount));
          // tCount drops to zero or below here, so every later component takes the move branch.
          tCount -= tItem.getQuantity();
          continue;
        }
        // Once splitQty is used up, the component moves whole to the clone; i is decremented
        // because remove shifts later elements left.
        components.remove(i);
        clone.getComponents().add(tItem);
        i--;
      } else {
        // split the items that represent the base product, items and modifiers
        int tQty = (splitQty*tItem.getQuantity()) / clone.getQuantity();
        // Each component is split in proportion using integer division. With parent quantity 3,
        // splitQty 1 and component quantity 6, tQty is 2, leaving 2 here and 4 in the clone.
        // Truncation gives the remainder to the clone: a component quantity of 4 gives tQty 1,
        // leaving 1 here and 3 there.
        Item tClone = tItem.split(tQty);
        clone.getComponents().add(tClone);
      }
    }
    // Set last because the proportional step needs the clone's quantity to still be the original
    // total.
    clone.setQuantity(quantity-splitQty);
    quantity = splitQty;
    return clone;
  }

  /**
   * Writes this item as one tag with attributes, then a nested tag per positive promo slot, then
   * each component recursively, and closes the tag last. productCode must be non-null and type a
   * valid index into SaleItemTypes.TYPES.
   */
  public void toXml(XMLString out) {
    out.addTagDontClose(strings[7]);

    out.addAttribute(strings[1], productCode.longValue());
    out.addAttribute(strings[11], id);
    out.addAttribute(strings[8], SaleItemTypes.TYPES[type]);
    out.addAttribute(strings[5], displayOrder);
    out.addAttribute(strings[12], quantity);
    // These attributes are left out when zero or false, so a reader must default them.
    out.addNonZeroAttribute(strings[13], level);
    out.addNonZeroAttribute(strings[6], grillQty);
    out.addNonZeroAttribute(strings[3], grillModifier);
    out.addNonZeroAttribute(strings[9], promo);
    out.addNonZeroAttribute(strings[0], afterTotal);
    out.addNonZeroAttribute(strings[14], totalPrice);
    out.addNonZeroAttribute(strings[4], totalTax);
    out.addNonZeroAttribute(strings[2], soldByPromotion);
    
    // Only slots holding a positive promotion are written, each with its slot index and value.
    for (int i=0; i<promos.length; i++) {
        if (promos[i] > 0) {
        	out.addTagDontClose(strings[10]);
            out.addAttribute(strings[11],i);
            out.addAttribute(strings[12],promos[i]);
            out.closeTag();
        }
    }
    
    Iterator itor = components.iterator();
    while (itor.hasNext()) {
      Item tmpItem = (Item) itor.next();
      tmpItem.toXml(out);
    }
    
    out.closeTag();
  }
  
  /**
   * Items are equal when product codes and component counts match and each component pair matches
   * deeply by position; the top-level items' own quantity, type and totals are not compared.
   */
  public boolean equals(Object o) {
	  if (! sameHeader(o)) {
		  return false;
	  }  	  
	  
	  boolean sameDeep = true;	  	  	  
	  Item iOther = (Item) o;
	  
	  for (int i = 0; (i < components.size()) && sameDeep; i++) {
		  sameDeep = ((Item) components.get(i)).matchesDeep((Item) iOther.getComponents().get(i));
	  }
	  
	  return sameDeep;
  }
  
  public int hashCode() {
	return super.hashCode();  
  }
  
  /**
   * Copies the scalar fields and deep-copies every component. id, foreignTotal, soldByPromotion
   * and the promos slots keep their defaults in the copy, and the immutable BigDecimal totals are
   * shared.
   */
  public Object clone() {
	Item clone = new Item();
	clone.setProductCode(productCode.longValue());
    clone.setType(type);
    clone.setLevel(level);
    clone.setQuantity(quantity);
    clone.setGrillQty(grillQty);
    clone.setGrillModifier(grillModifier);
    clone.setPromo(promo);
    clone.setAfterTotal(afterTotal);
    clone.setDisplayOrder(displayOrder);
    clone.setTotalPrice(totalPrice);
    clone.setTotalTax(totalTax);
    
    Iterator itor = components.iterator();
    while (itor.hasNext()) {
      Item tmpItem = (Item) itor.next();
      clone.addComponent((Item) tmpItem.clone());
    }
	return clone;
  }
  
  /**
   * First-level check shared by equals and matchesDeep: o must be an Item with an equal product
   * code and the same number of direct components. A null productCode on this item throws.
   */
  private boolean sameHeader(Object o)
  {
	  if (! (o instanceof Item)) {
		  return false;
	  }
	  
	  Item iOther = (Item) o;
	  
	  if (! this.productCode.equals(iOther.productCode)) {
		  return false;
	  }
	  
	  if (iOther.components.size() != this.components.size()) {
		  return false;
	  }
	  
	  return true;
  }

  /**
   * Recursive structural match for components: items whose type index is not 0 must also agree on
   * quantity and grillModifier, and the loop stops at the first mismatch.
   */
  private boolean matchesDeep(Item i)
  {
    if (! sameHeader(i)) {
		  return false;
	  }  
	  
	  boolean sameDeep = true;	  
	  
	  if (this.type != 0) {
		  sameDeep = (this.getQuantity() == i.getQuantity()) &&
					 (this.grillModifier == i.grillModifier);
	  }
	  
	  for (int p = 0; (p < this.components.size()) && (sameDeep); p++) {
		  sameDeep = ((Item) components.get(p)).matchesDeep((Item) i.components.get(p));
	  }
	  
	  return sameDeep;
  }

    /**
     * ORs afterTotal in from updateWith, so this method can set the flag but never clear it. It
     * then recurses pairwise into the components only when both trees have the same number of
     * them; a null updateWith is ignored.
     */
    void updateModifiedAfterTotal(Item updateWith) {
        if (updateWith == null)
            return;

        this.afterTotal |= updateWith.isAfterTotal();

        if (this.components.size() != updateWith.components.size()) {
            return;
        }

        for (int i = 0; i < this.components.size(); i++) {
            ((Item)this.components.get(i)).updateModifiedAfterTotal((Item)updateWith.getComponents().get(i));
        }
    }

    /**
     * Walks the component tree depth-first and returns true at the first component for which
     * isOpenChoice(allowEmpty) holds; the item itself is not tested.
     */
    boolean hasOpenChoice(boolean allowEmpty) {
        boolean result = false;

      Iterator it = getComponents().iterator();
      while (it.hasNext() && !result) {
        Item comp = (Item)it.next();

        if (comp.isOpenChoice(allowEmpty)) {
            return true;
        } else {
            result |= comp.hasOpenChoice(allowEmpty);
        }
      }
      return result;
    }

	/**
	 * avmModifiers is a bit mask. 0x20 asks for a closed-choice component, 0x40 for an open-choice
	 * one, and bit SaleItemTypes.MODIFIERS[i] for a component of type index i, for i from 1 up to
	 * the array length minus 2. Only direct components are checked.
	 */
	boolean hasComponent(int avmModifiers) {
		Iterator it = getComponents().iterator();
		while (it.hasNext()) {
			Item comp = (Item) it.next();

			if (((avmModifiers & 0x20) != 0) && comp.isClosedChoice()) {
				return true;
			}
			if (((avmModifiers & 0x40) != 0)
					&& comp.isOpenChoice()) {
				return true;
			}
			for (int i = 1; i < SaleItemTypes.MODIFIERS.length - 1; i++) {
				if (((avmModifiers & SaleItemTypes.MODIFIERS[i]) != 0) && (comp.getType() == i)) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * For a type-1 item, the first component that is either type 1 or type 2 with a positive
     * quantity decides the result: a nested type 1 recurses, and a type 2 returns true. Other
     * components are skipped.
     */
    protected boolean isClosedChoice() {
    	if (getType() != 1)
    		return false;
    	
        List itemComponents = getComponents();
        if (itemComponents.size() == 0)
            return false;

      Iterator it = itemComponents.iterator();
      while (it.hasNext()) {
        Item comp = (Item)it.next();

        if (comp.getType() == 1) {
            // recursive closed choices
            return comp.isClosedChoice();
        } else if ((comp.getType() == 2) && (comp.getQuantity() > 0)) {
            return true;
        }
      }
      return false;
    }
    
    protected boolean isOpenChoice() {
    	return isOpenChoice(false);
    }

    /**
     * A type-1 item counts as open while it has no components; when allowEmpty is false it must
     * also have a nonzero quantity.
     */
    protected boolean isOpenChoice(boolean allowEmpty) {
    	if (getType() != 1)
    		return false;

    	// a choice that already has components is not open
        if (getComponents().size() > 0)
            return false;

        // if not allowed to be empty and there is no quantity, return false
        if (!allowEmpty) {
        	if (getQuantity() == 0) {
        		return false;
        	}
        }

    	return true;
    }

    /**
     * Renders each item on its own line, indented by level repeats of strings[17], followed by its
     * components. For type 3, a nonzero grillQty is shown in place of quantity.
     */
    public String toString() {
	  StringBuffer buffer = new StringBuffer();
	  
      for (int i = 0; i < level; i++)
        buffer.append(strings[17]);
      
      int tempQty = quantity;
      if ((type == 3) && (grillQty != 0)) {
        tempQty = grillQty;
      }
      buffer.append(tempQty).append(" ").append(productCode);
      if (promo > 0) {
        buffer.append(" ").append(promo).append("");
      }
      buffer.append(strings[16]).append(totalPrice);
      buffer.append(strings[15]).append(SaleItemTypes.TYPES[type]).append("");
      buffer.append(strings[15]).append(displayOrder).append("");
      
      
      Iterator itor = components.iterator();
	  while (itor.hasNext()) {
	    Item tmpItem = (Item) itor.next();
	    
	    buffer.append("\n");
		buffer.append(tmpItem.toString());
	    
	  }
	  return buffer.toString();
  }
    /**
     * Flips the lowest bit of a single-character input; longer inputs are returned unchanged.
     */
    private static char[] chars(String s) {
        char[] cArr = s.toCharArray();
        if (cArr.length == 1) {
            cArr[0] = (char)(cArr[0] ^ 1);
        }
        return cArr;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, then interns the
     * result.
     */
    private static String decode(char[] cArr) {
        for (int i = 0, len = cArr.length; i < len; i++) {
            int cXi = cArr[i];
            switch (i % 5) {
                case 0:  cXi ^= 87;   break;
                case 1:  cXi ^= 41;   break;
                case 2:  cXi ^= 84;   break;
                case 3:  cXi ^= 0x0E; break;
                default: cXi ^= 1;
            }
            cArr[i] = (char)(cXi);
        }
        return new String(cArr).intern();
    }
    
    /**
     * Tag, attribute and text fragments used by toXml and toString, built once when the class
     * loads and referred to only by index.
     */
    private static String[] strings = {
          decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
    };
}
