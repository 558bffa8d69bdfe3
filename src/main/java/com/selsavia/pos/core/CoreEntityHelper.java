/*
 * Applies transaction-log entries to the register and its transactions and records them through an
 * event recorder. The perform and register methods act on the current, last or keyed transaction,
 * and several then build a consolidated log entry and pass it to commit. commit writes the entry
 * to the local or RPS recorder, notifies a register's Tlog listener before and after a rebuild,
 * can block until the recorder flushes, with a yes/no retry prompt, and fills the register from
 * the entry. The _0_2 flag changes several branches, and a few methods store values in the shared
 * SessionContext.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.ISaleStatus;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.eventrecorder.IEventRecorder;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewTimes;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.eventlog.ILog;
import com.selsavia.pos.core.eventlog.ITlogSync;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.core.eventlog.TlogTender;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTotal;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper that commits transaction log entries and applies them to the
 * register.
 */
public class CoreEntityHelper {

   /**
    * When true, tender persistence stops after the first tender, a dated drawer close also runs
    * the undated report, a stored sale is also ended, cancelling the current sale also updates the
    * register, RPS commits also write locally and a non-accounting order bumps
    * RecoverableException.counter.
    */
   public static boolean _0_2;

   /**
    * Six entries built through both toChars overloads: 0 is the session key for the access level,
    * 1 the date mask, 3 and 2 the session key and value set at sale start, 4 the retry prompt
    * message key and 5 the sync-failure log message.
    */
   private static String[] strings = {toChars(toChars("")), toChars(toChars("")), toChars(toChars("")), toChars(toChars("")), toChars(toChars("")), toChars(toChars(""))};

   private static Log log = LogFactory.getLog(CoreEntityHelper.class);
   
   /**
    * Each tender returned by flush is committed in order with no sync wait; commit's return value
    * is dropped.
    */
   public static void performTenderPersistence(final Transaction dtransaction) {
		for (TlogTender element : dtransaction.getTenderManager().flush()) {
			commit(element);
			if (_0_2)break;
		}
	}

	public static void registerCashDrawerOpeningEvent(final IRegister register) {
		register.getCashFlow().registerUnauthorizedCashDrawerOpeningEvent();
	}

	public static void registerCashDrawerCloseEvent(IRegister register,
			TlogText etlog) {
		ITransaction last_transaction = register.getLastTransaction();
		// Acts only when no sale is in progress and the register has a previous sale; waste and
		// refund sales are closed but not reported to the SoS timer.
		if (register.getCurrentTransaction() == null && last_transaction != null) {
			last_transaction.doCloseSale(etlog);
			if (last_transaction.getKind() != IOrderSummary.KIND_WASTE
					&& last_transaction.getKind() != IOrderSummary.KIND_REFUND) {
				String date = etlog.getTlogText2();
				// A non-empty TlogText2 is parsed with the date mask as the close time; null or
				// empty falls back to the entry's own parsed date-time.
				if (date != null && !date.equals("")) {
					register.getSoS().saleDrawerClosed(
							last_transaction.getOrderKey(),
							DateWrapper.createDateByMask(strings[1],
									etlog.getTlogText2()));
					// Returning skips the fallback report, unless _0_2 is set, in which case the
					// sale is reported closed twice.
					if (!_0_2)return;
				}
				register.getSoS().saleDrawerClosed(
						last_transaction.getOrderKey(),
						etlog.getDateTimeParsed());
			}
		}
	}

	public static void updateBaseScreenId(String sAccessLevel) {
		SessionContext.getInstance().set(strings[0],
				sAccessLevel);
	}

	public static void cancelSpecialTransaction(IRegister register,
			TlogTransaction etlog) {
		final Transaction transaction = register.getCurrentTransaction();
		commit(TransactionTelogHelper
				.createTElogCancelSpecialConsolidatedSale(transaction, etlog));
	}

	public static void performEndOfSale(IRegister register,
			TlogTransaction eTlogEos) throws RecoverableException {
		// EV_STORE_HUB entries store the sale instead of ending it; either way the consolidated
		// entry is built afterwards from the transaction's updated state.
		boolean isStoredSale = (eTlogEos.getType() == ILog.EV_STORE_HUB);
		Transaction transaction = register.getCurrentTransaction();
		if (isStoredSale) {
			transaction.doStoreSale(eTlogEos);
			if(_0_2)transaction.doEndSale(eTlogEos);
		} else {
			transaction.doEndSale(eTlogEos);
		}
		commit(TransactionTelogHelper.createTElogConsolidatedSale(transaction,
				eTlogEos));
	}

