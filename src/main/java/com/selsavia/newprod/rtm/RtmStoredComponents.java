/*
 * Holds a per-order list of RtmMainComponent entries under an order key. The list starts empty and
 * callers fill it through the live list returned by the getter. clone gives an independent copy by
 * cloning each entry.
 */
package com.selsavia.newprod.rtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RtmStoredComponents implements Serializable {
   
    private static final long serialVersionUID = 8948639158822595275L;
    private List rtmMainComponentsList;
    private String orderKey;
    
    public String getOrderKey() {
        return orderKey;
    }
    
    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }
    
    /**
     * Sets the key through its setter; the list always starts empty.
     */
    public RtmStoredComponents(String orderKey) {
       this.setOrderKey(orderKey);
       this.rtmMainComponentsList = new ArrayList();
    }
    
    /**
     * @return Returns the rtmMainComponentsList.
     */
    public List getRtmMainComponentsList() {
        // Returns the live list; the factory adds entries through it.
        return rtmMainComponentsList;
    }
    
    /**
     * @param rtmMainComponentsList The rtmMainComponentsList to set.
     */
    public void setRtmMainComponentsList(List rtmMainComponentsList) {
        this.rtmMainComponentsList = rtmMainComponentsList;
    }

    /**
     * Builds the copy through the constructor, not super.clone, and clones each element, so
     * changes to the copy's list or entries do not touch this one. Every element must be an
     * RtmMainComponent or a ClassCastException is thrown.
     */
    public Object clone() {
        RtmStoredComponents clonedObject = new RtmStoredComponents(this.orderKey);
        
        for(Iterator iter = this.rtmMainComponentsList.iterator(); iter.hasNext();) {
            clonedObject.getRtmMainComponentsList().add(((RtmMainComponent)iter.next()).clone());
    }

        return clonedObject;
    }

    /**
     * Renders the component list first, then the order key.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        sb.append(rtmMainComponentsList);
        sb.append(strings[1]);
        sb.append(orderKey);
        return sb.toString();
    }

    /* Obfuscation Utility */
    private static String[] strings = {
        obfuscate(obfuscate("")),
        obfuscate(obfuscate(""))
    };

    /**
     * Only a one-character input is changed, by XOR with a fixed key.
     */
    private static char[] obfuscate(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] ^= 103;
        }
        return c;
    }

    /**
     * XORs each character with a constant chosen by its position modulo 5, then interns the
     * result.
     */
    private static String obfuscate(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 103 : 4 : 3 : 32 : 42;
        }
        return (new String(c)).intern();
    }
}
