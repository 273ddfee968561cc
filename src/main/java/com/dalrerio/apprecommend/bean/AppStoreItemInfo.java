/*
 * A serializable holder for one app store entry. It holds identity, version, download, signature
 * and checksum details, rating and counts, plus install and download state. That state starts as
 * not installed, with both progress values at -1. The fields are public and the getters only
 * return them.
 */
package com.dalrerio.apprecommend.bean;

import java.io.Serializable;

public class AppStoreItemInfo implements Serializable{
	
	/**
	 * An explicit serialVersionUID keeps serialized instances readable across compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = -3685715755075620209L;

	public String name;
	
	public String pkg;
	public String version;
	public String description;
	public String icon;
	public String download;
	public String signature;
	public String updateInfo;
	public String publishdate;
	public String md5;
	
	public double rate = 0.0;
	
	public int vercode;
	public int count = 0;
	
	public int size;
	
	/* 应用来源 */
	public int source;
	
	public int downloadProgress = -1;
	public int downloadPercent = -1;
	
	public boolean hasInstalled = false;
	
	public boolean hasDownload;
	
	public String getName() {
		return name;
	}
	
	public String getPkg() {
		return pkg;
	}
	public String getVersion() {
		return version;
	}
	public double getRate() {
		return rate;
	}
	public int getSize() {
		return size;
	}
	public int getCount() {
		return count;
	}
	public String getIcon() {
		return icon;
	}
	
	/**
	 * Returns the download field, because there is no separate URL field.
	 */
	public String getDownloadUrl( ) {
		return download;
	}
	public String getSignature() {
		return signature;
	}
	public String getMd5() {
		return md5;
	}
	
	public String getUpdateInfo() {
		return updateInfo;
	}
	public String getDescription() {
		return description;
	}
	public String getPublishdate() {
		return publishdate;
	}
	public int getVercode() {
		return vercode;
	}
	
}
