/*
 * Carries one screen update or dialog request toward the UI, together with the reply that comes
 * back for it. Each setter stores its value and raises the flag at a matching index of
 * booleanArray, so a consumer can tell which parts of the request were filled in. getType and
 * toString build a text label from those flags and from the command code. A caller wanting an
 * answer reads getResponse, which falls back to the default response until setResponse stores a
 * real one. View XML passed as a string stays unparsed until getView is first called.
 */
package com.selsavia.arch.util.ui;

import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.channel.POSChannelMonitor;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.ViewXmlHandler;

import java.awt.Dimension;
import java.util.ArrayList;

/**
 * Extends POSChannelMonitor, whose doNofifyAll is called each time a response is stored.
 */
public class UiRequest extends POSChannelMonitor 
{
    /**
     * One flag per request kind, indexed by the constants COMMAND (0) through SCREEN_TIME (20);
     * REQUESTS_QUANTITY is 21, so every index constant fits. The setters in this class only ever
     * set a flag to true and never clear it.
     */
    private final boolean[] booleanArray = new boolean[REQUESTS_QUANTITY];
    private boolean executionPriority = false;
    private boolean synchronous = false;
    private boolean ignoreScreenTimeOut = false;
    /**
     * Milliseconds; while it is -1 or 0, hasTimeoutReleased always returns false because it
     * requires a positive value.
     */
    private long syncTimeOut = -1;
    private Object response = null;
    /**
     * Returned by getResponse for as long as response is still null.
     */
    private Object defaultResponse = null;
    private int command = -1;
    private int operationalIcon = -1;
    private int focus = -1;
    private int screenId = -1;
    private int screenType = -1;
    private String sizeIndicator;
    private int drawerStatus;
    private int quantityIndicator = -1;
    /**
     * Static fields are initialised when the class loads, before any instance exists, so
     * DIRECTION_EAST already holds its value here.
     */
    private String salePanelDirection = DIRECTION_EAST;
    private String moveOrderDirection = null;
    private String orderServedKey = null;
    private String orderVoidKey = null;
    /**
     * Stays -1 until one of the three crew-panel setters writes 1, 2 or 3, or setCrewPanelCommand
     * writes any value.
     */
    private int crewPanelCommand = -1;
    private int orderTimer = -1;
    private int payTimer = -1;
    private int timerLimit = -1;
    private String systemMessage = null;
    private IView view = null;
    /**
     * Unparsed view XML from setView(String); getView parses it into view and then clears it.
     */
    private String viewXml = null;
    private Dimension screenSize = null;
    private boolean moveViewDown = false;
    private String operator = null;
    private ButtonProperties buttonProperties = null;
    private int titleBarProperty;
    private String titleBarValue;
    private ModalDialogProperties dialogProperties = null;
    private String[] keyPadValue = null;
    private ArrayList storedOrdersList = null;
    private long screenTime;

    /**
     * Sets no flag in booleanArray, so priority never shows up in getType.
     */
    public void setExecutionPriority(boolean p){
        this.executionPriority = p;
    }

    public boolean hasExecutionPriority(){
        return executionPriority;
    }

    /**
     * Zero until releaseTimeout is first called.
     */
    private long releaseTime = 0l;
    /**
     * Starts the time-out window that hasTimeoutReleased measures against syncTimeOut.
     */
    public void releaseTimeout(){
        releaseTime = System.currentTimeMillis();
    }

    public boolean hasTimeoutReleased(){
        // True only while a positive time-out is set, no response has arrived and the window is
        // still open. With syncTimeOut 5000 and releaseTimeout called at time T, a check at T+3000
        // gives true and one at T+6000 gives false. If releaseTimeout was never called,
        // releaseTime is 0, the elapsed time is the whole epoch in milliseconds, and the result is
        // false.
        if(syncTimeOut > 0 && response == null &&(System.currentTimeMillis() - releaseTime) < syncTimeOut ){
            return true;
        }
        return false;
    }

