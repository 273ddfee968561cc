package com.belravex.videoparser.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravex.libs.LibDownloaderUtils;
import com.belravex.videoparser.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the Lua parser scripts up to date. The server answers {version, downUrl, md5}; a newer
 * package is downloaded to files/lua&lt;ver&gt;.zip, checked against its MD5 and unpacked into
 * files/luaScripts/&lt;ver&gt;/. The unpacked folder becomes the local (last good) one only through
 * cleanup(), once it has loaded; prefs "luas" hold its luaVersion and luaPath.
 */
public class LuaModuleUpdater {

    private static final String TAG = "LuaModuleUpdater";
    private static final String CHECK_URL = "http://updates.example/upgrade/Service/component?ver=030";
    private static String localLuaDir = "";

    public boolean debugMode = false;
    public String device = "";

    private final Context context;
    private final SharedPreferences prefs;
    private String version = "";
    private String downUrl = "";
    private String md5 = "";
    private String updatedPath = "";

    public LuaModuleUpdater(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("luas", Context.MODE_PRIVATE);
    }

    /** A folder of scripts to use in place of the downloaded ones. */
    public static void setLocalLuaDir(String dir) {
        localLuaDir = dir;
    }

    /** Asks the server; true when it has another version than the local one, or there is none. */
    public boolean needsUpdate() {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(CHECK_URL).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            if (con.getResponseCode() != 200) {
                Logger.e(TAG, "update check answered " + con.getResponseCode());
                return false;
            }
            JSONObject jo = new JSONObject(new String(readAll(con.getInputStream()), "utf-8"));
            version = jo.optString("version", "");
            downUrl = jo.optString("downUrl", "");
            md5 = jo.optString("md5", "");
        } catch (Exception e) {
            Logger.e(TAG, "update check failed: " + e);
            return false;
        }
        String localVersion = prefs.getString("luaVersion", "");
        log("server version " + version + ", local version " + localVersion + " (device " + device + ")");
        return !(new File(getLocalPath()).exists() && localVersion.equalsIgnoreCase(version));
    }

    /** Downloads, checks and unpacks the server's version; true when it is ready at getUpdatedPath(). */
    public boolean update() {
        if (!downUrl.startsWith("http:")) {
            return false;
        }
        File zipFile = new File(context.getFilesDir(), "lua" + version + ".zip");
        File unzipDir = new File(context.getFilesDir(), "luaScripts/" + version);
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(downUrl).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            if (con.getResponseCode() != 200) {
                Logger.e(TAG, "download answered " + con.getResponseCode());
                return false;
            }
            OutputStream out = new FileOutputStream(zipFile);
            out.write(readAll(con.getInputStream()));
            out.close();
            if (!LibDownloaderUtils.checkMd5(md5, zipFile.getPath())) {
                Logger.e(TAG, "md5 of " + downUrl + " is not right, update dropped");
                return false;
            }
            LibDownloaderUtils.deleteFolder(unzipDir);
            unzipDir.mkdirs();
            LibDownloaderUtils.UnZipFolder(zipFile.getPath(), unzipDir.getPath());
            updatedPath = unzipDir.getAbsolutePath();
            log("lua scripts " + version + " unpacked to " + updatedPath);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "update failed: " + e);
            LibDownloaderUtils.deleteFolder(unzipDir);
            return false;
        } finally {
            zipFile.delete();
        }
    }

    /** The last good scripts, "" when there are none yet. */
    public String getLocalPath() {
        if (!localLuaDir.equals("")) {
            return localLuaDir;
        }
        return prefs.getString("luaPath", "");
    }

    public String getUpdatedPath() {
        return updatedPath;
    }

    /** Makes the updated scripts the local ones and deletes older versions. */
    public void cleanup() {
        prefs.edit().putString("luaVersion", version).putString("luaPath", updatedPath).commit();
        File[] versions = new File(context.getFilesDir(), "luaScripts").listFiles();
        for (int i = 0; versions != null && i < versions.length; i++) {
            if (!versions[i].getAbsolutePath().equals(updatedPath)) {
                LibDownloaderUtils.deleteFolder(versions[i]);
            }
        }
    }

    private void log(String msg) {
        if (debugMode) {
            Logger.i(TAG, msg);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[10 * 1024];
        for (int n = in.read(buf); n != -1; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
