/*
 * Shows an undecorated AWT frame with three clickable card images that stand in for a card reader.
 * It also shows a seconds count-down and a label that echoes the chosen card number. The
 * constructor builds the frame and shows it at once. A caller may then run startCounting, which
 * blocks the calling thread while it ticks. Pressing a card image goes through clickCard, which
 * records the number, sets the read flag and passes the number to the owning service's
 * validateData. Display strings and card numbers come from the static texts table, built by
 * XOR-ing each character with a mask chosen by its position.
 */
package com.selsavia.drivers.virtual;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * This is the class that implements virtual hardware.
 */
public class VirtualCard extends Frame {

    /**
     * Service that receives every selected card number through validateData.
     */
    private VirtualPointCardService card;
    /**
     * Becomes true on the first card press, and nothing in this class sets it back to false.
     */
    private boolean read = false;
    /**
	 * Basic Properties Panel Construction
	 */
	private JPanel jPanel1 = new JPanel();
	private JPanel panTitle = new JPanel();
	private JLabel btnClose = new JLabel();
	private Border border1;
	private Border border2;
	private JLabel btnVisa = new JLabel();
	private JLabel btnDiners = new JLabel();
	private JLabel btnMaster = new JLabel();
	private JLabel jLabel1 = new JLabel();
	/**
	 * Press point inside the title panel, kept so that drags can move the frame by the pointer's
	 * offset from it.
	 */
	private int x;
	private int y;
	private JLabel jLabel2 = new JLabel();
	private JLabel txtCount = new JLabel();
	private JLabel jLabel3 = new JLabel();
	private JLabel txtCard = new JLabel();
	
   /**
	* Construction
	*/
	public VirtualCard(VirtualPointCardService card) {
		this.card = card;
		// A failure while building components is only printed, so the frame is still sized,
		// positioned and shown even if some components were not set up.
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		btnClose.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnVisa.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnDiners.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnMaster.setCursor(new Cursor(Cursor.HAND_CURSOR));
		setSize(468, 440);
		this.setLocation(278, 164);
		show();
	}
	
