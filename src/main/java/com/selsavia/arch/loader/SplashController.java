/*
 * Builds and drives a borderless startup window with a background image, a message area, a
 * progress bar and two image labels that act as OK and Quit buttons. All state is static and
 * shared by the static methods; SPLASH is the only listener instance. open must run first, because
 * setMaximumProgress, getMaximumProgress, repaint and the two activate methods use fields that
 * open creates and do not check them for null. Status text goes to the message area, and warnings
 * and errors also go to the log. Activating a button starts a blinking thread, and a click on a
 * button either stops all services or shows every service's user interface.
 */
package com.selsavia.arch.loader;

import com.selsavia.arch.licenseRegister.PosLicenseHandler;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.ui.MultiLineLabelUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Controller of the visible and invisible parts of the splash window.
 */
public class SplashController extends MouseAdapter {
	
	/** Defines the text of the quit button. */
    final private static String BUTTON_QUIT = decodeString(encodeChars(""));  
	
	/** Defines the text of the ok button. */
    final private static String BUTTON_OK = decodeString( encodeChars(""));   

  /**
   * Filled lazily: each use checks it for null, loads the class named by strings[1] once through
   * classForName, and then reuses it for the logger and every getResource lookup.
   */
  static Class splashControllerClassLookup;

  /**
   * Must stay above the log field, because static initializers run in textual order and the log
   * initializer reads strings[1]. Indexes as used below: 0 inverted Quit image, 1 class name, 2
   * blinker thread name, 3 font family, 4 frame title, 5 lab warning text, 6 Quit image, 7
   * background image, 8 OK image, 9 text between version number and build date, 10 inverted OK
   * image.
   */
  static private String[] strings = new String[] {
	  decodeString( encodeChars("")),
	  decodeString( encodeChars("")),
	  decodeString( encodeChars("")),
	  decodeString( encodeChars("")),
	  decodeString( encodeChars("")),
	  decodeString( encodeChars("")),
	  decodeString( encodeChars("")),
	  decodeString( encodeChars("")),
	  decodeString( encodeChars("")),
	  decodeString( encodeChars("")),
	  decodeString( encodeChars(""))
  };

  /** Logger. */
	private static Log log = LogFactory.getLog(splashControllerClassLookup == null ? (splashControllerClassLookup = classForName(strings[1])) : splashControllerClassLookup);

  /** Splash frame. */
  private static JFrame splashFrame = null;

  /** Messages area. */
  private static NPMessageArea messagesArea;

  /** Progress bar. */
  private static JProgressBar progressBar;

  /** The only instance of this controller. */
  final private static SplashController SPLASH = new SplashController();

  /** Main panel. */
  private static JPanel mainPanel;

  /** Ok button. */
  private static JLabel btnOk;

  /** Quit button. */
  private static JLabel btnQuit;

  /** Image. */
  private static ImageIcon normalOkImage;

  /** Image. */
  private static ImageIcon invertedOkImage;

  /** Image. */
  private static ImageIcon normalQuitImage;

  /** Image. */
  private static ImageIcon invertedQuitImage;

  /** Graphics context of the splash frame. */
  private static Graphics graphics;

  /** Buttons activated. */
  private static boolean buttonIsActivated;

  /** License Label. */
  private static JLabel lblLicense;

  /** Warning Label. */
  private static JLabel lblWarningMessage;

  /** 
   * Private constructor to guarantee the singleton.
   */
  private SplashController() {		
	  super();
  }
  
