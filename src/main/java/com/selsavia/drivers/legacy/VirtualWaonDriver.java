/*
 * Simulates a cashless card terminal behind the CashlessDriver interface, with a Swing window
 * where an operator picks the result of each simulated operation. openDay, closeDay, checkCard and
 * authorizePayment return 0 at once and queue an Event on the EventThread. That thread waits the
 * operation timeout or until cancelled, then applies the outcome to driver fields shared with the
 * window (balance, errorCode, hasChecked, lastAuthorization, state) and passes the event's arg to
 * dispatchEvent. The day state is kept as one character in a file named after the logical name,
 * and init reads it back. init must run before any operation, because it builds the window fields
 * that the operations and the thread read.
 */
package com.selsavia.drivers.legacy;

import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.SimpleChannel;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.drivers.CashlessDriver;
import com.selsavia.drivers.NewPOSDriver;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Fields are written from three places: caller threads set state, currentOrder and
 * operationTimeout; Swing listeners set authorization, checkCardStatus and balance; the
 * EventThread sets balance, errorCode, hasChecked and lastAuthorization.
 */
public class VirtualWaonDriver extends CashlessDriver implements ActionListener {
   /**
    * Amount held back from the balance: payable is balance minus this value, both in the window
    * label and in the funds check before each payment.
    */
   private static final BigDecimal DEDUCTED = new BigDecimal("");
   private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(decrypt(toChars("")));
   /**
    * Japanese-locale grouping, so a balance of 12345 is written as 12,345 in the data log and in
    * authorization records.
    */
   private static final NumberFormat NUMBER_FORMATTER = DecimalFormat.getNumberInstance(Locale.JAPAN);
   /**
    * These two values match the arguments changeState takes: 0 opens the day and 1 closes it.
    */
   private static final int OPEN_DAY = 0;
   private static final int CLOSE_DAY = 1;
   private static final String AVAILABLE = "";
   private static final String ERROR = "";
   /**
    * Free-form key/value store behind setData and getData; init seeds two entries, and the
    * payment-mode radio buttons rewrite one of them.
    */
   private Hashtable data = new Hashtable();
   /**
    * State codes seen here: 1 is closed and is the default, 3 means opening, 4 means closing, and
    * 2 means open. startSale requires 2, and authorizePayment rejects 0 and any other non-2 value
    * with different codes.
    */
   private int state = 1;
   private String currentOrder;
   /**
    * Set by startSale and copied into every authorization record until the next startSale.
    */
   private String orderStamp = "";
   /**
    * Pre-incremented by createAuthorization, so the first record after startup carries 1; it lives
    * only in memory.
    */
   private int ticketNumber = 0;
   /**
    * Stays null until the event thread completes a successful payment or one with insufficient
    * funds.
    */
   private String lastAuthorization = null;
   private boolean claimed;
   private File stateFile;
   private VirtualWaonDriver.EventThread events;
   /**
    * Milliseconds the event thread waits before completing an event. openDay and closeDay take it
    * from the window's timeout field, in seconds; checkCard and authorizePayment take it from the
    * caller's timeout.
    */
   private long operationTimeout;
   private JFrame window;
   /**
    * Outcome code picked in the authorization radio group; it becomes the payment event's arg
    * unless the chained field supplies one.
    */
   private int authorization;
   /**
    * Outcome code picked in the check-card group, starting at 8, the only value that marks the
    * card as checked.
    */
   private int checkCardStatus;
   private BigDecimal balance;
   /**
    * Set only by a completed check-card event with status 8; until then accessLastDataLog returns
    * null.
    */
   private boolean hasChecked;
   private JTextField errorFieldCheck;
   private JTextField errorFieldAuth;
   private JTextField balanceText;
   private JLabel chainedLabel;
   private JTextField chainedText;
   private JComboBox trnNumberCombo;
   private JLabel payableText;
   private JTextField operationTimeText;
   /**
    * Starts at 500 and is replaced by the parsed error field after each completed check or payment
    * event, or by -1 when that field holds no integer.
    */
   private int errorCode;
   /**
    * Lazily filled by the first EventThread so later threads reuse the same Class for their
    * channel.
    */
   static Class eventClass;
   // Incremented on construction when VirtualWaonDriver.counter is set; when non-zero it alters the control flow below.
   public static int counter;
   private static String[] strings;

   /**
    * The event thread is created here but started only by init, after the window exists.
    */
   public VirtualWaonDriver() {
      this.events = new VirtualWaonDriver.EventThread(this);
      this.operationTimeout = 1000L;
      this.balance = new BigDecimal(strings[88]);
      this.hasChecked = false;
      this.errorCode = 500;
      // Starting from zero the counter stays zero; it grows only once something else has made it
      // non-zero.
      if(VirtualWaonDriver.counter != 0) {
         ++counter;
      }

   }

