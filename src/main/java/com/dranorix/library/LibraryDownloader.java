/*
 * Looks for a library build newer than the local one and, when there is one, downloads, verifies,
 * unpacks and installs it into libDir on a background thread, telling the listener of start,
 * progress, success, failure or cancel. start keeps to one worker thread through running, and
 * cancel sets a volatile flag that copy reads on each buffer. The local version is the manager's
 * stored version when every part is in libDir with a matching compatible version, else the
 * built-in version when fallback is on and the parts are in nativeLibDir, else 0. check is a
 * static probe that asks the server but never downloads.
 */
package com.dranorix.library;

import android.util.Log;

import com.belravex.libs.LibDownloaderUtils;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches a library's newest build. The check asks the config's update URL with
 * ?platform=&compatible=&sdk=&version= and gets {version, versionName, compatible, url}, or {}
 * when there is no build for that platform and compatible version. The zip at url is checked
 * against its Content-MD5 (hex), unpacked, its version and compatible version recorded, and its
 * files moved into libs_&lt;tag&gt;.
 */
class LibraryDownloader {

    private static final String TAG = "LibraryDownloader";

    private final LibraryConfig library;
    private final LibraryManager.LibraryUpdateListener listener;
    private final String libDir;
    private final String nativeLibDir;
    private final String downloadDir;
    private final PlatformInfoProvider.PlatformInfo platformInfo;
    private final LibraryManager manager;
    /**
     * Volatile because cancel comes from another thread than the one running copy, which reads it
     * on every buffer.
     */
    private volatile boolean cancelled = false;
    /**
     * Guarded by this object's lock; start sets it and the worker thread clears it.
     */
    private boolean running = false;

    LibraryDownloader(LibraryConfig library, LibraryManager.LibraryUpdateListener listener, String libDir,
            String nativeLibDir, String downloadDir, PlatformInfoProvider.PlatformInfo platformInfo, LibraryManager manager) {
        this.library = library;
        this.listener = listener;
        this.libDir = libDir;
        this.nativeLibDir = nativeLibDir;
        this.downloadDir = downloadDir;
        this.platformInfo = platformInfo;
        this.manager = manager;
    }

    /** Starts the update in its own thread; a call while it runs lets that run go on. */
    synchronized void start() {
        // Clearing the flag first means a start after cancel lets a run still in progress go on
        // instead of starting a second one.
        cancelled = false;
        if (!running) {
            running = true;
            new Thread(new Runnable() {
                public void run() {
                    update();
                    // Cleared only after update has returned, including the cleanup in its finally
                    // block.
                    synchronized (LibraryDownloader.this) {
                        running = false;
                    }
                }
            }, "LibraryDownloader-" + library.getLibraryTag()).start();
        }
    }

    void cancel() {
        cancelled = true;
    }

    /** Whether a build of the library can be had: from the server or already here. */
    static boolean check(LibraryConfig library, LibraryManager manager, String libDir, String nativeLibDir,
            PlatformInfoProvider.PlatformInfo platformInfo) {
        int localVersion = localVersion(library, manager, libDir, nativeLibDir);
        try {
            // True when the server offers any build (an answer with url), whatever its version, or
            // a local build exists; a failed query falls back to the local answer alone, e.g. a
            // server error with no local build gives false.
            return query(library, localVersion, platformInfo) != null || localVersion > 0;
        } catch (Exception e) {
            Log.w(TAG, "check failed: " + e);
            return localVersion > 0;
        }
    }

    /** The version of the usable local build, 0 when there is none. */
    private static int localVersion(LibraryConfig library, LibraryManager manager, String libDir, String nativeLibDir) {
        // Downloaded parts count only when their recorded compatible version equals the one the
        // config needs, so parts left from another compatible version give 0 here unless the
        // fallback applies.
        if (LibraryManager.allLibsExist(library, libDir)
                && manager.getCompatibleVersion(library.getLibraryTag()) == library.getCompatible()) {
            return manager.getVersion(library.getLibraryTag());
        }
        if (LibraryManager.fallbackEnabled && LibraryManager.allLibsExist(library, nativeLibDir)) {
            return library.getInitSdkVersionInt();
        }
        return 0;
    }

