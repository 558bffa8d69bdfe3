package com.selsavia.arch.view;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.ui.ModalDialogProperties;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.core.data.Button;
import com.selsavia.pos.core.newtransaction.Transaction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A class dedicated to handle the interaction with scripts related to grill.
 */
public final class GrillScriptHandler
{

    public final static String DEST_SALE_PANEL = decrypt(decrypt(""));
    public final static String DEST_CUSTOMER_DISPLAY = decrypt(decrypt(""));
    public final static String DEST_KVS = decrypt(decrypt(""));

  private static final String SCRIPT_NAME = decrypt(decrypt(""));

    private static String[] strs = new String[]{
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
    };

  /**
   * The logger used for this class.
   */
  private static final Log LOG = 
      LogFactory.getLog(classForName(strs[13]));

  /**
   * The functions present in the script file.
   */
  private static Function getTextToDisplay = null;
  private static Function revalidateLines = null;
  private static Function createGrillLineButtons = null;
  private static Function createBottonButtons = null;
  
  /**
   * The scope object, populated during the load of the file.
   */
  private static ScriptableObject scope = null;

  /**
   * Loads the script file when the class is initialized.
   */
  static {
    lookupFunctions();
  }
  
  /**
   * Looks up functions in the Scriptable object.
   */
  private static void lookupFunctions()
  {
    Context context = Context.enter();
    Reader reader = null;
    boolean retry;
    do {
      // set the class loader and optimization level
      context.setApplicationClassLoader(NPSProcessor.DEFAULT_NPS_CLASSLOADER);
      context.setOptimizationLevel(NPSProcessor.getOptimizationLevel());

      // Setup the scope object and the NPS API object
      scope = new ImporterTopLevel(context);
      scope.put(strs[17], scope, 
          new NativeJavaClass(scope, classForName(strs[15])));
      scope.defineFunctionProperties(new String[] {strs[10]},
          classForName(strs[13]), ScriptableObject.DONTENUM);

      retry = false;
      try {
        FileInputStream is = new FileInputStream(new File(StoreDB.getInstance().getResourcesLocation(),
            strs[14]));
        reader = new InputStreamReader(is, strs[16]);
        reader = new BufferedReader(reader);
        context.evaluateReader(scope, reader, SCRIPT_NAME, 1, null);

        // Lookup functions
        Scriptable object = scope;
        getTextToDisplay = lookUpFunction(strs[12], object);
        revalidateLines = lookUpFunction(strs[0], object);
        createGrillLineButtons = 
            lookUpFunction(strs[7], object);
        createBottonButtons = 
            lookUpFunction(strs[5], object);
      } catch (Throwable e) {
        LOG.fatal(strs[11], e);
        String message = I18nMessage.getInstance().getTextMessage(
            strs[9], new Object[] {SCRIPT_NAME, e});
        int option = JOptionPane.showConfirmDialog(
            SplashController.getBaseWindow(), message, "", 
            JOptionPane.YES_NO_OPTION);
        // the user may choose to load the script again
        retry = option == JOptionPane.YES_OPTION;
      }finally {
        if (reader != null) {
          try {
            reader.close();
          }catch (IOException e) {
          }
        }
      }
    } while (retry);
    Context.exit();
  }

  /**
   * Looks up a function in the specified Scriptable, it has to implement
   * the Function interface.
   *
   * @param functionName the function to be looked up
   * @param object the scriptable object
   * @return the Function interface of the script object
   *
   * @throws ScriptException if the Scriptable object is not a function.
   */
  private static Function lookUpFunction(String functionName, Scriptable object)
      throws ScriptException
  {
    Object ob = object.get(functionName, object);
    if (ob instanceof Function) {
      return (Function)ob;
    }
    throw new ScriptException(strs[18], new Object[] {functionName});
  }

  /**
   * Gets the text to be displayed for each item in grill requests.
   *
   * @return the text returned by the script
   */
  public static String getTextToDisplay(
      IView transaction,
      IItemView item, 
      boolean isLeftGrill,
      String available)
  {
    try {
      Boolean leftGride = isLeftGrill ? Boolean.TRUE : Boolean.FALSE;
      Object javaToJS[] = new Object[4];
      javaToJS[0] = transaction;
      javaToJS[1] = item;
      javaToJS[2] = leftGride;
      javaToJS[3] = available;
      return Context.toString(executeFunction(strs[12], 
          getTextToDisplay, javaToJS));
    } catch (Throwable t) {
      LOG.error(strs[19], t);
      return strs[20];
    }
  }

