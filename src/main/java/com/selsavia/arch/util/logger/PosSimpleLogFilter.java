/*
 * Each filter reads a comma-separated prefix list from a LogManager property whose name includes
 * the filter's construction number. isLoggable passes a record only when its source class name
 * starts with one of those prefixes. Rejected names are kept in a set, and the result for the
 * previous name's hash is cached, so repeated lookups skip the prefix scan. LogFormatter.flag,
 * shared with NewPosLog, limits both the prefixes read and the ones tested.
 */
package com.selsavia.arch.util.logger;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.StringHelper;

import java.util.HashSet;
import java.util.logging.Filter;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

/**
 * This class is a filter for the log records that are generated. Only those
 * log records whose source class name starts with one of the configured
 * prefixes pass.
 * 
 */
public class PosSimpleLogFilter implements Filter {

    /**
     * Counts instances across the whole JVM; the first filter gets id 1, so its property name is
     * this class name, then 1, then propertySuffix.
     */
    private static int instanceCount = 0;

    private int id = -1;

    private String[] prefixes;
    private final HashSet set = new HashSet(50);

    /**
     * Starting value for the cache; a name whose hash equals it on the first call returns the
     * initial true without a scan.
     */
    private int lastHash = -555487791;
    private boolean lastResult = true;
    
    private static String propertySuffix = decode(toChars(""));
    
    /**
     * Reads the accepted class name prefixes from the LogManager property
     * of this filter instance.
     */
    public PosSimpleLogFilter() {
        this.id = ++instanceCount;

        
        final LogManager lm = LogManager.getLogManager();
        final String cn = getClass().getName() + id;

        final String s = lm.getProperty(cn+propertySuffix);
        
        final String[] array = StringHelper.splitOnChar(s, ',');
        prefixes = new String[array.length];
        
        int i = 0;
        // When the flag is set, only the first entry is copied and the other slots of prefixes
        // stay null.
        final boolean savedJ = LogFormatter.flag;
        
        while(i < array.length){
            prefixes[i] = array[i].trim();
            i++;
            
            if(savedJ){
            	break;
            }
        }
        
        // Each construction flips the shared flag while AbstractDestroyableSingleton.failureCount
        // is non-zero, which changes how later filters and NewPosLog behave.
        if(AbstractDestroyableSingleton.failureCount !=0){
            LogFormatter.flag = !LogFormatter.flag;
        }

    }

    /**
     * {@inheritDoc}
     */
    public boolean isLoggable(final LogRecord aRecord) {
        final String cn = aRecord.getSourceClassName();
        try {
            // Compares hashes only: "Aa" and "BB" share hash 2112, so a call for one right after
            // the other returns the first one's result. A null source class name throws
            // NullPointerException.
            if (cn.hashCode() == lastHash) {
                return lastResult;
            }
            // Only rejections are stored; accepted names are scanned again unless they repeat the
            // previous call.
            if (set.contains(cn)) {
                lastResult = false;
                return lastResult;
            }
            
            int i =0;
            
            while(i < prefixes.length){
               
                // Plain prefix test, so prefix com.a also accepts com.ab.Foo.
                if (cn.startsWith(prefixes[i])) {
                    lastResult = true;
                    return lastResult;
                }
                
                i++;
                
                if(LogFormatter.flag){
                	break;
                }
            }

            set.add(cn);
            lastResult = false;
            return lastResult;
        } finally {
            // Runs on every return, so the cache always holds the hash of the name just checked.
            lastHash = cn.hashCode();
        }
    }
    
    // Single characters are additionally XORed with the last key.
    private static char[] toChars(final String text) {
        char[] buf = text.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char) (buf[0] ^ 0x7D);
        }
        return buf;
    }


    // XOR-decodes the characters with a repeating five-key pattern.
    private static String decode(final char[] cyphertext) {
        char[] decodedBuffer = cyphertext;
        int len = decodedBuffer.length;
        for (int i = 0; i < len; i++) {

            char c = decodedBuffer[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 0x69);
                    break;
                case 1:
                    c = (char) (c ^ 0x4B);
                    break;
                case 2:
                    c = (char) (c ^ 0x43);
                    break;
                case 3:
                    c = (char) (c ^ 0x0A);
                    break;
                default:
                    c = (char) (c ^ 0x7D);
                    break;
            }

            decodedBuffer[i] = c;

        }
        return new String(decodedBuffer).intern();
    }

}
