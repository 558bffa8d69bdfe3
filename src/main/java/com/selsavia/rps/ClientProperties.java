package com.selsavia.rps;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.pos.core.RpsRegister;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.eventlog.PosEventRecorder;
import com.selsavia.pos.core.eventlog.TlogOperator;

public class ClientProperties {
	private final IRegister register;
	/**
	 * Converted name of the client, used to create its register.
	 */ 
	private final String clientNameConverted;
	
	/**
	 * Client's event recorder
	 */
	private PosEventRecorder event;
    public static boolean stopFlag=false;

	public ClientProperties(String number, TlogOperator operator, PosEventRecorder pe){
		clientNameConverted = number;
		register = new RpsRegister(TaxAccounting.getInstance(), number);
		register.login(operator);
		this.event=pe;
	}
	
	/**
	 * Returns the IRegister to manipulate client's register data.
	 * 
	 * @return
	 */
	public IRegister getRegister(){
		return register;
	}
    
	/**
	 * Returns the converted name of the client.
	 * @return
	 */
	public String getClientNameConverted(){
	    return clientNameConverted;
	}
	
	public PosEventRecorder getEvent() {
        return event;
    }

}
