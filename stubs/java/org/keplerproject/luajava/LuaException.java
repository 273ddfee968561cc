/*
 * Stand-in for LuaJava's org.keplerproject.luajava.LuaException (the native LuaJava library can't
 * be had): the checked exception a failed Lua call is reported with.
 */
package org.keplerproject.luajava;

public class LuaException extends Exception {

    public LuaException(String message) {
        super(message);
    }
}
