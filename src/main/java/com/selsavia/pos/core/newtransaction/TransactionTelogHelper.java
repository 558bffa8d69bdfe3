/*
 * Builds the Tlog entries a sale produces: the start of the sale, item sales, promos and voids,
 * choice and grill changes, totals, tenders, discounts, the end of the sale, voids, save and
 * restore, and consolidated sale snapshots. Each factory calls create or another factory. create
 * asks Tlog.createTLog for an entry of a numeric event type, stamps it with the shared posID and
 * pod and the VersionInfo version and build, and the caller casts it to the subclass it expects
 * and fills in the event fields. posID and pod are static state set through the setters, and
 * entries carry -1 until those setters run. The strings array is built in the static block and
 * holds two lookup keys, read by createTElogBeginSale and createTElogSave.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.eventrecorder.AbstractTELOGEntry;
import com.selsavia.pos.core.eventlog.TLogGrill;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.core.eventlog.TlogConsolidatedSale;
import com.selsavia.pos.core.eventlog.TlogLongText;
import com.selsavia.pos.core.eventlog.TlogTender;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTotal;
import com.selsavia.pos.core.eventlog.TlogTransaction;

import java.math.BigDecimal;

/***
 * Classe auxiliar para criação dos tlogs da transação.
 */
public final class TransactionTelogHelper {

	static {
		// strings is assigned here, before its declaration, which works because that declaration
		// has no initializer; giving it one would overwrite these values once the block has run.
		// Entry 0 is the SessionContext key read by createTElogBeginSale, and entry 1 is the
		// custom-info label checked by createTElogSave.
		strings = new String[] { decrypt(toChars("")),
				decrypt(toChars("")),
		};

	}
	/**
	 * POS number passed to Tlog.createTLog by create for every entry; it stays -1 until
	 * setPosIdNumber runs, so that setter must be called before the first factory call.
	 */
	private static int posID = -1;

	/**
	 * Passed with posID to Tlog.createTLog by create; it stays -1 until setPodNumber runs.
	 */
	private static int pod = -1;

	private static int rpsID = -1;

	private static String[] strings;

	public static void setPosIdNumber(int posIDNumber) {
		posID = posIDNumber;

	}

	public static void setRpsIdNumber(int rpsIdNumber) {
		rpsID = rpsIdNumber;
	}

	public static void setPodNumber(int podNumber) {
		pod = podNumber;
	}

	/**
	 * Start-of-sale entry, event type 0, filled only from the arguments and the session context.
	 */
	public static TlogTransaction createTElogBeginSale(int tlogSaleType, int kind, int tlogMajorNumber, long tlogFiscalReceiptNumber, String posSource,
			boolean breakfastPeriod) {
		TlogTransaction result = (TlogTransaction) TransactionTelogHelper.create(0);
		result.setKind(kind);
		result.setTlogFiscalReceiptNumber(tlogFiscalReceiptNumber);
		result.setTlogMajorNumber(tlogMajorNumber);
		result.setBreakfastPeriod(breakfastPeriod);
		result.setTlogSaleType(tlogSaleType);
		// Whatever SessionContext holds under strings[0] is cast to Integer, so a value of any
		// other type there throws ClassCastException.
		result.setTlogSaleStartType((Integer) SessionContext.getInstance().get(strings[0]));
		result.setPosSource(posSource);
		return result;
	}

	public static TlogTransaction createTElogNonAccountingOrder(int tlogSaleType, int kind, int tlogMajorNumber, long tlogFiscalReceiptNumber,
			String posSource, boolean breakfastPeriod) {
		// Same fields as the start-of-sale entry, with the POS function then set to 1.
		TlogTransaction result = TransactionTelogHelper.createTElogBeginSale(tlogSaleType, kind, tlogMajorNumber, tlogFiscalReceiptNumber, posSource,
				breakfastPeriod);
		result.setTlogPosFunction(1);
		return result;
	}

	public static TlogTransaction createTElogChangeSaleKind(int kind) {
		// Event type 15 carries only the new kind.
		TlogTransaction result = (TlogTransaction) TransactionTelogHelper.create(15);
		result.setKind(kind);
		return result;
	}

	public static TlogTransaction createTElogResetTransaction() {
		// Event type 222 has no fields beyond those create stamps.
		TlogTransaction result = (TlogTransaction) TransactionTelogHelper.create(222);
		return result;
	}

