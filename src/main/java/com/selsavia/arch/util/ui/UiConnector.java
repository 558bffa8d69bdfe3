package com.selsavia.arch.util.ui;

import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.datatypes.IButtonProperties;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.ITransactionUpdateListener;
import com.selsavia.pos.core.TransactionUpdate;
import com.selsavia.pos.core.TransactionUpdateNotifier;
import com.selsavia.pos.presentation.controller.UIController;
import com.selsavia.pos.presentation.view.IUIView;
import com.selsavia.pos.workflowcmd.JposAdaptersHelper;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to communicate with the User Interface.
 * It implements a singleton pattern.
 * 
 */
public class UiConnector extends AbstractDestroyableSingleton implements ITransactionUpdateListener {

	/** Single instance of the class. */
	private static UiConnector instance = new UiConnector();

	/** Log. */
	private static final Log LOG = LogFactory.getLog(UiConnector.class);

	private int currentScreenId = -1;

	/** Screen locks, stored as { screen id, lock id } pairs */
	private List screenLocks = new ArrayList();

	private String messageText;
	private String savedMessageText;

	/**
	 * It starts and configures the UI system
	 * 
	 * @param config
	 *            configurator object
	 * @param productCfg
	 *            configuration of inactive products, may be null
	 * 
	 * @throws UiException
	 *             if the UI cannot be started
	 */
	public void startUi(Section config, Section productCfg) throws UiException {
		UIController.getInstance().start();

		String value = config.getParameter(strings[12]);

		if (value == null || strings[13].equalsIgnoreCase(value) || strings[23].equalsIgnoreCase(value)) {
			value = strings[20];
		} else if (strings[22].equalsIgnoreCase(value)) {
			value = strings[19];
		}

		try {
			// Configuration of inactive products
			if (productCfg != null) {
				String tokenSeparator = productCfg.getParameter(strings[11], null);
				String inactiveProducts = productCfg.getParameter(strings[16],null);
				String[] inactiveProductList = StringHelper.split(inactiveProducts,'|');
				if (isValidInactiveProducts(tokenSeparator, inactiveProductList)) {
					UIController.getInstance().getModel().setConfOfInactiveProducts(tokenSeparator,inactiveProductList);
				}
			}

			IUIView ui = (IUIView) Class.forName(value).getConstructor(new Class[] { Section.class }).newInstance(new Object[] { config });

			UIController.getInstance().addView(ui);

			// Load the main screen and register itself
			getInstance().loadScreen(config.getParameterAsInt(strings[17],
					1));
			TransactionUpdateNotifier.getInstance().subscribe(this,
					0);
		} catch (ClassNotFoundException e) {
			throw new UiException(strings[14],
					new Object[] { value });
		} catch (NoSuchMethodException e) {
			throw new UiException(strings[21]);
		} catch (Exception e) {
			throw new UiException(strings[18], e);
		}
	}

	/**
	 * Validate the products that have to be sell/used by a POS
	 * @param tokenSeparator token separator.
	 * @param inactiveProductList list of products that are not active.
	 * @return true if configuration is ok, false otherwise.
	 */
	private boolean isValidInactiveProducts(String tokenSeparator,String[] inactiveProductList) {
		boolean valid = true;

		// Only two separator values are accepted
		if (tokenSeparator != null && !tokenSeparator.equals(strings[6])
				&& !tokenSeparator.equals(strings[8])) {
			tokenSeparator = null;
			inactiveProductList = null;
		}

		if (inactiveProductList != null) {
			for (int i = 0; i < inactiveProductList.length; i++) {
				String[] inactiveProduct = StringHelper.splitOnChar(
						inactiveProductList[i], ',');
				if (inactiveProduct.length != 2) {
					tokenSeparator = null;
					inactiveProductList = null;
					break;
				}
			}
		}

		if ((tokenSeparator == null) || (inactiveProductList == null)) {
			valid = false;
			LOG.error(strings[7]);
		}

		return valid;
	}

	/**
	 * Private class constructor
	 * 
	 */
	private UiConnector() {
	}

	/**
	 * @return the single istance of UiConnector.
	 */
	public static UiConnector getInstance() {
		return instance;
	}

	/**
	 * Add a request to the list of pending commands to execute.
	 * 
	 * @param request
	 *            the UI request
	 */
	public void addRequest(UiRequest request) {
		UIController.getInstance().addRequest(request);
	}

