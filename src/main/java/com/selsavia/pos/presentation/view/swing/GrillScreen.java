/*
 * Shows a non-modal, undecorated dialog over the parent frame with a sale panel, a scrollable list
 * of ingredient lines that each carry their own buttons, and a bottom row of buttons built by
 * GrillScriptHandler. updateView reloads the sale panel when hint bit 4 is set and rebuilds the
 * ingredient lines when bit 0x40 is set. On every call it then revalidates the line data against
 * the current transaction and reloads each line's buttons. grillLines holds one GrillLineData per
 * GrillLine, found by the index registerLine returns, so it must be cleared together with the
 * ingredients panel. start places the dialog below the title-bar height, and end clears all
 * content and hides it.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.view.GrillScriptHandler;
import com.selsavia.pos.core.data.Button;
import com.selsavia.pos.core.data.GrillLineData;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

final class GrillScreen {

	/**
	 * Lines of this type show a localized label instead of buttons and keep the default background
	 * colours.
	 */
	private static final int TYPE_HEADER = 99;

	final private JFrame parentFrame;

	final private JDialog dialog;
	final private Background mainDialogPanel = new Background();
	final private GrillPanel ingredientsPanel = new GrillPanel();
	final private JPanel buttonsPanel = new JPanel();
	final private JPanel salePanelHolder = new JPanel(new BorderLayout());

	final private SalePanel salePanel;

	private Image backgroundImage;

	/**
	 * Positions here match the number held by each GrillLine, which is the index registerLine
	 * returned.
	 */
	private ArrayList grillLines = new ArrayList();

	private final PosUiConfiguration config;

	/**
	 * texts[1] becomes the dialog title; texts[0], texts[2] and texts[3] are the BorderLayout
	 * constraints for the three main regions.
	 */
	private static String[] texts = { decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")) };

	public GrillScreen(final PosUiConfiguration config, JFrame parentFrame, SwingMouseEvents mouseEvents) {
		this.config = config;
		this.parentFrame = parentFrame;

		// Passing false makes the dialog non-modal, so the parent frame still receives input.
		this.dialog = new JDialog(parentFrame, texts[1], false);

		final int gapSize = this.config.getUiSizes().getDefaultGapSize();

		this.mainDialogPanel.addContainerListener(new RecursiveContainerListener(mouseEvents));

		this.mainDialogPanel.setBackground(Color.WHITE);

		// At 800x600 the gap is 5, which gives 15 pixels of top padding and 10 on the right.
		this.mainDialogPanel.setBorder(BorderFactory.createEmptyBorder(gapSize * 3, 0, 0, gapSize * 2));

		// The holder's border and size are set before the sale panel is added to it.
		this.configureSalePanelHolder();

		this.createButtonsPanel();

		// The sale panel is built after the buttons panel; the holder wrapping it is already
		// sized.
		this.salePanel = new SalePanel(this.config, 2);
		this.salePanelHolder.add(salePanel);

		this.mainDialogPanel.add(this.salePanelHolder, texts[2]);
		this.mainDialogPanel.add(this.ingredientsPanel, texts[3]);
		this.mainDialogPanel.add(this.buttonsPanel, texts[0]);

		this.ingredientsPanel.setBorder(BorderFactory.createEmptyBorder(0, this.config.getUiSizes().getDefaultGapSize(), 0, 0));

		this.configureDialog();
	}

	public void updateView() {
		int hints = this.config.getModel().getHints();

		if ((hints & 4) != 0) {
			this.salePanel.loadView(this.config.getModel().getCurrentGrillView());
		}

		if ((hints & 0x40) != 0) {
			this.loadIngredients(this.config.getModel().getIngredientsView());
		}

		// The background image is fetched lazily, and the first non-null result is kept for later
		// paints.
		if (this.backgroundImage == null) {
			this.backgroundImage = this.config.getGrillScreenBackgroundImage();
		}

		// This runs on every update, whatever the hints, so line buttons always reflect the
		// current transaction.
		this.refreshLines();

		this.mainDialogPanel.validate();
		this.mainDialogPanel.updateUI();
	}

	public void start() {

		int height = (int) this.config.getFrameDimension().getHeight();
		int width = (int) this.config.getFrameDimension().getWidth();

		int horizontalPos = this.config.getHorizontalPos();
		int verticalPos = this.config.getVerticalPos();

		// In simulator static mode, the configured offsets are relative to the parent frame's
		// position.
		if (SimulatorHelper.getInstance().getStaticMode().isEnabled()) {
			horizontalPos += SimulatorHelper.getInstance().getStaticMode().getParentFrame().getX();
			verticalPos += SimulatorHelper.getInstance().getStaticMode().getParentFrame().getY();
		}

		Rectangle rect = new Rectangle(horizontalPos, verticalPos, width, height);

		// Shifts the dialog down by the title-bar height and shrinks it by the same amount: 600
		// high gives 24, so the dialog sits 24 pixels lower and is 576 high.
		rect.height -= this.config.getUiSizes().calculateTitleBarHeight();
		rect.y += this.config.getUiSizes().calculateTitleBarHeight();

		this.dialog.setBounds(rect);
		this.dialog.setVisible(true);

	}

	public void move() {
		// Unlike start, this follows only the parent frame's location and ignores the configured
		// offsets.
		Point loc = this.parentFrame.getLocation();

		loc.y += this.config.getUiSizes().calculateTitleBarHeight();

		this.dialog.setLocation(loc);
	}

	public void end() {
		this.ingredientsPanel.clear();
		this.salePanel.clear();
		// grillLines is cleared together with the panel so line numbers stay aligned with panel
		// order.
		this.grillLines.clear();
		this.dialog.setVisible(false);
	}

	private GrillLineData getLine(int number) {
		return (GrillLineData) this.grillLines.get(number);
	}

	/**
	 * The returned index becomes the caller's line number, so registration order sets each index.
	 */
	private int registerLine(String itemCode, int type) {

		GrillLineData data = new GrillLineData();
		data.setItemCode(itemCode);
		data.setButtonType(type);
		this.grillLines.add(data);
		return this.grillLines.size() - 1;
	}

	private void loadIngredients(IView iview) {

		// Both are cleared before lines are added, so new line numbers start at 0. The panel's
		// clear also marks the line size for remeasuring.
		this.ingredientsPanel.clear();
		this.grillLines.clear();

		List list = iview.getItemView();

		for (int i = 0; i < list.size(); i++) {
			IItemView it = (IItemView) list.get(i);
			this.ingredientsPanel.addLine(new GrillLine(this, iview, it));
		}

		this.ingredientsPanel.validate();
	}

	private void refreshLines() {
		Transaction transaction = SystemHelper.getRegister().getCurrentTransaction();

		// grillLines is handed over with the current transaction; reloadLines then reloads every
		// line's buttons from the button data stored in those entries.
		GrillScriptHandler.revalidateLines(this.grillLines, transaction);

		this.ingredientsPanel.reloadLines();
	}

	private void configureDialog() {
		this.dialog.setUndecorated(true);
		this.dialog.setContentPane(this.mainDialogPanel);
		this.dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	private void createButtonsPanel() {

		final int panelHeight = config.getUiSizes().calculateGrillButtonsPanelHeight();

		// Height is a sixth of the frame height, 100 at 600. The width of 3 is nominal.
		this.buttonsPanel.setPreferredSize(new Dimension(3, panelHeight));
		this.buttonsPanel.setOpaque(false);

		Button[] buttons = GrillScriptHandler.createBottonButtons();

		this.buttonsPanel.setLayout(new GridLayout(1, buttons.length));

		// A null entry becomes an empty label, so the other buttons keep their grid positions.
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == null) {
				this.buttonsPanel.add(new JLabel());
			} else {
				NPButton jButton = new NPButton(i);
				jButton.loadData(buttons[i]);
				this.buttonsPanel.add(jButton);
			}
		}

	}

	private void configureSalePanelHolder() {
		// Adds 46 pixels of top padding in kiosk mode, two gaps on the left and one on the right.
		this.salePanelHolder.setBorder(BorderFactory.createEmptyBorder(SystemHelper.isKiosk() ? 46 : 0, this.config.getUiSizes().getDefaultGapSize() * 2, 0, this.config.getUiSizes().getDefaultGapSize()));

		// The preferred width is thirty percent of the frame width; the height of 3 is nominal.
		this.salePanelHolder.setPreferredSize(new Dimension(this.config.getUiSizes().calculateSaleAreaWidth(), 3));

		this.salePanelHolder.setOpaque(false);
	}

	private final class GrillPanel extends JPanel {
		private final JScrollPane scroll = new JScrollPane();
		private final JPanel mainPanel = new JPanel();
		private final Dimension lineSize = new Dimension();
		/**
		 * Lines are kept in the order they were added, so reloadLines visits them in display
		 * order.
		 */
		private final ArrayList linesList = new ArrayList(20);

		private GrillPanel() {
			super();
			this.setLayout(new BorderLayout());
			this.setOpaque(false);
			this.mainPanel.setLayout(new BoxLayout(this.mainPanel, BoxLayout.Y_AXIS));
			this.mainPanel.setOpaque(false);
			this.scroll.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			this.scroll.setViewportView(this.mainPanel);
			this.scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			this.scroll.setOpaque(false);
			this.scroll.getViewport().setOpaque(false);
			this.scroll.getVerticalScrollBar().setPreferredSize(new Dimension(25, 0));
			// Sets a 25-pixel-wide vertical scrollbar that moves 50 pixels per unit step.
			this.scroll.getVerticalScrollBar().setUnitIncrement(50);
			this.add(this.scroll);

		}

		/**
		 * All four sizes share one Dimension, so BoxLayout cannot stretch or shrink any line.
		 */
		private void addLine(GrillLine line) {
			Dimension lineDim = this.getLineSize();
			line.setPreferredSize(lineDim);
			line.setMinimumSize(lineDim);
			line.setMaximumSize(lineDim);
			line.setSize(lineDim);
			this.mainPanel.add(line);
			this.linesList.add(line);
		}

		private void reloadLines() {
			for (int i = 0; i < this.linesList.size(); i++) {
				((GrillLine) this.linesList.get(i)).reloadButtons();
			}
		}

		// a height of -1 marks the size as not yet calculated
		private Dimension getLineSize() {
			// lineSize starts at 0x0, so loadIngredients calling clear first is what sets the -1
			// marker before any line is added.
			if (this.lineSize.height == -1) {
				final int lineHeight = config.getUiSizes().calculateGrillScreenLineHeight();
				// The width is the list panel's width when the first line is added, so it is 0 if
				// the panel has not been laid out yet. The height is a twentieth of the frame, 30
				// at 600.
				this.lineSize.setSize(this.mainPanel.getWidth(), lineHeight);
			}
			return this.lineSize;
		}

		private void clear() {
			this.mainPanel.removeAll();
			this.linesList.clear();
			// Lines still holding this Dimension are removed above, so remeasuring on the next
			// addLine does not affect them.
			this.lineSize.setSize(-1, -1);
		}

	}

	private final class Background extends JPanel {
		private Background() {
			super();
			this.setLayout(new BorderLayout());
		}

		public void paint(Graphics g) {
			// Clears the panel, draws the image unscaled at the origin, then paints the children
			// on top.
			g.clearRect(0, 0, this.getWidth(), this.getHeight());
			if (GrillScreen.this.backgroundImage != null) {
				g.drawImage(GrillScreen.this.backgroundImage, 0, 0, this);
			}
			this.paintChildren(g);
		}

	}

	/**
	 * A static nested class, so it reaches its screen's configuration and line data through the
	 * screen field.
	 */
	private static final class GrillLine extends JPanel {

		private static String[] texts = { decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")) };

		private final GrillScreen screen;
		private final JLabel lblItem = new JLabel();
		private final JPanel panButton = new JPanel();
		private final JLabel lblPrice = new JLabel();
		private int number;
		private NPButton[] btns;

		private GrillLine(GrillScreen screen, IView iview, IItemView it) {
			this(screen, it.getDescription(), it.getItemCode(), it.getProductType(), getLinePrice(iview, it));

		}

		private GrillLine(GrillScreen screen, String descripcion, String numeroIngrediente, int tipoLinea, String precio) {

			this.screen = screen;
			// The line is registered first because fillButtons reads the line's data by this
			// number.
			this.number = screen.registerLine(numeroIngrediente, tipoLinea);

			this.setLayout(new BorderLayout(0, 3));
			JLabel lblLed = new JLabel();
			lblLed.setPreferredSize(new Dimension(5, 5));
			lblLed.setOpaque(true);
			JPanel panItem = new JPanel(new BorderLayout());
			panItem.setBackground(Color.RED);
			panItem.setOpaque(false);
			panItem.add(lblLed, texts[1]);
			panItem.add(this.lblItem);
			this.lblItem.setPreferredSize(this.calculateItemSize());
			this.lblPrice.setPreferredSize(this.calculatePriceSize());
			this.lblItem.setOpaque(true);
			this.lblPrice.setOpaque(true);
			this.lblItem.setHorizontalAlignment(SwingConstants.LEFT);
			this.lblPrice.setHorizontalAlignment(SwingConstants.CENTER);
			this.add(panItem, texts[1]);
			this.add(this.panButton, texts[3]);
			this.add(this.lblPrice, texts[2]);
			this.lblItem.setText(descripcion);
			this.lblPrice.setText(precio);

			this.fillButtons();

			// Non-header lines get white labels and a transparent line panel; header lines keep
			// their default colours.
			if (tipoLinea != TYPE_HEADER) {
				this.panButton.setBackground(Color.WHITE);
				lblLed.setBackground(Color.WHITE);
				this.lblItem.setBackground(Color.WHITE);
				this.lblPrice.setBackground(Color.WHITE);
				this.setOpaque(false);
			}

		}

		private void fillButtons() {
			GrillLineData data = (GrillLineData) screen.getLine(this.number);
			int type = data.getButtonType();
			String itemCode = data.getItemCode();

			// Header lines return before btns is set, so btns stays null and reloadButtons skips
			// them.
			if (type == TYPE_HEADER) {
				JLabel lbl = new JLabel(I18nMessage.getInstance().getResourceMessage(texts[0]));
				lbl.setHorizontalAlignment(SwingConstants.CENTER);
				this.panButton.add(lbl);
				return;
			}
			Button[] buttons = GrillScriptHandler.createGrillLineButtons(itemCode, type);
			// Storing the buttons in the line data gives refreshLines a per-line array to reload
			// from.
			data.setButtonData(buttons);

			NPButton[] jButtons = new NPButton[buttons.length];

			for (int i = 0; i < jButtons.length; i++) {
				jButtons[i] = new NPButton(i);
				jButtons[i].loadData(buttons[i]);
			}

			this.setBtns(jButtons);
		}

		private void reloadButtons() {
			// header lines have no buttons
			if (this.btns == null) {
				return;
			}
			// The stored array must have at least as many entries as btns, in the same order.
			Button[] buttons = screen.getLine(this.number).getButtonData();
			for (int i = 0; i < this.btns.length; i++) {
				this.btns[i].loadData(buttons[i]);
			}
		}

		private Dimension calculateItemSize() {
			// A fifth of the frame width, 160 at 800; the height is nominal and left to
			// BorderLayout.
			return new Dimension(screen.config.getUiSizes().width() / 5, 3);
		}

		private Dimension calculatePriceSize() {
			// A sixth of the frame width, 133 at 800.
			return new Dimension(screen.config.getUiSizes().width() / 6, 0);
		}

		private void setBtns(NPButton[] btns) {
			this.btns = btns;
			this.panButton.setLayout(new GridLayout(1, btns.length));
			for (int i = 0; i < btns.length; i++) {
				btns[i].assertInvertedImage();
				this.panButton.add(btns[i]);
			}
		}

		private static final char[] toChars(String str) {
			char[] chars = str.toCharArray();
			if (chars.length == 1) {
				chars[0] = (char) (chars[0] ^ 0x5B);
			}
			return chars;
		}

		private static final String decrypt(char[] chars) {
			int length = chars.length;
			for (int i = 0; i < length; i++) {
				switch (i % 5) {
				case (0): {
					chars[i] = (char) ((int) chars[i] ^ 0x41);
					break;
				}

				case (1): {
					chars[i] = (char) ((int) chars[i] ^ 0x1A);
					break;
				}

				case (2): {
					chars[i] = (char) ((int) chars[i] ^ 0x6A);
					break;
				}

				case (3): {
					chars[i] = (char) ((int) chars[i] ^ 0x7E);
					break;
				}

				default: {
					chars[i] = (char) ((int) chars[i] ^ 0x5B);
				}
				}
			}

			return new String(chars).intern();
		}

	}

	/**
	 * In foreign mode the foreign price is shown; in all other cases the regular product price is
	 * shown.
	 */
	private static String getLinePrice(IView iview, IItemView it) {
		final String precio = null;

		if (iview.isOnForeignMode()) {
			return it.getForeignProductPrice().toString();
		}
		return it.getProductPrice().toString();
	}

	private static final char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x15);
		}
		return chars;
	}

	/**
	 * XORs each char with a key chosen by index modulo 5 and returns the interned string, like the
	 * copies in the other classes but with its own keys.
	 */
	private static final String decrypt(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			switch (i % 5) {
			case (0): {
				chars[i] = (char) ((int) chars[i] ^ 0x13);
				break;
			}

			case (1): {
				chars[i] = (char) ((int) chars[i] ^ 0x2E);
				break;
			}

			case (2): {
				chars[i] = (char) ((int) chars[i] ^ 0x19);
				break;
			}

			case (3): {
				chars[i] = (char) ((int) chars[i] ^ 0x12);
				break;
			}

			default: {
				chars[i] = (char) ((int) chars[i] ^ 0x15);
			}
			}
		}

		return new String(chars).intern();
	}
}
