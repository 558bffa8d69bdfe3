package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.MultiLineLabelUI;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
<p>
Representa el dialogo de una calculadora para ser usado en el modo gráfico con Swing.
</p>
 */
final class CalculatorDialog extends AbstractDialog {

  /**
   * Posicion en las opciones del formato en que se devolvera el valor del
   * dialogo de la calculadora.
   */
  public static final int OPTION_OUTPUT_FORMAT = 0;

  /**
   * Valor inicial que se asignara al resultado. Debe ser del mismo tipo del
   * valor de retorno indicado en OPTION_OUTPUT_FORMAT.
   */
  public static final int OPTION_INITIAL_VALUE = 1;

  /**
   * Indica que el display debe enmascarar los caracteres mostrados usando el
   * carácter indicado por la constante PASSWORD_CHARACTER.
   */
  public static final int OPTION_IS_PASSWORD = 2;

  /**
   * String que sera utilizado como máscara en el momento de mostrar por pantalla algún valor número previamente ingresado.
   */
  public static final int OPTION_INPUT_MASK = 3;

  /**
   * El carácter usado para enmascarar las entradas del usuario.
   */
  private static final char PASSWORD_CHARACTER = '*';

  private final static String BUTTON_PREFIX = decodeString(decodeChars(""));

  private static final Color DEFAULT_BUTTON_BACKGROUND = new Color(212, 208, 200);

  private JPanel panMain = new JPanel();

  private JPanel panNorth = new JPanel();

  private JPanel panCenter = new JPanel();

  private JPanel panSouth = new JPanel();

  private JTextField display = new JTextField();

  private JLabel lblMessage = new JLabel();

  private Font displayFont;

  private int outputFormat;

  private int maxLength = -1;

  private String pressedNumbers;

  private String inputMask;

  private CalculatorButton clearButton;

  private CalculatorButton enterButton;

  private boolean password;

  private boolean hasCreatedButtons = true;

  /**
   * Constructor.
   *
   * @param owner el parent de este dialog
   * @param config el objeto con la configuracion
   */
	 public CalculatorDialog(JFrame owner, PosUiConfiguration config) {
		 super(owner, config);
     panMain.setLayout(new BorderLayout());
     panNorth.setLayout(new BorderLayout());
     panCenter.setLayout(new GridLayout(4, 3));
     panSouth.setLayout(new BorderLayout());
     panMain.add(panNorth, texts[5]);
     panMain.add(panCenter, CalculatorDialog.texts[4]);
     panMain.add(panSouth, CalculatorDialog.texts[1]);
     lblMessage.setUI(new MultiLineLabelUI().setAutoWordWrap(true));
     createDisplay();
     createMessageArea();
     createButtons();
	 }

  /**
   * Obtiene el titulo del dialogo.
   *
   * @return el titulo del dialogo
   */
  protected String getDialogTitle() {
    return I18nMessage.getInstance().getResourceMessage(CalculatorDialog.texts[0]);
  }

  /**
   * Muestra el contenido de la calculadora.
   *
   * @param request el contenido del request de la llamada
   * @return el componente con el contenido
   */
  protected JComponent getDialogContents(UiRequest request){
	  ModalDialogProperties dialogProperties = request.getDialogProperties();

    display.setText("");

    Object[] options = (Object[])dialogProperties.getOptions();

    outputFormat = ((Integer)options[OPTION_OUTPUT_FORMAT]).intValue();
    String initialValue = (String)options[OPTION_INITIAL_VALUE];
    password = ((Boolean)options[OPTION_IS_PASSWORD]).booleanValue();
    inputMask = (String)options[OPTION_INPUT_MASK];
    pressedNumbers = "";
    addDigitOnDisplay(initialValue, false);
    maxLength = dialogProperties.getMaxText();

    Dimension frameDimension = getConfig().getFrameDimension();
    int panelWidth = frameDimension.width/24*9;
    int panelHeight = frameDimension.height/24*14;
    panMain.setPreferredSize(new Dimension(panelWidth, panelHeight));

    displayMessage(dialogProperties.getMessage());
    return panMain;
  }

