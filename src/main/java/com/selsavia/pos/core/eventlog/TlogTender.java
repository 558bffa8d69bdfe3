package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.config.wrappers.ForeignCurrency;
import com.selsavia.arch.config.wrappers.TenderChange;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.pos.core.RegisterHelper;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTender;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.math.BigDecimal;

public class TlogTender extends Tlog {

 /**
  * Field TENDER_TYPE_POSITION
  */
 private static final int TENDER_TYPE_POSITION = 132;

 /**
  * Field TENDER_TYPE_SIZE
  */
 private static final int TENDER_TYPE_SIZE = 20;

 private static final int KIND_POSITION = TENDER_TYPE_POSITION + TENDER_TYPE_SIZE;

 private static final int KIND_SIZE = 4;

 /**
  * Field LOCAL_AMOUNT_POSITION
  */
 private static final int LOCAL_AMOUNT_POSITION = KIND_POSITION + KIND_SIZE;

 /**
  * Field LOCAL_AMOUNT_SIZE
  */
 private static final int LOCAL_AMOUNT_SIZE = 14;

 /**
  * Field AUX_POSITION
  */
 private static final int AUX_POSITION = LOCAL_AMOUNT_POSITION + LOCAL_AMOUNT_SIZE;

 /**
  * Field AUX_SIZE
  */
 private static final int AUX_SIZE = 50;

 /**
  * Field PLU_POSITION
  */
 private static final int PLU_POSITION = AUX_POSITION + AUX_SIZE;

 /**
  * Field PLU_SIZE
  */
 private static final int PLU_SIZE = 14;

 /**
  * Field QUANTITY_POSITION
  */
 private static final int QUANTITY_POSITION = PLU_POSITION + PLU_SIZE;

 /**
  * Field QUANTITY_SIZE
  */
 private static final int QUANTITY_SIZE = 4;

 /**
  * Field DESCRIPTION_POSITION
  */
 private static final int DESCRIPTION_POSITION = QUANTITY_POSITION + QUANTITY_SIZE;

 /**
  * Field DESCRIPTION_SIZE
  */
 private static final int DESCRIPTION_SIZE = 16;

 /**
  * Field FOREIGN_AMOUNT_POSITION
  */
 private static final int FOREIGN_AMOUNT_POSITION = DESCRIPTION_POSITION + DESCRIPTION_SIZE;

 /**
  * Field FOREIGN_AMOUNT_SIZE
  */
 private static final int FOREIGN_AMOUNT_SIZE = 14;

 /**
  * Field RATE_FC_POSITION
  */
 private static final int RATE_FC_POSITION = FOREIGN_AMOUNT_POSITION + FOREIGN_AMOUNT_SIZE;

 /**
  * Field RATE_FC_SIZE
  */
 private static final int RATE_FC_SIZE = 14;

 /**
  * Field TAX_OPTION_POSITION
  */
 private static final int TAX_OPTION_POSITION = RATE_FC_POSITION + RATE_FC_SIZE;

 /**
  * Field TAX_OPTION_SIZE
  */
 private static final int TAX_OPTION_SIZE = 2;

 /**
  * Field CASH_TRANSFER_POSITION
  */
 private static final int CASH_TRANSFER_POSITION = TAX_OPTION_POSITION + TAX_OPTION_SIZE;

 /**
  * Field CASH_TRANSFER_SIZE
  */
 private static final int CASH_TRANSFER_SIZE = 2;

 /**
  * Field POS_TRANSFER_POSITION
  */
 private static final int POS_TRANSFER_POSITION = CASH_TRANSFER_POSITION + CASH_TRANSFER_SIZE;

 /**
  * Field POS_TRANSFER_SIZE
  */
 private static final int POS_TRANSFER_SIZE = 8;

 /**
  * Field TENDER_DETAIL_POSITION
  */
 private static final int TENDER_DETAIL_POSITION = POS_TRANSFER_POSITION + POS_TRANSFER_SIZE;

 /**
  * Field TENDER_DETAIL_SIZE
  */
 private static final int TENDER_DETAIL_SIZE = 2;

