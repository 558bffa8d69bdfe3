/*
 * Session variant whose registers are ForeignCurrencyRegister instances, built with the shared
 * TaxAccounting instance and the given string as the register's session id.
 */
package com.selsavia.pos.core;

import com.selsavia.pos.core.accounting.TaxAccounting;

class ForeignCurrencySession extends Session {

	public ForeignCurrencySession(String fNum) {
		super(fNum);
	}
	
    protected Register createRegister(String min) {
        return new ForeignCurrencyRegister(TaxAccounting.getInstance(), min);
    }

}
