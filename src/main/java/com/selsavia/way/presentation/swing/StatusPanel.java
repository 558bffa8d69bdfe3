package com.selsavia.way.presentation.swing;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Localization;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.types.DateWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatusPanel extends JPanel {
   private JLabel timeLabel=new JLabel();
   private JLabel messageLabel=new JLabel();
   private TimerThread timer=new TimerThread(this);
   
   private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

   public StatusPanel() {
	 setLayout(new BorderLayout());
	 JLabel logoLabel=null;
	 try{
	   logoLabel=new JLabel(new ImageIcon(getClass().getResource(strings[3])));
	 }catch(Exception e){
	   logoLabel=new JLabel();
	 }
	 logoLabel.setHorizontalAlignment(SwingConstants.LEFT);
	 add(logoLabel, strings[1]);
     
     JPanel doubleLabelPanel=new JPanel(new BorderLayout());
	 messageLabel.setPreferredSize(new Dimension(0, 15));
	 messageLabel.setOpaque(true);
	 JPanel borderMessageLabel=new BorderedPanel(messageLabel, Color.WHITE, 2,new boolean[]{true,true,true,true});
	 doubleLabelPanel.add(borderMessageLabel, strings[4]);
     
	 JPanel borderTimeLabel=new BorderedPanel(timeLabel, null, 10,new boolean[]{false,false,true,true});
	 doubleLabelPanel.add(borderTimeLabel, strings[0]);
	 
	 add(doubleLabelPanel,strings[2]);
	 
     timer.start();
   }
   
   public void setMessage(String msg){
     if(msg.equals("")){
       messageLabel.setBackground(Color.LIGHT_GRAY);
       if(MainFrame.stopLoops){
	     messageLabel.setBackground(Color.WHITE);
       }
     }else{
	   messageLabel.setBackground(Color.WHITE);
     }
	 messageLabel.setText(msg);
   }
   
   //TimerThread class
   private static class TimerThread extends AbstractPosThread{
      private boolean running;
      private final StatusPanel panel;
      
      private static String[] strings = {decode(toChars("")), decode(toChars(""))};

      /**Contructor
       * @param panel   StatusPanel
      */
      private TimerThread(StatusPanel panel){
	     super(strings[0], true);
	     this.panel=panel;
	     running=true;
      }

      public void run(){
	    Calendar cal=null;
	    int time=0;
	    Date calTime=null;
	    int minTime=0;
	    
	    Localization localization = StoreDB.getInstance().getStoreProfile().getLocalization();
	    String dateFormat = localization.getDateFormat() + strings[1];
	    Locale defaultLocale = localization.getLocale();
	    while(running){
	        cal=Calendar.getInstance(defaultLocale);
		    time=(int)cal.getTimeInMillis();
		    if(running){
		    if(time/1000>59){
			  time/=1000;
			  time-=60;
			  minTime++;
		    }
		    }

		    calTime=cal.getTime();
		    panel.timeLabel.setText(DateWrapper.formatDate(dateFormat, calTime));
		    try{
			  sleep(500);
		    }catch(InterruptedException ie){
			  if(MainFrame.stopLoops){
			    break;
			  }
		    }
	    }
      }

      /**Stop thread*/
      public void stopRunning(){
	    running=false;
      }

      /** Interrupts the ticker thread.
       */
      public void stopThread(){
	    stopRunning();
	    interrupt();
      }
      private static char[] toChars(String str) {
		char[] content = str.toCharArray();
		if (content.length== 1) {
			content[0]^='\u0014';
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
				key='e';
				break;
			case 2:
				key=' ';
				break;
			case 3:
				key='\u000b';
				break;
			default:
				key='\u0014';
				break;
			}
			cur^=key; 
			array[i]=cur;
		}
		return new String(array).intern();
	}
   }
  private static char[] toChars(String str) {
	char[] content = str.toCharArray();
	if (content.length== 1) {
		content[0]^='\u0004';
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
			key='?';
			break;
		case 1:
			key='\u001b';
			break;
		case 2:
			key='W';
			break;
		case 3:
			key='\u0013';
			break;
		default:
			key='\u0004';
			break;
		}
		cur^=key; 
		array[i]=cur;
	}
	return new String(array).intern();
}
}
