/*
 * Builds one shared set of keypad buttons when the class loads, and renders the text for the
 * keypad's display area. The private constructor of the single INSTANCE adds a display button,
 * then twelve buttons that each carry a keypad numeric action, and keeps the last one as
 * enterButton. setEnterAction and getEnterAction later replace and read that button's action list,
 * and getButtons hands out the same list. All literal text comes from the strings table, which
 * keyedString and keyedChars produce at class load.
 */
package com.selsavia.arch.util.ui;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.pos.core.data.Action;
import com.selsavia.pos.core.data.Button;
import com.selsavia.pos.presentation.model.SystemActions;

import java.util.ArrayList;

public class KeyPadButtons {
    /**
     * Must stay declared above INSTANCE, because static initializers run in textual order and the
     * constructor reads entries of this table; declared below it, strings would still be null
     * there.
     */
    private static String[] strings = {(keyedString(keyedChars(""))), (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))), (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))), (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))), (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))), (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))), (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))), (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))), (keyedString(keyedChars(""))),
            (keyedString(keyedChars(""))), (keyedString(keyedChars(""))),
            (keyedString(keyedChars("")))};
    /**
     * Resolved once through I18nMessage at class load; createKeyPadDisplay uses it whenever it
     * gets a null title.
     */
    static final String TOTAL_LABEL = I18nMessage.getInstance().getResourceMessage((keyedString(keyedChars(""))));
    /**
     * Shown above the typed amount only when currentString is non-empty.
     */
    static final String TYPED_LABEL = I18nMessage.getInstance().getResourceMessage((keyedString(keyedChars(""))));
    private static final KeyPadButtons INSTANCE = new KeyPadButtons();
    /**
     * Holds the display button first, then the numeric buttons in the order the constructor adds
     * them.
     */
    private ArrayList buttons = new ArrayList();
    /**
     * The same object as the last entry of buttons, so setEnterAction changes what callers of
     * getButtons see.
     */
    private Button enterButton;

    private KeyPadButtons() {
        buttons.add(createDisplayButton());

        // Position numbers run in rows of three, 32–34, 39–41, 46–48 and 53–55, each row seven
        // above the previous; each button gets an up-bitmap from strings and no down-bitmap.
        buttons.add(createNumericButton("", 32, KeyPadButtons.strings[25], null));
        buttons.add(createNumericButton("", 33, KeyPadButtons.strings[23], null));
        buttons.add(createNumericButton("", 34, KeyPadButtons.strings[17], null));
        buttons.add(createNumericButton("", 39, KeyPadButtons.strings[16], null));
        buttons.add(createNumericButton("", 40, KeyPadButtons.strings[13], null));
        buttons.add(createNumericButton("", 41, KeyPadButtons.strings[24], null));
        buttons.add(createNumericButton("", 46, KeyPadButtons.strings[18], null));
        buttons.add(createNumericButton("", 47, KeyPadButtons.strings[22], null));
        buttons.add(createNumericButton("", 48, KeyPadButtons.strings[19], null));
        buttons.add(createNumericButton(KeyPadButtons.strings[14], 53, KeyPadButtons.strings[20], null));
        buttons.add(createNumericButton("", 54, KeyPadButtons.strings[15], null));
        // Kept in a field so its actions can be swapped later; it is still added last to buttons.
        enterButton = createNumericButton(KeyPadButtons.strings[26], 55, KeyPadButtons.strings[21], null);
        buttons.add(enterButton);
    }

    /**
     * Wraps the action from SystemActions.getKeyPadNumericAction(str) in a one-element list;
     * number is the button's position, title goes to setBitmap and action to setBitmapdn, which
     * every caller here passes as null.
     */
    private Button createNumericButton(String str, int number, String title, String action) {
        Button button = new Button();

        button.setNumber(number);
        button.setBitmap(title);
        button.setBitmapdn(action);

        final IAction action1 = SystemActions.getKeyPadNumericAction(str);

        ArrayList arrayList = new ArrayList();
        arrayList.add(action1);

        button.setAction(arrayList);

        return button;
    }

    /**
     * Position and size come from ButtonUtils; the up and down states share one text entry and one
     * background entry from strings, and the flags mark it as a bordered display button.
     */
    private Button createDisplayButton() {
        Button button = new Button();

        button.setNumber(ButtonUtils.getDisplayButtonIndex());

        button.setH(ButtonUtils.getDisplayButtonH());
        button.setV(ButtonUtils.getDisplayButtonV());

        button.setTitle("");
        button.setTextup(KeyPadButtons.strings[11]);
        button.setTextdn(KeyPadButtons.strings[11]);

        button.setBgup(KeyPadButtons.strings[12]);
        button.setBgdn(KeyPadButtons.strings[12]);
        button.setHasBorder(true);
        button.setDisplayButton(true);

        return button;
    }

    /**
     * Returns the singleton's live list, not a copy, so adding or removing entries through it
     * changes the shared keypad.
     */
    public static ArrayList getButtons() {
        return INSTANCE.buttons;
    }

    /**
     * Replaces the enter button's action list: afterwards it holds one Action of type strings[0]
     * whose workflow is keyPadEnterAction, and the numeric action set in the constructor is gone.
     */
    public static void setEnterAction(String keyPadEnterAction) {
        Action action = new Action();
        action.setType(KeyPadButtons.strings[0]);
        action.setWorkflow(keyPadEnterAction);
        ArrayList actionList = new ArrayList();
        actionList.add(action);
        INSTANCE.enterButton.setAction(actionList);
    }

    /**
     * Returns the workflow of the first action whose type equals strings[0], the type
     * setEnterAction writes, or null when no action has that type.
     */
    public static String getEnterAction() {
        ArrayList list = INSTANCE.enterButton.getAction();
        for (int i = 0; i < list.size(); i++) {
            Action action = (Action) list.get(i);
            if (action.getType().equals(KeyPadButtons.strings[0])) {
                return action.getWorkflow();
            }
            if (UiSyncConnector.flag != 0)
                break;

        }

        return null;
    }

    /**
     * Appends fragments in a fixed order: size, then the title row (title, or TOTAL_LABEL when
     * null) with prevString, then the typed row, then closing fragments. Example: width 200.0 with
     * a gap of 5 writes 190.0, the double's string form.
     */
    public static String createKeyPadDisplay(String decimals, String prevString, String currentString,
                                             String title, double width, double height) {
        StringBuffer text = new StringBuffer(KeyPadButtons.strings[6]).append(width - (2 * ButtonUtils.getGap())).
                append(KeyPadButtons.strings[9]).append(height).append(KeyPadButtons.strings[2]);

        text.append(KeyPadButtons.strings[4]).append(KeyPadButtons.strings[3]).
                append((title == null) ? TOTAL_LABEL : title).append(KeyPadButtons.strings[5]);
        text.append(KeyPadButtons.strings[1]).
                append(prevString).append(KeyPadButtons.strings[5]);
        text.append(KeyPadButtons.strings[8]).
                append(KeyPadButtons.strings[4]).append(KeyPadButtons.strings[3]).

                append(((currentString == null) || (currentString.length() == 0)) ? "" :
                        TYPED_LABEL).append(KeyPadButtons.strings[5]);

        // A non-empty currentString gives the currency symbol, a space and the value formatted for
        // decimals; null or empty leaves the row blank, matching the label check above.
        text.append(KeyPadButtons.strings[1]).
                append(((currentString == null) || (currentString.length() == 0)) ? "" :
                        ForeignCurrencyHelper.getCurrencySymbol() + " " +
                                NumberHelper.formatAsCalculatorDisplay(currentString, decimals)).
                append(KeyPadButtons.strings[5]);
        text.append(KeyPadButtons.strings[8]).
                append(KeyPadButtons.strings[10]).
                append(KeyPadButtons.strings[7]);

        return text.toString();

    }
    /**
     * A single-character text is XORed with 0x54 here before keyedString XORs it again; longer or
     * empty texts pass through unchanged.
     */
    private static char[] keyedChars(String text) {
        final char[] chars = text.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (char) 0x54;
        }

        return chars;
    }

    /**
     * Works in place on the given array. The key repeats every five positions as 16, 23, 127, 97,
     * 84, so index 7 (7 % 5 = 2) uses 127. The result is interned, so equal strings share one
     * instance.
     */
    private static String keyedString(final char[] chars) {
        final char[] decodedChars = chars;
        for (int idx = 0; idx < decodedChars.length; idx++) {
            decodedChars[idx] ^= (char) (idx % 5 == 0 ? 16 :
                    (idx % 5 == 1) ? 23 :
                            (idx % 5 == 2) ? 127 :
                                    (idx % 5 == 3) ? 97 :
                                            84);
        }
        return new String(decodedChars).intern();
    }
}
