/*
 * Static helpers for a download-and-install flow: version checks against installed packages, MD5
 * verification, byte-size formatting, an external cache folder with an internal fallback, and
 * installed-package JSON. They also decode density-scaled resources and launch the package
 * installer. Before launching, installApk widens the file's mode through a reflective call to
 * android.os.FileUtils.setPermissions. That call first prints the public methods of that class to
 * standard output through getMethodsInfo.
 */
package com.dalrerio.apprecommend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.braberex.c.s;
import com.jalbebex.live.MyApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
	/**
	 * Octal literals in the POSIX mode layout; for example, 00700 is 448 in decimal.
	 */
	public static final int S_IRWXU = 00700; // read, write, execute/search by
												// owner
	public static final int S_IRUSR = 00400; // read permission, owner
	public static final int S_IWUSR = 00200; // write permission, owner
	public static final int S_IXUSR = 00100; // execute/search permission, owner
	public static final int S_IRWXG = 00070; // read, write, execute/search by
												// group
	public static final int S_IRGRP = 00040; // read permission, group
	public static final int S_IWGRP = 00020; // write permission, group
	public static final int S_IXGRP = 00010; // execute/search permission, group
	public static final int S_IRWXO = 00007; // read, write, execute/search by
												// others
	public static final int S_IROTH = 00004; // read permission, others
	public static final int S_IWOTH = 00002; // write permission, others
	public static final int S_IXOTH = 00001; // execute/search permission, others
	public static final int KB_2_BYTE = 1024;
	public static final int MB_2_BYTE = 1024 * 1024;

	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");

	/**
	 * Returns true when the package is absent or is installed with a lower versionCode. For
	 * example, installed 5 against versionCode 6 gives true, and equal codes give false. It
	 * differs from checkPkgUpdate only when the package is not installed.
	 */
	public static Boolean checkInstallable(Context ctx, String pkg_name,
			int versionCode) {

		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					pkg_name, 0);
			if (versionCode > packageInfo.versionCode)
				return true;
			else
				return false;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}

	}

	/**
	 * Returns false when the file is missing, when hashing throws IOException (md5 stays null), or
	 * when the strings differ. The comparison is case-sensitive, and a null fileMD5 throws once a
	 * hash is obtained.
	 */
	public static boolean checkMD5(File file, String fileMD5) {
		boolean result = false;
		if (!file.exists()) {
			// 文件不存在
			result = false;
		} else {
			String md5 = null;
			try {
				md5 = MD5Util.getFileMD5String(file);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(md5) && fileMD5.equals(md5)) {
				// 校验通过
				result = true;
			} else {
				// 校验失败
				result = false;
			}
		}
		return result;
	}

	public static Boolean checkPkgInstalled(Context context, String pkg_name) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(pkg_name,
					0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true only for an installed package whose versionCode is lower than the given one; a
	 * missing package yields false.
	 */
	public static Boolean checkPkgUpdate(Context context, String pkg_name,
			int versionCode) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(pkg_name, 0);
			if (versionCode > packageInfo.versionCode) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return false;
	}

	/**
	 * Picks the largest unit that fits, with up to two decimals in the default locale's format.
	 * For example, 1234567 gives 1.18MB, 1536 gives 1.5KB, 1023 gives 1023B, and zero or negative
	 * gives 0M.
	 */
	public static CharSequence getAppSize(long size) {
		if (size <= 0)
			return "0M";
		if (size >= MB_2_BYTE)
			return new StringBuilder(16)
					.append(DOUBLE_DECIMAL_FORMAT.format((double) size
							/ MB_2_BYTE)).append("MB");
		else if (size >= KB_2_BYTE)
			return new StringBuilder(16).append(
					DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE))
					.append("KB");
		else
			return String.valueOf(size) + "B";
	}

	/**
	 * Creates the external folder if it is missing. If the folder can be neither found nor made,
	 * the file goes under internal cache instead, so the returned parent may be either location.
	 */
	public static File getDownloadFilePath(String fileName) {
		String filePath = "/Android/data/"
				+ MyApplication.a.getPackageName() + "/cache/";
		File f = new File(Environment.getExternalStorageDirectory().getPath()
				+ filePath);
		if (f.exists() || f.mkdirs()) {
			return new File(f.getAbsolutePath(), fileName);
		} else {
			return new File(MyApplication.a.getCacheDir(), fileName);
		}
	}

	/**
	 * Makes the same folder choice as getDownloadFilePath, but returns the directory itself and
	 * logs the chosen path.
	 */
	public static File getExternalCacheDir() {
		String filePath = "/Android/data/"
				+ MyApplication.a.getPackageName() + "/cache/";
		File f = new File(Environment.getExternalStorageDirectory().getPath()
				+ filePath);
		if (f.exists() || f.mkdirs()) {

		} else {
			f = MyApplication.a.getCacheDir();
		}

		Log.d("Utils", "" + f.getPath());

		return f;
	}

	/**
	 * Maps each installed packageName to its versionCode as one JSON object, for example
	 * {"com.x":12}. HashMap order is unspecified, and an empty list gives {}.
	 */
	public static String getInstalledPkgList() {
		List<PackageInfo> appList = MyApplication.a.getPackageManager()
				.getInstalledPackages(0); // 获取本地安装列表

		Map<String, Integer> installedAppList = new HashMap<String, Integer>();

		for (int i = 0; i < appList.size(); i++) {
			installedAppList.put(appList.get(i).packageName,
					appList.get(i).versionCode);
		}

		Gson gson = new Gson();
		return gson.toJson(installedAppList);
	}

	/**
	 * Prints one line per method: modifiers, then the return type through Class.toString (so
	 * "class java.lang.String" but plain "int"), then the name and the parameter list.
	 */
	public static void getMethodsInfo(Method[] methods) {
		for (Method m : methods) {
			int mod = m.getModifiers();
			System.out.print(Modifier.toString(mod) + " ");
			System.out.print(m.getReturnType());
			System.out.print(" " + m.getName());
			getParmsInfo(m.getParameterTypes());
		}
	}

	/**
	 * Decodes the resource as medium density (160). When s.a(context).a() exceeds 1, the target
	 * becomes 240, so a 100-pixel-wide image decodes 150 pixels wide; otherwise it stays 100.
	 */
	public static Bitmap getNormalBitmap(Context context, int id) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDensity = DisplayMetrics.DENSITY_MEDIUM;

		if (s
				.a(context).a() > 1) {
			opts.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
			opts.inScreenDensity = DisplayMetrics.DENSITY_HIGH;
		} else {
			opts.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
			opts.inScreenDensity = DisplayMetrics.DENSITY_MEDIUM;
		}

		return BitmapFactory.decodeResource(context.getResources(), id, opts);
	}

	public static void getParmsInfo(Class<?>[] parameterTypes) {
		System.out.print(" (");
		for (Class<?> cla : parameterTypes) {
			System.out.print(cla.getName() + " ");
		}
		System.out.print(")");
		System.out.println();
	}

	/**
	 * The mode is widened first because the installer activity reads the file from outside this
	 * app's process. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start that activity.
	 */
	public static void installApk(Context context, File apkFile) {

		setFilePermissionsFromMode(apkFile.getAbsolutePath());

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				// 执行的数据类型
				Uri.fromFile(apkFile), "application/vnd.android.package-archive");

		context.startActivity(intent);
	}

	/**
	 * Creates the folder when it is missing, as a side effect.
	 */
	public static Boolean isExternalDirAccessable() {
		String filePath = "/Android/data/"
				+ MyApplication.a.getPackageName() + "/cache/";
		File f = new File(Environment.getExternalStorageDirectory().getPath()
				+ filePath);
		if (f.exists() || f.mkdirs()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Every reflection failure, including a missing class or method, is only printed. The caller
	 * continues with the file's mode unchanged.
	 */
	public static void setFilePermissionsFromMode(String path) {
		Class<?> clazz;
		try {
			clazz = Class.forName("android.os.FileUtils");
			getMethodsInfo(clazz.getMethods());
			Method mSetPermissions = clazz.getMethod("setPermissions",
					new Class[] { String.class, int.class, int.class, int.class });
			try {
				Object object = clazz.newInstance();
				// The OR gives octal 0775: owner and group read, write and execute, and others
				// read and execute. The two -1 values fill the remaining int parameters.
				mSetPermissions.invoke(object, path,
						Utils.S_IRWXU | Utils.S_IRGRP | Utils.S_IWGRP
								| Utils.S_IROTH | Utils.S_IXGRP | Utils.S_IXOTH,
						-1, -1);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}
}
