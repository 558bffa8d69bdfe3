package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Production;
import com.selsavia.arch.config.wrappers.Volume;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.unrecoverable.ConfigRepositoryException;
import com.selsavia.arch.exception.unrecoverable.WrapperException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.MsgException;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.npsharp.NpSharpRouting;
import com.selsavia.newprod.persistence.IPersistenceNode;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.ui.ProductionGUI;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;

/**
 * Asynchronously processes production commands.  This class is a singleton.
 */
public class ProductionProcessor extends AbstractDestroyableSingleton {

	/**For logging*/
	private static final Log LOG;

	/**
	 * Thrown when a production command can't be handed to the processing queue.
	 */
	public static final class ProductionProcessorException extends RecoverableException {
		private static final long serialVersionUID = 5918893325053710914L;

		/**
		 * Creates a new exception from the message and cause
		 * @param message error message
		 * @param cause root cause
		 */
		public ProductionProcessorException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

    /**Name of the property used to save the side status*/
    private static final String SIDE_STATUS;
	
    /**Property name used to store the business day in the persistence store.  The corresponding value will be a String*/
	private static final String BUSINESS_DAY;
	
	/**Property name used to store whether dt automerge is enabled in the persistence store.
	 * 
	 * <p>A value of 1 indicates that dt automerge is enabled.*/
	private static final String DT_AUTOMERGE_ENABLED;
	
	/**Property name used to determine whether to reset dt automerge (changes value of DT_AUTOMERGE_ENABLED
	 * to 1) when this node becomes the production server.*/
	private static final String RESET_DT_AUTO_MERGE;

	/**Reusable tick command*/
	private final ProductionCmd tickCmd;

	/**Reusable clean-up command*/
	private final ProductionCmd cleanUpCmd;

	/**Reusable KVS status update command*/
	private final ProductionCmd updtKvsStatusCmd;

	/**Thread that dispatches production commands*/
	private final ProdCmdConsumer consumerThread;

	/**Production commands are queued*/
	private final POSChannel queue = new POSChannel(ProductionCmd.class, 200);

	/**Registered production areas. Key: service id (String).  Value: production area (IProductionArea).*/
	public final Map productionAreas = new TreeMap();

	/**Maps a serviceId (String) to a list of production areas (IProductionArea)*/
	private final Map productionListeners = new TreeMap();

	/**Configured interfaces. Elements implement IProductionInterface.*/
	private final List interfaces = new LinkedList();

	/**Persistence interface for storing process status*/
	private IPersistenceNode _1_2 = null;
	
	/**The current business day, as read from the persistence store.*/
	private Date _2_2 = null;

	private int _3_2 = -1;
	
	private boolean _4_2 = true;
	
	private boolean _5_2 = false;
	
	/**Time span in milliseconds; configured in seconds, otherwise defaulted depending on smart routing*/
	private long _8_2;

	/**Time of the last run, initialized on construction*/
	private long _9_2;

	/**Date format*/
	private DateFormat _10_2 = new SimpleDateFormat(z[136]);

	private static String[] z;

	/**
	 * Default constructor.  Creates a new engine for processing transactions.
	 */
	private ProductionProcessor(){

		//Set up the reusable commands
		tickCmd = new ProductionCmd(new ProductionCmd.Header(22));
		cleanUpCmd = new ProductionCmd(new ProductionCmd.Header(23));
		updtKvsStatusCmd = new ProductionCmd(new ProductionCmd.Header(25));
    	
		//create and start the consumer thread
		consumerThread = new ProdCmdConsumer(this);

		int purgeFrequencySeconds = StoreDB.getInstance().getConfig().getParameterAsInt(z[49], z[137], -1);
		// Configured seconds become milliseconds, for example 90 gives 90000; 0 is accepted and
		// gives a span of 0, and only the -1 default means unset.
		if(purgeFrequencySeconds > -1) _8_2 = purgeFrequencySeconds * 1000;
		else if( NpSharpRouting.getInstance().isSmartRoutingRoutingEnabled()) _8_2 = 60l * 60 * 1000; //1 hour 
		else _8_2 = 30l * 60 * 1000; //30 min
    
		_9_2 = _10_2();
    
		// The thread is started only after every field is assigned, so the consumer sees the purge
		// span and last-run time already set.
		consumerThread.start();
	}

