package com.belravex.player.async;

import android.os.Build;

import java.io.File;

/** Whether this device can run the ffplay decoder. */
public class PlayerSupport {

	public static class Info {
		/** The CPU runs an ABI the decoder is built for. */
		public boolean ffplayCapable;
		/** The system has the EGL and GLES 2 libraries the decoder renders with. */
		public boolean libAvailable;
	}

	public static Info getInfo() {
		Info info = new Info();
		for (String abi : Build.SUPPORTED_ABIS) {
			if (abi.startsWith("armeabi-v7a") || abi.startsWith("arm64") || abi.startsWith("x86")) {
				info.ffplayCapable = true;
			}
		}
		info.libAvailable = hasSystemLib("libEGL.so") && hasSystemLib("libGLESv2.so");
		return info;
	}

	private static boolean hasSystemLib(String name) {
		return new File("/system/lib/" + name).exists() || new File("/system/lib64/" + name).exists();
	}
}
