/*
 * Runs one kitchen video screen service: it registers for messaging, loads bump bars and a graphic
 * adaptor, then keeps a monitoring loop on the run thread until shutdown. Incoming orders, data
 * messages and production announcements update a shared KvsModel, refresh the view and drive the
 * beeper. Model and adaptor work is guarded by this object's monitor, and notify wakes the loop
 * early. lastActivityTime and productionUnavailable decide when the screen falls back to waiting
 * for production. onInitialize must run before runService, because runService and most handlers
 * need service, model and action.
 */
package com.selsavia.arch.services.kvs.main;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.modulemanager.AdaptorManager;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.exception.unrecoverable.UiLoadingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.wrappers.BumpBar;
import com.selsavia.arch.jpos.wrappers.IBumpBarListener;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.PanicHandler;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.messaging.MultiCastMessage;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.services.kvs.main.action.KvsAction;
import com.selsavia.arch.services.kvs.main.command.KvsBumpBarButtonCommand;
import com.selsavia.arch.services.kvs.main.core.KvsBeep;
import com.selsavia.arch.services.kvs.main.core.KvsView;
import com.selsavia.arch.services.kvs.main.presentation.GraphicAdaptorFactory;
import com.selsavia.arch.services.kvs.main.presentation.IGraphicAdaptor;
import com.selsavia.arch.services.kvs.main.presentation.KvsModel;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.ViewXmlHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base implementation of a Kitchen Video Screen service.
 */
public abstract class KvsAbstractControl extends AbstractService implements IKvsMgr, IBumpBarListener, IMulticastListener {

    /**
     * Warning texts are resolved once when the class loads. WARN_PRD_UNREACHABLE is blinked when
     * production times out; WARN_WAITING_PRD_SIGNAL is shown while no production has announced
     * itself.
     */
    private static final String WARN_PRD_UNREACHABLE = I18nMessage.getInstance().getTextMessage(decode(toChars("")));
    private static final String WARN_WAITING_PRD_SIGNAL = I18nMessage.getInstance().getTextMessage(decode(toChars("")));
    /**
     * Once set by panicWarning it stays set, and any later call to handleProductionAvailability
     * returns at once.
     */
    private boolean panicked = false;
    private boolean running;
    private KvsAction action;
    private static final Log LOG = LogFactory.getLog(KvsAbstractControl.class);
    /**
     * Shared by every control in the JVM, keyed by service key; entries are added in onInitialize
     * and removed in releaseResources.
     */
    private static Hashtable instances = new Hashtable();
    private Service service;
    private AdaptorManager adaptorManager = null;
    private List bumpBars = new LinkedList();
    private IGraphicAdaptor graphicAdaptor = null;
    private KvsModel model = null;
    /**
     * Starts true, so the screen shows the waiting warning until setProdName receives a non-null
     * production name.
     */
    private boolean productionUnavailable = true;
    /**
     * Wall-clock time of the last message or operator action; the loop declares production
     * unavailable when it is more than 10000 ms old.
     */
    private long lastActivityTime = 0;
    private KvsBeep beep = null;
    /**
     * Set by refreshOrders and consumed by setProdName, which then clears all orders as if
     * production had just reconnected.
     */
    private boolean refreshRequested;
    private boolean promoDisabled;

    protected String lastOrderPrinted = null;
    /**
     * Hashtable.get returns null for an unknown key, and the stored control is cast to KvsControl.
     */
    public static IKvsMgr getInstance(String key) {
        return (KvsControl)instances.get(key);
    }

    /**
     * Only sets the flag; the order cleanup happens on the next setProdName call that carries a
     * non-null production name.
     */
    public void refreshOrders() {
        refreshRequested = true;
    }

