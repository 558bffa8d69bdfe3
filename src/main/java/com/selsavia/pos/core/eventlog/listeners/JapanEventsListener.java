/*
 * Turns a register's tlog stream into per-operator audit histories and half-hour UHC item counts,
 * then renders them as XML. The before and after rebuild callbacks sort each tlog by its numeric
 * type: overrings, refunds, sale reductions, custom reductions, authorizations and imported price
 * differences are appended to the current operator's session, and completed or overrung sales
 * adjust the UHC counters. For type 5 the order matters, because beforeRebuild caches the item's
 * amounts and afterRebuild reads them. The static methods find the listener attached to each
 * register and read its sessions or merged counts. afterRebuild and toXML lock the listener, and
 * UHC updates and reads also lock the counter object.
 */
package com.selsavia.pos.core.eventlog.listeners;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.ICashOperatorSession;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.Composition;
import com.selsavia.arch.product.CustomParameters;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.DataResponseHelper;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.core.eventlog.TlogCustom;
import com.selsavia.pos.core.eventlog.TlogLongText;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;
import com.selsavia.pos.core.ordersummary.ISummarizedItem;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Receives tlog callbacks and keeps the overrings, refunds, reductions,
 * authorizations and price differences of each operator session. It also
 * counts the UHC items sold.
 */
public final class JapanEventsListener implements ITelogListener {
	
	/**
	 * Set in onInitialize and cleared in onFinalize. Almost every callback dereferences it, so
	 * callbacks only work between those two calls.
	 */
	private IRegister register;
	/**
	 * One session for each operator.
	 */
	private final HashMap sessions = new LinkedHashMap();

	/**
	 * This is a temporary object used to keep reduction net amount while item
	 * is being processed.
	 */
	private BigDecimal pendingNetAmount;
	
	/**
	 * This is a temporary object used to keep reduction tax amount while item
	 * is being processed.
	 */
	private BigDecimal pendingTaxAmount;
	
	/**
	 * Counts the UHC items sold in the current and previous half hour periods.
	 */
    private final UHC uhc = new UHC();

	/**
	 * All the UHC items, loaded on initialize.
	 */
	private static List allUhcItems = null;
	
	/**
	 * allUhcItems is static, so the first listener to initialize fills it and later instances
	 * reuse it. getUHCItemsXml iterates it, so it needs at least one initialized listener.
	 */
	public void onInitialize(IRegister register) {
		this.register = register;
		
		if (allUhcItems == null) {
			// Get all UHC items once.
			allUhcItems = new LinkedList();
			// Scans every product once and keeps only the product codes that pass UHC.isUhcItem.
			for (Iterator i = ProductDb.getInstance().getProduct().values().iterator(); i.hasNext();) {
				IProduct product = (IProduct) i.next();
				if (UHC.isUhcItem(product)) {
					allUhcItems.add(product.getProductCode());
				}
			}
		}
	}

	/**
	 * Chooses a handler by tlog type. Example: type 224 on a last transaction of kind 1 records a
	 * refund and returns before any UHC counting; kinds 2 and 9 return with nothing done; any
	 * other kind adds its UHC items with factor 1, unless the sale status is 64.
	 */
	public synchronized void afterRebuild(Tlog tlog) {
		// Fetched once for every case. Cases 6 and 224 dereference it, so a last transaction must
		// exist for those types.
		ITransaction currentTransaction = this.register.getLastTransaction();
		switch (tlog.getType()) {
			case 8: recordOverring(tlog); 
				// Factor -1 takes back the UHC counts that the completed sale added earlier, in
				// whichever half hour it falls.
				synchronized (this.uhc) { this.uhc.computeUHCItems(currentTransaction, -1); }
				break;
			// Depends on beforeRebuild having cached the pending amounts for this same tlog.
			case 5: recordSaleReduction((TLogNewSale) tlog); break;
			case 210: recordAuthorization((TlogText) tlog); break;
			case 221:
				TlogCustom custom = (TlogCustom) tlog; 
				// Only custom type 11 is recorded; other custom types fall through and are
				// ignored.
				switch (custom.getCustomType()) {
					case CUSTOM_REDUCTION_EVENT: recordReduction((TlogCustom) tlog); break;
				}
				break;
			// Creates the session of the current operator.
			case 203: currentSession(); break;
			// Drops every operator session along with all of its histories.
			case 51: this.sessions.clear(); break;
			// A type 6 tlog is a refund only when the last transaction is of kind 1.
			case 6: if (currentTransaction.getKind() == 1) { recordRefund(tlog); }; break;
			case 224: 
				switch (currentTransaction.getKind()) {
					case 1: recordRefund(tlog); return;
					case 2:
					case 9: return;
				}
				// Transactions with sale status 64 are not counted.
				if (currentTransaction.getSaleStatus() != 64) {
					synchronized (this.uhc) { this.uhc.computeUHCItems(currentTransaction, 1); }
				}
				break;
			case 240:
				recordPriceDiff((TlogLongText)tlog);
				break;
			default:;
		}
	}
	
	/**
	 * Runs before the tlog changes the transaction and is not synchronized. For type 5 it stores
	 * the item's net and tax totals so recordSaleReduction can compare them with the values after
	 * the reduction.
	 */
	public void beforeRebuild(Tlog tlog) {
		switch (tlog.getType()) {
			case 5:
				TLogNewSale sale = (TLogNewSale) tlog;
				// The item code in the tlog must match an item of the current transaction, or the
				// next line fails.
				TransactionItem item = this.register.getCurrentTransaction().getItem(sale.getItemCode());
				this.pendingNetAmount = item.getNetTotalAmount(true);
				this.pendingTaxAmount = item.getTaxTotalAmount(true);
				break;
			default:
		}
	}
	