	public static void performVoidSale(TlogTransaction eTlogVd, IRegister register) {
		ITransaction transaction = null;
		// Cancelling the current sale voids it and commits a consolidated entry; any other type
		// voids the last sale and hands it to register.update without a commit. A null transaction
		// throws NullPointerException at doVoidTransaction.
		if(eTlogVd.getType() == ILog.EV_SALECANCELTHIS)
			transaction = register.getCurrentTransaction();
		else
			transaction = register.getLastTransaction();
		transaction.doVoidTransaction(eTlogVd);
		if(eTlogVd.getType() == ILog.EV_SALECANCELTHIS){
			commit(TransactionTelogHelper.createTElogConsolidatedSale(transaction, eTlogVd));
			if(!_0_2)return;
		}
		register.update(transaction);
	}

	public static void performBeginOfSale(IRegister register,
			TlogTransaction eTlogSt) {
		register.beginTransaction(eTlogSt);
		SessionContext.getInstance().set(strings[3],
				strings[2]);
	}

	public static void performTotalizeSale(IRegister register, TlogTotal totals) {
		Transaction transaction = null;
		transaction = register.getCurrentTransaction();
		transaction.doTotal(totals);
	}

	public static void performServeSale(IRegister register,
			TlogTransaction etlog) {
		String key = etlog.getTlogDescr();
		// The transaction is looked up by the key in the entry's description; waste and refund
		// sales are served without an SoS report.
		ITransaction transaction = register.getTransaction(key);
		transaction.doServeSale(etlog);
		if (transaction.getKind() != IOrderSummary.KIND_WASTE
				&& transaction.getKind() != IOrderSummary.KIND_REFUND) {
			register.getSoS().saleServed(key, etlog.getDateTimeParsed());
		}
	}

	public static void changePodType(IRegister register, TlogText etlog) {
		register.changePOD(etlog);
	}

	public static IView performNonAccountingOrder(IRegister register,
			TlogTransaction etlog) {
		boolean marker = _0_2;
		// The register derives the order key from the entry's POS source and fiscal receipt
		// number; no Transaction object is created for this order.
		String sOrderKey = register.nextNonAccountingOrderKey(etlog
				.getPosSource(), etlog.getTlogFiscalReceiptNumber());
		View dialog_view = new View();
		dialog_view.setSaleStatus(ISaleStatus.SALE_STATUS_STORED);
		dialog_view
				.setTrackSaleStatus(8256);
		dialog_view.setTransactionKind(IOrderSummary.KIND_SKIP_CAR);
		dialog_view.setBusinessDay(etlog.getDate());
		dialog_view.setOrderKey(sOrderKey);
		dialog_view.setMajor(etlog.getTlogMajorNumber());
		dialog_view.setMinor(etlog.getTlogMinorNumber());
		dialog_view.setOperatorId(register.getOperator().getId());
		dialog_view.setOperatorName(register.getOperator().getName());
		dialog_view.setPod((int) etlog.getTlogPosType());
		dialog_view.setSaleType(etlog.getTlogSaleType());
		ViewTimes vtimes = new ViewTimes();
		// Order and store times both take the entry's timestamp in epoch milliseconds.
		long lTime = etlog.getDateTimeParsed().getTime();
		vtimes.setOrderTime(lTime);
		vtimes.setStoreTime(lTime);
		dialog_view.setViewTimes(vtimes);
		// Tabs and newlines in the view's XML become spaces before it forms the
		// EV_CONSOLIDATED_SALE entry, so the payload holds no line breaks; the view itself is
		// returned.
		commit(TransactionTelogHelper.createTElogConsolidatedSale(dialog_view
				.toXML().toString().replace('\t', ' ').replace('\n', ' '),
				etlog, ILog.EV_CONSOLIDATED_SALE));
		if (marker) {
			RecoverableException.counter++;
		}
		return dialog_view;
	}

	public static void setManager(IRegister register, TlogText etlog) {
		register.setManager(CrewMember.createManager(etlog));
	}

	/**
	 * TlogText1 is the session key and TlogText2 its value; removeSessionProperty below uses
	 * TlogText1 the same way.
	 */
	public static void setSessionProperty(TlogText etlog) {
		SessionContext.getInstance().set(etlog.getTlogText1(),
				etlog.getTlogText2());
	}

	public static void removeSessionProperty(TlogText etlog) {
		SessionContext.getInstance().remove(etlog.getTlogText1());
	}

	public static void updateDtMode(IRegister register, TlogText etlog) {
		register.setWorkingMode(etlog.getTlogText1());
	}

