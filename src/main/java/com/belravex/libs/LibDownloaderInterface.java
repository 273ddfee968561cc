package com.belravex.libs;

/** Downloads and installs a library on a thread of its own. */
interface LibDownloaderInterface {

	void startDownload();

	void cancelDownload();

	void setOnLibEventListener(OnLibEventListener onLibEventListener);
}