	/**
	 * The text holds at least eight '|'-separated fields: date, order id, product code, quantity,
	 * count, price before, price after and type. Field 0 must be at least 14 characters long, and
	 * fields 3 and 4 must be integers; otherwise the substring or parseInt call throws. With no
	 * operator logged in, nothing is recorded.
	 */
	private void recordPriceDiff(TlogLongText tlog) {
		OperatorSession session = currentSession();
		if (session != null) {
			String[] itens = StringHelper.split(tlog.getTlogTextData(), '|');
			OrderImported event = new OrderImported(); 
			event.date = itens[0].substring(0, 14);
			event.orderId = itens[1];
			event.productCode = itens[2];
			event.quantity = Integer.parseInt(itens[3]);
			event.count = Integer.parseInt(itens[4]);
			event.priceBefore = StringHelper.parseBigDecimal(itens[5]);
			event.priceAfter = StringHelper.parseBigDecimal(itens[6]);
			event.type = itens[7];
			session.priceDiffHistory.add(event);
		}
	}

	
	/**
	 * The custom data holds records separated by ';', and each record has nine '|'-separated
	 * fields. Each record becomes its own Event.
	 */
	private void recordReduction(TlogCustom reduction) {
		OperatorSession currentSession = currentSession();
		if (currentSession != null) {
			String[] reductionData = StringHelper.splitOnChar(reduction.getCustomData(), ';');
			for (int i = 0; i < reductionData.length; i++) {
				String[] values = StringHelper.splitOnChar(reductionData[i], '|');
				
				Event event = new Event();
				event.date = values[0];
				event.orderNumber = StringHelper.parseInt(values[1]);
				event.productCode = values[2];
				event.quantity = StringHelper.parseInt(values[3]);
				event.itemCount = StringHelper.parseInt(values[4]);
				event.netAmount = StringHelper.parseBigDecimal(values[5]);
				event.taxAmount = StringHelper.parseBigDecimal(values[6]);
				event.priceDifference = StringHelper.parseBigDecimal(values[7]);
				// inTotalStatus is true only when the ninth field equals this exact table entry.
				event.inTotalStatus = strings[28].equals(values[8]);
			
				currentSession.reductionHistory.add(event);
			}
		}
	}

	/**
	 * The order number comes from the current transaction if there is one, otherwise from text 4
	 * when that text is non-empty (it must then parse as a long). Otherwise it stays -1, and
	 * addAuthorizationEvents leaves it out.
	 */
	private void recordAuthorization(TlogText tlog) {
		String description = tlog.getTlogText1();

		OperatorSession currentSession = currentSession();
		if (currentSession != null) {
			Transaction currentTransaction = this.register.getCurrentTransaction();
			
			Event event = new Event();
			event.date = DateWrapper.formatDate(strings[8], tlog.getDateTimeParsed());
			if (currentTransaction != null) {
				event.orderNumber = currentTransaction.getOrderNumber();
			} else if (tlog.getTlogText4().length() > 0) {
				// Try to get order number on tlog 4.
				event.orderNumber = Long.parseLong(tlog.getTlogText4());
			}
			event.detail = description;
			
			currentSession.authorizationHistory.add(event);
		}
	}
	
	/**
	 * Only operation type 0 is recorded. Quantity is the quantity before the reduction: an item
	 * now at 2 with tlog quantity 1 gives quantity 3 and itemCount 1. priceDifference is the net
	 * before minus the net after: 300 before and 200 after gives 100.
	 */
	private void recordSaleReduction(TLogNewSale tlog) {
		OperatorSession currentSession = currentSession();
		if ( (currentSession != null) && (tlog.getOperationType() == 0)) {
			Transaction currentTransaction = this.register.getCurrentTransaction();
			TransactionItem item = currentTransaction.getItem(tlog.getItemCode());
			
			Event event = new Event();
			event.date = DateWrapper.formatDate(strings[8], tlog.getDateTimeParsed());
			event.orderNumber = currentTransaction.getOrderNumber();
			event.productCode = item.getProductCode();
			event.quantity = item.getQuantity() + tlog.getQtdItems();
            event.netAmount = this.pendingNetAmount;
			event.taxAmount = this.pendingTaxAmount;
			event.itemCount = tlog.getQtdItems();
			event.priceDifference = event.netAmount.subtract(item.getNetTotalAmount(true));
			event.inTotalStatus = currentTransaction.hasBeenInTotalStatus();
			
			currentSession.reductionHistory.add(event);
		}
	}
	
	/**
	 * Same construction as recordOverring, but the events go to refundHistory. The order date,
	 * quantity and totals are read once and copied into every item event.
	 */
	private void recordRefund(Tlog tlog) {
		OperatorSession currentSession = currentSession();
		if (currentSession != null) {
            IOrderSummary transaction = this.register.getLastTransaction();
			String formattedDate = DateWrapper.formatDate(strings[8], tlog.getDateTimeParsed());
			int itemCount = transaction.getTotalQuantity();
			long orderNumber = transaction.getOrderNumber();
			BigDecimal netAmount = transaction.getNetTotalAmount();
			BigDecimal taxAmount = transaction.getTaxTotalAmount();
			for (Iterator i = transaction.getSummarizedItems().iterator(); i.hasNext();) {
				addItemEvents((ITransactionItem) i.next(), currentSession.refundHistory, formattedDate, orderNumber, itemCount, 1, netAmount, taxAmount);
			}
		}
	}
	
