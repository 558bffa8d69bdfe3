package com.selsavia.arch.messaging;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for handling the connection between the clients and the
 * NewPO$ 6.0 server. When started, it instantiates a <code>ServerSocket</code> object
 * and accepts connections between the server and other machines. Every accepted
 * connection is handed over to a work queue.
 */
public final class MessageServerSocket extends Thread {
	private static Log LOG = LogFactory.getLog(MessageServerSocket.messageServerSocketClass == null ? (MessageServerSocket.messageServerSocketClass = classForName("com.selsavia.arch.messaging.MessageServerSocket")) : MessageServerSocket.messageServerSocketClass);

	/**
	 * Defines the port where the NewPO$ 6.0 server has to listen to the socket connections
     *
     */
    private int port = 0;

    /**
     * Contains the IP address that the NewPO$ 6.0 server uses for handling socket connections.
     */
    private InetAddress bindAddress;

    /**
     * Used for listening the socket connections
     * 
     * @see java.net.ServerSocket
     */
    private ServerSocket serverSocket;

    // Size of the work queue and the queue that handles accepted connections.
    private static final int MAXTHREADPOOL = 64;
    /**
     * Every accepted socket is passed to this queue, sized at 64. The accept loop never serves a
     * connection itself.
     */
    private final WorkQueue queue;


    /**
     * Defines if there is a connection open and running in the NewPO$ 6.0 server or not.
     * 
     * @see #stopServer
     */
    private volatile boolean isRunning = false;


    /**
     * Constructor.
     * 
     * @param  host    	The IP address that the NewPO$ 6.0 server uses for handling 
     * 					socket connections.
     * @param  port    	The port where the NewPO$ 6.0 server has to listen to the socket connections.
     */
    public MessageServerSocket(InetAddress host, int port) {
        this.bindAddress = host;
        this.port = port;
        setName("NewPOS 6.0 Message Server");
        queue = new WorkQueue(MAXTHREADPOOL);
    }	// Constructor


    /**
     * While the server is running, uses the <code>accept()</code> method for accepting 
     * connections and hands each new incoming connection to the work queue.
     * 
     * @see java.net.ServerSocket#accept
     */
    public void run()
    {
    	// count only numbers the errors in the log. It never ends the loop.
    	int count = 0;
    	// The loop ends only after stopServer clears isRunning. Closing the server socket then
    	// makes accept throw, which wakes the loop.
    	while (isRunning) 
    	{      
    		try 
    		{    			
	            //wait for connection
	            queue.bindSocket(serverSocket.accept());
	
	            //give the other thread a chance to start
	            Thread.yield();
    		} 
    		catch (ThreadPoolException e2) 
			{
    			// A full queue drops only that connection; the loop keeps accepting.
    			LOG.fatal("Couldn't allocate thread (Error #'" + ++count + "'): ", e2); 
			}
    		catch (IOException e) 
    		{
    			// After stopServer, the IOException from the closed socket is expected, so it is
    			// not logged.
    			if (isRunning)
    			{
    				LOG.fatal("Couldn't create socket (Error #'" + ++count + "'): ", e);
    			}
    		}
    	}
    }	// run


    /**
     * <ul>
     *	  <li>Instantiates a new <code>ServerSocket</code> object and
     *    <li>starts this thread
     * </ul>
     * 
     * @see java.lang.Thread#start
     */
    public synchronized void start() {
    	try {
    		// A backlog of 0 lets ServerSocket use its default backlog. Port 0 binds a free
    		// ephemeral port, which getPort then reports.
    		ServerSocket socket = new ServerSocket();
    		socket.setReuseAddress(true);
    		socket.bind(new InetSocketAddress(bindAddress, port), 0);
    		serverSocket = socket;
    		LOG.info("Conected at: " + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort());
    		// isRunning must be true before super.start, or run would see false and exit
    		// immediately.
    		isRunning = true;
    		super.start();
    	}
		catch (Throwable t) {
			// If binding fails, the thread is never started and isRunning stays false.
			LOG.fatal("Error while creating a the server socket: ", t);
		}	
    }	// start


    /**
     * @return <code>true</code> if the NewPO$ 6.0 server is currently running and <code>false</code> if it is not.
     * 
     * @see #stopServer
     */
    public boolean isRunning() 
    {
        return isRunning;
    }	// isRunning


    /**
     * Returns the port that the NewPO$ 6.0 server uses for handling socket connections. 
     * @return  The port that the NewPO$ 6.0 server uses for handling socket connections.
     */
    public int getPort() 
    {
		// Reports the actually bound port, not the requested one, and 0 before a successful start.
		return serverSocket == null ? 0 : serverSocket.getLocalPort();
    }	// getPort

	
    /**
     * Checks a <code>socket</code> and calls the <code>close()</code> method  if the
     * <code>socket</code> was not <code>null</code>.
     * 
     * @param socket the socket to be closed.
     */
    public static void close(Socket socket)
    {
    	try
    	{
    		if (socket != null)
    		{
    			socket.close();
    			socket = null;
    		}
    	}
    	catch (Throwable e)
    	{
    		LOG.error("Couldn't close the socket: ", e);
    	}
    }	// close


    /**
     * If <code>isRunning</code> is <code>true</code>, closes the <code>MessageServerSocket</code>. 
     * 
     * @see #isRunning
     */
    public void stopServer()
    {
    	// Only stop it if it's running
    	if (isRunning) 
    	{
    	    // Cleared before the close so that run treats the resulting IOException as shutdown.
    	    isRunning = false;
    		try 
    		{
    			serverSocket.close();
    		}
    		catch (IOException e) 
    		{
    			// Logged only when close failed and the socket is still open.
    			if (! serverSocket.isClosed())
    				LOG.fatal("Socket couldn't be closed. Port '" + getPort() + "' can be locked.", e);
    		}
			// The queue is stopped even if closing the socket threw.
			queue.stop();
    	}	
    }	// stopServer
    
    
    static Class messageServerSocketClass;// com.selsavia.arch.messaging.MessageServerSocket
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
