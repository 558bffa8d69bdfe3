/*
 * Turns an XML hook response into a BeforeRouteHookResponse holding abort and reset flags, a
 * production status, routed areas, sub-order ids, parameters, item filters and dress alerts.
 * fromXml passes the text to LightXmlParser with a new top-level handler. That handler fills
 * scalar fields and split lists from the root element's attributes in start, returns a fresh
 * nested handler from handlerFor for each recognised child element, and stores that handler's
 * result through child. Each handler builds its own static name table once at class load, and the
 * shared static loopGuard changes how far start and child proceed.
 */
package com.selsavia.newprod.core.npsharp;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.newprod.core.Order;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields keep their initial values when the XML omits the matching attribute or child, so a sparse
 * document still yields a fully defined object.
 */
public class BeforeRouteHookResponse {
	/** Control-flow flag read by the route hook request: 0 keeps the normal path. */
	static int limitFlag;
	private boolean abort;
	/**
	 * Stays -1 unless start finds non-empty text for the status attribute, so a missing attribute
	 * and an empty one both leave -1.
	 */
	private int productionStatus = -1;
	private boolean resetProductionStartTime;
	/**
	 * child replaces this reference wholesale when the parameters element is handled; otherwise
	 * the initial empty map remains.
	 */
	private Map parameters = new HashMap();
	private List itemFilters = new ArrayList();
	private List routedAreas = new ArrayList();
	private List subOrderIds = new ArrayList();
	/**
	 * Starts null rather than empty, unlike the other collections, and stays null unless child
	 * receives a result for the alerts element.
	 */
	private List cytDressAlerts = null;
	// when non-zero, list parsing and child dispatch stop after the first step
	public static int loopGuard;

	public boolean isAbort() {
		return abort;
	}

	public void setAbort(boolean abort) {
		this.abort = abort;
	}

	public int getProductionStatus() {
		return productionStatus;
	}

	public void setProductionStatus(int productionStatus) {
		this.productionStatus = productionStatus;
	}

	public boolean isResetProductionStartTime() {
		return resetProductionStartTime;
	}

	public void setResetProductionStartTime(boolean resetProductionStartTime) {
		this.resetProductionStartTime = resetProductionStartTime;
	}

