package com.selsavia.way.workflowcmd;

import static org.junit.Assert.*;

import org.junit.Test;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.util.factory.ObjectFactory;

/** A workflow command created by name as the workflow queue does: it tells an empty first parameter. */
public class BOParameterIsEmptyTest {

    @Test
    public void emptyWhenNoneNullOrBlank() throws Exception {
        IBusinessObject bo = (IBusinessObject) ObjectFactory.createInstance(BOParameterIsEmpty.class.getName());
        assertTrue(bo.open());
        assertTrue(bo.execute(null));
        assertTrue(bo.execute(new String[] { null, "x" }));
        assertTrue(bo.execute(new String[] { "", "x" }));
        assertFalse(bo.execute(new String[] { " " }));
        assertFalse(bo.execute(new String[] { "x", "" }));
    }
}
