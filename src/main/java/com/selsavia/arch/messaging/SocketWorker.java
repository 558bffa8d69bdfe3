package com.selsavia.arch.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class SocketWorker extends Thread {

    private final WorkQueue queue;
    private _4 handler;

    protected SocketWorker(WorkQueue queue, String threadName) {
        super(threadName);
        this.queue = queue;
        handler = new _4(queue, null);
        WorkQueue._0_4(queue);
        WorkQueue._1_2(queue);
        WorkQueue._1_3().debug(messages[11] + threadName + "");
        start();
    }

    public void run() {
        int checkFlag = CommMessage.loopGuard;
        Socket socket;
        while(true) {
            synchronized(WorkQueue._2_2(queue)) {
                while(!WorkQueue._3_2(queue) && WorkQueue._2_2(queue).isEmpty()) {
                    try {
                        // block until there is work to do, using wait to provide for synchronization
                        // with the enqueue
                        WorkQueue._2_2(queue).wait();
                    } catch (InterruptedException e) {
                        if (checkFlag != 0)
                            break;
                    }
                }

                if (WorkQueue._2_2(queue).isEmpty()) {
                    WorkQueue._1_3().info(messages[10] + getName());
                    return;
                }

                // remove 1st element
                socket = (Socket)WorkQueue._2_2(queue).removeFirst();
                if (checkFlag != 0) {
                    WorkQueue._1_3().info(messages[10] + getName());
                    return;
                }
            }
            try {
                WorkQueue._4_2(queue);
                handleSocket(socket);
            } catch (Throwable t) {
                WorkQueue._1_3().fatal(messages[9], t);
            } finally {
                WorkQueue._1_2(queue);
            }
        }
    }

    private void handleSocket(Socket socket) {
        if (null == socket)
            return;
        CommMessage requestMsg = null;

        // read msg
        try {
            _4._0_7(handler, socket);
            InputStream is = socket.getInputStream();
            requestMsg = new CommMessage(is);
        } catch(MsgException e) {
            WorkQueue._1_3().error(messages[8] + socket + messages[7], e);
        } catch(Throwable t) {
            WorkQueue._1_3().error(messages[5] + socket + messages[7], t);
        }

        if (null != requestMsg) {
            Throwable instrumentedExc = null;
            try
            {
                // dispatch request msg
                _4._0_8(handler, requestMsg);
                CommMessage ansMsg = MsgManager._0_4(requestMsg);
                _4._1_5(handler, ansMsg);

                // send ans
                OutputStream os = socket.getOutputStream();
                byte[] ansBuf = ansMsg.createBuffer();
                os.write(ansBuf);
                os.flush();
            }
            catch (IOException e)
            {
                WorkQueue._1_3().error(messages[6] + socket + messages[7], e);
            }
            catch(Throwable t) {
                instrumentedExc = t;
            }
            if (null != instrumentedExc)
            {
                if (null != requestMsg) {
                    WorkQueue._1_3().fatal(requestMsg.toString(), instrumentedExc);
                    if (CommMessage.loopGuard != 0)
                        WorkQueue._1_3().fatal(messages[4] + socket + messages[7], instrumentedExc);
                }
                else
                    WorkQueue._1_3().fatal(messages[4] + socket + messages[7], instrumentedExc);
            }
        }

        if (null != socket) {
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (Throwable t2) {
                    WorkQueue._1_3().error(messages[3] + socket + messages[7], t2);
                }
            }
        }
        _4._0_9(handler);
    }

    String describe(long currTime) {
        StringBuffer desc = new StringBuffer("");
        desc.append(messages[2]).append(getName()).append(messages[0])
            .append(isAlive()).append("")
            .append(messages[1]).append(isInterrupted()).append("")
            .append(_4._0_10(handler, currTime));
        return desc.toString();
    }

    private static char[] toChars(String message) { char[] res = message.toCharArray(); if (res.length== 1) { res[0] ^= 37; } return res; } private static String decode(char[] word) { for (int i=0,len=word.length; i<len; i++)  { word[i] = (char)(word[i] ^ (i%5 == 0 ? 60 : (i%5 == 1 ? 116 : (i%5 == 2 ? 17 : (i%5 == 3 ? 30 : 37))))); } return new String(word).intern(); }
    private static String[] messages = {
  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),
  decode(toChars("")),  decode(toChars("")),  decode(toChars("")),  decode(toChars(""))};
}
