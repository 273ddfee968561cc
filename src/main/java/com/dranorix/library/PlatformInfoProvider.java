package com.dranorix.library;

import android.os.Build;

/** The platform that a downloaded library must be built for: the device's main CPU ABI. */
public class PlatformInfoProvider {

    public static class PlatformInfo {
        /** The ABI name ("armeabi-v7a", "arm64-v8a", "x86", ...), or "unknown". */
        public final String name;

        PlatformInfo(String name) {
            this.name = name;
        }
    }

    public static PlatformInfo getPlatformInfo() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null || abis.length == 0 || abis[0] == null || abis[0].equals("")) {
            return new PlatformInfo("unknown");
        }
        return new PlatformInfo(abis[0]);
    }
}
