/*
 * Manages the two native libraries behind the Ffplay player: it fixes their folder under the app's
 * files directory, points LibFfplay at that folder, and reports whether both files are present.
 * Update checks, downloads and cancellation go to the shared LibraryManager, which gets
 * mUpdatableLibrary to describe what to fetch and mLibraryUpgradeEventListener to receive
 * callbacks. Those callbacks are passed on as numeric events to whichever OnLibEventListener was
 * set last, so a caller should register its listener before calling checkUpdateOnline or the early
 * events are dropped. One instance is created lazily and shared by every caller.
 */
package com.belravex.libs;

import android.content.Context;

import com.dranorix.library.LibraryConfig;
import com.dranorix.library.LibraryManager;
import com.belravex.player.PlayerFactory;
import com.belravex.player.util.PlayerLog;

import java.io.File;
import java.util.ArrayList;

import org.welnorel.ffplay.LibFfplay;

public class FfplayLibManager implements LibManagerInterface {

	private static final String SHRPREFS_NAME = "Ffplay";
	private static final String TAG = "FfplayLibManager";
	private static final String CHECK_URL_RELEASE = "http://upgrade.example/upgrade/player/";
	private static final String CHECK_URL_TEST = "http://upgrade.example/upgrade/playertest/";
	/**
	 * Static and not final, so setDebug switches the address for the whole process, and
	 * getUpdateCheckUrl reads the current value each time it is asked.
	 */
	static String CHECK_URL = CHECK_URL_RELEASE;

	private static FfplayLibManager instance = null;

	private LibraryManager mLibraryManager = null;

	OnLibEventListener mOuterOnLibEventListener = null;

	/**
	 * The same list object is returned by getLibNames and by mUpdatableLibrary, so isLibExist and
	 * the update service check the same names, and any change a caller makes to it reaches both.
	 */
	ArrayList<String> libNames = new ArrayList<String>();

	private FfplayLibManager(Context context) {
		this.libNames.add("libffmpeg.so");
		this.libNames.add("libffplay.so");
		this.mLibraryManager = LibraryManager.getInstance(context);
		// For example a files directory of "/data/app" gives "/data/app/libs_Ffplay".
		this.absLibDirName = (context.getFilesDir().getAbsolutePath() + "/" + "libs" + "_"
				+ "Ffplay");
		// Set here so LibFfplay has a folder even before any update has run;
		// onLibraryUpdateSuccess sets it again after new files arrive.
		LibFfplay.SetLibFolder(this.absLibDirName);
	}

	public static FfplayLibManager getInstance(Context context) {
		if (instance == null) {
			// Locks on the TAG string constant; only the context from the first call is kept, and
			// contexts passed later are ignored.
			synchronized (TAG) {
				if (instance == null) {
					instance = new FfplayLibManager(context);
				}
			}
		}
		return instance;
	}

	public boolean checkLibraryNeedUpdate() {
		return this.mLibraryManager.checkNeedUpdate(this.mUpdatableLibrary);
	}

	@Override
	public void checkUpdateOnline() {
		// Progress and the final result arrive later through mLibraryUpgradeEventListener, not as
		// a return value.
		this.mLibraryManager.startUpgrade(this.mUpdatableLibrary,
				this.mLibraryUpgradeEventListener);
	}

	@Override
	public String getBundleName() {
		return "Ffplay";
	}

	@Override
	public ArrayList<String> getLibNames() {
		return this.libNames;
	}

	@Override
	public int getLibVersionInt() {
		return 0;
	}

	@Override
	public String getLibVersionString() {
		return "";
	}

	@Override
	public int getSdkVersionInt() {
		return FfplayVersionConfigure.getSdkversion();
	}

	@Override
	public String getSdkVersionString() {
		return FfplayVersionConfigure.getSdkversionStr();
	}