	public static TlogLongText createTElogChangeSaleType(int saleType, boolean breakfastPeriod) {
		TlogLongText result = (TlogLongText) TransactionTelogHelper.create(207);
		// The empty string only forces string concatenation, so saleType 3 with breakfastPeriod
		// true gives "3true".
		result.setTlogTextData(String.valueOf(saleType) + "" + Boolean.toString(breakfastPeriod));
		return result;
	}

	public static TLogNewSale createTElogSaleItem(Transaction tr, String itemCode, BigDecimal price, int qtdItems, int level) {
		// Delegates with isSoldAfterTotal false.
		return createTElogSaleItem(tr, itemCode, price, qtdItems, level, false);
	}

	public static TLogNewSale createTElogSaleItem(Transaction tr, String itemCode, BigDecimal price, int qtdItems, int level, boolean isSoldAfterTotal) {
		// Event type 1; seqno is the transaction's order number and level becomes the operation
		// type.
		TLogNewSale result = (TLogNewSale) TransactionTelogHelper.create(1);
		result.setSeqno(tr.getOrderNumber());
		result.setItemCode(itemCode);
		result.setQtdItems(qtdItems);
		result.setPrice(price);
		result.setOperationType(level);
		result.setSoldAfterTotal(isSoldAfterTotal);
		return result;
	}

	public static TLogNewSale createTElogPromoItem(Transaction tr, String itemCode, BigDecimal price, int qtdItems, int level) {
		// Same fields as a sale item under event type 49, without the sold-after-total flag.
		TLogNewSale result = (TLogNewSale) TransactionTelogHelper.create(49);
		result.setSeqno(tr.getOrderNumber());
		result.setItemCode(itemCode);
		result.setQtdItems(qtdItems);
		result.setPrice(price);
		result.setOperationType(level);
		return result;
	}

	public static TLogNewSale createTElogVoidItem(Transaction tr, String itemCode, BigDecimal price, int qtdItems, int level) {
		// Same fields as a sale item under event type 5.
		TLogNewSale result = (TLogNewSale) TransactionTelogHelper.create(5);
		result.setSeqno(tr.getOrderNumber());
		result.setItemCode(itemCode);
		result.setQtdItems(qtdItems);
		result.setPrice(price);
		result.setOperationType(level);
		return result;
	}

	public static TLogGrill createTElogChoice(String itemCode, String[] subItemCode, String productCode, int quantity, int level) {
		// Delegates with isSoldAfterTotal false.
		return createTElogChoice(itemCode, subItemCode, productCode, quantity, level, false);
	}

	public static TLogGrill createTElogReplaceItem(String itemCode, String newItemCode, int quantity) {
		// Event type 230. The quantity is set here as the item count and again as the product
		// quantity by fillUpTelogChoice. newItemCode becomes the product code, the null sub-items
		// leave subItemCode as "", and the operation type is fixed at 2.
		TLogGrill choiceItem = (TLogGrill) TransactionTelogHelper.create(230);
		choiceItem.setQtdItems(quantity);
		return fillUpTelogChoice(choiceItem, itemCode, null, newItemCode, quantity, 2);
	}

	public static TLogGrill createTElogChoice(String itemCode, String[] subItemCode, String productCode, int quantity, int level, boolean isSoldAfterTotal) {
		TLogGrill choiceItem = (TLogGrill) TransactionTelogHelper.create(205);
		// The flag is only written when it is true, so false leaves whatever default the entry was
		// created with.
		if (isSoldAfterTotal) choiceItem.setSoldAfterTotal(isSoldAfterTotal);
		return fillUpTelogChoice(choiceItem, itemCode, subItemCode, productCode, quantity, level);
	}

	public static TLogGrill createTElogChoiceFromSoldItem(String itemCode, String[] subItemCode, String productCode, int quantity, int level) {
		// Event type 227, filled the same way as a choice.
		TLogGrill choiceItem = (TLogGrill) TransactionTelogHelper.create(227);
		return fillUpTelogChoice(choiceItem, itemCode, subItemCode, productCode, quantity, level);
	}

	public static TLogGrill createTElogMarkModifiedAfterTotal(String itemCode, String[] subItemCode, int level) {
		TLogGrill choiceItem = (TLogGrill) TransactionTelogHelper.create(228);
		// Event type 228 with an empty product code and a product quantity of 0.
		return fillUpTelogChoice(choiceItem, itemCode, subItemCode, "", 0, level);
	}

