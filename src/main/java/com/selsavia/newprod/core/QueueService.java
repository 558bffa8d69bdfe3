package com.selsavia.newprod.core;

import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.util.factory.ObjectFactory;

/**
 * This class will handle the individual queue service and starts a specific
 * queue node.
 * 
 */
public class QueueService extends AbstractService {

	/**
	 * Configuration parameter from which class for queue node needs to be picked
	 * up.
	 */
	private static final String PARAM_NODE_TYPE = decode("k{<?<{y>]8}~.gs<:3/i~");

	/**
	 * node related to the queue service.
	 */
	private IQueueNode node;

	/**
	 * NLoaderservice instance for delivered service.
	 */
	private Service service;

	/**
	 * ID of the delivered service
	 */
	private String serviceId;

	/**
	 * Configuratio for the service
	 */
	private Configuration config;

	/**
	 * Instantiates the queue node named in the configuration and starts it.
	 */
	public boolean onInitialize (final Service service) {
		this.service = service;
		this.serviceId = service.getKey();
		this.config = service.getConfiguration();

		if (config != null) {

			String className = config.getParameter(strings[0], PARAM_NODE_TYPE,
					null);
			if (className != null && className.trim().length() != 0) {
				
					
						this.node = createNode(className);
					
				

				if (node != null) {
					return node.startNode(this);
				}
			}

		}

		return false;
	}

	/**
	 * This method creates the Queue node class instance through class specified in 
	 * the NLoaderservice Configuration
	 */
	private IQueueNode createNode (final String className) {
		String queueServicePackage = queueServiceClass == null ? (queueServiceClass = loadClass(strings[1]))
				.getName() : queueServiceClass.getName();
		String packageName = queueServicePackage.substring(0, queueServicePackage.lastIndexOf('.'));
		String currNodeName = packageName + "." + className;
		Object currNode = ObjectFactory.createInstance(currNodeName);
		return (currNode instanceof IQueueNode) ? (IQueueNode) currNode : null;
	}

	public Service getService () {
		return service;
	}

	public String getServiceId () {
		return serviceId;
	}

	public Configuration getConfig () {
		return config;
	}

	/**
	 * This method will stop the Queue Node
	 */
	public void onFinalize () throws Exception {
		if (node != null) {
			node.endNode();
		}
	}

	/**
	 * This method will start the Queue Node
	 */
	public void runService () throws Exception {
		if (node != null) {
			node.runNode();
		}
		ready();
	}
	
	
	static Class queueServiceClass;
	static Class loadClass(String clName) {
		try {
			return Class.forName(clName);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
	private static String[] strings= new String[2];
	
	/*
		Decode strings. Decrypt string for program usage.
	*/

	static { 	
		String str[] = { 
			"6kmk<.{4]<7iris?bvutrqpo",
			",,//.wma"
			};
	for (int n=0; n<strings.length; n++ ) 
	    strings[n] = decode (str[n]); 
	}
	
	private static String decode( String str ) 
	{
		char out[] = str.toCharArray(); 
		if (out.length == 1) out[0] ^= 8; 
			for (int n=0; n<out.length; n++) 
				switch (n%5){
					case 0: out[n] ^= 67; break;
					case 1: out[n] ^= 35; break;
					case 2: out[n] ^= 80; break;
					case 3: out[n] ^= 1; break;
					default: out[n] ^= 8;  
				}
		return new String(out).intern(); 
	}
	
}
