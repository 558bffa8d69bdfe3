/*
 * Variant of PosDoTender whose external authorization for category-4 tenders runs a named script
 * function. execute stores argument 3 in functionName and passes the first three arguments to the
 * base command. The base command then calls the performExternalAuth override, which runs the
 * script and clears the field. Because the name is kept in an instance field between execute and
 * the hook, an instance holds state for each call.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.util.script.NPSProcessor;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoTenderCashless extends PosDoTender {

	private static final Log LOG = LogFactory
			.getLog(PosDoTenderCashless.class);
	
	private String functionName = null;

	/**
	 * Decoded log texts.
	 */
	private static String[] strings = {unmask(unmaskChars("")),
			unmask(unmaskChars("")),
			unmask(unmaskChars(""))};

	public boolean execute(String[] arguments) throws RecoverableException {
		
		this.functionName = arguments[3];
		
		if (this.functionName == null) {
			LOG.warn(strings[2]);
		}
		
		// The array needs at least four entries; only the first three reach the base command.
		return super.execute(new String[]{arguments[0], arguments[1], arguments[2]});
	}
	
	protected boolean performExternalAuth(String[] arguments, TenderType tenderType, BigDecimal tenderAmount, String extAuthParam) {
		if (tenderType.getTenderCategory() != 4) {
			//Only tender category 4 runs the script function
			return super.performExternalAuth(arguments, tenderType, tenderAmount, extAuthParam);
		}
		try {
			try {
				
				Object[] functionArgs = {tenderType, tenderAmount, extAuthParam};
	
				Boolean executionResult;
				// The script's Boolean result decides whether the tender goes ahead; a
				// ScriptException is logged and counts as a refusal.
				executionResult = (Boolean)NPSProcessor.executeFunction(this.functionName, functionArgs, Boolean.class, true);
				return executionResult.booleanValue();
	
			} catch (ScriptException e) {
				LOG.error(strings[0] + this.functionName, e);
				return false;
			}
		} finally {
			// Cleared on every path, so a later call that skips execute does not reuse an old
			// function name.
			this.functionName = null;
		}
	}

	public void close() {
	}

	public String getAuthorization(String authId) {
		return BusinessObjectHelper.getAuthorization(this, authId);
	}

	public int getProperties() {
		return 1;
	}

	public boolean open() {
		return true;
	}

	// Prepares a masked string for decoding
	private static char[] unmaskChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 8;
		}
		return chars;
	}

	// Decodes a masked string with a rotating XOR key
	private static String unmask(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 52;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 92;
					break;
				default:
					key = 8;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
}
