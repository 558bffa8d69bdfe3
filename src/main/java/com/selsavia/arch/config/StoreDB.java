/*
 * Holds the store's configuration as one object reachable through a static instance, with wrapper
 * objects such as tax tables, tender types, store profile, day parts and production settings kept
 * in fields and exposed by getters and setters. Class loading first fills the attribute and
 * tag-order arrays, then the static block fills the section and parameter name constants and the
 * getter prefix, and only then creates the default instance. Every one of these names passes
 * through toChars and then decodeChars. For the XML interface, retrieveParameters lists tag names
 * and retrieve turns each name into a reflective getter call on this object.
 */
package com.selsavia.arch.config;

import com.selsavia.arch.config.wrappers.BunBuffer;
import com.selsavia.arch.config.wrappers.DiscountTables;
import com.selsavia.arch.config.wrappers.IUpdatable;
import com.selsavia.arch.config.wrappers.Production;
import com.selsavia.arch.config.wrappers.SizeSelections;
import com.selsavia.arch.config.wrappers.StoreProfile;
import com.selsavia.arch.config.wrappers.TaxTable;
import com.selsavia.arch.config.wrappers.TenderTypes;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.DayParts;
import com.selsavia.arch.config.wrappers.services.Services;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.xml.IXMLalizable;
import com.selsavia.arch.util.xml.XmlKey;

import java.lang.reflect.Method;
import java.util.Date;

public class StoreDB implements IXMLalizable, IUpdatable {
	/**
	 * Static field initializers and the static block run in source order, so this array and
	 * TAGORDER are built before the static block below; both rely only on the static helper
	 * methods, not on other static fields.
	 */
	private static final String[] ATTRIBUTES = tagAttributes();

	private static final String[] TAGORDER = tagOrder();

	/**
	 * Created at the end of the static block; setInstance can replace it, and getInstance returns
	 * whatever was stored last.
	 */
	private static StoreDB instance;

	/**
	 * config, services and taxTable start as fresh objects for each instance; the other wrapper
	 * fields stay null until their setters are called.
	 */
	private Configuration config = new Configuration();
	private DayParts dayParts;
	private BunBuffer bunBuffer;
	private Services services = new Services();
	public static final String SECTION_SEAMLESS;
	public static final String SECTION_NPSHARP_ROUTING;
	public static final String PARAM_SORT_SUMMARY_ITEMS_BY_DISPLAY_ORDER;
	public static final String PARAM_SMART_ROUTING_ENABLED;
	public static final String PARAM_ALTERNATIVE_LANGUAGE;
	public static final String PARAM_DT_AUTO_MERGE_ENABLE;
	public static final String PARAM_DISABLE_PROD_ONDAYCLOSE;
	public static final String PARAM_DUALPOINT_DOUBLE_BUMP_ACTIVE;
	public static final String SECTION_DT_AUTO_MERGE;
	public static final String PARAM_SEAMLESS_ENABLE;
	public static final String SECTION_OPERATION_MODE;
	public static final String SECTION_FILE_NAMES;
	public static final String PARAM_PRODUCTION_LOGS;
	public static final String PARAM_DT_AUTO_MERGE_URL;
	public static final String PARAM_FORCE_PROD_AUTO_CONDIMENTS;
	public static final String PARAM_PARTIAL_PROMO;
	public static final String PARAM_RESET_MAJOR_SEQUENCE;
	public static final String SECTION_ORDER_DISPLAY;
	public static final String PARAM_NPSHARP_ROUTING_ENABLED;
	public static final String SECTION_PERFORMANCE_ANALYSIS;
	public static final String SECTION_USERINTERFACE;
	public static final String PARAM_KEEP_PROD_LOST_ORDERS;
	public static final String SECTION_EXPO_MONITORS;
	public static final String SECTION_CONSOLIDATED_POD;
	public static final String SECTION_PRODUCTION_MONITORS;
	public static final String PARAM_DTSTOREMODE;
	public static final String PARAM_RUNNER_ACTIVE;
	public static final String SECTION_MESSAGING;
	public static final String SECTION_LOCALIZATION;
	public static final String SECTION_NPS_SCRIPTS;
	public static final String PARAM_KVS_LOGS;
	public static final String SECTION_SMART_ROUTING;
	public static final String[] DTSTOREMODE;
	/**
	 * The four mode numbers 0 to 3 span the same range as the indexes of the four-entry
	 * DTSTOREMODE array filled in the static block.
	 */
	public static final int DT_REGULAR_MODE = 0;
	public static final int DT_TANDEM_MODE = 1;
	public static final int DT_TANDEMSPEAKER_MODE = 2;
	public static final int DT_PARALLEL_MODE = 3;
	private String resourcesPath;
	private SizeSelections sizeSelections = null;
	private TaxTable taxTable = new TaxTable();
	private String storeDBTime;
	private String storeDBSeqNumber;
	private StoreProfile storeProfile;
	private Date storeDBDate;
	private DiscountTables discountTables = null;
	private TenderTypes tenderTypes;
	/**
	 * Stays false until setLoaded(true) is called; nothing in this class sets it.
	 */
	private boolean loaded = false;
	private Production production = null;
	private String type;
	private String version;
	private static String getterPrefix;
	public static int _0_2;

