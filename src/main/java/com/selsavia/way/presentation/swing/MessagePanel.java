package com.selsavia.way.presentation.swing;

import com.selsavia.arch.util.ui.MultiLineLabelUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**Panel class for displaying messages for user*/
public class MessagePanel extends JPanel{
	/**Default font for messages*/
	private static final Font DEFAULT_FONT=new Font(decode(toChars("")), Font.PLAIN, 11);
	
	/**String buffer for appended messages*/
	private StringBuffer message=new StringBuffer(3000);
	/**Scroll panel for messages*/
	private JScrollPane scroll;
	/**Panel containing all labels on vertical layout***/
	private Box mainPanel;
	
	/**Constructor*/
	public MessagePanel(){
		super();
		setLayout(new BorderLayout());
		mainPanel=Box.createVerticalBox();
		mainPanel.setOpaque(false);
		scroll=new JScrollPane(mainPanel);
		scroll.setBorder(null);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scroll);
	}
	
	/**Append new label to displayed messages
	*@param msg message to append
	*@param color color to display message in*/
	public void append(String msg, Color color){
		message.append(msg);
		JLabel label=new JLabel(msg);
		label.setUI(new MultiLineLabelUI().setAutoWordWrap(true));
		label.setForeground(color);
		label.setFont(DEFAULT_FONT);
		mainPanel.add(label);
		label.updateUI();
		int max=Math.max(0, scroll.getViewport().getViewSize().height-scroll.getViewport().getVisibleRect().height);
		scroll.getViewport().setViewPosition(new Point(0, max));
	};
	
	/**Return appened messages as a String
	*@return appened messages as a String*/
	public String getMessage(){
		return message.toString();
	}
	
	private static char[] toChars(String str) {
		char[] content = str.toCharArray();
		if (content.length== 1) {
			content[0]^='\u0018';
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
				key='X';
				break;
			case 1:
				key='\u007f';
				break;
			case 2:
				key='\u0002';
				break;
			case 3:
				key='e';
				break;
			default:
				key='\u0018';
				break;
			}
			cur^=key; 
			array[i]=cur;
		}
		return new String(array).intern();
	}
}
