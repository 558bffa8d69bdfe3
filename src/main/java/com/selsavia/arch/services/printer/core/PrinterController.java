/*
 * Publishes one printer as a service. onInitialize subscribes the resource with CommManager,
 * creates a PrinterAction and registers the controller in a static table, where getInstance finds
 * it by service key. runService loads the adaptors and builds a PrinterProcessor for the first
 * printer name the drivers report. print, beep and getJobStatus pass their work to that processor,
 * and of the three only print waits for it to exist. onFinalize unsubscribes, releases the action,
 * finalizes the adaptors and removes the registry entry.
 */
package com.selsavia.arch.services.printer.core;

import com.selsavia.arch.config.modulemanager.AdaptorManager;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.jpos.wrappers.Printer;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.services.printer.action.PrinterAction;
import com.selsavia.arch.util.thread.ThreadHandler;

import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrinterController extends AbstractService implements IPrinterInterface
{
    static Class class$com$selsavia$arch$services$printer$core$PrinterController;
    /**
     * The logger category is the Class whose name comes out of both decode steps, cached in the
     * field above. If Class.forName cannot find it, class$ throws NoClassDefFoundError and class
     * initialization fails.
     */
    private static final Log LOG = LogFactory.getLog( ( class$com$selsavia$arch$services$printer$core$PrinterController == null ? ( class$com$selsavia$arch$services$printer$core$PrinterController = class$( decode( decode( "" ) ) ) ) : class$com$selsavia$arch$services$printer$core$PrinterController ) );
    /**
     * Live controllers keyed by service key, added in onInitialize and removed in onFinalize.
     * Hashtable makes each get, put and remove synchronized.
     */
    private static Hashtable instances;
    private PrinterAction action;
    private Printer printer;
    private AdaptorManager adaptorManager = null;
    private PrinterProcessor processor = null;
    private Service service;
    
    /**
     * Returns null for a key that never initialized successfully or has already been finalized.
     */
    public static IPrinterInterface getInstance(final String key) {
        return (IPrinterInterface)PrinterController.instances.get(key);
    }
    
    @Override
    public boolean onInitialize(final Service service) {
        // Any exception leaves ret false. Registration is the last step, so a failed start is
        // never put in instances; a service name that is not a decimal integer fails at parseInt.
        boolean ret = false;
        try {
            PrinterController.LOG.trace(this.strings[2] + service.getKey() + this.strings[0]);
            this.service = service;
            CommManager.subscribeResource(this.service.getType(), Integer.parseInt(this.service.getName()), this.service.getUsedServices());
            this.action = new PrinterAction(this.service.getKey());
            PrinterController.instances.put(service.getKey(), this);
            ret = true;
        }
        catch (Exception e) {
            PrinterController.LOG.fatal(this.strings[1], e);
        }
        return ret;
    }
    
    /**
     * prepare does nothing, and loadPrinter is what sets processor, which print polls for.
     */
    @Override
    public void runService() throws RecoverableException {
        this.prepare();
        this.loadPrinter();
        this.ready();
    }
    
    @Override
    public int print(final StringBuffer buffer, final String waitMode) {
        int i = 0;
        // Give the printer loading a few seconds to finish before printing
        while (this.processor == null && i < 30) {
            // Up to 30 sleeps of 200 ms, about 6 seconds, unless PrinterProcessor.stopping is set,
            // which ends the wait early.
            ThreadHandler.sleep(this.getClass(), 200L);
            ++i;
            if (PrinterProcessor.stopping) {
                break;
            }
        }
        if (this.processor == null) {
            // -1 is also what PrinterProcessor.print returns for a failed job.
            return -1;
        }
        i = this.processor.print(buffer, waitMode);
        return i;
    }
    
    /**
     * Unlike print, beep and getJobStatus do not wait for the processor, so they need runService
     * to have finished.
     */
    @Override
    public void beep(final StringBuffer buffer) {
        this.processor.beep(buffer, "");
    }
    
    @Override
    public int getJobStatus(final int i) {
        return this.processor.getJobStatus(i);
    }
    
    @Override
    public void onFinalize() {
        // The finally releases the action even when unsubscribing throws MessagingException.
        try {
            CommManager.unsubscribeResource(this.service.getKey());
        }
        catch (MessagingException e) {
            PrinterController.LOG.error(this.strings[4] + this.service.getKey() + this.strings[3], e);
        }
        finally {
            this.action.release();
        }
        if (this.adaptorManager != null) {
            this.adaptorManager.finalizeAdaptors();
        }
        PrinterController.instances.remove(this.service.getKey());
    }
    
    private void prepare() {
    }
    
    private void loadPrinter() {
        this.adaptorManager = Loader.getInstance().loadAdaptors(this.service.getAdaptors());
        final List printerNames = this.adaptorManager.getDrivers().getPrinterNames();
        // Only the first printer name is used, and an empty name list makes get(0) throw
        // IndexOutOfBoundsException.
        this.printer = this.adaptorManager.getDrivers().getPrinter(printerNames.get(0).toString());
        // Building the processor starts its print thread, and this assignment is what lets a
        // waiting print call go ahead.
        this.processor = new PrinterProcessor(this.printer);
    }
    
    static Class class$(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    static {
        PrinterController.instances = new Hashtable();
    }
    
    /**
     * Five log message fragments, indexes 0 to 4, built at class initialization by passing each
     * literal through both decode methods.
     */
    private static String[] strings = { decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ), decode( decode( "" ) ) };

    // String de-obfuscation helpers: a one-char tweak followed by a rotating XOR
    static private char[] decode( String name ){
               // Only a one-character string has its character XORed with 4; any other string
               // comes back unchanged as a char array.
               char[] encodedSring = name.toCharArray();
               int length = encodedSring.length;
               if( length == 1 )
                   encodedSring[0] ^= '\004';

               return encodedSring;
    }

    static private String decode( char enc[] ){
               // The key is chosen by index mod 5 (38, 62, 39, 106, 4), so index 5 uses 38 again;
               // the result is interned.
               for( int index = 0, length = enc.length; length > index; index++ ){
                   int key;
                   switch( index % 5 ){
                       case 0: key = 38; break;
                       case 1: key = 62; break;
                       case 2: key = 39; break;
                       case 3: key = 106; break;
                       default: key = 4; break;
                   }
                   enc[index] ^= key;
               }

               return new String( enc ).intern();
    }

}
