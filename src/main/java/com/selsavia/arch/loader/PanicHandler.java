package com.selsavia.arch.loader;

import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.messaging.MultiCastMessage;
import com.selsavia.arch.util.ConstantTranslator;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.xml.XMLElement;
import com.selsavia.arch.util.xml.XMLEnhanced;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles an unrecoverable failure. Depending on the panic mode, displays an
 * error dialog to the user and exits the VM with an exit code, or throws an
 * error instead.
 * 
 */
public class PanicHandler {
	
	/** Please use this singleton to log all events. */
	private static final Log LOG;
	
	// ---System exception codes
	private static final int ERROR_COMMAND = -1;
	
	private static boolean hasAlreadyBeenNotified = false;
	// ---Panic title
	private static String title = decode(decode(""));
	
	/** Panic mode constant. */
	public static final int MODE_DEFAULT = 0;
	
	/** Panic mode constant. */
	public static final int MODE_EXCEPTION_DONT_STOP = 1;
	
	/** Panic mode constant. */
	public static final int MODE_KILL_NOW = 2;
	
	private static int mode = MODE_DEFAULT;
	
	private static String[] strings =  new String[] { decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))};
	
	// ---Exception methods
	
	public static void setPanicMode(int mode) {
		PanicHandler.mode = mode;
	}
	
	/**
	 * Displays a panic message to the user.
	 * 
	 * @param message
	 *            the panic message to be displayed
	 */
	public static synchronized void displayPanicMessage(String message) {
		displayPanicMessage(message, ERROR_COMMAND);
	}
	
	/**
	 * Extracts the conflicting service information from the message.
	 * 
	 * @param msg
	 *            Conflict error message.
	 * @return the three attribute values of the first matching element, or nulls
	 * @throws XMLException
	 *             Parsing issue with the actual message.
	 */
	public static String[] handleConflictingServiceNames(final MultiCastMessage msg) throws XMLException {
		final XMLEnhanced xmlHelper = new XMLEnhanced(new StringBuffer(msg.getStringMessageBody()));
		Iterator it = xmlHelper.find(strings[3]).iterator();
		String command = null, sent = null, received = null;
		if(it.hasNext()) {
			XMLElement e = (XMLElement) it.next();
			command = e.getAttribute(strings[2]);
			sent = e.getAttribute(strings[4]);
			received = e.getAttribute(strings[1]);
		}
		return new String[] {command, sent, received};
	}
	
	/**
	 * Displays a panic message to the user and exits.
	 * 
	 * @param message
	 *            the panic message to be displayed
	 * @param exitCode
	 *            the exit code that will be returned by the VM
	 */
	public static synchronized void displayPanicMessage(final String message, final int exitCode) {
		displayPanicMessage(message, exitCode, mode);
	}
	
	/**
	 * Displays a panic message to the user with the given panic mode.
	 * 
	 * @param message
	 *            the panic message to be displayed
	 * @param exitCode
	 *            the exit code that will be returned by the VM
	 * @param panicMode
	 *            panic mode to be used by the stopper thread.
	 * @see #MODE_KILL_NOW
	 * @see #MODE_EXCEPTION_DONT_STOP
	 * @see #MODE_DEFAULT
	 */
	public static synchronized void displayPanicMessage(final String message, final int exitCode, final int panicMode) {
		// ---Ignore a second call within a VM
		if(!hasAlreadyBeenNotified) {
			hasAlreadyBeenNotified = true;
			LOG.info(strings[0] + message);
			if(mode == MODE_EXCEPTION_DONT_STOP || panicMode == MODE_EXCEPTION_DONT_STOP) {
				hasAlreadyBeenNotified = false;
				throw new Error(message);
			}
			new AsidePanicStopper(message, exitCode, panicMode).start();
		}
	}
	
	private static char[] decode(final java.lang.String encoded) {
		final char[] chars = encoded.toCharArray();
		if(chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 112);
		}
		return chars;
	}
	
	private static String decode(final char[] chars) {
		final int bk = 5;
		int rk = chars.length;
		for(int c = 0; c < rk; c++) {
			char k = 0;
			switch(c % bk) {
				case 0:
					k = 68;
					break;
				case 1:
					k = 93;
					break;
				case 2:
					k = 8;
					break;
				case 3:
					k = 47;
					break;
				default:
					k = 112;
					break;
			}
			chars[c] = (char) (chars[c] ^ k);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Aside thread that stops the loader, shows a dialog box and then exits the
	 * VM, depending on the panic mode.
	 */
	private static class AsidePanicStopper extends AbstractPosThread {
		
		private String message;
		private int exitCode;
		private int panicMode;
		
		private static String[] strings =  new String[] { decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))};

private static final char[] decode(final java.lang.String encoded) {
	final char[] chars = encoded.toCharArray();
	if(chars.length == 1) {
		chars[0] = (char) (chars[0] ^ 116);
	}
	return chars;
}

private static final java.lang.String decode(final char[] chars) {
	final int bk = 5;
	int rk = chars.length;
	for(int c = 0; c < rk; c++) {
		char k = 0;
		switch(c % bk) {
			case 0:
				k = 71;
				break;
			case 1:
				k = 92;
				break;
			case 2:
				k = 111;
				break;
			case 3:
				k = 66;
				break;
			default:
				k = 116;
				break;
		}
		chars[c] = (char) (chars[c] ^ k);
	}
	return new String(chars).intern();
}
		
		/**
		 * Constructor.
		 * 
		 * @param message
		 *            the panic message to be displayed
		 * @param exitCode
		 *            the exit code that will be returned by the VM
		 * @param panicMode
		 *            Panic mode to be used.
		 */
		private AsidePanicStopper(final String message, final int exitCode, final int panicMode) {
			super(strings[0], false);
			this.message = message;
			this.exitCode = exitCode;
			this.panicMode = panicMode;
		}
		
		/**
		 * run.
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
				// ---Kill the app (panicMode = default)
				if(panicMode == MODE_DEFAULT) {
					// ---Yield to other threads
					Thread.yield();
					// ---Tell Loader to stop
					try {
						Loader.getInstance().stop();
					} catch(Throwable t) {
						LOG.fatal(strings[1], t);
					}
					// ---Display the panic dialog box
					showPanicDialog(message);
				}
				// --- Thread is exiting (panicMode = killnow)
				if(panicMode == MODE_KILL_NOW) {
					showPanicDialog(message);
					System.exit(exitCode);
				}
			} catch(final Throwable t) {
				LOG.fatal(strings[4], t);
			} finally {
				// ---Exit the VM
				String exitText = ConstantTranslator.getTranslation(8, exitCode);
				LOG.info(strings[3] + exitCode + strings[2] + exitText);
				if(mode == MODE_DEFAULT) {
					// ---Finally exit the VM
					System.exit(exitCode);
				}
			}
		}
		
		/**
		 * Displays a dialog box to the user.
		 * 
		 * @param message
		 *            The message to display within the dialog box
		 */
		private void showPanicDialog(String message) {
			// ---Beep sound
			Toolkit.getDefaultToolkit().beep();
			// ---Create a dialog and show it
			JFrame frame = new JFrame(title);
			Dimension d = null;
			try {
				d = Toolkit.getDefaultToolkit().getScreenSize();
			} catch(final Throwable e) {
				// ---Use a dummy dim if the screen size is unavailable
				d = new Dimension(640, 480);
			}
			// ---Failures while adjusting the frame are ignored
			try {
				frame.setUndecorated(true);
			} catch(final Throwable ice) {
			}
			try {
				frame.setState(Frame.ICONIFIED);
			} catch(final Throwable ice) {
			}
			frame.setBounds(d.width / 2, d.height / 2, 0, 0);
			frame.show();
			JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
		}
		
		/**
		 * stopThread.
		 */
		public void stopThread() {
			// ---Empty
		}
	}
	
	static Class panicHandlerClass;

	static {
		LOG = LogFactory.getLog(panicHandlerClass == null ? (panicHandlerClass = classForName(decode(decode("")))) : panicHandlerClass);
	}
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