 /**
  * Field REAL_TYPE_POSITION
  */
 private static final int REAL_TYPE_POSITION = TENDER_DETAIL_POSITION + TENDER_DETAIL_SIZE;

 /**
  * Field REAL_TYPE_SIZE
  */
 private static final int REAL_TYPE_SIZE = 2;

 /**
  * Field FISCAL_INDEX_POSITION
  */
 private static final int FISCAL_INDEX_POSITION = REAL_TYPE_POSITION + REAL_TYPE_SIZE;

 /**
  * Field FISCAL_INDEX_SIZE
  */
 private static final int FISCAL_INDEX_SIZE = 2;

 /**
  * Field TENDER_CHANGE_ID_POSITION
  */
 private static final int TENDER_CHANGE_ID_POSITION = FISCAL_INDEX_POSITION + FISCAL_INDEX_SIZE;

 /**
  * Field TENDER_CHANGE_ID_SIZE
  */
 private static final int TENDER_CHANGE_ID_SIZE = 20;

 /**
  * Field TENDER_CHANGE_TYPE_POSITION
  */
 private static final int TENDER_CHANGE_TYPE_POSITION = TENDER_CHANGE_ID_POSITION + TENDER_CHANGE_ID_SIZE;

 /**
  * Field TENDER_CHANGE_TYPE_SIZE
  */
 private static final int TENDER_CHANGE_TYPE_SIZE = 10;

 /**
  * Field VALUE_SOLD_POSITION
  */
 private static final int VALUE_SOLD_POSITION = TENDER_CHANGE_TYPE_POSITION + TENDER_CHANGE_TYPE_SIZE;


 private static final int VALUE_SOLD_SIZE = 14;


 private static final int TENDER_NAME_POSITION = VALUE_SOLD_POSITION + VALUE_SOLD_SIZE;


 private static final int TENDER_NAME_SIZE = 15;


 private static final int CATEGORY_POSITION = TENDER_NAME_POSITION + TENDER_NAME_SIZE;


 private static final int CATEGORY_SIZE = 4;


 /**
  * Foreign currency data
  */
 private static final int FOREIGN_CURRENCY_RATE_POSITION = CATEGORY_POSITION + CATEGORY_SIZE;

 private static final int FOREIGN_CURRENCY_RATE_SIZE = 14;

 private static final int FOREIGN_CURRENCY_ORIENTATION_POSITION = FOREIGN_CURRENCY_RATE_POSITION + FOREIGN_CURRENCY_RATE_SIZE;

 private static final int FOREIGN_CURRENCY_ORIENTATION_SIZE = 2;

 private static final int FOREIGN_CURRENCY_PRECISION_POSITION = FOREIGN_CURRENCY_ORIENTATION_POSITION + FOREIGN_CURRENCY_ORIENTATION_SIZE;

 private static final int FOREIGN_CURRENCY_PRECISION_SIZE = 5;

 private static final int FOREIGN_CURRENCY_ROUNDING_POSITION = FOREIGN_CURRENCY_PRECISION_POSITION + FOREIGN_CURRENCY_PRECISION_SIZE;

 private static final int FOREIGN_CURRENCY_ROUNDING_SIZE = 1;

 private static final int EXCHANGE_RATE_POSITION = FOREIGN_CURRENCY_ROUNDING_POSITION + FOREIGN_CURRENCY_ROUNDING_SIZE;

 private static final int EXCHANGE_RATE_SIZE = 14;

 private static final int OVERRING_ID_POSITION = EXCHANGE_RATE_POSITION + EXCHANGE_RATE_SIZE;

 /**
  * Field OVERRING_ID_SIZE
  */
 private static final int OVERRING_ID_SIZE = 20;

 /**
  * Field tenderType
  */
 private java.lang.String tenderType;

 /**
  * Field category
  */
 private int category;

 /**
  * Field kind
  */
 private int kind;

 /**
  * Field localAmount
  */
 private java.math.BigDecimal localAmount;

 /**
  * Field tlogAux
  */
 private java.lang.String tlogAux;

