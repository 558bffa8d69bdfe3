/*
 * Turns bump-bar key presses on a KVS into commands for the production controller, and prints
 * order receipts and pick lists. Most handlers read the selected order or aux area from inherited
 * state and check guards such as recall mode, zoom, isNextAllowed or canBumpOrder. They then build
 * a KvsBumpBarButtonCommand with a numeric code and call process. A RecoverableException is logged
 * at fatal level, and for most main-area actions setProductionUnavailable is also called, while
 * navigation and bun-buffer actions only log. Serving by selection or by position may be followed
 * by printReport, which queries the order, renders it with SimpleReportProcessor and hands it to
 * sendPrint, using a receipt script resolved once and cached in serveReceiptScript.
 */
package com.selsavia.arch.services.kvs.main;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.jpos.wrappers.IBumpBarListener;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.report.SimpleReportProcessor;
import com.selsavia.arch.services.kvs.main.command.KvsBumpBarButtonCommand;
import com.selsavia.arch.services.kvs.main.command.KvsPrintPressedCommand;
import com.selsavia.arch.services.kvs.main.command.QueryOrderCommand;
import com.selsavia.arch.services.kvs.main.command.SetDataCommand;
import com.selsavia.arch.services.kvs.main.core.KvsView;
import com.selsavia.arch.services.kvs.main.presentation.KvsModel;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.arch.view.ViewXmlHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the KVS bump bar actions.
 */
public class KvsControl extends KvsAbstractControl implements IBumpBarListener {

    /** 指定インスタンス用Logger */
    private static final Log LOG = LogFactory.getLog(KvsControl.class);

    /** Receipt script used when an order is served, looked up on first use. */
    private String serveReceiptScript = null;

