/*
 * Builds a console panel split vertically: the top holds the log table of a ConsoleLogHandler in a
 * white-bordered panel, and the bottom holds a read-only, word-wrapping text area that the same
 * handler receives. The configuration section is looked up once when the class loads.
 * isConsoleEnabled reads one parameter from it and compares it, ignoring case, against two
 * accepted values. Every string constant is built by toChars followed by decode, which XOR each
 * char with a key that repeats every five positions.
 */
package com.selsavia.way.presentation.swing;

import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.way.core.WayController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**Table panel with vertical split. Bottom panel contains text area for handling additional log messages

 */
public class ConsolePanel extends JPanel {
    /**
     * Resolved once at class load through the WayController singleton; isConsoleEnabled treats a
     * null section as disabled.
     */
    private static final Section UI_SECTION = (Section) WayController.getInstance().getConfiguration()
            .getSection().get(decode(toChars("")));

    private final JPanel panTable = new JPanel();
    private final ConsoleLogHandler consoleLogger;

    /**
     * Use by index: 0 is the parameter name, 1 and 2 are the accepted values, 3 is the layout
     * constraint for the split pane, 4 is the text area font name, and 5 is the first log entry.
     */
    private static String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    /**Constructor*/
    public ConsolePanel(){
        setLayout(new BorderLayout());
        setOpaque(false);
        panTable.setLayout(new BorderLayout());
        JPanel tablePanel=createWhiteBorder(panTable);
        
        JTextArea textArea=new JTextArea(3,1);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setBorder(null);
        textArea.setFont(new Font(strings[4], Font.PLAIN, 12));
        JScrollPane scrollPane=new JScrollPane(textArea);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        JSplitPane splitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, scrollPane);
        add(splitPane, strings[3]);
        // Places the divider 125 pixels from the top, which gives the table that initial height.
        splitPane.setDividerLocation(125);
        
        // The handler gets the text area built above, so the text area must exist before this
        // line.
        consoleLogger=new ConsoleLogHandler(textArea);
        
        JScrollPane jScrollPane2 = new JScrollPane(consoleLogger.getTable());
        jScrollPane2.setBorder(tablePanel.getBorder());
        jScrollPane2.setAutoscrolls(true);
        // The scroll pane is handed to the handler before the first addLog call on the next line.
        consoleLogger.setScroll(jScrollPane2);
        consoleLogger.addLog(strings[5]);
        consoleLogger.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        jScrollPane2.getViewport().setBackground(UiColors.LIGHT_GRAY);
        jScrollPane2.setBorder(BorderFactory.createLineBorder(UiColors.LIGHT_GRAY));
        
        panTable.add(jScrollPane2);
        jScrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jScrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    }
    
    /**Wraps the given panel in a white border panel
    *@param panel panel to append border to*/
    private JPanel createWhiteBorder(JPanel panel){
        return (new BorderedPanel(panel, Color.WHITE, 2));
    }
    
    /**Return a console log handler
    *@return ConsoleLogHandler*/
    public ConsoleLogHandler getConsoleLogHandler(){
        return consoleLogger;
    }
    
    /**
     * Checks if the console is enabled by checking its configuration.
     * 
     * @return the value <b>true</b> if console is enabled, otherwise <b>false</b>
     */
    public static boolean isConsoleEnabled() {
        if (ConsolePanel.UI_SECTION == null) {
            return false;
        }
        String parameter = ConsolePanel.UI_SECTION.getParameter(strings[0]);
        if (parameter == null) {
            return false;
        }
        // Returns true only when the value equals strings[1] or strings[2], ignoring case.
        return (parameter.equalsIgnoreCase(strings[1]) || parameter.equalsIgnoreCase(strings[2]));
    }

    /**
     * Only a one-char input is XORed with '|' here; longer or empty input passes through
     * unchanged.
     */
    private static char[] toChars(String str) {
		char[] content = str.toCharArray();
		if (content.length== 1) {
			content[0]^='|';
		}
		return content;
	}
    
    private static String decode(char[] array) {
		int length=array.length;
		// The key cycles with i%5 over '@', '|', ',', 'C', '|', and the array is changed in place.
		// For a one-char input the net change is '|' (0x7C) XOR '@' (0x40), which is 0x3C.
		for(int i=0; length>i; i++) {
			int key=0;
			char cur=array[i];
			switch(i%5) {
			case 0:
				key='@';
				break;
			case 1:
				key='|';
				break;
			case 2:
				key=',';
				break;
			case 3:
				key='C';
				break;
			default:
				key='|';
				break;
			}
			cur^=key; 
			array[i]=cur;
		}
		return new String(array).intern();
	}
}
