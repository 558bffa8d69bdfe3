/*
 * Builds fixed arrays of forward and stall ParkingLocation objects plus a parallel array of place
 * names. It routes occupy, clear, free-check and find calls to one location by an integer type, 2
 * for forward and 1 for stall. Any other type does nothing in clearOrder and setToOccupied, gives
 * false from isFree and gives -1 from find. Location numbers are zero-based array indexes, and
 * only the clear path catches an out-of-range one.
 */
package com.selsavia.arch.config.wrappers;

public class ParkingStructure {
  /**
   * Used by position: 0 and 2 prefix forward and stall place names, 1 is the last place name, and
   * 3 and 4 are the type strings given to forward and stall locations.
   */
  private static String [] labels               = {decodeString(encodeChars(""))
  , 
                                                   decodeString(encodeChars(""))
  , 
                                                   decodeString(encodeChars(""))
  , 
                                                   decodeString(encodeChars(""))
  , 
                                                   decodeString(encodeChars(""))};

  private ParkingLocation [] forwardLocations;
  private ParkingLocation [] stallLocations;
  /**
   * These instance constants hold the values that the routing methods test as the literals 1 and
   * 2.
   */
  public final int TYPE_STALL = 1;
  public final int TYPE_FORWARD = 2;
  /**
   * Holds one name per forward spot, then one per stall spot, then one trailing entry, so its
   * length is forwardSize + stallSize + 1.
   */
  public String [] places = null;
  
  public ParkingStructure(int forwardSize, int stallSize) {
    forwardLocations = new ParkingLocation[forwardSize];
    stallLocations = new ParkingLocation[stallSize];
    int counter = 0;
	// With forwardSize 2 and stallSize 1, counter runs through both loops and gives labels[0]+"1",
	// labels[0]+"2", labels[2]+"1", then labels[1]; negative sizes throw
	// NegativeArraySizeException.
	places = new String[forwardSize + stallSize + 1];

    for (int index = 0; index < forwardLocations.length; index ++) {
  	  forwardLocations[index] = new ParkingLocation(labels[3]);
	  places[counter] = labels[0] + (index + 1);
	  counter ++;
    }
	
	for (int index = 0; index < stallLocations.length; index ++) {
	  stallLocations[index] = new ParkingLocation(labels[4]);
	  places[counter] = labels[2] + (index + 1);
	  counter ++;
    }
	
	places[counter] = labels[1];
  }

  public ParkingLocation [] getForwardLocations() {	
    return forwardLocations;
  }

  public ParkingLocation [] getStallLocations() {
    return stallLocations;
  }

  /**
   * Passes printNum on as the position of the order to remove in that location's list rather than
   * searching for it; a negative value removes nothing.
   */
  public void clearOrder(int locationNum, int type, int printNum){
  	
  	if (type == 2) {
  	  removeForwardOrder(locationNum, printNum);
  	} 	
  	
  	if (type == 1){
  	  removeStallOrder(locationNum, printNum);
  	}
  }
  
  /**
   * Marks the stall free again only when its last order is gone; an out-of-range locationNum is
   * caught and its stack trace printed, so the caller sees no failure.
   */
  private void removeStallOrder(int locationNum, int printCount)  {
    try {
      int locationQuantity = stallLocations[locationNum].removeOrder(printCount);
      if(locationQuantity == 0) {
        stallLocations[locationNum].setInUse(false);
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace(); }
  }
  
  private void removeForwardOrder(int locationNum, int printCount)  {
    try {
      int locationQuantity = forwardLocations[locationNum].removeOrder(printCount);
      if (locationQuantity == 0) {
        forwardLocations[locationNum].setInUse(false);
      }
    } catch (ArrayIndexOutOfBoundsException e) { 
      e.printStackTrace(); }
  }

  /**
   * Marks the location in use and appends the key; a location already in use takes another order
   * rather than refusing it.
   */
  public void setToOccupied(int locationNum, String orderKey, int type) {
  	if (type == 2) {
  	  occupyForward(locationNum, orderKey);
  	} 
  	
  	if (type == 1) {
  	  occupyStall(locationNum, orderKey);
  	}
  }

  private void occupyStall(int locationNum, String orderKey) {
  	stallLocations[locationNum].setInUse(true);
  	stallLocations[locationNum].addOrder(orderKey);
  }
	
  private void occupyForward (int locationNum, String orderKey) {
  	forwardLocations[locationNum].setInUse(true);
  	forwardLocations[locationNum].addOrder(orderKey);
  }

  /**
   * Reads only the in-use flag, not the order count.
   */
  public boolean isFree(int locationNum, int type) {
  	if (type == 2) {
  	 return isForwardFree(locationNum);
  	} 
  	
  	if (type == 1) {
  	 return isStallFree(locationNum);
  	}
  	
  	return false;
  }
  
  private boolean isForwardFree(int locationNum) {return !forwardLocations[locationNum].isInUse();}
  private boolean isStallFree(int locationNum) {return !stallLocations[locationNum].isInUse();}
  
  /**
   * Passes ordersKey on as the quantity to match and returns the index within the chosen
   * location's list, or -1.
   */
  public int find(String id, int ordersKey, int printCount, int type, int locationNum) {
  	if (type == 1) {
  		return stallLocations[locationNum].find(id, ordersKey, printCount);
  	} else if (type == 2){
        return forwardLocations[locationNum].find(id, ordersKey, printCount);
  	}
  	
  	return -1;
  }
  
  public ParkingLocation getForward(int locationNum) {
  	return forwardLocations[locationNum];
  }
  
  public ParkingLocation getStall(int locationNum) {
  	return stallLocations[locationNum];
  }
  
private static char[] encodeChars(String s){
char[] c=s.toCharArray();
if (c.length== 1) c[0]^='z';
return c;
}
private static String decodeString(char[] b){
for (int i=0, l=b.length; i<l; i++){
switch(i%5){
case 0: b[i]^='>'; break;
case 1: b[i]^=0x11; break;
case 2: b[i]^='9'; break;
case 3: b[i]^='G'; break;
default: b[i]^='z'; break;
}
}
return new String(b).intern();
}
}
