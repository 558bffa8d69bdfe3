/*
 * Shows text in a centered Swing window with three buttons whose handlers call onCancel,
 * saveContent and closeFrame; the constructor builds and shows the window at once. setContentText
 * replaces the displayed text, and saving writes the current text through FileHelper to a path
 * picked in a save dialog. Labels, title and layout constraints come from the strings table, and
 * the logger is named after a class loaded by name during class initialization.
 */
package com.selsavia.drivers.virtual;

import com.selsavia.arch.util.types.FileHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VirtualReportViewer
{
    /**
     * Runs during static initialization, before strings is filled, which is fine because only the
     * decode helpers are used here; loadClass also assigns reportViewerClass, and a missing class
     * fails class loading with NoClassDefFoundError.
     */
    private static final Log LOG = LogFactory.getLog(reportViewerClass = loadClass(decodeString(decodeChars(""))));

    private JFrame frame;
    private JTextArea contentArea;
    private JScrollPane scrollPane;

    /**
     * centerFrame must follow layoutComponents because it reads the 720x500 size set in
     * configureFrame; on a 1920x1080 screen the frame lands at (600, 290).
     */
    public VirtualReportViewer()
    {
        frame = new JFrame();
        contentArea = new JTextArea();
        scrollPane = new JScrollPane();

        layoutComponents();

        centerFrame();
        frame.show();
    }

    /**
     * The frame layout must be set in configureFrame before the two add calls, since their
     * constraints are interpreted by that BorderLayout.
     */
    private void layoutComponents()
    {
        configureFrame();
        configureContentArea();
        frame.getContentPane().add(scrollPane, strings[5]);
        frame.getContentPane().add(createButtonPanel(), strings[4]);
    }

    private JPanel createButtonPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        panel.add(createCancelButton());
        panel.add(createSaveButton());
        panel.add(createCloseButton());
        return panel;
    }

    private JButton createCancelButton()
    {
        JButton b = new JButton(strings[7]);
        b.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                onCancel();
            }});
        return b;
    }

    private JButton createSaveButton()
    {
        JButton b = new JButton(strings[0]);
        b.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                saveContent();
            }});
        return b;
    }

    private JButton createCloseButton()
    {
        JButton b = new JButton(strings[6]);
        b.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                closeFrame();
            }});
        return b;
    }

    private void onCancel()
    {
    }

    /**
     * Releases the window and clears the field, so hide and saveContent must not be called on this
     * viewer afterward.
     */
    private void closeFrame()
    {
        frame.dispose();
        frame = null;
    }

    /**
     * Writes only when the dialog is approved, using the area's text at that moment; a failed
     * write is logged at fatal level with the path and not rethrown.
     */
    private void saveContent()
    {
        JFileChooser fc = new JFileChooser("");
        int result = fc.showSaveDialog(frame.getContentPane());
        if(result == JFileChooser.APPROVE_OPTION)
        {
            String toFile = fc.getSelectedFile().getPath();


            LOG.info(strings[2] + toFile + strings[1]);
            try
            {
                FileHelper.write(contentArea.getText(), toFile);
            }
            catch (Exception e)
            {
                LOG.fatal(strings[3] + toFile, e);
            }

        }
    }

    private void configureContentArea()
    {
        contentArea.setBackground(Color.WHITE);
        contentArea.setBorder(
                BorderFactory.createLineBorder(Color.black, 1));
        contentArea.setText("");
        scrollPane.setBounds( new Rectangle( 10, 30, 700, 200 ) );
        scrollPane.getViewport().add( contentArea, null );
    }

    private void configureFrame()
    {
        frame.setBackground( java.awt.Color.white );
        frame.setIgnoreRepaint( false );
        frame.setFocusCycleRoot( true );
        BorderLayout borderLayout1 = new BorderLayout();
        borderLayout1.setHgap( 0 );
        borderLayout1.setVgap( 0 );
        frame.getContentPane().setLayout( borderLayout1 );
        frame.setTitle( strings[8]);
        frame.setSize(720, 500);
    }

    private void centerFrame()
    {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setLocation(
                d.width/2 - frame.getSize().width/2,
                d.height/2 - frame.getSize().height/2);
    }

    public void setContentText(String text)
    {
        contentArea.setText(text);
    }

    /**
     * Unlike closeFrame, only hides the frame, so it can be shown again later.
     */
    public void hide()
    {
        frame.hide();
    }



    static Class reportViewerClass;
    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError so it can be called from a static
     * field initializer without a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Same as the other file's helper but with its own mask: only a one-character input is
     * changed.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x42;

        }
        return cs;
    }
    /**
     * XORs each character with entry i % 5 of this class's own five-entry table, then interns the
     * result.
     */
    private static String decodeString(char[] cs) {
        int size = cs.length;
        char[] ascii = {23,112,54,84,66};
        for (int i = 0; i < size; i++) {
            cs[i]=(char)(cs[i]^ascii[(i % 5)]);
        }
        return new String(cs).intern();
    }

    /**
     * Indexed by position from the layout, button, title and logging code, so reordering entries
     * changes which text each place receives; filled after LOG but before any instance exists.
     */
    private static String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

}
