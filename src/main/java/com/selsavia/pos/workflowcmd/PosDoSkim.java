/*
 * Runs a point-of-sale skim command that takes money out of cash drawers and records each removed
 * amount as a tender log entry, plus a fiscal entry when the register is in fiscal mode. execute
 * checks the operator and transaction state, reads its parameters, then takes one of three paths:
 * skimAll for every tender with a drawer balance, skimTender for one tender chosen by id, or
 * skimLocalCurrency, which starts from a typed local amount and adds the other tenders. Each path
 * ends in commit for every amount and then storeSkimSession, which leaves the skimmed list in
 * SessionContext. The fields alternate, tlogDescr and requireWsOnline are set by execute and read
 * by the later methods, so commit and hasOperatorConfirmed depend on an earlier execute call.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderFlags;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.WaySWPettyCashCommand;
import com.selsavia.pos.core.eventlog.TlogFiscal;
import com.selsavia.pos.core.eventlog.TlogTender;
import com.selsavia.pos.core.eventlog.TlogText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps per-run settings in instance fields, so one instance must not run two skims at the same
 * time.
 */
public class PosDoSkim implements IBusinessObject {

   private static final Log LOG = LogFactory.getLog(PosDoSkim.class);

   /**
    * True when parameter 4 is present; it switches the messages, the log event type, the
    * petty-cash limit check and whether storeSkimSession commits a text log entry.
    */
   private boolean alternate = false;

   /**
    * Name parsed from parameter 4; it is written into each tender log entry when alternate is set
    * and compared with strings[18] in skimTender to choose the limit-based amount. execute
    * overwrites it only when parameter 4 is present.
    */
   private String tlogDescr = null;

   /**
    * Session key that is set to "true" around skimAll and to "false" for the other paths, and is
    * removed before execute returns.
    */
   private static final String IS_FULL_SKIM = decode(toChars(""));

   /**
    * Parsed from parameter 5 and passed to CoreEntityHelper.commit. It also makes
    * hasOperatorConfirmed reject when no petty-cash total could be fetched and the web service is
    * offline. When parameter 5 is absent it keeps the value from an earlier run.
    */
   private boolean requireWsOnline = false;

   /**
    * Positions in the params array. Index 1 is always read, and index 2 is read whenever index 1
    * is non-null, so callers must pass at least three entries. Indexes 4 and 5 are read only when
    * the array is long enough.
    */
   private static final int PARAM_TENDER_ID = 1;

   private static final int PARAM_SKIM_OTHERS = 2;

   private static final int PARAM_OTHER_PAYMENT_ID_NAME = 4;

   private static final int PARAM_REQUIRE_WS_SYNC = 5;

   /**
    * Message keys and configuration names, filled by the static block and referred to only by
    * index.
    */
   private static String[] strings = new String[32];

   // Skims the tenders selected by the configured parameters.
   //
   // @param params parameters provided by the configurator
   //
   // @return <code>true</code> the command executed
   // successfully. <code>false</code> otherwise.
   //
   // @exception RecoverableException for any error encountered

