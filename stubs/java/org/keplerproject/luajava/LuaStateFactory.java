/*
 * Stand-in for LuaJava's org.keplerproject.luajava.LuaStateFactory (the native LuaJava library
 * can't be had): the process-wide table of Lua states, each at its index.
 */
package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

public final class LuaStateFactory {

    private static final List<LuaState> states = new ArrayList<LuaState>();

    private LuaStateFactory() {
    }

    /** Makes a new state and registers it at the next index. */
    public static synchronized LuaState newLuaState() {
        LuaState state = new LuaState();
        states.add(state);
        return state;
    }

    /** The index of the state, registering it first when it is not in the table. */
    public static synchronized int insertLuaState(LuaState state) {
        int index = states.indexOf(state);
        if (index < 0) {
            index = states.size();
            states.add(state);
        }
        return index;
    }

    public static synchronized LuaState getExistingState(int index) {
        return index >= 0 && index < states.size() ? states.get(index) : null;
    }
}
