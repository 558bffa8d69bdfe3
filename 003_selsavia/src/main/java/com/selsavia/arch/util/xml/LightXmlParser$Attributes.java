package com.selsavia.arch.util.xml;

import java.util.Iterator;

public interface LightXmlParser$Attributes {
	
	public int size();
	public boolean isEmpty();
	public String getValue(String key);
	public Iterator keys();
	
}
