/*
 * Drives one display unit over CommManager messaging for a production area. The KVSDisplay base
 * class passes each KVSWorkerData job to one of the overridden hooks, which maps it to a numeric
 * command id, builds positional parameters and often a UTF-8 body, and sends it through
 * sendWithRetry. requestControl does the startup handshake, and its reply sets the undo-interval
 * and OAT-queue options. Order content is rendered as XML by the NP60KvsXML instance, and
 * refreshKVS and setKvsOrders replay orders read from persistence. The initiator and
 * communicationSucceeded flags are shared by the handshake, dual-bump changes and refresh.
 */
package com.selsavia.newprod.np6interface;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.KVSDisplay;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionCmdXML;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.core.Snapshot;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.persistence.QueueInfo;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NP60KvsDisplay extends KVSDisplay
{
	/**
	 * Passed to both XML builders and copied into clones by cloneKvsDisplay.
	 */
	private int displayType;
	/**
	 * Renders order XML and keeps order state that cleanupOrders and checkChangeAfterTotal act on;
	 * its alternate locale is reused when cloning.
	 */
	private final NP60KvsXML kvsXML;
	private final ProductionCmdXML kvsRoutesXML;
	
	/**
	 * True only when the store config parameter equals encoded[10]. It is read once per
	 * construction and handed to both XML builders.
	 */
	private boolean configFlag       = false;
	/**
	 * Taken from the filter at construction; createKvsXML renders a single snapshot only when this
	 * and the processor's dual-bump setting are both on.
	 */
	private boolean dualBumpAllowed = false;
	/**
	 * Written by requestControl from persisted config and by changeDualBumpStatus from worker
	 * data; read through isInitiator.
	 */
	private boolean      initiator           = false;
	static Class npClass;
	/**
	 * The logger class is resolved once through classForName and cached in npClass. decode and
	 * toChars are static methods, so this works even though encoded is declared further down.
	 */
	private static final Log  LOG = LogFactory.getLog(npClass == null ? (npClass = classForName(decode(toChars(""))))  : npClass);
	private java.lang.String kvsAlias          = null;
	/**
	 * Sent unchanged as the last of the fifteen startup parameters.
	 */
	private static String RTM_MVP = "";

	//*************************************************************

	public NP60KvsDisplay(String prodID, String kvsID, String ipAddress, int displayType, boolean bTotal, String sideName, Locale locale, IProductionArea.ProductionFilter filter, int screenMode)
	{
		super(prodID, kvsID, ipAddress, filter, bTotal);
		
		this.displayType = displayType;
		this.dualBumpAllowed = filter.canAcceptDualBump();
		
		StoreDB sDB = StoreDB.getInstance();
		// The config lookup runs on every construction, clones included, so a changed store
		// parameter takes effect on the next clone.
		this.configFlag = encoded[10].equals(sDB.getConfig().getParameter(encoded[27], encoded[26], encoded[28]));

		kvsAlias = sideName;

		// kvsAlias must be assigned first because NP60KvsXML takes it as an argument.
		this.kvsXML = new NP60KvsXML(filter, this.configFlag, this.displayType, this.kvsAlias, getKvsID(), locale, screenMode);
		this.kvsRoutesXML = new NP61ViewRoutesXml(filter, this.configFlag, this.displayType, getKvsID(), locale);
	}
	//***********************************************************
	public KVSDisplay cloneKvsDisplay(String prodID, String ipAddress, IProductionArea.ProductionFilter filter, int screenMode)
	{
		// The clone keeps this unit's id, display type, bump-on-total mode, alias and locale, and
		// takes the new production id, IP, filter and screen mode. It builds its own XML builders,
		// so this instance's kvsXML is not shared.
		return new NP60KvsDisplay(prodID, getKvsID(), ipAddress, this.displayType, isBumpOnTotal(), this.kvsAlias, this.kvsXML.alternate, filter, screenMode);
	}

	//************************************************************
	@Override
	protected boolean requestControl(boolean bSuccess)
	{
		//no op when production processing is not active
		if (!ProductionProcessor.getInstance().isActive())
		{
			// The caller gets the same false result as a failed handshake, and nothing is sent.
			return false;
		}

		try
		{			
			String currentTimestamp = DateWrapper.getUTCDateTime();
			
			// Epoch milliseconds are appended directly after the UTC date-time with no separator.
			currentTimestamp += "" + System.currentTimeMillis();
			boolean dbFailover = ProductionProcessor.getInstance().getPersistenceReader().isFailover();
			boolean bDualBumpEnabled = ProductionProcessor.getInstance().isDualBumpEnabled();
			String s = "";
			boolean isInitiator = false;
			// A config read failure is logged and treated as "not initiator"; the handshake still
			// goes ahead.
			try
			{
				s = ProductionProcessor.getInstance().getPersistenceReader().retrieveConfig(getProdID(), encoded[36]);
				// indexOf is a substring search, so any config text that contains this unit's id
				// counts as a match.
				isInitiator = (s != null && s.indexOf(getKvsID()) >= 0);
			}catch(RecoverableException ex)
			{
				LOG.error(encoded[34] + getProdID() + " " + getKvsID(), ex);
			}

			initiator = isInitiator;
			// The unit is reported as local initiator only when dual bump is also enabled
			// processor-wide.
			boolean bLocalInitiator = (bDualBumpEnabled && isInitiator);

			boolean runnerEnabled = getFilter().isRunnerEnabled();
			// Dual display is reported only when runners are enabled on this filter.
			boolean dualDisplay = runnerEnabled && ProductionProcessor.getInstance().isDualDisplayEnabled();
			boolean dualPointDoubleBump = getFilter().isDualPointDoubleBumpEnabled();
			boolean printOnServe = ProductionProcessor.getInstance().isPrintOnServeEnabled();
			boolean mirror = isMirror();
            String sMonitorType = Integer.toString(getMonitorType());
            String sProdID = getProdID();
            // A null production id is replaced by a fixed string so the parameter array never
            // holds null.
            if (sProdID == null)
            	sProdID = encoded[38];
            

			// The receiver reads these fifteen values by position: timestamp, failover flag,
			// version, store DB sequence, the feature flags, production id, monitor type and
			// RTM_MVP. Inserting a value shifts every later slot.
			String[] params = {currentTimestamp, dbFailover ? "" : "", VersionInfo.getVersionNumber(), VersionInfo.getStoreDbSeqNumber(), runnerEnabled ? "" : "", bDualBumpEnabled ? "" : "", bLocalInitiator ? "" : "", dualDisplay ? "" : "", (getFilter().isCombinedQueue() ? "" : ""), dualPointDoubleBump ? "" : "", printOnServe ? "" : "", mirror ? "" : "", sProdID, sMonitorType, RTM_MVP};

			// The body is the alias encoded with the platform default charset, unlike the other
			// messages, which use UTF8Converter.
			CommMessage kvsStartUpMsg = CommManager.createMessage(getProdID(), getKvsID(), 10010, params, getAlias().getBytes());
			long lTime = System.currentTimeMillis();
			// The handshake is sent once with 5000/5000 timeouts rather than through
			// sendWithRetry, so it is never retried.
			CommMessage commMsg = CommManager.send(kvsStartUpMsg, 5000, 5000);

			// lTime is reused to hold the elapsed time; a warning is logged when it exceeds the
			// inherited loggingTimeoutThreshold.
			if ((lTime = System.currentTimeMillis() - lTime) > loggingTimeoutThreshold)
				LOG.warn(encoded[32] + kvsStartUpMsg.getCommandId() +  encoded[31] +lTime);

			// When reply parameter 0 differs from the fixed string, a command with header code 20
			// and no order is processed locally.
			if (! "".equals(commMsg.getParameterAsString(0)))
			{
				LOG.debug(encoded[35]);
				ProductionCmd.Header header = new ProductionCmd.Header(-1, 20, getKvsID(), getProdID(), null, -1, null);
				ProductionCmd cmd = new ProductionCmd(header, (Order)null, null);
				//set the flag communicationSucceeded
				communicationSucceeded = bSuccess;
				// Processing failures are only logged, and the method still returns the reply's
				// success flag.
				try{ProductionProcessor.getInstance().processCmd(cmd, false);} 
				catch(RecoverableException rex) 
				{LOG.error(encoded[37], rex);}
				catch (InterruptedException e)
				{LOG.error(encoded[33], e);}
			}

			boolean isSetRemoveUndoInterval = "".equals(commMsg.getParameterAsString(1));
			ProductionProcessor.getInstance().setRemoveUndoInterval(isSetRemoveUndoInterval);
			// This can only switch the OAT queue on; a later reply never clears it here.
			if("".equals(commMsg.getParameterAsString(2)))
			{
				getFilter().setOATQueue(true);
			}

			// A MessagingException from building or sending the handshake returns false instead of
			// propagating.
			return commMsg.hasSucceeded();
		}
		catch( MessagingException e)
		{
			return false;
		}
	}

	//***********************************************************

	public boolean isInitiator()
	{
		return initiator;
	}

	//***********************************************************

	@Override
	protected boolean displayProductionSides(KVSDisplay.KVSWorkerData wd)
	{
		try
		{
			// Null data sends nothing, and the method still returns true.
			if(wd.getData()!=null)
				sendWithRetry(
						CommManager.createMessage(
								getProdID(), 
								getKvsID(),
								18000, 
								new String[]{encoded[18]}, 
								UTF8Converter.stringToUTF8(wd.getData())));

		} catch(RecoverableException rex)
		{
			LOG.error(encoded[17], rex);
			return false;
		}
		return true;
	}

	//********************************************************************************************************************

	@Override
	protected String createKvsXML (ProductionCmd cmd)
	{
		//if dual bump is enabled get only the relevant Snapshot else return the whole cmd
		if(ProductionProcessor.getInstance().isDualBumpEnabled() && dualBumpAllowed)
			return cmd.snapshotXML(kvsXML);
		else
		{
			// The change-after-total check runs only on the full-command path, just before
			// rendering.
			kvsXML.checkChangeAfterTotal(cmd);
			
			return cmd.toXML(kvsXML);
			
		}

	}
	protected  String createKvsXML(ProductionCmd cmd, Snapshot snapshot)
	{
		// Renders against the given snapshot without checking the dual-bump settings.
		return cmd.toXML(kvsXML, snapshot);
			
	}

	@Override
	public String createKvsRoutesXml(ProductionCmd cmd)
	{
		// Routes are rendered by their own builder, so they do not share kvsXML state.
		return cmd.toXML(kvsRoutesXML);
	}

	//********************************************************************************************************************
	@Override
	protected boolean sendCleanupOrders(KVSDisplay.KVSWorkerData wd)
	{
		boolean bStatus = false;

		//cleanup the order backup
		kvsXML.cleanupOrders(wd);
		// The local cleanup happens before the send, so it takes effect even if all send attempts
		// fail.
		try
		{
			// Command 18000 carries a sub-code as its first parameter; here it is 18003, while
			// refreshKVS uses 18007.
			bStatus = sendWithRetry(
					CommManager.createMessage(
							getProdID(), 
							getKvsID(), 
							18000, 
							new String[]{String.valueOf(18003)}, 
							UTF8Converter.stringToUTF8(wd.getData())));

		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[0] + getKvsID() + encoded[1] + getProdID() + "", mex);
		}

		return bStatus;
	}
	//********************************************************************************************************************

	@Override
	protected boolean sendBumpNextCommand(KVSDisplay.KVSWorkerData wd)
	{
		boolean bStatus = false;
		try
		{
			// Default is 10007. Worker command 38 maps to 10020, and 78 maps to 10028, or to 10020
			// when NP60ViewXML._7_2 is set. For example, 78 with _7_2 off sends 10028.
			int commandID = 10007;
			switch (wd.getCmd())
			{
			case 38:
				commandID = 10020;
				break;
			case 78:
				commandID = 10028;
				if(NP60ViewXML._7_2)
				commandID = 10020;
				
				break;
			}
			bStatus = sendWithRetry(
					CommManager.createMessage(
							getProdID(), 
							getKvsID(), 
							commandID, 
							new String[]{wd.getData()}
					));

		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[0] + getKvsID() + encoded[1] + getProdID() + "", mex);
		}

		return bStatus;
	}

	//********************************************************************************************************************

	@Override
	protected boolean sendBumpCommand(KVSDisplay.KVSWorkerData wd)
	{
		boolean bStatus = false;
		boolean isUtilities9_6 = NP60ViewXML._7_2;
		int cmd = -1;
		String data = null;
		// Only worker command 11 maps whatever the flag; 16→10008, 68→10024 and 79→10030 apply
		// only while NP60ViewXML._7_2 is false. Anything else, such as 16 with the flag on, is
		// traced and returns false without sending.
		if(wd.getCmd() == 11)
		{
			cmd = 10009;
			data = wd.getData();
		}
		else if(wd.getCmd() == 16 && !isUtilities9_6)
		{
			cmd = 10008;
		}
		else if(wd.getCmd() == 68 && !isUtilities9_6)
		{
			cmd = 10024;
		}
		else if(wd.getCmd() == 79 && !isUtilities9_6)
		{
			cmd = 10030;
		}
		else
		{
			LOG.trace(encoded[19] + wd.getCmd());
			return false;

		}
		try
		{
			CommMessage commMsg = null;
			// Only command 11 carries data, so only it is sent with a parameter.
			if(data != null)
				commMsg = CommManager.createMessage(getProdID(), 
						getKvsID(), 
						cmd, new String[]{data});
			else
				commMsg = CommManager.createMessage(getProdID(), getKvsID(), cmd);

			bStatus = sendWithRetry(commMsg);

		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[0] + getKvsID() + encoded[1] + getProdID() + "", mex);
		}

		return bStatus;
	}
	//********************************************************************************************************************

	@Override
	protected boolean changeRunnerStatus(KVSDisplay.KVSWorkerData wd)
	{
		try
		{
			// One of two status strings is chosen depending on whether the data equals
			// encoded[10].
			String status = encoded[10].equals(wd.getData()) ? encoded[23] : encoded[24];
			return sendWithRetry(CommManager.createMessage(getProdID(), getKvsID(), 15015, new String[]{status}));
		}
		catch(MessagingException mex)
		{
			LOG.fatal(encoded[0] + getKvsID() + encoded[1] + getProdID() + "", mex);
			return false;
		}
	}
	//********************************************************************************************************************

	@Override
	protected boolean changeDualDisplayStatus(KVSDisplay.KVSWorkerData wd)
	{
		try
		{
			return sendWithRetry(CommManager.createMessage(getProdID(), getKvsID(), 15018 , new String[]{wd.getData()}));
		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[0] + getKvsID() + encoded[1] + getProdID() + "", mex);
			return false;
		}
	}

	//******************************************************************************************************************
	@Override
	protected boolean changeDualPointDoubleBumpStatus(KVSDisplay.KVSWorkerData wd)
	{
		try
		{
			return sendWithRetry(CommManager.createMessage(getProdID(), getKvsID(), 15033 , new String[]{wd.getData()}));
		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[0] + getKvsID() + encoded[1] + getProdID() + "", mex);
			return false;
		}
	}

	//*************************************************************************************************************************
	@Override
	protected boolean changeDualBumpStatus(KVSDisplay.KVSWorkerData wd)
	{
		try
		{
			// The data is split on '|', and every field is forwarded as a parameter of command
			// 1029. Fewer than two fields raises an index exception, which is not caught here.
			String params[] = StringHelper.split(wd.getData(), '|');
			// The initiator flag is updated before the send, so it changes even when the send
			// fails.
			initiator = encoded[10].equalsIgnoreCase(params[1]);

			return sendWithRetry(CommManager.createMessage(getProdID(), getKvsID(), 1029 , params));
		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[40] + getKvsID() + encoded[1] + getProdID() + "", mex);
			return false;
		}
	}

	//****************************************************************************************************************************

	protected boolean changePrintOnServeStatus(KVSDisplay.KVSWorkerData wd)
	{
		try
		{
			// Unlike the other change hooks, this one carries no @Override, but it follows the
			// same send pattern with command 15038.
			return sendWithRetry(CommManager.createMessage(getProdID(), getKvsID(), 15038 , new String[]{wd.getData()}));
		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[14] + getKvsID() + encoded[1] + getProdID() + "", mex);
			return false;
		}
	}

	//*****************************************************************************************************************
	@Override
	protected boolean refreshOrder(KVSDisplay.KVSWorkerData wd)
	{
		boolean bStatus = false;
		String params[] = new String[6];

		//id in the worker data wd is the unique order key
		String uniquekey =  wd.getId();
		// The unique key is '|'-separated: field 0 is the order key, and an optional third field
		// is checked below.
		String arr[] = StringHelper.splitOnChar(uniquekey, '|');

		IPersistenceRead cDataRead = ProductionProcessor.getInstance().getPersistenceReader();

		try
		{
			params[0] = arr[0];
            // 2 when bumping on total, otherwise 128; refreshKVS and setKvsOrders use the same
            // rule.
            params[1] = (isBumpOnTotal()) ? Integer.toString(2) : Integer.toString(128) ;
			params[2] = Long.toString(System.currentTimeMillis(), 10);
			params[3] = Long.toString(3);
			// A failed account-mode lookup raises RecoverableException, which is logged as fatal
			// and leaves the result false.
			params[4] = Integer.toString(cDataRead.retrieveAccountModeByOrderKey(arr[0]));
			// Sent as "true" or "false". Unlike refreshKVS, this message has a sixth slot.
			params[5] = String.valueOf(ProductionProcessor.getInstance().isDualBumpEnabled());		
            
            // A third key field equal to encoded[10] only adds a debug line; the send is
            // unchanged.
            if(arr.length==3 && arr[2].equals(encoded[10]))
            {
            	LOG.debug(encoded[15]+arr[0]);
            }

			bStatus = sendWithRetry(
					CommManager.createMessage(
							getProdID(), 
							getKvsID(), 
							10011, 
							params,
							UTF8Converter.stringToUTF8(wd.getData())));

		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[0] + getKvsID() + encoded[1] + getProdID() + "", mex);
		} catch(RecoverableException rex)
		{
			LOG.fatal(encoded[0] + getKvsID() + encoded[1] + getProdID() + "", rex);
		}

		return bStatus;
	}

	//**********************************************************************************************************
	protected boolean refreshKVS(KVSDisplay.KVSWorkerData wd)
	{
		boolean isUtilities9_6 = NP60ViewXML._7_2;
		boolean bStatus = false;

		long lTime = System.currentTimeMillis();
		IPersistenceRead cDataRead = ProductionProcessor.getInstance().getPersistenceReader();
		QueueInfo[] arrInfo = null;
		boolean bOnlyRouted = false;

		try
		{
			arrInfo = cDataRead.retrieveInfo(getProdID());
			// When nothing is queued for this production id, routed entries are used instead, and
			// bOnlyRouted switches the loop to routed lookups.
			if(arrInfo.length == 0)
			{
				bOnlyRouted = true;
				arrInfo = cDataRead.retrieveRoutedInfo(getProdID());
			}
			LOG.debug(encoded[9] + arrInfo.length +encoded[13]);

			try
			{
				// The auto-bump time is sent first, and a failure is only logged at info. If the
				// queue is empty, this send's result becomes the method's result.
				bStatus = sendWithRetry(CommManager.createMessage(getProdID(), 
						getKvsID(), 
						18000, 
						new String[]{String.valueOf(18007)}, 
						String.valueOf(getFilter().getAutoBumpTime()).getBytes()));
				LOG.info(encoded[4] + String.valueOf(getFilter().getAutoBumpTime()));
			}catch(MessagingException mex)
			{
				LOG.info(encoded[0] + getKvsID() + encoded[1] + getProdID() + "", mex);
			}

			for(int i = 0; i < arrInfo.length; i++)
			{
				QueueInfo info = arrInfo[i];
				lTime = System.currentTimeMillis();
				ProductionCmd cmd = null;

				if(bOnlyRouted)
				{
					cmd = cDataRead.retrieveRoutedCmd(info.getSeqNo(), getProdID());
					// With NP60ViewXML._7_2 set, the routed command just fetched is replaced by
					// the stored command with the same sequence number.
					if(isUtilities9_6)
					{
						cmd = cDataRead.retrieveStoredCmd(info.getSeqNo());
					}
					
				}
				else
					cmd = cDataRead.retrieveStoredCmd(info.getSeqNo());

				if((lTime = System.currentTimeMillis() - lTime) > loggingTimeoutThreshold)
					LOG.warn(encoded[6] + lTime);

				String orderParam = (cmd != null) ? (String) cmd.getParameter(encoded[12]) : null;
				try
				{
					
					// An order is sent only when it exists, canSendOrder accepts it and its order
					// parameter equals encoded[10].
					if(cmd != null && canSendOrder(cmd) && orderParam!=null && encoded[10].equals(orderParam))
					{
						//previous communication failed: send the order without the track sale check
						if(!communicationSucceeded)
						{


							// Five parameters: order key, bump mode, send time, constant 3 and the
							// queue entry's account mode.
							String params[] = new String[5];
							params[0] = cmd.getOrder().getOrderKey();
                            params[1] = (isBumpOnTotal()) ? Integer.toString(2) : Integer.toString(128);
							params[2] = Long.toString(System.currentTimeMillis(), 10);
							params[3] = Long.toString(3);
							params[4] = Integer.toString(info.getAccountMode());

            				String accountFlag = createKvsXML(cmd);
							bStatus = sendWithRetry(new CommMessage(getProdID(), getKvsID(), 10011, params, UTF8Converter.stringToUTF8(accountFlag)));
							LOG.info(encoded[11] + bStatus);
							// When NP60ViewXML._7_2 is false, continue skips the normal send
							// below; when it is true, the order falls through and is sent a second
							// time.
							if(!isUtilities9_6)
								continue;
						}
						Order order = cmd.getOrder();
						String orderKey = "";
						if(order != null)
						{
							orderKey = order.getOrderKey();
							// orders with the 0x100000 track sale status flag are skipped
							if((order.getTrackSaleStatus() & 0x100000) > 0)
							{
								LOG.debug(encoded[3] + orderKey +encoded[2]);
								// As above, the skip applies only when NP60ViewXML._7_2 is false.
								if(!isUtilities9_6)
									continue;
							}
						}
					
                        String params[] = new String[5];
						params[0] = cmd.getOrder().getOrderKey();
                        params[1] = (isBumpOnTotal()) ? Integer.toString(2) : Integer.toString(128);
						params[2] = Long.toString(System.currentTimeMillis(), 10);
						params[3] = Long.toString(3);
						params[4] = Integer.toString(info.getAccountMode());

        				// Despite its name, accountFlag holds the rendered order XML.
        				String accountFlag = createKvsXML(cmd);
						bStatus = sendWithRetry(new CommMessage(getProdID(), getKvsID(), 10011, params, UTF8Converter.stringToUTF8(accountFlag)));
						LOG.info(encoded[8] + bStatus);
					}
				}
				catch(Throwable th)
				{
					LOG.fatal(encoded[0] + getKvsID() + encoded[1] + getProdID() + "", th);
				}

				// With NP60ViewXML._7_2 set, only the first queue entry is handled.
				if(isUtilities9_6)
				{
					break;
				}
			}

			LOG.debug(encoded[7] + (System.currentTimeMillis() - lTime));
		} catch(RecoverableException rex)
		{
			// A read failure is logged, and the result stays false.
			LOG.warn(encoded[5] + getKvsID(), rex);
		}
		// The last send's result decides whether the next refresh takes the "previous
		// communication failed" path.
		communicationSucceeded = bStatus;

		return bStatus;
	}

	//sends all queued orders to the kvs in one message
	protected boolean setKvsOrders(KVSDisplay.KVSWorkerData wd)
	{
		boolean isUtilities9_6 = NP60ViewXML._7_2;
		try
		{
			IPersistenceRead cDataRead = ProductionProcessor.getInstance().getPersistenceReader();
			QueueInfo[] arrInfo = null;

			boolean bOnlyRouted = false;
			arrInfo = cDataRead.retrieveInfo(getProdID());
			
			// Same routed-info fallback as refreshKVS.
			if(arrInfo.length == 0)
			{
				bOnlyRouted = true;
				arrInfo = cDataRead.retrieveRoutedInfo(getProdID());
			}
			LOG.debug(encoded[21] + arrInfo.length + encoded[13]);
			
			long lTime = System.currentTimeMillis();
			ProductionCmd cmd = null;
			XMLString ordersXML = new XMLString(false);
			// All orders go inside one wrapper tag, which is closed after the loop; an empty queue
			// still sends an empty wrapper.
			ordersXML.addTagDontClose(encoded[20]);
			
			for(int i = 0; i < arrInfo.length; i++)
			{
				QueueInfo info = arrInfo[i];
				lTime = System.currentTimeMillis();
				cmd = null;

				if(bOnlyRouted)
				{
					cmd = cDataRead.retrieveRoutedCmd(info.getSeqNo(), getProdID());
					if(isUtilities9_6)
					{
						cmd = cDataRead.retrieveStoredCmd(info.getSeqNo());
					}
				}
				else
					cmd = cDataRead.retrieveStoredCmd(info.getSeqNo());

				if((lTime = System.currentTimeMillis() - lTime) > loggingTimeoutThreshold)
					LOG.warn(encoded[6] + lTime);

				//canSendOrder determines if the order can be sent or not
				if(cmd != null && canSendOrder(cmd))
				{
					String accountFlag = createKvsXML(cmd);
					ordersXML.addXML(accountFlag);
				}

				// With NP60ViewXML._7_2 set, only the first queue entry is added.
				if(isUtilities9_6)
				{
					break;
				}
			}
			
			
			ordersXML.closeTag();

			String params[] = new String[5];
			// A batch has no single order key, so this slot holds a single space.
			params[0] = " ";
            params[1] = (isBumpOnTotal()) ? Integer.toString(2) : Integer.toString(128);
			params[2] = Long.toString(System.currentTimeMillis(), 10);
			params[3] = Long.toString(3);
			// Here the dual-bump flag sits in slot 4, whereas refreshOrder puts it in slot 5 after
			// the account mode.
			params[4] = String.valueOf(ProductionProcessor.getInstance().isDualBumpEnabled());

			byte[] data = UTF8Converter.stringToUTF8(ordersXML.toString());

			return sendWithRetry(CommManager.createMessage(getProdID(), getKvsID(), 10014, params, data));

		} catch(RecoverableException rex)
		{
			LOG.error(encoded[22], rex);
			return false;
		}
	}
	//**********************************************************************************************************
	@Override
	protected boolean sendBumpPreviousCommand(KVSDisplay.KVSWorkerData wd)
	{
		boolean bStatus = false;
		try
		{
			// Worker command 30 maps to 10016; every other value maps to 10032.
			int cmd = wd.getCmd() == 30 ? 10016 : 10032;
			bStatus = sendWithRetry(CommManager.createMessage(getProdID(),getKvsID(),cmd));


		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[39] + getKvsID() + encoded[1] + getProdID() + "", mex);
		}

		return bStatus;
	}

	//*******************************************************************************************************************
	@Override
	protected boolean sendCytAlert(KVSDisplay.KVSWorkerData wd)
	{
		boolean bStatus = false;

		try
		{
			String data = wd.getData();
			// The alert text goes in the UTF-8 body with no parameters.
			bStatus = sendWithRetry(CommManager.createMessage(getProdID(),getKvsID(),10036, UTF8Converter.stringToUTF8(data)));

		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[25] + getKvsID() + encoded[1] + getProdID() + "", mex);
		}

		return bStatus;
	}
	//******************************************************************************************************************
	private boolean sendWithRetry(CommMessage msg)
	{
		// Up to three attempts, stopping at the first reply whose hasSucceeded is true. A negative
		// reply is retried just like an exception. There is no delay between attempts.
		int attempt = 0;
		boolean bStatus = false;
		CommMessage commMsg = null;
		while(!bStatus && attempt < 3)
		{
			try
			{
				long lTime = System.currentTimeMillis();
				commMsg = CommManager.send(msg, 5000, 5000);
				if((lTime = System.currentTimeMillis() - lTime) > loggingTimeoutThreshold)
					LOG.warn(encoded[32] + msg.getCommandId() +  encoded[31] +lTime);

				bStatus = commMsg.hasSucceeded();
			}catch(MessagingException mex)
			{
				// Each failed attempt is logged at debug with its index; fatal is logged only on
				// the third (attempt == 2).
				LOG.debug(encoded[29] + getKvsID() + encoded[1] + getProdID() + encoded[30] + attempt);
				if(attempt == 2)
					LOG.fatal(encoded[29] + getKvsID() + encoded[1] + getProdID() + encoded[30] + attempt, mex);
			}
			attempt++;
			// With NP60ViewXML._7_2 set, only one attempt is made. For example, fail, fail,
			// succeed returns true without the flag, but false after the first failure with it.
			if(NP60ViewXML._7_2)
				break;
		}
		return bStatus;
	}

	//********************************************************************************************************************
	@Override
	protected boolean sendKVSmessage(KVSDisplay.KVSWorkerData wd)
	{
		boolean bStatus = false;
		try
		{
			String data = wd.getData();
			// The message text goes in the UTF-8 body of command 15042 with no parameters.
			bStatus = sendWithRetry(CommManager.createMessage(getProdID(),getKvsID(),15042, UTF8Converter.stringToUTF8(data)));

		} catch(MessagingException mex)
		{
			LOG.fatal(encoded[16] + getKvsID() + encoded[1] + getProdID() + "", mex);
		}

		return bStatus;
	}

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		} catch(ClassNotFoundException cnfex)
		{
			// The checked exception becomes an Error so the method can be called from a static
			// field initializer.
			throw new NoClassDefFoundError(cnfex.getMessage());
		}
	}

	/**
	 * Built once when the class loads and shared by all instances; log messages and config keys
	 * refer to entries by index.
	 */
	private static String[] encoded = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	private static char[]  toChars(String s) 
	{
		char[]  a = s.toCharArray();
		// Only a one-character input has its single char XORed with 97 before decode; longer
		// inputs are returned unchanged.
		if (a.length < (1 + 1)) 
		{
			a[(2 - 2)] = (char)(a[(2 - 2)] ^ 97);
		}
		return a;
	}

	private static String   decode(char[] src)
	{
		//XOR each char with a repeating five-value key
		char[]  c = src;
		int               len;
		// The loop rewrites the passed array in place, so the caller's array is changed.
		for (int i = 0, data;
			i < ((len = c.length)); )
		{
			data = c[i];
			// i is incremented inside the modulo, so the key is chosen by the current index, e.g.
			// index 6 gives 6 % 5 = 1 and XOR 24; c[i - 1] then writes back to that same index.
			int a2 = (i++) % 5;
			data ^= a2 == 2 ? 8 :
				a2 == 1 ? 24 :
				a2 == 0 ? 53 :
				a2 == 3 ? 127 :
				97;
			c[i - 1] = (char)data;
		}
		// Interning makes equal decoded strings share one instance.
		return new String(c).intern();
	}
}
