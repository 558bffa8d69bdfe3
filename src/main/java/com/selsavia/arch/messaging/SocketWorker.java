/*
 * Worker thread that takes sockets from WorkQueue's shared list, reads one CommMessage from each,
 * passes it to MsgManager.handleMessage, writes the answer's buffer back and closes the socket.
 * The list's monitor is shared with the side that adds sockets: workers wait on it while it is
 * empty and remove items only while holding it. The idle-worker count is lowered while a socket is
 * handled and raised again in a finally block. The per-worker _4 object is called at each stage
 * and reset after each socket, and describe reports its state to QueueWatchdog.
 */
package com.selsavia.arch.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class SocketWorker extends Thread {

    private final WorkQueue queue;
    private _4 handler;

    /**
     * The thread and idle counts are raised before start(), so the worker is counted before it can
     * take work. The thread starts from inside the constructor.
     */
    protected SocketWorker(WorkQueue queue, String threadName) {
        super(threadName);
        this.queue = queue;
        handler = new _4(queue, null);
        WorkQueue.incrementThreadCount(queue);
        WorkQueue.incrementIdleWorkersCount(queue);
        WorkQueue.getLog().debug(messages[11] + threadName + "");
        start();
    }

    public void run() {
        // Read once when the thread starts. If non-zero, an interrupt ends the wait, and a worker
        // that takes a socket returns without handling it.
        int checkFlag = CommMessage.loopGuard;
        Socket socket;
        while(true) {
            synchronized(WorkQueue.getQueue(queue)) {
                // Re-checks after each wake-up, because wait can return while the list is still
                // empty, for example when another worker took the item first.
                while(!WorkQueue.isStopped(queue) && WorkQueue.getQueue(queue).isEmpty()) {
                    try {
                        // block until there is work to do, using wait to provide for synchronization
                        // with the enqueue
                        WorkQueue.getQueue(queue).wait();
                    } catch (InterruptedException e) {
                        if (checkFlag != 0)
                            break;
                    }
                }

                // An empty list here means the queue was stopped or the wait was broken off. A
                // stopped queue that still holds sockets keeps being drained.
                if (WorkQueue.getQueue(queue).isEmpty()) {
                    WorkQueue.getLog().info(messages[10] + getName());
                    return;
                }

                // remove 1st element
                socket = (Socket)WorkQueue.getQueue(queue).removeFirst();
                if (checkFlag != 0) {
                    WorkQueue.getLog().info(messages[10] + getName());
                    return;
                }
            }
            // Handling happens outside the synchronized block, so other workers can take sockets
            // in the meantime.
            try {
                WorkQueue.decrementIdleWorkersCount(queue);
                handleSocket(socket);
            } catch (Throwable t) {
                // Any failure is logged and the worker moves on to the next socket.
                WorkQueue.getLog().fatal(messages[9], t);
            } finally {
                WorkQueue.incrementIdleWorkersCount(queue);
            }
        }
    }

    private void handleSocket(Socket socket) {
        // A null socket returns at once, before the _4 reset at the end.
        if (null == socket)
            return;
        CommMessage requestMsg = null;

        // read msg
        try {
            _4.startReading(handler, socket);
            InputStream is = socket.getInputStream();
            // If reading fails, requestMsg stays null, so dispatch is skipped but the socket is
            // still closed below.
            requestMsg = new CommMessage(is);
        } catch(MsgException e) {
            WorkQueue.getLog().error(messages[8] + socket + messages[7], e);
        } catch(Throwable t) {
            WorkQueue.getLog().error(messages[5] + socket + messages[7], t);
        }

        if (null != requestMsg) {
            Throwable instrumentedExc = null;
            try
            {
                // dispatch request msg
                _4.startHandling(handler, requestMsg);
                CommMessage ansMsg = MsgManager.handleMessage(requestMsg);
                _4.startWriting(handler, ansMsg);

                // send ans
                OutputStream os = socket.getOutputStream();
                byte[] ansBuf = ansMsg.createBuffer();
                os.write(ansBuf);
                os.flush();
            }
            catch (IOException e)
            {
                // Write failures are logged as errors here. Any other Throwable is kept and logged
                // as fatal below, together with the request's text.
                WorkQueue.getLog().error(messages[6] + socket + messages[7], e);
            }
            catch(Throwable t) {
                instrumentedExc = t;
            }
            if (null != instrumentedExc)
            {
                if (null != requestMsg) {
                    WorkQueue.getLog().fatal(requestMsg.toString(), instrumentedExc);
                    // When CommMessage.loopGuard is non-zero, a second fatal line naming the
                    // socket is logged.
                    if (CommMessage.loopGuard != 0)
                        WorkQueue.getLog().fatal(messages[4] + socket + messages[7], instrumentedExc);
                }
                else
                    WorkQueue.getLog().fatal(messages[4] + socket + messages[7], instrumentedExc);
            }
        }

        // The socket is closed unless it is already closed. A failure to close is logged, not
        // rethrown.
        if (null != socket) {
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (Throwable t2) {
                    WorkQueue.getLog().error(messages[3] + socket + messages[7], t2);
                }
            }
        }
        // Resets the _4 object so the next socket starts from a cleared state.
        _4.reset(handler);
    }

    /**
     * Combines the thread name, its alive and interrupted states, and the _4 object's description
     * at currTime.
     */
    String describe(long currTime) {
        StringBuffer desc = new StringBuffer("");
        desc.append(messages[2]).append(getName()).append(messages[0])
            .append(isAlive()).append("")
            .append(messages[1]).append(isInterrupted()).append("")
            .append(_4.describe(handler, currTime));
        return desc.toString();
    }

    private static char[] toChars(String message) { char[] res = message.toCharArray(); if (res.length== 1) { res[0] ^= 37; } return res; } private static String decode(char[] word) { for (int i=0,len=word.length; i<len; i++)  { word[i] = (char)(word[i] ^ (i%5 == 0 ? 60 : (i%5 == 1 ? 116 : (i%5 == 2 ? 17 : (i%5 == 3 ? 30 : 37))))); } return new String(word).intern(); }
    private static String[] messages = {
  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),
  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars(""))};
}
