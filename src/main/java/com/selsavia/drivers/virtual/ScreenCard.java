/*
 * An undecorated AWT frame offers three clickable card images. Pressing one writes a fixed string
 * into the card label, sets the read flag and passes that string to
 * VirtualPointCardService.validateData. Dragging the title panel moves the window, using the press
 * point stored in x and y. startCounting blocks its caller while it shows a countdown, and it
 * stops early when BumpBarDriverKeyboard.stopReadLoop becomes nonzero. The constructor runs jbInit
 * before it sets cursors, size and location and shows the frame, so callers receive a window that
 * is already visible.
 */
package com.selsavia.drivers.virtual;

import com.selsavia.arch.util.thread.ThreadHandler;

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

public class ScreenCard extends Frame {
	private VirtualPointCardService card;

	/**
	 * This static table holds the UI strings: icon paths at 1–3, the layout constraint at 4, the
	 * font name at 5, label texts at 6–9 and the values given to clickCard at 0, 10 and 11. Each
	 * entry is computed once, at class load, through toChars and then decrypt.
	 */
	private static String[] strings={decrypt(toChars("")),decrypt(toChars("")),
			decrypt(toChars("")),decrypt(toChars("")),
			decrypt(toChars("")),decrypt(toChars("")),
			decrypt(toChars("")),decrypt(toChars("")),
			decrypt(toChars("")),decrypt(toChars("")),
			decrypt(toChars("")),decrypt(toChars(""))};
	/**
	* Construct the frame
	*/

	public ScreenCard(VirtualPointCardService pointCard) {
	card=pointCard;
	// A failure in jbInit is only printed, and construction goes on, so the cursor, size and show
	// calls below still run on whatever jbInit managed to configure.
	try  {
			jbInit();
		}
		catch(Exception e)  {
			e.printStackTrace();
		}
		btnClose.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnVisa.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnDiners.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnMaster.setCursor(new Cursor(Cursor.HAND_CURSOR));

		setSize(468,440);
		setLocation(278, 164);
		show();
	}

	/**
	 * The time argument is in milliseconds, and the loop runs while i*1000 < time. For example,
	 * 2500 shows 2, 1, 0 (2500/1000 is 2), one second each. The stop flag is checked only after
	 * each sleep, and time <= 0 shows nothing.
	 */
	public void startCounting(int time){
		for (int i=0;(i*1000)<time;i++){
			txtCount.setText(String.valueOf((time / 1000) - i));
			txtCount.updateUI();
			ThreadHandler.sleep(getClass(),1000L);
			if (com.selsavia.drivers.general.BumpBarDriverKeyboard.stopReadLoop!=0) break;
		}
	}

	/**
	 * The parameter hides the field, so the service is reached through this.card. The read flag is
	 * set before validateData runs, so getRead is already true even if that call fails.
	 */
	private void clickCard(String card){
		txtCard.setText(card);
		read=true;
		this.card.validateData(card);
	}

