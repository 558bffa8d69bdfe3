/*
 * Accumulates one operator's cash accounting from order summaries and drawer movements, and writes
 * any number of operators as one merged XML report. Each instance keeps a details part (voids,
 * reductions, promotions, transfers in and out, tenders) and a statistics part (per sale type,
 * split by day part and operation kind); update feeds every order to both, and the add methods
 * record transfers. Outside the void counters, a last-sale void is subtracted through addRemove
 * and a -1 sign, and a current-sale void is skipped. The static toXML builds fresh accumulators
 * from all operators and writes totals, details and statistics in that order. Tag and attribute
 * names are static strings that each class's decode builds when the class loads.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.ISaleStatus;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.ordersummary.ISummarizedItem;
import com.selsavia.pos.core.ordersummary.ISummarizedTender;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds one operator's figures in two parts. update(order) feeds both parts together, and the add
 * methods extend the details with money moved into or out of the drawer. Operators are combined
 * only by the static toXML, which merges them into newly created accumulators.
 */
final class CashOperatorStructure {

	/**
	 * Merges any number of operators and writes three sections in fixed order. First comes one
	 * cash-totals element joined from every sale type of every operator, then the details section,
	 * then the statistics section. With two operators that each hold sale types 0 and 1, four
	 * TagCashTotals are joined into the single totals element, while the statistics keep types 0
	 * and 1 apart.
	 */
	static void toXML(XMLString xmlRequest, CashOperatorStructure[] os) {
		TagCashTotals tcts = new TagCashTotals();
		// Forced true so the totals element is opened even when no joined total had data, for
		// example when os is empty; the nested cash elements still check their own flags.
		tcts.hasData = true;
		List<TagCashDetails> tcd = new LinkedList<TagCashDetails>();
		List<TagCashStatistics> tcs = new LinkedList<TagCashStatistics>();
		for (int i = 0; i < os.length; i++) {
			// Iterates the TreeMap values, so sale types are joined in ascending id order.
			Iterator it = os[i].cashStatistics.saleTypes.values().iterator();
			while (it.hasNext()) {
				tcts.join(((TagSaleType) it.next()).cashTotals);
			}
			tcd.add(os[i].cashDetails);
			tcs.add(os[i].cashStatistics);
		}
		// Both arrays hold one entry per operator, in the order of os.
		TagCashDetails[] _tcd = tcd.toArray(new TagCashDetails[tcd.size()]);
		TagCashStatistics[] _tcs = tcs.toArray(new TagCashStatistics[tcd.size()]);
		// The temporary lists are emptied once copied; only the arrays are used below.
		tcd.clear();
		tcs.clear();
		tcts.toXML(xmlRequest);
		TagCashDetails.toXML(xmlRequest, _tcd);
		TagCashStatistics.toXML(xmlRequest, _tcs);
	}

	/**
	 * Receives voids, reductions, promotions and tenders from each order, plus every transfer and
	 * drawer amount recorded below.
	 */
	private final TagCashDetails cashDetails = new TagCashDetails();
	/**
	 * Receives each order's per-sale-type figures; getAuditAmounts reads its totals from here.
	 */
	private final TagCashStatistics cashStatistics = new TagCashStatistics();

	/**
	 * Feeds the same order to both parts, and each part decides for itself which statuses and
	 * kinds it skips, so a current-sale void still reaches the void counters in cashDetails.
	 */
	void update(IOrderSummary order) {
		this.cashDetails.update(order);
		this.cashStatistics.update(order);
	}

	/**
	 * Adds to the drawer figures of one tender rather than replacing them, and creates the tender
	 * entry on first use; two calls with 20 and 30 leave 50. invalidateDrawerAmount only flags the
	 * entry, so the amounts stay stored after it.
	 */
	void updateDrawerAmount(Integer tenderID, BigDecimal amount, BigDecimal localAmount) {
		this.cashDetails.tenders.updateDrawer(tenderID, amount, localAmount);
	}

	/**
	 * The second argument becomes the transfer's localAmount, which is what the skim group total
	 * sums; usAmount is stored as the transfer's amount. Adding a skim does not raise the skim
	 * group's count; incrementSkim does that.
	 */
	void addSkim(int id, BigDecimal amount, BigDecimal usAmount, Date ts) {
		this.cashDetails.addTransferOut(TagTransfersOut.TYPE_SKIM, new TagTransfer(id, amount, usAmount, ts));
	}

	/**
	 * Files the transfer under the other-payment type; its name is what getOtherPaymentLocalAmount
	 * filters on.
	 */
	void addOtherPayment(String name, int id, BigDecimal amount, BigDecimal usAmount, Date ts) {
		TagTransfer tt = new TagTransfer(id, amount, usAmount, ts);
		tt.name = name;
		this.cashDetails.addTransferOut(TagTransfersOut.TYPE_OTHER_PAYMENT, tt);
	}

	/**
	 * Other receipts carry a code instead of a name, and each call raises the receipt group's
	 * count by one.
	 */
	void addOtherReceipt(String code, int id, BigDecimal amount, BigDecimal usAmount, Date ts) {
		TagTransfer tt = new TagTransfer(id, amount, usAmount, ts);
		tt.code = code;
		this.cashDetails.addTransferIn(TagTransfersIn.TYPE_OTHER_RECEIPT, tt);
	}

	/**
	 * Initial and additional floats are separate groups, each counted per call, so two initial
	 * floats of 100 and 20 give count 2 and amount 120.
	 */
	void addInitialFloat(int id, BigDecimal amount, BigDecimal usAmount, Date ts) {
		this.cashDetails.addTransferIn(TagTransfersIn.TYPE_INITIAL_FLOAT, new TagTransfer(id, amount, usAmount, ts));
	}

	void addAdditionalFloat(int id, BigDecimal amount, BigDecimal usAmount, Date ts) {
		this.cashDetails.addTransferIn(TagTransfersIn.TYPE_ADITIONAL_FLOAT, new TagTransfer(id, amount, usAmount, ts));
	}

	/**
	 * The source location code and name travel with the transfer into its XML element; the group
	 * itself keeps only the sum of local amounts.
	 */
	void addIncomingTransfer(int id, BigDecimal amount, BigDecimal usAmount, Date ts, String fromLocationCode, String fromLocationName) {
		TagTransfer tt = new TagTransfer(id, amount, usAmount, ts);
		tt.code = fromLocationCode;
		tt.name = fromLocationName;
		this.cashDetails.addTransferIn(TagTransfersIn.TYPE_TRANSFER, tt);
	}

	/**
	 * Mirror of addIncomingTransfer for money leaving; it files the transfer under the outgoing
	 * transfer group, and adding does not raise that group's count.
	 */
	void addOutgoingTransfer(int id, BigDecimal amount, BigDecimal usAmount, Date ts, String toLocationCode, String toLocationName) {
		TagTransfer tt = new TagTransfer(id, amount, usAmount, ts);
		tt.code = toLocationCode;
		tt.name = toLocationName;
		this.cashDetails.addTransferOut(TagTransfersOut.TYPE_TRANSFER, tt);
	}

	/**
	 * Sums localAmount over other-payment transfers: all of them when name is null, otherwise only
	 * those whose name equals it. With payments named A for 10 and B for 5, name A gives 10 and
	 * null gives 15. With no such payments the result is SystemHelper.ZERO, and a transfer stored
	 * with a null name counts only in the null case.
	 */
	BigDecimal getOtherPaymentLocalAmount(String name) {
		BigDecimal total = SystemHelper.ZERO;
		Iterator il = this.cashDetails.transfersOut.iterator();
		while (il.hasNext()) {
			TagTransfersOut tto = (TagTransfersOut) il.next();
			if (tto.type == TagTransfersOut.TYPE_OTHER_PAYMENT) {
				Iterator ilp = tto.transfers.iterator();
				while (ilp.hasNext()) {
					TagTransfer tt = (TagTransfer) ilp.next();
					if (name == null || name.equals(tt.name)) {
						total = total.add(tt.localAmount);
					}
				}
			}
		}
		return total;
	}

