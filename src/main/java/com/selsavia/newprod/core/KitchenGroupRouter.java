/*
 * Keeps an order's items within one kitchen group. processKitchenGroupstoHashMap builds the
 * queue-to-group map from the store's name table and the kitchen group configuration,
 * readConfigurations sets the two switches, and setProductionCmd supplies the command whose order
 * holds the selected group. isRouteAvailable and rerouteProductionArea then read that group and
 * may set it, with -1 meaning none is chosen yet, so the map and the command must be in place
 * before routing.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.KitchenGroup;
import com.selsavia.arch.config.wrappers.KitchenGroups;
import com.selsavia.arch.config.wrappers.NameTable;
import com.selsavia.arch.config.wrappers.Priority;
import com.selsavia.arch.config.wrappers.ProductionQueue;
import com.selsavia.arch.config.wrappers.Queue;
import com.selsavia.arch.config.wrappers.services.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KitchenGroupRouter {
	
	/**
	 * Keyed by queue id; a queue absent from the map is treated as belonging to no group and is
	 * always routable.
	 */
	private HashMap kitchenQueueGroup=new HashMap();
	private ProductionCmd productionCmd=null;
	public static final String OPERATION_MODE_SECTION = decode("<~<1{J{~gy$<4");
	public static final String CASCADE_ROUTING_SECTION = decode("o1/w$g<{4?~ <x$i{gZ/6{$~w{^6");
    public static final String PARAM_CASCADE_ROUTING_ENABLED = decode("|w{1/w$g<{?~<x$i{gH}k6{$~w{^6");
    public static final String ENABLE_KITCHEN_GROUPS = decode("  /g,5]wv{<1wy{4");
    
    private boolean enableKitchenGroups=false;
    private boolean cascadeRoutingEnabled=false;
    static Class routerClass;	
    private static final Log LOG = LogFactory.getLog(routerClass == null ? (routerClass = loadClass(decode("iii&mc{^;n1g1.38a<y~3[XZv"))) : routerClass);
	
	public void setProductionCmd(ProductionCmd productionCmd){
		this.productionCmd=productionCmd;
	}
	
	/**
	 * Returns true when grouping is off, cascade routing is on, or the queue has no group.
	 * Otherwise a group already chosen must match. With none chosen, a priority-1 queue, or an
	 * order with bit 2 of its track-sale status set, claims the queue's group for the order.
	 * Example: with the order at -1, a queue in group 3 with priority 1 gives true and sets 3,
	 * after which a queue in group 5 gives false.
	 */
	public boolean isRouteAvailable(String queueId){
		if(!enableKitchenGroups || cascadeRoutingEnabled){
			return true;
		}
		KitchenGroupData kitchenGroupData=(KitchenGroupData)kitchenQueueGroup.get(queueId);
		if(kitchenGroupData!=null){
				int selectedKitchenGroup=productionCmd.getOrder().getSelectedKitchenGroup();
				if(selectedKitchenGroup!=-1) {
					if(selectedKitchenGroup==kitchenGroupData.getKitchenGroup()){
						return true;
					}else{
						return false;
					}
				}else{
					if(kitchenGroupData.getPriority()==1 || (productionCmd.getOrder().getTrackSaleStatus() & 2) != 0){
						productionCmd.getOrder().setSelectedKitchenGroup(kitchenGroupData.getKitchenGroup());
						return true;
					}else{
						return false;
					}
					
				}
		}else{
			 return true;
		}
	
	}
	
	/**
	 * Checks each name-table queue against each production queue under each priority of each
	 * kitchen group, and records the group and priority ids for each match. A queue matched more
	 * than once keeps the last match in iteration order, and with no kitchen groups the stored map
	 * becomes empty.
	 */
	public HashMap processKitchenGroupstoHashMap(KitchenGroups kitchenGroups) {
		
		HashMap localKitchenQueueGroup=new HashMap();
		NameTable nameTable=null; 
		if(StoreDB.getInstance().getProduction()!=null && StoreDB.getInstance().getProduction().getNameTable()!=null){
			nameTable=StoreDB.getInstance().getProduction().getNameTable();
		}
		// Without a name table it returns an empty map and leaves the stored map unchanged, unlike
		// the other paths, which replace it at the end.
		if (nameTable==null) return localKitchenQueueGroup;
		
		ArrayList queues = nameTable.getQueue();
		if ((kitchenGroups != null) && (kitchenGroups.getKitchenGroup() != null))
			for (Queue queue : (ArrayList<Queue>) queues) {
				ArrayList kitchenGroupIter = kitchenGroups.getKitchenGroup();
				if (kitchenGroupIter == null) {
					LOG.error(strings[3]);
					break;
				}
				for (KitchenGroup kitchenGroup : (ArrayList<KitchenGroup>) kitchenGroupIter) {
					for (Priority priority : (ArrayList<Priority>) kitchenGroup.getPriority()) {
						for (ProductionQueue productionQueue : (ArrayList<ProductionQueue>) priority.getProductionQueue()) {
							// A production queue name refers to a queue by its type followed
							// directly by its short name.
							if (productionQueue.getName().equals(
									new StringBuffer().append(queue.getType()).append("").append(queue.getShortName()).toString())) {
								KitchenGroupData kitchenGroupData=new KitchenGroupData(kitchenGroup.getId(), queue.getId(), priority.getId());
								localKitchenQueueGroup.put(queue.getId(), kitchenGroupData);
							}
						}
					}
				}
			}
		kitchenQueueGroup=localKitchenQueueGroup;
		return localKitchenQueueGroup;
	}
	
	public HashMap getKitchenQueueGroup() {
		return kitchenQueueGroup;
	}

	public void setKitchenQueueGroup(HashMap kitchenQueueGroup) {
		this.kitchenQueueGroup = kitchenQueueGroup;
	}
	public boolean isEnableKitchenGroups() {
		return enableKitchenGroups;
	}

	public void setEnableKitchenGroups(boolean enableKitchenGroups) {
		this.enableKitchenGroups = enableKitchenGroups;
	}
	/**
	 * Boolean.valueOf gives true only for the text true in any case, so an absent or different
	 * value reads as false; the two switches come from different StoreDB configuration sources.
	 */
	public void readConfigurations(Service service){
		enableKitchenGroups = Boolean.valueOf(
				StoreDB.getInstance().getConfig().getParameter(OPERATION_MODE_SECTION,
						ENABLE_KITCHEN_GROUPS, strings[0]));
		
		cascadeRoutingEnabled = Boolean.valueOf(
				StoreDB.getInstance().getConfiguration().getParameter(strings[1],
						strings[2], strings[0]));
		
		
	}
	
	/**
	 * Filters areas down to the order's selected group. The input comes back unchanged, nulls
	 * included, when cascade routing is on or no group is chosen. Otherwise nulls are dropped, and
	 * an area is kept when its service id has no group or its group matches.
	 */
	public IProductionArea[] rerouteProductionArea(IProductionArea[] productionAreas){
		if(cascadeRoutingEnabled) return productionAreas;
		
		int length = productionAreas.length;
		List usableProductionAreas=new ArrayList();
		List unusableProductionAreas=new ArrayList(); 
		int selectedKitchenGroup=productionCmd.getOrder().getSelectedKitchenGroup();
		
		if(selectedKitchenGroup!=-1){
			for (int i = 0; i < length; i++) {
				if(productionAreas[i]!=null){
					IProductionArea productionArea=productionAreas[i];
					KitchenGroupData kitchenGroupData=(KitchenGroupData)kitchenQueueGroup.get(productionArea.getServiceId());
					if(kitchenGroupData!=null) {
						if(kitchenGroupData.getKitchenGroup()==selectedKitchenGroup){
							usableProductionAreas.add(productionAreas[i]);
							// A matching area is also recorded here, but this list is read only
							// when nothing was usable, so at that point it holds only areas of
							// other groups.
							unusableProductionAreas.add(productionAreas[i]);
						}else{
							unusableProductionAreas.add(productionAreas[i]);
						}
					}else{
						usableProductionAreas.add(productionAreas[i]);
					}
				}
			}
			// When every grouped area belongs to another group, the order switches to the first
			// such area's group and filtering repeats; that area now matches, so the second pass
			// returns at least it. Example: selected 2 with areas in groups 4 and 7 sets group 4
			// and keeps only the group-4 area.
			if(unusableProductionAreas.size() > 0 && usableProductionAreas.size() == 0 ){
				
				IProductionArea productionArea=(IProductionArea) unusableProductionAreas.get(0);
				KitchenGroupData kitchenGroupData=(KitchenGroupData)kitchenQueueGroup.get(productionArea.getServiceId());
				productionCmd.getOrder().setSelectedKitchenGroup(kitchenGroupData.getKitchenGroup());
				productionAreas = rerouteProductionArea(productionAreas);
				return productionAreas;
			}
			IProductionArea[] productionAreasFiltered=new IProductionArea[usableProductionAreas.size()];
			        return (IProductionArea[]) usableProductionAreas.toArray(productionAreasFiltered);
		}else{
			return productionAreas;
		}
	}
	
	static Class loadClass(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw new NoClassDefFoundError(localClassNotFoundException
					.getMessage());
		}
	} 

	private static String[] strings = new String[4];

	static {
		String enc[] = { 
				 "j[",  
				 "?^<[~$h;yymdz{*><e{f",
				 "~w{^6]o1/x4?~4|w{1/w$g<{?~4",
				 "<~<1{J{~gyC1:|;sZso"
					 };
		for (int n = 0; n < strings.length; n++)
			strings[n] = decode(enc[n]);

	}
		 

	private static String decode(String str) {
		char out[] = str.toCharArray();
		if (out.length == 1) out[0] ^= 1;
		for (int n = 0; n < out.length; n++) 
			switch (n % 5) {
			case 0: out[n] ^= 23;break;
			case 1: out[n] ^= 108;break;
			case 2: out[n] ^= 7;break;
			case 3: out[n] ^= 120;break;
			default: out[n] ^= 1;
		} 
		return new String(out).intern();
	}
}