	/**
	 * It changes the sale panel direction.
	 * 
	 * @param direction
	 *            the panel sale direction
	 */
	public void swapSalePanel(String direction) {
		UiRequest request = new UiRequest();
		request.setSalePanelDirection(direction);
		addRequest(request);
	}

	public void loadScreen(int scrId) {
		if (scrId != -1 && currentScreenId == scrId) {
			sendCommand(11);
		} else {
			currentScreenId = (scrId == -1) ? SystemHelper.getScreenFromStack(false) : scrId;
			UiRequest request = new UiRequest();
			request.setScreenID(scrId);
			request.setSystemMessage(null);
			addRequest(request);
			removeScreenLock(Integer.toString(currentScreenId));
		}
	}

	private void removeScreenLock(String scrId) {
		int i = 0;
		// remove current screen from lcok list
		while (i < screenLocks.size()) {
			String[] lstScrId = (String[]) screenLocks.get(i);
			if (lstScrId[0].equals(scrId)) {
				screenLocks.remove(i);
			}

			i++;
		}

	}

	public String getSWScreenLocks() {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < screenLocks.size(); i++) {
			String[] lstScrId = (String[]) screenLocks.get(i);
			if (i > 0) {
				ret.append('|');
			}

			ret.append(lstScrId[1]);
		}
		return ret.toString();
	}

	public void resetSWScreenLocks() {
		screenLocks.clear();
	}

	public void addSWScreenLock(String _scrId) {
		String scrId = Integer.toString(currentScreenId);
		if (_scrId != null && Integer.parseInt(_scrId) >= 0) {

			int i = 0;
			while (i < screenLocks.size()) {
				String[] lstScrId = (String[]) screenLocks.get(i);
				if (lstScrId[0].equals(scrId)) {
					screenLocks.remove(i);
				}

				i++;
			}

			screenLocks.add(new String[] { scrId, _scrId });
		}

	}

	/**
	 * @return the current screen ID
	 */
	public int getCurrentScreenId() {
		return currentScreenId;
	}

	/**
	 * It changes the move order panel direction.
	 * 
	 * @param direction
	 *            the panel move order direction
	 */
	public void moveOrderCrewPanel(String direction) {
		UiRequest request = new UiRequest();
		request.setMoveOrderDirection(direction);
		addRequest(request);
	}

	/**
	 * It changes the setAsServed panel orders.
	 * 
	 * @param key
	 *            the order identifier
	 */
	public void serveOrderCrewPanel(String key) {
		UiRequest request = new UiRequest();
		request.setOrderServedKey(key);
		addRequest(request);
	}

	/**
	 * It changes the voidOrder panel orders.
	 * 
	 * @param key
	 *            the order identifier
	 */
	public void voidOrderCrewPanel(String key) {
		UiRequest request = new UiRequest();
		request.setOrderVoidKey(key);
		addRequest(request);
	}

	/**
	 * It set the current screen status to unlocked.
	 */
	public void unlockScreen() {
		UiRequest request = new UiRequest();
		request.setCommand(1);
		addRequest(request);
	}

	/**
	 * Clear the current Sale Panel
	 */
	public void clearSalePanel() {
		refreshOrderView(null);
	}

	/**
	 * Refresh the ordered view with the most recent sale details.
	 * 
	 * @param view
	 *            main sale order
	 */
	public void refreshOrderView(IView view) {
		UiRequest request = new UiRequest();
		try {
			request.setView((view == null) ? null : view.clone(true));
			addRequest(request);
		} catch (Exception e) {
			LOG.fatal(strings[2], e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Refresh the ingredient view with the most recent sale details.
	 * 
	 * @param view
	 *            main sale orer
	 */
	public void refreshIngredients(IView view) {
		UiRequest request = new UiRequest();
		request.setIngredientView(view);
		addRequest(request);
	}

	/**
	 * Clear every Panel
	 */
	public void clearAllSalePanels() {
		UiRequest request = new UiRequest();
		request.setCommand(4);
		addRequest(request);
	}

	/**
	 * Save current message on the status line
	 */
	public void saveMessageText() {
		savedMessageText = messageText;
	}

	/**
	 * Restore the previous message of the status line
	 */
	public void restoreMessageText() {
		if (savedMessageText != null) {
			showMessageText(savedMessageText);
		}
	}

	/**
	 * Show a message in the status line
	 */
	public void showMessageText(String msg) {
		if (msg != null) {
			UiRequest request = new UiRequest();
			request.setSystemMessage(msg);
			addRequest(request);
			messageText = msg;
		}
	}

	/**
	 * Clear the message in the status line
	 */
	public void clearMessageText() {
		showMessageText("");
		messageText = "";
	}

	public void resize(Dimension size) {
		UiRequest request = new UiRequest();
		request.setScreenSize(size);
		addRequest(request);
	}

	/**
	 * Shows an icon for the operational status
	 * 
	 * @param requiredIcon
	 *            icon id
	 */
	public void showIcon(int requiredIcon) {
		UiRequest request = new UiRequest();
		request.setOperationalIcon(requiredIcon);
		addRequest(request);
	}

	/**
	 * Set item quantity
	 * 
	 * @param val
	 *            quantity value
	 */
	public void setQuantityIndicator(int val) {
		UiRequest request = new UiRequest();
		request.setQuantityIndicator(val);
		addRequest(request);
	}

	/**
	 * Set item size
	 * 
	 * @param size
	 *            description of size
	 */
	public void setSizeIndicator(String size) {
		UiRequest request = new UiRequest();
		request.setSizeIndicator(size);
		addRequest(request);
	}

	/**
	 * Set CashDrawer status
	 * 
	 * @param status
	 *            drawer status; status 0 is not sent while any cash drawer
	 *            is reported open
	 */
	public void setDrawerStatus(int status) {
		try {
			if (status != 0
					|| !JposAdaptersHelper.isThereAnyCashDrawerOpened(false,
							true)) {
				UiRequest request = new UiRequest();
				request.setDrawerStatus(status);
				addRequest(request);
			}
		} catch (Throwable t) {
			LOG.warn(strings[1], t);
		}
	}

	public void setWayStatus(String status) {
		UiRequest request = new UiRequest();
		request.setIgnoreScreenTimeOut(true);
		request
				.setTitleBarValue(2,
						(status == null) ? strings[9]
								: strings[10]);
		addRequest(request);
	}

	public void setBusinessDay(String date) {
		UiRequest request = new UiRequest();
		request.setIgnoreScreenTimeOut(true);
		request.setTitleBarValue(5, date);
		addRequest(request);
	}

	public void setPOSid(String posId) {
		UiRequest request = new UiRequest();
		request.setIgnoreScreenTimeOut(true);
		request.setTitleBarValue(0, posId);
		addRequest(request);
	}

	public void setPointName(String pointName) {
		UiRequest request = new UiRequest();
		request.setTitleBarValue(1, pointName);
		addRequest(request);
	}

	public void setIpAddress(String address) {
		UiRequest request = new UiRequest();
		request.setIgnoreScreenTimeOut(true);
		request.setTitleBarValue(3, address);
		addRequest(request);
	}

	public void stopTimer() {
		UiRequest request = new UiRequest();
		request.setOrderTimer(1);
		request.setIgnoreScreenTimeOut(true);
		addRequest(request);
	}

	public void startOrderTimer(int time) {
		UiRequest request = new UiRequest();
		request.setOrderTimer(0);
		request.setTimerLimit(time);
		request.setIgnoreScreenTimeOut(true);
		addRequest(request);
	}

	public void startPayTimer(int time) {
		UiRequest request = new UiRequest();
		request.setPayTimer(0);
		request.setIgnoreScreenTimeOut(true);
		request.setTimerLimit(time);
		addRequest(request);
	}

	public void resetOrderTimer() {
		UiRequest request = new UiRequest();
		request.setOrderTimer(2);
		request.setIgnoreScreenTimeOut(true);
		addRequest(request);
	}

	public void resetPayTimer() {
		UiRequest request = new UiRequest();
		request.setPayTimer(2);
		request.setIgnoreScreenTimeOut(true);
		addRequest(request);
	}

	public void showOrderTimer() {
		UiRequest request = new UiRequest();
		request.setOrderTimer(3);
		request.setIgnoreScreenTimeOut(true);
		addRequest(request);
	}

	public void showPayTimer() {
		UiRequest request = new UiRequest();
		request.setPayTimer(3);
		request.setIgnoreScreenTimeOut(true);
		addRequest(request);
	}

	public void showGrillScreen() {
		UiRequest request = new UiRequest();
		request.setCommand(7);
		addRequest(request);
	}

	public void hideGrillScreen() {
		UiRequest request = new UiRequest();
		request.setCommand(8);
		addRequest(request);
	}

	public void setOperator(String name) {
		UiRequest request = new UiRequest();
		request.setOperator(name);
		addRequest(request);
	}

	public void changeButtonProperties(IButtonProperties props) {
		UiRequest request = new UiRequest();
		request.setButtonProperties((ButtonProperties) props);
		addRequest(request);
	}

	public IButtonProperties createButtonProperties() {
		return new ButtonProperties();
	}

	public void closeDialog() {
		UiRequest request = new UiRequest();
		request.setCommand(3);
		addRequest(request);
	}

	public void stopUi() {
		UiRequest request = new UiRequest();
		request.setCommand(2);
		addRequest(request);
	}

	public void sendCommand(int command) {
		UiRequest request = new UiRequest();
		request.setCommand(command);
		addRequest(request);
	}

	public void setKeyPad(String key, String label) {
		setKeyPad(key, label, false);
	}

	public void setKeyPad(String key, String label, boolean signed) {
		UiRequest request = new UiRequest();
		request.setKeyPadValue(key, label, (String) SessionContext
				.getInstance()
				.get(strings[0]), ForeignCurrencyHelper
				.getForeignCurrencyMask(signed));
		addRequest(request);
	}

	public void setStoredOrdersList(ArrayList alOrdersList) {
		UiRequest request = new UiRequest();
		request.setStoredOrdersList(alOrdersList);
		addRequest(request);
	}

	public void setUpdateAvailable(String[] items) {
		UiRequest request = new UiRequest();

		StringBuffer s = new StringBuffer();
		String msg = ""; //$NON-NLS-1$

		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				msg = I18nMessage.getInstance().getResourceMessage(
						strings[4] + items[i]);
				if (msg.trim().length() != 0) {
					if (s.length() > 0) {
						s.append('-');
					}
					if (msg.startsWith(strings[3])) {
						s.append(items[i]);
					} else {
						s.append(msg);
					}
				}
			}

			msg = I18nMessage.getInstance().getResourceMessage(strings[5],
					new Object[] { s });
		}

		request.setTitleBarValue(4, msg);
		addRequest(request);
	}

	public void enableUrgentMessageButton(String label) {
		UiRequest request = new UiRequest();
		request.setIgnoreScreenTimeOut(true);
		request.setTitleBarValue(6, label);
		addRequest(request);
	}

	public void setTitleBarColors(String params) {
		UiRequest request = new UiRequest();
		request.setIgnoreScreenTimeOut(true);
		request.setTitleBarValue(7, params);
		addRequest(request);
	}

	public void updateCrewArea() {
		sendCommand(13);
	}

	public void transactionUpdated(TransactionUpdate update) {
		UiRequest request = new UiRequest();
		request.setView(update.getSale());
		addRequest(request);
	}

	 public synchronized void
	destroySingleton() {
		 instance = new UiConnector();
	}

	public void reloadCrewArea() {
		sendCommand(14);
	}
	private static String[] strings = {
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")), //$NON-NLS-1$
            decode(toChars("")) }; //$NON-NLS-1$
	

	  private static char[] toChars(String s) { char[] chars = s.toCharArray(); if(chars.length == 1) {chars[0] ^= '|';} return chars; }

	  private static String decode(char[] chars) {
		 int length = chars.length;
		 char[] decoded = chars;
		 for(int i = 0; i < (length = chars.length); i++) {
		 switch(i% 5) {
		 case 0:
			 decoded[i] = (char) (decoded[i] ^ (char) 0x32); 
			 break;
		 case 1:
			 decoded[i] = (char) (decoded[i] ^ (char) 0x0a); 
			 break;
		 case 2:
			 decoded[i] = (char) (decoded[i] ^ (char) 0x55); 
			 break;
		 case 3:
			 decoded[i] = (char) (decoded[i] ^ (char) 0x66); 
			 break;
		 default:
			 decoded[i] = (char) (decoded[i] ^ (char) '|'); 
		 	break;
		 }
		}
      return new String(decoded).intern();
	  }
	}
