package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.BunBuffer;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.ProductName;
import com.selsavia.arch.product.Production;
import com.selsavia.arch.product.ProductionLevel;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.newprod.np6interface.AuxiliaryKVSDisplay;
import com.selsavia.newprod.statistic.ProductionStatistic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BunBufferArea extends RouterNodeService implements IProductionArea {
	public static final String WASTE_SERVICE;

	private static final int BUN_BUFFER_AUX_AREA = 1;

	protected static final String SECTION_BUN_BUFFER;
	protected static final String PARAM_BUN_BUFFER_FILE;

	private static final String PARAM_LOAD_FROM_FILE;

	private static String[] strings;

	private IProductionArea[][] routingTable = null;

	/** sequence used when computing the tandem of created orders */
	private int tandemSeq = 0;

	/** all the toasters */
	private BunToaster[] toasters;

	/** flag that bun buffer is operating or not */
	private boolean bunEnabled;

	/** the configured bun products */
	private List bunProducts;

	/** product id --> bun mappings */
	private Map bunMappings;

	private BunLogger bunLogger;

	/** sequential nr for waste order keys */
	private int wasteSeq = 10000;

	private ProductionStatistic statistic;

	/** the current bun file if used */
	private File bunFile;

	protected void loadRoutingConfiguration(Configuration config) {
		routingTable = parseRoutingPath(getServiceId());

		bunEnabled = config != null
				&& config.getParameter(SECTION_BUN_BUFFER, strings[26], strings[8]).equals(strings[23]);
		Section bunSection = config != null ? (Section) config.getSection().get(SECTION_BUN_BUFFER) : null;
		if (!bunEnabled || bunSection == null || bunSection.getParameter() == null) {
			// create at least one default toaster which reflects the
			// area itself when bun buffer is not operated
			toasters = new BunToaster[1];
			toasters[0] = new BunToaster();
			toasters[0].name = strings[27];
			toasters[0].sources = super.getQueueSrc();
		} else {
			// create a toaster for every queue source / possible sub lane
			toasters = new BunToaster[super.getQueueSrc().length];
			Iterator sources = bunSection.getParameter().values().iterator();
			while (sources.hasNext()) {
				Parameter source = (Parameter) sources.next();
				if (source.getName().startsWith(strings[22])) {
					String sources2 = source.getValue();
					if (sources2 == null) {
						continue;
					}
					BunToaster toaster = getOrCreateToaster(source.getName());
					if (toaster == null) {
						continue;
					}
					toaster.setSource(sources2); // assign the sources to the
													// toaster
				}
			}
		}

		UsedServices aux = getService().getUsedServices();
		if (aux == null) {
			LOG.warn(strings[21] + getServiceId());
			return;
		}

		// associate the aux areas ...
		UsedService services = aux.getUsedService(strings[28]);
		ServiceKey key = ServiceKey.getRef(strings[28]);
		if (services == null || services.getMember() == null || services.getMember().size() == 0) {
			LOG.warn(strings[25] + getServiceId());
			return;
		}

		IProductionInterface pi = IProductionInterface.Instance.getInterface(strings[24]);

		for (Iterator displays = services.getMember().iterator(); displays.hasNext();) {
			Member kvs = (Member) displays.next();
			String kvsKey = key.getId(key.getKey(kvs.getName()));
			String sourceName = kvs.getAlias();
			KVSDisplay kvsDisplay = pi.createAuxiliaryKVS(BUN_BUFFER_AUX_AREA, getServiceId(), kvsKey, true,
					new BunBufferFilter(sourceName));

			// binds the display to the trivial toaster if no bun buffer is
			// active
			if (!bunEnabled) {
				toasters[0].display.add(kvsDisplay);
				continue;
			}

			BunToaster toaster = findToasterByName(sourceName);
			if (toaster == null) {
				continue;
			}
			toaster.display.add(kvsDisplay);
		}

		setAvailable(true);
	}

	private void turnOffAll() {
		ProductionCmd offCmd = new ProductionCmd(new ProductionCmd.Header(25));
		offCmd.setParameter(strings[7], strings[8]);
		for (int i = 0; i < toasters.length; i++) {
			BunToaster toaster = toasters[i];
			if (toaster != null) {
				toaster.turnOff(); // fires notice to aux bump bars
			}
		}
		notifyAll(offCmd);
	}

	private BunToaster getOrCreateToaster(String name) {
		BunToaster toaster = null;
		for (int i = 0; i < toasters.length; i++) {
			if (toasters[i] == null) {
				toasters[i] = new BunToaster();
				toasters[i].name = name;
				toaster = toasters[i];
				break;
			} else if (toasters[i].name.equals(name)) {
				toaster = toasters[i];
				break;
			}
		}

		if (toaster == null) {
			LOG.warn(strings[9] + name + strings[10]);
		}

		return toaster;
	}

	protected void registerRouter() {
		ProductionRouter.getInstance().registerRouter((IProductionArea) this);
	}

	protected boolean routeOrder(ProductionCmd cmd, String alias) {
		if (routingTable == null) {
			LOG.warn(strings[0] + getServiceId());
			return false;
		}

		return cmd != null && cmd.getOrder() != null && cmd.getOrder().getItems().size() > 0;
	}

	protected boolean routeItem(Order.Component comp, Order order, Order.Component[] components) {
		boolean alreadyRouted = false;

		components[comp.getLevel()] = comp;
		for (int i = 0; i < routingTable.length; i++) {
			if (routingTable[i] != null) {
				for (int j = 0; j < routingTable[i].length; j++) {
					if (routingTable[i][j] != null && isRoutedTo(comp, routingTable[i][j].getServiceId())) {
						alreadyRouted = true;
					}
				}
			}
		}
		if (!alreadyRouted) {
			for (int s = 0; s < routingTable.length; s++) {
				try {
					if (routeItem(comp, order, components, routingTable[s], false, s == routingTable.length - 1 && s > 0)) {
						return true;
					}
				} catch (RecoverableException e) {
					LOG.fatal(strings[15], e);
					return true;
				}
			}
		}
		return true;
	}

	public boolean onInitialize(Service service) {
		bunProducts = new LinkedList();
		bunMappings = new HashMap(50);
		bunLogger = new BunLogger(new File(ResourceLocator.getBaseOutPath()));
		try {
			readBunItems(service.getConfiguration(), bunProducts, bunMappings);
		} catch (IOException e) {
			bunLogger.log(strings[6]);
			LOG.fatal(strings[6], e);
		}
		return super.onInitialize(service);
	}

	public void onFinalize() throws Exception {
		routingTable = null;
		bunLogger.close();
	}

	public String getQueueName() {
		return getServiceId();
	}

	public String getQueueShortName() {
		return getServiceId();
	}

	public int getStatusAllowedToBump() {
		return 2;
	}

	public String getType() {
		return strings[16];
	}

	/**
	 * 
	 * @return all the services used by this production area
	 */
	public UsedServices getUsedServices() {
		return getService().getUsedServices();
	}

	/**
	 * @see IProductionArea#mustForwardAlias()
	 */
	public boolean mustForwardAlias() {
		return false;
	}

	public void processCmd(ProductionCmd cmd) throws RecoverableException {
		if (cmd.getHeader().isRouted()) {
			handleRoutedCommand(cmd);
		} else {
			// handle all non routed commands in the regular way
			handleCommand(cmd);
		}

		// after all operations flush any pending waste
		flushWasteCommands();
	}

	private void handleRoutedCommand(ProductionCmd cmd) {
		if (cmd.getOrder() == null && cmd.getHeader().getCommand() != 23) {
			// only the status change command is processed without order
			return;
		}
		Order order = cmd.getOrder();

		BunToaster toaster = routeToToaster(cmd.getHeader().getOriginator(), order == null ? null : order.getOrderKey());
		if (toaster == null) {
			return;
		}

		ProductionCmd cmdToNotify = null;
		switch (cmd.getHeader().getCommand()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 56:
		case 99: {
			if (order == null) {
				LOG.warn(strings[36] + getServiceId() + strings[37] + cmd.toXML());
				return;
			}
			int kind = order.getTransactionKind();
			if (kind == 1 || kind == 2) {
				return;
			}

			List blocking = collectBunItems(cmd);
			if (blocking == null) {
				// -- filter cmds without any bun items
				LOG.debug(strings[38] + cmd.toXML());
				return;
			}

			cmdToNotify = toaster.mergeIntoOrder(cmd, blocking);
			break;
		}

		case 12:
		case 13:
			cmdToNotify = toaster.updateStatus(order.getOrderKey(), order.getOrderState());
			break;

		case 23: {
			notifyListeners(cmd, toaster);
			break;
		}

		default:
			break;
		}

		if (cmdToNotify != null) {
			notifyListeners(cmdToNotify, toaster);
		}
	}

	private void handleCommand(ProductionCmd cmd) {
		switch (cmd.getHeader().getCommand()) {
		case 12:
		case 23: {
			completeOrders(cmd.getHeader().getOriginator(), (String) cmd.getParameter(strings[5]));
			return;
		}

		case 22: {
			expireOrders();
			return;
		}

		case 17: {
			notifyPrepared(cmd);
			return;
		}

		case 18: {
			changeKvsStatus(cmd);
			return;
		}

		case 25: {
			cmd.setParameter(strings[7], "" + isAvailable());
			// falls through
		}
		case 14: {
			BunToaster toaster = findToasterByKvs(cmd.getHeader().getOriginator());
			if (toaster == null) {
				return;
			}

			notifyListeners(cmd, toaster);
			return;
		}

		case 44: {
			if (bunFile == null || !bunFile.exists()) {
				break;
			}
			// reload the bun items from the bun file
			try {
				LOG.debug(strings[19]);
				List items = new LinkedList();
				Map mappings = new HashMap(50);
				readBunFile(items, mappings);
				bunProducts = items;
				bunMappings = mappings;
			} catch (IOException e) {
				bunLogger.log(strings[6]);
				LOG.fatal(strings[20], e);
			}

			break;
		}

		case 20: {
			break;
		}
		default:
			return;
		}

		if (ProductionProcessor.getInstance().isActive()) {
			// turn off all the toasters if the processor is active
			LOG.debug(strings[18]);
			turnOffAll();
		}
	}

	private void flushWasteCommands() {
		for (int s = 0; s < toasters.length; s++) {
			if (toasters[s] != null) {
				ProductionCmd waste = toasters[s].buildWasteCommand();
				if (waste != null) {
					// send waste cmd to all bump bars, fired on behalf of the
					// toaster
					notifyListeners(waste, toasters[s]);
				}
			}
		}
	}

	private void completeOrder(String kvsId, String orderKey) {
		BunToaster toaster = findToasterByKvs(kvsId);
		if (toaster == null) {
			return;
		}

		ProductionCmd cmdToNotify = toaster.markCompleted(orderKey);
		if (cmdToNotify != null) {
			notifyListeners(cmdToNotify, toaster);
		}
	}

	private void notifyPrepared(ProductionCmd cmd) {
		for (int s = 0; s < toasters.length; s++) {
			if (toasters[s] != null) {
				for (Iterator orders = toasters[s].outgoing.iterator(); orders
						.hasNext();) {
					// notify the recently prepared orders as new orders to
					// bumpbars
					ProductionCmd order = (ProductionCmd) orders.next();
					notifyListeners(order, toasters[s]);
				}

				// notify all orders that are not yet prepared as new ones
				for (Iterator orders = toasters[s].ordersToPrepare.iterator(); orders
						.hasNext();) {
					ProductionCmd order = (ProductionCmd) orders.next();
					notifyListeners(order, toasters[s]);
				}
			}
		}

		LOG.debug(strings[29] + cmd.getHeader().getOriginator());
	}

	private void changeKvsStatus(ProductionCmd cmd) {
		BunToaster toaster = findToasterByKvs(cmd.getHeader().getOriginator());
		if (toaster == null) {
			return;
		}

		toaster.changeKvsStatus(cmd);
	}

	/**
	 * 
	 * @param toaster
	 *            toaster name
	 * @return toaster identified by name or null if not found
	 */
	private BunToaster findToasterByName(String toaster) {
		for (int i = 0; i < toasters.length; i++) {
			if (toasters[i] != null && toasters[i].name.equals(toaster)) {
				return toasters[i];
			}
		}

		LOG.warn(strings[40] + toaster);
		return null;
	}

	/**
	 * 
	 * @param kvsId
	 *            a kvs id
	 * @return toaster identified by the kvs id or null if not found
	 */
	private BunToaster findToasterByKvs(String kvsId) {
		for (int i = 0; i < toasters.length; i++) {
			if (toasters[i] != null && toasters[i].hasKvs(kvsId)) {
				return toasters[i];
			}
		}

		LOG.warn(strings[17] + kvsId);
		return null;
	}

	private BunToaster routeToToaster(String originator, String order_key) {
		// a toaster already holds the order either preparing it or preparation of it is requested, return this one
		BunToaster toaster = findToasterByOrder(order_key);
		if (toaster != null) {
			return toaster;
		}
		for (int i = 0; i < toasters.length; i++) {
			if (toasters[i] != null && toasters[i].acceptsOriginator(originator)) {
				if (toasters[i].active) {
					return toasters[i]; // original mapping is active, route
										// order to this one
				}
			} else {
				toaster = toasters[i];
			}
		}

		return toaster;
	}

	/**
	 * 
	 * @param order_key
	 *            key of the order currently in preparation
	 * @return a bun toaster if its environment contains the order key
	 */
	private BunToaster findToasterByOrder(String order_key) {
		for (int i = 0; i < toasters.length; i++) {
			if (toasters[i] != null && toasters[i].findCmdByKey(order_key) != null) {
				return toasters[i];
			}
		}

		return null;
	}

	/**
	 * creates an order command containing all the configured bun items
	 */
	private ProductionCmd createBunOrderCmd() {
		Order order = new Order(
				Integer.parseInt(StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId()),
				-1, 256, 0, -1, -1, -1, -1, false, SystemHelper.ZERO, SystemHelper.ZERO, 0);

		ProductionCmd.Header header = new ProductionCmd.Header(-1, 8, getServiceId(),
				getServiceId(), ProductionProcessor.getInstance().getBusinessDay(), -1, new Date());
		order.setOrderKey(nextWasteOrderKey());
		order.addInfo(strings[41], strings[23]);

		ProductionCmd cmd = new ProductionCmd(header, order, null);
		order.addTimeEvent(0, new Date());
		order.setTandem(Order.computeTandem(0L, 9L, tandemSeq++, 0));

		for (Iterator products = bunProducts.iterator(); products.hasNext();) {
			BunProduct product = (BunProduct) products.next();
			if (product.bufferQty > 0) {
				addBunItem(order, product, product.bunNumber, product.bufferQty, product.displayOrder, order.getItems());
			}
		}

		return cmd;
	}

	private String nextWasteOrderKey() {
		return WASTE_SERVICE + (wasteSeq++);
	}

	/**
	 * complete an order from a bump bar
	 * 
	 * @param kvsId
	 *            kvsId of the calling pos
	 * @param orderKeys
	 *            keys of the completed orders
	 */
	private void completeOrders(String kvsId, String orderKeys) {
		if (orderKeys == null) {
			return;
		}
		if (kvsId != null) {
			completeOrder(kvsId, orderKeys);
		}
	}

	/**
	 * remove finished and expired orders
	 */
	private void expireOrders() {
		// abort all orders reaching the maximum time of preparation
		StringBuffer removedOrders = new StringBuffer(32);
		for (int t = 0; t < toasters.length; t++) {
			if (toasters[t] != null) {
				for (Iterator orders = toasters[t].ordersToPrepare.iterator(); orders
						.hasNext();) {
					ProductionCmd cmd2 = (ProductionCmd) orders.next();
					Order order = cmd2.getOrder();

					if (order.hasState(32768)
							&& order.hasState(1024)
							&& order.hasState(256)) {
						// completely finished orders are removed
						orders.remove();
						removedOrders.append(order.getOrderKey()).append('|');
						continue;
					}

					if (Math.abs(System.currentTimeMillis()
							- cmd2.getHeader().getLocalTime().getTime()) > 1800000L) {
						// orders older than the expiration period are
						// removed ...
						orders.remove();
						removedOrders.append(order.getOrderKey()).append('|');
					}
				}

				if (removedOrders.length() > 0) {
					LOG.debug(strings[3] + getServiceId() + strings[4] + removedOrders);
					LOG.debug(strings[2] + toasters[t].ordersToPrepare.size() + strings[1]);
					// notify the order completions to the monitors
					ProductionCmd completed = new ProductionCmd(new ProductionCmd.Header(23));
					completed.setParameter(strings[5], removedOrders.toString());
					notifyAll(completed);
				}
			}
		}
	}

	/** send cmd to all kvs attached to the toaster */
	protected void notifyListeners(ProductionCmd cmd, BunToaster toaster) {
		for (Iterator displays = toaster.display.iterator(); displays.hasNext();) {
			KVSDisplay display = (KVSDisplay) displays.next();
			display.send(cmd);
		}
	}

	protected void notifyAll(ProductionCmd cmd) {
		for (int i = 0; i < toasters.length; i++) {
			if (toasters[i] == null) {
				continue;
			}
			for (Iterator displays = toasters[i].display.iterator(); displays
					.hasNext();) {
				KVSDisplay display = (KVSDisplay) displays.next();
				display.send(cmd);
			}
		}
	}

	/**
	 * collect all bun items that must be added to an ongoing order
	 * 
	 * @param cmd
	 *            a production command holding the copy of the block list
	 * @return list of order items
	 */
	private List collectBunItems(ProductionCmd cmd) {
		List orderItems = new LinkedList();
		for (Iterator comps = cmd.getOrder().getItems().iterator(); comps
				.hasNext();) {
			addComponentBuns(cmd.getOrder(), (Order.Component) comps.next(), orderItems);
		}

		Order order = cmd.getOrder();
		for (Iterator excessItemLists = order.getLocalBlockList().values().iterator(); excessItemLists
				.hasNext();) {
			List excessItems = (List) excessItemLists.next();
			for (Iterator excessItems2 = excessItems.iterator(); excessItems2
					.hasNext();) {
				ExcessItem itemlet = (ExcessItem) excessItems2.next();

				if (itemlet.getQuantity() > 0) {
					BunMapping mapping = (BunMapping) bunMappings.get(new Integer(itemlet.getProductCode()));
					if (mapping != null) {
						int qty2 = itemlet.getQuantity() * mapping.bunQty;
						addBunItem(order, mapping.bun, mapping.bunNumber, qty2, mapping.bun.displayOrder, orderItems);
					}
				}
			}
		}

		return orderItems;
	}

	/** collect all buns for a component and all of its descendants */
	private void addComponentBuns(Order order, Order.Component component, List orderItems) {
		int qty = component.getQty() - component.getQtyVoided();
		if (qty <= 0) {
			return;
		}

		BunMapping mapping = (BunMapping) bunMappings.get(new Integer(component.getCode()));
		if (mapping != null) {
			int qty2 = qty * mapping.bunQty;
			addBunItem(order, mapping.bun, mapping.bunNumber, qty2, mapping.bun.displayOrder, orderItems);
		}

		switch (component.getType()) {
		case 1:
		case 3: {
			for (Iterator comps2 = component.getComponents().iterator(); comps2
					.hasNext();) {
				addComponentBuns(order, (Order.Component) comps2.next(), orderItems);
			}
		}
		}
	}

	/** the bun item itself is added as comp and returned */
	private Order.Item addBunItem(Order order, IProduct product, int bun, int qty, int dispOrder, List orderItems) {
		// an order item must be added if it does not yet exist
		Order.Item item = null;
		for (ListIterator itemites = orderItems.listIterator(); itemites.hasNext();) {
			Order.Item current = (Order.Item) itemites.next();
			if (current.getCode() == bun) {

				// -- create a copy of this item with the new qty set
				item = order.createItem(current, qty + current.getQty(), 0, current
						.getQtyPromoByType(), 0, false, false, null);
				item.setProduct(product);
				item.setDisplayOrder(dispOrder);

				itemites.set(item);
				break;
			}
			item = null;
		}

		if (item == null) {
			item = new Order.Item(bun, qty, SystemHelper.ZERO, SystemHelper.ZERO, 0,
					new int[0], 0, false, 0, false);
			item.setProduct(product);
			item.setDisplayOrder(dispOrder);
			orderItems.add(item);
		}

		return item;
	}

	protected void readBunItems(Configuration config, List bunProducts, Map bunMappings) throws IOException {
		if (config.getParameter(SECTION_BUN_BUFFER, PARAM_LOAD_FROM_FILE, strings[23]).equals(
				strings[23])) {
			String bunFile = config.getParameter(SECTION_BUN_BUFFER, PARAM_BUN_BUFFER_FILE);
			this.bunFile = bunFile == null ? (new File(ResourceLocator.getResourceLocation(), strings[39]))
					: new File(bunFile);
			readBunFile(bunProducts, bunMappings);
			return;
		}

		loadBunsFromDb(bunProducts, bunMappings);
	}

	private void loadBunsFromDb(List bunProducts, Map bunMappings) {
		bunLogger.log(strings[13]);
		BunBuffer bb = StoreDB.getInstance().getBunBuffer();
		if (bb == null) {
			bunLogger.log(strings[12]);
			return;
		}
		List buns = bb.getBun();
		if (buns == null || buns.size() == 0) {
			bunLogger.log(strings[14]);
			return;
		}

		// put all the buns in repository of active ones
		for (Iterator bunites = buns.iterator(); bunites.hasNext();) {
			BunBuffer.Bun bun = (BunBuffer.Bun) bunites.next();
			if (!strings[11].equalsIgnoreCase(bun.getStatus())) {
				continue;
			}

			bunProducts.add(new BunProduct(bun.getId(), bun.getName(), bun.getQuantityToBuffer(), bun.getBufferTime(), bun.getDisplayPriority()));
		}

		// create a mapping from all the products to the bunProducts
		for (Iterator products = ProductDb.getInstance().getProduct().values().iterator(); products.hasNext();) {
			IProduct product = (IProduct) products.next();
			Production production = product.getProduction();
			if (production == null) {
				continue;
			}

			int bunNr = production.getBunPrepTypeID();
			if (bunNr == 0) {
				continue;
			}

			// find bun
			BunProduct bunProd2 = null;
			for (Iterator bunites = bunProducts.iterator(); bunites.hasNext();) {
				bunProd2 = (BunProduct) bunites.next();
				if (bunProd2.bunNumber == bunNr) {
					break;
				}
				bunProd2 = null;
			}

			if (bunProd2 != null) { // ignore products referring to buns that are not present
				BunMapping mapping = new BunMapping(
						product.getProductCode(), bunProd2, bunNr, 1 /* only one bun for every product */);
				bunMappings.put(new Integer(product.getProductCode()), mapping);
			}
		}
	}

	/** provide all bun items according to a file */
	private void readBunFile(List bunProducts, Map bunMappings) throws IOException {
		bunLogger.log(strings[35] + bunFile);
		FileReader reader = new FileReader(bunFile);
		BufferedReader bufReader = new BufferedReader(reader);
		String line;
		int lineNr = 0;

		final Pattern matchA = Pattern.compile(strings[30]);
		final Pattern matchB = Pattern.compile(strings[33]);
		BunMapping mapping = null;

		int displayOrder = 0;
		while ((line = bufReader.readLine()) != null) {
			lineNr++;

			// fetch the nth line, ignore if it is empty or commented out
			bunLogger.log(line);

			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}

			// is it a global def ?
			boolean isGlobalDef = line.charAt(0) == 'A';
			Matcher match = isGlobalDef ? matchA.matcher(line) : matchB.matcher(line);
			if (!match.find()) {
				bunLogger.log(strings[34] + lineNr);
				throw new IOException(strings[31] + lineNr);
			}

			if (isGlobalDef) {
				String bunNrStr = match.group(1);
				String bunNameStr = match.group(2);
				String qtyChange = match.group(4);
				String expires = match.group(5);

				BunProduct prod = new BunProduct(Integer.parseInt(bunNrStr), bunNameStr,
						Integer.parseInt(qtyChange), Long.parseLong(expires), displayOrder++);
				bunProducts.add(prod);
				continue;
			}

			// otherwise it's a product mapping referencing a bun
			String productCode = match.group(1);
			String bunNrStr = match.group(2);
			String qtyChange = match.group(3);
			int bunNr = Integer.parseInt(bunNrStr);
			BunProduct prod = null;

			// find a bun matching the mapping
			for (Iterator globBuns = bunProducts.iterator(); globBuns.hasNext();) {
				prod = (BunProduct) globBuns.next();
				if (prod.bunNumber == bunNr) {
					break;
				}
				prod = null;
			}
			mapping = new BunMapping(productCode, prod, bunNr, Integer
					.parseInt(qtyChange));
			bunMappings.put(new Integer(productCode), mapping);
		}

		bunLogger.log(strings[32]);
	}

	public void requestSOS(ProductionCmd cmd, String bumpSource) throws RecoverableException {
		// do nothing
	}

	public void requestSOS(ProductionCmd cmd, boolean dual, String bumpSource) throws RecoverableException {
		// do nothing
	}

	public int calculateOrdersToProduce() throws RecoverableException {
		int value = 0;
		for (int t = 0; t < toasters.length; t++) {
			if (toasters[t] != null) {
				value += toasters[t].ordersToPrepare.size();
			}
		}
		return value;
	}

	public int calculateQtyItemsToProduce() throws RecoverableException {
		int value = 0;

		for (int t = 0; t < toasters.length; t++) {
			if (toasters[t] != null) {
				value += toasters[t].countItems();
			}
		}
		return value;
	}

	protected class BunToaster {
		/** list of orders to be delivered to the bump bar */
		private List outgoing = new LinkedList();

		/** all orders to be prepared */
		private final List ordersToPrepare = new LinkedList();

		/** the name of this entity */
		private String name;

		/** the list of origins for the toaster */
		private String[] sources;

		/** the kvs displays registered on behalf of the toaster */
		private final List display = new ArrayList(3);

		/** flag that the toaster is active */
		private boolean active = false;

		/** prepared items per product code */
		private final Map preparedItems = new HashMap();

		private static String[] strings = { decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")) };

		private void setSource(String source) {
			if (sources == null) {
				sources = new String[] { source };
			}
		}

		/** switches the toaster and all its displays off */
		public void turnOff() {
			active = false;
			resetPrepared();
			for (Iterator auxilaries = display.iterator(); auxilaries.hasNext();) {
				AuxiliaryKVSDisplay aux = (AuxiliaryKVSDisplay) auxilaries.next();
				if (aux.isEnabled()) {
					bunLogger.log(strings[4] + aux.getKvsID() + ""
							+ sources[0] + strings[8]);
				}
				aux.setEnabeld(false);
			}
		}

		/**
		 * change the bump status (mostly from kvs perspective) of the bun
		 * buffer management
		 * 
		 * @param cmd
		 *            the KvsStatusChgCmd as cmd
		 */
		public void changeKvsStatus(ProductionCmd cmd) {
			// find the originating display and check whether another one is on
			boolean alreadyOn = false;
			String kvsId = cmd.getHeader().getOriginator();
			AuxiliaryKVSDisplay display2 = null;
			for (Iterator displays = display.iterator(); displays.hasNext();) {
				AuxiliaryKVSDisplay display = (AuxiliaryKVSDisplay) displays.next();
				if (kvsId.equals(display.getKvsID())) {
					display2 = display; // mark the current kvs
					continue;
				}

				if (!display.isEnabled()) {
					continue;
				}
				alreadyOn = true;
			}

			if (display2 == null) {
				return; // ignore changes for non associated kvs
			}

			boolean newOn = Boolean.valueOf((String) cmd.getParameter(strings[3])).booleanValue();
			display2.setEnabeld(newOn);

			cmd.setParameter(strings[2], "" + newOn);
			cmd.getHeader().setOriginator(sources[0]);
			display2.send(cmd);

			// only the first active kvs switches the toaster
			if (!alreadyOn) {
				this.active = newOn;
			}
			if (newOn) {
				if (!alreadyOn) {
					// create and send the bun buffer order to now active bumpbar
					ProductionCmd order2 = createBunOrderCmd();
					addOutgoing(order2);
					markPendingWaste();

					notifyListeners(order2, BunToaster.this);
				}
				notifyPrepared(cmd); // flush prepared ones to inform the bump bar
			} else if (!alreadyOn) {
				resetPrepared();
			}

			bunLogger.log(strings[4] + kvsId + "" + sources[0]
					+ strings[5] + (newOn ? strings[0] : strings[6]));

			if (newOn) {
				ProductionCmd.Header prepHeader = new ProductionCmd.Header(-1, 14, kvsId, cmd.getHeader().getDestination(), null, -1, null);
				ProductionCmd processor = new ProductionCmd(prepHeader, (Order) null, null);
				processor.setParameter(strings[7], "");
				try {
					ProductionProcessor.getInstance().processCmd(processor, false);
				} catch (Exception e) {
					LOG.warn(strings[1], e);
				}
			}
		}

		private void addOutgoing(ProductionCmd order2) {
			order2.getHeader().setOriginator(sources[0]); // the primary source is the originator of the bun buffer cmd
			outgoing.add(order2);
			logItems(order2);
		}

		/** log all bun items */
		private void logItems(ProductionCmd cmd) {
			if (cmd == null) {
				return;
			}

			bunLogger.log(strings[17]);

			Order order = cmd.getOrder();
			if (order != null) {
				for (Iterator items = order.getItems().iterator(); items
						.hasNext();) {
					Order.Item item = (Order.Item) items.next();
					bunLogger.log(strings[16] + item.getQty() + " "
							+ item.getProduct().getProductName().getDTName());
				}
			}
		}

		/**
		 * update the production state of the affected order
		 * 
		 * @return the affected production cmd or null
		 */
		public ProductionCmd updateStatus(String order_key, int state) {
			ProductionCmd cmd2 = findCmdByKey(order_key);
			if (cmd2 != null) {
				Order order = cmd2.getOrder();

				state = (state & ~0x40000);
				state = state | order.getOrderState() & 0x8000;
				order.updateProductionState(state & 0x7f8600);
			}
			return cmd2;
		}

		/**
		 * process a preordered cmd on top of the bun buffer order and update
		 * state of block list
		 * 
		 * @param cmd
		 * @param bunItems
		 * @return null or a cmd to inform all other areas on update
		 */
		private ProductionCmd mergeIntoOrder(ProductionCmd cmd, List bunItems) {
			ProductionCmd.Header header = cmd.getHeader();
			Order order = cmd.getOrder();
			ProductionCmd actualCmd = findCmdByKey(order.getOrderKey());
			if (actualCmd != null) {
				// update the known order
				Order order2 = actualCmd.getOrder();
				actualCmd.getHeader().setCommand(header.getCommand());
				order2.mergeItems((Order.Item[]) bunItems.toArray(new Order.Item[bunItems.size()]));

				order2.resetBlockList();
				order2.updateSaleState(order.getOrderState() & ~0x7f8600);
				actualCmd.getOrder().getRoutedAreas().clear();

				handleBumpOnTotal(actualCmd);

			} else {
				if (bunItems.size() <= 0) {
					return null;
				}

				// create a new order holding only the bun items
				Order newOrder = new Order(order.getStoreId(), order.getOperatorId(), order.getOrderState(),
						order.getPODType(), order.getSeqNo(), order.getMajor(), order.getMinor(),
						order.getSeqNo(), order.isMultiOrder(), order.getOrderTotalAmount(),
						order.getOrderTotalTax(), order.getSaleType());

				if (newOrder.hasState(1024)) {
					newOrder.updateProductionState(32768);
				}
				newOrder.setOrderKey(order.getOrderKey());

				ProductionCmd.Header wasHeader = new ProductionCmd.Header(header.getXmlVersion(),
						header.getCommand(), header.getOriginator(), header.getDestination(),
						header.getBusinessDay(), header.getStatusReturn(), header.getLocalTime());
				actualCmd = new ProductionCmd(wasHeader, newOrder, null);
				actualCmd.setGlobalRepository(new HashMap()); // create a new
																// global
																// repository

				// copy the time events of the incoming order
				for (Iterator events = order.getTimeEvents().iterator(); events
						.hasNext();) {
					ProductionCmd.TimeEvent thisEvent = (ProductionCmd.TimeEvent) events.next();
					newOrder.addTimeEvent(thisEvent.getToken(), thisEvent.getTimeStamp());
				}

				newOrder.setTandem(Order.computeTandem(9L, 9L, tandemSeq++, 0));

				for (Iterator bunItemites = bunItems.iterator(); bunItemites
						.hasNext();) {
					newOrder.addItem((Order.Item) bunItemites.next());
				}

				ordersToPrepare.add(actualCmd);
			}

			actualCmd.getOrder().getRoutedAreas().addAll(
					order.getRoutedAreas());
			actualCmd.getOrder().setQtyUpdateEnabled(true);

			// copy all global excessItems from incomming cmd to repository
			copyExcessToGlobal(cmd, actualCmd);

			int missing = allocateExcess(actualCmd);
			if ((missing > 0 || cmd.getOrder().getLocalBlockList().size() == 0)
					&& actualCmd.getOrder().hasntState(32768)) {
				actualCmd.getOrder().updateProductionState(order.getOrderState() & 0x7f8600);
				return actualCmd;
			}
			actualCmd.getOrder().updateProductionState((order.getOrderState() | 0x8000) & 0x7f8600);
			return actualCmd;
		}

		/**
		 * handle a bump on total as bump may inform bun buffer to be pulled to
		 * queue
		 */
		protected void handleBumpOnTotal(ProductionCmd totalCmd) {
			// reset existing buns if order is changed
			if (totalCmd.isCommand(1)
					|| totalCmd.isCommand(99)) {
				Order order = totalCmd.getOrder();
				if (Order.extractTandemSubType(order.getTandem()) != 7
						&& order.hasState(33792)
						&& order.isAnyItemChanged()) {
					order
							.updateProductionState(0);
					order.setTandem(Order.computeTandem(9L,
							8L, tandemSeq++, 0));
				}
			}
		}

		/**
		 * search for excess items for the given order and set the produced
		 * qty of its items accordingly
		 * 
		 * @param cmd
		 * @return remaining items if allocation is not complete
		 */
		private int allocateExcess(ProductionCmd cmd) {
			Order order = cmd.getOrder();
			int missing = 0;
			for (Iterator items = order.getItems().iterator(); items.hasNext();) {
				Order.Item item = (Order.Item) items.next();
				int qty2 = item.getQty() - item.getQtyVoided();
				int rest = 0;

				while (qty2 - rest > 0) {
					// seek for any excess items
					ExcessItem itemlet = ExcessItem.getExcessItem(cmd.getGlobalRepository(), item, qty2 - rest, true,
							true);
					if (itemlet == null) {
						itemlet = ExcessItem.getExcessItem(order.getLocalBlockList(), item, qty2 - rest, true, true);
						if (itemlet == null) {
							break;
						}
					}
					rest += itemlet.getQuantity();
				}

				missing += qty2 - rest;
				item.setQtyProduced(rest);
			}
			return missing;
		}

		/**
		 * copy the global excess items of the incoming order into the global
		 * repository of the destination cmd
		 * 
		 * @param cmd
		 *            the incoming cmd
		 * @param destCmd
		 *            cmd to clone the FIFOs into
		 */
		private void copyExcessToGlobal(ProductionCmd cmd, ProductionCmd destCmd) {
			if (cmd.getOrder().isReleasedToRepository()) {
				ExcessItem.resetBlockList(destCmd.getGlobalRepository());
				return;
			}
			Map repository = destCmd.getGlobalRepository();
			repository.clear();

			for (Iterator itemlists = cmd.getOrder().getLocalBlockList().values().iterator(); itemlists
					.hasNext();) {
				List itemlist = (List) itemlists.next();
				for (Iterator items = itemlist.iterator(); items.hasNext();) {
					ExcessItem reference = (ExcessItem) items.next();
					if (reference.isFromGlobal()) {
						try {
							ExcessItem copy = reference;

							// translate the item into its bun if a mapping exists
							BunMapping mapping = (BunMapping) bunMappings.get(new Integer(copy.getProductCode()));
							if (mapping != null) {
								int qty2 = (copy.getQuantity() + copy.getUsedQty())
										* mapping.bunQty;
								copy = new ExcessItem(mapping.bun, null, qty2,
										System.currentTimeMillis(), 0L, false);
								copy.setUsedQty(0);
							}

							List dest = ExcessItem.assertExcessItem(repository, copy.getProductCode());
							dest.add(copy);

						} catch (Exception e) {
							// don't insert the item if a problem occurs
							LOG.warn(strings[11], e);
						}
					}
				}
			}
		}

		/**
		 * record all prepared items of the order to the local preparation
		 * repository
		 * 
		 * @param cmd
		 *            the applied cmd
		 */
		private void recordPrepared(ProductionCmd cmd) {
			Order order = cmd.getOrder();
			if (!order.hasState(384) || !order.hasState(32768)) {
				return;
			}

			for (Iterator items = order.getItems().iterator(); items.hasNext();) {
				Order.Item item = (Order.Item) items.next();
				BunProduct product = (BunProduct) item.getProduct();
				int bufferQty = product.bufferQty;
				if (bufferQty <= 0) {
					continue; // ignore buns without buffer qty
				}

				try {
					int qty2 = item.getQtyProduced();
					LinkedList fifo = ExcessItem.assertExcessItem(preparedItems, item.getCode());
					while (qty2 > 0) {
						try {
							// add a new item to the FIFO and reduce the running qty
							ExcessItem excess2 = item.createExcessItem(1, System.currentTimeMillis(),
									product.bufferTime, false);
							fifo.addLast(excess2);
							qty2--;

							// keep the FIFO within the buffer qty
							if (fifo.size() > bufferQty) {
								fifo.removeFirst();
							}
						} catch (Exception e) {
							LOG.error(strings[9] + item.toString() + strings[10], e);
						}
					}
				} catch (Exception e) {
					LOG.error(strings[15] + item.toString()
							+ strings[14], e);
				}
			}
		}

		/**
		 * build a command containing the respective wastes
		 * 
		 * @return the waste cmd or null if there is no waste
		 */
		private ProductionCmd buildWasteCommand() {
			Order wasteOrder = ExcessItem.createWasteOrder(preparedItems);
			if (wasteOrder != null) {
				consumePrepared(wasteOrder);
				if (wasteOrder.getItems().size() > 0) {
					wasteOrder.setOrderKey(nextWasteOrderKey());
					wasteOrder.addInfo(strings[12],
							strings[13]);
					wasteOrder.updateSaleState(256);

					wasteOrder.addTimeEvent(0, new Date());
					wasteOrder.setTandem(Order.computeTandem(9L, 9L, tandemSeq++, 0));

					ProductionCmd.Header header = new ProductionCmd.Header(1, 8,
							sources[0], sources[0], new Date(), 0, new Date());
					ProductionCmd wasteCmd = new ProductionCmd(header, wasteOrder, null);

					outgoing.add(wasteCmd);
					logItems(wasteCmd);
					return wasteCmd;
				}
			}

			return null;
		}

		/**
		 * consume prepared items for orders to be prepared and remove the
		 * respective items from the waste order
		 * 
		 * @param wasteOrder
		 */
		private void consumePrepared(Order wasteOrder) {
			for (Iterator preparedOrders = ordersToPrepare.iterator(); preparedOrders
					.hasNext();) {
				ProductionCmd cmd = (ProductionCmd) preparedOrders.next();
				Order order = cmd.getOrder();
				if (!order.hasState(384) || !order.hasntState(32768)) {
					continue;
				}
				for (Iterator items = order.getItems().iterator(); items.hasNext();) {
					Order.Item item = (Order.Item) items.next();
					int qty2 = item.getQty() - item.getQtyVoided();

					for (Iterator toasterItems = wasteOrder.getItems().iterator(); toasterItems
							.hasNext() && qty2 > 0;) {
						Order.Item toasterItem = (Order.Item) toasterItems.next();
						if (toasterItem.getCode() == item.getCode()) { // mark as consumed
							BunProduct product = (BunProduct) toasterItem.getProduct();
							LinkedList fifo = ExcessItem.assertExcessItem(preparedItems, toasterItem.getCode());
							try {
								fifo.addLast(toasterItem.createExcessItem(1, System.currentTimeMillis(),
										product.bufferTime, false));
							} catch (Exception e) {
								LOG.error(strings[9] + toasterItem.toString() + strings[10], e);
							}
							toasterItems.remove(); // remove from this order
							qty2--;
						}
					}

					if (wasteOrder.getItems().size() == 0) {
						break;
					}
				}

				if (wasteOrder.getItems().size() == 0) {
					return; // no more items to handle
				}
			}
		}

		/**
		 * completes the identified order and records its produced items
		 * 
		 * @param order_key
		 *            an order to mark as completed
		 * @return the completed cmd or null if not found
		 */
		private ProductionCmd markCompleted(String order_key) {
			ProductionCmd actualCmd = findCmdByKey(order_key);
			if (actualCmd == null) {
				return null;
			}

			int order_state = (actualCmd.getOrder().getOrderState() | 0x8000) & 0x7f8600;
			actualCmd.getOrder().updateProductionState(order_state);
			actualCmd.getOrder().deliverProduced(120L);

			recordPrepared(actualCmd);
			return actualCmd;
		}

		/**
		 * marks the pending orders to be under preparation
		 */
		private void markPendingWaste() {
			for (Iterator orders = ordersToPrepare.iterator(); orders.hasNext();) {
				ProductionCmd cmd = (ProductionCmd) orders.next();
				Order order = cmd.getOrder();
				if (!order.hasState(1024)) {
					continue;
				}
				order.updateProductionState(33792);
			}
		}

		/** remove all prepared cmds and reset the prepared repository */
		private void resetPrepared() {
			preparedItems.clear();
			outgoing.clear();
			for (Iterator orders = ordersToPrepare.iterator(); orders.hasNext();) {
				ProductionCmd order = (ProductionCmd) orders.next();
				if (!order.getOrder().hasState(32768) || !order.getOrder().hasntState(1024)) {
					continue;
				}

				order.getOrder().updateProductionState(0);
				order.getOrder().getLocalBlockList().clear();
				order.getOrder().setQtyUpdateEnabled(false);
				for (Iterator items = order.getOrder().getItems().iterator(); items
						.hasNext();) {
					Order.Item item = (Order.Item) items.next();
					item.setQtyProduced(0);
				}
			}
		}

		/**
		 * 
		 * @param kvsID
		 *            a kvs id
		 * @return true if kvs id is registered on behalf of this toaster, false
		 *         else
		 */
		private boolean hasKvs(String kvsID) {
			for (int i = 0; i < display.size(); i++) {
				if (((KVSDisplay) display.get(i)).getKvsID().equals(kvsID)) {
					return true;
				}
			}
			return false;
		}

		private boolean acceptsOriginator(String originator) {
			if (sources == null) {
				return true;
			}

			for (int i = 0; i < sources.length; i++) {
				if (sources[i].equals(originator)) {
					return true;
				}
			}

			return false;
		}

		private ProductionCmd findCmdByKey(String order_key) {
			ProductionCmd cmd2 = null;
			for (Iterator preparing = outgoing.iterator(); preparing.hasNext();) {
				cmd2 = (ProductionCmd) preparing.next();
				if (cmd2.getOrder().getOrderKey() != null
						&& cmd2.getOrder().getOrderKey().equals(order_key)) {
					break;
				}
				cmd2 = null;
			}
			if (cmd2 == null) {
				for (Iterator preparing = ordersToPrepare.iterator(); preparing
						.hasNext();) {
					cmd2 = (ProductionCmd) preparing.next();
					if (cmd2.getOrder().getOrderKey() != null
							&& cmd2.getOrder().getOrderKey().equals(order_key)) {
						break;
					}
					cmd2 = null;
				}
			}

			return cmd2;
		}

		private int countItems() throws RecoverableException {
			int qty2 = 0;
			for (Iterator preparing = ordersToPrepare.iterator(); preparing
					.hasNext();) {
				ProductionCmd cmd2 = (ProductionCmd) preparing.next();
				for (Iterator items = cmd2.getOrder().getItems().iterator(); items
						.hasNext();) {
					qty2 += ((Order.Item) items.next()).getQty();
				}
			}

			return qty2;
		}

		private static char[] toChars(String s) { final char[] chars = s.toCharArray(); if (chars.length == 1) chars[0] ^= 0x58; return chars; }private static String decode(char[] chars) { char[] chars1 = chars;for (int length1 = chars.length, i = 0; i < length1;) { char c = chars1[i]; switch (i % 5) { case 0: c ^= 0x6a; break; case 1: c ^= 0x5b; break; case 2: c ^= 0x78; break; case 3: c ^= 0x64; break; default: c ^= 0x58; break; } chars1[i] = c; i++; } return new String(chars1).intern(); }
	}

	final private class BunBufferFilter extends ProductionFilter {
		final private String alias;
		static private String infoKey = decode(toChars(""));

		public BunBufferFilter(String alias) {
			this.alias = alias;
		}

		public boolean canSendToKvs(ProductionCmd cmd) {
			return super.canSendToKvs(cmd) || cmd.isKvsCommand()
					|| (cmd.getOrder() != null);
		}

		/**
		 * @return always 0, nothing is sent to the grill
		 */
		public int calculateQtyToGrill(Order order, Order.Component component) {
			return 0;
		}

		/**
		 * compute the quantity of this component that has not been produced
		 * 
		 * @param order
		 *            the order the component belongs to
		 * @param component
		 *            the component to calculate the qty to kvs
		 * @return the qty of this component that has not been produced
		 */
		public int calculateQtyToKvs(Order order, Order.Component component) {
			int unused = component.getQty() - component.getQtyVoided()
					- component.getQtyProduced();
			return unused >= 0 ? unused : 0;
		}

		public boolean canSendToGrill(Order.Component component) {
			return false;
		}

		public boolean canSendToKVS(Order order, Order.Component component, boolean revolveDerived) {
			if (component.getQty() > 0
					&& component.getQty() == component.getQtyVoided()
					&& !component.isDelivered()) {
				return true; // items fully voided must be accepted
			}

			return calculateQtyToKvs(order, component) > 0;
		}

		public String getProdAlias() {
			return alias;
		}

		public int getOrderKind(Order order) {
			if (order.getInfo(infoKey) != null) {
				return 1;
			}

			return super.getOrderKind(order);
		}

		public boolean isChgAfterServed(Order order) {
			return (order.getTrackSaleStatus() & 0x8000) > 0
					&& !order.hasState(32768) && order.isAnyItemChanged();
		}

		public boolean canDisplayProductionSide() {
			return true;
		}

		public void setOATQueue(boolean oat) {
		}

		private static char[] toChars(String s) { final char[] chars = s.toCharArray(); if (chars.length == 1) chars[0] ^= 0x42; return chars; }private static String decode(char[] chars) { char[] chars1 = chars;for (int length1 = chars.length, i = 0; i < length1;) { char c = chars1[i]; switch (i % 5) { case 0: c ^= 0x62; break; case 1: c ^= 0x20; break; case 2: c ^= 0x76; break; case 3: c ^= 0x52; break; default: c ^= 0x42; break; } chars1[i] = c; i++; } return new String(chars1).intern(); }
	}

	/** class holding a lookup from product code to bun number */
	protected static class BunMapping {
		private final String productCode;
		private final BunProduct bun;
		private final int bunNumber;
		private final int bunQty;

		protected BunMapping(String productCode, BunProduct bun, int bunNumber, int bunQty) {
			this.productCode = productCode;
			this.bun = bun;
			this.bunNumber = bunNumber;
			this.bunQty = bunQty;
		}

		public String getProductCode() {
			return productCode;
		}
	}

	/** all bun buffer products */
	protected static class BunProduct extends Product {
		private static final long serialVersionUID = 1L;

		/** the bun number */
		private final int bunNumber;

		/** the bun name */
		private final String bunName;

		/** the bun buffer qty of this product */
		private final int bufferQty;

		/** amount of time this bun is available in the pos */
		// this is expressed in milli secs ...
		private final long bufferTime;

		/** display order of the bun */
		private final int displayOrder;

		/** the fake name of the product */
		private final ProductName fakeName = new ProductName();

		protected BunProduct(int bunNumber, String bunName, int bufferQty, long bufferTime, int displayOrder) {
			this.bunNumber = bunNumber;
			this.bunName = bunName;
			this.bufferQty = bufferQty;
			this.bufferTime = bufferTime * 1000l;
			this.displayOrder = displayOrder;
			fakeName.setDTName(this.bunName);
			fakeName.setShortName(this.bunName);
			fakeName.setLongName(this.bunName);

			// create the production block
			ProductionLevel level = new ProductionLevel();
			level.setHoldingTime(bufferTime / 60l);
			super.setProductionLevel(level);

			super.setProductCode(bunNumber + "");
		}

		public ProductName getProductName() {
			return fakeName;
		}

		public int getProductClass() {
			return 2;
		}

		public int getDisplayOrder() {
			return displayOrder;
		}
	}

	/** class decorating simple lines as BunLogger entries, logging them to fs */
	static class BunLogger {
		private final File folder;
		private final Calendar calendar;
		private final DateFormat format;
		private PrintStream printStream;
		private long lastWrite = 0;

		private static String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")) };

		private static final String[] DOW;
		static {
			DOW = new String[] { decode(toChars(""))
					, decode(toChars("")),
					decode(toChars("")),
					decode(toChars("")),
					decode(toChars("")),
					decode(toChars("")),
					decode(toChars("")) };
		}

		private BunLogger(File folder) {
			this.folder = folder;
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(0);
			format = new SimpleDateFormat(strings[3]);
		}

		private synchronized void log(String line) {
			try {
				if (printStream == null
						|| !sameDay(lastWrite, System.currentTimeMillis())) {
					openLogFile();
				}
				printStream.println(format.format(new Date()) + strings[4]
						+ line);
				printStream.flush();
				lastWrite = System.currentTimeMillis();
			} catch (IOException e) {
				e.printStackTrace(System.out);
			}
		}

		/** close the log file */
		private synchronized void close() {
			if (printStream != null) {
				printStream.close();
			}
		}

		private synchronized void openLogFile() throws IOException {
			close();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int DOW2 = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			final String filename = strings[0]
					+ DOW[DOW2] + strings[2];
			if (Boolean.getBoolean(strings[1])) {
				printStream = new PrintStream(new OutputStream() {
					@Override
					public void write(int b) throws IOException {
						// do nothing
					}
				});
			} else {
				File logFile = new File(folder, filename);
				boolean append = isAppendable(logFile);
				printStream = new PrintStream(new FileOutputStream(logFile, append));
			}
		}

		// append only if the file was last modified on the current day
		private boolean isAppendable(File logFile) {
			if (logFile.exists()) {
				return sameDay(System.currentTimeMillis(), logFile.lastModified());
			}
			return true;  // if file doesn't exist, just append to get created
		}

		private boolean sameDay(long time1, long time2) {
			calendar.setTimeInMillis(time1);
			int[] triplet1 = { calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.YEAR), };
			calendar.setTimeInMillis(time2);
			return Arrays.equals(triplet1, new int[] {
					calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR) });
		}
		private static char[] toChars(String s) { final char[] chars = s.toCharArray(); if (chars.length == 1) chars[0] ^= 0x6b; return chars; }private static String decode(char[] chars) { char[] chars1 = chars;for (int length1 = chars.length, i = 0; i < length1;) { char c = chars1[i]; switch (i % 5) { case 0: c ^= 0x70; break; case 1: c ^= 0x59; break; case 2: c ^= 0x43; break; case 3: c ^= 0x31; break; default: c ^= 0x6b; break; } chars1[i] = c; i++; } return new String(chars1).intern(); }
	}

	public ProductionStatistic getStatistic() {
		if (statistic == null) {
			statistic = new ProductionStatistic(getServiceId(),
					1800000, false);
		}
		return statistic;
	}
	public boolean canAcceptGlobalServe() {
		return false;
	}
	public int chooseSide(IProductionArea[] areas) throws RecoverableException {
		return 0;
	}
	public boolean hasBlockList() {
		return false;
	}
	public String getConfigName() {
		return "";
	}
	public String getSubLanes() {
		return "";
	}
	public String getKvsIds() {
		return "";
	}
	public String getParameter(String section, String name) {
		Configuration config = this.getService().getConfiguration();
		if (config == null) {
			return null;
		}
		return config.getParameter(section, name);
	}
	public boolean canAcceptDualBump() {
		return false;
	}
	public boolean isExpoQueue() {
		return false;
	}
	public int getRoutingType() {
		return 2;
	}
	public boolean canHandleSkipCar(String source) {
		return false;
	}
	public void setFilter(ProductionFilter filter) {
	}
	public void updateStatistics(ProductionCmd cmd) {
	}
	public long[] calculateAverage(Date date) throws RecoverableException {
		return null;
	}
	public long[] calculateAverage(Date date, ProductionArea area) throws RecoverableException {
		return null;
	}
	public void setAverages(long[] averages) {
	}
	public int getPriority() {
		return 0;
	}
	private static char[] toChars(String s) { final char[] chars = s.toCharArray(); if (chars.length == 1) chars[0] ^= 0x3d; return chars; }private static String decode(char[] chars) { char[] chars1 = chars;for (int length1 = chars.length, i = 0; i < length1;) { char c = chars1[i]; switch (i % 5) { case 0: c ^= 0x7d; break; case 1: c ^= 0x2f; break; case 2: c ^= 0x1f; break; case 3: c ^= 0x6d; break; default: c ^= 0x3d; break; } chars1[i] = c; i++; } return new String(chars1).intern(); }

	static {
		PARAM_LOAD_FROM_FILE = decode(toChars(""));
		SECTION_BUN_BUFFER = decode(toChars(""));
		WASTE_SERVICE = decode(toChars(""));
		PARAM_BUN_BUFFER_FILE = decode(toChars(""));
		strings = new String[] {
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
	}
}
