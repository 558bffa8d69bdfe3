/*
 * Simulates a cashless payment terminal behind the CashlessDriver interface, with a Swing window
 * where an operator picks how the simulated terminal answers. Calls from the point-of-sale side
 * update an in-memory state number, sale data and a key/value store. The day state is kept across
 * runs as a one-character file in a directory chosen in init. Delayed results go through
 * EventThread: an operation stores an event code and an operation code in this object and wakes
 * the thread. For day and payment operations the thread then waits operationTimeout milliseconds,
 * applies any new day state and calls dispatchEvent. init must run first, since it creates the
 * state file, builds the window fields other methods read and starts the thread.
 */
package com.selsavia.drivers.legacy;

import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.drivers.CashlessDriver;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class VirtualCashless extends CashlessDriver implements ActionListener{

	/**
	 * These are requests for changeState and operation codes for the event thread, not state
	 * values: changeState turns 0 into state 2 and 1 into state 1.
	 */
	private static final int OPEN_DAY  = 0;
	private static final int CLOSE_DAY = 1;

	/**
	 * Backs setData and getData; as a Hashtable it throws NullPointerException on a null key or
	 * value and returns null for an unknown key.
	 */
	private Hashtable data = new Hashtable();
	
	private static final String AUTHORIZED = "";
	private static final String USER_CANCEL = "";
	private static final String TIMEOUT = "";
	private static final String DENIED = "";
	private static final String ERROR = "";
	
	private static final String STATUS_AVAILABLE = "";
	private static final String STATUS_ERROR = "";
	
	/**
	 * The code stores 1 for a closed day, 2 for an open day, 3 while a timed openDay waits and 4
	 * while a timed closeDay waits; readState replaces this with the file's character code, or -1
	 * if the file is empty.
	 */
	private int state = CLOSE_DAY;
	/**
	 * Written by addEvent on the caller's thread and read by EventThread once it wakes; a
	 * lastEvent of -1 means nothing is dispatched.
	 */
	private int lastEvent = -1;
	private int lastOperation = -1;
	private String currentOrder;
	private boolean claimed;
	
	private File stateFile;
	
	
	private EventThread events = new EventThread(this);
	/**
	 * Milliseconds the event thread waits before finishing an operation; callers give seconds, so
	 * 30 becomes 30000.
	 */
	private long operationTimeout = 2000;
	
	private JFrame    window;
	/**
	 * Event code sent by the next authorizePayment; actionPerformed sets it by parsing an action
	 * command, and it stays 0 until then.
	 */
	private int       authorization;
	private JTextField errorField;
	private JTextField operationTimeText;
	
	public boolean init(Map initParams) throws InvalidParameterException {
		// Falls back to a default directory when the parameter is absent; mkdirs creates any
		// missing directories before the state file is made.
		String tmpDir = (String)initParams.get(strings[11]);
		if(tmpDir == null){
			tmpDir = strings[10];
		}
		File dir = new File(tmpDir);
		dir.mkdirs();
		stateFile = new File(tmpDir, getLogicalName() + strings[12]);
		// A new file gets the current state (1, closed) written at once; an existing file
		// overrides the in-memory state instead.
		if(!stateFile.exists()){
			try{
				stateFile.createNewFile();
				writeState();
			}catch(IOException ioe){
				System.out.println(strings[8]);
			}
		}else{
			readState();
		}
		setData(strings[7], strings[9]);
		// The UI must exist before the timed openDay and closeDay run, because they read
		// operationTimeText.
		initUi(initParams);
		events.start();
		System.out.println(strings[6]);
		return true;
	}

	private void initUi(Map params){
		window = new JFrame(getLogicalName());
		JPanel panel = new JPanel(new BorderLayout());
		window.getContentPane().add(panel);

		JRadioButton openDay     = new JRadioButton(strings[26]);
		openDay.setActionCommand(STATUS_AVAILABLE);
		openDay.setSelected(true);
		openDay.addActionListener(this);
		JRadioButton closeDay    = new JRadioButton(strings[35]);
		closeDay.setActionCommand(STATUS_ERROR);
		closeDay.addActionListener(this);
		ButtonGroup cashlessStatusGroup = new ButtonGroup();
		cashlessStatusGroup.add(openDay);
		cashlessStatusGroup.add(closeDay);
		JPanel cashlessStatus = new JPanel(new GridLayout(0, 1));
		cashlessStatus.setBorder(BorderFactory.createTitledBorder(strings[25]));
		cashlessStatus.setOpaque(false);
		cashlessStatus.add(openDay);
		cashlessStatus.add(closeDay);
		panel.add(cashlessStatus, strings[32]);
		
		JRadioButton authorize = new JRadioButton(strings[28]);
		authorize.setMnemonic(KeyEvent.VK_A);
		authorize.setActionCommand(AUTHORIZED);
		authorize.setSelected(true);
		JRadioButton cancel    = new JRadioButton(strings[36]);
		cancel.setMnemonic(KeyEvent.VK_U);
		cancel.setActionCommand(USER_CANCEL);
		JRadioButton timeout   = new JRadioButton(strings[34]);
		timeout.setMnemonic(KeyEvent.VK_T);
		timeout.setActionCommand(TIMEOUT);
		JRadioButton denied    = new JRadioButton(strings[29]);
		denied.setMnemonic(KeyEvent.VK_D);
		denied.setActionCommand(DENIED);
		JRadioButton error     = new JRadioButton(strings[30]);
		error.setMnemonic(KeyEvent.VK_E);
		error.setActionCommand(ERROR);
		ButtonGroup authorizationResponseGroup = new ButtonGroup();
		authorizationResponseGroup.add(authorize);
		authorizationResponseGroup.add(cancel);
		authorizationResponseGroup.add(timeout);
		authorizationResponseGroup.add(denied);
		authorizationResponseGroup.add(error);
		authorize.addActionListener(this);
		cancel.addActionListener(this);
		timeout.addActionListener(this);
		denied.addActionListener(this);
		error.addActionListener(this);
		JPanel authorizationResponse = new JPanel(new GridLayout(0, 1));
		authorizationResponse.setBorder(BorderFactory.createTitledBorder(strings[27]));
		authorizationResponse.setOpaque(false);
		authorizationResponse.add(authorize);
		authorizationResponse.add(cancel);
		authorizationResponse.add(timeout);
		authorizationResponse.add(denied);
		authorizationResponse.add(error);
		//The error code entered here is returned by lastAuthorizationErrorCode().
		JLabel errorLabel = new JLabel(strings[33]);
		errorField        = new JTextField(strings[38], 7);
		JPanel errorPanel = new JPanel();
		errorField.addActionListener(this);
		errorPanel.add(errorLabel);
		errorPanel.add(errorField);
		authorizationResponse.add(errorPanel);
		panel.add(authorizationResponse, strings[37]);
		
		JPanel operationPanel = new JPanel();
		operationPanel.setBorder(BorderFactory.createTitledBorder(strings[24]));
		operationPanel.setOpaque(false);
		JLabel operationTimeTextLabel = new JLabel(strings[31]);
		// Holds seconds for the timed openDay and closeDay; blank or non-numeric text makes their
		// Integer.parseInt throw NumberFormatException.
		operationTimeText = new JTextField("", 3);
		operationPanel.add(operationTimeTextLabel);
		operationPanel.add(operationTimeText);
		panel.add(operationPanel, strings[39]);
		// Closing the window is ignored, since the attached listener's windowClosing does nothing,
		// so the window stays up.
		window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		window.addWindowListener(new VirtualCashlessWindowListener(this));
		window.pack();
		window.setVisible(true);
	}

	/**
	 * One claim at a time: a second call returns false until release or close clears the flag; the
	 * timeout is not used.
	 */
	public boolean claim(int timeout) {
		if(!claimed){
			System.out.println(strings[42]);
			claimed = true;
			return true;
		}
		System.out.println(strings[43]);
		return false;
	}

	/**
	 * Resets to the closed state in memory only; the state file keeps whatever changeState last
	 * wrote.
	 */
	public boolean close() {
		state = CLOSE_DAY;
		claimed = false;
		System.out.println(strings[41]);
		return true;
	}

	public boolean release() {
		claimed = false;
		System.out.println(strings[23]);
		return true;
	}

	public int setData(String key, String value) {
		System.out.println(strings[3] + key + "" + value);
		data.put(key, value);
		return 0;
	}

	public String getData(String key) {
		System.out.println(strings[47] + key);
		return (String)data.get(key);
	}

	public String accessLastAuthorizationLog() {
		return strings[46];
	}

	public String accessLastDataLog() {
		return null;
	}

	public String accessDaylyLog() {
		return null;
	}

	public String accessLastSaleLog() {
		return null;
	}

	/**
	 * Opens the day at once and writes the file, with no delay or event.
	 */
	public int openDay(String cashlessService, String subcashlessService, String messageHeader) {
		changeState(OPEN_DAY);
		System.out.println(strings[19] + cashlessService + strings[17] + subcashlessService + strings[18] + messageHeader);
		return 0;
	}

	/**
	 * The state stays 3 until the event thread, after the wait, calls changeState(OPEN_DAY) and
	 * dispatches event 11; with text "5" that happens 5000 ms later.
	 */
	public int openDay(int timeSuggestion, String cashlessService, String subcashlessService, String messageHeader) {
		state = 3;
		System.out.println(strings[19] + cashlessService + strings[17] + subcashlessService + strings[18] + messageHeader);
		operationTimeout = Integer.parseInt(operationTimeText.getText()) * 1000;
		events.addEvent(11, OPEN_DAY);
		return 0;
	}
	
	
	
	public int closeDay() {
		changeState(CLOSE_DAY);
		System.out.println(strings[1]);
		return 0;
	}

	/**
	 * Same flow as the timed openDay: state 4 until the wait ends, then changeState(CLOSE_DAY)
	 * sets 1 and event 11 is dispatched.
	 */
	public int closeDay(int timeout) {
		state = 4;
		System.out.println(strings[1]);
		operationTimeout = Integer.parseInt(operationTimeText.getText()) * 1000;
		events.addEvent(11, CLOSE_DAY);
		return 0;
	}

	public int lockTerminal() {
		System.out.println(strings[48]);
		return 0;
	}

	public int unlockTerminal() {
		System.out.println(strings[2]);
		return 0;
	}

	public int checkCard(int timeout) {
		return 0;
	}

	public int reset(int type) {
		return 0;
	}

	public int queryStatus() {
		System.out.println(strings[44]);
		return state;
	}

	public int authorizePrePayment(int timeout, BigDecimal amount, BigDecimal reference) {
		return 0;
	}

	/**
	 * A sale can start only in state 2 (day open); otherwise 113 is returned and currentOrder is
	 * left as it was.
	 */
	public int startSale(String orderId) {
		if(state == 2){
			currentOrder = orderId;
			System.out.println(strings[4] + orderId);
			return 0;
		}
		return 113;
	}

	/**
	 * Checks run in order: state 0 gives 113, state 1 gives 110, no started sale gives 111; only
	 * then is the operator-chosen event queued with the caller's timeout.
	 */
	public int authorizePayment(int timeout, BigDecimal amount, BigDecimal reference, int partialpayments) {
		if(state == 0){
			return 113;
		}else if(state == 1){
			return 110;
		}else if(currentOrder == null){
			return 111;
		}
		System.out.println(strings[15] + amount + strings[14] + reference + strings[13] + partialpayments);
		operationTimeout = timeout * 1000;
		events.addEvent(authorization, AUTHORIZE_PAYMENT);
		return 0;
	}

	public int authorizePreVoid(int timeout, int ticket) {
		return 0;
	}

	public int authorizeRefund(int timeout, String operator, BigDecimal amount, BigDecimal reference) {
		return 0;
	}

	public int authorizeVoid(int timeout, long transactionId) {
		System.out.println(strings[21] + transactionId);
		return 0;
	}

	public int cashDeposit(int timeout, BigDecimal amount, BigDecimal reference, int partialpayments) {
		System.out.println(strings[49] + amount + strings[14] + reference + strings[13] + partialpayments);
		return 0;
	}

	/**
	 * Uses event 2 as both event and operation; if the thread is in a timed wait, it wakes early,
	 * sees operation 2, skips the state change and dispatches 2 instead of the pending event.
	 */
	public int cancelOperation() {
		events.addEvent(2);
		System.out.println(strings[20]);
		return 0;
	}

	/**
	 * orderId must be non-null since equals is called on it; a mismatch returns 116 and keeps the
	 * current order.
	 */
	public int endSale(String orderId) {
		if(!orderId.equals(currentOrder)){
			return 116;
		}
		currentOrder = null;
		System.out.println(strings[16] + orderId);
		return 0;
	}

	/**
	 * Returns the number typed in errorField; text such as "abc" is logged and gives -1.
	 */
	public int lastAuthorizationErrorCode() {
		String code = errorField.getText();
		try{
			return Integer.parseInt(code);
		}catch(NumberFormatException nfe){
			System.out.println(strings[0] + code);
		}
		return -1;
	}

	public String lastAuthorizationErrorMessage() {
		return strings[22];
	}

	
	/**
	 * The file is rewritten even for an unknown request, which leaves the state unchanged.
	 */
	private int changeState(int newState){
		switch(newState){
		case OPEN_DAY:
			state = 2;
			break;
		case CLOSE_DAY:
			state = 1;
			break;
		default:
			System.out.println(strings[45] + newState);
		}
		writeState();
		return 0;
	}
	
	/**
	 * Background worker that turns addEvent calls into delayed dispatchEvent calls on its owner.
	 */
	private static class EventThread extends AbstractPosThread {
		
		private boolean running;
		private final VirtualCashless owner;

		public EventThread(VirtualCashless device){
			// Entry 0 goes to the AbstractPosThread constructor; entry 1 is printed if a wait is
			// interrupted.
			super(innerStrings[0], true);
			this.owner = device;
			running = true;
		}
		
		public void run(){
			while(running){
				try{
					synchronized(this){
						// Blocks with no timeout until addEvent or stopThread calls notifyAll.
						this.wait();
					}
					
					//Execute the operation
					if(running){
						// Only these operation codes get the timed delay; any other code is
						// dispatched at once.
						if(owner.lastOperation == AUTHORIZE_PAYMENT ||
							owner.lastOperation == 11 ||
							owner.lastOperation == OPEN_DAY ||
							owner.lastOperation == CLOSE_DAY){
								
							synchronized(this){
								// The delay ends early if another addEvent or stopThread notifies,
								// so the fields are read again after it.
								this.wait(owner.operationTimeout);
							}
							if(owner.lastOperation == OPEN_DAY ||
									owner.lastOperation == CLOSE_DAY){
								owner.changeState(owner.lastOperation);
							}
						}
						
						// stopThread sets lastEvent to -1, so a stop wake-up dispatches nothing
						// before the loop ends.
						if(owner.lastEvent != -1){
							owner.dispatchEvent(owner.lastEvent);
						}
					}
				}catch(InterruptedException ie){
					System.out.println(innerStrings[1]);
					ie.printStackTrace();
				}
			}
		}
		
		/**
		 * The event code also serves as the operation code.
		 */
		public void addEvent(int event){
			owner.lastEvent = event;
			owner.lastOperation = event;
			synchronized(this){
				this.notifyAll();
			}
		}
		
		public void addEvent(int event, int operationFinishedWith){
			owner.lastEvent = event;
			owner.lastOperation = operationFinishedWith;
			synchronized(this){
				this.notifyAll();
			}
		}
		
		/**
		 * Clearing running makes the woken loop skip its body and exit at the loop test.
		 */
		public void stopThread(){
			running = false;
			owner.lastEvent = -1;
			synchronized(this){
				this.notifyAll();
			}
		}

		private static String[] innerStrings = new String[]{
			innerDecode(innerPrepare("")),
			innerDecode(innerPrepare(""))
		};
	}
	
	
	/**
	 * FileWriter.write(int) writes one character whose code is the state, so state 2 becomes a
	 * single char of code 2, replacing the old content.
	 */
	private void writeState(){
		try {
			FileWriter writer = new FileWriter(stateFile, false);
			writer.write(state);
			writer.close();
		} catch (IOException ioe) {
			System.out.println(strings[40]);
			ioe.printStackTrace();
		}
	}

	/**
	 * Reads back the single character written by writeState; an empty file gives -1.
	 */
	private void readState(){
		try{
			FileReader reader = new FileReader(stateFile);
			state = reader.read();
			reader.close();
		}catch(IOException ioe){
			System.out.println(strings[5]);
			ioe.printStackTrace();
		}
	}   
	 
	/**
	 * The two status buttons update the key/value entry used in init; every other command is
	 * parsed as an integer into authorization for the next authorizePayment.
	 */
	public void actionPerformed(ActionEvent event){
		String command = event.getActionCommand();
		if(command.equals(STATUS_AVAILABLE)){
			setData(strings[7],strings[9]);
			return;
		}
		if(command.equals(STATUS_ERROR)){
			setData(strings[7],STATUS_ERROR);
			return;
		}
			
		authorization = Integer.parseInt(command);
	}

	private static final int AUTHORIZE_PAYMENT = 1;

	/**
	 * Built once at class load by running each entry through prepare and then decode; methods pick
	 * messages by index.
	 */
	private static String[] strings = new String[]{
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))
	};

	/**
	 * A single-character input is XORed with 112 first; longer inputs pass through unchanged.
	 */
	private static char[] prepare(String s){
		char[] anterior = s.toCharArray();
		if(anterior.length ==1){
			anterior[0] = (char)(anterior[0] ^ 112);
		}
		return anterior;
	}
	
	/**
	 * XORs each char in place with keys()[i % 5], cycling the five keys, and returns the interned
	 * result.
	 */
	private static String decode(char[] anterior) {
		for(int i = 0, j= anterior.length; i < j; i++){
			anterior[i] = (char)(anterior[i] ^ keys()[i % 5]);
		}
		return new String(anterior).intern();
	}
	
	/**
	 * A new array is built on every call, so decode allocates once per character.
	 */
	private static int[] keys() {
		return new int[]{2, 20, 3, 23, 112};
	}

	/**
	 * Same as prepare, but with 83 for the single-character case.
	 */
	private static char[] innerPrepare(String s){
		char[] anterior = s.toCharArray();
		if(anterior.length ==1){
			anterior[0] = (char)(anterior[0] ^ 83);
		}
		return anterior;
	}
	
	/**
	 * Same as decode, but cycles through innerKeys.
	 */
	private static String innerDecode(char[] anterior) {
		for(int i = 0, j= anterior.length; i < j; i++){
			anterior[i] = (char)(anterior[i] ^ innerKeys()[i % 5]);
		}
		return new String(anterior).intern();
	}
	
	private static int[] innerKeys() {
		return new int[]{93, 114, 42, 86, 83};
	}

}
