/*
 * Checks a remote endpoint for a newer Lua script bundle, downloads it as a zip, verifies its MD5,
 * extracts it into a per-version folder and starts the Lua engine on that folder. Calls must run
 * in order: init supplies the Context, check fills updateInfo, and download and install then act
 * on it. Two values in the "luas" SharedPreferences carry state across runs. luaPath is written by
 * download after a successful extraction, and luaVersion is written by install once the engine
 * starts. check compares both against the server's answer.
 */
package com.quadarix.middleware.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quadarix.middleware.IUpdater;
import com.quadarix.middleware.urlAgent.luaModule.LuaEngine;
import com.quadarix.middleware.utils.MD5Util;
import com.quadarix.middleware.utils.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdaterImp implements IUpdater {
    private static final String TAG = "UpdaterImp";
    /**
     * Inner (non-static) class, so FromJson can read the outer mContext. Every field starts as "",
     * and a key missing from the JSON leaves its field at "".
     */
    class UpdateInfo {
        public UpdateInfo(){
            version_ = "";
            downUrl_ = "";
            md5_ = "";
            zipStorePath = "";
            unZipStorePath ="";
        }
        public String version_;
        public String downUrl_;
        public String md5_;
        public String zipStorePath;
        public String unZipStorePath;

        /**
         * Throws JSONException on malformed JSON, which check catches. The two store paths derive
         * from version_, so init must have run first.
         */
        public void FromJson(String json) throws JSONException{
            JSONObject jo = new JSONObject(json);

            if (jo.has("version")) {
                version_ = jo.getString("version");
            }

            if (jo.has("downUrl")) {
                downUrl_ = jo.getString("downUrl");
            }

            if (jo.has("md5")) {
                md5_ = jo.getString("md5");
            }

            // For version "1.2" this gives <filesDir>/lua1.2.zip and <filesDir>/luaScripts/1.2/,
            // so each version extracts into its own folder.
            zipStorePath = mContext.getFilesDir().getPath() + "/lua" + version_ + ".zip";
            unZipStorePath = mContext.getFilesDir().getPath() + "/luaScripts/" + version_ + "/";

            Log.i(TAG, "version_ ============:"+ version_);
            Log.i(TAG, "downUrl ============:"+ downUrl_);
            Log.i(TAG, "md5 ============:"+ md5_);
            Log.i(TAG, "zipStorePath ============:"+ zipStorePath);
            Log.i(TAG, "unZipStorePath ============:"+ unZipStorePath);
        }
    };


    /**
     * Returns "0" when no version has been stored yet; check compares it case-insensitively with
     * the server version.
     */
    private String getLocalVersion(){
        SharedPreferences sp = mContext.getSharedPreferences("luas", Context.MODE_PRIVATE);
        Log.i(TAG, "getLocalVersion ============:"+ sp.getString("luaVersion", ""));
        return sp.getString("luaVersion", "0");
    }

    /**
     * Returns "0" until download records an extracted folder.
     */
    private String getLocalPath(){
        SharedPreferences sp = mContext.getSharedPreferences("luas", Context.MODE_PRIVATE);
        Log.i(TAG, "getLocalPath ============:"+ sp.getString("luaPath", ""));
        return sp.getString("luaPath", "0");
    }

    /**
     * commit writes synchronously; install calls this only after the Lua engine accepted the new
     * folder.
     */
    private void setLocalVersion(String newVersion){
        SharedPreferences sp = mContext.getSharedPreferences("luas", Context.MODE_PRIVATE);
        sp.edit().putString("luaVersion", newVersion).commit();
    }

    private void setLocalPath(String newPath){
        SharedPreferences sp = mContext.getSharedPreferences("luas", Context.MODE_PRIVATE);
        sp.edit().putString("luaPath", newPath).commit();
    }

    /**
     * null means no pending update; download and install do nothing while it is null.
     */
    UpdateInfo updateInfo = null;

    /**
     * Set by init; FromJson and every preference helper dereference it.
     */
    Context mContext;

    public void init(Context ctx) {
        mContext = ctx;
    }

    /**
     * Returns true only when the server answers 200, the body parses, and the local folder is
     * missing or its version differs. Any exception, including a 5-second connect or read timeout,
     * leaves updateInfo null and returns false.
     */
    public boolean check() {
        String url ="http://updates.example/upgrade/Service/component?ver=030";
        Log.i(TAG, "url ============:" + url);
        // Cleared first so a result from an earlier check is never reused after a failure.
        updateInfo = null;
        try {
            URL myURL = new URL(url);
            HttpURLConnection con = (HttpURLConnection)myURL.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout( 5000);
            con.connect();

            int resp = con.getResponseCode();
            if (resp == 200) {
                Log.i(TAG, "respose ============:"+ resp);
                //获取返回的数据
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                StringBuilder builder = new StringBuilder();
                // readLine drops line breaks; the lines are joined directly, which JSON parsing
                // tolerates.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    builder.append(line);
                }
                Log.i(TAG, "builder ============:"+ builder.toString());

                UpdateInfo uf = new UpdateInfo();
                uf.FromJson(builder.toString());

                File luaScript = new File(getLocalPath());
                Log.i(TAG, "local: " + getLocalPath() + ", " + luaScript.exists());
                // An equal version still triggers an update if the recorded folder no longer
                // exists.
                if (luaScript.exists() && getLocalVersion().equalsIgnoreCase(uf.version_)) {
                    Log.i(TAG, "no new ver ============");
                } else {
                    updateInfo = uf;
                    Log.i(TAG, "local version: " + getLocalVersion());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return updateInfo != null;
    }

    /**
     * Returns true only if the body was saved, its MD5 matched and extraction succeeded.
     */
    public boolean download() {
        boolean ret = false;
        // Only URLs starting with "http:" are fetched; "https:" does not match this prefix, so
        // those return false.
        if (updateInfo != null && updateInfo.downUrl_.startsWith("http:")) {
            try {
                URL myURL = new URL(updateInfo.downUrl_);
                HttpURLConnection con = (HttpURLConnection)myURL.openConnection();
                con.setConnectTimeout(5000);
                con.setReadTimeout( 5000);
                con.connect();

                int resp = con.getResponseCode();
                if (resp == 200) {
                    InputStream is = con.getInputStream();
                    // Overwrites any zip left at this version's path.
                    FileOutputStream fos = new FileOutputStream(updateInfo.zipStorePath);
                    byte buf[] = new byte[1024*10];
                    for (;;) {
                        int numread = is.read(buf);
                        if (numread == -1) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                        fos.flush();
                    }
                    fos.close();
                    is.close();

                    File zipFile = new File(updateInfo.zipStorePath);
                    // If hashing throws, md5 keeps its initial value and is compared as is.
                    String md5 = "";

                    try {
                        md5 = MD5Util.getFileMD5String(zipFile);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    if (zipFile.exists()) {
                        if (md5.equalsIgnoreCase(updateInfo.md5_)) {
                            // Removes the folder currently recorded in luaPath before the new
                            // version is extracted.
                            DeleteFolder(getLocalPath());
                            ret = ZipUtil.extractFiles(updateInfo.zipStorePath, updateInfo.unZipStorePath);
                            if (ret) {
                                // Only the path is recorded here; the version is stored later by
                                // install.
                                setLocalPath(updateInfo.unZipStorePath);
                                Log.i(TAG, "extractFiles success");
                            } else {
                                Log.i(TAG, "extractFiles err==========");
                            }
                        } else {
                            Log.i(TAG,  " md5 is not right==========");
                        }
                        // The zip is deleted whether or not the checksum matched.
                        zipFile.delete();
                    } else {
                        Log.i(TAG,"not file.exists()");
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Does not check download's result; it starts the engine on unZipStorePath and, on success,
     * stores the version so the next check reports no update.
     */
    public boolean install() {
        boolean ret = false;
        if (updateInfo != null) {
            if (LuaEngine.GetInstance().Init(updateInfo.unZipStorePath)) {
                setLocalVersion(updateInfo.version_);
                ret = true;
            } else {
                Log.i(TAG, "lua init failed!");
            }
        }

        return ret;
    }

    /**
     * Returns false for a missing path; otherwise dispatches to file or directory removal.
     */
    public  boolean DeleteFolder(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists()) {  // 不存在返回 false
                return flag;
        } else {
            // 判断是否为文件
            if (file.isFile()) {  // 为文件时调用删除文件方法
                return deleteFile(sPath);
            } else {  // 为目录时调用删除目录方法
                return deleteDirectory(sPath);
            }
        }
    }
    /**
     * Depth-first removal that stops at the first child that fails, leaving the rest in place. For
     * example, "a/b" becomes "a/b/" before use.
     */
    public  boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
                return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * true means the path was an existing file and delete was called on it.
     */
    public  boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }
}
