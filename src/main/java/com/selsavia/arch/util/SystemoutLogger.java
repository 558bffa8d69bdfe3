package com.selsavia.arch.util;

import com.selsavia.starter.AbstractLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <code>Logger</code> that writes messages to <code>System.out</code>. Each message is prefixed
 * with a timestamp and its log level, and followed by the caller's class, method and line number.
 */
public final class SystemoutLogger extends AbstractLogger
{

    private static final String[] TYPES = new String []
        {
            decode(toChars("")),decode(toChars("")),
            decode(toChars("")),decode(toChars("")),
            decode(toChars(""))
        };

    private SimpleDateFormat dateFormat = new SimpleDateFormat(strings[1]);

    /**
     * Sets whether or not a particular log level should be enabled. This method currently does nothing,
     * as the <code>SystemoutLogger</code> logs everything.
     *
     * @param level   the level to set the log status for
     * @param enabled whether or not to do the logging, ignored
     */
    public void setLogEnabled(int level, boolean enabled)
    {
    }

    /**
     * Prints a log message to <code>System.out</code> and if the given <code>Throwable</code> is not
     * <code>null</code> calls <code>printStackTrace()</code> on it.
     *
     * @param type      the type of log message
     * @param message   the message to be logged
     * @param throwable the throwable object holding the stack trace information
     */
    private void write(int type, Object message, Throwable throwable)
    {
        StackTraceElement element = getCaller(System.out);

        System.out.print(dateFormat.format(new Date()));	//date
        System.out.print(TYPES[type]);	//log level
        System.out.print(message);	//message
        System.out.print(strings[0]);
        System.out.print(element.getClassName());
        System.out.print("");
        System.out.print(element.getMethodName());
        System.out.print("");
        System.out.print(element.getLineNumber());
        System.out.println("");

        if (throwable != null) {
            throwable.printStackTrace(System.out);
        }
    }

    public void log(int level, Object object, Throwable throwable)
    {
        write(level, object, throwable);
    }

    public void log(int level, Object object)
    {
        write(level, object, null);
    }

    public void info(Object object)
    {
        write(0, object, null);
    }

    public void info(Object object, Throwable throwable)
    {
        write(0, object, throwable);
    }

    public void warn(Object object)
    {
        write(1, object, null);
    }

    public void warn(Object object, Throwable throwable)
    {
        write(1, object, throwable);
    }

    public void debug(Object object)
    {
        write(2, object, null);
    }

    public void debug(Object object, Throwable throwable)
    {
        write(2, object, throwable);
    }

    public void error(Object object)
    {
        write(3, object, null);
    }

    public void error(Object object, Throwable throwable)
    {
        write(3, object, throwable);
    }

    public void fatal(Object object)
    {
        write(4, object, null);
    }

    public void fatal(Object object, Throwable throwable)
    {
        write(4, object, throwable);
    }

    private static char [] toChars(String source)
    {
        char [] target = source.toCharArray();

        if (target.length == 1) {
            target[0] = (char) (target[0] ^ 32);
        }

        return target;
    }

    private static String decode(char [] ctext)
    {
        for (int i = 0, len = ctext.length; i < len; i++)
        {
            ctext[i] = (char) (ctext[i] ^ (i % 5 == 0 ? 39
                    : i % 5 == 1 ? 26 : i % 5 == 2 ? 41 : i % 5 == 3 ? 107 : 32));
        }

        return new String(ctext).intern();
    }

    private static String[] strings = {decode(toChars("")),decode(toChars(""))};

}
