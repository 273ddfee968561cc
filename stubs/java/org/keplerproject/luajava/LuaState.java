/*
 * Stand-in for LuaJava's org.keplerproject.luajava.LuaState (a native library that can't be had),
 * over the pure-Java Lua of org.luaj:luaj-jse. Only the stack calls the app's Lua VM makes: load
 * a file, push a global function and string arguments, call it protected, read the result.
 * Indices count from 1 at the bottom of the stack, negative ones from the top.
 */
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {

    /** Status of a call that raised an error. */
    public static final int LUA_ERRRUN = 2;
    /** Status of a chunk that could not be loaded. */
    public static final int LUA_ERRSYNTAX = 3;

    private final List<LuaValue> stack = new ArrayList<LuaValue>();
    private Globals globals;

    LuaState() {
    }

    /** Opens the standard libraries: a fresh global table. */
    public void openLibs() {
        globals = JsePlatform.standardGlobals();
    }

    /** Runs a Lua file; 0, or an error status with the message pushed. */
    public int LdoFile(String fileName) {
        LuaValue chunk;
        try {
            chunk = globals.loadfile(fileName);
        } catch (LuaError e) {
            stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRSYNTAX;
        }
        stack.add(chunk);
        return pcall(0, 0, 0);
    }

    public void getGlobal(String name) {
        stack.add(globals.get(name));
    }

    public void pushString(String str) {
        stack.add(str == null ? LuaValue.NIL : LuaValue.valueOf(str));
    }

    /** Calls the function below the nArgs arguments; its results (or the error message) replace them. */
    public int pcall(int nArgs, int nResults, int errFunc) {
        int base = stack.size() - nArgs - 1;
        LuaValue function = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
        setTop(base);
        try {
            Varargs results = function.invoke(LuaValue.varargsOf(args));
            int n = nResults < 0 ? results.narg() : nResults;
            for (int i = 1; i <= n; i++) {
                stack.add(results.arg(i));
            }
            return 0;
        } catch (LuaError e) {
            stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRRUN;
        }
    }

    public boolean isFunction(int idx) {
        return value(idx).isfunction();
    }

    /** The string (or number) at idx, as Lua converts it; null for any other value. */
    public String toString(int idx) {
        LuaValue value = value(idx);
        return value.isstring() ? value.tojstring() : null;
    }

    public int getTop() {
        return stack.size();
    }

    public void setTop(int idx) {
        int top = idx < 0 ? stack.size() + idx + 1 : idx;
        while (stack.size() > top) {
            stack.remove(stack.size() - 1);
        }
        while (stack.size() < top) {
            stack.add(LuaValue.NIL);
        }
    }

    private LuaValue value(int idx) {
        int i = idx < 0 ? stack.size() + idx : idx - 1;
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }
}
