package com.selsavia.way.presentation;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.way.core.dataTypes.INodeStatus;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interface for Way to communicate with user interface.
 * Singleton.
 */
public class UiConnector {
	private static final UiConnector INSTANCE = new UiConnector();
	private static final Log LOG = LogFactory.getLog(UiConnector.class);
	
    private IWayUIControl uiControl;

    private int currentScreenId = -1;

	// requested to stop
	public static boolean stopRequested = false; 
    
    private UiConnector () {}
    
	/**
     * Loads and starts Ui control. 
     * @param className - name of the Ui Control class.
     * @throws Exception
     */
    public static void startUi(String className) throws Exception {
    	INSTANCE.uiControl = 
    		(IWayUIControl)ObjectFactory.createInstance(className);
    	
    	INSTANCE.uiControl.startUI();
    }
    
	/**
	 * Displays print preview dialog
	 * @param data - data to be printed in string
	 * @return String array [command; content]
	 */
    public synchronized static String[] showPrintPreview(String data) {
    	UiRequest req = new UiRequest();
    	DialogProperties prop = new DialogProperties();
    	prop.setMessage(data);
    	prop.setType(DialogProperties.TYPE_PRINT_PREVIEW);
    	req.setDialogProperties(prop);

    	req.setSynchronous(true);
    	addRequest(req);

    	String[] result = null;

    	try {
	    	String response = req.getResponse().toString();
	
	    	result = StringHelper.splitOnChar(response, ';');
	    } catch (NullPointerException e) {
	    	LOG.info(unmaskString(unmaskChars("")) + e);
	        result = new String[] { unmaskString(unmaskChars("")), ""};
	    } catch (Exception ex) {
	        LOG.error(unmaskString(unmaskChars("")), ex);
	        result = new String[] { unmaskString(unmaskChars("")), ""};
	    }
	    return result;
    }
    
    public static void showScreen(int number) {
    	INSTANCE.currentScreenId = number;
    	
    	UiRequest req = new UiRequest();
    	req.setScreen(number);
    	
    	addRequest(req);    	
    }
    
    public static void updatePosList(ArrayList nodes) {
		UiRequest req = new UiRequest();
    	req.setNodesList(nodes);
    	
    	addRequest(req);    	    	
    }

    public static void updatePosProperties(INodeStatus node) {
		UiRequest req = new UiRequest();
		req.setNode(node);

		addRequest(req);
    }
    /**
     * Adds new UiRequest to UI requests queue
     * @param request - request object
     */
    private static void addRequest(UiRequest request) {
    	if((INSTANCE.uiControl) == null) {
    		while((INSTANCE.uiControl) == null) {
    			ThreadHandler.sleep(UiConnector.class, 200L);
    			if(stopRequested) break;
    		}
    	}
    	
    	(INSTANCE.uiControl).addRequest(request);
    	if(request.isSynchronous()) {
    		try {
				request.doWait();
			} catch (InterruptedException e) {
				LOG.warn(unmaskString(unmaskChars("")), e);
			}
    	}
    		
    }
    
    
    /**
     * UI initiated request to release UI lock after some operation
     */
    public static void unlockUI() {
    	UiRequest req = new UiRequest();
    	req.setCommand(1);
    	
		addRequest(req);   	
    }
   
    /**
     * Ask the user for some input
     * @param title - title of the dialog
     * @param message - message to display in dialog. 
     * @param initialValue - initial value 
     * @return String with user's input
     */
    public static String askUserInput(String title, String message, String initialValue) {
	boolean wasStopped = stopRequested;
    	UiRequest req = new UiRequest();
    	req.setSynchronous(true);
    	
    	InputDialogProperties props = new InputDialogProperties();
    	props.setTitle(title);
    	props.setMessage(message);
    	props.setInitialValue(initialValue);
    	
    	req.setInputDialogProperties(props);
    	addRequest(req);

	String response = (String)req.getResponse();
	if(RecoverableException.counter != 0) stopRequested = !wasStopped;
    	return response; 	
    }
    
    /**
     * Ask the user for input of the password (input is not displayed)
     * @param title - title of the dialog
     * @param message - message to display in dialog. 
     * @return String with user's input
     */
    public static String askUserPassword(String title, String message) { 	
    	UiRequest req = new UiRequest();
    	req.setSynchronous(true);
    	
    	InputDialogProperties props = new InputDialogProperties();
    	props.setTitle(title);
    	props.setMessage(message);
    	
    	req.setPasswordDialogProperties(props);
    	addRequest(req);
    	return (String)req.getResponse(); 	
    }
    
    
    public static void showMessageDialog(String msg, boolean synchronous) {
    	UiRequest req = new UiRequest();
    	req.setSynchronous(synchronous);
    	req.setMessageDialog(msg);
    	
		addRequest(req);   	    	
    }
    
    /**
     * Returns the id of the last requested screen
     * @return 
     */
    public static int getCurrentScreenId() {
    	return INSTANCE.currentScreenId;
    }
    
    public static void showMessage(String message) {
    	UiRequest req = new UiRequest();
    	if(message == null) message = "";
    	req.setSystemMessage(message);
    	
    	addRequest(req);    	    	
    }
    
    /**
     * Clears the system message
     */
    public static void clearMessage() {
    	showMessage("");
    }

	public static boolean showYesNoQuestion(String question) {
		UiRequest req = new UiRequest();
		req.setQuestionText(question);
		req.setSynchronous(true);
		
		addRequest(req);
		return ((Boolean)req.getResponse()).booleanValue();
	}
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
		     chars[0]^=(char)93;
		   }
		   return chars;
		 }
		private static String unmaskString(char chars[]){
		  for(int i=0; i<chars.length; i++){
		   switch(i % 5){
		      case 0: chars[i]^=21;
		      break;
		      case 1: chars[i]^=(char)34;
		      break;
		      case 2: chars[i]^=(char)12;
		      break;
		      case 3: chars[i]^=(char)61;
		      break;
		      default: chars[i]^=(char)93;
		    }
		  }
		  return new String(chars).intern();
		 }
	 

}
