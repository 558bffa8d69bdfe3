package com.selsavia.newprod.core;

import java.io.Serializable;
import java.util.List;

public class AutoGrillItem implements Serializable {

    private static final long serialVersionUID = 8485639327274439323L;
    
    private String productCode;
    private int quantity;
	private int grilledQty;
	private int behind; 
	private long time;
	private List ingredients;
	
	public AutoGrillItem() {}

	/**
	 * @return the productCode
	 */
	public String getProductCode() {
		return productCode;
	}
	/**
	 * @param productCode the productCode to set
	 */
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	/**
	 * @return the quantity
	 */
	public int getQuantity() {
		return quantity;
	}
	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * 생산된 수량을 제외한 나머지 수량
	 * @return
	 */
	public int getPending() {
		return quantity - grilledQty;
	}
        
    /**
	 * @return the grilledQty
	 */
	public int getGrilledQty() {
		return grilledQty;
	}
	/**
	 * @param grilledQty the grilledQty to set
	 */
	public void setGrilledQty(int grilledQty) {
		this.grilledQty = grilledQty;
	}
	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}
	/**
	 * @return the behind
	 */
	public int getBehind() {
		return behind;
	}

	/**
	 * @param behind the behind to set
	 */
	public void setBehind(int behind) {
		this.behind = behind;
	}

	/**
	 * @return the ingredients
	 */
	public List getIngredients() {
		return ingredients;
	}
	/**
	 * @param ingredients the ingredients to set
	 */
	public void setIngredients(List ingredients) {
		this.ingredients = ingredients;
	}
	public String toString() {
		return(
				new StringBuffer("" )
						.append(strings[1])
						.append( productCode )
						.append( strings[5] )
						.append(strings[4])
						.append( quantity)
						.append( strings[5] )
						.append(strings[7])
						.append( grilledQty )
						.append( strings[5] )
						.append(strings[2])
						.append( getPending() )
						.append( strings[5] )
						.append(strings[6])
						.append( behind )
						.append( strings[5] )
						.append(strings[0])
						.append( time )
						.append(strings[3])
						.toString()
				);
	}

    private static String[] strings = new String[] {
 decrypt(toChars("")),
 decrypt(toChars("")),
 decrypt(toChars("")),
 decrypt(toChars("")),
 decrypt(toChars("")),
 decrypt(toChars("")),
 decrypt(toChars("")),
 decrypt(toChars("")) };

    private static char[] toChars(final String s) {
        char[] temp = s.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= '\u002c';
            return temp;
        } else {
            return temp;
        }
    }

    private static String decrypt(char[] encrypted) {
        final int N = encrypted.length;
        for (int i = 0; i < N; i++) {
            switch (i % 5) {
                case 0:
                    encrypted[i] ^= 'i'; // i
                    break;
                case 1:
                    encrypted[i] ^= '\u000f';
                    break;
                case 2:
                    encrypted[i] ^= '&'; // &
                    break;
                case 3:
                    encrypted[i] ^= 'P'; //P
                    break;
                default:
                    encrypted[i] ^= '\u002c';
                }
        }
        return new String(encrypted).intern();
    }
}
