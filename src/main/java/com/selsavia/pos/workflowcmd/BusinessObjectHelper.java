/*
 * Static helper used by the POS workflow commands. It reads register status and starts, recalls
 * and reprices transactions by committing event-log records through CoreEntityHelper. It also asks
 * for manager authorization, drives report preview and printing, checks and locks SW screens
 * through the way station, updates the keypad and customer display, and runs before and after
 * script callbacks for business objects. Shared state lives in SessionContext entries, keyed by
 * the strings table, and in the register from SystemHelper. Most methods therefore need a current
 * register and often a current transaction, and configuration-backed constants are fixed once at
 * class load.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.ICashFlow;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.IProductMix;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.ISessionContext;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CrewMemberException;
import com.selsavia.arch.exception.recoverable.CustomerDisplayException;
import com.selsavia.arch.exception.recoverable.InvalidProductSizeException;
import com.selsavia.arch.exception.recoverable.InvalidProductStateException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.exception.unrecoverable.ProductNotFoundException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.ProductName;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.product.Size;
import com.selsavia.arch.util.ConstantTranslator;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.TransactionUpdate;
import com.selsavia.pos.core.TransactionUpdateNotifier;
import com.selsavia.pos.core.command.BackroomPrintCommand;
import com.selsavia.pos.core.command.PrinterFlowControl;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.command.QuerySWSyncScreenAccessCommand;
import com.selsavia.pos.core.command.SyncDateTimeCommand;
import com.selsavia.pos.core.command.UnlockSWSyncScreenAccessCommand;
import com.selsavia.pos.core.command.UpdateCODDataCommand;
import com.selsavia.pos.core.command.WayGetNodesPropertiesCommand;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.eventlog.ITlogSync;
import com.selsavia.pos.core.eventlog.TlogLongText;
import com.selsavia.pos.core.eventlog.TlogOperator;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;
import com.selsavia.pos.core.newtransaction.TransactionRebuilder;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.rps.ClientProperties;
import com.selsavia.utils.registry.WinRegistryRuntime;
import com.selsavia.way.core.WayController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class BusinessObjectHelper 
{

    /**
     * Appended as the suffix of every callback name built by before and afterEvent.
     */
    private static final String BEFORE_LAST_SCRIPT;

    /**
     * 141 text constants used as session keys, configuration keys, message keys and log texts.
     * Callers refer to them by index, so reordering entries changes the meaning of every use.
     */
    private static String[] strings;

    /**
     * Static blocks and static field initializers run in textual order, so this block must stay
     * above them: PROD_ONTHEFLY and STORE_IS_MANDATORY read strings[88] and strings[90].
     */
    static
    {
        BEFORE_LAST_SCRIPT = decode(toChars(""));
        strings = new String[141];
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
        strings[32] = decode(toChars(""));
        strings[33] = decode(toChars(""));
        strings[34] = decode(toChars(""));
        strings[35] = decode(toChars(""));
        strings[36] = decode(toChars(""));
        strings[37] = decode(toChars(""));
        strings[38] = decode(toChars(""));
        strings[39] = decode(toChars(""));
        strings[40] = decode(toChars(""));
        strings[41] = decode(toChars(""));
        strings[42] = decode(toChars(""));
        strings[43] = decode(toChars(""));
        strings[44] = decode(toChars(""));
        strings[45] = decode(toChars(""));
        strings[46] = decode(toChars(""));
        strings[47] = decode(toChars(""));
        strings[48] = decode(toChars(""));
        strings[49] = decode(toChars(""));
        strings[50] = decode(toChars(""));
        strings[51] = decode(toChars(""));
        strings[52] = decode(toChars(""));
        strings[53] = decode(toChars(""));
        strings[54] = decode(toChars(""));
        strings[55] = decode(toChars(""));
        strings[56] = decode(toChars(""));
        strings[57] = decode(toChars(""));
        strings[58] = decode(toChars(""));
        strings[59] = decode(toChars(""));
        strings[60] = decode(toChars(""));
        strings[61] = decode(toChars(""));
        strings[62] = decode(toChars(""));
        strings[63] = decode(toChars(""));
        strings[64] = decode(toChars(""));
        strings[65] = decode(toChars(""));
        strings[66] = decode(toChars(""));
        strings[67] = decode(toChars(""));
        strings[68] = decode(toChars(""));
        strings[69] = decode(toChars(""));
        strings[70] = decode(toChars(""));
        strings[71] = decode(toChars(""));
        strings[72] = decode(toChars(""));
        strings[73] = decode(toChars(""));
        strings[74] = decode(toChars(""));
        strings[75] = decode(toChars(""));
        strings[76] = decode(toChars(""));
        strings[77] = decode(toChars(""));
        strings[78] = decode(toChars(""));
        strings[79] = decode(toChars(""));
        strings[80] = decode(toChars(""));
        strings[81] = decode(toChars(""));
        strings[82] = decode(toChars(""));
        strings[83] = decode(toChars(""));
        strings[84] = decode(toChars(""));
        strings[85] = decode(toChars(""));
        strings[86] = decode(toChars(""));
        strings[87] = decode(toChars(""));
        strings[88] = decode(toChars(""));
        strings[89] = decode(toChars(""));
        strings[90] = decode(toChars(""));
        strings[91] = decode(toChars(""));
        strings[92] = decode(toChars(""));
        strings[93] = decode(toChars(""));
        strings[94] = decode(toChars(""));
        strings[95] = decode(toChars(""));
        strings[96] = decode(toChars(""));
        strings[97] = decode(toChars(""));
        strings[98] = decode(toChars(""));
        strings[99] = decode(toChars(""));
        strings[100] = decode(toChars(""));
        strings[101] = decode(toChars(""));
        strings[102] = decode(toChars(""));
        strings[103] = decode(toChars(""));
        strings[104] = decode(toChars(""));
        strings[105] = decode(toChars(""));
        strings[106] = decode(toChars(""));
        strings[107] = decode(toChars(""));
        strings[108] = decode(toChars(""));
        strings[109] = decode(toChars(""));
        strings[110] = decode(toChars(""));
        strings[111] = decode(toChars(""));
        strings[112] = decode(toChars(""));
        strings[113] = decode(toChars(""));
        strings[114] = decode(toChars(""));
        strings[115] = decode(toChars(""));
        strings[116] = decode(toChars(""));
        strings[117] = decode(toChars(""));
        strings[118] = decode(toChars(""));
        strings[119] = decode(toChars(""));
        strings[120] = decode(toChars(""));
        strings[121] = decode(toChars(""));
        strings[122] = decode(toChars(""));
        strings[123] = decode(toChars(""));
        strings[124] = decode(toChars(""));
        strings[125] = decode(toChars(""));
        strings[126] = decode(toChars(""));
        strings[127] = decode(toChars(""));
        strings[128] = decode(toChars(""));
        strings[129] = decode(toChars(""));
        strings[130] = decode(toChars(""));
        strings[131] = decode(toChars(""));
        strings[132] = decode(toChars(""));
        strings[133] = decode(toChars(""));
        strings[134] = decode(toChars(""));
        strings[135] = decode(toChars(""));
        strings[136] = decode(toChars(""));
        strings[137] = decode(toChars(""));
        strings[138] = decode(toChars(""));
        strings[139] = decode(toChars(""));
        strings[140] = decode(toChars(""));
    }

	private static final Log LOG = LogFactory.getLog(BusinessObjectHelper.class);

	public static final long WS_SYNCHONIZATION_TIMEOUT = 60000;

	/**
	 * Read once at class load and used as the attempt count in updateProductionEnvironment. A
	 * non-numeric parameter makes class initialization fail.
	 */
	private static final int MAX_TRY_UPDATE_QUE =
		Integer.parseInt(PosDB.getInstance().getParameter(decode(toChars("")), 	decode(toChars("")), ""));

    /**
     * Boolean.valueOf is true only for "true" in any case; this value decides whether
     * chgToOnTheFly changes views.
     */
    private static final boolean PROD_ONTHEFLY  =
			Boolean.valueOf(PosDB.getInstance().getParameter(decode(toChars("")), decode(toChars("")), strings[88])).booleanValue();

    /**
     * The parameter's default equals the compared value, so a store without this setting treats
     * the store step as mandatory.
     */
    public static final boolean STORE_IS_MANDATORY = StoreDB.getInstance().getConfiguration().getParameter(decode(toChars("")), decode(toChars("")), strings[90]) .equals(strings[90]);

	/**
	 * Compared with compareTo throughout, so scale differences do not matter.
	 */
	public static final BigDecimal ZERO = new BigDecimal("");

	public static final BigDecimal ONE_HUNDRED = new BigDecimal(decode(toChars("")));

	/**
	 * Resolved once at class load. The first three end in a space so an amount can follow
	 * directly.
	 */
	static final String PREFIX_CHANGE_AMOUNT   = I18nMessage.getInstance().getResourceMessage(decode(toChars(""))) + " ";
    static final String PREFIX_DUE_AMOUNT      = I18nMessage.getInstance().getResourceMessage(decode(toChars(""))) + " ";
    static final String PREFIX_TENDERED_AMOUNT = I18nMessage.getInstance().getResourceMessage(decode(toChars(""))) + " ";
    static final String PREFIX_KEEP_AMOUNT     = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));

	/**
	 * Both Class fields are filled lazily on first use through loadClass and then reused: this one
	 * as the owner passed to ThreadHandler.sleep, booleanClass as the script return type.
	 */
	static Class businessObjectHelperClass;
	static Class booleanClass;
	
	/**
	 * Public mutable flag returned by getIsTrainingMode. When set, many loops below stop after
	 * their first element and several branches take their alternate path.
	 */
	public static boolean debugFlag;

	public static boolean getIsTrainingMode()
	{
		return debugFlag;
	}

	public static IRegister getRegister()
	{
		return SystemHelper.getRegister();
	}

	/**
	 * Each status query first calls checkBlockTime(false) so the status is current. Status 2
	 * counts as in sale, open and logged; 1 as open; 3 as logged and blocked; 4 as blocked.
	 */
	public static boolean isPOSInSaleMode()
	{
		BusinessObjectHelper.getRegister().checkBlockTime(false);
		return BusinessObjectHelper.getRegister().getPosStatus() == 2;
	}

	public static boolean isPOSOpen()
	{
		BusinessObjectHelper.getRegister().checkBlockTime(false);
		return (BusinessObjectHelper.getRegister().getPosStatus() == 1 ||
			BusinessObjectHelper.getRegister().getPosStatus() == 2);
	}

	public static boolean isOperatorLogged()
	{
		BusinessObjectHelper.getRegister().checkBlockTime(false);
		return (BusinessObjectHelper.getRegister().getPosStatus() == 2 ||
				BusinessObjectHelper.getRegister().getPosStatus() == 3);
	}

	public static boolean isPOSBlocked()
	{
		BusinessObjectHelper.getRegister().checkBlockTime(false);
		return (BusinessObjectHelper.getRegister().getPosStatus() == 4 ||
        		BusinessObjectHelper.getRegister().getPosStatus() == 3);
	}

	/**
	 * False with no current transaction or with sale status 0 or 256.
	 */
	public static boolean isCurrentTransactionInProgress()
	{
		Transaction t = getCurrentTransaction();

		if(t == null)
			return false;

		return t.getSaleStatus() != 256 && t.getSaleStatus() != 0;
	}

	public static UiConnector getAsynchronousUi()
	{
		return UiConnector.getInstance();
	}

	public static UiSyncConnector getSynchronousUi()
	{
		return UiSyncConnector.getInstance();
	}

	public static String getAuthorization(IBusinessObject object, String authorizationType)
	{
		if(object==null && authorizationType==null)
			;
		return null;
	}

	public static int getLimitTime()
	{
		return StoreDB.getInstance().getStoreProfile().getBusinessLimits().getFcOrderTakerTimeOver();
	}

	public static int getLimitPayTime()
	{
		return StoreDB.getInstance().getStoreProfile().getBusinessLimits().getFcCashieringTimeOver();
	}

	public static void handleMemoryStore(TlogTransaction record)
	{
		CoreEntityHelper.write(record);
	}

	public static void handleMemoryRecall(TlogTransaction record)
	{
		CoreEntityHelper.write(record);
	}

 	/**
 	 * CoreEntityHelper.commit must return a Boolean here, otherwise the cast throws.
 	 */
 	public static boolean handleEndOfDay(TlogText record)
 	{
 		return ((Boolean)CoreEntityHelper.commit(record, false)).booleanValue();
 	}

 	/**
 	 * After the commit, the event recorder, which must implement ITlogSync, is told the day has
 	 * begun.
 	 */
 	public static boolean handleBeginOfDay(TlogText record)
  {
    boolean result = ((Boolean)CoreEntityHelper.commit(record)).booleanValue();
    ITlogSync telog = (ITlogSync)PosDB.getInstance().getEventRecorder();
    telog.dayBegin();
    return result;
  }

 	public static void handleForeverDataEOD(TlogLongText record)
  {
    LOG.info(strings[8]);
    // The commit flag is whether the way station answers a ping at this moment.
    CoreEntityHelper.commit(record, isWSOnLine());
  }

	/**
	 * When the session flag strings[27] is "true", the new sale may reuse an earlier order's major
	 * number. That order is the view stored under strings[29] if the register knows it, else the
	 * last transaction. With askToDelete the user confirms by order number. The begin-sale record
	 * takes the sale type from strings[30], which must hold an Integer, plus the next kind, major
	 * (-1 for a new one), coupon number, POS id and breakfast flag.
	 */
	public static Transaction createTransaction(boolean askToDelete)
	{
		IRegister register = BusinessObjectHelper.getRegister();
		int major = -1;
		if (Boolean.valueOf((String)SessionContext.getInstance().get(strings[27])).booleanValue())
		{
			IView tempView = (IView)SessionContext.getInstance().get(strings[29]);
			IOrderSummary tempOrderSum = null;
			if (tempView != null) {
				tempOrderSum = register.getTransaction(tempView.getOrderKey());
			}
			if (tempOrderSum == null) {
				tempOrderSum = register.getLastTransaction();
			}
			String orderNumber = new StringBuffer().append(tempOrderSum.getMajor()).append("").append(tempOrderSum.getMinor()).toString();
			boolean answer = true;
			if (askToDelete){
				answer = BusinessObjectHelper.getSynchronousUi().showYesNoDialog(
				I18nMessage.getInstance().getTextMessage(strings[28],
					new Object[]{orderNumber}));
			}
			if (answer)
			{
				major = tempOrderSum.getMajor();
			}
			// The flag is cleared only when the user was asked and declined, or when debugFlag is
			// set; without askToDelete it stays for later calls.
			if(askToDelete && (!answer || debugFlag))
			{				
				SessionContext.getInstance().remove(strings[27]);
				BusinessObjectHelper.getAsynchronousUi().showMessageText("");	
			}
		}
		// Cleared on every call so a stale view cannot pick the major of a later sale.
		SessionContext.getInstance().remove(strings[29]);

		CoreEntityHelper.commit(TransactionTelogHelper.createTElogBeginSale(
								((Integer)SessionContext.getInstance().get(strings[30])).intValue(),
								register.getNextTransactionKind(), major, register.createNextCouponNumber(), register.getPosId(), SystemHelper.isBreakfastPeriod(new Date())));

		return register.getCurrentTransaction();
	}

	public static void handleSpecialTransaction(int pot)
	{
		CoreEntityHelper.commit(TransactionTelogHelper.createTElogChangeSaleKind(pot));
	}

	public static void handleCancelTransaction()
	{
		CoreEntityHelper.commit(TransactionTelogHelper.createTElogResetTransaction());
	}

	public static void handleOperatorIO(IRegister register, TlogOperator record)
	{
		// Rechecks block time after the login or logout record so the status queries above see the
		// new state.
		CoreEntityHelper.commit(record);
		register.checkBlockTime(false);
	}

	/**
	 * @param message - text shown to the manager
	 * @param levelParam - configuration parameter holding the required security level
	 * @return true if a manager with enough security level authorized
	 * @throws XMLException
	 */
	public static boolean getManagerAuthorization(String message, String levelParam) throws XMLException
	{
		return getManagerAuthorization(message, decodeAuthorizationLevel(levelParam));
	}
	
	public static int decodeAuthorizationLevel(String levelParam) throws XMLException
	{
		// Looks the level up in section strings[116]. A missing entry throws XMLException naming
		// levelParam, and a non-numeric one throws NumberFormatException.
		String authParam = StoreDB.getInstance().getConfig().getParameter(strings[116], levelParam);
		if (authParam == null)
			throw new XMLException(strings[117], new String [] {levelParam});	    
		return Integer.parseInt(authParam);
	}

	/**
	 * A one-shot bypass comes first: if the session Boolean strings[140] is TRUE, it is reset and
	 * access is granted with no prompt, no record and no manager set. Otherwise the configured
	 * source decides between a magnetic card and a PIN with password. On success the authorization
	 * is written to the event log and the member becomes the register's manager.
	 */
	public static boolean getManagerAuthorization(String message, int securityLevel)
	{
		// The entry must hold a Boolean; a missing entry makes the unboxing throw.
		if(((Boolean)SessionContext.getInstance().get(strings[140])).booleanValue())
		{
			LOG.debug(strings[129]);

			SessionContext.getInstance().set(strings[140], Boolean.FALSE);

			return true;
		}


		String accessFrom = StoreDB.getInstance().getConfig().getParameter(
								strings[127],
								strings[123],
								strings[136]);
		boolean accessGranted = false;
        CrewMember member = null;
        
        // Card mode: the card bytes identify the manager and no password is asked.
        if (accessFrom.equals(strings[126]))
        {
            byte [] resultRead = null;
            try {
                resultRead = JposAdaptersHelper.readMagneticCard(
                        I18nMessage.getInstance().getTextMessage(strings[124],
                                new String[]  { message }));
            } catch (IndexOutOfBoundsException e) {
                LOG.warn(strings[135]);
                String msg = I18nMessage.getInstance().getTextMessage(strings[128]);
                getSynchronousUi().showMessageDialog(msg);
            }
            if (resultRead != null)
            {
                try {
                    member = CrewMember.createManager(resultRead);
                    // Denied when the card maps to no manager or to one below the required level.
                    accessGranted = (member != null && member.getSecurityLevel() >= securityLevel);
                    if (!accessGranted)
                    {
                        String errorMsg = I18nMessage.getInstance().getErrorMessage(strings[138]);
                        BusinessObjectHelper.getSynchronousUi().showMessageDialog(errorMsg);
                    }
                } catch (CrewMemberException e) {
                    getSynchronousUi().showMessageDialog(e.getMessage());
                }
            }
        }
        else
	    {
            try {
                String pin = "";

                String defaultEntry = StoreDB.getInstance().getConfig().getParameter(
    							strings[127],
    							strings[130],
    							strings[122]);
                String autoTimeout = StoreDB.getInstance().getConfig().getParameter(
    							strings[127],
    							strings[139],
    							strings[132]);
                // The PIN is typed on the keyboard when defaultEntry equals strings[134],
                // otherwise on the calculator. Both prompts use the configured timeout, which must
                // be numeric.
                if (defaultEntry.equals(strings[134]))
                {
                    pin = getSynchronousUi().showKeyboardEntry(
                            I18nMessage.getInstance().getTextMessage(strings[131],
                                    new String[] { message }),
                                    "",
                                    false, Integer.parseInt(autoTimeout));
                    // A cancelled or empty PIN denies silently, with no error message.
                    if (pin==null || pin.equals(""))
                    {
                        return false;
                    }
                }
                else
                {
                    pin = getSynchronousUi().showCalculator(
        							0,
        							I18nMessage.getInstance().getTextMessage(strings[131],
        									new String[] { message }),
        									"",
        									true, Integer.parseInt(autoTimeout));
                    if (pin==null || pin.equals(""))
                    {
                        return false;
                    }
                }

                // An unknown PIN shows a message and denies.
                member = CrewMember.createManager(pin);
                if (member==null)
                {
                    getSynchronousUi().showMessageDialog(
                            I18nMessage.getInstance().getTextMessage(strings[137]));
                    return false;
                }

    			String password = getSynchronousUi().showCalculator(	0,
    											I18nMessage.getInstance().getTextMessage(strings[125],
    																new String[] { message }),
    											"",
    											true, 16);
    			if (password==null || password.equals(""))
    				return false;

    			// A wrong password shows a message and denies before the level check.
    			if (!member.login(password))
    			{
    				getSynchronousUi().showMessageDialog(
    							I18nMessage.getInstance().getTextMessage(strings[133]));
    				return false;
    			}

    			accessGranted = (password.length() != 0 && member.getSecurityLevel() >= securityLevel);
            } catch (CrewMemberException e) {
                getSynchronousUi().showMessageDialog(e.getMessage());
            }
		}

		// accessGranted is true only after member was set, so member is non-null here.
		if(accessGranted)
		{
	        Transaction transaction = getRegister().getCurrentTransaction();
	        persistAuthorization(member.getId(), member.getSecurityLevel(), message, transaction);

	        getRegister().setManager(member);
        }

		return accessGranted;
	}

    /**
     * Writes record type 210 with the operator id, level and message. The current order number is
     * added only when a transaction exists. This uses write, not commit.
     */
    private static void persistAuthorization(String operatorId, int securityLevel, String message, Transaction tx)
    {
        TlogText record = (TlogText)TELogHandler.create(210);
        record.setTlogText1(operatorId);
        record.setTlogText2(String.valueOf(securityLevel));
        record.setTlogText3(message);
        if (tx != null)
            record.setTlogText4(tx.getOrderNumber() + "");
        CoreEntityHelper.write(record);
    }

	public static Transaction getCurrentTransaction()
	{
		return BusinessObjectHelper.getRegister().getCurrentTransaction();
	}

	public static ITransaction getLastTransaction()
	{
		return BusinessObjectHelper.getRegister().getLastTransaction();
	}

    /**
     * Brackets the recall in an event-recorder transaction. On success the hidden events are ended
     * and kept. On failure the current transaction is reset and the events are rolled back, so a
     * failed rebuild leaves no open sale.
     */
    public static boolean rebuildTransaction(IView view)
	{
        PosDB posDB = PosDB.getInstance();
        
        // Hide events from the current transaction
        posDB.getEventRecorder().beginTransaction();
        
        startRecalledTransaction(view);
		Transaction transaction = getCurrentTransaction();

		if (TransactionRebuilder.rebuildTransaction(transaction, view))
		{
			// After a successful rebuild on a navy base, a transaction without a foreign tender
			// type gets the store's tender committed.
			if (ForeignCurrencyHelper.isNavyBase() && transaction.getForeignTenderType() == null)
                ForeignCurrencyHelper.commit(
                        StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreTenderId());

            // Clear the hidden events of the recalled transaction
            posDB.getEventRecorder().endTransaction();
			return true;
		}
		
		BusinessObjectHelper.getRegister().resetCurrentTransaction();

		// Clear the hidden events of the recalled transaction
		posDB.getEventRecorder().rollBackTransaction();
		return false;
	}
    
	/**
	 * Descends through choice items to the first sub-item with a positive quantity, recursively. A
	 * non-choice item, or a choice with no positive sub-item, is returned itself.
	 */
	private static TransactionItem getProductFromTransactionItemChoice(TransactionItem ti)
	{
		if(ti.isChoice())
			for(Iterator iterator = ti.getTransactionItems().iterator(); iterator.hasNext();)
			{
				TransactionItem tiChoice = (TransactionItem)iterator.next();
				if(tiChoice.getQuantity() > 0)
					return getProductFromTransactionItemChoice(tiChoice);
			}

		return ti;
	}

	public static boolean canChangeItemPrices()
	{
		// Returns false only when the setting, which defaults to strings[90], equals strings[88],
		// ignoring case.
		return !StoreDB.getInstance().getConfig().getParameter(strings[107], strings[106], strings[90] ).
				equalsIgnoreCase( strings[88] );
	}

	public static boolean changeItemPrices(Transaction transactionParam, IView doSaleView)
	{
		return changeItemPrices(transactionParam, doSaleView, null, null, 0, 0, 0);
	}

	/**
	 * Copies prices from the view onto the transaction in three modes, chosen by which of item and
	 * item1 is null. With neither, totals are overwritten and each item view is processed. With
	 * only item, every top-level transaction item is matched against it. With both, a matching
	 * item takes the view price and both trees are walked further. The result is true when any
	 * unit price differed.
	 */
	private static boolean changeItemPrices(Transaction transactionParam, IView doSaleView, IItemView item, TransactionItem item1, int level, int quantity, int promoQuantity)
	{
		boolean changed = false;
		     
        if (transactionParam==null||doSaleView==null)
			return changed;

		if(item == null)
		{
			// A total or tax mismatch is only logged at debug level; the view's totals overwrite
			// the transaction's either way.
			if(!(transactionParam.getTotalAmount(1).compareTo(doSaleView.getTotalAmount()) == 0 &&
				 transactionParam.getTaxAmount(1).compareTo(doSaleView.getTotalTax()) == 0))
			{
				StringBuffer warnMsg = new StringBuffer();
				warnMsg.append(strings[120]).append(transactionParam.getOrderKey()).append(strings[119]).append(
				transactionParam.getTotalAmount(1)).append(strings[103]).append(
				transactionParam.getTaxAmount(1)).append(strings[118]).append(
				doSaleView.getTotalAmount()).append(strings[103]).append(
				doSaleView.getTotalTax()).append("");
				
				LOG.debug(warnMsg.toString());		
			}

			transactionParam.updateTotalProductAmount(doSaleView.getTotalAmount(), 1);

			transactionParam.updateTotalTaxAmount(doSaleView.getTotalTax(), 1);

			for(Iterator iterator = doSaleView.getItemView().iterator(); iterator.hasNext();)
	 		{
	 			IItemView itemView = (IItemView)iterator.next();
	 			// The recursive call comes before "|| changed" so it runs for every item;
	 			// reversing the operands would skip items once one had changed.
	 			changed = changeItemPrices(transactionParam, doSaleView, itemView, item1, 0, quantity, 0) || changed;
	 			if (debugFlag) break;
	 		}
	 		return changed;
		}
		else if(item1 == null)
		{
			TransactionItem transactionItem = transactionParam.getItem("");
			if(transactionItem == null)
				return changed;

			// Walks the first item, then the items keyed 1, 2, 3 and so on, stopping at the first
			// missing key.
			for(int i = 0; transactionItem != null;)
			{
				changed = changeItemPrices(transactionParam, doSaleView, item, transactionItem, 0, quantity, 0) || changed;
				i++;
				transactionItem = transactionParam.getItem(i + "");
			}
		}
		else
		{
			// For a class-4 item at quantity 0, its first child is matched using item1's own
			// quantity.
			if(item1.getProductClass() == 4)
			{
				TransactionItem transactionItem = item1.getItem("");
				if(quantity == 0)
					changed = changeItemPrices(transactionParam, doSaleView, item, transactionItem, level, quantity > 0 ? item1.getQuantity() * quantity : item1.getQuantity(), 0) || changed;
			}
			// Sum of the view item's promo quantities, subtracted below from class-3 quantities.
			int promoQty = 0;
			for(int i = 0; i < item.getPromoQuantities().length; i++)
			{
				promoQty += item.getPromoQuantities()[i];
				if (debugFlag) break;
			}

			// Matches on product code when the view level is non-zero or equals the recursion
			// level, and the quantity is at most 1.
			if(item1.getProductCode().equals(item.getProductCode()) && (item.getLevel() != 0 || item.getLevel() == level) && quantity <= 1)
			{
				// A missing unit price is written back into the view as zero before comparing.
				if(item.getUnitPrice() == null)
					item.setUnitPrice(new BigDecimal(0.0D));
				if(item.getUnitPrice().compareTo(item1.getProductPrice()) != 0)
                    changed = true;

				item1.setProductPrice(item.getUnitPrice(), item.getTotalTax(), quantity);

				for(Iterator iterator = item.getItems().iterator(); iterator.hasNext();)
				{
					IItemView iItemView = (IItemView)iterator.next();
					changed = changeItemPrices(transactionParam, doSaleView, iItemView, item1, level + 1, quantity, promoQty) || changed;
					if (debugFlag) break;
				}

			}

			// Children are walked only for classes 3 and 4, skipping zero-quantity ones. A class-3
			// item with quantity 3 and promo total 1 passes 2 down; class 4 multiplies the running
			// quantity by its own for non-zero children.
			TransactionItem transactionItem = item1.getItem("");
			if(transactionItem == null)
				return changed;
			
			for(int i = 0; transactionItem != null;)
			{
				if(item1.getProductClass() == 3 || item1.getProductClass() == 4)
				{
					if(item1.getProductClass() == 3)
						quantity = item1.getQuantity() - promoQty;

					if(item1.getProductClass() == 4 && transactionItem.getQuantity() != 0)
						quantity *= item1.getQuantity();

					changed = changeItemPrices(transactionParam, doSaleView, item, transactionItem, level + 1, quantity, promoQty) || changed;
					do
					{
						i++;
						transactionItem = item1.getItem(i + "");
					} while(transactionItem != null && transactionItem.getQuantity() == 0);
				}
				else
					transactionItem = null;
			}
		}
		return changed;
	}

	/**
	 * Splits the view's order key into service prefix, sequence number and author id. It begins a
	 * sale with the view's type, kind and major, restores major, minor and production side,
	 * commits the special status and marks the sale start as normal. The order matters, since the
	 * updates apply to the transaction that the begin-sale commit made current.
	 */
	private static void startRecalledTransaction(IView doSaleView)
	{
		ServiceKey posKey =
			ServiceKey.getRef(ServiceKey.getPrefix(doSaleView.getOrderKey()));

		long orderNumber  = ServiceKey.getSeqNumber(doSaleView.getOrderKey());
        String author     = posKey.getId(doSaleView.getOrderKey());

		CoreEntityHelper.commit(TransactionTelogHelper.createTElogBeginSale(
								doSaleView.getSaleType(),
								doSaleView.getTransactionKind(),
								doSaleView.getMajor(),
								orderNumber,
								author,
								SystemHelper.isBreakfastPeriod(new Date())));

		Transaction currentTransaction = getCurrentTransaction();
		currentTransaction.updateProductionValues(
			doSaleView.getMajor(),
			doSaleView.getMinor(),
			doSaleView.getProductionSide());

		CoreEntityHelper.commit(TransactionTelogHelper.createTElogSpecialStatus(doSaleView.getSpecialStatus()));

        SessionContext.getInstance().set(strings[105],
    			ISessionContext.SALE_START_TYPE_NORMAL);
	}

	/**
	 * Sizing is off here, so an InvalidProductSizeException is turned into a null result.
	 */
	public static IProduct getProduct(String productCode, int productClass, int status, boolean fromRepository) throws ProductNotFoundException, InvalidProductStateException
	{
		try
		{
			return getProduct(productCode, productClass, status, false, fromRepository);
		}
		catch(InvalidProductSizeException _ex)
		{
			return null;
		}
	}

	/**
	 * Loads the product either from the repository, filtered by class and status, or from
	 * ProductDb by code. It then rejects a missing product, a status other than 1, and a product
	 * not distributed to this register's POD, and finally optionally replaces it with its sized
	 * variant.
	 */
	public static IProduct getProduct(String productCode, int productClass, int status, boolean setSize, boolean fromRepository) throws ProductNotFoundException,
				InvalidProductSizeException, InvalidProductStateException
	{
	    
		IProduct product = null;
        if (fromRepository)
            product = ProductRepository.getInstance().get(productCode, productClass, status);
        else 
        {
            product = ProductDb.getInstance().getProduct(productCode);
        }

		if(product == null)
			throw new ProductNotFoundException(strings[33], productCode);

		if(product.getStatusCode() != 1 )
		{
			StringBuffer errorMsg = new StringBuffer();
			errorMsg.append(product.getProductName().getLongName()).append("").append(product.getProductCode()).append("");
			throw new InvalidProductStateException(strings[32], errorMsg.toString());
		}
		int pod = getRegister().getPodId();
		boolean onThePoint = false;
		
		// A product without distribution or point data counts as not available on this POD.
		if (product.getDistribution() != null && product.getDistribution().getPoint() != null ){
		    onThePoint = product.getDistribution().getPoint().get(pod);
		}
		if (!onThePoint)
		{
			StringBuffer errorMsg = new StringBuffer();
			errorMsg.append(product.getProductName().getLongName()).append("").append(product.getProductCode()).append("");
			String podName = ConstantTranslator.getTranslation(4, pod);
			throw new InvalidProductStateException(strings[34], new String[] { errorMsg.toString(), podName });
		}

		if(setSize)
			product = getSizedProduct(product, productClass, status);

		return product;
	}

	/**
	 * Reads the size index from session entry strings[68], which must hold an Integer. An index of
	 * 0 or less returns the product unchanged. Otherwise the Size whose entry text equals the
	 * index is chosen, so index 2 picks entry "2". Its code is loaded through the four-argument
	 * getProduct, that is from ProductDb without further sizing.
	 */
	private static IProduct getSizedProduct(IProduct product, int productClass, int status) throws ProductNotFoundException, InvalidProductSizeException, InvalidProductStateException
    {
		int sizeIdx = ((Integer)SessionContext.getInstance().get(strings[68])).intValue();
		if(sizeIdx <= 0)
			return product;
		if(product.getSizeSelection() == null)
			throw new InvalidProductSizeException(strings[75]);

		ArrayList sizes = product.getSizeSelection().getSize();

		Size size = null;
		Size currentSize = null;

		for(int i = 0; i < sizes.size(); i++)
		{
			currentSize = (Size)sizes.get(i);

			if(currentSize.getEntry().equals(sizeIdx + "") && !debugFlag)
			{
				size = currentSize;
				break;
			}
		}

		if(size != null)
			return getProduct(size.getCode(), productClass, status, false);
		else
			throw new InvalidProductSizeException(strings[75]);
	}
	
	public static Map getProducts()
	{
		return ProductRepository.getInstance().getRepository();
	}

	public static boolean isModifyMode()
	{
		return true;
	}

	public static void resetQuantityHandlers()
	{
		// Mode -1 makes findRealQuantity treat the next quantity as a change from the old one.
		getRegister().setRuntimeChangeMode(-1);
		getRegister().resetQuantity();
	}

	/**
	 * Shows a preview and then prints, saves, sends to the backroom or cancels, depending on the
	 * behaviour bits and the user's choice. Bit 4 hides the previewer except on a simulated POS,
	 * bit 0x200 forces the printer chooser, and bit 0x400 suppresses printing. Returns true on
	 * print success, save, backroom or cancel. With behaviour 0x404 and no file redirection, the
	 * response becomes print while printing is off, so none of the other branches match and the
	 * result is false.
	 */
	public static boolean performReportPrint( 
	                final String reportData, final ActionCommandInterface command, int behaviour ) throws RecoverableException {
		boolean returnCode = false;		
		
		String[] response = { UiRequest.PREVIEW_CANCEL } ;
		
		boolean showPreviewer = ( behaviour & 4 ) == 0;
		boolean forceChooser = (behaviour & 0x200) != 0;
		boolean showPrinter = ( behaviour & 0x400 ) == 0;
		
		if (!showPreviewer && SimulatorHelper.getInstance().getDynamicMode().isOnSimulation(getRegister().getPosId())) {
		    showPreviewer = true;
		}
		
		// The preview appears only when it is enabled and print output is redirected to the
		// screen.
		boolean previewShown = showPreviewer && PrinterFlowControl.hasRedirectedToScreen();
		if ( previewShown )
		{
            String previewTitle = (String)
                SessionContext.getInstance().get(strings[62]); 
            
            // if the register has no way station, remove the matching part from the preview title
            if ( getRegister().getWayStationName() == null) {
                previewTitle = previewTitle.replaceAll(strings[61], "");
            }
            
            response = getSynchronousUi().showPrintPreview( reportData, previewTitle );
		}
		// Without a preview, and unless output goes to a file, the response is forced to print.
		// With file redirection it stays cancel.
		if ( (!previewShown || debugFlag) && !PrinterFlowControl.hasRedirectedToFile() ) 
		{
			response = new String[] { String.valueOf( UiRequest.PREVIEW_PRINT ) } ;
		}
		
		if ( showPrinter && ( !showPreviewer || UiRequest.PREVIEW_PRINT.equals(response[0])) )
		{
	        // Retries until printing succeeds or the user gives up. When several printers serve
	        // the print service, a chosen printer becomes preferred and the print is retried. A
	        // forced chooser that gets no answer loops again.
	        for (;;) 
	        {
                getAsynchronousUi().showMessageText(
                    I18nMessage.getInstance().getTextMessage(strings[60]));
                try {
                    returnCode = command.process();
                    if ( returnCode && !debugFlag) break;
                    getAsynchronousUi().showMessageText(
                        I18nMessage.getInstance().getTextMessage(strings[63]));
                } catch (RecoverableException e) {
                    getAsynchronousUi().showMessageText(e.getMessage());
                }
                
				ServiceKey printKey = ServiceKey.getRef(strings[59]);
                UsedServices usedServices = NewPOS.getService().getUsedServices();
				
				UsedService printService = 
				    usedServices != null ? usedServices.getUsedService(strings[59]) : null;
				if (printService !=null && printService.getMember()!=null 
						&& printService.getMember().size() > 1) 
				{
					String[] printers = new String[printService.getMember().size()];
			 		for (int i=0; i<printService.getMember().size(); i++)
			 		{
						// Member names are turned into service keys and back into ids for the
						// chooser list.
						printers[i] = printKey.getId(
								printKey.getKey( ( ( Member ) printService.getMember().get(i) ).getName()));
						if (debugFlag) break;
			 		}

	    				
		 	 		String errMsg = 
		 	 		    I18nMessage.getInstance().getTextMessage(strings[64]);
		 	 		String selected = 
		 	 		    getSynchronousUi().showElementChooser(errMsg, printers, forceChooser==false);
	 	 			if (selected!=null)
	 	 			{
	 	 				PrinterFlowControl.setPreferredPrinterName(selected);
		 	 			if (!debugFlag) continue;
	 	 			}
	 	 			if (forceChooser)
	 	 			{
	 	 				continue;
	 	 			}
	 	 			returnCode = false;
	 	 			if (!debugFlag) break;
				}
				
	 			// With a forced chooser, failure shows a message and shuts the POS down with type
	 			// 92.
	 			if (forceChooser)
	 			{
	 				// impossible to go on, need to stop working process
	 				getSynchronousUi().showMessageDialog( I18nMessage.getInstance().getTextMessage(strings[65]));
                    PosShutdown.performShutdownByType(92);
	 			}
	
	 			if (!forceChooser || debugFlag)
	 			{
					// Otherwise the user may retry when the service has any member; declining
					// shows a final error and returns false.
					if (printService !=null && printService.getMember()!=null  
							&& printService.getMember().size() > 0 
				    		&& getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(strings[58]))
				    		&& !debugFlag ) 
					{
						continue;
					}
					
					getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[57]));
	 			}

				returnCode = false;
				break;
	        }
		}
		else
		{
	        // A save writes the report to the file name in response[1], and a write failure shows
	        // that name and the error.
	        if ( UiRequest.PREVIEW_SAVE.equals(response[0]) )
	        {
	            String fileName = response[1]; 
	            try {
	                getAsynchronousUi().showMessageText(
	                    I18nMessage.getInstance().getTextMessage(strings[55]));
	                FileHelper.write( reportData, fileName );
	                returnCode = true;
	            } catch (Exception e) {
	                getSynchronousUi().showMessageDialog(
	                    I18nMessage.getInstance().getTextMessage(strings[56],
	                            new Object[] {fileName, e.getMessage()}));
	            }
	        }
	        
	        if ( UiRequest.PREVIEW_BACKROOM.equals(response[0]) )
	        {
	        	new BackroomPrintCommand( reportData ).process();
	        	returnCode = true;
	        }
	
	        if ( UiRequest.PREVIEW_CANCEL.equals(response[0]) )
	        {
	            returnCode = true;
	        }
		}
        
        // Clears the status message on every path that returns.
        getAsynchronousUi().showMessageText("");
                    
		return returnCode;
	}

	/**
	 * Retrocompatibile method calling correlate method with flags as 0.
	 * @see BusinessObjectHelper#performReportPrint(String, ActionCommandInterface, int)
	 */
	public static boolean performReportPreviewer(String reportName, ActionCommandInterface print) throws RecoverableException {
	    // Behaviour 0: previewer on, chooser not forced, printing allowed.
	    return performReportPrint(reportName, print, 0);
	}

	public static int getSaleWeekDay()
	{
		// Needs a current transaction, as getSaleTime does.
		return getRegister().getCurrentTransaction().getDayOfWeek();
	}

	public static int getSaleTime()
	{
		return getRegister().getCurrentTransaction().getSaleTime();
	}

	public static void resetUITimer()
	{
		getAsynchronousUi().stopTimer();
		getAsynchronousUi().showOrderTimer();
	}

	public static ICashFlow getCashFlow()
	{
		return getRegister().getCashFlow();
	}

	public static IProductMix getProductMix()
	{
		return getRegister().getProductMix();
	}

	/**
	 * Lists the tender types whose produced amount exceeds a non-zero skim limit, comparing local
	 * amounts for local-currency tenders and foreign amounts for the rest. The names are appended
	 * with separator strings[103]. BigDecimal.compareTo returns exactly -1, 0 or 1, so "!= 1"
	 * means not above the limit.
	 */
	public static void performSkimWarning()
	{
		ArrayList tenderTypes = StoreDB.getInstance().getTenderTypes().getTenderType();
		StringBuffer warningText = new StringBuffer();
		for(Iterator iterator = tenderTypes.iterator(); iterator.hasNext();)
		{
			TenderType tenderType = (TenderType)iterator.next();
			String conversionCode = tenderType.getTenderId();
			BigDecimal limit = tenderType.getDefaultSkimLimit();
			if(limit != null && limit.compareTo(ZERO) != 0)
			{
				if(tenderType.isLocalCurrency())
				{
					if(getCashFlow().getProducedLocalAmount(conversionCode).compareTo(limit) != 1)
						continue;
			 		warningText.append(tenderType.getTenderName().toUpperCase()).append(strings[103]);
			 		if (!debugFlag) continue;
				}
				if(getCashFlow().getProducedForeignAmount(conversionCode).compareTo(limit) == 1)
				{
			 		warningText.append(tenderType.getTenderName().toUpperCase()).append(strings[103]);
			 		if (debugFlag) break;
				}
			}
		}

		if(warningText.length() > 0)
		{
			// Cuts the final two characters before the list is shown.
			warningText.setLength(warningText.length() - 2);
			getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[104], new String[] {
				warningText.toString()
			}));
		}
	}

	/**
	 * Uses the next non-accounting number with major -1 and POS function 1. The committed result
	 * must be an IView.
	 */
	public static IView createNonAccountingOrder()
	{
        IRegister register = BusinessObjectHelper.getRegister();
        long ecrNonAccountingNumber = register.nextNonAccountingNumber();
        TlogTransaction telog = TransactionTelogHelper.createTElogNonAccountingOrder(
			    ((Integer)SessionContext.getInstance().get(strings[30])).intValue(),
				register.getNextTransactionKind(), -1,
				ecrNonAccountingNumber, register.getPosId(), false);
		telog.setTlogPosFunction(1);
		return (IView)CoreEntityHelper.commit(telog);
	}

	public static void resetSizeSelection()
	{
		// -1 makes getSizedProduct leave products unsized until a size is chosen again.
		SessionContext.getInstance().set(strings[68], new Integer(-1));
		getAsynchronousUi().setSizeIndicator("");
	}

	/**
	 * An empty string counts as a number; null throws.
	 */
	public static boolean isNumber(String pin)
	{
		for(int i = 0; i < pin.length(); i++)
		{
			if(!Character.isDigit(pin.charAt(i)))
				return false;
            if (debugFlag) break;
		}

		return true;
	}

	public static void showScreen(String screenId)
	{
        // screenId must parse as an integer, else NumberFormatException.
        Integer idScreen = Integer.valueOf(screenId);
		getAsynchronousUi().loadScreen( idScreen );
	}
	
	/**
	 * Local locks are cleared even when the way station is offline, in which case the result is
	 * false. Any Throwable is logged and also gives false.
	 */
	public static boolean unlockSWScreens()
	{
		try
        {
			getAsynchronousUi().resetSWScreenLocks();
			if (!isWSOnLine()) return false;
			return new UnlockSWSyncScreenAccessCommand().process();
        }
		catch(Throwable e)
        {
			LOG.error(strings[31], e);
			return false;
        }
	}

	/**
	 * Allows access when offline, when the query fails or on any Throwable. Access is refused,
	 * with a message naming the owner, only when the query succeeds and reports the screen cannot
	 * be locked.
	 */
	public static boolean checkSWScreenAccess(String screenId)
	{
		try
		{
			if (!isWSOnLine()) return true;
			
			QuerySWSyncScreenAccessCommand command = new QuerySWSyncScreenAccessCommand(screenId);
			
			if(!command.process() || command.canLockScreen())
				return true;
			
			getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[25], new String [] 
			                  {Integer.parseInt(command.getOwnerId().substring(3)) + ""}));
		}
		catch(Throwable e)
		{
			LOG.error(strings[26], e);
			return true;
		}

		return false;

	}

	/**
	 * The lock is recorded locally only after checkSWScreenAccess allows it.
	 */
	public static boolean lockSWScreen(String screenId)
	{
		if(checkSWScreenAccess(screenId))
		{
			getAsynchronousUi().addSWScreenLock(screenId);
			return true;
		}

		return false;
	}

	public static void returnToPreviousScreen()
	{
		showScreen(strings[86]);
	}

	/**
	 * Builds two lines for every customer display. The first is the flag, the product name and an
	 * optional total; the second is the price line, which may be empty.
	 */
	public static void updateCustomerDisplay(IProduct product, int flag, String totalAmount) 
				throws CustomerDisplayException
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(flag);
		buffer.append(" ");
		
		buffer.append(getProductName(product));
	  	if (totalAmount != null) 
		{
		  	buffer.append(" ");
		  	buffer.append(totalAmount);
	  }
		buffer.append("\n");
		buffer.append(getProductTotalPrice(product, flag));
		
    JposAdaptersHelper.displayTextAtCustomerDisplays(buffer.toString());
	}
	
	public static void updateCustomerDisplay(IProduct product, String totalAmount) 
				throws CustomerDisplayException
	{
		updateCustomerDisplay(product, 1, totalAmount);
	}
	
	public static void updateCustomerDisplay(IProduct product, int flag) 
				throws CustomerDisplayException
	{
		// A flag of 0 or less is shown only when display parameter 3 is true.
		if (flag <= 0 && !Boolean.valueOf(PosDB.getInstance().getPosConfigurationValue(strings[94], PosDB.CUSTOMER_DISPLAY_PARAMETERS, 3)).booleanValue()) return;
		
    updateCustomerDisplay(product, flag, null);
	}
	
	private static String getProductName(IProduct product)
	{
		ProductName productName = product.getProductName(StoreDB.getInstance().getStoreProfile().getLocalization().getLocale());
		// Display parameter 1 chooses the long name, otherwise the short one, in the store locale.
		if ( Boolean.valueOf(PosDB.getInstance().getPosConfigurationValue(strings[94], PosDB.CUSTOMER_DISPLAY_PARAMETERS, 1)).booleanValue() )
		  return productName.getLongName();
		else
		  return productName.getShortName();
	}

	private static String getProductTotalPrice(IProduct product, int flag)
	{
		// Shown only when display parameter 0 is true. Price-list entry 0 for the sale's weekday
		// and time is multiplied by the flag: flag 2 at 1.50 shows 2, the currency symbol and the
		// formatted 3.00. A current transaction is required.
		if ( Boolean.valueOf(PosDB.getInstance().getPosConfigurationValue(strings[94], PosDB.CUSTOMER_DISPLAY_PARAMETERS, 0)).booleanValue() )
		{
			StringBuffer priceBuffer = new StringBuffer();
			priceBuffer.append(flag);
			priceBuffer.append(ForeignCurrencyHelper.getCurrencySymbol());
      priceBuffer.append(
          NumberHelper.formatNumber(
              product.getPriceList().getPrice(
                  0, 
                  getSaleWeekDay(), 
                  getSaleTime()).getPrice().multiply(new BigDecimal((double) flag))));
			return priceBuffer.toString();
		}

		return "";
	}
	
	public static void handleSaleTaxInfo(String xmlData)
	{
	  // Written with write, not commit.
	  CoreEntityHelper.write(TELogHandler.createTlogSaleTaxInfo(xmlData));
	}
	
	public static boolean synchronizeDateTimeWithWayStation()
	{
		try
        {
			// Any failure, including a Throwable, gives false.
			return new SyncDateTimeCommand().process();
        }
		catch(Throwable e)
        {
			return false;
        }
	}

	public static int getSaleType()
	{
        Object saleType = SessionContext.getInstance().get(strings[30]);
        // -1 when no sale type is stored.
        if (saleType == null) return -1;
        return ((Integer)saleType).intValue();
	}
	
	public static boolean updateProductionEnvironment(ITransaction transaction, IView view)
    {
	    return updateProductionEnvironment(transaction, view, false);
	}

	/**
	 * Runs ProcessStoreCommand until it succeeds, or until the user stops when the store step is
	 * mandatory; a MessagingException counts as a failure. When the step is not mandatory, the
	 * first result is ignored and true is returned. The saved status message is restored in the
	 * finally block.
	 */
	public static boolean updateProductionEnvironment(ITransaction transaction, IView view, boolean updateOnlyWaySta)
    {
		boolean updated;
		int attemptNumber = 1;
		boolean singlePosMode = SystemHelper.isOrderTaker();
		int retries = 0;
		getAsynchronousUi().saveMessageText();
        try
        {
    		do
    		{
    		    try
                {
    		    	updated = new ProcessStoreCommand(transaction, view, updateOnlyWaySta).process();
                }
    		    catch(MessagingException e)
                {
    		        updated = false;
                }
    			if(!updated && STORE_IS_MANDATORY)
                {
	    			// With MAX_TRY_UPDATE_QUE 3: failures one and two show attempt numbers 2 and 3
	    			// and wait 600 ms each, and the third failure moves on to the prompts.
	    			if(retries++ < MAX_TRY_UPDATE_QUE - 1)
	    			{
	                    getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(strings[21],
	                            new String[] {Integer.toString(retries + 1) }));
	
	                    ThreadHandler.sleep((businessObjectHelperClass==null?(businessObjectHelperClass = loadClass(strings[20])):businessObjectHelperClass), 600L);
	    				if (!debugFlag) continue;
	    			}
	    			getAsynchronousUi().restoreMessageText();
	    
	    			// Except on POD 9, with the network cable connected, the user may switch
	    			// failover; the count then restarts whether or not the switch worked.
	    			if (getRegister().getPodId() != 9 && CommManager.isNetworkCableConnected() &&
							getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(strings[17])))
					{
						if (!NewFailoverHelper.switchAutomatically())
						    LOG.error(strings[22]);
						retries = 0;
						if (!debugFlag) continue;
					}
	    			
	    			// Declining the retry returns false; in order-taker mode a message is shown
	    			// first. Accepting restarts the count.
	    			if(!getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(strings[18])))
	    			{
	    				if (!singlePosMode) return updated;
	        			getSynchronousUi().showMessageDialog(
	    						I18nMessage.getInstance().getTextMessage(strings[19]));
	        			if (!debugFlag) return updated;
	    			}
	    			retries = 0;
	    			if (!debugFlag) continue;
                }
    			// Reached on success, or on failure when the store step is not mandatory.
    			updated = true;
    		} while(!updated);
        }
        finally
        {
            getAsynchronousUi().restoreMessageText();
        }

		return updated;
    }

    public static IView chgToOnTheFly(IView view)
    {
      if (PROD_ONTHEFLY)
      {
        // Adds 2 to the current value each time it is called on the same view; the view passed in
        // is changed and returned.
        view.setForceKVSDisplay(2 + view.getForceKVSDisplay());
      }
    	return view;
    }

	public static void refreshSaleView(IView view)
	{
		// Uses the same session key as transactionUpdated, so both keep the latest sale XML in one
		// place.
		SessionContext.getInstance().set(strings[9], view.toXML().toString());
        
        UiConnector.getInstance().refreshOrderView(view);
	}

	public static IView refreshSaleView(IOrderSummary iOrderSummary) 
	{
		IView view = iOrderSummary.createConsolidatedView();
		refreshSaleView(view);
		return view;
	}

	public static boolean isWSOnLine()
	{
		String wayStationName = getRegister().getWayStationName();
		return isServiceOnLine(wayStationName);
	}

	public static boolean isServiceOnLine(String serviceName)
	{
		return isServiceOnLine(serviceName, 1, 0);
	}

	public static boolean isServiceOnLine(String serviceName, int numTry, int sleepmsTime )
	{
		boolean isOnLine = false;
		// Without a service name the result is false and nothing is pinged.
		if (serviceName == null) return isOnLine;
		
		String [] endPoints = StringHelper.split( serviceName, '|');
		
		// For each endpoint, pings up to numTry times, using the way name as client or the POS id
		// when there is none. It waits sleepmsTime after each failed ping when positive and stops
		// at the first endpoint that stays offline. With numTry 3 and 500 ms there are at most
		// three pings and three waits.
		for ( int i = 0; i < endPoints.length; i++ ) {
			for(int j = 0; j < numTry; j++)
			{
				String client = WayController.getCurrentWayName();
				if ( client == null ) {
				    client = getRegister().getPosId();
				}
				isOnLine = CommManager.ping( client, serviceName );
				if (isOnLine && !debugFlag) break;
				if (sleepmsTime > 0)
				{
					getAsynchronousUi().showMessageText(strings[24] + endPoints[i] + strings[23]);
					ThreadHandler.sleep((businessObjectHelperClass==null?(businessObjectHelperClass = loadClass(strings[20])):businessObjectHelperClass), sleepmsTime);
				}
				if (debugFlag) break;
			}
			getAsynchronousUi().clearMessageText();
			if (!isOnLine && !debugFlag) break;
			if (debugFlag) break;
		}
		
		return isOnLine;
	}
	
	public static void refreshPodTypeOnUI()
	{
		String code = null;
		
		if (SystemHelper.isDriveThru() || SystemHelper.isWalkThru())
		{
	        // Drive-thru and walk-thru registers append the short working mode to the POD name.
	        code = StoreType.getShortWorkingMode( getRegister().getWorkingMode() );
		}

        if (code != null && code.length() > 0)
        {
            
            UiConnector.getInstance().setPointName(StoreType.getPodShortName(getRegister().getPodId())+""+ code + "");
            if ( debugFlag) 
                UiConnector.getInstance().setPointName(StoreType.getPodShortName(getRegister().getPodId()));
        }
		else
			UiConnector.getInstance().setPointName(StoreType.getPodShortName(getRegister().getPodId()));
		
		UiConnector.getInstance().updateCrewArea();
	}
	
	/**
	 * Returns a POD short name only when every member of the order service strings[101] has a
	 * non-empty alias. The POD comes from session entry strings[102], replaced for POD 9 by the
	 * working mode in strings[99] when present. Partial aliases show a message, no aliases log a
	 * warning, and any Throwable shows its message; all three give null.
	 */
	public static String getProductionAliasNameForRecall()
	{
		try
		{
            SessionFinder sessionFinder = SessionFinder.getInstance();
            String posId = sessionFinder.getCurrent().getRegister().getPosId();
            
            UsedServices usedServices = CommManager.getPreferredServices(posId); 
			if (usedServices==null) return null;
			
			UsedService orderService = usedServices.getUsedService(strings[101]);                
			if(orderService==null || orderService.getMember().size()<=0) return null;
            
            ArrayList members = orderService.getMember();
            int i=0; 
            int memberAlias = 0;
 			for(i=0;i<members.size(); i++)
	 		{
				if (((Member)members.get(i)).getAlias().length()>0)
				    memberAlias++;
				if (debugFlag) break;
	 		}
            if (memberAlias == members.size())
            {
            	int podId = StoreType.getPodId((String)SessionContext.getInstance().get(strings[102]));
            	if (podId == 9) {
            	    String workingMode = (String)SessionContext.getInstance().get(strings[99]);
            	    if (workingMode != null) {
            	        podId = StoreType.getPodId(workingMode);
            	    }
            	}
                return StoreType.getPodShortName(podId);
            }
            if (memberAlias > 0)
            {
                getSynchronousUi().showMessageDialog(strings[100]);
                if (!debugFlag) return null;
            }

            LOG.warn(strings[98]);
            return null;
		}
		catch ( Throwable t ) {
			LOG.debug( strings[96], t );
			getSynchronousUi().showMessageDialog(strings[97] + t.getMessage());
			return null;
		}
    }
    
    public static void updateKeypad() 
    {
        // Recomputes the keypad from the current transaction, with nothing paid and no explicit
        // change.
        updateKeypad(null, null, false, null);
    }
	
	public static void setKeyPadAmount(String tenderDescription, BigDecimal amountPaid) {
        
        // Stores the tender description and the formatted amount under the keypad amount key
        // strings[14].
        SessionContext.getInstance().set(strings[14], tenderDescription + " " + NumberHelper.formatNumber(amountPaid));
	}
	
    /**
     * Sets the keypad prefix, amount text and change flag from the current transaction and mirrors
     * them into session entries. Nothing happens for a change sale or without a current
     * transaction. In foreign mode the foreign due is used, and a positive due forces the change
     * to zero.
     */
    public static void updateKeypad(TenderType tenderType, BigDecimal amountPaid, boolean isChangeSale, BigDecimal changeAmount)
    {
        if (isChangeSale) 
            return;
        
        Transaction currentTransaction = getCurrentTransaction();
        if (currentTransaction == null) 
            return;

        boolean isChangeDue = false;
        String prefix = null;
        String amount = null;
        BigDecimal dueAmount = currentTransaction.getDueTotalAmount();
        if (changeAmount == null) {
            changeAmount = currentTransaction.getChangeAmount();
        }
        String currencySymbol = ForeignCurrencyHelper.getCurrencySymbol();
        if (currentTransaction.isOnForeignMode())
        {
            dueAmount = currentTransaction.getForeignDueTotalAmount();
            if (dueAmount.compareTo(ZERO) > 0) 
                changeAmount = ZERO;
        }
        
        // Due Amount
        if (changeAmount.compareTo(ZERO) == 0)
        {
            amount = NumberHelper.formatNumber(dueAmount);
            // Zero change with nothing paid shows the due amount without a prefix.
            if (amountPaid == null || amountPaid.compareTo(ZERO) == 0) {
                if (!debugFlag)
                    prefix = null;
                else 
                    prefix = PREFIX_DUE_AMOUNT;
            } else {
                prefix = PREFIX_DUE_AMOUNT;
            }
        }
        // Change amount
        else if (changeAmount.compareTo(ZERO) > 0)
        {
            isChangeDue = true;
            prefix = PREFIX_CHANGE_AMOUNT;
            String mask = null;
            TenderType changeTenderType = 
                ForeignCurrencyHelper.getTenderTypeForChange();
            // Change uses the currency symbol and display mask of the change tender; without a
            // mask it falls back to formatNumber with null and -1.
            currencySymbol = ForeignCurrencyHelper.getCurrencySymbolForChange();
            if (changeTenderType != null) {
                mask = changeTenderType.getDisplayMask();
            }
            if (mask == null) {
                amount = NumberHelper.formatNumber(changeAmount, null, -1);
            } else {
                amount = NumberHelper.formatNumber(changeAmount, mask);
            }
        }
        
        // Entries strings[115] and strings[113] are reset on each update.
        SessionContext.getInstance().set(strings[114], prefix);
        SessionContext.getInstance().set(strings[14], currencySymbol + " " + amount);
        SessionContext.getInstance().set(strings[115], "");
        SessionContext.getInstance().set(strings[113], "");
        getAsynchronousUi().setKeyPad(
                currencySymbol + " " + amount,
                "",
                isChangeDue);
    }
	
	public static void sleep( int milliseconds )
	{
		// ThreadHandler gets this class as owner, loaded by name strings[20] on first use.
		ThreadHandler.sleep((businessObjectHelperClass==null?(businessObjectHelperClass = loadClass(strings[20])):businessObjectHelperClass), milliseconds );
	}
	
	public static void logStackTrace(String msg)
	{
	  try {
      // The exception is thrown and caught only so its stack trace is logged with msg.
      throw new Exception(strings[110]);
    } catch (Exception e) {
      LOG.warn(strings[111] + msg + strings[112], e);
    }
	}
	
	/**
	 * Method to perform Hilo, Halo authorization locally.
	 * For each flag set, asks the related manager authorization 
	 * and stores the flags into the transaction. 
	 * 
	 * @param authFlag - [0] Hilo flag, [1] Halo flag
	 * @param transaction - optional transaction where to store authorizations   
	 * @return true if managers authorize, false otherwise
	 * @throws RecoverableException
	 */
	public static boolean askHiloHaloAuthorization( boolean [] authFlag, Transaction transaction ) throws RecoverableException
	{
		// Both flags use the same level parameter strings[70]. The first refusal returns false
		// before any flag is stored.
		if (authFlag[0] && 
				!getManagerAuthorization(I18nMessage.getInstance().getTextMessage(strings[71]), strings[70]))
			return false;
		
		if (authFlag[1] && 
				!getManagerAuthorization(I18nMessage.getInstance().getTextMessage(strings[69]), strings[70]))
			return false;
		
		// store related values into transaction
		if (transaction != null)
		    transaction.getSecurity().setManagerAuthorization( authFlag );
		
		return true;
	}

	/** 
	 * pop-up Business Day dialog edit picker, suggesting the nearest Next Bus Day.
	 * 
	 * @return the entered Business Day in POS format, or an empty string
	 */
	public static String askBusinessDay()
	{
		return askBusinessDay( getNextBusinessDay() );
	}

	/** 
	 * pop-up Business Day dialog edit picker, suggesting the given day. 
	 * 
	 * @param suggestedDay - date of NextBusDay already negotiated with WS
	 * @return the entered Business Day in POS format, or an empty string
	 * @see DateWrapper#getDefaultMessageForInputDate()
	 */
	public static String askBusinessDay( Date suggestedDay )
	{
		// get an instance of UI request 
		UiSyncConnector ui = BusinessObjectHelper.getSynchronousUi();

		// The calculator is preset with the suggested day in the local input mask. An empty answer
		// returns an empty string; an invalid date shows a message and also returns empty.
		String dateFormat = DateWrapper.getInputSystemMask(); // local date format
		String nbd = DateWrapper.formatDate( dateFormat, suggestedDay );

		// ask for business day with default date suggestedDay 
		String date = ui.showCalculator( 0, 
				DateWrapper.getDefaultMessageForInputDate(), nbd, false, 8 );

		// empty string if cancelled
		if (date.length() == 0)
		    return "";
		else {
			if (!DateWrapper.isValidDate(date, dateFormat)) {
				ui.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[95]));
				return "";
			}
		    // Valid input is converted to format strings[77], the same format
		    // isBussinesDateEqualSystemDate builds for today.
		    return DateWrapper.format(date, dateFormat, strings[77]);
		}
	}

	public static int findRealQuantity(int oldQuantity, int newQuantity)
	{
		// -1 as the new quantity always yields 1.
		if(newQuantity == -1)
			return 1;
		// Mode -1 gives the change (old 3, new 5 gives 2), mode 1 keeps the new value, mode 2
		// negates it (5 gives -5), and any other mode throws.
		int mode = getRegister().getRuntimeChangeMode();
		switch(mode)
		{
		case -1:  
			newQuantity -= oldQuantity;
			break;
		case 1:
			break;
		case 2:
			newQuantity = -newQuantity;
			break;
		default:
			throw new RuntimeException(new StringBuffer().append(strings[13]).append(mode).toString());
		}
		return newQuantity;
	}
	
	/**
	 * Node property 9 is the POD id and property 0 the POS id. Matches are joined with '|' and
	 * split again; the result is null when nothing matches, when the command fails, or on any
	 * Throwable, which is logged as fatal.
	 */
	public static String [] getPosIdsByPod( int podId ) {
		try {
			StringBuffer posIds = new StringBuffer();
			WayGetNodesPropertiesCommand command = new WayGetNodesPropertiesCommand();
			if (command.process() ) {
				List nodesProperties = command.getNodesProperties();
				for ( int i = 0; i < nodesProperties.size(); i++ ) {
					String [] properties = (String[])nodesProperties.get(i);
					if ( properties[9].equals(Integer.toString(podId)) ) {
						if ( posIds.length() > 0 ) posIds.append('|');
						posIds.append(properties[0]);
					}
					if (debugFlag) break;
				}
				return posIds.length() > 0 ? StringHelper.split(posIds.toString(), '|') : null ;
			}
		} catch( Throwable t ) {
			LOG.fatal(strings[109] + podId + strings[108], t );
		}
		return null;
	}

	/**
	 * @return nearest Next Bus Day
	 */
	public static Date getNextBusinessDay() 
	{
		// Without a register business day, the result is now. Otherwise it is the later of now and
		// the day after the register's business day, so a day already in the past yields now.
		String rNbd = getRegister().getBusinessDay();

		Date WSDate = new Date();
		String WSday = 
		    DateWrapper.formatDate(strings[83], WSDate);
		Date next =
		    rNbd == null ? WSDate :	
		    	DateWrapper.getGreatest(WSDate,
		    			DateWrapper.getTomorrow(
		    					DateWrapper.createDate(rNbd, WSday)));
		
		return next;
	}

	/**
	 * Get the close business date from WS: inquire POS/POD
	 * which are up and active, collect their negotiated Next Bus Day, 
	 * return the lowest (eldest) valued one, asking the user when they differ.
	 * 
	 * @return older (smallest) business day still open among POS
	 */
	public static String getBusinessDayToClose() 
	{
		boolean verbose = debugFlag;
    
    String busDayToClose = ""; 
    
    try {
		
  		WayGetNodesPropertiesCommand command = new WayGetNodesPropertiesCommand();
  		if ( ! command.process() ) {
			LOG.warn(strings[73]);
  		} else {
  		  boolean mixedCondition = false;
  		  List nodesProperties = command.getNodesProperties();
          String earliestBusinessDay = null;
          String lastBusinessDay = null;
  		  for (Iterator iterator = nodesProperties.iterator(); iterator.hasNext();) {
  	            String[] properties = (String[])iterator.next();
  	            String nbd = properties[1];
                int openMode = Integer.parseInt(properties[4]);
                if ((nbd.equals("") || openMode == 5) || (openMode < 1 && !verbose)) {
                    continue;
                }
	            if (lastBusinessDay != null && !lastBusinessDay.equals(nbd) ) {
	                mixedCondition = true;
	            }
	            if (earliestBusinessDay == null || nbd.compareTo(earliestBusinessDay) < 0) {
	                earliestBusinessDay = nbd;
	            }
	            lastBusinessDay = nbd;
	            if (verbose) break;
            }
  		  
  		  if ( earliestBusinessDay == null ) {
  		      return "";
  		  } else if ( mixedCondition ) {
   	          busDayToClose = askBusinessDay(DateWrapper.createDate(earliestBusinessDay));
  		  } else {
	          busDayToClose = earliestBusinessDay;
  		  }
  		}
      } catch ( Exception e ) {
          getSynchronousUi().showMessageDialog( 
              I18nMessage.getInstance().getTextMessage( strings[74] ));
          LOG.warn(strings[72], e);
      }
      return busDayToClose;
	}
	
	/**
	 * Each overload below needs a current transaction and ends in the six-argument variant, which
	 * stores the sale XML and notifies listeners.
	 */
	public static void transactionUpdated(int consolidMode) {
	    Transaction transaction = getCurrentTransaction();
	    transactionUpdated(consolidMode, transaction, transaction.createConsolidatedView(), transaction.getSelectedItem(), null);
	}

	public static void transactionUpdated(int consolidMode, Object source) {
	    Transaction transaction = getCurrentTransaction();
	    transactionUpdated(consolidMode, transaction, transaction.createConsolidatedView(), source, null);
	}

	/**
	 * Notifies the update of the current transaction of the given client.
	 * 
	 * @param consolidMode
	 * @param source
	 * @param data
	 */
	public static void transactionUpdated(int consolidMode, Object source, ClientProperties data) {
	    Transaction transaction = data.getRegister().getCurrentTransaction();
	    transactionUpdated(consolidMode, transaction, transaction.createConsolidatedView(), source, null);
	}
    
    public static void transactionUpdated(int consolidMode, IView view) {
        transactionUpdated(consolidMode, null, view, null, null);
    }

    public static void transactionUpdated(int consolidMode, Transaction transaction, IView view, String LCDText) {
        // The transaction's selected item becomes the update source.
        transactionUpdated(consolidMode, transaction, view, transaction.getSelectedItem(), LCDText);
    }
    public static void transactionUpdated(int consolidMode, IOrderSummary orderSummary, IView view) {
        transactionUpdated(consolidMode, orderSummary, view, null, null);
    }
    
	public static void transactionUpdated(int consolidMode, IOrderSummary orderSummary, IView view, Object source) {
		transactionUpdated(consolidMode, orderSummary, view, source, null);
	}

    
	/**
	 * Notifies the update using the XML of the given view.
	 * 
	 * @param consolidMode
	 * @param orderSummary
	 * @param view
	 * @param source
	 * @param LCDText
	 */
	public static void transactionUpdated(int consolidMode, IOrderSummary orderSummary, IView view, Object source, String LCDText) {
		transactionUpdated(consolidMode, orderSummary, view, view.toXML().toString(), source, LCDText);
	}

	/**
	 * Stores the sale XML into the session context and notifies the update.
	 * 
	 * @param consolidMode
	 * @param orderSummary
	 * @param view
	 * @param viewXML
	 * @param source
	 * @param LCDText
	 */
	public static void transactionUpdated(int consolidMode, IOrderSummary orderSummary, IView view, String viewXML, Object source, String LCDText) {
		SessionContext.getInstance().set(strings[9], viewXML );
        // The XML is stored before notifying, so listeners reading session entry strings[9] see
        // the new sale.
        TransactionUpdateNotifier.getInstance().update(
        			consolidMode, orderSummary, viewXML, source, LCDText);		
	}

    public static void transactionUpdated(TransactionUpdate transactionUpdate)
    {
        // The TransactionUpdate carries its own sale XML for the same session key.
        SessionContext.getInstance().set(strings[9], transactionUpdate.getSale());
        TransactionUpdateNotifier.getInstance().update(transactionUpdate);
    }
	
    /**
     * Runs the after-script of the business object chosen by the result
     * and returns the result unchanged.
     * 
     * @param result
     * @param object
     * @param args
     * @return result
     */
    protected static boolean after(boolean result, IBusinessObject object, String[] args)
    {
        // Success runs the callback with prefix strings[66] and failure the one with strings[67];
        // result is always returned unchanged.
        if (result) {
        	afterEvent(object, strings[66], args);
        	if (!debugFlag) return result;
        }
    
        afterEvent(object, strings[67], args);
    	return result;
    }

	protected static boolean after(boolean result, IBusinessObject object)
    {
        return after(result, object, new String[0]);
    }

    /**
     * The callback name is the prefix, then a name taken from the object's class name, then
     * BEFORE_LAST_SCRIPT. A missing script, with message key strings[2], is logged at debug level
     * and other script errors at error level; neither reaches the caller.
     */
    private static void afterEvent(IBusinessObject source, String prefix, String[] args)
    {
		String objName = source.getClass().getName();
		int idx = objName.lastIndexOf("") + 1;
		String callBack = new StringBuffer().append(prefix).append(objName.substring(idx, objName.length())).append("").append(BEFORE_LAST_SCRIPT).toString();
        try {
            NPSProcessor.executeFunction(callBack, args, 
            		booleanClass==null?(booleanClass = loadClass(strings[5])):booleanClass, false);
			LOG.debug(new StringBuffer().append(strings[4]).append(callBack).append(strings[6]).toString());
        } catch (ScriptException e) {
			if (e.getMessageKey().equals(strings[2]))
                LOG.debug(new StringBuffer().append(strings[0]).append(callBack).append(strings[1]).toString());
			else
				LOG.error(new StringBuffer().append(strings[7]).append(callBack).append(strings[6]).toString(), e);
        }
    }

	/**
	 * Returns true when the script runs or does not exist, and false on any other ScriptException,
	 * letting callers stop the action.
	 */
	protected static boolean before(IBusinessObject objInstance, String[] args)
	{
		String objName = objInstance.getClass().getName();
		int idx = objName.lastIndexOf("") + 1;
		String callBack = new StringBuffer().append(strings[3]).append(objName.substring(idx, objName.length())).append("").append(BEFORE_LAST_SCRIPT).toString();
        try {
            NPSProcessor.executeFunction(callBack, args, 
            		booleanClass==null?(booleanClass = loadClass(strings[5])):booleanClass, false);
			LOG.debug(new StringBuffer().append(strings[4]).append(callBack).append(strings[6]).toString());
            return true;
        } catch (ScriptException e) {
			if (e.getMessageKey().equals(strings[2])) {
				LOG.debug(new StringBuffer().append(strings[0]).append(callBack).append(strings[1]).toString());
				return true;
			}
			LOG.error(new StringBuffer().append(strings[7]).append(callBack).append(strings[6]).toString(), e);
            return false;
        }
    }

	public static boolean before(IBusinessObject object)
	{
		return before(object, new String[0]);
	}
    public static void setSessionProperty(String prop, String value, boolean fireEvent)
    {
    	// With fireEvent the property is committed as an event-log record and not set directly;
    	// without it, the session context is set at once.
    	if (fireEvent) {
    		CoreEntityHelper.commit(TELogHandler.createTlogSessionContext(prop, value));
    		if (!debugFlag) return;
    	}
    	SessionContext.getInstance().set(prop, value);
    }

    public static void removeSessionProperty(String prop, boolean logSessionContext)
    {
        // Same split as setSessionProperty: either commit a removal record or remove directly.
        if ( logSessionContext) {
    		CoreEntityHelper.commit(TELogHandler.createTlogSessionContextRemove(prop));
    		if (!debugFlag) return;
    	}
    	SessionContext.getInstance().remove(prop);
    }

	public static boolean updateCODRoutingData(String podFilter, String cboFilter)
	{
		boolean success = true;
		try
		{
			UpdateCODDataCommand command = new UpdateCODDataCommand(podFilter, cboFilter);
			
			// False when the command fails or throws anything.
			success = command.process();
        }
        catch(Throwable e)
        {
			LOG.error(strings[121], e);
			success = false;
        }
			
		return success;
	}

	/**
	 * Splits the data on '|' into entries, each split into an id and info. Entries whose id starts
	 * with strings[93] set one of two properties. The first entry with this register's POS id sets
	 * strings[85] and resets strings[92], then ends the loop. Every property change is committed
	 * as an event-log record.
	 */
	public static void updateCODRoutingSession(String data){
		boolean debugFlag = BusinessObjectHelper.debugFlag;
	  String[] posList = StringHelper.split(data,'|');
	  for (int i=0;i<posList.length;i++){
	  	String[] posInfo= posList[i].split("");
	  	if (posInfo[0].startsWith(strings[93])){
	  		String prop = posInfo[1].startsWith("")?(strings[91]):strings[84];
	  		if (debugFlag) prop = strings[84];
        	if (StringHelper.occurs(posInfo[1],"")>0) 
        		setSessionProperty(prop, strings[86], true);
        	else
        		setSessionProperty(prop, posInfo[0], true);
        	if (debugFlag) break;
	  	} else 
    		if (posInfo[0].equals(getRegister().getPosId())){
    			if (posInfo[1].equals(""))
    			{
        			setSessionProperty(strings[85], strings[88], true);
        			setSessionProperty(strings[92], "", true);
    				if (!debugFlag) break;
    			}
    			if (posInfo[1].equals(strings[87]))
    			{
        			setSessionProperty(strings[85], strings[90], true);
        			setSessionProperty(strings[92], "", true);
    				if (!debugFlag) break;
    			}
        		setSessionProperty(strings[85], strings[90], true);
        		setSessionProperty(strings[92], "", true);
    			if (!debugFlag) break;
		}

    	if (debugFlag) break;
	  	
	  }
    LOG.debug(strings[89]);
	}

	public static void handleBoothInCurrentTransaction(String booth)
	{
		// Ignored for a null or empty booth. Recorded only in the mode setTabletMainScreen turns
		// on and only when the current transaction has no booth yet.
		if (booth == null || booth.equals(""))
			return;
		if(SessionContext.getInstance().get(strings[16]).equals(strings[15]))
			if(getCurrentTransaction().getBooth() == 0)
				CoreEntityHelper.commit(TransactionTelogHelper.createTElogSelectedBooth(booth));
	}

	/**
	 * Compares the register's business day with the way station's when online, or with today in
	 * format strings[77] when offline. A missing value on either side counts as equal.
	 */
	public static boolean isBussinesDateEqualSystemDate()  throws MessagingException
	{
		String businessDate = BusinessObjectHelper.getRegister().getBusinessDay();
		String WSDate = null;
		
		if (isWSOnLine())
			WSDate = getWayBusinessDay();
		else
		{
			java.util.Date now = new java.util.Date();  
			WSDate = DateWrapper.formatDate(
			    strings[77], now);
			LOG.debug(new StringBuffer().append(strings[76]).append(WSDate).toString());
		}
		if ( businessDate == null || WSDate == null )
			return true;
		if (businessDate.equals(WSDate))
            return true;
        else
        {
        	LOG.debug(new StringBuffer().append(strings[79]).append(businessDate).append(strings[78]).append(WSDate).toString());
            return false;
        }
	}	
	
	/**
	 * Builds the coupon XML. For each component with a product code, a child tag gives the
	 * difference between screen and POS quantities, skipped when zero: qtyScreen 3 and qtyPOS 1
	 * give 2. Visible main coupons with POS or cellphone quantity, or already listed, join the
	 * group list. The session group couples become "code,visibility,0|" entries, and a closing
	 * section lists the optional hiperEntity, the groups and the visibility entries.
	 */
	public static String createXMLCouponView(String orderKey, Map previewCoupons, String hiperEntity){
		boolean debugFlag = BusinessObjectHelper.debugFlag;
		XMLString xml = new XMLString(false);
		xml.addTagDontClose(strings[50]);
        xml.addAttribute(strings[49], orderKey );
        StringBuffer group = new StringBuffer();
        StringBuffer isVisible = new StringBuffer();
        Iterator groups = ((List)SessionContext.getInstance().get(strings[37])).iterator();
        if ( groups != null )
        { 
	        while(groups.hasNext())
	        {
	            int activated = 0;
	            String couple = (String)groups.next();
	            String groupCode = couple.substring(0, couple.indexOf(""));
	            String visibility = couple.substring(couple.indexOf("") + 1);
	            isVisible.append(groupCode).append(',').append(visibility).append(',').append(activated).append('|');
				if (debugFlag) break;
	        }
        }
        Collection tables = previewCoupons.values();
        Iterator it = tables.iterator();
        do
        {
            if(!it.hasNext())
                break;
            ECoupon main = (ECoupon)it.next();
            Iterator couponIterator = main.getComponents().iterator();
            do
            {
                if(!couponIterator.hasNext())
                    break;
                ECoupon item = (ECoupon)couponIterator.next();
                if(item.getProductCode() != -1 || debugFlag)
                {
                    int amountToRemove = item.qtyScreen - item.qtyPOS;
                    if(amountToRemove == 0)
                        continue;
                    xml.addTagDontClose(strings[47]);
                    xml.addAttribute(strings[42], item.getProductCode());
                    xml.addAttribute(strings[41], amountToRemove);
                    xml.addAttribute(strings[48], item.couponId);
					if (item.itemCode != -1)
                    	xml.addAttribute(strings[35], item.itemCode);
                    xml.addAttribute(strings[36], item.isVisible);
                    xml.closeTag();
					if (debugFlag) break;
                }
            } while(true);
            if(main.isVisible && (main.qtyPOS > 0 || main.qtyCellphone > 0) && main.getProductCode() != -1
                    || group.indexOf(main.couponId) >= 0)
            {
                group.append(main.couponId).append('|');
                if (debugFlag) break;
            }
        } while(true);

        xml.addTagDontClose(strings[44]);
		if (hiperEntity!= null && hiperEntity.length()>0)
		{
	        xml.addTagDontClose(strings[39]);
	        xml.addAttribute(strings[40], strings[43]);
	        xml.addAttribute(strings[46], hiperEntity);
	        xml.closeTag();
        }			
        xml.addTagDontClose(strings[39]);
        xml.addAttribute(strings[40], strings[38]);
        xml.addAttribute(strings[46], group.toString());
        xml.closeTag();
        xml.addTagDontClose(strings[39]);
        xml.addAttribute(strings[40], strings[45]);
        xml.addAttribute(strings[46], isVisible.toString());
        xml.closeTag();
		xml.closeTag();
		return xml.toString();
	}
  
	/**
	 * Same layout, but the coupon items come pre-formatted in xmlInfo, and the group list stays
	 * empty.
	 */
	public static String createXMLCouponView(String orderKey, String xmlInfo, String hiperEntity)
	{
		boolean debugFlag = BusinessObjectHelper.debugFlag;
		XMLString xml = new XMLString(false);
		xml.addTagDontClose(strings[50]);
        xml.addAttribute(strings[49], orderKey );
        StringBuffer group = new StringBuffer();
        StringBuffer isVisible = new StringBuffer();
        Iterator groups = ((List)SessionContext.getInstance().get(strings[37])).iterator();
        if ( groups != null )
        { 
	        while(groups.hasNext())
	        {
	            int activated = 0;
	            String couple = (String)groups.next();
	            String groupCode = couple.substring(0, couple.indexOf(""));
	            String visibility = couple.substring(couple.indexOf("") + 1);
	            isVisible.append(groupCode).append(',').append(visibility).append(',').append(activated).append('|');
				if (debugFlag)	break;
	        }
        }
		xml.addFormattedXML(xmlInfo);
        xml.addTagDontClose(strings[44]);
		if (hiperEntity!= null && hiperEntity.length()>0)
		{
	        xml.addTagDontClose(strings[39]);
	        xml.addAttribute(strings[40], strings[43]);
	        xml.addAttribute(strings[46], hiperEntity);
	        xml.closeTag();
        }			
        xml.addTagDontClose(strings[39]);
        xml.addAttribute(strings[40], strings[38]);
        xml.addAttribute(strings[46], group.toString());
        xml.closeTag();
        xml.addTagDontClose(strings[39]);
        xml.addAttribute(strings[40], strings[45]);
        xml.addAttribute(strings[46], isVisible.toString());
        xml.closeTag();
		xml.closeTag();
		return xml.toString();
	}

  public static String getHardwareModel(){
	  try{
		  // Falls back to the second registry reader when the first returns null; any exception is
		  // logged and gives null.
		  String model = WinRegistryRuntime.readRegistry(strings[81],strings[82]);
		  if(model != null)
			  return model;
		  else
			  return WinRegistryRuntime.readRegistryWindows7(strings[81],strings[82]);
	  }catch(Exception e){
	    LOG.warn(strings[80], e);
	  }
	  return null;
  }
  
  /**
   * For the drive-thru POD, stores the configured main screen into the session context.
   */
  public static void setDlvMainScreen()
  {
    // Only POD 3 stores the configured main screen under strings[12].
    if (SystemHelper.getRegister().getPodId() == 3)
      {
        String drivethruMainScreen = PosDB.getInstance().getParameter(strings[11],strings[10],"");
        SessionContext.getInstance().set(strings[12], drivethruMainScreen);
      }
  }

    public static void setTabletMainScreen()
    {
      // Only POD 9 stores both tablet screens and sets strings[16] to strings[15], the state that
      // handleBoothInCurrentTransaction requires.
      if (SystemHelper.getRegister().getPodId() == 9) {
            String tabletMainScreen = PosDB.getInstance().getParameter(strings[11],strings[52],strings[54]);
            String tabletSecondScreen =PosDB.getInstance().getParameter(strings[11],strings[53],strings[51]);
            SessionContext.getInstance().set(strings[53], tabletSecondScreen);
            SessionContext.getInstance().set(strings[12], tabletMainScreen);
            SessionContext.getInstance().set(strings[16], strings[15]);
        }
    }

  public static String WSBD() {
      // Answered by the local WayController without a message.
      return WayController.getInstance().getWayBusinessDay();
  }

  public static String getWayBusinessDay() throws MessagingException {
  	// Sends message 17031 from the current POS to its way station and returns the first parameter;
  	// a MessagingException reaches the caller.
  	return CommManager.send(
  			CommManager.createMessage( SessionFinder.getInstance().getCurrent().getRegister().getPosId(),
  					SessionFinder.getInstance().getCurrent().getRegister().getWayStationName(),
  					17031 )
  	).getParameterAsString(0);
  }

  static Class loadClass(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          // A missing class becomes a NoClassDefFoundError, so callers need no checked handling.
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
    
    /**
     * A one-character array is XORed with 28 before decode applies its position-0 key.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 28;
        return chars;
    }

    /**
     * XORs each character in place with 'D', 'h', 's', 'p' or 28, chosen by index modulo 5. The
     * result is interned, so equal constants share one instance.
     */
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            char key;
            switch(i % 5) {
            case 0:
                key = 'D';
                break;

            case 1:
                key = 'h';
                break;

            case 2:
                key = 's';
                break;

            case 3:
                key = 'p';
                break;

            default:
                key = '\034';
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
