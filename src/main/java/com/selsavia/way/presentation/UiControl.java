/*
 * Runs a single UI thread that takes UiRequest objects from a channel and applies them to a clone
 * of the main screen holder. Each command flag set on a request selects the manipulator with the
 * same index. Between requests the thread returns to the base screen after a period of inactivity.
 * executeAction sends button actions to workflow queue 1, and this class, as their observer,
 * re-enables the button and queues an unlock when they finish. startUI must run before any request
 * is handled, because it builds the manipulators and the screen before it starts the thread.
 */
package com.selsavia.way.presentation;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IWflObserver;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.FrameRepository;
import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.way.presentation.swing.ButtonLabel;
import com.selsavia.way.presentation.swing.uimanipulators.UnlockUiManipulator;
import com.selsavia.way.presentation.swing.uimanipulators.InputDialogManipulator;
import com.selsavia.way.presentation.swing.uimanipulators.UpdateRowManipulator;
import com.selsavia.way.presentation.swing.uimanipulators.UiManipulator;
import com.selsavia.way.presentation.swing.uimanipulators.MessageDialogManipulator;
import com.selsavia.way.presentation.swing.uimanipulators.StatusMessageManipulator;
import com.selsavia.way.presentation.swing.uimanipulators.ModalDialogManipulator;
import com.selsavia.way.presentation.swing.uimanipulators.YesNoDialogManipulator;
import com.selsavia.way.presentation.swing.uimanipulators.ScreenManipulator;
import com.selsavia.way.presentation.swing.uimanipulators.SetRowsManipulator;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UI Control service.
 * Accepts requests for UI changes thru queue. Services them when system
 * is ready to.
 *
 * Singleton
 *
 */
