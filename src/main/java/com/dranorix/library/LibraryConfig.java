package com.dranorix.library;

import java.util.ArrayList;

/** A native library that LibraryManager downloads, keeps and checks. */
public interface LibraryConfig {
	/** The compatible (major) version that the Java side needs. */
	int getCompatible();

	/** The version of the library built into the app. */
	int getInitSdkVersionInt();

	/** The file names of the library's parts. */
	ArrayList<String> getLibNames();

	/** The tag that names the library's folder and prefs. */
	String getLibraryTag();

	/** Where the update check is asked. */
	String getUpdateCheckUrl();

	/** Told where the library's files now are. */
	void setLibFolder(String libFolder);
}
