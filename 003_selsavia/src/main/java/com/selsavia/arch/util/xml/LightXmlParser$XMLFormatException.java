package com.selsavia.arch.util.xml;

public final class LightXmlParser$XMLFormatException extends Exception {

	private final int line;
	private final int index;

	public LightXmlParser$XMLFormatException(String message, int line, int index) {
		super(message);
		this.line = line;
		this.index = index;
	}

	public LightXmlParser$XMLFormatException(String message, int line, int index, Throwable cause) {
		super(message, cause);
		this.line = line;
		this.index = index;
	}

	public int getLine() {
		return this.line;
	}

	public int getIndex() {
		return this.index;
	}
}