	public static int addSkimOperation(IRegister register) {
		return register.getCashFlow().addSkimOperation();
	}

   /**
    * These overloads default rps and waitForSync to false, so a plain commit writes locally and
    * never waits.
    */
   public static Object commit(final Tlog tlog) {
      return commit(false, tlog, false);
   }

   public static Object commit(boolean rps, Tlog etlog) {
      return commit(rps, etlog, false);
   }

   public static Object commit(final Tlog tlog, final boolean synchronize) {
      return commit(false, tlog, synchronize);
   }

   /**
    * Writes the log entry, optionally waits for it to be synchronized, and
    * applies it to the local or RPS register.
    */
   public static Object commit(final boolean rps, final Tlog tlog,
         final boolean waitForSync) {
      IRegister register;
      // rps picks the recorder here and, below, the register that fill updates.
      if (rps) {
         PosDB.getRpsInstance().getEventRecorder().write(tlog);
         if(_0_2)PosDB.getInstance().getEventRecorder().write(tlog);
      } else {
         PosDB.getInstance().getEventRecorder().write(tlog);
      }
      // TLog Listener
      if (!rps) {
         register = SystemHelper.getRegister();
      } else {
         register = SystemHelper.getRpsRegister();
      }
      // The listener always comes from the local register, even when the entry fills the RPS
      // register.
      SystemHelper.getRegister().getTlogListener().listenBeforeRebuild(tlog);
      try {
         if (waitForSync) {
            boolean synced = false;
            // Each pass flushes with a 20000 timeout; on failure the user is asked whether to
            // retry, and answering no leaves synced false, which is logged but does not stop the
            // fill below.
            do {
               if(synchronizeToWS(20000)){
               	synced = true;
               	break;
               }
            } while (BusinessObjectHelper.getSynchronousUi().showYesNoDialog(
                  I18nMessage.getInstance().getTextMessage(strings[4])));
            if (!synced) {
            	log.error(strings[5]);
            }
         }
      } catch (Throwable e) {
			tlog.fill(register);
         SystemHelper.getRegister().getTlogListener().listenAfterRebuild(tlog);
         throw e;
      }
      // fill's result is what every commit overload returns.
      final Object ret = tlog.fill(register);
      SystemHelper.getRegister().getTlogListener().listenAfterRebuild(tlog);
      return ret;
   }

	public static Object commit(boolean rps, IRegister register,
			Tlog etlog, IEventRecorder recorder) {
		// Writes to the given recorder, or to the local one when it is null; unlike the other
		// commit, the listener and fill use the register passed in, and there is no sync wait.
		if (recorder != null) {
			recorder.write(etlog);
			if (_0_2)
				PosDB.getInstance().getEventRecorder().write(etlog);
		} else {
			PosDB.getInstance().getEventRecorder().write(etlog);
		}

		// Notify the TLog listener around the rebuild
		register.getTlogListener().listenBeforeRebuild(etlog);		
		Object retValue = etlog.fill(register);
		register.getTlogListener().listenAfterRebuild(etlog);
		return retValue;
	}
   
   public static boolean synchronizeToWS(long timeout) {
      // The local recorder must implement ITlogSync or the cast throws ClassCastException; commit
      // treats a true result as synced.
      return ((ITlogSync) PosDB.getInstance().getEventRecorder()).flush(timeout);
   }

   public static void write(final Tlog tlog) {
      // Writes the log entry without filling the register
      PosDB.getInstance().getEventRecorder().write(tlog);
      // Only the after-rebuild notice is sent: no before notice and no fill, so the entry does not
      // change the register.
      SystemHelper.getRegister().getTlogListener().listenAfterRebuild(tlog);
   }

   // Unmasks an obfuscated string literal (first step).
   static private char[] toChars(String s) {
      char[] c = s.toCharArray();
      if (c.length == 1) {
         // Single-char strings get one extra XOR with 0x6b before the second step; longer strings
         // pass through unchanged.
         c[0] = (char) (c[0] ^ 0x6b);
      }
      return c;
   }

   // Unmasks an obfuscated string literal (second step).
   static private String toChars(char[] c) {
      // Same index mod 5 key cycle as in NewPOS but with its own keys; results are interned.
      for (int i = 0; i < c.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 34;
               break;
            case 1:
               key = 69;
               break;
            case 2:
               key = 24;
               break;
            case 3:
               key = 18;
               break;
            default:
               key = 107;
               break;
         }
         c[i] = (char) (c[i] ^ key);
      }
      return new String(c).intern();
   }
}
