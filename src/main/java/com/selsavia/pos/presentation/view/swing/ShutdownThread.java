package com.selsavia.pos.presentation.view.swing;

import com.selsavia.pos.workflowcmd.PosShutdown;

/**
 * Shutdown thread.
 */
class ShutdownThread extends Thread
{
	private final TitlePanelArea area;
	private static String message = decode(toChars(""));


	ShutdownThread(TitlePanelArea area, String taskMessage)
	{
		super(taskMessage);
		this.area = area;
	}
	public void run()
	{
		try
		{
			PosShutdown.performShutdownByType(92);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			TitlePanelArea.LOG.error(message, ex);
		}
		finally
		{
			System.exit(92);
		}
	}
	
	private static char[] toChars(String s)
	{
		char[] value;
		value = s.toCharArray();
		if(s.length() == 1)
		{
			value[0] ^= 85; // $NON-NLS$
		}
		return value;
	}
	
	private static String decode(char[] value)
	{
		int count = value.length;
		char[] copyValue = value;
		for(int i = 0; i < count; i++)
			copyValue[i] ^= "5\u0006rJU".charAt(i % 5); //$NON-NLS$
			
		return new String(copyValue).intern();
	}
}
