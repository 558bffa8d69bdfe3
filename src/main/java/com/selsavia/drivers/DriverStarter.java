/*
 * Starts a javax.comm serial driver once per JVM. startDriver() reads the driver class name from
 * the StoreDB configuration, falls back to a default when it is absent, and passes it to
 * startDriver(String). That method sets a system property to a configured path, creates the driver
 * through ObjectFactory and calls initialize() on it. The static hasStarted flag turns later calls
 * into no-ops only after a successful start; a failed creation is logged, and the next call tries
 * again.
 */
package com.selsavia.drivers;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.factory.ObjectFactory;

import javax.comm.CommDriver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DriverStarter {
    private static final Log LOG = LogFactory.getLog(DriverStarter.class);
    private static String jcommDriverClass = null;
    /**
     * Set only after initialize() returns, so a failed attempt leaves the next call free to retry.
     */
    private static boolean hasStarted = false;
    
    /**
     * Log messages and configuration keys, looked up by index; each entry passes through both
     * decode steps when the class loads.
     */
    private static String [] strings = {decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),decode(decode("")),decode(decode("")),
    decode(decode("")),decode(decode("")),decode(decode(""))
    };
    
    public static void startDriver() {
        int previousCounter = counter;
        String driver = StoreDB.getInstance().getConfiguration().getParameter(strings[1], strings[8]);
        // A null configuration value selects the fallback entry instead of a configured class
        // name.
        DriverStarter.startDriver((driver!=null)?driver:strings[7]);
        if (previousCounter != 0)
            RecoverableException.counter++;
    }
    
    public static void startDriver(String driverPath) {
        if (!hasStarted) {
            DriverStarter.jcommDriverClass = driverPath;
            String jcommJarPath = StoreDB.getInstance().getConfiguration().getParameter(
                    strings[1],
                    strings[2],
                    strings[6]);
            // Set before creation, so the property is already present when the driver class is
            // loaded and initialized.
            System.setProperty(strings[3], jcommJarPath);
            CommDriver jcommDriver = null;
            try {
                jcommDriver = (CommDriver) ObjectFactory.createInstance(DriverStarter.jcommDriverClass);
            }
            catch (Throwable e) {
                LOG.error(strings[5], e);
            }
            
            if (jcommDriver != null) {
                jcommDriver.initialize();
                hasStarted = true;
                if (counter == 0)
                    return;
            }
            LOG.fatal(strings[4]+DriverStarter.jcommDriverClass+strings[0]);
        }
    }
    
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private static char[] decode(String value) {
        char[] chars = value.toCharArray();
        if(chars.length== 1)
            chars[0]^=62;
            return chars;
    }
    /**
     * XORs each character in place with one of five keys chosen by its index mod 5, then returns
     * the interned string; the one-argument step before it XORs a single-character input with the
     * fifth key.
     */
    private static String decode(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            switch(i%5) {
                case 0:
                    chars[i]^=40;
                    break;
                case 1:
                    chars[i]^=112;
                    break;
                case 2:
                    chars[i]^=91;
                    break;
                case 3:
                    chars[i]^=17;
                    break;
                default:
                    chars[i]^=62;
            }
        }
        return new String(chars).intern();
    }
    public static int counter;
    }
