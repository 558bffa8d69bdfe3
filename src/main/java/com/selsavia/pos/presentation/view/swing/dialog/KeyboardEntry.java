package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.MultiLineLabelUI;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A dialog where the keypad has numbers and letters.
 * 
 */
final class KeyboardEntry extends AbstractDialog {

    /** Index of the initial value on the options array. */
    public static final int OPTION_INITIAL_VALUE = 0;

    /** Index of the boolean determining whether the input is secret (true) or not (false) on the options array. */
    public static final int OPTION_IS_PASSWORD = 1;

    /** Character shown in place of each character of a password. */
    private static final char PASSWORD_CHARACTER = '*';

    /** Prefix of all the buttons' names. */
    private static final String BUTTON_PREFIX = decipher(prepare(""));

    private static final Color DEFAULT_BUTTON_BACKGROUND = new Color(212, 208, 200);

    /** The main panel of this dialog. */
    private JPanel panMain = new JPanel();

    /** North part of the main panel. */
    private JPanel panNorth = new JPanel();

    /** Center part of the main panel. */
    private JPanel panCenter = new JPanel();

    /** South part of the main panel. */
    private JPanel panSouth = new JPanel();

    /** Grid constraints. */
    private GridBagConstraints gridCenter = new GridBagConstraints();

    /** Number display. */
    private JTextField display = new JTextField();

    /** Message label. */
    private JLabel lblMessage = new JLabel();

    /** Font of the display. */
    private Font displayFont;

    /** The maximum amount of digits that the user can enter. */
    private int maxLength = -1;

    /** All the numbers that the user has pressed. */
    private String pressedNumbers;

    /** Clear button. */
    private KeyboardEntryButton clearButton;

    /** Enter button. */
    private KeyboardEntryButton enterButton;

    /** Whether the number String we enter and display is a password. */
    private boolean password;

    private boolean hasCreatedButtons = true;

