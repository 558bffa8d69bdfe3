/*
 * Bean that carries a list of queue entries for the IXMLalizable contract. retrieveParameters
 * returns the fixed one-element TAGORDER array, and retrieveTagAttributes returns null. QUEUE
 * holds the name of a class resolved once through loadClass and cached in queueClass. queue stays
 * null until setQueue is called.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class NameTable
  implements IXMLalizable
{
  private static final String[] TAGORDER = {
  decodeString(encodeChars("")) };
  public static final String QUEUE = (NameTable.queueClass==null?(NameTable.queueClass=loadClass(decodeString(encodeChars("")))):
                                     NameTable.queueClass).getName();

  private ArrayList queue;

  public NameTable()
  {
  }

  public ArrayList getQueue()
  {
    return queue;
  }

  public void setQueue(ArrayList queue)
  {
    this.queue = queue;
  }

  public String[] retrieveTagAttributes()
  {
    return null;
  }

  public String[] retrieveParameters()
  {
    // Returns the shared static array itself, so a caller that writes into it changes the order
    // for every instance.
    return TAGORDER;
  }

static Class queueClass;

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
if (c.length== 1) c[0]^='[';
return c;
}
/**
 * Rewrites the given array in place, XORing each char with a key that repeats every five
 * positions, then interns the result so equal outputs share one String.
 */
private static String decodeString(char[] b){
for (int i=0, l=b.length; i<l; i++){
switch(i%5){
case 0: b[i]^='M'; break;
case 1: b[i]^='r'; break;
case 2: b[i]^='n'; break;
case 3: b[i]^='m'; break;
default: b[i]^='['; break;
}
}
return new String(b).intern();
}
}
