package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.TenderTypes;
import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.views.IItemTenderView;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.ui.MultiLineLabelUI;
import com.selsavia.arch.view.GrillScriptHandler;
import com.selsavia.pos.presentation.model.SystemActions;
import com.selsavia.pos.presentation.view.shared.IExecutableViewComponent;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * All the information in a single sale line. A sale line can contain:
 * <li>The sold item</li>
 * <li>Sub items that are linked to the parent item</li>
 * <li>totals</li>
 * <li>Messages</li>
 */
final class SaleLine extends JPanel implements ComponentListener, IExecutableViewComponent {

    private static final String[] strings;

    private static final String NATIVE_CURRENCY_DESC = I18nMessage.getInstance().getResourceMessage(decode(toChars("")));
    private static final Border RIGHT_BORDER = BorderFactory.createEmptyBorder(0, 0, 0, 3);

    /**
     * All the items to be shown in this line.
     */
    private final List itemList = new ArrayList(3);

    private final Dimension lineDimension;
    private final SalePanel saleContainer;
    private int count = 0;
    private boolean selected = false;
    private boolean canBeSelected = false;

    private IItemView primaryItem;

    /**
     * Flag to indicate that this item is for a cancelled item.
     */
    private boolean cancelledItem;

    /**
     * Creates a sale line inside the given sale panel.
     *
     * @param saleContainer Sale panel that holds this line
     */
    SaleLine(SalePanel saleContainer) {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.saleContainer = saleContainer;

        this.lineDimension = new Dimension(0, (int) Math.ceil(1.0 * this.saleContainer.getUiConfiguration().getUiSizes().getSaleLineDimension().getHeight()));
        setAlignmentX(CENTER_ALIGNMENT);
        setPreferredSize(lineDimension);
        setMinimumSize(lineDimension);
        setMaximumSize(lineDimension);

        setFont(null);
    }

    /**
     * Adds an sold item with the specified parameters
     *
     * @param itemView    Model object
     * @param itemDetails Item details (same as item anyway)
     * @param rightLeft   Whether cancelled items are added too
     */
    void add(IView itemView, IItemView itemDetails, boolean rightLeft) {
        cancelledItem = itemDetails.getQuantity() == 0;
        if (cancelledItem && !rightLeft) {
            return;
        }

        if ((count == 0)) {
            // If this is the first item in the line then register it as the primary.
            // We use this item for the select action and the item code of the line.
            this.primaryItem = itemDetails;
        }

        count++;
        canBeSelected = !(itemDetails.isAutoCondiment() || (saleContainer.getUiConfiguration().showExplodedSaleAfterTotal() && (itemView.getSaleStatus() & 0x3de6) != 0));
        ItemPanel iPanel = getNextItemPanel();
        setPanelInfomation(itemView, itemDetails, iPanel);
        checkFont(iPanel);

        iPanel.setForeground(ColorDB.getInstance().getDecodedColor(itemDetails.getColorRGB()));
        handleOpenChoiceColor(itemDetails, iPanel);

        // Let's go through and see if there are any children for this item
        List<IItemView> subItemList = itemDetails.getItems();
        for (IItemView element : subItemList) {
            add(itemView, (IItemView) element, rightLeft);
        }
    }

    private void handleOpenChoiceColor(IItemView itemDetails, ItemPanel iPanel) {
        Color openChoiceColor = saleContainer.getUiConfiguration().getOpenChoiceFGColor();
        if (openChoiceColor != null) {
            if (itemDetails.getProductType() == 4) {
                iPanel.setForeground(openChoiceColor);
                iPanel.setOpenedChoice(true);
            } else {
                iPanel.setOpenedChoice(false);
            }
        }
    }

    private void setPanelInfomation(IView itemView, IItemView itemDetails, ItemPanel iPanel) {
        if (itemDetails.isGrillLine()) {
            if ((itemDetails.getGrilledQuantity() != 0) || (itemDetails.getSpecialModifiers() != 0)) {
                iPanel.setLeft("", itemDetails.getLevel());
                iPanel.setCenter(GrillScriptHandler.getTextToDisplay(itemView, itemDetails, true, strings[(4)]), false);
                return;
            }
        }

        String priceText = null;
        if (itemView.isOnForeignMode()) {
            if (shouldShowPrice(itemDetails, itemView.getSaleStatus())) {
                priceText = NumberHelper.formatNumber(itemDetails.getForeignTotalPrice());
            } else {
                priceText = "";
            }
        } else {
            if (shouldShowPrice(itemDetails, itemView.getSaleStatus())) {
                priceText = NumberHelper.formatNumber(itemDetails.getTotalPrice());
            } else {
                priceText = "";
            }
        }

        String promoText = "";
        if (itemDetails.getQuantityPromo() > 0) {
            int[] promoQtyies = itemDetails.getPromoQuantities();
            for (int i = 0; i < promoQtyies.length; i++) {
                if (promoQtyies[i] > 0) {
                    promoText += promoQtyies[i] + SystemHelper.getPromoDescription(i) + " ";
                }
            }
        }

        if (priceText.length() == 0) {
            promoText = promoText.trim();
        }
        iPanel.setLeft(itemDetails.getQuantity() + "", itemDetails.getLevel());
        iPanel.setCenter(itemDetails.getDescription(), false);
        iPanel.setRight(promoText + priceText);
    }

