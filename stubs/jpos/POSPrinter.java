// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jpos.services.BaseService;

/**
 * The project's printer services implement the printer methods they use, not the whole POSPrinterService
 * interface: the called methods are handed to the service's public method of that name and signature.
 */
public class POSPrinter extends EventListeningControl {

    protected void setDeviceService(BaseService service, int serviceVersion) throws JposException {
    }

    private void call(String name, Class<?>[] types, Object... args) throws JposException {
        BaseService s = opened();
        try {
            Method m = s.getClass().getMethod(name, types);
            m.invoke(s, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new JposException(JPOS_E_NOSERVICE, "Service has no " + name, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof JposException) throw (JposException) cause;
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new JposException(JPOS_E_FAILURE, String.valueOf(cause), (Exception) cause);
        }
    }

    public void cutPaper(int percentage) throws JposException { call("cutPaper", new Class<?>[]{int.class}, percentage); }
    public void printNormal(int station, String data) throws JposException { call("printNormal", new Class<?>[]{int.class, String.class}, station, data); }
    public void setAsyncMode(boolean asyncMode) throws JposException { call("setAsyncMode", new Class<?>[]{boolean.class}, asyncMode); }
}
