/*
 * Performs the same parse, reshape and send work, but only when the system reports order-taker
 * mode. Event 2 sends the grill's temporary view. Event 3 sends the consolidated view, after
 * clearing grill flags on items that also appear in a freshly parsed copy of the sale and pruning
 * some of their children. Other events keep the parsed view. Currency is then applied, items are
 * consolidated and the selected item is flagged. sendView routes the XML by booth: booths 1 and 2
 * each go to one address read from the session context, and booth 0 goes to every member of the
 * inherited list.
 */
package com.selsavia.pos.core.controller;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.ItemView;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.arch.view.ViewXmlHandler;
import com.selsavia.pos.core.TransactionUpdate;
import com.selsavia.pos.core.command.SendViewCommand;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listener that forwards the sale view to the COD recipients when running as
 * order taker.
 */
public class CODLiteListener extends AbstractCODListener {
	
	/** Static reference for the class' logger instance */
	private static final Log LOG = LogFactory.getLog((CODLiteListener.codLiteListenerClass == null ? (CODLiteListener.codLiteListenerClass = CODLiteListener.loadClass(decode(prepare(""))))
			: CODLiteListener.codLiteListenerClass));
	
	/**
	 * Filled in by the LOG initializer above; the declaration has no initializer, so it keeps that
	 * value.
	 */
	static Class codLiteListenerClass;
	
