/*
 * Starts the point-of-sale runtime from three command-line arguments (store database path, local
 * file path, service name) and drives the Swing operator view with made-up sale data for manual
 * checking. Licensing, databases, configuration and the event recorder are loaded behind a splash
 * screen. It then fixes US number formatting and the image source, and builds a View with item
 * lines and two tenders. Next it creates the operator view and queues a series of UiRequest
 * objects to UIController. It ends with dialogs through UiSyncConnector and prints what they
 * return.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.licenseRegister.PosLicenseHandler;
import com.selsavia.arch.loader.CommandLineRequest;
import com.selsavia.arch.loader.DatabaseLoader;
import com.selsavia.arch.loader.FrameRepository;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.arch.view.ItemTenderView;
import com.selsavia.arch.view.ItemView;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewTimes;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.pos.core.controller.PosConfigurationHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.presentation.controller.UIController;
import com.selsavia.pos.presentation.view.shared.ImagesRepository;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Tester class for swing/awt operator view for debug purposes
 * 
 * 
 */
public class SwingTester {

    /**
     * Loads the store database and opens the swing operator view with test data.
     * 
     * @param args store database path, local file path and service name.
     * @throws CloneNotSupportedException
     * @throws UiException
     */
    public static void main(String[] args)
        throws CloneNotSupportedException, UiException {
        System.out.println("Starting swing tester... Please wait! ;)");
        // All three arguments are required; with fewer, indexing throws before the splash opens.
        final String storeDbLocation = args[0];
        final String localFileLocation = args[1];
        final String serviceName = args[2];
        // Declared outside the try so the catch can test whether the service lookup assigned it.
        Service service = null;

        try {
            SplashController.open();
            // Build the loader request from the command line arguments
            CommandLineRequest request =
                new CommandLineRequest(new String[] { "-storedbpath" +
                        storeDbLocation, "-localfile" + localFileLocation });
            PosLicenseHandler.getInstance().initialize();
            PosLicenseHandler.getInstance().getCurrentRegistry();
            // This reads total heap size, not free memory, so the later Memory line prints how
            // much the heap grew across loading. That figure can be zero or negative.
            long freeMemoryBeforeLoad = Runtime.getRuntime().totalMemory();
            long beforeLoad = System.currentTimeMillis();
            DatabaseLoader databaseLoader = new DatabaseLoader(request);
            databaseLoader.load(127);

            // Any failure in this block is printed and the splash is closed. If service is still
            // null, main then returns before the view is constructed; otherwise it carries on.
            service =
                (Service) StoreDB.getInstance().getServices().getService()
                    .get(serviceName);
            // PosDB receives the chosen service first; PosDB.load and the EventRecorder section
            // read below use the same object.
            PosDB.getInstance().setService(service);
            PosConfigurationHelper.load(127);
            System.out.println("XML Files loaded..\nTime: " +
                (System.currentTimeMillis() - beforeLoad));
            System.out.println("Memory: " +
                (Runtime.getRuntime().totalMemory() - freeMemoryBeforeLoad));
            PosDB.getInstance().load(service);
            // The cast assumes the service configuration has an EventRecorder entry that is a
            // Section; its raw parameter table is passed to the recorder as is.
            Hashtable properties = ((Section) service
                    .getConfiguration().getSection().get("EventRecorder")).getParameter();
            PosDB.getInstance().getEventRecorder().onInitialize(properties);
            // The splash is closed here on success, and in the catch below after an exception.
            SplashController.close();
        } catch (Exception e) {
            e.printStackTrace();
            SplashController.close();
            if (service == null)
                return;
        }

        // Formatting is fixed to US with at least two fraction digits before any view or request
        // is built.
        I18nMessage.getInstance().setDefaultLocalization(Locale.US);
        NumberHelper.setLocale(Locale.US);
        NumberHelper.setMinimumFractionDigits(2);

        ImagesRepository.getInstance().setImageGetResolution(new Dimension(800,
                                                                           600));
        // The archive path is plain concatenation with a backslash, so the store path needs its
        // own trailing separator, e.g. "C:\store\" gives "C:\store\images\repository.zip".
        ImagesRepository.getInstance().setSource(
                storeDbLocation + "images\\repository.zip");

        IItemView itemView1 = new ItemView();
        itemView1.setQuantity(999);
        itemView1.setDescription("Item 1");
        itemView1.setTotalPrice(new java.math.BigDecimal("1.1"));

        IItemView itemView2 = new ItemView();
        itemView2.setQuantity(10);
        itemView2.setDescription("Item 2");
        itemView2.setTotalPrice(new java.math.BigDecimal("2.2"));
        itemView2.setLevel(1);

        IItemView itemView3 = new ItemView();
        itemView3.setQuantity(100);
        itemView3.setDescription("Item 3");
        itemView3.setTotalPrice(new java.math.BigDecimal("3.3"));

        ItemTenderView tender1 = new ItemTenderView();
        tender1.setDescription("Credit card");
        tender1.setValue(new BigDecimal("21.50"));
        ItemTenderView tender2 = new ItemTenderView();
        tender2.setDescription("Dinheiro");
        tender2.setValue(new BigDecimal("40.75"));

        // The list starts with itemView1 and gets three more lines per loop pass, 91 lines in all.
        ArrayList items = new ArrayList();
        items.add(itemView1);

        ArrayList tenders = new ArrayList();
        tenders.add(tender1);
        tenders.add(tender2);

        View view = new View();
        view.setOrderKey("POS002:23");
        view.setItemTenderView(tenders);
        view.setItemView(items);
        view.setSelectedProductCodeIndex(1);

        // Each pass adds lines at the default level and at levels 1 and 2. For example, i=2 gives
        // quantities 2, 20 and 102, codes "1002", "2002" and "3002", and display order 200 on the
        // first line.
        for (int i = 0; i < 30; i++) {
            IItemView itemView4 = new ItemView();
            itemView4.setQuantity(i);
            itemView4.setDescription("Item " + i);
            // The product here is a whole number, so BigDecimal(double) yields an exact integer
            // such as 3 for i=2.
            itemView4.setTotalPrice(new BigDecimal((double) (1 * (i + 1))));
            itemView4.setItemCode("100" + i);
            itemView4.setDisplayOrder(i * 100);

            IItemView itemView5 = new ItemView();
            itemView5.setQuantity(10 * i);
            itemView5.setDescription("Item 2");
            // BigDecimal(double) keeps the double's exact binary value, so 2.20*(i+1) generally
            // gives a long fraction rather than a two-place amount.
            itemView5.setTotalPrice(new BigDecimal(2.20 * (i + 1)));
            itemView5.setLevel(1);
            itemView5.setItemCode("200" + i);

            IItemView itemView6 = new ItemView();
            itemView6.setQuantity(100 + i);
            itemView6.setLevel(2);
            itemView6.setDescription("Item 3");
            itemView6.setTotalPrice(new BigDecimal(3.30 * (i + 1)));
            itemView6.setItemCode("300" + i);

            items.add(itemView4);
            items.add(itemView5);
            items.add(itemView6);
        }

        view.setViewTimes(new ViewTimes());
        // The workflow queue manager at index 0 is signalled here, before the view is built, and
        // again as the last step of main.
        WflQueueMgr.getInstance(0).notifyThread();
        // The view is built from the service's UserInterface section and is not kept in a
        // variable; showAllFrames then displays the frames.
        new SwingOperatorView((Section) service
                .getConfiguration().getSection().get("UserInterface"));
        FrameRepository.showAllFrames();

        UiRequest uiRequest;

        uiRequest = new UiRequest();
        uiRequest.setOperator("Nome do operador");
        uiRequest.setScreenSize(new Dimension(640, 480));
        uiRequest.setScreenID(2);
        // The controller is started before the first request is queued. The requests that follow
        // differ in operator, screen size and quantity indicator, and only the third carries the
        // test View.
        UIController.getInstance().start();
        UIController.getInstance().addRequest(uiRequest);


        uiRequest = new UiRequest();
        uiRequest.setOperator("Nome 2 :)");
        uiRequest.setQuantityIndicator(15);
        uiRequest.setScreenSize(new Dimension(800, 600));
        UIController.getInstance().addRequest(uiRequest);

        uiRequest = new UiRequest();
        uiRequest.setOperator("Nome 3 :| :| :|");
        uiRequest.setQuantityIndicator(-1);
        uiRequest.setView(view);
        uiRequest.setScreenSize(new Dimension(1024, 768));
        UIController.getInstance().addRequest(uiRequest);

        uiRequest = new UiRequest();
        // Sets title bar slot 2 to the text "true".
        uiRequest.setTitleBarValue(2, "true");
        uiRequest.setScreenSize(new Dimension(800, 600));
        UIController.getInstance().addRequest(uiRequest);

        uiRequest = new UiRequest();
        uiRequest.setTitleBarValue(0, "POS 1234");
        
        // The title request built above waits one second before being queued, and a screen-ID 1
        // request follows it.
        ThreadHandler.sleep(SwingTester.class, 1000L);
        UIController.getInstance().addRequest(uiRequest);
        uiRequest = new UiRequest();
        uiRequest.setScreenID(1);
        UIController.getInstance().addRequest(uiRequest);

        // Screens 3 and 5 are loaded through UiConnector directly rather than as UiRequest
        // objects.
        UiConnector.getInstance().loadScreen(3);
        UiConnector.getInstance().loadScreen(5);

        // Both prev[0] and prev[1] are printed, so the returned array must hold at least two
        // entries.
        String prev[] =
            UiSyncConnector.getInstance().showPrintPreview("Teste\nde\nPreview");
        System.out.println("prev[0]: " + prev[0] + " - prev[1]: " + prev[1]);
        // Prints the index that showListChooser returns for the four labels given.
        System.out
            .println("Selected item index: " +
                UiSyncConnector
                    .getInstance()
                    .showListChooser(Arrays.asList(new String[] { "Item 1",
                                                                  "Item 2",
                                                                  "Item 3", ";)" })));

        // The same three file names are passed in both arrays.
        System.out.println("Image cliked: " +
            UiSyncConnector.getInstance().showImageButtons("Título ;)",
                                                           "Mensagem!",
                                                           new String[] { "btn0001.png",
                                                                          "btn0002.png",
                                                                          "btn0003.png" },
                                                           new String[] { "btn0001.png",
                                                                          "btn0002.png",
                                                                          "btn0003.png" }));

        UiConnector.getInstance().swapSalePanel("East");
        // uiRequest still refers to the screen-ID 1 request, so that same object is queued a
        // second time after the panel swap.
        UIController.getInstance().addRequest(uiRequest);
        WflQueueMgr.getInstance(0).notifyThread();
    }
}
