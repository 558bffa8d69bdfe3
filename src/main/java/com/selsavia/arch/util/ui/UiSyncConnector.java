/*
 * Shows modal dialogs through the UI controller and turns the user's reply into a plain Java
 * value. Each public helper builds a UiRequest holding a ModalDialogProperties (message, button
 * captions, a numeric dialog type and an options array). It then passes the request to
 * UIController through addRequest, which marks it synchronous. After addRequest returns, the
 * helper reads getResponse and converts the result to its own return type. While the static flag
 * is nonzero, several helpers change course: choice dialogs switch to type 6, memory-recall and
 * list dialogs show fewer buttons, and the product and element choosers keep only the first item.
 */
package com.selsavia.arch.util.ui;

import com.selsavia.arch.datatypes.IRecallProvider;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.view.View;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.presentation.controller.UIController;
import com.selsavia.pos.workflowcmd.PosShowMemoryRecaller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Single shared instance reached through getInstance; destroySingleton replaces it with a new one.
 */
public class UiSyncConnector extends AbstractDestroyableSingleton{

    /**
     * Caches the Class used to name the logger; filled by loadClass the first time LOG is
     * initialised.
     */
    static Class uiSyncConnectorClass;

    /**
     * Global switch read by several helpers. Zero keeps the default layouts; any other value
     * selects the alternate branches described at each use.
     */
    public static int flag;

    /**
     * Resource keys, parameter names, option markers and log messages, each built once at class
     * initialisation. Some indexes serve more than one role; TEXTS[0], for example, is a resource
     * key for the OK caption and also the content of a default response.
     */
    private static final String[] TEXTS = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Created during class initialisation before LOG and I18N are assigned; the empty constructor
     * touches neither field.
     */
    private static UiSyncConnector instance  = new UiSyncConnector();
    /**
     * If the named class cannot be loaded, loadClass throws NoClassDefFoundError, which aborts
     * initialisation of this class.
     */
    private static final Log LOG = LogFactory.getLog(uiSyncConnectorClass == null
            ? (uiSyncConnectorClass = loadClass(decode(prepare(""))))
            : uiSyncConnectorClass);

    private static final I18nMessage I18N = I18nMessage.getInstance();
    
    private UiSyncConnector() {
    }

    public static UiSyncConnector getInstance(){
        return instance;
    }

    /**
     * Synchronized on the instance, so concurrent helpers hand their requests to the controller
     * one at a time. Every helper goes through here, so every request is marked synchronous.
     */
    private synchronized void addRequest(UiRequest request){
        request.setSynchronous(true);
        UIController.getInstance().addRequest(request);
    }

    /**
     * Uses the localised TEXTS[10] resource as the default title.
     */
    public void showMessageDialog(String message){
        showMessageDialog(I18nMessage.getInstance().getResourceMessage(TEXTS[10]), message);
    }

    /**
     * Builds a type-0 dialog with a single OK caption and the title as the only option; the reply
     * is not returned.
     */
    public void showMessageDialog(String title, String message){
        UiRequest uiRequest = new UiRequest();
        String oKText = I18N.getResourceMessage(TEXTS[0]);
        uiRequest.setDialogProperties(new ModalDialogProperties());
        uiRequest.getDialogProperties().setMessage(message);
        // The configured time-out applies, and an unanswered request reads as the default response
        // set on the next line.
        uiRequest.setSyncTimeOut(getSyncTimeOutMillis());
        uiRequest.setDefaultResponse(new String[]{TEXTS[0]});
        uiRequest.getDialogProperties().setButtonsCaption(new String[]{oKText});
        uiRequest.getDialogProperties().setDialogType(0);
        uiRequest.getDialogProperties().setOptions(new Object[]{title});
        addRequest(uiRequest);
    }

    public boolean showYesNoDialog(String message){
        return showYesNoDialog(I18nMessage.getInstance().getResourceMessage(TEXTS[10]), message);
    }

    /**
     * Sets no sync time-out and no default response, so an unanswered request leaves getResponse
     * null, which String.valueOf renders as the text "null".
     */
    public boolean showYesNoDialog(String title, String message){
        UiRequest uiRequest = new UiRequest();
        uiRequest.setDialogProperties(new ModalDialogProperties());
        uiRequest.getDialogProperties().setMessage(message);
        String okText = I18N.getResourceMessage(TEXTS[6]);
        String cancelText = I18N.getResourceMessage(TEXTS[5]);
        uiRequest.getDialogProperties().setButtonsCaption(new String[]{okText, cancelText});
        uiRequest.getDialogProperties().setDialogType(0);
        uiRequest.getDialogProperties().setOptions(new Object[]{title});
        addRequest(uiRequest);
        return String.valueOf(uiRequest.getResponse()).equals("");
    }

