/*
 * Runs an expedition production area. onInitialize reads service and store configuration,
 * processCmd dispatches each incoming command by number, and processOrder carries an order through
 * state checks, tandem numbering and KVS sending. Out-of-sequence parking keeps orders in
 * forward-window and stall slots of a ParkingStructure, which only loadOutOfSequenceParams builds
 * during initialization. Slot occupancy is reloaded once from persistence, and placing or
 * releasing an order rewrites that slot's persisted order list through updateParkingLocation.
 * Auto-tandem logic renumbers queued drive-thru orders by booth and store mode, and the inner
 * ExpeditionFilter decides which commands and components reach the KVS displays. onInitialize must
 * run first, because the parking, runner, OAT and cascade settings keep their defaults until it
 * does.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.ParkingLocation;
import com.selsavia.arch.config.wrappers.ParkingStructure;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.persistence.IPersistenceWrite;
import com.selsavia.newprod.persistence.QueueInfo;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Specializes ProductionArea by overriding its command, KVS, tandem and filter hooks. All per-area
 * settings live in instance fields filled by onInitialize and setOATStatus, and the inner
 * ExpeditionFilter reads several of them directly.
 */
public class ExpeditionArea extends ProductionArea {

    /** auto tandem parameter */
    protected static final String AUTO_TANDEM = decode(toChars(""));
    /** skip car source parameter */
    private static final String SKIPCAR_PRDSRC = decode(toChars(""));
    /** notify store area enable */
    protected static final String NOTIFY_KVSSERVE_STOREAREA = decode(toChars(""));
    /** runner enable parameter */
    protected static final String RUNNER_ENABLED = decode(toChars(""));
    /** enable display order awaiting transport mnemonics on expedition screen */
    private static final String ENABLE_DISPLAY_OAT = decode(toChars(""));
    /**
     * Key of the boolean read from section strings[54] of the service configuration; when it is
     * true, onInitialize reads the quantities and builds the parking structure.
     */
    protected static final String OUT_OF_SEQUENCE_ENABLED = decode(toChars(""));
    /**
     * Section of the store-wide StoreDB configuration that holds the enable mode and both slot
     * quantities.
     */
    protected static final String SECTION_OUT_OF_SEQUENCE = decode(toChars(""));
    /**
     * Key of the mode string that loadOutOfSequenceParams lower-cases and compares against three
     * table entries to choose which slot kinds exist.
     */
    protected static final String PARAM_OUT_OF_SEQUENCE_ENABLE = decode(toChars(""));
    /**
     * Key of the stall count; its value goes through Integer.parseInt, so a non-numeric value
     * throws out of onInitialize.
     */
    protected static final String PARAM_OUT_OF_SEQUENCE_STALL_QTY = decode(toChars(""));
    /**
     * Key of the forward-window count, parsed the same way as the stall count.
     */
    protected static final String PARAM_OUT_OF_SEQUENCE_FWD_WINDOW_QTY = decode(toChars(""));
    /** expedition cascade routing section */
    protected static final String SECTION_CASCADE = decode(toChars(""));
    /**  cascade enabled parameter name */
    protected static final String PARAM_CASCADE_ENABLED = decode(toChars(""));
    /**  cascade's zone id parameter name */
    protected static final String[] PARAM_ZONEID = {decode(toChars("")),
        decode(toChars("")), decode(toChars(""))};

