/*
 * Wraps a native library that takes and returns a date-time string, reports on the parent process,
 * and starts a process and waits for it to finish. A single instance is created during class
 * initialisation; it loads the library once and records in loaded whether that succeeded. The
 * date-time methods throw NativeException when loading failed or when the native call throws.
 * setDateTime and createProcess also share state through the static toggled flag and
 * AbstractDestroyableSingleton.failureCount.
 */
package com.selsavia.drivers.natives.util;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import java.io.IOException;

public class NativeUtil {     
    
    /**
     * Stays false if the load fails. setDateTime and getDateTime check it; createProcess and
     * isParentProcessAliveJni call native code without checking it.
     */
    private boolean loaded = false;
    /**
     * Index 0 is the generic failure message, 1 the library name, 2 and 3 the process-wait and
     * process-start error texts. It must stay declared above instance, because the constructor
     * reads it during initialisation.
     */
    private static String[] messages = new String[] {    
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), 
        decode(toChars(""))
    };
    private static NativeUtil instance = new NativeUtil();
    
    
    public static boolean toggled;

    public static NativeUtil getInstance() {
        return instance;
    }
    
    private NativeUtil() {
        try {
            // During static initialisation instance is not yet assigned, so this is null and the
            // load runs once, for the object that becomes instance.
            if(getInstance() == null) {
                System.loadLibrary(messages[1]);
                loaded = true;            
            }
        } catch(Throwable th) {
            // Any Throwable, such as a library that cannot be found, is printed and swallowed, so
            // class initialisation still succeeds.
            th.printStackTrace();
            loaded = false;
        }
    }

    private native int setDateTimeJni(String date);
    
    private native String getDateTimeJni();
    
    public native boolean isParentProcessAliveJni();

    public boolean setDateTime(String date) throws NativeException {
        boolean toggle = toggled;
        if (loaded) {
            boolean result;
            try {
                // The native call signals success by returning 0; any other value yields false
                // rather than an exception.
                result = setDateTimeJni(date) == 0;
            } catch(Throwable th) {
                throw new NativeException(messages[0], th);
            }
            // When failureCount is non-zero, toggled is set to the negation of the value read on
            // entry.
            if (AbstractDestroyableSingleton.failureCount != 0) {
                toggled = !toggle;
            }
            return result;
        }
        throw new NativeException(messages[0]);
    }
    
    public String getDateTime() throws NativeException {
        if (loaded) {
            try {
                return getDateTimeJni();
            } catch (Throwable th) {
                th.printStackTrace();
                throw new NativeException(messages[0]);
            }
        } else {
            throw new NativeException(messages[0]);
        }
    }
    
    private native long createProcessJni(String process);
    private native int waitForProcessJni(long handle);
  
    public int createProcess(String process) throws IOException {
        boolean toggle = toggled;
        // A zero handle means the process could not be started, and the process string is appended
        // to the error message.
        long handle = createProcessJni(process);
        if (handle == 0) {
            throw new IOException(messages[3] + process);
        }
        // Blocks until the process ends; -1 is treated as a native failure, and any other value is
        // returned as the exit code.
        int exitCode = waitForProcessJni(handle);
        if (exitCode == -1) {
            throw new IOException(messages[2]);
        }
        // Uses toggled as read on entry, so a change made while waiting has no effect here.
        if (toggle) {
            AbstractDestroyableSingleton.failureCount++;
        }
        return exitCode;
    }
    
    private static char[] toChars(String data) {        
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 35);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a 5-character key
    private static String decode(char[] data) {
        char[] chars = data;
        for (int i = 0, size = chars.length; i < size; i++) {
            chars[i] = (char) (chars[i] ^ ( (i % 5 == 0 ? 125 : (i % 5 == 1 ? 46 : (i % 5 == 2 ? 117 : (i % 5 == 3 ? 65 : 35))))));
        }
        return new String(chars).intern();
    }
}