	/**
	 * Walks the last transaction's summarized items with factor 1, and each item adds its events
	 * to overringHistory.
	 */
	private void recordOverring(Tlog tlog) {
		OperatorSession currentSession = currentSession();
		if (currentSession != null) {
            IOrderSummary transaction = this.register.getLastTransaction();
			String formattedDate = DateWrapper.formatDate(strings[8], tlog.getDateTimeParsed());
			int itemCount = transaction.getTotalQuantity();
			long orderNumber = transaction.getOrderNumber();
			BigDecimal netAmount = transaction.getNetTotalAmount();
			BigDecimal taxAmount = transaction.getTaxTotalAmount();
			for (Iterator i = transaction.getSummarizedItems().iterator(); i.hasNext();) {
				addItemEvents((ITransactionItem) i.next(), currentSession.overringHistory, formattedDate, orderNumber, itemCount, 1, netAmount, taxAmount);
			}
		}
	}

	/**
	 * Creates the events to overring and refund. Sub-items of class 4 items and
	 * components of class 3 items that are not in the product composition get
	 * events of their own.
	 */
	private void addItemEvents(ITransactionItem item, List target,
			String formattedDate, long orderNumber, int itemCount, int factor, BigDecimal netAmount,
			BigDecimal taxAmount) {
		// Items with zero or negative quantity are skipped together with everything beneath them.
		if (item.getQuantity() <= 0) {
			return;
		}
		
		// factor is 1 at the top level and the parent's scaled quantity when nested. Example: a
		// class 4 item of quantity 2 holding a sub-item of quantity 3 yields a sub-item event with
		// quantity 6.
		int quantity = factor * item.getQuantity();
		
		// Class 4: only the sub-items are recorded.
		if (item.getProductClass() == 4) {
			// The class 4 item gets no event of its own; its quantity is passed down as the
			// factor.
			for (Iterator i = item.getSummarizedItems().iterator(); i.hasNext();) {
				addItemEvents((ITransactionItem) i.next(), target, formattedDate, orderNumber, itemCount, quantity, netAmount, taxAmount);
			}
			return;
		}
		
		Event event = new Event();
		event.date = formattedDate;
		event.orderNumber = orderNumber;
		event.orderQuantity = itemCount;
		event.orderNetTotal = netAmount;
		event.orderTaxTotal = taxAmount;
		event.productCode = item.getProductCode();
		event.quantity = quantity;
		event.netAmount = ((ITransactionItem) item).getNetTotalAmount(true);
		event.taxAmount = ((ITransactionItem) item).getTaxTotalAmount(true);
		// detail holds the id of the register's manager at the moment of recording.
		event.detail = this.register.getManager().getId();
		addGrillComponents((ITransactionItem) item, event);
		
		// The event is added before any component events, so in the list a class 3 item comes
		// before its separately recorded components.
		target.add(event);
		
		// Class 3: grilled components of the composition go into this event,
		// the other components get events of their own.
		if (item.getProductClass() == 3) { 
			for (Iterator i = item.getSummarizedItems().iterator(); i.hasNext();) {
				ITransactionItem componentItem = (ITransactionItem) i.next();

				// Recursive call for class 4 items inside composition.
				if (componentItem.getProductClass() == 4) {
					// Class 4 components are expanded in place and scaled by the class 3 item's
					// quantity.
					for (Iterator j = componentItem.getSummarizedItems().iterator(); j.hasNext();) {
						addItemEvents((ITransactionItem) j.next(), target, formattedDate, orderNumber, itemCount, quantity, netAmount, taxAmount);
					}
					continue;
				}
				
				// The composition is looked up from the parent item's code. A sub-item that
				// matches one of its components adds its grilled sub-items to the parent's event
				// and gets no event of its own.
				IProduct product = ProductDb.getInstance().getProduct(item.getProductCode());
				boolean itemNotFound = true;
				if (product != null) {
					Composition composition = product.getComposition();
					if (composition !=  null) {
						for (Iterator j = composition.getComponent().iterator(); j.hasNext();) {
							Component component = (Component) j.next();
							if (componentItem.getProductCode().equals(component.getProductCode())) {
								itemNotFound = false;
								addGrillComponents(componentItem, event);
								break;
							} 
						}
					}
				}
				// Components that are not in the composition get their own event, as do all
				// components when the product or its composition is missing. Their quantities are
				// scaled by the parent's quantity.
				if (itemNotFound) {
					addItemEvents(componentItem, target, formattedDate, orderNumber, itemCount, quantity, netAmount, taxAmount);
				}
			}
			return;
		}
	}
	
	/**
	 * Adds the grilled sub-items of the item that have a non-zero net amount
	 * to the event.
	 */
	private void addGrillComponents(ITransactionItem item, Event event) {
		// Only direct sub-items are examined. The quantity recorded is the sub-item's own and is
		// not scaled by the parent's quantity.
		for (Iterator i = item.getSummarizedItems().iterator(); i.hasNext();) {
			ISummarizedItem component = (ISummarizedItem) i.next();
			
			BigDecimal netAmount = component.getNetTotalAmount(true);
			if (!component.isGrilled() || netAmount.compareTo(SystemHelper.ZERO) == 0) {
				continue;
			}
			
			GrillComponent grillComponent = new GrillComponent();
			grillComponent.productCode = component.getProductCode();
			grillComponent.quantity = component.getQuantity();
			grillComponent.netAmount = netAmount;
			grillComponent.taxAmount = component.getTaxTotalAmount(true);
			
			event.grillComponents.add(grillComponent);
		}
	}
	
	/**
	 * Creates one session for each operator the first time it is needed, paired with the cash
	 * flow's session for that operator. It returns null when no operator is logged in, and every
	 * record method then does nothing.
	 */
	private OperatorSession currentSession() {
		CrewMember operator = this.register.getOperator();
		if (operator != null) {
			OperatorSession session = (OperatorSession) this.sessions.get(operator);
			if (session == null) {
				session = new OperatorSession(operator, this.register.getCashFlow().getOperatorSession(operator));
				this.sessions.put(operator, session);
			}
			return session;
		}
		return null;
	}
	
