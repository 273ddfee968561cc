package com.belravex.libs;

/**
 * Events of a library download and install; 11 is the download progress (arg1 percent).
 */
public interface OnLibEventListener {

	int LIB_DOWNLOAD_START = 10;
	int LIB_DOWNLOAD_ERROR = 12;
	int LIB_DOWNLOAD_CANCELED = 13;
	int LIB_DOWNLOAD_SUCCESS = 14;
	int LIB_INSTALL_START = 20;
	int LIB_INSTALL_ERROR = 21;
	int LIB_INSTALL_SUCCESS = 22;

	void onLibEvent(int event, int arg1, int arg2);
}
