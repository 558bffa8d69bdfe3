package com.selsavia.way.presentation.swing;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.data.Action;
import com.selsavia.way.presentation.UiControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**Panel with data tables*/
public class TablePanel extends JPanel{
    /**Panel containing table*/
	private JPanel panTable=new JPanel();
    /**Panel containing button*/
	private JPanel panButton=new JPanel();
    /**Table handler*/
	private NodeStatusTable table;
    /**Update action button*/
	private ButtonLabel updateButton;
    IAction updateAction;
    
	private static String[] strings = {decode(toChars("")), decode(toChars("")),
	    decode(toChars("")), decode(toChars("")), decode(toChars(""))};

	/**Constructor*/
    public TablePanel(){
		setLayout(new BorderLayout());
		setOpaque(false);
		panTable.setLayout(new BorderLayout());
		JPanel tmp=createWhiteBorder(panTable);
		panButton.setPreferredSize(new Dimension(0,35));
		panButton.setBackground(UiColors.LIGHT_GRAY);
		JPanel borderButtonPanel = new BorderedPanel(panButton, Color.WHITE, 2, new boolean[]{false, true, true, true});
		add(tmp, strings[2]);
		add(borderButtonPanel, strings[4]);
		table=new NodeStatusTable();
		JScrollPane jScrollPane2 = new JScrollPane(table.getTable());
		jScrollPane2.setAutoscrolls(true);
		table.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jScrollPane2.getViewport().setBackground(UiColors.LIGHT_GRAY);
		jScrollPane2.setBorder(BorderFactory.createLineBorder(UiColors.LIGHT_GRAY));
		panTable.add(jScrollPane2);
		jScrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		createFakeButton();
		JButton button=new JButton(I18nMessage.getInstance().getResourceMessage(strings[3]));
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				UiControl.executeAction(updateButton);
			}
		});
		button.setBackground(UiColors.LIGHT_GRAY);
		panButton.add(button);
	}
	
	/**Create non-visible action and buttpn for use as table updater*/
	private void createFakeButton(){
		updateAction=new Action();
		updateAction.setType(strings[0]);
		updateAction.setWorkflow(strings[1]);
		updateButton=new ButtonLabel(){
			public IAction getButtonAction(){
				return updateAction;
			}
		};
	}
	
	/**Lock the table preventing for receiving user input
	*@param lock boolean value*/
	public void lock(boolean lock){
		table.lock(lock);
		Component[] comps=panButton.getComponents();
		for(int i=0, len=comps.length; len>i; i++){
			comps[i].setEnabled(!lock);
			if(MainFrame.stopLoops){
				break;
			}
		}
	}
	
	/**Wraps the given panel in a white border panel
	*@param panel panel to append border to*/
	private JPanel createWhiteBorder(JPanel panel){
		return (new BorderedPanel(panel, Color.WHITE, 2));
	}
	
	public NodeStatusTable getTableHandler(){
		return table;
	}
	private static char[] toChars(String str) {
		char[] content = str.toCharArray();
		if (content.length== 1) {
			content[0]^='3';
		}
		return content;
	}
	private static String decode(char[] array) {
		int length=array.length;
		for(int i=0; length>i; i++) {
			int key=0;
			char cur=array[i];
			switch(i%5) {
			case 0:
				key='\u0003';
				break;
			case 1:
				key='7';
				break;
			case 2:
				key='8';
				break;
			case 3:
				key='8';
				break;
			default:
				key='3';
				break;
			}
			cur^=key; 
			array[i]=cur;
		}
		return new String(array).intern();
	}
	
}