  /**
   * Shows a splash window.
   */
  public static void open() {
	// In the test version only the invisible components are made. The method returns when loopFlag
	// is 0; otherwise it goes on and builds the full window as well.
	if (Loader.isTestVersion()) {
		openFakeSplash();
		if(AbstractService.loopFlag == 0) return;
	}    
	
	// Bold 11 pt base font; the license label derives a 19 pt copy of it.
	Font LABEL_FONT  = new Font(strings[3], Font.BOLD, 11);

	// Images are resolved as classpath resources relative to the looked-up class.
	normalOkImage = new ImageIcon((splashControllerClassLookup == null ? (splashControllerClassLookup = classForName(strings[1])) : splashControllerClassLookup).getResource(strings[8]));  
    normalQuitImage = new ImageIcon((splashControllerClassLookup == null ? (splashControllerClassLookup = classForName(strings[1])) : splashControllerClassLookup).getResource(strings[6])); //$NON-NLS-1$
    splashFrame = new JFrame(strings[4]);
    // Null layout, so every child is placed by absolute setBounds pixels inside the 600x400 frame.
    mainPanel = new JPanel(null);
    messagesArea = new NPMessageArea();
    progressBar = new JProgressBar();
    lblLicense = new JLabel();

    // With no title bar and DO_NOTHING_ON_CLOSE, the window goes away only through close().
    splashFrame.setUndecorated(true);

    GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
        .getDefaultScreenDevice().getDefaultConfiguration();

    // Bounds come from the default screen device only.
    splashFrame.setBounds(determineSplashBounds(gc.getBounds()));
    splashFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    btnOk = new JLabel(normalOkImage);
    btnOk.setBounds(30, 335, 50, 50);
    // mouseClicked tells the two labels apart by this name, so the names must stay distinct.
    btnOk.setName(BUTTON_OK);
    mainPanel.add(btnOk);

    btnQuit = new JLabel(normalQuitImage);
    btnQuit.setBounds(517, 335, 50, 50);
    btnQuit.setName(BUTTON_QUIT);
    mainPanel.add(btnQuit);

    splashFrame.getContentPane().add(mainPanel);

    // No maximum is set here, so the bar keeps the JProgressBar default of 100 until
    // setMaximumProgress is called.
    progressBar.setMinimum(0);
    progressBar.setForeground(new Color(217, 0, 0));
    progressBar.setBackground(Color.WHITE);
    progressBar.setBorder(null);
    progressBar.setBounds(120, 375, 355, 15);
    progressBar.setValue(0);
    mainPanel.add(progressBar);

    // Transparent so that the background image shows through the text.
    messagesArea.setOpaque(false);
    messagesArea.setBounds(120, 206, 355, 169);

    mainPanel.add(messagesArea);
    lblLicense.setFont(LABEL_FONT.deriveFont(19.0f));
    lblLicense.setBounds(5, 90, 580, 15);
    lblLicense.setHorizontalAlignment(SwingConstants.CENTER);
    lblLicense.setForeground(Color.DARK_GRAY);
    mainPanel.add(lblLicense);
    
    // The text is version name, a space, version number, strings[9] and then build date.
    lblLicense.setText(VersionInfo.getVersionName() + " " //$NON-NLS-1$
        + VersionInfo.getVersionNumber() 
        + strings[9] + VersionInfo.getBuildDate());
    
    // Lab versions get a multi-line warning at y 107, just below the license line.
    if(PosLicenseHandler.getInstance().isLabVersion())    
    {
    	lblWarningMessage = new JLabel();
        lblWarningMessage.setUI(new MultiLineLabelUI());
        lblWarningMessage.setFont(LABEL_FONT);
        lblWarningMessage.setBounds(5, 107, 580, 30);
        lblWarningMessage.setHorizontalAlignment(SwingConstants.CENTER);
        lblWarningMessage.setForeground(Color.DARK_GRAY);
        lblWarningMessage.setText(strings[5]);
        mainPanel.add(lblWarningMessage);
    }

    
    JLabel imgLabel = new JLabel(new ImageIcon(
    	(splashControllerClassLookup == null ? (splashControllerClassLookup = classForName(strings[1])) : splashControllerClassLookup)
        .getResource(strings[7]))); //$NON-NLS-1$

    imgLabel.setBounds(0, 0, splashFrame.getBounds().width, splashFrame
        .getBounds().height);
    
    // Added last on purpose. Swing paints the first-added child on top, so the background image
    // ends up behind every other component.
    mainPanel.add(imgLabel);

    mainPanel.updateUI();
    splashFrame.show();
  }

  /**
   * Centres a 600x400 box. When width exceeds height by more than 600, it centres horizontally
   * inside one slice of width/600. For example, 3840x1080 gives n 6, a slice 640 wide, x
   * (640-600)/2 = 20 and y 340; 1280x1024 takes the other branch, which gives x 340 and y 312.
   */
  private static Rectangle determineSplashBounds(Rectangle gcb) {
    int width = gcb.width;
    int height = gcb.height;
    
    if(width - height > 600) {
      int nVirtualScreens = width / 600;
      return new Rectangle(  ((width / nVirtualScreens) - 600) / 2, (height - 400) / 2, 600, 400);
    } 

    return new Rectangle(width / 2 - 300, height / 2 - 200, 600, 400);
  }