    public int showChoiceDialog(String message, String[] buttonsCaption){
        return showChoiceDialog(message, buttonsCaption, null, null, -1, null, false,false, null);
    }

    public int showChoiceDialog(String title, String message, String[] buttonsCaption){
        return showChoiceDialog(message, buttonsCaption, null, null, -1, title, false,false, null);
    }

    public int showChoiceDialog(String message, String[] buttonsCaption, String[] butonsColor, String[] fontColor, int buttonsByLine, String title, boolean hidecont){
        return showChoiceDialog(message, buttonsCaption, butonsColor, fontColor, buttonsByLine, title, hidecont,false, null);
    }

    public int showChoiceDialog(String message, String[] buttonsCaption, String[] butonsColor, String[] fontColor, int buttonsByLine, String title, boolean hidecont, boolean highPriority){
        return showChoiceDialog(message, buttonsCaption, butonsColor, fontColor, buttonsByLine, title, hidecont,highPriority, null);
    }

    /**
     * Full form that the shorter overloads delegate to; they pass null colours, null title or null
     * message2, -1 buttons per line and false for both booleans where they leave an argument out.
     */
    public int showChoiceDialog(String message, String[] buttonsCaption, String[] butonsColor, String[] fontColor, int buttonsByLine, String title, boolean hidecont, boolean highPriority, String message2){
        // Reads flag once, so the dialog-type and options choices below always agree even if flag
        // changes during the call.
        int flag0 = flag;
        UiRequest uiRequest = new UiRequest();
        uiRequest.setExecutionPriority(highPriority);
        ModalDialogProperties props = new ModalDialogProperties();
        uiRequest.setDialogProperties(props);

        props.setMessage(message);
        props.setButtonsCaption(buttonsCaption);
        // Type 0 only when there is no second message and flag is zero; every other combination
        // uses type 6.
        if(message2 == null){
            props.setDialogType(0);
            if(flag0 != 0)
            {
                props.setDialogType(6);
            }
        }else{
            props.setDialogType(6);
        }
        props.setButtonsByLine(buttonsByLine);
        props.setButtonBgColor(butonsColor);
        props.setButtonFgColor(fontColor);
        props.setHideDialogContent(hidecont);
        // With a second message the options are {title, message2}, cut back to {title} when flag
        // is nonzero and title is not null. Without one, options are set only when title is not
        // null.
        if(message2 != null){
            props.setOptions(new String[]{title, message2});
            if(flag0 != 0)
            {
                if(title != null){
                    props.setOptions(new String[]{title});
                }
            }
        }else{
            if(title != null){
                props.setOptions(new String[]{title});
            }
        }
        addRequest(uiRequest);
        try{
            // A null reply or a non-Integer reply makes the cast or unboxing throw; the error is
            // logged and the method returns -1.
            Object object = uiRequest.getResponse();
            return ((Integer)object).intValue();
        }catch(Exception ce){
            LOG.error(TEXTS[18], ce);
            return -1;
        }
    }

    public String[] showPrintPreview(String message){
        return showPrintPreview(message, null);
    }

