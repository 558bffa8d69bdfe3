/*
 * Reads datagrams from the test's socket until one decodes to a port other than 6552, asserting
 * that each has a resources body. Any exception fails the test with its message.
 */
package com.selsavia.arch.messaging;

import java.net.DatagramPacket;

import junit.framework.Assert;

class PacketReceiver implements Runnable
{
    final private DatagramPacket packet;
    final private ResourceLocatorTest test;
    
    PacketReceiver( ResourceLocatorTest test, DatagramPacket packet )
    {
        this.test   = test;
        this.packet = packet;
    }
    
    public void run()
    {
        try
        {
            int         port    = 6552;
            MultiCastMessage    msg   = null;
            
            while( port == 6552 )
            {
                test.mSocket.receive(packet);
                
                msg = new MultiCastMessage( packet );
                
                port = msg.getPort() ;
                
                Assert.assertNotNull(msg.getResourcesMessageBody());
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            Assert.fail( e.toString() );
        }
    }
}
