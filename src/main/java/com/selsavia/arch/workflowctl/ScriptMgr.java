/*
 * Runs workflow functions defined in a JavaScript file under the store resources, using Rhino.
 * lookup resolves a workflow name to a function in the loaded scope. It reloads the file when its
 * modification time has changed and caches hits and misses in a map shared by all instances.
 * execute then calls the resolved function and turns its string result into true, false or a
 * ScriptException. Each instance remembers only its own last lookup, so lookup must come before
 * execute on the same instance.
 */
package com.selsavia.arch.workflowctl;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.exception.unrecoverable.ObjectFactoryException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.util.script.NPSProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Looks up workflow functions defined in the store's script file
 * and runs them.
 */
public class ScriptMgr {

  public static final String SCRIPT_NAME;

  /**
   * Resources location, then a fixed subfolder, then the configured script name; fixed at class
   * load.
   */
  public static final File SCRIPT_FILE;

  private static final Log LOG;

  /**
   * Maps a workflow name to its Function or to INEXISTENT; cleared on every reload. Its monitor
   * also guards lookup.
   */
  private static final HashMap CACHE;

  /**
   * Sentinel that tells a cached miss apart from a name with no entry, for which get returns null.
   */
  private static final Object INEXISTENT;

  private static Scriptable script;

  /**
   * File.lastModified never returns -999, so the first lookup always reloads. A failed reload
   * leaves the stamp unchanged, so each later lookup tries again.
   */
  private static long scriptTimeStamp;

  private static ScriptableObject scope = null;

  /**
   * Per-instance result of the last lookup, read by execute.
   */
  private String lookupName;

  private Object lookupResult;

  static Class scriptMgrClass;

  private static String[] strings = new String[] { toText(toChars("")), toText(toChars("")),
      toText(toChars("")), toText(toChars("")), toText(toChars("")), toText(toChars("")),
      toText(toChars("")), toText(toChars("")), toText(toChars("")), toText(toChars("")),
      toText(toChars("")), toText(toChars("")), toText(toChars("")) };

  static {
    LOG = LogFactory.getLog(scriptMgrClass == null ? (scriptMgrClass = classForName(strings[3])) : scriptMgrClass);
    CACHE = new HashMap();
    INEXISTENT = new Object();
    scriptTimeStamp = -999;
    scope = null;
    SCRIPT_NAME = StoreDB.getInstance().getConfiguration()
        .getParameter(toText(toChars("")), toText(toChars("")), toText(toChars("")));
    SCRIPT_FILE = new File(new File(StoreDB.getInstance().getResourcesLocation(), toText(toChars(""))), SCRIPT_NAME);
  }

  public ScriptMgr() {
    this.lookupName = null;
    this.lookupResult = null;
  }

 
  final boolean execute(String params[]) throws ScriptException {
    // The value is captured before the call. If RecoverableException.counter is non-zero
    // afterwards, stopEarly is set to the inverse of this value.
    boolean flag = CommonParameterHelper.stopEarly;
    // A missing script or a cached miss fails before a Rhino context is entered.
    if (script == null || lookupResult == INEXISTENT) {
      throw new ScriptException(strings[9], new Object[] { lookupName });
    }
    Context cx = Context.enter();
    boolean result;
    try {
      Function function = (Function) lookupResult;
      String s;
      try {
        // The function gets the whole params array as its one argument and is passed as its own
        // this and scope; its result is converted to a string.
        s = Context.toString(function.call(cx, function, function, new Object[] { params }));
        // Results are compared ignoring case: one value returns true, one falls through to return
        // false, and any other throws. Returning here skips the stopEarly update below, but
        // finally still exits the context.
        if (strings[8].equalsIgnoreCase(s)) {
          return true;
        }
        if (!strings[12].equalsIgnoreCase(s)) {
          throw new ScriptException(strings[11], new Object[] { lookupName });
        }
      }
      catch (ScriptException e) {
        // Rethrown as is, so the exception raised above is not wrapped again by the next catch.
        throw e;
      }
      catch (Throwable e) {
        // Walk the cause chain (at most 20 levels) looking for the error raised inside the script file.
        int i = 0;
        Throwable t = null;
        Throwable t0 = e;
        // The walk stops at the first throwable whose message contains the script name plus
        // strings[7]. With no match it ends at the deepest cause reached, for example the third of
        // a three-link chain.
        String errorSeek = new StringBuffer().append(SCRIPT_NAME).append(strings[7]).toString();
        do {
          if (t0 == null || i >= 20) {
            break;
          }
          t = t0;
          t0 = t0.getCause();
          i++;
        } while (t.getMessage() == null || t.getMessage().indexOf(errorSeek) == -1);
        Object args[] = { lookupName, t.toString() };
        // The message names the throwable that was found, and the original exception is kept as
        // the cause.
        throw new ScriptException(strings[10], e, args);
      }
      result = false;
    }
    finally {
      Context.exit();
    }
    if (RecoverableException.counter != 0) {
      CommonParameterHelper.stopEarly = !flag;
    }
    return result;
  }