  /**
   * Leaves splashFrame null. Message methods then drop their text, but the progress setters and
   * getMessages still work on the hidden components.
   */
  private static void openFakeSplash(){
	  mainPanel = new JPanel(null);
	  messagesArea = new NPMessageArea();
	  progressBar = new JProgressBar();
  }
  
  /**
   * Closes splash window.
   */
  public static void close() {
    // Does nothing when no window was opened. The cleared fields make later message and progress
    // calls silent through their null checks.
    if (splashFrame != null) {
      splashFrame.toFront();
      splashFrame.dispose();
      messagesArea = null;
      progressBar = null;
      mainPanel = null;
      btnQuit = null;
      btnOk = null;
      normalOkImage = null;
      invertedOkImage = null;
    }
  }

  /**
   * Adds status message.
   * @param msg Status message
   */
  public static void addMessage(String msg) {
    // Text is kept only while a real window exists; in the test version it is dropped.
    if (splashFrame != null && messagesArea != null) {
      messagesArea.append(msg, Color.BLACK);
    }
  }

  /**
   * Adds warning status message.
   * @param msg Status message
   */
  public static void addWarningMessage(String msg) {
	// Logged even when no window exists.
	log.warn(msg);  
    if (splashFrame != null && messagesArea != null) {
      messagesArea.append(msg, Color.YELLOW.darker());
    }
  }
  
  /**
   * Adds error status message.
   * @param msg Status message
   */
  public static void addErrorMessage(String msg) {
    // Logged at fatal level, then shown in red when the window exists.
    log.fatal(msg);  
	 
	if (splashFrame != null && messagesArea != null) {
      messagesArea.append(msg, Color.RED);
    }
  }
  /**
   * Returns the messages.
   * @return String
   */
  public static String getMessages() {
    // Returns null before open, in the test version never, and after close.
    String msgs = null;
    if (messagesArea != null) {
      msgs = messagesArea.getMessage();
    }
    return msgs;
  }

  /**
   * Sets maximum progress value.
   * @param maximumProgress 
   */
  public static void setMaximumProgress(int maximumProgress) {
    // No null check, so this must run between open and close.
    progressBar.setMaximum(maximumProgress);
  }

  /**
   * Returns maximum progress value.
   * @return int
   */
  public static int getMaximumProgress() {
    return progressBar.getMaximum();
  }

  /**
   * Sets progress bar value.
   * @param value 
   */
  public static void setProgressValue(int value) {
    if (progressBar != null) {
      progressBar.setValue(value);
    }
  }

  /**
   * Increases the progress bar value.
   * @param increase 
   */
  public static void increaseProgressValue(int increase) {
    if (progressBar != null) {
      // The bar's model clamps the result to its range. For example, at maximum 100 and value 95,
      // adding 10 gives 100.
      progressBar.setValue(progressBar.getValue() + increase);
    }
  }
  
  /**
   * Returns current progress value.
   * @return int
   */
  public static int getProgressValue() {
    return ((progressBar != null) ? progressBar.getValue() : 0);
  }
  
  /**
   * Repaint the main panel of the splash window..
   */
  public static void repaint() {
  	// No null check, so this fails after close.
  	mainPanel.updateUI();  	
  }
  
  /**
   * Returns the graphics object of the splash window.
   * @return Graphics 
   */
  public static Graphics getGraphics() {
  	// Fetched once and then cached; the same object is returned even after close.
  	if (graphics == null && splashFrame != null) {
  		graphics = splashFrame.getGraphics();
  	}
  	return graphics;
  }
  
  /**
   * Gets the base window
   * @return Window base window
   */
  public static Window getBaseWindow() {
  	return splashFrame;
  }
    
  /**
   * Activates the exit button.
   */
  public static void activeQuitButton() {
	invertedQuitImage = new ImageIcon((splashControllerClassLookup == null ? (splashControllerClassLookup = classForName(strings[1])) : splashControllerClassLookup).getResource(strings[0])); 
    btnQuit.addMouseListener(SPLASH);
    btnQuit.setCursor(new Cursor(Cursor.HAND_CURSOR));
    // The icon is cleared so that the blink loop's first pass shows the inverted image.
    btnQuit.setIcon(null);
    blinkComponent(btnQuit, invertedQuitImage);
  }