   public boolean execute(String[] params) throws RecoverableException {
      // Stays false when canSkim refuses, so execute then returns false after removing the session
      // key.
      boolean result = false;

      // Reset on every run so that an earlier "other payment" run does not change the messages or
      // log type of this one.
      alternate = false;
      if (canSkim()) {
         // The length check keeps shorter parameter arrays valid; without parameter 4 the run is
         // an ordinary skim.
         if (params.length > PARAM_OTHER_PAYMENT_ID_NAME && params[PARAM_OTHER_PAYMENT_ID_NAME] != null) {
            // this is an "Other payment ..."
            alternate = true;
            tlogDescr = ParameterAssertionHelper.parseToString(params, PARAM_OTHER_PAYMENT_ID_NAME);
         }

         if (params.length > PARAM_REQUIRE_WS_SYNC) {
            if (params[PARAM_REQUIRE_WS_SYNC] != null) {
               // properties defined
               requireWsOnline = ParameterAssertionHelper.parseToBoolean(params, PARAM_REQUIRE_WS_SYNC);
               // Refuses before any drawer opens or any entry is written. The session key has not
               // been set yet, so returning early leaves nothing behind.
               if (requireWsOnline && !BusinessObjectHelper.isWSOnLine()) {
                  BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                        I18nMessage.getInstance().getTextMessage(strings[14]));
                  return false;
               }
            }
         }

         // A null tender id selects the skim-all path, which runs with the session key set to
         // "true" and removes it as soon as skimAll returns.
         if (params[PARAM_TENDER_ID] == null) {

            // skim all tenders

            SessionContext.getInstance().set(IS_FULL_SKIM, String.valueOf(true));

            result = skimAll();
            SessionContext.getInstance().remove(IS_FULL_SKIM);
            return result;
         } // IF SKIM_ALL
         // A null value, or one equal (ignoring case) to strings[5], skims only the named tender.
         // Any other value takes the local-currency path, which spreads a typed amount over every
         // skimmable tender.
         if (params[PARAM_SKIM_OTHERS] == null
               || PosDoSkim.strings[5].equalsIgnoreCase(params[PARAM_SKIM_OTHERS])) {
            // don't skim and other

            SessionContext.getInstance().set(IS_FULL_SKIM, String.valueOf(false));

            result = skimTender(ParameterAssertionHelper.parseToString(params, PARAM_TENDER_ID));

         } // IF !SKIM_OTHER
         else {
            // This path sets the session key itself in buildSkimList, and only when a confirmation
            // dialog is shown.
            result = skimLocalCurrency();
         }
      } // IF canSkim()
      // remove the session entry, we don't need it
      SessionContext.getInstance().remove(IS_FULL_SKIM);
      return result;
   }

   /**
    * Checks two preconditions in order: an operator must be logged in, and no transaction may be
    * in progress. Each failure shows its own message and stops the command.
    */
   private boolean canSkim() {
      if (!BusinessObjectHelper.isOperatorLogged()) {
         BusinessObjectHelper.getSynchronousUi().showMessageDialog(
               I18nMessage.getInstance().getTextMessage(strings[16]));
         return false;
      } else if (BusinessObjectHelper.isCurrentTransactionInProgress()) {
         // a command is already in progress
         BusinessObjectHelper.getSynchronousUi().showMessageDialog(
               I18nMessage.getInstance().getTextMessage(strings[15]));
         return false;
      }
      return true;
   }

   /**
    * Returns false when the operator declines or no tender types exist. Otherwise it opens every
    * drawer and commits the entries in fiscal-index order. If a commit fails it stops there, so
    * the earlier entries stay committed and no session list is stored.
    */
   private boolean skimAll() throws RecoverableException {
      List skimList = collectTenderBalances();
      if (skimList != null) {
         JposAdaptersHelper.openAllCashDrawers(true);

         for (int i = 0; i < skimList.size(); i++) {
            // Each entry is {name, amount, TenderType, fiscal index}, and commit receives elements
            // 1 and 2.
            if (!commit(((BigDecimal) ((Object[]) skimList.get(i))[1]), ((TenderType) ((Object[]) skimList.get(i))[2]))) {
               return false;
            }
         }
         storeSkimSession(skimList);
         return true;
      }
      return false;
   }

   /**
    * Lists each tender's local drawer amount, shows all of them in one yes/no dialog, and returns
    * the sorted list on yes or null on no.
    */
   private List collectTenderBalances() {
      int cnt = 0;
      List skimList = new ArrayList();

      StringBuffer skimDialogString = new StringBuffer();

      // cnt grows in the loop update for every configured tender, listed or not, so the dialog
      // appears whenever at least one tender type exists, even when the list is empty.
      for (Iterator i = StoreDB.getInstance().getTenderTypes().getTenderType().iterator(); i.hasNext(); cnt++) {

         String tender = (String) i.next();
         TenderType tenderType = StoreDB
               .getInstance().getTenderTypes().getTenderType(tender);
         // Tenders where flag 3 is set are left out of the skim.
         boolean noSkim = tenderType.hasFlag(3);
         BigDecimal localSkimAmount = BusinessObjectHelper.getCashFlow().getDrawerLocalAmount(tender);

         // Only zero is excluded, so a negative drawer amount is listed and committed too; for
         // example a drawer at -5.00 gives a -5.00 entry.
         boolean amountDefined = localSkimAmount.signum() != 0;

         Integer fiscalIndex = new Integer(tenderType.getTenderFiscalIndex());
         if (!noSkim && amountDefined) {
            appendTenderLine(skimDialogString, tenderType.getTenderName(), localSkimAmount);

            skimList.add(new Object[] { tenderType.getTenderName(), localSkimAmount, tenderType, fiscalIndex });
         }
      } // FOR tenders

      // With no tender types configured it returns null without asking the operator.
      if (cnt != 0) {

         if (BusinessObjectHelper.getSynchronousUi().showYesNoDialog(
               I18nMessage.getInstance().getTextMessage(strings[2],
                     new String[] { skimDialogString.toString() }))) {
            sortByFiscalIndex(skimList);
            return skimList;
         }
         return null;
      } // IF
      return null;
   }

   /**
    * Sorts in place, ascending by element 3 (the Integer fiscal index). Collections.sort is
    * stable, so tenders with equal indexes keep their configuration order. Every entry must have
    * at least four elements.
    */
   private void sortByFiscalIndex(List list) {
      Collections.sort(list, new Comparator() {

         public int compare(Object o1, Object o2) {
            Integer index1 = (Integer) ((Object[]) o1)[3];
            Integer index2 = (Integer) ((Object[]) o2)[3];

            return index1.compareTo(index2);
         }

      });
   }

   /**
    * totalAmount is the local amount the operator typed. The local currency is skimmed by that
    * amount and each other tender by its produced local amount. Only tenders with a strictly
    * positive amount and no flag 3 are kept. The operator then confirms through one of two
    * dialogs, or a message explains why the amount cannot be taken.
    */
   private List buildSkimList(BigDecimal totalAmount) {

      int cnt = 0;
      BigDecimal firstShiftCash = BusinessObjectHelper.getCashFlow().getProducedLocalAmount(TenderType.getLocalCurrencyID());
      BigDecimal drawerLocalCash = BusinessObjectHelper.getCashFlow().getDrawerLocalAmount(TenderType.getLocalCurrencyID());
      BigDecimal initialFloat =
            ((BigDecimal[]) BusinessObjectHelper.getCashFlow().getCurrentOperatorSession().getInitialFloats().get(TenderType.getLocalCurrencyID()))[0];
      if (initialFloat == null) {
         initialFloat = BusinessObjectHelper.ZERO;
      }
      // determine here the tenders used to skim

      // scan each tender and get the amount to skim
      List skimList = new ArrayList();

      // build the tender listing
      StringBuffer skimFirstDialogString = new StringBuffer("\n");

      for (Iterator i = StoreDB.getInstance().getTenderTypes().getTenderType().iterator(); i.hasNext(); cnt++) {

         String tender = (String) i.next();
         BigDecimal skimAmount = null;
         // The local currency takes the typed amount instead of its produced amount, so the typed
         // value decides how much local cash leaves the drawer.
         if (tender.equals(TenderType.getLocalCurrencyID())) {
            // the local currency uses the amount entered by the operator
            skimAmount = totalAmount;
         }
         else {
            skimAmount = BusinessObjectHelper.getCashFlow().getProducedLocalAmount(tender);
         }

         TenderType tenderType = StoreDB
               .getInstance().getTenderTypes().getTenderType(tender);
         TenderFlags flags = StoreDB.getInstance().getTenderTypes().getTenderType(tender).getTenderFlags();
         // A tender with no flag set is treated as skimmable.
         boolean noSkim = flags != null && flags.getTenderFlag().get(3);
         // Unlike collectTenderBalances, this requires a strictly positive amount, so zero and
         // negative tenders are left out.
         boolean amountDefined = skimAmount.compareTo(BusinessObjectHelper.ZERO) > 0;
         if (noSkim || !amountDefined) {
            continue;
         }

         Integer fiscalIndex = new Integer(tenderType.getTenderFiscalIndex());

         appendTenderLine(skimFirstDialogString, tenderType.getTenderName(), skimAmount);

         skimList.add(new Object[] { tenderType.getTenderName(), skimAmount, tenderType, fiscalIndex });
      } // FOR tenders

      // cnt counts every configured tender, including skipped ones, so null here means only that
      // no tender types exist.
      if (cnt == 0) {
         return null;
      } // NO TENDERS DEFINED
      // sort by tender fiscal index
      sortByFiscalIndex(skimList);
      // First case: the produced local cash covers the typed amount. For example, produced 300 and
      // typed 250 leads to the confirmation. A no answer falls through to return null.
      if (firstShiftCash.compareTo(totalAmount) >= 0) {
         // the produced local cash covers the amount entered

         SessionContext.getInstance().set(IS_FULL_SKIM, String.valueOf(false));

         String skimMessage = alternate ? PosDoSkim.strings[4]
               : PosDoSkim.strings[6];
         if (BusinessObjectHelper.getSynchronousUi().showYesNoDialog(
               I18nMessage.getInstance().getTextMessage(skimMessage,
                     new String[] { skimFirstDialogString.toString() }))) {

            return skimList;
         } // IF user confirms
      } // IF skim in local curr
      else {
         // Second case needs a configuration value that Boolean.valueOf reads as true; any other
         // text disables it. The drawer's local cash must also cover the amount. For example,
         // produced 200, drawer 400 and typed 250 passes only when that value is true.
         String skimOthers = StoreDB.getInstance().getConfig().getParameter(PosDoSkim.strings[9],
                  PosDoSkim.strings[10], PosDoSkim.strings[5]);
         boolean skimOtherTL = Boolean.valueOf(skimOthers).booleanValue();

         if (drawerLocalCash.compareTo(totalAmount) >= 0 && skimOtherTL) {

            SessionContext.getInstance().set(IS_FULL_SKIM, String.valueOf(false));

            if (BusinessObjectHelper.getSynchronousUi().showYesNoDialog(
                  I18nMessage.getInstance().getTextMessage(strings[6],
                        new String[] { skimFirstDialogString.toString() }))) {

               return skimList;
            } // IF user confirms
         } // IF skim other TL
         else {

            // Otherwise the operator sees the typed amount and the produced cash, and nothing is
            // skimmed.
            String skimMessage = alternate ? PosDoSkim.strings[8] : PosDoSkim.strings[7];
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                  I18nMessage.getInstance().getTextMessage(skimMessage,
                        new String[] { ReportFormatter.formatNumber(totalAmount),
                              ReportFormatter.formatNumber(firstShiftCash) }));
         }
      } // AFTER DIALOG
      return null;
   }

   /**
    * Adds one dialog line per tender: the name, the separator strings[11], the formatted amount
    * and a newline.
    */
   private void appendTenderLine(StringBuffer skimDialogString, String tenderName, BigDecimal amount) {
      skimDialogString.append(tenderName + strings[11]);
      skimDialogString.append(ReportFormatter.formatNumber(amount) + "\n");
   }

   /**
    * Skims one tender. It works out a suggested amount, shows it in the calculator prompt, reads
    * the amount the operator enters and confirms it through hasOperatorConfirmed. It then commits
    * the amount, opens the drawer and stores a one-entry session list. An unknown id shows
    * strings[21] as raw text.
    */
   private boolean skimTender(String tender) throws RecoverableException {

      TenderType tenderType = StoreDB.getInstance().getTenderTypes().getTenderType(tender);

      if (tenderType == null) {
         BusinessObjectHelper.getSynchronousUi().showMessageDialog(
               PosDoSkim.strings[21]);
         return false;
      }

      BigDecimal skimAmount = null;
      String amountMessage = null;

      BigDecimal localAmount
            = StoreDB.getInstance().getStoreProfile().getBusinessLimits().getStoreWidePettyCashAmountLimit();
      // The limit-based amount applies only to alternate runs whose name equals strings[18] when a
      // store-wide limit is set. The suggestion is the limit minus the petty cash already used
      // (zero when unavailable), capped at the available amount. For example, a limit of 500, 350
      // already used and 100 produced suggests 100.
      if (alternate && PosDoSkim.strings[18].equals(tlogDescr) && localAmount != null) {
         // accomodate the amount's limit
         BigDecimal swAmount = fetchWsPettyCash();
         if (swAmount == null) {
            swAmount = BusinessObjectHelper.ZERO;
         }
         BigDecimal producedAmount;
         String cashLimitsPreference
               = StoreDB.getInstance().getConfig().getParameter(PosDoSkim.strings[9],
                     PosDoSkim.strings[26], PosDoSkim.strings[5]);
         // If the preference equals strings[24] the drawer amount is used, and any other value
         // uses the produced amount.
         if (cashLimitsPreference.equals(PosDoSkim.strings[24])) {
            producedAmount = getDrawerAmount(tenderType);
         }
         else {
            producedAmount = getProducedAmount(tenderType);
         }

         skimAmount = localAmount.subtract(swAmount);
         // make sure the remaining limit is not greater than the available amount
         if (skimAmount.compareTo(producedAmount) > 0) {
            skimAmount = producedAmount;
         }

      } // IF OTHER_PAYMENT
      else {
         // Ordinary skims use the same drawer-or-produced choice, read from a different key
         // (strings[25]).
         String skimPreference = StoreDB.getInstance().getConfig().getParameter(PosDoSkim.strings[9],
               PosDoSkim.strings[25], PosDoSkim.strings[5]);
         if (skimPreference.equals(PosDoSkim.strings[24])) {
            skimAmount = getDrawerAmount(tenderType);
         }
         else {
            skimAmount = getProducedAmount(tenderType);
         }
      } // NOT OTHER_PAYMENT

      // A suggested amount of zero or below stops the command before the calculator appears.
      // Alternate runs get a generic message, and the others get one that names the tender.
      if (skimAmount.signum() <= 0) {
         // the amount to skim is 0 or negative
         amountMessage = null;
         String errorMessage = alternate ? I18nMessage.getInstance().getTextMessage(strings[19])
                             : I18nMessage.getInstance().getTextMessage(
                                   strings[17],
                                   new String[]{tenderType.getTenderName()});
         BusinessObjectHelper.getSynchronousUi().showMessageDialog(errorMessage);
         return false;
      } // IF

      // When this flag is true on a non-alternate run, the drawer opens before the amount is
      // entered. The condition at the later open is the exact complement, so the drawer opens once
      // per successful run.
      boolean skimInsteadOfExchange
            = Boolean.valueOf(StoreDB.getInstance().getConfig().getParameter(PosDoSkim.strings[9],
                  PosDoSkim.strings[22], PosDoSkim.strings[24]));
      if (!alternate && skimInsteadOfExchange) {
         JposAdaptersHelper.openCashDrawerByIOTenders(true, new String[] { tender });
      }

      amountMessage = alternate ? PosDoSkim.strings[23] : PosDoSkim.strings[20];
      amountMessage = I18nMessage.getInstance().getTextMessage(amountMessage,
            new String[] { tenderType.getTenderName(), formatAmount(skimAmount, tenderType) });

      // An empty result is treated as a cancel and the method returns false.
      String amountEntered = BusinessObjectHelper.getSynchronousUi().showCalculator(
            1, amountMessage, "", false, -1, tenderType.getDisplayMask());
      if (amountEntered.length() != 0) {
         BigDecimal amount = new BigDecimal(amountEntered);
         if (hasOperatorConfirmed(amount, tenderType)) {
            if (commit(amount, tenderType)) {

               // open the drawer now unless it was opened before the amount was entered
               if (alternate || !skimInsteadOfExchange) {
                  JposAdaptersHelper.openCashDrawerByIOTenders(true, new String[] { tender });
               }

               List skimList = new ArrayList();

               // This entry holds only name and amount, unlike the four-element entries from the
               // other paths, so readers of the stored list see both shapes.
               skimList.add(new Object[] { tenderType.getTenderName(), amount });

               storeSkimSession(skimList);

               return true;
            }
         }
      }
      return false;
   }

   /**
    * Returns the drawer amount in the tender's own currency: the local figure for the local
    * currency and the foreign figure otherwise.
    */
   private BigDecimal getDrawerAmount(TenderType tenderType) {
      if (tenderType.isLocalCurrency()) {
         return BusinessObjectHelper.getCashFlow().getDrawerLocalAmount(tenderType.getTenderId());
      }
      else {
         return BusinessObjectHelper.getCashFlow().getDrawerForeignAmount(tenderType.getTenderId());
      }
   }

   /**
    * Same choice as getDrawerAmount, but for the produced amount.
    */
   private BigDecimal getProducedAmount(TenderType tenderType) {
      if (tenderType.isLocalCurrency()) {
         return BusinessObjectHelper.getCashFlow().getProducedLocalAmount(tenderType.getTenderId());
      }
      else {
         return BusinessObjectHelper.getCashFlow().getProducedForeignAmount(tenderType.getTenderId());
      }
   }

   /**
    * Opens the local drawer first, before any check, so it opens even when the skim is then
    * rejected. The produced local cash must be positive and is shown as a hint in the calculator
    * prompt. The typed amount goes to buildSkimList, and a confirmed list is committed entry by
    * entry, stopping at the first failure.
    */
   private boolean skimLocalCurrency() throws RecoverableException {

      TenderType tenderType = StoreDB.getInstance().getTenderTypes().getTenderType(TenderType.getLocalCurrencyID());

      if (tenderType == null) {
         BusinessObjectHelper.getSynchronousUi().showMessageDialog(
               PosDoSkim.strings[21]);
         return false;
      }
      JposAdaptersHelper.openCashDrawerByIOTenders(true, new String[] { tenderType.getTenderId() });
      BigDecimal skimAmount = BusinessObjectHelper.getCashFlow().getProducedLocalAmount(tenderType.getTenderId());

      // Compares through doubleValue, so any amount at or below zero stops here with the
      // tender-named message.
      if (skimAmount.doubleValue() <= 0) {
         BusinessObjectHelper.getSynchronousUi().showMessageDialog(
               I18nMessage.getInstance().getTextMessage(strings[17],
                     new String[] { tenderType.getTenderName() }));

         return false;
      }

      String amount = alternate ? PosDoSkim.strings[23] : PosDoSkim.strings[20];
      amount = I18nMessage.getInstance().getTextMessage(amount,
            new String[] { tenderType.getTenderName(), ReportFormatter.formatNumber(skimAmount) });

      String localAmountEntered = BusinessObjectHelper.getSynchronousUi().showCalculator(
            1, amount, -1);

      if (localAmountEntered.length() != 0) {
         List skimList = buildSkimList(new BigDecimal(localAmountEntered));

         // skimList can be null in case there are no tenders defined
         // or the operator canceled the command at a certain point
         if (skimList != null) {

            for (int i = 0; i < skimList.size(); i++) {
               // Same entry layout and stop-on-failure rule as skimAll: earlier commits stay in
               // place and no session list is stored.
               if (!commit(((BigDecimal) ((Object[]) skimList.get(i))[1]), ((TenderType) ((Object[]) skimList.get(i))[2]))) {
                  return false;
               }
            }

            storeSkimSession(skimList);
            return true;
         } // IF there are tenders defined
      } // IF amount entered != empty
      return false;

   }

   /**
    * Writes one tender log entry for the amount in the tender's own currency. Local tenders store
    * it as the local amount and convert it for the foreign field. Foreign tenders store it as the
    * foreign amount and convert it with the opposite direction flag. Both runs of commit use the
    * same two conversions. A status text is shown during the write and then cleared.
    */
   public boolean commit(BigDecimal amount, TenderType tenderType) {
      LOG.trace(strings[30] + tenderType.getTenderName() + strings[28] + amount);

      BusinessObjectHelper.getAsynchronousUi().showMessageText(
            I18nMessage.getInstance().getTextMessage(strings[27]));

      // The event type depends on alternate, so ordinary and "other payment" skims are logged
      // under different types.
      TlogTender tt = (TlogTender) TELogHandler.create(alternate ? 213 : 53);
      tt.setTenderType(tenderType.getTenderId());
      tt.setLocalAmount(tenderType.isLocalCurrency() ? amount : ForeignCurrencyHelper.exchangeAmount(amount, tenderType.getForeignCurrency(), true));
      tt.setForeignAmount(!tenderType.isLocalCurrency() ? amount : ForeignCurrencyHelper.exchangeAmount(amount, tenderType.getForeignCurrency(), false));
      tt.setExchangeRate(SystemHelper.ZERO);

      tt.setTenderFiscalIndex(tenderType.getTenderFiscalIndex());
      if (alternate) {
         tt.setTlogDescr(tlogDescr);
      }

      // requireWsOnline is passed through, so the setting parsed by execute also governs this
      // write.
      CoreEntityHelper.commit(tt, requireWsOnline);

      BusinessObjectHelper.getAsynchronousUi().showMessageText("");

      try {
         // Only a positive amount in fiscal mode adds a fiscal entry. An exception from the mode
         // check or the fiscal write is logged and makes commit return false, while the tender
         // entry above stays committed.
         if (BusinessObjectHelper.getRegister().isFiscalMode()) {
            // if in fiscal mode write out the fiscal entry
            if (amount.doubleValue() > 0) {
               return writeFiscalEntry(amount, tenderType);
            }
         }
      } catch (Exception e) {
         LOG.error(strings[29], e);
         return false;
      }

      return true;
   }

   /**
    * Builds a fiscal log entry from the POS id, the current fiscal receipt number, the tender id,
    * the amount as text and the fiscal index. It writes the entry, then calls
    * recordTlogFPCurrentValuesIdentifier(false). It returns true whenever no exception is thrown,
    * and commit catches any failure.
    */
   private boolean writeFiscalEntry(BigDecimal amount, TenderType tenderType) {
      BusinessObjectHelper.getAsynchronousUi().showMessageText(
            I18nMessage.getInstance().getTextMessage(strings[31]));
      BusinessObjectHelper.getAsynchronousUi().showMessageText(
            I18nMessage.getInstance().getTextMessage(strings[27]));
      TlogFiscal tlogFPEntry = (TlogFiscal) TELogHandler.create(209);
      tlogFPEntry.setTlogPOS(BusinessObjectHelper.getRegister().getPosIdNumber());
      // set the receipt number
      tlogFPEntry.setTlogFPNumber1(PrintingHelper.getInstance().getFiscalReceiptNumber());
      tlogFPEntry.setTlogFPText1(tenderType.getTenderId());
      tlogFPEntry.setTlogFPText2(amount.toString());
      tlogFPEntry.setTlogFPText3(tenderType.getTenderFiscalIndex());
      CoreEntityHelper.write(tlogFPEntry);
      PrintingHelper.getInstance().recordTlogFPCurrentValuesIdentifier(false);

      BusinessObjectHelper.getAsynchronousUi().showMessageText("");

      return true;
   }

   /**
    * Returns the petty cash already recorded by the web-service command, or null when process()
    * fails or anything is thrown. The throwable is logged, and callers treat null as zero.
    */
   private BigDecimal fetchWsPettyCash() {
      try {
         WaySWPettyCashCommand swPettyCash = new WaySWPettyCashCommand();
         if (swPettyCash.process()) {
            return swPettyCash.getSWPettyCash();
         }
         return null;
      } catch (Throwable e) {
         LOG.fatal(strings[3], e);
         return null;
      }
   }

   /**
    * Non-alternate runs commit an empty text log entry and store its generated id, as a string,
    * under strings[0]. Every run stores the skimmed list under strings[1]. commit must return a
    * non-null Integer here.
    */
   private void storeSkimSession(List list) {
      if (!alternate) {
         TlogText tlogText = (TlogText) TELogHandler.create(219);
         Integer textID = (Integer) CoreEntityHelper.commit(tlogText);
         SessionContext.getInstance().set(strings[0], String.valueOf(textID.intValue()));
      }
      SessionContext.getInstance().set(strings[1], list);

   }

   /**
    * The float array for a tender id holds the local value at index 0 and the foreign value at
    * index 1. A tender without an entry gets zero.
    */
   private BigDecimal getInitialFloat(TenderType tenderType) {
      BigDecimal[] floats = (BigDecimal[]) BusinessObjectHelper.getCashFlow().getCurrentOperatorSession().getInitialFloats().get(
            tenderType.getTenderId());
      if (floats == null) {
         return BusinessObjectHelper.ZERO;
      }
      return floats[tenderType.isLocalCurrency() ? 0 : 1];
   }

   /**
    * Returns false at once for a zero or negative amount, with no message. Otherwise it applies
    * the petty-cash limit for alternate runs, then the same produced-or-drawer cases as
    * buildSkimList, using this tender's amounts. The result is the operator's yes/no answer, or
    * false after an explanatory message.
    */
   public boolean hasOperatorConfirmed(BigDecimal skimAmountEntered, TenderType tenderType) {
      if (skimAmountEntered.compareTo(BusinessObjectHelper.ZERO) > 0) {
         BigDecimal produced = getProducedAmount(tenderType);
         BigDecimal drawer = getDrawerAmount(tenderType);
         BigDecimal initialFloat = getInitialFloat(tenderType);
         BigDecimal petty = StoreDB.getInstance().getStoreProfile().getBusinessLimits().getStoreWidePettyCashAmountLimit();
         if (!tenderType.isLocalCurrency()) {
            // Converts the local limit into the tender's currency, using the same direction flag
            // that commit uses for local-to-foreign, so it can be compared with amounts typed in
            // that currency.
            petty = ForeignCurrencyHelper.exchangeAmount(petty, tenderType.getForeignCurrency(), false);
         }

         if (initialFloat == null) {
            initialFloat = BusinessObjectHelper.ZERO;
         }

         if (alternate && petty != null && petty.compareTo(BusinessObjectHelper.ZERO) > 0) {
            BigDecimal swRegisterPettyCash = fetchWsPettyCash();

            if (swRegisterPettyCash == null) {
               swRegisterPettyCash = BusinessObjectHelper.ZERO;
               // The online check runs only when the fetch returned null. When the web service is
               // required and offline, the skim is refused instead of assuming nothing has been
               // used yet.
               if (requireWsOnline && !BusinessObjectHelper.isWSOnLine()) {
                  BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                        I18nMessage.getInstance().getTextMessage(strings[14]));
                  return false;
               }
            }

            // For example, a limit of 500, 350 used and 200 typed gives 550, which exceeds the
            // limit. The message shows the excess of 50 and the limit of 500, each prefixed by the
            // tender name.
            if (skimAmountEntered.add(swRegisterPettyCash).compareTo(petty) > 0) {
               BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                     I18nMessage.getInstance().getTextMessage(strings[12],
                           new String[] {
                                 new StringBuffer().append(tenderType.getTenderName()).append(
                                       ReportFormatter.formatNumber(skimAmountEntered.add(swRegisterPettyCash).subtract(
                                             petty), tenderType.getDisplayMask())).toString(),
                                 new StringBuffer().append(tenderType.getTenderName()).append(
                                       ReportFormatter.formatNumber(petty, tenderType.getDisplayMask())).toString() }));
               return false;
            } // IF doesn't fit in limits
         } // IF check for swx

         // first condition: the produced amount covers the skim amount
         if (produced.compareTo(skimAmountEntered) >= 0) {
            String skimMessage = this.alternate ? strings[4]
                  : strings[6];
            skimMessage = I18nMessage.getInstance().getTextMessage(skimMessage,
                  new String[] { new StringBuffer().append(tenderType.getTenderName()).append(
                        " ").append(formatAmount(skimAmountEntered,
                        tenderType)).toString() });

            return BusinessObjectHelper.getSynchronousUi().showYesNoDialog(skimMessage);
         }
         // did not pass the first condition (not ebnough cash)

         String skimOthers = StoreDB.getInstance().getConfig().getParameter(strings[9],
               strings[10], strings[5]);
         boolean skimOthersAvailable = Boolean.valueOf(skimOthers).booleanValue();

         // second condition (enough total cash, with local dipping)
         if (drawer.compareTo(skimAmountEntered) >= 0 && skimOthersAvailable) {
            // A negative produced amount is shown as zero in the warning. This clamp affects only
            // the displayed figure.
            if (produced.signum() < 0) {
               produced = BusinessObjectHelper.ZERO;
            }
            // second condition also ok, warn the operator
            return BusinessObjectHelper.getSynchronousUi().showYesNoDialog(
                  I18nMessage.getInstance().getTextMessage(strings[13],
                        new String[] {
                              formatAmount(produced, tenderType),
                              formatAmount(skimAmountEntered, tenderType)
                        }));
         } // IF skim other TL

         // default case
         String skimMessage = this.alternate ? strings[8] : strings[7];
         // Unlike buildSkimList, this message shows the drawer amount rather than the produced
         // amount.
         BusinessObjectHelper.getSynchronousUi().showMessageDialog(
               I18nMessage.getInstance().getTextMessage(skimMessage,
                     new String[] {
                           formatAmount(skimAmountEntered, tenderType),
                           formatAmount(drawer, tenderType) }));
      }
      return false;
   }

   // formats the number based on the tender's masks
   private String formatAmount(BigDecimal amount, TenderType type) {
      return NumberHelper.formatNumber(amount, type.getDisplayMask()).trim();
   }

   // IBusinessObject interface implementation

   public boolean open() {
      // Needs nothing prepared before it runs, so opening always succeeds.
      return true;
   }

   public void close() {

   }

   public int getProperties() {
      return 1;
   }

   public String getAuthorization(String cmd) {
      // Delegates the permission lookup for cmd to BusinessObjectHelper.
      return BusinessObjectHelper.getAuthorization(this, cmd);
   }

   // de-obfuscation helpers for the string constants
   private static char[] toChars(String value) {
      // Only a one-character input gets an extra XOR with 0x64 before decode; longer and empty
      // inputs pass through unchanged.
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x64;
      }
      return chars;
   }

   private static String decode(char[] chars) {
      // Each character is XORed in place with one of five keys chosen by its position modulo 5;
      // for example, position 6 gives 6 % 5 = 1 and uses key 81. The result is interned, so equal
      // values share one instance.
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 121;
               break;
            case 1:
               key = 81;
               break;
            case 2:
               key = 49;
               break;
            case 3:
               key = 84;
               break;
            default:
               key = 100;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   static {
      // Runs once at class load and fills all 32 slots, so every index used above must stay below
      // 32.
      strings[0] = decode(toChars(""));
      strings[1] = decode(toChars(""));
      strings[2] = decode(toChars(""));
      strings[3] = decode(toChars(""));
      strings[4] = decode(toChars(""));
      strings[5] = decode(toChars(""));
      strings[6] = decode(toChars(""));
      strings[7] = decode(toChars(""));
      strings[8] = decode(toChars(""));
      strings[9] = decode(toChars(""));
      strings[10] = decode(toChars(""));
      strings[11] = decode(toChars(""));
      strings[12] = decode(toChars(""));
      strings[13] = decode(toChars(""));
      strings[14] = decode(toChars(""));
      strings[15] = decode(toChars(""));
      strings[16] = decode(toChars(""));
      strings[17] = decode(toChars(""));
      strings[18] = decode(toChars(""));
      strings[19] = decode(toChars(""));
      strings[20] = decode(toChars(""));
      strings[21] = decode(toChars(""));
      strings[22] = decode(toChars(""));
      strings[23] = decode(toChars(""));
      strings[24] = decode(toChars(""));
      strings[25] = decode(toChars(""));
      strings[26] = decode(toChars(""));
      strings[27] = decode(toChars(""));
      strings[28] = decode(toChars(""));
      strings[29] = decode(toChars(""));
      strings[30] = decode(toChars(""));
      strings[31] = decode(toChars(""));
   }
}
