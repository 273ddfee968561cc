/*
 * Placeholder implementation of LibManagerInterface that does nothing: it reports no library,
 * ignores update and listener calls, returns "Dummy" for string queries, 0 for numbers and null
 * for the library list.
 */
package com.belravex.libs;

import java.util.ArrayList;

public class DummyLibManager implements LibManagerInterface {
    private static String TAG = "Dummy";
    
	public DummyLibManager() {
		
	}
	
	@Override
	public boolean isLibExist() {
		return false;
	}

	@Override
	public void checkUpdateOnline() {
		
	}

	@Override
	public void stopUpgradeLibrary() {
		
	}

	@Override
	public String getBundleName() {
		return TAG;
	}

	@Override
	public String getSdkVersionString() {
		return TAG;
	}

	@Override
	public String getLibVersionString() {
		return TAG;
	}

	@Override
	public int getLibVersionInt() {
		return 0;
	}

	@Override
	public ArrayList<String> getLibNames() {
		// Returns null rather than an empty list, so callers must check before iterating.
		return null;
	}

	@Override
	public int getSdkVersionInt() {
		return 0;
	}

	@Override
	public void setOnLibEventListener(OnLibEventListener onLibEventListener) {
		
	}

	@Override
	public void setDebug() {
		
	}
}
