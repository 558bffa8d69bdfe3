/*
 * Collects speed-of-service timings for one register's orders and adds them into buckets keyed by
 * a time-of-day offset and a day offset from the business date, then writes those buckets and the
 * configured thresholds as XML. For each order, update() builds an SOSTime of elapsed times and
 * threshold-breach flags, and record() adds it to its bucket. Orders whose status is not 64 stay
 * in onGoingRepository, so later drawer-close, serve and void events can correct the bucket. The
 * static XML methods take several instances at once: they merge their bucket keys into one sorted
 * list and sum each bucket across the instances. The static initializer reads the thresholds once
 * from store configuration, in seconds, and stores them in milliseconds.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.views.IViewTimes;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.accounting.HourlySalesHelper;
import com.selsavia.pos.core.ordersummary.ISummarizedItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosSpeedOfService {

	/**
	 * Thresholds in milliseconds that countServe uses to count served orders under 25 seconds or
	 * over 50 seconds.
	 */
	private final transient static long FIFTY_SECONDS = 50000L;
	private final transient static long TWENTYFIVE_SECONDS = 25000L;
	
	public static final String SECTION_PRODUCTION_PRESEST;
	public static final String PARAMETER_ORDER_TAKER_PST;
	public static final String PARAMETER_CASHIERING_PST;
	public static final String PARAMETER_STORE_PST;
	public static final String PARAMETER_HELD_PST;
	public static final String PARAMETER_PRESENTATION_PST;
	public static final String PARAMETER_TOTAL_PST;
	public static final String PARAMETER_TOTAL_MFY;
	public static final String PARAMETER_TOTAL_FC;
	public static final String PARAMETER_TOTAL_DT;
	public static final String PARAMETER_LINE_PST;

	/**
	 * Row indices into MULTI_PRESET and into the first dimension of MultiPresetDef.presets.
	 */
	public static final int MULTI_PRESET_TOTAL = 0;
	public static final int MULTI_PRESET_PRESENTATION = 1;
	public static final String[] MULTI_PRESET;
	/**
	 * Column indices into MULTI_TYPES and into the second dimension of MultiPresetDef.presets.
	 */
	public static final int MULTI_TYPE_UNDER = 0;
	public static final int MULTI_TYPE_OVER = 1;
	public static final String[] MULTI_TYPES;

	protected static final String MULTI_PARAMETER; 
	protected static final String TIME_PARAMETER;
	private static final String TARGET_PARAMETER;
	private static final String DEFAULT_PRESET_VALUE;

	/**
	 * Thresholds in milliseconds, each a configured seconds value times 1000; a configured 90
	 * gives 90000.
	 */
	private static final long OT_PRESET;
	private static final long CS_PRESET;
	private static final long LINE_PRESET;
	private static final long STORE_PRESET;
	private static final long HOLD_PRESET;
	private static final long PRESENTATION_PRESET;
	private static final long TOTAL_PRESET;
	private static final long TOTAL_PRESET_MFY;
	private static final long TOTAL_PRESET_FC;
	private static final long TOTAL_PRESET_DT;

	private static final MultiPresetDef MULTIPRESETS;
	
	/**
	 * Maps a bucket key "offset|dayOffset" to the running totals for that slot; entries are
	 * created on demand by bucketFor.
	 */
	private final Map repository = new LinkedHashMap();
	/**
	 * Maps an order key to that order's own SOSTime while later drawer-close, serve or void events
	 * can still adjust its bucket.
	 */
	private final Map onGoingRepository = new HashMap();
	/**
	 * Shared by bucketKey to read the hour and minute of a moment in the default time zone.
	 */
	private final Calendar calendar = Calendar.getInstance();

	private final IRegister register;
	private final int pod;
	/**
	 * Business date in epoch milliseconds, or 0 when the register has none; it is the base for the
	 * day offset in bucketKey.
	 */
	private final long businessDay;
	
	/**
	 * Static scratch state, set only for the duration of addConsolidatedSosXML and read by
	 * addServiceTimes and addNonZeroAttribute.
	 */
	private static XMLString xml;
	private static String[] dayPartitioning;
	
	private boolean includeVoids = false;
	private boolean includeRefunds = false;

	public PosSpeedOfService(IRegister register) {
		this.register = register;
		pod = register.getPodId();
		if(register.getBusinessDate() != null){
			businessDay = register.getBusinessDate().getTime();
		}else{
			businessDay = 0;
		}
		
		// Voids and refunds are counted only when this configured value contains the matching
		// marker as a substring; a null or empty value leaves both off.
		String ts = StoreDB.getInstance().getConfiguration().getParameter(strings[41], strings[39]);
		if(ts != null && ts.length() > 0){
			includeVoids = ts.indexOf(strings[38]) != -1; 
			includeRefunds = ts.indexOf(strings[40]) != -1;
		}
	}

	/**
	 * Writes one open tag carrying every single threshold, in milliseconds, then the
	 * multi-threshold attributes, then closes that tag.
	 */
	public static void addPresetsTableXML(XMLString xml) {
		xml.addTagDontClose(strings[15]);
		xml.addAttribute(strings[6], OT_PRESET);
		xml.addAttribute(strings[12], LINE_PRESET);
		xml.addAttribute(strings[16], CS_PRESET);
		xml.addAttribute(strings[10], PRESENTATION_PRESET);
		xml.addAttribute(strings[11], TOTAL_PRESET);
		xml.addAttribute(strings[13], TOTAL_PRESET_MFY);
		xml.addAttribute(strings[9], TOTAL_PRESET_FC);
		xml.addAttribute(strings[7], TOTAL_PRESET_DT);
		xml.addAttribute(strings[8], STORE_PRESET);
		xml.addAttribute(strings[14], HOLD_PRESET);
		MULTIPRESETS.addXml(xml);
		xml.closeTag();
	}
	
	/**
	 * Merges the bucket keys of every given instance, so each slot appears once, and sorts them
	 * first by day offset and then by time offset. For example "900|0" < "1030|0" < "900|1". Both
	 * parts must parse as integers, or the comparator throws NumberFormatException.
	 */
	private static String[] getDayPartitioningKeys(PosSpeedOfService[] serviceFeeds){
		final Set keys = new HashSet();
		for(int i = 0; i < serviceFeeds.length; i++){
			PosSpeedOfService pos = serviceFeeds[i];
			keys.addAll(pos.repository.keySet());
		}
		String[] ret = (String[]) keys.toArray(new String[keys.size()]);
		Arrays.sort(ret, new Comparator(){
			public int compare(Object o1, Object o2) {
				String[] d1 = StringHelper.split(o1.toString(), '|');
				int i1 = Integer.parseInt(d1[0]);
				int day1 = Integer.parseInt(d1[1]);
				
				String[] d2 = StringHelper.split(o2.toString(), '|');
				int i2 = Integer.parseInt(d2[0]);
				int day2 = Integer.parseInt(d2[1]);
				if(day1 < day2){
					return -1;
				}else if(day1 > day2){
					return 1;
				}else{
					return i1 - i2;
				}
			}
		});
		return ret;
	}

	/**
	 * Writes one child tag per sorted key, with uid set to its 1-based position. addServiceTimes
	 * writes the same numbering as its partition index, so the two outputs line up only when both
	 * are built from the same feeds.
	 */
	public static void addDayPartitioningXML(XMLString xml, PosSpeedOfService[] serviceFeeds) {
		String[] part = getDayPartitioningKeys(serviceFeeds);
		xml.addTagDontClose(strings[3]);
		for(int i = 0; i < part.length; i++){
			int uid = i + 1;
			String[] p = StringHelper.splitOnChar(part[i], '|');
			String bts = p[0];
			// The end attribute is whatever HourlySalesHelper returns after the start offset; a
			// day offset of 0 is left out of the output.
			String hts = HourlySalesHelper.getNextOffset(bts);
			int day = Integer.parseInt(p[1]);
			xml.addTagDontClose(strings[1]);
			xml.addAttribute(strings[4], uid);
			xml.addAttribute(strings[0], bts);
			xml.addAttribute(strings[2], hts);
			xml.addNonZeroAttribute(strings[5], day);
			xml.closeTag();
		}
		xml.closeTag();
	}

	/**
	 * Partition keys come from serviceFeeds, but values are summed from serviceConsolidate. A key
	 * missing from every consolidated instance is still written, with zero counters. The statics
	 * are cleared afterwards, so addServiceTimes is only valid inside this call.
	 */
	public static void addConsolidatedSosXML(XMLString xml, PosSpeedOfService[] serviceFeeds, PosSpeedOfService[] serviceConsolidate) {
		PosSpeedOfService.xml = xml;
		PosSpeedOfService.dayPartitioning = getDayPartitioningKeys(serviceFeeds);
		addServiceTimes(serviceConsolidate);
		PosSpeedOfService.dayPartitioning = null;
		PosSpeedOfService.xml = null;
	}

	/**
	 * Writes one tag per partition key. Zero counters are skipped, but the total amount is always
	 * written, followed by the bucket's multi-threshold counts.
	 */
	private static void addServiceTimes(PosSpeedOfService[] serviceFeeds){
		for(int i = 0; i < dayPartitioning.length; i++){
			SOSTime consolidated = consolidateTimes(dayPartitioning[i], serviceFeeds);
			xml.addTagDontClose(strings[22]);
			xml.addAttribute(strings[28], i + 1);//day partition index
			addNonZeroAttribute(strings[29], consolidated.getTcCount());//tcs
			addNonZeroAttribute(strings[37], consolidated.getCarCount());//cars
			addNonZeroAttribute(strings[20], consolidated.getUntilTotal());//total time
			addNonZeroAttribute(strings[33], consolidated.getUntilStore());//store time
			addNonZeroAttribute(strings[24], consolidated.getUntilRecall());//recall time
			addNonZeroAttribute(strings[34], consolidated.getUntilCloseDrawer());//closing drawer time
			addNonZeroAttribute(strings[27], consolidated.getUntilPaid());//paid time
			addNonZeroAttribute(strings[32], consolidated.getUntilServe());//serve time
			addNonZeroAttribute(strings[36], consolidated.getItemsCount());//items
			addNonZeroAttribute(strings[26], consolidated.getTcCountOverOrderTakerPreset());//qty over ot
			addNonZeroAttribute(strings[31], consolidated.getTcCountOverCashieringPreset());//qty over cs
			addNonZeroAttribute(strings[35], consolidated.getTcCountOverPresentationPreset());//qty over presentation
			addNonZeroAttribute(strings[23], consolidated.getTcCountOverTotalPreset());//qty over total
			addNonZeroAttribute(strings[19], consolidated.getTcCountOverTotalMFY());//qty over total MFY
			addNonZeroAttribute(strings[25], consolidated.getTcCountOverTotalFC());//qty over total F&C 
			addNonZeroAttribute(strings[18], consolidated.getTcCountOverTotalDT());//qty over total DT
			addNonZeroAttribute(strings[30], consolidated.getTcCountOverStorePreset());//qty over store
			xml.addAttribute(strings[21], consolidated.getTotalAmount());
			consolidated.getMultiPreset().addXml(xml);
			xml.closeTag();
		}
	}
	
	/**
	 * Relies on the static xml field, so it only works while addConsolidatedSosXML has set it.
	 */
	private static void addNonZeroAttribute(String name, long value){
		if(value != 0){
			xml.addAttribute(name, value);
		}
	}
	
	/**
	 * Starts from an empty SOSTime and adds in each feed's bucket for this key. Feeds without that
	 * key add nothing.
	 */
	private static SOSTime consolidateTimes(String index, PosSpeedOfService[] serviceFeeds){
		SOSTime consTime = new SOSTime(null);
		for(int i = 0; i < serviceFeeds.length; i++){
			PosSpeedOfService feed = serviceFeeds[i];
			SOSTime singleTime = (SOSTime) feed.repository.get(index);
			if(singleTime != null){
				joinTimes(singleTime, consTime);
			}
		}
		return consTime;
	}
	
	/**
	 * Adds every counter, time sum and amount of single into cons. It is used both to put one
	 * order into its bucket and to sum buckets across registers.
	 */
	private static void joinTimes(SOSTime single, SOSTime cons){
		cons.setCarCount(cons.getCarCount() + single.getCarCount());
		cons.setItemsCount(cons.getItemsCount() + single.getItemsCount());
		cons.setTcCount(cons.getTcCount() + single.getTcCount());
		cons.setTcCountOver50(cons.getTcCountOver50() + single.getTcCountOver50());
		cons.setTcCountOverCashieringPreset(cons.getTcCountOverCashieringPreset() + single.getTcCountOverCashieringPreset());
		cons.setTcCountOverOrderTakerPreset(cons.getTcCountOverOrderTakerPreset() + single.getTcCountOverOrderTakerPreset());
		cons.setTcCountOverPresentationPreset(cons.getTcCountOverPresentationPreset() + single.getTcCountOverPresentationPreset());
		cons.setTcCountOverTotalPreset(cons.getTcCountOverTotalPreset() + single.getTcCountOverTotalPreset());
		cons.setTcCountOverTotalMFY(cons.getTcCountOverTotalMFY() + single.getTcCountOverTotalMFY());
		cons.setTcCountOverTotalFC(cons.getTcCountOverTotalFC() + single.getTcCountOverTotalFC());
		cons.setTcCountOverTotalDT(cons.getTcCountOverTotalDT() + single.getTcCountOverTotalDT());
		cons.setTcCountOverStorePreset(cons.getTcCountOverStorePreset() + single.getTcCountOverStorePreset());
		cons.setTcCountUnder25(cons.getTcCountUnder25() + single.getTcCountUnder25());
		cons.setUntilCloseDrawer(cons.getUntilCloseDrawer() + single.getUntilCloseDrawer());
		cons.setUntilPaid(cons.getUntilPaid() + single.getUntilPaid());
		cons.setUntilRecall(cons.getUntilRecall() + single.getUntilRecall());
		cons.setUntilServe(cons.getUntilServe() + single.getUntilServe());
		cons.setUntilStore(cons.getUntilStore() + single.getUntilStore());
		cons.setUntilTotal(cons.getUntilTotal() + single.getUntilTotal());
		cons.setTotalAmount(cons.getTotalAmount().add(single.getTotalAmount()));
		cons.getMultiPreset().update(single.getMultiPreset());
	}
	
	/**
	 * Subtracts a pending order's contribution from its bucket when a voided order is taken back.
	 */
	private static void removeTimes(SOSTime single, SOSTime cons){
		cons.setCarCount(cons.getCarCount() - single.getCarCount());
		cons.setItemsCount(cons.getItemsCount() - single.getItemsCount());
		cons.setTcCount(cons.getTcCount() - single.getTcCount());
		cons.setTcCountOver50(cons.getTcCountOver50() - single.getTcCountOver50());
		cons.setTcCountOverCashieringPreset(cons.getTcCountOverCashieringPreset() - single.getTcCountOverCashieringPreset());
		cons.setTcCountOverOrderTakerPreset(cons.getTcCountOverOrderTakerPreset() - single.getTcCountOverOrderTakerPreset());
		cons.setTcCountOverPresentationPreset(cons.getTcCountOverPresentationPreset() - single.getTcCountOverPresentationPreset());
		cons.setTcCountOverTotalPreset(cons.getTcCountOverTotalPreset() - single.getTcCountOverTotalPreset());
		cons.setTcCountOverStorePreset(cons.getTcCountOverStorePreset() - single.getTcCountOverStorePreset());
		cons.setTcCountUnder25(cons.getTcCountUnder25() - single.getTcCountUnder25());
		cons.setUntilCloseDrawer(cons.getUntilCloseDrawer() - single.getUntilCloseDrawer());
		cons.setUntilPaid(cons.getUntilPaid() - single.getUntilPaid());
		cons.setUntilRecall(cons.getUntilRecall() - single.getUntilRecall());
		cons.setUntilServe(cons.getUntilServe() - single.getUntilServe());
		cons.setUntilStore(cons.getUntilStore() - single.getUntilStore());
		cons.setUntilTotal(cons.getUntilTotal() - single.getUntilTotal());
		cons.setTotalAmount(cons.getTotalAmount().subtract(single.getTotalAmount()));
		cons.getMultiPreset().subtract(single.getMultiPreset());
	}

	/**
	 * Kind 2 orders are ignored. Voided orders undo their earlier contribution if voids are
	 * enabled. Kind 1 orders only lower the bucket's amount if refunds are enabled. Every other
	 * order is measured and recorded.
	 */
	public void update(IOrderSummary order){
		if(order.getKind() == 2) return;
		if(order.isVoided()){
			if(!includeVoids) return;
			// Only orders still in onGoingRepository can be removed; others keep their
			// contribution.
			removeOrder(order.getOrderKey());
			return;
		}
		if(order.getKind() == 1){
			if(!includeRefunds) return;
			// Refunds change only the amount of the bucket for their sale time; no times or counts
			// are touched.
			SOSTime consTime = bucketFor(order.getSaleDateTime());
			consTime.setTotalAmount(consTime.getTotalAmount().subtract(summaryTotal(order)));
			return;
		}
		SOSTime singleTime = new SOSTime(order.getOrderKey());

		IViewTimes times = order.createConsolidatedView().getViewTimes(); 

		// Every time below is relative to orderTime. Unset recall or store times stay 0, and unset
		// drawer-close or serve times default to the paid time. Example: total 30000, pay 45000,
		// drawer 0, serve 0 gives until-total 30000, paid, drawer and serve all 45000, and csTime
		// 15000.
		long orderTime = times.getOrderTime();
		long recallTime = times.getRecallTime() == 0 ? 0 : times.getRecallTime() - orderTime;
		long totalTime = times.getTotalTime() - orderTime;
		long storeTime = times.getStoreTime() == 0 ? 0 : times.getStoreTime() - orderTime;
		long paidTime = times.getPayTime() - orderTime;
		long closeDrawerTime = times.getCloseDrawerTime() == 0 ? paidTime : times.getCloseDrawerTime() - orderTime;
		long serverTime = times.getServeTime() == 0 ? paidTime : times.getServeTime() - orderTime;
		long csTime = paidTime - totalTime;
		
		singleTime.setOrderStartTime(order.getSaleDateTime());
		singleTime.setUntilRecall(recallTime);
		singleTime.setUntilTotal(totalTime);
		singleTime.setUntilStore(storeTime);
		singleTime.setUntilPaid(paidTime);
		singleTime.setUntilCloseDrawer(closeDrawerTime);
		singleTime.setUntilServe(serverTime);

		// Each flag is set to 1 on the single order, so adding it to the bucket raises that
		// bucket's counter by one.
		if(totalTime > OT_PRESET){
			singleTime.setTcCountOverOrderTakerPreset(1);
		}
		// The TOTAL multi-threshold row is checked here against total time, and the PRESENTATION
		// row below against cashiering time; countServe checks the same rows again with
		// serve-based times.
		checkMultiPreset(totalTime, MULTI_PRESET_TOTAL, singleTime, 1);

		if(storeTime > STORE_PRESET){
			singleTime.setTcCountOverStorePreset(1);
		}

		if(csTime > CS_PRESET){
			singleTime.setTcCountOverCashieringPreset(1);
		}
		checkMultiPreset(csTime, MULTI_PRESET_PRESENTATION, singleTime, 1);
		
		// Orders not in status 64 are kept pending so drawer-close, serve and void events can
		// adjust them later. Status 64 orders are recorded once and never revisited.
		if(order.getSaleStatus() != 64){
			onGoingRepository.put(order.getOrderKey(), singleTime);
		}
		record(singleTime, order);
	}	
	
	/**
	 * Moves a pending order's drawer-close time to this moment. Only the difference is added to
	 * the bucket, so the bucket ends up holding the new value. Example: until-drawer 45000, and
	 * the moment is 60000 after start, so the bucket gains 15000 and the order now holds 60000.
	 * When serve still equals paid, meaning no serve event has set it, the serve time is moved to
	 * this moment the same way.
	 */
	public void saleDrawerClosed(String orderKey, Date moment){
		SOSTime i = (SOSTime) onGoingRepository.get(orderKey);
		if(i != null){
			SOSTime b = bucketFor(i.getOrderStartTime());
			long drawerTime = moment.getTime() - (i.getUntilCloseDrawer() + i.getOrderStartTime().getTime());
			b.setUntilCloseDrawer(b.getUntilCloseDrawer() + drawerTime);
			i.setUntilCloseDrawer(moment.getTime() - i.getOrderStartTime().getTime());
			
			if(i.getUntilServe() == i.getUntilPaid()){
				long serverTime = moment.getTime() - (i.getUntilServe() + i.getOrderStartTime().getTime());
				i.setUntilServe(i.getUntilServe() + serverTime);
				b.setUntilServe(b.getUntilServe() + serverTime);
			}
		}
	}
	
	/**
	 * Takes the order's current serve time out of the bucket, sets serve to this moment minus the
	 * start, and lets countServe add it back with its threshold counts. Example: the bucket holds
	 * 100000 including this order's 45000, and the new serve is 70000, so the bucket ends at
	 * 125000 with one more over 50 seconds. The order leaves the pending map even if it was not
	 * found.
	 */
	public void saleServed(String orderKey, Date moment){
		SOSTime i = (SOSTime) onGoingRepository.get(orderKey);
		if(i != null){
			SOSTime b = bucketFor(i.getOrderStartTime());
			b.setUntilServe(b.getUntilServe() - i.getUntilServe());
			i.setUntilServe(moment.getTime() - i.getOrderStartTime().getTime());
			countServe(i, b);
		}
		onGoingRepository.remove(orderKey);
	}
	
	/**
	 * If taking the order out leaves its bucket with no transactions, the bucket is dropped so
	 * empty slots are not reported.
	 */
	private void removeOrder(String orderKey) {
		SOSTime i = (SOSTime) onGoingRepository.get(orderKey);
		if(i != null){
			SOSTime b = bucketFor(i.getOrderStartTime());
			removeTimes(i, b);
			onGoingRepository.remove(orderKey);
			if(b.getTcCount() == 0){
				removeRepositoryEntry(i.getOrderStartTime());
			}
		}
	}
	
	/**
	 * After this, drawer-close, serve and void events for earlier orders find nothing and have no
	 * effect.
	 */
	public void operatorLoggedOff(){
		//clear any open ticket.
		onGoingRepository.clear();
	}
	
	/**
	 * Returns the bucket for the moment's slot, creating and storing an empty one on first use.
	 */
	private SOSTime bucketFor(Date moment){
		String bk = bucketKey(moment);
		SOSTime s = (SOSTime) repository.get(bk);
		if(s == null){
			s = new SOSTime(bk);
			repository.put(bk, s);
		}
		return s;
	}
	
	private void removeRepositoryEntry(Date moment){
		String bk = bucketKey(moment);
		repository.remove(bk);
	}

	/**
	 * The clock time is packed as HHMM, so 14:35 gives 1435. The key joins HourlySalesHelper's
	 * offset for it and the day offset from businessDay with '|'.
	 */
	private String bucketKey(Date moment){
		calendar.setTime(moment);
		int at = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
		return new StringBuffer().append(HourlySalesHelper.getOffset(at))
				.append('|')
				.append(HourlySalesHelper.calculateDayOffset(businessDay, moment.getTime())).toString();
	}

    /**
     * registers an order into the Speed of Service repository
     */
    private void record(SOSTime singleTime,  IOrderSummary order){
		// In the working mode named by strings[17], only times are added, with no transaction,
		// car, item or amount counts. In any other mode the order counts as one transaction, and
		// as one car when its minor is 0.
		if(!strings[17].equals(register.getWorkingMode())){
			singleTime.setTcCount(1);
			if(order.getMinor() == 0){
				singleTime.setCarCount(1);
			}
			singleTime.setItemsCount(order.getTotalQuantity());
			singleTime.setTotalAmount(summaryTotal(order));
		}
		joinTimes(singleTime, bucketFor(singleTime.getOrderStartTime()));
	}
	
	private BigDecimal summaryTotal(IOrderSummary order){
		return itemsTotal(order.getSummarizedItems());
	}
	
	/**
	 * Sums net totals recursively through nested items, skipping family groups 8 and 9 together
	 * with their children. Example: an item of 5.00 holding a child of 1.00 gives 6.00, or 0 if
	 * the parent is in group 8. A null list adds 0.
	 */
	private BigDecimal itemsTotal(List items){
		BigDecimal total = SystemHelper.ZERO;
		if(items != null){
			for(Iterator itt = items.iterator(); itt.hasNext();){
				ISummarizedItem item = (ISummarizedItem) itt.next();
				if(item.getFamilyGroup() != 8 && item.getFamilyGroup() != 9){
					total = total.add(item.getNetTotalAmount(false)).add(itemsTotal(item.getSummarizedItems()));
				}
			}
		}
		return total;
	}
	
	/**
	 * Only positive serve times are counted. A serve of 25 to 50 seconds inclusive counts toward
	 * neither of those two counters, so 30000 adds only the serve time and any preset breaches.
	 * Presentation time is serve minus paid.
	 */
	private void countServe(SOSTime serving, SOSTime bucket){
		if(serving.getUntilServe() > 0){
			bucket.setUntilServe(bucket.getUntilServe() + serving.getUntilServe());
			if(serving.getUntilServe() < TWENTYFIVE_SECONDS){
				bucket.setTcCountUnder25(bucket.getTcCountUnder25() + 1);
			}else if(serving.getUntilServe() > FIFTY_SECONDS){
				bucket.setTcCountOver50(bucket.getTcCountOver50() + 1);
			}
			if(serving.getUntilServe() > TOTAL_PRESET){
				bucket.setTcCountOverTotalPreset(bucket.getTcCountOverTotalPreset() + 1);
			}

			if(serving.getUntilServe() > TOTAL_PRESET_MFY){
				bucket.setTcCountOverTotalMFY(bucket.getTcCountOverTotalMFY() + 1);
			}
			if(serving.getUntilServe() > TOTAL_PRESET_FC){
				bucket.setTcCountOverTotalFC(bucket.getTcCountOverTotalFC() + 1);
			}
			if(serving.getUntilServe() > TOTAL_PRESET_DT){
				bucket.setTcCountOverTotalDT(bucket.getTcCountOverTotalDT() + 1);
			}

			checkMultiPreset(serving.getUntilServe(), MULTI_PRESET_TOTAL, bucket, 1);
			long time = serving.getUntilServe() - serving.getUntilPaid();
			if(time > PRESENTATION_PRESET){
				bucket.setTcCountOverPresentationPreset(bucket.getTcCountOverPresentationPreset() + 1);
			}
			checkMultiPreset(time, MULTI_PRESET_PRESENTATION, bucket, 1);
		}
	}
	
	/**
	 * Each "under" definition whose time is strictly above the value gets one more count under its
	 * label, and each "over" definition strictly below it does too. Example: over definitions of
	 * 60 and 90 seconds and a time of 75000 count only the 60-second label. Equal times count in
	 * neither list.
	 */
	private static void checkMultiPreset(long time, int test, SOSTime bucket, int count){
		if(MULTIPRESETS.hasPresets(test, MULTI_TYPE_UNDER)){
			MultiPresetDef.PresetDef[] defs = MULTIPRESETS.presetsAt(test, MULTI_TYPE_UNDER);
			for(int pr = 0; pr < defs.length; pr++){
				if(time < defs[pr].getTime()){
					bucket.getMultiPreset().update(test, MULTI_TYPE_UNDER, defs[pr].getLabel(), defs[pr].getTime(), count);
				}
			}
		}
		if(MULTIPRESETS.hasPresets(test, MULTI_TYPE_OVER)){
			MultiPresetDef.PresetDef[] defs = MULTIPRESETS.presetsAt(test, MULTI_TYPE_OVER);
			for(int pr = 0; pr < defs.length; pr++){
				if(time > defs[pr].getTime()){
					bucket.getMultiPreset().update(test, MULTI_TYPE_OVER, defs[pr].getLabel(), defs[pr].getTime(), count);
				}
			}
		}
	}

	public int getPodId() {
		return pod;
	}

	public IRegister getRegister() {
		return register;
	}
	
	/**
	 * Holds the label/time lists from configuration, indexed by [preset row][under or over]; a
	 * null slot means nothing is configured for it.
	 */
	public static class MultiPresetDef{
		private PresetDef[][][] presets = new PresetDef[MULTI_PRESET.length][MULTI_TYPES.length][];

		/**
		 * Scans the section named by this class's strings[0] for parameters whose upper-case name
		 * starts with strings[1]. A null table or a missing section leaves every slot empty.
		 */
		public MultiPresetDef(Hashtable conf){
			if(conf != null && conf.containsKey(strings[0])){
				Section sect = (Section) conf.get(strings[0]);
				Map params = sect.getParameter();
				for(Iterator itt = params.keySet().iterator(); itt.hasNext();){
					String key = (String) itt.next();
					if(key.toUpperCase().startsWith(strings[1])){
						Parameter p = ((Parameter) params.get(key));
						assign(key, p.getValue());
					}
				}
			}
		}
		
		/**
		 * Matches the name case-insensitively against each prefix+type+preset+suffix combination;
		 * a later match for the same slot replaces the earlier list.
		 */
		private void assign(String key, String value){
			String ukey = key.toUpperCase();
			String sname = strings[7].toUpperCase();
			for(int p = 0; p < MULTI_PRESET.length; p++){
				for(int t = 0; t < MULTI_TYPES.length; t++){
					if(ukey.equals(new StringBuffer().append(strings[1])
									.append(MULTI_TYPES[t].toUpperCase())
									.append(MULTI_PRESET[p].toUpperCase())
									.append(sname).toString())){
						presets[p][t] = parseDefs(value);
					}
				}
			}
		}
		
		/**
		 * Parses "label:seconds" entries separated by '|' and stores times in milliseconds.
		 * Example: "a:30|b:60|a:90" gives a=30000 and b=60000, and the repeated "a" is logged and
		 * skipped. Non-numeric seconds are logged and skipped too. Returns null when no entry is
		 * valid, so hasPresets reports false.
		 */
		private PresetDef[] parseDefs(String value){
			List list = new ArrayList();
			String[] presetDef = StringHelper.split(value, '|');
			for(int i = 0; i < presetDef.length; i++){
				String[] def = StringHelper.split(presetDef[i], ':');
				if(containsLabel(list, def[0])){
					LOG.warn(new StringBuffer().append(strings[6]).append(presetDef[i]).append(strings[4]).toString());
				}else{
					try{
						PresetDef pd = new PresetDef(def[0], Integer.parseInt(def[1]) * 1000);
						list.add(pd);
					}catch(NumberFormatException e){
						LOG.error(new StringBuffer().append(strings[5]).append(presetDef[i]).append(strings[3]).toString());
					}
				}
			}
			PresetDef[] ret = null;
			if(list.size() != 0){
				ret = new PresetDef[list.size()];
				for(int i = 0; i < list.size(); i++){
					ret[i] = (PresetDef) list.get(i);
				}
			}
			return ret;
		}
		
		private boolean containsLabel(List list, String label){
			boolean ret = false;
			if(list != null && list.size() > 0){
				for(Iterator itt = list.iterator(); itt.hasNext();){
					PresetDef pd = (PresetDef) itt.next();
					if(pd.getLabel().equals(label)){
						ret = true;
						break;
					}
				}
			}
			return ret;
		}
		
		private boolean hasPresets(int test, int limit){
			return presets[test][limit] != null;
		}
		
		private PresetDef[] presetsAt(int test, int limit){
			return presets[test][limit];
		}
		
		/**
		 * Writes one attribute per definition, named from the lower-cased type, the preset name, a
		 * separator and the label, with the time in milliseconds as its value.
		 */
		private void addXml(XMLString xml){
			for(int p = 0; p < MULTI_PRESET.length; p++){
				for(int t = 0; t < MULTI_TYPES.length; t++){
					PresetDef[] defs = null;
					if((defs = presets[p][t]) != null){
						for(int x = 0; x < defs.length; x++){
							addPresetAttribute(xml, p, t, defs[x].getLabel(), defs[x].getTime());
						}
					}
				}
			}
		}
		
		private void addPresetAttribute(XMLString xml, int test, int limit, String label, long time){
			xml.addAttribute(new StringBuffer().append(MULTI_TYPES[limit].toLowerCase())
					.append(MULTI_PRESET[test])
					.append(strings[2])
					.append(label).toString(), time);
		}
		
		/**
		 * Produces one line per configured slot, listing its definitions in configured order.
		 */
		public String toString(){
			StringBuffer buff = new StringBuffer();
			for(int p = 0; p < MULTI_PRESET.length; p++){
				for(int t = 0; t < MULTI_TYPES.length; t++){
					if(presets[p][t] != null){
						buff.append(new StringBuffer().append(MULTI_TYPES[t]).append("")
								.append(MULTI_PRESET[p])
								.append("").toString());
						PresetDef[] defs = presets[p][t];
						for(int x = 0; x < defs.length; x++){
							if(x > 0) buff.append("");
							buff.append(defs[x].toString());
						}
						buff.append("\n");
					}
				}
			}
			return buff.toString();
		}
		
		/**
		 * A single named threshold, with its time in milliseconds.
		 */
		public class PresetDef{
			private String label;
			private long time;
			
			public PresetDef(String label, long time){
				this.label = label;
				this.time = time;
			}

			public String getLabel() {
				return label;
			}
			public void setLabel(String label) {
				this.label = label;
			}
			public long getTime() {
				return time;
			}
			public void setTime(long time) {
				this.time = time;
			}
			
			public String toString(){
				return new StringBuffer().append(label).append("").append(time).toString();
			}
		}

		// string deobfuscation: xor with a five-value rolling key
		private static String decode(char[] source){
			// XORs each character in place with a key that cycles every five positions and returns
			// the interned result. The array passed in is changed.
			char[] ret = source; 
			for(int o = 0; o < ret.length; o++){
				int key;
				switch(o % 5){
					case 0:
						key = 75;
						break;
					case 1:
						key = 10;
						break;
					case 2:
						key = 72;
						break;
					case 3:
						key = 48;
						break;
					default:
						key = 103;
						break;
				}
				ret[o] ^= key;
			}
			return new String(ret).intern();
		}
		
		/**
		 * Copies the text; a single-character text is XORed once more before decode.
		 */
		private static char[] toChars(String data){
			char[] ret = data.toCharArray();
			if(ret.length == 1) ret[0] ^= 0x67;
			return ret;
		}

		/**
		 * This class's own eight-entry table; inside MultiPresetDef it hides the outer strings
		 * array.
		 */
		private static String[] strings;
		static{
			String[] array = new String[8];
			array[0] = decode(toChars(""));
			array[1] = decode(toChars(""));
			array[2] = decode(toChars(""));
			array[3] = decode(toChars(""));
			array[4] = decode(toChars(""));
			array[5] = decode(toChars(""));
			array[6] = decode(toChars(""));
			array[7] = decode(toChars(""));
			strings = array;
		}
		
	}

    /**
     * Turns a missing class into NoClassDefFoundError, so the class's static initialization fails.
     */
    static Class loadClass(String s)
    {
        try {
            return Class.forName(s); } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

	// string deobfuscation: xor with a five-value rolling key
	private static String decode(char[] source){
		char[] ret = source; 
		for(int o = 0; o < ret.length; o++){
			int key;
			switch(o % 5){
				case 0:
					key = 66;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 63;
					break;
				default:
					key = 49;
					break;
			}
			ret[o] ^= key;
		}
		return new String(ret).intern();
	}
	
	private static char[] toChars(String data){
		char[] ret = data.toCharArray();
		if(ret.length == 1) ret[0] ^= 0x31;
		return ret;
	}

    private static final Log LOG;
    static Class logClass;

	/**
	 * Table of 42 entries, indexed by constant positions throughout the class.
	 */
	private static String[] strings;
	static{
		String[] array = new String[42];
		PARAMETER_TOTAL_MFY = decode(toChars(""));
		PARAMETER_CASHIERING_PST = decode(toChars(""));
		TARGET_PARAMETER = decode(toChars(""));
		PARAMETER_HELD_PST = decode(toChars(""));
		PARAMETER_PRESENTATION_PST = decode(toChars(""));
		SECTION_PRODUCTION_PRESEST = decode(toChars(""));
		TIME_PARAMETER = decode(toChars(""));
		PARAMETER_STORE_PST = decode(toChars(""));
		DEFAULT_PRESET_VALUE = decode(toChars(""));
		PARAMETER_LINE_PST = decode(toChars(""));
		PARAMETER_TOTAL_PST = decode(toChars(""));
		PARAMETER_TOTAL_FC = decode(toChars(""));
		PARAMETER_ORDER_TAKER_PST = decode(toChars(""));
		PARAMETER_TOTAL_DT = decode(toChars(""));
		MULTI_PARAMETER = decode(toChars(""));
		array[0] = decode(toChars(""));
		array[1] = decode(toChars(""));
		array[2] = decode(toChars(""));
		array[3] = decode(toChars(""));
		array[4] = decode(toChars(""));
		array[5] = decode(toChars(""));
		array[6] = decode(toChars(""));
		array[7] = decode(toChars(""));
		array[8] = decode(toChars(""));
		array[9] = decode(toChars(""));
		array[10] = decode(toChars(""));
		array[11] = decode(toChars(""));
		array[12] = decode(toChars(""));
		array[13] = decode(toChars(""));
		array[14] = decode(toChars(""));
		array[15] = decode(toChars(""));
		array[16] = decode(toChars(""));
		array[17] = decode(toChars(""));
		array[18] = decode(toChars(""));
		array[19] = decode(toChars(""));
		array[20] = decode(toChars(""));
		array[21] = decode(toChars(""));
		array[22] = decode(toChars(""));
		array[23] = decode(toChars(""));
		array[24] = decode(toChars(""));
		array[25] = decode(toChars(""));
		array[26] = decode(toChars(""));
		array[27] = decode(toChars(""));
		array[28] = decode(toChars(""));
		array[29] = decode(toChars(""));
		array[30] = decode(toChars(""));
		array[31] = decode(toChars(""));
		array[32] = decode(toChars(""));
		array[33] = decode(toChars(""));
		array[34] = decode(toChars(""));
		array[35] = decode(toChars(""));
		array[36] = decode(toChars(""));
		array[37] = decode(toChars(""));
		array[38] = decode(toChars(""));
		array[39] = decode(toChars(""));
		array[40] = decode(toChars(""));
		array[41] = decode(toChars(""));
		strings = array;
		MULTI_PRESET = (new String[] {
			decode(toChars("")), decode(toChars("")) 
		});
		MULTI_TYPES = (new String[] {
			decode(toChars("")), decode(toChars("")) 
		});
        // Each threshold falls back to DEFAULT_PRESET_VALUE when it is not configured and is
        // parsed as a base-10 long. A non-numeric value throws during class initialization, which
        // leaves the class unusable.
        Configuration config = StoreDB.getInstance().getConfiguration();

        OT_PRESET = (long)(1000 * Long.parseLong(config.getParameter(SECTION_PRODUCTION_PRESEST, PARAMETER_ORDER_TAKER_PST, DEFAULT_PRESET_VALUE), 10));
        CS_PRESET = (long)(1000 * Long.parseLong(config.getParameter(SECTION_PRODUCTION_PRESEST, PARAMETER_CASHIERING_PST, DEFAULT_PRESET_VALUE), 10));
        STORE_PRESET = (long)(1000 * Long.parseLong(config.getParameter(SECTION_PRODUCTION_PRESEST, PARAMETER_STORE_PST, DEFAULT_PRESET_VALUE), 10));
        HOLD_PRESET = (long)(1000 * Long.parseLong(config.getParameter(SECTION_PRODUCTION_PRESEST, PARAMETER_HELD_PST, DEFAULT_PRESET_VALUE), 10));
        PRESENTATION_PRESET = (long)(1000 * Long.parseLong(config.getParameter(SECTION_PRODUCTION_PRESEST, PARAMETER_PRESENTATION_PST, DEFAULT_PRESET_VALUE), 10));
        TOTAL_PRESET = (long)(1000 * Long.parseLong(config.getParameter(SECTION_PRODUCTION_PRESEST, PARAMETER_TOTAL_PST, DEFAULT_PRESET_VALUE), 10));
        TOTAL_PRESET_MFY = (long)(1000 * Long.parseLong(config.getParameter(SECTION_PRODUCTION_PRESEST, PARAMETER_TOTAL_MFY, DEFAULT_PRESET_VALUE), 10));
        TOTAL_PRESET_FC = (long)(1000 * Long.parseLong(config.getParameter(SECTION_PRODUCTION_PRESEST, PARAMETER_TOTAL_FC, DEFAULT_PRESET_VALUE), 10));
        TOTAL_PRESET_DT = (long)(1000 * Long.parseLong(config.getParameter(SECTION_PRODUCTION_PRESEST, PARAMETER_TOTAL_DT, DEFAULT_PRESET_VALUE), 10));
        LINE_PRESET = (long)(1000 * Long.parseLong(config.getParameter(SECTION_PRODUCTION_PRESEST, PARAMETER_LINE_PST, DEFAULT_PRESET_VALUE), 10));
		// Built after MULTI_PRESET and MULTI_TYPES are set, because its constructor sizes the
		// presets array from their lengths.
		MULTIPRESETS = new MultiPresetDef(config.getSection());
		// The log class is loaded once and cached in logClass.
		LOG = LogFactory.getLog(logClass == null ? (logClass = loadClass(decode(toChars(""))))  : logClass);
	}
}
