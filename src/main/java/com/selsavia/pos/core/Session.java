/*
 * Wraps one register, created once in the constructor for the given terminal id and tied to the
 * TaxAccounting singleton; subclasses can override createRegister to supply another register.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.ISession;
import com.selsavia.pos.core.accounting.TaxAccounting;

public class Session implements ISession {
    private final IRegister register;

    public Session(String terminalId) {
        this.register = this.createRegister(terminalId);
    }

    protected Register createRegister(String terminalId) {
        return new Register(TaxAccounting.getInstance(), terminalId);
    }

    @Override
    public IRegister getRegister() {
        return this.register;
    }
}
