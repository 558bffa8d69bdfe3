/*
 * Keeps one shared map of virtual cash drawers keyed by logical name. The map is created lazily,
 * together with the singleton, on the first getInstance call, so that call must come before any
 * use of the map.
 */
package com.selsavia.drivers.virtual;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a manager that stores all the current com.selsavia.drivers.virtual cash drawers
 *
 */
public class VirtualCashDrawerManager {

    static private Map devices = null;

    private static VirtualCashDrawerManager instance=null;

    private VirtualCashDrawerManager() {
    }

    public static VirtualCashDrawerManager getInstance() {
        if(instance==null) {
            instance=new VirtualCashDrawerManager();
            devices = new HashMap();
        }
        return instance;
    }

    public void putDevice(VirtualCashDrawer cashDrawer) {
        // The first drawer stored under a logical name stays, and later ones with the same name
        // are ignored.
        if(!devices.containsKey(cashDrawer.getLogicalName()))
            devices.put(cashDrawer.getLogicalName(),cashDrawer);
    }

    public VirtualCashDrawer getDevice(String logicalName) {
        return (VirtualCashDrawer)devices.get(logicalName);
    }

    /**
     * Returns the manager's own map, so changes made by the caller affect the manager.
     */
    public Map getDevices() {
        return devices;
    }

}
