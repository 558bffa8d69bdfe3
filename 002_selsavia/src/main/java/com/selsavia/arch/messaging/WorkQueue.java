package com.selsavia.arch.messaging;

import com.selsavia.arch.exception.recoverable.MessagingException;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a thread pool manager and work queue. It is implemented as a simple
 * normal work queue with threads waiting for work to do. It has a maximum
 * number of workers and just finds a thread to handle the request.
 */
public class WorkQueue {

  /**
   * This is the worker thread for pooled queues. It is started and left alone until stop is called.
   * It runs in a continual loop and waits for work to do, processes it then looks for work again.
   */
  private static class PoolWorker extends Thread {
    
    private final WorkQueue workQueue;
    
    protected PoolWorker(WorkQueue workQueue, String name) {
      super(name);
      
      // store other details
      this.workQueue = workQueue;
      // The counts are raised before start, so a new worker counts as idle at once. bindSocket
      // creates workers while holding the queue lock.
      workQueue.nThreadsRunning++;
      workQueue.idleWorkers++;

      // start since we only do that once
      start();
    }
    
    /**
     * Looks for socket to process. Once it gets one, it sets the state to running and processes
     * it.
     */
    public void run() {
      Socket socket = null;

      // keep working until closed
      for (;;) {
        synchronized(workQueue.queue) {
          // wait until either work to do or closed
	        while (!workQueue.closed && workQueue.queue.isEmpty()) {
	          try {
	            workQueue.queue.wait();
	          } catch (InterruptedException ignore) {
	          }
	        }
	        
	        // if empty and closed, just exit
	        if (workQueue.queue.isEmpty()) {
	          LOG.info("Ending thread" + getName());
	          
	          // exit!
	          return;
	        }
	        
	        // get the first socket and remove it from the list
	        socket = (Socket) workQueue.queue.removeFirst();
        }
        
        try {
          // set state to running
          synchronized (workQueue.queue) { workQueue.idleWorkers--; }
          
          // process the socket passed in
          process(socket);
        } catch (Throwable t) {
          LOG.fatal("Incoming message couldn't be processed.", t);
        } finally {
          // set state to idle and awaiting a socket
          synchronized (workQueue.queue) { workQueue.idleWorkers++; }
        }
      }
    }

    /**
     * Reads a message from the socket, lets the {@link CommManager} handle it,
     * writes the response back and closes the socket. It should be called only
     * by the worker thread.
     *
     * @param socket The incoming socket to serve.
     */
    private void process(Socket socket) {
      if (socket == null) return;
      
      CommMessage message = null;
      
      try {
        // A failed read leaves message null, and the socket is still closed below.
        message = new CommMessage(socket.getInputStream());
      } catch (MessagingException minore) {
        LOG.error("Couldn't create message from incoming socket.", minore);
      } catch (IOException ioe) {
        LOG.error("Couldn't read input stream from incoming socket.", ioe);
      }

      // if the message was succesfully created, then continue
      if (message != null) {
        try {
          // send request and get response
          CommMessage response = CommManager.handleMessage(message);
          
          // write the response
          socket.getOutputStream().write(response.createBuffer());
          socket.getOutputStream().flush();
        } catch (IOException ie) {
          LOG.error("Couldn't write response to output stream from incoming socket.", ie);
        } catch (Throwable t) {
          if (message != null) {
            LOG.fatal(message.toString(), t);
          } else {
            LOG.fatal("Incoming message couldn't be processed.", t);
          }
        }
      }
      
      if (socket != null && !socket.isClosed()) {
        try {
          socket.close();
        } catch (Throwable t) {
          LOG.error("Couldn't close the incoming socket: ", t);
        }
      }

      // clear out the socket
      socket = null;
    }
  }
  /** Maximum number of threads in the pool. */
  private final int nThreads;
  /** Number of threads currently running. */
  private int nThreadsRunning;
  /** Threads in the pool. */
  private final PoolWorker[] threads;
  /** Queue of sockets waiting for threads. */
  private final LinkedList queue;
  /** Indication that queue is closed. */
  private boolean closed = false;
  /** Number of idle worker threads. */
  private int idleWorkers = 0;
  
  /** Defines the logger for the class. */
  private static final Log LOG = LogFactory.getLog(WorkQueue.workQueueClass == null ? (WorkQueue.workQueueClass = classForName(
      "com.selsavia.arch.messaging.WorkQueue")) : WorkQueue.workQueueClass);
  
  // cached class reference used for the logger
  static Class workQueueClass;

  /**
   * Creates a new {@link WorkQueue}. It creates the initial threads, the queue and internal data members
   * to allow work to be distributed as it comes in. The {@link #bindSocket} method can be called
   * to dish out work.
   *
   * @param nThreads The maximum number of threads to run the queue with.
   */
  public WorkQueue(int nThreads) {
    // store the max number of worker threads
    this.nThreads = nThreads;
    
    // create the queues
    queue = new LinkedList();
    
    // array to hold all the thread pools
    threads = new PoolWorker[nThreads];
    
    // create the initial worker threads for processing
    for (int i = 0; i < Math.min(3, nThreads); i++) {
      // At most three workers start up front, and the rest are created on demand up to nThreads.
      // With nThreads of zero no worker is ever created.
      threads[i] = new PoolWorker(this, "Pool Worker " + i);
    }
  }
  
  /**
   * Queues the socket specified for processing by a worker thread.
   * If no worker is idle and the pool isn't full yet, another worker
   * is started.
   * 
   * @param socket The socket used to exchange between the target
   * and the manager.
   * @throws ThreadPoolException The work queue is already stopped.
   */
  public void bindSocket(Socket socket) throws ThreadPoolException {

    // find any idle pool worker
    synchronized (queue) {
      // throw exception if the work queue is already shutdown
      if (closed) {
        throw new ThreadPoolException("WorkQueue.bindSocket", ThreadPoolException.THREAD_NOT_READY, "");
      }
      
      // no idle threads available, create another one
      if (idleWorkers <= 0 && nThreadsRunning < nThreads) {
        // nThreadsRunning is also the next free slot. Workers end only on stop, so slots fill in
        // order and stay within the array.
        threads[nThreadsRunning] = new PoolWorker(this, "Pool Worker " + nThreadsRunning);
      }
      
      queue.addLast(socket);
      // Wakes one waiting worker for the socket just queued.
      queue.notify();
    }
  }
  
  /**
   * This closes all the worker threads and signals them to shutdown. It can be called any time
   * and since the shutdown flag is set under the queue lock, it will just exit if called
   * again by another thread.
   */
  public void stop() {
    // shut down all the worker threads
    synchronized(queue) {
      // just exit if called simultaneously so only shut down once
      if (closed) {
        return;
      }
      
      // set the indication we are shuttting down
      closed = true;
      // Every waiting worker must wake to see closed, or idle workers would block forever and the
      // joins below would never return.
      queue.notifyAll();
    }
    
    // look around for any active threads and wait for them to die
    for (int i = 0; i < nThreads; i++) {
      try {
        if (threads[i] != null) {
          threads[i].join();
        }
      } catch (InterruptedException ignore) {
      }
    }
  }
  
  /**
   * Turns the checked lookup failure into an Error so it can be used in a static initializer.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
}
