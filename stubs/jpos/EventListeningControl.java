// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.services.EventCallbacks;

/** Listener lists of the controls; the service's events go to the listeners added here. */
abstract class EventListeningControl extends BaseJposControl {
    /**
     * Every control here gets all five listener kinds, while in JavaPOS each device category
     * offers only its own (a cash drawer, for one, has no data or error listeners).
     */
    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final List<DirectIOListener> directIOListeners = new CopyOnWriteArrayList<>();
    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<OutputCompleteListener> outputCompleteListeners = new CopyOnWriteArrayList<>();
    private final List<StatusUpdateListener> statusUpdateListeners = new CopyOnWriteArrayList<>();

    public void addDataListener(DataListener l) { dataListeners.add(l); }
    public void removeDataListener(DataListener l) { dataListeners.remove(l); }
    public void addDirectIOListener(DirectIOListener l) { directIOListeners.add(l); }
    public void removeDirectIOListener(DirectIOListener l) { directIOListeners.remove(l); }
    public void addErrorListener(ErrorListener l) { errorListeners.add(l); }
    public void removeErrorListener(ErrorListener l) { errorListeners.remove(l); }
    public void addOutputCompleteListener(OutputCompleteListener l) { outputCompleteListeners.add(l); }
    public void removeOutputCompleteListener(OutputCompleteListener l) { outputCompleteListeners.remove(l); }
    public void addStatusUpdateListener(StatusUpdateListener l) { statusUpdateListeners.add(l); }
    public void removeStatusUpdateListener(StatusUpdateListener l) { statusUpdateListeners.remove(l); }

    protected EventCallbacks createEventCallbacks() {
        return new EventCallbacks() {
            public void fireDataEvent(DataEvent e) { for (DataListener l : dataListeners) l.dataOccurred(e); }
            public void fireDirectIOEvent(DirectIOEvent e) { for (DirectIOListener l : directIOListeners) l.directIOOccurred(e); }
            public void fireErrorEvent(ErrorEvent e) { for (ErrorListener l : errorListeners) l.errorOccurred(e); }
            public void fireOutputCompleteEvent(OutputCompleteEvent e) { for (OutputCompleteListener l : outputCompleteListeners) l.outputCompleteOccurred(e); }
            public void fireStatusUpdateEvent(StatusUpdateEvent e) { for (StatusUpdateListener l : statusUpdateListeners) l.statusUpdateOccurred(e); }
            public BaseControl getEventSource() { return EventListeningControl.this; }
        };
    }
}