  /**
   * Determina si el botón Enter puede ser oprimido para terminar la entrada. Si el usuario no ha entrado nada, entonces el botón Enter está deshabilitado.
   */
  private void checkEnterButton() {
    if (pressedNumbers.length()==0)
      enterButton.setEnabled(false);
    else
      enterButton.setEnabled(true);
  }

  private void displayMessage(String message) {
    String formatted = StringHelper.convertToFakeLineFeeds(message);
    lblMessage.setText(formatted);
    lblMessage.setFont(getConfig().getDefaultFont());
  }

  protected JComponent createDialogButtonArea(ModalDialogProperties modal){
    return null;
  }

  /**
   * Crea el area del display.
   */
  private void createDisplay() {
    display.setEditable(false);
    display.setBackground(Color.white);
    display.setHorizontalAlignment(JTextField.TRAILING);
    display.setPreferredSize(new Dimension(0, getConfig().getFrameDimension().height/12));
    JPanel panDisplay = new JPanel(new BorderLayout());
    panDisplay.add(display, CalculatorDialog.texts[1]);
    panDisplay.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panNorth.add(panDisplay, CalculatorDialog.texts[1]);
    if (displayFont==null){
      Font defaultFont = getConfig().getDefaultFont();
      displayFont = defaultFont.deriveFont(defaultFont.getSize2D()+6);
    }
    display.setFont(displayFont);
  }

  /**
   * Crea los botones de la calculadora.
   */
  private void createButtons() {
    if (hasCreatedButtons) {
      hasCreatedButtons = true;
      panCenter.removeAll();
      panCenter.add(createCalculatorButton(CalculatorDialog.texts[16], CalculatorButton.NUMERIC_BUTTON));
      panCenter.add(createCalculatorButton(CalculatorDialog.texts[15], CalculatorButton.NUMERIC_BUTTON));
      panCenter.add(createCalculatorButton(CalculatorDialog.texts[11], CalculatorButton.NUMERIC_BUTTON));
      panCenter.add(createCalculatorButton(CalculatorDialog.texts[9], CalculatorButton.NUMERIC_BUTTON));
      panCenter.add(createCalculatorButton(CalculatorDialog.texts[10], CalculatorButton.NUMERIC_BUTTON));
      panCenter.add(createCalculatorButton(CalculatorDialog.texts[14], CalculatorButton.NUMERIC_BUTTON));
      panCenter.add(createCalculatorButton(CalculatorDialog.texts[12], CalculatorButton.NUMERIC_BUTTON));
      panCenter.add(createCalculatorButton(CalculatorDialog.texts[7], CalculatorButton.NUMERIC_BUTTON));
      panCenter.add(createCalculatorButton(CalculatorDialog.texts[8], CalculatorButton.NUMERIC_BUTTON));
      clearButton = createCalculatorButton(CalculatorDialog.texts[2], CalculatorButton.CLEAR_BUTTON);
      panCenter.add(clearButton);
      panCenter.add(createCalculatorButton(CalculatorDialog.texts[13], CalculatorButton.NUMERIC_BUTTON));
      enterButton = createCalculatorButton(CalculatorDialog.texts[6], CalculatorButton.ENTER_BUTTON);
      panCenter.add(enterButton);
    }
  }

  /**
   * Crea el area de mensaje
   */
  private void createMessageArea(){
    PosUiConfiguration config = getConfig();
    lblMessage.setOpaque(true);
    lblMessage.setBackground(config.getMessageIndicatorAlertBackground());
    lblMessage.setForeground(config.getMessageIndicatorAlertForeground());
    lblMessage.setHorizontalAlignment(JLabel.CENTER);
    int areaHeight = getConfig().getFrameDimension().height/9;
    lblMessage.setPreferredSize(new Dimension(0, areaHeight));
    panSouth.add(lblMessage);
  }

