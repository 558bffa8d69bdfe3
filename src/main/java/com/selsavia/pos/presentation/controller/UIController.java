/*
 * Runs a single UI thread that serializes user actions and UI requests against one shared
 * SystemModel and the registered views. handleAction stores a pending action and wakes the loop.
 * run executes that action on the model with this controller as observer, and actionCompleted or
 * actionFailed then queue the unlock request that re-enables the views. Other threads call
 * addRequest to put UiRequests into a bounded channel: synchronous ones open a dialog on every
 * view and block the caller, while asynchronous ones go to the model and may mark the views for
 * update. Threads coordinate through this object's monitor, where wakeUp notifies and waitEvent
 * and waitResponse poll with one-second timed waits.
 */
package com.selsavia.pos.presentation.controller;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IWflObserver;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.UnrecoverableException;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.arch.workflowctl.WflExceptionHandler;
import com.selsavia.pos.presentation.model.SystemModel;
import com.selsavia.pos.presentation.view.IUIView;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The UI controller; it implements the main loop and main methods of the UI.
 */
public final class UIController extends AbstractPosThread implements IWflObserver {
    /**
     * Class objects cached on first use by the static field initializers below, each resolved
     * through classForName.
     */
    static Class controllerClass; static Class uiRequestClass;

    // must be initialized before the singleton instance is created
    private static String[] strings = new String[] {
        unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars(""))
        , unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars(""))
    };

    /**
     * The class is resolved by name during class initialization, so a missing class fails loading
     * with NoClassDefFoundError from classForName.
     */
    private static final Log LOG = LogFactory.getLog(
            controllerClass == null ?
                    controllerClass = classForName( unscramble(scrambleChars("")) ) :
                    controllerClass );
        
    /**
     * Static initializers run in textual order, so strings and LOG exist before this constructor
     * reads strings[4]; stopThread later replaces the instance with a fresh, unstarted controller.
     */
    private static UIController instance = new UIController(); 
  
    private final SystemModel model = new SystemModel();
    private boolean buttonPressed = false;
    private boolean stopped = false;
    /**
     * Holds no duplicate views, because addView checks contains before adding.
     */
    private final List registeredViews = new ArrayList( 2 );
    /**
     * Request queue bounded at 300 entries; addTimedRequest and addUntimedRequest skip adding once
     * it is full, and its element class is looked up by name from strings[5].
     */
    private final POSChannel requiredRequests = new POSChannel( 
            uiRequestClass == null ? 
                    uiRequestClass = classForName( strings[5] ) :
                    uiRequestClass, 300 );
    /**
     * Set by showDialog and cleared only by setResponseFromDialog; while set, the next synchronous
     * request waits and setViewsEnabled(true) does nothing.
     */
    private boolean dialogOpen;
    /**
     * Set by model request handling, dialog end or a dialog response, and cleared by updateViews.
     */
    private boolean updatePending;
    private UiRequest pendingDialogRequest;
    private boolean waitingUIAdaptor;
    /**
     * Action handed over by handleAction and taken by run, which clears it after execution.
     */
    private IAction pendingAction;
    /**
     * Toggled by commands 9 and 10; while true, the loop neither refreshes views nor sleeps in
     * waitEvent.
     */
    private boolean suspended = false;
    private final UiRequest unlockRequest = new UiRequest();
    /**
     * Together with lastActionDeferred and lastActivityTime, used only by logIdleState.
     */
    private IAction lastAction;
    private boolean lastActionDeferred;
    private long lastActivityTime;
    
    private static final long FIVE_MIN = 5 * 60 * 1000;
    
    private UIController(){
        super(strings[4], true);
        // command 1: update and re-enable the views
        unlockRequest.setCommand(1);
        // Priority 7 is above Thread.NORM_PRIORITY (5), so the UI loop is favoured over normal
        // threads.
        this.setPriority(7);
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Adds to the list of registered UI views.
     * @param view the view to register
     * @return the model held by the controller
     */
    public synchronized SystemModel addView(IUIView view){
        // Registering the same view twice leaves a single entry, and the model is returned either
        // way.
        if (!registeredViews.contains( view ))
            registeredViews.add( view );
        return model;
    }

    public SystemModel getModel() {
        return model;
    }
    
	public boolean hasOpenedDialog() {
		// Queued requests count too, so callers see a dialog as open while any request still waits
		// for dispatch.
		return dialogOpen || hasRequiredRequests();
	}

    /**
     * Removes from the list of registered UI views.
     * @param view the view to unregister
     */
    public void removeView(String view) {
        registeredViews.remove( view );
    }

    /**
     * Each pass runs a pending action, drains queued requests, refreshes views while updates are
     * pending, then sleeps until something changes. A Throwable in a pass is logged and the loop
     * goes on; after stopping, every view is stopped.
     */
    public void run() {
        setViewsEnabled(true);
        while (!stopped) {
            try {
                logIdleState();
                if (!stopped && isButtonReleased())
                    synchronized (this) {
                        // With this controller as observer, the action's end calls actionCompleted
                        // or actionFailed, which release the button and queue the unlock request.
                        pendingAction.setObserver( this );
                        addUntimedRequest();
                        model.executeAction( pendingAction );
                        pendingAction = null;
                        lastActivityTime = System.currentTimeMillis();
					}
                // Draining stops as soon as a new action is pending, so a button press is served
                // between requests rather than after the whole queue.
                while (hasRequiredRequests() && !isButtonReleased())
                    try {
                        dispatchRequest( nextRequiredRequest() );
					} catch (InterruptedException e) {
						LOG.info( strings[19], e );
					}
                // updateViews clears updatePending, so this normally runs once per pass; yield
                // gives other threads a chance to raise new work.
                while (!hasRequiredRequests() 
                        && !isButtonReleased()
                        && updatePending 
                        && !suspended) {
                    updateViews();
                    Thread.yield();
                }
                // waitEvent rechecks these same conditions under the monitor before each
                // one-second wait.
                if (!hasRequiredRequests() 
                        && !isButtonReleased()
                        && !updatePending
                        && !suspended)
                    waitEvent();
            } catch (Throwable t) {
            	LOG.error(strings[17], t);
            }
        }
        try {
            stopViews();
        } catch (Throwable t) {
            LOG.error(strings[18], t );
        }
    }
    
    private void logIdleState(){
    	long now = System.currentTimeMillis();
    	// Example: with last activity at t=0, nothing is logged before t=300000 ms; after a report
    	// the timer resets, so the next one needs another five idle minutes.
    	if (now - lastActivityTime < FIVE_MIN) return;
        LOG.info(strings[7]);
        if (lastAction == null) LOG.info(strings[13]);
        else LOG.info(strings[14]+lastActionDeferred+" "+lastAction.getWorkflow()+strings[9]+lastAction.getParameter());
        
        LOG.info(strings[8]+buttonPressed+strings[10]+suspended);
        for(Iterator it = registeredViews.iterator(); it.hasNext();){
            IUIView v = (IUIView) it.next();
            LOG.info(strings[11]+v.isEnabled() + strings[12] + v.getClass().getName());
        }
        lastActivityTime = now;
    }

	/**
	 * A null request from the channel is ignored. A synchronous request first waits until any open
	 * dialog has its response, so only one dialog is shown at a time. A command other than -1 is
	 * applied after the dialog is shown or the model has handled the request.
	 */
	private void dispatchRequest(UiRequest request) {
        if( request == null ){
            return;
        }
        if (request.isSynchronous()) {
            if (dialogOpen) waitResponse();
            showDialog(request);
        } else {
            forwardToModel( request );
        }
        if (request.getCommand() != -1)
            executeCommand( request );
        Thread.yield();
    }

    private void executeCommand(UiRequest request) {
        // Command 0 disables views, 1 refreshes and re-enables them, 2 stops them, 3 ends dialogs,
        // 7 and 8 set the grill flag on and off, and 9 and 10 suspend and resume updates; other
        // values are ignored.
        switch (request.getCommand()) {
        case 9:
            suspended = true;
            return;
        case 10:
            suspended = false;
            return;
        case 2:
            stopViews();
            return;
        case 8:
            setViewsOnGrill(false);
            return;
        case 1:
            updateViews();
        	setViewsEnabled(true);
        	return;
        case 3:
            endDialogs();
            return;
        case 0:
            setViewsEnabled(false);
            return;
        case 7: 
            setViewsOnGrill(true);
        }
    }
    
    private void forwardToModel(UiRequest request) {
        try {
            // OR-assignment keeps an update already pending even when this request needs none; a
            // Throwable from the model is logged as fatal and not rethrown.
            updatePending |= model.handleRequest( request );
        } catch (Throwable t) {
            LOG.fatal( strings[20], t );
        }
    }

    private void showDialog(UiRequest request) {
        // Views are disabled first, and dialogOpen becomes true only after every view has
        // initialised the dialog.
        setViewsEnabled(false);
        pendingDialogRequest = request;
        synchronized (registeredViews) {
            for(Iterator it=registeredViews.iterator(); it.hasNext(); ){
                ((IUIView)it.next()).initDialog(request);                
            }
        }
        dialogOpen = true;
    }

    private void addTimedRequest() {
    	// Uses the current time as screen time, while addUntimedRequest uses 0; both drop the
    	// request when the channel is full.
    	if (!requiredRequests.isFull()) {
	        UiRequest request = new UiRequest();
	        request.setScreenTime(System.currentTimeMillis());
	        addRequest(request);
    	}
    }
    
    private void addUntimedRequest() {
    	if (!requiredRequests.isFull()) {
	        UiRequest request = new UiRequest();
	        request.setScreenTime(0);
	        addRequest(request);
    	}
    }

    /**
     * Runs after every synchronous request ends, whether answered or released otherwise, so views
     * close their dialogs and the loop refreshes them.
     */
    private void endDialogs() {
    	synchronized (registeredViews) {
            for(Iterator it = registeredViews.iterator(); it.hasNext(); ){ 
                ((IUIView)it.next()).endDialog();
            }
    	}
    	updatePending = true;
    	wakeUp();
    }
    
    private void stopViews() {
        synchronized (registeredViews) {
            for (Iterator it = registeredViews.iterator(); it.hasNext(); ) {
                ((IUIView) it.next()).stop();
            }
        }
    }
    
    private void setViewsOnGrill(boolean b) {
        synchronized (registeredViews) {
            for (Iterator it = registeredViews.iterator(); it.hasNext(); ) {
                ((IUIView) it.next()).setOnGrill(b);
            }
        }
    }
    
    private void updateViews(){
    	try {
	        // A failing view is logged without stopping the others. If the list changes
	        // mid-iteration, the whole pass is repeated under the list lock, and model hints are
	        // cleared only after that.
	        for(Iterator it = registeredViews.iterator(); it.hasNext();){
	            try {
	                ((IUIView) it.next()).updateView();
	            } catch (Throwable t){
	                LOG.error(strings[15],t);
	            }
	        }
    	} catch(ConcurrentModificationException e){
    		synchronized (registeredViews) {
				for(Iterator it = registeredViews.iterator(); it.hasNext(); ){
					((IUIView) it.next()).updateView();
				}
    		}
		}
        model.clearHints();
        updatePending = false;
    }
    
    
    private synchronized void waitResponse() {
        // Returns only once setResponseFromDialog clears dialogOpen or the controller stops;
        // interrupts are ignored and the wait repeats.
        while (!stopped && dialogOpen) {
            try {
                this.wait(1000);
            } catch (InterruptedException e) {
                // do nothing..
            }
        }
    }

    private UiRequest nextRequiredRequest() throws InterruptedException {
        return (UiRequest) requiredRequests.getNext(1);
    }

    private synchronized void waitEvent() {
        while (!stopped && !isButtonReleased() && !hasRequiredRequests() && !updatePending) {
            try {
                this.wait(1000);
            } catch (InterruptedException e) {
                // do nothing..
            }
        }
    }

    private boolean hasRequiredRequests() {
    	return requiredRequests.hasNext();
    }

    public synchronized boolean isButtonReleased() {
        // True from handleAction until run takes the action and clears pendingAction.
        return buttonPressed && pendingAction != null;
    }

    private synchronized void setButtonReleased(boolean buttonPressed) {
        this.buttonPressed = buttonPressed;
        // Only clearing the flag wakes the loop; handleAction calls wakeUp itself after setting
        // it.
        if( !buttonPressed ){
            wakeUp();
        }
    }

    private void setViewsEnabled(boolean enable) {
    	// Enabling is refused while a dialog is open or the UI adaptor is awaited, but disabling
    	// always proceeds. On concurrent modification the views are set again by index under the
    	// list lock.
    	if(enable && (dialogOpen || waitingUIAdaptor))
            return;
        try {
            for(Iterator it=registeredViews.iterator();it.hasNext();)
                ((IUIView)it.next()).setEnabled(enable);
        } catch(ConcurrentModificationException e){
        	synchronized (registeredViews) {
	            for(int i=0; i<registeredViews.size();i++)
	                ((IUIView)registeredViews.get(i)).setEnabled(enable);
			} 
        }
    }
    
    private synchronized void wakeUp(){
        this.notify();
    }

    public static UIController getInstance() {
        return instance;
    }

    public void setResponseFromDialog(Object response) {
        synchronized( this ) {
            // Passes the response to the requester blocked in addRequest and notifies it, then
            // clears the dialog state even when no request was pending. Views are re-enabled only
            // if no action is in progress, and updatePending with wakeUp makes the loop refresh
            // them.
            if (dialogOpen && pendingDialogRequest != null) {
                pendingDialogRequest.setResponse(response);
                pendingDialogRequest.doNofifyAll();
            }
            pendingDialogRequest = null;
            dialogOpen = false;
            if (!buttonPressed) 
            {
            	setViewsEnabled(true);
            }
        }
        updatePending = true;
        wakeUp();
    }

    public void setWaitingUIAdaptor(boolean b) {
        LOG.info( strings[16] + b );
        waitingUIAdaptor = b;
    }

    public void addRequest(UiRequest request) {
        try {
            // Enqueues the request and wakes the loop; for a synchronous request the calling
            // thread then blocks.
            requiredRequests.put(request, false, request.hasExecutionPriority(), true );
            wakeUp();
            if( request.isSynchronous() ){
                try {
                    do{
                        // A sync timeout of -1 is turned into 0 before being passed to doWait.
                        long timeout = request.getSyncTimeOut() != -1 ?request.getSyncTimeOut() : 0; 
                        try{
                            request.doWait(timeout);
                        } catch(InterruptedException ie){
                            // do nothing
                        }
                        // A release caused by the timeout is undone and the wait repeats, so the
                        // loop ends only when the request is released any other way; endDialogs
                        // runs in every case.
                        if( !request.hasTimeoutReleased() )
                            break;
                        request.unRelease();
                    } while( true );	
                } finally {
	                endDialogs();
                }
                }
        } catch (Throwable t) {
            // Any failure while queuing or waiting is logged, not thrown to the caller.
            LOG.error(strings[6]  , t );
        }
    }

    public synchronized void handleAction(IAction action) {
        if (action != null) {
        	// Waits in 500 ms steps while a previous action is still untaken; an interrupt or
        	// other error drops the new action.
        	while (isButtonReleased())
	        	try {
					this.wait(500);
				} catch (InterruptedException e) {
					LOG.error(strings[0], e);
					return;
				} catch (Throwable e) {
					LOG.error(strings[3],e);
					return;
				}
            // An action of type strings[2] is retyped to strings[1] and recorded as not deferred;
            // any other type counts as deferred. A null action only re-enables views.
            if( strings[2].equals(action.getType()) ){
                lastActionDeferred = false;
                action.setType( strings[1] );
            }else{
            	lastActionDeferred = true;
            }
            lastAction = action;
            setViewsEnabled(false);
            pendingAction = action;
            setButtonReleased(true);
            wakeUp();
        } else {
            setViewsEnabled( true );
        }
    }

    public void stopThread() {
        // The loop ends after its current pass, and later getInstance calls return the new
        // controller.
        stopped = true;
        instance = new UIController();
    }

    public void actionCompleted(IAction action) {
        // Releases the button, queues command 1 to refresh and re-enable views, then a
        // time-stamped request.
        setButtonReleased( false );
        addRequest( unlockRequest );
        addTimedRequest();
    }

    public void actionFailed(IAction action, Throwable t) {
    	// Routes the failure by its type to the matching handler, then unlocks exactly as
    	// actionCompleted does.
    	if( t instanceof RecoverableException ) {
            WflExceptionHandler.recoverable( action, t );
    	} else if( t instanceof UnrecoverableException ) {
            WflExceptionHandler.unrecoverable( action, t );
    	} else if( t instanceof RuntimeException ) {
            WflExceptionHandler.runtime( action, t );
    	} else {
            WflExceptionHandler.throwable( action, t );
    	}
        setButtonReleased( false );
        addRequest( unlockRequest );
        addTimedRequest();
    }

    static Class classForName( String name ) {
        try
        {
            // Turns the checked ClassNotFoundException into an Error, so static field initializers
            // can call this directly.
            return Class.forName( name );
        }
        catch ( ClassNotFoundException cnfe )
        {
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }
    public static int guardFlag;
    private static String unscramble( char[] elements ) {
        int len = elements.length;
        // XORs each char in place with a key chosen by its index modulo 5, then returns the
        // interned string.
        for (int i = 0, n = len; n > i; i++)
            elements[i] ^= i % 5 == 0 ? 119 : 
            	i % 5 == 1 ? 127 : 
            		i % 5 == 2 ? 47 : 
            			i % 5 == 3 ? 16 : 
            				81; 
        return new String(elements).intern();
    }

    private static char[] scrambleChars( String in )
    {
        // A one-char input is also XORed with 81 before being returned.
        char[] ret = in.toCharArray();
        if (ret.length == 1)
            ret[0] ^= 81;
        return ret;
    }
}
