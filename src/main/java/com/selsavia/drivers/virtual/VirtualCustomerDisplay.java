/*
 * Simulates a two-row, twenty-column line display in a Swing frame, with a char buffer as the
 * source of truth. Writes go through a shared cursor: displayTextAt moves it after a bounds check
 * and displayText writes from where it stands. After every change the whole buffer is copied into
 * the text area. The synchronized public methods guard the buffer and cursor; window, scroll,
 * refresh and descriptor calls are accepted and do nothing.
 */
package com.selsavia.drivers.virtual;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * Frame simulating a two line, twenty column customer display. Text written past the end of a line
 * goes on at the start of the next one; the window itself has no scrolling or descriptors.
 */
public class VirtualCustomerDisplay extends JFrame implements IVirtualCustomerDisplay {

    public static final int ROWS = 2;

    public static final int COLUMNS = 20;

    /**
     * Each row holds exactly COLUMNS chars, filled with spaces by clear, so getText always returns
     * two fixed-width lines.
     */
    private final char[][] screen = new char[ROWS][COLUMNS];

    private final JTextArea textArea = new JTextArea(ROWS, COLUMNS);

    private int cursorRow = 0;

    private int cursorColumn = 0;

    public VirtualCustomerDisplay() {
        textArea.setEditable(false);
        // A monospaced font keeps the twenty columns lined up between rows.
        textArea.setFont(new Font(Font.MONOSPACED, Font.BOLD, 17));
        textArea.setBackground(Color.BLACK);
        textArea.setForeground(Color.GREEN);
        textArea.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
        getContentPane().add(textArea);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        clear();
    }

    public void open(String name, EventCallbacks callbacks) throws JposException {
        // The frame is titled and sized here but not made visible.
        setTitle(name);
        pack();
    }

    public void close() throws JposException {
        dispose();
    }

    public void setDeviceEnabled(boolean enabled) throws JposException {
    }

    public void clearDescriptors() throws JposException {
    }

    public synchronized void clearText() throws JposException {
        clear();
    }

    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth,
            int windowHeight, int windowWidth) throws JposException {
    }

    public void destroyWindow() throws JposException {
    }

    public synchronized void displayText(String data, int attribute) throws JposException {
        write(data);
    }

    public synchronized void displayTextAt(int row, int column, String data, int attribute) throws JposException {
        if (row < 0 || row >= ROWS || column < 0 || column >= COLUMNS) {
            // 106 is the JavaPOS illegal-argument error code; valid positions are rows 0-1 and
            // columns 0-19.
            throw new JposException(106, "Position outside the display: " + row + "," + column);
        }
        cursorRow = row;
        cursorColumn = column;
        write(data);
    }

    public void refreshWindow(int viewport) throws JposException {
    }

    public void scrollText(int direction, int units) throws JposException {
    }

    public void setDescriptor(int descriptor, int attribute) throws JposException {
    }

    /** The text shown, one line per row. */
    public synchronized String getText() {
        // Written for exactly two rows; it must change if ROWS does.
        return new String(screen[0]) + "\n" + new String(screen[1]);
    }

    /**
     * Not synchronized itself; it runs from the constructor or from the synchronized clearText.
     */
    private void clear() {
        for (int r = 0; r < ROWS; r++) {
            java.util.Arrays.fill(screen[r], ' ');
        }
        cursorRow = 0;
        cursorColumn = 0;
        textArea.setText(getText());
    }

    private void write(String data) {
        // Wraps at column 20 onto the next row and drops any chars past the last row; data must
        // not be null.
        for (int i = 0; i < data.length() && cursorRow < ROWS; i++) {
            screen[cursorRow][cursorColumn++] = data.charAt(i);
            if (cursorColumn == COLUMNS) {
                cursorColumn = 0;
                cursorRow++;
            }
        }
        // Once the last row is filled, the cursor is held on the bottom-right cell. Example:
        // cursor (1,15) and data ABCDEFGH put ABCDE in columns 15-19, drop FGH and leave the
        // cursor at (1,19).
        if (cursorRow == ROWS) {
            cursorRow = ROWS - 1;
            cursorColumn = COLUMNS - 1;
        }
        textArea.setText(getText());
    }
}
