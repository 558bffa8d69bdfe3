package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
<p>
Provee la funcionalidad generica y abstracta de los dialogos de la aplicacion
para que extiendan esta clase, definiendo el tipo de layout que utilizaran por
medio de implementar el metodo createDialogContents para mostrar el dialogo
deseado.
</p>
 */
abstract class AbstractDialog extends JDialog implements ActionListener {

  private final static Log LOG;

  /**
   * El parent de este dialog
   */
  final JFrame owner;

  /**
   * El objeto de configuracion
   */
  private final PosUiConfiguration config;

  /**
   * El objeto de retorno.
   */
  private Object response;

  /*
   * El requerimiento que viene de UiCallbackHandler
   */
  private UiRequest request = null;

  /**
   * Almacenará la posición del evento iniciado por el mouse
   */
  int eventPositionX, eventPositionY;

  /**
   * Constructor.
   *
   * @param owner el parent de este dialog
   */
  public AbstractDialog(JFrame owner, PosUiConfiguration config) {
    super(owner, true);
    this.owner = owner;
    this.config = config;
    setTitle(getDialogTitle());
    setResizable(false);
    setUndecorated(true);
    ((JComponent)getContentPane()).setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setCursor(owner.getCursor());
  }

  /**
   * Obtiene el request.
   */
  public UiRequest getUIRequest() {
    return request;
  }

  /**
   * Establece el request.
   *
   * @param request el request
   */
  void setUiRequest(UiRequest request) {
    this.request = request;
  }

