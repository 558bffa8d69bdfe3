package com.selsavia.pos.presentation.model;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.ButtonProperties;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.pos.core.data.Button;
import com.selsavia.pos.core.data.Parameter;
import com.selsavia.pos.core.data.Screen;
import com.selsavia.pos.core.data.Screens;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is part of the MVC (Model, View, Control) pattern. It represent the
 * whole state of the system. Depending on this model, the view will be repainted.
 * The changes are applied through {@link #handleRequest(UiRequest)}, and the view
 * reads the resulting state and hints.
 */

public final class SystemModel {
	private static final Log LOG = LogFactory.getLog(SystemModel.class);
	/** Flag returned by getHints() */
	public static final int HINT_BUTTONS = 1;
	/** Flag returned by getHints() */
	public static final int HINT_STATUS = 2;
	/** Flag returned by getHints() */
	public static final int HINT_SALE = 4;
	/** Flag returned by getHints() */
	public static final int HINT_RESIZE = 8;
	/** Flag returned by getHints() */
	public static final int HINT_SALE_PANEL = 16;
	/** Flag returned by getHints() */
	public static final int HINT_KEY_PAD = 32;
	/** Flag returned by getHints() */
	public static final int HINT_GRILL_INGREDIENTS = 64;
	/** Flag returned by getHints() */
  public static final int HINT_CREW_AREA = 128;
  /** Flag returned by getHints() */
  public static final int HINT_UPDATE_CREW_AREA = 256;
  /** Values returned by getTimerToShow() */
  public static final int ORDER_TIMER = 0;
  public static final int PAY_TIMER = 1;
  /*
   * System Information
   */
	/**
	 * Software version for the system template
	 */
	private String softwareVersion = "";
	
	/**
	 * POS identification string.
	 */
	private String posIdentification = "";
	
	/**
	 * POD identification string.
	 */
	private String podIdentification = "";

	/** Store database sequence number */
	private String packageNumber = "";

  /** Indicates if the way station is on line. */
  private boolean wayStationOnLine;

	/**
	 * Date of the business day the POS is running.
	 */
	private String businessDay;

	/**
	 * Ip address of the current POS.
	 */
  private String ipAddress = strings[4];

  /** Update text */
  private String updateText = "";

/** Indicates if the urgent message text needs to be painted or not. */
  private boolean urgentMessageText = false;

/** Indicates if the urgent message text color and back ground needs to be painted or not. */
  private boolean paintUrgentMessageColors = false;

  /**
   * Status of POS, shown by the operational icon.
   */
	private int posStatus = 0;
	
	/**
	 * Name of the current operator.
	 */
	private String cashierName = "";
	
	/**
	 * Status of the cash drawer.
	 */
	private int drawerStatus = 0;

	/**
	 * Quantity receipt printer(s) status indicator, -1 if undefined
	 */
  private int quantityIndicator = -1;

  /** System message shown in the screen alerts */
	private String screenAlertsMessage = "";
	
	/**
	 * Size indicator of the current order.
	 */
  private String sizeIndicator = "";
	
  /**
   * What timer need to show 
   * ORDER_TIMER - Order Timer
   * PAY_TIMER - Pay Timer
   */
  private int timerToShow = -1;

	/**
	 *  The time this order timer started at in milliseconds or <0 if not started yet
	 */
	private long orderTimerStartTime = -1;
	
	/**
	 * The time this order timer was locked at in milliseconds or <0 if not locked yet
	 */
	private long orderTimerLockTime = -1;
	
	/**
	 * The order timer limit received with the request
	 */
	private int orderTimerLimitTime = 0;
	
	/**
	 *  The time this pay timer started at in milliseconds or <0 if not started yet
	 */
	private long payTimerStartTime = -1;
	
	/**
	 * The pay timer limit received with the request
	 */
	private int payTimerLimitTime = 0;
	
	/**
	 * The stored order list, or null
	 */
	private ArrayList storedOrdersList = null;
	
	private LinkedList saleHistory = new LinkedList();
	private LinkedList servedHistory = new LinkedList();
	
	/** The last view received for the grill, or null */
	private IView currentGrillView;
	
	/** The order being worked on, or null */
	private IView currentOrder;
	
	/** The size of the screen */
	private Dimension screenSize;
	
	/** The current screen being displayed */
	private Screen currentScreen;
	
	/** The keypad values */
	private String[] keyPadValue;
	
	/** Flag if storing orders in the sale history is suspended */
	private boolean historyPaused = false;
	
	/** The ingredient selection view */
	private IView ingredientsView;

	/** Which side of the screen the sale overview will be drawn */
	private String salePanelSide = strings[1];
	
	/** The time of the current screen */
	private long screenTime;
	
  /** Pending repaint hints, reset by clearHints() */
	private int hints;
	
	private String[] inactiveProductCodes = null;
	private String inactiveProductMode = null;
	
	/** Flag for handling the keypad in a special mode */
	private boolean keyPadMode = false;
	
	/**
	 * Applies every change flagged in the request to the model.
	 * @param request UiRequest with the changes UI related
	 * @return If the system had been modify to be re-displayed
	 */
	public boolean handleRequest(UiRequest request){
		boolean isAbort = aborted;
    boolean dirty = false; 
    final boolean[] jobs = request.getBooleanArray();
		int i = 0;
		while(i < jobs.length){
			if(jobs[i]){
			// the entries only fall through to the next handler while aborting
			switch(i){
				case 1:
          dirty |= handleOperationalIcon(request);
          if(!isAbort) break;
          RecoverableException.counter++;
				case 2:
          dirty |= handleScreen(request);
          if(!isAbort) break;
				case 3:
          dirty |= handleScreenSize(request);
          if(!isAbort) break;
				case 4:
          dirty |= handleSizeIndicator(request);
          if(!isAbort) break;
				case 5:
          dirty |= handleStoredOrders(request);
          if(!isAbort) break;
				case 6:
          dirty |= handleQuantityIndicator(request);
          if(!isAbort) break;
				case 7:
          dirty |= handleOrderTimer(request);
          if(!isAbort) break;
				case 8:
          dirty |= handlePayTimer(request);
          if(!isAbort) break;
				case 9:
          dirty |= handleSystemMessage(request);
          if(!isAbort) break;
				case 10:
          dirty |= handleSaleView(request);
          if(!isAbort) break;
				case 11:
          dirty |= handleIngredients(request);
          if(!isAbort) break;
				case 12:
          dirty |= handleOperator(request);
          if(!isAbort) break;
				case 13:
          dirty |= handleButtonProperties(request);
          if(!isAbort) break;
				case 14:
          dirty |= handleDirection(request);
          if(!isAbort) break;
				case 15:
          dirty |= handleCrewPanel(request);
          if(!isAbort) break;
				case 16:
          dirty |= handleDrawerStatus(request);
          if(!isAbort) break;
				case 17:
          dirty |= handleTitleBar(request);
          if(!isAbort) break;
				case 19:
          dirty |= handleKeyPad(request);
          if(!isAbort) break;
				case 20:
          handleScreenTime(request);
          if(!isAbort) break;
				case 0:
          dirty |= handleCommand(request);
          break;
				default:
          break;
			  }
			}
		i++;
		if(isAbort) break;
			}
		return dirty;
		}

  /**
   * Set the list with the product codes which needs to process the inactive rule.
   * @param mode The mode what needs to be apply to the inactive buttons
   * @param productList The list with the product codes to process
   */
	public void setConfOfInactiveProducts(String mode, String[] productList) {
    inactiveProductMode = mode;
    inactiveProductCodes = productList;
	}
	
	/**
   * Checks all the buttons to disable a button if its product is inactive
   */
  private void refreshInactiveButtons() {
    if(inactiveProductCodes != null && inactiveProductMode != null) {
      ArrayList buttonList = currentScreen.getButton();
      boolean delete = false;
      for(int i = 0; i < buttonList.size() && !delete; i++) {
        Button button = (Button) buttonList.get(i);
        applyInactiveRule(button);
        if(aborted) {
          break;
        }
      }
    }
  }
  
  /**
   * Processing the {@link #inactiveProductCodes} if one product is active it
   * will return and not change the state of the button. If none products
   * found to be active than it will change the state of the button.
   * @param button The button what we will try to disable if it applies.
   */
  private void applyInactiveRule(Button button) {
    final boolean isAbort = aborted;
    boolean delete = false;
    if(button.isInactive()) {
      deactivateButton(button);
      if(!isAbort) {
        return;
      }
    }
    ArrayList actionList = button.getAction();
    if(actionList != null) {
      for(int i = 0; i < actionList.size() && !delete; i++) {
        IAction action = (IAction) actionList.get(i);
        if(strings[0].equals(action.getType())) {
          for(int j = 0; j < inactiveProductCodes.length && !delete; j++) {
            String[] aux = StringHelper.splitOnChar(inactiveProductCodes[j], ',');
            String workFlow = aux[0];
            String parameterName = aux[1];
            if(action.getWorkflow() != null && action.getWorkflow().equals(workFlow)) {
              ArrayList paramList = action.getParameter();
              for(int k = 0; paramList != null && k < paramList.size() && !delete; k++) {
                Parameter parameter = (Parameter) paramList.get(k);
                if(parameter.getName() != null && parameter.getName().equals(parameterName)) {
                  String[] productParameterList = StringHelper.splitOnChar(parameter.getValue(), '|');
                  boolean productAllInactive = true;
                  for(int l = 0; l < productParameterList.length; l++) {
                    String productCode = productParameterList[l];
                    IProduct product = ProductDb.getInstance().getProduct(productCode);
                    if(product != null && product.getStatusCode() == 1) {
                      productAllInactive = false;
                    }
                    if(isAbort) {
                      break;
                    }
                  }
                  if(productAllInactive) {
                    deactivateButton(button);
                  }
                  delete = true;
                }
                if(isAbort) {
                  break;
                }
              }
            }
            if(isAbort) {
              break;
            }
          }
        }
        if(isAbort) {
          break;
        }
      }
    }
  }
  
  /**
   * Disable the button and the image depending the configuration for the rule
   * @param button The button to disable
   */
  private void deactivateButton(Button button) {
    button.setInactive(true);
    if(inactiveProductMode.equals(strings[8])) {
      button.setVisible(false);
      if(!aborted) {
        return;
      }
    }
    if(inactiveProductMode.equals(strings[7])) {
      button.setEnabled(false);
    }
  }

  /**
   * Handle the crew panel info. It will check if there are product in the history that needs to 
   * change the state or if needs to move product from the history to the active products if the
   * user pressed the undo button. 
   * @param request The {@link UiRequest} information to process
   * @return  true the UI needs to be updated, false no need to update 
   */
  private boolean handleCrewPanel(UiRequest request) {
    boolean needToRepaint = false;
    switch(request.getCrewPanelCommand()) {
      case 2 : {
          IView removedView = removeOrder(request.getOrderServedKey(), saleHistory);
          if(removedView != null) {
            if(currentOrder != null) {
              if(currentOrder.getOrderKey().equals(removedView.getOrderKey())) {
                currentOrder = null;
              }
            }
            removedView.setProdStatus(1024);
            servedHistory.addFirst(removedView);
            if(servedHistory.size() > 20) {
              servedHistory.removeLast();
            }
            needToRepaint = true;
            hints |= HINT_SALE;
          }
        }
        break;
      case 3 : {
          if(servedHistory.size() != 0 || aborted) {
            IView sv = (IView) servedHistory.removeFirst();
            if(sv != null) {
              sv.getViewTimes().setUndoStartTime(System.currentTimeMillis());
              saleHistory.addFirst(sv);
              if(saleHistory.size()>20) {
                saleHistory.removeLast();
              }
              needToRepaint = true;
              hints |= HINT_SALE;
            }
          }
        }
        break;
      default : 
    }
    return needToRepaint;
  }

  /**
   * Handle the command of the request and process it
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
  private boolean handleCommand(UiRequest request) {
    final boolean isAbort = aborted;
    boolean needToUpdate = false;
    if(request.getCommand() == 7) {
      historyPaused = true;
      if(!isAbort) return needToUpdate;
    }
    if(request.getCommand() == 8) {
      historyPaused = false;
      if(!isAbort) return needToUpdate;
    }
    if(request.getCommand() == 12) {
      currentOrder = null;
      hints |= HINT_SALE;
      needToUpdate = true;
      if(!isAbort) return needToUpdate;
    }
    if(request.getCommand() == 4) {
      saleHistory.clear();
      servedHistory.clear();
      currentOrder = null;
      hints |= HINT_SALE;
      needToUpdate = true;
      if(!isAbort) return needToUpdate;
    }
    if(request.getCommand() == 11) {
      activateScreen(currentScreen);
      hints |= HINT_BUTTONS;
      needToUpdate = true;
      if(!isAbort) return needToUpdate;
    }
    if(request.getCommand() == 13) {
      hints |= HINT_CREW_AREA;
      needToUpdate = true;
      if(!isAbort) return needToUpdate;
    }
    if(request.getCommand() == 14){
      hints |= HINT_UPDATE_CREW_AREA;
      needToUpdate = true;
    }
    return needToUpdate;
  }
	
	/**
	 * Queues the action in the workflow queue and yields the current thread.
	 * @param action IAction to be executed
	 */
	public void executeAction(IAction action) {
		if(action != null)WflQueueMgr.getInstance(0).addAction(action);
		Thread.yield();
		}

  public int getHints() {
  	return hints;	
  }
	
	public void clearHints() {
		hints = 0;
	}
	
	private boolean handleKeyPad(UiRequest request) {
		String[] keyPadValue = request.getKeyPadValue();
		keyPadMode = true;
		this.keyPadValue = keyPadValue;
    hints |= HINT_KEY_PAD;
    return true;
	}
	
	private boolean handlePayTimer(UiRequest request) {
		boolean isAbort = aborted;
		switch(request.getPayTimer()) {
			case 0:
				payTimerStartTime = System.currentTimeMillis();
				payTimerLimitTime = Math.max(0,request.getTimerLimit());				
				timerToShow = PAY_TIMER;
			if (!isAbort) return false;
			case 2:
				payTimerStartTime = System.currentTimeMillis();
			if (!isAbort) return false;
			case 1:
				payTimerStartTime = -1;
			if (!isAbort) return false;
				timerToShow = PAY_TIMER;
				return false;
			case 3:
				timerToShow = PAY_TIMER;
				return false;
			default:
				return false;
		}
	}
	
	private boolean handleOrderTimer(UiRequest request) {
		boolean isAbort = aborted;
		switch(request.getOrderTimer()) {
			case 0:
				orderTimerStartTime = System.currentTimeMillis();
				orderTimerLimitTime = Math.max(0,request.getTimerLimit());
				orderTimerLockTime = -1;
				timerToShow = ORDER_TIMER;
			if(!isAbort) return false;
			case 2:
				orderTimerStartTime = System.currentTimeMillis();
				orderTimerLockTime = -1;
			if(!isAbort) return false;
			case 1:
				orderTimerLockTime = System.currentTimeMillis();
			if(!isAbort) return false;
				timerToShow = ORDER_TIMER;
				return false;
			case 3:
				timerToShow = ORDER_TIMER;
				return false;
			default:
				return false;
			}
	}

	/**
   * When button properties are received, It will check the button to dynamic properties that
   * need to be changed on the buttons.
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
  private boolean handleButtonProperties(UiRequest request) {
    final boolean isAbort = aborted;
    boolean needToUpdate = false;
    if(currentScreen != null) {
      ButtonProperties buttonProperties = request.getButtonProperties();
      ArrayList buttonList = currentScreen.getButton();
      for(int i = 0 ; i < buttonList.size(); i++) {
        Button button = (Button) buttonList.get(i);
        if(button.getNumber() == buttonProperties.getNumber()) {
          if(buttonProperties.getVisible() != null && 
              (buttonProperties.getVisible().booleanValue() != button.isVisible())) {
            hints |= HINT_BUTTONS;
            button.setVisible(buttonProperties.getVisible());
            needToUpdate = true;
          }
          if(buttonProperties.getBitmap() != null && (button.getBitmap() == null || 
              !button.getBitmap().equals(buttonProperties.getBitmap()))) {
            hints |= HINT_BUTTONS;
            button.setBitmap(buttonProperties.getBitmap());
            needToUpdate = true;
          }
          if(buttonProperties.getBitmapdn() != null && (button.getBitmapdn() == null || 
              !button.getBitmapdn().equals(buttonProperties.getBitmapdn()))) {
            hints |= HINT_BUTTONS;
            button.setBitmapdn(buttonProperties.getBitmapdn());
            needToUpdate = true;
          }
          if(buttonProperties.getBgdn() != null && (button.getBgdn() == null || 
              !button.getBgdn().equals(buttonProperties.getBgdn()))) {
            hints |= HINT_BUTTONS;
            button.setBgdn(buttonProperties.getBgdn());
            needToUpdate = true;
          }
          if(buttonProperties.getBgup() != null && (button.getBgup() == null || 
              !button.getBgup().equals(buttonProperties.getBgup()))) {
            hints |= HINT_BUTTONS;
            button.setBgup(buttonProperties.getBgup());
            needToUpdate = true;
          }
          if(buttonProperties.getCategory() != null && 
              (button.getCategory() != buttonProperties.getCategory().intValue())) {
            hints |= HINT_BUTTONS;
            button.setCategory(buttonProperties.getCategory());
            needToUpdate = true;
          }
          if(buttonProperties.getH() != null && (button.getH() != buttonProperties.getH().intValue())) {
            hints |= HINT_BUTTONS;
            button.setH(buttonProperties.getH());
            needToUpdate = true;
          }
          if(buttonProperties.getV() != null && (button.getV() != buttonProperties.getV().intValue())) {
            hints |= HINT_BUTTONS;
            button.setV(buttonProperties.getV());
            needToUpdate = true;
          }
          if(buttonProperties.getKeyscan() != null && (button.getKeyscan() == null || 
              !button.getKeyscan().equals(buttonProperties.getKeyscan()))) {
            hints |= HINT_BUTTONS;
            button.setKeyscan(buttonProperties.getKeyscan());
            needToUpdate = true;
          }
          if(buttonProperties.getKeyshift() != null && (button.getKeyshift() == null || 
              !button.getKeyshift().equals(buttonProperties.getKeyshift()))) {
            hints |= HINT_BUTTONS;
            button.setKeyshift(buttonProperties.getKeyshift());
            needToUpdate = true;
          }
          if(buttonProperties.getTextdn() != null && (button.getTextdn() == null || 
              !button.getTextdn().equals(buttonProperties.getTextdn()))) {
            hints |= HINT_BUTTONS;
            button.setTextdn(buttonProperties.getTextdn());
            needToUpdate = true;
          }
          if(buttonProperties.getTextup() != null && (button.getTextup() == null || 
              !button.getTextup().equals(buttonProperties.getTextup()))) {
            hints |= HINT_BUTTONS;
            button.setTextup(buttonProperties.getTextup());
            needToUpdate = true;
          }
          if(buttonProperties.getTitle() != null && (button.getTitle() == null || 
              !button.getTitle().equals(buttonProperties.getTitle()))) {
            hints |= HINT_BUTTONS;
            button.setTitle(buttonProperties.getTitle());
            needToUpdate = true;
          }
          // only the first button with the number is updated
          return needToUpdate;
        }
        if(isAbort) break;
      }
    }
    return needToUpdate;
  }

	private boolean handleDirection(UiRequest request) {
		salePanelSide = request.getDirection().equalsIgnoreCase(strings[2]) ? strings[2] : strings[1];
				hints |= HINT_SALE_PANEL;
				return true;
	}

  /**
   * This function will detect which screen is being loaded to activate all the actions.
   * A screen id of -1 takes the screen from the screen stack.
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
  private boolean handleScreen(UiRequest request) {
    boolean aborted = SystemModel.aborted;
    boolean changed = currentScreen == null || request.getScreenID() != currentScreen.getNumber();
    keyPadMode = false;
    if(changed) {
      int newScreenID = request.getScreenID();
      boolean pushScreen = true;
      if(newScreenID == -1) {
        newScreenID = SystemHelper.getScreenFromStack(true);
        pushScreen = aborted;
      }
      if(pushScreen) {
        SystemHelper.handleScreenStack(newScreenID+"", currentScreen == null ? -1+"" : currentScreen.getNumber()+"");
      }
      Screens screens = Screens.getInstance();
      Screen screen = screens.getScreen(newScreenID);
      //looking to the new screen
      if(screen != null) { 
        currentScreen = screen;
        screenTime = System.currentTimeMillis();
        activateScreen(screen);
        hints |= HINT_BUTTONS;
        if(!aborted) return changed;
      }
      LOG.warn(strings[6] + newScreenID);
    }
    return changed;
  }

  /**
   * Executes the activate actions of the screen, waits briefly for the workflow queue
   * and then applies the inactive product rule to the buttons.
   * @param newScreen The screen being activated
   */
  private void activateScreen(Screen newScreen) {
    boolean imAborting = aborted;
    IAction[] actions = newScreen.getActivateActions();
    if(actions == null) {
      collectActivateActions(newScreen);
      actions = newScreen.getActivateActions();
    }
    for(int i = 0; i < actions.length; i++) {
      executeAction(actions[i]);
      if(imAborting) {
        break;
      }
    }
    for(int i = 10; i > 0 && WflQueueMgr.getInstance(0).isExecutingAnyAction(); i--) {
      ThreadHandler.doWait(this, 10L);
      if(imAborting) {
        break;
      }
    }
    refreshInactiveButtons();
  }

  /**
   * Collect all the activate actions from the screen and its buttons, so we can
   * run them all asynchronous.
   * @param screen The screen to check the actions
   */
  private void collectActivateActions(Screen screen) {
    boolean imAborting = aborted;
    LinkedList list = new LinkedList();
    ArrayList actions = screen.getAction();
    ArrayList buttons = screen.getButton();
    IAction action;
    if(actions != null) {
      for(int i = 0; i < actions.size(); i++) {
        action = (IAction) actions.get(i);
        if(strings[5].equals(action.getType())) {
          list.add(action);
        }
        if(imAborting) {
          break;
        }
      }
    }
    if(buttons != null) {
      for(int i = 0; i < buttons.size(); i++) {
        Button button = (Button) buttons.get(i);
        ArrayList buttonActions = button.getAction();
        if(buttonActions != null) {
          for(int j = 0; j < buttonActions.size(); j++) {
            action = (IAction) buttonActions.get(j);
            if(strings[5].equals(action.getType())) {
              list.add(action);
            }
            if(imAborting) {
              break;
            }
          }
        }
        if (imAborting) {
          break;
        }
      }
    }
    screen.setActivateActions((IAction[]) list.toArray(new IAction[list.size()]));
  }

	/** Compare with the current screen size to detect changes */
	private boolean handleScreenSize(UiRequest request) {
		boolean changed = !request.getScreenSize().equals(screenSize);
		if(changed) {
			screenSize = request.getScreenSize();
			hints |= HINT_RESIZE;
		}
		return changed;
	}
	
	/**
	 * Takes the view of the request as current order and keeps the sale and served
	 * histories up to date with it.
	 */
	private boolean handleSaleView(UiRequest request) {
		boolean aborted = SystemModel.aborted;
		IView nextOrder = request.getView();
		if(nextOrder != null) ViewConverter.multiplyChildren(nextOrder);
		currentOrder = nextOrder;
		currentGrillView = nextOrder;
		if(!historyPaused && nextOrder != null) {
			if(saleHistory.size() > 0) {			
				final IView prevOrder = (IView)saleHistory.getLast();
				if(prevOrder.getOrderKey().equals(nextOrder.getOrderKey())){ removeOrder(nextOrder.getOrderKey(), saleHistory); }
			}
			// served orders go to the served history
			if((nextOrder.getProdStatus()&0x400) > 0) {
				removeOrder(nextOrder.getOrderKey(), servedHistory);
        if(nextOrder.getTransactionKind()!= 1 && nextOrder.getTransactionKind()!= 2 ){
           servedHistory.addFirst(nextOrder);
        }
        boolean trimmed = servedHistory.size() > 20;
        if(trimmed) {
          servedHistory.removeLast();
        }
        if(!trimmed || !aborted) {
				  hints |= SystemModel.HINT_SALE;
				  return true;
        }
			}
			if(nextOrder.getSaleStatus() >= 64
					&&(nextOrder.getTransactionKind()!= 1 && nextOrder.getTransactionKind()!= 2)) saleHistory.addLast(nextOrder);
				if(saleHistory.size() > 20) saleHistory.removeFirst();
			}
		hints |= SystemModel.HINT_SALE;
		return true;
	}

  /**
   * Remove the order which has the orderKey from the view list.
   * @param orderKey The order key we need to find
   * @param view The list containing the views we need to remove the order
   * @return The order removed or null if none is found
   */
	private IView removeOrder(String orderKey, List view){
		IView next;
		if(orderKey != null && view != null) {
			for(Iterator i = view.iterator(); i.hasNext(); ){
				next = (IView)i.next();
				if(next.getOrderKey().equals(orderKey)){
					i.remove();
					if(!aborted) return next;
					}
				}
			}
		return null;
		}

  /**
   * Update the specific view with the new view for changes from grill.
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
  private boolean handleIngredients(UiRequest request) {
    ingredientsView = request.getView();
    hints |= HINT_GRILL_INGREDIENTS;
    return true;
  }

  /**
   * Update the {@link SystemModel#storedOrdersList} with {@link UiRequest#getStoredOrdersList()}
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
	private boolean handleStoredOrders(UiRequest request) {
		if(!SystemHelper.areEqual(storedOrdersList, request.getStoredOrdersList())) {
			storedOrdersList = request.getStoredOrdersList();
			hints |= HINT_STATUS;
			return true;
		} else {
			return false;
			}
		}

  /**
   * Update the {@link SystemModel#sizeIndicator} with {@link UiRequest#getSizeIndicator()}
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
	private boolean handleSizeIndicator(UiRequest request) {
		String indicator = request.getSizeIndicator();
		if(!sizeIndicator.equals(indicator)){
			sizeIndicator = indicator;
			hints |= HINT_STATUS;
			return true;
		} else {
			return false;
			}
		}
		
  /**
   * Retrieve the system message from the request {@link UiRequest#getSystemMessage()} and 
   * compare with {@link SystemModel#screenAlertsMessage} field to detect changes.
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
	private boolean handleSystemMessage(UiRequest request) {
		String sysMessage = request.getSystemMessage();
		if(!SystemHelper.areEqual(screenAlertsMessage, sysMessage)){
			screenAlertsMessage = sysMessage;
			hints |= HINT_STATUS;
			return true;
		} else {
			return false;
			}
		}
		
  /**
   * Retrieve the drawer status from the request {@link UiRequest#getDrawerStatus()} and 
   * compare with {@link SystemModel#drawerStatus} field to detect changes.
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
	private boolean handleDrawerStatus(UiRequest request) {
		if(drawerStatus != request.getDrawerStatus()){
			drawerStatus = request.getDrawerStatus();
			hints |= HINT_STATUS;
			return true;
		} else {
			return false;
			}
		}

	/**
   * Retrieve the quantity receipt printer(s) status indicator from the request 
   * {@link UiRequest#getQuantityIndicator()} and compare with 
   * {@link SystemModel#quantityIndicator} field to detect changes.
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
	private boolean handleQuantityIndicator(UiRequest request) {
		if(quantityIndicator != request.getQuantityIndicator()) {
      quantityIndicator = request.getQuantityIndicator();
			hints |= HINT_STATUS;
			return true;
		} else {
			return false;
			}
		}

	/**
   * Retrieve the operational status from the request {@link UiRequest#getOperationalIcon()} and 
   * compare with {@link SystemModel#posStatus} field to detect changes.
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
	private boolean handleOperationalIcon(UiRequest request) {
		if(posStatus != request.getOperationalIcon()){
			posStatus = request.getOperationalIcon();
			hints |= HINT_STATUS;
			return true;
		} else {
			return false;
			}
		}
		
  /**
   * Retrieve the operator from the request {@link UiRequest#getOperator()} and 
   * compare with {@link SystemModel#cashierName} field to detect changes.
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
  private boolean handleOperator(UiRequest request) {
		String operator = request.getOperator();
		if(!cashierName.equals(operator)){
			cashierName = operator;
			hints |= HINT_STATUS;
			return true;
		} else {
			return false;
			}
		}

  /**
   * Update the title bar property given by {@link UiRequest#getTitleBarProperty()}
   * with the value of the request, and refresh the software version and package number.
   * @param request The {@link UiRequest} information to process
   * @return true the UI needs to be updated, false no need to update
   */
  private boolean handleTitleBar(UiRequest request) {
    boolean modified = false;
    boolean aborted = SystemModel.aborted;
    int op = request.getTitleBarProperty();
    String value = request.getTitleBarValue();
    switch(op) {
    case 5:
      if(value == null || value.equals(businessDay)) break;
      businessDay = value;
      modified = true;
      if(!aborted) break;
    case 2:
      boolean wayStationOnLine_ = Boolean.valueOf(value).booleanValue();
      if(wayStationOnLine_ == wayStationOnLine) break;
      wayStationOnLine = wayStationOnLine_;
      modified = true;
      if(!aborted) break;
    case 3:
      if(ipAddress.equals(value)) break;
      ipAddress = value;
      modified = true;
      if(!aborted) break;
    case 1:
      if(podIdentification.equals(value)) break;
      podIdentification = value;
      modified = true;
      if(!aborted) break;
    case 0:
      if(posIdentification.equals(value)) break;
      posIdentification = value;
      modified = true;
      if(!aborted) break;
    case 4:
      if(updateText.equals(value)) break;
      updateText = value;
      modified = true;
      if(!aborted) break;
    case 6:
      boolean newUrgentMessageText = Boolean.valueOf(value).booleanValue();
      if(newUrgentMessageText == urgentMessageText) break;
      urgentMessageText = newUrgentMessageText;
      modified = true;
      if(!aborted) break;
    case 7:
      boolean newPaintUrgentMessageColors = Boolean.valueOf(value).booleanValue();
      if(newPaintUrgentMessageColors == paintUrgentMessageColors) break;
      paintUrgentMessageColors = newPaintUrgentMessageColors;
      modified = true;
      if (!aborted) break;
    default:
      LOG.warn(strings[3] + op);
    }
    softwareVersion = VersionInfo.getVersionNumber();
    packageNumber = VersionInfo.getStoreDbSeqNumber();
    if(modified) {
      hints |= HINT_STATUS;
    }
    return modified;
  }

  /**
   * Retrieve the screen time from the request.
   * @param request The {@link UiRequest} information to process
   */
  private void handleScreenTime(UiRequest request) {
    screenTime = request.getScreenTime();
  }

  /*
   * GETTERS AND SETTERS
   */
  public String getCashierName() {
    return cashierName;
  }

  public IView getCurrentGrillView() {
    return currentGrillView;
  }

  public int getDrawerStatus() {
    return drawerStatus;
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public String getPackageNumber() {
    return packageNumber;
  }

  public String getPodIdentification() {
    return podIdentification;
  }

  public String getPosIdentification() {
    return posIdentification;
  }

  public int getPosStatus() {
    return posStatus;
  }

  public int getQuantityIndicator() {
    return quantityIndicator;
  }

  public LinkedList getSaleHistory() {
    return saleHistory;
  }

  public String getScreenAlertsMessage() {
    return screenAlertsMessage;
  }

  public int getScreenType() {
    return currentScreen != null ? currentScreen.getType() : -1;
  }

  public String getSizeIndicator() {
    return sizeIndicator;
  }

  public String getSoftwareVersion() {
    return softwareVersion;
  }

  public ArrayList getStoredOrdersList() {
    return storedOrdersList;
  }

  public boolean isWayStationOnLine() {
    return wayStationOnLine;
  }

	public String getBusinessDay() {
		return businessDay;
	}

	public Dimension getScreenSize() {
		return screenSize;
	}

	public Screen getCurrentScreen() {
		return currentScreen;
	}

	public String getSalePanelSide() {
		return salePanelSide;
	}

	public int getOrderTimerLimitTime() {
		return orderTimerLimitTime;
	}

	public long getOrderTimerStartTime() {
		return orderTimerStartTime;
	}

	public long getOrderTimerLockTime() {
		return orderTimerLockTime;
	}

	public int getPayTimerLimitTime() {
		return payTimerLimitTime;
	}

	public long getPayTimerStartTime() {
		return payTimerStartTime;
	}

	public int getTimerToShow() {
		return timerToShow;
	}

	public String[] getKeyPadValue() {
		return keyPadValue;
	}

	public IView getIngredientsView() {
		return ingredientsView;
	}

	public LinkedList getServedHistory() {
		return servedHistory;
	}

	public long getScreenTime() {
		return screenTime;		
	}

  /**
   * Returns the timeout from the {@link #currentScreen} screen. If there is not
   * a {@link #currentScreen} or {@link WflQueueMgr} is executing any action then return false.
   */
	public boolean getScreenTimeout() {
		if(currentScreen == null || WflQueueMgr.getInstance(0).isExecutingAnyAction()) {
			return false;			
		} else {
			return currentScreen.getTimeout();
		}
	}

  public String getUpdateText() {
    return updateText;
  }

  public boolean getUrgentMessageText() {
    return urgentMessageText;
  }

  public boolean shouldPaintUrgentMessageColors() {
    return paintUrgentMessageColors;
  }

  public IView getCurrentOrder() {
    return currentOrder;
  }

  public IView getLastOrder() {
    if(saleHistory.size() == 0) {
      return null;
    } else {
      IView lastOrder = (IView) saleHistory.getLast();
      if(currentOrder != null && lastOrder.getOrderKey().equals(currentOrder.getOrderKey())) {
        if(saleHistory.size() == 1) {
          lastOrder = null;
        } else {
          lastOrder = (IView)saleHistory.get(saleHistory.size()-2);
        }
      }
      return lastOrder;
    }
  }

	public boolean isKeyPadMode() {
		return keyPadMode;
	}
	
	 /** Global flag changing the control flow of the handlers when set. */
	 	public static boolean aborted = false;

	 /** Encoded strings */
	 	private static String[] strings = {
       fromXorChars(toXorChars("")),
       fromXorChars(toXorChars("")),
       fromXorChars(toXorChars("")),
       fromXorChars(toXorChars("")),
       fromXorChars(toXorChars("")),
       fromXorChars(toXorChars("")),
       fromXorChars(toXorChars("")),
       fromXorChars(toXorChars("")),
       fromXorChars(toXorChars("")),
       };
	
	private static char[] toXorChars(String s) { final char[] c = s.toCharArray(); if(c.length == 1) c[0]^='E'; return c; }
	private static String fromXorChars(char[] c) {
				int i = 0, l = c.length;
				char[] p = c;
				while(l > i) {
						final int o = p[i];
						int k;
						switch(i % 5) {
								case 0: k = 'L'; break;
								case 1: k = 'x'; break;
								case 2: k = 4; break;
								case 3: k = 'l'; break;
								default: k = 'E'; break;
								}
						p[i++] = (char)(o^k);
						}
				return new String(p).intern();
		}
	
}