	/**
	 * Returns a count of the number of items that are still to be processed.
	 * 
	 * @return the number of items in the queue that are still to be
	 * processed
	 */
	public int getQueueSize(){
		return queue.size();
	}

	/**
	 * Add the production commands to the list of messages to process.
	 * 
	 * @param cmd the production command being issued
	 * @param wait if set to true, waits for the command to be processed before
	 * returning.
	 * @throws ProductionProcessorException if problem adding command to queue
	 * @throws InterruptedException if processing thread dies while executing
	 * command
	 */
	public void processCmd( final ProductionCmd cmd, final boolean wait )
	throws ProductionProcessorException, InterruptedException{
    
		// A command without a destination is rejected before any timing or queuing is done.
		if(cmd.getHeader().getDestination() == null) throw new RuntimeException(z[237]);
		//Start timing the command passed.  Add the command to the queue and set it to be processed
    
		try{
			// The flag is set before queuing, so the consumer sees whether a caller is waiting.
			cmd.setPpta_synchronous(wait);
			if( wait ){
				//The thread cannot wait on itself!!
				if(Thread.currentThread() == consumerThread){
					throw new RuntimeException(z[236]);
				}
	
				//Put a wait in the command's lock, process the command, and then issue a notify to free the
				//caller to get on with processing.
				cmd.setPpta_StartTime(System.currentTimeMillis());
				// The size is read before the put, so it counts only the commands queued ahead of
				// this one.
				cmd.setPpta_QueueSize(getQueueSize());
				// The lock is taken before the command is queued, so the consumer cannot notify
				// until this thread is inside wait(), which releases the lock; a notify sent
				// earlier would be lost and the caller would block forever.
				synchronized(cmd) {
					queue.put(cmd);
					cmd.wait();
				}
										
				Thread.yield();
			}else{
				//Put the command in the send queue and return.
				cmd.setPpta_StartTime(System.currentTimeMillis());
				cmd.setPpta_QueueSize(getQueueSize());
				queue.put( cmd );
			}
		}catch(ChannelException cerr){
			throw new ProductionProcessorException(cerr.getMessage(), cerr);
		}        
    
	}

	/**
	 * Add the production commands to the list of messages to process.
	 * 
	 * @param cmd the production command being issued
	 * @param wait if set to true, waits for the command to be processed before
	 * returning.
	 * @throws ProductionProcessorException if problem adding command to queue
	 * @throws InterruptedException if processing thread dies while executing
	 * command
	 */
	public void processCmdImmediately( final ProductionCmd cmd, final boolean wait )
	throws ProductionProcessorException, InterruptedException{
    
		//Start timing the command passed.  Add the command to the queue and set it to be processed
    
		try{
			cmd.setPpta_StartTime(System.currentTimeMillis());
			cmd.setPpta_QueueSize(getQueueSize());
			cmd.setPpta_synchronous(wait);
			// This path does not check the calling thread, so the consumer thread must pass
			// wait=false here or it blocks on its own command.
			if( wait ){
				synchronized( cmd ){
					queue.put( cmd, false, true );
					cmd.wait();
				}
			}else{
				queue.put( cmd, false, true );
			}
		}catch(ChannelException cerr){
			throw new ProductionProcessorException(cerr.getMessage(), cerr);
		}
	}

	/**
	 * Returns an existing production area.
	 * 
	 * @param serviceId name of area
	 * @return the production area (maybe null)
	 */
	public synchronized IProductionArea getArea(String serviceId){
		return (IProductionArea)productionAreas.get(serviceId);
	}