	/**
	 * Gets or creates the skim group and raises its count; in the shown code this is the only way
	 * an outgoing group's count goes up. On a structure with no skims yet, the first call creates
	 * an empty group and returns 1.
	 */
	int incrementSkim() {
		TagTransfersOut skim = this.cashDetails.transfersOutOfType(TagTransfersOut.TYPE_SKIM);
		skim.count++;
		return skim.count;
	}

	/**
	 * Flags only the tenders already present, and tenders created later start valid. When toXML
	 * merges more than one operator, flagged tenders add no drawer amounts.
	 */
	void invalidateDrawerAmount() {
		Iterator it = this.cashDetails.tenders.tenders.values().iterator();
		while (it.hasNext()) {
			((TagTender) it.next()).drawerValid = false;
		}
	}

	/**
	 * Returns four sums that start from zero. Index 0 holds the total and index 1 the tax of each
	 * sale type's cash; index 2 holds the total and index 3 the tax of the cash of every day part
	 * under every sale type. Operation kinds are not read, and with no orders all four stay zero.
	 */
	BigDecimal[] getAuditAmounts() {
		BigDecimal[] amounts = { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO };
		Iterator i = this.cashStatistics.saleTypes.values().iterator();
		while (i.hasNext()) {
			TagSaleType type = (TagSaleType) i.next();
			amounts[0] = amounts[0].add(type.cashTotals.cash.totalAmount);
			amounts[1] = amounts[1].add(type.cashTotals.cash.taxAmount);
			Iterator j = type.dayParts.values().iterator();
			while (j.hasNext()) {
				TagDayPart dp = (TagDayPart) j.next();
				amounts[2] = amounts[2].add(dp.cashTotals.cash.totalAmount);
				amounts[3] = amounts[3].add(dp.cashTotals.cash.taxAmount);
			}
		}
		return amounts;
	}

	// -----------------------------------------------------------

	private static final class TagVoid {

		/**
		 * toXML picks these by index: index 3 names the element and the others name attributes, so
		 * reordering the array changes the output. Inside this class, prepare and decode resolve
		 * to its own copies, not the outer ones.
		 */
		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")) };

		/**
		 * Sums only the sources that saw a void or return, and writes a single element only if at
		 * least one did; with none, nothing at all is written.
		 */
		private static void toXML(XMLString xmlRequest, List vlist) {
			TagVoid total = new TagVoid();
			Iterator il = vlist.iterator();
			while (il.hasNext()) {
				TagVoid tv = (TagVoid) il.next();
				if (!tv.hasData) {
					continue;
				}
				total.hasData = true;
				total.voidedOrders.update(tv.voidedOrders);
				total.voidedAmount = total.voidedAmount.add(tv.voidedAmount);
				total.returnedOrders.update(tv.returnedOrders);
				total.returnedAmount = total.returnedAmount.add(tv.returnedAmount);
			}
			if (total.hasData) {
				xmlRequest.addTagDontClose(xmlNames[3]);
				xmlRequest.addNonZeroAttribute(xmlNames[1], total.voidedOrders.getTc());
				xmlRequest.addNonZeroAttribute(xmlNames[4], total.voidedAmount);
				xmlRequest.addNonZeroAttribute(xmlNames[2], total.returnedOrders.getTc());
				xmlRequest.addNonZeroAttribute(xmlNames[0], total.returnedAmount);
				xmlRequest.closeTag();
			}
		}

		private TcMap voidedOrders = new TcMap();
		private BigDecimal voidedAmount = SystemHelper.ZERO;
		private TcMap returnedOrders = new TcMap();
		private BigDecimal returnedAmount = SystemHelper.ZERO;
		/**
		 * Set only by one of the two void statuses, so toXML skips an operator with no voids.
		 */
		private boolean hasData = false;

		/**
		 * A current-sale void goes to the voided figures and a last-sale void to the returned
		 * figures. Both add the gross total as a positive amount, unlike the other sections, which
		 * subtract last-sale voids. Other statuses leave this object untouched.
		 */
		private void update(IOrderSummary o) {
			switch (o.getSaleStatus()) {
			case ISaleStatus.SALE_STATUS_CURRENT_SALE_VOIDED:
				this.hasData = true;
				this.voidedOrders.update(o.getOrderKey(), 1);
				this.voidedAmount = this.voidedAmount.add(o.getGrossTotalAmount());
				break;
			case ISaleStatus.SALE_STATUS_LAST_SALE_VOIDED:
				this.hasData = true;
				this.returnedOrders.update(o.getOrderKey(), 1);
				this.returnedAmount = this.returnedAmount.add(o.getGrossTotalAmount());
				break;
			}
		}

