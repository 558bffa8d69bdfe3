/*
 * Asks a picture service to take a picture for the current transaction's order, then fetches it
 * and reloads the crew area on success. execute needs a current transaction, then runs takePicture
 * and fetchPicture in that order. Both pass the order key and the same strings entry, so the fetch
 * refers to the picture just requested. Message keys, the session key and the logger's class name
 * all come from the static strings table, which is built when the class loads, before any instance
 * is created.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.pos.core.command.ProcessGetPicture;
import com.selsavia.pos.core.command.ProcessTakePicture;
import com.selsavia.pos.core.newtransaction.Transaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

		/**
 * This Method opens the camera to take pictures
 *
 */
public class PosTakePicture implements IBusinessObject
{
	/**
	 * The resolved Class is cached in the static field, so only the first instance calls
	 * classForName; if that name cannot be loaded, construction fails with NoClassDefFoundError.
	 */
	private Log  log=LogFactory.getLog((postakePictureClass == null)?(postakePictureClass = classForName(strings[5])):postakePictureClass);
  static Class postakePictureClass;
  /**
   * Each entry passes through toChars and then decrypt, and the table is looked up only by index,
   * so reordering entries changes which key each call uses.
   */
  private static String[] strings = new String[] { decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")) };
/**
 *
 * Method execute.
 */
@Override
public boolean execute(String[] parameters)  throws RecoverableException
{
  try
  {
    Transaction t = BusinessObjectHelper.getCurrentTransaction();
    // With no open transaction there is no order key, so the user is told and the command reports
    // failure without contacting the camera.
    if (t == null)
    {
      BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[3]));
      return false;
    }
    takePicture(t);
    fetchPicture(t);
  }
  catch (InterruptedException e)
  {
	  // Only an interrupted wait is handled here; a RecoverableException from either step
	  // propagates to the caller.
	  log.error(strings[4] + e.getMessage());
    return false;
  }
  return true;
}
/**
 *Method to call the camera to take a picture
 * 
 * @param order
 * @throws RecoverableException 
 * @throws InterruptedException 
 */
private void takePicture(Transaction order) throws RecoverableException, InterruptedException
{
  String t = null;
  // Booth 0 means the transaction carries no booth, so the value is taken from the session
  // instead. For example, booth 3 gives "3".
  if (BusinessObjectHelper.getCurrentTransaction().getBooth() == 0)
  {
    t = SessionContext.getInstance().get(strings[2]) + "";
  }
  else
    t = BusinessObjectHelper.getCurrentTransaction().getBooth() + "";
  new ProcessTakePicture(order.getOrderKey(), strings[1], t == null ? "" : t).process();
  // Waits 300 ms, so fetchPicture starts at least that long after the take request has been
  // processed.
  Thread.sleep(300);
}
/**
 * Method to fetch the picture taken
 * 
 * @param order
 * @throws RecoverableException 
 * @throws InterruptedException 
 */

private void fetchPicture(Transaction order) throws RecoverableException, InterruptedException
{
  // process() returning true means a picture was retrieved; otherwise the user sees a message
  // dialog and the command still returns true from execute.
  if (new ProcessGetPicture(order.getOrderKey(), strings[1], 5).process())
  {
    UiConnector.getInstance().reloadCrewArea();
    return;
  }
  BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]));
}
@Override
public int getProperties()
{
  return 1;
}
@Override
public void close()
{
}
@Override
public boolean open()
{
  return true;
}
@Override
public String getAuthorization(String action)
{
  return BusinessObjectHelper.getAuthorization(this, action);
}
/**
 * Converts the checked ClassNotFoundException into an Error so that it can be thrown from a field
 * initializer.
 */
static Class classForName(String className)
{
  try
  {
    return Class.forName(className);
  }
  catch (ClassNotFoundException exception)
  {
    throw new NoClassDefFoundError(exception.getMessage());
  }
}
private static char[] toChars(String s)
{
	char[] decrypt = s.toCharArray();
	// A one-character input gets an extra XOR before decrypt applies its positional key.
	if (decrypt.length== 1) decrypt[0]^= 'L';
	return decrypt;
}
/**
 * Changes the given array in place: each character is XORed with one of five keys chosen by its
 * index modulo 5, and the result is interned.
 */
private static String decrypt(char[] decrypt)
{
	int l = decrypt.length;
	char[] c =  decrypt;
	for (int i=0; i<l; i++)
	{
		switch (i%5)
		{
			case 0: c[i] = (char) (c[i] ^ 7); break;
			case 1: c[i] = (char) (c[i] ^ 31); break;
			case 2: c[i] = (char) (c[i] ^ 121); break;
			case 3: c[i] = (char) (c[i] ^ 55); break;
			default: c[i] = (char) (c[i] ^ 76); break;
		}
	}
	return new String(c).intern();
}
}
