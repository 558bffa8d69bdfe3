/*
 * Builds a modal Swing form for one operator's id, name, level and password, and shows a manager
 * checkbox only when SecurityTableModel.ENABLE_CONF_MODE is true. The constructor lays out the
 * fields, registers listeners and then resets the values through init. showDialog blocks in
 * setVisible until the OK or Cancel handler disposes the dialog, then returns result. Clicking any
 * enabled, editable text field opens the shared SecurityConverter.virtualKeyboard and copies its
 * text back. handleOkPressed checks every field at once and records OK_OPTION only when all pass;
 * getData then packs the field texts into a row array for the caller.
 */
package com.selsavia.utils.security;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog to add an operator.
 * 
 */
public class OperatorDialog extends JDialog {

    /** Serializable UID. */
    private static final long serialVersionUID = 1L;

    /** Panel with operators info input fields. */
    private JPanel infoPanel = new JPanel(new BorderLayout());

    /**
     * Five rows of two cells: four label and field pairs, plus the manager checkbox in the fifth
     * row when conf mode is on.
     */
    private JPanel fieldsPanel = new JPanel(new GridLayout(5, 2));

    /** Operator ID label. */
    private JLabel idLabel = new JLabel("Id");

    /** Operator ID field. */
    JTextField idText = new JTextField();

    /** Operator Name label. */
    private JLabel nameLabel = new JLabel("Name");

    /** Operator name field. */
    JTextField nameText = new JTextField();

    /** Operator level label. */
    private JLabel levelLabel = new JLabel("Level");

    /** Operator level field. */
    JTextField levelText = new JTextField();

    /** Operator password label. */
    private JLabel passLabel = new JLabel("Password");

    /** Operator password field. */
    JTextField passText = new JTextField();

    /**
     * Added to the form and read in getData only in conf mode; toggling it runs handleCheckBox.
     */
    private JCheckBox managerCheck = new JCheckBox("Manager");

    /** Button panel. */
    private JPanel buttonPanel = new JPanel();

    /** Ok Button. */
    private JButton okButton = new JButton("OK");

    /** Cancel Button. */
    private JButton cancelButton = new JButton("Cancel");

    /** Modal dialog result. */
    private int result = JOptionPane.CANCEL_OPTION;

    /**
     * Constructor
     * @param parent
     * @throws HeadlessException
     */
    public OperatorDialog(Frame parent) throws HeadlessException {
        // The true flag makes the dialog modal, which is why showDialog can read the result as
        // soon as setVisible returns.
        super(parent, "Add operator", true);

        Container content = getContentPane();
        // Initialize attributes
        content.setLayout(new BorderLayout());

        // Add layout atributes
        fieldsPanel.add(idLabel);
        fieldsPanel.add(idText);
        fieldsPanel.add(nameLabel);
        fieldsPanel.add(nameText);
        fieldsPanel.add(levelLabel);
        fieldsPanel.add(levelText);
        fieldsPanel.add(passLabel);
        fieldsPanel.add(passText);
        if (SecurityTableModel.ENABLE_CONF_MODE) {
            fieldsPanel.add(managerCheck);
        }

        infoPanel.add(fieldsPanel, BorderLayout.NORTH);
        infoPanel.setBackground(Color.WHITE);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        content.add(infoPanel);
        content.add(buttonPanel, BorderLayout.SOUTH);
        // pack runs first so the final size is known before setLocationRelativeTo(null) centres
        // the dialog on the screen.
        pack();
        setLocationRelativeTo(null);
        addListeners();
        // init runs last, so any values set through the setters must be set after construction and
        // before showDialog.
        init();
    }

