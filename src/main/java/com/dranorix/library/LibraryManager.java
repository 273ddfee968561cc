/*
 * Keeps track of downloadable native libraries, each described by a LibraryConfig, and decides
 * which folder each library is loaded from. Downloaded copies live under the app's files directory
 * in libs_<tag>. The packaged native library directory serves as an optional fallback when
 * fallbackEnabled is set. Version and compatibility numbers per tag are stored in shared
 * preferences and compared with what the config declares. startUpgrade runs at most one
 * LibraryDownloader per tag, tracked in activeUpdates until a terminal callback removes it, and
 * relays each downloader callback to the caller's listener on the main thread through
 * MainThreadHandler.
 */
package com.dranorix.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LibraryManager {

    private static final String TAG = "LibraryManager";

    /**
     * Public and static, so it applies to every library; when true, the packaged native directory
     * is accepted in place of a downloaded copy, and prepareLibrary no longer rejects incompatible
     * libraries.
     */
    public static boolean fallbackEnabled = false;

    private static LibraryManager instance = null;
    /**
     * Directory of libraries packaged with the app, used as the fallback source and passed to the
     * downloader and to the check.
     */
    private final String nativeLibDir;
    private final String filesDir;
    private final String downloadDir;
    private final SharedPreferences prefs;

    /**
     * Downloads in progress, keyed by library tag; startUpgrade adds an entry and the cancelled,
     * failed or success callbacks of HandlerUpdateListener remove it, so while an entry is present
     * isLibraryAvailable returns false and startUpgrade reuses the task.
     */
    private final Map<String, LibraryDownloader> activeUpdates;
    private final Handler mainHandler;

    /**
     * Read once per manager; a name of "unknown" disables downloading and availability checks.
     */
    private final PlatformInfoProvider.PlatformInfo platformInfo = PlatformInfoProvider.getPlatformInfo();

    private LibraryManager(Context context) {
        this.prefs = context.getSharedPreferences("so_update_prefs", Context.MODE_PRIVATE);
        // Above API 10 the platform reports the native library directory; older releases use
        // dataDir + "/lib" instead.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
        } else {
            //GINGERBREAD版本
            this.nativeLibDir = context.getApplicationInfo().dataDir + "/lib";
        }

        this.filesDir = context.getFilesDir().getAbsolutePath();
        // Download staging folder; ensureDownloadDir creates it at construction with a single
        // mkdir.
        this.downloadDir = context.getFilesDir().getAbsolutePath() + "/downloads";
        // Handler bound to the main looper, so listener callbacks run on the UI thread whichever
        // thread reports them.
        this.mainHandler = new MainThreadHandler();
        this.activeUpdates = new HashMap<String, LibraryDownloader>();

        Log.i(TAG, "Library manager version 1.0.0");
        ensureDownloadDir();
    }

    /**
     * Double-checked creation under the class lock; only the first caller's Context is used, and
     * later Contexts are ignored.
     */
    public static LibraryManager getInstance(Context context) {
        if(instance==null) {
            synchronized (LibraryManager.class) {
                if(instance==null) {
                    instance = new LibraryManager(context);
                }
            }
        }
        return instance;
    }

    private boolean ensureDownloadDir() {
        File file = new File(this.downloadDir);
        // Returns true when the folder already exists or mkdir creates it; mkdir makes only the
        // last path level.
        return file.exists()? true: file.mkdir();
    }

    /**
     * Returns true only when every name from getLibNames exists in libDir; it stops at the first
     * missing file, and an empty name list counts as present.
     */
    static boolean allLibsExist(LibraryConfig library, String libDir) {
        boolean allExist = true;
        for(String name : library.getLibNames()){
            File file = new File(libDir + "/" + name);
            if (!file.exists()) {
                allExist = false;
                break;
            }
        }
        return allExist;
    }

    /**
     * Deletes each listed file from libDir and logs whether File.delete succeeded; a missing file
     * just logs false.
     */
    static void deleteLibs(LibraryConfig library, String libDir) {
        for(String name : library.getLibNames()){
            Log.i(TAG, "File " + libDir + "/" + name + " delete " +  new File(libDir + "/" + name).delete());
        }
    }

    //本地记录的兼容版本与库声明的兼容版本是否一致
    private boolean isCompatible(LibraryConfig library){
        // The stored value defaults to 0, so a tag never recorded is compatible only with a config
        // whose getCompatible returns 0.
        return library.getCompatible() == getCompatibleVersion(library.getLibraryTag());
    }

    //获取本地记录的版本号
    int getVersion(String libraryTag) {
        String key = "version_" + libraryTag;
        // Defaults to 0 when no version has been stored for this tag.
        return prefs.getInt(key, 0);
    }

    //启动库的下载更新
    public void startUpgrade(LibraryConfig library, LibraryUpdateListener listener) {
        // Downloaded copies for a tag live in filesDir/libs_<tag>; for example, tag "p2plib" gives
        // filesDir/libs_p2plib.
        String libDir = this.filesDir + "/libs_" + library.getLibraryTag();

        Log.i(TAG, "startUpgradeLibrary " + libDir);

        //判断是否正在下载
        LibraryDownloader task = this.activeUpdates.get(library.getLibraryTag());
        // No download is running for this tag: first point the library at whatever copy already
        // exists, then start a new downloader.
        if(task == null) {
            Log.i(TAG, "startUpgradeLibrary 11");
            // Order of preference: the downloaded copy, then the packaged directory when fallback
            // is on, else an empty folder string.
            if(allLibsExist(library, libDir)) {
                Log.i(TAG, "startUpgradeLibrary 22");
                library.setLibFolder(libDir);
            } else if(fallbackEnabled && allLibsExist(library, this.nativeLibDir)) {
                Log.i(TAG, "startUpgradeLibrary 33");
                library.setLibFolder(this.nativeLibDir);
            } else {
                Log.i(TAG, "startUpgradeLibrary 44");
                library.setLibFolder("");
            }

            //平台未知时不下载
            if(!this.platformInfo.name.equals("unknown")) {
                Log.i(TAG, "startUpgradeLibrary thread");
                // Wraps the caller's listener so the downloader's callbacks are forwarded through
                // mainHandler and end the activeUpdates entry.
                HandlerUpdateListener updateListener = new HandlerUpdateListener(library, listener);
                task = new LibraryDownloader(library, updateListener, libDir, this.nativeLibDir, this.downloadDir, this.platformInfo, this);
                // Recorded before start so that a second startUpgrade or an isLibraryAvailable
                // call during the download sees it.
                this.activeUpdates.put(library.getLibraryTag(), task);
                Log.i(TAG, "Start download library " + library.getLibraryTag());
                task.start();
            }

        } else {
            Log.i(TAG, "startUpgradeLibrary not first");
            // A task already exists: the downloaded files are deleted and the same task is started
            // again. The listener passed in this call is not attached, so callbacks still go to
            // the one given when the task was created.
            deleteLibs(library, libDir);
            task.start();
        }

        Log.i(TAG, "startUpgradeLibrary end " + this.platformInfo.name);
    }

    void setVersion(String libraryTag, int version) {
        String key = "version_" + libraryTag;
        // commit writes synchronously and returns only after the preferences are saved.
        this.prefs.edit().putInt(key, version).commit();
    }

    void setVersionString(String libraryTag, String version) {
        // Stored under a separate key prefix from the integer version, so both coexist per tag.
        String key = "version_str_" + libraryTag;
        this.prefs.edit().putString(key, version).commit();
    }

    /**
     * Returns false while a download for this tag is active or when the platform is unknown;
     * otherwise it runs LibraryDownloader.check on a worker thread.
     */
    public boolean isLibraryAvailable(LibraryConfig library) {
        boolean available = false;
        String libDir = this.filesDir + "/libs_" + library.getLibraryTag();
        LibraryDownloader task = this.activeUpdates.get(library.getLibraryTag());
        if(task==null) {
            if(this.platformInfo.name.equals("unknown")) {
                available = false;
            } else {
                LibraryCheckThread checkThread = new LibraryCheckThread(library, libDir);
                checkThread.start();
                try {
                    // Waits at most 1000 ms; if check has not finished by then, available still
                    // holds its initial false, so a check taking 1500 ms reports unavailable.
                    checkThread.latch.await(1000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException exception) {
                    // On interrupt the wait ends early, and whatever value the thread has set so
                    // far is returned.
                    exception.printStackTrace();
                }
                available = checkThread.available;
            }
        }
        return available;
    }

    int getCompatibleVersion(String libraryTag) {
        String key = "compatible_" + libraryTag;
        // Defaults to 0 when nothing has been stored for this tag.
        return this.prefs.getInt(key, 0);
    }

    void setCompatibleVersion(String libraryTag, int version) {
        String key = "compatible_" + libraryTag;
        this.prefs.edit().putInt(key, version).commit();
    }

    /**
     * Decides whether the library can be loaded now and, if so, points it at the folder; unlike
     * startUpgrade, it starts no download.
     */
    public boolean prepareLibrary(LibraryConfig library) {
        String libDir = this.filesDir + "/libs_" + library.getLibraryTag();
        boolean success = false;
        if(allLibsExist(library, libDir)) {
            success = true;
        } else {
            if(fallbackEnabled) {
                success = allLibsExist(library, this.nativeLibDir);
                // libDir switches to the packaged directory even when files are missing there;
                // success then stays false, so the new path is used only for the log line.
                libDir = this.nativeLibDir;
            }
        }

        Log.i(TAG, "Library " + libDir + "/" + library.getLibraryTag() + " exist: " + success +
                ", Compatible: local = " + getCompatibleVersion(library.getLibraryTag()) + ", jar = " + library.getCompatible());

        if(success == true) {
            // Incompatibility rejects the library only when fallback is off, and libDir is then
            // still the downloaded folder, so only downloaded copies are deleted. For example,
            // with stored compatible 0, config compatible 2, fallback off and files present, the
            // files are deleted and false is returned.
            if(!isCompatible(library)) {
                if(!fallbackEnabled) {
                    success = false;
                    //不兼容，删除本地库
                    deleteLibs(library, libDir);
                }
            }
        }

        if(success) {
            //库可用时设置其目录
            library.setLibFolder(libDir);
        }
        return success;
    }

    // An update is needed when the local libs are missing, incompatible or older than the app's own build.
    public boolean checkNeedUpdate(LibraryConfig library) {
        String libDir = this.filesDir + "/libs_" + library.getLibraryTag();
        // getVersion defaults to 0, so a tag never recorded needs an update whenever
        // getInitSdkVersionInt is above 0; a stored version of 3 with build 5 also gives true even
        // when compatible files are present.
        return !allLibsExist(library, libDir) || !isCompatible(library)
                || getVersion(library.getLibraryTag()) < library.getInitSdkVersionInt();
    }

    public void cancelUpgrade(LibraryConfig library) {
        // Only running tasks can be cancelled; the activeUpdates entry is removed when the
        // downloader reports onLibraryUpdateCancelled, not here.
        LibraryDownloader task = this.activeUpdates.get(library.getLibraryTag());
        if(task!=null) {
            task.cancel();
        }
    }

    /**
     * Runs the check off the calling thread so that isLibraryAvailable can bound its wait on
     * latch.
     */
    private class LibraryCheckThread extends Thread {
        CountDownLatch latch;
        LibraryConfig library;
        boolean available;
        String libDir;

        public LibraryCheckThread(LibraryConfig library, String libDir) {
            this.library = library;
            this.libDir = libDir;
            this.available = false;
            this.latch = new CountDownLatch(1);
        }

        public void run() {
            this.available = LibraryDownloader.check(this.library, LibraryManager.this, this.libDir, nativeLibDir, platformInfo);
            // Counted down only after available is set, so a caller released by the latch reads
            // the finished result.
            this.latch.countDown();
        }
    }

    /**
     * Adapter given to LibraryDownloader; each event becomes a message with a what code from 1 to
     * 5, which MainThreadHandler maps back to the same callback.
     */
    private class HandlerUpdateListener implements LibraryUpdateListener {
        private final LibraryConfig library;
        private final LibraryUpdateListener listener;

        public HandlerUpdateListener(LibraryConfig library, LibraryUpdateListener listener) {
            this.library = library;
            this.listener = listener;
        }

        /**
         * Cancelled, failed and success each drop the activeUpdates entry so the next startUpgrade
         * builds a fresh task; start and progress keep it.
         */
        public void onLibraryUpdateCancelled() {
            Message message = LibraryManager.this.mainHandler.obtainMessage(3, this.listener);
            LibraryManager.this.mainHandler.sendMessage(message);
            LibraryManager.this.activeUpdates.remove(this.library.getLibraryTag());
        }

        public void onLibraryUpdateFailed() {
            Message message = LibraryManager.this.mainHandler.obtainMessage(4, this.listener);
            LibraryManager.this.mainHandler.sendMessage(message);
            LibraryManager.this.activeUpdates.remove(this.library.getLibraryTag());
        }

        public void onLibraryUpdateProgress(int percent) {
            Message message = LibraryManager.this.mainHandler.obtainMessage(2, this.listener);
            // The percent travels in arg1 because the message's object slot carries the listener.
            message.arg1 = percent;
            LibraryManager.this.mainHandler.sendMessage(message);
        }

        public void onLibraryUpdateStart() {
            Message message = LibraryManager.this.mainHandler.obtainMessage(1, this.listener);
            LibraryManager.this.mainHandler.sendMessage(message);
        }

        public void onLibraryUpdateSuccess() {
            String libDir = LibraryManager.this.filesDir + "/libs_" + this.library.getLibraryTag();
            // The library is pointed at the downloaded folder only when every listed file is
            // there; otherwise its earlier folder stays.
            if(LibraryManager.allLibsExist(this.library, libDir)){
                this.library.setLibFolder(libDir);
            }
            Message message = LibraryManager.this.mainHandler.obtainMessage(5, this.listener);
            LibraryManager.this.mainHandler.sendMessage(message);
            LibraryManager.this.activeUpdates.remove(this.library.getLibraryTag());
        }
    }

    /**
     * Static, so it holds no reference to the manager; the listener arrives in msg.obj.
     */
    private static class MainThreadHandler extends Handler {
        public MainThreadHandler(){
            super(Looper.getMainLooper());
        }

        public void handleMessage(Message msg) {
            LibraryUpdateListener listener = (LibraryUpdateListener)msg.obj;
            // A null listener passed to startUpgrade turns every message into a no-op here.
            if(listener != null) {
                // Codes must match those used in HandlerUpdateListener; unknown codes only log a
                // warning.
                switch(msg.what) {
                    case 1:
                        listener.onLibraryUpdateStart();
                        break;
                    case 2:
                        listener.onLibraryUpdateProgress(msg.arg1);
                        break;
                    case 3:
                        listener.onLibraryUpdateCancelled();
                        break;
                    case 4:
                        listener.onLibraryUpdateFailed();
                        break;
                    case 5:
                        listener.onLibraryUpdateSuccess();
                        break;
                    default:
                        Log.w(TAG, "Invalid message");
                }
            }
        }
    }

    /**
     * Callbacks for one download; when registered through startUpgrade, they run on the main
     * thread.
     */
    public interface LibraryUpdateListener {
        void onLibraryUpdateStart();

        void onLibraryUpdateProgress(int progress);

        void onLibraryUpdateCancelled();

        void onLibraryUpdateFailed();

        void onLibraryUpdateSuccess();
    }

}
