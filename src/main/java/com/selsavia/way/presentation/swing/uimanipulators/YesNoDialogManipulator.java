package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.way.presentation.swing.RequestHolder;

import javax.swing.JOptionPane;

public class YesNoDialogManipulator implements UiManipulator {
	
	private static final UiManipulator INSTANCE =
								new YesNoDialogManipulator();

	public static UiManipulator getInstance() {
		return INSTANCE;
	}

	public void manipulate( RequestHolder context ) {
		int flag = StatusMessageManipulator.signaled;
		
		String message = context.getRequest().getSystemMessage();
		I18nMessage messageHolder = I18nMessage.getInstance();
		String optYes = messageHolder.getResourceMessage( keys[2] );
		String optNo = messageHolder.getResourceMessage( keys[1] );
		String title = messageHolder.getResourceMessage( keys[0] );

		int response = JOptionPane.showOptionDialog(
										context.getFrame(),
										message,
										title,
										JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE,
										null,
										new String[] { optYes, optNo },
										null );
		context.getRequest().setResponse( response == 0 );
		if ( flag != 0 )
			RecoverableException.counter++;
	}

	private static final int[] decryption =
			new int[] { 0x04, 0x56, 0x3e, 0x01, 0x30 };

	private static String[] keys = {
		decode( toChars( "" ) ),
		decode( toChars( "" ) ),
		decode( toChars( "" ) ) };
	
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
			result[0] ^= 0x30;
		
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
}