	public static TLogGrill createTElogMarkModifiedAfterTotal(String itemCode, String[] subItemCode, String productCode, int level) {
		TLogGrill choiceItem = (TLogGrill) TransactionTelogHelper.create(228);
		// Same as the overload above, but it records the given product code.
		return fillUpTelogChoice(choiceItem, itemCode, subItemCode, productCode, 0, level);
	}

	/**
	 * Shared filler for the choice-style entries; it sets product code, product quantity, the
	 * joined sub-item list, item code and operation type on the entry passed in and returns that
	 * same entry.
	 */
	private static TLogGrill fillUpTelogChoice(TLogGrill choiceItem, String itemCode, String[] subItemCode, String productCode, int quantity, int level) {
		choiceItem.setProductCode(productCode);
		choiceItem.setQtdProduct(quantity);
		String subItemList = "";
		// Null or empty sub-item arrays give "". Otherwise the codes are joined with '|', so
		// {"A","B","C"} gives "A|B|C".
		if (subItemCode != null && subItemCode.length > 0) {
			// The initial capacity is the array length doubled minus one, 5 for three codes, which
			// only sizes the buffer; longer codes just make it grow.
			StringBuffer sbSubItemCode = new StringBuffer(subItemCode.length * 2 - 1);
			for (int i = 0; i < subItemCode.length; i++) {
				sbSubItemCode.append(subItemCode[i]);
				if (i < subItemCode.length - 1) sbSubItemCode.append('|');
				if (Transaction.alternateFlow) break;
			}
			subItemList = sbSubItemCode.toString();
		}
		choiceItem.setSubItemCode(subItemList);
		choiceItem.setItemCode(itemCode);
		choiceItem.setOperationType(level);
		return choiceItem;
	}

	public static TLogGrill createTElogGrill(String itemCode, String[] subItemCode, int qtdItems, String productCodeofAll, String qtdProductofAll,
			String specialModifiersofAll, String soldAfterTotalofAll, BigDecimal price) {
		// Delegates with operation type 0.
		return createTElogGrill(itemCode, subItemCode, qtdItems, productCodeofAll, qtdProductofAll, specialModifiersofAll, soldAfterTotalofAll, price,
				0);
	}

	public static TLogGrill createTElogGrill(String itemCode, String[] subItemCode, int qtdItems, String productCodeofAll, String qtdProductofAll,
			String specialModifiersofAll, String soldAfterTotalofAll, BigDecimal price, int level) {
		// Event type 202. The sub-items are joined with '|' as in fillUpTelogChoice, and the four
		// ...ofAll strings are stored unchanged.
		TLogGrill result = (TLogGrill) TransactionTelogHelper.create(202);
		String subItemList = "";
		if (subItemCode != null && subItemCode.length > 0) {
			StringBuffer sbSubItemCode = new StringBuffer(subItemCode.length * 2 - 1);
			for (int i = 0; i < subItemCode.length; i++) {
				sbSubItemCode.append(subItemCode[i]);
				if (i < subItemCode.length - 1) sbSubItemCode.append('|');
				if (Transaction.alternateFlow) break;
			}
			subItemList = sbSubItemCode.toString();
		}
		result.setItemCode(itemCode);
		result.setQtdItems(qtdItems);
		result.setPrice(price);
		result.setSubItemCode(subItemList);
		result.setProductCodeofAll(productCodeofAll);
		result.setQtdProductofAll(qtdProductofAll);
		result.setSpecialModifiersofAll(specialModifiersofAll);
		result.setSoldAfterTotalofAll(soldAfterTotalofAll);
		result.setOperationType(level);
		return result;
	}

	public static TLogGrill createTElogClearChoice(String itemCode, String productCode) {
		// Delegates with operation type 0.
		return createTElogClearChoice(itemCode, productCode, 0);
	}

	public static TLogGrill createTElogClearChoice(String itemCode, String productCode, int operationType) {
		// Uses the same event type 205 as createTElogChoice but sets only product, item and
		// operation type, with no sub-items or product quantity.
		TLogGrill result = (TLogGrill) TransactionTelogHelper.create(205);
		result.setProductCode(productCode);
		result.setItemCode(itemCode);
		result.setOperationType(operationType);
		return result;
	}

	public static TLogGrill createTElogClearChoice(String itemCode, String productCode, int quantity, int operationType) {
		// Same as the overload above, and it also records the item count.
		TLogGrill result = (TLogGrill) TransactionTelogHelper.create(205);
		result.setProductCode(productCode);
		result.setItemCode(itemCode);
		result.setOperationType(operationType);
		result.setQtdItems(quantity);
		return result;
	}

