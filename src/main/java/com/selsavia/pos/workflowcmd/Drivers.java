package com.selsavia.pos.workflowcmd;

import com.selsavia.pos.core.controller.PosDB;

import java.util.List;

/**
 * This class handles obtaining instances of Drivers from the AdaptorManager.
 *
 */
public class Drivers {

    public Drivers() {
    }

    /**
     * Gets the first Driver for a specified type.
     */
    public static Object getFirst(String deviceType) {
        List drivers = PosDB.getInstance().getAdaptorManager().getDrivers().getDrivers(deviceType);
        if (drivers.size() > 0) {
            return drivers.get(0);
        } else {
            return null;
        }
    }

    /**
     * Gets all drivers of a specified type.
     */
    public static Object getAll(String deviceType) {
        return PosDB.getInstance().getAdaptorManager().getDrivers().getDrivers(deviceType);
    }

    /**
     * Gets the driver with the specified name.
     */
    public static Object getDriver(String name) {
    	return PosDB.getInstance().getAdaptorManager().getDrivers().getDriver(name);
    }
    
}
