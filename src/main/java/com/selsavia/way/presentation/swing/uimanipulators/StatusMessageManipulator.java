package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.way.presentation.swing.RequestHolder;

public class StatusMessageManipulator implements UiManipulator {
	
	private static final UiManipulator INSTANCE =
								new StatusMessageManipulator();
	private BlinkThread blinker;
	public static int signaled;

	public static UiManipulator getInstance() {
		return INSTANCE;
	}

	public synchronized void manipulate( RequestHolder context ) {

		// Wait till the blinking thread is complete.
		while ( blinker != null && blinker.isAlive() ) {
			ThreadHandler.doWait( this, 100L );
			if ( signaled != 0 )
				break;
		}

		String message = context.getRequest().getSystemMessage();
		context.getFrame().setMessage( message );
	}

	public synchronized void startBlinking( RequestHolder context ) {
		blinker = new BlinkThread( this, context );
		blinker.start();
	}

	/**
	 * Blinks the status message on the frame a few times.
	 */
	private static class BlinkThread extends Thread {
	
		private final RequestHolder context;
		private final StatusMessageManipulator owner;
		private static final int[] decryption =
				new int[] { 0x7b, 0x23, 0x76, 0x4e, 0x4f };
		private static String blinkMessage = decode( toChars( "" ) );
		
		/**
		 * Creates a thread blinking the status message of the given context.
		 *
		 * @param owner - Manipulator starting the thread.
		 * @param context - UI context.
		 */
		public BlinkThread( StatusMessageManipulator owner, RequestHolder context ) {
			this.owner = owner;
			this.context = context;
		}
	
		public void run() {
			for ( int index = 0; index < blinks; ++index ) {
				try {
					context.getFrame().setMessage( blinkMessage );
					sleep( 200L );
					context.getFrame().setMessage( "" );
					sleep( 100L );
				}
				catch ( Throwable e ) {
					// Do nothing.
				}
				if ( signaled != 0 )
					break;
			}
		}
		
		/**
		 * Returns the ASCII values of characters of the given String.
		 *
		 * @param str - String.
		 *
		 * @return Returns an array of characters of ASCII values of the given String.
		 * 			The value will be XORed.
		 */
		private static char[] toChars ( String str ) {
			char[] result = str.toCharArray();
			
			if ( result.length == 1 )
				result[0] ^= 0x4f;
			
			return result;
		}
		
		/**
		 * Decodes the given characters.
		 *
		 * @param chars - Array of characters.
		 *
		 * @return Returns the string decoded the given characters.
		 */
		private static String decode ( char[] chars ) {
			for ( int index = 0; index < chars.length; ++index )
				chars[index] ^= decryption[ index % 5 ];
				
			return new String( chars ).intern();
		}

		/** Number of times the status message is blinked. */
		public static final int blinks = 5;
	}
}
