/*
 * Singleton that describes the P2P native library to the library updater through LibraryConfig and
 * drives a bound P2PService for its caller. init keeps the application context and runs
 * BlacklistChecker on a new thread. When the device is not blacklisted, the result triggers
 * startService, which registers a permission-guarded broadcast receiver and binds the service.
 * requestP2pUrl then hands the service the library folder from P2PJni and starts a task for one
 * channel; URLs come back as broadcasts that P2PMessageReceiver passes to the most recent
 * callback. init must come first, since registering and binding use appContext.
 */
package com.dranorix.peertopeer.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dranorix.library.LibraryConfig;
import com.dranorix.peertopeer.service.IP2PService;
import com.dranorix.peertopeer.service.P2PJni;
import com.dranorix.peertopeer.service.P2PService;
import com.dranorix.peertopeer.service.Version;

import java.util.ArrayList;

public class P2PClient implements LibraryConfig {
    private static final String TAG = "P2PClient";
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile P2PClient instance;
    Context appContext;
    String currentChannel;
    /**
     * Chooses the path suffix appended in getUpdateCheckUrl.
     */
    private boolean useTestServer = false;// 服务器，测试用
    // mutable
    private ArrayList<String> libNames = new ArrayList<String>();

    // service
    IP2PService service = null;
    /**
     * Replaced by each requestP2pUrl call that reaches the service; the receiver and stop report
     * to whichever callback was set last.
     */
    P2PCallback callback = null;
    BroadcastReceiver receiver = null;
    /**
     * 黑名单检测
     */
    private BlacklistChecker blacklistChecker = null;
    /**
     * Guards appContext, receiver and service in init, startService and stopService.
     */
    private final Object lock = new Object();
    /**
     * Set false by init and true by stopService.
     */
    volatile boolean stopped = false;
    /**
     * Last answer from the blacklist check; false until it reports.
     */
    boolean blacklisted = false;

    /**
     * Unlinked from the service binder in stopService before unbinding.
     */
    IBinder.DeathRecipient deathRecipient = new ServiceDeathRecipient(this);

    private ServiceConnection serviceConnection = new P2PServiceConnection(this);

    private P2PClient() {
        // The single file name that LibraryManager checks in the library folder and deletes when
        // the library is incompatible.
        libNames.add("libmoretvp2p.so");
    }

    public static P2PClient getInstance() {
        if (instance == null) {
            synchronized (P2PClient.class) {
                if (instance == null) {
                    instance = new P2PClient();
                }
            }
        }
        return instance;
    }

    public interface P2PCallback {
        // P2P服务结果回调
        void onPreStarted(String channelCode);
        void onStopped();
        void onUrlReady(String channelCode, String url);
    }

    public void init(Context context) {
        stopped = false;

        synchronized (lock) {
            appContext = context.getApplicationContext();
        }
        // 加载黑名单检测
        blacklistChecker = new BlacklistChecker(new BlacklistResultListener());
        new Thread(blacklistChecker).start();
    }

