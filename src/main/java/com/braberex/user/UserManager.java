/*
 * Identifies the device to the account service and keeps the uid that tags all history traffic.
 * init stores the context and reads a saved uid: without one it requests a new uid, which
 * UserIdResponseListener later saves; with one it marks the uid loaded at once.
 * HistoryManager.init follows either way, and once a uid exists refreshIpInfoIfStale may look up
 * the public IP and pass it through IpInfoListener to registerUser. The listeners in this package
 * write the package-private fields directly.
 */
package com.braberex.user;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.braberex.data.LivePrefs;
import com.braberex.data.NetworkManager;
import com.braberex.net.AppUtils;
import com.braberex.net.Logger;

import java.io.UnsupportedEncodingException;

public class UserManager {
    private static UserManager instance;
    /**
     * Null until a uid is read from preferences or returned by the server. uidLoaded turns true at
     * the same point, and HistoryManager reads both.
     */
    String uid = null;
    /**
     * Set only by init; saveUid, registerUser and the refresh all use it, so init must run first.
     */
    Context context = null;
    boolean uidLoaded = false;
    /**
     * Retry counter for IP lookups, incremented only by IpInfoListener.
     */
    int ipRetryCount = 0;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * 保存uid，以后都使用该id标识用户。
     */
    void saveUid(String uid) {
        LivePrefs.getInstance(context).setUserId(uid);
    }

    /**
     * Sends a GET registration carrying device identifiers and IP details. OS version, model, area
     * and isp are URL-encoded, while the MAC addresses, serial number and ip go in as returned.
     * The declared exception reaches IpInfoListener, which catches it and retries, and the reply
     * is only logged by UploadInfoListener.
     */
    final void registerUser(String ip, String isp, String area) throws UnsupportedEncodingException {
        String url = String.format("http://accounts.example/?" +
                        "service=userService.register&" +
                        "wmac=%s&" +
                        "lmac=%s&" +
                        "sn=%s&" +
                        "ip=%s&" +
                        "os_ver=%s&" +
                        "model=%s&" +
                        "area=%s&" +
                        "isp=%s",
                AppUtils.getWifiMac(context),
                AppUtils.getLocalMac(),
                AppUtils.getSerialNumber(),
                ip,
                java.net.URLEncoder.encode(AppUtils.getOsVersion(), "UTF-8"),
                java.net.URLEncoder.encode(AppUtils.getModel(), "UTF-8"),
                java.net.URLEncoder.encode(area, "UTF-8"),
                java.net.URLEncoder.encode(isp, "UTF-8")
        );

        Logger.debug("UserManager", "getUserIdfromServer : " + url);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new UploadInfoListener(this),
                new UploadInfoErrorListener(this)
        );

        NetworkManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * 如果用户使用新的设备，则必须向服务器注册。
     * 如果是旧设备，则本地保存了用户id，向服务器请求ip及运营商信息。
     */
    private void initUserId() {
        Logger.debug("UserManager", "initUserId");

        String uid = loadLocalUid();

        // A null or empty uid counts as a new device. HistoryManager.init still runs first so the
        // local store is ready, but it syncs nothing because uidLoaded is false.
        if (TextUtils.isEmpty(uid)) {
            HistoryManager.getInstance().init(context);
            requestNewUserId();
        } else {
            this.uid = uid;
            uidLoaded = true;

            Logger.info("UserManager", "local uid : " + this.uid);

            HistoryManager.getInstance().init(context);

            refreshIpInfoIfStale();
        }
    }

    /**
     * 定期到服务器上更新ip,isp等数据。
     */
    final void refreshIpInfoIfStale() {
        // Both times are seconds since the epoch. With a last upload at 1,000,000 and now at
        // 1,700,000, the gap of 700,000 exceeds 604,800 (seven days), so a lookup starts. The new
        // time is saved before the request, so a failed lookup is not repeated until the next
        // interval.
        int lastUploadTime = LivePrefs.getInstance(context).getUserUploadTime();
        int now = (int)(System.currentTimeMillis()/1000);

        if (now - lastUploadTime > 604800) {
            LivePrefs.getInstance(context).setUserUploadTime(now);
            requestIpInfo();
        }
    }

    /**
     * 向服务器请求互联网ip对应运营商信息。
     */
    final void requestIpInfo() {
        // The reply goes to IpInfoListener, which registers the user or retries; a network error
        // is only logged.
        JsonObjectRequest request = new JsonObjectRequest("http://ip.taobao.com/service/getIpInfo2.php?ip=myip", null,
                new IpInfoListener(this),
                new IpInfoErrorListener(this)
        );

        NetworkManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * 为全新用户申请id
     */
    private void requestNewUserId() {
        // The reply is handled by UserIdResponseListener. Unlike registerUser, this request
        // carries only the two MAC addresses and the serial number.
        String lmac = AppUtils.getLocalMac();
        String url = String.format("http://accounts.example/?" +
                        "service=userService.register&" +
                        "wmac=%s&" +
                        "lmac=%s&" +
                        "sn=%s",
                AppUtils.getWifiMac(context),
                lmac,
                AppUtils.getSerialNumber()
        );

        Logger.debug("UserManager", "getUserIdfromServer : " + url);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new UserIdResponseListener(this),
                new UserIdErrorListener(this)
        );

        NetworkManager.getInstance().getRequestQueue().add(request);
    }

    private String loadLocalUid() {
        return LivePrefs.getInstance(context).getUserId();
    }

    /**
     * Must be called before anything reads the context; calling it again repeats the uid check and
     * the history init.
     */
    public void init(Context context) {
        this.context = context;
        initUserId();
    }

    public boolean isUidLoaded() {
        return uidLoaded;
    }

    public String getUid() {
        return uid;
    }
}
