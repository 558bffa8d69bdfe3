/*
 * Shows customer display text in a small undecorated Swing window with a title strip and a
 * two-line, twenty-column text area. init reads font, position, size and drag settings from the
 * configuration map and then builds and shows the window; close disposes it. displayText replaces
 * all the text, while displayTextAt overlays text into the first or second twenty-character part
 * of the current text and depends on the static counter of VirtualWaonDriver. When drag is
 * enabled, a nested handler moves the frame as the title strip is dragged. Config keys and the
 * default font name come from a small char-decoding routine run at class load.
 */
package com.selsavia.drivers.legacy;

import com.selsavia.arch.config.ConfigHelper;
import com.selsavia.drivers.CustomerDisplayDriver;
import com.selsavia.drivers.NewPOSDriver;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Legacy driver: customer display shown in an on-screen window.
 */
public class VirtualCustomerDisplay extends CustomerDisplayDriver
{
	/**
	 * Configuration key for the height.
	 */
	public static final String PARAM_HEIGHT = decodeString(encodedChars(""));

	/**
	 * Configuration key for the vertical position.
	 */
	public static final String PARAM_VERTICAL_POS = decodeString(encodedChars(""));

	/**
	 * Configuration key for enabling drag and drop.
	 */
	public static final String PARAM_ENABLE_DRAG_DROP = decodeString(encodedChars(""));

	/**
	 * Configuration key for the width.
	 */
	public static final String PARAM_WIDTH = decodeString(encodedChars(""));

	/**
	 * Configuration key for the horizontal position.
	 */
	public static final String PARAM_HORIZONTAL_POS = decodeString(encodedChars(""));

	/**
	 * Configuration key for the font name.
	 */
	public static final String PARAM_FONT_NAME = decodeString(encodedChars(""));

	/**
	 * Only used to size the text area; displayTextAt splits text by VLD_COLUMNS alone.
	 */
	private static final int VLD_LINES = 2;

	private static final int VLD_COLUMNS = 20;

	private JFrame vlFrame = null;

	private JTextArea ldTextArea = null;

	private static final int TITLE_HEIGHT = 22;

	private final JLabel titlePanel = new JLabel();

	/**
	 * An instance field initialized from the static defaultFontName declared further down; static
	 * fields are all set before any instance exists, so the decoded name is already there.
	 */
	private Font defaultFont = new Font(defaultFontName, Font.BOLD, 17);

	/**
	 * Fields x, y, height and width hold the same defaults init falls back to, and createFrame
	 * reads them.
	 */
	private int x = 200;

	private int y = 0;

	private int height = 69;

	private int width = 199;

	private boolean isDragDropEnabled = true;

	private static String defaultFontName = decodeString(encodedChars(""));

	@Override
	public boolean init(Map map) 
	{
		// Reading the parameters from the configuration.
		
		String fontName = ConfigHelper.getValueFromMapAsStr(map, PARAM_FONT_NAME, null); 
		// A font name in the map replaces the default font; Font.decode also accepts a style and
		// size in the string.
		if (fontName != null)
			defaultFont = Font.decode(fontName);

		// The last argument of each call is the value used when init gets no setting for that key.
		x = ConfigHelper.getValueFromMapAsInt(map, PARAM_HORIZONTAL_POS, 200); 
		y = ConfigHelper.getValueFromMapAsInt(map, PARAM_VERTICAL_POS, 0); 
		height = ConfigHelper.getValueFromMapAsInt(map, PARAM_HEIGHT, 69); 
		width = ConfigHelper.getValueFromMapAsInt(map, PARAM_WIDTH, 199); 
		isDragDropEnabled = ConfigHelper.getValueFromMapAsBool(map, PARAM_ENABLE_DRAG_DROP, true); 
		
		// The window is only built here, so close, displayText, displayTextAt and clearText need
		// init to have run first.
		createFrame();
		return true;
	}

	@Override
	public boolean claim(int timeout) 
	{
		return true;
	}

	@Override
	public boolean release() 
	{
		return true;
	}

	@Override
	public boolean close() 
	{
		// Disposes the window but keeps the references, so the text area can still be written to
		// afterwards.
		vlFrame.dispose();
		return true;
	}

	@Override
	public int displayText(String aData) 
	{
		ldTextArea.setText(aData);
		return 0;
	}

	@Override
	public int displayTextAt(int aRow, int aColumn, String aData) 
	{
		// A nonzero counter makes a first-line write also rewrite the second line and bumps the
		// counter.
		int waonFlag = VirtualWaonDriver.counter;
		StringBuffer endTmp = new StringBuffer(VLD_COLUMNS);
		StringBuffer secondTmp = new StringBuffer(VLD_COLUMNS);
		String tmpTxt = ldTextArea.getText();

		// 1st line text
		if (tmpTxt.length() > VLD_COLUMNS) {
			endTmp.append(tmpTxt.substring(0, VLD_COLUMNS));
		}

		// 2nd line text
		if (tmpTxt.length() > VLD_COLUMNS) {
			secondTmp.append(tmpTxt.substring(
							VLD_COLUMNS, tmpTxt.length()));
		}
		if (aRow == 0) {
			String first = "";
			// substring throws StringIndexOutOfBoundsException if the first line is shorter than
			// aColumn; it is not caught.
			String tmp = endTmp.toString().substring(0, aColumn);
			// The data is overlaid only if it ends before column 20 and the line already reaches
			// its end; otherwise the line becomes empty. Example: line ABCDEFGHIJKLMNOPQRST,
			// column 5, data xyz gives ABCDExyzIJKLMNOPQRST.
			if (aData.length() < VLD_COLUMNS - aColumn
					&& endTmp.toString().length() >= aColumn + aData.length()) {
				first = tmp + aData
									+ endTmp.toString().substring(
														aColumn + aData.length());
			}
			endTmp = new StringBuffer(first);
			if (waonFlag != 0) {
				VirtualWaonDriver.counter++;
			}
		}
		// The second line is rewritten unless only the first line was targeted
		if (aRow != 0 || waonFlag != 0) {
			String second = "";
			String tmp1 = secondTmp.toString().substring(0, aColumn);
			if (aData.length() < VLD_COLUMNS - aColumn
					&& secondTmp.toString().length() >= aColumn + aData.length()) {
				second = tmp1 + aData
									+ secondTmp.toString().substring(
														aColumn + aData.length());
			}
			secondTmp = new StringBuffer(second);
		}

		// The two parts are joined with no separator; the 2x20 text area wraps them into lines.
		ldTextArea.setText("");
		ldTextArea.append(endTmp.toString() + secondTmp.toString());

		return 0;
	}

