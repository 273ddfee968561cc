/*
 * Stand-in for org.keplerproject.dynamic.DynamicManager, a manager of dynamically loaded native
 * modules that can't be had. Nothing here loads such modules, so init does nothing.
 */
package org.keplerproject.dynamic;

import android.content.Context;

public class DynamicManager {

    private static DynamicManager instance;

    public static synchronized DynamicManager getInstance() {
        if (instance == null) {
            instance = new DynamicManager();
        }
        return instance;
    }

    public void init(Context context) {
    }
}