    /**
     * Registers the listeners of the dialog components.
     */
    private void addListeners() {
        managerCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleCheckBox();
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleOkPressed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        idText.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (idText.isEnabled() && idText.isEditable()) {
                    // The field takes whatever getText returns right after launch returns;
                    // disabled fields, such as level before the manager box is checked, ignore the
                    // click.
                    SecurityConverter.virtualKeyboard.launch(idText.getText());
                    idText.setText(SecurityConverter.virtualKeyboard.getText());
                }
            }
        });
        nameText.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (nameText.isEnabled() && nameText.isEditable()) {
                    SecurityConverter.virtualKeyboard.launch(nameText.getText());
                    nameText.setText(SecurityConverter.virtualKeyboard.getText());
                }
            }
        });
        levelText.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (levelText.isEnabled() && levelText.isEditable()) {
                    SecurityConverter.virtualKeyboard.launch(levelText.getText());
                    levelText.setText(SecurityConverter.virtualKeyboard.getText());
                }
            }
        });
        passText.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (passText.isEnabled() && passText.isEditable()) {
                    SecurityConverter.virtualKeyboard.launch(passText.getText());
                    passText.setText(SecurityConverter.virtualKeyboard.getText());
                }
            }
        });
    }

    /**
     * Changes the fields if the checkbox is enabled.
     */
    private void handleCheckBox() {
        // When checked, the password defaults to the last three characters of the id: for example,
        // id "12345" gives "345" and id "7" gives "7". The level comes from the level.default
        // property.
        if (managerCheck.isSelected()) {
            String id = idText.getText();
            String password = "";
            if (id.length() >= 3) {
                password = id.substring(id.length() - 3);
            } else {
                password = id;
            }
            passText.setText(password);
            levelText.setText(EditorProperties.getProperty("level.default"));
            levelText.setEnabled(true);
            passText.setEnabled(true);
        } else {
            // Unchecking disables only the level field; the password stays enabled, and both are
            // reset to "0".
            levelText.setEnabled(false);
            passText.setText("0");
            levelText.setText("0");
        }
    }

    /**
     * Verify the content of each field and leave the dialog.
     */
    private void handleOkPressed() {
        // Messages for all three fields collect here, so a single warning lists every problem
        // found.
        StringBuffer errorBuffer = new StringBuffer();
        // \D matches one non-digit character, so find() is true as soon as any character is not a
        // digit.
        Pattern pattern = Pattern.compile("\\D");
        Matcher matcher;
        String id = idText.getText();
        matcher = pattern.matcher(id);
        // The id checks run in this order: empty, then non-digit, then longer than 16. For
        // example, "12a" reports only the digits message.
        if (id.equals("")) {
            errorBuffer.append("Id is empty\n");
        } else if (matcher.find()) {
            errorBuffer.append("Id must be formed only by numbers\n");
        } else if (id.length() > 16) {
            errorBuffer.append("Id can not have up to 16 characters\n");
        }
        String pass = passText.getText();
        matcher = pattern.matcher(pass);
        // For the password, length is checked before digits, so an 11-character value reports only
        // the length message, even if it has letters.
        if (pass.equals("")) {
            errorBuffer.append("Password is empty\n");
        } else if (pass.length() > 10) {
            errorBuffer.append("Password can have up to 10\n");
        } else if (matcher.find()) {
            errorBuffer.append("Password must be formed only by numbers\n");
        }
        String name = nameText.getText();
        // The name must consist entirely of word characters (letters, digits, underscore),
        // apostrophes, hyphens or whitespace.
        pattern = Pattern.compile("^[\\w\\'\\-\\s]+$");
        matcher = pattern.matcher(name);
        if (name.equals("")) {
            errorBuffer.append("Name is empty\n");
        } else if (!matcher.find()) {
            errorBuffer.append("Name should contain 0-9, a-z and "
                    + "A-Z, plus \' , - or _\n");
        }
        // On error the method returns with the dialog still open and result unchanged, so the user
        // can correct the fields.
        if (errorBuffer.length() > 0) {
            JOptionPane.showMessageDialog(this, errorBuffer, "Warning",
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        // This is the only place result becomes OK_OPTION; Cancel or closing the window leaves
        // CANCEL_OPTION.
        result = JOptionPane.OK_OPTION;
        dispose();
    }

    /**
     * Sets the inititial status of Password Dialog.
     */
    private void init() {
        idText.setText("");
        nameText.setText("");
        // Level and password start at "0", and level stays disabled until the manager box is
        // checked. Outside conf mode the password can't be edited at all.
        levelText.setText("0");
        passText.setText("0");
        levelText.setEnabled(false);
        if (!SecurityTableModel.ENABLE_CONF_MODE) {
            passText.setEnabled(false);
        }
    }

    /**
     * Shows the dialog on screen.
     */
    public int showDialog() {
        setVisible(true);
        return getResult();
    }

    /**
     * Returns the modal dialog operation.
     */
    public int getResult() {
        return result;
    }

    /**
     * Prefills the id field; it takes effect only after the constructor's init has run.
     */
    public void setIdText(String value) {
        idText.setText(value);
    }

    public void setNameText(String value) {
        nameText.setText(value);
    }

    public void setLevelText(String value) {
        levelText.setText(value);
    }

    public void setPasswordText(String value) {
        passText.setText(value);
    }

    /**
     * Returns an object array with the corresponing data. When conf mode is
     * enable returns the checkbox selection
     * @return an object array with the JTable data
     */
    public Object[] getData() {
        // Slots: 0 manager flag, 1 id, 2 name, 3 level, 4 the fixed string "99991231", 5 password;
        // index 6 stays null. All field values are returned as raw strings, without parsing.
        Object[] result = new Object[7];
        if (SecurityTableModel.ENABLE_CONF_MODE) {
            result[0] = managerCheck.isSelected();
        } else {
            result[0] = Boolean.FALSE;
        }
        result[1] = idText.getText();
        result[2] = nameText.getText();
        result[3] = levelText.getText();
        result[4] = "99991231"; // Default date
        result[5] = passText.getText();
        return result;
    }
}