    // The configured time-out is in seconds; -1 is passed through unchanged.
    private int getSyncTimeOutMillis(){
        int timeOut = Integer.parseInt(PosDB.getInstance().getParameter(TEXTS[9], TEXTS[8], TEXTS[7]));
        // For example, a configured 30 becomes 30000. A configured 0 stays 0, which
        // UiRequest.hasTimeoutReleased treats as no window. A non-numeric value makes parseInt
        // throw NumberFormatException out of every helper that calls this method.
        return  (timeOut == -1) ? timeOut : timeOut * 1000;
    }
    /**
     * Type-1 dialog whose buttons depend on marker substrings in options; the reply is expected to
     * be a String array.
     */
    public String[] showPrintPreview(String message, String options){
        UiRequest uiRequest = new UiRequest();
        ArrayList buttons = new ArrayList();
        uiRequest.setDialogProperties(new ModalDialogProperties());
        uiRequest.getDialogProperties().setMessage(message);
        uiRequest.getDialogProperties().setDialogType(1);
        uiRequest.setSyncTimeOut(getSyncTimeOutMillis());
        uiRequest.setDefaultResponse(new String[]{TEXTS[3]});

        // A null options string shows Print and Save. Otherwise each button appears only when
        // options contains its marker. Backroom never appears for null options, and Cancel is
        // always added last.
        if (options == null || options.indexOf(TEXTS[1]) >= 0) {
            buttons.add(UiRequest.PREVIEW_PRINT);
        }
        if (options == null || options.indexOf(TEXTS[2]) >= 0) {
            buttons.add(UiRequest.PREVIEW_SAVE);
        }
        if (options != null && options.indexOf(TEXTS[4]) >= 0) {
            buttons.add(UiRequest.PREVIEW_BACKROOM);
        }
        buttons.add(UiRequest.PREVIEW_CANCEL);
        uiRequest.getDialogProperties().setButtonsCaption((String[])buttons.toArray(new String[buttons.size()]));
        addRequest(uiRequest);
        Object object = uiRequest.getResponse();
        // Any reply that is not a String array makes this cast throw ClassCastException.
        return (String[]) object;
    }

    public Object showMemoryRecaller(IRecallProvider recProvider){
        return showMemoryRecaller(recProvider, false, null, null);
    }

    /**
     * Options carry the provider, fromFood as the text "true" or "false", and the two numbers, in
     * that order.
     */
    public Object showMemoryRecaller(IRecallProvider recProvider, boolean fromFood, String fromFoodNumber, String fromTableNumber){
        String okText = I18N.getResourceMessage(TEXTS[0]);
        String cancelText = I18N.getResourceMessage(TEXTS[3]);
        String captureText = I18N.getResourceMessage(TEXTS[15]);
        String imagesText = I18N.getResourceMessage(TEXTS[14]);
        String deletaAll = I18N.getResourceMessage(TEXTS[13]);
        String manualText = I18N.getResourceMessage(TEXTS[16]);

        UiRequest uiRequest = new UiRequest();
        uiRequest.setDialogProperties(new ModalDialogProperties());
        uiRequest.getDialogProperties().setOptions(new Object[]{recProvider, String.valueOf(fromFood), fromFoodNumber, fromTableNumber});
        // Boolean.valueOf on the parameter is true only for the text "true" in any case. The
        // six-button type-8 dialog needs that value plus recall-by-image, and a nonzero flag still
        // reverts it to the two-button type-2 dialog.
        if(Boolean.valueOf(PosDB.getInstance().getParameter(TEXTS[9], TEXTS[12], TEXTS[11])).booleanValue() &&
                PosShowMemoryRecaller.getIsRecallbyImage()){
            uiRequest.getDialogProperties().setDialogType(8);
            uiRequest.getDialogProperties().setButtonsCaption(new String[]{captureText, imagesText, deletaAll, manualText, okText, cancelText});
            if(flag != 0){
                uiRequest.getDialogProperties().setDialogType(2);
                uiRequest.getDialogProperties().setButtonsCaption(new String[]{okText, cancelText});
            }
        }else{
            uiRequest.getDialogProperties().setDialogType(2);
            uiRequest.getDialogProperties().setButtonsCaption(new String[]{okText, cancelText});
        }
        addRequest(uiRequest);
        Object object = uiRequest.getResponse();
        return (Object)object;
    }

    public String showProductChooser(IView iView){
        return showProductChooser(null, iView);
    }

    /**
     * Builds the description list in the same order as the view items, so the chosen index maps
     * straight back to an item code. A pick of -1 returns null.
     */
    public String showProductChooser(String title, IView iView, boolean showCancel){
        List descriptions = new LinkedList();
        List viewItems = iView.getItemView();
        String description;
        for(int i = 0; i < viewItems.size(); i++){
            IItemView item = (IItemView)viewItems.get(i);
            description = item.getDescription();
            descriptions.add(description);
            // With a nonzero flag only the first description is offered, yet the pick is still
            // looked up in the full item list.
            if(flag != 0)
            {
                break;
            }
        }
        int pick = showListChooser(title, descriptions, showCancel);
        if(pick == -1)
        {
            return null;
        } else{
            return ((IItemView)viewItems.get(pick)).getItemCode();
        }
    }