	/**
	 * Registers a production area with the production engine.  This method is
	 * typically called when each production area is first initialized and is
	 * made available to process command.
	 * 
	 * @param area fully initialized config
	 * @throws ConfigRepositoryException if there is already a registered area
	 * under this name
	 */
	synchronized void registerProductionArea(IProductionArea area)
	throws ConfigRepositoryException{
		// A duplicate service id is rejected and the first registered area is kept.
		if (productionAreas.containsKey(area.getServiceId()))
			throw new ConfigRepositoryException(z[28]);
		productionAreas.put(area.getServiceId(), area);
	}

	/**
	 * Adds the production area as a listener on the serviceId.
	 * @param serviceId serviceId of the production listener
	 * @param area listener that wants to receive notices
	 */
	void addProductionListener(String serviceId, IProductionArea area){
		// The map lock is always taken before a list's lock, here and in removeProductionListener;
		// keeping that order avoids a deadlock between the two methods.
		synchronized(productionListeners){
			List listeners = (List)productionListeners.get(serviceId);
			if(listeners == null){
				listeners = new LinkedList();
				productionListeners.put(serviceId, listeners);
			}
      
			synchronized(listeners){
				if (!listeners.contains(area)){
					listeners.add(area);
				}
			}
		}
	}

	/**
	 * Removes the production area from being a listener on the serviceId
	 * @param serviceId serviceId of the production listener
	 * @param area listener that wants to receive notices
	 * @return true if listener for serviceId
	 */
	boolean removeProductionListener(String serviceId, IProductionArea area){
		synchronized(productionListeners){
			List listeners = (List)productionListeners.get(serviceId);
			if(listeners != null){
				synchronized(listeners){
					// An emptied list stays in the map under its service id.
					return listeners.remove(area);
				}
			}

			return false;
		}
	}
  
	/**
	 * Sets the persistence node.  This method can be called to set the node
	 * only once.
	 * 
	 * @param node persistence node
	 * @throws ConfigRepositoryException production already started
	 */
	public synchronized void setPersistenceNode(IPersistenceNode node)
	throws ConfigRepositoryException{
		// A null node is ignored without error; a second non-null node throws.
		if (node != null){
			if (_1_2 == null){
				ProductionGUI.getInstance().intitalize(new ProductionModel());
				// The field must be set before _1_2() runs, because every interface is initialized
				// with this node.
				_1_2 = node;
				//this must be called after the persistence node is set
				_1_2();
				ProductionGUI.getInstance().refreshNodes();
				SosProcessor.getInstance().setProductionAreas(productionAreas);
				SosProcessor.getInstance().setPersistenceNode(node);
			} else throw new ConfigRepositoryException(z[33]);
		}
	}

	/**
	 * Stops production.
	 */
	public void stop(){
		//Cause all interfaces to become inactive
		_0_4(false);
    
		//Stop the consumer thread
		if(consumerThread != null){
			// The flag is set before the interrupt, so a thread woken from a blocking wait sees it
			// is stopping.
			consumerThread.stopThread();
			consumerThread.interrupt();
		}
	}
  
