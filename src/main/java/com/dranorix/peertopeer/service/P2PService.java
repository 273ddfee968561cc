/*
 * Bound service that exposes P2PJni through IP2PService. Its binder, P2PJni instance and state are
 * static. Start and stop do nothing, and query returns an empty string, until setLibFolderAndInit
 * has loaded the library and initialised it with the app's files directory, which moves state to
 * OK.
 */
package com.dranorix.peertopeer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class P2PService extends Service {

	private static P2PBinder binder;
	private static P2PJni jni;

	private enum State {
		NORUN, PREPARE, OK, FINISH, ERROR,
	}

	private static State state = State.PREPARE;
	private static boolean running = true;

	class P2PBinder extends IP2PService.IP2PServiceStub
	{
		public void setLibFolderAndInit(String library) throws RemoteException
		{
			P2PJni.setLibFolder(library);
			initJni();
		}

		public boolean startTask(String code) throws RemoteException
		{
			if(state == State.OK) {
				jni.start(code,P2PService.this);
				return true;
			}
			return false;
		}

		public void stopTask(String code) throws RemoteException
		{
			if(state == State.OK) {
				jni.stop(code);
			}
		}

		public String queryPlayUrl(String code) throws RemoteException
		{
			return state == State.OK ? jni.getP2pPlayUrl(code) : "";
		}

		public String callLegacy(int cmd, String json, String args) throws RemoteException {
			return "not using now!";
		}
	}

	private void initJni() {
		String workdir = getFilesDir().getAbsolutePath();
		jni = P2PJni.getInstance();
		// Initialises once per process; a null instance, as from an empty folder, leaves state at
		// PREPARE.
		if(jni != null && state != State.OK) {
			jni.initP2P(workdir);
			state = State.OK;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i("P2PService", "P2PService created");
		try {
			// Invokes AsyncTask's hidden init by reflection before any StartTask runs; where that
			// method is absent, the exception is ignored.
			Class<?> asyncTaskClass = Class.forName("android.os.AsyncTask");
	        Method init = asyncTaskClass.getDeclaredMethod("init");
	        init.invoke(asyncTaskClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		binder = new P2PBinder();
	}

	@Override
	public void onDestroy()
	{
		Log.i("P2PService", "P2PService onDestroy");
		super.onDestroy();
		// Ends the whole process, so the loaded library and all static state are dropped and the
		// next start begins again at PREPARE.
		System.exit(0);
	}
}
