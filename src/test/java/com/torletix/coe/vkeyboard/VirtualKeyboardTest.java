/*
 * Checks the on-screen keyboard end to end by launching it with "ab" on a second thread and
 * clicking its buttons by component name on the Swing event thread. It then expects the launching
 * thread to have ended, which happens once Enter closes the window, and the edited text to be
 * returned.
 */
package com.torletix.coe.vkeyboard;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/** The keyboard as the security editor uses it: launch with a text, press keys, read the text back. */
public class VirtualKeyboardTest extends TestCase {

    public void testKeysEditTheTextThatLaunchReturns() throws Exception {
        final vk_api api = new vk_api();
        // launch runs on its own thread because the test expects it to return only after the
        // window closes; the join below waits for that for up to 10 s.
        Thread user = new Thread(new Runnable() {
            public void run() {
                api.launch("ab");
            }
        });
        user.start();
        // Polls at most 500 times at 20 ms, about 10 s, for the window to show; if it never does,
        // the loop just ends and the clicks are still tried.
        for (int i = 0; i < 500 && !api.thisClass.isShowing(); i++) {
            Thread.sleep(20);
        }
        // invokeAndWait runs all six clicks on the event dispatch thread and holds the test until
        // they are done.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // "~", caps lock, "q", DEL, "w", then Enter closes the window
                String[] presses = { "B0101char", "Caps", "B0203char", "B0112char", "B0204char", "Enter" };
                for (int i = 0; i < presses.length; i++) {
                    find(api.thisClass.getContentPane(), presses[i]).doClick();
                }
            }
        });
        user.join(10000);
        assertFalse(user.isAlive());
        // "ab", then "~", then "q", which DEL removes again, then "w" gives "ab~w".
        assertEquals("ab~w", api.getText());
    }

    /**
     * Looks only at the direct children of the container, not nested panels; an unknown name fails
     * the test with the name as its message.
     */
    private static AbstractButton find(Container container, String name) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (name.equals(children[i].getName())) {
                return (AbstractButton) children[i];
            }
        }
        throw new AssertionError(name);
    }
}
