/*
 * Simulates a cash drawer as an always-on-top-of-nothing Swing window whose Open and Close buttons
 * toggle an int status (0 closed, 1 open). init builds the window, starts it closed and shows it;
 * each status change rewrites the label and calls the inherited dispatchEvent. openDrawer lets
 * callers open the drawer, while only the Close button closes it again. hide and close hide the
 * window, and release disposes it. Captions, labels and a layout constraint come from a static
 * text table built when the class loads.
 */
package com.selsavia.drivers.legacy;

import com.selsavia.drivers.CashDrawerDriver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * 模拟的钱箱设备，通过窗口上的按钮打开或关闭
 */
public class VirtualCashDrawer extends CashDrawerDriver {

    /**
     * Set by init and set back to null by release; hide and close use it, so they rely on init
     * having run and release not having run yet.
     */
    private JFrame drawerFrame = null;
    private JLabel statusView = null;
    /**
     * 0 means closed and 1 means open; the two buttons, isOpened and the label text all read this
     * one field.
     */
    private int status;

    /**
     * initParams is ignored and the result is always true; a RuntimeException while building the
     * window is printed and swallowed, so a failed build shows only in the stack trace output.
     */
    public boolean init(Map initParams) {
        try {
            init();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void init() {
        drawerFrame = new JFrame(getLogicalName());

        JPanel main = new JPanel(new BorderLayout());
        main.setBackground(new Color(212, 208, 200));
        drawerFrame.getContentPane().add(main);

        statusView = new JLabel();
        statusView.setHorizontalAlignment(JLabel.CENTER);
        main.add(statusView);

        JPanel p = new JPanel();
        p.setOpaque(false);
        // The button panel goes in with the border layout constraint from strings[2], while the
        // status label added without a constraint takes the center.
        main.add(p, strings[2]);
        JButton open = new JButton(strings[3]);
        open.setBackground(new Color(102, 98, 90));
        open.setForeground(Color.ORANGE);
        open.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        open.setPreferredSize(new Dimension(100, 50));
        open.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only acts from the closed state, so repeated clicks on Open fire no extra
                // events.
                if (status == 0) {
                    openDrawer();
                }
            }
        });
        p.add(open);
        JButton close = new JButton(strings[4]);
        close.setBackground(new Color(102, 98, 90));
        close.setForeground(Color.ORANGE);
        close.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        close.setPreferredSize(new Dimension(100, 50));
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (status == 1) {
                    closeDrawer();
                }
            }
        });
        p.add(close);

        drawerFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        drawerFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                return;
            }
        });

        // Starts closed, which also dispatches the first status event before the window is shown.
        changeCashDrawerStatus(0);

        drawerFrame.pack();
        centerFrame();
        drawerFrame.setVisible(true);
    }

    private void centerFrame() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The left edge sits a quarter of the way across the screen minus half the frame width, at
        // the top: a 1920 pixel screen and a 220 pixel frame give x = 480 - 110 = 370, y = 0.
        drawerFrame.setLocation(screenSize.width / 4 - drawerFrame.getSize().width / 2, 0);
    }

    /**
     * Opens whatever the current state and always returns 0; unlike the button, a call while
     * already open dispatches another event.
     */
    public int openDrawer() {
        changeCashDrawerStatus(1);
        return 0;
    }

    private void closeDrawer() {
        changeCashDrawerStatus(0);
    }

    /**
     * Every call, even with an unchanged value, sets the label from strings[0] (open) or
     * strings[1] (closed) and calls dispatchEvent with 1.
     */
    private void changeCashDrawerStatus(int status) {
        this.status = status;
        String text = (this.status == 1 ? strings[0] : strings[1]);
        statusView.setText(text);
        dispatchEvent(1);
    }

    public boolean isOpened() {
        return status == 1;
    }

    public void hide() {
        drawerFrame.setVisible(false);
    }

    public boolean claim(int i) {
        return true;
    }

    public boolean close() {
        hide();
        return true;
    }

    public boolean release() {
        // The null check makes a second release a no-op.
        if (drawerFrame != null) {
            drawerFrame.dispose();
            drawerFrame = null;
        }
        return true;
    }

    private static char[] toChars(String s) {
        char[] data = s.toCharArray();
        // A one-character string gets an extra XOR on its single char before decode runs.
        if (data.length == 1) {
            data[0] ^= 0x64;
        }
        return data;
    }

    private static String decode(char[] data) {
        // Each char is XORed with a key picked by its index mod 5, in place on the array; the
        // result is interned.
        for (int i = 0, len = data.length; len > i; i++) {
            data[i] = (char) (data[i] ^ (char) (i % 5 == 0 ? 0x61 : i % 5 == 1 ? 0x5c : i % 5 == 2 ? 0x37 : i % 5 == 3 ? 0x52 : i % 5 == 4 ? 0x64 : 0));
        }
        return new String(data).intern();
    }

    /**
     * Built once at class load; indexes 0 and 1 are the open and closed label texts, 2 the panel's
     * layout constraint, 3 and 4 the Open and Close captions.
     */
    private static String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

}
