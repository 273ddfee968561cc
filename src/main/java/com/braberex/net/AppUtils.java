package com.braberex.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belravex.libs.LibDownloaderUtils;
import com.google.gson.Gson;
import com.jalbebex.appmanager.AppStoreItemInfo;
import com.jalbebex.live.R;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppUtils {

	/** From any thread: callers off the main thread (library events) have it shown there. */
	public static void showToast(final String msg, final Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(msg, context);
				}
			});
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		TextView text = (TextView) view.findViewById(R.id.toast);
		text.setText(msg);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(int resId, Context context) {
		showToast(context.getString(resId), context);
	}

	public static void showMessage(int resId, Context context) {
		showToast(resId, context);
	}

	/**
	 * The box's MAC: the wired one where there is one, else the wifi one.
	 */
	public static String getMacAddress(Context context) {
		String mac = getLocalMac();
		return TextUtils.isEmpty(mac) ? getWifiMac(context) : mac;
	}

	public static String getWifiMac(Context context) {
		String mac = getInterfaceMac("wlan0");
		if (TextUtils.isEmpty(mac)) {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			mac = info == null ? null : info.getMacAddress();
		}
		return mac == null ? "" : mac;
	}

	public static String getLocalMac() {
		return getInterfaceMac("eth0");
	}

	private static String getInterfaceMac(String name) {
		try {
			NetworkInterface ni = NetworkInterface.getByName(name);
			byte[] addr = ni == null ? null : ni.getHardwareAddress();
			if (addr == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : addr) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The box's LAN IPv4 address (wifi or ethernet), "" when it has none.
	 */
	public static String getLocalIp(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Logger.warn("AppUtils", "getLocalIp : " + e);
		}
		return "";
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getSerialNumber() {
		return Build.SERIAL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Now as yyyyMMddHHmm, the form of the programme guide's start times.
	 */
	public static String currentTimeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
	}

	/**
	 * Today as yyyyMMdd, the programme guide's day.
	 */
	public static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static boolean checkMd5(File file, String fileMD5) {
		return file.exists() && !TextUtils.isEmpty(fileMD5) && LibDownloaderUtils.checkMd5(fileMD5, file.getPath());
	}
	public static void installApk(Context context, File apkFile) {
		// The installer runs as another user: it must be able to read the file.
		apkFile.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean isTouchDevice(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Full screen while the view is shown: no status or navigation bar.
	 */
	@SuppressWarnings("deprecation")
	public static void setupView(View view) {
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	public static void setupVideoView(FrameLayout videoHolder) {
		setupView(videoHolder);
	}

	/**
	 * Sets each app's apkStatus from the installed packages: UNINSTALL, INSTALLED, or HASUPDATE when
	 * the listed vercode is newer than the installed one.
	 */
	public static void updateInstallState(PackageManager pm, List<AppStoreItemInfo> appList) {
		for (AppStoreItemInfo info : appList) {
			try {
				PackageInfo packageInfo = pm.getPackageInfo(info.getPkg(), 0);
				info.hasInstalled = true;
				info.apkStatus = info.getVercode() > packageInfo.versionCode
						? AppStoreItemInfo.HASUPDATE : AppStoreItemInfo.INSTALLED;
			} catch (PackageManager.NameNotFoundException e) {
				info.hasInstalled = false;
				info.apkStatus = AppStoreItemInfo.UNINSTALL;
			}
		}
	}

	/**
	 * The installed packages as JSON {"package": versionCode, ...}.
	 */
	public static String getInstalledPkgList(Context context) {
		List<PackageInfo> appList = context.getPackageManager().getInstalledPackages(0);
		Map<String, Integer> installedAppList = new HashMap<String, Integer>();
		for (PackageInfo info : appList) {
			installedAppList.put(info.packageName, info.versionCode);
		}
		return new Gson().toJson(installedAppList);
	}
}
