/*
 * Lets the user pick a stored order by id and see it drawn over its picture. getDialogContents
 * takes the IRecallProvider from the first request option, fills the id list and selects a clamped
 * starting row. showSelected then rebuilds the picture panel, and it runs again on every selection
 * change and on the capture and images buttons, which leave the dialog open.
 */
package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.datatypes.IRecallProvider;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;
import com.selsavia.pos.presentation.view.swing.SalePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Recall of a stored order by the picture taken of it: the order ids on the
 * left, the selected order drawn over its picture on the right. Buttons (as
 * UiSyncConnector.showMemoryRecaller sets them): capture, images, delete all,
 * manual, ok, cancel. OK answers the selected view; the others answer null.
 */
final class RecallByImage extends AbstractDialog {
  private static final int BUTTON_CAPTURE = 0;
  private static final int BUTTON_IMAGES = 1;
  private static final int BUTTON_OK = 4;

  private final JList idList = new JList();
  private final SalePanel picturePanel;
  private final JPanel contents = new JPanel(new BorderLayout(5, 0));
  /**
   * Replaced on each request; showSelected checks it for null.
   */
  private IRecallProvider observer;
  /**
   * Not reset per request, so the overlay choice made with the images button carries into the next
   * recall.
   */
  private boolean showOrder = true;

  RecallByImage(JFrame owner, PosUiConfiguration config) {
    super(owner, config);
    picturePanel = new SalePanel(config, SalePanel.SALE_PANEL_TYPE_RECALL_BY_IMAGE);
    idList.setFont(config.getPickListFont());
    idList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        showSelected();
      }
    });
    contents.add(new JScrollPane(idList), BorderLayout.WEST);
    contents.add(picturePanel, BorderLayout.CENTER);
  }

  protected JComponent getDialogContents(UiRequest request) {
    observer = (IRecallProvider) request.getDialogProperties().getOptions()[0];
    final Dimension frame = getConfig().getFrameDimension();
    // A 1024x768 frame gives 768x537 contents, since the fractions are truncated.
    contents.setPreferredSize(new Dimension((int) (frame.width * 0.75), (int) (frame.height * 0.7)));
    idList.setListData(observer.getOrderIds());
    // Skipped for an empty list. Otherwise the provider's initial index is clamped into range: 7
    // with five ids selects row 4, and -1 selects row 0.
    if (observer.getOrderIds().length > 0) {
      idList.setSelectedIndex(Math.max(0, Math.min(observer.getInitialIndex(), observer.getOrderIds().length - 1)));
    }
    // Called directly so the panel also refreshes, or clears, when no selection event fires, as
    // with an empty list.
    showSelected();
    return contents;
  }

  private void showSelected() {
    final String orderId = (String) idList.getSelectedValue();
    final IView view = (observer == null || orderId == null) ? null : observer.getView(orderId);
    picturePanel.setPictureKey(view == null ? null : view.getOrderKey());
    picturePanel.createPictureBuffer();
    picturePanel.setShowOrder(showOrder);
    // The panel gets view.clone(true), while OK answers the provider's own getView result.
    picturePanel.loadView(view == null ? null : view.clone(true));
    picturePanel.repaint();
  }

  protected String getDialogTitle() {
    return "";
  }

  public void actionPerformed(ActionEvent e) {
    // Action commands must be numeric button indexes, else parseInt throws.
    switch (Integer.parseInt(e.getActionCommand())) {
      case BUTTON_CAPTURE:
        showSelected();
        return;
      case BUTTON_IMAGES:
        showOrder = !showOrder;
        showSelected();
        return;
      case BUTTON_OK:
        final String orderId = (String) idList.getSelectedValue();
        setResponse(orderId == null ? null : observer.getView(orderId));
        break;
      default:
        setResponse(null);
    }
    // Reached only by OK and the default branch, because capture and images return first.
    endDialog();
  }
}
