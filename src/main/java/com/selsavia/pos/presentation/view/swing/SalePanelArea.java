/*
 * Builds the sale side of the till screen, with a main sale panel in the centre and, to the south,
 * one auxiliary area chosen by the double crew mode. updateView reads the model's hint bits to
 * rebuild the auxiliary area, reload the current order and refresh the auxiliary area, in that
 * order. updateTimers records when each crew order first appears, and autoServeExpiredOrders
 * serves only the orders recorded there. The two crew areas rotate an index over a copy of the
 * model's sale history, and their buttons either move that index, return a serve action or post an
 * undo request. A global double click listener swaps the secondary area's card or toggles the
 * front counter's hidden crew area.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.controller.UIController;
import com.selsavia.pos.presentation.model.SystemActions;
import com.selsavia.pos.presentation.model.SystemModel;
import com.selsavia.pos.presentation.view.shared.IExecutableViewComponent;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The sale side of the till screen: the main sale panel with the order being
 * worked on and, below it, the auxiliary area chosen by the double crew status
 * (the last sale and the stored order queue, one crew panel or two crew panels).
 */
final class SalePanelArea extends JPanel {

	/**
	 * Shared with the inner classes, which read sizes, fonts, colours and the model from it.
	 */
	final PosUiConfiguration uiConfig;
	final SalePanel mainPanel;
	/**
	 * Replaced by createAuxiliaryArea and always one of the three inner area classes, all of which
	 * implement AuxiliaryArea, which the cast in updateView relies on.
	 */
	JComponent auxiliaryCrewArea;
	/** time each order of the crew area was first seen there, by order key */
	private final Map crewEntryTimes = new HashMap();

