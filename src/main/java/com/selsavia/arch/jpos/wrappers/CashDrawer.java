/*
 * Wraps a cash drawer behind one of two delegates. onInitialize builds a LocalCashDrawer, and
 * start builds a RemoteCashDrawer from an adaptor's main section. Both first load the service
 * name, logical name, tender ids and operation mode. open, isOpened and openWithOutAuthorization
 * go to whichever delegate was built last, while end and event cast it to the remote type. A
 * reported state change flows through drawerStatusChanged into the static updateDrawerStatus,
 * which FiscalPrinter also calls; it stores a timestamp in the session context and hands a
 * workflow action with drawer name, state and authorized flag to the queue manager.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Adaptor;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CashDrawerException;
import com.selsavia.arch.jpos.wrappers.dsl.ICashDrawer;
import com.selsavia.arch.jpos.wrappers.dsl.LocalCashDrawer;
import com.selsavia.arch.jpos.wrappers.dsl.RemoteCashDrawer;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.pos.core.data.Action;
import com.selsavia.pos.core.data.Parameter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CashDrawer extends AbstractDSLAdapter implements ICashDrawer {
	/**
	 * Workflow name set on every action built by updateDrawerStatus, produced at class load by the
	 * same fromChars(toChars(...)) pass as the strings table.
	 */
	private static final String WF_UPDATE_DRAWER_STATUS = fromChars(toChars(""));

	/**
	 * Only these two modes are kept; loadParameters turns any other parsed value into closed.
	 */
	private static final int OPERATION_MODE_CLOSED = 0;
	private static final int OPERATION_MODE_OPENED = 1;

	/**
	 * Null until onInitialize or start runs, so every call that goes through the delegate needs
	 * one of them first; a later call of either replaces it.
	 */
	private ICashDrawer delegate;
	private String serviceName;
	private String logicalName;
	private String[] tenderIds;

	private int operationMode = OPERATION_MODE_CLOSED;
	/**
	 * Set by open() and reset by the next drawerStatusChanged, so exactly one status report after
	 * an open() is passed on as authorized.
	 */
	private boolean openRequested = false;

	/**
	 * Chooses the shutdown path by the delegate's runtime type: a remote delegate is ended, any
	 * other is finalized as the local one.
	 */
	public void onFinalize() throws RecoverableException {
		if (delegate instanceof RemoteCashDrawer) {
			end();
		} else {
			((LocalCashDrawer) delegate).onFinalize();
		}
	}

	/**
	 * Parameters are loaded before the LocalCashDrawer is built, so the wrapper it receives
	 * already holds its names, tender ids and mode.
	 */
	public void onInitialize(Map parameters) throws RecoverableException {
		loadParameters(parameters);
		delegate = new LocalCashDrawer(this);
		((LocalCashDrawer) delegate).onInitialize(parameters);
	}

	/**
	 * Works only after start has installed a RemoteCashDrawer; with a local delegate the cast
	 * throws ClassCastException.
	 */
	public boolean end() {
		return ((RemoteCashDrawer) delegate).end();
	}

	/**
	 * Hands a destination and raw event bytes to the remote delegate, with the same precondition
	 * as end().
	 */
	public void event(int destination, byte[] eventBytes) {
		((RemoteCashDrawer) delegate).event(destination, eventBytes);
	}

	/**
	 * Reads the same parameters as onInitialize, but from the adaptor's main section, then
	 * replaces the delegate with a remote one and returns its start result.
	 */
	public boolean start(Adaptor adaptor) {
		Map parameters = adaptor.getMainSection().getParameter();
		loadParameters(parameters);
		delegate = new RemoteCashDrawer(this);
		return ((RemoteCashDrawer) delegate).start(adaptor);
	}

	public String getLogicalName() {
		return logicalName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String[] getTenderIds() {
		return tenderIds;
	}

	/**
	 * In opened mode an unauthorized query returns false without asking the device; otherwise the
	 * delegate decides. Example: mode 1 with authorized false gives false, mode 0 with authorized
	 * false asks the delegate.
	 */
	public boolean isOpened(boolean authorized) throws CashDrawerException {
		if ((operationMode == OPERATION_MODE_OPENED) && !authorized) {
			return false;
		} else {
			return delegate.isOpened(authorized);
		}
	}

	public void open() throws CashDrawerException {
		// The flag is raised before the device call so that a status change raised during the call
		// is already marked authorized.
		openRequested = true;
		delegate.open();
	}

	/**
	 * Same device call as open(), but openRequested is left as it is, so the next report is
	 * unauthorized unless an earlier open() is still pending.
	 */
	public void openWithOutAuthorization() throws CashDrawerException {
		delegate.open();
	}

	public void drawerStatusChanged(int state) {
		// The flag is passed on and then reset; because updateDrawerStatus catches everything, the
		// reset always happens.
		CashDrawer.updateDrawerStatus(getLogicalName(), state, openRequested);
		openRequested = false;
	}

	/**
	 * Static so FiscalPrinter's status listener can report through the same path; any Throwable
	 * raised inside is caught, so callers never see an exception from here.
	 */
	public static void updateDrawerStatus(String logicalName, int state, boolean authorized) {
		try {
			// Picks one text for state 0 and another for any other state, and one text for each
			// value of authorized; log() has an empty body.
			CashDrawer.log(strings[1] + logicalName + strings[7] + state + strings[10] + (state == 0 ? strings[12] : strings[11]) + strings[9] + (authorized ? strings[8] : strings[13]));

			// The action gets three named parameters in this order: logical name, state as a
			// base-10 number, and the authorized flag as "true" or "false".
			Action action = new Action();
			ArrayList parameters = new ArrayList();
			action.setType(strings[0]);
			action.setWorkflow(CashDrawer.WF_UPDATE_DRAWER_STATUS);
			Parameter drawerParameter = new Parameter();
			drawerParameter.setName(strings[14]);
			drawerParameter.setValue(logicalName);
			parameters.add(drawerParameter);
			Parameter drawerStateParameter = new Parameter();
			drawerStateParameter.setName(strings[4]);
			drawerStateParameter.setValue(Integer.toString(state, 10));
			parameters.add(drawerStateParameter);
			Parameter openParameter = new Parameter();
			openParameter.setName(strings[3]);
			openParameter.setValue(Boolean.toString(authorized));
			parameters.add(openParameter);

			// The key joins a fixed prefix, the state and the logical name with nothing in
			// between, e.g. state 1 and name D1 give prefix + "1D1", so each state of each drawer
			// holds only its latest timestamp.
			final String STATE_KEY=strings[2] + state + "" + logicalName;
			SessionContext.getInstance().set(STATE_KEY,  DateWrapper.formatDate(strings[6], new Date()));
			action.setParameter(parameters);
			WflQueueMgr.getInstance(0).addAction(action);
		} catch (Throwable t) {
			// A failure at any step lands here; the trace goes to standard output, and any step
			// after the failing one is skipped.
			t.printStackTrace(System.out);
			CashDrawer.log(strings[5]);
		}
	}

	/**
	 * Empty implementation of logging
	 */
	public static void log(String message)
    {
    }

	/**
	 * Every value comes through the parent's getParameter; tender ids are split with '|' as
	 * separator, and a non-numeric mode makes parseInt throw NumberFormatException, which
	 * propagates.
	 */
	private void loadParameters(Map parameters) {
		serviceName = getParameter(parameters, strings[16]);
		logicalName = getParameter(parameters, strings[18]);
		tenderIds = StringHelper.split(getParameter(parameters, strings[17]), '|');
		operationMode = Integer.parseInt(getParameter(parameters, strings[15]));

		// Out-of-range modes fall back to closed, e.g. 2 or -1 both become 0.
		if (operationMode != OPERATION_MODE_CLOSED && operationMode != OPERATION_MODE_OPENED) {
			operationMode = OPERATION_MODE_CLOSED;
		}
	}

	/**
	 * Prepare
	 *
	 * @return boolean
	 */
	public boolean prepare()
	{
		// Always reports ready without checking any state.
		return true;
	}

	/**
	 * Texts by position: the action type, parameter names, the session key prefix, the date
	 * pattern, log texts and the configuration keys read in loadParameters.
	 */
	private static String[] strings = new String[] {
		fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
		fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
		fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
		fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
		fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
		fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
		fromChars(toChars(""))
	};

	// Obfuscated string literals are decoded with a rotating XOR key
	private static char[] toChars(String s) {
		// A one-char input gets an extra XOR with 0x23 before fromChars applies the positional
		// key; longer inputs pass through unchanged.
		char[] x= s.toCharArray();
		if (x.length== 1)
			x[0]^=0x23;
		return x;
	}

	private static String fromChars(char[] data) {
		// Each char at index i is XORed in place with the key for i % 5; for example, index 7
		// gives 7 % 5 = 2 and so key 112. The result is interned, so equal texts share one String.
		for (int i = 0, l = data.length; i < l; i++) {
			int key=0;
			switch (i % 5) {
				case 0:
					key=68;
					break;
				case 1:
					key=16;
					break;
				case 2:
					key=112;
					break;
				case 3:
					key=22;
					break;
				default:
					key=35;
					break;
			}
			data[i] ^= key;
		}
		return new String(data).intern();
	}

}
