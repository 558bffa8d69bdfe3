/*
 * A single modal dialog that shows a request's message as read-only text under a title bar, with
 * print, save and cancel buttons, and answers with the pressed button's text. loadModalImpl runs
 * on each showing: it copies in the message and sets each button's visibility from an
 * underscore-separated list of indexes held in the session. actionPerformed handles the clicks;
 * save first asks for a file and adds its path to the response, and cancelling the chooser leaves
 * the dialog open. The single instance is built when the class loads.
 */
package com.selsavia.way.presentation.swing;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.way.core.WayController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PreviewDialog
    extends DialogPanel
    implements ActionListener {
    /**
     * Index of the save button, matching its position in the buttons array.
     */
    private static final int SAVE = 1;
    /**
     * Fallback font spec, used when the configuration lookup finds no value.
     */
    private static final String DEFAULT_FONT = decode(encode(""));

    private final JTextArea txtMessage = new JTextArea();
    private final JLabel lblTitle = new JLabel();
    private final JScrollPane scroll = new JScrollPane();
    private final JPanel buttonPanel = new JPanel();
    private DialogButton[] buttons;

    private static String[] strings = {
        decode(encode("")), //0
        decode(encode("")), //1
        decode(encode("")), //2
        decode(encode("")), //3
        decode(encode("")), //4
        decode(encode("")), //5
        decode(encode("")), //6
        decode(encode("")), //7
    };

    // Created after the strings above, which the constructor needs.
    private static final DialogPanel INSTANCE=new PreviewDialog();

    /**
     * Private, so INSTANCE is the only object ever built. It places the scrolled text area, the
     * title and the button bar at the BorderLayout positions given by strings 3, 6 and 5.
     */
    private PreviewDialog() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createLineBorder(Color.GRAY));

        txtMessage.setAutoscrolls(true);
        txtMessage.setEditable(false);

        lblTitle.setOpaque(true);
        lblTitle.setBackground(Color.BLACK);
        lblTitle.setForeground(Color.ORANGE);
        // The leading space keeps the title text off the label's edge.
        String text = new StringBuffer()
            .append(" ")
            .append(I18nMessage.getInstance().getResourceMessage(strings[7]))
            .toString();
        lblTitle.setText(text);
        lblTitle.setPreferredSize(new Dimension(0, 25));

        scroll.setViewportView(txtMessage);
        scroll.setBorder(null);

        buttonPanel.setPreferredSize(new Dimension(0, 35));

        // Any failure in the configuration lookup, errors included, leaves font null, and
        // Font.decode(null) then gives the default Dialog font, plain, size 12.
        String font=null;
        try {
            font = WayController
                .getInstance()
                .getConfiguration()
                .getParameter(strings[4], strings[2], DEFAULT_FONT);
        }catch(Throwable e){}
        txtMessage.setFont(Font.decode(font));


        add(scroll, strings[3]);
        add(lblTitle, strings[6]);
        add(buttonPanel, strings[5]);

        // Runs last; the array order print, save, cancel gives the indexes 0, 1 and 2 that
        // loadModalImpl and SAVE rely on.
        createButtons();
    }

    private void createButtons() {
        // Each button gets an index equal to its position in the buttons array.
        DialogButton print = new DialogButton(this, UiRequest.PREVIEW_PRINT, 0);
        print.setPreferredSize(new Dimension(100, 25));
        print.addActionListener(this);

        DialogButton save = new DialogButton(this, UiRequest.PREVIEW_SAVE, 1);
        save.setPreferredSize(new Dimension(100, 25));
        save.addActionListener(this);

        DialogButton cancel = new DialogButton(this, UiRequest.PREVIEW_CANCEL, 2);
        cancel.setPreferredSize(new Dimension(100, 25));
        cancel.addActionListener(this);

        buttonPanel.add(print);
        buttonPanel.add(save);
        buttonPanel.add(cancel);

        buttons = new DialogButton[]{
            print, save, cancel
        };
    }

    public static DialogPanel getInstance() {
        return INSTANCE;
    }

    /**
     * Shows only the buttons whose indexes are listed in the session,
     * or all of them when no list is set.
     **/
    public void loadModalImpl() {
        boolean flag = MainFrame.stopLoops;
        boolean found;
        // The message is refreshed on every showing, because the single instance is reused across
        // requests.
        txtMessage.setText(getRequest().getDialogProperties().getMessage());
        //Processing requested buttons.
        String buttonsEnum = (String) SessionContext.getInstance().get(strings[0]);
        if(buttonsEnum != null) {
            // For example, "0_2" shows print and cancel and hides save. An entry that is not a
            // number throws NumberFormatException, and an index outside 0 to 2 matches nothing.
            String[] options = StringHelper.splitOnChar(buttonsEnum, '_');
            if(options == null) {
                // Returning here leaves the buttons as the previous showing set them.
                return;
            }
            for(int i=0;
                i<buttons.length;
                i++) {
                found = false;
                for(int j=0;
                    j<options.length;
                    j++) {
                    // The inner loop stops at the first match, so a repeated index has no extra
                    // effect.
                    if(Integer.parseInt(options[j]) == i) {
                        found = true;
                        if(!flag)break;
                    }
                    if(flag)break;
                }
                buttons[i].setVisible(found);
                if(flag)break;
            }
            if(!flag)return;
        }
        for(int i=0;
            i<buttons.length;
            i++) {
            buttons[i].setVisible(true);
            if(flag)break;
        }
    }

    //Answers with the pressed button's text, plus the chosen file for save.
    public void actionPerformed(ActionEvent e) {
        // Only the three buttons made in createButtons register this listener, so the cast holds.
        DialogButton button = (DialogButton) e.getSource();
        if(button.getIndex() == SAVE) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            chooser.setApproveButtonText(I18nMessage.getInstance().getResourceMessage(strings[1]));
            // A cancel, a close or an error in the chooser returns without a response, so the
            // dialog stays open.
            if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File f = chooser.getSelectedFile();
            // The response is the button text followed by the chosen file's path.
            setResponse(new StringBuffer().append(button.getText()).append("").append(f).toString());
            closeDialog();
            if(!MainFrame.stopLoops)return;
        }
        // Print and cancel answer with the button text alone.
        setResponse(new StringBuffer().append(button.getText()).append("").toString());
        closeDialog();
    }

    /**
     * Flips a one-character string's only character with a fixed XOR key; longer strings come back
     * unchanged.
     */
    private static char[] encode(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) chars[0] = (char) (chars[0]^0x39);
        return chars;
    }

    /**
     * XORs each character with one of five keys, picked by its position modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        int len=chars.length;
        for(int i=0;
            i<len;
            i++) {
            switch(i%5) {
                case 0:chars[i]^=29;break;
                case 1:chars[i]^=46;break;
                case 2:chars[i]^=33;break;
                case 3:chars[i]^=115;break;
                default:chars[i]^=57;break;
            }
        }
        return new String(chars).intern();
    }

}
