package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;

public class TlogBinary extends Tlog {

	/**
	 * The records number field position.
	 */
	private static final int RECORDS_NUMBER_POSITION = 132;

	/**
	 * The records number field size.
	 */
	private static final int RECORDS_NUMBER_SIZE = 4;

	/**
	 * The sequence number field position.
	 */
	private static final int SEQUENCE_NUMBER_POSITION = 136;

	/**
	 * The sequence number field size.
	 */
	private static final int SEQUENCE_NUMBER_SIZE = 4;

	/**
	 * The binary size field position.
	 */
	private static final int BINARY_SIZE_POSITION = 140;

	/**
	 * The binary size field size.
	 */
	private static final int BINARY_SIZE_SIZE = 8;

	/**
	 * The binary data field position.
	 */
	private static final int BINARY_DATA_POSITION = 148;

	/**
	 * The binary data field size.
	 */
	private static final int BINARY_DATA_SIZE = 353;

	/**
	 * @param type
	 */
	public TlogBinary(int type) {
		super(type);
	}

	public void afterParsing() {
	}

	public Object fill(IRegister pos) {
		// do nothing
		return null;
	}

	/**
	 * 
	 * @return b64_data
	 */
	public String getTlogB64Data() {
		return getStringLogEntry(BINARY_DATA_POSITION, BINARY_DATA_SIZE);
	}

	/**
	 * 
	 * @return b64_nrecs
	 */
	public int getTlogB64Nrecs() {
		return getIntLogEntry(RECORDS_NUMBER_POSITION, RECORDS_NUMBER_SIZE);
	}

	/**
	 * 
	 * @return b64_seq
	 */
	public int getTlogB64Seq() {
		return getIntLogEntry(SEQUENCE_NUMBER_POSITION, SEQUENCE_NUMBER_SIZE);
	}

	/**
	 * 
	 * @return b64_size
	 */
	public int getTlogB64Size() {
		return getIntLogEntry(BINARY_SIZE_POSITION, BINARY_SIZE_SIZE);
	}

	/**
	 * 
	 * @param binaryData
	 */
	public void setTlogB64Data(String binaryData) {
		addLogEntry(BINARY_DATA_POSITION, BINARY_DATA_SIZE, binaryData);
		this.b64Data = binaryData;
	}

	/**
	 * 
	 * @param recordsNumber
	 */
	public void setTlogB64Nrecs(int recordsNumber) {
		addLogEntry(RECORDS_NUMBER_POSITION, RECORDS_NUMBER_SIZE, recordsNumber);
		this.recordsNumber = recordsNumber;
	}

	/**
	 * 
	 * @param sequenceNumber
	 */
	public void setTlogB64Seq(int sequenceNumber) {
		addLogEntry(SEQUENCE_NUMBER_POSITION,
				SEQUENCE_NUMBER_SIZE,
				sequenceNumber);
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * 
	 * @param binarySize
	 */
	public void setTlogB64Size(int binarySize) {
		addLogEntry(BINARY_SIZE_POSITION, BINARY_SIZE_SIZE, binarySize);
		this.binarySize = binarySize;
	}

	public StringBuffer getTlogValidateExpression() {
		StringBuffer buffer = new StringBuffer("");
		buffer.append(recordsNumber);
		buffer.append(";");
		buffer.append(sequenceNumber);
		buffer.append(";");
		buffer.append(binarySize);
		buffer.append(";");
		buffer.append(b64Data);
		buffer.append(";");
		return buffer;
	}

	private int recordsNumber;
	private int sequenceNumber;
	private int binarySize;
	private String b64Data;
}
