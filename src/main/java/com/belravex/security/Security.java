/*
 * Wraps a native library named security that signs, encrypts and decrypts strings, and adds
 * helpers that read device identifiers. InitModule chooses a set of ALG_ codes by product id,
 * stores the Context in a static field, then calls the native Init with the same id. That static
 * Context is shared by getDeviceID, getUUID and ParamPut, so InitModule or SetContext must run
 * before any of them. The lower-case wrapper methods pass their arguments to the matching native
 * methods unchanged.
 */
package com.belravex.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

public class Security {
	static {
		// Runs once when the class is first used; every native method below needs this library,
		// and a failed load throws UnsatisfiedLinkError.
		System.loadLibrary("security");
	}

	public native int Init(Context cxt, int route);
	public native String GetUrl(String url, int seconds);
	public native String Sign(String src, String key);
	public native String Encrypt(String src);
	public native String Decrypt(String src);
	public native String OfflineEncrypt(String src);
	public native String OfflineDecrypt(String src, String key);
	public native void SetUserID(String userID);
	private native String StandardAesEncrypt(String src, int keyType);
	private native String StandardAesDecrypt(String src, int keyType);
	
	private Security()
	{
	}
	/**
	 * Ids outside 0 to 4 leave the ALG_ fields as they were, starting at 1. ALG_HELIOS_PAY is set
	 * only for HELIOS, so other ids keep its earlier value; for example id 1 sets ALG_MOGUV_MSD to
	 * 9100 and ALG_HELIOS_PAY to 9602. The result is whatever native Init returns.
	 */
	public int InitModule(Context cxt, int id)
	{
		switch (id) {
		case MORETV:
			ALG_MOGUV_MSD = 8100;
			ALG_MOGUV_CDN = 8201;
			ALG_LIVE = 8300;
			ALG_USER = 8400;
			ALG_MOGUV_MSD_STANDARD = 8102;
			break;
		case HELIOS:
			ALG_MOGUV_MSD = 9100;
			ALG_MOGUV_CDN = 9201;
			ALG_LIVE = 9300;
			ALG_USER = 9400;
			ALG_MOGUV_MSD_STANDARD = 9102;
			ALG_HELIOS_PAY = 9602;
			break;
		case METIS:
			ALG_MOGUV_MSD = 7100;
			ALG_MOGUV_CDN = 7201;
			ALG_LIVE = 7300;
			ALG_USER = 7400;
			ALG_MOGUV_MSD_STANDARD = 7102;
			break;
		case EAGLE:
			ALG_MOGUV_MSD = 6100;
			ALG_MOGUV_CDN = 6201;
			ALG_LIVE = 6300;
			ALG_USER = 6400;
			ALG_MOGUV_MSD_STANDARD = 6102;
			break;
			
		case SNAIL:
			ALG_MOGUV_MSD = 5100;
			ALG_MOGUV_CDN = 5201;
			ALG_LIVE = 5300;
			ALG_USER = 5400;
			ALG_MOGUV_MSD_STANDARD = 5102;
			break;
		default:
			break;
		}
		
		// Stored before Init so the static context is already in place while the native setup
		// runs.
		SetContext(cxt);
		
		return Init(cxt, id);
	}
	
	public void SetContext(Context cxt)
	{
		ctx = cxt;
	}
	public String getEncrypt(String src){
		return OfflineEncrypt(src);
	}
	public String getDeviceID(){ 
		String deviceid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceid;
	}
	
	/**
	 * Missing values become the text "null" through concatenation and are still hashed. The high
	 * 64 bits are the sign-extended Android ID hash; the low 64 bits hold the device id hash in
	 * the upper half, ORed with the serial hash, which fills that upper half with ones when it is
	 * negative.
	 */
	public String getUUID() {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();

		final String androidId = "" + android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		Log.d("debug","uuid="+deviceId);
		return deviceId;
	}

	public String getDecrypt(String src, String id){
		return OfflineDecrypt(src,id);
	}
	public String getSign(String pin, String deviceid){
		return Sign(pin,deviceid);
	}

/**
 * Reads at most 8192 bytes in one read, from wlan0 first and from eth0 only when that gave
 * nothing; any exception is logged, and the result is the text read so far, trimmed, or an empty
 * string.
 */
public String getMacAddress() {
    String result = null;        
    try {
        if(new File("sys/class/net/wlan0/address").exists())
        {
            FileInputStream fis4mac = new FileInputStream("sys/class/net/wlan0/address");//此文件里存储的就是mac地址
                
            byte [] buffer=new byte[8192];
            int byteCount=fis4mac.read(buffer);
            fis4mac.close();
            if(byteCount>0)result=new String(buffer, 0, byteCount, "utf-8");
        }
        
        if (result==null||result.length()==0){         
            FileInputStream fis4mac = new FileInputStream("sys/class/net/eth0/address");
            byte [] buffer=new byte[8192];
            int byteCount=fis4mac.read(buffer);
            fis4mac.close();
            if(byteCount>0)result=new String(buffer, 0, byteCount, "utf-8");
        }
        
        if(result==null||result.length()==0)
            return "";
    } catch (Exception e) {
        Log.e(tag,""+e.toString());
    }
    if(result==null)
        return "";
    return result.trim();
}
	
	public String standardEncrypt(String text,int type){
		return  StandardAesEncrypt(text,type);
	}
	
	public String standardDecrypt(String text, int type){
		return  StandardAesDecrypt(text,type);
	}
	
	
	public static Security GetInstance() {
        if (ins == null) {
        	ins = new Security();
        }
        return ins;
    }
	
	
	/**
	 * Each pair is written only when both key and value are non-null, and a skipped pair counts as
	 * success; the result is 1 only when every commit made returned true, else 0. Each pair uses
	 * its own editor and a synchronous commit.
	 */
	static int ParamPut(String xmlFileName, String key1, String val1, String key2, String val2)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(xmlFileName, Context.MODE_PRIVATE);
		
		Boolean ret1 = true;
		Boolean ret2 = true;
		if (key1 != null && val1 != null)
			ret1 = prefs.edit().putString(key1, val1).commit();
		
		if (key2 != null && val2 != null)
			ret2 = prefs.edit().putString(key2, val2).commit();
		return (ret1 && ret2) ? 1 : 0;
	}
	
	private static Security ins = null;
	private static Context ctx = null;
	private static String tag = "Security";
	//const value
	public static int ALG_MOGUV_MSD = 1;
	public static int ALG_MOGUV_CDN = 1;
	public static int ALG_LIVE = 1;
	public static int ALG_USER = 1;
	public static int ALG_MOGUV_MSD_STANDARD = 1;
	public static int ALG_HELIOS_PAY = 1;
	public static final int MORETV = 0;
	public static final int HELIOS = 1;
	public static final int METIS = 2;
	public static final int EAGLE = 3;
	public static final int SNAIL = 4;
	
}