    private void checkFont(ItemPanel iPanel) {
        if (cancelledItem) {
            iPanel.setFont(saleContainer.getUiConfiguration().getCancelledItemFont());
        } else {
            iPanel.setFont(null);
        }
    }

    /**
     * Returns true if the prices will be shown
     *
     * @param itemDetails Item details
     * @param saleStatus  Sale status of the view
     * @return True if the price should be shown
     */
    private boolean shouldShowPrice(IItemView itemDetails, int saleStatus) {
        return saleContainer.getSalePanelType() == 0 && itemDetails.getTotalPrice() != null && (itemDetails.getTotalPrice().signum() != 0 || saleContainer.getUiConfiguration().isShowZeroPrices()) && ((itemDetails.getShowWay() & 2) <= 0) &&
                (((saleStatus < 2)) ? saleContainer.getUiConfiguration().isShowItemPriceBeforeTotal() : saleContainer.getUiConfiguration().isShowItemPriceAfterTotal());
    }

    /**
     * Adds a line for the specified tender item view.
     *
     * @param itemDetail Tender item view, which relates to the tender being entered (e.g. VISA etc.) or a total
     */
    void add(IItemTenderView itemDetail) {
        if (itemDetail.getLocalAmount().compareTo(BusinessObjectHelper.ZERO) > 0) { //only positive amounts are shown
            final boolean showLocalCurrency = (itemDetail.getTenderCategory() == 0);
            final boolean showForeignCurrency = (itemDetail.getTenderCategory() == 1);

            if (showLocalCurrency || showForeignCurrency) {
                final String displayNumber = NumberHelper.formatNumberByTender(showLocalCurrency ? itemDetail.getLocalAmount() : itemDetail.getForeignAmount(), itemDetail.getId());
                String itemCount = "";
                if (itemDetail.getQuantity() > 1) {
                    itemCount = String.valueOf(itemDetail.getQuantity());
                }
                addText(itemCount, NATIVE_CURRENCY_DESC + (ForeignCurrencyHelper.isForeignModeEnabled() ? " " + itemDetail.getDescription() : ""), displayNumber);
            } else {
                final String displayNumber = NumberHelper.formatNumberByTender(itemDetail.getLocalAmount(), itemDetail.getId());
                addText(String.valueOf(itemDetail.getQuantity()), itemDetail.getDescription(), displayNumber);
            }
        }
    }

    void addEmptyItem() {
        canBeSelected = false;
        ItemPanel iPanel = getNextItemPanel();

        iPanel.setCenter(null, false);
        iPanel.setRight(null);
        iPanel.setLeft(null, 0);
        count++;
    }

    /**
     * Recalculates the size of the line.
     */
    private void recalculateSize() {
        int width = 0;
        if (saleContainer != null) {
            JScrollPane scroll = saleContainer.getScroller();
            if (scroll.getVerticalScrollBar().isVisible()) {
                width += scroll.getVerticalScrollBar().getWidth();
            }

            width = scroll.getWidth() - width;
        } else {
            width = lineDimension.width;
        }

        double height;
        if (saleContainer.getSalePanelType() == 1) {
            // Sub lines use the double crew line height.
            height = saleContainer.getUiConfiguration().getUiSizes().getDoubleCrewLineDimension().getHeight();
        } else {
            height = saleContainer.getUiConfiguration().getUiSizes().getSaleLineDimension().getHeight();
        }

        lineDimension.setSize(width, count * (height * 1.08));
    }

    /**
     * Update the text for the specified entry.
     *
     * @param index Index of the entry
     * @param text  New center text
     */
    public void updateText(int index, String text) {
        if (index + 1 > itemList.size()) {
            return;
        }
        ((ItemPanel) itemList.get(index)).setCenter(text, true);
    }