	public static TlogTotal createTElogTotal() {
		// Event type 10 with no fields beyond those create stamps.
		TlogTotal tlog = (TlogTotal) TransactionTelogHelper.create(10);
		return tlog;
	}

	public static TlogTender createTElogTender(int kind, String tenderType, String tenderName, String tenderFiscalIndex, BigDecimal tlogLocal,
			BigDecimal tlogForeign, String tenderOverring_id, String tenderChange_id, int tenderChangeType, int tlogTenderDetail, int category) {
		boolean m53 = Transaction.alternateFlow;
		int telogType = 0;
		// With Transaction.alternateFlow false, kind 0 maps to event type 2, 4 to 7, 1 to 30 and 5
		// to 34, and any other kind leaves 0. With the flag set, a matched case falls through to
		// the later ones, so the last assignment, 34, is kept.
		switch (kind) {
		default:
			break;
		case 0:
			telogType = 2;
			if (!m53) break;
		case 4:
			telogType = 7;
			if (!m53) break;
		case 1:
			telogType = 30;
			if (!m53) break;
		case 5:
			telogType = 34;
			break;
		}
		TlogTender tlog = (TlogTender) TransactionTelogHelper.create(telogType);
		tlog.setTenderType(tenderType);
		tlog.setTenderName(tenderName);
		tlog.setTenderFiscalIndex(tenderFiscalIndex);
		tlog.setKind(kind);
		tlog.setLocalAmount(tlogLocal);
		tlog.setForeignAmount(tlogForeign);
		tlog.setTenderOverringId(tenderOverring_id);
		tlog.setTenderChangeId(tenderChange_id);
		tlog.setTenderChangeType(tenderChangeType);
		tlog.setTlogTenderDetail(tlogTenderDetail);
		tlog.setCategory(category);
		// Currency details are copied only when StoreDB knows the tender type and it has a foreign
		// currency; otherwise those fields keep their defaults.
		TenderType tp = StoreDB.getInstance().getTenderTypes().getTenderType(tenderType);
		if (tp != null && tp.getForeignCurrency() != null) {
			tlog.setExchangeRate(tp.getForeignCurrency().getExchangeRate());
			tlog.setForeignCurrencyOrientation(tp.getForeignCurrency().getOrientation());
			tlog.setForeignCurrencyPrecision(tp.getForeignCurrency().getPrecision());
			// The same exchange rate is written both as the exchange rate and as the foreign
			// currency rate.
			tlog.setForeignCurrencyRate(tp.getForeignCurrency().getExchangeRate());
			tlog.setForeignCurrencyRounding(tp.getForeignCurrency().getRounding());
		}
		return tlog;
	}

	public static TlogTender createTElogDiscount(int kind, String discountCode, String labelDesc, BigDecimal discountRate, BigDecimal valueDiscount,
			BigDecimal valueSold) {
		TlogTender result = null;
		int telogType = 0;
		// Kinds 3 and 4 give event type 73, and kind 5 gives 30, or 73 when
		// Transaction.alternateFlow is set. Any other kind still creates an entry, with type 0.
		switch (kind) {
		default:
			break;
		case 3:
			telogType = 73;
			break;
		case 4:
			telogType = 73;
			break;
		case 5:
			telogType = 30;
			if (Transaction.alternateFlow) telogType = 73;
			break;
		}
		result = (TlogTender) TransactionTelogHelper.create(telogType);
		result.setTenderType(discountCode);
		result.setTenderName(labelDesc);
		// Discounts have no fiscal index; the rate goes into the FC rate field and the discount
		// value into the local amount.
		result.setTenderFiscalIndex("");
		result.setKind(kind);
		result.setLocalAmount(valueDiscount);
		result.setValueSold(valueSold);
		result.setTlogRateFC(discountRate);
		return result;
	}

	public static TlogTransaction createTELogEndOfSale(Transaction tr) {
		// Event type 6 with sale status 128; the order key becomes the POS source.
		TlogTransaction result = (TlogTransaction) TransactionTelogHelper.create(6);
		result.setTlogSeqnoNumber(tr.getOrderNumber());
		result.setTlogMajorNumber(tr.getMajor());
		result.setTlogMinorNumber(tr.getMinor());
		result.setSaleStatus(128);
		result.setPosSource(tr.getOrderKey());
		result.setProductionSide(tr.getProductionSide());
		return result;
	}

