/*
 * Simulates a prepaid cashless payment terminal as a CashlessDriver, with a Swing window where an
 * operator sets the balance, the result of each authorization or card check, an error code and the
 * delay used when a day opens or closes. Calls that take time (openDay, closeDay,
 * authorizePayment, checkCard) only queue an Event and return 0. The EventThread waits for the
 * operation timeout or a cancel, applies the result chosen in the window to the shared driver
 * fields, and then passes the event value to dispatchEvent. The open or closed state is kept as a
 * single character in a state file so that it survives a restart. init must run first, because it
 * builds the window whose fields these calls and the event thread read.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * 模拟的储值现金器。除了正常操作外，还有模拟的余额以及支付金额。余额以文字方式输入。
 * 现金器的状态保存在状态文件中。
 */
public class PrepaidVirtualCashless
    extends CashlessDriver
    implements ActionListener
{
    /** 余额的扣点。 **/
    private static final BigDecimal DEDUCTED = new BigDecimal("");

    /** 时间格式。 **/
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat(decodeString(decodeChars("")));

    /**
     * OPEN_DAY and CLOSE_DAY are arguments to changeState, not values of state: changeState turns
     * OPEN_DAY into state 2 and CLOSE_DAY into state 1, while close() assigns CLOSE_DAY to state
     * directly, which equals the closed value 1.
     */
    private static final int OPEN_DAY = 0;
    private static final int CLOSE_DAY = 1;
    /**
     * AVAILABLE and ERROR are the action commands of the two radio buttons built in initUi, and
     * actionPerformed compares incoming commands against them.
     */
    private static final String AVAILABLE = ""; //$NON-NLS-1$
    private static final String ERROR = ""; //$NON-NLS-1$

    /** 设定的数据。 */
    private Hashtable data = new Hashtable();

    /** 状态。 */
    private int state = 1;

    /** 当前流水号。 */
    private String currentOrder;

    /** 写入逻辑流水中的时间戳。 */
    private String orderStamp = ""; //$NON-NLS-1$

    /** 最后的授权记录。 **/
    private String lastAuthorization = null;

    /** 设备是否已选取。 */
    private boolean claimed;

    /** 状态文件。 */
    private File stateFile;

    /** 事件中心。 */
    private EventThread events = new EventThread(this);

    /** 操作延时时间。 **/
    private long operationTimeout = 2000;

    //gui部
    private JFrame window;
    /**
     * Holds the authorization result chosen in the window; authorizePayment copies it into the
     * event when called, so changing the selection while the event is waiting does not affect that
     * event.
     */
    private int authorization;
    /**
     * Holds the card status chosen in the window; checkCard copies it into the event when called,
     * in the same way as authorization.
     */
    private int checkCardStatus;
    /**
     * The balance drops on each successful payment and is replaced by BalanceListener; the payable
     * amount shown and checked is always this balance less DEDUCTED.
     */
    private BigDecimal balance = new BigDecimal(strings[15]);
    /**
     * Set only when a check-card event with value 8 is handled, and never cleared in this class;
     * until then accessLastDataLog returns null.
     */
    private boolean hasChecked = false;
    /**
     * Both error fields are read by the event thread after its wait, so an edit made during the
     * wait still counts for the pending event.
     */
    private JTextField errorFieldCheck;
    private JTextField errorFieldAuth;
    private JTextField balanceText;
    private JTextField operationTimeText;
    private JLabel payableText;
    /**
     * Keeps 500 until the first payment or check-card event is handled.
     */
    private int errorCode = 500;
    //gui部

    /** 事件类的缓存。 */
    static Class eventClass;

    /**
     * 初期化。
     * @param args Map 设定参数。
     */
    public boolean init(Map args)
        throws InvalidParameterException
    {
        // args may omit the directory; a default is then used, and mkdirs creates the path or does
        // nothing if it already exists.
        String loadDir = (String) args.get(strings[43]);
        if (null == loadDir)
        {
            loadDir = strings[40];
        }
        new File(loadDir).mkdirs();
        // The file name is derived from the logical name, so instances with different names keep
        // separate state files in the same directory.
        stateFile = new File(loadDir, getLogicalName() + strings[41]);
        if (!stateFile.exists())
        {
            try
            {
                // A new file gets the initial state 1 written at once, so a later readState finds
                // one character; if creation fails the error is logged and the driver goes on with
                // state 1 held only in memory.
                stateFile.createNewFile();
                writeState();
            }
            catch (IOException e)
            {
                e.printStackTrace(System.out);
                System.out.println(strings[44]);
            }
        }
        else
        {
            // For an existing file, state becomes the code of its first character; an empty file
            // yields -1, because Reader.read returns -1 at end of stream.
            readState();
        }
        balance.setScale(0);
        // Stores two fixed data entries; the second key is the same one the two radio buttons
        // later overwrite through actionPerformed.
        setData(strings[39], strings[38]);
        setData(strings[42], strings[46]);
        // The window must be built before any operation is called: openDay and closeDay read
        // operationTimeText, and handleEvent reads the error fields and updates the balance
        // labels.
        initUi(args);
        events.start();
        System.out.println(strings[45]);
        return true;
    }

    private void initUi(Map args)
    {
        window = new JFrame(getLogicalName());
        JPanel upperPanel = new JPanel(new BorderLayout());
        window.getContentPane().add(upperPanel);

        JPanel checkPanel = createCheckPanel();
        upperPanel.add(checkPanel,strings[53]);

        JPanel authPanel = createAuthPanel();
        upperPanel.add(authPanel,strings[57]);

        JLabel limit = new JLabel();
        limit.setHorizontalAlignment(JLabel.CENTER);
        limit.setText(strings[55]);

        // Enter in the field and the button each get their own BalanceListener; the listener keeps
        // no state, so both paths are handled the same way.
        balanceText = new JTextField(String.valueOf(balance), 7);
        balanceText.addActionListener(new BalanceListener());
        JButton balanceSet = new JButton(strings[49]);
        balanceSet.addActionListener(new BalanceListener());
        JLabel payableTitle = new JLabel(strings[54]);
        // The payable label shows balance less DEDUCTED and is refreshed by BalanceListener and by
        // each successful deduction.
        payableText = new JLabel(balance.subtract(DEDUCTED).toString());

        JPanel s_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        s_panel.setBorder(BorderFactory.createTitledBorder(strings[58]));
        s_panel.add(limit);
        s_panel.add(balanceText);
        s_panel.add(balanceSet);
        s_panel.add(payableTitle);
        s_panel.add(payableText);

        upperPanel.add(s_panel,strings[59]);

        // The first button is preselected and its command leads to the same value that init
        // already stored, so the window and the data agree at start.
        JRadioButton before = new JRadioButton(strings[52]);
        before.setActionCommand(AVAILABLE);
        before.setSelected(true);
        before.addActionListener(this);
        JRadioButton after = new JRadioButton(strings[48]);
        after.setActionCommand(ERROR);
        after.addActionListener(this);
        ButtonGroup bg = new ButtonGroup();
        bg.add(before);
        bg.add(after);
        JPanel activetimings = new JPanel(new GridLayout(0,1));
        activetimings.setBorder(BorderFactory.createTitledBorder(strings[56]));
        activetimings.setOpaque(false);
        activetimings.add(before);
        activetimings.add(after);
        upperPanel.add(activetimings,strings[51]);

        JPanel openClosePanel = createOpenClosePanel();
        upperPanel.add(openClosePanel,strings[50]);

        // Together with the empty windowClosing, this means a click on the close box neither hides
        // nor disposes the frame.
        window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        window.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
            }
        });
        window.pack();
        window.setVisible(true);
    }


    /**
     * Each button's action command is a numeric code that AuthorizationListener parses into
     * authorization; a payment event carries it as its value, and only code 1 deducts money, so
     * choosing the button with command 9 dispatches 9 and leaves the balance unchanged.
     */
    private JPanel createAuthPanel()
    {
    	JRadioButton rb_01 = new JRadioButton(strings[6]);
    	rb_01.setActionCommand(String.valueOf(1));
        rb_01.setSelected(true);
        // Keeps the field equal to the preselected button, because the listener fires only on
        // clicks.
        authorization=1;
        JRadioButton rb_02 = new JRadioButton(strings[12]);
        rb_02.setActionCommand(String.valueOf(3));
        JRadioButton rb_03 = new JRadioButton(strings[11]);
        rb_03.setActionCommand(String.valueOf(4));
        JRadioButton rb_04 = new JRadioButton(strings[9]);
        rb_04.setActionCommand(String.valueOf(5));
        JRadioButton rb_05 = new JRadioButton(strings[5]);
        rb_05.setActionCommand(String.valueOf(9));
        JRadioButton rb_06 = new JRadioButton(strings[13]);
        rb_06.setActionCommand(String.valueOf(10));
        JRadioButton rb_07 = new JRadioButton(strings[8]);
        rb_07.setActionCommand(String.valueOf(6));

        ButtonGroup bg = new ButtonGroup();
        bg.add(rb_01);
        bg.add(rb_02);
        bg.add(rb_03);
        bg.add(rb_04);
        bg.add(rb_05);
        bg.add(rb_06);
        bg.add(rb_07);

        AuthorizationListener alistener=new AuthorizationListener();
        rb_01.addActionListener(alistener);
        rb_02.addActionListener(alistener);
        rb_03.addActionListener(alistener);
        rb_04.addActionListener(alistener);
        rb_05.addActionListener(alistener);
        rb_06.addActionListener(alistener);
        rb_07.addActionListener(alistener);

        JPanel s_panel = new JPanel(new GridLayout(0, 3));
        s_panel.setBorder(BorderFactory.createTitledBorder(strings[10]));
        s_panel.setOpaque(false);
        s_panel.add(rb_01);
        s_panel.add(rb_02);
        s_panel.add(rb_03);
        s_panel.add(rb_04);
        s_panel.add(rb_05);
        s_panel.add(rb_06);
        s_panel.add(rb_07);

        //add error code field
        JLabel ecLabel = new JLabel(strings[14]);
        // After each payment wait, handleEvent parses this text into errorCode; text that is not a
        // number gives -1.
        errorFieldAuth=new JTextField(strings[7],7);
        JPanel panel=new JPanel();

        // Enter in this field reaches the driver's actionPerformed; a text field's action command
        // defaults to its text, so that text is compared with AVAILABLE and ERROR like a radio
        // button command.
        errorFieldAuth.addActionListener(this);
        panel.add(ecLabel);
        panel.add(errorFieldAuth);
        s_panel.add(panel);
        return s_panel;
    }

    /**
     * Offers four card-status codes (8, 14, 9 and 6); a check-card event carries the chosen one,
     * only 8 sets hasChecked, and the code is dispatched as it stands.
     */
    private JPanel createCheckPanel()
    {
    	JRadioButton rb_01 = new JRadioButton(strings[37]);
    	rb_01.setActionCommand(String.valueOf(8));
        rb_01.setSelected(true);
        // Matches the preselected button for the same reason as in createAuthPanel.
        checkCardStatus=8;
        JRadioButton rb_02 = new JRadioButton(strings[11]);
        rb_02.setActionCommand(String.valueOf(14));
        JRadioButton rb_03 = new JRadioButton(strings[5]);
        rb_03.setActionCommand(String.valueOf(9));
        JRadioButton rb_04 = new JRadioButton(strings[8]);
        rb_04.setActionCommand(String.valueOf(6));


        ButtonGroup bg = new ButtonGroup();
        bg.add(rb_01);
        bg.add(rb_02);
        bg.add(rb_03);
        bg.add(rb_04);

        CheckCardListener clistener=new CheckCardListener();
        rb_01.addActionListener(clistener);
        rb_02.addActionListener(clistener);
        rb_03.addActionListener(clistener);
        rb_04.addActionListener(clistener);

        JPanel s_panel = new JPanel(new GridLayout(0, 3));
        s_panel.setBorder(BorderFactory.createTitledBorder(strings[36]));
        s_panel.setOpaque(false);
        s_panel.add(rb_01);
        s_panel.add(rb_02);
        s_panel.add(rb_03);
        s_panel.add(rb_04);

        //add error code field
        JLabel ecLabel = new JLabel(strings[14]);
        // Works like the payment error field, but is read when check-card events are handled.
        errorFieldCheck=new JTextField(strings[7],7);
        JPanel panel=new JPanel();

        errorFieldCheck.addActionListener(this);
        panel.add(ecLabel);
        panel.add(errorFieldCheck);
        s_panel.add(panel);
        return s_panel;

    }

    private JPanel createOpenClosePanel()
    {
        JPanel result = new JPanel();
        result.setBorder(BorderFactory.createTitledBorder(strings[31]));
        result.setOpaque(false);

        JLabel ot = new JLabel(strings[30]);
        // openDay and closeDay read this field as whole seconds at call time, and it starts empty;
        // a blank or non-numeric entry makes Integer.parseInt throw NumberFormatException out of
        // the call before any event is queued.
        operationTimeText = new JTextField("", 3); //$NON-NLS-1$

        result.add(ot);
        result.add(operationTimeText);

        return result;
    }
    /**
     * 选取设备标识。
     * @param channel Identifies the channel to use to claim the Cash Device. <b>Not used by the VCI driver.</b>
     * 原意是选取通信频道。 本实现不使用。
     * @return
     * <ul>
     * <li>true-没有选取设备，选取设备成功。</li>
     * <li>false-已经选取设备。</li>
     * </ul>
     * @see com.selsavia.drivers.CashlessDriver#claim(int)
     */
    public boolean claim(int channel)
    {
        // The first claim wins; later calls return false until release or close clears the flag,
        // and the channel argument is ignored.
        if (!claimed)
        {
            System.out.println(strings[2]);
            claimed = true;
            return true;
        }
        System.out.println(strings[1]);
        return false;
    }

    /**
     * 结束选取设备的标识。这个设备将接受任何设备的选取标识。
     * @return
     * <ul>
     * <li>true-成功。</li>
     * <li>false-当前实现没有返回false。</li>
     * </ul>
     * @see com.selsavia.drivers.CashlessDriver#close()
     */

    public boolean close()
    {
        // Sets the closed value directly without calling writeState, so the state file keeps
        // whatever was last written; the event thread keeps running.
        state = CLOSE_DAY;
        claimed = false;
        System.out.println(strings[33]);
        return true;
    }

    /**
     * 释放设备的占用标识。
     * <ul>
     * <li>true-成功。</li>
     * <li>false-当前实现没有返回false。</li>
     * </ul>
     * @see com.selsavia.drivers.CashlessDriver#release()
     */
    public boolean release()
    {
        // Only the claim is dropped; state and the event thread are untouched.
        claimed = false;
        System.out.println(strings[0]);
        return true;
    }

    /**
     * 添加数据。
     * @see com.selsavia.drivers.CashlessDriver
     */
    public int setData(String label, String data)
    {
        // Hashtable throws NullPointerException for a null label or value, and a repeated label
        // replaces the earlier value; the method always returns 0.
        System.out.println(strings[62] + label + ""+ data);
        this.data.put(label, data);
        return 0;
    }

    /**
     * 取得数据。
     * @see com.selsavia.drivers.CashlessDriver
     */
    public String getData(String label)
    {
        System.out.println(strings[20] + label);
        // Returns null for a label that was never set.
        return (String) this.data.get(label);
    }

    /**
     * 开始营业日。
     * <br>
     * 等待界面上输入的操作时间（单位为秒）后，状态变为可交易。
     * @param operationTime 最大操作时间。只输出到日志。
     * @param reportTitle 只输出到日志。
     * @param reportSubtitle 只输出到日志。
     * @param logicalName 只输出到日志。
     * @see com.selsavia.drivers.CashlessDriver#openDay(int, String, String, String)
     */
    public int openDay(int operationTime, String reportTitle,
                       String reportSubtitle, String logicalName)
    {
        System.out.println(strings[26] + reportTitle + strings[25] +
                           reportSubtitle + strings[27] + logicalName +
                           strings[24] + operationTime);
        // State 3 marks the day as opening; startSale returns 113 until the queued event 25 moves
        // state to 2 after the wait.
        state = 3;
        // For example, typing 5 in the window gives 5000 ms before the day opens.
        operationTimeout = Integer.parseInt(operationTimeText.getText()) * 1000;
        // Once the wait ends, event 25 opens the day and value 11 is dispatched.
        events.addEvent(25, 11);
        return 0;
    }

    /* (non-Javadoc)
     * @see com.selsavia.drivers.CashlessDriver#openDay(String, String, String)
     */
    public int openDay(String reportTitle, String reportSubtitle,
        String logicalName)
    {
        // This overload only logs; it changes no state and queues no event.
        System.out.println(strings[28]);
        return 0;
    }

    /**
     * 结束营业日。
     * <br>
     * 等待界面上输入的操作时间（单位为秒）后，状态变为关闭。
     *
     * @param operationTime 最大操作时间。本实现不使用。
     * @return 0-成功。
     * @see com.selsavia.drivers.CashlessDriver#closeDay(int)
     */
    public int closeDay(int operationTime)
    {
        // State 4 marks the day as closing, so authorizePayment returns 110 during the wait; event
        // 26 then sets state 1 and writes the state file.
        state = 4;
        System.out.println(strings[34]);
        operationTimeout = Integer.parseInt(operationTimeText.getText()) * 1000;
        events.addEvent(26, 11);
        return 0;
    }

    public int closeDay()
    {
        // The no-argument form does nothing.
        return 0;
    }

    /**
     * 锁定终端。这个终端并没有具体操作，只输出日志。
     *
     * @return 0-成功。
     * @see com.selsavia.drivers.CashlessDriver#lockTerminal()
     */
    public int lockTerminal()
    {
        System.out.println(strings[23]);
        return 0;
    }

    /**
     * 解锁终端，这个终端并没有具体操作，只输出日志。
     *
     * @return 0-成功。
     * @see com.selsavia.drivers.CashlessDriver#unlockTerminal()
     */
    public int unlockTerminal()
    {
        System.out.println(strings[35]);
        return 0;
    }

    /**
     * 开始交易。须为可交易的状态才可使用。
     * <br>
     * 记录流水号及开始交易的时间戳。
     *<br>
     * @param useOrder 流水号。
     * @return 0-成功。
     *<br>
     * 113-当前状态不可交易。
     * @see com.selsavia.drivers.CashlessDriver#startSale(String)
     */
    public int startSale(String useOrder)
    {
        // Only state 2, which is reached through openDay and its event, allows a sale; opening,
        // closing and closed states give 113. A second startSale replaces currentOrder without an
        // endSale.
        if (state == 2)
        {
            currentOrder = useOrder;
            // This timestamp becomes the first part of accessLastDataLog.
            orderStamp = FORMATTER.format(new Date());
            System.out.println(strings[21] + useOrder);
            return 0;
        }
        return 113;
    }

    /**
     * 交易授权。等待操作时间后，按界面上选择的授权结果从余额中扣除授权金额。
     *<br>
     * @param operationTimeout 最大操作时间。单位是秒。
     * @param amountToAuthorize 授权金额。
     * @param amountTotal 只输出到日志。
     * @param cashlessType 卡类型。只输出到日志。
     * @return 0-成功。
     *<br>
     * 110-当前状态不可交易。<br>
     * 111-还没有开始交易。<br>
     * 113-当前状态不可交易。<br>
     *
     * @see com.selsavia.drivers.CashlessDriver#authorizePayment(int, BigDecimal, BigDecimal, int)
     */
    public int authorizePayment(int operationTimeout, BigDecimal amountToAuthorize,
                        BigDecimal amountTotal, int cashlessType)
    {
        //失败的情况
        if (state == 0)
        {
            // The state 0 test comes before the state != 2 test, so state 0 gets 113 while 1, 3, 4
            // and any other value get 110.
            return 113;
        }
        //失败的情况
        if (state != 2)
        {
            return 110;
        }
        //失败的情况
        if (null == currentOrder)
        {
            return 111;
        }

        System.out.println(strings[17] + amountToAuthorize +
                           strings[16] + amountTotal +
                           strings[18] + cashlessType);

        // The parameter is in seconds, so 30 becomes 30000 ms; the field is shared, and the thread
        // uses whatever value it holds when the wait begins.
        this.operationTimeout = operationTimeout * 1000;
        // The current authorization choice and the amount travel with the event; the error code is
        // read only after the wait.
        events.addEvent(5, authorization, amountToAuthorize);
        return 0;
    }

    /* (non-Javadoc)
     * @see com.selsavia.drivers.CashlessDriver#authorizeVoid(int, long)
     */
    public int authorizeVoid(int operationTimeout, long traceNo)
    {
        // Only logs the trace number; no event is queued.
        System.out.println(strings[64] + traceNo);
        return 0;
    }

    /* (non-Javadoc)
     * @see com.selsavia.drivers.CashlessDriver#authorizeRefund(int, String, BigDecimal, BigDecimal)
     */
    public int authorizeRefund(int operationTimeout, String traceNo,
                               BigDecimal amountToAuthorize, BigDecimal amountTotal)
    {
        return 0;
    }
    /* (non-Javadoc)
     * @see com.selsavia.drivers.CashlessDriver#authorizePrePayment(int, BigDecimal, BigDecimal)
     */
    public int authorizePrePayment(int operationTimeout, BigDecimal amountTotal,
                                   BigDecimal amountToAuthorize)
    {
        return 0;
    }
    /* (non-Javadoc)
     * @see com.selsavia.drivers.CashlessDriver#authorizePreVoid(int, int)
     */
    public int authorizePreVoid(int operationTimeout, int traceNo)
    {
        return 0;
    }
    /**
     * 取消当前等待中的操作。
     * @return 0--成功。
     * @see com.selsavia.drivers.CashlessDriver#cancelOperation()
     */
    public int cancelOperation()
    {
        // Wakes a wait in progress, and the thread then dispatches a cancel event with value 2 in
        // place of the pending one; the flag stays set until the next addEvent, so an event that
        // is queued but not yet waiting is still replaced, after its full wait.
        events.cancel();
        System.out.println(strings[60]);
        return 0;
    }

    /**
     * 充值。本实现只输出日志。
     * @param operationTimeout 最大操作时间。
     * @param amountToAuthorize 充值金额。
     * @param amountTotal 只输出到日志。
     * @param cashlessType 卡类型。只输出到日志。
     * @return 0-成功。
     *
     * @see com.selsavia.drivers.CashlessDriver#cashDeposit(int, BigDecimal, BigDecimal, int)
     */
    public int cashDeposit(int operationTimeout, BigDecimal amountToAuthorize,
        BigDecimal amountTotal, int cashlessType)
    {
        // Only logs; the balance is not changed.
        System.out.println(strings[19] + amountToAuthorize +
            strings[16] + amountTotal +
            strings[18] + cashlessType);
        return 0;
    }

    /**
     * 结束交易操作。
     * @return
     * 0-流水操作结束。
     *<br>
     * 116-发送的流水号与开始交易时的号码不相等。
     *<br>
     * @see com.selsavia.drivers.CashlessDriver#endSale(String)
     */
    public int endSale(String transactionId)
    {
		// transactionId must not be null, or equals throws NullPointerException; with no open sale
		// currentOrder is null, so any id returns 116.
		if (!transactionId.equals(currentOrder))
		{
			return 116;
		}
		// Clearing the order makes authorizePayment return 111 until the next startSale.
		currentOrder = null;
        System.out.println(strings[47] + transactionId);
        return 0;
    }

    /**
     * 重置。本实现不进行操作。
     * @param operationTimeout 最大操作时间。单位是秒。
     * @return 0。
     * @see com.selsavia.drivers.CashlessDriver#reset(int)
     */
    public int reset(int operationTimeout)
    {
        return 0;
    }

    /**
     * 检查卡状态。等待操作时间后，按界面上选择的卡状态通知结果。
     * @param operationTimeout 最大操作时间。单位是秒。
     * @return 0。
     * @see com.selsavia.drivers.CashlessDriver#checkCard(int)
     */
    public int checkCard(int operationTimeout)
    {
        // No state check is made; the timeout is converted from seconds and the current
        // card-status choice is copied into the event.
        System.out.println(strings[63]);
        this.operationTimeout = operationTimeout * 1000;
        events.addEvent(16, checkCardStatus);
        return 0;
    }

    /* (non-Javadoc)
     * @see com.selsavia.drivers.CashlessDriver#queryStatus()
     */
    public int queryStatus()
    {
        // Returns the raw value: 1 for closed, 3 for opening, 2 for open and 4 for closing, or -1
        // if the state file was empty at init.
        System.out.println(strings[29] + this.state);
        return this.state;
    }

    /**
     * 获取最后操作记录。
     * @return 最后操作记录。
     */
    public String accessLastAuthorizationLog()
    {
        // Set only by a successful deduction, in the form before, deducted and after balance; it
        // is null before the first one.
        return lastAuthorization;
    }

    public String accessLastSaleLog()
    {
        // Always null.
        return null;
    }

    public String accessDaylyLog()
    {
        // Always null.
        return null;
    }

    /**
     * 获取最后操作数据记录。
     * 由时间戳、设定的数据、余额以及可支付金额组成。还没有检查卡时返回null。
     * @return 请参考方法说明。
     * @see com.selsavia.drivers.CashlessDriver#accessLastDataLog()
     */
    public String accessLastDataLog()
    {
        // hasChecked guards the log, so no data is reported before a card check with status 8.
        if (!this.hasChecked)
        {
            return null;
        }

        StringBuffer result = new StringBuffer();
        // orderStamp stays at its initial value until the first startSale.
        result.append(orderStamp).append(""); //$NON-NLS-1$
        // If no value was ever stored under this key, Hashtable.get gives null and StringBuffer
        // appends the text "null".
        result.append(data.get(strings[3])).append(""); //$NON-NLS-1$
        result.append(strings[4]);
        result.append(balance).append(""); //$NON-NLS-1$
        result.append(balance.subtract(DEDUCTED));
        return result.toString();
    }

    /**
     * 获取最后操作错误信息。<br>
     * @return 错误信息。
     * @see com.selsavia.drivers.CashlessDriver#lastAuthorizationErrorMessage()
     */
    public String lastAuthorizationErrorMessage()
    {
        // The message is fixed and does not follow errorCode.
        return strings[22];
    }

    /**
     * 获取最后操作收到的错误代码。
     * @return 错误代码。为界面上输入的值。
     */
    public int lastAuthorizationErrorCode()
    {
        // Refreshed after each payment or check-card wait from the matching error field, and is -1
        // if that field was not numeric.
        return this.errorCode;
    }

    /**
     * 事件处理线程。需要等待的事件在独立线程中处理。
     */
    private static class EventThread
        extends AbstractPosThread
    {
        /** 线程是否继续运转，或者结束运行。**/
        private boolean running;
        /** 事件是否被取消。 **/
        private boolean cancelled;

        /**
         * Holds queued Events, is typed by the event class, and is set to null by stopThread.
         */
        private SimpleChannel channel;
        /** 访问现金器的反向链接。 **/
        private final PrepaidVirtualCashless cashless;

        /**
         * The thread name and log texts are built once, when the class is initialised.
         */
        private static String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
        };

        public EventThread(PrepaidVirtualCashless parent)
        {
            super(strings[1], true);
            cashless = parent;
            running = true;
            cancelled = false;
            // The Event class is looked up by name only once and cached in the outer static
            // eventClass; a missing class becomes NoClassDefFoundError through loadClass.
            channel = new SimpleChannel(eventClass != null ? eventClass : (eventClass = loadClass(strings[2])));
        }

        public void run()
        {
            // Events are handled one at a time, so an event queued during another event's wait
            // starts its own wait only after the earlier one is dispatched.
            while (running)
            {
                try
                {
                    if (!running)
                    {
                        return;
                    }
                    Event e = (Event) channel.getNext();
                    // The wait comes first, so the choices and error codes read in handleEvent are
                    // those present when the delay ends.
                    waitForOperation(e);
                    // After a cancel, the event becomes type 10 with value 2; type 10 matches no
                    // case, so handleEvent only logs it and value 2 is dispatched.
                    if (cancelled)
                    {
                        e = new Event(10, 2);
                    }

                    // The driver fields are updated before dispatch, so anything that reacts to
                    // the dispatched value sees the new balance, state and error code.
                    handleEvent(e);

                    if (null != e)
                    {
                        System.out.println(strings[4] + e.value);
                        // e.value may have been changed in handleEvent, for example to 7 when the
                        // balance is too low.
                        cashless.dispatchEvent(e.value);
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait is logged and the loop goes on; the interrupted event is
                    // neither handled nor dispatched.
                    System.out.println(strings[3]);
                    e.printStackTrace();
                }
            }
        }

        /**
         * 需要经过一段时间延时配合才能结束的事件，在此使用wait进行处理。
         *
         * @param e Event 需要等待的事件。
         * @throws InterruptedException 等待被中断产生的异常。
         */
        private void waitForOperation(Event e)
            throws InterruptedException
        {
            // Only these four types are delayed; others are handled at once. Object.wait(0) waits
            // until notified, so a timeout of 0 (for example 0 typed in the window) lasts until
            // cancel or stopThread.
            if (5 == e.type || 16 == e.type || 25 == e.type || 26 == e.type)
            {
                synchronized (this)
                {
                    this.wait(cashless.operationTimeout);
                }
            }
        }

        /**
         * 处理事件。
         * @param e Event 需要处理的事件。
         */
        private void handleEvent(Event e)
        {
            switch (e.type)
            {
                case 5:
                    System.out.println(strings[10] + e.value + strings[5] + 1);
                    //读取界面上输入的错误代码。
                    cashless.errorCode=parseErrorCode(cashless.errorFieldAuth);
                    // Only authorization code 1 tries to deduct; any other code is dispatched with
                    // the balance unchanged.
                    if (e.value == 1)
                    {
                    	// If the payable amount is below the requested amount, value 7 is
                    	// dispatched and neither the balance nor lastAuthorization changes.
                    	if(cashless.balance.subtract(DEDUCTED).compareTo(e.amount)<0){
                    		System.out.println(strings[7] + cashless.balance + strings[8] + e.amount);
                    		e.value = 7;
                    	}
                    	else
                    	{
                        // The check uses the payable amount, but the deduction subtracts the
                        // amount from the full balance; for example 30 from a balance of 100 whose
                        // payable part covers it leaves 70, lastAuthorization records 100, 30 and
                        // 70, and both labels are refreshed.
                        BigDecimal preBalance = cashless.balance;
                        BigDecimal deducted = e.amount;
                        BigDecimal afterBalance = preBalance.subtract(deducted);
                        StringBuffer fax = new StringBuffer();
                        fax.append(preBalance.toString()).append(""); //$NON-NLS-1$
                        fax.append(deducted.toString()).append(""); //$NON-NLS-1$
                        fax.append(afterBalance.toString()).append(strings[9]);
                        cashless.lastAuthorization = fax.toString();
                        cashless.balance = afterBalance;
                        cashless.balanceText.setText(afterBalance.toString());
                        cashless.payableText.setText(afterBalance.subtract(DEDUCTED).toString());
                    	}
                    }
                    break;
                case 16:
                    // The error code for a card check comes from the check panel's field.
                    cashless.errorCode=parseErrorCode(cashless.errorFieldCheck);
                    // Other statuses leave hasChecked as it was, so an earlier successful check
                    // still counts.
                    if (e.value == 8)
                    {
                        cashless.hasChecked = true;
                    }
                    break;
                case 25:
                    // changeState also writes the new state to the state file.
                    cashless.changeState(OPEN_DAY);
                    break;
                case 26:
                	cashless.changeState(CLOSE_DAY);
                    break;
                default:
                    System.out.println(strings[6] + e.type);
            }
        }

        //读取界面上输入的错误代码，不是数字时返回-1。
        private int parseErrorCode(JTextField aField)
        {

        	// For example, 42 gives 42, while an empty or non-numeric text is logged and gives -1;
        	// typing -1 gives the same result as invalid text.
        	String eCodeText=aField.getText();
        	int parsedECode;
        	try
        	{
        		parsedECode=Integer.parseInt(eCodeText);
        	}
        	catch(NumberFormatException nfe)
        	{
        		System.out.println(strings[0]+eCodeText);
        		return -1;
        	}
        	return parsedECode;

        }

        /**
         * 添加事件。
         * @param eventType int 事件类型。
         *
         * @param eventValue int 事件值。
         * @param amount BigDecimal 事件金额。
         */
        public synchronized void addEvent(int eventType, int eventValue, BigDecimal amount)
        {
            // Synchronized like cancel, so clearing the flag and queuing the event cannot
            // interleave with a cancel.
            Event e = new Event(eventType, eventValue);
            e.amount = amount;
            // A new event clears any earlier cancel, so a cancel of a finished operation does not
            // replace this one.
            cancelled = false;
            try
            {
                this.channel.put(e);
            }
            catch (ChannelException e1)
            {
                // A failed put is logged and the event is lost; the caller still returns 0.
                System.out.println(strings[11]);
                e1.printStackTrace(System.out);
            }
        }

        /**
         * 添加事件。其金额默认为null。
         * @param type int 事件类型。
         * @param value int 事件值。
         *
         * @see EventThread#addEvent(int, int, BigDecimal)
         */
        public void addEvent(int type, int value)
        {
            // The amount is left null; only type 5 reads it.
            addEvent(type, value, null);
        }

        /**
         * 取消事件的等待。
         */
        public synchronized void cancel()
        {
            // notify is enough because only the event thread waits on this monitor.
            this.cancelled = true;
            this.notify();
        }

        /**
         * 结束当前线程。
         */
        public void stopThread()
        {
            // The loop ends after the current iteration; notifyAll ends a pending wait early, and
            // that event is still handled and dispatched.
            running = false;
            channel = null;
            synchronized (this)
            {
                this.notifyAll();
            }
        }

        /**
         * A one-character input has its character XORed with 99; any other length is returned as
         * the same array, unchanged.
         */
        private static char[] decodeChars(String value) {
           char[] chars = value.toCharArray();
           if (chars.length == 1) {
               chars[0] = (char)(chars[0] ^ 99);
               return chars;
           }
           return chars;
        }

        // 解码混淆的字符串。
        private static String decodeString(char[] chars) {
           // Each character is XORed with one of five keys chosen by its index modulo 5, and the
           // result is interned.
           for (int i = 0, len = chars.length; i < len; i++) {
              int key;
              switch (i % 5) {
                 case 0: key = 84; break;
                 case 1: key = 109; break;
                 case 2: key = 104; break;
                 case 3: key = 71; break;
                 default: key = 99; break;
              }
              chars[i] = (char)(chars[i] ^ key);
           }
           return new String(chars).intern();
        }
    }

    /**
     * 事件结构类。
     */
    private static final class Event
    {
        /** 事件类型字段。 */
        private int type;
        /** 事件值字段。 */
        private int value;
        /** 事件金额字段。 */
        private BigDecimal amount;

        /**
         * 构造器。
         * @param type1 int
         * @param value1 int
         */
        public Event(int type1, int value1)
        {
            // The amount is set separately, and only by addEvent.
            type = type1;
            value = value1;
        }
    }

    /**
     * Maps OPEN_DAY to the open state 2 and CLOSE_DAY to the closed state 1, and persists each;
     * any other argument is logged and the unchanged state is rewritten.
     */
    private void changeState(int newState)
    {
        switch (newState)
        {
            case OPEN_DAY:
                state = 2;
                writeState();
                return;
            case CLOSE_DAY:
                state = 1;
                writeState();
                return;
            default:
                System.out.println(strings[65] + newState);
                writeState();
        }
    }

    /**
     * 将现金器状态写入到指定文件，模拟断电后数据保存。
     */
    private void writeState()
    {
        try
        {
            // false means the file is overwritten; write(int) writes one character whose code is
            // the state, so state 2 is stored as the character with code 2, which readState reads
            // back as 2.
            FileWriter w = new FileWriter(stateFile, false);
            w.write(state);
            w.close();
        }
        catch (IOException e)
        {
            System.out.println(strings[32]);
            e.printStackTrace();
        }
    }

    /**
     * 从指定文件读取现金器状态。
     */
    private void readState()
    {
        try
        {
            FileReader r = new FileReader(stateFile);
            // Reads that character back as its code, or -1 if the file is empty.
            state = r.read();
            r.close();
        }
        catch (IOException e)
        {
            System.out.println(strings[61]);
            e.printStackTrace();
        }
    }

    /**
     * 余额输入的监听器。
     */
    private final class BalanceListener
        implements ActionListener
    {
        private static String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
        };

        public void actionPerformed(ActionEvent e)
        {
            // Reached both by Enter in the balance field and by the button.
            String text = balanceText.getText();
            try
            {
                System.out.println(strings[1]+text);
                // Text that is not a number throws inside the try; the balance keeps its old value
                // and the field keeps the typed text.
                balance = new BigDecimal(text);
                // A balance whose payable part is zero or less is replaced by DEDUCTED, so the
                // payable label then shows zero.
                if (0 >= balance.subtract(DEDUCTED).
                    compareTo(NewPOSDriver.ZERO))
                {
                    balance = DEDUCTED;
                }
                payableText.setText(balance.subtract(DEDUCTED).toString());
                // Writes the value back in BigDecimal's own form, so +5 is shown as 5.
                balanceText.setText(balance.toString());
            }
            catch (Exception t)
            {
                System.out.println(strings[0]);
                t.printStackTrace(System.out);
            }
        }

        /**
         * Same scheme as the outer class: a single character is XORed with 41, and other lengths
         * are returned unchanged.
         */
        private static char[] decodeChars(String value) {
           char[] chars = value.toCharArray();
           if (chars.length == 1) {
               chars[0] = (char)(chars[0] ^ 41);
               return chars;
           }
           return chars;
        }

        // 解码混淆的字符串。
        private static String decodeString(char[] chars) {
           // Same mechanism with this class's five keys, chosen by index modulo 5.
           for (int i = 0, len = chars.length; i < len; i++) {
              int key;
              switch (i % 5) {
                 case 0: key = 50; break;
                 case 1: key = 110; break;
                 case 2: key = 102; break;
                 case 3: key = 74; break;
                 default: key = 41; break;
              }
              chars[i] = (char)(chars[i] ^ key);
           }
           return new String(chars).intern();
        }
    }

    /**
     * 授权的监听器。
     */
    private final class AuthorizationListener
    	implements ActionListener
    {
    	/**
    	 * Log prefix, built once when the class is initialised.
    	 */
    	private static String prefix=decodeString(decodeChars(""));
    	public void actionPerformed(ActionEvent e)
    	{
    		// The command is always one of the digit strings set in createAuthPanel, so the parse
    		// succeeds.
    		int authCode=Integer.parseInt(e.getActionCommand());
    		// The new value applies from the next authorizePayment call; already queued events
    		// keep their copied value.
    		authorization=authCode;
    		System.out.println(prefix+authorization);
    	}

        private static char[] decodeChars(String value) {
           char[] chars = value.toCharArray();
           if (chars.length == 1) {
               chars[0] = (char)(chars[0] ^ 37);
               return chars;
           }
           return chars;
        }

        // 解码混淆的字符串。
        private static String decodeString(char[] chars) {
           for (int i = 0, len = chars.length; i < len; i++) {
              int key;
              switch (i % 5) {
                 case 0: key = 95; break;
                 case 1: key = 127; break;
                 case 2: key = 107; break;
                 case 3: key = 30; break;
                 default: key = 37; break;
              }
              chars[i] = (char)(chars[i] ^ key);
           }
           return new String(chars).intern();
        }
    }

    /**
     * 卡检查动作的监听器。
     */
    private final class CheckCardListener
    	implements ActionListener
    {
    	public void actionPerformed(ActionEvent e)
    	{
    		// Applies from the next checkCard call, in the same way as for authorization.
    		int cardCode=Integer.parseInt(e.getActionCommand());
    		checkCardStatus=cardCode;
    	}

    }

    //界面操作的事件处理。
    public void actionPerformed(ActionEvent e)
    {
        // Commands come from the two radio buttons and from Enter in either error-code field.
        String type = e.getActionCommand();
        if (type.equals(AVAILABLE))
        {
            // Stores the same value init stores under this key.
            setData(strings[42], strings[46]);
        }
        else if (type.equals(ERROR))
        {
            // Stores the AVAILABLE constant itself under the key that init and the other branch
            // write.
            setData(strings[42], AVAILABLE);
        }
    }


    /**
     * Used to resolve the Event class for the channel; a missing class is rethrown as
     * NoClassDefFoundError carrying the original message.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

/**
 * A one-character input has its character XORed with 103; any other length is returned unchanged.
 */
private static char[] decodeChars(String value) {
   char[] chars = value.toCharArray();
   if (chars.length == 1) {
       chars[0] = (char)(chars[0] ^ 103);
       return chars;
   }
   return chars;
}
// 解码混淆的字符串。
private static String decodeString(char[] chars) {
   // XORs each character with one of five keys chosen by its index modulo 5, then interns the
   // result.
   for (int i = 0, len = chars.length; i < len; i++) {
      int key;
      switch (i % 5) {
         case 0: key = 17; break;
         case 1: key = 15; break;
         case 2: key = 84; break;
         case 3: key = 95; break;
         default: key = 103; break;
      }
      chars[i] = (char)(chars[i] ^ key);
   }
   return new String(chars).intern();
}

/**
 * Log texts, labels, layout constraints and data keys, read by index throughout the driver and
 * built during class initialisation.
 */
private static String[] strings = {
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars("")),
decodeString(decodeChars(""))
};

}