    /**
     * @param owner
     *            the owner of the dialog
     * @param config
     *            the configuration properties that will apply to this Swing dialog
     */
    public KeyboardEntry(final JFrame owner, final PosUiConfiguration config) {
        super(owner, config);

        panMain.setLayout(new BorderLayout());
        panNorth.setLayout(new BorderLayout());
        panCenter.setLayout(new GridBagLayout());
        panSouth.setLayout(new BorderLayout());

        panMain.add(panNorth, strings[41]);
        panMain.add(panCenter, strings[42]);
        panMain.add(panSouth, strings[40]);

        lblMessage.setUI(new MultiLineLabelUI().setAutoWordWrap(true));

        createDisplay();
        createMessageArea();
        createButtons();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDialogTitle() {
        return I18nMessage.getInstance().getResourceMessage(strings[39]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent createDialogButtonArea(final ModalDialogProperties dialogProperties) {
        // No button area
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected JComponent getDialogContents(final UiRequest request) {
        final ModalDialogProperties dialogProperties = request.getDialogProperties();

        // Empty the display
        display.setText("");

        final Object[] options = dialogProperties.getOptions();
        final String initialValue = (String) options[OPTION_INITIAL_VALUE];
        password = ((Boolean) options[OPTION_IS_PASSWORD]).booleanValue();
        pressedNumbers = "";

        // Set text to display
        addDigitOnDisplay(initialValue, false);

        // How many max length must be enabled
        maxLength = dialogProperties.getMaxText();

        /*
         * set preferred size of the panel relative to the size of the frame
         */
        final Dimension frameDimension = getConfig().getFrameDimension();
        final int panelWidth = frameDimension.width / 24 * 20;
        final int panelHeight = frameDimension.height / 24 * 14;
        panMain.setPreferredSize(new Dimension(panelWidth, panelHeight));

        // Display the message from the request in the dialog message area
        displayMessage(dialogProperties.getMessage());

        return panMain;
    }

    private void checkEnterButton() {
        if (pressedNumbers.length() == 0) {
            enterButton.setEnabled(false);
        }
        else {
            enterButton.setEnabled(true);
        }
    }

    /**
     * Displays a message in this dialog.
     * 
     * @param message
     *            the message to display
     */
    private void displayMessage(final String message) {
        final String fakeLineFeeds = StringHelper.convertToFakeLineFeeds(message);
        lblMessage.setText(fakeLineFeeds);
        lblMessage.setFont(getConfig().getDefaultFont());
    }

    /**
     * Creates the number display on the top of the dialog.
     */
    private void createDisplay() {
        display.setEditable(false);
        display.setBackground(Color.WHITE);
        display.setHorizontalAlignment(SwingConstants.TRAILING);
        display.setPreferredSize(new Dimension(0, getConfig().getFrameDimension().height / 12));

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(display, strings[40]);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        panNorth.add(panel, strings[40]);

        // Sets the font to a nice big size
        if (displayFont == null) {
            final Font defaultFont = getConfig().getDefaultFont();
            displayFont = defaultFont.deriveFont(defaultFont.getSize2D() + 6);
        }
        display.setFont(displayFont);
    }

    /**
     * Creates the buttons in the center part of the dialog.
     * 
     */
    private void createButtons() {
        if (hasCreatedButtons) {
            hasCreatedButtons = true;
            /*
             * Create all the buttons in the center of the panel
             */
            panCenter.removeAll();

            /*
             * ROW 0
             */
            gridCenter.fill = GridBagConstraints.BOTH;
            gridCenter.weightx = 1;
            gridCenter.weighty = 1;

            panCenter.add(createKeyBoardButton(strings[32], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(0, 0));

            panCenter.add(createKeyBoardButton(strings[10], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(1, 0));

            panCenter.add(createKeyBoardButton(strings[16], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(2, 0));

            panCenter.add(createKeyBoardButton(strings[2], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(3, 0));

            panCenter.add(createKeyBoardButton(strings[38], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(4, 0));
            panCenter.add(createKeyBoardButton(strings[5], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(5, 0));

            panCenter.add(createKeyBoardButton(strings[35], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(6, 0));
            panCenter.add(createKeyBoardButton(strings[25], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(7, 0));

            panCenter.add(createKeyBoardButton(strings[34], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(8, 0));
            panCenter.add(createKeyBoardButton(strings[36], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(9, 0));

            /*
             * ROW 1
             */
            panCenter.add(createKeyBoardButton(strings[4], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(0, 1));

            panCenter.add(createKeyBoardButton(strings[12], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(1, 1));
            panCenter.add(createKeyBoardButton(strings[23], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(2, 1));

            panCenter.add(createKeyBoardButton(strings[3], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(3, 1));
            panCenter.add(createKeyBoardButton(strings[17], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(4, 1));

            panCenter.add(createKeyBoardButton(strings[14], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(5, 1));
            panCenter.add(createKeyBoardButton(strings[11], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(6, 1));

            panCenter.add(createKeyBoardButton(strings[6], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(7, 1));
            panCenter.add(createKeyBoardButton(strings[31], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(8, 1));

            panCenter.add(createKeyBoardButton(strings[8], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(9, 1));

            /*
             * ROW 2
             */
            panCenter.add(createKeyBoardButton(strings[33], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(0, 2));

            panCenter.add(createKeyBoardButton(strings[29], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(1, 2));
            panCenter.add(createKeyBoardButton(strings[24], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(2, 2));

            panCenter.add(createKeyBoardButton(strings[21], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(3, 2));

            panCenter.add(createKeyBoardButton(strings[22], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(4, 2));
            panCenter.add(createKeyBoardButton(strings[19], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(5, 2));

            panCenter.add(createKeyBoardButton(strings[15], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(6, 2));
            panCenter.add(createKeyBoardButton(strings[28], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(7, 2));

            panCenter.add(createKeyBoardButton(strings[30], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(8, 2));
            panCenter.add(createKeyBoardButton(strings[9], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(9, 2));

            /*
             * ROW 3
             */
            panCenter.add(createKeyBoardButton(strings[18], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(0, 3));

            panCenter.add(createKeyBoardButton(strings[1], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(1, 3));
            panCenter.add(createKeyBoardButton(strings[7], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(2, 3));
            panCenter.add(createKeyBoardButton(strings[27], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(3, 3));
            panCenter.add(createKeyBoardButton(strings[13], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(4, 3));

            panCenter.add(createKeyBoardButton(strings[20], KeyboardEntryButton.BACKSPACE_BUTTON), createConstraint(5, 3, 2));

            clearButton = createKeyBoardButton(strings[0], KeyboardEntryButton.CLEAR_BUTTON);
            panCenter.add(clearButton, createConstraint(7, 3));

            panCenter.add(createKeyBoardButton(strings[37], KeyboardEntryButton.ALPHANUMERIC_BUTTON), createConstraint(8, 3));

            enterButton = createKeyBoardButton(strings[26], KeyboardEntryButton.ENTER_BUTTON);
            panCenter.add(enterButton, createConstraint(9, 3));
        }
    }

    private GridBagConstraints createConstraint(final int x, final int y) {
        return createConstraint(x, y, 1);
    }

    private GridBagConstraints createConstraint(final int x, final int y, final int width) {
        gridCenter.gridx = x;
        gridCenter.gridy = y;
        gridCenter.gridwidth = width;
        if (x == 7) {
            gridCenter.insets.left = 3;
        }
        else {
            gridCenter.insets.left = 0;
        }
        return gridCenter;
    }

    /**
     * Creates the message area at the bottom of the dialog.
     * 
     */
    private void createMessageArea() {
        final PosUiConfiguration config = getConfig();

        lblMessage.setOpaque(true);
        lblMessage.setBackground(config.getMessageIndicatorAlertBackground());
        lblMessage.setForeground(config.getMessageIndicatorAlertForeground());

        lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
        lblMessage.setPreferredSize(new Dimension(0, config.getFrameDimension().height / 9));
        panSouth.add(lblMessage);
    }

    /**
     * Adds a digit on the display.
     * 
     * @param digit
     *            the digit to add
     * @param fromButton
     *            whether the digit comes from a keypad button (true) or not (false)
     */
    void addDigitOnDisplay(final String digit, final boolean fromButton) {
        pressedNumbers = pressedNumbers.trim();
        getConfig().getKeyPadDigitLimit();
        if (maxLength > -1 && pressedNumbers.length() >= maxLength) {
            return;
        }
        pressedNumbers = pressedNumbers + digit;

        if (isPassword()) {
            for (int i = 0; i < digit.length(); i++) {
                display.setText(display.getText() + PASSWORD_CHARACTER);
            }
        }
        else {
            display.setText(pressedNumbers);
        }

        // If we now have numbers, allow CLEAR to reset all of them
        if (!pressedNumbers.trim().equals("")) {
            clearButton.setText(I18nMessage.getInstance().getResourceMessage(strings[43]));
        }
        else {
            clearButton.setText(I18nMessage.getInstance().getResourceMessage(strings[0]));
        }

        checkEnterButton();
    }

    /**
     * Delete a digit on the display.
     */
    private void backDigitOnDisplay() {
        if (display.getText().length() == 1) {
            clearDisplay();
            return;
        }

        if (display.getText().length() > 0) {
            display.setText(display.getText().substring(0, display.getText().length() - 1));
            pressedNumbers = pressedNumbers.substring(0, pressedNumbers.length() - 1);
        }
    }

    /**
     * Clears the display or, if there is already nothing on the display, ends this dialog with an empty response.
     */
    public void clearDisplay() {
        if (pressedNumbers.equals("")) {
            // We are going to end the dialog. Set the response as pressedNumbers before ending the dialog, then return
            setResponse("");
            endDialog();
            return;
        }
        clearButton.setText(I18nMessage.getInstance().getResourceMessage(strings[0]));
        pressedNumbers = "";
        display.setText("");
        checkEnterButton();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(final ActionEvent arg0) {
        if (!pressedNumbers.equals("")) {
            // If we entered one or more numbers, set the response as such
            setResponse(pressedNumbers);
        }
        else {
            // We entered no numbers, so set the response as the empty String
            setResponse(pressedNumbers);
        }
        // End dialog after setting the response
        endDialog();
    }

    /**
     * Creates a button of the keypad.
     * 
     * @param label
     *            the label of the button
     * @param buttonType
     *            the constant indicating the type of button to create
     * @return the created button, not added to the container yet
     */
    private KeyboardEntryButton createKeyBoardButton(final String label, final int buttonType) {
        final KeyboardEntryButton button = new KeyboardEntryButton(this, buttonType);

        button.setText(I18nMessage.getInstance().getResourceMessage(label));
        button.setName(BUTTON_PREFIX + label);
        button.setPreferredSize(new Dimension(0, 0));
        return button;
    }

    /**
     * @return the isPassword
     */
    protected boolean isPassword() {
        return password;
    }

    static class KeyboardEntryButton extends JButton {

        /** A simple button with a number or letter to add to the display. */
        private static final int ALPHANUMERIC_BUTTON = 0;

        /** Button to clear all the numbers. */
        private static final int CLEAR_BUTTON = 1;

        /** Button to confirm the numbers on the display. */
        private static final int ENTER_BUTTON = 2;

        /** Button to delete the last number entered. */
        private static final int BACKSPACE_BUTTON = 3;

        /** The keyboard enty. */
        private final KeyboardEntry keyboardEntry;

        /**
         * Constructor.
         * 
         * @param keyboardEntry
         *            teh key board entry
         * @param type
         *            ALPHANUMERIC_BUTTON CLEAR_BUTTON ENTER_BUTTON BACKSPACE_BUTTON
         */
        public KeyboardEntryButton(final KeyboardEntry keyboardEntry, final int type) {
            this.keyboardEntry = keyboardEntry;
            setOpaque(true);
            setBackground(DEFAULT_BUTTON_BACKGROUND);
            setHorizontalAlignment(SwingConstants.CENTER);
            setPreferredSize(new Dimension(100, 100));
            setBounds(0, 0, 50, 50);
            setBorder(BorderFactory.createEtchedBorder());
            if (keyboardEntry.isPassword()) {
                setFocusable(false);
                setContentAreaFilled(false);
            }
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    switch (type) {
                        case ALPHANUMERIC_BUTTON:
                            alphanumericAction();
                            break;
                        case CLEAR_BUTTON:
                            clearAction();
                            break;
                        case ENTER_BUTTON:
                            enterAction(arg0);
                            break;
                        case BACKSPACE_BUTTON:
                            backspaceAction();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Action of the ENTER button : confirm the entry.
         */
        final void enterAction(final ActionEvent arg0) {
            keyboardEntry.actionPerformed(arg0);
        }

        /**
         * Action of the CLEAR button : clear the display.
         */
        protected void clearAction() {
            keyboardEntry.clearDisplay();
        }

        /**
         * Action of the alphanumeric button.
         */
        protected void alphanumericAction() {
            keyboardEntry.addDigitOnDisplay(getText(), true);

        }

        /**
         * Action of the BACKSPACE button : delete the last character.
         */
        final void backspaceAction() {
            keyboardEntry.backDigitOnDisplay();
        }
    }

    private static char[] prepare(final String str) {
        char[] chrs = str.toCharArray();
        // Single-character strings get an extra mask
        if (chrs.length == 1) {
            chrs[0] ^= 41;
        }
        return chrs;
    }

    // XOR with a repeating five-value key
    private static String decipher(final char[] chrs) {
        for (int i = 0, n = chrs.length; i < n; i++) {
            chrs[i] ^= (i % 5 == 0 ? 90 : (i % 5 == 1 ? 26 : (i % 5 == 2 ? 10 : (i % 5 == 3 ? 73 : 41))));
        }
        return (new String(chrs)).intern();
    }

    private static String[] strings = { // 0-8
            decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")),
            // 9-17
            decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")),
            // 18-26
            decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")),
            // 27-35
            decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")),
            // 36-43
            decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")), decipher(prepare("")) };
}