  public static void revalidateLines(
      ArrayList sentGrillLines, 
      Transaction transaction)
  {
    try {
      Object javaToJS[] = new Object[2];
      javaToJS[0] = sentGrillLines;
      javaToJS[1] = transaction;
      executeFunction(strs[0], 
          revalidateLines, javaToJS);
    } catch (Throwable t) {
      LOG.error(strs[1], t);
    }
  }
  /**
   * Gets buttons for the bottom panel of kitchen grill panels
   */
  public static Button[] createBottonButtons()
  {
    try {
      Object javaToJS[] = new Object[0];
      NativeJavaArray nButtons = (NativeJavaArray)
          executeFunction(strs[5], 
          createBottonButtons, javaToJS);
      return (Button[])nButtons.unwrap();
    } catch (Throwable t) {
      LOG.error(strs[6], t);
      return new Button[0];
    }
  }
  /**
   * Creates buttons for the grill line buttons.
   *
   * @param paneName the pane name
   * @param availableLines a code for available lines
   */
  public static Button[] createGrillLineButtons(String paneName,
      int availableLines)
  {
    try {
      Object javaToJS[] = new Object[2];
      javaToJS[0] = paneName;
      javaToJS[1] = new Integer(availableLines);
      NativeJavaArray nButtons = (NativeJavaArray)
          executeFunction(strs[7], 
          createGrillLineButtons, javaToJS);
      return (Button[])nButtons.unwrap();
    } catch (Throwable t) {
      LOG.error(strs[8], t);
      return new Button[0];
    }
  }

  /**
   * Executes a function. On failure an error dialog is requested and
   * the exception is thrown again.
   *
   * @param funcName the name of the function, used in the error message
   * @param function the function to be executed
   * @param javaToJS the list of arguments to be passed to the function
   * @return the return value of the called function
   * @throws Throwable an exception related to the function execution
   */
  private static Object executeFunction(
      String funcName, 
      Function function,
      Object[] javaToJS)
      throws Throwable
  {
    Context context = Context.enter();
    try {
      context.setOptimizationLevel(NPSProcessor.getOptimizationLevel());
      Object result = function.call(context, function, function, javaToJS);
      return result;
    } catch (Throwable t) {
      Object[] args = { funcName, t.toString() };
      String message = I18nMessage.getInstance().
          getErrorMessage(strs[2], args);

      UiRequest request = new UiRequest();
      request.setDialogProperties(new ModalDialogProperties());
      request.getDialogProperties().setMessage(message);
      String close =  I18nMessage.getInstance().getResourceMessage(strs[3]);
      request.getDialogProperties().setButtonsCaption(new String[] {close});
      request.getDialogProperties().setDialogType(JOptionPane.YES_NO_OPTION);
      Object[] options = {
        I18nMessage.getInstance().getResourceMessage(strs[4])
     };
     request.getDialogProperties().setOptions(options);

      UiConnector.getInstance().addRequest(request);

      throw t;
    } finally {
      Context.exit();
    }
  }

  /**
   * Executes a NPS file in the given context with the given arguments;
   * the scope loaded by this class is used, not the passed one.
   *
   * @param context the context to be used for the execution
   * @param parentScope not used
   * @param args the arguments to be passed into the script
   * @param finish not used
   * @throws ScriptException if anything goes wrong in the execution of
   *         the script
   */
  public static void executeScript(Context context, Scriptable parentScope,
      Object[] args, Function finish)
      throws ScriptException
  {

    NPSProcessor.executeFile(context, scope, args);
  }

  /**
   * Multiplies the children of the given view.
   */
 
  public static void multiplyVmChildren(IView transaction)
  {
    ViewConverter.multiplyChildren(transaction);
  }
  
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
    private final static int XOR_KEY_4 = 30;
    private final static int XOR_KEY_2 = 62;
    private final static int XOR_KEY_1 = 94;
    private final static int XOR_KEY_3 = 28;
    private final static int XOR_KEY_0 = 84;

    private static char[] decrypt(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char) (a[0] ^ XOR_KEY_4);
        }
      return a;
    }
    
    private static String decrypt(char[] a) {
        int length = a.length;
        for (int x=0;x<length;x++) {
              switch(x%5) {
                case 0:
                    a[x] ^= XOR_KEY_0;
                    break;
                case 1:
                    a[x] ^= XOR_KEY_1;
                    break;
                case 2:
                    a[x] ^= XOR_KEY_2;
                    break;
                case 3:
                    a[x] ^= XOR_KEY_3;
                    break;
                default:
                    a[x] ^= XOR_KEY_4;
              }
        }
        return new String(a).intern();
    }
}