    public void setDefaultResponse(Object o){
        defaultResponse = o;
    }
    
    public boolean isSynchronous(){
        return synchronous;
    }
    
    public void setSynchronous(boolean b){
        synchronous = b;
    }    
    
    public int getCommand()
    {
        return command;
    }
    
    public int getFocus()
    {
        return focus;
    }
    
    public boolean getMoveViewDown()
    {
    	return moveViewDown;
    }
    
    public int getOperationalIcon()
    {
        return operationalIcon;
    }

    public int getOrderTimer()
    {
        return orderTimer;
    }

    public int getPayTimer()
    {
        return payTimer;
    }
    
    public int getQuantityIndicator()
    {
        return quantityIndicator;
    }
    
    public int getScreenID()
    {
        return screenId;
    }

    public Dimension getScreenSize()
    {
        return screenSize;
    }

    public String getSizeIndicator()
    {
        return sizeIndicator;
    }
    
    public int getDrawerStatus()
    {
        return drawerStatus;
    }

    public String getSystemMessage()
    {
        return systemMessage;
    }

    public int getTimerLimit()
    {
        return timerLimit;
    }

    /**
     * Returns the held view, parsing pending XML first if no view object is held yet.
     */
    public IView getView()
    {
        // XML is parsed only when no view object is present, so a view set earlier by
        // setView(IView) or setIngredientView takes precedence over later XML.
        if ((view == null) && (viewXml != null)) {
            try {
                // LightXmlParser drives the root handler from ViewXmlHandler over the whole XML
                // string, and the parsed root is cast to IView.
                view = (IView)new LightXmlParser(viewXml).parse(new ViewXmlHandler().newRootHandler());
            } catch (Exception e) {
                // Any parse failure is rethrown unchecked; viewXml has not been cleared at this
                // point, so the next getView call tries the parse again.
                throw new RuntimeException(texts[37], e);
            }
            // Clearing the XML after a successful parse makes later calls return the cached view
            // without parsing again.
            viewXml = null;
        }
        return view;
    }

    public String getOperator()
    {
        return operator;
    }

    public ButtonProperties getButtonProperties()
    {
        return buttonProperties;
    }
    
    public void setCommand(int c)
    {
        command = c;
        booleanArray[COMMAND] = true;
    }

    public void setOperationalIcon(int i)
    {
        operationalIcon = i;
        booleanArray[OPERATIONAL_ICON] = true;
    }

    public void setOrderTimer(int t)
    {
        orderTimer = t;
        booleanArray[ORDER_TIMER] = true;
    }

    public void setPayTimer(int t)
    {
        payTimer = t;
        booleanArray[PAY_TIMER] = true;
    }

    public void setQuantityIndicator(int quantity)
    {
        quantityIndicator = quantity;
        booleanArray[QUANTITY_INDICATOR] = true;
    }

    public void setScreenID(int id)
    {
        screenId = id;
        booleanArray[SCREEN_ID] = true;
    }

    
    public void setSalePanelDirection(String direction)
    {
        salePanelDirection = direction;
        booleanArray[SWAP_SALE_PANEL] = true;
    }

    public void setScreenSize(Dimension d)
    {
        screenSize = d;
        booleanArray[SCREEN_SIZE] = true;
    }
    
    public void setSizeIndicator(String size)
    {
        sizeIndicator = size;
        booleanArray[SIZE_INDICATOR] = true;
    }
    
    public void setDrawerStatus(int status)
    {
        drawerStatus = status;
        booleanArray[DRAWER_STATUS] = true;
    }
    
    public void setSystemMessage(String message)
    {
        systemMessage = message;
        booleanArray[SYSTEM_MESSAGE] = true;
    }

    /**
     * Unlike most setters, this one raises no flag in booleanArray.
     */
    public void setTimerLimit(int timerLimit)
    {
        this.timerLimit = timerLimit;
    }

