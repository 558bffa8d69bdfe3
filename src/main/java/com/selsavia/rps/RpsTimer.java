/*
 * Polls a queue command on a daemon Timer and turns each order view it returns into a completed
 * sale on that client's register. Each run arms only one task and re-arms at its end, so the
 * interval counts from the end of the previous run. For each view, the client is found by the
 * first segment of its order key, and a sale is begun. The transaction is then rebuilt from the
 * view, an end-sale log is applied, and a consolidated sale is committed, all inside one
 * event-recorder transaction. Exceptions are logged, and rescheduling still happens.
 */
package com.selsavia.rps;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.eventrecorder.IEventRecorder;
import com.selsavia.arch.view.View;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.core.eventlog.TlogConsolidatedSale;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.newtransaction.RpsTransactionRebuilder;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.rps.core.command.RpsQueryQueueCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that enables a command to be executed in a loop, with a set interval.
 *
 */
public class RpsTimer {
	private Timer timer;

	/**
	 * The command supplies both the success flag and the order list that each run works through.
	 */
	private RpsQueryQueueCommand command;

	private final int seconds;
	
	/**
	 * This is replaced on every run with the command's latest list.
	 */
	private ArrayList orderList;

	private static final Log LOG = LogFactory.getLog(RpsTimer.class);
    
    public RpsTimer(RpsQueryQueueCommand rpsqueryqueuecommand,
    		          int sec) {
        command = rpsqueryqueuecommand;
        // Passing true makes the timer thread a daemon, so it does not keep the JVM running.
        timer = new Timer(true);
        seconds = sec;
    }

    public void start(){
        // This schedules a single run with the delay in milliseconds; for example, 30 seconds
        // becomes 30000. RPSTask.run calls start again to repeat it.
        timer.schedule(new RPSTask(this), seconds * 1000);
    }
	
	static class RPSTask extends TimerTask {
		/**
		 * This back-reference gives the task access to the owner's command and order list, and
		 * lets it reschedule.
		 */
		private final RpsTimer timer;
        /**
         * Index 0 is the warning used when process fails, indexes 1 and 2 surround the order count
         * in the debug message, and index 3 is logged with caught exceptions.
         */
        private static String[] strings = {decode(decode(""))
            , decode(decode(""))
            , decode(decode(""))
            , decode(decode(""))};

		RPSTask(RpsTimer timer) {
			this.timer = timer;
		}
		
		public void run(){
			// The flag is read once per run and changes both the early break and how many views
			// are handled.
			boolean stop = ClientProperties.stopFlag;
			poll:
			try{
				// When process returns false, a warning is logged. Unless stop was set, the
				// labeled break then skips all order handling and goes straight to rescheduling.
				if (!this.timer.command.process()){
					LOG.warn(strings[0]);
					// skip the order list and go straight to rescheduling
					if(!stop) break poll;
		        }

				this.timer.orderList = this.timer.command.getOrderList(); 
			    if (this.timer.orderList.size()>0) {	
			      LOG.debug(strings[1] + this.timer.orderList.size() + strings[2]);
			    
			      for(Iterator j = this.timer.orderList.iterator(); j.hasNext();) {
			    	View view = (View)j.next();
			    	//the first part of the OrderKey identifies the client to work with
			    	String[] stationKey = view.getOrderKey().split("");
			    	
			    	// The first order-key segment must match a key loaded into ClientsList.
			    	ClientProperties cP = RpsService.getClientslists().getClientProperties(stationKey[0]);
			    	
			    	// The begin-sale, end-sale and consolidated commits below all happen between
			    	// this call and endTransaction.
			    	cP.getEvent().beginTransaction();
			    	// The return value is not used; the transaction is read back from the register
			    	// further down.
			    	RpsTimer.createTransaction(cP.getRegister(), cP.getEvent());
			    	// Comando para iniciar o beginSale
			    	ServiceKey c = ServiceKey.getRef(ServiceKey.getPrefix(view.getOrderKey()));
			    	
                    // A second begin-sale log is built from the view's sale type, kind and major
                    // number. It also uses the sequence number parsed from the order key and the
                    // id that the key's ServiceKey reference gives for it.
                    CoreEntityHelper.commit(TransactionTelogHelper.createTElogBeginSale(view.getSaleType(),
                                                                                               view.getTransactionKind(),
                                                                                               view.getMajor(),
                                                                                               ServiceKey.getSeqNumber(view.getOrderKey()),
                                                                                               c.getId(view.getOrderKey()),
                                                                                               SystemHelper.isBreakfastPeriod(new Date())));	  
			    	// This must be read after the begin-sale commits, so that it is the
			    	// transaction they opened.
			    	Transaction currentTransaction = cP.getRegister().getCurrentTransaction();
			    	
			    	//aplica os numeros de producao
			    	currentTransaction.updateProductionValues(view.getMajor(), view.getMinor(), view.getProductionSide());
			    	
			    	//status de venda
			    	CoreEntityHelper.commit(TransactionTelogHelper.createTElogSpecialStatus(view.getSpecialStatus()));
			    	// The rebuilt transaction carries the production values applied just above.
			    	RpsTransactionRebuilder.rebuildTransaction(currentTransaction,
			    			                                                             view,
			    			                                                              0,
			    			                                                       cP); 
			    	// Type 6 is cast to TlogTransaction and used as the end-sale log, with this
			    	// client's POS id number and pod.
			    	TlogTransaction tElogEndSale = (TlogTransaction)Tlog.createTLog(6, cP.getRegister().getPosIdNumber(), cP.getRegister().getPodId());
			    	   
			    	//POS version, build and transaction numbers
			    	tElogEndSale.setPosVersion(VersionInfo.getVersionId());
			    	tElogEndSale.setBuildNumber((VersionInfo.getBuildNumber()));
			    	tElogEndSale.setTlogSeqnoNumber(currentTransaction.getOrderNumber());
			    	tElogEndSale.setTlogMajorNumber(currentTransaction.getMajor());
			    	tElogEndSale.setTlogMinorNumber(currentTransaction.getMinor());
			    	
			    	tElogEndSale.setSaleStatus(128);
			    	tElogEndSale.setPosSource(currentTransaction.getOrderKey());
			    	tElogEndSale.setProductionSide(currentTransaction.getProductionSide());
			    	
			    	// The end-sale log has to be fully populated before doEndSale, because the
			    	// consolidated sale is built from this transaction and this log.
			    	currentTransaction.doEndSale(tElogEndSale);
			    	
			    	TlogConsolidatedSale tElogConsolidatedSale = TransactionTelogHelper.
										createTElogConsolidatedSale(currentTransaction,
												tElogEndSale);

			    	// The consolidated sale is committed through this client's recorder, and only
			    	// then does endTransaction close the event transaction.
			    	CoreEntityHelper.commit(true, cP.getRegister(), tElogConsolidatedSale, cP.getEvent());
			    	cP.getEvent().endTransaction();
			      // When stop was set at entry, only the first view is handled in that run.
			      if (stop) break;
			      }
			    }
			} catch (RecoverableException e) {
				// A RecoverableException is logged as a warning and any other Exception as an
				// error. Neither is rethrown, so rescheduling still follows; an Error escapes and
				// ends the repetition.
				LOG.warn(strings[3], e);
			} catch (Exception ex){
				LOG.error(strings[3], ex);
			}
			// agendado o timer para proxima vez
			this.timer.start();
		}