	public String getType() {
		return this.type;
	}

	public void setType(String string) {
		this.type = string;
	}

	public static StoreDB getInstance() {
		return instance;
	}

	public static void setInstance(StoreDB instance) {
		StoreDB.instance = instance;
	}

	/**
	 * Only services is replaced by a new Services object; configuration, tax table and every other
	 * field keep their current values.
	 */
	public void restartAll() {
		this.services = new Services();
	}

	public Configuration getConfig() {
		return this.config;
	}

	public DiscountTables getDiscountTables() {
		return this.discountTables;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public Date getStoreDBDate() {
		return this.storeDBDate;
	}

	public String getStoreDBSeqNumber() {
		return this.storeDBSeqNumber;
	}

	public String getStoreDBTime() {
		return this.storeDBTime;
	}

	public StoreProfile getStoreProfile() {
		return this.storeProfile;
	}

	public TaxTable getTaxTable() {
		return this.taxTable;
	}

	public TenderTypes getTenderTypes() {
		return this.tenderTypes;
	}

	public void setDiscountTables(DiscountTables discountTables) {
		this.discountTables = discountTables;
	}

	public void setLoaded(boolean bl) {
		this.loaded = bl;
	}

	public void setStoreDBDate(Date date) {
		this.storeDBDate = date;
	}

	public void setStoreDBSeqNumber(String string) {
		this.storeDBSeqNumber = string;
	}

	public void setStoreDBTime(String string) {
		this.storeDBTime = string;
	}

	public void setStoreProfile(StoreProfile storeProfile) {
		this.storeProfile = storeProfile;
	}

	public void setTaxTable(TaxTable taxTable) {
		this.taxTable = taxTable;
	}

	public void setTenderTypes(TenderTypes tenderTypes) {
		this.tenderTypes = tenderTypes;
	}

	public Services getServices() {
		return this.services;
	}

	public String getResourcesLocation() {
		return this.resourcesPath;
	}

	public void setResourcesLocation(String string) {
		this.resourcesPath = string;
	}

	/**
	 * Returns the shared static array itself rather than a copy, so a change to its elements is
	 * seen by every caller; retrieveParameters behaves the same way with TAGORDER.
	 */
	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}

	public String[] retrieveParameters() {
		return TAGORDER;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String string) {
		this.version = string;
	}

	/**
	 * Returns the same Configuration object as getConfig.
	 */
	public Configuration getConfiguration() {
		return this.config;
	}

	// Calls the getter named by the prefix plus the given tag name via reflection.
	public Object retrieve(String string, XmlKey xmlKey) throws Exception {
		int counter = _0_2;
		// getMethod looks for a public method taking no arguments; NoSuchMethodException
		// propagates to the caller, and any exception thrown by the getter itself arrives wrapped
		// in InvocationTargetException.
		Method method = this.getClass().getMethod(getterPrefix + string, null);
		Object object = method.invoke(this, null);
		// When the static _0_2 is nonzero, each call that gets this far also increments
		// RecoverableException.counter; with its default of zero nothing is counted.
		if (counter != 0) {
			RecoverableException.counter = RecoverableException.counter + 1;
		}
		return object;
	}

	public SizeSelections getSizeSelections() {
		return this.sizeSelections;
	}

	public void setSizeSelections(SizeSelections sizeSelections) {
		this.sizeSelections = sizeSelections;
	}

	public Production getProduction() {
		return this.production;
	}

	public void setProduction(Production production) {
		this.production = production;
	}

	public BunBuffer getBunBuffer() {
		return this.bunBuffer;
	}

	public void setBunBuffer(BunBuffer bunBuffer) {
		this.bunBuffer = bunBuffer;
	}

	public DayParts getDayParts() {
		return this.dayParts;
	}

	public void setDayParts(DayParts dayParts) {
		this.dayParts = dayParts;
	}

	/**
	 * Two attribute names, returned as-is by retrieveTagAttributes.
	 */
	private static String[] tagAttributes() {
		return new String[]{
				decodeChars(toChars("")),
				decodeChars(toChars("")), 
		};
	}

