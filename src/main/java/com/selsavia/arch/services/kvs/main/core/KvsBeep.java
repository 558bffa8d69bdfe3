package com.selsavia.arch.services.kvs.main.core;

import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.jpos.wrappers.ToneIndicator;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.services.kvs.main.presentation.KvsModel;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This for the beep control of Kvs Service
 *
 */
public class KvsBeep{
	
	/** log utility **/
	private static final Log LOG = LogFactory.getLog( KvsBeep.class );

	/** true if the audible alert feature is enabled **/
	private boolean enabled = false;
	
	/** Minimum interval between beeps in milliseconds **/
	private int timeout;
	
	/**
	 * <P>reference the KvsModel
	 * 
	 */
	private final KvsModel model;

	/** newOrderMode **/
	private int newOrderMode = 0; // index into BEEP_NEW_ORDER: 1 beeps on every new order, 2 never beeps on new orders
	
	/** 
	 * accepted values of the new order beep mode parameter
	 */
	private static final String[] BEEP_NEW_ORDER={ decode(toChars("")), decode(toChars("")), decode(toChars("")) };
	
	/** sound file to play on bump **/
	private String bumpSoundFile = null;
	
	/** clip for sound playback **/
	private Clip bumpClip = null;
	
	/** CommMessage for alert **/
	private CommMessage orderMessage = null;
	
	/** name of sound file to play for alert **/
	private String orderSoundFile = null;
	
	/** Time of last beep (to enforce minimum time between beeps) **/
	private long lastBeepTime = 0;
	
	/** Number of orders pending when last processed **/
	private int pendingOrderCount = -1;
	
	/** List of ToneIndicator objects (beep devices) **/
	private List toneAdaptors=null;
	
	/** The thread to play tone **/
	private ToneThread toneThread;
	
	/** Runner to react to the thread (access to play tone) **/
	private static final ToneRunner TONE_RUNNER = new ToneRunner();

	/** true if the aux alert is enabled **/
	private boolean auxEnabled = false;
	
	/** Minimum time between alerts in milliseconds **/
	private int auxTimeout;
	
	/** Time at which we last noticed no aux orders, or -1 after the alert was played **/
	private long auxNoOrdersSince;
	
	/** CommMessage for alert **/
	private CommMessage auxMessage;
	
	/** name of sound file to play for alert **/
	private String auxSoundFile;
	
	public KvsBeep(KvsModel model,Configuration config,List toneAdaptors){
		
		this.toneAdaptors=toneAdaptors;
		
		// reset properties
		lastBeepTime = -1;
		enabled =false;
		// reference the model
		this.model = model;
		enabled = config.getParameter( encoded[17], encoded[8], encoded[22] ).equalsIgnoreCase( encoded[10] );
		// get Timeout parameter in milliseconds
		timeout = Integer.parseInt( config.getParameter( encoded[17], encoded[19], encoded[13] ) )*1000;	
		String beepSound = config.getParameter( encoded[17], encoded[14], encoded[21] );
		String beepDest = config.getParameter( encoded[17], encoded[12], encoded[7] );
		bumpSoundFile = config.getParameter( encoded[17], encoded[23], "" );
		String playBeepOn = config.getParameter( encoded[17], encoded[15], BEEP_NEW_ORDER[0] );
		newOrderMode = 0;
		for( int i=0; i<BEEP_NEW_ORDER.length; i++ ){
			if( BEEP_NEW_ORDER[i].equals( playBeepOn ) ){
				newOrderMode = i;
				break;
			}
		}

		// get pending order count from model
		if( this.model!=null && this.model.getUnServedOrders()!=null && this.model.getParkedOrders()!=null )
			pendingOrderCount = (this.model.getUnServedOrders().size() + this.model.getParkedOrders().size());
		
		
		try{
			// if have tones objects load them into the tone runner
			// and run them in a tone thread
			if( this.toneAdaptors!=null && this.toneAdaptors.size()>0 ){
		
				orderMessage = null;
				orderSoundFile = null;

				TONE_RUNNER.setAdaptors(this.toneAdaptors);
				toneThread = new ToneThread(this,TONE_RUNNER,encoded[20]	,true);
				toneThread.start();

			// if no playback of tones, try to create new message
			}else if( beepSound.indexOf( "" )==-1 ){
				orderMessage = CommManager.createMessage( this.model.getKvsName(), beepDest, 1007, new String[]{""},UTF8Converter.stringToUTF8( beepSound ) );
			}else{
				// beep sound is file, can't create on message
				orderMessage = null;
				orderSoundFile = beepSound;
			}
		}catch( MessagingException mex ){
			LOG.warn( encoded[9], mex );
		}
		try{			
			// decide to enable ourselves
			auxEnabled = config.getParameter( encoded[17], encoded[18], encoded[22] ).equalsIgnoreCase( encoded[10] );
			// timeout
			auxTimeout = Integer.parseInt( config.getParameter( encoded[17], encoded[11], encoded[13] ) )*1000;
			// beep
			String auxBeepSound = config.getParameter( encoded[17], encoded[24], encoded[21] );
			// try to create messages
			if( auxBeepSound.indexOf( "" )==-1 ){
				auxMessage = CommManager.createMessage( this.model.getKvsName(), beepDest, 1007, new String[]{""},UTF8Converter.stringToUTF8( auxBeepSound ) );
			}else{
				// beep sound is file, can't create on message
				auxMessage = null;
				auxSoundFile = auxBeepSound;
			}			
		}catch( MessagingException mex ){
			LOG.warn( encoded[16], mex );
		}
	}
	