	/**
	 * uiConfig must be assigned before createAuxiliaryArea runs, because the inner areas and the
	 * sizing code read it while they are being built.
	 */
	SalePanelArea(PosUiConfiguration uiConfig, SwingMouseEvents uiEvents) {
		super(new BorderLayout(0, uiConfig.getUiSizes().getDefaultGapSize()));
		this.uiConfig = uiConfig;
		setOpaque(false);
		mainPanel = new SalePanel(uiConfig, SalePanel.SALE_PANEL_TYPE_MAIN);
		add(mainPanel, BorderLayout.CENTER);
		createAuxiliaryArea();
		uiEvents.setGlobalDoubleClickListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				Component comp = me.getComponent();
				// Clicks that another listener has already consumed, or that have no source
				// component, are ignored.
				if (me.isConsumed() || comp == null) {
					return;
				}
				// A double click anywhere inside the secondary sale area toggles between the last
				// sale and the queue, and handling stops there unless SalePanel.loopGuard is set.
				if (auxiliaryCrewArea != null && auxiliaryCrewArea instanceof SecondarySaleArea &&
						SwingUtilities.isDescendingFrom(comp, auxiliaryCrewArea)) {
					((SecondarySaleArea) auxiliaryCrewArea).swapQueueList();
					if (!SalePanel.loopGuard) {
						return;
					}
				}
				if (mainPanel != null && SwingUtilities.isDescendingFrom(comp, mainPanel)) {
					if (SystemHelper.isFrontCounter()) {
						// Double clicking the main panel hides or shows the crew area only on a
						// front counter with this option enabled; the inverted flag is written
						// back to the configuration before the area is resized.
						if (uiConfig.isFcHideCrewAreaDbClick()) {
							setFcHideCrewArea(!uiConfig.isFcHideCrewArea());
							calculateAuxiliaryAreaSize();
							auxiliaryCrewArea.updateUI();
						}
					}
				}
			}
		});
	}

	/** Creates the auxiliary area the double crew status asks for (0 none, 1 single, 2 double). */
	private void createAuxiliaryArea() {
		// Removing the old area first keeps only one auxiliary area in the container when a
		// HINT_CREW_AREA update rebuilds it.
		if (auxiliaryCrewArea != null) {
			remove(auxiliaryCrewArea);
		}
		// Mode 0, and any value other than 1 or 2, falls through to the secondary sale area.
		switch (uiConfig.getDoubleCrewMode()) {
			case 1:
				auxiliaryCrewArea = new SingleCrewArea();
				break;
			case 2:
				auxiliaryCrewArea = new DoubleCrewArea();
				break;
			default:
				auxiliaryCrewArea = new SecondarySaleArea();
		}
		add(auxiliaryCrewArea, BorderLayout.SOUTH);
		calculateAuxiliaryAreaSize();
	}

	/**
	 * Stores the flag as the string "true" or "false" under FC_HIDE_CREW_AREA_PARAM, replacing any
	 * earlier value.
	 */
	void setFcHideCrewArea(boolean hide) {
		uiConfig.getUserInterfaceSection().getParameter().put(PosUiConfiguration.FC_HIDE_CREW_AREA_PARAM,
				new Parameter(PosUiConfiguration.FC_HIDE_CREW_AREA_PARAM, String.valueOf(hide)));
	}

	void calculateAuxiliaryAreaSize() {
		// The area is hidden only on a front counter; otherwise the double crew area gets half the
		// frame height and the others get a third, so a 768 pixel frame gives 384 or 256.
		final boolean hidden = SystemHelper.isFrontCounter() && uiConfig.isFcHideCrewArea();
		final Dimension frame = uiConfig.getFrameDimension();
		final int height = hidden ? 0 : (auxiliaryCrewArea instanceof DoubleCrewArea ? frame.height / 2 : frame.height / 3);
		// Width is 0 because BorderLayout stretches a SOUTH component across the container and
		// uses only its preferred height.
		auxiliaryCrewArea.setPreferredSize(new Dimension(0, height));
		auxiliaryCrewArea.setVisible(!hidden);
		revalidate();
	}

	void updateView() {
		final SystemModel model = uiConfig.getModel();
		final int hints = model.getHints();
		if ((hints & SystemModel.HINT_CREW_AREA) != 0) {
			// The area is rebuilt before the refresh below, so that refresh reaches the new area.
			createAuxiliaryArea();
		}
		if ((hints & SystemModel.HINT_SALE) != 0) {
			mainPanel.loadView(model.getCurrentOrder());
		}
		// Any of the sale, crew area or update crew area bits refreshes the auxiliary area.
		if ((hints & (SystemModel.HINT_SALE | SystemModel.HINT_CREW_AREA | SystemModel.HINT_UPDATE_CREW_AREA)) != 0) {
			((AuxiliaryArea) auxiliaryCrewArea).updateView();
		}
	}

	/** Notes when each order of the crew area came in and forgets the served ones. */
	void updateTimers() {
		// Works on a copy of the history, so changes to the model's list cannot affect this loop.
		final List orders = new ArrayList(uiConfig.getModel().getSaleHistory());
		final List keys = new ArrayList();
		for (Iterator it = orders.iterator(); it.hasNext();) {
			final String key = ((IView) it.next()).getOrderKey();
			keys.add(key);
			// Only the first sighting is stored, so an order's time is not reset on later calls.
			if (!crewEntryTimes.containsKey(key)) {
				crewEntryTimes.put(key, Long.valueOf(System.currentTimeMillis()));
			}
		}
		// Drops the times of orders no longer in the history, so the map never outgrows the
		// history.
		crewEntryTimes.keySet().retainAll(keys);
	}

	/** Serves the crew area orders waiting longer than the configured maximum (seconds, 0 = never). */
	void autoServeExpiredOrders() {
		final int maxTTS = uiConfig.getCrewPanelAutoServeMaxTTS();
		// The limit is in seconds, and 0 or less turns auto serve off; the secondary sale area
		// shows no crew rotation, so it is skipped.
		if (maxTTS <= 0 || auxiliaryCrewArea instanceof SecondarySaleArea) {
			return;
		}
		final long now = System.currentTimeMillis();
		// Iterates over a copy of the entries because entries are removed inside the loop.
		for (Iterator it = new ArrayList(crewEntryTimes.entrySet()).iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();
			// Computed in long arithmetic; with a limit of 90 the threshold is 90000 ms, so an
			// order first seen 95000 ms ago is served.
			if (now - ((Long) entry.getValue()).longValue() > maxTTS * 1000L) {
				// Removed before serving, so a later call serves it again only if updateTimers
				// records it anew.
				crewEntryTimes.remove(entry.getKey());
				uiConfig.getModel().executeAction(SystemActions.getServeAction((String) entry.getKey()));
			}
		}
	}

	void updateMainSalePanelHeader() {
		// The header is refreshed from the already loaded view, and only when a sale panel update
		// customizer is configured.
		if (uiConfig.getSalePanelUpdateCustomizer() != null) {
			mainPanel.updateHeader(mainPanel.getLoadedView());
		}
	}

	private interface AuxiliaryArea {
		void updateView();
	}

	/** The last sale and, swapped in by a double click, the list of stored orders. */
	final class SecondarySaleArea extends JPanel implements AuxiliaryArea {
		/**
		 * Card "0" holds the last sale and card "1" holds the stored order queue.
		 */
		private final CardLayout cards = new CardLayout();
		private final SalePanel lastSalePanel = new SalePanel(uiConfig, SalePanel.SALE_PANEL_TYPE_SECONDARY);
		private final JList queueList = new JList();
		/**
		 * Tracks the visible card, which swapQueueList flips on each call.
		 */
		private boolean showingQueue;

		SecondarySaleArea() {
			setLayout(cards);
			setOpaque(false);
			final boolean transparency = uiConfig.isSalePanelTransparency();
			queueList.setOpaque(!transparency);
			queueList.setFont(uiConfig.getSalePanelFont());
			queueList.setCellRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					// Passes false for selection and focus, so rows are never drawn highlighted;
					// with transparency enabled, each cell is also made non-opaque.
					JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, false, false);
					if (transparency) {
						if (comp.isOpaque()) {
							comp.setOpaque(false);
						}
					}
					return comp;
				}
			});
			final JScrollPane queueScroller = new JScrollPane(queueList);
			queueScroller.setOpaque(false);
			queueScroller.getViewport().setOpaque(false);
			add(lastSalePanel, "0");
			add(queueScroller, "1");
		}

		void swapQueueList() {
			showingQueue = !showingQueue;
			cards.show(this, showingQueue ? "1" : "0");
		}

		public void updateView() {
			lastSalePanel.loadView(uiConfig.getModel().getLastOrder());
			final List stored = uiConfig.getModel().getStoredOrdersList();
			// A null stored order list shows as an empty list.
			queueList.setListData(stored == null ? new Object[0] : stored.toArray());
		}
	}

	/** Rotation over the orders waiting for the crew (the model's sale history). */
	abstract class CrewArea extends JPanel implements AuxiliaryArea {
		/**
		 * Index into the crew orders of the first order shown; it is clamped by updateView.
		 */
		int crewIndex;
		/**
		 * Number of orders shown at once: 1 for the single area and 2 for the double area.
		 */
		private final int shown;

		CrewArea(int shown) {
			this.shown = shown;
			setOpaque(false);
		}

		/**
		 * Returns a fresh copy on each call, so the bounds checks always see the model's current
		 * history.
		 */
		List crewOrders() {
			return new ArrayList(uiConfig.getModel().getSaleHistory());
		}

		IView orderAt(List orders, int index) {
			return index >= 0 && index < orders.size() ? (IView) orders.get(index) : null;
		}

		boolean hasLeftOrders() {
			return crewIndex > 0;
		}

		boolean hasRightOrders() {
			// With 5 orders, 2 shown and index 3, 3 + 2 is not below 5, so there is nothing to the
			// right.
			return crewIndex + shown < crewOrders().size();
		}

		void rotateLeft() {
			if (hasLeftOrders()) {
				crewIndex--;
				updateView();
			}
		}

		void rotateRight() {
			if (hasRightOrders()) {
				crewIndex++;
				updateView();
			}
		}

		public void updateView() {
			final List orders = crewOrders();
			// Keeps the window inside the list: with 5 orders, 2 shown and index 4 this gives 3;
			// with no orders, min gives -2 and max raises it to 0.
			crewIndex = Math.max(0, Math.min(crewIndex, orders.size() - shown));
			loadOrders(orders);
			repaint();
		}

		abstract void loadOrders(List orders);

		JPanel buttonRow(Component[] buttons) {
			// One row of equal cells with a 2 pixel horizontal gap.
			final JPanel row = new JPanel(new GridLayout(1, buttons.length, 2, 0));
			row.setOpaque(false);
			for (int i = 0; i < buttons.length; i++) {
				row.add(buttons[i]);
			}
			return row;
		}
	}

	/** One crew panel with serve, rotate and undo buttons. */
	final class SingleCrewArea extends CrewArea {
		final SalePanel saleCrewPanel = new SalePanel(uiConfig, SalePanel.SALE_PANEL_TYPE_DOUBLE_CREW);

		SingleCrewArea() {
			super(1);
			setLayout(new BorderLayout());
			add(saleCrewPanel, BorderLayout.CENTER);
			// Gives the anonymous buttons below a name for this area, since inside them "this" is
			// the button.
			final SingleCrewArea crewArea = this;
			add(buttonRow(new Component[] {
				new DoubleCrewBtn("", SwingConstants.WEST) {
					public IAction getAction() {
						crewArea.rotateLeft();
						return null;
					}

					public boolean canBeSelected() {
						return crewArea.hasLeftOrders();
					}
				},
				new DoubleCrewBtn(uiConfig.getDoubleCrewButtonServedCaption()) {
					public IAction getAction() {
						if (canBeSelected()) {
							// Steps the index back by one, never below 0, before returning the
							// serve action for the order shown in the panel.
							crewArea.decrementCrewIndex();
							return SystemActions.getServeAction(crewArea.saleCrewPanel.getLoadedView().getOrderKey());
						}
						return null;
					}

					public boolean canBeSelected() {
						return crewArea.saleCrewPanel.getLoadedView() != null;
					}
				},
				new UndoBtn(),
				new DoubleCrewBtn("", SwingConstants.EAST) {
					public IAction getAction() {
						crewArea.rotateRight();
						return null;
					}

					public boolean canBeSelected() {
						return crewArea.hasRightOrders();
					}
				} }), BorderLayout.SOUTH);
		}

		void decrementCrewIndex() {
			if (crewIndex > 0) {
				crewIndex--;
			}
		}

		void loadOrders(List orders) {
			// The panel gets null when no order sits at crewIndex, for example when the history is
			// empty.
			saleCrewPanel.loadView(orderAt(orders, crewIndex));
		}
	}

	/** Two crew panels side by side, each with its serve button. */
	final class DoubleCrewArea extends CrewArea {
		final SalePanel westCrewPanel = new SalePanel(uiConfig, SalePanel.SALE_PANEL_TYPE_DOUBLE_CREW);
		final SalePanel eastCrewPanel = new SalePanel(uiConfig, SalePanel.SALE_PANEL_TYPE_DOUBLE_CREW);

		DoubleCrewArea() {
			super(2);
			setLayout(new BorderLayout());
			final JPanel panels = new JPanel(new GridLayout(1, 2, 2, 0));
			panels.setOpaque(false);
			panels.add(westCrewPanel);
			panels.add(eastCrewPanel);
			add(panels, BorderLayout.CENTER);
			final DoubleCrewArea crewArea = this;
			// Buttons run left to right: rotate left, serve west, undo, serve east and rotate
			// right.
			add(buttonRow(new Component[] {
				new DoubleCrewBtn("", SwingConstants.WEST) {
					public IAction getAction() {
						crewArea.rotateLeft();
						return null;
					}

					public boolean canBeSelected() {
						return getText() != null && crewArea.hasLeftOrders();
					}
				},
				new DoubleCrewBtn(uiConfig.getDoubleCrewButtonServedCaption()) {
					public IAction getAction() {
						if (canBeSelected()) {
							return SystemActions.getServeAction(crewArea.westCrewPanel.getLoadedView().getOrderKey());
						}
						return null;
					}

					public boolean canBeSelected() {
						return crewArea.westCrewPanel.getLoadedView() != null;
					}
				},
				new UndoBtn(),
				new DoubleCrewBtn(uiConfig.getDoubleCrewButtonServedCaption()) {
					public IAction getAction() {
						if (canBeSelected()) {
							return SystemActions.getServeAction(crewArea.eastCrewPanel.getLoadedView().getOrderKey());
						}
						return null;
					}

					public boolean canBeSelected() {
						return crewArea.eastCrewPanel.getLoadedView() != null;
					}
				},
				new DoubleCrewBtn("", SwingConstants.EAST) {
					public IAction getAction() {
						crewArea.rotateRight();
						return null;
					}

					public boolean canBeSelected() {
						return crewArea.hasRightOrders();
					}
				} }), BorderLayout.SOUTH);
		}

		void loadOrders(List orders) {
			// With 3 orders and index 1, the panels show orders 1 and 2; with a single order, the
			// east panel gets null.
			westCrewPanel.loadView(orderAt(orders, crewIndex));
			eastCrewPanel.loadView(orderAt(orders, crewIndex + 1));
		}
	}

	/** Brings the last served order back to the crew area (if undo is enabled). */
	private final class UndoBtn extends DoubleCrewBtn {
		/**
		 * Read once, when the button is built.
		 */
		private final boolean undoEnabled = uiConfig.isDoubleCrewUndoEnabled();
		/**
		 * One request object is reused for every undo; its void key is cleared before each post.
		 */
		private final UiRequest undoRequest = new UiRequest();

		UndoBtn() {
			super("", SwingConstants.NORTH);
		}

		public boolean canBeSelected() {
			return undoEnabled && uiConfig.getModel().getServedHistory().size() > 0;
		}

		/**
		 * Undo is posted to the UIController instead of being returned as an action, so it always
		 * returns null.
		 */
		public IAction getAction() {
			if (canBeSelected()) {
				undoRequest.setOrderVoidKey(null);
				UIController.getInstance().addRequest(undoRequest);
			}
			return null;
		}
	}

	/**
	 * A crew area button; the style, when given, is the direction
	 * (SwingConstants.WEST, EAST, NORTH) of the arrow it shows.
	 */
	abstract class DoubleCrewBtn extends JLabel implements IExecutableViewComponent {
		/**
		 * SwingConstants.CENTER means no arrow is drawn.
		 */
		private final int style;

		DoubleCrewBtn(String label) {
			this(label, SwingConstants.CENTER);
		}

		DoubleCrewBtn(String label, int style) {
			super(label, SwingConstants.CENTER);
			this.style = style;
			setOpaque(true);
			setFont(uiConfig.getDoubleCrewFont());
			setSelected(false);
		}

		public boolean hasAction() {
			return true;
		}

		public void setSelected(boolean selected) {
			setBackground(selected ? uiConfig.getDoubleCrewButtonBgDn() : uiConfig.getDoubleCrewButtonBgUp());
			setForeground(selected ? uiConfig.getDoubleCrewButtonTextDn() : uiConfig.getDoubleCrewButtonTextUp());
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (style == SwingConstants.CENTER) {
				return;
			}
			if (getForeground() == null) {
				return;
			}
			// The arrow's half size is a quarter of the shorter side, at least 4; a 120 by 40
			// button gives a centre of 60, 20 and a size of 10.
			final int cx = getWidth() / 2, cy = getHeight() / 2, s = Math.max(4, Math.min(getWidth(), getHeight()) / 4);
			// The arrow is drawn darker when the button cannot be selected.
			g.setColor(canBeSelected() ? getForeground() : getForeground().darker());
			if (style == SwingConstants.WEST) {
				g.fillPolygon(new int[] { cx - s, cx + s, cx + s }, new int[] { cy, cy - s, cy + s }, 3);
			} else if (style == SwingConstants.EAST) {
				g.fillPolygon(new int[] { cx + s, cx - s, cx - s }, new int[] { cy, cy - s, cy + s }, 3);
			} else {
				// Any style other than WEST or EAST, such as the undo button's NORTH, draws an
				// upward arrow.
				g.fillPolygon(new int[] { cx, cx - s, cx + s }, new int[] { cy - s, cy + s, cy + s }, 3);
			}
		}
	}
}
