/*
 * Builds the application window: a status panel on top and, below it, a layered pane. The pane's
 * default layer holds the table panel (split with a console when that is enabled) beside the
 * button grid, and its modal layer shows dialog panels. When the service runs in simulation, size
 * and position come from the simulator's settings; otherwise the window is 800x600, centered, and
 * optionally maximized by a configuration parameter. Closing the window does not dispose it but
 * sends a synthetic exit button to UiControl. Literal texts come from the static strings array,
 * which the decode pair fills at class initialization before any constructor reads it.
 */
package com.selsavia.way.presentation.swing;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.pos.core.data.Action;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiControl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Main windows of application
 */
public class MainFrame extends JFrame {

	/**
	 * layered pane
	 */
	private JLayeredPane contentPanel;

	/**
	 * the title panel
	 */
	private StatusPanel 				titlePanel;

	/**
	 * The main table panel
	 */
	private TablePanel 				tpPosNodes;

	/**
	 * Buttons
	 */
	private ButtonGridPanel 					buttonPanel;
	
	/**
	 * Null unless ConsolePanel.isConsoleEnabled() returned true during construction.
	 */
	private ConsolePanel consoleLogPanel;
	
	/**
	 * Transparent panel on the modal layer; loadModalDialog adds to it, and closeDialog or
	 * unloadModalDialog empty it.
	 */
	JPanel modalPanel;
	
	/**
	 * background panel
	 */
	private JPanel backgroundPanel;
	
	JPanel mainPanel;
	
	/**
	 * Representation of the click of the button exit.
	 */
	ButtonLabel exitButton;
	
	/**
	 * Action representing the click of the exit button.
	 */
	IAction	exitAction;

	/** Flag read by the loops of this package's panels. */
	public static boolean stopLoops;
	
	/**
	 * Constructor
	 */
	public MainFrame() {
		super();
		backgroundPanel = new JPanel();
		tpPosNodes = new TablePanel();
		buttonPanel = new ButtonGridPanel();
		titlePanel = new StatusPanel();
		contentPanel = new JLayeredPane();
		modalPanel = new JPanel();
		
		// Joins the version name, version number, strings[10], store database sequence number,
		// strings[6] and the current way name.
		this.setTitle(com.selsavia.arch.loader.VersionInfo.getVersionName() + " " +
				com.selsavia.arch.loader.VersionInfo.getVersionNumber() +
		strings[10] +
				com.selsavia.arch.loader.VersionInfo.getStoreDbSeqNumber() + strings[6] +
				WayController.getCurrentWayName());
		
		try {
			this.setIconImage(new ImageIcon(this.getClass().getResource(strings[3])).getImage());
		} catch (Exception e) {
			// The window works without an icon
		}
		
		// The service name keys every simulator lookup below, for both size and location.
		boolean onSimulation = SimulatorHelper.getInstance().getDynamicMode().isOnSimulation(WayController.getInstance().getServiceName());
				
		int width  = 800;
		int height = 600;
		
		if(onSimulation) {
			width  = SimulatorHelper.getInstance().getDynamicMode().getWidth(WayController.getInstance().getServiceName());
			height = SimulatorHelper.getInstance().getDynamicMode().getHeight(WayController.getInstance().getServiceName());			
		}
		
		this.setSize(width ,height);

		if(onSimulation) { 
			this.setLocation(
					SimulatorHelper.getInstance().getDynamicMode().getX(WayController.getInstance().getServiceName()),
					SimulatorHelper.getInstance().getDynamicMode().getY(WayController.getInstance().getServiceName()));
		}
		else {
			// Calling equals on strings[7] means that a null parameter simply leaves the window
			// unmaximized.
			String fullScreenMode = WayController.getInstance().getConfiguration().getParameter(strings[5], strings[4], strings[9]);
			if(strings[7].equals(fullScreenMode)) 
			{
				this.setExtendedState(JFrame.MAXIMIZED_BOTH);			
			}
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Centers the window by its set size; for example, 800x600 on a 1920x1080 screen is
			// placed at (560, 240).
			this.setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 2);
		}
			
				
		////////////////////// Layers ////////////////
		backgroundPanel.setLayout(new BorderLayout());
		this.setContentPane(backgroundPanel);
		// With no layout manager, the layers get no size of their own; the resize listener below
		// gives both of them the layered pane's size.
		this.contentPanel.setLayout(null);
		BorderedPanel borderPanel = 
				new BorderedPanel(contentPanel, null, 10, 
						new boolean[] {true, true, true, true});
		
		backgroundPanel.add(borderPanel, strings[8]);
		
