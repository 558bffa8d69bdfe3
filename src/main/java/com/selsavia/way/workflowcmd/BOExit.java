package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.way.presentation.UiConnector;

/*
 * It shows a dialog asking for a password and performs the process of
 * destroying the WAY application
 */
public class BOExit implements IBusinessObject {

    private final static String[] messages = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")) };

    /*
     * (non-Javadoc)
     * 
     * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
     */
    public boolean execute(String parameters[]) throws RecoverableException {

        String passwd = UiConnector.askUserPassword(
                "",
                I18nMessage.getInstance().getTextMessage(messages[2]));

        // If the operator cancelled the operation, cancel the rest of the
        // workflow.
        if (passwd.equals("")) {
            return false;
        }

        String storedPasswd = StoreDB.getInstance().getConfig().getParameter(
                messages[0], messages[1]);

        if (passwd.equals(NPSProcessor.execute(storedPasswd, false).toString())) {

            shutDown();
            return true;
        } else {
            UiConnector.showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(messages[3]),
                    true);

            return false;
        }

    }

    /**
     * shutsdown the WAY system.
     * 
     */
    private void shutDown() {

        Thread exiter = new Thread(messages[4]) {

            public void run() {
                try {
                    // Waits before forcing the exit.
                    Thread.sleep(15000);
                } catch (Exception dontCare) {
                }

                System.exit(0);
            }
        };

        exiter.start();
        Loader.getInstance().stopAll();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selsavia.arch.datatypes.IBusinessObject#close()
     */
    public void close() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
     */
    public String getAuthorization(String command) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
     */
    public int getProperties() {
        return 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selsavia.arch.datatypes.IBusinessObject#open()
     */
    public boolean open() {
        return true;
    }

	/**
	 * Converts an encoded string to its characters.
	 */
	private static char[] toChars(String o) {
		char[] s = o.toCharArray();
		if (s.length == 1) s[0]^=16;
		return s;
	}

	/**
	 * Decodes the given characters with a rotating XOR key.
	 */
	private static String decode(char[] s) {
		int n = s.length;
		for (int i = 0;n>i;i++) {
			s[i] = (char) (s[i] ^ (new int[]{47, 126, 127, 115, 16})[i % 5]);
		}
		return new String(s).intern();
	}

}
