/*
 * Models one parking spot of a given type, holding an ordered list of order key strings and a
 * separate in-use flag. addOrder appends keys and removeOrder removes them by position. find
 * splits each key and compares its first three parts with an id, a quantity and a print count. The
 * add and remove methods here never change the flag; ParkingStructure sets it.
 */
package com.selsavia.arch.config.wrappers;

import java.util.ArrayList;

public class ParkingLocation {
  public static final String TYPE_STALL  = decodeString(encodeChars(""));
  public static final String TYPE_FORWARD  = decodeString(encodeChars(""));

  private String type;
  private boolean inUse = false;
  private ArrayList orders;
  private static String separator = decodeString(encodeChars(""));

  public ParkingLocation(String type) {
  	this.type = type;
    orders = new ArrayList();
  }

  public String getType(){
  	return type;
  }
  
  public int getOrderKeySize() {
  	return orders.size();
  }

  public void addOrder(String id) {
    orders.add(id);
  }
  
  /**
   * A negative index removes nothing and only the current count is returned; an index past the end
   * makes ArrayList throw IndexOutOfBoundsException. The returned size lets callers tell when the
   * spot has emptied.
   */
  public int removeOrder(int index) {
  	if (index >= 0){
    	orders.remove(index);
  	} 
  
  	return orders.size();
  }
  
  // returns index of orders, -1 if not found
  protected int find(String id, int initialQuantity, int printCount) {
  	for (int index = 0; index < orders.size(); index ++) {
  		String [] orderKey = ((String)orders.get(index)).split("");
  		// Compares the numbers as decimal strings, so 5 matches a part "5" but not "05"; a key
  		// with fewer than three parts throws ArrayIndexOutOfBoundsException.
  		if (orderKey[0].equals(id) && orderKey[1].equals(initialQuantity + "") && orderKey[2].equals(printCount + "")) {
  			return index; 
  		}
  	}
  
  	return -1;
  }
  
  public boolean isStall(String sType) {
    // Tests the argument rather than this location's own type, and throws NullPointerException on
    // a null argument.
    return sType.equals(TYPE_STALL);
  }

  public boolean isForward(String sType) {
    return sType.equals(TYPE_FORWARD);
  }

  public boolean isInUse() {
    return inUse;
  }

  public void setInUse(boolean inUse) {
    this.inUse = inUse;
  }

  public String getListOfOrdersOnString(){
  	// Joins the orders in insertion order with separator between neighbours, so "a" and "b" give
  	// "a" + separator + "b"; with no orders the result is an empty string.
  	String location = "";
    if(orders.size()>0){
  		location += orders.get(0);
  		for(int i = 1; i < orders.size(); i++) {
  			location += separator + orders.get(i);
  		}  	
    }
    
  	return location;
  }

private static char[] encodeChars(String s){
char[] c=s.toCharArray();
if (c.length== 1) c[0]^='Q';
return c;
}
private static String decodeString(char[] b){
for (int i=0, l=b.length; i<l; i++){
switch(i%5){
case 0: b[i]^='y'; break;
case 1: b[i]^='X'; break;
case 2: b[i]^='K'; break;
case 3: b[i]^='3'; break;
default: b[i]^='Q'; break;
}
}
return new String(b).intern();
}
}