		/**
		 * Changes only one-character input, by XORing its single char; input of any other length
		 * passes to decode unchanged.
		 */
		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x54;
			}
			return cs;
		}

		/**
		 * XORs each char in place with one of five keys chosen by index mod 5, so index 5 reuses
		 * the key of index 0, and then interns the result. XORing again with the same keys
		 * restores the input.
		 */
		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 80;
					break;
				case 1:
					key = 73;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 44;
					break;
				default:
					key = 84;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagReduction {

		/**
		 * Index 4 names the element; the other five name the counters in the order toXML uses
		 * them.
		 */
		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")) };

		/**
		 * Sums the five counters from the sources with data and writes one element only when at
		 * least one source had data.
		 */
		private static void toXML(XMLString xmlRequest, List rlist) {
			TagReduction tr = new TagReduction();
			Iterator il = rlist.iterator();
			while (il.hasNext()) {
				TagReduction _tr = (TagReduction) il.next();
				if (!_tr.hasData) {
					continue;
				}
				tr.hasData = true;
				tr.timesReducedAfterTotal += _tr.timesReducedAfterTotal;
				tr.quantityReducedAfterTotal += _tr.quantityReducedAfterTotal;
				tr.amountReducedAfterTotal = tr.amountReducedAfterTotal.add(_tr.amountReducedAfterTotal);
				tr.quantityReducedBeforeTotal += _tr.quantityReducedBeforeTotal;
				tr.amountReducedBeforeTotal = tr.amountReducedBeforeTotal.add(_tr.amountReducedBeforeTotal);
			}
			if (tr.hasData) {
				xmlRequest.addTagDontClose(xmlNames[4]);
				xmlRequest.addNonZeroAttribute(xmlNames[1], tr.timesReducedAfterTotal);
				xmlRequest.addNonZeroAttribute(xmlNames[0], tr.quantityReducedAfterTotal);
				xmlRequest.addNonZeroAttribute(xmlNames[5], tr.amountReducedAfterTotal);
				xmlRequest.addNonZeroAttribute(xmlNames[3], tr.quantityReducedBeforeTotal);
				xmlRequest.addNonZeroAttribute(xmlNames[2], tr.amountReducedBeforeTotal);
				xmlRequest.closeTag();
			}
		}

		/**
		 * The counters hold net values: last-sale voids subtract, so a counter can return to zero
		 * or go negative.
		 */
		private int timesReducedAfterTotal;
		private int quantityReducedAfterTotal;
		private BigDecimal amountReducedAfterTotal = SystemHelper.ZERO;
		private int quantityReducedBeforeTotal;
		private BigDecimal amountReducedBeforeTotal = SystemHelper.ZERO;
		private boolean hasData = false;

		/**
		 * Skips current-sale voids, waste and refunds, and a last-sale void subtracts what the
		 * original order added. An order reduced 2 times after total adds 2, and its later
		 * last-sale void adds -2, leaving 0. hasData is set even for such reversals, so the
		 * element is still written.
		 */
		private void update(IOrderSummary o) {
			int _kind = o.getKind();
			switch (o.getSaleStatus()) {
			case ISaleStatus.SALE_STATUS_CURRENT_SALE_VOIDED:
				return;
			}
			if (_kind == IOrderSummary.KIND_WASTE
					|| _kind == IOrderSummary.KIND_REFUND) {
				return;
			}
			boolean ret = (o.getSaleStatus() == ISaleStatus.SALE_STATUS_LAST_SALE_VOIDED);
			int sign = (ret ? -1 : 1);
			this.timesReducedAfterTotal += (o.getTRedsTimesReducedAfterTotal()
					* sign);
			this.quantityReducedAfterTotal += (o
					.getTRedsQuantityReducedAfterTotal() * sign);
			this.amountReducedAfterTotal = addRemove(
					this.amountReducedAfterTotal, o
							.getTRedsAmountReducedAfterTotal(), ret);
			this.quantityReducedBeforeTotal += (o
					.getTRedsQuantityReducedBeforeTotal() * sign);
			this.amountReducedBeforeTotal = addRemove(
					this.amountReducedBeforeTotal, o
							.getTRedsAmountReducedBeforeTotal(), ret);
			this.hasData = true;
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x76;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 79;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 70;
					break;
				case 3:
					key = 19;
					break;
				default:
					key = 118;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagPromotions {

		/**
		 * Name of the wrapper element around all promo elements.
		 */
		private static String tagName = decode(prepare(""));

		/**
		 * Merges promos by type across operators and skips any promo whose orders map returns 0
		 * from getTc. The wrapper element is written only if some promo was kept, and promos come
		 * out in ascending type order.
		 */
		private static void toXML(XMLString xmlRequest, List plist) {
			TagPromotions tps = new TagPromotions();
			Iterator il = plist.iterator();
			while (il.hasNext()) {
				TagPromotions _tps = (TagPromotions) il.next();
				Iterator it = _tps.promos.values().iterator();
				while (it.hasNext()) {
					TagPromo _tp = (TagPromo) it.next();
					if (_tp.orders.getTc() == 0) {
						continue;
					}
					TagPromo tp = tps.promoFor(_tp.type);
					tp.orders.update(_tp.orders);
					tp.quantity += _tp.quantity;
					tp.amount = tp.amount.add(_tp.amount);
					tp.netTotal = tp.netTotal.add(_tp.netTotal);
					tp.taxTotal = tp.taxTotal.add(_tp.taxTotal);
				}
			}
			if (tps.promos.size() > 0) {
				xmlRequest.addTagDontClose(tagName);
				TagPromo.toXML(xmlRequest, tps.promos.values());
				xmlRequest.closeTag();
			}
		}

		/**
		 * Size of the per-order count array; an item must report no more promo quantities than
		 * this, or countPromos indexes past pq.
		 */
		private static final int MAX_PROMO_TYPES = 5;
		/**
		 * Keyed by Integer promo type index, so the TreeMap keeps the output in type order.
		 */
		private final Map promos = new TreeMap();

		/**
		 * Get-or-create, so a TagPromotions holds at most one TagPromo per type.
		 */
		private TagPromo promoFor(Integer id) {
			TagPromo tp = (TagPromo) this.promos.get(id);
			if (tp == null) {
				tp = new TagPromo(id);
                this.promos.put(id, tp);
			}
			return tp;
		}

		/**
		 * Skips the same orders as TagReduction. countPromos first adds item quantities and
		 * amounts per type. Then each type with a non-zero net count in this order gets the order
		 * key and the whole order's net and tax totals once, however many items used it. An order
		 * with two items of promo type 1 adds its net total to type 1 once, not twice.
		 */
		private void update(IOrderSummary o) {
			int _kind = o.getKind();
			switch (o.getSaleStatus()) {
			case ISaleStatus.SALE_STATUS_CURRENT_SALE_VOIDED:
				return;
			}
			if (_kind == IOrderSummary.KIND_WASTE
					|| _kind == IOrderSummary.KIND_REFUND) {
				return;
			}
			boolean ret = (o.getSaleStatus() == ISaleStatus.SALE_STATUS_LAST_SALE_VOIDED);
			int sign = (ret ? -1 : 1);
			int[] pq = new int[MAX_PROMO_TYPES];
			countPromos(o.getSummarizedItems(), pq, ret, sign);
			for (int i = 0; i < pq.length; i++) {
				if (pq[i] != 0) {
					TagPromo tp = promoFor(new Integer(i));
					tp.orders.update(o.getOrderKey(), sign);
					tp.netTotal = addRemove(tp.netTotal, o.getNetTotalAmount(), ret);
					tp.taxTotal = addRemove(tp.taxTotal, o.getTaxTotalAmount(), ret);
				}
			}
		}

		/**
		 * Walks the items depth-first. An item with a total promo quantity of 0 or less is skipped
		 * together with its child items, which are never visited. For each non-zero type j, the
		 * signed quantity goes to pq[j] and to the promo, and price times quantity goes to its
		 * amount: a price of 2.50 with quantity 3 adds 7.50, or subtracts it for a last-sale void.
		 */
		private void countPromos(List items, int[] pq, boolean ret, int sign) {
			Iterator il = items.iterator();
			while (il.hasNext()) {
				ISummarizedItem i = (ISummarizedItem) il.next();
				if (i.getTotalPromoQuantity() <= 0) {
					continue;
				}
				int[] _pq = i.getPromoQuantities();
				for (int j = 0; j < _pq.length; j++) {
					if (_pq[j] == 0) {
						continue;
					}
					TagPromo tp = promoFor(new Integer(j));
					pq[j] += (_pq[j] * sign);
					tp.quantity += (_pq[j] * sign);
					tp.amount = addRemove(tp.amount, i.getProductPrice().multiply(
							BigDecimal.valueOf(_pq[j])), ret);
				}
				countPromos(i.getSummarizedItems(), pq, ret, sign);
			}
		}

		/**
		 * Same one-character rule as the outer prepare, with this class's own constant.
		 */
		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 4;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 68;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 4;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagPromo {

		/**
		 * Index 6 names each promo element; the type attribute at index 4 is always written, and
		 * the rest go through addNonZeroAttribute.
		 */
		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")) };

		/**
		 * Writes one element per promo in collection order, which is type order when it is given
		 * the TreeMap values.
		 */
		private static void toXML(XMLString xmlRequest, Collection plist) {
			Iterator it = plist.iterator();
			while (it.hasNext()) {
				TagPromo tp = (TagPromo) it.next();
				xmlRequest.addTagDontClose(xmlNames[6]);
				xmlRequest.addAttribute(xmlNames[4], tp.type.toString());
				xmlRequest.addNonZeroAttribute(xmlNames[1], tp.quantity);
				xmlRequest.addNonZeroAttribute(xmlNames[0], tp.amount);
				xmlRequest.addNonZeroAttribute(xmlNames[3], tp.orders.getTc());
				xmlRequest.addNonZeroAttribute(xmlNames[2], tp.netTotal);
				xmlRequest.addNonZeroAttribute(xmlNames[5], tp.taxTotal);
				xmlRequest.closeTag();
			}
		}

		/**
		 * Promo type index, the same value used as the key in TagPromotions.promos.
		 */
		private final Integer type;
		private int quantity;
		private BigDecimal amount = SystemHelper.ZERO;
		/**
		 * Each counted order passes its order key here, with a sign of -1 for a last-sale void.
		 */
		private TcMap orders = new TcMap();
		private BigDecimal netTotal = SystemHelper.ZERO;
		private BigDecimal taxTotal = SystemHelper.ZERO;

		private TagPromo(Integer type) {
			this.type = type;
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x3d;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 61;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagCashDetails {

		/**
		 * Name of the element that wraps every detail section.
		 */
		private static String tagName = decode(prepare(""));

		/**
		 * Always opens its element, even with no sources, and then writes six sections in fixed
		 * order: voids, reductions, promotions, transfers out, transfers in and tenders. The
		 * transfer groups of all operators are flattened into one list, so each type is merged
		 * across operators.
		 */
		private static void toXML(XMLString xmlRequest, TagCashDetails[] td) {
			xmlRequest.addTagDontClose(tagName);
			List vlist = new LinkedList();
			List rlist = new LinkedList();
			List plist = new LinkedList();
			List tolist = new LinkedList();
			List tilist = new LinkedList();
			List timelist = new LinkedList();
			for (int i = 0; i < td.length; i++) {
				vlist.add(td[i].tagVoid);
				rlist.add(td[i].reduction);
				plist.add(td[i].promotions);
				tolist.addAll(td[i].transfersOut);
				tilist.addAll(td[i].transfersIn);
				timelist.add(td[i].tenders);
			}
			TagVoid.toXML(xmlRequest, vlist);
			TagReduction.toXML(xmlRequest, rlist);
			TagPromotions.toXML(xmlRequest, plist);
			TagTransfersOut.toXML(xmlRequest, tolist);
			TagTransfersIn.toXML(xmlRequest, tilist);
			TagTenders.toXML(xmlRequest, timelist);
			xmlRequest.closeTag();
		}

        private final TagVoid tagVoid = new TagVoid();
		private final TagReduction reduction = new TagReduction();
		private final TagPromotions promotions = new TagPromotions();
		/**
		 * Holds at most one TagTransfersOut per type, because groups are only created through
		 * transfersOutOfType.
		 */
		private final List transfersOut = new LinkedList();
		/**
		 * Holds at most one TagTransfersIn per type, because groups are only created through
		 * transfersInOfType.
		 */
		private final List transfersIn = new LinkedList();
		private final TagTenders tenders = new TagTenders();

		/**
		 * Transfers are not touched by orders; they arrive only through the add methods of the
		 * outer class.
		 */
		private void update(IOrderSummary o) {
			this.tagVoid.update(o);
			this.reduction.update(o);
			this.promotions.update(o);
			this.tenders.update(o);
		}

		/**
		 * Searches the list linearly for the group of the given type and appends a new empty group
		 * when none exists, so groups keep the order in which their types were first used.
		 */
		private TagTransfersOut transfersOutOfType(int type) {
			TagTransfersOut tto = null;
			Iterator il = this.transfersOut.iterator();
			while (il.hasNext()) {
				TagTransfersOut _tto = (TagTransfersOut) il.next();
				if (_tto.type == type) {
					tto = _tto;
					break;
				}
			}
			if (tto == null) {
				tto = new TagTransfersOut(type);
				this.transfersOut.add(tto);
			}
			return tto;
		}

		/**
		 * Same get-or-append search as transfersOutOfType, over the incoming groups.
		 */
		private TagTransfersIn transfersInOfType(int type) {
			TagTransfersIn tti = null;
			Iterator il = this.transfersIn.iterator();
			while (il.hasNext()) {
				TagTransfersIn _tti = (TagTransfersIn) il.next();
				if (_tti.type == type) {
					tti = _tti;
					break;
				}
			}
			if (tti == null) {
				tti = new TagTransfersIn(type);
				this.transfersIn.add(tti);
			}
			return tti;
		}

		/**
		 * Returns the updated group, but the outer add methods do not use the returned value.
		 */
		private TagTransfersOut addTransferOut(int type, TagTransfer tt) {
			TagTransfersOut tto = transfersOutOfType(type);
			tto.add(tt);
			return tto;
		}

		private TagTransfersIn addTransferIn(int type, TagTransfer tt) {
			TagTransfersIn tti = transfersInOfType(type);
			tti.add(tt);
			return tti;
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x26;
			}
			return cs;
		}

		/**
		 * Same XOR scheme as the outer decode, with this class's five keys.
		 */
		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 67;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 38;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagCashStatistics {

		/**
		 * Name of the element that wraps all sale type elements.
		 */
		private static String tagName = decode(prepare(""));

        /**
         * Joins every operator's sale types by id into a new TagCashStatistics and writes them in
         * ascending id order. The element is opened even when there are no sale types.
         */
        private static void toXML(XMLString xmlRequest, TagCashStatistics[] cs) {
            TagCashStatistics total = new TagCashStatistics();
            for (int i = 0; i < cs.length; i++) {
                Iterator it = cs[i].saleTypes.values().iterator();
                while (it.hasNext()) {
                    TagSaleType _st = (TagSaleType) it.next();
                    TagSaleType st = total.saleTypeFor(_st.id);
                    st.join(_st);
                }
            }
            xmlRequest.addTagDontClose(tagName);
            TagSaleType.toXML(xmlRequest, total.saleTypes.values());
            xmlRequest.closeTag();
        }

		/**
		 * Keyed by Integer sale type. update creates an entry for every order, including orders
		 * that the sale type then ignores.
		 */
		private Map saleTypes = new TreeMap();

		/**
		 * Get-or-create; the TagSaleType constructor resolves the display name.
		 */
		private TagSaleType saleTypeFor(Integer id) {
			TagSaleType st = (TagSaleType) this.saleTypes.get(id);
			if (st == null) {
				st = new TagSaleType(id);
                this.saleTypes.put(id, st);
			}
			return st;
		}

		/**
		 * Creates the entry before TagSaleType.update decides whether to skip. A current-sale void
		 * alone therefore leaves a sale type with no data, which is written with its id and name
		 * but no totals.
		 */
		private void update(IOrderSummary o) {
			TagSaleType tst = saleTypeFor(new Integer(o.getSaleType()));
			tst.update(o);
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 7;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 115;
					break;
				default:
					key = 7;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagSaleType {

		/**
		 * Index 1 names the element, index 0 the id attribute and index 2 the name attribute.
		 */
		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")), decode(prepare("")) };

		/**
		 * Each element holds the sale type's totals, then its day parts and operation kinds, both
		 * in key order.
		 */
		private static void toXML(XMLString xmlRequest, Collection stlist) {
			Iterator it = stlist.iterator();
			while (it.hasNext()) {
				TagSaleType st = (TagSaleType) it.next();
				xmlRequest.addTagDontClose(xmlNames[1]);
				xmlRequest.addAttribute(xmlNames[0], st.id.toString());
				xmlRequest.addAttribute(xmlNames[2], st.name);
				st.cashTotals.toXML(xmlRequest);
				TagDayPart.toXML(xmlRequest, st.dayParts.values());
				TagOperationKind.toXML(xmlRequest, st.operationKinds.values());
				xmlRequest.closeTag();
			}
		}

		private final Integer id;
		private final String name;
        private final TagCashTotals cashTotals = new TagCashTotals();
		/**
		 * Day parts keyed by the day part number each item reports.
		 */
		private final Map dayParts = new TreeMap();
		/**
		 * Operation kinds keyed by order kind.
		 */
		private final Map operationKinds = new TreeMap();

		private TagDayPart dayPartFor(Integer id) {
			TagDayPart dp = (TagDayPart) this.dayParts.get(id);
			if (dp == null) {
				dp = new TagDayPart(id);
                this.dayParts.put(id, dp);
			}
			return dp;
		}

		private TagOperationKind operationKindFor(Integer key) {
			TagOperationKind tok = (TagOperationKind) this.operationKinds
					.get(key);
			if (tok == null) {
				tok = new TagOperationKind(key);
                this.operationKinds.put(key, tok);
			}
			return tok;
		}

		/**
		 * Looks up the name by id in IOrderSummary.SALE_TYPES_STR, so an id outside that array
		 * throws here.
		 */
		private TagSaleType(Integer id) {
			this.id = id;
			this.name = IOrderSummary.SALE_TYPES_STR[id.intValue()];
		}

		/**
		 * Skips current-sale voids. Every other order, waste included, goes to the operation kind
		 * of its own kind, and a refund also goes, subtracted and without its order key, to the
		 * sale kind. After that, refunds count as reversals for the sale type totals and day
		 * parts, and waste stops before them. A plain refund of 10 adds 10 under the refund kind,
		 * subtracts 10 under the sale kind, and subtracts 10 from the sale type and its day parts.
		 */
		private void update(IOrderSummary o) {
			int _kind = o.getKind();
			int _status = o.getSaleStatus();
			switch (_status) {
			case ISaleStatus.SALE_STATUS_CURRENT_SALE_VOIDED:
				return;
			}
			boolean ret = (_status == ISaleStatus.SALE_STATUS_LAST_SALE_VOIDED);
			operationKindFor(new Integer(_kind)).accumulate(o, ret, true);
			if (_kind == IOrderSummary.KIND_REFUND) {
				operationKindFor(new Integer(IOrderSummary.KIND_SALE))
						.accumulate(o, true, false);
			}
            // From here ret also covers refunds, so sign is -1 for them.
            ret = ret || _kind == IOrderSummary.KIND_REFUND;
            int sign = (ret ? -1 : 1);
			if (_kind == IOrderSummary.KIND_WASTE) {
				return;
			}
            // Refunds pass false, so their items reach the totals' TcMaps with a null order key.
            this.cashTotals.accumulate(o, ret, _kind != IOrderSummary.KIND_REFUND);
			// The day-part walk follows the same rule: a null key for refunds and the order key
			// otherwise.
			TcMap.OrderKeyRepresentation tkr = _kind == IOrderSummary.KIND_REFUND ? null : new TcMap.OrderKeyRepresentation(o.getOrderKey());
			accumulateItems(o.getSummarizedItems(), tkr, ret, sign);
		}

        /**
         * Walks the items depth-first. Every item, nested or not, goes to the day part it reports,
         * so one order can spread over several day parts.
         */
        private void accumulateItems(List items, TcMap.OrderKeyRepresentation orderKey, boolean ret, int sign) {
            Iterator il = items.iterator();
            while (il.hasNext()) {
                ISummarizedItem i = (ISummarizedItem) il.next();
                dayPartFor(new Integer(i.getDayPart())).accumulate(i, orderKey, ret, sign);
                accumulateItems(i.getSummarizedItems(), orderKey, ret, sign);
            }
        }

		/**
		 * Merges only cash totals: the sale type's own, then each day part and operation kind
		 * matched by key. Entries that this side lacks are created first.
		 */
		private void join(TagSaleType st) {
			this.cashTotals.join(st.cashTotals);
			Iterator it = st.dayParts.values().iterator();
			while (it.hasNext()) {
				TagDayPart _tdp = (TagDayPart) it.next();
				dayPartFor(_tdp.key).cashTotals.join(_tdp.cashTotals);
			}
			it = st.operationKinds.values().iterator();
			while (it.hasNext()) {
				TagOperationKind _tok = (TagOperationKind) it.next();
				operationKindFor(_tok.key).cashTotals.join(_tok.cashTotals);
			}
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x5b;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 46;
					break;
				case 1:
					key = 9;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 91;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagDayPart {

		/**
		 * Index 0 names the element and index 1 the id attribute.
		 */
		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")) };

		/**
		 * Three names indexed by day part number, so items must report day parts 0 to 2.
		 */
		private static final String[] DAY_PARTS = { decode(prepare("")), decode(prepare("")), decode(prepare("")) };

		public static void toXML(XMLString xmlRequest, Collection poplist) {
			Iterator it = poplist.iterator();
			while (it.hasNext()) {
				TagDayPart tdp = (TagDayPart) it.next();
				xmlRequest.addTagDontClose(xmlNames[0]);
				xmlRequest.addAttribute(xmlNames[1], tdp.id);
				tdp.cashTotals.toXML(xmlRequest);
				xmlRequest.closeTag();
			}
		}

        /**
         * key is the map key; id is the name written to the XML.
         */
        private final Integer key;
        private final String id;
        private final TagCashTotals cashTotals = new TagCashTotals();

		/**
		 * A key outside DAY_PARTS throws ArrayIndexOutOfBoundsException here.
		 */
		private TagDayPart(Integer key) {
			this.key = key;
			this.id = DAY_PARTS[key.intValue()];
		}

		/**
		 * Takes a single item, because TagSaleType.accumulateItems already recurses into child
		 * items. Switching this to the recursive TagCashTotals.accumulateItems would count
		 * children twice.
		 */
		private void accumulate(ISummarizedItem ip, TcMap.OrderKeyRepresentation orderKey, boolean ret, int sign) {
			this.cashTotals.accumulateItem(ip, orderKey, ret, sign);
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x43;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 106;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 67;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagOperationKind {
		/**
		 * Names indexed by order kind; a kind outside IOrderSummary.ORDER_KINDS_STR throws in the
		 * constructor.
		 */
		private static final String[] OPERATION_KINDS = IOrderSummary.ORDER_KINDS_STR;

		/**
		 * Index 1 names the element and index 0 the id attribute.
		 */
		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")) };

		public static void toXML(XMLString xmlRequest, Collection oplist) {
			Iterator it = oplist.iterator();
			while (it.hasNext()) {
				TagOperationKind op = (TagOperationKind) it.next();
				xmlRequest.addTagDontClose(xmlNames[1]);
				xmlRequest.addAttribute(xmlNames[0], op.id);
				op.cashTotals.toXML(xmlRequest);
				xmlRequest.closeTag();
			}
		}

        private final Integer key;
		private final String id;
        private final TagCashTotals cashTotals = new TagCashTotals();

		private TagOperationKind(Integer key) {
			this.key = key;
			this.id = OPERATION_KINDS[key.intValue()];
		}

		/**
		 * Unlike a day part, takes the whole order, so the totals walk all its items and also add
		 * the order's rounding difference.
		 */
		private void accumulate(IOrderSummary o, boolean ret, boolean plusServedCoupons) {
            this.cashTotals.accumulate(o, ret, plusServedCoupons);
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x56;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 40;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 86;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagCashTotals {

        /**
         * Writes only after at least one item was added or a join brought data. Inside, cash comes
         * first, then the three family splits, and each of those writes only if it has data.
         */
        public void toXML(XMLString xmlRequest) {
            if (this.hasData) {
                xmlRequest.addTagDontClose(tagName);
                this.cash.toXML(xmlRequest);
                this.productSales.toXML(xmlRequest);
                this.nonProductSales.toXML(xmlRequest);
                this.giftCouponSales.toXML(xmlRequest);
                xmlRequest.closeTag();
            }
        }

		/**
		 * Sum of every item; the three fields below split the same items by family group.
		 */
		private final TagCash cash = new TagCash();
		private final TagProductSales productSales = new TagProductSales();
		private final TagNonProductSales nonProductSales = new TagNonProductSales();
		private final TagGiftCouponSales giftCouponSales = new TagGiftCouponSales();
		private boolean hasData = false;
        /**
         * Declared after the fields but initialized when the class loads, before any instance
         * exists.
         */
        private static String tagName = decode(prepare(""));

        /**
         * Walks all items and then adds the order's rounding difference once, not once per item.
         * When plusServedCoupons is false, the items reach the TcMaps with a null key. An order
         * with no items still changes roundingDiff but leaves both hasData flags false.
         */
        private void accumulate(IOrderSummary o, boolean ret, boolean plusServedCoupons) {
            int sign = (ret ? -1 : 1);
            TcMap.OrderKeyRepresentation tkr = plusServedCoupons ? new TcMap.OrderKeyRepresentation(o.getOrderKey()) : null;
            accumulateItems(o.getSummarizedItems(), tkr, ret, sign);
            this.cash.updateRoundingDiff(o, ret);
        }

        private void accumulateItems(List items, TcMap.OrderKeyRepresentation orderKey, boolean ret, int sign) {
            Iterator il = items.iterator();
            while (il.hasNext()) {
                ISummarizedItem i = (ISummarizedItem) il.next();
                accumulateItem(i, orderKey, ret, sign);
                accumulateItems(i.getSummarizedItems(), orderKey, ret, sign);
            }
        }

		/**
		 * Every item goes into cash and into exactly one split: family group 8 to nonProductSales,
		 * 9 to giftCouponSales, and any other to productSales. Only cash receives the rounding
		 * difference, so the splits never hold it.
		 */
		private void accumulateItem(ISummarizedItem i, TcMap.OrderKeyRepresentation orderKey, boolean ret, int sign) {
			this.hasData = true;
			this.cash.update(i, orderKey, ret, sign);
			if (i.getFamilyGroup() == 8) {
				this.nonProductSales.cash.update(i, orderKey, ret, sign);
            }
			else if (i.getFamilyGroup() == 9) {
                this.giftCouponSales.cash.update(i, orderKey, ret, sign);
            }
			else {
				this.productSales.cash.update(i, orderKey, ret, sign);
            }
		}

		/**
		 * Skips sources without data, so an empty source cannot set hasData.
		 */
		private void join(TagCashTotals tcts) {
			if (!tcts.hasData)
				return;
			this.hasData = true;
			this.cash.join(tcts.cash);
			this.productSales.cash.join(tcts.productSales.cash);
			this.nonProductSales.cash.join(tcts.nonProductSales.cash);
			this.giftCouponSales.cash.join(tcts.giftCouponSales.cash);
		}

		/**
		 * Same one-character rule as the outer prepare, with this class's own constant.
		 */
		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 3;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 3;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagCash {

		/**
		 * Index 2 names the element; the other six name its amounts as used in toXML.
		 */
		private static String[] xmlNames = { decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")) };

        /**
         * Writes nothing without data; otherwise it writes the six figures and then one element
         * per tax id, in ascending order.
         */
        public void toXML(XMLString xmlRequest) {
			if (!this.hasData)
				return;
			xmlRequest.addTagDontClose(xmlNames[2]);
			xmlRequest.addNonZeroAttribute(xmlNames[4], this.tc.getTc());
			xmlRequest.addNonZeroAttribute(xmlNames[3], this.totalAmount);
			xmlRequest.addNonZeroAttribute(xmlNames[0], this.taxAmount);
			xmlRequest.addNonZeroAttribute(xmlNames[1], this.beforeDiscountBaseAmount);
			xmlRequest.addNonZeroAttribute(xmlNames[6], this.beforeDiscountTaxAmount);
			xmlRequest.addNonZeroAttribute(xmlNames[5], this.roundingDiff);
			TagTax.toXML(xmlRequest, this.taxes.values());
			xmlRequest.closeTag();
		}

		private final TcMap tc = new TcMap();
		private BigDecimal totalAmount = SystemHelper.ZERO ;
		private BigDecimal taxAmount = SystemHelper.ZERO ;
		private BigDecimal beforeDiscountBaseAmount = SystemHelper.ZERO ;
		private BigDecimal beforeDiscountTaxAmount = SystemHelper.ZERO ;
		private BigDecimal roundingDiff = SystemHelper.ZERO ;
		/**
		 * Per tax id; the TreeMap keeps them ordered for output.
		 */
		private Map taxes = new TreeMap();
		private boolean hasData = false;

		private TagTax taxFor(Integer id) {
			TagTax tt = (TagTax) this.taxes.get(id);
			if (tt == null) {
				tt = new TagTax(id);
                this.taxes.put(id, tt);
			}
			return tt;
		}

		/**
		 * Under a gross menu the stored total excludes tax. An item with an after-discount total
		 * of 11.00 and tax of 1.00 adds 10.00 to totalAmount, or 11.00 without a gross menu, and
		 * taxAmount adds 1.00 either way. When ret is true, every amount is subtracted instead.
		 */
		public void update(ISummarizedItem ip, TcMap.OrderKeyRepresentation orderKey, boolean ret, int sign) {
			this.hasData = true;
			this.tc.update(orderKey, sign);
			if (SystemHelper.isGrossMenu()) {
                this.totalAmount = addRemove(this.totalAmount, ip.getAfterDiscountTotalAmount().subtract(ip.getAfterDiscountTaxAmount()), ret);
            }
			else
				this.totalAmount = addRemove(this.totalAmount, ip.getAfterDiscountTotalAmount(), ret);
			this.taxAmount = addRemove(this.taxAmount, ip.getAfterDiscountTaxAmount(), ret);
			BigDecimal bdb = ip.getBeforeDiscountBaseAmount();
			BigDecimal bdt = ip.getBeforeDiscountTaxAmount();
			// Applies the same gross-menu adjustment to the before-discount pair.
			if (SystemHelper.isGrossMenu())
				bdb = bdb.subtract(bdt);
			this.beforeDiscountBaseAmount = addRemove(this.beforeDiscountBaseAmount, bdb, ret);
			this.beforeDiscountTaxAmount = addRemove(this.beforeDiscountTaxAmount, bdt, ret);
			// The tax entry takes the item's after-discount base and tax as reported, with no
			// gross-menu adjustment.
			TagTax tt = taxFor(new Integer(ip.getTaxId()));
			tt.tc.update(orderKey, sign);
			tt.baseAmount = addRemove(tt.baseAmount, ip.getAfterDiscountBaseAmount(), ret);
			tt.taxAmount = addRemove(tt.taxAmount, ip.getAfterDiscountTaxAmount(), ret);
		}

		/**
		 * TagCashTotals.accumulate calls this once per order; it sets no hasData flag.
		 */
		public void updateRoundingDiff(IOrderSummary o, boolean ret) {
			this.roundingDiff = addRemove(this.roundingDiff, o.getRoundingDiff(), ret);
		}

		/**
		 * Plain sums with no sign handling, since the source amounts already carry their sign. Tax
		 * entries merge by id and are created here when missing.
		 */
		public void join(TagCash c) {
			if (!c.hasData)
				return;
			this.hasData = true;
			this.tc.update(c.tc);
            this.totalAmount = this.totalAmount.add(c.totalAmount);
			this.taxAmount = this.taxAmount.add(c.taxAmount);
			this.beforeDiscountBaseAmount = this.beforeDiscountBaseAmount.add(c.beforeDiscountBaseAmount);
			this.beforeDiscountTaxAmount = this.beforeDiscountTaxAmount.add(c.beforeDiscountTaxAmount);
			this.roundingDiff = this.roundingDiff.add(c.roundingDiff);
			Iterator it = c.taxes.values().iterator();
			while (it.hasNext()) {
				TagTax _tt = (TagTax) it.next();
				TagTax tt = taxFor(_tt.id);
				tt.tc.update(_tt.tc);
				tt.baseAmount = tt.baseAmount.add(_tt.baseAmount);
				tt.taxAmount = tt.taxAmount.add(_tt.taxAmount);
			}
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x1f;
			}
			return cs;
		}

		/**
		 * Same XOR scheme as the outer decode, with this class's five keys.
		 */
		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 11;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 84;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 31;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagTax {

		/**
		 * Index 3 names the element and index 2 the id attribute, which is always written.
		 */
		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")) };

		/**
		 * Writes one element per tax entry, in the order of the given collection.
		 */
		public static void toXML(XMLString xmlRequest, Collection ttlist) {
			Iterator it = ttlist.iterator();
			while (it.hasNext()) {
				TagTax tt = (TagTax) it.next();
				xmlRequest.addTagDontClose(xmlNames[3]);
				xmlRequest.addAttribute(xmlNames[2], tt.id.toString());
				xmlRequest.addNonZeroAttribute(xmlNames[1], tt.tc.getTc());
				xmlRequest.addNonZeroAttribute(xmlNames[4], tt.baseAmount);
				xmlRequest.addNonZeroAttribute(xmlNames[0], tt.taxAmount);
				xmlRequest.closeTag();
			}
		}

        /**
         * The tax id, which is also the key in TagCash.taxes.
         */
        private final Integer id;
        private final TcMap tc = new TcMap();
		private BigDecimal baseAmount = SystemHelper.ZERO ;
		private BigDecimal taxAmount = SystemHelper.ZERO ;

		public TagTax(Integer id) {
			this.id = id;
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x2e;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 46;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagProductSales {

		/**
		 * Name of the wrapper element around this split's cash.
		 */
		private static String tagName = decode(prepare(""));

		private final TagCash cash = new TagCash();

		/**
		 * Writes the wrapper only when its cash received an item, so a split with no items leaves
		 * no element.
		 */
		public void toXML(XMLString xmlRequest) {
			if (!this.cash.hasData)
				return;
			xmlRequest.addTagDontClose(tagName);
			this.cash.toXML(xmlRequest);
			xmlRequest.closeTag();
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x6f;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 77;
					break;
				default:
					key = 111;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

    private static final class TagNonProductSales {

        /**
         * Name of the wrapper element around the family group 8 split.
         */
        private static String tagName = decode(prepare(""));

        private final TagCash cash = new TagCash();

        /**
         * Same rule as TagProductSales: no element unless its cash received an item.
         */
        public void toXML(XMLString xmlRequest) {
            if (!this.cash.hasData)
                return;
            xmlRequest.addTagDontClose(tagName);
            this.cash.toXML(xmlRequest);
            xmlRequest.closeTag();
        }

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 3;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 95;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 33;
					break;
				default:
					key = 3;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
    }

	/**
	 * Gift coupon split of a TagCashTotals, fed the items of family group 9.
	 */
	private static final class TagGiftCouponSales {

        private static String tagName = decode(prepare(""));

        private final TagCash cash = new TagCash();

        /**
         * Writes the wrapper only when family group 9 items were added or joined.
         */
        public void toXML(XMLString xmlRequest) {
            if (!this.cash.hasData)
                return;
            xmlRequest.addTagDontClose(tagName);
            this.cash.toXML(xmlRequest);
            xmlRequest.closeTag();
        }

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x16;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 98;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 22;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagTransfersOut {

		/**
		 * The type constants double as indexes into TYPES and into the consolidation array, so a
		 * new type needs a TYPES entry.
		 */
		private static final int TYPE_SKIM = 0;
		private static final int TYPE_OTHER_PAYMENT = 1;
		private static final int TYPE_TRANSFER = 2;

		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")) };

		/**
		 * Three names, one per type constant, written as the type attribute.
		 */
		private static final String[] TYPES = { decode(prepare("")), decode(prepare("")), decode(prepare("")) };

		/**
		 * Groups all operators' transfer groups by type. For each type present, in type order, it
		 * writes one element with the type name, the summed amount and count, and every transfer
		 * of that type in source order. The scratch group built per type uses type -1 and is never
		 * stored.
		 */
		private static void toXML(XMLString xmlRequest, List tlist) {
			List[] tts = new List[TYPES.length];
			Iterator it = tlist.iterator();
			while (it.hasNext()) {
				TagTransfersOut _tto = (TagTransfersOut) it.next();
				addToConsolidationList(tts, _tto.type, _tto);
			}
			for (int i = 0; i < tts.length; i++) {
				if (tts[i] == null)
					continue;
				TagTransfersOut tto = new TagTransfersOut(-1);
				List poplist = new LinkedList();
				it = tts[i].iterator();
				while (it.hasNext()) {
					TagTransfersOut _tto = (TagTransfersOut) it.next();
					tto.amount = tto.amount.add(_tto.amount);
					tto.count += _tto.count;
					poplist.addAll(_tto.transfers);
				}
				xmlRequest.addTagDontClose(xmlNames[2]);
				xmlRequest.addAttribute(xmlNames[1], TYPES[i]);
				xmlRequest.addNonZeroAttribute(xmlNames[0], tto.amount);
				xmlRequest.addNonZeroAttribute(xmlNames[3], tto.count);
				TagTransfer.toXML(xmlRequest, poplist);
				xmlRequest.closeTag();
				// Empties the consolidation list after writing; the source groups themselves are
				// left in place.
				tts[i].clear();
			}
		}

		private final int type;
		/**
		 * Raised only by incrementSkim, not by add.
		 */
		private int count = 0;
		private BigDecimal amount = SystemHelper.ZERO ;
		private final List transfers = new LinkedList();

		private TagTransfersOut(int type) {
			this.type = type;
		}

		/**
		 * Adds the transfer's localAmount to the group total and keeps the transfer; the count is
		 * left as it is.
		 */
		private void add(TagTransfer tt) {
			this.amount = this.amount.add(tt.localAmount);
			this.transfers.add(tt);
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x70;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 61;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 112;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagTransfersIn {

		/**
		 * Four type constants indexing TYPES and the consolidation array, as in TagTransfersOut.
		 */
		private static final int TYPE_INITIAL_FLOAT = 0;
		private static final int TYPE_ADITIONAL_FLOAT = 1;
		private static final int TYPE_OTHER_RECEIPT = 2;
		private static final int TYPE_TRANSFER = 3;

		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")) };

		private static final String[] TYPES = { decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")) };

		/**
		 * Mirror of TagTransfersOut.toXML over four incoming types; here count reflects every
		 * transfer added.
		 */
		private static void toXML(XMLString xmlRequest, List tlist) {
			List[] tts = new List[TYPES.length];
			Iterator it = tlist.iterator();
			while (it.hasNext()) {
				TagTransfersIn _tti = (TagTransfersIn) it.next();
				addToConsolidationList(tts, _tti.type, _tti);
			}
			for (int i = 0; i < tts.length; i++) {
				if (tts[i] == null)
					continue;
				TagTransfersIn tti = new TagTransfersIn(-1);
				List poplist = new LinkedList();
				it = tts[i].iterator();
				while (it.hasNext()) {
					TagTransfersIn _tti = (TagTransfersIn) it.next();
					tti.amount = tti.amount.add(_tti.amount);
					tti.count += _tti.count;
					poplist.addAll(_tti.transfers);
				}
				xmlRequest.addTagDontClose(xmlNames[1]);
				xmlRequest.addAttribute(xmlNames[3], TYPES[i]);
				xmlRequest.addNonZeroAttribute(xmlNames[0], tti.amount);
				xmlRequest.addNonZeroAttribute(xmlNames[2], tti.count);
				TagTransfer.toXML(xmlRequest, poplist);
				xmlRequest.closeTag();
				// Empties the consolidation list once its type has been written.
				tts[i].clear();
			}
		}

		private final int type;
		private int count = 0;
		private BigDecimal amount = SystemHelper.ZERO ;
		private final List transfers = new LinkedList();

		private TagTransfersIn(int type) {
			this.type = type;
		}

		/**
		 * Unlike TagTransfersOut.add, counts every transfer added: two adds give count 2.
		 */
		private void add(TagTransfer tt) {
			this.count++;
			this.amount = this.amount.add(tt.localAmount);
			this.transfers.add(tt);
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x49;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 1;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 107;
					break;
				case 3:
					key = 124;
					break;
				default:
					key = 73;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagTransfer {

		/**
		 * Index 3 names the element. Timestamp and sequence are always written, while amounts,
		 * code and name go through addNonZeroAttribute.
		 */
		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")) };

		/**
		 * Writes one element per transfer, in list order.
		 */
		private static void toXML(XMLString xmlRequest, List poplist) {
			Iterator it = poplist.iterator();
			while (it.hasNext()) {
				TagTransfer tt = (TagTransfer) it.next();
				xmlRequest.addTagDontClose(xmlNames[3]);
				xmlRequest.addAttribute(xmlNames[6], tt.timestamp);
				xmlRequest.addAttribute(xmlNames[4], tt.sequence);
				xmlRequest.addNonZeroAttribute(xmlNames[1], tt.localAmount);
				xmlRequest.addNonZeroAttribute(xmlNames[2], tt.amount);
				xmlRequest.addNonZeroAttribute(xmlNames[5], tt.code);
				xmlRequest.addNonZeroAttribute(xmlNames[0], tt.name);
				xmlRequest.closeTag();
			}
		}

		private int sequence;
		private BigDecimal localAmount;
		private BigDecimal amount;
		/**
		 * Formatted once at construction through toTimestamp, so the XML carries that string
		 * rather than the Date.
		 */
		private String timestamp;
		/**
		 * Set only by some of the outer add methods; the others leave code and name null.
		 */
		private String code;
		private String name;

		private TagTransfer() {

		}

		/**
		 * The argument order is sequence, local amount, amount; the outer add methods pass their
		 * amount first and usAmount second.
		 */
		private TagTransfer(int sequence, BigDecimal localAmount, BigDecimal amount, Date ts) {
			this.sequence = sequence;
			this.localAmount = localAmount;
			this.amount = amount;
			this.timestamp = toTimestamp(ts);
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x1d;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 11;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 29;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagTenders {

		/**
		 * Name of the element that wraps all tender elements.
		 */
		private static String tagName = decode(prepare(""));

		/**
		 * Merges tenders by id across operators; counts and sale figures are always merged. With
		 * two operators holding drawer amounts of 50 (valid) and 30 (flagged) for tender 1, the
		 * merged drawer amount is 50. With a single operator, a flagged 30 is still written.
		 */
		private static void toXML(XMLString xmlRequest, List teplist) {
			TagTenders ts = new TagTenders();
			Iterator il = teplist.iterator();
			while (il.hasNext()) {
				TagTenders _ts = (TagTenders) il.next();
				Iterator it = _ts.tenders.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry e = (Map.Entry) it.next();
					Integer tenderID = (Integer) e.getKey();
					TagTender _tt = (TagTender) e.getValue();
					TagTender tt = ts.tenderFor(tenderID);
					tt.tc.update(_tt.tc);
					tt.quantity += _tt.quantity;
                    tt.changeCount += _tt.changeCount;
                    tt.paidCount += _tt.paidCount;
                    tt.otherCount += _tt.otherCount;
                    tt.otherAmount = tt.otherAmount.add(_tt.otherAmount);
                    tt.paidAmount = tt.paidAmount.add(_tt.paidAmount);
					tt.changeAmount = tt.changeAmount.add(_tt.changeAmount);
					// drawer amounts are only summed when valid, unless there is a single source
					if (!_tt.drawerValid && teplist.size() != 1)
						continue;
					tt.amount = tt.amount.add(_tt.amount);
					tt.localAmount = tt.localAmount.add(_tt.localAmount);
				}
			}
			// The tenders element is written only when at least one tender exists.
			if (ts.tenders.size() > 0) {
				xmlRequest.addTagDontClose(tagName);
				TagTender.toXML(xmlRequest, ts.tenders.values());
				xmlRequest.closeTag();
			}
		}

		/**
		 * Keyed by Integer tender id, so tenders come out in ascending id order.
		 */
		private final Map tenders = new TreeMap();

		private TagTender tenderFor(Integer tenderID) {
			TagTender tt = (TagTender) this.tenders.get(tenderID);
			if (tt == null) {
				tt = new TagTender(tenderID.intValue());
                this.tenders.put(tenderID, tt);
			}
			return tt;
		}

		/**
		 * Drawer figures arrive only through here, kept apart from the sale figures that update
		 * builds.
		 */
		private void updateDrawer(Integer tenderID, BigDecimal amount, BigDecimal localAmount) {
			TagTender tt = tenderFor(tenderID);
            tt.amount = tt.amount.add(amount);
            tt.localAmount = tt.localAmount.add(localAmount);
		}

		/**
		 * Skips refunds, waste and current-sale voids, and a last-sale void subtracts. Kind 0
		 * lines add signed quantity and pass the order key to the tender's TcMap once per tender
		 * per order, even when several lines share the tender. Kind 4 lines count as change when
		 * the tender id equals the change id and as paid otherwise, and kind 5 lines go to the
		 * other figures. Lines of any other kind are ignored.
		 */
		private void update(IOrderSummary o) {
			int _kind = o.getKind();
			int _status = o.getSaleStatus();
			switch (_kind) {
			case IOrderSummary.KIND_REFUND:
			case IOrderSummary.KIND_WASTE:
				return;
			}
			switch (_status) {
			case ISaleStatus.SALE_STATUS_CURRENT_SALE_VOIDED:
				return;
			}
			boolean ret = (_status == ISaleStatus.SALE_STATUS_LAST_SALE_VOIDED);
			int sign = (ret ? -1 : 1);
			// Tender ids whose order key has already been passed for this order.
			HashSet asp = new HashSet();
			Iterator il = o.getSummarizedTenders().iterator();
			while (il.hasNext()) {
				ISummarizedTender t = (ISummarizedTender) il.next();
				Integer tenderID = Integer.valueOf(t.getId());
				String tenderOvId = t.getTenderOverringId();
				switch (t.getKind()) {
				case 0:
					if (ret && tenderOvId != null && tenderOvId.trim().length() != 0 && !tenderID.equals(tenderOvId))
						break;
					TagTender tt = tenderFor(tenderID);
					if (!asp.contains(tenderID)) {
						tt.tc.update(o.getOrderKey(), sign);
						asp.add(tenderID);
					}
					tt.quantity += (t.getQuantity() * sign);
					break;
				case 4:
					// Kind 4 and 5 lines never pass the order key to the TcMap.
					tt = tenderFor(tenderID);
                    if(t.getId().equals(t.getTenderChangeId())) {
                        tt.changeCount += sign;
                        tt.changeAmount = addRemove(tt.changeAmount, t.getLocalAmount(), ret);
                    } else {
                        tt.paidCount += sign;
                        tt.paidAmount = addRemove(tt.paidAmount, t.getLocalAmount(), ret);
                    }
                    break;
                case 5:
					tt = tenderFor(tenderID);
                    tt.otherCount += sign;
					tt.otherAmount = addRemove(tt.otherAmount, t.getLocalAmount(), ret);
					break;
				}
			}
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x52;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 70;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 82;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static final class TagTender {

		/**
		 * Twelve names: index 7 for the element, index 4 for the always-written id, and the others
		 * for the counters in toXML.
		 */
		private static String[] xmlNames = { decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")) };

		/**
		 * Writes one element per tender, in the order of the given collection.
		 */
		private static void toXML(XMLString xmlRequest, Collection tlist) {
			Iterator it = tlist.iterator();
			while (it.hasNext()) {
				TagTender tt = (TagTender) it.next();
				xmlRequest.addTagDontClose(xmlNames[7]);
				xmlRequest.addAttribute(xmlNames[4], tt.id);
				xmlRequest.addNonZeroAttribute(xmlNames[9], tt.tc.getTc());
                xmlRequest.addNonZeroAttribute(xmlNames[5], tt.quantity);
                xmlRequest.addNonZeroAttribute(xmlNames[2], tt.amount);
                xmlRequest.addNonZeroAttribute(xmlNames[3], tt.localAmount);
                xmlRequest.addNonZeroAttribute(xmlNames[1], tt.changeCount);
                xmlRequest.addNonZeroAttribute(xmlNames[10], tt.changeAmount);
                xmlRequest.addNonZeroAttribute(xmlNames[8], tt.paidCount);
                xmlRequest.addNonZeroAttribute(xmlNames[6], tt.paidAmount);
                xmlRequest.addNonZeroAttribute(xmlNames[11], tt.otherCount);
                xmlRequest.addNonZeroAttribute(xmlNames[0], tt.otherAmount);
				xmlRequest.closeTag();
			}
		}

		private final int id;
		private final TcMap tc = new TcMap();
		private int quantity;
        /**
         * Filled only from updateDrawer, and left out of multi-operator merges while drawerValid
         * is false.
         */
        private BigDecimal amount = SystemHelper.ZERO ;
        private BigDecimal localAmount = SystemHelper.ZERO ;
		private int changeCount;
        private BigDecimal changeAmount = SystemHelper.ZERO ;
        private int paidCount;
		private BigDecimal paidAmount = SystemHelper.ZERO ;
		private int otherCount;
		private BigDecimal otherAmount = SystemHelper.ZERO ;
		/**
		 * Starts true; invalidateDrawerAmount clears it, and no shown code sets it back.
		 */
		private boolean drawerValid = true;

		private TagTender(int id) {
			this.id = id;
		}

		private static char[] prepare(String s) {
			char[] cs = s.toCharArray();
			if (cs.length == 1) {
				cs[0] ^= 0x27;
			}
			return cs;
		}

		private static String decode(char[] cs) {
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 100;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 52;
					break;
				default:
					key = 39;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}

	// -----------------------------------------------------------

	private static String TIMESTAMP_FORMAT = decode(prepare(""));

	/**
	 * Formats the date with the class-level pattern through DateWrapper; TagTransfer calls this
	 * when it is constructed.
	 */
	private static String toTimestamp(Date d) {
		return DateWrapper.formatDate(TIMESTAMP_FORMAT, d);
	}

	/**
	 * Creates the list for a type index on first use. typeID must be between 0 and cl.length - 1,
	 * or the array access throws.
	 */
	private static void addToConsolidationList(List[] cl, int typeID, Object o) {
		if (cl[typeID] == null)
			cl[typeID] = new LinkedList();
		cl[typeID].add(o);
	}

	/**
	 * The shared sign rule for amounts: remove subtracts. With dest 10 and decimal 3, remove gives
	 * 7 and add gives 13.
	 */
	private static BigDecimal addRemove(BigDecimal dest, BigDecimal decimal, boolean remove) {
		return remove ? dest.subtract(decimal) : dest.add(decimal);
	}

	// String literals are stored XOR-encoded and decoded on class initialization.
	private static char[] prepare(String s) {
		// Changes only one-character input; input of any other length passes to decode unchanged.
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x25;
		}
		return cs;
	}

	/**
	 * XORs each char with one of five keys picked by index mod 5 and interns the result. Each
	 * nested class has its own prepare and decode with different keys, and code inside a nested
	 * class calls its own copies.
	 */
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 40;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 125;
				break;
			case 3:
				key = 20;
				break;
			default:
				key = 37;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
