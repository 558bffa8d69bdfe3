/*
 * Read-only IEventRecorder over one tlog file. The constructor opens a RawEventReader on the given
 * path, and every read, count and sequence query delegates to it. Every write and transaction
 * method throws UnsupportedOperationException, and the lifecycle hooks do nothing, so the object
 * is ready as soon as it is constructed. Opening or reading failures are rethrown as
 * EventRecordException, with a separate message when the file is missing.
 */
package com.selsavia.arch.util.eventrecorder;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * 
 * Organiza o Tlog de leitura de eventos.
 * 
 */
public class TransactionEventReader implements IEventRecorder {

	private RawEventReader reader;
	private String path;

	/**
	 * Message table built once at class load by passing each literal through toChars and then
	 * decode.
	 */
	private static String[] STRINGS = { decode(toChars("")), decode(toChars("")) };

	public TransactionEventReader(String fullPathName) throws EventRecordException {
	
		try {
			this.path=fullPathName;
			reader =  new RawEventReader(new File(fullPathName));
		}
		catch(FileNotFoundException fe){
			throw new EventRecordException(STRINGS[1], fe);
		}catch (Exception e) {
			throw new EventRecordException(STRINGS[0], e);
		}

	}
	public byte[] read(long sequencia) throws EventRecordException {
		// Sized for one record, matching the quantity of 1 passed below; null is returned when the
		// reader reports false.
		byte[] event = new byte[512];
		if (read(sequencia, event, 1)) {
			return event;
		} else {
			return null;
		}
	}

	public boolean read(long sequencia, byte[] buffer, int quantidade) throws EventRecordException {
		return read(sequencia, buffer, 0, quantidade);
	}

	public boolean read(long sequencia, byte[] buffer, int offset, int quantidade) throws EventRecordException {
		try {
			// RawEventReader takes the quantity before the buffer and offset, unlike this
			// interface's order.
			return reader.read(sequencia, quantidade, buffer, offset);
		} catch (Exception e) {
			throw new EventRecordException(STRINGS[0], e);
		}
	}

	public long getNextSequence() {
		return reader.getNextSequence();
	}

	public void write(IWritableLog evento) {
		throw new UnsupportedOperationException();
	}

	public void write(byte[] linha) {
		throw new UnsupportedOperationException();
	}

	public void beginTransaction() {
		throw new UnsupportedOperationException();
	}

	public void endTransaction() {
		throw new UnsupportedOperationException();

	}

	public void rollBackTransaction() {
		throw new UnsupportedOperationException();

	}

	/**
	 * Nothing to configure here: the file is already open from the constructor.
	 */
	public void onInitialize(Map configuration) throws RecoverableException {
		
		
	}

	public void onFinalize() throws RecoverableException {
	
	}

	public TElogIterator telogIterator() {
		return new TElogIterator(this,false);
	}
	
	public TElogIterator rebuilderIterator() {
		return new TElogIterator(this,true);
	}
	public boolean isEmergencyMode() {
		// por definição o modo emergência retorna false neste caso, pois o modo emergência se refere ao tlog de eventos
		return false;
	}
	public boolean discartCorruptedLines(long linhasInvalidas) {
		throw new UnsupportedOperationException();
	}
	public String getPath() {
		return path;
	}
	
	public long getRowCount() {
		return reader.getRowCount();
	}
	public void releaseTelog() throws IOException {
		reader.close();
		
	}

	// Decodifica as mensagens da classe.
	private static char[] toChars(String texto) {
		char[] caracteres = texto.toCharArray();
		if (caracteres.length == 1) {
			// Only a one-character input gets this extra XOR with 0x13 before decode runs.
			caracteres[0] ^= 0x13;
		}
		return caracteres;
	}

	private static String decode(char[] caracteres) {
		for (int i = 0; i < caracteres.length; i++) {
			int chave;
			// The key repeats every five positions; for example, index 7 gives 7 % 5 = 2, so key
			// 18.
			switch (i % 5) {
			case 0:
				chave = 56;
				break;
			case 1:
				chave = 51;
				break;
			case 2:
				chave = 18;
				break;
			case 3:
				chave = 71;
				break;
			default:
				chave = 19;
				break;
			}
			caracteres[i] = (char) (caracteres[i] ^ chave);
		}
		return new String(caracteres).intern();
	}


}
