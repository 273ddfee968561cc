/*
 * Stand-in for the CyberPlayer SDK's version service (com.baidu.cyberplayer.utils.VersionManager),
 * which tells the SDK's version, this machine's CPU type, and where the decoder library for that
 * version and CPU type is downloaded. The CPU type comes from the JVM's os.arch; the library is
 * on the stand-in server (sdk.cyberplayer.example). Answers come on a thread of their own, as
 * from the vendor's network service; status 0 is ok, 1 failed.
 */
package com.baidu.cyberplayer.utils;

import java.util.Locale;

public class VersionManager {

	public enum CPU_TYPE {
		UNKNOWN, ARM, ARM64, X86, X86_64
	}

	public interface RequestCpuTypeAndFeatureCallback {
		void onComplete(CPU_TYPE type, int status);
	}

	public interface RequestDownloadUrlForCurrentVersionCallback {
		void onComplete(String url, int status);
	}

	private static final String VERSION = "2.1.0";
	private static final String LIBRARY_SITE = "http://sdk.cyberplayer.example/libs/";

	private static VersionManager instance = null;

	public static synchronized VersionManager getInstance() {
		if (instance == null) {
			instance = new VersionManager();
		}
		return instance;
	}

	public String getCurrentVersion() {
		return VERSION;
	}

	public void getCurrentSystemCpuTypeAndFeature(int timeoutMs, String ak, String sk,
			final RequestCpuTypeAndFeatureCallback cb) {
		new Thread("VersionManager") {
			@Override
			public void run() {
				CPU_TYPE type = cpuType(System.getProperty("os.arch", ""));
				cb.onComplete(type, type == CPU_TYPE.UNKNOWN ? 1 : 0);
			}
		}.start();
	}

	public void getDownloadUrlForCurrentVersion(int timeoutMs, final CPU_TYPE type, String ak, String sk,
			final RequestDownloadUrlForCurrentVersionCallback cb) {
		new Thread("VersionManager") {
			@Override
			public void run() {
				if (type == null || type == CPU_TYPE.UNKNOWN) {
					cb.onComplete(null, 1);
				} else {
					cb.onComplete(LIBRARY_SITE + VERSION + "/" + type.name().toLowerCase(Locale.US) + "/cyberplayer.zip", 0);
				}
			}
		}.start();
	}

	private static CPU_TYPE cpuType(String arch) {
		arch = arch.toLowerCase(Locale.US);
		if (arch.equals("aarch64") || arch.startsWith("arm64")) {
			return CPU_TYPE.ARM64;
		} else if (arch.startsWith("arm")) {
			return CPU_TYPE.ARM;
		} else if (arch.equals("amd64") || arch.equals("x86_64")) {
			return CPU_TYPE.X86_64;
		} else if (arch.equals("x86") || arch.matches("i[3-6]86")) {
			return CPU_TYPE.X86;
		}
		return CPU_TYPE.UNKNOWN;
	}
}
