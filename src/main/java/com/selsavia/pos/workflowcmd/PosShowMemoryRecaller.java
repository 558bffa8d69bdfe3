package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRecallProvider;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.report.SimpleReportProcessor;
import com.selsavia.arch.util.InvoiceHistory;
import com.selsavia.arch.util.ReportHistory;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.RootLightXmlHandler;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.arch.view.ViewXmlHandler;
import com.selsavia.pos.core.command.QueryOrderCommand;
import com.selsavia.pos.core.command.QueryStatusOrderCommand;
import com.selsavia.pos.core.command.QueryViewsFromPosCommand;
import com.selsavia.pos.core.newtransaction.Transaction;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosShowMemoryRecaller implements IBusinessObject, IRecallProvider {
    private static final Log LOG = LogFactory.getLog(PosShowMemoryRecaller.class);

    /**
     * Source for the recaller. Display stored orders.
     */
    private static final String VIEW_SRC_MEMORY = decode(toChars(""));

    /**
     * Source for the recaller. Display all orders in the register's history.
     */
    private static final String VIEW_SRC_REGISTER_HISTORY = decode(toChars(""));

    /**
     * Source for the recaller. Display orders queried from the production node.
     */
    private static final String VIEW_SRC_PRODUCTION_NODE = decode(toChars(""));
    
    /**
     * Source for the recall. Display orders from another POS.
     */
    private static final String VIEW_SRC_ANOTHER_POS = decode(toChars(""));
    
    /**
     * Source for the recaller. Display stored transactions from other POS.
     * Id's of the other POS'es may be provided or a calculator may be presented
     * for the operator to do so.
     */
    private static final String VIEW_SRC_MULTIPOS_IDS = decode(toChars(""));

    /**
     * Source for the recaller. Display stored files.
     */
    private static final String VIEW_SRC_FILE = decode(toChars(""));

    /**
     * Source for the recaller. Display the history of the current
     * business day.
     */
    private static final String VIEW_SRC_HISTORY_BD = decode(toChars(""));
    
    /**
     * Source for the forced recall feature.
     */
    public static final String VIEW_SRC_FORCED_RECALL = decode(toChars(""));
    
    /**
     * Flags used to indicate that the recall is executed from image recall button
     */
    private static boolean isImageRecall = false ;
    
    /**
     * Parameter value that marks a recall started from the image recall button.
     */
    private static final String VIEW_SRC_IMAGE_RECALL = decode(toChars(""));

    private boolean hasScriptName = false;
    
    /**
     * Constant for parameter receiptType values allowed
     */
    public static final String INVOICE_RECEIPT = decode(toChars(""));
    
    /**
     * Constant for parameter receiptType values allowed
     */
    public static final String HALTED_RECEIPT = decode(toChars(""));
    
    /**
     * Receipt type indicator
     */
    private String receiptType = null;
    
    private String scriptName = null;

    private int navigationType = 0;
    private List viewList = null;
    private String[] orderIds = null;
    
    private int initialIndex = 0;
    private int position = 0;

    //views for current orderIds list
    private IView viewArray[];
    
    //current status code for refresh method
    private int statusCode = 0;
    
    /**
     * Indicate if the recall is from the querying database by the status of the orders only
     */
    private boolean fromStatusQuery = false;
    
    private static final int PARAM_CMD = 0;
    private static final int PARAM_SCRIPT_NAME = 1;
    private static final int PARAM_NAVIGATION_TYPE = 2;
    private static final int PARAM_IMAGE_RECALL = 3;
    private static final int PARAM_RECEIPT_TYPE = 4;

    /**
     * Message keys, formats, script names and texts used by the recaller.
     */
    private static String[] texts;

    static {
        String[] decoded = new String[27];
        decoded[0] = decode(toChars(""));
        decoded[1] = decode(toChars(""));
        decoded[2] = decode(toChars(""));
        decoded[3] = decode(toChars(""));
        decoded[4] = decode(toChars(""));
        decoded[5] = decode(toChars(""));
        decoded[6] = decode(toChars(""));
        decoded[7] = decode(toChars(""));
        decoded[8] = decode(toChars(""));
        decoded[9] = decode(toChars(""));
        decoded[10] = decode(toChars(""));
        decoded[11] = decode(toChars(""));
        decoded[12] = decode(toChars(""));
        decoded[13] = decode(toChars(""));
        decoded[14] = decode(toChars(""));
        decoded[15] = decode(toChars(""));
        decoded[16] = decode(toChars(""));
        decoded[17] = decode(toChars(""));
        decoded[18] = decode(toChars(""));
        decoded[19] = decode(toChars(""));
        decoded[20] = decode(toChars(""));
        decoded[21] = decode(toChars(""));
        decoded[22] = decode(toChars(""));
        decoded[23] = decode(toChars(""));
        decoded[24] = decode(toChars(""));
        decoded[25] = decode(toChars(""));
        decoded[26] = decode(toChars(""));
        texts = decoded;
    }

    public PosShowMemoryRecaller() {
    }
    
    public boolean execute(String[] args) throws RecoverableException {
        ParameterAssertionHelper.validateMinimumIncomingParameters(args, 1);

        //validate parameters
        if ((args.length > PARAM_SCRIPT_NAME) && (args[PARAM_SCRIPT_NAME].length() > 0)) {
            scriptName = args[PARAM_SCRIPT_NAME];
            hasScriptName = true;
        } else {
            scriptName = null;
            hasScriptName = false;
        }

        if (args.length > PARAM_NAVIGATION_TYPE) {
            navigationType = ParameterAssertionHelper.parseToInteger(args, PARAM_NAVIGATION_TYPE);
        } else {
            navigationType = 0;
        }
        
        isImageRecall = false;
        if (args.length > PARAM_IMAGE_RECALL){
            if(args[PARAM_IMAGE_RECALL] != null && args[PARAM_IMAGE_RECALL].toLowerCase().equals(VIEW_SRC_IMAGE_RECALL)){
                isImageRecall = true;
            }
        }
        
        if(args.length > PARAM_RECEIPT_TYPE){
            receiptType = (args[PARAM_RECEIPT_TYPE] != null) ? args[PARAM_RECEIPT_TYPE].toLowerCase() : null;
        }else{
            receiptType = null;
        }
        
        viewList = null;
        orderIds = null;
        fromStatusQuery = false;
        
        return dispatch(args);
    }

    /**
     * Processes the current command and specify which one of the
     * supported sources for the recaller should be displayed.
     *
     * @param args the array of execution parameters
     *
     * @return true when a transaction is selected by the oeprator for recalling
     */
    private boolean dispatch(String[] args) {
        if (args[0].equals(VIEW_SRC_ANOTHER_POS)) {
            //action: display orders from a different POS
            if (!loadFromPos("")) {
                return false;
            }
        } else if (args[0].startsWith(VIEW_SRC_MULTIPOS_IDS)) {
            //action: display orders from a different POS
            if (!loadFromPos(args[0])) {
                return false;
            }
        } else if (args[0].equals(VIEW_SRC_HISTORY_BD)) {
            if(!loadBusinessDayHistory()) {
                return false;
            }
        } else {
            if(!BusinessObjectHelper.isPOSInSaleMode()){
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(texts[21]));
                return false;
            }

            if(args[0].equals(VIEW_SRC_MEMORY)){
                //action: display stored orders
                loadStoredTransactions();
            }
            
            if (args[0].equals(VIEW_SRC_REGISTER_HISTORY)) {
                //action: display orders from current register
                loadRegisterHistory();
            }
            
            if(args[0].equals(VIEW_SRC_PRODUCTION_NODE)){
                fromStatusQuery = true;
                statusCode = 64;
                queryStatusOrders(statusCode);
            }

            if(args[0].equalsIgnoreCase(VIEW_SRC_FORCED_RECALL)){
                fromStatusQuery = true;
                statusCode = 71;
                queryStatusOrders(statusCode);
                
            }
            
            if (args[0].equals(VIEW_SRC_FILE)) {
                loadFileHistory();
            }
    
            if (!((args[0].equals(VIEW_SRC_MEMORY)) ||
                        (args[0].equals(VIEW_SRC_REGISTER_HISTORY)) ||
                        (args[0].equals(VIEW_SRC_PRODUCTION_NODE)) ||
                        args[0].equalsIgnoreCase(VIEW_SRC_FORCED_RECALL) ||
                        (args[0].equals(VIEW_SRC_FILE)))) {
                LOG.error(texts[18] + args[0] + texts[20]);
                return false;
            }
        }

        if ((viewList == null) || (viewList.size() == 0)) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance()
                .getTextMessage(texts[19]));

            return false;
        } else {
            return showRecaller();
        }
    }

    /**
     * If the specified string is longer than the given length,
     * returns the string's length, else returns the given length.
     *
     * @param str the string to check the length
     * @param len the limit length
     *
     * @return the string's length if it is bigger than the given length,
     *         else returns the given length
     */
    private int maxLength(String str, int len) {
        int l = str.length();

        if (l > len) {
            return l;
        } else {
            return len;
        }
    }

    private boolean loadBusinessDayHistory() {
        // get all invoice file names from the history of the current business day

        String bd = SystemHelper.getRegister().getBusinessDay();
        if (bd == null) {
            // business date was never set... fall back to the date the POS was closed
            bd = DateWrapper.formatDate(texts[22], SystemHelper.getRegister().getClosedDate());
        }
        
        String pattern = texts[24] + bd;
        
        File[] viewFiles = ReportHistory.get(pattern);
        
        if (viewFiles == null || viewFiles.length == 0) {
            // there are no files stored in the current business day
            // warn the operator
            
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(texts[19]));
            return false;
        }
        
        viewList = new ArrayList();
        for (int i = 0; i < viewFiles.length; i++) {
            try {
                LightXmlParser p = new LightXmlParser(viewFiles[i]);
                View view = (View) p.parse(new RootLightXmlHandler(texts[23], new ViewXmlHandler().newRootHandler()));
                viewList.add(view);
            } catch (Exception e) {
                // log the exception
                LOG.warn(texts[25] + viewFiles[i].getAbsolutePath(), e);
            }
        }
        
        return true;
    }
    
    private boolean showRecaller() {
        buildOrderIds();

        if (isReceiptMode()) {
            String receiptXML = (String) BusinessObjectHelper.getSynchronousUi().showMemoryRecaller(this, hasScriptName, scriptName, receiptType);
            SessionContext.getInstance().set(texts[15], receiptXML);
            return receiptXML != null;
        } else {
            IView view = null;
            Object obj = BusinessObjectHelper.getSynchronousUi().showMemoryRecaller(this, hasScriptName, scriptName, receiptType);
            
            if (obj instanceof IView) {
                //we get IView for transactions from memory
                view = (IView) obj;
            }
    
            //set the selected view in session context
            SessionContext.getInstance().set(texts[15], view);
    
            //set the selected view as xml in session context
            StringBuffer viewXML = (view != null) ? view.toXML() : null;
            SessionContext.getInstance().set(texts[14], viewXML);
    
            return view != null;
        }
    }

    /**
     * Verify if the recaller is in receipt mode and not in invoice mode
     * @return true if is in receipt mode
     */
    private boolean isReceiptMode() {
        if (receiptType != null){
            if (receiptType.equals(HALTED_RECEIPT) || receiptType.equals(INVOICE_RECEIPT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the order ids shown by the recaller; nothing is built in receipt mode.
     */
    private void buildOrderIds() throws com.selsavia.arch.exception.unrecoverable.NumberFormatException {
        if (isReceiptMode()) {
            return;
        }
        
        //sort the stored orders by the newest to the oldest
        if (!fromStatusQuery){
            Collections.sort(viewList, NEWEST_ORDERS_AT_THE_TOP);
        }
        
        //reconvert the old views for backward compatibility
        IView[] views = new IView[viewList.size()];
        viewList.toArray(views);
        
        for (int i = 0; i < views.length; i++) {
            ViewConverter.multiplyChildren(views[i]);
        }

        /**
         * Iterate over the higher sequence numbers for:
         *
         * id
         * majorSequence
         * minorSequence
         */
        int idLen = 0;
        int majSeqLen = 0;
        int minSeqLen = 0;
        boolean thereAreMinorSequences = false;

        for (int i = 0; i < views.length; i++) {
            // take only the right part of the key
            idLen = maxLength(Long.toString(ServiceKey.getIdNumber(
                            ServiceKey.getRef(
                                ServiceKey.getPrefix(views[i].getOrderKey())).getId(views[i].getOrderKey()))),
                    idLen);

            int major = views[i].getMajor();

            if (navigationType == 1) {
                major = major % 100;
            }

            majSeqLen = maxLength(Integer.toString(major), majSeqLen);

            int minor = views[i].getMinor();

            if (navigationType == 1) {
                minor = minor % 100;
            }

            minSeqLen = maxLength(Integer.toString(minor), minSeqLen);

            if (!thereAreMinorSequences && (minor > 0)) {
                thereAreMinorSequences = true;
            }
        }

        if (orderIds == null) {
            /**
             * Create the saved orders ids. These ids will be used by the
             * recaller whenever the orders are being presented.
             */
            orderIds = new String[views.length];

            for (int i = 0; i < views.length; i++) {
                boolean executed = false;

                if (navigationType == 1) {
                    Object[] arguments = new Object[] {
                            views[i], new int[] { idLen, majSeqLen, minSeqLen },
                            String.valueOf(thereAreMinorSequences)
                        };

                    // try scripted means
                    try {
                        String result = (String) NPSProcessor.executeFunction(texts[3],
                                arguments, String.class, true);

                        orderIds[i] = result;
                        executed = true;
                    } catch (ScriptException e) {
                        LOG.warn(texts[5], e);
                        orderIds[i] = texts[4] + views[i].getOrderKey();
                        executed = true;
                    }
                }

                if (!executed) {
                    // show the major sequence for saved orders
                    String major = ((views[i].getMajor() + views[i].getMinor()) >= 0)
                        ? Integer.toString(
                            views[i].getMajor() % 100) : "";

                    major = ReportFormatter.setOnRight(major, majSeqLen);

                    // show the minor sequence for saved orders
                    String minor = ((views[i].getMajor() + views[i].getMinor()) >= 0)
                        ? Integer.toString(
                            views[i].getMinor() % 100) : "";

                    minor = ReportFormatter.setOnLeft(minor, minSeqLen);

                    // retrieve the prefix
                    ServiceKey ref = ServiceKey.getRef(ServiceKey.getPrefix(views[i].getOrderKey()));
                    long id = ServiceKey.getIdNumber(ref.getId(views[i].getOrderKey()));

                    String orderId = ref.getPrefix() + " " +
                        ReportFormatter.setOnRight(Long.toString(id), idLen);

                    orderIds[i] = orderId + texts[1] + major + "" + minor + texts[6] +
                        ((views[i].getHeader() != null)
                        ? ((views[i].getHeader().length() > 0) ? "" : "") : "");
                }
            }
        }

        viewArray = views;
    }

    /**
     * Latest historical transactions first
     */
    private static final Comparator NEWEST_ORDERS_AT_THE_TOP = new Comparator() {
            public int compare(Object x1, Object x2) {
                IView view1 = (IView) x1;
                IView view2 = (IView) x2;

                return view1.getViewTimes().getStoreTime() > view2.getViewTimes().getStoreTime()
                ? -1 : 1;
            }
        };
    
    /**
     * Loads the register stored transactions.
     */
    private void loadStoredTransactions() {
        viewList = BusinessObjectHelper.getRegister().getStoredTransactionViews();
    }

    /**
     * Load the register transactions for recalling.
     */
	private void loadRegisterHistory() {
		List transactionHistory = BusinessObjectHelper.getRegister().getTransactionHistory();
		
		viewList = new ArrayList(transactionHistory.size());
		
		int size = transactionHistory.size();
        for (int i = 0; i < size; i++) {
        	Transaction transaction = (Transaction) transactionHistory.get(i);
			if(transaction.getSaleStatus() == 64){
			    continue;
			}
			
            LOG.debug(texts[17] + transaction.getOrderKey());
            viewList.add(transaction.createConsolidatedView());
		}
	}

    /**
     * Query for recalling views from another pos in the same domain.
     */
    private boolean loadFromPos(String currentCommand) {
		try{
	    	String orderNumbers[]  = null;
	        
	        String[] parms = StringHelper.split(currentCommand, ':');
		    if (parms.length == 2){
		        //one or more order numbers were specified
		        orderNumbers = StringHelper.split(parms[1], '|');
		    } else {
		    	String value = BusinessObjectHelper.getSynchronousUi().showCalculator(0, 
		    		I18nMessage.getInstance()
                    .getTextMessage(texts[10]), 3);

		    	if(value != null && (value.length() > 0)) {
		    		orderNumbers = new String[]{ value };
	            }
		    }
		    
		    if(orderNumbers == null) {
		    	return false;
		    } else {
		        for (int i = 0; i < orderNumbers.length; i++) {
			    	String orderFullId = orderNumbers[i];
		        	
		            if (orderFullId.length() > 0) {
		                String posId = QueryViewsFromPosCommand.keyFormatter.getService(orderFullId);

		                boolean run = false;
		                
		                if (posId.equals(BusinessObjectHelper.getRegister().getPosId()) || BusinessObjectHelper.isServiceOnLine(posId, 3, 300)) {
		                    run = true;
		                    
		                } else {   
		                    run = false;
		                    BusinessObjectHelper.getSynchronousUi()
		                    .showMessageDialog(I18nMessage.getInstance().getTextMessage(texts[8], 
		                    		new String[]{posId}));
		                    return false;
		                }
		                
		                if (run) {
		                    BusinessObjectHelper.getAsynchronousUi().saveMessageText();
		                    BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(texts[9], 
		                    		new String[]{posId}));

		                    QueryViewsFromPosCommand command = new QueryViewsFromPosCommand(orderFullId);
		                    boolean success = command.process();

		                    if (success) {
		                        if(viewList == null){ 
		                             viewList = command.getViews();
		                        } else {
		                            viewList.addAll(command.getViews());
		                        }
		                    }
		                    
		                    BusinessObjectHelper.getAsynchronousUi().restoreMessageText();
		                }
		            }
		        }
		        
		    	return true;
		    }
		} catch (Throwable e){
            LOG.error(texts[11], e);
            return false;
        }
    }
    
    /**
     * Loads the stored invoices from local files.
     */
    private void loadFileHistory() {
        viewList = readFileViews();
        orderIds = buildFileOrderIds(viewList);
        initialIndex = 0;
    }

    private void queryStatusOrders(int statusCode) {
        try {
            QueryStatusOrderCommand command = new QueryStatusOrderCommand(statusCode, //statusMask
                    false, //considerPriorHistory, 
                    BusinessObjectHelper.getProductionAliasNameForRecall());
            boolean success = command.process();

            if (success) {
                viewList = command.getOrdersList();
            } else {
            	viewList = null;
            }
        } catch (Throwable e) {
            LOG.debug(texts[26] + e.getMessage());
        }
        
        if (viewList != null) {
        	// convert the order currencies now that all pending orders were loaded
        	convertViewsForeign(viewList);
        }
    }
    
    private String[] buildFileOrderIds(List list) {
        /**
         * Recall the current receipts stored and build it's ordersKeys
         */
        File[] files = InvoiceHistory.get(receiptType);
        InvoiceHistory.sort(files);

        orderIds = new String[files.length];

        for (int i = 0; i < files.length; i++) {
    		try {
				// create the order key
    			String key = (String) NPSProcessor.executeFunction(texts[7], 
    				new Object[]{ receiptType, files[i].getName()}, String.class, true);
				        		
				orderIds[i] = key;
        	} catch (ScriptException e) {
				LOG.warn(texts[5], e);
				orderIds[i] = texts[4] + files[i].getName();
			}
        }

        return orderIds;
    }

    /**
     * Read all the stored views from files in the local store.
     */
    private List readFileViews() {
        ArrayList viewVector = new ArrayList();

        try {
            File[] files = InvoiceHistory.get(receiptType);
            InvoiceHistory.sort(files);

            for (int i = 0; i < files.length; i++) {
                viewVector.add(FileHelper.read(files[i]));
            }
        } catch (Exception e) {
            viewVector = null;
            LOG.error(texts[13] + e + "");
        }

        return viewVector;
    }

    
    /**
     * Convert the views prices from the primary currency to the foreign currency
     * if need it.
     * @param views
     */
    private void convertViewsForeign(List views) {
    	for (int i = 0; i < views.size(); i++) {
	    	IView view = (IView) views.get(i);
	    	
	    	fillOrderInfo(view);
	    	
	    	if(view.getForeignTenderId() != null) {
                continue;
	    	}
            
            String tenderId = view.getForeignTenderId();
            TenderType tender = (tenderId == null) ? null
                : StoreDB.getInstance().getTenderTypes().getTenderType(tenderId);
	    	
            BigDecimal total;
            if(tender != null) {
                total = view.getTotalAmount();
                view.setForeignTotalAmount(total);
                total = ForeignCurrencyHelper.exchangeAmount(total, tender.getForeignCurrency(), true);
                view.setTotalAmount(total);
            }
            
            convertItemsForeign(view.getItemView(), tender);
        }
    }

    /**
     * Try to fill the view with information from the database.
     * @param view will be alterated, if possible.
     */
    private void fillOrderInfo(IView view) {
        if(view.getMajor() != -1) {
            return;
        }
        
        try {
            QueryOrderCommand command = new QueryOrderCommand(view.getOrderKey());

            if (command.process()) {
                view.setMajor(command.getMajor());
                view.setMinor(command.getMinor());
                
                if ((view.getProductionSide() == null) || (view.getProductionSide().equals(""))){
                    if (command.getSide() != null){
                        view.setProductionSide(command.getSide());
                    }
                }
            }
        } catch (RecoverableException e) {
            LOG.error(texts[0] + view.getOrderKey() + "", e);
        }
    }

    private void convertItemsForeign(List items, TenderType tender) {
    	for (int i = 0; i < items.size(); i++) {
    		IItemView item = (IItemView) items.get(i);
    		Product product = (Product) ProductDb.getInstance().getProduct().get(item.getProductCode());
    		
            // set the item color
            String tenantColor = (product.getPresentation() == null) ? null : product.getPresentation().getDisplayColor();
            String color = ColorDB.getInstance().getRGBColor(tenantColor);
            item.setColorRGB(color);

    		BigDecimal total;
    		if(tender != null) {
	    		total = item.getTotalPrice();
	    		item.setForeignTotalPrice(total);
	    		total = ForeignCurrencyHelper.exchangeAmount(total, tender.getForeignCurrency(), true);
	    		item.setTotalPrice(total);
    		}
    		
    		convertItemsForeign(item.getItems(), tender);
    	}
    }

    public void close() {
    }

    public int getProperties() {
        return 1;
    }

    public String getAuthorization(String condition) {
        return BusinessObjectHelper.getAuthorization(this, condition);
    }

    /**
     * No-op.
     */
    public boolean open() {
        return true;
    }

    /**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

    public void setOrderIds(String[] orderIds) {
        this.orderIds = orderIds;
    }
    
    public void setViews(IView[] viewArray) {
        this.viewArray = viewArray;
    }
    
    public String[] getOrderIds() {
        return orderIds;
    }

    /**
     * Builds the invoice report for the given order id.
     */
    public String getInvoice(String orderKey) {
        int index = -1;

        for (int i = 0; i < orderIds.length; i++) {
            if (orderIds[i].equals(orderKey)) {
                index = i;

                break;
            }
        }

        if (index < 0) {
            return null;
        } else {
            StringBuffer report = new StringBuffer();
            try{
            	report = SimpleReportProcessor.processSimpleReport((String) viewList.get(index), 
            			5, null, 0, scriptName);
            } catch (RecoverableException e){
            	LOG.error(texts[12]);
            }
            return report.toString();
        }
    }

    /**
     * RecallProvider capability of views access.
     */
    public IView getView(String orderKey) {
        int index = -1;

        for (int i = 0; i < orderIds.length; i++) {
            if (orderIds[i].equals(orderKey)) {
                index = i;

                break;
            }
        }

        if (index < 0) {
            return null;
        } else {
            return viewArray[index];
        }
    }

    /**
     * RecallProvider capability of scrolling position.
     */
    public int getInitialIndex() {
        return initialIndex;
    }

    /**
     * RecallProvider capability of scrolling position.
     */
    public void setInitialIndex(int index) {
        initialIndex = index;
    }
    
    public boolean refresh(){
    	queryStatusOrders(statusCode);
    	
        if ((viewList == null) || (viewList.size() == 0)) {
            return false;
        } else {
            try{
                orderIds = null;
                buildOrderIds();
                return true;
            } catch (Exception e){
                LOG.error(texts[16], e);
                return false;
            }
        }
    }

	/**
	 * <p>
	 * Gets the value of field 'isImageRecall'
	 * </p>
	 * 
	 * @return the value of field 'isImageRecall'.
	 * 
	 */
	public static boolean getIsRecallbyImage() {
		return isImageRecall;
	}

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
	
	private static final class SavedReceiptsComparator implements Comparator {
		private static final SavedReceiptsComparator INSTANCE = new SavedReceiptsComparator();
		
	    public int compare(Object o1, Object o2) {
	        String date1 = ((IView) o1).getSaleDate() + " " + ((IView) o1).getSaleTime();
	        String date2 = ((IView) o2).getSaleDate() + " " + ((IView) o2).getSaleTime();

	        return date1.compareTo(date2);
	    }
	}
}
