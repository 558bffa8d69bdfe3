/*
 * Asks a named service to take over the primary role through one blocking request-reply exchange
 * and reports whether it agreed. process resolves the given service name to an id through the key
 * table named by strings[2], sends message 15004 carrying that id, and hands the reply to
 * parseResponse. If sending or parsing throws, it resolves the id again through the key named by
 * strings[3] and resends once, and a second failure propagates to the caller. parseResponse fills
 * errorMessage, so getErrorMessage is only meaningful after process has run.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.utf.UTF8Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This <code>Command</code> performs the actual switch for the primary role,
 * and blocks until it's complete.
 */
public class SwitchToPrimaryCommand extends BaseCommand {

  /**
   * Holds the name passed in until process replaces it with the resolved id; the fallback path
   * then resolves from that id, not from the original name.
   */
  private String                   serviceName  = null;
  private String                    errorMessage;

  private static final Log     LOG          = LogFactory.getLog(SwitchToPrimaryCommand.class);

  public SwitchToPrimaryCommand(String serviceName_) {
  	this.serviceName = serviceName_;
  }
  /**
   * @return true if switch to primary successful on that particular service,
   *         false otherwise.
   */
  public boolean process() throws RecoverableException {
  	boolean ok = false;
  	ServiceKey key = ServiceKey.getRef(strings[2]);
  	// Overwrites serviceName, so a second call to process starts from an already resolved id.
  	serviceName = key.getId(key.getKey(serviceName));
  	CommMessage outgoingMsg = CommManager.createMessage(getPOSId(), serviceName, 15004, new String[] { serviceName });
  	
  	try {
  		CommMessage incomingMsg = CommManager.send(outgoingMsg);
        ok = parseResponse(incomingMsg);
    } catch (Exception msge) {
    	// retry with the service id resolved from the alternative key
    	ServiceKey fallbackKey = ServiceKey.getRef(strings[3]);
    	serviceName = fallbackKey.getId(fallbackKey.getKey(serviceName));
    	// Only the destination is changed, so the message parameter still carries the id from the
    	// first resolution.
    	outgoingMsg = outgoingMsg.changeDestinationId(serviceName);
        CommMessage incomingMsg = CommManager.send(outgoingMsg);
        ok = parseResponse(incomingMsg);
    }
    return ok;
  }
  protected boolean parseResponse(CommMessage incomingMsg) {
  	boolean ok = false;
	// A default text is set before the reply is inspected, so a failed reply without a payload
	// still leaves a message for getErrorMessage.
	errorMessage = I18nMessage.getInstance().getTextMessage(strings[0]);
	if (incomingMsg.hasSucceeded()) {
		ok = incomingMsg.getParameterAsBoolean(0);
	}
	if (!ok) {
		if (incomingMsg.getPayload() != null) {
			int length = incomingMsg.getParameters().length;
			// Parameter 0 holds the boolean result and the rest become arguments for the error
			// text; for example, four parameters give a three-element array.
			String messages[] = new String[length - 1];
			System.arraycopy(incomingMsg.getParameters(), 1, messages, 0, length - 1);
			LOG.debug(strings[1] + messages.length);
			// The payload is read as UTF-8 and used as the key for the error text.
			errorMessage = I18nMessage.getInstance().getErrorMessage(UTF8Converter.utf8ToString(incomingMsg.getPayload()),
					messages);
		}
	}
  	return ok;
  }
  public String getErrorMessage() {
	return errorMessage;
  }
  
  private static String[] strings = { 
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars(""))}; //$NON-NLS-1$

  // first step of decoding the obfuscated string table
  private static char[] toKeyedChars(String str) 
  	{
    char[] encryptedChars = str.toCharArray();
    
    
    if (encryptedChars.length == 1)
    {
      encryptedChars[0] = (char) (encryptedChars[0] ^ 0x5F);
    }
    
    
    return (encryptedChars);
  }
  
  // XORs each char with a five-entry repeating key
  private static String decode(char[] argc) 
  	{
    for (int i = 0, max = argc.length; i < max; i++)
    {
      
      argc[i] = (char)(argc[i] ^ (char)((i % 5) == 0 ? 0x7F : (i % 5) == 1 ? 0x32 :
         (i % 5) == 2 ? 0x1A : (i % 5) == 3 ? 0x33 : 0x5F));
    }
    
    // Interning makes equal decoded entries share one String instance.
    return new String(argc).intern();
   
  }
  
}