	/**
	 * This starts false and is set only by clickCard; nothing in this class resets it.
	 */
	private boolean read=false;
	public boolean getRead(){
		return read;
	}
	//Componentes
	JPanel jPanel1 = new JPanel();
	JPanel panTitle = new JPanel();
	JLabel btnClose = new JLabel();
	Border border1;
	Border border2;
	JLabel btnVisa = new JLabel();
	JLabel btnDiners = new JLabel();
	JLabel btnMaster = new JLabel();
	JLabel jLabel1 = new JLabel();
	/**
	 * The press point inside the title panel, recorded on mouse press and used as the anchor while
	 * dragging.
	 */
	private int x;
	private int y;
	/**
	 * Opens the frame with no service attached.
	 */
	public static void main(String[] args) {
		new ScreenCard(null);
	}
	JLabel jLabel2 = new JLabel();
	JLabel txtCount = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel txtCard = new JLabel();
	private void jbInit()  throws Exception {
		border1 = BorderFactory.createLineBorder(Color.gray,2);
		border2 = BorderFactory.createLineBorder(Color.gray,1);
		this.setBackground(new Color(102,102,102));
		this.setUndecorated(true);
		jPanel1.setBackground(new Color(230,230,220));
		jPanel1.setBorder(BorderFactory.createLineBorder(Color.black));
		// With a null layout, each child is placed only by its setBounds rectangle, so moving or
		// resizing a component means editing those coordinates by hand.
		jPanel1.setLayout(null);
		panTitle.setBackground(new Color(90,135,205));
		panTitle.setBounds(new Rectangle(1, 1, 466, 28));
		// The press listener records the anchor and the drag listener moves the window; together
		// they stand in for the window decoration turned off above.
		panTitle.addMouseMotionListener(new
			ScreenCard_panTitle_mouseMotionAdapter(this));
		panTitle.addMouseListener(new ScreenCard_panTitle_mouseAdapter(this));
		panTitle.setLayout(null);
		btnClose.setFont(new Font(strings[5], 0, 11));
		btnClose.setForeground(Color.white);
		btnClose.setText(strings[9]);
		btnClose.setBounds(new Rectangle(425, 5, 41, 16));
		btnClose.addMouseListener(new ScreenCard_btnClose_mouseAdapter(this));
		btnVisa.setBorder(BorderFactory.createLineBorder(Color.black));
		btnVisa.setHorizontalAlignment(SwingConstants.CENTER);
		btnVisa.setIcon(new ImageIcon(strings[3]));
		btnVisa.setBounds(new Rectangle(175, 87, 153, 84));
		btnVisa.addMouseListener(new ScreenCard_btnVisa_mouseAdapter(this));
		btnDiners.setBorder(BorderFactory.createLineBorder(Color.black));
		btnDiners.setHorizontalAlignment(SwingConstants.CENTER);
		btnDiners.setIcon(new ImageIcon(strings[1]));
		btnDiners.setBounds(new Rectangle(176, 183, 152, 90));
		btnDiners.addMouseListener(new ScreenCard_btnDiners_mouseAdapter(this));
		btnMaster.setBorder(BorderFactory.createLineBorder(Color.black));
		btnMaster.setHorizontalAlignment(SwingConstants.CENTER);
		btnMaster.setIcon(new ImageIcon(strings[2]));
		btnMaster.setBounds(new Rectangle(175, 286, 155, 84));
		btnMaster.addMouseListener(new ScreenCard_btnMaster_mouseAdapter(this));
		jLabel1.setFont(new Font(strings[5], 0, 11));
		jLabel1.setText(strings[6]);
		jLabel1.setBounds(new Rectangle(192, 54, 116, 16));
		jLabel2.setFont(new Font(strings[5], 0, 11));
		jLabel2.setText(strings[7]);
		jLabel2.setBounds(new Rectangle(30, 414, 57, 15));
		txtCount.setFont(new Font(strings[5], 0, 11));
		txtCount.setBounds(new Rectangle(87, 415, 41, 16));
		jLabel3.setBounds(new Rectangle(173, 415, 73, 15));
		jLabel3.setText(strings[8]);
		jLabel3.setFont(new Font(strings[5], 0, 11));
		txtCard.setFont(new Font(strings[5], 0, 11));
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
		this.add(jPanel1, strings[4]);
	}

	/**
	 * This ends the whole JVM, not only this frame.
	 */
	void btnClose_mousePressed(MouseEvent e) {
		System.exit(0);
	}

	void panTitle_mousePressed(MouseEvent e) {
		x=e.getX();
		y=e.getY();
	}

	void panTitle_mouseDragged(MouseEvent e) {
		// The frame moves by the offset between the drag point and the stored press point, so the
		// grabbed spot stays under the cursor. For example, press at (10,5) and drag to (25,5):
		// the frame moves 15 pixels right.
		this.setLocation(this.getX()+(e.getX()-x),this.getY()+(e.getY()-y));
	}

	void btnVisa_mousePressed(MouseEvent e) {
		clickCard(strings[0]);
	}

	void btnDiners_mousePressed(MouseEvent e) {
		clickCard(strings[10]);
	}

	void btnMaster_mousePressed(MouseEvent e) {
		clickCard(strings[11]);
	}

//string decoding: xor with a repeating five-value key
 private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      // Only a one-character input gets this extra XOR with 0x3e before decrypt; longer inputs are
      // returned unchanged.
      if(chars.length == 1) chars[0] ^= 0x3e;
      return chars;
    }
     private static String decrypt (char[] chars) {
      int size = chars.length;
      for (int i = 0; i < size; i++) {
        int key;
        // The key depends on i % 5, so characters 0 and 5 use 108, characters 1 and 6 use 9, and
        // so on.
        switch (i % 5) {
          case 0: key = 108; break;
          case 1: key = 9; break;
          case 2: key = 39; break;
          case 3: key = 15; break;
          default: key = 62; break;
        }
        chars[i] ^= key;
      }
      // intern returns the pooled canonical instance, so equal table entries share one String
      // object.
      return new String (chars).intern();
    }
}