		/**
		 * Converts a string to its characters, masking a single character.
		 *
		 * @param s
		 * @return char[]
		 */
		private static char[] decode(String s) {
			char bytes[] = s.toCharArray();

			if (bytes.length == 1)
				bytes[0] ^= 41;

			return bytes;
		}

		/**
		 * Decode an array of obfuscated characters to a String.
		 *
		 * @param bytes
		 * @return String
		 */
		private static String decode(char[] bytes) {
			int max = bytes.length;
			for (int i = 0; i < max; ++i) {
				int key;
				switch (i % 5) {
					case 0: key = 21; break;
					case 1: key = 79; break;
					case 2: key = 12; break;
					case 3: key = 84; break;
					default: key = 41; break;
				}
				bytes[i] ^= key;
			}

			return new String(bytes).intern();
		}
	}
	
	/**
	 * Begins a sale on the given register and returns its current transaction.
	 * @param register
	 */
	public static Transaction createTransaction(IRegister register, IEventRecorder event){
	    // The flag value read here is what gets inverted below if the exception counter is
	    // non-zero.
	    boolean stop=ClientProperties.stopFlag;
	    // The begin-sale log is given -1 as its major number.
	    int majorNumber = -1;
		boolean breakfastPeriod= SystemHelper.isBreakfastPeriod(new Date());
		// The sale type comes from SessionContext under saleTypeKey and must be an Integer there,
		// or the cast fails. The coupon number is taken from the register as part of building the
		// log.
		CoreEntityHelper.commit(true, 
				register, 
				TransactionTelogHelper.createTElogBeginSale(
                		((Integer) SessionContext.getInstance().get(RpsTimer.saleTypeKey)).intValue(),
                        register.getNextTransactionKind(),
                        majorNumber,
                        register.createNextCouponNumber(),
                        register.getPosId(),
                        breakfastPeriod
                ),
                event);
		// This reads the transaction that the begin-sale commit just opened on this register.
		Transaction result=register.getCurrentTransaction();
		// When RecoverableException.counter is non-zero, the shared stopFlag is set to the
		// opposite of its value on entry. That flag is read by ClientsList, RecallViewXmlHandler
		// and RPSTask.
		if (RecoverableException.counter!=0)
		{
			ClientProperties.stopFlag=!stop;
		}
        return result;
	}
	
	/**
	 * This is built once at class load with the same pair of decode calls used elsewhere, and
	 * createTransaction reads SessionContext through it.
	 */
	private static String saleTypeKey = decode(decode(""));
/**
 * Converts a string to its characters, masking a single character.
 *
 * @param s
 * @return char[]
 */
	private static char[] decode(String s) {
		char bytes[] = s.toCharArray();

		// Only one-character input is masked, with 39; other lengths pass through unchanged.
		if (bytes.length == 1)
			bytes[0] ^= 39;

		return bytes;
	}

/**
 * Decode an array of obfuscated characters to a String.
 *
 * @param bytes
 * @return String
 */
	private static String decode(char[] bytes) {
		int max = bytes.length;
		for (int i = 0; i < max; ++i) {
			int key;
			// The key repeats every five indexes; for example, index 8 gives 8 % 5 = 3 and key 84.
			switch (i % 5) {
				case 0: key = 23; break;
				case 1: key = 108; break;
				case 2: key = 108; break;
				case 3: key = 84; break;
				default: key = 39; break;
			}
			bytes[i] ^= key;
		}

		return new String(bytes).intern();
	}
}