 /**
  * Field tlogPlu
  */
 private java.lang.String tlogPlu;

 /**
  * Field tlogQtd
  */
 private int tlogQtd;

 /**
  * Field tlogDescr
  */
 private java.lang.String tlogDescr;

 /**
  * Field foreignAmount
  */
 private java.math.BigDecimal foreignAmount;

 /**
  * Field tlogRateFC
  */
 private java.math.BigDecimal tlogRateFC;

 /**
  * Field tlogTaxOption
  */
 private int tlogTaxOption;

 /**
  * Field tlogCashTransfer
  */
 private int tlogCashTransfer;

 /**
  * Field tlogPOSTransfer
  */
 private java.lang.String tlogPOSTransfer;

 /**
  * Field tlogTenderDetail
  */
 private int tlogTenderDetail;

 /**
  * Field tenderChangeType
  */
 private int tenderChangeType = -1;

 /**
  * Field foreignCurrencyRate
  */
 private java.math.BigDecimal foreignCurrencyRate;

 /**
  * Field foreignCurrencyOrientation
  */
 private int foreignCurrencyOrientation;

 /**
  * Field foreignCurrencyPrecision
  */
 private int foreignCurrencyPrecision;

 /**
  * Field foreignCurrencyRounding
  */
 private int foreignCurrencyRounding;

 /**
  * Field exchangeRate
  */
 private java.math.BigDecimal exchangeRate;

 /**
  * Field tlogRealTtype
  */
 private int tlogRealTtype;

 /**
  * Field tenderFiscalIndex
  */
 private java.lang.String tenderFiscalIndex;

 /**
  * Field valueSold
  */
 private java.math.BigDecimal valueSold;

 /**
  * Field tenderName
  */
 private java.lang.String tenderName = "";

 /**
  * Method setForeignCurrencyRate
  *
  * @param     foreignCurrencyRate  a  java.math.BigDecimal
  */
 public void setForeignCurrencyRate(java.math.BigDecimal foreignCurrencyRate) {
  addLogEntry(FOREIGN_CURRENCY_RATE_POSITION, FOREIGN_CURRENCY_RATE_SIZE, foreignCurrencyRate);
  this.foreignCurrencyRate = foreignCurrencyRate;
 }

 /**
  * Method getForeignCurrencyRate
  *
  * @return    a  java.math.BigDecimal
  */
 public java.math.BigDecimal getForeignCurrencyRate() {
  return getBigDecimalLogEntry(FOREIGN_CURRENCY_RATE_POSITION, FOREIGN_CURRENCY_RATE_SIZE);
 }

 /**
  * Method setForeignCurrencyOrientation
  *
  * @param    orientation      an int
  */
 public void setForeignCurrencyOrientation(int orientation) {
  addLogEntry(FOREIGN_CURRENCY_ORIENTATION_POSITION, FOREIGN_CURRENCY_ORIENTATION_SIZE, orientation);
  this.foreignCurrencyOrientation = orientation;
 }

 /**
  * Method getForeignCurrencyOrientation
  *
  * @return    an int
  */
 public int getForeignCurrencyOrientation() {
  return getIntLogEntry(FOREIGN_CURRENCY_ORIENTATION_POSITION, FOREIGN_CURRENCY_ORIENTATION_SIZE);
 }

 /**
  * Method setForeignCurrencyPrecision
  *
  * @param    precision        an int
  */
 public void setForeignCurrencyPrecision(int precision) {
  addLogEntry(FOREIGN_CURRENCY_PRECISION_POSITION, FOREIGN_CURRENCY_PRECISION_SIZE, precision);
  this.foreignCurrencyPrecision = precision;
 }

 /**
  * Method getForeignCurrencyPrecision
  *
  * @return    an int
  */
 public int getForeignCurrencyPrecision() {
  return getIntLogEntry(FOREIGN_CURRENCY_PRECISION_POSITION, FOREIGN_CURRENCY_PRECISION_SIZE);
 }

