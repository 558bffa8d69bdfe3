/*
 * Shows a small Swing window with a text field and a button; clicking the button parses the field
 * as an integer, prints a message and exits the JVM with that number as status. main constructs
 * the components, then build creates the frame and panel, sizes and centers the frame, attaches a
 * close handler, clears the field, configures the button and shows the window. The public static
 * flag and RecoverableException.counter are shared state: the constructor increments the counter
 * when flag is nonzero. Each anonymous listener builds its own message string in its own static
 * initializer, using its own key table.
 */
package com.selsavia.pos.tests.returnCode;

import com.selsavia.arch.exception.RecoverableException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class POS {

    /**
     * frame and panel are assigned only in build, while button, textField and layout come from the
     * constructor, so the setup methods are valid only after both have run.
     */
    private JFrame frame;
    private JPanel panel;
    private JButton button;
    private TextField textField;
    private BorderLayout layout;

    /**
     * Read by the constructor and by the button handler.
     */
    public static int flag;
    /**
     * Index 0 is the frame title, 1 the button label and 2 the button's action command.
     */
    private static String[] strings = new String[]{toText(toChars("")),
                                          toText(toChars("")),
                                          toText(toChars(""))};

    public POS() {
        int checkVal = flag;
        button = new JButton();
        textField = new TextField();
        layout = new BorderLayout();
        // The counter rises only when flag held a nonzero value as construction began.
        if (checkVal != 0)
            ++RecoverableException.counter;
    }

    public static void main(String[] args) {
        POS pos = new POS();
        pos.build();
    }

    private void build() {
        frame = new JFrame(strings[0]);
        panel = new JPanel();

        // setupFrame needs the frame created just above and the layout from the constructor;
        // components are added after setup and show comes last, so the window appears complete.
        setupFrame();
        clearText();
        setupButton();

        // A JPanel defaults to FlowLayout, placing the field and then the button left to right;
        // adding the panel without a constraint puts it in the BorderLayout center.
        panel.add(textField);
        panel.add(button);
        frame.getContentPane().add(panel);

        frame.show();
    }

    private void clearText() {
        // With the field empty, a click fails to parse and exits with status -1.
        textField.setText("");
    }

    private void setupFrame() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        frame.getContentPane().setLayout(layout);
        // A 1920x1080 screen gives x = (1920 - 220) / 2 = 850 and y = (1080 - 80) / 2 = 500,
        // centering the 220x80 window.
        frame.setBounds((screen.width - 220) / 2, (screen.height - 80) / 2, 220, 80);
        frame.addWindowListener(
            new WindowAdapter()
            {
                // Built once when this anonymous class initializes, not on each close.
                private static String message = toText(toChars(""));

                public void windowClosing(WindowEvent e) {
                    System.out.println(message);
                    // Closing the window ends the whole JVM with status 0 after printing the
                    // message.
                    System.exit(0);
                }

                // first decoding step: single-character strings get their character flipped
                private static char[] toChars(String text) {
                    char[] chars = text.toCharArray();
                    if (chars.length == 1) {
                        // Only a one-character text is altered, with this listener's own value 19.
                        chars[0] ^= 19;
                    }
                    return chars;
                }

                // second decoding step: XOR with a repeating five-value key
                private static String toText(char[] chars) {
                    for (int i = 0; i < chars.length; i++) {
                        int key;
                        // Position modulo 5 selects the key; for example index 6 gives 6 % 5 = 1
                        // and key 41.
                        switch(i % 5) {
                            case 0: {
                                key = 27;
                                break;
                            }
                            case 1: {
                                key = 41;
                                break;
                            }
                            case 2: {
                                key = 42;
                                break;
                            }
                            case 3: {
                                key = 96;
                                break;
                            }
                            default: {
                                key = 19;
                                break;
                            }
                        }
                        chars[i] = ((char)(chars[i] ^ key));
                    }
                    return new String(chars).intern();
                }
            });
    }

    private void setupButton() {
        button.setText(strings[1]);
        button.setActionCommand(strings[2]);
        button.addActionListener(
            new ActionListener()
            {
                private static String message = toText(toChars(""));

                public void actionPerformed(ActionEvent actionEvent) {
                    int checkVal = flag;
                    // -1 stays as the exit status whenever parsing fails; "abc" or "" give -1,
                    // while "7" gives 7.
                    int i = -1;
                    try
                    {
                        i = Integer.parseInt(textField.getText());
                    } catch(Exception exception) { }
                    System.out.println(message + i + "");
                    // The parsed number becomes the process exit status.
                    System.exit(i);
                    if (RecoverableException.counter != 0)
                        flag = checkVal + 1;
                }

                // first decoding step: single-character strings get their character flipped
                private static char[] toChars(String text)
                {
                    char[] chars = text.toCharArray();
                    if (chars.length == 1) {
                        // Only a one-character text is altered here, with value 5.
                        chars[0] ^= 5;
                    }
                    return chars;
                }

                // second decoding step: XOR with a repeating five-value key
                private static String toText(char[] chars)
                {
                    for (int i = 0; i < chars.length; i++)
                    {
                        int key;
                        // Keys repeat every five positions; positions 2 and 4 both use 5.
                        switch(i % 5)
                        {
                            case 0:
                            {
                                key = 69;
                                break;
                            }
                            case 1:
                            {
                                key = 85;
                                break;
                            }
                            case 2:
                            {
                                key = 5;
                                break;
                            }
                            case 3:
                            {
                                key = 58;
                                break;
                            }
                            default:
                            {
                                key = 5;
                                break;
                            }
                        }
                        chars[i] = ((char)(chars[i] ^ key));
                    }
                    return new String(chars).intern();
                }
            });
    }



    // first decoding step: single-character strings get their character flipped
    private static char[] toChars(String text) {
        // The outer class's value 45 applies only to one-character texts.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 45;
        }
        return chars;
    }

    // second decoding step: XOR with a repeating five-value key
    private static String toText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example index 8 gives 8 % 5 = 3 and key 89.
            switch(i % 5) {
                case 0: {
                    key = 54;
                    break;
                }
                case 1: {
                    key = 19;
                    break;
                }
                case 2: {
                    key = 113;
                    break;
                }
                case 3: {
                    key = 89;
                    break;
                }
                default: {
                    key = 45;
                    break;
                }
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

}
