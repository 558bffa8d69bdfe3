/*
 * A JLabel that switches its foreground and background between a default colour and an alternative
 * colour on each invert call, and paints with antialiasing and quality rendering hints. One flag
 * for each side records which colour that side shows. The protected change methods are hooks that
 * subclasses override to do extra work around a colour switch. initialize puts both sides back to
 * their defaults and clears the flags.
 */
package com.selsavia.arch.services.kvs.main.presentation.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class LabelBlinker extends JLabel  {
	/**
	 * The default colours start as null, so before the setters are called, a switch to the default
	 * passes null to setForeground and setBackground.
	 */
	private Color _defaultForeColor =null, _alternativeForeColor = Color.RED;
	private Color _defaultBackColor=null, _alternativeBackColor = Color.BLACK;
	/**
	 * Both flags start as true, so before initialize is called, the first invert of a side
	 * switches it to its default colour.
	 */
	private boolean _isForeGroundInverted = true;
	private boolean _isBackGroundInverted = true;
	

	public final void setBlinkForecolor(Color defaltColor, Color  alternativeColor){
		this._defaultForeColor = defaltColor;
		this._alternativeForeColor   = alternativeColor;
	}

	public final void setBlinkBackcolor(Color defaltColor, Color  alternativeColor){
		this._defaultBackColor = defaltColor;
		this._alternativeBackColor = alternativeColor;
	}
	
	protected void changeToInvertedForeColor() {
		setForeground( _alternativeForeColor );
	}
	
	protected void changeToDefaultForeColor() {
		setForeground( _defaultForeColor);
	}

	/**
	 * When the flag is true the default colour is applied, and otherwise the alternative colour is
	 * applied; the flag is then toggled, so calls alternate between the two colours.
	 */
	public final void invertBackGround(){
		if (_isBackGroundInverted ){
			this.changeToDefaultBackColor();
			if( SwingView.loopGuard ){
				this.changeToInvertedBackColor();
			}
		}
		else{
			this.changeToInvertedBackColor();
		}
		_isBackGroundInverted = ! _isBackGroundInverted;
	}
	
	protected void changeToInvertedBackColor() {
		setBackground( _alternativeBackColor );
	}
	
	protected void changeToDefaultBackColor() {
		setBackground( _defaultBackColor);			
	}
	
	public final void invertForeGround(){
		if ( _isForeGroundInverted ){
			this.changeToDefaultForeColor();
			if( SwingView.loopGuard ){
				this.changeToInvertedForeColor();
			}
		}
		else{
			this.changeToInvertedForeColor();
		}
		_isForeGroundInverted = ! _isForeGroundInverted;		
	}

	public final void invertAll(){
		invertBackGround();
		invertForeGround();
	}

	public final void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		super.paint(g);
	}
	
	/**
	 * The colours are reset before the flags are cleared, so the next invert of each side applies
	 * the alternative colour.
	 */
	public void initialize() {
		changeToDefaultBackColor();
		changeToDefaultForeColor() ;
		this._isForeGroundInverted = false;
		this._isBackGroundInverted = false;
	}


}
