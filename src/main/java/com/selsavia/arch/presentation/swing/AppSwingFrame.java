/*
 * Wraps one Swing window so callers use a single object whether or not the simulator's static mode
 * is enabled. The constructor reads that setting once into staticMode. When it is on, the
 * constructor builds a JInternalFrame and registers it through addInnerFrame; when it is off, or
 * when the shared frameFlag is nonzero, it also builds a JFrame. Most setters act on the internal
 * frame in static mode and return there while frameFlag is zero, and only otherwise reach the
 * JFrame. Getters pick one frame by staticMode. setSize(int,int) raises frameFlag whenever
 * RecoverableException.counter is nonzero, which widens later calls to reach the JFrame.
 */
package com.selsavia.arch.presentation.swing;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.SimulatorHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class AppSwingFrame {
	
    private JInternalFrame internalFrame;
    private JFrame frame;
    /**
     * Fixed at construction, so it can differ from isOnStaticSimulation, which rereads the live
     * setting on each call.
     */
    private boolean staticMode;
    /**
     * Shared by every instance. While it is zero, a static-mode instance never creates or touches
     * a JFrame, so frame stays null for that instance.
     */
    public static int frameFlag;

	public AppSwingFrame (final String title){
     // The value is read once so that the constructor's branch depends on frameFlag as it stood on
     // entry.
     int i=frameFlag;
    	 this.staticMode = SimulatorHelper.getInstance().getStaticMode().isEnabled();
    	 if (staticMode){
    		  this.internalFrame = new JInternalFrame (
    				  title, false, false, false, false
    				  );  
    		  SimulatorHelper.getInstance().getStaticMode().addInnerFrame(this.internalFrame);
        // With frameFlag zero, construction ends here and frame stays null; every method that
        // could reach frame returns early under the same condition.
        if(i==0)
    		  return;
        // Raising the shared counter makes later setSize(int,int) calls increment frameFlag.
        RecoverableException.counter++;
        
    	 }
    	 this.frame = new JFrame (title);
    	 
     }
    
    	 public boolean isOnStaticSimulation (){
    		 return SimulatorHelper.getInstance().getStaticMode().isEnabled();
    	 }
    	 
    	 public void setBackground (final Color color ){
    		 if (this.staticMode){
    			 this.internalFrame.setBackground(color);
          // In static mode the call stops at the internal frame while frameFlag is zero; otherwise
          // it falls through to frame as well. The same pattern repeats in the setters below.
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.setBackground(color);
    	 }
		
    	 public void setEnable (final boolean enable){
    		 if (this.staticMode){
    			 this.internalFrame.setEnabled(enable);
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.setEnabled(enable);
    	 }
    	 
    	 public void setBounds (final Rectangle rect){
    		 if (this.staticMode){
    			 this.internalFrame.setBounds(rect);
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.setBounds(rect);
    	 }
    	 
    	 public void setVisible (final boolean iVisible){
    		 if (this.staticMode){
    			 this.internalFrame.setVisible(iVisible);
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.setVisible(iVisible);
    	 }
		
    	 public synchronized void addWindowListener(final WindowListener wl){
    		 // Window listeners go only to the JFrame, because a JInternalFrame does not fire
    		 // window events; in static mode the listener is not registered anywhere.
    		 if (!this.staticMode)
    		 this.frame.addWindowListener(wl);
    	 }
    	 
    	 public void setContentPane (final Container p){
    		 if (this.staticMode){
    			 this.internalFrame.setContentPane(p);
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.setContentPane(p);
    	 }
    	 
    	 public void setLocationRelativeTo (final Component component){
    		 // Only the top-level JFrame is positioned relative to another component; internal
    		 // frames are left where they are.
    		 if (!this.staticMode)
    		 this.frame.setLocationRelativeTo(component);
    	 }
    	 
    	 public void setSize( final Dimension d ){
    		 if (this.staticMode){
    			 this.internalFrame.setSize(d);
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.setSize(d);
    	 }
    	 
    	 /**
    	  * In static mode this returns the parent frame held by the static mode, the window that
    	  * hosts the internal frame, rather than this object's own frame.
    	  */
    	 public JFrame getJFrame (){
    		 if (this.staticMode)
    			 return SimulatorHelper.getInstance().getStaticMode()
    	         .getParentFrame();
    	     else
    			 return this.frame;
    	 }
    	 
    	 /**
    	  * Returns the component actually on screen, so listeners and layout code can use it
    	  * without checking the mode.
    	  */
    	 public Component getFrameComponent (){
    		 if (this.staticMode)
    			 return this.internalFrame;
    	     else
    			 return this.frame;
    	 }
    	 
    	 public synchronized void addComponentListener (final ComponentListener l){
    		 if (this.staticMode){
    			 this.internalFrame.addComponentListener(l);
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.addComponentListener(l);
    	 }
    	 
    	 public void show (){
    		 if (this.staticMode){
    			 this.internalFrame.show();
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.show();
    	 }
    	 
    	 public boolean isVisible (){
    		 if (this.staticMode)
    			 return this.internalFrame.isVisible();
    	     else
    			 return this.frame.isVisible();
    	 }
    	 
    	 public void validate (){
    		 if (this.staticMode){
    			 this.internalFrame.validate();
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.validate();
    	 }
    	 
    	 public void repaint (){
    		 if (this.staticMode){
    			 this.internalFrame.repaint();
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.repaint();
    	 }
    
    	 public synchronized void setIconImage (final Image image){
    		 if (this.staticMode){
    			 // Icons belong to top-level windows, so static mode sets the icon on the shared
    			 // parent frame, and it applies to every inner frame shown there.
    			 this.getJFrame().setIconImage(image);
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.setIconImage(image);
    	 }
    	 
    	 public void setCursor(final Cursor cursor){
    		 if (this.staticMode){
    			 this.internalFrame.setCursor(cursor);
          if(frameFlag==0)
           return;
    		 }
    		 this.frame.setCursor(cursor);
    	 }
    	 
    	 /**
    	  * A close operation applies only to a JFrame; in static mode the value is ignored.
    	  */
    	 public void setDefaultCloseOperation( final int o ){
    		 if (!this.staticMode)
    			 this.frame.setDefaultCloseOperation(o);
    	 }
    	 
    	 public void setUndecorated( final boolean b ){
    		 if (this.staticMode){
    			 // In static mode a request for decoration (false) does nothing. A request to
    			 // remove decoration collapses the title pane to a 0x0 preferred size and drops
    			 // the border. The cast throws ClassCastException if the look-and-feel UI is not a
    			 // BasicInternalFrameUI.
    			 if (!b) return;
    			 ((BasicInternalFrameUI) this.internalFrame.getUI()).getNorthPane().setPreferredSize(new Dimension(0,0));
    			 this.internalFrame.setBorder(null);
          if(frameFlag==0)
            return;
    		 }
    		 this.frame.setUndecorated(b);
    	 }
    	 

    	 public void dispose(){
    		 if (this.staticMode){
    			 this.internalFrame.dispose();
          if(frameFlag==0)
            return;
    		 }
    		 this.frame.dispose();
    	 }
    	 
         public int getX(){
    	 if (this.staticMode)
    	        return this.internalFrame.getX();
    	       else
    	        return this.frame.getX();
    	 }
    	 
         public int getY(){
    	 if (this.staticMode)
    	        return this.internalFrame.getY();
    	       else
    	        return this.frame.getY();
    	 }
         
        public void setTitle(final String title){
    	 if (this.staticMode){
    	        this.internalFrame.setTitle(title);
            if(frameFlag==0)
              return;
    	 }
    	 this.frame.setTitle(title);

        }
    	 
        public String getTitle(){
      	 if (this.staticMode)
      	        return this.internalFrame.getTitle();
      	       else
      	        return this.frame.getTitle();
        }
         
        public Graphics getGraphics(){
          	 if (this.staticMode){
          		   // getGraphics returns null while the internal frame is not displayable, so the
          		   // parent frame's Graphics is used in that case.
          		   final Graphics g = this.internalFrame.getGraphics();
          	        if (g==null)
          	         return this.getJFrame().getGraphics();
          	       return g;
          	 }
          	return this.frame.getGraphics();
        }
        
        public void setLocation (final int x, final int y){
        	if(this.staticMode){
        		this.internalFrame.setLocation(x,y);
            if(frameFlag==0)
              return;
        	}
        	this.frame.setLocation(x,y);
        }
        
        /**
         * Unlike the other setters, this writes both frames in static mode only when frameFlag was
         * nonzero on entry. In either mode it then increments frameFlag if
         * RecoverableException.counter is nonzero. Example: counter 1 and frameFlag 0 give
         * frameFlag 1 after the call, and later setters then also reach the JFrame.
         */
        public void setSize( final int width, final int height ){
        	int i=frameFlag;
        	if (!this.staticMode)
        	 this.frame.setSize(width, height);
        	else{
        	 this.internalFrame.setSize( width, height);
          if(i!=0)  
        	  this.frame.setSize(width, height);
        	}
          if(RecoverableException.counter!=0)
        	  frameFlag++;
        }
        
      public void pack(){
        	if(this.staticMode){
        	  this.internalFrame.pack();
          if(frameFlag==0)
            return;
        	}
        	this.frame.pack();
      }  
      
      /**
       * Returns the content pane of whichever frame is shown, matching the target used by
       * setContentPane in the same mode.
       */
      public Container getContentPane(){
       	if(this.staticMode)
       	  return this.internalFrame.getContentPane();
       	return this.frame.getContentPane();
      }
}
