package com.selsavia.arch.loader;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.IExchangeAdaptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractService {

	static Class serviceClassLookup;

    private static final Log LOG = LogFactory.getLog(serviceClassLookup == null ? (serviceClassLookup = classForName(decodeString(encodeChars(""))))  : serviceClassLookup);
    
    private final ArrayList exchangeAdaptors = new ArrayList();

    /** Service name initialized by the loader. */
    private String cname;
    
    /**
     * Tells whether messaging is enabled for this service.
     * @return true by default
     */
    public boolean IsMessagingEnabled(){
    	return true;
    }
    
    /**
     * The default implementation returns <code>null</code>.
     * Override to use a package prefix to locate the exchange adaptors implementation classes.
     * @return The package name
     */
    public String getAdaptorsPckName() {
    	return null;
    }
    
    /**
     * @return All running exchange adaptors in the service.
     */
    public ArrayList getExchangeAdaptors(){
    	return exchangeAdaptors;
    }
    
    /**
     * First phase of the service initialization task.
     * 
     * @param serviceConfig The service configuration.
     * @return Whether the initialization succeeded.
     */
    public abstract boolean onInitialize(Service serviceConfig);

    /**
     * Runs the service.
     * 
     * @throws Exception
     */
    public abstract void runService() throws Exception;
    
    /**
     * Finalizes the service.
     * 
     * @throws java.lang.Exception
     */
    public abstract void onFinalize() throws Exception;
    
    /**
     * Returns the service name.
     * @return The service name
     */
    public final String getServiceName() {
    	return cname;
    }

    /**
     * Called back by the loader in order to set the service name.
     * @param serviceName The service name
     */
    public final void setServiceName(String serviceName) {
    	cname = serviceName;
    }
  
    /**
     * Reports the service as ready to the loader and starts its exchange adaptors.
     */
    protected final void ready() {
    	Loader.getInstance().setServiceStatus(this, false);
    	
    	startExchangeAdaptors(getAdaptorsPckName());
    }
    
    /**
     * Reports the service as failed to the loader.
     */
    protected final void fail() {
    	Loader.getInstance().setServiceStatus(this, true);
    }
    
    /**
     * Override this method to define whether the service is executed on a new thread.
     * @return true (default) to run on a new thread, false otherwise.
     */
    public boolean runOnNewThread() {
    	return true;
    }

    /**
     * Stops all exchange adaptors loaded.
     */
    public void stopExchangeAdaptors(){
    	for (int ix = 0; ix < exchangeAdaptors.size(); ix++) {
            IExchangeAdaptor adaptor = (IExchangeAdaptor)exchangeAdaptors.get(ix);

            if (adaptor.stop()) {
            	LOG.debug(strings[0] + adaptor.getClass().getName() + strings[1]);
            } else {
            	LOG.warn(strings[0] + adaptor.getClass().getName() + strings[2]);
            }
        }	
    }
    
    /**
     * Creates, starts and keep all exchange adaptors of this service.
     * This method reads the service configuration and, for every section whose name
     * starts with the exchange adaptor prefix, creates an object of the specified type.
     * 
     * @param packageName The package used to location the exchange adaptors.
     */
    public void startExchangeAdaptors(String packageName) {
        Configuration serviceConfig = null;
        
        Collection services = StoreDB.getInstance().getServices().getService().values();
        Iterator it = services.iterator();
        while (it.hasNext()) {
            Service service = (Service) it.next();
            
            if(service.getKey().equals(cname)) {
                serviceConfig = service.getConfiguration();
                break;
            }
        }

        if(serviceConfig == null) return;

        Hashtable configSections = serviceConfig.getSection();
        Enumeration enum_ = configSections.keys();
        
        while (enum_.hasMoreElements()) {
        	Object key = enum_.nextElement();
        	if(!key.toString().startsWith(strings[8])) continue;
        	try {
	            LOG.debug(strings[4] + key + strings[9] + packageName);
	            
	            Section currentSection = (Section)configSections.get(key);
	            
	            String className = currentSection.getParameter(strings[5]);
	            
	            Class adaptorClass = null;
	            
	            // try to load the adaptor class
	            try {
	                adaptorClass = Class.forName(className);
	            } catch (ClassNotFoundException ex) {
	                try {
	                    adaptorClass = Class.forName(packageName + "" + className);
	                } catch (ClassNotFoundException ex2) {
	                    adaptorClass = Class.forName(strings[7] + className);
	                }
	            }
	            
	            IExchangeAdaptor adaptor = (IExchangeAdaptor) adaptorClass.newInstance();
	
	            // Now starts the adaptor.
	            if(adaptor.start(currentSection.getParameter())) {
	                exchangeAdaptors.add(adaptor);
	            } else {
	                LOG.error(strings[3] + className);
	            }
        	}catch (Throwable e) {
				LOG.error(strings[11] + key + strings[6] + cname + strings[10] ,e);
				// an adaptor that fails to start does not stop the remaining ones from loading
			}
        }
    }
    
    public static int loopFlag;
    
    private static String[] strings = new String[] {
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")),
    	decodeString( encodeChars("")) 
    };
    
	static Class classForName(String className) {
		try {
			Class cls = Class.forName(className);
			
			return cls;		  		
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}	  
	}
		 
	private static char[] encodeChars(String str) {
		char[] chars = str.toCharArray();
		char[] ret = chars;
		  
		if (chars.length == 1 ) {
			ret[0] ^= '{';
		}
		  
		return ret;			
	}
	  
	private static String decodeString(char[] chars) {
		int ix = 0;
		char[] xored = chars;
		int le = xored.length;
		  
		while (le > ix) {
			ix++;
			int xorVal = 0x0A;
			  
			switch ((ix - 1) % 5) {
			case 0:
				xorVal = 0x2A;
				break;
				  
			case 1:
				xorVal = 'W';
				break;
				  
			case 2:
				xorVal = 0x28;
				break;
					  
			case 3:
				xorVal = 0x60;
				break;
				  
			default:
				xorVal = '{';
				break;			  
			}
			
			xored[ix-1] ^= xorVal;
		}
		  
		String retStr = new String(xored);	    
		  
		return retStr.intern();		

	}
    
}
