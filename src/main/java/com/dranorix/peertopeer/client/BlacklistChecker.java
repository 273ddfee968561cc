/*
 * Decides once whether the current device is on a blacklist and reports the answer to a
 * BlacklistCallback at the end of run, on whatever thread runs it. When buildQueryParams yields a
 * string, run sends an HTTP GET with it and reads the boolean havingFlag from the JSON held in the
 * response's setting field; any failure leaves the answer true. Otherwise the model and
 * manufacturer, with spaces removed, are matched against the local BlacklistMap.
 */
package com.dranorix.peertopeer.client;

import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单检测工具
 * 本地检测黑名单的"型号名:厂商名"组合,用于无查询参数时的本地黑名单检测
 * 网络检测黑名单
 */
public class BlacklistChecker implements Runnable {
    private static final String TAG = "P2PClient/BlackListMgr";
    // 黑名单本地备份
    private Map<String, String> blacklistMap = new BlacklistMap(this);
    /**
     * While this stays empty, buildQueryParams returns null and run always uses the local map.
     */
    private static final String queryParas = "";// query参数格式：&ProductModel=xxxx&paraVer=xxxx&manufacturerName=xxxx
    // 结果回调
    private BlacklistCallback callback;

    /**
     * 黑名单检测结果回调，主要是异步操作，结果的通知
     */
    public interface BlacklistCallback {
        /**
         * @param isBlacklist 检测结果，true表示在黑名单中
         */
        void onResult(boolean isBlacklist);
    }

    /**
     * 构造函数
     * @param callback 黑名单检测结果回调
     */
    BlacklistChecker(BlacklistCallback callback) {
        this.callback = callback;
    }

    /**
     * 构造黑名单查询参数
     * @return 参数化后的查询字符串，若未启用，返回null
     */
    private String buildQueryParams() {
        String result = null;
        // 开关：为空时不构造查询参数
        if (queryParas.length() != 0) {
            // The SDK level is sent as paraVer; for example, API 19 gives "&paraVer=19".
            int paraVer = android.os.Build.VERSION.SDK_INT;
            String productModel = null,
                   productMF = null;
            try {
                // Spaces are removed before URL encoding, so "A B" becomes "AB". If either step
                // throws, the remaining values stay null and appear as the text "null" in the
                // result.
                productModel = Build.MODEL.replace(" ", "");
                productModel = URLEncoder.encode(productModel, "utf-8");
                productMF = Build.MANUFACTURER.replace(" ", "");
                productMF = URLEncoder.encode(productMF, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // 警告，参数值可能为null！！
                Log.w(TAG, "Unsupported encoding exception in uri encode");
            } catch (Exception e) {
                // 警告，参数值可能为null！！
                Log.w(TAG, "Other exception in uri encode");
            }
            result = "&ProductModel=" + productModel + "&paraVer=" + paraVer + "&manufacturerName=" + productMF;
        }
        return result;
    }

    /**
     * 本地检测是否在黑名单中
     * @return true表示当前平台在黑名单中
     */
    private boolean isLocallyBlacklisted(){
        String key = null;
        String value = null;
        try {
            // If reading the build fields throws, key stays null; containsKey(null) is false for
            // this map, so the result is false.
            key = Build.MODEL.replace(" ", "");
            value = Build.MANUFACTURER.replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "local contains key " + key + " is " + blacklistMap.containsKey(key));
        Log.i(TAG, "local value of key " + key + " is " + blacklistMap.get(key));
        // get is reached only after containsKey succeeds, and both model and manufacturer must
        // match, so a listed model reported with another manufacturer is not blacklisted.
        return blacklistMap.containsKey(key) && blacklistMap.get(key).equals(value);
    }

    /**
     * 线程执行操作，从网络读取黑名单信息
     * 主要是结果回调
     */
    @Override
    public void run() {
        // 是否在黑名单中，查询失败时保持true
        boolean blacklisted = true;
        String uri;
        // The returned string is used as is for the GET request.
        if ((uri = buildQueryParams()) != null) {
            String httpResult = null;
            Log.i(TAG, "Query blacklist url:" + buildQueryParams());
            try {
                HttpGet request = new HttpGet(uri);
                DefaultHttpClient client=new  DefaultHttpClient();
                HttpResponse response = client.execute(request);
                // Only a 200 reply is parsed; any other status keeps blacklisted true.
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    httpResult = EntityUtils.toString(response.getEntity(), "utf-8");
                    JSONObject json = new JSONObject(httpResult);
                    // 使用"setting"字段承载信息
                    JSONObject jsonSetting = new JSONObject(json.getString("setting"));
                    // A missing or non-boolean havingFlag throws JSONException, caught below,
                    // which leaves blacklisted true.
                    blacklisted = jsonSetting.getBoolean("havingFlag");
                    Log.i(TAG, "Blacklist flag " + jsonSetting.getString("havingFlag"));
                } else {
                    // 警告，服务器返回错误！！
                    Log.w(TAG, "Get blacklist response error:" + response.getStatusLine().getStatusCode());
                }
            } catch (JSONException e) {
                // 警告，服务器返回解析json错误
                Log.w(TAG, "isInBlackList flag is not found in response:" + httpResult);
            } catch (Exception e){
                // 警告，网络或其他错误导致返回get失败！！
                Log.w(TAG, "Network or other exception during checking blacklist!");
            }
        } else {
            // 无查询参数，采用本地的黑名单
            blacklisted = isLocallyBlacklisted();
            Log.w(TAG, "use blacklist = " + blacklisted);
        }
        // Reached once at the end of every path, whether the network or the local check ran.
        callback.onResult(blacklisted);
    }
}
