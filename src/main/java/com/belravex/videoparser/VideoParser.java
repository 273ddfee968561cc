/*
 * Turns a page URL into a MediaInfo result in one of three ways: parsing by Lua script on a pool
 * of Lua VM threads, a request to the P2P client for a channel, or passing the URL straight back
 * as a single source. setContext and then init2 must run before parse does anything useful: init2
 * starts the VM threads, chooses local or updated scripts, loads them into each VM, sets luaReady,
 * and then brings up the P2P library. parse reads luaReady and p2pEnabled and sends the URL down
 * one branch, reporting through a ParseNotifier. p2pEnabled and p2pClient are also written by
 * VideoParserUpdateListener once a library download succeeds.
 */
package com.belravex.videoparser;

import android.content.Context;
import android.util.Log;

import com.dranorix.library.LibraryManager;
import com.dranorix.peertopeer.client.P2PClient;
import com.belravex.videoparser.callback.ParseCallback;
import com.belravex.videoparser.model.MediaInfo;
import com.belravex.videoparser.update.LuaModuleUpdater;
import com.belravex.videoparser.util.Logger;

import org.keplerproject.dynamic.DynamicManager;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class VideoParser {

    /**
     * Created lazily by the first getInstance call, so every caller shares one parser and its VM
     * pool.
     */
    private static VideoParser instance = null;
    /**
     * Sets both how many LuaStates are put into the factory and how many VM threads are started.
     */
    private final int vmCount = 3;
    private LuaVmThread[] luaVms = null;
    /**
     * Set only at the end of init2, and true only when the script loaded into every VM.
     */
    private boolean luaReady = false;
    /**
     * Package-private so VideoParserUpdateListener can turn P2P on after a library download.
     */
    boolean p2pEnabled = false;

    public Context context = null;
    public P2PClient p2pClient = null;
    public LibraryManager libraryManager;

    private boolean debugMode = false;
    private String localLuaDir = "";
    private String device = "";
    private String p2pUrl = "";

    private VideoParser() {
        super();
    }

    public static VideoParser getInstance() {
        if (instance == null) {
            instance = new VideoParser();
        }
        return instance;
    }

    /**
     * Built with the instance and handed to LibraryManager.startUpgrade in init2.
     */
    private LibraryManager.LibraryUpdateListener updateListener = new VideoParserUpdateListener(this);

    public void setContext(Context context) {
        this.context = context;
    }

    public void parse(String url, ParseCallback callback) {
        ParseNotifier notifier = new ParseNotifier(callback, url);
        // The previous P2P stream is stopped at the start of every parse call, so at most one
        // channel stays open.
        if (!this.p2pUrl.equals("") && this.p2pEnabled) {
            this.p2pClient.stop(this.p2pUrl);
            this.p2pUrl = "";
        }
        // Readiness is checked before the URL type, so plain and mp2p URLs also fail with
        // LUANOTREADY when init2 failed.
        if (!isLuaReady()) {
            Logger.e("VideoParser", "error's occured in Parse()! Lua Module is not available. Maybe call Init() failed.");
            MediaInfo mediaInfo = new MediaInfo();
            notifier.onParseResult(ParseCallback.ParseResult.PARSE_FAILED, ParseCallback.ParseError.ERROR_PARSER_LUANOTREADY, mediaInfo, url);
        } else if (this.hasFlagSuffix(url)) {
            LuaVmThread luaVm = this.findIdleVm();
            if (luaVm != null) {
                String strippedUrl = this.stripFlags(url);
                // In the not-ready branch only a log is written, and the callback gets no result.
                if (luaVm.isReady()) {
                    Logger.i("VideoParser", "start parse, page: " + url);
                    luaVm.parse(strippedUrl, notifier);
                } else {
                    Logger.e("VideoParser", "error's occured in Parse()! Selected lua virtual machines is already running!");
                }
            } else {
                Logger.e("VideoParser", "error's occured in Parse()! Not enough lua virtual machines. Maybe call Parse() too fast.");
                MediaInfo mediaInfo = new MediaInfo();
                notifier.onParseResult(ParseCallback.ParseResult.PARSE_FAILED, ParseCallback.ParseError.ERROR_PARSER_NOVALIDLUAVM, mediaInfo, url);
            }
        } else if (!url.startsWith("mp2p://")) {
            // Without a flag suffix or the mp2p scheme the URL is played as is, under the single
            // source key "SD".
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.addSource("SD", url);
            mediaInfo.setUrl(url);
            notifier.onParseResult(ParseCallback.ParseResult.PARSE_OK, ParseCallback.ParseError.ERROR_PARSER_NOERROR, mediaInfo, url);
        } else {
            this.startP2P(url, notifier);
        }
    }
    
    private boolean hasFlagSuffix(String url) {
        // Only the end of the URL is checked, so a flag in the middle of the URL does not count.
        return url.endsWith("&flag=.moretv") || url.endsWith("&flag=.analyze") || url.endsWith("&flag=.ganalyze");
    }

    private String stripFlags(String url) {
        try {
            // String.replace removes every occurrence, not just the trailing suffix.
            url = url.replace("&flag=.moretv", "");
            url = url.replace("&flag=.analyze", "");
            url = url.replace("&flag=.ganalyze", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private void startP2P(String url, ParseCallback callback) {
        if (this.p2pEnabled) {
            Log.i("VideoParser", "startP2PChannel");
            this.p2pUrl = url.substring("mp2p://".length());
            P2PChannelCallback p2pChannelCallback = new P2PChannelCallback(url, callback);
            this.p2pClient.requestP2pUrl(this.p2pUrl, p2pChannelCallback);
        } else {
            // With P2P off, mp2p URLs fail with the LUANOTREADY code, and a null callback is
            // skipped.
            MediaInfo mediaInfo = new MediaInfo();
            if (callback != null) {
                callback.onParseResult(ParseCallback.ParseResult.PARSE_FAILED, ParseCallback.ParseError.ERROR_PARSER_LUANOTREADY, mediaInfo, url);
            }
        }
    }

    private LuaVmThread findIdleVm() {
        // First fit in index order; returns null when all three threads are running.
        for (int i = 0; i < luaVms.length; i++) {
            if (!luaVms[i].isRunning()) {
                return luaVms[i];
            }
        }
        return null;
    }

    private void startLuaVms() {
        Logger.i("VideoParser", "create lua virtual machine group....");
        // prepare lua states in factory.
        for (int i = 0; i < this.vmCount; i++) {
            LuaState L = LuaStateFactory.newLuaState();
            LuaStateFactory.insertLuaState(L);
        }
        // create vm thread group and start them
        this.luaVms = new LuaVmThread[this.vmCount];
        for (int i = 0; i < this.luaVms.length; i++) {
            LuaVmThread luaVm = new LuaVmThread(i);
            luaVm.start();
            this.luaVms[i] = luaVm;
        }
    }

    // Returns the update result while the lua setup fails, otherwise whether the lua vms are ready.
    public boolean init2() {
        // updateSuccess is what the catch blocks return, so it must hold the update outcome even
        // if a later step throws.
        boolean updateUsed = false;
        boolean updateSuccess = false;
        boolean scriptsLoaded;
        try {
            // An empty device falls back to the default before the updater and VMs receive it.
            if (this.device == "") {
                device = "moretv"; // default
            }
            Logger.i("VideoParser", "lua module version: " + "LUA_ARCHITECTURE_3.0.0_ADVINCED");
            Logger.i("VideoParser", "lua module device: " + device);
            Logger.i("VideoParser", "call VideoParser Init....");
            this.startLuaVms();

            LuaModuleUpdater updater = new LuaModuleUpdater(context);
            updater.debugMode = debugMode;
            updater.device = device;
            // The local directory is set statically before needsUpdate runs, so the updater's
            // checks see it.
            if (localLuaDir != "") {
                LuaModuleUpdater.setLocalLuaDir(localLuaDir);
            }
            boolean needsUpdate = updater.needsUpdate();
            String luaScriptPath = null;
            // Three outcomes: no update needed uses the local path; a failed update falls back to
            // the local path; a successful update uses the updated path and sets updateUsed.
            if (!needsUpdate) {
                luaScriptPath = updater.getLocalPath();
                Logger.i("VideoParser", "no need to update! already in latest version");
                updateUsed = false; // use local
            } else {
                Logger.i("VideoParser", "need update!");
                updateSuccess = updater.update();
                if (!updateSuccess) {
                    Logger.i("VideoParser", "lua update fialed! use local version!");
                    luaScriptPath = updater.getLocalPath();
                    updateUsed = false;
                } else {
                    luaScriptPath = updater.getUpdatedPath();
                    updateUsed = true;
                }
            }

            scriptsLoaded = true;
            for (int i = 0; i < this.vmCount; i++) {
                // The && short-circuits: if VM 1 fails to load, VMs 2 and 3 skip both loadScript
                // and setup, and scriptsLoaded stays false.
                scriptsLoaded = scriptsLoaded && this.luaVms[i].loadScript(luaScriptPath);
                if (scriptsLoaded) {
                    this.luaVms[i].setup("LUA_ARCHITECTURE_3.0.0_ADVINCED", device);
                }
            }
            // The updater's cleanup runs only after the updated scripts have loaded into every VM.
            if (scriptsLoaded && updateUsed) {
                updater.cleanup();
            }

            this.luaReady = scriptsLoaded;
        } catch (Exception e) {
            Logger.e("VideoParser", Logger.tag + " error's occured in Init() " + Logger.tag);
            e.printStackTrace();
            Logger.e("VideoParser", Logger.tag + " error end " + Logger.tag);
            return updateSuccess;
        } catch (UnsatisfiedLinkError e) {
            Logger.e("VideoParser", Logger.tag + " error's occured in Init() when load library" + Logger.tag);
            e.printStackTrace();
            Logger.e("VideoParser", Logger.tag + " error end " + Logger.tag);
            return updateSuccess;
        } catch (Throwable t) {
            return updateSuccess;
        }

        // P2P setup runs after the Lua setup, and its failures do not change the return value.
        try {
            // P2P相关处理
            DynamicManager.getInstance().init(context);
            libraryManager = LibraryManager.getInstance(this.context);
            p2pClient = P2PClient.getInstance();
            // The listener registered here can still enable P2P later, even if prepareLibrary
            // returns false now.
            libraryManager.startUpgrade(p2pClient, this.updateListener);

            if (libraryManager.prepareLibrary(p2pClient)) {
                p2pClient.init(context);
                p2pEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            Logger.e("VideoParser", Logger.tag + " error's occured in Init() when load library" + Logger.tag);
            e.printStackTrace();
            Logger.e("VideoParser", Logger.tag + " error end " + Logger.tag);
        } catch (Throwable t) {
        }
        return scriptsLoaded;
    }

    public boolean isLuaReady() {
        return this.luaReady;
    }

    public void stopP2P() {
        // Stops the whole P2P service, whereas parse only stops the current stream.
        Log.i("VideoParser", "mP2PClient = " + p2pClient);
        if (this.p2pClient != null) {
            this.p2pClient.stopService();
        }
    }

}