    /**
     * Holds the selected order.
     */
    public void held() {
        // Holding is refused in recall mode and whenever zoom is allowed; both checks come before
        // any order is read, so neither state can send code 10000.
        if (isRecallMode() || isZoomAllowed()) {
            return;
        }

        KvsView order = this.getSelectedOrder();
        // A null selection, an order flagged by isSkipCarOrder, or one rejected by canBumpOrder is
        // ignored silently, with no log line.
        if (order != null && !order.isSkipCarOrder() && canBumpOrder(order)) {
            try {
                LOG.info(KvsControl.strs[59] + order.getOrderKey() + KvsControl.strs[2] + this.getKvsKey());
                KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10000, order.getOrderKey());                
                cmd.process();
            } catch (RecoverableException e) {
                LOG.fatal(KvsControl.strs[58], e); //$NON-NLS-1$
                this.setProductionUnavailable();
            }
        }
    }

    /**
     * 次選択(>)
     */
    public void next() {
    	// Unlike held, a failure here is only logged and production availability is left
    	// unchanged.
    	if(isNextAllowed()) {
    		try {
    			LOG.info(KvsControl.strs[32] + this.getKvsKey()); //$NON-NLS-1$
    			// next passes -1 with code 10001, home passes 0 with the same code, and previous
    			// uses code 10015 with -1.
    			KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10001, -1);
    			cmd.process();
    		} catch (RecoverableException e) {
    			LOG.fatal(KvsControl.strs[33], e); //$NON-NLS-1$
    		}
    	}
    }

    public void nextBunBuffer() {
		// Aux area 1 is shared by nextBunBuffer, serveBunBuffer and bunOnOff; nothing is sent when
		// that area has no controller assigned.
		KvsModel.AuxKvsModel bunArea = this.getAuxArea(1);
		if(bunArea.hasController()){
    		try {
    			LOG.info(KvsControl.strs[45] + this.getKvsKey()); //$NON-NLS-1$
    			// The command is addressed to the aux area's controller from getProdController
    			// rather than to getProdName.
    			KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), bunArea.getProdController(), 10001, -1);
    			cmd.process();
    		} catch (RecoverableException e) {
    			LOG.fatal(KvsControl.strs[46], e); //$NON-NLS-1$
    		}
    	}
	}
	
	/**
     * Calls a Kvs Bump Bar Button Command to change KVS's mode into RECALL .
     */
    public void recall() {
        try {
			// Recall is sent only when hasBumpBarKey(12) is true; otherwise an informational line
			// is logged and no command is built.
			if (this.hasBumpBarKey(12)) {
				LOG.info(KvsControl.strs[23] + this.getKvsKey() ); //$NON-NLS-1$
				// This constructor carries no order argument, unlike held and next.
				KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10002);
				cmd.process();
			} else {
				LOG.info(KvsControl.strs[21]); //$NON-NLS-1$
			}
		} catch (RecoverableException e) {
			LOG.fatal(KvsControl.strs[22], e); //$NON-NLS-1$
			setProductionUnavailable();
		}
    }

    /**
     * 完成.
     */
    public void serve() {
        // serve and globalServe differ only in the screen value that doServe places in the command
        // data.
        doServe(SERVE_RIGHT_SCREEN);
    }

    /**
     * Screen values written as text into the serve command data: 0 reaches doServe through serve
     * and serveHeld, 1 through globalServe and globalServeHeld.
     */
    private static final int SERVE_RIGHT_SCREEN = 0;
    private static final int SERVE_LEFT_SCREEN = 1;

    public void globalServe() {
        doServe(SERVE_LEFT_SCREEN);
    }
    
    private void doServe(int screen) {
        // In recall mode serving does nothing at all, including the receipt print further down.
        if (isRecallMode()) {
            return;
        }

        KvsView order = this.getSelectedOrder();
        if (order != null && canBumpOrder(order)) {
            String orderKey = order.getOrderKey();
            LOG.info(KvsControl.strs[3] + orderKey + KvsControl.strs[4] + order.getMajor() + KvsControl.strs[2]+ this.getKvsKey());
            try {
                // The data array holds the order key and the screen as a decimal string, so
                // SERVE_LEFT_SCREEN 1 becomes "1".
                String[] data = { orderKey, new StringBuffer().append(screen).append("").toString()};
                KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(data, this.getKvsKey(), this.getProdName(), 10004);
                // The beep sounds before process is called, so it plays even when the command then
                // throws.
                getKvsBeep().bump();
                cmd.process();
            } catch (RecoverableException e) {
                LOG.fatal(KvsControl.strs[5], e); //$NON-NLS-1$
                setProductionUnavailable();
            }
            
            // This block runs after the try whether or not the command succeeded. A receipt prints
            // only when shouldPrintReceiptOnServe is true and neither 0x3000 bit is set: status
            // 128 gives 128 & 0x3000 = 0 and prints, while 0x1000 gives 0x1000 and skips.
            if (shouldPrintReceiptOnServe() && (order.getSaleStatus() & 0x3000) == 0 ){                
                // serveReceiptScript is resolved once per instance and shared with serveOrderAt.
                // The serve-specific parameter is tried first, then the general receipt parameter
                // with RECEIPT_REPORTS_NPS. If both yield null, the lookup is repeated on the next
                // serve.
                if(serveReceiptScript == null){
                    serveReceiptScript = StoreDB.getInstance().getConfig().getParameter(KvsControl.strs[6], PARAM_SERVE_RECEIPT_SCRIPT);
                    if(serveReceiptScript == null){
                        serveReceiptScript = StoreDB.getInstance().getConfig().getParameter(KvsControl.strs[6], 
                                PARAM_RECEIPT_SCRIPT, RECEIPT_REPORTS_NPS);
                    }
                }
                String lastOrderPrinted = getLastOrderPrinted();
                // Keeps the same order from printing twice in a row. setLastOrderPrinted runs only
                // when printReport returns true, so a failed print can be retried by serving
                // again.
                if (lastOrderPrinted == null || !lastOrderPrinted.equals(orderKey)){
                    if (printReport(orderKey, serveReceiptScript)) {
                        setLastOrderPrinted(orderKey);
                    }
                }
            }
        }
    }
    
    public void serveBunBuffer() {
		// Bun-buffer serving uses the aux area's own selection and order.canBump rather than
		// canBumpOrder. It ignores recall mode, prints no receipt and on failure only logs.
		KvsModel.AuxKvsModel bunArea = this.getAuxArea(1); 
		if(bunArea.hasController()){
			KvsView order = bunArea.getSelectedOrder();
			if(order != null && order.canBump()){
				try {
					LOG.info(KvsControl.strs[47] + order.getOrderKey() + KvsControl.strs[2] + this.getKvsKey()); //$NON-NLS-1$
					KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), bunArea.getProdController(), 10004, order.getOrderKey());
					getKvsBeep().bump();
					cmd.process();
				} catch (RecoverableException e) {
					LOG.fatal(KvsControl.strs[48], e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
     * 元に戻す
     */
    public void undo() {
        // Undo sends code 10006 without an order key; a failure marks production unavailable.
        if (isRecallMode()) {
            return;
        }
        
        try {
            LOG.info(KvsControl.strs[55] + this.getKvsKey()); //$NON-NLS-1$
            KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10006);
            cmd.process();
        } catch (RecoverableException e) {
            LOG.fatal(KvsControl.strs[54], e); //$NON-NLS-1$
            setProductionUnavailable();
        }
    }

    public void zoom() {
        try {
			// Recall mode does not block zoom; only isZoomAllowed gates it.
			if (this.isZoomAllowed()){
				LOG.info(KvsControl.strs[19] + this.getKvsKey()); //$NON-NLS-1$
				KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10003);
				cmd.process();
			}
		} catch (RecoverableException e) {
			LOG.fatal(KvsControl.strs[20], e); //$NON-NLS-1$
			setProductionUnavailable();
		}
    }
    
    public void print(){
        KvsView order = this.getSelectedOrder();;
        // A manual receipt is printed only for a sale status of exactly 128 or 256, so a combined
        // value such as 384 is ignored. The script is looked up on every call and not cached.
        if (order != null && (order.getSaleStatus() == 128 || order.getSaleStatus() == 256)){
            String scriptName = StoreDB.getInstance().getConfig().getParameter(KvsControl.strs[6], PARAM_RECEIPT_SCRIPT, RECEIPT_REPORTS_NPS);
            LOG.info(KvsControl.strs[49] + this.getKvsKey()); //$NON-NLS-1$
            printReport(order.getOrderKey(), scriptName);
        }
    }
    
    /**
     * Queries the order and prints it with the given report script; returns true when printed.
     */
    private boolean printReport(String orderKey, String script){
        // retCode becomes true once sendPrint returns without throwing, even if sendPrint found
        // that process returned false.
        boolean retCode = false;
        StringBuffer printStr = null;
        
        QueryOrderCommand queryOrderCommand = null;
        
        try {
            queryOrderCommand = new QueryOrderCommand(getKvsKey(), getProdName(), orderKey);
            // A false result means the order could not be queried; it is logged at debug level and
            // nothing prints.
            boolean ok = queryOrderCommand.process();
            if (ok) {
                // The value read here is compared with strs[17], the same constant sideOn sends.
                // On a match the received XML is parsed into an IView and reduced by
                // ViewConverter.retrievesChangedView with getViewModes before rendering; otherwise
                // the raw received XML is rendered.
                String useRdaString = StoreDB.getInstance().getConfiguration().getParameter( 
                        KvsControl.strs[14], KvsControl.strs[13], KvsControl.strs[18]);
                if (useRdaString.equals(KvsControl.strs[17])) {
                    LightXmlParser parser = new LightXmlParser(queryOrderCommand.getReceivedXMLOrderView());
                    IView view = (IView) parser.parse(new ViewXmlHandler().newRootHandler());
                    IView changedView = ViewConverter.retrievesChangedView(view, getViewModes()); 
                    // Both branches render with the same value 4 and the caller's script.
                    printStr = SimpleReportProcessor.processSimpleReport(changedView.toXML().toString(), 
                                    4, script);
                } else {
                    printStr = SimpleReportProcessor.processSimpleReport(queryOrderCommand.getReceivedXMLOrderView(), 
                                                                     4, script);
                }
                this.sendPrint(printStr);
                retCode = true;
            } else {
                LOG.debug(KvsControl.strs[12] + orderKey + KvsControl.strs[16]); //$NON-NLS-1$
            }
        } catch (Throwable e) {   
            // Because Throwable is caught, any failure, including parse or rendering errors, is
            // logged and reported to the caller as false.
            LOG.error(KvsControl.strs[15], e); //$NON-NLS-1$
        }
        return retCode;
    }
    
    public void rotate(){
        KvsView order = this.getSelectedOrder();
        KvsView nextOrder = this.getNextOrderFromSelected();
        // Rotation needs a bumpable order after the selection, and both orders must agree on the
        // 0x200 production bit, either both set or both clear. For example, statuses 0x201 and
        // 0x200 match, while 0x201 and 0x001 do not.
        if (order != null && nextOrder!= null && nextOrder.canBump() && (order.getProdStatus() & 0x200) == (nextOrder.getProdStatus() & 0x200)){
            try {
                LOG.info(KvsControl.strs[43] + order.getOrderKey() + KvsControl.strs[42] + nextOrder.getOrderKey()); //$NON-NLS-1$
                // Both keys are sent, the selected order first and the next order second.
                KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10012, order.getOrderKey(), nextOrder.getOrderKey());
                cmd.process();
            } catch (RecoverableException e) {
                LOG.fatal(KvsControl.strs[44], e); //$NON-NLS-1$
                this.setProductionUnavailable();
            }
        }
    }

    public void home(){
        try {
            LOG.info(KvsControl.strs[50] + this.getKvsKey()); //$NON-NLS-1$
            // Same code 10001 as next, but with 0 in place of -1.
            KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10001, 0);
            cmd.process();
         } catch (RecoverableException e) {
             LOG.fatal(KvsControl.strs[51], e); //$NON-NLS-1$
             this.setProductionUnavailable();
         }
    }
    
    public void serveHeld() {
        // doServe reads getSelectedOrder, so serving acts on whatever selection
        // selectFirstHeldOrder leaves; selectFirst runs afterwards only when a held order was
        // found.
        KvsView heldOrder = selectFirstHeldOrder();
        if (heldOrder != null) {
            serve();
            selectFirst();
        }
     }
    
    /**
     * Private twin of serveHeld that lets the caller pick the screen; globalServeHeld calls it
     * with SERVE_LEFT_SCREEN.
     */
    private void serveHeldAt(int screen) {
        KvsView heldOrder = selectFirstHeldOrder();
        if (heldOrder != null) {
            doServe(screen);
            selectFirst();
        }
     }

    public void sideOn(){
        try {
            LOG.info(KvsControl.strs[25] + this.getKvsKey() + KvsControl.strs[35] + this.getProdName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // sideOn and sideOff send the same data id 18001 to getProdName and differ only in the
            // value, strs[17] versus strs[18]. A false result is only logged at debug level; only
            // an exception marks production unavailable.
            SetDataCommand sdc = new SetDataCommand(this.getKvsKey(), Integer.toString(18001), KvsControl.strs[17], this.getProdName());
            if(sdc.process()){
                LOG.debug(KvsControl.strs[37]); //$NON-NLS-1$
            } else {
                LOG.debug(KvsControl.strs[34]); //$NON-NLS-1$
            }
        } catch (RecoverableException e) {
            this.setProductionUnavailable();
            LOG.fatal(KvsControl.strs[36], e); //$NON-NLS-1$
        }
    }
    
    public void sideOff(){
        try {
            LOG.info(KvsControl.strs[25] + this.getKvsKey() + KvsControl.strs[28] + this.getProdName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            SetDataCommand sdc = new SetDataCommand(this.getKvsKey(), Integer.toString(18001), KvsControl.strs[18], this.getProdName());
            if(sdc.process()){
                LOG.debug(KvsControl.strs[24]); //$NON-NLS-1$
            } else {
                LOG.debug(KvsControl.strs[26]); //$NON-NLS-1$
            }
        } catch (RecoverableException e) {
            this.setProductionUnavailable();
            LOG.fatal(KvsControl.strs[27], e); //$NON-NLS-1$
        }
    }
    
    public void dtfconof(){
        // No command is sent; this key only produces a warning in the log.
        LOG.warn(KvsControl.strs[7]); //$NON-NLS-1$
    }

    public void previous() {
        // previous writes no log line before sending, and a failure leaves production availability
        // unchanged.
        if (isRecallMode()) {
            return;
        }
        
        try {
            KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10015, -1);
            cmd.process();
        } catch (RecoverableException e) {
            LOG.fatal(KvsControl.strs[8], e); //$NON-NLS-1$
        }
    }

    public void splitDTFC(){
        CommMessage reply;
        String prodName = this.getProdName();
        // Without a production controller name there is no destination, so the method returns
        // quietly.
        if (prodName == null) {
            return;
        }
        
        try {
            // The message is sent directly through CommManager rather than through a command
            // object. A reply that did not succeed is ignored without a log line, and only a
            // MessagingException is logged.
            reply = CommManager.send(CommManager.createMessage(this.getKvsKey(), prodName, 15010));
            if (reply.hasSucceeded()) {
                LOG.info(KvsControl.strs[30] + reply.getParameterAsString(0)); //$NON-NLS-1$
            }
        } catch (MessagingException e) {
            LOG.fatal(KvsControl.strs[31], e);
        }
    }

	public void bunOnOff() {
		KvsModel.AuxKvsModel area = this.getAuxArea(1); 
		if(area.hasController()){
			try {
				LOG.info(KvsControl.strs[25] + this.getKvsKey() + KvsControl.strs[28] + area.getProdController()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// The value sent is the negation of the area's current state, through the same
				// data id 18001 as sideOn and sideOff. An enabled area receives "false" and a
				// disabled one "true".
				SetDataCommand sdc = new SetDataCommand(this.getKvsKey(), Integer.toString(18001), Boolean.toString(!area.isEnabled()), area.getProdController());
				if(sdc.process()) {
					LOG.debug(KvsControl.strs[24]); //$NON-NLS-1$
				} else {
					LOG.debug(KvsControl.strs[26]); //$NON-NLS-1$
				}
			} catch (RecoverableException e) {
				// On failure the aux controller for area 1 is cleared instead of marking
				// production unavailable, so later bun-buffer actions skip the area through
				// hasController.
				this.setAuxProdController(null, 1);
				LOG.fatal(KvsControl.strs[27], e); //$NON-NLS-1$
			}
		} 
	}

	public void printPickList() {
		// The pick-list script has no fallback; when it is null, the method logs and returns
		// without printing.
		String scriptName = StoreDB.getInstance().getConfig().getParameter(KvsControl.strs[6], PARAM_PICK_LIST_SCRIPT);
		KvsView order = getSelectedOrder();
		if (order == null  || scriptName == null || !(order.getSaleStatus() == 128 || order.getSaleStatus() == 256)) {
			LOG.info(KvsControl.strs[9] + this.getKvsKey()); //$NON-NLS-1$
			return;
		}
		LOG.info(KvsControl.strs[11] + this.getKvsKey()); //$NON-NLS-1$
		try {
			// Unlike printReport, the pick list renders the locally held order's toXML with no
			// query to the controller.
			StringBuffer buf = SimpleReportProcessor.processSimpleReport(order.toXML().toString(), 4, scriptName);
			sendPrint(buf);
		} catch (Exception e) {
			LOG.error(KvsControl.strs[10] + order.getOrderKey(), e); //$NON-NLS-1$
			return;
		}
	}
	
	/**
	 * Exceptions propagate to the caller. A false result from KvsPrintPressedCommand.process is
	 * logged and marks production unavailable but does not throw, so callers cannot tell that the
	 * print failed.
	 */
	private void sendPrint(CharSequence str) throws MessagingException, RecoverableException{
	    KvsPrintPressedCommand cmd = new KvsPrintPressedCommand(this.getKvsKey(), str.toString());
	    if (!cmd.process()) {
	        LOG.error(KvsControl.strs[29]); //$NON-NLS-1$
	        this.setProductionUnavailable();
	    }
	}

    public void runnerHeld() {
        // Runner actions use getSelectedRunnerOrder and canRunnerBumpOrder, which are separate
        // from the main selection, and runnerHeld does not check recall mode.
        KvsView order = this.getSelectedRunnerOrder();
        if (order != null && canRunnerBumpOrder(order)) {
            try {
                LOG.info(KvsControl.strs[53] + order.getOrderKey() + KvsControl.strs[2] + this.getKvsKey());
                KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10021, order.getOrderKey());                
                cmd.process();
            } catch (RecoverableException e) {
                LOG.fatal(KvsControl.strs[52], e); //$NON-NLS-1$
                this.setProductionUnavailable();
            }
        }
    }

    public void runnerNext() {
        // runnerNext, unlike runnerHeld and runnerServe, returns early in recall mode, and its
        // failures are only logged.
        if (isRecallMode()) {
            return;
        }

        try {
            LOG.info(KvsControl.strs[57] + this.getKvsKey()); //$NON-NLS-1$
            KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10020, -1);
            cmd.process();
        } catch (RecoverableException e) {
            LOG.fatal(KvsControl.strs[56], e); //$NON-NLS-1$
        }
    }

    public void runnerServe() {
        KvsView order = this.getSelectedRunnerOrder();
        if (order != null && canRunnerBumpOrder(order)) {
            try {
                LOG.info(KvsControl.strs[0] + order.getOrderKey() + KvsControl.strs[2] + this.getKvsKey()); //$NON-NLS-1$
                // Like doServe, runnerServe beeps before process, but it prints no receipt.
                KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10019, order.getOrderKey());
                getKvsBeep().bump();
                cmd.process();
            } catch (RecoverableException e) {
                LOG.fatal(KvsControl.strs[1], e); //$NON-NLS-1$
                setProductionUnavailable();
            }
        }
    }

    public void globalServeHeld() {
        serveHeldAt(SERVE_LEFT_SCREEN);
    }
    
    private void serveOrderAt(int orderLocation) {
    	if (isRecallMode()) {
    		return;
    	}
    	
    	KvsView order = this.selectOrderAt(orderLocation);
    	if (order != null && canBumpOrder(order)) {
    		// orderLocation is zero-based and logged plus one, so serve3 passes 2 and the log
    		// shows 3.
    		LOG.info(KvsControl.strs[41] + (orderLocation + 1) + KvsControl.strs[40] + order.getOrderKey() + KvsControl.strs[2]+ this.getKvsKey());
    		try {
    			KvsBumpBarButtonCommand cmd = new KvsBumpBarButtonCommand(this.getKvsKey(), this.getProdName(), 10004, order.getOrderKey());
    			getKvsBeep().bump();
    			cmd.process();
    		} catch (RecoverableException e) {
    			LOG.fatal(KvsControl.strs[38] + (orderLocation + 1) + KvsControl.strs[39], e); //$NON-NLS-1$
    			setProductionUnavailable();
    		}
    		
    		// Same receipt rule and cached script as doServe, but without the lastOrderPrinted
    		// check, so serving the same order again by position prints again. The serve command
    		// here carries only the order key and no screen value.
    		if (shouldPrintReceiptOnServe() && (order.getSaleStatus() & 0x3000) == 0 ){                
    			if (serveReceiptScript == null) {
    				serveReceiptScript = StoreDB.getInstance().getConfig().getParameter(KvsControl.strs[6], PARAM_SERVE_RECEIPT_SCRIPT);
    				if (serveReceiptScript == null) {
    					serveReceiptScript = StoreDB.getInstance().getConfig().getParameter(KvsControl.strs[6], 
    							PARAM_RECEIPT_SCRIPT, RECEIPT_REPORTS_NPS);
    				}
    			}
    			printReport(order.getOrderKey(), serveReceiptScript);
    		}
    	}
    }

    /**
     * serve1 through serve8 map key positions 1 to 8 onto indices 0 to 7.
     */
    public void serve1() {
    	serveOrderAt(0);
    }

    public void serve2() {
    	serveOrderAt(1);
    }

    public void serve3() {
    	serveOrderAt(2);
    }

    public void serve4() {
    	serveOrderAt(3);
    }

    public void serve5() {
    	serveOrderAt(4);
    }

    public void serve6() {
    	serveOrderAt(5);
    }

    public void serve7() {
    	serveOrderAt(6);
    }

    public void serve8() {
    	serveOrderAt(7);
    }


    public void toggleSideOnOff() {
        // Sends sideOff when isServiceAvaliable is true and sideOn otherwise.
        if (isServiceAvaliable()) {
            sideOff();
        } else {
            sideOn();
        }
    }
    
    static Class class$(final String actualClass) {
        try {
            // Loads a class by name and rethrows a ClassNotFoundException as NoClassDefFoundError
            // with the same message.
            return Class.forName(actualClass);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    private static char[] prepare(String text) {
        char[] charArray = text.toCharArray();

        // Only a one-character input receives this extra XOR before decode; inputs of any other
        // length pass through unchanged.
        if (charArray.length == 1) charArray[0] ^= 0x7b;

        return charArray;
    }

    /** Decodes an obfuscated string with a repeating five-value XOR key. */
    private static String decode(char[] chars) {
        // The passed array is modified in place, each character XORed with a value chosen by its
        // index modulo 5, so indices 0 and 5 use the same value.
        for (int l = chars.length, i = 0; l > i; l = l, ++i) {
            chars[i] ^= ((i % 5 == 0) ? 17 :
                    ((i % 5 == 1) ? 53 :
                            ((i % 5 == 2) ? 88 :
                                    ((i % 5 == 3) ? 110 : 123))));
        }

        // The result is interned, so equal values share one String instance.
        return new String(chars).intern();
    }

    /**
     * Configuration parameter names and the receipt script value used by print, doServe,
     * serveOrderAt and printPickList, built once at class initialization.
     */
    private static final String PARAM_RECEIPT_SCRIPT = decode(prepare(""));
    private static final String RECEIPT_REPORTS_NPS = decode(prepare(""));
    private static final String PARAM_SERVE_RECEIPT_SCRIPT = decode(prepare(""));
    private static final String PARAM_PICK_LIST_SCRIPT = decode(prepare(""));
    /**
     * strs holds log fragments and configuration keys read by index in the methods above. Indices
     * 6, 13, 14, 17 and 18 also act as configuration section, key or value, so reordering the
     * array changes behavior, not just log text.
     */
    private static String[] strs = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
	
}
