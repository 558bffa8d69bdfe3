/*
 * Models a routed order that groups RtmMainComponent entries under one id, product code and
 * threshold, with a status, an image, an auto-bump timeout, a destination, a priority and an
 * optional production header. Each instance starts with an empty component list and status 0.
 * Callers then append components, either directly to the list or through resetInformation, which
 * also copies the threshold and product code from the component it adds. The static factory builds
 * a fixed order whose id comes from the persistence reader's next RTM sequence and whose list
 * starts with one seed component. getQuantity leaves that seed out of the count.
 */
package com.selsavia.newprod.rtm;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RtmRoutedOrder implements Serializable {
    /**
     * An explicit serialVersionUID keeps the serialized form readable after edits that would
     * otherwise change the computed value.
     */
    private static final long serialVersionUID = 538395127333702037L;   
    /**
     * Raw list holding RtmMainComponent entries; for an order built by createFixedRtmRoutedOrder,
     * element zero is the seed component added there.
     */
    private List rtmMainComponents;
    private int id;
    private int productCode;
    private int threshold;
    private int status;
    private String image;
    private int autoBumpTimeout;
    private boolean isFixed;
    private int priority;   
    private String destination;
    /**
     * The constructor writes the literal 0 to status, which matches STATUS_INITIATED.
     */
    public static int STATUS_INITIATED = 0;
    public static int STATUS_FROZEN = 1;
    public static int STATUS_SERVED = 2;
    /**
     * Stays null until setHeader is called.
     */
    private ProductionCmd.Header header;

    /**
     * The destination, priority and header are left at their defaults (null, 0 and null), so
     * callers set them afterwards if they need them.
     */
    public RtmRoutedOrder(int id, int productCode, int threshold,String image, int autoBumpTimeout, boolean isFixed) {
        this.threshold = threshold;
        this.image = image;
        this.autoBumpTimeout = autoBumpTimeout;
        this.isFixed = isFixed;        
        rtmMainComponents = new ArrayList();      
        this.productCode = productCode;        
        this.status = 0;
        this.id = id;       
    }
    
    /**
     * @return Returns the rtmMainComponents.
     */
    public List getRtmMainComponents() {
        // Returns the live list rather than a copy, so anything added through it changes
        // getQuantity and toString.
        return rtmMainComponents;
    }
    
    /**
     * @param rtmMainComponents The rtmMainComponents to set.
     */
    public void setRtmMainComponents(List rtmMainComponents) {
        // Replaces the list outright; with a null list, getQuantity and resetInformation would
        // throw NullPointerException.
        this.rtmMainComponents = rtmMainComponents;
    }
    
    /**
     * @return Returns the threshold.
     */
    public int getThreshold() {
        return threshold;
    }
    
    /**
     * @param threshold The threshold to set.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
    
    /**
     * @return Returns the status.
     */
    public int getStatus() {
        return status;
    }
    
    /**
     * @param status The status to set.
     */
    public void setStatus(int status) {
        this.status = status;
    }
    
    /**
     * @return Returns the image.
     */
    public String getImage() {
        return image;
    }
    
    /**
     * @param image The image to set.
     */
    public void setImage(String image) {
        this.image = image;
    }
    
    /**
     * @return Returns the autoBumpTimeout.
     */
    public int getAutoBumpTimeout() {
        return autoBumpTimeout;
    }
    
    /**
     * @param autoBumpTimeout The autoBumpTimeout to set.
     */
    public void setAutoBumpTimeout(int autoBumpTimeout) {
        this.autoBumpTimeout = autoBumpTimeout;
    }
    
    /**
     * @return Returns the isFixed.
     */
    public boolean isFixed() {
        return isFixed;
    }
    
    /**
     * @param isFixed The isFixed to set.
     */
    public void setFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }
    
    /**
     * @return Returns the destination.
     */
    public String getDestination() {
        return destination;
    }
    
    /**
     * @param destination The destination to set.
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }
    
    /**
     * @return Returns the id.
     */
    public int getId() {
        return id;
    }
    
    /**
     * @param id The id to set.
     */
    public void setId(int id) {
        this.id = id;
    }
    
    /**
     * @return Returns the productCode.
     */
    public int getProductCode() {
        return productCode;
    }
    
    /**
     * @param productCode The productCode to set.
     */
    public void setProductCode(int productCode) {
        this.productCode = productCode;
    }
    
    /**
     * Appends to the existing components rather than clearing them, and overwrites the threshold
     * and product code with the new component's values; the id, status and fixed flag are kept.
     * For example, an order holding 2 components holds 3 afterwards.
     */
    public void resetInformation(RtmMainComponent rtmMainComponent, String image, int autoBumpTimeout) {   
        this.threshold = rtmMainComponent.getThreshold();
        this.rtmMainComponents.add(rtmMainComponent);
        this.image = image;
        this.autoBumpTimeout = autoBumpTimeout; 
        this.productCode = rtmMainComponent.getProductCode();
    }
    
    /**
     * If the sequence lookup throws RecoverableException, the stack trace is printed and the order
     * keeps id 0. The order is always marked fixed.
     */
    public static RtmRoutedOrder createFixedRtmRoutedOrder(int productCode, int threshold, String image, int autoBumpTimeout, String destination) {
        int orderSequence = 0;
        try {
            orderSequence = ProductionProcessor.getInstance().getPersistenceReader().retrieveNextRtmSequence();
        } catch (RecoverableException e) {
            e.printStackTrace();
        }
        RtmRoutedOrder rtmRoutedOrder = new RtmRoutedOrder(orderSequence, productCode, threshold, image, autoBumpTimeout, true);
        rtmRoutedOrder.setDestination(destination);
        // The seed component gets null for both its order key and its parent item, and its product
        // is looked up by the decimal string of the product code.
        RtmMainComponent rtmMainComponent = new RtmMainComponent(productCode, threshold, null, null, ProductDb.getInstance().getProduct(String.valueOf(productCode)));
        rtmRoutedOrder.getRtmMainComponents().add(rtmMainComponent);        
        return rtmRoutedOrder;
    }
    
    /**
     * A fixed order's list starts with the seed added by the factory, so the seed is not counted.
     * A fixed order with the seed plus 3 more holds 4 entries and returns 3, while a non-fixed
     * order with 3 entries returns 3. A fixed order whose list was emptied returns -1.
     */
    public int getQuantity() {
        if(isFixed) {
            return rtmMainComponents.size() - 1;
        }
        else {
            return rtmMainComponents.size();
    }
    }
    
    public ProductionCmd.Header getHeader() {
        return header;
    }
    
    public void setHeader(ProductionCmd.Header header) {
        this.header = header;
    }
    
    /**
     * Joins every field, with the component list and header rendered through their own toString,
     * each value preceded by an entry from the static strings table.
     */
    public String toString() {
        boolean flag = RtmMainComponent._0_2;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[5]);
        sb.append(id);
        sb.append(strings[0]);
        sb.append(rtmMainComponents);
        sb.append(strings[2]);
        sb.append(productCode);
        sb.append(strings[9]);
        sb.append(threshold);
        sb.append(strings[8]);
        sb.append(status);
        sb.append(strings[7]);
        sb.append(image);
        sb.append(strings[4]);
        sb.append(autoBumpTimeout);
        sb.append(strings[6]);
        sb.append(isFixed);
        sb.append(strings[3]);
        sb.append(destination);
        sb.append(strings[1]);
        sb.append(header);
        if (flag) {
            com.selsavia.newprod.core.Order.Component._0_2++;
        }
        return sb.toString();
    }

    /**
     * @return Returns the priority.
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * @param priority The priority to set.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /* Obfuscation Utility */
    private static String[] strings = {
        obfuscate(obfuscate("")),
        obfuscate(obfuscate("")),
        obfuscate(obfuscate("")),
        obfuscate(obfuscate("")),
        obfuscate(obfuscate("")),
        obfuscate(obfuscate("")),
        obfuscate(obfuscate("")),
        obfuscate(obfuscate("")),
        obfuscate(obfuscate("")),
        obfuscate(obfuscate(""))
    };

    /**
     * Copies the string into a char array. Only a one-character input has its character XORed with
     * a fixed key; longer inputs come back unchanged.
     */
    private static char[] obfuscate(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] ^= 67;
        }
        return c;
    }

    /**
     * XORs each character in place with one of five constants, chosen by its position modulo 5. It
     * then interns the result, so equal texts share one String instance.
     */
    private static String obfuscate(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 67 : 94 : 116 : 45 : 112;
        }
        return (new String(c)).intern();
    }
}
