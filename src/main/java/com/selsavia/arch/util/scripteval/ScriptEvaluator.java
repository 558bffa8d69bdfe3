/*
 * Runs JavaScript typed into a single evaluator window through Rhino and returns the text the
 * script printed, followed by its result. The private constructor builds the frame, passing it
 * this evaluator, and showEvaluator centres it on screen. evaluateScript is synchronized and sets
 * a flag that isEvaluating reports until the Rhino context is exited. destroySingleton installs a
 * fresh instance, then disposes the old frame.
 */
package com.selsavia.arch.util.scripteval;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.script.NPSProcessor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class ScriptEvaluator extends AbstractDestroyableSingleton {

  private static ScriptEvaluator instance = new ScriptEvaluator();
  private EvaluatorFrame frame;
  private boolean evaluationRunning;

  private ScriptEvaluator() {
    this.frame = new EvaluatorFrame(this);
  }

  public void showEvaluator() {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension d = toolkit.getScreenSize();

    // Centres a 640x480 window; on a 1920x1080 screen x = 960 - 320 = 640 and y = 540 - 240 = 300.
    Rectangle r = new Rectangle(d.width / 2 - 320, d.height / 2 - 240, 640, 480);

    frame.setBounds(r);
    frame.show();
  }

  public void disposeEvaluator() {
    frame.dispose();
  }

  public boolean isActive() {
    return frame.isShowing();
  }

  boolean isEvaluating() {
    return evaluationRunning;
  }

  synchronized String evaluateScript(String script) {
    evaluationRunning = true;

    Context context = Context.enter();
    
    // Use NPS classloader!!!
    context.setApplicationClassLoader(NPSProcessor.DEFAULT_NPS_CLASSLOADER);
    
    // ImporterTopLevel lets scripts import Java classes, and a new scope per call keeps variables
    // from carrying over between evaluations.
    Scriptable scope = new ImporterTopLevel(context);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(baos);
    // Scripts print through the global "out" into baos, whose text is placed before the result.
    scope.put("out", scope, ps);

    try {
      Object ret = context.evaluateString(scope, script, "<ScriptEvaluator>", 1, null);

      String result = null;

      if (ret instanceof Undefined) {
        result = "(No evaluation result)";
      } else {
        result = Context.toString(ret);
      }

      // Return what is in the stream, plus the result
      return new StringBuffer().append(new String(baos.toByteArray())).append(result).toString();
    } catch (Throwable t) {
      String scriptOutput = new String(baos.toByteArray());
      // Script output is saved before the reset so the stack trace can be captured alone in the
      // same buffer.
      baos.reset();
      StringBuffer result = new StringBuffer(100);

      result.append("============= Exception found =============\n");
      t.printStackTrace(ps);
      result.append(new String(baos.toByteArray()));
      result.append("===========================================\n");
      result.append("\n\nScript output until exception occurred:\n");
      result.append(scriptOutput);
      result.append("\n========== End of script output ==========");
      return result.toString();
    } finally {
      // Context.exit pairs with Context.enter on this thread, and being in finally it also clears
      // the flag after failures.
      Context.exit();
      evaluationRunning = false;
    }
  }

  public static final ScriptEvaluator getInstance() {
    return instance;
  }

  public void destroySingleton() {
    ScriptEvaluator currentInstance = instance;

    instance = new ScriptEvaluator();

    if (currentInstance != null) {
      currentInstance.disposeEvaluator();
    }
  }

}
