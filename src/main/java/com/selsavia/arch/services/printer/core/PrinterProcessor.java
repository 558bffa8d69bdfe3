/*
 * Runs print and beep jobs on one background thread. A caller wraps its text in a PrintRequest
 * with the next job id, puts it on a POSChannel and records it in a list of the 20 newest jobs,
 * and can then block until the thread signals the request. PrintRunner takes requests off the
 * channel. It sends type 1010 text to printAndCut and type 1007 text line by line to printNormal,
 * then marks the request 2 for failed or 3 for done. lastFailed carries the outcome from the
 * thread back to callers, and the static stopping flag cuts several loops short.
 */
package com.selsavia.arch.services.printer.core;

import com.selsavia.arch.jpos.wrappers.Printer;
import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.channel.POSChannelMonitor;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;
import java.util.StringTokenizer;

import jpos.JposException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrinterProcessor
{
    private static final Log LOG;
    private static final int MAX_JOBS = 20;
    /**
     * Set after the first print, so setAsyncMode(false) reaches the printer only once per
     * processor.
     */
    private boolean asyncSet;
    private PrintRunner runner;
    /**
     * Shared by the print thread and callers: the thread sets it after each job, print reads and
     * clears it, and beep only reads it.
     */
    private boolean lastFailed;
    /**
     * Starts at a random value from 0 to 99999 and rises by one for each print or beep request.
     */
    private int nextJobId;
    private POSChannel requests;
    /**
     * Newest request first, trimmed to the 20 newest so getJobStatus can look them up.
     */
    private LinkedList jobs;
    private Printer printer;
    /**
     * Static and public, so every processor shares one value, which PrinterController and
     * PrinterSynchronizer also read and set.
     */
    public static boolean stopping;
    
    protected PrinterProcessor(final Printer printer) {
        this.asyncSet = false;
        this.lastFailed = false;
        this.nextJobId = new Random().nextInt(100000);
        // The channel is typed with the Class that class$ loads for a name taken from strings,
        // cached in the static field below.
        this.requests = new POSChannel(( class$com$selsavia$arch$services$printer$core$PrinterProcessor$PrintRequest == null ? ( class$com$selsavia$arch$services$printer$core$PrinterProcessor$PrintRequest = class$( strings[1] ) ) : class$com$selsavia$arch$services$printer$core$PrinterProcessor$PrintRequest ));
        this.jobs = new LinkedList();
        this.printer = null;
        this.printer = printer;
        this.runner = new PrintRunner();
        // The print thread starts here, so PrintRunner takes from the channel any request queued
        // from now on.
        new PrintRunnerThread(this,this.runner, strings[0]).start();
    }
    
    /**
     * Returns the job id on success and -1 on failure or exception; the result reflects this job
     * only when the caller waits.
     */
    protected synchronized int print(final StringBuffer b, final String s) {
        boolean ok = false;
        int jobId = -1;
        try {
            // Type 1010 makes the runner send the text to printAndCut; a null buffer is queued as
            // null data.
            final PrintRequest r = new PrintRequest(this, this.nextJobId++, 1010, (b == null) ? null : b.toString());
            this.enqueue(r);
            // Only an empty wait mode blocks until the runner signals the request. With any other
            // value, for example "N", the method returns at once and lastFailed may still hold an
            // earlier job's outcome.
            if ("".equals(s)) {
                r.doWait();
            }
            ok = !this.lastFailed;
            // Clearing the flag here reports a failure to one print caller only.
            this.lastFailed = false;
            if (ok) {
                jobId = r.jobId;
            }
        }
        catch (Throwable e) {
            PrinterProcessor.LOG.error( strings[7], e);
            ok = false;
        }
        PrinterProcessor.LOG.trace(this.strings[6] + ok);
        return jobId;
    }
    
    /**
     * Queues a type 1007 request, which the runner prints through printLines. A null buffer or
     * wait mode throws NullPointerException out of the method, since only ChannelException and
     * InterruptedException are caught.
     */
    protected synchronized boolean beep(final StringBuffer b, final String s) {
        boolean ok = false;
        try {
            final PrintRequest r = new PrintRequest(this, this.nextJobId++, 1007, b.toString());
            this.enqueue(r);
            if (s.equals("")) {
                r.doWait();
            }
            ok = !this.lastFailed;
        }
        catch (ChannelException e) {
            PrinterProcessor.LOG.error( strings[9], e);
            ok = false;
        }
        catch (InterruptedException e2) {
            PrinterProcessor.LOG.error( strings[9], e2);
            ok = false;
        }
        PrinterProcessor.LOG.trace(this.strings[8] + ok);
        return ok;
    }
    
    /**
     * Searches the at most 20 retained jobs, newest first. Status codes are 0 queued, 1 printing,
     * 2 failed and 3 done; -1 means the id was evicted or never issued.
     */
    protected synchronized int getJobStatus(final int jobId) {
        final ListIterator it = this.jobs.listIterator();
        while (it.hasNext()) {
            final PrintRequest r = (PrintRequest)it.next();
            if (r.jobId == jobId) {
                return r.status;
            }
        }
        return -1;
    }
    
    // Queues the request for the print thread and keeps only the most recent jobs for status queries
    private void enqueue(final PrintRequest r) throws ChannelException {
        // The request goes to the channel before it is recorded, so a ChannelException leaves jobs
        // unchanged. Each call adds one entry, so one removal normally brings the list back to 20.
        this.requests.put(r);
        this.jobs.addFirst(r);
        while (this.jobs.size() > 20) {
            this.jobs.removeLast();
	        if( stopping )
	            break;
        }
    }
    
    // Each token holds a list of numeric character codes that form one line
    private boolean printLines(final StringBuffer b) {
        // stopping is sampled once here; when it is set, only the first character code of the
        // first line is printed.
        boolean isstopping = stopping;
        if (this.printer == null) {
            PrinterProcessor.LOG.error( strings[2]);
            return false;
        }
        try {
            if (!this.asyncSet) {
                // With JavaPOS asynchronous mode off, printNormal and printAndCut return only
                // after the output completes.
                this.printer.setAsyncMode(false);
            }
            this.asyncSet = true;
            final StringTokenizer lines = new StringTokenizer(b.toString(), "");
            while (lines.hasMoreTokens()) {
                final StringTokenizer nums = new StringTokenizer(lines.nextToken(), "");
                String line = "";
                while (nums.hasMoreTokens()) {
                    // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, and the
                    // value is cast to a char, so "65" and "0x41" both add 'A'. A bad number
                    // throws NumberFormatException, which is not caught in this method.
                    line = line + (char)Integer.decode(nums.nextToken()).intValue();
                    if( isstopping )
                        break;
                }
                PrinterProcessor.LOG.trace(this.strings[3] + line);
                this.printer.printNormal(line);
                // Each line is followed by a 250 ms pause before the next printNormal.
                ThreadHandler.sleep(this.getClass(), 250L);
                Thread.yield();
	            if( isstopping )
	                break;
            }
            return true;
        }
        catch (JposException e) {
            e.printStackTrace();
            PrinterProcessor.LOG.fatal( strings[4], e);
            return false;
        }
    }
    
    private boolean printBuffer(final StringBuffer b) {
        boolean success = false;
        if (this.printer == null) {
            PrinterProcessor.LOG.error( strings[2]);
            return success;
        }
        try {
            if (!this.asyncSet) {
                this.printer.setAsyncMode(false);
            }
            this.asyncSet = true;
            // The whole text is printed and cut in one call, and any Throwable marks the job
            // failed through lastFailed.
            this.printer.printAndCut(b.toString());
            success = true;
        }
        catch (Throwable e) {
            PrinterProcessor.LOG.error( strings[5], e);
            this.lastFailed = true;
        }
        return success;
    }
    
    static Class class$(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    static Class class$com$selsavia$arch$services$printer$core$PrinterProcessor;
    static Class class$com$selsavia$arch$services$printer$core$PrinterProcessor$PrintRequest;

    static {
        LOG = LogFactory.getLog( ( class$com$selsavia$arch$services$printer$core$PrinterProcessor == null ? ( class$com$selsavia$arch$services$printer$core$PrinterProcessor = class$( decode( decode( "" ) ) ) ) : class$com$selsavia$arch$services$printer$core$PrinterProcessor ) );
    }
    
    /**
     * Ten message fragments, indexes 0 to 9, built at class initialization through both decode
     * methods.
     */
    private static String[] strings = { decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ) };

    // String de-obfuscation helpers: a one-char tweak followed by a rotating XOR
    static private char[] decode( String name ){
               // Only a one-character string has its character XORed with 'U'; other strings come
               // back unchanged.
               char[] encodedSring = name.toCharArray();
               int length = encodedSring.length;
               if( length == 1 )
                   encodedSring[0] ^= 'U';

               return encodedSring;
    }

    static private String decode( char enc[] ){
               // The key cycles by index mod 5 through 22, 60, 21, 92 and 85.
               for( int index = 0, length = enc.length; length > index; index++ ){
                   int key;
                   switch( index % 5 ){
                       case 0: key = 22; break;
                       case 1: key = 60; break;
                       case 2: key = 21; break;
                       case 3: key = 92; break;
                       default: key = 85; break;
                   }
                   enc[index] ^= key;
               }

               return new String( enc ).intern();
    }


    /**
     * Body of the single consumer thread, which loops until stopThread clears running.
     */
    private class PrintRunner implements Runnable
    {
        private boolean running;
        
        private PrintRunner() {
            this.running = true;
        }
        
        public void run() {
            PrintRequest r = null;
            try {
                while (this.running) {
                    // A null from getNext is skipped and the loop asks again.
                    if ((r = (PrintRequest)PrinterProcessor.this.requests.getNext()) != null) {
                        // Released requests are dropped with no status change or notification.
                        if (r.isReleased()) {
                            continue;
                        }
                        try {
                            r.status = 1;
                            if (r.type == 1010) {
                                // The continue still runs the finally block, so the request gets
                                // its final status and notification either way; the continue only
                                // skips the 1007 check.
                                PrinterProcessor.this.lastFailed = !PrinterProcessor.this.printBuffer(new StringBuffer(r.data));
                                if (!PrinterProcessor.stopping) {
                                    continue;
                                }
                            }
                            if (r.type == 1007) {
                                PrinterProcessor.this.printLines(new StringBuffer(r.data));
                            }
                        }
                        catch (Throwable e) {
                            PrinterProcessor.this.lastFailed = true;
                            PrinterProcessor.LOG.error( PrintRunner.strings[0], e);
                        }
                        finally {
                            // Final status is 2 when lastFailed is set and 3 otherwise. data is
                            // dropped, and doNofify wakes a caller blocked in doWait.
                            r.status = (PrinterProcessor.this.lastFailed ? 2 : 3);
                            r.data = null;
                            r.doNofify();
                        }
                    }
                }
            }
            catch (InterruptedException ex) {}
            catch (Throwable e2) {
                PrinterProcessor.LOG.fatal( PrintRunner.strings[1], e2);
            }
        }
        
        private static String[] strings = { decode( decode( "" ) ), decode( decode( "" ) ) };

        static private char[] decode( String name ){
                   char[] encodedSring = name.toCharArray();
                   int length = encodedSring.length;
                   if( length == 1 )
                       encodedSring[0] ^= 8;

                   return encodedSring;
        }

        static private String decode( char enc[] ){
                   // The key cycles by index mod 5 through 79, 87, 7, 105 and 8, after
                   // one-character input was XORed with 8.
                   for( int index = 0, length = enc.length; length > index; index++ ){
                       int key;
                       switch( index % 5 ){
                           case 0: key = 79; break;
                           case 1: key = 87; break;
                           case 2: key = 7; break;
                           case 3: key = 105; break;
                           default: key = 8; break;
                       }
                       enc[index] ^= key;
                   }

                   return new String( enc ).intern();
        }

    }

    /**
     * stopThread clears the runner's running flag, and the loop exits once the current getNext
     * call returns.
     */
    private static class PrintRunnerThread extends AbstractPosThread
    {
        private PrintRunner runner;
        private final PrinterProcessor processor;
        
        private PrintRunnerThread(final PrinterProcessor processor,final PrintRunner runner, final String name) {
            super(runner, name, true);
            this.processor = processor;
            this.runner = null;
            this.runner = runner;
        }
        
        public void stopThread() {
            this.runner.running = false;
        }
    }
    
    /**
     * One queued job. doWait and doNofify come from POSChannelMonitor; the print thread writes
     * status and data, and callers read status through getJobStatus.
     */
    private static class PrintRequest extends POSChannelMonitor
    {
        private final int jobId;
        private int status;
        private int type;
        private String data;
        private final PrinterProcessor processor;
        
        public PrintRequest(final PrinterProcessor processor, final int jobId, final int type) {
            this.processor = processor;
            this.status = 0;
            this.type = 0;
            this.data = null;
            this.jobId = jobId;
            this.type = type;
            this.data = null;
        }
        
        public PrintRequest(final PrinterProcessor processor, final int jobId, final int type,final String data) {
            this.processor = processor;
            this.status = 0;
            this.type = 0;
            this.data = null;
            this.jobId = jobId;
            this.type = type;
            this.data = data;
        }
        
        public String getBuffer() {
            return this.data;
        }
        
        public void setBuffer(final String b) {
            this.data = b;
        }
    }
}
