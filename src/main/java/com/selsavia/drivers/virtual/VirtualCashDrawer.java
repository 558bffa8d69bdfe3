package com.selsavia.drivers.virtual;

import com.selsavia.arch.loader.FrameRepository;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpos.CashDrawerConst;
import jpos.events.StatusUpdateEvent;

/**
 * <p>Frame simulating a cash drawer device.</p>
 * <p>The frame is registered in the FrameRepository so that it can be
 * displaced/showed independently.</p>
 *
 */
public class VirtualCashDrawer
    extends JFrame {

    /**
     * Cashdrawer device service
     */
    private CashDrawerService cashDrawer;

    /**
     *JLabel to show the actual cashDrawer status
     */
    private JLabel statusView=null;

    /**
     *
     * 0 -> Close
     * 1 -> Opened
     */
    private int status;

    /**
     * Logical name of the cashDrawer
     */

    private String logicalName=null;

    public VirtualCashDrawer(String logicalName, CashDrawerService cashDrawer) {
        super(logicalName);
        this.logicalName = logicalName;
        this.cashDrawer = cashDrawer;
        init();
        FrameRepository.addFrame(this);
    }

    private void init() {
        JPanel superPanel = new JPanel(new BorderLayout());
        superPanel.setBackground(new Color(212, 208, 200));
        getContentPane().add(superPanel);
        /**
         * Create the statusview field
         */
        statusView = new JLabel();
        statusView.setHorizontalAlignment(JLabel.CENTER);
        superPanel.add(statusView);

        /**
         * Add the open/close buttons
         */

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        superPanel.add(buttonPanel, texts[3]);
        JButton openButton = new JButton(texts[4]);
        openButton.setBackground(new Color(102, 98, 90));
        openButton.setForeground(Color.ORANGE);
        openButton.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        openButton.setPreferredSize(new Dimension(100, 50));
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (status == CashDrawerConst.CASH_SUE_DRAWERCLOSED) {
                    open();
                }
            }
        });
        buttonPanel.add(openButton);

        JButton closeButton = new JButton(texts[5]);
        closeButton.setBackground(new Color(102, 98, 90));
        closeButton.setForeground(Color.ORANGE);
        closeButton.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        closeButton.setPreferredSize(new Dimension(100, 50));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (status == CashDrawerConst.CASH_SUE_DRAWEROPEN) {
                    close();
                }
            }
        });
        buttonPanel.add(closeButton);

        changeCashDrawerStatus(0);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter(){
            // closing the window is ignored
            public void windowClosing(WindowEvent e){
            }
        });
        pack();
        centerFrame();
    }

    private void centerFrame(){
              setLocation(
                (Toolkit.getDefaultToolkit().getScreenSize().width/4)-(this.getSize().width)/2,
                 0);
    }


    /**
     * This method is the cashdrawer API open method invokation
     */

    public void open() {
        changeCashDrawerStatus(CashDrawerConst.CASH_SUE_DRAWEROPEN);
    }

    /**
     * This method is the fashdrawer API close method invocation
     */

    public void close() {
        changeCashDrawerStatus(CashDrawerConst.CASH_SUE_DRAWERCLOSED);
    }


    /**
     * Change the actual cashdrawer status. It must notify the async event
     * to all cashdrawer listeners
     * @param status int The new cashdrawer status
     */
    private void changeCashDrawerStatus(int status) {
        this.status = status;
        String statusString = null;
        if (this.status == CashDrawerConst.CASH_SUE_DRAWEROPEN) {
            statusString = texts[2];
        }
        else {
            statusString = texts[1];
        }
        statusView.setText(statusString);
        cashDrawer.getEventCallbacks().fireStatusUpdateEvent(new StatusUpdateEvent(new String(texts[0]), this.status));
    }

    /**
     * This method is invoked to verify if the simulated cashdrawer is open
     * @return boolean True if the cashdrawer is open and false in other cases
     */

    public boolean isOpened() {
        return (status == CashDrawerConst.CASH_SUE_DRAWEROPEN);
    }

   /**
    * Returns the logical name of this driver
    * @return String
    */
   public String getLogicalName() {
        return logicalName;
   }


    public void hide() {
        super.hide();
    }

    private static String[] texts = { decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
		};

	private static char[] prepareChars(String defString) {
		char[] chars = defString.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 105);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
        int i = 0;
		for (int count = chars.length; i < count; i++) {
			chars[i] = (char)(chars[i] ^ getMask(i));
		}
		return (new String(chars)).intern();
	}

	private static int getMask(int index){
		switch(index % 5){
			case 0:
				return 19;
			case 1:
				return 79;
			case 2:
				return 21;
			case 3:
				return 53;
		}
		return 105;
	}

}