  // Resolves the script function for the workflow, reloading the script file when it changed.
  final boolean lookup(String workflow) {
    // Holds the CACHE lock and then, through reloadScripts, the class lock, so reloads and lookups
    // do not interleave.
    synchronized (CACHE) {
      if (scriptTimeStamp != SCRIPT_FILE.lastModified()) {
        reloadScripts();
      }
      lookupResult = CACHE.get(workflow);
      lookupName = workflow;
      // A cached entry answers without entering a Rhino context.
      if (lookupResult != null) return (lookupResult != INEXISTENT);
      Context.enter();
      try {
        // Functions are looked up by the name strings[6] plus the workflow name. With no script,
        // lookupResult stays null, so the name is cached as a miss until the next reload clears
        // the cache.
        if (script != null) lookupResult = script.get(strings[6] + workflow, script);
        if (lookupResult instanceof Function) {
          CACHE.put(workflow, lookupResult);
          return true;
        } else {
          CACHE.put(workflow, INEXISTENT);
          lookupResult = INEXISTENT;
          return false;
        }
      }
      finally {
        Context.exit();
      }
    }
  }

 
  public static final boolean executeBO(String strWorkflow, String[] params, int workflowType)
      throws RecoverableException, ObjectFactoryException {
    return BusinessObjectRepository.getInstance().get(strWorkflow, workflowType).execute(params);
  }

  
  /**
   * Every reload builds a new scope, adds one function from this class as a non-enumerable
   * property, and evaluates the file in the charset named by strings[2]. script and the time stamp
   * change only on success. A missing file only logs a warning. Any other failure logs a fatal
   * error and asks the user whether to retry.
   */
  public static synchronized void reloadScripts() {
    CACHE.clear();
    Context cx = Context.enter();
    Reader reader = null;
    boolean reset = false;
    try {
      cx.setApplicationClassLoader(NPSProcessor.DEFAULT_NPS_CLASSLOADER);
      cx.setOptimizationLevel(NPSProcessor.getOptimizationLevel());
      scope = new ImporterTopLevel(cx);
      scope.defineFunctionProperties(new String[] { strings[4] },
          scriptMgrClass == null ? (scriptMgrClass = classForName(strings[3])) : scriptMgrClass,
          ScriptableObject.DONTENUM);
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(SCRIPT_FILE), strings[2]));
      cx.evaluateReader(scope, reader, SCRIPT_NAME, 1, null);
      script = scope;
      // The stamp is taken after evaluation, so a change made to the file during the load triggers
      // another reload on the next lookup.
      scriptTimeStamp = SCRIPT_FILE.lastModified();
    }
    catch (FileNotFoundException e) {
      LOG.warn(strings[1] + SCRIPT_NAME);
      script = null;
    }
    catch (Exception e) {
      LOG.fatal(strings[5] + SCRIPT_NAME, e);
      script = null;
      String msg = I18nMessage.getInstance().getTextMessage(strings[0], new Object[] { SCRIPT_NAME, e });
      reset = JOptionPane.showConfirmDialog(SplashController.getBaseWindow(), msg, "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
    finally {
      Context.exit();
      try {
        if (reader != null) reader.close();
      }
      catch (IOException ioe) {
      }
    }
    // The retry runs after finally, so the context has been exited and the reader closed; it
    // repeats as long as the load fails and the user answers yes.
    if (reset) {
      reloadScripts();
    }
  }

  public static synchronized void assertNotLoading() {
  }

  // Executes a script.
  public static void executeScript(Context cx, Scriptable scriptable, Object obj[], Function fun) throws ScriptException {
    // Runs through NPSProcessor with the scope from the last reload.
    NPSProcessor.executeFile(cx, scope, obj);
  }

  
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // Turns a missing class into an Error, so a failure in the static initializer aborts class
      // loading.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * A single-character input is XORed with 43 first; input of any other length is returned
   * unchanged.
   */
  private static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 43;
    }
    return chars;
  }

  private static String toText(char[] chars) {
    // Each character is XORed with a key chosen by its position modulo 5, and the result is
    // interned.
    for (int cnt = chars.length, c = 0; c < cnt; c++) {
      chars[c] ^= c%5 == 0 ?
                   35 :
                   c%5 == 1 ? 
                   24 :
                   c%5 == 2 ? 
                   66 :
                   c%5 == 3 ? 
                   39 :
                   43;
    }
    return new String(chars).intern();
  }

}
