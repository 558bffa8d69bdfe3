package com.selsavia.arch.util;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Day;
import com.selsavia.arch.config.wrappers.services.DayPart;
import com.selsavia.arch.config.wrappers.services.DayParts;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.DatabaseMerger;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.MultiCastMessage;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.services.update.UpdatePosData;
import com.selsavia.arch.util.regins.RegisterInsertHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.controller.PosDB;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * This class contains various, common, functions for interrogating the
 * system.
 *
 */
public final class SystemHelper {

    private static int isGrossMenu = -1;
    private static int decomposeVm = -1;
    private static int isWindows98 = -1;
    private static int displayOrder = -1;
    private static int isRegisterInsertEnabled = -1;

    private static String[] strings = {
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars(""))};

    public static final BigDecimal ZERO = new BigDecimal("");
    public static final char PIPE_SEPARATOR = '|';

    private static final Calendar CALENDAR;
    static {
        CALENDAR = Calendar.getInstance();
    }

    private static IRegister register;

    private static IRegister rpsRegister;

    /**
     * Returns true if the current order entry mode is drive thru.
     */
    public static boolean isDriveThru() {
        return getRegister().getPodId() == 1;
    }

     /**
     * Returns true if the current order entry mode is deliver.
     */
    public static boolean isDelivery() {
        return getRegister().getPodId() == 3;
    }

     /**
     * Returns true if the current order entry mode is hot.
     */
    public static boolean isHOT() {
        return getRegister().getPodId() == 9;
    }

    /**
     * Returns true if the current order entry mode is kiosk.
     */
    public static boolean isKiosk() {
        return getRegister().getPodId() == 8;
    }

    /**
     * Returns true if the current order entry mode is walk thru.
     */
    public static boolean isWalkThru() {
        return getRegister().getPodId() == 2;
    }

    /**
     * Returns true if the current order entry mode is front counter.
     */
    public static boolean isFrontCounter() {
        return getRegister().getPodId() == 0;
    }

    public static boolean isOrderTaker() {
        return (isDriveThru() || isWalkThru()) && strings[27].equals(getRegister().getWorkingMode());
    }

    /**
     * Checks if the tender code given if of type LOCAL
     */
    public static boolean isLocalTender(String tenderType){
        if (tenderType == null)
            return false;

        return StoreDB.getInstance().getTenderTypes().getTenderType(tenderType).isLocalCurrency();
    }

    private static int dtStoreMode = -1;
    public static final int DISPLAYMODEBYPRODUCT = 0;
    public static final int DISPLAYMODECHRONOLOGICAL = 1;
    public static final int DISPLAYMODEKEEPASCATALOG = 2;
    // Control flow flag, flipped in isBreakfastPeriod(Date) when RecoverableException's flag is set.
    public static boolean flowToggle;

    public static int getDTStoreMode() {
        boolean toggle = flowToggle;
        if(dtStoreMode == -1) {
            Configuration config = StoreDB.getInstance().getConfig();
                if(config == null) {
                    return DISPLAYMODEBYPRODUCT;
                }
            String storeMode =
                config.getParameter(
                    strings[8],
                    strings[20],
                    strings[21]);
            dtStoreMode = DISPLAYMODEBYPRODUCT;
            for(int i=0; i <StoreDB.DTSTOREMODE.length;i++) {
                if(storeMode.equals(StoreDB.DTSTOREMODE[i])) {
                    dtStoreMode = i;
                    if(!toggle) break;
                }
                if(toggle) break;
            }
        }
        return dtStoreMode;
    }

    public static boolean isBreakfastPeriod(int date, int currentTime) {
        int hour = currentTime/100;
        int min = currentTime%100;

        Date time;
        //Run into synchronized block in order to prevent race condition.
        synchronized (CALENDAR) {
            CALENDAR.set(Calendar.YEAR,1970);
            CALENDAR.set(Calendar.MONTH,0);
            CALENDAR.set(Calendar.DATE,1);

            CALENDAR.set(Calendar.HOUR_OF_DAY,hour);
            CALENDAR.set(Calendar.MINUTE,min);
            time = CALENDAR.getTime();
        }

        Time t1, t2;

        boolean is = false;

        if (date!=0 && date!=6) // If week day apply the week day period.
        {
            t1 =  DateWrapper.createTimeByMask(strings[5],
                    StoreDB.getInstance().getStoreProfile().getBusinessLimits().getBreakfastStartTimeWeekDay());
            t2 =  DateWrapper.createTimeByMask(strings[5],
                    StoreDB.getInstance().getStoreProfile().getBusinessLimits().getBreakfastStopTimeWeekDay());
        }
        else // Apply the week end period.
        {
            t1 =  DateWrapper.createTimeByMask(strings[5],
                    StoreDB.getInstance().getStoreProfile().getBusinessLimits().getBreakfastStartTimeWeekEnd());
            t2 =  DateWrapper.createTimeByMask(strings[5],
                    StoreDB.getInstance().getStoreProfile().getBusinessLimits().getBreakfastStopTimeWeekEnd());
        }

        is = ((time.after(t1)||time.equals(t1)) && time.before(t2));

        return is;
    }

    public static boolean isBreakfastPeriod(int date, String sTime) {
       int currentTime = Integer.parseInt(sTime);

       boolean is = SystemHelper.isBreakfastPeriod(date, currentTime);

       return is;
    }

    public static boolean isBreakfastPeriod(Date date) {
        boolean toggle = flowToggle;
        Date time;
        int dayOfWeek;
        //Run into synchronized block in order to prevent race condition.
        synchronized (CALENDAR) {
            CALENDAR.setTime(date);
            dayOfWeek = CALENDAR.get(Calendar.DAY_OF_WEEK) - 1;
            CALENDAR.set(Calendar.YEAR,1970);
            CALENDAR.set(Calendar.MONTH,0);
            CALENDAR.set(Calendar.DATE,1);
            time = CALENDAR.getTime();
        }

        Time t1, t2;

        boolean is = false;

        if (dayOfWeek!=0 && dayOfWeek!=6) // If week day apply the week day period.
        {
            t1 =  DateWrapper.createTimeByMask(strings[5],
                    StoreDB.getInstance().getStoreProfile().getBusinessLimits().getBreakfastStartTimeWeekDay());
            t2 =  DateWrapper.createTimeByMask(strings[5],
                    StoreDB.getInstance().getStoreProfile().getBusinessLimits().getBreakfastStopTimeWeekDay());
        }
        else // Apply the week end period.
        {
            t1 =  DateWrapper.createTimeByMask(strings[5],
                    StoreDB.getInstance().getStoreProfile().getBusinessLimits().getBreakfastStartTimeWeekEnd());
            t2 =  DateWrapper.createTimeByMask(strings[5],
                    StoreDB.getInstance().getStoreProfile().getBusinessLimits().getBreakfastStopTimeWeekEnd());
        }

        is = ((time.after(t1)||time.equals(t1)) && time.before(t2));

        if (RecoverableException.counter != 0) {
            flowToggle = !toggle;
        }
        return is;
    }

     /**
     * Get the day parts based on the specified date
     * @return A String representation with all day parts of the specified
     * date. During the breakfast period the breakfast day part always appears.
     */
    public static String getCurrentDayParts(Date date) {
        boolean toggle = flowToggle;
        Date time;
        int dayOfWeek;
        //Run into synchronized block in order to prevent race condition.
        synchronized (CALENDAR) {
            CALENDAR.setTime(date);
            dayOfWeek = CALENDAR.get(Calendar.DAY_OF_WEEK) - 1;
            CALENDAR.set(Calendar.YEAR,1970);
            CALENDAR.set(Calendar.MONTH,0);
            CALENDAR.set(Calendar.DATE,1);
            time = CALENDAR.getTime();
        }

        /* Flags to track the breakfast and non-breakfast day parts. */
        boolean breakfastFound = false;
        boolean nonBreakfastFound = false;

        int i = 0;
        String dp = "";

        DayParts dayParts = StoreDB.getInstance().getDayParts();
        if (dayParts != null) {
            List partList = dayParts.getDayPart();
            if(partList!=null) {
                Iterator e = partList.iterator();
                for (; e.hasNext();) {
                    DayPart part = (DayPart) e.next();
                    Day day = part.getDay(dayOfWeek);
                    Date t1 =  DateWrapper.createDateByMask(strings[5],day.getStart());
                    Date t2 =  DateWrapper.createDateByMask(strings[5],day.getEnd());

                    if(strings[15].equals(part.getName()))
                        nonBreakfastFound = true;

                    if(strings[17].equals(part.getName()))
                        breakfastFound = true;

                    if ((time.after(t1)||time.equals(t1)) && time.before(t2)){
                        if(i==0){
                            dp += part.getName();
                            if(toggle) dp += "" + part.getName();
                        }else {
                            dp += "" + part.getName();
                        }
                        i++;
                        if(toggle) break;
                    }
                }
            }
        }
        /* Append the breakfast or the non-breakfast day part if it is not
         * defined among the day parts. */
        boolean breakfastPeriod = SystemHelper.isBreakfastPeriod(date);
        if (breakfastPeriod)
        {
            if(!breakfastFound)
            {
                if(i==0){
                    dp += strings[17];
                    if(toggle) dp += strings[16];
                }else {
                    dp += strings[16];
                }
                i++;
            }
        }
        if (!breakfastPeriod)
        {
            if(!nonBreakfastFound)
            {
                if(i==0){
                    dp += strings[15];
                    if(toggle) dp += strings[14];
                }else {
                    dp += strings[14];
                }
                i++;
            }
        }
            
        return dp;
    }


    /**
     * Looks up the register of the current session from the
     * {@link SessionFinder} and caches it.
     *
     * @return the current register for this session.
     */
    public static IRegister getRegister() {
        return (register != null) ? register :
            (register = SessionFinder.getInstance().getCurrent().getRegister());
    }

    /**
     * Looks up the register of the current RPS session from the
     * {@link SessionFinder} and caches it.
     *
     * @return the current register for this session stored by the RPS.
     */
    public static IRegister getRpsRegister() {
        return (rpsRegister != null) ? rpsRegister :
            (rpsRegister = SessionFinder.getRpsInstance().getCurrent().getRegister());
    }

    /**
     * Looks up the way register from the {@link SessionFinder}.
     *
     * @return the way register for this session.
     */
    public static IRegister getWayRegister() {
        return SessionFinder.getInstance().get(strings[24]).getRegister();
    }

    public static MultiCastMessage createSimpleMulticastMessage(int type)
            throws MessagingException {
        return
            SystemHelper.createSimpleMulticastMessage(type, new byte [] {});
    }

    public static MultiCastMessage createSimpleMulticastMessage(int type, byte[] data)
            throws MessagingException {
        return CommManager.createMulticastMessage(type, data);
    }

    /**
     * Returns true if double crew serves on production is configured.
     */
    public static boolean doubleCrewServesOnProduction() {
        return strings[7].equals(
                PosDB.getInstance().getParameter(strings[8],
                        strings[6],
                        strings[7]));
    }

    /**
     * Indicates if automatic login is on or off.
     */
    public static boolean isAutomaticLoginOn() {

        String automaticLoginOn = PosDB.getInstance().getParameter(strings[8],
                                  strings[12],
                                  strings[11]);

        return strings[7].equals(automaticLoginOn);
    }

    /**
     * Returns true if VM decomposition is configured, false if not.
     */
    public static boolean decomposeVM() {
        if (decomposeVm == -1) {
            if (strings[7].equals(
                PosDB.getInstance().getParameter(strings[8],
                        strings[13],
                        strings[11]))) {
                
                decomposeVm = 1;
                if (flowToggle) {
                    decomposeVm = 0;
                }
            } else {
                
                decomposeVm = 0;
            }
        }

        return decomposeVm == 1 ? true : false;
    }

    /**
     * Indicates if updates are available.
     */
    public static boolean hasUpdates() {
        UpdatePosData updateData = UpdatePosData.getUpdatePosData();
        return (updateData != null) && updateData.hasAvailableUpdates();
    }

    /**
     * Handles the screen stack based on the passed in parameters.
     * 
     * @param screenName - the new screen to display
     * @param previousScreen - the previous screen for returning
     */
    public static void handleScreenStack(String screenName, String previousScreen) {
        String baseScreen = (String)SessionContext.getInstance().get(strings[9]);

        if((baseScreen != null) && (previousScreen.equals(baseScreen))) {
            return;
        }

        if((baseScreen != null) && (screenName.equals(baseScreen))) {
            SessionContext.getInstance().remove(strings[10]);
            if (!flowToggle) {
                return;
            }
        }

        if(!screenName.equals(previousScreen))
        {
          Stack screenStack = (Stack)SessionContext.getInstance().get(strings[10]);

          if (screenStack == null) {
              screenStack = new Stack();
              SessionContext.getInstance().set(strings[10], screenStack);
          }

          screenStack.push(previousScreen);
        }

    }

    public static boolean isRegisterInsertEnabled() {
        if (isRegisterInsertEnabled == -1) {
            isRegisterInsertEnabled = RegisterInsertHelper.getConfigEnabled() ? 1 : 0;
        }
        return (isRegisterInsertEnabled == 1);
    }

    /**
     * Clears the cached register and configuration values.
     */
    public static void close() {
        register = null;
        isGrossMenu = -1;
        decomposeVm = -1;
        displayOrder = -1;
        isRegisterInsertEnabled = -1;
        dtStoreMode = -1;
    }

    public static String getPromoDescription(int promoType){
        if(promoType == 1){
            return I18nMessage.getInstance().getTextMessage(strings[23]);
        }else{
            return I18nMessage.getInstance().getTextMessage(strings[22]);
        }
    } // getPromoDescription
    
    public static String getPromoDescriptionForCD(int promoType){
        if(promoType == 1){
            return I18nMessage.getInstance().getTextMessage(strings[26]);
        }else{
            return I18nMessage.getInstance().getTextMessage(strings[25]);
        }
    }

    /**
     * Returns true if the menu is setup as a gross menu, false otherwise.
     */
    public static boolean isGrossMenu() {
        if (isGrossMenu == -1) {
            isGrossMenu = StoreDB.getInstance().getStoreProfile().
                getTaxDefinition().getMenuPriceBasis() == 0 ? 1 : 0;
        }

        return isGrossMenu == 1 ? true : false;
    }

    /**
     * Returns true if pos is runing under windows 98, false otherwise.
     */
    public static boolean isWindows98() {
        if (isWindows98 == -1) {
            if (System.getProperty(strings[18]).indexOf(strings[19]) >= 0) {

                isWindows98 = 1;
                if (flowToggle) {
                    isWindows98 = 0;
                }
            } else {

                isWindows98 = 0;
            }
        }

        return isWindows98 == 1 ? true : false;
    }

    /**
     * Returns the configured display mode, one of the DISPLAYMODE
     * constants.
     */
    public static int isDisplayOrderChronological() {
        boolean toggle = flowToggle;
        if (displayOrder == -1) {
            String disp = StoreDB.getInstance().getConfiguration().getParameter(strings[3],
                strings[4], strings[0]);

            if (disp.equals(strings[0])) {
                displayOrder = SystemHelper.DISPLAYMODEBYPRODUCT;
                if (!toggle) {
                    return displayOrder;
                }
            }

            if (disp.equals(strings[1])) {
                displayOrder = SystemHelper.DISPLAYMODECHRONOLOGICAL;
                if (!toggle) {
                    return displayOrder;
                }
            }

            if (disp.equals(strings[2])) {
                displayOrder = SystemHelper.DISPLAYMODEKEEPASCATALOG;
                if (toggle) {
                    displayOrder = SystemHelper.DISPLAYMODEBYPRODUCT;
                }
            } else {

                displayOrder = SystemHelper.DISPLAYMODEBYPRODUCT;
            }
        }

        return displayOrder;
    }

