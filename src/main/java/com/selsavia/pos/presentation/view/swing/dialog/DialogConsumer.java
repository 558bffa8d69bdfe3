/*
 * Runs a background thread that takes UiRequest objects from a POSChannel queue, which initDialog
 * fills from other threads. It shows each request through a dialog chosen by the request's dialog
 * type. Dialogs are created on first use and kept in a nine-slot array indexed by type, and the
 * run loop and endDialog share that array. Each dialog's result, or null after a failure, is
 * passed to the UIController singleton, and stopThread ends the loop.
 */
package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.controller.UIController;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Consumes UiRequests for drawing dialogs, holding a cache of dialogs
  *  of each type.
  */
public final class DialogConsumer extends AbstractPosThread {
    /**
     * Set once in the static block, from the Class that classForName returns.
     */
    private static final Log LOG;
    private boolean running = true;
    /**
     * Queue between initDialog callers and the run loop; its element class is looked up by
     * classForName once and cached in uiRequestClass.
     */
    private POSChannel requests = new POSChannel(
                uiRequestClass == null ?  uiRequestClass = classForName(C[1]) 
                                : uiRequestClass);
    private final JFrame owner;
    /** There is only one dialog of each type */
    private final AbstractDialog dialogCache[] = 
                            new AbstractDialog[9];
    private final PosUiConfiguration config;

    /** Creates a new instance of DialogConsumer */
    public DialogConsumer(final JFrame owner, final PosUiConfiguration config
    ) {
        // C is static, so it is already filled before any constructor runs.
        super(C[2], true);
        this.owner = owner;
        this.config = config;
    }

    public void run() {
        // The last dialog is kept across requests
        AbstractDialog dlg = null;
        // The flag is read only at the top of each pass, so a stop takes effect after the current
        // pass ends.
        while (running) {
            try {
                final UiRequest req = (UiRequest) requests.getNext();
                // A null from the channel skips the lookup, so dlg keeps the dialog from the
                // previous pass and that dialog is shown again with a null request; before any
                // request arrives dlg is null and nothing is shown.
                if ( req != null ) {
                    dlg = getDialog(req);
                }
                if ( dlg != null ) {
                    final Object response = dlg.initDialog(req);
                    UIController.getInstance()
                        .setResponseFromDialog(response);
                }
            } catch (InterruptedException ex) {
            } catch (Throwable t) {
                // Any other failure, for example a dialog type outside 0 to 8, is logged and
                // answered with a null response, so UIController still gets a result.
                LOG.warn(C[0], t);
                UIController.getInstance().setResponseFromDialog(null);
            }
        }
    }

    /** Returns the dialog of @param, creating it if not already in the cache.
     * @param request The UiRequest with a DialogProperties element, which
     * specifies what dialog is to be returned.
     * @return The required dialog, lazy instantiation.
     */
    private AbstractDialog getDialog(final UiRequest request) {
        final ModalDialogProperties props = request.getDialogProperties();
        // The type indexes the cache directly, so a value outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException here, which run catches.
        final int dlgType = props.getDialogType();
        // For example, the first type-7 request creates a KeyboardEntry and later type-7 requests
        // reuse it; each of 0 to 8 has a case, so an in-range slot is always filled.
        if ( dialogCache[dlgType] == null ) {
            switch (dlgType) {
                     case 0:
                        dialogCache[dlgType] = new SimpleDialog(owner, config);
                        break;
                    case 7:
                        dialogCache[dlgType] = new KeyboardEntry(owner, config);
                        break;
                    case 6:
                        dialogCache[dlgType] = new CachedContentDialog(
                                                    owner, config);
                        break;
                    case 3:
                        dialogCache[dlgType] = new ListDialog(
                                                    owner, config);
                        break;
                    case 1:
                        dialogCache[dlgType] = new PrintPreviewDialog(
                                                    owner, config);
                        break;
                    case 4:
                        dialogCache[dlgType] = new CalculatorDialog(
                                                    owner, config);
                        break;
                    case 5:
                        dialogCache[dlgType] = new ImageButtonDialog(
                                                    owner, config);
                        break;
                    case 2:
                        dialogCache[dlgType] = new RecallDialog(owner, config);
                        break;
                    case 8:
                        dialogCache[dlgType] = new RecallByImage(owner, config);
                        break;
                    default:
                    break;
            }
        }
        return dialogCache[dlgType];
    }

    /**
     * Only enqueues the request for the run loop; a failure from put is printed to standard output
     * and not passed back to the caller.
     */
    public void initDialog(final UiRequest request) {
        try {
            requests.put(request);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }

    public void endDialog() {
        // Scans the slots in type order and ends only the first visible dialog.
        for (int i = 0; i < dialogCache.length; i++) {
            if ( dialogCache[i] != null &&
                    dialogCache[i].isVisible()) {
                dialogCache[i].endDialog();
                return;
            }
        }
    }

    public void stopThread() {
        running = false;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the method can be used
     * in field and static initialisers.
     */
    static Class classForName(String s) {
      try {
        return Class.forName(s);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

    static Class uiRequestClass;
    static Class dialogConsumerClass;
private static String[] C = {
decode(prepare(    "")),
decode(prepare(    "")),
decode(prepare(    ""))
};
    static {
        LOG = LogFactory.getLog(
                                    dialogConsumerClass == null ? 
                                        dialogConsumerClass = classForName(decode(prepare("")))
                                          :        dialogConsumerClass);
    }
/**
 * Only a one-character input has that character XORed with 0x37; longer inputs are returned as
 * their characters unchanged.
 */
private static char[] prepare(String string) {
        char[] charz = string.toCharArray();
        if (charz.length > 0) charz[0] ^= charz.length < 2 ? 0x37 : 0;
        return charz;
}
/**
 * XORs each character in place with a key picked by its index modulo 5, where positions 2 and 4
 * use the default key, and then interns the result.
 */
private static String decode(final char[] charz) {
        final char[] decoded = charz;
        for (int i = 0, len = decoded.length; i < len; i++) {
            switch (i%5) {
                case 0:     decoded[i] ^= 17; break;
                case 1:     decoded[i] ^= 'h'; break;
                case 3:     decoded[i] ^= '1'; break;
                default:    decoded[i] ^= '7'; break;
            }
        }
        return new String(decoded).intern();
  }
}
