/*
 * Sets AppFlags.enabled at startup from the EAGLE_APP_TYPE meta-data value declared for this
 * package.
 */
package com.jalbebex.live;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.braberex.net.Logger;

public class MyApplication extends Application {

	private void loadAppType(){
		final String packageName = getPackageName();
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			// metaData is null when no meta-data is declared. The resulting exception is caught
			// below and only logged, so the flag is left unchanged, just as it is for unknown
			// values.
			String appType = appInfo.metaData.getString("EAGLE_APP_TYPE");
			if ("normal".equals(appType)) {
				AppFlags.enabled = true;
			} else if ("no_appmgr".equals(appType)) {
				AppFlags.enabled = false;
			} else {
				Logger.d("MyApplication", "unknow type");
			}
		} catch (Exception e) {
			Logger.d("MyApplication", "get type false");
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		loadAppType();
	}
}
