package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Restarter;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.pos.core.data.Action;
import com.selsavia.pos.presentation.model.SystemModel;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * System area: heightFactor, software and package version. 
 */
final class TitlePanelArea extends JPanel
{
	static final Log LOG = LogFactory.getLog(TitlePanelArea.class);

	// Package text
	private static final String PACKAGE;
	// Way station text
	private static final String WAY_STATION;

	// Access to configuration
	private final PosUiConfiguration config;

	// Version and package components
	private final JLabel lblSoftwareVersion;
	private final JLabel lblSoftwareName;
	private final JLabel lblPackageInformation;
	private final JLabel lblWayStationStatus;
	private final JLabel lblBusinessDay;
	private final JLabel lblIpAddresInformation;
	private final JLabel lblUpdateAvailable;

	// Title bar buttons
	private JButton closeButton;
	private JButton restartButton;
	private JButton urgentMessageButton;
	
	//Job in progress
	private boolean closingApplication = false;

	// Drag and drop
	int eventPositionX;
	int eventPositionY;
	Component componentToDrag;


	
	/**
	 * System area: heightFactor, software and package version. Init.
	 */
	public TitlePanelArea(PosUiConfiguration config)
	{
		super();
		// Initial
		this.config = config;
		setLayout(new BorderLayout());
		setBackground(this.config.getFrameTitleBackground());
		setForeground(this.config.getFrameTitleForeground());

		// Information labels for update
		lblSoftwareName = new JLabel(VersionInfo.getVersionName());
		lblSoftwareVersion = new JLabel();
		lblIpAddresInformation = new JLabel();
		lblPackageInformation = new JLabel(PACKAGE + VersionInfo.getStoreDbSeqNumber());
		lblUpdateAvailable = new JLabel();
		lblWayStationStatus = new JLabel(WAY_STATION);
		lblBusinessDay = new JLabel();
		// Font
		setFont(this.config.getFrameTitleFont());

		// Information row
		add(createInformationPanel(), strings[10]);

		// Buttons panel - urgent message, close and restart buttons
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBackground(null);

		buttonPanel.add(configureTitleBarComponent(createUrgentMessageButton()), strings[12]);
		
		//Spacer label
		JLabel jLabel = new JLabel(strings[9]);
		buttonPanel.add( configureTitleBarComponent(jLabel),         strings[10] );
		
		// Close button
		if(this.config.isShowCloseButton())
		{
			JPanel closePanel = new JPanel(new BorderLayout());
			closePanel.setBackground(null);
			if(this.config.isShowRestartButton())
			{
				closePanel.add(configureTitleBarComponent(createRestartButton()), strings[12]);
			}
			
			//Additional label
			jLabel = new JLabel(strings[9]);
			closePanel.add( configureTitleBarComponent(jLabel),         strings[10] );
			
			closePanel.add(configureTitleBarComponent(createCloseButton()), strings[11]);

			buttonPanel.add(configureTitleBarComponent(closePanel), strings[11]);
		}
		// Restart button
		else if(this.config.isShowRestartButton())
		{
			JPanel restartPanel = new JPanel(new BorderLayout());
			restartPanel.setBackground(null);
			restartPanel.add(configureTitleBarComponent(createRestartButton()), strings[12]);

			buttonPanel.add(configureTitleBarComponent(restartPanel), strings[11]);
		}
		add(configureTitleBarComponent(buttonPanel), strings[11]);

		// Setup this session
		setPreferredSize(new Dimension(3, this.config.getUiSizes().calculateTitleBarHeight()));
	}

