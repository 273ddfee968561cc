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
	static String CHECK_URL = CHECK_URL_RELEASE;

	private static FfplayLibManager instance = null;

	private LibraryManager mLibraryManager = null;

	OnLibEventListener mOuterOnLibEventListener = null;

	ArrayList<String> arrayList = new ArrayList<String>();

	private FfplayLibManager(Context paramContext) {
		this.arrayList.add("libffmpeg.so");
		this.arrayList.add("libffplay.so");
		this.mLibraryManager = LibraryManager.getInstance(paramContext);
		this.absLibDirName = (paramContext.getFilesDir().getAbsolutePath() + "/" + "libs" + "_"
				+ "Ffplay");
		LibFfplay.SetLibFolder(this.absLibDirName);
	}

	public static FfplayLibManager getInstance(Context paramContext) {
		if (instance == null) {
			synchronized (TAG) {
				if (instance == null) {
					instance = new FfplayLibManager(paramContext);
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
		this.mLibraryManager.startUpgrade(this.mUpdatableLibrary,
				this.mLibraryUpgradeEventListener);
	}

	@Override
	public String getBundleName() {
		return "Ffplay";
	}

	@Override
	public ArrayList<String> getLibNames() {
		return this.arrayList;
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
			File localFile1 = new File(absLibDirName + "/" + "libffmpeg.so");
			File localFile2 = new File(absLibDirName + "/" + "libffplay.so");
			if (localFile1.exists()) {
				localFile1.delete();
			}
			if (localFile2.exists()) {
				localFile2.delete();
			}
			PlayerFactory.setLibResetNeeded(false);
		}

		ArrayList<String> localArrayList = getLibNames();
		for (int i = 0;; i++) {
			if (i >= localArrayList.size())
				return true;
			File localFile = new File((absLibDirName + "/" + (String) localArrayList
					.get(i)));
			if (!localFile.exists()) {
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
			return arrayList;
		}

		@Override
		public String getLibraryTag() {
			return "Ffplay";
		}

		@Override
		public String getUpdateCheckUrl() {
			PlayerLog.i(
					"FfplayLibManager",
					("getUpdateCheckUrl: CHECK_URL" + CHECK_URL));
			return CHECK_URL;
		}

		@Override
		public void setLibFolder(String paramAnonymousString) {
		}
	};

	private LibraryManager.LibraryUpdateListener mLibraryUpgradeEventListener = new LibraryManager.LibraryUpdateListener() {
		@Override
		public void onLibraryUpdateCancelled() {
			PlayerLog.i("FfplayLibManager", "onLibraryUpdateCancelled");
			if (mOuterOnLibEventListener != null) {
				mOuterOnLibEventListener.onLibEvent(13, 0, 0);
			}
		}

		@Override
		public void onLibraryUpdateFailed() {
			PlayerLog.i("FfplayLibManager", "onLibraryUpdateFailed");
			if (mOuterOnLibEventListener != null) {
				mOuterOnLibEventListener.onLibEvent(12, 0, 0);
			}
		}

		@Override
		public void onLibraryUpdateProgress(int paramAnonymousInt) {
			if (mOuterOnLibEventListener != null) {
				mOuterOnLibEventListener.onLibEvent(11, paramAnonymousInt, 0);
			}
		}

		@Override
		public void onLibraryUpdateStart() {
			PlayerLog.i("FfplayLibManager", "onLibraryUpdateStart");
			if (mOuterOnLibEventListener != null) {
				mOuterOnLibEventListener.onLibEvent(10, 0, 0);
			}
		}

		@Override
		public void onLibraryUpdateSuccess() {
			LibFfplay.SetLibFolder(absLibDirName);
			PlayerLog.i("FfplayLibManager", ("onLibraryUpdateSuccess: absLibDirName" + absLibDirName));
			if (mOuterOnLibEventListener != null) {
				mOuterOnLibEventListener.onLibEvent(22, 0, 0);
			}
		}
	};
}