 /**
  * Method setForeignCurrencyRounding
  *
  * @param    rounding         an int
  */
 public void setForeignCurrencyRounding(int rounding) {
  addLogEntry(FOREIGN_CURRENCY_ROUNDING_POSITION, FOREIGN_CURRENCY_ROUNDING_SIZE, rounding);
  this.foreignCurrencyRounding = rounding;
 }

 /**
  * Method getForeignCurrencyRounding
  *
  * @return    an int
  */
 public int getForeignCurrencyRounding() {
  return getIntLogEntry(FOREIGN_CURRENCY_ROUNDING_POSITION, FOREIGN_CURRENCY_ROUNDING_SIZE);
 }

 /**
  * Constructor TlogTender
  *
  * @param    type             an int
  */
 public TlogTender(int type) {
  super(type);
 }

 /**
  * Returns the tenderOverringId.
  *
  * @return java.lang.String
  */
 public String getTenderOverringId() {
  return getStringLogEntry(OVERRING_ID_POSITION, OVERRING_ID_SIZE);
 }

 /**
  * Sets the tenderOverringId.
  *
  * @param tenderOverringId The tenderOverringId to set
  */
 public void setTenderOverringId(String tenderOverringId) {
  addLogEntry(OVERRING_ID_POSITION, OVERRING_ID_SIZE, tenderOverringId);
 }

 public String getTenderChangeId() {
  return getStringLogEntry(TENDER_CHANGE_ID_POSITION, TENDER_CHANGE_ID_SIZE);
 }

 public void setTenderChangeId(String tlogTender) {
  addLogEntry(TENDER_CHANGE_ID_POSITION, TENDER_CHANGE_ID_SIZE, tlogTender);
 }

 /**
  * Method getTenderChangeType
  *
  * @return    an int
  */
 public int getTenderChangeType() {
  return getIntLogEntry(TENDER_CHANGE_TYPE_POSITION, TENDER_CHANGE_TYPE_SIZE);
 }

 /**
  * Method setTenderChangeType
  *
  * @param    tenderChangeType an int
  */
 public void setTenderChangeType(int tenderChangeType) {
  addLogEntry(TENDER_CHANGE_TYPE_POSITION, TENDER_CHANGE_TYPE_SIZE, tenderChangeType);
  this.tenderChangeType = tenderChangeType;
 }

 /**
  * Method getTlogAux
  *
  * @return    a  java.lang.String
  */
 public java.lang.String getTlogAux() {
  return getStringLogEntry(AUX_POSITION, AUX_SIZE);
 }

 /**
  * Method getTlogCashTransfer
  *
  * @return    an int
  */
 public int getTlogCashTransfer() {
  return getIntLogEntry(CASH_TRANSFER_POSITION, CASH_TRANSFER_SIZE);
 }

 /**
  * Method getTlogDescr
  *
  * @return    a  java.lang.String
  */
 public java.lang.String getTlogDescr() {
  return getStringLogEntry(DESCRIPTION_POSITION, DESCRIPTION_SIZE);
 }

 /**
  * Method getTlogPlu
  *
  * @return    a  java.lang.String
  */
 public java.lang.String getTlogPlu() {
  return getStringLogEntry(PLU_POSITION, PLU_SIZE);
 }

 /**
  * Method getTlogPOSTransfer
  *
  * @return    a  java.lang.String
  */
 public java.lang.String getTlogPOSTransfer() {
  return getStringLogEntry(POS_TRANSFER_POSITION, POS_TRANSFER_SIZE);
 }

 /**
  * Method getTlogQtd
  *
  * @return    an int
  */
 public int getTlogQtd() {
  return getIntLogEntry(QUANTITY_POSITION, QUANTITY_SIZE);
 }

 /**
  * Method getTlogRateFC
  *
  * @return    a  java.math.BigDecimal
  */
 public java.math.BigDecimal getTlogRateFC() {
  return getBigDecimalLogEntry(RATE_FC_POSITION, RATE_FC_SIZE);
 }

 /**
  * Method getTlogRealTtype
  *
  * @return    an int
  */
 public int getTlogRealTtype() {
  return getIntLogEntry(REAL_TYPE_POSITION, REAL_TYPE_SIZE);
 }