/**
     * Returns the passed in display orders as a new value based on if the
     * orders should be displayed chronologically.
     */
    public static int computeDisplayOrder(int orderId, int displayOrder) {
        int topId = orderId; // outer order

        if (SystemHelper.isDisplayOrderChronological() == 1) {
            // shift order value left 4 digits
            topId *= 10000;
            // add sub order to last 4 digits
            if (displayOrder != -1) {
                topId += (displayOrder * 10);
                topId += 9;
            }
        }

        return topId;
    }

    /**
     * Returns the display order of the passed in value.
     */
    public static int removeDisplayOrder(int orderId) {
        return orderId % 10000;
    }


    /**
     * This method peek or pop the top of the screen stack and return the top
     * screen as int.
     * When no more object is available in the stack, the screen stored in the
     * session context will be returned as fall safe default value.
     *
     * @param pop -- if true, pop the screen at the top of the stack.
     *               Otherwise, peek the screen at the top of the stack.
     * @return int the screen will appear on POS.
     */
    public static int getScreenFromStack(boolean pop) {
        String top = null;

        Stack screenStack = (Stack)SessionContext.getInstance().get(strings[10]);

        if (screenStack != null && !screenStack.isEmpty()) {

            // Peek or pop the screen from the stack
            if (pop) {
                top = (String)screenStack.pop();
            } else {
                top = (String)screenStack.peek();
            }

        } else {
            top = (String)SessionContext.getInstance().get(strings[9]);
        }

        return Integer.parseInt(top);
    }

    /**
     * Merges the given file into the product database.
     */
    public static void mergeProductDatabase(com.selsavia.arch.product.ProductDb db, String file) throws
            IOException, LightXmlParser.XMLFormatException {
        DatabaseMerger.mergeProductDatabase(db, file);
    }


    public static boolean areEqual(Object o1, Object o2) {
        return (o1 == o2) || (o1 != null && o1.equals(o2));
    }

    private static char[] decodeChars(String s0) {
        char[] c= s0.toCharArray();
        if (c.length == 1){
           c[0] ^=0x23;
        }
        return c;
    }
    // Decodes the obfuscated string constants with a repeating XOR key.
    private static String decode(char[] c) {
        int keyPos;
        for(int charsLen = c.length, i = 0; i < charsLen; i++){
            switch (i % 5) {
            case 0: keyPos = 14; break;
            case 1: keyPos = 103; break;
            case 2: keyPos = 122; break;
            case 3: keyPos = 34; break;
            default: keyPos = 35;
            }
            c[i] = (char) (c[i] ^ keyPos);
        }
        return (new String(c)).intern();
    }

}
