/*
 * Java side of a native peer-to-peer library, kept as a single instance. setLibFolder must be
 * given a non-empty folder before getInstance is called; otherwise getInstance returns null.
 * Creating the instance loads the native library from that folder. initP2P prepares the native
 * side, and start runs the native start on a background task and broadcasts its progress with the
 * action and permission below.
 */
package com.dranorix.peertopeer.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

public class P2PJni {
    private static final String TAG = "P2PJni";
	private static String sLibFolder="";
	private Context mContext =null;
	private static P2PJni sInstance = null;
	public static final String P2P_MSG_ACTION = "com.belravex.peertopeer.msg";
	/** Signature-level permission declared in the manifest; messages are sent and received with it. */
	public static final String P2P_MSG_PERMISSION = "com.jalbebex.live.permission.P2P_MSG";
	
	private P2PJni() {
		if(!sLibFolder.isEmpty())
			System.load(sLibFolder+"/libmoretvp2p.so");
	}
	
	/**
	 * Double-checked creation: once a folder is set, the first call loads the library and later
	 * calls return that same object.
	 */
	public static P2PJni getInstance() {
        if (sInstance == null) {
            synchronized (P2PJni.class) {
                if (sInstance == null && !sLibFolder.isEmpty()) {
                    sInstance = new P2PJni();
                }
            }
        }
        return sInstance;  
    }
	
	public static void setLibFolder(String aLibFolder) {
		sLibFolder=aLibFolder;
	}
	
	public static String getLibFolder(){
		return sLibFolder;
	}
	

	//JNI native methods
	private native void nativeInit(String workdir);
	private native void nativeUninit();
	private native boolean nativeStart(String url);
	private native boolean nativeStop(String url);
	private native String nativeGetPlayUrl(String url);
	
	public void initP2P(String workdir){
		nativeInit(workdir);
	}
	
	public void destroy(){
		nativeUninit();
	}
	
	public String getP2pPlayUrl(String url){
		return nativeGetPlayUrl(url);
	}
	
	public void setContext(Context context){
		this.mContext = context;
	}
	
	public void start(String code,Context context){
		new StartTask(code,context).execute();
	}
	
	public void stop(String code) {
		nativeStop(code);
	}

	/**
	 * onPreExecute broadcasts onPreStarted with an empty url. doInBackground calls nativeStart and
	 * fetches the play url only if that returns true. onPostExecute then broadcasts
	 * onStartedCompleted with the url, which is empty when the start failed.
	 */
	private class StartTask extends AsyncTask<Void, Void, String>{
		
		private String code = null;
		
		public StartTask(String code,Context context){
			this.code = code;
			// Overwrites the outer mContext, which both broadcasts then use.
			mContext = context;
		}
		
		protected String runStart(Void... params){
			String url = "";
			Log.d(TAG, "starting "+ code);
			if(nativeStart(code)){
				url =nativeGetPlayUrl(code);
			}
			return url;
		}

		@Override
		protected String doInBackground(Void... params) {
			return runStart(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Intent intent = new Intent();
			intent.setAction(P2P_MSG_ACTION);
			intent.putExtra("type", "onStartedCompleted");
			intent.putExtra("code", code);
			intent.putExtra("url", result);
			mContext.sendBroadcast(intent, P2P_MSG_PERMISSION);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Intent intent = new Intent();
			intent.setAction(P2P_MSG_ACTION);
			intent.putExtra("type", "onPreStarted");
			intent.putExtra("code", code);
			intent.putExtra("url", "");
			mContext.sendBroadcast(intent, P2P_MSG_PERMISSION);
		} 
	
	}
}
