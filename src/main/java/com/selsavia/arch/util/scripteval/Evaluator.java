/*
 * Holds one Evaluator that owns a frame and runs JavaScript text through Rhino, returning whatever
 * the script printed followed by its result or, on failure, a message built around a stack trace.
 * showEvaluator sizes and shows the frame, and evaluateScript is synchronized and raises the
 * evaluating flag only while a script runs. destroySingleton swaps in a fresh instance, so each
 * instance has its own frame. Message strings come from a table built at class load by XOR-ing
 * characters with a five-value repeating key.
 */
package com.selsavia.arch.util.scripteval;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Evaluator
 */
public class Evaluator extends AbstractDestroyableSingleton {
	/** Single instance */
	private static Evaluator instance = new Evaluator();

	private EvaluatorFrame frame = new EvaluatorFrame(this);

	private boolean evaluating;

	/**
	 * Incremented by showEvaluator only while RecoverableException.counter is nonzero, and read by
	 * evaluateScript.
	 */
	public static int openCount = 0;

	private Evaluator() {
	}

	public void showEvaluator() {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers a 640x480 window; on a 1920x1080 screen the origin is (640, 300).
		Rectangle bounds = new Rectangle((d.width / 2) - 320,
				(d.height / 2) - 240, 640, 480);

		frame.setBounds(bounds);

		frame.show();
		if (RecoverableException.counter != 0) {
			openCount++;
		}
	}

	public void disposeEvaluator() {
		frame.dispose();
	}

	/**
	 * @return boolean
	 */
	public boolean isActive() {
		return frame.isShowing();
	}

	/**
	 * @return boolean
	 */
	boolean isEvaluating() {
		return evaluating;
	}

	/**
	 * @param scriptText
	 * @return String
	 */
	synchronized String evaluateScript(String scriptText) {
		// Taken at entry, so a showEvaluator call during evaluation does not change the check at
		// the end.
		int count = openCount;
		String msg;

		evaluating = true;
		// Binds a Rhino context to this thread; the finally block must call Context.exit even when
		// the script throws.
		Context ctx = Context.enter();
		ctx.setApplicationClassLoader(NPSProcessor.DEFAULT_NPS_CLASSLOADER);
		// A new top-level scope on each call, so nothing defined by one script survives into the
		// next.
		Scriptable scriptScope = new ImporterTopLevel(ctx);

		// Script console output is captured into this buffer
		ByteArrayOutputStream sw = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(sw);
		// Exposes the capture stream to the script under the name held in texts[4].
		scriptScope.put(texts[4], scriptScope, ps);
		try {
			Object result = ctx
					.evaluateString(scriptScope, scriptText, texts[5], 1, null);

			String s = result instanceof Undefined ? texts[2]
					: Context.toString(result);
			// Returning here skips the counter check below, so that check runs only after a
			// failure.
			return new String(sw.toByteArray()) + s;

		} catch (Throwable e) {
			// Saves the printed output before reset, so the stack trace written to the same buffer
			// can be kept separate.
			String output = new String(sw.toByteArray());
			sw.reset();
			StringBuffer sb = new StringBuffer(100);
			sb.append(texts[3]);
			e.printStackTrace(ps);
			sb.append(new String(sw.toByteArray()));
			sb.append(texts[6]);
			sb.append(texts[0]);
			sb.append(output);
			sb.append(texts[1]);
			msg = sb.toString();
		} finally {
			Context.exit();
			evaluating = false;
		}
		if (count != 0) {
			RecoverableException.counter++;
		}
		return msg;
	}

	/**
	 * Returns the single instance
	 * @return Evaluator
	 */
	public final static Evaluator getInstance() {
		return instance;
	}

	/**
	 * Replaces the single instance with a new one and disposes the old one's frame.
	 */
	public void destroySingleton() {
		final Evaluator old = instance;
		// The new instance is in place before the old frame is disposed, so later getInstance
		// calls never return the disposed one.
		instance = new Evaluator();
		if (old != null) {
			old.disposeEvaluator();
		}
	}

	/**
	 * Declared after instance, so it is filled only after that instance is built; the constructor
	 * must not read it.
	 */
	private static String[] texts = { decode(toChars("")), // 0
			decode(toChars("")), // 1
			decode(toChars("")), // 2
			decode(toChars("")), // 3
			decode(toChars("")), // 4
			decode(toChars("")), // 5
			decode(toChars("")) // 6
	};

	/**
	 * @param s
	 * @return char[]
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Only single-character strings get this extra XOR with a space before decode.
		if (chars.length == 1) {
			chars[0] ^= ' ';
		}
		return chars;
	}

	/**
	 * @param chars
	 * @return String
	 */
	private static String decode(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			// Key position is i % 5, so index 7 uses the key for 2, which is 59.
			chars[i] ^= switch (i % 5) {
			case 0 -> 39;
			case 1 -> 51;
			case 2 -> 59;
			case 3 -> 21;
			default -> 32;
			};
		}
		return new String(chars).intern();
	}
}
