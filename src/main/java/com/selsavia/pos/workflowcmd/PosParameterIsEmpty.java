/*
 * Workflow check that answers true when the argument array is null or its first entry is null or
 * exactly the empty string; text made only of spaces counts as present.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

public class PosParameterIsEmpty implements IBusinessObject{
    
    public boolean execute(String[] aArgs) throws RecoverableException  {
        return (aArgs == null || aArgs[0] == null || aArgs[0].equals(""));
    }

    public boolean open(){
        return true;
    }

    public void close(){
    }

    public int getProperties(){
        return 1;
    }

    public String getAuthorization(String msg)
    {
        return BusinessObjectHelper.getAuthorization(this, msg);
    }
}