    /** string table used by messages and parameter keys */
    private static String[] strings = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars(""))
    };

    private static final Log LOG = LogFactory.getLog(ExpeditionArea.class);
    
    /** carSource for skip positive car reader */
    private String skipCarSource = null;
    /** auto tandem parameter */
    private boolean autoTandemFlag = false;
    /** runner enabled parameter */
    private boolean runnerEnabled = false;
    /** notify store area parameter */
    private boolean  notifyStoreArea;
    /** out-of-sequence */
    protected boolean outOfSequenceEnabled = false;
    /**
     * Lower-cased mode value, matched case-insensitively in loadOutOfSequenceParams; an
     * unrecognized value zeroes both quantities and leaves parking null.
     */
    protected String paramOOSEnable;
    /**
     * Number of stall slots; clamped to 1..20 or zeroed by the mode, and also the loop bound when
     * occupancy is reloaded.
     */
    protected int paramOOSStallQty;
    /**
     * Number of forward-window slots; clamped to 1..10 or zeroed by the mode.
     */
    protected int paramOOSFwdWindowQty;
    /** parking slots; location type 1 is a stall, 2 is a forward window */
    protected ParkingStructure parking;
    /** enable display OAT mnemonics on expedition screen (index to IProductionArea.OPTIONS) */
    private int oatOptionIndex;
    /** OAT display parameter value */
    private String oatDisplayValue;
    /** flag that indicates that occupied slots information already loaded 
     *  during startup */
    private boolean outOfSequenceLoaded = false;
    /** expedition's cascade routing enabled parameter */
    protected boolean cascadeEnabled;
    /** expedition's cascade zone id */
    protected String[][] cascadeZoneId;

    /** expedition's default out-of-sequence stall quantity */
    private static final int DEFAULT_OUT_OF_SEQUENCE_STALL_QTY = 2;
    /** expedition's default out-of-sequence forward window quantity */
    private static final int DEFAULT_OUT_OF_SEQUENCE_FWD_WINDOW_QTY = 1;
    /** expedition's out-of-sequence stall quantity valid range start */
    private static final int OUT_OF_SEQUENCE_STALL_QTY_RANGE_START = 1;
    /** expedition's out-of-sequence stall quantity valid range end */
    private static final int OUT_OF_SEQUENCE_STALL_QTY_RANGE_END = 20;
    /** expedition's out-of-sequence forward window quantity valid range start */
    private static final int OUT_OF_SEQUENCE_FWD_WINDOW_QTY_RANGE_START = 1;
    /** expedition's out-of-sequence forward window quantity valid range end */
    private static final int OUT_OF_SEQUENCE_FWD_WINDOW_QTY_RANGE_END = 10;
    
    /**
     * Allocates one cascade row per zone-id key. Each row stays null until onInitialize splits its
     * configured value, and checkCascadeRouting skips null rows.
     */
    public ExpeditionArea() {
        super();
        
        cascadeZoneId = new String[PARAM_ZONEID.length][];
    }
    
    /**
     * Reads configuration only when base initialization succeeds, and returns that same result.
     * With no configuration, fixed defaults apply; runnerEnabled, the cascade and out-of-sequence
     * settings then keep their field defaults.
     */
    public boolean onInitialize(com.selsavia.arch.config.wrappers.services.Service srv) {
        boolean rc = super.onInitialize(srv);
        if (rc) {
            // Marks every KVS display of this area with area type 1; a null kvs array is skipped.
            if (kvs != null) {
                for (int i = 0; i < kvs.length; i++) {
                    this.kvs[i].setAreaType(1);
                }
            }
            // If bit 2 is set in the statuses allowed to bump, the statistics start counting
            // serve-on-paid.
            if ((getStatusAllowedToBump() & 2) > 0) {
                getStatistic().enableServeOnPaid(true);
            }
            if (srv != null && srv.getConfiguration() != null) {
                // Defaults to empty when the key is absent; canHandleSkipCar later compares
                // sources against this value exactly.
                skipCarSource = srv.getConfiguration().getParameter(
                        strings[2], SKIPCAR_PRDSRC, "");
                // Boolean.valueOf yields false for null or for any text other than "true" in any
                // letter case; the same holds for the other flags below.
                autoTandemFlag = Boolean
                        .valueOf(srv.getConfiguration().getParameter(
                                strings[2], AUTO_TANDEM,
                                strings[40]));
                runnerEnabled = resolveRunnerEnabled(srv);
                notifyStoreArea = 
                Boolean.valueOf(srv.getConfiguration().getParameter(
                        strings[2], NOTIFY_KVSSERVE_STOREAREA,
                        strings[39])).booleanValue();

                // The enable flag comes from the service configuration, but the quantities and
                // mode come from the store-wide StoreDB configuration.
                outOfSequenceEnabled = Boolean.valueOf(
                        srv.getConfiguration().getParameter(strings[54], 
                        OUT_OF_SEQUENCE_ENABLED, strings[40])).booleanValue();
                if (outOfSequenceEnabled) {
                    paramOOSStallQty = Integer.parseInt(
                            StoreDB.getInstance().getConfiguration().getParameter 
                            (SECTION_OUT_OF_SEQUENCE, PARAM_OUT_OF_SEQUENCE_STALL_QTY, String.valueOf(DEFAULT_OUT_OF_SEQUENCE_STALL_QTY))); 
                    paramOOSFwdWindowQty = Integer.parseInt(
                            StoreDB.getInstance().getConfiguration().getParameter 
                            (SECTION_OUT_OF_SEQUENCE, PARAM_OUT_OF_SEQUENCE_FWD_WINDOW_QTY, String.valueOf(DEFAULT_OUT_OF_SEQUENCE_FWD_WINDOW_QTY))); 
                    
                    // Must follow both parseInt calls, because it validates the two quantities and
                    // sizes the ParkingStructure from them.
                    loadOutOfSequenceParams();
                }

                // The same lookup as setOATStatus, except that the raw value is not kept;
                // oatDisplayValue is only set there.
                String paramDisplayOAT = srv.getConfiguration().getParameter(
                    strings[2], ENABLE_DISPLAY_OAT, strings[4]);

                // Takes the first OPTIONS row whose first column equals the value. With no match,
                // oatOptionIndex keeps its previous value, which is 0 on first initialization.
                for (int i = 0; i < IProductionArea.OPTIONS.length; i++) {
                    if (paramDisplayOAT.equals(IProductionArea.OPTIONS[i][0])) {
                        oatOptionIndex = i;
                        break;
                    }
                }

                // The two-argument getParameter has no default, so an absent key leaves cascading
                // disabled.
                cascadeEnabled = Boolean.valueOf(
                        StoreDB.getInstance().getConfiguration().getParameter(SECTION_CASCADE,
                        PARAM_CASCADE_ENABLED)).booleanValue();
                if (cascadeEnabled) {
                    // Each configured zone value is split on '|': "A|B" becomes {"A","B"}. A zone
                    // without a value keeps a null row.
                    for (int i = 0; i < cascadeZoneId.length; i++) {
                        String param = StoreDB.getInstance().getConfiguration().getParameter(
                                SECTION_CASCADE, PARAM_ZONEID[i]);
                        if (param != null) {
                            cascadeZoneId[i] = StringHelper.split(param, '|');
                        }
                        
                    }
                }
                
            } else {
                // Fallback when the service has no configuration. Store-area notification defaults
                // to on here, while the configured path reads its own default.
                skipCarSource = "";
                autoTandemFlag = false;
                notifyStoreArea = true;
                oatOptionIndex = 0;
             }
        }
        return rc;
    }

    /**
     * Loads occupied slots information during startup.
     */
    private void loadOccupiedSlots() {
    	if (outOfSequenceLoaded) {
    		return;
    	}
    	//  loads occupied stalls
    	try {
    		IPersistenceRead p = ProductionProcessor.getInstance().getPersistenceReader();
    		// Stall rows are stored under strings[7] plus a 1-based slot number, so slot index 0
    		// is read from strings[7] + "1".
    		for (int i = 0 ; i < paramOOSStallQty; ++i) {
    			@SuppressWarnings("unchecked")
				List<String[]> data = p.retrieveLot(strings[7] + (i + 1));
    			for (int j = 0; j < data.size(); ++j) {
    				// Column 1 of each row holds the slot's order list, separated by strings[6].
    				String[] arr = data.get(j)[1].split(strings[6]);
    				// Splitting an empty string yields one empty element; that marks an empty
    				// slot, and the break ends the scan of this slot's rows.
    				if (arr.length == 1 && arr[0].equals("")) {
    					break;
    				}
    				for (int k = 0; k < arr.length; ++k) {
    					// Type 1 marks a stall; each listed entry is re-registered in slot i.
    					parking.setToOccupied(i, arr[k], 1); 
    				}
    			}
    		}
    		//  loads occupied forward window
    		for (int i = 0 ; i < paramOOSFwdWindowQty; ++i) {
    			@SuppressWarnings("unchecked")
				List<String[]> data = p.retrieveLot(strings[5] + (i + 1));
                for (int j = 0; j < data.size(); ++j) {
                	String[] arr = data.get(j)[1].split("");
                	if (arr.length == 1 && arr[0].equals("")) {
                		break;
                	}
                	for (int k = 0; k < arr.length; ++k) {
        				parking.setToOccupied(i, arr[k], 2); 
        			}
                }
            }
    		// Set only after both loops finish, so a partial load caused by an exception is
    		// retried later.
    		outOfSequenceLoaded = true;
    	} catch (SQLException ignore) {
    		ignore.printStackTrace();
    	}
    }
    
    /**
     * Stores occupied parking locations in parking table.
     */
    private void parkOrder(ProductionCmd cmd) {
    	Order o = cmd.getOrder();
    	IPersistenceWrite w = ProductionProcessor.getInstance().getPersistenceWriter();
    	String dest = null;

    	// Runs before the enable check; it returns early by itself only when parking is null.
    	cleanStaleLocations();
        if (!outOfSequenceEnabled || parking == null) {
        	return;
        } else {
        	loadOccupiedSlots();
        }
        
        // 512 is the bit toggled just before the call, so a toggle that clears it turns parking
        // into a release of the current location.
        if (!o.hasState(512)) {
        	releaseParkingLocation(o.getParkingLocation(), cmd, w);
        	return;
        }
        
        dest = strings[61];
        boolean bStored = false;
        //  forward window
        for (int i = 0; i < parking.getForwardLocations().length && !bStored; ++i) {
        	if (parking.isFree(i, 2)) {
        		bStored = true;
            	// A slot entry is the order key, major and minor concatenated in that order;
            	// releaseParkingLocation later locates it with parking.find using the same three
            	// values.
            	parking.setToOccupied(i, o.getOrderKey() + "" + o.getMajor() +
        			"" + o.getMinor(), 2);
            	dest = strings[5] + (i + 1);
            	// A failed table write is ignored, so the slot stays occupied in memory even when
            	// the persisted list was not updated.
            	try {
        			String listOfOrders = getLocationOrders(i, 2);
					w.updateParkingLocation(dest, listOfOrders);
				} catch (SQLException ignore) {
				}
        	} else if (o.getMinor() > 0) {
        		String s = getLocationOrders(i, 2);
        		String major = s.split(strings[6])[0].split("")[1];
        		if (o.getMajor() == Integer.parseInt(major)) {
        			bStored = true;
                	parking.setToOccupied(i, o.getOrderKey() + "" + o.getMajor() +
                		"" + o.getMinor(), 2);
                	dest = strings[5] + (i + 1);
                	try {
            			String listOfOrders = getLocationOrders(i, 2);
    					w.updateParkingLocation(dest, listOfOrders);
    				} catch (SQLException ignore) {
    				}
        		}
        	}
        }
        //  stall
        for (int i = 0; i < parking.getStallLocations().length && !bStored; ++i) {
        	if (parking.isFree(i, 1)) {
        		bStored = true;
            	parking.setToOccupied(i, o.getOrderKey() + "" + o. getMajor() +
        			"" + o.getMinor(), 1);
            	dest = strings[7] + (i + 1);
            	try {
            		String listOfOrders = getLocationOrders(i, 1);
					w.updateParkingLocation(dest, listOfOrders);
				} catch (SQLException ignore) {
				} 
        	} else if (o.getMinor() > 0) {
        		String s = getLocationOrders(i, 1);
        		String major = s.split(strings[6])[0].split("")[1];
        		if (o.getMajor() == Integer.parseInt(major)) {
            		bStored = true;
                	parking.setToOccupied(i, o.getOrderKey() + "" + o. getMajor() +
                		"" + o.getMinor(), 1);
                	dest = strings[7] + (i + 1);
                	try {
                		String listOfOrders = getLocationOrders(i, 1);
    					w.updateParkingLocation(dest, listOfOrders);
    				} catch (SQLException ignore) {
    				} 
        		}
        	}
        }
        // Set even when no slot accepted the order, in which case the order carries the fallback
        // value.
        o.setParkingLocation(dest);
    }
    
    /** Determines if parking location order is stale or not.
     * 
     *  @param slotIdx the slot Index
     *  @param type type of slot
     *  @return true if parking location contains 
     *               stale order, otherwise, false.
     */
	private boolean isStaleLocation(int slotIdx, int type) {
		ParkingLocation pl = null;
		String loc = "";
		
        if (type == 2) {
        	loc = strings[5];
            pl = parking.getForward(slotIdx);
        }
        else if (type == 1) {
        	loc = strings[7];
        	pl = parking.getStall(slotIdx);
        }
        // A slot whose order list is empty cannot hold a stale order.
        if (pl.getListOfOrdersOnString().length() == 0) {
        	return false;
        }
        if (!(type == 2) && !(type == 1)) {
        	return false;
        }
        IPersistenceRead pr =
            ProductionProcessor.getInstance().getPersistenceReader();
        String orderKey = pl.getListOfOrdersOnString().split("")[0];
        if (!pr.checkOrderExists(orderKey)) {
        	LOG.warn(
        		strings[29] + loc + strings[28] + orderKey + strings[30]);
        }
		return !pr.checkOrderExists(orderKey);
	}
	
	/** Clean stale parking locations.
	 */
	private void cleanStaleLocations() {
		if (parking == null) {
			return;
		}
		// The persisted occupancy must be in memory before slots are inspected; otherwise a slot
		// would look free.
		loadOccupiedSlots();
        for (int slotIdx = 0; slotIdx < parking.getForwardLocations().length; ++slotIdx) {
        	if (!parking.isFree(slotIdx, 2)) {
        		if (parking.getForward(slotIdx).getOrderKeySize() > 0) {
        			if (isStaleLocation(slotIdx, 2)) {
        				parking.clearOrder(slotIdx, 2, 0);
        			}
        		}
        	}
        }
        for (int slotIdx = 0; slotIdx < parking.getStallLocations().length; ++slotIdx) {
        	if (!parking.isFree(slotIdx, 1)) {
        		if (parking.getStall(slotIdx).getOrderKeySize() > 0) {
        			if (isStaleLocation(slotIdx, 1)) {
        				parking.clearOrder(slotIdx, 1, 0);
        			}
        		}
        	}
        }
	}
	
	/** Gets order list.
	 * 
	 * @param s index of parking location
	 * @param t type of parking location
	 * @return list of orders
	 */
	private String getLocationOrders(int s, int t) {
		if (2 == t) {
			return parking.getForward(s).getListOfOrdersOnString();
		}
		return parking.getStall(s).getListOfOrdersOnString(); 
	}
	
	/**
	 *  Loads properties about out-of-sequence 
	 */
	private void loadOutOfSequenceParams() {
		paramOOSEnable = 
    		StoreDB.getInstance().getConfiguration().getParameter
            	(SECTION_OUT_OF_SEQUENCE, PARAM_OUT_OF_SEQUENCE_ENABLE,
	            		strings[11]).toLowerCase();
        // Both sides are lower-cased, so the comparison ignores letter case.
        if (paramOOSEnable.equals(strings[9].toLowerCase())) {
        	if (isOutOfRange(paramOOSStallQty, OUT_OF_SEQUENCE_STALL_QTY_RANGE_START,
        			OUT_OF_SEQUENCE_STALL_QTY_RANGE_END)) {
        		LOG.warn(strings[18] + paramOOSStallQty +
        				strings[12] + OUT_OF_SEQUENCE_STALL_QTY_RANGE_START + 
        				strings[14] + OUT_OF_SEQUENCE_STALL_QTY_RANGE_END +
        				strings[19] + strings[13] + DEFAULT_OUT_OF_SEQUENCE_STALL_QTY + strings[17]);
        		paramOOSStallQty = DEFAULT_OUT_OF_SEQUENCE_STALL_QTY;
        	}
        	if (isOutOfRange(paramOOSFwdWindowQty, OUT_OF_SEQUENCE_FWD_WINDOW_QTY_RANGE_START,
        			OUT_OF_SEQUENCE_FWD_WINDOW_QTY_RANGE_END)) {
        		LOG.warn(strings[20] + paramOOSFwdWindowQty +
        				strings[15] + OUT_OF_SEQUENCE_FWD_WINDOW_QTY_RANGE_START + 
        				strings[14] + OUT_OF_SEQUENCE_FWD_WINDOW_QTY_RANGE_END +
        				strings[19] + strings[13] + DEFAULT_OUT_OF_SEQUENCE_FWD_WINDOW_QTY + strings[17]);
        		paramOOSFwdWindowQty = DEFAULT_OUT_OF_SEQUENCE_FWD_WINDOW_QTY;
        	}
        } else if (paramOOSEnable.equals(strings[10].toLowerCase())) {
        	if (isOutOfRange(paramOOSStallQty, OUT_OF_SEQUENCE_STALL_QTY_RANGE_START,
        			OUT_OF_SEQUENCE_STALL_QTY_RANGE_END)) {
        		LOG.warn(strings[18] + paramOOSStallQty +
        				strings[12] + OUT_OF_SEQUENCE_STALL_QTY_RANGE_START + 
        				strings[14] + OUT_OF_SEQUENCE_STALL_QTY_RANGE_END +
        				strings[19] + strings[13] + DEFAULT_OUT_OF_SEQUENCE_STALL_QTY + strings[17]);
        		paramOOSStallQty = DEFAULT_OUT_OF_SEQUENCE_STALL_QTY;
        	}
        	// Stall-only mode; the forward-window count is forced to 0 without a range check.
        	paramOOSFwdWindowQty = 0;
        } else if (paramOOSEnable.equals(strings[16].toLowerCase())) {
        	// Forward-window-only mode; the stall count is forced to 0 before the window count is
        	// checked.
        	paramOOSStallQty = 0;
        	if (isOutOfRange(paramOOSFwdWindowQty, OUT_OF_SEQUENCE_FWD_WINDOW_QTY_RANGE_START,
        			OUT_OF_SEQUENCE_FWD_WINDOW_QTY_RANGE_END)) {
        		LOG.warn(strings[20] + paramOOSFwdWindowQty +
        				strings[15] + OUT_OF_SEQUENCE_FWD_WINDOW_QTY_RANGE_START + 
        				strings[14] + OUT_OF_SEQUENCE_FWD_WINDOW_QTY_RANGE_END +
        				strings[19] + strings[13] + DEFAULT_OUT_OF_SEQUENCE_FWD_WINDOW_QTY + strings[17]);
        		paramOOSFwdWindowQty = DEFAULT_OUT_OF_SEQUENCE_FWD_WINDOW_QTY;
        	}
        } else {
    		paramOOSStallQty = 0;
    		paramOOSFwdWindowQty = 0;
    		return;
    	}
        // The constructor takes the forward-window count first and the stall count second; a count
        // of 0 gives no slots of that kind.
        parking = new ParkingStructure(paramOOSFwdWindowQty, paramOOSStallQty);
	}
	
	/**
	 * Determines if parameter is in range or not
	 * 
	 * @param param parameter
	 * @param lbound lower bound
	 * @param ubound upper bound
	 * @return true if configuration parameter is out of range, otherwise, false
	 */
	private boolean isOutOfRange(int param, int lbound, int ubound) {
		return param < lbound || param > ubound;
	}
	
    /**
     * Re-reads the OAT display option and stores the raw value. createKvs passes that value to
     * each display, and addOatTimeEvent acts only when it is non-null. Without configuration
     * nothing changes.
     */
    protected void setOATStatus(com.selsavia.arch.config.wrappers.services.Service srv) {
        if (srv != null && srv.getConfiguration() != null) {
            oatDisplayValue = srv.getConfiguration().getParameter(
                strings[2], ENABLE_DISPLAY_OAT, strings[4]);
            for (int i = 0; i < IProductionArea.OPTIONS.length; i++) {
                if (oatDisplayValue.equals(IProductionArea.OPTIONS[i][0])) {
                    oatOptionIndex = i;
                    break;
                }
            }
        }

    }
    
    /**
     * Creates the display through the interface registered under strings[41], passing this area's
     * settings, the current OAT value (null until setOATStatus has run) and the alternative
     * locale.
     */
    protected KVSDisplay createKvs(String qname) {
        Locale alternativeLocale = I18nMessage.getAlternativeLocale();
        
        return IProductionInterface.Instance.getInterface(
            strings[41]).createKVSDisplay(
                getServiceId(), 
                qname,
                getQueueName(), isDecomposeVM(),
                isBumpOnTotal(), oatDisplayValue, 
                alternativeLocale, getFilter(), 1);        
    }
    
    /**
     * An explicit runner parameter wins. When it is absent, the runner is enabled only if this
     * area's type equals strings[3].
     */
    private boolean resolveRunnerEnabled(Service srv) {
        String param = srv.getConfiguration().getParameter(
                strings[2], RUNNER_ENABLED);
        boolean rc = false;
        if (param != null) {
            rc = Boolean.valueOf(param).booleanValue();
        } else if (strings[3].equals(this.getType())) {
            rc = true;
        }
        return rc;
    }
    
    /**
     * Dispatches by command number. Some commands go to the base area, some only to the KVS, some
     * are ignored, and the rest run through processOrder.
     */
    public void processCmd(ProductionCmd cmd) throws RecoverableException {
        switch (cmd.getHeader().getCommand()) {
        // Command 66 sets sale state 1 and a success status before the order is processed.
        case 66:
            cmd.getOrder().updateSaleState(1);
            cmd.getHeader().setStatusReturn(0);                
            
            processOrder(cmd);
            break;        
        // Commands 3 to 5 are processed only if handleTandemHold accepts them; a rejected command
        // returns with status -1 and skips autoDelPicture.
        case 3:
        case 4:
        case 5:
            if (!handleTandemHold(cmd)) {
                return;
            }
            processOrder(cmd);
            autoDelPicture(cmd);
            break;        
        case 22:
        case 27:
        case 34:
        case 45:
        case 48:
            super.processCmd(cmd);
            break;        
        // Command 23 also frees the parking slots of the stored commands whose ids it carries.
        case 23:
            super.processCmd(cmd);
            releaseStoredCmds(cmd);
            break;
        case 89:
        case 90:
            super.processCmd(cmd);
            break;
        // Command 70 only copies the mobile status parameter onto the order and reports success;
        // it does not reach processOrder or the KVS.
        case 70:
            cmd.getOrder().setMobileOrderStatus((String) cmd.getParameter(strings[53]));
            cmd.getHeader().setStatusReturn(0);
            break;
        case 42:
            fillAffectedCmds(cmd);
            break;
        case 74:
            // Command 42 fills the affected commands for one booth from the queue; it neither
            // processes an order nor sends anything.
            processGetRoutes(cmd);
            break;
        case 26:
            processGetPropertiesCmd(cmd);
            break;
        case 29:
            processRotate(cmd);
            sendToKvs(cmd);
            break;
        // Command 36 may arrive without an order; handleNoOrderCmd tries to load one by booth, and
        // if none is found processing stops here.
        case 36:
            handleNoOrderCmd(cmd);
            if (cmd.getOrder() == null) {
                break;
            }
            processOrder(cmd);
            break;
        // With the runner enabled, the same command object is sent twice, first as 43 with
        // parameter strings[52] set and then as 57. Afterwards it is restored to 44 with the
        // parameter cleared, so callers get it back as it came.
        case 44:
            if (!runnerEnabled) {
                break;
            }
            cmd.getHeader().setCommand(43);
            cmd.setParameter(strings[52], strings[39]);
            sendIfRunner(cmd);

            cmd.getHeader().setCommand(57);
            sendIfRunner(cmd);
            
            cmd.getHeader().setCommand(44);
            cmd.setParameter(strings[52], null);
            break;
        case 43:
        case 57:
            sendIfRunner(cmd);
            break;
        case 28:
        case 67:
        case 71:
        case 93:
            sendToKvs(cmd);            
            break;
        // Commands 41, 51 and 52 are accepted and ignored.
        case 41:
        case 51:
        case 52:
            break;
        case 81:
        case 87:
            processEnableAutoMerge(cmd);
            break;
        case 82:
            processInitAutoMerge(cmd);
            break;
        case 88:
            processResetLoadBalance(cmd);
            break;
        // Any other command, including 12, runs through processOrder and then the picture hook.
        default:
            processOrder(cmd);
            autoDelPicture(cmd);
        
            break;
        }                
    }
    
    /** Retrieves the picture of an order from the persistence layer and
        attaches it to the command.
     */
    protected void processGetPicture(ProductionCmd cmd) {        
        try {        
            IPersistenceRead rd = ProductionProcessor.getInstance().getPersistenceReader();
            byte[] image = rd.retrievePictureByOrderKey((String) cmd.getParameter(strings[49]));
            if (image == null) {
                cmd.setParameter(strings[47], strings[48]);
                return;
            }
            cmd.setParameter(strings[47], strings[51]);        
            cmd.setPayload(image);
            
        } catch (RecoverableException e) {
            cmd.setParameter(strings[47], strings[46]);
            LOG.error(strings[50], e);            
        }
    }

    
    /**
     * Empty hook called after order commands; subclasses may override it.
     */
    protected void autoDelPicture(ProductionCmd cmd) {
    }
    
    /**
     * The parameter strings[27] lists stored-command ids separated by '|'; "12|15" releases the
     * slots of stored commands 12 and 15. Any exception, such as a non-numeric id, silently ends
     * the loop and leaves later ids unreleased.
     */
    private void releaseStoredCmds(ProductionCmd cmd) {
        if (parking == null) {
            return;
        }
        try {
            IPersistenceRead pr = ProductionProcessor.getInstance().getPersistenceReader();
            String[] ids = StringHelper.splitOnChar((String) cmd.getParameter(strings[27]), '|');
            for (int i = 0; i < ids.length; i++) {
                ProductionCmd stored = pr.retrieveStoredCmd(Integer.parseInt(ids[i]));
                String dest = stored.getOrder().getParkingLocation();
                if (dest != null) {
                    releaseParkingLocation(dest, stored, ProductionProcessor.getInstance().getPersistenceWriter());
                }
            }
        } catch (Exception e) {
        	//  nop
        }
        
    }

    private void sendIfRunner(ProductionCmd cmd) {
        if (runnerEnabled) {
            sendToKvs(cmd);
        }
    }
    
    /**
     * Suborder impersonation is set up before the switch and undone in finally, so it is restored
     * even on the early return in command 15 or on an exception.
     */
    protected void processKvsCommand(ProductionCmd cmd) {
        cmd.impersonateSuborder();
        try {
        IPersistenceWrite w = ProductionProcessor.getInstance().getPersistenceWriter();
        switch (cmd.getHeader().getCommand()) {
        // Command 13 sets production state 131072 outright.
        case 13:
            cmd.updateProductionState(131072);
            break;
        case 39:
            // Command 39 keeps only the current state bits inside mask 0x7f8600, clears one bit
            // and sets 0x8000. An OAT queue with dual-point double bump clears 0x200; any other
            // queue clears 0x10000. Example on the second path: 0x10200 becomes 0x200, then
            // 0x8200.
            if (ProductionProcessor.getInstance().isDualPointDoubleBumpEnabled() && getFilter().isOATQueue()) {
                cmd.updateProductionState((cmd.getOrder().getOrderState() & 0x7f8600 &
                    ~0x200) |
                0x8000);
            } else {
                cmd.updateProductionState((cmd.getOrder().getOrderState() & 0x7f8600 &
                        ~0x10000) |
                0x8000);
            }
            cmd.getOrder().deliverProduced(0L);
            // Only command 39 notifies other queues; command 40 does not.
            notifyQueues(cmd, 39);
            break;
        case 40:
            // Keeps the masked bits and sets 0x18000; the order is delivered as produced, as in
            // command 39.
            cmd.updateProductionState(cmd.getOrder().getOrderState() & 0x7f8600 |
                0x18000);
                cmd.getOrder().deliverProduced(0L);
            break;
        case 15:
            // Orders with track sale state 8192 are left alone, before any toggle happens.
            if (cmd.getOrder().hasTrackSaleState(8192)) {
                return;
            }
            // XOR flips bit 0x200, and parkOrder then parks the order if the bit is now set or
            // releases its slot if it is now clear.
            cmd.updateProductionState(cmd.getOrder().getOrderState() ^ 0x200);
            parkOrder(cmd);
            break;
        case 72:
            // Command 72 keeps the masked bits and sets 0x100000.
            cmd.updateProductionState(cmd.getOrder().getOrderState() & 0x7f8600 |
                    0x100000);
            break;
        case 76:
            advanceParking(cmd);
            break;
        default:
            // Other commands go to the base area; when the command is 12, counters are reset, the
            // order is delivered and its parking slot is freed.
            super.processKvsCommand(cmd);
            if (cmd.isCommand(12)) {
                cmd.getOrder().resetTotalCounterWhenServed();
                cmd.getOrder().deliverProduced(0L);
                releaseParkingLocation(cmd.getOrder().getParkingLocation(), cmd, w);
            }
            break;
        }
        } finally {
            cmd.restoreSuborderImpersonation();
        }
    }
    
    /**
     * Frees the order's current slot and moves it to the next entry in parking.places, wrapping
     * around. With three places, index 2 moves to (2+1)%3 = 0. A location not in the list gives
     * index -1, which becomes 0, the first place.
     */
    private void advanceParking(ProductionCmd cmd) {
    	IPersistenceWrite w = ProductionProcessor.getInstance().getPersistenceWriter();       	
    	Order o = cmd.getOrder();
        String dest = o.getParkingLocation();
        releaseParkingLocation(dest, cmd, w);

        int idx = indexOfPlace(dest);
        idx = (idx + 1) % parking.places.length;
        assignParkingLocation(o, parking.places[idx], w);
    }
    
    /** Marks new parking location as occupied in parking table.
     * 
     * @param o order
     * @param destination  slot location
     * @param w ProductionWriter
     */
    private void assignParkingLocation(Order o, final String destination, IPersistenceWrite w) {
        o.setParkingLocation(destination); 
    	if (destination.startsWith(strings[5])) {
    		int slotIdx = Integer.parseInt(destination.substring(strings[5].length())) - 1;
        	parking.setToOccupied(slotIdx, o.getOrderKey() + "" + o.getMajor() +
        			"" + o.getMinor(), 2);
        	try {
        		String listOfOrders = getLocationOrders(slotIdx, 2);
				w.updateParkingLocation(destination, listOfOrders);
			} catch (SQLException ignore) {
			}
        } else if (destination.startsWith(strings[7])) {
    		int slotIdx = Integer.parseInt(destination.substring(strings[7].length())) - 1;
        	parking.setToOccupied(slotIdx, o.getOrderKey() + "" + o.getMajor() +
        			"" + o.getMinor(), 1);
        	try {
        		String listOfOrders = getLocationOrders(slotIdx, 1);
				w.updateParkingLocation(destination, listOfOrders);
			} catch (SQLException ignore) {
			} 
        }
    }
        
    /**
     * Linear search by equality; dest must be non-null, since equals is called on it. Returns -1
     * when the location is not found.
     */
    private int indexOfPlace(String dest) {
        for (int i = 0; i < parking.places.length; ++i) {
            if (dest.equals(parking.places[i])) {
                return i;
            }
        }
        return -1;
    }
    
    /** Releases occupied parking location.
     * 
     * @param dest currently occupied location
     * @param cmd order
     * @param w ProductionWriter
     */
    private void releaseParkingLocation(String dest, ProductionCmd cmd, IPersistenceWrite w) {
    	if (dest != null && parking != null) {
    		loadOccupiedSlots();
        	Order o = cmd.getOrder();
        	if (dest.startsWith(strings[7])) {
        		int slotIdx = Integer.parseInt(dest.substring(strings[7].length())) - 1;
        		int orderIdx = parking.find(o.getOrderKey(), o.getMajor(),
        				o.getMinor(), 1, slotIdx);
        		if (orderIdx >= 0) {
        			parking.clearOrder(slotIdx, 1, orderIdx);
        		}
	        	try {
	        		String listOfOrders = getLocationOrders(slotIdx, 1);
					w.updateParkingLocation(dest, listOfOrders);
				} catch (SQLException ignore) {
				} 
	        } else if (dest.startsWith(strings[5])) {
	    		int slotIdx = Integer.parseInt(dest.substring(strings[5].length())) - 1;
	    		int orderIdx = parking.find(o.getOrderKey(), o.getMajor(),
	    				o.getMinor(), 2, slotIdx);
        		if (orderIdx >= 0) {
        			parking.clearOrder(slotIdx, 2, orderIdx);
        		}
	        	try {
	        		String listOfOrders = getLocationOrders(slotIdx, 2);
					w.updateParkingLocation(dest, listOfOrders);
				} catch (SQLException ignore) {
				}
	        }
    	}
    }
    
    /**
     * Ticks only drive the auto-grill processing; no base tick handling runs here.
     */
    protected void processTickCmd(ProductionCmd cmd) {
    	processAutoGrillTickCmd();
    }
    
    /**
     * Steps run in this order: refresh items, add a time event, check the push-away gate, check
     * order state, tandem numbering and production start time. Then KVS commands go through
     * processKvsCommand, while other commands go through the bump-on-total and grill steps.
     * Suborders are updated and the result is sent to the KVS last.
     */
    protected void processOrder(ProductionCmd cmd) 
            throws RecoverableException {
        
        if (cmd.getOrder() != null) {
            refreshItems(cmd, cmd.getOrder().getItems());
        }
        addTimeEvent(cmd);

    // A command that cannot be pushed away stops here, before any state change and before anything
    // is sent to the KVS.
    if (!canPushAway(cmd)) { 
            return;
    }
        checkOrderState(cmd);
        handleTandemNumbering(cmd);

        // Orders whose queue is listed in a cascade zone do not get a production start time here.
        if (!checkCascadeRouting()) {
            checkProductionStartTime(cmd);
        }

        if (cmd.isKvsCommand()) {
            cmd.impersonateSuborder();
            try {
                processKvsCommand(cmd);
            
                // After commands 12, 15 and 76, the store area is told about the order when
                // notification is enabled.
                switch(cmd.getHeader().getCommand()) {
                case 12:
                case 15:
                case 76:
                    if (notifyStoreArea) {
                        notifyStoreAreaAbout(cmd);
                    }
                    break;
                }
            } finally {
                cmd.restoreSuborderImpersonation();
            }
        } else {
            handleBumpOnTotal(cmd);
            sendToGrillPrinter(cmd);
        }
        updateSubOrders(cmd);
        sendToKvs(cmd);
    }
    
    /**
     * Adds OAT time event.
     */
    protected void addOatTimeEvent(ProductionCmd cmd) {
        Order  order = cmd.getOrder();
        if (oatDisplayValue != null && order != null && 
                order.getTimeEvent(23) == null) {
                                        
                updateOrderTandemNumber(cmd, Order.extractTandemType(
                    cmd.getOrder().getTandem()));
                order.addTimeEvent(23);
                LOG.debug(strings[22] 
                            + cmd.getOrder().getOrderKey() 
                            + strings[21]);
                        
        }

    }
    
    /** Marks the production start time of mobile drive-thru orders.
     */
    protected void checkProductionStartTime(ProductionCmd cmd) {
        if (cmd.getOrder() != null && cmd.getOrder().isMobileDT()) {
            int paramHideMobileDT = cmd.getOrder().getHideMobileDTStatus();
            
            if (!cmd.isKvsCommand() && cmd.getOrder() != null &&
                (paramHideMobileDT == 0 || cmd.getOrder().hasHideMobileDTStatus(3))) {
                cmd.getOrder().markProductionStartTime();
            }
        }
    }    

    /**
     * Adds the net quantity to the running total. With decompose 4, quantity 3 and 1 voided, it
     * returns 6. Already-printed grill quantities are looked up for the same net quantity.
     */
    protected int refreshItem(ProductionCmd cmd, int decompose, Order.Component c) {
        int qty = c.getQty() - c.getQtyVoided();
        getAlreadyPrintedGrill(cmd, c, qty);

        return decompose+qty;        
    }

    /**
     * After base cleanup, when store-area notification is on, each affected order's stored command
     * is looked up by sequence number. Those with a known destination area are grouped by that
     * area's service id, switched to command 12 and time-stamped. One cleanup command then carries
     * the whole map to SosProcessor.
     */
    protected void processCleanupOrders(ProductionCmd cmd) {
        
        super.processCleanupOrders(cmd);
        List to = cmd.getAffectedCmds();
        // TreeMap keeps the groups sorted by service id.
        TreeMap m = new TreeMap();
        if (to != null && notifyStoreArea) {
            IPersistenceRead pr = 
            ProductionProcessor.getInstance().getPersistenceReader();            
            for (ListIterator li = to.listIterator(); li.hasNext();) {
            
                ProductionCmd affected = (ProductionCmd) li.next();
                try {
                    ProductionCmd stored = pr.retrieveStoredCmd(affected.getOrder().getSeqNo());
                    if (stored != null) {
                        IProductionArea area = ProductionProcessor.getInstance().getArea(
                                stored.getHeader().getDestination());
                        if (area != null) {
                            List container = (List) m.get(area.getServiceId());
                            if (container == null) {
                                container = new LinkedList();
                                m.put(area.getServiceId(), container);
                            }
                            container.add(stored);
                            stored.getHeader().setCommand(12);
                            addTimeEvent(stored);
                            // ListIterator.add inserts the stored command just before the element
                            // next() would return, so the loop does not revisit it; it does become
                            // part of the command's affected list.
                            li.add(stored);
                        }
                    }
                } catch (RecoverableException ignore) {
                }
            }

            // The cleanup command copies only the header's command, originator and destination,
            // and carries no order.
            ProductionCmd.Header h= new ProductionCmd.Header(cmd.getHeader().getCommand(), 
                    cmd.getHeader().getOriginator(),
                    cmd.getHeader().getDestination());
            ProductionCmd cleanup = new ProductionCmd(h, (Order) null, null);
            cleanup.setParameter(strings[58], m);
            try {
                SosProcessor.getInstance().processSosCmd(cleanup, false);
            } catch (SosProcessor.SosProcessorException e) {
                LOG.debug(strings[60] + e);
                e.printStackTrace();
            } catch (InterruptedException e) {
                LOG.debug(strings[59] + e);
                e.printStackTrace();
            }

        }
    }
    
    /**
     * Only top-level commands (suborder id 0 or less) for orders not delivered early qualify. A
     * stored destination different from this command's destination is bumped; a matching one is
     * only logged. No stored destination leaves a debug line.
     */
    protected void notifyStoreAreaAbout(ProductionCmd cmd ) {

        if (cmd.getHeader().getSuborderId() <= 0 && !cmd.getOrder().isDeliveryEarly()) {
            int seqno = cmd.getOrder().getSeqNo();
            QueueInfo i = retrieveStoredInfo(seqno);
            String dest = i.getDest();
            if (dest != null) {
                if (!cmd.getHeader().getDestination().equals(dest)) {
                    bumpToStoreArea(cmd, dest, seqno);
                } else {
                    LOG.info(strings[44]
                             + i.getOrderKey());
                } 
                return;
            }
            LOG.debug(strings[43] + seqno + strings[45]);
        }
    }

    /**
     * Sends a copy of the command to another service, using a minimal order that carries only the
     * sequence number; every other constructor argument is -1, false or null. The order is flagged
     * as bumped from expedition, and any failure is logged as a warning that names the command.
     */
    private void bumpToStoreArea(ProductionCmd cmd, String serviceId, int seq) {
        try {
            Order order = new Order(-1, -1, -1, -1,
                seq, -1, -1, -1, false, null, null,
                -1);                        
            ProductionCmd.Header h = new ProductionCmd.Header(-1, cmd.getHeader().getCommand(), getServiceId(), 
                    serviceId, null, 
                    -1, null);
            ProductionCmd destCmd = new ProductionCmd(h, order, null);
            destCmd.getOrder().setBumpedFromExpedition(true);
            
            ProductionProcessor.getInstance().processCmd(destCmd, false);
         }
        catch (Exception e) {
            LOG.warn(strings[24] + serviceId 
                    + strings[25] + ProductionCmd.Header.COMMANDS[cmd.getHeader().getCommand()]
                     + strings[23] + getServiceId(), e);
        }
    }


    /**
     * True only when auto tandem is enabled and the drive-thru store mode is 3.
     */
    boolean isParallelMode() {
        if (!isAutoTandemEnabled()) {
            return false;
        }
        
        if (ProductionProcessor.getInstance().getDTStoreMode() == 3) {
            return true;
        }
        return false;
    }
    
    protected IProductionArea.ProductionFilter createFilter() {
        return new ExpeditionFilter();
    }

    
    /**
     * Any non-null product may be sent.
     */
    protected boolean canSendProduct(IProduct product) {
        if (product == null) {
            return false;
        }
        return true;
    }


    /**
     * Finds the major order (minor 0) of the same business day and originator, then the routed
     * copy of it for this service, and returns that copy's tandem. It returns -1 if either lookup
     * fails or persistence throws.
     */
    protected long retrieveTandemOfMajorOrder(ProductionCmd cmd) {
        IPersistenceRead r = ProductionProcessor.getInstance().getPersistenceReader();
        long rc = -1;
        try {
            ProductionCmd parent = r.retrieveStoredCmd(
                cmd.getHeader().getBusinessDay(),
                cmd.getHeader().getOriginator(),
                cmd.getOrder().getMajor(), 0);
            
            if (parent != null) {
                ProductionCmd p = r.retrieveRoutedCmd(parent.getOrder().getSeqNo(), getServiceId());
            
                if (p != null) {
                    rc = p.getOrder().getTandem();                
                } 
            }
            
        } catch (RecoverableException ignore) {
            LOG.debug(strings[42]);
        }
        return rc;
    }

    /**
     * Renumbers an order that changed after it was served. Only commands 1 and 56 qualify. Tandem
     * subtype 7 is skipped, as are orders with none of last-state bits 0x28400 and orders having
     * both track sale states 4194304 and 4096. The order must also be changed after serve and lack
     * state 4096.
     */
    protected void handleBumpOnTotal(ProductionCmd cmd) {
        
        if (!cmd.isCommand(1) && 
            !cmd.isCommand(56)) {
                return;
        }        
        Order order = cmd.getOrder();
        if (Order.extractTandemSubType(order.getTandem()) == 7) {
            return;
        }
        if (((order.getLastState() & 0x28400) <= 0) ||
        (!order.hasntTrackSaleState(4194304))&&(!order.hasntTrackSaleState(4096))) {
            return;
        }       
        if (!order.isChangedAfterServe() || 
            !order.hasntState(4096)) {
            return;
        }
        
        // The production state is reset before the new tandem is computed, so a failure below
        // leaves it at 0.
        cmd.updateProductionState(0);
        try {
            long oldTandemFull = order.getTandem();
            // The new tandem keeps the old tandem type and the order's minor, takes a fresh
            // sequence for this service, and uses 8 as the second component.
            order.setTandem(Order.computeTandem(
                Order.extractTandemType(oldTandemFull),
                8L,
                retrieveNextTandemSeq(getServiceId()),
                order.getMinor()));
                    
            long newTandemFull = order.getTandem();
            List<ProductionCmd> affectedCmds = getAffectedMinorOrdersTandem(cmd);

            cmd.setAffectedCmds(affectedCmds);
            // mark Swaped for order and affected
            if (mustSwap(oldTandemFull, newTandemFull, cmd)) {
                 order.setSwapOrder();
                 for (ProductionCmd ac : affectedCmds) {
                     ac.getOrder().setSwapOrder();
                 }
            }
        } catch (RecoverableException e) {
            LOG.debug(strings[31]+order.getOrderKey()+""+order.getMajor()+""+order.getMinor()+""+strings[32], e);
        }
    }
    
    /**
     * Exact, case-sensitive match against the configured skip-car source.
     */
    public boolean canHandleSkipCar(String source) {
        return source.equals(skipCarSource);
    }
    
    
    public boolean hasBlockList() {
        return false;
    }

    
    /**
     * Whether the request had no parameters is captured before the base call, so the flag
     * describes the incoming request; the tandem flag property is then added as strings[39] or
     * strings[40].
     */
    protected void processGetPropertiesCmd(ProductionCmd cmd) {
        boolean noParameters = cmd.getParametersSize() == 0;
        super.processGetPropertiesCmd(cmd);

        addPropertyIfCan(noParameters, cmd, strings[38],
            (ProductionProcessor.getInstance().isTandemEnabled() ? strings[39] : strings[40]));        
    }
    
    /**
     * Auto tandem in store mode 1 or 2 forces index 0; otherwise the base choice applies.
     */
    protected int getEnableProcessIndex() {
        if (this.isAutoTandemEnabled() && (ProductionProcessor.getInstance().getDTStoreMode() == 
            1 || ProductionProcessor.getInstance().getDTStoreMode() ==
            2)) {
            return 0;
        }
        return super.getEnableProcessIndex();
    }
    
    public boolean canAcceptDualBump() {
        return false;
    }

    public int getRoutingType() {
        return 1;
    }
    
    /**
     * Non-static inner class, so it reads the enclosing area's runner flag and OAT option index
     * and calls its OAT, tandem and affected-command methods.
     */
    public class ExpeditionFilter extends AbstractProductionFilter {
        /** Determines if it's Order Awaiting Transport queue. */
        private boolean oatQueue = false;

        /** string table used by parameter and info keys */
        private static String[] filterStrings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

        public ExpeditionFilter() {
            super();
        }
        
        /**
         * Both the area flag and the processor-wide runner setting must be on.
         */
        public boolean isRunnerEnabled() {
        	return runnerEnabled && ProductionProcessor.getInstance().isRunnerEnabled();
        }
        
        public boolean isDualPointDoubleBumpEnabled() {
            return ProductionProcessor.getInstance().isDualPointDoubleBumpEnabled();
        }
        /**
         * Aborted orders are never sent. In an OAT queue with dual-point double bump, orders of
         * transaction kind 1 or 2 are not sent. Other orders are sent when they are KVS commands
         * or when the OAT option selects them, and the option also adds the OAT time event. Every
         * other queue first needs the base filter's approval; the booth, skip-car and store-mode
         * rules below then decide.
         */
        public boolean canSendToKvs(ProductionCmd cmd) {
        
            if (cmd.getOrder().isAborted()) 
                return false;
    
            
            if (isDualPointDoubleBumpEnabled() && isOATQueue()) {
                if (cmd.getOrder().getTransactionKind() != 1 &&
                        cmd.getOrder().getTransactionKind() != 2) {
                    boolean optionDisplay = ProductionArea.checkOption(oatOptionIndex, cmd);
                    if (optionDisplay && cmd.getOrder() != null) {
                        addOatTimeEvent(cmd);
                    }

                    if (cmd.isKvsCommand() || optionDisplay) {
                        return true;
                    }
                }
            } else  {
                if (!super.canSendToKvs(cmd)) {
                    return false;
                }
                Order o = cmd.getOrder();
                
                // Orders without a booth are sent; so are minor orders when walk-the-line is off.
                if (o.getBooth() == 0 
                    || (ProductionProcessor.getInstance().isWalkTheLineEnabled() ? false : o.getMinor() > 0)){
                    return true;    
                }
                
                // An order already marked by the probe below is sent without repeating the probe.
                ProductionCmd.KeyValue displaySkipCar = o.getInfo(filterStrings[2]);
                if (displaySkipCar != null && displaySkipCar.getValue() != null &&
                    displaySkipCar.getValue().equals(filterStrings[3])) {
                    return true;
                }
                    
                if (isAutoTandemEnabled()                     
                    && o != null && o.getBooth() > 1) {        
                    // Store mode 1 for booths above 1: orders with state 14720 are sent; otherwise
                    // the queue is probed.
                    if (ProductionProcessor.getInstance().getDTStoreMode() == 1) {
                        if (o.hasState(14720)) {
                            return true;
                        }
                        // The original affected list is kept so the finally block can put it back.
                        List affCmds = cmd.getAffectedCmds();
                        
                        try {
                        // Temporary parameters drive fillAffectedCmds with filter value 8193. The
                        // finally block clears them and restores the affected list, so the probe
                        // leaves only the skip-car info on the order.
                        cmd.setParameter(filterStrings[1], "");                    
                        int filter = 8193;
                        
                        cmd.setParameter(filterStrings[0], filter+"");                    
                    
                        fillAffectedCmds(cmd);
                        
                        List to = cmd.getAffectedCmds();
                        if (to == null ) {
                            return false;
                        }
                        // The order is sent only if the first affected command's order passes
                        // hasState(8193); it is then marked so later checks pass at the skip-car
                        // test above.
                        if ((to.size() > 0) && ((ProductionCmd) to.get(0)).getOrder().hasState(filter)) { 
                            o.addInfo(filterStrings[2], filterStrings[3]);                        
                            return true;
                        } else {
                            return false;
                        }
                        } finally {
                            cmd.setParameter(filterStrings[1], null);
                            cmd.setParameter(filterStrings[0], null);
                            cmd.setAffectedCmds(affCmds);
                        }
                        
                    } else if (ProductionProcessor.getInstance().getDTStoreMode() == 2) {
                        // Store mode 2 sends orders with state 64 or 2048, or with track sale bits
                        // 0x40 or 0x800.
                        return (o.hasState(64) ||
                                ((o.getTrackSaleStatus() & 0x40) 
                                 > 0) ||
                                (o.hasState(2048)) ||
                                ((o.getTrackSaleStatus() & 0x800) > 0)
                                );
                    }
                }

                // In store mode 3 with auto tandem, only crashed orders are sent, whatever the
                // booth.
                if (isAutoTandemEnabled() && 
                    ProductionProcessor.getInstance().getDTStoreMode() == 3) {
                    
                    if (o.isCrashed()) {
                        return true;
                    } else {
                        return false;
                    }

                }
                return true;
            }
            
            
            return false;
        }
        
        /**
         * Track sale bit 0x400 set, state 1024 absent, and at least one item changed.
         */
        public boolean isChgAfterServed(Order order) {
            return  ((order.getTrackSaleStatus() & 0x400) > 0 &&
                     !order.hasState(1024) &&
                     order.isAnyItemChanged());
        }
        
        public boolean canDisplayProductionSide() {
            return true;
        }

        public boolean canDisplayPromo() {
            return true;
        }

        public boolean canSendToGrill(Order.Component c) {
            return false;
        }

        /** Calculate the quantity sent to grill printer.
            The difference between the quantity of the components and the
            quantity produced, less the quantity already grill printed.
        @param       order      The order to be processed.
        @param       c         The component to be processed.
        @return                  Quantity of the component sent to grill printer.
        @see               #canSendToGrill
        */
        public int calculateQtyToGrill(Order order, Order.Component c) {
            int produced = c.getQtyProduced();
            int alreadyGrillPrinted = c.getQtyGrillProduced();
            int rc = c.getQty() - c.getQtyVoided() - produced;
            if (rc >= 0) {
                return rc - alreadyGrillPrinted;
            }
            return 0;
        }

        public boolean canSendToKVS(Order order, Order.Component c, boolean isSubLevel) {
            // Auto condiments are shown only if this queue name occurs within their display list;
            // indexOf matches any substring.
            if (c.isAutoCondiment()) { // auto condiment from promo
                return c.getACDisplay().indexOf(getQueueName()) >= 0;
            }
        
            // display forced condiment on expedition
            if (!isSubLevel && c.getLevel() > 0 && c.getComponentCostInclusive() &&
                c.isForceDisplay()) {
                return true;
            }
            // zero price components are ignored
            else if (!isSubLevel && c.getLevel() > 0 && c.getType() == 1 &&
                c.getComponents().size() == 0 && (c.getPrice() == null ||
                c.getPrice().equals(SystemHelper.ZERO))) {
                return false;
            }                
            
            return canSendProduct(c.getProduct());
        }

        public boolean canDisplayKsGroupChange() {
            return true;
        }

        /**
         * Sets whether this queue is OAT queue or not.
         * 
         * @param  b <code>true</code> to use as OAT queue, otherwise, false.
         */
        public void setOATQueue(boolean b) {
            // Read by canSendToKvs and by command 39 in processKvsCommand to choose which branch
            // applies.
            oatQueue = b;
        }
        
        /**
         * Checks if queue is OAT queue or not.
         * 
         * @return <code>true</code> if this queue is OAT queue, otherwise, false.
         */
        public boolean isOATQueue() {
            return oatQueue;
        }

        /**
         * A one-character input has its character XORed with 0x5e before decode applies its own
         * key to it.
         */
        private static char[] toChars(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x5e;
            }
            return cs;
        }

        /**
         * XORs each character with one of five keys chosen by its position modulo 5, so positions
         * 0 and 5 share a key. The array is changed in place, and the result is interned so equal
         * values share one instance.
         */
        private static String decode(char[] cs) {
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 52;
                        break;
                    case 1:
                        key = 84;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 23;
                        break;
                    default:
                        key = 94;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            return new String(cs).intern();
        }
        
    }

    /**
     * True when the last state had bit 0x400 and the current state has no bits inside mask
     * 0x7f8600.
     */
    protected boolean isModified(Order order) {
        
        if ((order.getLastState() & 0x400) 
            > 0  && (order.getOrderState() & 0x7f8600) == 0) {
            return true;
        }        
        return false;
    }
  
    /**
    * Retrieves the queued major orders of the booths after the given booth.
    */
    private List getQueueCmdsByBooth(QueueInfo[] gQ, long tandem, int booth) {
        if (gQ.length == 0) {
            return Collections.EMPTY_LIST;
        }
        LinkedList lst = new LinkedList();
        for (int j = 0; j < gQ.length; j++) {
            if (tandem == 0 || gQ[j].getTandem() < tandem) {                            
                if (gQ[j].getBooth() > booth) {
                    ProductionCmd u = retrieveCmd(gQ[j].getSeqNo());
                    if (u == null) {
                        continue;
                    }
                    if (u.getOrder().getMinor() != 0 || !u.getOrder().hasntTrackSaleState(64) ||
                        !u.getOrder().hasntState(1024)) {
                        continue;
                    }
    
                    boolean add = true;
                    ListIterator li = lst.listIterator();
                    if (li.hasNext()
                            && ((ProductionCmd) li.next()).getOrder().getBooth() == gQ[j].getBooth()) {
                        li.set(u);
                        add = false;
                    }
                    if (add) {
                        lst.add(u);
                    }
                }
            }
                
        }
        return lst;        
    }

    /**
     * A persistence error is logged and turned into an empty array, so callers simply loop zero
     * times.
     */
    protected QueueInfo[] retrieveQueueInfo(int newTandemType) {
        try {
            IPersistenceRead r = ProductionProcessor.getInstance().getPersistenceReader();                            
            return r.retrieveRoutedInfoSortedByTandem(getServiceId(), newTandemType);                            
        } catch (RecoverableException e) {
            LOG.error(strings[8], e);
            return new QueueInfo[0];
        }
    }
    
    /**
     * With auto tandem on, the base store-tandem handling is skipped.
     */
    protected void handleStoreTandem(ProductionCmd cmd) {
    if (isAutoTandemEnabled()) {
        return;
    }
    super.handleStoreTandem(cmd);
    }
    
    /**
     * Requires the base setting, with auto tandem off and drive-thru auto-merge off.
     */
    protected boolean isStoreInFrontEnabled() {
        return super.isStoreInFrontEnabled() && !isAutoTandemEnabled() && !ProductionProcessor.getInstance().isDTAutoMergeEnabled();
    }

    /**
     * Skipped only for auto tandem in store mode 1.
     */
    protected void handlePaidTandem(ProductionCmd cmd) {
        if (isAutoTandemEnabled() && ProductionProcessor.getInstance().getDTStoreMode() == 1) {
            return;
        }
        super.handlePaidTandem(cmd);
    }
        
    /**
     * Commands other than 0, 36 and 37 that already have a tandem are left unchanged. Without auto
     * tandem, in store mode 0, or for minor orders, the base handling applies. Store mode 3 marks
     * command 36 orders and their minors as crashed with tandem type 7. In other modes, orders
     * queued at later booths are shifted so the current order takes the place of the first one.
     */
    protected void handleInProgressTandem(ProductionCmd cmd) {
        if ((cmd.getHeader().getCommand() != 0 && 
             cmd.getHeader().getCommand() != 36 &&
             cmd.getHeader().getCommand() != 37) &&
             cmd.getOrder().getTandem() > 0) {
                return;
        }

        int dtStoreMode = ProductionProcessor.getInstance().getDTStoreMode();

        if (!isAutoTandemEnabled() || dtStoreMode == 0
            || cmd.getOrder().getMinor() != 0) {
            
            super.handleInProgressTandem(cmd);
            return;
        } 
            
        if (dtStoreMode == 3) {
            if (cmd.getHeader().getCommand() == 36) {
                updateOrderTandemNumber(cmd, 7);
                List affectedSuborders = getAffectedMinorOrdersTandem(cmd);
                cmd.getOrder().markAsCrashed();
                for (Iterator j = affectedSuborders.iterator();
                     j.hasNext();) {
                        
                    ((ProductionCmd) j.next()).getOrder().markAsCrashed();
                }                    
                cmd.setAffectedCmds(affectedSuborders);
                return;
            }
            if (cmd.getHeader().getCommand() != 0 && (cmd.getOrder().getTandem() > 0)) {
                return;
            }

        } else if (cmd.getHeader().getCommand() == 0 || 
                   cmd.getHeader().getCommand() == 37 || 
                   cmd.getOrder().getTandem() == 0) {

            // Queue type 35, OR-ed with 0x40 in store mode 1 or for command 37, giving 99.
            int queueFullType = 35;               
            if (dtStoreMode == 1 || cmd.getHeader().getCommand() ==
                37) {
                queueFullType |= 0x40;
            }                                 
            
            List collQueue = getQueueCmdsByBooth(retrieveQueueInfo(queueFullType), cmd.getOrder().getTandem(), cmd.getOrder().getBooth());
            
            List outUpdatedTandems = new LinkedList();
            ProductionCmd lastCmdFromQueue = null;
            long highestTandem = 0;
            // For a queue A, B, C: A gets B's tandem time, B gets C's, C is renumbered afterwards,
            // and the current order takes A's old tandem with minor 0. Each changed order and its
            // minors are collected as affected commands.
            for (Iterator i = collQueue.iterator(); i.hasNext(); ) {
                ProductionCmd nextCmdFromQueue = (ProductionCmd) 
                    i.next();
                if (lastCmdFromQueue != null) {
                    // The next order's tandem divided by 100 is passed as the time part for the
                    // earlier order.
                    long newTandemFull = Order.replaceTandemTime(lastCmdFromQueue.getOrder().getTandem(), nextCmdFromQueue.getOrder().getTandem()/100);
                    LOG.debug("" + getServiceId() + strings[34] + lastCmdFromQueue.getOrder().getOrderKey()
                              + strings[33] + lastCmdFromQueue.getOrder().getMajor() + strings[36] + nextCmdFromQueue.getOrder().getTandem() +
                              strings[35] + newTandemFull);
                    lastCmdFromQueue.getOrder().setTandem(newTandemFull);
                    outUpdatedTandems.add(lastCmdFromQueue);
                    outUpdatedTandems.addAll(getAffectedMinorOrdersTandem(lastCmdFromQueue));
                } else {
                    highestTandem = nextCmdFromQueue.getOrder().getTandem();                        
                }
                lastCmdFromQueue = nextCmdFromQueue;
            }
            // An empty queue skips the shift and falls through to the base handling.
            if (lastCmdFromQueue != null) {
                updateOrderTandemNumber(lastCmdFromQueue, Order.extractTandemType(lastCmdFromQueue.getOrder().getTandem()));
                outUpdatedTandems.add(lastCmdFromQueue);
                outUpdatedTandems.addAll(getAffectedMinorOrdersTandem(lastCmdFromQueue));

                long newTandemFull = Order.replaceTandemMinor(highestTandem, 0l);
                LOG.debug("" + getServiceId() + strings[37] + cmd.getOrder().getOrderKey()
                                    + strings[33] + cmd.getOrder().getMajor() + strings[36] + cmd.getOrder().getTandem() +
                                    strings[35] + newTandemFull);
                
                cmd.getOrder().setTandem(newTandemFull);
                cmd.setAffectedCmds(outUpdatedTandems);
                return;
            }                            
        }
        super.handleInProgressTandem(cmd);
    }
    
    /**
     * Updates to tandem type 6 only when updates to both type 6 and type 5 are allowed.
     */
    protected void handleInsertedTandem(ProductionCmd cmd) {
        if (canUpdateTandem(cmd, 6) && canUpdateTandem(
                cmd, 5)) {
            updateOrderTandemNumber(cmd, 6);
        
        }
    }    
    
    /** Determines of Auto Tandem is enabled for current configuration.
     * 
     * @return <code>true</code> if auto Tandem is enabled, otherwise, false.
     */
    protected boolean isAutoTandemEnabled() {
        // Requires both the area flag and processor-wide tandem support.
        return autoTandemFlag && ProductionProcessor.getInstance().isTandemEnabled();
    }

    /**
     * Reads the queue type from parameter strings[55] and the booth from strings[26];
     * Integer.parseInt throws NumberFormatException if either is missing or not numeric. It
     * collects stored commands at exactly that booth that lack state 1024. If the list's first
     * entry has the same booth, it is replaced instead of a new one being appended. A debug line
     * reports runs longer than 100 ms.
     */
    private void fillAffectedCmds(ProductionCmd cmd) {
        long start = System.currentTimeMillis();        
        QueueInfo[] gQ = retrieveQueueInfo(Integer.parseInt((String) cmd.getParameter(strings[55])));
        if (gQ.length == 0) {
            cmd.setAffectedCmds(Collections.EMPTY_LIST);
            return;
        }
        
        int booth = Integer.parseInt((String) cmd.getParameter(strings[26]));                    
        LinkedList lst = new LinkedList();
        for (int j = 0; j < gQ.length; j++) {
            if (gQ[j].getBooth() == booth) {
                ProductionCmd u = retrieveCmd(gQ[j].getSeqNo());
                
                if (u == null || !u.getOrder().hasntState(1024)) {
                    continue;
                }
                boolean add = true;
                ListIterator li = lst.listIterator();
                if (li.hasNext()
                        && ((ProductionCmd) li.next()).getOrder().getBooth() == gQ[j].getBooth()) {
                    li.set(u);
                    add = false;
                }
                if (add) {
                    lst.add(u);
                }
                
            }                    
        }

        cmd.setAffectedCmds(lst);
        long delta = System.currentTimeMillis() - start;
        if (delta > 100) {
            LOG.debug(strings[57] + delta + strings[56]);
        }
    }

    /**
     * Orders with state 80 are accepted unless the order is on hold in parallel mode. That hold
     * needs auto tandem on, a booth above 0, store mode 3 and an uncrashed order. Acceptance sets
     * sale state 16 and a success status, and changes a positive hide-mobile status to status 3.
     * Rejection sets status -1, and processCmd returns without processing.
     */
    private boolean handleTandemHold(ProductionCmd cmd) {
        if (cmd.getOrder().hasState(80) && (!this.isAutoTandemEnabled() 
            || cmd.getOrder().getBooth() <= 0 
            || ProductionProcessor.getInstance().getDTStoreMode() != 3 
            || cmd.getOrder().isCrashed())) {    

            cmd.getOrder().updateSaleState(16);
            cmd.getHeader().setStatusReturn(0);
            if (cmd.getOrder() != null && cmd.getOrder().getHideMobileDTStatus() > 0) {
                cmd.getOrder().cleanHideMobileDT();
                cmd.getOrder().updateHideMobileDT(3);                
            }
            
            return true;
        }
        cmd.getHeader().setStatusReturn(-1);
        return false;
    }
    
    /**
     * Only for commands without an order. It looks in queue type 64 for the first entry of tandem
     * type 9 at the requested booth, copies that stored command in, sets the booth parameter again
     * and switches the command to 36. Booth 0 or no match leaves the order null.
     */
    private void handleNoOrderCmd(ProductionCmd c) {
        if (c.getOrder() == null) {
            int booth = StringHelper.parseInt(
                (String) c.getParameter(strings[26]));
            if (booth == 0) {
                return;
            }
            QueueInfo[] gQ = retrieveQueueInfo(64);
            for (int j = 0; j < gQ.length; j++) {
                if (Order.extractTandemType(gQ[j].getTandem()) ==
                    9 && gQ[j].getBooth() == booth) {
                    c.copyAllData(retrieveCmd(gQ[j].getSeqNo()));
                    c.setParameter(strings[26], booth + "");
                    c.getHeader().setCommand(36);
                    break;
                }
            }            
           
        }     
    }

    /**
     * The queue id is productionType followed by the queue short name, and it matches when any
     * configured zone lists it exactly. Zones without a value are logged and skipped.
     */
    protected boolean checkCascadeRouting() {
        if (!cascadeEnabled) {
            return false;
        }
        
        String currentQueue = productionType + "" + getQueueShortName();
        for (int i = 0; i < cascadeZoneId.length; i++) {
            if (cascadeZoneId[i] == null) {
                LOG.debug(strings[0] + PARAM_ZONEID[i] + strings[1]);
                continue;
            }
            for (int j = 0; j < cascadeZoneId[i].length; j++) {
                if (cascadeZoneId[i][j].equals(currentQueue)) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * A one-character input has its character XORed with 0x2a before decode applies its own key to
     * it.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x2a;
        }
        return cs;
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, changing the
     * array in place and interning the result, like the filter's version but with its own keys.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 42;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
