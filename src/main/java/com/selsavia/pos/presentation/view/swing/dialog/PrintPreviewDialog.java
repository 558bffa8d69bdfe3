/*
 * Shows the text of a report in a read-only monospaced area and returns the caption of the pressed
 * button as the response. getDialogContents fills the area from the request's message on each
 * call. actionPerformed uses the button's action command as an index into the request's button
 * captions, and for a save it also asks for a file.
 */
package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.i18n.TextMessageKey;
import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a report as it will be printed. The response is the caption of the
 * pressed button (UiRequest.PREVIEW_PRINT, PREVIEW_SAVE, PREVIEW_BACKROOM,
 * PREVIEW_CANCEL); for PREVIEW_SAVE the chosen file name follows it.
 */
final class PrintPreviewDialog extends AbstractDialog {

  private final JTextArea text = new JTextArea();
  private final JScrollPane scroller = new JScrollPane(text);

  PrintPreviewDialog(JFrame owner, PosUiConfiguration config) {
    super(owner, config);
    text.setEditable(false);
    // A monospaced font keeps the printed columns aligned, at the size of the configured default
    // font.
    text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, config.getDefaultFont().getSize()));
  }

  protected JComponent getDialogContents(UiRequest request) {
    final String message = request.getDialogProperties().getMessage();
    text.setText(message == null ? "" : message);
    // Scrolls back to the top of the report.
    text.setCaretPosition(0);
    final Dimension frame = getConfig().getFrameDimension();
    // Half the frame width and two thirds of its height, so a 1024 by 768 frame gives 512 by 512.
    scroller.setPreferredSize(new Dimension(frame.width / 2, (frame.height * 2) / 3));
    return scroller;
  }

  protected String getDialogTitle() {
    return I18nMessage.getInstance().getResourceMessage(TextMessageKey.PRINT_PREVIEW);
  }

  public void actionPerformed(ActionEvent e) {
    final ModalDialogProperties properties = getUIRequest().getDialogProperties();
    final String caption = properties.getButtonsCaption()[Integer.parseInt(e.getActionCommand())];
    if (UiRequest.PREVIEW_SAVE.equals(caption)) {
      final JFileChooser chooser = new JFileChooser();
      // If the file chooser is cancelled, no response is set and the dialog stays open.
      if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
        return;
      }
      setResponse(new String[] { caption, chooser.getSelectedFile().getAbsolutePath() });
    } else {
      setResponse(new String[] { caption });
    }
    endDialog();
  }
}