    /**
     * Here we get the first available item panel in the store. If it is not available then we will create it.
     *
     * @return The first free or created ItemPanel
     */
    private ItemPanel getNextItemPanel() {
        for (int n = 0; n < itemList.size(); n++) {
            ItemPanel iPanel = (ItemPanel) itemList.get(n);
            if (!iPanel.isVisible()) { //if free then assign to caller
                iPanel.setVisible(true);
                return iPanel;
            }
        }

        // No free item panels, so lets create one that is free.
        ItemPanel iPanel = new ItemPanel(this);
        iPanel.setOpaque(false);
        add(iPanel);
        itemList.add(iPanel);

        return iPanel;
    }

    /**
     * Set if this item is selected or not. If set to true then the line (including all of its children) will be
     * highlighted.
     *
     * @param selected True to select the line
     */
    public void setSelected(boolean selected) {

        if (canBeSelected()) {
            if (selected) {
                setOpaque(true);
                setBackground(saleContainer.getUiConfiguration().getSalePanelSelectedBackground());
                setForeground(saleContainer.getUiConfiguration().getSalePanelSelectedForeground());
                saleContainer.updateLineSelection(this);
            } else {
                setOpaque(false);
                setBackground(null);
                setForeground(null);
            }

            // Go through all of the sub items
            for (int i = 0; i < itemList.size(); i++) {
                ItemPanel panel = (ItemPanel) itemList.get(i);
                if (panel.isVisible()) {
                    panel.setSelected(selected);
                } else {
                    break;
                }
            }

            this.selected = selected;
        }
    }

    /**
     * Check whether this line is selected or not.
     *
     * @return Is this item selected
     */
    boolean isSelected() {
        return selected;
    }

    /**
     * Is this item cancelled?
     *
     * @return True if this item is cancelled item
     */
    boolean isCancelled() {
        return cancelledItem;
    }

    /**
     * Clears this sale line and sets its state back to zero.
     */
    void clear() {
        ItemPanel item;
        for (int n = 0; n < itemList.size(); n++) {
            item = (ItemPanel) itemList.get(n);
            item.setVisible(false);
        }

        setOpaque(false);
        setBackground(null);
        setForeground(null);
        setFont(null);
        setBorder(null);
        count = 0;
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Called when the component is resized
     *
     * @param e Component event
     */
    public void componentResized(ComponentEvent e) {
        recalculateSize();
        updateUI();
    }

    /**
     * Called when the component is shown
     *
     * @param e Component event
     */
    public void componentShown(ComponentEvent e) {
        recalculateSize();
        updateUI();
    }

    public boolean hasAction() {
        return canBeSelected();
    }

    public IAction getAction() {
        if (primaryItem != null) {
            return SystemActions.getSelectItemAction(primaryItem.getItemCode());
        }

        return null;
    }

    public boolean canBeSelected() {
        return canBeSelected && saleContainer.getSalePanelType() == 0;
    }

    void setCanBeSelected(boolean canBeSelected) {
        this.canBeSelected = canBeSelected;
    }

    /**
     * Adds a total line, formatting the value with the given currency or, if none is given, the native tender.
     *
     * @param tag          Text that will be displayed
     * @param currencyCode Currency code, or null for the native tender
     * @param value        Monetary value which will be displayed with the currency symbol
     */
    void addTotal(String tag, String currencyCode, BigDecimal value) {
        String priceAmt;
        if (currencyCode == null) {
            TenderType currentTender = TenderTypes.getNativeTender();
            if (currentTender == null) {
                priceAmt = NumberHelper.formatNumber(value);
                addText("", tag, priceAmt);
                return;
            } else {
                priceAmt = NumberHelper.formatNumberByTender(value, currentTender.getTenderId());
                addText("", tag, priceAmt);
                return;
            }
        }

        priceAmt = NumberHelper.formatNumberByTender(value, currencyCode);
        addText("", tag, priceAmt);
    }

    /**
     * Add centered text to the line
     *
     * @param centerText Text shown in the center
     * @return This line
     */
    SaleLine addText(String centerText) {
        return addText(null, centerText, null);
    }

    /**
     * Add text to the line
     *
     * @param tag        Text shown on the left
     * @param centerText Text shown in the center
     * @param value      Text shown on the right
     * @return This line
     */
    SaleLine addText(String tag, String centerText, String value) {
        canBeSelected = false;
        ItemPanel iPanel = getNextItemPanel();
        iPanel.setLeft(tag, 0);
        iPanel.setRight(value);
        iPanel.setCenter(centerText, tag == null && value == null);

        count++;
        return this;
    }

    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(strings[(1)] + itemList + "\n");
        strBuff.append(strings[(2)] + selected);
        strBuff.append(strings[(0)] + canBeSelected);
        strBuff.append(strings[(3)] + primaryItem);

        return strBuff.toString();
    }

    /**
     * Gets the item code of the primary item for this line.
     *
     * @return Item code or null if no item for this line
     */
    public String primaryItemCode() {
        if (primaryItem == null) {
            return null;
        }

        return primaryItem.getItemCode();
    }