	/**
	 * Creates and return the information panel from title.
	 * @return information panel.
	 */
	private JPanel createInformationPanel()
	{
		JPanel informationPanel = new JPanel(null);

		informationPanel.setLayout(new BoxLayout(informationPanel, BoxLayout.X_AXIS));
		
		// Panel setup
		informationPanel.setOpaque(false);
		informationPanel.setForeground(null);
		informationPanel.setFont(null);

		// Labels
		// Spacer
		 informationPanel.add(Box.createHorizontalStrut(6));
		
		// Software Name
		informationPanel.add(configureTitleBarComponent(lblSoftwareName));
		 
	    informationPanel.add(Box.createHorizontalStrut(6));
		
		// Version
		informationPanel.add(configureTitleBarComponent(lblSoftwareVersion));

		informationPanel.add(Box.createHorizontalStrut(6));
		
		// Package
		informationPanel.add(configureTitleBarComponent(lblPackageInformation));
		
		informationPanel.add(Box.createHorizontalStrut(6));
		
		// Ip address
		informationPanel.add(configureTitleBarComponent(lblIpAddresInformation));
		
		informationPanel.add(Box.createHorizontalStrut(6));
		
		// Way station
		informationPanel.add(configureTitleBarComponent(lblWayStationStatus));
		
		informationPanel.add(Box.createHorizontalStrut(6));
				
		// Business day
		informationPanel.add(configureTitleBarComponent(lblBusinessDay));
		
		informationPanel.add(Box.createHorizontalStrut(6));
		
		// Update information
		informationPanel.add(configureTitleBarComponent(lblUpdateAvailable));

		return informationPanel;
	}

	/**
	 * Configures the given component.
	 * @param component component.
	 * @return configured component.
	 */
	private JComponent configureTitleBarComponent(JComponent component)
	{
		component.setOpaque(false);
		component.setForeground(null);
		component.setFont(null);
		return component;
	}

