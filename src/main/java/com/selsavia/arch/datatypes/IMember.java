package com.selsavia.arch.datatypes;

/**
 * A network member, known by both a local name and a network name.
 */
public interface IMember 
{
    /**
    * Returns the local name of the member
    */
    public String getName();

    /**
    * Returns true if the member is local (active instance)
    */
    public boolean isLocal();

    /**
    * Returns the network name of the member
    */
    public String getNetworkName();
}
