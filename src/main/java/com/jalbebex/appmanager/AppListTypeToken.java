package com.jalbebex.appmanager;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Captures the generic list type for Gson deserialization.
class AppListTypeToken extends TypeToken<ArrayList<AppStoreItemInfo>> {
	final AppStoreManager manager;

	/**
	 * Being a subclass keeps ArrayList<AppStoreItemInfo> readable through getType().
	 */
	AppListTypeToken(AppStoreManager manager) {
		this.manager = manager;
	}
}
