/*
 * Evaluates the whole script in a fresh Rhino scope, looks up the named top-level function and
 * calls it with the given arguments. The result is converted with Rhino's string rules.
 */
package com.brirenix.hanju.tv_library.format;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Runs one function of a script and gives its result as text.
 */
public class StringFormatter {

    /** Null when the script is empty, lacks the function, or fails. */
    public static String format(String script, String name, Object[] args) {
        if (script == null || script.length() == 0) {
            return null;
        }
        // enter binds a Rhino context to this thread. The exit in finally must pair with it on
        // every path, or the thread keeps the context.
        Context cx = Context.enter();
        try {
            // -1 makes Rhino interpret the script instead of generating Java bytecode, which
            // Android cannot load.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            // Top-level code runs first, so the script's function declarations are in scope before
            // the lookup.
            cx.evaluateString(scope, script, "script", 1, null);
            Object fn = scope.get(name, scope);
            if (!(fn instanceof Function)) {
                return null;
            }
            // Null args become an empty array, and scope serves as both the scope and this.
            Object result = ((Function) fn).call(cx, scope, scope, args == null ? new Object[0] : args);
            // Example: a result of 3 becomes "3", and undefined becomes "undefined".
            return Context.toString(result);
        } catch (Exception e) {
            // Script errors and thrown JavaScript exceptions both end up here as null.
            return null;
        } finally {
            Context.exit();
        }
    }
}
