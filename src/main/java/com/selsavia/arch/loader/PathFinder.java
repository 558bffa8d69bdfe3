package com.selsavia.arch.loader;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class has the responsibility to give the path where the resources and configurations
 * were located. You may set this value up using the method {@link #setResourceLocation(String)}
 * as soon as possible (before the {@link #getResourceLocation()} be called the first time).
 */
public class PathFinder {

    private static final Log LOG = LogFactory.getLog(PathFinder.pathFinderClass == null ? (PathFinder.pathFinderClass=classForName("com.selsavia.arch.loader.PathFinder")) : PathFinder.pathFinderClass);
    private static final String DOT = ".";
    private static final String BUILD_PROPERTY_FILE = "build.properties";
    private static final String BUILD_PROPERTY_KEY = "resourcelocation";
    /**
     * Combined with DOT on '/', the production default becomes ".//../data/", which resolves to
     * "../data/".
     */
    private static final String ATOMIC_RESOURCES_LOCATION = File.separator+".."+File.separator+"data"+File.separator;
    private static final String DEFAULT_LOCATION_FOR_PRODUCTION_APPLICATION = DOT+File.separator+ATOMIC_RESOURCES_LOCATION;
    private static String resourceLocation=null;
    static Class pathFinderClass;
    static Class newPOSClass;
    
    private PathFinder() {}
    
    private static String getBuildResourcesLocation() {
        
        // A build.properties file in the working directory takes precedence. The system property
        // is consulted only when that file is absent, even if the file lacks the key.
        return new File(PathFinder.BUILD_PROPERTY_FILE).exists() ? PathFinder.readBuildProperties() : System.getProperty(PathFinder.BUILD_PROPERTY_KEY);
    }
    
	public static boolean isDevelopmentEnvironment() {
	    // The file and the property are checked again on every call; nothing is cached here.
	    return PathFinder.getBuildResourcesLocation() == null;
	}
    
    /**
     * This will set the location of the data resources and configurations needed and available.
     * This parameter could be set only once. It MUST be executed before anyone call
     * the {@link #getResourceLocation()}.
     * <BR>
     * @param resourceLocation the data resources path.
     */
    public static void setResourceLocation(final String resourceLocation) {
		// The first non-null value wins and later calls are ignored. Once getResourceLocation has
		// computed a value, this has no effect.
		if (PathFinder.resourceLocation == null)
			PathFinder.resourceLocation = resourceLocation;
	}
    
    /**
     * @return the path where the resources are located.
     */
    public static String getResourceLocation() {
    	// Computed on first use and cached for every later call.
    	if (PathFinder.resourceLocation == null) {
	        /*
	         * If the build location has been set (build properties file or system property), it is used
	         * instead of PathFinder.DEFAULT_LOCATION_FOR_PRODUCTION_APPLICATION.
	         */
	        final String buildPath = PathFinder.getBuildResourcesLocation();
	
	        if (buildPath == null) {
		        if (new File(PathFinder.DEFAULT_LOCATION_FOR_PRODUCTION_APPLICATION).exists()) {
		            PathFinder.resourceLocation = PathFinder.DEFAULT_LOCATION_FOR_PRODUCTION_APPLICATION;
		        } else {
		        	// Last fallback: working directory + package path of com.selsavia.pos.NewPOS +
		        	// "/../data/development/". With '/' that gives
		        	// "<cwd>/com/selsavia/pos/../data/development/". That class is loaded here.
		        	PathFinder.resourceLocation = new File("").getAbsolutePath()+File.separator+(newPOSClass == null ? (newPOSClass=classForName("com.selsavia.pos.NewPOS")) : newPOSClass).getPackage().getName().replace('.', File.separatorChar)+PathFinder.ATOMIC_RESOURCES_LOCATION+"development"+File.separator;
		        }
	        } else {
	            PathFinder.resourceLocation = buildPath;
	        }
    	}
        return PathFinder.resourceLocation;
    }
    
    private static String readBuildProperties() {
        FileInputStream inputStream = null;
        Properties prop = null;
        try {
            prop = new Properties();
            inputStream = new FileInputStream(PathFinder.BUILD_PROPERTY_FILE);
            prop.load(inputStream);
        } catch (Exception e) {
            PathFinder.LOG.fatal("Could not open properties file '"+PathFinder.BUILD_PROPERTY_FILE+"' on build environment !", e);
        } finally {
        	try {
        		if (inputStream != null)
        			inputStream.close();
        	} catch (Exception e) {
        		// ignore
        	}
        }
        // A missing key or a failed load yields null.
        return prop == null ? null : prop.getProperty(PathFinder.BUILD_PROPERTY_KEY);
    }
    
    static Class classForName(String name) {
		try {
		    return Class.forName(name);
		} catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
