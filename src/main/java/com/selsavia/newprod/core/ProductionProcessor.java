/*
 * Runs production commands for a set of registered production areas. Callers hand ProductionCmd
 * objects to processCmd or processCmdImmediately, which put them on a bounded POSChannel; the one
 * ProdCmdConsumer thread takes them in turn and runs processCommand. processCommand handles
 * store-wide commands itself: settings toggles, business day open and close, invoices and dual
 * bump. It routes order commands to the destination IProductionArea and that area's listeners, and
 * keeps orders and settings in the IPersistenceNode. The same thread ticks every area about once a
 * second and runs a cleanup pass about every 15 seconds, but only after setPersistenceNode has
 * supplied the node, which must happen exactly once before most methods can work. A caller that
 * asks to wait blocks on the command's own monitor until the consumer calls notifyAll on it,
 * whether processing succeeded or failed.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.newprod.persistence.IPersistenceNode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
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
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.npsharp.NpSharpRouting;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.ui.ProductionGUI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.newprod.persistence.IPersistenceWrite;
import com.selsavia.arch.util.types.Base64;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.newprod.persistence.QueueInfo;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import java.util.Calendar;
import java.util.GregorianCalendar;


/**
 * Used as one shared instance built in the static block; destroySingleton stops the current one
 * and replaces it with a brand-new instance that has no areas, listeners or persistence node.
 */
public class ProductionProcessor extends AbstractDestroyableSingleton {

    private static final Log LOG;
    /**
     * processCommand sets this parameter to strings[26] when a RecoverableException escapes the
     * handling, so a caller that waited can test the command for failure after processCmd returns.
     */
    public static final String PARAM_PROCESSING_ERROR;
    /**
     * Per-area config key: each area's side status is stored under its own service id, read back
     * by retrieveSideStatus and rewritten whenever an area answers with STATUS_SIDE_CHANGED.
     */
    private static final String SIDE_STATUS;
    /**
     * These keys name store-wide config entries (scope null) in the persistence node; most hold
     * the text "1" or "0" and are read through getIntSetting, which writes the default the first
     * time a key is missing.
     */
    private static final String RUNNER_ENABLED;
    private static final String DUAL_BUMP_AVAILABLE;
    private static final String DUAL_BUMP_ENABLED;
    private static final String TANDEM_ENABLED;
    private static final String DAY_OPENED;
    private static final String WALK_THE_LINE_ENABLED;
    private static final String BUSINESS_DAY;
    /**
     * Stored per area (scope is the area's service id) as a '|' separated list of member keys;
     * updateDualBumpAvailability seeds it and updateDualBumpInitiators rewrites it.
     */
    private static final String INITIATOR;
    private static final String DUAL_DISPLAY_ENABLED;
    private static final String DUALPOINT_DOUBLEBUMP_ENABLED;
    private static final String PRINTONSERVE_ENABLED;
    private static final String DT_AUTOMERGE_ENABLED;
    private static final String RESET_DT_AUTO_MERGE;
    private static final String DT_AUTO_MERGE_EXTERNALAPP_ACTIVE;
    private static final String RTM_STATUS;
    /**
     * The dual bump methods write the literals 1000 to 1004 into the strings[73] result parameter:
     * 1000 when the area cannot dual bump, 1001 when it has fewer than two members, 1002 when the
     * initiator list was rewritten, 1003 after a persistence failure, and 1004 as the starting
     * value.
     */
    private static final int CANNOT_ACCEPT_DUAL_BUMP = 1000;
    private static final int NOT_ENOUGH_KVS = 1001;
    private static final int SUCCESSFULLY_CHANGED = 1002;
    private static final int UNKOWN_REASON = 1003;
    private static final int ALREADY_DUAL_MODE = 1004;
    /**
     * Written and cleared together with HOT_BLOCKED_REASON by command 64.
     */
    public static final String HOT_BLOCKED_LIST;
    public static final String HOT_BLOCKED_REASON;
    private static ProductionProcessor instance;
    /**
     * The only thread that calls processCommand; processCmd refuses a waiting call from it,
     * because the thread would wait for a notify that only it can send.
     */
    private final ProdCmdConsumer consumerThread;
    /**
     * Built once in the constructor and reused for every tick, cleanup and KVS status push, so
     * parameters and repositories left on them must be cleared or overwritten before the next
     * send.
     */
    private final ProductionCmd tickCmd;
    private final ProductionCmd cleanUpCmd;
    private final ProductionCmd updtKvsStatusCmd;
    /**
     * Feeds the consumer thread: processCmd and processCmdImmediately put commands in,
     * ProdCmdConsumer.run takes them out with getNext(1000).
     */
    private final POSChannel queue = new POSChannel(ProductionProcessor.class$com$selsavia$newprod$core$ProductionCmd == null ? ProductionProcessor.class$com$selsavia$newprod$core$ProductionCmd = class$(strings[135]) : ProductionProcessor.class$com$selsavia$newprod$core$ProductionCmd, 200);
    /**
     * A TreeMap keyed by service id, so each loop over the areas visits them in service id order;
     * registerProductionArea adds to it under the instance lock.
     */
    public final Map productionAreas = new TreeMap();
    /**
     * Maps a service id to a list of further areas that receive, after the target area, every
     * command sendToArea delivers to that id.
     */
    private final Map productionListeners = new TreeMap();
    /**
     * Filled only by initializeInterfaces; activation, deactivation and RPS notices walk it in
     * insertion order.
     */
    private final List interfaces = new LinkedList();
    /**
     * Timing map for the serve being measured; it is replaced by a fresh LinkedHashMap for each
     * serve, and insertion order matters because logGlobalServeTimes pairs each start key with the
     * key put right after it.
     */
    public static Map globalServeTimes;
    /**
     * Collects one timing map per area served during a global serve; processCommand clears it
     * after every serve command.
     */
    public final List globalServeFinal = new LinkedList();
    /**
     * True only from the start of a global serve (command 12 flagged "1") until the serve commands
     * finish; serveOrder writes timings only while it is set.
     */
    public static boolean isGlobal;
    /**
     * Section and parameter of the cascade switch read by routeCmdToArea.
     */
    protected static final String SECTION_CASCADE;
    protected static final String PARAM_CASCADE_ENABLED;
    static Class class$com$selsavia$newprod$core$ProductionProcessor;
    static Class class$com$selsavia$newprod$core$ProductionCmd;
    /**
     * Message text and parameter key table indexed throughout the class; filled once in the static
     * block.
     */
    private static String[] strings;

   static {
      // The named keys and the strings table must all be assigned before the instance is built
      // below, because the queue and timeFormat field initializers and the constructor index into
      // strings.
      String[] decoded = new String[260];
      DAY_OPENED = z(z(""));
      RUNNER_ENABLED = z(z(""));
      WALK_THE_LINE_ENABLED = z(z(""));
      RESET_DT_AUTO_MERGE = z(z(""));
      SIDE_STATUS = z(z(""));
      DUAL_DISPLAY_ENABLED = z(z(""));
      INITIATOR = z(z(""));
      PARAM_PROCESSING_ERROR = z(z(""));
      DUALPOINT_DOUBLEBUMP_ENABLED = z(z(""));
      TANDEM_ENABLED = z(z(""));
      DUAL_BUMP_AVAILABLE = z(z(""));
      DT_AUTO_MERGE_EXTERNALAPP_ACTIVE = z(z(""));
      HOT_BLOCKED_REASON = z(z(""));
      DT_AUTOMERGE_ENABLED = z(z(""));
      SECTION_CASCADE = z(z(""));
      DUAL_BUMP_ENABLED = z(z(""));
      RTM_STATUS = z(z(""));
      BUSINESS_DAY = z(z(""));
      PARAM_CASCADE_ENABLED = z(z(""));
      PRINTONSERVE_ENABLED = z(z(""));
      HOT_BLOCKED_LIST = z(z(""));
      decoded[0] = z(z(""));
      decoded[1] = z(z(""));
      decoded[2] = z(z(""));
      decoded[3] = z(z(""));
      decoded[4] = z(z(""));
      decoded[5] = z(z(""));
      decoded[6] = z(z(""));
      decoded[7] = z(z(""));
      decoded[8] = z(z(""));
      decoded[9] = z(z(""));
      decoded[10] = z(z(""));
      decoded[11] = z(z(""));
      decoded[12] = z(z(""));
      decoded[13] = z(z(""));
      decoded[14] = z(z(""));
      decoded[15] = z(z(""));
      decoded[16] = z(z(""));
      decoded[17] = z(z(""));
      decoded[18] = z(z(""));
      decoded[19] = z(z(""));
      decoded[20] = z(z(""));
      decoded[21] = z(z(""));
      decoded[22] = z(z(""));
      decoded[23] = z(z(""));
      decoded[24] = z(z(""));
      decoded[25] = z(z(""));
      decoded[26] = z(z(""));
      decoded[27] = z(z(""));
      decoded[28] = z(z(""));
      decoded[29] = z(z(""));
      decoded[30] = z(z(""));
      decoded[31] = z(z(""));
      decoded[32] = z(z(""));
      decoded[33] = z(z(""));
      decoded[34] = z(z(""));
      decoded[35] = z(z(""));
      decoded[36] = z(z(""));
      decoded[37] = z(z(""));
      decoded[38] = z(z(""));
      decoded[39] = z(z(""));
      decoded[40] = z(z(""));
      decoded[41] = z(z(""));
      decoded[42] = z(z(""));
      decoded[43] = z(z(""));
      decoded[44] = z(z(""));
      decoded[45] = z(z(""));
      decoded[46] = z(z(""));
      decoded[47] = z(z(""));
      decoded[48] = z(z(""));
      decoded[49] = z(z(""));
      decoded[50] = z(z(""));
      decoded[51] = z(z(""));
      decoded[52] = z(z(""));
      decoded[53] = z(z(""));
      decoded[54] = z(z(""));
      decoded[55] = z(z(""));
      decoded[56] = z(z(""));
      decoded[57] = z(z(""));
      decoded[58] = z(z(""));
      decoded[59] = z(z(""));
      decoded[60] = z(z(""));
      decoded[61] = z(z(""));
      decoded[62] = z(z(""));
      decoded[63] = z(z(""));
      decoded[64] = z(z(""));
      decoded[65] = z(z(""));
      decoded[66] = z(z(""));
      decoded[67] = z(z(""));
      decoded[68] = z(z(""));
      decoded[69] = z(z(""));
      decoded[70] = z(z(""));
      decoded[71] = z(z(""));
      decoded[72] = z(z(""));
      decoded[73] = z(z(""));
      decoded[74] = z(z(""));
      decoded[75] = z(z(""));
      decoded[76] = z(z(""));
      decoded[77] = z(z(""));
      decoded[78] = z(z(""));
      decoded[79] = z(z(""));
      decoded[80] = z(z(""));
      decoded[81] = z(z(""));
      decoded[82] = z(z(""));
      decoded[83] = z(z(""));
      decoded[84] = z(z(""));
      decoded[85] = z(z(""));
      decoded[86] = z(z(""));
      decoded[87] = z(z(""));
      decoded[88] = z(z(""));
      decoded[89] = z(z(""));
      decoded[90] = z(z(""));
      decoded[91] = z(z(""));
      decoded[92] = z(z(""));
      decoded[93] = z(z(""));
      decoded[94] = z(z(""));
      decoded[95] = z(z(""));
      decoded[96] = z(z(""));
      decoded[97] = z(z(""));
      decoded[98] = z(z(""));
      decoded[99] = z(z(""));
      decoded[100] = z(z(""));
      decoded[101] = z(z(""));
      decoded[102] = z(z(""));
      decoded[103] = z(z(""));
      decoded[104] = z(z(""));
      decoded[105] = z(z(""));
      decoded[106] = z(z(""));
      decoded[107] = z(z(""));
      decoded[108] = z(z(""));
      decoded[109] = z(z(""));
      decoded[110] = z(z(""));
      decoded[111] = z(z(""));
      decoded[112] = z(z(""));
      decoded[113] = z(z(""));
      decoded[114] = z(z(""));
      decoded[115] = z(z(""));
      decoded[116] = z(z(""));
      decoded[117] = z(z(""));
      decoded[118] = z(z(""));
      decoded[119] = z(z(""));
      decoded[120] = z(z(""));
      decoded[121] = z(z(""));
      decoded[122] = z(z(""));
      decoded[123] = z(z(""));
      decoded[124] = z(z(""));
      decoded[125] = z(z(""));
      decoded[126] = z(z(""));
      decoded[127] = z(z(""));
      decoded[128] = z(z(""));
      decoded[129] = z(z(""));
      decoded[130] = z(z(""));
      decoded[131] = z(z(""));
      decoded[132] = z(z(""));
      decoded[133] = z(z(""));
      decoded[134] = z(z(""));
      decoded[135] = z(z(""));
      decoded[136] = z(z(""));
      decoded[137] = z(z(""));
      decoded[138] = z(z(""));
      decoded[139] = z(z(""));
      decoded[140] = z(z(""));
      decoded[141] = z(z(""));
      decoded[142] = z(z(""));
      decoded[143] = z(z(""));
      decoded[144] = z(z(""));
      decoded[145] = z(z(""));
      decoded[146] = z(z(""));
      decoded[147] = z(z(""));
      decoded[148] = z(z(""));
      decoded[149] = z(z(""));
      decoded[150] = z(z(""));
      decoded[151] = z(z(""));
      decoded[152] = z(z(""));
      decoded[153] = z(z(""));
      decoded[154] = z(z(""));
      decoded[155] = z(z(""));
      decoded[156] = z(z(""));
      decoded[157] = z(z(""));
      decoded[158] = z(z(""));
      decoded[159] = z(z(""));
      decoded[160] = z(z(""));
      decoded[161] = z(z(""));
      decoded[162] = z(z(""));
      decoded[163] = z(z(""));
      decoded[164] = z(z(""));
      decoded[165] = z(z(""));
      decoded[166] = z(z(""));
      decoded[167] = z(z(""));
      decoded[168] = z(z(""));
      decoded[169] = z(z(""));
      decoded[170] = z(z(""));
      decoded[171] = z(z(""));
      decoded[172] = z(z(""));
      decoded[173] = z(z(""));
      decoded[174] = z(z(""));
      decoded[175] = z(z(""));
      decoded[176] = z(z(""));
      decoded[177] = z(z(""));
      decoded[178] = z(z(""));
      decoded[179] = z(z(""));
      decoded[180] = z(z(""));
      decoded[181] = z(z(""));
      decoded[182] = z(z(""));
      decoded[183] = z(z(""));
      decoded[184] = z(z(""));
      decoded[185] = z(z(""));
      decoded[186] = z(z(""));
      decoded[187] = z(z(""));
      decoded[188] = z(z(""));
      decoded[189] = z(z(""));
      decoded[190] = z(z(""));
      decoded[191] = z(z(""));
      decoded[192] = z(z(""));
      decoded[193] = z(z(""));
      decoded[194] = z(z(""));
      decoded[195] = z(z(""));
      decoded[196] = z(z(""));
      decoded[197] = z(z(""));
      decoded[198] = z(z(""));
      decoded[199] = z(z(""));
      decoded[200] = z(z(""));
      decoded[201] = z(z(""));
      decoded[202] = z(z(""));
      decoded[203] = z(z(""));
      decoded[204] = z(z(""));
      decoded[205] = z(z(""));
      decoded[206] = z(z(""));
      decoded[207] = z(z(""));
      decoded[208] = z(z(""));
      decoded[209] = z(z(""));
      decoded[210] = z(z(""));
      decoded[211] = z(z(""));
      decoded[212] = z(z(""));
      decoded[213] = z(z(""));
      decoded[214] = z(z(""));
      decoded[215] = z(z(""));
      decoded[216] = z(z(""));
      decoded[217] = z(z(""));
      decoded[218] = z(z(""));
      decoded[219] = z(z(""));
      decoded[220] = z(z(""));
      decoded[221] = z(z(""));
      decoded[222] = z(z(""));
      decoded[223] = z(z(""));
      decoded[224] = z(z(""));
      decoded[225] = z(z(""));
      decoded[226] = z(z(""));
      decoded[227] = z(z(""));
      decoded[228] = z(z(""));
      decoded[229] = z(z(""));
      decoded[230] = z(z(""));
      decoded[231] = z(z(""));
      decoded[232] = z(z(""));
      decoded[233] = z(z(""));
      decoded[234] = z(z(""));
      decoded[235] = z(z(""));
      decoded[236] = z(z(""));
      decoded[237] = z(z(""));
      decoded[238] = z(z(""));
      decoded[239] = z(z(""));
      decoded[240] = z(z(""));
      decoded[241] = z(z(""));
      decoded[242] = z(z(""));
      decoded[243] = z(z(""));
      decoded[244] = z(z(""));
      decoded[245] = z(z(""));
      decoded[246] = z(z(""));
      decoded[247] = z(z(""));
      decoded[248] = z(z(""));
      decoded[249] = z(z(""));
      decoded[250] = z(z(""));
      decoded[251] = z(z(""));
      decoded[252] = z(z(""));
      decoded[253] = z(z(""));
      decoded[254] = z(z(""));
      decoded[255] = z(z(""));
      decoded[256] = z(z(""));
      decoded[257] = z(z(""));
      decoded[258] = z(z(""));
      decoded[259] = z(z(""));
      strings = decoded;
      // LOG is assigned before the instance so that anything the constructor triggers can already
      // log.
      LOG = LogFactory.getLog(ProductionProcessor.class);
      // Building the instance here starts the consumer thread as soon as the class is initialized.
      instance = new ProductionProcessor();
      // These statics are reset after the instance exists; the constructor does not touch them.
      globalServeTimes = null;
      isGlobal = false;
   }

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
	/**Persistence interface for storing process status*/
	private IPersistenceNode persistenceNode = null;
	
	/**The current business day, as read from the persistence store.*/
	private Date businessDay = null;
	/**
	 * -1 means not yet read; _15_3 replaces it once with 0 or 1 taken from configuration and never
	 * reads the configuration again.
	 */
	private int stateCode = -1;
	
	private boolean accepting = true;
	
	private boolean paused = false;
	
