/*
 * Drives a customer display through the DSLInterface singleton, addressing the driver by the
 * wrapper's logical name. displayText sends the line as a one-element argument array and clearText
 * sends no arguments; both ignore the response. start and end register and unregister this driver
 * and succeed only on a zero return. Driver events are ignored. The class also holds a static flag
 * used elsewhere.
 */
package com.selsavia.arch.jpos.wrappers.dsl;

import com.selsavia.arch.config.wrappers.services.Adaptor;
import com.selsavia.arch.exception.recoverable.CustomerDisplayException;
import com.selsavia.arch.jpos.wrappers.CustomerDisplay;
import com.selsavia.arch.jpos.wrappers.DSLInterface;

public class RemoteCustomerDisplay implements ICustomerDisplay, DSLInterface.DSLDriver
{
    private final CustomerDisplay wrapper;

    /**
     * Shared mutable static: LocalCashDrawer reads it, and LocalCustomerDisplay reads and inverts
     * it. This class never writes it.
     */
    public static boolean flag;

    public RemoteCustomerDisplay(CustomerDisplay jposDisplay)
    {
        this.wrapper = jposDisplay;
    }

    /**
     * @throws com.selsavia.arch.exception.recoverable.CustomerDisplayException
     *          Indicates an error clearning the line display.
     */
    public void clearText() throws CustomerDisplayException {
        // command 3 clears the display
        DSLInterface.getInstance().execCmd(wrapper.getLogicalName(), 3, null);
    }

    /**
     * @param sLine A string representing the text to display.
     * @throws CustomerDisplayException
     */
    public void displayText(String sLine) throws CustomerDisplayException
    {
		// command 1 displays text
		DSLInterface.getInstance().execCmd(wrapper.getLogicalName(), 1,new String[]{sLine});
    }

    /**
     * Display events need no handling, so every event ID is ignored.
     */
    public void event(int eventID, byte[] payload)
    {
    }

    public boolean prepare()
    {
        return true;
    }

    /**
     * The Adaptor argument is unused; registration depends only on the logical name.
     */
    public boolean start(Adaptor reference)
    {
        return 0 == DSLInterface.getInstance().loadDriver(wrapper.getLogicalName(), this);
    }



    /**
     * Unloads with the same logical name and object passed to loadDriver in start.
     */
    public boolean end()
    {
        return 0 == DSLInterface.getInstance().unloadDriver(wrapper.getLogicalName(),this);
    }
}
