/*
 * Replays the register's transaction event log to restore its state at startup. initialize marks
 * the product repository and log entries as being in rebuild, then calls rebuildAll, which walks
 * the log through runLines and applies each entry with runTelog. If that pass fails, the register
 * is wiped and the log is replayed in emergency mode, where entries are written back and corrupted
 * lines can be discarded. After a clean normal pass, rebuildSaleInProgress replays the trailing
 * records with the rebuild flags off, and a view stored in the session may be merged into the
 * current transaction.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.UnrecoverableException;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.eventrecorder.AbstractTELOGEntry;
import com.selsavia.arch.util.eventrecorder.TElogIterator;
import com.selsavia.arch.util.eventrecorder.TransactionEventRecorder;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewXmlHandler;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionRebuilder;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rebuilds the register state from the transaction event log.
 */
public class Rebuilder {

	/**
	 * The Class is looked up once and cached in rebuilderClass; that field has no initializer of
	 * its own, so the value stored here is not overwritten when static initialization reaches its
	 * declaration.
	 */
	private static final Log LOG = LogFactory.getLog(Rebuilder.rebuilderClass == null ? (Rebuilder.rebuilderClass = classForName(decode(toChars("")))) : Rebuilder.rebuilderClass);

	/**
	 * Row count reached by the last rebuildAll run; initialize shows it in its success message, so
	 * it only has meaning after a rebuild pass has finished.
	 */
	private static long lastRecord = 0;