    public String showProductChooser(String title, IView iView){
        return showProductChooser(title, iView, true);
    }

    public int showListChooser(List items){
        return showListChooser(null, items, true);
    }

    public int showListChooser(List items, boolean showCancel){
        return showListChooser(null, items, showCancel);
    }

    /**
     * Type-3 dialog with the items and title as options. A nonzero flag removes the Cancel caption
     * even when showCancel is true.
     */
    public int showListChooser(String title, List items, boolean showCancel){
        UiRequest uiRequest = new UiRequest();
        uiRequest.setDialogProperties(new ModalDialogProperties());
        uiRequest.getDialogProperties().setDialogType(3);
        uiRequest.getDialogProperties().setOptions(new Object[]{items, title});
        String oKText = I18N.getResourceMessage(TEXTS[0]);
        String cancelText = I18N.getResourceMessage(TEXTS[3]);
        if(showCancel)
        {
            uiRequest.getDialogProperties().setButtonsCaption(new String[]{oKText, cancelText});
            if(flag != 0)
            {
                uiRequest.getDialogProperties().setButtonsCaption(new String[]{oKText});
            }
        } else{
            uiRequest.getDialogProperties().setButtonsCaption(new String[]{oKText});
        }
        addRequest(uiRequest);
        // Any reply that is not an Integer, including null, is reported as -1.
        if(uiRequest.getResponse() != null && uiRequest.getResponse() instanceof Integer){
            return ((Integer)uiRequest.getResponse()).intValue();
        } else{
            return -1;
        }
    }

    public String showElementChooser(String firstArg[]){
        return showElementChooser(null, firstArg);
    }

    /**
     * Wraps plain strings as view items so showProductChooser can present them.
     */
    public String showElementChooser(String title, String items[], boolean showCancel){
        View view = new View();
        List viewItems = new ArrayList();
        for(int i = 0; i < items.length; i++)
        {
            IItemView viewItem = view.createViewItem();
            viewItem.setDescription(items[i]);
            // Description and item code are the same string, so the chooser returns the chosen
            // text itself; items {"A","B"} with pick 1 give "B".
            viewItem.setItemCode(items[i]);
            viewItems.add(viewItem);
            if(flag != 0)
            {
                break;
            }
        }
        view.setItemView(viewItems);
        return showProductChooser(title, view, showCancel);
    }

    public String showElementChooser(String title, String[] items){
        return showElementChooser(title, items, true);
    }

    /**
     * Type-4 dialog with no button captions. The title goes in as the message, maxValue caps the
     * entry, and type, default value, button flag and default function button travel as options.
     */
    public String showCalculator(int type, String title, String defaultValue, boolean buttonDefined, int maxValue, String defaultFunctionButton){
        UiRequest uiRequest = new UiRequest();
        uiRequest.setSyncTimeOut(getSyncTimeOutMillis());
        uiRequest.setDialogProperties(new ModalDialogProperties());
        uiRequest.getDialogProperties().setDialogType(4);
        uiRequest.getDialogProperties().setButtonsCaption(new String[0]);
        uiRequest.getDialogProperties().setMessage(title);
        uiRequest.getDialogProperties().setMaxText(maxValue);
        uiRequest.getDialogProperties().setOptions(new Object[]{new Integer(type), defaultValue, Boolean.valueOf(buttonDefined), defaultFunctionButton});
        addRequest(uiRequest);
        // Clears the message text through UiConnector once the request has been handed over.
        UiConnector.getInstance().showMessageText("");
        String value = (String)uiRequest.getResponse();
        // A null reply yields an empty result. With a zero flag it is returned at once; otherwise
        // it passes through trim, which gives the same empty text.
        if (value == null) {
            value = "";
            if(flag == 0)
            {
                return value;
            }
        }
        // Surrounding blanks are removed, so " 12 " is returned as "12".
        value = value.trim();
        return value;
    }

    public String showCalculator(int typeNumeric, String title, String defaultValue, boolean numericButton, int maxDigits){
        return showCalculator(typeNumeric, title, defaultValue, numericButton, maxDigits, null);
    }

    public String showCalculator(int type, String text, int maxDigit){
        return this.showCalculator(type, text, "", false, maxDigit);
    }

    public int showCloseableDialog(String message, String[] buttonsCaption, int closeInSeconds){
        return showCloseableDialog(I18nMessage.getInstance().getResourceMessage(TEXTS[10]), message, buttonsCaption, closeInSeconds);
    }

