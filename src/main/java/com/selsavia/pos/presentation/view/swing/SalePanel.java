/*
 * Displays a point-of-sale sale view as a scrollable stack of reusable SaleLine rows, with an
 * optional header split into cells. loadView is the entry point. It may run a configured script
 * customizer on the view and may clone the view to consolidate prices. It then rebuilds the rows
 * in a fixed order: header and sold items, then, for every panel type except double crew,
 * discounts, totals, tenders and order details. Finally it hides leftover rows and scrolls. Rows
 * come from saleLineList through getNextSaleLine, which reuses rows below visibleLines and appends
 * new ones past it, so visibleLines must be reset before each rebuild. Sale status bits tested
 * against the MASK constants decide which sections appear, while the nested ViewPanel hosts the
 * rows and rechecks scrolling when it is resized or shown.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.views.IItemTenderView;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.view.ItemTenderView;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance serves one display role, fixed by the salePanelType given to the constructor;
 * configure, loadView, addHeader, shouldScrollDown and paint all branch on that type.
 */
public final class SalePanel extends JPanel {

    private static final long serialVersionUID = 2575045543527830406L;

    /**
     * Assigned in the static initializer near the end of the class, which resolves the class
     * through classForName and caches it in salePanelClass.
     */
    private final static Log LOG;

    /**
     * Bit masks ANDed with view.getSaleStatus(); a nonzero result means the status has at least
     * one bit of that group set, so one status can match several masks at once.
     */
    protected static final int MASK_TOTAL = 15846;
    private static final int MASK_CLOSED = 9636;
    private static final int MASK_STORED = 64;
    private static final int MASK_VOIDED = 6144;
    private static final int MASK_SCROLL_DOWN = 2498;
    /**
     * Panel type codes passed to the constructor; any other value falls through every switch and
     * leaves configure with a null font and background.
     */
    public static final int SALE_PANEL_TYPE_MAIN = 0;
    public static final int SALE_PANEL_TYPE_DOUBLE_CREW = 1;
    public static final int SALE_PANEL_TYPE_SECONDARY = 2;
    public static final int SALE_PANEL_TYPE_RECALL_BY_IMAGE = 3;

    /**
     * Shared by all instances: built only by the first configure call from
     * config.getSaleLineTotalSpacesBeforeDescription and never rebuilt, so a later configuration
     * with another count does not change it.
     */
    private static String spacesBeforeDescription = null;

