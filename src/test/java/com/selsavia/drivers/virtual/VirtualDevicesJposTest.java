/*
 * Opens virtual devices through the standard JavaPOS controls. Each test adds a registry entry
 * whose service instance factory is ServiceFactory and whose service class is the virtual device.
 * It then opens the control by that logical name and checks what the device shows or records. The
 * names registered are removed after each test, so entries do not outlive the test that added
 * them.
 */
package com.selsavia.drivers.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selsavia.arch.jpos.core.ServiceFactory;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import jpos.CashDrawer;
import jpos.LineDisplay;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.PointCardRW;
import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;

import org.junit.After;
import org.junit.Test;

/**
 * Virtual devices opened by logical name through the JavaPOS controls, the registry and the project's
 * ServiceFactory, the way the wrappers open them.
 */
public class VirtualDevicesJposTest {

    /**
     * Logical names added by register, which unregister removes from the registry after each test.
     */
    private final List<String> names = new ArrayList<String>();

    /** Registers an entry as a JavaPOS configuration would; the service class goes under the key ServiceFactory reads. */
    private String register(String logicalName, Class<?> service) {
        SimpleEntry entry = new SimpleEntry();
        entry.addProperty(JposEntry.LOGICAL_NAME_PROP_NAME, logicalName);
        entry.addProperty(JposEntry.SERVICE_INSTANCE_FACTORY_CLASS_PROP_NAME, ServiceFactory.class.getName());
        // ServiceFactory's property name is a hidden literal, "" in this build
        entry.addProperty("", service.getName());
        // The entry goes into the shared registry of JposServiceLoader's manager, where any
        // control's open in this JVM can find it by logical name.
        JposServiceLoader.getManager().getEntryRegistry().addJposEntry(entry);
        names.add(logicalName);
        return logicalName;
    }

    @After
    public void unregister() {
        for (String name : names) JposServiceLoader.getManager().getEntryRegistry().removeJposEntry(name);
    }

    @Test
    public void virtualCashDrawerStopsAtItsHiddenButtonPanelPosition() throws Exception {
        String name = register("VirtualDrawerTest", CashDrawerService.class);
        CashDrawer drawer = new CashDrawer();
        try {
            // the drawer window adds its buttons at a BorderLayout position that is a hidden literal ("")
            drawer.open(name);
            fail("the drawer window was built");
        } catch (IllegalArgumentException expected) {
            // The failed open leaves the control in the closed state.
            assertEquals(jpos.JposConst.JPOS_S_CLOSED, drawer.getState());
        }
    }

    @Test
    public void virtualCustomerDisplayShowsTextOverItsTwoLines() throws Exception {
        String name = register("VirtualDisplayTest", CustomerDisplayService.class);
        LineDisplay display = new LineDisplay();
        display.open(name);
        display.claim(1000);
        // JavaPOS requires the device to be claimed and enabled before output such as displayText.
        display.setDeviceEnabled(true);

        // The text is 29 characters long and wraps after 20. The remaining 9 go to line two,
        // padded with spaces to 20, and getText joins the two lines with a newline.
        display.displayText("TOTAL 12.50         THANK YOU", 0);

        VirtualCustomerDisplay window = null;
        // The display window is found among the open frames by its title, which is the logical
        // name used to open it.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof VirtualCustomerDisplay && name.equals(frame.getTitle())) window = (VirtualCustomerDisplay) frame;
        }
        assertEquals("TOTAL 12.50         \nTHANK YOU           ", window.getText());
        display.close();
    }

    @Test
    public void printerControlPrintsOnTheFakePrinter() throws Exception {
        String name = register("FakePrinterTest", FakePrinterDriver.class);
        POSPrinter printer = new POSPrinter();
        printer.open(name);
        printer.claim(1000);
        printer.setDeviceEnabled(true);

        printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "RECEIPT 0001");

        // The text printed on the receipt station reaches FakePrinterDriver's buffer unchanged.
        assertEquals("RECEIPT 0001", FakePrinterDriver.getBuffer().toString());
        printer.close();
    }

    @Test
    public void virtualCardReaderTakesASecondInsertion() throws Exception {
        String name = register("VirtualCardTest", VirtualPointCardService.class);
        PointCardRW reader = new PointCardRW();
        reader.open(name);
        // Two rounds check that a new insertion can begin after the first one has ended.
        for (int insertion = 0; insertion < 2; insertion++) {
            reader.beginInsertion(0);
            // The card screen is the visible ScreenCard frame, and a press on its Visa label
            // chooses that card before endInsertion.
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof ScreenCard && frame.isVisible()) {
                    JLabel visa = ((ScreenCard) frame).btnVisa;
                    // The event is dispatched straight to the label at point (1,1) with a click
                    // count of 1, with no real mouse involved.
                    visa.dispatchEvent(new MouseEvent(visa, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false));
                }
            }
            reader.endInsertion();
        }
        reader.close();
    }
}