	/**
	 * Twenty-seven log texts and message keys, indexed directly by the methods below, so an index
	 * change here must be matched at every use.
	 */
	private static String[] strings = {
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars(""))
	};

	static Class rebuilderClass;

	/**
	 * Returns true when the register was rebuilt by the normal pass or by the emergency retry; any
	 * Throwable escaping either pass makes it false. The finally block always clears both rebuild
	 * flags, so entries logged afterwards are not treated as replayed ones.
	 */
	public static boolean initialize(IRegister register) {

		SplashController.addMessage(
			I18nMessage.getInstance().getTextMessage(strings[25]));

		ProductRepository.getInstance().setRebuildState(true);
		AbstractTELOGEntry.setOnRebuild(true);

		boolean ok = true;
		// The recorder comes from the RPS database instance or the regular one, depending on the
		// register.
		TransactionEventRecorder recorder =
			(TransactionEventRecorder) (register.isRps() ? PosDB.getRpsInstance().getEventRecorder()
												: PosDB.getInstance().getEventRecorder());
		try {
			ok = rebuildAll(recorder, register, false);
			//Rebuilds everything again in emergency mode if the first pass failed.
			if (!ok) {
				boolean force = true;
				// The emergency pass starts from an empty register, forever data included, so
				// state partly applied by the failed pass is not applied twice. The flags are set
				// again because rebuildAll may have cleared them, for example when
				// rebuildSaleInProgress ran and returned false.
				register.clear();
				register.resetForeverData();
				AbstractTELOGEntry.setOnRebuild(true);
				ProductRepository.getInstance().setRebuildState(true);
				ok = rebuildAll(recorder, register, force);
			}
		} catch (Throwable t) {
			ok = false;
		}

		finally {
			AbstractTELOGEntry.setOnRebuild(false);
			ProductRepository.getInstance().setRebuildState(false);
		}
		if (ok)
			SplashController.addMessage(
				I18nMessage.getInstance().getTextMessage(strings[26],
					new String[] {
						String.valueOf(lastRecord)}));
		return ok;
	}

	/**
	 * Returns false on any failure, logging it, and always switches the recorder out of emergency
	 * mode on exit. With an empty log it returns emergencyMode: the first pass reports false, so
	 * initialize clears the register and retries in emergency mode, which then reports true.
	 */
	private static boolean rebuildAll(
		TransactionEventRecorder recorder,
		IRegister register,
		boolean emergencyMode) {
		boolean ok;
		long now = 0;
		try {

			recorder.switchToEmergencyMode(emergencyMode);

			TElogIterator it = recorder.rebuilderIterator();
			if (!it.hasAny())
				return emergencyMode;

			// Only the emergency pass logs a banner and shows a warning on the splash screen.
			if (emergencyMode) {
				LOG.error(strings[8]);
				LOG.error(strings[15]);
				LOG.error(strings[8]);
				LOG.error(strings[12]);
				LOG.error(strings[8]);
				SplashController.addWarningMessage(I18nMessage.getInstance().
						getTextMessage(strings[16]));
			}

			now = System.currentTimeMillis();

			ok = runLines(recorder, register, emergencyMode, it);

			if (ok && !emergencyMode)
				LOG.info(strings[9]);

			// When emergency replay still fails, runLines has already passed the failing row to
			// discartCorruptedLines, so the log is read again with a fresh iterator onto a cleared
			// register.
			if (!ok && emergencyMode) {
				register.clear(); //Don't reset foreverData
				it = recorder.rebuilderIterator();
				if (!it.hasAny()) {
					LOG.warn(strings[5]);
					return true;
				}
				LOG.debug(strings[13]);
				ok = runLines(recorder, register, emergencyMode, it);
			}

			// The row count serves as the record count: for example 2000 ms over 4000 rows gives
			// 0.5 ms per record, and with no rows the average is 0 instead of NaN.
			lastRecord = it.getCurrentRow();
			long delta = System.currentTimeMillis() - now;
			double average = lastRecord > 0 ? (double) delta / (double) lastRecord : 0.0D;
			LOG.info(strings[10] + delta + strings[14] + lastRecord + strings[6] + average + strings[7]);

			// Only a clean normal pass goes on to the sale in progress; its result replaces ok,
			// and the session view below is merged whether or not that result was true.
			if (ok && !emergencyMode) {
				ok = rebuildSaleInProgress(recorder, register, it.getLastEventLogPointer());
				if (SessionContext.getInstance().get(strings[4]) != null) {
					// Customizes parsing of the stored view: one path fills the recall data,
					// another resets the item tender list to an empty list, and every other path
					// gets the default handling.
					ViewXmlHandler vxh = new ViewXmlHandler() {
						private static String[] strings = {
							decode(toChars("")), decode(toChars(""))
						};

						public void value(
							String path,
							LightXmlParser.Attributes attributes,
							char[] chars,
							int offset,
							int length) {
							if (strings[0].equals(path)) {
								((View) super.getInProgressView()).setRecallData(valueOrNull(chars, offset, length));
								return;
							}
							if (strings[1].equals(path)) {
								((View) super.getInProgressView()).setItemTenderView(new ArrayList());
								return;
							}
							super.value(path, attributes, chars, offset, length);
						}

						// A one-character input has its character XORed once here before decode
						// applies its positional keys.
						private static char[] toChars(String s) {
							char[] cs = s.toCharArray();
							if (cs.length == 1) cs[0] ^= 0x12;
							return cs;
						}

						// Decodes the obfuscated string constants of this handler.
						private static String decode(char[] cs) {
							int l = cs.length;
							// Each character is XORed in place with one of five keys picked by its
							// index modulo 5, and the result is interned.
							for (int i = 0; l > i; i++) {
								int key;
								switch (i % 5) {
									case 0:
										key = 127;
										break;
									case 1:
										key = 34;
										break;
									case 2:
										key = 72;
										break;
									case 3:
										key = 126;
										break;
									default:
										key = 18;
										break;
								}
								cs[i] ^= key;
							}
							return (new String(cs)).intern();
						}
					};
					// The session value is parsed as XML into a view; only when both that view and
					// the current transaction exist are prices and tenders applied, a save entry
					// written, and listeners and production notified with the consolidated view.
					IView view = (IView) new LightXmlParser((String) SessionContext.getInstance().get(strings[4])).parse(vxh.newRootHandler());
					Transaction trx = BusinessObjectHelper.getCurrentTransaction();
					if (view != null && trx != null) {
						BusinessObjectHelper.changeItemPrices(trx, view);
						TransactionRebuilder.rebuildTenders(view, trx);
						TransactionTelogHelper.createTElogSave(trx);
						IView consolidatedView = trx.createConsolidatedView();
						BusinessObjectHelper.transactionUpdated(10, trx, consolidatedView);
						BusinessObjectHelper.updateProductionEnvironment(trx, consolidatedView);
					}
				}
			}
			return ok;
		} catch (Throwable t) {
			// Any Throwable, errors included, ends the pass with false so initialize can decide on
			// the emergency retry.
			LOG.fatal(strings[11], t);

			return false;
		} finally {
			recorder.switchToEmergencyMode(false);
		}
	}

	/**
	 * Replays the records after the given log pointer as live events: the rebuild flags are turned
	 * off first, and the recorder is switched to the event log, creating or opening its file,
	 * until the finally block switches it back.
	 */
	private static boolean rebuildSaleInProgress(
		TransactionEventRecorder recorder,
		IRegister register,
		long currentRow) {
		AbstractTELOGEntry.setOnRebuild(false);
		ProductRepository.getInstance().setRebuildState(false);
		boolean ok = true;
		long now = 0;
		long counter = 0;
		LOG.info(strings[24]);
		now = System.currentTimeMillis();
		boolean forceCreateOrOpenFile = true;
		recorder.switchToEventLog(forceCreateOrOpenFile);
		try {
			ok = true;
			boolean startTraining = false;
			boolean splashMsgShown = false;
			TElogIterator it = recorder.rebuilderIterator();
			// The iterator starts at the pointer left by the finished rebuild pass rather than at
			// the start of the log.
			it.setCurrentRow(currentRow);
			it.next(); //skip first record
			Tlog tlog = null;
			while (it.hasNext()) {
				tlog = (Tlog) it.next();
				if (Tlog.shouldWriteToTransaction(tlog.getType()))
					continue;
				// A type 0 record may appear only once: a second one returns false at once,
				// without the timing log. splashMsgShown flips together with startTraining, so the
				// splash message is shown once.
				if (tlog.getType() == 0) {
					if (startTraining)
						return false;
					startTraining = true;
					if (!splashMsgShown) {
						splashMsgShown = true;
						SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[20]));
					}
				}
				// runTelog returns true or throws, so ok stays true inside the loop and failures
				// go to the catch block.
				ok = runTelog(register, tlog);
				counter++;
			}
			if (ok) {
				long delta = System.currentTimeMillis() - now;
				double average = counter > 0 ? (double) delta / (double) counter : 0.0D;
				LOG.info(strings[10] + delta + strings[14] + counter + strings[6] + average + strings[7]);
			}
		} catch (Throwable t) {
			// A failure here never fails the rebuild: true is returned, and when a transaction is
			// in progress a warning is logged and a value is stored in the session.
			if (BusinessObjectHelper.isCurrentTransactionInProgress()) {
				LOG.warn(strings[23], t);
				SessionContext.getInstance().set(strings[22], strings[21]);
			}
			return true;
		} finally {
			recorder.switchToEventLog(false);
		}
		return ok;
	}

	/**
	 * Applies entries until the log ends or one fails, returning false on failure; a null entry
	 * stops the loop with a fatal log of its row. In emergency mode each entry is written back
	 * through the recorder before it is applied, and on an exception the recorder discards
	 * corrupted lines, given the current row minus one.
	 */
	private static boolean runLines(
		TransactionEventRecorder recorder,
		IRegister register,
		boolean emergencyMode,
		TElogIterator it)
		throws IOException {
		boolean ok = true;
		AbstractTELOGEntry entry = null;
		try {
			while (ok && it.hasNext()) {
				entry = (AbstractTELOGEntry) it.next();
				if (entry == null) {
					ok = false;
					LOG.fatal(strings[1] + it.getCurrentRow());
					break;
				}
				if (emergencyMode)
					recorder.write(entry);
				ok = runTelog(register, (Tlog) entry);
			}
		} catch (Throwable t) {
			// entry is still null when the failure came before the first entry was read, so a
			// fixed text is logged instead of a class name.
			String className = entry != null ? entry.getClass().getName() : strings[3];
			LOG.fatal(strings[0] + className + strings[2] + it.getCurrentRow(), t);
			if (emergencyMode)
				recorder.discartCorruptedLines(it.getCurrentRow() - 1);
			ok = false;
		}
		return ok;
	}

	/**
	 * Applies one entry between the listener's before- and after-rebuild callbacks, so calls after
	 * a throwing one are skipped. An EventRecordException with the one tolerated event key is
	 * logged with the sequence line and counted as success; other EventRecordExceptions are
	 * rethrown, and UnrecoverableExceptions are logged with the sequence line, then rethrown.
	 */
	private static boolean runTelog(
		IRegister register,
		Tlog tlog)
		throws EventRecordException {
		try {
			register.getTlogListener().listenBeforeRebuild(tlog);
			tlog.fill(register);
			register.getTlogListener().listenAfterRebuild(tlog);
			return true;
		} catch (EventRecordException e) {
			if (e.getEvent().getEventKey().equals(strings[18])) {
				LOG.warn(e.getMessage() + strings[17] + tlog.getSequenceLine());
				return true;
			}
			throw e;
		} catch (UnrecoverableException e) {
			LOG.error(strings[19] + tlog.getSequenceLine());
			throw e;
		}
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, so a failed lookup while LOG is
	 * initialized surfaces as an Error that needs no throws clause.
	 */
	static Class classForName(String s) {

		try {

			return Class.forName(s);

		} catch (ClassNotFoundException e) {

			throw new NoClassDefFoundError(e.getMessage());

		}

	}

	/**
	 * A one-character input has its character XORed once here, before decode applies its
	 * positional keys.
	 */
	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) cs[0] ^= 0x47;
		return cs;
	}

	// Decodes the obfuscated string constants.
	private static String decode(char[] cs) {
		int l = cs.length;
		// Each character is XORed in place with one of five keys chosen by its index modulo 5, so
		// the input array is changed; the result is interned.
		for (int i = 0; l > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 127;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 21;
					break;
				default:
					key = 71;
					break;
			}
			cs[i] ^= key;
		}
		return (new String(cs)).intern();
	}

}