	@Override
	public boolean isLibExist() {
		// a pending reset removes the downloaded libraries first
		if (PlayerFactory.isLibResetNeeded()) {
			// These two names repeat the entries in libNames, so a change to that list needs the
			// same change here.
			File ffmpegLib = new File(absLibDirName + "/" + "libffmpeg.so");
			File ffplayLib = new File(absLibDirName + "/" + "libffplay.so");
			if (ffmpegLib.exists()) {
				ffmpegLib.delete();
			}
			if (ffplayLib.exists()) {
				ffplayLib.delete();
			}
			// The flag is cleared after one pass, so the reset runs once; because the files are
			// now gone, the loop below returns false and the libraries have to be fetched again.
			PlayerFactory.setLibResetNeeded(false);
		}

		ArrayList<String> libNames = getLibNames();
		// The loop has no end condition: it returns false at the first missing file and true once
		// every name has been checked, so an empty list counts as present.
		for (int i = 0;; i++) {
			if (i >= libNames.size())
				return true;
			File libFile = new File((absLibDirName + "/" + libNames
					.get(i)));
			if (!libFile.exists()) {
				return false;
			}
		}
	}

	@Override
	public void setDebug() {
		CHECK_URL = CHECK_URL_TEST;
	}

	@Override
	public void setOnLibEventListener(
			OnLibEventListener mOuterOnLibEventListener) {
		this.mOuterOnLibEventListener = mOuterOnLibEventListener;
	}

	@Override
	public void stopUpgradeLibrary() {
		this.mLibraryManager.cancelUpgrade(this.mUpdatableLibrary);
	}

	String absLibDirName;

	/**
	 * Describes the Ffplay libraries to LibraryManager; its getLibNames returns the outer libNames
	 * list, and setLibFolder leaves the folder fixed by the constructor unchanged.
	 */
	private LibraryConfig mUpdatableLibrary = new LibraryConfig() {
		@Override
		public int getCompatible() {
			return FfplayVersionConfigure.getCompatible();
		}

		@Override
		public int getInitSdkVersionInt() {
			return FfplayVersionConfigure.getSdkversion();
		}

		public String getInitSdkVersionString() {
			return FfplayVersionConfigure.getSdkversionStr();
		}

		@Override
		public ArrayList<String> getLibNames() {
			return libNames;
		}

		@Override
		public String getLibraryTag() {
			return "Ffplay";
		}

		@Override
		public String getUpdateCheckUrl() {
			PlayerLog.i(
					TAG,
					("getUpdateCheckUrl: CHECK_URL" + CHECK_URL));
			return CHECK_URL;
		}

		@Override
		public void setLibFolder(String libFolder) {
		}
	};

	/**
	 * Each callback checks the outer listener for null because one may never have been set;
	 * progress passes the percent as the second argument with 0 as the third.
	 */
	private LibraryManager.LibraryUpdateListener mLibraryUpgradeEventListener = new LibraryManager.LibraryUpdateListener() {
		@Override
		public void onLibraryUpdateCancelled() {
			PlayerLog.i(TAG, "onLibraryUpdateCancelled");
			if (mOuterOnLibEventListener != null) {
				mOuterOnLibEventListener.onLibEvent(OnLibEventListener.LIB_DOWNLOAD_CANCELED, 0, 0);
			}
		}

		@Override
		public void onLibraryUpdateFailed() {
			PlayerLog.i(TAG, "onLibraryUpdateFailed");
			if (mOuterOnLibEventListener != null) {
				mOuterOnLibEventListener.onLibEvent(OnLibEventListener.LIB_DOWNLOAD_ERROR, 0, 0);
			}
		}

		@Override
		public void onLibraryUpdateProgress(int percent) {
			if (mOuterOnLibEventListener != null) {
				mOuterOnLibEventListener.onLibEvent(11, percent, 0);
			}
		}

		@Override
		public void onLibraryUpdateStart() {
			PlayerLog.i(TAG, "onLibraryUpdateStart");
			if (mOuterOnLibEventListener != null) {
				mOuterOnLibEventListener.onLibEvent(OnLibEventListener.LIB_DOWNLOAD_START, 0, 0);
			}
		}

		@Override
		public void onLibraryUpdateSuccess() {
			// LibFfplay is pointed at the folder again before LIB_INSTALL_SUCCESS is sent, so a
			// listener that loads the player on that event uses the new files.
			LibFfplay.SetLibFolder(absLibDirName);
			PlayerLog.i(TAG, ("onLibraryUpdateSuccess: absLibDirName" + absLibDirName));
			if (mOuterOnLibEventListener != null) {
				mOuterOnLibEventListener.onLibEvent(OnLibEventListener.LIB_INSTALL_SUCCESS, 0, 0);
			}
		}
	};
}
