package com.selsavia.arch.datatypes;

/**
 * Status codes: 0 is offline and 1 is online. No other value is defined.
 */
public interface INetwork 
{
    /**
    * Represents the network failure status
    */
    public static final int STATUS_OFFLINE = 0;

    /**
    * Represents the network up status
    */
    public static final int STATUS_ONLINE  = 1;
}