	/**
	 * Counts down in whole seconds, one loop pass per one-second sleep, so the call blocks for
	 * about the timeout; for example, timeout 3500 runs i = 0..3 and shows 3, 2, 1, 0. An
	 * interrupted sleep only prints a message and the count goes on.
	 */
	public void startCounting(int timeout) {
		for(int i = 0; i*1000 < timeout; i ++) {
			txtCount.setText(String.valueOf(timeout/1000 - i));
			txtCount.updateUI();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				System.out.println(texts[10]);
			}
			
			// Checked after each sleep, so a nonzero stop flag ends the count within about a
			// second.
			if(com.selsavia.drivers.general.BumpBarDriverKeyboard.stopReadLoop != 0) {
				break;
			}
		}
	}

    /**
     * Shows the number first, then marks a read, then hands the number to the service.
     */
    private void clickCard(String number) {
        txtCard.setText(number);
        this.read = true;
        card.validateData(number);
    }
    
    public boolean getRead(){
        return read;
    }

	/**
	* jbInit
	* @throws java.lang.Exception
	*/
	private void jbInit() throws Exception {
		border1 = BorderFactory.createLineBorder(Color.gray,2);
		border2 = BorderFactory.createLineBorder(Color.gray,1);
		this.setBackground(new Color(102, 102, 102));
		// With no native title bar, panTitle's mouse listeners handle dragging and btnClose
		// handles closing.
		this.setUndecorated(true);
		jPanel1.setBackground(new Color(230, 230, 220));
		jPanel1.setBorder(BorderFactory.createLineBorder(Color.black));
		// Null layout, so every child is placed only by the absolute bounds set below.
		jPanel1.setLayout(null);
		panTitle.setBackground(new Color(90, 135, 205));
		panTitle.setBounds(new Rectangle(1, 1, 466, 28));
		panTitle.addMouseMotionListener(new ScreenCardMouseMotionAdapter(this));
		panTitle.addMouseListener(new ScreenCardTitleMouseAdapter(this));
		panTitle.setLayout(null);
		btnClose.setFont(new java.awt.Font(texts[5], 0, 11));
		btnClose.setForeground(Color.white);
		btnClose.setText(texts[7]);
		btnClose.setBounds(new Rectangle(425, 5, 41, 16));
		btnClose.addMouseListener(new ScreenCardMouseAdapter(this));
		btnVisa.setBorder(BorderFactory.createLineBorder(Color.black));
		btnVisa.setHorizontalAlignment(SwingConstants.CENTER);
		btnVisa.setIcon(new ImageIcon(texts[1]));
		btnVisa.setBounds(new Rectangle(175, 87, 153, 84));
		btnVisa.addMouseListener(new ScreenCardVisaMouseAdapter(this));
		btnDiners.setBorder(BorderFactory.createLineBorder(Color.black));
		btnDiners.setHorizontalAlignment(SwingConstants.CENTER);
		btnDiners.setIcon(new ImageIcon(texts[0]));
		btnDiners.setBounds(new Rectangle(176, 183, 152, 90));
		btnDiners.addMouseListener(new ScreenCardDinersMouseAdapter(this));
		btnMaster.setBorder(BorderFactory.createLineBorder(Color.black));
		btnMaster.setHorizontalAlignment(SwingConstants.CENTER);
		btnMaster.setIcon(new ImageIcon(texts[3]));
		btnMaster.setBounds(new Rectangle(175, 286, 155, 84));
		btnMaster.addMouseListener(new ScreenCardMasterMouseAdapter(this));
		jLabel1.setFont(new java.awt.Font(texts[5], 0, 11));
		jLabel1.setText(texts[6]);
		jLabel1.setBounds(new Rectangle(192, 54, 116, 16));
		jLabel2.setFont(new java.awt.Font(texts[5], 0, 11));
		jLabel2.setText(texts[2]);
		jLabel2.setBounds(new Rectangle(30, 414, 57, 15));
		txtCount.setFont(new java.awt.Font(texts[5], 0, 11));
		txtCount.setBounds(new Rectangle(87, 415, 41, 16));
		jLabel3.setBounds(new Rectangle(173, 415, 73, 15));
		jLabel3.setText(texts[8]);
		jLabel3.setFont(new java.awt.Font(texts[5], 0, 11));
		txtCard.setFont(new java.awt.Font(texts[5], 0, 11));
		txtCard.setText("");
		txtCard.setBounds(new Rectangle(245, 416, 90, 15));
		jPanel1.add(panTitle, null);
		panTitle.add(btnClose, null);
		jPanel1.add(btnMaster, null);
		jPanel1.add(btnVisa, null);
		jPanel1.add(btnDiners, null);
		jPanel1.add(jLabel1, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(txtCount, null);
		jPanel1.add(jLabel3, null);
		jPanel1.add(txtCard, null);
		// texts[4] is passed as the layout constraint for the frame's own layout.
		add(jPanel1, texts[4]);
	}

	//Close the system.
	void btnCloseMousePressed(MouseEvent e) {
		 // Ends the whole JVM, not just this window.
		 System.exit(0);
	 }
	
	//Message filter (for mouse drag frame)
	void panTitleMousePressed(MouseEvent e) {
		 x = e.getX();
		 y = e.getY();
	 }
	
	//Message filter (for mouse drag frame)
	void panTitleMouseDragged(MouseEvent e) {
		 // Moves the frame by the drag distance from the stored press point; for example, a press
		 // at (10, 5) and a drag event at (30, 8) shift it by (20, 3).
		 this.setLocation(getX()+(e.getX()-x),getY()+(e.getY()-y));
	 }

	void btnVisaMousePressed(MouseEvent e) {
		clickCard(texts[12]);
	}

	void btnDinersMousePressed(MouseEvent e) {
		clickCard(texts[11]);
	}

	void btnMasterMousePressed(MouseEvent e) {
		clickCard(texts[9]);
	}

	/**
	 * Built once at class load, and every use elsewhere picks its string by a fixed index, so the
	 * order of entries matters.
	 */
	private static String[] texts = { decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
			, decodeString(prepareChars(""))
		};

	private static char[] prepareChars(String defString) {
		char[] chars = defString.toCharArray();
		// Only a one-character input gets this extra XOR with 39 before the positional mask.
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 39);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int count = chars.length, i = 0; i < count; i++) {
			// The mask cycles every five positions; for example, index 7 gives 7 % 5 = 2 and mask
			// 119.
			chars[i] = (char)(chars[i] ^ getMask(i));
		}
		// Interned so that equal decoded strings share one instance.
		return (new String(chars)).intern();
	}

	private static int getMask(int index){
		switch(index % 5){
			case 0:
				return 59;
			case 1:
				return 27;
			case 2:
				return 119;
			case 3:
				return 113;
		}
		return 39;
	}

    
}
