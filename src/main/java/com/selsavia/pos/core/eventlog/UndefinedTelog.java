package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.InternationalizedExceptionEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Registra um evento nao identificado no lancamento da compra.
 * Esse evento nao devem gerar informacoes contabeis atraves
 * de interacao com o usuario.
 * <p>
 * @category eventlog
 */
public class UndefinedTelog extends Tlog {

	/*
	 * attributes
	 */
	private static final Log LOG = LogFactory.getLog(UndefinedTelog.class);

	/**
	 * Creates a new UndefinedTelog instance.
	 * <p>
	 * 
	 * @param line Line.
	 */
	protected UndefinedTelog(int line) {
		super(line);
	}

	/**
	 * Processes the log entry and changes the status of the register.
	 * 
	 * @param register Register.
	 */
	public Object fill(IRegister register) {
		LOG.warn(
			new StringBuffer()
				.append(
					InternationalizedExceptionEvent
						.create(strings[0])
						.getMessage(
							new String[] {
								UndefinedTelog.class.getName(),
								String.valueOf(getType())})).append(strings[1])
				.append(getSequenceLine())
				.toString());
		return null;
	}

	/**
	 * Obtains a string with all the values of the attributes 
	 * involved in the validation check.
	 * 
	 * @return String with the attribute values. 
	 */
	public StringBuffer getTlogValidateExpression() {
		return null;
	}

	public void afterParsing() {
		return;
	}

	private static String[] strings = {
		decode(unmask("")),
		decode(unmask("")),
		decode(unmask(""))
	};

	/**
	 * Converts the text to characters, masking a single-character text.
	 */
	private static char[] unmask(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 1;
		}
		return chars;
	}

	/**
	 * Decodes the characters with a rotating five-value XOR key.
	 */
	private static String decode(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 81;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
	
}