 /**
  * Method getTlogTaxOption
  *
  * @return    an int
  */
 public int getTlogTaxOption() {
  return getIntLogEntry(TAX_OPTION_POSITION, TAX_OPTION_SIZE);
 }

 /**
  * Method getTlogTenderDetail
  *
  * @return    an int
  */
 public int getTlogTenderDetail() {
  return getIntLogEntry(TENDER_DETAIL_POSITION, TENDER_DETAIL_SIZE);
 }

 /**
  * Method getTenderType
  *
  * @return    a  java.lang.String
  */
 public java.lang.String getTenderType() {
  return getStringLogEntry(TENDER_TYPE_POSITION, TENDER_TYPE_SIZE);
 }

 /**
  * Method getLocalAmount
  *
  * @return    a  java.math.BigDecimal
  */
 public java.math.BigDecimal getLocalAmount() {
  return getBigDecimalLogEntry(LOCAL_AMOUNT_POSITION, LOCAL_AMOUNT_SIZE);
 }

 /**
  * Method getForeignAmount
  *
  * @return    a  java.math.BigDecimal
  */
 public java.math.BigDecimal getForeignAmount() {
  return getBigDecimalLogEntry(FOREIGN_AMOUNT_POSITION, FOREIGN_AMOUNT_SIZE);
 }

 /**
  * Method getExchangeRate
  *
  * @return    a  java.math.BigDecimal
  */
 public java.math.BigDecimal getExchangeRate() {
  return getBigDecimalLogEntry(EXCHANGE_RATE_POSITION, EXCHANGE_RATE_SIZE);
 }

 /**
  * Method setTlogAux
  *
  * @param     tlogAux  a  java.lang.String
  */
 public void setTlogAux(java.lang.String tlogAux) {
  addLogEntry(AUX_POSITION, AUX_SIZE, tlogAux);
  this.tlogAux = tlogAux;
 }

 /**
  * Method setTlogCashTransfer
  *
  * @param    tlogCashTransfer  an int
  */
 public void setTlogCashTransfer(int tlogCashTransfer) {
  addLogEntry(CASH_TRANSFER_POSITION, CASH_TRANSFER_SIZE, tlogCashTransfer);
  this.tlogCashTransfer = tlogCashTransfer;
 }

 /**
  * Method setTlogDescr
  *
  * @param     tlogDescr  a  java.lang.String
  */
 public void setTlogDescr(java.lang.String tlogDescr) {
  addLogEntry(DESCRIPTION_POSITION, DESCRIPTION_SIZE, tlogDescr);
  this.tlogDescr = tlogDescr;
 }

 /**
  * Method setTlogPlu
  *
  * @param     tlogPlu  a  java.lang.String
  */
 public void setTlogPlu(java.lang.String tlogPlu) {
  addLogEntry(PLU_POSITION, PLU_SIZE, tlogPlu);
  this.tlogPlu = tlogPlu;
 }

 /**
  * Method setTlogPOSTransfer
  *
  * @param     tlogPOSTransfer  a  java.lang.String
  */
 public void setTlogPOSTransfer(java.lang.String tlogPOSTransfer) {
  addLogEntry(POS_TRANSFER_POSITION, POS_TRANSFER_SIZE, tlogPOSTransfer);
  this.tlogPOSTransfer = tlogPOSTransfer;
 }

 /**
  * Method setTlogQtd
  *
  * @param    tlogQtd             an int
  */
 public void setTlogQtd(int tlogQtd) {
  addLogEntry(QUANTITY_POSITION, QUANTITY_SIZE, tlogQtd);
  this.tlogQtd = tlogQtd;
 }

 /**
  * Method setTlogRateFC
  *
  * @param     tlogRateFC  a  java.math.BigDecimal
  */
 public void setTlogRateFC(java.math.BigDecimal tlogRateFC) {
  addLogEntry(RATE_FC_POSITION, RATE_FC_SIZE, tlogRateFC);
  this.tlogRateFC = tlogRateFC;
 }

