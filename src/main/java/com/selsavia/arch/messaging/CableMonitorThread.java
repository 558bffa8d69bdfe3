/*
 * Checks about once a second whether the network cable is connected and, on the first connected
 * check after one or more disconnected checks, logs three lines and asks MsgManager to handle the
 * reconnection. The loop runs until stopThread clears the running flag.
 */
package com.selsavia.arch.messaging;

import com.selsavia.arch.util.thread.AbstractPosThread;

class CableMonitorThread extends AbstractPosThread {
    private boolean running = false;
    private boolean wasDisconnected = false;

    CableMonitorThread(String id, boolean globalThread) {
        super(id, globalThread);
    }

    public void run() {
        running = true;
        // The flag is tested only after each wait, so stopping takes effect within about one
        // second.
        while (running) {
            // check if cable is connected
            if (MsgManager.isNetworkCableConnected()) {
                // if it was disconnected, log a message
                if (wasDisconnected) {
                    MsgManager.getLog().info(messages[1]);
                    MsgManager.getLog().info(messages[0]);
                    MsgManager.getLog().info(messages[1]);

                    // no longer disconnected....
                    wasDisconnected = false;

                    // let the manager handle the reconnection
                    MsgManager.handleNetCableReconnection();

					// With CommMessage.loopGuard non-zero the flag is set again, so the next
					// connected check repeats the logging and the reconnection call.
					if (CommMessage.loopGuard != 0)
                    	wasDisconnected = true;
                }
            } else {
                // Set only on a failed check, so a single outage leads to one reconnection call.
                wasDisconnected = true;
            }

            // wait for 1 sec
            synchronized (this) {
                try {
                    // Waits on this object's own monitor, so a notify on it ends the pause early;
                    // every Throwable is ignored and polling continues.
                    wait(1000);
                } catch (Throwable e) {}
            }
        }
    }

    public void stopThread() {
        running = false;
    }

    private static char[] toChars(String message) { char[] res = message.toCharArray(); if (res.length== 1) { res[0] ^= 3; } return res; } private static String decode(char[] word) { for (int i=0,len=word.length; i<len; i++)  { word[i] = (char)(word[i] ^ (i%5 == 0 ? 18 : (i%5 == 1 ? 61 : (i%5 == 2 ? 79 : (i%5 == 3 ? 54 : 3))))); } return new String(word).intern(); }
    private static String[] messages = {
  decode(toChars("")),  decode(toChars(""))};
}
