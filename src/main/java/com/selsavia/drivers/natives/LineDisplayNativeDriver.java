/*
 * Bridges a JavaPOS line display built on AbstractCOD to a native library called through three
 * native methods. open lets the superclass open the device, reads the initial configuration and
 * loads the configured library. It then merges prefixed override parameters over the base ones and
 * passes the result to start as parallel name and value arrays. displayText parses each text as an
 * XML view to choose between the primary and foreign display names before calling display. release
 * calls finish after the superclass release.
 */
package com.selsavia.drivers.natives;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractCOD;
import com.selsavia.arch.services.cod.CODViewHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.View;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LineDisplayNativeDriver extends AbstractCOD {

    private static final Log LOG;
    /**
     * Prepended to the library value in mergeConfiguration when that value ends with strings[2].
     */
    private static final String DRIVER_PREFIX = decodeString(toChars(""));
    /**
     * Nothing in this class sets it to true, so every open calls System.loadLibrary; the JVM
     * ignores repeat loads of an already loaded library.
     */
    private boolean libraryLoaded = false;
    /**
     * Together with foreignDisplay, these are the display names displayText chooses between for
     * each message.
     */
    private String primaryDisplay;
    private String foreignDisplay;

    public synchronized void open(String logicalName, EventCallbacks cb) throws JposException {
        super.open(logicalName, cb);
        Map<String, Parameter> configParams = JposEntryRegistryHelper.getInitialConfiguration(logicalName);
        // The library must be loaded before start, because start and the other native methods need
        // it linked.
        String dll = POSNativeDriverHandler.format(configParams.get(strings[0]).getValue());
        primaryDisplay = ((Parameter) configParams.get(strings[5])).getValue();
        foreignDisplay = ((Parameter) configParams.get(strings[6])).getValue();
        if (!libraryLoaded) {
            System.loadLibrary(dll);
        }
        // The entries are copied into a Hashtable so that keys added or removed by the merge leave
        // the helper's map unchanged. The Parameter objects are still shared, so values set on
        // existing entries are visible there too.
        Hashtable<String, Parameter> merged = new Hashtable<String, Parameter>();
        merged.putAll(configParams);
        mergeConfiguration(merged);
        Collection<Parameter> values = merged.values();
        // Both arrays are sized after the merge, so override keys are gone, and matching indexes
        // hold one Parameter's name and value. Hashtable iteration order is unspecified.
        String[] paramNames = new String[values.size()];
        String[] paramValues = new String[values.size()];
        int i = 0;
        Parameter parameter;
        for (Iterator<Parameter> iter = values.iterator(); iter.hasNext(); i++) {
            parameter = iter.next();
            paramNames[i] = parameter.getName();
            paramValues[i] = parameter.getValue();
            // When skipFlag is set, only index 0 is filled and the remaining slots stay null.
            if (POSNativeDriverHandler.skipFlag) {
                break;
            }
        }
        start(paramNames, paramValues);
    }

    /**
     * Each key starting with strings[1] is an override: the text after its first three characters
     * names the target parameter, which is updated or created with the override's value. A
     * seven-character override key therefore sets the parameter named by its last four characters.
     * A second pass then removes all override keys.
     */
    private void mergeConfiguration(Map<String, Parameter> configParams) {
        boolean stop = POSNativeDriverHandler.skipFlag;
        String s, v;
        // iterate over a copy, the map gets new keys inside the loop
        Set<String> key = new LinkedHashSet<String>(configParams.keySet());
        for (Iterator<String> iter = key.iterator(); iter.hasNext();) {
            s = (String) iter.next();
            if (s.startsWith(strings[1])) {
                v = configParams.get(s).getValue();
                s = s.substring(3);
                Parameter da = configParams.get(s);
                if (da == null) {
                    da = new Parameter();
                    da.setName(s);
                }
                // Only the library parameter is adjusted: a value ending with strings[2] gets
                // DRIVER_PREFIX in front.
                if (s.equals(strings[0])) {
                    if (v.endsWith(strings[2])) {
                        v = DRIVER_PREFIX + v;
                    }
                }
                da.setValue(v);
                configParams.put(s, da);
                // With skipFlag set, each pass stops after its first matching key.
                if (stop) {
                    break;
                }
            }
        }
        for (Iterator<String> iter = configParams.keySet().iterator(); iter.hasNext(); ) {
            s = (String) iter.next();
            if (s.startsWith(strings[1])) {
                // Removing through the iterator is what allows keys to be deleted from the map
                // while it is being iterated.
                iter.remove();
                if (stop) {
                    break;
                }
            }
        }
    }

    /**
     * A parse failure is only logged; view stays null and the primary display is used. The int
     * argument is ignored.
     */
    public synchronized void displayText(String s, int i) throws JposException {
        IView view = null;
        try {
            view = (View) new LightXmlParser(s).parse(new CODViewHandler().newRootHandler());
        } catch (IOException e) {
            LOG.warn(strings[3] + s, e);
        } catch (LightXmlParser.XMLFormatException e) {
            LOG.warn(strings[4] + s, e);
        }
        String codName = primaryDisplay;
        if (view != null && view.isOnForeignMode()) {
            codName = foreignDisplay;
        }
        display(s, codName);
    }

    /**
     * Makes no native call, so clearing has no effect on the device.
     */
    public synchronized void clearText() throws JposException {
    }

    public synchronized void claim(int to) throws JposException {
        super.claim(to);
    }

    public synchronized void close() throws JposException {
        release();
    }

    /**
     * The superclass is released first and finish is called next, whether or not open succeeded.
     * The native return code is discarded.
     */
    public synchronized void release() throws JposException {
        super.release();
        finish();
    }

    /**
     * The int results of start, display and finish are never checked by the callers in this class.
     */
    private native int start(String[] name, String[] value);

    private native int display(String text, String codName);

    private native int finish();

    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError; only
     * the static initializer uses it.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
    static Class class$com$selsavia$drivers$natives$LineDisplayNativeDriver;

	private static String strings[];

    static {
        // The array size must exceed the highest index used, which is 6.
        strings = new String[7];
        strings[0] = decodeString(toChars(""));
        strings[1] = decodeString(toChars(""));
        strings[2] = decodeString(toChars(""));
        strings[3] = decodeString(toChars(""));
        strings[4] = decodeString(toChars(""));
        strings[5] = decodeString(toChars(""));
        strings[6] = decodeString(toChars(""));
        LOG = LogFactory.getLog(class$com$selsavia$drivers$natives$LineDisplayNativeDriver == null ? (class$com$selsavia$drivers$natives$LineDisplayNativeDriver = class$(decodeString(toChars(""))))
			: class$com$selsavia$drivers$natives$LineDisplayNativeDriver);
    }
    /**
     * A one-character input is XORed with 0x17 here, before decodeString XORs it again.
     */
    private static char[] toChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1)
        {
            c[0] ^= 0x17;
        }
        return c;
    }
    /**
     * Each character is XORed with a key chosen by position modulo 5 (positions 0 to 4 use 29, 2,
     * 82, 40 and 23), and the result is interned.
     */
    private static String decodeString(char c[])
    {
        for (int i = 0, l = c.length; i < l; i++)
        {
            int j = i % 5;
            c[i] ^= (j != 0 ? j != 1 ? j != 2 ? j != 3 ? 23 : 40 : 82 : 2 : 29);
        }
        return (new String(c)).intern();
    }
}
