/*
 * An undecorated main window that lays out the title, util, button and sale areas in nested
 * BorderLayouts, places itself on screen, and refreshes those areas from the SystemModel. The
 * constructor attaches a RecursiveContainerListener before adding any area, so every component
 * added later gets the shared mouse listener, and it ends by starting a low-priority
 * SharedUiThread over the util and sale areas. updateView reads bit flags from the model's hints
 * to decide whether to resize, move the sale panel, retitle and repaint, then updates every area.
 * backgroundImage is written by updateView and painted by ContentPane beneath the children. In HOT
 * mode, losing focus with no dialog open cancels the in-progress transaction and returns to the
 * configured screens.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.presentation.swing.AppSwingFrame;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.data.Screen;
import com.selsavia.pos.presentation.controller.UIController;
import com.selsavia.pos.presentation.model.SystemModel;
import com.selsavia.pos.presentation.view.shared.ImagesRepository;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;
import com.selsavia.pos.workflowcmd.VoidHelper;
import com.selsavia.way.presentation.UiConfig;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class NPFrame extends AppSwingFrame {
	/**
	 * Decoded once at class load; holds the layout constraints, the session key and the other text
	 * this class uses.
	 */
	private static String[] strings = { decodeString(charsOf("")),
			decodeString(charsOf("")), decodeString(charsOf("")),
			decodeString(charsOf("")), decodeString(charsOf("")),
			decodeString(charsOf("")), decodeString(charsOf("")),
			decodeString(charsOf("")), decodeString(charsOf("")) };
	final static Log LOG = LogFactory.getLog(NPFrame.class);
	private PosUiConfiguration configuration;
	/**
	 * Package-visible so the close handler and getTitleArea can reach it.
	 */
	final TitlePanelArea titleArea;
	private final UtilPanelArea utilPanelArea;
	private final SalePanelArea salePanelArea;
	private final ButtonPanelArea buttonPanelArea;
	private Image backgroundImage;
	/**
	 * Last identification put into the title, kept so the same value is not prepended twice.
	 */
	private String posIdentification;

	NPFrame(PosUiConfiguration configuration, SwingMouseEvents uiEvents) {
		super(VersionInfo.getVersionName() + " "
				+ VersionInfo.getVersionNumber());
		final int gapSize = configuration.getUiSizes().getDefaultGapSize();
		// The gap between the util and button panels is twice the default gap.
		final int verticalGapSize = (configuration.getUiSizes()
				.getDefaultGapSize()) * 2;

		loadIcon();
		setContentPane(new ContentPane(this));

		this.configuration = configuration;
		// Registered before the areas are added, so each area and its subtree receive uiEvents as
		// a mouse listener.
		getContentPane().addContainerListener(
				new RecursiveContainerListener(uiEvents));
		// With no decorations and DO_NOTHING_ON_CLOSE, closing goes only through
		// titleArea.buttonClosePressed in the listener below.
		setUndecorated(true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(gapSize, gapSize));
		titleArea = new TitlePanelArea(configuration);
		utilPanelArea = new UtilPanelArea(configuration);
		buttonPanelArea = new ButtonPanelArea(configuration);
		salePanelArea = new SalePanelArea(configuration, uiEvents);
		salePanelArea.setBorder(BorderFactory.createEmptyBorder(0, gapSize,
				gapSize, 0));
		final JPanel navigatePanel = new JPanel(new BorderLayout(gapSize,
				verticalGapSize));
		navigatePanel.setBorder(BorderFactory.createEmptyBorder(0, gapSize,
				gapSize, gapSize));
		navigatePanel.setOpaque(false);
		navigatePanel.add(utilPanelArea, strings[4]);
		navigatePanel.add(buttonPanelArea, strings[8]);
		// The session must hold this value, because a missing one makes equalsIgnoreCase throw;
		// any value other than strings[5], compared ignoring case, places the sale panel at
		// strings[1].
		final String salePanelSide = (String) SessionContext.getInstance().get(
				strings[7]);
		getContentPane().add(titleArea, strings[4]);
		getContentPane().add(navigatePanel, strings[8]);
		getContentPane().add(
				salePanelArea,
				salePanelSide.equalsIgnoreCase(strings[5]) ? strings[5]
						: strings[1]);
		if (this.configuration.isEnableDragAndDrop())
			titleArea.createDragAndDrop(getFrameComponent());

		setSize(configuration.getFrameDimension());
		// Centred first, then a negative coordinate from a frame larger than the screen is
		// clamped, for example x = -40 becomes 0.
		setLocationRelativeTo(null);
		if (getX() < 0 || getY() < 0) {
			setLocation(Math.max(0, getX()), Math.max(0, getY()));
		}
		String posId = SystemHelper.getRegister().getPosId();
		// Simulation mode supplies a fixed location. Otherwise the configured position is used
		// only when its sum is positive, so (0, 0) keeps the centred position while (100, 0) moves
		// the frame.
		if (SimulatorHelper.getInstance().getDynamicMode().isOnSimulation(posId)) {
			setLocation(SimulatorHelper.getInstance().getDynamicMode().getX(
					posId), SimulatorHelper.getInstance().getDynamicMode().getY(
					posId));
		} else {
			int horizontalPos = this.configuration.getHorizontalPos();
			int verticalPos = this.configuration.getVerticalPos();
			if (horizontalPos + verticalPos > 0) {
				setLocation(horizontalPos, verticalPos);
			}
		}
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent arg0) {
				titleArea.buttonClosePressed();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowDeactivated(WindowEvent e) {
				if (SystemHelper.isHOT()) {
					if (!UIController.getInstance().hasOpenedDialog()) {
						NPFrame.LOG
								.debug(strings[2]);
						// A cancel failure is only logged; the screens are still unlocked and
						// switched below.
						if (BusinessObjectHelper.isCurrentTransactionInProgress()) {
							try {
								NPFrame.LOG.debug(strings[5]
										+ BusinessObjectHelper
												.getCurrentTransaction().getMajor());
								VoidHelper
										.cancelCurrentOrder(BusinessObjectHelper
												.getCurrentTransaction());
							} catch (RecoverableException ex) {
								NPFrame.LOG.error(strings[0],
										ex);
							}
						}

						BusinessObjectHelper.unlockSWScreens();

						// The base screen is shown first and the screen named by the PosDB
						// parameter second, so the latter ends up on top.
						BusinessObjectHelper
								.showScreen(UiConfig.getBaseScreenId() + "");

						BusinessObjectHelper.showScreen(PosDB.getInstance()
								.getParameter(strings[1], strings[4], strings[3]));
					}
				}
			}
	
			// This listener has its own string table, so strings[] inside it refers to these
			// entries and not to the frame's.
			private static String[] strings = {
					decodeString(charsOf("")), decodeString(charsOf("")),
					decodeString(charsOf("")),
					decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
			};
	
			// Restores the strings stored in encoded form.
			private final static char[] charsOf(final String s) {
			    // Same scheme as the frame's charsOf, with a different single-char key.
			    final char[]buffer = s.toCharArray();
			    if (buffer.length != 1){
			    	return buffer;
			    }
			    int n = 0x34;
			    buffer[0] ^= n;
			    return buffer;
			}
	
			private final static String decodeString(final char[] chars) {
				char[] buffer = chars;
				for (int index = 0; index < buffer.length; index++) {
					int mask = index % 5;
					buffer[index] = (char) (buffer[index] ^ (mask != 0 ?
							mask != 1 ?
							mask != 2 ?
							mask != 3 ?
							52 : 13 : 31 : 1 : 23));
				}
				return new String(buffer).intern();
			}
		});
		// Replaces the pointer with a custom cursor built from a one-byte image when the
		// configuration asks not to show the cursor.
		if (!configuration.isShowCursor()) {
			setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
					Toolkit.getDefaultToolkit().createImage(new byte[] { 0 }),
					new Point(1, 1), strings[6]));
		}
		// Started last, once the util and sale areas it is given exist.
		final SharedUiThread sharedUiThread = new SharedUiThread(utilPanelArea,
				salePanelArea, configuration);
		sharedUiThread.setPriority(Thread.MIN_PRIORITY);
		sharedUiThread.start();

	}

	private void loadIcon() {
		// If the resource is missing, the default window icon is kept.
		URL icon = this.getClass().getResource(strings[0]);
		if (icon != null) {
			setIconImage(Toolkit.getDefaultToolkit().createImage(icon));
		}
	}

	SalePanelArea getSalePanelArea() {
		return salePanelArea;
	}

	TitlePanelArea getTitleArea() {
		return titleArea;
	}

	UtilPanelArea getUtilPanelArea() {
		return utilPanelArea;
	}

	ButtonPanelArea getButtonPanelArea() {
		return buttonPanelArea;
	}

	void updateView() {
		// Hint bits: 8 resizes, 0x10 moves the sale panel, 2 retitles, and 9 (bits 1 or 8)
		// repaints. For example, hints 0x0A resize, retitle and repaint. Any Throwable is logged
		// and skips the remaining steps.
		try {
			final SystemModel model = configuration.getModel();
			if ((model.getHints() & 8) != 0) {
				configuration.updateFrameDimension(model.getScreenSize());
				setSize(configuration.getFrameDimension());
				ImagesRepository.getInstance().setImageGetResolution(
						model.getScreenSize());
			}
			if ((model.getHints() & 0x10) != 0) {
				// Removed before being re-added so the sale panel moves to the model's side
				// instead of sitting under two constraints.
				getContentPane().remove(salePanelArea);
				getContentPane().add(
						salePanelArea,
						configuration.getModel().getSalePanelSide());

				// The gap goes on the side facing the navigation panel: a right-side panel gets it
				// on its left, and a panel on the other side gets it on its right.
				final boolean rightSide = configuration.getModel()
						.getSalePanelSide().equals(strings[1]);
				final int gapSize = configuration.getUiSizes()
						.getDefaultGapSize();
				salePanelArea.setBorder(BorderFactory.createEmptyBorder(0,
						rightSide ? gapSize : 0, gapSize, rightSide ? 0
								: gapSize));
			}
			final Screen currentScreen = configuration.getModel()
					.getCurrentScreen();
			// The background is cleared when the screen or its image name is missing or empty,
			// when the image does not resolve, or when SalePanel.loopGuard is set.
			if (currentScreen != null && currentScreen.getBgimage() != null) {
				if (currentScreen.getBgimage().length() > 0) {
					ImageIcon imagen = ImagesRepository.getInstance().getImage(
							currentScreen.getBgimage());
					backgroundImage = (imagen != null) ? imagen.getImage()
							: null;
					if (SalePanel.loopGuard) {
						backgroundImage = null;
					}
				} else {
					backgroundImage = null;
				}
			} else {
				backgroundImage = null;
			}
			if ((model.getHints() & 2) != 0) {
				updateTitle(model.getPosIdentification());
			}
			// Every area is updated and the frame revalidated on each call, whatever the hints.
			buttonPanelArea.updateView();
			salePanelArea.updateView();
			utilPanelArea.updateView();
			titleArea.updateView();
			if ((model.getHints() & 9) != 0) {
				repaint();
			}
			validate();
		} catch (Throwable e) {
			LOG.warn(strings[2], e);
		}
	}

	private void updateTitle(final String posIdentification) {
		// Prepends to the current title, so each new identification is added in front of the
		// earlier ones, for example "B" + sep + "A" + sep + base.
		if (posIdentification != null && !posIdentification.equals("")
				&& !posIdentification.equals(this.posIdentification)) {
			this.posIdentification = posIdentification;
			setTitle(this.posIdentification + strings[3] + getTitle());
		}
	}

	private static final class ContentPane extends JPanel {
		private final NPFrame frame;

		private ContentPane(NPFrame frame) {
			this.frame = frame;
			setLayout(new BorderLayout());
		}

		/**
		 * Clears the whole pane, draws the background unscaled at the origin, then paints only the
		 * children on top, bypassing JPanel's own component and border painting.
		 */
		public void paint(Graphics g) {
			g.clearRect(0, 0, getWidth(), getHeight());
			if (frame.backgroundImage != null) {
				g.drawImage(frame.backgroundImage, 0, 0, this);
			}
			paintChildren(g);
		}
	}

	// Restores the strings stored in encoded form.
	private final static char[] charsOf(final String s) {
		// Same two-step scheme as the listener's, with this class's own keys.
		final char[] buffer = s.toCharArray();
		if (buffer.length != 1) {
			return buffer;
		}
		buffer[0] ^= 0x49;
		return buffer;
	}

	private final static String decodeString(final char[] chars) {
		char[] buffer = chars;
		for (int index = 0; index < buffer.length; index++) {
			int mask = index % 5;
			buffer[index] = (char) (buffer[index] ^ (mask != 0 ?
					mask != 1 ?
					mask != 2 ?
					mask != 3 ?
					73 : 123 : 105 : 98 : 122));
		}
		return new String(buffer).intern();
	}

}