 /**
  * Method setTlogRealTtype
  *
  * @param    tlogRealTtype     an int
  */
 public void setTlogRealTtype(int tlogRealTtype) {
  addLogEntry(REAL_TYPE_POSITION, REAL_TYPE_SIZE, tlogRealTtype);
  this.tlogRealTtype = tlogRealTtype;
 }

 /**
  * Method setTlogTaxOption
  *
  * @param    tlogTaxOption     an int
  */
 public void setTlogTaxOption(int tlogTaxOption) {
  addLogEntry(TAX_OPTION_POSITION, TAX_OPTION_SIZE, tlogTaxOption);
  this.tlogTaxOption = tlogTaxOption;
 }

 /**
  * Method setTlogTenderDetail
  *
  * @param    tlogTenderDetail  an int
  */
 public void setTlogTenderDetail(int tlogTenderDetail) {
  addLogEntry(TENDER_DETAIL_POSITION, TENDER_DETAIL_SIZE, tlogTenderDetail);
  this.tlogTenderDetail = tlogTenderDetail;
 }

 /**
  * Method setTenderType
  *
  * @param     tenderType  a  java.lang.String
  */
 public void setTenderType(java.lang.String tenderType) {
  addLogEntry(TENDER_TYPE_POSITION, TENDER_TYPE_SIZE, tenderType);
  this.tenderType = tenderType;
 }

 /**
  * Method setLocalAmount
  *
  * @param     localAmount  a  java.math.BigDecimal
  */
 public void setLocalAmount(java.math.BigDecimal localAmount) {
  addLogEntry(LOCAL_AMOUNT_POSITION, LOCAL_AMOUNT_SIZE, localAmount);
  this.localAmount = localAmount;
 }

 /**
  * Method setForeignAmount
  *
  * @param     foreignAmount  a  java.math.BigDecimal
  */
 public void setForeignAmount(java.math.BigDecimal foreignAmount) {
  addLogEntry(FOREIGN_AMOUNT_POSITION, FOREIGN_AMOUNT_SIZE, foreignAmount);
  this.foreignAmount = foreignAmount;
 }

 /**
  * Method setExchangeRate
  *
  * @param     exchangeRate  a  java.math.BigDecimal
  */
 public void setExchangeRate(java.math.BigDecimal exchangeRate) {
  addLogEntry(EXCHANGE_RATE_POSITION, EXCHANGE_RATE_SIZE, exchangeRate);
  this.exchangeRate = exchangeRate;
 }

 /**
  * Method getKind
  *
  * @return    an int
  */
 public int getKind() {
  return getIntLogEntry(KIND_POSITION, KIND_SIZE);
 }

 /**
  * Method setKind
  *
  * @param    kind                an int
  */
 public void setKind(int kind) {
  addLogEntry(KIND_POSITION, KIND_SIZE, kind);
  this.kind = kind;
 }

 /**
  * Returns the category.
  *
  * @return int
  */
 public int getCategory() {
  return getIntLogEntry(CATEGORY_POSITION, CATEGORY_SIZE);
 }

 /**
  * Sets the category.
  *
  * @param category The category to set
  */
 public void setCategory(int category) {
  addLogEntry(CATEGORY_POSITION, CATEGORY_SIZE, category);
  this.category = category;
 }

 /**
  * Returns the tenderFiscalIndex.
  *
  * @return java.lang.String
  */
 public String getTenderFiscalIndex() {
  return getStringLogEntry(FISCAL_INDEX_POSITION, FISCAL_INDEX_SIZE);
 }

 /**
  * Sets the tenderFiscalIndex.
  *
  * @param tenderFiscalIndex The tenderFiscalIndex to set
  */
 public void setTenderFiscalIndex(String tenderFiscalIndex) {
  addLogEntry(FISCAL_INDEX_POSITION, FISCAL_INDEX_SIZE, tenderFiscalIndex);
  this.tenderFiscalIndex = tenderFiscalIndex;
 }

 /**
  * Returns the valueSold.
  *
  * @return java.math.BigDecimal
  */
 public BigDecimal getValueSold() {
  return getBigDecimalLogEntry(VALUE_SOLD_POSITION, VALUE_SOLD_SIZE);
 }

