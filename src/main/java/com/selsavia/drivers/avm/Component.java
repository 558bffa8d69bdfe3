/*
 * Mutable holder for one component of a product: its code, quantity and maximum quantity, eat-in,
 * takeout and other prices, a cost-inclusive flag, a has-price flag and a type tag. All values are
 * set through setters and default to zero or false. ChoiceAVMDriver reads its product code when
 * loading components.
 */
package com.selsavia.drivers.avm;

public class Component {
    /**
     * Values for compType; ComponentHandler's no-argument constructor uses COMPOSITION.
     */
    public static int OTHER = 0;
    public static int COMPOSITION = 1;
    public static int CHOICE = 2;
    public static int CAN_ADD = 3;
    
    /**
     * Null until setProductCode is called; the boxed Long is what getProduct lookups receive.
     */
    private Long productCode;
    private boolean costInclusive;
    private boolean hasPrice;
    private int quantity;
    private int maxQuantity;
    private long eatinPrice;
    private long takeoutPrice;
    private long otherPrice;
    private int compType;
    
    public Component() {
        super();
    }
    
    public Long getProductCode() {
        return productCode;
    }
    
    public void setProductCode(long code) {
        productCode = new Long(code);
    }
    
    public boolean isCostInclusive() {
        return costInclusive;
    }
    
    public void setCostInclusive(boolean flag) {
        costInclusive = flag;
    }
    
    public boolean hasPrice() {
        return hasPrice;
    }
    
    public void setHasPrice(boolean flag) {
        hasPrice = flag;
    }
    
    public int getQuantity() {
        return quantity;
    }
    
    public void setQuantity(int qty) {
        quantity = qty;
    }
    
    public int getMaxQuantity() {
        return maxQuantity;
    }
    
    public void setMaxQuantity(int maxQty) {
        maxQuantity = maxQty;
    }
    
    public long getEatinPrice() {
        return eatinPrice;
    }
    
    public void setEatinPrice(long cost) {
        eatinPrice = cost;
    }
    
    public long getTakeoutPrice() {
        return takeoutPrice;
    }
    
    public void setTakeoutPrice(long cost) {
        takeoutPrice = cost;
    }
    
    public long getOtherPrice() {
        return otherPrice;
    }
    
    public void setOtherPrice(long cost) {
        otherPrice = cost;
    }
    
    public int getCompType() {
        return compType;
    }
    
    public void setCompType(int type) {
        compType = type;
    }
    
    /**
     * Prints the quantity, then the code: quantity 2 and code 1001 give "2 1001", and an unset
     * code prints "null".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(quantity).append(" ").append(productCode);
        return buffer.toString();
    }
}
