package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IDriverEventAdapter;

import java.util.Map;

/**
 * This is a simple abstract adapter for DSL drivers.
 */
public abstract class AbstractDSLAdapter implements IDriverEventAdapter, DSLInterface.DSLDriver {
    public static boolean enabled;

    public abstract String getLogicalName();

    /**
     * Convenience method for pulling parameters from the logical name configuration object.
     * Returns the parameter's String value, or null if it is not found.
     */
    protected String getParameter(Map configParams, String key) {
        Parameter logicalParam = (Parameter) configParams.get(key);

        return (logicalParam == null) ? null : logicalParam.getValue();
    }

    /**
     * Convenience method for pulling parameters from the logical name configuration object.
     * Returns the parameter's String value.  If not found then the default value is used.
     */
    protected String getParameter(Map configParams, String key, String val) {
        Parameter logicalParam = (Parameter) configParams.get(key);

        String value = val;

        if (logicalParam != null) {
            value = logicalParam.getValue();
        }

        return value;
    }
}
