/*
 * Bean for a priority level that holds an integer id and a list of production queue entries. It is
 * exposed through IXMLalizable as one-element TAGORDER and ATTRIBUTES arrays. PRODUCTIONQUEUE
 * holds the name of a class resolved once by loadClass and cached in productionQueueClass.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class Priority
  implements IXMLalizable {
  private static final long serialVersionUID = -2267040807796659595L;
  private static final String[] TAGORDER = {decodeString(encodeChars("")) };
  private static final String[] ATTRIBUTES = {decodeString(encodeChars("")) };
  public static final String PRODUCTIONQUEUE = (Priority.productionQueueClass==null?(Priority.productionQueueClass=loadClass(decodeString(encodeChars("")))):
                                               Priority.productionQueueClass).getName();
  private int id;

  private ArrayList productionQueue;

  public Priority() {
    // The id starts at -1 rather than Java's default 0 until setId replaces it; productionQueue
    // stays null until set.
    id = -1;
  }

  public ArrayList getProductionQueue() {
    return productionQueue;
  }

  public void setProductionQueue(ArrayList productionQueue) {
    this.productionQueue = productionQueue;
  }

  // Property: id
  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String[] retrieveTagAttributes() {
    // Both retrieve methods return the shared static arrays themselves, so writing into one
    // changes it for every instance.
    return ATTRIBUTES;
  }

  public String[] retrieveParameters() {
    return TAGORDER;
  }

static Class productionQueueClass;

/**
 * Turns a missing class into NoClassDefFoundError, which stops static initialization of Priority
 * when PRODUCTIONQUEUE is computed.
 */
static Class loadClass(String className) {
  try {
return Class.forName(className);
}
catch (ClassNotFoundException ex) {
throw new NoClassDefFoundError(ex.getMessage());
}
}
private static char[] encodeChars(String s){
char[] c=s.toCharArray();
if (c.length== 1) c[0]^='c';
return c;
}
/**
 * Rewrites the array in place by XOR with a five-position repeating key and interns the result.
 */
private static String decodeString(char[] b){
for (int i=0, l=b.length; i<l; i++){
switch(i%5){
case 0: b[i]^=0x12; break;
case 1: b[i]^='('; break;
case 2: b[i]^='v'; break;
case 3: b[i]^='l'; break;
default: b[i]^='c'; break;
}
}
return new String(b).intern();
}
}