	public static TlogTransaction createTELogStoreSale(Transaction tr) {
		// Same fields as the end-of-sale entry, but with event type 47 and sale status 64.
		TlogTransaction result = (TlogTransaction) TransactionTelogHelper.create(47);
		result.setTlogSeqnoNumber(tr.getOrderNumber());
		result.setTlogMajorNumber(tr.getMajor());
		result.setTlogMinorNumber(tr.getMinor());
		result.setSaleStatus(64);
		result.setPosSource(tr.getOrderKey());
		result.setProductionSide(tr.getProductionSide());
		return result;
	}

	public static TlogTransaction createTELogSaleServed(IOrderSummary os) {
		// Event type 13. Unlike the other sale entries, the order key goes into the description,
		// and the POS source comes from the summary.
		TlogTransaction result = (TlogTransaction) TransactionTelogHelper.create(13);
		result.setTlogSeqnoNumber(os.getOrderNumber());
		result.setTlogMajorNumber(os.getMajor());
		result.setTlogMinorNumber(os.getMinor());
		result.setPosSource(os.getPosSource());
		result.setTlogDescr(os.getOrderKey());
		return result;
	}

	public static TlogText createTElogRemovePromotionData() {
		final TlogText removePromotionDataTog = (TlogText) create(238);
		return removePromotionDataTog;
	}

	public static TlogLongText createTElogBackFromTotal() {
		final TlogLongText tlogBackFromTotal = (TlogLongText) TransactionTelogHelper.create(206);
		tlogBackFromTotal.setTlogTextData("");
		return tlogBackFromTotal;
	}

	public static TlogLongText createTElogSpecialStatus(String status) {
		TlogLongText tlog = (TlogLongText) create(231);
		tlog.setTlogTextData(status);
		return tlog;
	}

	public static TlogText createTElogCustomInfo(String label, String info) {
		TlogText tlogInfo = (TlogText) TransactionTelogHelper.create(235);
		tlogInfo.setTlogText1(label);
		tlogInfo.setTlogText2(info);
		return tlogInfo;
	}

	public static TlogText createTElogRemoveCustomInfo(String label) {
		TlogText tlogInfo = (TlogText) TransactionTelogHelper.create(236);
		tlogInfo.setTlogText1(label);
		return tlogInfo;
	}

	public static TlogLongText createTElogExplodeTransaction() {
		TlogLongText txLongTLog = (TlogLongText) create(223);
		return txLongTLog;
	}

	/*
	 * Cria uma instancia do telog de cancelamento desta venda.
	 */
	public static TlogTransaction createTELogVoidThisSale(Transaction tr, String tlogMgr) {
		TlogTransaction result = (TlogTransaction) create(4);
		result.setTlogSeqnoNumber(tr.getOrderNumber());
		// The total is net plus tax, so a net of 10.00 and a tax of 1.50 record 11.50.
		result.setTlogTotalAmount(tr.getNetTotalAmount().add(tr.getTaxTotalAmount()));
		result.setKind(tr.getKind());
		result.setTlogMgr(tlogMgr);
		result.setTlogMajorNumber(tr.getMajor());
		result.setTlogMinorNumber(tr.getMinor());
		result.setProductionSide(tr.getProductionSide());
		result.setPosSource(tr.getOrderKey());
		return result;
	}

	/*
	 * Cria uma instancia do telog de cancelamento da ultima venda.
	 */
	public static TlogTransaction createTELogVoidLastSale(IOrderSummary os, String tlogMgr) {
		// Event type 8, built from a summary rather than the live transaction; unlike
		// createTELogVoidThisSale, it does not set major, minor or production side.
		TlogTransaction result = (TlogTransaction) create(8);
		result.setTlogSeqnoNumber(os.getOrderNumber());
		result.setTlogTotalAmount(os.getNetTotalAmount().add(os.getTaxTotalAmount()));
		result.setKind(os.getKind());
		result.setTlogMgr(tlogMgr);
		result.setPosSource(os.getOrderKey());
		return result;
	}

	public static TlogText createTElogSave(Transaction tr) {
		// Event type 225 records the order key and net total by default.
		TlogText savedOrderTlog = (TlogText) create(225);
		savedOrderTlog.setTlogText1(tr.getOrderKey());
		savedOrderTlog.setTlogText2(tr.getNetTotalAmount().toString());
		// When the transaction has custom info under the strings[1] label, both texts are
		// overwritten with that label and its value.
		if (tr.getCustomInfo(strings[1]) != null) {
			savedOrderTlog.setTlogText1(strings[1]);
			savedOrderTlog.setTlogText2(tr.getCustomInfo(strings[1]));
		}
		return savedOrderTlog;
	}

