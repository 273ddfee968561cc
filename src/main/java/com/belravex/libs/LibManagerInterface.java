package com.belravex.libs;

import java.util.ArrayList;

/** Keeps a decoder's native library: whether it is there, and its download. */
public interface LibManagerInterface {

	boolean isLibExist();

	/** Starts the download when the library is missing; progress goes to the OnLibEventListener. */
	void checkUpdateOnline();

	void stopUpgradeLibrary();

	String getBundleName();

	String getSdkVersionString();

	String getLibVersionString();

	int getLibVersionInt();

	ArrayList<String> getLibNames();

	int getSdkVersionInt();

	void setOnLibEventListener(OnLibEventListener onLibEventListener);

	void setDebug();
}
