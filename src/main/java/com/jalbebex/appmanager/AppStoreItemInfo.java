/*
 * Holds one app store entry. Gson fills the private fields by matching JSON keys to field names,
 * so renaming a field changes which key it reads. Those fields are exposed only through getters.
 * The public fields hold install and download state that callers change after parsing.
 */
package com.jalbebex.appmanager;

import java.io.Serializable;

public class AppStoreItemInfo implements Serializable {

	private static final long serialVersionUID = -3685715755075620209L;

	public boolean hasInstalled = false;

	public int downloadProgress = -1;
	public int downloadPercent = -1;

	/**
	 * apkStatus takes one of these three codes and starts as UNINSTALL.
	 */
	public final static int UNINSTALL = 0;
	public final static int INSTALLED = 1;
	public final static int HASUPDATE = 2;

	public int apkStatus = UNINSTALL;

	public boolean hasDownload;
	
	private String description;
	/**
	 * Returned by getDownloadUrl. The field keeps this name so that Gson maps the JSON key
	 * download to it.
	 */
	private String download;
	private String icon;
	private String md5;
	private String name;
	private String pkg;
	private String publishdate;
	private double rate;
	private String signature;
	private long size;
	private int source;
	private String updateInfo;
	private int vercode;
	private String version;

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return download;
	}

	public String getIcon() {
		return icon;
	}

	public String getMd5() {
		return md5;
	}

	public String getName() {
		return name;
	}

	public String getPkg() {
		return pkg;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public double getRate() {
		return rate;
	}

	public String getSignature() {
		return signature;
	}

	public long getSize() {
		return size;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public int getVercode() {
		return vercode;
	}

	public String getVersion() {
		return version;
	}
}
