/*
 * Adds no members; it only narrows IEventAdapter to a distinct type.
 */
package com.selsavia.arch.datatypes;

public interface IDriverEventAdapter extends  IEventAdapter
{

}