	/**
	 * Index 7 is the parse-failure warning and 6 goes to convertAutoCondiments. Indexes 2 and 3
	 * are session keys, 4 is the value that disables a session address, and 0, 1 and 5 prefix send
	 * warnings.
	 */
	private static String[] strings = new String[] { decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")) };
	
	/**
	 * Method called when a transaction is affected. Then the appropiate
	 * recipients are notified.
	 * 
	 * @param t
	 *            The transaction update
	 */
	public void transactionUpdated(TransactionUpdate t) {
		// Outside order-taker mode, nothing is parsed or sent.
		if (!SystemHelper.isOrderTaker()) {
			return;
		}
		String originalXml = t.getSale();
		IView currentView = null;
		try {
			currentView = (View) new LightXmlParser(originalXml).parse(new ViewXmlHandler().newRootHandler());
		} catch (Exception e) {
			LOG.warn(CODLiteListener.strings[7], e);
			return;
		}

		int event = t.getEvent();
		if (event == 2) {
			// Event 2 replaces the parsed sale with the grill's temporary view.
			currentView = createGrillView(t, currentView);
		} else if (event == 3) {
			currentView = t.getTransaction().createConsolidatedView();
			try {
				// The sale is parsed a second time to get a separate item list to compare against;
				// if that parse fails, the consolidated view goes out with its grill flags
				// untouched.
				View view = (View) new LightXmlParser(t.getSale()).parse(new ViewXmlHandler().newRootHandler());
				markGrillLines(currentView.getItemView(), view.getItemView(), false);
			} catch (Exception e) {
			}
		} // You get here for all other events

		// Runs before consolidation, so the consolidation step sees prices that have already been
		// rewritten.
		applyCurrency(currentView, t.getTransaction());
		ViewConverter.consolidateItemsOnVm(currentView);
		selectCurrentItem(currentView);
		sendView(currentView);
	}

	/**
	 * Flags only the first top-level item whose item code, parsed as an integer, equals the
	 * selected index; index 3 matches a code of "3" or "03", and a non-numeric code throws.
	 */
	private void selectCurrentItem(IView view) {
		int pC = view.getSelectedProductCodeIndex();
		List<ItemView> itemView = view.getItemView();
		for (ItemView item : itemView) {
			if (pC == Integer.valueOf(item.getItemCode()).intValue()) {
				item.setCurrentSelected(true);
				break;
			}
		}
	}

	/**
	 * A selected currency decides on its own, and foreign values apply only when its tender type
	 * is not local. With no selected currency, the transaction's foreign-mode flag decides.
	 */
	private void applyCurrency(IView view, IOrderSummary ts) {
		String selectedCurrency = view.getSelectedCurrency();
		if (selectedCurrency != null) {
			if (!StoreDB.getInstance().getTenderTypes().getTenderType(selectedCurrency).isLocalCurrency()) {
				view.setTotalAmount(view.getForeignTotalAmount());
				view.setTotalTax(view.getForeignTotalTax());
				applyForeignItems(view.getItemView());
			}
		} else if (ts.isOnForeignMode()) {
			view.setTotalAmount(view.getForeignTotalAmount());
			view.setTotalTax(view.getForeignTotalTax());
			applyForeignItems(view.getItemView());
		}
	}

	/**
	 * Recurses depth-first into each item's children, giving all price fields the item's foreign
	 * values.
	 */
	private void applyForeignItems(List list) {
		for (Iterator i = list.iterator(); i.hasNext();) {
			IItemView current = (IItemView) i.next();
			current.setUnitPrice(current.getForeignUnitPrice());
			BigDecimal totalPrice = current.getForeignTotalPrice();
			current.setTotalPrice(totalPrice);
			current.setProductPrice(totalPrice);
			current.setADTotalPrice(totalPrice);
			current.setBPTotalPrice(totalPrice);
			applyForeignItems(current.getItems());
		}
	}

	/**
	 * Matching uses only the top-level cooked list. A matched item has its grill flag cleared and
	 * its subtree scanned with deletion on. While deletion is on, unmatched items of product type
	 * 1 or 6 are removed, and other items are scanned with the flag unchanged.
	 */
	private void markGrillLines(List items, List cooked, boolean mustDelete) {
		try {
			// A null or empty list ends the recursion.
			if (items == null || items.isEmpty()) {
				return;
			}
			for (Iterator i = items.iterator(); i.hasNext();) {
				Object next = i.next();
				if (!(next instanceof IItemView)) {
					continue;
				}
				IItemView item = (IItemView) next;
				if (item == null) {
					continue;
				}
				/*
				 * Items present in the parsed view lose their grill mark and
				 * their children are processed with deletion enabled.
				 */
				if (containsItem(cooked, item.getProductCode(), item.getItemCode())) {
					item.setGrillLine(false);
					markGrillLines(item.getItems(), cooked, true);
				} else if ((item.getProductType() == 1 || item.getProductType() == 6) && mustDelete) {
					items.remove(item);
					// Removing through the list invalidates the running iterator, so scanning
					// restarts from the head and revisits earlier items.
					i = items.iterator();
				} else {
					markGrillLines(item.getItems(), cooked, mustDelete);
				}
			}
		} catch (Exception e) {
		}
	}

	private IView createGrillView(TransactionUpdate t, IView view) {
		// Requires the update's transaction to be a Transaction; the grill supplies the view that
		// is sent.
		Transaction tr = (Transaction) t.getTransaction();
		IView temporaryGrillView = tr.getGrill().createTemporaryGrillView();
		return temporaryGrillView;
	}

	/**
	 * True on the first child that matches both codes; the candidate's codes are the receivers, so
	 * a null code on a candidate throws.
	 */
	private boolean containsItem(List children, String productCode, String itemCode) {
		for (Iterator j = children.iterator(); j.hasNext();) {
			IItemView candidate = (IItemView) j.next();
			if (candidate.getProductCode().equals(productCode) && candidate.getItemCode().equals(itemCode)) {
				return true;
			}
		}
		return false;
	}

	private IItemView findItemView(List children, TransactionItem current) {
		for (Iterator j = children.iterator(); j.hasNext();) {
			IItemView candidate = (IItemView) j.next();
			if (current.getProductCode().equals(candidate.getProductCode()) && current.getItemCode().equals(candidate.getItemCode())) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * Send a created view to the recipient of its booth, or to all the
	 * recipients when no booth is set
	 * 
	 * @param view
	 */
	private void sendView(IView view) {
		// Conversion happens before the XML is built, so every route sends the converted view.
		ViewConverter.convertAutoCondiments(view, CODLiteListener.strings[6], SystemHelper.isOrderTaker());
		int booth = view.getBooth();
		String viewString = view.toXML().toString();
		// Booth 0 maps to -1 and so to the broadcast branch; any booth other than 0, 1 or 2
		// reaches default and sends nothing.
		switch (booth == 0 ? -1 : booth) {
		case 1: {
			// Booth 1 sends to the single address stored in the session under strings[2], skipping
			// it when absent or equal to strings[4].
			String customer = (String) SessionContext.getInstance().get(CODLiteListener.strings[2]);
			if (customer != null && !customer.equals(CODLiteListener.strings[4])) {
				try {
					SendViewCommand sVC = new SendViewCommand(customer, viewString);
					if (!sVC.process()) {
						LOG.warn(new StringBuffer().append(CODLiteListener.strings[1]).append(customer).toString());
						LOG.warn(new StringBuffer().append(CODLiteListener.strings[5]).append(UTF8Converter.utf8ToString(sVC.getPayload())).toString());
					}
				} catch (Throwable ce) {
					LOG.warn(new StringBuffer().append(CODLiteListener.strings[0]).append(customer).toString(), ce);
				}
			}
		}
			break;
		case 2: {
			// Booth 2 uses the address under strings[3], with the same checks as booth 1.
			String chef = (String) SessionContext.getInstance().get(CODLiteListener.strings[3]);
			if (chef != null && !chef.equals(CODLiteListener.strings[4])) {
				try {
					SendViewCommand sVC = new SendViewCommand(chef, viewString);
					if (!sVC.process()) {
						LOG.warn(new StringBuffer().append(CODLiteListener.strings[1]).append(chef).toString());
						LOG.warn(new StringBuffer().append(CODLiteListener.strings[5]).append(UTF8Converter.utf8ToString(sVC.getPayload())).toString());
					}
				} catch (Throwable ce) {
					LOG.warn(new StringBuffer().append(CODLiteListener.strings[0]).append(chef).toString(), ce);
				}
			}
		}
            break;
		case -1: {
			// Each member is tried in list order, and a failure for one is logged before moving
			// on.
			for (Iterator it = this.memberList.iterator(); it.hasNext();) {
				String iPartialUrl = (String) it.next();
				try {
					SendViewCommand sVC = new SendViewCommand(iPartialUrl, viewString);
					if (!sVC.process()) {
						LOG.warn(new StringBuffer().append(CODLiteListener.strings[1]).append(iPartialUrl).toString());
						LOG.warn(new StringBuffer().append(CODLiteListener.strings[5]).append(UTF8Converter.utf8ToString(sVC.getPayload())).toString());
					}
				} catch (Throwable ce) {
					LOG.warn(new StringBuffer().append(CODLiteListener.strings[0]).append(iPartialUrl).toString(), ce);
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Load the class.
	 * 
	 * @param className
	 *            Name of the class to load
	 * @return Class matching the name given
	 */
	static Class loadClass(String className) {
		// NoClassDefFoundError is an Error, so it propagates from static initialization without
		// being wrapped.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Only a one-character input is XORed with 12 here; decode then masks it again.
	 */
	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		/* mask single-character strings */{
			if (c.length == 1)
				c[0] ^= (char) 12;
		}
		return c;
	}

	private static String decode(char[] c) {
		// XORs each char in place with a key chosen by i % 5, for example position 6 gives
		// remainder 1 and key 7, and interns the result.
		for (int i = 0, c_length = c.length; i < c_length; i++) {
			int iC = (int) c[i];

			/* decoding algorithm */{
				int iBase = 12;
				switch (i % 5) {
				case 0:
					iBase = 24;
					break;
				case 1:
					iBase = 7;
					break;
				case 2:
					iBase = 48;
					break;
				case 3:
					iBase = 10;
					break;
				}
				iC ^= iBase;
			}
			c[i] = (char) iC;
		}
		return new String(c).intern();
	}
}
