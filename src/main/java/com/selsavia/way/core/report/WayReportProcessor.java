/*
 * Provides one shared report processor for Way. It is built eagerly when the class loads, on top
 * of the WayDataRequestor singleton. The private constructor means callers reach it only through
 * getInstance, and getRegister points the base class at the Way register.
 */
package com.selsavia.way.core.report;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.report.IReportProcessor;
import com.selsavia.arch.report.AbstractReportProcessor;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.way.exchange.data.WayDataRequestor;

public class WayReportProcessor extends AbstractReportProcessor {
    private static IReportProcessor  instance = new WayReportProcessor();
    
    public static boolean enabled = false;

    private WayReportProcessor() {
        super(WayDataRequestor.getInstance());
    }

    /**
     * @see com.selsavia.arch.report.AbstractReportProcessor#getRegister()
     */

    protected IRegister getRegister() {
        // Fetched from SystemHelper on every call rather than kept in a field.
        return SystemHelper.getWayRegister();
    }
    
    public static IReportProcessor getInstance(){
        return instance;
    }
}
