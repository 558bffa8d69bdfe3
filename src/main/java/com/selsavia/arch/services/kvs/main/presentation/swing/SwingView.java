/*
 * Drives an undecorated Swing window that shows orders from a KvsModel as a grid of cells, an
 * optional strip of bun cells, and header and footer status bars. initialize builds the panels and
 * cell arrays from the model's configuration, places the frame, and starts a Swing Timer that
 * refreshes elapsed times, colors and blinking on each tick. updateView, the move methods and
 * moveRunnerToNextOrder read the model's hints bitmask to decide whether to clear, rebuild and
 * refill cells. fillCells does the refilling by flowing each order's flattened item lines across
 * consecutive cells, then drawing group borders and runner boxes. The cells and bunCells arrays,
 * the model's selected order keys and its parked-order shift are shared by these steps, so
 * initialize must run before the other public methods.
 */
package com.selsavia.arch.services.kvs.main.presentation.swing;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.FrameRepository;
import com.selsavia.arch.loader.Restarter;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.presentation.swing.AppSwingFrame;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.ProductName;
import com.selsavia.arch.services.kvs.main.KvsParameter;
import com.selsavia.arch.services.kvs.main.core.KvsView;
import com.selsavia.arch.services.kvs.main.presentation.IGraphicAdaptor;
import com.selsavia.arch.services.kvs.main.presentation.KvsModel;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.CardPanel;
import com.selsavia.arch.util.ui.MultiLineLabelUI;
import com.selsavia.arch.view.GrillScriptHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements IGraphicAdaptor. The constructor only builds the frame; the grid cells, the labels
 * and the timer are created in initialize, so every other method depends on initialize having run
 * first.
 */
public final class SwingView implements IGraphicAdaptor {

	private static final Log LOG;

	// Border side flags
	private static final int BORDER_NONE = 0;
	private static final int BORDER_RIGHT = 1;
	private static final int BORDER_BOTTOM = 2;
	private static final int BORDER_LEFT = 4;
	private static final int BORDER_TOP = 8;
	/**
	 * The four side flags are single bits, so any mask from 0 to 15 is valid; BORDER_ALL is
	 * 4|1|2|8 = 15, the largest mask, which is why borderCache has exactly 16 slots.
	 */
	private static final int BORDER_ALL = BORDER_LEFT | BORDER_RIGHT | BORDER_BOTTOM | BORDER_TOP;

	/**
	 * Undecorated window with a null layout manager; each top-level panel positions itself with
	 * setBounds, and a close request from the window system does nothing.
	 */
	private final AppSwingFrame frame;

	private final JPanel cellPanel = new JPanel();

	private final JPanel bunArea = new JPanel();

	private final JPanel utilAreaPanel = new JPanel();

	/**
	 * Card container that shows either warnMessage or utilAreaPanel; updateView picks one of them
	 * on each refresh.
	 */
	private final CardPanel centralPanel = new CardPanel();

	/**
	 * Full-area message shown instead of the cell grid whenever the model reports a warning text.
	 */
	private final JLabel warnMessage = new JLabel(STRINGS[34]);

	/**
	 * Lazily filled by cachedBorder, indexed by a side mask from 0 to 15, and shared by every
	 * cell, so each black border combination is created at most once.
	 */
	private final Border[] borderCache = new Border[16];

	/**
	 * Assigned by initialize; until then it is null and any method that reads the configuration
	 * through it throws a NullPointerException.
	 */
	private KvsModel model = null;

	private JLabel colsLabel;

	private JLabel servicesLabel;

	private JLabel heldTimeLabel;

	private JLabel avgTimeLabel;

	private JLabel totalTcLabel;

	private CardPanel lowerCards;

	private JLabel statusLabel;

	private JLabel hourAvgLabel;

	/**
	 * Grid cells in row-major order, rows * cols long; setupCellPanel replaces the whole array, so
	 * references kept across a rebuild point at cells that are no longer shown.
	 */
	private Cell[] cells = null;

	/**
	 * Bun buffer cells, filled from index 0; setupBunPanel sets it to an empty array when the bun
	 * buffer is disabled, so loops over it then do nothing.
	 */
	private Cell[] bunCells = null;

	private Timer blinkTimer = null;

	/**
	 * Built in initialize from the configured pattern and locale; the timer uses it to write the
	 * clock into hourAvgLabel.
	 */
	private DateFormat dateFormat;

	/**
	 * String of spaces prefixed to every plain item description; its length comes from the
	 * configuration.
	 */
	private String indent = null;

	private JLabel versionLabel;

	private JLabel dbSeqLabel;

	private JLabel kvsNameLabel;

	private JLabel spareLabel;

	private JLabel productionNameLabel;

	private JLabel productionVersionLabel;

	private JLabel productionPkgLabel;

	/**
	 * Set by updateServiceInfo when no service text is shown; the timer then writes the current
	 * date and time into hourAvgLabel on each tick.
	 */
	private boolean showClock = false;

	private JPanel lowerPanel;

	private CardPanel headerCards;

	/**
	 * Created on the first updateView call and reused for every later call, like the three move
	 * tasks below.
	 */
	private Runnable updateViewTask;

	private Runnable moveNextTask;

	private Runnable movePrevTask;

	private Runnable moveNextAreaTask;

	/**
	 * Flipped at the end of every timer tick; runner box strips choose between their box color and
	 * the blink color according to it.
	 */
	private boolean blinkPhase;

	static Class classRef;

	/**
	 * Read at the start of many methods; when true, most loops stop after their first element and
	 * several early returns are skipped.
	 */
	public static boolean loopGuard;

	/**
	 * Text table filled once at class load by passing each literal through toChars and decode; the
	 * rest of the class refers to its entries only by index.
	 */
	private static String[] STRINGS = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")) };

	static {
		// The logger is keyed by the class that classForName loads from a decoded name; classRef
		// keeps that class so the lookup runs once.
		LOG = LogFactory.getLog(classRef == null ? (classRef = classForName(decode(toChars("")))) : classRef);
	}

	/**
	 * Returns the shared border for a mask, creating it on first use. The mask must lie in 0..15,
	 * otherwise the array access throws ArrayIndexOutOfBoundsException; for example mask 6
	 * (BOTTOM|LEFT) builds one border and every later call returns that same object.
	 */
	private Border cachedBorder(int borderMask) {
		if (borderCache[borderMask] == null) {
			borderCache[borderMask] = createBorder(borderMask, Color.BLACK);
		}
		return borderCache[borderMask];
	}

	/**
	 * Builds a matte border one pixel wide on each side whose flag is set. BorderFactory takes the
	 * widths in top, left, bottom, right order, so mask 9 (TOP|RIGHT) gives widths 1, 0, 0, 1.
	 */
	private Border createBorder(int borderMask, Color color) {
		return BorderFactory.createMatteBorder((borderMask & BORDER_TOP) != 0 ? 1 : 0, //
				(borderMask & BORDER_LEFT) != 0 ? 1 : 0, //
				(borderMask & BORDER_BOTTOM) != 0 ? 1 : 0, //
				(borderMask & BORDER_RIGHT) != 0 ? 1 : 0, //
				color);
	}

	/**
	 * Only the frame is built here; the empty WindowAdapter together with DO_NOTHING_ON_CLOSE
	 * means the window can be closed only through the close button, which exits the process.
	 */
	public SwingView() {
		boolean guard = loopGuard;
		frame = new AppSwingFrame(STRINGS[35]);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().setLayout(null);
		frame.setUndecorated(true);
		frame.addWindowListener(new WindowAdapter() {
		});
		if (RecoverableException.counter != 0) {
			loopGuard = !guard;
		}
	}