    public void setView(IView view)
    {
        this.view = view;
        booleanArray[VIEW] = true;
    }
    /**
     * Stores only the XML text; parsing is deferred to getView. It raises the same VIEW flag as
     * setView(IView).
     */
    public void setView(String view)
    {
        this.viewXml = view;
        booleanArray[VIEW] = true;
    }
    
    /**
     * Shares the view field with setView, so whichever of the two is called last supplies the
     * object that getView returns; only the flag differs.
     */
    public void setIngredientView(IView view)
    {
        this.view = view;
        booleanArray[INGREDIENT_VIEW] = true;
    }
    

    /**
     * Returns the live array rather than a copy, so a write by the caller changes this request's
     * flags.
     */
    public boolean[] getBooleanArray()
    {
        return booleanArray;
    }
    
    public int getScreenType()
    {
        return screenType;
    }
    
    public void setOperator(String operator)
    {
        this.operator = operator;
        booleanArray[OPERATOR] = true;
    }
    
    public void setButtonProperties(ButtonProperties buttonProperties)
    {
        this.buttonProperties = buttonProperties;
        booleanArray[BUTTON_PROPERTIES] = true;
    }
    
    public String getDirection()
    {
        return salePanelDirection;
    }
    
    public String getMoveOrderDirection()
    {
        return moveOrderDirection;
    }
    /**
     * Crew-panel command 1 carries a move direction. The three crew-panel setters share one
     * command field, so the last call decides the command, while keys stored by earlier calls
     * remain readable.
     */
    public void setMoveOrderDirection(String direction)
    {
        this.moveOrderDirection = direction;
        this.crewPanelCommand = 1;
        booleanArray[CREW_PANEL] = true;
    }
    
    /**
     * Crew-panel command 2 carries the served-order key.
     */
    public void setOrderServedKey(String orderServedKey)
    {
        this.orderServedKey = orderServedKey;
        this.crewPanelCommand = 2;
        booleanArray[CREW_PANEL] = true;
    }
    
    /**
     * Crew-panel command 3 carries the void-order key.
     */
    public void setOrderVoidKey(String orderVoidKey)
    {
        this.orderVoidKey = orderVoidKey;
        this.crewPanelCommand = 3;
        booleanArray[CREW_PANEL] = true;
    }
        
    public String getOrderServedKey()
    {
        return orderServedKey;
    }
    
    public String getOrderVoidKey()
    {
        return orderVoidKey;
    }
    
    public int getCrewPanelCommand()
    {
        return crewPanelCommand;
    }
    
    /**
     * Overrides the code chosen by the crew-panel setters without raising the CREW_PANEL flag.
     */
    public void setCrewPanelCommand(int command)
    {
        this.crewPanelCommand = command;
    }
    
    /**
     * Stores a property code together with its text under a single TITLE_BAR flag, so a later call
     * replaces both values.
     */
    public void setTitleBarValue(int titleBarProperty, String value)
    {
        booleanArray[TITLE_BAR] = true;
        this.titleBarProperty = titleBarProperty;
        titleBarValue = value;
    }
    
    public String getTitleBarValue()
    {
        return titleBarValue;
    }
    
    public int getTitleBarProperty()
    {
        return titleBarProperty;
    }
    
    public void setDialogProperties(ModalDialogProperties dialogProperties)
    {
        booleanArray[DIALOG_PROPERTIES] = true;
        this.dialogProperties = dialogProperties;
    }
    
    public ModalDialogProperties getDialogProperties()
    {
        return dialogProperties;
    }
    
    public Object getResponse(){
        // Falls back to defaultResponse while no real response has been stored. The fallback is
        // computed on each call, so a later setResponse still takes effect.
        return response!= null?response:defaultResponse;
    }
    
