package com.selsavia.arch.messaging;

/**
 * Thread that runs the given Runnable and keeps the test instance.
 */
class ReceiverThread extends Thread
{
    final private ResourceLocatorTest test ;
    
    ReceiverThread( ResourceLocatorTest test, Runnable r )
    {
        super( r );
        this.test = test;
    }
}
