package com.selsavia.arch.util.thread;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible of keeping track of the AbstractPOSThreads 
 * instances that are currently alive. 
 */
public final class ThreadManager {
    
    // central log
    private static final Log LOG;    
    
    // a collection with all the threads that are currently alive
    private static LinkedList subscribedThreads;
    
    /**
     * Subscribes a thread to be tracked. 
     * Only AbstractPOSThread instances that are currently alive should be 
     * subscribed. 
     * @param posThread - The specific AbstractPOSThread instance.  
     */
    public synchronized static void subscribePosThread(
            final AbstractPosThread posThread) {
        subscribedThreads.add(posThread);
    }

    /**
     * Removes the AbstractPOSThread instance from the 
     * threads that are being tracked. 
     * @param posThread - The thread that should not be tracked anymore.
     */
    public synchronized static void unsubscribePosThread(
            final AbstractPosThread posThread) {
        subscribedThreads.remove(posThread);
    }
    
    /**
     * Attemps to stop all the AbstractPOSThread instances that are registered
     * in the application and at the same time destroyable.
     */
    public static void stopAllDestroyableThreads() {
        final boolean breakFlag = AbstractPosThread.retryEnabled;
        LinkedList threadsList;
        synchronized (threadManagerClass == null
                ? threadManagerClass = classForName(strings[9]) : threadManagerClass) {
            // copy all the current threads and replace the list as empty
            threadsList = subscribedThreads;
            subscribedThreads = new LinkedList();
        }
        
        // always stop the threads in order of 'stopPriority'
        Collections.sort(threadsList, new PosThreadsComparator());
        Iterator iterator = threadsList.iterator();
        while (iterator.hasNext()) {
            AbstractPosThread thread = (AbstractPosThread) iterator.next();
            //only destroyable instances need to be stopped.
            if (thread.isDestroyable() && thread.isAlive()) {
                try {
                    LOG.debug(strings[8] + thread.getName()
                            + strings[0]);
                    thread.stopThread();
                    thread.interrupt();
                    continue;
                } catch (Exception e) {
                    LOG.error(strings[2]
                            + thread.getName()
                            + strings[4]
                            + thread.getClass().getName(), e);
                    if (!breakFlag) {
                        continue;
                    }
                }
            }
            iterator.remove();
            if (breakFlag) {
                break;
            }
        }
        
        // now wait for each of the threads until they become not alive.
        iterator = threadsList.iterator();
        while (iterator.hasNext()) {
            // stop each of the threads in order of 'stopPriority'
            stopThread((AbstractPosThread) iterator.next());
            if (breakFlag) {
                break;
            }
        }
        if (AbstractDestroyableSingleton.failureCount != 0) {
            AbstractPosThread.retryEnabled = !breakFlag;
        }
    }
    
    /**
     * Stops a specific thread, it will wait for the thread
     * backs in a not alive status. 
     * It calls 'stopThread()' and 'interrupt()' on the thread until 
     * it is no longer alive, failing after 20 attempts.
     */
    private static void stopThread(final AbstractPosThread thread) {
        final boolean breakFlag = AbstractPosThread.retryEnabled;
        int i = 0;
        try {
            while (thread.isAlive() 
                        && Thread.currentThread() != thread) {
                if(i >= 20){
                    throw new RuntimeException(strings[1]+i+strings[5]);
                }
                thread.stopThread();
                thread.interrupt();
                // now wait for that thread to be stopped for a given
                // time
                if (thread.isAlive()) {
                    try {
                       thread.join(50L);
                    } catch (InterruptedException ie) {
                        // ignore exception.
                    }
                    i++;
                    if (breakFlag) {
                        break;
                    }
                }
            }
            
            if (Thread.currentThread() != thread) {
                LOG.info(strings[3] + thread.getName()
                        + strings[0]);
                if (!breakFlag) {
                    return;
                }
            }
            LOG.info(strings[7] + thread.getName() + strings[6]);
        } catch (Exception e) {                
            LOG.error(strings[2]
                    + thread.getName()
                    + strings[4]
                    + thread.getClass().getName(), e);
        }     
    }

    /**
     * Compares PosThreads in order to be stopped in aproppriated order. A thread 
     * can implement logic depending on other threads in the system, thus it 
     * should be stopped earlier in order to avoid errors during stop time.
     */
    private static class PosThreadsComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            final int difference 
                    = ((AbstractPosThread) o1).getStopPriority() 
                    - ((AbstractPosThread) o2).getStopPriority();
            return difference;
        }
    }
    
    
    static Class classForName(String className) {        
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // decoding of the encoded string constants
    private static char[] toChars(String arg) { 
        char[] chars = arg.toCharArray();
        if(chars.length == 1){
          chars[0] = (char) (chars[0] ^ 0x3b);
        }
        return chars; 
    }
    
    private static String decode(char[] chars) {        
        final char[] array = chars;
        final int initCount = array.length;
        for (int charIndex = 0; initCount > charIndex; charIndex++) {
            char aux = array[charIndex];
            switch (charIndex % 5) {
            case 0:
                aux = (char) (aux ^ 37);
                break;
            case 1:
                aux = (char) (aux ^ 77);
                break;
            case 2:
                aux = (char) (aux ^ 22);
                break;
            case 3:
                aux = (char) (aux ^ 7);
                break;
            default:
                aux = (char) (aux ^ 59);
            }
            array[charIndex] = aux;
        }
        return new String(array).intern();
    }
    
    //class values
    static Class threadManagerClass;       
    private static String[] strings={decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),decode(toChars("")),decode(toChars(""))};
    static{
        LOG = LogFactory.getLog(threadManagerClass == null ? threadManagerClass = classForName(strings[9]) : threadManagerClass);
        subscribedThreads = new LinkedList();
    }
}