	/** 
	 * Creates and return the close button.
	 * @return close button.
	 */
	private JButton createCloseButton()
	{
		closeButton = new JButton();
		closeButton.setBorderPainted(false);
		closeButton.setOpaque(false);
		closeButton.setBorder(null);
		closeButton.setBackground(null);
		closeButton.setFocusable(false);
		closeButton.setText(I18nMessage.getInstance().getResourceMessage(strings[8]));
		// Font
		closeButton.setFont(null);
		// Listener
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				buttonClosePressed();
			}
		});
		return closeButton;
	}

	/** 
	 * Creates and return the restart button.
	 * @return restart button.
	 */
	private JButton createRestartButton()
	{
		restartButton = new JButton();
		restartButton.setBorderPainted(false);
		restartButton.setOpaque(false);
		restartButton.setBorder(null);
		restartButton.setBackground(null);
		restartButton.setFocusable(false);
		restartButton.setText(I18nMessage.getInstance().getResourceMessage(strings[7]));
		// Font
		restartButton.setFont(null);
		// Listener
		restartButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				buttonRestartPressed();
			}
		});
		return restartButton;
	}

	/**
	 * Creates and return button for access to urgent message.
	 * @return button for access to urgent message.
	 */
	private JButton createUrgentMessageButton()
	{
		urgentMessageButton = new JButton();
		urgentMessageButton.setBorderPainted(false);
		urgentMessageButton.setOpaque(false);
		urgentMessageButton.setBorder(null);
		urgentMessageButton.setBackground(null);
		urgentMessageButton.setFocusable(false);
		urgentMessageButton.setEnabled(false);
		urgentMessageButton.setText(""); //$NON-NLS-1$
		// Font
		urgentMessageButton.setFont(null);
		// Listener
		urgentMessageButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				buttonUrgentMessagePressed();
			}
		});
		return urgentMessageButton;
	}

	/**
	 * Shuts the POS down and exits.
	 */
	void buttonClosePressed()
	{
		// If many clicks
		if(closingApplication)
		{
			return;
		}
		closingApplication = true;
		(new ShutdownThread(this, strings[6])).start();
	}

	/**
	 * Restarts the POS.
	 */
	private void buttonRestartPressed()
	{
		// If many clicks
		if(closingApplication)
		{
			return;
		}
		closingApplication = true;
		Restarter.restartNewPOS();
	}

	/** 
	 * Forces open urgent message workflow.
	 */
	private void buttonUrgentMessagePressed()
	{
		IAction action = new Action();
		action.setWorkflow(config.getUrgentMessageWorkflow());
		WflQueueMgr.getInstance(0).addAction(action);
	}

	/**
	 * Creates the dragging and drop event for the given class.
	 */
	void createDragAndDrop(Component componentToDrag)
	{
		// Save dragging component
		this.componentToDrag = componentToDrag;
		// Attach dragging event (to all sub-components)
		addDragAndDropEventRecusively(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				// Get the new location based on the current and the known initial point (X,Y)
				Component dragged = TitlePanelArea.this.componentToDrag;
				dragged.setLocation(dragged.getX() + (e.getX() - eventPositionX), dragged.getY() + (e.getY() - eventPositionY));
			}
		}, new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// Get the initial X and Y points
				eventPositionX = e.getX();
				eventPositionY = e.getY();
			}
		}, this); // Recursive over the panel and all components
	}

	/**
	 * Recursively adds drag and drop event listeners.
	 * @param motion mouse motion listener.
	 * @param mouse mouse listener.
	 * @param component root component.
	 */
	private void addDragAndDropEventRecusively(MouseMotionListener motion, MouseListener mouse, Component component)
	{
		// Exceptions
		if((component == closeButton) || (component == restartButton) || (component == urgentMessageButton))
		{
			return;
		}
		// Setup drag and drop
		component.addMouseMotionListener(motion);
		component.addMouseListener(mouse);
		// Recursive
		if(component instanceof Container)
		{
			final Component[] components = ((Container)component).getComponents();
			for(int index = 0; index < components.length; index++)
			{
				addDragAndDropEventRecusively(motion, mouse, components[index]);
			}
		}
	}

	/** 
	 * Implements user interface.
	 */
	public void updateView()
	{
		final SystemModel model = config.getModel();
		final int hints = model.getHints();
		// Title bar height
		if((hints & 8) != 0)
		{
			setPreferredSize(new Dimension(3, config.getUiSizes().calculateTitleBarHeight()));
			// Font
			setFont(config.getFrameTitleFont());
		}
		// User information
		if((hints & 2) != 0)
		{
			lblSoftwareVersion.setText(model.getSoftwareVersion());
			lblPackageInformation.setText(PACKAGE + model.getPackageNumber());
			lblUpdateAvailable.setText(model.getUpdateText());
			lblIpAddresInformation.setText(model.getIpAddress());
			// Urgent message button
			if(model.getUrgentMessageText())
			{
				urgentMessageButton.setEnabled(true);
				String pureText = I18nMessage.getInstance().getResourceMessage(strings[0]);
				if(pureText.length() > 10)
				{
					pureText = pureText.substring(0, 10);
				}
				urgentMessageButton.setText(pureText);
			}
			else
			{
				urgentMessageButton.setEnabled(false);
				urgentMessageButton.setText(""); //$NON-NLS-1$
			}
			// Actual Business day
			if(model.getBusinessDay() != null)
			{
				this.lblBusinessDay.setText(I18nMessage.getInstance().getResourceMessage(strings[5]) + strings[4] 
				                            + DateWrapper.format(model.getBusinessDay(), strings[3], DateWrapper.getOutputSystemMask()));			
			}
			// Way station connectivity
			lblWayStationStatus.setText(WAY_STATION+(model.isWayStationOnLine()? I18nMessage.getInstance().getResourceMessage(strings[2]): I18nMessage.getInstance().getResourceMessage(strings[1])));
			
			// Title bar colors - depends on colors, colors depends on messages
			if(model.shouldPaintUrgentMessageColors())
			{
				setBackground(config.getUrgentMessageBackground());
				setForeground(config.getUrgentMessageForeground());
			}
			else
			{
				setBackground(config.getFrameTitleBackground());
				setForeground(config.getFrameTitleForeground());
			}
		}
	}

	private static String[] strings = new String[13];
	
	static
	{
	PACKAGE =  decode(toChars(""));
	WAY_STATION =  decode(toChars(""));
	strings[0] = decode(toChars(""));
	strings[1] = decode(toChars(""));
	strings[2] = decode(toChars(""));
	strings[3] = decode(toChars(""));
	strings[4] = decode(toChars(""));
	strings[5] = decode(toChars(""));
	strings[6] = decode(toChars(""));
	strings[7] = decode(toChars(""));
	strings[8] = decode(toChars(""));
	strings[9] = decode(toChars(""));
	strings[10] = decode(toChars(""));
	strings[11] = decode(toChars(""));
	strings[12] = decode(toChars(""));
	}
	
	private static char[] toChars(String s)
	{
		char[] value;
		value = s.toCharArray();
		if(s.length() == 1)
		{
			value[0] ^= 38; // $NON-NLS$
		}
		return value;
	}
	
	private static String decode(char[] value)
	{
		int count = value.length;
		char[] copyValue = value;
		for(int i = 0; i < count; i++)
			copyValue[i] ^= "PS&\u0014&".charAt(i % 5); //$NON-NLS$
			
		return new String(copyValue).intern();
	}
}