		//Keep both layers sized to the layered pane
		this.contentPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent event) {
				mainPanel.setSize(event.getComponent().getSize());
				mainPanel.updateUI();
				modalPanel.setSize(event.getComponent().getSize());
				modalPanel.updateUI();
			}
		});
				
		modalPanel.setOpaque(false);
		modalPanel.setLayout(new BorderLayout());
		// The modal layer sits above the default layer, so dialogs paint over the main panel.
		this.contentPanel.add(modalPanel, JLayeredPane.MODAL_LAYER);
		
		// One row and two columns with a 10 horizontal gap; the table side is added first and
		// lands on the left, and the button grid goes on the right.
		mainPanel = new JPanel(new GridLayout(1,2,10,0));
		mainPanel.setOpaque(false);
		contentPanel.add(mainPanel,JLayeredPane.DEFAULT_LAYER);
        ////////////////////////////////////////////////
		
        ////////////////////// Tables ////////////////
        
        if(ConsolePanel.isConsoleEnabled()) {
        	consoleLogPanel = new ConsolePanel();
        	JPanel tempPanel = new JPanel(new BorderLayout());
        	JSplitPane splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPosNodes, consoleLogPanel);
        	// The table panel gets the top part, with the divider 250 pixels down.
        	splitpane.setDividerLocation(250);
        	tempPanel.add(splitpane,strings[8]);
        	mainPanel.add(tempPanel);
        } else {
        	mainPanel.add(tpPosNodes);
        }
                
        ////////////////////////////////////////////

        ////////////////////// Button panel ////////////////
        buttonPanel.setPreferredSize(new Dimension(384,600));
		mainPanel.add(buttonPanel);
		////////////////////////////////////////////////
		
		////////////////////// Title Panel ////////////////
		backgroundPanel.add(new BorderedPanel(titlePanel, null, 10, 
				new boolean[] {true, false, true, true}), strings[2]);
		////////////////////////////////////////////////

		// Application controls the close operation of the windows.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		//Create dummy button for window close.
		createFakeButton();

		// With DO_NOTHING_ON_CLOSE set above, the close request is handled here by passing
		// exitButton through the same UiControl entry that a button click uses.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				//Simulate the exit button click
				UiControl.executeAction(exitButton);
			}
		});
		
	}
	
	/**
	 * Creates a dummy button that represents closing the application.
	 */
	private void createFakeButton() {
		exitAction = new Action();
		exitAction.setType(strings[1]);
		exitAction.setWorkflow(strings[0]);
		
		// The anonymous subclass returns exitAction without any loadData, so the label stays blank
		// and is never added to a container; it exists only to be passed to UiControl.
		exitButton = new ButtonLabel() {
			public IAction getButtonAction() {
				return exitAction;
			}
		};
	}

	/**
	 * @return the console log panel, or null if the console is disabled
	 */
	public ConsolePanel getConsoleLogPanel() {
		return consoleLogPanel;
	}

	public void loadModalDialog(JComponent dialog) {
		
		// mainPanel stays disabled until closeDialog re-enables it.
		mainPanel.setEnabled(false);
		
		modalPanel.add(dialog);
		modalPanel.updateUI();
	}
	
	public void closeDialog() {
		mainPanel.setEnabled(true);
		modalPanel.removeAll();
		modalPanel.updateUI();
	}
	
	/**
	 * Empties the modal layer without re-enabling mainPanel, unlike closeDialog.
	 */
	public void unloadModalDialog() {
		modalPanel.removeAll();
		modalPanel.updateUI();
	}
		
	/**
	 * @return the main table panel
	 */
	public TablePanel getTablePanel() {
		return tpPosNodes;
	}

	/**
	 * @return the button panel
	 */
	public ButtonGridPanel getButtonPanel() {
		return buttonPanel;
	}
   
	/**
	 * Print the text message in the title panel of the main window
	 * @param message the text message to write 
	 */
	public void setMessage(String message) {
		titlePanel.setMessage(message);
	}
	
	/**
	 * Built at class initialization by decode(decode(...)); the class refers to each entry by its
	 * index.
	 */
	private static String strings[] = {
        /*  0 */ decode(decode("")),
        /*  1 */ decode(decode("")),
        /*  2 */ decode(decode("")),
        /*  3 */ decode(decode("")),
        /*  4 */ decode(decode("")),
        /*  5 */ decode(decode("")),
        /*  6 */ decode(decode("")),
        /*  7 */ decode(decode("")),
        /*  8 */ decode(decode("")),
        /*  9 */ decode(decode("")),
        /* 10 */ decode(decode(""))
    };

    private static char[] decode(String s) {
        char[] out = s.toCharArray();
        if (out.length == 1) {
            out[0] ^= 'R';
        }
        return out;
    }

    /**
     * XORs each character in place with one of five key characters picked by i % 5 and returns the
     * interned string; the String overload first XORs a one-character input with a separate key.
     */
    private static String decode(char[] in) {
        int c = in.length;
        char out[] = in;
        for (int i = 0; i < c ; i++) {
            int k = i % 5;
            out[i] = (char) (out[i] ^ (char) (k == 3 ? 'U' : ((k == 2) ? '[' : ((k == 4) ? 'R' : ((k == 1) ? 'x' : 's'))))); 
        }

        return new String(out).intern();
    }
	
}