   /**
    * Picks the state directory from the parameters, or a default from the table, and restores or
    * creates the state file. It then seeds two data entries, builds the window and starts the
    * event thread. It returns true unless an exception escapes; IO failures are only printed.
    */
   public boolean init(Map parameters) throws InvalidParameterException {
      String dir = (String)parameters.get(strings[65]);
      if(dir == null) {
         dir = strings[64];
      }

      (new File(dir)).mkdirs();
      // One file per logical name, so several virtual terminals can share a directory without
      // overwriting each other's state.
      this.stateFile = new File(dir, this.getLogicalName() + strings[68]);
      // A new file gets the current state, 1, at once, so a later readState finds a value. An
      // existing file restores whatever changeState last wrote; a terminal whose day was opened
      // (2) comes back open.
      if(!this.stateFile.exists()) {
         try {
            this.stateFile.createNewFile();
            this.writeState();
         } catch (IOException e) {
            e.printStackTrace(System.out);
            System.out.println(strings[66]);
            if(counter != 0) {
               this.readState();
            }
         }
      } else {
         this.readState();
      }

      this.balance.setScale(0);
      // The entry set second is the one that actionPerformed later rewrites when a payment-mode
      // radio button is chosen.
      this.setData(strings[60], strings[63]);
      this.setData(strings[62], strings[67]);
      this.initUi(parameters);
      // Starting the thread last matters, because process reads the error fields and writes
      // balanceText and payableText, which initUi has just created.
      this.events.start();
      System.out.println(strings[61]);
      return true;
   }