	public void stop(){
		
		lastBeepTime = -1;
		// close clip
		if( bumpClip!=null ){
			bumpClip.close();
			bumpClip = null;
			LOG.debug( encoded[6] );
		}
		
	}
	
	/**
	 * true if enabled
	 */
	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * get timeout in ms
	 */
	public int getTimeout(){
		return timeout;
	}
	
	/**
	 * play alert tones
	 */
	private boolean playTones(){
		
		boolean ok = true;
		// check for tones adaptors (devices)
		if( toneAdaptors!=null && toneAdaptors.size()>0 ){
			TONE_RUNNER.beep();
			return true;
		}
		// no message, play the sound file
		if( orderMessage==null ){
			if( !enabled )
				return true;
			playSound( orderSoundFile );
			return true;
		}
		try{
			CommMessage ret = CommManager.sendToFirstAvailableMember( orderMessage );
			ok = (ret!=null && ret.hasSucceeded());
		}catch( Exception e ){
			e.printStackTrace();
		}
		return ok;

	}

	private boolean sendAuxBeep(){
		
		boolean ok = true;
		// no messaging service
		if( auxMessage==null ){
			playSound( auxSoundFile );
		}else{
			try{
				CommMessage ret = CommManager.sendToFirstAvailableMember( auxMessage );
				ok = (ret!=null && ret.hasSucceeded());
			}catch( Exception mex ){
				mex.printStackTrace( System.out );
			}
		}
		return ok;
		
	}
	
	private void playSound( String fileName ){
		
		if( fileName!=null && fileName.length()>0 ){
			Clip clip = loadClip( fileName );
			if( clip!=null ){
				// wait at most 1 second per round
				long msLength = (long)(clip.getMicrosecondLength()/1000);
				if( msLength>1000 )
					msLength = 1000;
				System.out.println( encoded[0]+msLength );
				clip.start();
				// Wait while clip is playing, at most two rounds
				int count = 0;
				do{					
					ThreadHandler.doWait( this.getClass(), msLength );
					count++;
				}while( clip.isRunning() && count<2 );				
				clip.stop();
				clip.close();
				clip = null;
			}
		}		
		
	}
	
	/**
	 * Play Bump sound
	 */
	public void bump(){
		
		if( !enabled )
			return;
		// check for tones adaptors (devices)
		if( this.toneAdaptors!=null && this.toneAdaptors.size()>0 )
			this.TONE_RUNNER.beep();
		// no bump sound or invalid
		else if( this.bumpSoundFile==null || this.bumpSoundFile.length()==0 )
			return;
		// create Clip
		else{
			if( bumpClip!=null ){
				bumpClip.close();
				bumpClip = null;
			}
			bumpClip = loadClip( bumpSoundFile );
			if( bumpClip!=null ){
				bumpClip.setFramePosition(0) ;
				// may run already, so if running do not restart
				if( bumpClip.isRunning() )
					return;
				bumpClip.start();
				return;
			}
			// bump clip could not be created, reset bump sound and don't try again
			bumpSoundFile = null;
		}
		
	}	
	
	/**
	 * play the alert at the proper intervals when orders are received
	 */
	public void processReceivedOrder( boolean newOrder ){
		
		if( !enabled )
			return;
		// no beep on new orders in this mode
		if( newOrderMode==2 )
			return;
		// get current time
		long msCut = System.currentTimeMillis();
		if( newOrder ){
			if( newOrderMode==1 ){
				playTones();
			}else if( pendingOrderCount==0 && Math.abs(msCut-lastBeepTime)>timeout ){
				playTones();
				lastBeepTime = msCut;
			}
		}
		// get current orders count
		int newOrders = (model.getUnServedOrders().size() + model.getParkedOrders().size());
		// if now we have no orders and previously orders,
		// set as if we just played so we need real order to beep again
		if( newOrders==0 && pendingOrderCount!=0 ){
			lastBeepTime = msCut;
		}
		// count for next time
		pendingOrderCount = newOrders;
		
	}	

