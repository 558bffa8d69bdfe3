package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.XmlKey;

import java.io.Serializable;

/**
 * Interface for configuration components that can be updated dynamically.
 */
public interface IUpdatable extends Serializable 
{	
	/**
	 * The method that is used to retrieve the updated version of this component.
	 * 
	 * @param tagParameter an literal value that is to be used to retrieve 
	 * its new representation.
	 * @param xmlKey the XML key that is to be used to retrieve this.
	 * @return the new representation of this.
	 * @throws Exception if the new representation cannot be retrieved.
	 */
	public Object retrieve(String tagParameter, XmlKey xmlKey) throws Exception;
}