    /**
     * Stores the value before calling the inherited doNofifyAll, so anything reading getResponse
     * after that call already sees the new value.
     */
    public void setResponse(Object r){
        response = r;
        // The value is stored before this call, so the inherited method runs with the response
        // already in place.
        doNofifyAll();
    }

    public long getSyncTimeOut() {
        return syncTimeOut;
    }

    public void setSyncTimeOut(long syncTimeOut) {
        this.syncTimeOut = syncTimeOut;
    }
    
    public boolean isIgnoreScreenTimeOut()
    {
        return ignoreScreenTimeOut;
    }
    
    public void setIgnoreScreenTimeOut(boolean ignoreScreenTimeOut)
    {
        this.ignoreScreenTimeOut = ignoreScreenTimeOut;
    }
    
    /**
     * Takes four texts as parameters and stores them in one array.
     */
    public void setKeyPadValue(String totalText, String entriesText, String totalPrefix, String alphaNumericMask)
    {
        // The array order matches the KEY_PAD_* index constants: total at 0, typed entries at 1,
        // prefix at 2, mask at 3.
        keyPadValue = new String[] { totalText, entriesText, totalPrefix, alphaNumericMask };
        booleanArray[KEY_PAD_VALUE] = true;
    }
    
    public String[] getKeyPadValue()
    {
        return keyPadValue;
    }
    
    public ArrayList getStoredOrdersList()
    {
        return this.storedOrdersList;
    }
    
    public void setStoredOrdersList(ArrayList storedOrders)
    {
        this.storedOrdersList = storedOrders;
        booleanArray[STORED_ORDERS_LIST] = true;
    }
    
    public long getScreenTime()
    {
        return screenTime;
    }
    
    public void setScreenTime(long screenTime)
    {
        this.screenTime = screenTime;
        booleanArray[SCREEN_TIME] = true;
    }
    
    /**
     * Maps the command code to a display text from texts for toString.
     */
    private String commandName()
    {
        switch(command)
        {
            case COMMAND_CLEAR_ALL_SALE_PANEL:
                return texts[7];
            case COMMAND_CLEAR_SALE_PANEL:
                return texts[1];
            case COMMAND_LOCK:
                return texts[3];
            case COMMAND_SHOW_LAST_ORDER:
                return texts[8];
            case COMMAND_CLOSE_DIALOG:
                return texts[12];
            case COMMAND_LOCK_UPDATES:
                return texts[11];
            case COMMAND_RELOAD_CREW_AREA:
                return texts[2];
            case COMMAND_RELOAD_SCREEN:
                return texts[5];
            case COMMAND_SHOW_GRILL_SCREEN:
                return texts[6];
            case COMMAND_UNLOCK:
                return texts[10];
            case COMMAND_HIDE_GRILL_SCREEN:
                return texts[0];
            case COMMAND_UNLOCK_UPDATES:
                return texts[4];
            case COMMAND_SHOW_QUEUE_PANEL:
                return texts[9];
            case COMMAND_STOP:
                return texts[13];
            default:
                // Codes without a case fall through to their decimal form. An unset command gives
                // "-1", and COMMAND_UPDATE_CREW_AREA (14), which has no case, gives "14".
                return Integer.toString(command);
        }
    }
    /**
     * Appends one label per raised flag, walking the indexes in ascending order with no separator
     * between labels. For example, flags COMMAND (0) and VIEW (10) produce texts[32] followed by
     * texts[30].
     */
    public String getType()
    {
        StringBuffer type = new StringBuffer();
        boolean[] booleans = getBooleanArray();
        
        for(int i =0;i< booleans.length; i++)
        {
            if(booleans[i]){
                // DIALOG_PROPERTIES (18) has no case, so a dialog request contributes no label
                // here.
                switch (i){
                    case UiRequest.BUTTON_PROPERTIES:
                        type.append(texts[24]);
                        break;
                    case UiRequest.COMMAND:
                        type.append(texts[32]);
                        break;
                    case UiRequest.CREW_PANEL:
                        type.append(texts[22]);
                        break;
                    case UiRequest.DRAWER_STATUS:
                        type.append(texts[17]);
                        break;
                    case UiRequest.INGREDIENT_VIEW:
                        type.append(texts[21]);
                        break;
                    case UiRequest.OPERATIONAL_ICON:
                        type.append(texts[14]);
                        break;
                    case UiRequest.OPERATOR:
                        type.append(texts[20]);
                        break;
                    case UiRequest.ORDER_TIMER:
                        type.append(texts[15]);
                        break;
                    case UiRequest.PAY_TIMER:
                        type.append(texts[18]);
                        break;
                    case UiRequest.QUANTITY_INDICATOR:
                        type.append(texts[33]);
                        break;
                    case UiRequest.SCREEN_ID:
                        type.append(texts[27]);
                        break;
                    case UiRequest.SCREEN_SIZE:
                        type.append(texts[19]);
                        break;
                    case UiRequest.SIZE_INDICATOR:
                        type.append(texts[23]);
                        break;
                    case UiRequest.STORED_ORDERS_LIST:
                        type.append(texts[16]);
                        break;
                    case UiRequest.SWAP_SALE_PANEL:
                        type.append(texts[26]);
                        break;
                    case UiRequest.TITLE_BAR:
                        type.append(texts[31]);
                        break;
                    case UiRequest.SYSTEM_MESSAGE:
                        type.append(texts[28]);
                        break;
                    case UiRequest.VIEW:
                        type.append(texts[30]);
                        break;
                    case UiRequest.KEY_PAD_VALUE:
                        type.append(texts[29]);
                        break;
                    case UiRequest.SCREEN_TIME:
                        type.append(texts[25]);
                        break;
                }

            }    
        }
        return type.toString();
    }
    