    private static JSONObject query(LibraryConfig library, int localVersion, PlatformInfoProvider.PlatformInfo platformInfo)
            throws Exception {
        // Example: platform arm64-v8a, compatible 3, sdk 20 and no local build give
        // ?platform=arm64-v8a&compatible=3&sdk=20&version=0.
        String url = library.getUpdateCheckUrl() + "?platform=" + URLEncoder.encode(platformInfo.name, "utf-8")
                + "&compatible=" + library.getCompatible() + "&sdk=" + library.getInitSdkVersionInt()
                + "&version=" + localVersion;
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(6000);
        con.setReadTimeout(6000);
        // Any status but 200 is thrown, so check falls back to the local answer and update reports
        // failure.
        if (con.getResponseCode() != 200) {
            throw new IOException("update check answered " + con.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(con.getInputStream(), body, null, 0);
        JSONObject offer = new JSONObject(body.toString("utf-8"));
        // An answer without url, such as {}, means no build.
        return offer.has("url") ? offer : null;
    }

    private void update() {
        String tag = library.getLibraryTag();
        // Both are named by the tag under downloadDir and are deleted in finally whatever the
        // outcome.
        File zipFile = new File(downloadDir, tag + ".zip");
        File unzipDir = new File(downloadDir, tag);
        try {
            int localVersion = localVersion(library, manager, libDir, nativeLibDir);
            JSONObject offer = query(library, localVersion, platformInfo);
            // An equal version is not newer: local 5 and offer 5 report success without a
            // download, while no offer and local 0 report failure.
            if (offer == null || offer.getInt("version") <= localVersion) {
                Log.i(TAG, "no newer " + tag + " than " + localVersion);
                if (localVersion > 0) {
                    listener.onLibraryUpdateSuccess();
                } else {
                    listener.onLibraryUpdateFailed();
                }
                return;
            }
            listener.onLibraryUpdateStart();
            String url = offer.getString("url");
            Log.i(TAG, "download " + url);
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(6000);
            // Content-MD5 is taken from the response headers before the body is copied.
            String md5 = con.getHeaderField("Content-MD5");
            OutputStream out = new FileOutputStream(zipFile);
            try {
                // Progress uses Content-Length; when that is -1 or 0 no progress is told.
                copy(con.getInputStream(), out, this, con.getContentLength());
            } finally {
                out.close();
            }
            // copy returns quietly on cancel and leaves a partial zip, so the flag is checked here
            // before that file is verified or unpacked; finally then deletes it.
            if (cancelled) {
                listener.onLibraryUpdateCancelled();
                return;
            }
            // A missing header counts as a failure, so the server must send Content-MD5 for
            // anything to be installed.
            if (md5 == null || !LibDownloaderUtils.checkMd5(md5, zipFile.getPath())) {
                Log.e(TAG, "md5 of " + url + " is not right");
                listener.onLibraryUpdateFailed();
                return;
            }
            // Clears leftovers from an earlier run so the part check below sees only this zip's
            // files.
            LibDownloaderUtils.deleteFolder(unzipDir);
            unzipDir.mkdirs();
            LibDownloaderUtils.UnZipFolder(zipFile.getPath(), unzipDir.getPath());
            // Each name from getLibNames must sit at the top of the zip, since the parts are moved
            // straight out of unzipDir.
            if (!LibraryManager.allLibsExist(library, unzipDir.getAbsolutePath())) {
                Log.e(TAG, url + " does not hold " + library.getLibNames());
                listener.onLibraryUpdateFailed();
                return;
            }
            // Recorded before the files are in place, so prepareLibrary never finds them incompatible.
            manager.setVersion(tag, offer.getInt("version"));
            // versionName is optional and defaults to an empty string; a missing version or
            // compatible makes getInt throw into the catch below, which reports failure.
            manager.setVersionString(tag, offer.optString("versionName", ""));
            manager.setCompatibleVersion(tag, offer.getInt("compatible"));
            new File(libDir).mkdirs();
            for (String name : library.getLibNames()) {
                File target = new File(libDir, name);
                // The old file is deleted first so the move does not depend on renameTo replacing
                // an existing file; a failed move throws and ends in failure.
                target.delete();
                if (!new File(unzipDir, name).renameTo(target)) {
                    throw new IOException("cannot move " + name + " to " + libDir);
                }
            }
            Log.i(TAG, tag + " " + offer.getInt("version") + " installed in " + libDir);
            listener.onLibraryUpdateSuccess();
        } catch (Exception e) {
            Log.e(TAG, "update of " + tag + " failed: " + e);
            listener.onLibraryUpdateFailed();
        } finally {
            zipFile.delete();
            LibDownloaderUtils.deleteFolder(unzipDir);
        }
    }

    /** Copies in to out, telling the progress in percent of length when a downloader is given. */
    private static void copy(InputStream in, OutputStream out, LibraryDownloader downloader, int length) throws IOException {
        // progress starts at -1 so the first buffer always reports; e.g. length 200000 and 8192
        // bytes read give 8192 * 100 / 200000 = 4, and after that only a higher whole percent is
        // told; total is a long, so total * 100 cannot overflow.
        byte[] buf = new byte[8192];
        long total = 0;
        int progress = -1;
        try {
            for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                // Cancel is checked before each buffer is written and returns without an
                // exception; out is closed by the caller.
                if (downloader != null && downloader.cancelled) {
                    return;
                }
                out.write(buf, 0, n);
                total += n;
                if (downloader != null && length > 0 && total * 100 / length > progress) {
                    progress = (int) (total * 100 / length);
                    downloader.listener.onLibraryUpdateProgress(progress);
                }
            }
        } finally {
            // Only the input is closed here; the output belongs to the caller.
            in.close();
        }
    }
}
