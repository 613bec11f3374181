/*
 * Runs JavaScript source through Rhino and returns what one named global function gives back, or
 * parses a JSON string into Rhino values. Each public method enters a Context on the calling
 * thread, builds a fresh standard scope, and exits the Context in finally, so no script state
 * carries between calls. Any exception is logged and turns into a null result.
 */
package cn.renleno.www.models.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JsRunHelper {
    private static final String TAG = JsRunHelper.class.getSimpleName();
    @Nullable
    public static String callJsFunctionAndReturnString(String jsString, String functionName, Object... functionParams) {
        Context rhino = Context.enter();
        // Level -1 selects Rhino's interpreter instead of generating JVM bytecode, which Android
        // cannot load.
        rhino.setOptimizationLevel(-1);
        try {
            Scriptable scope = rhino.initStandardObjects();
            rhino.evaluateString(scope, jsString, null, 1, null);
            // An undefined name yields Scriptable.NOT_FOUND, so this cast throws and the method
            // returns null.
            Function function = (Function) scope.get(functionName, scope);
            // A result that is not a JS string, such as a number, fails this cast and also ends as
            // null.
            return (String) function.call(rhino, scope, scope, functionParams);
        } catch (Exception e) {
            Log.e(TAG,"runScript Exception "+e);
        } finally {
            Context.exit();
        }
        return null;
    }
    @Nullable
    public static ScriptableObject callJsFunctionAndReturnJsObject(String jsString, String functionName, Object... functionParams) {
        Context rhino = Context.enter();
        rhino.setOptimizationLevel(-1);
        try {
            Scriptable scope = rhino.initStandardObjects();
            rhino.evaluateString(scope, jsString, null, 1, null);
            Function function = (Function) scope.get(functionName, scope);
            // A returned JS object literal passes this cast, while a primitive result fails it and
            // gives null.
            return (ScriptableObject) function.call(rhino, scope, scope, functionParams);
        } catch (Exception e) {
            Log.e(TAG,"runScript Exception "+e);
        } finally {
            Context.exit();
        }
        return null;
    }
    @Nullable
    public static <T> T callJsFunctionAndReturnObj(String jsString, String functionName, Object... functionParams) {
        Context rhino = Context.enter();
        rhino.setOptimizationLevel(-1);
        try {
            Scriptable scope = rhino.initStandardObjects();
            rhino.evaluateString(scope, jsString, null, 1, null);
            Function function = (Function) scope.get(functionName, scope);
            // This cast is unchecked, so a type mismatch throws at the caller's assignment,
            // outside this catch.
            return (T) function.call(rhino, scope, scope, functionParams);
        } catch (Exception e) {
            Log.e(TAG,"runScript Exception "+e);
        } finally {
            Context.exit();
        }
        return null;
    }
    @Nullable
    public static Object getJsObjectByJson(String jsonString) {
        // Null or empty input returns before any Context is entered.
        if(TextUtils.isEmpty(jsonString))return null;
        Context rhino = Context.enter();
        rhino.setOptimizationLevel(-1);
        try {
            Scriptable scope = rhino.initStandardObjects();
            // Malformed JSON throws here and ends as null.
            Object result = NativeJSON.parse(rhino, scope, jsonString, new NullCallable());
            Log.e(TAG,"result "+result);
            return result;
        } catch (Exception e) {
            Log.e(TAG,"Exception "+e.toString());
            e.printStackTrace();
        } finally {
            Context.exit();
        }
        return null;
    }
    // JSON.parse 的 reviver：原样返回每个键对应的值
    public static class NullCallable implements Callable {
        @Override
        public Object call(Context context, Scriptable scope, Scriptable thisObj, Object[] args) {
            // With every value kept, the parse result matches a parse without a reviver.
            return args[1];
        }
    }
}
