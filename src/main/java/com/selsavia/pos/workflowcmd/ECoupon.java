/*
 * Stores an electronic coupon's attributes as public fields on top of Item. The constructor passes
 * the product code and name to Item, together with a label shared by every coupon. That label is
 * built once at class load by toChars and decode, using the same scheme as elsewhere but with
 * different keys.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.util.SystemHelper;

import java.math.BigDecimal;
import java.util.List;

/** This class record all the attributes
 * of an ECoupon.
 */
public class ECoupon extends Item {
	
	public boolean isStandard = true;
  public String couponId = ""; 
  public BigDecimal price = SystemHelper.ZERO; 
  public int qtyPOS = 0;
  public int qtyCellphone = 0;	
  /**
   * qtySaved and itemCode start at -1, while the other quantities start at 0.
   */
  public int qtySaved = -1;
  public int qtyScreen = 0;
  public int itemCode = -1;
  public int intelligentIdx;
  /**
   * Static, so it is set before any constructor runs and every ECoupon passes the same label to
   * Item.
   */
  private static String defaultLabel = decode(toChars(""));
  private int qtyScanned = 0;
  public int getQtyScanned() { return qtyScanned; }
  public void setQtyScanned(int q) { qtyScanned = q; }
  
  public ECoupon (int pCode, String name) {
  	super(pCode, name, defaultLabel);  	
  }
  
  public int getProductCode() {
  	// pCode, name and components are inherited from Item.
  	return pCode;
  }
    
  public String getName() { return name; }
  
  public int getQtyScreen() { return qtyScreen; }
  public List getComponents() { return components; }  

  private static char[] toChars(String s) {
  	char[] chars = s.toCharArray();
  	if (chars.length == 1) {
  		chars[0] ^= 0x54;
  	}
  	return chars;
  }

  /** Reverses the XOR masking of an embedded string. */
  private static String decode(char[] chars) {
  	for (int i = 0; i < chars.length; i++) {
  		int key;
  		// The keys repeat every five positions, 75, 3, 67, 102 and then 84; for example, index 6
  		// gives 6 % 5 = 1 and uses key 3.
  		switch (i % 5) {
  			case 0:
  				key = 75;
  				break;
  			case 1:
  				key = 3;
  				break;
  			case 2:
  				key = 67;
  				break;
  			case 3:
  				key = 102;
  				break;
  			default:
  				key = 84;
  				break;
  		}
  		chars[i] = (char) (chars[i] ^ key);
  	}
  	return new String(chars).intern();
  }
}