	@Override
	public int clearText() 
	{
		ldTextArea.setText("");
		return 0;
	}

	private void createFrame() {
		vlFrame = new JFrame(this.getLogicalName());

		// Title panel
        titlePanel.setFont(new Font(defaultFont.getName(), Font.BOLD, 10));
        titlePanel.setOpaque(true);
        titlePanel.setBackground(Color.BLACK);
        titlePanel.setForeground(Color.ORANGE);
        titlePanel.setText(this.getLogicalName());
        // With the null layout set below, setBounds is what places each component: the strip takes
        // the top 22 pixels across the full width.
        titlePanel.setBounds(0, 0, this.width, TITLE_HEIGHT);
        
		// TextAreaPanel
		ldTextArea = new JTextArea(VLD_LINES, VLD_COLUMNS);

		ldTextArea.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));

		// Disabled so the user cannot type into it; setDisabledTextColor keeps the text green in
		// that state.
		ldTextArea.setEnabled(false);
		ldTextArea.setDisabledTextColor(Color.GREEN);
		ldTextArea.setBackground(Color.BLACK);
		ldTextArea.setForeground(Color.GREEN);
		ldTextArea.setFont(defaultFont);
		// The text area fills what is left under the strip: the default height 69 gives 69 - 22 =
		// 47 pixels.
		ldTextArea.setBounds(0, TITLE_HEIGHT, width, height - TITLE_HEIGHT);
		if (isDragDropEnabled) 
		{
			final MouseDragHandler mouseDragHandler = new MouseDragHandler(this);
			// The handler is registered both ways because presses arrive through MouseListener and
			// drags through MouseMotionListener.
			titlePanel.addMouseMotionListener(mouseDragHandler);
			titlePanel.addMouseListener(mouseDragHandler);
		}

		vlFrame.getContentPane().setLayout(null);
		vlFrame.getContentPane().add(titlePanel);
		vlFrame.getContentPane().add(ldTextArea);

		// With DO_NOTHING_ON_CLOSE and an empty adapter, a window close request leaves the display
		// open.
		vlFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		vlFrame.addWindowListener(new WindowAdapter(){});
		vlFrame.setBackground(Color.BLACK);
		vlFrame.setLocation(x, y);
		vlFrame.setSize(width, height); 
		// Must run before setVisible: Swing throws IllegalComponentStateException when changing
		// decoration on a displayable frame.
		vlFrame.setUndecorated(true);
		vlFrame.setVisible(true);
	}

	/**
	 * Private class to handle the drag and drop behavior.
	 */
	private static final class MouseDragHandler extends MouseAdapter implements MouseMotionListener 
	{
	    /**
	     * The press point is relative to the title strip, which moves with the frame.
	     */
	    public void mousePressed(MouseEvent event) {
	        pressX = event.getX();
	        pressY = event.getY();
	    }

		public void mouseDragged(MouseEvent event) {
	        // Moves the frame by how far the cursor moved from the press point inside the strip;
	        // press at (10,5) and drag event at (30,8) shift the frame by (20,3), keeping the grab
	        // point under the cursor.
	        owner.vlFrame.setLocation(
	        		owner.vlFrame.getX() + (event.getX() - pressX), 
	        		owner.vlFrame.getY() + (event.getY() - pressY));
		}

		public void mouseMoved(MouseEvent event) {}

	    private int pressX;
	    
	    private int pressY;
	    
	    private final VirtualCustomerDisplay owner;

		private MouseDragHandler(VirtualCustomerDisplay owner) {
			this.owner = owner;
			pressX = pressY = 0;
		} 
	}

	private static char[] encodedChars(String str)
	{
			char encoded[] = str.toCharArray();
			// A one-character string gets an extra XOR on its single char before decodeString
			// runs.
			if(encoded.length == 1)
					encoded[0] = (char)(encoded[0] ^ 0x6c);
			return encoded;
	}

	private static String decodeString(char encoded[])
	{
			// Each char is XORed in place with a key picked by its index mod 5, and the result is
			// interned.
			for(int i = 0; encoded.length > i; i++)
			{
					int key;
					switch (i % 5) {
						case 0:
							key = 6;
							break;
						case 1:
							key = 18;
							break;
						case 2:
							key = 48;
							break;
						case 3:
							key = 4;
							break;
						default:
							key = 108;
							break;
					}
					encoded[i] = (char)(encoded[i] ^ key);
			}
	
			return (new String(encoded)).intern();
	}
}