    /**
     * Contains the actual text view within the line.
     * Each ItemPanel can contain the following views
     * <li>A Label which specifies the quantity</li>
     * <li>A Label which specifies the text of the item </li>
     * <li>A Label which specifies the price of the item and any promotions</li>
     * As an option a sub item will use the same component, and in this case the left label will be empty.
     */
    private static final class ItemPanel extends JPanel {

        private final JLabel left;
        private final JLabel center;
        private final JLabel right;
        private final Dimension indent;
        private final int defaultWidth;
        private final SaleLine owner;
        private Color foreground;

        private boolean isOpenedChoice;

        private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

        private ItemPanel(SaleLine owner) {
            super(new BorderLayout(2, 0));
            this.owner = owner;
            left = new JLabel();
            center = new JLabel();
            right = new JLabel();

            if (owner.saleContainer.getSalePanelType() == 1) {
                indent = new Dimension((int) Math.ceil(owner.saleContainer.getUiConfiguration().getUiSizes().getDoubleCrewLineDimension().getWidth()), 0);

            } else {
                indent = new Dimension((int) Math.ceil(owner.saleContainer.getUiConfiguration().getUiSizes().getSaleLineDimension().getWidth()), 0);
            }

            left.setUI(new MultiLineLabelUI().setIgnoreClip(true));
            center.setUI(new MultiLineLabelUI().setIgnoreClip(true));
            right.setUI(new MultiLineLabelUI().setIgnoreClip(true));

            defaultWidth = indent.width;
            left.setAlignmentX(RIGHT_ALIGNMENT);
            add(left, strings[(3)]);
            add(center, strings[(2)]);
            add(right, strings[(1)]);

            left.setForeground(null);
            left.setOpaque(false);
            left.setHorizontalAlignment(SwingConstants.RIGHT);
            left.setPreferredSize(indent);
            left.setFont(null);

            center.setForeground(null);
            center.setOpaque(false);
            center.setFont(null);

            right.setForeground(null);
            right.setOpaque(false);
            right.setFont(null);
            right.setBorder(RIGHT_BORDER);

            setForeground(null);
            setOpaque(false);
            setFont(null);
        }

        private void setOpenedChoice(boolean isOpenedChoice) {
            this.isOpenedChoice = isOpenedChoice;
        }

        private void setLeft(String text, int level) {
            left.setText(text);
            if (text != null) {
                indent.width = defaultWidth + level * (defaultWidth / 2);
                left.setPreferredSize(indent);
            } else {
                left.setPreferredSize(new Dimension(0, 0));
            }
        }

        private void setCenter(String text, boolean center) {
            if (text != null) {
                this.center.setText(SalePanel.getSpacesBeforeDescription() + text);
            } else {
                this.center.setText(text);
            }

            if (center) {
                this.center.setHorizontalAlignment(SwingConstants.CENTER);
            } else {
                this.center.setHorizontalAlignment(SwingConstants.LEFT);
            }
        }

        private void setRight(String text) {
            right.setText(text);
        }

        /**
         * Clears the foreground while selected and restores it otherwise; opened choice items keep their colour.
         */
        public void setSelected(boolean selected) {
            if (!isOpenedChoice) {
                if (selected) {
                    super.setForeground(null);
                } else {
                    super.setForeground(foreground);
                }
            }
        }

        public void setVisible(boolean aFlag) {
            super.setVisible(aFlag);
            if (!aFlag) {
                right.setText(null);
                center.setText(null);
                left.setText("");
                setForeground(null);
            }
        }

        public void setForeground(Color fgColor) {
            super.setForeground(fgColor);
            foreground = fgColor;
        }

        public String toString() {
            StringBuffer buff = new StringBuffer();
            if (left.getText() != null) {
                buff.append(left.getText());
                buff.append(" ");
            }

            if (center.getText() != null) {
                buff.append(center.getText());
                buff.append(" ");
            }

            if (right.getText() != null) {
                buff.append(right.getText());
                buff.append(strings[(0)]);
            }

            buff.append(super.toString());

            return buff.toString();
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) chars[0] ^= 73;
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0, l = chars.length; i < l; i++)
                chars[i] ^= i % 5 == 0 ? 28 : i % 5 == 1 ? 20
                        : i % 5 == 2 ? 42 : i % 5 == 3 ? 31 : 73;
            return new String(chars).intern();
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 74;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++)
            chars[i] ^= i % 5 == 0 ? 20 : i % 5 == 1 ? 50
                    : i % 5 == 2 ? 117 : i % 5 == 3 ? 46 : 74;
        return new String(chars).intern();
    }

    static {
        strings = new String[]{decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    }
}
