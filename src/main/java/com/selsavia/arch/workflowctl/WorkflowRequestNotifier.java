/*
 * Reports the outcome of a workflow action to a fixed destination through CommManager. Each
 * callback builds an argument array that starts with the id. send then attaches the current XML
 * session bytes, resets the session and transmits, logging any messaging error instead of throwing
 * it.
 */
package com.selsavia.arch.workflowctl;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IWflObserver;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.workflowcmd.WorkflowRequestHelper;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowRequestNotifier implements IWflObserver {
	private static final Log LOG;

	private final String sender;
	private final String destination;
	private final Integer id;

	static Class notifierClass;
	/**
	 * Message and log texts are built once at class load by decode and are used by index in the
	 * callbacks and in send.
	 */
	private static String[] strings = { decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")) };

	static {
		// notifierClass is filled on first use, so the logger's class is looked up only once.
		LOG = LogFactory.getLog(notifierClass == null ? (notifierClass = classForName(decode(prepare(""))))
				: notifierClass);
	}

	public WorkflowRequestNotifier(String sender, String destination, Integer id) {
		this.sender = sender;
		this.destination = destination;
		this.id = id;
	}

	public void actionCompleted(IAction action) {
		send(new String[] { id.toString(), strings[5] });
	}

	public void actionFailed(IAction action, Throwable e) {
		String stackTrace = StringHelper.getStackTrace(e);
		// The failure notice carries a third argument holding the full stack trace of e.
		send(new String[] { id.toString(), strings[0], stackTrace });
	}

	private void send(String[] args) {
		CommMessage message = null;
		String xmlSession = WorkflowRequestHelper.getXMLSession();

		try {
			message = CommManager.createMessage(sender, destination, 23002, args, xmlSession.getBytes());
		} catch (MessagingException me) {
			LOG.warn(strings[2] + sender + strings[3] + destination + strings[4] + Arrays.toString(args), me);
			// Returning here is required because message is still null, and the send below would
			// fail.
			return;
		} finally {
			// Runs whether or not createMessage succeeds, so the session is reset even when no
			// message is built.
			WorkflowRequestHelper.resetSession();
		}

		try {
			CommManager.send(message);
		} catch (MessagingException me) {
			LOG.warn(strings[1] + message.getSenderId() + strings[3] + message.getDestinationId() + strings[4]
					+ message.getParameters(), me);
		}
	}

	static Class classForName(String x0) {
		try {
			return Class.forName(x0);
		} catch (ClassNotFoundException e) {
			// Turns the checked lookup failure into an Error, which a static initializer may
			// throw.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] prepare(String encoded) {
		char[] cs = encoded.toCharArray();
		if (cs.length == 1) {
			cs[0] = ((char) (cs[0] ^ ' '));
		}
		return cs;
	}

	private static String decode(char[] cs) {
		int i = 0;
		// XORs each char with a key that repeats every five positions; for example, index 7 uses 7
		// % 5 = 2, a space.
		for (int len = cs.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				cs[i] = ((char) (cs[i] ^ 'g'));
				break;
			case 1:
				cs[i] = ((char) (cs[i] ^ 'C'));
				break;
			case 2:
				cs[i] = ((char) (cs[i] ^ ' '));
				break;
			case 3:
				cs[i] = ((char) (cs[i] ^ '#'));
				break;
			default:
				cs[i] = ((char) (cs[i] ^ ' '));
			}
		}
		return new String(cs).intern();
	}
}