	public static TlogText createTElogRestore(Transaction tr) {
		// Event type 226 records the order key and net total, with no custom-info override.
		TlogText restoreOrderTlog = (TlogText) create(226);
		restoreOrderTlog.setTlogText1(tr.getOrderKey());
		restoreOrderTlog.setTlogText2(tr.getNetTotalAmount().toString());
		return restoreOrderTlog;
	}

	public static TlogConsolidatedSale createTElogConsolidatedSale(IOrderSummary os, AbstractTELOGEntry tlog) {
		// Snapshot of the summary's rebuild view under event type 224.
		return createTElogConsolidatedSale(os.createRebuildView(), tlog, 224);
	}

	public static TlogConsolidatedSale createTElogCancelSpecialConsolidatedSale(IOrderSummary os, AbstractTELOGEntry tlog) {
		// Same snapshot under event type 234.
		return createTElogConsolidatedSale(os.createRebuildView(), tlog, 234);
	}

	public static TlogConsolidatedSale createTElogConsolidatedSale(String rebuildView, AbstractTELOGEntry tlog, int treatmentClass) {
		// The rebuild flag is cleared while the entry is created and then restored in the finally
		// block. The restore runs even if create or the cast throws, so the caller's flag is never
		// left cleared.
		boolean tlogRebuild = AbstractTELOGEntry.isOnRebuild();
		AbstractTELOGEntry.setOnRebuild(false);
		try {
			TlogConsolidatedSale consolidatedSale = (TlogConsolidatedSale) create(treatmentClass);
			consolidatedSale.setSaleView(rebuildView);
			// With a null tlog, the snapshot has no event log pointer and keeps its own date and
			// time.
			if (tlog != null) {
				consolidatedSale.setEventLogPointer(tlog.getSequenceLine());
				consolidatedSale.copyDateTime(tlog);
			}
			return consolidatedSale;
		} finally {
			AbstractTELOGEntry.setOnRebuild(tlogRebuild);
		}
	}

	public static TlogConsolidatedSale createTElogRecallOrder(String rebuildView) {
		// Event type 232 stores only the rebuild view, with no rebuild-flag handling.
		TlogConsolidatedSale telog = (TlogConsolidatedSale) create(232);
		telog.setSaleView(rebuildView);
		return telog;
	}

	public static TlogText createTElogForeignTenderId(String foreignId) {
		// Event type 233 stores the id as the first text.
		TlogText telog = (TlogText) create(233);
		telog.setTlogText1(foreignId);
		return telog;
	}

	public static TlogText createTElogSelectedCurrency(String currencyId) {
		// Event type 237 stores the currency id as the first text.
		TlogText telog = (TlogText) create(237);
		telog.setTlogText1(currencyId);
		return telog;
	}

	public static TlogText createTElogSelectedBooth(String boothId) {
		// Event type 239 stores the booth id as the first text.
		TlogText telog = (TlogText) create(239);
		telog.setTlogText1(boothId);
		return telog;
	}

	public static TlogLongText createTElogPriceDiff(String priceDiffId) {
		// Event type 240 stores the id as long text data.
		TlogLongText telog = (TlogLongText) create(240);
		telog.setTlogTextData(priceDiffId);
		return telog;
	}

	private static Tlog create(int type) {
		// The callers cast the result, so Tlog.createTLog must return the subclass that matches
		// each type or the cast throws ClassCastException.
		Tlog tlog = Tlog.createTLog(type, posID, pod);
		tlog.setPosVersion(VersionInfo.getVersionId());
		tlog.setBuildNumber(VersionInfo.getBuildNumber());
		return tlog;
	}

	private static char[] toChars(String data) {
		final char[] d = data.toCharArray();
		// A one-character input is first XORed with '!'; longer inputs pass through unchanged.
		if (d.length == 1) d[0] = (char) (d[0] ^ '!');
		return d;
	}

	private static String decrypt(final char[] data) {
		for (int i = 0, len = data.length; i < len; i++) {
			// Each char is XORed with a key that cycles through five values by i % 5, so running
			// the routine twice on the same array gives back the input; the result is interned.
			data[i] = (char) (data[i] ^ (i % 5 == 0 ? '\u007f' : i % 5 == 1 ? 9 : i % 5 == 2 ? '+' : i % 5 == 3 ? 'L' : '!'));
		}
		return new String(data).intern();
	}
}
