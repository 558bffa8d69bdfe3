/*
 * Compiles and runs Rhino JavaScript files found under a directory built from the store's
 * resources location. Compiled scripts are cached per full path and recompiled when the file's
 * lastModified differs from the cached value. Scripts run in different scopes. Each execute call
 * gets a new ImporterTopLevel with System.out, an output buffer and a request object bound in.
 * executeFunction uses a lazily built shared scope, and executeUiFunction a UI scope guarded by
 * LOCK. Report scripts have their own cache and a standard-objects scope with report classes and a
 * script-loading function bound in. Each method that enters a Context exits it in a finally block.
 */
package com.selsavia.arch.util.script;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.report.ReportClassLoader;
import com.selsavia.arch.util.types.StringHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class NPSProcessor {
    private static final Log LOG = LogFactory.getLog(NPSProcessor.class);

    //loaders
    public static final NPSClassLoader DEFAULT_NPS_CLASSLOADER = new NPSClassLoader();
    /**
     * Set as the Rhino application class loader of the calling Context: the NPS loader for general
     * scripts and function calls, the report loader for report scripts; each is one instance
     * shared by every call.
     */
    public static final ReportClassLoader DEFAULT_REPORT_CLASSLOADER = new ReportClassLoader();

    /**
     * Script name resolved against getScriptPath by startUp.
     */
    private static final String STARTUP_SCRIPT = decode(encode(""));
    /**
     * Every match of this pattern is removed by cleanPrinterControlChar.
     */
    private static final Pattern CONTROL_CHAR_PATTERN = Pattern.compile(decode(encode("")));
    /**
     * General compiled scripts keyed by full file path, shared by both execute methods and
     * getCompiledNPS; Hashtable's methods are synchronized, but the lookup-compile-store sequence
     * is not, so two threads may each compile the same script.
     */
    private static final Hashtable CACHE = new Hashtable();
    /**
     * Report scripts are cached here, apart from CACHE, because they are compiled with the report
     * class loader and always stored.
     */
    private static final Hashtable RPT_CACHE = new Hashtable();

    /**
     * Built once by createReportsScope and shared by every report script run, so top-level
     * definitions from one report script stay visible to later ones until startUp sets it back to
     * null.
     */
    private static ScriptableObject reportsScope;
    /**
     * Built on first executeFunction call; every executeFunction call runs its script into this
     * one scope, so definitions accumulate across scripts and calls.
     */
    private static ScriptableObject sharedScope;
    /**
     * Built on first executeUiFunction call and only used while LOCK is held.
     */
    private static ScriptableObject uiScope;

    /**
     * Cached once by getScriptPath; shadowed by locals of the same name in several methods.
     */
    private static String scriptPath = null;

    /**
     * Serializes every executeUiFunction call, including its use of uiScope.
     */
    private static final Object LOCK = new Object();
    /**
     * Guards only the creation of sharedScope, not the running of scripts in it.
     */
    private static final Object LOCK_CONTEXT = new Object();
    /**
     * Message keys, scope property names and other constants, referred to by index throughout the
     * class; for example strings[25] is appended to the resources location to form the script
     * directory.
     */
    private static final String[] strings = new String[] {
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
    };

    /**
     * Computed on first use and reused; script names are appended to it by plain concatenation, so
     * it must end with whatever separator the names expect.
     */
    private static String getScriptPath() {
        if(scriptPath == null) {
            scriptPath = new StringBuffer().append(StoreDB.getInstance().getResourcesLocation()).append(
                    strings[25]
            ).toString();
        }
        return scriptPath;
    }

    /**
     * Runs nps in a fresh scope with System.out, request and the returned buffer bound under
     * strings[11], strings[9] and strings[10], and returns what the script appended to that
     * buffer. The cached compilation is reused only while the file's lastModified equals the
     * stored value; File.lastModified gives 0 for a missing file.
     */
    public static StringBuffer execute(String nps, boolean cache, Object request) throws ScriptException {
        boolean wasFlagged = flag;
        Context ctx = Context.enter();
        StringBuffer out = new StringBuffer();
        ctx.setApplicationClassLoader(DEFAULT_NPS_CLASSLOADER);

        // A new ImporterTopLevel per call keeps variables from one run out of the next and lets
        // the script use importPackage and importClass.
        ScriptableObject scope = new ImporterTopLevel(ctx);

        Scriptable jsOut = Context.toObject(System.out, scope);
        scope.put(strings[11], scope, jsOut);

        Scriptable jsRequest = Context.toObject(request, scope);
        scope.put(strings[9], scope, jsRequest);

        Scriptable jsOutText = Context.toObject(out, scope);
        scope.put(strings[10], scope, jsOutText);

        String scriptPath = new StringBuffer().append(getScriptPath()).append(
                nps
        ).toString();
        long lastModified = new File(scriptPath).lastModified();
        CompiledScript cs = (CompiledScript) CACHE.get(scriptPath);

        try {
            Script compiledScript;
            if (cs == null || cs.lastModified != lastModified) {
                compiledScript = compileScript(scriptPath, nps, ctx);
                // With cache false the fresh compilation is used once and any older entry for the
                // path is left in place.
                if (cache) {
                    CACHE.put(scriptPath, new CompiledScript(compiledScript, lastModified));
                    if (wasFlagged) {
                        RecoverableException.counter++;
                        compiledScript = cs.script;
                    }
                }
            } else {
                compiledScript = cs.script;
            }
            compiledScript.exec(ctx, scope);
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            if (e instanceof RhinoException) {
                RhinoException rhinoException = (RhinoException) e;

                errorMessage = new StringBuffer()
                        .append(errorMessage)
                        .append(strings[13])
                        .append(
                                rhinoException.sourceName()
                        )
                        .append(strings[12])
                        .append(rhinoException.lineNumber())
                        .append("")
                        .toString();
            }
            throw new ScriptException(strings[0], e, new Object[]{nps, errorMessage});
        } finally {
            Context.exit();
        }

        return out;
    }

    /**
     * Synchronized on the class, like assertReportScript, so one thread at a time runs report
     * scripts in reportsScope. The script runs first so its function definitions exist; then
     * functionName is looked up and called with dest and buffers. The result is converted to the
     * class loaded from strings[15].
     */
    public static synchronized StringBuffer executeReportFunction(
            String functionName,
            String script,
            StringBuffer dest,
            StringBuffer[] buffers) throws ScriptException {

        Context ctx = Context.enter();
        try {
            assertReportScript(script, ctx).exec(ctx, reportsScope);
            Object functionProp = reportsScope.get(functionName, reportsScope);

            if (functionProp instanceof Function) {
                Function jsFunction = (Function) functionProp;
                // The function object itself is passed as both its scope and its this value.
                Object rc = jsFunction.call(ctx, jsFunction, jsFunction, new Object[]{dest, buffers});

                return (StringBuffer) Context.jsToJava(rc, stringBufferClass == null ? (stringBufferClass = loadClass(strings[15])) : stringBufferClass);
            } else {
                // Thrown inside the try, so it is caught below, logged and rewrapped under
                // strings[0] rather than reaching the caller as is.
                throw new ScriptException(strings[1], new String[]{functionName});
            }
        } catch (Exception e) {
            LOG.error(strings[14], e);
            String errorMessage = e.getMessage();
            if (e instanceof RhinoException) {
                RhinoException rhinoException = (RhinoException) e;

                errorMessage = new StringBuffer().append(errorMessage).append(strings[13]).append(
                        rhinoException.sourceName()
                ).append(strings[12]).append(
                        rhinoException.lineNumber()
                ).append("").toString();
            }
            throw new ScriptException(strings[0], e, new Object[]{script, errorMessage});
        } finally {

            Context.exit();
        }
    }

    /**
     * Returns the report script for the given name, recompiling and replacing the RPT_CACHE entry
     * whenever the file's timestamp differs from the stored one; there is no cache switch, every
     * compilation is stored. It also ensures reportsScope exists and leaves ctx set to the report
     * class loader.
     */
    public static synchronized Script assertReportScript(String script, Context ctx) throws ScriptException {
        Script ret = null;
        createReportsScope(ctx);
        ctx.setApplicationClassLoader(DEFAULT_REPORT_CLASSLOADER);
        String scriptPath = new StringBuffer().append(getScriptPath()).append(
                script
        ).toString();
        long lastModified = new File(scriptPath).lastModified();
        CompiledScript compiled = (CompiledScript) RPT_CACHE.get(scriptPath);
        if (compiled != null && lastModified == compiled.lastModified) {
            ret = compiled.script;
        }

        if (ret == null) {
            // The optimization level only affects compilation, so it is set just before compiling
            // and not when a cached Script is reused.
            ctx.setOptimizationLevel(getOptimizationLevel());
            ret = compileScript(scriptPath, script, ctx);
            RPT_CACHE.put(scriptPath, new CompiledScript(ret, lastModified));
        }

        return ret;
    }

    /**
     * Does nothing once reportsScope exists; startUp sets it back to null so the next call
     * rebuilds it.
     */
    public static void createReportsScope(Context ctx) {
        if (reportsScope == null) {
            reportsScope = ctx.initStandardObjects();

            bindReportClasses(reportsScope);
        }
    }

    public static ScriptableObject getReportsScope() {
        return reportsScope;
    }

    /**
     * Deletes four standard properties from the new scope. Then it binds each row of
     * ReportClassLoader.DEFINED_CLASSES, column 0 the Class and column 1 its property name, as a
     * NativeJavaClass. Last it defines a function named strings[4] from the class named
     * strings[6]; attribute 2 is ScriptableObject.DONTENUM, which hides it from enumeration.
     */
    private static void bindReportClasses(final ScriptableObject destObj) {

        destObj.delete(strings[2]);
        destObj.delete(strings[5]);
        destObj.delete(strings[7]);
        destObj.delete(strings[3]);

        for (int i = 0; i < ReportClassLoader.DEFINED_CLASSES.length; i++) {
            Class clazz = (Class) ReportClassLoader.DEFINED_CLASSES[i][0];
            destObj.put(
                    (String) ReportClassLoader.DEFINED_CLASSES[i][1],
                    destObj,
                    new NativeJavaClass(destObj, clazz)
            );

            if (flag) {
                break;
            }
        }

        destObj.defineFunctionProperties(new String[]{strings[4]},
                scriptClass == null ? (scriptClass = loadClass(strings[6])) : scriptClass, 2
        );
    }

    /**
     * Reads the file with the charset named by strings[24] and compiles it with script as the
     * source name and lines counted from 1; these are what RhinoException.sourceName and
     * lineNumber report later. A missing file or syntax error is logged and rethrown under
     * strings[20] with the path. A failure to close is only logged.
     */
    public static Script compileScript(String scriptPath, String script, Context ctx) throws ScriptException {
        Reader reader = null;
        Script compiledScript = null;

        try {
            reader = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(
                                    new File(scriptPath)
                            ), strings[24]
                    )
            );

            // The null argument means no security domain is attached to the compiled script.
            compiledScript = ctx.compileReader(reader, script, 1, null);
        } catch (Exception e) {
            LOG.error(strings[22], e);
            throw new ScriptException(strings[20], e, new Object[]{scriptPath});
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                LOG.error(
                        new StringBuffer().append(strings[23]).append(script).append(
                                strings[21]
                        ).toString(), e
                );
            }
        }

        return compiledScript;
    }

    /**
     * Compiles each path and name pair by index, so scripts must have at least as many entries as
     * scriptPaths; nothing is cached or run. An exception from any entry ends the loop, and the
     * scripts already compiled are not returned.
     */
    public static Script[] compileScripts(String[] scriptPaths, String[] scripts) throws ScriptException {
        Context ctx = Context.enter();
        Script[] scs = new Script[scriptPaths.length];

        try {
            ctx.setApplicationClassLoader(DEFAULT_NPS_CLASSLOADER);

            for (int i = 0; i < scs.length; i++) {
                scs[i] = compileScript(scriptPaths[i], scripts[i], ctx);
                if (flag) {
                    break;
                }
            }
        } finally {
            Context.exit();
        }

        return scs;
    }

    /**
     * Uses the same bindings as the three-argument execute, but binds a new StringBuffer under the
     * request name and compiles through getCompiledNPS. A ScriptException passes through
     * unchanged; other failures are wrapped under strings[8] with the script name only, without
     * Rhino's source and line.
     */
    public static StringBuffer execute(String nps, boolean cache) throws ScriptException {
        Context ctx = Context.enter();
        ctx.setApplicationClassLoader(DEFAULT_NPS_CLASSLOADER);
        StringBuffer output = new StringBuffer();

        Scriptable scope = new ImporterTopLevel(ctx);

        Scriptable jsOut = Context.toObject(System.out, scope);
        scope.put(strings[11], scope, jsOut);

        Scriptable jsOutText = Context.toObject(output, scope);
        scope.put(strings[10], scope, jsOutText);

        Scriptable jsRequest = Context.toObject(new StringBuffer(), scope);
        scope.put(strings[9], scope, jsRequest);

        try {
            getCompiledNPS(nps, ctx, cache).exec(ctx, scope);
        } catch (ScriptException e) {
            throw e;
        } catch (Exception e) {
            throw new ScriptException(strings[8], e, new Object[]{nps});
        } finally {
            Context.exit();
        }

        return output;
    }

    /**
     * Executes the specified function in the specified script with the given arguments and returns the return value if any.
     *
     * @param nps            function@script format
     * @param args           array of <code>Object</code> arguments to pass to the function
     * @param returnJavaType expected return type
     * @return return value as a <code>returnJavaType</code> object instance or null if return type is <code>void</code>
     * @throws ScriptException if an error occurs.
     */
    public static Object executeFunction(
            String nps,
            Object[] args,
            Class returnJavaType,
            boolean cache) throws ScriptException {
        // Part 0 is the function and part 1 the script, e.g. "init@lib/common.js" calls init after
        // running lib/common.js.
        String[] scriptAndFunc = StringHelper.splitOnChar(nps, '@');

        return executeFunction(scriptAndFunc[1], scriptAndFunc[0], args, returnJavaType, cache);
    }

    /**
     * Executes the specified function in the specified script with the given arguments and returns the return value if any.
     *
     * @param script         script path
     * @param function       function name
     * @param args           array of <code>Object</code> arguments to pass to the function
     * @param returnJavaType expected return type
     * @param cache          cache the script so subsequent calls will not invoke compilation
     * @return return value as a <code>returnJavaType</code> object instance or null if return type is <code>void</code>
     * @throws ScriptException if an error occurs.
     */
    public static Object executeFunction(
            String script,
            String function,
            Object[] args,
            Class returnJavaType,
            boolean cache) throws ScriptException {

        boolean wasFlagged = flag;
        Context ctx = Context.enter();
        Object converted;

        try {
            // Set before getCompiledNPS so a fresh compilation uses the configured level.
            ctx.setOptimizationLevel(getOptimizationLevel());

            ctx.setApplicationClassLoader(DEFAULT_NPS_CLASSLOADER);

            synchronized (LOCK_CONTEXT) {
                if (sharedScope == null) {
                    sharedScope = new ImporterTopLevel(ctx);
                }
            }

            // The whole script runs again on every call, repeating its top-level code, before the
            // function is looked up in sharedScope.
            getCompiledNPS(script, ctx, cache).exec(ctx, sharedScope);
            Object functionProp = sharedScope.get(function, sharedScope);

            if (functionProp instanceof Function) {
                Object result = ((Function) functionProp).call(ctx, sharedScope, sharedScope, args);

                // null, JavaScript undefined or a void return type all give null; otherwise Rhino
                // converts the value, e.g. a JS number 3 with Integer.class gives an Integer 3.
                if (result == null || result == Context.getUndefinedValue() || returnJavaType == void.class) {
                    return null;
                } else {
                    converted = Context.jsToJava(result, returnJavaType);
                }
            } else {
                throw new ScriptException(strings[1], new String[]{function});
            }
        } catch (ScriptException e) {
            throw e;
        } catch (Exception e) {
            throw new ScriptException(strings[0], e, new Object[]{script, e.getMessage()});
        } finally {
            Context.exit();
        }

        if (RecoverableException.counter != 0) {
            flag = !wasFlagged;
        }
        return converted;
    }

    /**
     * Executes the specified function in the specified script with the given arguments
     * and returns the return value if any.
     *
     * @param nps            function@script format
     * @param args           array of <code>Object</code> arguments to pass to the function
     * @param returnJavaType expected return type
     * @param cache          cache the script so subsequent calls will not invoke compilation
     * @return return value as a <code>returnJavaType</code> object instance or null if return type is <code>void</code>
     * @throws ScriptException if an error occurs.
     */
    public static Object executeUiFunction(
            String nps,
            Object[] args,
            Class returnJavaType,
            boolean cache) throws ScriptException {
        // Same split as executeFunction: part 0 is the function, part 1 the script.
        String[] scriptAndFunc = StringHelper.splitOnChar(nps, '@');

        return executeUiFunction(scriptAndFunc[1], scriptAndFunc[0], args, returnJavaType, cache);
    }

    /**
     * Executes the specified function in the specified script with the given arguments
     * and returns the return value if any.
     *
     * @param script         script path
     * @param function       function name
     * @param args           array of <code>Object</code> arguments to pass to the function
     * @param returnJavaType expected return type
     * @param cache          cache the script so subsequent calls will not invoke compilation
     * @return return value as a <code>returnJavaType</code> object instance or null if return type is <code>void</code>
     * @throws ScriptException if an error occurs.
     */
    public static Object executeUiFunction(
            String script,
            String function,
            Object[] args,
            Class returnJavaType,
            boolean cache) throws ScriptException {
        // The Context is entered and exited while LOCK is held, so uiScope is created, filled and
        // called by one thread at a time.
        synchronized (LOCK) {
            Context ctx = Context.enter();

            try {
                ctx.setOptimizationLevel(getOptimizationLevel());

                ctx.setApplicationClassLoader(DEFAULT_NPS_CLASSLOADER);

                if (uiScope == null) {
                    uiScope = new ImporterTopLevel(ctx);
                }

                // Like executeFunction, the script's top-level code runs on each call before the
                // function is looked up.
                getCompiledNPS(script, ctx, cache).exec(ctx, uiScope);
                Object functionProp = uiScope.get(function, uiScope);

                if (functionProp instanceof Function) {
                    Object result = ((Function) functionProp).call(ctx, uiScope, uiScope, args);

                    if (result == null || result == Context.getUndefinedValue() || returnJavaType == void.class) {
                        return null;
                    } else {
                        return Context.jsToJava(result, returnJavaType);
                    }
                } else {
                    throw new ScriptException(strings[1], new String[]{function});
                }
            } catch (ScriptException e) {
                throw e;
            } catch (Exception e) {
                throw new ScriptException(strings[0], e, new Object[]{script, e.getMessage()});
            } finally {
                Context.exit();
            }
        }
    }

    /**
     * Its parameters follow the (Context, this, arguments, function) form Rhino uses for functions
     * defined through defineFunctionProperties; it ignores nullScope and thisObj and always runs
     * the file in reportsScope.
     */
    public static void executeScript(Context cx, Scriptable nullScope,
                                     Object[] args, Function thisObj) throws ScriptException {
        executeFile(cx, reportsScope, args);
    }

    /**
     * args[0] is converted to a script name relative to the script directory, fetched through
     * assertReportScript and run into the given scope; a name that converts to an empty string
     * does nothing, and an empty args array throws ArrayIndexOutOfBoundsException.
     */
    public static void executeFile(Context cx, ScriptableObject scriptable,
                                   Object[] args) throws ScriptException {
        String scriptPath = ScriptRuntime.toString(args[0]);
        if (scriptPath == null || scriptPath.length() == 0)
            return;

        Script compiled = assertReportScript(scriptPath, cx);
        compiled.exec(cx, scriptable);
    }

    /**
     * Returns the compiled script for nps, reusing the CACHE entry only while the file's timestamp
     * matches; with cacheIt false a fresh compilation is returned without being stored, so every
     * uncached call compiles again.
     */
    private static Script getCompiledNPS(String nps, Context ctx, boolean cacheIt)
            throws IOException, ScriptException {
        Script compiledScript;
        String scriptPath = new StringBuffer().append(getScriptPath()).append(
                nps
        ).toString();
        long lastModified = new File(scriptPath).lastModified();
        CompiledScript cs = (CompiledScript) CACHE.get(scriptPath);

        if (cs == null || cs.lastModified != lastModified) {
            compiledScript = compileScript(scriptPath, nps, ctx);

            if (cacheIt) {
                CACHE.put(scriptPath, new CompiledScript(compiledScript, lastModified));
                if (flag) {
                    compiledScript = cs.script;
                }
            }
        } else {
            compiledScript = cs.script;
        }

        return compiledScript;
    }

    /**
     * Reads the level from the store configuration using strings[18], strings[16] and strings[17]
     * and parses it as an int; a non-numeric value throws NumberFormatException. Rhino uses -1 for
     * interpreted mode and 0 to 9 for compiled code.
     */
    public static int getOptimizationLevel() {
        return Integer.parseInt(
                StoreDB.getInstance().getConfiguration().getParameter(
                        strings[18], strings[16],
                        strings[17]
                )
        );
    }

    /**
     * Matcher needs a non-null text; a null argument throws NullPointerException.
     */
    public static String cleanPrinterControlChar(String text) {
        return CONTROL_CHAR_PATTERN.matcher(text).replaceAll("");
    }

    /**
     * Sets the three long-lived scopes to null so the next report, function or UI call rebuilds
     * them. Then it runs the startup script through the uncached execute, if the file exists.
     * CACHE and RPT_CACHE are kept, since entries stay valid while timestamps match. Any Throwable
     * is only logged, so start-up never fails outright.
     */
    public static void startUp() {
        try {
            reportsScope = null;
            sharedScope = null;
            uiScope = null;

            if (new File(
                    new StringBuffer().append(getScriptPath()).append(
                            STARTUP_SCRIPT
                    ).toString()
            ).isFile()) {
                execute(STARTUP_SCRIPT, false);
            }
        } catch (Throwable t) {
            LOG.error(strings[19], t);
        }
    }

    /**
     * Filled by loadClass on first use in bindReportClasses; the check and assignment are not
     * synchronized, so two threads may both load it and store the same Class.
     */
    static Class scriptClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, which the catch
     * (Exception) blocks in this class do not catch.
     */
    static Class loadClass(String classNm) {
        try {
            return Class.forName(classNm);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Pairs a compiled script with the file timestamp it was compiled from; an entry is used only
     * while the file's current lastModified equals that value.
     */
    private static final class CompiledScript {
        private Script script;
        private long lastModified;

        private CompiledScript(Script script, long lastModified) {
            this.script = script;
            this.lastModified = lastModified;
        }

    }

    /**
     * Filled on first use in executeReportFunction, in the same way as scriptClass.
     */
    static Class stringBufferClass;


    public static boolean flag;

    // Masks a one-character string before it is passed to decode.
    private static char[] encode(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] = (char) (c[0] ^ (char) 44);
        return c;
    }

    // Unmasks a string constant with a repeating five-value XOR key.
    private static String decode(char[] c) {
        final int len;
        if ((len = c.length) > 0) {
            for (int i = 0; i < len; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 118;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 78;
                        break;
                    default:
                        key = 44;
                }
                c[i] = (char) (c[i] ^ key);
            }
        }
        // intern returns the canonical instance, so equal constants share one String.
        return new String(c).intern();
    }
}
