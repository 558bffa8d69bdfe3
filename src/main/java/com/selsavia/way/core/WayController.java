/*
 * Runs one controller service that watches a set of controlled POS nodes. onInitialize reads the
 * configuration and restores each node's persisted business day. It then takes an exclusive file
 * lock on the transaction-log path and registers the instance in a static map. runService later
 * loads screens and sequences, starts the UI and the XML-RPC server, and starts the NodesFinder
 * last. Transaction-log data flows through updateTLog and updatePosState into NodeInformation and
 * HistoricalNodeInformation objects and on to UiConnector. Multicast commands and panic warnings
 * come in through the IMulticastListener callbacks, and some are answered with multicast replies.
 */
package com.selsavia.way.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.PanicHandler;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.messaging.MultiCastMessage;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.posuid.PosUID;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.XMLEnhanced;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.arch.workflowctl.data.Sequences;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.accounting.ProductMix;
import com.selsavia.pos.core.data.Screens;
import com.selsavia.way.action.WayAction;
import com.selsavia.way.command.GetPosSpecialProperties;
import com.selsavia.way.exchange.adaptors.FOEProductsAdaptor;
import com.selsavia.way.presentation.ImagesRepository;
import com.selsavia.way.presentation.UiConnector;
import com.selsavia.way.presentation.UiControl;
import com.selsavia.way.presentation.UiState;
import com.selsavia.way.update.UpdateManager;
import com.selsavia.way.xmlrpc.WayXmlRpcServer;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WayController extends AbstractService implements IMulticastListener {
	/**
	 * Explicit business day set through setWayBusinessDay; while it is null, getters fall back to
	 * dates taken from the controlled nodes or to today.
	 */
	private String wayBusinessDay 		= null;
	/**
	 * Holds the value read from or written to the WS_STW_DAY file, so the file is read at most
	 * once after it first succeeds.
	 */
	private String cachedStwDate 		= null;

	/**
	 * Last panic warning handled, kept so panicWarning can ignore repeats of the same conflict
	 * within 45 seconds.
	 */
	private String panicServiceName 	= null;
	private String panicHost1			= null;
	private String panicHost2			= null;
	private long panicTime				= 0;

	private static final String FILES_SECTION;
	private static final String USER_INTERFACE_SECTION;
	private static final String SCREEN_PARAMETER;
	private static final String WORKFLOW_PARAMETER;
	private static final String IMAGES_SOURCE_PARAMETER;

	/**
	 * Root folder for per-day transaction-log folders, the lock file and the small state files;
	 * set in onInitialize and replaced in testSetController.
	 */
	private String telogPath;

	public static final int STW_BUSINESS_DAY = 0;
	public static final int SMALLEST_BUSINESS_DAY = 1;
	/**
	 * Set in onInitialize, so with several controllers the last one initialized is the one the
	 * no-argument getInstance returns.
	 */
	private static String currentWayName;

	/**
	 * Must stay open while the controller runs, because closing the stream releases the file lock
	 * taken in lockController.
	 */
	private FileOutputStream lockStream = null;
	private static final String WS_FILE_LOCKER;
	private static final String WS_STW_DAY;
	public static final String WS_DAY_PART;
	public static final String PRODUCT_OUTAGE_FILE;
	public static final String PRODUCT_OUTAGE_HASH;
	/**
	 * Maps service keys to controller instances; filled by onInitialize and testSetController.
	 */
	private static Hashtable instances;

	private Service service = null;
	private String serviceKey;
	private NodesFinder nodesFinder;
	/**
	 * NodeInformation entries kept sorted by node name; some methods lock on this list and others
	 * read it without locking.
	 */
	private final ArrayList ctrlNodesList = new ArrayList();
	private WayAction wayAction;
	private WayTlogHandler tlogHandler;
	private UpdateManager updateManager;
	private NodesPersistence nodesPersistence;

	/**
	 * Each entry is a two-element String array holding the lock owner first and the screen class
	 * name second.
	 */
	private List screenLocks = new ArrayList();
	private List registerListeners = new LinkedList();

	private static final Log LOG;
	/**
	 * Any nonzero value makes the loops in this class stop after their current pass.
	 */
	public static int flowFlag;
	/**
	 * Message texts, parameter names and file suffixes looked up by index; the static block fills
	 * all 81 slots.
	 */
	private static String[] strings;


	public synchronized static WayController getInstance( String controllerKey ) {
		// Returns null for a key that no controller has registered under.
		return (WayController) instances.get( controllerKey );
	}


	public synchronized static WayController getInstance() {
		// Returns null until some controller has finished onInitialize.
		return (WayController) instances.get( getCurrentWayName() );
	}


	public boolean unlockScreensByOwner(String lockOwner) {
		boolean wasUnlocked = false;

		synchronized( screenLocks ) {
			// Decrementing c after a removal keeps the index on the element that shifted into the
			// freed slot, so two adjacent locks from the same owner are both removed.
			for( int c = 0; c < screenLocks.size(); c++ ) {
				if( lockOwner.equals( ( (String[]) screenLocks.get( c ) )[0] ) ) {
					screenLocks.remove( c );
					c--;
					wasUnlocked = true;
				}

				if (flowFlag != 0) break;
			}
		}

		return wasUnlocked;
	}


	/**
	 * Decides which owner holds the lock for a screen class. An existing holder keeps the screen
	 * if it answers a ping and lists the class among its special properties. Otherwise its entry
	 * is dropped and possibleOwner is recorded and returned.
	 */
	public String getSWScreenIdOwner(String possibleOwner, String screenClassName) {
		boolean stopLoops = flowFlag != 0;
		synchronized( screenLocks ) {
			String[] lock = null;
			String lockOwner = null;

			for( int c = 0; c < screenLocks.size() ; c++ ) {
				lock = (String[]) screenLocks.get( c );
				lockOwner = lock[0];

				if( lock[1].equals( screenClassName ) ) {
					try {
						if ( CommManager.ping( WayController.getCurrentWayName(), lockOwner ) ) {
							GetPosSpecialProperties cmd = new GetPosSpecialProperties( lockOwner );

							if( cmd.process() ) {
								// Property 0 is a pipe-separated list of screen class names, for
								// example A|B|C, which gives three entries to compare.
								String[] allScreens = StringHelper.split( cmd.getProperty( 0 ), '|' );

								for( int d = 0 ; d < allScreens.length ; d++ ) {
									if( allScreens[d].equals( screenClassName ) ) {
										return lockOwner;
									}

									if (stopLoops) break;
								}
							}
						}
					}
					catch( Throwable t ) {
						// do nothing
					}

					screenLocks.remove( c );
				}

				if (stopLoops) break;
			}

			screenLocks.add( new String[]{ possibleOwner, screenClassName } );

			return possibleOwner;
		}
	}


	// exclusive file lock so only one controller works on the telog path
	private boolean lockController() {
		// The directory and the file are created first so that opening the stream cannot fail on a
		// fresh install.
		try {
			new File( telogPath ).mkdirs();

			File lockFileF = new File( telogPath + WS_FILE_LOCKER );
			lockFileF.createNewFile();

			lockStream = new FileOutputStream( lockFileF );

			// FileChannel.tryLock returns null when another process holds the lock, which raises
			// NullPointerException here. Within the same JVM it throws
			// OverlappingFileLockException instead. Both cases end in the catch and give false.
			return lockStream.getChannel().tryLock().isValid();
		}
		catch( Throwable t ) {

			return false;
		}
	}


	public void unlockController() {
		// Closing the channel releases the lock. If the lock was never taken, lockStream is null
		// and the resulting exception is swallowed.
		try {
			lockStream.getChannel().close();
			lockStream.close();
			lockStream = null;
		}
		catch ( Throwable t ) {
			// do nothing
		}
	}


	/**
	 * Order matters: telogPath must be known before NodesPersistence is built, and persistence
	 * must be adjusted before buildControlledNodes reads saved business days. Any failure is
	 * logged and turns into false instead of an exception.
	 */
	public boolean onInitialize( Service initService ) {
		try {
			LOG.trace( strings[ 54 ] + initService.getKey() + strings[ 51 ] );
			ProductMix.loadConfiguration();

			UsedService store = initService.getUsedServices().getUsedService( strings[ 0 ] );
			UsedService transLog = initService.getUsedServices().getUsedService( strings[ 52 ] );

			service = initService;

			serviceKey = initService.getKey();

			telogPath = initService.getConfiguration().getParameter( strings[48] , strings[55] , strings[53] );
			nodesPersistence = new NodesPersistence( telogPath );
			nodesPersistence.ajustMembers( store, transLog );

			buildControlledNodes( store.getMember() );

			wayAction = new WayAction( initService.getKey() );

			tlogHandler = new WayTlogHandler( telogPath , serviceKey );

			// A missing time-of-day file means a first start, so the configured default is written
			// before anything reads it.
			if (getCurrentTimeOfDay() == null) {
				persistTimeOfDay( getDefaultTimeOfDay() );
			}

			// A second controller on the same log path fails here and the whole initialization
			// returns false.
			if ( !lockController() ) {
				throw new RuntimeException( strings[50] + telogPath + "" );
			}

			CommManager.subscribeResource( service.getType() , Integer.parseInt( service.getName() ) , service.getUsedServices() );
			ResourceLocator.getInstance().addMulticastListener( this );

			// State 2 makes runService wait in its polling loop until the UI moves on; it is reset
			// to 0 once the instance is registered.
			UiState.setState( 2 );
			ProductRepository.getInstance().setRebuildState( true );

			currentWayName = serviceKey;

			instances.put( initService.getKey(), this );
			instances.put( serviceKey, this );

			UiState.setState( 0 );

			WflQueueMgr.getInstance( 1 );

			return true;
		}
		catch ( Throwable t ) {
			LOG.fatal( strings[49], t );

			return false;
		}
	}


	/**
	 * Rebuilds the node list from the store members, restoring each node's business day from
	 * persistence when one was saved. A node is marked as tablet when its alias matches
	 * strings[12], ignoring case.
	 */
	private void buildControlledNodes( ArrayList members ) {
		synchronized( ctrlNodesList ) {
			ctrlNodesList.clear();

			for( int i = 0 ; i < members.size(); i++ ) {
				Member current = (Member) members.get(i);

				NodeInformation newRegister = new NodeInformation( telogPath , current.getKey( strings[0] ) );

				ctrlNodesList.add( newRegister );

				String businessDay = nodesPersistence.getPosBusinessDay( current.getName() );
				if( businessDay != null ) {
					newRegister.setBusinessDay( businessDay );
				}

				if( current.getAlias() != null && current.getAlias().equalsIgnoreCase( strings[12] ) ) {
					newRegister.setTablet( true );
				}

				if (flowFlag != 0) break;
			}

			sortControlledNodes();
		}
	}


	private void sortControlledNodes() {
		synchronized( ctrlNodesList ) {
			// Sorting by node name keeps the list order stable for the UI and for lookups after
			// inserts.
			Collections.sort( ctrlNodesList, new Comparator() {

				public int compare( Object obj1, Object obj2 ) {
					NodeInformation n1 = (NodeInformation) obj1;
					NodeInformation n2 = (NodeInformation) obj2;

					return n1.getNodeName().compareTo( n2.getNodeName() );
				}

			});
		}
	}


	/**
	 * Falls back to the latest business day among the nodes and then to today's date. The fallback
	 * is recomputed on each call, not stored.
	 */
	public String getWayBusinessDay() {
		if( wayBusinessDay == null ) {
			String lastOpenedDate = getLastOpenedDate();

			if( lastOpenedDate == null ) {
				lastOpenedDate = DateWrapper.convertDateToString( new Date() );
			}

			return lastOpenedDate;
		}
		else {
			return wayBusinessDay;
		}
	}


	public void setWayBusinessDay( String businessDay ) {
		wayBusinessDay = businessDay;

		LOG.debug( strings[6] + businessDay );
	}


	/**
	 * Gives the day after the smallest opened date, but never earlier than today. If the smallest
	 * open day was three days ago, the day after it is two days ago, so today is returned. If it
	 * is today, tomorrow is returned.
	 */
	public String getNextBusinessDate() {
		String openedDay = getSmallestOpenedDate();

		// No node date and no way business day means there is nothing to advance from, so today is
		// used.
		if( openedDay == null ) {
			return DateWrapper.formatDate( strings[13] , new Date() );
		}

		Date openedDate = DateWrapper.createDateByMask( strings[13] , openedDay );

		openedDate = DateWrapper.getTomorrow( openedDate );

		openedDate = DateWrapper.getGreatest( new Date() , openedDate );

		return DateWrapper.formatDate( strings[13] , openedDate );
	}


	/**
	 * Only nodes whose current status is between 1 and 4 count. A node with no business day in
	 * memory is given the newest day found in its log folders. Dates are compared as strings, so
	 * the result is right only when their text sorts in date order.
	 */
	public String getSmallestOpenedDate() {
		String smallestDate = null;

		Iterator itControledPos = getAllControlledPOS();

		while( itControledPos.hasNext()) {
			NodeInformation current = (NodeInformation) itControledPos.next();

			String currentDate = current.getBusinessDay();
			if ( currentDate == null ) {
				currentDate = findLatestTelogDay( current );
			}

			if( ( currentDate != null ) &&
				( smallestDate == null || currentDate.compareTo( smallestDate ) < 0 ) &&
				( current.getPosCurrentStatus() > 0 ) &&
				  ( current.getPosCurrentStatus() < 5 ) ) {
				smallestDate = currentDate;

				if (flowFlag != 0) break;
			}
		}

		// Falls back to the in-memory way business day, which may itself be null.
		return smallestDate == null ? wayBusinessDay : smallestDate;
	}


	/**
	 * Scans the node's log base folder from the highest-sorting name downward. It returns the
	 * first directory name holding a non-empty file named after the node plus strings[32], or null
	 * when the folder cannot be listed or no such file exists.
	 */
	private String findLatestTelogDay( NodeInformation current ) {
		File telogDir = new File( current.getTelogBasePath() );
		File[] dirs = telogDir.listFiles();

		if( dirs == null ) {
			return null;
		}

		Comparator compare = new Comparator() {

			public int compare( Object obj1 , Object obj2 ) {
				String objPath1 = obj1.toString();
				String objPath2 = obj2.toString();

				return objPath1.compareTo( objPath2 );
			}

		};

		// Sorting by path text puts folder names in ascending text order, so walking from the end
		// visits the newest day first when names sort chronologically.
		Arrays.sort( dirs, compare );

		for( int c = dirs.length - 1 ; c >= 0; c-- ) {
			if( dirs[c].isDirectory() ) {
				File latestParser = new File( dirs[c].getPath() + File.separator + current.getNodeName() + strings[32] );
				if( latestParser.exists() && latestParser.length() > 0 ) {
					return dirs[c].getName();
				}
			}

			if (flowFlag != 0) break;
		}

		return null;
	}


	public String getLastStwOpenDate() {
		// Only a successful read fills the cache, so a missing or unreadable file is tried again
		// on each later call.
		if ( cachedStwDate == null ) {
			final File stwPersist = new File( getTelogPathOutput() , WS_STW_DAY );

			if ( stwPersist.exists() ) {
				try {
					cachedStwDate = FileHelper.read( stwPersist );
				} 
				catch ( IOException e ) {
					LOG.error( strings[42] + stwPersist, e );
				}
			}
		}

		return cachedStwDate == null ? getWayBusinessDay() : cachedStwDate ;
	}


	public void persistStwOpenDate( String date ) {
		final File stwPersist = new File( getTelogPathOutput() , WS_STW_DAY );

		try {
			// The cache is updated only after the write succeeds, so a failed write leaves the
			// previous value in effect.
			FileHelper.writeBytes( date.getBytes( strings[ 23 ] ), stwPersist );

			cachedStwDate = date;

			LOG.debug( strings[22] + date );
		}
		catch ( Exception e ) {
			LOG.error( strings[ 9 ] + stwPersist , e );
		}
	}


	/**
	 * Returns the configured time of day when the first parameter reads as strings[64], otherwise
	 * the fixed value strings[66].
	 */
	public String getDefaultTimeOfDay() {
		if( StoreDB.getInstance().getConfiguration().getParameter( strings[65] , strings[67] , strings[64] ).equals( strings[64] ) ) {
			return StoreDB.getInstance().getConfiguration().getParameter( strings[65] , strings[68] , strings[69] );
		}
		else {
			return strings[66];
		}
	}


	/**
	 * Returns null when the file is absent or unreadable; onInitialize relies on null to seed the
	 * default.
	 */
	public String getCurrentTimeOfDay() {
		final File daydPersist = new File( getTelogPathOutput() , WS_DAY_PART );

		if ( daydPersist.exists() ) {
			try {
				return FileHelper.read( daydPersist );
			} 
			catch ( IOException e ) {
				LOG.error( strings[2] + daydPersist, e );
			}
		}

		return null;
	}


	/**
	 * Stores only a short form of the time of day: strings[8] when the text contains strings[10],
	 * otherwise just its first character.
	 */
	public void persistTimeOfDay( String timeOfDay ) {
		final File daydPersist = new File( getTelogPathOutput() , WS_DAY_PART );

		String targetTime = null;

		if( timeOfDay.startsWith( "" ) ) {
			if( timeOfDay.indexOf( strings[ 10 ] ) != -1 ) {
				targetTime = strings[ 8 ];
			}
			else {
				targetTime = timeOfDay.substring( 0, 1 );
			}
		}
		else {
			targetTime = timeOfDay.substring( 0, 1 );
		}

		try {
			FileHelper.writeBytes( targetTime.getBytes() , daydPersist );

			LOG.debug( strings[7] + timeOfDay );
		}
		catch ( Exception e ) {
			LOG.error( strings[ 9 ] + daydPersist , e );
		}
	}


	/**
	 * Returns the outage file beside the merged products file, creating it with a single empty
	 * strings[25] element when missing. Returns null if that file cannot be written.
	 */
	public File getProductOutage() {
		File toRet = new File( FOEProductsAdaptor.getProductMergedFile().getParent(), PRODUCT_OUTAGE_FILE );

		if( toRet.exists() ) {
			return toRet;
		}

		try {
			XMLString emptyOutgageFile = new XMLString( true );
			emptyOutgageFile.addTag( strings[25] );
			emptyOutgageFile.closeTag();

			FileHelper.writeBytes( emptyOutgageFile.toString().getBytes() , toRet );
		} 
		catch ( IOException e ) {
			LOG.warn( strings[24] );
			return null;
		}

		return toRet;
	}


	/**
	 * Writes the outage file and then a hex digest of it into the hash file beside it. Errors are
	 * only logged, so a failed digest leaves the hash file describing older contents.
	 */
	public void saveProductOutage( byte[] fileContents ) {
		try {
			File productsFile = new File( FOEProductsAdaptor.getProductMergedFile().getParent() ,  PRODUCT_OUTAGE_FILE );
			FileHelper.writeBytes( fileContents , productsFile );

			File plantFile = new File( FOEProductsAdaptor.getProductMergedFile().getParent() , PRODUCT_OUTAGE_HASH );
			FileHelper.writeUTF( digestFile( productsFile ), plantFile.getAbsolutePath() );
		} 
		catch ( IOException e ) {
			LOG.error( strings[62] );
		} 
		catch ( NoSuchAlgorithmException e ) {
			LOG.error( strings[63] );
		}
	}


	/**
	 * Hashes the whole file with the algorithm named by strings[41] and renders the digest as
	 * lowercase hex.
	 */
	private String digestFile( File xmlFile ) throws IOException, NoSuchAlgorithmException {
		MessageDigest alg = MessageDigest.getInstance( strings[41] );

		alg.reset();
		alg.update( FileHelper.readBytes( xmlFile ) );

		byte[] digested = alg.digest();
		StringBuffer hexString = new StringBuffer();
		for ( int b = 0; b < digested.length; b++ ) {
			// Masking with 0xFF stops sign extension. A byte of -1 gives ff instead of ffffffff,
			// and a byte of 10 gives a, which the next check pads to 0a so every byte takes two
			// characters.
			String hex = Integer.toHexString( 0xFF & digested[b] );
			if ( hex.length() == 1 ) {
				hexString.append( '0' );
			}
			hexString.append( hex );

			if (flowFlag != 0) break;
		}

		return hexString.toString();
	}


	public String getProdOutageHash() {
		File mergedHash = new File( FOEProductsAdaptor.getProductMergedFile().getParent(), PRODUCT_OUTAGE_HASH );

		try {
			if ( mergedHash == null ) {
				return null;
			}

			// A missing or unreadable hash file ends in the catch and gives null.
			String toReturn = FileHelper.read( mergedHash.getAbsolutePath() );

			return toReturn;
		} 
		catch ( IOException e ) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Latest business day among the controlled nodes by string comparison; falls back to the way
	 * business day, which may be null.
	 */
	public String getLastOpenedDate() {
		String biggestDate = null;

		Iterator itControledPos = getAllControlledPOS();

		while( itControledPos.hasNext()) {
			NodeInformation current = (NodeInformation) itControledPos.next();

			if( current.getBusinessDay() != null && ( biggestDate == null || current.getBusinessDay().compareTo( biggestDate ) > 0 ) ) {
				biggestDate = current.getBusinessDay();

				if (flowFlag != 0) break;
			}
		}

		return biggestDate == null ? wayBusinessDay : biggestDate;
	}


	/**
	 * Earliest business day among the controlled nodes by string comparison, with the same
	 * fallback as getLastOpenedDate.
	 */
	public String getFirstOpenedDate() {
		String firstDate = null;

		Iterator itControledPos = getAllControlledPOS();

		while( itControledPos.hasNext()) {
			NodeInformation current = (NodeInformation) itControledPos.next();

			if( current.getBusinessDay() != null && ( firstDate == null || current.getBusinessDay().compareTo( firstDate ) < 0 ) ) {
				firstDate = current.getBusinessDay();

				if (flowFlag != 0) break;
			}
		}

		return firstDate == null ? wayBusinessDay : firstDate;
	}


	/**
	 * For each node, first refreshes its state for openDay, then takes the smallest opened Date
	 * among the nodes whose history holds that day. Returns null when none does. Through
	 * updatePosState this waits until runService has started the NodesFinder.
	 */
	public Date getFirstOpenedDate( String openDay ) throws RecoverableException {
		Date toReturn = null;
		boolean stopLoops = flowFlag != 0;

		Iterator itControledPos = getAllControlledPOS();

		while( itControledPos.hasNext()) {
			NodeInformation current = (NodeInformation) itControledPos.next();
			updatePosState( current.getNodeName() , openDay );

			HistoricalNodeInformation histInfo = current.hasBusinessDay( openDay );
			if ( histInfo != null || stopLoops ) {
				Date currentDate = histInfo.getRegister().getOpenedDate();
				if( currentDate != null || stopLoops )
				{
					if ( toReturn == null ) {
						toReturn = currentDate;
					}
					else {
						toReturn = DateWrapper.getSmallest( toReturn, currentDate );
					}
				}
			}
			if (stopLoops) break;
		}

		return toReturn;
	}


	/**
	 * Must run after a successful onInitialize, since it reads service and ctrlNodesList. The
	 * NodesFinder is started last, and checkPosState blocks until it exists.
	 */
	public void runService() throws Exception {
		SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[75]));

		loadScreensAndSequences();

		UiConnector.startUi( service.getConfiguration().getParameter( USER_INTERFACE_SECTION , strings[77] , UiControl.class.getName() ) );

		UiConnector.updatePosList( ctrlNodesList );

		updateManager = new UpdateManager();

		startXmlRpcServer();

		String startScreen = service.getConfiguration().getParameter( USER_INTERFACE_SECTION , strings[74] );

		// Polls every 100 ms until the UI leaves state 2 before showing the start screen, whose id
		// must parse as an int.
		while( UiState.getState() == 2 ) {
			Thread.yield();
			ThreadHandler.sleep( getClass(), 100 );

			if (flowFlag != 0) break;
		}
		UiConnector.showScreen( Integer.parseInt( startScreen ) );

		ready();

		WflQueueMgr.getInstance( 1 ).notifyThread();

		nodesFinder = new NodesFinder( serviceKey , ctrlNodesList );

		nodesFinder.start();
	}


	private void startXmlRpcServer() throws IOException {
		// Port 80 is kept when the configured value is missing or not a number.
		int port = 80;

		String portString = service.getConfiguration().getParameter( strings[61], strings[60] );

		try {
			port = Integer.parseInt( portString );
		}
		catch( Exception e ) {
			// do nothing
		}

		WayXmlRpcServer.start( port );
	}


	public String getAdaptorsPckName() {
		return strings[ 70 ];
	}


	/**
	 * Both files are resolved against the store resources location. Screens are loaded before
	 * Sequences, each into its singleton.
	 */
	private void loadScreensAndSequences() throws Exception {
		ImagesRepository.getInstance().setSource( service.getConfiguration().getParameter( USER_INTERFACE_SECTION , IMAGES_SOURCE_PARAMETER ) );

		XMLEnhanced xml = new XMLEnhanced();
		xml.open( StoreDB.getInstance().getResourcesLocation().concat( service.getConfiguration().getParameter( FILES_SECTION , SCREEN_PARAMETER ) ) );
		xml.populateObject( Screens.getInstance() , strings[15] , null );

		xml.open( StoreDB.getInstance().getResourcesLocation().concat( service.getConfiguration().getParameter( FILES_SECTION , WORKFLOW_PARAMETER ) ) );
		xml.populateObject( Sequences.getInstance() , strings[14] , null );
	}


	/**
	 * Linear search by exact node name; returns null when no node matches.
	 */
	public NodeInformation findNodeInformation( String nodeKey ) {		
		NodeInformation toRet = null;

		for( int i = 0 ; i < ctrlNodesList.size() ; i++ ) {
			NodeInformation current = (NodeInformation) ctrlNodesList.get( i );

			if( current.getNodeName().equals( nodeKey ) ) {
				toRet = current;
				break;
			}

			if (flowFlag != 0) break;
		}

		return toRet;
	}
	

	public String getRemovedPosBusinessDate( String nodeKey ) {
		if ( nodeKey != null ) {
			return nodesPersistence.getRemovedPosBusinessDate( nodeKey );
		}
		else {
			return null;
		}
	}


	/**
	 * Collects every node with the given pod id; the list is empty when none match.
	 */
	public List findNodeInformation( int podId ) {
		List toRet = new ArrayList();
		NodeInformation current = null;

		for( int i = 0 ; i < ctrlNodesList.size() ; i++ ) {
			current = (NodeInformation) ctrlNodesList.get( i );

			if( current.getPodId() == podId ) {
				toRet.add( current );
			}

			if (flowFlag != 0) break;
		}

		return toRet;
	}


	/**
	 * Marks the node online (state 1) for the day and feeds the log bytes to it, starting at
	 * startTNumber. Returns the time read, or -1 when the node is unknown or the day is empty.
	 */
	public long updateTLog( String refNodeKey , String day , String startTNumber , String versionNumber , String packageNumber , String networkingIP , byte[] tlogData ) throws RecoverableException {
		long timeRead = -1;

		HistoricalNodeInformation current = updatePosState( refNodeKey , 1 , day );
		if ( current != null ) {
			int statusBefore = current.getPosCurrentStatus();

			timeRead = current.rebuildTElogEntry( tlogData , Long.parseLong( startTNumber ) );

			// The UI and the network, version and package fields are refreshed only on a status
			// change or once a second, which keeps frequent log updates from flooding the UI.
			if( statusBefore != current.getPosCurrentStatus() || current.hasElapsedOneSecond() ) {
				if (statusBefore != current.getPosCurrentStatus()) {
					// A status change on a day later than the current way business day advances
					// the way business day and resets the time of day to its default.
					if( wayBusinessDay == null || day.compareTo( wayBusinessDay ) > 0 ) {
						setWayBusinessDay( day );
						persistTimeOfDay( getDefaultTimeOfDay() );
					}
				}

				current.setNetworkIp( networkingIP );
				current.setVersionNumber( versionNumber );
				current.setPackageNumber( packageNumber );

				UiConnector.updatePosProperties( current );
			}
		}

		return timeRead;
	}


	/**
	 * Does nothing and returns null for a null or empty day. Otherwise it records a day change in
	 * memory and in persistence, resolves the node's history for that day and applies the new
	 * network state, refreshing the UI only if either changed.
	 */
	public HistoricalNodeInformation updatePosState( String refNodeKey , int newState , String day ) throws RecoverableException {
		HistoricalNodeInformation histInfo = null;

		if ( ( day != null ) && ( day.length() > 0 ) ) {
			NodeInformation current = findNodeInformation( refNodeKey );
			if ( current != null ) {
				boolean persisted = false;

				if( current.getBusinessDay() == null || !day.equals( current.getBusinessDay() ) ) {
					current.setBusinessDay( day );

					try {
						// A failed write is only logged; the day stays changed in memory and still
						// counts as changed for the UI refresh.
						nodesPersistence.setPosBusinessDay( refNodeKey , day );
					} 
					catch ( IOException e1 ) {
						LOG.error( strings[16] , e1 );
					}

					persisted = true;
				}

				histInfo = current.getHistoricalNode( day );

				histInfo = resolveHistorical( current , histInfo );

				if ( current.getNetworkStatus() != newState ) {
					current.setNetworkStatus( newState );
					persisted = true;
				}

				if( persisted ) {
					UiConnector.updatePosProperties( current );
				}
			}
		}

		return histInfo;
	}


	/**
	 * If the history for a day reports errors, it warns the user, forces the product repository to
	 * rebuild and releases every controlled node. It then loads a fresh history for the day.
	 * Holding the instance monitor keeps two such recoveries from running at once.
	 */
	private HistoricalNodeInformation resolveHistorical( NodeInformation current, HistoricalNodeInformation targetHolder ) throws RecoverableException {
		String businessDay = targetHolder.getBusinessDay();
		HistoricalNodeInformation histInfo = targetHolder;
		NodeInformation pos = null;

		synchronized( this ) {
			if( histInfo.hasErrors() ) {
				UiConnector.showMessageDialog( I18nMessage.getInstance().getTextMessage(strings[21], new Object[] { histInfo.getNodeName() , businessDay } ), false );
				LOG.warn( strings[18] + histInfo.getNodeName() + strings[20] + businessDay + "" );

				LOG.debug( strings[ 19 ] );

				ProductRepository.getInstance().destroySingleton();
				ProductRepository.getInstance().setRebuildState( true );

				// release every controlled POS and reload the failing one
				for( int i = 0 ; i < ctrlNodesList.size() ; i++ ) {
					pos = (NodeInformation) ctrlNodesList.get( i );

					pos.release();

					current.getHistoricalNode( businessDay );
					
					UiConnector.updatePosProperties( pos );

					if (flowFlag != 0) break;
				}

				LOG.warn( strings[17] + histInfo + strings[20] + businessDay + "" );

				histInfo = current.getHistoricalNode( businessDay );
			}
		}

		return histInfo;
	}


	/**
	 * Unlike the three-argument form, this leaves the business day and the network state alone. It
	 * also calls checkPosState, which blocks until runService has created the NodesFinder.
	 */
	public HistoricalNodeInformation updatePosState( String refNodeKey , String day ) throws RecoverableException {
		HistoricalNodeInformation histInfo = null;

		NodeInformation current = findNodeInformation( refNodeKey );
		if ( current != null ) {
			histInfo = current.getHistoricalNode( day );
			histInfo = resolveHistorical( current , histInfo );
			checkPosState( refNodeKey );
			UiConnector.updatePosProperties( current );
		}

		return histInfo;
	}	


	public Service getService() {
		return service;
	}


	/**
	 * Returns null when the node is unknown or has no history for that day.
	 */
	public HistoricalNodeInformation checkBusinessDay( String refNodeKey , String day ) {
		HistoricalNodeInformation current = null;

		NodeInformation nodeInfo = findNodeInformation( refNodeKey );
		if( nodeInfo != null ) {		
			current = nodeInfo.hasBusinessDay( day );
		}

		return current;
	}


	/**
	 * Turns the numeric service key into a service name before looking up the node; an unknown
	 * node is ignored.
	 */
	public void refreshPosColumn( long posServKey ) {
		NodeInformation nodeInfo = findNodeInformation( ServiceKey.getRef().getService( posServKey ) );

		if( nodeInfo != null ) {		
			UiConnector.updatePosProperties( nodeInfo );
		}
	}


	public String getTelogPathOutput() {
		return telogPath;
	}


	/**
	 * The lock is released first so another controller can take over even if a later step fails.
	 * Unsubscribing is skipped when serviceKey was never set, that is, when onInitialize stopped
	 * early.
	 */
	public void onFinalize() {
		unlockController();

		if ( nodesFinder != null ) {
			nodesFinder.stopThread();
		}

		if( serviceKey != null ) {
			try {
				CommManager.unsubscribeResource( service.getKey() );
				ResourceLocator.getInstance().removeMulticastListener( this );

				wayAction.release();
			}
			catch ( Throwable t ) {
				LOG.error( strings[59], t );
			}
		}

		NodeInformation controlledPOS = null;

		for( int i = 0 ; i < ctrlNodesList.size() ; i++ ) {
			controlledPOS = (NodeInformation) ctrlNodesList.get( i );
			controlledPOS.release();

			if (flowFlag != 0) break;
		}
	}


	public ArrayList getExchangeAdaptors() {
		// Hands out a shallow copy so callers cannot change the inherited list itself.
		return (ArrayList) super.getExchangeAdaptors().clone();
	}


	/**
	 * Sets the controller up against a single node under the path strings[43]. The key must start
	 * with strings[44], otherwise an exception is thrown. The calling instance is registered under
	 * the node key.
	 */
	public void testSetController( WayController calling , String refNodeKey , String businessDay ) throws Exception {
		if( !refNodeKey.startsWith( strings[44] ) ) {
			throw new Exception( strings[45] );
		}

		telogPath = strings[43];

		UiConnector.startUi( strings[46] );

		NodeInformation nodeZero = new NodeInformation( telogPath , refNodeKey );

		ctrlNodesList.clear();
		ctrlNodesList.add( nodeZero );

		updatePosState( refNodeKey, 1, businessDay );

		instances.put( refNodeKey, calling );
	}


	public static String getCurrentWayName() {
		return currentWayName;
	}


	public Iterator getAllControlledPOS() {
		// The iterator walks the live list, so concurrent inserts or removals can make it fail.
		return ctrlNodesList.iterator();
	}


	public int getQtyControlledPOS() {
		return ctrlNodesList.size();
	}


	public Configuration getConfiguration() {
		return service.getConfiguration();
	}


	/**
	 * Waits in 200 ms steps until runService has created the NodesFinder, so it must not be called
	 * on a controller whose runService never runs.
	 */
	public void checkPosState( String nodeKey ) {
		while( nodesFinder == null ) {
			ThreadHandler.sleep( WayController.class, 200 );

			if (flowFlag != 0) break;
		}
		nodesFinder.checkMemberState( nodeKey );
	}


	/**
	 * Needs at least one controlled node, because the first next() call is not checked. The first
	 * node only gets a state check, and each of the others gets a UI refresh.
	 */
	public void updateAllPos() {
		Iterator itControledPos = getAllControlledPOS();

		NodeInformation current = (NodeInformation) itControledPos.next();
		checkPosState( current.getKey() );

		while( itControledPos.hasNext() ) {
			UiConnector.updatePosProperties( (NodeInformation) itControledPos.next() );

			if (flowFlag != 0) break;
		}
	}


	public WayTlogHandler getTlogHandler() {
		return tlogHandler;
	}


	public UpdateManager getUpdateManager() {
		return updateManager;
	}


	public NodesPersistence getNodesPersistence() {
		return nodesPersistence;
	}


	/**
	 * Matches by full node name while holding the list monitor.
	 */
	public boolean controlsPos( String posKey ) {
		synchronized( ctrlNodesList ) {
			for( int i = 0 ; i < ctrlNodesList.size() ; i++ ) {
				if( ( (NodeInformation) ctrlNodesList.get(i) ).getNodeName().equals( posKey ) ) {
					return true;
				}

				if (flowFlag != 0) break;
			}

			return false;
		}
	}


	/**
	 * Takes a node out of persistence, the finder, the list and the UI, then tells the listeners.
	 */
	public void removeControlledPOS( String refNodeKey , String stationID , String controlPIN ) throws IOException {
		int guard = flowFlag;

		// Keys that do not start with strings[0] are first converted to a service key.
		if ( !refNodeKey.startsWith( strings[ 0 ] ) ) {
			refNodeKey = ServiceKey.getRef( strings[0] ).getService( refNodeKey );
		}

		// The store and the GT values are read before the persistence entry is removed, because
		// removal drops the data they come from.
		String store = nodesPersistence.getStoForPos( refNodeKey );
		String[] gts = getRegisterGts( refNodeKey );

		nodesPersistence.removeControlledPOS( refNodeKey , stationID , controlPIN , gts[0] , gts[1] );
		nodesFinder.removeControlledPOS( refNodeKey );

		// The characters after the first three must parse as an int. A tail of 007, for example,
		// gives 7, which is compared with getShortNodeName.
		int id = Integer.parseInt( refNodeKey.substring( 3 ) );

		synchronized( ctrlNodesList ) {
			NodeInformation current = null;
			Iterator itLines = ctrlNodesList.iterator();
			while( itLines.hasNext() ) {
				current = (NodeInformation) itLines.next();

				if( current.getShortNodeName() == id ) {
					itLines.remove();
					current.release();
					break;
				}
			}
		}

		UiConnector.updatePosList( ctrlNodesList );

		// Resets the session value under strings[1] to an empty array so it is rebuilt from the
		// new node set.
		SessionContext.getInstance().set( strings[1] , new String[ 0 ] );

		notifyRegisterListeners( refNodeKey, store, false );

		if ( RecoverableException.counter != 0 ) {
			flowFlag = guard + 1;
		}
	}


	/**
	 * Persists the node first, then adds it to the sorted list, the finder and the UI. The
	 * listeners receive stationID as their store argument.
	 */
	public void insertControlledPOS( String refNodeKey , String stationID , String stationIP , String posUid ) throws IOException {
		nodesPersistence.insertControlledPOS( refNodeKey , stationID , stationIP , posUid );

		NodeInformation nodeInfo = new NodeInformation( telogPath , refNodeKey );
		synchronized( ctrlNodesList ) {
			ctrlNodesList.add( nodeInfo );
			sortControlledNodes();
		}

		nodesFinder.insertControlledPOS( nodeInfo );

		UiConnector.updatePosList( ctrlNodesList );

		SessionContext.getInstance().set( strings[1] , new String[ 0 ] );

		notifyRegisterListeners( refNodeKey, stationID, true );
	}


	/**
	 * Each listener's exception is caught and logged, so one failing listener does not keep the
	 * others from being told.
	 */
	private void notifyRegisterListeners( String registerKey, String storeId, boolean insert ) {
		boolean stopLoops = flowFlag != 0;
		synchronized( registerListeners ) {
			Iterator itListeners = registerListeners.iterator();
			while( itListeners.hasNext() ) {
				IRegisterInsertListener current = (IRegisterInsertListener) itListeners.next();

				try {
					if ( insert ) {
						current.registerInserted( registerKey , storeId );

					}
					else {
						current.registerRemoved( registerKey , storeId );
					} 
				}
				catch ( Throwable th ) {
					LOG.warn( strings[11] + current , th );

					if (stopLoops) break;
				}
			}
		}
	}


	public void addRegisterInsertListener( IRegisterInsertListener listener ) {
		synchronized( registerListeners ) {
			// Adding the same listener twice has no effect, because contains uses equals.
			if ( ! registerListeners.contains( listener ) ) {
				registerListeners.add( listener );
			}
		}
	}


	public void removeRegisterInsertListener( IRegisterInsertListener listener ) {
		synchronized( registerListeners ) {
			registerListeners.remove( listener );
		}
	}


	/**
	 * Rebuilds a register for each removed node whose log file for parsedDate exists and holds at
	 * least 512 bytes. Smaller or missing files are skipped, and the results keep the order of the
	 * removed ids.
	 */
	public IRegister[] rebuildRemovedRegisters( String parsedDate ) throws RecoverableException {
		String[] removedRegisters = nodesPersistence.getAllRemovedRegisterIds();

		List rebuiltRegisters = new LinkedList();

		File daysFolder = new File( telogPath , parsedDate );
		for ( int i = 0; i < removedRegisters.length; i++ ) {

			File lineFile = new File( daysFolder, removedRegisters[i] +  strings[32] );
			if ( lineFile.isFile() && ( lineFile.length() >= 512 ) ) {

				LOG.info( strings[56] + removedRegisters[i] + strings[58] + parsedDate + strings[57] );

				IRegister rebuPos = rebuildRegister( lineFile , removedRegisters[i] );
				rebuiltRegisters.add( rebuPos );
			}

			if (flowFlag != 0) break;
		}

		IRegister[] toRet = (IRegister[]) rebuiltRegisters.toArray( new IRegister[ rebuiltRegisters.size() ] );
		return toRet;
	}


	/**
	 * Releases any cached session for the file first so that get parses it fresh. It then replays
	 * every available line and releases the session again in finally. A replay that reports
	 * failure raises EventRecordException; a close failure is only logged.
	 */
	private IRegister rebuildRegister( final File lineToParse , String nodeId ) throws RecoverableException {
		File sessionXML = lineToParse;

		String fileName = sessionXML.getAbsolutePath();
		SessionFinder.getInstance().release( fileName );

		IRegister newRegister = SessionFinder.getInstance().get( fileName , nodeId ).getRegister();

		WayStationRebuilder wsRebuilder = null;

		try {
			wsRebuilder = new WayStationRebuilder( sessionXML.getParent(), sessionXML.getName(), fileName );
			if ( !wsRebuilder.rebuildAllAvailableLines() ) {
				throw new EventRecordException( strings[79] );
			}
		}
		finally {
			SessionFinder.getInstance().release( fileName );
			
			try {
				if( wsRebuilder != null ) {
					wsRebuilder.close();
				}
			}
			catch ( Exception e ) {
				LOG.error( strings[ 80 ] + sessionXML );
			}
		}

		return newRegister;
	}


	public void resourceLocatorUpdated(MultiCastMessage message) {
	}


	/**
	 * Handles a warning when none was recorded, when more than 45 seconds (45 * 1000 ms) have
	 * passed, or when the stored service name and hosts fail the match tests against the new data.
	 * Any exception, including one from a null stored host, is logged with the message body.
	 */
	public void panicWarning( MultiCastMessage message) {
		try {
			synchronized( this ) {
				String[] data = PanicHandler.handleConflictingServiceNames( message );

				if( ( panicServiceName == null ) || ( (System.currentTimeMillis() - panicTime) > ( 45 * 1000) ) || 
					( !panicServiceName.equals( data[0] ) && !panicHost1.equals( data[1] ) && !panicHost1.equals( data[2] ) ) || 
					( !panicHost2.equals( data[1] ) && !panicHost2.equals( data[2] ) ) ) {
				
					panicTime = System.currentTimeMillis();
					panicServiceName = data[0];
					panicHost1 = data[1];
					panicHost2 = data[2];

					// this host is one of the conflicting ones
					if( Loader.getInstance().hasLoaded( panicServiceName ) && 
						( ( ( panicHost1 != null ) && ( CommManager.getHostAddress().equals( panicHost1 ) ) ) || 
						  ( ( panicHost2 != null ) && ( CommManager.getHostAddress().equals( panicHost2 ) ) ) ) ) {
						String remoteHost = null;

						// This host is one side of the conflict, so the other host is the one
						// named in the panic message.
						if( ( panicHost1 != null ) && ( CommManager.getHostAddress().equals( panicHost1 ) ) ) {
							remoteHost = panicHost2;
						}
						else {
							remoteHost = panicHost1;
						}

						PanicHandler.displayPanicMessage( 
							strings[39] 	+ 
							panicServiceName 	+
							strings[36] 	+ 
							remoteHost 			+ 
							strings[38] , 
							92 );
					}
					else {
						// The conflict does not involve this host, so only a beep and a dialog
						// listing both hosts are shown.
						Toolkit.getDefaultToolkit().beep();
						UiConnector.showMessageDialog( 
							strings[33] 	+ 
							panicServiceName 	+
							strings[35] 	+ 
							panicHost1 			+
							strings[34] 	+
							panicHost2 			+ 
							strings[37] , 
							true );
					}
				}
			}
		}
		catch( Throwable t ) {
			LOG.warn( strings[40] + message.getStringMessageBody() , t );
		}
	}


	public void unknownCommandReceived( MultiCastMessage message ) {
		// Command 20 is answered with command 21 and command 22 with command 23; every other
		// command is ignored.
		switch( message.getCommand() ) {
			case 20:
				replyUid( message );
				break;
			case 22:
				replyControlStatus( message );
				break;
			default:
		}
	}


	/**
	 * Returns the initial eternal GT and the current GT for the node's persisted business day.
	 * Both are null when no day is persisted, the node is unknown or loading its history fails.
	 */
	private String[] getRegisterGts( String refNodeKey ) {
		String businessDay = nodesPersistence.getPosBusinessDay( refNodeKey );
		NodeInformation nodeInfo = null;
		HistoricalNodeInformation nodeHistorical = null;

		if( businessDay != null ) {
			nodeInfo = findNodeInformation( refNodeKey );

			if( nodeInfo != null ) {
				try {
					nodeHistorical = nodeInfo.getHistoricalNode( businessDay );

					String initialEGT = nodeHistorical.getRegister().getInitialEternalGT().toString();
					String currentGT = nodeHistorical.getRegister().getCurrentGT().toString();

					return new String[]{ initialEGT, currentGT };
				}
				catch ( RecoverableException e ) {
					LOG.error( strings[47] + refNodeKey , e );
				}
			}
		}

		return new String[]{ null , null };
	}


	/**
	 * Prefixes the part by its length: an empty part becomes strings[71], and one or two
	 * characters get strings[73] or strings[72] in front. Three or more characters come back
	 * unchanged.
	 */
	private static String addZeros( String shortPosNamePart ) {
		String toRet = null;

		switch( shortPosNamePart.length() ) {
			case 0: 
				toRet = strings[71];
				break;
			case 1:
				toRet = strings[73] + shortPosNamePart;
				break;

			case 2: 
				toRet = strings[72] + shortPosNamePart;
				break;

			case 3:
				toRet = "" + shortPosNamePart;
				break;

			default:
				toRet = shortPosNamePart;
				break;
		}

		return toRet;
	}


	private void replyControlStatus( MultiCastMessage message ) {
		LOG.debug( strings[3] + message );

		// The body holds the POS id and the UID separated by a pipe, for example 7|X, where the 7
		// is then extended by addZeros.
		String[] bodyData = StringHelper.splitOnChar( new String( message.getMessageBody() ) , '|' );

		String otherPosId = addZeros( bodyData[0] );
		String otherUid = bodyData[1];

		boolean status = false;
		String observation = null;

		String service = this.serviceKey;

		// Checks run in order: a UID already controlled here or a POS number already in use
		// refuses the request. Otherwise it is accepted when the UID never had a removed POS, or
		// when that removed POS matches the requested number.
		if( nodesPersistence.controlsUID( otherUid ) ) {
			observation = strings[30];
		} 
		else if ( nodesPersistence.controlsPOS( otherPosId ) ) {
			observation = strings[29];
		} 
		else {
			String formerPos = nodesPersistence.getRemovedPosNumber( otherUid );

			if ( formerPos == null ) {
				status = true;
				observation = strings[28];
			} 
			else {
				if ( formerPos.equals( otherPosId ) ) {
					status = true;
					observation = strings[27];
				} 
				else {
					observation = strings[31];
				}
			}
		}

		// The reply joins the UID, the status, the observation and this controller's service key
		// in that order.
		String sReply = otherUid + "" + status + "" + observation + "" + service;

		try {
			MultiCastMessage reply = SystemHelper.createSimpleMulticastMessage( 23 , sReply.getBytes() );

			LOG.debug( strings[5] + reply );
			CommManager.send( reply );
		}
		catch ( Throwable th ) {
			LOG.fatal( strings[26] + otherUid , th );
		}
	}


	/**
	 * Answers true only when this controller controls the POS number in the UID and has no UID
	 * recorded for it, or has the same UID. Otherwise it answers false, as in the reply uid|false.
	 */
	private void replyUid( MultiCastMessage message) {
		LOG.debug( strings[3] + message );

		String otherUid = new String( message.getMessageBody() );
		PosUID parsedUid = new PosUID( otherUid );

		String parsedUIDParsed = parsedUid.getPosUID();
		String parsedTo =  parsedUid.getPosNumber() + "";

		boolean toReply = false;

		if( nodesPersistence.controlsPOS( parsedTo ) ) {
			String controledPOS = nodesPersistence.getControlledUID( parsedTo );

			toReply = controledPOS == null || parsedUIDParsed.equals( controledPOS );
		}

		String sReply = parsedUIDParsed + '|' + toReply;

		try {
			MultiCastMessage reply = SystemHelper.createSimpleMulticastMessage( 21, sReply.getBytes() );

			LOG.debug( strings[5] + reply );
			CommManager.send( reply );			
		}
		catch ( Throwable th ) {
			LOG.fatal( strings[4] + parsedUIDParsed , th );
		}

	}


	private static char[] toScrambled( String toParam ) {
		char[] toRet = toParam.toCharArray();

		if ( toRet.length == 1 ) {
			toRet[ 0 ] ^= 0x5d;
		}

		return toRet;
	}


	// decodes the string table with a five step xor key
	private static String unscramble( char[] parametersLoaded ) {
		// The key cycles through five values by position, so positions 0, 5 and 10 share a key.
		// The array is changed in place and the result is interned.
		for ( int c = 0 , len = parametersLoaded.length ; c < len; c++ ) {
			int key;

			switch ( c % 5 ) {
				case 0:
					key = 104;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 13;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 93;
					break;
			}

			parametersLoaded[ c ] = (char)( parametersLoaded[ c ] ^ key );
		}

		return new String( parametersLoaded ).intern();
	}


	static {
		// Fills the named constants and all 81 table slots before any instance exists. The indexes
		// used across the class depend on this order staying unchanged.
		int  numDefStrings = 81;
		String[] defStrings = new String[ numDefStrings ];

		WS_FILE_LOCKER = unscramble( toScrambled( "" ) );
		FILES_SECTION = unscramble( toScrambled( "" ) );
		IMAGES_SOURCE_PARAMETER = unscramble( toScrambled( "" ) );
		USER_INTERFACE_SECTION = unscramble( toScrambled( "" ) );
		WS_DAY_PART = unscramble( toScrambled( "" ) );
		PRODUCT_OUTAGE_HASH = unscramble( toScrambled( "" ) );
		WS_STW_DAY = unscramble( toScrambled( "" ) );
		PRODUCT_OUTAGE_FILE = unscramble( toScrambled( "" ) );
		WORKFLOW_PARAMETER = unscramble( toScrambled( "" ) );
		SCREEN_PARAMETER = unscramble( toScrambled( "" ) );

		defStrings[0] = unscramble( toScrambled( "" ) );
		defStrings[1] = unscramble( toScrambled( "" ) );
		defStrings[2] = unscramble( toScrambled( "" ) );
		defStrings[3] = unscramble( toScrambled( "" ) );
		defStrings[4] = unscramble( toScrambled( "" ) );
		defStrings[5] = unscramble( toScrambled( "" ) );
		defStrings[6] = unscramble( toScrambled( "" ) );
		defStrings[7] = unscramble( toScrambled( "" ) );
		defStrings[8] = unscramble( toScrambled( "" ) );
		defStrings[9] = unscramble( toScrambled( "" ) );
		defStrings[10] = unscramble( toScrambled( "" ) );
		defStrings[11] = unscramble( toScrambled( "" ) );
		defStrings[12] = unscramble( toScrambled( "" ) );
		defStrings[13] = unscramble( toScrambled( "" ) );
		defStrings[14] = unscramble( toScrambled( "" ) );
		defStrings[15] = unscramble( toScrambled( "" ) );
		defStrings[16] = unscramble( toScrambled( "" ) );
		defStrings[17] = unscramble( toScrambled( "" ) );
		defStrings[18] = unscramble( toScrambled( "" ) );
		defStrings[19] = unscramble( toScrambled( "" ) );
		defStrings[20] = unscramble( toScrambled( "" ) );
		defStrings[21] = unscramble( toScrambled( "" ) );
		defStrings[22] = unscramble( toScrambled( "" ) );
		defStrings[23] = unscramble( toScrambled( "" ) );
		defStrings[24] = unscramble( toScrambled( "" ) );
		defStrings[25] = unscramble( toScrambled( "" ) );
		defStrings[26] = unscramble( toScrambled( "" ) );
		defStrings[27] = unscramble( toScrambled( "" ) );
		defStrings[28] = unscramble( toScrambled( "" ) );
		defStrings[29] = unscramble( toScrambled( "" ) );
		defStrings[30] = unscramble( toScrambled( "" ) );
		defStrings[31] = unscramble( toScrambled( "" ) );
		defStrings[32] = unscramble( toScrambled( "" ) );
		defStrings[33] = unscramble( toScrambled( "" ) );
		defStrings[34] = unscramble( toScrambled( "" ) );
		defStrings[35] = unscramble( toScrambled( "" ) );
		defStrings[36] = unscramble( toScrambled( "" ) );
		defStrings[37] = unscramble( toScrambled( "" ) );
		defStrings[38] = unscramble( toScrambled( "" ) );
		defStrings[39] = unscramble( toScrambled( "" ) );
		defStrings[40] = unscramble( toScrambled( "" ) );
		defStrings[41] = unscramble( toScrambled( "" ) );
		defStrings[42] = unscramble( toScrambled( "" ) );
		defStrings[43] = unscramble( toScrambled( "" ) );
		defStrings[44] = unscramble( toScrambled( "" ) );
		defStrings[45] = unscramble( toScrambled( "" ) );
		defStrings[46] = unscramble( toScrambled( "" ) );
		defStrings[47] = unscramble( toScrambled( "" ) );
		defStrings[48] = unscramble( toScrambled( "" ) );
		defStrings[49] = unscramble( toScrambled( "" ) );
		defStrings[50] = unscramble( toScrambled( "" ) );
		defStrings[51] = unscramble( toScrambled( "" ) );
		defStrings[52] = unscramble( toScrambled( "" ) );
		defStrings[53] = unscramble( toScrambled( "" ) );
		defStrings[54] = unscramble( toScrambled( "" ) );
		defStrings[55] = unscramble( toScrambled( "" ) );
		defStrings[56] = unscramble( toScrambled( "" ) );
		defStrings[57] = unscramble( toScrambled( "" ) );
		defStrings[58] = unscramble( toScrambled( "" ) );
		defStrings[59] = unscramble( toScrambled( "" ) );
		defStrings[60] = unscramble( toScrambled( "" ) );
		defStrings[61] = unscramble( toScrambled( "" ) );
		defStrings[62] = unscramble( toScrambled( "" ) );
		defStrings[63] = unscramble( toScrambled( "" ) );
		defStrings[64] = unscramble( toScrambled( "" ) );
		defStrings[65] = unscramble( toScrambled( "" ) );
		defStrings[66] = unscramble( toScrambled( "" ) );
		defStrings[67] = unscramble( toScrambled( "" ) );
		defStrings[68] = unscramble( toScrambled( "" ) );
		defStrings[69] = unscramble( toScrambled( "" ) );
		defStrings[70] = unscramble( toScrambled( "" ) );
		defStrings[71] = unscramble( toScrambled( "" ) );
		defStrings[72] = unscramble( toScrambled( "" ) );
		defStrings[73] = unscramble( toScrambled( "" ) );
		defStrings[74] = unscramble( toScrambled( "" ) );
		defStrings[75] = unscramble( toScrambled( "" ) );
		defStrings[76] = unscramble( toScrambled( "" ) );
		defStrings[77] = unscramble( toScrambled( "" ) );
		defStrings[78] = unscramble( toScrambled( "" ) );
		defStrings[79] = unscramble( toScrambled( "" ) );
		defStrings[80] = unscramble( toScrambled( "" ) );

		strings = defStrings;
		// The instance map and the logger are created last, after the string table is complete.
		instances = new Hashtable();

		LOG = LogFactory.getLog( WayController.class );
	}

}