	/**
	 * The steps run in a fixed order: statusLabel must exist before createLowerPanel adds it,
	 * sizes are recalculated before any panel reads widths and heights, the header and service
	 * labels are filled only after the panels have created them, and the timer starts last because
	 * its ticks read cells and bunCells.
	 */
	public void initialize(final KvsModel model) {
		boolean guard = loopGuard;
		this.model = model;

		// Example: a configured value of 3 makes indent three spaces, prefixed to each plain
		// line's description in CellLine.fillLine.
		indent = StringHelper.replicate(' ', this.model.getConfiguration().getSpacesBeforeDescription());
		if (!this.model.getConfiguration().isShowCursor()) {
			// A blank 3x3 ARGB image, every pixel transparent, is installed as the cursor, which
			// hides the pointer over the frame.
			BufferedImage cursorImg = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
			frame.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), STRINGS[29]));
		}

		statusLabel = new JLabel(I18nMessage.getInstance().getResourceMessage(STRINGS[30]));
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// Uses the splash screen's Graphics because the frame is not shown yet; the header,
		// central and lower panels read the recalculated heights right after this.
		this.model.getConfiguration().recalculateSizes(SplashController.getGraphics());

		frame.getContentPane().add(createHeaderPanel());
		frame.getContentPane().add(createCentralPanel());
		frame.getContentPane().add(createLowerPanel());

		frame.setSize(this.model.getConfiguration().getWidth(), this.model.getConfiguration().getHeight());

		String kvsName = this.model.getKvsName();
		// In simulation mode the simulator supplies the frame position for this display name.
		boolean onSimulation = SimulatorHelper.getInstance().getDynamicMode().isOnSimulation(kvsName);
		if (onSimulation) {
			frame.setLocation(SimulatorHelper.getInstance().getDynamicMode().getX(kvsName), //
					SimulatorHelper.getInstance().getDynamicMode().getY(kvsName));
			if (guard) {
				int loopCount = RecoverableException.counter;
				loopCount++;
				RecoverableException.counter = loopCount;
			}
		}
		// Places the frame on the first screen whose horizontal range contains the configured x
		// position and moves it to that x, keeping the screen's own y.
		if (!onSimulation || guard) {
			// Places the frame on the screen that contains the configured horizontal position
			int position = this.model.getConfiguration().getHorizontalPosition();
			Rectangle rec = new Rectangle();
			GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] gs = gEnv.getScreenDevices();
			// If no screen matches, rec ends as the bounds of the last device checked, so the
			// frame goes to that screen's origin; with no devices at all it stays at (0, 0).
			// Example: screens at x 0..1919 and 1920..3839 with position 2000 put the frame at x
			// 2000 on the second screen.
			for (int i = 0; i < gs.length; i++) {
				rec = gs[i].getDefaultConfiguration().getBounds();
				if (position >= rec.x && position < rec.x + rec.width) {
					rec.x = position;
					if (!guard) {
						break;
					}
				}
				if (guard) {
					break;
				}
			}
			frame.setLocation(rec.x, rec.y);
		}

		updateHeader();

		updateServiceInfo();

		// Registers the frame with FrameRepository.
		FrameRepository.addFrame(frame);

		dateFormat = new SimpleDateFormat(this.model.getConfiguration().getDateTimeFormat(), //
				this.model.getConfiguration().getLocale());

		// Each tick fires after the configured blink delay in milliseconds and runs on the event
		// dispatch thread, so it can change labels directly.
		blinkTimer = new Timer(this.model.getConfiguration().getBlinkDelay(), new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				boolean guard = loopGuard;
				// One timestamp is shared by every cell in this tick, so all elapsed times shown
				// are computed against the same instant.
				long time = System.currentTimeMillis();
				if (showClock) {
					hourAvgLabel.setText(dateFormat.format(new Date()));
				}

				blinkProductionName();

				// Every grid cell and then every bun cell gets updateTime; free and summary cells
				// return at once inside updateTime.
				for (int i = 0; i < cells.length; i++) {
					cells[i].updateTime(time);
					if (guard) {
						break;
					}
				}

				for (int i = 0; i < bunCells.length; i++) {
					bunCells[i].updateTime(time);
					if (guard) {
						break;
					}
				}

				// Flipped after the cells have been updated, so all runner boxes in one tick use
				// the same phase.
				blinkPhase = !blinkPhase;

			}
		});
		blinkTimer.start();
	}

	/**
	 * Alternates the production name color on each tick: a red label is reset to the inherited
	 * color and the method returns; otherwise the label turns red when there is no production name
	 * or the backup is working as primary, so the label flashes while either condition holds and
	 * stays plain once both clear.
	 */
	private void blinkProductionName() {
		if (productionNameLabel.getForeground().equals(Color.RED)) {
			productionNameLabel.setForeground(null);
			if (!loopGuard) {
				return;
			}
		}
		if (model.getProductionName() == null || model.isProductionBackupWorkingAsPrimary()) {
			productionNameLabel.setForeground(Color.RED);
		}
	}

	/**
	 * Updates the UI components on the event dispatch thread.
	 */
	public void updateView() {

		// The task is built once and reused; it reads the model each time it runs, so it always
		// works on the current hints.
		if (updateViewTask == null) {
			updateViewTask = new Runnable() {
				public void run() {
					boolean guard = loopGuard;
					// Header and service labels change only when hints bit 2 is set; both methods
					// check this themselves.
					updateHeader();

					updateServiceInfo();

					// Hints bit 1 clears every cell and makes it available again before any
					// refill.
					cleanUpCells();

					// Hints bit 0x10 restarts the blink timer, which makes the next tick wait a
					// full delay from now.
					if (blinkTimer != null && (model.getHints() & 0x10) > 0) {
						blinkTimer.restart();
					}

					// A warning text replaces the grid; when loopGuard is false the task returns
					// here, so cells are neither refilled nor reselected.
					if (model.getWarnMessage() != null) {
						warnMessage.setText(model.getWarnMessage());
						centralPanel.showCard(warnMessage);
						if (!guard) {
							return;
						}
					}
					centralPanel.showCard(utilAreaPanel);

					// Hints bit 8 rebuilds both cell arrays with sizes recalculated from the
					// frame's current graphics.
					if ((model.getHints() & 8) != 0) {

						// The resolution may have changed, so sizes are recalculated
						// and the cell panels are rebuilt
						model.getConfiguration().recalculateSizes(frame.getGraphics());
						setupCellPanel(cellPanel);
						setupBunPanel(bunArea);
					}

					// The mask 9 is 8|1, so cells are refilled after either a cleanup or a
					// rebuild; hints of 2 alone leave the cells as they are. Summary, bun and
					// parked orders are filled before unserved ones, and a fill stops when it
					// reaches a cell that is already occupied.
					if ((model.getHints() & 9) > 0) {
						fillSummary();
						fillBunOrders();
						if (!model.getConfiguration().isRecallMode()) {
							// The non-short-circuit | makes both fills run even if the parked
							// orders already hold the selected order; when neither fill places the
							// selected order in a cell, the first selectable order becomes
							// selected.
							if (!(fillParkedOrders() | fillUnservedOrders())) {
								selectFirstOrder();
								if (guard) {
									fillServedOrders();
								}
							}
						} else {
							// In recall mode only served orders are shown, starting at cell 0.
							fillServedOrders();
						}
					}

					// Runner boxes are redrawn without bypassing the rules, then the selected-cell
					// highlight is applied when hints bit 4 is set.
					updateRunnerBoxes(false);
					moveToSelectedCell();
				}
			};
		}
		// invokeAndWait blocks the caller until the task has run on the event dispatch thread;
		// Swing throws an Error when it is called from that thread itself, so callers must use
		// another thread.
		try {
			SwingUtilities.invokeAndWait(updateViewTask);
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e) {
			// Exceptions thrown by the task arrive wrapped in InvocationTargetException and are
			// logged; an interrupt is caught without further action.
			LOG.error(STRINGS[2], e);
		}
	}

	/**
	 * Runs only with hints bit 4. Each occupied, selectable grid cell gets the selected header
	 * color if it holds the model's selected key and the normal header color otherwise; bun cells
	 * do the same using the model's bun selection.
	 */
	protected void moveToSelectedCell() {
		boolean guard = loopGuard;
		if ((model.getHints() & 4) == 0) {
			return;
		}

		// Grill Lines
		if (!model.isRunnerBoxEnabled()) {
			String selectedOrderKey = model.getSelectedOrderKey();

			if (selectedOrderKey != null) {
				for (int i = 0; i < cells.length; i++) {
					Cell cell = cells[i];
					if (!cell.available && cell.canBeSelected) {
						if (selectedOrderKey.equals(cell.orderKey)) {
							cell.setSelected();
							if (guard) {
								cell.headerPanel.setBackground(cell.backgroundColor);
							}
						} else {
							cell.headerPanel.setBackground(cell.backgroundColor);
						}
					}
					if (guard) {
						break;
					}
				}
			}
		}

		// Grill Buns
		if (!model.isBunBufferEnabled()) {
			return;
		}
		for (int i = 0; i < bunCells.length; i++) {
			// Bun cells are filled contiguously from index 0, so the first free one ends the
			// filled run.
			if (bunCells[i].available) {
				break;
			}

			if (model.isBunBufferOrderSelected(bunCells[i].orderKey)) {
				bunCells[i].setSelected();
				if (guard) {
					bunCells[i].headerPanel.setBackground(bunCells[i].backgroundColor);
				}
			} else {
				bunCells[i].headerPanel.setBackground(bunCells[i].backgroundColor);
			}
			if (guard) {
				break;
			}
		}
	}

	/**
	 * Runs the cached MoveToNextOrder task on the event dispatch thread and waits for it to
	 * finish; failures are logged, not thrown.
	 */
	public void moveToNextOrder() {
		if (moveNextTask == null) {
			moveNextTask = new MoveToNextOrder();
		}

		try {
			SwingUtilities.invokeAndWait(moveNextTask);
		} catch (InterruptedException e) {
		} catch (Exception e) {
			LOG.error(STRINGS[2], e);
		}
	}

	/**
	 * Runs the cached MoveToNextOrderArea task, which moves the selection among the bun cells, on
	 * the event dispatch thread and waits for it.
	 */
	public void moveToNextOrder(int type) {
		if (moveNextAreaTask == null) {
			moveNextAreaTask = new MoveToNextOrderArea();
		}

		try {
			SwingUtilities.invokeAndWait(moveNextAreaTask);
		} catch (InterruptedException e) {
		} catch (Exception e) {
			LOG.error(STRINGS[2], e);
		}
	}

	/**
	 * Runs the cached MoveToPreviousOrder task on the event dispatch thread and waits for it;
	 * failures are logged under a different message than the other move methods.
	 */
	public void moveToPreviousOrder() {
		if (movePrevTask == null) {
			movePrevTask = new MoveToPreviousOrder();
		}
		try {
			SwingUtilities.invokeAndWait(movePrevTask);
		} catch (InterruptedException e) {
		} catch (Exception e) {
			LOG.error(STRINGS[23], e);
		}
	}

	/**
	 * Moves the runner selection. Scanning top-down, it remembers the first runner-selectable
	 * cell; on reaching the selected order it jumps back to that cell if one lies above, otherwise
	 * it selects the next runner-selectable cell with a different key. Example: cells A
	 * (selectable) then B (selected) select A; cells B (selected) then C (selectable) select C. If
	 * the selected key is not found nothing changes before updateRunnerBoxes runs.
	 */
	public void moveRunnerToNextOrder() {
		boolean guard = loopGuard;
		Cell firstAvailableHighPriorityCell = null;
		String selectedRunnerOrder = model.getSelectedRunnerOrderKey();

		boolean bypassMyself = false;
		for (int i = 0; i < cells.length; i++) {
			boolean skipSelectedCheck = false;
			if (bypassMyself) {
				// Further cells of the selected order and cells that cannot be runner-selected are
				// passed over; free cells have canBeRunnerSelected false after cleanUp, so their
				// null orderKey is never dereferenced here.
				if (!cells[i].canBeRunnerSelected || cells[i].orderKey.equals(selectedRunnerOrder)) {
					skipSelectedCheck = true;
				} else {
					model.setSelectedRunnerOrderKey(cells[i].orderKey);
					if (!guard) {
						break;
					}
				}
			}
			if (!skipSelectedCheck && cells[i].orderKey != null && cells[i].orderKey.equals(selectedRunnerOrder)) {
				if (firstAvailableHighPriorityCell != null) {
					model.setSelectedRunnerOrderKey(firstAvailableHighPriorityCell.orderKey);
					if (!guard) {
						break;
					}
				}
				bypassMyself = true;
			}
			if (cells[i].canBeRunnerSelected && firstAvailableHighPriorityCell == null) {
				firstAvailableHighPriorityCell = cells[i];
			}
			if (guard) {
				break;
			}
		}

		// Passing true lets the first selectable cell take the selection even when it is flagged
		// and not yet prepared.
		updateRunnerBoxes(true);
	}

	/**
	 * Ensures a valid runner selection, then regroups occupied cells by order key and redraws the
	 * boxes. The selection stays on the selected order when a free of conflict occupied cell holds
	 * it, otherwise it falls back to the first runner-selectable cell, or to null when there is
	 * none.
	 */
	private void updateRunnerBoxes(boolean bypassRunnerBoxRules) {
		boolean guard = loopGuard;
		if (!model.isRunnerBoxEnabled()) {
			return;
		}

		String selectedRunnerOrder = model.getSelectedRunnerOrderKey();
		int selectedRunnerOrderIndex = -1;
		int firstAvailableRunnerSelectableCellIndex = -1;

		// Finds the selected runner cell and the first runner selectable cell
		for (int i = 0; i < cells.length; i++) {
			if (firstAvailableRunnerSelectableCellIndex == -1 && cells[i].canBeRunnerSelected) {
				firstAvailableRunnerSelectableCellIndex = i;
			}
			// The !available test comes first, so free cells with a null orderKey are never
			// compared.
			if (!cells[i].available && cells[i].canBeRunnerSelected && cells[i].orderKey.equals(selectedRunnerOrder)) {
				model.setSelectedRunnerOrderKey(cells[i].orderKey);
				selectedRunnerOrderIndex = i;
				if (!guard) {
					break;
				}
			}
			if (guard) {
				break;
			}
		}

		KvsView firstAvailable = firstAvailableRunnerSelectableCellIndex != -1 ? cells[firstAvailableRunnerSelectableCellIndex].view : null;

		// True when the first runner-selectable order is not prepared and bit 0x8000 of its track
		// sale status is set; checkRunnerBox tests the same combination to make a box blink.
		boolean isAvailableNextIsHeld = firstAvailable != null && //
				(!firstAvailable.isPrepared() && ((firstAvailable.getTrackSaleStatus() & 0x8000) == 0x8000));

		// Unless the selected cell does not to be marked as ready
		if (selectedRunnerOrder == null && isAvailableNextIsHeld && !bypassRunnerBoxRules) {
			// Clears both indexes so the fallback below is skipped and the selection ends up null,
			// unless the caller asked to bypass the rules.
			selectedRunnerOrderIndex = firstAvailableRunnerSelectableCellIndex = -1;
		}

		// If there is no cell selected, then rely on the first selectable one
		if (selectedRunnerOrderIndex == -1 && firstAvailableRunnerSelectableCellIndex != -1) {
			model.setSelectedRunnerOrderKey(cells[firstAvailableRunnerSelectableCellIndex].orderKey);
			selectedRunnerOrderIndex = firstAvailableRunnerSelectableCellIndex;
		}

		if (selectedRunnerOrderIndex == -1) {
			model.setSelectedRunnerOrderKey(null);
		}

		// Draws the boxes:
		// - assumes that the order goes top/down in the array of cells.
		// - a box ends when the orderKey differs from the one of the first cell of the box
		String lastOrderKey = null;
		// Cells are walked in array order, so an order spanning several cells must occupy
		// consecutive indexes to form one box. Example: keys A, A, B draw a box over the two A
		// cells when B is reached, then a box for B after the loop.
		List boxes = new LinkedList();
		for (int i = 0; i < cells.length; i++) {
			if (!cells[i].available) {

				// Priority is raised for every cell above the Selected box
				cells[i].isRunnerHighPriority = cells[i].canBeRunnerSelected && i < selectedRunnerOrderIndex;

				if (lastOrderKey == null || lastOrderKey.equals(cells[i].orderKey)) {
					boxes.add(cells[i]);
					lastOrderKey = cells[i].orderKey;
				} else {
					if (boxes.size() > 0) {
						drawRunnerBoxes(boxes, ((Cell) boxes.get(0)).view);
						boxes.clear();
						boxes.add(cells[i]);
					}
				}
			}
			if (guard) {
				break;
			}
		}

		// Draws the last boxes.
		if (boxes.size() > 0) {
			drawRunnerBoxes(boxes, ((Cell) boxes.get(0)).view);
			boxes.clear();
		}
	}

	/**
	 * Selects the first occupied, selectable grid cell in row-major order, or clears the selection
	 * when there is none, and resets the parked-order shift to 0.
	 */
	private void selectFirstOrder() {
		String selectedOrderKey = null;
		for (int i = 0; i < cells.length; i++) {
			Cell cell = cells[i];
			if (cell.available || !cell.canBeSelected) {
				continue;
			}

			if (selectedOrderKey == null) {
				selectedOrderKey = cell.orderKey;
				break;
			}
		}
		model.setSelectedOrderKey(selectedOrderKey);
		model.setHeldShift(0, 0);
	}

	/**
	 * Selects the last occupied, selectable grid cell and shifts the parked orders to their last
	 * page: 7 parked orders with 3 held cells give a shift of 4. With fewer parked orders than
	 * held cells the result is negative and is passed on as is.
	 */
	private void selectLastOrder() {
		String selectedOrderKey = null;
		for (int i = cells.length - 1; i >= 0; i--) {
			Cell cell = cells[i];
			if (cell.available || !cell.canBeSelected) {
				continue;
			}

			if (selectedOrderKey == null) {
				selectedOrderKey = cell.orderKey;
				break;
			}
		}
		model.setSelectedOrderKey(selectedOrderKey);
		model.setHeldShift(model.getParkedOrders().size() - model.getConfiguration().getNumHeldCells(), 0);
	}

	/**
	 * Runs only with hints bit 2; fills the version, store sequence, display name and production
	 * labels, sets the window title and picks the header card.
	 */
	private void updateHeader() {
		boolean guard = loopGuard;
		if ((model.getHints() & 2) == 0) {
			return;
		}

		// In static simulation the version and store sequence labels are blanked.
		boolean staticSimulation = frame.isOnStaticSimulation();
		if (staticSimulation) {
			versionLabel.setText("");
			dbSeqLabel.setText("");
		}
		if (!staticSimulation || guard) {
			versionLabel.setText(VersionInfo.getVersionName() + " " + VersionInfo.getVersionNumber());
			dbSeqLabel.setText(STRINGS[4] + VersionInfo.getStoreDbSeqNumber() + STRINGS[7]);
		}

		kvsNameLabel.setText(formatKvsName(model.getKvsName()) + STRINGS[3]);
		// With an alias the title combines the alias and the display name; without one it is the
		// name alone.
		if (model.getKvsAlias() != null) {
			frame.setTitle(model.getKvsAlias() + STRINGS[3] + model.getKvsName() + "");
			if (guard) {
				frame.setTitle(model.getKvsName());
			}
		} else {
			frame.setTitle(model.getKvsName());
		}

		boolean productionDone = false;
		// Without a production name a placeholder is shown and the version and package labels are
		// emptied, which is also the state in which blinkProductionName turns the name red.
		if (model.getProductionName() == null) {
			productionNameLabel.setText(STRINGS[6]);
			productionVersionLabel.setText(null);
			productionPkgLabel.setText("");
			productionDone = !guard;
		}

		// In static simulation only the production name is shown, without version and package.
		if (!productionDone && frame.isOnStaticSimulation()) {
			productionNameLabel.setText(model.getProductionName());
			productionDone = !guard;
		}

		if (!productionDone) {
			productionNameLabel.setText(model.getProductionName());
			productionVersionLabel.setText(" " + model.getProductionVersion());
			productionPkgLabel.setText(STRINGS[4] + model.getProductionPkg() + "");
		}

		// Recall mode shows the card holding the centered status message, in white; otherwise the
		// card with the name labels is shown in orange.
		if (model.getConfiguration().isRecallMode()) {
			headerCards.setForeground(Color.WHITE);
			headerCards.showCard(STRINGS[8]);
			if (!guard) {
				return;
			}
		}
		headerCards.setForeground(Color.ORANGE);
		headerCards.showCard(STRINGS[5]);
	}

	/**
	 * Splits a display name of at least seven characters into its first three characters and the
	 * number in characters 3 to 6, so "ABC0012" becomes "ABC 12". Shorter names throw
	 * StringIndexOutOfBoundsException and non-digits there throw NumberFormatException; null
	 * returns null.
	 */
	private String formatKvsName(String kvsName) {
		if (kvsName == null) {
			return null;
		}
		return kvsName.substring(0, 3) + " " + Integer.parseInt(kvsName.substring(3, 7));
	}

	private void setServicesText(String text) {
		servicesLabel.setText(text);
	}

	/**
	 * Runs only with hints bit 2. With a service list and an alias it builds the services text and
	 * per-side hourly averages; otherwise it shows the column count and lets the timer draw the
	 * clock. Average times and the total count are updated in both cases when available.
	 */
	private void updateServiceInfo() {
		boolean guard = loopGuard;

		if ((model.getHints() & 2) == 0) {
			return;
		}
		List services = model.getServiceList();

		// A non-empty list alone is not enough; without an alias the column count and clock are
		// shown instead.
		boolean hasServices = services != null && services.size() > 0 && model.getKvsAlias() != null;
		if (hasServices) {
			colsLabel.setText(null);
			showClock = false;

			StringBuffer toolTip = new StringBuffer(model.getKvsAlias());
			if (model.getProdVolume() != null) {
				// The production volume, when present, is put in front of the alias.
				toolTip.insert(0, model.getProdVolume() + "");
			}
			toolTip.append(" ");

			StringBuffer hourAvg = new StringBuffer();
			toolTip.append("");

			for (Iterator iter = services.iterator(); iter.hasNext();) {
				KvsModel.ServiceInfo service = (KvsModel.ServiceInfo) iter.next();

				// When the alias is empty or equals the side, only the side is written, so a name
				// is never shown twice.
				boolean sameName = service.getAlias().length() == 0 || service.getSide().equals(service.getAlias());
				if (sameName) {
					toolTip.append(service.getSide());
				}
				if (!sameName || guard) {
					toolTip.append(service.getSide() + "" + service.getAlias());
				}

				String active = " " + I18nMessage.getInstance().getResourceMessage(STRINGS[14]);

				String notActive = " " + I18nMessage.getInstance().getResourceMessage(STRINGS[21]);

				toolTip.append(service.isAvailable() ? active : notActive);
				// A separator goes between services but not after the last one.
				if (iter.hasNext()) {
					toolTip.append(STRINGS[22]);
				}

				// Services without an hourly average still appear in the services text but add
				// nothing to the averages label.
				if (service.getHourAverage().equals("")) {
					continue;
				}

				hourAvg.append(service.getSide()).append(STRINGS[17]);

				hourAvg.append(service.getHourAverage() + "" + service.getDayAverage()).append(STRINGS[19]);
				if (guard) {
					break;
				}
			}
			toolTip.append("");
			setServicesText(toolTip.toString());

			hourAvgLabel.setText(hourAvg.toString());
		}

		if (!hasServices || guard) {
			colsLabel.setText("" + model.getConfiguration().getCols());

			setServicesText(null);
			showClock = true;
		}

		// If either average is negative, the three time labels keep whatever text they had before.
		if (model.getAvgTotalTime() >= 0 && model.getAvgTotalAndHeldTime() >= 0) {
			// The millisecond average is wrapped in a Date and formatted with a fixed pattern, so
			// it is shown as a time of day rather than a count.
			avgTimeLabel.setText(I18nMessage.getInstance().getResourceMessage(STRINGS[15],
					model.getConfiguration().getLocale())
					+ " " + DateWrapper.formatTime(STRINGS[16], new Date(model.getAvgTotalTime())));

			heldTimeLabel.setText(STRINGS[18]
					+ I18nMessage.getInstance().getResourceMessage(STRINGS[20]) + " "
					+ DateWrapper.formatTime(STRINGS[16], new Date(model.getAvgTotalAndHeldTime())));

			totalTcLabel.setText(STRINGS[18]
					+ I18nMessage.getInstance().getResourceMessage(STRINGS[13],
							model.getConfiguration().getLocale()) + " "
					+ model.getTotalTC());
		}

		// Recall mode shows the status label card in white; otherwise the times card is shown in
		// orange.
		if (model.getConfiguration().isRecallMode()) {
			lowerPanel.setForeground(Color.WHITE);
			lowerCards.showCard(STRINGS[8]);
			if (!guard) {
				return;
			}
		}
		lowerPanel.setForeground(Color.ORANGE);
		lowerCards.showCard(STRINGS[5]);
	}

	/**
	 * In recall mode, fills the cells with the served orders.
	 * 
	 * @return whether a filled cell holds the selected order
	 */
	private boolean fillServedOrders() {
		boolean result = false;

		// Served orders are drawn only in recall mode; with an empty list the cells stay as
		// cleanUpCells left them.
		if (model.getConfiguration().isRecallMode()) {
			List serveds = model.getServedOrders();
			if (serveds.size() > 0) {
				result = fillCells(cells, 0, 0, model.getConfiguration().getCols(), serveds, false);
			}
		}
		return result;
	}

	/**
	 * Handles the drawing of the grill buns
	 */
	private void fillBunOrders() {
		// Bun orders are drawn into bunCells from index 0, using the bun cell count as the row
		// width, so all bun cells form a single row.
		if (model.isBunBufferEnabled()) {
			List bunOrders = model.getBunOrders();
			if (bunOrders.size() > 0) {
				fillCells(bunCells, //
						0, //
						0, //
						model.getConfiguration().getBunCells(), //
						bunOrders, //
						false);
			}

			// Without hints bit 4, moveToSelectedCell does not run its bun pass, so selected bun
			// orders are highlighted here instead.
			if ((model.getHints() & 4) == 0) {
				for (int i = 0; i < bunCells.length; i++) {
					if (bunCells[i].available) {
						break;
					}
					if (model.isBunBufferOrderSelected(bunCells[i].orderKey)) {
						bunCells[i].setSelected();
					}
					if (loopGuard) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Fills the cells with the unserved orders.
	 * 
	 * @return whether a filled cell holds the selected order
	 */
	private boolean fillUnservedOrders() {
		boolean result = false;

		List unservedOrders = model.getUnServedOrders();
		if (unservedOrders.size() > 0) {
			// Passing true makes fillCells record which order fills which cell and hand that map
			// to the model.
			result = fillCells(cells, 0, 0, model.getConfiguration().getCols(), unservedOrders, true);
		}

		return result;
	}

	/**
	 * Fills the last cells with the parked orders.
	 * 
	 * @return whether a filled cell holds the selected order
	 */
	private boolean fillParkedOrders() {
		boolean result = false;

		// Parked orders use the last getNumHeldCells() cells of the grid, starting with the order
		// at the model's held shift.
		if (model.getConfiguration().getNumHeldCells() > 0) {
			int heldStart = cells.length - model.getConfiguration().getNumHeldCells();

			// A negative start means more held cells are configured than the grid has, in which
			// case no parked orders are drawn.
			if (heldStart >= 0) {
				List parkedOrders = model.getParkedOrders();
				int heldLines = countHeldLines(parkedOrders, model.getHeldShift());

				int lastAttractHeldNumber;
				// When the parked orders need fewer cells than are reserved, the start moves down
				// so they end at the last cell. Example: 12 cells, 4 held cells and orders needing
				// 1 cell give a start of 8 + 3 = 11.
				if (heldLines < model.getConfiguration().getNumHeldCells()) {
					lastAttractHeldNumber = model.getConfiguration().getNumHeldCells() - heldLines;
					heldStart += lastAttractHeldNumber;
				}

				result = fillCells(cells, heldStart, model.getHeldShift(), model.getConfiguration().getCols(), parkedOrders, false);
			}
		}

		return result;
	}

	/**
	 * Fills the cells, starting at the given cell, with a KvsView list.
	 * 
	 * @return whether a filled cell holds the selected order
	 */
	private boolean fillCells(Cell[] validCells, int start, int startOrder, int cols, List items, boolean filterPrepInd) {
		// Walks items from startOrder and cells from start. Each order goes into the current free
		// cell, its flattened lines fill CellLines one by one, and overflow continues in the next
		// cell. After the order, its last cell is marked occupied, the footer is filled, and group
		// borders and runner boxes are drawn over all its cells. The walk stops when the next cell
		// is missing or taken.
		boolean guard = loopGuard;
		boolean result = false;

		// A start past the end of the array draws nothing and reports no selection.
		if (start >= validCells.length) {
			return false;
		}

		Cell cell = validCells[start];

		// A positive startOrder means earlier orders were skipped; their count is shown on the
		// first cell's left tags, e.g. 2 when two parked orders are shifted out.
		if (startOrder > 0) {
			cell.leftWrapRowTag.setText(STRINGS[27]);
			cell.leftHideOrdersQty.setText(Integer.toString(startOrder));
		}

		Map cellIds = null;
		if (filterPrepInd) {
			cellIds = new HashMap();
		}

		int currentLine = 0;
		for (int i = startOrder; i < items.size(); i++) {
			KvsView view = (KvsView) items.get(i);
			if (cell.available) {
				runViewCustomizer(view);
				cell.setHeader(view);

				List allItems = cell.convertToSequencialList(view.getItemView());
				List currentRow = new LinkedList();
				currentRow.add(cell);
				if (filterPrepInd) {
					// Maps cell index to order index; an order spanning cells 0 and 1 adds 0->0
					// and 1->0.
					cellIds.put(new Integer(start), new Integer(i));
				}

				int groupStart = start;
				IItemView lastGroup = null;
				// Indexed by item level so a sub-item can find the line of its parent; levels
				// below 0 or above 9 are not recorded.
				CellLine parentLines[] = new CellLine[10];
				for (int j = 0; j < allItems.size(); j++) {
					IItemView item = (IItemView) allItems.get(j);
					CellLine line = cell.cellLines[currentLine];
					if (item.getLevel() >= 0 && item.getLevel() < parentLines.length) {
						parentLines[item.getLevel()] = line;
					}
					// A level-0 item whose display group differs from the previous level-0 item
					// gets a top separator line.
					line.fillLine(item, isNewGroup(lastGroup, item), view.isSummaryView(), parentLines);
					currentLine++;
					// The current cell is full, so the order continues in the next cell, unless
					// there is no next cell, this was the last item, or the next cell has
					// prodStatus bit 0x200 and is showing.
					if (currentLine >= cell.cellLines.length) {
						// no next cell, all lines processed or the next cell is taken and showing
						if (start + 1 >= validCells.length || allItems.size() == j + 1
								|| isCellFlagged(start + 1) && validCells[start + 1].isShowing()) {
							// If the item that just filled the cell was the last one, the loop
							// ends without a wrap tag; otherwise the wrap tag marks that lines
							// were cut off.
							if (allItems.size() <= j + 1) {
								break;
							}
							validCells[start].wrapRowTag.setText(STRINGS[26]);
							if (!guard) {
								break;
							}
						}

						start++;
						// The filled cell becomes occupied before moving on, and its selection
						// result is kept.
						result |= cell.makeUnavailable(view);
						// A change of start / cols means the order crossed into the next grid row.
						// Example with 4 columns: moving from cell 3 to 4 gives rows 0 and 1, so
						// both wrap tags are set.
						if (start / cols != (start - 1) / cols) {
							cell.wrapRowTag.setText(STRINGS[26]);
							validCells[start].leftWrapRowTag.setText(STRINGS[27]);
						}
						cell = validCells[start];
						// Keeps track of which cell is in this group/order
						currentRow.add(cell);

						if (filterPrepInd) {
							cellIds.put(new Integer(start), new Integer(i));
						}
						currentLine = 0;
					}
					if (item.getLevel() == 0) {
						lastGroup = item;
					}
					if (guard) {
						break;
					}
				}
				// The cell holding the order's last line is marked occupied here, since the inner
				// loop only marks cells it leaves.
				result |= cell.makeUnavailable(view);

				cell.setFooter(view);

				setCellBorders(currentRow, groupStart, validCells, cols);
				drawRunnerBoxes(currentRow, view);
			}

			// When the next cell is missing or taken, no more orders fit; the count of orders left
			// is shown on this cell and the walk stops. Example: 10 orders with order 6 just drawn
			// leave 3 hidden.
			if (start + 1 >= validCells.length || !validCells[start + 1].available) {

				if (i != items.size() - 1) {
					int hideOrdersQty = items.size() - 1 - i;
					if (hideOrdersQty > 0) {
						// the following command inform the end of page
						validCells[start].setHideOrdersQty(hideOrdersQty);
					}
					validCells[start].wrapRowTag.setText(STRINGS[26]);
				}

				if (!guard) {
					break;
				}

			}
			// The next order starts in the following cell with its first line.
			start++;
			cell = validCells[start];

			currentLine = 0;
			if (guard) {
				break;
			}
		}

		// The cell-to-order map is handed to the model only for unserved orders.
		if (filterPrepInd) {
			// Map with cell relation to Orders
			model.setCellIds(cellIds);
			cellIds = null;
		}

		return result;
	}

	/**
	 * Draws only when runner box is enabled
	 * 
	 * @param currentRow
	 * @param view
	 */
	private void drawRunnerBoxes(final List currentRow, final KvsView view) {
		// Does nothing unless runner boxes are enabled. For one order's cells, checkRunnerBox sets
		// color and mask, then the left side is dropped from every cell but the first and the
		// right side from every cell but the last, so a mask of 15 becomes 14, 10 and 11 across
		// three cells.
		if (!model.isRunnerBoxEnabled()) {
			return;
		}
		boolean firstCellInTheOrder = true;
		for (Iterator iter = currentRow.iterator(); iter.hasNext();) {
			Cell batchCell = (Cell) iter.next();

			batchCell.checkRunnerBox(view);

			if (!firstCellInTheOrder) {
				batchCell.runnerBorderMask &= ~BORDER_LEFT;
			}

			if (iter.hasNext()) {
				batchCell.runnerBorderMask &= ~BORDER_RIGHT;
			}

			batchCell.drawRunnerBox();

			firstCellInTheOrder = false;
			if (loopGuard) {
				break;
			}
		}
	}

	/**
	 * Runs the configured NPS view customizer on the view, which may change its attributes.
	 * 
	 * @param view
	 */
	private void runViewCustomizer(KvsView view) {
		// Runs the configured script function on the view before it is drawn; any Throwable is
		// logged, so a failing script does not stop the fill.
		String kvsNPSViewCustomizer = model.getConfiguration().getKvsNPSViewCustomizer();
		if (kvsNPSViewCustomizer != null) {
			try {
				NPSProcessor.executeUiFunction(kvsNPSViewCustomizer, new Object[] { view }, void.class, true);
			} catch (Throwable t) {
				LOG.error(STRINGS[24] + kvsNPSViewCustomizer + STRINGS[25], t);
			}
		}
	}

	/**
	 * Method to set borders to all cells. The place where the lines begin and end are related to group items and to cell boundaries.
	 * 
	 * @param currentRow
	 * @param groupStart
	 * @param cells
	 * @param cols
	 */
	private void setCellBorders(List currentRow, int groupStart, Cell[] cells, int cols) {
		// Gives one order's cells the outline of a group, drawing each shared edge on one side
		// only. The first cell gets a left edge unless it starts a row or its left neighbor
		// already has a right edge; later cells never get one. Only the last cell gets a right
		// edge, unless it ends a row or its right neighbor has a left edge. In grids of more than
		// one row, top and bottom edges follow the same rule against the cells above and below.
		int borderMask;
		boolean firstCell = false;
		int currIndex = groupStart;
		// With a single row, such as the bun strip, no top or bottom edges are added.
		boolean hasMoreThanOneRow = cells.length - cols > 0;

		for (Iterator iter = currentRow.iterator(); iter.hasNext();) {
			Cell batchCell = (Cell) iter.next();

			borderMask = 0;

			// isRowStart is checked before the left neighbor is read, so index 0 never reads index
			// -1.
			if (!(firstCell || isRowStart(currIndex, cols) || cells[currIndex - 1].hasBorder(BORDER_RIGHT))) {
				borderMask |= BORDER_LEFT;
			}

			// isRowEnd covers the last index of the grid, so the right neighbor read stays in
			// range.
			if (!(iter.hasNext() || isRowEnd(currIndex, cols) || cells[currIndex + 1].hasBorder(BORDER_LEFT))) {
				borderMask |= BORDER_RIGHT;
			}

			if (hasMoreThanOneRow) {
				// hasBorder is false for free cells, so a cell below a free cell draws its own top
				// edge.
				if (isFirstRow(currIndex, cols) || !cells[cellAbove(currIndex)].hasBorder(BORDER_BOTTOM)) {
					borderMask |= BORDER_TOP;
				}

				if (!(isLastRow(currIndex, cols) || cells[cellBelow(currIndex)].hasBorder(BORDER_TOP))) {
					borderMask |= BORDER_BOTTOM;
				}
			}

			batchCell.setBorderMask(borderMask);

			firstCell = true;
			currIndex++;
			if (loopGuard) {
				break;
			}
		}
	}

	/**
	 * Example with 4 columns: indexes 0, 4 and 8 start a row.
	 */
	private boolean isRowStart(int currIndex, int cols) {
		return currIndex == 0 || currIndex % cols == 0;
	}

	/**
	 * Example with 4 columns: indexes 3, 7 and 11 end a row, because the next index starts one.
	 */
	private boolean isRowEnd(int currIndex, int cols) {
		return isRowStart(currIndex + 1, cols);
	}

	private boolean isFirstRow(int currIndex, int cols) {
		return currIndex < cols;
	}

	/**
	 * Uses the configured row count: with 3 rows and 4 columns, indexes 8 and up are on the last
	 * row.
	 */
	private boolean isLastRow(int currIndex, int cols) {
		return currIndex >= cols * (model.getConfiguration().getRows() - 1);
	}

	private int cellAbove(int currIndex) {
		return currIndex - model.getConfiguration().getCols();
	}

	private int cellBelow(int currIndex) {
		return currIndex + model.getConfiguration().getCols();
	}

	/**
	 * Looks the item's product code up in the product database; unknown codes leave the item
	 * unchanged. Known products get their display color and localized description, and a missing
	 * name or any error gives a fallback description built around the product code.
	 */
	private void applyProductInfo(IItemView v) {

		Product product = (Product) ProductDb.getInstance().getProduct().get(v.getProductCode());
		if (product == null) {
			return;
		}

		try {
			ProductName productName = product.getProductName(model.getConfiguration().getLocale());

			v.setColorRGB(ColorDB.getInstance().getRGBColor(product.getPresentation().getKVSColor()));

			String name = productName.getDTName();
			if (name != null) {
				v.setDescription(name);
				if (!loopGuard) {
					return;
				}
			}
			v.setDescription(STRINGS[32] + v.getProductCode() + STRINGS[31]);
		} catch (Throwable e) {
			v.setDescription(STRINGS[32] + v.getProductCode() + STRINGS[31]);
		}

	}

	/**
	 * Check if current item is the beginning of a new group.
	 * 
	 * @param lastGroup
	 *            already treated item.
	 * @param item
	 *            currently treated item.
	 * @return A flag indicating if current item is the beginning of a new group.
	 */
	private boolean isNewGroup(IItemView lastGroup, IItemView item) {
		// Only two level-0 items with different display groups count as a group change; a null or
		// sub-level item never does.
		return lastGroup != null && item != null && lastGroup.getLevel() == 0 && item.getLevel() == 0
				&& lastGroup.getDisplayGroup() != item.getDisplayGroup();
	}

	/**
	 * Counts the number of cells needed by the parked orders, starting at the given shift.
	 * 
	 * @param items
	 *            list of parked orders.
	 * @param shift
	 */
	private int countHeldLines(List items, int shift) {
		// Sums, from the given shift on, how many cells each parked order needs, using
		// getAvailableLines() - 2 lines per cell as setupCellPanel does. Example with 8 lines per
		// cell: 17 lines need 3 cells, 16 lines need 2, and an order with no lines needs none.
		int totalAsks = 0;
		int linesPerPage;

		// A shift at or past the end of the list needs no cells.
		if (shift >= items.size()) {
			return 0;
		}

		// A configured line count of 2 makes this zero, and the division below then throws
		// ArithmeticException.
		linesPerPage = model.getConfiguration().getAvailableLines() - 2;

		for (Iterator iter = items.listIterator(shift); iter.hasNext();) {
			KvsView view = (KvsView) iter.next();
			int orderLineCount = countLines(view.getItemView());

			totalAsks += orderLineCount / linesPerPage;
			if (orderLineCount % linesPerPage <= 0) {
				continue;
			}
			totalAsks++;
			if (loopGuard) {
				break;
			}
		}
		return totalAsks;
	}

	/**
	 * Counts the items in a list of items, including all their sub items.
	 * 
	 * @param items
	 */
	private int countLines(List items) {
		// Counts items and all nested sub-items: two items, one of them with three leaf sub-items,
		// give 5.
		int linesCount = items.size();

		for (Iterator iter = items.iterator(); iter.hasNext();) {
			IItemView view = (IItemView) iter.next();
			linesCount += countLines(view.getItems());
			if (loopGuard) {
				break;
			}
		}

		return linesCount;
	}

	/**
	 * Method to detect if is necessary to add a summary cell in the grill or not.
	 */
	private void fillSummary() {
		// Runs only when hints bit 1 or 8 asked for a refill.
		if ((model.getHints() & 9) == 0) {
			return;
		}

		if (model.getConfiguration().isSummaryEnabled()) {
			int summaryPosition = model.getConfiguration().getSummaryPosition();

			// A summary position outside the grid is skipped without error.
			if (summaryPosition >= 0 && summaryPosition < cells.length) {
				fillCells(cells, //
						summaryPosition, //
						0, //
						model.getConfiguration().getCols(), //
						model.getSummaryOrder(), //
						false);
			}
		}
	}

	/**
	 * Cleanup of cells.
	 */
	private void cleanUpCells() {
		// Runs only with hints bit 1; every grid and bun cell is cleared and becomes available.
		boolean guard = loopGuard;
		if ((model.getHints() & 1) == 0) {
			return;
		}
		for (int i = 0; i < cells.length; i++) {
			cells[i].cleanUp();
			if (guard) {
				break;
			}
		}
		for (int i = 0; i < bunCells.length; i++) {
			bunCells[i].cleanUp();
			if (guard) {
				break;
			}
		}
	}

	/**
	 * Creation of GUI
	 */
	private JPanel createCentralPanel() {
		// Placed below the header band and as tall as the configured utility area.
		centralPanel.setBounds(0, //
				model.getConfiguration().getHeaderHeight(), //
				model.getConfiguration().getWidth(), //
				model.getConfiguration().getUtilAreaHeight());

		centralPanel.setBackground(Color.BLACK);

		warnMessage.setHorizontalAlignment(SwingConstants.CENTER);
		// Word wrapping lets long warnings span several lines at 26 points.
		warnMessage.setUI(new MultiLineLabelUI().setAutoWordWrap(true));
		warnMessage.setFont(model.getConfiguration().getFont().deriveFont(26f));
		warnMessage.setForeground(Color.WHITE);
		centralPanel.add(warnMessage);

		utilAreaPanel.setLayout(new BorderLayout());
		utilAreaPanel.setBackground(null);

		// The cell grid and the bun area go into two regions of a BorderLayout named by the
		// STRINGS entries.
		utilAreaPanel.add(setupCellPanel(cellPanel), STRINGS[1]);
		utilAreaPanel.add(setupBunPanel(bunArea), STRINGS[0]);

		centralPanel.add(utilAreaPanel);

		// The warning card shows until the first updateView chooses what to display.
		centralPanel.showCard(warnMessage);

		return centralPanel;
	}

	/**
	 * Clears the panel and builds a new cells array of rows * cols hidden cells, each with
	 * getAvailableLines() - 2 lines; called at startup and again for hints bit 8, so earlier Cell
	 * references stop being shown.
	 */
	private JPanel setupCellPanel(JPanel componentToBeChanged) {
		componentToBeChanged.removeAll();
		componentToBeChanged.setPreferredSize(new Dimension(model.getConfiguration().getWidth(), //
				model.getConfiguration().getCellAreaHeight()));

		componentToBeChanged.setLayout(new GridLayout(//
				model.getConfiguration().getRows(), //
				model.getConfiguration().getCols()));
		componentToBeChanged.setFont(model.getConfiguration().getFont());
		componentToBeChanged.setOpaque(false);

		int cellCount = model.getConfiguration().getRows() * model.getConfiguration().getCols();
		cells = new Cell[cellCount];
		for (int i = 0; i < cellCount; i++) {
			cells[i] = new Cell(this, model.getConfiguration().getAvailableLines() - 2);
			// Cells stay hidden until makeUnavailable shows them for an order.
			cells[i].setVisible(false);
			componentToBeChanged.add(cells[i]);
			if (loopGuard) {
				break;
			}
		}
		componentToBeChanged.updateUI();
		return componentToBeChanged;
	}

	/**
	 * Create the UI for the buns' cells way out of the grill. They are located in a dedicated panel.
	 * 
	 * @param componentToBeChanged
	 */
	private JPanel setupBunPanel(JPanel componentToBeChanged) {
		// Builds a header with a title and two legend labels plus a single row of bun cells when
		// the bun buffer is enabled; otherwise the panel stays empty.
		boolean guard = loopGuard;
		componentToBeChanged.removeAll();
		if (model.isBunBufferEnabled()) {
			componentToBeChanged.setPreferredSize(new Dimension(model.getConfiguration().getWidth(), //
					model.getConfiguration().getBunAreaHeight()));

			componentToBeChanged.setLayout(new BorderLayout());
			componentToBeChanged.setFont(model.getConfiguration().getFont());
			componentToBeChanged.setOpaque(false);

			JPanel bunHeader = new JPanel(new BorderLayout());
			bunHeader.setFont(null);
			JLabel bunName = new JLabel(STRINGS[36]);
			JPanel bunLegend = new JPanel();
			// These two labels sit in the bun header and are shared: each bun cell's hidden-order
			// count and wrap tag are pointed at them, so every bun cell writes into the same two
			// legend labels.
			LabelBlinker measure = new LabelBlinker();
			LabelBlinker unMeasure = new LabelBlinker();

			bunName.setHorizontalAlignment(SwingConstants.CENTER);
			bunLegend.setLayout(new BoxLayout(bunLegend, BoxLayout.X_AXIS));
			bunLegend.add(styleTransparent(measure));
			bunLegend.add(styleTransparent(unMeasure));

			bunHeader.setBackground(Color.BLUE);
			bunHeader.setForeground(Color.WHITE);
			bunHeader.setOpaque(true);
			bunHeader.add(styleTransparent(bunName), STRINGS[0]);
			bunHeader.add(styleTransparent(bunLegend), STRINGS[11]);

			int bunQty = model.getConfiguration().getBunCells();
			JPanel bunAreaPanel = new JPanel();
			bunAreaPanel.setLayout(new GridLayout(1, bunQty));
			bunAreaPanel.setFont(model.getConfiguration().getFont());
			bunAreaPanel.setOpaque(false);

			bunCells = new Cell[bunQty];
			for (int i = 0; i < bunQty; i++) {
				// Bun cells have no visible footer and cell type 1, which turns off the
				// elapsed-time text, sale type and product lookups for them.
				bunCells[i] = new Cell(this, model.getConfiguration().getBunBufferLines() - 2, false, 1);
				bunCells[i].hideOrdersQty = measure;
				bunCells[i].wrapRowTag = unMeasure;
				bunCells[i].setVisible(false);
				bunAreaPanel.add(bunCells[i]);
				if (guard) {
					break;
				}
			}

			componentToBeChanged.add(bunHeader, STRINGS[1]);
			componentToBeChanged.add(styleTransparent(bunAreaPanel), STRINGS[0]);

			componentToBeChanged.updateUI();
			if (!guard) {
				return componentToBeChanged;
			}
		}

		// Reached when the bun buffer is disabled, leaving an empty array so loops over bun cells
		// do nothing.
		bunCells = new Cell[0];
		return componentToBeChanged;
	}

	private JPanel createHeaderPanel() {

		headerCards = new CardPanel();
		Font profile = model.getConfiguration().getFont();
		// Style 1 is Font.BOLD and 0 is Font.PLAIN, so the header is bold except in static
		// simulation.
		int style = frame.isOnStaticSimulation() ? 0 : 1;
		Font font = new Font(profile.getFontName(), style, model.getConfiguration().getHeaderFontSize());

		headerCards.setFont(font);
		headerCards.setBounds(0, 0, model.getConfiguration().getWidth(), //
				model.getConfiguration().getHeaderHeight());
		headerCards.setBackground(Color.BLACK);
		headerCards.setForeground(Color.ORANGE);

		JPanel headerBox = new JPanel();

		headerBox.setLayout(new BoxLayout(headerBox, BoxLayout.X_AXIS));

		versionLabel = new JLabel();
		headerBox.add(styleTransparent(versionLabel));
		dbSeqLabel = new JLabel();
		headerBox.add(styleTransparent(dbSeqLabel));
		kvsNameLabel = new JLabel();
		headerBox.add(styleTransparent(kvsNameLabel));
		spareLabel = new JLabel();
		headerBox.add(styleTransparent(spareLabel));
		productionNameLabel = new JLabel();
		headerBox.add(styleTransparent(productionNameLabel));
		productionVersionLabel = new JLabel();
		headerBox.add(styleTransparent(productionVersionLabel));
		productionPkgLabel = new JLabel();
		headerBox.add(styleTransparent(productionPkgLabel));

		JPanel kvsLabel = new JPanel(new BorderLayout());
		kvsLabel.add(styleTransparent(headerBox), STRINGS[10]);

		JPanel closeButtonPanel = new JPanel(new BorderLayout());

		// The close and restart buttons are added only when the configuration allows it.
		if (model.getConfiguration().showCloseButton()) {
			kvsLabel.setBackground(null);
			closeButtonPanel.setBackground(null);
			closeButtonPanel.add(styleTransparent(createCloseButton()), //
					STRINGS[11]);
			closeButtonPanel.add(styleTransparent(new JLabel(STRINGS[33])), STRINGS[0]);
			closeButtonPanel.add(styleTransparent(createRestartButton()), //
					STRINGS[10]);
		}

		kvsLabel.add(styleTransparent(closeButtonPanel), STRINGS[11]);

		JPanel connecting = new JPanel(new BorderLayout());
		connecting.add(styleTransparent( //
				new JLabel(I18nMessage.getInstance().getResourceMessage(STRINGS[30]), SwingConstants.CENTER)), //
				STRINGS[0]);

		// Two cards: the status message card, shown in recall mode, and the label card, shown
		// otherwise.
		headerCards.add(STRINGS[8], styleTransparent(connecting));
		headerCards.add(STRINGS[5], styleTransparent(kvsLabel));
		headerCards.showCard(STRINGS[5]);

		// With drag enabled, pressing and dragging the header moves the undecorated frame.
		if (model.getConfiguration().isDragAndDropEnabled()) {
			KvsMouseDragHandler eventHandler = new KvsMouseDragHandler(this);
			headerCards.addMouseMotionListener(eventHandler);
			headerCards.addMouseListener(eventHandler);
		}

		return headerCards;
	}

	/**
	 * A null foreground and font make a Swing component inherit them from its parent, so the
	 * container's color and font apply; the component is returned for inline use.
	 */
	private JComponent styleTransparent(JComponent component) {
		component.setOpaque(false);
		component.setForeground(null);
		component.setFont(null);
		return component;
	}

	private JButton createCloseButton() {
		JButton closeButton = new JButton();
		closeButton.setBorderPainted(false);
		closeButton.setOpaque(false);
		closeButton.setBorder(null);
		closeButton.setBackground(null);
		closeButton.setFocusable(false);
		closeButton.setText(I18nMessage.getInstance().getResourceMessage(STRINGS[28]));
		closeButton.setFont(null);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ends the whole process at once with status 0.
				System.exit(0);
			}
		});
		return closeButton;
	}

	private JButton createRestartButton() {
		JButton foregroundRestartButton = new JButton();
		foregroundRestartButton.setBorderPainted(false);
		foregroundRestartButton.setOpaque(false);
		foregroundRestartButton.setBorder(null);
		foregroundRestartButton.setBackground(null);
		foregroundRestartButton.setFocusable(false);
		foregroundRestartButton.setText(I18nMessage.getInstance().getResourceMessage(STRINGS[9]));
		foregroundRestartButton.setFont(null);
		foregroundRestartButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hands the restart to Restarter.restartNewPOS.
				Restarter.restartNewPOS();
			}

		});

		return foregroundRestartButton;
	}

	private JPanel createLowerPanel() {

		lowerPanel = new JPanel();
		Font profile = model.getConfiguration().getFont();
		int style = frame.isOnStaticSimulation() ? 0 : 1;
		Font font = new Font(profile.getFontName(), style, model.getConfiguration().getHeaderFontSize());

		lowerPanel.setFont(font);
		// Placed right below the central area and as tall as the header.
		lowerPanel.setBounds(0, //
				model.getConfiguration().getUtilAreaHeight() + model.getConfiguration().getHeaderHeight(),
				model.getConfiguration().getWidth(), //
				model.getConfiguration().getHeaderHeight());

		lowerPanel.setLayout(new BorderLayout());
		lowerPanel.setBackground(Color.BLACK);
		lowerPanel.setForeground(Color.ORANGE);

		JPanel colsServicesLabel = new JPanel();

		colsServicesLabel.setLayout(new BoxLayout(colsServicesLabel, BoxLayout.X_AXIS));

		colsLabel = new JLabel();
		colsServicesLabel.add(styleTransparent(colsLabel));
		servicesLabel = new JLabel();
		colsServicesLabel.add(styleTransparent(servicesLabel));

		lowerPanel.add(styleTransparent(colsServicesLabel), STRINGS[10]);

		lowerCards = new CardPanel();
		lowerCards.setFont(font);
		lowerCards.setBackground(null);

		JPanel timesLabel = new JPanel();

		timesLabel.setLayout(new BoxLayout(timesLabel, BoxLayout.X_AXIS));

		heldTimeLabel = new JLabel();
		timesLabel.add(styleTransparent(heldTimeLabel));
		avgTimeLabel = new JLabel();
		timesLabel.add(styleTransparent(avgTimeLabel));
		totalTcLabel = new JLabel();
		timesLabel.add(styleTransparent(totalTcLabel));

		lowerCards.add(STRINGS[8], styleTransparent(statusLabel));
		lowerCards.add(STRINGS[5], styleTransparent(timesLabel));
		lowerCards.showCard(STRINGS[5]);

		lowerPanel.add(styleTransparent(lowerCards), STRINGS[0]);

		// Shows the hourly averages when services exist, or the clock written by the timer
		// otherwise.
		hourAvgLabel = new JLabel(STRINGS[12]);

		hourAvgLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		lowerPanel.add(styleTransparent(hourAvgLabel), STRINGS[11]);

		return lowerPanel;
	}

	/**
	 * Tests bit 0x200 of the cell's production status; an index outside the grid, such as -1,
	 * gives false instead of throwing.
	 */
	private boolean isCellFlagged(int line) {
		if (line >= 0 && line < cells.length) {
			return (cells[line].prodStatus & 0x200) > 0;
		}
		return false;
	}

	/**
	 * Stops the timer and releases the frame; initialize must have run, or blinkTimer is null
	 * here.
	 */
	public void destroy() {
		blinkTimer.stop();
		frame.dispose();
	}

	/**
	 * Turns a ClassNotFoundException into NoClassDefFoundError, so a failed lookup surfaces as an
	 * Error during class initialization.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Returns the string's characters, applying an extra XOR to the only character when the string
	 * has length one.
	 */
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x1c;
		}
		return chars;
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5 and returns the interned
	 * result.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 4;
				break;
			case 2:
				key = 122;
				break;
			case 3:
				key = 15;
				break;
			default:
				key = 28;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Moves the frame by the distance the mouse travels after a press on the header. Example:
	 * pressed at x 10 and dragged to x 30, the frame moves 20 pixels right.
	 */
	private static final class KvsMouseDragHandler extends MouseAdapter implements //
			MouseMotionListener {

		private int pressX;
		private int pressY;
		private final SwingView outer;

		private KvsMouseDragHandler(SwingView outer) {
			this.outer = outer;
			this.pressX = 0;
			this.pressY = 0;
		}

		public void mousePressed(MouseEvent e) {
			pressX = e.getX();
			pressY = e.getY();
		}

		public void mouseDragged(MouseEvent e) {
			outer.frame.setLocation(outer.frame.getX() + e.getX() - pressX, //
					outer.frame.getY() + e.getY() - pressY);
		}

		public void mouseMoved(MouseEvent e) {
		}

	}

	/**
	 * Moves the bun selection to the next selectable bun cell. It finds the selected bun cell,
	 * steps one past it and wraps to index 0 when that is past the end or free, then selects the
	 * first selectable cell from there, stopping at the first free cell.
	 */
	private final class MoveToNextOrderArea implements Runnable {

		private int areaId = 1;

		public void run() {
			boolean guard = loopGuard;
			if (areaId == 1) {
				KvsModel.AuxKvsModel auxModel = model.getAuxArea(areaId);
				int selectedIndex = -1;
				for (int i = 0; i < bunCells.length; i++) {
					if (auxModel.isOrderSelected(bunCells[i].orderKey)) {
						selectedIndex = i;
					} else if (selectedIndex > -1 && !guard) {
						break;
					}
					if (guard) {
						break;
					}
				}

				// With no selected bun cell the index goes from -1 to 0, so the search starts at
				// the first cell.
				selectedIndex++;

				if (selectedIndex >= bunCells.length || bunCells[selectedIndex].available) {
					selectedIndex = 0;
				}

				for (int i = selectedIndex; i < bunCells.length; i++) {
					if (bunCells[i].available) {
						break;
					}

					if (bunCells[i].canBeSelected) {
						auxModel.setOrderSelected(bunCells[i].orderKey);
						if (!guard) {
							break;
						}
					}
					if (guard) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Moves the grid selection one selectable order forward. It scans bottom-up so previousIndex
	 * always holds the nearest selectable cell below the current one; when the selected cell is
	 * found, that index is the next order. With no selection it selects the first order.
	 */
	private final class MoveToNextOrder implements Runnable {
		public void run() {

			boolean guard = loopGuard;
			String selectedOrderKey = model.getSelectedOrderKey();

			if (selectedOrderKey == null) {
				selectFirstOrder();
				return;
			}
			int previousIndex = -1;
			for (int i = cells.length - 1; i >= 0; i--) {
				Cell cell = cells[i];
				if (!cell.available && (cell.canBeSelected || guard)) {
					if (cell.orderKey.equals(selectedOrderKey)) {
						// Nothing selectable lies below the selected order, so the parked pages
						// are advanced or reset first, and only otherwise does the selection wrap
						// to the first order.
						if (previousIndex == -1) {
							if (model.getConfiguration().getNumHeldCells() > 0 && model.getParkedOrders().size() > 0) {
								List parkedOrders = model.getParkedOrders();
								int heldLineCount = countHeldLines(parkedOrders, model.getHeldShift());
								// When the parked orders need more cells than are reserved, the
								// shift advances by one, or returns to 0 once the last parked
								// order is already in the last cell.
								if (heldLineCount > model.getConfiguration().getNumHeldCells()) {
									String lastParkedOrderKey = ((KvsView) parkedOrders.get(parkedOrders.size() - 1)).getOrderKey();
									if (cells[cells.length - 1].orderKey.equals(lastParkedOrderKey)) {
										// the last parked order is already shown
										model.setHeldShift(0, 1);
										if (!guard) {
											return;
										}
									}
									model.setHeldShift(model.getHeldShift() + 1, 1);
									if (!guard) {
										return;
									}
								}
								// With a shifted parked list and nothing further to page, the
								// shift returns to 0 so the first parked orders show again.
								if (model.getHeldShift() > 0) {
									model.setHeldShift(0, 1);
									if (!guard) {
										return;
									}
								}
							}
							selectFirstOrder();
							if (!guard) {
								return;
							}
						}

						// Moving to the correct area
						if (!isCellFlagged(i) && isCellFlagged(previousIndex)) {
							// does the next selectable cell has held order?
							String heldOrder = ((KvsView) model.getParkedOrders().get(0)).getOrderKey();
							// Reached when the selected cell lacks bit 0x200 and the next one
							// below has it; if that next cell does not hold the first parked
							// order, the shift resets to 0 and the first parked order is selected.
							if (!cells[previousIndex].orderKey.equals(heldOrder)) {
								model.setHeldShift(0, 1);
								model.setSelectedOrderKey(heldOrder);
								if (!guard) {
									return;
								}
							}

							selectedOrderKey = cells[previousIndex].orderKey;
							model.setSelectedOrderKey(selectedOrderKey);
							if (!guard) {
								return;
							}
						}

						// With bump-only-first set and the selection in cell 0, the next order is
						// the first parked order; with no parked orders the selection is left as
						// it is.
						if (model.getConfiguration().shouldBumpOnlyFirst() && i == 0) {
							List parkedOrders = model.getParkedOrders();
							if (parkedOrders.size() <= 0) {
								return;
							}
							String firstHeld = ((KvsView) parkedOrders.get(0)).getOrderKey();
							model.setSelectedOrderKey(firstHeld);
							if (!guard) {
								return;
							}
						}

						// Normal step: select the nearest selectable order below.
						selectedOrderKey = cells[previousIndex].orderKey;
						model.setSelectedOrderKey(selectedOrderKey);
						if (!guard) {
							return;
						}
					}
					previousIndex = i;
				}

				if (guard) {
					break;
				}
			}
		}
	}

	/**
	 * Moves the grid selection one selectable order back. It scans top-down so previousIndex holds
	 * the nearest selectable cell above; with no selection it selects the last order.
	 */
	private final class MoveToPreviousOrder implements Runnable {
		public void run() {
			boolean guard = loopGuard;
			String selectedOrderKey = model.getSelectedOrderKey();

			if (selectedOrderKey == null) {
				selectLastOrder();
				return;
			}

			int previousIndex = -1;
			for (int i = 0; i < cells.length; i++) {
				Cell cell = cells[i];
				if (!cell.available && (cell.canBeSelected || guard)) {
					if (cell.orderKey.equals(selectedOrderKey)) {
						boolean bumpItFirst = model.getConfiguration().shouldBumpOnlyFirst();
						// Nothing selectable lies above, so parked pages are handled first, and
						// only then does the selection wrap to the last order.
						if (previousIndex == -1) {
							if (model.getConfiguration().getNumHeldCells() > 0 && model.getParkedOrders().size() > 0) {
								List parkedOrders = model.getParkedOrders();

								// If the selection is in the first cell, or the first cell is
								// empty and the first parked order is selected, the selection
								// wraps to the last parked order, shifting by parked count minus
								// held cells when that order is not already in the last cell.
								if (selectedOrderKey.equals(cells[0].orderKey) || //
										(cells[0].orderKey == null && //
										selectedOrderKey.equals(((KvsView) parkedOrders.get(0)).getOrderKey()))) {
									String lastParkedOrderKey = ((KvsView) parkedOrders.get(parkedOrders.size() - 1)).getOrderKey();
									if (!cells[cells.length - 1].orderKey.equals(lastParkedOrderKey)) {
										int shift = parkedOrders.size() - model.getConfiguration().getNumHeldCells();
										model.setHeldShift(model.getHeldShift() + shift, 1);
									}
									model.setSelectedOrderKey(lastParkedOrderKey);
									if (!guard) {
										return;
									}
								}
								// Otherwise a shifted parked list steps back one order.
								if (model.getHeldShift() > 0) {
									model.setHeldShift(model.getHeldShift() - 1, -1);
									if (!guard) {
										return;
									}
								}
							}

							// With no parked orders the selection stays where it is.
							if (model.getParkedOrders().size() <= 0 || bumpItFirst && model.getParkedOrders().size() <= 0) {
								return;
							}
							selectLastOrder();
							if (!guard) {
								return;
							}
						}

						// The selected cell has bit 0x200 and the one above does not: unless the
						// selected cell holds the first parked order, the parked shift steps back
						// by one.
						if (isCellFlagged(i) && !isCellFlagged(previousIndex)) {
							// does the selected cell hold the first held order?
							String heldOrder = ((KvsView) model.getParkedOrders().get(0)).getOrderKey();
							if (!cells[i].orderKey.equals(heldOrder)) {
								model.setHeldShift(model.getHeldShift() - 1, -1);
								if (!guard) {
									return;
								}
							}

							// With bump-only-first set the selection goes to the order in cell 0,
							// and stays put when it is already there.
							if (bumpItFirst) {
								if (i == 0) {
									return;
								}
								String firstOrderKey = cells[0].orderKey;
								model.setSelectedOrderKey(firstOrderKey);
								if (!guard) {
									return;
								}
							}
							String firstFromHeld = cells[previousIndex].orderKey;
							model.setSelectedOrderKey(firstFromHeld);
							if (!guard) {
								return;
							}
						}

						// Normal step: select the nearest selectable order above.
						selectedOrderKey = cells[previousIndex].orderKey;
						model.setSelectedOrderKey(selectedOrderKey);
						if (!guard) {
							return;
						}
					}

					previousIndex = i;
				}
				if (guard) {
					break;
				}
			}
		}
	}

	/**
	 * One item row of a cell: a right-aligned quantity label, a description label and up to five
	 * promotion labels, with blink flags that the owning Cell toggles on each timer tick.
	 */
	static final class CellLine extends LabelBlinker {

		private final LabelBlinker lblQty;

		private final LabelBlinker lblProduct;

		private final LabelBlinker[] promoQty;

		private final int qtyWidth;

		private final int levelIncrementWidth;

		private boolean blinkQty;

		private boolean blinkBackground;

		private boolean blinkPromo;

		private boolean drawDash;

		private boolean blinkDescription;

		private boolean itemChgAfterServed;

		private final SwingView outer;

		private static String[] STRINGS = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

		private CellLine(final SwingView outer) {
			this.outer = outer;

			// The quantity label is opaque only while inverted, so its background shows only
			// during the inverted phase of a blink.
			lblQty = new LabelBlinker() {
				protected void changeToDefaultBackColor() {
					setOpaque(false);
					super.changeToDefaultBackColor();
				}

				protected void changeToInvertedBackColor() {
					setOpaque(true);
					super.changeToInvertedBackColor();
				}

			};

			lblProduct = new LabelBlinker();
			promoQty = new LabelBlinker[5];

			blinkQty = false;
			blinkBackground = false;
			blinkPromo = false;
			drawDash = false;

			// Gap between the quantity, description and promotion regions, scaled by the
			// configured line factor.
			final int SPACE = outer.model.getConfiguration().applyLineFactor(5.0);
			setLayout(new BorderLayout(SPACE, 0));

			// Example: a column size of 300 gives a quantity width of 50 and a per-level indent
			// step of 30.
			qtyWidth = outer.model.getConfiguration().getColSize() / 6;
			lblQty.setPreferredSize(new Dimension(qtyWidth, 0));
			lblQty.setHorizontalAlignment(SwingConstants.RIGHT);
			lblQty.setUI(new MultiLineLabelUI().setIgnoreClip(true));

			lblProduct.setHorizontalAlignment(SwingConstants.LEFT);
			lblProduct.setUI(new MultiLineLabelUI().setIgnoreClip(true));

			JPanel promotionPanel = new JPanel();

			promotionPanel.setLayout(new BoxLayout(promotionPanel, BoxLayout.X_AXIS));

			for (int i = 0; i < promoQty.length; i++) {

				promoQty[i] = new LabelBlinker();
				promoQty[i].setHorizontalAlignment(SwingConstants.LEFT);
				promotionPanel.add(outer.styleTransparent(promoQty[i]));

				if (SwingView.loopGuard) {
					break;
				}
			}

			add(outer.styleTransparent(lblQty), STRINGS[5]);
			add(outer.styleTransparent(lblProduct), STRINGS[6]);
			add(outer.styleTransparent(promotionPanel), STRINGS[4]);
			// indentation added to the quantity width per item level
			levelIncrementWidth = (int) (qtyWidth * 0.6);
		}

		/**
		 * The line is opaque only while its background is inverted, the same way as the quantity
		 * label.
		 */
		protected void changeToDefaultBackColor() {
			setOpaque(false);
			super.changeToDefaultBackColor();
		}

		protected void changeToInvertedBackColor() {
			setOpaque(true);
			super.changeToInvertedBackColor();
		}

		/**
		 * When drawDash is set, dashes 5 pixels long are drawn every 10 pixels across the middle
		 * of the line; a width of 30 gives segments 5-10, 15-20 and 25-30.
		 */
		public void paintComponent(final Graphics g) {
			super.paintComponent(g);

			if (drawDash) {
				int yStart = getSize().height / 2;
				for (int j = 0; j * 10 < getSize().width; j++) {
					g.drawLine(j * 10 + 5, yStart, j * 10 + 10, yStart);

					if (SwingView.loopGuard) {
						break;
					}
				}
			}
		}

		/**
		 * Fills the line from one item: blink flags, a separator for a new group, gray text for
		 * zero quantities in a summary, color, indent by level, the text itself, the background
		 * and promotion quantities. parentLines supplies the lines of the item's ancestors by
		 * level, filled by fillCells before this call.
		 */
		private void fillLine(IItemView itemView, boolean newGroup, boolean isSummary, CellLine[] parentLines) {
			boolean guard = SwingView.loopGuard;
			blinkQty = itemView.getQuantityChanged() && outer.model.getConfiguration().canBlinkChgItem();
			itemChgAfterServed = itemView.isChgAfterServed() && outer.model.getConfiguration().canBlinkChgItem();

			CellLine parentLine = null;
			if (itemView.getLevel() > 0 && itemView.getLevel() < parentLines.length) {
				parentLine = parentLines[itemView.getLevel() - 1];
			}

			boolean parentDraw = parentLine != null ? parentLine.blinkBackground : false;

			if (newGroup) {
				setBorder(outer.createBorder(BORDER_TOP, outer.model.getConfiguration().getColor(STRINGS[0])));
			}

			boolean grayed = isSummary && itemView.getQuantity() == 0;
			if (grayed) {
				lblQty.setForeground(Color.GRAY);
				lblProduct.setForeground(Color.GRAY);
			}

			if (!grayed || guard) {
				Color rgb = null;
				if (isSummary) {
					rgb = Color.WHITE;
				} else {
					// A decoded black is replaced by null so the line inherits the cell area's
					// foreground.
					rgb = ColorDB.getInstance().getDecodedColor(itemView.getColorRGB());
					if (rgb.equals(Color.BLACK)) {
						rgb = null;
					}
				}

				lblQty.setForeground(rgb);
				lblProduct.setForeground(rgb);
			}

			if (itemView.getLevel() > 0) {
				int levelNumInc = itemView.getLevel();
				if (isModifiedComponent(itemView)) {
					levelNumInc--;
				}
				// Example: level 2 with a quantity width of 50 and a step of 30 gives 110; a
				// modified component counts one level less and gets 80.
				lblQty.setPreferredSize(new Dimension(qtyWidth + levelIncrementWidth * levelNumInc, -1));
			}

			boolean modifiedLine = isModifiedComponent(itemView) && itemView.getLevel() > 0;
			boolean plainLine = !modifiedLine;
			// A modified sub-item shows script text without a quantity, blinks its background when
			// its parent does, and its description blinks with the quantity flag.
			if (modifiedLine) {
				drawDash = itemView.getQuantity() == 0 && !isSummary;
				blinkBackground = parentDraw && !outer.model.getConfiguration().isRecallMode();
				blinkDescription = blinkQty;

				lblProduct.setText(GrillScriptHandler.getTextToDisplay(null, itemView, true, STRINGS[2]));

				// With grill backgrounds on and outside recall mode, every ancestor line gets the
				// inverted background, and a dash on any of them dashes this line too.
				if (parentLine != null && outer.model.getConfiguration().shouldPaintGrillLinesBackground() && !outer.model.getConfiguration().isRecallMode()) {
					for (int lv = 0; lv < itemView.getLevel() && lv < parentLines.length; lv++) {
						if (parentLines[lv] != null) {
							parentLines[lv].changeToInvertedBackColor();
							drawDash |= parentLines[lv].drawDash;
						}
						if (guard) {
							plainLine = true;
							break;
						}
					}
				}
			}
			// Plain lines show the quantity and the indented description, and a zero quantity
			// outside a summary draws a dash through the line.
			if (plainLine) {
				drawDash = itemView.getQuantity() == 0 && !isSummary;
				blinkBackground = itemView.isGrillLine() && !outer.model.getConfiguration().isRecallMode();
				lblQty.setText(Integer.toString(itemView.getQuantity()));
				lblProduct.setText(outer.indent + itemView.getDescription());
			}

			setBlinkBackcolor(null, outer.model.getConfiguration().getColor(STRINGS[1], STRINGS[3]));
			if (itemView.isGrillLine() && outer.model.getConfiguration().shouldPaintGrillLinesBackground() && !outer.model.getConfiguration().isRecallMode()) {
				changeToInvertedBackColor();
			}

			// Promotion labels blink only when the configuration allows it and the item has
			// promotion quantities.
			blinkPromo = outer.model.getConfiguration().canBlinkPromo() && itemView.getQuantityPromo() > 0;

			if (itemView.getQuantityPromo() > 0) {
				int[] promotions = itemView.getPromoQuantities();
				// Index j addresses promoQty, which holds five labels, so only the first five
				// promotion slots can be shown.
				for (int j = 0; j < promotions.length; j++) {
					if (promotions[j] > 0) {
						promoQty[j].setText(promotions[j] + SystemHelper.getPromoDescription(j));
					}
					if (guard) {
						break;
					}
				}
			}
		}

		/**
		 * A grill item with a grilled quantity or special modifiers is treated as a modified
		 * component.
		 */
		private boolean isModifiedComponent(IItemView view) {
			return view.isGrillLine() && (view.getGrilledQuantity() != 0 || view.getSpecialModifiers() != 0);
		}

		/**
		 * Clears the text, blink flags, width, border and background so the line can be reused for
		 * another order.
		 */
		private void cleanUp() {
			lblQty.setText(null);
			lblProduct.setText(null);
			lblProduct.initialize();

			blinkQty = false;
			blinkDescription = false;
			blinkPromo = false;
			drawDash = false;

			lblQty.initialize();
			lblQty.setPreferredSize(new Dimension(qtyWidth, -1));

			for (int i = 0; i < promoQty.length; i++) {
				promoQty[i].setText(null);
				promoQty[i].initialize();
				if (SwingView.loopGuard) {
					break;
				}
			}

			setBorder(null);
			setBackground(null);
			setOpaque(false);
			setEnabled(true);

			blinkBackground = false;
			itemChgAfterServed = false;

			initialize();
		}

		/**
		 * Returns the string's characters, applying an extra XOR to the only character when the
		 * string has length one.
		 */
		private static char[] toChars(String value) {
			char[] chars = value.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x4f;
			}
			return chars;
		}

		/**
		 * XORs each character with a key chosen by its position modulo 5 and returns the interned
		 * result.
		 */
		private static String decode(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 79;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	/**
	 * One display cell: a header with order id, service number, elapsed time, sale type and side;
	 * a grid of CellLines; a footer with status, amount and overflow tags; and optional runner box
	 * strips. makeUnavailable loads an order's state into it and cleanUp clears that state again.
	 */
	private static final class Cell extends JPanel {

		private final int cellType;

		private final JLabel orderId;

		private final JLabel serviceNumber;

		private final JLabel elapsedTime;

		private final JLabel saleType;

		private final JLabel side;

		private final JLabel runnerBoxTop;

		private final JLabel runnerBoxBottom;

		private final JLabel orderStatus;

		private final JLabel totalAmount;

		private JLabel wrapRowTag;

		private JLabel hideOrdersQty;

		private JLabel leftHideOrdersQty;

		private JLabel leftWrapRowTag;

		private final Color backgroundColor;

		private final Color selectedBackgroundColor;

		private final CellLine[] cellLines;

		private final JPanel headerPanel;

		private final CellLinePanel cellLineArea;

		private final JPanel footerPanel;

		// Cell state
		private boolean available;

		/**
		 * -1 means no order time, which calculateElapsedTime reports as 0 seconds.
		 */
		private long startTime;

		private boolean showHeader;

		private String orderKey;

		private KvsView view;

		private int saleStatus;

		private boolean isSkipCarOrder;

		private int prodStatus;

		private int trackStatus;

		private boolean canBeSelected;

		private boolean canBeRunnerSelected;

		/**
		 * Set by updateRunnerBoxes for runner-selectable cells above the selected runner order.
		 */
		private boolean isRunnerHighPriority;

		/**
		 * Group outline sides from setCellBorders, read by neighbors through hasBorder.
		 */
		private int borderMask;

		private int orderKind;

		/**
		 * Runner box sides from checkRunnerBox, trimmed by drawRunnerBoxes for cells inside a
		 * multi-cell order.
		 */
		private int runnerBorderMask;

		private Color runnerBoxColor;

		private Color runnerBoxBlinkColor;

		private final SwingView outer;

		private static String[] STRINGS = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")) };

		/**
		 * Grid cell: footer shown and cell type 0.
		 */
		private Cell(final SwingView outer, final int availableLines) {
			this(outer, availableLines, true, 0);
		}

		public void setHideOrdersQty(int value) {
			hideOrdersQty.setText(Integer.toString(value));
		}

		/**
		 * backgroundColor is assigned before fillHeader, which paints the header with it, and
		 * createRunnerBox runs last because it needs both the header and footer panels.
		 */
		private Cell(final SwingView outer, final int availableLines, boolean visibleDetails, int cellType) {
			this.outer = outer;
			this.orderId = new JLabel();
			this.serviceNumber = new JLabel();
			this.elapsedTime = new JLabel();
			this.saleType = new JLabel();
			this.side = new JLabel();
			this.runnerBoxTop = new JLabel();
			this.runnerBoxBottom = new JLabel();
			this.orderStatus = new LabelBlinker();
			this.totalAmount = new LabelBlinker();
			this.wrapRowTag = new LabelBlinker();
			this.hideOrdersQty = new LabelBlinker();
			this.leftHideOrdersQty = new LabelBlinker();
			this.leftWrapRowTag = new LabelBlinker();
			this.available = true;
			this.startTime = -1;
			this.saleStatus = 0;
			this.isSkipCarOrder = false;
			this.prodStatus = 0;
			this.trackStatus = 0;
			setLayout(new BorderLayout(0, 0));

			// Runner box strips are a quarter of a column wide and one line tall.
			final Dimension SIZE = new Dimension( //
					outer.model.getConfiguration().getColSize() / 4, //
					outer.model.getConfiguration().getLineHeight());

			setOpaque(false);
			this.cellType = cellType;
			setFont(null);
			backgroundColor = outer.model.getConfiguration().getColor(STRINGS[41], STRINGS[43]);
			selectedBackgroundColor = //
			outer.model.getConfiguration().getColor(STRINGS[42], STRINGS[40]);

			int cellWidth = outer.model.getConfiguration().getColSize();

			headerPanel = new JPanel();
			fillHeader(headerPanel);
			add(headerPanel, STRINGS[24]);

			cellLineArea = new CellLinePanel(outer);
			cellLineArea.setLayout(new GridLayout(availableLines, 1));
			cellLineArea.setFont(null);

			cellLines = new CellLine[availableLines];
			for (int i = 0; i < cellLines.length; i++) {
				cellLines[i] = new CellLine(outer);
				cellLineArea.add(outer.styleTransparent(cellLines[i]));
				if (SwingView.loopGuard) {
					break;
				}
			}
			add(cellLineArea, STRINGS[22]);

			footerPanel = new JPanel(new BorderLayout());

			footerPanel.setFont(null);
			footerPanel.setPreferredSize( //
					new Dimension(cellWidth, //
							outer.model.getConfiguration().getLineHeight()));
			footerPanel.setMinimumSize( //
					new Dimension(cellWidth, //
							outer.model.getConfiguration().getLineHeight()));
			footerPanel.setBackground(null);

			JPanel statusPanel = new JPanel();
			statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
			statusPanel.add(outer.styleTransparent(leftHideOrdersQty));
			statusPanel.add(outer.styleTransparent(leftWrapRowTag));

			statusPanel.add(outer.styleTransparent(orderStatus));

			footerPanel.add(outer.styleTransparent(statusPanel), //
					STRINGS[20]);

			// A top border separates the footer from the lines.
			footerPanel.setBorder(outer.cachedBorder(BORDER_TOP));

			totalAmount.setHorizontalAlignment(SwingConstants.CENTER);
			footerPanel.add(outer.styleTransparent(totalAmount), //
					STRINGS[22]);

			JPanel qtyPanel = new JPanel();
			qtyPanel.setLayout(new BoxLayout(qtyPanel, BoxLayout.X_AXIS));
			qtyPanel.add(outer.styleTransparent(hideOrdersQty));
			qtyPanel.add(outer.styleTransparent(wrapRowTag));

			footerPanel.add(outer.styleTransparent(qtyPanel), //
					STRINGS[18]);

			// Bun cells build the footer but do not add it, so their tags and status are not shown
			// inside the cell.
			if (visibleDetails) {
				add(footerPanel, STRINGS[23]);
			}
			createRunnerBox(SIZE);
		}

		/**
		 * Fills the header panel of the cell.
		 */
		private void fillHeader(JPanel headerPanel) {

			// Fixes header size to one column by one line; grid cells reserve ceil(width / 7) for
			// the elapsed time, 43 pixels for a width of 300.
			int width = outer.model.getConfiguration().getColSize();

			final Dimension SIZE = new Dimension( //
					(int) Math.ceil(width / 7f), //
					outer.model.getConfiguration().getLineHeight());

			headerPanel.setLayout(new BorderLayout(4, 0));
			headerPanel.setFont(null);

			headerPanel.setPreferredSize( //
					new Dimension(width, //
							outer.model.getConfiguration().getLineHeight()));
			headerPanel.setMinimumSize( //
					new Dimension(width, //
							outer.model.getConfiguration().getLineHeight()));
			headerPanel.setBackground(backgroundColor);
			headerPanel.setForeground(outer.model.getConfiguration().getColor( //
					STRINGS[21], //
					STRINGS[19]));
			headerPanel.setBorder(outer.cachedBorder(BORDER_BOTTOM));

			JPanel serviceNumberPanel = new JPanel();
			serviceNumberPanel.setLayout(new BoxLayout(serviceNumberPanel, BoxLayout.X_AXIS));

			serviceNumberPanel.add(outer.styleTransparent(serviceNumber));

			orderId.setUI(new MultiLineLabelUI().setIgnoreClip(true));
			orderId.setHorizontalAlignment(SwingConstants.LEFT);
			serviceNumberPanel.add(outer.styleTransparent(orderId));
			headerPanel.add(outer.styleTransparent(serviceNumberPanel), //
					STRINGS[20]);

			elapsedTime.setHorizontalAlignment(SwingConstants.RIGHT);
			elapsedTime.setUI(new MultiLineLabelUI().setIgnoreClip(true));
			if (cellType == 0) {
				elapsedTime.setPreferredSize(SIZE);
			}
			headerPanel.add(outer.styleTransparent(elapsedTime), //
					STRINGS[18]);

			JPanel sideSaleTypePanel = new JPanel(new BorderLayout(1, 0));
			saleType.setHorizontalAlignment(SwingConstants.LEFT);
			saleType.setUI(new MultiLineLabelUI().setIgnoreClip(true));
			sideSaleTypePanel.add(outer.styleTransparent(saleType), //
					STRINGS[20]);

			side.setHorizontalAlignment(SwingConstants.RIGHT);
			side.setUI(new MultiLineLabelUI().setIgnoreClip(true));
			sideSaleTypePanel.add(outer.styleTransparent(side), //
					STRINGS[22]);
			headerPanel.add(outer.styleTransparent(sideSaleTypePanel), //
					STRINGS[22]);

		}

		/**
		 * With runner boxes enabled, a top strip goes into the header and a bottom strip into the
		 * footer, both in the central panel's background, and header and footer height double; a
		 * 20-pixel line gives 40.
		 */
		private void createRunnerBox(final Dimension SIZE) {
			if (outer.model.isRunnerBoxEnabled()) {
				runnerBoxTop.setPreferredSize(SIZE);
				runnerBoxTop.setBackground(outer.centralPanel.getBackground());
				runnerBoxTop.setOpaque(true);
				headerPanel.add(runnerBoxTop, //
						STRINGS[24]);

				runnerBoxBottom.setPreferredSize(SIZE);
				runnerBoxBottom.setBackground(outer.centralPanel.getBackground());
				runnerBoxBottom.setOpaque(true);
				footerPanel.add(runnerBoxBottom, //
						STRINGS[23]);

				Dimension headerFooterDimension = headerPanel.getPreferredSize();
				headerFooterDimension.height *= 2;
				headerPanel.setPreferredSize(headerFooterDimension);
				footerPanel.setPreferredSize(headerFooterDimension);
			}
		}

		/**
		 * Free cells never report a border, so a neighbor next to one draws the shared edge
		 * itself.
		 */
		private boolean hasBorder(int mask) {
			return !available && (borderMask & mask) != 0;
		}

		private void setBorderMask(int localBorderMask) {
			this.borderMask = localBorderMask;
			setBorder(outer.cachedBorder(this.borderMask));
		}

		/**
		 * Shows the cell and copies the order's keys, statuses and selectability into it, then
		 * colors it and sets its time. Skip-car orders and sale status 2048 or 4096 get the
		 * crossed-out line area. Returns true when this is a selectable grid cell holding the
		 * model's selected order, which fillCells reports upward.
		 */
		private boolean makeUnavailable(KvsView view) {
			boolean selectOrder = false;
			available = false;
			setVisible(true);
			cellLineArea.showEmpty = view.isSkipCarOrder() || view.getSaleStatus() == 2048
					|| view.getSaleStatus() == 4096;
			if (view.getViewTimes() != null) {
				startTime = view.getViewTimes().getOrderTime();
			}

			// Keep tracking of orderKey
			orderKey = view.getOrderKey();

			this.view = view;
			saleStatus = view.getSaleStatus();
			isSkipCarOrder = view.isSkipCarOrder();
			prodStatus = view.getProdStatus();
			trackStatus = view.getTrackSaleStatus();
			canBeSelected = outer.model.canOrderBeSelected(view);
			canBeRunnerSelected = outer.model.canOrderBeRunnerSelected(view);
			orderKind = view.getKind();
			setColors(view);
			updateTime(System.currentTimeMillis());

			if (canBeSelected && cellType == 0 && orderKey.equals(outer.model.getSelectedOrderKey())) {
				setSelected();
				selectOrder = true;
			}

			return selectOrder;
		}

		/**
		 * Chooses the runner box color and sides for this cell's order and colors its header. The
		 * selected runner order gets green, or yellow with green as blink color when it is flagged
		 * and unprepared; a runner-held order gets a red top strip; high-priority or flagged
		 * orders get yellow; others get no box.
		 */
		private void checkRunnerBox(KvsView view) {
			boolean guard = SwingView.loopGuard;
			if (!outer.model.isRunnerBoxEnabled()) {
				return;
			}

			runnerBoxBlinkColor = null;
			KvsParameter configuration = outer.model.getConfiguration();
			String selectedRunnerOrderKey = outer.model.getSelectedRunnerOrderKey();

			// Blinks the box of flagged orders that are not prepared and not the selected one
			boolean blinkRunnerBox = !view.getOrderKey().equals(selectedRunnerOrderKey) && //
					(!view.isPrepared() && ((view.getTrackSaleStatus() & 0x8000) == 0x8000));

			boolean maskDone = false;
			if (view.getOrderKey().equals(outer.model.getSelectedRunnerOrderKey())
					&& outer.model.canOrderBeRunnerSelected(view)) {
				if (blinkRunnerBox) {
					this.runnerBoxColor = configuration.getColor(STRINGS[14], Color.YELLOW);
					this.runnerBoxBlinkColor = configuration.getColor(STRINGS[17], Color.GREEN);
					if (guard) {
						this.runnerBoxColor = configuration.getColor(STRINGS[17], Color.GREEN);
					}
				} else {
					// Draw box on selected
					this.runnerBoxColor = configuration.getColor(STRINGS[17], Color.GREEN);
				}

				applyRunnerBoxMask(view);
				maskDone = !guard;
			}

			if (!maskDone && view.isRunnerHeld()) {
				this.runnerBoxColor = configuration.getColor(STRINGS[13], Color.RED);
				this.runnerBorderMask = BORDER_TOP;
				maskDone = !guard;
			}

			if (!maskDone) {
				if (this.isRunnerHighPriority || blinkRunnerBox) {
					this.runnerBoxColor = configuration.getColor( //
							STRINGS[14], //
							Color.YELLOW);

					applyRunnerBoxMask(view);
					if (guard) {
						this.runnerBorderMask = BORDER_NONE;
					}
				} else {
					this.runnerBorderMask = BORDER_NONE;
				}
			}

			// A flagged order that is neither taken (prodStatus bit 0x200) nor the selected runner
			// order gets a green header; when loopGuard is false every other order gets a red one.
			boolean readyNoReady = (view.getTrackSaleStatus() & 0x8000) == 0x8000;

			boolean isTaken = (view.getProdStatus() & 0x200) > 0;

			if ((selectedRunnerOrderKey == null || !view.getOrderKey().equals(selectedRunnerOrderKey)) //
					&& readyNoReady && !isTaken) {

				this.headerPanel.setBackground(configuration.getColor( //
						STRINGS[15], Color.GREEN));
				if (!guard) {
					return;
				}
			}
			this.headerPanel.setBackground(configuration.getColor(STRINGS[16], Color.RED));
		}

		/**
		 * Counts grid cells holding the same order key: a single-cell order gets a full box, while
		 * larger orders get top and bottom only and drawRunnerBoxes handles their sides.
		 */
		private void applyRunnerBoxMask(KvsView view) {
			boolean guard = SwingView.loopGuard;

			int cellsPerKey = 0;
			for (int j = 0; j < outer.cells.length; j++) {
				if (outer.cells[j] != null && outer.cells[j].orderKey != null) {
					if (outer.cells[j].orderKey.equals(view.getOrderKey())) {
						cellsPerKey++;
					}
				}
				if (guard) {
					break;
				}
			}
			if (cellsPerKey == 1) {
				this.runnerBorderMask = BORDER_ALL;
				if (!guard) {
					return;
				}
			}
			this.runnerBorderMask = BORDER_TOP | BORDER_BOTTOM;
		}

		/**
		 * Colors the top and bottom strips with the box color when those sides are in the mask and
		 * with the panel background otherwise; left or right sides are drawn as a compound border,
		 * and without them the plain group border is restored.
		 */
		private void drawRunnerBox() {
			int topMask = (runnerBorderMask & BORDER_TOP) == BORDER_TOP ? //
					BORDER_TOP : BORDER_NONE;

			int bottomMask = (runnerBorderMask & BORDER_BOTTOM) == BORDER_BOTTOM ? //
					BORDER_BOTTOM : BORDER_NONE;

			runnerBoxTop.setBackground( //
					topMask == BORDER_TOP ? runnerBoxColor //
							: outer.centralPanel.getBackground());

			runnerBoxBottom.setBackground( //
					bottomMask == BORDER_BOTTOM ? runnerBoxColor //
							: outer.centralPanel.getBackground());

			int leftRightMask = runnerBorderMask & (BORDER_LEFT | BORDER_RIGHT);

			if (leftRightMask > 0) {
				setBorder(createRunnerBoxBorder(runnerBorderMask, //
						borderMask, //
						runnerBoxColor));
				if (!SwingView.loopGuard) {
					return;
				}
			}
			setBorder(outer.cachedBorder(borderMask));

		}

		/**
		 * Keeps the group outline from cachedBorder and adds a 4-pixel colored strip inside it on
		 * the requested left and right sides.
		 */
		private Border createRunnerBoxBorder(int newMask, int originalMask, Color color) {
			// 4 is LEFT
			int leftBorderThickness = (newMask & BORDER_LEFT) == BORDER_LEFT ? 4 : 0;
			// 1 is RIGHT
			int rightBorderThickness = (newMask & BORDER_RIGHT) == BORDER_RIGHT ? 4 : 0;

			return BorderFactory.createCompoundBorder(
					outer.cachedBorder(originalMask), BorderFactory.createMatteBorder(0, //
							leftBorderThickness, 0, rightBorderThickness, color));
		}

		/**
		 * Has no effect with runner boxes enabled, where the boxes show the selection.
		 */
		private void setSelected() {
			if (!outer.model.isRunnerBoxEnabled()) {
				headerPanel.setBackground(selectedBackgroundColor);
			}
		}

		/**
		 * Colors the line area from the order and the footer from the elapsed seconds at this
		 * moment.
		 */
		private void setColors(KvsView view) {
			defineCellAreaColor(view);

			long currentTime = System.currentTimeMillis();
			long elapsed = calculateElapsedTime(currentTime);

			defineCellFooterForeColor(elapsed);
			defineCellFooterBackColor(elapsed);
		}

		/**
		 * The first matching case wins: summary cell, grid cell with production status 1024, undo
		 * started, sale status 2048 or 4096, items changed after served, skip car, then the
		 * default. Each color comes from the configuration with a fallback name.
		 */
		private void defineCellAreaColor(KvsView view) {
			Color foreColor = null;
			Color backColor = null;

			if (isSummaryCell()) {
				foreColor = Color.WHITE;
				backColor = Color.BLACK;
			} else if (view.getProdStatus() == 1024 && cellType == 0) {
				foreColor = outer.model.getConfiguration().getColor(STRINGS[27], STRINGS[38]);
				backColor = outer.model.getConfiguration().getColor(STRINGS[37], STRINGS[36]);
			} else if (view.getViewTimes().getUndoStartTime() > 0) {
				foreColor = outer.model.getConfiguration().getColor(STRINGS[35], STRINGS[19]);
				backColor = outer.model.getConfiguration().getColor(STRINGS[28], STRINGS[1]);
			} else if (saleStatus == 2048 || saleStatus == 4096) {
				foreColor = outer.model.getConfiguration().getColor(STRINGS[30], STRINGS[19]);
				backColor = outer.model.getConfiguration().getColor(STRINGS[33], STRINGS[32]);
			} else {
				if (view.isItemsChgAfterServed()) {
					foreColor = outer.model.getConfiguration().getColor(STRINGS[26], STRINGS[19]);
					backColor = outer.model.getConfiguration().getColor(STRINGS[34], STRINGS[1]);
				} else if (view.isSkipCarOrder()) {
					foreColor = outer.model.getConfiguration().getColor(STRINGS[31], STRINGS[19]);
					backColor = outer.model.getConfiguration().getColor(STRINGS[39], STRINGS[32]);
				} else {
					foreColor = outer.model.getConfiguration().getColor(STRINGS[29], STRINGS[19]);

					backColor = outer.model.getConfiguration().getColor(STRINGS[25], STRINGS[32]);
				}
			}
			cellLineArea.setForeground(foreColor);
			cellLineArea.setOpaque(true);
			cellLineArea.setBackground(backColor);
		}

		/**
		 * Footer background: sale status 2048 or 4096 and skip car have fixed colors; otherwise
		 * the elapsed seconds are compared with the second threshold, then the first. Example with
		 * thresholds 60 and 120: 90 gets the first color and 130 the second; anything else gets
		 * the default.
		 */
		private void defineCellFooterBackColor(long elapsed) {
			Color backColor = null;

			if (saleStatus == 2048 || saleStatus == 4096) {
				backColor = outer.model.getConfiguration().getColor(STRINGS[5], STRINGS[4]);
			} else if (isSkipCarOrder) {
				backColor = outer.model.getConfiguration().getColor(STRINGS[0], STRINGS[4]);
			} else if (shouldProcessThresholdColor(elapsed, saleStatus)) {
				if (elapsed > outer.model.getConfiguration().getSecondThreshold()) {
					backColor = outer.model.getConfiguration().getColor(STRINGS[6], STRINGS[1]);
				} else if (elapsed > outer.model.getConfiguration().getFirstThreshold()) {
					backColor = outer.model.getConfiguration().getColor(STRINGS[2], STRINGS[1]);
				}
			}

			if (backColor == null) {
				backColor = outer.model.getConfiguration().getColor(STRINGS[3], STRINGS[4]);
			}
			footerPanel.setOpaque(true);
			footerPanel.setBackground(backColor);
		}

		/**
		 * Picks the footer text color with the same cases and thresholds as the background,
		 * falling back to the default color.
		 */
		private void defineCellFooterForeColor(long elapsed) {
			Color foreColor = null;

			if (saleStatus == 2048 || saleStatus == 4096) {
				foreColor = outer.model.getConfiguration().getColor(STRINGS[51], STRINGS[1]);
			} else if (isSkipCarOrder) {
				foreColor = outer.model.getConfiguration().getColor(STRINGS[48], STRINGS[1]);
			} else if (shouldProcessThresholdColor(elapsed, saleStatus)) {
				if (elapsed > outer.model.getConfiguration().getSecondThreshold()) {
					foreColor = outer.model.getConfiguration().getColor(STRINGS[52]);
				} else if (elapsed > outer.model.getConfiguration().getFirstThreshold()) {
					foreColor = outer.model.getConfiguration().getColor(STRINGS[49]);
				}
			}

			if (foreColor == null) {
				foreColor = outer.model.getConfiguration().getColor(STRINGS[50], STRINGS[38]);
			}

			footerPanel.setForeground(foreColor);
		}

		/**
		 * Cells without an order key, including cleaned cells, count as summary cells and get no
		 * timing colors or elapsed text.
		 */
		private boolean isSummaryCell() {
			return orderKey == null || orderKey.length() == 0;
		}

		/**
		 * Threshold colors apply only to timed, positive elapsed values outside recall mode and
		 * not for sale status 1024, 2048 or 4096.
		 */
		private boolean shouldProcessThresholdColor(long elapsed, int saleStatus) {
			return !isSummaryCell() && !outer.model.getConfiguration().isRecallMode() //
					&& (elapsed > 0 && saleStatus != 1024 && saleStatus != 2048 //
					&& saleStatus != 4096);
		}

		/**
		 * Fills the header labels; the side is trimmed and a null side clears the label.
		 */
		private void setHeader(KvsView view) {
			String key = formatOrderKey(view);

			String productionSide = view.getProductionSide();

			cellLineArea.showEmpty = view.isSkipCarOrder();
			isSkipCarOrder = view.isSkipCarOrder();
			showHeader = true;
			formatSaleType(view);

			side.setText(productionSide == null ? null : productionSide.trim());
			orderId.setText(key.toString());
		}

		/**
		 * Builds the header text: a localized title for summaries, a fixed text for kind 1 and
		 * empty for a null key. It may also fill the service number label, then returns empty for
		 * skip-car orders and otherwise appends the sequence number and major/minor when the
		 * display settings match this order's point of sale.
		 */
		private String formatOrderKey(KvsView view) {
			if (view.isSummaryView()) {
				return I18nMessage.getInstance().getResourceMessage( //
						STRINGS[7], //
						outer.model.getConfiguration().getLocale());

			}
			if (view.getKind() == 1) {
				return STRINGS[11];
			}
			String orderKey = view.getOrderKey();
			if (orderKey == null) {
				return "";
			}

			String serviceId = orderKey;
			// The POS source replaces the order key as service id only when the recaller id
			// setting allows it for this order's point of sale.
			boolean useRecId = view.getPosSource() != null && canUseRecallerId(view);
			if (useRecId) {
				serviceId = view.getPosSource();
			}

			if (outer.model.getConfiguration().isDisplayServiceNumber()) {

				String labelText;
				if (serviceId.startsWith(STRINGS[12]) && //
						view.getRemPOD() >= 0 && view.getRemPOD() < IStoreType.SHORT_POINT.length) {
					labelText = STRINGS[8] + IStoreType.SHORT_POINT[view.getRemPOD()];
					if (SwingView.loopGuard) {
						labelText = STRINGS[9];
					}
				} else {
					labelText = STRINGS[9];
				}

				String localizedText = I18nMessage.getInstance().getResourceMessage(labelText);
				serviceNumber.setText(localizedText + ServiceKey.getIdNumber(serviceId));
			}

			if (view.isSkipCarOrder()) {
				return "";
			}

			StringBuffer formattedOrderKey = new StringBuffer();
			long seqNumber = ServiceKey.getSeqNumber(orderKey);
			int major = view.getMajor();

			if (outer.model.getConfiguration().isMaskOrderNumbers()) {
				// mask with the last 2 digits
				seqNumber %= 100;
				major %= 100;
			}

			int cellPod = view.getPod();

			String displayOrderKey = outer.model.getConfiguration().getDisplayOrderKey();

			// The setting either equals the all-points value or contains this point's short or
			// full name as a substring.
			if (displayOrderKey.equals(STRINGS[10]) //
					|| displayOrderKey.indexOf(StoreType.getPodShortName(cellPod)) >= 0 // pod short name
					|| displayOrderKey.indexOf(StoreType.getPodName(cellPod)) >= 0) { // pod full name
				formattedOrderKey.append("").append(Long.toString(seqNumber, 10));
			}

			String displayMajorMinor = outer.model.getConfiguration().getDisplayMajorMinor();

			if (displayMajorMinor.equals(STRINGS[10]) //
					|| displayMajorMinor.indexOf(StoreType.getPodShortName(cellPod)) >= 0 // pod short name
					|| displayMajorMinor.indexOf(StoreType.getPodName(cellPod)) >= 0) { // pod full name
				formattedOrderKey.append("").append(Integer.toString(major));
				// The minor number is appended only when it is positive.
				if (view.getMinor() > 0) {
					formattedOrderKey.append("").append(Integer.toString(view.getMinor()));
				}
			}

			return formattedOrderKey.toString();
		}

		/**
		 * Point of sale 9 uses its own flag when set; otherwise, with a remote POD in range, that
		 * POD's flag decides. The index must be within the configured array or an
		 * ArrayIndexOutOfBoundsException is thrown.
		 */
		private boolean canUseRecallerId(KvsView view) {
			boolean[] useRecId = outer.model.getConfiguration().getUseRecallerId();
			int pd = view.getPod();
			if (pd == 9 && useRecId[9]) {
				return true;
			}

			if (view.getPod() == 9 && view.getRemPOD() >= 0 && view.getRemPOD() < IStoreType.SHORT_POINT.length) {
				pd = view.getRemPOD(); // real point of sale for pod 9
			}
			return useRecId[pd];
		}

		/**
		 * Bun cells show no sale type. Waiting orders show a red waiting text; kind 1 orders show
		 * none; others show eat-in, take-out or drive-thru for types 0, 1 and 2, or the raw
		 * number, when canShowSaleType or force-display bit 1 allows it and the configuration
		 * enables sale types, and blank otherwise.
		 */
		private void formatSaleType(KvsView view) {
			final boolean guard = loopGuard;
			if (cellType != 0) {
				saleType.setText("");
				return;
			}

			String waitingDescription = null;
			String eatInDescription = null;
			String driveThruDescription = null;
			String takeOutDescription = null;

			if (view.isWaiting() == 1) {
				if (waitingDescription == null) {
					waitingDescription = I18nMessage.getInstance().getResourceMessage(//
							STRINGS[54], //
							outer.model.getConfiguration().getLocale());
				}

				saleType.setText(waitingDescription);
				saleType.setForeground(Color.RED);
			} else {
				if (view.getKind() == 1) {
					saleType.setText(null);
					if (!guard) {
						return;
					}
				}
				saleType.setForeground(null);

				if ((canShowSaleType(view.getSaleStatus()) || (view.getForceKVSDisplay() & 1) == 1)
						&& outer.model.getConfiguration().displaySaleType()) {

					if (view.getSaleType() == 0) {
						if (eatInDescription == null) {
							eatInDescription = I18nMessage.getInstance().getResourceMessage( //
									STRINGS[53], //
									outer.model.getConfiguration().getLocale());
						}
						saleType.setText(eatInDescription);
						return;
					}
					if (view.getSaleType() == 1) {
						if (takeOutDescription == null) {
							takeOutDescription = I18nMessage.getInstance().getResourceMessage( //
									STRINGS[55], //
									outer.model.getConfiguration().getLocale());
						}
						saleType.setText(takeOutDescription);
						return;
					}
					if (view.getSaleType() == 2) {
						if (driveThruDescription == null) {
							driveThruDescription = I18nMessage.getInstance().getResourceMessage( //
									STRINGS[56], //
									outer.model.getConfiguration().getLocale());
						}
						saleType.setText(driveThruDescription);
						return;
					}
					saleType.setText(Integer.toString(view.getSaleType()));
					if (!guard) {
						return;
					}
				}
				saleType.setText("");
			}

		}

		/**
		 * Summary views get no footer. The status text gets the special status appended, and the
		 * amount is shown only when enabled and the order is neither skip-car, sale status
		 * 2048/4096 nor a summary cell.
		 */
		private void setFooter(KvsView view) {
			if (view.isSummaryView()) {
				return;
			}
			orderStatus.setText(getOrderStatus(view)
					+ (view.getSpecialStatus() == null ? "" : " " + view.getSpecialStatus()));
			if (outer.model.getConfiguration().isShowOrderAmount() && //
					view.getSaleStatus() != 2048 && //
					view.getSaleStatus() != 4096 && //
					!view.isSkipCarOrder() && !isSummaryCell()) {
				// A null total counts as zero; tax is added for non-gross menus once the sale
				// status is 2 or more and a tax total exists.
				BigDecimal totalOrder = view.getTotalAmount() == null ? SystemHelper.ZERO : view.getTotalAmount();

				if (!SystemHelper.isGrossMenu() && view.getSaleStatus() >= 2 && view.getTotalTax() != null) {
					totalOrder = totalOrder.add(view.getTotalTax());
				}

				String translatedAmount = outer.model.formatNumber(totalOrder, view.getForeignTenderId());
				totalAmount.setText(translatedAmount);
			}
		}

		/**
		 * Held orders get a held text; skip-car orders get their own text; others look up a key
		 * built from a prefix plus the sale status number, so status 4 uses the prefix followed by
		 * "4". A result starting with the prefix in STRINGS[46] is replaced by an empty string.
		 */
		private String getOrderStatus(KvsView view) {
			boolean guard = loopGuard;
			if (view.isHeld()) {
				String localizedKey = I18nMessage.getInstance().getResourceMessage(//
						STRINGS[47], //
						outer.model.getConfiguration().getLocale());
				if (!guard) {
					return localizedKey;
				}
			}

			String key = null;
			if (isSkipCarOrder) {
				key = I18nMessage.getInstance().getResourceMessage(//
						STRINGS[45], //
						outer.model.getConfiguration().getLocale());
			}

			if (!isSkipCarOrder || guard) {
				key = I18nMessage.getInstance().getResourceMessage(//
						STRINGS[44] + view.getSaleStatus(), //
						outer.model.getConfiguration().getLocale());
			}

			if (key.startsWith(STRINGS[46])) {
				key = "";
			}

			return key;
		}

		/**
		 * Sale type can show from sale status 2 upward, except 2048 and skip-car orders.
		 */
		private boolean canShowSaleType(int saleStatus) {
			if (saleStatus >= 2 //
					&& saleStatus != 2048 //
					&& !isSkipCarOrder) {
				return true;
			}

			return false;
		}

		/**
		 * Called on every timer tick; does nothing for free or summary cells. It updates threshold
		 * colors and elapsed seconds, makes kind 1 bun orders' lines appear and disappear on
		 * alternate ticks, blinks the runner box, and inverts each line's flagged parts once per
		 * tick.
		 */
		private void updateTime(long currentTime) {
			boolean guard = loopGuard;
			if (available) {
				return;
			}

			if (isSummaryCell()) {
				return;
			}

			long elapsed = calculateElapsedTime(currentTime);
			if (shouldProcessThresholdColor(elapsed, saleStatus)) {
				defineCellFooterForeColor(elapsed);
				defineCellFooterBackColor(elapsed);
			}
			if (showHeader && cellType == 0) {
				elapsedTime.setText("" + elapsed);
			}

			if (cellType == 1 && orderKind == 1) {
				cellLineArea.setVisible(!cellLineArea.isVisible());
			}

			blinkRunnerBox();

			for (int i = 0; i < cellLines.length; i++) {
				CellLine line = cellLines[i];

				if (line.blinkQty) {
					line.lblQty.invertForeGround();
				}

				if (line.itemChgAfterServed) {
					line.lblQty.invertBackGround();
				}

				if (line.blinkDescription) {
					line.lblProduct.invertAll();
				}

				if (line.blinkPromo) {
					for (int j = 0; j < line.promoQty.length; j++) {
						line.promoQty[j].invertAll();
						if (guard) {
							break;
						}
					}
				}

				if (line.blinkBackground) {
					line.invertBackGround();
				}
				if (guard) {
					break;
				}
			}
		}

		/**
		 * Does nothing without runner boxes or with no box sides. Bit 0x10000 of prodStatus makes
		 * the top strip alternate; a flagged order whose prodStatus lacks bit 0x8000 and that is
		 * not the selected runner order blinks both strips and the sides, using blinkPhase to pick
		 * the color.
		 */
		private void blinkRunnerBox() {
			if (!outer.model.isRunnerBoxEnabled() || runnerBorderMask == 0) {
				return;
			}
			boolean isPrepRdy = (prodStatus & 0x10000) == 0x10000;

			boolean notReadyNoReady = (trackStatus & 0x8000) == 0x8000 && //
					(prodStatus & 0x8000) != 0x8000;

			Color backColor = this.runnerBoxBlinkColor != null ? this.runnerBoxBlinkColor : outer.centralPanel.getBackground();
			if (isPrepRdy) {
				runnerBoxTop.setBackground( //
						outer.blinkPhase ? runnerBoxColor : backColor);
			}

			String selectedRunnerOrderKey = outer.model.getSelectedRunnerOrderKey();

			if (notReadyNoReady && !view.getOrderKey().equals(selectedRunnerOrderKey)) {

				runnerBoxTop.setBackground( //
						outer.blinkPhase ? runnerBoxColor : backColor);

				runnerBoxBottom.setBackground( //
						outer.blinkPhase ? runnerBoxColor : backColor);

				setBorder(createRunnerBoxBorder( //
						runnerBorderMask, //
						borderMask, //
						outer.blinkPhase ? runnerBoxColor : backColor));
			}
		}

		/**
		 * Flattens the item tree depth-first with parents before children: A with children B and
		 * C, and C with child D, gives A, B, C, D. Grid cells also apply product names and colors
		 * on the way.
		 */
		private List convertToSequencialList(List viewList) {
			List v = new ArrayList(viewList.size());

			for (Iterator iter = viewList.iterator(); iter.hasNext();) {
				IItemView view = (IItemView) iter.next();
				if (cellType == 0) {
					outer.applyProductInfo(view);
				}
				v.add(view);

				v.addAll(convertToSequencialList(view.getItems()));
				if (SwingView.loopGuard) {
					break;
				}
			}
			return v;
		}

		/**
		 * Calculate elapsed time
		 */
		private long calculateElapsedTime(long currentTime) {
			if (startTime == -1) {
				return 0;
			}

			long elapsed = (currentTime - (startTime - outer.model.getConfiguration().getProdKvsDeltaTime())) / 1000;
			if (elapsed > 999L) {
				elapsed = 999L;
				if (!SwingView.loopGuard) {
					return elapsed;
				}
			}

			if (elapsed < -999L) {
				elapsed = -999L;
			}
			return elapsed;
		}

		/**
		 * Clears all labels, lines and order state and hides the cell, which then counts as free
		 * for fillCells and as a summary cell for timing.
		 */
		private void cleanUp() {
			orderId.setText(null);
			elapsedTime.setText(null);
			saleType.setText(null);
			saleType.setBackground(null);
			side.setText(null);
			serviceNumber.setText(null);
			orderStatus.setText(null);
			totalAmount.setText(null);
			wrapRowTag.setText(null);
			hideOrdersQty.setText(null);
			leftWrapRowTag.setText(null);
			leftHideOrdersQty.setText(null);

			headerPanel.setBackground(backgroundColor);
			footerPanel.setBackground(null);
			cellLineArea.setBackground(null);
			cellLineArea.setVisible(true);
			for (int i = 0; i < cellLines.length; i++) {
				cellLines[i].cleanUp();
				if (SwingView.loopGuard) {
					break;
				}
			}

			setBorder(null);
			setVisible(false);
			available = true;
			showHeader = false;
			orderKey = null;
			view = null;
			startTime = -1;
			borderMask = 0;
			isSkipCarOrder = false;
			canBeRunnerSelected = false;
			isRunnerHighPriority = false;
			runnerBoxColor = null;
			runnerBorderMask = 0;
		}

		/**
		 * Returns the string's characters, applying an extra XOR to the only character when the
		 * string has length one.
		 */
		private static char[] toChars(String value) {
			char[] chars = value.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x50;
			}
			return chars;
		}

		/**
		 * XORs each character with a key chosen by its position modulo 5 and returns the interned
		 * result.
		 */
		private static String decode(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 46;
					break;
				case 1:
					key = 62;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 74;
					break;
				default:
					key = 80;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	/**
	 * Line area that draws a red X over its children when showEmpty is set; makeUnavailable and
	 * setHeader set it for skip-car orders and some sale states.
	 */
	private static class CellLinePanel extends JPanel {

		private boolean showEmpty;

		private final SwingView outer;

		private CellLinePanel(SwingView outer) {
			this.outer = outer;
			showEmpty = false;
		}

		/**
		 * Each diagonal is drawn three times, one pixel apart, so the cross is three pixels thick.
		 */
		public void paint(Graphics g) {
			super.paint(g);

			if (showEmpty) {
				g.setColor(Color.RED);
				g.drawLine(0, 0, getWidth(), getHeight());
				g.drawLine(1, 0, getWidth(), getHeight() - 1);
				g.drawLine(0, 1, getWidth() - 1, getHeight());
				g.drawLine(getWidth(), 0, 0, getHeight());
				g.drawLine(getWidth() - 1, 0, 0, getHeight() - 1);
				g.drawLine(getWidth(), 1, 1, getHeight());
			}
		}

	}

}