   /**
    * Lays out the check-card panel, the authorization panel, the balance row, the payment-mode
    * choice and the timeout field in one frame.
    */
   private void initUi(Map parameters) {
      this.window = new JFrame(this.getLogicalName());
      JPanel panel = new JPanel(new BorderLayout());
      this.window.getContentPane().add(panel);
      panel.add(this.createCheckPanel(), strings[38]);
      panel.add(this.createAuthPanel(), strings[47]);
      JLabel text = new JLabel();
      text.setHorizontalAlignment(0);
      text.setText(strings[42]);
      // Pressing Enter in the balance field and clicking the button both go through
      // BalanceListener, each with its own instance.
      this.balanceText = new JTextField(String.valueOf(this.balance), 7);
      this.balanceText.addActionListener(new VirtualWaonDriver.BalanceListener());
      JButton button = new JButton(strings[46]);
      button.addActionListener(new VirtualWaonDriver.BalanceListener());
      JLabel label = new JLabel(strings[36]);
      // Shows balance minus DEDUCTED; BalanceListener and payment processing keep this label in
      // step with balance.
      this.payableText = new JLabel(this.balance.subtract(DEDUCTED).toString());
      JPanel pan = new JPanel(new FlowLayout(0));
      pan.setBorder(BorderFactory.createTitledBorder(strings[35]));
      pan.add(text);
      pan.add(this.balanceText);
      pan.add(button);
      pan.add(label);
      pan.add(this.payableText);
      panel.add(pan, strings[44]);
      JRadioButton singlePayment = new JRadioButton(strings[45]);
      // actionPerformed tells the two payment-mode buttons apart by these commands.
      singlePayment.setActionCommand("");
      singlePayment.setSelected(true);
      singlePayment.addActionListener(this);
      JRadioButton multiplePayments = new JRadioButton(strings[41]);
      multiplePayments.setActionCommand("");
      multiplePayments.addActionListener(this);
      ButtonGroup group = new ButtonGroup();
      group.add(singlePayment);
      group.add(multiplePayments);
      JPanel settings = new JPanel(new GridLayout(0, 1));
      settings.setBorder(BorderFactory.createTitledBorder(strings[40]));
      settings.setOpaque(false);
      settings.add(singlePayment);
      settings.add(multiplePayments);
      panel.add(settings, strings[37]);
      JPanel timeoutPanel = new JPanel();
      timeoutPanel.setBorder(BorderFactory.createTitledBorder(strings[34]));
      timeoutPanel.setOpaque(false);
      JLabel operationTimeLabel = new JLabel(strings[43]);
      // Holds seconds. openDay and closeDay parse it with Integer.parseInt, so "3" gives 3000 ms,
      // and text that is not a number throws NumberFormatException to their caller.
      this.operationTimeText = new JTextField("", 3);
      timeoutPanel.add(operationTimeLabel);
      timeoutPanel.add(this.operationTimeText);
      panel.add(timeoutPanel, strings[39]);
      // 0 is DO_NOTHING_ON_CLOSE, and the listener below ignores closing, so the window stays up
      // for the driver's whole lifetime.
      this.window.setDefaultCloseOperation(0);
      this.window.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent evt) {
         }
      });
      this.window.pack();
      this.window.setVisible(true);
   }

   /**
    * Each radio button's action command is the numeric code that AuthorizationListener stores in
    * authorization. The codes do not follow the variable names: rb12 carries 6. The selected
    * default, 1, is the only code that process treats as a payment to deduct.
    */
   private JPanel createAuthPanel() {
      JRadioButton rb1 = new JRadioButton(strings[78]);
      rb1.setActionCommand(String.valueOf(1));
      rb1.setSelected(true);
      this.authorization = 1;
      JRadioButton rb3 = new JRadioButton(strings[82]);
      rb3.setActionCommand(String.valueOf(3));
      JRadioButton rb4 = new JRadioButton(strings[84]);
      rb4.setActionCommand(String.valueOf(4));
      JRadioButton rb5 = new JRadioButton(strings[77]);
      rb5.setActionCommand(String.valueOf(5));
      JRadioButton rb9 = new JRadioButton(strings[83]);
      rb9.setActionCommand(String.valueOf(9));
      JRadioButton rb10 = new JRadioButton(strings[79]);
      rb10.setActionCommand(String.valueOf(10));
      JRadioButton rb12 = new JRadioButton(strings[81]);
      rb12.setActionCommand(String.valueOf(6));
      ButtonGroup group = new ButtonGroup();
      group.add(rb1);
      group.add(rb3);
      group.add(rb4);
      group.add(rb5);
      group.add(rb9);
      group.add(rb10);
      group.add(rb12);
      VirtualWaonDriver.AuthorizationListener listener = new VirtualWaonDriver.AuthorizationListener();
      rb1.addActionListener(listener);
      rb3.addActionListener(listener);
      rb4.addActionListener(listener);
      rb5.addActionListener(listener);
      rb9.addActionListener(listener);
      rb10.addActionListener(listener);
      rb12.addActionListener(listener);
      JPanel errorPanel = new JPanel(new GridLayout(0, 3));
      errorPanel.setBorder(BorderFactory.createTitledBorder(strings[85]));
      errorPanel.setOpaque(false);
      errorPanel.add(rb1);
      errorPanel.add(rb3);
      errorPanel.add(rb4);
      errorPanel.add(rb5);
      errorPanel.add(rb9);
      errorPanel.add(rb10);
      errorPanel.add(rb12);
      JLabel errorFieldCheckLabel = new JLabel(strings[54]);
      // Read by process when a payment completes; its integer becomes lastAuthorizationErrorCode.
      // Enter in this field goes to the driver's actionPerformed.
      this.errorFieldAuth = new JTextField(strings[53], 7);
      JPanel otherErrorPanel = new JPanel();
      this.errorFieldAuth.addActionListener(this);
      otherErrorPanel.add(errorFieldCheckLabel);
      otherErrorPanel.add(this.errorFieldAuth);
      errorPanel.add(otherErrorPanel);
      JPanel chainedPanel = new JPanel(new FlowLayout(0));
      this.chainedLabel = new JLabel(strings[80]);
      // Holds a list of outcome codes; getAuthFromChain consumes one per authorizePayment, and
      // when the field is empty the radio selection is used.
      this.chainedText = new JTextField("", 10);
      chainedPanel.add(this.chainedLabel);
      chainedPanel.add(this.chainedText);
      JPanel contents = new JPanel(new BorderLayout());
      contents.add(errorPanel, strings[38]);
      contents.add(chainedPanel, strings[44]);
      return contents;
   }

   /**
    * Builds the check-card outcome group with codes 8, 14, 9 and 6. Only 8 makes process set
    * hasChecked, and whichever code is picked is the arg dispatched after checkCard.
    */
   private JPanel createCheckPanel() {
      JRadioButton rb2 = new JRadioButton(strings[56]);
      rb2.setActionCommand(String.valueOf(8));
      rb2.setSelected(true);
      this.checkCardStatus = 8;
      JRadioButton rb6 = new JRadioButton(strings[57]);
      rb6.setActionCommand(String.valueOf(14));
      JRadioButton rb7 = new JRadioButton(strings[59]);
      rb7.setActionCommand(String.valueOf(9));
      JRadioButton rb8 = new JRadioButton(strings[58]);
      rb8.setActionCommand(String.valueOf(6));
      ButtonGroup group = new ButtonGroup();
      group.add(rb2);
      group.add(rb6);
      group.add(rb7);
      group.add(rb8);
      VirtualWaonDriver.CheckCardListener listener = new VirtualWaonDriver.CheckCardListener();
      rb2.addActionListener(listener);
      rb6.addActionListener(listener);
      rb7.addActionListener(listener);
      rb8.addActionListener(listener);
      JPanel errorPanel = new JPanel(new GridLayout(0, 3));
      errorPanel.setBorder(BorderFactory.createTitledBorder(strings[55]));
      errorPanel.setOpaque(false);
      errorPanel.add(rb2);
      errorPanel.add(rb6);
      errorPanel.add(rb7);
      errorPanel.add(rb8);
      JLabel errorFieldCheckLabel = new JLabel(strings[54]);
      this.errorFieldCheck = new JTextField(strings[53], 7);
      JPanel otherErrorPanel = new JPanel();
      this.errorFieldCheck.addActionListener(this);
      otherErrorPanel.add(errorFieldCheckLabel);
      otherErrorPanel.add(this.errorFieldCheck);
      errorPanel.add(otherErrorPanel);
      JLabel trnNumberLabel = new JLabel(strings[52]);
      // accessLastDataLog parses the selected item as an int that sets how many history blocks,
      // from 0 to 3, follow the header.
      this.trnNumberCombo = new JComboBox(new String[]{"", "", "", ""});
      JPanel trnNumberPanel = new JPanel();
      trnNumberPanel.add(trnNumberLabel);
      trnNumberPanel.add(this.trnNumberCombo);
      errorPanel.add(trnNumberPanel);
      return errorPanel;
   }

   /**
    * Single-owner flag: a second claim returns false until release or close clears it. The timeout
    * is not used.
    */
   public boolean claim(int timeout) {
      if(!this.claimed) {
         System.out.println(strings[93]);
         this.claimed = true;
         return true;
      } else {
         System.out.println(strings[94]);
         return false;
      }
   }

   /**
    * Resets state to 1 only in memory, without writeState, so the file keeps the last persisted
    * state for the next init.
    */
   public boolean close() {
      this.state = 1;
      this.claimed = false;
      System.out.println(strings[91]);
      return true;
   }

   public boolean release() {
      this.claimed = false;
      System.out.println(strings[92]);
      return true;
   }

   /**
    * Hashtable.put replaces any earlier value for the key and throws NullPointerException on a
    * null key or value; the return is always 0.
    */
   public int setData(String key, String value) {
      System.out.println(strings[86] + key + "" + value);
      this.data.put(key, value);
      return 0;
   }

   /**
    * Returns null for a key never set.
    */
   public String getData(String key) {
      System.out.println(strings[90] + key);
      return (String)this.data.get(key);
   }

   /**
    * Marks the day as opening (3) and queues event 25. After the wait, process calls
    * changeState(0), which stores state 2, and arg 11 is dispatched. The timeout argument is only
    * logged; the wait comes from the window's timeout field.
    */
   public int openDay(int timeout, String lowerBound, String upperBound, String version) {
      System.out.println(strings[2] + lowerBound + strings[1] + upperBound + strings[3] + version + strings[0] + timeout);
      this.state = 3;
      this.operationTimeout = (long)(Integer.parseInt(this.operationTimeText.getText()) * 1000);
      this.events.addEvent(25, 11);
      return 0;
   }

   /**
    * Only logs: no state change and no event, so nothing is dispatched.
    */
   public int openDay(String lowerBound, String upperBound, String version) {
      System.out.println(strings[32]);
      return 0;
   }

   /**
    * Mirrors openDay: state 4 at once, then event 26 calls changeState(1), which persists state 1,
    * and arg 11 is dispatched.
    */
   public int closeDay(int timeout) {
      this.state = 4;
      System.out.println(strings[69]);
      this.operationTimeout = (long)(Integer.parseInt(this.operationTimeText.getText()) * 1000);
      this.events.addEvent(26, 11);
      return 0;
   }

   public int lockTerminal() {
      System.out.println(strings[87]);
      return 0;
   }

   public int unlockTerminal() {
      System.out.println(strings[75]);
      return 0;
   }

   /**
    * Accepts a sale only while the day is open (2), otherwise returns 113 and leaves currentOrder
    * alone. A second call replaces the current order without endSale.
    */
   public int startSale(String orderId) {
      if(this.state == 2) {
         this.currentOrder = orderId;
         this.orderStamp = DATE_FORMATTER.format(new Date());
         System.out.println(strings[72] + orderId);
         return 0;
      } else {
         return 113;
      }
   }

   /**
    * Checks run in order: state 0 gives 113, any other state but 2 gives 110, and no open order
    * gives 111. Otherwise the outcome is queued and the result arrives later through
    * dispatchEvent.
    */
   public int authorizePayment(int timeout, BigDecimal amount, BigDecimal tax, int capture) {
      if(this.state == 0) {
         return 113;
      } else if(this.state != 2) {
         return 110;
      } else if(this.currentOrder == null) {
         return 111;
      } else {
         System.out.println(strings[76] + amount + strings[50] + tax + strings[49] + capture);
         // Caller timeout is in seconds, so 30 becomes a 30000 ms wait before the payment
         // completes.
         this.operationTimeout = (long)(timeout * 1000);
         int errorCode = this.authorization;
         String chain = this.chainedText.getText();
         // A non-empty chained field overrides the radio selection, which lets a test script a
         // series of different outcomes.
         if(!chain.equals("")) {
            errorCode = this.getAuthFromChain(chain);
         }

         this.events.addEvent(5, errorCode, amount);
         return 0;
      }
   }

   /**
    * Takes the text before the first separator as the code, parses it and leaves the rest in the
    * field for the next payment. With no separator, the whole text is the code and the field is
    * cleared. A parse failure clears the field and falls back to the radio selection.
    */
   private int getAuthFromChain(String chain) {
      try {
         int index = chain.indexOf("");
         String ecString;
         if(index == -1) {
            ecString = chain;
         } else {
            ecString = chain.substring(0, index);
         }

         int errorCode = Integer.parseInt(ecString);
         // When the counter is non-zero and no separator was found, control falls through to the
         // substring below with index -1, which puts the whole chain back in the field.
         if(index == -1) {
            this.chainedText.setText("");
            if(counter == 0) {
               return errorCode;
            }
         }

         this.chainedText.setText(chain.substring(index + 1));
         return errorCode;
      } catch (Exception e) {
         System.out.println(strings[48]);
         this.chainedText.setText("");
         return this.authorization;
      }
   }

   /**
    * Only logs; no event is queued, so no dispatch follows.
    */
   public int authorizeVoid(int timeout, long originalTransaction) {
      System.out.println(strings[33] + originalTransaction);
      return 0;
   }

   /**
    * Accepts the refund and returns 0 without changing balance or queuing an event; the two
    * methods below behave the same way.
    */
   public int authorizeRefund(int duration, String originalOrder, BigDecimal amount, BigDecimal tax) {
      return 0;
   }

   public int authorizePrePayment(int timeout, BigDecimal prePayment, BigDecimal credit) {
      return 0;
   }

   public int authorizePreVoid(int timeout, int duration) {
      return 0;
   }

   /**
    * Only logs the arguments and returns 0.
    */
   public int cashDeposit(int timeout, BigDecimal amount, BigDecimal duration, int maxAmount) {
      System.out.println(strings[51] + amount + strings[50] + duration + strings[49] + maxAmount);
      return 0;
   }

   /**
    * Sets the cancelled flag and wakes the waiting thread, so the current event is replaced by
    * Event(10, 2): the caller receives 2 and process only logs code 10. If no event is waiting,
    * the flag holds until the next addEvent clears it.
    */
   public int cancelOperation() {
      this.events.cancel();
      System.out.println(strings[73]);
      return 0;
   }

   /**
    * Returns 116 when the id differs from the current order, including when no sale is open; a
    * match closes the order so a new startSale is needed.
    */
   public int endSale(String orderId) {
      if(!orderId.equals(this.currentOrder)) {
         return 116;
      } else {
         this.currentOrder = null;
         System.out.println(strings[4] + orderId);
         return 0;
      }
   }

   public String accessLastAuthorizationLog() {
      return this.lastAuthorization;
   }

   public String accessLastSaleLog() {
      return null;
   }

   public String accessDaylyLog() {
      return null;
   }

   /**
    * Returns null until a check with status 8 has completed. Otherwise it writes a header with the
    * formatted balance, then as many fixed history blocks as the combo selects, with a divider
    * between blocks. For example, 2 gives blocks one and two with one divider; negative values
    * give the header only, and values over 3 give all three blocks.
    */
   public String accessLastDataLog() {
      if(!this.hasChecked) {
         return null;
      } else {
         int index = Integer.parseInt((String)this.trnNumberCombo.getSelectedItem());
         StringBuffer buffer = new StringBuffer();
         buffer.append(strings[11]).append("");
         buffer.append("").append(NUMBER_FORMATTER.format(this.balance)).append("").append("");
         buffer.append(strings[18]);
         if(index == 0) {
            return buffer.toString();
         } else {
            if(index >= 1) {
               buffer.append(strings[26]);
               buffer.append(strings[30]);
               buffer.append(strings[28]);
               buffer.append(strings[17]);
               buffer.append(strings[24]);
               buffer.append(strings[23]);
            }

            if(index > 1) {
               buffer.append("");
            }

            if(index >= 2) {
               buffer.append(strings[21]);
               buffer.append(strings[29]);
               buffer.append(strings[20]);
               buffer.append(strings[19]);
               buffer.append(strings[25]);
               buffer.append(strings[23]);
            }

            if(index > 2) {
               buffer.append("");
            }

            if(index >= 3) {
               buffer.append(strings[22]);
               buffer.append(strings[31]);
               buffer.append(strings[27]);
               buffer.append(strings[24]);
               buffer.append(strings[25]);
               buffer.append(strings[23]);
            }

            return buffer.toString();
         }
      }
   }

   /**
    * Timeout is in seconds; the queued event's arg is the selected check status, which is what
    * dispatchEvent later receives.
    */
   public int checkCard(int timeout) {
      System.out.println(strings[95]);
      this.operationTimeout = (long)(timeout * 1000);
      this.events.addEvent(16, this.checkCardStatus);
      return 0;
   }

   public int reset(int mode) {
      return 0;
   }

   /**
    * Returns the in-memory state, which may differ from the file after close.
    */
   public int queryStatus() {
      System.out.println(strings[89] + this.state);
      return this.state;
   }

   /**
    * Reflects the last completed check or payment event, not the call that queued it; before any
    * completion it is 500.
    */
   public int lastAuthorizationErrorCode() {
      return this.errorCode;
   }

   /**
    * The same message whatever errorCode holds.
    */
   public String lastAuthorizationErrorMessage() {
      return strings[71];
   }

   /**
    * 0 opens the day (state 2) and 1 closes it (state 1); both are persisted. Any other value is
    * logged and the unchanged state is written. With a non-zero counter, case 0 falls through
    * cases 1 and default and ends with state 1.
    */
   private void changeState(int newState) {
      int flag = counter;
      switch(newState) {
      case 0:
         this.state = 2;
         if(flag == 0) {
            this.writeState();
            return;
         }
      case 1:
         this.state = 1;
         if(flag == 0) {
            this.writeState();
            return;
         }
      default:
         System.out.println(strings[70] + newState);
         this.writeState();
      }
   }

   /**
    * FileWriter.write(int) writes a single character whose code is the state, replacing the file's
    * content because append is false.
    */
   private void writeState() {
      try {
         FileWriter writer = new FileWriter(this.stateFile, false);
         writer.write(this.state);
         writer.close();
      } catch (IOException e) {
         System.out.println(strings[16]);
         e.printStackTrace();
      }

   }

   /**
    * Reads that single character back as the state; FileReader.read returns -1 on an empty file,
    * so the state would become -1.
    */
   private void readState() {
      try {
         FileReader reader = new FileReader(this.stateFile);
         this.state = reader.read();
         reader.close();
      } catch (IOException e) {
         System.out.println(strings[74]);
         e.printStackTrace();
      }

   }

   /**
    * Builds the record returned by accessLastAuthorizationLog, with order stamp, ticket number,
    * authorized amount and the remaining balance. Each call uses up a ticket number, and any
    * Throwable turns into the record text instead of propagating.
    */
   private String createAuthorization(BigDecimal authorizedAmount, BigDecimal dueAmount, BigDecimal balance) {
      try {
         StringBuffer buffer = new StringBuffer();
         buffer.append("").append(this.orderStamp).append("").append("");
         buffer.append("").append(++this.ticketNumber).append("").append("");
         buffer.append(strings[5]).append("");
         buffer.append("").append(authorizedAmount).append("").append("");
         buffer.append("").append(strings[14]).append("").append("");
         buffer.append(strings[10]).append("");
         // A negative due amount means insufficient funds; its absolute value is shown, so a
         // payable of -150 prints 150 as the shortfall.
         if(dueAmount.signum() < 0) {
            buffer.append("").append(dueAmount.abs()).append("").append("");
            if(counter != 0) {
               buffer.append(strings[15]).append("");
            }
         } else {
            buffer.append(strings[15]).append("");
         }

         buffer.append(strings[8]).append("");
         buffer.append(strings[11]).append("");
         buffer.append(strings[5]).append("");
         buffer.append("").append(NUMBER_FORMATTER.format(authorizedAmount)).append("").append("");
         buffer.append("").append(NUMBER_FORMATTER.format(balance)).append("").append("");
         buffer.append(strings[12]).append("");
         buffer.append(strings[9]).append("");
         buffer.append(strings[7]).append("");
         buffer.append(strings[6]).append("");
         buffer.append(strings[13]);
         return buffer.toString();
      } catch (Throwable t) {
         String message = t.getClass().getName() + "" + t.getMessage();
         t.printStackTrace();
         return message;
      }
   }

   /**
    * Handles the payment-mode radio buttons and Enter in the two error fields; a JTextField with
    * no set command sends its text, so only text equal to a mode command changes anything. The
    * first match stores one value under the data key; with a zero counter it returns before the
    * second comparison.
    */
   public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      if(command.equals("")) {
         this.setData(strings[62], strings[67]);
         if(counter == 0) {
            return;
         }
      }

      if(command.equals("")) {
         this.setData(strings[62], "");
      }

   }

   /**
    * The no-argument form does nothing, unlike closeDay(int), which queues the closing event.
    */
   public int closeDay() {
      return 0;
   }

   /**
    * Rewraps ClassNotFoundException as NoClassDefFoundError, an Error, so callers need not declare
    * or catch it.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // Decodes an obfuscated string literal, first step.
   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      // Only one-character texts get this extra XOR with 0x76 before decrypt's per-position pass.
      if(chars.length == 1) {
         chars[0] ^= 0x76;
      }

      return chars;
   }

   // Decodes an obfuscated string literal, second step.
   private static String decrypt(char[] chars) {
      // The key cycles every five characters: the character at position 7 uses the key for 7 % 5 =
      // 2, which is 107.
      for(int i = 0; chars.length > i; ++i) {
         switch(i % 5) {
         case 0:
            chars[i] = (char)(chars[i] ^ 40);
            break;
         case 1:
            chars[i] = (char)(chars[i] ^ 73);
            break;
         case 2:
            chars[i] = (char)(chars[i] ^ 107);
            break;
         case 3:
            chars[i] = (char)(chars[i] ^ 77);
            break;
         default:
            chars[i] = (char)(chars[i] ^ 118);
         }
      }

      return (new String(chars)).intern();
   }

   static {
      // Built when the class loads, before any constructor runs, which matters because the
      // constructor and every method index into it by fixed position.
      strings = new String[]{
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
         decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))};
   }

   /**
    * Parses the balance field into balance, clamps it so payable never drops below zero, and
    * refreshes both the field and the payable label. Text that does not parse throws before
    * balance is assigned, so balance and the fields stay as they were.
    */
   private final class BalanceListener implements ActionListener {
      private static String[] strings = new String[]{decrypt(toChars("")), decrypt(toChars(""))};

      public void actionPerformed(ActionEvent e) {
         String text = VirtualWaonDriver.this.balanceText.getText();

         try {
            System.out.println(strings[0] + text);
            VirtualWaonDriver.this.balance = new BigDecimal(text);
            // Clamp example: any entry at or below DEDUCTED becomes DEDUCTED exactly, so the
            // payable label shows 0.
            if(VirtualWaonDriver.this.balance.subtract(VirtualWaonDriver.DEDUCTED).compareTo(NewPOSDriver.ZERO) <= 0) {
               VirtualWaonDriver.this.balance = VirtualWaonDriver.DEDUCTED;
            }

            VirtualWaonDriver.this.payableText.setText(VirtualWaonDriver.this.balance.subtract(VirtualWaonDriver.DEDUCTED).toString());
            VirtualWaonDriver.this.balanceText.setText(VirtualWaonDriver.this.balance.toString());
         } catch (Exception ex) {
            System.out.println(strings[1]);
            ex.printStackTrace(System.out);
         }

      }

      /**
       * Same two-step scheme as the outer class, with this class's own keys.
       */
      private static char[] toChars(String text) {
         char[] chars = text.toCharArray();
         if(chars.length == 1) {
            chars[0] ^= 0x54;
         }

         return chars;
      }

      private static String decrypt(char[] chars) {
         for(int i = 0; chars.length > i; ++i) {
            switch(i % 5) {
            case 0:
               chars[i] = (char)(chars[i] ^ 25);
               break;
            case 1:
               chars[i] = (char)(chars[i] ^ 70);
               break;
            case 2:
               chars[i] = (char)(chars[i] ^ 127);
               break;
            case 3:
               chars[i] = (char)(chars[i] ^ 118);
               break;
            default:
               chars[i] = (char)(chars[i] ^ 84);
            }
         }

         return (new String(chars)).intern();
      }
   }

   /**
    * Stores the clicked button's numeric command as the driver's authorization code and logs it.
    */
   private final class AuthorizationListener implements ActionListener {
      private static String prefix = decrypt(toChars(""));

      public void actionPerformed(ActionEvent e) {
         int authorization = Integer.parseInt(e.getActionCommand());
         VirtualWaonDriver.this.authorization = authorization;
         System.out.println(prefix + VirtualWaonDriver.this.authorization);
      }

      private static char[] toChars(String text) {
         char[] chars = text.toCharArray();
         if(chars.length == 1) {
            chars[0] ^= 0x64;
         }

         return chars;
      }

      private static String decrypt(char[] chars) {
         for(int i = 0; chars.length > i; ++i) {
            switch(i % 5) {
            case 0:
               chars[i] = (char)(chars[i] ^ 124);
               break;
            case 1:
               chars[i] = (char)(chars[i] ^ 34);
               break;
            case 2:
               chars[i] = (char)(chars[i] ^ 97);
               break;
            case 3:
               chars[i] = (char)(chars[i] ^ 9);
               break;
            default:
               chars[i] = (char)(chars[i] ^ 100);
            }
         }

         return (new String(chars)).intern();
      }
   }

   /**
    * Same as AuthorizationListener, but for checkCardStatus and without logging.
    */
   private final class CheckCardListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         int status = Integer.parseInt(e.getActionCommand());
         VirtualWaonDriver.this.checkCardStatus = status;
      }
   }

   /**
    * code chooses the branch in process (5 payment, 16 check, 25 open day, 26 close day, 10
    * cancelled); arg is the value dispatched to listeners; amount is set only for payments.
    */
   private static final class Event {
      private int code;
      private int arg;
      private BigDecimal amount;

      public Event(int code, int arg) {
         this.code = code;
         this.arg = arg;
      }
   }

   /**
    * Single consumer of the event channel: it handles one event at a time, in queue order, so a
    * second operation waits behind the first one's timeout.
    */
   private static class EventThread extends AbstractPosThread {
      private boolean running;
      private boolean cancelled;
      private SimpleChannel channel;
      private final VirtualWaonDriver driver;
      private static String[] strings;

      public EventThread(VirtualWaonDriver driver) {
         super(strings[10], true);
         this.driver = driver;
         this.running = true;
         this.cancelled = false;
         // The channel is typed by a class looked up by a name from this table; the result is
         // cached in the driver's eventClass.
         this.channel = new SimpleChannel(VirtualWaonDriver.eventClass == null?(VirtualWaonDriver.eventClass = VirtualWaonDriver.classForName(strings[11])):VirtualWaonDriver.eventClass);
      }

      /**
       * Takes the next event, waits, applies cancellation, processes it and dispatches its arg. On
       * interruption it logs and keeps looping while the counter is zero, and otherwise leaves the
       * loop.
       */
      public void run() {
         while(this.running) {
            try {
               if(this.running) {
                  VirtualWaonDriver.Event e = (VirtualWaonDriver.Event)this.channel.getNext();
                  this.waitForOperation(e);
                  // An arg of -1 is treated like a cancellation.
                  if(this.cancelled || e.arg == -1) {
                     e = new VirtualWaonDriver.Event(10, 2);
                  }

                  this.process(e);
                  if(e != null) {
                     System.out.println(strings[6] + e.arg);
                     this.driver.dispatchEvent(e.arg);
                  }
               }

               continue;
            } catch (InterruptedException ex) {
               System.out.println(strings[7]);
               ex.printStackTrace();
               if(VirtualWaonDriver.counter == 0) {
                  continue;
               }
            }

            break;
         }

      }

      /**
       * Only payment, check and day open/close events wait; other codes are processed at once.
       * wait(0) waits until notified, so an operation timeout of 0 completes only on cancel or
       * stopThread.
       */
      private void waitForOperation(VirtualWaonDriver.Event e) throws InterruptedException {
         if(5 == e.code || 16 == e.code || 25 == e.code || 26 == e.code) {
            System.out.println(strings[0] + this.driver.operationTimeout);
            synchronized(this) {
               this.wait(this.driver.operationTimeout);
            }
         }

      }

      // The cases fall through into each other only when the counter is set.
      private void process(VirtualWaonDriver.Event event) {
         int flag = VirtualWaonDriver.counter;
         switch(event.code) {
         // The check event takes its error code from the check field; only status 8 goes on to
         // mark the card as checked.
         case 16:
            this.driver.errorCode = this.parseErrorCode(this.driver.errorFieldCheck);
            if(event.arg != 8) {
               return;
            }

            this.driver.hasChecked = true;
            if(flag == 0) {
               return;
            }
         // Only code 1 deducts: any other code with a zero counter returns here, leaving balance
         // untouched, and that code is dispatched.
         case 5:
            System.out.println(strings[5] + event.arg + strings[4] + 1);
            this.driver.errorCode = this.parseErrorCode(this.driver.errorFieldAuth);
            if(event.arg != 1 && flag == 0) {
               return;
            }

            BigDecimal payable = this.driver.balance.subtract(VirtualWaonDriver.DEDUCTED).subtract(event.amount);
            // Insufficient funds: arg becomes 7 and, with a zero counter, balance stays as it was.
            // Example: payable -200 sends 7 to the caller, and the record lists 200 as the
            // shortfall.
            if(payable.signum() < 0) {
               System.out.println(strings[1] + this.driver.balance + strings[3] + event.amount);
               event.arg = 7;
               if(flag != 0) {
                  this.driver.balance = this.driver.balance.subtract(event.amount);
                  this.driver.balanceText.setText(this.driver.balance.toString());
                  this.driver.payableText.setText(payable.toString());
               }
            } else {
               this.driver.balance = this.driver.balance.subtract(event.amount);
               this.driver.balanceText.setText(this.driver.balance.toString());
               this.driver.payableText.setText(payable.toString());
            }

            // The record is written for both a successful and an underfunded payment, so
            // accessLastAuthorizationLog reflects either.
            this.driver.lastAuthorization = this.driver.createAuthorization(event.amount, payable, this.driver.balance);
            if(flag == 0) {
               return;
            }
         // Day open and close only switch the persisted state; arg 11 from openDay or closeDay is
         // what gets dispatched.
         case 25:
            this.driver.changeState(0);
            if(flag == 0) {
               return;
            }
         case 26:
            this.driver.changeState(1);
            if(flag == 0) {
               return;
            }
         // Reached for any other code, such as 10 from a cancellation, and only logs it.
         default:
            System.out.println(strings[2] + event.code);
         }

      }

      /**
       * Text that is not an integer, for example "abc", is logged and gives -1, which becomes the
       * driver's errorCode.
       */
      private int parseErrorCode(JTextField text) {
         String errorString = text.getText();

         try {
            return Integer.parseInt(errorString);
         } catch (NumberFormatException e) {
            System.out.println(strings[8] + errorString);
            return -1;
         }
      }

      /**
       * Clears cancelled so a cancel aimed at an earlier operation does not cancel this one;
       * synchronized with cancel so the two cannot interleave. On a ChannelException the event is
       * dropped after logging, while the caller has already received 0.
       */
      public synchronized void addEvent(int code, int arg, BigDecimal amount) {
         VirtualWaonDriver.Event e = new VirtualWaonDriver.Event(code, arg);
         e.amount = amount;
         this.cancelled = false;

         try {
            this.channel.put(e);
         } catch (ChannelException ex) {
            System.out.println(strings[9]);
            ex.printStackTrace(System.out);
         }

      }

      /**
       * Used for events without an amount, leaving amount null; only payment events pass one, and
       * process subtracts it.
       */
      public void addEvent(int code, int arg) {
         this.addEvent(code, arg, (BigDecimal)null);
      }

      /**
       * notify is enough because only this thread waits on its own monitor.
       */
      public synchronized void cancel() {
         this.cancelled = true;
         this.notify();
      }

      /**
       * Wakes a waiting operation; the event in progress still completes and is dispatched, and
       * the loop ends at its next check of running.
       */
      public void stopThread() {
         this.running = false;
         this.channel = null;
         synchronized(this) {
            this.notifyAll();
         }
      }

      /**
       * Same two-step scheme as the outer class, with this class's own keys.
       */
      private static char[] toChars(String text) {
         char[] chars = text.toCharArray();
         if(chars.length == 1) {
            chars[0] ^= 0x19;
         }

         return chars;
      }

      private static String decrypt(char[] chars) {
         for(int i = 0; chars.length > i; ++i) {
            switch(i % 5) {
            case 0:
               chars[i] = (char)(chars[i] ^ 16);
               break;
            case 1:
               chars[i] = (char)(chars[i] ^ 55);
               break;
            case 2:
               chars[i] = (char)(chars[i] ^ 69);
               break;
            case 3:
               chars[i] = (char)(chars[i] ^ 12);
               break;
            default:
               chars[i] = (char)(chars[i] ^ 25);
            }
         }

         return (new String(chars)).intern();
      }

      static {
         // Index 10 names the thread and index 11 the event class for the channel; the other
         // entries are log messages.
         strings = new String[]{decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))};
      }
   }
}
