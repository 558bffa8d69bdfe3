/*
 * Exchange adaptor that, on start, reads up to two parameter pairs and launches one background
 * daemon per pair. The script daemon periodically runs a script through NPSProcessor. The workflow
 * daemon periodically queues an Action naming a workflow on WflQueueMgr. The synchronized start
 * and stop share the started flag and daemon references, and stop must run before a second start
 * can succeed.
 */
package com.selsavia.arch.exchange.adaptors;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IExchangeAdaptor;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.pos.core.data.Action;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basic Exchange Adaptor supporting execution of scripts and launching workflows.
 */
public class CustomExchangeAdaptor implements IExchangeAdaptor {
	private static final Log LOG;
	/**
	 * Guards against a second start. It is cleared only by stop().
	 */
	private boolean started = false;
	private AbstractPosThread scriptDaemon;
	private AbstractPosThread workflowDaemon;

    /**
     * Still null during class initialization, so the static block below always loads and caches
     * the class.
     */
    static Class customAdaptorClass;

    /**
     * Index 4 is logged on a repeated start. Indexes 3 and 1 are the script and its repeat keys,
     * and 2 and 0 are the workflow and its repeat keys.
     */
    private static String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    static {
        // Runs after strings is filled, in textual order. A failed class lookup surfaces here as
        // NoClassDefFoundError and aborts class initialization.
        LOG = LogFactory.getLog(customAdaptorClass == null ? (customAdaptorClass =
                loadClass(decode(toChars(""))))
                : customAdaptorClass);
    }

	public synchronized boolean start(Map adaptorParameters) {
		if (started) {
			LOG.error(strings[4]);
			return false;
		} else {
			// A null map returns success without marking the adaptor started, so a later start
			// with parameters still works.
			if (adaptorParameters == null) {
				return true;
			}
			// Set before the daemons are built, so an exception while building them leaves the
			// adaptor marked started until stop().
			started = true;
			Parameter scriptParam = (Parameter) adaptorParameters.get(strings[3]);
			Parameter repeatScriptParam = (Parameter) adaptorParameters.get(strings[1]);
			Parameter workflowParam = (Parameter) adaptorParameters.get(strings[2]);
			Parameter repeatWorkflowParam = (Parameter) adaptorParameters.get(strings[0]);

			if(scriptParam != null && scriptParam.getValue() != null) {
				// The matching repeat parameter must exist and hold a decimal long, or a
				// NullPointerException or NumberFormatException propagates.
				this.scriptDaemon = new CustomExchangeAdaptorDaemon(scriptParam.getValue(), null, Long.parseLong(repeatScriptParam.getValue()));
				this.scriptDaemon.start();
			}

			if(workflowParam != null && workflowParam.getValue() != null) {
				this.workflowDaemon = new CustomExchangeAdaptorDaemon(null, workflowParam.getValue(), Long.parseLong(repeatWorkflowParam.getValue()));
				this.workflowDaemon.start();
			}

			return true;
		}
	}

	/**
	 * Signals each daemon and drops its reference without waiting for the thread to end. A run
	 * already in progress may still finish.
	 */
	public synchronized boolean stop() {
		started = false;

		if(scriptDaemon != null) {
			scriptDaemon.stopThread();
			scriptDaemon = null;
		}

		if(workflowDaemon != null) {
			workflowDaemon.stopThread();
			workflowDaemon = null;
		}

		return true;
	}

    /**
     * Turns the checked ClassNotFoundException into an Error, so it can be thrown from a static
     * initializer.
     */
    static Class loadClass(String pCls) {
        try {
            return Class.forName(pCls);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Only a one-character input is first XORed with a fixed character. Longer or empty inputs
     * pass through untouched.
     */
    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ '\177');
        }
        return chars;
    }

    /**
     * XORs each character in place with a repeating five-character key, then returns the interned
     * result.
     */
    private static String decode(char enc[]) {
        int keyLen = 5;
        char key[] = { '\u0064', '\u004E', '\u007B', '\u0048', '\u007F' };
        for(int i = 0; i < enc.length; i++)
            enc[i] = (char)(key[i % keyLen] ^ enc[i]);

        return (new String(enc)).intern();
    }

	/**
	 * A single instance runs either a script or a workflow, since start always passes null for the
	 * other. run handles both anyway.
	 */
	private static final class CustomExchangeAdaptorDaemon extends AbstractPosThread {
		private final String script;
		private final String workflow;
		private final long delay;

		private boolean running = true;

		/**
		 * Index 0 names the thread and index 1 is the message logged when a run fails. Both are
		 * decoded with this class's own key.
		 */
		private static String[] strings = {
				decode(toChars("")),
				decode(toChars(""))
		};

		/**
		 *
		 * @param script Script to execute periodically, or null
		 * @param flow Workflow to dispatch periodically, or null
		 * @param sleep Delay between runs, in seconds
		 */
		public CustomExchangeAdaptorDaemon(String script, String flow, long sleep) {
            super(strings[0], true);
			this.script = script;
			this.workflow = flow;
			// Converts seconds to milliseconds; for example, 30 becomes 30000.
			this.delay = sleep * 1000l;
			// Must precede start(), which start() in the adaptor calls only after construction.
			setDaemon(true);
		}

		/**
		 * Periodically executes the script or dispatches the workflow until stopped.
		 */
		public void run() {
			while(running) {
				try {
					synchronized (this) {
						// wait(0) would block until notified, so a zero or negative delay is
						// replaced by one second.
						wait(delay <= 0 ? 1000l : delay);
					}

                    // Rechecked after waking because stopThread's notifyAll ends the wait early,
                    // and a stopped daemon must not run again.
                    if (running && script != null) {
                        executeScript();
                    }

                    if (running && workflow != null) {
                        dispatchWorkflow();
                    }

				} catch (InterruptedException e) {
					// woken up early; the loop re-checks the running flag
				} catch (Throwable t) {
					// Catching Throwable logs the failure and keeps the loop alive, so one failed
					// script or dispatch does not end the daemon.
					LOG.error(strings[1], t);
				}
			}
		}

		private void dispatchWorkflow() {
			IAction action = new Action();
			action.setWorkflow(workflow);
			// Builds a fresh Action for each dispatch, with only the workflow set, and hands it to
			// queue manager instance 1.
			WflQueueMgr.getInstance(1).addAction(action);
		}

		private void executeScript() throws ScriptException {
            // Runs the script with an empty argument array. A ScriptException propagates to run's
            // catch block.
            NPSProcessor.executeFunction(
                    script,
                    new Object[0],
                    null, true);

		}

		public void stopThread() {
			// Written before notifying under the same monitor, so the waiting thread sees false
			// after it wakes.
			running = false;
			synchronized (this) {
				notifyAll();
			}
		}

		private static char[] toChars(String s) {
			char chars[] = s.toCharArray();
			if(chars.length == 1) {
				chars[0] = (char)(chars[0] ^ '\075');
			}
			return chars;
		}

		private static String decode(char enc[]) {
			int keyLen = 5;
			char key[] = { 4, 63, 10, 120, 61 };
			for(int i = 0; i < enc.length; i++)
				enc[i] = (char)(key[i % keyLen] ^ enc[i]);

			return (new String(enc)).intern();
		}
	}
}
