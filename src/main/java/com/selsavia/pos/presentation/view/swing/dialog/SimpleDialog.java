package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.MultiLineLabelUI;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The SimpleDialog displays a possibly multi-line message.
 * 
 */
class SimpleDialog extends AbstractDialog {

  private final JPanel mainPanel;
  private final JLabel label;

  private String title;

  /**
   * Constructor.
   * 
   * @param parent
   */
  public SimpleDialog(JFrame parent, PosUiConfiguration config) {
    super(parent, config);
    this.pack();
    this.setLocationRelativeTo(parent);

    // Create the main panel
    mainPanel = new JPanel(new BorderLayout());
    label = new JLabel();
    // Multi-line label with automatic word wrap
    label.setUI(new MultiLineLabelUI().setAutoWordWrap(true));
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setVerticalAlignment(SwingConstants.CENTER);
    
    mainPanel.add(label);
  }

  /**
   * This method creates the panel that displays the message of the request.
   * 
   * @param request
   * 
   * @return a instance of JComponent showing the message.
   */
  @Override
  protected JComponent getDialogContents(UiRequest request) {
    ModalDialogProperties properties = request.getDialogProperties();
    // Extract the message from the request first.
    String msg = properties.getMessage();
    msg = (msg == null) ? "" : msg;
    
    // Compute a basic good size relative to the owner
    int w = (int) (this.getOwner().getWidth() / 2.5);
    int h = (int) (this.getOwner().getHeight() / 3.5);
    
    // Take into account the contents
    String fakeMsg = StringHelper.convertToFakeLineFeeds(msg);
    String[] lines = StringHelper.splitOnFakeLineFeeds(fakeMsg);
    label.setText(fakeMsg);
    label.setFont(getConfig().getDefaultFont());
    Dimension d = MultiLineLabelUI.computeMultiLineDimension(label.getFontMetrics(label.getFont()), lines);
    if (d.height > h) h = d.height;

    mainPanel.setPreferredSize(new Dimension(w, h));
    
    // Check if we have a custom title otherwise we use a default one
    Object[] options = properties.getOptions();
    if (options != null && options.length >= 1 && options[0] instanceof String) {
      this.title = (String) options[0];
    }
    else {
      this.title = I18nMessage.getInstance().getResourceMessage(defaultTitleKey);
    }

    return mainPanel;
  }

  @Override
  protected String getDialogTitle() {
    return this.title;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    setResponse(new Integer(e.getActionCommand()));
    endDialog();
  }

  // ///////////////////////////////////////////////////////////////////////////
  //                 P R I V A T E S E C T I O N 
  // ///////////////////////////////////////////////////////////////////////////

  private static String defaultTitleKey = decode(toChars(""));

  private static String decode(char[] coded) {
    char decoded[] = coded;
    int decodedLen = decoded.length;
    for (int i = 0; i < decodedLen; ++i) {
      switch (i % 5) {
        case 0: decoded[i] ^= 125; break;
        case 1: decoded[i] ^= 74; break;
        case 2: decoded[i] ^= 30; break;
        case 3: decoded[i] ^= 91; break;
        default: decoded[i] ^= 83;
      }
    }
    return new String(decoded).intern();
  }

  private static char[] toChars(String data) {
    char[] coded = data.toCharArray();
    if (coded.length == 1) {
      coded[0] ^= 83;
    }
    return coded;
  }
  
}