  /**
   * Agrega un digito al display.
   */
  void addDigitOnDisplay(String n, boolean fromKeypad) {
    pressedNumbers = pressedNumbers.trim();
    int keyPadDigitLimit = getConfig().getKeyPadDigitLimit();
    if (outputFormat == 1 && pressedNumbers.length() >= keyPadDigitLimit)
      return;
    if (maxLength > -1 && pressedNumbers.length() >= maxLength)
      return;
    pressedNumbers = pressedNumbers + n;
    if (isPassword()) {
      for (int i = 0; i < n.length(); i++)
        display.setText(display.getText() + PASSWORD_CHARACTER);
    } else {
      if (outputFormat == 1)
        pressedNumbers = NumberHelper.formatAsCalculatorDisplay(pressedNumbers, inputMask, fromKeypad);
      display.setText(pressedNumbers);
    }
    if (!pressedNumbers.trim().equals("")) {
      clearButton.setText(I18nMessage.getInstance().getResourceMessage(texts[3]));
    } else {
      clearButton.setText(I18nMessage.getInstance().getResourceMessage(texts[2]));
    } // if
    checkEnterButton();
  }

  /**
   * Limpia el display.
   */
  public void clearDisplay() {
    if (pressedNumbers.equals("")) {
      setResponse("");
      endDialog();
    } else {
      clearButton.setText(I18nMessage.getInstance().getResourceMessage(texts[2]));
      pressedNumbers = "";
      display.setText("");
      checkEnterButton();
    } // if
  }

  /**
   * @param e El evento
   */
  public void actionPerformed(ActionEvent e) {
    if (pressedNumbers.equals("")) {
      setResponse(pressedNumbers);
      endDialog();
    } else {
      if (outputFormat == 1)
        setResponse(NumberHelper.toRealNumber(pressedNumbers));
      else
        setResponse(pressedNumbers);
      endDialog();
    } // if
  }

  /**
   * Crea un boton.
   */
  private CalculatorButton createCalculatorButton(String caption, int type) {
    CalculatorButton btn = new CalculatorButton(this, type);
    btn.setText(I18nMessage.getInstance().getResourceMessage(caption));
    btn.setName(BUTTON_PREFIX + caption);
    return btn;
  }

  protected boolean isPassword() {
    return password;
  }

  /**
   * Clase interna que sirve como los botones de la calculadora.
   */
  static class CalculatorButton extends JButton {

    private static final int NUMERIC_BUTTON = 0;

    private static final int CLEAR_BUTTON = 1;

    private static final int ENTER_BUTTON = 2;

    private final CalculatorDialog dialog;

    public CalculatorButton(final CalculatorDialog dialog, final int type) {
      super();
      this.dialog = dialog;
      setOpaque(true);
      setBackground(DEFAULT_BUTTON_BACKGROUND);
      setHorizontalAlignment(JLabel.CENTER);
      setBorder(BorderFactory.createEtchedBorder());
      if (dialog.isPassword()) {
        setFocusable(false);
        setContentAreaFilled(false);
      } // if

      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          switch (type) {
            case NUMERIC_BUTTON:
              numericAction();
              break;
            case CLEAR_BUTTON:
              clearAction();
              break;
            case ENTER_BUTTON:
              enterAction(e);
              break;
          } // switch
        } // actionPerformed
      } // new ActionListener
      ); // setActionListener
    }

    /**
     * Maneja los eventos del tipo de boton Enter.
     */
    final void enterAction(ActionEvent e) {
      dialog.actionPerformed(e);
    }

    /**
     * Maneja los eventos del tipo de boton Clear.
     */
    protected void clearAction() {
      dialog.clearDisplay();
    }

    /**
     * Maneja los eventos del tipo de boton numérico.
     */
    protected void numericAction() {
      dialog.addDigitOnDisplay(getText(), true);
    }

  } // CalculatorButton

  private static String[] texts = {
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

  // Decodifica las cadenas internas de la clase.
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if(chars.length==1) chars[0] = (char)(chars[0] ^ 109);
    return chars;
  }

  private static String decodeString(char[] encode) {
    char[] decode = encode;
    for (int i = 0, l = decode.length; i < l; i++) {
      switch(i%5) {
        case 0: decode[i] = (char)(decode[i] ^ 5 ); break;
        case 1: decode[i] = (char)(decode[i] ^ 102); break;
        case 2: decode[i] = (char)(decode[i] ^ 78); break;
        case 3: decode[i] = (char)(decode[i] ^ 17); break;
        default: decode[i] = (char)(decode[i] ^ 109); break;
      }
    }
    return new String(decode).intern();
  }

}