    /**
     * Joins texts[36], the command name, texts[35], the getType label and texts[34] in that order.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(texts[36]);
        
        buffer.append(commandName());
        
        buffer.append(texts[35]).append(getType()).append(texts[34]);
        
        return buffer.toString();
    }

    /**
     * Applies an extra XOR with 'm' only when the input is a single character; longer input is
     * returned unchanged as a new array.
     */
    private static char[] toChars(String s){

        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 'm';
        }
        return chars;

    }    

    /**
     * XORs each character in place with one of five constants picked by its position modulo 5,
     * then builds a string from the result.
     */
    private static String fromChars(char[] s){

        for (int i = 0, n = s.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    s[i] ^= 47; break;
                case 1:
                    s[i] ^= 100; break;
                case 2:
                    s[i] ^= 122; break;
                case 3:
                    s[i] ^= 8; break;
                default:
                    s[i] ^= 109; break;
            }
        }
        String ss = new String(s);
        // Interning makes equal results share one String instance.
        return ss.intern();

    }

    /**
     * Both direction constants are computed once during static initialisation through the same
     * helper pair as texts.
     */
    public final static String DIRECTION_EAST = fromChars(toChars(""));

    public final static String DIRECTION_WEST = fromChars(toChars(""));

    /**
     * Display texts used by getView, commandName, getType and toString. Each entry is produced
     * once at class load.
     */
    private static String[] texts = new String[]{
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars("")),
        fromChars(toChars(""))
    };

    /**
     * Indexes into booleanArray, one per request kind. A new kind needs its own index, and
     * REQUESTS_QUANTITY must stay one above the highest index.
     */
    public static final int COMMAND = 0;

    public static final int OPERATIONAL_ICON = 1;

    public static final int SCREEN_ID = 2;

    public static final int SCREEN_SIZE = 3;

    public static final int SIZE_INDICATOR = 4;

    public static final int STORED_ORDERS_LIST = 5;

    public static final int QUANTITY_INDICATOR = 6;

    public static final int ORDER_TIMER = 7;

    public static final int PAY_TIMER = 8;

    public static final int SYSTEM_MESSAGE = 9;

    public static final int VIEW = 10;

    public static final int INGREDIENT_VIEW = 11;

    public static final int OPERATOR = 12;

    public static final int BUTTON_PROPERTIES = 13;

    public static final int SWAP_SALE_PANEL = 14;

    public static final int CREW_PANEL = 15;

    public static final int DRAWER_STATUS = 16;
    
    public static final int TITLE_BAR = 17;
    
    public static final int DIALOG_PROPERTIES = 18;
    
    public static final int KEY_PAD_VALUE = 19;
    
    public static final int SCREEN_TIME = 20;
    
    /**
     * Length of booleanArray.
     */
    public static final int REQUESTS_QUANTITY = 21;

    
    /**
     * Codes for setCommand, turned into text by commandName.
     */
    public static final int COMMAND_LOCK = 0;

    public static final int COMMAND_UNLOCK = 1;

    public static final int COMMAND_STOP = 2;

    public static final int COMMAND_CLOSE_DIALOG = 3;

    public static final int COMMAND_CLEAR_ALL_SALE_PANEL = 4;

    public static final int COMMAND_SHOW_QUEUE_PANEL = 5;

    public static final int COMMAND_SHOW_LAST_ORDER = 6;

    public static final int COMMAND_SHOW_GRILL_SCREEN = 7;

    public static final int COMMAND_HIDE_GRILL_SCREEN = 8;

    public static final int COMMAND_LOCK_UPDATES = 9;

    public static final int COMMAND_UNLOCK_UPDATES = 10;
    
    public static final int COMMAND_RELOAD_SCREEN = 11;
    
    public static final int COMMAND_CLEAR_SALE_PANEL = 12;
    
    public static final int COMMAND_RELOAD_CREW_AREA = 13;   
    
    /**
     * commandName has no case for this code, so it prints as its number.
     */
    public static final int COMMAND_UPDATE_CREW_AREA = 14;
    
    public static final int TIMER_START = 0;
    
    public static final int TIMER_STOP = 1;
    
    public static final int TIMER_RESET = 2;
    
    public static final int TIMER_SHOW = 3;
    
    public static final int TITLE_BAR_POS_ID = 0;
    
    public static final int TITLE_BAR_POD_ID = 1;
    
    public static final int TITLE_BAR_WAY_STATUS = 2;
    
    public static final int TITLE_BAR_IP_ADDRESS = 3;
    
    public static final int TITLE_BAR_UPDATE = 4;
    
    public static final int TITLE_BAR_BUSINESS_DAY = 5;
    
    public static final int TITLE_BAR_URGENT_MESSAGE = 6;
    
    public static final int TITLE_BAR_COLORS = 7;

    /**
     * Positions in the array returned by getKeyPadValue, matching the argument order of
     * setKeyPadValue.
     */
    public static final int KEY_PAD_VALUE_TOTAL = 0;

    public static final int KEY_PAD_VALUE_TYPED = 1;

    public static final int KEY_PAD_TOTAL_PREFIX = 2;

    public static final int KEY_PAD_VALUES_MASK = 3;

    public static final int PREVIEW_PARAM_RESULT = 0;

    public static final int PREVIEW_PARAM_SAVE_AS = 1;
    
    /**
     * Resolved through I18nMessage once, when the class initialises.
     * UiSyncConnector.showPrintPreview uses these four strings as button captions.
     */
    public static final String PREVIEW_PRINT = I18nMessage.getInstance().getResourceMessage(fromChars(toChars("")));
    
    public static final String PREVIEW_SAVE = I18nMessage.getInstance().getResourceMessage(fromChars(toChars("")));
    
    public static final String PREVIEW_CANCEL = I18nMessage.getInstance().getResourceMessage(fromChars(toChars("")));
    
    public static final String PREVIEW_BACKROOM = I18nMessage.getInstance().getResourceMessage(fromChars(toChars("")));
}
