/*
 * Binder interface through which clients drive the peer-to-peer service across processes.
 * asInterface hands out either the local stub or a Proxy. The Proxy writes the interface token and
 * arguments into a Parcel and calls transact with a fixed code. On the service side, onTransact
 * checks the token, reads the arguments in the same order, calls the implementation and writes the
 * reply. The codes and the read/write order must match on both sides.
 */
package com.dranorix.peertopeer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IP2PService extends IInterface {

	String callLegacy(int cmd, String json, String vid) throws RemoteException;

	// 设置动态链接库路径，并调用初始化函数initP2P
	void setLibFolderAndInit(String library) throws RemoteException;

	boolean startTask(String code) throws RemoteException;

	String queryPlayUrl(String code) throws RemoteException;

	void stopTask(String code) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class IP2PServiceStub extends Binder implements IP2PService {
		public IP2PServiceStub() {
			attachInterface(this, "com.dranorix.peertopeer.service.IP2PService");
		}

		/**
		 * Client-side forwarder holding the remote binder; every method obtains its two Parcels
		 * and recycles them in finally.
		 */
		private static class Proxy implements IP2PService {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public String callLegacy(int cmd, String json, String vid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dranorix.peertopeer.service.IP2PService");
					_data.writeInt(cmd);
					_data.writeString(json);
					_data.writeString(vid);
					// Code 5 must match its case in onTransact. readException rethrows any failure
					// reported by the service before the result string is read.
					remote.transact(5, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setLibFolderAndInit(String library) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dranorix.peertopeer.service.IP2PService");
					_data.writeString(library);
					remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public IBinder asBinder()
			{
				return remote;
			}

			@Override
			public boolean startTask(String code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				try {
					data.writeInterfaceToken("com.dranorix.peertopeer.service.IP2PService");
					data.writeString(code);
					remote.transact(2, data, reply, 0);
					reply.readException();
					// The service writes the boolean as 1 or 0, so any nonzero int means success.
					ret = (0!=reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public String queryPlayUrl(String code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String ret = "";
				try {
					data.writeInterfaceToken("com.dranorix.peertopeer.service.IP2PService");
					data.writeString(code);
					remote.transact(3, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public void stopTask(String code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.dranorix.peertopeer.service.IP2PService");
					data.writeString(code);
					remote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Returns null for a null binder and the local object when the service lives in this
		 * process. Otherwise it returns a new Proxy that forwards calls over IPC.
		 */
		static public IP2PService asInterface(IBinder obj) {
			if(obj==null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.dranorix.peertopeer.service.IP2PService");
			if(iin!=null && iin instanceof IP2PService) {
				return (IP2PService) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case first checks the interface token, then reads the arguments in the order the
		 * Proxy wrote them. writeNoException precedes any result so that the Proxy's readException
		 * and read calls line up. Unknown codes go to Binder.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.dranorix.peertopeer.service.IP2PService");
				return true;
			}
			case 1: {
				data.enforceInterface("com.dranorix.peertopeer.service.IP2PService");
				String lib = data.readString();
				this.setLibFolderAndInit(lib);
				reply.writeNoException();
				return true;
			}
			case 2: {
				data.enforceInterface("com.dranorix.peertopeer.service.IP2PService");
				String channelCode = data.readString();
				boolean ret = this.startTask(channelCode);
				reply.writeNoException();
				reply.writeInt(ret?1:0);
				return true;
			}
			case 3: {
				data.enforceInterface("com.dranorix.peertopeer.service.IP2PService");
				String channelCode = data.readString();
				String urlString = this.queryPlayUrl(channelCode);
				reply.writeNoException();
				reply.writeString(urlString);
				return true;
			}
			case 4: {
				data.enforceInterface("com.dranorix.peertopeer.service.IP2PService");
				String channelCode = data.readString();
				this.stopTask(channelCode);
				reply.writeNoException();
				return true;
			}
			case 5: {
				data.enforceInterface("com.dranorix.peertopeer.service.IP2PService");

				int cmd = data.readInt();
				String json = data.readString();
				String vid = data.readString();

				String _result = this.callLegacy(cmd, json, vid);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
