/*
 * Tracks which clickable view components are pressed and fires their actions when the left mouse
 * button is released. mousePressed delegates to mouseEntered, which selects the component and
 * records it as the pressed button, the pressed item or the sale line to fire. mouseExited drops
 * the button and item records, and mouseReleased passes the recorded components' actions to the UI
 * controller. The sale line fields are static, so every instance and setSelectedLine share them;
 * the button and item records belong to each instance. While locked, the press, exit and release
 * handlers do nothing.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.pos.presentation.controller.UIController;
import com.selsavia.pos.presentation.view.shared.IExecutableViewComponent;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

final class SwingMouseEvents implements MouseListener {

    /**
     * Double click events
     *
     * @param me MouseEvent
     * */
    public void mouseClicked(MouseEvent me) {
        // Only even click counts are forwarded: a count of 2 or 4 reaches the listener, but 1 or 3
        // does not.
        if (lineDblClickListener != null && (me.getClickCount() % 2) == 0)
            lineDblClickListener.mouseClicked(me);
    }

    public void mouseEntered(MouseEvent me) {
        boolean mustDisableThem = SalePanel.loopGuard;

        if (locked || !SwingUtilities.isLeftMouseButton(me))
            return;

        if (me.getComponent() instanceof IExecutableViewComponent)
        {
            IExecutableViewComponent executableComponent = (IExecutableViewComponent) me.getComponent();

            // An event with the same timestamp as the release that last fired actions is ignored,
            // so that event does not select the component again.
            if (executableComponent.canBeSelected()
                && lastReleaseWhen != me.getWhen()) {
                if (executableComponent instanceof NPButton) {
                    //previous pressed button
                    disableComponent(pressedButton);

                    //new pressed button
                    pressedButton = executableComponent;
                    // With SalePanel.loopGuard clear, a button is selected and handled here alone;
                    // otherwise control falls through to the checks below.
                    if (!mustDisableThem) {
                        executableComponent.setSelected(true);
                        return;
                    }
                }

                if (executableComponent instanceof SaleLine) {
                    // A line counts as newly pressed when it is a different component or its
                    // primary item code differs from the stored one, so sublines shown by the same
                    // component are told apart. Only a newly pressed line is armed to fire on
                    // release.
                    if ((lastLine != executableComponent)        ||
                            (((SaleLine) executableComponent).primaryItemCode().equals(lastItemCode) == false)) {

                        //disable last line
                        disableComponent(lastLine);

                        //register line, consider to be entered as pressed
                        lastLine = executableComponent;
                        lineToFire = lastLine;
                        lastItemCode = ((SaleLine) executableComponent).primaryItemCode();

                        if (mustDisableThem) {
                            disableComponent(pressedItem);
                            pressedItem = executableComponent;
                        }
                    }
                }
                else {
                    //previous pressed component
                    disableComponent(pressedItem);

                    //new pressed component
                    pressedItem = executableComponent;
                }

                executableComponent.setSelected(true);
            }
        }
    }

    /**
     * set selected line 
     *
     * @param selectedLine : selected line view.
     */
    public static synchronized void setSelectedLine(IExecutableViewComponent selectedLine) {
        // Selects a line without arming it: clearing lineToFire means the next release does not
        // fire this line's action. The line is selected even if it was already the last one.
        if (lastLine != selectedLine) {
            disableComponent(lastLine);
            lastLine = selectedLine;
            lineToFire = null;
        }
        selectedLine.setSelected(true);
    }


    /**
     * deselect component 
     *
     * @param component : component view.
     **/
    private static void disableComponent(IExecutableViewComponent component) {
        if (component != null) {
            component.setSelected(false);
        }
    }

    synchronized void releasePressedButton() {
        //button
        disableComponent(pressedButton);
        // Sale line records are left as they are; only the button and item records are cleared.
        disableComponent(pressedItem);
        pressedButton = null;
        pressedItem = null;
    }

    public void mouseExited(MouseEvent me) {
        if (locked || SwingUtilities.isLeftMouseButton(me) == false) {
            return;
        }

        if (me.getComponent() instanceof IExecutableViewComponent) {
            IExecutableViewComponent executableComponent = (IExecutableViewComponent) me.getComponent();
            if (executableComponent.canBeSelected()) {
                //buttons
                if (executableComponent instanceof NPButton) {
                    // Leaving a button before release clears its record, so releasing afterwards
                    // does not fire its action.
                    disableComponent(pressedButton);
                    pressedButton = null;
                    if (!SalePanel.loopGuard) {
                        return;
                    }
                }

                //dont deactivate pressed items when exiting from a sale line
                if (executableComponent instanceof SaleLine == false) {
                    disableComponent(pressedItem);
                    pressedItem = null;
                }
            }
        }
    }

    public void mousePressed(MouseEvent me) {
        mouseEntered(me);
    }

    public void mouseReleased(MouseEvent me) {
        // The fields are copied first, so if an action run below changes them, this release still
        // fires the components captured here, in the order line, button, item.
        IExecutableViewComponent lineToFire = SwingMouseEvents.lineToFire;
        IExecutableViewComponent pressedButton = this.pressedButton;
        IExecutableViewComponent pressedItem = this.pressedItem;

        if (locked || (pressedButton == null && pressedItem == null && lineToFire == null)) {
            return;
        }

        //mouse release fires the actions of the pressed components
        lastReleaseWhen = me.getWhen();

        if (lineToFire != null) {
            UIController.getInstance().handleAction(lineToFire.getAction());
            // The line record is cleared so it fires once per press. The button and item records
            // stay until exit, unlock or releasePressedButton.
            SwingMouseEvents.lineToFire = null;
        }

        if (pressedButton != null) {
            UIController.getInstance().handleAction(pressedButton.getAction());
        }

        if (pressedItem != null) {
            UIController.getInstance().handleAction(pressedItem.getAction());
        }
    }

    private static IExecutableViewComponent lastLine = null;
    private static IExecutableViewComponent lineToFire = null;
    private String lastItemCode = null; //detect sublines
    private IExecutableViewComponent pressedButton = null;
    private IExecutableViewComponent pressedItem = null;
    /**
     * Starts at -1, so no event timestamp matches it before the first release.
     */
    private long lastReleaseWhen = -1L;
    private boolean locked;
    private MouseListener lineDblClickListener;

    void lock() {
        locked = true;
    }

    void unlock() {
        locked = false;
        // Unlocking also drops any button and item records kept from before the lock.
        releasePressedButton();
    }

    boolean isLocked() {
        return locked;
    }

    void setGlobalDoubleClickListener(MouseListener lineDblClickListener) {
        this.lineDblClickListener = lineDblClickListener;
    }
}