    /**
     * Labels resolved once, during class initialization, through I18nMessage, using keys produced
     * by decode; afterwards they are reused for every panel and every view.
     */
    private static final String SUB_TOTAL = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final String TAX = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final String TOTAL = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final String TOTAL_IN = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final String TOTAL_OUT = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final String CHANGE = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final String ORDER_ID = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final String MAJOR_MINOR = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final String END_OF_SALE = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final String ORDER_VOIDED = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final String ORDER_STORED = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));


    // panel holding the sale lines...
    private final ViewPanel itemsPanel = new ViewPanel(this);

    // list of SaleLine object to display data...
    private final List saleLineList = new ArrayList();

    // the count of lines used...
    private int visibleLines = 0;

    // reference to the configuration object...
    private final PosUiConfiguration config;

    // the type of panel...
    private final int salePanelType;

    // the selected line...
    private SaleLine selected = null;

    // reference to the loaded view...
    private IView loadedView = null;

    // the header
    private JPanel header = new JPanel();

    /**
     * Session context key under which createPictureBuffer looks up image bytes; while it is null,
     * createPictureBuffer leaves pictureIcon as it is.
     */
    private String pictureKey = null;
    /**
     * Static, so calling setShowOrder on any instance changes how every recall-by-image panel
     * paints its picture.
     */
    private static boolean isShowOrder = false;

    public void setPictureKey(final String pictureKey) {
        this.pictureKey = pictureKey;
    }

    public void setShowOrder(final boolean isShowOrder) {
        SalePanel.isShowOrder = isShowOrder;
    }

    /**
     * Image built by createPictureBuffer; paint draws it only on recall-by-image panels, and a
     * null icon means no picture is drawn.
     */
    ImageIcon pictureIcon = null;

    /**
     * Children are painted first and the picture afterwards, so the image lies over the rows.
     * Without show-order, the full image covers the panel, inset by 2 px, and the method returns.
     * With show-order, the image is drawn with the configured alpha and narrowed by the scrollbar
     * width while the bar is showing. For example, a width of 400 with a 16 px bar gives an image
     * width of 400-6-16=378. The old composite is restored afterwards so that later painting on
     * this Graphics is not translucent.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if ((pictureIcon != null) && (salePanelType == SALE_PANEL_TYPE_RECALL_BY_IMAGE)) {
            if (!isShowOrder) {
                g.drawImage(pictureIcon.getImage(), 2, 2, getWidth() - 6, getHeight() - 4, null, this);
                return;
            } else {
                Composite composite = ((Graphics2D) g).getComposite();
                AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        config.getPictureTransparency());
                ((Graphics2D) g).setComposite(alpha);
                g.drawImage(pictureIcon.getImage(), 2, 2,
                        scroller.getVerticalScrollBar().isShowing() ?
                                getWidth() - 6 - scroller.getVerticalScrollBar().getWidth() :
                                getWidth() - 6,
                        getHeight() - 4, null, this);
                ((Graphics2D) g).setComposite(composite);

            }
        }
    }

    /**
     * Read from config in the constructor before headerCells is allocated; headerCells always has
     * exactly this many labels, and loops over the cells use this count.
     */
    private int totalCellsOnHeader = 1;
    private JLabel[] headerCells;
    // the header cell size...
    private java.awt.Dimension headerCellSz = null;
    // the panel scroller...
    private final JScrollPane scroller = new JScrollPane();

    /**
     * constructor
     *
     * @param config      the ui configuration object...
     * @param salePanelType the sale panel type
     */
    public SalePanel(final PosUiConfiguration config, final int salePanelType) {
        // The order matters: totalCellsOnHeader must be read before headerCells is sized, and
        // configure runs after itemsPanel exists because it sets that panel's font. pictureKey is
        // still null at this point, so createPictureBuffer loads nothing; callers set the key and
        // call it again to get an image.
        super();
        this.config = config;
        setLayout(new BorderLayout());
        this.salePanelType = salePanelType;
        totalCellsOnHeader = getUiConfiguration().getSalePanelHeaderCells();
        // Rows stack vertically and the items panel stays non-opaque, so the panel background or
        // picture shows through between the rows.
        itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));
        itemsPanel.setOpaque(false);
        itemsPanel.setBackground(null);
        itemsPanel.setFont(null);
        scroller.getViewport().setView(itemsPanel);
        scroller.getViewport().setOpaque(false);
        scroller.setHorizontalScrollBarPolicy(
                javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setForeground(null);
        scroller.setFont(null);
        scroller.setBackground(null);
        scroller.setBorder(null);
        scroller.setOpaque(false);
        // Blit scrolling copies the pixels already shown and repaints only the newly exposed
        // strip.
        scroller.getViewport().setScrollMode(javax.swing.JViewport.BLIT_SCROLL_MODE);
        // Each scroll-arrow step moves 200 pixels.
        scroller.getVerticalScrollBar().setUnitIncrement(200);
        // The items panel listens to its own resize and show events, so that checkScroll runs
        // again whenever the row area changes size.
        itemsPanel.addComponentListener(itemsPanel);
        header.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        // Stays hidden until addHeader receives non-empty text on a main panel.
        header.setVisible(false);
        header.setFont(null);
        headerCells = new JLabel[totalCellsOnHeader];
        for (int i = 0; i < totalCellsOnHeader; i++) {
            headerCells[i] = new JLabel();
            headerCells[i].setHorizontalAlignment(JLabel.CENTER);
            headerCells[i].setFont(null);
            header.add(headerCells[i]);
        }
        // Header and scroller are placed in the BorderLayout using constraint strings held in
        // texts.
        add(header, texts[7]);
        add(scroller, texts[8]);
        configure();
        createPictureBuffer();
    }

    /**
     * load the picture stored in the session context under the picture key...
     */
    public void createPictureBuffer() {
        // The session value must be a byte array, or the cast throws ClassCastException. A missing
        // value clears pictureIcon, so paint stops drawing it. No repaint is requested here.
        if (pictureKey != null) {
            final Object pictureObject = SessionContext.getInstance().get(pictureKey);
            if (pictureObject != null) {
                byte[] buffer = (byte[]) pictureObject;
                pictureIcon = new ImageIcon(buffer);
            } else
                pictureIcon = null;
        }

    }

    /**
     * Splits struct on '|' and puts one part in each cell. For more than one cell, it returns
     * until loadView has computed headerCellSz. A part's cell is resized when align is true, or
     * when its width differs and the part count equals the cell count. With fewer parts than
     * cells, unused cells shrink to width 0 and the last used cell grows: 4 cells of 100 with
     * "A|B" set cell 1 to 200 at i=2, then to 300 at i=3. A single cell takes the whole struct,
     * '|' included.
     */
    private void updateHeaderCells(final String struct, final boolean align) {
        if (totalCellsOnHeader > 1 && headerCellSz == null)
            return;
        if (totalCellsOnHeader > 1) {
            String[] strings = StringHelper.splitOnChar(struct, '|');
            int count = 1;
            for (int i = 0; i < totalCellsOnHeader && strings != null; i++) {
                if (i < strings.length) {
                    if (align || (headerCells[i].getPreferredSize().getWidth() != headerCellSz.width
                            && totalCellsOnHeader == strings.length))
                        headerCells[i].setPreferredSize(headerCellSz);
                    headerCells[i].setText(strings[i]);
                } else {
                    // widen the last used cell over the unused ones...
                    final java.awt.Dimension dim = new java.awt.Dimension(
                            headerCellSz.width * ++count, headerCellSz.height);
                    if (headerCells[strings.length - 1].getPreferredSize().getWidth() != dim.width) {
                        headerCells[i].setPreferredSize(new java.awt.Dimension(0,
                                headerCellSz.height));
                        headerCells[i].setText(null);
                        headerCells[strings.length - 1].setPreferredSize(dim);
                        headerCells[strings.length - 1].setText(
                                headerCells[strings.length - 1].getText());
                    }
                }

            }
        } else
            headerCells[0].setText(struct);
    }

    /**
     * get the sale line scroller...
     *
     * @return then <link>JScrollPane/link> instance...
     */
    protected JScrollPane getScroller() {
        // Exposes the scroll pane that wraps itemsPanel; its viewport is what loadView hides and
        // shows and what scrollToRect scrolls.
        return scroller;
    }

    /**
     * reconfigure the panel...
     */
    public void configure() {
        // Can be called again to reapply the configuration. A transparency flag leaves the
        // background null, which makes the panel non-opaque. Main, secondary and recall-by-image
        // panels share the sale panel settings, while double crew uses its own. The bevel border
        // is drawn only when configured, using the brighter and darker shades of one border color.
        if (spacesBeforeDescription == null)
            spacesBeforeDescription = StringHelper.replicate(' ',
                    config.getSaleLineTotalSpacesBeforeDescription());
        javax.swing.border.Border border = null;
        java.awt.Color background = null;
        java.awt.Font font = null;

        switch (salePanelType) {
            case SALE_PANEL_TYPE_MAIN:
            case SALE_PANEL_TYPE_SECONDARY:
                if (!config.isSalePanelTransparency())
                    background = config.getSalePanelBackground();
                font = config.getSalePanelFont();
                break;
            case SALE_PANEL_TYPE_DOUBLE_CREW:
                if (!config.isDoubleCrewPanelTransparency())
                    background = config.getDoubleCrewPanelBackground();
                font = config.getDoubleCrewFont();
                break;
            case SALE_PANEL_TYPE_RECALL_BY_IMAGE:
                if (!config.isSalePanelTransparency())
                    background = config.getSalePanelBackground();
                font = config.getSalePanelFont();
                break;
        }
        if (config.isShowSalePanelBorder())
            border = BorderFactory.createBevelBorder(BevelBorder.RAISED,
                    config.getSalePanelBorderColor().brighter(),
                    config.getSalePanelBorderColor().darker());
        setOpaque((background != null));
        setBackground(background);
        setBorder(border);
        setFont(font);
        itemsPanel.setFont(font);
    }

    /**
     * get a reference to the next sale line available on panel...
     *
     * @return then <link>SaleLine</link> instance...
     */
    private SaleLine getNextSaleLine() {
        // Reuses the row at index visibleLines when one exists, clearing it first, or else creates
        // a row and adds it to the list, to itemsPanel and as a viewport listener. For example,
        // with 5 rows stored and visibleLines 3, row 3 is reused; with visibleLines 5, a sixth row
        // is made. Rows are never removed; clearFrom only hides them.
        SaleLine next = null;
        if (visibleLines < saleLineList.size()) {
            next = (SaleLine) saleLineList.get(visibleLines);
            next.clear();
        } else {
            next = new SaleLine(this);
            next.setOpaque(false);
            saleLineList.add(next);
            itemsPanel.add(next);
            scroller.getViewport().addComponentListener(next);
        }
        next.setVisible(true);
        ++visibleLines;
        return next;
    }

    /**
     * Runs the configured script with the view as its only argument. The class from texts[3] is
     * loaded once and cached in stringClass. The method returns true only when the script ran
     * without throwing; failures are logged and give false, and so does having no script
     * configured.
     */
    private boolean customizeView(final IView view) {
        final String nps = config.getSalePanelNPSViewCustomizer();
        if (nps != null) {
            try {
                NPSProcessor.executeUiFunction(nps, new Object[] { view },
                        stringClass == null ? (stringClass = classForName(texts[3])) : stringClass,
                        true);
                return true;
            } catch (Throwable t) {
                LOG.error(texts[2] + nps + texts[1], t);
            }
        }
        return false;
    }

    /**
     * load the view into the display...
     *
     * @param view use null to clear the view instance...
     */
    public void loadView(final IView view) {
        // The viewport is hidden while the rows are rebuilt and shown again once they are
        // complete. A null view clears the panel and returns early.
        SaleLine selectedLine = null;
        try {
            scroller.getViewport().setVisible(false);
            if (view == null) {
                clear();
                return;
            }
            customizeView(view);
            loadedView = checkView(view);
            selectedLine = null;
            // The previous row count is kept so that rows used last time but not this time can be
            // hidden. For example, old 12 and new 8 calls clearFrom(8), which hides rows 8 to 11.
            final int old = visibleLines;
            visibleLines = 0;
            addHeader(loadedView.getHeader());
            selectedLine = showSoldItems(loadedView);
            // Double-crew panels show only the header and the sold items.
            if (salePanelType != SALE_PANEL_TYPE_DOUBLE_CREW) {
                showDiscounts(loadedView);
                showTotals(loadedView);
                showTenders(loadedView);
                showOrderDetails(loadedView);
            }
            if (old > visibleLines)
                clearFrom(visibleLines);
            // set the display size...
            if (headerCellSz == null) {
                headerCellSz = new java.awt.Dimension(
                        (getWidth() - totalCellsOnHeader) / totalCellsOnHeader,
                        (int) (getUiConfiguration().getUiSizes().getSaleLineDimension()
                                .getHeight() * 1.08));
                header.setPreferredSize(new java.awt.Dimension(getWidth(),
                        (int) (getUiConfiguration().getUiSizes().getSaleLineDimension()
                                .getHeight() * 1.08)));
                for (int i = 0; i < totalCellsOnHeader; i++) {
                    headerCells[i].setPreferredSize(new java.awt.Dimension(
                            (getWidth() - totalCellsOnHeader) / totalCellsOnHeader,
                            (int) (getUiConfiguration().getUiSizes().getSaleLineDimension()
                                    .getHeight() * 1.08)));
                }
                // addHeader returned early for multi-cell headers because no size existed yet, so
                // the cells are filled here once the size is known.
                updateHeaderCells(loadedView.getHeader(), false);
            }
            scroller.getViewport().setVisible(true);
            // The line chosen by showSoldItems becomes the mouse selection, and its action is
            // executed through the configuration's model.
            if (selectedLine != null) {
                SwingMouseEvents.setSelectedLine(selectedLine);
                getUiConfiguration().getModel().executeAction(selectedLine.getAction());
            }
            checkScroll();
        } catch (Throwable t) {
            // Any Throwable thrown during the rebuild is logged here and not rethrown.
            LOG.error(texts[0], t);
        }
    }

    /**
     * When price consolidation is configured, a view.clone(true) is consolidated and returned
     * instead of the given view, so loadedView then holds that clone.
     */
    private IView checkView(IView view) {
        if (config.isConsolidatePricesOnVm()) {
            view = view.clone(true);
            ViewConverter.consolidatePricesOnVm(view);
        }
        return view;
    }

    /**
     * return true if the panel should scroll down to the last line...
     */
    private boolean shouldScrollDown(final IView view) {
        // Only a main panel whose status has a bit in MASK_SCROLL_DOWN scrolls to its last row; a
        // null view never does.
        return (view == null || salePanelType != SALE_PANEL_TYPE_MAIN) ? false :
                ((view.getSaleStatus() & MASK_SCROLL_DOWN) > 0);
    }

    /**
     * get the current view into the sale panel...
     *
     * @return the view instance
     */
    public IView getLoadedView() {
        return loadedView;
    }

    /**
     * Runs only when the status has a bit from any of the four masks. Closed takes precedence over
     * stored, and stored over voided, so a status with only total bits passes the outer test but
     * adds nothing.
     */
    private void showOrderDetails(final IView view) {
        final int saleStatus = view.getSaleStatus();
        if ((saleStatus & (MASK_TOTAL | MASK_CLOSED | MASK_VOIDED |
                MASK_STORED)) != 0) {
            // Bits of orderDetails as used below: 1 for the order id, 2 for major and minor, 4 for
            // the production side, 8 for the cash messages, 0x10 for the closing message.
            final int orderDetails = config.getOrderDetails();
            if ((saleStatus & MASK_CLOSED) != 0)
                addClosedDetails(view, orderDetails);
            else if ((saleStatus & MASK_STORED) != 0)
                addStoredDetails(view, orderDetails);
            else if ((saleStatus & MASK_VOIDED) != 0)
                addVoidedDetails(view, orderDetails);
        }
    }

    /**
     * With bit 8 set, transaction kinds 2 and 1 show only a message and no order key. Kind 9 shows
     * a message and then the order key. Every other case, including kinds 1 and 2 without bit 8,
     * shows the order key and, with bit 4, the production side. For example, orderDetails 0x13
     * with kind 5 adds the order id, then major and minor, then END_OF_SALE.
     */
    private void addClosedDetails(final IView view, final int orderDetails) {
        final int transactionKind = view.getTransactionKind();
        final boolean includeCash = (orderDetails & 8) != 0;

        if (includeCash && transactionKind == 2)
            getNextSaleLine().addText(I18nMessage.getInstance().getTextMessage(
                    texts[12]));
        else if (includeCash && transactionKind == 1)
            getNextSaleLine().addText(I18nMessage.getInstance().getTextMessage(
                    texts[15]));
        else if (transactionKind == 9) {
            getNextSaleLine().addText(I18nMessage.getInstance().getTextMessage(
                    texts[14]));
            addOrderKey(view, orderDetails);
        } else {
            addOrderKey(view, orderDetails);
            if ((orderDetails & 4) != 0 &&
                    view.getProductionSide() != null)
                getNextSaleLine().addText(view.getProductionSide()).setForeground(
                        java.awt.Color.BLUE);
        }
        if ((orderDetails & 0x10) != 0) {
            if (transactionKind == 2 ||
                    transactionKind == 1 ||
                    transactionKind == 9)
                getNextSaleLine().addText(I18nMessage.getInstance().getResourceMessage(
                        texts[13]));
            else
                getNextSaleLine().addText(END_OF_SALE);
        }
    }

    /**
     * Returns the description, id and amount of the first change tender of the view.
     */
    private static Object[] getChangeFromTenders(final IView currentView) {
        // Returns the first tender of kind 4. Category 1 uses the foreign amount and any other
        // category the local amount. A null list, or one with no kind 4 entry, gives an empty
        // description, a null id and zero.
        final List tenders = currentView.getItemTenderView();
        if (tenders != null) {
            final int total = tenders.size();
            for (int i = 0; i < total; i++) {
                if (((IItemTenderView) tenders.get(i)).getKind() == 4)
                    if (((IItemTenderView) tenders.get(i)).getTenderCategory() == 1)
                        return new Object[] { ((IItemTenderView) tenders.get(i)).getDescription(),
                                ((IItemTenderView) tenders.get(i)).getId(),
                                ((IItemTenderView) tenders.get(i)).getForeignAmount() };
                    else
                        return new Object[] { ((IItemTenderView) tenders.get(i)).getDescription(),
                                ((IItemTenderView) tenders.get(i)).getId(),
                                ((IItemTenderView) tenders.get(i)).getLocalAmount() };
            }
        }
        return new Object[] { "", null, BusinessObjectHelper.ZERO };
    }

    /**
     * Same as addVoidedDetails except that the closing message is ORDER_STORED.
     */
    private void addStoredDetails(final IView view, final int orderDetails) {
        addOrderKey(view, orderDetails);
        if ((orderDetails & 4) != 0 &&
                view.getProductionSide() != null)
            getNextSaleLine().addText(view.getProductionSide()).setForeground(
                    java.awt.Color.BLUE);
        if ((orderDetails & 0x10) != 0)
            getNextSaleLine().addText(ORDER_STORED);

    }

    /**
     * Same as addStoredDetails except that the closing message is ORDER_VOIDED.
     */
    private void addVoidedDetails(final IView view, final int orderDetails) {
        addOrderKey(view, orderDetails);
        if ((orderDetails & 4) != 0 &&
                view.getProductionSide() != null)
            getNextSaleLine().addText(view.getProductionSide()).setForeground(
                    java.awt.Color.BLUE);
        if ((orderDetails & 0x10) != 0)
            getNextSaleLine().addText(ORDER_VOIDED);
    }

    /**
     * Masking keeps the last two digits, so sequence 12345 shows as 45 and major 107 as 7. Major
     * and minor are shown only when the major is non-negative, and they are joined with no
     * separator, so major 7 and minor 3 read 73.
     */
    private void addOrderKey(final IView view, final int orderDetails) {
        long numericPart = ServiceKey.getSeqNumber(view.getOrderKey());
        int major = view.getMajor();
        if (config.isMaskOrderNumbers()) {
            numericPart %= 100;
            major %= 100;
        }
        if ((orderDetails & 1) != 0)
            getNextSaleLine().addText(ORDER_ID + texts[10] + numericPart).setForeground(
                    java.awt.Color.BLUE);
        if ((orderDetails & 2) != 0 &&
                major >= 0)
            getNextSaleLine().addText(
                    MAJOR_MINOR + texts[11] + major + "" + view.getMinor() + "").setForeground(
                    java.awt.Color.BLUE);
    }

    /**
     * Transaction kind 2 shows no tenders. The first pass adds a row for each kind 0 tender and a
     * change row for each kind 4 entry. A kind 0 tender with quantity over 1, a status equal to 1
     * or 2, an order key starting with texts[4] and category 3 is split into one row per unit,
     * each carrying the item's description, local amount and kind. A quantity of 3 therefore gives
     * three rows.
     */
    private void showTenders(final IView view) {
        if (view.getTransactionKind() == 2)
            return;
        final List tenders = view.getItemTenderView();
        if (tenders != null)
            for (int i = 0; i < tenders.size(); i++) {
                final IItemTenderView item = (IItemTenderView) tenders.get(i);
                if (item.getKind() == 0) {
                    // multiple tenders of this category are shown one line each...
                    if (item.getQuantity() > 1 &&
                            (view.getSaleStatus() == 2 ||
                                    view.getSaleStatus() == 1) &&
                            view.getOrderKey().startsWith(texts[4]) &&
                            item.getTenderCategory() == 3)
                        for (int k = 0; k < item.getQuantity(); k++) {
                            final ItemTenderView tempTender = new ItemTenderView();
                            tempTender.setDescription(item.getDescription());
                            tempTender.setValue(item.getLocalAmount());
                            tempTender.setKind(item.getKind());
                            getNextSaleLine().add(tempTender);
                        }
                    else
                        getNextSaleLine().add(item);
                }
                if (item.getKind() == 4) {
                    final Object[] tenderArray = getChangeFromTender(item);
                    getNextSaleLine().addTotal(
                            CHANGE +
                                    (ForeignCurrencyHelper.isForeignModeEnabled() ?
                                            (" " + tenderArray[0]) : ""), (String) tenderArray[1],
                            (BigDecimal) tenderArray[2]);
                }
            }
        // The loop condition stops at once unless the status is closed or voided. The scan marks
        // kind 0 tenders and stops at the first kind 4 entry. If a tender was seen before any
        // change entry, and none followed, a change row is added from getChangeFromTenders; with
        // no kind 4 entry in the list, that row carries an amount of zero.
        final int saleStatus = view.getSaleStatus();
        boolean hasTender = false;
        boolean hasChange = false;
        if (tenders != null) {
            for (final Iterator iter = tenders.iterator(); iter.hasNext() &&
                    ((saleStatus & (MASK_CLOSED | MASK_VOIDED)) != 0); ) {
                final IItemTenderView item = (IItemTenderView) iter.next();
                if (item.getKind() == 0) {
                    hasTender = true;
                    continue;
                }
                if (item.getKind() == 4) {
                    hasChange = true;
                    break;
                }
            }
            if (hasTender && !hasChange) {
                final Object[] tenderArray = getChangeFromTenders(view);
                getNextSaleLine().addTotal(
                        CHANGE +
                                (ForeignCurrencyHelper.isForeignModeEnabled() ? (" " +
                                        tenderArray[0]) : ""), (String) tenderArray[1],
                        (BigDecimal) tenderArray[2]);
            }
        }
    }

    /**
     * Note the precedence: the totals show when the status has total bits, or when the order key
     * starts with texts[4] and a tender list exists. A status equal to 2048 always uses TOTAL;
     * otherwise sale type 0 uses TOTAL_IN and type 1 uses TOTAL_OUT.
     */
    private void showTotals(final IView view) {
        if ((view.getSaleStatus() & MASK_TOTAL) != 0 ||
                view.getOrderKey() != null && view.getOrderKey().startsWith(texts[4]) &&
                        view.getItemTenderView() != null) {
            String message;
            final int saleType = view.getSaleType();
            message = null;
            final boolean isRejected = view.getSaleStatus() == 2048;
            if (!isRejected && saleType == 0)
                message = TOTAL_IN;
            else if (!isRejected && saleType == 1)
                message = TOTAL_OUT;
            else
                message = TOTAL;

            // Transaction kinds 3 and 4 add a text row before the totals, and kind 9 returns here
            // without any total row.
            if (view.getTransactionKind() == 3)
                getNextSaleLine().addText("", I18nMessage.getInstance().getTextMessage(
                        texts[6]), "");
            else if (view.getTransactionKind() == 4)
                getNextSaleLine().addText("", I18nMessage.getInstance().getTextMessage(
                        texts[5]), "");
            else if (view.getTransactionKind() == 9)
                return;
            // When the price basis is 1 or tax display is on, subtotal and tax rows are shown,
            // with no tax row for kind 2. The grand total is added only under basis 1, as amount
            // plus tax, so 10.00 plus 0.80 shows 10.80; in foreign mode it shows the foreign
            // total, labelled with the tender name.
            if (StoreDB.getInstance().getStoreProfile().getTaxDefinition().getMenuPriceBasis()
                    == 1 ||
                    StoreDB.getInstance().getStoreProfile().getTaxDefinition()
                            .getDisplayTaxOnSalePanel()) {
                getNextSaleLine().addTotal(SUB_TOTAL, null, view.getTotalAmount());
                if (view.getTransactionKind() != 2) {
                    getNextSaleLine().addTotal(TAX, null, view.getTotalTax());
                }
                if (StoreDB.getInstance().getStoreProfile().getTaxDefinition()
                        .getMenuPriceBasis() == 1) {
                    if (view.isOnForeignMode()) {
                        final String currencyPattern =
                                view.getSelectedCurrency() != null ? view.getSelectedCurrency() :
                                        view.getForeignTenderId();
                        getNextSaleLine()
                                .addTotal(message + " " +
                                                getTenderName(currencyPattern), currencyPattern,
                                        view.getForeignTotalAmount());
                    } else {

                        getNextSaleLine().addTotal(message, view.getSelectedCurrency(),
                                view.getTotalAmount().add(view.getTotalTax()));
                    }
                }
            } else if (view.isOnForeignMode()) {
                final String tenderPattern =
                        view.getSelectedCurrency() != null ? view.getSelectedCurrency() :
                                view.getForeignTenderId();
                getNextSaleLine().addTotal(message + " " + getTenderName(tenderPattern),
                        tenderPattern, view.getForeignTotalAmount());
            } else {
                getNextSaleLine().addTotal(message, view.getSelectedCurrency(),
                        view.getTotalAmount());
            }
        }
    }

    /**
     * A local-currency tender shows the store's currency symbol; any other tender shows its tender
     * name.
     */
    private String getTenderName(final String tenderCode) {
        final TenderType tenderType = StoreDB.getInstance().getTenderTypes().getTenderType(
                tenderCode);
        final boolean isLocalCurrency = tenderType.isLocalCurrency();
        return isLocalCurrency ? StoreDB.getInstance().getStoreProfile().getLocalization()
                .getCurrencySymbol() : tenderType.getTenderName();
    }

    /**
     * Discounts appear only once the sale status has total bits; they are the kind 1 entries of
     * the tender list, in list order.
     */
    private void showDiscounts(final IView view) {
        if ((view.getSaleStatus() & MASK_TOTAL) != 0) {
            final List discounts = view.getItemTenderView();
            if (discounts != null) {
                final int total = discounts.size();
                for (int i = 0; i < total; i++)
                    if (((IItemTenderView) discounts.get(i)).getKind() == 1)
                        getNextSaleLine().add((IItemTenderView) discounts.get(i));
            }
        }
    }

    /**
     * @param currentView the reference to the view object
     * @return the selected line if there is one
     */
    private SaleLine showSoldItems(final IView currentView) {

        // The local selected shadows the field of the same name; that field changes only in
        // updateLineSelection and clearFrom. Bit 0x400 of the production status sets withAddon,
        // which double-crew panels use for their background. When configured and the sale has
        // total bits, rows come from an exploded copy of the view.
        SaleLine selected = null;
        SaleLine defaultSelected = null;
        IItemView previousView = null;
        final boolean withAddon = (currentView.getProdStatus() & 0x400) > 0;
        final boolean showCanceledItems = config.isShowCanceledItems();
        ViewConverter.convertAutoCondiments(currentView, texts[9],
                SystemHelper.isOrderTaker());
        final boolean showExplodedSaleAfterTotals =
                config.showExplodedSaleAfterTotal() && (currentView.getSaleStatus() & MASK_TOTAL) >
                        0;

        final IView tempView = showExplodedSaleAfterTotals ?
                ViewConverter.convertToExplodedView(currentView, 1, true, true, true) :
                currentView;

        for (final Iterator items = tempView.getItemView().iterator(); items.hasNext(); ) {
            final IItemView current = (IItemView) items.next();
            final SaleLine line = createSaleLine(current, previousView, withAddon,
                    showExplodedSaleAfterTotals);

            // Only these items feed the separator check and the default selection: top-level
            // items, or every item in the exploded case, with a positive quantity, or any quantity
            // when canceled items are shown. The first such row becomes the fallback selection.
            if (showExplodedSaleAfterTotals || current.getLevel() == 0)
                if (current.getQuantity() > 0 || showCanceledItems) {
                    previousView = current;
                    if (defaultSelected == null)
                        defaultSelected = line;
                }
            line.add(tempView, current, showCanceledItems);
            // Only main panels select a line, matching the item code against the view's selected
            // index turned into a string.
            if (getSalePanelType() == SalePanel.SALE_PANEL_TYPE_MAIN)
                if (current.getItemCode().equals(tempView.getSelectedProductCodeIndex() + "")) {
                    selected = line;
                }
        }
        // if there is a selected line and it is a voided (canceled  with quantity zero then
        // return the default selected record...
        if (selected != null && selected.isCancelled() && !showCanceledItems &&
                defaultSelected != null)
            selected = defaultSelected;
        // if we have items then add an empty line...
        if ((tempView.getSaleStatus() & MASK_TOTAL) > 0)
            getNextSaleLine().addEmptyItem();
        return selected;
    }

    /**
     * Takes the next free row, so rows are filled in the order items arrive. On a double-crew
     * panel it also repaints the items background for this item, using the served colour when
     * withAddon is set.
     */
    private SaleLine createSaleLine(final IItemView current, final IItemView previousView,
                                    final boolean withAddon, final boolean exploded) {
        final SaleLine line = getNextSaleLine();
        if (getSalePanelType() == SalePanel.SALE_PANEL_TYPE_DOUBLE_CREW) {
            if (withAddon) {
                itemsPanel.setBackground(config.getDoubleCrewPanelBackgroundServed());
                itemsPanel.setOpaque(true);
            } else
                resetDoubleCrewBackground();
        }
        // A 2 px top border in the group colour marks a change of display group. Clearing the
        // border otherwise matters because rows are reused.
        if (shouldShowSeparator(previousView, current, exploded))
            line.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0,
                    config.getSalePanelGroupLineColor()));
        else
            line.setBorder(null);
        return line;
    }

    /**
     * Without explosion, a separator needs both items at level 0 and different display groups.
     * With explosion, it is skipped when the levels differ and the previous item is not at level
     * 0. For example, previous level 0 group 3 followed by current level 1 group 4 gets a
     * separator.
     */
    private boolean shouldShowSeparator(final IItemView previous, final IItemView current,
                                        final boolean exploded) {
        if (previous == null || current == null)
            return false;
        if (exploded) {
            if (previous.getLevel() != current.getLevel() && previous.getLevel() != 0)
                return false;
        } else if (previous.getLevel() != 0 || current.getLevel() != 0)
            return false;
        return previous.getDisplayGroup() != current.getDisplayGroup();
    }

    /**
     * Has an effect only on double-crew panels; a null configured background leaves the items
     * panel non-opaque.
     */
    private void resetDoubleCrewBackground() {
        if (salePanelType == SALE_PANEL_TYPE_DOUBLE_CREW) {
            final java.awt.Color background = config.getDoubleCrewPanelBackground();
            itemsPanel.setOpaque(!(background == null));
            itemsPanel.setBackground(background);
        }
    }

    /**
     * Reruns the customizer and refreshes the header text only if the script ran; rows and header
     * visibility are left unchanged.
     */
    public void updateHeader(final IView view) {
        if (header != null && view != null) {
            if (customizeView(view))
                updateHeaderCells(view.getHeader(), false);
        }
    }

    /**
     * add the header text to the sale panel...
     *
     * @param text the text to set
     */
    public void addHeader(final String text) {
        // Non-main panels and null or empty text hide the header. A null configured colour leaves
        // whatever colour was set earlier.
        if (salePanelType != SALE_PANEL_TYPE_MAIN || text == null || text.equals("")) {
            header.setVisible(false);
            return;
        }
        header.setVisible(true);
        final java.awt.Color headerBackground = config.getSalePanelHeaderBackgroundColor();
        final java.awt.Color headerForeground = config.getSalePanelHeaderForegroundColor();
        if (headerBackground != null) {
            header.setBackground(headerBackground);
            header.setOpaque(true);
            for (int i = 0; i < totalCellsOnHeader; i++) {
                headerCells[i].setBackground(headerBackground);
                headerCells[i].setOpaque(true);
            }
        }
        if (headerForeground != null) {
            header.setForeground(headerForeground);
            for (int i = 0; i < totalCellsOnHeader; i++)
                headerCells[i].setForeground(headerForeground);
        }
        // align is true here, so every used cell is first reset to the standard cell size before
        // the new text is set.
        updateHeaderCells(text, true);
    }

    /**
     * Clears the sale panel
     */
    public void clear() {
        // visibleLines is reset before the rows are hidden, and loadedView is cleared last, so the
        // next getNextSaleLine starts again from row 0.
        visibleLines = 0;
        clearFrom(0);
        resetDoubleCrewBackground();
        addHeader(null);
        repaint();
        loadedView = null;
    }

    /**
     * clear all sale lines from a specified index.
     *
     * @param startIndex the start index to clear lines...
     */
    public void clearFrom(final int startIndex) {
        // A negative index does nothing, and visibleLines is not changed here, so callers adjust
        // it themselves. If the selected field is among the hidden rows, selection moves to the
        // row before startIndex, or to null when startIndex is 0. For example, with selected at
        // row 9, clearFrom(6) selects row 5.
        if (startIndex >= 0)
            for (int i = startIndex; i < saleLineList.size(); i++) {
                final SaleLine line = (SaleLine) saleLineList.get(i);
                line.setBorder(null);
                line.setVisible(false);
                if (line.equals(selected))
                    selected = startIndex == 0 ? null : (SaleLine) saleLineList.get(startIndex - 1);
            }
    }

    /**
     * Get the type of this sale panel
     *
     * @return the panel type
     */
    public int getSalePanelType() {
        // Returns the type fixed at construction; showSoldItems and createSaleLine check it to
        // decide on selection and the double-crew background.
        return salePanelType;
    }

    /**
     * Methode que devuelve el objeto de configuracion del
     * patron de usuario
     *
     * @return la instancia de configuracion de la interface de usuario
     */
    public PosUiConfiguration getUiConfiguration() {
        // Returns the configuration passed to the constructor; the constructor and loadView read
        // header cell count, sizes and model through it.
        return config;
    }

    /**
     * Metodo para indicar el nuevo item seleccionado
     *
     * @param line_ El item que se desa seleccionar
     */
    public void updateLineSelection(final SaleLine line_) {
        // Stores the line as the selection and scrolls until its bounds are visible.
        selected = line_;
        final Rectangle rec = getSelectedLineBounds();
        scrollToRect(rec);
    }

    /**
     * Funcion para hacer el ajuste del scrol del panel
     */
    private void checkScroll() {
        // The scroll-down case shows the last visible row, at index visibleLines-1, and skips the
        // selection. Otherwise a selected row, if any, is scrolled into view.
        if (shouldScrollDown(loadedView)) {
            // scroll the view...
            scrollToRect(((JComponent) saleLineList.get(visibleLines - 1)).getBounds());
            return;
        }
        if (selected != null) {
            final Rectangle rec = getSelectedLineBounds();
            scrollToRect(rec);
        }
    }

    /**
     * The row bounds are in itemsPanel coordinates, so subtracting the viewport's view position
     * converts them for scrollRectToVisible. For example, row y 500 with view y 300 gives 200. The
     * rectangle passed in is changed in place.
     */
    private void scrollToRect(Rectangle rec) {
        rec.y -= scroller.getViewport().getViewPosition().y;
        scroller.getViewport().scrollRectToVisible(rec);
    }

    /**
     * With no selection, an empty rectangle at the origin is returned; after the offset in
     * scrollToRect, it scrolls the view back to the top.
     */
    Rectangle getSelectedLineBounds() {
        Rectangle rec = null;
        if (selected == null)
            rec = new Rectangle(0, 0, 0, 0);
        else
            rec = selected.getBounds();
        return rec;
    }

    /**
     * Returns the description, id and amount of the given change tender.
     */
    private static Object[] getChangeFromTender(final IItemTenderView item) {
        // Category 1 change uses the foreign amount; every other category uses the local amount.
        if (item.getTenderCategory() == 1)
            return new Object[] { item.getDescription(), item.getId(), item.getForeignAmount() };
        else
            return new Object[] { item.getDescription(), item.getId(), item.getLocalAmount() };
    }

    /**
     * get the spaces before description
     */
    public static String getSpacesBeforeDescription() {
        // Returns null until some instance has called configure.
        return spacesBeforeDescription;
    }

    /**
     * Hosts the rows and is registered as its own ComponentListener in the SalePanel constructor;
     * it reads the outer panel's fields directly.
     */
    private static final class ViewPanel extends JPanel implements java.awt.event.ComponentListener {

        private static final long serialVersionUID = -3026973484158867309L;

        private ViewPanel(final SalePanel salePanel) {
            salePanel_ = salePanel;
        }

        /**
         * Draws a red diagonal cross over the rows only on double-crew panels whose loaded sale
         * status has voided bits.
         */
        public void paint(Graphics g) {
            super.paint(g);
            if (salePanel_.loadedView != null &&
                    salePanel_.salePanelType == SalePanel.SALE_PANEL_TYPE_DOUBLE_CREW &&
                    (salePanel_.loadedView.getSaleStatus() & MASK_VOIDED) != 0) {
                g.setColor(Color.RED);
                final int w = getWidth();
                final int h = getHeight();
                g.drawLine(0, 0, w, h);
                g.drawLine(w, 0, 0, h);
            }
        }

        /**
         * Resizing moves rows, so the scroll target is recomputed; the same happens when the panel
         * is shown.
         */
        public void componentResized(final ComponentEvent e) {
            salePanel_.checkScroll();
        }

        public void componentHidden(final ComponentEvent e) {
        }

        public void componentMoved(final ComponentEvent e) {
        }

        public void componentShown(final ComponentEvent e) {
            salePanel_.checkScroll();
        }

        // reference to the sale panel...
        private final SalePanel salePanel_;
    }

    /**
     * Filled lazily by the first lookup through classForName and reused afterwards.
     */
    static Class salePanelClass;
    static Class stringClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so that field
     * initializers and the static block can call it.
     */
    static Class classForName(String source) {
        try {
            return Class.forName(source);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Copies the string's characters; only a one-character array has that character XORed with 8.
     */
    private static char[] toChars(String source) {
        char[] x;
        x = source.toCharArray();
        if (x.length == 1)
            x[0] ^= 8;
        return x;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5: 'e', 'i', 'v', '-',
     * then 8. Index 7, for example, uses 'v'. The result is interned, so equal results share one
     * String instance.
     */
    private static String decode(char[] x) {
        int l = x.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x[i] = (char) (x[i] ^ 'e');
                    break;
                case 1:
                    x[i] = (char) (x[i] ^ 'i');
                    break;
                case 2:
                    x[i] = (char) (x[i] ^ 'v');
                    break;
                case 3:
                    x[i] = (char) (x[i] ^ '-');
                    break;
                default:
                    x[i] = (char) (x[i] ^ 8);
            }
        }
        return new String(x).intern();
    }

    static {

        // Static initialization runs in textual order, so this block runs after the label fields
        // and before texts is assigned; nothing here may read texts.
        LOG = LogFactory.getLog(
                salePanelClass == null ? (salePanelClass = classForName(decode(toChars(""))))
                        : salePanelClass);
    }

    public static boolean loopGuard = false;

    /**
     * Looked up by index: 0 to 2 in log messages, 3 as the script's class name, 4 as an order key
     * prefix, 5, 6 and 12 to 15 as message keys, 7 and 8 as layout constraints, 9 for auto
     * condiments, and 10 and 11 after the order labels.
     */
    private static String[] texts = { decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")) };

}
