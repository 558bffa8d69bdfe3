package com.selsavia.arch.datatypes;

/**
 * Defines the minimun methods that a session could have
 */
public interface ISession {

    /**
     * Returns the Session register.
     * 
     * @return the Session register.
     */
    public IRegister getRegister();

}