  /**
   * Inicia el dialogo.
   *
   * @param request el request
   */
  public Object initDialog(UiRequest request) {
    this.request = request;
    final ModalDialogProperties dialogProperties = request.getDialogProperties();
    setResponse(null);
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          setupDialog(dialogProperties);
          show();
        }
      });
    } catch (InterruptedException e) {
      // OK
    } catch (InvocationTargetException e) {
      AbstractDialog.LOG.error(AbstractDialog.texts[0], e);
    }
    return getResponse();
  }

  /**
   * Realiza la configuracion del dailogo.
   *
   * @param dialogProperties el request del dialogo
   */
  void setupDialog(ModalDialogProperties dialogProperties) {
    getContentPane().removeAll();

    JComponent buttonArea = createDialogButtonArea(dialogProperties);
    if(buttonArea!=null)
      getContentPane().add(buttonArea, AbstractDialog.texts[2]);

    JComponent dialogContent = getDialogContents(request);
    if(!dialogProperties.getHideDialogContent())
      getContentPane().add(dialogContent);

    JComponent dialogTitle = createDialogTitle(dialogProperties);
    if(dialogTitle!=null) {
      createDragAndDrop(dialogTitle); // Panel arrastre de componentes en JFrame
      getContentPane().add(dialogTitle, AbstractDialog.texts[1]);
    }

    pack();
    centerDialogOn(owner, this);
  }

  /**
   * Crear el área del título de la ventana
   *
   * @param dialogProperties las propiedades del dialogo
   * @return el area donde se mostrara el titulo
   */
  protected JComponent createDialogTitle(ModalDialogProperties dialogProperties) {

    dialogProperties.toString();

    JPanel dialogTitle = new JPanel(new BorderLayout());
    dialogTitle.setBackground(Color.BLACK);
    JLabel lblTitle = new JLabel(getDialogTitle());
    lblTitle.setForeground(Color.ORANGE);
    lblTitle.setFont(config.getDefaultFont());
    lblTitle.setVerticalAlignment(lblTitle.CENTER);
    lblTitle.setHorizontalAlignment(lblTitle.LEFT);
    lblTitle.setHorizontalTextPosition(lblTitle.LEFT);
    lblTitle.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    dialogTitle.add(lblTitle);

    int dialogTitleHeight = owner.getHeight()/25;

    dialogTitle.setPreferredSize(new Dimension(3, dialogTitleHeight));

    return dialogTitle;
  }

  /**
   * Crear el area de botones.
   *
   * @param options las propiedades del dialogo
   * @return el area donde de botones
   */
  protected JComponent createDialogButtonArea(ModalDialogProperties options){
    int buttonsByLine = options.getButtonsByLine();
    String[] buttonsCaption = options.getButtonsCaption();

    JPanel buttonArea = null;
    if (buttonsByLine>1)
      buttonArea = new JPanel(new GridLayout(0, buttonsByLine, 2, 2));
    else
      buttonArea = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 5));

    int width = owner.getWidth()/6;
    int height = owner.getHeight()/15;
    Dimension buttonSize = new Dimension(width, height);

    for (int i = 0; i < buttonsCaption.length; i++) {
      if(buttonsCaption[i]!=null) {
        JButton btn = new JButton(buttonsCaption[i]);
        btn.addActionListener(this);
        btn.setActionCommand(i+"");
        btn.setPreferredSize(buttonSize);
        btn.setFont(config.getDefaultFont());

        try {
          if (options.getButtonFgColor()!=null && options.getButtonFgColor().length > i) {
            // Para evitar problemas con colores de los botones en algunas PDAs
            btn.setBorder(BorderFactory.createEmptyBorder());
            btn.setForeground(Color.decode(options.getButtonFgColor()[i]));
          }
          if (options.getButtonBgColor()!=null && options.getButtonBgColor().length > i)
            btn.setBackground(Color.decode(options.getButtonBgColor()[i]));
        } catch(Throwable t) {
          t.printStackTrace(System.out);
        }

        buttonArea.add(btn);
      }
    }

    return buttonArea;
  }

  /**
   * Finaliza el dialogo mostrado.
   */
  public Object endDialog() {
    setVisible(false);
    return getResponse();
  }

  /**
   * Obtiene el objeto de retorno.
   */
  protected Object getResponse() {
    return response;
  }

  /**
   * Almacena el objeto de retorno.
   *
   * @param response el objeto de retorno
   */
  protected void setResponse(Object response) {
    this.response = response;
  }

  /**
   * Metodo en el que los subtipos de esta clase, mostraran los botones, las opciones, el mensaje o display u otros componentes que dicte el dialog en cuestion.
   *
   * @return el componente JComponent que será desplegado en el dialogo para que este funcione 'a medida'.
   */
  protected abstract JComponent getDialogContents(UiRequest request);

  /**
   * Obtiene el titulo del dialogo.
   *
   * @return el titulo del dialogo
   */
  protected abstract String getDialogTitle();

  /**
   * Recupera el frame de este dialogo.
   *
   * @return el frame del dialogo.
   */
  protected JFrame getDialogFrame() {
    return owner;
  }

  /**
   * Centra un componente sobre otro.
   *
   * @param container el primer componente
   * @param component el segundo completente
   */
  protected void centerDialogOn(Component container, Component component) {
    Rectangle bounds = container.getBounds();
    int width = component.getWidth();
    int height = component.getHeight();
    component.setLocation((bounds.width - width) / 2 + bounds.x, (bounds.height - height) / 2 + bounds.y);
  }

  /**
   * Configura un componente para que se mueva dentro del limite de otro.
   *
   * @param component el componente
   */
  protected void createDragAndDrop(Component component) {
    component.addMouseMotionListener(new MouseMotionAdapter() {
      /**
       * Mueve el dialogo siguiendo el arrastre sin que salga de los limites
       * del frame.
       *
       * @param e el evento
       */
      public void mouseDragged(MouseEvent e) {
        int x = Math.max(Math.min(getX() + (e.getX() - eventPositionX), owner.getWidth() + owner.getX() - getWidth()), owner.getX());
        int y = Math.max(Math.min(getY() + (e.getY() - eventPositionY), owner.getHeight() + owner.getY() - getHeight()), owner.getY());
        setLocation(x, y);
      }
    });
    /**
     * Fija la posicion del evento de arrastre en el panel.
     */
    component.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // La posicion del evento
        eventPositionX = e.getX();
        eventPositionY = e.getY();
      }
    });
  }

  /**
   * Obtiene el objeto con la configuracion.
   *
   * @return el objeto de configuracion
   */
  protected final PosUiConfiguration getConfig() {
    return config;
  }

  static Class abstractDialogClass;

 static Class loadClass(String className) {
   Class aClass = null;
		try {
			aClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return aClass;
	}

  private static String[] texts = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  static {
    LOG = LogFactory.getLog(abstractDialogClass == null ? (abstractDialogClass = loadClass(decodeString(decodeChars("")))) : abstractDialogClass);
  }

  // Decodifica las cadenas internas de la clase.
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if(chars.length==1) chars[0] = (char)(chars[0] ^ 9);
    return chars;
  }

  private static String decodeString(char[] encode) {
    char[] decode = encode;
    for (int i = 0, l = decode.length; i < l; i++) {
      switch(i%5) {
        case 0: decode[i] = (char)(decode[i] ^ 1 ); break;
        case 1: decode[i] = (char)(decode[i] ^ 90); break;
        case 2: decode[i] = (char)(decode[i] ^ 82); break;
        case 3: decode[i] = (char)(decode[i] ^ 127); break;
        default: decode[i] = (char)(decode[i] ^ 9); break;
      }
    }
    return new String(decode).intern();
  }

}
