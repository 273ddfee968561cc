/*
 * Started with a DownloadBean in the "download" extra, the service takes one of three paths. It
 * opens an app that is installed and current, installs a verified APK already in the cache, or
 * downloads the APK there and installs it once its MD5 matches. downloadQueue holds URLs being
 * fetched, so a repeat request for the same URL is ignored until FileDownloadHandler removes it on
 * success or failure.
 */
package com.dalrerio.apprecommend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;

public class DownloadService extends Service {

	/**
	 * URLs with a download in progress; the service and each FileDownloadHandler share this one
	 * list.
	 */
	private ArrayList<String> downloadQueue = new ArrayList<String>();

	private static boolean flag = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart redelivers a null intent, which carries no request.
		if(intent == null) return START_STICKY;
		DownloadBean download = (DownloadBean) intent.getSerializableExtra("download");
		if (downloadQueue.contains(download.url)) return START_STICKY;
		if (Utils.checkPkgInstalled(getApplicationContext(), download.pkg) && !Utils.checkPkgUpdate(getApplicationContext(), download.pkg, download.vercode)) {
			Intent start = getPackageManager().getLaunchIntentForPackage(download.pkg);
			// An app without a launcher activity has no launch intent, so there is nothing to open.
			if (start == null) return START_STICKY;
			start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(start);
		} else {
			String fileName = download.name + ".apk";
			// Rejects names with directory parts: for "a/b" the name "a/b.apk" differs from its
			// file name "b.apk", so the file always lands directly in the cache directory.
			if (!fileName.equals(new File(fileName).getName())) return START_STICKY;
			// The APK is kept in the app's private cache, so no other app can replace it between the
			// MD5 check and the install; installApk makes it readable for the installer.
			File file = new File(getCacheDir(), fileName);
			// A cached file is reused only if its MD5 matches and checkInstallable accepts it for
			// this vercode; otherwise it is fetched again into the same path.
			if (file.exists() && Utils.checkMD5(file, download.md5) && Utils.checkInstallable(getApplicationContext(), download.pkg, download.vercode)) {
				Utils.installApk(getApplicationContext(), file);
			} else {
				downloadQueue.add(download.url);
				Network.getUrl(download.url, new FileDownloadHandler(file, downloadQueue, download));
			}
		}
		return START_STICKY;
	}

	 public static void stopService() {
	 }

	/**
	 * Request passed through the intent as a Serializable extra; the fixed serialVersionUID keeps
	 * serialized copies readable after the class changes.
	 */
	public static class DownloadBean implements Serializable{
		private static final long serialVersionUID = 6344136975085258549L;
		public String pkg;
		public int vercode;
		public String url;
		public String md5;
		public String name;
	}

	class FileDownloadHandler extends FileAsyncHttpResponseHandler {

		private ArrayList<String> downloadQueue;

		private DownloadBean download;

		public FileDownloadHandler(Context context) {
			super(context);
		}

		public FileDownloadHandler(File file, ArrayList downloadQueue, DownloadBean download) {
			super(file);
			this.downloadQueue = downloadQueue;
			this.download = download;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
			Toast.makeText(DownloadService.this.getApplicationContext(), "下载" + download.name + "失败", Toast.LENGTH_SHORT).show();
			// Freeing the URL lets a later request retry the download.
			downloadQueue.remove(download.url);
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// Multiplying as a long prevents overflow: 30,000,000 bytes times 100 exceeds the int
			// range, while 15,000,000 of 30,000,000 correctly gives 50.
			int percent = (int) (bytesWritten * 100L / totalSize);
			Log.d("xxxx", percent + "");
		}

		@Override
		public void onStart() {
			Toast.makeText(DownloadService.this.getApplicationContext(), "开始下载" + download.name, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// The file is installed only after its MD5 matches; either way the URL leaves the
			// queue, so the same app can be requested again.
			if (Utils.checkMD5(file, download.md5))
				Utils.installApk(DownloadService.this.getApplicationContext(), file);
			else
				Toast.makeText(DownloadService.this.getApplicationContext(), "下载" + download.name + "失败", Toast.LENGTH_SHORT).show();
			downloadQueue.remove(download.url);
		}

	}

}