	/**
	 * Histories are discarded and the register reference is dropped, so onInitialize must run
	 * again before any further callback. The static allUhcItems list is kept.
	 */
	public void onFinalize() {
		this.sessions.clear();
		this.register = null;
	}
	
	/**
	 * These values index EVENTS and select the history in addOperatorSession. EVENT_DIFF_PRICE is
	 * handled separately by toXML.
	 */
	public static final int EVENT_OVERRING = 0;
	public static final int EVENT_REFUND = 1;
	public static final int EVENT_REDUCTION = 2;
	public static final int EVENT_AUTHORIZATION = 3;
	public static final int EVENT_DIFF_PRICE = 4;
	/**
	 * Labels indexed by the event constants; toXML writes EVENTS[event] as an attribute, so only
	 * indices 0 to 4 are valid.
	 */
	public static final String[] EVENTS = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars(""))};
	/**
	 * Compared with TlogCustom.getCustomType in afterRebuild for tlog type 221.
	 */
	public static final int CUSTOM_REDUCTION_EVENT = 11;
	/**
	 * Holds one operator's five histories, each in recording order. Equality and hash are taken
	 * from the operator.
	 */
	private static final class OperatorSession {
		private final CrewMember operator;
		/**
		 * Supplies the login and logout times, grand totals, coupon values and unauthorized drawer
		 * openings written by addOperatorSession.
		 */
		private final ICashOperatorSession drawerIO;
		private final List overringHistory = new LinkedList();
		private final List refundHistory = new LinkedList();
		private final List reductionHistory = new LinkedList();
		private final List authorizationHistory = new LinkedList();
		private final List priceDiffHistory = new LinkedList();
		
		private OperatorSession(CrewMember operator, ICashOperatorSession operatorSession) {
			super();
			this.operator = operator;
			this.drawerIO = operatorSession;
		}

		public boolean equals(Object obj) {
			return this.operator.equals(obj);
		}
		
		public int hashCode() {
			return this.operator.hashCode();
		}
		
		public String toString() {
			return this.operator.toString();
		}
	}
	
	/**
	 * Shared by overring, refund, reduction and authorization records; each kind fills only the
	 * fields that its XML writer reads.
	 */
	private static final class Event {
		private String date;
		/** -1 when unknown; only authorization events may have no order number. */
		private long orderNumber = -1;
		/**
		 * Holds the authorization text for authorizations and the manager id for overrings and
		 * refunds.
		 */
		private String detail;
		/**
		 * Total quantity of the whole order, repeated on each item event.
		 */
		private int orderQuantity;
		private BigDecimal orderNetTotal;
		private BigDecimal orderTaxTotal;
		private String productCode;
		private int quantity;
		private BigDecimal netAmount;
		private BigDecimal taxAmount;
		/**
		 * For reductions, the quantity removed by the tlog.
		 */
		private int itemCount;
		/**
		 * Net amount before the reduction minus net amount after it.
		 */
		private BigDecimal priceDifference;
		private boolean inTotalStatus;
		private List grillComponents = new ArrayList();
	}
	
	/**
	 * One imported price-difference record, filled field by field from the '|'-separated tlog
	 * text.
	 */
	private static final class OrderImported {
		private String orderId;
		private int quantity;
		private int count;
		private String productCode;
		private String date;
		private String type;
		private BigDecimal priceBefore;
		private BigDecimal priceAfter;
	}
	
	/**
	 * Subobject of Event to keep grilled components details.
	 */
	private static final class GrillComponent {
		private String productCode;
		private int quantity;
		private BigDecimal netAmount;
		private BigDecimal taxAmount;
	}

	/**
	 * Builds the XML with the UHC item counts of the previous period, summed
	 * over all the controlled registers.
	 */
	public static StringBuffer getUHCItemsXml() {
		// Without a business day the register list stays empty, but the response is still built
		// from allUhcItems with empty counts. Registers whose state update throws
		// RecoverableException are skipped after the stack trace is printed.
		String wayBusinessDay = WayController.getInstance().getWayBusinessDay();
		List allRegisters = new LinkedList();
		if (wayBusinessDay != null) {
			// load all the registers once
			for (Iterator i = WayController.getInstance().getAllControlledPOS(); i.hasNext();) {
				NodeInformation node = (NodeInformation) i.next();
				try {
					allRegisters.add(WayController.getInstance().updatePosState(node.getNodeName(), wayBusinessDay).getRegister());
				} catch (RecoverableException e) {
					e.printStackTrace(System.out);
				}
			}
		}

		UHC uhcInfo = new UHC();
		JapanEventsListener[] listeners = getListeners((IRegister[]) allRegisters.toArray(new IRegister[allRegisters.size()]));
		for (int i = 0; i < listeners.length; i++) {
			synchronized (listeners[i].uhc) {
				// Rolling before merging makes previousCounts refer to the half hour that just
				// ended, even if no sale has arrived since.
				listeners[i].uhc.rollPeriod();
				uhcInfo.mergeFrom(listeners[i].uhc);
			}
		}
		
		// some items will not come in the previous count, add it if it's absent
		for (Iterator i = allUhcItems.iterator(); i.hasNext();) {
			String itemCode = (String) i.next();
			if (!uhcInfo.previousCounts.containsKey(itemCode)) {
				// Absent items get an empty string instead of a Double, so their count attribute
				// is written empty.
				uhcInfo.previousCounts.put(itemCode, "");
			} 
		}
		
		// filter the items we need
		boolean wasLastPeriodBreakfast = uhcInfo.wasLastPeriodOnBF();
		XMLString xml = new XMLString(2048);
		DataResponseHelper.startResponseTag(xml, 5, null, null, null, null);
		xml.addTagDontClose(strings[42]);
		
		for (Iterator i = uhcInfo.previousCounts.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String itemCode = entry.getKey().toString();
			IProduct product = ProductDb.getInstance().getProduct(itemCode);

			// canAddUhcItem decides from the product's custom parameter and the breakfast flag.
			if (!canAddUhcItem(product, wasLastPeriodBreakfast)) {
				continue;
			}

			xml.addTagDontClose(strings[40]);
			xml.addAttribute(strings[39], itemCode);
			xml.addAttribute(strings[10], product.getProductName().getShortName());
			// Counts are Doubles, so the attribute holds a decimal such as 1.5.
			xml.addAttribute(strings[41], entry.getValue().toString());
			xml.closeTag();
		}
		// Closes the item list tag and then the response tag opened by startResponseTag.
		xml.closeTag();
		xml.closeTag();
		
		return xml.getBuffer();
	}

	/**
	 * Keeps two maps from product code to a Double count: one for the current half hour and one
	 * for the half hour before it. periodStart records the start of the current half hour, and
	 * rollPeriod shifts or clears the maps when the half hour changes.
	 */
	private static final class UHC {
		/** Length of a counting period. */
		private static final long THIRTY_MINUTES = 1000 * 60 * 30; 

		private Map previousCounts = new HashMap(60);
		private Map currentCounts = new HashMap(60);
		/**
		 * Reused for every calculation; after updateCalendar it holds the start of the current
		 * half hour.
		 */
		private Calendar calendar = Calendar.getInstance();
		/**
		 * Zero means no period has started; the first rollPeriod only sets it.
		 */
		private long periodStart = 0;
		private static String[] strings = {decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")), decode(toChars(""))};

        /** Adds the UHC items of the transaction, multiplied by the factor, to the period it belongs to. */
        private synchronized void computeUHCItems(IOrderSummary transaction, int factor) {
            // Rolling first makes the calendar hold the current period's start. Example: at 10:45
            // the period starts at 10:30, so a sale at 10:10 goes to previousCounts, one at 09:55
            // is ignored and one at 10:40 goes to currentCounts.
            this.rollPeriod();
            long transactionTime = transaction.getSaleDateTime().getTime();
            
            // transactions older than the previous period are ignored
            if (transactionTime < this.calendar.getTimeInMillis() - UHC.THIRTY_MINUTES) {
                return;
            }
            Map map = transactionTime < this.calendar.getTimeInMillis() ? previousCounts : currentCounts;

            for (Iterator itemsIterator = transaction.getSummarizedItems().iterator(); itemsIterator.hasNext();) {
                ISummarizedItem item = (ISummarizedItem) itemsIterator.next();
                IProduct product = ProductDb.getInstance().getProduct(item.getProductCode());
                
                // Counts both the default composition of the product and the sub-items actually
                // sold, so a UHC item can be counted through each path.
                countComponents(product, map, factor, item.getQuantity()); 
                countUhcItems(item, map, factor, 1);
            }
        }
        
		/**
		 * Tells whether the period that just ended was a breakfast period.
		 */
		private synchronized boolean wasLastPeriodOnBF() {
			// The calendar ends on the current period's start, so one second earlier falls in the
			// period just ended. At 10:45 it checks 10:29:59.
			this.updateCalendar();
			return SystemHelper.isBreakfastPeriod(new Date(this.calendar.getTimeInMillis() - 1000));
		}
		
		/**
		 * Walks the sub-items recursively. Grilled UHC sub-items are counted as their quantity
		 * times the accumulated parent quantity times their serving factor; any other sub-item is
		 * searched further with the multiplied quantity. Example: an item of quantity 2 with a
		 * grilled UHC sub-item of quantity 1 and serving factor 0.5 adds 1.0 times the factor.
		 */
		private void countUhcItems(ISummarizedItem snapshotItem, Map counter, int factor, int quantityMultiplier) {
			int itemQuantity = quantityMultiplier * snapshotItem.getQuantity();
			IProduct product = ProductDb.getInstance().getProduct(snapshotItem.getProductCode());
			for (Iterator i = snapshotItem.getSummarizedItems().iterator(); i.hasNext();) {
				ISummarizedItem grillComponentItem = (ISummarizedItem) i.next();
				IProduct grillComponent = ProductDb.getInstance().getProduct(grillComponentItem.getProductCode());
				if (isUhcItem(grillComponent) && grillComponentItem.isGrilled()) {
					// Grilled UHC item: counted with the serving factor of the component.
					Component component = product.getComponent(Integer.parseInt(grillComponentItem.getProductCode()));
					double servingFactor = component.getServingFactor() == null ? 1 : component.getServingFactor().doubleValue();
					addCount(grillComponentItem.getProductCode(), counter, grillComponentItem.getQuantity() * itemQuantity, servingFactor, factor);
				} else {
					countUhcItems(grillComponentItem, counter, factor, itemQuantity);
				}
			}
		}

		/**
		 * Walks the product's static composition using default quantities. A UHC child adds its
		 * default quantity times its serving factor times factor and multiplier; other children
		 * are searched further with the multiplier times their default quantity. Example: an item
		 * of quantity 3 whose non-UHC component of default 2 holds a UHC component of default 1
		 * and serving factor 1 adds 6.
		 */
		private void countComponents(IProduct product, Map counter, int factor, int quantityMultiplier) {
			if (product == null || product.getComposition() == null || product.getComposition().getComponent() == null) {
				return;
			}
			
			for (Iterator i = product.getComposition().getComponent().iterator(); i.hasNext();) {
				Component component = (Component) i.next();
				IProduct child = ProductDb.getInstance().getProduct(component.getProductCode());
				int componentQuantity = component.getDefaultQuantity();
				double servingFactor = component.getServingFactor() == null ? 1 : component.getServingFactor().doubleValue();

				if (isUhcItem(child)) {
					addCount(child.getProductCode(), counter, componentQuantity, servingFactor, factor * quantityMultiplier);
				} else {
					countComponents(child, counter, factor, quantityMultiplier * componentQuantity);
				}
			}
		}
		
		/**
		 * True only for class 1 products whose custom parameter matches one of three table values;
		 * it returns false for a null product, null parameters or a missing parameter.
		 */
		private static boolean isUhcItem(IProduct product) {
			if (product == null || product.getProductClass() != 1) {
				return false;
			}
			
			CustomParameters params = product.getCustomParameters();
			if (params == null) {
				return false;
			}
			
			String uhcItemString = params.getParameter(strings[3], null);
			if (uhcItemString == null) {
				return false;
			}
			
			return strings[1].equals(uhcItemString) || strings[0].equals(uhcItemString) || strings[2].equals(uhcItemString);
		}
		
		/**
		 * Adds factor times quantity times servingFactor to the stored count, starting from 0.
		 * Factor -1 can take a count below zero.
		 */
		private void addCount(String productCode, Map counter, int quantity, double servingFactor, int factor) {
			Double count = (Double) counter.get(productCode);
			if (count == null) {
				count = new Double(0);
			}
			counter.put(productCode, new Double(count.doubleValue() + (factor * quantity * servingFactor)));
		}

		/**
		 * Truncates the current time to the most recent :00 or :30. Example: 10:47:12.345 becomes
		 * 10:30:00.000.
		 */
		private void updateCalendar() {
			this.calendar.setTimeInMillis(System.currentTimeMillis());
			if (this.calendar.get(Calendar.MINUTE) >= 30) {
				this.calendar.set(Calendar.MINUTE, 30);
			} else {
				this.calendar.set(Calendar.MINUTE, 0);
			}
			this.calendar.set(Calendar.SECOND, 0);
			this.calendar.set(Calendar.MILLISECOND, 0);
		}
		
		/**
		 * Moves to the current half hour period. After exactly one period the
		 * current counts become the previous ones, otherwise both are cleared.
		 */
		private void rollPeriod() {
			// Example: periodStart 10:00 and now 10:31 gives a difference of thirty minutes, so
			// the maps shift. If now is 11:05, both maps are cleared.
			this.updateCalendar();
			if (this.periodStart == 0) {
				this.periodStart = this.calendar.getTimeInMillis();
				return;
			}

			long difference = this.calendar.getTimeInMillis() - this.periodStart;
			// still in the same period - do nothing
			if (difference == 0) { 
				return;
			}
			
			// next period
			if (difference == THIRTY_MINUTES) {
				// The map is handed over, not copied, and the counts that were previous are
				// dropped.
				this.previousCounts = this.currentCounts;
				this.currentCounts = new HashMap(60);
			} else {
				// more than one period has passed
				this.previousCounts.clear();
				this.currentCounts.clear();
			}
			this.periodStart = this.calendar.getTimeInMillis();
		}
		
		/**
		 * Takes the given uhc and adds it to the current one.
		 */
		private void mergeFrom(UHC anotherUhc) {
			// Only the other counter's previous counts are added; its current counts are ignored.
			// Values must be Doubles.
			for (Iterator i = anotherUhc.previousCounts.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Double incomingValue = (Double) entry.getValue();
				Double originalValue = (Double) this.previousCounts.get(entry.getKey());
				if (originalValue == null) {
					originalValue = new Double(0);
				}
				this.previousCounts.put(entry.getKey(), new Double(originalValue.doubleValue() + incomingValue.doubleValue()));
			}
		}

		/**
		 * A single-character string has its character XORed with 64 before decode; longer strings
		 * pass through unchanged.
		 */
		private static char[] toChars(String s) {
			char[] c = s.toCharArray();
			if (c.length == 1) {
				c[0] ^= 64;
			}

			return c;
		}

		/**
		 * XORs each character in place with a key chosen by its position modulo 5, then interns
		 * the result. These keys differ from the outer class's keys, so the two decode methods are
		 * not interchangeable.
		 */
		private static String decode(char[] encoded) {
			for (int i = 0; i < encoded.length; i++) {
				int key;
				switch (i % 5) {
					case 0: key = 34; break;
					case 1: key = 7; break;
					case 2: key = 68; break;
					case 3: key = 74; break;
					default: key = 64; break;
				}
				encoded[i] ^= key;
			}
			return new String(encoded).intern();
		}
	}
	
	/**
	 * The product must not be null. It returns false if the parameter is missing, true for one
	 * value, only after a breakfast period for a second, only after a non-breakfast period for a
	 * third, and true for any other value.
	 */
	private static boolean canAddUhcItem(IProduct product, boolean wasLastPeriodOnBF) {
		CustomParameters customParams = product.getCustomParameters();
		if (customParams == null) {
			return false;
		}
		String uhcItemString = customParams.getParameter(strings[4], null);
		if (uhcItemString == null) {
			return false;
		} 
		if (strings[3].equals(uhcItemString)) {
			return true;
		} else if (strings[5].equals(uhcItemString)) {
			return wasLastPeriodOnBF;
		} else if (strings[2].equals(uhcItemString)) {
			return !wasLastPeriodOnBF;
		}
		return true;
	}

	/**
	 * Event 4 goes to addDiffPriceResponse with its own root tag. For any other event, each
	 * register gets one POS tag holding its listener's sessions, and a register without the
	 * listener gets an empty tag. listeners[i] corresponds to registers[i].
	 */
	public static void toXML(XMLString xml, int event, IRegister[] registers) {
		if (event == EVENT_DIFF_PRICE) {
			addDiffPriceResponse(xml, registers);
			return;
		}

		JapanEventsListener[] listeners = getListeners(registers);
		DataResponseHelper.startResponseTag(xml, 5, null, null, null, null);
		
		xml.addTagDontClose(strings[0]);
		xml.addAttribute(strings[1], JapanEventsListener.EVENTS[event]);
		
		for (int i = 0; i < registers.length; i++) {
			DataResponseHelper.startPosTag(xml, registers[i], registers[i].getPodId());
			if (listeners[i] != null) {
				// Takes the same lock as afterRebuild, so the histories cannot change while they
				// are being written.
				synchronized (listeners[i]) {
					for (Iterator j = listeners[i].sessions.values().iterator(); j.hasNext();) {
						addOperatorSession(xml, event, (OperatorSession) j.next());
					}
				}
			}
			xml.closeTag();
		}
		
		// Closes the event tag and then the response tag.
		xml.closeTag();
		xml.closeTag();
	}
	
	/**
	 * Writes a root tag and a header tag with the generation time, then a store tag carrying the
	 * store id and the business day of the first register that has one. Each non-null register
	 * then gets a POS tag with the price-difference events of all its sessions.
	 */
	private static void addDiffPriceResponse(XMLString xml, IRegister[] registers) {
		xml.addTagDontClose(strings[34]);
		xml.addTagDontClose(strings[38]);
		xml.addAttribute(strings[35], strings[29]);
		xml.addAttribute(strings[31], DateWrapper.formatDate(strings[36], new Date()));
		
		xml.addTagDontClose(strings[33]);
		xml.addAttribute(strings[30], StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId());
		for (int i = 0; i < registers.length; i++) {
			// Stops at the first register with a business day, so only one business day attribute
			// is written.
			if (registers[i] != null && registers[i].getBusinessDay() != null) {
				xml.addAttribute(strings[37], registers[i].getBusinessDay());
				break;
			}
		}
		
		for (int i = 0; i < registers.length; i++) {
			if (registers[i] == null) {
				continue;
			}
			
			xml.addTagDontClose(strings[32]);
			xml.addAttribute(strings[30], registers[i].getPosId());
			JapanEventsListener[] listeners = getListeners(registers);
			for (Iterator j = listeners[i].sessions.values().iterator(); j.hasNext();) {
				addDiffPriceEvents(xml, (OperatorSession) j.next());
			}
			xml.closeTag();
		}
		
	}
	
	/**
	 * For each register, finds the tlog listener whose runtime class is exactly the class named by
	 * strings[56]. That class is loaded once and cached in listenerClass. An entry stays null when
	 * the register has no such listener, and registers must not be null.
	 */
	private static JapanEventsListener[] getListeners(IRegister[] registers) {
		JapanEventsListener[] listeners = new JapanEventsListener[registers.length];
		for (int i = 0; i < listeners.length; i++) {
			ITelogListener[] tlogListeners = registers[i].getTlogListener().getListeners();
			for (int j = 0; j < tlogListeners.length; j++) {
				if (tlogListeners[j].getClass() == (JapanEventsListener.listenerClass == null ? (JapanEventsListener.listenerClass = JapanEventsListener.classForName(strings[56])) : JapanEventsListener.listenerClass)) {
					listeners[i] = (JapanEventsListener) tlogListeners[j];
					break;
				}
			}
		}
		return listeners;
	}
	
	/**
	 * Null until the first getListeners call loads it.
	 */
	private static Class listenerClass;
	
	/**
	 * Writes the operator and drawer details, then the history chosen by event. The logout time
	 * appears only when set, and unauthorized openings only when positive.
	 */
	private static void addOperatorSession(XMLString xml, int event, OperatorSession session) {
		xml.addTagDontClose(strings[9]);
		xml.addAttribute(strings[14], session.operator.getId());
		xml.addAttribute(strings[10], session.operator.getName());
		xml.addAttribute(strings[16], DateWrapper.formatDate(strings[8], session.drawerIO.getLoginTime()));
		if (session.drawerIO.getLogoutTime() != null) {
			xml.addAttribute(strings[13], DateWrapper.formatDate(strings[8], session.drawerIO.getLogoutTime()));
		}
		xml.addAttribute(strings[15], session.drawerIO.getInitialGT());
		xml.addAttribute(strings[7], session.drawerIO.getFinalGT());
		xml.addAttribute(strings[6], session.drawerIO.getInitialCoupon());
		xml.addAttribute(strings[11], session.drawerIO.getFinalCoupon());
		if (session.drawerIO.getUnauthorizedCashDrawerOpenings() > 0) {
			xml.addAttribute(strings[12], session.drawerIO.getUnauthorizedCashDrawerOpenings());
		}
		switch (event) {
			case EVENT_OVERRING: addOverringEvents(xml, session); break;
			case EVENT_REFUND: addRefundEvents(xml, session); break;
			case EVENT_REDUCTION: addReductionEvents(xml, session); break;
			case EVENT_AUTHORIZATION: addAuthorizationEvents(xml, session); break;
			case EVENT_DIFF_PRICE: addDiffPriceEvents(xml, session); break;
		}
		xml.closeTag();
	}
	
	private static void addAuthorizationEvents(XMLString xml, OperatorSession session) {
		for (Iterator i = session.authorizationHistory.iterator(); i.hasNext();) {
			Event event = (Event) i.next();
			xml.addTagDontClose(strings[20]);
			xml.addAttribute(strings[22], event.date);
			// Authorizations that found no order number keep -1, and the attribute is then left
			// out.
			if (event.orderNumber >= 0) {
				xml.addAttribute(strings[18], event.orderNumber);
			}
			xml.addAttribute(strings[26], event.detail);
			xml.closeTag();
		}
	}
	
	/**
	 * Writes the same attributes as addRefundEvents, including the order totals repeated on each
	 * item and the grilled components nested inside.
	 */
	private static void addOverringEvents(XMLString xml, OperatorSession session) {
		for (Iterator i = session.overringHistory.iterator(); i.hasNext();) {
			Event event = (Event) i.next();
			xml.addTagDontClose(strings[20]);
			xml.addAttribute(strings[22], event.date);
			xml.addAttribute(strings[18], event.orderNumber);
			xml.addAttribute(strings[25], event.orderQuantity);
			xml.addAttribute(strings[24], event.orderNetTotal);
			xml.addAttribute(strings[19], event.orderTaxTotal);
			xml.addAttribute(strings[17], event.productCode);
			xml.addAttribute(strings[23], event.quantity);
			xml.addAttribute(strings[21], event.netAmount);
			xml.addAttribute(strings[27], event.taxAmount);
			xml.addAttribute(strings[26], event.detail);
			addGrillComponent(xml, event);
			xml.closeTag();
		}
	}
	
	private static void addRefundEvents(XMLString xml, OperatorSession session) {
		for (Iterator i = session.refundHistory.iterator(); i.hasNext();) {
			Event event = (Event) i.next();
			xml.addTagDontClose(strings[20]);
			xml.addAttribute(strings[22], event.date);
			xml.addAttribute(strings[18], event.orderNumber);
			xml.addAttribute(strings[25], event.orderQuantity);
			xml.addAttribute(strings[24], event.orderNetTotal);
			xml.addAttribute(strings[19], event.orderTaxTotal);
			xml.addAttribute(strings[17], event.productCode);
			xml.addAttribute(strings[23], event.quantity);
			xml.addAttribute(strings[21], event.netAmount);
			xml.addAttribute(strings[27], event.taxAmount);
			xml.addAttribute(strings[26], event.detail);
			addGrillComponent(xml, event);
			xml.closeTag();
		}
	}
	
	/**
	 * Writes one child tag per grilled component inside the open event tag.
	 */
	private static void addGrillComponent(XMLString xml, Event event) {
		for (Iterator j = event.grillComponents.iterator(); j.hasNext();) {
			GrillComponent component = (GrillComponent) j.next();
			
			xml.addTagDontClose(strings[52]);
			xml.addAttribute(strings[17], component.productCode);
			xml.addAttribute(strings[23], component.quantity);
			xml.addAttribute(strings[21], component.netAmount);
			xml.addAttribute(strings[27], component.taxAmount);
			xml.closeTag();
		}
	}
	
	/**
	 * Writes no order totals or detail; it adds itemCount, priceDifference and the in-total flag.
	 */
	private static void addReductionEvents(XMLString xml, OperatorSession currentSession) {
		for (Iterator i = currentSession.reductionHistory.iterator(); i.hasNext();) {
			Event event = (Event) i.next();
			xml.addTagDontClose(strings[20]);
			xml.addAttribute(strings[22], event.date);
			xml.addAttribute(strings[18], event.orderNumber);
			xml.addAttribute(strings[17], event.productCode);
			xml.addAttribute(strings[23], event.quantity);
			xml.addAttribute(strings[21], event.netAmount);
			xml.addAttribute(strings[27], event.taxAmount);
			xml.addAttribute(strings[54], event.itemCount);
			xml.addAttribute(strings[55], event.priceDifference);
			// The boolean is written as the text true or false.
			xml.addAttribute(strings[53], new StringBuffer().append(event.inTotalStatus).append("").toString());
			xml.closeTag();
		}
	}
	
	/**
	 * Writes one tag per imported record, with prices as recorded before and after.
	 */
	private static void addDiffPriceEvents(XMLString xml, OperatorSession session) {
		for (Iterator j = session.priceDiffHistory.iterator(); j.hasNext();) {
			OrderImported orderImported = (OrderImported) j.next();
			xml.addTagDontClose(strings[49]);
			xml.addAttribute(strings[48], orderImported.orderId);
			xml.addAttribute(strings[45], orderImported.quantity);
			xml.addAttribute(strings[50], orderImported.count);
			xml.addAttribute(strings[51], orderImported.productCode);
			xml.addAttribute(strings[47], orderImported.date);
			xml.addAttribute(strings[46], orderImported.type);
			xml.addAttribute(strings[44], orderImported.priceBefore);
			xml.addAttribute(strings[43], orderImported.priceAfter);
			xml.closeTag();
		}
	}

	/**
	 * Built when the class loads; every index used in this class, from 0 to 56, must exist in its
	 * 57 entries.
	 */
	private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars(""))};

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a missing class
	 * surfaces as an Error from getListeners.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * A single-character string has its character XORed with 98 before decode; longer strings pass
	 * through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			c[0] ^= 98;
		}

		return c;
	}

	/**
	 * XORs each character in place with a key chosen by its position modulo 5, then interns the
	 * result so entries can be shared.
	 */
	private static String decode(char[] encoded) {
		for (int i = 0; i < encoded.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 7; break;
				case 1: key = 93; break;
				case 2: key = 22; break;
				case 3: key = 6; break;
				default: key = 98; break;
			}
			encoded[i] ^= key;
		}
		return new String(encoded).intern();
	}
}