    /**
     * Checks whether this KVS handles keys from this Bump Bar
     *
     * @param code key code
     * @return <code>true</code> if this KVS handles this keys and <code>false</code> otherwise
     */
    protected final boolean hasBumpBarKey(int code) {
        // With no bump bars loaded (adaptorManager stays null when no adaptors are configured),
        // every key is accepted. Otherwise one bar configuring the key is enough.
        if (bumpBars.size() == 0) { // accept all keys if we do not have Keyboards configured
            return true;
        }
        for (Iterator iter = bumpBars.iterator(); iter.hasNext(); ) {
            BumpBar bumpBar = (BumpBar)iter.next();
            if (bumpBar.isKeyConfigured(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order matters: service and model must exist before subscription. The instance goes into
     * the registry only after subscribing succeeds, so a failed initialization leaves no entry in
     * instances.
     */
    public boolean onInitialize(Service service) {
        LOG.trace(strings[16] + service.getKey() + strings[13]);

        this.service = service;
        this.model = new KvsModel(this.service.getKey(), this.service.getConfiguration());
        promoDisabled = Boolean.valueOf(StoreDB.getInstance().
        		getConfiguration().getParameter(strings[14], strings[18], strings[20])).
        		booleanValue();
        
        try {
            // The service name must parse as an int; a non-numeric name is caught below and makes
            // initialization return false.
            CommManager.subscribeResource(service.getType(), Integer.parseInt(service.getName()), service.getUsedServices());
            ResourceLocator.getInstance().addMulticastListener(this);
            this.action = new KvsAction(this.service.getKey());
            instances.put(service.getKey(), this);
            LOG.debug(strings[17] + service.getKey() + strings[15]);
            return true;
        } catch (NumberFormatException e) {
            LOG.error(strings[19] + e);
            return false;
        } catch (MessagingException e) {
            LOG.error(strings[19] + e);
            return false;
        }
    }

    /**
     * In the shown code, loadBumpBars and initGraphics return true on success and signal failure
     * by throwing. A throw releases resources and is rethrown as UiLoadingException. Otherwise
     * this thread stays inside handleProductionAvailability until running turns false.
     */
    public void runService() {
        try {
            if (loadBumpBars() && initGraphics()) {
                createBeep();
                ready();
                try {
                    handleProductionAvailability();
                } catch (Throwable th) {
                    LOG.fatal(strings[39], th);
                    LOG.fatal(strings[37]);
                    onFinalize();
                }
                return;
            }
            fail();
        } catch (Throwable th) {
            LOG.fatal(strings[36], th);
            try {
                releaseResources();
            } catch (Exception ex) {
                LOG.fatal(strings[35], ex);
            }
            throw new UiLoadingException(strings[38], th);
        }
    }

    /**
     * Gathers every tone indicator from the loaded drivers; without adaptors the list is empty and
     * KvsBeep receives no indicators.
     */
    private void createBeep() {
        List indicators = new ArrayList();
        if (adaptorManager != null && adaptorManager.getDrivers() != null) {
            for (Iterator iter = adaptorManager.getDrivers().getToneIndicatorNames().iterator(); iter.hasNext(); ) {
                String indicatorAlias = (String)iter.next();
                indicators.add(adaptorManager.getDrivers().getToneIndicator(indicatorAlias));
            }
        }
        this.beep = new KvsBeep(this.model, this.service.getConfiguration(), indicators);
    }

    /**
     * Each bump bar gets this control as listener and is enabled before it joins bumpBars, so key
     * events can arrive as soon as this loop runs.
     */
    private boolean loadBumpBars() throws Exception {
        LOG.trace(strings[5]);
        if (this.service.getAdaptors() == null || this.service.getAdaptors().getAdaptor() == null) {
            return true;
        } else {
            this.adaptorManager = Loader.getInstance().loadAdaptors(this.service.getAdaptors());
            for (Iterator iter = this.adaptorManager.getDrivers().getBumpBarNames().iterator(); iter.hasNext(); ) {
                String bumpBarId = (String)iter.next();
                BumpBar bumpBar = (BumpBar)this.adaptorManager.getDrivers().getInstance(bumpBarId, BumpBar.class);
                bumpBar.addBumpBarListener(this);
                bumpBar.setDeviceEnabled(true);
                this.bumpBars.add(bumpBar);
            }
            return true;
        }
    }

    /**
     * The adaptor is created and initialized under the monitor so refreshView and panicWarning
     * never see a half-initialized adaptor. graphicAdaptor stays null until this point.
     */
    private boolean initGraphics() {
        String adaptorName = this.service.getConfiguration().getParameter(strings[28],
            strings[31], strings[29]);
        String configuredSelectionMode = StoreDB.getInstance().getConfiguration().getParameter(strings[14], strings[34], strings[32]);
        model.getConfiguration().setSelectionMode(configuredSelectionMode);
        LOG.debug(strings[33]);
        
        synchronized (this) {
            graphicAdaptor = GraphicAdaptorFactory.createInstance(adaptorName);
            graphicAdaptor.initialize(this.model);
        }
        LOG.debug(strings[30]);
        return true;
    }

    /**
     * Clearing running lets the monitoring loop exit after its current wait. Exceptions are logged
     * rather than thrown, so shutdown always completes from the caller's view.
     */
    public void onFinalize() {
        try {
            this.running = false;
            LOG.debug(strings[4]);
            synchronized (this) {
                if (graphicAdaptor != null) {
                    graphicAdaptor.destroy();
                }
            }

            releaseResources();
            if (adaptorManager != null) {
                adaptorManager.finalizeAdaptors();
            }
            LOG.debug(strings[3]);
        } catch (Exception e) {
            LOG.error(strings[2], e);
        }
    }

    /**
     * Clearing productionUnavailable also ends any blinking in showMsgWarning. The notify wakes
     * the loop from wait(1000), so it sees running == false without waiting out the full second.
     */
    private void releaseResources() throws RecoverableException {
        LOG.trace(strings[42] + serviceName() + strings[41]);

        this.running = false;
        this.productionUnavailable = false;

        CommManager.unsubscribeResource(getKvsKey());
        ResourceLocator.getInstance().removeMulticastListener(this);
        LOG.debug(strings[43]);

        synchronized (this) {
            notify();
        }
        this.beep.stop();
        instances.remove(getKvsKey());

        LOG.debug(strings[44]);
        this.action.release();
    }

    /**
     * Blocks the calling thread until running becomes false. Each pass waits up to one second on
     * the monitor; setProdName and releaseResources wake it early with notify.
     */
    protected void handleProductionAvailability() {
        if (panicked) {
            return;
        }

        ResourceLocator.getInstance().sendLocalMembersAliveMessage();
        if (this.productionUnavailable) {
            model.setWarnMessage(WARN_WAITING_PRD_SIGNAL);
        }

        refreshView();
        this.running = true;
        long lastOrdersRead = System.currentTimeMillis();
        boolean repaint = false;
        long lastWarn = 0;
        while (this.running) {
            try {
                List unservedOldOrders = null;
                boolean readOrders = false;
                boolean goHome = false;
                long now = System.currentTimeMillis();
                synchronized (this) {
                    // When production is down, the waiting warning repeats every 10000 ms,
                    // otherwise the interval is 180000 ms. Only in passes where that interval has
                    // not elapsed is inactivity checked. Example: lastWarn = 0, production
                    // available, last activity at 5000; at now = 16000, 0 + 180000 is not below
                    // 16000, and 16000 - 5000 = 11000 > 10000, so production is marked
                    // unavailable.
                    if (lastWarn + (this.productionUnavailable ? 10000 : 180000) < now) {
                        if (this.productionUnavailable) {
                            showMsgWarning(WARN_WAITING_PRD_SIGNAL);
                        }
                        lastWarn = System.currentTimeMillis();
                    } else if (Math.abs(now - this.lastActivityTime) > 10000) {
                        setProductionUnavailable();
                    }

                    // wait releases the monitor, which lets message threads run setProdName or
                    // other synchronized operations during the pause.
                    wait(1000);
                    // Old unserved orders are polled at most once every 10000 ms and only while
                    // production is available. The list is collected under the lock and acted on
                    // outside it.
                    if (!this.productionUnavailable && Math.abs(now - lastOrdersRead) > 10000) {
                        unservedOldOrders = model.getUnservedOldOrders(now);
                        readOrders = true;
                    }
                    goHome = model.shouldGoHome() && !this.productionUnavailable;
                }

                if (readOrders) {
                    if (unservedOldOrders != null && unservedOldOrders.size() > 0) {
                        LOG.trace(strings[7] + serviceName());
                        showUnservedOrders(unservedOldOrders);
                    }
                    lastOrdersRead = now;
                    repaint = true;
                }

                // home() handles the display on its own, so the pending repaint is dropped.
                if (goHome) {
                    home();
                    repaint = false;
                }

                if (repaint) {
                    refreshView();
                    repaint = false;
                }
            } catch (InterruptedException ex) {
                LOG.error(strings[8], ex);
            }
        }
    }

    /**
     * Does nothing while no production name is known. Each order is bumped with its own command
     * using code 10004; a failure is logged for that order and the loop moves on to the rest.
     */
    private void showUnservedOrders(List orders) {
        String prd = this.getProdName();
        if (prd == null) {
            return;
        }
        for (Iterator it = orders.iterator(); it.hasNext(); ) {
            KvsView order = (KvsView)it.next();
            LOG.info(strings[12] + order.getOrderKey() + strings[11] + this.getKvsKey());
            try {
                new KvsBumpBarButtonCommand(getKvsKey(), prd, 10004, order.getOrderKey()).process();
            } catch (RecoverableException ex) {
                LOG.warn(this.getKvsKey() + strings[10] +
                    order.getOrderKey() + strings[9], ex);
            }
        }
    }

    /**
     * clearHints runs under the same lock as updateView, so the hints are painted exactly once and
     * then removed.
     */
    private void refreshView() {
        if (graphicAdaptor != null) {
            synchronized (this) {
                graphicAdaptor.updateView();
                this.model.clearHints();
            }
        }
    }

    /**
     * Sets internal <code>productionName</code> value
     *
     * @param productionName new value for <code>productionName</code> this service is listening
     * @return <code>true</code> if production was unavailable or a refresh was requested before this call and <code>false</code> otherwise
     */
    public boolean setProdName(String productionName, String posSource, String maitreImage, String maitreText, int transVolume) {
        // True when production had been lost or a refresh was requested. The caller gets this even
        // when productionName is null, but the reset below needs a non-null name.
        boolean prdWasNull = this.productionUnavailable || refreshRequested;
        this.model.setProductionInformation(productionName, posSource, maitreImage, maitreText, transVolume);
        this.lastActivityTime = System.currentTimeMillis();

        if (prdWasNull && productionName != null) {
            // Reconnecting wipes all orders and the warning, then wakes the monitoring loop so it
            // resumes order polling immediately.
            synchronized (this) {
                this.productionUnavailable = false;
                refreshRequested = false;
                model.cleanupAllOrders();
                model.setWarnMessage(null);
                this.notify();
            }
        }
        return prdWasNull;
    }

    /**
     * wasNull is taken before the model changes, so it tells whether the aux area had no
     * controller before this call. auxProdController must be non-null because equals is called on
     * it. A match with the expected production name counts as a production announcement with empty
     * details and volume -1.
     */
    public boolean setAuxProdController(String auxProdController, int auxKitchenNumber) {
    	final boolean wasNull = !model.getAuxArea(auxKitchenNumber).hasController();
    	model.setAuxProdController(auxProdController, auxKitchenNumber);
    	if (productionUnavailable && auxProdController.equals(model.getProductionName())) {
    		setProdName(auxProdController, "", "", "", -1);
    	}
    	return wasNull;
    }
    /**
     * Clears production details in the model and then blinks WARN_PRD_UNREACHABLE through
     * showMsgWarning.
     */
    protected void setProductionUnavailable() {
        this.productionUnavailable = true;
        model.setProductionInformation(null, null, null, null, -1);
        showMsgWarning(null);
    }

    /**
     * Even steps show the message (WARN_PRD_UNREACHABLE when msg is null) and odd steps clear it,
     * giving up to three blinks over six one-second steps. The loop stops early as soon as
     * productionUnavailable turns false.
     */
    protected void showMsgWarning(String msg) {
        synchronized (this) {
            for (int i = 0; i < 3*2 && this.productionUnavailable; i++) {
                if (i%2==0) {
                    if (msg == null) {
                        model.setWarnMessage(WARN_PRD_UNREACHABLE);
                    } else {
                        model.setWarnMessage(msg);
                    }
                } else {
                    model.setWarnMessage(null);
                }
                refreshView();
                ThreadHandler.doWait(this, 1000);
            }
            notify();
        }
    }

    /**
     * Cleans up all orders in the KVS display
     */
    protected final void cleanupOrders() {
        model.cleanupAllOrders();
        this.lastActivityTime = System.currentTimeMillis();
        refreshView();
    }

    private String serviceName() {
        return this.service.getName();
    }

    /**
     * Gets ServiceName name of the KVS service
     *
     * @return ServiceName name of the KVS service
     */
    String getKvsKey() {
        return this.service.getKey();
    }

    /**
     * Selects first order on the KVS screen.
     */
    public synchronized void selectFirst() {
        // Operator actions like this one also count as activity, which postpones the inactivity
        // timeout.
        model.selectFirstOrder();
        this.lastActivityTime = System.currentTimeMillis();
        refreshView();
    }

    /**
     * Checks whether this KVS is currently in recall mode
     *
     * @return <code>true</code> if this KVS is in recall mode and <code>false</code> otherwise
     */
    protected boolean isRecallMode() {
        return model.getConfiguration().isRecallMode();
    }

    /**
     * Indicates whether KVS should print a receipt when an order is served
     * @return <code>true</code> receipt should be printed
     * <code>false</code> receipt should not be printed
     */
    protected boolean shouldPrintReceiptOnServe() {
        return model.getConfiguration().isPrintReceiptOnServe();
    }

    /**
     * Passed through unchanged from the model configuration.
     */
    protected String getViewModes() {
        return this.model.getConfiguration().getViewModes();
    }

    /**
     * Processes single order received for this KVS.
     *
     * @param src source of this order
     * @param orderXml XML document
     * @param allowedStatus status allowed to bump the order
     * @param lastOrderAge timer reference of the last served order, or -1 if unknown
     * @throws RecoverableException if this order was malformed
     * @return order
     */
    public KvsView processReceiveOrder(String src, String orderXml, int allowedStatus, long lastOrderAge) throws RecoverableException {
        try {
            final KvsView view = parseView(orderXml, allowedStatus);

            // Receiving the order that was last printed clears the printed marker, so it no longer
            // matches later orders.
            final String lastPrintedOrderKey = this.getLastOrderPrinted();
            if (lastPrintedOrderKey != null && view.getOrderKey().equals(lastPrintedOrderKey)) {
                this.setLastOrderPrinted(null);
            }

            // -1 means the age is unknown and the timers are left as they are.
            if (lastOrderAge > -1) { // we know when last order was served
                model.updateTimers(lastOrderAge, System.currentTimeMillis());
            }
            this.lastActivityTime = System.currentTimeMillis();
            // The returned flag is passed to the beeper, which beeps for the aux area the source
            // belongs to, or for the main area when the source matches none.
            boolean needsRepaint = model.processReceivedOrder(src, view);
            refreshView();

            KvsModel.AuxKvsModel auxModel = model.findAuxArea(src);
            if (auxModel != null) {
                beep.processReceivedAuxOrder(needsRepaint, auxModel);
            } else {
                beep.processReceivedOrder(needsRepaint);
            }
            return view;
        } catch (LightXmlParser.XMLFormatException e) {
            throw new XMLException(strings[1], e);
        } catch (IOException e) {
            throw new XMLException(strings[0], e);
        }
    }

    /**
     * One handler is built for each call, so the per-order level table inside KvsViewXmlHandler is
     * never shared between parses.
     */
    private KvsView parseView(String orderXml, int allowedStatus) throws IOException, LightXmlParser.XMLFormatException {
        return (KvsView)new LightXmlParser(orderXml).parse(new KvsViewXmlHandler(this, allowedStatus).newRootHandler());
    }

    /**
     * Gets this KVS services's service record.
     *
     * @return this KVS services's service record
     */
    public Service getService() {
        return this.service;
    }

    /**
     * Gets current KVS alias
     *
     * @return current KVS alias
     */
    public String getAlias() {
        return this.model.getKvsAlias();
    }

    /**
     * Gets name of the service from which KVS receives its orders
     *
     * @return name of the service from which KVS receives its orders or <code>null</code> if not connected
     */
    public String getProdName() {
        return this.model.getProductionName();
    }

    /**
     * Gets selected order
     *
     * @return Selected order. This can be <code>null</code> if no order is presently selected
     */
    protected synchronized KvsView getSelectedOrder() {
        return this.model.getSelectedOrder();
    }

    /**
     * Synchronized like getSelectedOrder, so the selection is read under the same lock the view
     * updates use.
     */
    protected synchronized KvsView getSelectedRunnerOrder() {
    	return this.model.getSelectedRunnerOrder();
	}

    protected KvsView getNextOrderFromSelected() {
        return model.getNextOrderFromSelected();
    }

    public void zoomExecute() {
        this.model.zoom();
        this.lastActivityTime = System.currentTimeMillis();
        refreshView();
    }

    /**
     * Moving inside an aux area does not update lastActivityTime; only movement in the main area
     * counts as activity.
     */
    public synchronized void nextExecute(String src) {
        final KvsModel.AuxKvsModel auxModel = this.model.findAuxArea(src);
        if (auxModel != null) {
            graphicAdaptor.moveToNextOrder(auxModel.getAuxType());
        } else {
            graphicAdaptor.moveToNextOrder();
            this.lastActivityTime = System.currentTimeMillis();
        }
        refreshView();
    }

    /**
     * The src parameter is not consulted; the runner selection always moves in the main area.
     */
    public void runnerNextExecute(String src) {
        graphicAdaptor.moveRunnerToNextOrder();
        this.lastActivityTime = System.currentTimeMillis();
        refreshView();
    }

    public synchronized void previousExecute() {
        graphicAdaptor.moveToPreviousOrder();
        this.lastActivityTime = System.currentTimeMillis();
        refreshView();
    }

    /**
     * Flips recall mode on each call; isNextAllowed reports false while recall mode is on.
     */
    public synchronized void recallExecute() {
        this.model.toogleRecallMode();
        this.lastActivityTime = System.currentTimeMillis();
        refreshView();
    }

    /**
     * Every data message counts as activity, including unknown types, and so keeps production from
     * timing out. Payloads are decoded as UTF-8 except for type 18007, which uses the platform
     * default charset.
     */
    public void setData(CommMessage message) {
        this.lastActivityTime = System.currentTimeMillis();
        // the first parameter carries the type of the data message
        int dataType = message.getParameterAsInt(0);
        String senderId = message.getSenderId();
        switch (dataType) {
            case 18001: {
                String sideStatus = UTF8Converter.utf8ToString(message.getPayload());
                model.setSideStatus(senderId, sideStatus);
                KvsModel.AuxKvsModel auxModel = model.findAuxArea(senderId);
                // For a disabled aux area the beeper is told there is nothing new to repaint.
                if (auxModel != null && !auxModel.isEnabled()) {
                    getKvsBeep().processReceivedAuxOrder(false, auxModel);
                }
                refreshView();
                break;
            }
            case 18002:
                enableOrderAmount(Boolean.valueOf(UTF8Converter.utf8ToString(message.getPayload())).booleanValue());
                break;
            case 18003: {
                String[] orderKeys = StringHelper.splitOnChar(UTF8Converter.utf8ToString(message.getPayload()), '|');
                model.cleanupOrders(senderId, orderKeys);
                refreshView();
                break;
            }
            case 18004: {
                // The payload must hold three '|'-separated numbers, for example "12|34|5", which
                // gives setProductionNumbers(12, 34, 5). Fewer fields or non-numeric text throws
                // here.
                String[] numbers = StringHelper.splitOnChar(UTF8Converter.utf8ToString(message.getPayload()), '|');
                model.setProductionNumbers(Long.parseLong(numbers[0]), Long.parseLong(numbers[1]), Integer.parseInt(numbers[2]));
                break;
            }
            case 18005:
                setGrillLinesPaintBackground(false);
                break;
            case 18006:
                setGrillLinesPaintBackground(true);
                break;
            case 18007: {
                int autoBumpTime = Integer.parseInt(new String(message.getPayload()));
                model.setAutoBumpTime(autoBumpTime);
                refreshView();
                break;
            }
            default:
                LOG.warn(strings[40]);
                break;
        }
    }

    /**
     * XML handler that builds KvsView objects from order documents. It can multiply child
     * quantities through a level table, and it reads promoDisabled and the model configuration
     * from the owning control. In this class, strings refers to the nested table below.
     */
    private static class KvsViewXmlHandler extends ViewXmlHandler {
        private final int allowedStatus;
        private final KvsAbstractControl control;

        public KvsViewXmlHandler(KvsAbstractControl control, int allowedStatus) {
            this.control = control;
            // levelViews stays null unless fillViewAttributes finds that the view's children still
            // need multiplying.
            this.levelViews = null;
            this.allowedStatus = allowedStatus;
        }

        @Override
		protected IView createView() {
            return new KvsView();
        }

        /**
         * A fresh 30-slot table is allocated for each view whose children are not yet multiplied,
         * so parents from one order never leak into the next order in a multi-order parse.
         */
        @Override
		protected void fillViewAttributes(IView view, LightXmlParser.Attributes attributes) {
            super.fillViewAttributes(view, attributes);

            final KvsView kvsView = (KvsView)view;
            kvsView.setViewAttribute(strings[3], toStr(attributes, strings[3], false));
            kvsView.setAllowedStatusToBump(this.allowedStatus);
            kvsView.setRemPOD(toInt(attributes, strings[2], 0));
            kvsView.setPosSource(toStr(attributes, strings[1], false));
            multiplyChildren = !kvsView.isVmChildrenMultiplied();
            if (multiplyChildren) {
                // initialize this for max 30 levels
                levelViews = new IItemView[30];
            }
        }

        @Override
		public Object end(String name) {
            return (KvsView)super.end(name);
        }

        private boolean multiplyChildren;
        private IItemView[] levelViews;

        /**
         * Only children whose element name matches strings[0] are adjusted before being handed to
         * the superclass. The || binds looser than &&, so the configuration flag alone is enough
         * to drop the display order.
         */
        @Override
		public void child(String name, Object child) {
            if (strings[0].equals(name)) {
                IItemView item = (IItemView)child;
                // grill lines with grilled quantity or special modifiers have their display order removed
                final KvsModel model = this.control.model;
                if (model.getConfiguration().ignoreDisplayOrder()
                    || item.isGrillLine() && (item.getGrilledQuantity() != 0 || item.getSpecialModifiers() != 0)) {
                    item.setDisplayOrder(SystemHelper.removeDisplayOrder(item.getDisplayOrder()));
                }
                if (multiplyChildren) {
                    propagateQuantities(item);
                }
            }
            super.child(name, child);
        }

        /**
         * All lines that has defined level greater than 0 will apply parent quantity for their child items,
         * this will simulate as item is sent to line multiple times
         * @param item item whose quantities are multiplied by its parent's
         */
        private void propagateQuantities(IItemView item) {
            // Searches downward from item level minus one for the nearest stored ancestor.
            // Quantities cascade because a stored parent was already multiplied: level 0 quantity
            // 2, level 1 quantity 3 becomes 6, and a level 2 item with quantity 1 then becomes 6.
            // A level 0 item has no parent and is only stored.
            IItemView parent = null;

            int level = item.getLevel();
            while (parent == null && --level >= 0) {
                parent = levelViews[level];
            }

            if (parent != null) {
                // Items with a grilled quantity keep their own quantity.
                if (parent.getQuantity() != 0 && item.getGrilledQuantity() == 0) {
                    item.setQuantity(item.getQuantity() * parent.getQuantity());
                }
                // Promo quantities follow the already multiplied item quantity. Each entry of the
                // item's promo array is indexed into the parent's array, so the parent's array
                // must be at least as long.
                if (parent.getQuantityPromo() > 0 && !this.control.promoDisabled && item.getQuantity() > 0) {
                    if (item.getQuantity() > 0) {
                        item.setQuantityPromo(item.getQuantity() * parent.getQuantityPromo());
                        for (int i = 0; i < item.getPromoQuantities().length; i++) {
                            item.getPromoQuantities()[i] = item.getQuantity() * parent.getPromoQuantities()[i];
                        }
                    }
                }
            }
            // Levels outside 0 to 29 are not recorded, so they never act as parents.
            if (item.getLevel() >= 0 && item.getLevel() < levelViews.length) {
                levelViews[item.getLevel()] = item;
            }
        }

        /**
         * Tender views are not built by this handler.
         */
        @Override
		protected LightXmlHandler createTenderViewHander() {
            return null; // not used for KVS
        }

        /**
         * A one-character input is first XORed with a fixed constant; longer inputs are only
         * converted to a char array.
         */
        private static char[] toChars(String s) {
            char[] data = s.toCharArray();
            if (data.length == 1) {
                data[0] ^= 0x66;
            }
            return data;
        }

        // reverses the obfuscation of the string table below
        private static String decode(char[] data) {
            // Each character is XORed in place with one of five constants chosen by its index
            // modulo 5. The result is interned, so equal entries share one String instance.
            int length = data.length;
            for (int i = 0; i < length; i++) {
                int tail = i % 5;
                data[i] ^= (tail == 0 ? 93 : tail == 1 ? 4 : tail == 2 ? 123 : tail == 3 ? 9 : 102);
            }
            String s = new String(data);
            return s.intern();
        }

        /**
         * Texts used by this handler; the name shadows the outer class's strings table.
         */
        private static String[] strings = {
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))
        };
    }

    /**
     * Gets the first parked order.
     *
     * @return first parked order
     */
    protected final KvsView selectFirstHeldOrder() {
        return model.getFirstParkOrder();
    }

    /**
     * The screen coordinate is passed to the model as is; the model decides which order, if any,
     * lies at that height.
     */
    protected final KvsView selectOrderAt(int mouseY) {
        return model.getOrderAt(mouseY);
    }

    /**
     * Changes only the model flag; the view is not refreshed here.
     */
    private void enableOrderAmount(boolean display) {
        lastActivityTime = System.currentTimeMillis();
        model.enableShowOrderAmount(display);
    }

    /**
     * Like enableOrderAmount, this updates activity and the model without repainting.
     */
    protected void setGrillLinesPaintBackground(boolean enable) {
        lastActivityTime = System.currentTimeMillis();
        model.paintBackgroundGrillLines(enable);
    }

    /**
     * Gets this KvsBeep service associated with this control
     *
     * @return beep service of this control
     */
    public KvsBeep getKvsBeep() {
        return this.beep;
    }

    /**
     * Multicast updates need no handling here; the listener is registered only so panicWarning can
     * be received.
     */
    public void resourceLocatorUpdated(MultiCastMessage message) {
    }

    public void unknownCommandReceived(MultiCastMessage message) {
    }

    /**
     * Parses a document with several order roots into a list and then replaces the model's orders
     * with it. Parse errors become XMLException and leave the model unchanged.
     */
    public void refreshKvsOrders(String ordersXml, long lastOrderAge, int allowedStatus) throws XMLException {
        List kvsViews;
        try {
            kvsViews = (List)new LightXmlParser(ordersXml).parse(new KvsViewXmlHandler(this, allowedStatus).newMultipleRootHandler());
            refreshKvsOrders(kvsViews, lastOrderAge);
        } catch (LightXmlParser.XMLFormatException e) {
            throw new XMLException(strings[1], e);
        } catch (IOException e) {
            throw new XMLException(strings[0], e);
        }
    }

    /**
     * Replaces all displayed orders at once and always beeps with the repaint flag set, whatever
     * changed.
     */
    public void refreshKvsOrders(List wrappers, long lastOrderAge) {
        this.lastActivityTime = System.currentTimeMillis();
        if (lastOrderAge > -1) { // we know when last order was served
            model.updateTimers(lastOrderAge, System.currentTimeMillis());
        }
        this.model.refreshOrders(wrappers);
        this.beep.processReceivedOrder(true);
        refreshView();
    }

    /**
     * Handles a panic message about conflicting service names.
     *
     * @param msg received panic message
     */
    public void panicWarning(final MultiCastMessage msg) {
        // Waits up to ten tries of 500 ms for the UI to exist, then locks the adaptor itself
        // rather than this object. Only the first qualifying message acts, guarded by panicked. It
        // acts when the named service is loaded here and this host is one of the two conflicting
        // hosts. Resources are released, the other host is shown and the messaging connection is
        // dropped. Every failure is logged with the message body and swallowed.
        try {
            int cnt = 0;
            while (graphicAdaptor == null && cnt++ < 10) { // wait UI thread initialization
                LOG.info(strings[26]);
                ThreadHandler.sleep(this.getClass(), 500);
            }
            if (graphicAdaptor != null) {
                synchronized (graphicAdaptor) {
                    final String[] parts = PanicHandler.handleConflictingServiceNames(msg);
                    if (!panicked) {
                        final String svcName = parts[0];
                        final String fromHost1 = parts[1];
                        final String fromHost2 = parts[2];

                        cnt = 0;
                        while (!Loader.hasLoadedAllServices() && cnt++ < 10) { // wait Loader loading services
                            LOG.info(strings[24]);
                            ThreadHandler.sleep(this.getClass(), 500);
                        }

                        if (Loader.getInstance().hasLoaded(svcName) &&
                            (fromHost1 != null && CommManager.getHostAddress().equals(fromHost1) || fromHost2 != null && CommManager.getHostAddress().equals(fromHost2))) {
                            panicked = true;
                            releaseResources();
                            final String otherHost =
                                    fromHost1 != null && CommManager.getHostAddress().equals(fromHost1) ? fromHost2 : fromHost1;

                            LOG.warn(strings[22]);
                            LOG.warn(strings[25]);
                            LOG.warn(strings[22]);
                            model.setProductionInformation(null, null, null, null, -1);
                            model.setWarnMessage(strings[23] + svcName + strings[27] + otherHost);
                            refreshView();

                            Loader.getInstance().requestServices();
                            CommManager.disconnect();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LOG.warn(strings[21] + msg.getStringMessageBody(), e);
        }
    }

    /**
     * Counts as activity, so periodic time updates alone keep production from being marked
     * unavailable.
     */
    public final void refreshDateTime(long utcDateTime) {
        this.lastActivityTime = System.currentTimeMillis();
        this.model.refreshDateTime(utcDateTime);
    }

    public boolean isZoomAllowed() {
        return this.model.getConfiguration().isZoomAllowed();
    }

    /**
     * Next is blocked both in recall mode and while the runner box is enabled.
     */
    public boolean isNextAllowed() {
        return !isRecallMode() && !model.isRunnerBoxEnabled();
    }

    /**
     * Checks whether an order can be bumped
     *
     * @param order order to check
     * @return <code>true</code> if order can be bumped
     */
    public boolean canBumpOrder(KvsView order) {
        // With the runner box off, the order's own canBump result decides alone.
        if (model.isRunnerBoxEnabled()) {
            // with the runner box enabled only orders prepared once or skip car orders can be bumped
            return order.canBump() && (order.isPreparedOnce() || order.isSkipCarOrder());
        } else {
            return order.canBump();
        }
    }

    /**
     * The model must allow the order to be selected by the runner, and the order must also be
     * after total.
     */
    public boolean canRunnerBumpOrder(KvsView order) {
        return model.canOrderBeRunnerSelected(order) && order.isAfterTotal();
    }

    /**
     * Toggling the runner box changes what canBumpOrder and isNextAllowed return.
     */
    public void setRunnerBoxEnabled(boolean enabled) {
        lastActivityTime = System.currentTimeMillis();
        model.setRunnerBoxEnabled(enabled);
        refreshView();
    }

    protected KvsModel.AuxKvsModel getAuxArea(int index) {
        return this.model.getAuxArea(index);
    }

    /**
     * Returns the availability of the first service entry whose queue id equals the current
     * production name. With no match, or with no production name, the result is false.
     */
    protected boolean isServiceAvaliable() {
	   for(Iterator itServicesAvailability = model.getServiceList().iterator(); itServicesAvailability.hasNext();) {
			final KvsModel.ServiceInfo serviceInfo = (KvsModel.ServiceInfo) itServicesAvailability.next();
			if(serviceInfo.getQueueId().equals(getProdName())) {
				return serviceInfo.isAvailable();
			}	
	   }
	   return false;
	}

	/**
	 * Synchronized because processReceiveOrder reads and clears this value from message threads.
	 */
	protected synchronized void setLastOrderPrinted(String ticketId) {
		this.lastOrderPrinted = ticketId;
	}

	protected synchronized String getLastOrderPrinted() {
		return this.lastOrderPrinted;
	}

	/**
	 * A one-character input is XORed with a fixed constant before decode runs its own pass.
	 */
	private static char[] toChars(String s) {
		char[] data = s.toCharArray();
		if (data.length == 1) {
			data[0] ^= '?';
		}
		return data;
	}

	// reverses the obfuscation of the string table below
	private static String decode(char[] data) {
		// Each character is XORed in place with one of five constants chosen by index modulo 5,
		// and the result is interned.
		int length = data.length;
		for (int i = 0; i < length; i++) {
			int tail = i % 5;
            data[i] ^= (tail == 0 ? 'b' : tail == 1 ? 'M' : tail == 2 ? 'E' : tail == 3 ? 26 : '?');
		}
		String s = new String(data);
		return s.intern();
	}

	/**
	 * Texts indexed by position throughout the outer class. The static initializers above call
	 * decode at class load, which needs nothing from this table.
	 */
	private static String[] strings = {
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")), decode(toChars("")), decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")), decode(toChars(""))
	};
}
