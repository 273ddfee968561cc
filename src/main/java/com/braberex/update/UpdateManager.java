/*
 * Drives the self-update flow as a singleton. init stores the context and preferences and calls
 * checkUpdate, which queues the version request. UpdateDataListener parses it, UpdateCheckHandler
 * decides between the dialog and ApkDownloadTask, and UpdateProgressHandler records the downloaded
 * version and shows the dialog. The "DownLoadVersion" preference remembers which version the apk
 * on disk belongs to. init must run before the other methods, because they use context and prefs.
 */
package com.braberex.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.jalbebex.live.R;
import com.braberex.data.ApiUrls;
import com.braberex.data.NetworkManager;
import com.braberex.net.Logger;

import java.io.File;
import java.util.Arrays;

public class UpdateManager {
	
	/**
	 * Message codes sent by ApkDownloadTask. Progress uses what 0, so these must stay distinct
	 * from 0 and from each other.
	 */
	public static final int DOWNLOAD_SUCCESS = 2;
	public static final int DOWNLOAD_FAILED = 1;
	Context context; 
	private static UpdateManager instance;
	private Dialog updateDialog;
	/**
	 * Both handlers are created with the default constructor, so they bind to the looper of the
	 * thread that first calls getInstance.
	 */
	Handler checkHandler =  new UpdateCheckHandler(this);
	Handler downloadHandler = new UpdateProgressHandler(this);
	/**
	 * Set by UpdateDataListener and read by the handlers and dialog. It is null after a failed
	 * parse.
	 */
	UpdateInfo updateInfo;
	int downloadProgress = 0;
	SharedPreferences prefs;
	
	private UpdateManager() {
		
	}
	
	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * Compares the response version, parsed as an integer, with the installed versionCode. For
	 * example, "105" against 104 returns true. A non-numeric version throws, is caught and returns
	 * false. Every false result also removes a downloaded apk.
	 */
	final boolean isNewVersion() {
		try {
			String pkName = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(pkName, 0);
			int versionCode = Integer.valueOf(updateInfo.getVersion());
			if (versionCode > pi.versionCode) {
				Logger.warn("UpdateManager", "There is new version. VersionCode : " + versionCode);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.warn("UpdateManager", "There is no new version.");
		deleteDownloadedApk();
		return false;
	}
	
	final void showUpdateDialog() {
		Logger.warn("UpdateManager", "show update dialog.");
		updateDialog = new Dialog(context);
		updateDialog.setContentView(R.layout.update_dialog);

		TextView tv_title = (TextView) updateDialog.findViewById(R.id.tv_title);
		TextView tv_comment = (TextView) updateDialog.findViewById(R.id.tv_comment);
		tv_title.setText(context.getString(R.string.version_title, updateInfo.getVersion()));
		tv_comment.setText(updateInfo.getComment());

		Button bt_install = (Button) updateDialog.findViewById(R.id.bt_update);
		Button bt_cancel = (Button) updateDialog.findViewById(R.id.bt_cancel);

		bt_install.setOnClickListener(new InstallListener());
		bt_cancel.setOnClickListener(new DismissListener());
		updateDialog.show();
	}
	
	/**
	 * A file counts as downloaded only if "<name>.apk" exists and the saved download version
	 * equals the response version. Otherwise the handler downloads again.
	 */
	final boolean isApkDownloaded() {
		String apkName = updateInfo.getName() + ".apk";
		String apkPath = context.getFilesDir() + File.separator
				+ apkName;
		boolean result;
		File apkFile = new File(apkPath);
		if (apkFile.exists() && isDownloadVersionMatch()) { 
			result = true;
			Logger.warn("UpdateManager", apkName + " has download already.");
		} else {
			result = false;
			Logger.warn("UpdateManager", apkName + " has not download before.");
		}
		return result;
	}
	
	/**
	 * Deletes an existing apk and returns the delete result. When the file is already gone, it
	 * clears the saved download version instead and returns false.
	 */
	private boolean deleteDownloadedApk() {
		String apkName = updateInfo.getName() + ".apk";
		String apkPath = context.getFilesDir() + File.separator
				+ apkName;
		File apkFile = new File(apkPath);
		boolean result = false;
		if (apkFile.exists()) {
			Logger.warn("UpdateManager", apkName + " has download already. delete it now...");
			result = apkFile.delete();
		} else {
			Logger.warn("UpdateManager", apkName + " has deleted already.");
			clearDownloadVersion();
		}
		return result;
	}
	
	/**
	 * An empty saved value matches only an empty response version.
	 */
	private boolean isDownloadVersionMatch() {
		String downLoadVersion = prefs.getString("DownLoadVersion", "");
		return downLoadVersion.equals(updateInfo.getVersion());
	}
	
	private void clearDownloadVersion() {
		prefs.edit().putString("DownLoadVersion", "").apply();
	}
	
	/**
	 * Called on download success before the dialog, so later checks treat the file as already
	 * downloaded.
	 */
	final void saveDownloadVersion() {
		prefs.edit().putString("DownLoadVersion", updateInfo.getVersion()).apply();
	}
	
	/**
	 * Hands the apk to the system installer only when it exists and passes the signature check. A
	 * mismatched file is deleted and its version cleared, so the next check downloads it again.
	 */
	private void installApk() {
		String apkName = updateInfo.getName() + ".apk";

		String apkPath = context.getFilesDir() + File.separator
				+ apkName;
		File apkFile = new File(apkPath);
		if (!apkFile.exists()) {
			Logger.warn("UpdateManager", "Apk file is not existed.");
		} else if (!isSignedAsInstalledApp(apkFile)) {
			Logger.warn("UpdateManager", "Apk file does not match the installed package signature.");
			apkFile.delete();
			clearDownloadVersion();
		} else {
			Intent installerIntent = new Intent(
					Intent.ACTION_VIEW);
			installerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installerIntent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			context.startActivity(installerIntent);
			Logger.warn("UpdateManager", "start install the new verison apk.");
		}
	}

	/**
	 * The archive must declare this app's package name and carry at least one signature. Its
	 * signature array must equal the installed package's, element by element and in order. Any
	 * exception counts as a mismatch.
	 */
	private boolean isSignedAsInstalledApp(File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Stores the context and opens the "LiveUpdate" preferences before checking, because the
	 * callbacks need both.
	 */
	public void init(Context context, RequestQueue requestQueue) {
		this.context = context;
		prefs = context.getSharedPreferences("LiveUpdate", 0);
		checkUpdate();
	}

	/**
	 * Uses the queue from NetworkManager; errors go to UpdateErrorListener.
	 */
	public void checkUpdate() {
		RequestQueue queue = NetworkManager.getInstance()
				.getRequestQueue();
		String url = ApiUrls.liveVersionUrl();
		Logger.warn("UpdateManager", "checkUpdate use " + url);
		StringRequest stringRequest = new StringRequest(url,
				new UpdateDataListener(this), new UpdateErrorListener(this));
		queue.add(stringRequest);
	}
	
	private class InstallListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			installApk();
			updateDialog.dismiss();
		}
		
	}
	
	private class DismissListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			updateDialog.dismiss();
		}
		
	}
}
