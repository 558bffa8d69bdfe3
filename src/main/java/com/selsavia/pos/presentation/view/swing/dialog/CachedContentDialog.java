/*
 * Shows a dialog that rebuilds its contents only when the second option string differs from the
 * one last built, otherwise reshowing the existing layout; the response is cleared before showing
 * and read after show returns.
 */
package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import javax.swing.JFrame;

class CachedContentDialog extends SimpleDialog {

  private String name = null;

  public CachedContentDialog(JFrame owner, PosUiConfiguration config) {
    super(owner, config);
  }

  public Object initDialog(UiRequest request) {
    setUiRequest(request);
    ModalDialogProperties dialogProperties = request.getDialogProperties();
    String[] options = (String[])dialogProperties.getOptions();
    // name starts null, so the first call always builds; a null options[1] throws here.
    if (!options[1].equals(name)) {
      super.setupDialog(dialogProperties);
      name = options[1];
    }
    setResponse(null);
    show();
    return getResponse();
  }

}
