/*
 * Recall dialog that lists the order ids of an IRecallProvider and previews the selected entry,
 * either as a sale in a SalePanel or as receipt text in a ReceiptPanel. getDialogContents reads
 * the provider, the receipt flag, an optional script and an optional type from the request
 * options. It hands them to RecallPanel.loadIdList, which fills the list, selects the provider's
 * initial index and shows that entry. Mouse releases on the list show the selection again. OK
 * answers either the invoice text or the view of the selected id, and every button closes the
 * dialog.
 */
package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.datatypes.IRecallProvider;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.report.ReportRequest;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.UiHelper;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.report.PosReportProcessor;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;
import com.selsavia.pos.presentation.view.swing.SalePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class RecallDialog extends AbstractDialog {
  /**
   * The only action command handled; any other button closes the dialog without a response being
   * set here.
   */
  private static final int BUTTON_OK = 0;

  /**
   * Built once and reused; each request replaces its contents through loadIdList.
   */
  private RecallPanel recallerPanel = null;

  private static final Log LOG = LogFactory.getLog(RecallDialog.class);

  public RecallDialog(JFrame parent, PosUiConfiguration config) {
    super(parent, config);
    recallerPanel = new RecallPanel(this, config);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    switch (Integer.parseInt(e.getActionCommand())) {
    case BUTTON_OK:
      int idx = recallerPanel.getSelectedIndex();
      // The id is fetched again from the provider by list index, so the list and the provider must
      // still hold the same ids in the same order.
      String selectedId = recallerPanel.getObserver().getOrderIds()[idx];
      // Whether the answer is the invoice String from getInvoice or the IView from getView depends
      // on the receipt type passed in option 3.
      if (recallerPanel.isInvoice()) {
        setResponse(recallerPanel.getObserver().getInvoice(selectedId));
      }
      else {
        setResponse(recallerPanel.getObserver().getView(selectedId));
      }
      break;
    }
    endDialog();
  }

  @Override
  protected javax.swing.JComponent createDialogButtonArea(
      ModalDialogProperties properties) {
    JComponent retval = super.createDialogButtonArea(properties);
    Component c[] = retval.getComponents();
    // Every button gets the same size, an eighth of the owner width by a fifteenth of its height;
    // an 800x600 owner gives 100x40 buttons. Each child of the button area must be a JComponent
    // for the cast below.
    int w = getOwner().getWidth() / 8;
    int h = getOwner().getHeight() / 15;
    Dimension d = new Dimension(w, h);
    for (int i = 0; i < c.length; ++i) {
      ((JComponent) c[i]).setPreferredSize(d);
    }
    return retval;
  }

  @Override
  protected JComponent getDialogContents(UiRequest request) {
    ModalDialogProperties properties = request.getDialogProperties();
    IRecallProvider observer = (IRecallProvider) properties.getOptions()[0];
    // Option 1 must be a String; receipt mode is on when it matches trueMarker, ignoring case.
    // Options 2 and 3 may be absent and then become null.
    boolean asReceipt = ((String) properties.getOptions()[1]).equalsIgnoreCase(trueMarker);
    String script = (String) (properties.getOptions().length > 2 ? properties.getOptions()[2]
        : null);
    String type = (String) (properties.getOptions().length > 3 ? properties.getOptions()[3]
        : null);

    Dimension d = this.getConfig().getFrameDimension();
    // Compute a basic good size relative to the frame
    int w = (int) (d.width * 0.75);
    // An 800x600 frame gives a 600x420 panel.
    int h = (int) (d.height * 0.7);
    recallerPanel.setPreferredSize(new Dimension(w, h));

    recallerPanel.loadIdList(observer, asReceipt, script, type);
    return recallerPanel;
  }

  @Override
  protected String getDialogTitle() {
    return "";
  }

  @Override
  protected JComponent createDialogTitle(ModalDialogProperties properties) {
    // We don't display the default top title
    return null;
  }

  ///////////////////////////////////////////// Inner classes

  static class RecallPanel extends JPanel {
    /**
     * Holds the order ids in the provider's order, so list indexes line up with getOrderIds.
     */
    JList idPanel = null;
    private SalePanel salePanel = null;
    ReceiptPanel receiptPanel = null;
    private javax.swing.JPanel secondPanel = null;
    /**
     * Set at the start of loadIdList, before the list model changes, because both list listeners
     * read it.
     */
    IRecallProvider observer = null;

    private final RecallDialog owner;
    /**
     * The view last shown; showView redraws only when a different instance arrives, and loadIdList
     * clears it so the next pick redraws.
     */
    private IView lastView = null;
    private boolean asReceipt = false;
    private JScrollPane scroller = null;
    private String script = null;
    private String receiptType = null;

    public IRecallProvider getObserver() {
      return observer;
    }

    /**
     * Four constants decoded at class load: entries 0 and 1 are the receipt types treated as
     * invoices, and entries 2 and 3 are the layout positions of the preview and the list.
     */
    private static String[] names = { decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

    public boolean isInvoice() {
      // True only for a non-null receipt type equal to names[0] or names[1]; such entries are
      // shown through getInvoice instead of getView.
      if (this.receiptType != null && (this.receiptType.equals(names[1]) || this.receiptType.equals(names[0])))
        return true;
      return false;
    }

    public RecallPanel(RecallDialog owner, PosUiConfiguration config) {
      super();

      this.owner = owner;

      this.setLayout(new BorderLayout());

      idPanel = new JList();
      idPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
      scroller = new JScrollPane();
      scroller.getViewport().setView(idPanel);
      scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scroller.setBorder(BorderFactory.createLineBorder(Color.GRAY));
      scroller.setAutoscrolls(true);
      scroller.setBorder(BorderFactory.createEmptyBorder());
      UiHelper.customizeScrollBar(scroller);
      
      JPanel firstPanel = new JPanel(new BorderLayout());
      firstPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
      firstPanel.add(scroller);

      // Adding a component already in this panel moves it, so the constraint-bearing adds further
      // down decide where the list and the preview end up.
      this.add(firstPanel);

      // Both preview panels are built up front; loadIdList puts one of them into secondPanel,
      // depending on the receipt flag.
      receiptPanel = new ReceiptPanel();

      salePanel = new SalePanel(config, 2);

      secondPanel = new JPanel(new BorderLayout());
      secondPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.add(secondPanel);

      this.add(firstPanel, names[3]);
      this.add(secondPanel, names[2]);

      addListeners();
    }

    private void addListeners() {
      // Shows the selection again on every mouse release. Invoices go straight to the receipt
      // panel, bypassing the lastView check in showView.
      idPanel.addMouseListener(new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
          if (isInvoice()) {
            receiptPanel.showInvoice(observer.getInvoice((String) idPanel.getSelectedValue()));
            return;
          }
          showView(observer.getView((String) idPanel.getSelectedValue()));
        }
      });

      idPanel.addListSelectionListener(new ListSelectionListener() {
        // The listener acts only on its first event for the panel's lifetime; after that, only
        // mouse releases and loadIdList refresh the preview.
        private boolean firstCall = true;

        public void valueChanged(ListSelectionEvent e) {
          if (firstCall) {
            firstCall = false;
            if (isInvoice()) {
              receiptPanel.showInvoice(observer.getInvoice((String) idPanel.getSelectedValue()));
              return;
            }
            showView(observer.getView((String) idPanel.getSelectedValue()));
          }
        }
      });
    }

    final void showView(IView view) {
      // The identity comparison skips redrawing when the same view instance is shown twice in a
      // row. updateUI runs in both modes.
      if (lastView == null || view != lastView) {
        if (asReceipt) {
          // Receipt mode renders a clone of the view through the report script and the receipt
          // type given to loadIdList.
          receiptPanel.showView(view.clone(true), script, receiptType);
        } else {
          salePanel.loadView(view.clone(true));
        }
        salePanel.updateUI();
      }
      lastView = view;
    }

    public int getSelectedIndex() {
      return idPanel.getSelectedIndex();
    }

    public void loadIdList(IRecallProvider observer, boolean asReceipt, String script, String type) {
      this.observer = observer;
      this.asReceipt = asReceipt;
      this.script = script;
      this.receiptType = type;
      String orderIds[] = observer.getOrderIds();

      // Use the pick list font
      Font listFont = owner.getConfig().getPickListFont();
      idPanel.setFont(listFont);
      DefaultListModel model = new DefaultListModel();
      for (int i = 0; i < orderIds.length; ++i) {
        model.addElement(orderIds[i]);
      }
      idPanel.setModel(model);
      // Selection follows the provider's initial index, and the scroll offset puts that row at the
      // top using the font height as the row height: row 6 with a 20-pixel font scrolls to y=120.
      int initialIndex = observer.getInitialIndex();
      idPanel.setSelectedIndex(initialIndex);
      // Scroll the list so that the initial selection is at the top
      FontMetrics fm = idPanel.getFontMetrics(listFont);
      int height = fm.getHeight();
      Point p = new Point(0, initialIndex * height);
      scroller.getViewport().setViewPosition(p);

      // Swaps the preview to the panel that matches the receipt flag of this request.
      secondPanel.removeAll();
      if (asReceipt) {
        secondPanel.add(receiptPanel);
      } else {
        secondPanel.add(salePanel);
      }
      secondPanel.validate();
      secondPanel.updateUI();

      // Display the initially selected entry
      if (isInvoice()) {
        receiptPanel.showInvoice(observer.getInvoice((String) idPanel.getSelectedValue()));
      }
      else {
        // Non-invoice entries are looked up through orderIds by the selected index, so a valid
        // initial selection is needed here.
        showView(observer.getView(orderIds[idPanel.getSelectedIndex()]));
      }

      // Force a re-rendering on the next selection
      lastView = null;
    }

    /**
     * Returns the characters of data. A one-character array is first XORed with 52, and decode
     * then XORs it again with its position-0 key.
     */
    private static char[] toChars(String data) {
      char[] coded = data.toCharArray();
      if (coded.length == 1) {
        coded[0] ^= 52;
      }
      return coded;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 (60, 94, 38, 6, 52),
     * then interns the result.
     */
    private static String decode(char[] coded) {
      char decoded[] = coded;
      int decodedLen = decoded.length;
      for (int i = 0; i < decodedLen; ++i) {
        switch (i % 5) {
        case 0:
          decoded[i] ^= 60;
          break;
        case 1:
          decoded[i] ^= 94;
          break;
        case 2:
          decoded[i] ^= 38;
          break;
        case 3:
          decoded[i] ^= 6;
          break;
        default:
          decoded[i] ^= 52;
        }
      }
      return new String(decoded).intern();
    }

  }

  /**
   * Read-only, white text area in a scroll pane that shows receipt or invoice text.
   */
  static class ReceiptPanel extends JScrollPane {

    private JTextArea textArea = null;

    private ReceiptPanel() {
      // The font spec comes from a PosDB parameter, with texts[1] as its default, and is parsed by
      // Font.decode.
      String fontName = PosDB.getInstance().getParameter(texts[2],
          texts[0], texts[1]);
      setBorder(null);
      textArea = new JTextArea();
      textArea.setFont(Font.decode(fontName));
      textArea.setEditable(false);
      textArea.setBackground(Color.WHITE);
      // Selection and caret colours match the background, so neither shows on the text.
      textArea.setSelectionColor(Color.WHITE);
      textArea.setCaretColor(Color.WHITE);
      setViewportView(textArea);
    }

    /**
     * Puts the view's XML into the session context under texts[3], then requests a report of data
     * type 16 for this POS with the given script. Printer control characters are stripped before
     * display; any exception is logged and texts[5] is shown instead.
     */
    private void showView(IView view, String script, String type) {
      try {
        SessionContext.getInstance().set(texts[3], view.toXML());

        ReportRequest rr = new ReportRequest();
        rr.setDataTypes(16);
        rr.setReportScript(script);
        rr.setServiceList(new String[] { SystemHelper.getRegister().getPosId() });
        String text = NPSProcessor.cleanPrinterControlChar(PosReportProcessor.getInstance().requestReport(rr)
            .toString());
        textArea.setText(text);
      } catch (Exception e) {
        LOG.error(texts[4], e);
        textArea.setText(texts[5]);
      }
    }

    /**
     * The text is already prepared, so only printer control characters are stripped from it. On
     * failure the error is logged and texts[5] is shown.
     */
    final void showInvoice(String text) {
      try {
        ReportRequest rr = new ReportRequest();
        rr.setDataTypes(16);
        rr.setServiceList(new String[] { SystemHelper.getRegister().getPosId() });
        text = NPSProcessor.cleanPrinterControlChar(text);
        textArea.setText(text);
      } catch (Exception e) {
        LOG.error(texts[4], e);
        textArea.setText(texts[5]);
      }
    }

    /**
     * Six constants decoded at class load: the font parameter keys and default, the session key
     * for the view XML, the log text and the fallback text.
     */
    private static String[] texts = { decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

    /**
     * A one-character array is XORed with 4 before decode XORs it again with its position-0 key.
     */
    private static char[] toChars(String data) {
      char[] coded = data.toCharArray();
      if (coded.length == 1) {
        coded[0] ^= 4;
      }
      return coded;
    }

    /**
     * Same scheme as the other decoders, with the keys 63, 90, 120, 81 and 4 cycling by index
     * modulo 5.
     */
    private static String decode(char[] coded) {
      char decoded[] = coded;
      int decodedLen = decoded.length;
      for (int i = 0; i < decodedLen; ++i) {
        switch (i % 5) {
        case 0:
          decoded[i] ^= 63;
          break;
        case 1:
          decoded[i] ^= 90;
          break;
        case 2:
          decoded[i] ^= 120;
          break;
        case 3:
          decoded[i] ^= 81;
          break;
        default:
          decoded[i] ^= 4;
        }
      }
      return new String(decoded).intern();
    }

  }

  /**
   * The value that request option 1 must equal, ignoring case, to turn on receipt mode.
   */
  private static String trueMarker = decode(toChars(""));

  /**
   * A one-character array is XORed with 9 before decode.
   */
  private static char[] toChars(String data) {
    char[] coded = data.toCharArray();
    if (coded.length == 1) {
      coded[0] ^= 9;
    }
    return coded;
  }

  /**
   * XORs each character in place with 102, 77, 116, 48 or 9 by index modulo 5, and returns the
   * interned result.
   */
  private static String decode(char[] coded) {
    char decoded[] = coded;
    int decodedLen = decoded.length;
    for (int i = 0; i < decodedLen; ++i) {
      switch (i % 5) {
      case 0:
        decoded[i] ^= 102;
        break;
      case 1:
        decoded[i] ^= 77;
        break;
      case 2:
        decoded[i] ^= 116;
        break;
      case 3:
        decoded[i] ^= 48;
        break;
      default:
        decoded[i] ^= 9;
      }
    }
    return new String(decoded).intern();
  }

}