	/**
	 * play the aux alert when aux orders are received
	 */
	public void processReceivedAuxOrder( boolean newOrder, KvsModel.AuxKvsModel auxModel ){
	
		long msCut;
		if( auxEnabled ){
			// get current orders count
			int newOrders = auxModel.getQuantityOfOrders();
			if( auxNoOrdersSince!=-1 && newOrders>0 && newOrder ){
				msCut = System.currentTimeMillis();
				if( Math.abs(msCut-auxNoOrdersSince)>auxTimeout ){
					sendAuxBeep();
				}
									
				auxNoOrdersSince = -1;
			}
			// if now we have no orders and previously orders
			if( newOrders==0 ){
				auxNoOrdersSince = System.currentTimeMillis();
			}
		}
		
	}
	
	/**
	 * Load a sound file (.wav)
	 * 
	 */
	private Clip loadClip( String filename){
		
		// get complete resource path
		if( filename==null )
			return null;
		String resource = ResourceLocator.getResourceLocation().concat( filename );
		// try to create AudioInputStream from resource
		try{
			
			if((new File(resource)).exists()==false)			
				return null;
			
			AudioInputStream audioIn = AudioSystem.getAudioInputStream( new File(resource) );			
			AudioFormat audioFormat = audioIn.getFormat();
			if( (audioFormat.getEncoding( )==AudioFormat.Encoding.ALAW) || (audioFormat.getEncoding()==AudioFormat.Encoding.ULAW) ){
				// convert ULAW/ALAW formatted audio data to PCM format
				AudioFormat tmp = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, audioFormat.getSampleRate(), audioFormat.getSampleSizeInBits() * 2, audioFormat.getChannels(), audioFormat.getFrameSize() * 2, audioFormat.getFrameRate(), true);
				audioIn = AudioSystem.getAudioInputStream( tmp, audioIn);
				audioFormat = tmp;
				tmp = null;
			}
			DataLine.Info info = new DataLine.Info(Clip.class, audioIn.getFormat(), ((int)audioIn.getFrameLength( )*audioFormat.getFrameSize( )));
			// create a clip
			Clip clip = (Clip) AudioSystem.getLine(info);
			// read the whole stream
			clip.open(audioIn);
			// return the clip
			return clip;
		}catch( IOException ioe ){
			LOG.error( encoded[2]+resource, ioe );	
		}catch( LineUnavailableException lue ){
			LOG.error( encoded[3], lue );
		}catch( UnsupportedAudioFileException uafe ){
			LOG.error( encoded[5]+resource, uafe );
		}catch( Throwable unh ){
			LOG.error( encoded[1], unh );
		}
		return null;
		
	}
	
	/**
	 * Simple private inner class to handle order beep in the background so the caller
	 * is not blocked
	 * 
	 */
	private static final class ToneRunner implements Runnable{
		
		/** List of ToneIndicator objects (beep devices) **/
		private java.util.List adaptors=new ArrayList(0);
		
		/** as the name points out is the running state **/
		private boolean running = true;

		public ToneRunner(){
			super();			
		}
		
		public void setAdaptors(java.util.List adaptors){this.adaptors = adaptors;}
		
		public void beep(){	ThreadHandler.doNotify( this );	}
		
		public void stop(){	running = false; ThreadHandler.doNotify( this);	}
		
		public void run(){	
			while( running ){
				ThreadHandler.doWait( this );
				if( !running )
					continue;
				//try play the alert 			
				soundTones();
			}
		}

		private void soundTones(){

			for( Iterator it = adaptors.iterator(); it.hasNext(); ){
				((ToneIndicator)it.next()).soundTone();
			}
		}
		
	}
	
	/** private inner class running the tone runner **/
	private static class ToneThread extends AbstractPosThread{
		private ToneRunner runner;
		private final KvsBeep owner;
		public ToneThread(KvsBeep owner, ToneRunner runner, String tName, boolean isDaemon){
			super( runner, tName, isDaemon );
			this.owner = owner;
			this.runner = runner;
		}
		public void stopThread(){ 
			if(runner != null) 
				runner.stop();
		}
	}	

	private static String[] encoded={
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	private static char[] toChars(String s){
		char[] c = s.toCharArray();
		if( c.length == 1 )
			c[0] ^= 'q';
		return c;
	}

	private static String decode(char[] c){
		// XOR with a rotating five-value key
		for( int i=0, length=c.length; i<length; i++ ){
			int key;
			switch( i%5 ){
				case 0: key = 117; break;
				case 1: key = 107; break;
				case 2: key = 64; break;
				case 3: key = 55; break;
				default: key = 113; break;
			}
			c[i] ^= key;
		}
		return new String(c).intern();
	}

}