public class UiControl extends AbstractPosThread 
							implements IWflObserver, IWayUIControl {
	/**
	 * This instance initializer also sets the static uiRequestClass as a side effect, and it reads
	 * strings[7], so construction must follow the strings array.
	 */
	private POSChannel requests = new POSChannel(uiRequestClass = loadClass(strings[7])); 	// queue of UI change requests
    private UiManipulator[] manipulators;
    private boolean running;
    
    /**
     * This starts at 0, so once the timeout is on, the first check before any request is handled
     * already counts as expired.
     */
    private long lastActivity;		// time of the last handled request or running workflow
    private long screenTimeout;	// inactivity time after which the base screen is shown

    private static final UiControl INSTANCE;

    private static ButtonLabel pressedButton;

    private static final long DEFAULT_SCREEN_TIMEOUT = 30000;
    private static final Log LOG = LogFactory.getLog(uiControlClass = loadClass(unmaskString(unmaskChars(""))));
    private com.selsavia.way.presentation.swing.RequestHolder screen; 

    public UiControl() {
    	super(strings[6] , true);
    }

    /**
     * Reads the screen timeout from the configuration and starts the service.
     */
    public void startUI() {
    	// The state is 2 while setting up and is set to 0 just before the thread starts.
    	UiState.setState(2);
		try {
			// Configuration holds seconds, so 45 becomes 45000 ms; any failure, such as a missing
			// or non-numeric value, falls back to 30000 ms.
			screenTimeout = UiConfig.getParameterAsLong(strings[1]) * 1000;
		} catch (Exception e1) {
			screenTimeout = DEFAULT_SCREEN_TIMEOUT;
		}

		// NORM_PRIORITY + 5 equals MAX_PRIORITY (10).
		setPriority(Thread.NORM_PRIORITY + 5);
		
		initManipulators(); 
		
		running = true;
		
		// Images are loaded before the frame is built; an image load failure is only logged, and
		// the frame is still created.
		screen = createScreen();
		UiState.setState(0);
		this.start();
    }
    
    /**
     * Loads manipulator objects for each screen command
     */
    private void initManipulators() {
    	// The array index must match the command index returned by UiRequest.getSelectedCommands;
    	// executeRequest walks indexes 0 to 9, so exactly ten slots are needed.
    	manipulators = new UiManipulator[10];
    	manipulators[0] = UnlockUiManipulator.getInstance();
    	manipulators[1] = SetRowsManipulator.getInstance();
    	manipulators[2] = UpdateRowManipulator.getInstance();
    	manipulators[3] = ScreenManipulator.getInstance();
    	manipulators[4] = ModalDialogManipulator.getInstance();
    	manipulators[5] = InputDialogManipulator.getInstance();
    	manipulators[6] = MessageDialogManipulator.getInstance();
    	manipulators[7] = com.selsavia.way.presentation.swing.uimanipulators.LimitedInputDialogManipulator.getInstance();
    	manipulators[8] = StatusMessageManipulator.getInstance();
    	manipulators[9] = YesNoDialogManipulator.getInstance();

    }
    

	/**
	 * The thread loop
	 */
    public void run() {
    	while(running) {
       		// getNext waits at most 100 ms, so checkTimeout still runs roughly every 100 ms when
       		// the queue is idle.
       		handleNextRequest(screen);
       		
       		checkTimeout();
       		if(UiConnector.stopRequested) break;
    	}
    }
    
    private com.selsavia.way.presentation.swing.RequestHolder createScreen() {
    	try {
			ImagesRepository.getInstance().loadImages();
		} catch (IOException e) {
			LOG.fatal(strings[4], e);
		}
		com.selsavia.way.presentation.swing.MainFrame f = new com.selsavia.way.presentation.swing.MainFrame();
		FrameRepository.addFrame(f);
    	com.selsavia.way.presentation.swing.RequestHolder screen = new com.selsavia.way.presentation.swing.RequestHolder();
		screen.setFrame(f);
		return screen;
    }

    
    /**
     * Takes out the next request from queue and handles it.
     * @param screen - current screen description.
     */
    private void handleNextRequest(com.selsavia.way.presentation.swing.RequestHolder screen) {
 	   UiRequest req = null;
 
 	   try {
 	   	// An interrupt is swallowed, req stays null, and the loop simply polls again.
 	   	req = (UiRequest)requests.getNext(100);
 	   }catch(InterruptedException e) {}
 
		if(req == null) return;
 	   com.selsavia.way.presentation.swing.RequestHolder scr = null;
 	   try {
 	   		// Each request works on its own clone, so setRequest never touches the shared screen
 	   		// template; a clone failure is only logged.
 	   		scr = (com.selsavia.way.presentation.swing.RequestHolder)screen.clone();
 	   }catch(CloneNotSupportedException e) {
 	   		LOG.error(strings[5], e);
 	   }
 	   scr.setRequest(req);
 	        
 	   executeRequest(scr);
 	   
 	   // The inactivity timer restarts only when a request was actually taken and executed.
 	   resetTimer();
    }

	/**
	 * Executes each command from UI request on screen object.
	 * @param screen - current screen object.
	 */
	protected void executeRequest(com.selsavia.way.presentation.swing.RequestHolder screen) {
		
		// For example, cmds[3] true runs ScreenManipulator, and cmds[8] true runs
		// StatusMessageManipulator; several flags can be set on one request.
		boolean[] cmds = screen.getRequest().getSelectedCommands();
		for(int c=0; c < 10; c++) {
			if(cmds[c]) {
				//execute command c
				try {
					// Each command's exception is caught, so the remaining commands of the same
					// request still run.
					manipulators[c].manipulate(screen); //execute corresponding command
				} catch(Exception e) {
				    //log the failure and go on with the next command
		 		    LOG.fatal(strings[0],e);
		 	   }
			}
	       if(UiConnector.stopRequested) break;
	   }

		
	}

	/**
     * Adds new request to queue. 
     * @param m - request to add
	 */
    public synchronized void addRequest(UiRequest m) {
    	try {
			// A failed put is only logged, and the request is not queued.
			requests.put(m);
		} catch (ChannelException ex) {
			LOG.error(ex);
		}
    }

    /**
     * Check if the screen needs to be switched to the base one
     */
    private void checkTimeout() {
    	if(!UiState.isTimeoutOn()) return;

    	// While workflow queue 1 is busy, the idle time keeps restarting; the code falls through
    	// to the time check only when a stop is requested.
    	if(WflQueueMgr.getInstance(1).isExecutingAnyAction()) {
    		resetTimer();
    		if(!UiConnector.stopRequested) return;
    	}
    	
    	// With lastActivity 10000 and a timeout of 30000, the base screen is requested at time
    	// 40000 or later. showScreen puts the request back into this same queue, and handling it
    	// resets the timer.
    	if(lastActivity + screenTimeout <= System.currentTimeMillis())
    		UiConnector.showScreen(UiConfig.getBaseScreenId());
	    	
    }
    
    /**
     * Restarts inactivity timer
     */
    private void resetTimer() {
	    lastActivity = System.currentTimeMillis();
    }
    


    /**
     * Executes action on button press
     * @param button - button object
     */
    public static void executeAction(ButtonLabel button) {
    	// The button stays disabled until actionCompleted re-enables it; state 1 is set for the
    	// duration of the action.
    	UiState.setState(1);
    	pressedButton = button;
    	button.setEnabled(false);
    	button.getButtonAction().setObserver(INSTANCE);
    	WflQueueMgr.getInstance(1).addAction(
    						button.getButtonAction());
    }
    
    /**
     * Callback - action successfully completed
     */
    public void actionCompleted(IAction action) {
    	// Only the most recently pressed button is tracked, because the field is static and
    	// shared.
    	if(pressedButton != null) pressedButton.setEnabled(true);
    	UiConnector.unlockUI();
    }
    
    /**
     * Callback - action failed
     */
    public void actionFailed(IAction action, Throwable e) {
    	// The flag is captured before the synchronous dialog below, which blocks this callback
    	// until the dialog is answered.
    	boolean wasStopRequested=UiConnector.stopRequested;
    	String _subjectName=action.getWorkflow();

    	LOG.error(strings[2]+_subjectName+"", e);

    	String err = StringHelper.getMessage(e);
    	
    	String message = I18nMessage.getInstance().getTextMessage(
    					strings[3], 
    					new String[] { _subjectName, err });
        UiConnector.showMessageDialog(message,true);
    	UiConnector.unlockUI();

	// A nonzero counter makes UiConnector.askUserInput change stopRequested on its next call.
	if(wasStopRequested) RecoverableException.counter++;
		
    }

    
    /**
     * Returns Screen time out
     * @return
     */
    public long getScreenTimeout() {
		return screenTimeout;
	}
    
    /**
     * Sets screen time out
     * @param timeout - seconds
     */
    protected void setScreenTimeout(int timeout) {
		// The multiplication happens in int arithmetic before the result is widened to long.
		screenTimeout = timeout * 1000;
	}

	/** 
	 * Stops UI thread
	 */
	public void stopThread() {
		// The loop ends after its current iteration, since run checks running only at the top.
		running = false;
		screen.getFrame().dispose();
	}
	static Class uiControlClass;
	 static Class uiRequestClass;
	 static private String[] strings = {
	 	unmaskString(unmaskChars("")), 
	 	unmaskString(unmaskChars("")),
	 	unmaskString(unmaskChars("")),
	 	unmaskString(unmaskChars("")),
	 	unmaskString(unmaskChars("")),
	 	unmaskString(unmaskChars("")),
	 	unmaskString(unmaskChars("")),
	 	unmaskString(unmaskChars(""))
	 };

	 // created after the strings, which the constructor needs
	 static {
	 	INSTANCE = new UiControl();
	 }

	 /**
	  * Converts the checked ClassNotFoundException into an unchecked error, so a failure during
	  * static initialization surfaces as NoClassDefFoundError.
	  */
	 static Class loadClass(String className){
	   try {
	     return Class.forName(className);
	   } catch (ClassNotFoundException ex) {
	     throw new NoClassDefFoundError(ex.getMessage());
	   }
	 }
	private static char[] unmaskChars(String text){
	   char[] chars = text.toCharArray();
	   if (chars.length == 1){
	     chars[0]^=(char)122;
	   }
	   return chars;
	 }
	/**
	 * XORs each char with keys that cycle by position modulo 5, then interns the result; one-char
	 * input is XORed first in unmaskChars and then again here at index 0.
	 */
	private static String unmaskString(char chars[]){
	  for(int i=0; i<chars.length; i++){
	   switch(i % 5){
	      case 0: chars[i]^=(char)41;
	      break;
	      case 1: chars[i]^=(char)2;
	      break;
	      case 2: chars[i]^=(char)123;
	      break;
	      case 3: chars[i]^=23;
	      break;
	      default: chars[i]^=(char)122;
	    }
	  }
	  return new String(chars).intern();
	 }
	 
}
