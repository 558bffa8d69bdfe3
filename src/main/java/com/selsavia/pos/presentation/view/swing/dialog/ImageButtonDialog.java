/*
 * Builds a modal dialog that shows a row of image buttons above a word-wrapped message, with
 * optional caption buttons below and a close button in the title bar. The request options hold the
 * image keys in [0], the title in [1], a Boolean that hides the close button in [2] and caption
 * strings in [3]. Every button passes its name to setResponse and then ends the dialog, so the
 * response is the name of the clicked button. getDialogContents stores the title that
 * getDialogTitle later returns.
 */
package com.selsavia.pos.presentation.view.swing.dialog;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.MultiLineLabelUI;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.view.shared.ImagesRepository;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ImageButtonDialog extends AbstractDialog {
    /**
     * Created once and reused for every request; its empty name becomes the response when the
     * dialog is closed with it.
     */
    private JButton btnClose = new JButton();
    /**
     * Set from options[1] by getDialogContents; stays empty until the first request has been
     * built.
     */
    private String title = "";

    public ImageButtonDialog(final JFrame frame, 
            final PosUiConfiguration configuration) {
        super(frame, configuration);

        // If no close-button colour is configured, the frame title colour is used; if no
        // background is configured, the button stays transparent.
        if (configuration.getCloseButtonForegroundColor() == null ) {
            btnClose.setForeground(configuration.getFrameTitleForeground());
        } else {
            btnClose.setForeground(configuration.getCloseButtonForegroundColor());
        }

        if (configuration.getCloseButtonBackgroundColor() == null ) {
            btnClose.setOpaque(false);
        } else {
            btnClose.setOpaque(true);
            btnClose.setBackground(configuration.getCloseButtonBackgroundColor());
        }

        btnClose.setText(
            I18nMessage.getInstance().getResourceMessage(
                                        C[0]));
        btnClose.setBorderPainted(false);
        btnClose.setName("");
        btnClose.addActionListener(this);
        btnClose.setFocusPainted(false);
    }

    protected JComponent createDialogTitle(final 
                        ModalDialogProperties properties) {
        // Add the close button unless options[2] hides it
        final JPanel panel = (JPanel) super.createDialogTitle(properties);

        // The close button is added when there are no properties, fewer than three options, or
        // options[2] is false; when options[2] is present it must be a non-null Boolean, because
        // it is unboxed.
        if (properties == null || 
                properties.getOptions().length < 3 ||
                !(Boolean) properties.getOptions()[2]) {
            panel.add(btnClose,
                                        C[3]);
        }

        return panel;
    }

    protected String getDialogTitle() {
        return title;
    }

    /**
     * The properties must not be null here; null is returned when there are fewer than four
     * options or options[3] is null, and then no caption buttons are built.
     */
    protected JComponent createDialogButtonArea(
                          final ModalDialogProperties properties) {
        // Add buttons if any
        final Object[] options = properties.getOptions();
        // Eventualy add Buttons to flow panel
        if (options.length >= 4 && options[3] != null) {
            // Button size comes from the frame with truncating division, so a 1024x768 frame gives
            // 170x51 pixels.
            final int buttonWidth = getDialogFrame().getWidth() / 6;
            final int buttonHeight = getDialogFrame().getHeight() / 15;
            final Dimension d = new Dimension(buttonWidth, buttonHeight);
            final String[] buttonCaption = (String []) options[3];
            final JPanel panel = new JPanel();
            panel.setBackground(DEFAULT_BACKGROUND);
            for (int i = 0; i < buttonCaption.length; i++) {
                final JButton button = new JButton(buttonCaption[i]);
                button.setBorderPainted(true);
                button.setBackground(DEFAULT_BACKGROUND);
                // The caption is also the button name, so clicking the button returns the caption
                // text.
                button.setName(buttonCaption[i]);
                button.addActionListener(this);
                button.setFocusPainted(false);
                button.setPreferredSize(d);
                panel.add(button);
            }
            return panel;
        }
        return null;
    }

    protected JComponent getDialogContents(UiRequest uiRequest) {
        final ModalDialogProperties properties = 
               uiRequest.getDialogProperties();

        final JPanel mainPanel = new JPanel(new BorderLayout());

        final Object[] options = properties.getOptions();
        // [0] array of image keys
        // [1] dialog title
        final String[] imageKeys = (String[]) options[0];
        final String[] buttonsKeys = properties.getButtonsCaption();
        // Needs at least two options, with a String array first and a String second; otherwise the
        // casts fail.
        title = (String) options[1];

        final JPanel buttonPanel = new JPanel();
        
        createImageButtons(imageKeys, buttonsKeys, buttonPanel);
        
        final JLabel message = new JLabel();
        message.setUI(new MultiLineLabelUI().
                        setAutoWordWrap(true));
        // The message passes through StringHelper before it is set on a multi-line label that
        // wraps words itself.
        message.setText(com.selsavia.arch.util.types.
                StringHelper.convertToFakeLineFeeds(
                properties.getMessage()));
         
        final JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        messagePanel.add(message);

        mainPanel.setBackground(DEFAULT_BACKGROUND);
        buttonPanel.setBackground(DEFAULT_BACKGROUND);
        message.setBackground(DEFAULT_BACKGROUND);
        messagePanel.setBackground(DEFAULT_BACKGROUND);

        mainPanel.add(buttonPanel, C[1]);
        mainPanel.add(messagePanel, C[2]);

        btnClose.setFont(this.getConfig().getDefaultFont());
        message.setFont(this.getConfig().getDefaultFont());

        return mainPanel;
    }

    private void createImageButtons(final String[] imageKeys, 
            final String[] buttonsKeys, final JPanel buttonPanel) {

        // The loop runs over the caption keys, so imageKeys needs at least as many entries and any
        // extra image keys are ignored; a key with no image shows its caption as text.
        for (int i = 0; i < buttonsKeys.length; i++) {
            final ImageIcon imgIcon = ImagesRepository.getInstance().
                                            getImage(imageKeys[i]);
            final JButton button = new JButton(imgIcon);
            if (imgIcon == null) {
                button.setText(buttonsKeys[i]);
            }
            button.setBorderPainted(false);
            button.setBackground(DEFAULT_BACKGROUND);
            // The key becomes the button name, and that name is the response when the button is
            // clicked.
            button.setName(buttonsKeys[i]);
            button.addActionListener(this);
            button.setFocusPainted(false);

            buttonPanel.add(button);
        }
    }

    public void actionPerformed(ActionEvent event) {
        // Every listener registered in this class is on a JButton, so the cast holds for events
        // from these buttons.
        final JButton source = (JButton) event.getSource();

        setResponse(source.getName());

        endDialog();
    }

    /**
     * Background shared by every panel and button built here.
     */
    static private final Color DEFAULT_BACKGROUND = new Color(212, 208, 200);
private static String[] C = {
decode(prepare(    "")),
decode(prepare(    "")),
decode(prepare(    "")),
decode(prepare(    ""))
};
/**
 * Only a one-character input has that character XORed with 0x27; other inputs are returned
 * unchanged.
 */
private static char[] prepare(String string) {
        char[] charz = string.toCharArray();
        if (charz.length > 0) charz[0] ^= charz.length < 2 ? 0x27 : 0;
        return charz;
}
/**
 * XORs each character in place with a key picked by its index modulo 5, so index 6 gives 6 % 5 = 1
 * and uses 'J', and then interns the result.
 */
private static String decode(final char[] charz) {
        final char[] decoded = charz;
        for (int i = 0, len = decoded.length; i < len; i++) {
            switch (i%5) {
                case 0:     decoded[i] ^= 44; break;
                case 1:     decoded[i] ^= 'J'; break;
                case 2:     decoded[i] ^= 31; break;
                case 3:     decoded[i] ^= 31; break;
                default:    decoded[i] ^= 39; break;
            }
        }
        return new String(decoded).intern();
  }
}
