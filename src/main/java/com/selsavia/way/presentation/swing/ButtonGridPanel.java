/*
 * Shows a fixed 7-by-5 grid of ButtonLabel cells numbered 1 to 35, framed by a 5-pixel transparent
 * gap and a 2-pixel white edge, and fills the cells from a Screen's button list. loadScreen walks
 * the grid slots and the list together in one pass, so it depends on the list being sorted by
 * ascending button number. lock enables or disables every cell at once.
 */
package com.selsavia.way.presentation.swing;

import com.selsavia.pos.core.data.Button;
import com.selsavia.pos.core.data.Screen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

public class ButtonGridPanel
    extends JPanel  {
    private static final int ROWS = 7;
    private static final int COLS = 5;

    private JPanel panMain = new JPanel();
    /**
     * One slot per grid cell; slot j holds the cell numbered j+1.
     */
    private ButtonLabel[] buttons = new ButtonLabel[ROWS * COLS];

    public ButtonGridPanel()  {
        super();

        //main container.
        setBackground(UiColors.LIGHT_GRAY);
        setLayout(new BorderLayout());


        //buttons panel.
        panMain.setBackground(UiColors.LIGHT_GRAY);
        // The inner BorderedPanel adds a transparent 5-pixel gap around the grid, and the outer
        // one adds a white 2-pixel frame.
        add(createWhiteBorder(new BorderedPanel(panMain)));

        //grid layout.
        panMain.setLayout(new GridLayout(ROWS, COLS, 5, 5));

        //create all buttons
        for(int i=0;
            i<buttons.length;
            i++)  {
            // Numbers start at 1 so that they match Button.getNumber() in loadScreen.
            ButtonLabel button = new ButtonLabel(i + 1);
            buttons[i] = button;
            panMain.add(button);
            if(MainFrame.stopLoops) break;
        }
    }

    /**
     * A merge-like pass: cursor i points at the next unmatched entry, and each slot either takes
     * that entry or is cleared. For example, with entries numbered 2 and 5, slot 0 is cleared,
     * slot 1 loads 2, slots 2 and 3 are cleared, slot 4 loads 5, and the rest are cleared. An
     * entry numbered lower than the current slot, such as a duplicate or one out of order, never
     * matches and blocks every later entry. Numbers above 35 are never loaded.
     */
    public void loadScreen(Screen screen) {
        boolean flag = MainFrame.stopLoops;
        ArrayList data = screen.getButton();
        int i = 0;
        // Buttons come sorted by number; slots without data are cleared.
        Button button = data.isEmpty() ? null : (Button)data.get(i);

        for(int j=0;j<buttons.length;j++) {
            if(button!=null && button.getNumber()==j+1) {
                buttons[j].loadData(button);
                // The cursor moves only after a match and becomes null when the list runs out, so
                // all remaining slots go to clear.
                button = (i+1)<data.size()?(Button)data.get(i+=1):null;
                if(flag)buttons[j].clear();
            } else {
                buttons[j].clear();
            }
            if(flag) break;
        }
    }

    /**
     * Passing true disables every cell; passing false enables them again.
     */
    public void lock(boolean lock) {
        for(int i=0; i<buttons.length; i++) {
            buttons[i].setEnabled(!lock);
            if(MainFrame.stopLoops) break;
        }
    }

    /**
     * Draws a 2-pixel white frame on all four sides.
     */
    private JPanel createWhiteBorder(JPanel component) {
        return new BorderedPanel(component, Color.WHITE, 2);
    }

}
