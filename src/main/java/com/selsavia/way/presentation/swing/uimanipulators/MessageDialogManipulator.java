package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.way.presentation.swing.ConsolePanel;
import com.selsavia.way.presentation.swing.RequestHolder;

import javax.swing.JOptionPane;

public class MessageDialogManipulator implements UiManipulator {

	private static final UiManipulator INSTANCE =
								new MessageDialogManipulator();

	public static UiManipulator getInstance() {
		return INSTANCE;
	}

	public void manipulate( RequestHolder context ) {
	
		String message = context.getRequest().getMessageDialog();

		if ( ConsolePanel.isConsoleEnabled() ) {
			// Log the message.
			context.getFrame().getConsoleLogPanel().getConsoleLogHandler().addLog( message );

			( (StatusMessageManipulator) StatusMessageManipulator.getInstance() ).startBlinking( context );

			if ( StatusMessageManipulator.signaled != 0 ) {
				String title = I18nMessage.getInstance().getResourceMessage( titleKey );
				JOptionPane.showMessageDialog( context.getFrame(), message, title,
												JOptionPane.INFORMATION_MESSAGE );
			}
		}
		else {
			String title = I18nMessage.getInstance().getResourceMessage( titleKey );
			JOptionPane.showMessageDialog( context.getFrame(), message, title,
											JOptionPane.INFORMATION_MESSAGE );
		}
		
		context.getRequest().setResponse( null );
	}

	private static final int[] decryption =
			new int[] { 0x46, 0x15, 0x5f, 0x35, 0x4b };

	private static String titleKey = decode( toChars( "" ) );
	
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
			result[0] ^= 0x4b;
		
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
