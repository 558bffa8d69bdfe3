/*
 * Defines the contract for a production area, which processes production commands, reports
 * statistics and averages, and helps choose between areas. It also holds shared constants: command
 * option names with their codes, tandem status and size values, display flags, cleanup times,
 * routing modes and area type codes. The nested ProductionFilter decides which order items go to
 * KVS displays or the grill and in what quantity. Most of its methods return false or zero unless
 * a subclass overrides them.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.newprod.statistic.ProductionStatistic;

import java.util.Date;

public interface IProductionArea {
	/** Command Constants */
	String AFTERRECALL = "AFTERRECALL";

	String AFTERSTORE = "AFTERSTORE";

	String AFTERTOTAL = "AFTERTOTAL";

	String ONPAID = "ONPAID";

	String ONRECALL = "ONRECALL";

	String ONSTORE = "ONSTORE";

	String ONTOTAL = "ONTOTAL";

	String ONSTART = "ONSTART";

	int TANDEM_ORDER_INPROGRESS = 9;

	int TANDEM_ORDER_STORE = 8;

	int TANDEM_ORDER_CRASHED = 7;

	int TANDEM_ORDER_INSERTED = 6;

	int TANDEM_ORDER_PAID = 5;

	/**
	 * TANDEM_SIZE is ten times TANDEM_SUB_SIZE.
	 */
	long TANDEM_SIZE = 1000000000; // 1.000.000.000L

	long TANDEM_SUB_SIZE = 100000000; // 100.000.000L

	int TANDEM_SUB_IN_PROGRESS = 9;

	int TANDEM_SUB_MODIFIED = 8;

	int TANDEM_SUB_MERGE = 7;
	
	/**
	 * The values 1, 2 and 4 are separate bits, so they can be ORed together without overlap.
	 */
	int HIDE_MOBILE_DT =1 ;
	int SHOW_MOBILE_DT =2 ;
	int HIDE_AGAIN_MOBILE_DT =4;
	
	/**
	 * Each row holds a command name, an Integer code and a Boolean. Each AFTER row shares its code
	 * with the matching ON row and differs only by FALSE, so AFTERSTORE and ONSTORE both use 64.
	 * ONSTART, with 0, and ONPAID, with 128, have no AFTER row.
	 */
	Object[][] OPTIONS =
	{
			{ ONSTART, new Integer( 0 ), Boolean.TRUE },
			{ ONTOTAL, new Integer( 2 ), Boolean.TRUE },
			{ ONSTORE, new Integer( 64 ), Boolean.TRUE },
			{ ONRECALL, new Integer( 16 ), Boolean.TRUE },
			{ ONPAID, new Integer( 128 ), Boolean.TRUE },
			{ AFTERTOTAL, new Integer( 2 ), Boolean.FALSE },
			{ AFTERSTORE, new Integer( 64 ), Boolean.FALSE },
			{ AFTERRECALL, new Integer( 16 ), Boolean.FALSE }, };

	/**
	 * This is the value that ProductionFilter.getAutoBumpTime returns by default. The two 3600000
	 * values are twice this one.
	 */
	int DEFAULT_CLEANUP_TIME = 1800000;
	int DEFAULT_CLEANUP_TIME_WHEN_SMARTROUTINS_IS_ENABLED = 3600000;
	int DEFAULT_INTERIM_CHECKIN_TIME = 3600000;

	/**
	 * These are string values for item or order mode and for routing choice.
	 */
	String BY_ITEM = "item";

	String BY_ORDER = "order";

	String OFF = "off";

	String FIRST = "first";

	String ROTATE_NEXT = "rotatenext";

	String SUBSET_NEXT = "subsetnext";

	/**
	 * These are area type codes, and no code here uses the value 5.
	 */
	int PRODUCTION = 0;

	int EXPO = 1;

	int AUXILIARY = 2;

	int STORE = 3;

	int SMARTROUTING = 4;
	
	int RAPID_TURNOVER_MVP=6;

	void processCmd(ProductionCmd cmd) throws RecoverableException;

	/**
	 * Method getServiceId.
	 * 
	 * @return String
	 */
	String getServiceId();

	/**
	 * Method getQueueName.
	 * 
	 * @return String
	 */
	String getQueueName();

	/**
	 * Method getQueueShortName.
	 * 
	 * @return String
	 */
	String getQueueShortName();

	/**
	 * Returns the type.
	 * 
	 * @return String
	 */
	String getType();

	String getConfigName();

	/**
	 * Returns the subLanes.
	 * 
	 * @return String
	 */
	String getSubLanes();

	/**
	 * Returns the kvsIds.
	 * 
	 * @return String
	 */
	String getKvsIds();

	/**
	 * Returns the usedServices.
	 * 
	 * @return UsedServices
	 */
	UsedServices getUsedServices();

	int getStatusAllowedToBump();

	boolean isAvailable();

	void requestSOS(ProductionCmd cmd, String msg) throws RecoverableException;
	
	void requestSOS(ProductionCmd cmd, boolean enableSound, String msg) throws RecoverableException;

	/**
	 * Method mustForwardAlias.
	 * 
	 * @return boolean
	 */
	boolean mustForwardAlias();

	/**
	 * Given the candidate areas, it returns an int that selects one of them.
	 */
	int chooseSide(IProductionArea[] productionAreas) throws RecoverableException;

	int calculateOrdersToProduce() throws RecoverableException;

	int calculateQtyItemsToProduce() throws RecoverableException;

	void updateStatistics(ProductionCmd cmd);

	/**
	 * Gets the statistic
	 * 
	 * @return the statistic
	 */
	ProductionStatistic getStatistic();

	boolean hasBlockList();

	/**
	 * The result has the same long[] shape that setAverages takes.
	 */
	long[] calculateAverage(Date maxValue, ProductionArea productionAreaToIgnore)
			throws RecoverableException;

	void setAverages(long[] averages);

	int getRoutingType();

	boolean canHandleSkipCar(String skipCar);

	String getParameter(String parameterKey, String defaultValue);

	void setFilter(ProductionFilter filter);

	boolean canAcceptGlobalServe();
	
	boolean canAcceptDualBump();
	int getPriority();

	/**
	 * A subclass must supply the KVS and grill routing decisions, the grill quantity, the
	 * production alias and the OAT queue setter. The other methods give defaults.
	 */
	public abstract class ProductionFilter {
		/**
		 * This key is built once, when the class loads, with the nested toChars and fromChars
		 * pair.
		 */
		private static String parameterKey = fromChars(toChars( "" ));

		public abstract boolean canSendToKVS(Order transaction, Order.Component item, boolean isOutOfStock);

		/**
		 * The quantity sent is the ordered quantity minus the voided quantity, so 3 ordered with 1
		 * voided gives 2.
		 */
		public int calculateQtyToKvs(Order transaction, Order.Component item) {
			final int orderedQty = item.getQty();
			final int voidedQty = item.getQtyVoided();
			return orderedQty - voidedQty;
		}

		public abstract boolean canSendToGrill(Order.Component item);

		public abstract int calculateQtyToGrill(Order order, Order.Component item);

		public boolean isChgAfterServed(Order order) {
			return false;
		}

		public boolean canDisplayProductionSide() {
			return false;
		}

		public boolean canDisplayPromo() {
			return false;
		}

		public boolean canDisplayKsGroupChange() {
			return false;
		}

		/**
		 * The checks run in order. Transaction kind 1 or 2 refuses first, then a command parameter
		 * of 4 under parameterKey, then an aborted order. Only when none of these apply does it
		 * return true.
		 */
		public boolean canSendToKvs(final ProductionCmd cmd) {
			int val = cmd.getOrder().getTransactionKind();
			if ( val == 1 ||
			val == 2 )
			{
				return false;
			}
			// A missing parameter reads as null and passes. A value that is not an Integer would
			// throw a ClassCastException at this cast.
			Integer forward= (Integer) cmd.getParameter( parameterKey );
			// Unboxing happens only after the null check, so it cannot throw here.
			if(forward != null && forward == 4)
				return false;
			
			if(cmd.getOrder().isAborted()){
				return false;
			}
			return true;
		}

		/**
		 * Returns the prodAlias.
		 * 
		 * @return String
		 */
		public abstract String getProdAlias();

		public int getOrderKind(final Order transOrder) {
			return 0;
		}

		public boolean isRunnerEnabled() {
			return false;
		}

		public boolean isCombinedQueue() {
			return false;
		}

		public boolean canDisplayAsSingleProduct() {
			return false;
		}

		public int getAutoBumpTime() {
			return DEFAULT_CLEANUP_TIME;
		}

		/**
		 * Method canAcceptDualBump.
		 * 
		 * @return boolean
		 */
		public boolean canAcceptDualBump() {
			return false;
		}

		/**
		 * Method isDualPointDoubleBumpEnabled.
		 * 
		 * @return boolean
		 */
		public boolean isDualPointDoubleBumpEnabled() {
			return false;
		}
		
		public abstract void setOATQueue(boolean value);
		
		public boolean isOATQueue() {
			return false;
		}
		
		public boolean isExpoQueue() {
			return false;
		}
		
		/**
		 * Only a one-char input is XORed first, here with 17.
		 */
		private static char[] toChars(String string_val) {
			final char ac[] = string_val.toCharArray();
			if (ac.length == 1)
				ac[0] ^= 17;
			return ac;
		}

		/**
		 * This uses the same position mod 5 scheme as the outer helpers, with its own keys.
		 */
		private static String fromChars(char ac[]) {
			char[] chars = ac;
			final int j = chars.length;
			for (int k = 0; k < j; k++)
				switch (k % 5) {
				case 0:
					chars[k] ^= 'A';
					break;
				case 1:
					chars[k] ^= '$';
					break;
				case 2:
					chars[k] ^= '\034';
					break;
				case 3:
					chars[k] ^= '\037';
					break;
				default:
					chars[k] ^= '\021';
				}

			return (new String(ac)).intern();
		}
	}
}
