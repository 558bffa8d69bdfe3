/*
 * Shows a modal dialog with a scrollable list built from the request's options and returns the
 * index the user picked. getDialogContents fills the shared list model, sets the title and sizes
 * the list from the configured frame dimension. createDialogButtonArea sizes the buttons from the
 * owner frame. actionPerformed reports the selected index for command "0" and -1 otherwise, then
 * ends the dialog.
 */
package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * List selection dialog that can hold a list of arbitrary objects
 * and returns the index of the selected item.
 *
 */
public class ListDialog extends AbstractDialog {
  /**
   * Positions in the options array: index 0 holds the List of items, index 1 an optional title.
   */
  private static final int LIST_INDEX = 0;
  private static final int TITLE_INDEX = 1;

  private JList panList = new JList();
  private DefaultListModel modList = new DefaultListModel();
  private JScrollPane scroller = null;
  /**
   * Set by getDialogContents; before that getDialogTitle returns the empty string.
   */
  private String title = "";

  protected ListDialog(final JFrame owner, final PosUiConfiguration config) {
    super(owner, config);

    panList.setModel(modList);
    panList.setBorder(BorderFactory.createLineBorder(Color.GRAY));

    scroller = new JScrollPane();
    scroller.getViewport().setView(panList);
    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scroller.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    scroller.setAutoscrolls(true);
  }

  protected String getDialogTitle() {
    return title;
  }

  protected JComponent createDialogButtonArea(final ModalDialogProperties properties) {
    JComponent buttonPanel = super.createDialogButtonArea(properties);
    final Component[] comps = buttonPanel.getComponents();

    // An 800x600 owner gives each button 100x40.
    final int width = getOwner().getWidth() / 8;
    final int height = getOwner().getHeight() / 15;
    final Dimension dim = new Dimension(width, height);

    for (int ii = 0; ii < comps.length; ii++) {
      ((JComponent) comps[ii]).setPreferredSize(dim);
    }

    return buttonPanel;
  }

  protected JComponent getDialogContents(final UiRequest request) {
    final ModalDialogProperties properties = request.getDialogProperties();
    final Object[] options = properties.getOptions();

    // Options of length 1 or a null second entry fall back to the localized default title.
    if ((options.length > 1) && (options[TITLE_INDEX] != null)) {
      title = String.valueOf(options[TITLE_INDEX]);
    } else {
      title = I18nMessage.getInstance().getResourceMessage("RES_ELEMENT_CHOOSER_TITLE");
    }

    scroller.setPreferredSize(new Dimension(170, 85));
    loadList((List) (properties.getOptions()[LIST_INDEX]));

    final Dimension outerDim = getConfig().getFrameDimension();
    // Half the frame width less a sixteenth: a 1024x768 frame gives 512 - 64 = 448 wide, 384 high,
    // and rows 32 high.
    int width = (outerDim.width / 2) - ((2 * outerDim.width) / 32);
    int height = outerDim.height / 2;
    scroller.setPreferredSize(new Dimension(width, height));
    panList.setFixedCellHeight(outerDim.height / 24);

    return scroller;
  }

  private void loadList(final List list) {
    // Clearing first keeps items from an earlier request out when the dialog is reused.
    modList.clear();

    for (int ii = 0; ii < list.size(); ii++) {
      modList.addElement(list.get(ii));
    }

    // Preselecting the first item lets a confirm without clicking return 0; an empty list leaves
    // the selection at -1.
    if (modList.getSize() > 0) {
      panList.setSelectedIndex(0);
    }
  }

  public void actionPerformed(final ActionEvent event) {
    // Any command other than "0" yields -1, the same value an empty list's selection gives.
    if (event.getActionCommand().equals("0")) {
      setResponse(new Integer(panList.getSelectedIndex()));
    } else {
      setResponse(new Integer(-1));
    }

    endDialog();
  }
}