	/**
	 * Ten tag names, in the order retrieveParameters reports them.
	 */
	private static String[] tagOrder() {
		return new String[]{
				decodeChars(toChars("")),
				decodeChars(toChars("")),
				decodeChars(toChars("")),
				decodeChars(toChars("")),
				decodeChars(toChars("")),
				decodeChars(toChars("")),
				decodeChars(toChars("")),
				decodeChars(toChars("")),
				decodeChars(toChars("")),
				decodeChars(toChars("")), 
		};
	}

	static {
		PARAM_DTSTOREMODE = decodeChars(toChars(""));
		DTSTOREMODE = new String[]{
				decodeChars(toChars("")),
				decodeChars(toChars("")),
				decodeChars(toChars("")),
				decodeChars(toChars("")), 
		};
		PARAM_PARTIAL_PROMO = decodeChars(toChars(""));
		PARAM_RUNNER_ACTIVE = decodeChars(toChars(""));
		PARAM_RESET_MAJOR_SEQUENCE = decodeChars(toChars(""));
		PARAM_KEEP_PROD_LOST_ORDERS = decodeChars(toChars(""));
		PARAM_DISABLE_PROD_ONDAYCLOSE = decodeChars(toChars(""));
		PARAM_FORCE_PROD_AUTO_CONDIMENTS = decodeChars(toChars(""));
		SECTION_MESSAGING = decodeChars(toChars(""));
		SECTION_OPERATION_MODE = decodeChars(toChars(""));
		SECTION_FILE_NAMES = decodeChars(toChars(""));
		SECTION_PERFORMANCE_ANALYSIS = decodeChars(toChars(""));
		PARAM_PRODUCTION_LOGS = decodeChars(toChars(""));
		PARAM_KVS_LOGS = decodeChars(toChars(""));
		PARAM_DUALPOINT_DOUBLE_BUMP_ACTIVE = decodeChars(toChars(""));
		SECTION_PRODUCTION_MONITORS = decodeChars(toChars(""));
		SECTION_EXPO_MONITORS = decodeChars(toChars(""));
		SECTION_CONSOLIDATED_POD = decodeChars(toChars(""));
		SECTION_NPS_SCRIPTS = decodeChars(toChars(""));
		SECTION_DT_AUTO_MERGE = decodeChars(toChars(""));
		PARAM_DT_AUTO_MERGE_ENABLE = decodeChars(toChars(""));
		PARAM_DT_AUTO_MERGE_URL = decodeChars(toChars(""));
		SECTION_LOCALIZATION = decodeChars(toChars(""));
		PARAM_ALTERNATIVE_LANGUAGE = decodeChars(toChars(""));
		SECTION_SMART_ROUTING = decodeChars(toChars(""));
		PARAM_SMART_ROUTING_ENABLED = decodeChars(toChars(""));
		SECTION_NPSHARP_ROUTING = decodeChars(toChars(""));
		PARAM_NPSHARP_ROUTING_ENABLED = decodeChars(toChars(""));
		SECTION_ORDER_DISPLAY = decodeChars(toChars(""));
		PARAM_SORT_SUMMARY_ITEMS_BY_DISPLAY_ORDER = decodeChars(toChars(""));
		SECTION_SEAMLESS = decodeChars(toChars(""));
		PARAM_SEAMLESS_ENABLE = decodeChars(toChars(""));
		SECTION_USERINTERFACE = decodeChars(toChars(""));
		// retrieve builds every method name from this prefix, so it must be set before any call to
		// retrieve.
		getterPrefix = decodeChars(toChars(""));
		// Created last, after every static name in this class has been assigned.
		instance = new StoreDB();
	}

	// First step of the string decoding: single characters get an extra XOR.
	private static char[] toChars(String string) {
		// toCharArray gives a new array, so the XOR steps here and in decodeChars change only that
		// copy, never the source string.
		char[] carray = string.toCharArray();
		// Only one-character input gets this extra step; combined with the key 99 that decodeChars
		// applies at index 0, that single char ends up XORed with 26 ^ 99 = 121. Longer strings
		// pass through unchanged.
		if (carray.length == 1) {
			int n = 0;
			carray[n] = (char) (carray[n] ^ 26);
		}
		return carray;
	}

	// Second step of the string decoding: XOR with a five-value rotating key.
	private static String decodeChars(char[] carray) {
		for (int n2 = 0; n2 < carray.length; ++n2) {
			int key;
			// The key depends on the position modulo 5: for example the char at index 7 uses 7 % 5
			// = 2, key 127, and the char at index 9 falls to the default, key 26. Since XOR is its
			// own inverse, applying the same keys again restores the input.
			switch (n2 % 5) {
				case 0:
					key = 99;
					break;
				case 1:
					key = 73;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 26;
					break;
			}
			carray[n2] = (char) (carray[n2] ^ key);
		}
		// intern returns the pooled instance, so equal decoded names share one String object.
		return new String(carray).intern();
	}
}
