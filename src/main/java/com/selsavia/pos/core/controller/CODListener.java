/*
 * Reacts to each transaction update by parsing the sale XML into a view, reshaping it according to
 * the event, and pushing the resulting XML to every address in the inherited member list. Event 2
 * replaces the parsed view with the transaction's consolidated view and grafts grill lines onto
 * the item being grilled. Event 3 swaps in the before-discount total, and other events keep the
 * parsed view. Foreign-mode values then overwrite local ones, and sendView converts auto
 * condiments, serializes once and sends to each recipient. Failures while parsing or sending are
 * logged as warnings rather than thrown.
 */
package com.selsavia.pos.core.controller;

import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.LightXmlParser;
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
 * Listener that forwards the current sale view to all the COD recipients.
 */
public class CODListener extends AbstractCODListener {

	/** Static reference for the class' logger instance */
	private static final Log LOG = LogFactory.getLog((CODListener.codListenerClass == null ? (CODListener.codListenerClass = CODListener.loadClass(decode(prepare("")))) : CODListener.codListenerClass));

	/**
	 * Filled in by the LOG initializer above; because this declaration has no initializer of its
	 * own, it does not reset that value.
	 */
	static Class codListenerClass;
	
	/**
	 * Built at class load through prepare and decode: index 0 goes to convertAutoCondiments, 1 to
	 * 3 prefix send warnings, and 4 is the parse-failure warning.
	 */
	private static String[] strings = new String[] { decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")) };

	/**
	 * Method called when a transaction is affected. Then the appropiate
	 * recipients are notified.
	 * 
	 * @param t
	 *            The transaction update
	 */
	public void transactionUpdated(TransactionUpdate t) {
		String originalXml = t.getSale();
		IOrderSummary ts = t.getTransaction();
		IView view = null;
		try {
			// Any parse failure aborts the whole update, so no recipient gets a partial view.
			view = (View) new LightXmlParser(originalXml).parse(new ViewXmlHandler().newRootHandler());
		} catch (Exception e) {
			LOG.warn(CODListener.strings[4], e);
			return;
		}

		int event = t.getEvent();
		if (event == 2) {
			view = buildGrillView(t, view);
		} else if (event == 3) {
			// Only the total changes here; items keep their parsed prices.
			view.setTotalAmount(ts.getBeforeDiscountTotalAmount());
		} // No action required for other events

		// Runs after the event branch, so in foreign mode the foreign total overwrites the amount
		// that event 3 set.
		applyForeignTotals(view);

		sendView(view);
	}

	private void applyForeignTotals(IView view) {
		if (view.isOnForeignMode()) {
			view.setTotalAmount(view.getForeignTotalAmount());
			view.setTotalTax(view.getForeignTotalTax());
			applyForeignItems(view.getItemView());
		}
	}

	/**
	 * Recurses depth-first into each item's children; product, AD and BP totals all take the same
	 * foreign total price.
	 */
	private void applyForeignItems(List list) {
		for (Iterator i = list.iterator(); i.hasNext();) {
			IItemView current = (IItemView) i.next();
			current.setUnitPrice(current.getForeignUnitPrice());
			BigDecimal foreignTotalPrice = current.getForeignTotalPrice();
			current.setTotalPrice(foreignTotalPrice);
			current.setProductPrice(foreignTotalPrice);
			current.setADTotalPrice(foreignTotalPrice);
			current.setBPTotalPrice(foreignTotalPrice);
			applyForeignItems(current.getItems());
		}
	}

	private IView buildGrillView(TransactionUpdate t, IView view) {
		Transaction tr = (Transaction) t.getTransaction();
		// Treats the parsed view's first item as the grilling line, so an empty item list throws
		// here.
		IItemView grillingLine = (IItemView) view.getItemView().get(0);

		IView fullView = tr.createConsolidatedView();
		// Without a grilled child, the consolidated view goes out with no grill lines added.
		if (!grillingLine.hasGrilledChild()) {
			return fullView;
		}

		// path[0] is looked up among the transaction's items and matched against the consolidated
		// view by product code and item code.
		String[] path = tr.getGrill().getItemBeeingGrilled().getPath();
		TransactionItem current = tr.getItem(path[0]);
		IItemView currentView = findMatchingItemView(fullView.getItemView(), current);
		IItemView match = currentView;

		// Each step descends one level; when a level has no matching view, currentView stays at
		// the deepest match so far and match is null for that step.
		for (int i = 1; i < path.length; i++) {
			current = current.getItem(path[i]);
			match = findMatchingItemView(currentView.getItems(), current);
			if (match != null) {
				currentView = match;
			}
		}

		// Null means the last path step found no view, so the whole grilling line is appended
		// under the deepest matched view.
		if (match == null) {
			currentView.getItems().add(grillingLine);
			return fullView;
		}

		/*
		 * Split off the quantity being grilled so only that part carries the
		 * grill lines
		 */
		if (currentView.getQuantity() > grillingLine.getQuantity()) {
			// Only when the matched view holds more units than are being grilled is a split view
			// appended at the top level, and both then get rebuilt totals.
			IItemView splitView = currentView.split(grillingLine.getQuantity());
			fullView.getItemView().add(splitView);
			recalculateTotals(currentView);
			recalculateTotals(splitView);
		}

		// The old children are dropped so that only grill lines remain under the matched item.
		currentView.getItems().clear();
		addGrillChildren(currentView, grillingLine);

		return fullView;
	}

	/**
	 * Unit price 2.50 and quantity 3 give 7.50, which is stored as the total, AD and BP price.
	 */
	private void recalculateTotals(IItemView view) {
		BigDecimal total = view.getUnitPrice().multiply(BigDecimal.valueOf(view.getQuantity()));
		view.setTotalPrice(total);
		view.setADTotalPrice(total);
		view.setBPTotalPrice(total);
	}

	/**
	 * Copies only children flagged as grill lines, each cloned one level deeper than the target
	 * item.
	 */
	private void addGrillChildren(IItemView item, IItemView grillingLine) {
		List itemView = item.getItems();
		for (Iterator i = grillingLine.getItems().iterator(); i.hasNext();) {
			IItemView current = (IItemView) i.next();
			if (!current.isGrillLine()) {
				continue;
			}
			IItemView clon = current.clone(false);
			clon.setLevel(item.getLevel() + 1);
			itemView.add(clon);
		}
	}

	/**
	 * Returns the first child whose product code and item code both match, or null; a null code on
	 * the transaction item throws.
	 */
	private IItemView findMatchingItemView(List children, TransactionItem current) {
		for (Iterator j = children.iterator(); j.hasNext();) {
			IItemView candidate = (IItemView) j.next();
			if (current.getProductCode().equals(candidate.getProductCode()) && current.getItemCode().equals(candidate.getItemCode())) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * Send a created view to all the recipients
	 * 
	 * @param view
	 */
	private void sendView(IView view) {
		// Conversion comes first because the XML string is built once and reused for every
		// recipient.
		ViewConverter.convertAutoCondiments(view, CODListener.strings[0], SystemHelper.isOrderTaker());
		String viewString = view.toXML().toString();
		// Recipients are tried in list order, and a failure for one is logged before moving on to
		// the next.
		for (Iterator it = this.memberList.iterator(); it.hasNext();) {
			String iPartialUrl = (String) it.next();
			try {
				SendViewCommand sVC = new SendViewCommand(iPartialUrl, viewString);
				// A false result logs the address and then the response payload decoded from
				// UTF-8.
				if (!sVC.process()) {
					LOG.warn(new StringBuffer().append(CODListener.strings[1]).append(iPartialUrl).toString());
					LOG.warn(new StringBuffer().append(CODListener.strings[2]).append(UTF8Converter.utf8ToString(sVC.getPayload())).toString());
				}
			} catch (Throwable ce) {
				LOG.warn(new StringBuffer().append(CODListener.strings[3]).append(iPartialUrl).toString(), ce);
			}
		}
	}

	/**
	 * Load the class.
	 * 
	 * @param className    Name of the class to load
	 * @return Class matching the name given
	 */
	static Class loadClass(String className) {
		// NoClassDefFoundError is an Error, so when this runs during static initialization it
		// propagates without being wrapped.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Only a one-character input is XORed with 68 here; decode then applies its own mask on top.
	 */
	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		/* mask single-character strings */{
			if (c.length == 1)
				c[0] ^= (char) 68;
		}
		return c;
	}

	private static String decode(char[] c) {
		// XORs each char in place with a key chosen by i % 5, for example position 7 gives
		// remainder 2 and key 24, and interns the result.
		for (int i = 0, c_length = c.length; i < c_length; i++) {
			int iC = (int) c[i];

			/* decoding algorithm */{
				int iBase = 68;
				switch (i % 5) {
				case 0:
					iBase = 34;
					break;
				case 1:
					iBase = 26;
					break;
				case 2:
					iBase = 24;
					break;
				case 3:
					iBase = 123;
					break;
				}
				iC ^= iBase;
			}
			c[i] = (char) iC;
		}
		return new String(c).intern();
	}

}
