package com.selsavia.arch.messaging;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a high-level abstraction of a fixed size work queue that can be
 * logically thought of as a thread pool, since a number of threads (worker
 * entities) work on elements pulled from an internal queue. The work taken from
 * this pool will be Socket objects.
 * 
 */
public class WorkQueue
{
  /**
   * How often to check on the healthiness of the queue.
   */
  private static final long SLEEP_MONITOR_CHECK_INTERVAL = 60000L;

  /**
   * The number of threads in this pool.
   */
  private final int nThreads;

  /**
   * The number of threads created so far in this pool.
   */
  private int threadCount;

  /**
   * The array of threads in this pool.
   */
  private final PoolWorker[] threads;

  /**
   * The "work" queue themselves.
   */
  private final LinkedList queue;

  /**
   * Whether this thread pool has been stopped
   */
  private boolean stopped = false;

  /**
   * The number of idle workers currently available on this pool.
   */
  private int idleWorkers = 0;

  /**
   * Keeps watch over this pool's health.
   */
  private PoolWorkMonitor monitor = null;

  /**
   * Encoded string table: monitor name, worker name prefix, stopped message.
   */
  private static String[] STRINGS = { decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ) };

  /**
   * Used for logging purposes.
   */
  private static final Log LOG = LogFactory.getLog( WorkQueue.class );

  /**
   * Creates a new thread pool. Creates up to three initial worker threads and
   * starts the monitor.
   */
  public WorkQueue( int nThreads )
  {
    this.nThreads = nThreads;
    queue = new LinkedList();
    threads = new PoolWorker[nThreads];

    for ( int i = 0; i < 3 && i < this.nThreads; ++i )
    {
      threads[i] = new PoolWorker( this, STRINGS[1] + i );
    }
    startMonitor();
  }

  /**
   * Enqueues a received connection on this pool. A previously idle thread will
   * pick it up and attend its processing.
   * 
   * @param socket
   *          The socket corresponding to the client that has just connected.
   */
  public void bindSocket( Socket socket ) throws ThreadPoolException
  {
    if ( stopped )
    {
      throw new ThreadPoolException( STRINGS[2], 2, "" );
    }

    if ( poolSizeChanged() )
    {
      synchronized ( monitor )
      {
        monitor.notify();
      }
    }

    synchronized ( queue )
    {
      queue.addLast( socket );
      queue.notify();
    }
  }

  /**
   * Checks to see if the pool should grow. If there are idle workers, this
   * method returns <code>false</code>. Otherwise, up to two more workers are
   * created (never more than <code>nThreads</code> in total) and this method
   * returns <code>true</code>.
   * 
   * @return <code>false</code> if idle workers are available,
   *         <code>true</code> otherwise.
   */
  private synchronized boolean poolSizeChanged()
  {
    if ( idleWorkers > 0 )
    {
      return false;
    }

    final int THREADS_INCREMENT = 2;
    for ( int i = 0; i < THREADS_INCREMENT && threadCount < nThreads; ++i )
    {
      // the PoolWorker constructor increments threadCount
      threads[threadCount] = new PoolWorker( this, STRINGS[1] + threadCount );
    }

    return true;
  }

  /**
   * Increments the number of idle workers available on this thread pool.
   * 
   * @see idleWorkers
   */
  private synchronized void incrementIdleWorkersCount()
  {
    ++idleWorkers;
  }

  /**
   * Decrements the number of idle workers available on this thread pool.
   * 
   * @see idleWorkers
   */
  private synchronized void decrementIdleWorkersCount()
  {
    --idleWorkers;
  }

  /**
   * Stops this thread pool.
   * 
   */
  public void stop()
  {
    synchronized ( queue )
    {
      if ( stopped )
      {
        return;
      }

      stopped = true;
      queue.notifyAll();
    }

    for ( int i = 0; i < nThreads; ++i )
    {
      try
      {
        if ( threads[i] != null )
        {
          threads[i].join();
        }
      }
      catch ( InterruptedException e )
      {
        // don't care
      }
    }
  }

  /**
   * Creates and starts the monitoring thread of this thread pool.
   */
  private void startMonitor()
  {
    monitor = new PoolWorkMonitor( this );
    monitor.setName( STRINGS[0] );
    monitor.start();
  }

  /**
   * Prepares an encoded string table entry for decoding.
   */
  private static char[] prepare( String s )
  {
    char[] chars = s.toCharArray();
    if ( chars.length == 1 )
    {
      chars[0] ^= 0x59;
    }
    return chars;
  }

  /**
   * Decodes a string table entry.
   */
  private static String decode( char[] chars )
  {
    for ( int i = 0; i < chars.length; ++i )
    {
      int key;
      switch ( i % 5 )
      {
      case 0:
        key = 117;
        break;
      case 1:
        key = 84;
        break;
      case 2:
        key = 93;
        break;
      case 3:
        key = 45;
        break;
      default:
        key = 89;
        break;
      }
      chars[i] = (char) ( chars[i] ^ key );
    }
    return new String( chars ).intern();
  }

  /**
   * Thread that monitors a particular thread pool.
   * 
   * 
   * @see WorkQueue#queue
   */
  private static class PoolWorkMonitor extends Thread
  {
    /**
     * This is a snapshot of the queue's thread count at the time the status of
     * the worker queue was logged. It is used to avoid logging the status of
     * the queue too often.
     */
    private int lastCount;

    /**
     * The work queue this thread monitors.
     */
    private final WorkQueue owner;

    /**
     * Encoded string table of the pool statistics output.
     */
    private static String[] STRINGS = { decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ),
        decode( prepare( "" ) ) };

    /**
     * Creates a monitor for the given queue.
     * 
     * @param queue
     *          The owner of this thread.
     */
    private PoolWorkMonitor( WorkQueue queue )
    {
      owner = queue;
      lastCount = 0;
    }

    /**
     * Main loop.
     * 
     * @see WorkQueue#SLEEP_MONITOR_CHECK_INTERVAL
     * @see WorkQueue#queue
     * @see PoolWorkMonitor#dumpState()
     */
    public void run()
    {
      try
      {
        while ( !owner.stopped )
        {
          // dump to the logger all diagnostic information whenever the number
          // of threads grew by more than half of the remaining capacity.
          if ( owner.threadCount > lastCount + ( owner.nThreads - lastCount ) / 2 )
          {
            dumpState();
            lastCount = owner.threadCount;
          }

          synchronized ( this )
          {
            this.wait( SLEEP_MONITOR_CHECK_INTERVAL );
          }
        }
      }
      catch ( InterruptedException e )
      {
        e.printStackTrace();
      }
    }

    /**
     * Dumps the current state of this pool. Logs it to the log file.
     * 
     * @see PoolWorker#describe(long)
     */
    private void dumpState()
    {
      LOG.warn( STRINGS[0] );
      LOG.warn( STRINGS[2] );
      LOG.warn( STRINGS[0] );
      LOG.warn( STRINGS[1] + owner.threadCount + "" + owner.nThreads + "" );
      LOG.warn( STRINGS[3] + owner.idleWorkers + "" );

      long currentTime = System.currentTimeMillis();
      for ( int i = 0; i < owner.nThreads; ++i )
      {
        if ( owner.threads[i] != null )
        {
          LOG.warn( owner.threads[i].describe( currentTime ) );
        }
      }

      LOG.warn( STRINGS[0] );
    }

    /**
     * Prepares an encoded string table entry for decoding.
     */
    private static char[] prepare( String s )
    {
      char[] chars = s.toCharArray();
      if ( chars.length == 1 )
      {
        chars[0] ^= 0x51;
      }
      return chars;
    }

    /**
     * Decodes a string table entry.
     */
    private static String decode( char[] chars )
    {
      for ( int i = 0; i < chars.length; ++i )
      {
        int key;
        switch ( i % 5 )
        {
        case 0:
          key = 90;
          break;
        case 1:
          key = 49;
          break;
        case 2:
          key = 108;
          break;
        case 3:
          key = 34;
          break;
        default:
          key = 81;
          break;
        }
        chars[i] = (char) ( chars[i] ^ key );
      }
      return new String( chars ).intern();
    }
  }

  /**
   * Encapsulates all the current state information of a particular
   * <code>PoolWorker</code>. Used for logging in PoolWorkMonitor class.
   * 
   * @see PoolWorker
   * 
   */
  private class PoolWorkMonitorBean
  {
    /**
     * State of the worker of this bean in string form.
     */
    private final String[] POOL_WORK_STATES = { PoolWorkMonitorBean.STRINGS[12], PoolWorkMonitorBean.STRINGS[10],
        PoolWorkMonitorBean.STRINGS[9], PoolWorkMonitorBean.STRINGS[11] };

    /**
     * Possible states a <code>PoolWorker</code> can be in. Only one can be in
     * effect at any one time. <code>WAITING</code> means the worker is waiting
     * for connections on socket. <code>READING_SOCKET</code> is being read from
     * the socket. <code>HANDLING_MESSAGE</code> it's handling the message.
     * <code>WRITING_SOCKET</code> it's sending Response message back to socket.
     */
    private static final int WAITING = 0;

    private static final int READING_SOCKET = 1;

    private static final int HANDLING_MESSAGE = 2;

    private static final int WRITING_SOCKET = 3;

    /**
     * The lock of this bean, guards the state.
     */
    private Object lock = new Object();

    /**
     * The current state of the worker of this bean.
     */
    private int state = -1;

    /**
     * Remote location we're reading from.
     */
    private String remoteHost = null;

    private int remotePort = -1;

    /**
     * The message being read. Populated after reading a message from the wire.
     */
    private String senderId = null;

    private String destinationId = null;

    private int commandId = -1;

    /**
     * Start times for each data.
     */
    private long readStart = -1;

    private long handleStart = -1;

    private long writeStart = -1;

    /**
     * Whether it was able to process the message properly.
     */
    private boolean succeeded = false;

    /**
     * Encoded string table of the state descriptions.
     */
    private static String[] STRINGS = { decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ),
        decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ),
        decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ),
        decode( prepare( "" ) ), decode( prepare( "" ) ) };

    /**
     * Sets the state to <code>WAITING</code>.
     */
    private PoolWorkMonitorBean()
    {
      super();
      setState( WAITING );
    }

    /**
     * Sets the state to <code>READING_SOCKET</code>.
     */
    private void startReading( Socket socket )
    {
      readStart = System.currentTimeMillis();

      remoteHost = socket.getInetAddress().getHostAddress();
      remotePort = socket.getPort();

      setState( READING_SOCKET );
    }

    /**
     * Sets the state to <code>HANDLING_MESSAGE</code>.
     */
    private void startHandling( CommMessage commMessage )
    {
      handleStart = System.currentTimeMillis();

      commandId = commMessage.getCommandId();
      senderId = commMessage.getSenderId();
      destinationId = commMessage.getDestinationId();

      setState( HANDLING_MESSAGE );
    }

    /**
     * Sets the state to <code>WRITING_SOCKET</code>.
     */
    private void startWriting( CommMessage commMessage )
    {
      writeStart = System.currentTimeMillis();

      succeeded = commMessage.hasSucceeded();

      setState( WRITING_SOCKET );
    }

    /**
     * Resets the state of this bean to <code>WAITING</code> and clears all
     * other fields.
     */
    private void reset()
    {
      setState( WAITING );
      clear();
    }

    /**
     * Set the state of this bean.
     * 
     * @param state
     *          The state to set this bean to.
     */
    private void setState( int state )
    {
      synchronized ( lock )
      {
        this.state = state;
      }
    }

    /**
     * @param currentTime
     *          The current system time.
     * @return String containing all the information necessary to describe the
     *         <code>READING_SOCKET</code> state.
     */
    private String readingInfo( long currentTime )
    {
      return new StringBuffer( STRINGS[7] ).append( remoteHost ).append( "" ).append( STRINGS[8] ).append( remotePort ).append( "" ).append( STRINGS[1] ).append( currentTime
          - readStart ).append( STRINGS[2] ).toString();
    }

    /**
     * @return String containing all the information necessary to describe the
     *         <code>HANDLING_MESSAGE</code> state.
     */
    private String handlingInfo()
    {
      return new StringBuffer( STRINGS[3] ).append( commandId ).append( "" ).append( STRINGS[4] ).append( senderId ).append( "" ).append( STRINGS[0] ).append( destinationId ).append(
          "" ).append( STRINGS[1] ).append( handleStart - readStart ).append( STRINGS[2] ).toString();
    }

    /**
     * @return String containing all the information necessary to describe the
     *         <code>WRITING_SOCKET</code> state.
     */
    private String writingInfo()
    {
      return new StringBuffer( STRINGS[6] ).append( Boolean.toString( succeeded ) ).append( "" ).append( STRINGS[1] ).append( writeStart - handleStart ).append( STRINGS[2] ).toString();
    }

    /**
     * @param currentTime
     *          The current system time.
     * @return string containig all the information necessary to describe this
     *         bean.
     */
    private String describe( long currentTime )
    {
      StringBuffer buf = new StringBuffer( STRINGS[5] ).append( POOL_WORK_STATES[state] ).append( "" );
      synchronized ( lock )
      {
        switch ( state )
        {
        case WRITING_SOCKET:
          buf.append( readingInfo( currentTime ) );
          buf.append( handlingInfo() );
          buf.append( writingInfo() );
          break;
        case HANDLING_MESSAGE:
          buf.append( readingInfo( currentTime ) );
          buf.append( handlingInfo() );
          break;
        case READING_SOCKET:
          buf.append( readingInfo( currentTime ) );
          break;
        case WAITING:
          // nothing additional needed in this case.
          break;
        default:
          break;
        }
      }

      return buf.toString();
    }

    /**
     * Clears information pertaining to an actual socket reservation.
     */
    private void clear()
    {
      remoteHost = null;
      remotePort = -1;

      senderId = null;
      destinationId = null;

      commandId = -1;

      readStart = -1;
      handleStart = -1;
      writeStart = -1;

      succeeded = false;
    }

    /**
     * Prepares an encoded string table entry for decoding.
     */
    private static char[] prepare( String s )
    {
      char[] chars = s.toCharArray();
      if ( chars.length == 1 )
      {
        chars[0] ^= 0x25;
      }
      return chars;
    }

    /**
     * Decodes a string table entry.
     */
    private static String decode( char[] chars )
    {
      for ( int i = 0; i < chars.length; ++i )
      {
        int key;
        switch ( i % 5 )
        {
        case 0:
          key = 61;
          break;
        case 1:
          key = 59;
          break;
        case 2:
          key = 37;
          break;
        case 3:
          key = 62;
          break;
        default:
          key = 37;
          break;
        }
        chars[i] = (char) ( chars[i] ^ key );
      }
      return new String( chars ).intern();
    }
  }

  /**
   * This class is responsible for maintaining the information about each of the
   * workers.
   * 
   * 
   * @see PoolWorkMonitorBean
   * @see WorkQueue
   */
  private static class PoolWorker extends Thread
  {
    /**
     * Encapsulates the current state information of this worker.
     * 
     * @see PoolWorkMonitorBean
     */
    private PoolWorkMonitorBean stats;

    /**
     * The queue owning this worker, used for synchronization.
     */
    private final WorkQueue owner;

    /**
     * Encoded string table of the worker's log messages.
     */
    private static String[] STRINGS = { decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ),
        decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ),
        decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) ),
        decode( prepare( "" ) ) };

    protected PoolWorker( WorkQueue queue, String name )
    {
      super( name );
      owner = queue;
      stats = owner.new PoolWorkMonitorBean();

      ++queue.threadCount;
      ++queue.idleWorkers;
      LOG.debug( new StringBuffer( STRINGS[0] ).append( name ).append( "" ).toString() );
      start();
    }

    /**
     * Main loop. Loops around, grabbing the next socket in the work
     * queue and working on it.
     */
    public void run()
    {
      Socket socket;

      while ( true )
      {
        synchronized ( owner.queue )
        {
          while ( !owner.stopped && owner.queue.isEmpty() )
          {
            try
            {
              owner.queue.wait();
            }
            catch ( InterruptedException e )
            {
              // don't care
            }
          }

          // If we're stopped, exit run() loop.
          // Otherwise, actually get the work.
          if ( !owner.queue.isEmpty() )
          {
            socket = (Socket) owner.queue.removeFirst();
          }
          else
          {
            break;
          }
        }

        owner.decrementIdleWorkersCount();
        try
        {
          handle( socket );
        }
        catch ( Throwable t )
        {
          LOG.fatal( STRINGS[1], t );
        }
        finally
        {
          owner.incrementIdleWorkersCount();
        }
      }

      LOG.info( STRINGS[2] + getName() );
    }

    /**
     * Processes the socket obtained from the queue: reads the message from the
     * socket using the CommMessage class, has it handled and writes the reply
     * back.
     * 
     * @see CommMessage
     */
    private void handle( Socket socket )
    {
      if ( socket == null )
      {
        return;
      }

      CommMessage commMessage = null;
      // Read the message to be processed
      try
      {
        stats.startReading( socket );
        commMessage = new CommMessage( socket.getInputStream() );
      }
      catch ( MsgException e )
      {
        LOG.error( STRINGS[6] + socket + STRINGS[5], e );
      }
      catch ( Throwable t )
      {
        LOG.error( STRINGS[7] + socket + STRINGS[5], t );
      }

      if ( commMessage != null )
      {
        /**
         * Reply message corresponding to the request.
         */
        CommMessage pong = null;
        // Handles and processes it and also takes over replying to
        // the requestor.
        try
        {
          stats.startHandling( commMessage );
          pong = MsgManager.handleMessage( commMessage );
          stats.startWriting( pong );
          socket.getOutputStream().write( pong.createBuffer() );
          socket.getOutputStream().flush();
        }
        catch ( IOException e )
        {
          LOG.error( STRINGS[4] + socket + STRINGS[5], e );
        }
        catch ( Throwable t )
        {
          LOG.fatal( STRINGS[8] + socket + STRINGS[5], t );
        }
      }

      // Finally, close the socket.
      if ( socket != null && !socket.isClosed() )
      {
        try
        {
          socket.close();
        }
        catch ( Throwable t )
        {
          LOG.error( STRINGS[3] + socket + STRINGS[5], t );
        }
      }

      stats.reset();
    }

    /**
     * Encapsulates all the information of this thread relevant for logging
     * purposes.
     * 
     * @param currentTime
     *          The current system time.
     * @return String containig all the information necessary to describe this
     *         bean.
     * @see PoolWorkMonitorBean#describe(long)
     */
    private String describe( long currentTime )
    {
      StringBuffer buf = new StringBuffer( "" );
      buf.append( STRINGS[9] ).append( getName() ).append( STRINGS[11] ).append( isAlive() ).append( "" ).append( STRINGS[10] ).append( isInterrupted() ).append( "" ).append(
          stats.describe( currentTime ) );
      return buf.toString();
    }

    /**
     * Prepares an encoded string table entry for decoding.
     */
    private static char[] prepare( String s )
    {
      char[] chars = s.toCharArray();
      if ( chars.length == 1 )
      {
        chars[0] ^= 0x15;
      }
      return chars;
    }

    /**
     * Decodes a string table entry.
     */
    private static String decode( char[] chars )
    {
      for ( int i = 0; i < chars.length; ++i )
      {
        int key;
        switch ( i % 5 )
        {
        case 0:
          key = 22;
          break;
        case 1:
          key = 35;
          break;
        case 2:
          key = 112;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 21;
          break;
        }
        chars[i] = (char) ( chars[i] ^ key );
      }
      return new String( chars ).intern();
    }
  }

}
