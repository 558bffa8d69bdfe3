package com.selsavia.pos.presentation.view.shared;

import com.selsavia.arch.util.ui.ButtonUtils;

import java.awt.Component;
import java.awt.Container;

/**
 * @see ButtonUtils
 */
public class ButtonPanelUtilities {
    /**
     * Dispone in griglia i primi 90 componenti del container.
     */
    public static void makeGrid(Container c, int tableSize, PosUiConfiguration pc) {
        makeGrid(c, tableSize, 0, 90, pc);
    }

    /**
     * @param container il pannello che contiene i bottoni.
     * @param k indice del primo bottone da considerare visibile.
     * @param n quanti bottoni in tutto da considerare visibili..
     * @param pc
     */
    public static void makeGrid(Container container, int tableSize, int k, int n, PosUiConfiguration pc) {
        ButtonUtils.changeResolution(pc.getFrameDimension());
        int buttonCount = container.getComponentCount();
        int bottomIndex = k + n;
        for (int i = k; i < buttonCount; i++) {
            Component c = container.getComponent(i);
            if (i >= bottomIndex)
                c.setVisible(false);
            else {
                int hDim = 1;
                int vDim = 1;
                if (c instanceof IGridComponent) {
                    hDim = ((IGridComponent) c).getH();
                    vDim = ((IGridComponent) c).getV();
                }
                c.setBounds(ButtonUtils.getButtonBounds(tableSize, i, hDim, vDim));
            }
        }
    }
}