	/**Time span in milliseconds; configured in seconds, otherwise defaulted depending on smart routing*/
	private long cleanUpInterval;
	/**Time of the last run, initialized on construction*/
	private long interimCheckinCleanUpTimeout;
	/**Date format*/
	private DateFormat timeFormat = new SimpleDateFormat(strings[136]);
	/**
	 * Default constructor.  Creates a new engine for processing transactions.
	 */
	private ProductionProcessor(){

		//Set up the reusable commands
		tickCmd = new ProductionCmd(new ProductionCmd.Header(22));
		// Header codes 23 and 25, with 22 for tickCmd above, are fixed for the life of the
		// instance; only originator, destination and parameters change between uses.
		cleanUpCmd = new ProductionCmd(new ProductionCmd.Header(23));
		updtKvsStatusCmd = new ProductionCmd(new ProductionCmd.Header(25));
    	
		//create and start the consumer thread
		consumerThread = new ProdCmdConsumer(this);

		// A configured purge frequency of -1 or less (the default -1 means unset) falls back to
		// one hour when smart routing is on, otherwise thirty minutes; e.g. 120 gives 120000 ms.
		// The product is computed in int, so it wraps for values above 2147483 seconds.
		int purgeFrequencySeconds = StoreDB.getInstance().getConfig().getParameterAsInt(strings[49], strings[137], -1);
		if(purgeFrequencySeconds > -1) cleanUpInterval = purgeFrequencySeconds * 1000;
		else if( NpSharpRouting.getInstance().isSmartRoutingRoutingEnabled()) cleanUpInterval = 60l * 60 * 1000; //1 hour 
		else cleanUpInterval = 30l * 60 * 1000; //30 min
    
		// Hours from configuration turned into milliseconds; see getConfiguredIntervalMillis for
		// the range check.
		interimCheckinCleanUpTimeout = getConfiguredIntervalMillis();
    
		// Started last, so the thread only runs once the object is fully built; until
		// setPersistenceNode is called it just drains the queue and skips ticks and cleanup.
		consumerThread.start();
	}
	/**
	 * Returns a count of the number of items that are still to be processed.
	 * 
	 * @return the number of items in the queue that are still to be
	 * processed
	 */
	public int getQueueSize(){
		// processCmd records this size on each command before enqueueing it, and the timing log
		// reports it.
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
    
		// Only this entry point rejects a null destination; the check comes before any timing
		// fields are touched.
		if(cmd.getHeader().getDestination() == null) throw new RuntimeException(strings[237]);
		//Start timing the command passed.  Add the command to the queue and set it to be processed
    
		try{
			// The synchronous flag and start time travel with the command so the timing log can
			// report total latency including queue wait.
			cmd.setPpta_synchronous(wait);
			if( wait ){
				//The thread cannot wait on itself!!
				if(Thread.currentThread() == consumerThread){
					throw new RuntimeException(strings[236]);
				}
	
				//Put a wait in the command's lock, process the command, and then issue a notify to free the
				//caller to get on with processing.
				cmd.setPpta_StartTime(System.currentTimeMillis());
				cmd.setPpta_QueueSize(getQueueSize());
				// The put and the wait share the command's monitor, and the consumer must take
				// that monitor before its notifyAll, so it cannot notify before this thread is
				// waiting; wait releases the monitor while blocked.
				synchronized(cmd) {
					queue.put(cmd);
					cmd.wait();
				}
										
				Thread.yield();
			}else{
				//Put the command in the send queue and return.
				cmd.setPpta_StartTime(System.currentTimeMillis());
				cmd.setPpta_QueueSize(getQueueSize());
				// Returns at once; results written onto the command later are only seen by code
				// that still holds the object.
				queue.put( cmd );
			}
		}catch(ChannelException cerr){
			// Channel failures reach the caller as the recoverable ProductionProcessorException
			// with the original as cause.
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
			// Unlike processCmd, there is no destination check and no refusal of the consumer
			// thread, and it enqueues through the three-argument put of POSChannel.
			cmd.setPpta_StartTime(System.currentTimeMillis());
			cmd.setPpta_QueueSize(getQueueSize());
			cmd.setPpta_synchronous(wait);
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
		// Synchronized on the instance like registerProductionArea; returns null for an
		// unregistered id.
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
		// A second area with the same service id is rejected and the first registration stays.
		if (productionAreas.containsKey(area.getServiceId()))
			throw new ConfigRepositoryException(strings[28]);
		productionAreas.put(area.getServiceId(), area);
	}
	/**
	 * Adds the production area as a listener on the serviceId.
	 * @param serviceId serviceId of the production listener
	 * @param area listener that wants to receive notices
	 */
	void addProductionListener(String serviceId, IProductionArea area){
		// Locks the map and then the list, the same order removeProductionListener uses, so the
		// two cannot deadlock each other; an area already listed is not added twice.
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
		// Returns true only if the area was in the list; an emptied list stays in the map.
		synchronized(productionListeners){
			List listeners = (List)productionListeners.get(serviceId);
			if(listeners != null){
				synchronized(listeners){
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
		// A null node is ignored without error; a second non-null node throws, so the node can be
		// set only once.
		if (node != null){
			if (persistenceNode == null){
				// The GUI gets its model before interfaces are built, and is refreshed only after
				// they exist.
				ProductionGUI.getInstance().intitalize(new ProductionModel());
				// The field must be set before initializeInterfaces() runs, because every interface is initialized
				// with this node.
				persistenceNode = node;
				//this must be called after the persistence node is set
				initializeInterfaces();
				ProductionGUI.getInstance().refreshNodes();
				// SosProcessor receives the live productionAreas map, not a copy, and the same
				// node.
				SosProcessor.getInstance().setProductionAreas(productionAreas);
				SosProcessor.getInstance().setPersistenceNode(node);
			} else throw new ConfigRepositoryException(strings[33]);
		}
	}
	/**
	 * Stops production.
	 */
	public void stop(){
		//Cause all interfaces to become inactive
		setInterfacesActive(false);
    
		//Stop the consumer thread
		if(consumerThread != null){
			// stopThread clears the loop flag and interrupt wakes a pending getNext, so the thread
			// exits after at most the command it is processing.
			consumerThread.stopThread();
			consumerThread.interrupt();
		}
	}
  
	/**
	 * Called when this node becomes the primary node.  Purges old commands from
	 * the persistence store and re-sends state commands to each production area.
	 */
	private void prepareAsPrimary() {
		//Remove any left over commands from a previous session
		IPersistenceNode persNode = getPersistenceNode();
		// Leftover commands are removed before any area is resent its state; a failure is logged
		// and preparation continues.
		try { persNode.removeOldCommands(); }
		catch(RecoverableException ignore) {
			LOG.warn(strings[157], ignore);
		}
		
		// This command 48 goes straight to updateSideStatuses rather than through the queue,
		// because this code already runs on the consumer thread.
		ProductionCmd kvsStatusCmd = new ProductionCmd(new ProductionCmd.Header(48));
		kvsStatusCmd.setParameter(strings[156], strings[4]);
		updateSideStatuses(kvsStatusCmd);
		
		//Send commands 20, 27 and 17 to each area
		Iterator iter = productionAreas.values().iterator();
		// One command object per area is reused for codes 20, 27 and 17 in turn; a failure logs
		// and skips the rest of that area's codes but moves on to the next area.
		while(iter.hasNext()) {
			IProductionArea pArea = (IProductionArea)iter.next();
			ProductionCmd.Header header = new ProductionCmd.Header(-1, 20, "", pArea.getServiceId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
			try {
				// The header was built with a null business day, so updateBusinessDay leaves the
				// stored day unchanged here.
				updateBusinessDay(cmd, false);
				sendToArea(pArea, cmd);
				cmd.getHeader().setCommand(27);
				sendToArea(pArea, cmd);
				cmd.getHeader().setCommand(17);
				sendToArea(pArea, cmd);
			}
			catch(RecoverableException ignore) {
				LOG.warn(strings[159], ignore);
			}
		}
				
		//Re-send the stored side status to each area
		iter = productionAreas.values().iterator();
		// Areas with no stored side status are skipped; the others are resent that status as code
		// 18.
		while(iter.hasNext()) {
			IProductionArea pArea = (IProductionArea)iter.next();
			ProductionCmd.Header header = new ProductionCmd.Header(-1, 18, "", pArea.getServiceId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);
			try {
				String status = retrieveSideStatus(pArea.getServiceId());
				if(status != null) {
					cmd.setParameter(SIDE_STATUS, status);
					sendToArea(pArea, cmd);
					// When the re-sent status does not come back with status 2, the stored side
					// status is overwritten with the value in strings[26].
					if(!cmd.hasStatus(ProductionCmd.Header.STATUS_SIDE_CHANGED)) {
						persNode.saveConfig(pArea.getServiceId(), SIDE_STATUS, strings[26]);
					}
				}
			}
			catch(RecoverableException ignore) {
				LOG.warn(strings[158] + pArea.getServiceId(), ignore);
			}
		}	
	}
	/**
	 * Creates/retrieves the configured production interfaces and initializes them
	 * with the production areas.
	 */
	private void initializeInterfaces(){
		// Only areas registered at this moment are handed to the interfaces; areas registered
		// later are not passed to them.
		IProductionArea areas[] = (IProductionArea[])productionAreas.values().toArray(new IProductionArea[productionAreas.size()]);

		// Each interface that cannot be obtained or initialized is logged and left out of the
		// interfaces list, so later activation skips it.
		final String interfaceIds[]={strings[1]};
		for(int i=0; i<interfaceIds.length; i++){
			try{
				IProductionInterface anInterface = IProductionInterface.Instance.getInterface(interfaceIds[i]);
				anInterface.initialize(persistenceNode, areas);
				interfaces.add(anInterface);
			}catch(Exception err){
				LOG.error(strings[0] + interfaceIds[i] + "'", err);
			}
		}
	}
	
	public boolean isActive()
	{
		// False until setPersistenceNode has run.
		if(persistenceNode == null) return false;
		return persistenceNode.isWorkingAsPrimary();
	}
	
	/**
	 * Notification that the production switch has occurred.
	 * <p>The primary node now assumes the role of production server
	 * <p>The secondary node now relinguishes its role of the production server
	 */
	public void productionSwitched(){
		// Dereferences the node directly, so setPersistenceNode must have been called first; the
		// role is read once for the whole switch.
		boolean activeState = persistenceNode.isWorkingAsPrimary();
		
		//tell the GUI to refresh the nodes
		ProductionGUI.getInstance().refreshNodes();
		
		//check if this is the production server
		if(activeState){
			
			// A failed resource query only reaches the debug log and does not stop the switch.
			try { ResourceLocator.getInstance().queryResource(strings[72], 1); }
			catch(MsgException err){ LOG.debug(strings[199], err);}
			
			// findBusinessVolume may return null, in which case selectProductionVolume moves to
			// the volume after the router's current one or to the first.
			selectProductionVolume(findBusinessVolume());			
			
			//log an informational message stating what the business day is.
			String lastBusinessDay = null;
			try {
				// The stored business day is restored; when it cannot be parsed the field is
				// cleared, so getBusinessDay falls back to the current date.
				lastBusinessDay = getPersistenceNode().retrieveConfig(null, BUSINESS_DAY);
				if(lastBusinessDay != null) {
					businessDay = DateWrapper.createDate(lastBusinessDay);
					SosProcessor.getInstance().setBusinessDay(businessDay);						
					LOG.info(strings[203] + businessDay);
				} else {
					LOG.info(strings[198]);
				}
			} catch (RecoverableException ignore) {
				LOG.error(strings[195], ignore);
			} catch (WrapperException wex) {
				businessDay = null;
				LOG.error(strings[206] + lastBusinessDay + "]", wex);
			}

			try{
				// Any exception from preparation is logged at debug level only, so activation of
				// the interfaces still follows.
				prepareAsPrimary();
			}catch(Exception ignore){
				LOG.debug(strings[196], ignore);
			}
			
			//seed parking locations
			try{
				// seedParkingLot only writes rows into an empty lot, so repeating it on every
				// switch adds nothing.
				seedParkingLot();
			}catch(Exception ignore){
				LOG.debug(strings[204]);
			}
			
			//Re-enable dt automerge if requested
			String resetDtMergeProp = retrieveConfigValue(null, RESET_DT_AUTO_MERGE);
			// Runs only when auto merge mode is configured and resetDTAutoMerge(true) left the
			// reset flag; the flag itself is not cleared here, so every later switch to primary
			// repeats this.
			if(isAutoMergeMode() && strings[26].equals(resetDtMergeProp)){
				try{
					getPersistenceNode().saveConfig(null, DT_AUTOMERGE_ENABLED, "1");

					//Set up a command that can be published to notify that dt automerge has been enabled.
					ProductionCmd.Header header = new ProductionCmd.Header(81, strings[202], strings[202]);
					ProductionCmd cmd = new ProductionCmd(header);
					cmd.setParameter(strings[105], strings[26]);
					processCmd(cmd, false);

					LOG.info(strings[205]);
				}catch(RecoverableException ignore){
					LOG.error(strings[197], ignore);
				}catch(InterruptedException ignore){
					LOG.error(strings[208], ignore);
				}
			}
			
                        if(isAutoMergeMode()) {
                                // Command 82 is broadcast to every area by processCommand.
                                ProductionCmd publishAllCmd = new ProductionCmd(new ProductionCmd.Header(82, strings[202], strings[202]));
                                try{
                                        processCmd(publishAllCmd, false);
                                        LOG.info(strings[201]);
                                }catch(ProductionProcessorException ignore){
                                        LOG.error(strings[193], ignore);
                                }catch(InterruptedException ignore){
                                        LOG.error(strings[200], ignore);
                                }
                        }

			// No filter parameter is set, so case 88 in processCommand sends this to every area.
			ProductionCmd kvsStatusCmd = new ProductionCmd(new ProductionCmd.Header(88, "", ""));
			try { processCmd(kvsStatusCmd, false); }
			catch(ProductionProcessorException ignore) {
				LOG.error(strings[194], ignore);
			}
			catch(InterruptedException ignore) {
				LOG.error(strings[207], ignore);
			}
		}
			
		//set up the production interfaces
		setInterfacesActive(activeState);
		
		// This comes after activation, because notifyInterfaceRPS notifies only an interface that is already
		// activated.
		if(activeState && persistenceNode.isFailover()) {
			notifyInterfaceRPS();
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
		// Up to 5 send attempts, stopping at the first success; e.g. two failures then a success
		// sends 3 times. After 5 failures only warnings have been logged.
		final int NUM_RETRIES = 5;
		final int SECONDS_BEFORE_FIRST_RESPONSE_TIMEOUT = 300;
		final int MILLIS_BEFORE_ATTEMPT_TIMEOUT = 5000;
		
		String resourceNameForNpSharp = null;
		try{
			// A missing setting (null) silently skips publishing; any other value counts as
			// enabled only if it equals strings[26] ignoring case.
			String publish2NgpFailover = getPersistenceNode().getPublishProductionSwitchCommands();
			
			//Check if the page isn't in the DB or the call returned a null value
			if(publish2NgpFailover == null) return;
			
			//Check if the page exists, but is not enabled.
			boolean publish2NgpFailoverBool = publish2NgpFailover.equalsIgnoreCase(strings[26]);
			if(!publish2NgpFailoverBool) {
				LOG.info(strings[142]);
				return;
			}

			//Ensure that the resource name is set for publishing.
			resourceNameForNpSharp = getPersistenceNode().getLocalNpsResourceName();
			if(resourceNameForNpSharp == null) {
				LOG.info(strings[149]);
				return;
			}
			LOG.info(strings[152] + resourceNameForNpSharp);
			
			//Construct the command that will be sent
			XMLString publishCommand = new XMLString(false);
			publishCommand.addTag(strings[153]);
			publishCommand.addTag(strings[143], strings[148]);
			publishCommand.addTag(strings[150], "");
			publishCommand.addTag(
					strings[146], String.valueOf(publish));
			publishCommand.closeTag();
			
			CommMessage msg = CommManager.createMessage(
					resourceNameForNpSharp, resourceNameForNpSharp, 25001, UTF8Converter.stringToUTF8(publishCommand.toString()));
			
			//Attempt to send the message a few times before giving up.
			for(int i = 1; i <= NUM_RETRIES; i++){
				try{
					LOG.info(strings[145]);
					
					CommManager.send(
							msg, MILLIS_BEFORE_ATTEMPT_TIMEOUT, SECONDS_BEFORE_FIRST_RESPONSE_TIMEOUT * 1000);
					
					LOG.info(strings[144]);
					break;
				}catch(MessagingException err){
					LOG.warn(
							strings[151] + resourceNameForNpSharp + strings[147] + i + strings[141] + NUM_RETRIES, err);
				}
			}
		}catch(Exception ex){
			// Any other exception, including one thrown while building the message, ends the
			// method with a single error log.
			LOG.error(strings[151] + resourceNameForNpSharp, ex);
		}
	}
	
	
	/**
	 * Seed the Parking Lot with available locations
	 */
	private void seedParkingLot() {
		try{
			IPersistenceNode node = getPersistenceNode();
			// Any existing row leaves the lot untouched, so the seeding happens at most once per
			// empty table.
			int count = node.retrieveLotRows();
			if (count > 0) {
				return;
			}
			Configuration conf = StoreDB.getInstance().getConfiguration();
			int numberOfReserved = 0;
			int numberOfCarSites = 0;
			// The option picks both kinds of location, reserved only, car sites only, or none;
			// counts default to "2" reserved and "1" car site. With both kinds and defaults, rows
			// 1 and 2 get strings[221]+"1" and "2", and row 3 gets strings[220]+"1".
			String option = conf.getParameter(strings[216], strings[69], strings[217]);
			if (option.equals(strings[213])) {
				// parseInt throws NumberFormatException for non-numeric text, which only
				// SQLException handling here does not catch, so it reaches the caller.
				numberOfReserved = Integer.parseInt(conf.getParameter(strings[216], strings[219], "2"));
				numberOfCarSites = Integer.parseInt(conf.getParameter(strings[216], strings[215], "1"));
			} else if (option.equals(strings[214])) {
				numberOfReserved = Integer.parseInt(conf.getParameter(strings[216], strings[219], "2"));
			} else if (option.equals(strings[218])) {
				numberOfCarSites = Integer.parseInt(conf.getParameter(strings[216], strings[215], "1"));
			} else {
				return;
			}

			// Row numbers run on across both loops, so car sites start right after the last
			// reserved row.
			int row = 1;
			for (int i = 0; i < numberOfReserved; ++i) {
				String name = strings[221] + (i + 1);
				node.insertParkingLocation(row, name);
				row++;
			}

			for (int i = 0; i < numberOfCarSites; ++i) {
				String name = strings[220] + (i + 1);
				node.insertParkingLocation(row, name);
				row++;
			}

		} catch (SQLException e) {
			// A database failure is printed to standard error, not to LOG, and leaves any rows
			// inserted so far.
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets each configured routing parameter in the database to its default
	 * value (the part before any '|').
	 */
	public void resetRoutingInfo(){
		
		//Do not reset routing parameters if this node is working as failover
		IPersistenceNode persNode = getPersistenceNode();
		// A node working as failover leaves routing values as they are.
		if(persNode.isWorkingAsFailover()) return;
		
		Map routingParameters = getRoutingParameters();
		for(Iterator iter = routingParameters.keySet().iterator(); iter.hasNext();){
			String parameterName = (String)iter.next();
			try{
				String defaultValue = (String)routingParameters.get(parameterName);
				// The default is the text before the first '|': "A|B" saves "A". A value starting
				// with '|' has index 0, which fails the > 0 test, so "|B" is saved whole.
				int dividerIndex = defaultValue.indexOf('|');
				if( dividerIndex > 0 ) defaultValue = defaultValue.substring(0,dividerIndex);
				persNode.saveConfig( null, parameterName, defaultValue );
			}catch(RecoverableException err){
				LOG.error(strings[155] + parameterName + strings[154], err);
			}
		}
		// Per-point parameters named in the configured section are passed as the ignore map
		// because the loop above has already reset them.
		resetPointRoutingParameters(routingParameters);
	}
	
	/**
	 * @return map of routing parameters (key: parameterName, value: defaultValue)
	 */
	private Map getRoutingParameters(){
		
    	// An absent section or parameter table yields an empty immutable map; parameters with a
    	// null name or value are left out.
    	Section section = (Section)StoreDB.getInstance().getConfig().getSection().get(strings[85]);
		if (section == null) return Collections.EMPTY_MAP;
		 
		if (section.getParameter() == null) return Collections.EMPTY_MAP;
		 
		Map parameterMap = new HashMap();
		Iterator parameterIter = section.getParameter().values().iterator();
		while(parameterIter.hasNext()){
			Parameter param = (Parameter)parameterIter.next();
			if(param.getName() == null || param.getValue() == null) continue;
			parameterMap.put(param.getName(), param.getValue());
		}
		
		return parameterMap;
	}
	
	/**
	 * Resets each stored per-point routing parameter that is not in the given map
	 */
	private void resetPointRoutingParameters(Map ignoreCodes){
		// Names are built as prefix + "_" + point code, e.g. prefix P and point X give "P_X"; null
		// point codes are skipped.
		String prefixes[] = new String[]{ strings[164], strings[161] };
		IPersistenceNode persNode = getPersistenceNode();
		for(int i=0; i<prefixes.length; i++){
			for(int j=0; j<IStoreType.SHORT_POINT.length; j++){
				if(IStoreType.SHORT_POINT[j] == null) continue;
				String parameterName = new StringBuffer().append(prefixes[i]).append("_").append(IStoreType.SHORT_POINT[j]).toString();
			    if(!ignoreCodes.containsKey(parameterName)){
					try {
						String value = persNode.retrieveConfig( null, parameterName );
						// Only values that already exist in the store are overwritten with
						// strings[80]; absent names are not created.
						if( value != null ) persNode.saveConfig( null, parameterName, strings[80] );
					} catch (RecoverableException err) {
						LOG.error(strings[163] + parameterName + strings[162], err);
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
	private String findBusinessVolume(){
		try{
			// Returns null when nothing is stored or no volume table exists; a stored name that
			// matches no configured volume is replaced by the first configured one with a warning.
			String volume = persistenceNode.retrieveConfig(null, strings[173]); 
			Production production = StoreDB.getInstance().getProduction();
			if(volume == null || production == null || production.getVolumeTable() == null || production.getVolumeTable().getVolume() == null) return null;
			
			//try to lookup a volume that is configured
			ArrayList volumes = production.getVolumeTable().getVolume();
			for(Iterator iter = volumes.iterator(); iter.hasNext();){
				Volume current = (Volume)iter.next();
				if(current.getName().equals(volume)) return volume;
			}
			String firstVolume = ((Volume)volumes.get(0)).getName();
			LOG.warn(strings[250] + volume + strings[251] + firstVolume + strings[252]);
			return firstVolume;
		}catch(RecoverableException re){
			LOG.warn(strings[253], re);
			return null;
		}
	}
	/**
	 * @param activeState if true, then the interfaces can process messages
	 */
	private void setInterfacesActive(boolean activeState){
		// Each interface is handled on its own; a failure is logged with its class name and the
		// loop continues with the next.
		for(Iterator iter = interfaces.iterator(); iter.hasNext();){
			IProductionInterface productionInterface = (IProductionInterface)iter.next();
			try{
				if(activeState){ 
					productionInterface.activate();
					// On activation it waits for NpSharp readiness after each interface, so with
					// NpSharp routing each activation can add up to 20 retries.
					waitForNpSharpReady();
				}else productionInterface.inactivate();
			}catch(Exception err){
				String key = activeState ? strings[58] : strings[56];
				LOG.error(strings[55] + key + strings[57] + productionInterface.getClass().getName() + "'", err);
			}
		}

		// The GUI is refreshed once after all interfaces, whatever happened to each.
		ProductionGUI.getInstance().refreshNodes();
    
	}
	/**
	 * Notifies the first activated interface that this node is RPS.
	 */
	private void notifyInterfaceRPS() {
		
		// Only the first activated interface is told; an exception from one interface is logged
		// and the search goes on.
		for(Iterator iter = interfaces.iterator(); iter.hasNext();){
			try{
				IProductionInterface productionInterface = (IProductionInterface)iter.next();
				if(!productionInterface.isActivated()) continue;
				else { productionInterface.notifyRPS(); return; }
			}catch(Exception err){
				LOG.error(strings[242]);
			}
		}
	}
	/**
	 * Returns the reader for the persistence store.
	 */
	/**
	 * Returns the persistence node set on this processor (null before it is set).
	 */
	private IPersistenceNode getPersistenceNode(){
		return persistenceNode;
	}

	/**
	 * Sends a changed stored command to the area it is destined for.
	 */
	private void notifyCmdChanged(ProductionCmd cmd) throws RecoverableException {
		// Commands whose destination is not a registered area are dropped without error; nothing
		// is saved here.
		IProductionArea area = getArea(cmd.getHeader().getDestination());
		if (area != null) sendToArea(area, cmd);
	}

	/**
	 * Exposes the node through its read interface; null before setPersistenceNode.
	 */
	public IPersistenceRead getPersistenceReader(){
		return getPersistenceNode();
	}

    private boolean walkTheLineAllowed = true;
    private boolean removeUndoInterval = false;
    /**
     * Read from configuration on the first isAutoMergeMode call and kept, so later configuration
     * changes are not seen.
     */
    private String autoMergeMode = null;
    private boolean extraFlag = false;
    private long storedTimeA;
    private long storedTimeB;
    protected IPersistenceWrite getPersistenceWriter()
    {
        // Unlike getPersistenceReader, this throws instead of returning null while no node is set.
        return requirePersistenceNode();
    }
    public Date getBusinessDay() {
        // Never returns null: with no known business day each call returns a new Date for the
        // current time.
        return businessDay == null
                ? new Date()
                : businessDay;
    }
    public int getDTStoreMode() {
        return SystemHelper.getDTStoreMode();
    }
    private boolean isRunnerAllowed() {
        // Runners are disallowed only when the parameter equals strings[4]; a missing parameter
        // counts as allowed.
        return !strings[4].equals(StoreDB.getInstance().getConfig().getParameter(strings[49], strings[234]));
    }
    public boolean isRTMConfigured() {
        return Loader.getInstance().isRtmConfigured();
    }
    /**
     * @return The stored RTM status. If RTM is configured, the status defaults to 1,
     * otherwise it defaults to -1.
     */
    public int isRTMEnabled() {
        return this.isRTMConfigured() ?
                getIntSetting(RTM_STATUS, 1):
                this.isRTMConfigured() ?
                        0:
                        getIntSetting(RTM_STATUS, -1);
    }
    
    /**
     * These flags treat only the stored text "1" as on; the first read of a missing key stores its
     * default, e.g. isTandemEnabled on a fresh store writes "1" and returns true.
     */
    public boolean isRunnerEnabled() {
        return getIntSetting(RUNNER_ENABLED, 0) == 1 && isRunnerAllowed();
    }
    public boolean isDualDisplayEnabled() {
        return getIntSetting(DUAL_DISPLAY_ENABLED, 0) == 1;
    }
    private boolean isDualPointConfigured() {
        // A missing parameter defaults to strings[4], so dual point is off unless configured as
        // strings[26].
        return strings[26].equals(StoreDB.getInstance().getConfig().getParameter(strings[49], strings[223], strings[4]));

    }
    public boolean isDualPointDoubleBumpEnabled() {
        // Needs both the stored flag and the configuration switch.
        return getIntSetting(DUALPOINT_DOUBLEBUMP_ENABLED, 1) == 1 && isDualPointConfigured();
    }
    public boolean isPrintOnServeEnabled() {
        return getIntSetting(PRINTONSERVE_ENABLED, 1) == 1;
    }
    public boolean isTandemEnabled() {
        return getIntSetting(TANDEM_ENABLED, 1) == 1;
    }
    public boolean isDayOpened() {
        return getIntSetting(DAY_OPENED, 0) == 1;
    }
    public boolean isWalkTheLineEnabled() {
        // Needs the stored flag and the walkTheLineAllowed field.
        return getIntSetting(WALK_THE_LINE_ENABLED, 0) == 1 && walkTheLineAllowed;
    }
    public boolean isDualBumpAvailable() {
        return getIntSetting(DUAL_BUMP_AVAILABLE, 0) == 1;
    }
    public boolean isDualBumpEnabled() {
        // DUAL_BUMP_ENABLED holds "true" or "false" text, read with Boolean.valueOf, so any other
        // text counts as false; it only matters while dual bump is available.
        return isDualBumpAvailable() && getBooleanSetting(DUAL_BUMP_ENABLED, true);
    }
    private boolean isAutoMergeMode(){
        // A configured value other than strings[26] or strings[4] is logged as an error and then
        // counts as off, because only strings[26] turns the mode on.
        if (this.autoMergeMode == null){
            this.autoMergeMode = StoreDB.getInstance().getConfig().getParameter(strings[68], strings[69], strings[4]);
            if (!this.autoMergeMode.equals(strings[26])
                    && !this.autoMergeMode.equals(strings[4])){
                LOG.error(strings[67]);
            }
        }

        return this.autoMergeMode.equals(strings[26]);
    }
    public boolean isDTAutoMergeEnabled() {
        // All three must hold: configured mode, the stored switch and the external-application
        // switch, both of which default to "1".
        return isAutoMergeMode()
                && getIntSetting(DT_AUTOMERGE_ENABLED, 1) == 1
                && getIntSetting(DT_AUTO_MERGE_EXTERNALAPP_ACTIVE, 1) == 1;
    }
                                                            
    /**
     * This method will turn off/on the DT auto merge temporarily.
     * @param reset
     */
    public void resetDTAutoMerge(boolean reset) {
        try {
            // The stored reset flag is what productionSwitched checks to turn auto merge back on
            // the next time this node becomes primary.
            if (reset) {
                requirePersistenceNode().saveConfig(null, RESET_DT_AUTO_MERGE, strings[26]);
            } else {
                requirePersistenceNode().removeConfig(null, RESET_DT_AUTO_MERGE);
            }
        } catch (ConfigRepositoryException e) {
            LOG.error(strings[29], e);
        } catch (RecoverableException e) {
            LOG.error(strings[30], e);
        }
    }
    public void saveExpoRouting(String key, String value) {
        try {
            // Saved under the given key as a store-wide setting; failures are only logged.
            requirePersistenceNode().saveConfig(null, key, value);
        } catch (RecoverableException e) {
            LOG.error(strings[34] + key + strings[35] + value + "\'", e);
        }
    }
    
    private int getIntSetting(final String key, final int deflt) {
        try {
            // A stored value that is not numeric throws NumberFormatException to the caller; a
            // store failure returns 0 whatever the default was.
            return Integer.parseInt(getOrCreateSetting(key, Integer.toString(deflt)));
        } catch (RecoverableException e) {
            LOG.warn(strings[140] + key + strings[139]);
            return 0;    // failsafe
        }
    }
    private boolean getBooleanSetting(final String key, final boolean deflt) {
        try {
            // A store failure returns false whatever the default was.
            return Boolean.valueOf(getOrCreateSetting(key, Boolean.toString(deflt)));
        } catch (RecoverableException e) {
            LOG.warn(strings[140] + key + strings[139]);
            return false;    // failsafe
        }
    }
    private String getOrCreateSetting(final String key, final String deflt) throws RecoverableException {
        // The first read of a missing key writes the default and returns it, so later reads return
        // the stored value, e.g. "1" for tandem.
        final IPersistenceNode n = requirePersistenceNode();
        final String v = n.retrieveConfig(null, key);
        if (v == null) {
            n.saveConfig(null, key, deflt);
            return deflt;
        } else {
            return v;
        }
    }
    private boolean getBooleanStored(final String key) {
        try {
            // Unlike getBooleanSetting nothing is written; a missing key gives
            // Boolean.valueOf(null), which is false.
            final IPersistenceNode n = requirePersistenceNode();
            return Boolean.valueOf(n.retrieveConfig(null, key));
        } catch (RecoverableException e) {
            LOG.warn(strings[140] + key + strings[139]);
            return false;    // failsafe
        }
    }
    public boolean removeUndoInterval() {
        return removeUndoInterval;
    }
    public void setRemoveUndoInterval(boolean removeUndoInterval) {
        this.removeUndoInterval = removeUndoInterval;
    }
    private IPersistenceNode requirePersistenceNode()
            throws ConfigRepositoryException
    {
        // The error message comes from strings[175]; callers use this where a missing node must
        // fail rather than return null.
        if (persistenceNode == null) throw new ConfigRepositoryException(strings[175]);
        return persistenceNode;
    }
    // Configured interval in hours (1..72, default 24) converted to milliseconds.
    private long getConfiguredIntervalMillis() {
        // Values outside 1..72 hours fall back to 86400000 ms (24 hours); e.g. 6 gives 21600000 ms
        // and 0 or 100 give 86400000.
        int h = StoreDB.getInstance().getConfig().getParameterAsInt(strings[49], strings[134], 24);
        return (h <= 72 && h >= 1) ? h * 3600000 : 86400000;
    }

    private long persistenceStamp;
    /**
     * Handles one dequeued command on the consumer thread. The first switch handles commands that
     * do not concern one area, and most of those return; codes 103, 93 and any code it does not
     * handle fall through to the second switch. The second switch needs the destination to be a
     * registered area and routes by code. Only commands that reach the end are timed and logged,
     * and a RecoverableException is recorded on the command instead of being thrown.
     */
    private void processCommand(final ProductionCmd cmd) {
        try {
            // Marks when processing itself starts, as opposed to the enqueue time stored on the
            // command.
            final long ppta_BeginCommand = System.currentTimeMillis();
            Long globalServeStart = null;
            final IPersistenceNode pn = getPersistenceNode();
            switch(cmd.getHeader().getCommand()) {
                case 43:
                    // Codes 43, 41, 57, 71, 50 and 67 share this pattern: parameter strings[105]
                    // equal to strings[26] stores "1", anything else "0"; runnerEnabled is reused
                    // for all of them.
                    String runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, RUNNER_ENABLED, runnerEnabled);
                    // sendToAllAreas rewrites the command's destination for each area, so
                    // afterwards it names the last area in service id order.
                    sendToAllAreas(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 41:
                    runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, TANDEM_ENABLED, runnerEnabled);
                    // Tandem values of queued orders are rewritten before the tandem command
                    // itself reaches the areas.
                    sendTandemUpdates(cmd);
                    sendToAllAreas(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 44:
                    // DAY_OPENED is always set; everything else runs only when parameter
                    // strings[83] equals strings[26].
                    pn.saveConfig(null, DAY_OPENED, "1");
                    if (strings[26].equals(
                            cmd.getParameter(strings[83]))) {
                        // Forced, so the header's business day is stored even if it is not newer
                        // than the known one.
                        updateBusinessDay(cmd, true);
                        pn.saveConfig(null, RUNNER_ENABLED, "1");
                        pn.saveConfig(null, DUAL_DISPLAY_ENABLED, "1");
                        pn.saveConfig(null, DUALPOINT_DOUBLEBUMP_ENABLED, "1");
                        pn.saveConfig(null, PRINTONSERVE_ENABLED, "1");
                        pn.saveConfig(null, DT_AUTOMERGE_ENABLED, "1");
                        // Areas receive the open command only after the five flags are back at
                        // "1".
                        sendToAllAreas(cmd);
                        resetRoutingInfo();

                        // Five multicasts follow with codes 14, 26, 28, 31 and 32; code 14 carries
                        // strings[99] and the others carry strings[26].
                        CommManager.send(SystemHelper.createSimpleMulticastMessage(
                                        14,
                                        strings[99].getBytes()));

                        CommManager.send(SystemHelper.createSimpleMulticastMessage(
                                        26,
                                        strings[26].getBytes()));
                        CommManager.send(SystemHelper.createSimpleMulticastMessage(
                                        28,
                                        strings[26].getBytes()));
                        CommManager.send(SystemHelper.createSimpleMulticastMessage(
                                        31,
                                        strings[26].getBytes()));
                        CommManager.send(SystemHelper.createSimpleMulticastMessage(
                                        32,
                                        strings[26].getBytes()));
                        getPersistenceNode().manualMaintenance(44);
                    }
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 45:
                    // Closing stores DAY_OPENED "0", tells every area and runs maintenance 45; the
                    // business day itself is not changed.
                    pn.saveConfig(null, DAY_OPENED, "0");
                    sendToAllAreas(cmd);
                    getPersistenceNode().manualMaintenance(45);
                    return;
                case 49:
                    // Builds an XML list of areas and places it on the command under strings[98];
                    // nothing is sent, so only a caller that waited can read the answer.
                    XMLString xml = new XMLString(false);
                    for (Iterator i2 = areasIterator(); i2.hasNext(); ) {
                        IProductionArea area = (IProductionArea)i2.next();
                        xml.addTagDontClose(strings[92]);
                        // The attribute drops the first three characters of the service id, e.g.
                        // "ABC12" gives "12"; a shorter id throws StringIndexOutOfBoundsException.
                        xml.addAttribute(strings[125], area.getServiceId().substring(3));
                        xml.addAttribute(strings[104], area.getQueueName());
                        xml.addNonZeroAttribute(strings[107], area.getConfigName());
                        xml.addNonZeroAttribute(strings[78], area.getKvsIds());
                        xml.addNonZeroAttribute(strings[115], area.getSubLanes());
                        xml.closeTag();
                    }
                    xml.closeTag();
                    cmd.setParameter(strings[98], xml.toString());
                    return;
                case 51:
                    // Routed commands are refreshed only after every area has the new
                    // availability, so refreshRoutedCmds reads the value just stored.
                    updateDualBumpAvailability(cmd);
                    sendToAllAreas(cmd);
                    refreshRoutedCmds();
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 52:
                    updateDualBumpInitiators(cmd);
                    sendToAllAreas(cmd);
                    return;
                case 55:
                    // Only answers on the command; nothing is stored or sent.
                    checkDualBumpInitiator(cmd);
                    return;
                case 59:
                case 60:
                case 61:
                case 62:
                    handleInvoiceCmd(cmd);
                    return;
                case 103:
                    // Uses break, not return, so the command then needs a registered destination
                    // and is sent to that area by the default case below.
                    toggleRtmStatus(cmd);
                    break;
                case 93:
                    // The Base64 payload is removed from the command, decoded and carried as text
                    // under strings[82] to every area.
                    String encoded = (String)cmd.removeParameter(strings[110]);
                    if (encoded == null) {
                        LOG.warn(strings[91]);
                        return;
                    } else {
                        String xmlString = UTF8Converter.utf8ToString(Base64.decode(encoded.toCharArray()));

                        cmd.setParameter(strings[82], xmlString);
                        for (Iterator i = areasIterator(); i.hasNext();) {
                            IProductionArea area = (IProductionArea) i.next();
                            cmd.getHeader().setDestination(area.getServiceId());
                            sendToArea(area, cmd);
                        }
                    }
                    // Leaves the first switch with the destination set to the last area, so the
                    // default case below sends the command to that area again.
                    break;
                case 65:
                    String configKey = (String)cmd.getParameter(strings[95]);
                    String stationPurgeConfigCurrentItemNumber =
                            StoreDB.getInstance().getConfig().getParameter(strings[85],
                                    configKey,
                                    strings[80]);
                    // Without '|' the configured value is returned unchanged and nothing is
                    // stored.
                    int purgeSep = stationPurgeConfigCurrentItemNumber.indexOf('|');
                    if (purgeSep == -1) {
                        cmd.setParameter(strings[124],
                                stationPurgeConfigCurrentItemNumber);
                        return;
                    }

                    // the configured value holds two alternatives separated by '|'; switch to the other one
                    String kitchen = pn.retrieveConfig(null, configKey);
                    String nextPurgeConfigCurrentItemNumber = null;
                    // With configured "A|B": stored "A" saves "B", stored "B" or nothing stored
                    // saves "A". The test is a prefix test on the configured text.
                    if (kitchen != null && stationPurgeConfigCurrentItemNumber.indexOf(kitchen) == 0) {
                        nextPurgeConfigCurrentItemNumber = stationPurgeConfigCurrentItemNumber.substring(purgeSep+1);
                    } else {
                        nextPurgeConfigCurrentItemNumber = stationPurgeConfigCurrentItemNumber.substring(0, purgeSep);
                    }
                    pn.saveConfig(null, configKey, nextPurgeConfigCurrentItemNumber);
                    cmd.setParameter(strings[124],
                            nextPurgeConfigCurrentItemNumber);
                    return;
                case 57:
                    runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, DUAL_DISPLAY_ENABLED, runnerEnabled);
                    sendToAllAreas(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 71:
                    runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, PRINTONSERVE_ENABLED, runnerEnabled);
                    sendToAllAreas(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 50:
                    // Walk the line cannot be switched while tandem is off; the command is then
                    // ignored.
                    if (!isTandemEnabled()) {
                        return;
                    }
                    runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, WALK_THE_LINE_ENABLED, runnerEnabled);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 87:
                    // Stores the external-application switch and answers with the combined auto
                    // merge state, which also needs the mode and the main switch.
                    pn.saveConfig(null, DT_AUTO_MERGE_EXTERNALAPP_ACTIVE,
                            strings[26].equals(cmd.getParameter(strings[105])) ? "1" : "0");
                    cmd.getHeader().setStatusReturn(ProductionCmd.Header.STATUS_OK);
                    runnerEnabled = isDTAutoMergeEnabled() ?
                        strings[26] : strings[4];
                    cmd.setParameter(strings[105], runnerEnabled);
                    sendToAllAreas(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 82:
                    try {
                        // Broadcast failures are logged here and do not mark the command as
                        // failed.
                        sendToAllAreas(cmd);
                        return;
                    } catch (RecoverableException e) {
                        LOG.error(strings[96], e);
                        return;
                    }
                case 88:
                    /* send to every area, or only to those named in the filter */
                    StringBuffer submessage = (StringBuffer)cmd.getParameter(strings[88]);
                    for (Iterator i = areasIterator(); i.hasNext(); ) {
                        IProductionArea area = (IProductionArea)i.next();
                        if (submessage != null && submessage.indexOf(area.getServiceId()) < 0 ) {
                            continue;
                        }
                        cmd.getHeader().setDestination(area.getServiceId());
                        sendToArea(area, cmd);
                    }
                    /* log the XML parameters */
                    for (Iterator i3 = cmd.parameterNames(); i3.hasNext(); ) {
                        String param = (String)i3.next();
                        if (param.equals(strings[103])) {
                            continue;
                        }
                        if (!param.endsWith(strings[90])) {
                            continue;
                        }
                        String xmlString = (String)cmd.getParameter(param);
                        LOG.info(xmlString);
                    }
                    return;
                case 69:
                    String orderKey = (String)cmd.getParameter(strings[100]);
                    // parseInt throws NumberFormatException for a missing or non-numeric status;
                    // that is not a RecoverableException and reaches the consumer's catch.
                    int mobilePaymentStatus = Integer.parseInt((String)cmd.getParameter(strings[105]));
                    String dtId = (String)cmd.getParameter(strings[122]);
                    int mprace = pn.retrieveSeqNoForOrderKey(orderKey);
                    // -1 means no stored command for the key; strings[101] is then set to "1" for
                    // the caller.
                    if (mprace == -1) {
                        /* no stored command for the order key */
                        cmd.setParameter(strings[101], "1");
                        return;
                    }
                    ProductionCmd mobilePaymentCmd = pn.retrieveStoredCmd(mprace);
                    if (mobilePaymentCmd.getOrder() == null) {
                        /* the stored command has no order */
                        cmd.setParameter(strings[101], "1");
                        return;
                    }
                    mobilePaymentCmd.getOrder().setMobilePaymentStatus(mobilePaymentStatus);
                    if (dtId != null) {
                        mobilePaymentCmd.getOrder().setMobilePayment(dtId);
                    }
                    // Saves the stored command, not the incoming one; nothing is sent to an area.
                    pn.save(mobilePaymentCmd);
                    return;
                case 75:
                    // Clears mobile payment on the incoming command's own order and saves that
                    // command.
                    cmd.getOrder().setMobilePaymentStatus(0);
                    cmd.getOrder().setMobilePayment(null);
                    pn.save(cmd);
                    return;
                case 67:
                    runnerEnabled = strings[26].equals(
                            cmd.getParameter(strings[105])) ? "1" : "0";
                    pn.saveConfig(null, DUALPOINT_DOUBLEBUMP_ENABLED, runnerEnabled);
                    sendToAllAreas(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    return;
                case 64:
                    String serviceList = (String)cmd.getParameter(strings[121]);
                    // A missing list removes both entries; a list without a reason keeps any
                    // previously stored reason.
                    if (serviceList == null) {
                        pn.removeConfig(null, HOT_BLOCKED_LIST);
                        pn.removeConfig(null, HOT_BLOCKED_REASON);
                        return;
                    }
                    pn.saveConfig(null, HOT_BLOCKED_LIST, serviceList);
                    String reason = (String)cmd.getParameter(strings[73]);
                    if (reason != null) {
                        pn.saveConfig(null, HOT_BLOCKED_REASON, reason);
                    }
                    return;
                case 63:
                    String[] commands = (String[])cmd.getParameter(strings[112]);
                    int accountMode = Integer.parseInt((String)cmd.getParameter(strings[79]));
                    // The count of changed orders is returned on the command; release only follows
                    // for mode 1 with a positive count.
                    int count = pn.setAccountMode(accountMode, commands);
                    cmd.setParameter(strings[124], Integer.toString(count));
                    if (count <= 0 || accountMode != 1) {
                        return;
                    }
                    // release the stored orders that asked for a fiscal receipt
                    for (int i = 0; i < commands.length; ++i) {
                        try {
                            // Orders without a fiscal receipt request stay as they are; the others
                            // are sent again as command 99.
                            ProductionCmd pc = pn.retrieveStoredCmdByOrderKey(commands[i]);
                            Order order = pc.getOrder();
                            if (order.getFiscalReceiptRequest() == false) {
                                continue;
                            }
                            pc.setParameter(strings[79], new Integer(accountMode));
                            order.markProductionStartTime();
                            pc.getHeader().setCommand(99);
                            pc.setShouldSendToKvs(cmd.shouldSendToKvs);
                            IProductionArea area = (IProductionArea)productionAreas.get(pc.getHeader().getDestination());
                            // The command is delivered through sendToArea and then again through
                            // dispatchCmd, which resolves, sends and saves it.
                            sendToArea(area, pc);
                            dispatchCmd(pc, area);
                            LOG.info(strings[109] + commands[i] );
                            // The account mode parameter is removed before saving so it is not
                            // stored with the command.
                            pc.removeParameter(strings[79]);
                            pn.save(pc);
                        } catch (RecoverableException e) {
                            // A failure is logged for that key only; the other keys are still
                            // processed.
                            LOG.error(strings[120] + commands[i],e);
                        }
                    }
                    return;
                case 58:
                    // Copies elements 1 and 2 of the returned array; a null result leaves the
                    // command unanswered.
                    String[] values = pn.retrieveGrillError((String)cmd.getParameter(strings[100]));
                    if (values == null) {
                        return;
                    }
                    cmd.setParameter(strings[94], values[1]);
                    cmd.setParameter(strings[77], values[2]);
                    return;
                case 81:
                    pn.saveConfig(null, DT_AUTOMERGE_ENABLED,
                            strings[26].equals(cmd.getParameter(strings[105])) ? "1" : "0");
                    runnerEnabled = isDTAutoMergeEnabled() ? strings[26] : strings[4];
                    cmd.setParameter(strings[105], runnerEnabled);
                    sendToAllAreas(cmd);
                    ProductionGUI.getInstance().refreshNodes();
                    // Multicast 32 carries the combined answer, not the raw request.
                    CommManager.send(SystemHelper.createSimpleMulticastMessage(
                            32, runnerEnabled.getBytes()));
                    return;
                default:
                    break;
            }

            // Everything below needs a registered destination; an unknown one throws a
            // RuntimeException, which the consumer's Throwable catch records on the command.
            IProductionArea currentArea = (IProductionArea)productionAreas.get(cmd.getHeader().getDestination());
            if (currentArea == null) {
                throw new RuntimeException(strings[117]
                        + cmd.getHeader().getDestination() + "'");
            }
            switch(cmd.getHeader().getCommand()) {
                case 0:
                    // A code 0 first runs updateDualBumpEnabled, then is routed like the codes below
                    // it.
                    updateDualBumpEnabled();
                    // fall through
                case 1:
                case 2:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 56:
                    // Codes 0 to 10 (except 3, 4, 5) and 56 all go through dispatchCmd.
                    dispatchCmd(cmd, currentArea);
                    break;
                case 3:
                case 4:
                case 5:
                case 66:
                    // Codes 3, 4, 5 and 66 go through recallOrder.
                    recallOrder(cmd, currentArea);
                    break;
                case 12:
                    // A fresh timing map is started for every serve, global or not.
                    globalServeTimes = new LinkedHashMap<>();
                    // Only a strings[25] parameter of exactly "1" makes the serve global;
                    // createBumpServeCommand stores its tableNumber under that key.
                    if ("1".equals(cmd.getParameter(strings[25]))) {
                        // serve the order in every other area that accepts a global serve
                        if (!globalServeFinal.isEmpty()) {
                            globalServeFinal.clear();
                        }
                        isGlobal = true;
                        globalServeStart = new Long(System.currentTimeMillis());
                        ProductionCmd.Header header = cmd.getHeader();
                        Order order = cmd.getOrder();
                        IProductionArea destinationArea = getInstance().getArea(header.getDestination());
                        String areaType = destinationArea instanceof StoreArea ? strings[84]
                                : destinationArea instanceof ExpeditionArea ? strings[114] : strings[81];
                        // Key built as destination, "_", an area type tag and "_", then the
                        // suborder id, e.g. "D_" + strings[84] + "_3" for store area D and
                        // suborder 3; every copy of the serve carries it.
                        String serveKey = new StringBuffer()
                                .append(header.getDestination())
                                .append("_").append(areaType).append("_")
                                .append(header.getSuborderId())
                                .toString();
                        for (Iterator i = areasIterator(); i.hasNext(); ) {
                            IProductionArea otherArea = (IProductionArea) i.next();
                            // Areas sharing the destination's queue name, or unable to accept a
                            // global serve, are skipped.
                            if (currentArea.getQueueName().equals(otherArea.getQueueName())
                                    || !otherArea.canAcceptGlobalServe()) {
                                continue;
                            }
                            // Each copy shares this one header object, so its destination is
                            // rewritten for every area; the code below restores it afterwards.
                            header.setDestination(otherArea.getServiceId());
                            ProductionCmd serveCmd = new ProductionCmd(header, order, null);
                            serveCmd.setParameter(strings[25], "1");
                            serveCmd.setCustomData(strings[2], serveKey);
                            serveOrder(serveCmd, otherArea);
                            // Each other area's timing map is saved and a new one started before
                            // the next area.
                            globalServeFinal.add(globalServeTimes);
                            globalServeTimes = new LinkedHashMap<>();
                        }
                        if (!currentArea.canAcceptGlobalServe()) {
                            // The destination itself is then not served; isGlobal and the
                            // collected timings stay as they are until the next serve command
                            // resets them.
                            break;
                        }
                        cmd.getHeader().setDestination(currentArea.getServiceId());
                        cmd.setCustomData(strings[2], serveKey);
                    }
                    // fall through
                case 13:
                case 15:
                case 39:
                case 40:
                case 72:
                case 76:
                    // This replaces the map, so timings for the destination's own serve start
                    // empty.
                    globalServeTimes = new LinkedHashMap<>();
                    serveOrder(cmd, currentArea);
                    if (isGlobal) {
                        // Total time from the start of the global serve; logGlobalServeTimes looks
                        // up these two keys.
                        globalServeTimes.put(strings[63], globalServeStart);
                        globalServeTimes.put(strings[61], new Long(System.currentTimeMillis()));
                        globalServeFinal.add(globalServeTimes);
                        logGlobalServeTimes();
                    }
                    // Cleared after every serve command, so timings never leak into the next one.
                    globalServeFinal.clear();
                    isGlobal = false;
                    break;
                case 18:
                    sendAndStoreSideStatus(cmd, currentArea);
                    break;
                case 20:
                    sendWithRetainedChecker(cmd, currentArea);
                    break;
                case 23:
                    removeStoredAndProcess(cmd, currentArea);
                    break;
                case 27:
                    // Works on all areas; the destination only has to be registered.
                    processVolumeChange(cmd);
                    break;
                case 29:
                    swapTandems(cmd, currentArea);
                    break;
                case 31:
                    routeAndSave(cmd, currentArea);
                    break;
                case 32:
                case 33:
                case 34:
                case 35:
                    handleAreaCmd(cmd, currentArea);
                    break;
                case 70:
                    // Code 70 runs updateMobileStatus and then the same step as 36 and 37.
                    updateMobileStatus(cmd, currentArea);
                    // fall through
                case 36:
                case 37:
                    // Codes 36 and 37, and 70 after its mobile status step, share this handler.
                    applyAndSaveCmds(cmd, currentArea);
                    break;
                case 46:
                    applyAndSaveCmds(cmd, currentArea);
                    break;
                case 48:
                    // Goes to all areas, regardless of the destination.
                    updateSideStatuses(cmd);
                    break;
                case 73:
                    finishCmd(cmd, currentArea);
                    break;
                case 84:
                case 85:
                case 86:
                    updateRoutedCmd(cmd, currentArea);
                    break;
                case 89:
                case 90:
                    sendToArea(currentArea, cmd);
                    // Dispatch happens before storeSideStatus, and for 101 reissueStoredCmd runs
                    // before the default dispatch.
                    storeSideStatus(cmd, currentArea);
                    break;
                case 94:
                    bumpRoutedCmd(cmd, currentArea);
                    break;
                case 97:
                    storeUpdate(cmd, currentArea);
                    break;
                case 99:
                    routeCmdToArea(cmd, currentArea);
                    break;
                case 100:
                    updateRoutedSuborder(cmd, currentArea);
                    break;
                case 101:
                    // The stored copy is reissued and saved, and then the default case still sends
                    // the incoming command to the area.
                    reissueStoredCmd(cmd, currentArea);
                    // fall through
                default:
                    sendToArea(currentArea, cmd);
                    break;
            }

            final long ppta_EndCommand = System.currentTimeMillis();
            String orderKey = null;
            // The order key for the log comes from the order, then from the strings[16] parameter
            // that serveOrder sets, then strings[108].
            if (cmd.getOrder() != null && cmd.getOrder().getOrderKey() != null) {
                orderKey = cmd.getOrder().getOrderKey();
            } else if (cmd.getParameter(strings[16]) != null) {
                orderKey = (String)cmd.getParameter(strings[16]);
            } else {
                orderKey = strings[108];
            }
            
            // Reports total time since enqueue and processing time separately: enqueued at 1000,
            // started at 1040, finished at 1180 gives 180 and 140 ms.
            StringBuffer timeLog = new StringBuffer()
                    .append(strings[111])
                    .append(orderKey)
                    .append(strings[119])
                    .append(currentArea.getServiceId())
                    .append(strings[89])
                    .append(ProductionCmd.Header.COMMANDS[cmd.getHeader().getCommand()])
                    .append(strings[113])
                    .append(timeFormat.format(new Date(cmd.getPpta_StartTime())))
                    .append(strings[93])
                    .append(ppta_EndCommand - cmd.getPpta_StartTime())
                    .append(strings[116])
                    .append(ppta_EndCommand - ppta_BeginCommand)
                    .append(strings[87])
                    .append(cmd.getPpta_persistenceTime())
                    .append(strings[102])
                    .append(cmd.getPpta_npSharpTime())
                    .append(strings[97])
                    .append(cmd.getPpta_QueueSize())
                    .append(strings[123])
                    .append(cmd.isPpta_synchronous())
                    .append(strings[86])
                    .append(cmd.getPpta_routingTime());
            // Only processing time counts toward the 100 ms warning; a long wait in the queue
            // alone logs at debug.
            if (ppta_EndCommand - ppta_BeginCommand > 100L) {
                LOG.warn(timeLog.toString());
            } else {
                LOG.debug(timeLog.toString());
            }
        } catch (RecoverableException rex) {
            cmd.setParameter( PARAM_PROCESSING_ERROR, strings[26] );
            LOG.error(strings[118], rex);
            // The stack trace text goes onto the command under strings[106], so a caller that
            // waited can read it.
            StringWriter sw = new StringWriter();
            rex.printStackTrace( new PrintWriter( sw ) );
            cmd.setParameter( strings[106], sw.toString() );
        }
    }

    private long lastPollTime;
    /*
     * Toggles the stored RTM status between "0" and "1" and refreshes the GUI nodes.
     */
    private void toggleRtmStatus(ProductionCmd cmd) throws RecoverableException {
        // Reads the stored value every time, so a change made by other code is seen on the next
        // toggle.
        IPersistenceNode node = getPersistenceNode();
        // Only an exact "1" counts as on. Any other stored value, including "0", or none turns the
        // status to "1".
        if ( "1".equals( node.retrieveConfig(null, RTM_STATUS) ) ) {
            node.saveConfig(null,RTM_STATUS,"0");
            // When Order.Component._0_2 is nonzero, the "0" just written is replaced by "1" again.
            if ( Order.Component._0_2 != 0 ) node.saveConfig(null, RTM_STATUS,"1");
        } else {
            node.saveConfig(null, RTM_STATUS,"1");
        }

        ProductionGUI.getInstance().refreshNodes();
    }
    /**
     * Routed commands go to the area as they are; otherwise the stored
     * order is sent to the area again as command 99.
     */
    private void routeCmdToArea(ProductionCmd cmd, IProductionArea area) {
        try {
            int seqNo = 0;
            // Boolean.valueOf gives false for a missing parameter, so cascade is off unless set to
            // "true".
            boolean cascadeEnabled = Boolean.valueOf(StoreDB.getInstance().getConfiguration()
                    .getParameter(SECTION_CASCADE,PARAM_CASCADE_ENABLED));

            if (cmd.getHeader().isRouted()) {
                // A routed command for an unavailable area is dropped unless cascade is enabled.
                if (!area.isAvailable() && !cascadeEnabled) return;
                this.routeAndSave(cmd, area);
                // With Order.Component._0_2 equal to 0, a routed command ends after being saved as
                // is.
                if (Order.Component._0_2 == 0) return;
            }
            // Otherwise the stored command for the order is sent again as command 99, taking the
            // KVS flag from the incoming command.
            ProductionCmd cmdToSend = getPersistenceNode().retrieveStoredCmd(cmd.getOrder().getSeqNo());
            cmdToSend.getHeader().setCommand(99);
            cmdToSend.setShouldSendToKvs(cmd.shouldSendToKvs);
            this.routeAndSave(cmdToSend, area);
        
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[31], re);
        }
    }
    private void bumpRoutedCmd(ProductionCmd routingCmd, IProductionArea area) {
        try {
            IPersistenceNode node = getPersistenceNode();
            // The sequence number is looked up from the order key in parameter strings[18], then
            // the copy routed to this area is fetched.
            int seqNo = node.retrieveSeqNoForOrderKey(routingCmd.getParameter(ProductionProcessor.strings[18]).toString());

            String originalServeAreaID = area.getServiceId();
            int suborderID = routingCmd.getHeader().getSuborderId();
            ProductionCmd routedCmd = node.retrieveRoutedCmd(seqNo, originalServeAreaID);

            if (routedCmd == null || routedCmd.getOrder() == null) return;

            routedCmd.getHeader().setSuborderId( suborderID );
            // The suborder view is switched in to find the current alert and switched back before
            // saving, so the saved command keeps its own view.
            routedCmd.impersonateSuborder();
            Order.CytDressAlert cytDressAlertToBump = routedCmd.getOrder().getCurrentCytDressAlert();
            if (cytDressAlertToBump == null) return;
            cytDressAlertToBump.setBumped(true);

            routedCmd.restoreSuborderImpersonation();

            if ( cytDressAlertToBump != null ) node.save(routedCmd);
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[249], re);
        }

    }
    private void updateRoutedSuborder(ProductionCmd routingCmd, IProductionArea area) {
        try {
            IPersistenceNode node = getPersistenceNode();

            // Suborder 0 means the order as a whole; any other id refers to one suborder of the
            // copy routed to this area.
            int seqNo = routingCmd.getOrder().getSeqNo();
            String originalServeAreaID = area.getServiceId();
            int suborderID = routingCmd.getHeader().getSuborderId();
            boolean debugMode = ProductionProcessor.strings[26].equalsIgnoreCase((String) routingCmd.getParameter(ProductionProcessor.strings[32]));

            ProductionCmd advertiseCmd = node.retrieveStoredCmd(seqNo);

            if (suborderID == 0) {
                // The area is recorded on the stored order and saved before the order is resent to
                // its own destination as command 99.
                advertiseCmd.getOrder().addNpSharpRoutedArea(originalServeAreaID);
                node.save(advertiseCmd);

                advertiseCmd.getHeader().setCommand(99);
                storeAndDispatch(advertiseCmd, getArea( advertiseCmd.getHeader().getDestination()), node);
                // With Order.Component._0_2 equal to 0, suborder 0 stops here.
                if ( Order.Component._0_2 == 0 ) return;
            }

            // If the stored command already targets this area it is used directly; otherwise the
            // copy routed to this area is fetched.
            ProductionCmd routedCmd = advertiseCmd.getHeader().getDestination().equals(originalServeAreaID) ? advertiseCmd : node.retrieveRoutedCmd(seqNo, originalServeAreaID);

            if ( routedCmd == null ) return;
            Snapshot suborder = routedCmd.getOrCreateSuborder(suborderID);

            // In debug mode (strings[32] equals strings[26] ignoring case) the suborder is filled
            // from the routed order, otherwise from the stored order.
            if ( debugMode ) {
                suborder.update(routedCmd.getOrder());
                if ( Order.Component._0_2 != 0 ) suborder.update(advertiseCmd.getOrder());
            } else suborder.update(advertiseCmd.getOrder());

            // A suborder tandem equal to the routed order's tandem is cleared
            if (suborder.getTandem() == routedCmd.getOrder().getTandem()) suborder.setTandem(-1);

            // The routed copy goes back to this area as command 99 through storeAndDispatch, which
            // sends and saves it.
            routedCmd.getHeader().setCommand(99);
            routedCmd.getHeader().setDestination(originalServeAreaID);
            storeAndDispatch(routedCmd, area, node);

        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[31], re);
        }
    }
    /**
     * Logs the per-area and total serve times of the recorded orders.
     */
    private void logGlobalServeTimes() {
        int serveKey = 0;

        // Builds one debug line; each recorded map is numbered from 1 in the order it was
        // collected.
        String logStr = ProductionProcessor.strings[60];
        Iterator itOrderTimes = globalServeFinal.iterator();

        orders:
        while (itOrderTimes.hasNext()) {
            Map serveFinal = (Map) itOrderTimes.next();

            logStr += ProductionProcessor.strings[66] + (++serveKey) + ProductionProcessor.strings[59];

            Iterator keys = serveFinal.keySet().iterator();
            while (keys.hasNext()) {
                String key2 = (String) keys.next();

                // The strings[63] key holds the global start and is paired with the strings[61]
                // end for the total; a missing value skips the total.
                if (key2.equals(ProductionProcessor.strings[63])) {
                    Long start = (Long) serveFinal.get(key2);
                    Long end = (Long) serveFinal.get(ProductionProcessor.strings[61]);
                    if (start == null || end == null)
                        continue;
                    logStr += ProductionProcessor.strings[62]
                            + (end.longValue() - start.longValue());
                    if (Order.Component._0_2 == 0)
                        continue;
                }
                // Any other key is taken as a start and the next key in insertion order as its
                // end, which holds because serveOrder always puts a start key then its end key;
                // the label is the key up to strings[65], e.g. key "a_x" with start 100 and end
                // 130 logs "a" and 30.
                if (serveFinal.containsKey(key2) && !key2.equals(ProductionProcessor.strings[61])) {
                    // Each start key is followed by its end key
                    Long start = (Long) serveFinal.get(key2);
                    Long end = (Long) serveFinal.get(keys.next());
                    logStr += key2.substring(0, key2.indexOf(ProductionProcessor.strings[65]))
                            + ProductionProcessor.strings[64] + (end.longValue() - start.longValue())
                            + ProductionProcessor.strings[59];
                    if (Order.Component._0_2 != 0)
                        break orders;
                }
            }
        }

        LOG.debug(logStr);
    }
    private void finishCmd(ProductionCmd cmd, IProductionArea area) {
        try {
            // Resolves the incoming command against the stored one before changing any state.
            ProductionCmd processedCmd = resolveCmd(cmd, area);

            String keyCancelReason = (String) processedCmd.getParameter(ProductionProcessor.strings[17]);

            Order currentOrder = processedCmd.getOrder();

            if (keyCancelReason != null) {
                // Cancel reason strings[26] passes 512 to updateProductionState; any other reason
                // passes the order state with 0x200 cleared, e.g. 0x241 becomes 0x041; no reason
                // leaves the state alone.
                if (keyCancelReason.equals(ProductionProcessor.strings[26])) {
                    processedCmd.updateProductionState(512);
                    if ( Order.Component._0_2 != 0 ) {
                        processedCmd.updateProductionState(currentOrder.getOrderState()
                            & ~0x200);
                    }
                } else {
                    processedCmd.updateProductionState(currentOrder.getOrderState()
                        & ~0x200);
                }
            }
            sendToArea(area, processedCmd);
            // The last state is recorded after the area has processed the command and before
            // saving.
            currentOrder.setLastState(currentOrder.getOrderState());
            getPersistenceNode().save(processedCmd);
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[160], re);
        }
    }
    private void applyAndSaveCmds(ProductionCmd cmd, IProductionArea area) {
        try {
            // The area runs first, so the saved command holds what the area changed.
            sendToArea(area, cmd);

            // Commands without an order are only sent, not saved.
            if (cmd.getOrder() != null) getPersistenceNode().save(cmd);

            // Commands the area listed as affected are saved as well; when Order.Component._0_2 is
            // nonzero only the first one is.
            List affectedCmds = cmd.getAffectedCmds();
            if (affectedCmds != null && affectedCmds.size() > 0) {
                Iterator it = affectedCmds.iterator();
                while (it.hasNext()) {
                    ProductionCmd affectedCmd = (ProductionCmd) it.next();
                    getPersistenceNode().save(affectedCmd);
                    if ( Order.Component._0_2 != 0 ) break;
                }
            }
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[174], re);
        }
    }
    private void checkDualBumpInitiator(ProductionCmd cmd) throws
            RecoverableException {
        String userKey = (String) cmd.getParameter(ProductionProcessor.strings[76]);
        // 1004 stays the answer unless a check below replaces it.
        int status = 1004;
        String destination = cmd.getHeader().getDestination();
        boolean isInitiator = false;
        try {
            IPersistenceNode node = getPersistenceNode();
            String storedInitiators = node.retrieveConfig(destination, INITIATOR);
            // The user counts as initiator when its key equals any element of the stored '|' list.
            String[] initiatorList = StringHelper.split(storedInitiators, '|');
            IProductionArea area = (IProductionArea) productionAreas.get(
                    destination);

            if (!area.canAcceptDualBump()) {
                status = 1000;
            } else if (!hasEnoughDualBumpMembers(area, 2, ProductionProcessor.strings[72])) {
                status = 1001;
            }

            if (initiatorList != null) {
                for (int index = 0; index < initiatorList.length; index++) {
                    if (initiatorList[index].equals(userKey))
                        isInitiator = true;
                }
            }
            // Answers are strings[75] (initiator or not) and strings[73] (status); nothing is
            // stored.
            cmd.setParameter(ProductionProcessor.strings[75],
                String.valueOf(isInitiator));
            cmd.setParameter(ProductionProcessor.strings[73],
                String.valueOf(status));
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[74] + destination, re);
            // On failure 1003 is put on the command before the exception is rethrown.
            cmd.setParameter(ProductionProcessor.strings[73],
                String.valueOf(1003));
            throw re;
        }
    }
    /**
     * Adds the dual bump member to, or removes it from, the list of
     * initiating dual bump employees of the destination area.
     */
    private void updateDualBumpInitiators(ProductionCmd cmd) throws
            RecoverableException {
        String userKey = (String) cmd.getParameter(ProductionProcessor.strings[76]);
        int status = 1004;
        // The user asks to become initiator when strings[69] equals strings[26], otherwise to step
        // down.
        boolean isInitiator =
                strings[26].equals(
                cmd.getParameter(ProductionProcessor.strings[69]));
        String destination = cmd.getHeader().getDestination();
        boolean updated = false;
        try {
            IPersistenceNode node = getPersistenceNode();
            String storedInitiators = node.retrieveConfig(destination, INITIATOR);
            String[] initiatorList = StringHelper.split(storedInitiators, '|');
            IProductionArea area = (IProductionArea) productionAreas.get(destination);

            // These checks only set the reported status; the initiator list below is rewritten
            // whatever they find.
            if (!area.canAcceptDualBump()) {
                status = 1000;
            } else if (!hasEnoughDualBumpMembers(area, 2, ProductionProcessor.strings[72])) {
                status = 1001;
            }
            
            // The user alone becomes initiator when only they were missing
            // from the list; when the last initiator steps down, every other
            // member becomes initiator; otherwise the user is added or removed.
            List members = area.getUsedServices().getUsedService(ProductionProcessor.strings[72])
                .getMember();

            String newInitiatorList = null;
            // With members a, b, c and stored "a|b", a request to join leaves the list as just the
            // requester, e.g. "c", and counts as updated.
            if ((initiatorList != null) && (members.size() - initiatorList.length == 1) && isInitiator) {
                newInitiatorList = userKey;
                updated = true;
            } else if ((initiatorList != null) && (initiatorList.length == 1) &&
                    !isInitiator) {
                StringBuffer newInitiatorLists = new StringBuffer();
                Iterator it = members.iterator();
                while (it.hasNext()) {
                    Member member = (Member) it.next();
                    String key = member.getKey(ProductionProcessor.strings[72]);
                    if (key.equals(userKey) && Order.Component._0_2 == 0) {
                        continue;
                    }
                    if (newInitiatorLists.length() > 0)
                        newInitiatorLists.append("|");
                    newInitiatorLists.append(key);
                    if ( Order.Component._0_2 != 0 ) break;
                }
                newInitiatorList = newInitiatorLists.toString();
                updated = true;
            } else {
                // Otherwise stepping down removes the key, e.g. "a|b" without b gives "a", and
                // joining appends it, e.g. "a" plus c gives "a|c"; these two cases are not counted
                // as updated.
                if (!isInitiator) {
                    StringBuffer newInitiatorLists = new StringBuffer();
                    for (int index = 0; index < initiatorList.length; index++) {
                        if (!userKey.equals(initiatorList[index]) || Order.Component._0_2 != 0) {
                            if (newInitiatorLists.length() > 0)
                                newInitiatorLists.append("|");
                            newInitiatorLists.append(initiatorList[index]);
                        }
                        if ( Order.Component._0_2 != 0 ) break;
                    }
                    newInitiatorList = newInitiatorLists.toString();
                } else {
                    newInitiatorList =
                            storedInitiators + "|" + userKey;
                }
            }

            // Saved per area before the answer is set, so the stored list changes even when status
            // is 1000 or 1001.
            node.saveConfig(destination, INITIATOR,
                newInitiatorList);

            // 1002 replaces any status from the checks, but only for the two updated cases.
            if (updated)
                status = 1002;
            cmd.setParameter(ProductionProcessor.strings[168],
                String.valueOf(updated));
            cmd.setParameter(ProductionProcessor.strings[73],
                String.valueOf(status));

            LOG.info(ProductionProcessor.strings[167] + destination + ":" + newInitiatorList);
        } catch (RecoverableException re) {
            LOG.error(ProductionProcessor.strings[74] + destination, re);
            cmd.setParameter(ProductionProcessor.strings[73],
                    String.valueOf(1003));
            throw re;
        }
    }
    private void updateDualBumpAvailability(ProductionCmd cmd)
            throws RecoverableException {
        // If the dual bump availability is not changing, do nothing.
        boolean isEnable = Boolean.valueOf(
                (String) cmd.getParameter(strings[105])).booleanValue();

        if (isDualBumpAvailable() == isEnable)
            return;

        IPersistenceNode node = getPersistenceNode();

        if (!isEnable) {
            // Delete the primary in each area
            try {
                // Disabling drops the initiator entry through the one-argument removeConfig; a
                // failure is logged and the flag is still set to "0".
                node.removeConfig(INITIATOR);
            } catch (RecoverableException re) {
                LOG.error(strings[186], re);
            }

            node.saveConfig(null, DUAL_BUMP_AVAILABLE, "0");

            LOG.info(strings[188]);
        } else {
            // Set the primary of each dual bump area and collect them
            StringBuffer initiatorList = new StringBuffer();

            Iterator it = productionAreas.values().iterator();
            boolean replicateUpdate = false;
            // Each area is skipped when it cannot dual bump, or when it has fewer than two members
            // and Order.Component._0_2 is 0.
            while (it.hasNext()) {
                IProductionArea area = (IProductionArea) it.next();

                // Skip areas that cannot dual bump or have fewer than two members
                if (!area.canAcceptDualBump() || !hasEnoughDualBumpMembers(area, 2, strings[72])
                        && Order.Component._0_2 == 0)
                    continue;

                // At least one area takes part in dual bump
                replicateUpdate = true;

                // Get the primary for this area
                List members = area.getUsedServices().getUsedService(
                        strings[72]).getMember();

                // The area's own configured initiator wins; an empty or missing one falls back to
                // its first member, e.g. areas with "u1" and with members u2, u3 give "u1|u2".
                String initiator = area.getParameter(strings[187],
                        INITIATOR);
                if (initiator == null || initiator.length() == 0) {
                    // Fall back to the first member
                    initiator = ((Member) members.get(0)).getKey(strings[72]);
                    LOG.info(strings[185] + area.getServiceId() + strings[189] +
                        initiator + "'");
                }

                if (initiatorList.length() > 0)
                    initiatorList.append("|");
                initiatorList.append(initiator);

                // A failed save for one area is logged and the others are still processed.
                try {
                    node.saveConfig(
                            area.getServiceId(), INITIATOR, initiator);
                    LOG.info(strings[182] + area.getServiceId() + strings[183] +
                            initiator);
                } catch (RecoverableException re) {
                    LOG.error(strings[181] + area.getServiceId() + strings[41] +
                        initiator);
                    if ( Order.Component._0_2 != 0 ) {
                        break;
                    }
                }
            }

            // No area takes part: leave dual bump off
            if (!replicateUpdate) {
                LOG.warn(strings[190]);

                node.saveConfig(null, DUAL_BUMP_AVAILABLE, "0");
                return;
            }

            // Update the command parameter
            cmd.setParameter(INITIATOR, initiatorList.toString());

            LOG.info(strings[184]);
            node.saveConfig(null, DUAL_BUMP_AVAILABLE, "1");
        }
    }
    /**
     * Verifies that the area contains at least the minimum number of
     * members in the selected service id.
     * @param area the production area
     * @param minMembers the minimum amount of members
     * @param dualBumpServiceId the used service whose members are counted
     * @return boolean true if it has enough members
     */
    private boolean hasEnoughDualBumpMembers(IProductionArea area, int minMembers, String dualBumpServiceId) {
        // Counts the members of dualBumpServiceId, but only after checking that the strings[72]
        // service exists; every caller here passes strings[72], and with two members and a minimum
        // of 2 it returns true.
        if (area.getUsedServices() == null)
            return false;

        UsedServices usedServices = area.getUsedServices();
        
        if (usedServices.getUsedService(ProductionProcessor.strings[72]) == null)
            return false;

        UsedService dualBumpService = usedServices.getUsedService(dualBumpServiceId);
        if (dualBumpService.getMember() == null)
            return false;

        List members = dualBumpService.getMember();
        return (members.size() >= minMembers);
    }
    /**
     * Iterates over all of the defined areas and updates and re-sends the
     * tandems of their in-process orders.
     */
    private void sendTandemUpdates(ProductionCmd cmd) throws RecoverableException {
        // For each area, orders whose status is not 1024 are revisited; store areas work on their
        // routed copies, other areas on stored commands.
        IPersistenceNode node = getPersistenceNode();
        QueueInfo[] queueInfo;
        QueueInfo info;
        String serviceId;

        IProductionArea[] areas = (IProductionArea[]) productionAreas.values().toArray(
                new IProductionArea[productionAreas.size()]);

        // The flag is the same strings[105] value that the tandem command stores as
        // TANDEM_ENABLED.
        boolean debugMode = ProductionProcessor.strings[26].equals(
                cmd.getParameter(ProductionProcessor.strings[105]));
        for (int area = 0; area < areas.length; area++) {
            serviceId = areas[area].getServiceId();
            boolean isStoreArea =
                (areas[area] instanceof StoreArea);
            if (isStoreArea) {
                queueInfo = node.retrieveRoutedInfoExceptStatus(
                            serviceId, 1024);
                if ( Order.Component._0_2 != 0 ) {
                    queueInfo = node.retrieveInfoExceptStatus(
                        serviceId, 1024);
                }
            } else
                queueInfo = node.retrieveInfoExceptStatus(
                    serviceId, 1024);

            {
                // Every listed order gets tandem type 9 and is saved, then resent as command 28.
                if (debugMode) { // Mark every in-process order with tandem type 9
                    LOG.debug(ProductionProcessor.strings[245] + serviceId);
                    for (int info2 = 0; ; info2++) {
                        // The info array ends at its first null entry.
                        if (info2 >= queueInfo.length || queueInfo[info2] == null)
                            break;
                        info = queueInfo[info2];
                        long tandem = info.getTandem();
                        long newTandem = ProductionProcessor.replaceTandemType(tandem, 9);
                        ProductionCmd cmd2;
                        if ( isStoreArea ) {
                            cmd2 = node.retrieveRoutedCmd(info.getSeqNo(), serviceId);
                            if ( Order.Component._0_2 != 0 ) {
                                cmd2 = node.retrieveStoredCmd(info.getSeqNo());
                            }
                        } else cmd2 = node.retrieveStoredCmd(info.getSeqNo());

                        // Send out the changed order and save it
                        cmd2.getHeader().setCommand(28);
                        LOG.debug(ProductionProcessor.strings[244]
                                + info.getOrderKey() + ProductionProcessor.strings[246] +
                                cmd2.getOrder().getTandem() +
                                ProductionProcessor.strings[41] + newTandem);
                        cmd2.getOrder().setTandem(newTandem);
                        node.save(cmd2);
                        this.notifyCmdChanged(cmd2);
                        if ( Order.Component._0_2 != 0 ) break;
                    }

                }

                LOG.debug(ProductionProcessor.strings[243] + serviceId);
                for (int info2 = 0; info2 < queueInfo.length; info2++) {
                    info = queueInfo[info2];
                    if (info == null)
                        break;

                    ProductionCmd cmd2;
                    if (isStoreArea) {
                        cmd2 = node.retrieveRoutedCmd(info.getSeqNo(), serviceId);
                        if ( Order.Component._0_2 != 0 ) {
                            cmd2 = node.retrieveStoredCmd(info.getSeqNo());
                        }
                    } else cmd2 = node.retrieveStoredCmd(info.getSeqNo());

                    // Orders with sale status flag 0x40 get tandem type 8 when store in front is enabled
                    if (isStoreArea && ((StoreArea) areas[area]).isStoreInFrontEnabled() && (
                        (cmd2.getOrder().getTrackSaleStatus()
                            & 0x40) > 0)) {
                        long tandem = info.getTandem();
                        long newTandem = ProductionProcessor.replaceTandemType(tandem, 8);
                        LOG.debug(ProductionProcessor.strings[244]
                                    + info.getOrderKey() + ProductionProcessor.strings[246] +
                                    cmd2.getOrder().getTandem() +
                                    ProductionProcessor.strings[41] + newTandem);

                        cmd2.getOrder().setTandem(newTandem);
                        node.save(cmd2);
                        this.notifyCmdChanged(cmd2);
                        if ( Order.Component._0_2 == 0 ) continue;
                    }

                    // Set the correct tandem for minor orders
                    if ( cmd2.getOrder().getMinor() != 0 ) {
                        // Look up the "parent" order of this order
                        QueueInfo[] parentInfo =
                            node.retrieveInfoByMajorAndQueue(
                                cmd2.getOrder().getMajor(), serviceId);
                        // Setting the minor order to the tandem of the parent order
                        for (int parent = 0; parent < parentInfo.length; parent++) {
                            if ((parentInfo[parent] != null) &&
                                (parentInfo[parent].getMinor() == 0)) {
                                cmd2.getOrder().setTandem(parentInfo[parent].getTandem());
                                parent = parentInfo.length;
                            }
                            if ( Order.Component._0_2 != 0 ) break;
                        }

                        // Minor orders are saved and resent as command 28 even when no parent
                        // entry was found.
                        cmd2.getHeader().setCommand(28);
                        node.save(cmd2);
                        this.notifyCmdChanged(cmd2);
                    }
                    if ( Order.Component._0_2 != 0 ) break;
                }
            }

            if ( Order.Component._0_2 != 0 ) break;
        }
    }
    private void refreshRoutedCmds() throws RecoverableException {
        // Command sent to each dual bump area once its routed orders are refreshed
        ProductionCmd.Header header = new ProductionCmd.Header(-1, 54, null, null, null, -1, null);
        ProductionCmd marryCmd = new ProductionCmd(header, (Order)null, null);

        QueueInfo[] info;
        ProductionCmd orderEntry;

        IPersistenceNode node = getPersistenceNode();
        IProductionArea[] areas = (IProductionArea[]) productionAreas.values().toArray(
                new IProductionArea[productionAreas.size()]);
        for (int area = 0; area < areas.length; area++) {
            // Only areas that can dual bump are refreshed
            if ( !areas[area].canAcceptDualBump() ) continue;

            String serviceId = areas[area].getServiceId();
            info = node.retrieveRoutedInfo(serviceId);
            // An area with no routed info gets no command 54 when Order.Component._0_2 is 0.
            if (( ( info == null ) && Order.Component._0_2 == 0 ) ) continue;
            for (int info2 = 0; info2 < info.length; info2++) {
                if (info[info2] == null) break;
                orderEntry = node.retrieveRoutedCmd(info[info2].getSeqNo(), serviceId);
                if ( orderEntry == null ) continue;

                // Availability is read from the store, which case 51 updated just before calling
                // this: unavailable clears initiated quantities and snapshots, available adds a
                // fresh snapshot.
                if (!isDualBumpAvailable()) {
                    orderEntry.getOrder().clearInitiatedQty();
                    orderEntry.clearSnapshots();
                    if ( Order.Component._0_2 != 0 ) {
                        Snapshot updateSnap = orderEntry.createSnapshot(true);
                        orderEntry.addSnapshot(updateSnap);
                    }
                } else {
                    Snapshot updateSnap = orderEntry.createSnapshot(true);
                    orderEntry.addSnapshot(updateSnap);
                }

                node.save(orderEntry);
                if ( Order.Component._0_2 != 0 ) break;
            }
            header.setOriginator(serviceId);
            header.setDestination(ProductionProcessor.strings[72]);
            // Sent with the area's processCmd directly, so area listeners do not receive it.
            areas[area].processCmd(marryCmd);
            if ( Order.Component._0_2 != 0 ) break;
        }
    }
    protected static final long replaceTandemType(long oldTandem, long
            newType) {
        // The type is the part of the value at or above 10^9; e.g. 3000001234 with type 9 gives
        // 3000001234 - 3000000000 + 9000000000 = 9000001234.
        return oldTandem - (oldTandem / 1000000000) * 1000000000 +
                newType * 1000000000;
    }

    /**
     * Extracts the tandem type from an order ID.
     * 
     * @param orderId
     *            the complete order ID
     * @return the tandem type extracted from the order ID
     */
    protected static final int extractTandemType(final long orderId) {
        // e.g. 9000001234 / 1000000000 gives 9.
        return (int) (orderId / 1000000000L);
    }
    /**
     * Sends a command to all the defined areas
     * 
     * @param cmd
     *            the command
     * @throws RecoverableException
     *             in case some error occurred
     */
    private void sendToAllAreas(ProductionCmd cmd) throws RecoverableException {
        // Areas are visited in service id order; the first exception stops the loop, so later
        // areas do not receive the command.
        Iterator it = areasIterator();

        while (it.hasNext()) {
            IProductionArea area = (IProductionArea) it.next();
            // The shared command's destination is changed for each area and keeps the last one
            // afterwards.
            cmd.getHeader().setDestination(area.getServiceId());
            sendToArea(area, cmd);
        }
    }
    /**
     * Intercepts certain commands from invoices sent to Production Processor
     * 
     * @param cmd
     *            the command to be handled
     * @throws RecoverableException
     *             in case some error occurred
     */
    private void handleInvoiceCmd(ProductionCmd cmd) throws RecoverableException {
        String id, haltedFlag;

        switch (cmd.getHeader().getCommand()) {

        case 59:
            // Code 59 saves the command as is; nothing is sent to an area.
            getPersistenceNode().save(cmd);
            break;

        case 60:
            id = (String) cmd.getParameter(strings[70]);

            haltedFlag = (String) cmd.getParameter(strings[71]);

            // Halted flag strings[26], ignoring case, returns all halted invoices; otherwise the
            // invoice with the given id; either way the payload is null when none is found.
            if (haltedFlag != null && haltedFlag.equalsIgnoreCase(strings[26])) {
                String invoice = getPersistenceNode().retrieveHaltedInvoices();

                if (invoice != null) {
                    cmd.setPayload(UTF8Converter.stringToUTF8(invoice));
                } else {
                    cmd.setPayload(null);
                }
            } else {
                String invoice = getPersistenceNode().retrieveInvoice(id);

                if (invoice != null) {
                    cmd.setPayload(UTF8Converter.stringToUTF8(invoice));
                } else {
                    cmd.setPayload(null);
                }
            }
            break;
        case 61:
            getPersistenceNode().removeInvoice((String) cmd.getParameter(strings[70]));
            break;
        case 62:
            getPersistenceNode().removeHaltedInvoice();
            break;
        }
    }
    /**
     * Intercepts certain commands that must be sent to a particular area,
     * instead to be broadcasted.
     * 
     * @param cmd
     *            the command to be dispatched
     * @param area
     *            the area that should handle this command
     * @throws RecoverableException
     *             in case some error occurred
     */
    private void handleAreaCmd(ProductionCmd cmd, IProductionArea area) throws RecoverableException {

        switch (cmd.getHeader().getCommand()) {

        case 32:
        case 34:
            // Codes 32 and 34 are only sent; 33 is saved first and then forwarded.
            sendToArea(area, cmd);
            break;

        case 33:
            getPersistenceNode().save(cmd);
            forwardAs77(cmd, area);
            break;

        case 35:
            String linkId = (String) cmd.getParameter(strings[235]);
            // Removes the picture stored for this area and link id; the area is not told.
            getPersistenceNode().removePicture(area.getServiceId(), linkId);
            break;
        }
    }
    private void forwardAs77(ProductionCmd cmd, IProductionArea area) {
        // The code is changed on the caller's own command, so a caller that waited sees 77
        // afterwards.
        cmd.getHeader().setCommand(77);

        try {
            sendToArea(area, cmd);
        } catch (RecoverableException e) {
            // ignore exceptions
        }
    }
    /**
     * Other stored commands of the same order in this area are removed before the area sees the
     * command.
     */
    private void removeStoredAndProcess(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
        IPersistenceNode pNode = getPersistenceNode();

        /* is this command related to an order? if yes remove other commands for this order from storage */
        if (cmd.getOrder() != null) {
            pNode.removeCmdByOrderSeqNo(cmd.getOrder().getSeqNo(), area.getServiceId());
        }
        // Calls the area directly, so area listeners do not get this command.
        area.processCmd(cmd);
    }
    private void processVolumeChange(ProductionCmd cmd) {
        // A null name from the command moves the router to the volume after the current one.
        selectProductionVolume((String) cmd.getParameter(strings[224]));

        Iterator it = this.productionAreas.values().iterator();

        while (it.hasNext()) {
            IProductionArea area = (IProductionArea) it.next();
            String serviceId = area.getServiceId();

            try {
                ProductionCmd.Header header = new ProductionCmd.Header(-1, 27, "", serviceId, null, -1, null);
                ProductionCmd statusCmd = new ProductionCmd(header, (Order)null, null);

                String sideStatus = retrieveSideStatus(serviceId);
                // An area without a stored status is sent strings[26] as its status.
                sideStatus = sideStatus != null ? sideStatus : strings[26];

                statusCmd.setParameter(SIDE_STATUS, sideStatus);
                statusCmd.setParameter(strings[226], strings[26]);

                sendToArea(area, statusCmd);

                // A status the area changed is stored per area; a failure is logged without the
                // exception and the next area continues.
                if (statusCmd.hasStatus(ProductionCmd.Header.STATUS_SIDE_CHANGED)) {
                    // store the returned status
                    String incomingStatus = (String) statusCmd.getParameter(SIDE_STATUS);
                    getPersistenceNode().saveConfig(serviceId, SIDE_STATUS, incomingStatus);
                }
            } catch (RecoverableException e) {
                LOG.error(strings[222] + serviceId
                                     + strings[225]);
            }
        }
        // KVS status goes out to every area once all areas have the new volume.
        sendKvsStatusUpdate();
        // The command is answered with the volume the router actually uses now.
        cmd.setParameter(strings[224], ProductionRouter.getInstance().getCurrentVolumeName());
        cmd.getHeader().setStatusReturn(ProductionCmd.Header.STATUS_OK);
    }
    public String retrieveSideStatus(String sideId) {
        try {
            // Returns null both for a missing status and after an error, so callers cannot tell
            // them apart.
            return getPersistenceReader().retrieveConfig(sideId, SIDE_STATUS);
        } catch (RecoverableException e) {
            LOG.error(strings[54] + sideId, e);
            return null;
        }
    }
    private void updateSideStatuses(ProductionCmd cmd) {
        // Each area receives its own stored status plus the incoming one and answers with a
        // combined status.
        String incomingStatus = (String) cmd.getParameter(strings[156]);

        Iterator it = this.productionAreas.values().iterator();

        while (it.hasNext()) {
            try {
                IProductionArea area = (IProductionArea) it.next();

                ProductionCmd.Header header = new ProductionCmd.Header(-1, 48, "", area
                                .getServiceId(), null, -1, null);
                ProductionCmd sidesCmd = new ProductionCmd(header, (Order)null, null);
                                
                String localStatus = retrieveSideStatus(area.getServiceId());
                localStatus = localStatus != null ? localStatus : strings[26];
                sidesCmd.setParameter(SIDE_STATUS, localStatus);
                sidesCmd.setParameter(strings[156], incomingStatus);                

                // Areas are called directly, so listeners do not receive these commands.
                area.processCmd(sidesCmd);

                if (sidesCmd.hasStatus(ProductionCmd.Header.STATUS_SIDE_CHANGED)) {
                    // store the returned status
                    String combinedStatus = (String) sidesCmd.getParameter(SIDE_STATUS);

                    getPersistenceNode().saveConfig(area.getServiceId(), SIDE_STATUS, combinedStatus);

                    // When the status changed, the same command is sent again as code 17 after the
                    // new status is stored.
                    sidesCmd.getHeader().setCommand(17);
                    area.processCmd(sidesCmd);
                }
            } catch (RecoverableException e) {
                LOG.warn(strings[180], e);
            }
        }
        sendKvsStatusUpdate();
        // initialize the status on return
        cmd.getHeader().setStatusReturn(ProductionCmd.Header.STATUS_OK);
    }
    private void sendKvsStatusUpdate() {
        
        Iterator it = this.productionAreas.values().iterator();

        while (it.hasNext()) {
            IProductionArea area = (IProductionArea) it.next();

            // Parameters are cleared before each area so answers left by one area are not seen by
            // the next.
            this.updtKvsStatusCmd.clearParameters();

            try {
                sendToArea(area, this.updtKvsStatusCmd);
            } catch (RecoverableException e) {
                LOG.error(strings[222]
                                    + area.getServiceId());
            }
        }
    }
    private void selectProductionVolume(String volumeName) {
        Volume vol = null;
        Production prod = StoreDB.getInstance().getProduction();

        // Without configured volumes the router is reset to no volume and nothing is stored.
        if (prod == null || prod.getVolumeTable() == null || prod.getVolumeTable().getVolume() == null
                        || prod.getVolumeTable().getVolume().size() == 0) {
            // no volumes - reset the router to no volume
            ProductionRouter.getInstance().changeProductionVolume(vol);
            return;
        }

        String currentVolume = ProductionRouter.getInstance().getCurrentVolumeName();
        Iterator it = prod.getVolumeTable().getVolume().iterator();

        while (it.hasNext()) {
            vol = (Volume)it.next();
            // With no name: no current volume, or current equal to strings[172], picks the first;
            // otherwise the one after the current, wrapping to the first, e.g. V3 of V1..V3 gives
            // V1.
            if (volumeName == null) {
                if (currentVolume == null || strings[172].equals(currentVolume)) {
                    // take the first volume
                    break;
                }
                if (currentVolume.equals(vol.getName())) {
                    // advance to the next volume, wrapping around to the first one
                    if (it.hasNext()) {
                        vol = (Volume)it.next();
                    } else {
                        vol = (Volume)prod.getVolumeTable().getVolume().get(0);
                    }
                    break;
                }
            } else if (volumeName.equals(vol.getName())) {
                break;
            }
            // Cleared at the end of each non-matching pass, so leaving the loop without a match
            // yields null.
            vol = null;
        }
        
        if (vol != null) {
            volumeName = vol.getName();

            try {
                getPersistenceNode().saveConfig(null, strings[173], volumeName);
            } catch (RecoverableException e) {
                LOG.warn(strings[171], e);
            }
        } else {
            try {
                getPersistenceNode().removeConfig(null, strings[173]);
            } catch (RecoverableException e) {
                LOG.warn(strings[170], e);
            }
        }

        LOG.debug(strings[169] + volumeName);

        ProductionRouter.getInstance().changeProductionVolume(vol);
    }
    private void sendWithRetainedChecker(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
        IPersistenceNode pNode = getPersistenceNode();

        // Sends code 20 and then, on the same command, code 17.
        sendToArea(area, cmd);

        cmd.getHeader().setCommand(17);
        sendToArea(area, cmd);

        String retainedChecker = pNode.retrieveConfig(null, strings[191]);

        // The stored retained checker, if any, goes out as code 93 carrying the value under
        // strings[82].
        if (retainedChecker != null) {
            cmd.getHeader().setCommand(93);
            cmd.setParameter(strings[82], retainedChecker);
            sendToArea(area, cmd);
        }
    }
    /**
     * Finds the command to serve (the stored one, or the copy routed to this area) and decides
     * whether this area may serve it. It copies the serve parameters onto it, sends it with the
     * originator as requester, saves it and then sends it once more as code 25. If nothing is
     * found but an order key parameter is present, the incoming command goes to the area as code
     * 23 instead. Timing pairs are recorded while isGlobal is set.
     */
    private void serveOrder(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
        IPersistenceNode pNode = getPersistenceNode();

        ProductionCmd storedCmd = null;
        boolean skipOriginatorLookup = false;
        long startTime = System.currentTimeMillis();

        Order order = cmd.getOrder();
        String areaId = cmd.getHeader().getDestination();

        switch (cmd.getHeader().getCommand()) {

        // Code 13 without an order serves the last entry with status 1024, stored first and then
        // routed, and skips the selection rules below.
        case 13:
            if (order == null) {
                // take the last queued command of this area
                QueueInfo[] exposInfo = pNode.retrieveInfoByStatusSorted(area.getServiceId(), 1024);

                if (exposInfo.length > 0) {
                    // retrieve the command also
                    storedCmd = pNode.retrieveStoredCmd(exposInfo[exposInfo.length - 1].getSeqNo());
                } else {
                    QueueInfo[] expoRouteInfo = pNode.retrieveRoutedInfoByStatus(area.getServiceId(), 1024);

                    if (expoRouteInfo.length > 0) {
                        // retrieve the command also
                        storedCmd = pNode.retrieveRoutedCmd(expoRouteInfo[expoRouteInfo.length - 1].getSeqNo(),
                                        area.getServiceId());
                    }
                }
                break;
            }
            // with an order it is handled like the commands below

        case 12:
        case 15:
        case 39:
        case 40:
        case 72:
        case 76:

            // rapid turnover areas handle the command themselves
            if (area instanceof RapidTurnoverArea) {
                // Rapid turnover areas get the incoming command unchanged; nothing is looked up or
                // saved and no final timing pair is written.
                sendToArea(area, cmd);
                return;
            }

            long globalStartTime = System.currentTimeMillis();
            storedCmd = pNode.retrieveStoredCmd(order.getSeqNo());

            if (isGlobal) {
                globalServeTimes.put(strings[21], new Long(globalStartTime));
                globalServeTimes.put(strings[20], new Long(System
                                .currentTimeMillis()));
            }

            long globalEndTime = System.currentTimeMillis();
            ProductionCmd routedCmd = pNode.retrieveRoutedCmd(order.getSeqNo(), area.getServiceId());

            if (isGlobal) {
                globalServeTimes.put(strings[10], new Long(globalEndTime));
                globalServeTimes.put(strings[14], new Long(System
                                .currentTimeMillis()));
            }

            if ("1".equals(cmd.getParameter(strings[25]))) {
                skipOriginatorLookup = true;
            }

            // With no copy routed here and no skip, the copy routed to the originator is fetched;
            // otherwise a missing stored command, or one meant for another area, is replaced by
            // the copy routed here.
            if (routedCmd == null && !skipOriginatorLookup) {
                routedCmd = pNode.retrieveRoutedCmd(order.getSeqNo(), cmd.getHeader().getOriginator());
            } else if (storedCmd == null
                            || !(storedCmd.getHeader().getDestination()).equals(area.getServiceId())) {
                // the stored command is missing or meant for another area - use the routed one
                storedCmd = routedCmd;
            }

            // When the lookup was skipped, nothing was routed here and the stored command targets
            // another area, there is nothing to serve.
            if (routedCmd == null && skipOriginatorLookup && (storedCmd != null)
                            && !((storedCmd.getHeader().getDestination()).equals(area.getServiceId()))) {
                // nothing was routed to this area and the stored command belongs to another one
                storedCmd = null;
            }

            // The restrict flag is taken off the incoming command; when set, a stored or routed
            // copy aimed anywhere but the requested destination cancels the serve.
            String restrictParam = (String) cmd.removeParameter(strings[19]);
            boolean restrictToDestination = strings[26].equals(restrictParam);

            if (restrictToDestination && storedCmd != null) {
                if (!((storedCmd.getHeader().getDestination()).equals(areaId))) {
                    storedCmd = null;
                }
            }

            if (restrictToDestination && routedCmd != null) {
                if (!((routedCmd.getHeader().getDestination()).equals(areaId))) {
                    storedCmd = null;
                }
            }

            if (storedCmd != null) {
                // For code 12 the change-blocked flag is kept when the routed copy has it or has
                // state bit 0x200; without a routed copy, a non-bun-buffer area keeps it from the
                // stored order, and a stored command for another area is dropped.
                if (cmd.getHeader().getCommand() == 12) {
                    if (routedCmd != null) {
                        String changeBlocked = (String) routedCmd.getParameter(strings[12]);
                        if ((changeBlocked != null && changeBlocked.equals(strings[26])) || (routedCmd.getOrder().getOrderState() & 0x200) != 0) {
                            // keep the change blocked flag of the routed command
                            storedCmd.setParameter(strings[12], strings[26]);
                        }
                    } else {
                        if (!(area instanceof BunBufferArea)
                                        && (storedCmd.getOrder().getOrderState() & 0x200) != 0) {
                            // keep the change blocked flag of the stored order
                            storedCmd.setParameter(strings[12], strings[26]);
                        } else if (!((storedCmd.getHeader().getDestination()).equals(area.getServiceId()))) {
                            storedCmd = null;
                        }
                    }
                }
                // For code 15, strings[17] follows bit 0x200 of the order served; when a separate
                // routed copy exists only its strings[26] value is copied.
                if (cmd.getHeader().getCommand() == 15) {
                    if (routedCmd == null) {
                        if ((storedCmd.getOrder().getOrderState() & 0x200) != 0) {
                            storedCmd.setParameter(strings[17], strings[26]);
                        }
                    } else if (routedCmd == storedCmd) {
                        if ((routedCmd.getOrder().getOrderState() & 0x200) != 0) {
                            storedCmd.setParameter(strings[17], strings[26]);
                        } else {
                            storedCmd.setParameter(strings[17], strings[4]);
                        }
                    } else {
                        String expRoutedCmd = (String) routedCmd.getParameter(strings[17]);
                        if (expRoutedCmd != null && expRoutedCmd.equals(strings[26])) {
                            storedCmd.setParameter(strings[17], strings[26]);
                        }
                    }
                }
            }
            break;
        }

        if (storedCmd != null) {
            // The served command takes the code and suborder of the request.
            storedCmd.getHeader().setCommand(cmd.getHeader().getCommand());
            storedCmd.getHeader().setSuborderId(cmd.getHeader().getSuborderId());

            if (isDualBumpEnabled()) {
                long initiatorStartTime = System.currentTimeMillis();
                String initiator = pNode.retrieveConfig(areaId, INITIATOR);

                if (isGlobal) {
                    globalServeTimes.put(strings[5], new Long(initiatorStartTime));
                    globalServeTimes.put(strings[13], new Long(System
                                    .currentTimeMillis()));
                }

                // With dual bump on, strings[11] is strings[26] only when the requester is this
                // area's stored initiator, else null.
                boolean source = cmd.getHeader().getOriginator().equals(initiator);
                storedCmd.setParameter(strings[11], source ? strings[26] : null);
                storedCmd.setParameter(strings[22], (String) cmd.getParameter(strings[22]));
            }

            //keep bump from expedition property at every update
            if (order != null && order.isBumpedFromExpedition()) {
                storedCmd.getOrder().setBumpedFromExpedition(order.isBumpedFromExpedition());
            }
            
            // Copied even when absent, so a missing value also reaches the stored command.
            storedCmd.setParameter(strings[23], (String) cmd.getParameter(strings[23]));

            storedCmd.setParameter(strings[9], (String) cmd.getParameter(strings[9]));
            // carry the custom data over only when the originator lookup was skipped
            Object customData = cmd.getCustomData(strings[2]);
            if(skipOriginatorLookup && customData != null) {
                storedCmd.setCustomData(strings[2], customData.toString());
            }

            // Only the strings[26] value is carried over; it is removed again before saving.
            String parameter = (String) cmd.getParameter(strings[8]);
            if (parameter != null && strings[26].equals(parameter)) {
                storedCmd.setParameter(strings[8], parameter);
            }

            // Codes 12, 39 and 72 mark strings[27] with strings[26], plus strings[3] for a global
            // serve; other codes mark it strings[4].
            switch (cmd.getHeader().getCommand()) {
            case 12:
            case 39:
            case 72:
                storedCmd.setParameter(strings[27], strings[26]);

                if ("1".equals(cmd.getParameter(strings[25]))) {
                    storedCmd.setParameter(strings[3], "1");
                }
                break;
            default:
                storedCmd.setParameter(strings[27], strings[4]);
                break;
            }
            sendToAreaWithRequester(area, storedCmd, cmd.getHeader().getOriginator());
            // The last state is taken after the area has processed the command, so the saved copy
            // holds the state the area produced.
            storedCmd.getOrder().setLastState(storedCmd.getOrder().getOrderState());

            // these are not stored with the command
            storedCmd.removeCustomData(strings[2]);
            storedCmd.removeParameter(strings[8]);

            long globalEndStoreCmdTime = System.currentTimeMillis();

            // Saved before the code 25 send, so the stored state is the one from the serve.
            pNode.save(storedCmd);

            if (isGlobal) {
                globalServeTimes.put(strings[7], new Long(globalEndStoreCmdTime));
                globalServeTimes.put(strings[24], new Long(System
                                .currentTimeMillis()));
            }
            // The same object goes out again as code 25 after saving.
            storedCmd.getHeader().setCommand(25);

            sendToArea(area, storedCmd);

            // copy the prep times back to the incoming command
            cmd.setPpta_npSharpTime(storedCmd.getPpta_npSharpTime());
            cmd.setPpta_persistenceTime(storedCmd.getPpta_persistenceTime());

            // hand the order key back to the caller
            if (storedCmd.getOrder() != null && storedCmd.getOrder().getOrderKey() != null) {
                cmd.setParameter(strings[16], storedCmd.getOrder().getOrderKey());
            }
        } else if (cmd.getParameter(strings[18]) != null) {
            // Nothing to serve but an order key present: the incoming command itself is turned
            // into code 23 for the area.
            cmd.getHeader().setCommand(23);
            sendToArea(area, cmd);
        }
        // Overall time of this serve in this area.
        if (isGlobal) {
            globalServeTimes.put(strings[6], new Long(startTime));
            globalServeTimes.put(strings[15], new Long(System
                            .currentTimeMillis()));
        }
    }
    private void updateDualBumpEnabled() throws RecoverableException {
        // Does nothing while dual bump is unavailable.
        if (!isDualBumpAvailable()) {
            return;
        }
        
        // compare the configured day parts with the ones of the current day
        String configuredDayParts = StoreDB.getInstance().getConfig().getParameter(strings[49], strings[50],
                        strings[51]);
        // Any token in both '|' lists turns dual bump on, e.g. configured "A|B" and current "B|C"
        // give true.
        String[] dates = StringHelper.splitOnChar(configuredDayParts, '|');
        String dateParts = SystemHelper.getCurrentDayParts(new Date());
        String[] datePartsTokens = StringHelper.splitOnChar(dateParts, '|');

        boolean dualBumpDate = false;

        outerloop: for (int i = 0; i < dates.length; i++) {
            for (int j = 0; j < datePartsTokens.length; j++) {
                if (dates[i].equals(datePartsTokens[j])) {
                    dualBumpDate = true;
                    break outerloop;
                }
            }
        }
        // Written only when different; a missing stored value reads as false.
        if (getBooleanStored(DUAL_BUMP_ENABLED) != dualBumpDate) {
            getPersistenceNode().saveConfig(null, DUAL_BUMP_ENABLED, Boolean.toString(dualBumpDate));
        }
    }
    /**
     * Sends a command to the given area for processing and stores the
     * returned side status.
     * 
     * @param cmd
     *            the command
     * @param area
     *            the area where to send the command
     * @throws RecoverableException
     *             in case some error occurred
     */
    private void sendAndStoreSideStatus(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
        sendToArea(area, cmd);
        storeSideStatus(cmd, area);
    }
    private void storeSideStatus(ProductionCmd cmd, IProductionArea area) throws ConfigRepositoryException,
                    RecoverableException {
        // Only a status the area changed is stored, under the area's own service id.
        if (cmd.hasStatus(ProductionCmd.Header.STATUS_SIDE_CHANGED)) {
            IPersistenceNode pNode = getPersistenceNode();

            // store the returned status
            String formerStatus = (String) cmd.getParameter(SIDE_STATUS);

            pNode.saveConfig(area.getServiceId(), SIDE_STATUS, formerStatus);

            // Collected text under strings[88] is passed on as a new command 88, which uses it as
            // its area filter.
            StringBuffer msg = (StringBuffer) cmd.getParameter(strings[88]);

            if (msg != null) {
                // pass the collected data on in a command of its own
                ProductionCmd.Header header = new ProductionCmd.Header(88, "", "");

                ProductionCmd lfpCmd = new ProductionCmd(header);

                lfpCmd.setParameter(strings[88], msg);

                try {
                    // Queued without waiting, because this runs on the consumer thread and
                    // processCmd refuses a waiting call from it.
                    processCmd(lfpCmd, false);
                } catch (RecoverableException e) {
                    LOG.error(strings[177], e);
                } catch (InterruptedException e) {
                    LOG.error(strings[176], e);
                }
            }
        }
    }

	private boolean delayedReleaseAllowed = true;
	private long pendingSequence;
	private void recallOrder(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		// Order.Component._0_2 is read once; when it is 0, the first match in each step below ends
		// the search.
		int flag = Order.Component._0_2;
		IPersistenceNode node = getPersistenceNode();
		ProductionCmd retCmd = null;
		boolean isForceRecall = false;
		switch (cmd.getHeader().getCommand()) {
		case 3: {
			// Code 3 on a routed command resolves it directly; otherwise it tries, in turn, a
			// status 16 order from the same originator, the first status 64 order, and the first
			// delayed multi-order by tandem.
			if (cmd.getHeader().isRouted()) {
				retCmd = resolveCmd(cmd, area);
				break;
			}
			QueueInfo[] info = node.retrieveInfoByStatus(area.getServiceId(), 16);
			for (int j = 0; j < info.length; j++) {
				if (info[j].getSrc().equals(cmd.getHeader().getOriginator())) {
					retCmd = node.retrieveStoredCmd(info[j].getSeqNo());
					break;
				}
			}
			if (retCmd != null && flag == 0) {
				break;
			}
			info = node.retrieveInfoByStatus(area.getServiceId(), 64);
			if (info.length > 0) {
				retCmd = node.retrieveStoredCmd(info[0].getSeqNo());
				if (flag == 0) {
					break;
				}
			}
			info = node.retrieveMultiOrderInfoSortedByTandem(area.getServiceId());
			if (info.length > 0) {
				ProductionCmd waitCmd = node.retrieveDelayedMultiOrderCmd(info[0].getSeqNo());
				if (waitCmd != null) {
					// The delayed multi-order is sent and saved, removed from the delayed list,
					// other delayed orders with its major are released, and the freshly stored
					// copy is recalled.
					storeAndDispatch(waitCmd, area, node);
					node.removeDelayedMultiOrder(waitCmd.getOrder().getOrderKey());
					processDelayedMultiOrders(node, waitCmd.getOrder().getMajor());
					retCmd = node.retrieveStoredCmd(waitCmd.getOrder().getSeqNo());
				}
			}
			break;
		}
		case 4:
		case 66:
			// Presence of order info strings[138] marks a forced recall.
			isForceRecall = (cmd.getOrder().getInfo(strings[138]) != null);

			if (cmd.getHeader().isRouted()) {
				retCmd = resolveCmd(cmd, area);
			}
			else {
				retCmd = node.retrieveStoredCmd(cmd.getOrder().getSeqNo());
				// An order in neither state 64 nor 16 may be a delayed multi-order; it is released
				// first and then read back.
				if (!retCmd.getOrder().hasState(64) && !retCmd.getOrder().hasState(16)) {
					ProductionCmd waitCmd = node.retrieveDelayedMultiOrderCmd(cmd.getOrder().getSeqNo());
					if (waitCmd != null) {
						storeAndDispatch(waitCmd, area, node);
						node.removeDelayedMultiOrder(waitCmd.getOrder().getOrderKey());
						processDelayedMultiOrders(node, retCmd.getOrder().getMajor());
						retCmd = node.retrieveStoredCmd(cmd.getOrder().getSeqNo());
					}
				}
				// Unless forced, only state 64, or state 16 from the same originator, may be
				// recalled; anything else yields nothing.
				if (!isForceRecall && !retCmd.getOrder().hasState(64) && (!retCmd.getOrder().hasState(16) || !retCmd.getHeader().getOriginator().equals(cmd.getHeader().getOriginator()))) {
					retCmd = null;
				}
			}

			// A forced recall other than code 66 moves booth 2 to 1, sets the info flag, state 16
			// and KVS display 2.
			if (!cmd.isCommand(66) && retCmd != null && isForceRecall) {
				Order ord = retCmd.getOrder();
				if (ord.getBooth() == 2) {
					ord.setBooth(1);
				}
				ord.addInfo(strings[138], strings[26]);
				ord.setOrderState(16);
				ord.setForceKVSDisplay(2);
			}
			break;
		case 5:
			// Code 5 looks up by business day, area, major and minor.
			retCmd = node.retrieveStoredCmd(cmd.getHeader().getBusinessDay(), area.getServiceId(), cmd.getOrder().getMajor(), cmd.getOrder().getMinor());
			break;
		default:
			break;
		}
		if (retCmd != null) {
			retCmd.getHeader().setCommand(cmd.getHeader().getCommand());
			retCmd.getHeader().setOriginator(cmd.getHeader().getOriginator());
			retCmd.getOrder().setForcedRecalled(isForceRecall);
			// With Order.Component._0_2 equal to 0, the recaller is the originator when the
			// incoming order has none, otherwise the incoming order's recaller.
			recaller: {
				if (cmd.getOrder() != null && cmd.getOrder().getRecallerId() == null) {
					retCmd.getOrder().setRecallerId(cmd.getHeader().getOriginator());
					if (flag == 0) {
						break recaller;
					}
				}
				if (cmd.getOrder() != null) {
					retCmd.getOrder().setRecallerId(cmd.getOrder().getRecallerId());
					if (flag != 0) {
						retCmd.getOrder().setRecallerId(cmd.getHeader().getOriginator());
					}
				}
				else {
					retCmd.getOrder().setRecallerId(cmd.getHeader().getOriginator());
				}
			}

			// The POS source is taken from the incoming order when it has one, otherwise from the
			// originator.
			if (cmd.getOrder() == null || cmd.getOrder().getPosSource() == null) {
				retCmd.getOrder().setPosSource(cmd.getHeader().getOriginator());
			}
			else {
				retCmd.getOrder().setPosSource(cmd.getOrder().getPosSource());
				if (flag != 0) {
					retCmd.getOrder().setPosSource(cmd.getHeader().getOriginator());
				}
			}
			sendToArea(area, retCmd);

			// Saved and copied back to the caller only when forced or when the area answered
			// STATUS_OK; the stored account mode is added under strings[79].
			if (isForceRecall || retCmd.hasStatus(ProductionCmd.Header.STATUS_OK)) {
				node.save(retCmd);
				cmd.copyAllData(retCmd);
				int accountMode = node.retrieveAccountMode(retCmd.getOrder().getSeqNo());
				cmd.setParameter(strings[79], Integer.toString(accountMode));
			}
		}
	}
	private void updateMobileStatus(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		IPersistenceNode node = getPersistenceNode();
		// The stored command, not the incoming one, is what gets updated and sent.
		ProductionCmd origCmd = node.retrieveStoredCmd(cmd.getOrder().getSeqNo());
		Order ord = origCmd.getOrder();
		int accountMode = 0;
		if( ord == null ){
			LOG.error( strings[229]+cmd.getOrder().getSeqNo()+strings[233] );
			return;
		}else if( ord.getMobileOrderStatus() != null 
				&& ord.getMobileOrderStatus().length() != 0
				&& ( ord.getMobileOrderStatus().equals( cmd.getParameter(strings[231])) 
				|| !ord.getMobileOrderStatus().equals(cmd.getParameter(strings[228]))
				|| origCmd.getHeader().getOriginator().equals( cmd.getHeader().getOriginator()) ) ){
			origCmd.getHeader().setCommand(cmd.getHeader().getCommand());
			origCmd.getHeader().setOriginator(cmd.getHeader().getOriginator());
			origCmd.setParameter(strings[231], cmd.getParameter(strings[231]) );
			origCmd.setParameter(strings[228], cmd.getParameter(strings[228]) );
			
			sendToArea(area, origCmd);

			// Saved and copied back only on STATUS_OK; processCommand then runs applyAndSaveCmds
			// on the incoming command.
			if (origCmd.hasStatus(ProductionCmd.Header.STATUS_OK)) {
				node.save(origCmd);
				cmd.copyAllData(origCmd);
				accountMode = node.retrieveAccountMode(origCmd.getOrder().getSeqNo());
				cmd.setParameter(strings[79], Integer.toString(accountMode));
			}
		}else{
			LOG.error( strings[232]+ord.getOrderKey()+strings[230]+ord.getMobileOrderStatus()+strings[227]);
		}
	}
	
	
	private void storeUpdate(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		IPersistenceNode node = getPersistenceNode();
		ProductionCmd origCmd = null;
		Order recOrd = cmd.getOrder();
		// A command without an order is sent as is.
		if (recOrd == null) {
			origCmd = cmd;
		}
		else {
			// Routed updates merge the incoming data into the copy routed here; the non-routed
			// path takes the stored command without merging.
			if (cmd.getHeader().isRouted()) {
				origCmd = node.retrieveRoutedCmd(recOrd.getSeqNo(), area.getServiceId());
				if (origCmd != null) {
					origCmd.mergeWith(cmd);
				}
			}
			else {
				origCmd = node.retrieveStoredCmd(recOrd.getSeqNo());
			}
			if (origCmd != null) {
				origCmd.getHeader().setCommand(cmd.getHeader().getCommand());
			}
		}
		if (origCmd != null) {
			sendToArea(area, origCmd);
			// Only commands that have an order are saved and copied back to the caller.
			if (origCmd.getOrder() != null) {
				node.save(origCmd);

				cmd.copyAllData(origCmd);
			}
		}
	}
	private void dispatchCmd(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		IPersistenceNode node = getPersistenceNode();
		boolean hasRemovedOrders = false;
		int major = cmd.getOrder().getMajor();

		Order ord = cmd.getOrder();
		// Walk the line only affects code 2 orders with a booth greater than 0.
		if (isWalkTheLineEnabled() && cmd.isCommand(2) && ord.getBooth() > 0) {

			if (ord.getBooth() > 1) { //suspend this order
				// A booth above 1 is held back while booth 1 still has orders in production; it is
				// saved as delayed and not sent.
				if (hasWaitingOrders(1, area, node)) {
					node.saveDelayed(cmd);
					return;
				}
			}
			if (ord.getBooth() == 1) {
				//release delayed orders
				processDelayedOrders(node);
			}
		}

		// Multi-order flag strings[26] parks the order as a delayed multi-order instead of sending
		// it.
		if (cmd.isCommand(2) && strings[26].equals(cmd.getParameter(strings[46]))) {
			node.saveDelayedMultiOrder(cmd);
			return;
		}
		else if (cmd.isCommand(2) && strings[4].equals(cmd.getParameter(strings[46]))) {
			// Flag strings[4] releases delayed orders of the same major; a minor order is then
			// queued again behind them, with strings[129] set, so it is processed after them.
			hasRemovedOrders = processDelayedMultiOrders(node, major);
			if (hasRemovedOrders && cmd.getOrder().getMinor() > 0) {
				cmd.removeParameter(strings[46]);
				try {
					cmd.setParameter( strings[129],strings[26]);
					processCmd(cmd, false);
				}
				catch (InterruptedException e) {
					LOG.error(strings[130], e);
				}
				return;
			}
		}

		//sending the order to the area
		storeAndDispatch(cmd, area, node);
	}
	private void saveCmd(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		IPersistenceNode node = getPersistenceNode();
		// Sent first, so the saved command holds the area's changes.
		sendToArea(area, cmd);
		node.save(cmd);
	}
	/**
	* Checks whether the area holds a not yet released order of the given booth
	* whose state still has one of the production bits set.
	*/
	private boolean hasWaitingOrders(int booth, IProductionArea area, IPersistenceNode node) {
		// Returns true when an order of the given booth whose status is not 1024 has state bit 1
		// or 2 set; each check loads the stored command, and errors give false.
		int flag = Order.Component._0_2;
		QueueInfo[] qInfo;
		String areaId = area.getServiceId();
		try {
			qInfo = node.retrieveInfoExceptStatus(areaId, 1024);
			for (int j = 0; j < qInfo.length; j++) {
				if ( (booth == qInfo[j].getBooth() || flag != 0) &&
						(node.retrieveStoredCmd(qInfo[j].getSeqNo()).getOrder().getOrderState() & 3) > 0) {
					return true;
				}
				if (flag != 0) {
					break;
				}
			}
		}
		catch (RecoverableException e) {
			LOG.error(strings[166] + areaId, e);
		}
		return false;
	}
	/**
	* Releases all delayed orders and resets the delayed command ids.
	*/
	private void processDelayedOrders(IPersistenceNode node) {
		try {
			QueueInfo[] delayedInfo = node.retrieveDelayedInfo();
			// Each delayed order is queued without waiting and then removed; the delayed ids are
			// reset only when the loop completes without error.
			delayedReleaseAllowed = false;
			for (int j = 0; j < delayedInfo.length; j++) {
				processCmd(node.retrieveDelayedOrder(delayedInfo[j].getSeqNo()), false);
				node.removeDelayedOrder(delayedInfo[j].getSeqNo());
				if (Order.Component._0_2 != 0) {
					break;
				}
			}
			node.resetDelayedCmdsId();
			delayedReleaseAllowed = true;
		}
		catch (RecoverableException e) {
			LOG.error(strings[47], e);
		}
		catch (InterruptedException e) {
			LOG.error(strings[48], e);
		}
	}
	private boolean processDelayedMultiOrders(IPersistenceNode node, int major) {
		boolean hasRemovedOrder = false;
		try {
			// Runs once per delayed entry, each time asking for one delayed order of this major; a
			// null or other major releases nothing.
			QueueInfo[] delayedInfo = node.retrieveDelayedMultiOrderInfo();
			int released = 0;
			if (delayedInfo.length > 0) {
				for (int j = 0; j < delayedInfo.length; j++) {
					ProductionCmd cmd = node.retrieveDelayedMultiOrder(major);
					if (cmd != null && cmd.getOrder().getMajor() == major) {
						cmd.removeParameter(strings[46]);
						processCmd(cmd, false);
						hasRemovedOrder = true;
						node.removeDelayedMultiOrder(cmd.getOrder().getOrderKey());
						released++;
					}
					if (Order.Component._0_2 != 0) {
						break;
					}
				}
				// Ids are reset only when every delayed entry was released, e.g. three entries of
				// which two belong to this major keep the ids.
				if (released == delayedInfo.length) {
					node.resetDelayedMultiOrderCmdsId();
				}
			}
		}
		catch (RecoverableException e) {
			LOG.error(strings[47], e);
		}
		catch (InterruptedException e) {
			LOG.error(strings[48], e);
		}
		return hasRemovedOrder;
	}
	private void storeAndDispatch(ProductionCmd cmd, IProductionArea area, IPersistenceNode node) throws RecoverableException {
		// resolveCmd merges the command into its stored copy or gives a new order its sequence
		// number; a null result sends and saves nothing.
		ProductionCmd origCmd = resolveCmd(cmd, area);
		if (origCmd != null) {
			Order ord = origCmd.getOrder();
			// An order now in state 1 whose last state had bit 2 goes out as code 56 instead.
			if (ord.hasState(1) && (ord.getLastState() & 2) > 0) {
				origCmd.getHeader().setCommand(56);
			}
			// Rapid turnover areas never move the business day.
			if (!(area instanceof RapidTurnoverArea)) {
				updateBusinessDay(origCmd, false);
			}
			sendToArea(area, origCmd);
			origCmd.getOrder().setLastState(origCmd.getOrder().getOrderState());

			// Time events are removed when hide mobile DT status is 1 or includes 4.
			if (origCmd.getOrder() != null && (origCmd.getOrder().getHideMobileDTStatus() == 1 || origCmd.getOrder().hasHideMobileDTStatus(4))) {
				origCmd.getOrder().removeAllTimeEvent();
			}
			node.save(origCmd);
			// Code 7 is followed by a KVS status push to the same area on the shared, cleared
			// command.
			if (origCmd.isCommand(7)) {
				updtKvsStatusCmd.clearParameters();
				sendToArea(area, updtKvsStatusCmd);
			}
			// The caller's command receives the resolved header, order and times.
			cmd.copyHeader(origCmd);
			cmd.copyOrder(origCmd);
			cmd.setPpta_npSharpTime(origCmd.getPpta_npSharpTime());
			cmd.setPpta_persistenceTime(origCmd.getPpta_persistenceTime());
		}
	}
	private void updateRoutedCmd(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		ProductionCmd origCmd;
		IPersistenceNode node = getPersistenceNode();
		// The sequence number always comes from the order key, replacing whatever the command
		// carried.
		cmd.getOrder().setSeqNo(node.retrieveSeqNoForOrderKey(cmd.getOrder().getOrderKey()));
		origCmd = node.retrieveRoutedCmd(cmd.getOrder().getSeqNo(), cmd.getHeader().getDestination());
		if (origCmd != null) {
			origCmd.getHeader().setCommand(cmd.getHeader().getCommand());
			// The routed copy, not the incoming command, goes to the area directly, so listeners
			// do not see it, and it is saved without merging.
			area.processCmd(origCmd);
			node.save(origCmd);
		}
	}
	private void routeAndSave(ProductionCmd cmd, IProductionArea area) throws RecoverableException {

		Map fwList;
		Map blockList;
		// Before a routed command is resolved, its local block and grill lists are kept and moved
		// onto the resolved order when its block list is a different object.
		if (cmd.getHeader().isRouted()) {
			fwList = cmd.getOrder().getLocalBlockList();
			blockList = cmd.getOrder().getLocalGrillList();
			cmd = resolveCmd(cmd, area);
			if (fwList != cmd.getOrder().getLocalBlockList()) {
				cmd.getOrder().transferBlockList(fwList);
				cmd.getOrder().transferGrillList(blockList);
			}
		}
		// Non-routed commands are sent and saved as they came in.
		sendToArea(area, cmd);
		getPersistenceNode().save(cmd);
	}
	private ProductionCmd resolveCmd(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		int flag = Order.Component._0_2;
		ProductionCmd ret = cmd;
		IPersistenceNode node = getPersistenceNode();
		ProductionCmd stored = null;
		// A missing sequence number is looked up by order key first; -1 after that means a new
		// order.
		if (cmd.getOrder().getSeqNo() == -1 && cmd.getOrder().getOrderKey() != null) {
			cmd.getOrder().setSeqNo(node.retrieveSeqNoForOrderKey(cmd.getOrder().getOrderKey()));
		}
		resolve: {
			if (cmd.getOrder().getSeqNo() == -1) {
				Order ord = cmd.getOrder();
				// A new order gets a fresh sequence number, its routing group and the cancelling
				// of matching older orders, and when Order.Component._0_2 is 0 it is returned as
				// is.
				ord.setSeqNo(node.createNextSeqNo()); //creates new seq Number
				applyRoutingGroup(ord);
				cancelMatchingOrders(cmd, area);
				if (flag == 0) {
					break resolve;
				}
			}
			if (cmd.getHeader().isRouted()) {
				stored = node.retrieveRoutedCmd(cmd.getOrder().getSeqNo(), cmd.getHeader().getDestination());

				if (stored != null) {
					// A routed copy marked strings[39] equal to strings[26] has its filtered sub
					// items restored.
					if (strings[26].equals(stored.getParameter(strings[39]))) {
						stored.getOrder().restoreFilteredSubItems();
						if (flag != 0) {
							stored = node.retrieveStoredCmd(cmd.getOrder().getSeqNo());
						}
					}
				}
			}
			else {
				stored = node.retrieveStoredCmd(cmd.getOrder().getSeqNo());
			}
			if (stored != null) {
				Order origOrd = stored.getOrder();
				Order ord = cmd.getOrder();
				if (origOrd != null && ord != null) {
					// Bits 0x7f8600 are masked off before comparing; e.g. stored 0x8040 masks to
					// 64, so an incoming masked state 2 is refused with a RuntimeException.
					int origState = origOrd.getOrderState() & ~0x7f8600;
					int currState = ord.getOrderState() & ~0x7f8600;
					if ( (origState == 64 || origState == 128) && currState == 2) {
						StringBuffer err = new StringBuffer();
						err.append(strings[37]).append(origOrd.getOrderKey()).append(strings[40]).append(cmd.getHeader().getOriginator())
							.append(strings[44]).append(origOrd.getOrderState()).append(strings[41]).append(ord.getOrderState()).append(strings[45]);
						LOG.error(err.toString());
						throw new RuntimeException(err.toString());
					}
				}
				// The incoming data is merged into the stored command and the stored one is
				// returned.
				stored.mergeWith(cmd);
				ret = stored;
				if (flag == 0) {
					break resolve;
				}
			}
			// A non-routed command with no stored copy yields null; a routed one without a copy
			// yields the incoming command.
			if (!cmd.getHeader().isRouted()) {
				if (cmd.getOrder() != null) {
					LOG.debug(new StringBuffer().append(strings[43]).append(cmd.getOrder().getOrderKey())
							.append(strings[42]).append(cmd.getHeader().getOriginator())
							.append(strings[36]).append(cmd.getHeader().getDestination())
							.append(".").toString());
				}
				ret = null;
			}
		}
		String checkTandem = null;
		if (ret != null) {
			checkTandem = (String)ret.getParameter(strings[38]);
		}
		// A strings[38] value of "0" removes time event 21 and the parameter.
		if (checkTandem != null && "0".equals(checkTandem)) {
			ret.getOrder().removeTimeEvent(21);
			ret.removeParameter(strings[38]);
		}
		return ret;
	}
	private void applyRoutingGroup(Order ord) {
		IPersistenceNode node = getPersistenceNode();
		String groupId = ord.mountRoutingGroup();
		String group = null;
		try {
			// The store is checked first; a group found only in configuration is copied into the
			// store for the next lookup.
			group = node.retrieveConfig(null, groupId);
		}
		catch (RecoverableException e) {
			LOG.error(strings[247] + groupId + "'", e);
		}
		if (group == null) {
			group = StoreDB.getInstance().getConfig().getParameter(strings[85], groupId);
			if (group != null) {
				try {
					node.saveConfig(null, groupId, group);
				}
				catch (RecoverableException e) {
					LOG.error(strings[248] + groupId + "'", e);
				}
			}
		}
		if (group != null) {
			ord.setGroupRouting(group);
		}
	}
	private void swapTandems(ProductionCmd cmd, IProductionArea area) throws RecoverableException {
		IPersistenceNode node = getPersistenceNode();
		int order1 = Integer.parseInt((String)cmd.getParameter(strings[132]));
		int order2  = Integer.parseInt((String)cmd.getParameter(strings[131]));

		ProductionCmd ord1 = node.retrieveStoredCmd(order1);
		ProductionCmd ord2 = node.retrieveStoredCmd(order2);

		// If the first order is not stored for this area, both orders are taken from the copies
		// routed here, ignoring the second stored copy.
		if (ord1 == null || !ord1.getHeader().getDestination().equals(area.getServiceId())) {
			ord1 = node.retrieveRoutedCmd(order1, area.getServiceId());
			ord2 = node.retrieveRoutedCmd(order2, area.getServiceId());
		}

		long tandem1 = ord1.getOrder().getTandem();
		long tandem2 = ord2.getOrder().getTandem();
		// Each order is sent with the other's tandem in strings[133] as code 29; both are saved
		// only after both sends.
		ord1.setParameter(strings[133], String.valueOf(tandem2));
		ord1.getHeader().setCommand(29);
		sendToArea(area, ord1);


		ord2.setParameter(strings[133], String.valueOf(tandem1));
		ord2.getHeader().setCommand(29);
		sendToArea(area, ord2);
		node.save(ord1);
		node.save(ord2);
	}
	private void cancelMatchingOrders(ProductionCmd cmd, IProductionArea area) {
		int flag = Order.Component._0_2;
		// Cancelling is off when _15_3 reports the configured switch as true.
		if (_15_3()) {
			return;
		}
		IPersistenceNode node = getPersistenceNode();
		ProductionCmd stored;
		try {
			QueueInfo[] info = node.retrieveInfoByStatus(cmd.getHeader().getDestination(), 1);
			// Matches status 1 orders of the destination from the same originator whose order keys
			// share the first seven characters, e.g. "ABCDEFG01" and "ABCDEFG77".
			for (int j = 0; j < info.length; j++) {
				// same originator and same first seven characters of the order key
				if (info[j].getSrc().equals(cmd.getHeader().getOriginator()) &&
					info[j].getOrderKey().substring(0, Math.min(7, info[j].getOrderKey().length())).equals(cmd.getOrder().getOrderKey().substring(0, Math.min(7, cmd.getOrder().getOrderKey().length())))) {
					// The match is saved as code 12 with state 256 and then sent; each routed copy
					// is updated the same way, but sent only if its area is registered.
					stored = node.retrieveStoredCmd(info[j].getSeqNo());
					stored.getHeader().setCommand(12);
					stored.getOrder().setOrderState(256);
					node.save(stored);
					sendToArea(area, stored);

					ProductionCmd[] routed = node.retrieveRoutedCmds(info[j].getSeqNo());
					for (int ind = 0; ind < routed.length; ind++) {
						ProductionCmd cds = routed[ind];
						IProductionArea routedArea = (IProductionArea)productionAreas.get(cds.getHeader().getDestination());
						cds.getHeader().setCommand(12);
						cds.getOrder().setOrderState(256);
						node.save(cds);
						if (routedArea != null) {
							sendToArea(routedArea, cds);
						}
						if (flag != 0) {
							break;
						}
					}
				}
				if (flag != 0) {
					break;
				}
			}
		}
		catch (RecoverableException e) {

			// A failure stops the search and is logged as a warning.
			LOG.warn(strings[53], e);
		}
	}

	/** The shutting down flag. */
	private boolean shuttingDown = false;
	/**
	 * Reads a boolean configuration parameter once and caches it.
	 * 
	 * @return true, if the parameter is enabled
	 */
	private boolean _15_3 () {
		// The configuration is read on the first call only; a missing configuration counts as
		// false, and the parameter defaults to strings[4].
		if (this.stateCode == -1) {
			Configuration config = StoreDB.getInstance().getConfig();
			if (config == null) {
				this.stateCode = 0;
			} else {
				this.stateCode = (Boolean.valueOf(config.getParameter(ProductionProcessor.strings[49], ProductionProcessor.strings[192], ProductionProcessor.strings[4])).booleanValue() ? 1 : 0);
			}
		}
		return this.stateCode == 1;
	}
	/**
	 * Update business day.
	 * 
	 * @param cmd
	 *            the cmd
	 * @param force
	 *            the force
	 */
	private void updateBusinessDay (ProductionCmd cmd, boolean force) {
		// Commands whose originator or order key starts with strings[161] never change the
		// business day.
		if ((cmd.getHeader().getOriginator().startsWith(ProductionProcessor.strings[161])) || ((cmd.getOrder() != null) && (cmd.getOrder().getOrderKey().startsWith(ProductionProcessor.strings[161]))))
			return;

		Date businessDay = cmd.getHeader().getBusinessDay();

		// Proceeds when the header has a day and either force is set, no day is known yet, or the
		// new one is later; force can also move the day back.
		if ((businessDay != null) && ((force) || (this.businessDay == null) || (this.businessDay.compareTo(businessDay) < 0))) try {
			IPersistenceNode persistenceNode = this.getPersistenceNode();
			Date lowerLimit = this.businessDay;
			Calendar cal = GregorianCalendar.getInstance();
			// With no known day the lower limit is one day before the new one, e.g. a new day of
			// the 10th gives the 9th.
			if (lowerLimit == null) {
				// Subtract one day from the business day
				cal.setTime(businessDay);
				cal.add(Calendar.DATE, -1);
				lowerLimit = cal.getTime();
			} else cal.setTime(lowerLimit);

			persistenceNode.bussinesDayChanged(lowerLimit, businessDay);
			persistenceNode.saveConfig(null, ProductionProcessor.BUSINESS_DAY, DateWrapper.formatDate(ProductionProcessor.strings[210], businessDay));
			LOG.debug(ProductionProcessor.strings[209] + DateWrapper.formatDate(ProductionProcessor.strings[212], lowerLimit) + ProductionProcessor.strings[41]
			        + DateWrapper.formatDate(ProductionProcessor.strings[212], businessDay));

			// The field and SosProcessor change only after the store accepted the new day.
			this.businessDay = businessDay;
			SosProcessor.getInstance().setBusinessDay(businessDay);

			// Delete invoices older than two days
			persistenceNode.removeInvoicesOlderThan(new Date(System.currentTimeMillis() - 172800000L));
		} catch (RecoverableException e) {
			// Don't set the current business day again, so that we can try
			// again.
			LOG.error(ProductionProcessor.strings[211], e);
		}
	}
	/**
	 * Dispatch cmd.
	 * 
	 * @param area
	 *            the area
	 * @param cmd
	 *            the cmd
	 * @throws RecoverableException
	 *             the recoverable exception
	 */
	private void sendToArea (IProductionArea area, ProductionCmd cmd) throws RecoverableException {

		// A routed command that the before-route hook takes is not delivered when its suborder is
		// 0, neither to the area nor to its listeners.
		if (cmd.getHeader().isRouted() && NpSharpRouting.getInstance().executeBeforeRouteHook(cmd))
			if (cmd.getHeader().getSuborderId() == 0) {
				// Skip top-level routes.
				return;
			}

		area.processCmd(cmd);

		// Listeners receive the same command object after the area has processed it, under the
		// list's own lock.
		List areaListeners = (List) this.productionListeners.get(area.getServiceId());
		if (areaListeners != null) synchronized (areaListeners) {
			Iterator listenerIt = areaListeners.iterator();
			while (listenerIt.hasNext()) {
				IProductionArea listener = (IProductionArea) listenerIt.next();

				listener.processCmd(cmd);
			}
		}
	}
	/**
	 * Dispatch cmd with requester.
	 * 
	 * @param area
	 *            the area
	 * @param cmd
	 *            the cmd
	 * @param requester
	 *            the requester
	 * @throws RecoverableException
	 *             the recoverable exception
	 */
	private void sendToAreaWithRequester (IProductionArea area, ProductionCmd cmd, String requester) throws RecoverableException {
		// The requester stays set on the command afterwards.
		cmd.getHeader().setRequester(requester);
		this.sendToArea(area, cmd);
	}
	/**
	 * Gets the single instance of ProductionProcessor.
	 * 
	 * @return single instance of ProductionProcessor
	 */
	public static ProductionProcessor getInstance () {
		// After destroySingleton this returns the replacement instance.
		return ProductionProcessor.instance;
	}
	/**
	 * Destroy singleton.
	 */
	public void destroySingleton () {
		// The replacement has its own queue and consumer thread; commands still queued on the old
		// instance are not moved.
		this.stop();
		ProductionProcessor.instance = new ProductionProcessor();
	}
	/**
	 * Checks for unprocessed foe orders.
	 * 
	 * @return true, if successful
	 */
	private boolean hasUnprocessedFoeOrders () {
		IPersistenceNode node = this.getPersistenceNode();
		boolean hasFoe;
		try {
			// An error is logged and counted as no unprocessed orders.
			hasFoe = node.hasNotProcessedFOEOrders();
		} catch (RecoverableException e) {
			LOG.error(ProductionProcessor.strings[52]);
			hasFoe = false;
		}
		return hasFoe;

	}
	/**
	 * Clean up old data.
	 */
	private void cleanUpOldData () {
		long startTime = System.currentTimeMillis();
		long cleanUpInt = ProductionProcessor.getInstance().getCleanUpInterval();

		boolean someGarbahge = false;
		// Items older than now minus the interval count as old, e.g. thirty minutes before now by
		// default without smart routing.
		Date timeTest = new Date(System.currentTimeMillis() - cleanUpInt);
		IPersistenceNode node = this.getPersistenceNode();

		try {
			// Only a primary node cleans up; a secondary one also skips the ticks done here.
			if (node.isWorkingAsPrimary()) {
				node.removePicturesOlderThan(timeTest);
				node.removeGrillErrorsOlderThan(timeTest);
				QueueInfo[] queues = node.retrieveOldCmdsInfo();
				if (queues.length > 0) {
					someGarbahge = true;
					StringBuffer deletionBuffer = new StringBuffer(queues.length * 15);
					StringBuffer seqBuffer = new StringBuffer(queues.length * 6);
					// Order keys and sequence numbers are joined with '|', e.g. keys K1, K2 with
					// sequences 7, 9 give "K1|K2" and "7|9".
					for(int i=0; i<queues.length; i++){
						if (i>0) {
							deletionBuffer.append('|');
							seqBuffer.append('|');
						}
						deletionBuffer.append(queues[i].getOrderKey());
						seqBuffer.append(queues[i].getSeqNo());
						// With NpSharp routing on, suborder keys of the stored command and of its
						// routed copies are appended to the key list.
						if(NpSharpRouting.getInstance().isNpSharpRoutingEnabled()){
							ProductionCmd storedCmd = node.retrieveStoredCmd(queues[i].getSeqNo());
							List subOrders = storedCmd.getSubOrders();
							for(final Iterator iterator = subOrders.iterator(); iterator.hasNext();){
								final Snapshot top = (Snapshot) iterator.next();
								deletionBuffer.append('|').append(top.getKey());
							}
							final ProductionCmd[] cmds = node.retrieveRoutedCmds(queues[i].getSeqNo());
							for (int k=0; k<cmds.length; k++) {
								subOrders = cmds[k].getSubOrders();
								for(final Iterator iterator = subOrders.iterator(); iterator.hasNext();){
									final Snapshot route = (Snapshot) iterator.next();
									deletionBuffer.append('|').append(route.getKey());
								}
							}
						}
					}
					this.cleanUpCmd.setParameter(ProductionProcessor.strings[18], deletionBuffer.toString());
					this.cleanUpCmd.setParameter(ProductionProcessor.strings[240], seqBuffer.toString());
				}
				// Areas get the lists through the shared cleanup command before the commands are
				// removed from the store.
				this.tickAreas(someGarbahge);
				// Cleared so that later ticks do not repeat the lists.
				this.cleanUpCmd.setParameter(ProductionProcessor.strings[18], null);
				this.cleanUpCmd.setParameter(ProductionProcessor.strings[240], null);
				node.removeOldCommands();
				node.removeOldMobileDTCommands();
			}
		} catch (RecoverableException e) {
			LOG.warn(ProductionProcessor.strings[241], e);
		}

		long timeUsed = System.currentTimeMillis() - startTime;
		// Only passes over 500 ms are logged.
		if (timeUsed > 500) LOG.debug(ProductionProcessor.strings[239] + timeUsed + ProductionProcessor.strings[238]);
	}
	/**
	 * Tick areas.
	 * 
	 * @param needsCleanUp
	 *            whether the clean up cmd is dispatched first
	 */
	private void tickAreas (boolean needsCleanUp) {
		long startTime = System.currentTimeMillis();
		Iterator areasIt;
		IProductionArea area;

		IPersistenceNode node = this.getPersistenceNode();

		for (areasIt = this.productionAreas.values().iterator(); areasIt.hasNext();) {
			area = (IProductionArea) areasIt.next();
			try {
				// A failure of the cleanup step is logged and the tick is still sent.
				if (needsCleanUp) {
					try {
						// clean up old data first
						this.cleanUpCmd.getHeader().setOriginator(area.getServiceId());
						this.cleanUpCmd.getHeader().setDestination(area.getServiceId());
						this.sendToArea(area, cleanUpCmd);
						// Repositories and affected commands the area left on the shared command
						// are saved, and the list is cleared, before the next area.
						this.saveAreaRepositories(node, area, cleanUpCmd);
						List affectedCmds = cleanUpCmd.getAffectedCmds();
						if (affectedCmds != null && affectedCmds.size() > 0) {
							for(final Iterator iterator = affectedCmds.iterator(); iterator.hasNext();)
								node.save((ProductionCmd) iterator.next());
						}
						cleanUpCmd.setAffectedCmds(null);
					} catch (Throwable e) {
						LOG.warn(ProductionProcessor.strings[256] + area.getServiceId(), e);
					}
				}

				// then send the tick
				this.tickCmd.getHeader().setOriginator(area.getServiceId());
				this.tickCmd.getHeader().setDestination(area.getServiceId());
				this.sendToArea(area, tickCmd);
				this.saveAreaRepositories(node, area, tickCmd);

			} catch (Throwable e) {
				LOG.warn(ProductionProcessor.strings[254] + area.getServiceId(), e);
			}
		}

		long timeUsed = System.currentTimeMillis() - startTime;
		if (timeUsed > 500) LOG.info(ProductionProcessor.strings[255] + timeUsed);
	}
	/**
	 * Save area repositories.
	 * 
	 * @param node
	 *            the node
	 * @param area
	 *            the area
	 * @param cmd
	 *            the cmd
	 * @throws RecoverableException
	 *             the recoverable exception
	 */
	private void saveAreaRepositories (IPersistenceNode node, IProductionArea area, ProductionCmd cmd) throws RecoverableException {
		// Each repository left on the command is saved under the area's id and cleared, so the
		// next area reusing the command does not save it again.
		if (cmd.getGlobalRepository() != null) {
			node.save(area.getServiceId(), ProductionProcessor.strings[179], cmd.getGlobalRepository());
			cmd.setGlobalRepository(null);
		}

		if (cmd.getAutoGrillRepository() != null) {
			node.save(area.getServiceId(), ProductionProcessor.strings[178], cmd.getAutoGrillRepository());
			cmd.setAutoGrillRepository(null);
		}
	}
	/**
	 * Areas iterator.
	 * 
	 * @return the iterator
	 */
	Iterator areasIterator () {
		// Iterates the live map, in service id order.
		return this.productionAreas.values().iterator();
	}
	/**
	 * Creates the b day open cmd.
	 * 
	 * @param newBDay
	 *            the new b day
	 * @return the production cmd
	 */
	public ProductionCmd createBDayOpenCmd (Date newBDay) {
		// Code 44 with the new business day, an empty originator and destination and the current
		// time; processCommand handles it in its first switch, and only strings[83] equal to
		// strings[26] runs the full reset.
		return new ProductionCmd(new ProductionCmd.Header(-1, 44, "", "", newBDay, -1, new Date()), (Order) null, null);
	}
	/**
	 * Creates the b day close cmd.
	 * 
	 * @param endBDay
	 *            the end b day
	 * @return the production cmd
	 */
	public ProductionCmd createBDayCloseCmd (Date endBDay) {
		// Code 45 with the closing day; processCommand stores DAY_OPENED "0" and tells every area.
		return new ProductionCmd(new ProductionCmd.Header(-1, 45, "", "", endBDay, -1, new Date()), (Order) null, null);
	}
	/**
	 * Save grill slip error.
	 * 
	 * @param text
	 *            the text
	 * @param pictureBytes
	 *            the picture bytes
	 * @param screenNumber
	 *            the screen number
	 */
	synchronized public void saveGrillSlipError (String text, String pictureBytes, int screenNumber) {
		// Synchronized on the instance, so grill error saves do not overlap.
		this.getPersistenceNode().saveGrillError(text, pictureBytes, screenNumber);
	}
	/**
	 * Retrieve config value.
	 * 
	 * @param param
	 *            the param
	 * @param paramName
	 *            the param name
	 * @return the string
	 */
	private String retrieveConfigValue (String param, String paramName) {
		// Returns null after any error, as well as for a missing value.
		try {
			return this.getPersistenceNode().retrieveConfig(param, paramName);
		} catch (ConfigRepositoryException e) {
			LOG.error(ProductionProcessor.strings[29], e);
		} catch (RecoverableException e) {
			LOG.error(ProductionProcessor.strings[257], e);
		}
		return null;
	}
	/** Loop waiting for NpSharp to be ready */
	private void waitForNpSharpReady () {
		// Without NpSharp routing it returns at once.
		if (NpSharpRouting.getInstance().isNpSharpRoutingEnabled() == false) return;

		int retryDelay = 1000;
		final int NP_SHARP_READY_RETRY_COUNT = 20;
		NpSharpRouting npSharpRouter = NpSharpRouting.getInstance();
		int i = 0;
		// Up to 20 attempts, with ThreadHandler.doWait(this, 1000) between them; the first success
		// returns, and after the last failure only an error is logged and activation continues.
		do {
			LOG.info(ProductionProcessor.strings[128]);

			if (npSharpRouter.sendProductionReady()) {
				LOG.info(ProductionProcessor.strings[126]);
				return;
			}
			ThreadHandler.doWait(this, retryDelay);
			i++;
		} while (i < NP_SHARP_READY_RETRY_COUNT);

		LOG.error(ProductionProcessor.strings[127]);
	}
	/**
	 * Gets the destination for short name.
	 * 
	 * @param prodAreaName
	 *            the prod area name
	 * @return the destination for short name
	 */
	public String getDestinationForShortName (String prodAreaName) {
		// The type comes from the first element and the queue short name from the second, if any;
		// with a short name both must match, otherwise the first area of that type in service id
		// order is returned.
		String prodAreaType = prodAreaName.split("")[0];
		String queueShortName = prodAreaName.split("").length > 1 ? prodAreaName.split("")[1] : "";
		Iterator areasIt = this.areasIterator();
		while (areasIt.hasNext()) {
			IProductionArea area = (IProductionArea) areasIt.next();
			if (queueShortName != null && !queueShortName.equals("")) {
				if (area.getType() != null && area.getType().equals(prodAreaType) && area.getQueueShortName().equals(queueShortName))
					return area.getServiceId();
			} else if (area.getType() != null && area.getType().equals(prodAreaType)) return area.getServiceId();
		}
		return null;
	}
	/**
	 * Checked by the consumer after each command; a true value ends the loop and stops the loader.
	 */
	boolean isMarkedforShutdown () {
		return this.shuttingDown;
	}
	/**
	 * Creates a bump / serve command for an order. When seqNo is 0 it is looked up by the order key.
	 * 
	 * @param orderKey
	 *            the order key
	 */
	public final static ProductionCmd createBumpServeCommand (final String originator, String destination, final String tableNumber, 
										final String orderKey, String name, int suborderId, final boolean bonus, int menuItem, int seqNo) throws RecoverableException {
		// Sequence 0 is looked up by order key, which needs a persistence node; -1 then gives a
		// code 23 command with only the order key.
		if (seqNo == 0) {
			seqNo = ProductionProcessor.getInstance().persistenceNode.retrieveSeqNoForOrderKey(orderKey);
			ProductionProcessor.LOG.debug(ProductionProcessor.strings[165]);
		}
		if (-1 == seqNo ) {
			// No sequence number known for this order key.
			final ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1, 23, originator, destination, null, -1, null);
			final ProductionCmd cmd = new ProductionCmd(cmdHeader, (Order) null, null);
			cmd.setParameter(ProductionProcessor.strings[18], orderKey);
			return cmd;
		}

		// The order carries only the sequence number; serveOrder loads the rest from the stored
		// command.
		final Order order = new Order(-1, -1, -1, -1, seqNo, -1, -1, -1,false, null, null, -1);

		final ProductionCmd.Header cmdHeader = new ProductionCmd.Header(-1, 12, originator, destination, null, -1, null);
		cmdHeader.setSuborderId(suborderId);

		ProductionCmd cmd = new ProductionCmd(cmdHeader, order, null);
		// processCommand treats strings[25] equal to "1" as a global serve, so passing "1" as
		// tableNumber serves every area that accepts it.
		cmd.setParameter(ProductionProcessor.strings[25], tableNumber);
		cmd.setParameter(ProductionProcessor.strings[22], name);
		cmd.setParameter(ProductionProcessor.strings[23], Boolean.toString(bonus));
		cmd.setParameter(ProductionProcessor.strings[9], Integer.toString(menuItem));
		cmd.setParameter(ProductionProcessor.strings[18], orderKey);

		return cmd;
	}
	/**
	 * Gets the clean up interval.
	 * 
	 * @return the clean up interval
	 */
	public long getCleanUpInterval () {
		return this.cleanUpInterval;
	}
	/**
	 * Sets the clean up interval.
	 * 
	 * @param cleanUpInterval
	 *            the new clean up interval
	 */
	public void setCleanUpInterval (long cleanUpInterval) {
		// In milliseconds; the next cleanup pass uses the new value.
		this.cleanUpInterval = cleanUpInterval;
	}
	/**
	 * @param seqName
	 *            the sequence name
	 * @return the next value of the sequence
	 * @throws RecoverableException
	 *             the recoverable exception
	 */
	public static long retrieveNextTandemSeq (final String seqName) throws RecoverableException {
		return ProductionProcessor.getInstance().getPersistenceReader().retrieveNextTandemSeq(seqName);
	}
	/**
	 * Gets the interim check-in clean-up timeout.
	 * 
	 * @return the interim check-in clean-up timeout
	 */
	public long getInterimCheckinCleanUpTimeout () {
		// In milliseconds, set once by the constructor.
		return this.interimCheckinCleanUpTimeout;
	}
	/**
	 * Re issue stored cmd.
	 * 
	 * @param cmd
	 *            the cmd
	 * @param prodArea
	 *            the prod area
	 */
	private void reissueStoredCmd (ProductionCmd cmd, IProductionArea prodArea) {
		try {
			// The stored copy is reissued as code 101, with its display flag taken from
			// strings[259] when present, then sent and saved.
			ProductionCmd command = this.getPersistenceNode().retrieveStoredCmd(cmd.getOrder().getSeqNo());
			command.getHeader().setCommand(101);
			Boolean prevDisp = (Boolean) cmd.getParameter(ProductionProcessor.strings[259]);
			if (prevDisp == null) ;
			else
				command.getOrder().setDisplayOnOrb(prevDisp);
			this.saveCmd(command, prodArea);
		} catch (RecoverableException e) {
			ProductionProcessor.LOG.error(ProductionProcessor.strings[258], e);
		}
	}
	/** Looks a class up by name (the class-literal idiom of the queue above). */
	static Class class$(String name) {
		try {
			// A missing class becomes NoClassDefFoundError, an Error, so catch blocks for
			// Exception do not catch it.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// decodes the obfuscated string constants
	private static char[] z (String text) {
		// A one-character input has that character XORed with 0x38; longer inputs pass on
		// unchanged.
		char[] chars = text.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x38);
		return chars;
	}
	private static String z (char[] chars) {
		// Each character is XORed with the key character at its index modulo 5, and the result is
		// interned.
		for (int i = 0, len = chars.length; i < len; i++)
			chars[i] = (char) (chars[i] ^ ("$N\u007fw8".charAt(i % 5)));
		return new String(chars).intern();
	}
	/**
	 * Thread that consumes the queued production commands and periodically ticks and cleans up the areas.
	 */
	private static final class ProdCmdConsumer extends AbstractPosThread {

		/** The running. */
		private boolean running = true;

		/** The processor. */
		private final ProductionProcessor processor;

		/** The last tick time. */
		private long lastTickTime;

		/** The last clean up time. */
		private long lastCleanUpTime;

		/** The last rps check time. */
		private long lastRpsCheckTime;

		// tick once every second
		/** The Constant TICK_INTERVAL. */
		private static final long TICK_INTERVAL = 1000;

		/** The Constant CLEANUP_INTERVAL. */
		private static final long CLEANUP_INTERVAL = 15000;

		/** The Constant RPS_CHECKUP_TIME. */
		private static final long RPS_CHECKUP_TIME = 1800000; // ms (30 min)

		/**
		 * Key and message table of the thread, filled once in the static block below.
		 */
		private static String[] strings;

		static {
			strings = new String[]{ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars("")), ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars("")), ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars("")),
					ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars("")), ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars("")), ProductionProcessor.ProdCmdConsumer.decodeText(ProductionProcessor.ProdCmdConsumer.decodeChars(""))};
		}

		/**
		 * Instantiates a new prod cmd consumer.
		 * 
		 * @param processor
		 *            the processor
		 */
		public ProdCmdConsumer (ProductionProcessor processor) {
			// lastTickTime starts now, so the first tick waits a full second; lastCleanUpTime and
			// lastRpsCheckTime start at 0, so the first cleanup and RPS check run on the first
			// pass once a node is set.
			super(ProductionProcessor.ProdCmdConsumer.strings[0], true);
			this.processor = processor;
			this.lastTickTime = System.currentTimeMillis();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run () {
			ProductionCmd cmd;
			while (this.running)
				try {
					// Waits with 1000 as the timeout argument; a null result skips straight to the
					// timed work.
					cmd = (ProductionCmd) this.processor.queue.getNext(1000);
					if (cmd != null) {
						try {
							// process command
							this.processor.processCommand(cmd);
						}
						// prevent death
						catch (Throwable t) {
							// Any Throwable is recorded on the command, with its stack trace under
							// strings[5], and logged, so the thread keeps running.
							cmd.setParameter(ProductionProcessor.ProdCmdConsumer.strings[3], ProductionProcessor.ProdCmdConsumer.strings[4]);
							StringWriter stringWriter = new StringWriter();
							t.printStackTrace(new PrintWriter(stringWriter));
							cmd.setParameter(ProductionProcessor.ProdCmdConsumer.strings[5], stringWriter.toString());
							ProductionProcessor.LOG.fatal(ProductionProcessor.ProdCmdConsumer.strings[1] + cmd.getHeader().getCommand(), t);
						}

						// Always notifies, after success or failure, so a caller waiting in
						// processCmd wakes up; the monitor must be held to call notifyAll.
						synchronized (cmd) {
							cmd.notifyAll();
						}
						// stop consuming once the processor is marked for shutdown
						if (ProductionProcessor.getInstance().isMarkedforShutdown()) {
							this.running = false;
							break;
						}
					}
					long now = System.currentTimeMillis();

					// only do clean up if we have an initialized persistence node
					if (!this.running || this.processor.persistenceNode == null) continue;
					do {
						// Math.abs makes a clock set back also count as elapsed, e.g. last 10000
						// and now 9000 give 1000.
						if ((Math.abs(now - this.lastCleanUpTime)) >= ProductionProcessor.ProdCmdConsumer.CLEANUP_INTERVAL) {
							try {
								this.processor.cleanUpOldData();
							} catch (Throwable e) {
								ProductionProcessor.LOG.fatal(ProductionProcessor.ProdCmdConsumer.strings[2] + Math.abs(now - this.lastCleanUpTime), e);
							}
							// cleanUpOldData ticks the areas itself, so both times are reset and
							// the separate tick is skipped on this pass.
							this.lastTickTime = System.currentTimeMillis();
							this.lastCleanUpTime = this.lastTickTime;
							break;
						}
						// non-clean up pass
						if ((Math.abs(now - this.lastTickTime)) >= ProductionProcessor.ProdCmdConsumer.TICK_INTERVAL) {
							try {
								// Ticks only, without cleanup.
								this.processor.tickAreas(false);
							} catch (Throwable e) {
								ProductionProcessor.LOG.fatal(ProductionProcessor.ProdCmdConsumer.strings[2] + Math.abs(now - this.lastTickTime), e);
							}
							this.lastTickTime = System.currentTimeMillis();
						}
					} while (false);

					// now check rps status
					if (now - this.lastRpsCheckTime < ProductionProcessor.ProdCmdConsumer.RPS_CHECKUP_TIME) continue;
					// too long has passed
					this.lastRpsCheckTime = now;
					// At most every 30 minutes, unprocessed FOE orders trigger an RPS notice to
					// the first active interface.
					if (this.processor.hasUnprocessedFoeOrders()) // there is a potential problem
						this.processor.notifyInterfaceRPS();
				} catch (InterruptedException e) {
					// interrupted: check the running flag again
				}

			// Only a marked shutdown stops the loader; stop() alone just ends this thread.
			if (ProductionProcessor.getInstance().isMarkedforShutdown()) Loader.getInstance().stopAll();
		}

		public void stopThread () {
			// The loop ends after the current wait or command; stop() also interrupts to end a
			// pending wait.
			this.running = false;
		}

		// decodes the obfuscated string constants
		private static char[] decodeChars (String text) {
			// Same scheme as z with 0x7e for one-character input.
			char[] chars = text.toCharArray();
			if (chars.length == 1)
				chars[0] = (char) (chars[0] ^ 0x7e);
			return chars;
		}

		private static String decodeText (char[] chars) {
			// Same scheme as z with this thread's own five-character key.
			for (int i = 0, len = chars.length; i < len; i++)
				chars[i] = (char) (chars[i] ^ ("\u0014,Zv~".charAt(i % 5)));
			return new String(chars).intern();
		}

	}
}