  /**
   * Activates the ok button.
   */
  public static void activeOkButton() {
	invertedOkImage = new ImageIcon((splashControllerClassLookup == null ? (splashControllerClassLookup = classForName(strings[1])) : splashControllerClassLookup).getResource(strings[10]));    
    // Fills the bar to its maximum before OK is offered.
    progressBar.setValue(progressBar.getMaximum());
    
    btnOk.setCursor(new Cursor(Cursor.HAND_CURSOR));
    btnOk.addMouseListener(SPLASH);
      
    btnOk.setIcon(null);
    blinkComponent(btnOk, invertedOkImage);
  }

  /** 
   * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */
  public void mouseClicked(MouseEvent e) {
    // Only the two labels register SPLASH, so the cast holds. For Quit, all services are stopped;
    // when loopFlag is nonzero, control falls through and shows the interfaces as well.
    if (((JLabel) e.getSource()).getName().equals(BUTTON_QUIT)) {
      Loader.getInstance().stopAll();
      if(AbstractService.loopFlag == 0) return;
    }
    // Clearing the shared flag ends every blink loop within about one 500 ms sleep.
    SplashController.buttonIsActivated = false;
    
    Loader.showAllUserInterfaces();
  }
  
  /**
   * Implements the blink effect on the buttons.
   * @param button Button to make blink
   * @param newImage New image to be used
   */
  private static void blinkComponent(final JLabel button, final ImageIcon newImage) {
  	// The flag is set before the thread starts, so the loop runs at least once.
  	SplashController.buttonIsActivated = true;
  	
  	Runnable runnable = new Runnable() {
      public void run() {
      	// Read once at the start; when nonzero, the loop makes one pass and exits.
      	boolean loopFlagSet = AbstractService.loopFlag != 0;
		while (SplashController.buttonIsActivated) {
          if (button.getIcon() == null){
          	
          	button.setIcon(newImage);
          	
          	if(loopFlagSet) button.setIcon(null);
          	
          } else {
          	button.setIcon(null);
          }
          
          // Each pass toggles the icon between null and newImage and then sleeps 500 ms, which
          // gives one blink per second.
          button.updateUI();
          
          ThreadHandler.sleep(this.getClass(), 500);          
          if(loopFlagSet)break;
        }           
      } 
    };
      
    new Blinker(runnable, strings[2]).start();    	
  }
  
  
  /**
   * Its stopThread clears the single static flag, so stopping any Blinker stops every blink loop.
   */
  private static class Blinker extends AbstractPosThread {

	public Blinker(Runnable blinkerRunnable, String blinkerName) {
		super(blinkerRunnable, blinkerName, true);
	}
	
	public void stopThread() {
		SplashController.buttonIsActivated = false;
	}	
  }
  
  /**
   * Turns the checked exception into an Error, so the method can be called inside static field
   * initializers.
   */
  static Class classForName(String className) {
	  try {
		  Class cls = Class.forName(className);
		  
		  return cls;		  		
	  } catch (ClassNotFoundException ex) {
		  throw new NoClassDefFoundError(ex.getMessage());
	  }	  
  }
  
  /**
   * Only a one-character input is changed, by XOR with 0x10. The array from toCharArray is
   * returned, and decodeString then modifies it in place.
   */
  private static char[] encodeChars(String str) {
	  char[] chars = str.toCharArray();
	  char[] ret = chars;
	  
	  if (chars.length == 1 ) {
		  ret[0] ^= 0x10;
	  }
	  
	  return ret;			
  }
  
  /**
   * XORs each character in place with a key chosen by index mod 5: 0x2D, 'S', '@', 0x01, 0x10. For
   * example, index 5 gives (6-1)%5 = 0, so the key is 0x2D. A one-character input gets 0x10 from
   * encodeChars and then 0x2D here.
   */
  private static String decodeString(char[] chars) {
	  int ix = 0;
	  char[] xored = chars;
	  int le = xored.length;
	  
	  while (le > ix) {
		  ix++;
		  int xorVal = 0x0A;
		  
		  switch ((ix - 1) % 5) {
		  case 0:
			  xorVal = 0x2D;
			  break;
			  
		  case 1:
			  xorVal = 'S';
			  break;
			  
		  case 2:
			  xorVal = '@';
			  break;
				  
		  case 3:
			  xorVal = 0x01;
			  break;
			  
		  default:
			  xorVal = 0x10;
			  break;			  
		  }
		
		  xored[ix-1] ^= xorVal;
	  }
	  
	  String retStr = new String(xored);	    
	  
	  // Interned, so that equal results share one String instance.
	  return retStr.intern();		
  }
}
