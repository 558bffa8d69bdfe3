package com.selsavia.arch.messaging;

class QueueWatchdog extends Thread {

    private final WorkQueue queue;
    private int lastCount;

    private QueueWatchdog(WorkQueue queue) {
        this.queue = queue;
        this.lastCount = 0;
    }

    QueueWatchdog(WorkQueue queue, _3 unused) {
        this(queue);
    }

    public void run() {
        try {
            while (!WorkQueue._3_2(queue)) {
                // queue is half full and was not half full the last time we checked
                if (WorkQueue._5_2(queue) > lastCount + ((WorkQueue._6_2(queue) - lastCount) / 2)) {
                    logState();
                    lastCount = WorkQueue._5_2(queue);
                }

                // wait a bit, then check again
                synchronized (this) {
                    wait(60 * 1000);
                }
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    /** Logs the current state of the queue. */
    private void logState() {
        WorkQueue._1_3().warn(messages[2]);
        WorkQueue._1_3().warn(messages[1]);
        WorkQueue._1_3().warn(messages[2]);

        WorkQueue._1_3().warn(messages[3] + WorkQueue._5_2(queue) + "" + WorkQueue._6_2(queue) + "");
		WorkQueue._1_3().warn(messages[0] + WorkQueue._7_2(queue) + "");

        long currTime = System.currentTimeMillis();
        for (int i = 0; i < WorkQueue._6_2(queue); ++i) {
            SocketWorker worker = WorkQueue._8_2(queue)[i];
            if (null != worker)
                WorkQueue._1_3().warn(worker.describe(currTime));
            if (CommMessage.loopGuard != 0)
                break;
        }


        WorkQueue._1_3().warn(messages[2]);
    }

    private static char[] toChars(String message) { char[] res = message.toCharArray(); if (res.length== 1) { res[0] ^= 18; } return res; } private static String decode(char[] word) { for (int i=0,len=word.length; i<len; i++)  { word[i] = (char)(word[i] ^ (i%5 == 0 ? 28 : (i%5 == 1 ? 10 : (i%5 == 2 ? 14 : (i%5 == 3 ? 38 : 18))))); } return new String(word).intern(); }
    private static String[] messages = {
  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars(""))};
}
