/*
 * Asks another station for a stored order and, on success, turns the XML reply into a view that
 * becomes the current sale in the session. The constructor builds the request once and picks its
 * destination and message type. process sends it either to the first available member of an alias
 * or straight to the queue, then parses the reply with the nested handler. On any failure process
 * returns false and leaves a readable text for getErrorMessageText.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.datatypes.ISessionContext;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewXmlHandler;

import java.util.ArrayList;

public class RecallOrderCommand extends BaseCommand {
	private final CommMessage outgoingMessage;
	/**
	 * Null until a failed process call sets it; a caught exception with no message leaves it
	 * unchanged.
	 */
	private String errorMessage = null;

	private final String aliasName;
	private final String queueName;
	
	public RecallOrderCommand() throws MessagingException {
		this(null,null, null, false);
	}

	public RecallOrderCommand(String aliasName) throws MessagingException {
		this(aliasName, null, null, false);
	}

	/**
	 * Only one of alias and queue may be given. When queueName is null the request goes to the
	 * default destination strings[6], and a prompt entry, when given, is sent as the only
	 * parameter.
	 */
	public RecallOrderCommand(String aliasName, String queueName, 
			String promptUserEntry, boolean isRecallAfterVoidedCommittedSale) 
			throws MessagingException {
		// we only support pinging alias or queues not both!
		if(aliasName != null && queueName != null) {
			// Thrown before any message is built, so a call that gives both alias and queue fails
			// at construction rather than in process.
			throw new RuntimeException(strings[5]);			
		}
		if(promptUserEntry == null){
			outgoingMessage =CommManager.createMessage(getPOSId(),
				  queueName == null ? strings[6] : queueName,
				  1016); 
		} else {
			// Type 1022 is used only when a prompt entry is given and the voided-committed-sale
			// flag is set. Without a prompt the flag is ignored and 1016 is sent.
			outgoingMessage =CommManager.createMessage(getPOSId(),
				  queueName == null ? strings[6] : queueName,
				  isRecallAfterVoidedCommittedSale ? 1022
						  						   : 1016,
				  new String[] {promptUserEntry} ); 
		}
		this.aliasName = aliasName;
		this.queueName = queueName;
	}

	public boolean process() throws RecoverableException {
		try {			
			CommMessage res = null;			
			if(queueName == null){
				// With no queue the message is routed by alias and the first available member
				// answers; with a queue it goes to the destination fixed in the constructor.
				res = CommManager.sendToFirstAvailableMember(outgoingMessage, aliasName);
			}else{
				res = CommManager.send(outgoingMessage);
			}
			if (res.hasSucceeded()) {
				// string transform
				String xml = UTF8Converter.utf8ToString(res.getPayload());
				// transform to a view obj
				LightXmlParser parser = new LightXmlParser(xml);
				// The nested handler adds handling for two element names on top of the shared view
				// parsing.
				IView view = (IView) parser.parse(new RecallViewXmlHandler(this).newRootHandler());
				// set the major minor
				view.setMajor(res.getParameterAsInt(0));
				// Reply parameters 0, 1 and 3 carry major, minor and sale status; parameter 2 is
				// not read here.
				view.setMinor(res.getParameterAsInt(1));
				view.setSaleStatus(res.getParameterAsInt(3));
				// Both session entries are written only after parsing and the three parameter
				// reads succeed, so an exception above leaves the session as it was.
				SessionContext.getInstance().set(strings[4], view);
				SessionContext.getInstance().set(strings[1], ISessionContext.SALE_START_TYPE_RECALLED);
				return true;
			}  
			// A failed reply with no parameters carries its error text as the payload, decoded
			// with the platform default charset rather than the UTF-8 used on success.
			if(res.getParameters().length == 0) {
				errorMessage = new String(res.getPayload());
				return false;
			} else {
			// Parameter 0 is an error code. Codes 10 and 11 format a localized text with parameter
			// 1 as its argument, 12 takes no argument, and any other code falls through to the raw
			// payload.
			switch(res.getParameterAsInt(0)) {
				case 10:
			        errorMessage = I18nMessage.getInstance().getTextMessage(strings[3], new String[] {res.getParameterAsString(1)}); 
					return false;
				case 11:
					errorMessage = I18nMessage.getInstance().getTextMessage(strings[2], new String[] {res.getParameterAsString(1)}); 
					return false;
				case 12:
					errorMessage = I18nMessage.getInstance().getTextMessage(strings[0]); 
					return false;
				default:
			}				
			errorMessage = new String(res.getPayload());
			}
		} catch (Throwable e) {
			// Errors from the send, the parse and the parameter reads all end here as a false
			// result.
			if (e.getMessage() != null) {
				errorMessage = e.getMessage();
			}
		}
		return false;
	}
	/**
	 * Its strings field is its own two-entry table and hides the outer class's seven-entry one.
	 */
	private static class RecallViewXmlHandler extends ViewXmlHandler {
		private final RecallOrderCommand owner;
		private static String strings[] = {
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars(""))
		};
		
		private RecallViewXmlHandler(RecallOrderCommand owner) {
			this.owner = owner;
		}

		public void value(String name, LightXmlParser.Attributes atts,
				char[] buff, int start, int length) {
			// The text of this element becomes the recall data on the view being built and is not
			// passed on to the base handler.
			if (strings[1].equals(name)) {
                ((View) super.getInProgressView()).setRecallData(valueOrNull(buff, start, length));
                return;
            }
			// This element resets the item tender view to a new empty list instead of handing its
			// content to the base handler.
			if ((strings[0]).equals(name)) {
                ((View) super.getInProgressView()).setItemTenderView(new ArrayList());
                return;
            }
			super.value(name, atts, buff, start, length);
			
		}

		// decodes the obfuscated string constants
		private static char[] toXorChars(String s) {
			// Only a one-character input is changed, by XOR with 0x15; any other length comes back
			// as its plain characters.
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x15;
			}
			return chars;
		}

		private static String fromXorChars(char[] chars) {
			// Each character is XORed with a key chosen by its position mod 5, so index 7 uses key
			// 63 (7 mod 5 = 2). The result is interned.
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0: key = 78; break;
					case 1: key = 36; break;
					case 2: key = 63; break;
					case 3: key = 47; break;
					default: key = 21; break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	public String getErrorMessageText() {
		return errorMessage;
	}
	
	/**
	 * Filled during class initialization, before any constructor runs, so the constructor and
	 * process can index it freely.
	 */
	private static String strings[] = {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};

	// decodes the obfuscated string constants
	private static char[] toXorChars(String s) {
		// Same scheme as the nested handler's helpers, but with 0x19 and the keys 59, 99, 11, 112,
		// 25.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x19;
		}
		return chars;
	}

	private static String fromXorChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 59; break;
				case 1: key = 99; break;
				case 2: key = 11; break;
				case 3: key = 112; break;
				default: key = 25; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
