/*
 * Registers itself with CommManager for the print, beep and job-status commands of one service id,
 * and answers each CommMessage with a success or failure reply. Print and beep share one handler
 * name from localStrings, and job status uses a different one. Both handlers find the printer by
 * the message's destination id through PrinterController. release removes the handlers registered
 * under the service id.
 */
package com.selsavia.arch.services.printer.action;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.services.printer.core.IPrinterInterface;
import com.selsavia.arch.services.printer.core.PrinterController;
import com.selsavia.arch.util.utf.UTF8Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrinterAction{
	private static final Log LOG = LogFactory.getLog(getClassReference(decode(toChars(""))));

	private final String	 serviceId;

	private static final int		PARAM_SYNC_ASYNC = 0;

	public static boolean _0_2;

	private static String[] localStrings = new String[] {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")) };

	/**
	 * A registration failure is logged as fatal and not thrown, so the object is still built even
	 * if some handlers were never added.
	 */
	public PrinterAction( final String serviceId ) {
		this.serviceId = serviceId;
		try {
			CommManager.addMessageHandler(serviceId,	CommMessage.CMD_PRINTER_PRINT,							this,					localStrings[1]  );
			CommManager.addMessageHandler(serviceId,	CommMessage.CMD_BEEP,										this,					localStrings[1]  );
			CommManager.addMessageHandler(serviceId,	CommMessage.CMD_PRINTER_GET_JOB_STATUS,			this,					localStrings[0]  );
		} catch (Throwable ex) {
			LOG.fatal(localStrings[2], ex);
		}
	}
	public void release(){
		CommManager.removeMessageHandler(this. serviceId );
	}

	/**
	 * Decodes the payload as UTF-8 and either beeps or prints it, passing parameter 0 as the
	 * second print argument. A print result of -1 means failure, and any other result is returned
	 * as the second reply field; a result of 3, for example, gives {"", "3"}. Exceptions raised
	 * inside the try become an unsuccessful reply.
	 */
	public CommMessage processPrint(final CommMessage message){
		CommMessage commMessage = null;
		boolean successful;
		int result = -1;
		final IPrinterInterface printer = PrinterController.getInstance(message.getDestinationId());
		try{
			final StringBuffer printBuffer = new StringBuffer(UTF8Converter.utf8ToString(message.getPayload()));

			// A beep counts as successful without a result code, so the reply carries -1 unless
			// _0_2 is set and a print follows.
			if ( message.getCommandId() ==	CommMessage.CMD_BEEP ){
				printer.beep( printBuffer );
				successful = true;
				if (  _0_2 ){
					result = printer.print(printBuffer, message.getParameterAsString(0) );
					successful = ( -1   !=  result );
			}
			}else{
					result = printer.print(printBuffer, message.getParameterAsString(0) );
					successful = ( -1   !=  result );
			}

			if ( successful){
				commMessage = message.replySuccessfully(new String[]{"", Integer.toString(result)});
			}else{
				commMessage = message.replyUnsuccessfully(new String[]{""}, "".getBytes());
			}
		}catch(Exception e){
			commMessage = message.replyUnsuccessfully(e);
		}
		return commMessage;
}

		/**
		 * Reads the job number from parameter 0 and replies with the printer's status for that job
		 * as the only field. Unlike processPrint, it lets failures propagate to the caller.
		 */
		public CommMessage processGetJobStatus( final CommMessage message) throws MessagingException{
		boolean enabled = PrinterAction._0_2;
		final CommMessage commMessage;
		final int cellNumber = message.getParameterAsInt(PARAM_SYNC_ASYNC);
		final int jobStatus = PrinterController.getInstance(message.getDestinationId()).getJobStatus( cellNumber );
		commMessage = message.replySuccessfully(new String[]{Integer.toString(jobStatus)});
			if ( enabled  ){
				RecoverableException.counter +=1;
			}
		return commMessage;
	}

	static Class getClassReference(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4b;
		}
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 55;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 23;
					break;
				case 3:
					key = 73;
					break;
				default:
					key = 75;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
