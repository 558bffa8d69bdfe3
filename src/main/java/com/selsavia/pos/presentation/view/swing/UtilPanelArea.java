/*
 * Builds and refreshes a Swing status strip for the point-of-sale screen: a status icon on one
 * side, a quantity indicator on the other, and a three-row centre holding the timers, cashier and
 * date, an alerts line, and a row of five info labels. The constructor creates every label from
 * PosUiConfiguration and keeps each one in a field. updateView copies model state into those
 * labels according to the model's hint bits, and updateClocks rewrites the date/time label and the
 * order or payment timer. Both refresh methods use label fields that only the constructor's create
 * helpers assign, so they must run after construction. Once a title image is loaded, it replaces
 * all painting of the panel.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.presentation.model.SystemActions;
import com.selsavia.pos.presentation.model.SystemModel;
import com.selsavia.pos.presentation.view.shared.IExecutableViewComponent;
import com.selsavia.pos.presentation.view.shared.ImagesRepository;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class UtilPanelArea extends JPanel {

    private static final Log LOG = LogFactory.getLog(UtilPanelArea.class);
	private static final int DEFAULT_BUTTON_WIDTH = 50;
	
	/**
	 * Text the order timer label shows from creation until updateClocks first writes an elapsed
	 * time.
	 */
	private static final String INITIAL_TIME;

	/**
	 * Constants used by index: 1 and 10 are log messages, 2 is a session key for an override icon
	 * name, 3 is a pod short name that updateView compares against, 4 and 5 are resource keys for
	 * drawer text, 6 to 8 are layout positions, and 9 is the key for the initial cashier text.
	 */
	private static final String[] STRINGS;

	static {
		String[] strings = new String[11];
		// Each constant passes through toScrambledChars and then decode while the class
		// initializes, so both helpers must be static and use no instance state.
		INITIAL_TIME = decode(toScrambledChars(""));
		strings[1] = decode(toScrambledChars(""));
		strings[2] = decode(toScrambledChars(""));
		strings[3] = decode(toScrambledChars(""));
		strings[4] = decode(toScrambledChars(""));
		strings[5] = decode(toScrambledChars(""));
		strings[6] = decode(toScrambledChars(""));
		strings[7] = decode(toScrambledChars(""));
		strings[8] = decode(toScrambledChars(""));
		strings[9] = decode(toScrambledChars(""));
		strings[10] = decode(toScrambledChars(""));
		STRINGS = strings;
	}
	
	private JLabel lblScreenAlerts;
	private JLabel iconLabel;
	private JLabel lblQuantityIndicator;
	private JLabel lblSizeIndicator;
	private JLabel lblPosId;
	private JLabel lblWorkingMode;
	private JLabel lblStoredOrders;
	private JLabel lblOrderTimer;
	private JLabel lblCashier;
	private JLabel lblDateTime;
    private JLabel drawerLabel;
	private ImageIcon titleImage;
	private JPanel alertsPanel;
    private final PosUiConfiguration config;
    private final SystemModel model;

	private DateFormat timeFormater;
	private DateFormat dateFormater;
	/**
	 * True while the status icon shows an image named in the session context instead of the one
	 * chosen from the pos status; updateView uses it to restore the normal icon once that session
	 * entry is empty again.
	 */
	private boolean isShowingOtherIconStatus = false;
	/**
	 * Start and lock times of the order timer as last drawn. The -9 start matches no positive
	 * start time, and the negative lock time fails the non-negative check, so the first
	 * order-timer tick always draws.
	 */
	private long lastStartTime = -9;
	private long lastLockTime = -9;
    
    
	
    public UtilPanelArea(PosUiConfiguration config) {

        super();

        this.config = config;
        this.model = this.config.getModel();


        // Spacing used between the info labels, between the timer labels, and subtracted from the
        // timer and alerts row heights.
        final int	gap = this.config.getUiSizes().getDefaultGapSize();

        setPreferredSize(new Dimension(3, this.config.getUiSizes().calculateUtilPanelAreaHeight()));
        setLayout(new BorderLayout());


        if (this.config.isShowUtilPanelBorder()) {
            setBorder(BorderFactory.createBevelBorder(
                    BevelBorder.RAISED,
                    this.config.getUtilPanelBorderColor(),
                    this.config.getUtilPanelBorderColor().brighter()));
    	} else {
			// Without the bevel, the panel gets top and bottom padding of one fifteenth of its
			// height, using integer division; for example, a height of 90 gives 6 px on each side.
			setBorder(BorderFactory.createEmptyBorder(
                this.config.getUiSizes().calculateUtilPanelAreaHeight() / 15, 
                0,
	            this.config.getUiSizes().calculateUtilPanelAreaHeight() / 15,
                0));
    	}



        if (this.config.isUtilPanelTransparency()) {
            setOpaque(false);
        } else {
            setOpaque(true);
            setBackground(this.config.getUtilPanelBackground());
        }



		// The status icon, the centre grid and the quantity indicator go into the regions named by
		// STRINGS[6], STRINGS[7] and STRINGS[8]; timersPanel reuses the same three keys for its
		// own BorderLayout.
		this.add(createStatusIcon(), STRINGS[6]);
		
		// The grid fills its rows in add order: timers, then alerts, then the info row.
		JPanel centralPanel = new JPanel(new GridLayout(3, 1));
		centralPanel.setOpaque(false);
        this.add(centralPanel, STRINGS[7]);
		
		JPanel infoPanel = new JPanel();
		infoPanel.setOpaque(false);
		infoPanel.setLayout(new GridLayout(1, 5, gap, gap));
		infoPanel.add(createSizeIndicator());
		infoPanel.add(createPosIdIndicator());
		infoPanel.add(createWorkingModeIndicator());
        infoPanel.add(createStoredOrdersIndicator());
        infoPanel.add(createDrawerIcon());
		
		// Each centre row is sized at a third of the panel height minus a sixtieth; for example, a
		// height of 90 gives 30 - 1 = 29 px. The timers and alerts rows also subtract the gap.
		infoPanel.setPreferredSize(new Dimension(0, 
			(config.getUiSizes().calculateUtilPanelAreaHeight() / 3) - 
			(config.getUiSizes().calculateUtilPanelAreaHeight() / 60)));
	
		
		JPanel timersPanel = new JPanel();
		timersPanel.setOpaque(false);
		timersPanel.setLayout(new BorderLayout(gap, 0));
		
		timersPanel.setPreferredSize(new Dimension(0, 
			(config.getUiSizes().calculateUtilPanelAreaHeight() / 3) - 
			(config.getUiSizes().calculateUtilPanelAreaHeight() / 60) -
			gap));
	
		timersPanel.add(createOrderTimer(), STRINGS[6]);
		timersPanel.add(createCashierInfo(), STRINGS[7]);
		timersPanel.add(createDateTime(), STRINGS[8]);
		
		centralPanel.add(timersPanel);
		centralPanel.add(createMessagesIndicator());
		centralPanel.add(infoPanel);

		this.add(createQuantityIndicator(), STRINGS[8]);

		// The formatters must exist before updateClocks runs, because it formats with both of
		// them.
		this.configFormatters();
	}



	private JPanel createStatusIcon(){
		this.iconLabel = new JLabel();
		this.iconLabel.setVerticalAlignment(SwingConstants.CENTER);
		
		
		JPanel result = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
		if(this.config.isShowStatusIconBorder()){
			result.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, this.config.getStatusIconBorderColor(), this.config.getStatusIconBorderColor().brighter()));
		}
		
		if(this.config.isStatusIconTransparency()){
			result.setOpaque(false);
		}else{
			result.setOpaque(true);
			result.setBackground(this.config.getStatusIconBackground());
		}
		
		result.add(this.iconLabel);
		return result;
	}

    /**
     * The drawer label starts empty; updateView later gives it either an icon or a text, depending
     * on drawer status and configuration.
     */
    private JLabel createDrawerIcon(){
        drawerLabel = new JLabel();
        drawerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        drawerLabel.setVerticalAlignment(SwingConstants.CENTER);
        if (config.isShowDrawerIconBorder()) {
            drawerLabel.setBorder(BorderFactory.createBevelBorder(
                    BevelBorder.RAISED, config.getDrawerIconBorderColor(),
                    config.getDrawerIconBorderColor().brighter()));
        }
        if (config.isDrawerIconTransparency()) {
            drawerLabel.setOpaque(false);
        } else {
            drawerLabel.setOpaque(true);
            drawerLabel.setBackground(config.getDrawerIconBackground());
        }
        drawerLabel.setFont(config.getDrawerIconFont());
        drawerLabel.setForeground(config.getDrawerIconForeGround());
        return drawerLabel;
    }

    private JLabel createPosIdIndicator(){
		lblPosId = new JLabel();
		lblPosId.setHorizontalAlignment(SwingConstants.CENTER);

		if(this.config.isShowPosIdIndicatorBorder()){
			lblPosId.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, this.config.getPosIdIndicatorBorderColor(), this.config.getPosIdIndicatorBorderColor().brighter()));
		}
		
		if(this.config.isPosIdIndicatorTransparency()){
			lblPosId.setOpaque(false);
		}else{
			lblPosId.setOpaque(true);
			lblPosId.setBackground(this.config.getPosIdIndicatorBackground());
		}
		lblPosId.setFont(this.config.getPosIdIndicatorFont());
		lblPosId.setForeground(this.config.getPosIdIndicatorForeground());
		
		return lblPosId;
	}

	private JLabel createWorkingModeIndicator(){
		lblWorkingMode = new JLabel();
		lblWorkingMode.setHorizontalAlignment(SwingConstants.CENTER);
		if(this.config.isShowModeIndicatorBorder()){
			lblWorkingMode.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, this.config.getModeIndicatorBorderColor(), this.config.getModeIndicatorBorderColor().brighter()));
		}
		
		if(this.config.isModeIndicatorTransparency()){
			lblWorkingMode.setOpaque(false);
		}else{
			lblWorkingMode.setOpaque(true);
			lblWorkingMode.setBackground(this.config.getModeIndicatorBackground());
		}
		lblWorkingMode.setFont(this.config.getModeIndicatorFont());
		lblWorkingMode.setForeground(this.config.getModeIndicatorForeground());
		
		return lblWorkingMode;
	}

	
	private void configFormatters(){
		final String dateFormat = StoreDB.getInstance().getStoreProfile().getLocalization().getDateFormat();
		final Locale locale = StoreDB.getInstance().getStoreProfile().getLocalization().getLocale();
			
		// The time always uses the medium style of the store locale, while the date uses the
		// store's own pattern.
		this.timeFormater = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
		try {
			this.dateFormater = new SimpleDateFormat(dateFormat);		
		} catch (IllegalArgumentException e) {
			LOG.error(STRINGS[1], e);
			this.dateFormater = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		}
	}

	/**
	 * Maps pos status codes 0 to 5 to configured icons. Any other code leaves the current icon in
	 * place but still clears the override flag.
	 */
	private void refreshIconStatus(){
		this.isShowingOtherIconStatus = false;
		switch(this.model.getPosStatus()){
			case 0:{
				iconLabel.setIcon(this.config.getNonInitializedIcon());
				break;
			}
			case 1:{
				iconLabel.setIcon(this.config.getPosOpenIcon());
				break;
			}
			case 2:{
				iconLabel.setIcon(this.config.getOperatorLoggedIcon());
				break;
			}
			case 3:{
				iconLabel.setIcon(this.config.getOperatorTimeBlockedIcon());
				break;
			}
			case 4:{
				iconLabel.setIcon(this.config.getTimeBlockedIcon());
				break;
			}
			case 5:{
				iconLabel.setIcon(this.config.getPosClosedIcon());
				break;
			}
		}
	}

	public void updateView(){

        SystemModel model = this.config.getModel();
		final int  hints = model.getHints();

		// Hint bit 8 reapplies the padding at one tenth of the height (90 gives 9 px), the
		// preferred size and the fonts of seven labels. The pos id, working mode and drawer fonts
		// are not reloaded.
		if((hints & 8) != 0){
			this.setBorder(BorderFactory.createEmptyBorder(
				this.config.getUiSizes().calculateUtilPanelAreaHeight() / 10, 
				0,
				this.config.getUiSizes().calculateUtilPanelAreaHeight() / 10,
				0));
			this.setPreferredSize(new Dimension(3, this.config.getUiSizes().calculateUtilPanelAreaHeight()));
			
			
			this.lblCashier.setFont(this.config.getCashierInfoFont());
			this.lblDateTime.setFont(this.config.getDateTimeFont());
			this.lblQuantityIndicator.setFont(this.config.getQuantityIndicatorFont());
			this.lblScreenAlerts.setFont(this.config.getMessageIndicatorFont());
			this.lblSizeIndicator.setFont(this.config.getSizeIndicatorFont());
			this.lblStoredOrders.setFont(this.config.getStoredOrdersIndicatorFont());
			this.lblOrderTimer.setFont(this.config.getOrderTimerFont());
		}

		// A non-empty name stored under this session key overrides the status icon chosen from the
		// model.
		final String iconName = (String)SessionContext.getInstance().get(STRINGS[2]);
		// Mask 0xa covers bits 2 and 8, so a font refresh with bit 8 also refreshes the texts.
		// Hints 2 refresh texts only, hints 8 refresh both, and hints 4 refresh neither.
		if((hints & 0xa) != 0){

			String messageKey = model.getScreenAlertsMessage();
			// With no message, the label turns transparent and empty so the alert background
			// disappears; a message makes it opaque, showing the alert background set in
			// createMessagesIndicator.
			if(messageKey == null || messageKey.length() == 0){
				lblScreenAlerts.setOpaque(false);
				lblScreenAlerts.setText(null);
			}else{
				lblScreenAlerts.setOpaque(true);
				lblScreenAlerts.setText(messageKey);
			}

			lblCashier.setText(model.getCashierName());
			
			// A quantity of -1 is shown as empty text, which also makes
			// QuantityButton.canBeSelected return false.
			lblQuantityIndicator.setText(model.getQuantityIndicator() != -1 ? model.getQuantityIndicator() + "" : "");
			// A null stored-orders list shows a blank; otherwise the label shows the list size.
			lblStoredOrders.setText(model.getStoredOrdersList() != null ? (model.getStoredOrdersList().size() + "") : "");
			
			lblSizeIndicator.setText(model.getSizeIndicator());
			
			lblPosId.setText(model.getPosIdentification());
			lblWorkingMode.setText(model.getPodIdentification());
			// The status icon is refreshed here only when no override icon name is set; the
			// override is handled after this block.
			if(iconName == null || iconName.length() == 0){
				this.refreshIconStatus();
			}

            String labelText = "";
            Icon drawerIcon = null;
            // Drawer state is shown unless the current register's pod short name equals
            // STRINGS[3]. In that case the text is cleared and the icon is left as it was.
            if (!StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId()).equals(STRINGS[3])) {
                // Status 0 uses the closed icon and status 1 the opened icon. When the configured
                // icon is null, localized text from STRINGS[5] or STRINGS[4] is shown instead. Any
                // other status leaves the drawer label unchanged.
                switch (model.getDrawerStatus()) {
                    case 0:
                        drawerIcon = this.config.getDrawerClosedIcon();
                        if (drawerIcon != null) {
                            labelText = "";
                        } else {
                            labelText = I18nMessage.getInstance().getResourceMessage(
                                    STRINGS[5]);
                        }
                        drawerLabel.setText(labelText);
                        drawerLabel.setIcon(drawerIcon);
                        break;
                    case 1:
                        drawerIcon = this.config.getDrawerOpenedIcon();
                        if (drawerIcon != null) {
                            labelText = "";
                        } else {
                            labelText = I18nMessage.getInstance().getResourceMessage(
                                    STRINGS[4]);
                        }
                        drawerLabel.setText(labelText);
                        drawerLabel.setIcon(drawerIcon);
                        break;

                }

            } else {
                drawerLabel.setText(labelText);
            }

        }

		// This check runs on every call, whatever the hints. With no override name, the status
		// icon is restored only if an override was showing. With a name, the repository image is
		// set again on each call.
		if((iconName == null) || (iconName.length() == 0)){
		    if(!this.isShowingOtherIconStatus){
                return;
            }

	    	this.refreshIconStatus();
		} else {
            iconLabel.setIcon(ImagesRepository.getInstance().getImage(iconName));
			this.isShowingOtherIconStatus = true;
		}
	}
	
	/**
	 * Returns the icon label's current laid-out size, so the result depends on layout having run.
	 */
	public Dimension getIconSize(){
		return this.iconLabel.getSize();
	}

	private JComponent createDateTime(){
		this.lblDateTime = new JLabel();
		if (config.isShowDateTimeBorder()) {
        	this.lblDateTime.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, 
        														  config.getDateTimeBorderColor(),
        														  config.getDateTimeBorderColor().brighter()));
    	}
				
		// The config branch below sets the final opacity.
		this.lblDateTime.setOpaque(false);
		if(config.isDateTimeTransparency()){
			this.lblDateTime.setOpaque(false);
		}else {
			this.lblDateTime.setOpaque(true);
			this.lblDateTime.setBackground(config.getDateTimeBackground());
		}
			
		this.lblDateTime.setFont(config.getDateTimeFont());
		this.lblDateTime.setForeground(config.getDateTimeForeground());
		return this.lblDateTime;
	}

	private JLabel createCashierInfo(){
		// The cashier label starts with the localized text for STRINGS[9] until updateView writes
		// the cashier name.
		this.lblCashier = new JLabel(I18nMessage.getInstance().getTextMessage(STRINGS[9]));
		this.lblCashier.setHorizontalAlignment(SwingConstants.CENTER);
		
		if(this.config.isShowCashierInfoBorder()){
			this.lblCashier.setBorder(BorderFactory.createBevelBorder(
					BevelBorder.RAISED, 
					this.config.getCashierInfoBorderColor(),
					this.config.getCashierInfoBorderColor().brighter()));
		}
		
		if(this.config.isCashierInfoTransparency()){
			this.lblCashier.setOpaque(false);
		}else {
			this.lblCashier.setOpaque(true);
			this.lblCashier.setBackground(this.config.getCashierInfoBackground());
		}
		
		
		this.lblCashier.setFont(this.config.getCashierInfoFont());
		this.lblCashier.setForeground(this.config.getCashierInfoForeground());
		
		return this.lblCashier;
	}
	
	private JComponent createOrderTimer(){
		lblOrderTimer = new JLabel(INITIAL_TIME);

        if (config.isShowOrderTimerBorder()) {
			lblOrderTimer.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, 
													config.getOrderTimerBorderColor(), config.getOrderTimerBorderColor().brighter()));
    	}
		
		lblOrderTimer.setOpaque(false);
		if(config.isOrderTimerTransparency()){
			lblOrderTimer.setOpaque(false);
		}else {
			lblOrderTimer.setOpaque(true);
			lblOrderTimer.setBackground(config.getOrderTimerBackground());
		}
		
		lblOrderTimer.setFont(config.getOrderTimerFont());
		lblOrderTimer.setForeground(config.getOrderTimerForeground());
		return this.lblOrderTimer;
	}

	private JLabel createStoredOrdersIndicator(){
		JPanel result = new JPanel(new BorderLayout());
		
		this.lblStoredOrders = new JLabel();
		lblStoredOrders.setHorizontalAlignment(SwingConstants.CENTER);
		if(this.config.isShowStoredOrdersIndicatorBorder()){
			lblStoredOrders.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, this.config.getStoredOrdersIndicatorBorderColor(), this.config.getStoredOrdersIndicatorBorderColor().brighter()));
		}
		
		if(this.config.isStoredOrdersIndicatorTransparency()){
			this.lblStoredOrders.setOpaque(false);
		}else{
			lblStoredOrders.setOpaque(true);
			lblStoredOrders.setBackground(this.config.getStoredOrdersIndicatorBackground());
		}
		lblStoredOrders.setFont(this.config.getStoredOrdersIndicatorFont());
		lblStoredOrders.setForeground(this.config.getStoredOrdersIndicatorForeground());
		
		result.add(lblStoredOrders);
		return lblStoredOrders;
	}

	private JLabel createSizeIndicator(){
		JPanel result = new JPanel(new BorderLayout());
		
		this.lblSizeIndicator = new JLabel();
		this.lblSizeIndicator.setHorizontalAlignment(SwingConstants.CENTER);
		if(this.config.isShowSizeIndicatorBorder()){
			this.lblSizeIndicator.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, this.config.getSizeIndicatorBorderColor(), this.config.getSizeIndicatorBorderColor().brighter()));
		}
		
		if(this.config.isSizeIndicatorTransparency()){
			this.lblSizeIndicator.setOpaque(false);
		}else{
			this.lblSizeIndicator.setOpaque(true);
			this.lblSizeIndicator.setBackground(this.config.getSizeIndicatorBackground());
		}
		
		result.add(this.lblSizeIndicator);
		this.lblSizeIndicator.setFont(this.config.getSizeIndicatorFont());
		this.lblSizeIndicator.setForeground(this.config.getSizeIndicatorForeground());
		
		
		return this.lblSizeIndicator;
	}

	
	
	/**
	 * The alert background is set up front, but the label stays transparent until updateView shows
	 * a message.
	 */
	private JPanel createMessagesIndicator(){
	    this.alertsPanel = new JPanel(new BorderLayout());
		this.lblScreenAlerts = new JLabel();
		this.lblScreenAlerts.setHorizontalAlignment(SwingConstants.CENTER);
		lblScreenAlerts.setVerticalAlignment(SwingConstants.CENTER);
		this.lblScreenAlerts.setOpaque(false);
		this.lblScreenAlerts.setBackground(this.config.getMessageIndicatorAlertBackground());
		
		if(this.config.isShowMessageIndicatorBorder()){
			this.alertsPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, this.config.getMessageIndicatorBorderColor(), this.config.getMessageIndicatorBorderColor().brighter()));
		}
		
		if(this.config.isMessageIndicatorTransparency()){
			this.alertsPanel.setOpaque(false);
		}else{
			this.alertsPanel.setOpaque(true);
			this.alertsPanel.setBackground(this.config.getMessageIndicatorBackground());
		}
		this.lblScreenAlerts.setFont(this.config.getMessageIndicatorFont());
		this.lblScreenAlerts.setForeground(this.config.getMessageIndicatorForeground());
		
		
		alertsPanel.add(this.lblScreenAlerts);
		
		// Same height formula as the timers row: height/3 - height/60 - gap.
		this.alertsPanel.setPreferredSize(new Dimension(0, 
			(this.config.getUiSizes().calculateUtilPanelAreaHeight() / 3) - 
			(this.config.getUiSizes().calculateUtilPanelAreaHeight() / 60) -
			this.config.getUiSizes().getDefaultGapSize()));
		
		return this.alertsPanel;
	}

	
	private JLabel createQuantityIndicator(){
		// A QuantityButton rather than a plain JLabel, so the indicator can run the clear-quantity
		// action. Its width is fixed at DEFAULT_BUTTON_WIDTH and the layout decides its height.
		this.lblQuantityIndicator = new QuantityButton(this);
		this.lblQuantityIndicator.setPreferredSize(new Dimension(DEFAULT_BUTTON_WIDTH, 0));
		this.lblQuantityIndicator.setHorizontalAlignment(SwingConstants.CENTER);
		if(this.config.isShowQuantityIndicatorBorder()){
			this.lblQuantityIndicator.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, this.config.getQuantityIndicatorBorderColor(), this.config.getQuantityIndicatorBorderColor().brighter()));
		}
		
		if(this.config.isQuantityIndicatorTransparency()){
			lblQuantityIndicator.setOpaque(false);
		}else{
			this.lblQuantityIndicator.setOpaque(true);
			this.lblQuantityIndicator.setBackground(this.config.getQuantityIndicatorBackground());
		}
		this.lblQuantityIndicator.setFont(this.config.getQuantityIndicatorFont());
		this.lblQuantityIndicator.setForeground(this.config.getQuantityIndicatorForeground());
		
		return this.lblQuantityIndicator;
	}	

	
	/**
	 * Toggles visibility of the panel's direct children only: the status icon panel, the centre
	 * grid and the quantity indicator. The panel itself stays, with its border and background.
	 */
	public void hide(boolean hide){
		final Component[] components = this.getComponents();
		for(int i = 0; i < components.length; i++){
			components[i].setVisible(!hide);
		}
	}



	public void loadTitleImage(ImageIcon titleImage) {
		this.titleImage = titleImage;
		repaint();
	}
	
	/**
	 * With a title image set, only the image is drawn, at its natural size from the top-left
	 * corner. Skipping super.paint means no children, border or background are drawn. Loading null
	 * restores normal painting.
	 */
	public void paint(Graphics g){
		if (this.titleImage == null) {
			super.paint(g);
		} else {
			g.drawImage(this.titleImage.getImage(), 0, 0, this);
		}
	}

	/**
	 * The date/time label is updated first on every call. getTimerToShow then picks the order
	 * timer (0) or the payment timer (1); any other value leaves the timer text unchanged.
	 */
	void updateClocks(){
		try {
			Date now = new Date();
			lblDateTime.setText(dateFormater.format(now) + " " + timeFormater.format(now));
			
			long startTime;
			if(this.model.getTimerToShow() == 0){
				startTime = this.model.getOrderTimerStartTime();
				// A non-positive start time leaves the timer label as it was.
				if(startTime <= 0){
					return;
				}
				long lockTime = this.model.getOrderTimerLockTime();
				// Skips redrawing when start and lock times match the pair last drawn and the
				// stored lock time is non-negative.
				if(this.lastStartTime == startTime && this.lastLockTime >= 0 && this.lastLockTime == lockTime){
					return;
				}
				
				long timeForAlert = this.model.getOrderTimerLimitTime();
				// Elapsed seconds run from start to the lock time when that is positive, otherwise
				// to now. For example, start 1000 ms and lock 126000 ms give 125 s, so segs is 5,
				// mins is 2, and the text is "25".
				int iSegs = (int)(((lockTime > 0 ? lockTime : System.currentTimeMillis()) - startTime) / 1000);
				int segs = (int)(iSegs % 60);
				int mins = (int)((iSegs - segs) / 60);
						
				String sSegs = segs>9 ? ("" + segs) : ("" + segs);
				String sMins = mins > 9 ? ("" + mins) : ("" + mins);
						
				lblOrderTimer.setText(sMins+""+sSegs);
	
						
				// The elapsed seconds are compared directly with the model's limit; reaching it
				// switches to the alert colour.
				lblOrderTimer.setForeground((iSegs >= timeForAlert) ? this.config.getOrderTimerAlertForeground() : this.config.getOrderTimerForeground());
				// Remembers the drawn pair so later ticks with an unchanged start and lock can
				// return early.
				this.lastStartTime = startTime;
				this.lastLockTime = lockTime;
			} else if(this.model.getTimerToShow() == 1){
				startTime = this.model.getPayTimerStartTime();
				long timeForAlert = this.model.getPayTimerLimitTime();
				// The payment timer always measures up to now, with no start-time or repeat check,
				// so it redraws on every call.
				int iSegs = (int)((System.currentTimeMillis() - startTime) / 1000);
				int segs = (int)(iSegs % 60);
				int mins = (int)((iSegs - segs) / 60);
						
				String sSegs = segs>9 ? ("" + segs) : ("" + segs);
				String sMins = mins > 9 ? ("" + mins) : ("" + mins);
						
				lblOrderTimer.setText(sMins+""+sSegs);

						
				lblOrderTimer.setForeground((iSegs >= timeForAlert) ? this.config.getOrderTimerAlertForeground() : this.config.getOrderTimerForeground());
			}
		}catch (Throwable t) {
    		LOG.error(STRINGS[10], t);  
		}
	}

	// Prepares a scrambled string constant for decoding.
	private static char[] toScrambledChars(String s) {
		char[] chars = s.toCharArray();
		// Only one-character strings get this extra XOR before decode applies its own key.
		if (chars.length == 1) {
			chars[0] ^= 0x71;
		}
		return chars;
	}

	// Decodes a scrambled string constant with a repeating five-value XOR key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 94;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 113;
					break;
			}
			// The array is changed in place, and the result is interned so equal constants share
			// one String instance.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	
	/**
	 * A label that acts as an executable view component. It always reports the clear-quantity
	 * action and is selectable only while it shows some text.
	 */
	private static class QuantityButton extends JLabel implements IExecutableViewComponent {
        private final UtilPanelArea owner;

        private QuantityButton(UtilPanelArea owner) {
            this.owner = owner;
        }

        public boolean hasAction() {
			return true;
		}

		public IAction getAction() {
			return SystemActions.getClearQuantityAction();
		}
		
		/**
		 * Selection darkens the configured background, which is visible only when the label is
		 * opaque.
		 */
		public void setSelected(boolean selected) {
			if (selected) {
				this.setBackground(this.owner.config.getQuantityIndicatorBackground().darker());
			} else {
				this.setBackground(this.owner.config.getQuantityIndicatorBackground());
			}
		}

		public boolean canBeSelected() {
			return (this.getText() != null) && (this.getText().length() > 0);
		}
	} //End of QuantityButton class
}