	/**
	 * Called when this node becomes the primary node.  Purges old commands from
	 * the persistence store and re-sends state commands to each production area.
	 */
	private void _0_2() {
		//Remove any left over commands from a previous session
		IPersistenceNode persNode = _9_2();
		// A failed purge is only logged, so the rest of the switch still runs.
		try { persNode.removeOldCommands(); }
		catch(RecoverableException ignore) {
			LOG.warn(z[157], ignore);
		}
		
		ProductionCmd kvsStatusCmd = new ProductionCmd(new ProductionCmd.Header(48));
		kvsStatusCmd.setParameter(z[156], z[4]);
		_9_3(kvsStatusCmd);
		
		//Send commands 20, 27 and 17 to each area
		Iterator iter = productionAreas.values().iterator();
		while(iter.hasNext()) {
			IProductionArea pArea = (IProductionArea)iter.next();
			// One command object is reused for commands 20, 27 and 17 by changing its header
			// between sends.
			ProductionCmd.Header header = new ProductionCmd.Header(-1, 20, "", pArea.getServiceId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
			try {
				_0_17(cmd, false);
				_0_18(pArea, cmd);
				cmd.getHeader().setCommand(27);
				_0_18(pArea, cmd);
				cmd.getHeader().setCommand(17);
				_0_18(pArea, cmd);
			}
			catch(RecoverableException ignore) {
				LOG.warn(z[159], ignore);
			}
		}
				
		//Re-send the stored side status to each area
		iter = productionAreas.values().iterator();
		while(iter.hasNext()) {
			IProductionArea pArea = (IProductionArea)iter.next();
			ProductionCmd.Header header = new ProductionCmd.Header(-1, 18, "", pArea.getServiceId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
			try {
				String status = retrieveSideStatus(pArea.getServiceId());
				// Areas with no stored side status are skipped.
				if(status != null) {
					cmd.setParameter(SIDE_STATUS, status);
					_0_18(pArea, cmd);
					// When the re-sent status does not come back with status 2, the stored side
					// status is overwritten with the value in z[26].
					if(!cmd.hasStatus(2)) {
						persNode.saveConfig(pArea.getServiceId(), SIDE_STATUS, z[26]);
					}
				}
			}
			catch(RecoverableException ignore) {
				LOG.warn(z[158] + pArea.getServiceId(), ignore);
			}
		}	
	}

	/**
	 * Creates/retrieves the configured production interfaces and initializes them
	 * with the production areas.
	 */
	private void _1_2(){
		// The areas are copied at the moment the node is set, so interfaces never receive areas
		// registered later.
		IProductionArea areas[] = (IProductionArea[])productionAreas.values().toArray(new IProductionArea[productionAreas.size()]);

		final String interfaceIds[]={z[1]};
		for(int i=0; i<interfaceIds.length; i++){
			try{
				IProductionInterface anInterface = IProductionInterface.Instance.getInterface(interfaceIds[i]);
				anInterface.initialize(_1_2, areas);
				interfaces.add(anInterface);
			}catch(Exception err){
				LOG.error(z[0] + interfaceIds[i] + "'", err);
			}
		}
	}
	
	public boolean isActive()
	{
		// Without a persistence node this node is never active.
		if(_1_2 == null) return false;
		return _1_2.isWorkingAsPrimary();
	}
	
	/**
	 * Notification that the production switch has occurred.
	 * <p>The primary node now assumes the role of production server
	 * <p>The secondary node now relinguishes its role of the production server
	 */
	public void productionSwitched(){
		// This must only be called after setPersistenceNode, because the node field is used
		// without a null check.
		boolean activeState = _1_2.isWorkingAsPrimary();
		
		//tell the GUI to refresh the nodes
		ProductionGUI.getInstance().refreshNodes();
		
		//check if this is the production server
		if(activeState){
			
			try { ResourceLocator.getInstance().queryResource(z[72], 1); }
			catch(MsgException err){ LOG.debug(z[199], err);}
			
			_1_5(_4_2());			
			
			//log an informational message stating what the business day is.
			String lastBusinessDay = null;
			try {
				lastBusinessDay = _9_2().retrieveConfig(null, BUSINESS_DAY);
				if(lastBusinessDay != null) {
					// A stored day that cannot be parsed raises WrapperException, and the business
					// day is then cleared to null.
					_2_2 = DateWrapper.createDate(lastBusinessDay);
					SosProcessor.getInstance().setBusinessDay(_2_2);						
					LOG.info(z[203] + _2_2);
				} else {
					LOG.info(z[198]);
				}
			} catch (RecoverableException ignore) {
				LOG.error(z[195], ignore);
			} catch (WrapperException wex) {
				_2_2 = null;
				LOG.error(z[206] + lastBusinessDay + "]", wex);
			}

			try{
				// Any failure while resending state is logged at debug level and the switch goes
				// on.
				_0_2();
			}catch(Exception ignore){
				LOG.debug(z[196], ignore);
			}
			
			//seed parking locations
			try{
				_2_2();
			}catch(Exception ignore){
				LOG.debug(z[204]);
			}
			
			//Re-enable dt automerge if requested
			String resetDtMergeProp = _1_7(null, RESET_DT_AUTO_MERGE);
			if(_8_2() && z[26].equals(resetDtMergeProp)){
				try{
					_9_2().saveConfig(null, DT_AUTOMERGE_ENABLED, "1");

					//Set up a command that can be published to notify that dt automerge has been enabled.
					ProductionCmd.Header header = new ProductionCmd.Header(81, z[202], z[202]);
					ProductionCmd cmd = new ProductionCmd(header);
					cmd.setParameter(z[105], z[26]);
					// This command is queued without waiting, so the switch does not block on the
					// consumer thread.
					processCmd(cmd, false);

					LOG.info(z[205]);
				}catch(RecoverableException ignore){
					LOG.error(z[197], ignore);
				}catch(InterruptedException ignore){
					LOG.error(z[208], ignore);
				}
			}
			
                        if(_8_2()) {
                                ProductionCmd publishAllCmd = new ProductionCmd(new ProductionCmd.Header(82, z[202], z[202]));
                                try{
                                        processCmd(publishAllCmd, false);
                                        LOG.info(z[201]);
                                }catch(ProductionProcessorException ignore){
                                        LOG.error(z[193], ignore);
                                }catch(InterruptedException ignore){
                                        LOG.error(z[200], ignore);
                                }
                        }

			ProductionCmd kvsStatusCmd = new ProductionCmd(new ProductionCmd.Header(88, "", ""));
			try { processCmd(kvsStatusCmd, false); }
			catch(ProductionProcessorException ignore) {
				LOG.error(z[194], ignore);
			}
			catch(InterruptedException ignore) {
				LOG.error(z[207], ignore);
			}
		}
			
		//set up the production interfaces
		_0_4(activeState);
		
		// This comes after activation, because _5_2 notifies only an interface that is already
		// activated.
		if(activeState && _1_2.isFailover()) {
			_5_2();
		}
	}
	
	
	/**
	 * If publishing of production switch commands is enabled in the persistence
	 * store, sends a switch command to the local NPSharp resource, retrying a few
	 * times on messaging errors.
	 * 
	 * @param publish value placed in the switch command
	 */
	public void notifySwitchToNpSharp(final boolean publish){
		final int NUM_RETRIES = 5;
		final int SECONDS_BEFORE_FIRST_RESPONSE_TIMEOUT = 300;
		final int MILLIS_BEFORE_ATTEMPT_TIMEOUT = 5000;
		
		String resourceNameForNpSharp = null;
		try{
			String publish2NgpFailover = _9_2().getPublishProductionSwitchCommands();
			
			//Check if the page isn't in the DB or the call returned a null value
			if(publish2NgpFailover == null) return;
			
			//Check if the page exists, but is not enabled.
			boolean publish2NgpFailoverBool = publish2NgpFailover.equalsIgnoreCase(z[26]);
			if(!publish2NgpFailoverBool) {
				LOG.info(z[142]);
				return;
			}

			//Ensure that the resource name is set for publishing.
			resourceNameForNpSharp = _9_2().getLocalNpsResourceName();
			if(resourceNameForNpSharp == null) {
				LOG.info(z[149]);
				return;
			}
			LOG.info(z[152] + resourceNameForNpSharp);
			
			//Construct the command that will be sent
			XMLString publishCommand = new XMLString(false);
			publishCommand.addTag(z[153]);
			publishCommand.addTag(z[143], z[148]);
			publishCommand.addTag(z[150], "");
			publishCommand.addTag(
					z[146], String.valueOf(publish));
			publishCommand.closeTag();
			
			CommMessage msg = CommManager.createMessage(
					resourceNameForNpSharp, resourceNameForNpSharp, 25001, UTF8Converter.stringToUTF8(publishCommand.toString()));
			
			//Attempt to send the message a few times before giving up.
			for(int i = 1; i <= NUM_RETRIES; i++){
				try{
					LOG.info(z[145]);
					
					// Each attempt waits 5000 ms, and the first response may take 300 s, that is
					// 300000 ms.
					CommManager.send(
							msg, MILLIS_BEFORE_ATTEMPT_TIMEOUT, SECONDS_BEFORE_FIRST_RESPONSE_TIMEOUT * 1000);
					
					LOG.info(z[144]);
					break;
				}catch(MessagingException err){
					LOG.warn(
							z[151] + resourceNameForNpSharp + z[147] + i + z[141] + NUM_RETRIES, err);
				}
			}
		}catch(Exception ex){
			LOG.error(z[151] + resourceNameForNpSharp, ex);
		}
	}
	
	
	/**
	 * Seed the Parking Lot with available locations
	 */
	private void _2_2() {
		try{
			IPersistenceNode node = _9_2();
			int count = node.retrieveLotRows();
			// The lot is seeded only while it has no rows, so locations are inserted once, not on
			// every switch.
			if (count > 0) {
				return;
			}
			Configuration conf = StoreDB.getInstance().getConfiguration();
			int numberOfReserved = 0;
			int numberOfCarSites = 0;
			String option = conf.getParameter(z[216], z[69], z[217]);
			if (option.equals(z[213])) {
				// Counts are parsed before any insert, so a non-numeric value throws
				// NumberFormatException before anything is written; only SQLException is caught
				// here.
				numberOfReserved = Integer.parseInt(conf.getParameter(z[216], z[219], "2"));
				numberOfCarSites = Integer.parseInt(conf.getParameter(z[216], z[215], "1"));
			} else if (option.equals(z[214])) {
				numberOfReserved = Integer.parseInt(conf.getParameter(z[216], z[219], "2"));
			} else if (option.equals(z[218])) {
				numberOfCarSites = Integer.parseInt(conf.getParameter(z[216], z[215], "1"));
			} else {
				// An unrecognized option seeds nothing.
				return;
			}

			// Rows are numbered from 1 with reserved places first: 2 reserved and 1 car site give
			// rows 1 and 2 named with suffixes 1 and 2, then row 3 with suffix 1.
			int row = 1;
			for (int i = 0; i < numberOfReserved; ++i) {
				String name = z[221] + (i + 1);
				node.insertParkingLocation(row, name);
				row++;
			}

			for (int i = 0; i < numberOfCarSites; ++i) {
				String name = z[220] + (i + 1);
				node.insertParkingLocation(row, name);
				row++;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets each configured routing parameter in the database to its default
	 * value (the part before any '|').
	 */
	public void resetRoutingInfo(){
		
		//Do not reset routing parameters if this node is working as failover
		IPersistenceNode persNode = _9_2();
		if(persNode.isWorkingAsFailover()) return;
		
		Map routingParameters = _3_2();
		for(Iterator iter = routingParameters.keySet().iterator(); iter.hasNext();){
			String parameterName = (String)iter.next();
			try{
				String defaultValue = (String)routingParameters.get(parameterName);
				int dividerIndex = defaultValue.indexOf('|');
				// Only the part before the first '|' is kept, so "A|B" becomes "A"; a value with
				// no '|', or with '|' at index 0, is saved unchanged.
				if( dividerIndex > 0 ) defaultValue = defaultValue.substring(0,dividerIndex);
				persNode.saveConfig( null, parameterName, defaultValue );
			}catch(RecoverableException err){
				LOG.error(z[155] + parameterName + z[154], err);
			}
		}
		// Routing parameters named in the map were just reset above, so they are excluded from the
		// per-point reset.
		_0_3(routingParameters);
	}
	
	/**
	 * @return map of routing parameters (key: parameterName, value: defaultValue)
	 */
	private Map _3_2(){
		
    	Section section = (Section)StoreDB.getInstance().getConfig().getSection().get(z[85]);
		// A missing section or parameter list gives an empty map, so every per-point parameter is
		// then reset.
		if (section == null) return Collections.EMPTY_MAP;
		 
		if (section.getParameter() == null) return Collections.EMPTY_MAP;
		 
		Map parameterMap = new HashMap();
		Iterator parameterIter = section.getParameter().values().iterator();
		while(parameterIter.hasNext()){
			Parameter param = (Parameter)parameterIter.next();
			// Entries with a null name or value are skipped, so they are never reset.
			if(param.getName() == null || param.getValue() == null) continue;
			parameterMap.put(param.getName(), param.getValue());
		}
		
		return parameterMap;
	}
	
	/**
	 * Resets each stored per-point routing parameter that is not in the given map
	 */
	private void _0_3(Map ignoreCodes){
		String prefixes[] = new String[]{ z[164], z[161] };
		IPersistenceNode persNode = _9_2();
		for(int i=0; i<prefixes.length; i++){
			for(int j=0; j<IStoreType.SHORT_POINT.length; j++){
				// Null entries in the point table are skipped.
				if(IStoreType.SHORT_POINT[j] == null) continue;
				// The name is the prefix, an underscore and the short point code.
				String parameterName = new StringBuffer().append(prefixes[i]).append("_").append(IStoreType.SHORT_POINT[j]).toString();
			    if(!ignoreCodes.containsKey(parameterName)){
					try {
						String value = persNode.retrieveConfig( null, parameterName );
						// Only parameters that already have a stored value are overwritten; absent
						// ones are not created.
						if( value != null ) persNode.saveConfig( null, parameterName, z[80] );
					} catch (RecoverableException err) {
						LOG.error(z[163] + parameterName + z[162], err);
					}
			    }
			}
		}
	}

	/**
	 * Find the production volume to use for business.
	 * <p>This looks up the volume in the database first.  If it's not one of the
	 * configured volumes, the first configured volume is used.
	 * 
	 * @return volume (null if not set or no volumes are configured)
	 */
	private String _4_2(){
		try{
			String volume = _1_2.retrieveConfig(null, z[173]); 
			Production production = StoreDB.getInstance().getProduction();
			// Null is returned when either the stored volume or the configured volume table is
			// missing.
			if(volume == null || production == null || production.getVolumeTable() == null || production.getVolumeTable().getVolume() == null) return null;
			
			//try to lookup a volume that is configured
			ArrayList volumes = production.getVolumeTable().getVolume();
			for(Iterator iter = volumes.iterator(); iter.hasNext();){
				Volume current = (Volume)iter.next();
				if(current.getName().equals(volume)) return volume;
			}
			String firstVolume = ((Volume)volumes.get(0)).getName();
			LOG.warn(z[250] + volume + z[251] + firstVolume + z[252]);
			return firstVolume;
		}catch(RecoverableException re){
			LOG.warn(z[253], re);
			return null;
		}
	}

	/**
	 * @param activeState if true, then the interfaces can process messages
	 */
	private void _0_4(boolean activeState){
		for(Iterator iter = interfaces.iterator(); iter.hasNext();){
			IProductionInterface productionInterface = (IProductionInterface)iter.next();
			try{
				if(activeState){ 
					productionInterface.activate();
					_18_2();
				}else productionInterface.inactivate();
			}catch(Exception err){
				String key = activeState ? z[58] : z[56];
				LOG.error(z[55] + key + z[57] + productionInterface.getClass().getName() + "'", err);
			}
		}

		ProductionGUI.getInstance().refreshNodes();
    
	}

	/**
	 * Notifies the first activated interface that this node is RPS.
	 */
	private void _5_2() {
		
		for(Iterator iter = interfaces.iterator(); iter.hasNext();){
			try{
				IProductionInterface productionInterface = (IProductionInterface)iter.next();
				// Only the first activated interface is notified; an exception on one moves on to
				// the next.
				if(!productionInterface.isActivated()) continue;
				else { productionInterface.notifyRPS(); return; }
			}catch(Exception err){
				LOG.error(z[242]);
			}
		}
	}

	/**
	 * Returns the reader for the persistence store.
	 */
	public IPersistenceRead getPersistenceReader(){
		return _9_2();
	}
}
