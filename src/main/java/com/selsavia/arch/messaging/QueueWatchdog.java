/*
 * Checks once a minute, while the queue is not stopped, whether its thread count has grown past
 * the midpoint between the last logged count and the thread limit. If it has, it logs a warning
 * block with the counts and a description of each worker. The queue's state is read only through
 * WorkQueue's static accessors, and lastCount keeps the watchdog's own memory between checks.
 */
package com.selsavia.arch.messaging;

class QueueWatchdog extends Thread {

    private final WorkQueue queue;
    private int lastCount;

    private QueueWatchdog(WorkQueue queue) {
        this.queue = queue;
        this.lastCount = 0;
    }

    /**
     * The second argument is not used; construction delegates to the private constructor.
     */
    QueueWatchdog(WorkQueue queue, _3 unused) {
        this(queue);
    }

    public void run() {
        try {
            while (!WorkQueue.isStopped(queue)) {
                // queue is half full and was not half full the last time we checked
                if (WorkQueue.getThreadCount(queue) > lastCount + ((WorkQueue.getNThreads(queue) - lastCount) / 2)) {
                    // Integer arithmetic: with a limit of 10 and lastCount 0 the threshold is 0 +
                    // 10/2 = 5, so a count of 6 logs and sets lastCount to 6. The next threshold
                    // is 6 + 4/2 = 8.
                    logState();
                    lastCount = WorkQueue.getThreadCount(queue);
                }

                // wait a bit, then check again
                synchronized (this) {
                    // An interrupt during this wait leaves the loop and ends the thread after
                    // printing the stack trace.
                    wait(60 * 1000);
                }
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    /** Logs the current state of the queue. */
    private void logState() {
        WorkQueue.getLog().warn(messages[2]);
        WorkQueue.getLog().warn(messages[1]);
        WorkQueue.getLog().warn(messages[2]);

        WorkQueue.getLog().warn(messages[3] + WorkQueue.getThreadCount(queue) + "" + WorkQueue.getNThreads(queue) + "");
		WorkQueue.getLog().warn(messages[0] + WorkQueue.getIdleWorkers(queue) + "");

        long currTime = System.currentTimeMillis();
        // Walks the thread array up to the thread limit and skips empty slots. Every worker is
        // described with the same timestamp, so their elapsed times compare directly.
        for (int i = 0; i < WorkQueue.getNThreads(queue); ++i) {
            SocketWorker worker = WorkQueue.getThreads(queue)[i];
            if (null != worker)
                WorkQueue.getLog().warn(worker.describe(currTime));
            // When CommMessage.loopGuard is non-zero, only the first slot is examined.
            if (CommMessage.loopGuard != 0)
                break;
        }


        WorkQueue.getLog().warn(messages[2]);
    }

    private static char[] toChars(String message) { char[] res = message.toCharArray(); if (res.length== 1) { res[0] ^= 18; } return res; } private static String decode(char[] word) { for (int i=0,len=word.length; i<len; i++)  { word[i] = (char)(word[i] ^ (i%5 == 0 ? 28 : (i%5 == 1 ? 10 : (i%5 == 2 ? 14 : (i%5 == 3 ? 38 : 18))))); } return new String(word).intern(); }
    private static String[] messages = {
  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars(""))};
}
