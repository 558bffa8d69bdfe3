/*
 * Drives a cash drawer through the DSLInterface singleton, addressing the driver by the wrapper's
 * logical name. start registers this object with loadDriver and end unregisters it with
 * unloadDriver, and each reports success only when the call returns 0. prepare always succeeds.
 * Commands go through execCmd. Status events are compared with CashDrawerDriver.OPENED and
 * forwarded to the wrapper as 1 for open and 0 otherwise.
 */
package com.selsavia.arch.jpos.wrappers.dsl;

import com.selsavia.arch.config.wrappers.services.Adaptor;
import com.selsavia.arch.exception.recoverable.CashDrawerException;
import com.selsavia.arch.jpos.wrappers.CashDrawer;
import com.selsavia.arch.jpos.wrappers.DSLInterface;
import com.selsavia.drivers.CashDrawerDriver;

import java.util.Arrays;

public class RemoteCashDrawer implements DSLInterface.DSLDriver, ICashDrawer
{
    private final CashDrawer wrapper;

    public RemoteCashDrawer(CashDrawer wrapper)
    {
        this.wrapper = wrapper;
    }

    public boolean end()
    {
        return 0 ==      DSLInterface.getInstance().unloadDriver(wrapper.getLogicalName(),this);
    }

    public void event(int eventID, byte[] payload)
    {
        // event 1 reports the drawer status
        if (eventID == 1)
        {
            // Any payload other than exactly OPENED, including null or a different length, is
            // reported as closed.
            boolean open = Arrays.equals(payload, CashDrawerDriver.OPENED);
            wrapper.drawerStatusChanged(open ? 1 : 0);
        }
    }

    public boolean prepare()
    {
        return true;
    }

    public boolean start(Adaptor reference)
    {
        return 0 == DSLInterface.getInstance().loadDriver(wrapper.getLogicalName(),this);
    }

    public boolean isOpened(boolean varEx) throws CashDrawerException {
        // command 2 queries the drawer status
        DSLInterface.DriverResponse response = DSLInterface.getInstance().execCmd(wrapper.getLogicalName(), 2, null);
        // A nonzero response code is reported as closed rather than thrown, so isOpened never
        // raises CashDrawerException. varEx is not used.
        boolean opened = response.getCode() == 0 && Arrays.equals(CashDrawerDriver.OPENED, response.getPayload());
        if(opened)
            return true;
        else return false;
    }

    /**
     * The command response is discarded, so a failed open is not reported to the caller.
     */
    public void open() throws CashDrawerException
    {
        // command 1 opens the drawer
        DSLInterface.getInstance().execCmd(wrapper.getLogicalName(), 1, null);
    }


}
