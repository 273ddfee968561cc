package com.belravex.libs;

/** One library download: where from, its version and the MD5 the server gave. */
class LibInformation {
	String url;
	String vername;
	String md5;
}
