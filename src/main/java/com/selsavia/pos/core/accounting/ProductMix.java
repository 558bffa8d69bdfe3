/*
 * Accumulates per-register sales statistics from order summaries and renders them as XML, in three
 * parallel views: a product mix keyed by family group, hourly-sales segments keyed by start time
 * and day offset, and a set of every product code seen. update filters each summary, packs its
 * shared attributes into a PmixCommon, and walks the summarized item tree recursively, feeding
 * every counted item into all three views. Each view is a tree of maps whose leaves keep signed
 * quantities and BigDecimal totals, and each level can add an item, merge a peer of the same type,
 * and write itself as XML. Static toXML helpers merge several ProductMix instances, one per
 * register, into a fresh structure before writing, and the hourly output is numbered against a day
 * partitioning built from the same instances. A single static lock guards only the hourly segment
 * maps, and loadConfiguration sets a static flag that all instances read.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.ICrewMember;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.IProductMix;
import com.selsavia.arch.datatypes.IRange;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.ITaxType;
import com.selsavia.arch.product.ClassDepartment;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.Pricing;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.SubClassDepartment;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.ordersummary.ISummarizedItem;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ProductMix implements IProductMix {
	/**
	 * Indexed by the item's day part in TagPrice.writeXML, so only day parts 0 and 1 can be
	 * written without an index error.
	 */
	private static final String[] DAY_PARTS = { unscramble(toChars("")), unscramble(toChars("")) };

	private static final String SECTION_HOURLY_SALES = unscramble(toChars(""));
	private static final String PARAM_HSALES_INCLUDE_PRICE_TAG = unscramble(toChars(""));
	/**
	 * Static, so it is shared by every instance and is false until loadConfiguration runs; when
	 * false, hourly-sales operation types keep no per-price breakdown.
	 */
	private static boolean includePriceTagOnHsales = false;

	private final IRegister register;
	private final int podId;
	private final HsalesStructure hsales = new HsalesStructure();
	private final PmixStructure pmix = new PmixStructure();
	private final ProductTableStructure productTable = new ProductTableStructure();
	/**
	 * Only read by toString; accountingMillis sums the wall-clock time spent in update, and
	 * updateCount counts the summaries that passed the filters.
	 */
	private long accountingMillis = 0;
	private int updateCount = 0;

	/**
	 * Static, so it serialises hourly segment map access across all ProductMix instances, which
	 * lets the static merge and partition code read other instances' maps while they are being
	 * updated.
	 */
	private static final Object lock = new Object();
	public static int stopLoop = 0;
	private static String[] strings = { unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
			unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")) };

	/**
	 * The pod id is read once here and cached, so later changes on the register are not seen by
	 * getPodId.
	 */
	public ProductMix(IRegister r) {
		register = r;
		podId = register.getPodId();
	}

	/**
	 * The flag becomes true only on a case-insensitive match with the expected value; a missing
	 * parameter (null) leaves it false, because equalsIgnoreCase returns false for null.
	 */
	public static void loadConfiguration() {
		String param = StoreDB.getInstance().getConfig()
				.getParameter(SECTION_HOURLY_SALES, PARAM_HSALES_INCLUDE_PRICE_TAG);
		includePriceTagOnHsales = strings[5].equalsIgnoreCase(param);
	}

	@Override
	public String toString() {
		// Reports the total accounting time and the average per update, guarding the division when
		// nothing has been counted yet; for example, 120 ms over 40 updates averages 3.
		return strings[4] + getClass().getName() + strings[1] + accountingMillis + strings[3] + strings[0]
				+ updateCount
				+ strings[2] + (updateCount == 0 ? 0 : accountingMillis / updateCount) + strings[3];
	}

	/**
	 * The hourly segments are cleared under the shared lock because static readers may walk them;
	 * the family groups are cleared afterwards, outside the lock.
	 */
	public void close() {
		synchronized (lock) {
			hsales.segments.clear();
		}
		pmix.familyGroups.clear();
	}

	/**
	 * Counts a summary only when the register accepts it and its sale status passes canUpdatePmix;
	 * the elapsed time is added to the statistics only for summaries that were counted.
	 */
	public void update(IOrderSummary os) {
		if (register.canUpdateAccounting(os) && canUpdatePmix(os)) {
			long t0 = System.currentTimeMillis();
			// A sale status of 4096 is handled as a reversal: the sign becomes -1 for quantities,
			// and the reversed flag makes the money totals subtract instead of add.
			boolean isReversed = os.getSaleStatus() == 4096;
			int sign = isReversed ? -1 : 1;
			// The offset text is parsed as an int, so it must hold only digits; otherwise a
			// NumberFormatException escapes update before anything is counted.
			int begTime = Integer.parseInt(HourlySalesHelper.getOffset(os.getSaleTime()));
			int dayOffset = HourlySalesHelper.calculateDayOffset(register.getBusinessDate().getTime(),
					os.getSaleDateTime().getTime());
			// The hour is the sale time divided by 100 with integer division, so a sale time of
			// 1430 gives hour 14.
			PmixCommon common = new PmixCommon(os.getOrderKey(), os.getKind(),
					os.getSaleTime() / 100, os.getDayOfWeek(), sign, os.getSaleType(), isReversed);
			// Finds or creates the segment for this start time and day offset under the shared
			// lock, so one segment collects every summary in the same slot.
			HsalesSegmentStructure t = hsales.segmentFor(begTime, dayOffset);
			addSummary(os, common, t);

			accountingMillis += System.currentTimeMillis() - t0;
			updateCount++;
		}
	}

	/**
	 * Walks the top-level items; each one is always counted in all three views, and then its
	 * children are walked with the item's full quantity as their multiplier.
	 */
	private void addSummary(IOrderSummary os, PmixCommon common, HsalesSegmentStructure t) {
		Iterator iter = os.getSummarizedItems().iterator();
		while (iter.hasNext()) {
			ISummarizedItem osi = (ISummarizedItem) iter.next();
			// For a grilled item, only the units above its default are counted; quantity 3 with
			// default 1 counts 2, while the multiplier passed to the children stays 3.
			int qty = osi.isGrilled() ? osi.getQuantity() - osi.getDefaultQuantity() : osi.getQuantity();
			int[] promoQty = osi.getPromoQuantities();
			pmix.add(common, osi, qty, promoQty);
			productTable.addItem(osi);
			t.add(common, osi, qty, promoQty);
			addItems(osi.getSummarizedItems(), common, t, osi.getQuantity(), false, promoQty);
			if (stopLoop != 0)
				break;
		}
	}

	/**
	 * Recursively walks child items; factor is the product of the parent quantities, include says
	 * whether above-default extras count, and avgPromoQty holds the parent promo quantities scaled
	 * so far.
	 */
	private void addItems(List items, PmixCommon common, HsalesSegmentStructure t, int factor, boolean include,
			int[] avgPromoQty) {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			ISummarizedItem sci = (ISummarizedItem) iter.next();
			// An item of product class 4 is handled as a nested combo: it is never counted itself,
			// and only its children are.
			boolean subCombo = sci.getProductClass() == 4;
			int qty = sci.getQuantity();
			// An extra counts only inside a nested combo, when the item is not itself a combo and
			// its quantity is above its default.
			boolean included = include && !subCombo && qty > sci.getDefaultQuantity();
			boolean notCostInc = !sci.isCostInclusive();

			// The parent array is cloned before scaling so that sibling items each start from the
			// same parent promo counts; for example, [1,0,2] with qty 2 becomes [2,0,4] for this
			// item only.
			int[] avgptc = (int[]) avgPromoQty.clone();
			for (int i = 0; i < avgptc.length; i++) {
				avgptc[i] *= qty;
				if (stopLoop != 0)
					break;
			}

			// The combo's children are walked with the multiplier grown by the combo's own
			// quantity and include set to true, so their above-default extras count.
			if (subCombo) {
				addItems(sci.getSummarizedItems(), common, t, factor * qty, true, avgptc);
				if (stopLoop == 0)
					continue;
			}
			if (notCostInc || included) {
				// The counted quantity is scaled by every enclosing quantity; two combos that each
				// hold one non-grilled drink give factor 2 and qty 1, so itemQty is 2.
				int itemQty = (sci.isGrilled() ? qty - sci.getDefaultQuantity() : qty) * factor;
				pmix.add(common, sci, itemQty, avgptc);
				productTable.addItem(sci);
				t.add(common, sci, itemQty, avgptc);
				// The children of a counted item are walked with include false, so only those that
				// are not cost-inclusive are counted.
				addItems(sci.getSummarizedItems(), common, t, factor * qty, false, avgptc);
				if (stopLoop != 0)
					break;
			}
		}
	}

	/**
	 * Summaries whose sale status is 2048 never reach any view.
	 */
	private static boolean canUpdatePmix(IOrderSummary os) {
		return os.getSaleStatus() != 2048;
	}

	public void toXML(XMLString xmlf) {
		pmix.writeXML(xmlf);
	}

	public void login(ICrewMember cm) {
	}

	public void logout() {
	}

	public IRegister getRegister() {
		return register;
	}

	/**
	 * Returns the normal-sale quantity of one product for one sale type, read from the
	 * family-group tree; it returns 0 when the group, product or operation type has no entry yet.
	 */
	public int getSoldQuantity(int saleType, String productId) {
		IProduct p = ProductDb.getInstance().getProduct(productId);
		// Assumes the product exists in the product database; the product id must also be numeric,
		// because it is turned into an Integer key on the next lookups.
		TagFamilyGroup tfg = (TagFamilyGroup) pmix.familyGroups.get(new Integer(p.getFamilyGroup()));
		if (tfg != null) {
			int saleCode = 0;
			TagProduct tp = (TagProduct) tfg.products.get(new Integer(productId));
			if (tp != null) {
				String subTyp = null;
				// With sale code 0 and no subtype the key is "0", so promo entries and other
				// operation types are not included in the result.
				TagOperationType top = (TagOperationType) tp.operationTypes.get(TagOperationType.key(saleCode, subTyp));
				if (top != null) {
					// The quantities array has three slots, so saleType must be 0, 1 or 2.
					return top.pmix.quantities[saleType];
				}
			}
		}
		return 0;
	}

	public int getPodId() {
		return podId;
	}

	/**
	 * Holds the hourly segments of one register in a TreeMap, sorted by the packed key from
	 * HsalesSegmentStructure.key, so iteration follows the day offset and then the start time.
	 */
	static final class HsalesStructure {
		private final Map segments = new TreeMap();

		/**
		 * The lock is reentrant, so merge can call this while already holding it.
		 */
		private HsalesSegmentStructure getOrCreate(Integer key, int begTime, int dayOffset) {
			synchronized (lock) {
				HsalesSegmentStructure segm = (HsalesSegmentStructure) segments.get(key);
				if (segm == null) {
					segm = new HsalesSegmentStructure(begTime, dayOffset, key);
					segments.put(key, segm);
				}
				return segm;
			}
		}

		private HsalesSegmentStructure segmentFor(int begTime, int dayOffset) {
			Integer key = HsalesSegmentStructure.key(begTime, dayOffset);
			return getOrCreate(key, begTime, dayOffset);
		}

		/**
		 * Folds every segment of another structure into this one, creating missing segments with
		 * the same key, start time and day offset; the other structure is only read.
		 */
		private void merge(HsalesStructure structure) {
			synchronized (lock) {
				Iterator it = structure.segments.values().iterator();
				while (it.hasNext()) {
					HsalesSegmentStructure orig = (HsalesSegmentStructure) it.next();
					getOrCreate(orig.key, orig.begTime, orig.dayOffset).merge(orig);
					if (stopLoop != 0)
						break;
				}
			}
		}

		/**
		 * Walks this structure's segments and the partitioning's entries together, both in
		 * ascending key order, and writes each segment with the id of the matching partition
		 * entry.
		 */
		private void writeXML(XMLString xmlf, HsalesDayPartitioning partitioning) {
			Iterator it = partitioning.segments.entrySet().iterator();
			Map.Entry entry = null;
			Integer key = null;
			HsalesSegment val = null;
			synchronized (lock) {
				for (Iterator i = segments.values().iterator(); i.hasNext();) {
					HsalesSegmentStructure str = (HsalesSegmentStructure) i.next();
					// Advances the partitioning until its key is not below the segment key; with
					// partition keys A, B, C numbered 1 to 3 and segments A and C, A gets id 1 and
					// C skips B and gets id 3. A segment whose key is missing from the
					// partitioning makes next() throw NoSuchElementException.
					while (entry == null || key.compareTo(str.key) < 0) {
						entry = (Map.Entry) it.next();
						key = (Integer) entry.getKey();
						val = (HsalesSegment) entry.getValue();
						if (stopLoop != 0) {
							break;
						}
					}
					str.writeXML(xmlf, val.id);
					if (stopLoop != 0) {
						break;
					}
				}
			}
		}

		/**
		 * With one register its own structure is written directly; with several, they are merged
		 * into a fresh structure so no register's totals are changed. The partitioning should be
		 * built from the same array, so that every merged key is present.
		 */
		static void toXML(XMLString xmlf, ProductMix[] mix, HsalesDayPartitioning partitioning) {
			HsalesStructure merged;
			if (mix.length == 1)
				merged = mix[0].hsales;
			else {
				merged = new HsalesStructure();
				for (int i = 0; i < mix.length; i++) {
					merged.merge(mix[i].hsales);
					if (stopLoop != 0)
						break;
				}
			}
			merged.writeXML(xmlf, partitioning);
		}
	}

	/**
	 * Assigns stable ids to the union of segment slots across several registers, so the segment
	 * list and the per-segment data can refer to each other by id.
	 */
	static final class HsalesDayPartitioning {
		private final Map segments = new TreeMap();
		private static String tagName = unscramble(toChars(""));

		/**
		 * Collects every distinct segment key from all given instances under the shared lock, then
		 * numbers them from 1 in ascending key order.
		 */
		static HsalesDayPartitioning createDayPartitioning(ProductMix[] mix) {
			Map keys = new TreeMap();
			synchronized (lock) {
				for (int i = 0; i < mix.length; i++) {
					for (Iterator it = ((HsalesStructure) mix[i].hsales).segments.values().iterator(); it
							.hasNext();) {
						HsalesSegmentStructure str = (HsalesSegmentStructure) it.next();
						// For a key present in several registers, the first register's segment
						// supplies the start time and day offset.
						if (!keys.containsKey(str.key)) {
							keys.put(str.key, str);
						}
						if (stopLoop != 0) {
							break;
						}
					}
					if (stopLoop != 0) {
						break;
					}
				}

				// Ids follow the TreeMap order, so the earliest day offset and start time gets id
				// 1 and ids have no gaps.
				int segId = 1;
				HsalesDayPartitioning partitioning = new HsalesDayPartitioning();
				for (Iterator i = keys.values().iterator(); i.hasNext();) {
					HsalesSegmentStructure str = (HsalesSegmentStructure) i.next();
					HsalesSegment segm = new HsalesSegment(segId++, str.begTime, str.dayOffset);
					partitioning.segments.put(str.key, segm);
					if (stopLoop != 0) {
						break;
					}
				}
				return partitioning;
			}
		}

		/**
		 * Writes one wrapping element that holds every segment definition in key order.
		 */
		void toXML(XMLString xmlf) {
			xmlf.addTagDontClose(tagName);
			for (Iterator i = segments.values().iterator(); i.hasNext();) {
				HsalesSegment sgm = (HsalesSegment) i.next();
				sgm.writeXML(xmlf);
				if (stopLoop != 0) {
					break;
				}
			}
			xmlf.closeTag();
		}

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 13;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 99
						: ((i % 5 == 1) ? 44 : ((i % 5 == 2) ? 78 : ((i % 5 == 3) ? 79 : 13))));
			}
			return (new String(c)).intern();
		}
	}

	/**
	 * Immutable description of one numbered hourly slot, produced by the partitioning and written
	 * as a child of its element.
	 */
	private static final class HsalesSegment {
		private final int id;
		private final int begTime;
		private final int dayOffset;

		private HsalesSegment(int id, int begTime, int dayOffset) {
			this.id = id;
			this.begTime = begTime;
			this.dayOffset = dayOffset;
		}

		private void writeXML(XMLString xmlf) {
			xmlf.addTagDontClose(names[4]);
			xmlf.addAttribute(names[3], id);
			xmlf.addAttribute(names[0], HourlySalesHelper.asString(begTime));
			// The end of the slot is the next offset after the start, as computed by
			// HourlySalesHelper.
			xmlf.addAttribute(names[2], HourlySalesHelper.getNextOffset(begTime));
			// Day offset 0 is omitted from the output.
			xmlf.addNonZeroAttribute(names[1], dayOffset);
			xmlf.closeTag();
		}

		private static String[] names = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")) };

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 47;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 89 : ((i % 5 == 1) ? 40 : ((i % 5 == 2) ? 81 : ((i % 5 == 3) ? 30 : 47))));
			}
			return (new String(c)).intern();
		}
	}

	/**
	 * Totals for one hourly slot: a transaction count, net and tax sales with and without family
	 * group 8, and per-product and per-sale-type breakdowns.
	 */
	private static final class HsalesSegmentStructure {
		/**
		 * The sign bit is set explicitly so that negative day offsets always give negative keys
		 * and sort before non-negative ones.
		 */
		private static final int OFFSET_NEGATIVE = 0x80000000;

		private final Integer key;
		private final int begTime;
		private final int dayOffset;
		private final TcMap tc = new TcMap();
		private BigDecimal netSales = SystemHelper.ZERO;
		private BigDecimal taxSales = SystemHelper.ZERO;
		private BigDecimal netSalesNotGroup8 = SystemHelper.ZERO;
		private BigDecimal taxSalesNotGroup8 = SystemHelper.ZERO;
		private Map products = new TreeMap();
		private Map types = new TreeMap();

		private HsalesSegmentStructure(int begTime, int dayOffset, Integer key) {
			this.begTime = begTime;
			this.dayOffset = dayOffset;
			this.key = key;
		}

		// packs the sign bit, the day offset and the begin time into one sortable key
		private static Integer key(int begTime, int dayOffset) {
			// Start times above 2400 or below 0 are rejected with an Error, because the start time
			// must fit in the low 12 bits; for example, begTime 1430 with dayOffset 1 packs to
			// 4096 + 1430 = 5526.
			if (begTime < 0 || begTime > 2400)
				throw new Error(names[0] + dayOffset);
			// For dayOffset -1 the shifted value is already negative, and the mask keeps it so;
			// 1430 then packs to -4096 + 1430 = -2666.
			int mask = dayOffset < 0 ? OFFSET_NEGATIVE : 0;
			return new Integer(mask | (dayOffset << 12) | begTime);
		}

		private TagProduct productFor(Integer productCode) {
			TagProduct prod = (TagProduct) products.get(productCode);
			if (prod == null) {
				prod = new TagProduct(productCode, true);
				products.put(productCode, prod);
			}
			return prod;
		}

		private TagType typeFor(Integer id) {
			TagType type = (TagType) types.get(id);
			if (type == null) {
				type = new TagType(id);
				types.put(id, type);
			}
			return type;
		}

		/**
		 * Only kind 0 adds to the transaction count, and kind 2 changes no money totals; the
		 * product and sale-type breakdowns are always updated.
		 */
		private void add(PmixCommon common, ISummarizedItem osi, int qty, int[] avgPromoQty) {
			if (common.kind == 0) {
				tc.update(common.orderKey, common.sign);
			}
			if (common.kind != 2) {
				// Because == binds tighter than ^, this is reversed XOR (kind == 1): kind 1
				// subtracts unless the sale is also reversed, in which case it adds.
				boolean inverted = common.reversed ^ common.kind == 1;
				BigDecimal t = osi.getNetTotalAmount(false);
				BigDecimal tax = osi.getTaxTotalAmount(false);
				netSales = addRemove(netSales, t, inverted);
				taxSales = addRemove(taxSales, tax, inverted);
				// Family group 8 is left out of the second pair of totals only.
				if (osi.getFamilyGroup() != 8) {
					netSalesNotGroup8 = addRemove(netSalesNotGroup8, t, inverted);
					taxSalesNotGroup8 = addRemove(taxSalesNotGroup8, tax, inverted);
				}
			}

			// Products under a segment are created as hourly-sales products, so their price
			// breakdown depends on includePriceTagOnHsales.
			productFor(new Integer(osi.getProductCode())).add(common, osi, qty, avgPromoQty);
			typeFor(new Integer(common.saleType)).add(common, osi);
		}

		/**
		 * Money totals are added as stored, with signs already applied; sale types and products
		 * are merged by key, and missing ones are created first.
		 */
		private void merge(HsalesSegmentStructure other) {
			tc.update(other.tc);
			netSales = netSales.add(other.netSales);
			taxSales = taxSales.add(other.taxSales);
			netSalesNotGroup8 = netSalesNotGroup8.add(other.netSalesNotGroup8);
			taxSalesNotGroup8 = taxSalesNotGroup8.add(other.taxSalesNotGroup8);
			Iterator it = other.types.values().iterator();
			while (it.hasNext()) {
				TagType t = (TagType) it.next();
				typeFor(t.id).join(t);
				if (stopLoop != 0)
					break;
			}
			it = other.products.values().iterator();
			while (it.hasNext()) {
				TagProduct prod = (TagProduct) it.next();
				productFor(prod.id).merge(prod);
				if (stopLoop != 0)
					break;
			}
		}

		/**
		 * Writes the segment element, then a nested element with the sale-type breakdown, closes
		 * that, writes the products, and closes the segment.
		 */
		private void writeXML(XMLString xmlf, int id) {
			xmlf.addTagDontClose(names[2]);
			xmlf.addAttribute(names[8], id);
			xmlf.addNonZeroAttribute(names[5], tc.getTc());
			xmlf.addNonZeroAttribute(names[4], netSales);
			xmlf.addNonZeroAttribute(names[7], taxSales);
			xmlf.addNonZeroAttribute(names[6], netSalesNotGroup8);
			xmlf.addNonZeroAttribute(names[3], taxSalesNotGroup8);

			xmlf.addTagDontClose(names[1]);
			Iterator i = types.values().iterator();
			while (i.hasNext()) {
				((TagType) i.next()).writeXML(xmlf);
				if (stopLoop != 0)
					break;
			}
			xmlf.closeTag();

			i = products.values().iterator();
			while (i.hasNext()) {
				((TagProduct) i.next()).writeXML(xmlf);
				if (stopLoop != 0)
					break;
			}
			xmlf.closeTag();
		}

		private static String[] names = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")) };

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 95;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 81 : ((i % 5 == 1) ? 62 : ((i % 5 == 2) ? 16 : ((i % 5 == 3) ? 104 : 95))));
			}
			return (new String(c)).intern();
		}
	}

	/**
	 * Root of the product-mix view: family groups in a TreeMap keyed by group code, each holding
	 * its products.
	 */
	static final class PmixStructure {
		private final Map familyGroups = new TreeMap();

		private TagFamilyGroup groupFor(Integer groupCode) {
			TagFamilyGroup grp = (TagFamilyGroup) familyGroups.get(groupCode);
			if (grp == null) {
				grp = new TagFamilyGroup(groupCode);
				familyGroups.put(groupCode, grp);
			}
			return grp;
		}

		private void add(PmixCommon common, ISummarizedItem osi, int qty, int[] avgPromoQty) {
			groupFor(new Integer(osi.getFamilyGroup())).add(common, osi, qty, avgPromoQty);
		}

		private void merge(PmixStructure other) {
			Iterator i = other.familyGroups.values().iterator();
			while (i.hasNext()) {
				TagFamilyGroup orig = (TagFamilyGroup) i.next();
				groupFor(orig.groupCode).merge(orig);
				if (stopLoop != 0)
					break;
			}
		}

		private void writeXML(XMLString xmlf) {
			Iterator i = familyGroups.values().iterator();
			while (i.hasNext()) {
				((TagFamilyGroup) i.next()).writeXML(xmlf);
				if (stopLoop != 0)
					break;
			}
		}

		/**
		 * Same single-or-merge rule as the hourly view: one instance is written directly, and
		 * several are merged into a fresh structure.
		 */
		static void toXML(XMLString xmlf, ProductMix[] mix) {
			PmixStructure merged;
			if (mix.length == 1)
				merged = mix[0].pmix;
			else {
				merged = new PmixStructure();
				for (int i = 0; i < mix.length; i++) {
					merged.merge(mix[i].pmix);
					if (stopLoop != 0)
						break;
				}
			}
			merged.writeXML(xmlf);
		}
	}

	/**
	 * Per-summary values shared by every item of that summary, built once in update and, for
	 * adjustments, once more with the sign and reversed flag flipped.
	 */
	private static final class PmixCommon {
		private TcMap.OrderKeyRepresentation orderKey;
		private int kind;
		private int hour;
		private int dayOfWeek;
		private int sign;
		private boolean reversed;
		private int saleType;

		private PmixCommon(String orderKey, int kind, int hour, int dayOfWeek, int sign, int saleType, boolean reversed) {
			// A null order key is kept as null; TagHotSales.add reads it unguarded, so a summary
			// without an order key fails there.
			this.orderKey = (orderKey != null) ? new TcMap.OrderKeyRepresentation(orderKey) : null;
			this.kind = kind;
			this.reversed = reversed;
			this.hour = hour;
			this.dayOfWeek = dayOfWeek;
			this.sign = sign;
			this.saleType = saleType;
		}
	}

	/**
	 * One family group's products; the display name is fixed when the group is created.
	 */
	private static final class TagFamilyGroup {
		private final Integer groupCode;
		private final String groupName;
		private final Map products = new TreeMap();

		private TagFamilyGroup(Integer groupCode) {
			this.groupCode = groupCode;
			// The group code indexes IProduct.FAMILYGROUP, so a code outside that array fails
			// here, when the group is first seen.
			this.groupName = IProduct.FAMILYGROUP[groupCode.intValue()];
		}

		private TagProduct productFor(Integer productCode) {
			TagProduct prod = (TagProduct) products.get(productCode);
			if (prod == null) {
				prod = new TagProduct(productCode, false);
				products.put(productCode, prod);
			}
			return prod;
		}

		private void add(PmixCommon common, ISummarizedItem osi, int qty, int[] avgPromoQty) {
			productFor(new Integer(osi.getProductCode())).add(common, osi, qty, avgPromoQty);
		}

		private void merge(TagFamilyGroup other) {
			Iterator i = other.products.values().iterator();
			while (i.hasNext()) {
				TagProduct orig = (TagProduct) i.next();
				productFor(orig.id).merge(orig);
				if (stopLoop != 0)
					break;
			}
		}

		private void writeXML(XMLString xmlf) {
			xmlf.addTagDontClose(names[2]);
			xmlf.addAttribute(names[0], groupCode.toString());
			xmlf.addAttribute(names[1], groupName);
			Iterator i = products.values().iterator();
			while (i.hasNext()) {
				((TagProduct) i.next()).writeXML(xmlf);
				if (stopLoop != 0)
					break;
			}
			xmlf.closeTag();
		}

		private static String[] names = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")) };

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 62;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 3 : ((i % 5 == 1) ? 15 : ((i % 5 == 2) ? 106 : ((i % 5 == 3) ? 127 : 62))));
			}
			return (new String(c)).intern();
		}
	}

	/**
	 * Per-product totals below a family group or an hourly segment, split by operation type;
	 * isHourlySales is passed on to each operation type.
	 */
	private static final class TagProduct {
		private final Integer id;
		private final TcMap tc = new TcMap();
		private final boolean isHourlySales;
		/**
		 * Keys are the strings built by TagOperationType.key, so entries sort as text.
		 */
		private final Map operationTypes = new TreeMap();

		private TagProduct(Integer id, boolean isHourlySales) {
			this.id = id;
			this.isHourlySales = isHourlySales;
		}

		private TagOperationType typeFor(int type, String subType) {
			Comparable key = TagOperationType.key(type, subType);
			TagOperationType typ = (TagOperationType) operationTypes.get(key);
			if (typ == null) {
				typ = new TagOperationType(type, subType, isHourlySales);
				operationTypes.put(key, typ);
			}
			return typ;
		}

		/**
		 * Splits the counted quantity into normal and promo parts and records each part under its
		 * own operation type; kind 1 is treated as an adjustment.
		 */
		private void add(PmixCommon common, ISummarizedItem osi, int qty, int[] avgPromoQty) {
			// Adjustments (kind 1) and kind 2 do not add to this product's transaction count.
			boolean adjust = (common.kind == 1);
			if (common.kind != 2 && !adjust) {
				tc.update(common.orderKey, common.sign); // per item tc
			}
			int totalPromo = 0;
			for (int i = 0, n = avgPromoQty.length; i < n; i++) {
				totalPromo += avgPromoQty[i];
				if (stopLoop != 0)
					break;
			}
			int promoQty = totalPromo;
			// normalQty can be zero or negative when promo units cover the whole quantity; such
			// values are not recorded as normal sales below.
			int normalQty = qty - promoQty;
			// The mirror context has no order key and an opposite sign and reversed flag, so
			// entries recorded through it cancel entries recorded through common.
			PmixCommon adjCommon = new PmixCommon(null, common.kind, common.hour, common.dayOfWeek, common.sign * -1,
					common.saleType, !common.reversed);

			// An adjustment records the full quantity under kind 1 and takes the normal part back
			// out of type 0; for qty 3 with 1 promo unit and sign 1, kind 1 gets +3 and type 0
			// gets -2.
			if (adjust) {
				if (qty > 0) {
					typeFor(common.kind, null).add(common, osi, qty);
					if (normalQty > 0) {
						typeFor(0, null).add(adjCommon, osi, normalQty);
					}
				}
			} else if (normalQty > 0) {
				typeFor(common.kind, null).add(common, osi, normalQty);
			}

			// Each promo slot with a nonzero count is recorded under operation type 6, with the
			// slot index as subtype; adjustments record promo slots through the mirror context.
			if (totalPromo != 0) {
				for (int i = 0, n = avgPromoQty.length; i < n; i++) {
					if (avgPromoQty[i] != 0) {
						if (adjust) {
							typeFor(TagOperationType.OPERATION_TYPE_PROMO, Integer.toString(i)).add(adjCommon, osi,
									avgPromoQty[i]);
							if (stopLoop != 0) {
								typeFor(TagOperationType.OPERATION_TYPE_PROMO, Integer.toString(i)).add(common, osi,
										avgPromoQty[i]);
							}
						} else {
							typeFor(TagOperationType.OPERATION_TYPE_PROMO, Integer.toString(i)).add(common, osi,
									avgPromoQty[i]);
						}
					}
					if (stopLoop != 0)
						break;
				}
			}
		}

		/**
		 * Operation types are merged by type and subtype, creating missing ones, so the same key
		 * in two registers ends up as one entry.
		 */
		private void merge(TagProduct other) {
			tc.update(other.tc);
			Iterator it = other.operationTypes.values().iterator();
			while (it.hasNext()) {
				TagOperationType orig = (TagOperationType) it.next();
				typeFor(orig.type, orig.subType).join(orig);
				if (stopLoop != 0)
					break;
			}
			Thread.yield();
		}

		/**
		 * Writes the product element with its prices for the three pricings and then its operation
		 * types; a product missing from the database is still written, with a fallback name and no
		 * prices.
		 */
		private void writeXML(XMLString xmlf) {
			IProduct prod = ProductDb.getInstance().getProduct(id.toString());

			Pricing eatIn = null;
			Pricing takeOut = null;
			Pricing delivery = null;
			PriceList priceList = null;

			if (prod != null) {
				priceList = prod.getPriceList();
				// Pricings 0, 1 and 2 are read here only to obtain their tax rates; the prices
				// themselves come from TaxAccounting.
				eatIn = priceList.getFirstPricing(0);
				takeOut = priceList.getFirstPricing(1);
				delivery = priceList.getFirstPricing(2);
			}

			xmlf.addTagDontClose(names[7]);
			xmlf.addAttribute(names[13], id.toString());
			// When the product is missing from the database, a fixed fallback value is used
			// instead of the short name.
			xmlf.addAttribute(names[10], (prod == null) ? (names[1]) : prod.getProductName().getShortName());
			xmlf.addAttribute(names[6], tc.getTc());
			xmlf.addAttribute(names[8], SystemHelper.isGrossMenu() ? names[11] : names[3]);

			if (priceList != null) {
				TaxAccounting tax = TaxAccounting.getInstance();
				// Prices and tax rates equal to zero are not written, and a pricing that is
				// missing yields a zero tax rate through getPricingTax.
				xmlf.addNonZeroAttribute(names[4], tax.calculateProductPrice(priceList, 0, -1, -1));
				xmlf.addNonZeroAttribute(names[12], getPricingTax(eatIn));

				xmlf.addNonZeroAttribute(names[9], tax.calculateProductPrice(priceList, 1, -1, -1));
				xmlf.addNonZeroAttribute(names[2], getPricingTax(takeOut));

				xmlf.addNonZeroAttribute(names[5], tax.calculateProductPrice(priceList, 2, -1, -1));
				xmlf.addNonZeroAttribute(names[0], getPricingTax(delivery));
			}

			Iterator i = operationTypes.values().iterator();
			while (i.hasNext()) {
				((TagOperationType) i.next()).writeXML(xmlf);
				if (stopLoop != 0)
					break;
			}

			xmlf.closeTag();

			Thread.yield();
		}

		private static String[] names = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")) };

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 95;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 42 : ((i % 5 == 1) ? 79 : ((i % 5 == 2) ? 44 : ((i % 5 == 3) ? 70 : 95))));
			}
			return (new String(c)).intern();
		}
	}

	/**
	 * Leaf totals for one operation type and optional subtype: a transaction count, net and tax
	 * sales, quantities, and, when enabled, a breakdown by price and time.
	 */
	private static final class TagOperationType {
		private static final String[] OPERATION_TYPES = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")) };
		/**
		 * Index into OPERATION_TYPES, which has seven entries, so valid types run from 0 to 6.
		 */
		private static final int OPERATION_TYPE_PROMO = 6;

		private final boolean isHourlySales;
		private final int type;
		private final String subType;
		private TcMap tc = new TcMap();
		private BigDecimal netSales = SystemHelper.ZERO;
		private BigDecimal taxSales = SystemHelper.ZERO;
		private final TagPMix pmix = new TagPMix();
		private final Map prices = new TreeMap();

		private TagOperationType(int type, String subType, boolean isHourlySales) {
			this.type = type;
			this.subType = subType;
			this.isHourlySales = isHourlySales;
		}

		/**
		 * Joins the type and subtype as text, so key(6, "1") gives "61" and key(0, null) gives
		 * "0".
		 */
		private static Comparable key(int operationType, String subtype) {
			return (subtype != null) ? (operationType + "" + subtype) : Integer.toString(operationType);
		}

		/**
		 * Returns the bucket for one combination of weekday, time, day part, unit price and unit
		 * tax, creating it on first use.
		 */
		private TagPrice priceFor(int weekDay, int saleTime, int dayPart, BigDecimal saleAmountPrice,
				BigDecimal saleTaxPrice) {
			Object key = TagPrice.key(weekDay, saleTime, dayPart, saleAmountPrice, saleTaxPrice);
			TagPrice pr = (TagPrice) prices.get(key);
			if (pr == null) {
				pr = new TagPrice(weekDay, saleTime, dayPart, saleAmountPrice, saleTaxPrice);
				prices.put(key, pr);
			}
			return pr;
		}

		/**
		 * Money totals follow only the reversed flag, and quantities follow the sign inside
		 * TagPMix, so the adjustment mirror context subtracts what common would add.
		 */
		private void add(PmixCommon common, ISummarizedItem osi, int qty) {
			tc.update(common.orderKey, common.sign);
			BigDecimal t = osi.getNetTotalAmount(false);
			BigDecimal tax = osi.getTaxTotalAmount(false);
			netSales = addRemove(netSales, t, common.reversed);
			taxSales = addRemove(taxSales, tax, common.reversed);
			pmix.add(common, osi, qty);

			// Product-mix entries always keep the price breakdown; hourly-sales entries keep it
			// only when the configuration flag is set.
			if (!isHourlySales || includePriceTagOnHsales) {
				// A type-1 item whose promo quantity equals its full quantity counts as entirely
				// promo.
				boolean allPromo = type == 1
						&& osi.getTotalPromoQuantity() == osi.getQuantity();
				BigDecimal saleAmountPrice = SystemHelper.ZERO;
				BigDecimal saleTaxPrice = SystemHelper.ZERO;
				int status = osi.getNetUnitPrice(false).signum();
				// Promo entries, all-promo items and items with a negative net unit price are
				// bucketed at a zero price and zero tax.
				if (type != OPERATION_TYPE_PROMO && !allPromo && status >= 0) {
					saleAmountPrice = osi.getNetUnitPrice(false);
					saleTaxPrice = osi.getTaxUnitAmount(false);
				}
				// Hourly entries use time 0, because their segment already fixes the time;
				// product-mix entries bucket by the sale hour.
				int saleTime = isHourlySales ? 0 : common.hour;
				priceFor(common.dayOfWeek, saleTime, osi.getDayPart(), saleAmountPrice, saleTaxPrice).add(common, osi, qty);
			}
		}

		/**
		 * Must run with the configuration flag unchanged since the entries were filled, because
		 * the same check decides whether price buckets are merged.
		 */
		public void join(TagOperationType other) {
			tc.update(other.tc);
			netSales = netSales.add(other.netSales);
			taxSales = taxSales.add(other.taxSales);
			pmix.merge(other.pmix);
			if (!isHourlySales || includePriceTagOnHsales) {
				Iterator it = other.prices.values().iterator();
				while (it.hasNext()) {
					TagPrice orig = (TagPrice) it.next();
					priceFor(orig.weekDay, orig.saleTime, orig.dayPart, orig.salePrice, orig.saleTax).merge(orig);
					if (stopLoop != 0)
						break;
				}
			}
		}

		/**
		 * Operation types with a transaction count of zero are left out entirely, even when their
		 * quantities or amounts are nonzero.
		 */
		private void writeXML(XMLString xmlf) {
			if (tc.getTc() == 0)
				return;

			xmlf.addTagDontClose(names[1]);
			xmlf.addAttribute(names[5], OPERATION_TYPES[type]);
			xmlf.addNonZeroAttribute(names[3], subType);
			xmlf.addNonZeroAttribute(names[2], tc.getTc());
			xmlf.addNonZeroAttribute(names[0], netSales);
			xmlf.addNonZeroAttribute(names[4], taxSales);
			pmix.writeXML(xmlf);

			if (!isHourlySales || includePriceTagOnHsales) {
				Iterator i = prices.values().iterator();
				while (i.hasNext()) {
					((TagPrice) i.next()).writeXML(xmlf);
					if (stopLoop != 0)
						break;
				}
			}
			xmlf.closeTag();
		}

		private static String[] names = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")) };

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 120;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 67 : ((i % 5 == 1) ? 70 : ((i % 5 == 2) ? 40 : ((i % 5 == 3) ? 78 : 120))));
			}
			return (new String(c)).intern();
		}
	}

	/**
	 * Quantity and amount totals for one weekday, time, day part and unit price combination, under
	 * one operation type.
	 */
	private static final class TagPrice {
		private final int weekDay;
		private final int saleTime;
		private final int dayPart;
		private final BigDecimal salePrice;
		private final BigDecimal saleTax;
		private final TagPMix pmix = new TagPMix();

		private TagPrice(int weekDay, int saleTime, int dayPart, BigDecimal salePrice, BigDecimal saleTax) {
			this.weekDay = weekDay;
			this.saleTime = saleTime;
			this.dayPart = dayPart;
			this.salePrice = salePrice;
			this.saleTax = saleTax;
		}

		/**
		 * Builds the map key from the day part, price, tax, weekday and time, in that order.
		 */
		private static Object key(int weekDay, int saleTime, int dayPart, BigDecimal salePrice, BigDecimal saleTax) {
			return new StringBuffer().append(dayPart).append("").append(salePrice)
					.append("")
					.append(saleTax).append("").append(weekDay).append("")
					.append(saleTime)
					.toString();
		}

		private void add(PmixCommon common, ISummarizedItem osi, int qty) {
			pmix.add(common, osi, qty);
		}

		private void merge(TagPrice other) {
			pmix.merge(other.pmix);
		}

		private void writeXML(XMLString xmlf) {
			xmlf.addTagDontClose(names[0]);
			// The weekday and day part index fixed arrays, so values outside them fail while
			// writing, not while adding.
			xmlf.addAttribute(names[5], IRange.WEEKDAY[weekDay]);
			xmlf.addAttribute(names[1], saleTime);
			xmlf.addAttribute(names[4], DAY_PARTS[dayPart]);
			xmlf.addNonZeroAttribute(names[3], salePrice);
			xmlf.addNonZeroAttribute(names[2], saleTax);
			pmix.writeXML(xmlf);
			xmlf.closeTag();
		}

		private static String[] names = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")) };

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 92;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 108 : ((i % 5 == 1) ? 30 : ((i % 5 == 2) ? 22 : ((i % 5 == 3) ? 116 : 92))));
			}
			return (new String(c)).intern();
		}
	}

	/**
	 * Signed quantities per sale type and amounts before and after discount; it is the leaf shared
	 * by operation types and price buckets.
	 */
	private static final class TagPMix {
		private int[] quantities = new int[3];
		private BigDecimal netAfterDiscount = SystemHelper.ZERO;
		private BigDecimal taxAfterDiscount = SystemHelper.ZERO;
		private BigDecimal netBeforeDiscount = SystemHelper.ZERO;
		private BigDecimal taxBeforeDiscount = SystemHelper.ZERO;

		private void add(PmixCommon common, ISummarizedItem osi, int qty) {
			// Net amounts are derived as the total minus its tax, both for after and for before
			// discount.
			BigDecimal netAfter = osi.getAfterDiscountTotalAmount().subtract(osi.getAfterDiscountTaxAmount());
			BigDecimal taxAfter = osi.getAfterDiscountTaxAmount();
			BigDecimal netBefore = osi.getBeforeDiscountTotalAmount().subtract(osi.getBeforeDiscountTaxAmount());
			BigDecimal taxBefore = osi.getBeforeDiscountTaxAmount();

			netAfterDiscount = addRemove(netAfterDiscount, netAfter, common.reversed);
			taxAfterDiscount = addRemove(taxAfterDiscount, taxAfter, common.reversed);
			netBeforeDiscount = addRemove(netBeforeDiscount, netBefore, common.reversed);
			taxBeforeDiscount = addRemove(taxBeforeDiscount, taxBefore, common.reversed);

			// The slot comes from the item's own order summary rather than from common, and the
			// three-slot array allows only sale types 0 to 2.
			quantities[osi.getOrderSummary().getSaleType()] += qty * common.sign;
		}

		/**
		 * Adds the other totals slot by slot; signs are already applied, so nothing is inverted
		 * here.
		 */
		private void merge(TagPMix other) {
			for (int i = 0, n = this.quantities.length; i < n; i++) {
				quantities[i] += other.quantities[i];
				if (stopLoop != 0)
					break;
			}
			netAfterDiscount = netAfterDiscount.add(other.netAfterDiscount);
			taxAfterDiscount = taxAfterDiscount.add(other.taxAfterDiscount);
			netBeforeDiscount = netBeforeDiscount.add(other.netBeforeDiscount);
			taxBeforeDiscount = taxBeforeDiscount.add(other.taxBeforeDiscount);
			Thread.yield();
		}

		private void writeXML(XMLString xmlf) {
			xmlf.addTagDontClose(names[7]);
			xmlf.addNonZeroAttribute(names[3], quantities[0]);
			xmlf.addNonZeroAttribute(names[6], quantities[1]);
			xmlf.addNonZeroAttribute(names[1], quantities[2]);
			xmlf.addNonZeroAttribute(names[4], netAfterDiscount);
			xmlf.addNonZeroAttribute(names[5], taxAfterDiscount);
			xmlf.addNonZeroAttribute(names[0], netBeforeDiscount);
			xmlf.addNonZeroAttribute(names[2], taxBeforeDiscount);
			xmlf.closeTag();
			Thread.yield();
		}

		private static String[] names = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")) };

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 125;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 37 : ((i % 5 == 1) ? 113 : ((i % 5 == 2) ? 37 : ((i % 5 == 3) ? 22 : 125))));
			}
			return (new String(c)).intern();
		}
	}

	/**
	 * Sale-type totals inside an hourly segment, with a hot-sales subset.
	 */
	private static final class TagType {
		private final Integer id;
		private final TcMap tc = new TcMap();
		private BigDecimal netSales = SystemHelper.ZERO;
		private BigDecimal taxSales = SystemHelper.ZERO;
		TagHotSales hotSales = new TagHotSales();

		public TagType(Integer id) {
			this.id = id;
		}

		public void join(TagType other) {
			tc.update(other.tc);
			netSales = netSales.add(other.netSales);
			taxSales = taxSales.add(other.taxSales);
			hotSales.join(other.hotSales);
		}

		private void add(PmixCommon common, ISummarizedItem osi) {
			// Same rules as the segment totals: only kind 0 counts transactions, kind 2 changes no
			// money, and kind 1 inverts the sign of the amounts.
			if (common.kind == 0) {
				tc.update(common.orderKey, common.sign);
			}
			if (common.kind != 2) {
				boolean inverted = common.reversed ^ common.kind == 1;
				BigDecimal t = osi.getNetTotalAmount(false);
				BigDecimal tax = osi.getTaxTotalAmount(false);
				netSales = addRemove(netSales, t, inverted);
				taxSales = addRemove(taxSales, tax, inverted);
			}

			hotSales.add(common, osi);
		}

		private void writeXML(XMLString xmlf) {
			xmlf.addTagDontClose(names[4]);
			// The id is a sale type and indexes IPricing.PRICECODE.
			xmlf.addNonZeroAttribute(names[3], IPricing.PRICECODE[id.intValue()]);
			xmlf.addNonZeroAttribute(names[0], tc.getTc());
			xmlf.addNonZeroAttribute(names[1], netSales);
			xmlf.addNonZeroAttribute(names[2], taxSales);
			hotSales.writeXML(xmlf);
			xmlf.closeTag();
		}

		private static String[] names = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")) };

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 90;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 82 : ((i % 5 == 1) ? 85 : ((i % 5 == 2) ? 84 : ((i % 5 == 3) ? 6 : 90))));
			}
			return (new String(c)).intern();
		}
	}

	/**
	 * Totals limited to orders whose order key reports itself as hot.
	 */
	private static final class TagHotSales {
		private final TcMap tc = new TcMap();
		private BigDecimal netSales = SystemHelper.ZERO;
		private BigDecimal taxSales = SystemHelper.ZERO;

		private void add(PmixCommon common, ISummarizedItem osi) {
			// Reads the order key without a null check, so every summary reaching the hourly view
			// needs an order key.
			if (!common.orderKey.isHot())
				return;

			if (common.kind == 0) {
				tc.update(common.orderKey, common.sign);
			}
			if (common.kind != 2) {
				boolean inverted = common.reversed ^ common.kind == 1;
				BigDecimal t = osi.getNetTotalAmount(false);
				BigDecimal tax = osi.getTaxTotalAmount(false);
				netSales = addRemove(netSales, t, inverted);
				taxSales = addRemove(taxSales, tax, inverted);
			}
		}

		public void join(TagHotSales other) {
			tc.update(other.tc);
			netSales = netSales.add(other.netSales);
			taxSales = taxSales.add(other.taxSales);
		}

		private void writeXML(XMLString xmlf) {
			// Nothing is written when no hot transaction was counted.
			if (tc.getTc() == 0)
				return;

			xmlf.addTagDontClose(names[3]);
			xmlf.addNonZeroAttribute(names[1], tc.getTc());
			xmlf.addNonZeroAttribute(names[2], netSales);
			xmlf.addNonZeroAttribute(names[0], taxSales);
			xmlf.closeTag();
		}

		private static String[] names = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")) };

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 91;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 115 : ((i % 5 == 1) ? 67 : ((i % 5 == 2) ? 61 : ((i % 5 == 3) ? 13 : 91))));
			}
			return (new String(c)).intern();
		}
	}

	/**
	 * Subtracts when inverted and adds otherwise; BigDecimal is immutable, so callers must store
	 * the result.
	 */
	private static BigDecimal addRemove(BigDecimal val, BigDecimal delta, boolean inverted) {
		if (inverted) {
			return val.subtract(delta);
		} else {
			return val.add(delta);
		}
	}

	/**
	 * Looks up the tax rate of the pricing's tax entry; any exception, including a null pricing,
	 * yields zero instead of stopping the XML output.
	 */
	private static BigDecimal getPricingTax(IPricing p) {
		try {
			return ((ITaxType) StoreDB.getInstance().getTaxTable().getTaxType().get(p.getTax().getEntry())).getTaxRate();
		} catch (Exception e) {
			return BusinessObjectHelper.ZERO;
		}
	}

	private static char[] toChars(String str) {
		char[] c = str.toCharArray();
		if (c.length == 1)
			c[0] ^= 19;
		return c;
	}

	// decodes the scrambled string constants of this class
	private static String unscramble(char[] c) {
		for (int i = 0, n = c.length; i < n; i++) {
			c[i] ^= (char) ((i % 5 == 0) ? 11 : ((i % 5 == 1) ? 113 : ((i % 5 == 2) ? 112 : ((i % 5 == 3) ? 71 : 19))));
		}
		return (new String(c)).intern();
	}

	/**
	 * Collects the codes of every product seen, plus their equivalents, for writing a product
	 * table once per output.
	 */
	static final class ProductTableStructure {
		private final Set products = new TreeSet();
		private static String[] names = { unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
				unscramble(toChars("")),
				unscramble(toChars("")), unscramble(toChars("")) };

		private static char[] toChars(String str) {
			char[] c = str.toCharArray();
			if (c.length == 1)
				c[0] ^= 43;
			return c;
		}

		private static String unscramble(char[] c) {
			for (int i = 0, n = c.length; i < n; i++) {
				c[i] ^= (char) ((i % 5 == 0) ? 13 : ((i % 5 == 1) ? 63 : ((i % 5 == 2) ? 109 : ((i % 5 == 3) ? 9 : 43))));
			}
			return (new String(c)).intern();
		}

		/**
		 * Products missing from the database are skipped.
		 */
		private void addItem(ISummarizedItem osi) {
			IProduct prod = ProductDb.getInstance().getProduct(osi.getProductCode());
			if (prod != null) {
				products.add(new Integer(prod.getProductCode()));
				// A non-empty equivalent is added as a second code; it must be numeric, or the
				// Integer conversion throws.
				if (prod.getEquivalent() != null && prod.getEquivalent().length() > 0) {
					products.add(new Integer(prod.getEquivalent()));
				}
			}
		}

		/**
		 * Writes one element per collected code in ascending numeric order, taking the union
		 * across instances when there are several.
		 */
		static void toXML(XMLString xmlf, ProductMix[] mix) {
			Set items;
			if (mix.length == 1)
				items = mix[0].productTable.products;
			else {
				items = new TreeSet();
				for (int i = 0; i < mix.length; i++) {
					items.addAll(mix[i].productTable.products);
					if (stopLoop != 0)
						break;
				}
			}
			xmlf.addTagDontClose(names[3]);
			Iterator i = items.iterator();
			while (i.hasNext()) {
				String productCode = i.next().toString();
				IProduct prod = ProductDb.getInstance().getProduct(productCode);
				Thread.yield();
				// A code whose product has since disappeared from the database is skipped.
				if (prod == null)
					continue;
				xmlf.addTagDontClose(names[5]);
				xmlf.addAttribute(names[6], prod.getProductCode());

				String description = prod.getProductName().getShortName();
				if (description != null) {
					xmlf.addAttribute(names[1], description);
					if (stopLoop != 0)
						xmlf.addAttribute(names[1], prod.getProductCode());
				} else {
					xmlf.addAttribute(names[1], prod.getProductCode());
				}

				xmlf.addAttribute(names[4], IProduct.PRODUCTCLASS[prod.getProductClass()]);
				xmlf.addAttribute(names[8], prod.getEquivalent());
				// Only the first class department and its first subclass are written, so a
				// department with an empty list fails here.
				if (prod.getDepartment() != null) {
					xmlf.addAttribute(names[9], prod.getDepartment().getId());
					xmlf.addAttribute(names[7],
							((ClassDepartment) prod.getDepartment().getClassDepartment().get(0)).getId());
					xmlf.addAttribute(names[11],
							((SubClassDepartment) ((ClassDepartment) prod.getDepartment().getClassDepartment()
									.get(0)).getSubClassDepartment().get(0)).getId());
				}
				xmlf.addAttribute(names[10], IProduct.FAMILYGROUP[prod.getFamilyGroup()]);
				// Custom parameters are written in the Hashtable's key order, which is not sorted.
				if (prod.getCustomParameters() != null && prod.getCustomParameters().getParameter() != null
						&& prod.getCustomParameters().getParameter().size() > 0) {
					xmlf.addTagDontClose(names[2]);
					Hashtable parameters = prod.getCustomParameters().getParameter();
					Enumeration j = parameters.keys();
					while (j.hasMoreElements()) {
						xmlf.addTagDontClose(names[12]);
						String key = (String) j.nextElement();
						xmlf.addAttribute(names[1], key);
						xmlf.addAttribute(names[0], ((Parameter) parameters.get(key)).getValue());
						xmlf.closeTag();
						if (stopLoop != 0)
							break;
					}
					xmlf.closeTag();
				}
				xmlf.closeTag();
				if (stopLoop != 0)
					break;
			}
			xmlf.closeTag();
		}
	}
}
