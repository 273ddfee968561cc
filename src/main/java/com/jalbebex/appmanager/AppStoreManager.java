/*
 * Keeps one process-wide list of app store entries, parsed from a JSON array string. parseAppList
 * deserializes the text with Gson and passes the list to AppUtils.updateInstallState along with
 * the PackageManager. refreshInstallState repeats only that second step on the list already held.
 * The shared instance is created lazily on the first getInstance call.
 */
package com.jalbebex.appmanager;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.braberex.net.AppUtils;
import com.braberex.net.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.List;

public class AppStoreManager {

	private List<AppStoreItemInfo> appList;

	private static AppStoreManager instance;

	private AppStoreManager() {
		super();
	}

	public static AppStoreManager getInstance() {
		if (null == instance) {
			instance = new AppStoreManager();
		}
		return instance;
	}

	public void refreshInstallState(PackageManager pm) {
		if (null != appList && appList.size() > 0) {
			AppUtils.updateInstallState(pm, appList);
		}
	}

	public void parseAppList(PackageManager pm, String content) {
		if (TextUtils.isEmpty(content)) {
			Logger.d("AppManager", "parserDates check empty");
			return;
		}
		Gson gson = new Gson();
		// The token subclass carries ArrayList<AppStoreItemInfo>, so Gson builds AppStoreItemInfo
		// items rather than generic maps.
		Type type = new AppListTypeToken(this).getType();
		try {
			appList = gson.fromJson(content, type);
		}catch (JsonSyntaxException e) {
			Logger.d("AppManager", "parserDates : json parser err");
			Logger.print("AppManager", content);
		}
		// After a syntax error appList still holds the previous list, which then gets its install
		// state updated. It is null only if no list was parsed before, or if the JSON was the
		// literal null.
		if (appList == null) {
			Logger.d("AppManager", "mAppList is null after ");
			return;
		}
		AppUtils.updateInstallState(pm, appList);
	}
	
	public String getAppListUrl(){
		return "http://apps.example/app/list.php?position=live1";
	}
	
	/**
	 * A parsed empty array counts as having no list.
	 */
	public boolean hasAppList(){
		return null != appList && appList.size() != 0;
	}
	
	public List<AppStoreItemInfo> getAppList() {
		return appList;
	}
}