 /**
  * Sets the valueSold.
  *
  * @param valueSold The valueSold to set
  */
 public void setValueSold(BigDecimal valueSold) {
  addLogEntry(VALUE_SOLD_POSITION, VALUE_SOLD_SIZE, valueSold);
  this.valueSold = valueSold;
 }

 /**
  * Returns the tenderName.
  *
  * @return java.lang.String
  */
 public String getTenderName() {
  return getStringLogEntry(TENDER_NAME_POSITION, TENDER_NAME_SIZE);
 }

 /**
  * Sets the tenderName.
  *
  * @param tenderName The tenderName to set
  */
 public void setTenderName(String tenderName) {
  addLogEntry(TENDER_NAME_POSITION, TENDER_NAME_SIZE, tenderName);
  this.tenderName = tenderName;
 }

 private TenderChange createTenderChange() {
  TenderChange tc = new TenderChange();
  tc.setId(getTenderChangeId());
  tc.setType(getTenderChangeType());
  return tc;
 }

 public void fill(Transaction transaction) {
  TenderType tenderType = new TenderType();
  tenderType.setTenderId(getTenderType());
  tenderType.setTenderName(getTenderName());
  tenderType.setTenderOverringId(getTenderOverringId());
  tenderType.setTenderChange(createTenderChange());
  tenderType.setTenderFiscalIndex(getTenderFiscalIndex());
  tenderType.setTenderCategory(getCategory());
  tenderType.setForeignCurrency(createForeignCurrency());

  TransactionTender tt = transaction.getTenderManager().applyTender(tenderType, getLocalAmount(), getForeignAmount(), getKind());
  if (tt != null) {
   String aux = getTlogAux();
   if (aux != null && aux.trim().length() > 0) {
    tt.setExtAuth(aux);
   }
  }
 }

 private ForeignCurrency createForeignCurrency() {
  if(getForeignCurrencyRate().compareTo(BusinessObjectHelper.ZERO) <= 0){
    return null;
  }
  ForeignCurrency foreignCurrency = new ForeignCurrency();
  foreignCurrency.setExchangeRate(getForeignCurrencyRate());
  foreignCurrency.setOrientation(getForeignCurrencyOrientation());
  foreignCurrency.setRounding(getForeignCurrencyRounding());
  foreignCurrency.setPrecision(getForeignCurrencyPrecision());

  return foreignCurrency;
 }

 public Object fill(IRegister _register) {
  switch (getType()) {
   case 212:
    RegisterHelper.performOtherReceipt(_register, this);
    break;
   case 213:
    RegisterHelper.performOtherPayment(_register, this);
    break;
   case 30:
   case 73:
    _register.getCurrentTransaction().doDiscount(this);
    break;
   case 53:
    RegisterHelper.performSkim(_register, this);
    break;
   default:
    fill(_register.getCurrentTransaction());
    break;
  }
  return null;
 }

 public StringBuffer getTlogValidateExpression() {
	 StringBuffer sb = new StringBuffer("");
	 sb.append(tenderType);sb.append(";");
	 sb.append(kind);sb.append(";");
	 sb.append(localAmount);sb.append(";");
	 sb.append(tlogAux);sb.append(";");
	 sb.append(tlogPlu);sb.append(";");
	 sb.append(tlogQtd);sb.append(";");
	 sb.append(tlogDescr);sb.append(";");
	 sb.append(foreignAmount);sb.append(";");
	 sb.append(tlogRateFC);sb.append(";");
	 sb.append(tlogTaxOption);sb.append(";");
	 sb.append(tlogCashTransfer);sb.append(";");
	 sb.append(tlogPOSTransfer);sb.append(";");
	 sb.append(tlogTenderDetail);sb.append(";");
	 sb.append(tlogRealTtype);sb.append(";");
	 sb.append(tenderFiscalIndex);sb.append(";");
	 sb.append(category);sb.append(";");
	 return sb;
 }

 public void afterParsing() {
 }

}