    public int showCloseableDialog(String title, String message, String[] buttonsCaption, int closeInSeconds){
        UiRequest request = new UiRequest();
        request.setDialogProperties(new ModalDialogProperties());
        request.getDialogProperties().setMessage(message);
        request.getDialogProperties().setButtonsCaption(buttonsCaption);
        request.getDialogProperties().setDialogType(0);
        request.getDialogProperties().setOptions(new Object[]{title});
        request.setSyncTimeOut(closeInSeconds);
        addRequest(request);
        // A null reply gives -1. An Integer reply is returned as is. Anything else is parsed from
        // its text, so "2" gives 2, while text that is not a number is logged and gives -1.
        if (request.getResponse() == null) {
            return -1;
        }
        if (request.getResponse() instanceof Integer) {
            return ((Integer) request.getResponse()).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(request.getResponse()));
        } catch (NumberFormatException x) {
            LOG.error(TEXTS[17], x);
            return -1;
        }
    }

    public String showImageButtons(String title, String message, String[] images, String[] buttonsCaption){
        return showImageButtons(title, message, images, buttonsCaption, false);
    }

    public String showImageButtons(String title, String message, String[] images, String[] buttonsCaption, boolean imagesFolder){
        return showImageButtons(title, message, images, buttonsCaption, null, imagesFolder);
    }

    /**
     * Type-5 dialog; options are images, title, the folder switch as a Boolean and extraOptions,
     * in that order. The reply is cast to String.
     */
    public String showImageButtons(String title, String message, String[] images, String[] buttonsCaption, String[] extraOptions, boolean auxImageFolder){
        UiRequest request = new UiRequest();
        request.setDialogProperties(new ModalDialogProperties());
        request.getDialogProperties().setDialogType(5);
        request.getDialogProperties().setButtonsCaption(buttonsCaption);
        request.getDialogProperties().setMessage(message);
        request.getDialogProperties().setOptions(new Object[]{images, title, auxImageFolder, extraOptions});
        addRequest(request);
        return (String)request.getResponse();
    }

    /**
     * Type-7 dialog handled like showCalculator: the configured time-out applies, the message text
     * is cleared after the request is handed over, and the reply is trimmed, with null giving an
     * empty result.
     */
    public String showKeyboardEntry(String title, String defaultText, boolean defaultButton, int maxDigit){
        UiRequest uiRequest = new UiRequest();
        uiRequest.setSyncTimeOut(getSyncTimeOutMillis());
        uiRequest.setDialogProperties(new ModalDialogProperties());
        uiRequest.getDialogProperties().setDialogType(7);
        uiRequest.getDialogProperties().setButtonsCaption(new String[0]);
        uiRequest.getDialogProperties().setMessage(title);
        uiRequest.getDialogProperties().setMaxText(maxDigit);
        uiRequest.getDialogProperties().setOptions(new Object[]{defaultText, Boolean.valueOf(defaultButton)});
        addRequest(uiRequest);
        UiConnector.getInstance().showMessageText("");
        String result = (String)uiRequest.getResponse();
        if(result == null) {
            result = "";
            if(flag == 0)
            {
              return result;  
            }
        }
        result = result.trim();
        return result;
    }

    /**
     * Replaces the shared instance; callers already holding the previous reference keep using it,
     * because getInstance is not synchronized.
     */
    public synchronized void destroySingleton(){
        instance = new UiSyncConnector();
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so the failure can escape a static
     * initialiser without a checked exception.
     */
    static Class loadClass(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Applies an extra XOR with 0x5b only when the input is a single character; other inputs pass
     * through unchanged.
     */
    private static char[] prepare(String text) {
        char[] array = text.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x5b;
        }
        return array;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] arr) {
        int loop = arr.length;
        for(int i = 0; loop > i; i++)
        {
            switch (i%5) {
            case 0:
                arr[i] = (char)(arr[i] ^ 31);
                break;
            case 1:
                arr[i] = (char)(arr[i] ^ 67);
                break;
            case 2:
                arr[i] = (char)(arr[i] ^ 63);
                break;
            case 3:
                arr[i] = (char)(arr[i] ^ 82);
                break;
            default:
                arr[i] = (char)(arr[i] ^ 91);
                break;
            }
        }
        return new String(arr).intern();
    }

}