	public Map getParameters() {
		return parameters;
	}

	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}

	public List getItemFilters() {
		return itemFilters;
	}

	public void setItemFilters(List itemFilters) {
		this.itemFilters = itemFilters;
	}

	/**
	 * Returns the live list; start appends routed areas to it through this getter rather than
	 * replacing it.
	 */
	public List getRoutedAreas() {
		return routedAreas;
	}

	public void setRoutedAreas(List routedAreas) {
		this.routedAreas = routedAreas;
	}

	public List getSubOrderIds() {
		return subOrderIds;
	}

	public void setSubOrderIds(List subOrderIds) {
		this.subOrderIds = subOrderIds;
	}

	public List getCytDressAlerts() {
		return cytDressAlerts;
	}

	public void setCytDressAlerts(List cytDressAlerts) {
		this.cytDressAlerts = cytDressAlerts;
	}

	/**
	 * A new handler per call keeps parse state apart between calls, though loopGuard is static and
	 * shared by all of them. Parser failures surface as the declared IOException or
	 * XMLFormatException, and the result is cast to the response type.
	 */
	public static BeforeRouteHookResponse fromXml(String xml) throws IOException, LightXmlParser.XMLFormatException {
		return (BeforeRouteHookResponse)LightXmlParser.parse(xml, new BeforeRouteHookResponseXmlHandler());
	}

	/**
	 * handlerFor creates a new instance for each alerts element, so every parse collects its
	 * alerts into its own list, one Order.CytDressAlert per matching entry.
	 */
	private static class CytDressAlertsXmlHandler extends DefaultLightXmlHandler {
		private List alerts = new ArrayList();
		/**
		 * Filled once by the static initialiser; value and end pick names by fixed index, so
		 * reordering the initialiser changes which attribute feeds each constructor argument.
		 */
		private static String[] names;

		CytDressAlertsXmlHandler() {
		}

		static {
			String[] arrstring = new String[7];
			arrstring[0] = BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeString(BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeChars(""));
			arrstring[1] = BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeString(BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeChars(""));
			arrstring[2] = BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeString(BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeChars(""));
			arrstring[3] = BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeString(BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeChars(""));
			arrstring[4] = BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeString(BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeChars(""));
			arrstring[5] = BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeString(BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeChars(""));
			arrstring[6] = BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeString(BeforeRouteHookResponse.CytDressAlertsXmlHandler.decodeChars(""));
			names = arrstring;
		}

		@Override
		public void value(String name, LightXmlParser.Attributes attr, char[] text, int start, int len) {
			// Any element other than the entry name is ignored, so unknown siblings add nothing to
			// the list.
			if (!name.equals(names[3])) 
			return;
			// The id read passes true as the third toStr argument, while the root handler's string
			// reads pass false. The three ints use the two-argument toInt, and the slow-sale flag
			// defaults to false.
			String dressScrId = toStr(attr, names[0], true);
			int cytLineUUID = toInt(attr, names[5]);
			int cytProdFlags = toInt(attr, names[2]);
			int cytOverrideMask = toInt(attr, names[4]);
			boolean cytSlowSale = toBool(attr, names[1], false);
			alerts.add(new Order.CytDressAlert(dressScrId, cytLineUUID, cytProdFlags, cytOverrideMask, cytSlowSale));
		}

		@Override
		public Object end(String name) {
			// The collected list is returned only when names[6] closes; any other end tag goes to
			// the base handler.
			if (name.equals(names[6])) return alerts;
			return super.end(name);
		}

		/**
		 * Copies the text into a new array; only a one-character input is XORed with 0x55 here,
		 * before decodeString applies its per-position mask.
		 */
		private static char[] decodeChars(String coded) {
			char[] key 	= coded.toCharArray();
			int i 			= key.length;
			if (i == 1) 	key[0] ^= 0x55;
			return key;
		}

		// XOR-decodes the obfuscated name constants with a rotating 5-value mask
		private static String decodeString(char[] key) {
			// Each position i is XORed with the mask for i % 5, so position 7 gives 7 % 5 = 2 and
			// mask 110. The result is interned, making equal text the same String object.
			for (int i = 0; i < key.length; i++) {
				int mask;
				switch (i % 5) {
					case 0: mask = 22; break;
					case 1: mask = 32; break;
					case 2: mask = 110; break;
					case 3: mask = 18; break;
					default: mask = 85; break;
				}
				key[i] = (char)(key[i] ^ mask);
			}
			return new String(key).intern();
		}
	}

	/**
	 * Builds one ItemFilter per entry element and hands the list back from end when the list
	 * element closes.
	 */
	private static class ItemFiltersXmlHandler extends DefaultLightXmlHandler {
		private List filters = new ArrayList();
		private static String[] names;

		ItemFiltersXmlHandler() {}

		static {
			String[] arrstring = new String[7];
			arrstring[0] = BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeString(BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeChars(""));
			arrstring[1] = BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeString(BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeChars(""));
			arrstring[2] = BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeString(BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeChars(""));
			arrstring[3] = BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeString(BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeChars(""));
			arrstring[4] = BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeString(BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeChars(""));
			arrstring[5] = BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeString(BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeChars(""));
			arrstring[6] = BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeString(BeforeRouteHookResponse.ItemFiltersXmlHandler.decodeChars(""));
			names = arrstring;
		}

		@Override
		public void value(String name, LightXmlParser.Attributes attr, char[] text, int start, int len) {
			if (!name.equals(names[1])) 
			return;
			BeforeRouteHookResponse.ItemFilter filter = new BeforeRouteHookResponse.ItemFilter();
			// index uses the two-argument toInt while qty passes an explicit default of 0, and all
			// three flags default to false when their attribute is absent.
			filter.setIndex(toInt(attr, names[6]));
			filter.setQty(toInt(attr, names[4], 0));
			filter.setRemove(toBool(attr, names[2], false));
			filter.setExcludeFromExpoRouting(toBool(attr, names[5], false));
			filter.setExcludeFromProductionRouting(toBool(attr, names[3], false));
			filters.add(filter);
		}

		/**
		 * Returns the filter list only for names[0]; other closing tags fall through to the base
		 * handler.
		 */
		public Object end(String name) {
			if (name.equals(names[0])) 
			return filters;
			else 
			return super.end(name);
		}

		/**
		 * Same shape as the alerts handler's version, but a one-character input is XORed with
		 * 0x32.
		 */
		private static char[] decodeChars(String coded) {
			char[] key 	= coded.toCharArray();
			int i 			= key.length;
			if (i == 1) 	key[0] ^= 0x32;
			return key;
	  	}

		// XOR-decodes the obfuscated name constants with a rotating 5-value mask
		private static String decodeString(char[] key) {
			// The masks 26, 88, 45, 78 and 50 repeat every five characters, so in a six-character
			// input position 5 wraps back to mask 26.
			for (int i = 0; i < key.length; i++) {
				int mask;
				switch (i % 5) {
					case 0: mask = 26; break;
					case 1: mask = 88; break;
					case 2: mask = 45; break;
					case 3: mask = 78; break;
					default: mask = 50; break;
				}
				key[i] = (char)(key[i] ^ mask);
			}
			return new String(key).intern();
		}
	}

	/**
	 * Holds one filter entry; when attributes are omitted, qty is 0 and every flag is false.
	 */
	public static class ItemFilter {
		private int index;
		private int qty;
		private boolean remove;
		private boolean excludeFromProductionRouting;
		private boolean excludeFromExpoRouting;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getQty() {
			return qty;
		}

		public void setQty(int qty) {
			this.qty = qty;
		}

		public boolean isRemove() {
			return remove;
		}

		public void setRemove(boolean remove) {
			this.remove = remove;
		}

		public boolean isExcludeFromProductionRouting() {
			return excludeFromProductionRouting;
		}

		public void setExcludeFromProductionRouting(boolean excludeFromProductionRouting) {
			this.excludeFromProductionRouting = excludeFromProductionRouting;
		}

		public boolean isExcludeFromExpoRouting() {
			return excludeFromExpoRouting;
		}

		public void setExcludeFromExpoRouting(boolean excludeFromExpoRouting) {
			this.excludeFromExpoRouting = excludeFromExpoRouting;
		}
	}

	/**
	 * Creates the response on the root element and delegates each known child kind to a nested
	 * handler. end returns the response whatever element is closing.
	 */
	private static class BeforeRouteHookResponseXmlHandler extends DefaultLightXmlHandler {
		/**
		 * Stays null until start meets the root element; child writes through it, so it relies on
		 * start having run for the root first.
		 */
		private BeforeRouteHookResponse response = null;
		private static String[] names;

		BeforeRouteHookResponseXmlHandler() {}

		static {
			String[] arrstring = new String[9];
			arrstring[0] = BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeString(BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeChars(""));
			arrstring[1] = BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeString(BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeChars(""));
			arrstring[2] = BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeString(BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeChars(""));
			arrstring[3] = BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeString(BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeChars(""));
			arrstring[4] = BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeString(BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeChars(""));
			arrstring[5] = BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeString(BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeChars(""));
			arrstring[6] = BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeString(BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeChars(""));
			arrstring[7] = BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeString(BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeChars(""));
			arrstring[8] = BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeString(BeforeRouteHookResponse.BeforeRouteHookResponseXmlHandler.decodeChars(""));
			names = arrstring;
		}

		public void start(String name, LightXmlParser.Attributes attr) {
			// Read once per call, so a change to loopGuard while this call runs does not alter it.
			int guard = BeforeRouteHookResponse.loopGuard;
			// A null name leaves the handler untouched; only the root name creates a new response.
			if(name != null) {
			if(name.equals(names[2])) {
				response 				= new BeforeRouteHookResponse();
				response.abort 	= toBool(attr, names[8], false);
				response.resetProductionStartTime = toBool(attr, names[6], false);
				String sProductionStatus = toStr(attr, names[5], false);
				// Integer.parseInt throws NumberFormatException for non-numeric text such as
				// "12a", which aborts the parse.
				if (sProductionStatus != null && sProductionStatus.length() > 0) response.productionStatus = Integer.parseInt(sProductionStatus);
				String routedAreas = toStr(attr, names[7], false);
				if (routedAreas != null && routedAreas.length() > 0) {
					// Entries are appended in split order; with loopGuard non-zero, only the first
					// entry is added.
					String areas[] = routedAreas.split("");
					for (int loc = 0; loc < areas.length; loc++) {
						response.getRoutedAreas().add(areas[loc]);
						if (guard != 0) break;
					}
				}
				String sSubOrderIds = toStr(attr, names[4], false);
				if (sSubOrderIds != null && sSubOrderIds.length() > 0) {
					String sids[] = sSubOrderIds.split("");
					for (int i = 0; i < sids.length; i++) {
						// new Integer parses each entry and throws NumberFormatException on
						// non-numeric text; with loopGuard non-zero, only the first id is kept.
						response.getSubOrderIds().add(new Integer(sids[i]));
						if (guard != 0) break;
					}
				}
			}
			}
		}

		/**
		 * Returns this for the root so its attributes reach start, a fresh nested handler for each
		 * recognised child, and null for any other name.
		 */
		public LightXmlHandler handlerFor(String name) {
			if (name.equals(names[2])) 
			return this;
			if (name.equals(names[0])) 
			return new ParametersXmlHandler();
			if (name.equals(names[1])) 
			return new ItemFiltersXmlHandler();
			if (name.equals(names[3])) return new CytDressAlertsXmlHandler();
			return null;
		}

		/**
		 * Results are stored by reference. With loopGuard 0, a match on names[0] sets the
		 * parameters and returns at once; with loopGuard 1, the same call goes on to compare the
		 * name against names[1] and names[3].
		 */
		public void child(String name, Object child) {
			int guard = BeforeRouteHookResponse.loopGuard;
			if (name.equals(names[0])) {
				// The cast expects the parameters handler's end result to be a Map; any other type
				// throws ClassCastException.
				response.setParameters((Map)child);
				if (guard == 0) return;
			}
			if (name.equals(names[1])) {
				response.setItemFilters((List)child);
				if (guard == 0) return;
			}
			if (name.equals(names[3])) {
				response.setCytDressAlerts((List)child);
			}
		}

		/**
		 * Returns the same response for every closing element, or null if start never matched the
		 * root name.
		 */
		public Object end(String name) { return response; }

		/**
		 * A one-character input is XORed with 0x5b before the per-position mask is applied.
		 */
		private static char[] decodeChars(String coded) {
			char[] key 	= coded.toCharArray();
			int i 			= key.length;
			if (i == 1) 	key[0] ^= 0x5b;
			return key;
		}

		// XOR-decodes the obfuscated name constants with a rotating 5-value mask
		private static String decodeString(char[] key) {
			// Positions 1 and 3 share mask 115, so position 8 gives 8 % 5 = 3 and also uses 115.
			for (int i = 0; i < key.length; i++) {
				int mask;
				switch (i % 5) {
					case 0: mask = 8; break;
					case 1: mask = 115; break;
					case 2: mask = 82; break;
					case 3: mask = 115; break;
					default: mask = 91; break;
				}
				key[i] = (char)(key[i] ^ mask);
			}
			return new String(key).intern();
		}
	}
}
