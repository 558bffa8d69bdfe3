/*
 * Holds a consolidated sale record: an event-log pointer stored as a long at offsets 132 to 139
 * and a sale view text at offsets 140 to 500. On replay, fill dispatches on the record type. Types
 * 224 and 234 hand the record to the register as a consolidated sale. Type 232 parses the sale
 * view as XML into a Transaction, begins it on the register and sets two session entries. Any
 * other type raises EventRecordException.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.ISessionContext;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.eventrecorder.AbstractTELOGEntry;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionOrderXmlHandler;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * TLog for consolidated sales.
 */
public class TlogConsolidatedSale extends Tlog {

	/**
	 * Begin event log pointer constants.
	 */
	private static final int POINTER = 132;
	private static final int POINTER_SIZE = 8;

	/**
	 * Begin sale view constants.
	 */

	private static final int VIEW = POINTER + POINTER_SIZE;
	private static final int VIEW_SIZE = 361;

	
	/**
	 * Texts for the messages, charset name and session keys used below. Each is built once at
	 * class load through toChars and decode.
	 */
	private static String[] strings = new String[]{
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))};
	
	/**
	 * Construct a consolidated sale TLOG instance.
	 * 
	 * @param type
	 */
	public TlogConsolidatedSale(int type) {
		super(type);
	}

	/**
	 * Set the event log pointer.
	 */
	public void setEventLogPointer(long value) {
		addLogEntry(POINTER, POINTER_SIZE, value);
	}

	/**
	 * Get the event log pointer.
	 */
	public long getEventLogPointer() {
		return getLongLogEntry(POINTER, POINTER_SIZE);
	}

	/**
	 * Set the sale view.
	 */
	public void setSaleView(String value) {
		addLogEntry(VIEW, VIEW_SIZE , value);

	}

	/**
	 * Get a reader over the sale view.
	 */
	public Reader getSaleView() {
		try {
			// Wraps the field stream in a reader that uses the charset named at index 1. Any
			// failure, including an unknown charset, is rethrown as a RuntimeException and the
			// original cause is not attached.
			return new InputStreamReader(getFieldInputStream(VIEW, VIEW_SIZE),
					strings[1]);
		} catch (Exception e) {
			throw new RuntimeException(strings[0]);
		}
	}

       /**
        * Copy date time.
        */
       public void copyDateTime(AbstractTELOGEntry originalTlog){
               this.updateDateTime(
                               originalTlog.getDate(),
                               originalTlog.getTime());
       }

	/*
	 * @see Tlog#fill(IRegister)
	 */
	public Object fill(IRegister object) {
		// Every path either returns null or throws EventRecordException; where there is an
		// underlying cause, it is wrapped.
		switch (getType()) {
		case 224:
		case 234:
			try {
				object.addConsolidatedSale(this);
			} catch (RecoverableException e) {
				throw new EventRecordException(strings[2], e);
			}
			break;
		case 232:
			try {
				LightXmlHandler handler = TransactionOrderXmlHandler
						.newRootHandler(object, this.getDateTimeParsed());
				// The steps must run in this order. The handler is rooted in the register and this
				// record's parsed date and time, then the view is parsed, then the transaction is
				// begun, and only then are the session entries set.
				Transaction trans = (Transaction) LightXmlParser.parse(
						this.getSaleView(), handler);
				object.beginTransaction(trans);
                                SessionContext.getInstance().set(strings[3], strings[7]);
                                SessionContext.getInstance().set(strings[6], ISessionContext.SALE_START_TYPE_NORMAL);
                        } catch (Exception e) {
				throw new EventRecordException(strings[2], e);
			}
			break;
		default:
			// For an unknown type, the type number is passed as a message argument.
			throw new EventRecordException(strings[5], new String[] { strings[4],
					String.valueOf(getType()),
					 });

		}
		return null;
	}

	/*
	 * @see Tlog#getTlogValidateExpression()
	 */
	public StringBuffer getTlogValidateExpression() {
		return null;
	}

	/*
	 * @see Tlog#afterParsing()
	 */
	public void afterParsing() {
	}
	
	private static char[] toChars(String s){
		char[] c = s.toCharArray();
		// A one-character literal is XOR-ed here once before decode applies its own pass.
		if(c.length == 1)
			c[0]^=(char)0x36;
		return c;
	}

	private static String decode(char[] decrypted) {
		// Each char is XOR-ed in place with a value chosen by its index modulo 5, so positions 0,
		// 5 and 10 share a value. The result is interned so that equal texts share one instance.
		for(int i=0, _len = decrypted.length;i<_len;i++) 
			decrypted[i]^=(char)(i%5==0?0x36:i%5==1?0x3e:i%5==2?0x69:i%5==3?0x3e:0x36);
		return (new String(decrypted)).intern();
	}

}
