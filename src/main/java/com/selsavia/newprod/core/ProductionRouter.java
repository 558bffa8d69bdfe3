/*
 * Routes production commands to production areas through one shared instance. route lets each
 * available route node, then each combined node, record routes on the order; it then sorts the
 * routed areas by area priority, builds one copied command per routed area plus any NPSharp
 * destinations not already routed, spreads items and block-list excess over those copies, and
 * hands each copy to ProductionProcessor. forward does the same for auxiliary areas, and reRoute
 * recalls an order from one area and reprocesses its stored command without that area's routes.
 * The three node lists are filled through the registerRouter overloads and cleared by
 * destroySingleton; changeProductionVolume switches route nodes on or off.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.config.wrappers.Volume;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.newprod.core.npsharp.NpSharpRouting;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.rtm.RtmStoredComponents;
import com.selsavia.newprod.rtm.RtmStoredComponentsFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductionRouter extends AbstractDestroyableSingleton {
   /**
    * Created eagerly when the class loads; getInstance always returns this same object.
    */
   private final static ProductionRouter INSTANCE = new ProductionRouter();
   /**
    * The logger's class is resolved by name through cls, so a failed lookup raises
    * NoClassDefFoundError while this class is being initialised.
    */
   private static final Log LOG = LogFactory.getLog(cls( unscramble(toScrambledChars("")) ));
   /**
    * Returned by getCurrentVolumeName while no volume has been set.
    */
   public static final String NO_VOLUME  = unscramble(toScrambledChars(""));

   // Scrambled string table (messages and parameter keys)
   private static final String[] STRINGS = {
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars("")),
	   unscramble(toScrambledChars(""))
   };

   /**
    * Route nodes run by route. A SkipCarRouter is added first whenever this list is found empty,
    * so when other nodes are registered it stays the first entry; changeProductionVolume sets each
    * entry's availability.
    */
   private final List routeNodes = new LinkedList();
   /**
    * Auxiliary areas run by forward; each one is also registered with ProductionProcessor as a
    * production area.
    */
   private final List auxNodes = new LinkedList();
   /**
    * Combined monitor routers; both route and forward run them after their own node list.
    */
   private final List combNodes = new LinkedList();
   /**
    * Last volume passed to changeProductionVolume; null until then and again after
    * destroySingleton.
    */
   private Volume productionVolume = null;
      
   public static ProductionRouter getInstance() {    	
       return INSTANCE;
   }
   
   /**
    * Empties all three node lists and drops the volume; the next route, reRoute or route-node
    * registration adds a new SkipCarRouter.
    */
   public void destroySingleton() {
		synchronized ( this  ) {
			routeNodes.clear();
			auxNodes.clear();
			combNodes.clear();
			productionVolume = null;
		}
   }
   
   /**
    * Returns the live list's own iterator rather than one over a copy.
    */
   protected Iterator routersIterator() {
       return routeNodes.iterator();
   }
   
   public Iterator auxAreasIterator() {
		return auxNodes.iterator();
   }

   public Iterator combAreaIterator() {
		return combNodes.iterator();
   }
   
   /**
    * Work is done only when the volume is undefined (null, or no name or path) or its name differs
    * from the current one. Example: path "A, B" splits into "A" and " B", which are trimmed, so
    * route nodes with service id A or B become available and every other route node becomes
    * unavailable.
    */
   public void changeProductionVolume(Volume vol){
	   boolean noVolumeDefined = (vol == null || vol.getName() == null || vol.getPath() == null);
	   if ( noVolumeDefined ||	(productionVolume == null ||
			   productionVolume.getName().equals(vol.getName()) == false) ) {
		   // Only carry out the following if the volume is actually changing
		   synchronized( this ) {
			   productionVolume = vol;
			   String[] _availableAreas = null;
			   
			   if ( noVolumeDefined == false ) {
				   _availableAreas = 
					   StringHelper.splitOnChar( productionVolume.getPath() , ',');
			   }			   
			   for ( Iterator i = routeNodes.iterator(); i.hasNext(); ) {
				   RouterNodeService rns = (RouterNodeService)i.next();
				   // With no volume defined this starts true, so every route node is made
				   // available.
				   boolean isAreaAvailable = noVolumeDefined;
				   	
				   if ( isAreaAvailable == false &&	_availableAreas != null ) {
					   for ( int j = 0; j < _availableAreas.length; j ++ ) {
						   // Trimming lets entries written with spaces after the commas still
						   // match a service id.
						   if ( rns.getServiceId().equals(_availableAreas[j].trim()) ) {
							   isAreaAvailable = true;
							   break;
						   }
					   }					   
				   }
				   
				   rns.setAvailable( isAreaAvailable );
			   }
	   	}			   
	   }
   }

   /**
    * Acts only on command 31. For each non-null order it first processes a recall command (id 23)
    * for the origin area, then reloads the stored command by sequence number, strips the origin
    * area's route, restores the tandem and block list from the incoming order and processes it
    * again. A failure on one order is logged and the loop moves on to the next order.
    */
   public void reRoute( ProductionCmd prodCmd , String originDestination ) {
   		ensureSkipCarRouter();
   		
	   if ( (prodCmd.getHeader() == null || 
	   		 prodCmd.getHeader().getCommand() != 31) ) {
   			return;
		}
	   
	   Order[] orders = prodCmd.getOrders();
	   if ( orders == null ) return;
	   
	   IPersistenceRead persistenceReader = 
		   ProductionProcessor.getInstance().getPersistenceReader(); 
	   
	   // Looked up once for all orders; the origin area must be known to ProductionProcessor.
	   String originQueueShortName = 
		   ProductionProcessor.getInstance().getArea(originDestination).
		   					getQueueShortName(); 
	   
	   for ( int i = 0; i < orders.length; i ++ ) {
		   Order activeOrder = orders[i];
		   
		   if ( activeOrder == null ) continue;

		   // Build the command sent to the origin area
		   ProductionCmd cmdRecall = buildRerouteCmd( originDestination , activeOrder );

		   try {
			   ProductionProcessor.getInstance().processCmd(cmdRecall, false);
			   
			   // Retrieve fresh copy of the stored command
			   ProductionCmd freshStoredCmd = 
			   		persistenceReader.retrieveStoredCmd(activeOrder.getSeqNo());
			   
			   // Remove the route information of the origin area
			   freshStoredCmd.removeRouteInfo( originDestination , originQueueShortName );
			   
			   // Start at the tandem of the active order
			   freshStoredCmd.getOrder().setTandem( activeOrder.getTandem() );
			   
			   // The reloaded command is given command id 31 before it is processed again.
			   freshStoredCmd.getHeader().setCommand( 31 );

			   // Carries the incoming order's local block list over to the reloaded order.
			   freshStoredCmd.getOrder().transferBlockList( activeOrder.getLocalBlockList() );

			   // Process command
			   ProductionProcessor.getInstance().processCmd(freshStoredCmd, false);
			   
		   } 
		   catch (Exception ex) {
			   LOG.warn(STRINGS[12],ex);
		   }
	   }
   }
   
	/**
	 * Builds a command with id 23 whose source and destination are both the given area, with
	 * version and status -1, carrying the recall order and its order key as a parameter.
	 */
	private ProductionCmd buildRerouteCmd( String areaShortName , Order recallOrder ) {
		
		ProductionCmd.Header header = new ProductionCmd.Header(
				-1, 				// version
		   		23,   				// Command Id
		   		areaShortName , 							// Source area shortname
		   		areaShortName , 							// Destination area shortname
		   		null , 			// Business Day
		   		-1,  	// status return
		   		null);
	
		ProductionCmd prodCmd = new ProductionCmd(header, recallOrder , null );
		prodCmd.setParameter(STRINGS[3] , recallOrder.getOrderKey());
		return prodCmd;
	}

   
   /**
    * Flow: optional NPSharp hook, route nodes then combined nodes record routes, routed areas are
    * sorted by priority, one command is built per routed area, items are distributed, NPSharp
    * destinations are appended, and each command is processed, either through the rapid-turnover
    * branch or directly.
    */
   public void route( ProductionCmd prodCmd , String inputPointId ) {
   	// A true result means the NPSharp hook has handled the command, so nothing else happens here.
   	if ( NpSharpRouting.getInstance().executeBeforeRouteHook( prodCmd ) ) {
   		// NPSharp hook is routing the command
   		return;
   	}

   	final long startProductionTime = System.currentTimeMillis();
   	// Logs the delay only when a start time was set and more than 100 ms have passed; start 1000
   	// and now 1250 logs 250.
   	if (prodCmd.getPpta_StartTime() > 0 && 
   			(startProductionTime - prodCmd.getPpta_StartTime()) > 100) {
   		LOG.debug(STRINGS[7] + (startProductionTime - 
   				prodCmd.getPpta_StartTime()));
   	}
   		
   	ensureSkipCarRouter();
   	
   	// Route nodes run before combined nodes so both add route info to the same order; defineRoutes
   	// skips unavailable nodes.
   	defineRoutes( routeNodes , prodCmd , inputPointId );
   			
	defineRoutes( combNodes , prodCmd , inputPointId );

	// Records how long the routing stage took, measured from startProductionTime.
	prodCmd.setPpta_routingTime(System.currentTimeMillis() - startProductionTime);

	// Sorts in descending priority: priorities 5 and 2 give compare 2 - 5 = -3, so the area with
	// priority 5 comes first. Every routed area's prod id must resolve through getArea.
	Collections.sort(prodCmd.getOrder().getRoutedAreas(), new Comparator(){
		public int compare(Object o1, Object o2) {
			Order.RouteInfo ri1 = (Order.RouteInfo) o1;
			Order.RouteInfo ri2 = (Order.RouteInfo) o2;
			
			int pri1 = ProductionProcessor.getInstance().getArea(ri1.getProdId()).getPriority();
			int pri2 = ProductionProcessor.getInstance().getArea(ri2.getProdId()).getPriority();
			return pri2 - pri1;
		}			
	});

	// Receives one command per routed area, in the sorted priority order.
	List freshCmdList = new LinkedList();

	for ( Iterator it = prodCmd.getOrder().getRoutedAreas().iterator(); it.hasNext(); ) {
		Order.RouteInfo rinfo = (Order.RouteInfo)it.next();
		   
		// 1- Reset the AlternativeRoute flag if this area does not use the alternative route
		Order copyOrder = copyOrderForRoute(prodCmd.getOrder());
		// The alternative-route flag is kept only for areas marked as using the alternative route;
		// for other areas the copy's flag is cleared.
		if (copyOrder != null) {
			if (copyOrder.usedAlternativeRoute()) {
				if (!copyOrder.getIsUsingAlternativeRoute(rinfo.getProdId())) {
					// Reset copyOrder flag
					copyOrder.setUsedAlternativeRoute(false);
				}
			}
		}
		// 2- Build command for destination area
		ProductionCmd.Header packetHeader = 
			copyHeaderFor( prodCmd.getHeader() , inputPointId , rinfo.getProdId() );
		// Marks the packet as already routed.
		packetHeader.setRouted(true);
		ProductionCmd freshCmd = 
			new ProductionCmd( packetHeader, copyOrder, null );

		// Carries the two routing parameters over when the incoming command has them.
		copyRoutingParameters(prodCmd, freshCmd);
			
		freshCmd.setShouldSendToKvs(prodCmd.shouldSendToKvs());
			
		freshCmdList.add( freshCmd );
	}
	   
	// Copy the items to the commands of the destinations they are routed to
	addItemsToRoutes( prodCmd , freshCmdList );
	   
	// NPSharp commands are appended after addItemsToRoutes ran, so they get their items from
	// routeNpsharpAreas, which clones every item.
	routeNpsharpAreas( prodCmd, inputPointId , freshCmdList );

	for ( Iterator it = freshCmdList.iterator(); it.hasNext(); ) {
		ProductionCmd freshCmd = (ProductionCmd)it.next();
		    
		// The target area is looked up from the command's destination before that destination may
		// be rewritten below.
		IProductionArea targetPointArea = ProductionProcessor.getInstance().getArea( freshCmd.getHeader().getDestination() );

		// The rapid-turnover branch needs both a RapidTurnoverArea target and a transaction kind
		// that isRapidTurnoverEligible accepts.
		if ( targetPointArea instanceof RapidTurnoverArea && isRapidTurnoverEligible(prodCmd) ) {

			// Collects the area list of every route info on this command whose areas include the
			// command's destination.
			List allTheQueues = new ArrayList();


			// The snapshot is built while the destination still names the rapid-turnover area.
			RtmStoredComponents rtmDisplayComponents = 
				RtmStoredComponentsFactory.createRtmSnapshot(freshCmd, (RapidTurnoverArea) targetPointArea);

			for (Iterator it2 = freshCmd.getOrder().getRoutedAreas().iterator(); 
					it2.hasNext();) {

				Order.RouteInfo routeInfo = (Order.RouteInfo) it2.next();

				if ( routeInfo.getAreas().indexOf(freshCmd.getHeader().getDestination()) < 0 ) {
					// The area is not part of the routing for this packet
					continue;
				}                   	
				allTheQueues.add( routeInfo.getAreas() );
			}

			freshCmd.setParameter(STRINGS[8], allTheQueues);	
			freshCmd.setParameter(STRINGS[10],rtmDisplayComponents);

			// The destination is replaced only after the snapshot and queue list were built from
			// the original one, so processCmd sends the command to the new destination.
			freshCmd.getHeader().setDestination( STRINGS[9] );

			try {
				ProductionProcessor.getInstance().processCmd( freshCmd, false );
			} 
			catch (Exception ex) {
				LOG.warn(STRINGS[11],ex);
			}

		} else {
			// Items are consolidated only on this branch; rapid-turnover commands keep their items
			// as distributed.
			consolidateItems(freshCmd.getOrder().getItems());
			// Command 73 takes custom data stored with the earlier routed command when there is
			// some; every other command copies the incoming command's custom data.
			if (prodCmd.getHeader().getCommand() == 73) {
				freshCmd.customData.putAll(searchCustomdata( freshCmd ));		

			}else {
				freshCmd.customData.putAll(prodCmd.customData);					
			}	
			// Copies the hide-mobile-DT status from the incoming order.
			freshCmd.getOrder().updateHideMobileDT(prodCmd.getOrder().getHideMobileDTStatus());

			try {
				ProductionProcessor.getInstance().processCmd( freshCmd, false );
			} 
			catch (Exception ex) {
				LOG.warn(STRINGS[6],ex);
			}                   
		}		
	}
   }
   
	/**
	 * Returns false for a null order or for transaction kinds 1, 2, 7, 8, 9, 10 and 11, and true
	 * for any other kind, for example 3.
	 */
	private boolean isRapidTurnoverEligible(ProductionCmd prodCmd) {
		if( prodCmd.getOrder() != null ){ 
			if (prodCmd.getOrder().getTransactionKind() == 2 ||
					prodCmd.getOrder().getTransactionKind() == 1 ||
					prodCmd.getOrder().getTransactionKind() == 7 ||
	    			prodCmd.getOrder().getTransactionKind() == 10 ||
	    			prodCmd.getOrder().getTransactionKind() == 8 ||
	    			prodCmd.getOrder().getTransactionKind() == 11 ||
					prodCmd.getOrder().getTransactionKind() == 9 ) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Looks up the command earlier routed to this destination by sequence number; if found with
	 * non-empty custom data, that map is returned, otherwise the fresh command's own map is. A
	 * RecoverableException is logged and falls back to the fresh map.
	 */
	public Map searchCustomdata(ProductionCmd freshCmd) {
		IPersistenceRead persistenceReader = 
			ProductionProcessor.getInstance().getPersistenceReader(); 
		
		ProductionCmd oldCmd = null;
		String areaId  = freshCmd.getHeader().getDestination();
		try {
			// Retrieve the command originally routed to this area
			oldCmd = persistenceReader.retrieveRoutedCmd(freshCmd.getOrder().getSeqNo(),areaId);
		} catch (RecoverableException e) {
			LOG.warn(STRINGS[5]+ freshCmd.getOrder().getSeqNo() + STRINGS[4]
					+ areaId + "");
		}
		// Prefer the custom data stored with the originally routed command
		if (oldCmd != null && oldCmd.customData.size() > 0) {
			return oldCmd.customData;
		}
		
		return freshCmd.customData;
	}

	/**
	 * Adds a command for each NPSharp destination the order is not already routed to. Unlike
	 * addItemsToRoutes, every item of the order is cloned with clone(true), with no check of where
	 * each item is routed.
	 */
	private void routeNpsharpAreas(ProductionCmd prodCmd, String originPoint, List freshCmdList) {
		List npSharpdests = prodCmd.getOrder().getNpsharpRoutedAreas();
		for ( Iterator npIt = npSharpdests.iterator(); npIt.hasNext(); ) {
			/** route to np sharp dest*/
			String npSharpdest = (String)npIt.next();
			if (prodCmd.getOrder().isRoutedTo(npSharpdest)) {
				continue;
			}
			Order copyOrder = copyOrderForRoute(prodCmd.getOrder());
			ProductionCmd.Header packetHeader = copyHeaderFor( prodCmd.getHeader() , originPoint ,   npSharpdest);
			packetHeader.setRouted(true);
			ProductionCmd freshCmd = new ProductionCmd( packetHeader, copyOrder, null );
			copyRoutingParameters(prodCmd, freshCmd);
			
			for (Iterator it = prodCmd.getOrder().getItems().iterator(); it.hasNext(); ) {
			    Order.Component cmpt = (Order.Component)it.next();
			    freshCmd.getOrder().getItems().add(cmpt.clone(true));				
			}
			freshCmdList.add( freshCmd );
		}
	}

	/**
	 * Each of the two parameters is copied only when the incoming command has a non-null value for
	 * it.
	 */
	private void copyRoutingParameters(ProductionCmd prodCmd, ProductionCmd freshCmd) {
		if (prodCmd.getParameter(STRINGS[1]) != null) {
		    freshCmd.setParameter(STRINGS[1], 
		    		prodCmd.getParameter(STRINGS[1]));
		}
		if (prodCmd.getParameter(STRINGS[2]) != null) {
		    freshCmd.setParameter(STRINGS[2], 
		    		prodCmd.getParameter(STRINGS[2]));
		}
	}
  
   /**
    * Define routes.
    */
   private List defineRoutes( List nodes , ProductionCmd prodCmd , String originPoint ) {
   	// An empty list returns at once; null is returned on every path, so callers use this only for
   	// the route info the nodes add to prodCmd. Nodes run in registration order.
   	if ( nodes.size() == 0 ) return null;
   	
   	for ( Iterator it = nodes.iterator(); it.hasNext(); ) {
   		IRouterNode router = (IRouterNode)it.next();
   		if ( router.isAvailable() == false ) continue;
   		
   		router.defineRoute( prodCmd , originPoint );
   	}
	return null;
   }

   /**
    * Forward the command to the auxiliary areas it is routed to.
    */
   public void forward( ProductionCmd prodCmd , String originPoint  ) {
   	// Nothing is forwarded for a command without an order.
   	if ( prodCmd.getOrder() == null ) return;
   	
   	// Auxiliary nodes run before combined nodes, both adding route info to the same order.
   	defineRoutes( auxNodes , prodCmd , originPoint );
   	defineRoutes( combNodes , prodCmd , originPoint );
   	
   	List freshCmdList = new LinkedList();
   	
   	// Only route infos whose prod id matches a registered auxiliary area get a command; routes
   	// added by other nodes are skipped here.
   	for ( Iterator it = prodCmd.getOrder().getRoutedAreas().iterator(); it.hasNext(); ) {
		Order.RouteInfo rinfo = (Order.RouteInfo)it.next();
		
		boolean isAuxOutputPoint = false;
		for (Iterator itx = auxAreasIterator(); itx.hasNext(); ) {
			RouterNodeService auxPoint = (RouterNodeService)itx.next();
			if ( auxPoint.getServiceId().equals(rinfo.getProdId()) ) {
				isAuxOutputPoint = true;
				break;
			}
		}
		if ( isAuxOutputPoint == false ) {
			continue;
		}
		
		Order copyOrder = copyOrderForRoute(prodCmd.getOrder());
		
   		ProductionCmd.Header header =  copyHeaderFor( prodCmd.getHeader() , originPoint ,  rinfo.getProdId() );
   		header.setRouted(true);
   		ProductionCmd freshCmd = new ProductionCmd(header, copyOrder, null);
   		
		// If the original command is released to repository, release the fresh command too
		if (prodCmd.getOrder().isReleasedToRepository()) {
			// A command whose order was released to the repository has its copy released to the
			// global block list too, passing an empty map.
			freshCmd.releaseToGlobalBlockList(new HashMap());
		}

		// Copy the blocklist to the new command
		Map localBlockList = copyOrder.getLocalBlockList();
		Map origlocalBlockList = prodCmd.getOrder().getLocalBlockList();
		// The copy gets every entry of the original local block list; entries already present with
		// the same key are overwritten.
		localBlockList.putAll(origlocalBlockList);
		
   		freshCmdList.add(freshCmd);
   	}
	
	// Nothing to send when no routed area is auxiliary.
	if ( freshCmdList.isEmpty() == true ) return;
	
   	for ( Iterator it = freshCmdList.iterator(); it.hasNext(); ) {
   		ProductionCmd freshCmd = (ProductionCmd)it.next();
		// Every item of the original order is added to each copy as the same object, without
		// copying or per-area filtering.
		freshCmd.getOrder().getItems().addAll( prodCmd.getOrder().getItems());
     	
   		try {
   			IProductionArea endPoint = ProductionProcessor.getInstance().getArea( 
						freshCmd.getHeader().getDestination() );
			    			    		
    		// Calls the area's own processCmd directly, not ProductionProcessor.processCmd; a
    		// failure for one area is logged and the other areas still run.
    		endPoint.processCmd( freshCmd );
		} catch (Exception ex) {
			LOG.warn(STRINGS[6],ex);
		}    		
   	}
   }

   
   	/**
   	 * Adds the skip-car router only while the route list is empty, so it becomes the first entry.
   	 */
   	private void ensureSkipCarRouter() {
   		if ( routeNodes.size() == 0 ) {
   			synchronized( routeNodes ) {
				routeNodes.add( new SkipCarRouter() );  
   			}
   		}   		
   	}
   
	/**
	 * Route node that handles only transaction kind 9 orders, routing the whole order to every
	 * area that accepts skip cars from the origin. It never routes single items and always reports
	 * itself available.
	 */
	private class SkipCarRouter extends RouterNodeService {
		private static final String SKIPCAR_ROUTERID = unscramble(toScrambledChars(""));

		protected boolean routeOrder(ProductionCmd prodCmd,String origin) {
			boolean anyRouted = false;

			if (prodCmd.getOrder().getTransactionKind() != 9) {
				return false;
			}

			for (Iterator it = ProductionProcessor.getInstance().areasIterator(); it.hasNext();) {
				IProductionArea prodArea = (IProductionArea) it.next();

				if ( prodArea.canHandleSkipCar(origin) == true ) {
					// The area's service id is passed both as route target and as last argument.
					prodCmd.getOrder().routeOrder(prodArea.getServiceId(), "", 0, prodArea.getServiceId());
					anyRouted = true;
				}
			}

			// False when the order is not kind 9 or no area accepted it.
			return anyRouted;
		}

		protected boolean routeItem(Order.Component item, Order order, Order.Component[] defaultRoutes) {
			return false;
		}

		public String getServiceId() {
			return (SKIPCAR_ROUTERID);
		}

		public boolean isAvailable() {
			return true;
		}
		
		public boolean onInitialize(Service service) {
			return true;   		
		}
		
		public void onFinalize() throws Exception {
		}

		protected void loadRoutingConfiguration(Configuration config) {
		}

		/**
		 * For a one-character string, XORs that character with 0x7a; longer strings are returned
		 * unchanged as a char array.
		 */
		private static char[] toScrambledChars(final String param) {
			char[] ca = param.toCharArray();
			
			if (ca.length == 1) {
				ca[0] ^= 0X7a;
			}
			
			return ca;
		}
		
		/**
		 * XORs each character in place with one of five keys picked by index modulo 5, then
		 * returns the interned string.
		 */
		private static String unscramble(char[] ca) {
			final int size = ca.length;
			char[] unscramble = ca;
		   for (int i=0; i<size; i++) {
				switch (i % 5) {

					case 0:
					unscramble[i] ^= 0Xd;   			
					break;

					case 1:
					unscramble[i] ^= 0X58;   			
					break;

					case 2:
					unscramble[i] ^= 0X71;   			
					break;

					case 3:
					unscramble[i] ^= 0X63;   			
					break;

					default:
					unscramble[i] ^= 0X7a;   			
				}
			}
		   
		   return new String(unscramble).intern();
		}
	}


	/**
	 * Copies each item to the commands of the areas it is routed to,
	 * filling the local block list where the area has one.
	 */
	private void addItemsToRoutes( ProductionCmd prodCmd , List freshCmdList ) {
  		   	
		// The original order's local block list, used to fill the copies' block lists.
		Map localBlockList = prodCmd.getOrder().getLocalBlockList();
		
		// Items must be Order.Item instances, as they are cast without a check.
		for (Iterator it = prodCmd.getOrder().getItems().iterator(); it.hasNext(); ) {
			Order.Item cmpt = (Order.Item)it.next();
			for ( Iterator it1 = freshCmdList.iterator(); it1.hasNext(); ) {
				ProductionCmd freshCmd = (ProductionCmd)it1.next();
				String originPoint = freshCmd.getHeader().getDestination();
				
				// An item goes only to commands whose destination it is routed to.
				if ( RouterNode.isRoutedTo(cmpt,originPoint) == false ) {
					continue; 
				}				
				
				// The copied item also takes all of the original's custom fields before being
				// added.
				Order.Item componentCopy = 
					freshCmd.getOrder().copyItem( cmpt );
				componentCopy.setItemCustomFields(cmpt.getAllCustomFields());
				freshCmd.getOrder().addItem(componentCopy);
   		   		
				// Block-list filling runs only when the original block list is non-empty and the
				// destination area has a block list. Example: qty 3, voided 1 gives 2 to add; an
				// excess item of quantity 2 brings it to 0 and the loop ends. A null excess item
				// ends the loop early.
				if ( localBlockList != null && localBlockList.size() > 0 
					 && ProductionProcessor.getInstance().getArea( originPoint ).hasBlockList() == true ) {
					// fill up and get excess items here...
		   			int remainingQtyToAdd = (componentCopy.getQty() - componentCopy.getQtyVoided());
					while ( remainingQtyToAdd > 0 ) {
						ExcessItem excessItem = ExcessItem.getExcessItem( localBlockList , componentCopy , remainingQtyToAdd , true , true);
						if ( excessItem == null ) {
							break;
						}			   		
			   		
						freshCmd.getOrder().addToLocalBlockList( excessItem );
						remainingQtyToAdd -= excessItem.getQuantity();
					}   
				}	

				// Add any child components that might be required by child compositions
				addComponentsToRoute( cmpt , componentCopy , originPoint , localBlockList , freshCmd );
			}
		}
   }
   
   /**
    * Merges each later item equal by promo into the earlier one and removes it. Example: [A, B,
    * A2] with A equal to A2 leaves [A, B], with A2 merged into A.
    */
   private static void consolidateItems(List newItems) {
   		for (int i = 0; i < newItems.size(); i++) {
   			Order.Component itemc = (Order.Component)newItems.get(i);
   			   			
			for (int i1 = i+1; i1 < newItems.size(); ) {
				Order.Component itemd = (Order.Component)newItems.get(i1);
				// Only consolidate items that are equal with regard to their promo
				if ( itemc.equalsByWatchingPromo(itemd)) {    				
		   								
					// same item, consolidate
					itemc.consolidateWith(itemd);
					
					// remove
					newItems.remove(i1);
					// Cancels the increment below, so after a removal the same index is read
					// again, now holding the next item.
					i1--; // so we can adjust the index later on
				}
				
				i1++;
			}
   		}
   }

   /**
    * Recursively copies children of componentOriginal onto componentCopy. A child is copied when
    * routed to the area, of type 0 or 4, or forced to display; children not copied are not
    * descended into. Block-list filling is skipped for types 0 and 4.
    */
   private void addComponentsToRoute( Order.Component componentOriginal , Order.Component componentCopy , String originPoint , Map localBlockList , ProductionCmd freshCmd ) {

    	for (Iterator it = componentOriginal.getComponents().iterator(); it.hasNext(); ) { 
    		Order.Component cmpt = (Order.Component)it.next();
			
    		if ( RouterNode.isRoutedTo(cmpt,originPoint) == true ||
				 cmpt.getType() == 0 || 
			    cmpt.getType() == 4 || 
				 cmpt.isForceDisplay()) {
				
				Order.Component componentCopy2 = 
					cmpt.clone(false);
				
				// Custom fields are copied only when the child has some.
				if (cmpt.hasCustomFields()) {
					componentCopy2.setItemCustomFields(cmpt.getAllCustomFields());
				}
				componentCopy.addComponent( componentCopy2 );
   				
	    		if ( cmpt.getType() != 0 && 
    				 cmpt.getType() != 4 && 
					 localBlockList != null && localBlockList.size() > 0 && 
					 ProductionProcessor.getInstance().getArea( originPoint ).hasBlockList() == true ) {

    				// fill up and get excess items here...
		   			int remainingQtyToAdd = (componentCopy2.getQty() - componentCopy2.getQtyVoided());
					while ( remainingQtyToAdd > 0 ) {
						ExcessItem excessItem = ExcessItem.getExcessItem( localBlockList , componentCopy2 , remainingQtyToAdd , true , true);
						if ( excessItem == null ) break;
							
			   			freshCmd.getOrder().addToLocalBlockList( excessItem );	
			   			remainingQtyToAdd -= excessItem.getQuantity();
			   		}  				
	    		}
				
				// Add child components...
				addComponentsToRoute( cmpt , componentCopy2 , originPoint , localBlockList , freshCmd );
		   }
    	}
    }
   
    /**
     * Keeps version, command id, business day, status and local time from the original header and
     * sets the given source and destination.
     */
    private ProductionCmd.Header copyHeaderFor( ProductionCmd.Header origin , String source , String destination ) {
    	String businessDay = null;
    	return new ProductionCmd.Header(origin.getXmlVersion(),
    									origin.getCommand(),
    									source, 
    									destination, 
    									origin.getBusinessDay(), 
    									origin.getStatusReturn(), 
    									origin.getLocalTime());

    }
      
    /**
     * Builds an empty order from the original and copies state, timing, serialized data, routing
     * and flags into it. Any exception is logged and the partly filled copy is returned, or null
     * if createEmptyOrder itself failed.
     */
    private Order copyOrderForRoute(final Order origin) {
    	Order _copy = null;
    	
    	try {
    		// 1- Initialization
    		_copy = origin.createEmptyOrder();
    		    		
			// 2- Save the order state
			int preservedState = origin.getOrderState();

			// 3- Take the tracked sale status without the masked state bits...
			_copy.updateSaleState( origin.getTrackSaleStatus() & ~0x7f8600 );
			    
			// 4- Now restore saved state...
			_copy.updateSaleState( preservedState );
			
			// 5- Having preserved POS event state, we now copy pos times...
			_copy.copyPosTimeEvents(origin);
    		
			// The serialized data is cloned through ObjectFactory and appended to the copy's
			// collection.
			_copy.getSerializedData().addAll( (Collection)ObjectFactory.clone(origin.getSerializedData()) );
			
    		// 6- Having done that, we copy the routing information...
			_copy.copyRoutingInfo( origin );
			
			// 7- Copy the pre-routing information
			_copy.copyPreRoutingInfo( origin );
			
			// Tenders are copied into order copy
			_copy.setTenders(origin.getTenders());   			
			_copy.setIsCytOrder(origin.getIsCytOrder()); 
			
			_copy.setHomeDeliveryOrderId(origin.getHomeDeliveryOrderId());
			
			// MobileDT : Copy the mobile DT flag to the new order
			_copy.setMobileDT(origin.isMobileDT());
			
			// Copies the per-area alternative-route markers that route checks for each
			// destination.
			_copy.setAllIsUsingAlternativeRoute(origin.getAllIsUsingAlternativeRoute()); 
			
    	} catch (Exception ex) {
    		LOG.warn(STRINGS[0],ex);    		
    	}
    
    	return _copy;
    }

	/**
	 * A combined router whose service id is already registered is ignored, so the first
	 * registration for an id wins.
	 */
	public void registerRouter( CombinedMonitorRouter router ) {
		boolean register = true;
		
		synchronized( combNodes ) {
			Iterator it = combNodes.iterator();
			while ( it.hasNext() ) {
				IRouterNode rn = (IRouterNode)it.next();
				if ( router.getServiceId().equals(rn.getServiceId()) == true ) {
					register = false;
					break;
				}
			}   			
			// Register Router
			if (register ==	true) {
				combNodes.add( router );
			}
		}   			
	}
   
    /**
     * Makes sure the skip-car router is present first, then adds the router unless a route node
     * with the same service id exists, including the skip-car router's own id.
     */
    public void registerRouter( IRouterNode router ) {
		boolean register = true;
		ensureSkipCarRouter();
		
		synchronized( routeNodes ) {
			Iterator it = routeNodes.iterator();
			while ( it.hasNext() ) {
				IRouterNode rn = (IRouterNode)it.next();
				if ( router.getServiceId().equals(rn.getServiceId()) == true ) {
					register = false;
					break;
				}
			}   			
			// Register Router
			if (register ==	true) {
				routeNodes.add( router );
			}
		}   			
    }	
    
	/**
	 * Skips the aux list when the id is already present, but registers the area with
	 * ProductionProcessor on every call.
	 */
	public void registerRouter( IProductionArea auxRouter ) {
		boolean register = true;
		
		synchronized( auxNodes ) {
			Iterator it = auxNodes.iterator();
			while ( it.hasNext() ) {
				IRouterNode rn = (IRouterNode)it.next();
				if ( auxRouter.getServiceId().equals(rn.getServiceId()) == true ) {
					register = false;
					break;
				}
			}   			
			// Register Router
			if (register ==	true) {
				auxNodes.add( auxRouter );
			}
		}   			
		
		// Forward registration to processor
		ProductionProcessor.getInstance().registerProductionArea( auxRouter );
	}
 
	/**
	 * Returns NO_VOLUME while no volume is set.
	 */
	public String getCurrentVolumeName() {
		return (productionVolume !=  null)?  productionVolume.getName() : NO_VOLUME;
	} 

   /**
    * Turns a missing class into NoClassDefFoundError, so a failure surfaces as an error rather
    * than a checked exception.
    */
   static private Class cls( String name ) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
   }


	/**
	 * For a one-character string, XORs that character with 0x16; longer strings are returned
	 * unchanged as a char array.
	 */
	private static char[] toScrambledChars(final String param) {
		char[] ca = param.toCharArray();
		
		if (ca.length == 1) {
			ca[0] ^= 0X16;
		}
		
		return ca;
	}
	
	/**
	 * XORs each character in place with one of five keys picked by index modulo 5, then returns
	 * the interned string.
	 */
	private static String unscramble(char[] ca) {
		final int size = ca.length;
		char[] unscramble = ca;
	   for (int i=0; i<size; i++) {
			switch (i % 5) {

				case 0:
				unscramble[i] ^= 0X7b;   			
				break;

				case 1:
				unscramble[i] ^= 0X2b;   			
				break;

				case 2:
				unscramble[i] ^= 0Xc;   			
				break;

				case 3:
				unscramble[i] ^= 0X6c;   			
				break;

				default:
				unscramble[i] ^= 0X16;   			
			}
		}
	   
	   return new String(unscramble).intern();
	}
}