    /**
     * 停止P2P服务
     * @param channelID P2P服务的频道码
     */
    public void stop(String channelID){
        // A null or empty code only logs; the callback is not told.
        if(channelID == null || "".equals(channelID)) {
            Log.w(TAG, "p2pStop empty channel code");
        } else {
            if(service != null) {
                try {
                    service.stopTask(channelID);
                    // Cleared only if stopTask returns without a RemoteException.
                    currentChannel = null;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // onStopped fires even when no service is bound.
            if(callback != null) {
                callback.onStopped();
            }
        }
    }

    /**
     * 请求p2p服务地址
     */
    public void requestP2pUrl(String channelID, P2PCallback p2PCallback) {
        // A null or empty channel, or no bound service, is answered at once with an empty URL when
        // a callback is given.
        if(channelID == null || "".equals(channelID) || service==null) {
            if(p2PCallback != null) {
                p2PCallback.onUrlReady(channelID,"");
                if(service == null) {
                    Log.w(TAG, "P2P isnot initialized, return empty p2p url");
                } else {
                    Log.w(TAG, "P2P channel code error!");
                }
            }
        } else {
            try {
                // The service is given the current library folder before every task start.
                service.setLibFolderAndInit(P2PJni.getLibFolder());
                currentChannel = channelID;
                // Stored before startTask so broadcasts about this channel reach this callback.
                callback = p2PCallback;
                // A start that returns false is reported as an empty URL.
                if(!service.startTask(channelID)) {
                    if(callback!=null) {
                        callback.onUrlReady(channelID,"");
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                if(p2PCallback != null) {
                    p2PCallback.onUrlReady(channelID,"");
                }
            }
        }
    }

    public void startService() {
        Log.i(TAG, "start P2PService");
        // Below API 14 the service is never started.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.w(TAG, "Fail to start p2p in low version SDK");
        } else {
            if (service == null) {
                synchronized (lock) {
                    receiver = new P2PMessageReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(P2PJni.P2P_MSG_ACTION);
                    // Only senders holding this app's own permission reach the receiver.
                    appContext.registerReceiver(receiver, filter, P2PJni.P2P_MSG_PERMISSION, null);

                    Intent intent = new Intent();
                    intent.setClass(appContext, P2PService.class);
                    try {
                        // BIND_AUTO_CREATE creates the service if it is not running; any exception
                        // is only printed.
                        appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public void stopService() {
        // Set before taking the lock.
        stopped = true;
        synchronized (lock) {
            if (service != null) {
                try {
                    service.asBinder().unlinkToDeath(deathRecipient, 0);
                    appContext.unbindService(serviceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even if unlinking or unbinding threw, so a later startService binds
                // again.
                service = null;
            }

            if (receiver != null) {
                // Runs only when startService registered a receiver; resetting it makes a second
                // stopService skip this.
                appContext.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * 广播接收p2p服务的返回，处理p2p服务中消息回调
     */
    class P2PMessageReceiver extends BroadcastReceiver {
        P2PMessageReceiver(){}
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras carry url, code and type; any type other than onPreStarted is treated as a
            // ready URL.
            if(P2PJni.P2P_MSG_ACTION.equals(intent.getAction())) {
                if(callback != null) {
                    Bundle b = intent.getExtras();
                    String url = b.getString("url");
                    String code = b.getString("code");
                    String type = b.getString("type");
                    if (type.equals("onPreStarted")) {
                        callback.onPreStarted(code);
                    } else {
                        callback.onUrlReady(code, url);
                    }
                }
            }
        }
    }

    /**
     * 接收黑名单判断结果
     */
    private class BlacklistResultListener implements BlacklistChecker.BlacklistCallback {
        /**
         * 实现接口
         * @param blacklisted true,表示平台在黑名单中
         */
        public void onResult(boolean blacklisted) {
            // Stored before acting, so blacklisted reflects the latest check.
            P2PClient.this.blacklisted = blacklisted;
            if (!blacklisted) {
                startService();// 若不在黑名单，开启服务
            } else {
                Log.w(TAG, Build.MODEL.replace(" ", "") + " is in blacklist");
            }
        }
    }

    @Override
    public int getCompatible() {
        // The major version is the compatibility number that LibraryManager compares with the
        // stored compatible_<tag> value.
        return Version.getMajor();
    }

    @Override
    public int getInitSdkVersionInt() {
        // The build number acts as the minimum version; checkNeedUpdate asks for an update while
        // the stored version is below it.
        return Version.getBuild();
    }

    @Override
    public ArrayList<String> getLibNames() {
        return libNames;
    }

    @Override
    public String getLibraryTag() {
        //标识库
        return "p2plib";
    }

    @Override
    public String getUpdateCheckUrl() {
        //服务端地址
        String url = "http://upgrade.p2pvendor.example/upgrade/";
        // With useTestServer false, its default, the first suffix is appended.
        if(useTestServer == false) {
            url += "vendorp2p/";
        } else {
            url += "vendorp2ptest/";
        }
        return url;
    }

    @Override
    public void setLibFolder(String libFolder) {
        // startUpgrade may pass an empty string here when no library copy was found.
        P2PJni.setLibFolder(libFolder);
    }
}
